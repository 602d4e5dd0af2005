/*
 * Builds a modal input dialog with a labelled one-line text field, a second label with a wrapping
 * text area, and OK and Cancel buttons. The three-argument constructor hides the text area, while
 * the four-argument one keeps it and binds Escape to close. A caller constructs the dialog and
 * then calls a Show method. Show blocks until OK, Cancel or the window close disposes the dialog,
 * and the caller then reads flagCancel to tell OK from the other exits. Button clicks reach the
 * handlers here through separate adapter classes, and the button captions come from the parent
 * frame's properties.
 */
package veltevan.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import veltevan.MainFrame;

import tool.Tool;

public class DialogInput extends JDialog {
  MainFrame parent;

  JPanel panel1 = new JPanel();

  BorderLayout borderLayout1 = new BorderLayout();

  JPanel jPanel1 = new JPanel();

  JPanel jPanel2 = new JPanel();

  JPanel textAreaPane = new JPanel();

  JLabel jLabel1 = new JLabel();

  JLabel jLabel2 = new JLabel();

  /**
   * Public so callers can preset or read the text directly; the instance in use is the one created
   * in jbInit.
   */
  public JTextField InputField;

  public JTextArea InputArea;

  JButton jButtonOK = new JButton();

  JButton jButtonCancel = new JButton();

  GridBagLayout gridBagLayout1 = new GridBagLayout();

  FlowLayout fLayout1 = new FlowLayout();

  /**
   * True unless the dialog was closed with OK. Callers check it after Show returns, because Show
   * hands back the typed text even on cancel.
   */
  public boolean flagCancel = true;

  /**
   * Construct the dialog
   */
  public DialogInput(MainFrame parent, String title, String label1Text) {
    // The parent must be set before jbInit, which reads the button captions from it.
    this.parent = parent;
    setTitle(title);
    InputField = new JTextField();
    jLabel1.setText(label1Text);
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
    // Hiding both the area and its panel leaves only the one-line field in this form. The area
    // still exists, so Show() still returns its empty text as the second element.
    InputArea.setVisible(false);
    textAreaPane.setVisible(false);

    // Closing through the title bar counts as a cancel.
    this.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        flagCancel = true;
        dispose();
      }
    });
  }

  public DialogInput(MainFrame parent, String title, String label1Text, String label2Text) {
    this.parent = parent;
    setTitle(title);
    jLabel1.setText(label1Text);
    jLabel2.setText(label2Text);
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
    // The binding sits on the root pane with WHEN_IN_FOCUSED_WINDOW, so Escape closes the dialog
    // whichever child has focus.
    KeyStroke escapeStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
    Action escapeAction = new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    };
    this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escapeStroke, "ESCAPE");
    this.getRootPane().getActionMap().put("ESCAPE", escapeAction);

    this.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        flagCancel = true;
        dispose();
      }
    });
  }

  private void jbInit() throws Exception {
    // Each constraint is built with initial values, then has its anchor, insets and fill
    // overwritten; the later assignments are the ones in effect. gbc1 places the text area pane at
    // column 1, row 1.
    GridBagConstraints gbc1 = new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(10, 0, 0, 20), 0, 0);
    gbc1.anchor = GridBagConstraints.CENTER;
    gbc1.insets = new Insets(0, 10, 15, 15);
    gbc1.fill = GridBagConstraints.HORIZONTAL;

    // gbc2 puts the field panel in row 0 from column 1, spanning three columns. Its weightx of 1.0
    // gives the input column any extra width.
    GridBagConstraints gbc2 = new GridBagConstraints(1, 0, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
        new Insets(0, 0, 0, 20), 0, 0);
    gbc2.anchor = GridBagConstraints.CENTER;
    gbc2.fill = GridBagConstraints.HORIZONTAL;
    gbc2.insets = new Insets(20, 10, 15, 15);

    // gbc3 and gbc4 hold the two labels in column 0, rows 1 and 0. Their zero weight keeps them at
    // their preferred size.
    GridBagConstraints gbc3 = new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(
        10, 10, 10, 20), 0, 0);
    gbc3.insets = new Insets(0, 15, 15, 0);
    gbc3.fill = GridBagConstraints.HORIZONTAL;

    GridBagConstraints gbc4 = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
        10, 10, 10, 20), 0, 0);
    gbc4.insets = new Insets(20, 15, 15, 0);
    gbc4.fill = GridBagConstraints.HORIZONTAL;

    InputField = new JTextField();
    // Five rows by fourteen columns. Line wrap keeps long text inside the fixed-width scroll pane.
    InputArea = new JTextArea("", 5, 14);
    InputArea.setLineWrap(true);
    JPanel jp = new JPanel();
    jp.setLayout(new BorderLayout());
    jp.setBackground(MainFrame.mainBackground);
    // Starting as cancelled means any exit other than OK leaves the flag true.
    flagCancel = true;
    panel1.setLayout(borderLayout1);
    panel1.setBackground(MainFrame.mainBackground);
    jButtonOK.setText(parent.getProperty("ButOk"));
    jButtonOK.setPreferredSize(new Dimension(80, 22));
    jButtonOK.addActionListener(new DialogInput_jButtonOK_actionAdapter(this));
    jButtonCancel.setText(parent.getProperty("ButCancel"));
    jButtonCancel.addActionListener(new DialogInput_jButtonCancel_actionAdapter(this));
    jButtonCancel.setPreferredSize(new Dimension(80, 22));
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    // Being modal makes setVisible(true) in Show block until the dialog is hidden or disposed.
    setModal(true);
    setResizable(false);
    addFocusListener(new DialogInput_this_focusAdapter(this));
    InputField.setText("");
    InputField.setPreferredSize(new Dimension(220, 22));
    InputField.setColumns(13);
    fLayout1.setAlignment(FlowLayout.RIGHT);
    fLayout1.setVgap(6);
    fLayout1.setHgap(15);
    jPanel1.setLayout(fLayout1);
    jPanel1.setBackground(MainFrame.mainBackground);
    jPanel2.setLayout(gridBagLayout1);
    jPanel2.setBackground(MainFrame.mainBackground);
    getContentPane().add(panel1);
    panel1.add(jPanel1, BorderLayout.SOUTH);
    jPanel1.add(jButtonOK, null);
    jPanel1.add(jButtonCancel, null);
    panel1.add(jPanel2, BorderLayout.CENTER);
    // The field sits in its own BorderLayout panel so it stretches to the width the grid gives it.
    jp.add(InputField, BorderLayout.CENTER);
    textAreaPane.setLayout(new BorderLayout());
    textAreaPane.setBackground(MainFrame.mainBackground);
    // Must run after InputArea is created above, because the scroll pane wraps whichever area
    // exists at its first call.
    textAreaPane.add(getJScrollPane(), BorderLayout.CENTER);
    jPanel2.add(jLabel1, gbc4);
    jPanel2.add(jp, gbc2);
    jPanel2.add(jLabel2, gbc3);

    jPanel2.add(textAreaPane, gbc1);
  }

  /**
   * Start the dialog
   */
  public String[] Show() {
    pack();
    setVisible(true);
    // Reached only after the modal dialog closes. Index 0 is the field text and index 1 the area
    // text, returned however the dialog was closed.
    String[] results = { InputField.getText(), InputArea.getText() };
    return results;
  }

  public String Show(String title, String label1) {
    // Reset so that a reused dialog reports cancel unless OK is pressed this time.
    flagCancel = true;
    this.setTitle(title);
    jLabel1.setText(label1);
    pack();
    setVisible(true);
    return (InputField.getText());
  }

  void jButtonCancel_actionPerformed(ActionEvent e) {
    flagCancel = true;
    setVisible(false);
    dispose();
  }

  /**
   * OK is the only path that sets flagCancel to false. The flag is set before dispose, so the
   * caller sees it when Show returns.
   */
  void jButtonOK_actionPerformed(ActionEvent e) {
    setVisible(false);
    flagCancel = false;
    dispose();
  }

  void this_focusGained(FocusEvent e) {
  }

  private JScrollPane jScrollPane = null;

  /**
   * This method initializes jScrollPane
   * 
   * @return javax.swing.JScrollPane
   */
  private JScrollPane getJScrollPane() {
    // Created once and reused; later calls return the same pane.
    if (jScrollPane == null) {
      jScrollPane = new JScrollPane(InputArea);
      jScrollPane.setPreferredSize(new Dimension(220, 93));
    }
    return jScrollPane;
  }

}
