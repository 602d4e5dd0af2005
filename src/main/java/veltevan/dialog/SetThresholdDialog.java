/*
 * Abstract modal dialog for setting a space threshold: a percent field and a policy-level combo.
 * Subclasses supply setText for their texts and butOk for the OK action; Cancel only hides the
 * dialog. initialize builds the content with lazy getters, calls setText, and then loads the
 * percent value and the policy level. Policy levels are 1-based while combo indices are 0-based;
 * initialize subtracts one and getPolicyCode adds it back. SASOrBAS carries a caller-supplied
 * object for the subclass to use.
 */
package veltevan.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import veltevan.MainFrame;
import veltevan.SetTextCall;

public abstract class SetThresholdDialog extends JDialog implements SetTextCall {
	/**
	 * Default item texts; the combo takes one item per entry, built when the panel is first
	 * created.
	 */
	protected String[] policyStr = {"Notify Event Only.", "Warning Event Only.", "Critical Event Only."};
	protected MainFrame parent = null;
	/**
	 * Holds TYPE_EDIT or TYPE_CREATE as passed to initialize, for subclasses to read.
	 */
	protected int setCreate;
	private  JPanel jPanel = null;
	protected JLabel jLabelThreshold = null;
	protected JLabel jLabelPolicy = null;
	private JComboBox jComboBoxLvType = null;
	private JPanel jPanelTop = null;
	private JPanel jPanelBottom = null;
	private JButton jButtonOK = null;
	private JButton jButtonCancel = null;
	private JTextField jTextPercent = null;
	private JLabel jLabel1 = null;
	private JPanel jPanel1 = null;
	public final static int TYPE_EDIT = 0;
	public final static int TYPE_CREATE = 1;
	public Object SASOrBAS = null;

	public SetThresholdDialog(MainFrame parent, String[] policyStr) {
		super(parent.desk, parent.getProperty("spaceThreshold_DialogTitle"), true);
		// Must be assigned before initialize, because the combo is filled from policyStr while
		// initialize builds the panel.
		this.policyStr = policyStr;
		this.parent = parent;
		// Both constructors start in edit mode with 50 percent, level 1 (first item) and no
		// object; callers may call initialize again with real values.
		initialize(TYPE_EDIT, 50, 1, null);
	}
	
	public SetThresholdDialog(MainFrame parent) {
		super(parent.desk, parent.getProperty("spaceThreshold_DialogTitle"), true);
		this.parent = parent;
		initialize(TYPE_EDIT, 50, 1, null);
	}
	
	/**
	*@param setCreate TYPE_EDIT=Modify 
	*@param percant threshold value in percent
	*@param lvType policyType
	*@param SASOrBAS SAS or BAS object
	*/
	public void initialize(int setCreate, int percant, int lvType, Object SASOrBAS) {
		// A second call reuses the existing panel, since every getter returns its cached
		// component, and only reloads the values.
		this.setCreate = setCreate;
		this.setSize(new Dimension(459, 248));
		this.setContentPane(getJPanel());
		pack();
		// setText is abstract and runs here from the superclass constructor, before a subclass's
		// own field initializers have run.
		setText();
		
		// jTextPercent exists only after getJPanel has built the content, so this line depends on
		// the setContentPane call above.
		jTextPercent.setText(Integer.toString(percant));
		// Level 1 maps to index 0, for example level 3 to index 2; a level outside
		// 1..policyStr.length makes setSelectedIndex throw IllegalArgumentException.
		jComboBoxLvType.setSelectedIndex(lvType-1);
		this.SASOrBAS = SASOrBAS;
		setLocationRelativeTo(null);
	}
	
	public abstract void setText();

	protected  JPanel getJPanel() {
		if (jPanel == null) {
			// Both labels are created before getJPanelTop because it adds them directly; adding a
			// null component would throw a NullPointerException.
			jLabelPolicy = new JLabel();
			jLabelPolicy.setText(parent.getProperty("dialog_setThreshold_policyCode"));
			jLabelThreshold = new JLabel();
			jLabelThreshold.setText(parent.getProperty("dialog_setThreshold_ThresholdValue"));
			jPanel = new JPanel();
			jPanel.setBackground(MainFrame.mainBackground);
			jPanel.setLayout(new BorderLayout());
			jPanel.add(getJPanelTop(), BorderLayout.CENTER);
			jPanel.add(getJPanelBottom(), BorderLayout.SOUTH);
		}
		return jPanel;
	}
	
	protected  JComboBox getJComboBoxLvType() {
		if (jComboBoxLvType == null) {
			jComboBoxLvType = new JComboBox();
			for(int i = 0 ; i < policyStr.length ; i++){
				jComboBoxLvType.addItem(policyStr[i]);
			}
		}
		return jComboBoxLvType;
	}
	
	protected JPanel getJPanelTop() {
		if (jPanelTop == null) {
			// Grid: row 0 has the threshold label and the percent panel, row 1 has the policy
			// label and the combo, which alone stretches horizontally (weightx 1).
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 1;
			gridBagConstraints2.fill = GridBagConstraints.NONE;
			gridBagConstraints2.insets = new Insets(0, 15, 0, 16);
			gridBagConstraints2.anchor = GridBagConstraints.WEST;
			gridBagConstraints2.gridy = 0;
			// jLabel1 is created here because getJPanel1, called below, adds it to its panel.
			jLabel1 = new JLabel();
			jLabel1.setText("%");
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints1.gridy = 1;
			gridBagConstraints1.weightx = 1.0;
			gridBagConstraints1.ipady = 0;
			gridBagConstraints1.ipadx = 0;
			gridBagConstraints1.insets = new Insets(0, 20, 10, 15);
			gridBagConstraints1.anchor = GridBagConstraints.NORTH;
			gridBagConstraints1.gridx = 1;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.insets = new Insets(0, 20, 10, 0);
			gridBagConstraints.gridy = 1;
			gridBagConstraints.ipady = 0;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.gridx = 0;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.insets = new Insets(20, 20, 10, 0);
			gridBagConstraints3.gridy = 0;
			gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints3.anchor = GridBagConstraints.WEST;
			gridBagConstraints3.gridx = 0;
			jPanelTop = new JPanel();
			jPanelTop.setBackground(MainFrame.mainBackground);
			jPanelTop.setLayout(new GridBagLayout());
			jPanelTop.add(jLabelThreshold, gridBagConstraints3);
			jPanelTop.add(jLabelPolicy, gridBagConstraints);
			jPanelTop.add(getJPanel1(), gridBagConstraints2);
			jPanelTop.add(getJComboBoxLvType(), gridBagConstraints1);
		}
		return jPanelTop;
	}

	protected JPanel getJPanelBottom() {
		if (jPanelBottom == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.CENTER);
			flowLayout.setVgap(6);
			flowLayout.setHgap(15);
			jPanelBottom = new JPanel();
			jPanelBottom.setBackground(MainFrame.mainBackground);
			jPanelBottom.setLayout(flowLayout);
			jPanelBottom.add(getJButtonOK(), null);
			jPanelBottom.add(getJButtonCancel(), null);
		}
		return jPanelBottom;
	}

	/**
	 * Converts the 0-based combo index back to a level, for example "Warning Event Only." at index
	 * 1 gives 2; valid only after initialize has built the combo.
	 */
	public int getPolicyCode(){
		return this.jComboBoxLvType.getSelectedIndex()+1;
	}

	/**
	 * The OK action ignores the returned value and does not hide the dialog, so the subclass
	 * decides whether to close it.
	 */
	public abstract boolean butOk();

	protected JButton getJButtonOK() {
		if (jButtonOK == null) {
			jButtonOK = new JButton();
			// An unnamed action leaves the button without text.
			jButtonOK.setAction(new AbstractAction(){
				public void actionPerformed(ActionEvent e){
					butOk();
				}
			});
			jButtonOK.setBackground(MainFrame.buttonColor);
			jButtonOK.setPreferredSize(new Dimension(100, 22));
		}
		return jButtonOK;
	}

	protected JButton getJButtonCancel() {
		if (jButtonCancel == null) {
			jButtonCancel = new JButton();
			jButtonCancel.setAction(new AbstractAction(){
				public void actionPerformed(ActionEvent e){
					// Cancel only hides the dialog; it sets no flag and does not dispose it, so it
					// can be shown again with its current values.
					setVisible(false);
				}
			});
			jButtonCancel.setBackground(MainFrame.buttonColor);
			jButtonCancel.setPreferredSize(new Dimension(100, 22));
		}
		return jButtonCancel;
	}

	protected JTextField getJTextPercent() {
		if (jTextPercent == null) {
			// Created without a formatter, so it accepts any text; the threshold is held as plain
			// text.
			jTextPercent = new JFormattedTextField();
			jTextPercent.setPreferredSize(new Dimension(80, 22));
		}
		return jTextPercent;
	}

	/**
	 * Left-aligned row holding the percent field followed by the "%" label.
	 */
	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			FlowLayout flowLayout1 = new FlowLayout();
			flowLayout1.setAlignment(FlowLayout.LEFT);
			jPanel1 = new JPanel();
			jPanel1.setBackground(MainFrame.mainBackground);
			jPanel1.setLayout(flowLayout1);
			jPanel1.add(getJTextPercent(), null);
			jPanel1.add(jLabel1, null);
		}
		return jPanel1;
	}
}
