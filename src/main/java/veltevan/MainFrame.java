/*
 * Builds and runs the window for one logged-in controller. The constructor lays out the menus, a
 * navigation tree, a view area and a status bar. After login, setCurrentDevice stores the device,
 * hooks its event listeners and has buildTree make each pane and attach its root node and
 * selection listener through addNode. Panes reach shared state through this frame: the current
 * device, text and images looked up through the desktop, dialogs made on first use, the row-colour
 * renderer, registered polling threads and a notice queue thread. LunUpdateHearing lets a caller
 * wait for a controller change and rereads the host LUN map on the event thread. Logout and the
 * frame's own close both end in this_internalFrameClosed, which runs once to stop threads, close
 * the schedule managers and the device, dispose the dialogs and tell the desktop.
 */
package veltevan;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

import veltevan.Installation.InstallWizardPane;
import veltevan.dialog.AssignVolumeDialog;
import veltevan.dialog.ChooseDeviceDialog;
import veltevan.dialog.FlushInformationDialog;
import veltevan.hostlunmap.HostLunPanel;
import veltevan.logicalDrive.LdInfoPane;
import veltevan.logicalDrive.LdPane;
import veltevan.logicalVolume.LvCreatePane;
import veltevan.logicalVolume.LvInfoPane;
import veltevan.logicalVolume.LvPane;
import veltevan.message.EvtPane;
import veltevan.message.JOptionPanel;
import veltevan.partition.PartitionDlg;
import veltevan.schedule.TaskScheduleListPanel;
import veltevan.snapshot.RemoteReplicationPane;
import veltevan.snapshot.ScheduleAgentPane;
import veltevan.snapshot.SnapshotPane;
import veltevan.snapshot.VolumeCopyMirrorPane;
import veltevan.tool.ProgressMessage;
import veltevan.view.FrontViewPane;
import veltevan.view.layout.LoadingDialog;

import tool.IftThread;
import tool.Tool;

/**
 * The window of one logged-in controller, an internal frame on the desktop. The navigation tree
 * on the left is built from the root node of every pane; a selected pane puts itself into
 * actionViewPane on the right and fills mnuCmd with its commands.
 */
public class MainFrame extends JInternalFrame {

    // colours shared by every pane
    public static Color mainBackground = new Color(0xF0, 0xF0, 0xF0);
    public static Color mainForeground = Color.black;
    public static Color secondBackground = new Color(0xE0, 0xE8, 0xF0);
    public static Color buttonColor = new Color(0xE6, 0xE6, 0xE6);
    public static Color selectedBackground = new Color(0x31, 0x6A, 0xC5);
    public static Color selectedForeground = Color.white;
    public static Color tableHeaderBackground = new Color(0xD4, 0xDC, 0xE8);
    public static Color tableHeaderForeground = Color.black;
    public static Color tableRowBackground = Color.white;
    public static Color tableRowForeground = Color.black;
    /**
     * Background of the FreezeDialog panel.
     */
    public static Color progressMessageColor = new Color(0xF5, 0xF5, 0xDC);

    /**
     * Every text, set value, image and LED map lookup goes through the desktop, and so does the
     * wait cursor. Closing reports back to it through mainFrameClosed.
     */
    public DesktopFrame desk;
    public LoginDialog userLoginDlg;
    /**
     * Built in a field initializer, so it gets this frame before the constructor body and jbInit
     * run.
     */
    public JOptionPanel msg = new JOptionPanel(this);

    /** 0 configuration, 1 maintenance, 2 information. */
    public int UserLevel = 0;
    public boolean dummyMode = false;
    public boolean support347FW = false;
    public boolean support348FW = false;
    public boolean support349FW = false;
    public boolean support361FW = false;
    /**
     * Gate for isCustomizedActive. While it is false, every key reports false whatever the
     * controller supports.
     */
    public boolean customizeActive = false;
    public boolean toStoreNVRAM = false;
    public boolean enableMixVCVMPane = true;

    public JDialog focusDialog;
    public LoadingDialog m_loadingDlg;
    public FreezeDialog m_freezeDlg;
    /**
     * Registered with the controller in setCurrentDevice and removed again on close, before the
     * controller is closed.
     */
    public LunUpdateHearing lunUpdateHearing = new LunUpdateHearing();

    /** ip -> ScheduleMgr */
    public HashMap scheduleServerList = new HashMap();
    /** host ip -> Agent used to flush hosts */
    public HashMap agentListForFlush = new HashMap();

    // menus
    JMenuBar menuBar = new JMenuBar();
    JMenu mnuSys = new JMenu();
    JMenuItem mnuSysLogout = new JMenuItem();
    /**
     * Hidden until a selected pane fills it. It is emptied and hidden again on every tree
     * selection and once at the end of buildTree.
     */
    public JMenu mnuCmd = new JMenu();

    // navigation and view
    DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();
    /**
     * The model's root is rootNode. Nodes added straight to rootNode do not notify the model,
     * which is why buildTree calls reload.
     */
    DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
    JTree naviTree = new JTree(treeModel);
    JScrollPane naviPane = new JScrollPane();
    /**
     * Public so each pane can put its own view into the right-hand side.
     */
    public JScrollPane actionViewPane = new JScrollPane();
    JSplitPane splitPane = new JSplitPane();
    JPanel statusBar = new JPanel();
    public JLabel labEventFresh = new JLabel();

    // panes of this program
    public LdPane ldPane;
    public LdPane ldCfgPane1;
    public LvPane lvPane;
    public LvCreatePane lvPane1;
    public HostLunPanel hostlunpanel;
    public SnapshotPane snapshotMaintainPane;
    public VolumeCopyMirrorPane volumeCopyMirrorPane;
    public RemoteReplicationPane remoteReplicationPane;
    ScheduleAgentPane schedulerPanel;
    public TaskScheduleListPanel taskScheduleListPanel;
    public InstallWizardPane installWizardPane;
    public LdInfoPane panLdInfo;
    public LvInfoPane panLvInfo;
    public InforPane inforPane = new InforPane();

    // panes of the full program that this build does not hold; they stay null
    public ViewPane ldPane1;
    public ViewPane env;
    public ViewPane drivePane;
    public LdPane delLdPane;
    public EvtPane evtPane;

    // shared dialogs, made on first use
    PartitionDlg partitionDlg;
    AssignVolumeDialog assignVolumeDlg;
    FlushInformationDialog flushInformationDlg;
    ChooseDeviceDialog chooseDeviceDlgForEdition;
    ProgressMessage progressMessage;
    QueueThread queueThread;
    TableCellRenderer colorRenderer;

    /**
     * Null until setCurrentDevice runs. Every method here that reads it checks for null first.
     */
    DummyDevice currentDevice;
    /**
     * Name to polling thread. A name holds one thread at a time (see registerThread).
     */
    HashMap threads = new HashMap();
    int waitCount = 0;

    public MainFrame(DesktopFrame desk, LoginDialog userLoginDlg, int userLevel) {
        // Empty title, set later to the device name; the frame is resizable, closable, maximizable
        // and iconifiable.
        super("", true, true, true, true);
        this.desk = desk;
        this.userLoginDlg = userLoginDlg;
        this.UserLevel = userLevel;
        try {
            // An exception from layout is logged and swallowed, so the frame can still be shown
            // with only part of its layout done.
            jbInit();
        } catch (Exception e) {
            Tool.printDebugMsg(e);
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        // Both dialogs are always made here, which is why closing disposes them without a null
        // check.
        m_loadingDlg = new LoadingDialog(this, "");
        m_freezeDlg = new FreezeDialog();

        mnuSys.setText(getProperty("mainFrameMenuSystem"));
        mnuSysLogout.setText(getProperty("mainFrameMenuSystemLogout"));
        mnuSysLogout.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionPerformed_MnuSysLogout(e);
            }
        });
        mnuSys.add(mnuSysLogout);
        mnuCmd.setText(getProperty("mainFrameMenuCommand"));
        // Stays hidden until a pane offers commands.
        mnuCmd.setVisible(false);
        menuBar.add(mnuSys);
        menuBar.add(mnuCmd);
        this.setJMenuBar(menuBar);

        naviTree.setRootVisible(true);
        naviTree.setShowsRootHandles(true);
        // With single selection, each pane listener sees at most one selected path per event.
        naviTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        naviPane.getViewport().add(naviTree);
        naviPane.setMinimumSize(new Dimension(200, 100));
        naviPane.setPreferredSize(new Dimension(230, 500));
        actionViewPane.getViewport().setBackground(mainBackground);
        actionViewPane.setPreferredSize(new Dimension(760, 500));

        splitPane.setLeftComponent(naviPane);
        splitPane.setRightComponent(actionViewPane);
        // Matches naviPane's preferred width of 230.
        splitPane.setDividerLocation(230);

        statusBar.setLayout(new FlowLayout(FlowLayout.LEFT));
        statusBar.setBorder(BorderFactory.createLoweredBevelBorder());
        statusBar.add(labEventFresh);

        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(splitPane, BorderLayout.CENTER);
        this.getContentPane().add(statusBar, BorderLayout.SOUTH);
        this.getContentPane().setBackground(mainBackground);
        // DISPOSE_ON_CLOSE makes a close fire internalFrameClosed, and that event runs the cleanup
        // below.
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        this.addInternalFrameListener(new InternalFrameAdapter() {
            public void internalFrameClosed(InternalFrameEvent e) {
                this_internalFrameClosed(e);
            }
        });
        this.setSize(new Dimension(1000, 700));
    }

    /**
     * Called once the controller has been logged in and loaded: keeps the device, listens to its
     * events and builds the panes and the tree.
     */
    public void setCurrentDevice(DummyDevice dev) {
        this.currentDevice = dev;
        // The title and the tree's root label both take the device's toString.
        this.setTitle(dev.toString());
        rootNode.setUserObject(dev.toString());
        // Turns on the device's own event handling before any pane is registered to hear it.
        dev.addEvtListener();
        if (dev.realDevice != null) {
            dev.realDevice.addEvtListener(lunUpdateHearing);
            // the pair panes' expiry checks read the days the controller's licence reports
            dev.setVolCopyExpiredDay(dev.realDevice.getVolCopyInfo()[1]);
            dev.setRemoteExpiredDay(dev.realDevice.getRemoteReplicationInfo()[1]);
        }
        // The two info panes are made and registered here, outside buildTree, so they hear device
        // events without having a tree node.
        panLdInfo = new LdInfoPane(this);
        dev.registerListenEvent(panLdInfo);
        panLvInfo = new LvInfoPane(this);
        dev.registerListenEvent(panLvInfo);
        // Runs last, so every pane made in buildTree finds currentDevice already set.
        buildTree();
    }

    /**
     * One line per pane: the pane is made and its root node and listener go into the tree.
     * Order matters: the snapshot panes use hostlunpanel, and the schedule pane's dialogs use
     * volumeCopyMirrorPane.
     */
    void buildTree() {
        // Each line makes one pane, then hands its root node and listener to addNode. A null node
        // or null listener is skipped on its own.
        hostlunpanel = new HostLunPanel(this);                              addNode(hostlunpanel.getRootNode(), hostlunpanel.getTreeSelectionListener());
        ldPane = new LdPane(this, LdPane.TYPE_MAINTAIN);                    addNode(ldPane.getRootNode(), ldPane.getTreeSelectionListener());
        ldCfgPane1 = new LdPane(this, LdPane.TYPE_CONFIGURATION);           addNode(ldCfgPane1.getRootNode(), ldCfgPane1.getTreeSelectionListener());
        lvPane = new LvPane(this);                                          addNode(lvPane.getRootNode(), lvPane.getTreeSelectionListener());
        lvPane1 = new LvCreatePane(this);                                   addNode(lvPane1.getRootNode(), lvPane1.getTreeSelectionListener());
        snapshotMaintainPane = new SnapshotPane(this);                      addNode(snapshotMaintainPane.getRootNode(), snapshotMaintainPane.getTreeSelectionListener());
        volumeCopyMirrorPane = new VolumeCopyMirrorPane(this);              addNode(volumeCopyMirrorPane.getRootNode(), volumeCopyMirrorPane.getTreeSelectionListener());
        remoteReplicationPane = new RemoteReplicationPane(this);            addNode(remoteReplicationPane.getRootNode(), remoteReplicationPane.getTreeSelectionListener());
        schedulerPanel = new ScheduleAgentPane(this);                       addNode(schedulerPanel.getRootNode(), schedulerPanel.getTreeSelectionListener());
        taskScheduleListPanel = new TaskScheduleListPanel(this);            addNode(taskScheduleListPanel.getRootNode(), taskScheduleListPanel.getTreeSelectionListener());
        installWizardPane = new InstallWizardPane(this);                    addNode(installWizardPane.getRootNode(), installWizardPane.getTreeSelectionListener());
        // no pane is shown yet: the commands a pane's constructor put in the menu are not offered
        mnuCmd.removeAll();
        mnuCmd.setVisible(false);

        // added last, so it runs first: a new pane brings its own commands
        naviTree.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
            public void valueChanged(javax.swing.event.TreeSelectionEvent e) {
                mnuCmd.removeAll();
                mnuCmd.setVisible(false);
            }
        });
        // Makes the tree show the nodes that were added straight to rootNode.
        treeModel.reload();
        // getRowCount is read again on each pass. Expanding row i inserts its children after it,
        // so the loop also reaches and opens nested nodes as they appear.
        for (int i = 0; i < naviTree.getRowCount(); i++) {
            naviTree.expandRow(i);
        }
    }

    /**
     * An exception while adding is only logged, and buildTree goes on with the next pane.
     * Exceptions from a pane's constructor are not caught here.
     */
    void addNode(DefaultMutableTreeNode node, TreeSelectionListener listener) {
        try {
            if (node != null) {
                rootNode.add(node);
            }
            if (listener != null) {
                naviTree.addTreeSelectionListener(listener);
            }
        } catch (Exception e) {
            Tool.printDebugMsg(e);
        }
    }

    public DummyDevice getCurrentDevice() {
        return currentDevice;
    }

    /**
     * These lookups pass straight to the desktop, so all controller windows share one set of
     * texts, settings and images.
     */
    public String getProperty(String key) {
        return desk.getProperty(key);
    }

    public String getSets(String key) {
        return desk.getSets(key);
    }

    public ImageIcon getImageIcon(String key) {
        return desk.getImageIcon(key);
    }

    public HashMap getLedImageMap() {
        return desk.getLedImageMap();
    }

    public int getUserLevel() {
        return UserLevel;
    }

    /** Command menus and popups are for the configuration user. */
    public boolean isKeyShowSupport() {
        // Only level 0, the configuration user, gets command menus and popups.
        return UserLevel == 0;
    }

    /** A customisation of the controller's firmware (page 110) that is switched on. */
    public boolean isCustomizedActive(String key) {
        // Returns false when the flag is off or there is no device or no real controller.
        // Otherwise the controller answers for the key, with an empty second argument.
        if (!customizeActive || currentDevice == null || currentDevice.realDevice == null) {
            return false;
        }
        return currentDevice.realDevice.isEISupport(key, "");
    }

    /**
     * Same controller check as isCustomizedActive, but without the customizeActive gate.
     */
    public boolean isFwSupport(String key) {
        if (currentDevice == null || currentDevice.realDevice == null) {
            return false;
        }
        return currentDevice.realDevice.isEISupport(key, "");
    }

    /**
     * Text for a controller assignment: 0 the primary (slot A), 1 the secondary (slot B). The
     * short form is the prefix shown before an LD index.
     */
    public String getCtlrAssignItem(int assign, boolean full) {
        // With no device, byLocation is false, so the primary/secondary wording is used.
        boolean byLocation = currentDevice != null && currentDevice.isAssignByLocation();
        // Example: assign 1 with full false gives "(B) " when assigning by location and "(S) "
        // otherwise. Any value other than 0 counts as the second controller.
        if (full) {
            if (byLocation) {
                return getProperty(assign == 0 ? "remoteLunFrame_mapSlotA" : "remoteLunFrame_mapSlotB");
            }
            return getProperty(assign == 0 ? "PrimaryController" : "SecondaryController");
        }
        if (byLocation) {
            return assign == 0 ? "(A) " : "(B) ";
        }
        return assign == 0 ? "(P) " : "(S) ";
    }

    /** Drives that are good, unused and in no logical drive. */
    public ArrayList getAvailableNonLdDisk() {
        // Returns an empty list, never null, when no device is set.
        ArrayList list = new ArrayList();
        if (currentDevice == null) {
            return list;
        }
        // Iterates over a copy of the drive map's values rather than the live map view.
        ArrayList all = new ArrayList(currentDevice.drives.values());
        for (Iterator it = all.iterator(); it.hasNext();) {
            DummyDrive drive = (DummyDrive) it.next();
            // A drive is kept only when all four tests pass: diskStatus is not 25, status is 1,
            // logicalDriveID is 0 and size is above zero.
            if (drive.diskStatus != 25 && drive.status == 1 && drive.logicalDriveID == 0 && drive.size > 0) {
                list.add(drive);
            }
        }
        return list;
    }

    public ArrayList getAvailableNonLdDiskByType(String type) {
        ArrayList list = new ArrayList();
        ArrayList all = getAvailableNonLdDisk();
        for (Iterator it = all.iterator(); it.hasNext();) {
            DummyDrive drive = (DummyDrive) it.next();
            // Drives with no real drive are dropped, and so is everything when type is null. The
            // type match is an exact, case-sensitive equals.
            if (drive.getRealDrive() != null && type != null
                    && type.equals(drive.getRealDrive().getDriveType())) {
                list.add(drive);
            }
        }
        return list;
    }

    public int getAvailableNonLdDiskCountByType(String type) {
        return getAvailableNonLdDiskByType(type).size();
    }

    // ---------------------------------------------------------------- cursor and progress
    public void setCursorStartWait() {
        setCursorStartWait(this);
    }

    public void setCursorStopWait() {
        setCursorStopWait(this);
    }

    /**
     * Sets the cursor on both the given component and the desktop. Calls are not counted, so one
     * stop undoes any number of starts.
     */
    public void setCursorStartWait(Component c) {
        c.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        desk.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    public void setCursorStopWait(Component c) {
        c.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        desk.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * One progress message per frame, made on first use and disposed on close only if it was made.
     */
    public ProgressMessage getProgressMessage() {
        if (progressMessage == null) {
            progressMessage = new ProgressMessage(this);
        }
        return progressMessage;
    }

    /** A null message keeps the text shown before. */
    public void showProgressMessage(String message, int progress) {
        getProgressMessage().initValue(message, progress);
    }

    /**
     * Goes through getPartitionDialog, so calling this creates the partition dialog if it does not
     * exist yet.
     */
    public void showPartitionProgressMessage(String message, int progress) {
        getPartitionDialog().getProgressMessage().initValue(message, progress);
    }

    // ---------------------------------------------------------------- shared dialogs
    public PartitionDlg getPartitionDialog() {
        // Each shared dialog is made on its first request and reused after that. Close disposes
        // only the dialogs that were made.
        if (partitionDlg == null) {
            partitionDlg = new PartitionDlg(this);
        }
        return partitionDlg;
    }

    public AssignVolumeDialog getAssignVolumeDialog() {
        if (assignVolumeDlg == null) {
            assignVolumeDlg = new AssignVolumeDialog(this);
        }
        return assignVolumeDlg;
    }

    public FlushInformationDialog getFlushInformationDialog() {
        if (flushInformationDlg == null) {
            flushInformationDlg = new FlushInformationDialog(this);
        }
        return flushInformationDlg;
    }

    public ChooseDeviceDialog getChooseDeviceDialogForEdition() {
        if (chooseDeviceDlgForEdition == null) {
            chooseDeviceDlgForEdition = new ChooseDeviceDialog(this);
        }
        return chooseDeviceDlgForEdition;
    }

    public ScheduleAgentPane getSchedulerPanel() {
        return schedulerPanel;
    }

    /** Table rows in alternating colours, the selected row in the selection colours. */
    public TableCellRenderer getColorRenderer() {
        if (colorRenderer == null) {
            // One renderer instance is shared by every table that asks for it.
            colorRenderer = new DefaultTableCellRenderer() {
                public Component getTableCellRendererComponent(JTable table, Object value,
                        boolean isSelected, boolean hasFocus, int row, int column) {
                    // The superclass sets value, font and border first, then the colours are
                    // overridden below.
                    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                    if (isSelected) {
                        setBackground(selectedBackground);
                        setForeground(selectedForeground);
                    } else {
                        // The row is the view row: rows 0, 2, 4 get tableRowBackground and rows 1,
                        // 3, 5 get secondBackground.
                        setBackground(row % 2 == 0 ? tableRowBackground : secondBackground);
                        setForeground(tableRowForeground);
                    }
                    return this;
                }
            };
        }
        return colorRenderer;
    }

    // ---------------------------------------------------------------- threads and notices
    /** Polling threads of the panes; they are stopped when the frame closes. */
    public void registerThread(IftThread thread, String name) {
        // A null thread is ignored.
        if (thread == null) {
            return;
        }
        // put returns the thread held before under the same name. That older thread is stopped
        // unless it is the very same object, so registering one thread twice does not stop it.
        IftThread old = (IftThread) threads.put(name, thread);
        if (old != null && old != thread) {
            old.setStop();
        }
    }

    public QueueThread getQueueThread() {
        // Made and started on the first notice only. As a daemon thread, it does not keep the JVM
        // running.
        if (queueThread == null) {
            queueThread = new QueueThread();
            queueThread.start();
        }
        return queueThread;
    }

    /** Tells the schedule side about an operation done on a controller object. */
    public void notifyOperation(long type, long subType, long deviceUid, long op, long objType,
            long objUid, long p1, long p2) {
        // The eight values are packed in this fixed order into one array, which QueueThread logs
        // in that order.
        getQueueThread().add(new long[] {type, subType, deviceUid, op, objType, objUid, p1, p2});
    }

    public static boolean isValidIp(String ip) {
        if (ip == null) {
            return false;
        }
        // The -1 limit keeps trailing empty parts. For example, "1.2.3." splits into four parts
        // with an empty last one, which the length test then rejects.
        String[] parts = ip.trim().split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (int i = 0; i < 4; i++) {
            try {
                // Each part must have one to three characters, so "0001" fails before it is
                // parsed.
                if (parts[i].length() == 0 || parts[i].length() > 3) {
                    return false;
                }
                int v = Integer.parseInt(parts[i]);
                if (v < 0 || v > 255) {
                    return false;
                }
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- closing
    public void actionPerformed_MnuSysLogout(ActionEvent e) {
        try {
            // setClosed fires the closed event, and that event runs the cleanup. If closing
            // throws, for example when it is vetoed, the cleanup is called directly with a null
            // event.
            this.setClosed(true);
        } catch (Exception ex) {
            this_internalFrameClosed(null);
        }
    }

    /**
     * Set once by this_internalFrameClosed. It keeps the cleanup from running twice.
     */
    boolean closed = false;

    /**
     * Stops the pane threads, closes the schedule managers and the controller, and offers the
     * login again.
     */
    public void this_internalFrameClosed(InternalFrameEvent e) {
        // The check and the set happen under one lock, so the cleanup runs once even when both the
        // event and the logout fallback call it.
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
        }
        // Works on a copy of the values. A failure to stop one thread is ignored, so the rest
        // still get stopped.
        for (Iterator it = new ArrayList(threads.values()).iterator(); it.hasNext();) {
            try {
                ((IftThread) it.next()).setStop();
            } catch (Exception ex) {
            }
        }
        threads.clear();
        // Same pattern for the schedule managers, one per IP.
        for (Iterator it = new ArrayList(scheduleServerList.values()).iterator(); it.hasNext();) {
            try {
                ((veltevan.tool.ScheduleMgr) it.next()).close();
            } catch (Exception ex) {
            }
        }
        scheduleServerList.clear();
        if (queueThread != null) {
            // Interrupting wakes QueueThread from wait(). Its run catches InterruptedException and
            // returns. If the interrupt comes while it is logging, the flag stays set and the next
            // wait() throws at once.
            queueThread.interrupt();
        }
        try {
            if (currentDevice != null) {
                // Listeners are removed before the real controller is closed.
                currentDevice.removeEvtListener();
                if (currentDevice.realDevice != null) {
                    currentDevice.realDevice.removeEvtListener(lunUpdateHearing);
                    currentDevice.realDevice.close();
                }
            }
        } catch (Exception ex) {
            Tool.printDebugMsg(ex);
        }
        try {
            // If any dispose throws, the remaining disposes in this block are skipped.
            m_loadingDlg.dispose();
            m_freezeDlg.dispose();
            if (progressMessage != null) {
                progressMessage.dispose();
            }
            if (partitionDlg != null) {
                partitionDlg.dispose();
            }
            if (assignVolumeDlg != null) {
                assignVolumeDlg.dispose();
            }
            if (flushInformationDlg != null) {
                flushInformationDlg.dispose();
            }
            if (chooseDeviceDlgForEdition != null) {
                chooseDeviceDlgForEdition.dispose();
            }
        } catch (Exception ex) {
        }
        // When called from the closed event, the frame is already closed. On the logout fallback
        // it is still open, so it is hidden and disposed here.
        if (isVisible() || !isClosed()) {
            try {
                setVisible(false);
                dispose();
            } catch (Exception ex) {
            }
        }
        // The desktop is told last, after every resource of this frame is released.
        desk.mainFrameClosed(this);
    }

    // ---------------------------------------------------------------- inner classes
    /**
     * Hears the controller's changes: the LUN map is read again when its event comes; a caller can
     * wait for the change, or for the timeout.
     */
    public class LunUpdateHearing implements Observer {
        /**
         * Set by update. Cleared by resetWait and by each waitUpdate after it has read the flag. A
         * caller calls resetWait before sending a command, then waitUpdate, so an earlier event
         * does not count.
         */
        boolean updated = false;

        /** The host LUN map is read again and the pane shows it; on the event thread. */
        Runnable reread = new Runnable() {
            // Must run on the event thread, because it refreshes a Swing pane.
            public void run() {
                // Quietly does nothing until the device, its real controller and the host LUN pane
                // all exist.
                if (currentDevice == null || currentDevice.realDevice == null || hostlunpanel == null) {
                    return;
                }
                try {
                    // The newLun setting chooses which of the device's two LUN loaders runs. Any
                    // exception, including one from a missing setting, is logged.
                    if (getSets("newLun").equals("true"))
                        currentDevice.initLun_1();
                    else
                        currentDevice.initLun();
                    hostlunpanel.refresh();
                } catch (Exception e) {
                    Tool.printDebugMsg(e);
                }
            }
        };

        public synchronized void resetWait() {
            updated = false;
        }

        /**
         * Waits up to ms milliseconds for update to set the flag. Example: with ms 3000, the
         * deadline is now plus 3000. Each wake-up works out the time left and waits again, so
         * early wake-ups do not shorten the wait.
         */
        public void waitUpdate(int ms) {
            boolean got;
            synchronized (this) {
                long end = System.currentTimeMillis() + ms;
                while (!updated) {
                    long left = end - System.currentTimeMillis();
                    if (left <= 0) {
                        break;
                    }
                    try {
                        wait(left);
                    } catch (InterruptedException e) {
                        // An interrupt ends the wait early. The flag is then read as it stands.
                        break;
                    }
                }
                got = updated;
                // Cleared so the next waitUpdate needs a fresh event.
                updated = false;
            }
            // the caller's command is done with the device: the host LUN map is read again and
            // the pane shows it before the caller goes on
            if (got) {
                // invokeAndWait cannot be called from the event thread, so there the reread runs
                // directly. The invokeLater queued by update still runs too, so in that case the
                // map is read twice.
                if (javax.swing.SwingUtilities.isEventDispatchThread()) {
                    reread.run();
                } else {
                    try {
                        javax.swing.SwingUtilities.invokeAndWait(reread);
                    } catch (Exception e) {
                        Tool.printDebugMsg(e);
                    }
                }
            }
        }

        /**
         * Runs on whatever thread the controller notifies on. It shares this object's lock with
         * waitUpdate's wait, so notifyAll wakes a waiting caller.
         */
        public synchronized void update(Observable o, Object arg) {
            updated = true;
            notifyAll();
            // also when no caller waits (the wizard's mappings): read once the event thread is free
            javax.swing.SwingUtilities.invokeLater(reread);
        }
    }

    /** A small modal notice that keeps the user waiting while a command runs. */
    public class FreezeDialog extends JDialog {
        JLabel labMsg = new JLabel();

        /**
         * Modal with the desktop as owner, and undecorated. The user cannot close it, so only the
         * code that showed it can hide it.
         */
        FreezeDialog() {
            super(desk, "", true);
            this.setUndecorated(true);
            labMsg.setBorder(BorderFactory.createEmptyBorder(20, 40, 20, 40));
            JPanel p = new JPanel(new BorderLayout());
            p.setBackground(progressMessageColor);
            p.setBorder(BorderFactory.createRaisedBevelBorder());
            p.add(labMsg, BorderLayout.CENTER);
            this.setContentPane(p);
            this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        }

        /**
         * Packs to fit the new text and centres on the screen, because the location is relative to
         * null. Call it before showing, since showing the modal dialog blocks the caller.
         */
        public void setMsg(String message) {
            labMsg.setText(message);
            pack();
            setLocationRelativeTo(null);
        }
    }

    /** Notices of operations and schedule events, handed on one at a time. */
    public class QueueThread extends Thread {
        /**
         * Guarded by the thread's own lock, which add and run both hold while touching it.
         */
        LinkedList queue = new LinkedList();

        QueueThread() {
            setName("MainFrameQueueThread");
            setDaemon(true);
        }

        /**
         * Same as add; the eight values keep their given order.
         */
        public void setNotifyGot(long src, long type, long deviceUid, long index, long p1, long p2,
                long p3, long p4) {
            add(new long[] {src, type, deviceUid, index, p1, p2, p3, p4});
        }

        synchronized void add(long[] notice) {
            queue.add(notice);
            notifyAll();
        }

        /**
         * Takes notices oldest first. The lock is held only to remove a notice, so logging does
         * not block callers of add. Example: a notice 1 2 3 4 5 6 7 8 prints as "notice: 1 2 3 4 5
         * 6 7 8".
         */
        public void run() {
            try {
                while (true) {
                    long[] notice;
                    synchronized (this) {
                        while (queue.isEmpty()) {
                            wait();
                        }
                        notice = (long[]) queue.removeFirst();
                    }
                    StringBuffer sb = new StringBuffer("notice:");
                    for (int i = 0; i < notice.length; i++) {
                        sb.append(' ').append(notice[i]);
                    }
                    Tool.printDebugMsg(sb.toString());
                }
            } catch (InterruptedException e) {
            }
        }
    }

    /** System information pane of the full program; here it only repaints. */
    public class InforPane extends JPanel {
        /**
         * Revalidates before repainting, so layout changes are applied before the panel is drawn.
         */
        public void refresh() {
            revalidate();
            repaint();
        }
    }

    /** A pane of the full program with a front view (LD create, enclosure, drives). */
    public static class ViewPane extends JPanel {
        /**
         * Public, so other code reads and sets the front view directly.
         */
        public FrontViewPane frontView;
    }
}
