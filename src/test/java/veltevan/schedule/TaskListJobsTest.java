package veltevan.schedule;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import autoraidclass.data.ScheduleDescriptor;

import org.junit.After;
import org.junit.Test;

import veltevan.Session;

/** Media-scan task list jobs (jobs-3 TS1-TS3) from the program's start on the stand-in controller. */
public class TaskListJobsTest {
	Session s;
	TaskScheduleListPanel pane;

	@After
	public void tearDown() {
		if (s != null) s.close();
	}

	/** The program's start (login dialog filled in), then the task list node. */
	void open() throws Exception {
		s = Session.start();
		pane = s.frame.taskScheduleListPanel;
		select();
	}

	void select() throws Exception {
		final JTree t = (JTree) find(s.frame.getContentPane(), JTree.class);
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			t.clearSelection();
			s.frame.actionViewPane.getViewport().removeAll(); // to see the pane come back
			t.setSelectionPath(new TreePath(pane.getRootNode().getPath()));
		}});
		for (int i = 0; i < 50 && pane.getParent() != s.frame.actionViewPane.getViewport(); i++) Thread.sleep(100);
		assertSame(s.frame.actionViewPane.getViewport(), pane.getParent());
	}

	static Component find(Container c, Class<?> type) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) return k;
			if (k instanceof Container) {
				Component f = find((Container) k, type);
				if (f != null) return f;
			}
		}
		return null;
	}

	/**
	 * The command menu item the list offers for key, after a click on row r: on the event thread,
	 * as a click is, once what the event thread still has queued for the list has run.
	 */
	JMenuItem command(final int r, final String key) throws Exception {
		final JMenuItem[] item = new JMenuItem[1];
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			pane.setListSelectRow(r);
			for (Component c : s.frame.mnuCmd.getMenuComponents()) {
				if (((JMenuItem) c).getText().equals(s.frame.getProperty(key))) item[0] = (JMenuItem) c;
			}
		}});
		if (item[0] == null) fail("no command " + key);
		return item[0];
	}

	/** A click on b, on the event thread. */
	static void click(final AbstractButton b) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { b.doClick(); } });
	}

	/** The texts of the Command menu's items, read on the event thread once what it has queued has run. */
	Vector<String> menu() throws Exception {
		final Vector<String> texts = new Vector<String>();
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			for (Component c : s.frame.mnuCmd.getMenuComponents()) texts.add(((JMenuItem) c).getText());
		}});
		return texts;
	}

	Vector tasks() throws Exception {
		Vector v = s.dev.realDevice.getScheduledTaskList();
		v.remove(0);
		return v;
	}

	int id(int row) {
		return ((Integer) s.dev.tmodTaskList.getValueAt(row, 0)).intValue();
	}

	String shown(int row, int col) {
		return ((JLabel) pane.tabTaskList.getCellRenderer(row, col).getTableCellRendererComponent(pane.tabTaskList,
				pane.tabTaskList.getValueAt(row, col), false, false, row, col)).getText();
	}

	@Test
	public void listShowsTheControllersMediaScanTasks() throws Exception {
		open();
		assertEquals(tasks().size(), pane.tabTaskList.getRowCount());
		assertEquals(1, pane.tabTaskList.getRowCount());
		assertEquals(((ScheduleDescriptor) tasks().get(0)).getIdentifier(), id(0));
		assertEquals("MediaScan", shown(0, 2));
		assertEquals("1 " + s.frame.getProperty("Week"), shown(0, 4));
		assertEquals(id(0), pane.panView.taskId);
		assertFalse(pane.panView.butApply.isVisible());
		// its target, the seed's LD, in the view
		assertTrue(pane.panView.cboxTarget.getSelectedItem().toString().endsWith("3C1A0001"));
	}

	@Test
	public void newTaskFromTheViewIsAddedToTheControllerAndListed() throws Exception {
		open();
		click(command(0, "ScheduleList_newSchedule"));
		TaskScheduleView v = pane.panView;
		assertEquals(-1, v.taskId);
		assertTrue(v.butApply.isVisible());
		v.cboxTarget.setSelectedIndex(1); // the first LD
		v.cboxPeriod.setSelectedIndex(2); // daily
		click(v.butApply);

		assertEquals(2, tasks().size());
		assertEquals(2, pane.tabTaskList.getRowCount());
		assertEquals("1 " + s.frame.getProperty("Day"), shown(1, 4));
		// the new task is selected and shown
		assertEquals(id(1), v.taskId);
		assertEquals(TaskScheduleView.PERIODS[2], s.dev.getScheduledTask(id(1)).getPeriod());
		assertEquals(1, v.cboxTarget.getSelectedIndex());
	}

	@Test
	public void deleteTaskRemovesItAndTheViewShowsTheFirstRemainingTaskByItsId() throws Exception {
		open();
		click(command(0, "ScheduleList_newSchedule"));
		click(pane.panView.butApply);
		int kept = id(1);
		assertTrue(kept != 0);

		click(command(0, "ScheduleList_deleteSchedule"));
		assertEquals(1, tasks().size());
		assertEquals(kept, ((ScheduleDescriptor) tasks().get(0)).getIdentifier());
		assertEquals(1, pane.tabTaskList.getRowCount());
		assertEquals(kept, pane.panView.taskId);
		// the controller's event after the delete leaves the task list's commands in the menu
		Vector<String> menu = menu();
		assertEquals(2, menu.size());
		assertEquals(s.frame.getProperty("ScheduleList_newSchedule"), menu.get(0));
		assertEquals(s.frame.getProperty("ScheduleList_deleteSchedule"), menu.get(1));
		// opened again, the list shows its first task by the task's ID, not by the row number
		select();
		assertEquals(kept, pane.panView.taskId);

		click(command(0, "ScheduleList_deleteSchedule"));
		assertEquals(0, tasks().size());
		assertEquals(0, pane.tabTaskList.getRowCount());
		assertEquals(-1, pane.panView.taskId);
		assertEquals(0, s.frame.mnuCmd.getMenuComponentCount());
	}

	/** A click below the rows with no row selected (the list read again, or a ctrl-click on the row): the Command menu offers New schedule. */
	@Test
	public void clickBelowTheRowsWithNoRowSelectedOffersANewTask() throws Exception {
		open();
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			pane.tabTaskList.clearSelection();
			pane.scpanTaskList.dispatchEvent(new MouseEvent(pane.scpanTaskList, MouseEvent.MOUSE_CLICKED,
					System.currentTimeMillis(), 0, 10, 100, 1, false, MouseEvent.BUTTON1));
		}});
		assertEquals(-1, pane.tabTaskList.getSelectedRow());
		assertTrue(s.frame.mnuCmd.isVisible());
		assertEquals(1, menu().size());
		assertEquals(s.frame.getProperty("ScheduleList_newSchedule"), menu().get(0));
	}
}
