/*
 * Drives one reusable dialog that maps volumes to host channel/SCSI ID/LUN addresses, adds host
 * WWNs, adds or edits iSCSI initiator IQNs and creates host filters. jbInit stacks every page's
 * group box in one vertical panel, and show(type, mapAll) hides them all and reveals the page for
 * the given type. Callers fill the channel list with setHostChannelList and set the target with
 * setMapObj before calling show and then setVisible. Channel and SCSI selections flow through
 * setScsiIdList into selectedChannel and the LUN combo, and reInitLdLvListModel uses them to fill
 * the volume list and set mapToPrimary. Each OK handler validates the form, then runs the device
 * call on a SwingWorker behind the parent's progress dialog and waits on the parent's LUN update
 * signal.
 */
package veltevan.hostlunmap;

import autoraidclass.AgentException;
import autoraidclass.EIException;
import autoraidclass.data.Channel;
import autoraidclass.dataService.BAT;

import com.borland.jbcl.control.GroupBox;
import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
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
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.event.MouseInputAdapter;
import javax.swing.table.DefaultTableModel;

import veltevan.DummyBAS;
import veltevan.DummyBAT;
import veltevan.DummyChannel;
import veltevan.DummyFilter;
import veltevan.DummyIscsiIQN;
import veltevan.DummyLD;
import veltevan.DummyLV;
import veltevan.DummySAS;
import veltevan.DummySCSIID;
import veltevan.DummySMS;
import veltevan.DummyWWName;
import veltevan.InternalDialog;
import veltevan.MainFrame;
import veltevan.SetTextCall;
import veltevan.gui.components.GUIToolLib;
import veltevan.message.JOptionPanel;
import veltevan.partition.PartitionPanel;
import veltevan.tool.ToolLib;
import veltevan.view.LdListViewPane;

import tool.SwingWorker;
import tool.Tool;

/**
 * Holds every page widget as a field so show() can switch pages by visibility alone; the Cancel
 * buttons only hide the dialog so it can be reused, while Escape disposes it.
 */
public class LunMapFrame extends InternalDialog implements SetTextCall
{
    JLabel jLabelWWNAliasName = new JLabel();
    JComboBox jComboBoxAliasHostID = new JComboBox();
    JLabel jLabelWWNHostID = new JLabel();
    GridBagLayout gridBagLayout5 = new GridBagLayout();
    JTextField jTextFieldAlistName = new JTextField();
    GroupBox groupBoxWWN = new GroupBox();
    GroupBox groupBoxBootable = new GroupBox();
    public GroupBox groupBoxMapLun = new GroupBox();
    GroupBox groupBoxSCSIID = new GroupBox();
    public GroupBox groupBoxLDLVList = new GroupBox();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    GroupBox groupBoxChannel = new GroupBox();
    GridBagLayout gridBagLayout4 = new GridBagLayout();
    GridBagLayout gBagLayoutIQN = new GridBagLayout();
    FlowLayout fLayout1 = new FlowLayout();
    JComboBox jComboBoxChannel = new JComboBox();
    JComboBox jComboBoxSCSIID = new JComboBox();
    JLabel jLabelBATID = new JLabel();
    JLabel jLabelAddWWNFirst = new JLabel();
    JLabel jLabelGroupName = new JLabel();
    JLabel labAliasName = new JLabel();
    JLabel labHostIQN = new JLabel();
    JLabel labUserName = new JLabel();
    JLabel labTargetName = new JLabel();
    JLabel labUserPwd = new JLabel();
    JLabel labTargetPwd = new JLabel();
    JLabel labIPAddr = new JLabel();
    JLabel labNetMask = new JLabel();
    GridBagLayout gridBagLayout6 = new GridBagLayout();
    JLabel jLabelAccessMode = new JLabel();
    JLabel jLabelInputHex = new JLabel();
    GroupBox groupBoxFilter = new GroupBox();
    GroupBox gBoxIQN = new GroupBox();
    JTextField jTextFieldMask = new JTextField();
    JTextField txtAliasName = new JTextField();
    JComboBox cboxHostIQN = new JComboBox();
    JPasswordField texUserPwd = new JPasswordField();
    JPasswordField texTargetPwd = new JPasswordField();
    JTextField texUserName = new JTextField();
    JTextField texTargetName = new JTextField();
    JTextField texIPAddr = new JTextField();
    JTextField texNetMask = new JTextField();
    JComboBox jComboBoxAccessMode = new JComboBox();
    JLabel jLabelFilterType = new JLabel();
    JLabel jLabelMask = new JLabel();
    JComboBox jComboBoxFilterType = new JComboBox();
    JLabel jLabelHostID = new JLabel();
    JComboBox jComboBoxHostID = new JComboBox();
    JComboBox jComboBoxBATID = new JComboBox();
    JTextField jTextFieldGroupName = new JTextField();
    JButton jButtonWWNCancel = new JButton();
    JButton jButtonWWNOK = new JButton();
    JButton butIQNApply = new JButton();
    JButton butIQNCancel = new JButton();
    /**
     * Owning panel; its WWNTable (host IDs and IQNs) and HostLunTable (existing mappings) are read
     * for row selections, duplicate checks and the row selection after a filter is added.
     */
    HostLunPanel hostlunpanel;
    JButton jButtonFilterOK = new JButton();
    JButton jButtonFilterCancel = new JButton();
    /**
     * Address passed to the last setHostIdList call, stored alongside the host ID list it was
     * built for.
     */
    int channelid = -1;
    int pscsiid = -1;
    int lunno = -1;
    public JButton jButtonMapLun = new JButton();
    public JButton jButtonMapFilter = new JButton();
    JButton jButtonMapLunCancel = new JButton();
    GroupBox groupBoxLunID = new GroupBox();
    GridBagLayout gridBagLayout7 = new GridBagLayout();
    JComboBox jComboBoxLunID = new JComboBox();
    JLabel labelActualLun = new JLabel();
    /**
     * Stays false unless changed elsewhere; while false, labelActualLun is neither added to the
     * filter box nor made visible, though its text is still kept current.
     */
    boolean isShowActualLunLabel = false;
    JLabel imageAccessWarningMsg = new JLabel();
    public LdListViewPane ldlabelpanel;
    public PartitionPanel partitionpanel;
    MainFrame parent;
    /**
     * Map from setHostChannelList, read by the channel and SCSI handlers. Values are DummyChannel
     * objects, which setHostChannelList looks up by Integer keys 0, 1, 2 and so on.
     */
    HashMap hostchannelidlist;
    JPanel jPanelMain = new JPanel();
    FlowLayout flowLayout1 = new FlowLayout();
    VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
    JPanel jPanelChannelSCSILun = new JPanel();
    FlowLayout flowLayout2 = new FlowLayout();
    JPanel jPanelMapLunFilterButtons = new JPanel();
    JPanel jPanelLDLVList = new JPanel();
    VerticalFlowLayout verticalFlowLayout2 = new VerticalFlowLayout();
    FlowLayout flowLayout3 = new FlowLayout();
    /**
     * Renders volume list entries with ID, controller prefix and size.
     */
    LunMapFrame_MyCellRenderer cellRenderer = new LunMapFrame_MyCellRenderer();
    MouseListenerOnDrives drivesListener;
    MouseListenerOnPartition partListener;
    /**
     * Channel whose SCSI IDs setScsiIdList last loaded; reInitLdLvListModel refuses to build the
     * volume list while this is null.
     */
    DummyChannel selectedChannel;
    public DefaultListModel primaryLdLvListModel = new DefaultListModel();
    public DefaultListModel secondaryLdLvListModel = new DefaultListModel();
    public DefaultListModel allLdLvListModel = new DefaultListModel();
    /**
     * Replaced by the device's lstmodVLv on each reInitLdLvListModel call, so it reflects the
     * device's current volumes.
     */
    public DefaultListModel allVLvListModel = new DefaultListModel();
    /**
     * True when setHostChannelList was asked to map to the primary controller; setScsiIdList then
     * lists sorted primary SCSI IDs instead of secondary ones.
     */
    boolean setIdForPrimary;
    WwnRenderer wwnRenderer = new WwnRenderer();
    JOptionPanel msg;
    /**
     * Whether the selected SCSI ID is in the channel's primary ID list. reInitLdLvListModel sets
     * it, and checkMapInput compares it with the volume's controller assignment; it keeps its
     * previous value when the ID is in neither list.
     */
    boolean mapToPrimary = true;
    GridBagLayout gBagLayout = new GridBagLayout();
    /**
     * Cleared by reInitLdLvListModel when no channel is selected, which makes setVisible(true)
     * leave the dialog hidden; show() sets it back to true.
     */
    boolean canShow = true;
    /**
     * Set to !mapAll by show(). In this mode reInitLdLvListModel does not preselect a partition.
     */
    boolean isMapSpecificVolume = false;
    /**
     * Object being mapped, from setMapObj. DummyBAT, DummySMS and DummyBAS targets each get
     * different checks on the filter path, and a virtual-snapshot DummyBAT counts as a snapshot
     * image.
     */
    Object selectedVV_SI_SMS;
    /**
     * Read only through isSupportNewMap; when true, setScsiIdList replaces the LUN choices with
     * the single value from setLunId.
     */
    boolean supportNewMap = false;
    JCheckBox checkBoxBootable = new JCheckBox();
    JPanel jPanelCSL_Buttons = new JPanel();
    /**
     * WWPN to channel-number lists, one map for slot "A" entries and one for every other slot.
     * setWwNameList rebuilds both and WwnRenderer reads them to annotate each WWPN with its
     * channels.
     */
    HashMap<String, ArrayList<Integer>> hashIDtoChlsA = new HashMap<String, ArrayList<Integer>>();
    HashMap<String, ArrayList<Integer>> hashIDtoChlsB = new HashMap<String, ArrayList<Integer>>();

    /**
     * Builds the widgets and applies the localized text. An exception from either step is logged
     * and swallowed, so the dialog object exists even when setup stopped part-way.
     */
    public LunMapFrame(HostLunPanel hostlunpanel, MainFrame f)
    {
        // The title starts as the map-LUN title; the LUN handlers compare getTitle() with the
        // map-filter title to decide which LUNs to offer.
        super(f, f.getProperty("hostLunMapFrameTitle_MapLun"), true, false);
        parent = f;
        msg = parent.msg;
        this.hostlunpanel = hostlunpanel;

        try
        {
            jbInit();
            setText();
        }
        catch (Exception e)
        {
            Tool.printDebugMsg(e);
            e.printStackTrace();
        }
    }

    /**
     * Creates the partition and volume panels first because the layout and listener setup below
     * use them. The four page boxes go into jPanelMain in the order filter, map LUN, WWN, IQN; all
     * stay in the layout, and show() only changes which are visible.
     */
    private void jbInit() throws Exception
    {
        partitionpanel = new PartitionPanel(parent, this);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // The volume list panel starts on the device's lstmodVLv model, the same model
        // reInitLdLvListModel later installs.
        ldlabelpanel = new LdListViewPane(parent, parent.getCurrentDevice().lstmodVLv);
        jPanelMain.setLayout(verticalFlowLayout2);
        jButtonMapLun.addActionListener(new LunMapFrame_jButtonMapLunOK_actionAdapter(this));

        gBoxIQN.setFont(new Font("SansSerif", Font.BOLD, 18));
        gBoxIQN.setForeground(SystemColor.textHighlight);
        groupBoxFilter.setFont(new java.awt.Font("SansSerif", Font.BOLD, 18));
        groupBoxFilter.setForeground(SystemColor.textHighlight);

        groupBoxMapLun.setFont(new java.awt.Font("SansSerif", Font.BOLD, 18));
        groupBoxMapLun.setForeground(SystemColor.textHighlight);

        groupBoxChannel.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 11));
        groupBoxChannel.setForeground(SystemColor.textHighlight);
        groupBoxSCSIID.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 11));
        groupBoxSCSIID.setForeground(SystemColor.textHighlight);
        groupBoxLunID.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 11));
        groupBoxLunID.setForeground(SystemColor.textHighlight);
        groupBoxLDLVList.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 11));
        groupBoxLDLVList.setForeground(SystemColor.textHighlight);

        ldlabelpanel.setBackground(MainFrame.mainBackground);
        ldlabelpanel.setMaximumSize(new Dimension(250, 150));
        ldlabelpanel.setMinimumSize(new Dimension(250, 150));
        ldlabelpanel.setOpaque(true);
        ldlabelpanel.setPreferredSize(new Dimension(250, 150));

        partitionpanel.setBackground(MainFrame.mainBackground);
        partitionpanel.setMaximumSize(new Dimension(580, 150));
        partitionpanel.setMinimumSize(new Dimension(580, 150));
        partitionpanel.setPreferredSize(new Dimension(580, 150));

        flowLayout1.setAlignment(FlowLayout.LEFT);
        flowLayout1.setHgap(5);
        jPanelChannelSCSILun.setLayout(flowLayout2);
        flowLayout2.setAlignment(FlowLayout.LEFT);

        jPanelLDLVList.setLayout(flowLayout3);
        flowLayout3.setAlignment(FlowLayout.LEFT);
        flowLayout3.setHgap(5);

        jPanelLDLVList.setBackground(MainFrame.mainBackground);
        Container jFrameMapLunContentPane = getContentPane();
        jFrameMapLunContentPane.setBackground(MainFrame.mainBackground);
        jPanelMain.setBackground(MainFrame.mainBackground);
        jButtonFilterOK.setBackground(MainFrame.buttonColor);
        jButtonFilterCancel.setBackground(MainFrame.buttonColor);
        jButtonMapLun.setBackground(MainFrame.buttonColor);
        jButtonMapLunCancel.setBackground(MainFrame.buttonColor);
        jButtonMapFilter.setBackground(MainFrame.buttonColor);
        jPanelMapLunFilterButtons.setBackground(MainFrame.mainBackground);
        jPanelChannelSCSILun.setBackground(MainFrame.mainBackground);

        butIQNCancel.setBackground(MainFrame.buttonColor);
        butIQNApply.setBackground(MainFrame.buttonColor);
        jButtonWWNOK.setBackground(MainFrame.buttonColor);
        jButtonWWNCancel.setBackground(MainFrame.buttonColor);
        
        jTextFieldAlistName.setMinimumSize(new Dimension(90, 24));
        jTextFieldAlistName.setPreferredSize(new Dimension(90, 24));
        jTextFieldAlistName.setSelectionStart(10);
        jComboBoxAliasHostID.setMinimumSize(new Dimension(200, 24));
        jComboBoxAliasHostID.setPreferredSize(new Dimension(200, 24));

        this.getContentPane().add(jPanelMain, BorderLayout.CENTER);
        groupBoxWWN.setVisible(true);
        groupBoxWWN.setOpaque(true);
        groupBoxWWN.setLayout(gridBagLayout5);
        groupBoxWWN.setLabel(parent.getProperty("hostLunMapFrameGroupBox_MapWWN"));
        
        // Placeholder only; show(1) replaces it with the localized WWN name text before that page
        // appears.
        jTextFieldAlistName.setText("Group Name");
        jLabelWWNHostID.setText(parent.getProperty("hostLunMapFrameMapWWN_HostID"));
        jLabelWWNAliasName.setText(parent.getProperty("hostLunMapFrameMapWWN_WWName") + ":");
        groupBoxMapLun.setLabel(parent.getProperty("hostLunMapFrameGroupBox_MapLun"));
        groupBoxMapLun.setOpaque(true);
        groupBoxMapLun.setToolTipText("");
        groupBoxMapLun.setLayout(verticalFlowLayout1);
        groupBoxSCSIID.setOpaque(true);
        groupBoxSCSIID.setLayout(gridBagLayout4);
        groupBoxSCSIID.setLabel(parent.getProperty("hostLunMapFrameMapLun_ScsiId"));
        groupBoxLDLVList.setOpaque(true);
        groupBoxLDLVList.setLayout(gBagLayout);
        groupBoxLDLVList.setLabel(parent.getProperty("lunMapFrameLDLVListGroupBox"));
        groupBoxChannel.setLabel(parent.getProperty("hostLunMapFrameMapLun_ChannelId"));
        groupBoxChannel.setLayout(gridBagLayout2);
        groupBoxChannel.setOpaque(true);
        jLabelBATID.setText(parent.getProperty("hostLunMapFrameMapFilter_BATUid") + ":");
        jLabelBATID.setVisible(false);

        jLabelAddWWNFirst.setText("(" + parent.getProperty("hostLunMapFrameMapFilter_AddWWNFirst") + ")");
        jLabelGroupName.setText(parent.getProperty("hostLunMapFrameMapFilter_GroupName") + ":");

        labAliasName.setText(parent.getProperty("hostLunMapTableHeader_ISCSAliasName") + ":");
        labHostIQN.setText(parent.getProperty("hostLunMapTableHeader_ISCSIIQN") + ":");
        labUserName.setText(parent.getProperty("hostLunMapTableHeader_ISCSIUserName") + ":");
        labTargetName.setText(parent.getProperty("hostLunMapTableHeader_ISCSITargetName") + ":");
        labUserPwd.setText(parent.getProperty("hostLunMapTableHeader_ISCSIUserPwd") + ":");
        labTargetPwd.setText(parent.getProperty("hostLunMapTableHeader_ISCSITargetPwd") + ":");
        labIPAddr.setText(parent.getProperty("hostLunMapTableHeader_ISCSIIPAddr") + ":");
        labNetMask.setText(parent.getProperty("hostLunMapTableHeader_ISCSINetMask") + ":");

        jLabelAccessMode.setText(parent.getProperty("hostLunMapFrameMapFilter_AccessMode") + ":");
        jLabelInputHex.setText("(" + parent.getProperty("hostLunMapFrameMapFilter_InputHex") + ")");
        imageAccessWarningMsg.setText(parent.getProperty("hostLunMapFrameMapFilter_warnMsg"));
        
        gBoxIQN.setLayout(gBagLayoutIQN);
        gBoxIQN.setToolTipText("");
        gBoxIQN.setOpaque(true);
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
        jComboBoxHostID.setMinimumSize(new Dimension(200, 24));
        jComboBoxHostID.setPreferredSize(new Dimension(200, 24));
        // Any host ID change, including selections made by show(), recomputes the host LUN the
        // device would assign, so labelActualLun matches the current choice.
        jComboBoxHostID.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                int acLun = selectActualLun();
                labelActualLun.setText("" + acLun);
            }
        });

        cboxHostIQN.setEditable(false);
        // Editable so a WWPN that no channel reports can still be typed in.
        jComboBoxAliasHostID.setEditable(true);
        
        jButtonWWNCancel.setText(parent.getProperty("hostLunMapFrameCancelButton"));
        jButtonWWNCancel.addActionListener(new LunMapFrame_jButtonWWNCancel_actionAdapter(this));

        butIQNCancel.setText(parent.getProperty("hostLunMapFrameCancelButton"));
        butIQNCancel.addActionListener(new LunMapFrame_jButtonWWNCancel_actionAdapter(this));

        butIQNApply.setText(parent.getProperty("ButtonOk"));
        butIQNApply.addActionListener(new LunMapFrame_jButtonAddIQN_actionAdapter(this));

        jButtonWWNOK.setText(parent.getProperty("ButtonOk"));
        jButtonWWNOK.addActionListener(new LunMapFrame_jButtonWWNOK_actionAdapter(this));

        jButtonFilterOK.setText(parent.getProperty("ButtonOk"));
        jButtonFilterOK.addActionListener(new LunMapFrame_jButtonFilterOK_actionAdapter(this));
        jButtonFilterCancel.setText(parent.getProperty("hostLunMapFrameCancelButton"));
        jButtonFilterCancel.addActionListener(new LunMapFrame_jButtonFilterCancel_actionAdapter(this));
        jButtonMapLun.setText(parent.getProperty("hostLunMapFrameMapLunButton"));
        jButtonMapFilter.setText(parent.getProperty("hostLunMapFrameMapLunFilterButton"));
        jButtonMapFilter.addActionListener(new LunMapFrame_jButtonGoToMapFilterPage_actionAdapter(this));
        jButtonMapLunCancel.setText(parent.getProperty("hostLunMapFrameCancelButton"));
        jButtonMapLunCancel.addActionListener(new LunMapFrame_jButtonMapLunCancel_actionAdapter(this));
        jComboBoxChannel.addItemListener(new LunMapFrame_jComboBoxChannel_itemAdapter(this));
        jComboBoxSCSIID.addItemListener(new LunMapFrame_jComboBoxSCSIID_itemAdapter(this));

        // Only user changes of the channel rebuild the LUN list. The guards skip events with no
        // selection (raised while the combo is emptied), events before SCSI IDs exist (the rebuild
        // reads the first SCSI item), and selections made by code, such as in setHostChannelList
        // and show(3), because the combo is not the focus owner then.
        jComboBoxChannel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                if (jComboBoxChannel.getSelectedItem() == null)
                {
                    return;
                }

                if (jComboBoxSCSIID.getItemCount() == 0)
                {
                    return;
                }

                if (!jComboBoxChannel.isFocusOwner())
                {
                    return;
                }

                lunMapFrame_jComboBoxChannel_actionPerformed(ae);
            }
        });

        // Same guards as the channel listener: only a user-made SCSI ID change rebuilds the LUN
        // list, and only once channel items exist.
        jComboBoxSCSIID.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                if (jComboBoxSCSIID.getSelectedItem() == null)
                {
                    return;
                }

                if (jComboBoxChannel.getItemCount() == 0)
                {
                    return;
                }

                if (!jComboBoxSCSIID.isFocusOwner())
                {
                    return;
                }

                lunMapFrame_jComboBoxSCSIID_actionPerformed(ae);
            }
        });
        groupBoxLunID.setLabel(parent.getProperty("hostLunMapFrameMapLun_Lun"));
        groupBoxLunID.setLayout(gridBagLayout7);
        groupBoxLunID.setOpaque(true);
        // WWN page grid: host-ID combo on row 0, name field on row 1, OK and Cancel on row 2; the
        // name field's ipadx of 34 widens it past its 90-pixel preferred width.
        groupBoxWWN.add(jTextFieldAlistName,
                         new GridBagConstraints(1, 1, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 34, 0));
        
        groupBoxWWN.add(jLabelWWNHostID,
                         new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        groupBoxWWN.add(jLabelWWNAliasName,
                         new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        groupBoxWWN.add(jComboBoxAliasHostID,
                         new GridBagConstraints(1, 0, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        groupBoxWWN.add(jButtonWWNOK,
                         new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,0,0,0), 0, 0));
        groupBoxWWN.add(jButtonWWNCancel,
                         new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,0,0,0), 0, 0));

        // Filter page grid rows: bootable checkbox 0, BAT ID 1, group name 2, host ID 3, mask 4,
        // filter type 5, access mode 6, warning 7, buttons 8; the two hint labels sit in column 3
        // beside host ID and mask.
        jPanelMain.add(groupBoxFilter, null);
        groupBoxFilter.add(jLabelBATID,
                           new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        groupBoxFilter.add(jComboBoxBATID,
                           new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 81, 0));
        groupBoxFilter.add(jLabelGroupName,
                           new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 21), 0, 0));
        groupBoxFilter.add(jTextFieldGroupName,
                           new GridBagConstraints(1, 2, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 59, 0));
        groupBoxFilter.add(jLabelHostID,
                           new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        groupBoxFilter.add(jComboBoxHostID,
                           new GridBagConstraints(1, 3, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 81, 0));
        groupBoxFilter.add(jLabelMask,
                           new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        groupBoxFilter.add(jTextFieldMask,
                           new GridBagConstraints(1, 4, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 39, 0));
        groupBoxFilter.add(jLabelFilterType,
                           new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        groupBoxFilter.add(jComboBoxFilterType,
                           new GridBagConstraints(1, 5, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        groupBoxFilter.add(jLabelAccessMode,
                           new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        groupBoxFilter.add(jComboBoxAccessMode,
                           new GridBagConstraints(1, 6, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));    
        groupBoxFilter.add(jLabelAddWWNFirst,
                           new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 4, 0, 0), 0, 0));
        groupBoxFilter.add(jLabelInputHex,
                           new GridBagConstraints(3, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 4, 0, 0), 0, 0));
        groupBoxFilter.add(imageAccessWarningMsg,
                           new GridBagConstraints(1, 7, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        JPanel panelFBut = new JPanel();
        panelFBut.setLayout(new FlowLayout(FlowLayout.RIGHT));
        panelFBut.setBackground(MainFrame.mainBackground);
        panelFBut.add(jButtonFilterOK, null);
        panelFBut.add(jButtonFilterCancel, null);
        groupBoxFilter.add(panelFBut,
                           new GridBagConstraints(2, 8, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanelMain.add(groupBoxMapLun, null);
        checkBoxBootable.setBackground(MainFrame.mainBackground);
        checkBoxBootable.setText(parent.getProperty("hostLunMapFrameMapLun_Bootable"));
        // The bootable flag is an input to getAvailableHLunNum, so toggling it refreshes the
        // actual LUN label.
        checkBoxBootable.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent itemEvent)
            {
                labelActualLun.setText("" + selectActualLun());
            }
        });
        // The bootable checkbox, and the actual-LUN label when enabled, exist only on devices with
        // the new filter scheme; both share cell (0,0), one anchored west and the other east.
        if(parent.getCurrentDevice().realDevice.isSupportNewFilter)
        {
            groupBoxFilter.add(checkBoxBootable,
                    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,0,0), 0, 0));
            if(isShowActualLunLabel)
            {
                groupBoxFilter.add(labelActualLun,
                        new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0,0,0,0), 0, 0));
            }
        }
        // Button row order: Map Filter, glue, Map LUN, Cancel.
        jPanelMapLunFilterButtons.setLayout(new FlowLayout(FlowLayout.RIGHT));
        jPanelMapLunFilterButtons.add(jButtonMapFilter);
        jPanelMapLunFilterButtons.add(Box.createHorizontalGlue());
        jPanelMapLunFilterButtons.add(jButtonMapLun);
        jPanelMapLunFilterButtons.add(jButtonMapLunCancel);
        jPanelMain.add(groupBoxWWN, null);
        jPanelChannelSCSILun.add(groupBoxChannel, null);
        jComboBoxChannel.setMinimumSize(new java.awt.Dimension(80, 24));
        jComboBoxSCSIID.setMinimumSize(new java.awt.Dimension(80, 24));
        jComboBoxLunID.setMinimumSize(new java.awt.Dimension(80, 24));
        jComboBoxChannel.setPreferredSize(new java.awt.Dimension(80, 24));
        jComboBoxSCSIID.setPreferredSize(new java.awt.Dimension(80, 24));
        jComboBoxLunID.setPreferredSize(new java.awt.Dimension(80, 24));
        groupBoxChannel.add(jComboBoxChannel,
                            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanelChannelSCSILun.add(groupBoxSCSIID, null);
        groupBoxSCSIID.add(jComboBoxSCSIID,
                           new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanelChannelSCSILun.add(groupBoxLunID, null);
        groupBoxLunID.add(jComboBoxLunID,
                           new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        groupBoxMapLun.add(jPanelLDLVList, null);
        jPanelLDLVList.add(groupBoxLDLVList, null);
        jComboBoxFilterType.addItem(parent.getProperty("hostLunMapFrameFilterType_Include"));
        jComboBoxFilterType.addItem(parent.getProperty("hostLunMapFrameFilterType_Exclude"));
        jComboBoxAccessMode.addItem(parent.getProperty("hostLunMapFrameAccessMode_ReadOnly"));
        jComboBoxAccessMode.addItem(parent.getProperty("hostLunMapFrameAccessMode_ReadWrite"));
        groupBoxLDLVList.add(ldlabelpanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                                                   ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(20, 0, 10, 0), 0, 0));
        groupBoxLDLVList.add(partitionpanel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                                                                    ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 30, 10, 0), 0, 0));
        jPanelCSL_Buttons.setBackground(MainFrame.mainBackground);

        // The channel/SCSI/LUN boxes and the button row are laid out side by side beneath the
        // volume list.
        JComponent [] jPanelCom = {jPanelChannelSCSILun, jPanelMapLunFilterButtons};

        GUIToolLib.setHorizontalComposite(jPanelCSL_Buttons, jPanelCom);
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
        
        jPanelMain.add(gBoxIQN, null);

        // Each label uses gridx/gridy RELATIVE (-1) with width 1 and each field uses width
        // REMAINDER (0), so every label/field pair ends its own row; the last pair puts Apply and
        // Cancel on one row, with Apply pushed right by its 45-pixel left inset.
        gBoxIQN.add(labAliasName, new GridBagConstraints(-1, -1, 1, 1, 0.0, 0.0
                                                         ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 0, 1, 5), 0, 0));
        gBoxIQN.add(txtAliasName, new GridBagConstraints(-1, -1, 0, 1, 0.0, 0.0
                                                         ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 0, 1, 0), 0, 0));
        gBoxIQN.add(labHostIQN, new GridBagConstraints(-1, -1, 1, 1, 0.0, 0.0
                                                       ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 0, 1, 5), 0, 0));
        gBoxIQN.add(cboxHostIQN, new GridBagConstraints(-1, -1, 0, 1, 0.0, 0.0
                                                       ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 0, 1, 0), 0, 0));
        gBoxIQN.add(labUserName, new GridBagConstraints(-1, -1, 1, 1, 0.0, 0.0
                                                        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 0, 1, 5), 0, 0));
        gBoxIQN.add(texUserName, new GridBagConstraints(-1, -1, 0, 1, 0.0, 0.0
                                                        ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 0, 1, 0), 0, 0));
        gBoxIQN.add(labUserPwd, new GridBagConstraints(-1, -1, 1, 1, 0.0, 0.0
                                                       ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 0, 1, 5), 0, 0));
        gBoxIQN.add(texUserPwd, new GridBagConstraints(-1, -1, 0, 1, 0.0, 0.0
                                                       ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 0, 1, 0), 0, 0));
        gBoxIQN.add(labTargetName, new GridBagConstraints(-1, -1, 1, 1, 0.0, 0.0
                                                          ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 0, 1, 5), 0, 0));
        gBoxIQN.add(texTargetName, new GridBagConstraints(-1, -1, 0, 1, 0.0, 0.0
                                                          ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 0, 1, 0), 0, 0));
        gBoxIQN.add(labTargetPwd, new GridBagConstraints(-1, -1, 1, 1, 0.0, 0.0
                                                         ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 0, 1, 5), 0, 0));
        gBoxIQN.add(texTargetPwd, new GridBagConstraints(-1, -1, 0, 1, 0.0, 0.0
                                                         ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 0, 1, 0), 0, 0));
        gBoxIQN.add(labIPAddr, new GridBagConstraints(-1, -1, 1, 1, 0.0, 0.0
                                                         ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 0, 1, 5), 0, 0));
        gBoxIQN.add(texIPAddr, new GridBagConstraints(-1, -1, 0, 1, 0.0, 0.0
                                                         ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 0, 1, 0), 0, 0));
        gBoxIQN.add(labNetMask, new GridBagConstraints(-1, -1, 1, 1, 0.0, 0.0
                                                         ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 0, 1, 5), 0, 0));
        gBoxIQN.add(texNetMask, new GridBagConstraints(-1, -1, 0, 1, 0.0, 0.0
                                                         ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 0, 1, 0), 0, 0));
        gBoxIQN.add(butIQNApply, new GridBagConstraints(-1, -1, 1, 1, 0.0, 0.0
                                                         ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 45, 1, 5), 0, 0));
        gBoxIQN.add(butIQNCancel, new GridBagConstraints(-1, -1, 0, 1, 0.0, 0.0
                                                         ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 0, 1, 0), 0, 0));             
        // The iSCSI fields start empty; initIQNGroupBox refills them for each add or edit page.
        txtAliasName.setText("");
        texUserName.setText("");
        texUserPwd.setText("");
        texTargetName.setText("");
        texTargetPwd.setText("");
        texIPAddr.setText("");
        texNetMask.setText("");
        
        // Volume clicks load that volume's partitions, and partition clicks toggle the map
        // buttons.
        ldlabelpanel.addCellRenderer(cellRenderer);
        drivesListener = new MouseListenerOnDrives();
        ldlabelpanel.addMouseListenerOnDrives(drivesListener);

        partListener = new MouseListenerOnPartition();
        partitionpanel.addMouseListenerOnDrives(partListener);

        // Needs at least one host channel: with an empty map get(0) throws, and the constructor's
        // catch then ends setup before the Escape binding below.
        DummyChannel defaultChannel = ((ArrayList<DummyChannel>)new ArrayList(parent.getCurrentDevice().HCs.values())).get(0);
        // The filter button appears only where the device offers the filter panel; show()
        // reapplies this on every call.
        jButtonMapFilter.setVisible(parent.getCurrentDevice().showFilterPanel());
        
        // Escape pressed in any focused child disposes the dialog, unlike the Cancel buttons,
        // which only hide it.
        KeyStroke escapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
        Action escapeAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        };
        this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escapeKeyStroke,
        "ESCAPE");
        this.getRootPane().getActionMap().put("ESCAPE", escapeAction);
    } //end of jbInit
    
    /**
     * Must be set before show(): the map object decides snapshot-image handling in show, addLun,
     * the filter page switch and addFilter.
     */
    public void setMapObj(Object mapObj)
    {
        selectedVV_SI_SMS = mapObj;
    }
    
    public Object getMapObj()
    {
        return selectedVV_SI_SMS;
    }
    
    /**
     * Type 1 clears the iSCSI form for a new IQN and sets a default netmask; type 2 copies columns
     * 1 to 8 of the selected WWNTable row, so a row must be selected, since row -1 makes
     * getValueAt throw. Both refill the IQN combo through setDiscoveryComboBox.
     */
    private void initIQNGroupBox(int type)
    {
        switch (type)
        {
            case 1: //Map IQN
                txtAliasName.setText("");
                setDiscoveryComboBox(type);
                texUserName.setText("");
                texUserPwd.setText("");
                texTargetName.setText("");
                texTargetPwd.setText("");
                texIPAddr.setText("");
                texNetMask.setText("255.255.255.0");
                break;
            case 2: //Edit IQN
                int Index = hostlunpanel.WWNTable.getSelectedRow();
                DefaultTableModel model = (DefaultTableModel) hostlunpanel.WWNTable.getModel();
                String AliasName = (String) model.getValueAt(Index, 1);
                String IQN = (String) model.getValueAt(Index, 2);
                String UserName = (String) model.getValueAt(Index, 3);
                String UserPwd = (String) model.getValueAt(Index, 4);
                String TargetName = (String) model.getValueAt(Index, 5);
                String TargetPwd = (String) model.getValueAt(Index, 6);
                String IPAddr = (String) model.getValueAt(Index, 7);
                String NetMask = (String) model.getValueAt(Index, 8);

                txtAliasName.setText(AliasName);
                setDiscoveryComboBox(type);
                texUserName.setText(UserName);
                texUserPwd.setText(UserPwd);
                texTargetName.setText(TargetName);
                texTargetPwd.setText(TargetPwd);
                texIPAddr.setText(IPAddr.equals("0.0.0.0") ? "" : IPAddr);
                texNetMask.setText(NetMask);
                break;
        }
    }

    /**
     * Centers the dialog on each visibility change, clipping the size used for centering to the
     * screen: a 900x1100 dialog on a 1280x1024 screen goes to ((1280-900)/2, 0) = (190, 0).
     * Showing is suppressed while canShow is false.
     */
    public void setVisible(boolean b)
    {
        Dimension paneSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = getSize();
        if (frameSize.height > paneSize.height)
        {
            frameSize.height = paneSize.height;
        }
        if (frameSize.width > paneSize.width)
        {
            frameSize.width = paneSize.width;
        }
        this.setLocation( (paneSize.width - frameSize.width) / 2,
                          (paneSize.height - frameSize.height) / 2);
        super.setVisible(b && canShow);
    }

    private boolean isSupportNewMap()
    {
        return supportNewMap;
    }
    /**
     * Asks the device which host LUN it would assign for the current channel, SCSI ID, LUN,
     * bootable flag and host ID. Returns -6 when the device lacks the new filter scheme or the
     * filter panel, or when a needed selection is missing; returns -1 when the host ID cannot be
     * resolved or is not hex; otherwise returns the device's answer. The host ID is derived the
     * same way as in addFilter_actionPerformed.
     */
    public int selectActualLun()
    {
        if(!parent.getCurrentDevice().realDevice.isSupportNewFilter)
        {
            return -6;
        }
        if(!parent.getCurrentDevice().showFilterPanel())
        {
            return -6;
        }
        if(jComboBoxChannel == null || jComboBoxSCSIID == null || jComboBoxLunID == null || checkBoxBootable == null)
        {
            return -6;
        }
        if(jComboBoxChannel.getSelectedItem() == null ||
           jComboBoxSCSIID.getSelectedItem() == null||
           jComboBoxLunID.getSelectedItem() == null)
        {
            return -6;
        }
        if(jComboBoxHostID.getSelectedItem() == null)
        {
            return -6;
        }
        int channelId = Integer.parseInt(jComboBoxChannel.getSelectedItem().toString());
        int scsiId = Integer.parseInt(jComboBoxSCSIID.getSelectedItem().toString());
        int lun = Integer.parseInt(jComboBoxLunID.getSelectedItem().toString());
        boolean isBootable = checkBoxBootable.isSelected();

        String strAlias = "";
        DummyIscsiIQN selectedIqn = null;
        // On an iSCSI channel the combo lists IQN aliases, so the IQN object is found by matching
        // the alias in WWNTable column 1 against a row holding a DummyIscsiIQN in column 0.
        if (parent.getCurrentDevice().realDevice.isPhysicalChannelNumISCSI(channelId))
        {
            DefaultTableModel dtm = (DefaultTableModel) hostlunpanel.WWNTable.getModel();
            for (int idx = 0; idx < dtm.getRowCount(); idx++)
            {
                String iscsiAlias = (String) dtm.getValueAt(idx, 1);
                if (jComboBoxHostID.getSelectedItem().toString().equals(iscsiAlias) &&
                    dtm.getValueAt(idx, 0) instanceof DummyIscsiIQN)
                {
                    selectedIqn = (DummyIscsiIQN) dtm.getValueAt(idx, 0);
                    break;
                }
            }
        }
        
        // If no row matched, selectedIqn is null, the hex-ID call throws, and the catch reports an
        // invalid alias and returns -1. On other channels the combo text is used while the host ID
        // row is visible.
        try
        {
            if (parent.getCurrentDevice().realDevice.isPhysicalChannelNumISCSI(channelId))
            {
                strAlias = selectedIqn.getHexIdString();
            }
            else if (jComboBoxHostID.isVisible())
            {
                strAlias = jComboBoxHostID.getSelectedItem().toString().toUpperCase();
            }
        }
        catch (Exception x)
        {
            strAlias = "";
            // strAlias was just cleared, so only the iSCSI test decides whether the message is
            // shown.
            if (parent.getCurrentDevice().realDevice.isPhysicalChannelNumISCSI(channelId) &&
                (strAlias.length() == 0 || strAlias.equals("")))
            {
                msg.showMessageDialog(parent.getProperty(
                    "addInvalidFilter_aliasNameInvalid"),
                                      parent.getProperty(
                    "hostLunMapMenu_MapFilter")
                                      , JOptionPanel.
                                      ERROR_MESSAGE);
                return -1;
            }
        }

        String strName = jTextFieldGroupName.getText();
        String strMask = "";

        // Fibre host ID items read "hostid (wwname)"; cutting at index - 1 also drops the space,
        // so "21000024FF3A5B6C (srvA)" becomes "21000024FF3A5B6C".
        int index = strAlias.indexOf('(');
        if (index >= 0)
        {
            strAlias = strAlias.substring(0, index - 1);
        }

        // Left-pads to 16 hex digits: "ABC" gives the 19-character "0000000000000000ABC", and
        // substring(3, 19) yields "0000000000000ABC". Longer values are left unchanged.
        if (strAlias.length() < 16)
        {
            strAlias = ("0000000000000000" + strAlias).substring(strAlias.
                length(), 16 + strAlias.length());
        }

        strAlias = strAlias.toUpperCase();
        // Every character must be 0-9 or A-F; any other character returns -1, with a message only
        // on non-iSCSI channels.
        for (int idx = 0; idx < strAlias.length(); idx++)
        {
            if ( ( strAlias.charAt(idx) >= '0' && strAlias.charAt(idx) <= '9') ||
                ( strAlias.charAt(idx) >= 'A' && strAlias.charAt(idx) <= 'F'))
            {
                continue;
            }
            else
            {
                if (!parent.getCurrentDevice().realDevice.isPhysicalChannelNumISCSI(channelId))
                {
                    msg.showMessageDialog(parent.getProperty("addInvalidFilter")
                                          ,
                                          parent.getProperty(
                        "hostLunMapMenu_MapFilter")
                                          , JOptionPanel.
                                          ERROR_MESSAGE);
                }
                return -1;
            }
        }

        // The bootable flag is passed as 1 or 0.
        return parent.getCurrentDevice().realDevice.getAvailableHLunNum(channelId, scsiId, lun
                , isBootable? 1:0, strAlias);        
    }
    /**
     * Configures the page for type: 0 map LUN, 1 add WWN host, 2 filter, 3 reopen the selected
     * HostLunTable row, 5 filter for a BAT, 7 add IQN, 8 edit IQN, 9 iSCSI filter. It first hides
     * every page and re-enables every address combo, so calls may follow one another in any order.
     * It packs and centers the dialog but does not make it visible.
     */
    public void show(int type, boolean mapAll)
    {
        imageAccessWarningMsg.setVisible(false);
        canShow = true;
        jLabelBATID.setVisible(false);
        jComboBoxBATID.setVisible(false);
        groupBoxMapLun.setVisible(false);
        groupBoxWWN.setVisible(false);
        groupBoxFilter.setVisible(false);
        gBoxIQN.setVisible(false);
        jComboBoxHostID.setEnabled(true);
        jComboBoxChannel.setEnabled(true);
        jComboBoxSCSIID.setEnabled(true);
        jComboBoxLunID.setEnabled(true);
        jButtonMapLun.setVisible(true);
        jButtonMapFilter.setVisible(parent.getCurrentDevice().showFilterPanel());
        cboxHostIQN.setEditable(false);
        jButtonFilterOK.setEnabled(true);
        isMapSpecificVolume = !mapAll;
        // Under the new filter scheme the mask and filter type are hidden and fixed at
        // FFFFFFFFFFFFFFFF and index 0. Access mode is offered only for a snapshot image, where it
        // defaults to index 1, the read/write item added second by setText.
        if (parent.getCurrentDevice().realDevice.isSupportNewFilter)
        {                               
            imageAccessWarningMsg.setVisible(false);
            // Snapshot images cannot be marked bootable; other volumes get an unticked checkbox.
            if(isMapSelectedSI())
            {
                checkBoxBootable.setVisible(false);
                checkBoxBootable.setSelected(false);
            }
            else
            {
                checkBoxBootable.setVisible(true);
                checkBoxBootable.setSelected(false);
            }
            jTextFieldMask.setEditable(false);
            jTextFieldMask.setVisible(false);
            jLabelMask.setVisible(false);
            jLabelInputHex.setVisible(false);
            jTextFieldMask.setText("FFFFFFFFFFFFFFFF");
            jComboBoxFilterType.setEnabled(false);
            jComboBoxFilterType.setVisible(false);
            jLabelFilterType.setVisible(false);
            jComboBoxFilterType.setSelectedIndex(0);
            jComboBoxAccessMode.setEnabled(isMapSelectedSI());
            jComboBoxAccessMode.setVisible(isMapSelectedSI());
            jLabelAccessMode.setVisible(isMapSelectedSI());
            if(isMapSelectedSI())
            {
                jComboBoxAccessMode.setSelectedIndex(1);
            }
            if(isShowActualLunLabel)
            {
                labelActualLun.setVisible(true);
            }
            // Refreshes the actual LUN for the current selections before the page-specific setup
            // below, which may change the host ID selection and refresh it again through the
            // listener.
            labelActualLun.setText("" + selectActualLun());
        }
        else
        {
            checkBoxBootable.setVisible(false);
        }
        switch (type)
        {
            case 0:
                
                break;
            case 1: //addWWNHost
                jTextFieldAlistName.setText(parent.getProperty("hostLunMapFrameMapWWN_WWName"));
                groupBoxWWN.setVisible(true);
                break;

            // The IQN combo is editable on these pages so an initiator missing from the discovery
            // list can be typed in.
            case 7:
            case 8:
                cboxHostIQN.setEditable(true);
                if(type==7)
                    initIQNGroupBox(1);
                if(type==8)
                    initIQNGroupBox(2);
                gBoxIQN.setVisible(true);
                break;

            // Shared filter setup, which types 5 and 9 then adjust; the default group name and
            // mask are restored on each call.
            case 2: //addILFilterHost
            case 5: //addBALFilterHost
            case 9://addISCSIFilter
                jComboBoxHostID.setVisible(true);
                jLabelGroupName.setVisible(true);
                jTextFieldGroupName.setVisible(true);
                // Old-scheme devices show the editable host mask; the new scheme keeps it hidden.
                if(!parent.getCurrentDevice().realDevice.isSupportNewFilter)
                {
                    jTextFieldMask.setVisible(true);
                }
                if (type == 9)
                {
                    jLabelAddWWNFirst.setVisible(false);
                    jLabelInputHex.setVisible(false);
                }
                else
                {
                    jLabelAddWWNFirst.setVisible(true);
                    if(!parent.getCurrentDevice().realDevice.isSupportNewFilter)
                    {
                        jLabelInputHex.setVisible(true);
                    }
                }
                if(!parent.getCurrentDevice().realDevice.isSupportNewFilter)
                {
                    jLabelMask.setVisible(true);
                }
                jLabelHostID.setVisible(true);
                jLabelHostID.setText(parent.getProperty("hostLunMapFrameMapFilter_HostId") + ":");
                jTextFieldGroupName.setText(parent.getProperty("hostLunMapFrameMapFilter_DefaultGroupName"));
                jTextFieldMask.setText("FFFFFFFFFFFFFFFF");
                if(jComboBoxFilterType.getItemCount() > 0)
                {
                    jComboBoxFilterType.setSelectedIndex(0);
                }
                groupBoxFilter.setVisible(true);

                // On old-scheme devices, type 2 defaults access mode to index 0, the read-only
                // item.
                if (type == 2)
                {
                    if(jComboBoxAccessMode.getItemCount() > 0 && !parent.getCurrentDevice().realDevice.isSupportNewFilter)
                    {
                        jComboBoxAccessMode.setSelectedIndex(0);
                    }
                }
                else if (type == 5)
                {
                    if(parent.getCurrentDevice().realDevice.isSupportNewFilter)
                    {
                        imageAccessWarningMsg.setVisible(false);
                    }
                    else
                    {
                        imageAccessWarningMsg.setVisible(true);
                    }                                        
                    // The BAT ID combo is shown for any type 5 call but filled only for a snapshot
                    // image; it is disabled, so it acts as a label. The host label and hints then
                    // depend on whether the device uses iSCSI IQNs.
                    jLabelBATID.setVisible(true);
                    jComboBoxBATID.setVisible(true);
                    jComboBoxBATID.setEnabled(false);
                    jComboBoxBATID.removeAllItems();
                    if(isMapSelectedSI())
                    {
                        DummyBAT bat = (DummyBAT)getMapObj();
                        jComboBoxBATID.addItem(bat.getRealBAT().getBATIdString());
                        if(parent.getCurrentDevice().supportIscsiIQN())
                        {
                            jLabelHostID.setText(parent.getProperty("hostLunMapFrameMapFilter_AliasName") + ":");
                            jLabelAddWWNFirst.setVisible(false);
                            jLabelInputHex.setVisible(false);
                        }
                        else
                        {
                            jLabelHostID.setText(parent.getProperty("hostLunMapFrameMapFilter_HostId") + ":");
                            jLabelAddWWNFirst.setVisible(true);
                            if(!parent.getCurrentDevice().realDevice.isSupportNewFilter)
                            {
                                jLabelInputHex.setVisible(true);
                            }
                        }
                        jLabelHostID.setVisible(true);
                        jComboBoxHostID.setVisible(true);
                        if(!parent.getCurrentDevice().realDevice.isSupportNewFilter)
                        {
                            jTextFieldMask.setVisible(true);
                            jLabelMask.setVisible(true);
                        }
                    }
                }
                else if (type == 9)
                {
                    // The warning appears only when the volume list is disabled and the target is
                    // a snapshot image.
                    if (ldlabelpanel.listLd.isEnabled() || !isMapSelectedSI())
                    {
                        //no action
                    }
                    else
                    {
                        imageAccessWarningMsg.setVisible(true);
                    }
                    if (isMapSelectedSI())
                    {
                        jLabelBATID.setVisible(true);
                        jComboBoxBATID.setVisible(true);
                        jComboBoxBATID.setEnabled(false);
                        jComboBoxBATID.removeAllItems();
                        if(isMapSelectedSI())
                        {
                            DummyBAT bat = (DummyBAT)getMapObj();
                            jComboBoxBATID.addItem(bat.getRealBAT().getBATIdString());
                        }
                    }
                    // iSCSI filters have no group name or mask, and the host field lists IQN
                    // aliases.
                    jLabelGroupName.setVisible(false);
                    jLabelMask.setVisible(false);
                    jTextFieldMask.setVisible(false);
                    jTextFieldGroupName.setVisible(false);
                    if(cboxHostIQN.getItemCount() > 0)
                    {
                        cboxHostIQN.setSelectedIndex(0);
                    }
                    jLabelHostID.setText(parent.getProperty("hostLunMapFrameMapFilter_AliasName") + ":");
                    jLabelAddWWNFirst.setVisible(false);
                    jLabelInputHex.setVisible(false);                    
                }
                // Selects the first host ID; with no host IDs the OK button stays disabled,
                // because addFilter needs one.
                if (jComboBoxHostID.isVisible())
                {
                    if (jComboBoxHostID.getItemCount() > 0)
                    {
                        jComboBoxHostID.setSelectedIndex(0);                                            
                        jButtonFilterOK.setEnabled(true);
                    }
                    else
                    {
                        jButtonFilterOK.setEnabled(false);
                    }
                }
                break;

            // Reads the selected HostLunTable row's address through the lunTableEntryHash column
            // indexes; a row must be selected, since row -1 makes getValueAt throw.
            case 3: //reEditHost
                int selectedIndex = -1;
                int selectedChannel = -1;
                int selectedScsiid = -1;
                int selectedLun = -1;

                selectedIndex = hostlunpanel.HostLunTable.getSelectedRow();
                DefaultTableModel dtm = (DefaultTableModel) hostlunpanel.HostLunTable.getModel();
                selectedChannel = Integer.parseInt( (String) dtm.getValueAt(selectedIndex, hostlunpanel.
                    lunTableEntryHash.get(HostLunPanel.LunTableEntry.CHNNAEL_ID).intValue()));
                selectedScsiid = Integer.parseInt( (String) dtm.getValueAt(selectedIndex, hostlunpanel.
                    lunTableEntryHash.get(HostLunPanel.LunTableEntry.SCSI_ID).intValue()));
                selectedLun = Integer.parseInt( (String) dtm.getValueAt(selectedIndex, hostlunpanel.
                    lunTableEntryHash.get(HostLunPanel.LunTableEntry.LUN_ID).intValue()));

                // The channel and SCSI combos hold Strings and the LUN combo holds Integers, hence
                // the different parsing. These selections are made by code, so the focus-guarded
                // listeners do not run, and the SCSI and LUN lists are not rebuilt for the newly
                // selected channel.
                for (int i = 0; i < jComboBoxChannel.getItemCount(); i++)
                {
                    int chNum = Integer.parseInt( (String) jComboBoxChannel.getItemAt(i));
                    if (selectedChannel == chNum)
                    {
                        jComboBoxChannel.setSelectedIndex(i);
                        break;
                    }
                }

                for (int i = 0; i < jComboBoxSCSIID.getItemCount(); i++)
                {
                    int scsiNum = Integer.parseInt( (String) jComboBoxSCSIID.getItemAt(i));
                    if (selectedScsiid == scsiNum)
                    {
                        jComboBoxSCSIID.setSelectedIndex(i);
                        break;
                    }
                }

                for (int i = 0; i < jComboBoxLunID.getItemCount(); i++)
                {
                    int lunNum = ( (Integer) jComboBoxLunID.getItemAt(i)).intValue();
                    if (selectedLun == lunNum)
                    {
                        jComboBoxLunID.setSelectedIndex(i);
                        break;
                    }
                }

                // The address is fixed in this mode; only the filter action remains available.
                jComboBoxChannel.setEnabled(false);
                jComboBoxSCSIID.setEnabled(false);
                jComboBoxLunID.setEnabled(false);
                jButtonMapLun.setVisible(false);
                jButtonMapFilter.setVisible(true);
                break;
        }

        // Map-LUN pages rebuild the volume list from the selected channel and SCSI ID, then show
        // the map buttons only when a partition with a VV is selected.
        if (type == 0 || type == 3)
        {
            reInitLdLvListModel();
            partitionpanel.setModifiable(1);
            groupBoxMapLun.setVisible(true);

            if (partitionpanel.getSelectedVV() == null)
            {
                jButtonMapLun.setVisible(false);
                jButtonMapFilter.setVisible(false);
                // When the dialog was opened for one volume and no VV is selected, the partition
                // panel is locked with setModifiable(0).
                if(!mapAll)
                {
                    partitionpanel.setModifiable(0);
                }

            }
            else
            {
                jButtonMapLun.setVisible(true);
                jButtonMapFilter.setVisible(parent.getCurrentDevice().showFilterPanel());
            }

            // Page 0 refills the LUN combo for the channel selected by setHostChannelList; page 3
            // keeps the row's LUN selected above.
            if (type == 0) lunMapFrame_jComboBoxChannel_actionPerformed(null);
        }
        // Packs to fit the visible page and centers with the same clipping as setVisible.
        pack();

        Dimension paneSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension frameSize = getSize();
        if (frameSize.height > paneSize.height)
        {
            frameSize.height = paneSize.height;
        }
        if (frameSize.width > paneSize.width)
        {
            frameSize.width = paneSize.width;
        }
        this.setLocation( (paneSize.width - frameSize.width) / 2,
                          (paneSize.height - frameSize.height) / 2);
    }

    /**
     * Rebuilds the slot A/B maps and the WWN combo from every non-iSCSI host channel in ascending
     * physical number, so channel lists in the renderer come out in that order. A WWPN seen on
     * channels 0 and 1 in slot A and on channel 1 in slot B maps to A [0, 1] and B [1] and is
     * listed once; the renderer then shows "chl=0,1(Slot A);1(Slot B)" when redundancy is enabled.
     */
    public synchronized void setWwNameList()
    {
        jComboBoxAliasHostID.removeAllItems();
        hashIDtoChlsA.clear();
        hashIDtoChlsB.clear();
        ArrayList itemList = new ArrayList();
        ArrayList channelList = new ArrayList(parent.getCurrentDevice().HCs.values());
        Collections.sort(channelList, new Comparator<DummyChannel>()
        {
            @Override
            public int compare(DummyChannel chl1, DummyChannel chl2)
            {
                if (chl1.getChannelPhysicalNum() < chl2.getChannelPhysicalNum())
                {
                    return -1;  //less than
                }
                else if (chl1.getChannelPhysicalNum() > chl2.getChannelPhysicalNum())
                {
                    return 1;  //greater than
                }
                else
                {
                    return 0;  //equals
                }
            }
        });
        for (int idx = 0; idx < channelList.size(); idx++)
        {
            DummyChannel hostChl = (DummyChannel) channelList.get(idx);
            if (!parent.getCurrentDevice().realDevice.isPhysicalChannelNumISCSI(hostChl.getChannelPhysicalNum())
                && hostChl.getHostWwpnCount() > 0) //Omit iscsi channel
            {
                for (int i = 0; i < hostChl.getHostWwpnCount(); i++)
                {
                    HashMap<String, ArrayList<Integer>> hashModel;
                    // Any slot label other than "A" counts as slot B.
                    if(hostChl.getHostWwpnSlot(i).equals("A"))
                    {
                        hashModel = hashIDtoChlsA;                    
                    }
                    else
                    {
                        hashModel = hashIDtoChlsB;
                    }

                    // A WWPN already in this map only gains the channel number, at most once per
                    // channel.
                    if (hashModel.containsKey(hostChl.getHostWwpn(i)))
                    {
                        ArrayList chls = hashModel.get(hostChl.getHostWwpn(i));
                        if (!chls.contains(hostChl.getChannelPhysicalNum()))
                        {
                            chls.add(hostChl.getChannelPhysicalNum());
                        }
                    }
                    else
                    {
                        ArrayList chlList = new ArrayList();
                        chlList.add(hostChl.getChannelPhysicalNum());
                        hashModel.put(hostChl.getHostWwpn(i), chlList);                        
                        // The combo lists a WWPN the first time either map receives it; itemList
                        // keeps the other slot from adding a second entry later.
                        if (!itemList.contains(hostChl.getHostWwpn(i)) && hostChl.getHostWwpn(i).indexOf("00D023") != 4) //skip WWPNs with 00D023 at offset 4
                        {
                            jComboBoxAliasHostID.addItem(hostChl.getHostWwpn(i));
                            itemList.add(hostChl.getHostWwpn(i));
                        }
                    }                    
                }
            }
        }
        jComboBoxAliasHostID.setRenderer(wwnRenderer);
        // Starts with no selection, so the editable field is empty.
        jComboBoxAliasHostID.setSelectedIndex(-1);
    }

    /**
     * Refreshes the device's discovery list (a failure is logged and whatever iscsiDiscoveryList
     * then holds is used) and refills the IQN combo. When editing, the row's current IQN from
     * WWNTable column 2 is added first if discovery lacks it, so as the first item added it
     * becomes the selection; if discovery has it, it is selected among the discovered entries.
     */
    public void setDiscoveryComboBox(int type)
    {
        try
        {
            parent.getCurrentDevice().initIscsiDiscoveryList();
        }
        catch (Exception ex)
        {
            Tool.printDebugMsg(ex);
            ex.printStackTrace();
        }
        Vector discovery = parent.getCurrentDevice().iscsiDiscoveryList;
        int selectedIndex = hostlunpanel.WWNTable.getSelectedRow();
        // With no row selected, selectedValue stays empty and nothing is preselected.
        DefaultTableModel dtm = (DefaultTableModel) hostlunpanel.WWNTable.getModel();
        String selectedValue = "";
        if (selectedIndex != -1)
        {
            selectedValue = (String) dtm.getValueAt(selectedIndex, 2);
        }

        cboxHostIQN.removeAllItems();

        if (type == 2) //edit IQN
        {
            if (!selectedValue.equals("") && !discovery.contains(selectedValue))
            {
                cboxHostIQN.addItem(selectedValue);
            }

            if (discovery != null)
            {
                for (int i = 0; i < discovery.size(); i++)
                {
                    String IQNName = (String) discovery.get(i);
                    if (IQNName.indexOf("com.infortrend:raid")<0) //skip RAID target entries
                    {
                        cboxHostIQN.addItem(IQNName);
                    }
                }

                if (!selectedValue.equals("") && discovery.contains(selectedValue))
                {
                    cboxHostIQN.setSelectedItem(selectedValue);
                }
            }
        }
        else if (type == 1) //add IQN
        {
            if (discovery != null)
            {
                for (int i = 0; i < discovery.size(); i++)
                {
                    String IQNName = (String) discovery.get(i);
                    if (IQNName.indexOf("com.infortrend:raid")<0) //skip RAID target entries
                    {
                        cboxHostIQN.addItem(IQNName);
                    }
                }
            }
        }

        // A wider combo is used once discovery returned names, to fit full IQNs.
        if (discovery.size() == 0)
        {
            cboxHostIQN.setMinimumSize(new Dimension(150, 24));
            cboxHostIQN.setPreferredSize(new Dimension(150, 24));
        }
        else
        {
            cboxHostIQN.setMinimumSize(new Dimension(300, 24));
            cboxHostIQN.setPreferredSize(new Dimension(300, 24));
        }
    }

    /**
     * Stores the address, rebuilds the WWN maps for the renderer, then fills the host ID combo:
     * IQN aliases for an iSCSI channel, otherwise "hostid (wwname)" items from wwnList, which
     * addFilter and selectActualLun later cut back to the host ID.
     */
    public synchronized void setHostIdList(ArrayList wwnList, int channelid, int scsiid, int lun)
    {
        this.channelid = channelid;
        this.pscsiid = scsiid;
        this.lunno = lun;

        jComboBoxHostID.removeAllItems();
        setWwNameList(); //Re-Init join list        
        if (parent.getCurrentDevice().realDevice.isPhysicalChannelNumISCSI(channelid))
        {
            for (int i = 0; i < parent.getCurrentDevice().IQNs.size(); i++)
            {
                DummyIscsiIQN iqn = (DummyIscsiIQN) parent.getCurrentDevice().IQNs.get(i);
                jComboBoxHostID.addItem(iqn.getAliasName());
            }
        }
        else
        {
            DummyChannel dc = null;
            Iterator itChannel = parent.getCurrentDevice().HCs.entrySet().iterator();
            while (itChannel.hasNext())
            {
                dc = (DummyChannel) ((Map.Entry) itChannel.next()).getValue();
                if (dc.getChannelPhysicalNum() == channelid)
                {
                    break;
                }
            }

            for (int i = 0; i < wwnList.size(); i++)
            {
                DummyWWName wwname = (DummyWWName) wwnList.get(i);
                jComboBoxHostID.addItem(wwname.hostid + " (" + wwname.wwname + ")");
            }
            jComboBoxHostID.setRenderer(wwnRenderer);
        }
    }

    /**
     * Fills the channel combo from chanelist. Only channels with SCSI IDs for the chosen
     * controller are listed, and from a trunk group only its lowest-numbered channel. The first
     * listed channel is selected and its SCSI IDs and LUN range are loaded.
     */
    public void setHostChannelList(HashMap chanelist, boolean mapToPrimary, boolean isHwAltCtlrRole)
    {
        hostchannelidlist = chanelist;
        jComboBoxChannel.removeAllItems();
        int maxID = 0,minID = 0;
        boolean first = true;

        setIdForPrimary = mapToPrimary;
        int totalChannel = chanelist.size();
        int index = 0;
        // totalChannel counts entries still to find. A null lookup advances the index without
        // counting, so gaps are allowed: with keys {0, 2}, index 1 is passed over and the loop
        // ends after index 2. An entry not stored under an Integer key counting up from 0 is never
        // reached, so the count would never reach zero.
        while (totalChannel > 0)
        {
            DummyChannel dc = (DummyChannel) chanelist.get(new Integer(index));

            if (dc == null)
            {
                index++;
                continue;
            }

            if (dc.pscsiid.isEmpty() && dc.sscsiid.isEmpty())
            {
                index++;
                totalChannel--;
                continue;
            }

            // && binds tighter than ||: the channel is skipped when mapping to primary with no
            // primary IDs, or to secondary with no secondary IDs.
            if (mapToPrimary && dc.pscsiid.isEmpty() || (!mapToPrimary && dc.sscsiid.isEmpty()))
            {
                index++;
                totalChannel--;
                continue;
            }

            // A trunk member is listed only if no other member of its group has a lower physical
            // number.
            ArrayList trunkChannelList = parent.getCurrentDevice().realDevice.getTrunkGroupByChNum(
                dc.getChannelPhysicalNum());
            boolean smallestChannelID = true;
            if (trunkChannelList != null)
            {
                for (int j = 0; j < trunkChannelList.size(); j++)
                {
                    int channelID = ( (Channel) trunkChannelList.get(j)).getPhysicalChannelNumber();

                    if (channelID < dc.getChannelPhysicalNum())
                    {
                        smallestChannelID = false;
                        break;
                    }
                }
            }

            if (smallestChannelID)
            {
                totalChannel--;
                index++;
                jComboBoxChannel.addItem(Integer.toString(dc.getChannelPhysicalNum()));
                // The first channel is selected by code, which the focus-guarded listeners ignore,
                // so its SCSI IDs and LUNs are loaded here directly.
                if (first)
                {
                    jComboBoxChannel.setSelectedItem(Integer.toString(dc.getChannelPhysicalNum()));
                    setScsiIdList(dc);

                    // The LUN range comes from the ID stored under key 0, from the primary map
                    // when it has any entries, and fills the LUN combo with Integers: lowlun 0 and
                    // maxlun 7 give 0 through 7.
                    if (dc.pscsiid.size() > 0)
                    {
                        DummySCSIID ds = (DummySCSIID) dc.pscsiid.get(new Integer(0));
                        minID = ds.lowlun;
                        ds = (DummySCSIID) dc.pscsiid.get(new Integer(0));
                        maxID = ds.maxlun;
                    }
                    else
                    {
                        DummySCSIID ds = (DummySCSIID) dc.sscsiid.get(new Integer(0));
                        minID = ds.lowlun;
                        ds = (DummySCSIID) dc.sscsiid.get(new Integer(0));
                        maxID = ds.maxlun;
                    }
                    first = false;
                    jComboBoxLunID.removeAllItems();
                    for (int start = minID; start <= maxID; start++)
                    {
                        jComboBoxLunID.addItem(new Integer(start));
                    }
                }
            }
            else
            {
                totalChannel--;
                index++;
                continue;
            }
        }
    }

    /**
     * Records the channel for reInitLdLvListModel and lists its primary or secondary SCSI IDs as
     * Strings.
     */
    void setScsiIdList(DummyChannel lastDc)
    {
        selectedChannel = lastDc;
        jComboBoxSCSIID.removeAllItems();

        DummySCSIID[] psids = new DummySCSIID[lastDc.pscsiid.size()];
        DummySCSIID[] ssids = new DummySCSIID[lastDc.sscsiid.size()];
        lastDc.pscsiid.values().toArray(psids);
        lastDc.sscsiid.values().toArray(ssids);

        if (setIdForPrimary) //set scsiid to primary
        {
            // Each primary ID is inserted by copying the current items plus the new ID, sorting
            // and refilling, so the list ends in ascending order: values 112, 0, 5 give [112],
            // then [0, 112], then [0, 5, 112].
            for (int i = 0; i < lastDc.pscsiid.size(); i++)
            {
                DummySCSIID ds = psids[i];
                int[] idList = new int[jComboBoxSCSIID.getItemCount() + 1];
                for (int idx = 0; idx < idList.length; idx++)
                {
                    if (idx == idList.length - 1)
                    {
                        idList[idx] = ds.scsiid;
                    }
                    else
                    {
                        idList[idx] = Integer.parseInt(jComboBoxSCSIID.getItemAt(idx).toString());
                    }
                }
                Arrays.sort(idList); //this sort will start from smallest to biggest;
                jComboBoxSCSIID.removeAllItems();
                for (int idx = 0; idx < idList.length; idx++) //this loop will add items from 0 to ...; the ComboBox we need
                {
                    jComboBoxSCSIID.addItem(Integer.toString(idList[idx]));
                }
            }
        }
        else //set scsiid to secondary
        {
            // Secondary IDs keep the order of the map's values and are not sorted.
            for (int i = 0; i < lastDc.sscsiid.size(); i++)
            {
                DummySCSIID ds = ssids[i];
                jComboBoxSCSIID.addItem(Integer.toString(ds.scsiid));
            }
        }
        // Only when supportNewMap is set does the LUN list get replaced here.
        if (isSupportNewMap())
        {
            setLunId();
        }
    }
    /**
     * Offers a single LUN, 0 for a bootable mapping and 32 otherwise, added as a String rather
     * than the Integer items the other LUN fills use.
     */
    private void setLunId()
    {
        jComboBoxLunID.removeAllItems();
        if(checkBoxBootable.isSelected())
        {
            jComboBoxLunID.addItem(Integer.toString(0));
        }
        else
        {
            jComboBoxLunID.addItem(Integer.toString(32));
        }
    }

    /**
     * mode works as two flags: a value of 2 or more checks IQN aliases and an odd value checks WWN
     * names, so 1 checks WWN names only, 2 IQN aliases only and 3 both. Matching ignores case.
     */
    public boolean isAliasDup(String aliasName, int mode)
    {
        if (mode >= 2)
        {
            for (int i = 0; i < parent.getCurrentDevice().IQNs.size(); i++)
            {
                if (( (DummyIscsiIQN) parent.getCurrentDevice().IQNs.get(i)).getAliasName().equalsIgnoreCase(aliasName))
                {
                    return true;
                }
            }
        }

        if ( (mode % 2) == 1) //mode=1,3
        {
            for (int i = 0; i < parent.getCurrentDevice().WNs.size(); i++)
            {
                if (( (DummyWWName) parent.getCurrentDevice().WNs.get(i)).wwname.equalsIgnoreCase(aliasName))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Validates the IQN form and collects the values in lm under numeric attribute keys, then
     * creates a new IQN or updates the selected one, chosen by gBoxIQN's label, which must equal
     * the AddIQN or EditIQN text. A validation failure shows a warning and returns with the dialog
     * open; after an add or edit attempt, successful or not, the table is refreshed and the dialog
     * hidden.
     */
    public void addIQN_actionPerformed(ActionEvent e)
    {
        boolean mapToRedundantCtrl = false;
        LinkedHashMap lm = new LinkedHashMap();
        int selectedIndex = hostlunpanel.WWNTable.getSelectedRow();
        DefaultTableModel dtm = (DefaultTableModel) hostlunpanel.WWNTable.getModel();
        DummyIscsiIQN obj = null;
        // obj is the selected WWNTable row's IQN; it is the edit target and supplies the ID under
        // key 1, or 0 when no row is selected.
        if (selectedIndex != -1)
        {
            obj = (DummyIscsiIQN) dtm.getValueAt(selectedIndex, 0);
        }

        // An IQN is required and limited to 148 characters.
        if (cboxHostIQN.getSelectedItem() == null || cboxHostIQN.getSelectedItem().toString().trim().equals("") || cboxHostIQN.getSelectedItem().
            toString().trim().length() == 0)
        {
            msg.showMessageDialog(parent.getProperty("addHostIQNValue") + "."
                                  , parent.getProperty("hostLunMapMenu_AddIQN"), JOptionPanel.
                                  WARNING_MESSAGE);
            return;
        }
        else if (cboxHostIQN.getSelectedItem().toString().length() > 148)
        {
            msg.showMessageDialog(parent.getProperty("addHostIQNValue2Long") + "!"
                , parent.getProperty("hostLunMapMenu_AddIQN"), JOptionPanel.
                                  WARNING_MESSAGE);
            return;
        }

        lm.put(new Integer(1), new String(String.valueOf(obj == null ? 0 : obj.getId())));

        boolean exist = false;
        if (parent.getCurrentDevice().iscsiDiscoveryList.contains(cboxHostIQN.getSelectedItem().toString()))
        {
            exist = true;
        }
        lm.put(new Integer(2), new String(cboxHostIQN.getSelectedItem().toString()));

        if (texIPAddr.getText().equals("") || texIPAddr.getText().length() == 0)
        {
            lm.put(new Integer(3), new String("0.0.0.0"));
        }
        else
        {
            if (MainFrame.isValidIp(texIPAddr.getText()))
            {
                lm.put(new Integer(3), new String(texIPAddr.getText()));
            }
            else
            {
                msg.showMessageDialog(parent.getProperty("addIPAddrInvalid") + " !"
                                      , parent.getProperty("hostLunMapMenu_AddIQN"), JOptionPanel.
                                      ERROR_MESSAGE);
                return;
            }
        }

        if (texNetMask.getText().equals("") || texNetMask.getText().length() == 0)
        {
            lm.put(new Integer(4), new String("0.0.0.0"));
        }
        else
        {
            if (MainFrame.isValidIp(texNetMask.getText()))
            {
                lm.put(new Integer(4), new String(texNetMask.getText()));
            }
            else
            {
                msg.showMessageDialog(parent.getProperty("addNetMaskInvalid") + " !"
                                      , parent.getProperty("hostLunMapMenu_AddIQN"), JOptionPanel.
                                      ERROR_MESSAGE);
                return;
            }
        }

        if (txtAliasName.getText().equals("") || txtAliasName.getText().length() == 0)
        {
            msg.showMessageDialog(parent.getProperty("addAliasNameValue") + "."
                                  , parent.getProperty("hostLunMapMenu_AddIQN"), JOptionPanel.
                                  WARNING_MESSAGE);
            return;
        }
        else
        {
            // The alias is required, may have at most 16 characters and must be unique.
            if (txtAliasName.getText().length() > 16)
            {
                msg.showMessageDialog(parent.getProperty("addAliasNameValue2Long") + "!"
                                  , parent.getProperty("hostLunMapMenu_AddIQN"), JOptionPanel.
                                  WARNING_MESSAGE);
                return;
            }

            // When editing without changing the alias (ignoring case) the duplicate check is
            // skipped, since the alias would match its own entry. Fibre/SCSI/SAS devices also
            // check against WWN names (mode 3).
            boolean keepOwnAlias = obj != null
                && gBoxIQN.getLabel().equals(parent.getProperty("hostLunMapMenu_EditIQN"))
                && txtAliasName.getText().equalsIgnoreCase(obj.getAliasName());
            if (!keepOwnAlias && isAliasDup(txtAliasName.getText(), parent.getCurrentDevice().realDevice.isFibreSCSISAS() ? 3 : 2))
            {
                msg.showMessageDialog(parent.getProperty(
                    "hostLunMap_Message_AliasNameDuplicated2") + "!"
                                      , parent.getProperty("hostLunMapMenu_AddIQN"), JOptionPanel.
                                      WARNING_MESSAGE);
                return;
            }
            lm.put(new Integer(5), new String(txtAliasName.getText()));
        }

        // Optional fields are sent as empty strings when blank; names may have 32 characters and
        // passwords 16.
        if (texTargetName.getText().equals("") || texTargetName.getText().length() == 0)
        {
            lm.put(new Integer(17), new String(""));
        }
        else
        {
            if (texTargetName.getText().length() > 32)
            {
                msg.showMessageDialog(parent.getProperty("addTargetNameValue2Long") + "!"
                                  , parent.getProperty("hostLunMapMenu_AddIQN"), JOptionPanel.
                                  WARNING_MESSAGE);
                return;
            }
            lm.put(new Integer(17), new String(texTargetName.getText()));
        }

        if (texTargetPwd.getPassword().equals("") || (new String(texTargetPwd.getPassword()).length()) == 0)
        {
            lm.put(new Integer(18), new String(""));
        }
        else
        {
            if (texTargetPwd.getPassword().length > 16)
            {
                msg.showMessageDialog(parent.getProperty("addTargetPasswordValue2Long") + "!"
                                  , parent.getProperty("hostLunMapMenu_AddIQN"), JOptionPanel.
                                  WARNING_MESSAGE);
                return;
            }
            lm.put(new Integer(18), new String(texTargetPwd.getPassword()));
        }

        if (texUserName.getText().equals("") || texUserName.getText().length() == 0)
        {
            lm.put(new Integer(19), new String(""));
        }
        else
        {
            if (texUserName.getText().length() > 32)
            {
                msg.showMessageDialog(parent.getProperty("addUserNameValue2Long") + "!"
                                  , parent.getProperty("hostLunMapMenu_AddIQN"), JOptionPanel.
                                  WARNING_MESSAGE);
                return;
            }
            lm.put(new Integer(19), new String(texUserName.getText()));
        }

        if (texUserPwd.getPassword().equals("") || (new String(texUserPwd.getPassword()).length()) == 0)
        {
            lm.put(new Integer(20), new String(""));
        }
        else
        {
            if (texUserPwd.getPassword().length > 16)
            {
                msg.showMessageDialog(parent.getProperty("addUserPasswordValue2Long") + "!"
                                  , parent.getProperty("hostLunMapMenu_AddIQN"), JOptionPanel.
                                  WARNING_MESSAGE);
                return;
            }
            lm.put(new Integer(20), new String(texUserPwd.getPassword()));
        }

        // Adding builds a DummyIscsiIQN with ID 0 from lm and appends it to the device's IQN list
        // only when construction succeeds.
        if (gBoxIQN.getLabel().equals(parent.getProperty("hostLunMapMenu_AddIQN")))
        {
            try
            {
                DummyIscsiIQN iqn = new DummyIscsiIQN(0, lm, parent.getCurrentDevice());
                parent.getCurrentDevice().IQNs.add(iqn);
                msg.showMessageDialog(parent.getProperty("hostLunMapCreateIQN_MessageOk") + "."
                                      , parent.getProperty("notificationDialogTitle_Notify"),
                                      JOptionPanel.INFORMATION_MESSAGE);
                parent.inforPane.refresh();
            }
            catch (EIException ex)
            {
                Tool.printDebugMsg(ex);
                ex.printStackTrace();
                // Only status 0xFFFF is examined; each listed addStatus shows its own message, and
                // any other code shows none.
                if (ex.status == 0xFFFF)
                {
                    switch (ex.addStatus)
                    {
                        case 65531:
                            msg.showMessageDialog(parent.getProperty(
                                "hostLunMap_Message_IlledalEIRequest")
                                                  , parent.getProperty(
                                "notificationDialogTitle_Error")
                                                  , JOptionPanel.ERROR_MESSAGE);
                            break;
                        case 65534: // too many entries added
                            msg.showMessageDialog(parent.getProperty(
                                "hostLunMap_Message_TooManyEntryAdded")
                                                  , parent.getProperty(
                                "notificationDialogTitle_Error")
                                                  , JOptionPanel.ERROR_MESSAGE);
                            break;
                        case 65533: // Invalid attribute data
                            msg.showMessageDialog(parent.getProperty(
                                "hostLunMap_Message_InvalidAttributeData")
                                                  , parent.getProperty(
                                "notificationDialogTitle_Error")
                                                  , JOptionPanel.ERROR_MESSAGE);
                            break;
                        case 65532: // Not enough NVRAM
                            msg.showMessageDialog(parent.getProperty(
                                "hostLunMap_Message_NotEnoughNVRAM")
                                                  , parent.getProperty(
                                "notificationDialogTitle_Error")
                                                  , JOptionPanel.ERROR_MESSAGE);
                            break;
                        case 65535: // Entry not found
                            msg.showMessageDialog(parent.getProperty(
                                "hostLunMap_Message_EntryNotFound")
                                                  , parent.getProperty(
                                "notificationDialogTitle_Error")
                                                  , JOptionPanel.ERROR_MESSAGE);
                            break;
                        case 65530:
                            msg.showMessageDialog(parent.getProperty(
                                "hostLunMap_Message_AliasNameDuplicated")
                                                  , parent.getProperty(
                                "notificationDialogTitle_Error")
                                                  , JOptionPanel.ERROR_MESSAGE);
                            break;
                        case 65529:
                            msg.showMessageDialog(parent.getProperty(
                                "hostLunMap_Message_IntiatorNameDuplicated")
                                                  , parent.getProperty(
                                "notificationDialogTitle_Error")
                                                  , JOptionPanel.ERROR_MESSAGE);
                            break;
                    }
                }
            }
            catch (AgentException ex)
            {
                Tool.printDebugMsg(ex);
                ex.printStackTrace();
                msg.showMessageDialog(parent.getProperty("hostLunMapCreateIQN_MessageFail") + "."
                                      , parent.getProperty("notificationDialogTitle_Error"),
                                      JOptionPanel.ERROR_MESSAGE);
            }
        }
        else if (gBoxIQN.getLabel().equals(parent.getProperty("hostLunMapMenu_EditIQN")))
        {
            try
            {                
                obj.setAttriData(lm, parent.getCurrentDevice().realDevice);
                msg.showMessageDialog(parent.getProperty("hostLunMapEditIQN_MessageOk") + "."
                                      , parent.getProperty("notificationDialogTitle_Notify"),
                                      JOptionPanel.INFORMATION_MESSAGE);
                obj.update();                
                parent.inforPane.refresh();
            }
            catch (Exception ex)
            {
                Tool.printDebugMsg(ex);
                ex.printStackTrace();
                msg.showMessageDialog(parent.getProperty("hostLunMapEditIQN_MessageFail") + "."
                                      , parent.getProperty("notificationDialogTitle_Error"),
                                      JOptionPanel.ERROR_MESSAGE);
            }
        }
        // Runs after either path, including failures, and marks NVRAM for storing.
        hostlunpanel.updateWwnameTable();
        setVisible(false);
        parent.toStoreNVRAM = true;
    }

    /**
     * Validates the WWN host ID and name, then adds them on a worker behind the progress dialog.
     * The host ID is upper-cased, must have 1 to 16 characters, is left-padded to 16 ("1B32"
     * becomes "0000000000001B32") and must be hex; each failure shows an error and returns with
     * the dialog open.
     */
    void addWwn_actionPerformed(ActionEvent e)
    {
        String strID = jComboBoxAliasHostID.getSelectedItem().toString().toUpperCase();

        if (strID.length() == 0)
        {
            msg.showMessageDialog(parent.getProperty("addWWNHostIdEmpty")
                                  , parent.getProperty("hostLunMapMenu_MapWWN"),
                                  JOptionPanel.ERROR_MESSAGE);
            return;
        }

        if (strID.length() > 16)
        {
            msg.showMessageDialog(parent.getProperty("addWWNHostId2Long")
                                  , parent.getProperty("hostLunMapMenu_MapWWN"),
                                  JOptionPanel.ERROR_MESSAGE);
            return;
        }

        if (strID.length() < 16)
        {
            strID = ("0000000000000000" + strID).substring(strID.length(), 16 + strID.length());
        }

        strID = strID.toUpperCase();
        if (strID.equals("0000000000000000"))
        {
            msg.showMessageDialog(parent.getProperty("addInvalidWwn")
                                  , parent.getProperty("hostLunMapMenu_MapWWN"),
                                  JOptionPanel.ERROR_MESSAGE);
            return;
        }

        for (int idx = 0; idx < strID.length(); idx++)
        {
            if ( (strID.charAt(idx) >= '0' && strID.charAt(idx) <= '9') ||
                (strID.charAt(idx) >= 'A' && strID.charAt(idx) <= 'F'))
            {
                continue;
            }
            else
            {
                msg.showMessageDialog(parent.getProperty("addInvalidWwn")
                                      , parent.getProperty("hostLunMapMenu_MapWWN"),
                                      JOptionPanel.ERROR_MESSAGE);
                return;
            }
        }

        String strName = jTextFieldAlistName.getText();

        // The name must have 1 to 16 characters.
        if (strName.length() > 16 || strName.length() < 1)
        {
            msg.showMessageDialog(parent.getProperty("addInvalidWwn")
                                  , parent.getProperty("hostLunMapMenu_MapWWN"),
                                  JOptionPanel.ERROR_MESSAGE);
            return;
        }

        // Name duplicates are checked only on iSCSI devices, against both IQN aliases and WWN
        // names (mode 3).
        if (parent.getCurrentDevice().realDevice.isISCSI() && isAliasDup(strName, 3))
        {
            msg.showMessageDialog(parent.getProperty("addWwnNameDup")
                                  , parent.getProperty("hostLunMapMenu_MapWWN"),
                                  JOptionPanel.WARNING_MESSAGE);
            return;
        }

        System.out.println("strName=" + strName + "  strID=" + strID);
        final DummyWWName wwn = new DummyWWName(strName, strID);

        parent.showProgressMessage(parent.getProperty("message_AddWWNInProgress"), 0);
        // The worker polls every 100 ms until the progress dialog is visible, which the line after
        // start() brings about; this keeps its later hide from running before the dialog appears.
        SwingWorker addWwnWorker =
            new SwingWorker()
        {
            public Object construct()
            {
                while (true)
                {
                    if (parent.getProgressMessage().isVisible()==true) break;
                    try
                    {
                        Thread.currentThread().sleep(100);
                    }
                    catch (InterruptedException ex)
                    {
                        ex.printStackTrace();
                    }
                }

                // Hides this dialog from the worker thread once progress is on screen.
                setVisible(false);
                parent.showProgressMessage(parent.getProperty("message_AddWWNInProgress"), 50);
                // Reset before the device call so the bounded wait below only counts later
                // updates. Errors from addWwn are reported in a dialog; the progress dialog still closes.
                parent.lunUpdateHearing.resetWait();

                try
                {
                    parent.getCurrentDevice().addWwn(parent, wwn);
                }
                catch (Exception x)
                {
                    x.printStackTrace();
                    msg.showMessageDialog(parent.getProperty("hostLunMapMenu_MapWWN")
                                          , parent.getProperty("notificationDialogTitle_Error"),
                                          JOptionPanel.ERROR_MESSAGE);
                }
                parent.lunUpdateHearing.waitUpdate(30000);
                parent.showProgressMessage(parent.getProperty("message_AddWWNInProgress"), 100);
                parent.getProgressMessage().setVisible(false);
                return this;
            }
        };

        addWwnWorker.start();
        // toStoreNVRAM is set as soon as the worker starts, before the device call finishes.
        parent.getProgressMessage().setVisible(true);
        setVisible(false);
        parent.toStoreNVRAM = true;
    }

    /**
     * Cancel only hides the dialog, so widgets and state remain for the next show().
     */
    void cancelWwn_actionPerformed(ActionEvent e)
    {
        setVisible(false);
    }

    void jButtonFilterCancel_actionPerformed(ActionEvent e)
    {
        setVisible(false);
    }

    void jButtonMapLunCancel_actionPerformed(ActionEvent e)
    {
        setVisible(false);
    }

    /**
     * Rebuilds the LUN combo from a low/high range read from the first entry the hostchannelidlist
     * iterator returns, not from the selected channel. The filter-titled dialog and filter-panel
     * devices get every LUN in the range; otherwise LUNs already in HostLunTable for the selected
     * channel and the first SCSI item are left out, so range 0-7 with LUN 3 mapped gives 0, 1, 2,
     * 4, 5, 6, 7. show(0) calls this with a null event.
     */
    void lunMapFrame_jComboBoxChannel_actionPerformed(ActionEvent e)
    {
        int maxID = 0,minID = 0;

        Iterator itChannel = hostchannelidlist.entrySet().iterator();

        jComboBoxLunID.removeAllItems();

        if (itChannel.hasNext())
        {
            DummyChannel dc = (DummyChannel) ( (Map.Entry) itChannel.next()).getValue();

            if (dc.pscsiid.size() > 0)
            {
                DummySCSIID ds = (DummySCSIID) dc.pscsiid.get(new Integer(0));
                minID = ds.lowlun;
                ds = (DummySCSIID) dc.pscsiid.get(new Integer(0));
                maxID = ds.maxlun;
            }
            else
            {
                DummySCSIID ds = (DummySCSIID) dc.sscsiid.get(new Integer(0));
                minID = ds.lowlun;
                ds = (DummySCSIID) dc.sscsiid.get(new Integer(0));
                maxID = ds.maxlun;
            }
        }

        if (getTitle().equalsIgnoreCase(parent.getProperty("hostLunMapFrameTitle_MapFilter")))
        {
            for (int i = minID; i <= maxID; i++)
            {
                jComboBoxLunID.addItem(new Integer(i));

            }
        }
        else if (!parent.getCurrentDevice().showFilterPanel())
        {
            for (int i = minID; i <= maxID; i++)
            {
                // checkMapInput returns the LUN when that address is mapped and -1 otherwise, so
                // only unmapped LUNs are added.
                if (checkMapInput(Integer.parseInt(jComboBoxChannel.getSelectedItem().toString()), Integer.parseInt(jComboBoxSCSIID.getItemAt(0).toString()), i)
                    != i)
                {
                    jComboBoxLunID.addItem(new Integer(i));                                        
                }
            }
        }
        else
        {
            for (int i = minID; i <= maxID; i++)
            {
                jComboBoxLunID.addItem(new Integer(i));
            }
        }
    }

    /**
     * Refills the LUN combo with the full range of the first hostchannelidlist entry; both title
     * branches add the same items, so a SCSI ID change never leaves mapped LUNs out.
     */
    void lunMapFrame_jComboBoxSCSIID_actionPerformed(ActionEvent e)
    {
        int maxID = 0,minID = 0;

        Iterator itChannel = hostchannelidlist.entrySet().iterator();

        jComboBoxLunID.removeAllItems();

        if (itChannel.hasNext())
        {
            DummyChannel dc = (DummyChannel) ( (Map.Entry) itChannel.next()).getValue();

            if (dc.pscsiid.size() > 0)
            {
                DummySCSIID ds = (DummySCSIID) dc.pscsiid.get(new Integer(0));
                minID = ds.lowlun;
                ds = (DummySCSIID) dc.pscsiid.get(new Integer(0));
                maxID = ds.maxlun;
            }
            else
            {
                DummySCSIID ds = (DummySCSIID) dc.sscsiid.get(new Integer(0));
                minID = ds.lowlun;
                ds = (DummySCSIID) dc.sscsiid.get(new Integer(0));
                maxID = ds.maxlun;
            }
        }

        if (getTitle().equalsIgnoreCase(parent.getProperty("hostLunMapFrameTitle_MapFilter")))
        {
            for (int i = minID; i <= maxID; i++)
            {
                jComboBoxLunID.addItem(new Integer(i));
            }
        }
        else
        {
            for (int i = minID; i <= maxID; i++)
            {
                jComboBoxLunID.addItem(new Integer(i));
            }
        }
    }

    /**
     * JComboBox fires item events before action events, so this reloads the SCSI list before the
     * channel action listener rebuilds the LUN list. Ignores selections made by code and finds the
     * channel by physical number.
     */
    void jComboBoxChannel_itemStateChanged(ItemEvent e)
    {
        if (!jComboBoxChannel.isFocusOwner())
        {
            return;
        }

        Set s = (Set) hostchannelidlist.entrySet();
        Iterator itChannel = s.iterator();

        while (itChannel.hasNext())
        {
            Map.Entry mEntry = (Map.Entry) itChannel.next();
            DummyChannel dc = (DummyChannel) mEntry.getValue();

            if (jComboBoxChannel.getItemCount() > 0 &&
                dc.getChannelPhysicalNum() == Integer.parseInt( (String) jComboBoxChannel.
                getSelectedItem()))
            {
                setScsiIdList(dc);
                break;
            }
        }
    }

    /**
     * Fills the volume list and sets mapToPrimary for the selected SCSI ID. Does nothing while the
     * list is disabled for a single given volume; with no selectedChannel it shows an error and
     * clears canShow, so the following setVisible(true) keeps the dialog hidden.
     */
    void reInitLdLvListModel()
    {
        if (!ldlabelpanel.listLd.isEnabled())
        {
            return;
        }
        if (selectedChannel == null)
        {
            msg.showMessageDialog(parent.getProperty("hostLunMapFrameMsg_ChannelIDNotExist")
                                  , parent.getProperty("notificationDialogTitle_Error"),
                                  JOptionPanel.ERROR_MESSAGE);
            canShow = false;
            return;
        }
        canShow = true;
        allVLvListModel = parent.getCurrentDevice().lstmodVLv;

        // An empty volume model hides the partition panel.
        if (allVLvListModel.size() == 0)
        {
            partitionpanel.setVisible(false);
        }

        parent.getCurrentDevice().isAssignByCtlrRole();
        int[] pidList = selectedChannel.getPID();

        int[] sidList = selectedChannel.getSID();

        // Indexes below pidList.length test primary IDs and the rest secondary ones: with PID [0]
        // and SID [1], selecting "1" matches at i = 1 against sidList[0], so mapToPrimary becomes
        // false.
        for (int i = 0; i < pidList.length + sidList.length; i++)
        {
            if(jComboBoxSCSIID.getItemCount() > 0 && jComboBoxSCSIID.getSelectedIndex() >= 0)
            {
                if (i < pidList.length) //primary list
                {
                    if (Integer.parseInt(jComboBoxSCSIID.getSelectedItem().toString()) == pidList[i])
                    {
                        if (!parent.getCurrentDevice().isAssignByLocation())
                        {
                            groupBoxLDLVList.setLabel(parent.getProperty("lunMapFrameLDLVListGroupBox"));

                            ldlabelpanel.listLd.setModel(allVLvListModel);
                        }
                        else
                        {
                            ldlabelpanel.listLd.setModel(allVLvListModel);
                        }
                        mapToPrimary = true;
                    }
                }
                else if (Integer.parseInt(jComboBoxSCSIID.getSelectedItem().toString()) == sidList[i - pidList.length])
                {
                    if (!parent.getCurrentDevice().isAssignByLocation())
                    {
                        groupBoxLDLVList.setLabel(parent.getProperty("lunMapFrameLDLVListGroupBox"));
                        ldlabelpanel.listLd.setModel(allVLvListModel);
                    }
                    else
                    {
                        ldlabelpanel.listLd.setModel(allVLvListModel);
                    }
                    mapToPrimary = false;
                }
            }
        }

        if (!parent.getCurrentDevice().isAssignByLocation())
        {
            if (!parent.getCurrentDevice().isAssignByCtlrRole())
            {
                ldlabelpanel.listLd.setModel(allVLvListModel);
            }
        }
        else
        {
            ldlabelpanel.listLd.setModel(allVLvListModel);
        }

        // With no volumes the partition panel and map buttons are hidden; otherwise the first
        // volume is selected, its partitions loaded and, unless mapping one given volume, the
        // first partition selected when none is.
        if (ldlabelpanel.listLd.getModel().getSize() == 0)
        {
            partitionpanel.setVisible(false);
            partitionpanel.setSelectedIndex(-1);
            jButtonMapLun.setVisible(false);
            jButtonMapFilter.setVisible(false);
        }
        else
        {
            ldlabelpanel.listLd.setSelectedIndex(0);
            partitionpanel.setPartition(ldlabelpanel.listLd.getModel().getElementAt(0));

            if (partitionpanel.getSelectedIndex() == -1)
            {
                if (!isMapSpecificVolume)
                {
                    partitionpanel.setSelectedIndex(0);
                }
            }

            partitionpanel.revalidate();
            partitionpanel.repaint();
            partitionpanel.setVisible(true);
        }

        groupBoxMapLun.setLabel(parent.getProperty("hostLunMapFrameGroupBox_MapLun"));
    }

    /**
     * Empty; the SCSI ID item adapter calls it, while SCSI changes are handled by the action
     * listener set up in jbInit.
     */
    void jComboBoxSCSIID_itemStateChanged(ItemEvent e)
    {
    }
    /**
     * Returns the smallest channel number in the iSCSI group of the given channel, or 0 when no
     * host channel has that number. Mapping must use that smallest channel: in a group of channels
     * 2 and 3, channel 3 returns 2, and addLun and the filter page switch refuse it.
     */
    private int checkIscsiGroup(final int channel)
    {
        int smallChannelNum = 0;
        Collection<DummyChannel> hostChannels = parent.getCurrentDevice().HCs.values();
        for (DummyChannel hc : hostChannels)
        {
            if(hc.getChannelPhysicalNum() == channel)
            {
                int iscsiGroupIdx = hc.getIscsiGroupIdx();
                smallChannelNum = parent.getCurrentDevice().realDevice.getSmallestChNumByGroupId(iscsiGroupIdx);
            }
        }
        return smallChannelNum;
    }
    /**
     * Returns selectedLun when HostLunTable has a row with this channel, SCSI ID and LUN, else -1;
     * callers compare the result with the LUN they asked about, so a mapped LUN 0 still counts as
     * mapped.
     */
    private int checkMapInput(int selectedChl, int selectedScsi, int selectedLun)
    {
        DefaultTableModel dataModel = (DefaultTableModel) hostlunpanel.HostLunTable.getModel();
        int  revHLun = -1;
        for (int idx = 0; idx < dataModel.getRowCount(); idx++)
        {
            int channelID = Integer.parseInt( (String) dataModel.getValueAt(idx, hostlunpanel.
                lunTableEntryHash.get(HostLunPanel.LunTableEntry.CHNNAEL_ID).intValue()));
            int scsiID = Integer.parseInt( (String) dataModel.getValueAt(idx, hostlunpanel.
                lunTableEntryHash.get(HostLunPanel.LunTableEntry.SCSI_ID).intValue()));
            int lun = Integer.parseInt( (String) dataModel.getValueAt(idx, hostlunpanel.
                lunTableEntryHash.get(HostLunPanel.LunTableEntry.LUN_ID).intValue()));

            if (channelID == selectedChl &&
                scsiID == selectedScsi &&
                lun == selectedLun)
            {
                revHLun = lun;
                break;
            }
        }
        return revHLun;
    }
    /**
     * Checks the current selections before a filter mapping and returns false after telling the
     * user why. The null-selection checks sit inside the row loop, so they run only when the table
     * has rows.
     */
    private boolean checkMapInput(boolean readOnly)
    {
        DefaultTableModel dataModel = (DefaultTableModel) hostlunpanel.HostLunTable.getModel();

        for (int idx = 0; idx < dataModel.getRowCount(); idx++)
        {
            int channelID = Integer.parseInt( (String) dataModel.getValueAt(idx, hostlunpanel.
                lunTableEntryHash.get(HostLunPanel.LunTableEntry.CHNNAEL_ID).intValue()));
            int scsiID = Integer.parseInt( (String) dataModel.getValueAt(idx, hostlunpanel.
                lunTableEntryHash.get(HostLunPanel.LunTableEntry.SCSI_ID).intValue()));
            int lun = Integer.parseInt( (String) dataModel.getValueAt(idx, hostlunpanel.
                lunTableEntryHash.get(HostLunPanel.LunTableEntry.LUN_ID).intValue()));
            // Column IS_FILTER holds "Y" for filter rows.
            boolean filter = ( (String) dataModel.getValueAt(idx, hostlunpanel.
                lunTableEntryHash.get(HostLunPanel.LunTableEntry.IS_FILTER).intValue())).equals(
                "Y") ? true : false;

            if (jComboBoxChannel.getSelectedItem() == null)
            {
                msg.showMessageDialog(parent.getProperty("hostLunMapFrameMsg_InvalidChannelID"),
                                      parent.getProperty("notificationDialogTitle_Error"),
                                      JOptionPanel.ERROR_MESSAGE);
                return false;

            }

            if (jComboBoxSCSIID.getSelectedItem() == null)
            {
                msg.showMessageDialog(parent.getProperty("hostLunMapFrameMsg_InvalidSCSIID"),
                                      parent.getProperty("notificationDialogTitle_Error"),
                                      JOptionPanel.ERROR_MESSAGE);
                return false;
            }

            if (jComboBoxLunID.getSelectedItem() == null)
            {
                msg.showMessageDialog(parent.getProperty("hostLunMapFrameMsg_InvalidLUN"),
                                      parent.getProperty("notificationDialogTitle_Error"),
                                      JOptionPanel.ERROR_MESSAGE);
                return false;
            }

            // A non-short-circuit | joins the two negations: a matching row blocks unless readOnly
            // is set and the row is a filter, and it blocks only on devices without the filter
            // panel. The dialog's answer is not read; the method returns false either way.
            if (channelID == Integer.parseInt(jComboBoxChannel.getSelectedItem().toString()) &&
                scsiID == Integer.parseInt(jComboBoxSCSIID.getSelectedItem().toString()) &&
                lun == Integer.parseInt(jComboBoxLunID.getSelectedItem().toString()) &&
                ((!readOnly) | (!filter))
            )
            {
                {
                    if(!parent.getCurrentDevice().showFilterPanel())
                    {
                        msg.showConfirmDialog(parent.getProperty("hostLunMapTableHeader_ChannelID") +
                                              ":" + channelID + ", " +
                                              parent.getProperty(
                            "hostLunMapTableHeader_ScsiID") + ":" + scsiID + ", " +
                                              parent.getProperty(
                            "hostLunMapTableHeader_Lun") + ":" + lun + ", " +
                                              parent.getProperty(
                            "hostLunMapFrameMsg_HasMapped")
                                              , parent.getProperty(
                            "notificationDialogTitle_Warning"),
                                              JOptionPanel.OK_CANCEL_OPTION);
                        return false;
                    }
                }
            }
        }

        boolean mapToPrimaryChannel = true;
        // A volume and one of its partitions must be selected.
        if (ldlabelpanel.listLd.getSelectedIndex() == -1)
        {
            msg.showConfirmDialog(parent.getProperty("hostLunMapFrameMsg_SelectLdLv")
                                  , parent.getProperty("notificationDialogTitle_Warning"),
                                  JOptionPanel.OK_CANCEL_OPTION);
            return false;

        }

        if (partitionpanel.getSelectedIndex() == -1)
        {
            msg.showConfirmDialog(parent.getProperty("hostLunMapFrameMsg_SelectPartition")
                                  , parent.getProperty("notificationDialogTitle_Warning"),
                                  JOptionPanel.OK_CANCEL_OPTION);
            return false;
        }

        Object selectedObj = ldlabelpanel.listLd.getSelectedValue();
        long partitionSize = -1;

        // SAS entries take the size of the selected VV (0 when none) and skip the controller
        // check; LD and LV entries take the selected partition's size and their controller from
        // getAssign() == 0.
        if (selectedObj instanceof DummySAS)
        {
            DummySAS dlv = (DummySAS) selectedObj;
            partitionSize = partitionpanel.getSelectedVV() == null ? 0 : partitionpanel.getSelectedVV().getSize();
        }
        else if (selectedObj instanceof DummyLD)
        {
            DummyLD dld = (DummyLD) selectedObj;
            mapToPrimaryChannel = dld.getAssign() == 0;
            partitionSize = ( (Long) dld.getPartition().get(partitionpanel.getSelectedIndex())).longValue();
        }
        else
        {
            DummyLV dlv = (DummyLV) selectedObj;
            mapToPrimaryChannel = dlv.getAssign() == 0;
            partitionSize = ( (Long) dlv.getPartition().get(partitionpanel.getSelectedIndex())).longValue();
        }

        // Partitions above 2,000,000 in these size units only trigger a warning; the mapping
        // continues.
        if (partitionSize > 2 * (Math.pow(10, 6)))
        {
            msg.showMessageDialog(parent.getProperty("hostLunMapFrameMsg_MapToMoreThan2TB")
                                  , parent.getProperty("notificationDialogTitle_Warning"),
                                  JOptionPanel.WARNING_MESSAGE);
        }

        // SAS volumes skip the controller assignment check
        if (! (selectedObj instanceof DummySAS))
        {
            // When the channel's controller (mapToPrimary) differs from the volume's: under
            // controller-role assignment the user may confirm; under location assignment, devices
            // with support348FW need supportCrossCtlrMap to offer confirmation and otherwise
            // refuse, while other devices offer confirmation. A matching controller returns true.
            if (!parent.getCurrentDevice().isAssignByLocation())
            {
                if (parent.getCurrentDevice().isAssignByCtlrRole())
                {
                    if (mapToPrimary != mapToPrimaryChannel)
                    {
                        if (msg.showConfirmDialog(parent.getProperty(
                            "hostLunMapFrameMsg_MapToDifferentCtlr")
                                                  , parent.getProperty(
                            "notificationDialogTitle_Warning"),
                                                  JOptionPanel.OK_CANCEL_OPTION, JOptionPanel.WARNING_MESSAGE)
                            == JOptionPanel.OK_OPTION)
                        {
                            return true;
                        }
                        else
                        {
                            return false;
                        }
                    }
                }
            }
            else
            {
                if (mapToPrimary != mapToPrimaryChannel)
                {
                    if (parent.getCurrentDevice().realDevice.support348FW)
                    {
                        if (parent.getCurrentDevice().realDevice.supportCrossCtlrMap())
                        {
                            if (msg.showConfirmDialog(parent.getProperty(
                                "hostLunMapFrameMsg_MapToDifferentCtlr"),
                                                      parent.getProperty(
                                "notificationDialogTitle_Warning"),
                                                      JOptionPanel.OK_CANCEL_OPTION,
                                                      JOptionPanel.WARNING_MESSAGE) ==
                                JOptionPanel.OK_OPTION)
                            {
                                return true;
                            }
                            else
                            {
                                return false;
                            }
                        }
                        else
                        {
                            msg.showMessageDialog(parent.getProperty(
                                "hostLunMapFrameMsg_CanNotCollaterallyMap") + " !", parent.getProperty(
                                "notificationDialogTitle_Warning"),
                                                  JOptionPanel.WARNING_MESSAGE);
                            return false;
                        }
                    }
                    else
                    {
                        if (msg.showConfirmDialog(parent.getProperty(
                            "hostLunMapFrameMsg_MapToDifferentCtlr"),
                                                  parent.getProperty(
                            "notificationDialogTitle_Warning"),
                                                  JOptionPanel.OK_CANCEL_OPTION,
                                                  JOptionPanel.WARNING_MESSAGE) ==
                            JOptionPanel.OK_OPTION)
                        {
                            return true;
                        }
                        else
                        {
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Maps the selected partition, or the given snapshot image, to the selected address with no
     * host filtering. It refuses when the iSCSI group rule fails or the address is already mapped
     * in any way, resolves a snapshot ID, then runs the device call on a worker behind the
     * progress dialog; checkMapInput(boolean) is not called on this path.
     */
    void addLun_actionPerformed(ActionEvent ae)
    {
        final int Chl = Integer.parseInt(jComboBoxChannel.getSelectedItem().toString());
        final int Scsi = Integer.parseInt(jComboBoxSCSIID.getSelectedItem().toString());
        final int Lun = Integer.parseInt(jComboBoxLunID.getSelectedItem().toString());
        // On iSCSI-group devices only the group's lowest channel may carry the mapping.
        if(parent.getCurrentDevice().supportIscsiIQN() && parent.getCurrentDevice().realDevice.supportIscsiGroup())
        {
            if(parent.getCurrentDevice().realDevice.isPhysicalChannelNumISCSI(Chl))
            {
                int chlNO = checkIscsiGroup(Chl);
                if(chlNO != Chl)
                {
                    msg.showMessageDialog(this, parent.getProperty(
                    "hostLunMapFilter_addMappSmallestIscsiId").
                    replaceAll("#CH1#",Integer.toString(Chl)).
                    replaceAll("#CH2#",Integer.toString(chlNO)),
                    parent.getProperty("notificationDialogTitle_Error"), JOptionPanel.OK_CANCEL_OPTION);
                    return;
                }
            }
        }
        // Simple, wildcard and filter mappings all count as occupied here, while the filter page
        // switch only checks simple and wildcard mappings.
        if(parent.getCurrentDevice().realDevice.isSimpleMapped(Chl, Scsi, Lun) != 0 ||
            parent.getCurrentDevice().realDevice.isWildCardMapped(Chl, Scsi, Lun) != 0 ||
            parent.getCurrentDevice().realDevice.isFilterMapped(Chl, Scsi, Lun) != 0)
        {
            msg.showMessageDialog(parent, parent.getProperty(
            "message_already_mapped").replaceAll("#CHANNEL#",Integer.toString(Chl))
            .replaceAll("#SCSIID#",Integer.toString(Scsi)).replaceAll("#LUNNO#",Integer.toString(Lun)),
            parent.getProperty(
            "notificationDialogTitle_Error"), JOptionPanel.OK_CANCEL_OPTION);
            return;
        }           
        // The ID is the given image's BAT UID when the volume list is disabled for a snapshot
        // image; otherwise it is the selected partition's BAT after ToolLib makes it mappable,
        // which can stop the mapping. With neither, -1 is sent.
        long tmpSnapshotID = -1;
        if(parent.getCurrentDevice().supportSnapshot)
        {
            if(!ldlabelpanel.listLd.isEnabled() && isMapSelectedSI())
            {
                DummyBAT bat = (DummyBAT)getMapObj();
                tmpSnapshotID = bat.getRealBAT().getBATUid();
            }
        }
        if(tmpSnapshotID == -1)
        {
            BAT bat = partitionpanel.getSelectedVV();
            if(bat != null)
            {
                if(!ToolLib.checkAndMakeBATMappable(parent, bat, true))
                {
                    return;
                }
                tmpSnapshotID = bat.getBATUid();
            }
        }
        final long snapshotID = tmpSnapshotID;
        parent.showProgressMessage(parent.getProperty(
                           "message_LunMappingInProgress"), 0);
        SwingWorker lunMapWorker =
            new SwingWorker()
        {
            public Object construct()
            {
                while (true)
                {
                    if (parent.getProgressMessage().isVisible()==true) break;
                    try
                    {
                        Thread.currentThread().sleep(100);
                    }
                    catch (InterruptedException ex)
                    {
                        ex.printStackTrace();
                    }
                }
                setVisible(false);                
                parent.showProgressMessage(parent. getProperty(
                     "message_LunMappingInProgress"), 50);
                parent.lunUpdateHearing.resetWait();
                try
                {
                    // New-scheme devices receive the LUN twice, as the address LUN and as the
                    // actual host LUN.
                    if (parent.getCurrentDevice().realDevice.isSupportNewFilter)
                    {
                        parent.getCurrentDevice().realDevice.addSnapshotLunFilterNew(Chl, Scsi, Lun, Lun, 0, 0, snapshotID, "0000000000000000", "0000000000000000", null);
                    }
                    else
                    {
                        parent.getCurrentDevice().realDevice.addSnapshotLunFilter(Chl, Scsi, Lun, 0, 0, snapshotID, "0000000000000000", "0000000000000000", null);
                    }
                }
                catch (AgentException ex1)
                {
                    msg.showMessageDialog(parent,
                                          parent.getProperty("hostLunMapMenu_MapLunFailed"),
                                          parent.getProperty("notificationDialogTitle_Error"),
                                          JOptionPanel.OK_CANCEL_OPTION);
                    ex1.printStackTrace();
                }
                catch (EIException ex)
                {
                    msg.showMessageDialog(parent,
                                          parent.getProperty("hostLunMapMenu_MapLunFailed"),
                                          parent.getProperty("notificationDialogTitle_Error"),
                                          JOptionPanel.OK_CANCEL_OPTION);
                    ex.printStackTrace();
                }
                // The dialog is already hidden here; a failure only shows a message, and the wait
                // still runs before the progress dialog closes.
                parent.lunUpdateHearing.waitUpdate(30000);

                parent.showProgressMessage(parent.
                    getProperty(
                    "message_LunMappingInProgress"),
                      100);
                parent.getProgressMessage().setVisible(false);
                return this;
            }
        };

        lunMapWorker.start();
        parent.getProgressMessage().setVisible(true);
        parent.toStoreNVRAM = true;
        
    }

    /**
     * Checks the selected address and target, then switches the dialog to a filter page. It
     * refuses addresses already simply or wildcard mapped, enforces the iSCSI group rule, asks
     * before re-mapping an already mapped BAT, SMS source or VV, runs checkMapInput(true), loads
     * host IDs for the address and calls show with 9 for iSCSI, 5 for a snapshot image and 2
     * otherwise. Any exception hides the dialog and reports failure.
     */
    void jButtonGoToMapFilterPage_actionPerformed(ActionEvent ae)
    {
        int Chl = Integer.parseInt(jComboBoxChannel.getSelectedItem().toString());
        int Scsi = Integer.parseInt(jComboBoxSCSIID.getSelectedItem().toString());
        int Lun = Integer.parseInt(jComboBoxLunID.getSelectedItem().toString());

        if (parent.getCurrentDevice().realDevice.isSimpleMapped(Chl, Scsi, Lun) != 0 ||
            parent.getCurrentDevice().realDevice.isWildCardMapped(Chl, Scsi, Lun) != 0)
        {
            msg.showMessageDialog(this,
             parent.getProperty("message_already_mapped")
             .replaceAll("#CHANNEL#",Integer.toString(Chl))
             .replaceAll("#SCSIID#",Integer.toString(Scsi))
             .replaceAll("#LUNNO#",Integer.toString(Lun)),
             parent.getProperty("notificationDialogTitle_Warning"),
             JOptionPanel.OK_CANCEL_OPTION);
         return;
        }
        if(parent.getCurrentDevice().supportIscsiIQN() && parent.getCurrentDevice().realDevice.supportIscsiGroup())
        {
            if(parent.getCurrentDevice().realDevice.isPhysicalChannelNumISCSI(Chl))
            {
                Chl = Integer.parseInt(jComboBoxChannel.getSelectedItem().toString());
                int chlNO = checkIscsiGroup(Chl);
                if(chlNO != Chl)
                {
                    msg.showMessageDialog(this, parent.getProperty(
                    "hostLunMapFilter_addMappSmallestIscsiId").
                    replaceAll("#CH1#",Integer.toString(Chl)).
                    replaceAll("#CH2#",Integer.toString(chlNO)),
                    parent.getProperty("notificationDialogTitle_Error"), JOptionPanel.OK_CANCEL_OPTION);
                    return;
                }
            }
        }
        // A local SMS is checked through the BAT of its affiliated logical media; a remote SMS
        // skips the check.
        if(getMapObj() != null && getMapObj() instanceof DummySMS)
        {
            DummySMS dSMS = (DummySMS)getMapObj();
            if(!dSMS.getRealSMS().isRemote())
            {
                DummyBAT dBAT = parent.getCurrentDevice().getBAT(dSMS.getRealSMS().getAffLogicalMediaId());            
                if ((parent.getCurrentDevice().isBATMapped(dBAT.getRealBAT().getBATUid())))
                {
                    if(JOptionPanel.OK_OPTION != msg.showConfirmDialog(this,
                        parent.getProperty("hostLunMap_Warning_doingReMap"),
                        parent.getProperty("notificationDialogTitle_Warning"),
                        JOptionPanel.YES_NO_OPTION, JOptionPanel.WARNING_MESSAGE))
                    {
                        return;
                    }
                }
            }
        }
        else if(getMapObj() != null && getMapObj() instanceof DummyBAT)
        {
            if (parent.getCurrentDevice().isBATMapped(((DummyBAT)getMapObj()).getRealBAT().getBATUid()))
            {
                if(JOptionPanel.OK_OPTION != msg.showConfirmDialog(this,
                    parent.getProperty("hostLunMap_Warning_doingReMap"),
                    parent.getProperty("notificationDialogTitle_Warning"),
                    JOptionPanel.YES_NO_OPTION, JOptionPanel.WARNING_MESSAGE))
                {
                    return;
                }
            }
        }
        else if (partitionpanel.getSelectedVV() != null && partitionpanel.getSelectedVV().isMapped() == true)
        {
            if(JOptionPanel.OK_OPTION != msg.showConfirmDialog(this,
                parent.getProperty("hostLunMap_Warning_doingReFilter"),
                parent.getProperty("notificationDialogTitle_Warning"),
                JOptionPanel.YES_NO_OPTION, JOptionPanel.WARNING_MESSAGE))
            {
                return;
            }
        }
        else if(getMapObj() instanceof DummyBAS)
        {
            // A DummyBAS on a filter-panel device is refused when HostLunTable already holds this
            // address and the device's checkMapInputFilter reports false.
            if(parent.getCurrentDevice().showFilterPanel())
            {
                 if (checkMapInput(Chl, Scsi, Lun) == Lun)
                     if(!parent.getCurrentDevice().checkMapInputFilter(Chl, Scsi, Lun))
                     {
                         msg.showMessageDialog(this,
                              parent.getProperty("hostLunMapFilter_addLunAlreadyMapped")
                              .replaceAll("#CHANNEL#",Integer.toString(Chl))
                              .replaceAll("#SCSIID#",Integer.toString(Scsi))
                              .replaceAll("#LUNNO#",Integer.toString(Lun)),
                              parent.getProperty("notificationDialogTitle_Warning"),
                              JOptionPanel.OK_CANCEL_OPTION);
                          return;
                     }
            }
        }
        try
        {
            // On snapshot-capable devices an LD or LV partition for which isBAS_LUN_Can_Map_Filter
            // returns 2 is refused with a message.
            if(parent.getCurrentDevice().supportSnapshot)
            {
                Object selectedObj = ldlabelpanel.listLd.getSelectedValue();

                long snapId;
                int vvId = -1;
                if (selectedObj instanceof DummySAS)
                {
                    snapId = ( (DummySAS) selectedObj).getRealSAS().getSASUid();
                }
                else if (selectedObj instanceof DummyLD)
                {
                    vvId = ( (DummyLD) selectedObj).getId();
                }
                else if (selectedObj instanceof DummyLV)
                {
                    vvId = ( (DummyLV) selectedObj).getId();
                }

                if (vvId != -1)
                {
                    switch (parent.getCurrentDevice().isBAS_LUN_Can_Map_Filter(vvId, partitionpanel.
                        getSelectedIndex()))
                    {
                        case 2:
                            msg.showMessageDialog(parent.
                                                  getProperty("hostLunMapMenu_MapFilter_NotBASLun")
                                                  , parent.getProperty(
                                "hostLunMapMenu_MapFilter"), JOptionPanel.
                                                  ERROR_MESSAGE);
                            return;
                    }
                }
            }

            if (!checkMapInput(true)) //to check if its in a right postition
            {
                return;
            }
            Chl = Integer.parseInt(jComboBoxChannel.getSelectedItem().toString());
            Scsi = Integer.parseInt(jComboBoxSCSIID.getSelectedItem().toString());
            Lun = Integer.parseInt(jComboBoxLunID.getSelectedItem().toString());                      
            // Host IDs are loaded for this address before show picks the page; show is called with
            // mapAll true, which clears isMapSpecificVolume.
            setHostIdList(parent.getCurrentDevice().WNs, Chl, Scsi, Lun);

            // With the volume list disabled, a snapshot image picks type 5; an iSCSI channel uses
            // type 9 in either branch.
            if(!(ldlabelpanel.listLd.isEnabled()))
            {
                long snapshotID = -1;
                if(parent.getCurrentDevice().supportSnapshot)
                {
                    if(isMapSelectedSI())
                    {
                        DummyBAT bat = (DummyBAT)getMapObj();
                        snapshotID = bat.getRealBAT().getBATUid();
                    }
                }
                if(parent.getCurrentDevice().realDevice.isPhysicalChannelNumISCSI(Chl))
                {
                    show(9, true);
                }
                else if(snapshotID != -1)
                {
                    show(5, true);
                }
                else
                {
                    show(2, true);
                }
            }
            else
            {
                if(parent.getCurrentDevice().realDevice.isPhysicalChannelNumISCSI(Chl))
                {
                    show(9, true);
                }  
                else
                {
                    show(2, true);
                }  
            }
            
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            setVisible(false);
            msg.showMessageDialog(parent.getProperty("hostLunMapMenu_MapFilterFailed"),
                                                  parent.getProperty("hostLunMapMenu_MapFilter"),
                                                  JOptionPanel.ERROR_MESSAGE);
        }
    }

    /**
     * Builds and sends a filter mapping from the filter page. The host ID comes from the IQN alias
     * or the "hostid (wwname)" item and is cut, padded and hex-checked as in selectActualLun, and
     * the group name may have at most 16 characters. A WWPN not recorded on the selected channel
     * needs confirmation; then the mask is checked, the SCSI ID looked up, the actual LUN obtained
     * on new-scheme devices and the device call run on a worker.
     */
    public void addFilter_actionPerformed(ActionEvent e)
    {
        int Chl = Integer.parseInt(jComboBoxChannel.getSelectedItem().toString());
        int Scsi = Integer.parseInt(jComboBoxSCSIID.getSelectedItem().toString());
        int Lun = Integer.parseInt(jComboBoxLunID.getSelectedItem().toString());
        try
        {
            String strAlias = "";
            
            DummyIscsiIQN selectedIqn = null;
            if (parent.getCurrentDevice().realDevice.isPhysicalChannelNumISCSI(Chl))
            {
                DefaultTableModel dtm = (DefaultTableModel) hostlunpanel.WWNTable.getModel();
                for (int idx = 0; idx < dtm.getRowCount(); idx++)
                {
                    String iscsiAlias = (String) dtm.getValueAt(idx, 1);
                    if (jComboBoxHostID.getSelectedItem().toString().equals(iscsiAlias) &&
                        dtm.getValueAt(idx, 0) instanceof DummyIscsiIQN)
                    {
                        selectedIqn = (DummyIscsiIQN) dtm.getValueAt(idx, 0);
                        break;
                    }
                }
            }
            
            try
            {
                if (parent.getCurrentDevice().realDevice.isPhysicalChannelNumISCSI(Chl))
                {
                    strAlias = selectedIqn.getHexIdString();
                }
                else if (jComboBoxHostID.isVisible())
                {
                    strAlias = jComboBoxHostID.getSelectedItem().toString().toUpperCase();
                }
            }
            catch (Exception x)
            {
                strAlias = "";
                if (parent.getCurrentDevice().realDevice.isPhysicalChannelNumISCSI(Chl) &&
                    (strAlias.length() == 0 || strAlias.equals("")))
                {
                    msg.showMessageDialog(parent.getProperty(
                        "addInvalidFilter_aliasNameInvalid"),
                                          parent.getProperty(
                        "hostLunMapMenu_MapFilter")
                                          , JOptionPanel.
                                          ERROR_MESSAGE);
                    return;
                }
            }

            String strName = jTextFieldGroupName.getText();
            String strMask = "";
            
            int index = strAlias.indexOf('(');
            if (index >= 0)
            {
                strAlias = strAlias.substring(0, index - 1);
            }
            
            if(strName.length() > 16)
            {
                msg.showMessageDialog(parent.getProperty(
                                    "hostLunMapMenu_addInvalidFilter_GroupNameTooLong")
                                    , parent.getProperty("hostLunMapMenu_MapFilter")
                                    , JOptionPanel.ERROR_MESSAGE);
                return;
            }
                        
            if (strAlias.length() < 16)
            {
                strAlias = ("0000000000000000" + strAlias).substring(strAlias.
                    length(), 16 + strAlias.length());
            }

            strAlias = strAlias.toUpperCase();
            for (int idx = 0; idx < strAlias.length(); idx++)
            {
                if ( (strAlias.charAt(idx) >= '0' && strAlias.charAt(idx) <= '9') ||
                    (strAlias.charAt(idx) >= 'A' && strAlias.charAt(idx) <= 'F'))
                {
                    continue;
                }
                else
                {
                    if (!parent.getCurrentDevice().realDevice.isPhysicalChannelNumISCSI(Chl))
                    {
                        msg.showMessageDialog(parent.getProperty(
                            "addInvalidFilter")
                                              , parent.getProperty(
                            "hostLunMapMenu_MapFilter")
                                              , JOptionPanel.
                                              ERROR_MESSAGE);
                    }
                    return;
                }
            }

            boolean found = false;
            // Looks the channel up in HCs by its number; a missing channel counts as the WWPN not
            // being found.
            if(!parent.getCurrentDevice().realDevice.isPhysicalChannelNumISCSI(Chl) && jComboBoxHostID.isVisible())
            {
                DummyChannel dc = (DummyChannel) parent.getCurrentDevice().HCs.get(Chl);
                
                if(dc != null)
                {
                    for (int idx = 0; idx < dc.getHostWwpnCount(); idx++)
                    {
                        if(dc.getHostWwpn(idx).compareTo(strAlias) == 0)
                            found = true;                    
                    }
                }
                
                if(!found)
                {
                    if (msg.showConfirmDialog(parent.getProperty(
                        "hostLunMapFrameMsg_WWNMapToDifferentChannel")
                                              , parent.getProperty(
                        "notificationDialogTitle_Warning"),
                                              JOptionPanel.OK_CANCEL_OPTION,
                                              JOptionPanel.WARNING_MESSAGE) !=
                        JOptionPanel.OK_OPTION)
                    {
                        return;
                    }
                }
            }

            strMask = jTextFieldMask.getText().toUpperCase();

            // Filter-panel devices require a mask of 1 to 16 characters and, on snapshot devices,
            // a nonzero one; a zero mask also hides the dialog.
            if (parent.getCurrentDevice().showFilterPanel())
            {
                if (strMask.length() > 16 || strMask.length() < 1)
                {
                    msg.showMessageDialog(parent.getProperty("addInvalidFilter")
                                      , parent.getProperty(
                        "hostLunMapMenu_MapFilter"), JOptionPanel.
                                      ERROR_MESSAGE);
                    return;
                }
                if(parent.getCurrentDevice().supportSnapshot)
                {
                    try
                    {
                        // Integer.valueOf with radix 16 throws for values above 7FFFFFFF, such as
                        // the default FFFFFFFFFFFFFFFF; the catch only logs it, so the zero test
                        // is skipped for those masks.
                        int mask = Integer.valueOf(strMask, 16).intValue();
                        if(mask == 0)
                        {
                            msg.showMessageDialog(parent.getProperty(
                                  "addInvalidFilter_snapshotMaskZero")
                                  , parent.getProperty(
                 "hostLunMapMenu_MapFilter"), JOptionPanel.
                 ERROR_MESSAGE);
                            setVisible(false);
                            return;
                        }
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }
            
            // The mask is padded to 16 hex digits and split into 8 byte pairs, which rejects any
            // non-hex pair: "FF00" becomes "000000000000FF00", giving bytes 00, 00, 00, 00, 00,
            // 00, FF, 00.
            if (strMask.length() < 16)
            {
                strMask = ("0000000000000000" + strMask).substring(strMask.length(),
                    16 + strMask.length());
            }

            byte[] mask = new byte[8];
            try
            {
                for (int idx = 0; idx < 8; idx++)
                {
                    mask[idx] = (byte) Integer.parseInt(strMask.substring(2 * idx, 2 * (idx + 1)), 16);
                }
            }
            catch (NumberFormatException x)
            {
                x.printStackTrace();
                msg.showMessageDialog(parent.getProperty("addInvalidFilter")
                                  , parent.getProperty(
                        "hostLunMapMenu_MapFilter"), JOptionPanel.
                                  ERROR_MESSAGE);
                return;
            }

            if (!parent.getCurrentDevice().realDevice.isPhysicalChannelNumISCSI(Chl) && strAlias.equalsIgnoreCase("0000000000000000"))
            {
                 if(parent.getCurrentDevice().checkMapInputFilter(Chl, Scsi, Lun))
                 {
                     msg.showMessageDialog(this,
                               parent.getProperty("hostLunMap_Msg_CanNotChangeLUNToReadOnly")
                               .replaceAll("#CHANNEL#",Integer.toString(Chl))
                               .replaceAll("#SCSIID#",Integer.toString(Scsi))
                               .replaceAll("#LUNNO#",Integer.toString(Lun)),
                               parent.getProperty("notificationDialogTitle_Warning"),
                               JOptionPanel.OK_CANCEL_OPTION);
                     return;
                 }
            }            
            // Filter ID and select start at 0, the reserved fields at -1, and batId is passed as
            // -1.
            int filterId = 0, select = 0, reserverd1 = -1, reserverd2 = -1, reserverd3 = -1, actualLun = -1;
            long batId = -1, snapshotID = -1;
            // With the volume list disabled for a snapshot image, its BAT UID is the snapshot ID;
            // otherwise it is resolved from the selected partition further below.
            if (parent.getCurrentDevice().supportSnapshot)
            {
                if(ldlabelpanel.listLd.isEnabled() == false)
                {
                    if(isMapSelectedSI())
                    {
                        DummyBAT bat = (DummyBAT)getMapObj();
                        snapshotID = bat.getRealBAT().getBATUid();
                    }
                }
            }
            Chl = Integer.parseInt(jComboBoxChannel.getSelectedItem().toString());
            Scsi = Integer.parseInt(jComboBoxSCSIID.getSelectedItem().toString());
            Lun = Integer.parseInt(jComboBoxLunID.getSelectedItem().toString());
            boolean bootable = checkBoxBootable.isSelected();
            // Finds the host channel by physical number; if none matches, the loop leaves the last
            // channel in hostChannel.
            Collection<DummyChannel> hostChannels = new ArrayList<DummyChannel>(parent.getCurrentDevice().HCs.values());
            DummyChannel hostChannel = null;
            for(int i=0; i< hostChannels.size(); i++)
            {
                hostChannel = (DummyChannel)((ArrayList)hostChannels).get(i);
                if(hostChannel.getChannelPhysicalNum() == Chl)
                {
                    break;
                }
            }
            DummySCSIID[] psids = new DummySCSIID[hostChannel.pscsiid.size()];
            DummySCSIID[] ssids = new DummySCSIID[hostChannel.sscsiid.size()];
            hostChannel.pscsiid.values().toArray(psids);
            hostChannel.sscsiid.values().toArray(ssids);
            DummySCSIID tmpScsiID = null;
            // Searches primary IDs first, then secondary ones, for the selected SCSI ID.
            for (int i = 0; i < hostChannel.pscsiid.size() + hostChannel.sscsiid.size(); i++)
            {
                if(i < hostChannel.pscsiid.size())
                {
                    tmpScsiID = psids[i];
                }
                else
                {
                    tmpScsiID = ssids[i - hostChannel.pscsiid.size()];
                }
                if( tmpScsiID.scsiid == Scsi)
                {
                    break;
                }
                tmpScsiID = null;
            }
            // When the SCSI ID is absent the method returns without a message, and toStoreNVRAM
            // stays as it was.
            if(tmpScsiID == null)
            {
                return;
            }
            tmpScsiID.getLun(Lun);
            // Access-mode index 0 (the read-only item) is passed as 1 and any other index as 0;
            // filter type is passed as its combo index.
            DummyFilter filter = new DummyFilter(filterId,
                                                 select, 
                                                 reserverd1, 
                                                 snapshotID, 
                                                 batId, 
                                                 strName, 
                                                 strAlias, 
                                                 strMask, 
                                                 jComboBoxFilterType.getSelectedIndex(), 
                                                 jComboBoxAccessMode.getSelectedIndex() == 0? 1:0, true);
            
            // The device's available host LUN is required: -3, -4, -5 and -6 each stop with the
            // message named in their branch, and any other value becomes the filter's actual LUN.
            if(parent.getCurrentDevice().realDevice.isSupportNewFilter)
            {
                actualLun = parent.getCurrentDevice().realDevice.getAvailableHLunNum(Chl, Scsi, Lun, bootable ? 1:0, strAlias);
                if(actualLun == -3)
                {
                    msg.showMessageDialog(this, parent.getProperty(
                    "hostLunMapFilter_addLunSetAlreadyMapped"),
                    parent.getProperty(
                    "hostLunMapMenu_MapFilter"),
                    JOptionPanel.OK_CANCEL_OPTION);
                    return;
                }
                else if(actualLun == -4)
                {
                    msg.showMessageDialog(this, parent.getProperty(
                    "hostLunMapFilter_addLunNoHLUNAvailable"),
                    parent.getProperty(
                    "hostLunMapMenu_MapFilter"),
                    JOptionPanel.OK_CANCEL_OPTION);
                    return;
                }
                else if(actualLun == -5)
                {
                    msg.showMessageDialog(this, parent.getProperty(
                    "hostLunMapFilter_addLunHostIDUnAvailable"),
                    parent.getProperty(
                    "hostLunMapMenu_MapFilter"),
                    JOptionPanel.OK_CANCEL_OPTION);
                    return;
                }
                else if(actualLun == -6)
                {
                    msg.showMessageDialog(this, parent.getProperty(
                    "hostLunMapFilter_addBootableHostLunFail"),
                    parent.getProperty(
                    "hostLunMapMenu_MapFilter"),
                    JOptionPanel.OK_CANCEL_OPTION);
                    return;
                }
                filter.setActualLun(actualLun);
            }
            long tmpSnapshotID = snapshotID;
            if(tmpSnapshotID == -1)
            {
                BAT bat = partitionpanel.getSelectedVV();
                if(bat != null)
                {
                    if(!ToolLib.checkAndMakeBATMappable(parent, bat, true))
                    {
                        return;
                    }
                    tmpSnapshotID = bat.getBATUid();
                }
            }            
            // Final copies let the worker read the values fixed at this point.
            final long snapshotID2 = tmpSnapshotID;
            final int finalChlId = Chl;
            final int finalScsiID = Scsi;
            final int finalLunNo = Lun;
            final int finalActualLun = actualLun;
            final String finalStrName = strName;
            final String finalStrHostID = strAlias;
            final String finalStrMask = strMask;
            parent.showProgressMessage(parent.getProperty(
                               "message_LunMappingInProgress"), 0);
            SwingWorker lunMapFilterWorker =
                new SwingWorker()
            {
                public Object construct()
                {

                    while (true)
                    {
                        if (parent.getProgressMessage().isVisible()==true) break;
                        try
                        {
                            Thread.currentThread().sleep(100);
                        }
                        catch (InterruptedException ex)
                        {
                            ex.printStackTrace();
                        }
                    }

                    setVisible(false);                    
                    parent.lunUpdateHearing.resetWait();
                    parent.showProgressMessage(parent.
            getProperty("message_LunMappingInProgress"), 50);
                    try {
                    // The device call is made only when a snapshot ID was resolved; otherwise the
                    // worker still waits and closes the progress dialog.
                    if(snapshotID2 != -1)
                    {
                        if (parent.getCurrentDevice().realDevice.isSupportNewFilter) {
                            parent.getCurrentDevice().realDevice.
                            addSnapshotLunFilter_maskNew(finalChlId, finalScsiID, finalLunNo, finalActualLun,
                            0, 0, snapshotID2, finalStrMask, finalStrHostID, finalStrName);
                        }
                        else
                        {
                            // The old-scheme call reads filter type and access mode from the
                            // combos on the worker thread.
                            parent.getCurrentDevice().realDevice.
                            addSnapshotLunFilter_mask_withName(finalChlId, finalScsiID, finalLunNo,
                                                               jComboBoxFilterType.getSelectedIndex(),
                                                               jComboBoxAccessMode.getSelectedIndex() == 0 ? 1 :
                                                               0,
                                                               snapshotID2, finalStrMask, finalStrHostID,
                                                               finalStrName);
                         }
                    }
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                        msg.showMessageDialog(parent.getProperty("hostLunMapMenu_MapFilterFailed"),
                                                  parent.getProperty("hostLunMapMenu_MapFilter"),
                                                  JOptionPanel.ERROR_MESSAGE);
                    }

                    parent.showProgressMessage(parent.
                        getProperty(
                        "message_LunMappingInProgress"),
                                               100);
                    // Waits on the LUN update signal with 50000 rather than the 30000 used
                    // elsewhere, then selects the HostLunTable row with this address so the new
                    // mapping is in view.
                    parent.lunUpdateHearing.waitUpdate(50000);

                    //after parent.lunUpdateHearing.waitUpdate, do the following
                    try
                    {
                        // Row parsing errors are only logged; the progress dialog still closes.
                        DefaultTableModel dtm = (DefaultTableModel) hostlunpanel.HostLunTable.
                            getModel();
                        for (int idx = 0; idx < dtm.getRowCount(); idx++)
                        {
                            int channelID = Integer.parseInt( (String) dtm.getValueAt(idx, hostlunpanel.
                                lunTableEntryHash.get(HostLunPanel.LunTableEntry.CHNNAEL_ID).intValue()));
                            int scsiID = Integer.parseInt( (String) dtm.getValueAt(idx, hostlunpanel.
                                lunTableEntryHash.get(HostLunPanel.LunTableEntry.SCSI_ID).intValue()));
                            int lun = Integer.parseInt( (String) dtm.getValueAt(idx, hostlunpanel.
                                lunTableEntryHash.get(HostLunPanel.LunTableEntry.LUN_ID).intValue()));

                            if (channelID == finalChlId &&
                                scsiID == finalScsiID &&
                                lun == finalLunNo)
                            {
                                hostlunpanel.HostLunTable.changeSelection(idx, 0, false, false);
                                break;

                            }
                        }
                    }
                    catch (Exception ex1)
                    {
                        ex1.printStackTrace();
                    }
                    parent.getProgressMessage().setVisible(false);
                    return this;
                }
            };

            lunMapFilterWorker.start();
            parent.getProgressMessage().setVisible(true);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            msg.showMessageDialog(parent.getProperty("hostLunMapMenu_MapFilterFailed"),
                                                  parent.getProperty("hostLunMapMenu_MapFilter"),
                                                  JOptionPanel.ERROR_MESSAGE);
        }
        // Reached only after the worker starts or after the outer catch; validation returns skip
        // it.
        parent.toStoreNVRAM = true;
    }

    /**
     * On a left-button release over the volume list, loads the partitions of the selected volume
     * on a worker, keeping the map buttons disabled and the wait cursor on until it finishes.
     */
    class MouseListenerOnDrives extends MouseInputAdapter
    {
        /**
         * List from the latest event; the worker reads its selection when it runs, not when the
         * click happened.
         */
        JList table;

        public void mouseReleased(MouseEvent e)
        {
            table = (JList) e.getSource();
            if (e.getButton() == MouseEvent.BUTTON1)
            {
                //If no table is enabled, prevent from the following codes
                if (!ldlabelpanel.isEnabled())
                {
                    return;
                }

                int index = table.getSelectedIndex();
                if (index >= 0)
                {
                    // The buttons stay disabled until the worker re-enables them below.
                    jButtonMapLun.setEnabled(false);
                    jButtonMapFilter.setEnabled(false);
                    hostlunpanel.parent.setCursorStartWait(LunMapFrame.this);

                    SwingWorker sw = new SwingWorker()
                    {
                        public Object construct()
                        {
                            if (table.getSelectedValue() instanceof DummySAS)
                            {
                                DummySAS dv = (DummySAS) table.getSelectedValue();

                                partitionpanel.setPartition(dv);
                                partitionpanel.setModifiable(1);
                            }
                            else if (table.getSelectedValue() instanceof DummyLD)
                            {
                                DummyLD dld = (DummyLD) table.getSelectedValue();
                                partitionpanel.setPartition(dld);
                                partitionpanel.setModifiable(1);
                            }
                            else
                            {
                                DummyLV dlv = (DummyLV) table.getSelectedValue();
                                partitionpanel.setPartition(dlv);
                                partitionpanel.setModifiable(1);
                            }

                            partitionpanel.setSelectedIndex(0);
                            // For LD and LV entries the map buttons are hidden when the first
                            // partition is SAS, BAS/BAT or a normal SMS partition and shown
                            // otherwise; SAS entries leave their visibility unchanged.
                            if (! (table.getSelectedValue() instanceof DummySAS))
                            {
                                if (partitionpanel.getIsSelectedSAS() || partitionpanel.getIsSelectedBASorBAT())
                                {
                                    jButtonMapLun.setVisible(false);
                                    jButtonMapFilter.setVisible(false);
                                }
                                else
                                {                                    
                                    if (partitionpanel.isSMSPartition(partitionpanel.getSelectedIndex()) && partitionpanel.isNormalSMS(partitionpanel.getSelectedIndex()))
                                    {
                                       jButtonMapLun.setVisible(false);
                                       jButtonMapFilter.setVisible(false);
                                    }
                                    else
                                    {
                                    jButtonMapLun.setVisible(true);
                                    jButtonMapLun.requestFocus();
                                    jButtonMapFilter.setVisible(parent.getCurrentDevice().showFilterPanel());
                                    }
                                }
                            }
                            partitionpanel.revalidate();
                            partitionpanel.setVisible(true);
                            partitionpanel.setModifiable(1);
                            ldlabelpanel.repaint();
                            jButtonMapLun.setEnabled(true);
                            jButtonMapFilter.setEnabled(true);
                            hostlunpanel.parent.setCursorStopWait(LunMapFrame.this);
                            pack();
                            return this;
                        }
                    };
                    sw.start();
                }
                // This pack runs immediately, before the worker's own pack.
                pack();
            }
        }
    }

    /**
     * On a partition click with a volume selected, shows and enables the map buttons only when the
     * partition has a VV.
     */
    class MouseListenerOnPartition extends MouseInputAdapter
    {
        public void mouseClicked(MouseEvent e)
        {
            //If no jlabel other than partition is selected, prevent from the following codes
            if (ldlabelpanel.listLd.getSelectedIndex() < 0)
            {
                return;
            }

            if (partitionpanel.getSelectedVV() == null)
            {
                jButtonMapLun.setVisible(false);
                jButtonMapFilter.setVisible(false);
            }
            else
            {
                jButtonMapLun.setEnabled(true);
                jButtonMapLun.setVisible(true);
                jButtonMapFilter.setEnabled(true);
                jButtonMapFilter.setVisible(parent.getCurrentDevice().showFilterPanel());
            }
        }
    }

    /**
     * Shows SAS entries by name and pool size, and LD/LV entries by ID, controller prefix and size
     * in MB. The prefix is (P)/(S) under controller-role assignment and (A)/(B) under location
     * assignment with controller role, from getAssign() == 0; without controller role there is no
     * prefix. Selected rows get the selected icon, bold font and selection colors.
     */
    class LunMapFrame_MyCellRenderer extends JLabel implements ListCellRenderer
    {
        public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected,
            boolean cellHasFocus)
        {
            if (value != null)
            {
                if (value instanceof DummySAS)
                {
                    DummySAS dv = (DummySAS) value;
                    setText(parent.getProperty("configList_LVName") + ": " + dv.getRealSAS().getName() +
                            ", " +
                            parent.getProperty("SizeLabel") + ": " + Tool.getSizeUnitString(dv.getRealSAS().getPoolSize()));
                }
                else if (value instanceof DummyLD)
                {
                    DummyLD dld = (DummyLD) value;

                    String strPrefix = "";

                    if (!parent.getCurrentDevice().isAssignByLocation())
                    {
                        if (parent.getCurrentDevice().isAssignByCtlrRole())
                        {
                            if (dld.getAssign() == 0) //primary is 0
                            {
                                strPrefix = "(P), ";
                            }
                            else
                            {
                                strPrefix = "(S), ";
                            }
                        }
                    }
                    else
                    {
                        if (parent.getCurrentDevice().isAssignByCtlrRole())
                        {
                            if (dld.getAssign() == 0) //primary is 0
                            {
                                strPrefix = "(A), ";
                            }
                            else
                            {
                                strPrefix = "(B), ";
                            }
                        }
                    }

                    setText(parent.getProperty("IdLabel") + ": " + dld.getIdString() +
                            ", " + strPrefix + dld.getRaidLvString() + ", " +
                            parent.getProperty("SizeLabel") + ": " + dld.getSize() + parent.getProperty("SizeUnitLabel_MB"));
                }
                else
                {
                    DummyLV dlv = (DummyLV) value;

                    String strPrefix = "";

                    if (!parent.getCurrentDevice().isAssignByLocation())
                    {
                        if (parent.getCurrentDevice().isAssignByCtlrRole())
                        {
                            if (dlv.getAssign() == 0) //primary is 0
                            {
                                strPrefix = "(P), ";
                            }
                            else
                            {
                                strPrefix = "(S), ";
                            }
                        }
                    }
                    else
                    {
                        if (parent.getCurrentDevice().isAssignByCtlrRole())
                        {
                            if (dlv.getAssign() == 0) //primary is 0
                            {
                                strPrefix = "(A), ";
                            }
                            else
                            {
                                strPrefix = "(B), ";
                            }
                        }
                    }

                    setText(parent.getProperty("IdLabel") + ": " + dlv.getIdString() +
                            ", " + strPrefix +
                            parent.getProperty("SizeLabel") + ": " + dlv.getSize() + parent.getProperty("SizeUnitLabel_MB"));
                }

            }
            if (isSelected)
            {
                if (value instanceof DummySAS)
                {
                    setIcon(parent.getImageIcon("logicalVolumeListSelectedIcon"));
                }
                else if (value instanceof DummyLD)
                {
                    setIcon(parent.getImageIcon("logicalDriveListSelectedIcon"));
                }
                else if (value instanceof DummyLV)
                {
                    setIcon(parent.getImageIcon("logicalVolumeListSelectedIcon"));
                }

                setFont(getFont().deriveFont(Font.BOLD));

                setOpaque(true);
                setBackground(MainFrame.selectedBackground);
                setForeground(MainFrame.selectedForeground);

            }
            else
            {
                if (value instanceof DummyLD)
                {
                    setIcon(parent.getImageIcon("logicalDriveListIcon"));
                }
                else if (value instanceof DummyLV)
                {
                    setIcon(parent.getImageIcon("logicalVolumeListIcon"));
                }

                setBackground(ldlabelpanel.listLd.getBackground());
                setForeground(ldlabelpanel.listLd.getForeground());
                setFont(getFont().deriveFont(Font.PLAIN));
            }

            return this;
        }
    }

    /**
     * Annotates WWPN strings with the channels they were seen on, using the maps setWwNameList
     * built. For "hostid (wwname)" items only the text before " (" is looked up, and an item
     * starting with "(" gets no channels. "(Slot A)" is appended only when redundancy is enabled;
     * non-String values render blank.
     */
    class WwnRenderer extends JLabel implements ListCellRenderer
    {
        public WwnRenderer()
        {
            setOpaque(true);
        }

        public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected,
            boolean arg5)
        {
            ArrayList chl1 = null, chl2 = null;

            if (value != null && value instanceof String &&
                (hashIDtoChlsA != null || hashIDtoChlsB!= null))
            {
                String wwname = (String) value;
                String chlList = "";

                if (wwname.indexOf("(") != -1)
                {
                    if (wwname.indexOf("(") != 0)
                    {
                        if(hashIDtoChlsA != null && hashIDtoChlsA.containsKey(wwname.substring(0, wwname.indexOf("(") - 1)))
                        {
                            chl1 = hashIDtoChlsA.get(wwname.substring(0, wwname.indexOf("(") - 1));
                        }
                    }
                    if (wwname.indexOf("(") != 0)
                    {
                        if(hashIDtoChlsB != null && hashIDtoChlsB.containsKey(wwname.substring(0, wwname.indexOf("(") - 1)))
                        {
                            chl2 = hashIDtoChlsB.get(wwname.substring(0, wwname.indexOf("(") - 1));
                        }
                    }
                }
                else
                {
                    if(hashIDtoChlsA != null && hashIDtoChlsA.containsKey(wwname))
                    {
                        chl1 = hashIDtoChlsA.get(wwname);
                    }
                    if(hashIDtoChlsB != null && hashIDtoChlsB.containsKey(wwname))
                    {
                        chl2 = hashIDtoChlsB.get(wwname);
                    }
                }
                if (chl1 == null && chl2 == null)
                {
                    setIcon(null);
                    setText(wwname);
                    setToolTipText(wwname);
                }
                else
                {
                    setIcon(parent.getImageIcon("channelListIcon"));
                    boolean firstChl = true;
                    String chlListA = chlList;
                    if(chl1 != null)
                    {
                        for (Iterator it = chl1.iterator(); it.hasNext(); )
                        {
                            Integer slot = (Integer) it.next();
                            if (firstChl)
                            {
                                chlListA = chlListA + "chl=" + slot;
                                firstChl = false;
                            }
                            else
                            {
                                chlListA = chlListA + "," + slot;
                            }
                        }
                        if (parent.getCurrentDevice().realDevice.isRedundantEnabled())
                            chlListA = chlListA + "(Slot A)";
                    }
                    firstChl = true;
                    String chlListB = chlListA;
                    // A slot B list after a slot A list is joined with ";"; on its own it starts
                    // with "chl=".
                    if(chl2 != null)
                    {
                        if(chl1 != null)
                            chlListB = chlListB + ";";
                        else
                            chlListB = chlListB + "chl=";
                        
                        for (Iterator it = chl2.iterator(); it.hasNext(); )
                        {
                            Integer slot = (Integer) it.next();
                            if (firstChl)
                            {
                                chlListB = chlListB + "" + slot;
                                firstChl = false;
                            }
                            else
                            {
                                chlListB = chlListB + "," + slot;
                            }
                        }
                        chlListB = chlListB + "(Slot B)";
                    }
                    setText(wwname + " " + chlListB);
                    setToolTipText(wwname + " " + chlListB);                    
                }
            }
            else
            {
                setIcon(null);
                setText("");
            }

            if (isSelected)
            {
                setOpaque(true);
                setBackground(MainFrame.selectedBackground);
                setForeground(MainFrame.selectedForeground);
                setFont(getFont().deriveFont(Font.BOLD));
            }
            else
            {
                setBackground(jComboBoxAliasHostID.getBackground());
                setForeground(jComboBoxAliasHostID.getForeground());
                setFont(getFont().deriveFont(Font.PLAIN));
            }

            return this;
        }
    }

    /**
     * Reapplies every localized text as the SetTextCall callback. It refills the filter type and
     * access mode combos in a fixed order (Include, Exclude; ReadOnly, ReadWrite), which show and
     * addFilter rely on, and resets the mask and group name fields to their defaults.
     */
    @Override
    public void setText()
    {
        groupBoxWWN.setLabel(parent.getProperty("hostLunMapFrameGroupBox_MapWWN"));
        jLabelBATID.setText(parent.getProperty("hostLunMapFrameMapFilter_BATUid") + ":");
        jLabelWWNHostID.setText(parent.getProperty("hostLunMapFrameMapWWN_HostID"));
        jLabelWWNAliasName.setText(parent.getProperty("hostLunMapFrameMapWWN_WWName") + ":");
        groupBoxMapLun.setLabel(parent.getProperty("hostLunMapFrameGroupBox_MapLun"));
        groupBoxSCSIID.setLabel(parent.getProperty("hostLunMapFrameMapLun_ScsiId"));
        groupBoxLDLVList.setLabel(parent.getProperty("lunMapFrameLDLVListGroupBox"));
        groupBoxChannel.setLabel(parent.getProperty("hostLunMapFrameMapLun_ChannelId"));
        jLabelAddWWNFirst.setText("(" + parent.getProperty("hostLunMapFrameMapFilter_AddWWNFirst") +
                                  ")");
        jLabelGroupName.setText(parent.getProperty("hostLunMapFrameMapFilter_GroupName") + ":");
        jLabelAccessMode.setText(parent.getProperty("hostLunMapFrameMapFilter_AccessMode") + ":");
        jLabelInputHex.setText("(" + parent.getProperty("hostLunMapFrameMapFilter_InputHex") + ")");
        groupBoxFilter.setLabel(parent.getProperty("hostLunMapFrameGroupBox_MapFilter"));
        jTextFieldMask.setText(parent.getProperty("hostLunMapFrameMapFilter_DefaultIdMask"));
        jLabelFilterType.setText(parent.getProperty("hostLunMapFrameMapFilter_Type") + ":");
        jLabelMask.setText(parent.getProperty("hostLunMapFrameMapFilter_IdMask") + ":");
        labAliasName.setText(parent.getProperty("hostLunMapTableHeader_ISCSAliasName") + ":");
        jLabelHostID.setText(parent.getProperty("hostLunMapFrameMapFilter_HostId") + ":");

        labHostIQN.setText(parent.getProperty("hostLunMapTableHeader_ISCSIIQN") + ":");
        labUserName.setText(parent.getProperty("hostLunMapTableHeader_ISCSIUserName") + ":");
        labTargetName.setText(parent.getProperty("hostLunMapTableHeader_ISCSITargetName") + ":");
        labUserPwd.setText(parent.getProperty("hostLunMapTableHeader_ISCSIUserPwd") + ":");
        labTargetPwd.setText(parent.getProperty("hostLunMapTableHeader_ISCSITargetPwd") + ":");
        labIPAddr.setText(parent.getProperty("hostLunMapTableHeader_ISCSIIPAddr") + ":");
        labNetMask.setText(parent.getProperty("hostLunMapTableHeader_ISCSINetMask") + ":");

        jTextFieldGroupName.setText(parent.getProperty("hostLunMapFrameMapFilter_DefaultGroupName"));
        imageAccessWarningMsg.setText(parent.getProperty("hostLunMapFrameMapFilter_warnMsg"));
        butIQNApply.setText(parent.getProperty("ButtonOk"));
        butIQNCancel.setText(parent.getProperty("hostLunMapFrameCancelButton"));
        jButtonWWNCancel.setText(parent.getProperty("hostLunMapFrameCancelButton"));
        jButtonWWNOK.setText(parent.getProperty("ButtonOk"));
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
     * True only for a DummyBAT whose real BAT is a virtual snapshot; null and other types give
     * false.
     */
    private boolean isMapSelectedSI()
    {
        Object bat = getMapObj();
        if (bat != null
                && bat instanceof DummyBAT
                && ((DummyBAT) bat).getRealBAT().isVirtualSnapshot())
        {
            return true;
        }
        else
        {
            return false;
        }
    }     
}

/**
 * Forwards SCSI ID item changes to the empty jComboBoxSCSIID_itemStateChanged.
 */
class LunMapFrame_jComboBoxSCSIID_itemAdapter implements ItemListener
{
    LunMapFrame adaptee;

    LunMapFrame_jComboBoxSCSIID_itemAdapter(LunMapFrame adaptee)
    {
        this.adaptee = adaptee;
    }

    public void itemStateChanged(ItemEvent e)
    {
        adaptee.jComboBoxSCSIID_itemStateChanged(e);
    }
}

/**
 * Forwards channel item changes to jComboBoxChannel_itemStateChanged, which reloads the SCSI IDs.
 */
class LunMapFrame_jComboBoxChannel_itemAdapter implements ItemListener
{
    LunMapFrame adaptee;

    LunMapFrame_jComboBoxChannel_itemAdapter(LunMapFrame adaptee)
    {
        this.adaptee = adaptee;
    }

    public void itemStateChanged(ItemEvent e)
    {
        adaptee.jComboBoxChannel_itemStateChanged(e);
    }
}

/**
 * Attached to the map-LUN page Cancel button, which only hides the dialog.
 */
class LunMapFrame_jButtonMapLunCancel_actionAdapter implements java.awt.event.ActionListener
{
    LunMapFrame adaptee;

    LunMapFrame_jButtonMapLunCancel_actionAdapter(LunMapFrame adaptee)
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e)
    {
        adaptee.jButtonMapLunCancel_actionPerformed(e);
    }
}

/**
 * Attached to jButtonMapLun, so a click runs addLun_actionPerformed.
 */
class LunMapFrame_jButtonMapLunOK_actionAdapter implements java.awt.event.ActionListener
{
    LunMapFrame adaptee;

    LunMapFrame_jButtonMapLunOK_actionAdapter(LunMapFrame adaptee)
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e)
    {
        adaptee.addLun_actionPerformed(e);
    }
}

/**
 * Attached to the filter page Cancel button.
 */
class LunMapFrame_jButtonFilterCancel_actionAdapter implements java.awt.event.ActionListener
{
    LunMapFrame adaptee;

    LunMapFrame_jButtonFilterCancel_actionAdapter(LunMapFrame adaptee)
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e)
    {
        adaptee.jButtonFilterCancel_actionPerformed(e);
    }
}

/**
 * Attached to the filter page OK button, which runs addFilter_actionPerformed.
 */
class LunMapFrame_jButtonFilterOK_actionAdapter implements ActionListener
{
    LunMapFrame adaptee;

    LunMapFrame_jButtonFilterOK_actionAdapter(LunMapFrame adaptee)
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e)
    {
        adaptee.addFilter_actionPerformed(e);
    }
}

/**
 * Attached to the WWN page OK button, which runs addWwn_actionPerformed.
 */
class LunMapFrame_jButtonWWNOK_actionAdapter implements java.awt.event.ActionListener
{
    LunMapFrame adaptee;

    LunMapFrame_jButtonWWNOK_actionAdapter(LunMapFrame adaptee)
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e)
    {
        adaptee.addWwn_actionPerformed(e);
    }
}

/**
 * Shared by the WWN and IQN Cancel buttons; both only hide the dialog.
 */
class LunMapFrame_jButtonWWNCancel_actionAdapter implements java.awt.event.ActionListener
{
    LunMapFrame adaptee;

    LunMapFrame_jButtonWWNCancel_actionAdapter(LunMapFrame adaptee)
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e)
    {
        adaptee.cancelWwn_actionPerformed(e);
    }
}

/**
 * Attached to the IQN Apply button, which runs addIQN_actionPerformed.
 */
class LunMapFrame_jButtonAddIQN_actionAdapter implements java.awt.event.ActionListener
{
    LunMapFrame adaptee;

    LunMapFrame_jButtonAddIQN_actionAdapter(LunMapFrame adaptee)
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e)
    {
        adaptee.addIQN_actionPerformed(e);
    }
}
/**
 * Attached to the Map Filter button on the map-LUN page, which switches to a filter page.
 */
class LunMapFrame_jButtonGoToMapFilterPage_actionAdapter implements java.awt.event.ActionListener
{
    LunMapFrame adaptee;

    LunMapFrame_jButtonGoToMapFilterPage_actionAdapter(LunMapFrame adaptee)
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e)
    {
        adaptee.jButtonGoToMapFilterPage_actionPerformed(e);
    }
}
