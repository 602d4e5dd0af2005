/*
 * Passes each click on the task list's scroll pane, event included, to scpanTaskList_mouseClicked
 * of the panel given at construction; presses and releases are ignored.
 */
package veltevan.schedule;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards clicks below the task rows to TaskScheduleListPanel.
 */
class TaskScheduleListPanel_scpanTaskList_mouseAdapter extends MouseAdapter {
  TaskScheduleListPanel adaptee;

  TaskScheduleListPanel_scpanTaskList_mouseAdapter(TaskScheduleListPanel adaptee) {
    this.adaptee = adaptee;
  }

  public void mouseClicked(MouseEvent e) {
    adaptee.scpanTaskList_mouseClicked(e);
  }
}
