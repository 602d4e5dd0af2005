package veltevan.logicalDrive;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Test;

import autoraidclass.data.LogicalDrive;
import veltevan.DummyLD;
import veltevan.Session;

/** Logical drive jobs, run from the main window's "existing LDs" tree node and its command menu. */
public class LdJobsTest {
	Session s;

	@After
	public void tearDown() {
		if (s != null) s.close();
	}

	// ---- helpers (also used by the LV jobs test)
	/** Waits up to 30 s: the progress dialog steps its bar 100 ms a percent and holds the worker meanwhile. */
	public static void until(String what, Callable<Boolean> c) throws Exception {
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			if (Boolean.TRUE.equals(c.call())) return;
		}
		fail("timed out waiting for " + what);
	}

	/** Clicks the menu item or button with this text, as the user would (on the event thread). */
	public static void click(Container menu, String text) {
		AbstractButton b = find(menu, text);
		assertNotNull("no item " + text, b);
		final AbstractButton x = b;
		SwingUtilities.invokeLater(new Runnable() { public void run() { x.doClick(); } });
	}

	public static AbstractButton find(Container c, String text) {
		for (Component k : c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents()) {
			if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())) return (AbstractButton) k;
			if (k instanceof Container) {
				AbstractButton b = find((Container) k, text);
				if (b != null) return b;
			}
		}
		return null;
	}

	/** Selects the navigation tree's node labelled with the UI string of key; waits until pane shows. */
	public static void openNode(final Session s, String key, final Component pane) throws Exception {
		final JTree tree = tree(s.frame.getContentPane());
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		String label = s.frame.getProperty(key);
		for (int i = 0; i < root.getChildCount(); i++) {
			final DefaultMutableTreeNode n = (DefaultMutableTreeNode) root.getChildAt(i);
			if (label.equals(n.getUserObject())) {
				SwingUtilities.invokeLater(new Runnable() { public void run() { tree.setSelectionPath(new TreePath(n.getPath())); } });
				until("pane shown", new Callable<Boolean>() {
					public Boolean call() { return s.frame.actionViewPane.getViewport().getView() == pane; }
				});
				return;
			}
		}
		fail("no tree node " + label);
	}

	static JTree tree(Container c) {
		for (Component k : c.getComponents()) {
			if (k instanceof JTree) return (JTree) k;
			if (k instanceof Container) {
				JTree t = tree((Container) k);
				if (t != null) return t;
			}
		}
		return null;
	}

	/** A left click on a cell of the row (pressed, released, clicked), as the mouse gives it. */
	public static void clickRow(final javax.swing.JTable t, final int row) throws Exception {
		onEdt(new Runnable() { public void run() {
			java.awt.Rectangle r = t.getCellRect(row, 2, true);
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
				t.dispatchEvent(new MouseEvent(t, id, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
		} });
	}

	public static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	// ---- LD helpers
	LdPane pane;

	void openConfigLds() throws Exception {
		s = Session.login();
		pane = s.frame.ldCfgPane1;
		openNode(s, "configExistLdString", pane);
	}

	int rowOf(String name) {
		for (int i = 0; i < pane.tabLdList.getRowCount(); i++)
			if (name.equals(((DummyLD) pane.tabLdList.getValueAt(i, 0)).getName())) return i;
		return -1;
	}

	void select(final String name) throws Exception {
		int row = rowOf(name);
		assertTrue(name, row >= 0);
		clickRow(pane.tabLdList, row);
	}

	LogicalDrive realLd(int id) {
		for (Object o : s.dev.realDevice.dataManager.getEIObjects(12))
			if (((LogicalDrive) o).getId() == id) return (LogicalDrive) o;
		return null;
	}

	/** The status cell of the LD's row as the table paints it. */
	String shownStatus(String name) {
		int row = rowOf(name);
		return ((javax.swing.JLabel) pane.tabLdList.prepareRenderer(pane.tabLdList.getCellRenderer(row, 6), row, 6)).getText();
	}

	ArrayList<String> menu() {
		ArrayList<String> l = new ArrayList<String>();
		for (Component c : s.frame.mnuCmd.getMenuComponents()) l.add(((AbstractButton) c).getText());
		return l;
	}

	@Test
	public void listsLdsAndShowsTheSelectedOne() throws Exception {
		openConfigLds();
		assertEquals(3, pane.tabLdList.getRowCount());
		select("LD-Spare");
		assertEquals("3C1A0003", pane.ldView.labId.getText());
		assertEquals(s.frame.getProperty("LdStatus_Good"), pane.ldView.labStatus.getText());
		assertTrue(menu().contains(s.frame.getProperty("maintainLdPanel_LdMenu_DeleteLD")));
	}

	@Test
	public void deletesAnLd() throws Exception {
		openConfigLds();
		select("LD-Spare");
		click(s.frame.mnuCmd, s.frame.getProperty("maintainLdPanel_LdMenu_DeleteLD"));
		until("delete", new Callable<Boolean>() {
			public Boolean call() { return s.shown("maintainLdPanel_LdMsg_DeleteLDSuccess"); }
		});
		assertNull(realLd(0x3C1A0003));
		assertEquals(2, s.dev.realDevice.dataManager.getEIObjects(12).size());
		assertEquals(2, pane.tabLdList.getRowCount());
		assertEquals(-1, rowOf("LD-Spare"));
		assertNull(s.dev.getLd("3C1A0003"));
	}

	/** The view's Apply writes the policy in the configuration pane only; one controller: no assignment row. */
	@Test
	public void ldViewAppliesAWritePolicyOnlyInTheConfigurationPane() throws Exception {
		openConfigLds();
		select("LD-Spare");
		assertNull(pane.ldView.cboxAssign.getParent());
		pane.ldView.cboxPolicy.setSelectedIndex(1);
		click(pane.ldView, s.frame.getProperty("ButApply"));
		until("write policy", new Callable<Boolean>() {
			public Boolean call() { return realLd(0x3C1A0003).getWritePolicy() == 1; }
		});
		pane = s.frame.ldPane;
		openNode(s, "maintainLdString", pane);
		select("LD-Spare");
		assertEquals("3C1A0003", pane.ldView.labId.getText());
		assertFalse(pane.ldView.butApply.isEnabled() || pane.ldView.cboxPolicy.isEnabled());
	}

	/** Delete is refused for a pool member (can-do code 5), for a mapped LD, and when the user says no. */
	@Test
	public void deleteIsRefusedForPoolMembersMappedLdsAndOnNo() throws Exception {
		openConfigLds();
		select("LD-Pool");
		click(s.frame.mnuCmd, s.frame.getProperty("maintainLdPanel_LdMenu_DeleteLD"));
		until("pool warning", new Callable<Boolean>() {
			public Boolean call() { return s.shown("maintainLdPanel_LdMsg_DeleteLD_IsVirtualLV"); }
		});
		select("LD-Data");
		click(s.frame.mnuCmd, s.frame.getProperty("maintainLdPanel_LdMenu_DeleteLD"));
		until("mapped warning", new Callable<Boolean>() {
			public Boolean call() { return s.shown("maintainLdPanel_LdMsg_DelLDBeenMapped"); }
		});
		s.answer = javax.swing.JOptionPane.NO_OPTION;
		select("LD-Spare");
		final int seen = s.messages.size();
		click(s.frame.mnuCmd, s.frame.getProperty("maintainLdPanel_LdMenu_DeleteLD"));
		until("question", new Callable<Boolean>() {
			public Boolean call() { return s.messages.size() > seen; }
		});
		Thread.sleep(300);
		assertEquals(3, s.dev.realDevice.dataManager.getEIObjects(12).size());
		assertEquals(3, pane.tabLdList.getRowCount());
		assertFalse(s.shown("maintainLdPanel_LdMsg_DeleteLDSuccess"));
	}

	/** An LD initialising offline offers Abort initialisation (and no Delete); aborting leaves it good. */
	@Test
	public void abortsAnLdsInitialisation() throws Exception {
		openConfigLds();
		realLd(0x3C1A0003).status = LogicalDrive.STATUS_INIT_OFFLINE;
		select("LD-Data");
		select("LD-Spare");
		assertFalse(menu().contains(s.frame.getProperty("maintainLdPanel_LdMenu_DeleteLD")));
		click(s.frame.mnuCmd, s.frame.getProperty("maintainLdPanel_LdMenu_AbortInitLD"));
		until("abort", new Callable<Boolean>() {
			public Boolean call() { return s.shown("maintainLdPanel_LdMsg_AbortInitLDSuccess"); }
		});
		assertTrue(realLd(0x3C1A0003).isGood());
		until("view", new Callable<Boolean>() {
			public Boolean call() { return pane.ldView.labStatus.getText().equals(s.frame.getProperty("LdStatus_Good")); }
		});
	}

	/** Clear state is offered only for an LD whose state is not good; it makes the LD good again. */
	@Test
	public void clearsAnLdsState() throws Exception {
		openConfigLds();
		String clear = s.frame.getProperty("maintainLdPanel_LdMenu_LDClearState");
		select("LD-Spare");
		assertFalse(menu().contains(clear));
		realLd(0x3C1A0003).status = LogicalDrive.STATUS_DRV_DEGRADED;
		select("LD-Data");
		select("LD-Spare");
		click(s.frame.mnuCmd, clear);
		until("cleared", new Callable<Boolean>() {
			public Boolean call() { return s.shown("maintainLdPanel_LdMsg_ClearStateCmdOk"); }
		});
		assertTrue(realLd(0x3C1A0003).isGood());
		assertEquals(s.frame.getProperty("LdStatus_Good"), shownStatus("LD-Spare"));
	}
}
