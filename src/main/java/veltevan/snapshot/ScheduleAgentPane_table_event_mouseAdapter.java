/*
 * Passes every mouse click on the event table, with its event, to table_event_mouseClicked of the
 * pane given at construction.
 */
package veltevan.snapshot;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards clicks on the event table to ScheduleAgentPane.
 */
class ScheduleAgentPane_table_event_mouseAdapter extends MouseAdapter {
  ScheduleAgentPane adaptee;

  ScheduleAgentPane_table_event_mouseAdapter(ScheduleAgentPane adaptee) {
    this.adaptee = adaptee;
  }

  public void mouseClicked(MouseEvent e) {
    adaptee.table_event_mouseClicked(e);
  }
}
