/*
 * Builds a form whose combos are filled in a fixed chain: jbInit lays out the rows and calls
 * setText, setText refills the period and priority texts and calls refresh, and refresh rebuilds
 * the target list and calls show with the stored taskId. Each step empties a combo before
 * refilling it, so show has to come last to put the selections back. The combo indexes double as
 * values: the period index picks from PERIODS and the priority index from PRIORITIES, so the item
 * order in setText must match those arrays. Apply reads the selections back, registers the
 * schedule through the current device and moves the list selection to the new last row.
 */
package veltevan.schedule;

import veltevan.gui.components.GUIToolLib;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

import veltevan.DummyDevice;
import veltevan.DummyLD;
import veltevan.DummyScheduleDescriptor;
import veltevan.DummyScheduleMediaScan;
import veltevan.MainFrame;
import veltevan.SetTextCall;

import tool.Tool;

/**
 * Form under the task list. show(id) shows the media-scan task with that ID read-only;
 * show(-1) opens an empty form for a new media-scan task, which Apply hands to
 * DummyDevice.addMediaScanSchedule.
 * The target codes are the media-scan destination types DummyScheduleMediaScan describes:
 * 17 one logical drive (0 = all), 18 spare drives, 25 assigned drives, 26 eligible drives.
 * Start time is sent in milliseconds and the period in seconds (0 = once).
 */
public class TaskScheduleView extends JPanel implements SetTextCall {
  MainFrame parent;
  TaskScheduleListPanel listPanel;
  /**
   * Starts at -1, so the first show, reached from the constructor, opens an empty create form. It
   * keeps the shown ID so that refresh and setText can show the same task again.
   */
  int taskId = -1;

  // period choices in seconds, shown like the list's period column
  static final int[] PERIODS = {0, 3600, 24 * 3600, 7 * 24 * 3600, 14 * 24 * 3600, 28 * 24 * 3600};
  /**
   * Priority values by combo index, Low to High. Index 1 (Normal) is the create default and is
   * sent as 1.
   */
  static final int[] PRIORITIES = {0, 1, 2, 3};

  JPanel panForm = new JPanel();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JLabel labTitle = new JLabel();
  JLabel labTarget = new JLabel();
  /**
   * Holds only Target entries; selectTarget and butApply cast every item to Target.
   */
  JComboBox cboxTarget = new JComboBox();
  JLabel labStart = new JLabel();
  /**
   * Shared with spinStart: show writes the start time into it and Apply reads the Date back from
   * it.
   */
  SpinnerDateModel startModel = new SpinnerDateModel();
  JSpinner spinStart = new JSpinner(startModel);
  JLabel labPeriod = new JLabel();
  JComboBox cboxPeriod = new JComboBox();
  JLabel labPriority = new JLabel();
  JComboBox cboxPriority = new JComboBox();
  JCheckBox chkConcurrent = new JCheckBox();
  JPanel panButton = new JPanel();
  JButton butApply = new JButton();

  /**
   * parent and listPanel must be set before jbInit, because its closing setText call reads texts
   * and the current device through parent. A failure inside jbInit is only logged and printed,
   * which leaves a partly built form.
   */
  public TaskScheduleView(MainFrame parent, TaskScheduleListPanel listPanel) {
    this.parent = parent;
    this.listPanel = listPanel;
    try {
      jbInit();
    } catch (Exception e) {
      Tool.printDebugMsg(e);
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    this.setLayout(new BorderLayout());
    this.setBackground(MainFrame.mainBackground);
    panForm.setLayout(gridBagLayout1);
    panForm.setBackground(MainFrame.mainBackground);
    chkConcurrent.setBackground(MainFrame.mainBackground);
    // The editor shows minutes but no seconds. The Date sent on Apply still carries whatever
    // seconds the model holds, such as those of new Date() in create mode.
    spinStart.setEditor(new JSpinner.DateEditor(spinStart, "yyyy/MM/dd HH:mm"));
    spinStart.setPreferredSize(new Dimension(160, 22));
    cboxTarget.setPreferredSize(new Dimension(220, 22));
    cboxPeriod.setPreferredSize(new Dimension(160, 22));
    cboxPriority.setPreferredSize(new Dimension(160, 22));
    panButton.setLayout(new FlowLayout(FlowLayout.LEFT));
    panButton.setBackground(MainFrame.mainBackground);
    butApply.setBackground(MainFrame.buttonColor);
    butApply.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        butApply_actionPerformed();
      }
    });
    panButton.add(butApply);

    // The title spans both grid columns on row 0. Rows 1 to 4 are the labelled inputs, and the
    // check box and button sit in column 1 on rows 5 and 6.
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = 0;
    c.gridwidth = 2;
    c.anchor = GridBagConstraints.WEST;
    c.insets = new Insets(6, 10, 4, 10);
    panForm.add(labTitle, c);
    GUIToolLib.addFormRow(panForm, 1, labTarget, cboxTarget);
    GUIToolLib.addFormRow(panForm, 2, labStart, spinStart);
    GUIToolLib.addFormRow(panForm, 3, labPeriod, cboxPeriod);
    GUIToolLib.addFormRow(panForm, 4, labPriority, cboxPriority);
    c = new GridBagConstraints();
    c.gridx = 1;
    c.gridy = 5;
    c.anchor = GridBagConstraints.WEST;
    panForm.add(chkConcurrent, c);
    c = new GridBagConstraints();
    c.gridx = 1;
    c.gridy = 6;
    c.anchor = GridBagConstraints.WEST;
    panForm.add(panButton, c);
    this.add(panForm, BorderLayout.WEST);
    // Fills every combo and shows the create form, because taskId is still -1 at this point.
    setText();
  }


  /**
   * Can run again after construction. Each combo is emptied before it is refilled so no entry
   * appears twice, and the closing refresh restores the selections that removeAllItems dropped.
   */
  public void setText() {
    labTitle.setText(parent.getProperty("maintainLdPanel_LdViewPanel_LdOption_MediaScan"));
    labTarget.setText(parent.getProperty("colTaskList_description") + ":");
    labStart.setText(parent.getProperty("colTaskList_startTime") + ":");
    labPeriod.setText(parent.getProperty("colTaskList_period") + ":");
    labPriority.setText(parent.getProperty("SplitMirror_LabelPriority") + ":");
    chkConcurrent.setText(parent.getProperty("MediaScan_exeConcurrently"));
    butApply.setText(parent.getProperty("ButApply"));

    // Six items in the order of PERIODS; for example, index 2 is "1 Day" and maps to 86400
    // seconds.
    cboxPeriod.removeAllItems();
    cboxPeriod.addItem(parent.getProperty("ExeOnce"));
    cboxPeriod.addItem("1 " + parent.getProperty("Hour"));
    cboxPeriod.addItem("1 " + parent.getProperty("Day"));
    cboxPeriod.addItem("1 " + parent.getProperty("Week"));
    cboxPeriod.addItem("2 " + parent.getProperty("Weeks"));
    cboxPeriod.addItem("4 " + parent.getProperty("Weeks"));

    // Four items in the order of PRIORITIES, so the selected index is also the priority that is
    // sent.
    cboxPriority.removeAllItems();
    cboxPriority.addItem(parent.getProperty("MediaScanPriority_Low"));
    cboxPriority.addItem(parent.getProperty("MediaScanPriority_Normal"));
    cboxPriority.addItem(parent.getProperty("MediaScanPriority_Improved"));
    cboxPriority.addItem(parent.getProperty("MediaScanPriority_High"));
    refresh();
  }

  /**
   * Refills the target list from the current device's logical drives and shows the current task
   * again.
   */
  public void refresh() {
    // Emptying the list also drops any entry that selectTarget appended for a target the form does
    // not offer.
    cboxTarget.removeAllItems();
    // Type 17 with LD id 0 stands for all logical drives. It is always the first entry, so create
    // mode selects it by default.
    cboxTarget.addItem(new Target(17, 0, parent.getProperty("MediaScan_allLd")));
    DummyDevice device = parent.getCurrentDevice();
    if (device != null) {
      // Only column 0 cells that hold a DummyLD add an entry; other rows are skipped.
      for (int i = 0; i < device.tabmodLds.getRowCount(); i++) {
        Object o = device.tabmodLds.getValueAt(i, 0);
        if (o instanceof DummyLD) {
          DummyLD ld = (DummyLD) o;
          // The ID is shown in upper-case hex, for example 255 as FF.
          cboxTarget.addItem(new Target(17, ld.getId(), parent.getProperty("MediaScan_ldId") + ": "
              + Integer.toHexString(ld.getId()).toUpperCase()));
        }
      }
    }
    cboxTarget.addItem(new Target(18, 0, parent.getProperty("MediaScan_spareDrives")));
    cboxTarget.addItem(new Target(25, 0, parent.getProperty("MediaScan_assignDrives")));
    cboxTarget.addItem(new Target(26, 0, parent.getProperty("MediaScan_eligibleDrives")));
    // Re-selects the stored task's values, which removeAllItems cleared.
    show(taskId);
  }

  /**
   * id -1 opens the form for a new task. Any other id shows that task, read-only; an id with no
   * task leaves the form empty and read-only.
   */
  public void show(int id) {
    this.taskId = id;
    boolean create = (id == -1);
    cboxTarget.setEnabled(create);
    spinStart.setEnabled(create);
    cboxPeriod.setEnabled(create);
    cboxPriority.setEnabled(create);
    chkConcurrent.setEnabled(create);
    // The Apply button exists only in create mode, so a task that is shown cannot be changed here.
    butApply.setVisible(create);
    // Drops any extra period item that selectPeriod appended for the previous task, leaving the
    // PERIODS.length entries that line up with the array.
    while (cboxPeriod.getItemCount() > PERIODS.length)
      cboxPeriod.removeItemAt(PERIODS.length);
    // Create defaults are the first target (all logical drives), the current time as start, run
    // once, Normal priority and concurrent execution. The count checks guard combos that are still
    // empty.
    if (create) {
      if (cboxTarget.getItemCount() > 0)
        cboxTarget.setSelectedIndex(0);
      startModel.setValue(new Date());
      if (cboxPeriod.getItemCount() > 0)
        cboxPeriod.setSelectedIndex(0);
      if (cboxPriority.getItemCount() > 1)
        cboxPriority.setSelectedIndex(1);
      chkConcurrent.setSelected(true);
    } else {
      DummyScheduleDescriptor task = parent.getCurrentDevice() == null ? null
          : parent.getCurrentDevice().getScheduledTask(id);
      if (task != null) {
        // The task's start time is taken as seconds and turned into milliseconds, so 1000 becomes
        // 1,000,000 for the Date.
        startModel.setValue(new Date(task.getStartingTime() * 1000));
        selectPeriod(task.getPeriod());
        if (task.getParameter() instanceof DummyScheduleMediaScan) {
          DummyScheduleMediaScan ms = (DummyScheduleMediaScan) task.getParameter();
          selectTarget(ms.getIdentifierType(), ms.getLdId(), task.getDescription());
          // A priority outside 0 to 3 leaves the priority combo as it was.
          if (ms.getPriority() >= 0 && ms.getPriority() < cboxPriority.getItemCount())
            cboxPriority.setSelectedIndex(ms.getPriority());
          chkConcurrent.setSelected(ms.getIsExeConcurrently());
        } else {
          // Type -1 matches no offered entry, so the task's description is appended and selected
          // instead.
          selectTarget(-1, 0, task.getDescription());
        }
      } else {
        // No task has this ID, so all selections are cleared and no earlier values stay visible.
        cboxTarget.setSelectedIndex(-1);
        cboxPeriod.setSelectedIndex(-1);
        cboxPriority.setSelectedIndex(-1);
        chkConcurrent.setSelected(false);
      }
    }
    revalidate();
    repaint();
  }

  /**
   * Example: 86400 matches PERIODS[2] and selects "1 Day". 1800 matches nothing, so it is appended
   * with the seconds text as a seventh item, which the next show removes again.
   */
  private void selectPeriod(int period) {
    for (int i = 0; i < PERIODS.length && i < cboxPeriod.getItemCount(); i++) {
      if (PERIODS[i] == period) {
        cboxPeriod.setSelectedIndex(i);
        return;
      }
    }
    // a period the form does not offer is shown as it is
    cboxPeriod.addItem(period + " " + parent.getProperty("Secs"));
    cboxPeriod.setSelectedIndex(cboxPeriod.getItemCount() - 1);
  }

  /**
   * For type 17 the LD id must also match, so a task on LD 0x10 selects that LD's entry rather
   * than the all-drives entry. Types 18, 25 and 26 match on type alone. An appended fallback entry
   * is dropped only when refresh rebuilds the list.
   */
  private void selectTarget(int type, int ldId, String description) {
    for (int i = 0; i < cboxTarget.getItemCount(); i++) {
      Target t = (Target) cboxTarget.getItemAt(i);
      if (t.type == type && (type != 17 || t.ldId == ldId)) {
        cboxTarget.setSelectedIndex(i);
        return;
      }
    }
    // targets the form does not offer (channel/drive, slot) are shown with the task's description
    Target t = new Target(type, ldId, description == null ? "" : description);
    cboxTarget.addItem(t);
    cboxTarget.setSelectedItem(t);
  }

  /**
   * Does nothing unless a target, a period and a priority are all selected.
   */
  void butApply_actionPerformed() {
    Target t = (Target) cboxTarget.getSelectedItem();
    if (t == null || cboxPeriod.getSelectedIndex() < 0 || cboxPriority.getSelectedIndex() < 0)
      return;
    // Clamps the index to the last array entry, so an index past PERIODS, such as 6, sends
    // PERIODS[5].
    int period = PERIODS[Math.min(cboxPeriod.getSelectedIndex(), PERIODS.length - 1)];
    int priority = PRIORITIES[cboxPriority.getSelectedIndex()];
    // Only type 17 carries an LD id, and 0 is passed through to mean all logical drives; the other
    // types send an empty array.
    int[] target = (t.type == 17) ? new int[] {t.ldId} : new int[0];
    Date start = (Date) startModel.getValue();
    // The wait cursor is reset on both paths. On failure it is reset before the error dialog, so
    // the dialog does not appear under the wait cursor.
    parent.setCursorStartWait();
    try {
      parent.getCurrentDevice().addMediaScanSchedule(parent, 0, true, start, period,
          chkConcurrent.isSelected(), priority, t.type, target);
    } catch (Exception ex) {
      Tool.printDebugMsg(ex);
      parent.setCursorStopWait();
      JOptionPane.showMessageDialog(parent, parent.getProperty("MediaScan_addScheduleFail"),
          parent.getProperty("notificationDialogTitle_Error"), JOptionPane.ERROR_MESSAGE);
      // Returning here leaves the entered values in the form.
      return;
    }
    parent.setCursorStopWait();
    // the new task is the last row; selecting it shows it in this view
    int rows = parent.getCurrentDevice().tmodTaskList.getRowCount();
    // If the task list is still empty after adding, the form is reset to a fresh create form.
    if (rows > 0)
      listPanel.setListSelectRow(rows - 1);
    else
      show(-1);
  }

  /** One entry of the target combo: destination type and, for type 17, the LD id. */
  static class Target {
    int type;
    int ldId;
    String text;

    Target(int type, int ldId, String text) {
      this.type = type;
      this.ldId = ldId;
      this.text = text;
    }

    /**
     * The combo displays this text for the entry.
     */
    public String toString() {
      return text;
    }
  }
}
