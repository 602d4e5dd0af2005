/*
 * Passes each action event from the calendar view radio button, unchanged, to
 * rb_CalendarView_actionPerformed of the pane given at construction.
 */
package veltevan.snapshot;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Switches ScheduleAgentPane to the calendar view.
 */
class ScheduleAgentPane_rb_CalendarView_actionAdapter implements ActionListener {
  ScheduleAgentPane adaptee;

  ScheduleAgentPane_rb_CalendarView_actionAdapter(ScheduleAgentPane adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.rb_CalendarView_actionPerformed(e);
  }
}
