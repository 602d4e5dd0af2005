/*
 * Handles clicks on a calendar month view: a left click selects the clicked day cell or job row,
 * and a right click or popup trigger opens the pane's schedule popup menu. One listener belongs to
 * one DayCell but also gets clicks from that cell's JobPanel rows, their labels and the calendar
 * table, so it branches on the event source. It reads and changes state shared through cell.pane,
 * such as selCell, the popup, its menu items and the cell grid, and it puts the clicked date and
 * job into action adapters before the menu is shown.
 */
package veltevan.snapshot;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JMenuItem;

class DayCellMouseListener implements MouseListener
{

  DayCell cell = null;
  /**
   * Created on first use by getMenuItemSchedulesAction and reused for every Edit and Delete item
   * this listener builds, so it keeps the last job set on it.
   */
  private ScheduleAgentPane_menuItem_rules_actionAdapter menuItemSchedulesAction = null;

  public DayCellMouseListener(DayCell cell)
  {
    this.cell = cell;
  }

  private ScheduleAgentPane_menuItem_rules_actionAdapter getMenuItemSchedulesAction()
  {
    if (menuItemSchedulesAction == null)
    {
      menuItemSchedulesAction = new ScheduleAgentPane_menuItem_rules_actionAdapter(
          cell.pane.parent);
    }
    return menuItemSchedulesAction;
  }

  public void mouseClicked(MouseEvent e)
  {
    if (cell != null)
    {
      // Days of zero or less are ignored, so such cells react to neither button.
      if (cell.getDay() > 0)
      {
        Object o = e.getSource();
        if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3)// BUTTON3
        {
          // A right click opens the menu only on the cell that is already selected; on any other
          // cell it returns without a menu.
          if (o instanceof DayCell)
          {
            if (!((DayCell) o).equals(cell.pane.selCell))
            {
              return;
            }
          }
          else if (o instanceof JobPanel || o instanceof JobPanel.JobLabel)
          {
          }
          else
          {
            // Other sources, such as the table, are mapped to a grid cell by the click point;
            // outside the grid rowAtPoint gives -1, the array lookup throws, the exception is
            // swallowed and the menu is still shown.
            try
            {
              int r = cell.pane.table_cal.rowAtPoint(new Point(e.getX(), e.getY()));
              int c = cell.pane.table_cal.columnAtPoint(new Point(e.getX(), e.getY()));
              if (!cell.pane.cal_cells[r][c].equals(cell.pane.selCell))
              {
                return;
              }
            }
            catch (Exception ee)
            {
            }
          }
          cell.pane.mpopSchedule.removeAll();
          // The default time is one minute after now on the clicked day of the pane's month: at
          // 14:59 the minute becomes 60, which the lenient Calendar rolls over to 15:00; seconds
          // are set to zero.
          Calendar tempd = Calendar.getInstance();
          tempd.set(cell.pane.calendar.get(Calendar.YEAR), cell.pane.calendar
              .get(Calendar.MONTH), cell.getDay(), new Date().getHours(), new Date()
              .getMinutes() + 1, 0);
          cell.pane.menuItem_sches_action.setDay(tempd.getTime());
          // Prepare popup menu.
          cell.pane.mpopSchedule.add(cell.pane.mitemNewSchedule);
          cell.pane.mitemNewSchedule.setEnabled(true);
          cell.pane.mpopSchedule.add(cell.pane.mitemNewVCSchedule);
          cell.pane.mitemNewVCSchedule.setEnabled(true);
          JMenuItem mitemManager = null;
          // A job row is selected first, which clears the rows of the selected cell, then Edit and
          // Delete are added; both share one adapter, so setSchedule applies to both whatever
          // order it is called in.
          if (o instanceof JobPanel)
          {
            JobPanel job = (JobPanel) o;
            job.unSelectCellUnit();
            job.beSelected(true);
            JMenuItem mitemEdit = new JMenuItem("Edit");
            mitemEdit.addActionListener(getMenuItemSchedulesAction());
            cell.pane.mpopSchedule.add(mitemEdit);
            mitemEdit.setEnabled(true);
            mitemManager = new JMenuItem("Delete");
            getMenuItemSchedulesAction().setSchedule(job.job);
            mitemManager.addActionListener(getMenuItemSchedulesAction());
            cell.pane.mpopSchedule.add(mitemManager);
          }
          else if (o instanceof JobPanel.JobLabel)
          {
            // A label stands for the JobPanel that holds it, so it gets the same Edit and Delete
            // items.
            JobPanel job = ((JobPanel.JobLabel) o).parent;
            job.unSelectCellUnit();
            job.beSelected(true);
            JMenuItem mitemEdit = new JMenuItem("Edit");
            getMenuItemSchedulesAction().setSchedule(job.job);
            mitemEdit.addActionListener(getMenuItemSchedulesAction());
            cell.pane.mpopSchedule.add(mitemEdit);
            mitemEdit.setEnabled(true);
            mitemManager = new JMenuItem("Delete");
            getMenuItemSchedulesAction().setSchedule(job.job);
            mitemManager.addActionListener(getMenuItemSchedulesAction());
            cell.pane.mpopSchedule.add(mitemManager);
          }
          cell.pane.mpopSchedule.show(e.getComponent(), e.getX(), e.getY());
        }
        else if (o instanceof JobPanel)
        {
          JobPanel job = (JobPanel) o;
          job.unSelectCellUnit();
          job.beSelected(true);
        }
        else if (o instanceof JobPanel.JobLabel)
        {
          JobPanel job = ((JobPanel.JobLabel) o).parent;
          job.unSelectCellUnit();
          job.beSelected(true);
        }
        else if (o instanceof DayCell)
        {
          ((DayCell) o).beSelected(true);
        }
        else
        {
          // Left clicks from other sources select the table cell under the point; the cell object
          // is marked only when both indexes are valid, since rowAtPoint and columnAtPoint return
          // -1 outside the table.
          int r = cell.pane.table_cal.rowAtPoint(new Point(e.getX(), e.getY()));
          int c = cell.pane.table_cal.columnAtPoint(new Point(e.getX(), e.getY()));
          cell.pane.table_cal.changeSelection(r, c, false, false);
          if (r >= 0 && c >= 0)
          {
            cell.pane.cal_cells[r][c].beSelected(true);
          }
        }
      }
    }
  }

  public void mousePressed(MouseEvent e)
  {
    // nothing to do !
  }

  public void mouseReleased(MouseEvent e)
  {
    // Not used
  }

  public void mouseEntered(MouseEvent e)
  {
    // Not used
  }

  public void mouseExited(MouseEvent e)
  {
    // Not used
  }
}
