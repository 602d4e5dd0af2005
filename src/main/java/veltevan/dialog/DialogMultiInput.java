/*
 * Builds a modal dialog with one row per input, above OK and Cancel buttons. Each row has a
 * label-like component on the left and an optional input component on the right. The constructor
 * turns each label entry into a component according to its type code and sizes both sides. jbInit
 * then places the rows in a grid inside a group box. showAndGetResult shows the dialog, blocks
 * until it closes, and reads one string back from each input component in order, while flagCancel
 * stays true unless OK closed the dialog.
 */
package veltevan.dialog;

import com.borland.jbcl.control.GroupBox;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import veltevan.MainFrame;
import veltevan.gui.components.SizeAndUnitPanel;

import tool.Tool;

public class DialogMultiInput extends JDialog {
  MainFrame parent;

  JPanel panelMain = new JPanel();

  BorderLayout borderLayout1 = new BorderLayout();

  JPanel jPanelButtons = new JPanel();

  JPanel jPanelAllInput = new JPanel();

  GroupBox groupBoxAllInput = new GroupBox();

  /**
   * Left-column components built from the inputlabels argument. Index i lines up with
   * inputPanel[i] and inputLabelsType[i].
   */
  JComponent[] inputLabel;

  /**
   * Right-column input components supplied by the caller; an entry may be null for a row with no
   * input.
   */
  JComponent[] inputPanel;

  JButton jButtonOK = new JButton();

  JButton jButtonCancel = new JButton();

  GridBagLayout gridBagLayout1 = new GridBagLayout();

  FlowLayout fLayout1 = new FlowLayout();

  public boolean flagCancel = true;

  /**
   * Per-row code: 0 makes a JLabel from a String, 1 takes a JCheckBox, 2 takes a JSlider, and any
   * other value takes a ready-made JLabel.
   */
  int[] inputLabelsType;

  public DialogMultiInput(MainFrame parent, String title, Object[] inputlabels, JComponent[] inputPanel, int[] inputLabelsType) {
    // Defaults: labels 210 wide, inputs 220 wide, rows 25 high.
    this(parent, title, inputlabels, inputPanel, 210, 220, 25, inputLabelsType);
  }

  public DialogMultiInput(MainFrame parent, String title, Object[] inputlabels, JComponent[] inputPanel, int labelWidth, int panelWidth,
      int height, int[] inputLabelsType) {
    super(parent.desk, title);
    this.parent = parent;
    this.inputLabelsType = inputLabelsType;
    // The label array sets the row count. inputPanel and inputLabelsType must have at least as
    // many entries, because both are indexed by the same i.
    inputLabel = new JComponent[inputlabels.length];
    this.inputPanel = inputPanel;
    for (int i = 0; i < inputlabels.length; i++) {
      // A wrong object type for the code throws ClassCastException, for example a String given
      // with code 1.
      if (inputLabelsType[i] == 0) {
        inputLabel[i] = new JLabel();
        ((JLabel) inputLabel[i]).setText((String) inputlabels[i]);
      } else if (inputLabelsType[i] == 1) {
        inputLabel[i] = (JCheckBox) inputlabels[i];
      } else if (inputLabelsType[i] == 2) {
        inputLabel[i] = (JSlider) inputlabels[i];
      } else {
        inputLabel[i] = new JLabel();
        inputLabel[i] = (JLabel) inputlabels[i];
      }
      // Slider rows get 40 more pixels of height on both sides, so with the default height of 25
      // such a row is 65 high.
      if (inputLabelsType[i] != 2) {
        inputLabel[i].setPreferredSize(new Dimension(labelWidth, height));
        inputLabel[i].setMinimumSize(new Dimension(labelWidth, height));
        if (this.inputPanel[i] != null) {
          this.inputPanel[i].setMinimumSize(new Dimension(panelWidth, height));
          this.inputPanel[i].setPreferredSize(new Dimension(panelWidth, height));
        }
      } else {
        inputLabel[i].setPreferredSize(new Dimension(labelWidth, height + 40));
        inputLabel[i].setMinimumSize(new Dimension(labelWidth, height + 40));
        if (this.inputPanel[i] != null) {
          this.inputPanel[i].setMinimumSize(new Dimension(panelWidth, height + 40));
          this.inputPanel[i].setPreferredSize(new Dimension(panelWidth, height + 40));
        }
      }
    }
    this.inputPanel = inputPanel;
    try {
      jbInit();
      pack();
      setLocationRelativeTo(null);
      this.getRootPane().setDefaultButton(jButtonOK);
      setVisible(false);
    } catch (Exception e) {
      Tool.printDebugMsg(e);
      e.printStackTrace();
    }
    // Closing through the title bar counts as a cancel.
    this.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        flagCancel = true;
        dispose();
      }
    });
  }

  private void jbInit() throws Exception {
    flagCancel = true;
    jButtonOK.setText(parent.getProperty("ButOk"));
    jButtonOK.setPreferredSize(new Dimension(100, 22));
    jButtonOK.addActionListener(new DialogMultiInput_jButtonOK_actionAdapter(this));
    jButtonCancel.setText(parent.getProperty("ButCancel"));
    jButtonCancel.addActionListener(new DialogMultiInput_jButtonCancel_actionAdapter(this));
    jButtonCancel.setPreferredSize(new Dimension(100, 22));
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setModal(true);
    setResizable(false);
    addFocusListener(new DialogMultiInput_this_focusAdapter(this));
    jPanelAllInput.setLayout(gridBagLayout1);
    jPanelAllInput.setBackground(MainFrame.mainBackground);

    // Row i of the grid holds label i in column 0 and, if present, input i in column 1. Column 1
    // takes all extra width through its weightx of 1.0.
    for (int i = 0; i < inputLabel.length; i++) {
      GridBagConstraints gbc3 = new GridBagConstraints(0, i, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
          new Insets(10, 10, 10, 20), 0, 0);
      gbc3.insets = new Insets(10, 15, 0, 0);
      gbc3.fill = GridBagConstraints.BOTH;

      GridBagConstraints gbc1 = new GridBagConstraints(1, i, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
          new Insets(0, 0, 0, 20), 0, 0);
      gbc1.fill = GridBagConstraints.BOTH;
      gbc1.insets = new Insets(10, 0, 0, 15);

      // a row without an input panel lets its label span both columns
      if (inputPanel[i] == null) {
        gbc3.gridwidth = 2;
      } else {
        jPanelAllInput.add(inputPanel[i], gbc1);
      }

      jPanelAllInput.add(inputLabel[i], gbc3);
    }

    // The group box wraps the grid in a FlowLayout, so the grid keeps its preferred size inside
    // it.
    groupBoxAllInput.setLayout(new FlowLayout());
    groupBoxAllInput.setBackground(MainFrame.mainBackground);
    groupBoxAllInput.add(jPanelAllInput);
    fLayout1.setAlignment(FlowLayout.RIGHT);
    fLayout1.setVgap(6);
    fLayout1.setHgap(15);
    jPanelButtons.setLayout(fLayout1);
    jPanelButtons.setBackground(MainFrame.mainBackground);
    jPanelButtons.add(jButtonOK, null);
    jPanelButtons.add(jButtonCancel, null);

    panelMain.setLayout(borderLayout1);
    panelMain.setBackground(MainFrame.mainBackground);
    panelMain.add(jPanelButtons, BorderLayout.SOUTH);
    panelMain.add(groupBoxAllInput, BorderLayout.CENTER);
    getContentPane().add(panelMain);
  }

  /**
   * Start the dialog
   */
  public ArrayList<String> showAndGetResult() {
    // pack runs again so components changed after construction get their new sizes. The modal
    // setVisible(true) then blocks until OK, Cancel or the window close.
    pack();
    setVisible(true);
    // The result has one entry per inputPanel slot, in order, and is read even on cancel, so
    // callers must check flagCancel. For inputs {text field holding a, null, text area holding b}
    // the list is "a", "" and "b".
    ArrayList<String> tmpArrayList = new ArrayList<String>();
    String tmp;
    for (int j = 0; j < inputPanel.length; j++) {
      // A null slot yields an empty string, which keeps the indexes aligned with the rows.
      tmp = "";
      if (inputPanel[j] != null) {
        // A SizeAndUnitPanel is read through its toString. Any other component must be a JPanel
        // whose first child is a JTextField, or the cast throws.
        if (inputPanel[j] instanceof JTextField)
          tmp = ((JTextField) inputPanel[j]).getText();
        else if (inputPanel[j] instanceof JTextArea)
          tmp = ((JTextArea) inputPanel[j]).getText();
        else if (inputPanel[j] instanceof SizeAndUnitPanel)
          tmp = inputPanel[j].toString();
        else
          // other panels hold their text field as the first component
          tmp = ((JTextField) ((JPanel) inputPanel[j]).getComponent(0)).getText();
      }
      tmpArrayList.add(tmp);
    }
    return tmpArrayList;
  }

  void jButtonCancel_actionPerformed(ActionEvent e) {
    flagCancel = true;
    setVisible(false);
    dispose();
  }

  /**
   * OK is the only path that sets flagCancel to false.
   */
  void jButtonOK_actionPerformed(ActionEvent e) {
    setVisible(false);
    flagCancel = false;
    dispose();
  }

  void this_focusGained(FocusEvent e) {
  }
}
