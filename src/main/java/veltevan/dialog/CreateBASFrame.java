/*
 * Dialog that creates a BAS from one partition picked in an embedded partition pane, and can
 * attach a purge schedule to it. showIt resets the form and keeps the purge controls and OK
 * disabled until a left-click in the pane enables them. OK runs its checks in a fixed order, then
 * starts a SwingWorker while the parent's progress message is shown. The worker converts a time
 * threshold to seconds, creates the BAS through ToolLib and replaces its backups with one
 * prune-only schedule. It then sends that schedule to the device, reloads the device's BAS data
 * and refreshes the snapshot pane.
 */
package veltevan.dialog;

import autoraidclass.EIException;
import autoraidclass.dataService.BAS;
import autoraidclass.dataService.BAT;
import autoraidclass.dataService.BackupSchedule;
import autoraidclass.dataService.SAS;

import com.borland.jbcl.control.GroupBox;
import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import veltevan.DummyLD;
import veltevan.DummyLV;
import veltevan.DummySAS;
import veltevan.InternalDialog;
import veltevan.MainFrame;
import veltevan.SetTextCall;
import veltevan.message.JOptionPanel;
import veltevan.snapshot.SnapshotPane;
import veltevan.snapshot.VLvPartitionPane;
import veltevan.tool.ToolLib;

import tool.SwingWorker;
import tool.Tool;

public class CreateBASFrame extends InternalDialog implements SetTextCall{
	/**
	 * This value is shown in the disabled max-count field on every showIt and is also the largest
	 * count OK accepts; a count of 0 or below is rejected as well.
	 */
	public static int DEFAULT_MAX_BATS=128;
	MainFrame parent;
	SnapshotPane sPanel;
	JPanel groupBox1 = new JPanel();
	JPanel jPanel1 = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	GroupBox groupBox2 = new GroupBox();
	JPanel ingroupBox2 = new JPanel();
	JPanel jPanel2 = new JPanel();

	JPanel jPanel3 = new JPanel();

	JButton but_cancel = new JButton();
	JButton but_ok = new JButton();
	GridBagLayout gridBagLayout1 = new GridBagLayout();

	JLabel jLabel3 = new JLabel();
	JTextField txt_maxBatCount=new JTextField(5);
	GridBagLayout gridBagLayout2 = new GridBagLayout();
	FlowLayout flowLayout1 = new FlowLayout();
	FlowLayout flowLayout2 = new FlowLayout();
	/**
	 * Replaced on each showIt call; the no-argument overload stores null here.
	 */
	DummySAS selSAS;
	JLabel jLabel4 = new JLabel();
	JOptionPanel msg;


	/**
	 * Rebuilt by reInitLdLvListModel on each showIt from the device's lstmodLdLvAll.
	 */
	DefaultListModel allLdLvListModel = new DefaultListModel();
	JLabel lab_pruneUnit= new JLabel();
	
	//for schedule purge
	JPanel purgePane=new JPanel();
	JLabel jLabelType=new JLabel();
	JComboBox cbx_purgeType=new JComboBox();
	JLabel jLabelValue=new JLabel();
	JTextField txt_purgeValue=new JTextField();
	JComboBox cbxPeriod=new JComboBox();
	JPanel jPanelValue=new JPanel();
	JLabel lab_purgeUnit= new JLabel();
	
    /**
     * Created lazily by getLvPartPane, so jbInit and the handlers share one instance; it supplies
     * the partition list and the selected BAT.
     */
    LvPartitionPaneForAssignment lvPartPane;
	int []rv=null;
	/**
	 * The layout is built before the localized text is applied; any exception is logged and
	 * printed, not rethrown.
	 */
	public CreateBASFrame(SnapshotPane sPanel, MainFrame parent) {
		super(parent, "", true, false);
		this.parent = parent;
		this.sPanel= sPanel;
		msg = parent.msg;
		try {
			jbInit();
			setText();
		}
		catch (Exception ex) {
			Tool.printDebugMsg(ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Passing null centers the dialog on the screen before it is shown; resizing is turned off
	 * after every call, whether showing or hiding.
	 */
	public void setVisible(boolean f) {
		if (f) {
			setLocationRelativeTo(null);
		}
		super.setVisible(f);
		setResizable(false);
	}

	/**
	 * Pulls every label from the parent's property table. The order of cbx_purgeType matters:
	 * index 0 is the time threshold and index 1 the BAT count, and both the listener and the
	 * worker test by index. Refilling the empty combo selects its first item, which fires the
	 * listener once it is registered.
	 */
	public void setText(){
		this.setTitle(parent.getProperty("configSnapshot_createBAS"));
		this.groupBox2.setLabel(parent.getProperty("configSnapshot_LDLVGroup"));
		this.but_ok.setText(parent.getProperty("ButOk"));
		this.but_cancel.setText(parent.getProperty("ButCancel"));
		this.jLabel3.setText(parent.getProperty("configSnapshot_MaxBATCount")+" :");
		this.jLabelType.setText(parent.getProperty("snapshotSchedule_purgeThresholdType")+" :");
		this.jLabelValue.setText(parent.getProperty("snapshotSchedule_purgeThresholdValue") + " :");
		this.cbx_purgeType.removeAllItems();
		this.cbx_purgeType.addItem(parent.getProperty("snapshotSchedule_inTime"));
		this.cbx_purgeType.addItem(parent.getProperty("snapshotSchedule_inBATCount"));
	}
	public void showIt() {
		showIt(null);
	}
	/**
	 * Resets the form for a new BAS: the max count is fixed at DEFAULT_MAX_BATS, and the purge
	 * controls and OK stay disabled until a partition is left-clicked in the pane.
	 */
	public void showIt(DummySAS s) {
		selSAS = s;//re-init
		reInitLdLvListModel();
		getLvPartPane().unSelectLdLv();
		txt_maxBatCount.setText(DEFAULT_MAX_BATS+"");
		txt_maxBatCount.setEnabled(false);
		
		cbx_purgeType.setEnabled(false);
		this.txt_purgeValue.setEditable(false);
		this.cbxPeriod.setEnabled(false);
		but_ok.setEnabled(false);
		pack();
		setVisible(true);
	}
	/**
	 * An LD is kept only if it is not bad or getRaidLv() is 0, canOperate returns true and its
	 * logicalVolumeId is 0; every LV is kept.
	 */
	void reInitLdLvListModel() {
		allLdLvListModel.removeAllElements();
    	for(int j=0;j<parent.getCurrentDevice().lstmodLdLvAll.size();j++){
    		Object o=parent.getCurrentDevice().lstmodLdLvAll.elementAt(j);
    		if(o instanceof DummyLD){
    			DummyLD dld=(DummyLD)o;
	        	if((!dld.isBad() || dld.getRaidLv() == 0) && dld.canOperate() && dld.logicalVolumeId == 0) 
	        		{allLdLvListModel.addElement(o);}	            
    		}
    		else if(o instanceof DummyLV){
    			DummyLV dvv=(DummyLV)o;
    			allLdLvListModel.addElement(o);
    		}
    	}				
	}
	/**
	 * Builds the panel tree, registers the purge-type listener and the button adapters, and
	 * colours each panel from the parent.
	 */
	private void jbInit() throws Exception {
		this.jPanel1.setLayout(new VerticalFlowLayout());
		this.groupBox2.setLayout(new VerticalFlowLayout());
		ingroupBox2.setLayout(new BorderLayout());
		flowLayout1.setAlignment(FlowLayout.LEFT);
		jPanel2.setLayout(gridBagLayout1);
		flowLayout2.setAlignment(FlowLayout.RIGHT);
		jPanel3.setLayout(flowLayout2);
		this.getContentPane().setBackground(SystemColor.control);
		getContentPane().add(groupBox1, null);
		groupBox1.add(jPanel1, null);
		jPanel1.add(groupBox2, null);
		
		purgePane.setLayout(new GridBagLayout());
		jPanelValue.setLayout(new BorderLayout());
		// Choosing time (index 0) shows the period box and resets the value to 7 weeks. Choosing
		// BAT count hides the period box and fills in the device's per-BAS maximum; for example, a
		// getMaxBATPerBAS of 64 puts 64 in the field.
		cbx_purgeType.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e){
				int i=cbx_purgeType.getSelectedIndex();
	    		if(i<0) return;
	    		if(i==0){
	    			cbxPeriod.setVisible(true);
	    			cbxPeriod.setSelectedIndex(2);//week
	    			txt_purgeValue.setText("7");
	    		}
	    		else{
	    			cbxPeriod.setVisible(false);
	    			txt_purgeValue.setText(parent.getCurrentDevice().getMaxBATPerBAS()+"");
	    		}
			}
		});
		txt_purgeValue.setText("7");
		
		// The type and value rows are added only when the device supports scheduling; the
		// max-count row at grid row 3 is always added.
		if(parent.getCurrentDevice().isSnapshotSchedulingSupported()){
			purgePane.add(jLabelType,    new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(0, 0, 10, 15), 0, 0));
			purgePane.add(cbx_purgeType,    new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
					new Insets(0, 0, 10, 0), 0, 0));
			purgePane.add(jLabelValue,   new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(0, 0, 10, 15), 0, 0));
			purgePane.add(jPanelValue,    new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
					new Insets(0, 0, 10, 0), 0, 0));
			jPanelValue.add(cbxPeriod,BorderLayout.EAST);
			jPanelValue.add(txt_purgeValue,BorderLayout.CENTER);
		}
		purgePane.add(jLabel3,    new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 10, 15), 0, 0));
		purgePane.add(txt_maxBatCount,    new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 10, 0), 0, 0));
		// The order Hour, Day, Week must match indices 0, 1 and 2, which the listener and the
		// worker's range check and seconds conversion rely on.
		cbxPeriod.addItem(parent.getProperty("Hour"));
		cbxPeriod.addItem(parent.getProperty("Day"));
		cbxPeriod.addItem(parent.getProperty("Week"));
		cbxPeriod.setSelectedIndex(2);
		jPanelValue.setBackground(parent.mainBackground);
		purgePane.setBackground(parent.mainBackground);

		jPanel1.add(jPanel3, null);
		jPanel3.add(but_ok, null);
		jPanel3.add(but_cancel, null);
		
		ingroupBox2.add(getLvPartPane(), BorderLayout.CENTER);
		groupBox2.add( ingroupBox2, null);
		groupBox2.add( purgePane, null);
		jPanel1.setBackground(parent.mainBackground);
		jPanel2.setBackground(parent.mainBackground);
		jPanel3.setBackground(parent.mainBackground);
		groupBox1.setBackground(parent.mainBackground);
		groupBox2.setBackground(parent.mainBackground);
		ingroupBox2.setBackground(parent.mainBackground);
		but_ok.setBackground(parent.buttonColor);
		but_cancel.setBackground(parent.buttonColor);

		// This runs after the listener is registered, so filling cbx_purgeType triggers the time
		// defaults.
		this.setText();
		but_ok.addActionListener(new CreateBASFrame_but_ok_actionAdapter(this));
		but_cancel.addActionListener(new CreateBASFrame_but_cancel_actionAdapter(this));
	}
	/**
	 * Returns the single shared pane, creating it on first use.
	 */
	private LvPartitionPaneForAssignment getLvPartPane(){
		if(lvPartPane==null) lvPartPane= new LvPartitionPaneForAssignment(parent );
		return lvPartPane;
	}

	/**
	 * Each check shows a message and returns if it fails, in this order: the system BAS limit, at
	 * least one partition, a selected partition, a source that is not remote, then the max count.
	 * Creation starts only after all of them pass.
	 */
	void but_ok_actionPerformed(ActionEvent e) {
		if(parent.getCurrentDevice().BASs.size()>=parent.getCurrentDevice().getMaxBASPerSys()){
			msg.showMessageDialog(parent.getProperty("configSnapshot_createBASExceedLtd"),
            		parent.getProperty("MessageTitleError"),JOptionPane.ERROR_MESSAGE);
			return;
		}
		if(this.getLvPartPane().getPartVVList().size()==0){
			msg.showMessageDialog(parent.getProperty("message_partitionLdLvFirst"),parent.getProperty("MessageTitleWarning"),JOptionPane.WARNING_MESSAGE);
			return;
		}
		if(getLvPartPane().getSelectedVV()==null){
			msg.showMessageDialog(parent.getProperty("message_chooseOnePartForDataService"),parent.getProperty("MessageTitleWarning"),JOptionPane.WARNING_MESSAGE);
			return;
		}
		if(getLvPartPane().checkIsSourceRemote()){
			msg.showMessageDialog(parent.getProperty("configSnapshot_createSAS_AllocatedForRemote")+".",parent.getProperty("MessageTitleWarning"),JOptionPane.WARNING_MESSAGE);
			return;
		}
		// The disabled field holds 128 by default, which passes; text that is not a number, 0, or
		// 129 would each be rejected below.
		int maxBat = 0;
		try{
			maxBat=Integer.parseInt(this.txt_maxBatCount.getText().trim());
		}catch(Exception ex){
    		msg.showMessageDialog(parent.getProperty("configSnapshot_createImageNotInteger"),
            		parent.getProperty("MessageTitleError"),JOptionPane.ERROR_MESSAGE);
			return;
		}
		if(maxBat<=0){
    		msg.showMessageDialog(parent.getProperty("configSnapshot_createImageLargerThanZero"),
            		parent.getProperty("MessageTitleError"),JOptionPane.ERROR_MESSAGE);
			return;			
		}
		if(maxBat>DEFAULT_MAX_BATS){
    		msg.showMessageDialog(parent.getProperty("configSnapshot_createImageLessThan")+" "+DEFAULT_MAX_BATS,
            		parent.getProperty("MessageTitleError"),JOptionPane.ERROR_MESSAGE);
			return;			
		}
		
		// The threshold is checked only on devices that support scheduling. In count mode it may
		// not exceed maxBat, so 130 against 128 is rejected; in time mode any integer passes here
		// and its range is checked in the worker.
		if(parent.getCurrentDevice().isSnapshotSchedulingSupported()){
			int purgeThreshold=0;
			try{
				purgeThreshold=Integer.parseInt(this.txt_purgeValue.getText().trim());				
			}catch(Exception ex){
	    		msg.showMessageDialog(parent.getProperty("configSnapshot_createPurgeInteger"),
	            		parent.getProperty("MessageTitleError"),JOptionPane.ERROR_MESSAGE);
				return;
			}

			//the purge threshold which selected by Snapshot Count should less than Max BAT Count.
			if(cbx_purgeType.getSelectedItem().toString().equalsIgnoreCase(parent.getProperty("snapshotSchedule_inBATCount"))&& purgeThreshold>maxBat){
	    		msg.showMessageDialog(parent.getProperty("configSnapshot_createPurgeLessThanMax"),
	            		parent.getProperty("MessageTitleError"),JOptionPane.ERROR_MESSAGE);
				return;
			}
		}

		// Progress is shown at 50; the worker hides it in its finally block, so every exit from
		// construct closes it.
		parent.showProgressMessage(parent.getProperty("operateSnapShot_creatingBAS"),50);		
		new SwingWorker(){
			public Object construct(){
				try{
    				// check input value availability
    				int temp = Integer.parseInt(txt_purgeValue.getText().trim());
    				if (cbx_purgeType.getSelectedIndex() == 0) 	// inTime
    				{
    					if ( (cbxPeriod.getSelectedIndex() == 0 && temp > 49 * 24)			// 49 days, 1176 hours
    						|| (cbxPeriod.getSelectedIndex() == 1 && temp > 49)							// 49 days
    						|| (cbxPeriod.getSelectedIndex() == 2 && temp > 7) ) 						// 7 weeks
    					{
    						JOptionPane.showMessageDialog(parent, 
    								parent.getProperty("snapshotSchedule_setFailed_outOfRange_7weeks"), 
    								parent.getProperty("snapshotSchedule_setFailed_message"), JOptionPane.ERROR_MESSAGE);
    						return this;
    					}
    					 
    					// The value is converted to seconds: 3 hours becomes 10800, 2 days 172800
    					// and 7 weeks 4233600. In count mode temp stays the raw count.
    					if (cbxPeriod.getSelectedIndex() == 0)  // hour
    					{
    						temp = temp * 60 * 60;
    					} 
    					else if (cbxPeriod.getSelectedIndex() == 1) // day
    					{
    						temp = temp * 60 * 60 * 24;
    					}
    					else if (cbxPeriod.getSelectedIndex() == 2) // week
    					{
    						temp = temp * 60 * 60 * 24 * 7;
    					}
    				}

    				// Repeats the per-system limit check from but_ok_actionPerformed right before
    				// creation.
    				if(parent.getCurrentDevice().BASs.size()>=parent.getCurrentDevice().getMaxBASPerSys()){
    					msg.showMessageDialog(parent.getProperty("configSnapshot_createBASExceedLtd"),
    							parent.getProperty("MessageTitleError"),JOptionPane.ERROR_MESSAGE);
    					return this;
    				}
					// createBAS shows its own message and returns null on failure, which skips the
					// schedule step.
					BAS bas=createBAS();
					if(bas!=null && parent.getCurrentDevice().isSnapshotSchedulingSupported()){
						BackupSchedule sch = null;
						// The BAS's backups are replaced by one prune-only schedule holding temp
						// and the type index (0 for time in seconds, 1 for BAT count).
						BackupSchedule sc = autoraidclass.dataService.BackupSchedule.createEmpty(); //create new BackupSchedule 
						if(cbx_purgeType.getSelectedIndex()==0){
							sc.setPruneOnly(temp,cbx_purgeType.getSelectedIndex());
						}else{
							sc.setPruneOnly(temp,cbx_purgeType.getSelectedIndex()); 
						}
						ArrayList<BackupSchedule> bs = new ArrayList<BackupSchedule>();
						bs.add(sc);
						
						bas.backups.clear();
						bas.backups.addAll(bs);
						try{
							// If the schedule fails, an error is reported but the BAS already
							// exists, and the device data is still reloaded below.
							parent.getCurrentDevice().realDevice.setBackupSchedule(bas);
							parent.showProgressMessage(parent.getProperty("operateSnapShot_creatingBAS"),60);
						}catch(Exception ex){
							Tool.printDebugMsg("create BAS ",ex);
			         		msg.showMessageDialog(parent.getProperty("snapshotSchedule_setFailed_message"),
			         				parent.getProperty("MessageTitleError"),JOptionPane.ERROR_MESSAGE);
						}
					}
					// Reloads the device's BAS list and redraws the snapshot pane whether or not a
					// schedule was set.
					parent.getCurrentDevice().initDummyBAS();
					sPanel.refresh();
				}catch(Exception ex){
					Tool.printDebugMsg("create BAS failed",ex);
				}finally{
					parent.getProgressMessage().setVisible(false);
				}
				return this;
			}
		}.start();
		parent.getProgressMessage().setVisible(true);
	}
	/**
	 * Hides the dialog, then asks ToolLib to create the BAS from the selected partition and its
	 * owning SAS. An EIException with status 1 gets the operation-in-progress message, and any
	 * other failure gets the generic one. Returns null in every failure case.
	 */
	private BAS createBAS(){
		SAS s;
		BAS bb=null;
		BAT selVV=this.getLvPartPane().getSelectedVV();
		try {
			setVisible(false);
			s = selVV.getOwnSAS();
			bb=ToolLib.createSSOfSI(parent,parent.getCurrentDevice().realDevice, s, selVV);
		}catch(Exception e1){
    		Tool.printDebugMsg("Create SS Of SI ",e1);
    		if(e1 instanceof EIException){
    			if(((EIException)e1).status==1){
    				msg.showMessageDialog(parent.getProperty("configSnapshot_operationIsInProgress"),
    	    				parent.getProperty("notificationDialogTitle_Error"),JOptionPane.ERROR_MESSAGE);
    			}else{
        			msg.showMessageDialog(parent.getProperty("configSnapshot_createBASFailed"),
        				parent.getProperty("notificationDialogTitle_Error"),JOptionPane.ERROR_MESSAGE);
    			}
    		}else{
    			msg.showMessageDialog(parent.getProperty("configSnapshot_createBASFailed"),
        				parent.getProperty("notificationDialogTitle_Error"),JOptionPane.ERROR_MESSAGE);
    		}
		}//end catch
		return bb;		
	}

	void but_cancel_actionPerformed(ActionEvent e) {
		setVisible(false);
	}

	/**
	 * A left-click on the pane with a selection unlocks the purge controls and OK, while the
	 * max-count field stays disabled.
	 */
	class LvPartitionPaneForAssignment extends VLvPartitionPane{
		public LvPartitionPaneForAssignment(MainFrame parent){
			super(parent);
		}
		@Override
		public void MouseOnDrive(MouseEvent e){
			super.MouseOnDrive(e);
			JList source = (JList) e.getSource();
			if (e.getButton() == MouseEvent.BUTTON1) {
				if (  source.getSelectedIndex() >= 0 ) {
					txt_maxBatCount.setEnabled(false);
					cbx_purgeType.setEnabled(true);
					txt_purgeValue.setEditable(true);
					cbxPeriod.setEnabled(true);
					but_ok.setEnabled(true);
				}
				// Repacks after every left-click, whether or not anything is selected.
				CreateBASFrame.this.pack();
			}
		}
		
		public void MouseOnPartition(MouseEvent e){
			super.MouseOnPartition(e);
		}		
	}//end class :LvPartitionPaneForAssignment
}
