/*
 * Passes each click on the task table, event included, to tabTaskList_mouseClicked of the panel
 * given at construction; presses and releases are ignored.
 */
package veltevan.schedule;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards clicks on the task table to TaskScheduleListPanel.
 */
class TaskScheduleListPanel_tabTaskList_mouseAdapter extends MouseAdapter {
  TaskScheduleListPanel adaptee;

  TaskScheduleListPanel_tabTaskList_mouseAdapter(TaskScheduleListPanel adaptee) {
    this.adaptee = adaptee;
  }

  public void mouseClicked(MouseEvent e) {
    adaptee.tabTaskList_mouseClicked(e);
  }
}
