package veltevan.snapshot;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Test;

import autoraidclass.dataService.SMP;
import veltevan.Session;

/** Local volume copy/mirror pairs, run through the VolumeCopyMirrorPane that MainFrame built. */
public class MirrorJobsTest {
	static final long COPY = 0x8101, MIRROR = 0x8102;
	Session s;
	JTable table;

	@After
	public void tearDown() {
		if (s != null) s.close();
	}

	// ---- helpers shared with ReplicationJobsTest ----

	/** Appended to a timeout: the messages shown so far and the progress box state. */
	static Object shownSoFar = "";
	static void until(String what, Callable<Boolean> c) throws Exception {
		until(what, c, 20000);
	}

	/** Progress bars step 100 ms a percent and unassigning polls the controller every 20 s. */
	static void until(String what, Callable<Boolean> c, long ms) throws Exception {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(50))
			if (Boolean.TRUE.equals(c.call())) return;
		fail("timed out waiting for " + what + shownSoFar);
	}

	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Runs a handler the way a menu click does, off the test thread (it may open modal dialogs). */
	static void click(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k) && (text == null || text.equals(((javax.swing.AbstractButton) k).getText()))) return type.cast(k);
			Component in = k instanceof JMenu ? ((JMenu) k).getPopupMenu() : k;
			if (in instanceof Container) {
				T t = find((Container) in, type, text);
				if (t != null) return t;
			}
		}
		return null;
	}

	/** Logs in and clicks the pane's tree node; returns the pane's pair table. */
	static JTable open(Session s, javax.swing.JPanel pane, javax.swing.tree.DefaultMutableTreeNode node, JTable t) throws Exception {
		final JTree tree = find(s.frame.getContentPane(), JTree.class, null);
		tree.setSelectionPath(new TreePath(node.getPath()));
		final Session fs = s;
		final javax.swing.JPanel fp = pane;
		until("the pane", new Callable<Boolean>() {
			public Boolean call() { return fs.frame.actionViewPane.getViewport().getView() == fp; }
		});
		return t;
	}

	/** Selects the row of the pair, as a left click on it does; returns the row. */
	static int select(final JTable t, final long uid, final Runnable clicked) throws Exception {
		final int[] row = { -1 };
		edt(new Runnable() {
			public void run() {
				for (int i = 0; i < t.getRowCount(); i++)
					if (((String) t.getValueAt(i, 0)).endsWith("/" + uid)) row[0] = i;
				if (row[0] >= 0) {
					t.setRowSelectionInterval(row[0], row[0]);
					clicked.run();
				}
			}
		});
		return row[0];
	}

	/**
	 * The popup a right click on the table builds (the pane's getJPopupMenu1, which the click
	 * calls before showing it; the test desktop is not on screen) and its item with the text of key.
	 */
	static JMenuItem popup(Session s, Object pane, String key) throws Exception {
		final java.lang.reflect.Method m = pane.getClass().getDeclaredMethod("getJPopupMenu1");
		m.setAccessible(true);
		final Object fpane = pane;
		final javax.swing.JPopupMenu[] menu = { null };
		edt(new Runnable() {
			public void run() {
				try {
					menu[0] = (javax.swing.JPopupMenu) m.invoke(fpane);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		String text = s.frame.getProperty(key);
		for (Component i : menu[0].getComponents())
			if (i instanceof JMenuItem && text.equals(((JMenuItem) i).getText())) return (JMenuItem) i;
		return null;
	}

	/** A pane handler's job (what its menu item runs), past the licence check that disables the item. */
	static Runnable handler(final Object handler, final String job) {
		return new Runnable() { public void run() {
			try {
				handler.getClass().getMethod(job + "ActionPerformed", java.awt.event.ActionEvent.class).invoke(handler, (Object) null);
			} catch (Exception e) { throw new RuntimeException(e); }
		} };
	}

	/** True when a message holds the text of key up to its first placeholder. */
	static boolean shownStart(Session s, String key) {
		String t = s.frame.getProperty(key).split("#")[0];
		for (String m : s.messages)
			if (m.indexOf(t) >= 0) return true;
		return false;
	}

	// ---- this pane ----

	VolumeCopyMirrorPane p;

	void open() throws Exception {
		s = Session.login();
		shownSoFar = new Object() { public String toString() { return " " + s.messages + " progress " + s.frame.getProgressMessage().isVisible(); } };
		p = s.frame.volumeCopyMirrorPane;
		table = open(s, p, p.getRootNode(), p.getJTableMirrorPair());
	}

	SMP smp(long uid) {
		return s.dev.realDevice.getSMPObject(uid);
	}

	int select(long uid) throws Exception {
		return select(table, uid, new Runnable() {
			public void run() {
				p.initDetail(); // what a left click on the row does
			}
		});
	}

	JMenuItem item(String key) throws Exception {
		return popup(s, p, key);
	}

	@Test
	public void listsTheLocalPairsWithTheirDetails() throws Exception {
		open();
		assertEquals(3, s.dev.realDevice.dataManager.getEIObjects(32).size());
		assertEquals(2, table.getRowCount());
		assertEquals("Copy-Data", table.getValueAt(select(COPY), 1));
		assertEquals("Mirror-Local", table.getValueAt(select(MIRROR), 1));
		DefaultTableModel src = p.getDefaultTableModelSourceDetail(), dst = p.getDefaultTableModelTargetDetail();
		assertEquals("VV-Mirror", src.getValueAt(3, 1));
		assertEquals("VV-MirrorT", dst.getValueAt(3, 1));
	}

	@Test
	public void deletesAPairWithItsSMSs() throws Exception {
		open();
		select(COPY);
		item("volumeCopyMirrorPane_menuItem_Del").doClick();
		until("the pair deleted", new Callable<Boolean>() {
			public Boolean call() { return smp(COPY) == null && shownStart(s, "message_delVolPairSuccess"); }
		});
		assertNull(s.dev.realDevice.getSMSObject(0x8001));
		assertNull(s.dev.realDevice.getSMSObject(0x8002));
		assertEquals(1, table.getRowCount()); // read again by the delete, no blank row
		assertEquals("Mirror-Local", table.getValueAt(0, 1));
	}

	/** The controller reports no volume copy licence: the pair actions are off, Delete and mapping stay. */
	@Test
	public void theExpiredLicenceTurnsOffThePairActionsButNotDeleteOrMapping() throws Exception {
		open();
		select(MIRROR);
		for (String k : new String[] { "CreateVC", "CreateVM", "Edit", "Sync", "Split", "PauseResume", "Switch" })
			assertFalse(k, item("volumeCopyMirrorPane_menuItem_" + k).isEnabled());
		for (String k : new String[] { "Del", "MapLun", "Unmap" })
			assertTrue(k, item("volumeCopyMirrorPane_menuItem_" + k).isEnabled());
	}

	@Test
	public void deleteAnsweredNoKeepsThePair() throws Exception {
		open();
		s.answer = JOptionPane.NO_OPTION;
		select(COPY);
		item("volumeCopyMirrorPane_menuItem_Del").doClick();
		assertTrue(s.shown("SplitMirror_Msg_askDelVP"));
		assertNotNull(smp(COPY));
	}

	static void choose(Object owner, String name, String item) throws Exception {
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		javax.swing.JComboBox box = (javax.swing.JComboBox) f.get(owner);
		for (int i = 0; i < box.getItemCount(); i++)
			if (item.equals(String.valueOf(box.getItemAt(i)))) { box.setSelectedIndex(i); return; }
		fail(name + " has no " + item);
	}

	/** Clicks the menu item (later, on the event thread: it may open modal dialogs). */
	static void click(final JMenuItem item) {
		assertNotNull(item);
		assertTrue(item.getText() + " enabled", item.isEnabled());
		click(new Runnable() { public void run() { item.doClick(); } });
	}

	/** Maps a pair side through the LUN map dialog the menu item opens, at channel 1, ID 112, LUN 5. */
	static void mapThroughLunFrame(final Session s, JMenuItem map) throws Exception {
		click(map);
		final veltevan.hostlunmap.LunMapFrame f = s.frame.hostlunpanel.lunframe;
		until("the LUN map dialog", new Callable<Boolean>() { public Boolean call() { return f.isVisible(); } });
		edt(new Runnable() { public void run() {
			try {
				choose(f, "jComboBoxChannel", "1");
				choose(f, "jComboBoxSCSIID", "112");
				choose(f, "jComboBoxLunID", "5");
			} catch (Exception e) { throw new RuntimeException(e); }
			f.jButtonMapLun.doClick();
		} });
	}

	@Test
	public void mapsTheSourceToAHostLunAndUnmapsIt() throws Exception {
		open();
		select(MIRROR);
		mapThroughLunFrame(s, item("volumeCopyMirrorPane_menuItem_MapLun"));
		until("the source mapped", new Callable<Boolean>() {
			public Boolean call() { return s.dev.realDevice.getBATObject(0x6003).isMapped(); }
		});
		assertEquals(1, s.dev.realDevice.isWildCardMapped(1, 112, 5));
		select(MIRROR);
		assertEquals("Yes", p.getDefaultTableModelSourceDetail().getValueAt(5, 1));
		JMenu unmap = (JMenu) item("volumeCopyMirrorPane_menuItem_Unmap");
		click(unmap.getItem(0));
		until("the source unmapped", new Callable<Boolean>() {
			public Boolean call() { return !s.dev.realDevice.getBATObject(0x6003).isMapped(); }
		});
		assertTrue(s.shown("RemoteReplication_Msg_unmapLun"));
		select(MIRROR);
		assertEquals("No", p.getDefaultTableModelSourceDetail().getValueAt(5, 1));
	}

	/** Fills the edit dialog the Edit handler opens and presses OK (or Cancel). */
	static void edit(final Callable<veltevan.dialog.SMPDialogInput> dialog, Runnable editHandler, final String name,
			final int priorityIndex, final String button, Session s) throws Exception {
		click(editHandler);
		until("the edit dialog", new Callable<Boolean>() {
			public Boolean call() throws Exception { return dialog.call() != null && dialog.call().isVisible(); }
		});
		final veltevan.dialog.SMPDialogInput d = dialog.call();
		final String text = s.frame.getProperty(button);
		edt(new Runnable() { public void run() {
			d.InputField.setText(name);
			d.priorityComboBox.setSelectedIndex(priorityIndex);
			find(d.getContentPane(), javax.swing.JButton.class, text).doClick();
		} });
	}

	Runnable handler(String job) {
		return handler(p.handler, job);
	}

	Callable<veltevan.dialog.SMPDialogInput> nameDialog = new Callable<veltevan.dialog.SMPDialogInput>() {
		public veltevan.dialog.SMPDialogInput call() { return p.dialogName; }
	};

	@Test
	public void editsThePairsNameAndPriority() throws Exception {
		open();
		select(MIRROR);
		edit(nameDialog, handler("setName"), "Mirror-Renamed", 2, "ButOk", s);
		until("the new name and priority", new Callable<Boolean>() {
			public Boolean call() { return "Mirror-Renamed".equals(smp(MIRROR).getName()) && smp(MIRROR).getPriority() == 6; }
		});
		assertEquals("Mirror-Renamed", table.getValueAt(select(MIRROR), 1));
	}

	@Test
	public void editRefusesANameLongerThan16AndCancelChangesNothing() throws Exception {
		open();
		select(MIRROR);
		edit(nameDialog, handler("setName"), "Name-of-17-chars!", 0, "ButOk", s);
		until("the warning", new Callable<Boolean>() {
			public Boolean call() { return s.shown("SplitMirror_Msg_VMNaming2Long"); }
		});
		edit(nameDialog, handler("setName"), "Other", 0, "ButCancel", s);
		Thread.sleep(300);
		assertEquals("Mirror-Local", smp(MIRROR).getName());
		assertEquals(3, smp(MIRROR).getPriority());
	}

	@Test
	public void splitsAMirrorAndTheLicenceRefusesToSyncItAgain() throws Exception {
		open();
		select(MIRROR);
		assertFalse(item("volumeCopyMirrorPane_menuItem_Sync").isEnabled());
		assertFalse(item("volumeCopyMirrorPane_menuItem_PauseResume").isEnabled());
		click(handler("split"));
		until("the pair split", new Callable<Boolean>() {
			public Boolean call() { return smp(MIRROR).isVolSplit() && !s.frame.getProgressMessage().isVisible(); }
		});
		select(MIRROR);
		assertNotNull(item("volumeCopyMirrorPane_menuItem_MapTargetLun"));
		click(handler("sync"));
		until("the licence refusal", new Callable<Boolean>() {
			public Boolean call() { return s.shown("message_addPoolFailed_License_Expired") && !s.frame.getProgressMessage().isVisible(); }
		});
		assertTrue(smp(MIRROR).isVolSplit());
	}

	@Test
	public void turnsASplitMirrorIntoAnAsyncPair() throws Exception {
		open();
		smp(MIRROR).splitOff();
		select(MIRROR);
		click(handler("async"));
		until("the async pair", new Callable<Boolean>() {
			public Boolean call() { return smp(MIRROR).isAsyncVolPair() && !smp(MIRROR).isVolSplit() && !s.frame.getProgressMessage().isVisible(); }
		});
		until("the message", new Callable<Boolean>() { public Boolean call() { return s.shown("message_asyncSuccess"); } });
		assertFalse(shownStart(s, "message_ConfirmVPSwitchedSync")); // never switched
		assertNotNull(smp(MIRROR).getSrcBASForAsync());
	}

	@Test
	public void switchesTheRolesOfASyncedMirror() throws Exception {
		open();
		select(MIRROR);
		click(handler("roleSwitch"));
		until("the roles switched", new Callable<Boolean>() {
			public Boolean call() { return smp(MIRROR).getSrcSMSUid() == 0x8004 && !s.frame.getProgressMessage().isVisible(); }
		});
		assertEquals(0x8003, smp(MIRROR).getDstSMSUid());
		select(MIRROR);
		assertEquals("VV-MirrorT", p.getDefaultTableModelSourceDetail().getValueAt(3, 1));
	}

	/** What setCreateStart does past its licence check for a local copy (steps 1 to 3). */
	@Test
	public void createsALocalCopyBehindTheLicenceCheck() throws Exception {
		open();
		autoraidclass.Device d = s.dev.realDevice;
		autoraidclass.dataService.BAT src = d.getBATObject(0x6002), dst = veltevan.tool.ToolLib.createVV(s.frame, d, d.getSASObject(0x5001), 1000, 0, "VV-New", "", false, false);
		assertNotNull(dst);
		long srcSMS = veltevan.tool.ToolLib.createSMS(s.frame, null, src, true);
		long dstSMS = veltevan.tool.ToolLib.createSMS(s.frame, src, dst, true);
		SMP made = d.createAndGetSMP(srcSMS, dstSMS, "Copy-New");
		assertEquals(0x8002, srcSMS);
		assertEquals(dst.getBelongSAS().getSASUid(), d.getSMSObject(dstSMS).getSASUid()); // in the container built for it
		assertEquals(2, dst.getBelongBASs().size()); // container set and the snapshot set createVV made
		assertEquals("Copy-New", d.getSMPObject(made.getSMPUid()).getName());
	}

	@Test
	public void aCopyPairOffersNoSyncSplitOrSwitch() throws Exception {
		open();
		select(COPY);
		assertNull(item("volumeCopyMirrorPane_menuItem_Sync"));
		assertNull(item("volumeCopyMirrorPane_menuItem_Split"));
		assertFalse(item("volumeCopyMirrorPane_menuItem_Switch").isEnabled());
		assertNotNull(item("volumeCopyMirrorPane_menuItem_MapTargetLun"));
	}

	@Test
	public void pausesAndResumesARunningSync() throws Exception {
		open();
		smp(MIRROR).syncState = SMP.SYNC_IN_PROGRESS; // the stand-in finishes syncs at once: a long one still runs
		select(MIRROR);
		click(handler("pauseResume"));
		until("paused", new Callable<Boolean>() { public Boolean call() { return smp(MIRROR).syncIsPaused(); } });
		select(MIRROR);
		click(handler("pauseResume"));
		until("resumed", new Callable<Boolean>() { public Boolean call() { return smp(MIRROR).syncComplete(); } });
	}

	/** The copy pair's volumes are two partitions of the pool: its type reads Copy, not Rollback. */
	@Test
	public void theCopyPairReadsAsACopy() throws Exception {
		open();
		assertEquals(s.frame.getProperty("volumeCopyMirrorPane_table_Volume_Copy"), table.getValueAt(select(COPY), 9));
	}
}
