/*
 * Draws the partitions of one logical drive, logical volume or storage pool as a row of coloured
 * boxes, with widths scaled by a square-root rule, and lets the user pick one by clicking or with
 * the arrow buttons. setPartition loads sizes into partList (and pool entries into partVVList),
 * SetPartitionPanel rebuilds boxes and tooltips, and setSelectedIndex owns `selected`, the arrow
 * states, the info text and listener notification. The add, delete, name and expand handlers
 * validate the selected partition, confirm with the user, and run device calls on SwingWorker
 * threads before redrawing. `modifiable` gates all of this: above 0 allows selecting, above 1
 * allows editing menus.
 */
package veltevan.partition;

import autoraidclass.AgentException;
import autoraidclass.Device;
import autoraidclass.EIException;
import autoraidclass.data.LogicalDrive;
import autoraidclass.data.LogicalDrive342;
import autoraidclass.data.LogicalDrive347;
import autoraidclass.dataService.BAT;
import autoraidclass.dataService.SAS;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.AncestorEvent;
import javax.swing.event.MouseInputAdapter;

import veltevan.DesktopFrame;
import veltevan.DummyBAS;
import veltevan.DummyDevice;
import veltevan.DummyLD;
import veltevan.DummyLV;
import veltevan.DummySAS;
import veltevan.DummySMP;
import veltevan.DummySMS;
import veltevan.EonPathMainFrame;
import veltevan.InternalDialog;
import veltevan.MainFrame;
import veltevan.dialog.DialogInput;
import veltevan.dialog.DialogMultiInput;
import veltevan.hostlunmap.LunMapFrame;
import veltevan.message.JOptionPanel;
import veltevan.tool.ToolLib;

import tool.SwingWorker;
import tool.Tool;

public class PartitionPanel extends JPanel {
    FlowLayout flowLayout2;
    JPanel pMainPanel;
    FlowLayout flowLayout3;
    FlowLayout flowLayout4;
    GridBagLayout gridBagLayout1;

    boolean init;	//表示本次是否需要执行初始化


    String localOsName="";

    JPanel panePartitionBox = new JPanel();
    Object parent = null;	//分区dialog界面对象
    PartitionDlg parentDialog=null;	//分区dialog界面对象
    /**
     * Default width in pixels for every fixed size set in jbInit; only the width constructor
     * changes it, and it must do so before jbInit runs.
     */
    int pMainPanelWidth=580;
    /**
     * 0 makes the panel read-only with the arrows hidden, above 0 allows selection and arrows, and
     * above 1 also enables the popup and edit menu.
     */
    int modifiable = 0;
    /**
     * Negative means no drive has been loaded yet; setPartition(String,int) uses this to add the
     * partition box only on the first valid load.
     */
    long DriveSize = -1;
    String DriveInfo = "";
    /**
     * Partition count of the current drive, reset from partList in SetPartitionPanel and used by
     * setSelectedIndex to bound the next arrow.
     */
    int partCnt = -1;
    /**
     * Index of the highlighted box, or -1 when none; setSelectedIndex is the only writer.
     */
    int selected = -1;
    ArrayList partList;		//分区大小
    ArrayList partVVList;	//虚拟分区对象列表
    /**
     * Both arrays are sized once in jbInit, so a drive with more partitions than their length
     * cannot be drawn.
     */
    public JPanel[] pPanel = null;
    public JLabel[] pLabel = null;
    FlowLayout flowLayout1;
    JPanel pInfoPanel = new JPanel();
    JLabel pInfoLabel = new JLabel();
    JLabel pInfoLabelMapped = new JLabel();
    JPopupMenu pMenu = new JPopupMenu();
    JMenuItem pMenuItemAddPartition = new JMenuItem();
    JMenuItem pMenuItemDeletePartition = new JMenuItem();
    JMenuItem pMenuItemNamePartition = new JMenuItem();
    JMenuItem pMenuItemExpandPartition = new JMenuItem();
    JOptionPanel msg;
    /**
     * The drive currently shown; its runtime type (DummySAS, SAS, DummyLD, DummyLV,
     * LogicalDrive347 or LogicalDrive342) picks the branch in nearly every method.
     */
    Object ldlv;
    JButton btn_next = new JButton();
    JButton btn_previous = new JButton();
    JPanel jPanel1 = new JPanel();
    JMenu mnuEdit = new JMenu();
    JMenuItem mnuAddPartition = new JMenuItem();
    JMenuItem mnuDelPartition = new JMenuItem();
    JMenuItem mnuNamePartition = new JMenuItem();
    JMenuItem mnuExpandPartition = new JMenuItem();
    JMenuBar menuBar = new JMenuBar();
    FlowLayout flowLayout5 = new FlowLayout();

    DesktopFrame desk;
    MainFrame mainFrame;
    /**
     * Nonzero means the EonPath constructor was used; jbInit then reads the partition limit from
     * that device, and SetPartitionPanel skips the snapshot, remote and name lookups.
     */
    int parentCode=0;
    int deviceIdx=-1;


    LunMapFrame lunMapFrame;	//分区panel的父容器是host lun map界面
    JPanel paneTitle = new JPanel();
    JPanel panInfor = new JPanel();

    JLabel labTitle = new JLabel();
    FlowLayout layoutTitle;
    /**
     * Measured in the same units as the ratio array in SetPartitionPanel, where 10000 units make
     * one pixel, so 200000 is 20 pixels; SetPartitionPanel overwrites it for each draw.
     */
    int minPartitionWidth=200000;
    JScrollPane scpCenter = new JScrollPane();
    BorderLayout borderLayout2 = new BorderLayout();
    VerticalFlowLayout verticalFlowLayout2;

    //物理分区panel初始化,parent为null直接用于系统管理功能调用;不为null做为分区dialog的children显示.
    public PartitionPanel(Object parent, MainFrame mf){
        // When parent is not null it must be an InternalDialog, because jbInit casts it to install
        // the edit menu bar.
        this.parent = parent;
        this.mainFrame = mf;
        this.desk = this.mainFrame.desk;
        msg = mf.msg;
        modifiable = 0;
        try {
            flowLayout2 = new FlowLayout();
            layoutTitle = new FlowLayout();
            flowLayout3 = new FlowLayout();
            flowLayout4 = new FlowLayout();
            gridBagLayout1 = new GridBagLayout();
            flowLayout1 = new FlowLayout();
            verticalFlowLayout2 = new VerticalFlowLayout();
            pMainPanel = new JPanel();
            // Any exception from building the components is printed and swallowed, so construction
            // always returns.
            jbInit();
        }
        catch (Exception e) {
            Tool.printDebugMsg(e);
            e.printStackTrace();
        }
    }

    /**
     * EonPath初始化
     */
    public PartitionPanel(DesktopFrame desk, int parentCode, int deviceIdx){
        // parentCode and deviceIdx are stored before jbInit because jbInit reads them to size the
        // box arrays from that device's page data.
        this.desk=desk;
        this.parentCode=parentCode;
        this.deviceIdx=deviceIdx;
        modifiable = 0;

        try {
            flowLayout2 = new FlowLayout();
            layoutTitle = new FlowLayout();
            flowLayout3 = new FlowLayout();
            flowLayout4 = new FlowLayout();
            gridBagLayout1 = new GridBagLayout();
            flowLayout1 = new FlowLayout();
            verticalFlowLayout2 = new VerticalFlowLayout();
            pMainPanel = new JPanel();
            jbInit();
        }catch (Exception e) {
            Tool.printDebugMsg(e);
            e.printStackTrace();
        }
    }

    //Lun map界面替代物理分区dialog
    public PartitionPanel(MainFrame mf,LunMapFrame lunMapFrame){
        this.mainFrame=mf;
        desk = this.mainFrame.desk;
        this.lunMapFrame=lunMapFrame;
        modifiable = 0;
        try {
            flowLayout2 = new FlowLayout();
            layoutTitle = new FlowLayout();
            flowLayout3 = new FlowLayout();
            flowLayout4 = new FlowLayout();
            gridBagLayout1 = new GridBagLayout();
            flowLayout1 = new FlowLayout();
            verticalFlowLayout2 = new VerticalFlowLayout();
            pMainPanel = new JPanel();

            jbInit();
        }
        catch (Exception e) {
            Tool.printDebugMsg(e);
            e.printStackTrace();
        }
    }

    //供外部slot或组件等调用
    public PartitionPanel(MainFrame mf){
        this.mainFrame = mf;
        this.desk = this.mainFrame.desk;
        modifiable = 0;
        try {
            flowLayout2 = new FlowLayout();
            layoutTitle = new FlowLayout();
            flowLayout3 = new FlowLayout();
            flowLayout4 = new FlowLayout();
            gridBagLayout1 = new GridBagLayout();
            flowLayout1 = new FlowLayout();
            verticalFlowLayout2 = new VerticalFlowLayout();
            pMainPanel = new JPanel();
            jbInit();
        }
        catch (Exception e) {
            Tool.printDebugMsg(e);
            e.printStackTrace();
        }
    }

    //支持设定宽度的分区panel
    public PartitionPanel(MainFrame mf, int mainPanelWidth){
        this.mainFrame = mf;
        this.desk = this.mainFrame.desk;
        modifiable = 0;
        try {
            flowLayout2 = new FlowLayout();
            layoutTitle = new FlowLayout();
            flowLayout3 = new FlowLayout();
            flowLayout4 = new FlowLayout();
            gridBagLayout1 = new GridBagLayout();
            flowLayout1 = new FlowLayout();
            verticalFlowLayout2 = new VerticalFlowLayout();
            pMainPanel = new JPanel();

            // Set before jbInit, since every fixed size built there reads pMainPanelWidth.
            pMainPanelWidth = mainPanelWidth;	//指定宽度
            jbInit();
        }
        catch (Exception e) {
            Tool.printDebugMsg(e);
            e.printStackTrace();
        }
    }

    //Component method. 控制分区panel是否可用,并控制左右按钮的显示
    @Override
	public void setEnabled(boolean b){
        // The arrows are tied to the enabled state, so a disabled panel shows boxes only.
        super.setEnabled(b);
        btn_next.setVisible(b);
        btn_previous.setVisible(b);
    }

    //component initialization
    void jbInit() throws Exception {
        // Uppercased so the later startsWith("SUNOS") checks can give Solaris larger buttons and a
        // smaller info offset.
        localOsName = System.getProperty("os.name").toUpperCase();
        int maxPartition=8;
        // In EonPath mode the array length comes from the device's
        // MaxSupportedPartitionCountPerLogicalVolume value; otherwise 128 boxes are built up
        // front.
        if (parentCode!=0){
            Device raidDev=(Device)((EonPathMainFrame)desk.getContainer(parentCode)).eonpath.raid_devices.get(deviceIdx);
            maxPartition=raidDev.getPage00().getIntValue("MaxSupportedPartitionCountPerLogicalVolume");
            pPanel=new JPanel[maxPartition];
            pLabel=new JLabel[maxPartition];
        }else{
            maxPartition=128;
            pPanel=new JPanel[maxPartition];
            pLabel=new JLabel[maxPartition];
        }

        for (int i=0;i<maxPartition;i++){
            pLabel[i] = new JLabel();
            pPanel[i] = new JPanel();
            // Each box is a pre-built panel holding one label; SetPartitionPanel only resizes,
            // retitles and re-adds these, never creating new ones.
            pPanel[i].add(pLabel[i], null);

            pPanel[i].setBorder(BorderFactory.createLineBorder(Color.GRAY));
            pLabel[i].setBorder(BorderFactory.createRaisedBevelBorder());
            // Every box gets its own mouse adapter, which ends up in jPanel1_mouseClicked with
            // this box as pressPanel.
            pPanel[i].addMouseListener(new PartitionPanel_Panel_mouseAdapter(this,pPanel[i]));
            // The box's index is stored as its name; the click handler parses it back with
            // Integer.parseInt to learn which partition was hit.
            pPanel[i].setName(Integer.toString(i));
        }

        layoutTitle.setAlignment(FlowLayout.LEFT);//LEFT
        paneTitle.setLayout(layoutTitle);
        panInfor.setLayout(new GridLayout(2,1));
        //颜色初始化
        paneTitle.setBackground(MainFrame.mainBackground);
        paneTitle.setFont(new Font("SansSerif", Font.BOLD, 16));
        paneTitle.setForeground(Color.black);
        labTitle.setFont(new Font("SansSerif", Font.BOLD, 14));
        labTitle.setForeground(SystemColor.textHighlight);

        panePartitionBox.setBackground(MainFrame.mainBackground);
        panInfor.setBackground(MainFrame.mainBackground);
        pMainPanel.setBackground(MainFrame.mainBackground);
        pInfoPanel.setBackground(MainFrame.mainBackground);
        jPanel1.setBackground(MainFrame.mainBackground);
        menuBar.setBackground(MainFrame.mainBackground);
        setBackground(MainFrame.mainBackground);
        mnuEdit.setBackground(MainFrame.mainBackground);

        scpCenter.setBorder(null);
        // The scroll pane is only 50 pixels high, so wide rows of boxes scroll horizontally rather
        // than grow the panel.
        scpCenter.setPreferredSize(new Dimension(pMainPanelWidth,50));//高度50
        flowLayout1.setAlignment(FlowLayout.LEFT);

        paneTitle.add(labTitle);
        panePartitionBox.setFont(new Font("SansSerif", Font.BOLD, 16));
        panePartitionBox.setForeground(SystemColor.activeCaption);
        panePartitionBox.setLayout(verticalFlowLayout2);
        panePartitionBox.setMaximumSize(new Dimension(pMainPanelWidth, 150));
        panePartitionBox.setMinimumSize(new Dimension(pMainPanelWidth, 150));
        panePartitionBox.setPreferredSize(new Dimension(pMainPanelWidth, 150));
        verticalFlowLayout2.setVgap(0);
        setLayout(flowLayout1);
        setMaximumSize(new Dimension(pMainPanelWidth, 150));
        setMinimumSize(new Dimension(pMainPanelWidth, 150));
        setPreferredSize(new Dimension(pMainPanelWidth, 150));
        setRequestFocusEnabled(true);
        // The ancestor adapter calls this_ancestorAdded, which redraws the boxes each time the
        // panel is attached to a visible parent.
        addAncestorListener(new PartitionPanel_this_ancestorAdapter(this));

        flowLayout2.setAlignment(FlowLayout.CENTER);
        flowLayout2.setHgap(0);
        flowLayout2.setVgap(0);
        pMainPanel.setDebugGraphicsOptions(0);
        pMainPanel.addComponentListener(new PartitionPanel_pMainPanel_componentAdapter(this));

        pMainPanel.setLayout(flowLayout3);
        flowLayout3.setAlignment(FlowLayout.LEFT);
        flowLayout3.setHgap(0);
        flowLayout3.setVgap(0);

        flowLayout4.setAlignment(FlowLayout.CENTER);
        flowLayout4.setHgap(0);
        flowLayout4.setVgap(0);
        pInfoPanel.setMaximumSize(new Dimension(pMainPanelWidth, 30));
        pInfoPanel.setMinimumSize(new Dimension(pMainPanelWidth, 30));
        pInfoPanel.setPreferredSize(new Dimension(pMainPanelWidth, 30));
        pInfoPanel.setLayout(gridBagLayout1);
        pInfoLabel.setMaximumSize(new Dimension(pMainPanelWidth, 30));
        pInfoLabel.setMinimumSize(new Dimension(pMainPanelWidth, 30));
        pInfoLabel.setPreferredSize(new Dimension(pMainPanelWidth, 30));
        // The popup items and the menu bar items below share the same four action adapters, so
        // both routes run the same handlers.
        pMenuItemAddPartition.addActionListener(new PartitionPanel_pMenuItemAddPartition_actionAdapter(this));
        pMenuItemNamePartition.addActionListener(new PartitionPanel_pMenuItemNamePartition_actionAdapter(this));
        pMenuItemDeletePartition.addActionListener(new PartitionPanel_pMenuItemDeletePartition_actionAdapter(this));
        pMenuItemExpandPartition.addActionListener(new PartitionPanel_pMenuItemExpandPartition_actionAdapter(this));

        mnuAddPartition.addActionListener(new PartitionPanel_pMenuItemAddPartition_actionAdapter(this));
        mnuDelPartition.addActionListener(new PartitionPanel_pMenuItemDeletePartition_actionAdapter(this));
        mnuNamePartition.addActionListener(new PartitionPanel_pMenuItemNamePartition_actionAdapter(this));
        mnuExpandPartition.addActionListener(new PartitionPanel_pMenuItemExpandPartition_actionAdapter(this));

        if ( localOsName.startsWith("SUNOS") ) {
            btn_next.setMinimumSize(new Dimension(54, 34));
            btn_next.setPreferredSize(new Dimension(54, 34));
        }
        else {
            btn_next.setMinimumSize(new Dimension(43, 25));
            btn_next.setPreferredSize(new Dimension(43, 25));
        }
        btn_next.setIcon(desk.getImageIcon("partitionRightArrowIcon"));
        btn_next.addActionListener(new PartitionPanel_btn_next_actionAdapter(this));
        if ( localOsName.startsWith("SUNOS") ) {
            btn_previous.setMinimumSize(new Dimension(54, 34));
            btn_previous.setPreferredSize(new Dimension(54, 34));
        }
        else {
            btn_previous.setMinimumSize(new Dimension(43, 25));
            btn_previous.setPreferredSize(new Dimension(43, 25));
        }
        btn_previous.setHorizontalTextPosition(SwingConstants.TRAILING);
        btn_previous.setIcon(desk.getImageIcon("partitionLeftArrowIcon"));
        btn_previous.addActionListener(new PartitionPanel_btn_previous_actionAdapter(this));
        verticalFlowLayout2.setVerticalFill(true);

        if ( localOsName.startsWith("SUNOS") ) {
            jPanel1.setMinimumSize(new Dimension(pMainPanelWidth, 64));
            jPanel1.setPreferredSize(new Dimension(pMainPanelWidth, 64));
        }
        else {
            jPanel1.setMaximumSize(new Dimension(pMainPanelWidth, 60));
            jPanel1.setMinimumSize(new Dimension(pMainPanelWidth, 60));
            jPanel1.setPreferredSize(new Dimension(pMainPanelWidth, 60));
        }
        jPanel1.setLayout(flowLayout5);
        flowLayout5.setAlignment(FlowLayout.LEFT);
        flowLayout5.setHgap(0);
        flowLayout5.setVgap(0);

        panePartitionBox.add(paneTitle, null);
        panePartitionBox.add(scpCenter, null);
        scpCenter.getViewport().add(pMainPanel, null);

        panePartitionBox.add(pInfoPanel, null);
        panInfor.add(pInfoLabel);
        panInfor.add(pInfoLabelMapped);
        pInfoPanel.add(panInfor,new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0
                                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                new Insets(0, 0, 0, 0), 0, 0) );
        // Left inset that pushes the arrow buttons toward the right edge of the info area; Solaris
        // uses a smaller value.
        int infoOffset = 200;
        if ( localOsName.startsWith("SUNOS") )
            infoOffset = 140;
        pInfoPanel.add(jPanel1, new GridBagConstraints(1, 1, 2, 2, 1.0, 1.0
                               ,GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL,
                               new Insets(0, infoOffset, 0, 2), 0, 0));
        jPanel1.add(btn_previous, null);
        jPanel1.add(btn_next, null);

        // Only an initial state; setPopupMenu clears and refills this popup before every showing.
        pMenu.add(pMenuItemAddPartition);
        pMenu.add(pMenuItemDeletePartition);

        // The panel's own layout is flowLayout1, so the BorderLayout constraint has no effect on
        // placement.
        this.add(panePartitionBox, BorderLayout.CENTER);
        pMenuItemAddPartition.setText(desk.getProperty("partitionPanelAddPart"));
        pMenuItemDeletePartition.setText(desk.getProperty("partitionPanelDelPart"));
        pMenuItemNamePartition.setText(desk.getProperty("partitionPanelNamePart"));
        pMenuItemExpandPartition.setText(desk.getProperty("partitionPanelExpandPart"));

        //menuBar菜单
        mnuEdit.add(mnuAddPartition);
        mnuEdit.add(mnuDelPartition);
        mnuEdit.add(mnuNamePartition);
        mnuAddPartition.setText(desk.getProperty("partitionPanelAddPart"));
        mnuDelPartition.setText(desk.getProperty("partitionPanelDelPart"));
        mnuNamePartition.setText(desk.getProperty("partitionPanelNamePart"));
        mnuExpandPartition.setText(desk.getProperty("partitionPanelExpandPart"));

        mnuEdit.setText(desk.getProperty("partitionPanelMnuEdit"));
        menuBar.add(mnuEdit);

        if(parent!=null){//在分区dialog上添加此菜单，供选中分区后操作
            ((InternalDialog)parent).setJMenuBar(menuBar);
        }

        this.repaint();
    }

    //controller
    public void setPartition(String longInfo,int value) {
        // Size-only entry point: a negative value removes every child and returns, while a valid
        // value redraws using whatever partList is already held; with no partList,
        // SetPartitionPanel hides the content.
        init = false;
        if (DriveSize < 0 && value >= 0)
            this.add(panePartitionBox, null);
        if(value < 0 ) {
            removeAll();
            return;
        }

        DriveInfo = longInfo;
        DriveSize = value;
        SetPartitionPanel(init);
    }

    //初始化分区panel内部状态及相关显示
    //参数：具体分区对象（LD or LV）
    public void setPartition(Object ldlv){
        // Each branch fills DriveInfo, DriveSize, partList and partCnt from the drive object, then
        // adds the partition box; partVVList is filled only for pools.
        init = false;
        this.ldlv = ldlv;
        if (ldlv instanceof DummySAS || ldlv instanceof SAS) {
            SAS pool = getAssociatedPool();
            DriveInfo = mainFrame.getProperty("LogicalVolume") + ": " + pool.getName()+"(ID:"+pool.getSASIdString()+")";
            // For pools, partList holds the virtual partition sizes from
            // getVirtualPartitionSize(1024), and partVVList holds the matching BAT objects,
            // followed by extra size entries that SetPartitionPanel labels DS or Free.
            DriveSize = pool.getPoolSize();
            partList = pool.getVirtualPartitionSize(1024);
            partVVList = pool.getVirtualPartitionVV();
            partCnt = partList.size();
            this.add(panePartitionBox, null);
        }
        else if(ldlv instanceof DummyLD){
            DummyLD ld = (DummyLD) ldlv;
            DriveInfo = mainFrame.getProperty("LogicalDrive") + ": " + ld.getName()+"(ID:"+ld.getIdString()+")";
            DriveSize = ld.getSize();
            partList = ld.getPartition();
            //强制把特殊未分配LD按1M显示
            if (ld.getRaidLv() == 0 && ((Long)partList.get(0)).longValue() == 0) {
                // partList.get(0) assumes at least one partition; with RAID level 0 and a zero
                // first size, DriveSize becomes 1 so the ratio maths still yields a visible box.
                DriveSize = 1;
            }
            partCnt = partList.size();
            this.add(panePartitionBox, null);
        }
        else if(ldlv instanceof LogicalDrive347 || ldlv instanceof LogicalDrive342){
            LogicalDrive ld = (LogicalDrive)ldlv;
            DriveInfo = desk.getProperty("LD") + ": " + Integer.toHexString(ld.getLogicalDriveID()).toUpperCase();
            DriveSize = ld.getLogicalDriveSize();
            // Column 1 of each partitionData row is read as that partition's size.
            long[][] part = ld.partitionData;
            partList = new ArrayList();
            for (int i=0;i<part.length;i++){
                partList.add(new Long(part[i][1]));
            }
            //强制把特殊未分配LD按1M显示
            if (ld.getRaidLevel() == 0 && ((Long)partList.get(0)).longValue() == 0) {
                DriveSize = 1;
            }
            partCnt = partList.size();
            this.add(panePartitionBox, null);
        }
        else if(ldlv instanceof DummyLV){
            DummyLV lv=(DummyLV)ldlv;
            DriveInfo = mainFrame.getProperty("LV")+": "+ lv.getIdString();
            DriveSize = lv.getSize();
            partList=lv.getPartition();
            partCnt=partList.size();
            this.add(panePartitionBox,null);
        }
        // A null drive, or a type matched by no branch while DriveSize is still negative, clears
        // the panel instead of drawing.
        if ((ldlv != null && DriveSize >= 0) ) {
            SetPartitionPanel(init);
        } else {
            removeAll();
            revalidate();
            repaint();
        }
    }

    private void SetPartitionPanel(boolean doInit) {
        // An empty or missing list hides the boxes through the overridden setVisible and returns
        // before anything is rebuilt.
        if (partList == null || partList.size() <= 0) {
            setVisible(false);
            return ;
        }
        pMainPanel.removeAll();

        // The title placeholder #LDLV_ID# is replaced with DriveInfo, so the title always names
        // the drive that was last loaded.
        labTitle.setText(desk.getProperty("partitionPanelInfo_2").replaceAll("#LDLV_ID#", DriveInfo));

        partCnt = partList.size();
        int total = 0;

        int label = 0;
        long size = 0;

        if ( modifiable > 0 ) {
            btn_next.setVisible(true);
            btn_previous.setVisible(true);
        }
        else {
            btn_next.setVisible(false);
            btn_previous.setVisible(false);
        }
        //根据分区数量修改分区panel的最小宽度
        if (partCnt < 10)
            minPartitionWidth = 205000;
        else if (partCnt >= 10 && partCnt < 100)
            minPartitionWidth = 350000;
        else
            minPartitionWidth = 450000;

        // Widths start proportional to size: ratio = size × 9500 × width / DriveSize. Example with
        // width 580, DriveSize 1,000,000 and sizes 990,000 and 10,000 (raised to 10,240): ratios
        // are about 5,454,900 and 56,422. The second is under 205,000, so the square-root passes
        // below run.
        double[] ratio = new double[partCnt];
        double ratioTotal = 0;
        boolean ratioExtend = false;
        for (int i = 0;i < partCnt;i++) {
            long partitionSize = ((Long)partList.get(i)).longValue();
            if (partitionSize < 10240)	//过小的分区按10240计算长度显示
                partitionSize = 10240;
            ratio[i] = partitionSize * 9500 * ((float)pMainPanelWidth / DriveSize);
            // ratioTotal sums square roots, not ratios, because the passes below rescale each
            // square root against this sum.
            ratioTotal += Math.sqrt(ratio[i]);
            if (ratio[i] < minPartitionWidth)
                ratioExtend = true;
        }

        // Tracks the index of the lowest ratio seen so far, starting from partition 0's first-pass
        // value; it is used for the final enlargement.
        int idxNoMinPartition = 0;
        double noMinPartitionSize = ratio[0];
        // Each pass sets ratio = sqrt(ratio) × 9500 × width / sum of square roots, squeezing the
        // spread. In the example, the roots 2335.6 and 237.5 sum to 2573.1, giving about 5,002,300
        // and 508,700; both clear 205,000, so the loop stops after one pass. The loop stops after
        // at most nine passes.
        for (int r = 1;ratioExtend && r < 10;r++) {
            double newRatioTotal = 0;
            ratioExtend = false;
            for (int i = 0;i < partCnt;i++) {
                ratio[i] = Math.sqrt(ratio[i]) * 9500.0 * ((float)pMainPanelWidth / ratioTotal);
                newRatioTotal += Math.sqrt(ratio[i]);
                if (ratio[i] < minPartitionWidth) {
                    ratioExtend = true;
                }
                if (noMinPartitionSize > ratio[i]) {
                    idxNoMinPartition = i;
                    noMinPartitionSize = ratio[i];
                }
            }
            ratioTotal = newRatioTotal;
        }

        if (ratioExtend) {
            // If the passes did not lift every box to the minimum, all ratios are scaled by the
            // same factor so the tracked smallest one reaches minPartitionWidth.
            double enlarge = minPartitionWidth / ratio[idxNoMinPartition];
            for (int i = 0;i < partCnt;i++) {
                ratio[i] *= enlarge;
            }
        }

        for (int i = 0; i < partCnt; i++) {
            long partitionSize = ((Long)partList.get(i)).longValue();
            // Pixel width is ratio / 10000, and widths above 460 are cut by 70. In the example,
            // 500 pixels becomes 430 and the small box stays 50; the height is fixed at 28.
            pLabel[i].setPreferredSize(new Dimension((int)(ratio[i] / 10000 > 460.0 ? ratio[i] / 10000 - 70.0 : ratio[i] / 10000), 28));
            pLabel[i].setMaximumSize(new Dimension((int)(ratio[i] / 10000 > 460.0 ? ratio[i] / 10000 - 70.0 : ratio[i] / 10000), 28));
            pLabel[i].setMinimumSize(new Dimension((int)(ratio[i] / 10000 > 460.0 ? ratio[i] / 10000 - 70.0 : ratio[i] / 10000), 28));
            // Drive and volume boxes collect several tags (snapshot, copy, remote, pool), each
            // looked up only outside EonPath mode and only when the device supports that feature.
            if ( !(ldlv instanceof DummySAS) && !(ldlv instanceof SAS) ) {
                String bas="";
                if(parentCode!=0||!mainFrame.getCurrentDevice().supportSnapshot){
                    ;
                }else if(ldlv instanceof DummyLD){
                    DummyLD ld = (DummyLD)ldlv;
                    if(mainFrame.getCurrentDevice().getBASByLdLvIdPartIndex(ld.getId(), i) != null)
                        bas = desk.getProperty("configPartitionpanel_Alloc_forBASorBAT");
                }
                else if(ldlv instanceof DummyLV){
                    DummyLV lv = (DummyLV)ldlv;
                    if(mainFrame.getCurrentDevice().getBASByLdLvIdPartIndex(lv.getId(), i) != null)
                        bas = desk.getProperty("configPartitionpanel_Alloc_forBASorBAT");
                }else
                    return;
                String sms="";
                if(parentCode!=0||!mainFrame.getCurrentDevice().supportSnapshot){
                    ;
                }else{
                    // A source or target label replaces the generic copy label; the generic label
                    // stays only when the pair role matches neither.
                    if(isSMSPartition(i))
                        sms = desk.getProperty("configPartitionpanel_Alloc_forSMS");
                    if( isSrcSMSPartition(i) )
                        sms = desk.getProperty("configPartitionpanel_Alloc_forSrcSMS");
                    else if(isDestSMSPartition(i))
                        sms = desk.getProperty("configPartitionpanel_Alloc_forTargetSMS");
                }
                String remote="";
                if(parentCode!=0||!mainFrame.getCurrentDevice().realDevice.supportMediaExtentAccess)
                    ;
                else if(this.getIsRemote(i))
                    remote = desk.getProperty("configPartitionpanel_Alloc_forRemote");
                // The box shows only its index; names, sizes and tags live in the tooltip, which
                // setSelectedIndex also copies into the info label.
                pLabel[i].setText("" + i);//每个分区只显示index值
                String isSAS="";
                if(parentCode!=0||!mainFrame.getCurrentDevice().supportSnapshot)
                    ;
                else
                    isSAS=this.getIsSAS(i) ? " "+mainFrame.getProperty("configPartitionpanel_Alloc_forSAS") : "";
                pLabel[i].setLayout(flowLayout4);
                String partNameLabel = desk.getProperty("txtDialogInput_Label_InputName")+ ": ";
                // The "Name: " prefix is used only when the device supports partition names and
                // the name is not empty; otherwise it is cleared.
                if(parentCode != 0 || !mainFrame.getCurrentDevice().realDevice.supportPartitionName() )
                    partNameLabel="";
                else {
                    try {
                        //如果分区名为空则此段整个去掉
                        String partName="";
                        if ( ldlv instanceof DummyLD ) {
                            DummyLD dummyLD = (DummyLD)ldlv;
                            if ( dummyLD.partitionName.size() !=0 && dummyLD.partitionName.get(i) != null )
                                partName=(String)dummyLD.partitionName.get(i);
                        }
                        else {
                            // Anything that is not a DummyLD is cast to DummyLV here; any
                            // exception, such as a short name list, is printed and leaves the bare
                            // "Name: " prefix in place.
                            DummyLV dummyLV = (DummyLV)ldlv;
                            if ( dummyLV.partitionName.size() !=0 && dummyLV.partitionName.get(i) != null )
                                partName=(String)dummyLV.partitionName.get(i);
                        }
                        if ( partName.length() != 0 )
                            partNameLabel += partName + ", ";
                        else
                            partNameLabel = "";
                    }catch(Exception e) {
                        Tool.printDebugMsg(e);
                        e.printStackTrace();
                    }
                }

                // The offset is the running total of the sizes before this box; with sizes 100 and
                // 200 MB, box 1 shows offset 100MB and size 200MB.
                pPanel[i].setToolTipText(partNameLabel + desk.getProperty("partitionPanelPartIndex")+ ": " + i + ", " + desk.getProperty("partitionPanelPartOffset")+ ": " + total + "MB. " + desk.getProperty("SpaceMbSize") + ": " + partitionSize + "MB. ");
                boolean extend = true;
                // Only one tag group is appended, in this order: pool, remote, then the snapshot
                // and copy tags. extend records whether a tag was added, so the mapped note below
                // is joined with a comma or a space.
                if(isSAS!="")
                    pPanel[i].setToolTipText(pPanel[i].getToolTipText()+isSAS);
                else if(remote!="" )
                    pPanel[i].setToolTipText(pPanel[i].getToolTipText()+remote);
                else if(!bas.equals("") ||!sms.equals("") ) {
                    if(!sms.equals("") && !bas.equals("") ) {
                        pPanel[i].setToolTipText(pPanel[i].getToolTipText()+bas + ", " + sms);
                    }else {
                        if(!sms.equals(""))
                            pPanel[i].setToolTipText(pPanel[i].getToolTipText() + sms);
                        else if(bas.equals(""))
                            extend=false;
                        else if(sms.equals(""))
                            pPanel[i].setToolTipText(pPanel[i].getToolTipText() + bas);
                    }
                }
                else
                    extend = false;
                if ( getIsMapped(i) ) {
                    pPanel[i].setToolTipText(pPanel[i].getToolTipText() + (extend?", ":" ")+ mainFrame.getProperty("partitionPanel_partitionMapped"));
                }
                // The offset total advances only in this drive and volume branch; pool boxes show
                // sizes but no offsets.
                total+=partitionSize;
            }
            else {//分配给SAS的分区panel处理
                SAS pool = this.getAssociatedPool();
                pLabel[i].setLayout(flowLayout4);
                // Pool entries past the BAT list are extra areas. With 3 BATs and 5 entries, 0 to
                // 2 are BATs, 3 is DS and 4 is Free. With 4 entries and free pool space above
                // zero, entry 3 is shown as Free instead.
                if ( i == partVVList.size() + 1 ) {//pool的最后一个分区－Free分区
                    pLabel[i].setText("Free");
                    pPanel[i].setToolTipText( "Unallocated Space " + desk.getProperty("SpaceMbSize") + ": "
                                             +Tool.getSizeUnitString(partitionSize) );
                }
                else if (i == partVVList.size()) {
                    if ( partCnt == partVVList.size() + 1 && pool.getPoolFreePartitionSize(1024) > 0 ) {
                        pLabel[i].setText("Free");
                        pPanel[i].setToolTipText( "Unallocated Space, " + desk.getProperty("SpaceMbSize") + ": "
                                                 + Tool.getSizeUnitString(partitionSize) );
                    }
                    else {
                        pLabel[i].setText("DS");
                        pPanel[i].setToolTipText( "Data Service Used Space, " + desk.getProperty("SpaceMbSize") + ": "
                                                 +Tool.getSizeUnitString(partitionSize) );
                    }
                }
                else {
                    pLabel[i].setText("" + i);
                    // Entries below partVVList.size() are treated as BAT objects.
                    BAT vv = (BAT)partVVList.get(i);

                    String vvName="";
                    if ( vv.getName().length() > 0 )
                        vvName=vv.getName();

                    pPanel[i].setToolTipText( desk.getProperty("partitionPanelPartIndex") +
                                              ": " + i + ", " + desk.getProperty("txtDialogInput_Label_InputName") + ": " +
                                              vvName + ", " +
                                              desk.getProperty("partPanel_partID") + ": " + vv.getBATIdString() + ", " +
                                              desk.getProperty("SpaceMbSize") + ": " +
                                              Tool.getSizeUnitString(vv.getSize()) );
                    String info = "";
                    boolean extend = true;
                    if ( info != "" )
                        pPanel[i].setToolTipText(pPanel[i].getToolTipText()+info);
                    else
                        extend=false;

                    // The mapped note follows the BAT's own mapping flag, not the drive-level
                    // checks used for drives and volumes.
                    if ( vv.isMapped() ) {
                        pPanel[i].setToolTipText(pPanel[i].getToolTipText() + (extend?", ":" ") + mainFrame.getProperty("partitionPanel_partitionMapped"));
                    }
                }
            }

            // Colours cycle every six boxes, so box 6 is pink again like box 0.
            if (i % 6 == 0) {
                pPanel[i].setBackground(Color.pink);
            }
            else if (i % 6 == 1) {
                pPanel[i].setBackground(Color.green);
            }
            else if (i % 6 == 2) {
                pPanel[i].setBackground(Color.lightGray);
            }
            else if (i % 6 == 3) {
                pPanel[i].setBackground(Color.orange);
            }
            else if (i % 6 == 4) {
                pPanel[i].setBackground(Color.yellow);
            }
            else {
                pPanel[i].setBackground(Color.red);
            }

            pPanel[i].setLayout(flowLayout2);//居中
            pMainPanel.add(pPanel[i], null);
        }
        if (!doInit)//工作模式下保持之前选中分区
            setSelectedIndex(selected);
        pMainPanel.revalidate();
        pMainPanel.repaint();

        //重设分区panel尺寸
        setPreferredSize(new Dimension(pMainPanelWidth, 150));

        revalidate();
        repaint();//控制显示
    }

    //panel listener
    public void jPanel1_mouseClicked(MouseEvent event, JPanel pressPanel) {
        // Handles left clicks, popup triggers and right clicks; other buttons do nothing.
        if ( event.getButton() == MouseEvent.BUTTON1 || event.isPopupTrigger() || event.getButton() == MouseEvent.BUTTON3 ){
            // A left click goes through setSelectedIndex, which toggles: clicking the highlighted
            // box again clears the selection.
            if (modifiable > 0 && event.getButton() == MouseEvent.BUTTON1) {
                setSelectedIndex(Integer.parseInt(pressPanel.getName()));

                //根据选中分区查找所属SC或SS对象
                ArrayList bas_bat=new ArrayList();
                Object ldlvLunMap=null;
                try{
                    // If no lun map frame was given, this lookup throws and is ignored, leaving
                    // ldlvLunMap null. Null then reaches the last branch, where the cast succeeds
                    // and the null check skips the search.
                    ldlvLunMap=lunMapFrame.ldlabelpanel.listLd.getSelectedValue();
                }catch(Exception e){}
                if(ldlvLunMap instanceof DummySAS || ldlvLunMap instanceof SAS ){
                    ;
                }else if(ldlvLunMap instanceof DummyLD){
                    DummyLD ld=(DummyLD)ldlvLunMap;
                    if(ld!=null){
                        //遍历设备bass_bats列表，取第一个匹配项
                        Iterator bas_bats=mainFrame.getCurrentDevice().BASs.values().iterator();
                        while(bas_bats.hasNext()){
                            DummyBAS bas=(DummyBAS)bas_bats.next();
                            // Only the first BAS whose underlying object matches this drive id and
                            // box index is collected, because of the break.
                            if(bas.getRealBAS().chkBASByLdLv(ld.getId(),Integer.parseInt(pressPanel.getName()))){
                                bas_bat.add(bas);
                                break;
                            }
                        }
                    }
                }else{
                    DummyLV lv=(DummyLV)ldlvLunMap;
                    if(lv!=null){
                        //遍历设备bass_bats列表，取第一个匹配项
                        Iterator bas_bats=mainFrame.getCurrentDevice().BASs.values().iterator();
                        while(bas_bats.hasNext()){
                            DummyBAS bas=(DummyBAS)bas_bats.next();
                            if(bas.getRealBAS().chkBASByLdLv(lv.getId(),Integer.parseInt(pressPanel.getName()))){
                                bas_bat.add(bas);
                                break;
                            }
                        }
                    }
                }
            }

            // A right click selects only if another box is highlighted, so it never toggles the
            // current box off; the menu is rebuilt before it is shown.
            if ( modifiable > 0 && ( event.isPopupTrigger() || event.getButton() == MouseEvent.BUTTON3) ) {
                if ( selected != Integer.parseInt(pressPanel.getName()) )
                    setSelectedIndex(Integer.parseInt(pressPanel.getName()));
                if ( modifiable > 1 ) {
                    setPopupMenu();
                    popupMenu(pressPanel, event.getX(), event.getY());
                }
            }
        }
    }

    //设定选中分区，并更新左右按钮、提示信息及菜单状态；再次选中同一分区时取消选中
    public boolean setSelectedIndex(int i) {
        // Always returns true.
        boolean result = true;
        // Arrow states come first: previous is disabled at index 0 or below, and next is disabled
        // at the last index or beyond, for example at index 3 of 4 partitions.
        if (i <= 0) {
            btn_previous.setEnabled(false);
        }
        else if (i > 0)
            btn_previous.setEnabled(true);

        if (i < partCnt - 1)
            btn_next.setEnabled(true);
        else if (i >= partCnt - 1)
            btn_next.setEnabled(false);

        // A negative index only removes the highlight and info text; selected itself is left as it
        // was.
        if (i < 0) {
        	if (selected >= 0) {
        	    pLabel[selected].setBorder(BorderFactory.createRaisedBevelBorder());
        	}
            pInfoLabel.setText("");
            pInfoLabelMapped.setText("");
        }
        else {
            // Passing the highlighted index again clears the selection; callers that redraw and
            // then reselect rely on saving the index first.
            if ( i >= 0 && i == selected ) {
                selected = -1;
                pLabel[i].setBorder(BorderFactory.createRaisedBevelBorder());
                pInfoLabel.setText("");
                pInfoLabelMapped.setText("");
            }
            else {
                if (selected >= 0)
                    pLabel[selected].setBorder(BorderFactory.createRaisedBevelBorder());
                // The highlighted box is shown by removing its raised border, and its tooltip text
                // becomes the info line.
                pLabel[i].setBorder(null);
                pInfoLabel.setText(pPanel[i].getToolTipText());
                selected = i;
            }
        }
        // Scrolls only when the box's top-left corner is outside the visible area, bringing that
        // corner to the view origin.
        if (selected >= 0 && !scpCenter.getViewport().getViewRect().contains(pPanel[selected].getLocation()))
        	scpCenter.getViewport().setViewPosition(pPanel[selected].getLocation());
        // With nothing selected, next stays enabled so the arrow moves from -1 to box 0.
        if (selected < 0) {
            btn_next.setEnabled(true);//允许－1可选中状态
        }
        // The edit menu is live only when editing is allowed and a box is selected.
        if ( modifiable > 1 && selected != -1 )
            mnuEdit.setEnabled(true);
        else
            mnuEdit.setEnabled(false);
        // The external listener is called with a null event, so it must not read the event; the
        // owning dialog is told about the change afterwards.
        pInfoPanel.setMaximumSize(new Dimension(pMainPanelWidth, 50));//锁定两条显示信息的高度为50
        pInfoPanel.setMinimumSize(new Dimension(pMainPanelWidth, 50));
        pInfoPanel.setPreferredSize(new Dimension(pMainPanelWidth, 50));
        //通知外部监听
        if ( ada != null )
            ada.mouseClicked(null);
        //通知分区dialog选中变化
        if(parentDialog!=null)
            parentDialog.notifySelectChange();
        return result;
    }

    //设定所属分区dialog，有dialog时标题显示在dialog上
    public void setPartitionDlg(PartitionDlg dlg){
        // The dialog group box takes the title text current at this call, so call it after
        // setPartition has drawn; the panel's own title is then hidden.
        parentDialog=dlg;
        if(parentDialog!=null){
            parentDialog.groupBoxPartition.setLabel(labTitle.getText());
            paneTitle.setVisible(false);
        }else{
            paneTitle.setVisible(true);
        }
    }

    //返回分区panel当前选中对象
    public int getSelectedIndex() {
        return selected;
    }

    public BAT getSelectedVV(){
        // Only indices inside the BAT list return a volume; DS and Free entries, no selection, or
        // a non-pool drive give null.
        if ( partVVList != null && selected >= 0 && selected <= partVVList.size() - 1 ){
            BAT vv = (BAT)partVVList.get(selected);
            return vv;
        }
        else{
            return null;
        }
    }

    public ArrayList getPartVVList(){
        return partVVList;
    }

    //刷新SAS分区数据并重绘，尽量保持之前选中的分区
    public void refreshPartition(){
        // Pool-only: getAssociatedPool casts ldlv to SAS, so this must not be called for drives or
        // volumes. Refresh failures are printed and drawing continues with the cached data.
        int curSelected=getSelectedIndex();
        if ( ldlv instanceof DummySAS ) {
            try {
                ( (DummySAS)ldlv ).update();
            }
            catch ( AgentException ex ) {
                ex.printStackTrace();
            }
            catch ( EIException ex ) {
                ex.printStackTrace();
            }
            catch ( Exception ex ) {
                ex.printStackTrace();
            }
        }
        else if ( ldlv instanceof SAS ) {
            try {
                ( (SAS)ldlv ).refreshData();
            }
            catch ( AgentException ex ) {
                ex.printStackTrace();
            }
            catch ( EIException ex ) {
                ex.printStackTrace();
            }
        }

        SAS pool = getAssociatedPool();
        ArrayList bats = pool.getBelongBAT();
        for ( Iterator iter = bats.iterator(); iter.hasNext(); ) {
            BAT bat = (BAT)iter.next();
            try{
                bat.refreshData();
            }catch(AgentException ae){
                ae.printStackTrace();
            }catch(EIException ee){
                ee.printStackTrace();
            }
        }
        // The size and BAT lists are reread only after the pool and every BAT are refreshed, so
        // the new boxes reflect device state.
        partList = pool.getVirtualPartitionSize(1024);
        partVVList = pool.getVirtualPartitionVV();
        SetPartitionPanel(false);
        // The old index is reselected if it still exists; otherwise the last entry is chosen, so
        // index 4 with 3 entries becomes 2.
        if(partList.size()>curSelected)
            setSelectedIndex(curSelected);
        else{
            setSelectedIndex(partList.size()-1);
        }
    }

    //BAS/BAT
    public boolean getIsSelectedBASorBAT(){
        // Only the BAS check is delegated; no separate BAT check is made.
        return getIsBAS(this.getSelectedIndex());
    }

    public boolean getIsSelectedSAS(){
        return getIsSAS(this.getSelectedIndex());
    }

    /**
     * Drives and volumes answer through their filtered mapping check; every other type reports not
     * mapped.
     */
    public boolean getIsMappedFilter(int nPartitionIndex) {
        boolean isMapped = false;
        if (ldlv instanceof DummyLD) {
            isMapped = ((DummyLD)ldlv).isPartitionMappedFilter(nPartitionIndex);
        }
        else if (ldlv instanceof DummyLV) {
            isMapped = ((DummyLV)ldlv).isPartitionMappedFilter(nPartitionIndex);
        }
        return isMapped;
    }

    /**
     * Used for tooltips, the popup note and the edit guards; pools and raw LogicalDrive objects
     * always report false here.
     */
    public boolean getIsMapped(int nPartitionIndex) {
        boolean isMapped = false;
        if (ldlv instanceof DummyLD) {
            isMapped = ((DummyLD)ldlv).isPartitionMapped(nPartitionIndex);
        }
        else if (ldlv instanceof DummyLV) {
            isMapped = ((DummyLV)ldlv).isPartitionMapped(nPartitionIndex);
        }
        return isMapped;
    }

    //返回ld和lv是否允许修改其partititon
    public boolean getIsNotAllowModified(int nPartitionIndex) {
        // The row read is partitionData[selected], and callers pass selected, so the two agree.
        // The partition counts as locked when Tool.getBitValue of column 3 with arguments 5 and 6
        // returns 1.
        boolean isNotAllowModified = false;
        if(ldlv instanceof DummyLD){
            if(Tool.getBitValue((int)((DummyLD)ldlv).getRealLD().partitionData[selected][3],5,6)==1)
                isNotAllowModified = true;
        }else if(ldlv instanceof DummyLV){
            if(Tool.getBitValue((int)((DummyLV)ldlv).getRealLV().partitionData[selected][3],5,6)==1)
                isNotAllowModified = true;
        }
        return isNotAllowModified;
    }

    /**
     * Both mapping-side helpers delegate to the drive or volume and give false for all other
     * types.
     */
    public boolean isMappedToPrimary(int nPartitionIndex) {
        boolean isMappedToPrimary = false;
        if (ldlv instanceof DummyLD) {
            isMappedToPrimary = ((DummyLD)ldlv).isMappedToPrimary(nPartitionIndex);
        }
        else if (ldlv instanceof DummyLV) {
            isMappedToPrimary = ((DummyLV)ldlv).isMappedToPrimary(nPartitionIndex);
        }
        return isMappedToPrimary;
    }

    public boolean isMappedToSecondary(int nPartitionIndex) {
        boolean isMappedToSecondary = false;
        if (ldlv instanceof DummyLD) {
            isMappedToSecondary = ((DummyLD)ldlv).isMappedToSecondary(nPartitionIndex);
        }
        else if (ldlv instanceof DummyLV) {
            isMappedToSecondary = ((DummyLV)ldlv).isMappedToSecondary(nPartitionIndex);
        }
        return isMappedToSecondary;
    }

    public boolean getIsSASorBAS(int partIndex){
        // Without snapshot support no partition is treated as pool- or BAS-assigned, whatever the
        // drive records say.
        if( !mainFrame.getCurrentDevice().supportSnapshot )
            return false;
        boolean is = false;
        if(ldlv instanceof DummyLD){
            is=((DummyLD)ldlv).isPartitionSASorBAS(partIndex);
        }else if(ldlv instanceof DummyLV){
            is=((DummyLV)ldlv).isPartitionSASorBAS(partIndex);
        }
        return is;
    }

    public boolean getIsSAS(int partIndex){
        if( !mainFrame.getCurrentDevice().supportSnapshot )
            return false;
        boolean is = false;
        if(ldlv instanceof DummyLD){
            is=((DummyLD)ldlv).isPartitionSAS(partIndex);
        }else if(ldlv instanceof DummyLV){
            is=((DummyLV)ldlv).isPartitionSAS(partIndex);
        }
        return is;
    }

    public boolean getIsBAS(int partIndex){
        if( !mainFrame.getCurrentDevice().supportSnapshot )
            return false;

        boolean is = false;
        if(ldlv instanceof DummyLD){
            is=((DummyLD)ldlv).isPartitionBAS(partIndex);
        }else if(ldlv instanceof DummyLV){
            is=((DummyLV)ldlv).isPartitionBAS(partIndex);
        }
        return is;
    }

    //分区是否分配给远程，只有LD可能
    public boolean getIsRemote(int partIndex){
        boolean is = false;
        // Remote assignment is checked only when the device has both the 371FW and media extent
        // access flags; volumes always report false.
        if ( !(mainFrame.getCurrentDevice().realDevice.support371FW && mainFrame.getCurrentDevice().realDevice.supportMediaExtentAccess) )
            return false;
        if(ldlv instanceof DummyLD){
            is=((DummyLD)ldlv).isAssignedRemote(partIndex);
        }else if(ldlv instanceof DummyLV){
            is=false;
        }
        return is;
    }

    //snapshot相关分区方法
    public boolean isSrcSMSPartition(int idx) {
        // Passes only copy partitions, then looks up the copy object for this drive id and index
        // and asks the device whether its uid is a pair source; a missing object gives false.
        if( !isSMSPartition(idx) )
            return false;
        boolean is = false;
        DummySMS sms = null;
        if(ldlv instanceof DummyLD){
            sms = mainFrame.getCurrentDevice().getSMS( ((DummyLD)ldlv).getRealLD().getId(), idx);
            is=sms==null?false:mainFrame.getCurrentDevice().isSrcSMSOfSMP(sms.getRealSMS().getSMSUid());
        }else if(ldlv instanceof DummyLV){
            sms=mainFrame.getCurrentDevice().getSMS(((DummyLV)ldlv).getRealLV().getId(), idx);
            is=sms==null?false:mainFrame.getCurrentDevice().isSrcSMSOfSMP(sms.getRealSMS().getSMSUid());
        }
        return is;
    }

    //分区是否为SMP的目标SMS
    public boolean isDestSMSPartition(int idx) {
        // Same lookup as the source check, but asks whether the uid is the target of a pair.
        if( !isSMSPartition(idx) )
            return false;
        boolean is = false;
        DummySMS sms = null;
        if(ldlv instanceof DummyLD){
            sms = mainFrame.getCurrentDevice().getSMS( ((DummyLD)ldlv).getRealLD().getId(), idx);
            is=sms==null?false:mainFrame.getCurrentDevice().isDestSMSOfSMP(sms.getRealSMS().getSMSUid());
        }else if(ldlv instanceof DummyLV){
            sms=mainFrame.getCurrentDevice().getSMS(((DummyLV)ldlv).getRealLV().getId(), idx);
            is=sms==null?false:mainFrame.getCurrentDevice().isDestSMSOfSMP(sms.getRealSMS().getSMSUid());
        }
        return is;
    }

    //检索Ld或Lv中是否存在此SMS分区
    public boolean isSMSPartition(int idx) {
        // Devices without volume copy support never report copy partitions, which also makes both
        // pair-role checks false.
        if(!mainFrame.getCurrentDevice().realDevice.isVolCopySupported_EI())
            return false;
        boolean is = false;
        if(ldlv instanceof DummyLD){
            is = mainFrame.getCurrentDevice().isSMSPart(((DummyLD)ldlv).getRealLD().getId(),idx);
        }else if(ldlv instanceof DummyLV){
            is = mainFrame.getCurrentDevice().isSMSPart(((DummyLV)ldlv).getRealLV().getId(),idx);
        }
        return is;
    }

    //分区的SMS所属SMP是否同时具有源和目标
    public boolean isNormalSMS(int idx) {
        //取出Ld/Lv id
        int id = 0;
        // id stays 0 for types other than DummyLD and DummyLV, so the copy lookup then uses id 0.
        if(ldlv instanceof DummyLD){
            id=((DummyLD)ldlv).getRealLD().getId();
        }else if(ldlv instanceof DummyLV){
            id=((DummyLV)ldlv).getRealLV().getId();
        }
        DummyDevice dummy = mainFrame.getCurrentDevice();
        DummySMS sms = dummy.getSMS(id, idx);
        if (sms != null) {
            // True only when the copy belongs to a pair whose other end also exists, whether this
            // partition is the source or the target.
            if (dummy.getSmpBySrcSms(sms.getRealSMS().getSMSUid()) != null) {
                if (dummy.getSmpBySrcSms(sms.getRealSMS().getSMSUid()).getDestSMS() != null)
                    return true;
                return false;
            } else if (dummy.getSmpByDestSms(sms.getRealSMS().getSMSUid()) != null) {
                if (dummy.getSmpByDestSms(sms.getRealSMS().getSMSUid()).getSrcSMS() != null)
                    return true;
                return false;
            }
        }
        return false;
    }

    //分区命名
    void pMenuItemNamePartition_actionPerformed(ActionEvent e) {
        try {
            // Naming flow: reject a remote-assigned BAT, find the current name, show it for
            // editing, validate, then write it to the device or the BAT.
            DialogInput inputdlg = new DialogInput(mainFrame, mainFrame.getProperty("partitionPanelNamePart"), mainFrame.getProperty("txtDialogInput_Label_InputName"));
            BAT vv = this.getSelectedVV();
            if ( vv != null && vv.isVirtualVolume() && vv.isVVAssignedRemote() ) {
                JOptionPane.showMessageDialog(mainFrame, mainFrame.getProperty("message_PartAssignedRemote"), mainFrame.getProperty("message_title_error"), JOptionPane.ERROR_MESSAGE);
                return;
            }

            String orgName="";
            try {
                // For pools a BAT must be selected; the DS and Free entries give null and show the
                // select-a-partition error.
                if ( ldlv instanceof DummySAS || ldlv instanceof SAS ) {
                    if ( vv != null )
                        orgName = vv.getName();
                    else{
                        JOptionPane.showMessageDialog(mainFrame, mainFrame.getProperty("message_selectAPartition"), mainFrame.getProperty("message_title_error"), JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                }
                if ( ldlv instanceof DummyLD ) {
                    DummyLD dummyLD = (DummyLD)ldlv;
                    // An empty name list leaves the original name as ""; a failing lookup, such as
                    // no selection, is printed and also keeps "".
                    if (dummyLD.partitionName.size() != 0)
                        orgName = (String)dummyLD.partitionName.get(selected);
                }
                else if ( ldlv instanceof DummyLV ) {
                    DummyLV dummyLV = (DummyLV)ldlv;
                    if (dummyLV.partitionName.size() != 0)
                        orgName = (String)dummyLV.partitionName.get(selected);
                }
            }
            catch(Exception ex){
                Tool.printDebugMsg(ex);
                ex.printStackTrace();
            }
            String[] input=new String[2];
            inputdlg.InputField.setText(orgName);
            input=inputdlg.Show();
            // The comparison ignores case, so changing only letter case, such as "data" to "DATA",
            // is treated as no change.
            if( inputdlg.flagCancel || input[0].equalsIgnoreCase(orgName) )//用户取消或对象名称没有改动
                return;
            // Names longer than 16 characters after trimming are refused with a warning.
            if (input[0].trim().length() > 16) {
                msg.showMessageDialog(mainFrame.getProperty("partitionPanel_setPartitionNameExceed16"), mainFrame.getProperty("EvtOptSeverityWarning"), JOptionPane.WARNING_MESSAGE);
                return;
            }

            // Pool BATs are renamed through the BAT object only, then the boxes redraw with the
            // new tooltip.
            if ( ldlv instanceof DummySAS || ldlv instanceof SAS ) {
                vv.setName( input[0].toString().trim() );
                this.SetPartitionPanel(false);
                return;
            }
            if (ldlv instanceof DummyLD) {
                DummyLD dummyLD = (DummyLD)ldlv;
                // The device is called first, so the cached name and mapping refresh are updated
                // only if that call returns normally.
                mainFrame.getCurrentDevice().realDevice.setPartition(dummyLD.getId(), this.getSelectedIndex(), input[0].toString().trim());
                dummyLD.getRealLD().partitionName[this.getSelectedIndex()] = input[0].toString().trim();
                dummyLD.mapping(false);
            }
            else {
                DummyLV dummyLV = (DummyLV)ldlv;
                mainFrame.getCurrentDevice().realDevice.setPartition(dummyLV.getId(), this.getSelectedIndex(), input[0].toString().trim());
                dummyLV.getRealLV().partitionName[this.getSelectedIndex()] = input[0].toString().trim();
                dummyLV.mapping();
            }
            this.SetPartitionPanel( false );
        }
        catch(Exception ex) {
            Tool.printDebugMsg(ex);
            ex.printStackTrace();
        }
    }

    //分区扩展－只能扩展sas
    void pMenuItemExpandPartition_actionPerformed(ActionEvent e) {
        init = false;
        try {
            DialogInput inputdlg = new DialogInput(mainFrame, mainFrame.getProperty("partitionPanelExpandPart"), mainFrame.getProperty("txtDialogInput_Label_Size"));
            BAT vv = this.getSelectedVV();
            String orgSize = "";
            long addSize = 0;
            try {
                // Only pools are expanded; the dialog is prefilled with the pool's free size, and
                // for drives and volumes it still shows but nothing changes after it.
                if ( ldlv instanceof DummySAS || ldlv instanceof SAS ) {
                    if ( vv != null )
                        orgSize = String.valueOf( getAssociatedPool().getPoolFreePartitionSize(1024) );
                    else{
                        JOptionPane.showMessageDialog( mainFrame, mainFrame.getProperty("message_selectAPartition"), mainFrame.getProperty("message_title_error"), JOptionPane.ERROR_MESSAGE );
                        return;
                    }
                }
            }
            catch(Exception ex){
                Tool.printDebugMsg(ex);
                ex.printStackTrace();
            }
            String[] input=new String[2];
            inputdlg.InputField.setText(orgSize);
            input=inputdlg.Show();
            if(inputdlg.flagCancel)
                return;
            // ToolLib validates the entered text before parsing; if parsing still fails, addSize
            // stays 0.
            if ( !ToolLib.checkExpandVirtualPartitionCondition(mainFrame, vv, input[0], input[0]) )
                return;

            try{
                addSize=Long.parseLong(input[0]);
            }catch(Exception ex){ex.printStackTrace();}

            if ( ldlv instanceof DummySAS || ldlv instanceof SAS ) {
                // The BAT grows by the entered amount, its owning BAS gets the new minimum size,
                // and the device object is refreshed before the lists are reread.
                vv.setVirtualVolumeSize( vv.getSize() + addSize );
                vv.getOwnBAS().setMinVirtualVolumeSize( vv.getSize() + addSize, vv );
                mainFrame.getCurrentDevice().realDevice.refreshEIObjectData(vv);//刷新vv信息
                // The index is saved before redrawing, because SetPartitionPanel(false) passes the
                // current selection back into the toggling setSelectedIndex.
                int idx = this.getSelectedIndex();
                SAS pool = this.getAssociatedPool();
                partList = pool.getVirtualPartitionSize( 1024 );
                partVVList = pool.getVirtualPartitionVV();
                SetPartitionPanel( init );
                setSelectedIndex( idx );
            }
        }catch(Exception ex) {
            Tool.printDebugMsg(ex);
            ex.printStackTrace();
        }
    }

    //删除分区菜单操作
    public void pMenuItemDeletePartition_actionPerformed(ActionEvent e) {
        // Pool deletion removes the selected BAT on a worker thread; drives and volumes instead
        // merge the selected partition into a neighbour below.
        if ( ldlv instanceof DummySAS || ldlv instanceof SAS ) {//删除sas中选中的虚拟分区
            BAT vv = this.getSelectedVV();
            if ( !ToolLib.checkDeleteVirtualPartitionCondition( mainFrame, vv ) )
                return;
            mainFrame.showProgressMessage( mainFrame.getProperty("message_deletingVVWithID").replace( "#VVID#", vv.getName().length() == 0 ? "" : "\"" + vv.getName() + "\"" ), 0 );
            new SwingWorker() {
				public Object construct() {
				        // The progress dialog is shown only after the worker starts, so the worker
				        // polls every 100 ms until it is visible before deleting, refreshing and
				        // hiding it.
				        while ( !mainFrame.getProgressMessage().isVisible() ) {
        		                try {
                		                Thread.sleep( 100 );
		                        }
		                        catch ( InterruptedException ex ) {
		                                ex.printStackTrace();
		                        }
		                }
				        ToolLib.deleteVV( mainFrame, vv, true );
        				refreshPartition();
        				mainFrame.getProgressMessage().setVisible( false );
				        return this;
				}
			}.start();
			mainFrame.getProgressMessage().setVisible( true );
			return;
        }

        // Order matters: remote and mapping conflicts on the partition, and on the neighbour the
        // merge would absorb, are rejected before the firmware-specific checks.
        if(getIsRemote(selected)){
            msg.showMessageDialog(mainFrame.getProperty("configSnapshot_createSAS_AllocatedForRemote"));
            return;
        }

        // Any partition other than 0 merges into the previous one, so a remote-assigned previous
        // partition blocks the delete.
        if((selected>0)&&getIsRemote(selected-1)){
            msg.showMessageDialog(mainFrame.getProperty("partitionPanelAffectRemoteDisk_Msg"));
            return;
        }

        if(getIsMapped(selected)) {
            msg.showMessageDialog(mainFrame.getProperty("partitionPanelAlreadyMap_Msg"));
            return;
        }

        // Partition 0 merges with partition 1, so a mapped partition 1 blocks deleting 0.
        if ((selected==0)&&getIsMapped(selected+1)) {
            msg.showMessageDialog(mainFrame.getProperty("partitionPanelAffectMap_Msg"));
            return;
        }

        if ( mainFrame.support361FW )
        {
            // Across all indices, only the neighbour that would take part in the merge can trigger
            // these messages: partition 1 when deleting 0, or the partition just before the
            // selection.
            for ( int i = 0; i < partCnt; i++ ) {
                if ( i != selected )
                {
                    if ( mainFrame.getCurrentDevice().supportSnapshot && selected == 0 && i == 1 && this.getIsBAS(i) ) {
                        msg.showMessageDialog( mainFrame.getProperty("partitionPanelAffectSS_Msg") );
                        return ;
                    }
                    if ( mainFrame.getCurrentDevice().supportSnapshot && selected == 0 && i == 1 && this.getIsSAS(i) ) {
                        msg.showMessageDialog( mainFrame.getProperty("partitionPanelAffectSC_Msg") );
                        return ;
                    }
                    if ( mainFrame.getCurrentDevice().supportSnapshot && selected == i + 1 && this.getIsSAS(i) ) {
                        msg.showMessageDialog( mainFrame.getProperty("partitionPanelAffectSC_Msg") );
                        return ;
                    }
                }
            }
            if ( this.getIsSAS(selected) ) {
                msg.showMessageDialog( mainFrame.getProperty("partitionPanelAlreadySC_Msg") );
                return ;
            }
            if ( this.getIsBAS(selected) ) {
                msg.showMessageDialog( mainFrame.getProperty("partitionPanelAlreadySS_Msg") );
                return ;
            }

            if ( this.isSMSPartition(selected) ) {
                msg.showMessageDialog( mainFrame.getProperty("partitionPanelAlreadySMS_Msg") );
                return ;
            }

            if ( selected == 0 && this.isSMSPartition(selected + 1) ) {
                msg.showMessageDialog( mainFrame.getProperty("partitionPanelAffectSMS_Msg") );
                return ;
            }
            // Locked partitions, per getIsNotAllowModified, are refused last among the 361FW
            // checks.
            if(getIsNotAllowModified(selected)){
                msg.showMessageDialog( mainFrame.getProperty("partitionPanelCannotEdit_Msg") );
                return ;
            }
        }

        init = false;
        // 0 is the YES answer; firmware 361 uses a shorter data-loss text with no partition
        // number.
        if (0 == msg.showConfirmDialog(
                (mainFrame.support361FW ? mainFrame.getProperty("partitionPanelDataLostOnThisPart") : mainFrame.getProperty("partitionPanelDataLost") + "\n" + mainFrame.getProperty("partitionPanelDelPart") + " " + selected + " ?"),
                mainFrame.getProperty("MessageTitleQuestion"),
                JOptionPane.YES_NO_OPTION)){
            //先检查相邻分区所关联的SMS，再合并
            DummySMS sms = null;
            // Size of the merged partition: the selection plus partition 1 when deleting 0,
            // otherwise plus the previous one. For sizes 300 and 500 at indices 1 and 2, deleting
            // 2 gives 800.
            long totalSize=0;
            if (this.ldlv instanceof DummyLD) {
                DummyLD dld = (DummyLD) ldlv;
                if(selected==0){
                    sms = mainFrame.getCurrentDevice().getSMS(dld.getRealLD().getId(), selected+1);
                    totalSize = dld.getRealLD().partitionData[selected][1]
                                                                              + dld.getRealLD().partitionData[selected+1][1];
                }else{
                    sms = mainFrame.getCurrentDevice().getSMS(dld.getRealLD().getId(), selected-1);
                    totalSize = dld.getRealLD().partitionData[selected][1]
                                                                              + dld.getRealLD().partitionData[selected-1][1];
                }
            }
            else if (this.ldlv instanceof DummyLV) {
                DummyLV dlv = (DummyLV) ldlv;
                if(selected==0){
                    sms = mainFrame.getCurrentDevice().getSMS(dlv.getRealLV().getId(), selected+1);
                    totalSize = dlv.getRealLV().partitionData[selected][1]
                                                                       + dlv.getRealLV().partitionData[selected+1][1];
                }else{
                    sms = mainFrame.getCurrentDevice().getSMS(dlv.getRealLV().getId(), selected-1);
                    totalSize = dlv.getRealLV().partitionData[selected][1]
                                                                       + dlv.getRealLV().partitionData[selected-1][1];
                }
            }

            // If the absorbing neighbour is a pair source that still tracks updates, the merged
            // size must not exceed the target partition's size unless the pair is split. For
            // example, 800 against a 600 target is refused.
            if(sms!=null&&sms.isSrcSMS()){
                long freePartitionSize=0l;DummySMP smp=null;DummySMS nDest=null;
                //合并后的size大于target size且未split时，提示不能合并
                if( (smp=sms.getSMP())!=null
                        && !smp.getRealSMP().disableUpdateTracking() ) {
                    nDest=smp.getDestSMS();
                    if(nDest!=null){
                        // The target is looked up as a drive first and, if that returns null, as a
                        // volume, to read its partition size.
                        DummyLD  ld=(DummyLD)mainFrame.getCurrentDevice().getLd(nDest.getRealSMS().getLdLvId());
                        long ndlsize;
                        if(ld==null){
                            DummyLV lv=(DummyLV)mainFrame.getCurrentDevice().getLv(nDest.getRealSMS().getLdLvId());
                            ndlsize=lv.getRealLV().partitionData[nDest.getRealSMS().getPartitionIndex()][1];
                        }
                        else{
                            ndlsize=ld.getRealLD().partitionData[nDest.getRealSMS().getPartitionIndex()][1];
                        }
                        if(totalSize>ndlsize&&!(smp.getRealSMP().isVolSplit())){
                            msg.showMessageDialog(mainFrame.getProperty("SplitMirror_Msg_Src2LargeCannotMergePart")
                                                  , mainFrame.getProperty("MessageTitleWarning"), JOptionPane.WARNING_MESSAGE);
                            return;
                        }
                    }
                }
                mergePartition();
            }

            // A neighbour with no copy object, or a target copy, merges directly; a copy that is
            // neither source nor target leads to no merge.
            if(sms==null||(sms!=null&&sms.isDestSMS()))
                mergePartition();
            return;
        }
    }

    //合并删除的动作
    private void mergePartition(){
        // Runs on a worker thread. A drive belonging to a logical volume, with a nonzero
        // logicalVolumeId, is refused; otherwise the merge and mapping refresh run, and box 0 is
        // selected afterwards.
        new SwingWorker(){
            public Object construct(){
                try {
                    if (PartitionPanel.this.ldlv instanceof DummyLD) {
                        DummyLD dld = (DummyLD) PartitionPanel.this.ldlv;
                        if (dld.logicalVolumeId != 0)
                            msg.showMessageDialog(
                                    mainFrame.getProperty("partitionPanelErrorMsg_1"),
                                    mainFrame.getProperty("MessageTitleWarning"),
                                    JOptionPane.WARNING_MESSAGE);
                        else {
                            // The wait cursor is cleared in finally, so it is reset even when the
                            // merge throws.
                            mainFrame.setCursorStartWait(HWD);
                            dld.mergePartition(selected);
                            dld.mapping(true);
                        }
                    }else if(PartitionPanel.this.ldlv instanceof DummyLV){
                        DummyLV dlv = (DummyLV) PartitionPanel.this.ldlv;
                        mainFrame.setCursorStartWait(HWD);
                        dlv.mergePartition(selected);
                        dlv.mapping();
                    }
                    SetPartitionPanel( init );
                    setSelectedIndex(0);//删除分区后选中第0个分区
                    mainFrame.setCursorStopWait(HWD);
                } catch (Exception e) {e.printStackTrace();return this;}
                finally{
                    mainFrame.setCursorStopWait(HWD);
                }
                return this;
            }
        }.start();
    }

    //创建新分区

    void pMenuItemAddPartition_actionPerformed(ActionEvent e) {
         init = false;
         // Pools get a new BAT through a two-field dialog, while drives and volumes split the
         // selected partition further down.
         if ( ldlv instanceof DummySAS || ldlv instanceof SAS ) {
             String value = "";
             String orgSize = "";
             SAS pool = this.getAssociatedPool();
             long poolSize = pool.getPoolFreePartitionSize( 1024 );
             // The default name counts the existing BATs, so a pool with 3 gets "P3".
             String name = "P" + pool.getVirtualPartitionVV().size();
             Object propertyString[] = {mainFrame.getProperty("txtDialogInput_Label_Size"), mainFrame.getProperty("txtDialogInput_Label_InputName")};
             JComponent propertyComponent[] = {new JTextField("" + poolSize), new JTextField(name)};
             int[] propertySize = {0, 0};
             DialogMultiInput input = new DialogMultiInput(mainFrame,mainFrame.getProperty("partitionPanelAddPart"),propertyString, propertyComponent, propertySize);
             // The results are read before the cancel flag is checked, so the dialog must return a
             // list with two entries even when cancelled.
             ArrayList alProperties=input.showAndGetResult();
             String vv_size=(String)alProperties.get(0);
             String vv_name=(String)alProperties.get(1);
             if( input.flagCancel )//用户cancel
                 return;

             if ( vv_name.trim().length() > 16 ) {
                 msg.showMessageDialog( mainFrame.getProperty("partitionPanel_setPartitionNameExceed16"), mainFrame.getProperty("EvtOptSeverityWarning"), JOptionPane.WARNING_MESSAGE );
                 return;
             }

             //验证分区属性正确输入
             if ( !ToolLib.checkCreateVirtualPartitionCondition( mainFrame, getAssociatedPool(), vv_size, vv_size ) )
                 return;
             // Parsed only after ToolLib has accepted the text; the same value is passed twice to
             // createVV.
             long reseravedPartitionSize = Long.parseLong( vv_size );

             final String finalVvName = vv_name;
             mainFrame.showProgressMessage( mainFrame.getProperty("message_createVV"), 0 );

             new SwingWorker() {
				public Object construct() {
				        try {
				            try {
				                mainFrame.setCursorStartWait( HWD );
				                ToolLib.createVV( mainFrame, mainFrame.getCurrentDevice().realDevice, getAssociatedPool( ), reseravedPartitionSize, reseravedPartitionSize, finalVvName, "", true, true );
				                SAS pool = getAssociatedPool();
				                partList = pool.getVirtualPartitionSize( 1024 );
				                partVVList = pool.getVirtualPartitionVV();
				                SetPartitionPanel( init );
				                // Selects index partVVList.size(), the first entry past the BAT
				                // list after the reload.
				                setSelectedIndex( partVVList.size() );
				            } catch ( Exception e ) {
		                            mainFrame.setCursorStopWait( HWD );
		                            e.printStackTrace();
		                            Tool.printDebugMsg( e.toString() );
		                            // On failure the drive is reloaded through setPartition, so
		                            // the boxes show the device's unchanged state before the
		                            // warning appears.
		                            setPartition( ldlv );     //失败后按原状态重绘分区
		                            revalidate();
		                            repaint();
		                            msg.showMessageDialog( mainFrame.getProperty("partitionPanelErrorMsg_2"), mainFrame.getProperty("MessageTitleNotify"), JOptionPane.WARNING_MESSAGE );
		                            return this;
		                    }
				        } catch ( Exception e ) {
		                            return this;
		                   } finally {
		                            mainFrame.setCursorStopWait( HWD );
		                            mainFrame.getProgressMessage().setVisible( false );
		                   }

				   return this;
				}
			}.start();

			// Shown after the worker starts; the worker hides it in its finally block.
			mainFrame.getProgressMessage().setVisible( true );
			return;
         }
         //非管理分区处理
         if(getIsMapped(selected)){//已经映射
             msg.showMessageDialog ( mainFrame.getProperty("partitionPanelAlreadyMap_Msg"));
             return;
         }

         if(mainFrame.support361FW&&getIsSAS(selected)){//选中的是管理分区
             msg.showMessageDialog ( mainFrame.getProperty("partitionPanelAlreadySC_Msg"));
             return;
         }

         if(mainFrame.support361FW&&getIsBAS(selected)){
             msg.showMessageDialog ( mainFrame.getProperty("partitionPanelAlreadySS_Msg"));
              return;
         }

         if(isSMSPartition(selected)) {
             msg.showMessageDialog( mainFrame.getProperty("partitionPanelAlreadySMS_Msg"));
             return;
         }

         if(getIsNotAllowModified(selected)){
             msg.showMessageDialog( mainFrame.getProperty("partitionPanelCannotEdit_Msg"));
             return;
         }

         if(getIsRemote(selected)){
             msg.showMessageDialog(mainFrame.getProperty("configSnapshot_createSAS_AllocatedForRemote"));
             return;
         }

         // Splitting a drive or volume partition: the checks above reject mapped, pool, BAS, copy,
         // locked or remote partitions. The user then enters the size in MB to cut from the
         // selected partition.
         long cutSpace;
         long chosenPartitionSize;
         try {
            chosenPartitionSize = ( (Long)partList.get(selected) ).longValue();
            String value = msg.showInputDialog(mainFrame.getProperty("partitionPanelConfirm_1") + "(MB):", new Long(chosenPartitionSize));
            if (value==null)//用户取消
              return;
            cutSpace = Long.parseLong(value);
            // The size must leave at least 1 MB behind, so a 1000 MB partition accepts 1 to 999;
            // non-numeric input shows the integer message.
            if ( cutSpace >= chosenPartitionSize ) {
                msg.showMessageDialog( mainFrame.getProperty("partitionPanelWarnMsg_3").replaceAll("#PAR_SIZE#", chosenPartitionSize + " MB"), mainFrame.getProperty("partitionPanelLabel"), JOptionPane.ERROR_MESSAGE);
                return;
            }
            if ( cutSpace < 1 ) {
                msg.showMessageDialog( mainFrame.getProperty("partitionPanelWarnMsg_3").replaceAll("#PAR_SIZE#", "1 MB"), mainFrame.getProperty("partitionPanelLabel"), JOptionPane.ERROR_MESSAGE);
                return;
            }
         } catch(Exception ex) { msg.showMessageDialog( mainFrame.getProperty("Dialog_mustInput_Integer"), mainFrame.getProperty("MessageTitleWarning"), JOptionPane.WARNING_MESSAGE );return; }

          final long cutter = cutSpace;
          final long oldpartitionSize = chosenPartitionSize;

          // Total drive size, used to flag cuts smaller than one percent of the drive. For
          // example, on a 50000 MB drive the limit is 500, so 300 asks for confirmation while 600
          // does not.
          long totalSpaceBefore = 0l;
          if (this.ldlv instanceof DummyLD) {
              DummyLD dld = (DummyLD) ldlv;
              totalSpaceBefore = dld.getSize();
              Tool.printDebugMsg("Prepare to editing partition with LD id: " + dld.getIdString());
          }
          else if (this.ldlv instanceof DummyLV) {
              DummyLV dlv = (DummyLV) ldlv;
              totalSpaceBefore = dlv.getSize();
              Tool.printDebugMsg("Prepare to editing partition with LV id: " + dlv.getIdString());
          }

         //分区过小时需用户确认
         if ( !( ( (cutSpace >= 16) && !((float) cutSpace < totalSpaceBefore / 100L) )
           ||
             0 == msg.showConfirmDialog(mainFrame.getProperty("partitionPanelWarnMsg_4").replaceAll("#PAR_SIZE#", "1 MB"), mainFrame.getProperty("partitionPanelLabel"), JOptionPane.OK_CANCEL_OPTION)
            ) ){
              // Reached when the cut is under 16 MB or below one percent of the drive and the user
              // does not press OK.
              return;
         }

         // The data-loss confirmation is a separate question from the small-size one; only YES (0)
         // starts the split.
         if(0 == msg.showConfirmDialog
            (	(mainFrame.support361FW ? mainFrame.getProperty("partitionPanelDataLostOnThisPart") : mainFrame.getProperty("partitionPanelDataLost") ),
             mainFrame.getProperty("MessageTitleQuestion"),
             JOptionPane.YES_NO_OPTION)){

                new SwingWorker() {
		    public Object construct(){
                try{
                    if (PartitionPanel.this.ldlv instanceof DummyLD) {
                        DummyLD dld = (DummyLD) PartitionPanel.this.ldlv;
                        // Drives that are members of a logical volume cannot be split here; the
                        // worker returns after the warning.
                        if (dld.logicalVolumeId != 0) {
                            msg.showMessageDialog(mainFrame.getProperty("partitionPanelErrorMsg_1"),
                                                    mainFrame.getProperty("MessageTitleNotify"),
                                                    JOptionPane.WARNING_MESSAGE);
                            return this;
                        }
                            else {//可以继续创建分区分支
                                // The size is checked again on the worker thread against the size
                                // captured when the dialog closed.
                                if(cutter>=oldpartitionSize) {
                                    mainFrame.setCursorStopWait(HWD);
                                    msg.showMessageDialog(mainFrame.getProperty("partitionPanelWarnMsg_3").replaceAll("#PAR_SIZE#", oldpartitionSize + " MB"), mainFrame.getProperty("MessageTitleNotify"), JOptionPane.WARNING_MESSAGE);
                                    return this;
                                }
                                else {
                                    try {
                                    mainFrame.setCursorStartWait(HWD);
                                    // On failure the drive is reloaded with setPartition to redraw
                                    // its current state, then the user is warned.
                                    dld.splitPartition(selected,cutter);
                                }
                                catch(Exception ex){
                                    mainFrame.setCursorStopWait(HWD);
                                    ex.printStackTrace();
                                    Tool.printDebugMsg(ex.toString());
                                    //失败后按原状态恢复分区
                                    setPartition(dld);
                                    revalidate();
                                    repaint();
                                    msg.showMessageDialog(mainFrame.getProperty("partitionPanelErrorMsg_2"),
                                                            mainFrame.getProperty("MessageTitleNotify"),
                                                            JOptionPane.WARNING_MESSAGE);
                                    return this;
                                }
                                // Mapping is refreshed only after a successful split, before the
                                // boxes are rebuilt.
                                dld.mapping(true);
                            }
                            }
                    }else if(PartitionPanel.this.ldlv instanceof DummyLV){
                        DummyLV dlv = (DummyLV) PartitionPanel.this.ldlv;
                            if(cutter>=oldpartitionSize){
                                mainFrame.setCursorStopWait(HWD);
                                msg.showMessageDialog("partitionPanelWarnMsg_3".replaceAll("#PAR_SIZE#", oldpartitionSize + " MB"), mainFrame.getProperty("MessageTitleNotify"), JOptionPane.WARNING_MESSAGE);
                                return this;
                            }
                            else {
                                try {
                                    mainFrame.setCursorStartWait(HWD);
                                    dlv.splitPartition(selected,cutter);
                                }
                                catch(Exception ex){
                                    mainFrame.setCursorStopWait(HWD);
                                    //失败后按原状态恢复分区
                                    setPartition(dlv);
                                    revalidate();
                                    repaint();
                                    ex.printStackTrace();
                                    Tool.printDebugMsg(ex.toString());
                                    msg.showMessageDialog(mainFrame.getProperty("partitionPanelErrorMsg_2"),
                                                            mainFrame.getProperty("MessageTitleNotify"),
                                                            JOptionPane.WARNING_MESSAGE);
                                    return this;
                                }
                                dlv.mapping();
                            }
                    }
                    // Copied first, because SetPartitionPanel(false) reselects the current index
                    // through the toggling setSelectedIndex and clears it. Selecting the copy
                    // afterwards highlights the split partition again.
                    int selectedCp = selected;
                    SetPartitionPanel( init );
                    setSelectedIndex(selectedCp);//刚分割分区选中
                }catch(Exception e){e.printStackTrace();return this;}
                finally{mainFrame.setCursorStopWait(HWD);}
                return this;
                }
            }.start();
        }
    }

    //modifiable的get和set方法
    public int getModifiable() {
        return modifiable;
    }

    /**
     * Any nonzero value enables the panel and shows the arrows; 0 disables it and hides them.
     */
    public void setModifiable(int m) {
        modifiable = m;
        this.setEnabled(modifiable==0?false:true);
    }

    @Override
	public void setVisible(boolean b){
        // super.setVisible is never called: the panel itself stays shown and only its box, info
        // area and arrows are toggled.
        if(panePartitionBox!=null){
            panePartitionBox.setVisible(b);
            pInfoPanel.setVisible(b);
            btn_next.setVisible(b);
            btn_previous.setVisible(b);
        }
    }

    //component listener
    void this_ancestorAdded(AncestorEvent event) {
        // When a box is selected, init becomes true so the redraw skips re-passing the selection
        // to setSelectedIndex, which would otherwise clear it.
        init = false;
        if (getSelectedIndex() != -1)
            init = true;
        SetPartitionPanel(init);
    }

    /**
     * Only a panel hosted in a dialog hides its edit menu bar when removed.
     */
    void this_ancestorRemoved(AncestorEvent event){
        if(parent!=null)
            menuBar.setVisible(false);
    }

    void btn_previous_actionPerformed(ActionEvent e) {//left
        // From box 0 this passes -1, which clears the highlight and info text.
        setSelectedIndex(selected - 1);
    }

    void btn_next_actionPerformed(ActionEvent e) {//next
        // From no selection (-1) this moves to box 0.
        setSelectedIndex(selected + 1);
    }

    //菜单显示事件
    private void popupMenu(Component cmp,int x, int y){
        // Guarded again here, so the popup never shows unless editing is allowed.
        if(modifiable>1)
            pMenu.show(cmp,x,y);
    }

	//设置菜单中选项的可用性
    private void setPopupMenu() {
    	// Both the popup and the edit menu are cleared and rebuilt from the current selection and
    	// device limits each time.
    	int maxPartition = mainFrame.getCurrentDevice().getMaxPartition();
        pMenu.removeAll();
        mnuEdit.removeAll();
        boolean isMapped=false;//是否已映射
        if(ldlv instanceof DummyLD){
            isMapped=((DummyLD)ldlv).isPartitionMapped(selected);
        }else if(ldlv instanceof DummyLV){
            isMapped=((DummyLV)ldlv).isPartitionMapped(selected);
        }
        //如果分区满，则不可增加分区
        pMenu.add(pMenuItemAddPartition);
        // Adding is disabled once the partition count reaches the device's maximum; with a maximum
        // of 8 and 8 partitions, the item is greyed out.
        if(partCnt >=maxPartition){
            pMenuItemAddPartition.setEnabled(false);
            mnuAddPartition.setEnabled(false);
        }

        else{
            pMenuItemAddPartition.setEnabled(true);
            mnuAddPartition.setEnabled(true);
        }

        // The mapped note is shown for a mapped selection unless it is a BAS partition.
        if ( isMapped && !getIsBAS(selected))
            pInfoLabelMapped.setText( "(" + mainFrame.getProperty("partitionPanelAlreadyMap_Msg") + ")" );
        else
            pInfoLabelMapped.setText("");

        mnuEdit.add(mnuAddPartition);
        // Delete appears only when a merge partner exists (more than one partition) or the pool
        // has BATs to remove.
        if ( partCnt > 1 || (partVVList != null && partVVList.size() > 0) ) {
            pMenu.add(pMenuItemDeletePartition);
            mnuEdit.add(mnuDelPartition);
        }
        // The name and expand items appear only on devices that support partition names.
        if(mainFrame.getCurrentDevice().realDevice.supportPartitionName()){
            pMenu.add(pMenuItemNamePartition);
            pMenu.add(pMenuItemExpandPartition);
            mnuEdit.add(mnuNamePartition);
            mnuEdit.add(mnuExpandPartition);
        }
    }

    /**
     * Holds a single external listener; each call replaces the previous one, and setSelectedIndex
     * calls it with a null event.
     */
    MouseInputAdapter ada = null;
    public void addMouseListenerOnDrives(MouseInputAdapter mia) {
        ada = mia;
    }

    //返回分区对象对应的SAS
    public SAS getAssociatedPool() {
        // Any ldlv that is not a DummySAS is cast straight to SAS, so callers must only use this
        // when a pool is loaded.
        if ( ldlv instanceof DummySAS )
            return ((DummySAS)ldlv).getRealSAS();
        else
            return (SAS)ldlv;
    }

    /**
     * Component passed to the frame's wait-cursor calls from worker threads.
     */
    Component HWD = this;
}
