/*
 * Shows the introduction page of the quick installation wizard: a wizard icon beside a read-only
 * styled text pane, with a start button below. All visible text comes from the parent frame's
 * localized properties. jbInit builds the layout once, and setText reloads the button label, the
 * root tree node's name and the introduction text so the current properties can be reapplied. The
 * parent's navigation tree uses getRootNode and getTreeSelectionListener, and selecting the root
 * node swaps this pane into the frame's action view. The start button checks license, drive and
 * limit conditions before it opens the wizard.
 */
package veltevan.Installation;

import com.borland.jbcl.control.GroupBox;
import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.tree.DefaultMutableTreeNode;

import veltevan.MainFrame;
import veltevan.SetTextCall;
import veltevan.message.JOptionPanel;
import veltevan.tool.ToolLib;
import veltevan.wizard.VirtualWizard;

import tool.SwingWorker;
import tool.Tool;

public class InstallWizardPane extends JPanel implements SetTextCall  {
	MainFrame parent;
	GroupBox topPane=new GroupBox(); 
	JPanel txtOuterPane=new JPanel();
	JPanel btmPane=new JPanel();
	JTextPane txtPane=new JTextPane();
	JOptionPanel msg;
	NaviTreeSelectionListener treeListener;
	DefaultMutableTreeNode rootNode;
	JButton btnAdvanceWizard=new JButton();
	/**
	 * Shared text styles that both use 12-point Helvetica and differ only in colour; only BLACK is
	 * applied in this class.
	 */
	static SimpleAttributeSet BLACK=new SimpleAttributeSet();
	static SimpleAttributeSet RED=new SimpleAttributeSet();
	static{
		StyleConstants.setForeground(BLACK,Color.black);
		StyleConstants.setFontFamily(BLACK,"Helvetica");
		StyleConstants.setFontSize(BLACK,12);
		StyleConstants.setForeground(RED,Color.red);
		StyleConstants.setFontFamily(RED,"Helvetica");
		StyleConstants.setFontSize(RED,12);
	}

	/**
	 * jbInit must succeed for setText to run, and setText is what creates treeListener; if jbInit
	 * throws, the error is only logged and getTreeSelectionListener returns null.
	 */
	public InstallWizardPane(MainFrame parent){
		this.parent=parent;
		this.msg=this.parent.msg;
		try{
			jbInit();
			setText();
		}catch(Exception e){
			Tool.printDebugMsg(e);
			e.printStackTrace();
		}
		this.revalidate();
		this.repaint();
	}
	
	/**
	 * Must run after jbInit, since it dereferences rootNode. Each call replaces treeListener with
	 * a new instance, so a listener fetched earlier is no longer the one this method returns.
	 */
	public void setText(){
		treeListener=new NaviTreeSelectionListener();
		btnAdvanceWizard.setText(parent.getProperty("installationWizardG6_start"));
		rootNode.setUserObject(parent.getProperty("configQuickInstallationWizardG6"));
		try{
			// Clearing the whole document first keeps repeated calls from appending the title and
			// content a second time.
			txtPane.getDocument().remove(0,txtPane.getDocument().getLength());
			txtPane.getDocument().insertString(txtPane.getDocument().getLength(),parent.getProperty("installationWizardG6_indroduce_title"),BLACK);
			txtPane.getDocument().insertString(txtPane.getDocument().getLength(),parent.getProperty("installationWizardG6_indroduce_content"),BLACK);
		}catch(BadLocationException e){
			Tool.printDebugMsg(e);
			e.printStackTrace();
		}
		this.revalidate();
		this.repaint();		
	}

	private void jbInit() throws Exception {
		rootNode=new DefaultMutableTreeNode(this.parent.getProperty("configQuickInstallationWizardG6"));
		rootNode.setUserObject(this.parent.getProperty("configQuickInstallationWizardG6"));
		topPane.setLayout(new BorderLayout());
		ImageIcon imageIcon = parent.getImageIcon("wizardIcon");
		JLabel label = new JLabel(imageIcon,SwingConstants.LEFT);
		txtOuterPane.setLayout(new BorderLayout());
		btmPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		topPane.setBackground(parent.mainBackground);
		txtOuterPane.setBackground(parent.mainBackground);
		btmPane.setBackground(parent.mainBackground);
		btnAdvanceWizard.setText(this.parent.getProperty("installationWizardG6_start"));
		btnAdvanceWizard.setBackground(parent.buttonColor);

		btnAdvanceWizard.addActionListener(new InstallWizard_btnAdvanceWizard_actionAdapter(this));
		txtPane.setBackground(topPane.getBackground());
		// All three sizes are pinned to 300 by 328 so the layout keeps the text pane at that fixed
		// size.
		txtPane.setMaximumSize(new Dimension(300, 328));
		txtPane.setMinimumSize(new Dimension(300, 328));
		txtPane.setPreferredSize(new Dimension(300, 328));
		txtPane.getDocument().insertString(txtPane.getDocument().getLength(),parent.getProperty("installationWizardG6_indroduce_title"),BLACK);
		txtPane.getDocument().insertString(txtPane.getDocument().getLength(),parent.getProperty("installationWizardG6_indroduce_content"),BLACK);
		txtPane.setEditable(false);
		txtOuterPane.add(txtPane, BorderLayout.CENTER);
		topPane.add(label,BorderLayout.WEST);
		topPane.add(txtOuterPane,BorderLayout.CENTER);
		btmPane.add(btnAdvanceWizard, null);
		this.setLayout(new VerticalFlowLayout());
		this.add(topPane, null);
		this.add(btmPane, null);
		this.setBackground(parent.mainBackground);
		this.revalidate();
		this.repaint();
	}

	/**
	 * Opens the wizard only when both license checks pass and none of the three conditions below
	 * applies; the first condition that applies shows its message and nothing else happens.
	 */
	void btnAdvanceWizard_actionPerformed(ActionEvent e) {
		if((ToolLib.canCreateVirtualLV(parent))&&(ToolLib.canCreateVV(parent))){
			// The drive check comes first, so with no available non-LD disk the limit checks are
			// never reached.
			if(parent.getAvailableNonLdDisk().size()==0){
				msg.showMessageDialog(parent.getProperty("configQuickInstallMessage_availableDrive"),parent.getProperty("notificationDialogTitle_Info"),JOptionPane.INFORMATION_MESSAGE);
			}else if(ToolLib.checkSpecMaxLD(parent)){
				msg.showMessageDialog(parent.getProperty("VirtualWizard_exceedSpecMaxLD"),parent.getProperty("notificationDialogTitle_Info"),JOptionPane.INFORMATION_MESSAGE);
			}else if(ToolLib.checkSpecMaxVLv(parent)){
				msg.showMessageDialog(parent.getProperty("VirtualWizard_exceedSpecMaxLV"),parent.getProperty("notificationDialogTitle_Info"),JOptionPane.INFORMATION_MESSAGE);
			}else{
				VirtualWizard vw=new VirtualWizard(parent);
				vw.setVisible(true);
			}
		}else{
			// A license failure is shown as an error dialog directly through JOptionPane rather
			// than through the frame's msg panel.
			JOptionPane.showMessageDialog(parent,
		            parent.getProperty("message_addPoolFailed_License_Expired"),
		            parent.getProperty("message_title_error"),
		            JOptionPane.ERROR_MESSAGE);
			return;
		}
	}

	public TreeSelectionListener getTreeSelectionListener(){
		return treeListener;
	}
	public DefaultMutableTreeNode getRootNode(){
		return rootNode;
	}
	class NaviTreeSelectionListener implements  TreeSelectionListener{
		public void valueChanged(TreeSelectionEvent e) {
			DefaultMutableTreeNode selectedNode=(DefaultMutableTreeNode)((JTree)e.getSource()).getLastSelectedPathComponent();
			// Clearing the selection fires this listener with no selected node, so that case is
			// ignored.
			if(selectedNode==null)return;
			// Matching is by equality with the current localized label, which setText also writes
			// into rootNode, so the match still holds after the text is reloaded.
			if(selectedNode.getUserObject().equals(parent.getProperty("configQuickInstallationWizardG6"))){
				parent.setCursorStartWait();
				parent.m_loadingDlg.setModal(true);
				parent.m_loadingDlg.setMyIcon(parent.getImageIcon("loadingGif"));
				// The worker swaps this pane into the frame's action viewport; its finally block
				// hides the loading dialog and restores the cursor even when the swap throws.
				SwingWorker worker = new SwingWorker() {
					@Override
					public Object construct() {
						try{
							parent.actionViewPane.getViewport().removeAll();
							parent.actionViewPane.getViewport().add(InstallWizardPane.this);
						}catch(Exception ex){
							Tool.printDebugMsg(ex);
						}finally{
							parent.m_loadingDlg.setVisible(false);
							parent.setCursorStopWait();						
						}
						return this;
					}
				};
				// The worker starts before the modal dialog is shown, because making a modal
				// dialog visible blocks this call until the dialog is hidden again.
				worker.start();
				parent.m_loadingDlg.setVisible(true);
			}
		}
	}
		
	/**
	 * Forwards start-button clicks to btnAdvanceWizard_actionPerformed on the pane it was built
	 * with.
	 */
	class InstallWizard_btnAdvanceWizard_actionAdapter implements java.awt.event.ActionListener {
		InstallWizardPane adaptee;

		InstallWizard_btnAdvanceWizard_actionAdapter(InstallWizardPane adaptee) {
		this.adaptee = adaptee;
		}
		public void actionPerformed(ActionEvent e) {
			adaptee.btnAdvanceWizard_actionPerformed(e);
		}
	}	
	
}
