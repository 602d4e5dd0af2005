/*
 * Lists the current device's remote replication pairs in a top table and shows the selected pair's
 * source and target details in two tables below, with a right-click menu of pair operations. Each
 * pair row stores only a key string of device uid, agent ip and SMP uid joined by '/', and the
 * table model resolves that key through ToolLib.getVirtualSMP on each read. A polling thread
 * started by the constructor updates unfinished pairs every 30 seconds, and ancestor events pause
 * and resume it. Menu actions delegate to the inner Handler, which confirms with the user and runs
 * longer device work on SwingWorker threads behind a progress message.
 */
package veltevan.snapshot;

import autoraidclass.Device;
import autoraidclass.EIException;
import autoraidclass.data.RemoteMediaExtent;
import autoraidclass.dataService.BAT;
import autoraidclass.dataService.ExtendedHostInfo;
import autoraidclass.dataService.SMP;
import autoraidclass.dataService.SMS;
import autoraidclass.dataService.dataServiceCode;

import com.borland.jbcl.control.GroupBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.event.AncestorEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;

import veltevan.DummyChannel;
import veltevan.DummyFilter;
import veltevan.DummyLun;
import veltevan.DummySCSIID;
import veltevan.DummySMP;
import veltevan.DummySMS;
import veltevan.LookAndFeel.JTable;
import veltevan.MainFrame;
import veltevan.RemoteMEIDDialog;
import veltevan.SetTextCall;
import veltevan.dialog.CreateSplitMirrorFrame;
import veltevan.dialog.SMPDialogInput;
import veltevan.hostlunmap.RemoteLunMapFrame;
import veltevan.job.JobCreater;
import veltevan.job.JobKeyObject;
import veltevan.message.JOptionPanel;
import veltevan.tool.ToolLib;
import veltevan.view.layout.PanelTitle;

import tool.IftThread;
import tool.SwingWorker;
import tool.Tool;

/**
 * Acts as a navigation pane through getRootNode and getTreeSelectionListener, as a JobCreater
 * whose callbacks are empty, and as a SetTextCall whose setText reloads every label from the
 * parent's properties.
 */
public class RemoteReplicationPane
    extends JPanel
    implements VCVMPane, JobCreater, SetTextCall {
  /**
   * Main frame that supplies properties, dialogs, progress messages and the current device; all
   * device state read here comes through parent.getCurrentDevice().
   */
  MainFrame parent;
  /**
   * Message helper taken from the parent in the constructor; Handler uses it for most
   * confirmations and warnings.
   */
  JOptionPanel msg;

  /**
   * Single Handler instance that every menu item action delegates to.
   */
  Handler handler = new Handler();
  /**
   * Tree node whose user object is the localized title string; NaviTreeSelectionListener compares
   * the selected node's user object with that same property, so setText must keep the two in step.
   */
  DefaultMutableTreeNode rootNode;
  NaviTreeSelectionListener treeListener;

  /**
   * Headings placed above the three tables; setText retitles them when properties change.
   */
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
  /**
   * Header vectors for the detail tables, built lazily from properties on first use and not
   * rebuilt afterwards.
   */
  Vector colSourceDetail = null;
  Vector colTargetDetail = null;
  private JTable jTableSMP = null;
  private JTable jTableSourceDetail = null;
  private JTable jTableTargetDetail = null;
  /**
   * Model of the pair table: each row holds one key string, and the overridden getValueAt computes
   * every other column from the resolved SMP.
   */
  private DefaultTableModel defaultTableModelSMP = null;
  private DefaultTableModel defaultTableModelSourceDetail = null;
  private DefaultTableModel defaultTableModelTargetDetail = null;

  /**
   * Popup menu instance reused across clicks but emptied and refilled by getJPopupMenu1 each time
   * it is shown.
   */
  private JPopupMenu jPopupMenu1 = null;
  private JMenuItem jMenuItemRemoteVolume = null;
  private JMenuItem jMenuItemCreateVC = null;
  private JMenuItem jMenuItemCreateVM = null;
  private JMenuItem jMenuItemDelete = null;
  private JMenuItem jMenuItemMapSourceA = null;
  private JMenuItem jMenuItemMapSourceB = null;
  private JMenuItem jMenuItemMapTargetA = null;
  private JMenuItem jMenuItemMapTargetB = null;
  private JMenuItem jMenuItemSetName = null;
  private JMenuItem jMenuItemSync = null;
  private JMenuItem jMenuItemAsync = null;
  private JMenuItem jMenuItemSplit = null;
  private JMenuItem jMenuItemPauseResume = null;
  private JMenuItem jMenuItemSwitch = null;
  /**
   * Unmap submenu rebuilt for each popup, with one item per LUN or filter mapping of the selected
   * pair's source and target.
   */
  private JMenu jMenuUnmap = null;
  private JMenu jmenuLunMap_mnu = null;
  private JMenuItem jMenuItemUnassignTarget;

  /**
   * Create-pair dialog built once in jbInit and reused by both create actions, which call it with
   * different arguments.
   */
  CreateSplitMirrorFrame createRemoteReplicationFrame;
  SMPDialogInput dialogName;

  /**
   * Created with the pane but started only at the end of the constructor, after the table has been
   * filled.
   */
  private RemoteReplicationPane_pollingThread pollingThread = new
      RemoteReplicationPane_pollingThread();
  /**
   * Remote device that the map-target worker logs into; mapActionPerformed clears it and reads it
   * after showing the progress message.
   */
  Device targetDevice = null;
  /**
   * Constructor
   * @param parent MainFrame
   */
  public RemoteReplicationPane(MainFrame parent) {
    // The parent and its message helper must be set before jbInit, because building the components
    // reads properties and the current device through them.
    this.parent = parent;
    msg = this.parent.msg;
    try {
      // Order matters: jbInit creates the tables, refresh fills the pair rows, setText sets the
      // menu labels, and only then does polling start, so its first pass walks a populated model.
      // Any exception is only printed and leaves the pane partly built.
      jbInit();
      refresh();

      setText();
      // The thread is registered with the parent under a name before it starts; run() polls only
      // while its status is STATUS_RUN, which setContinue requests beforehand.
      parent.registerThread(pollingThread, "RemoteVCVMPollingThread");
      pollingThread.setContinue();
      pollingThread.start();

    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * abstract methods of JobCreater
   */
  public void createPreviousJob() {}

  /**
   * Job callbacks do nothing in this pane; createPreviousJob, called after pause or resume, is
   * likewise empty.
   */
  public void jobAbort(JobKeyObject jko) {}

  public void jobFinish(JobKeyObject jko) {}

  /**
   * Initial Value
   */
  public void initValue() {
    // All three tables are cleared first, so the detail tables stay empty until a pair is selected
    // again.
    getDefaultTableModelSMP().setRowCount(0);
    getDefaultTableModelSourceDetail().setRowCount(0);
    getDefaultTableModelTargetDetail().setRowCount(0);
    // The device's SMP collection is prepared before the loop reads SMPs from it.
    parent.getCurrentDevice().initDummySMP();
    Iterator it = parent.getCurrentDevice().SMPs.values().iterator();
    while (it.hasNext()) {
      DummySMP smp = (DummySMP) it.next();
      // Rollback pairs are skipped; a pair is listed if it involves a remote extent or has a
      // source or destination SMS uid of 0. A local pair with both uids set and no remote extent
      // is left out.
      if (!ToolLib.isRollBack(parent,smp.getRealSMP())
          && (ToolLib.isSMPwithRemoteMe(parent,smp.getRealSMP())
              || smp.getRealSMP().getSrcSMSUid() == 0
              || smp.getRealSMP().getDstSMSUid() == 0)) {

        // The row key is device uid, agent ip and SMP uid joined by '/', such as device 7 and SMP
        // 3 giving "7/<ip>/3"; every reader splits it on '/' and hands the three parts to
        // ToolLib.getVirtualSMP.
        this.getDefaultTableModelSMP().addRow(new Object[] {
                                              new String(String.valueOf( ( (
            SMP) smp.getRealSMP()).device.uid) + "/" +
                                              ( (SMP) smp.getRealSMP()).device.
            getAgent().ip + "/" +
                                              String.valueOf(smp.getRealSMP().
            getSMPUid())
        )}
        );
      }
    }
  }

  /**
   * Refresh table
   */
  public void refresh() {
    // Rebuilds every row from the device, then revalidates and repaints so the new row count is
    // laid out.
    initValue();
    this.revalidate();
    this.repaint();
  }

  /**
   * jbInit
   * @throws Exception
   */
  void jbInit() throws Exception {
    // Layout grid: row 0 holds the pair table across both columns, and row 1 puts source details
    // at column 0 and target details at column 1 with equal weights; the insets leave a 5-pixel
    // outer margin.
    GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.weightx = 0.5;
    gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints1.gridx = 1;
    gridBagConstraints1.gridy = 1;
    gridBagConstraints1.insets = new java.awt.Insets(0, 0, 0, 5);
    gridBagConstraints1.weighty = 0.5;
    GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
    gridBagConstraints2.gridx = 0;
    gridBagConstraints2.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints2.weightx = 0.5;
    gridBagConstraints2.weighty = 0.5;
    gridBagConstraints2.insets = new java.awt.Insets(0, 5, 0, 0);
    gridBagConstraints2.gridy = 1;
    GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
    gridBagConstraints3.gridx = 0;
    gridBagConstraints3.gridheight = 1;
    gridBagConstraints3.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints3.gridwidth = 2;
    gridBagConstraints3.weightx = 1.0;
    gridBagConstraints3.weighty = 0.5;
    gridBagConstraints3.insets = new java.awt.Insets(5, 5, 0, 5);
    gridBagConstraints3.gridy = 0;

    // The root node's title must equal the property that NaviTreeSelectionListener compares
    // against.
    rootNode = new DefaultMutableTreeNode(parent.getProperty("configRemoteReplicationString"));
    treeListener = new NaviTreeSelectionListener();
    this.setLayout(new GridBagLayout());
    this.setBackground(MainFrame.mainBackground);
    this.setPreferredSize(new Dimension(300, 400));
    this.setSize(new Dimension(407, 400));

    // One create dialog serves both create actions; the Handler passes the mode in its show
    // arguments.
    createRemoteReplicationFrame = new CreateSplitMirrorFrame(
        parent, this, 2);
    /**
     * Title Panel
     */
    panTitleVolumeCopyMirrorPairs = new PanelTitle(parent,
        parent.getProperty("RemoteReplication_table_remoteReplicationPair"));
    panTitleSourceDetails = new PanelTitle(parent,
                                           parent.getProperty(
        "volumeCopyMirrorPane_table_sourceDetail"));
    // The leading space on the target title is repeated in setText so the two stay identical.
    panTitleTargetDetails = new PanelTitle(parent,
        " " + parent.getProperty("volumeCopyMirrorPane_table_targetDetail"));

    // Adding the panels also builds the group boxes, scroll panes, tables and models through their
    // lazy getters.
    this.add(getPanelVolumeCopyMirrorPairs(), gridBagConstraints3);
    this.add(getPanelSourceDetails(), gridBagConstraints2);
    this.add(getPanelTargetDetails(), gridBagConstraints1);
    this.revalidate();
    this.repaint();
  }

  /**
   * SetTextCall Methods
   */
  public void setText() {
    // Reapplies every label after properties change, including the root node title that the tree
    // listener matches.
    rootNode.setUserObject(parent.getProperty("configRemoteReplicationString"));
    panTitleVolumeCopyMirrorPairs.setTitle(parent.getProperty(
        "RemoteReplication_table_remoteReplicationPair"));
    panTitleSourceDetails.setTitle(parent.getProperty(
        "volumeCopyMirrorPane_table_sourceDetail"));
    panTitleTargetDetails.setTitle(" " + parent.getProperty(
        "volumeCopyMirrorPane_table_targetDetail"));

    // Also retitles the shared assign-volume dialog so it follows the same properties.
    parent.getAssignVolumeDialog().setText();

    // The source A label has three cases: a non-redundant device gets the plain LUN label, a
    // redundant one not assigning by location gets the Pid label, and a redundant one assigning by
    // location gets the slot A label. getJMenuItemMapSourceA applies the same rule when it first
    // builds the item.
    if (!parent.getCurrentDevice().realDevice.isRedundantEnabled()) {
      getJMenuItemMapSourceA().setText(parent.getProperty(
          "volumeCopyMirrorPane_menuItem_MapLun"));
    }
    else {
      if (!parent.getCurrentDevice().realDevice.isAssignByLocation()) {
        getJMenuItemMapSourceA().setText(parent.getProperty(
            "volumeCopyMirrorPane_menuItem_MapPidLun"));
      }
      else {
        getJMenuItemMapSourceA().setText(parent.getProperty(
            "volumeCopyMirrorPane_menuItem_MapSlotALun"));
      }
    }

    // The source B label depends only on assign-by-location; the popup shows this item only on
    // redundant devices.
    if (!parent.getCurrentDevice().realDevice.isAssignByLocation()) {
      getJMenuItemMapSourceB().setText(parent.getProperty(
          "volumeCopyMirrorPane_menuItem_MapSidLun"));
    }
    else {
      getJMenuItemMapSourceB().setText(parent.getProperty(
          "volumeCopyMirrorPane_menuItem_MapSlotBLun"));
    }

    getJMenuItemMapTargetA().setText(parent.getProperty(
        "volumeCopyMirrorPane_menuItem_MapTargetLun"));

    getJMenuItemUnassignTarget().setText(parent.getProperty(
        "volumeCopyMirrorPane_menuItem_UnassignTarget"));

    getJMenuItemSetName().setText(parent.getProperty(
        "volumeCopyMirrorPane_menuItem_Edit"));
    getJMenuItemAsync().setText(parent.getProperty(
        "volumeCopyMirrorPane_menuItem_Async"));
    getJMenuItemCreateVC().setText(parent.getProperty(
        "RemoteReplication_menuItem_CreateVC"));
    getJMenuItemCreateVM().setText(parent.getProperty(
        "RemoteReplication_menuItem_CreateVM"));
    getJMenuItemDelete().setText(parent.getProperty(
        "volumeCopyMirrorPane_menuItem_Del"));
    getJMenuItemPauseResume().setText(parent.getProperty(
        "volumeCopyMirrorPane_menuItem_PauseResume"));
    getJMenuItemSwitch().setText(parent.getProperty(
        "volumeCopyMirrorPane_menuItem_Switch"));
    getJMenuItemSplit().setText(parent.getProperty(
        "volumeCopyMirrorPane_menuItem_Split"));
    getJMenuItemSync().setText(parent.getProperty(
        "volumeCopyMirrorPane_menuItem_Sync"));
  }

  /**
   * Lazily creates the unassign-target item. The text is set after setAction, because Swing copies
   * the Action's properties, including its null name, onto the item when setAction runs.
   */
  private JMenuItem getJMenuItemUnassignTarget() {
    if (jMenuItemUnassignTarget == null) {
      jMenuItemUnassignTarget = new JMenuItem();
      jMenuItemUnassignTarget.setAction(new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
          handler.unassignTargetActionPerformed(e);
        }
      });
      jMenuItemUnassignTarget.setText(parent.getProperty(
          "volumeCopyMirrorPane_menuItem_UnassignTarget"));
    }
    return jMenuItemUnassignTarget;
  }

  /**
   * dialog dispose method
   */
  public void dialogDispose() {
    // Closes the create dialog if it exists and always closes the shared assign-volume dialog.
    if (createRemoteReplicationFrame != null) {
      createRemoteReplicationFrame.dispose();
    }
    parent.getAssignVolumeDialog().dispose();
  }

  /**
   * get Panel VolumeCopyMirrorPairs
   * @return JPanel
   */
  private JPanel getPanelVolumeCopyMirrorPairs() {
    // Lazy getter: it builds the panel on first call and returns the same instance afterwards; the
    // title panel from jbInit goes north and the group box with its table goes in the center.
    if (jPanelVolumeCopyMirrorPairs == null) {
      jPanelVolumeCopyMirrorPairs = new JPanel();
      jPanelVolumeCopyMirrorPairs.setLayout(new BorderLayout());
      jPanelVolumeCopyMirrorPairs.add(panTitleVolumeCopyMirrorPairs, BorderLayout.NORTH);
      jPanelVolumeCopyMirrorPairs.add(getGroupBoxTop(), BorderLayout.CENTER);
    }
    return jPanelVolumeCopyMirrorPairs;
  }

  /**
   * get Panel SourceDetails
   * @return JPanel
   */
  private JPanel getPanelSourceDetails() {
    // Same lazy pattern as the pair panel, holding the source detail table.
    if (jPanelSourceDetails == null) {
      jPanelSourceDetails = new JPanel();
      jPanelSourceDetails.setLayout(new BorderLayout());
      jPanelSourceDetails.add(panTitleSourceDetails, BorderLayout.NORTH);
      jPanelSourceDetails.add(getGroupBoxBottom1(), BorderLayout.CENTER);
    }
    return jPanelSourceDetails;
  }

  /**
   * get Panel TargetDetails
   * @return JPanel
   */
  private JPanel getPanelTargetDetails() {
    // Same lazy pattern as the pair panel, holding the target detail table.
    if (jPanelTargetDetails == null) {
      jPanelTargetDetails = new JPanel();
      jPanelTargetDetails.setLayout(new BorderLayout());
      jPanelTargetDetails.add(panTitleTargetDetails, BorderLayout.NORTH);
      jPanelTargetDetails.add(getGroupBoxBottom2(), BorderLayout.CENTER);
    }
    return jPanelTargetDetails;
  }

  /**
   * get GroupBox Top
   * @return GroupBox
   */
  private GroupBox getGroupBoxTop() {
    if (groupBoxTop == null) {
      groupBoxTop = new GroupBox();
      groupBoxTop.setLayout(new BorderLayout());
      // Style 0 is a plain font; the three group boxes share this font, colours and border layout.
      groupBoxTop.setFont(new java.awt.Font("SansSerif", 0, 13));
      groupBoxTop.setForeground(Color.black);
      groupBoxTop.setBackground(MainFrame.secondBackground);
      groupBoxTop.add(getJTopPanel(), BorderLayout.CENTER);
    }
    return groupBoxTop;
  }

  /**
   * get GroupBox Bottom 1
   * @return GroupBox
   */
  private GroupBox getGroupBoxBottom1() {
    if (groupBoxBottom1 == null) {
      groupBoxBottom1 = new GroupBox();
      groupBoxBottom1.setLayout(new BorderLayout());
      groupBoxBottom1.setFont(new java.awt.Font("SansSerif", 0, 13));
      groupBoxBottom1.setForeground(Color.black);
      groupBoxBottom1.setBackground(MainFrame.secondBackground);
      groupBoxBottom1.add(getJBottomPanel1(), BorderLayout.CENTER);
    }
    return groupBoxBottom1;
  }

  /**
   * get GroupBox Bottom 2
   * @return GroupBox
   */
  private GroupBox getGroupBoxBottom2() {
    if (groupBoxBottom2 == null) {
      groupBoxBottom2 = new GroupBox();
      groupBoxBottom2.setLayout(new BorderLayout());
      groupBoxBottom2.setFont(new java.awt.Font("SansSerif", 0, 13));
      groupBoxBottom2.setForeground(Color.black);
      groupBoxBottom2.setBackground(MainFrame.secondBackground);
      groupBoxBottom2.add(getJBottomPanel2(), BorderLayout.CENTER);
    }
    return groupBoxBottom2;
  }

  /**
   * get Panel top
   * @return JScrollPane
   */
  private JScrollPane getJTopPanel() {
    // The scroll pane's viewport holds the pair table, which is what the table's
    // getScrollableTracksViewportHeight override checks for.
    if (jTopPanel == null) {
      jTopPanel = new JScrollPane();
      jTopPanel.setViewportView(getJTableMirrorPair());
    }
    return jTopPanel;
  }

  /**
   * get Panel Bottom 1
   * @return JScrollPane
   */
  private JScrollPane getJBottomPanel1() {
    if (jBottomPanel1 == null) {
      jBottomPanel1 = new JScrollPane();
      jBottomPanel1.setViewportView(getJTableSourceDetail());
    }
    return jBottomPanel1;
  }

  /**
   * get Panel Bottom 2
   * @return JScrollPane
   */
  private JScrollPane getJBottomPanel2() {
    if (jBottomPanel2 == null) {
      jBottomPanel2 = new JScrollPane();
      jBottomPanel2.setViewportView(getJTableTargetDetail());
    }
    return jBottomPanel2;
  }

  /**
   * get Table MirrorPair
   * @return JTable
   */
  public JTable getJTableMirrorPair() {
    // All cells are read-only. When the viewport is taller than the rows, the table stretches to
    // fill it, so the empty area shows the table's background and mouse clicks there still reach
    // the table.
    if (jTableSMP == null) {
      jTableSMP = new JTable(getDefaultTableModelSMP()) {
        public boolean isCellEditable(int row, int column) {
          return false;
        }

        /**
         * determine if use jtable's background
         * @return boolean
         */
        public boolean getScrollableTracksViewportHeight() {
          Component p = getParent();
          if (p instanceof JViewport) {
            return p.getHeight() > getPreferredSize().height;
          }
          else {
            return false;
          }
        }
      };
      // The mouse adapter is given this pane; clicks on the table end up in
      // jTableSMP_mouseClicked.
      jTableSMP.addMouseListener(new RemoteReplicationPane_jTableMirrorPair_mouseAdapter(this));
      // Column 0 holds the row key, so its minimum, maximum, preferred and current widths are all
      // set to 0; this hides it while getValueAt(row, 0) still returns the key.
      jTableSMP.getColumnModel().getColumn(0).setMinWidth(0);
      jTableSMP.getColumnModel().getColumn(0).setMaxWidth(0);
      jTableSMP.getColumnModel().getColumn(0).setPreferredWidth(0);
      jTableSMP.getColumnModel().getColumn(0).setWidth(0);
      // Multiple selection lets the popup offer the group async action when more than one pair is
      // selected.
      jTableSMP.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

      // Visible columns from index 1 onward use the parent's color renderer; the hidden key column
      // keeps the default renderer.
      for (int ii = 1; ii < jTableSMP.getColumnCount(); ii++) {
        jTableSMP.getColumnModel().getColumn(ii).setCellRenderer(parent.
            getColorRenderer());
      }

      // Releasing any key refreshes the detail tables, so moving the selection with the arrow keys
      // updates them as clicks do.
      jTableSMP.addKeyListener(new
                               KeyListener() {
        public void keyPressed(KeyEvent e) {}

        public void keyReleased(KeyEvent e) {
          initDetail();
        }

        public void keyTyped(KeyEvent e) {}
      });
    }
    return jTableSMP;
  }

  /**
   * get default table model SMP
   * @return DefaultTableModel
   */
  public DefaultTableModel getDefaultTableModelSMP() {
    if (defaultTableModelSMP == null) {
      // Every cell is computed on demand from the SMP that the row key resolves to, so a
      // fireTableDataChanged is enough to show new device state.
      defaultTableModelSMP = new DefaultTableModel() {
        public Object getValueAt(int row, int column) {
          String value = "";
          try {
            // The key is read straight from dataVector, since calling this class's getValueAt here
            // would recurse into this same override.
            String key = (String) ( (Vector) dataVector.elementAt(row)).
                elementAt(0);
            SMP smp = ToolLib.getVirtualSMP(parent,key.split("[/]"));

            // When the key no longer resolves to a pair, only the key column keeps a value and all
            // other columns show empty text.
            if (smp == null) {
              return column == 0 ? key : "";
            }

            // Columns 1 to 9 map to name, id string, create time, sync-complete time, progress,
            // status, split time, sync-commence time and type; any other column index returns the
            // key.
            switch (column) {
              case 0: {
                value = key;
                break;
              }
              case 1: {
                value = smp.getName();
                break;
              }
              case 2: {
                value = smp.getSMPIdString();
                break;
              }
              case 3: {
                value = ToolLib.getSMPCreateTime(smp);
                break;
              }
              case 4: {
                value = ToolLib.getSMPSyncCompleteTime(parent,smp);
                break;
              }
              case 5: {
                value = ToolLib.getSMPProgressString(smp);
                break;
              }
              case 6: {
                value = ToolLib.getSMPStatusString(parent,smp);
                break;
              }
              case 7: {
                value = ToolLib.getSMPSplitTime(parent,smp);
                break;
              }
              case 8: {
                value = ToolLib.getSMPSyncCommenceTime(parent,smp);
                break;
              }
              case 9: {
                value = ToolLib.getSMPType(parent,smp);
                break;
              }
              default: {
                value = key;
                break;
              }
            }
          }
          catch (Exception ex) {}

          return value;
        }
      };
      // Passing null data gives zero rows; the column names come from the current device's
      // getColSMP.
      defaultTableModelSMP.setDataVector(null, parent.getCurrentDevice().getColSMP());
    }
    return defaultTableModelSMP;
  }

  /**
   * get Table Source Detail
   * @return JTable
   */
  private JTable getJTableSourceDetail() {
    if (jTableSourceDetail == null) {
      // Same read-only, viewport-filling table as the pair table, but with the main frame's
      // selection colours and vertical grid lines only.
      jTableSourceDetail = new JTable(getDefaultTableModelSourceDetail()) {
        public boolean isCellEditable(int row, int column) {
          return false;
        }

        public boolean getScrollableTracksViewportHeight() {
          Component p = getParent();
          if (p instanceof JViewport) {
            return p.getHeight() > getPreferredSize().height;
          }
          else {
            return false;
          }
        }
      };
      jTableSourceDetail.setSelectionBackground(MainFrame.selectedBackground);
      jTableSourceDetail.setSelectionForeground(MainFrame.selectedForeground);
      jTableSourceDetail.setShowVerticalLines(true);
      jTableSourceDetail.setShowHorizontalLines(false);
    }
    return jTableSourceDetail;
  }

  /**
   * get DefaultTableModel Source Detail
   * @return DefaultTableModel
   */
  public DefaultTableModel getDefaultTableModelSourceDetail() {
    if (defaultTableModelSourceDetail == null) {
      defaultTableModelSourceDetail = new DefaultTableModel();
      // Two columns, item and description, whose rows ToolLib.initDetail fills for the selected
      // pair.
      defaultTableModelSourceDetail.setDataVector(null, colSourceDetail());
    }
    return defaultTableModelSourceDetail;
  }

  /**
   * get column vector of source detail panel
   * @return Vector source detail panel column
   */
  private Vector colSourceDetail() {
    // Built once on first call from the item and description properties and shared by the source
    // detail model.
    if (colSourceDetail == null) {
      colSourceDetail = new Vector();
      colSourceDetail.add(parent.getProperty(
          "volumeCopyMirrorPane_table_Item"));
      colSourceDetail.add(parent.getProperty(
          "volumeCopyMirrorPane_table_Desc"));
    }
    return colSourceDetail;
  }

  /**
   * get table target detail
   * @return JTable
   */
  private JTable getJTableTargetDetail() {
    if (jTableTargetDetail == null) {
      // Configured like the source detail table so the two bottom tables look the same.
      jTableTargetDetail = new JTable(getDefaultTableModelTargetDetail()) {
        public boolean isCellEditable(int row, int column) {
          return false;
        }

        public boolean getScrollableTracksViewportHeight() {
          Component p = getParent();
          if (p instanceof JViewport) {
            return p.getHeight() > getPreferredSize().height;
          }
          else {
            return false;
          }
        }
      };
      jTableTargetDetail.setSelectionBackground(MainFrame.selectedBackground);
      jTableTargetDetail.setSelectionForeground(MainFrame.selectedForeground);
      jTableTargetDetail.setShowVerticalLines(true);
      jTableTargetDetail.setShowHorizontalLines(false);
    }
    return jTableTargetDetail;
  }

  /**
   * get DefaultTableModel target detail
   * @return DefaultTableModel
   */
  public DefaultTableModel getDefaultTableModelTargetDetail() {
    if (defaultTableModelTargetDetail == null) {
      defaultTableModelTargetDetail = new DefaultTableModel();
      // Same two columns as the source detail model; ToolLib.initDetail fills both models in one
      // call.
      defaultTableModelTargetDetail.setDataVector(null, colTargetDetail());
    }
    return defaultTableModelTargetDetail;
  }

  /**
   * get column vector target detail
   * @return Vector column vector of target detail table
   */
  private Vector colTargetDetail() {
    // Built once on first call with the same item and description headers as the source side.
    if (colTargetDetail == null) {
      colTargetDetail = new Vector();
      colTargetDetail.add(parent.getProperty(
          "volumeCopyMirrorPane_table_Item"));
      colTargetDetail.add(parent.getProperty(
          "volumeCopyMirrorPane_table_Desc"));
    }
    return colTargetDetail;
  }

  /**
   * get JPopupMenu
   * @return JPopupMenu
   */
  private JPopupMenu getJPopupMenu1() {
    // The menu is rebuilt from scratch on every call, so its items and enabled states follow the
    // selection at the moment of the click.
    if (jPopupMenu1 == null) {
      jPopupMenu1 = new JPopupMenu();
    }

    // Both the lead pair and the full selection are read before removeAll, and each branch below
    // decides from them.
    SMP smp = getSelectedSMP();
    ArrayList slist = getSelectedSMPs();
    // removeAll is needed because the same lazily created items are added again on each call and
    // would otherwise repeat.
    jPopupMenu1.removeAll();

    // The two create items and the failed remote extent entry appear whatever the selection; the
    // extent entry opens a new dialog for the current device on each click.
    jPopupMenu1.add(getJMenuItemCreateVC());
    jPopupMenu1.add(getJMenuItemCreateVM());
    // Remote extent IDs that have no local logical drive can be listed and unassigned.
    jPopupMenu1.add(new JMenuItem(new AbstractAction(parent.getProperty("configFailedRemoteExtentIDString")) {
      public void actionPerformed(ActionEvent e) {
        new RemoteMEIDDialog(parent.desk).showWithDevice(parent, parent.getCurrentDevice().realDevice);
      }
    }));

    /**
     * only the group operation if more than 1 pair selected
     */
    if (slist.size() > 1) {
      // With more than one pair selected, the Async item is the only pair action offered and the
      // method returns at once; that item then applies the group action to every selected pair.
      jPopupMenu1.add(getJMenuItemAsync());
      return jPopupMenu1;
    }

    // With no resolvable selection, only the always-present items stay in the menu, though the
    // expiry check below can still disable the create items.
    if (smp != null) {
      // Both flags are false for a pair that is not a volume mirror, so the role switch can never
      // be enabled for such a pair.
      boolean isAsync = smp.isVolumeMirror() && smp.isAsyncVolPair();
      boolean isSync = smp.isVolumeMirror() && !smp.isAsyncVolPair();

      /**
       * MenuItem 2 : delete
       */
      jPopupMenu1.add(getJMenuItemDelete());

      // A pair whose type string equals the "NotAvailible" property gets only Delete among the
      // pair actions.
      if (!ToolLib.getSMPType(parent,smp).equalsIgnoreCase(
          parent.getProperty("NotAvailible"))) {
        /**
         * MenuItem 3 : map source's device
         */
        jPopupMenu1.add(getJMenuItemMapSourceA());
        // Mapping the source needs the source SMS, which mapActionPerformed dereferences, so the
        // item is disabled when sourceSMS is null.
        getJMenuItemMapSourceA().setEnabled(smp.sourceSMS != null);
        if (parent.getCurrentDevice().realDevice.isRedundantEnabled()) {
          jPopupMenu1.add(getJMenuItemMapSourceB());
          getJMenuItemMapSourceB().setEnabled(smp.sourceSMS != null);
        }

        /**
         * MenuItem 4 : map target's device
         */
        if (smp.isVolSplit()
            && !smp.notInit()
            && smp.getDstSMSUid() != 0 && smp.syncComplete()) {
          // Target mapping is offered only for a split, initialized pair with a destination uid
          // whose sync has completed.
          jPopupMenu1.add(getJMenuItemMapTargetA());
        }

        // getJMenuUnmap reads the selection again; it is non-null on this path, and the submenu
        // hides itself when nothing is mapped.
        jPopupMenu1.add(getJMenuUnmap());

        /**
         * MenuItem 5 : map edit
         */
        jPopupMenu1.add(getJMenuItemSetName());

        /**
         * MenuItem 4 : synchronize
         */
        if (smp.isVolumeMirror()) {
          // Sync, Async, Split and Unassign Target are added only for volume mirror pairs.
          jPopupMenu1.add(getJMenuItemSync());

          /**
           * MenuItem 5 : setting async mode on
           */
          jPopupMenu1.add(getJMenuItemAsync());
          // Enable rules: an async pair always allows Async and allows Sync only after sync
          // completes; a split pair or one with destination uid 0 allows both; any other pair,
          // such as an active synchronous mirror, allows neither.
          if (smp.isAsyncVolPair()) {
            getJMenuItemAsync().setEnabled(true);
            if (smp.syncComplete()) {
              getJMenuItemSync().setEnabled(true);
            }
            else {
              getJMenuItemSync().setEnabled(false);
            }
          }
          else if (smp.isVolSplit() || smp.getDstSMSUid() == 0) {
            getJMenuItemSync().setEnabled(true);
            getJMenuItemAsync().setEnabled(true);
          }
          else {
            getJMenuItemSync().setEnabled(false);
            getJMenuItemAsync().setEnabled(false);
          }
          /**
           * MenuItem 6 : split off
           */
          jPopupMenu1.add(getJMenuItemSplit());
          // canDoOp returns 0 when the split-off operation is allowed; any other value disables
          // Split.
          if (smp.canDoOp("splitOff") == 0) {
            getJMenuItemSplit().setEnabled(true);
          }
          else {
            getJMenuItemSplit().setEnabled(false);
          }
          jPopupMenu1.add(getJMenuItemUnassignTarget());
          // Unassign Target needs no uninitialized schedule, a split pair, non-zero source and
          // destination uids, and a non-zero remote subsystem uid.
          getJMenuItemUnassignTarget().setEnabled(
              (! ToolLib.hasScheduleNotInit(parent,smp)) &&
              smp.isVolSplit() && smp.getSrcSMSUid() != 0 &&
              smp.getDstSMSUid() != 0 && ToolLib.getRemoteSubsystemUid(parent,smp) != 0);
        }
        /**
         * MenuItem 7 : Pause or resume
         */
        jPopupMenu1.add(getJMenuItemPauseResume());
        // Pause or resume is disabled once sync is complete, before the pair is initialized, or
        // when either side's uid is 0.
        if (smp.syncComplete()
            || smp.notInit()
            || (smp.getDstSMSUid() == 0) || (smp.getSrcSMSUid() == 0)) {
          getJMenuItemPauseResume().setEnabled(false);
        }
        else {
          getJMenuItemPauseResume().setEnabled(true);
        }

        /**
         * MenuItem 8 : role swicth
         */
        jPopupMenu1.add(getJMenuItemSwitch());
        // Role switch starts disabled. The two uid tests reduce to a non-zero source uid, so
        // source 5 with destination 0 passes and source 0 fails. Neither side may be mapped, the
        // device must support creating that kind of pair, and the pair must allow incremental
        // recovery.
        getJMenuItemSwitch().setEnabled(false);
        if (!ToolLib.isSMPSrcorDestMapped(parent,smp)) {
          if ( (smp.getSrcSMSUid() != 0 && smp.getDstSMSUid() != 0)
               || (smp.getSrcSMSUid() != 0 && smp.getDstSMSUid() == 0)) {
            if (isAsync &&
                ToolLib.canCreateAsyncRemoteReplication(smp.device)&&
                smp.isIncrementalRecoveryPair()) {
              getJMenuItemSwitch().setEnabled(true);
            }
            else if (isSync &&
                     ToolLib.canCreateSyncRemoteReplication(smp.device)&&
                     smp.isIncrementalRecoveryPair()) {
              getJMenuItemSwitch().setEnabled(true);
            }
          }
        }
      }
    }

    // An expired remote feature overrides the states chosen above for the listed items; Delete,
    // the map items and the unmap submenu keep their states.
    if (parent.getCurrentDevice().isRemoteExpired()) {
      getJMenuItemCreateVC().setEnabled(false);
      getJMenuItemCreateVM().setEnabled(false);
      getJMenuItemSetName().setEnabled(false);
      getJMenuItemSync().setEnabled(false);
      getJMenuItemAsync().setEnabled(false);
      getJMenuItemSplit().setEnabled(false);
      getJMenuItemPauseResume().setEnabled(false);
      getJMenuItemSwitch().setEnabled(false);
      getJMenuItemUnassignTarget().setEnabled(false);
    }

    // Checked last so it wins over every earlier enabling: without source details, edit, sync,
    // async and split stay disabled.
    if (smp != null && smp.sourceSMS == null) { //if source vol info not avaliable
      getJMenuItemSetName().setEnabled(false);
      getJMenuItemSync().setEnabled(false);
      getJMenuItemAsync().setEnabled(false);
      getJMenuItemSplit().setEnabled(false);
    }

    return jPopupMenu1;
  }

  /**
   * get SMP object
   * @return SMP : selected SMP
   */
  public SMP getSelectedSMP() {
    // JTable.getSelectedRow returns the lowest selected row, so with several rows selected this
    // resolves only the first. It returns null when nothing is selected or the key no longer
    // resolves.
    SMP smp = null;
    if (getJTableMirrorPair().getSelectedRow() != -1) {
      String key = (String) getJTableMirrorPair().getValueAt(
          getJTableMirrorPair().getSelectedRow(), 0);
      smp = ToolLib.getVirtualSMP(parent,key.split("[/]"));
    }
    return smp;
  }

  /**
   * Returns an empty list when nothing is selected.
   */
  public ArrayList getSelectedSMPs() {
    ArrayList smpVec = new ArrayList();

    if (getJTableMirrorPair().getSelectedRow() == -1) {
      return smpVec;
    }

    // Rows whose keys no longer resolve, or whose lookup throws, are skipped, so the list can be
    // shorter than the selected row count.
    for (int ii = 0; ii < getJTableMirrorPair().getSelectedRowCount(); ii++) {
      try {
        String key = (String) getJTableMirrorPair().getValueAt(getJTableMirrorPair().
            getSelectedRows()[ii], 0);
        SMP smp = null;
        if ( (smp = ToolLib.getVirtualSMP(parent,key.split("[/]"))) != null) {
          smpVec.add(smp);
        }
      }
      catch (Exception ex) {}

    }
    return smpVec;
  }

  /**
   * JMenuItem Remote Volume
   */
  private JMenuItem getJMenuItemRemoteVolume() {
    // Lazily built item whose action opens the shared assign-volume dialog.
    if (jMenuItemRemoteVolume == null) {
      jMenuItemRemoteVolume = new JMenuItem();
      jMenuItemRemoteVolume.setAction(new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
          handler.assignVolume(e);
        }
      });
      jMenuItemRemoteVolume.setText(parent.getProperty(
          "RemoteReplication_menuItem_RemoteVolume"));
    }
    return jMenuItemRemoteVolume;
  }

  /**
   * JMenuItem Create VC Pair
   */
  private JMenuItem getJMenuItemCreateVC() {
    // Create items pass straight to the Handler, which checks that logical drives exist before
    // opening the create dialog.
    if (jMenuItemCreateVC == null) {
      jMenuItemCreateVC = new JMenuItem();
      jMenuItemCreateVC.setAction(new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
          handler.createVCActionPerformed(e);
        }
      });
      jMenuItemCreateVC.setText(parent.getProperty(
          "RemoteReplication_menuItem_CreateVC"));
    }
    return jMenuItemCreateVC;
  }

  /**
   * JMenuItem Create VM Pair
   */
  private JMenuItem getJMenuItemCreateVM() {
    if (jMenuItemCreateVM == null) {
      jMenuItemCreateVM = new JMenuItem();
      jMenuItemCreateVM.setAction(new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
          handler.createVMActionPerformed(e);
        }
      });
      jMenuItemCreateVM.setText(parent.getProperty(
          "RemoteReplication_menuItem_CreateVM"));
    }
    return jMenuItemCreateVM;
  }

  /**
   * Delete SMP
   */
  private JMenuItem getJMenuItemDelete() {
    // Delete goes to the Handler, which confirms before removing the pair.
    if (jMenuItemDelete == null) {
      jMenuItemDelete = new JMenuItem();
      jMenuItemDelete.setAction(new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
          handler.deleteActionPerformed(e);
        }
      });
      jMenuItemDelete.setText( parent.getProperty(
              "volumeCopyMirrorPane_menuItem_Del"));
    }
    return jMenuItemDelete;
  }

  /**
   * jMenuItem_mnu_MapActionSrc
   */
  private JMenuItem getJMenuItemMapSourceA() {
    // Arguments to mapActionPerformed are (isHostA, isSourceType): this item maps the source on
    // host channel list A.
    if (jMenuItemMapSourceA == null) {
      jMenuItemMapSourceA = new JMenuItem();
      jMenuItemMapSourceA.setAction(new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
          handler.mapActionPerformed(e, true, true);
        }
      });
      if (!parent.getCurrentDevice().realDevice.isRedundantEnabled()) {
        jMenuItemMapSourceA.setText(parent.getProperty(
            "volumeCopyMirrorPane_menuItem_MapLun"));
      }
      else {
        if (!parent.getCurrentDevice().realDevice.isAssignByLocation()) {
          jMenuItemMapSourceA.setText(parent.getProperty(
              "volumeCopyMirrorPane_menuItem_MapPidLun"));
        }
        else {
          jMenuItemMapSourceA.setText(parent.getProperty(
              "volumeCopyMirrorPane_menuItem_MapSlotALun"));
        }
      }
    }
    return jMenuItemMapSourceA;
  }

  /**
   * jMenuItem_mnu_MapActionDest
   * @return JMenuItem
   */
  private JMenuItem getJMenuItemMapSourceB() {
    // Maps the source on host channel list B; the popup adds it only on redundant devices.
    if (jMenuItemMapSourceB == null) {
      jMenuItemMapSourceB = new JMenuItem();
      jMenuItemMapSourceB.setAction(new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
          handler.mapActionPerformed(e, false, true);
        }
      });
      if (!parent.getCurrentDevice().realDevice.isAssignByLocation()) {
        jMenuItemMapSourceB.setText(parent.getProperty(
            "volumeCopyMirrorPane_menuItem_MapSidLun"));
      }
      else {
        jMenuItemMapSourceB.setText(parent.getProperty(
            "volumeCopyMirrorPane_menuItem_MapSlotBLun"));
      }
    }
    return jMenuItemMapSourceB;
  }

  /**
   * jMenuItem_mnu_MapActionSrc2
   * @return JMenuItem
   */
  private JMenuItem getJMenuItemMapTargetA() {
    // Maps the target on host channel list A; the target path logs into the remote device first.
    if (jMenuItemMapTargetA == null) {
      jMenuItemMapTargetA = new JMenuItem();
      jMenuItemMapTargetA.setAction(new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
          handler.mapActionPerformed(e, true, false);
        }
      });
      jMenuItemMapTargetA.setText(parent.getProperty(
          "volumeCopyMirrorPane_menuItem_MapTargetLun"));
    }
    return jMenuItemMapTargetA;
  }

  /**
   * jMenuItem_mnu_MapActionDest2
   * @return JMenuItem
   */
  private JMenuItem getJMenuItemMapTargetB() {
    // Maps the target on host channel list B.
    if (jMenuItemMapTargetB == null) {
      jMenuItemMapTargetB = new JMenuItem();
      jMenuItemMapTargetB.setAction(new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
          handler.mapActionPerformed(e, false, false);
        }
      });
      if (!parent.getCurrentDevice().realDevice.isAssignByLocation()) {
        jMenuItemMapTargetB.setText(parent.getProperty(
            "volumeCopyMirrorPane_menuItem_MapTargetSidLun"));
      }
      else {
        jMenuItemMapTargetB.setText(parent.getProperty(
            "volumeCopyMirrorPane_menuItem_MapTargetSlotBLun"));
      }
    }
    return jMenuItemMapTargetB;
  }

  /**
   * get jmenuUnmap
   * @return JMenu
   */
  private JMenu getJMenuUnmap() {
    // The menu object is created once; its items are cleared and rebuilt below on every call. This
    // reads the selection without a null check, so callers must ensure a pair is selected.
    if (jMenuUnmap == null) {
      jMenuUnmap = new JMenu();
    }

    SMP smp = getSelectedSMP();
    /**
     * source
     */
    DummySMS ds = null;
    // The source DummySMS is found by matching the logical media id; the loop does not break, so
    // when several match, the last one in iteration order wins.
    if (smp.sourceSMS != null) {
      Iterator it = parent.getCurrentDevice().SMSs.values().iterator();
      while (it.hasNext()) {
        DummySMS sourcds = (DummySMS) it.next();
        if (sourcds.getRealSMS().getAffLogicalMediaId() ==
            smp.sourceSMS.getAffLogicalMediaId()) {
          ds = sourcds;
        }
      }
    }
    // Defaults to an empty vector, so a missing SMS gives no unmap items rather than a null.
    Vector mappedSrc = new Vector();
    if (ds != null) {
      mappedSrc = ds.getLunMap();
    }
    /**
     * dest
     */
    DummySMS dds = null;
    // The same media-id lookup as for the source, applied to the destination SMS.
    if (smp.destinationSMS != null) {
      Iterator it = parent.getCurrentDevice().SMSs.values().iterator();
      while (it.hasNext()) {
        DummySMS destds = (DummySMS) it.next();
        if (destds.getRealSMS().getAffLogicalMediaId() ==
            smp.destinationSMS.getAffLogicalMediaId()) {
          dds = destds;
        }
      }
    }
    Vector mappedTarget = new Vector();
    if (dds != null) {
      mappedTarget = dds.getLunMap();
    }

    // The LUN map submenu is emptied and hidden along with the unmap menu; both become visible
    // only when at least one mapping exists.
    JMenu mnu_lunMapping = getJmenuLunMap_mnu();
    mnu_lunMapping.removeAll();
    mnu_lunMapping.setVisible(false);

    jMenuUnmap.removeAll();
    jMenuUnmap.setVisible(false);
    jMenuUnmap.setText(parent.getProperty(
        "volumeCopyMirrorPane_menuItem_Unmap"));

    Tool.printDebugMsg("mappedSrc "+mappedSrc+", mappedTarget "+mappedTarget);

    // Each mapping is an int array whose first three entries are shown as channel, id and LUN.
    // When entry 3 is not -1 and entry 4 is not 1, the item is labelled with a filter or extended
    // LUN, depending on isSupportNewFilter.
    if (mappedSrc.size() > 0 || mappedTarget.size() > 0) {
      for (int i = 0; i < mappedSrc.size(); i++) {
        int[] tmpA = (int[]) mappedSrc.get(i);
        JMenuItem mnItem = new JMenuItem();
        if (tmpA[3] != -1 && tmpA[4] != 1) {
          if (parent.getCurrentDevice().realDevice.isSupportNewFilter) {
            mnItem.
                setText("Source: CHL " + tmpA[0] + " / ID " + tmpA[1] + " / LUN " +
                        tmpA[2] + " / Extended LUN " + tmpA[3]);
          }
          else {
            mnItem.
                setText("Source: CHL " + tmpA[0] + " / ID " + tmpA[1] + " / LUN " +
                        tmpA[2] + " / FILTER " + tmpA[3]);
          }
          // The action command carries the mapping's index in the vector after a space, as in
          // "UNMAP_SRC_FIL 2" for the third source mapping; unmapActionPerformed parses that index
          // and checks the "LUN" and "UNMAP_SRC" parts.
          mnItem.setActionCommand("UNMAP_SRC_FIL " + String.valueOf(i));
          mnItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              handler.unmapActionPerformed(e);
            }
          });
        }
        else {
          mnItem.
              setText("Source: CHL " + tmpA[0] + " / ID " + tmpA[1] + " / LUN " +
                      tmpA[2]);
          mnItem.setActionCommand("UNMAP_SRC_LUN " + String.valueOf(i));
          mnItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              handler.unmapActionPerformed(e);
            }
          });
        }
        jMenuUnmap.add(mnItem);
      }
      // Target mappings follow the same rules with an "UNMAP_Target_" prefix, which sends
      // unmapActionPerformed down its destination branch.
      for (int i = 0; i < mappedTarget.size(); i++) {
        int[] tmpA = (int[]) mappedTarget.get(i);
        JMenuItem mnItem = new JMenuItem();
        if (tmpA[3] != -1 && tmpA[4] != 1) {
          if (parent.getCurrentDevice().realDevice.isSupportNewFilter) {
            mnItem.
                setText("Target: CHL " + tmpA[0] + " / ID " + tmpA[1] + " / LUN " +
                        tmpA[2] + " / Extended LUN " + tmpA[3]);
          }
          else {
            mnItem.
                setText("Target: CHL " + tmpA[0] + " / ID " + tmpA[1] + " / LUN " +
                        tmpA[2] + " / FILTER " + tmpA[3]);
          }
          mnItem.setActionCommand("UNMAP_Target_FIL " + String.valueOf(i));
          mnItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              handler.unmapActionPerformed(e);
            }
          });
        }
        else {
          mnItem.
              setText("Target: CHL " + tmpA[0] + " / ID " + tmpA[1] + " / LUN " +
                      tmpA[2]);
          mnItem.setActionCommand("UNMAP_Target_LUN " + String.valueOf(i));
          mnItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              handler.unmapActionPerformed(e);
            }
          });
        }
        jMenuUnmap.add(mnItem);
      }
      // Visibility is turned on only here, so a pair with no mappings keeps the unmap submenu in
      // the popup but hidden.
      mnu_lunMapping.setVisible(true);
      jMenuUnmap.setVisible(true);
    }

    return jMenuUnmap;
  }

  /**
   * get jmenuLunMap_mnu
   * @return JMenu
   */
  private JMenu getJmenuLunMap_mnu() {
    // Lazily created submenu that getJMenuUnmap clears and shows or hides.
    if (jmenuLunMap_mnu == null) {
      jmenuLunMap_mnu = new JMenu();
    }
    return jmenuLunMap_mnu;
  }

  /**
   * jMenuItem_mnu_SetName
   * @return JMenuItem
   */
  private JMenuItem getJMenuItemSetName() {
    // The edit item opens the name, priority and compression dialog through the Handler.
    if (jMenuItemSetName == null) {
      jMenuItemSetName = new JMenuItem();
      jMenuItemSetName.setAction(new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
          handler.setNameActionPerformed(e);
        }
      });
      jMenuItemSetName.setText(parent.getProperty(
          "volumeCopyMirrorPane_menuItem_Edit"));
    }
    return jMenuItemSetName;
  }

  /**
   * jMenuItem_mnu_Sync
   * @return JMenuItem
   */
  private JMenuItem getJMenuItemSync() {
    // Sync is handled by ToolLib.sync for the single selected pair.
    if (jMenuItemSync == null) {
      jMenuItemSync = new JMenuItem();
      jMenuItemSync.setAction(new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
          handler.syncActionPerformed(e);
        }
      });
      jMenuItemSync.setText(parent.getProperty(
          "volumeCopyMirrorPane_menuItem_Sync"));
    }
    return jMenuItemSync;
  }

  /**
   * jMenuItem_mnu_Async
   * @return JMenuItem
   */
  private JMenuItem getJMenuItemAsync() {
    if (jMenuItemAsync == null) {
      jMenuItemAsync = new JMenuItem();
      jMenuItemAsync.setAction(new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
          // Several selected pairs go to the group handler and one goes to the single handler;
          // both pass the selected list to ToolLib.async after checking that it is not empty.
          if (getSelectedSMPs().size() > 1) {
            handler.setGroupSyncActionPerformed(e);
          }
          else {
            handler.asyncActionPerformed(e);
          }
        }


      });
      jMenuItemAsync.setText(parent.getProperty(
          "volumeCopyMirrorPane_menuItem_Async"));
    }
    return jMenuItemAsync;
  }

  /**
   * jMenuItem_mnu_Split
   * @return JMenuItem
   */
  private JMenuItem getJMenuItemSplit() {
    // Split passes the full selection to ToolLib.split, so it acts on every selected pair.
    if (jMenuItemSplit == null) {
      jMenuItemSplit = new JMenuItem();
      jMenuItemSplit.setAction(new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
          handler.splitActionPerformed(e);
        }
      });
      jMenuItemSplit.setText(parent.getProperty(
          "volumeCopyMirrorPane_menuItem_Split"));
    }
    return jMenuItemSplit;
  }

  /**
   * jMenuItem_mnu_PauseResume
   * @return JMenuItem
   */
  private JMenuItem getJMenuItemPauseResume() {
    // Pause or resume picks its action from the pair's current sync state when clicked.
    if (jMenuItemPauseResume == null) {
      jMenuItemPauseResume = new JMenuItem();
      jMenuItemPauseResume.setAction(new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
          handler.pauseResumeActionPerformed(e);
        }
      });
      jMenuItemPauseResume.setText(parent.getProperty(
          "volumeCopyMirrorPane_menuItem_PauseResume"));
    }
    return jMenuItemPauseResume;
  }

  /**
   * jMenuItem_mnu_Switch
   * @return JMenuItem
   */
  private JMenuItem getJMenuItemSwitch() {
    // Role switch acts on the lead selected pair only.
    if (jMenuItemSwitch == null) {
      jMenuItemSwitch = new JMenuItem();
      jMenuItemSwitch.setAction(new AbstractAction() {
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
   * This_ancestorAdded
   * @param e AncestorEvent
   */
  synchronized void this_ancestorAdded(AncestorEvent e) {
    // Polling resumes on a worker thread, keeping the event thread free; run() holds the polling
    // thread's monitor through each 30-second sleep.
    new SwingWorker() {
      public Object construct() {
        pollingThread.setContinue();
        return this;
      }
    }.start();
  }

  void this_ancestorRemoved(AncestorEvent e) {
    // Pausing takes effect when run() next checks its status; it then waits until resumed.
    pollingThread.setPause();
  }

  /**
   * The tree root and listener are handed out so the navigation tree can show this pane's node and
   * react to its selection.
   */
  public DefaultMutableTreeNode getRootNode() {
    return rootNode;
  }

  public TreeSelectionListener getTreeSelectionListener() {
    return treeListener;
  }

  /**
   * JTableMirrorPair_mouseClicked
   * @param e MouseEvent
   */
  public void jTableSMP_mouseClicked(MouseEvent e) {
    // The event can be null; then no column is computed and neither branch below runs.
    int column = 0;
    if (e != null) {
      column = getJTableMirrorPair().columnAtPoint(new Point(e.getX(), e.getY()));
    } //left column
    // The popup opens on a platform popup trigger, a right button, or a left click in column 0,
    // which is the zero-width key column.
    if (e != null && (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3 ||
                      ( (column == 0) && e.getButton() == MouseEvent.BUTTON1))) {
      getJPopupMenu1().show(getJTableMirrorPair(), e.getX(), e.getY());
    }
    // A left click with any row selected refreshes the detail tables for the lead selected pair.
    if (e != null && e.getButton() == 1 &&
        (getJTableMirrorPair().getSelectedRow() != -1)) {
      String key = (String) getJTableMirrorPair().getValueAt(
          getJTableMirrorPair().getSelectedRow(), 0);
      initDetail(ToolLib.getVirtualSMP(parent,key.split("[/]")));
    }
  }

  /**
   * initDetail (initialize the Source/Target detail table for VC and VM pair)
   */
  public void initDetail() {
    // With no selection both detail tables are emptied; otherwise the lead selected pair fills
    // them.
    if (getJTableMirrorPair().getSelectedRow() == -1) {
      getDefaultTableModelSourceDetail().setRowCount(0);
      getDefaultTableModelTargetDetail().setRowCount(0);
      return;
    }
    SMP smp = getSelectedSMP();
    initDetail(smp);
  }

  private void initDetail(SMP smp) {
    // A key that no longer resolves leaves the detail tables as they were instead of clearing
    // them.
    if (smp == null) {
      return;
    }
    ToolLib.initDetail(parent,smp,
        (DefaultTableModel) getJTableSourceDetail().getModel(),
        (DefaultTableModel) getJTableTargetDetail().getModel()
        );
  }


  class SMPColorRenderer
      extends DefaultTableCellRenderer {
    /**
     * Rows whose pair lacks a source or destination SMS are drawn in red; complete pairs use white
     * when selected and black otherwise. When the key does not resolve, the default colour set by
     * the superclass is kept.
     */
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus, int row,
                                                   int column) {
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
                                          row, column);
      // The key is read from the model at the view row, which matches because the pair table has
      // no sorter.
      String key = (String) getDefaultTableModelSMP().getValueAt(row,0);
      SMP smp = ToolLib.getVirtualSMP(parent,key.split("[/]"));

      if (smp != null) {
        if (smp.sourceSMS == null || smp.destinationSMS == null) {
          setForeground(Color.RED);
        }
        else {
          if (isSelected) {
            setForeground(Color.WHITE);
          } else setForeground(Color.BLACK);
        }
      }

      return this;
    }
  }

  ///////////////////////////////////////////////////////////////////
  // Polling Thread.
  class RemoteReplicationPane_pollingThread
      extends IftThread {
    /**
     * Counts polling passes: it starts at 2 and drops by one after each 30-second sleep, so the
     * full refresh below runs every second pass, about once a minute.
     */
    int time = 2;

    /**
     * run is synchronized so that wait() in the pause branch holds the monitor it needs.
     */
    public synchronized void run() {
      try {
        while (true) {
          // On each run pass, unfinished pairs are polled and the thread sleeps 30 seconds. Once
          // time reaches 0, older agents, whose checkVersion(4, 0, 7) is negative, have their date
          // format reinitialized, every row is redrawn, and the counter resets to 2.
          if (status == STATUS_RUN) {
            getTableVector();
            sleep(30000);
            time--;
            if (time == 0) {
              Device device = parent.getCurrentDevice().realDevice;
              if (device.getAgent().checkVersion(4, 0, 7) < 0) {
                device.initDateFmt();
              }
              getDefaultTableModelSMP().fireTableDataChanged();
              time = 2;
            }
          }
          else if (status == STATUS_PAUSE) {
            // Blocks until another thread notifies this thread's monitor; the status is checked
            // again on the next pass.
            wait();
          }
          // Stop is checked after either branch, so a stop requested during a sleep ends the loop
          // once that sleep returns.
          if (status == STATUS_STOP) {
            break;
          }
        }
      }
      catch (InterruptedException ex) {
        ex.printStackTrace();
      }
    }

    /**
     * getTableVector
     */
    private void getTableVector() {
      // Only pairs whose sync has not completed are refreshed from the device; a completed pair is
      // never updated here.
      try {
        String errorSMP = null;
        boolean dataChange = false;
        for (int ii = 0; ii < getDefaultTableModelSMP().getRowCount(); ii++) {

          // Column 0 of the model returns the stored key, and rows with a null key are skipped.
          String key = (String) getDefaultTableModelSMP().getValueAt(ii, 0);
          if (key == null) {
            continue;
          }
          SMP smp = null;
          if ( (smp = ToolLib.getVirtualSMP(parent,key.split("[/]"))) != null &&
              !smp.syncComplete()) {
            try {
              // A single successful update is enough to trigger a table redraw after the loop.
              smp.device.updateSMP(smp);
              dataChange = true;
            }
            catch (Exception e) {
              // The trace is printed only for pairs with both SMS sides present; failures on pairs
              // missing a side stay quiet.
              if (smp.sourceSMS != null && smp.destinationSMS != null) {
                e.printStackTrace();
              }
              // An EIException with status 0xFFFF marks the row; only the last such key is kept,
              // and any such key makes the pair list rebuild after the loop.
              if (e instanceof EIException && ( (EIException) e).status == 0xFFFF) {
                errorSMP = key;
              }
            }
          }
        }
        if (errorSMP != null) {
          // Rebuilding clears and refills every table from the device, dropping pairs that no
          // longer pass initValue's filter.
          initValue();
        }
        if (dataChange) {
          getDefaultTableModelSMP().fireTableDataChanged();
        }
      }
      catch (Exception e) {
        Tool.printDebugMsg("getTableVector ", e);
      }
    }
  }

  class NaviTreeSelectionListener
      implements TreeSelectionListener {
    /**
     * The pane is shown only for user level 0 on a device supporting volume copy, and only when
     * the selected node's user object equals the localized title string.
     */
    public void valueChanged(TreeSelectionEvent e) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)
          ( (JTree) e.getSource()).getLastSelectedPathComponent();
      // The last selected node is null when the tree selection is cleared.
      if (node == null) {
        return;
      }

      if (parent.UserLevel == 0) {
        if (parent.getCurrentDevice().realDevice.
            isVolCopySupported_EI()) {
          Object data = node.getUserObject();
          if (data.equals(parent.getProperty(
              "configRemoteReplicationString"))) {
            parent.setCursorStartWait();
            parent.m_loadingDlg.setModal(true);
            parent.m_loadingDlg.setMyIcon(parent.getImageIcon("loadingGif"));
            // The worker starts before the loading dialog is shown. The dialog stays modeless, and
            // the worker's hide in finally runs on the event thread after this show.
            new SwingWorker() {
              public Object construct() {
                try {
                  // The viewport holds a single view, so its content is cleared before this pane
                  // is added.
                  parent.actionViewPane.getViewport().removeAll();
                  parent.actionViewPane.getViewport().add(RemoteReplicationPane.this);
                }
                catch (Exception e) {
                  Tool.printDebugMsg(e);
                }
                finally {
                  parent.m_loadingDlg.setVisible(false);
                  parent.setCursorStopWait();
                }
                return this;
              }
            }.start();
            parent.m_loadingDlg.setVisible(true);
          }
        }
      }
    }
  }

  /**
   * All menu actions land here; most need a resolvable selected pair and show an information
   * message when none is found.
   */
  class Handler {
    public void assignVolume(ActionEvent ae) {
      // Shows the shared assign-volume dialog.
      parent.getAssignVolumeDialog().setVisible(true);;
    }

    public void unassignTargetActionPerformed(ActionEvent ae) {
      // The flow is: find the target BAT, check whether it is assigned to a host, confirm with the
      // user, then on a worker unassign it, wait for the remote side, and split the pair off if it
      // is not already split.
      final SMP tmpSMP = getSelectedSMP();
      if (tmpSMP == null) {
        JOptionPane.showMessageDialog(parent,
                                      parent.getProperty(
            "message_setMirrorPairSelectFirst"),
                                      parent.getProperty(
            "message_title_information"),
                                      JOptionPane.INFORMATION_MESSAGE);
        return;
      }

      boolean unAssignSrc = false;
      BAT tmpBAT = null;
      // The target BAT comes from the destination SMS's media id, or from getDestSMS when
      // destinationSMS is null.
      if (tmpSMP.destinationSMS != null) {
        tmpBAT = ( (BAT) parent.getCurrentDevice().getBAT(tmpSMP.
            destinationSMS.getAffLogicalMediaId()).getRealBAT());;
      }
      if (tmpBAT == null) {
        tmpBAT = ( (BAT) parent.getCurrentDevice().getBAT(tmpSMP.getDestSMS().
            getAffLogicalMediaId()).getRealBAT());
      }
      final BAT finalBat = tmpBAT;

      // A non-null host info means the target volume is assigned; its subsystem uid then names the
      // remote device to log into.
      ExtendedHostInfo hostInfo = finalBat.device.getMeHostInfo(finalBat.
          getBATUid());
      final boolean assigned = (hostInfo != null);

      final Device device = finalBat.device;
      Device masterDeviceTmp = null;
      // The SMS owning this BAT decides whether the target counts as a destination SMS for the
      // incremental recovery check below.
      final SMS sms = parent.getCurrentDevice().getSMSByBATUid(finalBat.getBATUid()).
          getRealSMS();

      final boolean destSMS = sms.isDestSMS();
      final boolean srcMissing = tmpSMP.getSrcSMSUid() == 0;
      boolean fDelSMP = false;

      if (hostInfo != null) {
        masterDeviceTmp = ToolLib.loginAndGetRemoteDevice(parent,
            hostInfo.getHI_subsystemUid());
      }

      final Device masterDevice = masterDeviceTmp;
      final boolean masterFound = (hostInfo != null && masterDevice != null);

      // For an assigned target, a missing remote device or a missing source each get their own
      // continue prompt; then the critical warning must be accepted, or nothing happens.
      // showConfirmDialog returns 0 for Yes.
      if (assigned) {
        if (!masterFound) {
          if (0 != JOptionPane.showConfirmDialog(parent,
                                                 parent.getProperty(
                  "message_SpecifiedVVAssignedButRemoteNotFound"),
                                                 parent.getProperty(
                  "message_title_question"),
                                                 JOptionPane.YES_NO_OPTION)) {
            return;
          }
        }
        else if (srcMissing) {
          if (0 != JOptionPane.showConfirmDialog(parent,
                                                 parent.getProperty(
                  "message_SpecifiedVVAssignedButSourceVolumeNotFound"),
                                                 parent.getProperty(
                  "message_title_question"),
                                                 JOptionPane.YES_NO_OPTION)) {
            return;
          }
        }

        if (0 == JOptionPane.showConfirmDialog(parent,
                                               parent.getProperty(
            "message_unassignTargetCritical"),
                                               parent.getProperty(
            "message_title_warning"),
                                               JOptionPane.YES_NO_OPTION,
                                               JOptionPane.WARNING_MESSAGE)) {
          unAssignSrc = true;
        }
        if (!unAssignSrc) {
          return;
        }
      }

      // A destination that is not an incremental recovery pair needs a further Yes, which also
      // marks the pair for deletion before the unassign.
      if (tmpSMP != null && destSMS && !tmpSMP.isIncrementalRecoveryPair()) {
        if (0 != JOptionPane.showConfirmDialog(parent,
                                               parent.getProperty(
            "message_NotIncrementalRecoveryAskIfUnassignTargetDelPair"),
                                               parent.getProperty(
            "message_title_question"),
                                               JOptionPane.YES_NO_OPTION)) {
          return;
        }
        fDelSMP = true;
      }
      // Final copies let the worker read these decisions after the dialogs have closed.
      final boolean fDelSMP1 = fDelSMP;
      final boolean unAssignSrc1 = unAssignSrc;

      final Device masterDevice1 = masterDevice;

      new SwingWorker() {
        public Object construct() {
          parent.showProgressMessage(parent.getProperty(
              "message_UnassignTargetInProgress"), 0);
          try {
            if (assigned) {
              Collection c = null;
              // The pair is deleted only when the target is assigned, was marked for deletion and
              // the critical warning was accepted.
              if (fDelSMP1) {
                if (unAssignSrc1) {
                  ToolLib.delSMP(parent,tmpSMP);
                }
              }
              // The size of the collection returned for 32 is recorded before the unassign, so the
              // loop below can detect a new entry.
              c = device.dataManager.getEIObjects(32);
              int smpCount = new ArrayList(c).size();
              if (unAssignSrc1) {
                // A non-zero result from ToolLib.unAssignVV shows an error and ends the worker
                // without the split-off step; the finally block still hides the progress.
                if (ToolLib.unAssignVV(parent,masterDevice1,device,
                    finalBat.getBATUid(), true, false) !=
                    0) {
                  JOptionPane.showMessageDialog(parent,
                                                parent.getProperty(
                      "message_unasignVolFailed"),
                                                parent.getProperty(
                      "message_title_error"),
                                                JOptionPane.ERROR_MESSAGE);
                  return this;
                }
                // The loop waits 10 seconds per pass and checks the remaining time before
                // subtracting it, so with 180000 ms it breaks on the 19th pass, about 190 seconds,
                // unless a new entry appears first.
                int TIMEOUT = 1000 * 60 * 3;

                // wait until the remote side reports a new pair or the timeout runs out
                while (true) {
                  try {
                    Thread.sleep(10000);
                  }
                  catch (Exception ex) {
                  }
                  try {
                    // The device's SMS and SMP data are reloaded before each count, so a pair
                    // created remotely becomes visible here.
                    device.initAllSMSAndSMP();
                    c = device.dataManager.getEIObjects(32);
                    ArrayList smps = new ArrayList(c);
                    Tool.printDebugMsg("Polling remote SMP " + smps);
                    if (smps.size() > smpCount || TIMEOUT <= 0) {
                      break;
                    }
                  }
                  catch (Exception e) {}
                  finally {
                    // Subtracted in finally so that passes whose reload throws still use up the
                    // timeout.
                    TIMEOUT -= 10000;
                  }
                }
              }
            }

            parent.showProgressMessage(parent.getProperty(
                "message_UnassignTargetInProgress"), 30);
            if (assigned) {
              if (sms != null) {
                // An assigned pair not yet split is split off, passing whether the source uid is
                // 0; a split failure shows an error but does not stop the worker.
                if (tmpSMP != null && !tmpSMP.isVolSplit()) {
                  try {
                    tmpSMP.splitOff(tmpSMP.getSrcSMSUid() == 0);
                  }
                  catch (Exception e) {
                    Tool.printDebugMsg("Split-off VV ", e);
                    JOptionPane.showMessageDialog(parent,
                                                  parent.getProperty(
                        "message_SplitOffFailed"),
                                                  parent.getProperty(
                        "message_title_error"),
                                                  JOptionPane.ERROR_MESSAGE);;
                  }
                }
              }
            }
          }
          catch (Exception e) {
            Tool.printDebugMsg("Map VV fail ", e);
            JOptionPane.showMessageDialog(parent,
                                          parent.getProperty(
                "message_unAssignTargetFailed"),
                                          parent.getProperty(
                "message_title_error"), JOptionPane.ERROR_MESSAGE);
          }
          finally {
            // Hides the progress message on every exit path, including the early return after a
            // failed unassign.
            parent.getProgressMessage().setVisible(false);
          }
          return this;
        }
      }.start();
      // Shown after the worker starts; the worker's finally block hides it.
      parent.getProgressMessage().setVisible(true);
    }

    public void createVCActionPerformed(ActionEvent ae) {
      // Creation needs at least one logical drive or volume in the device's list; the VC and VM
      // actions differ only in the fourth argument passed to the create dialog.
      if (parent.getCurrentDevice().lstmodLdLvAll.size() > 0) {
          createRemoteReplicationFrame.show(true, 2, 1, 2, 1);
      }
      else {
        msg.showMessageDialog(parent.getProperty(
                  "RemoteReplication_Msg_noLDExist"),
                              parent.getProperty("notificationDialogTitle_Warning"),
                              JOptionPane.WARNING_MESSAGE);
      }
    }

    public void createVMActionPerformed(ActionEvent ae) {
      if (parent.getCurrentDevice().lstmodLdLvAll.size() > 0) {
        createRemoteReplicationFrame.show(true, 2, 1, 1, 1);
      }
      else {
        msg.showMessageDialog(parent.getProperty(
            "RemoteReplication_Msg_noLDExist"),
                              parent.getProperty(
            "notificationDialogTitle_Warning"),
                              JOptionPane.WARNING_MESSAGE);
      }
    }

    /**
     * deleteActionPerformed (delete a specified mirror volume)
     * @param ae ActionEvent
     */
    public void deleteActionPerformed(ActionEvent ae) {
      // No selection returns silently; a selected row whose key no longer resolves shows an
      // information message.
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

      // Only an explicit Yes deletes the pair through ToolLib.delSMP.
      int delPrompt = msg.showConfirmDialog(parent.getProperty(
          "SplitMirror_Msg_askDelVP") + " ?",
                                            parent.getProperty(
          "notificationDialogTitle_Question"),
                                            JOptionPane.YES_NO_OPTION,
                                            JOptionPane.QUESTION_MESSAGE);

      if (delPrompt == JOptionPane.YES_OPTION) {
        ToolLib.delSMP(parent,smp);
      }
    }

    /**
     * jMenuItem_mnu_MapActionPerformed (popup map operation)
     * @param ae ActionEvent
     */
    public void mapActionPerformed(ActionEvent ae, boolean isHostA,
                                   boolean isSourceType) {
      // isHostA picks channel list A or B; isSourceType picks the local source path or the remote
      // target path.
      if (getJTableMirrorPair().getSelectedRow() == -1) {
        return;
      }
      final SMP smp = getSelectedSMP();

      if (smp == null) {
        msg.showMessageDialog(parent,
                              parent.getProperty(
            "volumeCopyMirrorPane_Msg_SetMirrorPairSelectFirst"),
                              parent.getProperty("MessageTitleInfo"),
                              JOptionPane.INFORMATION_MESSAGE);
        return;
      }

      DummySMS ds = null;
      // The source path uses sourceSMS, which the popup requires to be set before enabling these
      // items, and hands the matching DummySMS to the local LUN frame before refreshing the
      // snapshot table's BAT model.
      if (isSourceType) {
        Iterator it = parent.getCurrentDevice().SMSs.values().iterator();
        while (it.hasNext()) {
          DummySMS sourcds = (DummySMS) it.next();
          if (sourcds.getRealSMS().getAffLogicalMediaId() ==
              smp.sourceSMS.getAffLogicalMediaId()) {
            ds = sourcds;
          }
        }

        parent.hostlunpanel.lunframe.setMapObj(ds);
        parent.volumeCopyMirrorPane.lunMapWithSMS(isHostA);
        parent.snapshotMaintainPane.initBATTableModel();
      }
      else {
        // The target lookup matches on the destination SMS's media id, with the last match winning
        // as on the source side.
        Iterator it = parent.getCurrentDevice().SMSs.values().iterator();
        while (it.hasNext()) {
          DummySMS destds = (DummySMS) it.next();
          if (destds.getRealSMS().getAffLogicalMediaId() ==
              smp.destinationSMS.getAffLogicalMediaId()) {
            ds = destds;
          }
        }

        final DummySMS selectedSMSTmp = ds;
        // Cleared first, so a lookup that throws leaves no device of an earlier map for the frame.
        targetDevice = null;
        parent.showProgressMessage(parent.getProperty(
            "message_connectionToCtlr"),
                                 0);
        // The worker finds the remote disk behind the target SMS and logs into its device; a null
        // device or any exception shows the same cannot-connect warning.
        new SwingWorker() {
          public Object construct() {
            try {
              RemoteMediaExtent remoteDisk =
                  ToolLib.getRemoteDisk(parent,selectedSMSTmp.getRealSMS());
              targetDevice = ToolLib.loginAndGetRemoteDevice(
                                  parent, remoteDisk.getDeviceUid());
              if (targetDevice == null) {
                JOptionPane.showMessageDialog( (Component) parent,
                                              parent.getProperty(
                    "message_CannotConnectedTarget"),
                                              parent.getProperty(
                    "message_title_warning"),
                                              JOptionPane.WARNING_MESSAGE);
              }
            }
            catch (Exception ex) {
              JOptionPane.showMessageDialog( (Component) parent,
                                            parent.getProperty(
                  "message_CannotConnectedTarget"),
                                            parent.getProperty(
                  "message_title_warning"),
                                            JOptionPane.WARNING_MESSAGE);
              ex.printStackTrace();
            }
            finally {
              parent.getProgressMessage().setVisible(false);
            }
            return this;
          }
        }.start();
        parent.getProgressMessage().setVisible(true);
        // targetDevice is read right after the progress message is shown, so the frame opens only
        // if the worker's login has set it by then.
        if (targetDevice != null) {
          // The remote LUN frame works on the remote device but maps the local DummySMS, using the
          // channel list chosen by isHostA.
          RemoteLunMapFrame rlunMap = new RemoteLunMapFrame(parent.
              hostlunpanel, parent, targetDevice);
          rlunMap.setHostChannelList(isHostA);
          rlunMap.setMapObj(ds);
          rlunMap.setModal(true);
          rlunMap.groupBoxMapLun.setLabel(parent.getProperty(
              "configSnapshotPanel_lunFramMapping"));
          rlunMap.show(0, false);
          rlunMap.setVisible(true);
        }
      }
    }

    /**
     * jMenuItem_mnu_UnmapActionPerformed
     * @param ae ActionEvent
     */
    public void unmapActionPerformed(ActionEvent ae) {
      // The prompt depends on the command text: "UNMAP_SRC_LUN 0" gets the LUN question, while
      // "UNMAP_Target_FIL 1" gets the filter question.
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

      int prompt;
      if (ae.getActionCommand().indexOf("LUN") != -1) {
        prompt = msg.showConfirmDialog(
            parent.getProperty("RemoteReplication_Msg_unmapLun"),
            parent.getProperty("notificationDialogTitle_Question"),
            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
      }
      else {
        prompt = msg.showConfirmDialog(
            parent.getProperty("RemoteReplication_Msg_unmapFilter"),
            parent.getProperty("notificationDialogTitle_Question"),
            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
      }

      if (prompt == JOptionPane.YES_OPTION) {
        DummySMS ds = null;
        // Commands starting with "UNMAP_SRC" search with the source SMS; all others use the
        // destination SMS.
        if (ae.getActionCommand().startsWith("UNMAP_SRC")) { //source
          Iterator it = parent.getCurrentDevice().SMSs.values().iterator();
          while (it.hasNext()) {
            DummySMS sourcds = (DummySMS) it.next();
            if (sourcds.getRealSMS().getAffLogicalMediaId() ==
                smp.sourceSMS.getAffLogicalMediaId()) {
              ds = sourcds;
            }
          }
        }
        else { //dest
          Iterator it = parent.getCurrentDevice().SMSs.values().iterator();
          while (it.hasNext()) {
            DummySMS destds = (DummySMS) it.next();
            if (destds.getRealSMS().getAffLogicalMediaId() ==
                smp.destinationSMS.getAffLogicalMediaId()) {
              ds = destds;
            }
          }
        }
        // The index follows the first space, so "UNMAP_SRC_FIL 2" gives a space at 13 and fid 2.
        // The device's LUN map must still be in the order the menu was built from.
        int iend = ae.getActionCommand().indexOf(" ");
        int fid = Integer.parseInt(ae.getActionCommand().substring(iend + 1,
            ae.getActionCommand().length()));
        // Entries are channel, SCSI id, LUN and filter index, where -1 marks a plain LUN mapping.
        int[] t = (int[]) ds.getLunMap().get(fid);
        int chl = t[0];
        final int scsi = t[1];
        int lun = t[2];
        int ffid = t[3];
        boolean found = false;
        // The search stops once found is set; only channels with at least one primary or secondary
        // SCSI id and the matching physical number are searched.
        Iterator ichl = parent.getCurrentDevice().HCs.entrySet().iterator();
        while (ichl.hasNext() && !found) {
          DummyChannel ch = (DummyChannel) ( (Map.Entry) ichl.next()).getValue();
          if (! (ch.pscsiid.isEmpty() && ch.sscsiid.isEmpty())) { //>0
            if (ch.getChannelPhysicalNum() == chl) {
              DummySCSIID dpscsiid[] = new DummySCSIID[ch.pscsiid.size()];
              DummySCSIID dsscsiid[] = new DummySCSIID[ch.sscsiid.size()];
              ch.pscsiid.values().toArray(dpscsiid);
              ch.sscsiid.values().toArray(dsscsiid);
              // Primary and secondary ids share one index range: with 2 primary and 1 secondary
              // ids, i = 2 picks secondary[0].
              for (int i = 0; i < (ch.pscsiid.size() + ch.sscsiid.size()) && !found; i++) {
                DummySCSIID dp = null;
                if (i < ch.pscsiid.size()) {
                  dp = dpscsiid[i];
                }
                else {
                  dp = dsscsiid[i - ch.pscsiid.size()];
                }
                if (dp.scsiid == scsi) {
                  // LUN numbers from lowlun to maxlun inclusive are scanned for the mapped LUN
                  // number.
                  for (int j = DummySCSIID.lowlun; j <= DummySCSIID.maxlun &&
                       !found; j++) {
                    DummyLun lun1 = dp.dummylun[j];
                    if (lun1.lunno == lun) {
                      // A plain mapping needs a non-extended LUN and filter index -1; an extended
                      // LUN needs an index of 0 or more. Other combinations match nothing and the
                      // search goes on.
                      if (! (lun1.extended) && ffid == -1) {
                        final DummySCSIID finalSCSI = dp;
                        final DummyChannel finalChl = ch;
                        final int finalLun = lun;
                        final DummyLun finalLUN = lun1;

                        parent.showProgressMessage(parent.getProperty(
                            "message_UnLunMappingInProgress"), 0);
                        new SwingWorker() {
                          public Object construct() {
                            // The worker polls every 100 ms until the progress message is visible,
                            // so its progress updates and final hide come after the show below.
                            while (!parent.getProgressMessage().isVisible()) {
                              try {
                                Thread.sleep(100);
                              }
                              catch (InterruptedException ex) {
                                ex.printStackTrace();
                              }
                            }
                            parent.showProgressMessage(parent.getProperty(
                                "message_UnLunMappingInProgress"),
                                                       50);
                            // The wait is reset before the removal so that waitUpdate, capped at
                            // 30 seconds, waits for the update that follows this change.
                            parent.lunUpdateHearing.resetWait();
                            try {
                              finalSCSI.removelun(finalLun, finalChl.logicalNum, finalLUN.partitionno,parent);
                            }
                            catch (Exception e) {
                              e.printStackTrace();
                            }
                            parent.lunUpdateHearing.waitUpdate(30 * 1000);
                            parent.showProgressMessage(parent.getProperty(
                                "message_UnLunMappingInProgress"), 100);
                                parent.getProgressMessage().setVisible(false);
                            return this;
                          }
                        }.start();
                        parent.getProgressMessage().setVisible(true);
                        found = true;
                        // The pair list is rebuilt right after the worker starts, without waiting
                        // for the removal to finish.
                        initValue();
                      }
                      else if (lun1.extended && ffid >= 0) {
                        int idx = 0;
                        // Filters are counted in iteration order, and the one at position ffid is
                        // removed.
                        Iterator c = lun1.Filters.iterator();
                        while (c.hasNext() && !found) {
                          final DummyFilter df = (DummyFilter) c.next();
                          if (idx == ffid) {
                            final int finalFidx = idx;
                            final DummyChannel finalChl = ch;
                            final DummyLun finalLUN = lun1;
                            parent.showProgressMessage(parent.getProperty(
                                "message_UnLunMappingInProgress"), 0);
                            new SwingWorker() {
                              public Object construct() {
                                while (!parent.getProgressMessage().isVisible()) {
                                  try {
                                    Thread.sleep(100);
                                  }
                                  catch (InterruptedException ex) {
                                    ex.printStackTrace();
                                  }
                                }
                                parent.showProgressMessage(parent.getProperty(
                                    "message_UnLunMappingInProgress"),
                                                           50);
                                parent.lunUpdateHearing.resetWait();
                                try {
                                  finalLUN.removefilter(finalChl.logicalNum, scsi, finalFidx, df);
                                }
                                catch (Exception e) {
                                  e.printStackTrace();
                                }
                                parent.lunUpdateHearing.waitUpdate(30 * 1000);
                                parent.showProgressMessage(parent.getProperty(
                                    "message_UnLunMappingInProgress"), 100);
                                parent.getProgressMessage().setVisible(false);
                                return this;
                              }
                            }.start();
                            parent.getProgressMessage().setVisible(true);
                            found = true;
                            initValue();
                          }
                          idx++;
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
        // Runs after any confirmed unmap, including when no matching mapping was found.
        parent.hostlunpanel.refresh();
      }
    }

    /**
     * jMenuItem_mnu_SetNameActionPerformed
     * @param ae ActionEvent
     */
    public void setNameActionPerformed(ActionEvent ae) {
      if (getJTableMirrorPair().getSelectedRow() == -1) {
        return;
      }
      final SMP smp = getSelectedSMP();

      if (smp == null) {
        msg.showMessageDialog(parent,
                              parent.getProperty(
            "volumeCopyMirrorPane_Msg_SetMirrorPairSelectFirst"),
                              parent.getProperty("MessageTitleInfo"),
                              JOptionPane.INFORMATION_MESSAGE);
        return;
      }
      boolean fIsCompressSupported;
      // Compression support on the local device both enables the compression box and serves as the
      // local license check in the worker.
      fIsCompressSupported = ToolLib.isSupportRemoteAsyncCompress(smp.device);

      dialogName = new SMPDialogInput(parent,
                                      parent.getProperty(
          "createVCVM_dialog_editReplication"),
                                      parent.getProperty(
          "txtDialogInput_Label_InputName") + ":",
                                      parent.getProperty(
          "txtDialogInput_Label_InputPriority") + ":"); ;
      String originalName = smp.getName();
      int    priority = smp.getPriority();
      dialogName.InputField.setText(originalName);
      // Priorities 1, 3 and 6 map to indexes 0, 1 and 2: (6 - 1) / 2 is 2 in integer division.
      dialogName.priorityComboBox.setSelectedIndex((priority - 1) / 2); ;
      dialogName.jLabelIRValue.setText(smp.isIncrementalRecoveryPair()?
                                       "Supported":"Not Supported");
      dialogName.getJComboBoxRemoteAsyncCompress().
          setEnabled(fIsCompressSupported);
      dialogName.getJComboBoxRemoteAsyncCompress().
          setSelectedIndex(smp.getDataCompType());

      String[] naming = new String[2];
      naming = dialogName.Show();

      // Names over 16 characters are refused with a warning and nothing changes; this is checked
      // before the cancel flag.
      if (naming[0].length() > 16) {
        msg.showMessageDialog(parent.getProperty(
            "SplitMirror_Msg_VMNaming2Long") + " !",
                              parent.getProperty(
            "notificationDialogTitle_Warning"),
                              JOptionPane.WARNING_MESSAGE);
        return;
      }

      if (dialogName.flagCancel) {
        return;
      }

      try {
        // The name is written only when it differs from the original.
        if (!naming[0].equals(originalName)) {
          smp.setName(dataServiceCode.preDefinedObjAttribute[0], naming[0]);
        }
      }
      catch (Exception ex) {
        Tool.printDebugMsg("set smp name exception ", ex);
        msg.showMessageDialog(parent.getProperty(
            "SplitMirror_Msg_VMNamingFailed") + " !",
                              parent.getProperty("MessageTitleError"),
                              JOptionPane.ERROR_MESSAGE);
        return;
      }

      try {
        int v = 3;
        // Indexes 0, 1 and 2 map back to priorities 1, 3 and 6, and any other index gives 3. A
        // non-numeric value throws and shows the priority error.
        switch (Integer.valueOf(naming[1]).intValue()) {
          case 0:
          {
            v = 1;
            break;
          }
          case 1:
          {
            v = 3;
            break;
          }
          case 2:
          {
            v = 6;
            break;
          }
        }
        if (v != priority) {
          smp.setPriority(v);
        }
      }
      catch (Exception ex) {
        Tool.printDebugMsg("set smp priority exception ", ex);
        msg.showMessageDialog(parent.getProperty(
            "message_setMirrorPairPriorityFail"),
                              parent.getProperty("MessageTitleError"),
                              JOptionPane.ERROR_MESSAGE);
        return;
      }
      if (smp != null) {
        boolean changed = false;
        final int fSelectedCompressIdx = dialogName.
            getJComboBoxRemoteAsyncCompress().getSelectedIndex();

        // Compression is changed only when the selected index differs from the pair's current
        // type; otherwise the method ends here.
        changed |= (smp.getDataCompType() != fSelectedCompressIdx);
        if (!changed) {
          return;
        }

        new SwingWorker() {
          public Object construct() {
            try {
              int remoteSubsystemUid = ToolLib.getRemoteSubsystemUid(parent,smp);
              // A remote subsystem uid of 0 means no remote side, and the local device then stands
              // in as the remote device.
              final boolean hasRemote = (smp != null && remoteSubsystemUid != 0);
              final Device localDevice = smp.device;
              final Device remoteDevice = hasRemote? ToolLib.loginAndGetRemoteDevice(parent,smp, true, true) : smp.device;

              if (remoteDevice == null) { //can't find pair
                return this;
              }

              // The local license is checked first, then the remote one; the first failing
              // device's uid goes into the message as upper-case hex, so uid 255 shows as FF.
              int expiredDeviceUid = 0;
              if (!fIsCompressSupported) expiredDeviceUid = localDevice.uid;
              if (expiredDeviceUid == 0 && !ToolLib.isSupportRemoteAsyncCompress(remoteDevice)) expiredDeviceUid = remoteDevice.uid;
              if (expiredDeviceUid != 0) {
               msg.showMessageDialog(parent.getProperty("message_compress_license_expired")
                  .replace("#UID#", Long.toHexString(expiredDeviceUid).toUpperCase()),
                  parent.getProperty("MessageTitleError"),
                  JOptionPane.ERROR_MESSAGE);
               return this;
              }

              // The compression type is written only for a pair with a remote side; a local-only
              // pair passes the checks and changes nothing.
              if (hasRemote) {
                try {
                  parent.showProgressMessage(parent.getProperty("message_config_volPair"), 80);

                  Tool.printDebugMsg("Set RemoteAsyncCompress, type "+
                                     fSelectedCompressIdx);
                  smp.setDataCompType(fSelectedCompressIdx);
                }
                catch (Exception ex) {
                  Tool.printDebugMsg("Set RemoteAsyncCompress failed ", ex);
                  msg.showMessageDialog( (fSelectedCompressIdx == 0) ?
                                              parent.getProperty(
                      "message_disableMirrorPairDataCompressFail")
                                              : parent.getProperty(
                      "message_enableMirrorPairDataCompressFail"),
                                        parent.getProperty("MessageTitleError"),
                                        JOptionPane.ERROR_MESSAGE);
                  return this;
                }
              }
            }
            catch (Exception e) {
              return this;
            }
            finally {
              // Hides the progress message on every return, including the early ones above.
              parent.getProgressMessage().setVisible(false);
            }
            return this;
          }
        }.start();
        parent.getProgressMessage().setVisible(true);
      }
    }

    /**
     * jMenuItem_mnu_SyncActionPerformed (synchronize mirror pair)
     * @param ae ActionEvent
     */
    public void syncActionPerformed(ActionEvent ae) {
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
      else {
        // Delegates the synchronization of the selected pair to ToolLib.sync.
        ToolLib.sync(parent,smp);
      }
    }

    /**
     * jMenuItem_mnu_AsyncActionPerformed (set mirror pair Async attribute)
     * @param ae ActionEvent
     */
    public void asyncActionPerformed(ActionEvent ae) {
      // Passes the whole selection to ToolLib.async, the same call the group handler makes.
      ArrayList smpvec = getSelectedSMPs();
      if (smpvec.size() == 0) {
        JOptionPane.showMessageDialog(parent,
                                      parent.getProperty(
            "message_setMirrorPairSelectFirst"),
                                      parent.getProperty(
            "message_title_information"),
                                      JOptionPane.INFORMATION_MESSAGE);
        return;
      }
      else {
        ToolLib.async(parent,smpvec);
      }
    }

    /**
     * set selected pairs to be asynchronous
     * @param e ActionEvent
     */
    public void setGroupSyncActionPerformed(ActionEvent e) {
      // Reached when more than one pair is selected; an empty list shows the selection message
      // instead.
      ArrayList smpList = getSelectedSMPs();
      if (smpList.size() == 0) {
        JOptionPane.showMessageDialog(parent,
                                      parent.getProperty(
            "message_setMirrorPairSelectFirst"),
                                      parent.getProperty(
            "message_title_information"),
                                      JOptionPane.INFORMATION_MESSAGE);
        return;
      }
      ToolLib.async(parent,smpList);
    }

    /**
     * jMenuItem_mnu_SplitActionPerformed (split)
     * @param ae ActionEvent
     */
    public void splitActionPerformed(ActionEvent ae) {
      // Every resolved selected pair goes to ToolLib.split in one call.
      ArrayList smpvec = getSelectedSMPs();
      if (smpvec.size() == 0) {
        msg.showMessageDialog(parent,
                              parent.getProperty(
            "volumeCopyMirrorPane_Msg_SetMirrorPairSelectFirst"),
                              parent.getProperty("MessageTitleInfo"),
                              JOptionPane.INFORMATION_MESSAGE);
        return;
      }
      ToolLib.split(parent,smpvec);
    }

    /**
     * jMenuItem_mnu_PauseResumeActionPerformed
     * @param ae ActionEvent
     */
    public void pauseResumeActionPerformed(ActionEvent ae) {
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

      // An active sync is paused and a paused one is continued; in any other state the click does
      // nothing.
      if (smp.syncIsInProgress()) {
        try { //pause
          smp.pauseSync();
          createPreviousJob();
        }
        catch (Exception ex) {
          ex.printStackTrace();
          msg.showMessageDialog(parent,
                                parent.getProperty(
                                    "message_mirrorPairPausedSyncFailed") +
                                " !",
                                parent.getProperty("message_title_error"),
                                JOptionPane.ERROR_MESSAGE);
        }
      }
      else if (smp.syncIsPaused()) {
        try { //continue
          smp.continueSync();
          createPreviousJob();
        }
        catch (Exception ex) {
          ex.printStackTrace();
          msg.showMessageDialog(parent,
                                parent.getProperty(
                                    "message_mirrorPairContiSyncFailed") +
                                " !",
                                parent.getProperty("message_title_error"),
                                JOptionPane.ERROR_MESSAGE);
        }
      }
    }

    /**
     * jMenuItem_mnu_RoleSwitchActionPerformed
     * @param ae ActionEvent
     */
    public void roleSwitchActionPerformed(ActionEvent ae) {
      // Unlike the other handlers, there is no row check; getSelectedSMP returns null when nothing
      // is selected, which leads to the message.
      SMP smp = getSelectedSMP();

      if (smp == null) {
        JOptionPane.showMessageDialog(parent,
                                      parent.getProperty(
            "message_setMirrorPairSelectFirst"),
                                      parent.getProperty(
            "message_title_information"),
                                      JOptionPane.INFORMATION_MESSAGE);
        return;
      }

      // Delegates the role switch to ToolLib.roleSwitch for the lead selected pair.
      ToolLib.roleSwitch(parent,smp);
    }
  }
}
