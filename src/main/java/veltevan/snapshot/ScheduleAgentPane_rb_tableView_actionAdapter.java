/*
 * Passes each action event from the table view radio button, unchanged, to
 * rb_TableView_actionPerformed. It holds no state besides the pane reference.
 */
package veltevan.snapshot;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Switches ScheduleAgentPane to the schedule table.
 */
class ScheduleAgentPane_rb_tableView_actionAdapter implements ActionListener {
  ScheduleAgentPane adaptee;

  ScheduleAgentPane_rb_tableView_actionAdapter(ScheduleAgentPane adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.rb_TableView_actionPerformed(e);
  }
}
