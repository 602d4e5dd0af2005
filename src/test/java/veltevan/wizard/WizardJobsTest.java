/*
 * Drives the quick installation wizard through the Swing UI of a fresh Session per test, using the
 * helpers imported from PartitionJobsTest (press, find, later, until, showing) to act and then
 * poll for results. Each test logs in, walks the wizard's flow by pressing Next and waiting for
 * the flow state, and checks either the messages the program showed or the objects in the
 * controller's data manager. The session field is shared by the helpers and closed after every
 * test.
 */
package veltevan.wizard;

import static org.junit.Assert.*;
import static veltevan.partition.PartitionJobsTest.*;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Test;

import autoraidclass.data.LogicalDrive;
import autoraidclass.dataService.BAT;
import autoraidclass.dataService.SAS;
import veltevan.Session;

/** The quick installation wizard: its start page from the tree, and its pages behind the licence gate. */
public class WizardJobsTest {
	Session s;

	@After
	public void tearDown() {
		if (s != null) s.close();
	}

	/** True when a message shows the UI string of key up to its first placeholder. */
	boolean shownStart(String key) {
		// Only the text before the first '#' placeholder is compared, so "Done in #n# s" matches a
		// shown "Done in 3 s".
		String t = s.frame.getProperty(key).split("#")[0];
		for (String m : s.messages) if (m.startsWith(t)) return true;
		return false;
	}

	void waitShown(final String key) throws Exception {
		// Polls, labelled with the key, until some message in s.messages starts with that prefix.
		until(key, new Callable<Boolean>() { public Boolean call() { return shownStart(key); } });
	}

	/** Behind the licence gate: the wizard the start button would open. */
	VirtualWizard openWizard() throws Exception {
		s = Session.login();
		// The wizard is built and shown inside the Runnable handed to later, bypassing the start
		// button's licence check; showing then returns the open VirtualWizard.
		later(new Runnable() { public void run() { new VirtualWizard(s.frame).setVisible(true); } });
		return showing(VirtualWizard.class);
	}

	void next(final VirtualWizard w, final State state) throws Exception {
		press(w, s.frame.getProperty("NewInstallationWizard_Label_Next"));
		// Pressing Next does not change the state at once, so this waits until the flow reports
		// the expected state.
		until(state.toString(), new Callable<Boolean>() { public Boolean call() { return w.vLVFlow.state() == state; } });
	}

	@Test
	public void startPageOpensFromTheTreeAndStartIsRefusedByTheLicence() throws Exception {
		s = Session.login();
		final JTree tree = find(s.frame.getContentPane(), JTree.class, null);
		// The root node's own path array makes a TreePath that, once selected, swaps
		// installWizardPane into the action view.
		final TreePath path = new TreePath(((DefaultMutableTreeNode) s.frame.installWizardPane.getRootNode()).getPath());
		later(new Runnable() { public void run() { tree.setSelectionPath(path); } });
		until("start page", new Callable<Boolean>() {
			public Boolean call() { return s.frame.actionViewPane.getViewport().getView() == s.frame.installWizardPane; }
		});
		press(s.frame.installWizardPane, s.frame.getProperty("installationWizardG6_start"));
		waitShown("message_addPoolFailed_License_Expired");
		// The refusal must leave no VirtualWizard window showing at all.
		for (java.awt.Window x : java.awt.Window.getWindows()) assertFalse(x instanceof VirtualWizard && x.isShowing());
	}

	@Test
	public void pagesAndDoneBuildTheLdThePoolItsVolumesAndTheirMappings() throws Exception {
		final VirtualWizard w = openWizard();
		VirtualLVWizardPage lvPage = (VirtualLVWizardPage) w.vLVFlow.currentPage();
		// The third argument of find picks the text field whose content is "LV1".
		find(lvPage, javax.swing.JTextField.class, "LV1").setText("LVW");
		VirtualLVWizardSetting lv = lvPage.getSetting();
		assertEquals(4, lv.diskCount); // the four drives in no LD
		assertEquals(1, lv.ldCount);
		assertEquals(2 * 953869, lv.poolSize); // RAID6 of four: two data drives
		next(w, State.HALFWAY);
		final VirtualPartitionWizardPage pp = (VirtualPartitionWizardPage) w.vLVFlow.currentPage();
		later(new Runnable() { public void run() { pp.comboBoxPartitionCount.setSelectedItem("2"); } });
		until("two rows", new Callable<Boolean>() { public Boolean call() { return pp.tableModelPartitionList.getRowCount() == 2; } });
		// on the event thread, after the count's own update of the table
		javax.swing.SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			pp.tableModelPartitionList.setValueAt(Boolean.FALSE, 1, VirtualPartitionWizardPage.PartitionTableColumn.PART_MAP.getColumnIndex());
		}});
		next(w, State.FINAL);
		assertTrue(w.vSummarySetting.data.contains(s.frame.getProperty("Ld_Create_Panel_LVName") + "=LVW"));
		// Counting type-12 objects before Done lets the check below expect exactly one more.
		int lds = s.dev.realDevice.dataManager.getEIObjects(12).size();
		press(w, s.frame.getProperty("ButOk"));
		waitShown("VWizard_Msg_Complete");

		ArrayList all = s.dev.realDevice.dataManager.getEIObjects(12);
		assertEquals(lds + 1, all.size());
		// The newest LD is taken to be the last one in the list.
		LogicalDrive ld = (LogicalDrive) all.get(all.size() - 1);
		assertEquals(2 * 953869, ld.getSize());
		SAS pool = null;
		// The pool is found by the name typed on the first page; a later match overwrites an
		// earlier one.
		for (Object o : s.dev.realDevice.dataManager.getEIObjects(20)) if ("LVW".equals(((SAS) o).getName())) pool = (SAS) o;
		assertNotNull(pool);
		ArrayList vvs = pool.getVirtualPartitionVV();
		assertEquals(2, vvs.size());
		// The volumes follow the table rows: row 0 kept its map, row 1 was unticked above, so only
		// p1 is mapped.
		BAT p1 = (BAT) vvs.get(0), p2 = (BAT) vvs.get(1);
		assertEquals("P1", p1.getName());
		assertTrue(p1.isMapped());
		assertFalse(p2.isMapped());
		// the program's own list is refreshed: read on the event thread, where its re-reads run
		final long uid = pool.getSASUid();
		// Polls until the program's device lookup finds the new pool by its uid.
		assertTrue(veltevan.hostlunmap.LunMapJobsTest.waitFor(new Callable<Boolean>() { public Boolean call() { return s.dev.getSAS(uid) != null; } }));
	}

	@Test
	public void pagesRefuseALongNameAndASmallPartitionAndCancelAsksFirst() throws Exception {
		final VirtualWizard w = openWizard();
		VirtualLVWizardPage lvPage = (VirtualLVWizardPage) w.vLVFlow.currentPage();
		javax.swing.JTextField name = find(lvPage, javax.swing.JTextField.class, "LV1");
		// Seventeen characters is refused at the first page, so the flow must stay at START.
		name.setText("A-Name-Of-17-Chrs");
		press(w, s.frame.getProperty("NewInstallationWizard_Label_Next"));
		waitShown("Ld_Create_Panel_msg_LVName");
		assertEquals(State.START, w.vLVFlow.state());
		name.setText("LVW");
		next(w, State.HALFWAY);
		VirtualPartitionWizardPage pp = (VirtualPartitionWizardPage) w.vLVFlow.currentPage();
		// Row 0 set to 9 GB is below the minimum partition size, so Next is refused and the flow
		// stays at HALFWAY.
		pp.tableModelPartitionList.setValueAt("9", 0, VirtualPartitionWizardPage.PartitionTableColumn.PART_SIZE.getColumnIndex());
		pp.tableModelPartitionList.setValueAt("GB", 0, VirtualPartitionWizardPage.PartitionTableColumn.PART_UNIT.getColumnIndex());
		press(w, s.frame.getProperty("NewInstallationWizard_Label_Next"));
		waitShown("VirtualWizard_PartlessThanMinPartSize");
		assertEquals(State.HALFWAY, w.vLVFlow.state());
		press(w, s.frame.getProperty("NewInstallationWizard_Label_Cancel"));
		until("closed", new Callable<Boolean>() { public Boolean call() { return !w.isShowing(); } });
		// Cancel shows the exit message before the window closes.
		assertTrue(s.shown("installationWizard_exit_msg"));
		assertEquals(3, s.dev.realDevice.dataManager.getEIObjects(12).size()); // nothing built
	}

	/** Behind the licence gate: the volumes the wizard maps show in Host LUN Mapping. */
	@Test
	public void theMappedVolumesShowInHostLunMapping() throws Exception {
		final VirtualWizard w = openWizard();
		final javax.swing.JTable luns = s.frame.hostlunpanel.HostLunTable;
		// The row count before the wizard runs is the baseline for the four rows expected at the
		// end.
		final int rows = luns.getRowCount();
		find((VirtualLVWizardPage) w.vLVFlow.currentPage(), javax.swing.JTextField.class, "LV1").setText("LVW");
		next(w, State.HALFWAY);
		final VirtualPartitionWizardPage pp = (VirtualPartitionWizardPage) w.vLVFlow.currentPage();
		later(new Runnable() { public void run() { pp.comboBoxPartitionCount.setSelectedItem("2"); } });
		until("two rows", new Callable<Boolean>() { public Boolean call() { return pp.tableModelPartitionList.getRowCount() == 2; } });
		next(w, State.FINAL);
		press(w, s.frame.getProperty("ButOk"));
		waitShown("VWizard_Msg_Complete");
		// Opening the Host LUN Mapping node makes the panel's table load the new maps.
		veltevan.logicalDrive.LdJobsTest.openNode(s, "configHostLunMapString", s.frame.hostlunpanel);
		// each of the two volumes on both fibre host channels
		until("four new rows", new Callable<Boolean>() { public Boolean call() { return luns.getRowCount() == rows + 4; } });
	}
}
