/*
 * Displays and edits one logical volume, looked up by a hexadecimal id in the device currently
 * selected in the main frame. show stores the id and calls initValue, which reloads the member LD
 * list, the name field, the write-policy and controller-assignment combo boxes and the available
 * expansion size from the device model. Three tabs write back through setVLVName,
 * setVLVWritePolicy followed by setVLVAssign, and expandVLVSize. Each apply handler calls
 * initValue afterwards so the widgets show what the model now holds. setText re-reads every
 * localized string and refills combos and tabs, and it must keep the item order that the
 * index-based setters rely on.
 */
package veltevan.logicalVolume;

import autoraidclass.dataService.SAS;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import veltevan.DummyBAT;
import veltevan.DummyDevice;
import veltevan.DummyLD;
import veltevan.DummySAS;
import veltevan.MainFrame;
import veltevan.SetTextCall;
import veltevan.job.JobCreater;
import veltevan.job.JobKeyObject;
import veltevan.message.JOptionPanel;
import veltevan.tool.ToolLib;
import veltevan.view.LdListViewPane;
import veltevan.view.layout.PanelTitle;

import tool.SwingWorker;
import tool.Tool;

/**
 * Builds its whole widget tree once, in the constructor; later calls only refill values or
 * localized strings.
 */
public class LvViewPane extends JPanel implements JobCreater, SetTextCall {
  String logicalVolumeId;
  String sasID;

  /**
   * The volume being shown; it stays null until initValue finds sasID in the device, and every
   * setter and the expand handler read it.
   */
  DummySAS Vlv;
  MouseListenerOnDrives drivesListener;
  public JTabbedPane tpanViewLogicalDrive = new JTabbedPane();
  JPanel panTabProperty = new JPanel();
  JPanel panTabPropertyContent = new JPanel();
  JPanel panTabName = new JPanel();
  JPanel panTabNameContent = new JPanel();
  VerticalFlowLayout verticalFlowLayout2 = new VerticalFlowLayout();
  VerticalFlowLayout verticalFlowLayout3 = new VerticalFlowLayout();
  VerticalFlowLayout verticalFlowLayout4 = new VerticalFlowLayout();
  BorderLayout borderLayout5 = new BorderLayout();
  BorderLayout borderLayout6 = new BorderLayout();
  BorderLayout borderLayout7 = new BorderLayout();
  BorderLayout borderLayout8 = new BorderLayout();
  FlowLayout flowLayout1 = new FlowLayout();
  JPanel panAssign = new JPanel();
  JPanel panPolicy = new JPanel();
  JPanel panName = new JPanel();
  JPanel panDescription = new JPanel();
  FlowLayout flowLayout2 = new FlowLayout();
  FlowLayout flowLayoutPanName = new FlowLayout();
  FlowLayout flowLayoutPanDescription = new FlowLayout();
  JComboBox cboxPolicy = new JComboBox();
  JComboBox cbxOverwriteIncon = new JComboBox();
  JComboBox cbxIssueEvent = new JComboBox();
  JLabel labParity = new JLabel();
  JLabel labPolicy = new JLabel();
  JLabel labName = new JLabel();
  JTextField tfName = new JTextField();
  JLabel labDescription = new JLabel();
  JTextField tfDescription = new JTextField();
  JLabel labIssueEvent = new JLabel();
  FlowLayout flowLayout3 = new FlowLayout();
  JComboBox cboxAssign = new JComboBox();
  JLabel labAssign = new JLabel();
  JPanel panTabPropertyButton = new JPanel();
  JPanel panTabNameButton = new JPanel();
  FlowLayout flowLayout4 = new FlowLayout();
  FlowLayout flowLayout5 = new FlowLayout();

  FlowLayout flowLayout8 = new FlowLayout();
  JButton butNameOk = new JButton();
  JButton butOptOk = new JButton();

  MainFrame parent;

  LdListViewPane ldView;

  JScrollPane spanSelectList = new JScrollPane();
  JScrollPane spanSelectList_2 = new JScrollPane();

  JPanel panTabExpand = new JPanel();
  JLabel labExpand = new JLabel();

  JLabel lab_ldView = new JLabel();
  JLabel lab_ldView_2 = new JLabel();

  JLabel lab_SelectList = new JLabel();
  JLabel lab_SelectList_2 = new JLabel();

  JTextField txtExpand = new JTextField();
  JPanel panSize = new JPanel();
  JPanel panButton = new JPanel();
  JButton butExpand = new JButton();

  FlowLayout flowLayout6 = new FlowLayout();
  BorderLayout borderLayout4 = new BorderLayout();

  JPanel jPanel3 = new JPanel();

  LvPane lvPane;

  /**
   * Renderer handed to the member LD list; besides drawing rows it also folds each drawn LD's
   * status into status.
   */
  MyCellRenderer cellRenderer = new MyCellRenderer();

  JPanel jPanel1 = new JPanel();
  JPanel panParityCenter = new JPanel();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  GridBagLayout gridBagLayout2 = new GridBagLayout();
  GridBagLayout gridBagLayout3 = new GridBagLayout();
  GridBagLayout gridBagLayout4 = new GridBagLayout();
  /**
   * Filled by initMyListModel with those free LDs of the device that can be used for a volume.
   */
  DefaultListModel myListModel = new DefaultListModel();
  DefaultListModel myListModel_2 = new DefaultListModel();
  DefaultListModel listLdForRemove = new DefaultListModel();

  JTable tableSelectList;
  JTable tableSelectList_2;

  PanelTitle panTitle_1;
  PanelTitle panTitle_2;
  /**
   * Bitwise OR of the status values of every LD the renderer has drawn; nothing in this class
   * clears it, so bits only accumulate.
   */
  int status = 0;
  int curAssign = -1;
  JOptionPanel msg;

  /**
   * Last expandable size computed by initValue; it sets the preset text and whether the expand
   * controls are enabled.
   */
  long expandSize = 0;

  public LvViewPane(MainFrame parent, LvPane lvPane) {
    // parent must be assigned before jbInit runs, because jbInit reads it for every localized
    // string and for the current device.
    this.parent = parent;
    this.msg = this.parent.msg;
    this.lvPane = lvPane;
    // Exceptions from building the widget tree are logged and swallowed, so a failure leaves a
    // partly built panel instead of aborting construction.
    try {
      jbInit();
    } catch (Exception e) {
      Tool.printDebugMsg(e);
      e.printStackTrace();
    }
  }

  /**
   * Re-applies all localized text. Combo boxes are cleared and refilled, which drops their current
   * selection, so a following initValue is needed to show the volume's own values again.
   */
  public void setText() {
    labParity.setText(parent.getProperty(
      "maintainLdPanel_LdViewPanel_Msg_ParityChecking"));
    lab_ldView.setText(parent.getProperty("configExistLvPanel_SelectedDiskListTitle"));
    lab_ldView_2.setText(parent.getProperty("configExistLvPanel_MemberLDTitle"));
    lab_SelectList.setText(parent.getProperty("configExistLvPanel_SelectedLDTitle"));
    lab_SelectList_2.setText(parent.getProperty("configCreateLvPanel_LogicalDriveListTitle"));
    butExpand.setActionCommand(parent.getProperty("ButtonExpand"));
    butExpand.setText(parent.getProperty("ButtonExpand"));
    panTitle_1.setTitle(parent.getProperty("configExistLvPanel_LvViewPanel_LdListLabel2"));
    panTitle_2.setTitle(parent.getProperty("configExistLvPanel_LvViewPanel_LvOption"));
    labIssueEvent.setText(parent.getProperty("IssueEvent_Label")+":");
    labAssign.setText(parent.getProperty("ControllerAssignment_Label")+":");
    butOptOk.setText(parent.getProperty("ButApply"));
    // Items are added in index order because setVLVAssign and setVLVWritePolicy receive the
    // selected index directly; picking the third policy entry, for example, passes 2.
    cboxAssign.removeAllItems();
    cboxAssign.addItem(parent.getCtlrAssignItem(0, true));
    cboxAssign.addItem(parent.getCtlrAssignItem(1, true));

    labPolicy.setText(parent.getProperty("WritePolicy_Label")+":");
    cboxPolicy.removeAllItems();
    cboxPolicy.addItem(parent.getProperty("WritePolicy_Default"));
    cboxPolicy.addItem(parent.getProperty("WritePolicy_WriteThrough"));
    cboxPolicy.addItem(parent.getProperty("WritePolicy_WriteBack"));

    labName.setText(parent.getProperty("LogicalVolume")+" "+
      parent.getProperty("maintainLdPanel_LdViewPanel_LdNameLabel")+":");
    labDescription.setText(parent.getProperty(
      "maintainLdPanel_LdViewPanel_LdDescriptionLabel")+":");
    butNameOk.setText(parent.getProperty("ButApply"));

    this.cbxOverwriteIncon.removeAllItems();
    this.cbxOverwriteIncon.addItem(parent.getProperty("OverwriteInconsistent_Disabled"));
    this.cbxOverwriteIncon.addItem(parent.getProperty("OverwriteInconsistent_Enabled"));

    cbxIssueEvent.removeAllItems();
    cbxIssueEvent.addItem(parent.getProperty("IssueEvent_Disabled"));
    cbxIssueEvent.addItem(parent.getProperty("IssueEvent_Enabled"));

    lab_ldView.setText(parent.getProperty("configExistLvPanel_SelectedDiskListTitle"));
    lab_SelectList.setText(parent.getProperty("configExistLvPanel_SelectedLDTitle"));
    lab_ldView_2.setText(parent.getProperty("configExistLvPanel_MemberLDTitle"));
    lab_SelectList_2.setText(parent.getProperty("configCreateLvPanel_LogicalDriveListTitle"));

    // Before the first show Vlv is still null, so the expand hint is only rebuilt once a volume
    // has been loaded.
    if (Vlv != null) { // avoid nullPointException
      String s = parent.getProperty("configExistLvPanel_LvViewPanel_Msg_AvailableExpandSize").
        replaceAll("#AvailableExpandSize#",
                   Long.toString(ToolLib.getVirtualLVExpandableSize(parent, Vlv.getRealSAS())));
      this.labExpand.setText(s + " :");
      this.labExpand.setToolTipText(s);
    }

    // Both tables share the same two column headers; setColumnIdentifiers on a DefaultTableModel
    // replaces the whole header row.
    String[] columnNames = {
      parent.getProperty("IdLabel"),
      parent.getProperty("SizeWithUnitLabel_MB")};

    ( (DefaultTableModel) tableSelectList.getModel()).setColumnIdentifiers(
      columnNames);
    ( (DefaultTableModel) tableSelectList_2.getModel()).setColumnIdentifiers(
      columnNames);

    // Removing and re-adding the three tabs is how their titles are renamed here; the order
    // matches jbInit, and the selection falls back to the first tab.
    tpanViewLogicalDrive.removeAll();
    tpanViewLogicalDrive.add(panTabName, parent.getProperty(
      "maintainLdPanel_LdViewPanel_LdNameLabel"));
    tpanViewLogicalDrive.add(panTabProperty, parent.getProperty(
      "configExistLvPanel_LvViewPanel_LvOption_Property"));
    tpanViewLogicalDrive.add(panTabExpand, parent.getProperty(
      "configExistLvPanel_LvViewPanel_LvOption_Expand"));

  }

  /**
   * sasID must be the volume id as a hexadecimal string, parsed in initValue. A malformed id
   * throws inside initValue and is only logged here, leaving the previous values on screen.
   */
  public void show(String sasID) {
    this.parent = this.parent;
    this.sasID = sasID;
    try {
      initValue();
      if (this.isVisible() == false) {
        this.setVisible(true);
      }
    } catch (Exception e) {
      Tool.printDebugMsg(e);
      e.printStackTrace();
    }
    this.revalidate();
    this.repaint();
  }

  /**
   * Lays out the member list and titles on the left and the tabbed editor on the right, and wires
   * the three button handlers; runs once, from the constructor.
   */
  private void jbInit() throws Exception {

    // Both tables are read-only so ID and size cells cannot be typed over.
    tableSelectList = new JTable() {
      /**
       * avoid change value
       * @return boolean
       * @param row int
       * @param column int
       */
      public boolean isCellEditable(int row, int column) {
        return false;
      }
    };
    tableSelectList_2 = new JTable() {
      /**
       * avoid change value
       * @return boolean
       * @param row int
       * @param column int
       */
      public boolean isCellEditable(int row, int column) {
        return false;
      }
    };

    // initMyListModel runs here, before any volume is shown, so the free-LD list reflects the
    // device as it was at construction.
    ldView = new LdListViewPane(parent);
    initMyListModel();
    this.setLayout(new BorderLayout());
    // The mouse listener and renderer are attached to the member list view; the listener's click
    // handler has an empty body.
    drivesListener = new MouseListenerOnDrives();
    ldView.addMouseListenerOnDrives(drivesListener);
    ldView.addCellRenderer(cellRenderer);
    spanSelectList.getViewport().setBackground(MainFrame.mainBackground);
    spanSelectList.setMinimumSize(new Dimension(400, 70));
    spanSelectList.setPreferredSize(new Dimension(400, 70));
    spanSelectList.setRequestFocusEnabled(true);
    spanSelectList.getViewport().add(tableSelectList, null);
    spanSelectList_2.getViewport().setBackground(MainFrame.mainBackground);
    spanSelectList_2.setMinimumSize(new Dimension(400, 70));
    spanSelectList_2.setPreferredSize(new Dimension(400, 70));
    spanSelectList_2.setRequestFocusEnabled(true);
    spanSelectList_2.getViewport().add(tableSelectList_2, null);

//for table
    JTableHeader th = tableSelectList.getTableHeader();
    th.setBackground(MainFrame.tableHeaderBackground);
    th.setForeground(MainFrame.tableHeaderForeground);
    th.setReorderingAllowed(false);

    tableSelectList.
      setSelectionBackground(MainFrame.selectedBackground);
    tableSelectList.
      setSelectionForeground(MainFrame.selectedForeground);
    tableSelectList.setBackground(MainFrame.tableRowBackground);
    tableSelectList.setForeground(MainFrame.tableRowForeground);

    th = tableSelectList_2.getTableHeader();
    th.setBackground(MainFrame.tableHeaderBackground);
    th.setForeground(MainFrame.tableHeaderForeground);
    th.setReorderingAllowed(false);

    tableSelectList_2.
      setSelectionBackground(MainFrame.selectedBackground);
    tableSelectList_2.
      setSelectionForeground(MainFrame.selectedForeground);
    tableSelectList_2.setBackground(MainFrame.tableRowBackground);
    tableSelectList_2.setForeground(MainFrame.tableRowForeground);

//-----------------------------------------
    Dimension d = new Dimension(300, 23); //for labExpand display message
    labExpand.setMinimumSize(d);
    labExpand.setMaximumSize(d);
    labExpand.setPreferredSize(d);
    txtExpand.setMinimumSize(new Dimension(100, 23));
    txtExpand.setMaximumSize(new Dimension(100, 23));
    txtExpand.setPreferredSize(new Dimension(100, 23));
    // Placeholder until initValue fills in the available size.
    txtExpand.setText("0");
    panTabExpand.setLayout(borderLayout4);
    butExpand.setBackground(MainFrame.buttonColor);
    butExpand.setActionCommand(parent.getProperty("ButtonExpand"));
    butExpand.setText(parent.getProperty("ButtonExpand"));
    // Validates the typed size before calling expandVLVSize; each rejection shows a warning and
    // returns without touching the volume.
    butExpand.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        int size = 0;
        try {
          // Integer.parseInt rejects decimals, units and empty text with NumberFormatException,
          // caught below; "2GB", for example, shows the format error.
          size = Integer.parseInt(txtExpand.getText());
          // Lower bound: anything under 1024 is refused, so "512" warns, with the minimum
          // formatted by Tool.getSizeUnitString.
          if (size < 1024) {
            JOptionPane.showMessageDialog(parent,
              parent.getProperty(
              "configExistLvPanel_LvViewPanel_Msg_ExpandSizeTooSmall").
              replaceAll("#size#",
                         Tool.getSizeUnitString(1024L)),
              parent.getProperty("notificationDialogTitle_Warning"),
              JOptionPane.WARNING_MESSAGE);
            return;
          }
          else if (size >
                   ToolLib.getVirtualLVExpandableSize(parent, Vlv.getRealSAS())
                   ||
                   size + Vlv.getRealSAS().getPoolSize() > 268435456L) {
            // Reached when the requested size exceeds the expandable size reported by ToolLib, or
            // when adding it to the current pool size passes the fixed ceiling 268435456; with
            // 5000 available, entering 6000 lands here.
            JOptionPane.showMessageDialog(parent,
                                          parent.getProperty(
              "configExistLvPanel_LvViewPanel_Msg_ExpandSizeTooLarge"),
                                          parent.getProperty(
              "notificationDialogTitle_Warning"),
                                          JOptionPane.WARNING_MESSAGE);

            return;
          }
          else {
            // The int is widened to long for expandVLVSize, which checks again for non-positive
            // sizes.
            expandVLVSize(Vlv.getRealSAS(), size);
          }
        }
        catch (NumberFormatException e1) {
          JOptionPane.showMessageDialog(parent,
                                        parent.getProperty(
            "configExistLvPanel_LvViewPanel_Msg_ExpandSizeFormatError"),
                                        parent.getProperty(
            "notificationDialogTitle_Warning"),
                                        JOptionPane.WARNING_MESSAGE);
        }
      }
    });
    panSize.setBackground(MainFrame.secondBackground);
    panSize.setMaximumSize(new Dimension(32767, 32767));
    panSize.setLayout(flowLayout6);
    flowLayout6.setVgap(15);

    jPanel3.setBackground(MainFrame.mainBackground);
    jPanel3.setLayout(borderLayout6);
    jPanel3.setToolTipText("");
    jPanel3.setVerifyInputWhenFocusTarget(true);
    tpanViewLogicalDrive.setBackground(MainFrame.secondBackground);
    tpanViewLogicalDrive.setRequestFocusEnabled(true);
    tpanViewLogicalDrive.addChangeListener(new ChangeListener() {

      public void stateChanged(ChangeEvent e) {
      }
    });
    flowLayout6.setAlignment(FlowLayout.CENTER);
    // Policy is written first and assignment only if that succeeded, so a failed policy change
    // leaves assignment untouched. The success dialog appears only when both return true; failures
    // show their own dialogs inside the setters.
    butOptOk.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        // Combo indices are passed unchanged as the policy and assignment values.
        int p = cboxPolicy.getSelectedIndex();
        int a = cboxAssign.getSelectedIndex();
        boolean succ = setVLVWritePolicy(Vlv, p);
        if (succ) {
          succ = setVLVAssign(Vlv, a);
        }
        if (succ) {
          msg.showMessageDialog(parent.getProperty(
            "maintainLdPanel_LdViewPanel_Msg_UpdatePropertySuccess"),
                                parent.getProperty(
                                  "notificationDialogTitle_Notify"),
                                JOptionPane.INFORMATION_MESSAGE);
        }
        // Reloads whatever the outcome, so the combos show the LDs' actual values instead of the
        // unsaved choice.
        initValue();
      }
    });
    jPanel1.setLayout(gridBagLayout1);
    panParityCenter.setLayout(gridBagLayout4);
    panParityCenter.setBackground(MainFrame.mainBackground);

    // Column titles over the member list and the option tabs; setText renames them.
    panTitle_1 = new PanelTitle(parent,
                                parent.getProperty(
      "configExistLvPanel_LvViewPanel_LdListLabel2"));
    panTitle_2 = new PanelTitle(parent,
                                parent.getProperty(
      "configExistLvPanel_LvViewPanel_LvOption"));

    ldView.setMinimumSize(new Dimension(300, 100));
    ldView.setPreferredSize(new Dimension(300, 200));
    panTabName.setLayout(borderLayout8);
    panTabName.setBackground(MainFrame.secondBackground);
    panTabNameContent.setLayout(verticalFlowLayout3);
    panTabNameContent.setBackground(MainFrame.secondBackground);
    panTabProperty.setLayout(borderLayout7);
    panTabProperty.setBackground(MainFrame.secondBackground);
    panTabPropertyContent.setLayout(verticalFlowLayout2);
    panTabPropertyContent.setBackground(MainFrame.secondBackground);
    panPolicy.setLayout(flowLayout2);
    labIssueEvent.setText(parent.getProperty("IssueEvent_Label")+":");
    panAssign.setLayout(flowLayout3);
    flowLayout2.setAlignment(FlowLayout.LEFT);
    flowLayoutPanName.setAlignment(FlowLayout.LEFT);
    flowLayout3.setAlignment(FlowLayout.LEFT);
    // A shared 150x23 size lines labels and inputs up in columns across the tabs.
    Dimension d2 = new Dimension(150, 23);
    labName.setMaximumSize(d2);
    labName.setMinimumSize(d2);
    labName.setPreferredSize(d2);
    labName.setText(parent.getProperty("LogicalVolume")+" "+
      parent.getProperty("maintainLdPanel_LdViewPanel_LdNameLabel")+":");
    tfName.setMaximumSize(d2);
    tfName.setMinimumSize(d2);
    tfName.setPreferredSize(d2);
    tfName.setText("");

//name end---------------------------
    labDescription.setMaximumSize(d2);
    labDescription.setMinimumSize(d2);
    labDescription.setPreferredSize(d2);
    labDescription.setText(parent.getProperty(
      "maintainLdPanel_LdViewPanel_LdDescriptionLabel")+":");
    tfDescription.setMaximumSize(d2);
    tfDescription.setMinimumSize(d2);
    tfDescription.setPreferredSize(d2);
    tfDescription.setText("");

    labAssign.setMaximumSize(d2);
    labAssign.setMinimumSize(d2);
    labAssign.setPreferredSize(d2);
    labAssign.setText(parent.getProperty("ControllerAssignment_Label")+":");
    cboxAssign.setMinimumSize(d2);
    cboxAssign.setPreferredSize(d2);

    labPolicy.setMaximumSize(d2);
    labPolicy.setMinimumSize(d2);
    labPolicy.setPreferredSize(d2);
    labPolicy.setText(parent.getProperty("WritePolicy_Label")+":");
    cboxPolicy.setMinimumSize(d2);
    cboxPolicy.setPreferredSize(d2);
    cbxOverwriteIncon.addItem(parent.getProperty("OverwriteInconsistent_Disabled"));
    cbxOverwriteIncon.addItem(parent.getProperty("OverwriteInconsistent_Enabled"));
    cbxOverwriteIncon.setMinimumSize(new Dimension(150, 23));
    cbxOverwriteIncon.setPreferredSize(new Dimension(150, 23));

    cbxIssueEvent.addItem(parent.getProperty("IssueEvent_Disabled"));
    cbxIssueEvent.addItem(parent.getProperty("IssueEvent_Enabled"));
    cbxIssueEvent.setMinimumSize(new Dimension(150, 23));
    cbxIssueEvent.setPreferredSize(new Dimension(150, 23));

    panTabPropertyButton.setLayout(flowLayout4);
    butOptOk.setBackground(MainFrame.buttonColor);
    butOptOk.setMnemonic('0');
    butOptOk.setText(parent.getProperty("ButApply"));
    jPanel1.setBackground(MainFrame.mainBackground);
    this.setBackground(MainFrame.mainBackground);
    panTabExpand.setBackground(MainFrame.secondBackground);
    panAssign.setBackground(MainFrame.secondBackground);
    panPolicy.setBackground(MainFrame.secondBackground);
    panTabPropertyButton.setBackground(MainFrame.secondBackground);
    panButton.setBackground(MainFrame.secondBackground);

    panName.setLayout(flowLayoutPanName);
    panName.setBackground(MainFrame.secondBackground);
    panName.add(labName, null);
    panName.add(tfName, null);

    flowLayoutPanDescription.setAlignment(FlowLayout.LEFT);
    panDescription.setLayout(flowLayoutPanDescription);
    panDescription.setBackground(MainFrame.secondBackground);
    panDescription.add(labDescription, null);
    panDescription.add(tfDescription, null);

    panTabPropertyButton.add(butOptOk, null);
    panTabNameContent.add(panName, null);

    butNameOk.setBackground(MainFrame.buttonColor);
    butNameOk.setMnemonic('0');
    butNameOk.setText(parent.getProperty("ButApply"));
    // Only the name field is written; tfDescription is displayed but not saved by this handler.
    butNameOk.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String name = tfName.getText();
        boolean succ = setVLVName(Vlv, name);

        if (succ) {
          msg.showMessageDialog(parent.getProperty(
            "maintainLvPanel_LvViewPanel_Msg_UpdateNameSuccess"),
                                parent.getProperty(
                                  "notificationDialogTitle_Notify"),
                                JOptionPane.INFORMATION_MESSAGE);

        }

        // When setVLVName reaches its write, its finally block has already called initValue, so
        // the widgets reload twice; a rejected long name reloads only here.
        initValue();
      }
    });

    panTabNameButton.setBackground(MainFrame.secondBackground);
    panTabNameButton.add(butNameOk, null);
    panTabName.add(panTabNameContent, BorderLayout.CENTER);
    panTabName.add(panTabNameButton, BorderLayout.SOUTH);
    panPolicy.add(labPolicy, null);
    panPolicy.add(cboxPolicy, null);
    panAssign.add(labAssign, null);
    panAssign.add(cboxAssign, null);
    panTabPropertyContent.add(panPolicy, null);
    // Checked once, at construction. On devices without redundancy the assignment row is never
    // shown, yet butOptOk still passes cboxAssign's index, which initValue set from the first
    // member LD.
    if (parent.getCurrentDevice().isRedundantEnabled()) {
      panTabPropertyContent.add(panAssign, null);
    }

    panTabProperty.add(panTabPropertyContent, BorderLayout.CENTER);
    panTabProperty.add(panTabPropertyButton, BorderLayout.SOUTH);

    labParity.setText(parent.getProperty(
      "maintainLdPanel_LdViewPanel_Msg_ParityChecking"));
    panSize.add(labExpand, null);
    panSize.add(txtExpand, null);
    panSize.add(new JLabel(parent.getProperty("SizeUnitLabel_MB")), null);
    panButton.add(butExpand, null);

    panTabExpand.add(panSize, BorderLayout.WEST);
    panTabExpand.add(panButton, BorderLayout.SOUTH);

    // First fill of these combos; setText clears them before refilling so the entries are not
    // duplicated.
    cboxAssign.addItem(parent.getCtlrAssignItem(0, true));
    cboxAssign.addItem(parent.getCtlrAssignItem(1, true));

    cboxPolicy.addItem(parent.getProperty("WritePolicy_Default"));
    cboxPolicy.addItem(parent.getProperty("WritePolicy_WriteThrough"));
    cboxPolicy.addItem(parent.getProperty("WritePolicy_WriteBack"));

    panParityCenter.add(cbxOverwriteIncon,
                        new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                                               , GridBagConstraints.CENTER,
                                               GridBagConstraints.BOTH,
                                               new Insets(0, 20, 0, 0), 0, 0));

    panParityCenter.add(labIssueEvent,
                        new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                                               , GridBagConstraints.CENTER,
                                               GridBagConstraints.BOTH,
                                               new Insets(10, 0, 0, 0), 0, 0));
    panParityCenter.add(cbxIssueEvent,
                        new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
                                               , GridBagConstraints.CENTER,
                                               GridBagConstraints.BOTH,
                                               new Insets(10, 20, 0, 0), 0, 0));

    // jPanel1's grid: row 0 holds the two titles, row 1 the member list and the tab container;
    // equal 0.5 weights split spare space evenly between the columns.
    add(jPanel1, BorderLayout.CENTER);
    //first line
    jPanel1.add(panTitle_1,
                new GridBagConstraints(0, 0, 1, 1, 0.5, 0.5
                                       , GridBagConstraints.CENTER,
                                       GridBagConstraints.HORIZONTAL,
                                       new Insets(0, 0, 0, 0), 0, 0));
    jPanel1.add(panTitle_2,
                new GridBagConstraints(1, 0, 1, 1, 0.5, 0.5
                                       , GridBagConstraints.CENTER,
                                       GridBagConstraints.BOTH,
                                       new Insets(0, 20, 0, 0), 0, 0));
    //second line
    jPanel1.add(ldView,
                new GridBagConstraints(0, 1, 1, 1, 0.5, 0.5
                                       , GridBagConstraints.CENTER,
                                       GridBagConstraints.HORIZONTAL,
                                       new Insets(10, 0, 0, 0), 0, 0));
    jPanel1.add(jPanel3,
                new GridBagConstraints(1, 1, 1, 1, 0.5, 0.5
                                       , GridBagConstraints.CENTER,
                                       GridBagConstraints.BOTH,
                                       new Insets(10, 20, 0, 0), 0, 0));

    // The tab order set here (name, property, expand) is repeated in setText.
    jPanel3.add(tpanViewLogicalDrive, BorderLayout.CENTER);
    tpanViewLogicalDrive.add(panTabName,
                             parent.getProperty(
      "maintainLdPanel_LdViewPanel_LdNameLabel"));
    tpanViewLogicalDrive.add(panTabProperty,
                             parent.getProperty(
      "configExistLvPanel_LvViewPanel_LvOption_Property"));
    tpanViewLogicalDrive.add(panTabExpand,
                             parent.getProperty(
      "configExistLvPanel_LvViewPanel_LvOption_Expand"));
  }

  /**
   * Copies the device's free-for-LV LDs into myListModel, skipping bad LDs and any LD the device
   * reports as a SAS partition or a BAS source partition; an empty device list leaves the model
   * empty.
   */
  private void initMyListModel() {
    myListModel.removeAllElements();
    for (int i = 0;
         i < parent.getCurrentDevice().lstmodLdFreeForLv.getSize(); i++) {
      DummyLD ld = (DummyLD)parent.getCurrentDevice().lstmodLdFreeForLv.get(i);
      if (ld.isBad() ||
          parent.getCurrentDevice().isSASPartition(ld.getId(), -1) ||
          parent.getCurrentDevice().isBASSourcePartition(ld.getId(), -1)
          ) continue;
      myListModel.addElement(parent.getCurrentDevice().lstmodLdFreeForLv.get(i));
    }
    this.revalidate();
    this.repaint();
  }

  /**
   * Reloads every editable widget from the device model for the current sasID. It does nothing
   * when sasID is null, and it returns early with the widgets unchanged when the device has no
   * volume with that id.
   */
  public void initValue() {
    DummyDevice device = parent.getCurrentDevice();
    if (sasID != null) {
      // The id is hexadecimal, so "1A" looks up volume 26; a non-hex id throws
      // NumberFormatException to the caller.
      Vlv = device.getSAS(Long.parseLong(sasID, 16));
      if (Vlv == null) {
        return;
      }
      // The member list comes from the volume itself, with the first row preselected.
      ldView.setListModel(Vlv.getLdListModel());
      ldView.setEnabled(true);
      ldView.setSelectable(true);
      ldView.listLd.setSelectedIndex(0);
      ArrayList belongLds = Vlv.getBelongLds();
      // Policy and assignment are read from the first member LD only and used as combo indices; a
      // volume with no member LDs shows index 0 for both.
      this.cboxPolicy.setSelectedIndex(belongLds.size() > 0 ?
                                       ( (DummyLD)belongLds.get(0)).getPolicy() :
                                       0);
      this.cboxAssign.setSelectedIndex(belongLds.size() > 0 ?
                                       ( (DummyLD)belongLds.get(0)).getAssign() :
                                       0);
      tfName.setText(Vlv.getRealSAS().getName());
      tfDescription.setText(Vlv.getRealSAS().getComment());

      // Recomputed on every reload so the hint, the preset value and the enabled state follow the
      // latest device state.
      expandSize = ToolLib.getVirtualLVExpandableSize(parent, Vlv.getRealSAS());
      String s = parent.getProperty(
        "configExistLvPanel_LvViewPanel_Msg_AvailableExpandSize").
        replaceAll("#AvailableExpandSize#",
                   Long.toString(expandSize));
      this.labExpand.setText(s + " :");
      this.labExpand.setToolTipText(s);
      // The field is preset to the whole available size; with 0 available, both the field and the
      // button are disabled, so no expansion can be started.
      this.txtExpand.setText(String.valueOf(expandSize));
      this.txtExpand.setEditable(expandSize > 0);
      this.butExpand.setEnabled(expandSize > 0);
    }
  }

  /**
   * Add the new name for this SAS.
   *
   * @param sas SAS sas
   * @param name String
   * @return boolean        ;return false if error occurs.
   */
  private boolean setVLVName(DummySAS sas, String name) {
    // Null volume or null name fails silently without a dialog.
    if (sas == null) {
      return false;
    }
    else if (name == null) {
      return false;
    }
    else { //OK
      // Names longer than 16 characters are rejected with a warning before any write, so a
      // 17-character name returns false without reloading.
      if (name.length() > 16) {
        msg.showMessageDialog(parent.getProperty("Ld_Create_Panel_msg_LVName").
                              replaceAll("#limit#",
                                         Integer.toString(16)),
                              parent.getProperty("MessageTitleWarning"),
                              JOptionPane.WARNING_MESSAGE);
        return false;
      }
      try {
        // Writes only when the name differs, so applying an unchanged name makes no call on the
        // volume and still returns true.
        if (!name.equals(sas.getRealSAS().getName())) {
          sas.getRealSAS().setName(name);
        }
      }
      catch (Exception excp) {
        excp.printStackTrace();
        msg.showMessageDialog(parent.getProperty(
          "maintainLdPanel_LvViewPanel_Msg_UpdateNameFail"), parent.getProperty(
          "notificationDialogTitle_Error"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      finally {
        // finally runs after both a successful and a throwing write and refreshes the widgets from
        // the device.
        initValue();
      }
    }
    return true;
  }

  /**
   * Same checks as setVLVName, but it also writes the comment, each only when it differs; the name
   * is written before the comment, so if the comment write throws, the new name has already been
   * applied.
   */
  private boolean setVLVNameDescription(DummySAS sas, String name,
                                        String description) {
    if (sas == null) {
      return false;
    }
    else if (name == null) {
      return false;
    }
    else { //OK
      if (name.length() > 16) {
        msg.showMessageDialog(parent.getProperty("Ld_Create_Panel_msg_LVName").
                              replaceAll("#limit#",
                                         Integer.toString(16)),
                              parent.getProperty("MessageTitleWarning"),
                              JOptionPane.WARNING_MESSAGE);
        return false;
      }
      try {
        if (!name.equals(sas.getRealSAS().getName())) {
          sas.getRealSAS().setName(name);
        }
        if (!description.equals(sas.getRealSAS().getComment())) {
          sas.getRealSAS().setComment(description);
        }
      }
      catch (Exception excp) {
        excp.printStackTrace();
        msg.showMessageDialog(parent.getProperty(
          "maintainLdPanel_LvViewPanel_Msg_UpdateNameDescriptionFail"),
                              parent.getProperty(
          "notificationDialogTitle_Error"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
      finally {
        initValue();
      }
    }
    return true;
  }

  /**
   *
   * @param sas SAS
   * @param assign int : 0-ALL controllers ; 1-Controller1and2
   * @return boolean : -true if successfully set assign .
   */
  private boolean setVLVAssign(DummySAS sas, int assign) {
    if (sas == null) {
      msg.showMessageDialog(parent.getProperty(
        "maintainLvPanel_LvViewPanel_Msg_ChangeAssignFail"),
                            parent.getProperty("notificationDialogTitle_Error"),
                            JOptionPane.ERROR_MESSAGE);
      return false;
    }
    else { //OK
      // Two passes over the member LDs. The first decides whether any online LD differs from the
      // requested assignment; if none does, the method returns true without checking mappings or
      // writing anything.
      try {
        boolean needChange = false;
        ArrayList ldList = sas.getBelongLds();
        for (Iterator iter = ldList.iterator(); iter.hasNext(); ) //check if the assign need to change
        {
          DummyLD ld = (DummyLD)iter.next();
          // LDs still in init-offline state are ignored when deciding, but they cause a failure in
          // the writing pass below.
          if (!ld.isInitOffline() && ld.getAssign() != assign) {
            needChange = true;
            break;
          }
        }
        if (needChange) {
          ArrayList batList = sas.getBelongBAT();
          for (Iterator iterator = batList.iterator(); iterator.hasNext(); ) {
            DummyBAT bat = (DummyBAT)iterator.next();
            // A change is refused while any belonging BAT is a mapped virtual volume; every BAT is
            // checked before any LD is written.
            if (bat.getRealBAT().isVirtualVolume() && bat.getRealBAT().isMapped()) {
              msg.showMessageDialog(parent.getProperty(
                "maintainLvPanel_LvViewPanel_Msg_ChangeAssignFailMapped"),
                                    parent.getProperty(
                "notificationDialogTitle_Warning"),
                                    JOptionPane.WARNING_MESSAGE);
              return false;
            }
          }
          // The LD list is fetched again before the write pass.
          ldList = sas.getBelongLds();
          for (Iterator iter = ldList.iterator(); iter.hasNext(); ) { //assign the LDs of this SAS
            DummyLD ld = (DummyLD)iter.next();
            // The offline check sits inside the write loop, so LDs earlier in the list have
            // already been reassigned when this returns false.
            if (ld.isInitOffline()) {
              msg.showMessageDialog(parent.getProperty(
                "maintainLvPanel_LvViewPanel_Msg_ChangeAssignFail"),
                                    parent.getProperty(
                "notificationDialogTitle_Error"), JOptionPane.ERROR_MESSAGE);
              return false;
            }
            // Only LDs whose assignment differs are written.
            if (ld.getAssign() != assign) {
              ld.setAssign(assign);
            }
          }
        }
      }
      catch (Exception excp) {
        excp.printStackTrace();
        msg.showMessageDialog(parent.getProperty(
          "maintainLvPanel_LvViewPanel_Msg_ChangeAssignFail"),
                              parent.getProperty("notificationDialogTitle_Error"),
                              JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    return true;
  }

  /**
   *
   * @param sas SAS
   * @param policy int : 0-Default ; 1-Write Through ; 2-Write Back
   * @return boolean : -true if successfully update value.
   */
  private boolean setVLVWritePolicy(DummySAS sas, int policy) {
    if (sas == null) {
      return false;
    }
    else { //OK
      try {
        // Applies the policy index to every member LD; a volume with no LDs returns true with
        // nothing written.
        ArrayList ldList = sas.getBelongLds();
        for (Iterator iter = ldList.iterator(); iter.hasNext(); ) { //set the policy of the LDs of this SAS
          DummyLD ld = (DummyLD)iter.next();
          // The check runs inside the same loop, so LDs before the first init-offline one already
          // carry the new policy when this returns false.
          if (ld.isInitOffline()) {
            msg.showMessageDialog(parent.getProperty(
              "maintainLdPanel_LdViewPanel_Msg_WritePolicyChangeFaile"),
                                  parent.getProperty(
              "notificationDialogTitle_Error"), JOptionPane.ERROR_MESSAGE);
            return false;
          }
          if (ld.getPolicy() != policy)
            ld.setPolicy(policy);
        }
      }
      catch (Exception excp) {
        excp.printStackTrace();
        msg.showMessageDialog(parent.getProperty(
          "maintainLdPanel_LdViewPanel_Msg_UpdatePropertyFailure"),
                              parent.getProperty("notificationDialogTitle_Error"),
                              JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    return true;
  }

  void expandVLVSize(final SAS sas, final long size) {
    // A non-positive size, such as 0, gets the no-more-space warning and nothing starts.
    if (size <= 0) {
      msg.showMessageDialog(parent.getProperty(
        "configExistLvPanel_LvViewPanel_Msg_ExpandNoMoreSpace"),
                            parent.getProperty("notificationDialogTitle_Warning"),
                            JOptionPane.WARNING_MESSAGE);
      return;
    }
    else {
      // The progress dialog is prepared here but made visible only after the worker has started,
      // below.
      parent.showProgressMessage(parent.getProperty(
        "configExistLvPanel_LvViewPanel_LvOption_Expanding"),
                                 0);
      SwingWorker worker = new SwingWorker() {
        // In the worker, polls every 5 ms until the progress dialog is visible, so the hide in
        // finally cannot run before the dialog appears and leave it open afterwards.
        public Object construct() {
          // wait until the progress dialog is shown
          while (!parent.getProgressMessage().isVisible())
            try {
              Thread.sleep(5);
            }
            catch (Exception e) {}
          boolean succ = false;
          try {
            // Any exception from the expansion is printed and counted as failure, since succ stays
            // false.
            succ = ToolLib.expandVirtualLV(parent, sas, size);
          }
          catch (Exception e) {
            e.printStackTrace();
          }
          finally {
            // Hiding in finally closes the dialog whether the expansion succeeded, failed or
            // threw; failures then get an error dialog.
            parent.getProgressMessage().setVisible(false);
            if (!succ) {
              msg.showMessageDialog(parent.getProperty(
                "configExistLvPanel_LvViewPanel_Msg_ExpandFail"),
                                    parent.getProperty(
                "notificationDialogTitle_Warning"), JOptionPane.ERROR_MESSAGE);
            }
          }
          return this;
        }
      };
      worker.start();

      // Shown after start, which is why construct waits for it; initValue then reloads the expand
      // hint and limits.
      parent.getProgressMessage().setVisible(true);
      initValue();
    }
  }

  void addDiskToLD() {}

  void expandLD() {}

  /**
   * Attached to the member list in jbInit; mouseClicked does nothing, so clicks have no effect
   * beyond the list's own selection handling.
   */
  class MouseListenerOnDrives
      extends MouseInputAdapter {
    JList table;
    public MouseListenerOnDrives() {
    }

    public void mouseClicked(MouseEvent me) {
    }
  }

  /**
   * Both job callbacks have empty bodies, so a job finishing or aborting triggers nothing in this
   * panel.
   */
  public void jobFinish(JobKeyObject jobKey) {
  };

  public void jobAbort(JobKeyObject jobKey) {
  };

  /**
   * Delegates to jobFinish with a null key, which does nothing in this class.
   */
  public void createPreviousJob() {
    jobFinish(null);
  }

//===========================================================================
  //for display disk in listDrive
  class MyCellRenderer
      extends JLabel
      implements ListCellRenderer {
    public MyCellRenderer() {

    }

    /**
     * Draws one member LD per row as a single line of id, RAID level, formatted size and status;
     * the same JLabel is reused for every cell.
     */
    public Component getListCellRendererComponent(
        JList list, // the list
        Object value, // value to display
        int index, // index cell being drawn
        boolean isSelected, // is the cell selected
        boolean cellHasFocus) // does the cell have focus
    {
      DummyLD ld = (DummyLD)value;
      if ( (value != null) && value instanceof DummyLD) {
        ld.ComposeStatusString();
        setText(parent.getProperty("IdLabel")+": " +
                ld.getIdString() + ", " +
                parent.getProperty("RAID")+": "+ld.getRaidLvString()+
                ", "+parent.getProperty("SizeLabel")+": "
                + Tool.getSizeUnitString(ld.getSize()) +
                " ,"+parent.getProperty("StatusLabel")+": " +
                ld.getStatusString());
        // On every repaint, each drawn LD's status bits are ORed into the panel's status field.
        status |= ld.getStatus();
      }
      // The same icon is set for every row; for a null value the text is left as it was from the
      // previous call and only the icon is set.
      setIcon(parent.getImageIcon("logicalDriveListSelectedIcon"));
      return this;
    }
  }

}
