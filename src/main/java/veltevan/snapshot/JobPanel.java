/*
 * Shows one schedule as a row inside a DayCell: an icon chosen by the type of the schedule's first
 * rule, then that rule's name. Clicks on the row and on its labels go to the owning cell's mouse
 * listener, which calls unSelectCellUnit and beSelected to move the highlight. The selected row is
 * kept in the pane's seljpan, shared by every row of the pane, and a row can take the highlight
 * only when no cell is selected or its own cell is the selected one.
 */
package veltevan.snapshot;

import java.awt.FlowLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ndmp.data.Rule;
import ndmp.data.Schedule;

import veltevan.MainFrame;

class JobPanel extends JPanel implements MouseListener
{
  DayCell cell = null;
  Schedule job = null;
  /**
   * All three icon labels are built, but at most one of them is added, together with txt.
   */
  JobLabel iconRepeatedly, iconOnce, iconInterval, txt;
  ImageIcon imgJobRepeatedly = null;
  ImageIcon imgJobOnce = null;
  ImageIcon imgJobInterval = null;
  FlowLayout layFlow = new FlowLayout(FlowLayout.LEFT, 5, 0);
  boolean isSelected = false;

  public JobPanel(DayCell cell, Schedule job)
  {
    this.cell = cell;
    this.job = job;
    this.setLayout(layFlow);
    this.iconRepeatedly = new JobLabel(this);
    this.iconOnce = new JobLabel(this);
    this.iconInterval = new JobLabel(this);
    this.txt = new JobLabel(this);
    this.imgJobRepeatedly = cell.pane.parent.getImageIcon("jobTypeRepeatedly");
    this.imgJobOnce = cell.pane.parent.getImageIcon("jobTypeOnce");
    this.imgJobInterval = cell.pane.parent.getImageIcon("jobTypeInterval");
    iconRepeatedly.setIcon(this.imgJobRepeatedly);
    iconOnce.setIcon(this.imgJobOnce);
    iconInterval.setIcon(this.imgJobInterval);
    String sRepeat = "";
    // The schedule must have at least one rule; only the first rule's name and type are used.
    String sName = ((Rule) job.rules.get(0)).name;
    this.txt.setText(sName);
    // The cell's listener is added to the panel and to every label, because a click on a label
    // that has its own listener is delivered to the label, not to the panel.
    this.addMouseListener(cell.mouseListener);
    this.iconRepeatedly.addMouseListener(cell.mouseListener);
    this.iconOnce.addMouseListener(cell.mouseListener);
    this.iconInterval.addMouseListener(cell.mouseListener);
    this.txt.addMouseListener(cell.mouseListener);
    this.setBackground(MainFrame.tableRowBackground);
    this.setForeground(MainFrame.tableRowForeground);
    // The icon shown depends on the type of the first rule
    if (((Rule) this.job.rules.get(0)).type == 1)
    {
      this.add(iconInterval);
    }
    else if (((Rule) this.job.rules.get(0)).type == 0)
    {
      this.add(iconOnce);
    }
    else if (((Rule) this.job.rules.get(0)).type == 2)
    {
      this.add(iconRepeatedly);
    }
    // A rule type other than 0, 1 or 2 adds no icon, so the row holds only the name.
    this.add(txt);
  }

  /**
   * Uses the same mapping as the constructor: type 1 gives the interval icon, 0 the once icon, 2
   * the repeated icon, and any other type null.
   */
  public ImageIcon getImageIcon()
  {
    if (((Rule) job.rules.get(0)).type == 1)
    {
      return this.imgJobInterval;
    }
    if (((Rule) job.rules.get(0)).type == 0)
    {
      return this.imgJobOnce;
    }
    if (((Rule) job.rules.get(0)).type == 2)
    {
      return this.imgJobRepeatedly;
    }
    return null;
  }

  /**
   * Panels match when their schedules match by Schedule.equals, so a panel in another cell showing
   * the same schedule also counts as equal; beSelected relies on this when it clears seljpan.
   */
  public boolean equals(Object another)
  {
    if (!(another instanceof JobPanel)
        || ((JobPanel) another).job.equals(this.job) == false)
    {
      return false;
    }
    else
    {
      return true;
    }
  }

  public boolean isSelected()
  {
    return (this.isSelected);
  }

  /**
   * Clears every panel of the pane's selected cell, not of this panel's cell; does nothing when no
   * cell is selected.
   */
  public void unSelectCellUnit()
  {
    if (cell.pane.selCell == null)
    {
      return;
    }
    for (int k = 0; k < cell.pane.selCell.panJobs.size(); k++)
    {
      JobPanel jpan = (JobPanel) cell.pane.selCell.panJobs.get(k);
      if (jpan != null)
      {
        jpan.beSelected(false);
      }
    }
  }

  /**
   * The flag is set first; selecting then recolours and becomes the pane's seljpan only when no
   * cell is selected or this panel's cell is the selected one, otherwise it returns early, while
   * deselecting always restores row colours.
   */
  public void beSelected(boolean sel)
  {
    this.isSelected = sel;
    if (sel)
    {
      if (cell.pane.selCell == null || cell.pane.selCell.equals(cell))
      {
        cell.pane.seljpan = this;
        this.setBackground(MainFrame.selectedBackground);
        this.setForeground(MainFrame.selectedForeground);
        this.txt.setBackground(MainFrame.selectedBackground);
        this.txt.setForeground(MainFrame.selectedForeground);
      }
      else
      {
        return;
      }
    }
    else
    {
      if (this.equals(cell.pane.seljpan))
      {
        cell.pane.seljpan = null;
      }
      this.setBackground(MainFrame.tableRowBackground);
      this.setForeground(MainFrame.tableRowForeground);
      this.txt.setBackground(MainFrame.tableRowBackground);
      this.txt.setForeground(MainFrame.tableRowForeground);
    }
    // Revalidate and repaint so the new colours show at once.
    this.revalidate();
    this.repaint();
  }

  public void mouseClicked(MouseEvent e)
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

  public void mousePressed(MouseEvent e)
  {
    // Not used
  }

  public void mouseReleased(MouseEvent e)
  {
    // Not used
  }

  /**
   * Keeps its JobPanel in parent so the cell listener can reach the row from a label click.
   */
  class JobLabel extends JLabel implements MouseListener
  {
    JobPanel parent;

    public JobLabel(JobPanel parent)
    {
      this.parent = parent;
    }

    public void mouseClicked(MouseEvent e)
    {
      // Resolves to the enclosing JobPanel's beSelected, since JLabel has no such method.
      beSelected(true);
    }

    public void mouseEntered(MouseEvent e)
    {
      // Not used
    }

    public void mouseExited(MouseEvent e)
    {
      // Not used
    }

    public void mousePressed(MouseEvent e)
    {
      // Not used
    }

    public void mouseReleased(MouseEvent e)
    {
      // Not used
    }
  }
}
