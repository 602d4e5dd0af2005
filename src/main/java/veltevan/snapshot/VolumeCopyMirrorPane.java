/*
 * Shows the current device's volume copy and mirror pairs in one pair table and two detail tables,
 * and lets the user create, delete, map, unmap, rename, synchronize, split, pause or switch them
 * through a context menu. Each pair-table row stores only a key made of device uid, agent ip and
 * pair uid joined by '/'. The model's getValueAt override resolves that key through
 * ToolLib.getVirtualSMP on every cell read, so the shown columns follow the live pair objects.
 * Selecting a row fills the source and target detail tables, and the popup menu is rebuilt on each
 * show from the selected pair's state. A polling thread refreshes unfinished pairs every 30
 * seconds while the pane is in a shown hierarchy, and the inner Handler turns menu actions into
 * ToolLib or device calls.
 */
package veltevan.snapshot;

import autoraidclass.Device;
import autoraidclass.EIException;
import autoraidclass.dataService.BAT;
import autoraidclass.dataService.SMP;
import autoraidclass.dataService.dataServiceCode;

import com.borland.jbcl.control.GroupBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.event.AncestorEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;

import veltevan.DummyBAT;
import veltevan.DummyChannel;
import veltevan.DummyFilter;
import veltevan.DummyLun;
import veltevan.DummySAS;
import veltevan.DummySCSIID;
import veltevan.DummySMP;
import veltevan.DummySMS;
import veltevan.LookAndFeel.JTable;
import veltevan.MainFrame;
import veltevan.SetTextCall;
import veltevan.dialog.CreateSplitMirrorFrame;
import veltevan.dialog.SMPDialogInput;
import veltevan.job.JobCreater;
import veltevan.job.JobKeyObject;
import veltevan.message.JOptionPanel;
import veltevan.tool.ToolLib;
import veltevan.view.layout.PanelTitle;

import tool.IftThread;
import tool.SwingWorker;
import tool.Tool;

/**
 * Acts as the pane for the volume copy and mirror view, as a job creator and as a text-refresh
 * target. The three job callbacks below have empty bodies, so job events leave this pane
 * unchanged.
 */
public class VolumeCopyMirrorPane extends JPanel implements VCVMPane, JobCreater, SetTextCall{
    MainFrame parent;
    JOptionPanel msg;
    /**
     * Every menu action delegates to this single Handler. It reads the table selection when the
     * action fires, not when the menu was built, so a selection change between the two is
     * honoured.
     */
    Handler handler = new Handler();
    /**
     * Navigation node whose user object is the localized title. NaviTreeSelectionListener compares
     * the selected node's user object with the same property string, so setText must relabel this
     * node whenever the language changes or the listener stops matching.
     */
    DefaultMutableTreeNode rootNode;
    NaviTreeSelectionListener treeListener;
    PanelTitle panTitleVolumeCopyMirrorPairs;
    PanelTitle panTitleSourceDetails;
    PanelTitle panTitleTargetDetails;

    private JPanel jPanelVolumeCopyMirrorPairs = null;
    private JPanel jPanelSourceDetails = null;
    private JPanel jPanelTargetDetails = null;
    private GroupBox groupBoxTop = null;
    private GroupBox groupBoxBottom1 = null;
    private GroupBox groupBoxBottom2 = null;
    private JScrollPane jTopPanel = null;
    private JScrollPane jBottomPanel1 = null;
    private JScrollPane jBottomPanel2 = null;
    Vector colMirrorPair = null;
    Vector colSourceDetail = null;
    Vector colTargetDetail = null;

    private JTable jTableSMP = null;
    private JTable jTableSourceDetail = null;
    private JTable jTableTargetDetail = null;
    /**
     * These models stay the same objects for the pane's life. initValue and setText clear rows or
     * replace headers rather than swapping models, so the tables built around them never need to
     * be rebound.
     */
    private DefaultTableModel defaultTableModelSMP = null;
    private DefaultTableModel defaultTableModelSourceDetail= null;
    private DefaultTableModel defaultTableModelTargetDetail = null;
    /**
     * Created once, then emptied and refilled on every call to getJPopupMenu1, so item order and
     * presence always reflect the selection at the time of the click.
     */
    private JPopupMenu jPopupMenu1 = null;
    private JMenuItem jMenuItemCreateVC = null;
    private JMenuItem jMenuItemCreateVM = null;
    private JMenuItem jMenuItemDelete = null;
    private JMenuItem jMenuItemAsync = null;
    private JMenuItem jMenuItemMapSourceA = null;
    private JMenuItem jMenuItemMapSourceB = null;
    private JMenuItem jMenuItemMapTargetA = null;
    private JMenuItem jMenuItemMapTargetB = null;
    private JMenuItem jMenuItemSetName = null;
    private JMenuItem jMenuItemSync = null;
    private JMenuItem jMenuItemSplit = null;
    private JMenuItem jMenuItemPauseResume = null;
    /**
     * Created once; getJMenuUnmap empties and repopulates it each time the popup is built, because
     * its items depend on the selected pair's current LUN maps.
     */
    private JMenu jMenuUnmap = null;
    private JMenu jmenuLunMap_mnu = null;

    /**
     * Built once in jbInit with this pane passed in; both create actions reuse it and
     * dialogDispose releases it.
     */
    CreateSplitMirrorFrame createSMSFrame;
    /**
     * Replaced by each rename action and released by dialogDispose; it stays null until the first
     * rename.
     */
    SMPDialogInput dialogName;
    /**
     * The fixed English locale keeps weekday and month names the same whatever the user's default
     * locale, so TimeRenderer output does not change with the system language.
     */
    SimpleDateFormat DATE_FMT = new SimpleDateFormat("EEE, MMM dd HH:mm:ss yyyy", Locale.ENGLISH);
    /**
     * Created with the pane. The constructor registers it with the main frame, sets it to run and
     * starts it. Ancestor events later pause and resume it.
     */
    private  VolumeCopyMirrorPane_pollingThread pollingThread = new VolumeCopyMirrorPane_pollingThread();

    /**
     * Order matters: jbInit creates the root node, title panels and tables that the later calls
     * touch. setText then installs localized headers and menu labels and calls initDetail. The
     * polling thread starts last because its first pass reads the pair model. Any exception is
     * only printed, leaving a partly built pane instead of failing the caller.
     */
    public VolumeCopyMirrorPane(MainFrame parent) {
        this.parent = parent;
        msg = this.parent.msg;

        try {
            jbInit();
            refresh();
            setText();
            initValue();
            parent.registerThread(pollingThread, "LocalVCVMPollingThread");
            pollingThread.setContinue();
            pollingThread.start();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty. pauseResumeActionPerformed calls this after a successful pause or continue request,
     * so at present that call adds no follow-up work.
     */
    @Override
    public void createPreviousJob() {

    }

    @Override
    public void jobAbort(JobKeyObject jeyObject) {

    }

    @Override
    public void jobFinish(JobKeyObject jeyObject) {

    }

    /**
     * Rebuilds the pair table from the device's pair map. All three models are emptied, the device
     * recreates its DummySMP wrappers, and each pair is then deleted, skipped or listed. Only the
     * key string is stored; every other column is computed by the model's getValueAt override.
     */
    public void initValue() {
        getDefaultTableModelSMP().setRowCount(0);
        getDefaultTableModelSourceDetail().setRowCount(0);
        getDefaultTableModelTargetDetail().setRowCount(0);
        parent.getCurrentDevice().initDummySMP();
        Iterator iterator = parent.getCurrentDevice().SMPs.values().iterator();
        while (iterator.hasNext()) {
            DummySMP dummySMP = (DummySMP) iterator.next();
            // A rolled-back pair whose sync has completed is deleted on its own
            // ToolLib.DelSmpThread and is never listed. A rolled-back pair that is still syncing
            // is skipped as well, because the next test requires isRollBack to be false.
            if (ToolLib.isRollBack(parent, dummySMP.getRealSMP())&& dummySMP.getRealSMP().syncComplete()) {
                (new ToolLib.DelSmpThread(parent, dummySMP.getRealSMP())).start();
                continue;
            }
            if (!ToolLib.isRollBack(parent, dummySMP.getRealSMP())) {
                //Exclude VolumePair from remote Me
                if (!ToolLib.isSMPwithRemoteMe(parent, dummySMP.getRealSMP())) {
                    // Pairs with a zero source or destination SMS uid are left out, so only pairs
                    // with both sides assigned get a row. The key joins device uid, agent ip and
                    // pair uid with '/', for example "u/ip/p", which getVirtualSMP later splits
                    // back into three parts.
                    if (dummySMP.getRealSMP().getSrcSMSUid() != 0 && dummySMP.getRealSMP().getDstSMSUid() != 0){
                       getDefaultTableModelSMP().addRow(new Object[]{
                                new String(((SMP) dummySMP.getRealSMP()).device.uid + "/" +
                                        ((SMP) dummySMP.getRealSMP()).device.getAgent().ip +
                                        "/" + dummySMP.getRealSMP().getSMPUid())});}
                }
            }
        }
    }

    /**
     * Reloads the rows, then forces relayout and repaint so that changes in row count show at
     * once.
     */
    public void refresh() {
        initValue();

        revalidate();
        repaint();
    }

    /**
     * Builds the grid. gridBagConstraints2 places the pairs panel at row 0 across both columns.
     * gridBagConstraints1 places the source details at column 0 of row 1, and gridBagConstraints
     * places the target details at column 1. Every constraint has weighty 0.5, so extra height is
     * split evenly between the two rows. The two lower panels each take weightx 0.5, with a
     * 5-pixel inset on their outer sides.
     */
    void jbInit() throws Exception {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        gridBagConstraints.weighty = 0.5;
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 0.5;
        gridBagConstraints1.weighty = 0.5;
        gridBagConstraints1.insets = new Insets(0, 5, 0, 0);
        gridBagConstraints1.gridy = 1;
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridheight = 1;
        gridBagConstraints2.fill = GridBagConstraints.BOTH;
        gridBagConstraints2.gridwidth = 2;
        gridBagConstraints2.weightx = 1.0;
        gridBagConstraints2.weighty = 0.5;
        gridBagConstraints2.insets = new Insets(5, 5, 0, 5);
        gridBagConstraints2.gridy = 0;

        // The root node and tree listener are created here, before setText, so that setText can
        // relabel the node without a null check.
        this.rootNode = new DefaultMutableTreeNode(parent.getProperty("configVolumeCopyMirrorString"));
        this.treeListener = new NaviTreeSelectionListener();
        this.setLayout(new GridBagLayout());
        this.setBackground(MainFrame.mainBackground);
        this.setPreferredSize(new Dimension(300, 400));
        this.setSize(new Dimension(407, 400));
        // Constructed once, with this pane passed in; both create menu actions reuse this frame
        // instead of building a new one.
        createSMSFrame = new CreateSplitMirrorFrame(parent, this, 1);

        // The title panels must exist before the panel getters run, because each getter adds its
        // title panel to its NORTH slot on first call.
        panTitleVolumeCopyMirrorPairs = new PanelTitle(parent,
                parent.getProperty("volumeCopyMirrorPane_table_volumeCopyMirrorPair"));
        panTitleSourceDetails = new PanelTitle(parent,
                parent.getProperty("volumeCopyMirrorPane_table_sourceDetail"));
        panTitleTargetDetails = new PanelTitle(parent, " " +
                parent.getProperty("volumeCopyMirrorPane_table_targetDetail"));
        this.add(getPanelVolumeCopyMirrorPairs(), gridBagConstraints2);
        this.add(getPanelSourceDetails(), gridBagConstraints1);
        this.add(getPanelTargetDetails(), gridBagConstraints);

        this.revalidate();
        this.repaint();
    }

    /**
     * Reapplies every localized string, so it can be called again after a language change. It also
     * resets the table headers, which makes the pair table rebuild its columns.
     */
    public void setText() {
        rootNode.setUserObject(parent.getProperty("configVolumeCopyMirrorString"));

        panTitleVolumeCopyMirrorPairs.setTitle(
                parent.getProperty("volumeCopyMirrorPane_table_volumeCopyMirrorPair"));
        panTitleSourceDetails.setTitle(
                parent.getProperty("volumeCopyMirrorPane_table_sourceDetail"));
        panTitleTargetDetails.setTitle(" " +
                parent.getProperty("volumeCopyMirrorPane_table_targetDetail"));
        getJMenuItemCreateVC().setText(
                parent.getProperty("volumeCopyMirrorPane_menuItem_CreateVC"));
        getJMenuItemCreateVM().setText(
                parent.getProperty("volumeCopyMirrorPane_menuItem_CreateVM"));
        getJMenuItemAsync().setText(
                parent.getProperty("volumeCopyMirrorPane_menuItem_Async"));
        getJMenuItemDelete().setText(
                parent.getProperty("volumeCopyMirrorPane_menuItem_Del"));
        // The Source A label has three forms. Without redundancy it uses the plain LUN label. With
        // redundancy but assignment not by location it uses the Pid label. With redundancy and
        // assignment by location it uses the Slot A label. Source B is only added to the menu when
        // redundancy is on, so its label needs only the location test.
        if (!parent.getCurrentDevice().realDevice.isRedundantEnabled())
            getJMenuItemMapSourceA().setText(parent.getProperty("volumeCopyMirrorPane_menuItem_MapLun"));
        else if ((!parent.getCurrentDevice().realDevice.isAssignByLocation()))
            getJMenuItemMapSourceA().setText(
                    parent.getProperty("volumeCopyMirrorPane_menuItem_MapPidLun"));
        else
            getJMenuItemMapSourceA().setText(
                    parent.getProperty("volumeCopyMirrorPane_menuItem_MapSlotALun"));
        if ((!parent.getCurrentDevice().realDevice.isAssignByLocation()))
            getJMenuItemMapSourceB().setText(
                    parent.getProperty("volumeCopyMirrorPane_menuItem_MapSidLun"));
        else
            getJMenuItemMapSourceB().setText(
                    parent.getProperty("volumeCopyMirrorPane_menuItem_MapSlotBLun"));
        // The target labels follow the same three-way rule as the source labels, using the
        // target-specific property keys.
        if (!parent.getCurrentDevice().realDevice.isRedundantEnabled())
            getJMenuItemMapTargetA().setText(
                    parent.getProperty("volumeCopyMirrorPane_menuItem_MapTargetLun"));
        else if ((!parent.getCurrentDevice().realDevice.isAssignByLocation()))
            getJMenuItemMapTargetA().setText(
                    parent.getProperty("volumeCopyMirrorPane_menuItem_MapTargetPidLun"));
        else
            getJMenuItemMapTargetA().setText(
                    parent.getProperty("volumeCopyMirrorPane_menuItem_MapTargetSlotALun"));
        if ((!parent.getCurrentDevice().realDevice.isAssignByLocation()))
            getJMenuItemMapTargetB().setText(
                    parent.getProperty("volumeCopyMirrorPane_menuItem_MapTargetSidLun"));
        else
            getJMenuItemMapTargetB().setText(
                    parent.getProperty("volumeCopyMirrorPane_menuItem_MapTargetSlotBLun"));
        getJMenuItemSetName().setText(
                parent.getProperty("volumeCopyMirrorPane_menuItem_Edit"));
        getJMenuItemSync().setText(
                parent.getProperty("volumeCopyMirrorPane_menuItem_Sync"));
        getJMenuItemSplit().setText(
                parent.getProperty("volumeCopyMirrorPane_menuItem_Split"));
        getJMenuItemPauseResume().setText(
                parent.getProperty("volumeCopyMirrorPane_menuItem_PauseResume"));
        getJMenuItemSwitch().setText(
                parent.getProperty("volumeCopyMirrorPane_menuItem_Switch"));
        // setColumnIdentifiers makes the JTable recreate its columns, which drops the zero-width
        // settings on column 0. They are therefore applied again right after, keeping the key
        // column invisible.
        getDefaultTableModelSMP().setColumnIdentifiers(parent.getCurrentDevice().getColSMP());
        getJTableMirrorPair().getColumnModel().getColumn(0).setMinWidth(0);
        getJTableMirrorPair().getColumnModel().getColumn(0).setMaxWidth(0);
        getJTableMirrorPair().getColumnModel().getColumn(0).setPreferredWidth(0);
        getJTableMirrorPair().getColumnModel().getColumn(0).setWidth(0);
        // The detail headers are rebuilt from the current properties. initDetail then refills the
        // detail rows for the selected pair, or clears them when nothing is selected.
        getDefaultTableModelSourceDetail().setColumnIdentifiers(colSourceDetail());
        getDefaultTableModelTargetDetail().setColumnIdentifiers(colTargetDetail());
        initDetail();
    }

    /**
     * Opens the shared LUN-mapping frame for the SMS that mapSourceActionPerformed placed with
     * setMapObj. isPortA chooses which host channel side is listed. A null map object or a remote
     * SMS causes nothing to happen.
     */
    public void lunMapWithSMS(boolean isPortA) {
        DummySMS sms = (DummySMS) parent.hostlunpanel.lunframe.getMapObj();
        if (sms != null && !sms.getRealSMS().isRemote()) {
            // The SMS is tied to its BAT through the affinity logical media id. A virtual volume
            // is mapped here, a virtual snapshot is handed to the snapshot pane, and any other
            // kind of BAT does nothing.
            DummyBAT curBAT = parent.getCurrentDevice().getBAT(sms.getRealSMS().getAffLogicalMediaId());
            if (curBAT.getRealBAT().isVirtualVolume()) {
                BAT selectedBAT = curBAT.getRealBAT();
                // Index of this volume's partition inside its owning SAS; it is used below to
                // preselect the partition row.
                int partitionNumber = selectedBAT.getOwnSAS().getVirtualPartitionNumber(selectedBAT);

                parent.hostlunpanel.lunframe.setHostChannelList(parent.getCurrentDevice().HCs, isPortA, false);
                parent.hostlunpanel.lunframe.pack();
                parent.hostlunpanel.lunframe.setModal(true);
                parent.hostlunpanel.lunframe.jButtonMapFilter.setVisible(true);
                parent.hostlunpanel.lunframe.show(0,false);

                // Finds the owning SAS in the volume list model by SAS uid and selects its entry
                // and partition, so the frame opens on this exact volume. Entries that are not
                // DummySAS are skipped. The loop index is passed directly as the list selection
                // index.
                for (int i = 0; i < parent.getCurrentDevice().lstmodVLv.size(); i++) {
                    Object obj = parent.getCurrentDevice().lstmodVLv.elementAt(i);
                    if (obj instanceof DummySAS) {
                        DummySAS sas = (DummySAS) obj;
                        if (sas != null && sas.getRealSAS().getSASUid() == selectedBAT.getOwnSAS().getSASUid()) {
                            parent.hostlunpanel.lunframe.ldlabelpanel.listLd.setSelectedIndex(i);
                            parent.hostlunpanel.lunframe.partitionpanel.setPartition(sas);
                            parent.hostlunpanel.lunframe.partitionpanel.setSelectedIndex(partitionNumber);
                        }
                    }
                } //for

                // The volume and partition lists are locked while the frame is open, so the user
                // can only choose the channel, ID and LUN for the preselected partition.
                parent.hostlunpanel.lunframe.ldlabelpanel.listLd.setEnabled(false);
                parent.hostlunpanel.lunframe.ldlabelpanel.setEnabled(false);
                parent.hostlunpanel.lunframe.partitionpanel.setModifiable(0);
                parent.hostlunpanel.lunframe.jButtonMapLun.setVisible(true);
                parent.hostlunpanel.lunframe.jButtonMapFilter.setVisible(parent.getCurrentDevice().showFilterPanel());
                // The partition group label shows the SMS id string in upper case after the
                // partition-info text and " ID".
                String rootIdString = sms.getRealSMS().getSMSIdString();
                parent.hostlunpanel.lunframe.groupBoxMapLun.setLabel(
                        parent.getProperty("configSnapshotPanel_lunFramMapping"));
                parent.hostlunpanel.lunframe.groupBoxLDLVList.setLabel(
                        parent.getProperty("configSnapshotPanel_SSPartitionInfo") + " ID" +
                        rootIdString.toUpperCase() + ".");

                // The frame was made modal above, so this call returns only after it closes. The
                // next lines then unlock the shared frame's lists and partition editing for its
                // other callers.
                parent.hostlunpanel.lunframe.setVisible(true);
                parent.hostlunpanel.lunframe.ldlabelpanel.listLd.setEnabled(true);
                parent.hostlunpanel.lunframe.ldlabelpanel.setEnabled(true);
                parent.hostlunpanel.lunframe.partitionpanel.setModifiable(1);
            } else {
                if (curBAT.getRealBAT().isVirtualSnapshot()) {
                    // For a snapshot, the BAT itself becomes the map object, and the snapshot
                    // pane's mapping routine is called with 1 and the same port flag.
                    parent.hostlunpanel.lunframe.setMapObj(curBAT);
                    parent.snapshotMaintainPane.lunMapWithBASOrBAT(1, isPortA);
                }
            }
        }
    }

    /**
     * Releases both dialogs this pane may own. Either may still be null; dialogName is only
     * created by the rename action.
     */
    public void dialogDispose() {
        if (createSMSFrame != null) {
            createSMSFrame.dispose();
        }
        if (dialogName != null) {
            dialogName.dispose();
        }
    }

    /**
     * These lazy getters build their component once and return the cached one afterwards. The
     * pairs panel stacks its title above the group box that wraps the scrolled pair table.
     */
    private JPanel getPanelVolumeCopyMirrorPairs() {
        if (jPanelVolumeCopyMirrorPairs == null) {
            jPanelVolumeCopyMirrorPairs = new JPanel();
            jPanelVolumeCopyMirrorPairs.setLayout(new BorderLayout());
            jPanelVolumeCopyMirrorPairs.add(panTitleVolumeCopyMirrorPairs, BorderLayout.NORTH);
            jPanelVolumeCopyMirrorPairs.add(getGroupBoxTop(), BorderLayout.CENTER);
        }

        return jPanelVolumeCopyMirrorPairs;
    }

    private JPanel getPanelSourceDetails() {
        if (jPanelSourceDetails == null) {
            jPanelSourceDetails = new JPanel();
            jPanelSourceDetails.setLayout(new BorderLayout());
            jPanelSourceDetails.add(panTitleSourceDetails, BorderLayout. NORTH);
            jPanelSourceDetails.add(getGroupBoxBottom1(), BorderLayout.CENTER);
        }

        return jPanelSourceDetails;
    }

    private JPanel getPanelTargetDetails() {
        if (jPanelTargetDetails == null) {
            jPanelTargetDetails = new JPanel();
            jPanelTargetDetails.setLayout(new BorderLayout());
            jPanelTargetDetails.add(panTitleTargetDetails, BorderLayout. NORTH);
            jPanelTargetDetails.add(getGroupBoxBottom2(), BorderLayout.CENTER);
        }

        return jPanelTargetDetails;
    }

    /**
     * The three group boxes share the same font, colours and BorderLayout, and each one wraps a
     * single scroll pane.
     */
    private GroupBox getGroupBoxTop() {
        if (groupBoxTop == null) {
            groupBoxTop = new GroupBox();
            groupBoxTop.setLayout(new BorderLayout());
            groupBoxTop.setFont(new Font("SansSerif", 0, 13));
            groupBoxTop.setForeground(Color.black);
            groupBoxTop.setBackground(MainFrame.secondBackground);
            groupBoxTop.add(getJTopPanel(), BorderLayout.CENTER);
        }

        return groupBoxTop;
    }

    private GroupBox getGroupBoxBottom1() {
        if (groupBoxBottom1 == null) {
            groupBoxBottom1 = new GroupBox();
            groupBoxBottom1.setLayout(new BorderLayout());
            groupBoxBottom1.setFont(new Font("SansSerif", 0, 13));
            groupBoxBottom1.setForeground(Color.black);
            groupBoxBottom1.setBackground(MainFrame.secondBackground);
            groupBoxBottom1.add(getJBottomPanel1(), BorderLayout.CENTER);
        }

        return groupBoxBottom1;
    }

    private GroupBox getGroupBoxBottom2() {
        if (groupBoxBottom2 == null) {
            groupBoxBottom2 = new GroupBox();
            groupBoxBottom2.setLayout(new BorderLayout());
            groupBoxBottom2.setFont(new Font("SansSerif", 0, 13));
            groupBoxBottom2.setForeground(Color.black);
            groupBoxBottom2.setBackground(MainFrame.secondBackground);
            groupBoxBottom2.add(getJBottomPanel2(), BorderLayout.CENTER);
        }

        return groupBoxBottom2;
    }

    private JScrollPane getJTopPanel() {
        if (this.jTopPanel == null) {
            this.jTopPanel = new JScrollPane();
            this.jTopPanel.setViewportView(getJTableMirrorPair());
        }

        return this.jTopPanel;
    }

    private JScrollPane getJBottomPanel1() {
        if (this.jBottomPanel1 == null) {
            this.jBottomPanel1 = new JScrollPane();
            this.jBottomPanel1.setViewportView(getJTableSourceDetail());
        }

        return this.jBottomPanel1;
    }

    private JScrollPane getJBottomPanel2() {
        if (this.jBottomPanel2 == null) {
            this.jBottomPanel2 = new JScrollPane();
            this.jBottomPanel2.setViewportView(getJTableTargetDetail());
        }

        return this.jBottomPanel2;
    }

    /**
     * Builds the pair table once over the key-resolving model. Cells are read-only, and several
     * rows may be selected at once for the split, async and group-sync actions.
     */
    public JTable getJTableMirrorPair() {
        if (this.jTableSMP == null) {
            this.jTableSMP = new JTable(getDefaultTableModelSMP()) {
                public boolean isCellEditable(int row, int column) {
                    return false;
                }

                // Returns true only while the viewport is taller than the table's preferred
                // height, so a short table stretches to fill the viewport. Once the rows overflow,
                // it returns false and the scroll pane scrolls.
                public boolean getScrollableTracksViewportHeight() {
                    Component parent = this.getParent();

                    if (parent instanceof JViewport) {
                        return parent.getHeight() > this.getPreferredSize().height;
                    }
                    return false;
                }
            };
            // Mouse clicks reach jTableSMP_mouseClicked through this adapter, which opens the
            // popup and refreshes the details.
            this.jTableSMP.addMouseListener(new VolumeCopyMirrorPane_jTableMirrorPair_mouseAdapter(this));
            // Column 0 holds the row key. These four width calls hide it on screen while keeping
            // it in the model, where getValueAt, getSelectedSMP and the polling thread read it.
            this.jTableSMP.getColumnModel().getColumn(0).setMinWidth(0);
            this.jTableSMP.getColumnModel().getColumn(0).setMaxWidth(0);
            this.jTableSMP.getColumnModel().getColumn(0).setPreferredWidth(0);
            this.jTableSMP.getColumnModel().getColumn(0).setWidth(0);
            this.jTableSMP.setSelectionBackground(MainFrame.selectedBackground);
            this.jTableSMP.setSelectionForeground(MainFrame.selectedForeground);
            this.jTableSMP.setBackground(MainFrame.tableRowBackground);
            this.jTableSMP.setForeground(MainFrame.tableRowForeground);
            jTableSMP.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            // Columns from index 1 onward use the frame's colour renderer. The loop starts at 1
            // because the hidden key column needs no renderer.
            for (int i = 1; i < this.jTableSMP.getColumnCount(); i++) {
                this.jTableSMP.getColumnModel().getColumn(i).
                        setCellRenderer(parent.getColorRenderer());
            }

            this.jTableSMP.addKeyListener(new KeyListener() {
                public void keyPressed(KeyEvent e) {
                }

                // Refreshing on key release keeps the detail tables in step when the selection
                // moves by keyboard, since the mouse adapter only sees clicks.
                public void keyReleased(KeyEvent e) {
                    initDetail();
                }

                public void keyTyped(KeyEvent e) {
                }

            });

        }

        return this.jTableSMP;
    }

    /**
     * The model stores one key per row in column 0 and derives every displayed cell from the live
     * SMP each time a cell is read.
     */
    public DefaultTableModel getDefaultTableModelSMP() {
        if (this.defaultTableModelSMP == null) {
            this.defaultTableModelSMP = new DefaultTableModel() {
                // Every cell read takes the row's column-0 key, whichever column is asked for, and
                // resolves the pair again. A key "a/b/c" is split on '/' into three strings for
                // ToolLib.getVirtualSMP.
                public Object getValueAt(int row, int column) {
                    String value = "";
                    try {
                        value = (String) ((Vector) dataVector.elementAt(row)).
                                elementAt(0);
                        SMP smp = ToolLib.getVirtualSMP(parent, value.split(
                                "[/]"));
                        // If the pair no longer resolves, column 0 still returns the key so that
                        // selection and polling keep working, while every other column shows
                        // blank.
                        if (smp == null) {
                            if(column == 0)  return value;
                            return "";
                        }
                        // Columns 1 to 9 show, in order: name, id string, create time,
                        // sync-complete time, progress, status, split time, sync-commence time and
                        // type. Any index outside 0 to 9 falls through and returns the key.
                        switch (column) {
                        case 0:
                            return value; //device UID/IP/SMP UID
                        case 1:
                            return smp.getName();
                        case 2:
                            return smp.getSMPIdString();
                        case 3:
                            return ToolLib.getSMPCreateTime(smp);
                        case 4:
                            return ToolLib.getSMPSyncCompleteTime(parent, smp);
                        case 5:
                            return ToolLib.getSMPProgressString(smp);
                        case 6:
                            return ToolLib.getSMPStatusString(parent, smp);
                        case 7:
                            return ToolLib.getSMPSplitTime(parent, smp);
                        case 8:
                            return ToolLib.getSMPSyncCommenceTime(parent, smp);
                        case 9:
                            return ToolLib.getSMPType(parent, smp);
                        }
                        return value;
                    } catch (Exception e) {
                        return "";
                    }
                }
            };
            // Passing null data with the device's column list gives an empty model that already
            // has those headers.
            defaultTableModelSMP.setDataVector(null, parent.getCurrentDevice().getColSMP());
        }

        return defaultTableModelSMP;
    }

    /**
     * Read-only detail table. The empty changeSelection override ignores clicks and key
     * navigation, so its rows never become selected.
     */
    private JTable getJTableSourceDetail() {
        if (jTableSourceDetail == null) {
            jTableSourceDetail = new JTable(getDefaultTableModelSourceDetail())
            {
                public boolean isCellEditable(int row, int column){
                    return false;
                }
                public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
                }

                public boolean getScrollableTracksViewportHeight() {
                    Component parent = this.getParent();
                    if (parent instanceof JViewport) {
                        return (((JViewport) parent).getHeight() > this.getPreferredSize().height);
                    }
                    return false;
                }

            };
            jTableSourceDetail.setSelectionBackground(MainFrame.selectedBackground);
            jTableSourceDetail.setSelectionForeground(MainFrame.selectedForeground);
            jTableSourceDetail.setShowVerticalLines(true);
            jTableSourceDetail.setShowHorizontalLines(false);
        }
        return jTableSourceDetail;
    }

    public DefaultTableModel getDefaultTableModelSourceDetail() {
        if (defaultTableModelSourceDetail == null) {
            defaultTableModelSourceDetail = new DefaultTableModel();
            defaultTableModelSourceDetail.setDataVector(null, colSourceDetail());
        }

        return defaultTableModelSourceDetail;
    }

    /**
     * Creates a new header vector from the current properties on every call and stores it in the
     * field, so setText picks up a changed language.
     */
    private Vector colSourceDetail() {
        colSourceDetail = new Vector();
        colSourceDetail.add(parent.getProperty("volumeCopyMirrorPane_table_Item"));
        colSourceDetail.add(parent.getProperty("volumeCopyMirrorPane_table_Desc"));

        return colSourceDetail;
    }

    private JTable getJTableTargetDetail() {
        if (jTableTargetDetail == null) {
            jTableTargetDetail = new JTable(getDefaultTableModelTargetDetail())
            {
                public boolean isCellEditable(int row, int column){
                    return false;
                }
                public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
                }

                public boolean getScrollableTracksViewportHeight() {
                    Component parent = this.getParent();
                    if (parent instanceof JViewport) {
                        return (((JViewport) parent).getHeight() > this.getPreferredSize().height);
                    }
                    return false;
                }
            };
            jTableTargetDetail.setSelectionBackground(MainFrame.selectedBackground);
            jTableTargetDetail.setSelectionForeground(MainFrame.selectedForeground);
            jTableTargetDetail.setShowVerticalLines(true);
            jTableTargetDetail.setShowHorizontalLines(false);
        }

        return jTableTargetDetail;
    }

    public DefaultTableModel getDefaultTableModelTargetDetail() {
        if (defaultTableModelTargetDetail == null) {
            defaultTableModelTargetDetail = new DefaultTableModel();
            defaultTableModelTargetDetail.setDataVector(null, colTargetDetail());
        }

        return defaultTableModelTargetDetail;
    }

    /**
     * Same two localized headers as the source table, built fresh on each call for the same
     * reason.
     */
    private Vector colTargetDetail() {
        colTargetDetail = new Vector();
        colTargetDetail.add(parent.getProperty("volumeCopyMirrorPane_table_Item"));
        colTargetDetail.add(parent.getProperty("volumeCopyMirrorPane_table_Desc"));

        return colTargetDetail;
    }

    /**
     * Rebuilds the popup from the current selection. The two create items always come first. A
     * multi-row selection gets only the Async item. A single resolved pair gets items whose
     * enabled state follows its type and sync state. Two final passes then disable items when the
     * device reports volume copy as expired, and when the pair lacks a source or a target.
     */
    private JPopupMenu getJPopupMenu1() {
        if (jPopupMenu1 == null) {
            jPopupMenu1 = new JPopupMenu();
        }
        jPopupMenu1.removeAll();

        SMP smp = getSelectedSMP();
        ArrayList<SMP> smps = getSelectedSMPs();
        jPopupMenu1.add(getJMenuItemCreateVC());
        jPopupMenu1.add(getJMenuItemCreateVM());
        // With more than one row selected, this early return skips both final disabling passes.
        // The Async item then runs the group sync through its action's size check.
        if (smps.size() > 1) {
            jPopupMenu1.add(getJMenuItemAsync());
            return jPopupMenu1;
        }
        else if (smp != null) {
                jPopupMenu1.add(getJMenuItemDelete());
                // When the type string equals the localized not-available text, Delete is the only
                // pair item added.
                String type = ToolLib.getSMPType(parent, smp);
                if(!type.equalsIgnoreCase(parent.getProperty("NotAvailible"))){
                jPopupMenu1.add(getJMenuItemMapSourceA());
                // Map items are shown even when a side is missing, but disabled. For example, a
                // pair whose sourceSMS is null gets a greyed Map Source item.
                getJMenuItemMapSourceA().setEnabled(smp.sourceSMS != null);

                if (parent.getCurrentDevice().realDevice.isRedundantEnabled()) {
                    jPopupMenu1.add(getJMenuItemMapSourceB());
                    getJMenuItemMapSourceB().setEnabled(smp.sourceSMS != null);
                }

                // Target mapping is offered for split pairs, volume copies and async volume
                // mirrors. A synchronous mirror that is not split gets no target map items.
                if (smp.isVolSplit() || smp.isVolumeCopy() ||
                    (smp.isAsyncVolPair() && smp.isVolumeMirror())) {
                    jPopupMenu1.add(getJMenuItemMapTargetA());
                    getJMenuItemMapTargetA().setEnabled(smp.
                            destinationSMS != null);

                    if (parent.getCurrentDevice().realDevice.isRedundantEnabled()) {
                        jPopupMenu1.add(getJMenuItemMapTargetB());
                        getJMenuItemMapTargetB().setEnabled(smp.
                                destinationSMS != null);
                    }
                }

                jPopupMenu1.add(getJMenuUnmap());
                jPopupMenu1.add(getJMenuItemSetName());
                
                // For a mirror: an async pair turns Async on, and Sync on only after its sync
                // completes. A split pair turns both on. Any other mirror turns both off. Split is
                // enabled only when canDoOp("splitOff") returns 0.
                if (smp.isVolumeMirror()) {
                	jPopupMenu1.add(getJMenuItemSync());
                    jPopupMenu1.add(getJMenuItemAsync());
                	if (smp.isAsyncVolPair()) {
                    	getJMenuItemAsync().setEnabled(true);

                        if (smp.syncComplete()) {
                            getJMenuItemSync().setEnabled(true);
                        }
                        else {
                            getJMenuItemSync().setEnabled(false);
                        }
                    }
                    else if (smp.isVolSplit()){
                        getJMenuItemSync().setEnabled(true);
                    	getJMenuItemAsync().setEnabled(true);
                    	}
                    else {
                        getJMenuItemSync().setEnabled(false);
                    	getJMenuItemAsync().setEnabled(false);
                    }

                    jPopupMenu1.add(getJMenuItemSplit());
                    if (smp.canDoOp("splitOff") == 0) {
                        getJMenuItemSplit().setEnabled(true);
                    }
                    else {
                        getJMenuItemSplit().setEnabled(false);
                    }
                }

                // Pause/Resume is enabled only while the pair's sync has not completed.
                jPopupMenu1.add(getJMenuItemPauseResume());
                if (!smp.syncComplete()) {
                    getJMenuItemPauseResume().setEnabled(true);
                }
                else {
                    getJMenuItemPauseResume().setEnabled(false);
                }

                jPopupMenu1.add(getJMenuItemSwitch());
                // Role switch is enabled only for a pair that is not a volume copy, for which
                // ToolLib.isSMPSrcorDestMapped returns false, and whose sync has completed.
                if (smp != null && !smp.isVolumeCopy() && !ToolLib.isSMPSrcorDestMapped(parent, smp) &&
                        smp.syncComplete()) {
                    getJMenuItemSwitch().setEnabled(true);
                }
                else {
                    getJMenuItemSwitch().setEnabled(false);
                }
              }  
        	}

        // Expiry disables the create, edit, sync, async, split, pause/resume and switch items.
        // Delete and the map and unmap entries keep whatever state was set above.
        if (parent.getCurrentDevice().isVolCopyExpired()) {
            getJMenuItemCreateVC().setEnabled(false);
            getJMenuItemCreateVM().setEnabled(false);
            getJMenuItemSetName().setEnabled(false);
            getJMenuItemSync().setEnabled(false);
            getJMenuItemAsync().setEnabled(false);
            getJMenuItemSplit().setEnabled(false);
            getJMenuItemPauseResume().setEnabled(false);
            getJMenuItemSwitch().setEnabled(false);
        }
        // A pair missing its source or target cannot be edited or synchronized
        if (smp != null && (smp.sourceSMS == null || smp.destinationSMS == null)) {
            getJMenuItemSetName().setEnabled(false);
            getJMenuItemSync().setEnabled(false);
            getJMenuItemAsync().setEnabled(false);
            getJMenuItemSplit().setEnabled(false);
            getJMenuItemPauseResume().setEnabled(false);
            getJMenuItemSwitch().setEnabled(false);
        }

        return jPopupMenu1;
    }

    /**
     * Resolves the first selected row to its pair; JTable.getSelectedRow returns the lowest
     * selected index. Returns null when nothing is selected or when the key no longer resolves.
     */
    public SMP getSelectedSMP() {
        SMP smp = null;
        if (this.getJTableMirrorPair().getSelectedRow() != -1) {
            String value = (String)getJTableMirrorPair().getValueAt(getJTableMirrorPair().getSelectedRow(), 0);
            smp = ToolLib.getVirtualSMP(parent, value.split("[/]"));
        }
        return smp;
    }
    
    /**
     * Resolves every selected row. Rows whose key no longer resolves, or whose lookup throws, are
     * silently left out, so the list can be shorter than the selection. It is empty when no row is
     * selected.
     */
    public ArrayList<SMP> getSelectedSMPs() {
        ArrayList<SMP> smps = new ArrayList<SMP>();
        if (this.getJTableMirrorPair().getSelectedRow() == -1) {
            return smps;
        }
        for (int i = 0; i < getJTableMirrorPair().getSelectedRowCount(); i ++) {
            try {
                String value = (String)getJTableMirrorPair().getValueAt(getJTableMirrorPair().getSelectedRows()[i], 0);
                SMP smp = null;
                if ((smp = ToolLib.getVirtualSMP(parent, value.split("[/]"))) != null) {
                    smps.add(smp);
                }
            }
            catch (Exception e) {
            }
        }
        return smps;
    }

    private JMenuItem getJMenuItemCreateVC() {
        if (this.jMenuItemCreateVC == null) {
            jMenuItemCreateVC = new JMenuItem();
            this.jMenuItemCreateVC.setAction(new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    handler.createVCActionPerformed(e);
                }
            });

            jMenuItemCreateVC.setText(parent.getProperty(
                    "volumeCopyMirrorPane_menuItem_CreateVC"));
        }

        return jMenuItemCreateVC;
    }

    private JMenuItem getJMenuItemCreateVM() {
        if (this.jMenuItemCreateVM == null) {
            jMenuItemCreateVM = new JMenuItem();
            this.jMenuItemCreateVM.setAction(new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    handler.createVMActionPerformed(e);
                }
            });
            jMenuItemCreateVM.setText(parent.getProperty(
                    "volumeCopyMirrorPane_menuItem_CreateVM"));
        }

        return jMenuItemCreateVM;
    }
    
    /**
     * One item serves two actions. With more than one resolved pair selected it runs the group
     * sync; otherwise it runs the single-pair async action.
     */
    private JMenuItem getJMenuItemAsync() {
        if (this.jMenuItemAsync == null) {
            jMenuItemAsync = new JMenuItem();
            this.jMenuItemAsync.setAction(new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    if (getSelectedSMPs().size() > 1) {
                        handler.setGroupSyncActionPerformed(e);
                    }
                    else {  // Async
                        handler.asyncActionPerformed(e);
                    }
                }
            });

            jMenuItemAsync.setText(parent.getProperty(
                    "volumeCopyMirrorPane_menuItem_Async"));
        }

        return jMenuItemAsync;
    }

    private JMenuItem getJMenuItemDelete() {
        if (this.jMenuItemDelete == null) {
            jMenuItemDelete = new JMenuItem();
            this.jMenuItemDelete.setAction(new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    handler.deleteActionPerformed(e);
                }
            });

            jMenuItemDelete.setText(parent.getProperty(
                    "volumeCopyMirrorPane_menuItem_Del"));
        }

        return jMenuItemDelete;
    }

    /**
     * The four map items differ only in their two flags: Source A (true, true), Source B (false,
     * true), Target A (true, false), Target B (false, false). The first flag picks the port side
     * and the second picks the source rather than the destination SMS.
     */
    private JMenuItem getJMenuItemMapSourceA() {
        if (this.jMenuItemMapSourceA == null) {
            jMenuItemMapSourceA = new JMenuItem();
            this.jMenuItemMapSourceA.setAction(new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    handler.mapSourceActionPerformed(e, true, true);
                }
            });
            if (!parent.getCurrentDevice().realDevice.isRedundantEnabled())
                jMenuItemMapSourceA.setText(parent.getProperty(
                        "volumeCopyMirrorPane_menuItem_MapLun"));
            else if ((!parent.getCurrentDevice().realDevice.isAssignByLocation()))
                jMenuItemMapSourceA.setText(parent.getProperty(
                        "volumeCopyMirrorPane_menuItem_MapPidLun"));
            else
                jMenuItemMapSourceA.setText(parent.getProperty(
                        "volumeCopyMirrorPane_menuItem_MapSlotALun"));
        }

        return jMenuItemMapSourceA;
    }

    private JMenuItem getJMenuItemMapSourceB() {
        if (this.jMenuItemMapSourceB == null) {
            jMenuItemMapSourceB = new JMenuItem();
            this.jMenuItemMapSourceB.setAction(new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    handler.mapSourceActionPerformed(e, false, true);
                }
            });

            if ((!parent.getCurrentDevice().realDevice.isAssignByLocation()))
                jMenuItemMapSourceB.setText(parent.getProperty(
                        "volumeCopyMirrorPane_menuItem_MapSidLun"));
            else
                jMenuItemMapSourceB.setText(parent.getProperty(
                        "volumeCopyMirrorPane_menuItem_MapSlotBLun"));
        }

        return jMenuItemMapSourceB;
    }

    private JMenuItem getJMenuItemMapTargetA() {
        if (this.jMenuItemMapTargetA == null) {
            jMenuItemMapTargetA = new JMenuItem();
            this.jMenuItemMapTargetA.setAction(new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    handler.mapSourceActionPerformed(e, true, false);
                }
            });

            if (!parent.getCurrentDevice().realDevice.isRedundantEnabled())
                jMenuItemMapTargetA.setText(parent.getProperty(
                        "volumeCopyMirrorPane_menuItem_MapTargetLun"));
            else if ((!parent.getCurrentDevice().realDevice.isAssignByLocation()))
                jMenuItemMapTargetA.setText(parent.getProperty(
                        "volumeCopyMirrorPane_menuItem_MapTargetPidLun"));
            else
                jMenuItemMapTargetA.setText(parent.getProperty(
                        "volumeCopyMirrorPane_menuItem_MapTargetSlotALun"));
        }

        return jMenuItemMapTargetA;
    }

    private JMenuItem getJMenuItemMapTargetB() {
        if (this.jMenuItemMapTargetB == null) {
            jMenuItemMapTargetB = new JMenuItem();
            this.jMenuItemMapTargetB.setAction(new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    handler.mapSourceActionPerformed(e, false, false);
                }
            });

            if ((!parent.getCurrentDevice().realDevice.isAssignByLocation()))
                jMenuItemMapTargetB.setText(parent.getProperty(
                        "volumeCopyMirrorPane_menuItem_MapTargetSidLun"));
            else
                jMenuItemMapTargetB.setText(parent.getProperty(
                        "volumeCopyMirrorPane_menuItem_MapTargetSlotBLun"));
        }

        return jMenuItemMapTargetB;
    }

    /**
     * Rebuilds the Unmap submenu for the selected pair from the LUN maps of its source and target
     * SMS. The submenu stays hidden when neither side has a mapping.
     */
    private JMenu getJMenuUnmap() {
        if (jMenuUnmap == null)
            jMenuUnmap = new JMenu();

        DummySMS sourceSMS = null;
        // The SMS wrappers are found by matching affinity logical media ids. If several match, the
        // last one in the map's iteration order is used.
        if (getSelectedSMP().sourceSMS != null) {
            Iterator iterator = parent.getCurrentDevice().SMSs.values().
                                iterator();
            while (iterator.hasNext()) {
                DummySMS tmpSMS = (DummySMS) iterator.next();

                if (tmpSMS.getRealSMS().getAffLogicalMediaId() ==
                            getSelectedSMP().sourceSMS.getAffLogicalMediaId())
                    sourceSMS = tmpSMS;
            }
        }
        Vector sourceLunMap = new Vector();
        if (sourceSMS != null)
            sourceLunMap = sourceSMS.getLunMap();

        DummySMS targetSMS = null;
        if (getSelectedSMP().destinationSMS != null) {
            Iterator iterator = parent.getCurrentDevice().SMSs.values().
                                iterator();
            while (iterator.hasNext()) {
                DummySMS tmpSMS = (DummySMS) iterator.next();

                if (tmpSMS.getRealSMS().getAffLogicalMediaId() ==
                            getSelectedSMP().destinationSMS.getAffLogicalMediaId())
                    targetSMS = tmpSMS;
            }
        }
        Vector targetLunMap = new Vector();
        if (targetSMS != null)
            targetLunMap = targetSMS.getLunMap();

        JMenu mnuLunMap_mnu = getJmenuLunMap_mnu();
        mnuLunMap_mnu.removeAll();
        mnuLunMap_mnu.setVisible(false);

        jMenuUnmap.removeAll();
        jMenuUnmap.setVisible(false);
        jMenuUnmap.setText(parent.getProperty(
                "volumeCopyMirrorPane_menuItem_Unmap"));
        // Each map entry is read as channel, id, LUN and filter index at positions 0 to 3. An
        // entry with position 3 not -1 and position 4 not 1 gets a filter label, or an
        // extended-LUN label when the device supports the new filter, plus a _FIL command. Every
        // other entry becomes a plain LUN entry.
        if (sourceLunMap.size() > 0 || targetLunMap.size() > 0) {
            for (int i = 0; i < sourceLunMap.size(); i++) {
                int[] map = (int[]) ((int[]) sourceLunMap.get(i));
                JMenuItem jmi = new JMenuItem();
                if (map[3] != -1 && map[4] != 1) {
                    if (parent.getCurrentDevice().realDevice.
                            isSupportNewFilter) {
                        jmi.setText("Source: CHL " + map[0] + " / ID " + map[1] +
                                    " / LUN " + map[2] + " / Extended LUN " +
                                    map[3]);
                    } else
                        jmi.setText("Source: CHL " + map[0] + " / ID " + map[1] +
                                    " / LUN " + map[2] + " / FILTER " + map[3]);

                    // The command ends with a space and the entry's index in the map vector.
                    // unmapActionPerformed parses that index and reads the same entry again; for
                    // example "UNMAP_SRC_FIL 2" means source side, filter confirmation text, entry
                    // 2.
                    jmi.setActionCommand("UNMAP_SRC_FIL " + i);
                    jmi.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            handler.unmapActionPerformed(e);
                        } //public
                    }); //addActionListener
                } else { //map[3]
                    jmi.setText("Source: CHL " + map[0] + " / ID " + map[1] +
                                " / LUN " + map[2]);
                    jmi.setActionCommand("UNMAP_SRC_LUN " + i);

                    jmi.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            handler.unmapActionPerformed(e);
                        } //public
                    }); //addActionListener
                }
                jMenuUnmap.add(jmi);
            } //for i

            // The target entries use the same layout and rules as the source loop, but with the
            // "Target:" prefix and UNMAP_Target commands.
            for (int i = 0; i < targetLunMap.size(); i++) {
                int[] map = (int[]) ((int[]) targetLunMap.get(i));
                JMenuItem jmi = new JMenuItem();
                if (map[3] != -1 && map[4] != 1) {
                    if (parent.getCurrentDevice().realDevice.
                            isSupportNewFilter) {
                        jmi.setText("Target: CHL " + map[0] + " / ID " + map[1] +
                                    " / LUN " + map[2] + " / Extended LUN " +
                                    map[3]);
                    } else
                        jmi.setText("Target: CHL " + map[0] + " / ID " + map[1] +
                                    " / LUN " + map[2] + " / FILTER " + map[3]);

                    jmi.setActionCommand("UNMAP_Target_FIL " + i);
                    jmi.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            handler.unmapActionPerformed(e);
                        }
                    });
                } else { //map[3]
                    jmi.setText("Target: CHL " + map[0] + " / ID " + map[1] +
                                " / LUN " + map[2]);
                    jmi.setActionCommand("UNMAP_Target_LUN " + i);

                    jmi.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            handler.unmapActionPerformed(e);
                        }
                    });
                }
                jMenuUnmap.add(jmi);
            } //for i
            mnuLunMap_mnu.setVisible(true);
            jMenuUnmap.setVisible(true);
        }

        return jMenuUnmap;
    }

    private JMenu getJmenuLunMap_mnu() {
        if (jmenuLunMap_mnu == null)
            jmenuLunMap_mnu = new JMenu();

        return jmenuLunMap_mnu;
    }

    private JMenuItem getJMenuItemSetName() {
        if (this.jMenuItemSetName == null) {
            jMenuItemSetName = new JMenuItem();
            this.jMenuItemSetName.setAction(new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    handler.setNameActionPerformed(e);
                }
            });

            jMenuItemSetName.setText(parent.getProperty(
                    "volumeCopyMirrorPane_menuItem_Edit"));
        }

        return jMenuItemSetName;
    }

    private JMenuItem getJMenuItemSync() {
        if (this.jMenuItemSync == null) {
            jMenuItemSync = new JMenuItem();
            this.jMenuItemSync.setAction(new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    handler.syncActionPerformed(e);
                }
            });

            jMenuItemSync.setText(parent.getProperty(
                    "volumeCopyMirrorPane_menuItem_Sync"));
        }

        return jMenuItemSync;
    }

    private JMenuItem getJMenuItemSplit() {
        if (this.jMenuItemSplit == null) {
            jMenuItemSplit = new JMenuItem();
            this.jMenuItemSplit.setAction(new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    handler.splitActionPerformed(e);
                }
            });

            jMenuItemSplit.setText(parent.getProperty(
                    "volumeCopyMirrorPane_menuItem_Split"));
        }

        return jMenuItemSplit;
    }

    private JMenuItem getJMenuItemPauseResume() {
        if (this.jMenuItemPauseResume == null) {
            jMenuItemPauseResume = new JMenuItem();
            this.jMenuItemPauseResume.setAction(new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    handler.pauseResumeActionPerformed(e);
                }
            });

            jMenuItemPauseResume.setText(parent.getProperty(
                    "volumeCopyMirrorPane_menuItem_PauseResume"));
        }

        return jMenuItemPauseResume;
    }

    private JMenuItem jMenuItemSwitch;
    private JMenuItem getJMenuItemSwitch() {
        if (this.jMenuItemSwitch == null) {
            jMenuItemSwitch = new JMenuItem();
            this.jMenuItemSwitch.setAction(new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    handler.roleSwitchActionPerformed(e);
                }
            });

            jMenuItemSwitch.setText(parent.getProperty(
                    "volumeCopyMirrorPane_menuItem_Switch"));
        }

        return jMenuItemSwitch;
    }

    /**
     * Resumes polling when the pane joins a shown hierarchy. The call runs on a SwingWorker
     * thread, not on the event thread.
     */
    synchronized void this_ancestorAdded(AncestorEvent e) {
        SwingWorker worker = new SwingWorker() {
            public Object construct() {
                pollingThread.setContinue();
                return this;
            }
        };
        worker.start();
    }

    /**
     * Pauses polling while the pane is off screen, so a hidden pane does not query the device.
     */
    void this_ancestorRemoved(AncestorEvent e) {
        pollingThread.setPause();
    }

    /**
     * These two getters return the node and listener created in jbInit, for use by a navigation
     * tree.
     */
    public DefaultMutableTreeNode getRootNode() {
        return rootNode;
    }

    public TreeSelectionListener getTreeSelectionListener() {
        return treeListener;
    }

    /**
     * Opens the popup for a platform popup trigger, a right-button click, or a left click that
     * lands in column 0; a null event does nothing. A left click with a selection then refills the
     * detail tables for that row's pair.
     */
    public void jTableSMP_mouseClicked(MouseEvent e) {
        int colIndex = 0;
        if (e != null) {
            colIndex = getJTableMirrorPair().columnAtPoint(new Point(e.getX(),
                    e.getY()));
        }
        if (e != null &&
                (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3 ||
                 (colIndex == 0 && e.getButton() == MouseEvent.BUTTON1))) {
            getJPopupMenu1().show(getJTableMirrorPair(), e.getX(), e.getY());
        }

        if (e != null && e.getButton() == MouseEvent.BUTTON1) {
            if (getJTableMirrorPair().getSelectedRow() != -1) {
                String value = (String)getJTableMirrorPair().getValueAt(getJTableMirrorPair().getSelectedRow(), 0);
                initDetail(ToolLib.getVirtualSMP(parent, value.split("[/]")));
            }
        }
       }

    /**
     * With no selection, both detail tables are emptied. Otherwise ToolLib.initDetail writes the
     * selected pair's details into them. A selection whose key no longer resolves leaves the old
     * detail rows in place.
     */
    public void initDetail() {
       if (this.getJTableMirrorPair().getSelectedRow() == -1) {
            getDefaultTableModelSourceDetail().setRowCount(0);
            getDefaultTableModelTargetDetail().setRowCount(0);
            return;
        }
        initDetail(getSelectedSMP());
    }

    /**
     * A null pair is ignored. The models are taken from the tables, which hold the same cached
     * detail models.
     */
    private void initDetail(SMP smp) {
        if (smp == null)
            return;

        ToolLib.initDetail(parent, smp,
                (DefaultTableModel) getJTableSourceDetail().getModel(),
                (DefaultTableModel) getJTableTargetDetail().getModel());
    }

    /**
     * Paints a pair's text red when it lacks a source or target SMS. Otherwise the text is white
     * when selected and black when not. Rows whose key does not resolve keep the superclass
     * colours.
     */
    class SMPColorRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row, int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
                                              row, column);
            String value_mirrorPair = (String)getDefaultTableModelSMP().getValueAt(row, 0);
            SMP smp = ToolLib.getVirtualSMP(parent, value_mirrorPair.split("[/]"));
            if(smp!= null){
        		if(smp.sourceSMS == null || smp.destinationSMS == null){
        			setForeground(Color.RED);
        		}
        		else{
        			if (isSelected) {
                        setForeground(Color.WHITE);
        			} else{
        	    	   setForeground(Color.BLACK);
        			}
        		}
            }

            return this;
        }
    }

	/**
	 * Renders stored times as seconds counted from Device.BASETIME. The cell value is parsed as a
	 * long and shown as DATE_FMT of 1000*(value+BASETIME) milliseconds, so a value of 60 becomes
	 * one minute after the base instant. Column 1 must hold a DummySMP, because the split and sync
	 * texts depend on its state.
	 */
	public class TimeRenderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
							       int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			DummySMP dummySMP = (DummySMP) table.getValueAt(row, 1); //SMP Name
			long time = Long.parseLong(value.toString());
			// In column 6, a time of 0 means no time and renders blank.
			if (column == 6) {
				if (time == 0) {
					setText("");
				} else
					setText(DATE_FMT.format(new Date(1000*(time+ Device.BASETIME))));
			}
			else if (column == 7 || column == 4) {
				// Columns 4 and 7 show the not-split text for an unsplit pair, whatever the stored
				// time.
				if (!dummySMP.getRealSMP().isVolSplit()) {
					setText(parent.getProperty("SplitMirror_SMPTable_NotSplit"));
				} else {
					setText(DATE_FMT.format(new Date(1000*(time+ Device.BASETIME))));
				}
			} else if (column == 8) {
				// Column 8 treats both 0 and -1 as never initialised.
				if (time == 0 || time == -1) {
					setText(parent.getProperty("SplitMirror_SMPTable_HasNotBeenInit"));
				} else {
					setText(DATE_FMT.format(new Date(1000*(time+ Device.BASETIME))));
				}
		       } else if (column==9) {
		       	// In column 9, a time of 0 shows the in-progress text or the no-sync text
		       	// depending on the pair. A nonzero time gets a "Paused Time:" prefix while the
		       	// sync is paused.
		       	if (time == 0) {
		       		if (dummySMP.getRealSMP().syncIsInProgress())
		       			setText(parent.getProperty("SplitMirror_SMPTable_SyncInProgress"));
		       		else
		       			setText(parent.getProperty("SplitMirror_SMPTable_NoSyncOpHasBeenInit"));
		       	} else {
		       		if (dummySMP.getRealSMP().syncIsPaused()) {
		       			setText("Paused Time: " + DATE_FMT.format(new Date(1000*(time+(Device.BASETIME)))));
		       		} else {
		       			setText(DATE_FMT.format(new Date(1000*(time + Device.BASETIME))));
		       		}
		       	}
		       }

			return this;
		}
	}
      /**
       * Renderer whose cell value must be a java.awt.Color. The colour becomes the opaque
       * background, and the tooltip lists its RGB parts: Color(255,0,0) gives "RGB value: 255, 0,
       * 0". With isBordered, the pause-sync icon is set, and a 2/3-pixel matte border matching the
       * selection or normal table background is created once for each state.
       */
      public class ColorRenderer extends JLabel implements TableCellRenderer
    {
      Border unselectedBorder = null;
      Border selectedBorder = null;
      boolean isBordered = true;

      public ColorRenderer(boolean isBordered)
      {
        this.isBordered = isBordered;
        setOpaque(true); //MUST do this for background to show up.
      }

      public Component getTableCellRendererComponent(
                                JTable table, Object color,
                                boolean isSelected, boolean hasFocus,
                                int row, int column)
      {
        Color newColor = (Color)color;
        setBackground(newColor);
        if (isBordered) {
          if (isSelected) {
            if (selectedBorder == null) {
              selectedBorder = BorderFactory.createMatteBorder(2,3,2,3,
                                          table.getSelectionBackground());
            }
          } else {
            if (unselectedBorder == null) {
              unselectedBorder = BorderFactory.createMatteBorder(2,3,2,3,
                                          table.getBackground());
            }
          }
          setIcon(parent.getImageIcon("listViewPauseSyncIcon"));
        }
        setToolTipText("RGB value: " + newColor.getRed() + ", "
                                    + newColor.getGreen() + ", "
                                    + newColor.getBlue());
        return this;
      }

      @Override
      public Component getTableCellRendererComponent(
                                javax.swing.JTable table, Object color,
                                boolean isSelected, boolean hasFocus,
                                int row, int column)
      {
        return null;
      }
    }

    /**
     * Polling loop driven by IftThread's status field. RUN refreshes unfinished pairs and sleeps
     * 30 s; on every second pass (time counts 2, 1, 0, so every 60 s) it repaints the whole pair
     * table. PAUSE waits on this thread object. STOP ends the loop.
     */
    class VolumeCopyMirrorPane_pollingThread extends IftThread {
        int time = 2;//60s
        /**
         * run is synchronized, so the thread holds its own monitor. wait() releases that monitor
         * while paused and resumes only after a notify on this object.
         */
        public synchronized void run() {
            try {
                while (true) {
                    if (status == STATUS_RUN) {
                        // fetch data to the vector
                        getTableVector();
                        sleep(30000);
                        time--;
                        if(time == 0) {
                            Device device = parent.getCurrentDevice().realDevice;
                            // For agents older than 4.0.7 (checkVersion returns below 0), the
                            // device date format is reinitialised once a minute, just before the
                            // repaint.
                            if(device.getAgent().checkVersion(4, 0, 7) < 0) {
                                device.initDateFmt();
                            }
                        	getDefaultTableModelSMP().fireTableDataChanged();
                        	time = 2;
                        }
                    }
                    else if (status == STATUS_PAUSE) {
                        wait();
                    }
                    if (status == STATUS_STOP)
                        break;

                }
            }
            catch (InterruptedException e) {
                // An interrupt, whether during sleep or wait, ends polling for good; the loop is
                // never re-entered.
                e.printStackTrace();
            }
        }

        /**
         * Asks the device to update each listed pair whose sync is unfinished; finished and
         * unresolved pairs are left alone. A single repaint event is fired after the pass if any
         * update succeeded, instead of one per row.
         */
        private void getTableVector() {
            try {
                boolean isUpdate = false;
                String errorSmpValue = null;
                for (int i = 0; i < getDefaultTableModelSMP().getRowCount(); i ++) {
                    String value = (String)getDefaultTableModelSMP().getValueAt(i, 0);
                    if (value != null) {
                        SMP smp = ToolLib.getVirtualSMP(parent, value.split("[/]"));
                        if (smp != null && !smp.syncComplete()) {
                            try {
                                smp.device.updateSMP(smp);
                                isUpdate = true;
                            } catch (Exception e2) {
                                // only report when both source and target are assigned
                                if (smp.sourceSMS != null && smp.destinationSMS != null)
                                    e2.printStackTrace();
                                // An EIException with status 65535 records the row key. After the
                                // loop, initValue rebuilds the whole table from the device instead
                                // of deleting single rows.
                                if (e2 instanceof EIException &&
                                    ((EIException)e2).status == 65535) {
                                        errorSmpValue = value;
                                    }
                                continue;
                            }
                        }
                    }
                }
                if (errorSmpValue != null) {
                    // clear error smp
                    initValue();
                }
                if (isUpdate)
                    getDefaultTableModelSMP().fireTableDataChanged();
            }
            catch (Exception e) {
                // Any other failure in the pass is logged and ends only this pass; the polling
                // loop carries on.
                Tool.printDebugMsg("getTableVector ", e);
            }
        }
    }

    /**
     * Swaps this pane into the main action view when its tree node is chosen. It acts only at user
     * level 0, only on devices that support volume copy, and only when the node's user object
     * equals the localized title.
     */
    class NaviTreeSelectionListener implements TreeSelectionListener {
        public void valueChanged(final TreeSelectionEvent e) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) ((JTree)
                    e.getSource()).
                                           getLastSelectedPathComponent();
            if (node == null || parent.UserLevel != 0)
                return;
            if (!parent.getCurrentDevice().realDevice.isVolCopySupported_EI())
                return;
            if (node.getUserObject().equals(parent.getProperty(
                        "configVolumeCopyMirrorString"))) {
                // The loading dialog is set modal, so its setVisible(true) at the end blocks the
                // calling thread until the worker's finally block hides it. The same finally block
                // restores the cursor even when swapping the view fails.
                parent.setCursorStartWait();
                parent.m_loadingDlg.setModal(true);
                parent.m_loadingDlg.setMyIcon(parent.getImageIcon("loadingGif"));
                SwingWorker worker = new SwingWorker() {
                    public Object construct() {
                        try {
                            parent.actionViewPane.getViewport().removeAll();
                            parent.actionViewPane.getViewport().
                                    add(VolumeCopyMirrorPane.this);
                        } catch (Exception ex) {
                            Tool.printDebugMsg(ex);
                        } finally {
                            parent.m_loadingDlg.setVisible(false);
                            parent.setCursorStopWait();
                        }
                        return this;
                    }
                };
                worker.start();

                parent.m_loadingDlg.setVisible(true);
            } else {
                return;
            }
        }
    }

    /**
     * Bodies of the menu actions. Each action that needs one pair returns quietly when no row is
     * selected, and shows an info message when the selected key no longer resolves.
     */
    class Handler {
        public void createVCActionPerformed(ActionEvent e) {
            // Both create actions open the same frame and differ only in the fourth argument: 2
            // from the CreateVC item, 1 from the CreateVM item.
            createSMSFrame.show(false, 2, 1, 2, 1);
        }

        public void createVMActionPerformed(ActionEvent e) {
            createSMSFrame.show(false, 2, 1, 1, 1);
        }

        public void deleteActionPerformed(ActionEvent e) {
            if (getJTableMirrorPair().getSelectedRow() == -1) {
                return;
            }
            SMP smp = getSelectedSMP();
            if (smp == null) {
                msg.showMessageDialog(parent,
                        parent.getProperty(
                                "volumeCopyMirrorPane_Msg_SetMirrorPairSelectFirst"),
                        parent.getProperty("MessageTitleInfo"),
                        JOptionPane.INFORMATION_MESSAGE);

                return;
            }

            // The pair is deleted through ToolLib.delSMP only after a YES answer; any other answer
            // leaves it alone.
            int flag = msg.showConfirmDialog(parent.getProperty(
                    "SplitMirror_Msg_askDelVP") + " ?",
                    parent.getProperty("notificationDialogTitle_Question"),JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);

             if (flag == JOptionPane.YES_OPTION){
            ToolLib.delSMP(parent, smp);
             }
         }

        /**
         * ipS picks the pair's source (true) or destination (false) SMS, and pA is passed to
         * lunMapWithSMS as the port A flag. After the mapping frame returns, the snapshot pane's
         * BAT table and this pane's details are refreshed to show the new mapping.
         */
        public void mapSourceActionPerformed(ActionEvent e, boolean pA,
                                             boolean ipS) {
            if (getJTableMirrorPair().getSelectedRow() == -1) {
                return;
            }
            SMP smp = getSelectedSMP();
            if (smp == null) {
                msg.showMessageDialog(parent,
                        parent.getProperty(
                                "volumeCopyMirrorPane_Msg_SetMirrorPairSelectFirst"),
                        parent.getProperty("MessageTitleInfo"),
                        JOptionPane.INFORMATION_MESSAGE);

                return;
            }
            DummySMS sms = null;
            if (ipS) {
                Iterator iterator = parent.getCurrentDevice().SMSs.values().iterator();

                while (iterator.hasNext()) {
                    DummySMS tmpSMS = (DummySMS) iterator.next();
                    if (tmpSMS.getRealSMS().getAffLogicalMediaId() == smp.sourceSMS.getAffLogicalMediaId()) {
                        sms = tmpSMS;
                    }
                }
            } else {
                Iterator iterator = parent.getCurrentDevice().SMSs.values().
                                    iterator();
                while (iterator.hasNext()) {
                    DummySMS tmpSMS = (DummySMS) iterator.next();
                    if (tmpSMS.getRealSMS().getAffLogicalMediaId() == smp.destinationSMS.getAffLogicalMediaId())
                        sms = tmpSMS;
                }
            }
            // If no SMS matched, null becomes the map object and lunMapWithSMS does nothing.
            parent.hostlunpanel.lunframe.setMapObj(sms);
            lunMapWithSMS(pA);
            parent.snapshotMaintainPane.initBATTableModel(); // for update lun mapping info.
            parent.volumeCopyMirrorPane.initDetail(smp); //refresh new mapping
        }

        /**
         * Removes one host mapping of the pair's source or target, as identified by the action
         * command built in getJMenuUnmap.
         */
        public void unmapActionPerformed(ActionEvent e) {
            if (getJTableMirrorPair().getSelectedRow() == -1) {
                return;
            }
            SMP smp = getSelectedSMP();
            if (smp == null) {
                msg.showMessageDialog(parent,
                        parent.getProperty(
                                "volumeCopyMirrorPane_Msg_SetMirrorPairSelectFirst"),
                        parent.getProperty("MessageTitleInfo"),
                        JOptionPane.INFORMATION_MESSAGE);

                return;
            }
            int returnVal = -2;
            // Commands that contain "LUN" get the LUN confirmation text, and the _FIL ones get the
            // filter text. Only returnVal 0, JOptionPane.YES_OPTION, goes on to the removal.
            if(e.getActionCommand().indexOf("LUN")!= -1)
                returnVal = msg.showConfirmDialog(parent.getProperty(
                        "RemoteReplication_Msg_unmapLun"), parent.getProperty(
                        "notificationDialogTitle_Question"), JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
             else
                returnVal = msg.showConfirmDialog(parent.getProperty(
                      "RemoteReplication_Msg_unmapFilter"), parent.getProperty(
                      "notificationDialogTitle_Question"), JOptionPane.YES_NO_OPTION,
                      JOptionPane.QUESTION_MESSAGE);
            if (returnVal == 0) {
                DummySMS sms = null;
                if (e.getActionCommand().startsWith("UNMAP_SRC")) {
                    Iterator iterator = parent.getCurrentDevice().SMSs.values().
                                        iterator();
                    while (iterator.hasNext()) {
                        DummySMS tmpSMS = (DummySMS) iterator.next();
                        if (tmpSMS.getRealSMS().getAffLogicalMediaId() ==
                            smp.sourceSMS.getAffLogicalMediaId()) {
                            sms = tmpSMS;
                        }
                    }
                } else {
                    Iterator iterator = parent.getCurrentDevice().SMSs.values().
                                        iterator();
                    while (iterator.hasNext()) {
                        DummySMS tmpSMS = (DummySMS) iterator.next();
                        if (tmpSMS.getRealSMS().getAffLogicalMediaId() ==
                            smp.destinationSMS.getAffLogicalMediaId()) {
                            sms = tmpSMS;
                        }
                    }
                }

                // The map index is the text after the first space, so "UNMAP_Target_LUN 1" gives
                // 1. It is looked up in the current LUN map of the SMS found above.
                int pos = e.getActionCommand().indexOf(" ");
                int index = Integer.parseInt(e.getActionCommand().substring(pos +
                        1, e.getActionCommand().length()));

                int map[] = (int[]) ((int[]) sms.getLunMap().get(index));

                int ch = map[0];
                int id = map[1];
                int lun = map[2];
                int filterIndex = map[3];

                int lunMapped = 0;
                Iterator iterator = parent.getCurrentDevice().HCs.entrySet().
                                    iterator();

                // Searches the host channels for the mapping's physical channel, then its SCSI id,
                // then its LUN number. lunMapped becomes 1 once the first removal is launched,
                // which stops every nested loop.
                while (iterator.hasNext() && lunMapped == 0) {
                    DummyChannel channel = (DummyChannel) ((Map.Entry) iterator.next()).getValue();
                    if (channel.pscsiid.isEmpty() && channel.sscsiid.isEmpty())
                        continue;
                    if (channel.getChannelPhysicalNum() == ch) {
                        // Primary and secondary SCSI ids are copied into two arrays and walked as
                        // one index range. With 2 primary and 1 secondary, i = 0 and 1 read
                        // scsiid1, and i = 2 reads scsiid2[0].
                        DummySCSIID scsiid = null, scsiid1[] = new DummySCSIID[channel.
                                pscsiid.size()], scsiid2[] = new DummySCSIID[channel.
                                sscsiid.size()];
                        channel.pscsiid.values().toArray(scsiid1);
                        channel.sscsiid.values().toArray(scsiid2);

                        for (int i = 0; i < channel.pscsiid.size() + channel.sscsiid.size() && lunMapped == 0; i++) {
                            if (i < channel.pscsiid.size()) {
                                scsiid = scsiid1[i];
                            } else {
                                scsiid = scsiid2[i - channel.pscsiid.size()];
                            }
                            if (scsiid.scsiid == id) {
                                // LUN slots are scanned from lowlun to maxlun inclusive, matching
                                // on lunno rather than on the slot index.
                                for (int k = scsiid.lowlun; k <= scsiid.maxlun && lunMapped == 0; k++) {
                                    DummyLun dummylun = scsiid.dummylun[k];

                                    if (dummylun.lunno == lun) {
                                        int fileNumber = 0;

                                        final DummySCSIID finalSCSI = scsiid;
                                        final DummyChannel finalChl = channel;
                                        final DummyLun finalLun = dummylun;
                                        // A non-extended LUN with filter index -1 is a plain
                                        // mapping and is removed with removelun. An extended LUN
                                        // with a filter index of 0 or more has the filter at that
                                        // position removed. Any other combination removes nothing.
                                        if ((!dummylun.extended) && filterIndex == -1) {// .LUN Mapping
                                            parent.showProgressMessage(parent.getProperty(
                                                    "message_UnLunMappingInProgress")
                                                                       , 0);
                                            // The worker polls every 100 ms until the progress
                                            // dialog is visible, so its final hide cannot run
                                            // before the setVisible(true) below. It then sets
                                            // progress to 50, resets the LUN update listener,
                                            // removes the mapping, waits up to 30000 ms for the
                                            // update, and closes the dialog at 100.
                                            SwingWorker worker = new SwingWorker() {
                                                public Object construct() {
                                                    while (true) {
                                                        if (parent.
                                                                getProgressMessage().
                                                                isVisible()) {
                                                            break;
                                                        } else
                                                            try {
                                                                Thread.sleep(100);
                                                            } catch (InterruptedException
                                                                    e) {
                                                                e.
                                                                        printStackTrace();
                                                            }
                                                    }
                                                    parent.showProgressMessage(
                                                            parent.getProperty(
                                                            "message_UnLunMappingInProgress")
                                                            , 50);
                                                    parent.lunUpdateHearing.resetWait();
                                                    try{
                                                            finalSCSI.removelun(lun,
                                                          finalChl.logicalNum,
                                                          finalLun.partitionno, parent);
                                                    }catch(Exception ex){
                                                      ex.printStackTrace();
                                                    }
                                                    parent.lunUpdateHearing.waitUpdate(
                                                                              30000);
                                                    parent.showProgressMessage(
                                                            parent.getProperty(
                                                            "message_UnLunMappingInProgress")
                                                            , 100);
                                                    parent.getProgressMessage().
                                                            setVisible(false);
                                                    return this;
                                                }
                                            };
                                            worker.start();
                                            parent.getProgressMessage().
                                                    setVisible(true);
                                            lunMapped = 1;
                                            // The pair rows are rebuilt once the progress dialog
                                            // call returns.
                                            initValue();
                                        } else if (dummylun.extended && filterIndex >= 0) { //.LUN Filter
                                            for (int j = 0;
                                                         j <
                                                         (dummylun.Filters.
                                                         size()) && lunMapped == 0;
                                                         j++) {
                                                DummyFilter dummyfilter = (DummyFilter)
                                                        dummylun.Filters.get(j);
                                                // fileNumber counts the filters in list order, so it
                                                // always equals j and selects the filter at position
                                                // filterIndex.
                                                if (fileNumber == filterIndex) {
                                                    final int f = fileNumber;
                                                    final DummyFilter
                                                            tmpDummyfilter =
                                                            dummyfilter;
                                                    parent.showProgressMessage(
                                                            parent.getProperty(
                                                            "message_UnLunMappingInProgress")
                                                            , 0);
                                                    SwingWorker worker1 = new
                                                            SwingWorker() {
                                                        public Object construct() {
                                                            while (true) {
                                                                if (parent.
                                                                        getProgressMessage().
                                                                        isVisible()) {
                                                                    break;
                                                                } else
                                                                    try {
                                                                        Thread.sleep(100);
                                                                    } catch (
                                                                            InterruptedException
                                                                            exc) {
                                                                        exc.
                                                                                printStackTrace();
                                                                    }
                                                            }
                                                            parent.showProgressMessage(
                                                                    parent.getProperty(
                                                                    "message_UnLunMappingInProgress")
                                                                    , 50);
                                                            parent.lunUpdateHearing.resetWait();

                                                               try{
                                                                 finalLun.
                                                                     removefilter(
                                                                   finalChl.logicalNum,
                                                                   id, f,
                                                                   tmpDummyfilter);
                                                               }
                                                               catch(Exception ex){
                                                                ex.printStackTrace();
                                                               }
                                                            parent.lunUpdateHearing.waitUpdate(
                                                                    30000);
                                                            parent.showProgressMessage(
                                                                    parent.getProperty(
                                                                    "message_UnLunMappingInProgress")
                                                                    , 100);
                                                            parent.
                                                                    getProgressMessage().
                                                                    setVisible(false);
                                                            return this;
                                                        }
                                                    };
                                                    worker1.start();
                                                    parent.getProgressMessage().
                                                            setVisible(true);
                                                    lunMapped = 1;
                                                    initValue();
                                                } //if
                                                fileNumber++;
                                            }
                                        }
                                    }

                                }
                            }

                        }
                    }
                }
            }
            // Marks that NVRAM should be stored. This runs at the end of every call that passes
            // the selection checks.
            parent.toStoreNVRAM = true;
        }

        /**
         * Edits the name and priority together in one dialog. The dialog index is derived from the
         * stored priority as (priority-1)/2, so 1 gives 0, 3 gives 1 and 6 gives 2. The switch
         * below maps the chosen index back to 1, 3 or 6.
         */
        public void setNameActionPerformed(ActionEvent e) {
            if (getJTableMirrorPair().getSelectedRow() == -1) {
                return;
            }
            SMP smp = getSelectedSMP();
            if (smp == null) {
                msg.showMessageDialog(parent,
                        parent.getProperty(
                                "volumeCopyMirrorPane_Msg_SetMirrorPairSelectFirst"),
                        parent.getProperty("MessageTitleInfo"),
                        JOptionPane.INFORMATION_MESSAGE);

                return;
            }
            dialogName = new SMPDialogInput(parent,
                    parent.getProperty("createVCVM_dialog_editReplication")
                    , parent.getProperty("txtDialogInput_Label_InputName") +
                    ":", parent.getProperty("txtDialogInput_Label_InputPriority") + ":");
            String name = smp.getName();
            int priority = smp.getPriority();

            dialogName.InputField.setText(name);
            dialogName.priorityComboBox.setSelectedIndex((priority - 1) / 2);
            dialogName.jLabelIRValue.setText(smp.isIncrementalRecoveryPair() ? "Supported" : "Not Supported");
            // The compression combo is fixed at index 0 and disabled for this dialog.
            dialogName.getJComboBoxRemoteAsyncCompress().setEnabled(false);
            dialogName.getJComboBoxRemoteAsyncCompress().setSelectedIndex(0);
            String[] keyvalue = new String[2];
            keyvalue = dialogName.Show();
            // Name Length CHECK
            if (keyvalue[0].length() > 16) {
                // Names longer than 16 characters are refused with a warning before any change is
                // sent.
                msg.showMessageDialog(parent.getProperty("SplitMirror_Msg_VMNaming2Long") +
                                      " !", parent.getProperty("notificationDialogTitle_Warning"),
                                      JOptionPane.WARNING_MESSAGE);
                return;
            }
            // Cancel is checked after the length check; a cancelled dialog changes nothing on the
            // pair.
            if (dialogName.flagCancel) {
                return;
            }
            try {
                // The name is written only when it differs from the current one, using the first
                // predefined object attribute code.
                if (!keyvalue[0].equals(name)) {
                        smp.setName(
                                dataServiceCode.preDefinedObjAttribute[0],
                                keyvalue[0]);
                    }
            } catch (Exception es) {
                Tool.printDebugMsg("set smp name exception ", es);
                msg.showMessageDialog(parent.getProperty(
                        "SplitMirror_Msg_VMNamingFailed") + " !",
                                      parent.getProperty("MessageTitleError"),
                                      JOptionPane.ERROR_MESSAGE);
                return;
            }

            try {
                // An index outside 0 to 2 keeps the default of 3. A non-numeric index or a failed
                // set shows the priority error, and a name already changed above is not undone.
                int newPriority = 3;
                switch (Integer.valueOf(keyvalue[1])) {
                case 0:
                    newPriority = 1;
                    break;
                case 1:
                    newPriority = 3;
                    break;
                case 2:
                    newPriority = 6;
                    break;
                }
                if (newPriority != priority) {
                    smp.setPriority(newPriority);
                }

            } catch (Exception es) {
                Tool.printDebugMsg("set smp priority exception ", es);
                msg.showMessageDialog(parent.getProperty(
                        "message_setMirrorPairPriorityFail"), parent.getProperty(
                "MessageTitleError"),
                                      JOptionPane.ERROR_MESSAGE);
            }
        }

        /**
         * Runs ToolLib.sync on the first selected pair only, even when several rows are selected.
         */
        public void syncActionPerformed(ActionEvent e) {
            if (getJTableMirrorPair().getSelectedRow() == -1) {
                return;
            }
            SMP smp = getSelectedSMP();
            if (smp == null) {
                msg.showMessageDialog(parent,
                        parent.getProperty(
                                "volumeCopyMirrorPane_Msg_SetMirrorPairSelectFirst"),
                        parent.getProperty("MessageTitleInfo"),
                        JOptionPane.INFORMATION_MESSAGE);

                return;
            }
            ToolLib.sync(parent, smp);
        }

        /**
         * Split works on every resolved selected pair in one ToolLib.split call; it needs at least
         * one pair.
         */
        public void splitActionPerformed(ActionEvent e) {
            ArrayList<SMP> smps = getSelectedSMPs();
            if (smps.size() == 0) {
                msg.showMessageDialog(parent,
                        parent.getProperty(
                                "volumeCopyMirrorPane_Msg_SetMirrorPairSelectFirst"),
                        parent.getProperty("MessageTitleInfo"),
                        JOptionPane.INFORMATION_MESSAGE);

                return;
            }
            ToolLib.split(parent, smps);
        }

        /**
         * Chooses the request by current state: a running sync is paused, a paused sync is
         * continued, and any other state does nothing. Failures are printed and reported in an
         * error dialog.
         */
        public void pauseResumeActionPerformed(ActionEvent e) {
            if (getJTableMirrorPair().getSelectedRow() == -1) {
                return;
            }
            SMP smp = getSelectedSMP();
            if (smp == null) {
                msg.showMessageDialog(parent,
                        parent.getProperty(
                                "volumeCopyMirrorPane_Msg_SetMirrorPairSelectFirst"),
                        parent.getProperty("MessageTitleInfo"),
                        JOptionPane.INFORMATION_MESSAGE);

                return;
            }

            if (smp.syncIsInProgress()) {
                try {
                    smp.pauseSync();
                    createPreviousJob();
                } catch (Exception e1) {
                    e1.printStackTrace();
                    msg.showMessageDialog(parent,
                                          parent.getProperty("message_mirrorPairPausedSyncFailed") + " !",
                                          parent.getProperty("message_title_error"),
                                          JOptionPane.
                                          ERROR_MESSAGE);
                }

            } else if (smp.syncIsPaused()) {
                try {
                    smp.continueSync();
                    createPreviousJob();
                } catch (Exception e1) {
                    e1.printStackTrace();
                    msg.showMessageDialog(parent,
                                          parent.getProperty("message_mirrorPairContiSyncFailed") + " !",
                                          parent.getProperty("message_title_error"),
                                          JOptionPane.
                                          ERROR_MESSAGE);
                }
            }
        }

        /**
         * Switches roles through ToolLib.roleSwitch. This action has no separate no-selection
         * check and relies only on the null test, showing the message through JOptionPane
         * directly.
         */
        public void roleSwitchActionPerformed(ActionEvent e) {
            SMP smp = getSelectedSMP();

            if (smp == null) {
                JOptionPane.showMessageDialog(parent, parent.getProperty("message_setMirrorPairSelectFirst"),
                        parent.getProperty("message_title_information"), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            ToolLib.roleSwitch(parent, smp);
        }
        
        /**
         * Passes every resolved selected pair to ToolLib.async; an empty selection only shows the
         * information message.
         */
        public void asyncActionPerformed(ActionEvent e) {
            ArrayList<SMP> smps = getSelectedSMPs();
            if (smps.size() == 0) {
                JOptionPane.showMessageDialog(parent, parent.getProperty("message_setMirrorPairSelectFirst"),
                        parent.getProperty("message_title_information"), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            ToolLib.async(parent, smps);
        }
        
        /**
         * Makes the same ToolLib.async call as asyncActionPerformed. The Async menu item picks
         * this method when more than one pair is selected.
         */
        public void setGroupSyncActionPerformed(ActionEvent e) {
            ArrayList<SMP> smps = getSelectedSMPs();
            if (smps.size() == 0) {
                JOptionPane.showMessageDialog(parent, parent.getProperty("message_setMirrorPairSelectFirst"),
                        parent.getProperty("message_title_information"), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            ToolLib.async(parent, smps);
        }
    }
}
