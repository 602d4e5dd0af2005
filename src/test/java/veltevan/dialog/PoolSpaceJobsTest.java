package veltevan.dialog;

import static org.junit.Assert.*;
import static veltevan.logicalDrive.LdJobsTest.*;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;

import javax.swing.JTable;

import org.junit.After;
import org.junit.Test;

import autoraidclass.dataService.BAS;
import autoraidclass.dataService.BackupSchedule;
import autoraidclass.dataService.SAS;
import autoraidclass.dataService.SpaceThresholdDes;
import veltevan.Session;

/** A pool's space thresholds (LV pane command "thresholds") and a snapshot set's purge rule. */
public class PoolSpaceJobsTest {
	Session s;
	PoolSpaceConfigDlg dlg;
	SAS lv0;

	@After
	public void tearDown() {
		if (s != null) s.close();
	}

	void openThresholds() throws Exception {
		s = Session.login();
		lv0 = (SAS) s.dev.realDevice.dataManager.getEIObjects(20).get(0);
		openThresholdList();
	}

	void openThresholdList() throws Exception {
		openNode(s, "configExistLvString", s.frame.lvPane);
		clickRow(s.frame.lvPane.tabLvList, 0);
		click(s.frame.mnuCmd, s.frame.getProperty("configExistLvPanel_Menu_LvThresholds"));
		dlg = s.frame.lvPane.getPoolThresholdDlg();
		until("threshold list", new Callable<Boolean>() { public Boolean call() { return dlg.isShowing(); } });
	}

	/** The controller's thresholds as "percent/policy" of each rising entry, and the pair count. */
	String onController() throws Exception {
		SpaceThresholdDes d = s.dev.realDevice.getSpaceThreadHold(lv0);
		String r = "";
		for (int i = 0; i < d.levType.length; i += 2) {
			assertEquals(d.levValue[i], d.levValue[i + 1]);
			r += (r.length() == 0 ? "" : ",") + d.levValue[i] + "/" + d.policyCode[i];
		}
		return r;
	}

	String rows() {
		JTable t = dlg.getJTablePolicy();
		String r = "";
		for (int i = 0; i < t.getRowCount(); i++) r += (i == 0 ? "" : ",") + t.getValueAt(i, 2) + "/" + t.getValueAt(i, 0);
		return r;
	}

	/** Opens the set-threshold dialog with the button, types percent and policy, presses OK. */
	void setThreshold(String button, final String percent, final int policy) throws Exception {
		click(dlg, s.frame.getProperty(button));
		final PoolSetThresholdDlg t = dlg.getPoolSetThresholdDlg();
		until("set threshold dialog", new Callable<Boolean>() { public Boolean call() { return t.isShowing(); } });
		onEdt(new Runnable() { public void run() {
			t.getJTextPercent().setText(percent);
			t.getJComboBoxLvType().setSelectedIndex(policy - 1);
			t.getJButtonOK().doClick();
		} });
	}

	void selectRow(final int row) throws Exception {
		final JTable t = dlg.getJTablePolicy();
		onEdt(new Runnable() { public void run() { t.setRowSelectionInterval(row, row); } });
		clickRow(t, row);
	}

	@Test
	public void addsModifiesAndRemovesAThreshold() throws Exception {
		openThresholds();
		assertEquals("80%/2,90%/3", rows());
		setThreshold("ButtonAdd", "70", 4);
		assertEquals("80/2,90/3,70/4", onController());
		until("list reloaded", new Callable<Boolean>() { public Boolean call() { return rows().equals("80%/2,90%/3,70%/4"); } });
		selectRow(2);
		setThreshold("ButModify", "75", 5);
		assertEquals("80/2,90/3,75/5", onController());
		until("list reloaded", new Callable<Boolean>() { public Boolean call() { return rows().equals("80%/2,90%/3,75%/5"); } });
		// removing the first row removes its pair only (entries 0 and 1), not entry 1 and its neighbour
		selectRow(0);
		press(dlg.but_remove);
		until("removed", new Callable<Boolean>() { public Boolean call() { return s.shown("spaceThreshold_RemoveThresholdSuccessful"); } });
		assertEquals("90/3,75/5", onController());
		until("row gone", new Callable<Boolean>() { public Boolean call() { return rows().equals("90%/3,75%/5"); } });
	}

	/** A threshold with policy 6 (critical event and fail I/O), which the list shows, is selected and modified. */
	@Test
	public void selectsAndModifiesAFailIoThreshold() throws Exception {
		s = Session.login();
		lv0 = (SAS) s.dev.realDevice.dataManager.getEIObjects(20).get(0);
		// set-up: the controller holds a fail-I/O threshold at 95%
		SpaceThresholdDes d = s.dev.realDevice.getSpaceThreadHold(lv0);
		d.createNew(95, 1, 6, 0);
		d.createNew(95, 1, 6, 1);
		lv0.spaceThres = d;
		s.dev.realDevice.setSpaceThreadHold(lv0);
		openThresholdList();
		assertEquals("80%/2,90%/3,95%/6", rows());
		selectRow(2);
		assertEquals(s.frame.getProperty("spaceThreshold_CriticalEventOnlyFailIO"), dlg.cbx_policyCode.getSelectedItem());
		setThreshold("ButModify", "96", 6);
		until("modified", new Callable<Boolean>() { public Boolean call() throws Exception { return onController().equals("80/2,90/3,96/6"); } });
	}

	/** A percent outside 1..100 is refused and the controller keeps its thresholds. */
	@Test
	public void refusesAThresholdOutsideOneToHundredPercent() throws Exception {
		openThresholds();
		setThreshold("ButtonAdd", "101", 3);
		until("refused", new Callable<Boolean>() { public Boolean call() { return s.shown("spaceThreshold_SetThresholdFailed"); } });
		assertEquals("80/2,90/3", onController());
		onEdt(new Runnable() { public void run() { dlg.getPoolSetThresholdDlg().setVisible(false); } });
	}

	/**
	 * The purge rule of a snapshot set, reached from a purge-policy threshold row: refused while the
	 * set has no schedule (product level 0); with a schedule it is rewritten to the chosen age.
	 */
	@Test
	public void setsASnapshotSetsPurgeRule() throws Exception {
		final JTable basTable = openSnapshotSets();
		assertEquals(1, basTable.getRowCount());
		openPurgeRule(basTable);
		until("refused", new Callable<Boolean>() { public Boolean call() { return s.shown("configSnapshot_scheduleMsgNotSupportPolicy"); } });
		// set-up: the set has a schedule keeping 5 images
		BAS set = s.dev.realDevice.getBASForSnapshotByVVUid(0x6001);
		BackupSchedule keep5 = BackupSchedule.createEmpty();
		keep5.setPruneOnly(6, 1);
		set.backups.add(keep5);
		s.dev.realDevice.setBackupSchedule(set);
		openPurgeRule(basTable);
		final PurgePolicyPane p = dlg.basPrunePane;
		until("purge rule", new Callable<Boolean>() { public Boolean call() { return p.isShowing(); } });
		assertEquals("5", p.txt_purgeValue.getText());
		onEdt(new Runnable() { public void run() {
			p.cbx_purgeType.setSelectedIndex(0);
			p.txt_purgeValue.setText("2");
			p.cbxPeriod.setSelectedIndex(2);
			p.BtnOK.doClick();
		} });
		until("closed", new Callable<Boolean>() { public Boolean call() { return !p.isShowing(); } });
		BackupSchedule b = (BackupSchedule) s.dev.realDevice.getBackupSchedule(set).get(0);
		assertEquals(0, b.purgeType[0]);
		assertEquals(2 * 7 * 24 * 3600, b.purgeThres[0]);
	}

	void openPurgeRule(final JTable basTable) throws Exception {
		rightClickSet(basTable, 2);
		press(dlg.menuItemSetBASPrune);
	}

	/** Selects the first snapshot set and right-clicks y pixels below the top of its row. */
	void rightClickSet(final JTable basTable, final int y) throws Exception {
		onEdt(new Runnable() { public void run() {
			basTable.setRowSelectionInterval(0, 0);
			java.awt.Rectangle r = basTable.getCellRect(0, 1, true);
			basTable.dispatchEvent(new MouseEvent(basTable, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, r.x + 2, r.y + y, 1, true, MouseEvent.BUTTON3));
		} });
		until("popup", new Callable<Boolean>() { public Boolean call() { return dlg.popup.isShowing(); } });
	}

	/** A right-click on the empty area below the snapshot sets acts on the selected set. */
	@Test
	public void rightClickBelowTheSetsOpensThePopupOfTheSelectedSet() throws Exception {
		JTable basTable = openSnapshotSets();
		rightClickSet(basTable, basTable.getRowHeight() + 5);
	}

	/** Adds a purge-policy threshold (85%) and selects its row: the snapshot-set table it shows. */
	JTable openSnapshotSets() throws Exception {
		openThresholds();
		setThreshold("ButtonAdd", "85", 4);
		until("list reloaded", new Callable<Boolean>() { public Boolean call() { return dlg.getJTablePolicy().getRowCount() == 3; } });
		selectRow(2);
		return basTable(dlg.getContentPane());
	}

	JTable basTable(java.awt.Container c) {
		for (java.awt.Component k : c.getComponents()) {
			if (k instanceof JTable && k != dlg.getJTablePolicy()) return (JTable) k;
			if (k instanceof java.awt.Container) {
				JTable t = basTable((java.awt.Container) k);
				if (t != null) return t;
			}
		}
		return null;
	}

	static void press(final javax.swing.AbstractButton b) {
		javax.swing.SwingUtilities.invokeLater(new Runnable() { public void run() { b.doClick(); } });
	}
}
