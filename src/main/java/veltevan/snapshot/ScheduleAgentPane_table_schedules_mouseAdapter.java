/*
 * Passes every mouse click on the schedule table, with its event, to table_schedules_mouseClicked
 * of the pane given at construction.
 */
package veltevan.snapshot;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards clicks on the schedule table to ScheduleAgentPane.
 */
class ScheduleAgentPane_table_schedules_mouseAdapter extends MouseAdapter {
  ScheduleAgentPane adaptee;

  ScheduleAgentPane_table_schedules_mouseAdapter(ScheduleAgentPane adaptee) {
    this.adaptee = adaptee;
  }

  public void mouseClicked(MouseEvent e) {
    adaptee.table_schedules_mouseClicked(e);
  }
}
