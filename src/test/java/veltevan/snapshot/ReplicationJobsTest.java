package veltevan.snapshot;

import static org.junit.Assert.*;
import static veltevan.snapshot.MirrorJobsTest.*;

import java.util.concurrent.Callable;

import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.After;
import org.junit.Test;

import autoraidclass.Controller;
import autoraidclass.data.DataManager;
import autoraidclass.dataService.SMP;
import veltevan.Session;

/**
 * Remote replication pairs, run through the RemoteReplicationPane that MainFrame built. The
 * program starts through MainApp with the packed argument that names the second controller
 * (127.0.0.2), as the README's second start does.
 */
public class ReplicationJobsTest {
	static final long PAIR = 0x8103, TARGET_VV = 0x9002;
	static final int REMOTE_UID = 0x2C3D4;
	/** The packed argument with the second controller's entry first: MainApp logs in to 127.0.0.2. */
	static final String REMOTE_FIRST = Session.ARG.replaceFirst("(.*),(.*)", "$2,$1");
	Session s;
	RemoteReplicationPane p;
	JTable table;

	@After
	public void tearDown() {
		if (s != null) s.close();
	}

	void open() throws Exception {
		open(Session.ARG);
	}

	void open(String arg) throws Exception {
		s = Session.start(arg);
		shownSoFar = new Object() { public String toString() { return " " + s.messages + " progress " + s.frame.getProgressMessage().isVisible(); } };
		p = s.frame.remoteReplicationPane;
		table = MirrorJobsTest.open(s, p, p.getRootNode(), p.getJTableMirrorPair());
	}

	SMP smp() {
		return s.dev.realDevice.getSMPObject(PAIR);
	}

	static DataManager remote() {
		return Controller.lookup(Session.REMOTE_IP).dm;
	}

	int select() throws Exception {
		return MirrorJobsTest.select(table, PAIR, new Runnable() {
			public void run() {
				p.initDetail();
			}
		});
	}

	JMenuItem item(String key) throws Exception {
		return popup(s, p, key);
	}

	Runnable handler(String job) {
		return MirrorJobsTest.handler(p.handler, job);
	}

	@Test
	public void listsTheRemotePairWithItsRemoteTarget() throws Exception {
		open();
		assertEquals(1, table.getRowCount());
		assertEquals("Mirror-Remote", table.getValueAt(select(), 1));
		assertEquals("VV-Data", p.getDefaultTableModelSourceDetail().getValueAt(3, 1));
		DefaultTableModel dst = p.getDefaultTableModelTargetDetail();
		assertEquals("8006", dst.getValueAt(1, 1));
		assertEquals("9501", dst.getValueAt(2, 1)); // the remote pool and volume the target container serves
		assertEquals("RemoteTarget", dst.getValueAt(3, 1));
		assertEquals("No", dst.getValueAt(5, 1));
		assertNotNull(s.dev.realDevice.getRemoteMeByAffId(TARGET_VV)); // its target is the remote controller's volume
	}

	/** The controller reports no remote replication licence: the pair actions are off, Delete and mapping stay. */
	@Test
	public void theExpiredLicenceTurnsOffThePairActionsButNotDeleteOrMapping() throws Exception {
		open();
		select();
		for (String k : new String[] { "volumeCopyMirrorPane_menuItem_Edit", "volumeCopyMirrorPane_menuItem_Split",
				"volumeCopyMirrorPane_menuItem_PauseResume", "volumeCopyMirrorPane_menuItem_Switch", "RemoteReplication_menuItem_CreateVM",
				"volumeCopyMirrorPane_menuItem_UnassignTarget" })
			assertFalse(k, item(k).isEnabled());
		for (String k : new String[] { "volumeCopyMirrorPane_menuItem_Del", "volumeCopyMirrorPane_menuItem_MapLun", "volumeCopyMirrorPane_menuItem_Unmap" })
			assertTrue(k, item(k).isEnabled());
	}

	@Test
	public void splitsTheRemotePairAndMapsItsTargetOnTheRemoteController() throws Exception {
		open();
		select();
		assertNull(item("volumeCopyMirrorPane_menuItem_MapTargetLun")); // not split yet
		click(handler("split"));
		until("the pair split", new Callable<Boolean>() {
			public Boolean call() { return smp().isVolSplit() && !s.frame.getProgressMessage().isVisible(); }
		});
		until("the message", new Callable<Boolean>() { public Boolean call() { return s.shown("message_volumePairSplitComplete"); } });
		select();
		click(item("volumeCopyMirrorPane_menuItem_MapTargetLun"));
		final veltevan.hostlunmap.RemoteLunMapFrame[] f = { null };
		until("the remote LUN map dialog", new Callable<Boolean>() {
			public Boolean call() {
				for (java.awt.Window w : java.awt.Window.getWindows())
					if (w instanceof veltevan.hostlunmap.RemoteLunMapFrame && w.isVisible()) f[0] = (veltevan.hostlunmap.RemoteLunMapFrame) w;
				return f[0] != null;
			}
		});
		edt(new Runnable() { public void run() { f[0].dispose(); } });
	}

	@Test
	public void editsNameAndPriorityWhileTheLicenceKeepsCompressionOff() throws Exception {
		open();
		select();
		final Callable<veltevan.dialog.SMPDialogInput> d = new Callable<veltevan.dialog.SMPDialogInput>() {
			public veltevan.dialog.SMPDialogInput call() { return p.dialogName; }
		};
		edit(d, handler("setName"), "Remote-Renamed", 0, "ButOk", s);
		until("the new name and priority", new Callable<Boolean>() {
			public Boolean call() { return "Remote-Renamed".equals(smp().getName()) && smp().getPriority() == 1; }
		});
		assertEquals("Remote-Renamed", table.getValueAt(select(), 1));
		// no compression licence on the controller: the edit dialog keeps the compression choice off
		click(handler("setName"));
		until("the edit dialog", new Callable<Boolean>() { public Boolean call() throws Exception { return d.call().isVisible(); } });
		assertFalse(d.call().getJComboBoxRemoteAsyncCompress().isEnabled());
		edt(new Runnable() { public void run() {
			try {
				find(d.call().getContentPane(), javax.swing.JButton.class, s.frame.getProperty("ButCancel")).doClick();
			} catch (Exception e) { throw new RuntimeException(e); }
		} });
		assertEquals(0, smp().getDataCompType());
	}

	/** Deleting the pair unassigns its target: the program polls the remote controller every 20 s. */
	@Test
	public void deletesTheRemotePairAndUnassignsItsTarget() throws Exception {
		open();
		select();
		click(item("volumeCopyMirrorPane_menuItem_Del"));
		until("the pair deleted", new Callable<Boolean>() {
			public Boolean call() { return shownStart(s, "message_delVolPairSuccess"); }
		}, 60000);
		assertTrue(s.shown("SplitMirror_Msg_askDelVP"));
		assertNull(smp());
		assertNull(s.dev.realDevice.getSMSObject(0x8006));
		assertTrue(s.dev.realDevice.dataManager.getEIObjects(41).isEmpty()); // target and its container unassigned
		assertNull(s.dev.realDevice.getSASObject(0x9803));
		assertTrue(remote().getEIObjects(43).isEmpty());
		assertTrue(remote().getEIObjects(32).isEmpty()); // the pair's target side goes too
		assertFalse(s.frame.getProgressMessage().isVisible());
		assertEquals(0, table.getRowCount()); // read again by the delete, no blank row
	}

	/** What setCreateStart does past its licence check for a remote sync mirror (steps 1 to 3). */
	@Test
	public void createsARemoteMirrorBehindTheLicenceCheck() throws Exception {
		open();
		autoraidclass.Device local = s.dev.realDevice;
		autoraidclass.Device far = veltevan.tool.ToolLib.loginAndGetRemoteDevice(s.frame, REMOTE_UID);
		autoraidclass.dataService.BAT src = local.getBATObject(0x6003), target = far.getBATObject(0x9001);
		long srcSMS = veltevan.tool.ToolLib.createSMS(s.frame, null, src, true);
		long dstSMS = veltevan.tool.ToolLib.createSMS(s.frame, src, target, true);
		assertTrue(dstSMS > 0);
		assertNotNull(target.getBelongSAS()); // the container the program builds for a pair side
		assertEquals(0, veltevan.tool.ToolLib.assignVVToRemote(local, far, target.getBATUid(), far.getSMSObject(dstSMS).getSASUid()));
		SMP made = local.createAndGetSMP(local.getSMSByBATUid(0x6003).getSMSUid(), local.getSMSObject(dstSMS).getSMSUid(), "Remote-New");
		assertEquals(0x8003, srcSMS);
		assertNotNull(local.getRemoteMeByAffId(0x9001));
		assertTrue(far.isVVAssignedRemote(0x9001));
		assertEquals("Remote-New", local.getSMPObject(made.getSMPUid()).getName());
	}

	@Test
	public void theLicenceRefusesToResyncASplitRemotePair() throws Exception {
		open();
		smp().splitOff();
		select();
		click(handler("sync"));
		until("the licence refusal", new Callable<Boolean>() {
			public Boolean call() { return s.shown("message_addPoolFailed_License_Single"); }
		});
		assertTrue(smp().isVolSplit());
		select();
		assertFalse(item("volumeCopyMirrorPane_menuItem_Switch").isEnabled()); // no remote replication licence
	}

	@Test
	public void theLicenceRefusesToTurnASplitRemotePairAsync() throws Exception {
		open();
		smp().splitOff();
		select();
		click(handler("async"));
		until("the licence refusal", new Callable<Boolean>() {
			public Boolean call() { return s.shown("message_addPoolFailed_License_Single") && !s.frame.getProgressMessage().isVisible(); }
		});
		assertFalse(smp().isAsyncVolPair());
		assertTrue(smp().isVolSplit());
	}

	/**
	 * What unassignTargetActionPerformed does past its licence check, on the controller that holds
	 * the target; it then polls up to about 190 s for a new pair, which the stand-in controller never reports.
	 */
	@Test
	public void unassignsTheTargetOfASplitRemotePairBehindTheLicenceCheck() throws Exception {
		open(REMOTE_FIRST);
		smp().splitOff();
		select();
		assertNotNull(s.dev.realDevice.getMeHostInfo(TARGET_VV)); // assigned to 127.0.0.1 before
		click(handler("unassignTarget"));
		until("the progress box", new Callable<Boolean>() { public Boolean call() { return s.frame.getProgressMessage().isVisible(); } });
		until("the progress box gone", new Callable<Boolean>() {
			public Boolean call() { return !s.frame.getProgressMessage().isVisible(); }
		}, 240000);
		assertNull(s.dev.realDevice.getMeHostInfo(TARGET_VV)); // the current device is 127.0.0.2
		assertTrue(s.shown("message_unassignTargetCritical"));
	}

	@Test
	public void listsRemoteExtentsWithoutALocalLDAndUnassignsOne() throws Exception {
		open(); // the seed holds an LD partition assigned to the remote controller whose LD is gone
		click(item("configFailedRemoteExtentIDString"));
		final veltevan.RemoteMEIDDialog[] d = { null };
		until("the remote extent dialog", new Callable<Boolean>() {
			public Boolean call() {
				for (java.awt.Window w : java.awt.Window.getWindows())
					if (w instanceof veltevan.RemoteMEIDDialog && w.isVisible()) d[0] = (veltevan.RemoteMEIDDialog) w;
				return d[0] != null;
			}
		});
		final JTable t = find(d[0].getContentPane(), JTable.class, null);
		assertEquals(1, t.getRowCount());
		assertEquals(String.valueOf(0x3C1A0009) + "/0", t.getValueAt(0, 0));
		edt(new Runnable() { public void run() { t.setRowSelectionInterval(0, 0); } });
		click(popup(s, d[0], "RemoteDiskPane_menuItem_Unassign"));
		until("the extent unassigned", new Callable<Boolean>() {
			public Boolean call() { return s.dev.realDevice.getMeHostInfo(0x77) == null && t.getRowCount() == 0; }
		});
		assertTrue(s.shown("maintainLdPanel_LdViewPanel_Msg_RemoteLDUnassignSuccess"));
	}
}
