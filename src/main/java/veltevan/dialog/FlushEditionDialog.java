/*
 * A modal Swing dialog for adding or editing one flush entry (IP, platform, disk) in a BAT's flush
 * list. The caller first calls initValue with the BAT and TYPE_ADD or TYPE_EDIT, then shows the
 * dialog. In edit mode, the entry to load and replace is the row selected in the parent's flush
 * information dialog. OK checks the input, then writes a rebuilt array back through
 * setFlushInformation, refreshes the information dialog and calls ToolLib.initScheduleServer.
 * isClosed and isForward record how the dialog ended, so the caller can read them after the modal
 * show returns.
 */
package veltevan.dialog;

import autoraidclass.dataService.BAT;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import veltevan.MainFrame;
import veltevan.SetTextCall;
import veltevan.tool.ToolLib;

import tool.Tool;

public class FlushEditionDialog extends JDialog implements SetTextCall{
	protected MainFrame parent;
	/**
	 * Button and Escape logic lives here; it reads and writes the outer dialog's fields directly.
	 */
	Handler handler=new Handler();
	
	private JPanel jPanel1 = null;
	protected JPanel jPanelTop = null;
	private JPanel jPanelBottom = null;
	protected JButton jButtonOK = null;
	private JTextField jTextFieldIP = null;
	private JTextField jTextFieldDisk = null;
	protected JLabel jLabelIP = null;
	protected JLabel jLabelDisk = null;
	private JButton jButtonCancel = null;
	
	/**
	 * Set true by the window's close box or by cancel; the close box leaves isForward unchanged.
	 */
	protected boolean isClosed=false;
	/**
	 * False only after cancel; OK and every call to setVisible(true) set it back to true.
	 */
	protected boolean isForward;
	private JPanel jPanelContent = null;
	private JLabel jLabelOS = null;
	private JComboBox jComboBoxOS = null;
	private JLabel jLabelHint = null;

	/**
	 * Both are set by initValue, which must run before OK is pressed, because the OK handler reads
	 * bat and branches on type.
	 */
	private BAT bat=null;
	public static final int TYPE_ADD=0x01;
	public static final int TYPE_EDIT=0x02;
	int type=0;
	/**
	 * initialize builds every component here, so the lazy getters already return non-null fields
	 * by the time initValue runs.
	 */
	public FlushEditionDialog(MainFrame parent) {
		super(parent.desk, parent.getProperty("dialog_EditOutbandFlush_title"),
				true);
		this.parent=parent;
		initialize();
	}
	
	private void initialize() {
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				isClosed=true;
			}
		});
		// Escape is bound in the root pane's WHEN_IN_FOCUSED_WINDOW map so it works whichever
		// field has focus, and it takes the same path as Cancel.
		KeyStroke strokeEscape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0,
				false);
		AbstractAction actionEscape = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				handler.cancelButton_actionPerformed(null);
			}
		};
		this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(strokeEscape, "ESCAPE");
		this.getRootPane().getActionMap().put("ESCAPE",actionEscape);
		
		// pack must come before setLocationRelativeTo so the final size is known; a null argument
		// centres the dialog on the screen.
		this.setContentPane(getJPanel1());
		this.pack();
		this.setLocationRelativeTo(null);
		this.setText();
		this.repaint();
	}

	/**
	 * Add mode clears the inputs and selects the first platform. Edit mode needs a selected row in
	 * the information dialog's table, and that row's index must match the entry's position in
	 * getFlushInformation().
	 */
	public void initValue(BAT bat,int type){
		this.bat=bat;
		this.type=type;
		if(type==TYPE_ADD){
			jTextFieldIP.setText("");
			jComboBoxOS.setSelectedIndex(0);
			jTextFieldDisk.setText("");
		} else {
			// entries are stored as "ip,platform,disk"
			int index=parent.getFlushInformationDialog().getJTable().getSelectedRow();
			String[] flush=bat.getFlushInformation()[index].split("[,]");
			jTextFieldIP.setText(flush[0]);
			// The combo box is not editable, so a stored platform that is not in BAT.platform
			// leaves the previous selection in place.
			jComboBoxOS.setSelectedItem(flush[1]);
			jTextFieldDisk.setText(flush[2]);
		}
	}
	
	public boolean isClosed() {
		return isClosed;
	}
	
	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			jPanel1 = new JPanel();
			jPanel1.setLayout(new BorderLayout());
			jPanel1.add(getJPanelContent(), BorderLayout.CENTER);
			jPanel1.add(getJPanelBottom(), BorderLayout.SOUTH);
		}
		return jPanel1;
	}

	/**
	 * Labels sit in column 0 and inputs in column 1. Rows 0 to 2 hold IP, platform and disk, and
	 * row 3 puts the hint under the inputs. weightx 1.0 on the input cells gives that column any
	 * spare width.
	 */
	protected JPanel getJPanelTop() {
		if (jPanelTop == null) {
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.gridx = 1;
			gridBagConstraints9.insets = new Insets(10, 10, 10, 25);
			gridBagConstraints9.anchor = GridBagConstraints.WEST;
			gridBagConstraints9.gridy = 3;
			jLabelHint = new JLabel();
			jLabelHint.setText(parent.getProperty("virtualVolFlush_Hint"));
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.fill = GridBagConstraints.NONE;
			gridBagConstraints8.gridx = 1;
			gridBagConstraints8.gridy = 1;
			gridBagConstraints8.anchor = GridBagConstraints.WEST;
			gridBagConstraints8.insets = new Insets(10, 10, 0,0);
			gridBagConstraints8.weightx = 1.0D;
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 0;
			gridBagConstraints7.anchor = GridBagConstraints.WEST;
			gridBagConstraints7.insets = new Insets(10, 10, 0, 0);
			gridBagConstraints7.gridy = 1;
			jLabelOS = new JLabel();
			jLabelOS.setText(parent.getProperty("virtualVolFlush_Col_Platform") + ":");
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.fill = GridBagConstraints.NONE;
			gridBagConstraints5.anchor = GridBagConstraints.WEST;
			gridBagConstraints5.gridy = 2;
			gridBagConstraints5.insets = new Insets(10, 10, 0, 0);
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 0;
			gridBagConstraints4.gridy = 0;
			gridBagConstraints4.fill = GridBagConstraints.NONE;
			gridBagConstraints4.anchor = GridBagConstraints.WEST;
			gridBagConstraints4.insets = new Insets(10, 10, 0, 0);
			jLabelDisk = new JLabel();
			jLabelDisk.setText(parent.getProperty("virtualVolFlush_Col_Disk")+":");
			jLabelIP = new JLabel();
			jLabelIP.setText(parent.getProperty("virtualVolFlush_Col_IP") + ":");
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.fill = GridBagConstraints.NONE;
			gridBagConstraints2.gridx = 1;
			gridBagConstraints2.gridy = 2;
			gridBagConstraints2.insets = new Insets(10, 10, 0, 25);
			gridBagConstraints2.anchor = GridBagConstraints.WEST;
			gridBagConstraints2.weightx = 1.0D;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.NONE;
			gridBagConstraints.gridx = 1;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.insets = new Insets(10, 10, 0, 0);
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.weightx = 1.0;
			jPanelTop = new JPanel();
			jPanelTop.setLayout(new GridBagLayout());
			jPanelTop.setBorder(BorderFactory.createTitledBorder(BorderFactory
					.createEtchedBorder(EtchedBorder.RAISED), "",
					TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, new java.awt.Font(
							"Dialog", 1, 12), new java.awt.Color(51, 51, 51)));
			jPanelTop.add(getJTextFieldIP(), gridBagConstraints);
			jPanelTop.add(getJComboBoxOS(), gridBagConstraints8);
			jPanelTop.add(getJTextFieldDisk(), gridBagConstraints2);
			jPanelTop.add(jLabelHint, gridBagConstraints9);
			jPanelTop.add(jLabelIP, gridBagConstraints4);
			jPanelTop.add(jLabelOS, gridBagConstraints7);
			jPanelTop.add(jLabelDisk, gridBagConstraints5);
		}
		return jPanelTop;
	}

	private JPanel getJPanelBottom() {
		if (jPanelBottom == null) {
			FlowLayout flowLayout3;
			flowLayout3 = new FlowLayout();
			flowLayout3.setAlignment(FlowLayout.CENTER);
			flowLayout3.setVgap(12);
			flowLayout3.setHgap(15);
			jPanelBottom = new JPanel();
			jPanelBottom.setLayout(flowLayout3);
			jPanelBottom.add(getJButtonOK(), null);
			jPanelBottom.add(getJButtonCancel(), null);
		}
		return jPanelBottom;
	}

	private JButton getJButtonOK() {
		if (jButtonOK == null) {
			jButtonOK = new JButton();
			jButtonOK.setAction(new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					isForward=true;
					handler.btn_ok_actionPerformed(e);
				}
			});
		}
		// setAction takes the button text from the action, which has no name, so the text must be
		// set after it. These lines run on every call, not only the first.
		jButtonOK.setPreferredSize(new Dimension(80, 22));
		jButtonOK.setBackground(MainFrame.buttonColor);
		jButtonOK.setText(parent.getProperty("ButOk"));
		return jButtonOK;
	}

	public JTextField getJTextFieldIP() {
		if (jTextFieldIP == null) {
			jTextFieldIP = new JTextField();
			jTextFieldIP.setPreferredSize(new Dimension(180, 22));
		}
		return jTextFieldIP;
	}
	
	public JTextField getJTextFieldDisk() {
		if (jTextFieldDisk == null) {
			jTextFieldDisk = new JTextField();
			jTextFieldDisk.setPreferredSize(new Dimension(270, 22));
		}
		return jTextFieldDisk;
	}
	
	/**
	 * On show, the dialog re-packs and resets both flags so each opening starts as not closed and
	 * forward. The dialog is modal, so super.setVisible(true) blocks until the dialog is hidden.
	 */
	public void setVisible(boolean isopen){
		if(isopen){
			this.pack();
			this.isClosed=false;
			this.isForward=true;
		}
		super.setVisible(isopen);
	}
	
	/**
	 * Required by SetTextCall; initialize calls it, and it does nothing here.
	 */
	public void setText(){
		
	}

	private JButton getJButtonCancel() {
		if (jButtonCancel == null) {
			jButtonCancel = new JButton();
			jButtonCancel.setAction(new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					handler.cancelButton_actionPerformed(e);
				}
			});
		}
		jButtonCancel.setPreferredSize(new Dimension(80, 22));
		jButtonCancel.setBackground(MainFrame.buttonColor);
		jButtonCancel.setText(parent.getProperty("ButCancel"));
		return jButtonCancel;
	}
	
	public boolean isForward(){
		return isForward;
	}

	private JPanel getJPanelContent() {
		if (jPanelContent == null) {
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.gridx = 0;
			gridBagConstraints10.insets = new Insets(15, 15, 0, 15);
			gridBagConstraints10.gridy = 0;
			jPanelContent = new JPanel();
			jPanelContent.setLayout(new GridBagLayout());
			jPanelContent.add(getJPanelTop(), gridBagConstraints10);
		}
		return jPanelContent;
	}

	/**
	 * Items follow BAT.platform order, so index 0 is the platform preselected in add mode.
	 */
	private JComboBox getJComboBoxOS() {
		if (jComboBoxOS == null) {
			jComboBoxOS = new JComboBox();
			jComboBoxOS.setPreferredSize(new Dimension(180, 22));
			jComboBoxOS.setEditable(false);
			for(int i=0;i<BAT.platform.length;i++){
				jComboBoxOS.addItem(BAT.platform[i]);
			}
		}
		return jComboBoxOS;
	}
	
	class Handler{
		/**
		 * Called with a null event from the Escape binding. If the information dialog is open, it
		 * is brought forward so the user returns to it.
		 */
		public void cancelButton_actionPerformed(ActionEvent e){
			isForward=false;
			isClosed=true;
			FlushEditionDialog.this.setVisible(false);
			if(parent.getFlushInformationDialog().isVisible()){
				parent.getFlushInformationDialog().toFront();
			}
		}
		
		/**
		 * The checks run in order: disk, then IP, then duplicate. The first failure shows a
		 * warning and returns with the dialog still open and bat unchanged.
		 */
		public void btn_ok_actionPerformed(ActionEvent e){
			// The trimmed-length test already covers the empty string. The disk value is checked
			// trimmed but stored as typed, while the IP is stored trimmed.
			if(jTextFieldDisk.getText().trim().length()==0||jTextFieldDisk.getText().equals(""))
			{
				JOptionPane.showMessageDialog(parent, parent.getProperty("message_invalidDisk") ,parent.getProperty("message_title_warning"), JOptionPane.WARNING_MESSAGE);	
					return ;
			}
			if(!MainFrame.isValidIp(jTextFieldIP.getText().trim())){
				JOptionPane.showMessageDialog(parent,parent.getProperty("addIPAddrInvalid"),parent.getProperty("message_title_warning"), JOptionPane.WARNING_MESSAGE);
				return ;
			}
			// The candidate goes to the duplicate check in the same IP, platform, disk order in
			// which it is later joined and stored.
			if(ToolLib.checkIfFlushDataExist(bat, new String[]{jTextFieldIP.getText().trim(),jComboBoxOS.getSelectedItem().toString(),jTextFieldDisk.getText()}))
			{
				JOptionPane.showMessageDialog(parent,parent.getProperty("message_flushDataAlreadyExists"),parent.getProperty("message_title_warning"), JOptionPane.WARNING_MESSAGE);
				return ;
			}
			
			// adding appends a new entry (or starts a new list), editing replaces the selected row
			String[] flush=bat.getFlushInformation();
			int length=0;
			int updateIndex=0;
			// An empty attribute string means no entries yet, so the new list has one slot at
			// index 0, and flush is never indexed.
			if(type==TYPE_ADD&&bat.getFlushInformationAttribute().equals("")){
				length=1;
			}else if(type==TYPE_ADD){
				length=flush.length+1;
				updateIndex=length-1;
			} else if(type==TYPE_EDIT){
				length=flush.length;
				updateIndex=parent.getFlushInformationDialog().getJTable().getSelectedRow();
			}
			
			// A new array is built rather than changing flush in place, and it is handed back
			// whole to setFlushInformation.
			String[] newFlush=new String[length];
			for(int index=0;index<newFlush.length;index++){
				if(index==updateIndex){
					newFlush[index]=jTextFieldIP.getText().trim()+","+jComboBoxOS.getSelectedItem()+","+jTextFieldDisk.getText();
				} else {
					newFlush[index]=flush[index];
				}
			}
			
			// bat is updated before the dialog hides and the information dialog reloads from it
			// through initValue. If initScheduleServer then throws, bat already holds the new
			// list, and the error path hides the progress message and shows an error.
			try{
				bat.setFlushInformation(newFlush);
				FlushEditionDialog.this.setVisible(false);
				if(parent.getFlushInformationDialog().isVisible()){
					parent.getFlushInformationDialog().initValue(bat);
					parent.getFlushInformationDialog().toFront();
				}
				ToolLib.initScheduleServer(parent);
			}catch(Exception ec){
				Tool.printDebugMsg("Set flush setting failed ", ec);
				parent.getProgressMessage().setVisible(false);
				JOptionPane.showMessageDialog(parent, parent.getProperty("message_setFlushAgentFail"), parent.getProperty("message_title_error"), JOptionPane.ERROR_MESSAGE);
			}
		}
	}
}
