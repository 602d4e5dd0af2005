/*
 * Modal Swing dialog that collects a name and a priority, and also shows a fixed "Supported"
 * incremental-recovery label and a Disabled/Enabled compression choice. The constructor sets the
 * title and the two leading label texts, then jbInit builds the layout once; Show blocks in
 * setVisible(true) because the dialog is modal, and reads the fields after a button handler hides
 * and disposes it. flagCancel is the shared result flag: it starts true and only the OK handler
 * clears it, so closing by title bar, Escape or Cancel all read as cancel. Visible texts come from
 * the parent's getProperty.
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
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import veltevan.MainFrame;
import veltevan.SetTextCall;

import tool.Tool;

/**
 * 이름 입력, 우선순위, 증분 복구, 압축 옵션을 표시하는 입력 다이얼로그.
 */
public class SMPDialogInput extends JDialog {
	/**
	 * Source of localized strings; jbInit and the lazy label getters call parent.getProperty, so
	 * this must be set before jbInit runs.
	 */
	MainFrame parent;
	JPanel panel1 = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanelButton = new JPanel();
	JPanel jPanelContent = new JPanel();
	JLabel jLabel1 = new JLabel();   // ex) New Name :
	JLabel jLabel2 = new JLabel();   // ex) Priority :
	private JLabel jLabelIncrementalRecovery = null;
	private JLabel jLabelRemoteAsyncCompress = null;
	public JLabel jLabelIRValue = null;
	public JTextField InputField;
	public PriorityComboBox priorityComboBox; // 옵션 선택
	private JComboBox jComboBoxRemoteAsyncCompress = null;
	JButton jButtonOK = new JButton();
	JButton jButtonCancel = new JButton();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	FlowLayout fLayout1 = new FlowLayout();
	/**
	 * Result flag read by callers after Show returns; true means the input should be ignored.
	 */
	public boolean flagCancel = true;

	public SMPDialogInput(MainFrame parent, String title, String message1, String message2){
		// Assigned first because jbInit dereferences parent for the button texts.
		this.parent = parent;
		this.setTitle(title);
		jLabel1.setText(message1);
		jLabel2.setText(message2);

		// Any exception while building is only passed to Tool.printDebugMsg, and the constructor
		// still returns normally.
		try {
			jbInit();
			// With OK as the default button, pressing Enter in the text field triggers OK.
			getRootPane().setDefaultButton(jButtonOK);
			setVisible(false);
		}catch(Exception e) {
			Tool.printDebugMsg("",e);
		}
	}

	private void jbInit() throws Exception{

		// Closing from the title bar does not go through the Cancel handler, so the flag is set
		// here as well.
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				flagCancel = true;
			}
		});

		// Escape is bound at window level (WHEN_IN_FOCUSED_WINDOW), so it works whichever child
		// has focus; the cancel handler ignores its event, so passing null is fine.
		KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
		AbstractAction escapeAction = new AbstractAction(){
			public void actionPerformed(ActionEvent evt){
				jButtonCancel_actionPerformed(null);
			}
		};
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escapeKeyStroke,"ESCAPE");
		getRootPane().getActionMap().put("ESCAPE", escapeAction);

		priorityComboBox = new PriorityComboBox();
		// Index 1 is the second item built by makeItemStrings, the medium-priority text, so the
		// default priority code returned by Show is "1".
		priorityComboBox.setSelectedIndex(1);
		InputField = new JTextField();
		flagCancel = true;

		panel1.setLayout(borderLayout1);

		jButtonOK.setText(parent.getProperty("ButOk"));
		jButtonOK.setPreferredSize(new Dimension(80, 22));
		jButtonOK.addActionListener(new SMPDialogInput_jButtonOK_actionAdapter(this));
		jButtonCancel.setText(parent.getProperty("ButCancel"));
		jButtonCancel.setPreferredSize(new Dimension(80, 22));
		jButtonCancel.addActionListener(new SMPDialogInput_jButtonCancel_actionAdapter(this));
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setModal(true);
		this.setResizable(false);
		this.addFocusListener(new SMPDialogInput_this_focusAdapter(this));

		InputField.setText("");
		InputField.setPreferredSize(new Dimension(240, 24));

		priorityComboBox.setPreferredSize(new Dimension(240, 24));

		fLayout1.setAlignment(FlowLayout.RIGHT);
		jPanelButton.setLayout(fLayout1);
		fLayout1.setVgap(6);
		fLayout1.setHgap(15);
		jPanelContent.setLayout(gridBagLayout1);

		this.getContentPane().add(panel1);
		jPanelButton.setBackground(MainFrame.secondBackground);
		jPanelButton.add(jButtonOK, null);
		jPanelButton.add(jButtonCancel, null);
		panel1.add(jPanelContent, BorderLayout.CENTER);
		panel1.add(jPanelButton, BorderLayout.SOUTH);
		jPanelContent.setBackground(MainFrame.mainBackground);

		jLabelIRValue = new JLabel();
		jLabelIRValue.setText("Supported");		
		// Every row uses RELATIVE positions; a label with gridwidth 1 is followed by a control
		// with gridwidth 0 (REMAINDER), which ends the row, so the panel forms four label/control
		// rows: name, priority, incremental recovery, compression.
		jPanelContent.add(
				jLabel1, 
				new GridBagConstraints(
						GridBagConstraints.RELATIVE, // gridx
						GridBagConstraints.RELATIVE, // gridy
						1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
						GridBagConstraints.NONE, 
						new Insets(15, 15, 10, 20),
						0, 0));
		jPanelContent.add(
				InputField, 
				new GridBagConstraints(
						GridBagConstraints.RELATIVE, // gridx
						GridBagConstraints.RELATIVE, // gridy
						0, 1, 0.0, 0.0, GridBagConstraints.WEST, 
						GridBagConstraints.NONE, 
						new Insets(15, 0, 10, 15),
						0, 0));

		jPanelContent.add(
				jLabel2, 
				new GridBagConstraints(
						GridBagConstraints.RELATIVE, // gridx
						GridBagConstraints.RELATIVE, // gridy
						1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
						GridBagConstraints.NONE, 
						new Insets(0, 15, 10, 20),
						0, 0));
		jPanelContent.add(
				priorityComboBox, 
				new GridBagConstraints(
						GridBagConstraints.RELATIVE, // gridx
						GridBagConstraints.RELATIVE, // gridy
						0, 1, 0.0, 0.0, GridBagConstraints.WEST, 
						GridBagConstraints.NONE, 
						new Insets(0, 0, 10, 15),
						0, 0));

		jPanelContent.add(
				getJLabelIncrementalRecovery(), 
				new GridBagConstraints(
						GridBagConstraints.RELATIVE, // gridx
						GridBagConstraints.RELATIVE, // gridy
						1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
						GridBagConstraints.NONE, 
						new Insets(0, 15, 10, 20),
						0, 0));		

		jPanelContent.add(
				jLabelIRValue, 
				new GridBagConstraints(
						GridBagConstraints.RELATIVE, // gridx
						GridBagConstraints.RELATIVE, // gridy
						0, 1, 0.0, 0.0, GridBagConstraints.WEST, 
						GridBagConstraints.NONE,
						new Insets(0, 0, 10, 15), 
						0, 0));

		jPanelContent.add(
				getJLabelRemoteAsyncCompress(), 
				new GridBagConstraints(
						GridBagConstraints.RELATIVE, // gridx
						GridBagConstraints.RELATIVE, // gridy
						1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
						GridBagConstraints.NONE, 
						new Insets(0, 15, 10, 20),
						0, 0));

		jPanelContent.add(
				getJComboBoxRemoteAsyncCompress(), 
				new GridBagConstraints(
						GridBagConstraints.RELATIVE, // gridx
						GridBagConstraints.RELATIVE, // gridy
						0, 1, 0.0, 0.0, GridBagConstraints.WEST, 
						GridBagConstraints.NONE, 
						new Insets(0, 0, 10, 15),
						0, 0));

		// pack sizes the dialog from preferred sizes such as the 240x24 controls, and a null
		// argument centers it on the screen.
		pack();
		setLocationRelativeTo(null);
	}

	/**
	 * Lazy getter, first called from jbInit; unlike the compression label, a colon is appended to
	 * the property text.
	 */
	private JLabel getJLabelIncrementalRecovery() {
		if (jLabelIncrementalRecovery == null) {
			jLabelIncrementalRecovery = new JLabel();
			jLabelIncrementalRecovery.setText(parent.getProperty("createVCVM_option_IncrementalRecovery")+":");
		}
		return jLabelIncrementalRecovery;
	}

	private JLabel getJLabelRemoteAsyncCompress() {
		if (jLabelRemoteAsyncCompress == null) {
			jLabelRemoteAsyncCompress = new JLabel();
			jLabelRemoteAsyncCompress.setText(parent.getProperty("createVCVM_option_Compression"));
		}
		return jLabelRemoteAsyncCompress;
	}	

	/**
	 * Public, so callers can read the selection: index 0 is "Disabled" and index 1 is "Enabled",
	 * and the first added item is selected by default.
	 */
	public JComboBox getJComboBoxRemoteAsyncCompress() {
		if (jComboBoxRemoteAsyncCompress == null) {
			jComboBoxRemoteAsyncCompress = new JComboBox();
			jComboBoxRemoteAsyncCompress.setPreferredSize(new Dimension(240, 24));
			jComboBoxRemoteAsyncCompress.addItem("Disabled");
			jComboBoxRemoteAsyncCompress.addItem("Enabled");
		}
		return jComboBoxRemoteAsyncCompress;
	}

	/**
	 * Returns {name, priority index as text}, for example {"vol1", "2"} when High is chosen;
	 * values are read whether or not the user cancelled, so callers must check flagCancel.
	 */
	public String[] Show(){
		pack();
		setVisible(true);
		String [] res = new String [2];
		res[0] = InputField.getText();
		res[1] = String.valueOf(priorityComboBox.getSelectedIndex());
		return res;
	}

	/**
	 * Reuses the dialog with a new title and first-label text and returns only the typed text; the
	 * priority row stays visible but is not returned.
	 */
	public String Show(String title, String message){
		this.setTitle(title);
		jLabel1.setText(message);
		pack();
		setVisible(true);
		return InputField.getText();
	}

	void jButtonCancel_actionPerformed(ActionEvent e){
		flagCancel = true;
		this.setVisible(false);
		dispose();
	}

	/**
	 * Clears the flag only here, so OK is the single path that yields flagCancel == false.
	 */
	void jButtonOK_actionPerformed(ActionEvent e){
		this.setVisible(false);
		flagCancel = false;
		dispose();
	}

	void this_focusGained(FocusEvent e){
	}

	/**
	 * Inner class that reads the outer dialog's parent for its texts; setText empties the list
	 * before refilling it, so calling it again to refresh the language keeps three items but
	 * resets the selection to the first.
	 */
	public class PriorityComboBox extends JComboBox implements SetTextCall{
		public PriorityComboBox(){
			setText();
		}

		public void makeItemStrings(){
			this.addItem(parent.getProperty("SplitMirror_CboxLow"));
			this.addItem(parent.getProperty("SplitMirror_CboxMedium"));
			this.addItem(parent.getProperty("SplitMirror_CboxHigh"));
		}

		public void setText(){
			this.removeAllItems();
			this.makeItemStrings();
		}
	}
}
