/*
 * Shows the current device's BAS objects in one table and the BATs of the selected BAS in a second
 * table, and turns clicks on either table into context popups and into entries of the parent
 * frame's command menu. Both tables keep only each object's uid as a string in a hidden first
 * column, and actions resolve the real object from that uid through the current device before
 * acting. A BAS row click refills the BAT table under a three-way radio filter and enables menu
 * items from the chosen object's state. The chosen item's action command string is then dispatched
 * by one of two handler methods. Deletes, rollbacks and some LUN unmaps run in SwingWorker jobs
 * behind the parent's progress dialog, and a polling thread refreshes table data while the pane is
 * in the component hierarchy, pausing when it leaves.
 */
package veltevan.snapshot;

import autoraidclass.AgentException;
import autoraidclass.EIException;
import autoraidclass.dataService.BAS;
import autoraidclass.dataService.BAT;
import autoraidclass.dataService.SAS;
import autoraidclass.dataService.SMP;

import com.borland.jbcl.control.GroupBox;
import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

import veltevan.CommonProperties;
import veltevan.DummyBAS;
import veltevan.DummyBAT;
import veltevan.DummyChannel;
import veltevan.DummyFilter;
import veltevan.DummyLun;
import veltevan.DummySAS;
import veltevan.DummySCSIID;
import veltevan.LookAndFeel.JTable;
import veltevan.MainFrame;
import veltevan.SetTextCall;
import veltevan.dialog.CreateBASFrame;
import veltevan.dialog.DialogInput;
import veltevan.job.JobCreater;
import veltevan.job.JobKeyObject;
import veltevan.message.JOptionPanel;
import veltevan.tool.ToolLib;
import veltevan.view.layout.PanelTitle;

import tool.IftThread;
import tool.SwingWorker;
import tool.Tool;

/**
 * Acts as the panel and also as the JobCreater and SetTextCall callback; the job callbacks are
 * empty, and setText re-reads labels from the parent's property lookup.
 */
public class SnapshotPane extends JPanel implements JobCreater, SetTextCall {
	public static final int TYPE_MAINTENANCE = 0;

	public static final int TYPE_CONFIG = 1;
	FlowLayout fLayout1 = new FlowLayout();
	VerticalFlowLayout vFlowLayout1 = new VerticalFlowLayout();
	VerticalFlowLayout vLayoutSASDetails = new VerticalFlowLayout();
	VerticalFlowLayout vLayoutSasMeDetails = new VerticalFlowLayout();
	/**
	 * Navigation tree node whose user object is the localized maintainSnapshotString text;
	 * NaviTreeSelectionListener recognises a selected node by comparing against that same text, so
	 * setText resets it after a language change to keep the match working.
	 */
	DefaultMutableTreeNode rootNode;
	NaviTreeSelectionListener treeListener;

	/**
	 * Owning frame; it supplies the current device, localized text, icons, the progress and
	 * loading dialogs, the command menu mnuCmd and the user level checked throughout.
	 */
	MainFrame parent;
	JScrollPane jScrollPane1 = new JScrollPane();
	/**
	 * Both tables share their models with the current device, so rows added there appear here;
	 * column 0 of each holds the uid string and is kept at width zero.
	 */
	JTable BATTable;
	JTable BASTable;

	SnapshotPane_jTableBAT_mouseAdapter batMouseListener;

	SnapshotPane_jTableBAS_mouseAdapter basMouseListener;

	public DummySAS selectedSAS = null; 

	SchedulePane purgeFrame;

	/**
	 * Created in jbInit with this pane and relabelled by setText, like basFrame below.
	 */
	public SpaceThresholdFrame spaceFrame;

	public CreateBASFrame basFrame;

	/**
	 * jPopupMenu2 is the BAS table's context popup and jPopupMenu1, further down, the BAT table's.
	 * Each plain item has a twin ending in _mnu with the same text and action command. The plain
	 * items go into the popups and the _mnu twins are staged and then moved into the parent's
	 * command menu, because one Swing item can belong to only one menu at a time.
	 */
	JPopupMenu jPopupMenu3 = new JPopupMenu();
	JPopupMenu jPopupMenu2 = new JPopupMenu();
	JMenuItem jMenuItem21 = new JMenuItem();// del BAS
	JMenuItem jMenuItem22 = new JMenuItem();
	JMenuItem jMenuItem23 = new JMenuItem();
	JMenuItem jMenuItem24 = new JMenuItem();
	JMenuItem jMenuItemTakeSnapshot = new JMenuItem();
	JMenuItem jMenuItem210 = new JMenuItem();// rename BAS
	JMenuItem jMenuItemGroupSI = new JMenuItem();
	JMenu jmenuLunMap = new JMenu();// unmap
	/**
	 * Staging menu only: BASTable_mouseClicked fills it and then moves its items into
	 * parent.mnuCmd, which leaves it empty.
	 */
	JPopupMenu jPopupMenu2_mnu = new JPopupMenu();
	JMenuItem jMenuItem21_mnu = new JMenuItem();// del BAS
	JMenuItem jMenuItem22_mnu = new JMenuItem();
	JMenuItem jMenuItem23_mnu = new JMenuItem();
	JMenuItem jMenuItem24_mnu = new JMenuItem();
	JMenuItem jMenuItemTakeSnapshot_mnu = new JMenuItem();
	JMenuItem jMenuItem210_mnu = new JMenuItem();// rename BAS
	JMenuItem jMenuItemGroupSI_mnu = new JMenuItem();
	JMenuItem jMenuItemCreateBAS_mnu = new JMenuItem();// create BAS
	JMenu jmenuLunMap_mnu = new JMenu();// unmap
	// Other
	JMenuItem jMenuItemBASBringOnline = new JMenuItem();
	/**
	 * Repair and bring-online items; BASTable_mouseClicked enables each one from a matching state
	 * check on the selected BAS, and all of them route to menu2Action.
	 */
	JMenuItem jMenuItemRecoverBAS = new JMenuItem();
	JMenuItem jMenuItemClearSuspectDataBAS = new JMenuItem();
	JMenuItem jMenuItemRecoverBASOwnedSAS = new JMenuItem();
	JMenuItem jMenuItemClearSuspectDataBASOwnedSAS = new JMenuItem();
	// Other_mnu
	JMenuItem jMenuItemBASBringOnline_mnu = new JMenuItem();
	JMenuItem jMenuItemRecoverBAS_mnu = new JMenuItem();
	JMenuItem jMenuItemClearSuspectDataBAS_mnu = new JMenuItem();
	JMenuItem jMenuItemRecoverBASOwnedSAS_mnu = new JMenuItem();
	JMenuItem jMenuItemClearSuspectDataBASOwnedSAS_mnu = new JMenuItem();

	/**
	 * Context popup for the BAT table; BATTable_mouseClicked rebuilds its contents on each click,
	 * so what jbInit puts in it only matters until the first click.
	 */
	JPopupMenu jPopupMenu1 = new JPopupMenu();
	JMenuItem jMenuItemDelSI = new JMenuItem();// del BAT
	JMenuItem jMenuItem11 = new JMenuItem();// lunmap
	JMenuItem jMenuItem12 = new JMenuItem();// rename SI
	JMenuItem jMenuItem13 = new JMenuItem();// lunmap slot B
	JMenuItem jMenuItemRollback = new JMenuItem();// rollback
	JMenu jMenuSICopy = new JMenu();// volume copy menu
	JMenuItem jMenuItemLocalSICopy = new JMenuItem();// local copy
	JMenuItem jMenuItemRemoteSICopy = new JMenuItem();// remote copy
	JMenu jMenuBatUnmap = new JMenu();// unmap
	// Menu
	JPopupMenu jPopupMenu1_mnu = new JPopupMenu();
	JMenuItem jMenuItem1_mnu = new JMenuItem();// del BAT
	JMenuItem jMenuItem11_mnu = new JMenuItem();// lunmap
	JMenuItem jMenuItem12_mnu = new JMenuItem();// rename SI
	JMenuItem jMenuItem13_mnu = new JMenuItem();
	JMenuItem jMenuItemRollback_mnu = new JMenuItem();
	JMenu jMenuSICopy_mnu = new JMenu();
	JMenuItem jMenuItemLocalSICopy_mnu = new JMenuItem();
	JMenuItem jMenuItemRemoteSICopy_mnu = new JMenuItem();
	JMenu jMenuBatUnmap_mnu = new JMenu();// unmap

	
	BoxLayout2 boxLayout22 = new BoxLayout2();
	ButtonGroup groupInforTypeSAS = new ButtonGroup();

	GroupBox groupBoxBAT = new GroupBox();
	ButtonGroup buttonGroup1 = new ButtonGroup();

	JPanel panContent = new JPanel();
	JPanel panContentBAS = new JPanel();

	JPanel panContent1 = new JPanel();
	JPanel panContent2 = new JPanel();
	PanelTitle panTitleMaintainBAS;
	PanelTitle panTitleCfgBAS;

	BorderLayout borderLayout6 = new BorderLayout();
	BorderLayout borderLayout7 = new BorderLayout();
	/**
	 * Message helper taken from the parent in the constructor; most dialogs here go through it, a
	 * few through JOptionPane directly.
	 */
	JOptionPanel msg;
	VerticalFlowLayout vLayoutBASDetails = new VerticalFlowLayout();
	VerticalFlowLayout vFlowLayoutBASDetails = new VerticalFlowLayout();
	GroupBox groupBoxBAS = new GroupBox();
	GroupBox groupBASInforType = new GroupBox();
	ButtonGroup groupInforType2 = new ButtonGroup();
	JScrollPane jScrollPane2 = new JScrollPane();
	/**
	 * The English locale is fixed so weekday and month names parse and print the same whatever the
	 * default locale is; jbInit hands this format to the current device.
	 */
	SimpleDateFormat DATE_FMT = new SimpleDateFormat("EEE, MMM dd HH:mm:ss yyyy", Locale.ENGLISH);
	JButton butSASClose = new JButton();
	JSplitPane splitPane;

	JSplitPane LeftRightPane;

	// Radio button panel

	JPanel radioButPane = new JPanel();
	/**
	 * Exactly one of these three radios is selected, starting with rb_AllBAT; initBATTableModel
	 * reads which one is selected to choose all, manual or scheduled BATs.
	 */
	ButtonGroup groupBATViewType = new ButtonGroup();
	JRadioButton rb_AllBAT = new JRadioButton();
	JRadioButton rb_Manual = new JRadioButton();
	JRadioButton rb_Scheduling = new JRadioButton();

	/**
	 * Five images for the radio buttons' normal, selected, pressed, rollover and rollover-selected
	 * states, shared by all three buttons.
	 */
	Icon rb;
	Icon rbs;
	Icon rbp;
	Icon rbr;
	Icon rbrs;

	/**
	 * One adapter per popup, shared by every item of that popup, including the per-entry unmap
	 * items built on each click; the handlers tell items apart only by action command.
	 */
	SnapshotPane_jPopupMenu2_actionAdapter menu2Action = null;
	SnapshotPane_jPopupMenu1_actionAdapter menu1Action = null;

	String secreteWord = "";
	String secreteAnswer = "resetbart";
	/**
	 * Created on first use by getSnapshotPollingThread and kept for the pane's life; ancestor
	 * events pause and resume it.
	 */
	SnapshotPaneInfoThread snapshotPaneInforThread;

	/**
	 * jbInit builds the tables and menus that refresh and setText then fill, so the order of these
	 * three calls matters. Any exception is only logged, which can leave the pane partly built.
	 */
	public SnapshotPane(MainFrame parent) {
		this.parent = parent;

		this.msg = parent.msg;

		try {
			jbInit();
			refresh();
			setText();
		} catch (Exception e) {
			Tool.printDebugMsg(e);
			e.printStackTrace();
		}
	}

	/**
	 * Clears the BAS table and re-adds one row per DummyBAS whose isBASForLocalUse is true,
	 * putting only the uid string in column 0. It then refills the BAT table for whichever BAS row
	 * is selected at that moment; when none is, initBATTableModel returns and the BAT rows stay as
	 * they were.
	 */
	public void initValue() {
		parent.getCurrentDevice().getDefaultTableModelBAS().setRowCount(0);
		ArrayList<DummyBAS> lstBAS = new ArrayList<DummyBAS>(parent
				.getCurrentDevice().BASs.values());
		for (DummyBAS bas : lstBAS) {
			if (bas.isBASForLocalUse()) {
				parent.getCurrentDevice()
						.getDefaultTableModelBAS()
						.addRow(
								new Object[] { String.valueOf(bas.getRealBAS()
										.getBASUid()) }

								);
	        }
	      }
	    initBATTableModel();
	    }

	/**
	 * Creates the thread once, registers it with the parent under the name SnapshotPaneInfo and
	 * starts it; later calls return the same instance. setContinue is called before start, and run
	 * only refreshes while its status equals STATUS_RUN.
	 */
	public SnapshotPaneInfoThread getSnapshotPollingThread() {
		if (snapshotPaneInforThread == null) {
			snapshotPaneInforThread = new SnapshotPaneInfoThread();
			parent.registerThread(snapshotPaneInforThread, "SnapshotPaneInfo");
			snapshotPaneInforThread.setContinue();
			snapshotPaneInforThread.start();
		}
		return snapshotPaneInforThread;
	}

	/**
	 * Runs when the pane joins a hierarchy. The work goes through a SwingWorker so that creating
	 * and starting the thread, or resuming it, happens off the event thread.
	 */
	synchronized void this_ancestorAdded(AncestorEvent event) {
		SwingWorker worker = new SwingWorker() {
			public Object construct() {
				getSnapshotPollingThread().setContinue();
				return this;
			}
		};
		worker.start();
	}

	/**
	 * Pauses polling when the pane leaves the hierarchy. Because the getter creates on demand, a
	 * removal before any add still creates and starts the thread and then pauses it.
	 */
	void this_ancestorRemoved(AncestorEvent event) {
		getSnapshotPollingThread().setPause();
	}

	/**
	 * Returns without change unless there is a parent, the device supports snapshots, the user
	 * level is 0, the key-show check passes and CommonProperties.isAllOpen is set; the same
	 * five-part test guards both click handlers. When it passes, it selects the all-BAT radio,
	 * shows the BAT group box that jbInit hid, and shows the parent's command menu when either
	 * table has rows and the pane is displayable.
	 */
	private void reinit() {
		if (!(parent != null
				&& (true == parent.getCurrentDevice().supportSnapshot)
				&& (0 == parent.UserLevel)
				&& (true == parent.isKeyShowSupport())
				&& (true == CommonProperties.isAllOpen))) {
			return;
		}
		// setSelected fires no ActionEvent, so the BAT table is not refiltered here; it keeps the
		// rows of the last filter until the next refill.
		rb_AllBAT.setSelected(true);
		this.groupBoxBAT.setVisible(true);
		if (BASTable.getRowCount() > 0 && isDisplayable()) {
			parent.mnuCmd.setVisible(true);
		}
		if (BATTable.getRowCount() > 0 && isDisplayable()) {
			parent.mnuCmd.setVisible(true);
		}

	}

	/**
	 * Rebuilds the table rows and reapplies the visibility rules, then asks Swing to lay out and
	 * repaint the pane.
	 */
	public void refresh() {
		initValue();
		reinit();
		this.revalidate();
		this.repaint();
	}

	/** Component initialization */
	void jbInit() throws Exception {
		parent.getCurrentDevice().setDateFmt(DATE_FMT);

		rb = parent.getImageIcon("radioButton_none");
		rbs = parent.getImageIcon("radioButton_select");
		rbp = parent.getImageIcon("radioButton_press");
		rbr = parent.getImageIcon("radioButton_mouseIn");
		rbrs = parent.getImageIcon("radioButton_mouseInAndSelect");

		// Each radio button gets the same five icons and the secondary background, so the three
		// look alike in every state.
		rb_AllBAT.setIcon(rb);
		rb_AllBAT.setPressedIcon(rbp);
		rb_AllBAT.setRolloverIcon(rbr);
		rb_AllBAT.setRolloverSelectedIcon(rbrs);
		rb_AllBAT.setSelectedIcon(rbs);
		rb_AllBAT.setBackground(MainFrame.secondBackground);
		rb_AllBAT.setSelected(true);

		rb_Manual.setIcon(rb);
		rb_Manual.setPressedIcon(rbp);
		rb_Manual.setRolloverIcon(rbr);
		rb_Manual.setRolloverSelectedIcon(rbrs);
		rb_Manual.setSelectedIcon(rbs);
		rb_Manual.setBackground(MainFrame.secondBackground);

		rb_Scheduling.setIcon(rb);
		rb_Scheduling.setPressedIcon(rbp);
		rb_Scheduling.setRolloverIcon(rbr);
		rb_Scheduling.setRolloverSelectedIcon(rbrs);
		rb_Scheduling.setSelectedIcon(rbs);
		rb_Scheduling.setBackground(MainFrame.secondBackground);

		// Left alignment keeps the three radios together at the start of the row above the BAT
		// table.
		fLayout1.setAlignment(FlowLayout.LEFT);
		radioButPane.setLayout(fLayout1);
		radioButPane.add(this.rb_AllBAT);
		radioButPane.add(this.rb_Manual);
		radioButPane.add(this.rb_Scheduling);

		groupBATViewType.add(rb_AllBAT);
		groupBATViewType.add(rb_Manual);
		groupBATViewType.add(rb_Scheduling);

		// Each adapter is given this pane; the matching rb_*_actionPerformed methods below refill
		// the BAT table, so switching the filter updates the rows at once.
		rb_AllBAT.addActionListener(new SnapshotPane_rb_AllBAT_actionAdapter(
				this));

		rb_Manual.addActionListener(new SnapshotPane_rb_Manual_actionAdapter(
				this));

		rb_Scheduling
				.addActionListener(new SnapshotPane_rb_Scheduling_actionAdapter(
						this));

		rb_AllBAT.setText(parent
				.getProperty("configSnapshot_createImages"));
		rb_Manual.setText(parent
				.getProperty("configSnapshot_createByManual"));
		rb_Scheduling.setText(parent
				.getProperty("configSnapshot_createBySchedule"));

		radioButPane.setBackground(MainFrame.secondBackground);
		// The dialogs are built once here and reused; setText later relabels spaceFrame and
		// basFrame.
		basFrame = new CreateBASFrame(this, parent);

		purgeFrame = new SchedulePane(parent
				.getProperty("snapshotSchedule_titlePurgeThreshold"), parent);

		spaceFrame = new SpaceThresholdFrame(this, parent);

		rootNode = new DefaultMutableTreeNode(parent
				.getProperty("maintainSnapshotString"));
		panTitleCfgBAS = new PanelTitle(parent, parent
				.getProperty("configSnapShotPanel_TitleMaintenance"));
		panTitleMaintainBAS = new PanelTitle(parent, parent
				.getProperty("configSnapShotPanel_TitleBAS"));
		treeListener = new NaviTreeSelectionListener();
		this.setBackground(MainFrame.mainBackground);
		jScrollPane1.getViewport().setBackground(MainFrame.mainBackground);
		jScrollPane2.getViewport().setBackground(MainFrame.mainBackground);
		batMouseListener = new SnapshotPane_jTableBAT_mouseAdapter(this);
		basMouseListener = new SnapshotPane_jTableBAS_mouseAdapter(this);
		// Minimum sizes keep each table area at least 200 by 200 pixels when the pane shrinks.
		jScrollPane1.setAutoscrolls(true);
		jScrollPane1.setMinimumSize(new Dimension(200, 200));
		jScrollPane2.setAutoscrolls(true);
		jScrollPane2.setMinimumSize(new Dimension(200, 200));
		jScrollPane1.setRequestFocusEnabled(true);
		jScrollPane2.setRequestFocusEnabled(true);
		this.setBorder(BorderFactory.createLineBorder(Color.black));
		this.setOpaque(true);
		jMenuItemDelSI.setText(parent
				.getProperty("configSnapshot_deleteBAT"));
		jMenuItemDelSI.setActionCommand("delBAT");

		// Map item labels depend on the device. Without redundancy only jMenuItem11 is set up,
		// with command hostLunMap. With redundancy jMenuItem13 also gets command hostLunMapB, and
		// the labels read by ID or by slot depending on isAssignByLocation. The commands are the
		// same in both redundant cases, and the handler passes isMapPri true for hostLunMap and
		// false for hostLunMapB.
		if (!parent.getCurrentDevice().isRedundantEnabled()) {
			jMenuItem11.setText(parent
					.getProperty("configSnapshot_hostLunMap"));
			jMenuItem11.setActionCommand("hostLunMap");
		} else {
			if (!parent.getCurrentDevice().isAssignByLocation()) {
				jMenuItem11.setText(parent
						.getProperty("hostLunMapMenu_MapPidLun"));
				jMenuItem11.setActionCommand("hostLunMap");

				jMenuItem13.setText(parent
						.getProperty("hostLunMapMenu_MapSidLun"));
				jMenuItem13.setActionCommand("hostLunMapB");
			} else {
				jMenuItem11.setText(parent
						.getProperty("hostLunMapMenu_MapSlotALun"));
				jMenuItem11.setActionCommand("hostLunMap");

				jMenuItem13.setText(parent
						.getProperty("hostLunMapMenu_MapSlotBLun"));
				jMenuItem13.setActionCommand("hostLunMapB");
			}
		}

		jMenuItem12.setText(parent.getProperty("configSnapshot_setName"));
		jMenuItem12.setActionCommand("setName");
		jMenuItemRollback.setText(parent
				.getProperty("configSnapshot_rollback"));
		jMenuItemRollback.setActionCommand("rollback");
		// The local copy item is always in the copy submenu. The remote one is added only if the
		// device can create sync or async remote replication at this point, and it is not added
		// later if that changes.
		jMenuSICopy.setText(parent.getProperty("configSnapshot_volcpy"));
		jMenuSICopy.add(jMenuItemLocalSICopy);

		if (ToolLib.canCreateSyncRemoteReplication(parent
				.getCurrentDevice().realDevice)
				|| ToolLib.canCreateAsyncRemoteReplication(parent
						.getCurrentDevice().realDevice)) {
			jMenuSICopy.add(jMenuItemRemoteSICopy);
		}
		jMenuItemLocalSICopy.setText(parent
				.getProperty("configSnapshot_localVolCopy"));
		jMenuItemLocalSICopy.setActionCommand("localvolcpy");
		jMenuItemRemoteSICopy.setText(parent
				.getProperty("configSnapshot_remoteVolCopy"));
		jMenuItemRemoteSICopy.setActionCommand("remotevolcpy");

		// The same rule applies to the command-menu twin of the copy submenu.
		jMenuSICopy_mnu.setText(parent.getProperty("configSnapshot_volcpy"));
		jMenuSICopy_mnu.add(jMenuItemLocalSICopy_mnu);
		if (ToolLib.canCreateSyncRemoteReplication(parent
				.getCurrentDevice().realDevice)
				|| ToolLib.canCreateAsyncRemoteReplication(parent
						.getCurrentDevice().realDevice)) {
			jMenuSICopy_mnu.add(jMenuItemRemoteSICopy_mnu);
		}
		jMenuItemLocalSICopy_mnu.setText(parent
				.getProperty("configSnapshot_localVolCopy"));
		jMenuItemLocalSICopy_mnu.setActionCommand("localvolcpy");
		jMenuItemRemoteSICopy_mnu.setText(parent
				.getProperty("configSnapshot_remoteVolCopy"));
		jMenuItemRemoteSICopy_mnu.setActionCommand("remotevolcpy");

		jMenuItemRollback_mnu.setText(parent
				.getProperty("configSnapshot_rollback"));
		jMenuItemRollback_mnu.setActionCommand("rollback");

		jMenuBatUnmap.setText(parent
				.getProperty("configSnapshot_hostLunUnmap"));

		// menu1Action serves the BAT items, and the _mnu twins register the same adapter, so a
		// plain item and its twin are handled alike.
		menu1Action = new SnapshotPane_jPopupMenu1_actionAdapter(this);
		jMenuItemDelSI.addActionListener(menu1Action);
		jMenuItem11.addActionListener(menu1Action);
		jMenuItem12.addActionListener(menu1Action);
		jMenuItem13.addActionListener(menu1Action);
		jMenuItemRollback.addActionListener(menu1Action);
		jMenuItemLocalSICopy.addActionListener(menu1Action);
		jMenuItemRemoteSICopy.addActionListener(menu1Action);

		jMenuItemLocalSICopy_mnu.addActionListener(menu1Action);
		jMenuItemRemoteSICopy_mnu.addActionListener(menu1Action);
		jMenuItemRollback_mnu.addActionListener(menu1Action);
        // Initial content: delete, the mapping items for user level 0 (the second one only with
        // redundancy), the unmap submenu and rename.
        jPopupMenu1.add(jMenuItemDelSI);
		if (parent.UserLevel == 0) {
			jPopupMenu1.add(jMenuItem11);
			if (parent.getCurrentDevice().isRedundantEnabled()) {
				jPopupMenu1.add(jMenuItem13);
			}
		}
		jPopupMenu1.add(jMenuBatUnmap);
		jPopupMenu1.add(jMenuItem12);
		jMenuItem1_mnu.setText(parent
				.getProperty("configSnapshot_deleteBAT"));
		jMenuItem1_mnu.setActionCommand("delBAT");
		if (!parent.getCurrentDevice().isRedundantEnabled()) {
			jMenuItem11_mnu.setText(parent
					.getProperty("configSnapshot_hostLunMap"));
			jMenuItem11_mnu.setActionCommand("hostLunMap");
		} else {
			if (!parent.getCurrentDevice().isAssignByLocation()) {
				jMenuItem11_mnu.setText(parent
						.getProperty("hostLunMapMenu_MapPidLun"));
				jMenuItem11_mnu.setActionCommand("hostLunMap");

				jMenuItem13_mnu.setText(parent
						.getProperty("hostLunMapMenu_MapSidLun"));
				jMenuItem13_mnu.setActionCommand("hostLunMapB");
			} else {
				jMenuItem11_mnu.setText(parent
						.getProperty("hostLunMapMenu_MapSlotALun"));
				jMenuItem11_mnu.setActionCommand("hostLunMap");

				jMenuItem13_mnu.setText(parent
						.getProperty("hostLunMapMenu_MapSlotBLun"));
				jMenuItem13_mnu.setActionCommand("hostLunMapB");
			}
		}

		jMenuItem12_mnu.setText(parent
				.getProperty("configSnapshot_setName"));
		jMenuItem12_mnu.setActionCommand("setName");

		jMenuBatUnmap_mnu.setText(parent
				.getProperty("configSnapshot_hostLunUnmap"));
		jMenuItem1_mnu.addActionListener(menu1Action);
		jMenuItem11_mnu.addActionListener(menu1Action);
		jMenuItem12_mnu.addActionListener(menu1Action);
		jMenuItem13_mnu.addActionListener(menu1Action);

		// These items carry five distinct commands: recoverBASOwnedSAS,
		// clearSuspectDataBASOwnedSAS, recoverBAS, clearSuspectDataBAS and bringOnlineBAS. The
		// plain item and its twin in each pair always get the same enabled state.
		jMenuItemRecoverBASOwnedSAS.setText(parent
				.getProperty("configSnapshot_recoverBAS"));
		jMenuItemRecoverBASOwnedSAS.setActionCommand("recoverBASOwnedSAS");

		jMenuItemClearSuspectDataBASOwnedSAS
				.setText(parent
						.getProperty("configSnapshot_clearSuspectDataBASinSAS"));
		jMenuItemClearSuspectDataBASOwnedSAS
				.setActionCommand("clearSuspectDataBASOwnedSAS");

		jMenuItemRecoverBAS.setText(parent
				.getProperty("configSnapshot_recoverSAS"));
		jMenuItemRecoverBAS.setActionCommand("recoverBAS");

		jMenuItemClearSuspectDataBAS.setText(parent
				.getProperty("configSnapshot_clearSuspectData"));
		jMenuItemClearSuspectDataBAS.setActionCommand("clearSuspectDataBAS");

		jMenuItemBASBringOnline.setText(parent
				.getProperty("configSnapshot_bringOnlineSAS"));
		jMenuItemBASBringOnline.setActionCommand("bringOnlineBAS");

		// BAS menu commands are del, space, backup, prune, takeSnapshot, hostLunUnmap, setName and
		// setGroupLun; jPopupMenu2_actionPerformed dispatches on these strings, so changing one
		// here needs the same change there.
		jMenuItem21.setText(parent.getProperty("configSnapshot_deleteBAS"));
		jMenuItem21.setActionCommand("del");
		jMenuItem22.setText(parent.getProperty("configSnapshot_spaceBAS"));
		jMenuItem22.setActionCommand("space");
		jMenuItem23.setText(parent.getProperty("configSnapshot_backupBAS"));
		jMenuItem23.setActionCommand("backup");
		jMenuItem24.setText(parent.getProperty("configSnapshot_pruneBAS"));
		jMenuItem24.setActionCommand("prune");
		jMenuItemTakeSnapshot.setText(parent
				.getProperty("configSnapshot_takeSnapshot"));
		jMenuItemTakeSnapshot.setActionCommand("takeSnapshot");
		jmenuLunMap.setText(parent
				.getProperty("configSnapshot_hostLunUnmap"));
		jmenuLunMap.setActionCommand("hostLunUnmap");
		jMenuItem210
				.setText(parent.getProperty("configSnapshot_setName"));
		jMenuItem210.setActionCommand("setName");
		// The group item shares the take-snapshot label but carries setGroupLun. The click handler
		// offers it instead of takeSnapshot when more than one BAS row is selected, and both
		// commands end in the same ToolLib.takeSnapshot call with the selected list.
		jMenuItemGroupSI.setText(parent
				.getProperty("configSnapshot_takeSnapshot"));
		jMenuItemGroupSI.setActionCommand("setGroupLun");

		menu2Action = new SnapshotPane_jPopupMenu2_actionAdapter(this);

		jMenuItem21.addActionListener(menu2Action);
		jMenuItem22.addActionListener(menu2Action);
		jMenuItem23.addActionListener(menu2Action);
		jMenuItem24.addActionListener(menu2Action);
		jMenuItemTakeSnapshot.addActionListener(menu2Action);
		jMenuItem210.addActionListener(menu2Action);
		jMenuItemGroupSI.addActionListener(menu2Action);
		jMenuItemRecoverBASOwnedSAS.addActionListener(menu2Action);
		jMenuItemClearSuspectDataBASOwnedSAS.addActionListener(menu2Action);
		jMenuItemRecoverBAS.addActionListener(menu2Action);
		jMenuItemClearSuspectDataBAS.addActionListener(menu2Action);
		jMenuItemBASBringOnline.addActionListener(menu2Action);

		jMenuItemRecoverBASOwnedSAS_mnu.setText(parent
				.getProperty("configSnapshot_recoverBAS"));
		jMenuItemRecoverBASOwnedSAS_mnu
				.setActionCommand("recoverBASOwnedSAS");

		jMenuItemClearSuspectDataBASOwnedSAS_mnu
				.setText(parent
						.getProperty("configSnapshot_clearSuspectDataBASinSAS"));
		jMenuItemClearSuspectDataBASOwnedSAS_mnu
				.setActionCommand("clearSuspectDataBASOwnedSAS");

		jMenuItemRecoverBAS_mnu.setText(parent
				.getProperty("configSnapshot_recoverSAS"));
		jMenuItemRecoverBAS_mnu.setActionCommand("recoverBAS");

		jMenuItemClearSuspectDataBAS_mnu.setText(parent
				.getProperty("configSnapshot_clearSuspectData"));
		jMenuItemClearSuspectDataBAS_mnu.setActionCommand("clearSuspectDataBAS");

		jMenuItemBASBringOnline_mnu.setText(parent
				.getProperty("configSnapshot_bringOnlineSAS"));
		jMenuItemBASBringOnline_mnu.setActionCommand("bringOnlineBAS");

		jMenuItem21_mnu.setText(parent.getProperty("configSnapshot_deleteBAS"));
		jMenuItem21_mnu.setActionCommand("del");
		jMenuItem22_mnu.setText(parent.getProperty("configSnapshot_spaceBAS"));
		jMenuItem22_mnu.setActionCommand("space");
		jMenuItem23_mnu.setText(parent.getProperty("configSnapshot_backupBAS"));
		jMenuItem23_mnu.setActionCommand("backup");
		jMenuItem24_mnu.setText(parent.getProperty("configSnapshot_pruneBAS"));
		jMenuItem24_mnu.setActionCommand("prune");
		jMenuItemTakeSnapshot_mnu.setText(parent
				.getProperty("configSnapshot_takeSnapshot"));
		jMenuItemTakeSnapshot_mnu.setActionCommand("takeSnapshot");
		jmenuLunMap_mnu.setText(parent
				.getProperty("configSnapshot_hostLunUnmap"));
		jmenuLunMap_mnu.setActionCommand("hostLunUnmap");
		jMenuItem210_mnu.setText(parent
				.getProperty("configSnapshot_setName"));
		jMenuItem210_mnu.setActionCommand("setName");
		jMenuItemGroupSI_mnu.setText(parent
				.getProperty("configSnapshot_takeSnapshot"));
		jMenuItemGroupSI_mnu.setActionCommand("setGroupLun");
		// Create is the only BAS command that needs no selected row; it is appended to the command
		// menu after each BAS click and by the tree listener.
		jMenuItemCreateBAS_mnu.setText(parent.getProperty("configSnapshot_createBAS"));
		jMenuItemCreateBAS_mnu.setActionCommand("createBAS");

		jMenuItem21_mnu.addActionListener(menu2Action);
		jMenuItem22_mnu.addActionListener(menu2Action);
		jMenuItem23_mnu.addActionListener(menu2Action);
		jMenuItem24_mnu.addActionListener(menu2Action);
		jMenuItemTakeSnapshot_mnu.addActionListener(menu2Action);
		jMenuItem210_mnu.addActionListener(menu2Action);
		jMenuItemGroupSI_mnu.addActionListener(menu2Action);
		jMenuItemCreateBAS_mnu.addActionListener(menu2Action);
		jMenuItemRecoverBASOwnedSAS_mnu.addActionListener(menu2Action);
		jMenuItemClearSuspectDataBASOwnedSAS_mnu.addActionListener(menu2Action);
		jMenuItemRecoverBAS_mnu.addActionListener(menu2Action);
		jMenuItemClearSuspectDataBAS_mnu.addActionListener(menu2Action);
		jMenuItemBASBringOnline_mnu.addActionListener(menu2Action);
		// Title
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.PAGE_START;
		gridBagConstraints1.weightx = 0.5;
		gridBagConstraints1.weighty = 0;
		gridBagConstraints1.insets = new Insets(5, 5, 2, 5);
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.gridy = 0;

		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.weightx = 0.5;
		gridBagConstraints2.fill = GridBagConstraints.BOTH;
		gridBagConstraints2.anchor = GridBagConstraints.CENTER;
		gridBagConstraints2.gridx = 0;
		gridBagConstraints2.gridy = 1;
		gridBagConstraints2.insets = new Insets(3, 5, 5, 5);
		gridBagConstraints2.weighty = 1.0;

		panContent.setLayout(new GridBagLayout());
		panContent.setBackground(MainFrame.mainBackground);
		this.setLayout(new GridBagLayout());
		GridBagConstraints gridBagConstraints1_3 = new GridBagConstraints();
		gridBagConstraints1_3.gridx = 0;
		gridBagConstraints1_3.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1_3.anchor = GridBagConstraints.PAGE_START;
		gridBagConstraints1_3.weightx = 0.5;
		gridBagConstraints1_3.weighty = 0;
		gridBagConstraints1_3.insets = new Insets(0, 0, 0, 0);
		gridBagConstraints1_3.gridy = 0;

		GridBagConstraints gridBagConstraints2_13 = new GridBagConstraints();
		gridBagConstraints2_13.weightx = 0.5;
		gridBagConstraints2_13.weighty = 1.0;
		gridBagConstraints2_13.fill = GridBagConstraints.BOTH;
		gridBagConstraints2_13.anchor = GridBagConstraints.CENTER;
		gridBagConstraints2_13.gridx = 0;
		gridBagConstraints2_13.gridy = 1;
		gridBagConstraints2_13.insets = new Insets(0, 0, 0, 0);

		// Panel
		panContent1.setLayout(new GridBagLayout());
		panContent1.setBackground(MainFrame.mainBackground);
		panContent2.setLayout(new GridBagLayout());
		panContent2.setBackground(MainFrame.mainBackground);
		// Each half stacks a fixed-height header row (weighty 0) over a group box that takes all
		// spare height (weighty 1): the title over the BAS box here, and the radio row over the
		// BAT box below.
		panContent1.add(panTitleCfgBAS, gridBagConstraints1_3);
		panContent1.add(groupBoxBAS, gridBagConstraints2_13);
		GridBagConstraints gridBagConstraints1_4 = new GridBagConstraints();
		gridBagConstraints1_4.gridx = 0;
		gridBagConstraints1_4.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1_4.anchor = GridBagConstraints.PAGE_START;
		gridBagConstraints1_4.weightx = 0.5;
		gridBagConstraints1_4.weighty = 0;
		gridBagConstraints1_4.insets = new Insets(0, 0, 0, 0);
		gridBagConstraints1_4.gridy = 0;

		GridBagConstraints gridBagConstraints2_14 = new GridBagConstraints();
		gridBagConstraints2_14.weightx = 0.5;
		gridBagConstraints2_14.weighty = 1.0;
		gridBagConstraints2_14.fill = GridBagConstraints.BOTH;
		gridBagConstraints2_14.anchor = GridBagConstraints.CENTER;
		gridBagConstraints2_14.gridx = 0;
		gridBagConstraints2_14.gridy = 1;
		gridBagConstraints2_14.insets = new Insets(0, 0, 0, 0);
		GridBagConstraints gridBagConstraints2_1 = new GridBagConstraints();
		gridBagConstraints2_1.gridx = 0;
		gridBagConstraints2_1.fill = GridBagConstraints.BOTH;

		gridBagConstraints2_1.weightx = 0.5;
		gridBagConstraints2_1.weighty = 0.5;
		gridBagConstraints2_1.insets = new Insets(5, 5, 2, 5);
		gridBagConstraints2_1.gridy = 0;
		gridBagConstraints2_1.gridy = 0;

		GridBagConstraints gridBagConstraints3_2 = new GridBagConstraints();
		gridBagConstraints3_2.weightx = 0.5;
		gridBagConstraints3_2.fill = GridBagConstraints.BOTH;
		gridBagConstraints3_2.gridx = 0;
		gridBagConstraints3_2.gridy = 1;
		gridBagConstraints3_2.insets = new Insets(3, 5, 5, 5);
		gridBagConstraints3_2.weighty = 0.5;

		panContent2.add(radioButPane, gridBagConstraints1_4);
		panContent2.add(groupBoxBAT, gridBagConstraints2_14);
		// The two halves each get weighty 0.5, so spare vertical space is split evenly between the
		// BAS and BAT areas; for example, 200 extra pixels give each area 100.
		add(panContent1, gridBagConstraints2_1);
		add(panContent2, gridBagConstraints3_2);

		// Hidden until reinit's guard passes; if it never passes, the BAT area stays hidden for
		// this pane.
		this.groupBoxBAT.setVisible(false);
		// Ancestor events pause polling when the pane leaves the hierarchy and resume it when it
		// returns; moves are ignored.
		this.addAncestorListener(new AncestorListener() {
			public void ancestorAdded(AncestorEvent event) {
				this_ancestorAdded(event);
			}

			public void ancestorMoved(AncestorEvent event) {
			}

			public void ancestorRemoved(AncestorEvent event) {
				this_ancestorRemoved(event);
			}
		});

		groupBoxBAT.setLayout(borderLayout6);
		groupBoxBAT.setFont(new Font("SansSerif", 0, 13));
		groupBoxBAT.setForeground(Color.black);

		groupBoxBAT.setLabel(parent
				.getProperty("configDataServiceBAT_GroupTitle"));
		groupBoxBAS.setLayout(borderLayout7);
		groupBoxBAS.setFont(new Font("SansSerif", 0, 13));
		groupBoxBAS.setForeground(Color.black);

		groupBoxBAS.setBackground(MainFrame.secondBackground);
		groupBoxBAT.add(jScrollPane1, "Center");
		groupBoxBAS.add(jScrollPane2, "Center");

		// The getters create the tables on first call, so this is where both tables come into
		// being during jbInit.
		jScrollPane1.getViewport().add(getJTableBAT(), null);
		jScrollPane2.getViewport().add(getJTableBAS(), null);
		groupBoxBAT.setPreferredSize(new Dimension(200, 200));
		groupBoxBAS.setPreferredSize(new Dimension(200, 200));
		parent.getCurrentDevice().registerListenEvent(this);
	}

	/**
	 * @return the BAS table
	 */
	public JTable getJTableBAS() {

		// Built once on first call. Cells are read-only, and the model is the device's BAS model,
		// so rows filled in initValue show here.
		if (BASTable == null) {
			BASTable = new JTable(parent.getCurrentDevice()
					.getDefaultTableModelBAS()) {

				public boolean isCellEditable(int row, int column) {
					return false;
				}

				// Stretches the table to the viewport's height while its rows are shorter, and
				// lets it scroll once they are taller. For example, a 300 px viewport with rows
				// needing 120 px returns true, so the table also covers the empty area below its
				// last row and clicks there reach the table's mouse listener.
				public boolean getScrollableTracksViewportHeight() {
					Component parent = getParent();
					if (parent instanceof JViewport) {
						return parent.getHeight() > getPreferredSize().height;
					} else {
						return false;
					}
				}
			};
			this.BASTable.addKeyListener(new KeyListener() {
				public void keyTyped(KeyEvent event) {
					secreteWord += event.getKeyChar();

				}

				/**
				 * Invoked when a key is pressed.
				 */
				public void keyPressed(KeyEvent event) {
					// Any key press refills the BAT table from the BAS row selected when the key
					// goes down.
					initBATTableModel();

				}

				/**
				 * Invoked when a key is released.
				 */
				public void keyReleased(KeyEvent event) {}
			});
			BASTable.setMinimumSize(new Dimension(200, 200));
			BASTable.addMouseListener(this.basMouseListener);
			// Column 0 holds the uid string that getSelectedBAS reads. All four width values are
			// zeroed so that neither layout nor user resizing can widen it.
			BASTable.getColumnModel().getColumn(0).setMinWidth(0);
			BASTable.getColumnModel().getColumn(0).setMaxWidth(0);
			BASTable.getColumnModel().getColumn(0).setPreferredWidth(0);
			BASTable.getColumnModel().getColumn(0).setWidth(0);

			// The parent's colour renderer is set on every column that exists at this point.
			for (int i = 0; i < this.BASTable.getColumnCount(); i++) {
				this.BASTable.getColumnModel().getColumn(i).setCellRenderer(
						parent.getColorRenderer());
			}
			this.BASTable.setSelectionBackground(MainFrame.selectedBackground);
			this.BASTable.setSelectionForeground(MainFrame.selectedForeground);
			this.BASTable.getTableHeader().setReorderingAllowed(false);
			// With auto row sorting the view order can differ from the model, so the selection
			// getters read column 0 through the JTable using view row indices.
			this.BASTable.setAutoCreateRowSorter(true);
			// Several rows may be picked, and getSelectedBASs turns them into a list for group
			// snapshots.
			this.BASTable
					.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

			this.BASTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);

		}
		return BASTable;
	}

	/**
	 * @return the BAT table
	 */
	public JTable getJTableBAT() {

		if (BATTable == null) {
			// Built like the BAS table but over the device's BAT model; initBATTableModel fills
			// it.
			BATTable = new JTable(parent.getCurrentDevice()
					.getDefaultTableModelBAT()) {

				public boolean isCellEditable(int row, int column) {
					return false;
				}

				public boolean getScrollableTracksViewportHeight() {
					Component parent = getParent();
					if (parent instanceof JViewport) {
						return parent.getHeight() > getPreferredSize().height;
					} else {
						return false;
					}
				}
			};

			BATTable.setMinimumSize(new Dimension(200, 200));
			BATTable.addMouseListener(
					new	SnapshotPane_jTableBAT_mouseAdapter(this));
			// Hidden uid column, as in the BAS table; getSelectedSnapshot and getSelectedSnapshots
			// read it.
			BATTable.getColumnModel().getColumn(0).setMinWidth(0);
			BATTable.getColumnModel().getColumn(0).setMaxWidth(0);
			BATTable.getColumnModel().getColumn(0).setPreferredWidth(0);
			BATTable.getColumnModel().getColumn(0).setWidth(0);

			this.BATTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			
			this.BATTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
			for (int i = 0; i < this.BATTable.getColumnCount(); i++) {
				this.BATTable.getColumnModel().getColumn(i).setCellRenderer(
						parent.getColorRenderer());
			}
			this.BATTable.setSelectionBackground(MainFrame.selectedBackground);
			this.BATTable.setSelectionForeground(MainFrame.selectedForeground);
			BATTable.addMouseListener(this.batMouseListener);
			this.BATTable.getTableHeader().setReorderingAllowed(false);
			this.BATTable.setAutoCreateRowSorter(true);

		}
		return BATTable;
	}

	public DefaultMutableTreeNode getRootNode() {

		return rootNode;

	}

	public TreeSelectionListener getTreeSelectionListener() {

		return treeListener;
	}

	public void initBATTableModel() {
		initBATTableModel(getSelectedBAS());
	}

	/**
	 * Splits the BAS's BATs into scheduled and manual, picks one list by the selected radio and
	 * rebuilds the rows. For example, take BAT A with a name and comment and BAT B with an empty
	 * name: with a schedule present, Scheduled lists A, Manual lists B and All lists both; without
	 * one, Manual equals All and Scheduled is empty.
	 */
	public  void initBATTableModel(BAS bas) {
		// With no selected BAS the BAT table is left untouched, not cleared.
		if (bas == null) {
			return;
		}

		ArrayList<BAT> listAllBAT = bas.getBelongBAT();
		Map<String, BAT> HmScheduleBAT = new HashMap<String, BAT>();
		ArrayList<BAT> alManualBAT = new ArrayList<BAT>();

		// Put scheduler BATs into the map
		// If Firmware support Scheduler
		boolean isExistSche = ToolLib.hasTakeSISche(parent, bas);
		if (isExistSche) {
			// Walks the same BATs as listAllBAT; only a BAT whose name and comment are both
			// non-empty goes into the scheduled map, keyed by its id string.
			ArrayList<BAT> schedulerSIs = bas.getBelongBAT();

			for (BAT si : schedulerSIs) {
				if ((si.getName().length() > 0 && si.getComment().length() > 0)
				) {
					HmScheduleBAT.put(si.getBATIdString(), si);
				}
			}
		}

		// list all and separate by BAT name
		for (BAT bat : listAllBAT) {
			// containsValue compares with equals against every map value, so each BAT costs one
			// scan of the scheduled map.
			if (HmScheduleBAT.containsValue(bat))

			{
				continue;
			}
			alManualBAT.add(bat);
		}

		ArrayList<BAT> listBAT = null;

		if (rb_AllBAT.isSelected()) {
			listBAT = listAllBAT;
		} else if (rb_Manual.isSelected()) {

			ArrayList listManualName = new ArrayList();
			for (BAT si : alManualBAT) {
				listManualName.add(si);
			}

			listBAT = listManualName;
		} else if (rb_Scheduling.isSelected()) {
			ArrayList listScheName = new ArrayList();
			// Map values come back in HashMap order, so the Scheduled view need not follow the
			// BAS's own list order.
			for (BAT si : HmScheduleBAT.values()) {
				listScheName.add(si);
			}

			listBAT = listScheName;
		}

		// Rows are rebuilt from scratch. A BAT is skipped when it is inactive with no positive
		// actual time, or when its create time is not positive; each kept BAT adds one row holding
		// only its uid string.
		parent.getCurrentDevice().getDefaultTableModelBAT().setRowCount(0);
		for (BAT bat : listBAT) {
			if (!bat.isActive() && bat.getActActualTime() <= 0) {
				continue;
			}
			if (bat.getCreateTime() <= 0) {
				continue;
			}
			parent.getCurrentDevice().getDefaultTableModelBAT().addRow(
					new Object[] { String.valueOf(bat.getBATUid()) });

		}

	}

	/**
	 * Resolves the uid in column 0 of the first selected view row through the device, and returns
	 * null with no selection. The uid is parsed with Long.valueOf outside any try, so a cell that
	 * is not a number throws NumberFormatException to the caller.
	 */
	public BAS getSelectedBAS() {
		BAS bas = null;
		if (this.getJTableBAS().getSelectedRow() != -1) {
			String tmp = (String) this.getJTableBAS().getValueAt(
					this.getJTableBAS().getSelectedRow(), 0);
			bas = parent.getCurrentDevice().realDevice.getBASObject(Long
					.valueOf(tmp).longValue());
		}
		return bas;
	}

	/**
	 * Returns an empty list when nothing is selected; otherwise it returns one BAS per selected
	 * row whose uid resolves. Rows that fail to parse or resolve are skipped silently, so the list
	 * can be shorter than the selection.
	 */
	public ArrayList getSelectedBASs() {
		ArrayList tables = new ArrayList();
		if (this.getJTableBAS().getSelectedRow() == -1) {
			return tables;
		}

		for (int i = 0; i < this.getJTableBAS().getSelectedRowCount(); i++) {
			try {
				String tmp = (String) this.getJTableBAS().getValueAt(
						this.getJTableBAS().getSelectedRows()[i], 0);
				BAS bas = null;
				bas = parent.getCurrentDevice().realDevice.getBASObject(Long
						.valueOf(tmp).longValue());
				if (bas != null) {
					tables.add(bas);
				}
			} catch (Exception ex) {

			}
		}
		return tables;

	}

	/**
	 * Unlike getSelectedBAS, any failure while reading or resolving the uid is swallowed and
	 * yields null.
	 */
	public BAT getSelectedSnapshot() {
		BAT bat = null;
		if (this.getJTableBAT().getSelectedRow() < 0) {
			return bat;
		}
		try {
			String tmp = (String) this.getJTableBAT().getValueAt(
					this.getJTableBAT().getSelectedRow(), 0);
			bat = parent.getCurrentDevice().realDevice.getBATObject(Long
					.valueOf(tmp));
		} catch (Exception ex) {

		}

		return bat;
	}

	/**
	 * Same rules as getSelectedBASs, applied to the BAT table: empty list with no selection, and
	 * unparsable or unresolved rows silently dropped.
	 */
	public ArrayList getSelectedSnapshots() {
		ArrayList tables = new ArrayList();
		if (this.getJTableBAT().getSelectedRow() == -1) {
			return tables;
		}

		for (int i = 0; i < this.getJTableBAT().getSelectedRowCount(); i++) {
			try {
				String tmp = (String) this.getJTableBAT().getValueAt(
						this.getJTableBAT().getSelectedRows()[i], 0);
				BAT bat = null;
				bat = parent.getCurrentDevice().realDevice.getBATObject(Long
						.valueOf(tmp));
				if (bat != null) {
					tables.add(bat);
				}
			} catch (Exception ex) {

			}
		}
		return tables;

	}

	/* Method to show Menu and set button visible */

	protected void BASTable_mouseClicked(MouseEvent e) {

		// Called by the BAS table's mouse adapter and by BASSelectionListener with a null event.
		// After reinit's guard it checks the selection and enables items from the selected BAS's
		// state. It then refills the BAT table, rebuilds the unmap submenus and both menus, and
		// moves the staged items into parent.mnuCmd. For a qualifying click it also shows the
		// popup.
		if (!(parent != null
				&& (true == parent.getCurrentDevice().supportSnapshot
						&& (0 == parent.UserLevel) && (true == parent.isKeyShowSupport()) && (true == CommonProperties.isAllOpen)))) {
			return;
		}

		int selRowTable = this.BASTable.getSelectedRow();

		// No selection, or a stale index past the last row, ends the handler without touching the
		// menus.
		if ((selRowTable == -1) || (selRowTable >= BASTable.getRowCount())) {

			return;
		}

		int col = 0;
		if (0 == BASTable.getRowCount()) {
			return;
		}
		// The column under the pointer decides below whether a left click opens the popup. With a
		// null event col stays 0, but no popup is shown.
		if (e != null) {
			this.BASTable.rowAtPoint(new Point(e.getX(), e.getY()));
			col = this.BASTable.columnAtPoint(new Point(e.getX(), e.getY()));

		}

		if (BASTable.getSelectedRow() < 0) {
			return;
		}
		// A row whose uid no longer resolves hides the command menu instead of offering stale
		// items.
		if (this.getSelectedBAS() == null) {
			parent.mnuCmd.setVisible(false);
			return;
		}

		jMenuItem21.setEnabled(true);
		jMenuItem21_mnu.setEnabled(true);

		// Bring online is offered only when the parent's supportBringOnline setting is the string
		// true and the BAS is not online.
		if ((parent.getSets("supportBringOnline").equals("true"))
				&& (!this.getSelectedBAS().isOnline())) {

			jMenuItemBASBringOnline.setEnabled(true);
			jMenuItemBASBringOnline_mnu.setEnabled(true);
		} else {
			jMenuItemBASBringOnline.setEnabled(false);
			jMenuItemBASBringOnline_mnu.setEnabled(false);
		}

		// Each of the four repair items follows one state flag of the selected BAS.
		if (this.getSelectedBAS().isInconsistencies()) {
			jMenuItemRecoverBAS.setEnabled(true);
			jMenuItemRecoverBAS_mnu.setEnabled(true);
		} else {
			jMenuItemRecoverBAS.setEnabled(false);
			jMenuItemRecoverBAS_mnu.setEnabled(false);
		}

		if (this.getSelectedBAS().isRecoveredButDataSuspected()) {
			jMenuItemClearSuspectDataBAS.setEnabled(true);
			jMenuItemClearSuspectDataBAS_mnu.setEnabled(true);
		} else {
			jMenuItemClearSuspectDataBAS.setEnabled(false);
			jMenuItemClearSuspectDataBAS_mnu.setEnabled(false);
		}

		if (this.getSelectedBAS().isInconsistenciesOwnedSAS()) {
			jMenuItemRecoverBASOwnedSAS.setEnabled(true);
			jMenuItemRecoverBASOwnedSAS_mnu.setEnabled(true);
		} else {
			jMenuItemRecoverBASOwnedSAS.setEnabled(false);
			jMenuItemRecoverBASOwnedSAS_mnu.setEnabled(false);
		}

		if (this.getSelectedBAS().isRecoveredButDataSuspectedOwnedSAS()) {
			jMenuItemClearSuspectDataBASOwnedSAS.setEnabled(true);
			jMenuItemClearSuspectDataBASOwnedSAS_mnu.setEnabled(true);
		} else {
			jMenuItemClearSuspectDataBASOwnedSAS.setEnabled(false);
			jMenuItemClearSuspectDataBASOwnedSAS_mnu.setEnabled(false);
		}

		jMenuItemTakeSnapshot.setEnabled(true);
		jMenuItemTakeSnapshot_mnu.setEnabled(true);
		
		// Selecting a BAS refills the BAT table with that BAS's BATs under the current radio
		// filter.
		if (getSelectedBAS() != null) {
			initBATTableModel(getSelectedBAS());
		}

		jPopupMenu2_mnu.removeAll();
		BAS bas = this.getSelectedBAS();
		// The DummyBAS with the same uid supplies the lun map and the rollBack flag used below.
		DummyBAS dummyBAS = this.parent.getCurrentDevice().getBAS(bas.getBASUid());

		// Each lun map entry is an int array read as channel, ID, LUN and filter index, with -1
		// meaning no filter. For example, entry 0 holding {1, 0, 3, -1} gives the label CHL 1 / ID
		// 0 / LUN 3 and the command UNMAP_BAS 0; the handler uses that 0 to fetch the entry again.
		// Two items are made per entry, one for each submenu.
		Vector lunmaps = dummyBAS.getLunMap();
		// Both submenus are emptied and hidden first, so a BAS without mappings shows no unmap
		// entry and old items never linger.
		jmenuLunMap_mnu.removeAll();
		jmenuLunMap_mnu.setVisible(false);
		jmenuLunMap.removeAll();
		jmenuLunMap.setVisible(false);
		if (lunmaps.size() > 0) {
			for (int i = 0; i < lunmaps.size(); i++) {
				int[] lunInfor = (int[]) lunmaps.get(i);
				JMenuItem item = new JMenuItem();
				JMenuItem item_mnu = new JMenuItem();

				if (lunInfor[3] == -1) {
					item.setText("CHL " + lunInfor[0] + " / ID " + lunInfor[1] + " / LUN "
							+ lunInfor[2]);
					item_mnu.setText("CHL " + lunInfor[0] + " / ID " + lunInfor[1] + " / LUN "
							+ lunInfor[2]);

				} else {
					item.setText("CHL " + lunInfor[0] + " / ID " + lunInfor[1] + " / LUN "
							+ lunInfor[2] + " / FILTER " + lunInfor[3]);
					item_mnu.setText("CHL " + lunInfor[0] + " / ID " + lunInfor[1] + " / LUN "
							+ lunInfor[2] + " / FILTER " + lunInfor[3]);
				}

				item.setActionCommand("UNMAP_BAS " + i);
				item_mnu.setActionCommand("UNMAP_BAS " + i);

				item.addActionListener(this.menu2Action);
				item_mnu.addActionListener(this.menu2Action);
				jmenuLunMap_mnu.add(item);
				jmenuLunMap.add(item_mnu);
			}
			jmenuLunMap_mnu.setVisible(true);
			jmenuLunMap.setVisible(true);
		}
		// The popup ends up holding one item: group snapshot for more than one selected row, or
		// single take snapshot for exactly one.
		if (BASTable.getSelectedRowCount() > 1) {
			jPopupMenu2_mnu.removeAll();
			jPopupMenu2_mnu.add(jMenuItemGroupSI_mnu);

			jPopupMenu2.removeAll();
			jPopupMenu2.add(jMenuItemGroupSI);

		}
		else if (BASTable.getSelectedRowCount() == 1) {
			jPopupMenu2_mnu.removeAll();
			jPopupMenu2_mnu.add(jMenuItemTakeSnapshot_mnu);

			jPopupMenu2.removeAll();
			jPopupMenu2.add(jMenuItemTakeSnapshot);
		}
		// The command menu is rebuilt from scratch on each BAS click, and create is always
		// appended after the staged items.
		parent.mnuCmd.removeAll();
		// each add moves the first item out of jPopupMenu2_mnu
		for (int i = 0; i < jPopupMenu2_mnu.getComponentCount();) {
			// The counter i never advances; the loop ends only once jPopupMenu2_mnu is empty, so
			// the staging menu is left empty for the next click to refill.
			parent.mnuCmd.add((JMenuItem) jPopupMenu2_mnu.getComponent(0));
		}
		parent.mnuCmd.add(jMenuItemCreateBAS_mnu);

		parent.mnuCmd.setVisible(true);

		// The popup opens on the platform popup trigger, on any right-button click, or on a left
		// click in column 0; with a null event it never opens.
		if (e != null
				&& ((e.isPopupTrigger()) || (e.getButton() == MouseEvent.BUTTON3) || (col == 0 && e
						.getButton() == MouseEvent.BUTTON1))) {
			jPopupMenu2.show(this.BASTable, e.getX(), e.getY());
		}

		// When snapshots can be created and the product level is not 0, delete, space, rename and
		// take snapshot are enabled only while dummyBAS.rollBack() is false, and group snapshot
		// also needs more than one resolvable selected BAS. Otherwise only the snapshot items are
		// disabled and the rest keep their earlier state. This runs after show, which does not
		// block, so the new states still apply to the open popup.
		if (ToolLib.canCreateSI(parent)
				&& !(parent.getCurrentDevice().getProductLevel() == 0)) {

			jMenuItem21.setEnabled(!dummyBAS.rollBack());
			jMenuItem21_mnu.setEnabled(!dummyBAS.rollBack());

			jMenuItem22.setEnabled(!dummyBAS.rollBack());
			jMenuItem22_mnu.setEnabled(!dummyBAS.rollBack());

			jMenuItem210.setEnabled(!dummyBAS.rollBack());
			jMenuItem210_mnu.setEnabled(!dummyBAS.rollBack());

			jMenuItemTakeSnapshot.setEnabled(!dummyBAS.rollBack());
			jMenuItemTakeSnapshot_mnu.setEnabled(!dummyBAS.rollBack());

			jMenuItemGroupSI.setEnabled(!dummyBAS.rollBack()
					&& this.getSelectedBASs().size() > 1);
			jMenuItemGroupSI_mnu.setEnabled(!dummyBAS.rollBack()
					&& this.getSelectedBASs().size() > 1);

		} else {
			jMenuItemTakeSnapshot.setEnabled(false);
			jMenuItemTakeSnapshot_mnu.setEnabled(false);

			jMenuItemGroupSI.setEnabled(false);
			jMenuItemGroupSI_mnu.setEnabled(false);
		}

	}

	/**
	 * BAT counterpart of BASTable_mouseClicked, with the same guard and selection checks. It
	 * rebuilds the unmap submenus from the BAT's lun map and fills both menus: one selected row
	 * offers the full set, several rows offer delete only.
	 */
	void BATTable_mouseClicked(MouseEvent e) {

		if (!(parent != null && true == parent.getCurrentDevice().supportSnapshot
				&& (0 == parent.UserLevel) && (true == parent.isKeyShowSupport()) && (true == CommonProperties.isAllOpen))) {
			return;
		}

		int selRowTable = this.BATTable.getSelectedRow();
		if ((selRowTable == -1) || (selRowTable >= this.BATTable.getRowCount())) {
			return;
		}

		int col = 0;

		if (e != null) {
			this.BATTable.rowAtPoint(new Point(e.getX(), e.getY()));
			col = this.BATTable.columnAtPoint(new Point(e.getX(), e.getY()));

		}
		// With snapshot labels enabled, a left double click does no menu work and leaves the menus
		// as they were.
		if (e != null && e.getClickCount() == 2 && e.getButton() == e.BUTTON1
				&& parent.getSets("enableSnapshotLabel").equals("true")) {
			// double click with snapshot labels enabled: nothing to do
		}

		else {
			BAT bat = this.getSelectedSnapshot();
			// A BAT that no longer resolves hides the command menu and stops here.
			if (bat == null) {
				parent.mnuCmd.setVisible(false);
				return;
			}
			// The DummyBAT may be null; the unmap submenus are then left empty and hidden.
			DummyBAT dummyBAT = this.parent.getCurrentDevice().getBAT(bat.getBATUid());
			
			jMenuItemDelSI.setEnabled(true);
			jMenuItem1_mnu.setEnabled(true);
			jPopupMenu1_mnu.removeAll();
			jPopupMenu1_mnu.add(jMenuItem1_mnu);
			if (parent.UserLevel == 0) {
				jPopupMenu1_mnu.add(jMenuItem11_mnu);
				if (parent.getCurrentDevice().isRedundantEnabled()) {
					jPopupMenu1_mnu.add(jMenuItem13_mnu);
				}
			}
			jPopupMenu1_mnu.add(jMenuBatUnmap_mnu);
			jPopupMenu1_mnu.add(jMenuItem12_mnu);

			Vector lunmaps = null;

			jMenuBatUnmap.removeAll();
			jMenuBatUnmap.setVisible(false);
			jMenuBatUnmap_mnu.removeAll();
			jMenuBatUnmap_mnu.setVisible(false);

			// BAT unmap labels never include the filter index, even when lunInfor[3] is not -1,
			// unlike the BAS labels. The command UNMAP_BAT plus the list position still lets the
			// handler reach the filter.
			if ((dummyBAT != null) && (lunmaps = dummyBAT.getLunMap()) != null
					&& lunmaps.size() > 0) {

				for (int i = 0; i < lunmaps.size(); i++) {
					int[] lunInfor = (int[]) lunmaps.get(i);
					JMenuItem item = new JMenuItem();
					JMenuItem item_mnu = new JMenuItem();

					item.setText("CHL " + lunInfor[0] + " / ID " + lunInfor[1] + " / LUN "
							+ lunInfor[2]);
					item_mnu.setText("CHL " + lunInfor[0] + " / ID " + lunInfor[1] + " / LUN "
							+ lunInfor[2]);

					item.setActionCommand("UNMAP_BAT " + i);
					item_mnu.setActionCommand("UNMAP_BAT " + i);

					item.addActionListener(this.menu1Action);
					item_mnu.addActionListener(this.menu1Action);
					jMenuBatUnmap_mnu.add(item);
					jMenuBatUnmap.add(item_mnu);
				}
				jMenuBatUnmap_mnu.setVisible(true);
				jMenuBatUnmap.setVisible(true);
			}
			parent.mnuCmd.removeAll();
			// With several selected rows, delete is the only item in both the popup and the
			// command menu.
			if (BATTable.getSelectedRowCount() > 1) {

				jPopupMenu1_mnu.removeAll();
				jPopupMenu1_mnu.add(jMenuItem1_mnu);

				jPopupMenu1.removeAll();

				jPopupMenu1.add(jMenuItemDelSI);

			} else {
				// With one selected row the popup gets delete, the mapping items for user level 0
				// (the second only with redundancy), unmap, rename, rollback and, if supported,
				// the copy submenu. The command menu gets the same set in a different order, with
				// rollback and copy placed before unmap and rename.
				jPopupMenu1_mnu.removeAll();
				jPopupMenu1_mnu.add(jMenuItem1_mnu);

				jPopupMenu1.removeAll();
				jPopupMenu1.add(jMenuItemDelSI);

				if (parent.UserLevel == 0) {

					jPopupMenu1.add(jMenuItem11);
					jPopupMenu1_mnu.add(jMenuItem11_mnu);

					if (parent.getCurrentDevice().isRedundantEnabled()) {
						jPopupMenu1.add(jMenuItem13);
						jPopupMenu1_mnu.add(jMenuItem13_mnu);
					}
				}
				jPopupMenu1.add(jMenuBatUnmap);
				jPopupMenu1.add(jMenuItem12);
				jPopupMenu1.add(jMenuItemRollback);
				jPopupMenu1_mnu.add(jMenuItemRollback_mnu);
				// Rollback is enabled only when the device reports product level 2 and
				// ToolLib.canCreateSI allows it.
				jMenuItemRollback.setEnabled((parent.getCurrentDevice()
						.getProductLevel() == 2 && ToolLib
						.canCreateSI(parent)));
				jMenuItemRollback_mnu.setEnabled((parent.getCurrentDevice()
						.getProductLevel() == 2 && ToolLib
						.canCreateSI(parent)));
				// The copy submenu appears only when the device supports volume copy and split
				// mirror. Local copy follows ToolLib.canCreateVC, and remote copy follows either
				// kind of remote replication.
				if ((parent.getCurrentDevice().realDevice.isVolCopySupported_EI())
						&& (parent.getCurrentDevice().isSplitMirrorSupported())) {
					jPopupMenu1.add(jMenuSICopy);
					jMenuItemLocalSICopy.setEnabled((ToolLib.canCreateVC(
							parent, parent.getCurrentDevice().realDevice, false)));
					jMenuItemRemoteSICopy.setEnabled((ToolLib
							.canCreateSyncRemoteReplication(parent
									.getCurrentDevice().realDevice)
							|| ToolLib
									.canCreateAsyncRemoteReplication(parent
											.getCurrentDevice().realDevice)));
					jPopupMenu1_mnu.add(jMenuSICopy_mnu);
					jMenuItemLocalSICopy_mnu.setEnabled((ToolLib.canCreateVC(
							parent, parent.getCurrentDevice().realDevice, false)));
					jMenuItemRemoteSICopy_mnu.setEnabled((ToolLib
							.canCreateSyncRemoteReplication(parent
									.getCurrentDevice().realDevice)
							|| ToolLib
									.canCreateAsyncRemoteReplication(parent
											.getCurrentDevice().realDevice)));

				}

				jPopupMenu1_mnu.add(jMenuBatUnmap_mnu);

				jPopupMenu1_mnu.add(jMenuItem12_mnu);

			}

			// each add moves the first item out of jPopupMenu1_mnu
			for (int i = 0; i < jPopupMenu1_mnu.getComponentCount();) {
				// As in the BAS handler, i stays 0 and the loop stops only once jPopupMenu1_mnu is
				// empty.
				parent.mnuCmd.add((JMenuItem) jPopupMenu1_mnu.getComponent(0));
			}

			parent.mnuCmd.setVisible(true);

			if (e != null
					&& ((e.isPopupTrigger()) || (e.getButton() == MouseEvent.BUTTON3) || (col == 0 && e
							.getButton() == MouseEvent.BUTTON1))) {
				jPopupMenu1.show(this.BATTable, e.getX(), e.getY());
			}
			// Lays out and repaints the BAT group so that a refilled table shows at once.
			groupBoxBAT.revalidate();
			groupBoxBAT.repaint();
		}

	}

	/**
	 * Opens the shared host LUN frame for the object the caller already stored with setMapObj:
	 * type 0 means a DummyBAS and type 1 a DummyBAT. It finds the object's virtual volume and
	 * partition number, preselects the matching logical drive and partition, locks those lists,
	 * sets the labels and shows the frame.
	 */
	public void lunMapWithBASOrBAT(int mapObjectType, boolean isMapPri) {
		
		Object mapObj = this.parent.hostlunpanel.lunframe.getMapObj();

		DummyBAS dummyBAS = null;
		DummyBAT dummyBAT = null;
		int partitionNo = 0;
		BAT dvv = null;

		// For a BAS the volume comes from getOwnVV of its real BAS, and for a BAT from
		// getOwnVirtualVol. In both cases the partition number is that volume's number as given by
		// its own SAS.
		if (mapObjectType == 0) {
			dummyBAS = (DummyBAS) mapObj;
			dummyBAS.getOwnSAS().getRealSAS();
			dvv = dummyBAS.getRealBAS().getOwnVV();
			partitionNo = dvv.getOwnSAS().getVirtualPartitionNumber(dvv);

		} else if (mapObjectType == 1) {
			dummyBAT = (DummyBAT) mapObj;
			dummyBAT.getRealBAT().getOwnSAS();
			dvv = dummyBAT.getRealBAT().getOwnVirtualVol();
			partitionNo = dvv.getOwnSAS().getVirtualPartitionNumber(dvv);

		}

		// isMapPri is passed straight to setHostChannelList, with false always as the third
		// argument; pack sizes the frame before it is shown.
		parent.hostlunpanel.lunframe.setHostChannelList(
				parent.getCurrentDevice().HCs, isMapPri, false);
		parent.hostlunpanel.lunframe.pack();
		parent.hostlunpanel.lunframe.setModal(true);
		parent.hostlunpanel.lunframe.jButtonMapFilter.setVisible(true);
		parent.hostlunpanel.lunframe.show(0, false);

		// Scans the device list lstmodVLv and uses each position as an index into the frame's
		// listLd. For the DummySAS whose uid equals the owner SAS's, that position is selected and
		// the partition panel is pointed at it. If no entry matches, nothing is preselected.
		for (int i = 0; i < parent.getCurrentDevice().lstmodVLv.size(); i++) {
			Object object = parent.getCurrentDevice().lstmodVLv.elementAt(i);

			if (object instanceof DummySAS) {
				DummySAS logicDrive = (DummySAS) object;
				if (mapObjectType == 0) {
					if ((dummyBAS != null)
							&& (logicDrive.getRealSAS().getSASUid() == dummyBAS
									.getOwnSAS().getRealSAS().getSASUid())) {
						parent.hostlunpanel.lunframe.ldlabelpanel.listLd
								.setSelectedIndex(i);
						parent.hostlunpanel.lunframe.partitionpanel
								.setPartition(logicDrive);
						parent.hostlunpanel.lunframe.partitionpanel
								.setSelectedIndex(partitionNo);
					}
				} else {
					if ((dummyBAT != null)
							&& (logicDrive.getRealSAS().getSASUid() == dummyBAT
									.getRealBAT().getOwnSAS().getSASUid())) {
						parent.hostlunpanel.lunframe.ldlabelpanel.listLd
								.setSelectedIndex(i);
						parent.hostlunpanel.lunframe.partitionpanel
								.setPartition(logicDrive);
						parent.hostlunpanel.lunframe.partitionpanel
								.setSelectedIndex(partitionNo);
					}
				}

			}
		}

		// The drive list and partitions are locked, so the mapping targets exactly the preselected
		// partition.
		parent.hostlunpanel.lunframe.ldlabelpanel.listLd.setEnabled(false);
		parent.hostlunpanel.lunframe.ldlabelpanel.setEnabled(false);
		parent.hostlunpanel.lunframe.partitionpanel
				.setModifiable(0);
		// Both object types get the same button setup: map LUN is shown, and map filter is shown
		// only when the device's showFilterPanel allows it, which overrides the earlier
		// setVisible(true).
		if (mapObjectType == 0) {
			parent.hostlunpanel.lunframe.jButtonMapLun.setVisible(true);
			parent.hostlunpanel.lunframe.jButtonMapFilter.setVisible(parent
				.getCurrentDevice().showFilterPanel());
		} else {
			parent.hostlunpanel.lunframe.jButtonMapLun.setVisible(true);
			parent.hostlunpanel.lunframe.jButtonMapFilter.setVisible(parent
					.getCurrentDevice().showFilterPanel());
		}
		String objectIdString = "";
		// The id string is upper-cased into the group label; for example, an id string ab12 shows
		// as IDAB12 followed by a dot, after the localized prefix and a space.
		if (mapObjectType == 0) {
			objectIdString = ((DummyBAS) mapObj).getRealBAS()
			.getBASIdString();
		} else if (mapObjectType == 1) {
			objectIdString = ((DummyBAT) mapObj).getRealBAT()
			.getBATIdString();
		}

		parent.hostlunpanel.lunframe.groupBoxMapLun.setLabel(parent.getProperty("configSnapshotPanel_lunFramMapping"));
		if (mapObjectType == 0) {
			parent.hostlunpanel.lunframe.groupBoxLDLVList.setLabel(parent
					.getProperty("configSnapshotPanel_SSPartitionInfo")
					+ " ID" + objectIdString.toUpperCase() + ".");
		} else {
			parent.hostlunpanel.lunframe.groupBoxLDLVList.setLabel(parent
					.getProperty("configSnapshotPanel_SIPartitionInfo")
					+ " ID" + objectIdString.toUpperCase() + ".");
		}

		// The frame was set modal, so setVisible returns only after it closes. The three lines
		// after it then unlock the list and partitions for the frame's other callers.
		parent.hostlunpanel.lunframe.setVisible(true);
		parent.hostlunpanel.lunframe.ldlabelpanel.listLd.setEnabled(true);
		parent.hostlunpanel.lunframe.ldlabelpanel.setEnabled(true);
		parent.hostlunpanel.lunframe.partitionpanel.setModifiable(1);
	}

	/**
	 * Each radio handler refills the BAT table under the newly chosen filter when a BAS is
	 * selected; with none selected, nothing changes.
	 */
	void rb_AllBAT_actionPerformed(ActionEvent e) {
		if (getSelectedBAS() != null) {
			initBATTableModel(getSelectedBAS());
		}
	}

	void rb_Manual_actionPerformed(ActionEvent e) {
		if (getSelectedBAS() != null) {
			initBATTableModel(getSelectedBAS());
		}

	}

	void rb_Scheduling_actionPerformed(ActionEvent e) {
		if (getSelectedBAS() != null) {
			initBATTableModel(getSelectedBAS());
		}

	}

	/**
	 * Handles the BAT menu commands by action command string: delete, map with isMapPri true or
	 * false, rename, per-entry unmap, rollback, and local or remote copy. Branches that act on one
	 * BAT stop when none resolves from the table.
	 */
	void jPopupMenu1_actionPerformed(ActionEvent e) {
		
		if (e.getActionCommand().equals("delBAT")) {
			int choice = msg.showConfirmDialog(parent
							.getProperty("configSnapshotPanel_askDelSI"),
							parent
							.getProperty("notificationDialogTitle_Question"),
							JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (choice == JOptionPane.YES_OPTION) {
				delBAT();
			}
		} else if (e.getActionCommand().equals("hostLunMap")) {
			BAT bat = null;
			if ((bat = getSelectedSnapshot()) == null) {
				return;
			}
			DummyBAT dumBAT = this.parent.getCurrentDevice().getBAT(bat.getBATUid());
			// The frame reads the BAT back through getMapObj, so it must be stored before
			// lunMapWithBASOrBAT runs.
			parent.hostlunpanel.lunframe.setMapObj(dumBAT);
			lunMapWithBASOrBAT(1, true);
		} else if (e.getActionCommand().equals("hostLunMapB")) {
			BAT bat = null;
			if ((bat = getSelectedSnapshot()) == null) {
				return;
			}
			DummyBAT dumBAT = this.parent.getCurrentDevice().getBAT(bat.getBATUid());
			parent.hostlunpanel.lunframe.setMapObj(dumBAT);
			lunMapWithBASOrBAT(1, false);

		} else if (e.getActionCommand().equals("hostLunUnmap")) {

		}
		else if (e.getActionCommand().equals("setName")) {

			BAT bat = null;
			if ((bat = getSelectedSnapshot()) == null)
				return;
			// Renaming a BAT is limited to user level 0.
			if (parent.UserLevel != 0) {
				return;
			}

			DialogInput input = new DialogInput(parent, parent
					.getProperty("configSnapshot_setName"), parent
					.getProperty("txtDialogInput_Label_InputName"), parent
					.getProperty("txtDialogInput_Label_InputComment"));
			// Column 5 of the selected view row decides whether the dialog fields start blank or
			// with the BAT's current name and comment.
			int selectedRow = this.BATTable.getSelectedRow();
			try {
				if (this.BATTable.getValueAt(selectedRow, 5) == null
						|| this.BATTable.getValueAt(selectedRow, 5) == "") {
					input.InputField.setText("");
					input.InputArea.setText("");
				} else {
					input.InputField.setText(bat.getName());
					input.InputArea.setText(bat.getComment());
				}
			} catch (Exception ex) {
				Tool.printDebugMsg(ex);
				ex.printStackTrace();
			}
			String[] data = new String[2];
			data = input.Show();
			if (input.flagCancel) {
				return;
			}
			// Name and comment are each capped at 32 characters and checked in that order. A
			// 33-character name is rejected with a warning before the comment is looked at, and
			// nothing is stored.
			if (data[0].length() > 32) {
				msg.showMessageDialog(
						parent.getProperty("configSnapshot_setSINameExceed32"),
						parent.getProperty("EvtOptSeverityWarning"),
						JOptionPane.WARNING_MESSAGE);
				return;
			}
			if (data[1].length() > 32) {
				msg.showMessageDialog(
						parent
								.getProperty("configSnapshot_setSICommentExceed32"),
						parent.getProperty("EvtOptSeverityWarning"),
						JOptionPane.WARNING_MESSAGE);
				return;
			}
			// The two setters run one after the other, so if setComment fails, the new name has
			// already been applied when the error is shown.
			try {
				bat.setName(data[0]);
				bat.setComment(data[1]);
			} catch (Exception ee) {
				Tool.printDebugMsg(ee);
				ee.printStackTrace();

				msg.showMessageDialog(parent
								.getProperty("configSnapshotPanel_msgSetNameCommentFail"),
								parent	.getProperty("MessageTitleError"),
								JOptionPane.ERROR_MESSAGE);
				return;

			}
		} else if (e.getActionCommand().startsWith("UNMAP_BAT ")) {

			
			// Unmap asks for confirmation before doing anything, then resolves the BAT and its lun
			// map entry.
			int yes = msg.showConfirmDialog(parent
					.getProperty("hostLunMapFrameTitle_UnmapLun"), parent
					.getProperty("notificationDialogTitle_Question"),
					JOptionPane.YES_NO_OPTION);
			if (yes != JOptionPane.YES_OPTION) {
				return;
			}
			BAT bat = null;
			if ((bat = getSelectedSnapshot()) == null) {
				return;
			}
			DummyBAT dumBAT = this.parent.getCurrentDevice().getBAT(bat.getBATUid());
			String cmd = e.getActionCommand();
			// The list position follows the first space, so UNMAP_BAT 2 gives 2. It indexes the
			// BAT's current lun map, which must still match the list the menu was built from.
			int lunmapIndex = Integer.parseInt(e.getActionCommand()
					.substring(cmd.indexOf(" ") + 1, e.getActionCommand().length()));

			// Entry fields are read in order as channel, ID, LUN and filter index.
			int[] lunInforToBeDeleted = (int[]) dumBAT.getLunMap().get(lunmapIndex);

			int chDeleted = lunInforToBeDeleted[0];
			int idDeleted = lunInforToBeDeleted[1];
			int lunDeleted = lunInforToBeDeleted[2];
			int filterid = lunInforToBeDeleted[3];

			// Searches the host channels for the one whose physical number is the entry's channel,
			// skipping channels with no primary or secondary IDs. iDeleted becomes 1 once a
			// removal has been started, and that stops every loop level.
			int iDeleted = 0;
			Iterator modProtocolController = parent
					.getCurrentDevice().HCs.entrySet().iterator();
			while (modProtocolController.hasNext() && iDeleted == 0) {
				Map.Entry iHCs = (Map.Entry) modProtocolController
						.next();
				DummyChannel dC = (DummyChannel) iHCs.getValue();

				if (dC.pscsiid.isEmpty() && dC.sscsiid.isEmpty()) {
					continue;
				}

				if (dC.getChannelPhysicalNum() != chDeleted)
					continue;

				DummySCSIID fscsiid = null;
				DummySCSIID scsiid = null;
				DummySCSIID[] pScsiid = new DummySCSIID[dC.pscsiid
						.size()];
				DummySCSIID[] sScsiid = new DummySCSIID[dC.sscsiid
						.size()];
				dC.pscsiid.values().toArray(pScsiid);
				dC.sscsiid.values().toArray(sScsiid);

				// Walks primary IDs first, then secondary ones. With 2 primary and 1 secondary ID,
				// i = 0 and 1 read pScsiid, and i = 2 reads sScsiid[0].
				for (int i = 0; i < dC.pscsiid.size()
						+ dC.sscsiid.size()
						&& iDeleted == 0; i++) {
					if (i < dC.pscsiid.size())
						fscsiid = pScsiid[i];
					else
						fscsiid = sScsiid[i
								- dC.pscsiid.size()];

					if (fscsiid.scsiid == idDeleted) {
						scsiid = fscsiid;
						scsiid = fscsiid;
						// Scans LUN slots lowlun to maxlun for the LUN number. A plain LUN is
						// removed only when the entry has no filter (-1). An extended LUN is
						// handled only when the entry names a filter index, and then the filter at
						// that position in Filters is removed. Other combinations remove nothing.
						for (int mods = DummySCSIID.lowlun; mods <= DummySCSIID.maxlun
						&& iDeleted == 0; mods++) {
							DummyLun oDummyLun = scsiid.dummylun[mods];
							if (oDummyLun.lunno == lunDeleted) {
								if (!oDummyLun.extended && filterid == -1) {
									final DummySCSIID finalScsi = scsiid;
									final DummyLun finalLun = oDummyLun;
									final DummyChannel finalDC = dC;
									// The progress dialog starts at 0 here; the worker moves it to
									// 50 and then 100.
									parent.showProgressMessage(parent.getProperty("message_UnLunMappingInProgress"), 0);
									
									SwingWorker sw = new SwingWorker() {
										public Object construct() {
											// The worker waits in 100 ms steps until the progress
											// dialog is visible. The dialog is shown only after
											// sw.start(), and hiding it before it appeared would
											// leave it open afterwards.
											while (!parent.getProgressMessage().isVisible()) {
												try {
													Thread.sleep(100);
												} catch (InterruptedException e1) {
													e1.printStackTrace();
												}
											}
											parent.showProgressMessage(parent.getProperty("message_UnLunMappingInProgress"), 50);
											// resetWait runs before removelun and
											// waitUpdate(30000) runs after it, so the 100 step and
											// the close come only after waitUpdate returns.
											parent.lunUpdateHearing.resetWait();
											try {
												finalScsi.removelun(lunDeleted, finalDC.logicalNum, finalLun.partitionno, parent);
											} catch (Exception ex) {
												ex.printStackTrace();
											}
											parent.lunUpdateHearing.waitUpdate(30000);
											parent.showProgressMessage(parent.getProperty("message_UnLunMappingInProgress"), 100);
											parent.getProgressMessage().setVisible(false);
											
											return this;
										}
									};
									sw.start();
									// Shown after the worker starts; the worker's wait loop is
									// what makes this order work.
									parent.getProgressMessage().setVisible(true);								
									
									iDeleted = 1;
									// reinit runs right after the worker starts, before the
									// removal has finished.
									reinit();
								} else if (oDummyLun.extended
										&& filterid >= 0) {
									Iterator iFilters = oDummyLun.Filters.iterator();

									int ii = 0;
									while (iFilters.hasNext() && iDeleted == 0) {
										DummyFilter df = (DummyFilter) iFilters.next();
										if (ii == filterid) {

											final DummySCSIID finalScsi = scsiid;
											final DummyLun finalLun = oDummyLun;
											final DummyChannel finalDC = dC;
											final DummyFilter finalDF = df;
											final int finalFidx = ii;
											parent.showProgressMessage(parent.getProperty("message_UnLunMappingInProgress"), 0);
											
											SwingWorker sw = new SwingWorker() {
												public Object construct() {
													while (!parent.getProgressMessage().isVisible()) {
														try {
															Thread.sleep(100);
														} catch (InterruptedException e1) {
															e1.printStackTrace();
														}
													}
													parent.showProgressMessage(parent.getProperty("message_UnLunMappingInProgress"), 50);
													parent.lunUpdateHearing.resetWait();
													try {
														finalLun.removefilter(finalDC.logicalNum, idDeleted, finalFidx, finalDF);
													} catch (Exception ex) {
														ex.printStackTrace();
													}
													parent.lunUpdateHearing.waitUpdate(30000);
													parent.showProgressMessage(parent.getProperty("message_UnLunMappingInProgress"), 100);
													parent.getProgressMessage().setVisible(false);
													
													return this;
												}
											};
											sw.start();											
											parent.getProgressMessage().setVisible(true);								
											
											iDeleted = 1;
											reinit();
										}
										ii++;
									}
								}
							}
						}
					}
				}
			}
			// These run after the search whether or not an entry was found: NVRAM storing is
			// flagged and the host LUN panel is refreshed.
			parent.toStoreNVRAM = true;
			parent.hostlunpanel.refresh();
		} else if (e.getActionCommand().equals("rollback")) {
			BAT bat = null;
			if ((bat = getSelectedSnapshot()) == null) {
				return;
			}
			DummyBAT dummyBAT = this.parent.getCurrentDevice().getBAT(bat.getBATUid());
			// The first check is on the real BAT with argument 4: codes 6 and 33 each pick a
			// warning and stop, and every other code passes on.
			int opm = dummyBAT.getRealBAT().getCodeOfCanDoOp(4);
			String str = null;
			switch (opm) {
			case 6:
				str = parent.getProperty("configSnapshotPanel_msgRollBackInProgress");
				break;
			case 33:
				str = parent.getProperty("message_DestSMSCountReachedLimit");
				break;

			default:
				break;
			}
			
			if (str != null) {
				JOptionPane.showMessageDialog(parent,  str,	parent.getProperty("message_title_warning"),
						JOptionPane.WARNING_MESSAGE);
				return;
			}

			// check operation
			opm = dummyBAT.getCodeOfCanDoOp("rollBack");
			// The second check is on the DummyBAT by name; codes 7, 8, 9 and 16 each show their
			// own warning and stop.
			if (opm == 7) {
				msg.showMessageDialog(parent
						.getProperty("configSnapshotPanel_msgRollBackSSMapped")
						+ " .",
						parent.getProperty("MessageTitleWarning"),
						JOptionPane.WARNING_MESSAGE);
				return;
			} else if (opm == 8) {
				msg.showMessageDialog(parent
						.getProperty("configSnapshotPanel_msgRollbackUnmapFirst")
						+ " .",
						parent.getProperty("MessageTitleWarning"),
						JOptionPane.WARNING_MESSAGE);
				return;
			} else if (opm == 9) {
				msg.showMessageDialog(parent
								.getProperty("configSnapshotPanel_msgRollBackSSasSrcVS")
								+ " .",
								parent.getProperty("MessageTitleWarning"),
								JOptionPane.WARNING_MESSAGE);
						return;
			} else if (opm == 16) {
				msg.showMessageDialog(parent
								.getProperty("configSnapshotPanel_msgRollBackSSasDestVS")
								+ " .",
								parent.getProperty("MessageTitleWarning"),
								JOptionPane.WARNING_MESSAGE);
						return;
			}
			
			// Check license
			if(!ToolLib.canCreateSI(parent)) {
				// Without ToolLib.canCreateSI the rollback stops with an error.
				JOptionPane.showMessageDialog(parent,  parent.getProperty("message_addPoolFailed_License_Expired"),
						parent.getProperty("message_title_error"),
						JOptionPane.ERROR_MESSAGE);
				
				return;
			}
			
			// An AgentException from checkLocked is only printed, and the rollback goes on.
			try {
				parent.getCurrentDevice().realDevice.getAgent().checkLocked(parent.getCurrentDevice().realDevice.deviceID);
			} catch (AgentException e1) {
				e1.printStackTrace();
			}
			
			BAT destBAT = dummyBAT.getRealBAT();
			
			BAS bas = destBAT.getOwnBAS();
			
			// belongSILst is the whole list of the BAS, and delBATLst is what getBelongSIFromIndex
			// returns for the position after the target. Both are final so the worker can capture
			// them.
			final ArrayList belongSILst = bas.getBelongSI();
			final ArrayList delBATLst = bas.getBelongSIFromIndex(destBAT.getIndexOfBAT()+1);
	
			int createdObjects = 0;
			// Counts the entries of delBATLst that the BAT table would show, using the same
			// active, actual-time and create-time test. If there are any, the confirmation uses
			// the text for deletes plus rollback instead of plain rollback.
			for (Iterator iterator = delBATLst.iterator(); iterator.hasNext();) {
				destBAT = (BAT) iterator.next();
				if ( (!destBAT.isActive() && destBAT.getActActualTime() <= 0) || destBAT.getCreateTime() <= 0) {
					continue;
				}
				createdObjects ++;
			}
			
			if (JOptionPane.showConfirmDialog(parent, 
					createdObjects > 0? parent.getProperty("message_confirmMultipleDelAndRollback") : parent.getProperty("message_confirmRollback"), 
					parent.getProperty("message_title_warning"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
				return;
			}
			
			// Progress starts at 50 with the BAT id appended. The worker runs ToolLib.rollback and
			// hides the dialog in finally, including on failure, when an error message follows.
			parent.showProgressMessage(parent.getProperty("SplitMirror_SMPTable_RollBackInProgress") + ": " + dummyBAT.getRealBAT().getBATIdString(),50);
			SwingWorker worker = new SwingWorker() {
				public Object construct() {
					try {
						ToolLib.rollback(parent, dummyBAT.getRealBAT(), delBATLst,belongSILst);
					} catch (Exception e) {
						Tool.printDebugMsg("Rollback ", e);
						
						parent.getProgressMessage().setVisible(false);
						msg.showMessageDialog(
											parent.getProperty("SplitMirror_RollbackFailed")+ " !",
											parent.getProperty("MessageTitleError"),
											JOptionPane.ERROR_MESSAGE);
						return this;
					} finally {
						parent.getProgressMessage().setVisible(false);
					}
					return this;
				}
			};
			worker.start();
			parent.getProgressMessage().setVisible(true);													
			
		} else if (e.getActionCommand().equals("localvolcpy")) {
			BAT bat = null;
			if ((bat = getSelectedSnapshot()) == null) {
				return;
			}
			DummyBAT dummyBAT = this.parent.getCurrentDevice().getBAT(bat.getBATUid());
			try {
				// createSrcDataStep1 prepares the copy from this DummyBAT. If it fails, an error
				// is shown, but the copy frame still opens. Local and remote copy differ only in
				// the first argument to show, false here and true for remote.
				parent.volumeCopyMirrorPane.createSMSFrame.createSrcDataStep1(dummyBAT);
			} catch (Exception err) {
				msg.showMessageDialog(
						parent.getProperty("configSnapshotPanel_msgVolcpySASFail"),
						parent.getProperty("MessageTitleError"),
						JOptionPane.ERROR_MESSAGE);
			}
			parent.volumeCopyMirrorPane.createSMSFrame.show(false,
					3, 2,
					2, 1);

		} else if (e.getActionCommand().equals("remotevolcpy")) {
			BAT bat = null;
			if ((bat = getSelectedSnapshot()) == null) {
				return;
			}
			DummyBAT dummyBAT = this.parent.getCurrentDevice().getBAT(bat.getBATUid());
			try {
				parent.volumeCopyMirrorPane.createSMSFrame.createSrcDataStep1(dummyBAT);
			} catch (Exception err) {
				msg.showMessageDialog(
						parent.getProperty("configSnapshotPanel_msgVolcpySASFail"),
						parent.getProperty("MessageTitleError"),
						JOptionPane.ERROR_MESSAGE);
			}
			parent.volumeCopyMirrorPane.createSMSFrame.show(true,
					3, 2,
					2, 1);

		}

	}

	/**
	 * Handles BAS menu commands by action command string: create, delete, take snapshot for one or
	 * many selected BASs, mapping with isMapPri true or false, rename and per-entry unmap.
	 */
	void jPopupMenu2_actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("resetBAS")) {

		} else if (e.getActionCommand().equals("createBAS")) {
			basFrame.showIt();
		} else if (e.getActionCommand().equals("del")) {
			int choice = msg.showConfirmDialog(parent
					.getProperty("configSnapshotPanel_askDelSS"), parent
					.getProperty("notificationDialogTitle_Question"),
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (choice == JOptionPane.YES_OPTION) {
				delBAS();
			}
		} else if (e.getActionCommand().equals("takeSnapshot")) {
			
			// Both snapshot commands need a selected row. They hand the resolvable selected BASs,
			// which may be fewer than the selected rows, to ToolLib.takeSnapshot.
			if (this.getJTableBAS().getSelectedRow() == -1) {
				return;
			}
			ArrayList basList = this.getSelectedBASs();
			ToolLib.takeSnapshot(parent, basList);
		}

	
		else if (e.getActionCommand().startsWith("setGroupLun")) {
			if (this.getJTableBAS().getSelectedRow() == -1) {
				return;
			}

			ArrayList basList = this.getSelectedBASs();

			ToolLib.takeSnapshot(parent, basList);
			

		}

		else if (e.getActionCommand().equals("hostLunMapA")) {
			// The DummyBAS is stored in the frame before lunMapWithBASOrBAT(0, ...) reads it back.
			long bid = this.getSelectedBAS().getBASUid();
			DummyBAS dummyBAS = this.parent.getCurrentDevice().getBAS(bid);
			if (dummyBAS == null) {
				return;
			}		
			
			parent.hostlunpanel.lunframe.setMapObj(dummyBAS);
			lunMapWithBASOrBAT(0, true);
		} else if (e.getActionCommand().equals("hostLunMapB")) {
			long bid = this.getSelectedBAS().getBASUid();
			DummyBAS dummyBAS = this.parent.getCurrentDevice().getBAS(bid);
			if (dummyBAS == null) {
				return;
			}
		
			parent.hostlunpanel.lunframe.setMapObj(dummyBAS);
			lunMapWithBASOrBAT(0, false);

		} else if (e.getActionCommand().equals("hostLunUnmap")) {

		}

		else if (e.getActionCommand().equals("setName")) {
			// Reads column 4 here, where the BAT rename reads column 5, to decide between blank
			// fields and the current name and comment. With no resolvable BAS the dialog still
			// opens, but nothing is stored.
			int selectedRow = this.BASTable.getSelectedRow();
			DialogInput input = new DialogInput(parent, parent
					.getProperty("configSnapshot_setName"), parent
					.getProperty("txtDialogInput_Label_InputName"), parent
					.getProperty("txtDialogInput_Label_InputComment"));

			BAS bas = this.getSelectedBAS();

			try {
				if (this.BASTable.getValueAt(selectedRow, 4) == null
						|| this.BASTable.getValueAt(selectedRow, 4) == "") {
					input.InputField.setText("");
					input.InputArea.setText("");
				} else {
					input.InputField.setText(bas.getName());
					input.InputArea.setText(bas.getComment());
				}
			} catch (Exception ex) {
				Tool.printDebugMsg(ex);
				ex.printStackTrace();

			}
			String[] data = new String[2];
			data = input.Show();
			if (input.flagCancel) {
				return;
			}
			if (bas != null) {
				// Same 32-character limits and check order as for a BAT, with the BAS message
				// texts.
				if (data[0].length() > 32) {
					msg.showMessageDialog(parent
									.getProperty("configSnapshot_setNameExceed32"),
									parent
											.getProperty("EvtOptSeverityWarning"),
									JOptionPane.WARNING_MESSAGE);
					return;
				}
				if (data[1].length() > 32) {
					msg.showMessageDialog(parent
									.getProperty("configSnapshot_setCommentExceed32"),
									parent
											.getProperty("EvtOptSeverityWarning"),
									JOptionPane.WARNING_MESSAGE);
					return;
				}
				try {
					bas.setName(data[0]);
					bas.setComment(data[1]);
				} catch (Exception ee) {
					Tool.printDebugMsg(ee);
					ee.printStackTrace();
					msg.showMessageDialog(parent
									.getProperty("configSnapshot_setNameFail"),
									parent
											.getProperty("EvtOptSeverityCritical"),
									JOptionPane.ERROR_MESSAGE);
				}
			}
			reinit();
		} else if (e.getActionCommand().startsWith("UNMAP_BAS ")) {
			// Same lookup as UNMAP_BAT, but here the removal runs directly on the event thread,
			// with no progress dialog and no NVRAM flag.
			int yes = msg.showConfirmDialog(parent
					.getProperty("hostLunMapFrameTitle_UnmapLun"), parent
					.getProperty("notificationDialogTitle_Question"),
					JOptionPane.YES_NO_OPTION);
			if (yes != JOptionPane.YES_OPTION) {
				return;
			}
			BAS bas = this.getSelectedBAS();
			DummyBAS dummyBAS = this.parent.getCurrentDevice().getBAS(bas.getBASUid());
			String cmd = e.getActionCommand();
			// The position comes from the command; for example, UNMAP_BAS 1 reads entry 1 of the
			// BAS's current lun map.
			int lunmapIndex = Integer.parseInt(e.getActionCommand()
					.substring(cmd.indexOf(" ") + 1, e.getActionCommand().length()));

			int[] lunInforToBeDeleted = (int[]) dummyBAS.getLunMap().get(lunmapIndex);

			int chDeleted = lunInforToBeDeleted[0];
			int idDeleted = lunInforToBeDeleted[1];
			int lunDeleted = lunInforToBeDeleted[2];
			int filterid = lunInforToBeDeleted[3];

			int iDeleted = 0;
			Iterator modProtocolController = parent
					.getCurrentDevice().HCs.entrySet().iterator();
			while (modProtocolController.hasNext() && iDeleted == 0) {
				Map.Entry iHCs = (Map.Entry) modProtocolController.next();
				DummyChannel dC = (DummyChannel) iHCs.getValue();

				if (dC.pscsiid.isEmpty() && dC.sscsiid.isEmpty()) {
					continue;
				}
				if (dC.getChannelPhysicalNum() != chDeleted) {
					continue;
				}

				DummySCSIID fscsiid = null;
				DummySCSIID scsiid = null;
				DummySCSIID[] pScsiid = new DummySCSIID[dC.pscsiid.size()];
				DummySCSIID[] sScsiid = new DummySCSIID[dC.sscsiid.size()];
				dC.pscsiid.values().toArray(pScsiid);
				dC.sscsiid.values().toArray(sScsiid);
				for (int i = 0; i < dC.pscsiid.size() + dC.sscsiid.size()
				&& iDeleted == 0; i++) {
					if (i < dC.pscsiid.size()) {
						fscsiid = pScsiid[i];
					} else {
						fscsiid = sScsiid[i - dC.pscsiid.size()];
					}
					if (fscsiid.scsiid == idDeleted) {
						scsiid = fscsiid;
						scsiid = fscsiid;

						for (int mods = DummySCSIID.lowlun; mods <= DummySCSIID.maxlun
						&& iDeleted == 0; mods++) {
							DummyLun oDummyLun = scsiid.dummylun[mods];
							if (oDummyLun.lunno == lunDeleted) {
								if (!oDummyLun.extended && filterid == -1) {
									scsiid.removelun(lunDeleted, dC.logicalNum, oDummyLun.partitionno, parent);
									iDeleted = 1;
									reinit();
								} else if (oDummyLun.extended
										&& filterid >= 0) {
									Iterator iFilters = oDummyLun.Filters
											.iterator();

									int ii = 0;
									while (iFilters.hasNext()
											&& iDeleted == 0) {
										DummyFilter df = (DummyFilter) iFilters
												.next();
										if (ii == filterid) {
											oDummyLun.removefilter(dC.logicalNum,
													idDeleted, ii, df);
											iDeleted = 1;
											reinit();
										}
										ii++;
									}
								}
							}
						}
					}
				}

			}

			parent.hostlunpanel.refresh();

		}

	}

	// delete the selected SIs
	private void delBAT() {
		// Deletes the selected BATs after two checks: no BAT of the first selection's BAS may have
		// an SMP pair, and no selected BAT may report code 2. The deletes then run one by one in a
		// worker.
		String msgTmp = "";

		ArrayList NeedDelBAT = getSelectedSnapshots();
		if (NeedDelBAT.size() <= 0) {
			return;
		}
		// check BAS belongto
		
		ArrayList<BAT> batList = ((BAT) NeedDelBAT.get(0)).getOwnBAS().getBelongBAT();
		
		// The pair check covers every BAT of the BAS, not only the selected ones. One SMP anywhere
		// stops the whole delete, with the rolling-back message if any SMP is rolling back and the
		// pair message otherwise.
		for (Iterator iterator = batList.iterator(); iterator.hasNext();) {
			BAT batTmp = (BAT) iterator.next();
			
			ArrayList<SMP> smps = ToolLib.getSMPList(parent, batTmp.getBATUid());
			if (smps.size() != 0) {
				boolean isRolling = false;
				for (Iterator iterator1 = smps.iterator(); iterator1.hasNext();) {
					SMP smp = (SMP) iterator1.next();
					if (smp.isRollBack()) {
						isRolling = true;
						break;
					}
				}
				if (isRolling) {
					JOptionPane.showMessageDialog(parent,
							parent.getProperty("message_rollBackInProgress"),
							parent.getProperty("message_title_warning"),
							JOptionPane.WARNING_MESSAGE);
				} else {
					JOptionPane.showMessageDialog(parent,
							parent.getProperty("message_delSIHasPair"),
							parent.getProperty("message_title_warning"),
							JOptionPane.WARNING_MESSAGE);
				}
				return;
			}
		}
		
		for (Iterator iterator = NeedDelBAT.iterator(); iterator.hasNext();) {
			BAT s = (BAT) iterator.next();
			DummyBAT dummyBAT = this.parent.getCurrentDevice().getBAT(s.getBATUid());

			// Any selected BAT returning code 2 stops the delete with the mapped warning; all
			// other codes pass.
			int opm = dummyBAT.getCodeOfCanDoOp("delete");
			switch (opm) {
			case 2:
				msg.showMessageDialog(parent
								.getProperty("hostLunMapFrameMsg_HasMapped"),
								parent
										.getProperty("notificationDialogTitle_Warning"),
								JOptionPane.WARNING_MESSAGE);
				return;
			default:
				continue;
			}
		}
		
		if (NeedDelBAT.size() >= 1) {
			parent.showProgressMessage(parent.getProperty("operateSnapShot_deletingBAT"), 0);
			SwingWorker worker = new SwingWorker() {
				public Object construct() {
					try {
						DummyBAT dummyBAT = null;

						int perc = 0;
						
						for (Iterator iterator = NeedDelBAT.iterator(); iterator.hasNext();) {
							BAT bat = (BAT) iterator.next();
							dummyBAT = parent.getCurrentDevice().getBAT(bat.getBATUid());

							// Progress rises by 100 / n per BAT in integer steps: for 3 BATs it
							// reads 33, 66, 99, and for more than 100 BATs each step is 0.
							parent.showProgressMessage(parent.getProperty("operateSnapShot_deletingBAT"), perc = perc + (100/NeedDelBAT.size()));

							boolean recreateBAT = false;
							DummyBAS dummyBAS = dummyBAT.getOwnBAS();
							
							ArrayList batArr = dummyBAS.getBelongBAT();
							int batSize = batArr.size();
							
							// Counts the BATs of the BAS that are active or have a positive actual
							// time. If that count equals the BAS's maximum, a new BAT is created
							// and the BAS updated after this BAT's delete.
							int batCount = 0;
							
							for (Iterator iterator1 = batArr.iterator(); iterator1.hasNext();) {
								DummyBAT batTmp = (DummyBAT) iterator1.next();
								if (!batTmp.getRealBAT().isActive() && batTmp.getRealBAT().getActActualTime() <= 0) {
									continue;
								}
								batCount ++;
							}
							
							if (batCount == dummyBAS.getRealBAS().getMaximumNumOfBAT()) {
								recreateBAT = true;
							}
							// duringMultiDelMe gets true as its first argument only when more than
							// one BAT is being deleted. endMultiDelMe is called once, on the last
							// processed BAT, after the loop.
							if (NeedDelBAT.size() > 1) {
								dummyBAT.duringMultiDelMe(true, true);
							} else {
								dummyBAT.duringMultiDelMe(false, true);
							}
							if (recreateBAT) {
								dummyBAS.createBAT();
								dummyBAS.update();
							}
						}
						dummyBAT.endMultiDelMe();
					} 
					// when BAT operating,cannot delete BAT
					catch (EIException eie) {
						// An EIException stops the remaining deletes. Only status 1 shows the
						// in-progress message; other statuses just close the dialog.
						parent.getProgressMessage().setVisible(false);
						if (eie.status == 1) {
							msg.showMessageDialog(parent.getProperty("configSnapshot_operationIsInProgress"),
											parent.getProperty("notificationDialogTitle_Error"),
											JOptionPane.ERROR_MESSAGE);
						}
						return this;
					} catch (Exception ee) {
						// Any other failure also stops the loop and shows the delete-failed text.
						Tool.printDebugMsg(ee);
						ee.printStackTrace();
						parent.getProgressMessage().setVisible(false);
						msg.showMessageDialog(parent.getProperty("configSnapshot_deleteBATFailed") + " while deleting...",
										parent.getProperty("notificationDialogTitle_Error"),
										JOptionPane.ERROR_MESSAGE);
						return this;
					} finally {
						parent.getProgressMessage().setVisible(false);
					}
					return this;
				}
			};
			worker.start();
			parent.getProgressMessage().setVisible(true);													
		}
	}

	// deleteSS
	void delBAS() {
		// Deletes the selected BAS once ToolLib.canObjectDelete and its can-do code allow it.
		// Codes 2, 6 and 8 choose a warning text, and any code other than 1 shows the warning and
		// stops.
		BAS bas = this.getSelectedBAS();
		final DummyBAS delBAS = parent.getCurrentDevice().getBAS(bas.getBASUid());
		if (!ToolLib.canObjectDelete(parent, delBAS))
			return;
		String msgtmp = "";
		int opm = delBAS.getCodeOfCanDoOp("delete");
		switch (opm) {
		case 2:
			msgtmp = parent.getProperty("hostLunMapFrameMsg_HasMapped");
			break;
		case 6:
			msgtmp = parent.getProperty("configSnapshotPanel_msgSelBATTryAgain");
			break;
		case 8:
			msgtmp = parent.getProperty("SplitMirror_RollbackCannotDelBAS") + " .";
			break;
		case 1:
		}
		if (opm != 1) {
			msg.showMessageDialog(
					msgtmp,
					parent
							.getProperty("notificationDialogTitle_Warning"),
					JOptionPane.WARNING_MESSAGE);
			return;
		}

		if (delBAS == null) {
			return;
		}
		
		// Progress stays at 50 for the whole run.
		parent.showProgressMessage(parent.getProperty("operateSnapShot_deletingBAS"), 50);
		SwingWorker worker = new SwingWorker() {
			public Object construct() {
				try {
					// The owner SAS's virtual volume list and its size are read before anything is
					// deleted, because the cleanup below depends on them.
					ArrayList belongVirtualVolTmp = delBAS.getRealBAS().getOwnSAS().getBelongVirtualVol();
					int count = belongVirtualVolTmp.size();

					ArrayList batArr = delBAS.getRealBAS().getBelongBAT();
					Tool.printDebugMsg("BATs " + batArr);
					// Every BAT of the BAS is deleted through ToolLib.delBATProcess before delMe
					// removes the BAS itself.
					for (Iterator iterator = batArr.iterator(); iterator.hasNext();) {
						BAT bat = (BAT) iterator.next();
						ToolLib.delBATProcess(parent, bat);
					}

					// delete BAS
					delBAS.delMe();

					// Runs only when the owner SAS had exactly one virtual volume: that volume's
					// SAS is deleted, then the BAT from getBelongBATForCreateSAS and that BAT's
					// BAS, each when present. With 2 or more volumes this step is skipped.
					if (count == 1) {
						for (Iterator iterator = belongVirtualVolTmp.iterator(); iterator.hasNext();) {
							BAT vv = (BAT) iterator.next();

							BAS bas1 = vv.getOwnBAS();
							SAS sas = vv.getBelongSAS();
							BAT vv1 = vv.getBelongBATForCreateSAS();

							BAS bas = null;
							if (vv1 != null) {
								bas = vv1.getOwnBAS();
							}

							if (sas != null)
								sas.delMe();
							
							if (vv1 != null) {
								ToolLib.delBATProcess(parent, vv1);
							}
							if (bas != null) {
								ToolLib.delBASProcess(parent, bas);
							}
						}
					}
					
					// The device's DummyBAS list is rebuilt after success; on failure it is not.
					parent.getCurrentDevice().initDummyBAS();
					
				} catch (Exception e) {
					Tool.printDebugMsg("Del bas fail ", e);
					
					parent.getProgressMessage().setVisible(false);
					msg.showMessageDialog(parent.getProperty("configSnapshot_deleteBASFailed"),
									parent.getProperty("notificationDialogTitle_Error"),
									JOptionPane.ERROR_MESSAGE);
					e.printStackTrace();
					return this;
				} finally {
					parent.getProgressMessage().setVisible(false);
				}
				return this;
			}
		};
		worker.start();
		parent.getProgressMessage().setVisible(true);													
		
	}

	/**
	 * JobCreater callbacks; this pane does nothing on them.
	 */
	public void createPreviousJob() {
	}

	public void jobFinish(JobKeyObject job) {
	}

	public void jobAbort(JobKeyObject job) {
	}

	/**
	 * Reapplies localized text to columns, menus, titles and radios, then relabels the two dialogs
	 * and runs reinit.
	 */
	public void setText() {
		// setColumnIdentifiers makes each table rebuild its columns, which undoes the zero width
		// set when the table was built, so column 0 is hidden again right after.
		parent.getCurrentDevice().getDefaultTableModelBAT().setColumnIdentifiers(parent.getCurrentDevice().getColBAT());
		
		this.getJTableBAT().getColumnModel().getColumn(0).setMinWidth(0);
		this.getJTableBAT().getColumnModel().getColumn(0).setMaxWidth(0);
		this.getJTableBAT().getColumnModel().getColumn(0).setPreferredWidth(0);
		this.getJTableBAT().getColumnModel().getColumn(0).setWidth(0);

		parent.getCurrentDevice().getDefaultTableModelBAS().setColumnIdentifiers(parent.getCurrentDevice().getColBAS());
		
		this.getJTableBAS().getColumnModel().getColumn(0).setMinWidth(0);
		this.getJTableBAS().getColumnModel().getColumn(0).setMaxWidth(0);
		this.getJTableBAS().getColumnModel().getColumn(0).setPreferredWidth(0);
		this.getJTableBAS().getColumnModel().getColumn(0).setWidth(0);

		jMenuItemRecoverBASOwnedSAS.setText(parent.getProperty("configSnapshot_recoverBAS"));
		jMenuItemClearSuspectDataBASOwnedSAS.setText(parent.getProperty("configSnapshot_clearSuspectDataBASinSAS"));
		jMenuItemRecoverBAS.setText(parent.getProperty("configSnapshot_recoverSAS"));
		jMenuItemClearSuspectDataBAS.setText(parent.getProperty("configSnapshot_clearSuspectData"));
		jMenuItemBASBringOnline.setText(parent.getProperty("configSnapshot_bringOnlineSAS"));

		jMenuItemDelSI.setText(parent.getProperty("configSnapshot_deleteBAT"));
		// Map item text and commands follow the same redundancy and location rules as in jbInit.
		if (!parent.getCurrentDevice().isRedundantEnabled()) {
			jMenuItem11.setText(parent.getProperty("configSnapshot_hostLunMap"));
			jMenuItem11.setActionCommand("hostLunMap");
		} else {
			if (!parent.getCurrentDevice().isAssignByLocation()) {
				jMenuItem11.setText(parent.getProperty("hostLunMapMenu_MapPidLun"));
				jMenuItem11.setActionCommand("hostLunMap");

				jMenuItem13.setText(parent.getProperty("hostLunMapMenu_MapSidLun"));
				jMenuItem13.setActionCommand("hostLunMapB");

			} else {
				jMenuItem11.setText(parent.getProperty("hostLunMapMenu_MapSlotALun"));
				jMenuItem11.setActionCommand("hostLunMap");

				jMenuItem13.setText(parent.getProperty("hostLunMapMenu_MapSlotBLun"));
				jMenuItem13.setActionCommand("hostLunMapB");
			}
		}
		jMenuItem12.setText(parent.getProperty("configSnapshot_setName"));
		jMenuItemRollback.setText(parent.getProperty("configSnapshot_rollback"));
		jMenuSICopy.setText(parent.getProperty("configSnapshot_volcpy"));
		jMenuItemLocalSICopy.setText(parent
				.getProperty("configSnapshot_localVolCopy"));
		jMenuItemRemoteSICopy.setText(parent
				.getProperty("configSnapshot_remoteVolCopy"));
		jMenuItemRollback_mnu.setText(parent
				.getProperty("configSnapshot_rollback"));
		jMenuSICopy_mnu.setText(parent.getProperty("configSnapshot_volcpy"));
		jMenuItemLocalSICopy.setText(parent
				.getProperty("configSnapshot_localVolCopy"));
		jMenuItemRemoteSICopy.setText(parent
				.getProperty("configSnapshot_remoteVolCopy"));
		jMenuItemLocalSICopy_mnu.setText(parent
				.getProperty("configSnapshot_localVolCopy"));
		jMenuItemRemoteSICopy_mnu.setText(parent
				.getProperty("configSnapshot_remoteVolCopy"));

		jMenuItem21.setText(parent.getProperty("configSnapshot_deleteBAS"));
		jMenuItem22.setText(parent.getProperty("configSnapshot_spaceBAS"));
		jMenuItem23.setText(parent.getProperty("configSnapshot_backupBAS"));
		jMenuItem24.setText(parent.getProperty("configSnapshot_pruneBAS"));
		jMenuItemTakeSnapshot.setText(parent.getProperty("configSnapshot_takeSnapshot"));
		jMenuItemGroupSI.setText(parent.getProperty("configSnapshot_takeSnapshot"));
		jMenuBatUnmap.setText(parent.getProperty("configSnapshot_hostLunUnmap"));
		jmenuLunMap.setText(parent.getProperty("configSnapshot_hostLunUnmap"));
		jMenuItem210.setText(parent.getProperty("configSnapshot_setName"));
		jMenuItemRecoverBASOwnedSAS_mnu.setText(parent.getProperty("configSnapshot_recoverBAS"));
		jMenuItemClearSuspectDataBASOwnedSAS_mnu.setText(parent.getProperty("configSnapshot_clearSuspectDataBASinSAS"));
		jMenuItemRecoverBAS_mnu.setText(parent.getProperty("configSnapshot_recoverSAS"));
		jMenuItemClearSuspectDataBAS_mnu.setText(parent.getProperty("configSnapshot_clearSuspectData"));
		jMenuItemBASBringOnline_mnu.setText(parent.getProperty("configSnapshot_bringOnlineSAS"));
		jMenuItem1_mnu.setText(parent.getProperty("configSnapshot_deleteBAT"));
		if (!parent.getCurrentDevice().isRedundantEnabled()) {
			jMenuItem11_mnu.setText(parent
					.getProperty("configSnapshot_hostLunMap"));
			jMenuItem11_mnu.setActionCommand("hostLunMap");
		} else {
			if (!parent.getCurrentDevice().isAssignByLocation()) {
				jMenuItem11_mnu.setText(parent
						.getProperty("hostLunMapMenu_MapPidLun"));
				jMenuItem11_mnu.setActionCommand("hostLunMap");

				jMenuItem13_mnu.setText(parent
						.getProperty("hostLunMapMenu_MapSidLun"));
				jMenuItem13_mnu.setActionCommand("hostLunMapB");

			} else {
				jMenuItem11_mnu.setText(parent
						.getProperty("hostLunMapMenu_MapSlotALun"));
				jMenuItem11_mnu.setActionCommand("hostLunMap");

				jMenuItem13_mnu.setText(parent
						.getProperty("hostLunMapMenu_MapSlotBLun"));
				jMenuItem13_mnu.setActionCommand("hostLunMapB");
			}
		}
		jMenuItem12_mnu
				.setText(parent.getProperty("configSnapshot_setName"));
		jMenuItemCreateBAS_mnu.setText(parent.getProperty("configSnapshot_createBAS"));
		jMenuItem21_mnu.setText(parent.getProperty("configSnapshot_deleteBAS"));
		jMenuItem22_mnu.setText(parent.getProperty("configSnapshot_spaceBAS"));
		jMenuItem23_mnu.setText(parent.getProperty("configSnapshot_backupBAS"));
		jMenuItem24_mnu.setText(parent.getProperty("configSnapshot_pruneBAS"));
		jMenuItemTakeSnapshot_mnu.setText(parent
				.getProperty("configSnapshot_takeSnapshot"));
		jMenuItemGroupSI_mnu.setText(parent
				.getProperty("configSnapshot_takeSnapshot"));
		jMenuBatUnmap_mnu.setText(parent.getProperty("configSnapshot_hostLunUnmap"));
		jmenuLunMap_mnu.setText(parent.getProperty("configSnapshot_hostLunUnmap"));
		jMenuItem210_mnu.setText(parent.getProperty("configSnapshot_setName"));
		butSASClose.setText(parent.getProperty("ButReturn"));
		// The tree node text must stay equal to what NaviTreeSelectionListener compares against.
		rootNode.setUserObject(parent.getProperty("maintainSnapshotString"));
		panTitleCfgBAS.setTitle(parent
				.getProperty("configSnapShotPanel_TitleMaintenance"));
		panTitleMaintainBAS.setTitle(parent
				.getProperty("configSnapShotPanel_TitleBAS"));
		groupBoxBAS.setLabel(parent
				.getProperty("configDataServiceBAS_GroupTitle"));
		groupBoxBAT.setLabel(parent
				.getProperty("configDataServiceBAT_GroupTitle"));
		rb_AllBAT
				.setText(parent.getProperty("configSnapshot_createImages"));
		rb_Manual
				.setText(parent.getProperty("configSnapshot_createByManual"));
		rb_Scheduling.setText(parent
				.getProperty("configSnapshot_createBySchedule"));
		spaceFrame.setText();
		basFrame.setText();

		reinit();
	}

	/**
	 * Opens this pane when its tree node is chosen. The node's user object must equal the
	 * localized maintainSnapshotString text, and the user level must be 0 or 1.
	 */
	class NaviTreeSelectionListener implements TreeSelectionListener {
		public void valueChanged(TreeSelectionEvent evt) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) ((JTree) evt
					.getSource()).getLastSelectedPathComponent();

			if (node == null) {
				return;
			}

			if (node.getUserObject().equals(
					parent.getProperty("maintainSnapshotString"))
					&& parent.UserLevel <= 1 && parent.UserLevel >= 0) {
				// A wait cursor and a modal loading dialog cover the switch. The worker hides the
				// dialog and restores the cursor in finally, including after a failure.
				parent.setCursorStartWait();
				parent.m_loadingDlg.setModal(true);
				parent.m_loadingDlg.setMyIcon(parent
						.getImageIcon("loadingGif"));
				SwingWorker worker = new SwingWorker() {
					public Object construct() {
						try {
							reinit();
							// The action view's viewport is emptied and this pane is placed in it.
							parent.actionViewPane.getViewport().removeAll();
							parent.actionViewPane.getViewport().add(
									SnapshotPane.this);
							// Creating a snapshot set needs no selected row, so it is offered as soon as
							// the pane shows.
							if (parent.getCurrentDevice().supportSnapshot) {
								parent.mnuCmd.add(jMenuItemCreateBAS_mnu);
								parent.mnuCmd.setVisible(true);
							}
							SnapshotPane.this.repaint();
						} catch (Exception ex) {
							Tool.printDebugMsg(ex);
						} finally {
							parent.m_loadingDlg.setVisible(false);
							parent.setCursorStopWait();
						}
						return this;
					}
				};
				worker.start(); // required to start the new SwingWorker
				// The dialog is shown after the worker starts; being modal, this call returns once
				// the worker hides it.
				parent.m_loadingDlg.setVisible(true);
			}
		}
	}

	// polls BAT and BAS state for the tables

	class SnapshotPaneInfoThread extends IftThread {
		/**
		 * Polling loop, synchronized so it holds this thread object's monitor, which wait() in the
		 * paused branch needs. It returns at once in dummy mode.
		 */
		public synchronized void run() {
			if (parent.dummyMode) {
				return;
			}
			
			Tool.printDebugMsg("thread start SnapshotPaneInfoThread " + this.hashCode());

			// Seconds between passes: 60 normally, and 20 while a BAS in rollback has a BAT with a
			// VV rollback in progress.
			int sleepTime = 60;
			try
				{
				while (true) {
					if (status == IftThread.STATUS_RUN) {
						int SIExceptionCount = 0;
						boolean forSMP = false;
						boolean vvInProgress = false;
						try {
						// When checkVersion(4, 0, 7) returns less than 0, the device date format
						// is reset on every pass.
						if (parent.getCurrentDevice().realDevice.getAgent()
								.checkVersion(4, 0, 7) < 0) {
							// need to reset dateformat
							parent.getCurrentDevice().realDevice.initDateFmt();
						}

						// Each pass starts with a full change event on the BAT model, so rows
						// repaint from current data even when nothing else changes.
						parent.getCurrentDevice().tabmodBAT.fireTableDataChanged();

						forSMP = false;

						BAT thebat;
						// Each BAT row is reloaded from the device with a 1 s pause after each
						// one, so ten rows add at least 10 s to a pass. A BAT whose update throws
						// is skipped; a failed owner SAS or showBADonGUI marks the table for a
						// second change event.
						for (int i = 0; i < parent.getCurrentDevice().tabmodBAT
						.getRowCount(); i++) {
							String batId = (String) parent.getCurrentDevice().tabmodBAT
							.getValueAt(i, 0);
							thebat = parent.getCurrentDevice().realDevice
							.getBATObject(Long.valueOf(batId));

							if (thebat != null) {
								try {
									thebat.device.updateBAT(thebat, false);
								} catch (Exception e) {
									continue;
								}
								try {
									Thread.sleep(1000);
								} catch (Exception ex) {
								}
								SAS cSAS = thebat.getOwnVirtualVol().getOwnSAS();
								if ((cSAS != null && cSAS.isLDLVFail())
										|| thebat.showBADonGUI()) {
									forSMP = true;
								}
							}
						}

						// The second change event goes out only when a BAT showed a failure.
						if (forSMP) {
							parent.getCurrentDevice().tabmodBAT
							.fireTableDataChanged();
						}

						forSMP = false;
						
						// For each BAS row in rollback, the SMPs of every BAT of that BAS are
						// updated. A BAT still in VV rollback selects the faster interval, but
						// that test sits inside the SMP loop, so a BAT with no SMPs never selects
						// it.
						for (int i = 0; i < parent.getCurrentDevice()
								.getDefaultTableModelBAS().getRowCount(); i++) {
							String basId = (String) parent.getCurrentDevice()
							.getDefaultTableModelBAS().getValueAt(i,
									0);
							
							BAS bas = parent.getCurrentDevice().realDevice
							.getBASObject(Long.valueOf(basId).longValue());
							
							DummyBAS dumBAS = parent.getCurrentDevice().getBAS(bas.getBASUid());

							// check the rollback operation in group by bas
							if (dumBAS.rollBack()) {
								forSMP = true;

								// check the rollback operation status in smp
								for (BAT dvv : (ArrayList<BAT>) dumBAS.getRealBAS().getBelongBAT()) {
									
									// check the rollback of the rollback
									// destination VS
									try {
										ArrayList<SMP> smpsTmp = ToolLib
										.getSMPList(parent, dvv.getBATUid());
										SMP smpTmp;
										for (Iterator iterator2 = smpsTmp.iterator(); iterator2
												.hasNext();) {
											smpTmp = (SMP) iterator2.next();
											if (smpTmp != null) {
												smpTmp.device.updateSMP(smpTmp);
											}
											// vv rollback progress still in
											// progress
											if (dvv.vvRollbackInProgress()) {
												forSMP = true;
												vvInProgress = true;
											}
										}
									} catch (Exception ex) {
										Tool.printDebugMsg("update SMP exception ", ex);
										// An SMP update failure sets the count to 2, and initValue
										// then rebuilds the tables after this pass.
										SIExceptionCount = 2;
									}
								}
							}
						}

						// The BAS model is refreshed when any row was in rollback.
						if (forSMP) {
							parent.getCurrentDevice().getDefaultTableModelBAS().fireTableDataChanged();
						}
						if (SIExceptionCount == 2) {
							initValue();
						}

						// poll faster while a rollback is running
						if (vvInProgress) {
							sleepTime = 20;
						} else {
							sleepTime = 60;
						}

					} catch (Exception e) {
						Tool.printDebugMsg(e);

						e.printStackTrace();
					}
					} else if (status == IftThread.STATUS_PAUSE) {
						// While paused, the thread waits on this object until notified; afterwards
						// the loop checks for stop and sleeps once before the next pass.
						wait();
					}
					if (status == IftThread.STATUS_STOP) {
						return;
					}
					// An interrupt during the sleep is ignored; an interrupt during wait ends the
					// thread through the outer catch.
					try {
						Thread.sleep(sleepTime * 1000);
					} catch (Exception ex) {
					}
				}
			} catch (InterruptedException e) {
				Tool.printDebugMsg("InterruptedException ", e);
			}
		}
	}

	/**
	 * Turns a row-selection change in the BAS table into the same work as a click, without a popup
	 * because the event passed is null.
	 */
	public class BASSelectionListener implements ListSelectionListener {
		JTable table;

		// It is necessary to keep the table since it is not possible
		// to determine the table from the event's source
		BASSelectionListener(JTable table) {
			this.table = table;
		}

		public void valueChanged(ListSelectionEvent e) {
			// If cell selection is enabled, both row and column change events
			// are fired

			if (e.getSource() == table.getSelectionModel()
					&& table.getRowSelectionAllowed()) {
				// Only events from this table's own selection model, with row selection allowed,
				// get here.
				SnapshotPane.this.BASTable_mouseClicked(null);
			}

		}
	}

	/**
	 * Empty; this pane ignores the filter list.
	 */
	public void notify(List filterList) {
	}

}
