/*
 * Holds a schedule and a date, set by the calendar's mouse listener before a popup menu is shown,
 * and passes them with the menu event to the main frame's scheduler panel. Both stay null until
 * set and keep their last values for later events.
 */
package veltevan.snapshot;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import ndmp.data.Schedule;

import veltevan.MainFrame;

class ScheduleAgentPane_menuItem_rules_actionAdapter implements ActionListener
{
  MainFrame adaptee;
  Schedule sch = null;
  Date d = null;

  ScheduleAgentPane_menuItem_rules_actionAdapter(MainFrame adaptee)
  {
    this.adaptee = adaptee;
  }

  void setSchedule(Schedule sch)
  {
    this.sch = sch;
  }

  void setDay(Date date)
  {
    this.d = date;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.getSchedulerPanel().menuItem_sches_actionPerformed(e, sch, d);
  }
}
