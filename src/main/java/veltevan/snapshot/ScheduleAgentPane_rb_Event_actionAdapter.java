/*
 * Passes each action event from the event radio button, unchanged, to rb_Event_actionPerformed of
 * the ScheduleAgentPane given at construction.
 */
package veltevan.snapshot;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Switches ScheduleAgentPane to the event list.
 */
class ScheduleAgentPane_rb_Event_actionAdapter implements ActionListener {
  ScheduleAgentPane adaptee;

  ScheduleAgentPane_rb_Event_actionAdapter(ScheduleAgentPane adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.rb_Event_actionPerformed(e);
  }
}
