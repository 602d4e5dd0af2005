/*
 * Drives the partition dialog and the LUN map pane through their Swing components in a logged-in
 * session, then checks the device model each job changed. Each test gets its session from
 * openPartitionDialog or Session.login and keeps it in s so tearDown can close it. Clicks are
 * queued on the event thread so modal dialogs can open without blocking the test thread. Because
 * those clicks return at once, tests poll with until for a showing dialog, a changed model value
 * or a shown message before asserting. configure chains selection, the rename dialog and the
 * expansion fields into one OK press.
 */
package veltevan.partition;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import autoraidclass.dataService.BAT;
import autoraidclass.dataService.SAS;
import veltevan.Session;
import veltevan.dialog.DialogMultiInput;
import veltevan.dialog.FlushEditionDialog;
import veltevan.dialog.FlushInformationDialog;
import veltevan.hostlunmap.HostLunPanel;
import veltevan.tool.ToolLib;

/** Partition dialog jobs (a pool's virtual volumes), opened from the LV pane's command menu. */
public class PartitionJobsTest {
	/**
	 * Null until a test logs in, which is why tearDown checks it before closing.
	 */
	Session s;

	@After
	public void tearDown() {
		// Closing here rather than at the end of each test keeps a failed assertion from leaving
		// the session open for the next test.
		if (s != null) s.close();
	}

	// ---- helpers (also used by WizardJobsTest): modal dialogs are driven from the EDT queue
	public static void later(Runnable r) {
		// invokeLater, not invokeAndWait: a click that opens a modal dialog would block the caller
		// until the dialog closed, so the test could never reach that dialog.
		SwingUtilities.invokeLater(r);
	}

	public static void until(String what, Callable<Boolean> c) throws Exception {
		// Polls every 50 ms for up to 30 s, running the check on the calling thread. A null or
		// false result keeps waiting, and an exception thrown by the check ends the wait by
		// propagating.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			if (Boolean.TRUE.equals(c.call())) return;
		}
		// Reached only after the deadline, so a wait that never succeeds fails with the name of
		// what it waited for instead of hanging.
		fail("timed out waiting for " + what);
	}

	public static <T extends Window> T showing(final Class<T> type) throws Exception {
		// One-element array so the anonymous Callable can hand the found window back out, since
		// captured locals must be final.
		final Window[] w = new Window[1];
		until(type.getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				for (Window x : Window.getWindows())
					if (type.isInstance(x) && x.isShowing()) { w[0] = x; return true; }
				return false;
			}
		});
		// until returns only after the check has set w[0], and a timeout fails before this line,
		// so the cast is of a found window.
		return type.cast(w[0]);
	}

	public static <T extends Component> T find(Container c, Class<T> type, String text) {
		// A JMenu keeps its items in its popup rather than among its own components, so
		// getMenuComponents is read for it; this is how press reaches items of the frame's command
		// menu.
		Component[] ks = c instanceof javax.swing.JMenu ? ((javax.swing.JMenu) c).getMenuComponents() : c.getComponents();
		for (Component k : ks) {
			// Depth-first, returning the first match. With text given, a non-button is cast to
			// JTextComponent, so the type searched for must be a button or a text component.
			if (type.isInstance(k) && (text == null || text.equals(k instanceof AbstractButton
					? ((AbstractButton) k).getText() : ((javax.swing.text.JTextComponent) k).getText())))
				return type.cast(k);
			// Reached only when k did not match, so a parent is tested before its children.
			if (k instanceof Container) { T r = find((Container) k, type, text); if (r != null) return r; }
		}
		return null;
	}

	/** Clicks the button (or menu item) of that text inside c, from the event queue. */
	public static void press(Container c, String text) {
		press(find(c, AbstractButton.class, text));
	}

	public static void press(final AbstractButton b) {
		// Checked on the test thread so a missing button fails the test here rather than throwing
		// later on the event thread.
		assertNotNull(b);
		later(new Runnable() { public void run() { b.doClick(); } });
	}

	/**
	 * True once the frame's progress box is hidden; tests combine it with a model check to wait
	 * until a job has fully finished.
	 */
	boolean idle() {
		return !s.frame.getProgressMessage().isVisible();
	}

	PartitionDlg openPartitionDialog() throws Exception {
		// s is set before the menu steps so tearDown still closes the session if opening the
		// dialog fails.
		s = Session.login();
		veltevan.logicalDrive.LdJobsTest.openNode(s, "configExistLvString", s.frame.lvPane); // the menu is filled by the shown pane
		veltevan.logicalDrive.LdJobsTest.clickRow(s.frame.lvPane.tabLvList, 0);
		// The item's text is looked up through the frame's property table, so the search matches
		// whatever text the frame shows for that key.
		press(s.frame.mnuCmd, s.frame.getProperty("partitionLVMenuConfigPart"));
		return showing(PartitionDlg.class);
	}

	/** Opens the configure dialog for the VV at index, types name and expansion (GB), clicks OK. */
	void configure(PartitionDlg d, int index, String name, String gb) throws Exception {
		// The selection has to come first, because the rename field is found by the current name
		// of the selected VV.
		d.panPartition.setSelectedIndex(index);
		String old = d.panPartition.getSelectedVV().getName();
		press(d.jButtonConfig);
		DialogMultiInput in = showing(DialogMultiInput.class);
		// The old name, read before the click, is what identifies the name field in the input
		// dialog.
		find(in, JTextField.class, old).setText(name);
		d.getExpandSizeUnit().getJTextFieldInput().setText(gb);
		// Index 1 is taken as GB; in the expand test, 10 then adds 10240 to a size of 200000.
		d.getExpandSizeUnit().getJComboBoxInput().setSelectedIndex(1);
		press(in, s.frame.getProperty("ButOk"));
	}

	@Test
	public void lvMenuOpensThePartitionDialogWithThePoolsVirtualVolumes() throws Exception {
		PartitionDlg d = openPartitionDialog();
		assertSame(s.frame.getPartitionDialog(), d);
		SAS pool = s.dev.realDevice.getSASObject(0x5001);
		assertEquals(pool.getVirtualPartitionVV(), d.panPartition.getPartVVList());
		assertEquals(4, d.panPartition.getPartVVList().size());
		assertTrue(d.groupBoxPartition.getLabel().indexOf("LV0") >= 0);
		// pPanel holds one box per VV at indexes 0 to 3, plus the pool's free space at index 4.
		assertTrue(d.panPartition.pPanel[3].getToolTipText().indexOf("VV-MirrorT") >= 0);
		assertNotNull(d.panPartition.pPanel[4].getToolTipText()); // the pool's free space box
		assertEquals("VV-Data", d.panPartition.getSelectedVV().getName());
		assertTrue(d.jButtonConfig.isEnabled() && d.jButtonReclaim.isEnabled());
		assertTrue(d.jButtonFlushSetting.isEnabled()); // out-of-band agent, mapped VV
		d.panPartition.setSelectedIndex(2); // not mapped: no flush settings
		assertFalse(d.jButtonFlushSetting.isEnabled());
	}

	@Test
	public void lunMapPaneShowsTheVolumesPoolAsBoxesAndArrowsSelect() throws Exception {
		s = Session.login();
		HostLunPanel h = s.frame.hostlunpanel;
		PartitionPanel p = h.partitionpanel;
		// Selects LUN table rows one at a time and stops at the first row that makes the partition
		// panel show a volume.
		for (int r = 0; r < h.HostLunTable.getRowCount() && p.getSelectedVV() == null; r++)
			h.HostLunTable.setRowSelectionInterval(r, r);
		assertEquals("VV-Copy", p.getSelectedVV().getName()); // the wildcard LUN's volume
		assertEquals(1, p.getSelectedIndex());
		// doClick runs on the test thread here, and the assertions right after rely on the arrows
		// changing the selection at once.
		p.btn_next.doClick();
		assertEquals("VV-Mirror", p.getSelectedVV().getName());
		p.btn_previous.doClick();
		// Two steps back from index 2 reach index 0, where previous is disabled.
		p.btn_previous.doClick();
		assertEquals(0, p.getSelectedIndex());
		assertFalse(p.btn_previous.isEnabled());
	}

	@Test
	public void configureRenamesAndExpandsAVirtualVolume() throws Exception {
		PartitionDlg d = openPartitionDialog();
		// Fetched before the job so the poll can watch this object; uid 0x6002 is the VV at index
		// 1, VV-Copy.
		final BAT vv = s.dev.realDevice.getBATObject(0x6002);
		configure(d, 1, "VV-Big", "10");
		until("rename", new Callable<Boolean>() {
			public Boolean call() { return "VV-Big".equals(vv.getName()) && idle(); }
		});
		// 10 GB at 1024 per GB adds 10240 to the starting 200000.
		assertEquals(200000 + 10240, vv.getSize());
		assertEquals(200000 + 10240, vv.getOwnBAS().getMinVirtualVolSize()); // fully allocated
		assertTrue(s.shown("message_warningSpaceAllocatedForDataServiceExpand"));
		String box = d.panPartition.pPanel[1].getToolTipText();
		// 210240 / 1024 = 205.3125, which the box shows as 205.31 GB.
		assertTrue(box, box.indexOf("VV-Big") >= 0 && box.indexOf("205.31 GB") >= 0);
	}

	@Test
	public void configureRefusesLongNamesAndExpandingAnUnsplitMirror() throws Exception {
		PartitionDlg d = openPartitionDialog();
		// The name is 17 characters long, one more than the limit named in the expected message
		// key.
		configure(d, 1, "AName-Of-17-Chars", "0");
		until("refusal", new Callable<Boolean>() {
			public Boolean call() { return s.shown("partitionPanel_setPartitionNameExceed16"); }
		});
		// Index 2 is VV-Mirror, uid 0x6003; asking to expand it by 1 is refused with the not-split
		// message.
		configure(d, 2, "VV-Mirror", "1");
		until("refusal", new Callable<Boolean>() { public Boolean call() { return s.shown("message_not_split"); } });
		// Neither refused job changed the model: the rename did not happen, and 0x6003 keeps its
		// 150000.
		assertEquals("VV-Copy", s.dev.realDevice.getBATObject(0x6002).getName());
		assertEquals(150000, s.dev.realDevice.getBATObject(0x6003).getSize());
	}

	@Test
	public void configureWithAnEmptyNameWarnsAndClosesTheProgressBox() throws Exception {
		PartitionDlg d = openPartitionDialog();
		configure(d, 1, "", "0");
		until("warning and no progress box", new Callable<Boolean>() {
			// idle() makes sure the progress box was taken down after the warning and not left
			// showing.
			public Boolean call() { return s.shown("partitionDialog_inputPartName") && idle(); }
		});
		assertEquals("VV-Copy", s.dev.realDevice.getBATObject(0x6002).getName());
	}

	@Test
	public void reclaimAsksTheFlushHostsAgentAndReportsUnmappedVolumes() throws Exception {
		final PartitionDlg d = openPartitionDialog();
		final BAT vv = d.panPartition.getSelectedVV();
		BAT unmapped = s.dev.realDevice.getBATObject(0x6003);
		// Both volumes get a flush entry, so the only difference between the two reclaims is
		// whether the volume is mapped.
		vv.setFlushInformation(new String[] { "127.0.0.1,Windows,disk1" });
		unmapped.setFlushInformation(new String[] { "127.0.0.1,Windows,disk2" });
		press(d.jButtonReclaim);
		until("reclaim", new Callable<Boolean>() {
			// The dialog's own progress box is checked here, not the frame's.
			public Boolean call() { return vv.reclaiming && !d.getProgressMessage().isVisible(); }
		});
		assertTrue(s.shown("message_ConfirmReclaim"));
		// Index 2 is the unmapped 0x6003; its reclaim ends in the not-found message, and its
		// reclaiming flag stays false.
		d.panPartition.setSelectedIndex(2);
		press(d.jButtonReclaim);
		until("warning", new Callable<Boolean>() {
			public Boolean call() { return s.shown("message_reclaimErrorVolNotFound"); }
		});
		assertFalse(unmapped.reclaiming);
	}

	@Test
	public void deleteRemovesAVirtualVolumeAndRefusesMappedOrPairedOnes() throws Exception {
		final PartitionDlg d = openPartitionDialog();
		SAS pool = s.dev.realDevice.getSASObject(0x5001);
		// a fresh VV (creating is behind the licence gate: the worker's call)
		final BAT vv = ToolLib.createVV(s.frame, s.dev.realDevice, pool, 20480, 20480, "P4", "", false, true);
		// refreshPartition rereads the pool, so the new VV appears at index 4 after the four
		// existing ones.
		d.panPartition.refreshPartition();
		d.panPartition.setSelectedIndex(4);
		assertSame(vv, d.panPartition.getSelectedVV());
		press(d.jButtonDelete);
		until("delete", new Callable<Boolean>() {
			public Boolean call() {
				// Polls by uid because the test still holds the BAT object; a null lookup means
				// the device no longer has it.
				return s.dev.realDevice.getBATObject(vv.getBATUid()) == null && idle();
			}
		});
		assertTrue(s.shown("message_deleteDSPartition"));
		assertEquals(4, d.panPartition.getPartVVList().size());
		d.panPartition.setSelectedIndex(0);
		// Called directly on the test thread rather than through press, so the refusal message is
		// already recorded when the next line checks it.
		d.jButtonDelete_actionPerformed(null); // VV-Data is mapped
		assertTrue(s.shown("message_PartMapped"));
		d.panPartition.setSelectedIndex(3);
		d.jButtonDelete_actionPerformed(null); // VV-MirrorT is a mirror target
		assertTrue(s.shown("message_PartMirrorTarget"));
		assertEquals(4, pool.getVirtualPartitionVV().size());
	}

	@Test
	public void createIsRefusedByTheLicenceAndBehindTheGateMakesAVirtualVolume() throws Exception {
		PartitionDlg d = openPartitionDialog();
		// The handler stops at the licence check; the rest of the test calls the ToolLib steps
		// that come after that check.
		d.jButtonCreate_actionPerformed(null);
		assertTrue(s.shown("message_addPoolFailed_License_Expired"));
		SAS pool = s.dev.realDevice.getSASObject(0x5001);
		assertEquals(4, pool.getVirtualPartitionVV().size());
		// behind the gate: the size rules, then the worker's create
		assertFalse(ToolLib.checkCreateVirtualPartitionCondition(s.frame, pool, "9000", "9000"));
		assertFalse(ToolLib.checkCreateVirtualPartitionCondition(s.frame, pool, "300000", "300000"));
		assertTrue(s.shown("createVirtualPartError_SizeNotAvailable"));
		assertTrue(ToolLib.checkCreateVirtualPartitionCondition(s.frame, pool, "20480", "20480"));
		BAT vv = ToolLib.createVV(s.frame, s.dev.realDevice, pool, 20480, 20480, "P4", "", false, true);
		assertSame(vv, s.dev.realDevice.getBATObject(vv.getBATUid()));
		assertEquals("P4", vv.getName());
		assertEquals(20480, vv.getSize());
		assertTrue(vv.getOwnBAS().isPreallocate());
		assertEquals(20480, vv.getOwnBAS().getMinVirtualVolSize());
		d.panPartition.refreshPartition();
		// The created VV is listed last, at index 4.
		assertSame(vv, d.panPartition.getPartVVList().get(4));
		assertTrue(d.panPartition.pPanel[4].getToolTipText().indexOf("P4") >= 0);
	}

	@Test
	public void flushSettingsAddAndEditAnOutOfBandHostEntry() throws Exception {
		PartitionDlg d = openPartitionDialog();
		d.panPartition.setSelectedIndex(1); // VV-Copy: mapped, no flush entry yet (VV-Data has one)
		final BAT vv = d.panPartition.getSelectedVV();
		// An empty attribute means no entries, so the single add below produces row 0.
		assertEquals("", vv.getFlushInformationAttribute());
		assertTrue(d.jButtonFlushSetting.isEnabled());
		press(d.jButtonFlushSetting);
		final FlushInformationDialog info = showing(FlushInformationDialog.class);
		assertSame(s.frame.getFlushInformationDialog(), info);
		press(info, s.frame.getProperty("ButtonAdd"));
		FlushEditionDialog ed = showing(FlushEditionDialog.class);
		ed.getJTextFieldIP().setText("127.0.0.1");
		ed.getJTextFieldDisk().setText("PhysicalDrive1");
		press(ed, s.frame.getProperty("ButOk"));
		until("entry", new Callable<Boolean>() { public Boolean call() { return info.getJTable().getRowCount() == 1; } });
		// Entries join IP, OS and disk with commas; the test sets only IP and disk, and the OS
		// part reads Windows.
		assertEquals("127.0.0.1,Windows,PhysicalDrive1", vv.getFlushInformationAttribute());
		info.getJTable().setRowSelectionInterval(0, 0);
		press(info, s.frame.getProperty("ButModify"));
		ed = showing(FlushEditionDialog.class);
		assertEquals("PhysicalDrive1", ed.getJTextFieldDisk().getText());
		ed.getJTextFieldDisk().setText("PhysicalDrive2");
		press(ed, s.frame.getProperty("ButOk"));
		until("edit", new Callable<Boolean>() {
			// Column 2 of the info table holds the disk.
			public Boolean call() { return "PhysicalDrive2".equals(info.getJTable().getValueAt(0, 2)); }
		});
		assertEquals("127.0.0.1,Windows,PhysicalDrive2", vv.getFlushInformationAttribute());
	}

	@Test
	public void flushEntryRefusesABadAddressAnEmptyDiskAndADuplicate() throws Exception {
		PartitionDlg d = openPartitionDialog();
		BAT vv = d.panPartition.getSelectedVV();
		vv.setFlushInformation(new String[] { "127.0.0.1,Windows,disk1" });
		press(d.jButtonFlushSetting);
		FlushInformationDialog info = showing(FlushInformationDialog.class);
		press(info, s.frame.getProperty("ButtonAdd"));
		FlushEditionDialog ed = showing(FlushEditionDialog.class);
		// Each row holds an IP, a disk and the expected message key: a three-part address, a blank
		// disk, and an exact copy of the existing entry.
		String[][] bad = { { "127.0.0", "disk2", "addIPAddrInvalid" }, { "127.0.0.2", " ", "message_invalidDisk" },
				{ "127.0.0.1", "disk1", "message_flushDataAlreadyExists" } };
		for (final String[] b : bad) {
			ed.getJTextFieldIP().setText(b[0]);
			ed.getJTextFieldDisk().setText(b[1]);
			press(ed, s.frame.getProperty("ButOk"));
			// The edit dialog stays open after each refusal, so the same ed is refilled for the
			// next case.
			until(b[2], new Callable<Boolean>() { public Boolean call() { return s.shown(b[2]); } });
		}
		// After all three refusals the edit dialog is still showing, and the stored entry is
		// unchanged.
		assertTrue(ed.isShowing());
		assertEquals("127.0.0.1,Windows,disk1", vv.getFlushInformationAttribute());
	}
}
