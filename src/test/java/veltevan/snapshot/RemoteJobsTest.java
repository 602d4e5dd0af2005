package veltevan.snapshot;

import static org.junit.Assert.*;
import static veltevan.snapshot.MirrorJobsTest.*;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Test;

import autoraidclass.Device;
import autoraidclass.dataService.BAT;
import autoraidclass.dataService.MediaExtentId;
import veltevan.Session;
import veltevan.tool.ToolLib;

/** Remote volume jobs: unassign through AssignVolumeDialog, the copy/mirror wizard, the remote LUN map. */
public class RemoteJobsTest {
	static final int REMOTE_UID = ReplicationJobsTest.REMOTE_UID;
	Session s;

	@After
	public void tearDown() {
		if (s != null) s.close();
	}

	void login() throws Exception {
		s = Session.start(Session.ARG); // MainApp's packed argument names the remote controller
		shownSoFar = new Object() { public String toString() { return " " + s.messages + " progress " + s.frame.getProgressMessage().isVisible(); } };
	}

	static Object field(Object o, String name) throws Exception {
		for (Class c = o.getClass(); c != null; c = c.getSuperclass())
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
			}
		throw new NoSuchFieldException(name);
	}

	/** Picks the pool, then clicks the partition box of volume uid, as the user does in a partition pane. */
	static void pick(final VLvPartitionPane pp, final long uid) throws Exception {
		edt(new Runnable() { public void run() {
			pp.setSelecteVolumeIndex(0);
			if (pp.getSelectedVV() != null && pp.getSelectedVV().getBATUid() == uid) return;
			ArrayList vvs = pp.getPartVVList();
			for (int i = 0; i < vvs.size(); i++)
				if (((BAT) vvs.get(i)).getBATUid() == uid) {
					javax.swing.JPanel box = pp.partitionpanel.pPanel[i];
					for (MouseListener l : box.getMouseListeners())
						l.mouseClicked(new MouseEvent(box, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
				}
		} });
		assertEquals(uid, pp.getSelectedVV().getBATUid());
	}

	static <T> T window(final Class<T> type) throws Exception {
		final Object[] w = { null };
		until("a " + type.getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				for (java.awt.Window k : java.awt.Window.getWindows())
					if (type.isInstance(k) && k.isVisible()) w[0] = k;
				return w[0] != null;
			}
		});
		return type.cast(w[0]);
	}

	JMenuItem lvItem(String key) throws Exception {
		final JTable t = (JTable) field(s.frame.lvPane, "tabLvList");
		edt(new Runnable() { public void run() { t.clearSelection(); t.setRowSelectionInterval(0, 0); } });
		return find(s.frame.mnuCmd.getPopupMenu(), JMenuItem.class, s.frame.getProperty(key));
	}

	/** A local volume assigned to the remote controller, unassigned from the LV list's dialog (the program polls 20 s). */
	@Test
	public void unassignsALocalVolumeFromTheRemoteController() throws Exception {
		login();
		final long VV = 0x6002;
		final Device local = s.dev.realDevice, far = ToolLib.loginAndGetRemoteDevice(s.frame, REMOTE_UID);
		// what ToolLib.assignVVToRemote sends: host info on the volume's extent and its container's
		BAT cbat = local.getBATObject(VV).getBelongBATForCreateSAS();
		local.initAllMediaExtentId();
		for (Object o : new ArrayList(local.dataManager.getEIObjects(42))) {
			MediaExtentId me = (MediaExtentId) o;
			if (me.getMediaExtentVolumeId() == VV || cbat != null && me.getMediaExtentVolumeId() == cbat.getBATUid())
				local.setMediaExtendedHostInfo(me.source, REMOTE_UID, null, null);
		}
		assertNotNull(far.getRemoteMeByAffId(VV));
		open(s, s.frame.lvPane, s.frame.lvPane.getRootNode(), null);
		click(lvItem("RemoteReplication_menuItem_UnassignPartition"));
		veltevan.dialog.AssignVolumeDialog d = window(veltevan.dialog.AssignVolumeDialog.class);
		pick((VLvPartitionPane) field(d, "lvPartPane"), VV);
		final javax.swing.JLabel current = (javax.swing.JLabel) field(d, "l_RemoteDiskCurrentDeviceID");
		assertEquals(String.valueOf(REMOTE_UID), current.getText());
		final JButton unassign = (JButton) field(d, "butRemoteDiskAssignorUnassignDevice");
		assertTrue(unassign.isEnabled());
		click(new Runnable() { public void run() { unassign.doClick(); } });
		until("the volume unassigned", new Callable<Boolean>() {
			public Boolean call() { return s.shown("maintainLdPanel_LdViewPanel_Msg_RemoteLDUnassignSuccess"); }
		}, 90000);
		assertTrue(s.shown("maintainLdPanel_LdViewPanel_LdOption_UnassignWarningMsg"));
		assertFalse(local.isVVAssignedRemote(VV));
		assertNull(local.getMeHostInfo(VV));
		assertNull(far.getRemoteMeByAffId(VV));
		assertEquals(s.frame.getProperty("maintainLdPanel_LdViewPanel_LdOption_RemoteDiskCurrentDeviceNotSet"), current.getText());
		assertNull(lvItem("RemoteReplication_menuItem_UnassignPartition")); // nothing assigned, no licence
	}

	/** Behind the expiry that turns its item off, the wizard takes a source and a target, then the licence refuses the local copy. */
	@Test
	public void theLicenceRefusesALocalCopyInTheWizard() throws Exception {
		login();
		Device d = s.dev.realDevice;
		BAT target = ToolLib.createVV(s.frame, d, d.getSASObject(0x5001), 200000, 0, "VV-Target", "", false, false);
		VolumeCopyMirrorPane p = s.frame.volumeCopyMirrorPane;
		open(s, p, p.getRootNode(), p.getJTableMirrorPair());
		assertFalse(popup(s, p, "volumeCopyMirrorPane_menuItem_CreateVC").isEnabled()); // the licence expiry
		click(handler(p.handler, "createVC"));
		final veltevan.dialog.CreateSplitMirrorFrame w = window(veltevan.dialog.CreateSplitMirrorFrame.class);
		VLvPartitionPane pp = (VLvPartitionPane) field(w, "partPane");
		final JButton next = (JButton) field(w, "jButtonOK");
		pick(pp, 0x6001);
		edt(new Runnable() { public void run() { next.doClick(); } }); // step 1: the source
		pick(pp, target.getBATUid());
		edt(new Runnable() { public void run() { next.doClick(); } }); // step 2: the target
		until("the licence refusal", new Callable<Boolean>() {
			public Boolean call() { return s.shown("message_addPoolFailed_License_Expired"); }
		});
		assertEquals(2, p.getJTableMirrorPair().getRowCount());
		assertNull(d.getSMSByBATUid(target.getBATUid()));
		assertTrue(w.isVisible());
		edt(new Runnable() { public void run() { w.dispose(); } });
	}

	/** The wizard's remote mirror (behind the expiry): the remote controller picked in ChooseDeviceDialog, then the licence refuses. */
	@Test
	public void theLicenceRefusesARemoteMirrorInTheWizard() throws Exception {
		login();
		RemoteReplicationPane p = s.frame.remoteReplicationPane;
		open(s, p, p.getRootNode(), p.getJTableMirrorPair());
		assertFalse(popup(s, p, "RemoteReplication_menuItem_CreateVM").isEnabled()); // the licence expiry
		click(handler(p.handler, "createVM"));
		final veltevan.dialog.CreateSplitMirrorFrame w = window(veltevan.dialog.CreateSplitMirrorFrame.class);
		final VLvPartitionPane pp = (VLvPartitionPane) field(w, "partPane");
		final JButton next = (JButton) field(w, "jButtonOK");
		pick(pp, 0x6001);
		click(new Runnable() { public void run() { next.doClick(); } }); // step 1: the source, then the controller
		veltevan.dialog.ChooseDeviceDialog cd = window(veltevan.dialog.ChooseDeviceDialog.class);
		assertEquals(REMOTE_UID, cd.getSelectedDeviceUid());
		final JButton forward = (JButton) field(cd, "jButtonNext");
		click(new Runnable() { public void run() { forward.doClick(); } });
		until("the remote volumes", new Callable<Boolean>() {
			public Boolean call() throws Exception { return field(w, "remoteDev") != null && field(field(w, "step"), "stepIdx").equals(3); }
		});
		Thread.sleep(300); // the login worker ends its show() of the target step
		pick(pp, 0x9001);
		click(new Runnable() { public void run() { next.doClick(); } }); // the target on the remote controller
		until("the licence refusal", new Callable<Boolean>() {
			public Boolean call() { return s.shown("message_addPoolFailed_License_Single"); }
		});
		assertNull(s.dev.realDevice.getRemoteMeByAffId(0x9001)); // the target never assigned here
		assertEquals(1, p.getJTableMirrorPair().getRowCount());
		edt(new Runnable() { public void run() { w.dispose(); } });
	}

	/**
	 * After a split, the remote pair's target is mapped on the remote controller through
	 * RemoteLunMapFrame; the frame first unassigns it from the main controller (polled 20 s).
	 */
	@Test
	public void mapsTheReplicationTargetOnTheRemoteController() throws Exception {
		login();
		final RemoteReplicationPane p = s.frame.remoteReplicationPane;
		final JTable table = open(s, p, p.getRootNode(), p.getJTableMirrorPair());
		Runnable detail = new Runnable() { public void run() { p.initDetail(); } };
		s.dev.realDevice.getSMPObject(ReplicationJobsTest.PAIR).splitOff();
		select(table, ReplicationJobsTest.PAIR, detail);
		click(popup(s, p, "volumeCopyMirrorPane_menuItem_MapTargetLun"));
		final veltevan.hostlunmap.RemoteLunMapFrame f = window(veltevan.hostlunmap.RemoteLunMapFrame.class);
		final Device far = (Device) field(f, "realDevice");
		assertEquals(REMOTE_UID, far.uid);
		edt(new Runnable() { public void run() {
			try {
				choose(f, "jComboBoxChannel", "0");
				choose(f, "jComboBoxSCSIID", "112");
				choose(f, "jComboBoxLunID", "3");
			} catch (Exception e) { throw new RuntimeException(e); }
		} });
		click(new Runnable() { public void run() { f.jButtonMapLun.doClick(); } });
		until("the target mapped", new Callable<Boolean>() {
			public Boolean call() { return far.getBATObject(ReplicationJobsTest.TARGET_VV).isMapped() && !s.frame.getProgressMessage().isVisible(); }
		}, 90000);
		assertTrue(s.shown("message_assigned"));
		assertFalse(far.isVVAssignedRemote(ReplicationJobsTest.TARGET_VV));
		assertNull(s.dev.realDevice.getRemoteMeByAffId(ReplicationJobsTest.TARGET_VV));
		assertEquals(1, far.isWildCardMapped(0, 112, 3) + far.isSimpleMapped(0, 112, 3) + far.isFilterMapped(0, 112, 3));
		assertEquals(0, s.dev.realDevice.isWildCardMapped(0, 112, 3)); // not on the main controller
		edt(new Runnable() { public void run() { f.dispose(); } });
	}

	/** Map target again after that map took the target off this controller: the lookup fails, the warning shows, no frame is made for the earlier device. */
	@Test
	public void mappingTheTargetAgainWhenItsLookupFailsMakesNoFrame() throws Exception {
		mapsTheReplicationTargetOnTheRemoteController();
		RemoteReplicationPane p = s.frame.remoteReplicationPane;
		select(p.getJTableMirrorPair(), ReplicationJobsTest.PAIR, new Runnable() { public void run() {} });
		java.util.List<java.awt.Window> before = java.util.Arrays.asList(java.awt.Window.getWindows());
		click(popup(s, p, "volumeCopyMirrorPane_menuItem_MapTargetLun"));
		until("the warning", new Callable<Boolean>() {
			public Boolean call() { return s.shown("message_CannotConnectedTarget") && !s.frame.getProgressMessage().isVisible(); }
		});
		Thread.sleep(500); // the menu action goes on after the progress box
		for (java.awt.Window w : java.awt.Window.getWindows())
			assertFalse("a LUN map frame for the earlier device", w instanceof veltevan.hostlunmap.RemoteLunMapFrame && !before.contains(w));
	}
}
