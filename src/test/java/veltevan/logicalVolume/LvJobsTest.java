package veltevan.logicalVolume;

import static org.junit.Assert.*;
import static veltevan.logicalDrive.LdJobsTest.*;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.junit.After;
import org.junit.Test;

import autoraidclass.data.LogicalDrive;
import autoraidclass.data.LunPackage;
import autoraidclass.dataService.SAS;
import veltevan.DummyLD;
import veltevan.Session;

/** Logical volume (pool) jobs, run from the main window's LV list and LV create tree nodes. */
public class LvJobsTest {
	Session s;

	@After
	public void tearDown() {
		if (s != null) s.close();
	}

	LvPane openLvs() throws Exception {
		s = Session.login();
		openNode(s, "configExistLvString", s.frame.lvPane);
		clickRow(s.frame.lvPane.tabLvList, 0);
		return s.frame.lvPane;
	}

	ArrayList pools() {
		ArrayList l = new ArrayList();
		for (Object o : s.dev.realDevice.dataManager.getEIObjects(20))
			if (((SAS) o).isPool()) l.add(o); // not the pair containers
		return l;
	}

	SAS pool(String name) {
		for (Object o : pools())
			if (name.equals(((SAS) o).getName())) return (SAS) o;
		return null;
	}

	LogicalDrive realLd(int id) {
		for (Object o : s.dev.realDevice.dataManager.getEIObjects(12))
			if (((LogicalDrive) o).getId() == id) return (LogicalDrive) o;
		return null;
	}

	Callable<Boolean> shown(final String key) {
		return new Callable<Boolean>() { public Boolean call() { return s.shown(key); } };
	}

	@Test
	public void listsPoolsAndShowsTheSelectedOne() throws Exception {
		LvPane p = openLvs();
		assertEquals(1, p.tabLvList.getRowCount());
		assertEquals("LV0", p.tabLvList.getValueAt(0, 3));
		assertEquals("LV0", p.panLvView.tfName.getText());
		assertEquals(1, p.panLvView.ldView.getListModel().size());
		assertNotNull(find(s.frame.mnuCmd, s.frame.getProperty("configExistLvPanel_Menu_DeleteLv")));
		assertNotNull(find(s.frame.mnuCmd, s.frame.getProperty("configExistLvPanel_Menu_LvThresholds")));
	}

	/** Create LV: the LD named ldName is chosen, the name Pool-B typed and OK pressed. */
	void createInPane(final String ldName) throws Exception {
		final LvCreatePane c = s.frame.lvPane1;
		openNode(s, "configCreateLvString", c);
		final JList list = c.ldView.listLd;
		assertEquals(2, list.getModel().getSize()); // LD-Pool is already a pool member
		onEdt(new Runnable() { public void run() {
			for (int i = 0; i < list.getModel().getSize(); i++)
				if (ldName.equals(((DummyLD) list.getModel().getElementAt(i)).getName())) list.setSelectedIndex(i);
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
			c.tfName.setText("Pool-B");
		} });
		assertEquals(1, c.tableSelectList.getRowCount());
		click(c, s.frame.getProperty("ButtonOk"));
	}

	@Test
	public void createsAPoolFromChosenLds() throws Exception {
		s = Session.login();
		createInPane("LD-Spare");
		until("created", shown("configExistLvPanel_Msg_CreateLvComplete"));
		SAS b = pool("Pool-B");
		assertNotNull(b);
		assertEquals(0x3C1A0003, ((LogicalDrive) b.getBelongLds().get(0)).getId());
		openNode(s, "configExistLvString", s.frame.lvPane);
		until("both pools listed", new Callable<Boolean>() {
			public Boolean call() { return s.frame.lvPane.tabLvList.getRowCount() == 2; }
		});
	}

	/** An LD whose add-drive is running is refused with the add-drive warning; no pool is made on it. */
	@Test
	public void createOnAnLdAddingADriveIsRefused() throws Exception {
		s = Session.login();
		realLd(0x3C1A0003).addDrive = true;
		createInPane("LD-Spare");
		until("warned", shown("configExistLvPanel_Msg_AddDrvNow"));
		for (int i = 0; i < 20 && pool("Pool-B") == null; i++) Thread.sleep(100); // a create going on would be done by now
		assertNull(pool("Pool-B"));
		assertFalse(s.shown("configExistLvPanel_Msg_CreateLvComplete"));
	}

	static void press(final javax.swing.AbstractButton b) {
		javax.swing.SwingUtilities.invokeLater(new Runnable() { public void run() { b.doClick(); } });
	}

	void type(final javax.swing.text.JTextComponent f, final String text) throws Exception {
		onEdt(new Runnable() { public void run() { f.setText(text); } });
	}

	/** Rename from the view's Name tab; a name over 16 characters is refused and nothing changes. */
	@Test
	public void renamesAPoolAndRefusesLongNames() throws Exception {
		final LvViewPane v = openLvs().panLvView;
		type(v.tfName, "Pool-A");
		press(v.butNameOk);
		until("renamed", shown("maintainLvPanel_LvViewPanel_Msg_UpdateNameSuccess"));
		assertNotNull(pool("Pool-A"));
		assertEquals("Pool-A", v.tfName.getText());
		type(v.tfName, "Pool-Name-Too-Long");
		press(v.butNameOk);
		until("refused", new Callable<Boolean>() { public Boolean call() { return s.messages.size() == 2; } });
		assertTrue(s.messages.get(1).indexOf("16") >= 0);
		assertEquals(1, pools().size());
		assertNotNull(pool("Pool-A"));
		until("view reread", new Callable<Boolean>() { public Boolean call() { return v.tfName.getText().equals("Pool-A"); } });
	}

	/** Property tab: the write policy goes to every member LD; an LD initialising offline refuses it. */
	@Test
	public void setsWritePolicyAndAssignment() throws Exception {
		final LvViewPane v = openLvs().panLvView;
		final LogicalDrive member = realLd(0x3C1A0002);
		onEdt(new Runnable() { public void run() { v.cboxPolicy.setSelectedIndex(2); } });
		press(v.butOptOk);
		until("applied", shown("maintainLdPanel_LdViewPanel_Msg_UpdatePropertySuccess"));
		assertEquals(2, member.getWritePolicy());
		assertEquals(2, v.cboxPolicy.getSelectedIndex());
		assertEquals(0, member.getAssignment()); // single controller: the assignment row is not shown
		member.status = LogicalDrive.STATUS_INIT_OFFLINE;
		onEdt(new Runnable() { public void run() { v.cboxPolicy.setSelectedIndex(1); } });
		press(v.butOptOk);
		until("refused", shown("maintainLdPanel_LdViewPanel_Msg_WritePolicyChangeFaile"));
		assertEquals(2, member.getWritePolicy());
	}

	/** Expand tab: the pool grows into the space its LD gained; below 1024 MB and above the free space are refused. */
	@Test
	public void expandsAPoolIntoItsLdsFreeSpace() throws Exception {
		LvPane p = openLvs();
		LogicalDrive ld = realLd(0x3C1A0002);
		// the LD was expanded on the controller by 100000 MB: a new free partition behind the pool's
		long[][] rows = new long[][] { ld.partitionData[0], { ld.getSize(), 100000, 1, 0 } };
		ld.partitionData = rows;
		ld.partitionName = new String[] { "", "" };
		ld.size += 100000;
		clickRow(p.tabLvList, 0);
		final LvViewPane v = p.panLvView;
		SAS lv0 = pool("LV0");
		long before = lv0.getPoolSize();
		assertEquals("100000", v.txtExpand.getText());
		type(v.txtExpand, "1000");
		press(v.butExpand);
		until("too small", new Callable<Boolean>() { public Boolean call() { return s.messages.size() == 1; } });
		type(v.txtExpand, "100001");
		press(v.butExpand);
		until("too large", shown("configExistLvPanel_LvViewPanel_Msg_ExpandSizeTooLarge"));
		assertEquals(before, lv0.getPoolSize());
		type(v.txtExpand, "60000");
		press(v.butExpand);
		until("expanded", new Callable<Boolean>() { public Boolean call() { return v.txtExpand.getText().equals("40000"); } });
		assertEquals(before + 60000, lv0.getPoolSize());
		assertEquals(3, ld.getPartitionCount());
		assertFalse(s.shown("configExistLvPanel_LvViewPanel_Msg_ExpandFail"));
	}

	/** A pool whose volumes have snapshot images is refused; an empty pool is deleted and the list rebuilt. */
	@Test
	public void deletesAPoolUnlessItsVolumesHaveSnapshots() throws Exception {
		final LvPane p = openLvs();
		click(s.frame.mnuCmd, s.frame.getProperty("configExistLvPanel_Menu_DeleteLv"));
		until("refused", new Callable<Boolean>() { public Boolean call() { return s.messages.size() == 2; } });
		assertTrue(s.messages.get(1).indexOf("5001") >= 0);
		assertNotNull(pool("LV0"));
		// set-up: an empty pool on LD-Spare, made in Create LV
		createInPane("LD-Spare");
		until("created", shown("configExistLvPanel_Msg_CreateLvComplete"));
		openNode(s, "configExistLvString", p);
		until("both pools listed", new Callable<Boolean>() { public Boolean call() { return p.tabLvList.getRowCount() == 2; } });
		clickRow(p.tabLvList, "Pool-B".equals(p.tabLvList.getValueAt(0, 3)) ? 0 : 1);
		click(s.frame.mnuCmd, s.frame.getProperty("configExistLvPanel_Menu_DeleteLv"));
		until("deleted", shown("maintainLdPanel_LvMsg_DeleteLDSuccess"));
		assertNull(pool("Pool-B"));
		assertEquals(1, pools().size());
		assertFalse(s.dev.realDevice.isSASPartition(0x3C1A0003, -1));
		until("list", new Callable<Boolean>() { public Boolean call() { return p.tabLvList.getRowCount() == 1; } });
		assertEquals("LV0", p.tabLvList.getValueAt(0, 3));
	}

	/**
	 * LD-Data's partitions are mapped to host LUNs: the controller refuses to merge, cut or pool them,
	 * so a create from LD-Data, alone or with LD-Spare, fails and LD-Data and its LUNs stay as they were.
	 */
	@Test
	public void createWithAMappedLdIsRefusedAndChangesNothing() throws Exception {
		s = Session.login();
		createInPane("LD-Data");
		until("refused", shown("configExistLvPanel_Msg_CreateLvFail"));
		LogicalDrive ld = realLd(0x3C1A0001);
		assertEquals(2, ld.getPartitionCount());
		assertEquals(1000000, ld.partitionData[0][1]);
		assertEquals(430820, ld.partitionData[1][1]);
		assertEquals(1, s.dev.realDevice.getHostLun(0, 112, 0).size());
		assertEquals(1, s.dev.realDevice.getHostLun(1, 112, 0).size());
		assertEquals(1, pools().size());
		// LD-Data stays chosen; LD-Spare is added to it (the pool is made on LD-Spare, the smaller)
		addToCreate("LD-Spare", "Pool-C");
		until("refused again", new Callable<Boolean>() { public Boolean call() { return s.messages.size() == 2; } });
		assertTrue(s.messages.get(1).indexOf(s.frame.getProperty("configExistLvPanel_Msg_CreateLvFail")) >= 0);
		assertEquals(2, ld.getPartitionCount());
		assertEquals(1000000, ld.partitionData[0][1]);
		assertEquals(430820, ld.partitionData[1][1]);
		assertEquals(0, ((LunPackage) s.dev.realDevice.getHostLun(0, 112, 0).get(0)).partitionNo);
		assertEquals(1, ((LunPackage) s.dev.realDevice.getHostLun(1, 112, 0).get(0)).partitionNo);
		assertFalse(s.dev.realDevice.isSASPartition(0x3C1A0001, -1));
	}

	/** After a create the pane read its LD list again: the LD named ldName is added to the chosen ones, name typed, OK pressed. */
	void addToCreate(final String ldName, final String name) throws Exception {
		final LvCreatePane c = s.frame.lvPane1;
		until("list read again", new Callable<Boolean>() { public Boolean call() { return !"Pool-B".equals(c.tfName.getText()); } });
		final JList list = c.ldView.listLd;
		onEdt(new Runnable() { public void run() {
			for (int i = 0; i < list.getModel().getSize(); i++)
				if (ldName.equals(((DummyLD) list.getModel().getElementAt(i)).getName())) list.setSelectedIndex(i);
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
			c.tfName.setText(name);
		} });
		assertEquals(2, c.tableSelectList.getRowCount());
		click(c, s.frame.getProperty("ButtonOk"));
	}

	/** A rename and an expand show in the LV list, also after the node is opened again; the pool stays selected for the Command menu. */
	@Test
	public void theListShowsARenameAndAnExpand() throws Exception {
		s = Session.start(); // the program's start: the list is in view
		final LvPane p = s.frame.lvPane;
		openNode(s, "configExistLvString", p);
		// in view, the pane's info thread reads the pools once
		until("info thread's pass", new Callable<Boolean>() { public Boolean call() { return p.lvPaneInfoThread.getState() == Thread.State.TIMED_WAITING; } });
		clickRow(p.tabLvList, 0);
		final LvViewPane v = p.panLvView;
		type(v.tfName, "Pool-A");
		press(v.butNameOk);
		until("renamed", shown("maintainLvPanel_LvViewPanel_Msg_UpdateNameSuccess"));
		until("listed", new Callable<Boolean>() { public Boolean call() { return "Pool-A".equals(p.tabLvList.getValueAt(0, 3)); } });
		LogicalDrive ld = realLd(0x3C1A0002);
		ld.partitionData = new long[][] { ld.partitionData[0], { ld.getSize(), 100000, 1, 0 } }; // the LD grew on the controller
		ld.partitionName = new String[] { "", "" };
		ld.size += 100000;
		clickRow(p.tabLvList, 0);
		final SAS pool = pool("Pool-A");
		final Object before = p.tabLvList.getValueAt(0, 4);
		type(v.txtExpand, "60000");
		press(v.butExpand);
		until("expanded", new Callable<Boolean>() { public Boolean call() { return v.txtExpand.getText().equals("40000"); } });
		openNode(s, "configExistLvString", p);
		assertEquals(tool.Tool.getSizeUnitString(pool.getPoolSize() - 1024L), p.tabLvList.getValueAt(0, 4));
		assertFalse(before.equals(p.tabLvList.getValueAt(0, 4)));
		assertEquals("Pool-A", p.tabLvList.getValueAt(0, 3));
		click(s.frame.mnuCmd, s.frame.getProperty("partitionLVMenuConfigPart"));
		assertTrue(veltevan.partition.PartitionJobsTest.showing(veltevan.partition.PartitionDlg.class).groupBoxPartition.getLabel().indexOf("Pool-A") >= 0);
	}

	/** In view, the info thread's pass reads the pools on the event thread and leaves the pool selected for the Command menu. */
	@Test
	public void theInfoThreadsPassKeepsThePoolSelected() throws Exception {
		s = Session.start();
		final LvPane p = s.frame.lvPane;
		final ArrayList<String> offEdt = new ArrayList<String>();
		s.dev.tabmodVLvs.addTableModelListener(new TableModelListener() { public void tableChanged(TableModelEvent e) {
			if (!SwingUtilities.isEventDispatchThread()) offEdt.add(Thread.currentThread().getName());
		} });
		openNode(s, "configExistLvString", p);
		until("info thread's pass", new Callable<Boolean>() { public Boolean call() { return p.lvPaneInfoThread.getState() == Thread.State.TIMED_WAITING; } });
		onEdt(new Runnable() { public void run() {} }); // what the pass left to the event thread has run
		assertEquals("[]", offEdt.toString());
		assertEquals(0, p.tabLvList.getSelectedRow());
	}
}
