/*
 * Runs the host LUN map jobs the way a user's clicks do, against a controller logged in fresh for
 * each test. A test opens the pane through its tree node and clicks table rows by calling the
 * pane's mouse handlers with built events. It then clicks commands from the main window's command
 * menu and fills the LunMapFrame fields. Results are read back both from the controller
 * (realDevice.getHostLun, data manager lists) and from the pane's tables. All Swing work goes
 * through edt (invokeAndWait) or later (invokeLater). waitFor polls a condition on the event
 * thread, because workers refill the tables there after a command. The session's answerer closes
 * the message dialogs the jobs show and keeps their texts for s.shown.
 */
package veltevan.hostlunmap;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import autoraidclass.data.IscsiIQN;
import autoraidclass.data.LunPackage;
import veltevan.Session;

/** Host LUN map jobs, run from the program's start on the stand-in controller. */
public class LunMapJobsTest {
	/**
	 * Built in setUp and closed in tearDown, so no windows or answerer timer outlive a test.
	 */
	Session s;
	/**
	 * The main window's host LUN pane, read once per test.
	 */
	HostLunPanel p;

	@Before
	public void setUp() throws Exception {
		// login resets the controller and data server state first, so every test starts from the
		// same map: four rows, one WWN alias and one initiator.
		s = Session.login();
		p = s.frame.hostlunpanel;
	}

	@After
	public void tearDown() {
		if (s != null) s.close();
	}

	// ---- helpers: the program's own paths, as a user's clicks run them

	static void edt(Runnable r) throws Exception {
		// invokeAndWait returns only when r has finished on the event thread. An assertion failing
		// inside r comes back as an InvocationTargetException and fails the test.
		SwingUtilities.invokeAndWait(r);
	}

	/** For handlers that open a modal dialog: the click returns only when the dialog closes. */
	static void later(Runnable r) {
		// Returns at once: a handler that opens a modal dialog runs its nested event loop while
		// the test thread keeps polling.
		SwingUtilities.invokeLater(r);
	}

	/** Asks on the event thread, where the panes fill their tables (also used by WizardJobsTest). */
	public static boolean waitFor(final Callable<Boolean> c) throws Exception {
		// A one-element array, because the anonymous Runnable cannot assign a local. It is written
		// on the event thread and read after invokeAndWait has returned.
		final boolean[] ok = new boolean[1];
		// 300 tries 100 ms apart, about 30 seconds; it returns false instead of throwing, so
		// callers wrap it in assertTrue.
		for (int i = 0; i < 300; i++) {
			edt(new Runnable() { public void run() {
				// A checked exception from the condition is rethrown unchecked; invokeAndWait then
				// hands it to the caller and the test fails.
				try { ok[0] = c.call(); } catch (Exception e) { throw new RuntimeException(e); }
			}});
			if (ok[0]) return true;
			Thread.sleep(100);
		}
		return false;
	}

	/** Opens the pane through its tree node, as a click on it does. */
	void openPane() throws Exception {
		edt(new Runnable() { public void run() {
			// The first JTree found depth first in the main window is the navigation tree.
			JTree tree = find(s.frame.getContentPane(), JTree.class);
			tree.setSelectionPath(new TreePath(p.getRootNode().getPath()));
		}});
		// the worker puts the pane into the view after its refresh
		assertTrue(waitFor(new Callable<Boolean>() { public Boolean call() {
			// The pane counts as open only once it is the view of the action viewport.
			return s.frame.actionViewPane.getViewport().getView() == p;
		}}));
	}

	/**
	 * Depth first in component order; a component is tested before its children, so an outer match
	 * wins, and null means none exists anywhere below c.
	 */
	static <T> T find(Container c, Class<T> type) {
		for (Component k : c.getComponents()) {
			// Each component of the requested type is returned at once, so the search ends at the
			// first match.
			if (type.isInstance(k)) return type.cast(k);
			if (k instanceof Container) {
				T t = find((Container) k, type);
				if (t != null) return t;
			}
		}
		return null;
	}

	/** A left click on a row (second column) of a pane table. */
	static MouseEvent clickOn(JTable t, int row) {
		// Selects the row first, so the table's selection matches the row of the event built
		// below.
		t.changeSelection(row, 1, false, false);
		Rectangle r = t.getCellRect(row, 1, true);
		// A single left click 2 px inside column 1 of the row, with time 0 and no popup trigger;
		// for row 0 that is the top-left corner of its second cell plus (2, 2).
		return new MouseEvent(t, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1);
	}

	/** The command the click put into the main window's command menu. */
	JMenuItem cmd(String key) {
		// Matched against the localized text of the key, as the menu items carry only their text.
		String text = s.frame.getProperty(key);
		for (int i = 0; i < s.frame.mnuCmd.getItemCount(); i++) {
			JMenuItem m = s.frame.mnuCmd.getItem(i);
			// getItem gives null for entries that are not menu items, such as separators, so those
			// are skipped.
			if (m != null && text.equals(m.getText())) return m;
		}
		// fail throws, so the return below is never reached; it only satisfies the compiler.
		fail("no command " + key);
		return null;
	}

	/** Clicks a command that opens lunframe (modal) and waits for the frame. */
	void openFrame(final String key) throws Exception {
		final JMenuItem m = cmd(key);
		// Clicked later, because doClick on a command that opens the modal lunframe would not
		// return until the frame closes.
		later(new Runnable() { public void run() { m.doClick(); } });
		assertTrue(waitFor(new Callable<Boolean>() { public Boolean call() { return p.lunframe.isShowing(); } }));
	}

	int row(int ch, int id, int lun) {
		// Columns 1 to 3 hold channel, SCSI id and LUN as strings; the first row matching all
		// three is returned, else -1. For example, row(0, 112, 1) finds the row reading "0",
		// "112", "1".
		TableModel m = p.HostLunTable.getModel();
		for (int r = 0; r < m.getRowCount(); r++) {
			if (m.getValueAt(r, 1).equals("" + ch) && m.getValueAt(r, 2).equals("" + id) && m.getValueAt(r, 3).equals("" + lun)) return r;
		}
		return -1;
	}

	/** The controller's entries at a host LUN, read back from it. */
	Vector lunsAt(int ch, int id, int lun) throws Exception {
		// Read from the controller object, so it is independent of what the pane's tables show.
		return s.dev.realDevice.getHostLun(ch, id, lun);
	}

	// ---- jobs

	@Test
	public void viewShowsTheControllersLunMapFiltersAndInitiators() throws Exception {
		openPane();
		edt(new Runnable() { public void run() {
			// The four entries the controller starts with.
			assertEquals(4, p.HostLunTable.getRowCount());
			assertEquals("3C1A0001", p.HostLunTable.getValueAt(row(0, 112, 0), 4));
			assertEquals("5001", p.HostLunTable.getValueAt(row(2, 0, 0), 4));
			assertEquals("Y", p.HostLunTable.getValueAt(row(0, 112, 1), 8));
			// LUN (0, 112, 1), marked "Y" in column 8, has one host filter; the click fills the
			// filter table and the WWN/IQN table.
			p.HostLunTable_mouseClicked(clickOn(p.HostLunTable, row(0, 112, 1)));
			assertEquals(1, p.HostLunFilterTable.getRowCount());
			assertEquals("210000E08B000001 (HostA)", p.HostLunFilterTable.getValueAt(0, 6));
			assertEquals(2, p.WWNTable.getRowCount());
			assertEquals("iqn.2010-01.test.stand-in:host1", p.WWNTable.getValueAt(0, 2));
			assertEquals("HostA", p.WWNTable.getValueAt(1, 1));
			// A click on the channel 2 row moves the partition panel to its second tab.
			p.HostLunTable_mouseClicked(clickOn(p.HostLunTable, row(2, 0, 0)));
			assertEquals(1, p.partitionpanel.getSelectedIndex());
		}});
	}

	@Test
	public void mapLunPutsAVirtualVolumeOnAHostLun() throws Exception {
		mapPage("0", "112", 2, 2);
		final LunMapFrame f = p.lunframe;
		// Partition index 2 is the volume with uid 0x6003.
		assertEquals(0x6003, f.partitionpanel.getSelectedVV().getBATUid());
		// Later, because the handler may show a message or progress dialog and block.
		later(new Runnable() { public void run() { f.jButtonMapLun.doClick(); } });
		// The new row appears only after the command's worker refreshes the pane.
		assertTrue(waitFor(new Callable<Boolean>() { public Boolean call() { return row(0, 112, 2) >= 0; } }));
		assertEquals(0x6003, ((LunPackage) lunsAt(0, 112, 2).get(0)).getSnapshotLVolId());
		assertEquals("5001", p.HostLunTable.getValueAt(row(0, 112, 2), 4));
		assertEquals("2", "" + p.HostLunTable.getValueAt(row(0, 112, 2), 5));
	}

	/** Opens the map page on a free host LUN with a pool partition chosen. */
	void mapPage(final String ch, final String id, final int lun, final int part) throws Exception {
		openPane();
		// Any row click puts the pane's commands into the command menu; without one, cmd would
		// fail.
		edt(new Runnable() { public void run() { p.HostLunTable_mouseClicked(clickOn(p.HostLunTable, 0)); } });
		openFrame("hostLunMapMenu_MapLun");
		final LunMapFrame f = p.lunframe;
		edt(new Runnable() { public void run() {
			// Setting the channel item from code is followed by setScsiIdList with that channel's
			// object from s.dev.HCs, keyed by Integer, so the id combo is refilled before the id
			// is picked.
			f.jComboBoxChannel.setSelectedItem(ch);
			f.setScsiIdList((veltevan.DummyChannel) s.dev.HCs.get(new Integer(Integer.parseInt(ch))));
			f.jComboBoxSCSIID.setSelectedItem(id);
			// The LUN combo holds Integer items while the channel and id combos hold strings, so
			// each selection uses the matching type.
			f.jComboBoxLunID.setSelectedItem(new Integer(lun));
			f.partitionpanel.setSelectedIndex(part);
		}});
	}

	/** Settings.properties' newLun=true: the program builds its LUN tables with initLun_1. */
	void newLunTables() throws Exception {
		// DesktopFrame keeps its settings in a private Properties field named sets, reached by
		// reflection; newLun must be set before the pane is opened.
		java.lang.reflect.Field f = veltevan.DesktopFrame.class.getDeclaredField("sets");
		f.setAccessible(true);
		((java.util.Properties) f.get(s.desk)).setProperty("newLun", "true");
	}

	@Test
	public void secondaryIdMapsShowInTheNewLunTable() throws Exception {
		// Must come before openPane, so the pane builds its tables with the new LUN layout.
		newLunTables();
		// a redundant pair: the secondary controller's ids (113) get their own map command
		s.dev.realDevice.getPage52().currentRedundantConCfg = 1;
		// the controller already holds a plain map (LD-Spare) on a secondary id
		s.dev.realDevice.setHostLun(1, 113, 1, 1, 0, 0x3C1A0003, 0);
		openPane(); // after the program's own re-read, which the controller's event queued on the event thread
		edt(new Runnable() { public void run() { p.HostLunTable_mouseClicked(clickOn(p.HostLunTable, 0)); } });
		// The secondary-id map command opens with channel 0 and id 113 already chosen, as asserted
		// below.
		openFrame("hostLunMapMenu_MapSidLun");
		final LunMapFrame f = p.lunframe;
		edt(new Runnable() { public void run() {
			assertEquals("0", f.jComboBoxChannel.getSelectedItem());
			assertEquals("113", f.jComboBoxSCSIID.getSelectedItem());
			f.jComboBoxLunID.setSelectedItem(new Integer(2));
			f.partitionpanel.setSelectedIndex(2);
		}});
		later(new Runnable() { public void run() { f.jButtonMapLun.doClick(); } });
		// Polls the controller itself until the mapped LUN holds exactly one entry.
		assertTrue(waitFor(new Callable<Boolean>() { public Boolean call() throws Exception { return lunsAt(0, 113, 2).size() == 1; } }));
		settled(); // the controller's event has made the program read its whole LUN map again
		assertTrue(row(0, 113, 2) >= 0); // the pool partition just mapped (a filter entry)
		assertTrue(row(1, 113, 1) >= 0); // the controller's plain map
		assertEquals("5001", p.HostLunTable.getValueAt(row(0, 113, 2), 4));
		assertEquals("3C1A0003", p.HostLunTable.getValueAt(row(1, 113, 1), 4));
		// Six rows: the four starting entries plus the secondary map and the one just added.
		assertEquals(6, p.HostLunTable.getRowCount());
	}

	/** Map Filter on the map page, then OK on the filter page with the first host listed. */
	void mapFilterWithFirstHost() throws Exception {
		final LunMapFrame f = p.lunframe;
		edt(new Runnable() { public void run() {
			assertTrue(f.jButtonMapFilter.isVisible());
			// Called directly: showing the filter group is not expected to block, and the asserts
			// need it visible at once.
			f.jButtonMapFilter.doClick();
			assertTrue(f.groupBoxFilter.isVisible());
			assertEquals(0, f.jComboBoxHostID.getSelectedIndex());
		}});
		// OK writes the filter and may show dialogs, so it runs later.
		later(new Runnable() { public void run() { f.jButtonFilterOK.doClick(); } });
	}

	@Test
	public void mapFilterGivesOneWwnHostAVolumeOnAFibreLun() throws Exception {
		// LUN 3 on channel 0 id 112 is free at the start.
		mapPage("0", "112", 3, 2);
		mapFilterWithFirstHost();
		assertTrue(waitFor(new Callable<Boolean>() { public Boolean call() { return row(0, 112, 3) >= 0; } }));
		settled(); // the command's worker selects the new row in the pane last
		LunPackage f = (LunPackage) lunsAt(0, 112, 3).get(0);
		assertEquals(2, f.getPackageType());
		// The first host in the filter list is the existing WWN alias HostA's id.
		assertEquals("210000E08B000001", f.getHostId());
		// The default mask is all ones, so the filter matches that one host id only.
		assertEquals("FFFFFFFFFFFFFFFF", f.getIdMask());
		assertEquals(0x6003, f.getSnapshotLVolId());
		edt(new Runnable() { public void run() {
			assertEquals("Y", p.HostLunTable.getValueAt(row(0, 112, 3), 8));
			p.HostLunTable_mouseClicked(clickOn(p.HostLunTable, row(0, 112, 3)));
			assertEquals(1, p.HostLunFilterTable.getRowCount());
			assertEquals("210000E08B000001 (HostA)", p.HostLunFilterTable.getValueAt(0, 6));
		}});
	}

	@Test
	public void mapFilterGivesOneIscsiInitiatorAVolume() throws Exception {
		mapPage("2", "0", 1, 2);
		mapFilterWithFirstHost();
		assertTrue(waitFor(new Callable<Boolean>() { public Boolean call() { return row(2, 0, 1) >= 0; } }));
		settled(); // the command's worker selects the new row in the pane last
		LunPackage f = (LunPackage) lunsAt(2, 0, 1).get(0);
		assertEquals(0x6003, f.getSnapshotLVolId());
		// The iSCSI filter uses the first initiator's id, written as 16 hex digits.
		assertEquals("0000000000000001", f.getHostId());
		edt(new Runnable() { public void run() {
			p.HostLunTable_mouseClicked(clickOn(p.HostLunTable, row(2, 0, 1)));
			assertEquals(1, p.HostLunFilterTable.getRowCount());
		}});
	}

	/** Waits for the command's worker to end: it hides the progress message last. */
	void settled() throws Exception {
		// The progress message is hidden last by the worker, so once it is hidden the pane and the
		// controller are up to date.
		assertTrue(waitFor(new Callable<Boolean>() { public Boolean call() { return !s.frame.getProgressMessage().isVisible(); } }));
	}

	/** Clicks a command whose handler may block (confirm, progress) and returns at once. */
	void click(String key) {
		final JMenuItem m = cmd(key);
		// Returns at once; confirm dialogs are answered by the session's answerer with its answer
		// value.
		later(new Runnable() { public void run() { m.doClick(); } });
	}

	@Test
	public void unmapLunFreesTheHostLun() throws Exception {
		openPane();
		// (1, 112, 0) is a plain map with no filters, so unmapping frees the whole LUN.
		edt(new Runnable() { public void run() { p.HostLunTable_mouseClicked(clickOn(p.HostLunTable, row(1, 112, 0))); } });
		click("hostLunMapMenu_UnmapLun");
		assertTrue(waitFor(new Callable<Boolean>() { public Boolean call() { return row(1, 112, 0) < 0; } }));
		// The answered dialog's text contained the unmap title, so the job ran to its message.
		assertTrue(s.shown("hostLunMapFrameTitle_UnmapLun"));
		assertEquals(0, lunsAt(1, 112, 0).size());
		// The other map on id 112 at LUN 0, on channel 0, is untouched.
		assertEquals(1, lunsAt(0, 112, 0).size());
		// Four starting rows less the unmapped one.
		assertEquals(3, p.HostLunTable.getRowCount());
	}

	@Test
	public void unmapFilterRemovesOnlyTheChosenHostsFilter() throws Exception {
		// A second filter, for HostB, on the same LUN and volume as HostA's, added before the pane
		// is opened.
		s.dev.realDevice.addSnapshotLunFilter_maskNew(0, 112, 1, 1, 0, 0, 0x6001, "FFFFFFFFFFFFFFFF", "210000E08B0000BB", "HostB");
		openPane(); // after the program's own re-read, which the controller's event queued on the event thread
		edt(new Runnable() { public void run() {
			p.HostLunTable_mouseClicked(clickOn(p.HostLunTable, row(0, 112, 1)));
			assertEquals(2, p.HostLunFilterTable.getRowCount());
			// Row 1 of the filter table is HostB's filter, the one to remove.
			p.HostLunFilterTable_mouseClicked(clickOn(p.HostLunFilterTable, 1));
		}});
		click("hostLunMapMenu_UnmapFilter");
		assertTrue(waitFor(new Callable<Boolean>() { public Boolean call() throws Exception { return lunsAt(0, 112, 1).size() == 1; } }));
		// Only HostA's filter is left, so the unmap removed one host, not the LUN.
		assertEquals("210000E08B000001", ((LunPackage) lunsAt(0, 112, 1).get(0)).getHostId());
		settled();
		edt(new Runnable() { public void run() {
			// the refreshed pane selects its first row (when shown); the user picks the LUN again
			p.HostLunTable_mouseClicked(clickOn(p.HostLunTable, 0));
			p.HostLunTable_mouseClicked(clickOn(p.HostLunTable, row(0, 112, 1)));
			assertEquals(1, p.HostLunFilterTable.getRowCount());
			assertEquals("210000E08B000001 (HostA)", p.HostLunFilterTable.getValueAt(0, 6));
		}});
	}

	/** The controller reports a filter for one host on (ch, id, lun); the pane lists it for that LUN. */
	void controllerFilterListed(final int ch, final int id, final int lun, String hostId) throws Exception {
		// Adds a one-LUN range (lun to lun) for one host with no alias on volume 0x6003.
		s.dev.realDevice.addSnapshotLunFilter_maskNew(ch, id, lun, lun, 0, 0, 0x6003, "FFFFFFFFFFFFFFFF", hostId, null);
		openPane(); // after the program's own re-read, which the controller's event queued on the event thread
		edt(new Runnable() { public void run() {
			// The click must list exactly the one new filter for that LUN.
			p.HostLunTable_mouseClicked(clickOn(p.HostLunTable, row(ch, id, lun)));
			assertEquals(1, p.HostLunFilterTable.getRowCount());
		}});
	}

	@Test
	public void iscsiFilterShowsTheInitiatorsAliasForAHostIdWithoutLeadingZeros() throws Exception {
		// Host id "1" is stored without leading zeros, yet it must still be matched to initiator
		// 1.
		controllerFilterListed(2, 0, 1, "1"); // initiator 1, with no leading zeros
		edt(new Runnable() { public void run() {
			JTable t = p.HostLunFilterTable;
			// prepareRenderer returns the component as drawn for cell (0, 6), so its text is what
			// the user sees: the initiator's alias.
			assertEquals("host1", ((javax.swing.JLabel) t.prepareRenderer(t.getCellRenderer(0, 6), 0, 6)).getText());
		}});
	}

	@Test
	public void filterForAHostIdWithItsTopBitSetIsListedAsAFilter() throws Exception {
		// Its only check is controllerFilterListed's one filter row.
		controllerFilterListed(0, 112, 3, "C000000000000001"); // a WWN host whose id has its top bit set
	}

	/** Map WWN: the host 210000e08b0000aa gets the alias HostB, shown as the WWN table's third row. */
	LunMapFrame addAliasHostB() throws Exception {
		// Selects a WWN table row, so the Map WWN command is offered.
		edt(new Runnable() { public void run() { p.WWNTable_mouseClicked(clickOn(p.WWNTable, 1)); } });
		openFrame("hostLunMapMenu_MapWWN");
		final LunMapFrame f = p.lunframe;
		edt(new Runnable() { public void run() {
			// Typed in lower case; the controller stores it in upper case, as
			// addWwnAliasThenRemoveIt asserts.
			f.jComboBoxAliasHostID.setSelectedItem("210000e08b0000aa");
			f.jTextFieldAlistName.setText("HostB");
		}});
		later(new Runnable() { public void run() { f.jButtonWWNOK.doClick(); } });
		// the table is refilled row by row: wait for the new row's alias, not only the count
		assertTrue(waitFor(new Callable<Boolean>() { public Boolean call() {
			return p.WWNTable.getRowCount() == 3 && "HostB".equals(p.WWNTable.getValueAt(2, 1)); } }));
		return f;
	}

	@Test
	public void addWwnAliasThenRemoveIt() throws Exception {
		openPane();
		addAliasHostB();
		// Channel 255, id 0, LUN 255 returns the WWN alias entries: HostA and now HostB.
		Vector w = lunsAt(255, 0, 255);
		assertEquals(2, w.size());
		// The alias was typed in lower case and is stored in upper case.
		assertEquals("210000E08B0000AA", ((LunPackage) w.get(1)).getHostId());
		// The device's WWN list grows with the controller's aliases.
		assertEquals(2, s.dev.WNs.size());

		// Row 1 is HostA; after the unmap, HostB moves up into row 1 and the table has two rows.
		edt(new Runnable() { public void run() { p.WWNTable_mouseClicked(clickOn(p.WWNTable, 1)); } });
		click("hostLunMapMenu_UnmapWWN");
		assertTrue(waitFor(new Callable<Boolean>() { public Boolean call() {
			return p.WWNTable.getRowCount() == 2 && "HostB".equals(p.WWNTable.getValueAt(1, 1)); } }));
		w = lunsAt(255, 0, 255);
		assertEquals(1, w.size());
		assertEquals("HostB", ((LunPackage) w.get(0)).getName());
	}

	/** Opens the initiator page from the IQN/WWN table's command, fills it and presses OK. */
	void iqnPage(String key, final String iqn, final String alias, final String user, final String pwd, final String ip) throws Exception {
		openFrame(key);
		final LunMapFrame f = p.lunframe;
		edt(new Runnable() { public void run() {
			// The initiator group box must be shown, or the fields set below would not be the page
			// in use.
			assertTrue(f.gBoxIQN.isVisible());
			f.cboxHostIQN.setSelectedItem(iqn);
			f.txtAliasName.setText(alias);
			f.texUserName.setText(user);
			f.texUserPwd.setText(pwd);
			f.texIPAddr.setText(ip);
		}});
		later(new Runnable() { public void run() { f.butIQNApply.doClick(); } });
		// The frame closes only when Apply is accepted, so this wait also checks that the input
		// was valid.
		assertTrue(waitFor(new Callable<Boolean>() { public Boolean call() { return !f.isShowing(); } }));
	}

	IscsiIQN initiator(int i) {
		// Initiators are read from the data manager list in the controller's order; index 0 is the
		// starting initiator.
		return (IscsiIQN) s.dev.realDevice.dataManager.getEIObjects(30).get(i);
	}

	@Test
	public void addEditAndDeleteAnIscsiInitiator() throws Exception {
		openPane();
		edt(new Runnable() { public void run() { p.WWNTable_mouseClicked(clickOn(p.WWNTable, 0)); } });
		iqnPage("hostLunMapMenu_AddIQN", "iqn.2010-01.test.stand-in:host2", "host2", "chap2", "secret2secret", "127.0.1.21");
		assertTrue(s.shown("hostLunMapCreateIQN_MessageOk"));
		// The starting initiator plus the one just added.
		assertEquals(2, s.dev.realDevice.dataManager.getEIObjects(30).size());
		assertEquals("iqn.2010-01.test.stand-in:host2", initiator(1).getHostIQN());
		assertEquals("secret2secret", initiator(1).getUserPassword());
		assertEquals("127.0.1.21", initiator(1).getIp());
		assertEquals(3, p.WWNTable.getRowCount());
		assertEquals("host2", p.WWNTable.getValueAt(1, 1));

		edt(new Runnable() { public void run() { p.WWNTable_mouseClicked(clickOn(p.WWNTable, 1)); } });
		// Edit keeps the IQN and the user, and clears the password and the address.
		iqnPage("hostLunMapMenu_EditIQN", "iqn.2010-01.test.stand-in:host2", "host2b", "chap2", "", "");
		assertTrue(s.shown("hostLunMapEditIQN_MessageOk"));
		assertEquals("host2b", initiator(1).getAliasName());
		assertEquals("", initiator(1).getUserPassword());
		// An empty address is stored as 0.0.0.0.
		assertEquals("0.0.0.0", initiator(1).getIp());
		assertEquals("host2b", p.WWNTable.getValueAt(1, 1));

		edt(new Runnable() { public void run() { p.WWNTable_mouseClicked(clickOn(p.WWNTable, 1)); } });
		click("hostLunMapMenu_DeleteIQN");
		// Waits for both the message and the refreshed table, since the worker sets them at
		// different times.
		assertTrue(waitFor(new Callable<Boolean>() { public Boolean call() { return s.shown("hostLunMapDeleteIQN_MessageOk") && p.WWNTable.getRowCount() == 2; } }));
		assertEquals(1, s.dev.realDevice.dataManager.getEIObjects(30).size());
		// The starting initiator is the one left.
		assertEquals("host1", initiator(0).getAliasName());
	}

	@Test
	public void trunkGroupOfTwoIscsiChannelsLeavesOnlyItsFirstChannelToMap() throws Exception {
		openPane();
		edt(new Runnable() { public void run() { p.HostLunTable_mouseClicked(clickOn(p.HostLunTable, 0)); } });
		click("hostLunMapMenu_CreateTrunkGroup");
		assertTrue(waitFor(new Callable<Boolean>() { public Boolean call() { return trunkDialog() != null; } }));
		final JDialog d = trunkDialog();
		edt(new Runnable() { public void run() {
			// Every channel check box offered is ticked.
			for (JCheckBox b : all(d.getContentPane(), JCheckBox.class)) b.setSelected(true);
		}});
		// The OK button is found by its localized text.
		later(new Runnable() { public void run() { button(d, "ButOk").doClick(); } });
		// The trunk group that channel 3 belongs to now has two members.
		assertTrue(waitFor(new Callable<Boolean>() { public Boolean call() { return s.dev.realDevice.getTrunkGroupByChNum(3).size() == 2; } }));
		settled();
		edt(new Runnable() { public void run() { p.HostLunTable_mouseClicked(clickOn(p.HostLunTable, 0)); } });
		openFrame("hostLunMapMenu_MapLun");
		edt(new Runnable() { public void run() {
			ArrayList<Object> chs = new ArrayList<Object>();
			for (int i = 0; i < p.lunframe.jComboBoxChannel.getItemCount(); i++) chs.add(p.lunframe.jComboBoxChannel.getItemAt(i));
			// Channel 3 is in the new group and is no longer offered for mapping; 0, 1 and 2
			// remain.
			assertEquals(java.util.Arrays.asList("0", "1", "2"), chs);
			// Hidden here so the modal frame's nested loop ends before tearDown.
			p.lunframe.setVisible(false);
		}});
	}

	@Test
	public void mapFilterToLunKeepsTheRowsLunAndGivesItASecondHost() throws Exception {
		openPane();
		// HostB is added first, so the filter list has a second host to choose.
		final LunMapFrame f = addAliasHostB();
		edt(new Runnable() { public void run() { p.HostLunTable_mouseClicked(clickOn(p.HostLunTable, row(0, 112, 1))); } });
		openFrame("hostLunMapMenu_MapFilterToLun");
		// The command keeps the row's LUN, 1, in the LUN combo.
		assertEquals(new Integer(1), f.jComboBoxLunID.getSelectedItem());
		later(new Runnable() { public void run() { f.jButtonMapFilter.doClick(); } });
		assertTrue(waitFor(new Callable<Boolean>() { public Boolean call() { return f.groupBoxFilter.isVisible(); } }));
		// Index 1 is HostB; index 0, HostA, already has a filter here.
		edt(new Runnable() { public void run() { f.jComboBoxHostID.setSelectedIndex(1); } });
		later(new Runnable() { public void run() { f.jButtonFilterOK.doClick(); } });
		assertTrue(waitFor(new Callable<Boolean>() { public Boolean call() throws Exception { return lunsAt(0, 112, 1).size() == 2; } }));
		// The second entry is HostB's id on the same volume, 0x6001, as the row's first filter.
		assertEquals("210000E08B0000AA", ((LunPackage) lunsAt(0, 112, 1).get(1)).getHostId());
		assertEquals(0x6001, ((LunPackage) lunsAt(0, 112, 1).get(1)).getSnapshotLVolId());
	}

	JDialog trunkDialog() {
		for (java.awt.Window w : java.awt.Window.getWindows()) {
			// The first showing trunk-group dialog, or null while none is up yet.
			if (w instanceof veltevan.dialog.DialogTrunkGroupCreate && w.isShowing()) return (JDialog) w;
		}
		return null;
	}

	JButton button(JDialog d, String key) {
		for (JButton b : all(d.getContentPane(), JButton.class)) {
			// Matched on the localized text of the key; null when no button carries it.
			if (b.getText().equals(s.frame.getProperty(key))) return b;
		}
		return null;
	}

	/**
	 * Every component of the type below c, depth first; unlike find, it does not stop at the first
	 * match.
	 */
	static <T> ArrayList<T> all(Container c, Class<T> type) {
		ArrayList<T> l = new ArrayList<T>();
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) l.add(type.cast(k));
			// A match that is also a Container is still searched, so nested matches are kept too.
			if (k instanceof Container) l.addAll(all((Container) k, type));
		}
		return l;
	}

	// ---- rules and error paths the jobs rest on

	@Test
	public void mapLunRefusesAHostLunInUseAndChangesNothing() throws Exception {
		mapPage("0", "112", 1, 2);
		final LunMapFrame f = p.lunframe;
		later(new Runnable() { public void run() { f.jButtonMapLun.doClick(); } });
		// The refusal text is compared whole against the recorded messages.
		assertTrue(waitFor(new Callable<Boolean>() { public Boolean call() { return s.messages.contains("Channel 0, SCSI ID 112, LUN 1 is already mapped."); } }));
		// The existing entry at that LUN is the same single entry, still on volume 0x6001.
		assertEquals(1, lunsAt(0, 112, 1).size());
		assertEquals(0x6001, ((LunPackage) lunsAt(0, 112, 1).get(0)).getSnapshotLVolId());
		assertEquals(4, p.HostLunTable.getRowCount());
	}

	@Test
	public void filterWithAZeroMaskIsRefusedOnTheOlderFilterScheme() throws Exception {
		// Switched off before the pane opens, so the map page offers the mask field of the older
		// scheme.
		s.dev.realDevice.isSupportNewFilter = false;
		mapPage("0", "112", 3, 2);
		final LunMapFrame f = p.lunframe;
		edt(new Runnable() { public void run() {
			f.jButtonMapFilter.doClick();
			assertTrue(f.jTextFieldMask.isVisible());
			// An all-zero mask is the case refused here.
			f.jTextFieldMask.setText("0000000000000000");
		}});
		later(new Runnable() { public void run() { f.jButtonFilterOK.doClick(); } });
		assertTrue(waitFor(new Callable<Boolean>() { public Boolean call() { return s.shown("addInvalidFilter_snapshotMaskZero"); } }));
		// Neither the controller nor the pane gained an entry.
		assertEquals(0, lunsAt(0, 112, 3).size());
		assertEquals(-1, row(0, 112, 3));
	}

	@Test
	public void wwnAliasRefusesAZeroHostIdAndANameAnInitiatorHas() throws Exception {
		openPane();
		edt(new Runnable() { public void run() { p.WWNTable_mouseClicked(clickOn(p.WWNTable, 1)); } });
		openFrame("hostLunMapMenu_MapWWN");
		final LunMapFrame f = p.lunframe;
		edt(new Runnable() { public void run() {
			// Both attempts run in one event-thread call. Each refusal shows a modal message; the
			// answerer's timer still fires in that dialog's nested loop and closes it, so doClick
			// returns.
			f.jComboBoxAliasHostID.setSelectedItem("0");
			f.jTextFieldAlistName.setText("HostB");
			f.jButtonWWNOK.doClick();
			f.jComboBoxAliasHostID.setSelectedItem("210000E08B0000AA");
			// HOST1 differs from the initiator's alias host1 only in case and is still refused as
			// a duplicate.
			f.jTextFieldAlistName.setText("HOST1");
			f.jButtonWWNOK.doClick();
			// The frame is still up because both inputs were refused.
			assertTrue(f.isShowing());
			f.setVisible(false);
		}});
		assertTrue(s.shown("addInvalidWwn"));
		assertTrue(s.shown("addWwnNameDup"));
		// The alias list and the device's WWN list keep their single starting entry.
		assertEquals(1, lunsAt(255, 0, 255).size());
		assertEquals(1, s.dev.WNs.size());
	}

	@Test
	public void initiatorRefusesADuplicateAliasAndABadAddress() throws Exception {
		openPane();
		edt(new Runnable() { public void run() { p.WWNTable_mouseClicked(clickOn(p.WWNTable, 0)); } });
		openFrame("hostLunMapMenu_AddIQN");
		final LunMapFrame f = p.lunframe;
		edt(new Runnable() { public void run() {
			f.cboxHostIQN.setSelectedItem("iqn.2010-01.test.stand-in:host2");
			// HostA is already a WWN alias, so this alias is refused as duplicated.
			f.txtAliasName.setText("HostA");
			f.addIQN_actionPerformed(null);
			f.txtAliasName.setText("host2");
			// An address with three parts is refused as invalid.
			f.texIPAddr.setText("127.0.1");
			f.addIQN_actionPerformed(null);
			assertTrue(f.isShowing());
			f.setVisible(false);
		}});
		assertTrue(s.shown("hostLunMap_Message_AliasNameDuplicated2"));
		assertTrue(s.shown("addIPAddrInvalid"));
		assertEquals(1, s.dev.realDevice.dataManager.getEIObjects(30).size());
		// Neither refused add reached the table.
		assertEquals(2, p.WWNTable.getRowCount());
	}

	@Test
	public void trunkGroupNeedsTwoChannels() throws Exception {
		openPane();
		edt(new Runnable() { public void run() { p.HostLunTable_mouseClicked(clickOn(p.HostLunTable, 0)); } });
		click("hostLunMapMenu_CreateTrunkGroup");
		assertTrue(waitFor(new Callable<Boolean>() { public Boolean call() { return trunkDialog() != null; } }));
		final veltevan.dialog.DialogTrunkGroupCreate d = (veltevan.dialog.DialogTrunkGroupCreate) trunkDialog();
		edt(new Runnable() { public void run() {
			// Only one channel is ticked, fewer than a group needs.
			all(d.getContentPane(), JCheckBox.class).get(0).setSelected(true);
			button(d, "ButOk").doClick();
		}});
		// The dialog reports -2 as its status after the refusal.
		assertEquals(-2, d.getStatus());
		// Channel 2's group still holds only channel 2.
		assertEquals(1, s.dev.realDevice.getTrunkGroupByChNum(2).size());
	}
}
