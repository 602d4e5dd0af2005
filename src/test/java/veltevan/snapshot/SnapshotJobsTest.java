package veltevan.snapshot;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Test;

import autoraidclass.dataService.BAS;
import autoraidclass.dataService.BAT;
import autoraidclass.dataService.BackupSchedule;
import autoraidclass.dataService.SMP;
import ndmp.data.Rule;
import ntool.SchedulerLib;
import tool.SwingWorker;
import veltevan.MainFrame;
import veltevan.Session;
import veltevan.dialog.CreateBASFrame;
import veltevan.dialog.DialogInput;
import veltevan.hostlunmap.LunMapFrame;
import veltevan.tool.ScheduleMgr;
import veltevan.tool.ToolLib;

/** Snapshot jobs (SnapshotPane), run from the snapshot node of the main window's tree on the stand-in. */
public class SnapshotJobsTest {
	static final long SET = 0x7001, IMG1 = 0x7101, IMG2 = 0x7102, IMG3 = 0x7103, VV_MIRROR = 0x6003;
	Session s;
	SnapshotPane p;

	@After
	public void tearDown() {
		if (s != null) s.close();
	}

	static void until(String what, Callable<Boolean> c) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50))
			if (Boolean.TRUE.equals(c.call())) return;
		fail("timed out waiting for " + what);
	}

	static JTree tree(Container c) {
		for (Component k : c.getComponents()) {
			if (k instanceof JTree) return (JTree) k;
			if (k instanceof Container) { JTree t = tree((Container) k); if (t != null) return t; }
		}
		return null;
	}

	/** Log in, click the snapshot node, select the snapshot set row. */
	void open() throws Exception {
		s = Session.login();
		p = s.frame.snapshotMaintainPane;
		tree(s.frame.getContentPane()).setSelectionPath(new TreePath(p.getRootNode().getPath()));
		until("the snapshot pane", new Callable<Boolean>() {
			public Boolean call() { return s.frame.actionViewPane.getViewport().getView() == p && command("createBAS") != null; }
		});
		p.BASTable.setRowSelectionInterval(0, 0);
		p.BASTable_mouseClicked(null);
	}

	/** Select image rows (by uid) in the image table, as a click does. */
	void selectImages(long... uids) {
		p.BATTable.clearSelection();
		for (long uid : uids)
			for (int r = 0; r < p.BATTable.getRowCount(); r++)
				if (String.valueOf(uid).equals(p.BATTable.getValueAt(r, 0))) p.BATTable.addRowSelectionInterval(r, r);
		p.BATTable_mouseClicked(null);
	}

	JMenuItem command(String action) {
		return command(s.frame.mnuCmd, action);
	}

	static JMenuItem command(JMenu menu, String action) {
		for (Component c : menu.getMenuComponents()) {
			if (c instanceof JMenu && command((JMenu) c, action) != null) return command((JMenu) c, action);
			if (c instanceof JMenuItem && action.equals(((JMenuItem) c).getActionCommand())) return (JMenuItem) c;
		}
		return null;
	}

	static <T extends Window> T showing(final Class<T> type) throws Exception {
		final Window[] w = new Window[1];
		until(type.getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				for (Window x : Window.getWindows())
					if (type.isInstance(x) && x.isShowing()) { w[0] = x; return true; }
				return false;
			}
		});
		return type.cast(w[0]);
	}

	static void press(final AbstractButton b) {
		SwingUtilities.invokeLater(new Runnable() { public void run() { b.doClick(); } });
	}

	static void press(Container c, String text) {
		AbstractButton b = button(c, text);
		assertNotNull(text, b);
		press(b);
	}

	static AbstractButton button(Container c, String text) {
		for (Component k : c.getComponents()) {
			if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())) return (AbstractButton) k;
			if (k instanceof Container) { AbstractButton b = button((Container) k, text); if (b != null) return b; }
		}
		return null;
	}

	/** A package-private widget of a dialog of another package. */
	static Object field(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Select the item of a combo box field (by its text), as the user picks it. */
	static void choose(Object owner, String name, String item) {
		JComboBox box = (JComboBox) field(owner, name);
		for (int i = 0; i < box.getItemCount(); i++)
			if (item.equals(String.valueOf(box.getItemAt(i)))) { box.setSelectedIndex(i); return; }
		fail(name + " has no " + item);
	}

	static <T> T find(Container c, Class<T> type) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) return type.cast(k);
			if (k instanceof Container) { T x = find((Container) k, type); if (x != null) return x; }
		}
		return null;
	}

	/** Click a command of the main window's command menu (off the test thread: it may open a modal dialog). */
	void click(String action) {
		final JMenuItem item = command(action);
		assertNotNull("command " + action, item);
		assertTrue("command " + action + " enabled", item.isEnabled());
		SwingUtilities.invokeLater(new Runnable() { public void run() { item.doClick(); } });
	}

	int imageRows() {
		return p.BATTable.getRowCount();
	}

	BAT image(long uid) {
		return s.dev.realDevice.getBATObject(uid);
	}

	int imagesOfSet() {
		return s.dev.realDevice.getBASObject(SET).getBelongBAT().size();
	}

	@Test
	public void listsSetsAndImagesWithTheAllManualScheduledFilter() throws Exception {
		open();
		assertEquals(1, p.BASTable.getRowCount());
		assertEquals(String.valueOf(SET), p.BASTable.getValueAt(0, 0));
		assertEquals(3, imageRows());
		assertEquals("Daily-1", p.BATTable.getValueAt(0, 3));
		p.rb_Manual.doClick();
		assertEquals(3, imageRows());
		p.rb_Scheduling.doClick();
		assertEquals(0, imageRows());
		// with a take-snapshot schedule on the set, the images named with a comment are the scheduled ones
		final ScheduleMgr mgr = new ScheduleMgr(s.frame, Session.IP);
		until("the schedule server", new Callable<Boolean>() {
			public Boolean call() { return mgr.getInitStatus() == 2; }
		});
		ArrayList sets = new ArrayList();
		sets.add(s.dev.realDevice.getBASObject(SET));
		ArrayList rules = new ArrayList();
		rules.add(new Rule("", 0, 0, 0, 0, 0, System.currentTimeMillis() + 86400000L));
		SchedulerLib.setScheduleRuleList(rules);
		SchedulerLib.setScheduleTakeSI(mgr.getDataServer(), sets, 0);
		mgr.updateSchedules();
		image(IMG3).setName("Sched-1");
		image(IMG3).setComment("daily");
		p.rb_Scheduling.doClick();
		assertEquals(1, imageRows());
		assertEquals(String.valueOf(IMG3), p.BATTable.getValueAt(0, 0));
		p.rb_Manual.doClick();
		assertEquals(2, imageRows());
		p.rb_AllBAT.doClick();
		assertEquals(3, imageRows());
	}

	@Test
	public void deletesTheSelectedImages() throws Exception {
		open();
		selectImages(IMG2, IMG3);
		click("delBAT");
		until("two images deleted", new Callable<Boolean>() {
			public Boolean call() { return imagesOfSet() == 1 && imageRows() == 1; }
		});
		assertNull(image(IMG2));
		assertNull(image(IMG3));
		assertEquals(String.valueOf(IMG1), p.BATTable.getValueAt(0, 0));
	}

	@Test
	public void setsAnImagesNameAndComment() throws Exception {
		open();
		selectImages(IMG2);
		click("setName");
		DialogInput in = showing(DialogInput.class);
		in.InputField.setText("A-name-longer-than-thirty-two-chars");
		press(in, s.frame.getProperty("ButOk"));
		until("the refusal", new Callable<Boolean>() {
			public Boolean call() { return s.shown("configSnapshot_setSINameExceed32"); }
		});
		assertEquals("Daily-2", image(IMG2).getName());
		click("setName");
		in = showing(DialogInput.class);
		in.InputField.setText("Before-upgrade");
		in.InputArea.setText("kept for a week");
		press(in, s.frame.getProperty("ButOk"));
		until("the name set", new Callable<Boolean>() {
			public Boolean call() { return "Before-upgrade".equals(image(IMG2).getName()); }
		});
		assertEquals("kept for a week", image(IMG2).getComment());
		assertEquals("Before-upgrade", p.BATTable.getValueAt(p.BATTable.getSelectedRow(), 3));
	}

	@Test
	public void mapsAnImageToAHostLun() throws Exception {
		open();
		selectImages(IMG1);
		click("hostLunMap");
		final LunMapFrame f = s.frame.hostlunpanel.lunframe;
		showing(LunMapFrame.class);
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			choose(f, "jComboBoxChannel", "1");
			choose(f, "jComboBoxSCSIID", "112");
			choose(f, "jComboBoxLunID", "5");
		} });
		press(f.jButtonMapLun);
		until("the image mapped", new Callable<Boolean>() {
			public Boolean call() { return image(IMG1).isMapped(); }
		});
		assertEquals(1, s.dev.realDevice.isWildCardMapped(1, 112, 5));
		assertFalse(image(IMG2).isMapped());
		selectImages(IMG1);
		assertEquals("Yes", p.BATTable.getValueAt(p.BATTable.getSelectedRow(), 5));
	}

	@Test
	public void unmapsAnImage() throws Exception {
		open();
		s.dev.realDevice.addSnapshotLunFilterNew(1, 112, 5, 5, 0, 0, IMG1, "0000000000000000", "0000000000000000", null);
		// the controller's event has queued the program's own re-read of the host LUN map: let it run
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
		selectImages(IMG1);
		p.jPopupMenu1_actionPerformed(new ActionEvent(p, 0, "delBAT"));
		assertTrue(s.shown("hostLunMapFrameMsg_HasMapped"));
		assertNotNull(image(IMG1));
		click("UNMAP_BAT 0");
		until("the image unmapped", new Callable<Boolean>() {
			public Boolean call() { return !image(IMG1).isMapped(); }
		});
		selectImages(IMG1);
		assertEquals("No", p.BATTable.getValueAt(p.BATTable.getSelectedRow(), 5));
	}

	/** Fill in the create-snapshot-set dialog for VV-Mirror (the pool's third volume), keep images for value/unit. */
	void createSetDialog(final String value, final String unit) throws Exception {
		open();
		click("createBAS");
		final CreateBASFrame d = showing(CreateBASFrame.class);
		final VLvPartitionPane pools = find(d, VLvPartitionPane.class);
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			JList list = pools.ldlabelpanel.listLd;
			list.setSelectedIndex(0);
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
		} });
		until("the pool's volumes", new Callable<Boolean>() {
			public Boolean call() { return ((Component) field(pools.partitionpanel, "panePartitionBox")).isVisible(); }
		});
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			for (int i = 0; i < pools.getPartVVList().size(); i++)
				if (((BAT) pools.getPartVVList().get(i)).getBATUid() == VV_MIRROR) pools.partitionpanel.setSelectedIndex(i);
			choose(d, "cbx_purgeType", s.frame.getProperty("snapshotSchedule_inTime"));
			choose(d, "cbxPeriod", s.frame.getProperty(unit));
			((JTextField) field(d, "txt_purgeValue")).setText(value);
		} });
		assertEquals(VV_MIRROR, pools.getSelectedVV().getBATUid());
		press((AbstractButton) field(d, "but_ok"));
	}

	BAS setOf(long vv) {
		for (Object o : s.dev.realDevice.dataManager.getEIObjects(22))
			if (((BAS) o).getAffLogicalMediaId() == vv) return (BAS) o;
		return null;
	}

	@Test
	public void createsASnapshotSetWithAPurgePolicy() throws Exception {
		createSetDialog("3", "Day");
		until("the set with its purge rule", new Callable<Boolean>() {
			public Boolean call() { return setOf(VV_MIRROR) != null && !s.frame.getProgressMessage().isVisible() && p.BASTable.getRowCount() == 2; }
		});
		BAS set = setOf(VV_MIRROR);
		BackupSchedule rule = (BackupSchedule) s.dev.realDevice.getBackupSchedule(set).get(0);
		assertEquals(3 * 24 * 3600, rule.purgeThres[0]);
		assertEquals(0, rule.purgeType[0]);
		assertEquals(1, set.getBelongBAT().size());
		assertTrue(s.messages.isEmpty());
	}

	@Test
	public void aPurgeTimeOverSevenWeeksIsRefused() throws Exception {
		createSetDialog("8", "Week");
		until("the refusal", new Callable<Boolean>() {
			public Boolean call() { return s.shown("snapshotSchedule_setFailed_outOfRange_7weeks") && !s.frame.getProgressMessage().isVisible(); }
		});
		assertNull(setOf(VV_MIRROR));
	}

	@Test
	public void takeSnapshotRollbackAndCopyAreRefusedByTheLicence() throws Exception {
		open();
		assertFalse(command("takeSnapshot").isEnabled());
		p.jPopupMenu2_actionPerformed(new ActionEvent(p, 0, "takeSnapshot"));
		assertTrue(s.messages.toString(), s.shown("message_addPoolFailed_License_Expired"));
		selectImages(IMG1);
		assertFalse(command("rollback").isEnabled());
		assertFalse(command("localvolcpy").isEnabled());
		assertNull(command("remotevolcpy"));
		s.messages.clear();
		// the Command menu's item (disabled without the licence) runs what a click on it would
		for (java.awt.event.ActionListener l : command("rollback").getActionListeners()) l.actionPerformed(new ActionEvent(p, 0, "rollback"));
		assertTrue(s.messages.toString(), s.shown("message_addPoolFailed_License_Expired"));
		assertEquals(3, imagesOfSet());
		assertEquals(3, s.dev.realDevice.getBASObject(SET).getActivedBATCount());
	}

	/** The work ToolLib.takeSnapshot starts once its licence check has passed: its worker's construct(). */
	static void takeSnapshotPastTheLicenceCheck(MainFrame parent, ArrayList sets) throws Exception {
		ArrayList images = new ArrayList();
		for (Object set : sets) images.add(((BAS) set).getOwnVV());
		Object[] values = { sets, parent, images, Boolean.FALSE };
		String[] names = { "val$basList", "val$parent", "val$batListCopy", "val$fAvaliableSizeNotEnough" };
		for (int i = 1;; i++) {
			Class<?> c = Class.forName("veltevan.tool.ToolLib$" + i);
			Constructor<?> k = c.getDeclaredConstructors()[0];
			try {
				c.getDeclaredField(names[3]);
			} catch (NoSuchFieldException e) {
				continue;
			}
			Object[] args = new Object[names.length];
			for (int a = 0; a < names.length; a++) args[a] = k.getParameterTypes()[a] == boolean.class ? Boolean.FALSE : null;
			k.setAccessible(true);
			SwingWorker w = (SwingWorker) k.newInstance(args);
			for (int a = 0; a < names.length; a++) {
				Field fd = c.getDeclaredField(names[a]);
				fd.setAccessible(true);
				fd.set(w, values[a]);
			}
			w.construct();
			return;
		}
	}

	@Test
	public void takesASnapshotOfEachSelectedSetPastTheLicenceCheck() throws Exception {
		createSetDialog("3", "Day"); // a second set, made through the program's own dialog
		until("the second set listed", new Callable<Boolean>() {
			public Boolean call() { return setOf(VV_MIRROR) != null && !s.frame.getProgressMessage().isVisible() && p.BASTable.getRowCount() == 2; }
		});
		BAS second = setOf(VV_MIRROR);
		p.BASTable.setRowSelectionInterval(0, 1);
		p.BASTable_mouseClicked(null);
		assertFalse(command("setGroupLun").isEnabled());
		takeSnapshotPastTheLicenceCheck(s.frame, p.getSelectedBASs());
		assertTrue(s.messages.toString(), s.shown("message_takeSnapshotSuccess"));
		assertEquals(4, s.dev.realDevice.getBASObject(SET).getActivedBATCount());
		assertEquals(1, second.getActivedBATCount());
		int row = String.valueOf(SET).equals(p.BASTable.getValueAt(0, 0)) ? 0 : 1; // the table's order follows the new set's uid
		p.BASTable.setRowSelectionInterval(row, row);
		p.BASTable_mouseClicked(null);
		assertEquals(4, imageRows());
	}

	@Test
	public void rollsBackToAnImagePastTheLicenceCheck() throws Exception {
		open();
		BAT target = image(IMG2);
		BAS set = target.getOwnBAS();
		assertEquals(0, ToolLib.rollback(s.frame, target, set.getBelongSIFromIndex(target.getIndexOfBAT() + 1), set.getBelongSI()));
		assertTrue(s.shown("message_rollbackSuccess"));
		assertNull(image(IMG3));
		assertNotNull(image(IMG1));
		SMP pair = (SMP) ToolLib.getSMPList(s.frame, IMG2).get(0);
		assertTrue(pair.isRollBack());
		assertEquals(target.getOwnVirtualVol().getBATUid(), pair.getDestSMS().getAffLogicalMediaId());
		p.BASTable_mouseClicked(null);
		assertEquals(2, imageRows());
		selectImages(IMG1);
		p.jPopupMenu1_actionPerformed(new ActionEvent(p, 0, "delBAT"));
		assertTrue(s.shown("message_rollBackInProgress"));
		assertNotNull(image(IMG1));
	}

	/** An image taken after login (past the licence check) is deleted like the others. */
	@Test
	public void deletesAnImageTakenAfterLogin() throws Exception {
		open();
		takeSnapshotPastTheLicenceCheck(s.frame, p.getSelectedBASs());
		p.BASTable_mouseClicked(null);
		assertEquals(4, imageRows());
		long uid = 0;
		for (int r = 0; r < imageRows(); r++)
			uid = Math.max(uid, Long.parseLong((String) p.BATTable.getValueAt(r, 0)));
		final long taken = uid;
		selectImages(taken);
		click("delBAT");
		until("the image deleted", new Callable<Boolean>() {
			public Boolean call() { return image(taken) == null && imageRows() == 3; }
		});
	}
}
