/*
 * Runs a modal dialog that maps one remote volume onto a host channel, SCSI ID and LUN of
 * realDevice, either as a plain LUN mapping or as a host filter keyed by a WWN or iSCSI alias. The
 * constructor builds the layout and labels. setMapObj fixes which volume getSelectedVV resolves,
 * setHostChannelList fills the channel list and from it the SCSI ID, LUN and host ID lists, and
 * show picks the map page or a filter page. The Map button runs addLun_actionPerformed. The filter
 * button reaches addFilter_actionPerformed through the filter page. hostchannelidlist,
 * setIdForPrimary and the two WWPN-to-channel maps are shared by these steps and by WwnRenderer.
 */
package veltevan.hostlunmap;

import autoraidclass.AgentException;
import autoraidclass.Device;
import autoraidclass.EIException;
import autoraidclass.data.Channel;
import autoraidclass.data.DataManager;
import autoraidclass.data.IscsiIQN;
import autoraidclass.data.SCSIID;
import autoraidclass.data.wwnObject;
import autoraidclass.dataService.BAT;
import autoraidclass.dataService.SMS;

import com.borland.jbcl.control.GroupBox;
import com.borland.jbcl.layout.VerticalFlowLayout;
import com.l2fprod.common.propertysheet.DefaultProperty;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableModel;

import veltevan.DummyChannel;
import veltevan.DummySMS;
import veltevan.InternalDialog;
import veltevan.MainFrame;
import veltevan.SetTextCall;
import veltevan.gui.components.GUIToolLib;
import veltevan.message.JOptionPanel;
import veltevan.snapshot.VLvPartitionPane;
import veltevan.tool.ToolLib;

import tool.SwingWorker;
import tool.Tool;

/**
 * Both the map page and the filter page live in one dialog, and show toggles between them. setText
 * re-reads every label from parent's properties, which is how the SetTextCall contract is met.
 */
public class RemoteLunMapFrame extends InternalDialog implements SetTextCall {

	GridBagLayout gridBagLayout5 = new GridBagLayout();
	GroupBox groupBoxBootable = new GroupBox(); 
	public GroupBox groupBoxMapLun = new GroupBox();
	GroupBox groupBoxSCSIID = new GroupBox();
	GridBagLayout gridBagLayout2 = new GridBagLayout();
	GroupBox groupBoxChannel = new GroupBox();
	GridBagLayout gridBagLayout4 = new GridBagLayout();
	GridBagLayout gBagLayoutIQN = new GridBagLayout();
	FlowLayout fLayout1 = new FlowLayout();
	JComboBox	jComboBoxChannel=new JComboBox();
	JComboBox	jComboBoxSCSIID=new JComboBox();

	JLabel jLabelBATID = new JLabel();
	JLabel jLabelAddWWNFirst = new JLabel();
	JLabel jLabelGroupName = new JLabel();
	JLabel jLabelAccessMode = new JLabel();
	JLabel jLabelInputHex = new JLabel();
	GridBagLayout gridBagLayout6 = new GridBagLayout();

	GroupBox groupBoxFilter = new GroupBox();
	JTextField jTextFieldMask = new JTextField();
	JTextField txtAliasName = new JTextField();
	JComboBox cboxHostIQN = new JComboBox();

	JPasswordField texUserPwd    = new JPasswordField();
	JPasswordField texTargetPwd  = new JPasswordField();

	JTextField texUserName       = new JTextField();
	JTextField texTargetName     = new JTextField();
	JTextField texIPAddr         = new JTextField();
	JTextField texNetMask        = new JTextField();

	JComboBox jComboBoxAccessMode = new JComboBox();
	JLabel jLabelFilterType = new JLabel();
	JLabel  jLabelMask = new JLabel();
	JComboBox  jComboBoxFilterType = new JComboBox();
	JLabel jLabelHostID = new JLabel();
	JComboBox	jComboBoxHostID= new JComboBox();
	JComboBox jComboBoxBATID = new JComboBox();
	JTextField	jTextFieldGroupName=new JTextField();
	/**
	 * Owning panel whose HostLunTable rows are scanned by both checkMapInput overloads to detect
	 * channel, SCSI ID and LUN triples that are already in use.
	 */
	HostLunPanel        hostlunpanel;
	JButton 	jButtonFilterOK=new JButton();
	JButton	jButtonFilterCancel=new JButton();
	public JButton     jButtonMapLun=new JButton();
	public JButton     jButtonMapFilter=new JButton();
	JButton jButtonMapLunCancel=new JButton();

	GroupBox  	groupBoxLunID = new GroupBox();
	GridBagLayout gridBagLayout7 = new GridBagLayout();
	JComboBox     jComboBoxLunID=new JComboBox();
	JLabel        labelActualLun = new JLabel();
	/**
	 * Read in jbInit and in show to decide whether labelActualLun appears. Because the constructor
	 * calls jbInit, the false it holds at construction means jbInit does not add the label to the
	 * filter box.
	 */
	boolean     isShowActualLunLabel = false;
	JLabel        imageAccessWarningMsg = new JLabel();
	MainFrame parent;
    /**
     * Host channels sorted by ascending physical channel number, rebuilt by setHostChannelList.
     * The channel listener, checkIscsiGroup and addFilter_actionPerformed look entries up here by
     * number, so it must be filled before any of them runs.
     */
    Channel[]	hostchannelidlist;

	JPanel jPanelMain = new JPanel();
	FlowLayout flowLayout1 = new FlowLayout();
    VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
    JPanel jPanelChannelSCSILun = new JPanel();
    FlowLayout flowLayout2 = new FlowLayout();
    JPanel jPanelMapLunFilterButtons = new JPanel();
    VerticalFlowLayout verticalFlowLayout2 = new VerticalFlowLayout();
    FlowLayout flowLayout3 = new FlowLayout();
    /**
     * Slot chosen by the last setHostChannelList call: true means slot A, so setScsiIdList lists a
     * channel's pscsiid; false means slot B and its sscsiid.
     */
    boolean setIdForPrimary;
	WwnRenderer wwnRenderer = new WwnRenderer();
	JOptionPanel msg;
    boolean mapToPrimary = true;
    GridBagLayout gBagLayout = new GridBagLayout();
    /**
     * ANDed into every setVisible call, so while false the dialog cannot be shown; show sets it
     * back to true.
     */
    boolean canShow = true;
    /**
     * Map object supplied by setMapObj; getSelectedVV derives the volume to map from its real SMS.
     */
    DummySMS selectedSMS = null;
    boolean 	supportNewMap = false;
    
    JCheckBox checkBoxBootable = new JCheckBox();

    /**
     * Partition pane built for realDevice and fixed by setMapObj to the selected volume.
     */
    VLvPartitionPane remoteVLvPane;
	GroupBox groupBoxSlot = new GroupBox();
    
    JComboBox jComboBoxSlot = new JComboBox();
    
    /**
     * Target device; every availability query, mapping call and capability flag in this dialog is
     * read from it.
     */
    Device realDevice = null;
    JPanel jPanelCSL_Buttons = new JPanel();
	public GroupBox groupBoxLDLVList = new GroupBox();
	

	JPanel jPanelLDLVList = new JPanel();
	/**
	 * Host WWPN mapped to the physical channel numbers that report it on slot A, in ascending
	 * order. It is rebuilt by setWwNameList and used by WwnRenderer to annotate host ID entries.
	 */
	HashMap<String, ArrayList<Integer>> hashIDtoChlsA = new HashMap<String, ArrayList<Integer>>();
	/**
	 * Same as hashIDtoChlsA for every WWPN whose slot is not "A".
	 */
	HashMap<String, ArrayList<Integer>> hashIDtoChlsB = new HashMap<String, ArrayList<Integer>>();

	/**
	 * Fields are assigned before jbInit because jbInit reads parent and realDevice. Any exception
	 * while building is printed and swallowed, so the dialog may come up only partly built.
	 */
	public RemoteLunMapFrame(HostLunPanel hostlunpanel,MainFrame parent, Device realDevice) {
		super(parent, parent.getProperty("hostLunMapFrameTitle_MapLun"), true, false);
		this.parent=parent;
		msg=this.parent.msg;
		this.hostlunpanel=hostlunpanel;
		this.realDevice = realDevice;

		// setText runs after jbInit and overwrites several labels and combo items set there,
		// including the slot box label.
		try {
			jbInit();
			setText();
		} catch(Exception e) {
			Tool.printDebugMsg(e);
			e.printStackTrace();
		}
	}

	/**
	 * Builds both group boxes in jPanelMain, stacked vertically: the filter box first, then the
	 * map box. show hides both and reveals one. Combo sizes, listeners and initial items are set
	 * here.
	 */
	private void jbInit() throws Exception {
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		jPanelMain.setLayout(verticalFlowLayout2);

		// Map button goes straight to addLun_actionPerformed, which does its own checks before
		// mapping.
		jButtonMapLun.addActionListener(new remoteLunMapFrame_jButtonMapLunOK_actionAdapter(this));

		groupBoxFilter.setFont(new java.awt.Font("SansSerif", Font.BOLD, 18));
		groupBoxFilter.setForeground(SystemColor.textHighlight);
		groupBoxMapLun.setFont(new java.awt.Font("SansSerif", Font.BOLD, 18));
		groupBoxMapLun.setForeground(SystemColor.textHighlight);
		groupBoxSlot.setFont(new java.awt.Font("SansSerif", 0, 11));
		groupBoxSlot.setForeground(SystemColor.textHighlight);
		groupBoxChannel.setFont(new java.awt.Font("SansSerif", 0, 11));
		groupBoxChannel.setForeground(SystemColor.textHighlight);
		groupBoxSCSIID.setFont(new java.awt.Font("SansSerif", 0, 11));
		groupBoxSCSIID.setForeground(SystemColor.textHighlight);
		groupBoxLunID.setFont(new java.awt.Font("SansSerif", 0, 11));
		groupBoxLunID.setForeground(SystemColor.textHighlight);
		flowLayout1.setAlignment(FlowLayout.LEFT);
		flowLayout1.setHgap(5);
		jPanelChannelSCSILun.setLayout(flowLayout2);
		flowLayout2.setAlignment(FlowLayout.LEFT);
		flowLayout3.setAlignment(FlowLayout.LEFT);
		flowLayout3.setHgap(5);
		jPanelMapLunFilterButtons.setLayout(new FlowLayout(FlowLayout.RIGHT));
		this.getContentPane().setBackground(parent.mainBackground);
		this.jPanelMain.setBackground(parent.mainBackground);
		this.jButtonFilterOK.setBackground(parent.buttonColor);
		this.jButtonFilterCancel.setBackground(parent.buttonColor);
		this.jButtonMapLun.setBackground(parent.buttonColor);
		this.jButtonMapLunCancel.setBackground(parent.buttonColor);
		this.jButtonMapFilter.setBackground(parent.buttonColor);
		this.jPanelMapLunFilterButtons.setBackground(parent.mainBackground);
		this.jPanelChannelSCSILun.setBackground(parent.mainBackground);
		
        this.getContentPane().add(this.jPanelMain, BorderLayout.CENTER);
        groupBoxMapLun.setLabel(parent.getProperty("hostLunMapFrameGroupBox_MapLun"));
        groupBoxMapLun.setOpaque(true);
        groupBoxMapLun.setToolTipText("");
        groupBoxMapLun.setLayout(verticalFlowLayout1);
        groupBoxSCSIID.setOpaque(true);
        groupBoxSCSIID.setLayout(gridBagLayout4);
        groupBoxSCSIID.setLabel(parent.getProperty("hostLunMapFrameMapLun_ScsiId"));
        groupBoxChannel.setLabel(parent.getProperty("hostLunMapFrameMapLun_ChannelId"));
        groupBoxChannel.setLayout(gridBagLayout2);
        groupBoxChannel.setOpaque(true);
        
        // This label is replaced by the slot-specific text when the constructor calls setText
        // right after jbInit.
        groupBoxSlot.setLabel(parent.getProperty("hostLunMapFrameMapLun_ChannelId"));
        groupBoxSlot.setLayout(gridBagLayout2);
        groupBoxSlot.setOpaque(true);
        
        jLabelBATID.setText(parent.getProperty("hostLunMapFrameMapFilter_BATUid")+":");
        jLabelBATID.setVisible(false);
        jLabelAddWWNFirst.setText("("+parent.getProperty("hostLunMapFrameMapFilter_AddWWNFirst")+")");
        jLabelGroupName.setText(parent.getProperty("hostLunMapFrameMapFilter_GroupName")+":");
        jLabelAccessMode.setText(parent.getProperty("hostLunMapFrameMapFilter_AccessMode") + ":");
        jLabelInputHex.setText("("+parent.getProperty("hostLunMapFrameMapFilter_InputHex")+")");
        imageAccessWarningMsg.setText(parent.getProperty("hostLunMapFrameMapFilter_warnMsg"));
        groupBoxFilter.setLayout(gridBagLayout6);
        groupBoxFilter.setToolTipText("");
        groupBoxFilter.setOpaque(true);
        groupBoxFilter.setLabel(parent.getProperty("hostLunMapFrameGroupBox_MapFilter"));
        jTextFieldMask.setText(parent.getProperty("hostLunMapFrameMapFilter_DefaultIdMask"));
        jLabelFilterType.setText(parent.getProperty("hostLunMapFrameMapFilter_Type") + ":");
        jLabelMask.setText(parent.getProperty("hostLunMapFrameMapFilter_IdMask") + ":");
        jLabelHostID.setText(parent.getProperty("hostLunMapFrameMapFilter_HostId") + ":");
        jTextFieldGroupName.setText(parent.getProperty("hostLunMapFrameMapFilter_DefaultGroupName"));
        jComboBoxBATID.setEditable(false);
        jComboBoxHostID.setEditable(false);
        // Any host ID change recomputes the preview of the host LUN that selectActualLun would
        // get, so the label follows the chosen host.
        jComboBoxHostID.addActionListener(new ActionListener(){
          public void actionPerformed(ActionEvent e){
        	  int aLun = selectActualLun();
   	        labelActualLun.setText(aLun+"");
          }
            }
          );
        
        cboxHostIQN.setEditable(false);
        jButtonFilterOK.setText(parent.getProperty("ButtonOk"));
        jButtonFilterOK.addActionListener(new remoteLunMapFrame_jButtonFilterOK_actionAdapter(this));
        jButtonFilterCancel.setText(parent.getProperty("hostLunMapFrameCancelButton"));
        jButtonFilterCancel.addActionListener(new remoteLunMapFrame_jButtonFilterCancel_actionAdapter(this));
        jButtonMapLun.setText(parent.getProperty("hostLunMapFrameMapLunButton"));
        jButtonMapFilter.setText(parent.getProperty("hostLunMapFrameMapLunFilterButton"));
        jButtonMapFilter.addActionListener(new remoteLunMapFrame_jButtonGoToMapFilterPage_actionAdapter(this));
        jButtonMapLunCancel.setText(parent.getProperty("hostLunMapFrameCancelButton"));
        jButtonMapLunCancel.addActionListener(new remoteLunMapFrame_jButtonMapLunCancel_actionAdapter(this));
        // The listener is registered before the items are added. Adding the first item to an empty
        // Swing combo selects it and fires an item event, so setHostChannelList(true) already runs
        // for slot A while jbInit is still in progress.
        jComboBoxSlot.addItemListener(new remoteLunMapFrame_jComboBoxSlot_itemAdapter(this));
        jComboBoxSlot.setMinimumSize(new Dimension(80, 24));
        jComboBoxSlot.setPreferredSize(new Dimension(80, 24));
        jComboBoxSlot.removeAllItems();
        jComboBoxSlot.addItem(parent.getProperty("remoteLunFrame_mapSlotA"));
        // Slot B is offered only on redundant devices, so index 1, which
        // jComboBoxSlot_itemStateChanged treats as slot B, exists only then.
        if(realDevice.isRedundantEnabled())
        	jComboBoxSlot.addItem(parent.getProperty("remoteLunFrame_mapSlotB"));
        
        // Registered after the slot listener has already filled the channel list, and the handler
        // ignores changes made while the combo lacks focus. The programmatic fills in
        // setHostChannelList therefore do not re-enter it.
        jComboBoxChannel.addItemListener(new remoteLunMapFrame_jComboBoxChannel_itemAdapter(this));
        jComboBoxSCSIID.addItemListener(new remoteLunMapFrame_jComboBoxSCSIID_itemAdapter(this));
        
        groupBoxLunID.setLabel(parent.getProperty("hostLunMapFrameMapLun_Lun"));
        
        
        groupBoxLunID.setLayout(gridBagLayout7);
        groupBoxLunID.setOpaque(true);
        this.jPanelMain.add(groupBoxFilter, null);
        groupBoxFilter.add(jLabelBATID, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        groupBoxFilter.add(jComboBoxBATID, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 81, 0));
        groupBoxFilter.add(jLabelGroupName, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 21), 0, 0));
        groupBoxFilter.add(jTextFieldGroupName, new GridBagConstraints(1, 2, 3, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 59, 0));
        groupBoxFilter.add(jLabelHostID, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        groupBoxFilter.add(jComboBoxHostID, new GridBagConstraints(1, 3, 2, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 81, 0));

        groupBoxFilter.add(jLabelMask, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        groupBoxFilter.add(jTextFieldMask, new GridBagConstraints(1, 4, 2, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 39, 0));
        groupBoxFilter.add(jLabelFilterType, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        groupBoxFilter.add(jComboBoxFilterType, new GridBagConstraints(1, 5, 2, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        groupBoxFilter.add(jLabelAccessMode, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        groupBoxFilter.add(jComboBoxAccessMode, new GridBagConstraints(1, 6, 2, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        groupBoxFilter.add(jLabelAddWWNFirst, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 4, 0, 0), 0, 0));
        groupBoxFilter.add(jLabelInputHex, new GridBagConstraints(3, 4, 1, 1, 0.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 4, 0, 0), 0, 0));
        groupBoxFilter.add(imageAccessWarningMsg, new GridBagConstraints(1, 7, 2, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        JPanel jPanel10 = new JPanel();
        jPanel10.setLayout(new FlowLayout(FlowLayout.RIGHT));
        jPanel10.setBackground(parent.mainBackground);
        jPanel10.add(jButtonFilterOK, null);
        jPanel10.add(jButtonFilterCancel, null);
        groupBoxFilter.add(jPanel10, new GridBagConstraints(2, 8, 1, 1, 0.0, 0.0
        ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        
        this.jPanelMain.add(groupBoxMapLun, null);
        this.checkBoxBootable.setBackground(parent.mainBackground);
        this.checkBoxBootable.setText(parent.getProperty("hostLunMapFrameMapLun_Bootable"));
        this.checkBoxBootable.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(ItemEvent ev) {
				int aLun = selectActualLun();
		        labelActualLun.setText(aLun+"");
			}
        });

        // The bootable check box lives in row 0 of the filter box and is added only for devices
        // with the new filter scheme. It feeds the boot-first flag of getAvailableHLunNum.
        if(realDevice.isSupportNewFilter){
        	  groupBoxFilter.add(this.checkBoxBootable, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                      ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        	  if(isShowActualLunLabel)
        	      groupBoxFilter.add(labelActualLun, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                      ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        }
        
        // The partition pane is initialised from realDevice here; setMapObj later pins it to one
        // volume.
        remoteVLvPane = new VLvPartitionPane(parent);
        remoteVLvPane.reinitModel(realDevice);
        
		groupBoxLDLVList.setFont(new java.awt.Font("SansSerif", 0, 11));
		groupBoxLDLVList.setForeground(SystemColor.textHighlight);
		groupBoxLDLVList.setOpaque(true);
		groupBoxLDLVList.setLayout(gBagLayout);
		groupBoxLDLVList.setLabel(parent.getProperty("lunMapFrameLDLVListGroupBox"));
		groupBoxLDLVList.add(remoteVLvPane, null);
		jPanelLDLVList.setLayout(flowLayout3);
		jPanelLDLVList.setBackground(parent.mainBackground);
		jPanelLDLVList.add(groupBoxLDLVList, null);
		
		groupBoxMapLun.add(jPanelLDLVList);

        jPanelMapLunFilterButtons.add(jButtonMapFilter);
        jPanelMapLunFilterButtons.add(Box.createHorizontalGlue());
        jPanelMapLunFilterButtons.add(jButtonMapLun);
        jPanelMapLunFilterButtons.add(jButtonMapLunCancel);
        jPanelChannelSCSILun.add(groupBoxSlot, null);
        jPanelChannelSCSILun.add(groupBoxChannel, null);
        jComboBoxChannel.setMinimumSize(new Dimension(80, 24));
        jComboBoxSCSIID.setMinimumSize(new Dimension(80, 24));
        jComboBoxLunID.setMinimumSize(new Dimension(80, 24));
        jComboBoxChannel.setPreferredSize(new Dimension(80, 24));
        jComboBoxSCSIID.setPreferredSize(new Dimension(80, 24));
        jComboBoxLunID.setPreferredSize(new Dimension(80, 24));
        groupBoxSlot.add(jComboBoxSlot, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        groupBoxChannel.add(jComboBoxChannel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanelChannelSCSILun.add(groupBoxSCSIID, null);
        groupBoxSCSIID.add(jComboBoxSCSIID, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanelChannelSCSILun.add(groupBoxLunID, null);
        groupBoxLunID.add(jComboBoxLunID, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        
        jPanelCSL_Buttons.setBackground(parent.mainBackground);
        // Places the channel, SCSI ID and LUN row beside the map buttons in one horizontal strip
        // inside the map box.
        JComponent cs[] = {jPanelChannelSCSILun,jPanelMapLunFilterButtons};
        GUIToolLib.setHorizontalComposite(jPanelCSL_Buttons,cs);

        // Item order is significant: addFilter_actionPerformed passes the selected index, so index
        // 0 is include and index 1 is exclude.
        jComboBoxFilterType.addItem(parent.getProperty("hostLunMapFrameFilterType_Include"));
        jComboBoxFilterType.addItem(parent.getProperty("hostLunMapFrameFilterType_Exclude"));
        // Index 0 is read-only and index 1 read-write. addFilter_actionPerformed turns index 0
        // into the flag value 1, and show selects index 1 for new-filter devices.
        jComboBoxAccessMode.addItem(parent.getProperty("hostLunMapFrameAccessMode_ReadOnly"));
        jComboBoxAccessMode.addItem(parent.getProperty("hostLunMapFrameAccessMode_ReadWrite"));
      
        groupBoxMapLun.add(jPanelCSL_Buttons, null);
        
        txtAliasName.setMaximumSize(new Dimension(150, 24));
        txtAliasName.setMinimumSize(new Dimension(150, 24));
        txtAliasName.setPreferredSize(new Dimension(150, 24));
        
        texUserName.setMaximumSize(new Dimension(150, 24));
        texUserName.setMinimumSize(new Dimension(150, 24));
        texUserName.setPreferredSize(new Dimension(150, 24));
        
        texUserPwd.enableInputMethods(true);
        texUserPwd.setMaximumSize(new Dimension(150, 24));
        texUserPwd.setMinimumSize(new Dimension(150, 24));
        texUserPwd.setPreferredSize(new Dimension(150, 24));
        texTargetName.setMaximumSize(new Dimension(150, 24));
        texTargetName.setMinimumSize(new Dimension(150, 24));
        texTargetName.setPreferredSize(new Dimension(150, 24));
        
        texTargetPwd.enableInputMethods(true);
		texTargetPwd.setMaximumSize(new Dimension(150, 24));
        texTargetPwd.setMinimumSize(new Dimension(150, 24));
        texTargetPwd.setPreferredSize(new Dimension(150, 24));
        
        texIPAddr.setMaximumSize(new Dimension(150, 24));
        texIPAddr.setMinimumSize(new Dimension(150, 24));
        texIPAddr.setPreferredSize(new Dimension(150, 24));
        
        texNetMask.setMaximumSize(new Dimension(150, 24));
        texNetMask.setMinimumSize(new Dimension(150, 24));
        texNetMask.setPreferredSize(new Dimension(150, 24));
        
		txtAliasName.setText("");
		
		texUserName.setText("");
		texUserPwd.setText("");
		
		texTargetName.setText("");
		texTargetPwd.setText("");
		
		texIPAddr.setText("");
		texNetMask.setText("");
        // The filter page is reachable only on devices that support filters. show re-applies the
        // same rule each time it runs.
        this.jButtonMapFilter.setVisible(realDevice.supportFilter());
        
		 // Escape disposes the dialog, while both Cancel buttons only hide it through
		 // setVisible(false), which leaves it reusable.
		 KeyStroke keyStroke=KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0,false);
	        AbstractAction escapeAction=new AbstractAction(){
	          public void actionPerformed(ActionEvent e){
	        	  RemoteLunMapFrame.this.dispose();
	          }
	        };
	        this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke,"ESCAPE");
	        this.getRootPane().getActionMap().put("ESCAPE",escapeAction);
	}

	/**
	 * obj and its real SMS must be non-null, since the SMS ID is read at once. The volume is then
	 * resolved from the stored object, so getSelectedVV answers only after this call.
	 */
	public void setMapObj(DummySMS obj) 
	{
		selectedSMS = obj;
		DefaultProperty dp1 = new DefaultProperty();
		DefaultProperty dp2 = new DefaultProperty();
		DefaultProperty dp3 = new DefaultProperty();
		DefaultProperty dp4 = new DefaultProperty();

		dp1.setDisplayName("Device ID");
		dp1.setValue(realDevice.getUID());

		dp2.setDisplayName("Volume ID");
		dp2.setValue(obj.getRealSMS().getSMSIdString());

		// getSelectedVV reads the selectedSMS just stored, and the partition pane is fixed to that
		// volume, which may be null.
		BAT vv = getSelectedVV();
		remoteVLvPane.setFixedSelectPartition(vv);
		
	}

	public DummySMS getMapObj() 
	{
		return selectedSMS;
	}

	/**
	 * Centres on the screen using the current size clamped to the screen. For example, a 600x400
	 * dialog on a 1920x1080 screen is placed at (660, 340). It becomes visible only when both
	 * isVisible and canShow are true.
	 */
	public void setVisible(boolean isVisible)
	{
	        //Center the window
	        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	        Dimension frameSize = this.getSize();
	        if (frameSize.height > screenSize.height) {
	            frameSize.height = screenSize.height;
	        }
	        if (frameSize.width > screenSize.width) {
	            frameSize.width = screenSize.width;
	        }
	        setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
		super.setVisible(isVisible && canShow);
	}

    private boolean isSupportNewMap() {
		return supportNewMap;
	}

	/**
	 * Scans the EI objects of kind 30, casting each to IscsiIQN, and returns the first whose alias
	 * equals the selected host ID text. It returns null when none matches and requires a host ID
	 * to be selected.
	 */
	public IscsiIQN getSelectIQN()
	{
        ArrayList eiObjects = realDevice.dataManager.getEIObjects(30);
			for(int i=0;i<eiObjects.size();i++)
			{
					IscsiIQN theIQN=null;
					theIQN=(IscsiIQN)eiObjects.get(i);
	            	if (jComboBoxHostID.getSelectedItem().toString().equals(theIQN.getAliasName()))
	            		return theIQN;
	        }
		return null;

	}

	/**
	 * Previews the host LUN the device would assign. It returns -6 when the preview does not apply
	 * (old filter scheme, no filter support, or an empty selection), -1 for a host ID that is not
	 * valid hex, and otherwise whatever getAvailableHLunNum returns. The host ID listener, the
	 * bootable check box and show call it to refresh labelActualLun.
	 */
	public int selectActualLun(){
		if(!realDevice.isSupportNewFilter)
			return -6;
		if(!realDevice.supportFilter())
			return -6;
		if((jComboBoxChannel==null) || (jComboBoxSCSIID==null) || (jComboBoxLunID==null) || (checkBoxBootable==null))
			return -6;
		if ((jComboBoxChannel.getSelectedItem()==null) || (jComboBoxSCSIID.getSelectedItem()==null) || (jComboBoxLunID.getSelectedItem()==null))
            return -6;

		if (jComboBoxHostID.getSelectedItem()==null)
            return -6;
		
		int injectChannelID, injectSCSIID, injectHostLunID;
		boolean injectBootFirst;


		injectChannelID=Integer.parseInt(jComboBoxChannel.getSelectedItem().toString());
		injectSCSIID=Integer.parseInt(jComboBoxSCSIID.getSelectedItem().toString());
		injectHostLunID=Integer.parseInt(jComboBoxLunID.getSelectedItem().toString());
		injectBootFirst = checkBoxBootable.isSelected();

		String tempMask = "";
		String tempHexID = "";
		IscsiIQN injectIQN=null;
		// An IQN is looked up only for iSCSI channels; for other channels the host ID text itself
		// becomes the hex ID.
		if(realDevice.isPhysicalChannelNumISCSI(injectChannelID))
	    	 injectIQN=this.getSelectIQN();

        // For an iSCSI channel with no matching alias, injectIQN is null and getHexIdString
        // throws. The catch then reports the invalid alias and returns -1. For other channels a
        // failure here only leaves the hex ID empty.
        try
        {
     	   if ( realDevice.isPhysicalChannelNumISCSI(injectChannelID))
     		  tempHexID = injectIQN.getHexIdString();
     	   else if (jComboBoxHostID.isVisible())
     		  tempHexID = jComboBoxHostID.getSelectedItem().toString().toUpperCase();
        }
        catch (Exception ex)
        {
     	   tempHexID = "";

     	   // Inside the catch tempHexID has just been emptied, so this test reduces to whether the
     	   // channel is iSCSI.
     	   if ( realDevice.isPhysicalChannelNumISCSI(injectChannelID) && ((tempHexID.length()==0) || (tempHexID.equals(""))))
     	    {
     		   msg.showMessageDialog(parent.getProperty("addInvalidFilter_aliasNameInvalid"), parent.getProperty("hostLunMapMenu_MapFilter"), JOptionPane.ERROR_MESSAGE);
     		    return -1;
     	    }
        }
		String tempHostGroupName = jTextFieldGroupName.getText();

		// Drop the "(name)" suffix of a host entry
		int idx = tempHexID.indexOf('(');
		// setHostIdList lists WWNs as "id (name)", so for "12AB (name)" idx is 5 and substring(0,
		// 4) keeps "12AB". The minus one also drops the space before the parenthesis.
		if (idx >= 0)
     	  tempHexID = tempHexID.substring(0, idx - 1);
		
		// Left-pads to 16 characters. For "12AB", the 20-character concatenation cut from 4 to 20
		// gives "00000000000012AB". Longer IDs are kept as they are, and an empty ID becomes
		// sixteen zeros.
		if (tempHexID.length() < 16)
		  tempHexID =  ("0000000000000000" + tempHexID).substring(tempHexID.length(), 16 + tempHexID.length());
		tempHexID = tempHexID.toUpperCase();
		int count=0;
		// Each character must be 0-9 or A-F after the upper-casing above. The first other
		// character makes the method return -1, and the error dialog is shown only for non-iSCSI
		// channels.
		for (count=0; count < tempHexID.length(); count++)
		{
     	   if ((((tempHexID.charAt(count) >= 0x30) && (tempHexID.charAt(count) <= 0x39)) ||
           ((tempHexID.charAt(count) >= 0x41) && (tempHexID.charAt(count) <= 0x46)))==false) {
     		   if (realDevice.isPhysicalChannelNumISCSI(injectChannelID) == false) {
     		    	msg.showMessageDialog(parent.getProperty("addInvalidFilter"), parent.getProperty("hostLunMapMenu_MapFilter"), JOptionPane.ERROR_MESSAGE);
     		   }
     		   return -1;
     	   }
		}

		// The boot-first choice is passed as 1 or 0, and the padded hex ID identifies the host for
		// which a LUN is sought.
		int tempHostLunID=realDevice.getAvailableHLunNum(injectChannelID, injectSCSIID, injectHostLunID,(injectBootFirst?1:0),tempHexID);
	     return tempHostLunID;
	}

	/**
	 * Resets every widget the pages share, applies the new-filter defaults, and then configures
	 * one page by mode. It only packs and centres the dialog; showing it is left to setVisible.
	 */
	public void show(int showMode, boolean enableMapping)
    {
       imageAccessWarningMsg.setVisible(false);
       canShow = true;
       jLabelBATID.setVisible(false);
       jComboBoxBATID.setVisible(false);
       groupBoxMapLun.setVisible(false);
       groupBoxFilter.setVisible(false);
       jComboBoxHostID.setEnabled(true);
       jComboBoxChannel.setEnabled(true);
       jComboBoxSCSIID.setEnabled(true);
       jComboBoxLunID.setEnabled(true);
       jButtonMapLun.setVisible(true);
       jButtonMapFilter.setVisible(realDevice.supportFilter());
       cboxHostIQN.setEditable(false);
       jButtonFilterOK.setEnabled(true);
       // New-filter devices hide the mask and filter type, fix the mask to all F and the type to
       // index 0 (include), and default access to index 1 (read-write). The actual-LUN preview is
       // recomputed at the end.
       if (realDevice.isSupportNewFilter)
       {
        imageAccessWarningMsg.setVisible(false);
        checkBoxBootable.setVisible(true);
        checkBoxBootable.setSelected(false);
        jTextFieldMask.setEditable(false);
        jTextFieldMask.setVisible(false);
        jLabelMask.setVisible(false);
        jLabelInputHex.setVisible(false);
        jTextFieldMask.setText("FFFFFFFFFFFFFFFF");
        jComboBoxFilterType.setEnabled(false);
        jComboBoxFilterType.setVisible(false);
        jLabelFilterType.setVisible(false);
        if (jComboBoxFilterType.getItemCount() > 0)
         jComboBoxFilterType.setSelectedIndex(0);
        jComboBoxAccessMode.setEnabled(true);
        jComboBoxAccessMode.setVisible(true);
        jLabelAccessMode.setVisible(true);
        if (jComboBoxAccessMode.getItemCount() > 0)
         jComboBoxAccessMode.setSelectedIndex(1);
        if (isShowActualLunLabel)
         labelActualLun.setVisible(true);
        // The preview runs on every call, even for mode 0, using whatever channel, SCSI ID, LUN
        // and host are selected at that moment.
        labelActualLun.setText(selectActualLun()+"");
       }
       else
       {
        checkBoxBootable.setVisible(false);
       }
       // 0: map LUN, 2: WWN filter, 5: volume filter, 9: IQN filter
       switch (showMode)
       {
        case 0:
           {
            groupBoxMapLun.setVisible(true);
            // Without a resolvable volume there is nothing to map, so both the map and filter
            // buttons are hidden. Otherwise the filter button again follows supportFilter.
            BAT currVV = getSelectedVV();
            if(currVV==null){
            	jButtonMapLun.setVisible(false);
            	jButtonMapFilter.setVisible(false);
            } else {
            	jButtonMapLun.setVisible(true);
            	jButtonMapFilter.setVisible(realDevice.supportFilter());
            }
            break;
           }
        case 2:
        case 5:
        case 9:
            {
             jComboBoxHostID.setVisible(true);
             jLabelGroupName.setVisible(true);
             jTextFieldGroupName.setVisible(true);
             if(!realDevice.isSupportNewFilter)
            	 jTextFieldMask.setVisible(true);
             // A channel must be selected, because parseInt of the null selection of an empty
             // combo throws. The channel type decides which hint labels appear.
             int channelid = Integer.parseInt(jComboBoxChannel.getSelectedItem().toString());
             if (realDevice.isPhysicalChannelNumISCSI(channelid))
             {
               jLabelAddWWNFirst.setVisible(false);
               jLabelInputHex.setVisible(false);
             }
             else
             {
               jLabelAddWWNFirst.setVisible(true);
               if(!realDevice.isSupportNewFilter)
            	   jLabelInputHex.setVisible(true);
             }
             if(!realDevice.isSupportNewFilter)
            	 jLabelMask.setVisible(true);
             jLabelHostID.setVisible(true);
             jLabelHostID.setText(parent.getProperty("hostLunMapFrameMapFilter_HostId")+":");
             jTextFieldGroupName.setText(parent.getProperty("hostLunMapFrameMapFilter_DefaultGroupName"));
             jTextFieldMask.setText("FFFFFFFFFFFFFFFF");
             if (jComboBoxFilterType.getItemCount() > 0)
              jComboBoxFilterType.setSelectedIndex(0);
             groupBoxFilter.setVisible(true);
             // Only old-filter devices reset access mode to read-only for the WWN page. New-filter
             // devices keep the read-write default set above.
             if (showMode == 2)
             {
               if ((jComboBoxAccessMode.getItemCount() > 0)
            		   && (!realDevice.isSupportNewFilter))
                jComboBoxAccessMode.setSelectedIndex(0);
             }
             else if (showMode == 5)
             {
               if(realDevice.isSupportNewFilter)
            	   imageAccessWarningMsg.setVisible(false);
               else
            	   imageAccessWarningMsg.setVisible(true);
               // The volume filter page shows the BAT combo disabled and emptied, and the warning
               // shows only on old-filter devices.
               jLabelBATID.setVisible(true);
               jComboBoxBATID.setVisible(true);
               jComboBoxBATID.setEnabled(false);
               jComboBoxBATID.removeAllItems();
             }
             else if (showMode == 9)
             {
              jLabelGroupName.setVisible(false);
              jLabelMask.setVisible(false);
              jTextFieldMask.setVisible(false);
              jTextFieldGroupName.setVisible(false);
              if (cboxHostIQN.getItemCount() > 0) {
                cboxHostIQN.setSelectedIndex(0);
              }

              jLabelHostID.setText(parent.getProperty("hostLunMapFrameMapFilter_AliasName")+":");
              jLabelAddWWNFirst.setVisible(false);
              jLabelInputHex.setVisible(false);
             }
            }
           // On the filter pages OK is enabled only when at least one host entry exists, and the
           // first entry is preselected. That selection also fires the host ID listener, which
           // refreshes the LUN preview.
           if (jComboBoxHostID.isVisible())
            {
               if (jComboBoxHostID.getItemCount() > 0)
               {
                jComboBoxHostID.setSelectedIndex(0);
                jButtonFilterOK.setEnabled(true);
               }
               else
                jButtonFilterOK.setEnabled(false);
            }
          break;
        default:
   		   break;
       }

       // Same clamped centring as setVisible, repeated after pack because pack changes the size.
       pack();
       //Center the window
       Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
       Dimension frameSize = this.getSize();
       if (frameSize.height > screenSize.height) {
           frameSize.height = screenSize.height;
       }
       if (frameSize.width > screenSize.width) {
           frameSize.width = screenSize.width;
       }
       setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
    }

    /**
     * Refills host IDs for a channel. iSCSI channels get IQN alias names; other channels get every
     * WWN as "hostId (name)" with WwnRenderer attached. setWwNameList runs first so the renderer's
     * channel maps match the new entries.
     */
    public synchronized void setHostIdList(Channel ch)
    {
    	jComboBoxHostID.removeAllItems();
		setWwNameList();
	  	if (realDevice.isPhysicalChannelNumISCSI(ch.getPhysicalChannelNumber()))
	  	{
	  		ArrayList eiObjects = realDevice.dataManager.getEIObjects(30);
			for(int i=0;i<eiObjects.size();i++)
			{
					IscsiIQN theIQN=null;
					theIQN=(IscsiIQN)eiObjects.get(i);
                    jComboBoxHostID.addItem(theIQN.getAliasName());
			}
	   	}
	  	else
	  	{
	  		if (ch != null)
	  			for (int i=0; i < ch.getHostWwpnCount(); i++) {
	  			}
	  		ArrayList list = null;

	  		// Copies the WWN list so iterating it does not walk the data manager's own list.
	  		list = new ArrayList(realDevice.dataManager.getEIObjects(DataManager.WWN));
		    for (int i=0; i < list.size(); i++)
		    {
			    wwnObject theWwn = (wwnObject)list.get(i);
				// This "id (name)" form is what selectActualLun, addFilter_actionPerformed and
				// WwnRenderer take apart at the first '(' to recover the bare ID.
				jComboBoxHostID.addItem(theWwn.getHostId() + " (" + theWwn.getName() + ")");
		    }
		    jComboBoxHostID.setRenderer(wwnRenderer);
	    }
    }


    /**
     * Rebuilds both WWPN-to-channel maps from the host channels of parent's current device.
     * Channels are sorted first, so each list comes out ascending. For example, a WWPN seen on
     * slot-A channels 3 and 1 maps to [1, 3].
     */
    public synchronized void setWwNameList()
    {
	  hashIDtoChlsA.clear();
	  hashIDtoChlsB.clear();
	  
	  List<DummyChannel> shchs = new ArrayList<DummyChannel>(parent.getCurrentDevice().HCs.values());

	  Collections.sort(shchs, new Comparator<DummyChannel>(){
	  		public int compare(DummyChannel o1, DummyChannel o2) {
	  			if(o1.getChannelPhysicalNum() < o2.getChannelPhysicalNum()){
	  				return -1;
	  			}
	  			else if(o1.getChannelPhysicalNum() > o2.getChannelPhysicalNum()){
	  				return 1;
	  			}
	  			else{
	  				return 0;
	  			}
	  		}
	  });
	  
	  for (int i=0; i < shchs.size(); i++) {
		  DummyChannel theCh = (DummyChannel)shchs.get(i);
		  
		  if (theCh.getHostWwpnCount() > 0) {
		          for (int j=0; j < theCh.getHostWwpnCount(); j++) {
		        	  	HashMap<String, ArrayList<Integer>> hashIDtoChls = null;
		        	  	// Any slot other than "A" is filed under slot B.
		        	  	if(theCh.getHostWwpnSlot(j).equals("A")){
		        	  		hashIDtoChls = hashIDtoChlsA;
		        	  	}
		        	  	else{
		        	  		hashIDtoChls = hashIDtoChlsB;
		        	  	}
		        	  	
		        	  	// A WWPN already present gains the channel number only once, so a repeated
		        	  	// report on one channel is not duplicated.
		        	  	if(hashIDtoChls.containsKey(theCh.getHostWwpn(j))){
		        	  		ArrayList<Integer> chls = hashIDtoChls.get(theCh.getHostWwpn(j));
		        	  		if(!chls.contains(theCh.getChannelPhysicalNum())){
		        	  			chls.add(theCh.getChannelPhysicalNum());
		        	  		}
		        	  	}
		        	  	else{
		        	  		ArrayList<Integer> chls = new ArrayList<Integer>();
		        	  		chls.add(theCh.getChannelPhysicalNum());
		        	  		hashIDtoChls.put(theCh.getHostWwpn(j), chls);
		        	  	}
		          }
		  }
	  }
    }

    /**
     * Lists the host channels usable on the requested slot (bA true for slot A). The list is
     * sorted by physical number and only the lowest channel of each trunk group is kept. The first
     * listed channel is selected and drives the SCSI ID, host ID and LUN lists.
     */
    public void setHostChannelList(boolean bA)
    {
    	ArrayList list = new ArrayList();
        // Copied one element at a time so the sort works on this list instead of the device's
        // array.
        for (int i=0; i < realDevice.getHostChannel().length; i++){
        	list.add(realDevice.getHostChannel()[i]);
        }

        // Do sorting.
		Collections.sort(list,new Comparator() {
		    public int compare(Object o1, Object o2) {
		      Channel e1 = (Channel) o1;
		      Channel e2 = (Channel) o2;
		      if (e1.getPhysicalChannelNumber() == e2.getPhysicalChannelNumber()) {
		    	  return 0;
		      }
		      if (e1.getPhysicalChannelNumber() < e2.getPhysicalChannelNumber()) {
		    	  return -1;
		      }
		      return 1;
		    }
	  });
        // Replaces the shared channel array, so later lookups by channel number see the sorted
        // copy.
        hostchannelidlist = new Channel[list.size()];
        list.toArray(hostchannelidlist);

        // Stored before setScsiIdList is called below, because that method reads it to pick the
        // primary or secondary ID map.
        setIdForPrimary =bA;
        jComboBoxChannel.removeAllItems();
        boolean selected = true;
        for (int i=0; i < hostchannelidlist.length; i++) {
      	  Channel currChnl = hostchannelidlist[i];
      	  if (currChnl != null) {
      	      if ((bA && !currChnl.pscsiid.isEmpty()) || // slot A requested & has SCSI IDs in the Primary Slot (A)
      	         (!bA && !currChnl.sscsiid.isEmpty())) // slot B requested & has SCSI IDs in the Secondary Slot (B)
      	      {
      	          // Only list the lowest-numbered channel of each trunk group
	      	      int currChnlNum = currChnl.getPhysicalChannelNumber();
	      	      ArrayList BGChnlList = realDevice.getTrunkGroupByChNum(currChnlNum);
	      	      boolean chnUnderLastBG = true;
	      	      // For a trunk group {2, 5}, channel 5 finds 2 below it and is skipped, while
	      	      // channel 2 is listed. A channel with no trunk group is always listed.
	      	      if (BGChnlList != null) {
      	    	      for(int bgIdx = 0; bgIdx < BGChnlList.size(); bgIdx++) { // For each channel of bg
      	    	  	      Channel aCh = (Channel) BGChnlList.get(bgIdx);
      	    	  	      if( aCh.getPhysicalChannelNumber() < currChnlNum) {
                   			  chnUnderLastBG = false;
                   			  break;
      	    	  	      }
      	      	      }
      	          }
          	  
      	          if(chnUnderLastBG) {
      	    	      jComboBoxChannel.addItem(Integer.toString(currChnl.getPhysicalChannelNumber()));
        		      System.out.println("DEBUG!! Add Channel Item "+Integer.toString(currChnl.getPhysicalChannelNumber()));
        		      // Only the first listed channel fills the dependent lists. This has to be
        		      // done by hand, because the channel listener ignores changes made while the
        		      // combo lacks focus.
        		      if (selected)
        		      {
        			      jComboBoxChannel.setSelectedItem(Integer.toString(currChnl.getPhysicalChannelNumber()));
        			      selected = false;
        			      setScsiIdList(currChnl);
        			      setHostIdList(currChnl);
        			      setLunId(currChnl);
       	              }
                  }
      	      }
      	  }
        }
    }

        /**
         * Slot A IDs are merged into the combo one at a time and the whole list is re-sorted after
         * each insert. For example, items "3" and "7" plus new ID 5 become 3, 5, 7. Slot B IDs are
         * appended in the map's own value order. Duplicates are kept in both branches.
         */
        void setScsiIdList(Channel ch)
        {
         jComboBoxSCSIID.removeAllItems();
         SCSIID pscsiid[] = null;
	     SCSIID sscsiid[] = null;

         pscsiid = new SCSIID[ch.pscsiid.size()];
     	 sscsiid = new SCSIID[ch.sscsiid.size()];
         
     	 ch.pscsiid.values().toArray(pscsiid);
     	 ch.sscsiid.values().toArray(sscsiid);
 	
 	     SCSIID __scsiid = null;
 	     if (setIdForPrimary)
 	     {
 	      for (int i=0; i < ch.pscsiid.size(); i++)
 	      {
            __scsiid = pscsiid[i];
            // Merge the new ID into the current items and keep them sorted
            int idList[] = new int[jComboBoxSCSIID.getItemCount() + 1];
            // The last slot holds the new ID, and the others are parsed back from the combo's
            // String items.
            for (int j=0; j < idList.length; j++)
            {
             if (j == idList.length - 1)
              idList[j] = __scsiid.scsiid;
             else
              idList[j] = Integer.parseInt(jComboBoxSCSIID.getItemAt(j).toString());
            }
            Arrays.sort(idList);
            jComboBoxSCSIID.removeAllItems();
            for (int j=0; j < idList.length; j++) {
                jComboBoxSCSIID.addItem(Integer.toString(idList[j]));
            }
 	      }
 	     }
         else
         {
          for (int i=0; i < ch.sscsiid.size(); i++)
          {
           __scsiid = sscsiid[i];
           jComboBoxSCSIID.addItem(Integer.toString(__scsiid.scsiid));
         }
         }
        }

        /**
         * Offers LUNs 0 through getMaxSupportLun()-1 and leaves the list empty when that value is
         * 0 or less. The items are Integer, unlike the String items of the other combos, so
         * readers go through toString before parsing.
         */
        private void setLunId(Channel ch)
        {
    	  jComboBoxLunID.removeAllItems();
    	  int min = 0;
    	  int max = ch.getMaxSupportLun() - 1;
    	  
    	  for (int i=min; i <= max; i++)
    	  {
            Integer lun = new Integer(i);
            jComboBoxLunID.addItem(lun);
    	  }
        }

      /**
       * Hides rather than disposes, so the dialog and its lists stay ready to be shown again.
       */
      void jButtonFilterCancel_actionPerformed(ActionEvent e) {
        this.setVisible(false);

      }

	void jButtonMapLunCancel_actionPerformed(ActionEvent e) {
		this.setVisible(false);
	}

    void lunMapFrame_jComboBoxChannel_actionPerformed(ActionEvent e)
    {
    }

    void lunMapFrame_jComboBoxSCSIID_actionPerformed(ActionEvent e)
    {
    }

    /**
     * Index 1 exists only on redundant devices and means slot B; anything else lists slot A
     * channels.
     */
    void jComboBoxSlot_itemStateChanged(ItemEvent e) {
    	if(jComboBoxSlot.getSelectedIndex()==1)
    		setHostChannelList(false);
    	else
    		setHostChannelList(true);
    }

    /**
     * Only user-driven changes are handled. Swing sends both a DESELECTED and a SELECTED event for
     * one change, so the lists are refilled twice with the same result.
     */
    void jComboBoxChannel_itemStateChanged(ItemEvent e) {
        if (! jComboBoxChannel.isFocusOwner()) {
            return;
        }

        // Scans hostchannelidlist for the channel whose number equals the selection, then refills
        // SCSI IDs, LUNs and host IDs for it in that order.
        for (int i=0; i < hostchannelidlist.length; i++) {
            Channel ch = hostchannelidlist[i];
            if (jComboBoxChannel.getItemCount() <= 0)
     	   break;

            int chid = Integer.parseInt((String)jComboBoxChannel.getSelectedItem());
            if (ch.getPhysicalChannelNumber() == chid) {
                setScsiIdList(ch);
                setLunId(ch);
                setHostIdList(ch);
                break;
            }
        }
    }

    void jComboBoxSCSIID_itemStateChanged(ItemEvent e) {
    }

    /**
     * Returns the smallest channel number of the iSCSI group that holds channelID, and 0 when the
     * channel is not in hostchannelidlist. Callers compare the result with the channel itself to
     * insist that mappings use the group's lowest channel.
     */
    private int checkIscsiGroup(int channelID){
		int chnumA=0;
		for(int chs = 0; chs < hostchannelidlist.length; chs++){
			Channel tblChl = hostchannelidlist[chs];
			if(tblChl.getPhysicalChannelNumber() == channelID){
				chnumA = realDevice.getSmallestChNumByGroupId(tblChl.getIscsiGroupIdx());
			}
		}
		return chnumA;
    }
    /**
     * Returns actualLun when a table row has the same channel, SCSI ID and LUN, and -1 otherwise.
     * The cells are cast to String before parsing, so the table must hold strings in these
     * columns.
     */
    private int checkMapInput(int intputID,int scsiID, int actualLun){
		int status = -1;
		int tbllun, tblscsi;
		DefaultTableModel dtm =  (DefaultTableModel) hostlunpanel.HostLunTable.getModel();
		
		int TableEntry = hostlunpanel.lunTableEntryHash.get(HostLunPanel.LunTableEntry.LUN_ID);

		// The column indexes come from lunTableEntryHash, so this follows whatever column order
		// the panel registered.
		for(int rowcnt = 0; rowcnt < dtm.getRowCount(); rowcnt++){
			int tmpchid = Integer.parseInt((String)dtm.getValueAt(rowcnt, hostlunpanel.lunTableEntryHash.get(HostLunPanel.LunTableEntry.CHNNAEL_ID)));
			tblscsi = Integer.parseInt((String)dtm.getValueAt(rowcnt, hostlunpanel.lunTableEntryHash.get(HostLunPanel.LunTableEntry.SCSI_ID)));
			tbllun = Integer.parseInt((String)dtm.getValueAt(rowcnt,TableEntry));
			
			if(tmpchid == intputID && tblscsi == scsiID && tbllun == actualLun){
				status = actualLun;
				break;
			}
		}
			return status;
	}
    /**
     * Walks the mapping table and rejects the selected channel, SCSI ID and LUN when a row already
     * uses them. A filter request clashes only with rows that are not filters. The combo checks
     * run inside the loop, so an empty table returns true without checking anything.
     */
    private boolean checkMapInput(boolean isFilter)
    {
    	DefaultTableModel dtm = (DefaultTableModel) hostlunpanel.HostLunTable.getModel();
    	int iChannelID, iSCSIID, iLunID;
    	String isFilterStr;
    	boolean bIsFilter;
    	for(int rowcnt = 0; rowcnt < dtm.getRowCount(); rowcnt++){
    		iChannelID = Integer.parseInt((String)dtm.getValueAt(rowcnt, hostlunpanel.lunTableEntryHash.get(HostLunPanel.LunTableEntry.CHNNAEL_ID)));
    		iSCSIID = Integer.parseInt((String)dtm.getValueAt(rowcnt, hostlunpanel.lunTableEntryHash.get(HostLunPanel.LunTableEntry.SCSI_ID)));
    		iLunID = Integer.parseInt((String)dtm.getValueAt(rowcnt, hostlunpanel.lunTableEntryHash.get(HostLunPanel.LunTableEntry.LUN_ID)));
    		isFilterStr =((String)dtm.getValueAt(rowcnt, hostlunpanel.lunTableEntryHash.get(HostLunPanel.LunTableEntry.IS_FILTER)));
    		bIsFilter = isFilterStr.equals("Y");

    	    
			if (jComboBoxChannel.getSelectedItem() == null)
			{
			    msg.showMessageDialog(parent.getProperty("hostLunMapFrameMsg_InvalidChannelID"), parent.getProperty("notificationDialogTitle_Error"), JOptionPane.ERROR_MESSAGE);
           		return false;
			}
			if (jComboBoxSCSIID.getSelectedItem() == null)
			{
			    msg.showMessageDialog(parent.getProperty("hostLunMapFrameMsg_InvalidSCSIID"), parent.getProperty("notificationDialogTitle_Error"), JOptionPane.ERROR_MESSAGE);
           		return false;
			}
			if (jComboBoxLunID.getSelectedItem() == null)
			{
			    msg.showMessageDialog(parent.getProperty("hostLunMapFrameMsg_InvalidLUN"), parent.getProperty("notificationDialogTitle_Error"), JOptionPane.ERROR_MESSAGE);
           		return false;
			}
			
    		// (!isFilter)|(!bIsFilter) means a plain map clashes with any row, and a filter
    		// request only with a plain mapping.
    		if( (iChannelID == Integer.parseInt((String)jComboBoxChannel.getSelectedItem().toString()) &&
    			iSCSIID == Integer.parseInt((String)jComboBoxSCSIID.getSelectedItem().toString())&&
    			iLunID == Integer.parseInt((String)jComboBoxLunID.getSelectedItem().toString())) && ((!isFilter)|(!bIsFilter))){
    			// A clash blocks only on devices without filter support. The warning's answer is
    			// ignored, and false is returned either way.
    			if (!realDevice.supportFilter()) 
    			{
    				msg.showConfirmDialog(parent.getProperty ("hostLunMapTableHeader_ChannelID")+":"+iChannelID+", "
             				               +parent.getProperty ("hostLunMapTableHeader_ScsiID")+":"+iSCSIID+", "
             				               +parent.getProperty ("hostLunMapTableHeader_Lun")+":"+iLunID+", "
             				               +parent.getProperty ("hostLunMapFrameMsg_HasMapped"),
             				               parent.getProperty ("notificationDialogTitle_Warning"),
             				               JOptionPane.OK_CANCEL_OPTION);
    				return false;
    			}
    		
    		}
    	}
    	return true;


    }

	/**
	 * Decides whether the volume may be mapped, using the code that getCodeOfCanDoOp(5) returns. A
	 * null volume is refused. Code 19 is refused with a warning. Code 20 on a remotely assigned
	 * volume offers to unassign it first. Any other code allows the mapping.
	 */
	boolean checkMapRemoteVVCondition(BAT bat)
	{
		if(bat==null){
			return false;
		}

		switch(bat.getCodeOfCanDoOp(5)){
	    	case 19:
	    		msg.showMessageDialog(this, parent.getProperty("message_not_split"), parent.getProperty("notificationDialogTitle_Error"), JOptionPane.WARNING_MESSAGE);
	    		return false;
	    	case 20:
	    		if(bat.isVVAssignedRemote()) {
	    			if (msg.showConfirmDialog(parent.getProperty("message_assigned") + " ?", parent.getProperty("notificationDialogTitle_Question"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
	    				// The dialog is hidden before the unassign starts, so the mapping that
	    				// follows runs with the dialog already out of view.
	    				setVisible(false);
	    				parent.showProgressMessage(parent.getProperty("message_unassignInProgress"), 0);
	    				// The unassign runs on the worker thread; the finally block hides the
	    				// progress message whether it succeeds or fails.
	    				new SwingWorker() {
	    					public Object construct() {
	    						try {
	    							parent.showProgressMessage(parent.getProperty("message_unassignInProgress"), 100);
	    							ToolLib.unAssignVV(parent, parent.getCurrentDevice().realDevice, realDevice, ((BAT)bat).getBATUid(), true,true);
	    						} catch(Exception e) {
	    							msg.showMessageDialog(parent, "unassign fail", parent.getProperty("notificationDialogTitle_Error"), JOptionPane.WARNING_MESSAGE);
	    							return this;
	    						} finally {
	    							parent.getProgressMessage().setVisible(false);
	    						}
	    						return this;
	    					}
	    				}.start();
	    				parent.getProgressMessage().setVisible(true);
	    				// The progress message is modal: shown here on the event thread, it holds
	    				// this call until the worker hides it, so the caller maps the volume after
	    				// the unassign.
	    				return true;
	    			}
	    			return false;
	    		}
	    		return false;
	    	default:
	    		return true;
		}
	}
    
/**
 * Maps the selected volume without a host filter. The steps are the iSCSI group rule, then a check
 * that no simple, wildcard or filter mapping already uses the triple, then the volume condition,
 * then the device call. Failures are reported, and the dialog stays as it is.
 */
void addLun_actionPerformed(ActionEvent e) {
	  	int iChannelID = Integer.parseInt((String)jComboBoxChannel.getSelectedItem().toString());
	  	Integer iSCSIID = Integer.parseInt((String)jComboBoxSCSIID.getSelectedItem().toString());
	  	Integer iLunID = Integer.parseInt((String)jComboBoxLunID.getSelectedItem().toString());
	  	
		if(realDevice.isPhysicalChannelNumISCSI(iChannelID) && realDevice.supportIscsiGroup()){
			// For an iSCSI group of channels {0, 1}, choosing channel 1 gives 0 from
			// checkIscsiGroup, so the message names channel 1 and points to channel 0.
			if(checkIscsiGroup(iChannelID) != iChannelID) {
				msg.showMessageDialog(this,
						parent.getProperty("hostLunMapFilter_addMappSmallestIscsiId")
						.replaceAll("#CH1#", Integer.toString(iChannelID))
						.replaceAll("#CH2#",Integer.toString(checkIscsiGroup(iChannelID))),
				        parent.getProperty("notificationDialogTitle_Error"),
				        JOptionPane.WARNING_MESSAGE);
				return;
			}
		}
	  	BAT v = getSelectedVV();
	  	
	  	// All three mapping checks must return 0 before the triple counts as free; any other
	  	// result stops the map.
	  	if(realDevice.isSimpleMapped(iChannelID, iSCSIID, iLunID) == 0 && realDevice.isWildCardMapped(iChannelID, iSCSIID, iLunID) == 0 && realDevice.isFilterMapped(iChannelID, iSCSIID, iLunID) == 0){
	  	} else {
	  		msg.showMessageDialog(parent, parent.getProperty("message_already_mapped").replaceAll("#CHANNEL#",Integer.toString(iChannelID))
	  			.replaceAll("#SCSIID#",Integer.toString(iSCSIID)).replaceAll("#LUNNO#",Integer.toString(iLunID)), parent.getProperty("notificationDialogTitle_Error"), JOptionPane.WARNING_MESSAGE);
	  		return;
	  	}
	  	
	    // checkMapRemoteVVCondition refuses a null volume, so the v.getBATUid call below is never
	    // reached with null.
	    if(!checkMapRemoteVVCondition(v))
	     	return;

	  	try {
	    // The LUN is passed twice, and both 16-character hex arguments are all zeros, so the
	    // mapping carries no host-specific filter.
	    realDevice.addSnapshotLunFilterNew(iChannelID, iSCSIID, iLunID, iLunID, 0, 0, v.getBATUid(), "0000000000000000", "0000000000000000", null);
  	 } catch (AgentException ex) {
  		msg.showMessageDialog(parent, parent.getProperty("hostLunMapMenu_MapLunFailed"), parent.getProperty("notificationDialogTitle_Error"), JOptionPane.WARNING_MESSAGE);
  		ex.printStackTrace();
  	 } catch (EIException ex) {
  		msg.showMessageDialog(parent, parent.getProperty("hostLunMapMenu_MapLunFailed"), parent.getProperty("notificationDialogTitle_Error"), JOptionPane.WARNING_MESSAGE);
  		ex.printStackTrace();
  	 }
	 }

    /**
     * Moves from the map page to a filter page after checks. The triple must not already be simply
     * or wildcard mapped, though an existing filter is allowed. Then come the iSCSI group rule, a
     * confirmation if the volume is already mapped, and checkMapInput(true).
     */
    void jButtonGoToMapFilterPage_actionPerformed(ActionEvent e) {
    	int iChannelID = Integer.parseInt((String)jComboBoxChannel.getSelectedItem().toString());
    	Integer iSCSIID = Integer.parseInt((String)jComboBoxSCSIID.getSelectedItem().toString());
    	Integer iLunID = Integer.parseInt((String)jComboBoxLunID.getSelectedItem().toString());
    	
        if (realDevice.isSimpleMapped(iChannelID, iSCSIID, iLunID) == 0 && realDevice.isWildCardMapped(iChannelID, iSCSIID, iLunID) == 0){
	  	} else {
	  		msg.showMessageDialog(this, 
					parent.getProperty("message_already_mapped")
					.replaceAll("#CHANNEL#", Integer.toString(iChannelID))
					.replaceAll("#SCSIID#", Integer.toString(iSCSIID))
					.replaceAll("#LUNNO#", Integer.toString(iLunID)),
					parent.getProperty("notificationDialogTitle_Warning"),
					JOptionPane.WARNING_MESSAGE);
	  		return;
	  	}
		    if(realDevice.isPhysicalChannelNumISCSI(iChannelID) && realDevice.supportIscsiGroup()){
				if(checkIscsiGroup(iChannelID) != iChannelID) {
					msg.showMessageDialog(this,
							parent.getProperty("hostLunMapFilter_addMappSmallestIscsiId")
							.replaceAll("#CH1#", Integer.toString(iChannelID))
							.replaceAll("#CH2#",Integer.toString(checkIscsiGroup(iChannelID))),
					        parent.getProperty("notificationDialogTitle_Error"),
					        JOptionPane.WARNING_MESSAGE);
					return;
				}
			}

        BAT v = getSelectedVV();

	  	
		if (v!=null && v.isMapped()){
			int option=msg.showConfirmDialog(this, 
					parent.getProperty("hostLunMap_Warning_doingReFilter"),
					parent.getProperty("notificationDialogTitle_Warning"),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE);
			if(option!=JOptionPane.YES_OPTION)
				return;
		}
        try {
        // checkMapInput runs in filter mode, so only a plain mapping on the same triple can stop
        // the switch.
        if (!checkMapInput(true))
          return;
			int injectChannelID=Integer.parseInt(jComboBoxChannel.getSelectedItem().toString());
			int injectSCSIID=Integer.parseInt(jComboBoxSCSIID.getSelectedItem().toString());
			int injectHostLunID=Integer.parseInt(jComboBoxLunID.getSelectedItem().toString());
	        long uid = -1;
		// iSCSI channels get the IQN page (mode 9), which lists aliases; other channels go to the
		// WWN page.
		if (realDevice.isPhysicalChannelNumISCSI(injectChannelID))
			show(9, true);
		else if (uid != -1) {
			show(5, true);
		}
		else {
			show(2, true);
		}
		
        } catch (Exception ex) {
        	// Any failure while switching hides the dialog and reports that the filter mapping
        	// failed.
        	ex.printStackTrace();
        	this.setVisible(false);
        	msg.showMessageDialog(parent.getProperty("hostLunMapMenu_MapFilterFailed"), parent.getProperty("hostLunMapMenu_MapFilter"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Builds and submits a host filter. It derives the 16-digit hex host ID, confirms a WWN not
     * seen on the chosen channel, and validates and pads the mask. It then finds the channel and
     * SCSI ID, asks new-filter devices for a host LUN, checks the volume and calls the device.
     * Every failure shows a message and returns.
     */
    public void addFilter_actionPerformed(ActionEvent e) {
    	
    	int injectChannelID=Integer.parseInt(jComboBoxChannel.getSelectedItem().toString());
		// The SCSI and LUN selections are parsed here only to fail early. These calls sit outside
		// the try, so a bad value escapes this handler, and the values are read again further
		// down.
		Integer.parseInt(jComboBoxSCSIID.getSelectedItem().toString());
		Integer.parseInt(jComboBoxLunID.getSelectedItem().toString());
        try
        {
       String tempMask = "";
       String tempHexID = "";
       IscsiIQN injectIQN=null;
       if(realDevice.isPhysicalChannelNumISCSI(injectChannelID))
    	 injectIQN=this.getSelectIQN();

       // Same derivation as in selectActualLun: an unmatched iSCSI alias throws, is caught and is
       // reported, while other channels fall back to an empty ID.
       try
       {
    	   if ( realDevice.isPhysicalChannelNumISCSI(injectChannelID))
    		  tempHexID = injectIQN.getHexIdString();
    	   else if (jComboBoxHostID.isVisible())
    		  tempHexID = jComboBoxHostID.getSelectedItem().toString().toUpperCase();
       }
       catch (Exception ex)
       {
    	   tempHexID = "";

    	   if ( realDevice.isPhysicalChannelNumISCSI(injectChannelID) && ((tempHexID.length()==0) || (tempHexID.equals(""))))
    	    {
    		   msg.showMessageDialog(parent.getProperty("addInvalidFilter_aliasNameInvalid"), parent.getProperty("hostLunMapMenu_MapFilter"), JOptionPane.ERROR_MESSAGE);
    		    return;
    	    }
       }
		String tempHostGroupName = jTextFieldGroupName.getText();

		// Drop the "(name)" suffix of a host entry
		int idx = tempHexID.indexOf('(');
		// Cuts "12AB (name)" at index 5 minus one to "12AB", matching the form setHostIdList
		// writes.
		if (idx >= 0)
    	  tempHexID = tempHexID.substring(0, idx - 1);
		
		// Pads to 16 digits, so "12AB" becomes "00000000000012AB" before the hex check below.
		if (tempHexID.length() < 16)
		  tempHexID =  ("0000000000000000" + tempHexID).substring(tempHexID.length(), 16 + tempHexID.length());
		tempHexID = tempHexID.toUpperCase();
		int count=0;
		for (count=0; count < tempHexID.length(); count++)
		{
    	   if ((((tempHexID.charAt(count) >= 0x30) && (tempHexID.charAt(count) <= 0x39)) ||
          ((tempHexID.charAt(count) >= 0x41) && (tempHexID.charAt(count) <= 0x46)))==false) {
    		   if (realDevice.isPhysicalChannelNumISCSI(injectChannelID) == false) {
    		    	msg.showMessageDialog(parent.getProperty("addInvalidFilter"), parent.getProperty("hostLunMapMenu_MapFilter"), JOptionPane.ERROR_MESSAGE);
    		   }
    		   return;
    	   }
		}

		
		if(realDevice.isSupportNewFilter)
			tempMask = "FFFFFFFFFFFFFFFF";

        // Check if HOST wwn/iscsi-iqn is defined.
		int bIsFoundInHCList=0;
		// Only for WWN hosts: the padded ID must match one of the WWPNs reported by the selected
		// channel. If it does not, the user must accept a warning before the filter is added.
		if( !realDevice.isPhysicalChannelNumISCSI(injectChannelID) && jComboBoxHostID.isVisible() ) {
			// hostchannelidlist is searched here by getPhysicalChannelNumber, as elsewhere.
			for(int c = 0; c < hostchannelidlist.length; c++){
		        Channel ch = hostchannelidlist[c];
		        if(ch!=null && ch.getPhysicalChannelNumber() == injectChannelID){
			        for (int i=0; i < ch.getHostWwpnCount(); i++) {
			        	// The comparison is exact, so a WWPN reported in lower case or without
			        	// padding would not count as found.
			        	if(ch.getHostWwpn(i).compareTo(tempHexID)==0)
			        		bIsFoundInHCList=1;
			        }
		        }
			}
	        if(bIsFoundInHCList==0) {
				int option=msg.showConfirmDialog(parent.getProperty("hostLunMapFrameMsg_WWNMapToDifferentChannel"),
						parent.getProperty("notificationDialogTitle_Warning"),
						JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.WARNING_MESSAGE);
				//Ok, Cancel
				if(option!=JOptionPane.OK_OPTION)
					return;
	        }
		}
		String mStr = jTextFieldMask.getText();
		mStr = mStr.toUpperCase();
		// With filter support the mask must be 1 to 16 characters. On snapshot-capable devices an
		// all-zero mask is rejected and the dialog is hidden.
		if(realDevice.supportFilter()){
     	if (mStr.length() > 16 || mStr.length() < 1) {
    	    msg.showMessageDialog(parent.getProperty (
    	        "addInvalidFilter"), parent.getProperty (
    	            "hostLunMapMenu_MapFilter"),
    	            JOptionPane.ERROR_MESSAGE);
           return;
        }
        	try{
        		if( realDevice.supportSnapshot && new java.math.BigInteger(mStr, 16).signum() == 0 ){
        			msg.showMessageDialog(parent.getProperty ("addInvalidFilter_snapshotMaskZero"),
        					parent.getProperty ("hostLunMapMenu_MapFilter"),
        					JOptionPane.ERROR_MESSAGE);
        			this.setVisible(false);
        			return;
        		}
        	}catch(Exception ex){
        		// A mask that is not valid hex makes BigInteger throw. That is only printed here
        		// and is caught again by the byte parse below.
        		ex.printStackTrace();
        	}
		}
        	// Left-pads the mask like the host ID, so "FF" becomes "00000000000000FF".
        	if (mStr.length() < 16) {
        		mStr = ("0000000000000000" + mStr).
        		substring(mStr.length(),
        				16 + mStr.length());
        	}

        	byte mask[] = new byte[8];    // array size should be 8, because of mask is 64 bit.
        	try {
        		// Each pair of hex digits becomes one byte, so "00000000000000FF" yields mask[7] =
        		// (byte) 0xFF. Any non-hex pair is reported as an invalid filter.
        		for (int i=0; i < mask.length; i++) 
        			mask[i] = (byte) Integer.parseInt(mStr.substring(i * 2 , (i + 1) * 2), 16);
        	} catch (NumberFormatException ex) {
        		ex.printStackTrace();
        		msg.showMessageDialog(parent.getProperty (
        		        "addInvalidFilter"), parent.getProperty (
        		            "hostLunMapMenu_MapFilter"),
        		            JOptionPane.ERROR_MESSAGE);
        	return;
        	}

        int reportLunNum=-1;
        int controller=0;
        int hlun = -1;
        int flags = 0;
        long batUid = -1;
        // The selections are read again, now inside the try, so a parse failure here leads to the
        // generic failure message.
        injectChannelID=Integer.parseInt(jComboBoxChannel.getSelectedItem().toString());
		int injectSCSIID=Integer.parseInt(jComboBoxSCSIID.getSelectedItem().toString());
		int injectHostLunID=Integer.parseInt(jComboBoxLunID.getSelectedItem().toString());
		boolean injectBootFirst = checkBoxBootable.isSelected();
		Channel channel = null;
		// Stops at the entry whose physical number equals the selected channel, which
		// setHostChannelList put into this list.
		for(int i=0; i<hostchannelidlist.length; i++){
			channel = hostchannelidlist[i];
			if(channel.getPhysicalChannelNumber() == injectChannelID)
				break;
		}
		
  	 	SCSIID[] pscsiids = new SCSIID[channel.pscsiid.size()];
     	SCSIID[] sscsiids = new SCSIID[channel.sscsiid.size()];
     	
         channel.pscsiid.values().toArray(pscsiids);
     	 channel.sscsiid.values().toArray(sscsiids);
     	 
     	 SCSIID tmpId = null;
     	 // Searches slot A IDs first and then slot B IDs, indexing past the primary count into
     	 // sscsiids. For example, with primary {0, 1} and secondary {5}, SCSI ID 5 is found at i =
     	 // 2 as sscsiids[0].
     	 for(int i=0; i<channel.pscsiid.size()+channel.sscsiid.size(); i++){
     		if(i<channel.pscsiid.size())
     			tmpId = pscsiids[i];
     		else
     			tmpId = sscsiids[i-channel.pscsiid.size()];
     			
     		if(tmpId.scsiid==injectSCSIID)
     			break;
     		
     		tmpId = null;
     	 }
		
		// If the selected SCSI ID is in neither map, the method returns without any message.
		if(tmpId==null)
    	  return;
		
		// New-filter devices get the host LUN from the device. The property keys name each refusal
		// (-3, -4, -5, -6), and any other value goes on to the mapping call as hlun.
		if(realDevice.isSupportNewFilter){
			hlun = realDevice.getAvailableHLunNum(injectChannelID, injectSCSIID,
					injectHostLunID, (injectBootFirst?1:0), tempHexID);
			
			if(hlun==-3){
				msg.showMessageDialog(this, parent.getProperty("hostLunMapFilter_addLunSetAlreadyMapped"),
						parent.getProperty("hostLunMapMenu_MapFilter"),
						JOptionPane.WARNING_MESSAGE);
				return;
			}
			
			else if(hlun==-4){
				msg.showMessageDialog(this, parent.getProperty("hostLunMapFilter_addLunNoHLUNAvailable"),
						parent.getProperty("hostLunMapMenu_MapFilter"),
						JOptionPane.WARNING_MESSAGE);
				return;
	     	}
			
			else if(hlun==-5){
				msg.showMessageDialog(this, parent.getProperty("hostLunMapFilter_addLunHostIDUnAvailable"),
						parent.getProperty("hostLunMapMenu_MapFilter"),
						JOptionPane.WARNING_MESSAGE);
				return;
	     	}
			
			else if(hlun==-6){
				msg.showMessageDialog(this, parent.getProperty("hostLunMapFilter_addBootableHostLunFail"),
						parent.getProperty("hostLunMapMenu_MapFilter"),
						JOptionPane.WARNING_MESSAGE);

				return;
			}
	    	}
		// The volume comes from the selected map object and must pass checkMapRemoteVVCondition,
		// which may first unassign it, before its UID is used.
		if(batUid==-1){
			BAT bat = getSelectedVV();
			if(!checkMapRemoteVVCondition(bat)) return;
			batUid = bat.getBATUid();
		}
			
			if(batUid!=-1){
				// The new call takes the host LUN from getAvailableHLunNum with flags 0. The older
				// call takes the filter type index and an access flag of 1 when read-only (index
				// 0) is selected, and 0 otherwise.
				if(realDevice.isSupportNewFilter){
					realDevice.addSnapshotLunFilter_maskNew(injectChannelID, injectSCSIID,
								injectHostLunID, hlun, 0, flags, batUid, mStr, tempHexID, tempHostGroupName);
				}else{
					realDevice.addSnapshotLunFilter_mask_withName(injectChannelID, injectSCSIID,
							injectHostLunID, 
							jComboBoxFilterType.getSelectedIndex(), 
							jComboBoxAccessMode.getSelectedIndex()==0 ? 1 : 0, 
							batUid, mStr, tempHexID, tempHostGroupName);
				}
			}
			
        } catch (Exception ex) {
        	// Any exception in the filter pipeline is reported as a failed filter mapping, and the
        	// dialog stays open.
        	ex.printStackTrace();
        	msg.showMessageDialog(parent.getProperty("hostLunMapMenu_MapFilterFailed"), parent.getProperty("hostLunMapMenu_MapFilter"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Resolves the volume through the affiliated logical media ID of the map object's real SMS. It
     * returns null when setMapObj has not supplied an object or that object has no real SMS. The
     * local variable shadows the field of the same name.
     */
    public BAT getSelectedVV() {
    	SMS selectedSMS;
        if(getMapObj()!=null){
        	selectedSMS = getMapObj().getRealSMS();
            if(selectedSMS!=null)
                    return realDevice.getBATObject(selectedSMS.getAffLogicalMediaId());
        }
        
        return null;
    }

	/**
	 * Re-reads all labels and resets the mask and group name fields to their default texts. The
	 * two option combos are cleared and refilled in the order addFilter_actionPerformed relies on,
	 * so their selections return to index 0.
	 */
	public void setText() {
        jLabelBATID.setText(parent.getProperty("hostLunMapFrameMapFilter_BATUid") + ":");
        groupBoxMapLun.setLabel(parent.getProperty("hostLunMapFrameGroupBox_MapLun"));
        groupBoxSCSIID.setLabel(parent.getProperty("hostLunMapFrameMapLun_ScsiId"));
        groupBoxChannel.setLabel(parent.getProperty("hostLunMapFrameMapLun_ChannelId"));
        groupBoxSlot.setLabel(parent.getProperty("remoteLunFrame_mapSlot"));
        groupBoxLDLVList.setLabel(parent.getProperty("lunMapFrameLDLVListGroupBox"));
        jLabelAddWWNFirst.setText("("+parent.getProperty("hostLunMapFrameMapFilter_AddWWNFirst")+")");
        jLabelGroupName.setText(parent.getProperty("hostLunMapFrameMapFilter_GroupName")+":");
        jLabelAccessMode.setText(parent.getProperty("hostLunMapFrameMapFilter_AccessMode") + ":");
        jLabelInputHex.setText("("+parent.getProperty("hostLunMapFrameMapFilter_InputHex")+")");
        groupBoxFilter.setLabel(parent.getProperty("hostLunMapFrameGroupBox_MapFilter"));
       jTextFieldMask.setText(parent.getProperty("hostLunMapFrameMapFilter_DefaultIdMask"));
       jLabelFilterType.setText(parent.getProperty("hostLunMapFrameMapFilter_Type") + ":");
       jLabelMask.setText(parent.getProperty("hostLunMapFrameMapFilter_IdMask") + ":");
       jLabelHostID.setText(parent.getProperty("hostLunMapFrameMapFilter_HostId") + ":");
        jTextFieldGroupName.setText(parent.getProperty("hostLunMapFrameMapFilter_DefaultGroupName"));
        imageAccessWarningMsg.setText(parent.getProperty("hostLunMapFrameMapFilter_warnMsg"));


         jButtonFilterOK.setText(parent.getProperty("ButtonOk"));
         jButtonFilterCancel.setText(parent.getProperty("hostLunMapFrameCancelButton"));
         jButtonMapLun.setText(parent.getProperty("hostLunMapFrameMapLunButton"));
         jButtonMapFilter.setText(parent.getProperty("hostLunMapFrameMapLunFilterButton"));
         jButtonMapLunCancel.setText(parent.getProperty("hostLunMapFrameCancelButton"));
         groupBoxLunID.setLabel(parent.getProperty("hostLunMapFrameMapLun_Lun"));

         jComboBoxFilterType.removeAllItems();
         jComboBoxFilterType.addItem(parent.getProperty("hostLunMapFrameFilterType_Include"));
         jComboBoxFilterType.addItem(parent.getProperty("hostLunMapFrameFilterType_Exclude"));

         jComboBoxAccessMode.removeAllItems();
         jComboBoxAccessMode.addItem(parent.getProperty("hostLunMapFrameAccessMode_ReadOnly"));
         jComboBoxAccessMode.addItem(parent.getProperty("hostLunMapFrameAccessMode_ReadWrite"));
	}

	/**
	 * Renders host ID entries with the channels that report each WWPN. For "12AB (name)" with slot
	 * A channels [1, 3] and slot B [2] on a redundant device, it shows "12AB (name) chl=1,3(Slot
	 * A);2(Slot B)" together with a channel icon.
	 */
	class WwnRenderer extends JLabel implements ListCellRenderer {
	  	  public WwnRenderer() {
	  		  super();
	  		  setOpaque(true);
	  	  }

	  	  public Component getListCellRendererComponent(JList list,
			    Object value, // value to display
			    int index,    // cell index
			    boolean iss,  // is selected
			    boolean chf)  // cell has focus
	  	  {
			  // Non-String or null values render as blank text, and so does the combo's empty
			  // selection.
			  if (value != null && value instanceof String && (hashIDtoChlsA != null || hashIDtoChlsB != null)) {
				  String IDkey = (String)value;
				  String chInfo = "";
				  List<Integer> chlslist_A = null;
				  List<Integer> chlslist_B = null;
				  // Entries in "id (name)" form are looked up by the text before " (", which is
				  // the same cut used in addFilter_actionPerformed; bare IDs are looked up whole.
				  if(IDkey.indexOf("(")!=-1){
					  if(IDkey.indexOf("(")!=0 && hashIDtoChlsA!=null && hashIDtoChlsA.containsKey(IDkey.substring(0,IDkey.indexOf("(")-1)))
						  chlslist_A = hashIDtoChlsA.get(IDkey.substring(0,IDkey.indexOf("(")-1));
					  if(IDkey.indexOf("(")!=0 && hashIDtoChlsB!=null && hashIDtoChlsB.containsKey(IDkey.substring(0,IDkey.indexOf("(")-1)))
						  chlslist_B = hashIDtoChlsB.get(IDkey.substring(0,IDkey.indexOf("(")-1));
				  }
				  else{
					  if(hashIDtoChlsA!=null && hashIDtoChlsA.containsKey(IDkey))
						  chlslist_A = hashIDtoChlsA.get(IDkey);
					  if(hashIDtoChlsB!=null && hashIDtoChlsB.containsKey(IDkey))
						  chlslist_B = hashIDtoChlsB.get(IDkey);
				  }
				  // An ID that no channel reports is shown plainly, with no icon and no channel
				  // suffix.
				  if(chlslist_A==null && chlslist_B==null) {
					  this.setIcon(null);
					  this.setText(IDkey);
					  this.setToolTipText(IDkey);
				  }
				  else {
					  this.setIcon(parent.getImageIcon("channelListIcon"));
				  
					  boolean isfirst = true;
					  if(chlslist_A!=null){
						  for( Integer i : chlslist_A ) {
							  if(isfirst){
								  chInfo += "chl="+i;
								  isfirst = false;
							  }
							  else
								  chInfo += "," + i;
						  }
						  // The "(Slot A)" tag appears only on redundant devices, where slot B
						  // entries can also exist. Slot B lists are always tagged.
						  if(parent.getCurrentDevice().realDevice.isRedundantEnabled()){
							  chInfo += "(Slot A)";
						  }
					  }
					  isfirst = true;
					  // ";" separates the slot B numbers from a slot A list. Without a slot A list
					  // the "chl=" prefix is written here instead.
					  if(chlslist_B!=null){
						  if(chlslist_A!=null)
							  chInfo += ";";
						  else
							  chInfo += "chl=";
						  
						  for( Integer i : chlslist_B ) {
							  if(isfirst){
								  chInfo += i;
								  isfirst = false;
							  }
							  else
								  chInfo += "," + i;
						  }
						  chInfo += "(Slot B)";
					  }
				  
					  this.setText(((String)value) + " " + chInfo );
				  	  this.setToolTipText(((String)value) + " " + chInfo );
				  }
			  }
			  else { 
			  	this.setIcon(null);
			  	this.setText("");
			  }
			  // Selected rows use parent's selection colours in bold, and other rows copy the host
			  // combo's colours in plain type. The font is derived anew on each call, so a row
			  // never keeps the bold of an earlier call.
			  if (iss) {
			      setOpaque(true);
	  			  setBackground(parent.selectedBackground);
	  			  setForeground(parent.selectedForeground);
	  			  this.setFont(this.getFont().deriveFont(Font.BOLD));
			  } else {
	  			  setBackground(jComboBoxHostID.getBackground());
	  			  setForeground(jComboBoxHostID.getForeground());
	  			  this.setFont(this.getFont().deriveFont(Font.PLAIN));
			  }
			  return this;
		}
   }


}

// Slot to channel list.
class remoteLunMapFrame_jComboBoxSlot_itemAdapter implements ItemListener {
  private RemoteLunMapFrame adaptee;
  remoteLunMapFrame_jComboBoxSlot_itemAdapter(RemoteLunMapFrame adaptee) {
    this.adaptee = adaptee;
  }

  /**
   * Switching slot rebuilds the channel list and, through it, the SCSI ID, host ID and LUN lists.
   */
  public void itemStateChanged(ItemEvent e) {
    adaptee.jComboBoxSlot_itemStateChanged(e);
  }
}


// Channel to SCSI ID.
class remoteLunMapFrame_jComboBoxChannel_itemAdapter implements ItemListener {
  private RemoteLunMapFrame adaptee;
  remoteLunMapFrame_jComboBoxChannel_itemAdapter(RemoteLunMapFrame adaptee) {
    this.adaptee = adaptee;
  }

  /**
   * Forwards every item event; jComboBoxChannel_itemStateChanged itself drops those that arrive
   * while the combo lacks focus.
   */
  public void itemStateChanged(ItemEvent e) {
    adaptee.jComboBoxChannel_itemStateChanged(e);
  }
}

/**
 * Forwards SCSI ID item events to a handler that does nothing, so a change of SCSI ID refreshes
 * nothing.
 */
class remoteLunMapFrame_jComboBoxSCSIID_itemAdapter implements ItemListener {
  private RemoteLunMapFrame adaptee;
  remoteLunMapFrame_jComboBoxSCSIID_itemAdapter(RemoteLunMapFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void itemStateChanged(ItemEvent e) {
    adaptee.jComboBoxSCSIID_itemStateChanged(e);
  }
}

/**
 * Routes the map page's Cancel button to a handler that hides the dialog without disposing of it.
 */
class remoteLunMapFrame_jButtonMapLunCancel_actionAdapter implements ActionListener {
	private RemoteLunMapFrame adapter;
	remoteLunMapFrame_jButtonMapLunCancel_actionAdapter(RemoteLunMapFrame _adapter) {
		adapter = _adapter;
	}

	public void actionPerformed(ActionEvent e) {
		adapter.jButtonMapLunCancel_actionPerformed(e);
	}
}

/**
 * Routes the filter page's Cancel button to a handler that hides the dialog without disposing of
 * it.
 */
class remoteLunMapFrame_jButtonFilterCancel_actionAdapter implements ActionListener {
  private RemoteLunMapFrame adapter;
  remoteLunMapFrame_jButtonFilterCancel_actionAdapter(RemoteLunMapFrame _adapter) {
    adapter = _adapter;
  }

  public void actionPerformed(ActionEvent e) {
    adapter.jButtonFilterCancel_actionPerformed(e);
  }
}

/**
 * Routes the Map button to addLun_actionPerformed, which checks and then submits a plain mapping.
 */
class remoteLunMapFrame_jButtonMapLunOK_actionAdapter implements ActionListener {
    private RemoteLunMapFrame adapter;
    remoteLunMapFrame_jButtonMapLunOK_actionAdapter(RemoteLunMapFrame _adapter) {
        adapter = _adapter;
    }

    public void actionPerformed(ActionEvent e) {
        adapter.addLun_actionPerformed(e);
    }
}

/**
 * Routes the filter page's OK button to addFilter_actionPerformed, which validates and submits the
 * host filter.
 */
class remoteLunMapFrame_jButtonFilterOK_actionAdapter implements ActionListener {
  private RemoteLunMapFrame adapter;
  remoteLunMapFrame_jButtonFilterOK_actionAdapter(RemoteLunMapFrame _adapter) {
    adapter = _adapter;
  }

  public void actionPerformed(ActionEvent e) {
    adapter.addFilter_actionPerformed(e);
  }
}

/**
 * Routes the map page's filter button to jButtonGoToMapFilterPage_actionPerformed, which checks
 * the selection and switches to a filter page.
 */
class remoteLunMapFrame_jButtonGoToMapFilterPage_actionAdapter implements ActionListener {
    private RemoteLunMapFrame adapter;
    remoteLunMapFrame_jButtonGoToMapFilterPage_actionAdapter(RemoteLunMapFrame _adapter) {
        adapter = _adapter;
    }

    public void actionPerformed(ActionEvent e) {
        adapter.jButtonGoToMapFilterPage_actionPerformed(e);
    }
}
