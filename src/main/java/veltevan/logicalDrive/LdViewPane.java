package veltevan.logicalDrive;

import veltevan.gui.components.GUIToolLib;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import veltevan.DummyLD;
import veltevan.MainFrame;
import veltevan.SetTextCall;
import veltevan.view.FrontViewPane;
import veltevan.view.layout.PanelTitle;

import tool.Tool;

/**
 * Detail view of one logical drive under LdPane's list: id, RAID level, size and status, the
 * write policy and controller assignment (changed with Apply in the configuration pane; the
 * assignment only with redundant controllers), and the front view of the enclosure. The drive
 * is chosen through show(String) with the LD id string; an unknown id clears the values.
 */
public class LdViewPane extends JPanel implements SetTextCall {
  MainFrame parent;
  LdPane ldPane;
  String ldId = "";
  DummyLD ld = null;

  PanelTitle panTitle;
  public FrontViewPane frontView;

  JPanel panInfo = new JPanel();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JLabel labIdTitle = new JLabel();
  JLabel labId = new JLabel();
  JLabel labRaidTitle = new JLabel();
  JLabel labRaid = new JLabel();
  JLabel labSizeTitle = new JLabel();
  JLabel labSize = new JLabel();
  JLabel labStatusTitle = new JLabel();
  JLabel labStatus = new JLabel();
  JLabel labPolicy = new JLabel();
  JComboBox cboxPolicy = new JComboBox();
  JLabel labAssign = new JLabel();
  JComboBox cboxAssign = new JComboBox();
  JPanel panButton = new JPanel();
  JButton butApply = new JButton();
  BorderLayout borderLayout1 = new BorderLayout();

  public LdViewPane(MainFrame parent, LdPane ldPane) {
    this.parent = parent;
    this.ldPane = ldPane;
    try {
      jbInit();
    } catch (Exception e) {
      Tool.printDebugMsg(e);
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    panTitle = new PanelTitle(parent, parent.getProperty("maintainLdPanel_LdMenu_ViewLD"));
    frontView = new FrontViewPane(parent, false);
    frontView.setPreferredSize(new Dimension(400, 120));
    frontView.setOpaque(true);

    this.setLayout(borderLayout1);
    this.setBackground(MainFrame.mainBackground);
    panInfo.setLayout(gridBagLayout1);
    panInfo.setBackground(MainFrame.mainBackground);
    panButton.setLayout(new FlowLayout(FlowLayout.LEFT));
    panButton.setBackground(MainFrame.mainBackground);
    cboxPolicy.setPreferredSize(new Dimension(180, 22));
    cboxAssign.setPreferredSize(new Dimension(180, 22));
    butApply.setBackground(MainFrame.buttonColor);
    butApply.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        apply();
      }
    });
    panButton.add(butApply);

    GUIToolLib.addFormRow(panInfo, 0, labIdTitle, labId);
    GUIToolLib.addFormRow(panInfo, 1, labRaidTitle, labRaid);
    GUIToolLib.addFormRow(panInfo, 2, labSizeTitle, labSize);
    GUIToolLib.addFormRow(panInfo, 3, labStatusTitle, labStatus);
    GUIToolLib.addFormRow(panInfo, 4, labPolicy, cboxPolicy);
    if (parent.getCurrentDevice().isRedundantEnabled())
      GUIToolLib.addFormRow(panInfo, 5, labAssign, cboxAssign);
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 1;
    c.gridy = 6;
    c.anchor = GridBagConstraints.WEST;
    panInfo.add(panButton, c);

    this.add(panTitle, BorderLayout.NORTH);
    this.add(panInfo, BorderLayout.WEST);
    this.add(frontView, BorderLayout.CENTER);
    setText();
  }


  /**
   * Reloads all texts; the combos are refilled in the order of the policy and assignment codes,
   * then set again from the shown drive.
   */
  public void setText() {
    panTitle.setTitle(parent.getProperty("maintainLdPanel_LdMenu_ViewLD"));
    labIdTitle.setText(parent.getProperty("IdLabel") + ":");
    labRaidTitle.setText(parent.getProperty("RAID") + ":");
    labSizeTitle.setText(parent.getProperty("SizeLabel") + ":");
    labStatusTitle.setText(parent.getProperty("StatusLabel") + ":");
    labPolicy.setText(parent.getProperty("WritePolicy_Label") + ":");
    labAssign.setText(parent.getProperty("ControllerAssignment_Label") + ":");
    butApply.setText(parent.getProperty("ButApply"));
    cboxPolicy.removeAllItems();
    cboxPolicy.addItem(parent.getProperty("WritePolicy_Default"));
    cboxPolicy.addItem(parent.getProperty("WritePolicy_WriteThrough"));
    cboxPolicy.addItem(parent.getProperty("WritePolicy_WriteBack"));
    cboxAssign.removeAllItems();
    cboxAssign.addItem(parent.getCtlrAssignItem(0, true));
    cboxAssign.addItem(parent.getCtlrAssignItem(1, true));
    initValue();
  }

  /**
   * Shows the logical drive with the given id string ("" or an unknown id shows nothing).
   */
  public void show(String ldId) {
    this.ldId = ldId;
    try {
      initValue();
      if (!isVisible())
        setVisible(true);
    } catch (Exception e) {
      Tool.printDebugMsg(e);
      e.printStackTrace();
    }
    revalidate();
    repaint();
  }

  /**
   * Reads the shown drive again from the current device and redraws the front view.
   */
  public void refresh() {
    initValue();
    frontView.refresh();
    revalidate();
    repaint();
  }

  public void initValue() {
    ld = (ldId == null || ldId.length() == 0) ? null : parent.getCurrentDevice().getLd(ldId);
    boolean has = ld != null;
    // changes only in the configuration pane, for a user who has commands
    boolean edit = has && ldPane.getUsingType() == LdPane.TYPE_CONFIGURATION && parent.isKeyShowSupport();
    cboxPolicy.setEnabled(edit);
    cboxAssign.setEnabled(edit);
    butApply.setEnabled(edit);
    if (!has) {
      labId.setText("");
      labRaid.setText("");
      labSize.setText("");
      labStatus.setText("");
      return;
    }
    ld.ComposeStatusString();
    labId.setText(ld.getIdString());
    labRaid.setText(ld.getRaidLvString());
    labSize.setText(Tool.getSizeUnitString(ld.getSize()));
    labStatus.setText(ld.getStatusString());
    // policy 0 default, 1 write-through, 2 write-back; assignment 0 or 1, as in LvViewPane
    if (ld.getPolicy() >= 0 && ld.getPolicy() < cboxPolicy.getItemCount())
      cboxPolicy.setSelectedIndex(ld.getPolicy());
    if (ld.getAssign() >= 0 && ld.getAssign() < cboxAssign.getItemCount())
      cboxAssign.setSelectedIndex(ld.getAssign());
  }

  /**
   * Writes the chosen policy and assignment when they differ from the drive's. A drive still
   * initialising offline is refused.
   */
  void apply() {
    if (ld == null)
      return;
    if (ld.isInitOffline()) {
      parent.msg.showMessageDialog(parent.getProperty("maintainLdPanel_LdViewPanel_Msg_WritePolicyChangeFaile"),
          parent.getProperty("notificationDialogTitle_Error"), JOptionPane.ERROR_MESSAGE);
      return;
    }
    parent.setCursorStartWait();
    try {
      if (cboxPolicy.getSelectedIndex() >= 0 && ld.getPolicy() != cboxPolicy.getSelectedIndex())
        ld.setPolicy(cboxPolicy.getSelectedIndex());
      if (cboxAssign.getSelectedIndex() >= 0 && ld.getAssign() != cboxAssign.getSelectedIndex())
        ld.setAssign(cboxAssign.getSelectedIndex());
    } catch (Exception ex) {
      Tool.printDebugMsg(ex);
      parent.msg.showMessageDialog(parent.getProperty("maintainLdPanel_LdViewPanel_Msg_UpdatePropertyFailure"),
          parent.getProperty("notificationDialogTitle_Error"), JOptionPane.ERROR_MESSAGE);
    } finally {
      parent.setCursorStopWait();
      initValue();
    }
  }
}
