/*
 * Shows and edits the snapshot and volume-copy schedules of the current device in one panel, with
 * three views picked by radio buttons: a calendar, a pair of tables (schedules on top, the
 * selected schedule's prune schedules below), and an event log. Rows come from the ScheduleMgr
 * objects in parent.scheduleServerList, and every cell of a row holds the same Schedule or nEvent,
 * so the inner renderers choose which field to draw from the column index. Clicks on a schedule
 * row refill the prune table and can open a popup whose commands are handled by
 * menuItem_sches_actionPerformed. That method opens a dialog, writes the changed rules back
 * through IFT_SCHEDULE_ADD and then refreshes. Selecting this pane's tree node reloads everything
 * on a SwingWorker behind a modal loading dialog.
 */
package veltevan.snapshot;

import autoraidclass.Device;
import autoraidclass.concurrent.CopyOnWriteArrayList;
import autoraidclass.dataService.BAS;
import autoraidclass.dataService.BAT;
import autoraidclass.dataService.SMP;

import com.borland.jbcl.control.GroupBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;

import ndmp.data.Rule;
import ndmp.data.Schedule;
import ndmp.data.nEvent;

import veltevan.DummySMP;
import veltevan.MainFrame;
import veltevan.SetTextCall;
import veltevan.dialog.NewRuleDialog;
import veltevan.dialog.NewRuleDialogVM;
import veltevan.dialog.RuleDialog;
import veltevan.dialog.RuleDialogVC;
import veltevan.dialog.RuleDialogVM;
import veltevan.message.JOptionPanel;
import veltevan.message.OutputFileFilter;
import veltevan.tool.ScheduleMgr;
import veltevan.tool.ToolLib;
import veltevan.view.layout.PanelTitle;

import tool.SwingWorker;
import tool.Tool;

public class ScheduleAgentPane extends JPanel implements SetTextCall, Observer{

	/**
	 * Keeps the calendar, table and event-log buttons mutually exclusive; each button's action
	 * handler rebuilds the panel content for its view.
	 */
	ButtonGroup groupScheViewType = new ButtonGroup();
	JRadioButton rb_CalendarView = new JRadioButton();
	JRadioButton rb_TableView = new JRadioButton();
	JRadioButton rb_Event = new JRadioButton();

	/**
	 * Shown as the default view and updated on every refresh; jbInit creates it, and
	 * getCalendarPane also creates it if it is still null.
	 */
	CalendarPane calendarPane ;

	/**
	 * Titled frames around the scroll panes; the view handlers place the schedule and rule boxes
	 * in the table view and the event box in the log view.
	 */
	GroupBox groupBoxScheTable = new GroupBox();
	GroupBox groupBoxRuleTable = new GroupBox();
	GroupBox groupBoxBATTable = new GroupBox();
	GroupBox groupBoxEventTable = new GroupBox();

	JScrollPane jScrollScheTable = new JScrollPane();
	JScrollPane jScrollRuleTable = new JScrollPane();
	JScrollPane jScrollEventTable = new JScrollPane();
	JScrollPane jScrollBATTable = new JScrollPane();

	/**
	 * Handed to the navigation tree through getTreeSelectionListener; it reacts only when the node
	 * labelled with the localized "agentSnapshotSch" text is selected.
	 */
	NaviTreeSelectionListener treeListener = new NaviTreeSelectionListener();
	/**
	 * Main window; supplies every localized string through getProperty, the icons, colors, user
	 * level, the current device and the map of schedule managers.
	 */
	MainFrame parent;

	// /////////////////////////////////////////////////////////////////////////////////
	// Initialize all icons
	// /////////////////////////////////////////////////////////////////////////////////
	Icon rb,rbs,rbp,rbr,rbrs;


	// //////////////////////////////////////////////////////////////////////////////////
	// All table (and table structure) used in this tab
	// ////////////////////////////////////////////////////////////////////////////////

 String[] col_Prune = {" ", "SnapshotSchedule_scheduletableHead_Name","SnapshotSchedule_scheduletableHead_Type", "SnapshotSchedule_scheduletableHead_Status",
                             "SnapshotSchedule_scheduletableHead_LastStartTime",  "SnapshotSchedule_scheduletableHead_NextStartTime","SnapshotSchedule_scheduletableHead_Interval",   "SnapshotSchedule_scheduletableHead_Period",         "SnapshotSchedule_scheduletableHead_StartTime"};
 /**
  * Header keys for table_schedules (ten columns); the keys of col_Prune above feed table_Prune
  * (nine columns), whatever the key names suggest. Entry 0 stays a literal blank over the icon
  * column, and the others are translated through parent.getProperty. Each column count must match
  * the indexes that TableSchedulesCellRender (0–9) and TableRulesCellRender (0–8) handle.
  */
 String[] col_schedules = {" ","SnapshotSchedule_PruneRuletableHead_Name","SnapshotSchedule_PruneRuletableHead_ID", "SnapshotSchedule_PruneRuletableHead_Type" ,"SnapshotSchedule_PruneRuletableHead_Status",
                             "SnapshotSchedule_PruneRuletableHead_LastStartTime","SnapshotSchedule_PruneRuletableHead_NextStartTime","SnapshotSchedule_PruneRuletableHead_Interval",  "SnapshotSchedule_PruneRuletableHead_Period", "SnapshotSchedule_PruneRuletableHead_StartTime"};
 /**
  * Event log columns: icon, hidden index, type text, time, message, in the order
  * TableEventLogCellRender checks.
  */
 String[] col_event = {" ","SnapshotSchedule_EventtableHead_Index", "SnapshotSchedule_EventtableHead_Type", "SnapshotSchedule_EventtableHead_Time","SnapshotSchedule_EventtableHead_Description"};

	/**
	 * One shared renderer instance per table, installed on every column of that table in jbInit.
	 */
	TableRulesCellRender tableRulesRender = new TableRulesCellRender();
	TableSchedulesCellRender tableSchedulesRender = new TableSchedulesCellRender();
	TableEventLogCellRender tableEventRender = new TableEventLogCellRender();

	BorderLayout borderLayout1 = new BorderLayout();
	BorderLayout borderLayout2 = new BorderLayout();
	BorderLayout borderLayout3 = new BorderLayout();
	BorderLayout borderLayout4 = new BorderLayout();
	FlowLayout fLayout1 = new FlowLayout();

	JPopupMenu popmenu_schedule = new JPopupMenu();
	JPopupMenu popmenu_event = new JPopupMenu();


	JTable table_schedules;
	JTable table_Prune;
	JTable table_event;
	JTable table_BAT;

	JMenuItem menuItem_sche0; // Create New Schedule
	JMenuItem menuItem_sche1; // Edit Schedule
	JMenuItem menuItem_sche2; // Delete Schedule
	JMenuItem menuItem_sche3; // Volume Copy
	/**
	 * Event-log popup item; its command string is "Delete before this" and its listener is
	 * menuItem_event_action.
	 */
	JMenuItem menuItem_event0;
	/**
	 * Two separate adapter instances, both built with parent; before the schedule popup is shown,
	 * the schedule one receives the clicked schedule through setSchedule.
	 */
	ScheduleAgentPane_menuItem_rules_actionAdapter menuItem_sches_action;
	ScheduleAgentPane_menuItem_rules_actionAdapter menuItem_event_action;

	/**
	 * Created once in the constructor and reused for every snapshot schedule that is opened;
	 * setText also forwards language refreshes to it.
	 */
	public RuleDialog ruleDialog ;
	public RuleDialogVM ruleDialogVM;  // Create Volume Copy
	public RuleDialogVC ruleDialogVC;  // Edit Volume Copy
	/**
	 * This pane's entry in the navigation tree. setText replaces its label with the localized
	 * "agentSnapshotSch" string, and that string is exactly what NaviTreeSelectionListener
	 * compares against.
	 */
	DefaultMutableTreeNode rootNode ;

	/**
	 * Used only by MyRenderer2 for the BAT time columns; initDateFmt sets it to GMT, so those
	 * times do not follow the local time zone.
	 */
	SimpleDateFormat DATE_FMT = new SimpleDateFormat("EEE, MMM dd HH:mm:ss yyyy",
			Locale.ENGLISH);
	PanelTitle panTitleAgentSchedule;
	 JPanel radioButPane = new JPanel();
	 JPanel panContent = new JPanel();
	 JPanel panContent1 = new JPanel();
	/**
	 * Filled by update(); each add happens while holding the list's own monitor, and notifyAll
	 * then wakes any thread waiting on the list.
	 */
	public  CopyOnWriteArrayList notifys = new CopyOnWriteArrayList();

	 /**
	  * Layout constraints reused each time a view is rebuilt: 5 is the title row, 6 the content
	  * area below it, and 1 and 2 stack the two table boxes inside panContent1.
	  */
	 GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
	 GridBagConstraints gridBagConstraints2 = new GridBagConstraints();

	 GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
	 GridBagConstraints gridBagConstraints6 = new GridBagConstraints();

		/**
		 * Pixel widths for the icon column and the event-log columns; an index width of 0 hides
		 * the column while its value stays in the model.
		 */
		final int COLUMN_WIDTH_FIG = 19;
		final int COLUMN_WIDTH_INDEX = 0;
		final int COLUMN_WIDTH_TYPE = 95;
		final int COLUMN_WIDTH_TIME = 180;
		final int COLUMN_WIDTH_DESCRIPTION = 900;
	/**
	 * The three dialogs must exist before jbInit and setText run, because setText calls
	 * ruleDialog.setText. The event log is loaded here only for user level 0, the same level that
	 * refresh and the tree listener require.
	 */
	public ScheduleAgentPane(MainFrame mainFrame) {
		super();
		parent = mainFrame;
		ruleDialog = new RuleDialog(parent) ;
		ruleDialogVM = new RuleDialogVM(parent);
		ruleDialogVC = new RuleDialogVC(parent,0,1);
		jbInit();
		setText();

		if(parent.getUserLevel()==0)	initEvent();
	}

	/**
	 * Observer callback. It synchronizes on notifys because calling notifyAll without owning that
	 * monitor throws IllegalMonitorStateException.
	 */
	public void update(Observable ob, Object obj) {
		synchronized(notifys){
			notifys.add(obj);
			notifys.notifyAll();
		}
	}

	public DefaultMutableTreeNode getRootNode() {
		return rootNode;
	}

	/**
	 * "GMT+0" is read as a custom zone with zero offset, so DATE_FMT prints UTC wall-clock time.
	 */
	private void initDateFmt() {
		TimeZone gmt = TimeZone.getTimeZone("GMT+0");
		DATE_FMT.setTimeZone(gmt);
	}


	/**
	 * Builds all four tables, menus, icons and layouts, and ends with the calendar view in place.
	 * The tables must exist before setText runs from the constructor, because setText resizes
	 * their columns and relabels their headers.
	 */
	private void jbInit() {
		initDateFmt();
		// Placeholder label; setText replaces it with the localized tree label.
		rootNode = new DefaultMutableTreeNode("Snapshot Schedules");
		calendarPane = new CalendarPane(parent);
		this.setBackground(MainFrame.mainBackground);
		this.setLayout(new GridBagLayout());
		// //////////////////////////////
		// Initialize empty table
		// /////////////////////////////

		Vector head = new Vector(); //add " " column first
		// Column 0 keeps its literal blank header, and columns from 1 on are translated.
		head.add(col_event[0]);
		for(int i=1; i<col_event.length; i++){
			head.add(parent.getProperty(col_event[i]));
		}


		// Starts with no rows; initEvent later adds rows straight into the model's data vector.
		// The anonymous subclass makes every cell read-only and lets the table fill the viewport
		// when it has few rows.
		table_event = new JTable(new Vector(), head) {
			public boolean isCellEditable(int row, int column) {
				return false;
			}

			public boolean getScrollableTracksViewportHeight() {
				// Only expand to fill the height of the JViewport if the
				// preferred height is less than the height available.
				Component p = getParent();
				if (p instanceof JViewport)
					return p.getHeight() > getPreferredSize().height;
				else
					return false;
			};

		};

		jScrollEventTable.getViewport().add(table_event);
		// The renderer goes on column 0 too, because the icon column is drawn by the same class.
		for(int i=0; i< col_event.length; i++){
			table_event.getColumnModel().getColumn(i).setCellRenderer(tableEventRender);
		}
		table_event.getSelectionModel().setSelectionMode(
				ListSelectionModel.SINGLE_SELECTION);




		// Same construction for the schedule table, using the col_schedules keys.
		Vector head2 = new Vector();
		head2.add(col_schedules[0]);
		for(int i=1; i<col_schedules.length; i++){
			head2.add(parent.getProperty(col_schedules[i]));
		}
		table_schedules = new JTable(new Vector(), head2){
			public boolean isCellEditable(int row, int column) {
				return false;
			}

			public boolean getScrollableTracksViewportHeight() {
				// Only expand to fill the height of the JViewport if the
				// preferred height is less than the height available.
				Component p = getParent();
				if (p instanceof JViewport)
					return p.getHeight() > getPreferredSize().height;
				else
					return false;
			};

		};

		// The table is put into the viewport here and again with a null constraint further down; a
		// viewport holds a single view, so the second add sets the same table once more.
		jScrollScheTable.getViewport().add(table_schedules);
		for(int i=0; i< col_schedules.length; i++){
			table_schedules.getColumnModel().getColumn(i).setCellRenderer(tableSchedulesRender);
		}
		table_schedules.getSelectionModel().setSelectionMode(
				ListSelectionModel.SINGLE_SELECTION);



		Vector head3 = new Vector();
		head3.add(col_Prune[0]);
		for(int i=1; i<col_Prune.length; i++){
			head3.add(parent.getProperty(col_Prune[i]));
		}
		// Same construction for the prune-rule table, using the col_Prune keys.
		table_Prune  = new JTable(new Vector(),head3 ){
			public boolean isCellEditable(int row, int column) {
				return false;
			}

			public boolean getScrollableTracksViewportHeight() {
				// Only expand to fill the height of the JViewport if the
				// preferred height is less than the height available.
				Component p = getParent();
				if (p instanceof JViewport)
					return p.getHeight() > getPreferredSize().height;
				else
					return false;
			};

		};

		jScrollRuleTable.getViewport().add(table_Prune);

		for(int i=0; i< col_Prune.length; i++){
			table_Prune.getColumnModel().getColumn(i).setCellRenderer(tableRulesRender);
		}
		table_Prune.getSelectionModel().setSelectionMode(
				ListSelectionModel.SINGLE_SELECTION);







		// The BAT headers come from the device's getColBAT list and not from property keys, so
		// setText never relabels them.
		Vector head4 = new Vector();
		for(int i=0; i<parent.getCurrentDevice().getColBAT().size(); i++){
			head4.add(parent.getCurrentDevice().getColBAT().get(i));
		}
		table_BAT = new JTable(new Vector(), head4){
			public boolean isCellEditable(int row, int column) {
				return false;
			}

			public boolean getScrollableTracksViewportHeight() {
				// Only expand to fill the height of the JViewport if the
				// preferred height is less than the height available.
				Component p = getParent();
				if (p instanceof JViewport)
					return p.getHeight() > getPreferredSize().height;
				else
					return false;
			};

		};
		jScrollBATTable.getViewport().add(table_BAT);
		MyRenderer2 mr2 = new MyRenderer2();
		// Only columns 6 and 7 get MyRenderer2, which turns raw second counts into dates. Because
		// the loop runs over head4.size(), a device with fewer columns simply leaves those indexes
		// out.
		for(int i=0; i < head4.size(); i++){
			if(i==6 || i==7)
				table_BAT.getColumnModel().getColumn(i).setCellRenderer(mr2);
		}
		table_BAT.getSelectionModel().setSelectionMode(
				ListSelectionModel.SINGLE_SELECTION);




		// Reordering is disabled because the renderers pick the field from the view column index.
		// A moved column would draw the wrong field under its header.
		JTableHeader header = table_schedules.getTableHeader();
		header.setBackground(parent.tableHeaderBackground);
		header.setForeground(parent.tableHeaderForeground);
		header.setReorderingAllowed(false);
		table_schedules.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table_schedules.setSelectionBackground(parent.selectedBackground);
		table_schedules.setSelectionForeground(parent.selectedForeground);
		// A fixed 17-pixel row height matches the list icons drawn in column 0.
		table_schedules.setRowHeight(17);
		table_schedules.addMouseListener(new ScheduleAgentPane_table_schedules_mouseAdapter(
				this));



		JTableHeader eventheader = table_event.getTableHeader();
		eventheader.setBackground(parent.tableHeaderBackground);
		eventheader.setForeground(parent.tableHeaderForeground);
		eventheader.setReorderingAllowed(false);
		table_event.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table_event.setSelectionBackground(parent.selectedBackground);
		table_event.setSelectionForeground(parent.selectedForeground);
		table_event.setRowHeight(17);
		table_event.addMouseListener(new ScheduleAgentPane_table_event_mouseAdapter(
				this));


		JTableHeader schheader = table_Prune.getTableHeader();
		schheader.setBackground(parent.tableHeaderBackground);
		schheader.setForeground(parent.tableHeaderForeground);
		schheader.setReorderingAllowed(false);
		table_Prune.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table_Prune.setSelectionBackground(parent.selectedBackground);
		table_Prune.setSelectionForeground(parent.selectedForeground);
		// table_Prune gets no mouse listener, so clicking its rows opens no menu.
		table_Prune.setRowHeight(17);


		// Each item keeps a fixed English action command, the string
		// menuItem_sches_actionPerformed compares against. The visible label is localized
		// separately, so a renamed command must be renamed there as well.
		menuItem_sche0 = new JMenuItem(parent.getProperty("SnapshotSchedule_MenuItem_CreateSchedule"));
		menuItem_sche0.setActionCommand("Create New Schedule");
		menuItem_sche1 = new JMenuItem(parent.getProperty("SnapshotSchedule_MenuItem_EditSchedule"));
		menuItem_sche1.setActionCommand("edit");
		menuItem_sche2 = new JMenuItem("Delete");
		menuItem_sche2 = new JMenuItem(parent.getProperty("SnapshotSchedule_MenuItem_DeleteSchedule"));
		menuItem_sche2.setActionCommand("Delete");

		menuItem_sche3 = new JMenuItem(parent.getProperty("SnapshotSchedule_MenuItem_CreateVCSchedule"));
		menuItem_sche3.setActionCommand("Create Volume Copy Schedule");

		// Popup order: create snapshot schedule, create volume copy, edit, delete.
		// table_schedules_mouseClicked shows or hides edit and delete for each click.
		popmenu_schedule.add(menuItem_sche0);
		popmenu_schedule.add(menuItem_sche3);
		menuItem_sche3.setEnabled(true);
		popmenu_schedule.add(menuItem_sche1);
		popmenu_schedule.add(menuItem_sche2);

		menuItem_event0 = new JMenuItem(parent.getProperty("SnapshotSchedule_MenuItem_DeleteEvent"));
		menuItem_event0.setActionCommand("Delete before this");
		popmenu_event.add(menuItem_event0);

		// Two separate adapter instances, so the schedule set on the schedule adapter is not
		// shared with the event item.
		menuItem_sches_action = new ScheduleAgentPane_menuItem_rules_actionAdapter(
				parent);
		menuItem_event_action = new ScheduleAgentPane_menuItem_rules_actionAdapter(
				parent);

		panTitleAgentSchedule = new PanelTitle(parent
				.getProperty("configSnapShotPanel_TitleViewAndEditSnapshotSchedules"));

		menuItem_sche0.addActionListener(menuItem_sches_action);
		menuItem_sche1.addActionListener(menuItem_sches_action);
		menuItem_sche2.addActionListener(menuItem_sches_action);
		menuItem_sche3.addActionListener(menuItem_sches_action);

		menuItem_event0.addActionListener(menuItem_event_action);

		// //////////////////////////////////
		// All Icon

		rb = parent.getImageIcon("radioButton_none");
		rbs =    parent.getImageIcon("radioButton_select");
		rbp =    parent.getImageIcon("radioButton_press");
		rbr =    parent.getImageIcon("radioButton_mouseIn");
		rbrs =    parent.getImageIcon("radioButton_mouseInAndSelect");

		// Every button gets the whole icon set, so the custom images replace the look-and-feel
		// bullets in every state.
		rb_CalendarView.setIcon(rb);
		rb_CalendarView.setPressedIcon(rbp);
		rb_CalendarView.setRolloverIcon(rbr);
		rb_CalendarView.setRolloverSelectedIcon(rbrs);
		rb_CalendarView.setSelectedIcon(rbs);

		rb_TableView.setIcon(rb);
		rb_TableView.setPressedIcon(rbp);
		rb_TableView.setRolloverIcon(rbr);
		rb_TableView.setRolloverSelectedIcon(rbrs);
		rb_TableView.setSelectedIcon(rbs);

		rb_Event.setIcon(rb);
		rb_Event.setPressedIcon(rbp);
		rb_Event.setRolloverIcon(rbr);
		rb_Event.setRolloverSelectedIcon(rbrs);
		rb_Event.setSelectedIcon(rbs);

		rb_CalendarView.setBackground(MainFrame.secondBackground);
		rb_TableView.setBackground(MainFrame.secondBackground);
		rb_Event.setBackground(MainFrame.secondBackground);

		// Selected at the start, which matches the calendar content that jbInit places in
		// panContent below.
		rb_CalendarView.setSelected(true);
		rb_CalendarView.addActionListener(new ScheduleAgentPane_rb_CalendarView_actionAdapter(
				this));
		rb_TableView.addActionListener(new ScheduleAgentPane_rb_tableView_actionAdapter(
				this));
		rb_Event.addActionListener(new ScheduleAgentPane_rb_Event_actionAdapter(
				this));


		// Left-aligned row of the three view buttons; the same panel is re-added to panContent by
		// every view handler.
		fLayout1.setAlignment(FlowLayout.LEFT);
		radioButPane.setLayout(fLayout1);
		radioButPane.add(rb_CalendarView);
		radioButPane.add(rb_TableView);
		radioButPane.add(rb_Event);
		groupScheViewType.add(rb_CalendarView);
		groupScheViewType.add(rb_TableView);
		groupScheViewType.add(rb_Event);

		rb_CalendarView.setText(parent.getProperty("configSnapshot_scheduleCal"));
		rb_TableView.setText(parent.getProperty("configSnapshot_scheduleTabView"));
		rb_Event.setText(parent.getProperty("configSnapshot_scheduleLog"));
		radioButPane.setBackground(MainFrame.mainBackground);

		// Frame for the schedule table, shown in the upper half of the table view.
		groupBoxScheTable.setLayout(borderLayout1);
		groupBoxScheTable.setFont(new java.awt.Font("SansSerif", 0, 13));
		groupBoxScheTable.setForeground(Color.black);
		groupBoxScheTable.setVisible(true);
		groupBoxScheTable.setPreferredSize(new Dimension(580, 150));
		groupBoxScheTable.setLabel(parent.getProperty("configSnapshot_schedule"));
		groupBoxScheTable.add(jScrollScheTable, java.awt.BorderLayout.CENTER);

		groupBoxEventTable.setLayout(borderLayout3);
		groupBoxEventTable.setFont(new java.awt.Font("SansSerif", 0, 13));
		groupBoxEventTable.setForeground(Color.black);
		groupBoxEventTable.setVisible(true);
		groupBoxEventTable.setLabel(parent.getProperty("configSnapshot_scheduleLog"));
		groupBoxEventTable.add(jScrollEventTable, java.awt.BorderLayout.CENTER);


		// Frame for the prune-rule table, shown under the schedule frame in the table view.
		groupBoxRuleTable.setLayout(borderLayout2);
		groupBoxRuleTable.setFont(new java.awt.Font("SansSerif", 0, 13));
		groupBoxRuleTable.setForeground(Color.black);
		groupBoxRuleTable.setVisible(true);
		groupBoxRuleTable.setPreferredSize(new Dimension(580, 150));
		groupBoxRuleTable.setLabel(parent.getProperty("configSnapshot_schedulePruneRule"));
		groupBoxRuleTable.add(jScrollRuleTable, java.awt.BorderLayout.CENTER);

		groupBoxBATTable.setLayout(borderLayout4);
		groupBoxBATTable.setFont(new java.awt.Font("SansSerif", 0, 13));
		groupBoxBATTable.setForeground(Color.black);
		groupBoxBATTable.setVisible(true);
		groupBoxBATTable.setPreferredSize(new Dimension(580, 150));
		groupBoxBATTable.setLabel(parent.getProperty("configSnapshot_scheduleSI"));
		groupBoxBATTable.add(jScrollBATTable, java.awt.BorderLayout.CENTER);


		// Gives the empty area below the last row the panel background instead of the default
		// viewport color.
		jScrollScheTable.getViewport().setBackground(parent.mainBackground);
		jScrollScheTable.setAutoscrolls(true);
		jScrollScheTable.setMinimumSize(new Dimension(580, 150));
		jScrollScheTable.setRequestFocusEnabled(true);
		jScrollScheTable.getViewport().add(table_schedules, null);
		jScrollEventTable.getViewport().setBackground(parent.mainBackground);
		jScrollEventTable.setAutoscrolls(true);
		jScrollEventTable.setRequestFocusEnabled(true);
		jScrollEventTable.getViewport().add(table_event, null);

		// Title row: fills horizontally, and with weighty 0 it keeps its preferred height while
		// the content row takes all extra space.
		gridBagConstraints5.gridx = 0;
		gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints5.anchor = GridBagConstraints.PAGE_START;
		gridBagConstraints5.weightx = 0.5;
		gridBagConstraints5.weighty = 0;
		gridBagConstraints5.insets = new Insets(5, 5, 2, 5);
		gridBagConstraints5.gridy = 0;
		gridBagConstraints5.gridy = 0;

		// Content row under the title; weighty 1 makes it absorb every extra pixel of height.
		gridBagConstraints6.weightx = 0.5;
		gridBagConstraints6.fill = GridBagConstraints.BOTH;
		gridBagConstraints6.anchor = GridBagConstraints.CENTER;
		gridBagConstraints6.gridx = 0;
		gridBagConstraints6.gridy = 1;
		gridBagConstraints6.insets = new Insets(3, 5, 5, 5);
		gridBagConstraints6.weighty = 1;


		// Inside panContent1 both boxes have weighty 1 and sit at gridy 0 and 1, so they split the
		// height evenly, schedules above and prune rules below.
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.weightx = 0.5;
		gridBagConstraints1.weighty = 1;
		gridBagConstraints1.insets = new Insets(0, 0, 0, 0);
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.gridy = 0;

		gridBagConstraints2.weightx = 0.5;
		gridBagConstraints2.fill = GridBagConstraints.BOTH;
		gridBagConstraints2.gridx = 0;
		gridBagConstraints2.gridy = 1;
		gridBagConstraints2.insets = new Insets(0, 0, 0, 5);
		gridBagConstraints2.weighty = 1;

		// Builds the same structure that rb_CalendarView_actionPerformed rebuilds later.
		this.add(panTitleAgentSchedule,   gridBagConstraints5);
		this.add(panContent,   gridBagConstraints6);
		panContent.setLayout(new BorderLayout());
		panContent.setBackground(parent.mainBackground);
		// Holds the two table boxes; it is filled only by rb_TableView_actionPerformed.
		panContent1.setLayout(new GridBagLayout());
		panContent1.setBackground(parent.mainBackground);
		panContent.add(radioButPane, BorderLayout.NORTH);
		panContent.add(calendarPane, BorderLayout.CENTER);


		// Equal minimum and maximum widths lock the icon column at 19 pixels; setWidth applies the
		// size immediately instead of waiting for the next layout.
		this.table_schedules.getColumnModel().getColumn(0).setMinWidth(COLUMN_WIDTH_FIG);
		this.table_schedules.getColumnModel().getColumn(0).setMaxWidth(COLUMN_WIDTH_FIG);
		this.table_schedules.getColumnModel().getColumn(0).setPreferredWidth(COLUMN_WIDTH_FIG);
		this.table_schedules.getColumnModel().getColumn(0).setWidth(COLUMN_WIDTH_FIG);

		this.table_Prune.getColumnModel().getColumn(0).setMinWidth(COLUMN_WIDTH_FIG);
		this.table_Prune.getColumnModel().getColumn(0).setMaxWidth(COLUMN_WIDTH_FIG);
		this.table_Prune.getColumnModel().getColumn(0).setPreferredWidth(COLUMN_WIDTH_FIG);
		this.table_Prune.getColumnModel().getColumn(0).setWidth(COLUMN_WIDTH_FIG);




		// Columns 4–8 of table_Prune are collapsed to zero width. By TableRulesCellRender's
		// mapping these are last start, next start, interval, period and start time, so only icon,
		// rule name, type and status stay visible.
		this.table_Prune.getColumnModel().getColumn(4).setMinWidth(0);
		this.table_Prune.getColumnModel().getColumn(4).setMaxWidth(0);
		this.table_Prune.getColumnModel().getColumn(4).setPreferredWidth(0);
		this.table_Prune.getColumnModel().getColumn(4).setWidth(0);
		this.table_Prune.getColumnModel().getColumn(5).setMinWidth(0);
		this.table_Prune.getColumnModel().getColumn(5).setMaxWidth(0);
		this.table_Prune.getColumnModel().getColumn(5).setPreferredWidth(0);
		this.table_Prune.getColumnModel().getColumn(5).setWidth(0);
		this.table_Prune.getColumnModel().getColumn(6).setMinWidth(0);
		this.table_Prune.getColumnModel().getColumn(6).setMaxWidth(0);
		this.table_Prune.getColumnModel().getColumn(6).setPreferredWidth(0);
		this.table_Prune.getColumnModel().getColumn(6).setWidth(0);
		this.table_Prune.getColumnModel().getColumn(7).setMinWidth(0);
		this.table_Prune.getColumnModel().getColumn(7).setMaxWidth(0);
		this.table_Prune.getColumnModel().getColumn(7).setPreferredWidth(0);
		this.table_Prune.getColumnModel().getColumn(7).setWidth(0);
		this.table_Prune.getColumnModel().getColumn(8).setMinWidth(0);
		this.table_Prune.getColumnModel().getColumn(8).setMaxWidth(0);
		this.table_Prune.getColumnModel().getColumn(8).setPreferredWidth(0);
		this.table_Prune.getColumnModel().getColumn(8).setWidth(0);


		// Outside dummy mode the pane registers itself with the current device for events.
		if (!parent.dummyMode)
			parent.getCurrentDevice().registerListenEvent(this);
	}

	/**
	 * Returns the calendar, creating it on first use if jbInit has not created it.
	 */
	public CalendarPane getCalendarPane(){
		if(null == calendarPane)
			calendarPane = new CalendarPane(parent);
		return calendarPane;
	}

	/**
	 * Re-reads every localized string through parent.getProperty and resets the event-log column
	 * widths. It only assigns values, so calling it again after the strings change just relabels
	 * the pane.
	 */
	public void setText() {
		rootNode.setUserObject(parent.getProperty("agentSnapshotSch"));

		{
			// Icon column locked at 19 pixels, the same width as in the other tables.
			TableColumn col = table_event.getColumnModel().getColumn(0);
			col.setMinWidth(COLUMN_WIDTH_FIG);
			col.setMaxWidth(COLUMN_WIDTH_FIG);
			col.setPreferredWidth(COLUMN_WIDTH_FIG);
			col.setMinWidth(COLUMN_WIDTH_FIG);
		}
		{
			// Index column locked at zero width; the number is still rendered and exported, just
			// not visible.
			TableColumn col = table_event.getColumnModel().getColumn(1);
			col.setMinWidth(COLUMN_WIDTH_INDEX);
			col.setMaxWidth(COLUMN_WIDTH_INDEX);
			col.setPreferredWidth(COLUMN_WIDTH_INDEX);
			col.setMinWidth(COLUMN_WIDTH_INDEX);
		}
		// The type column cannot shrink below 95 pixels. Time and description get only preferred
		// widths (180 and 900), so the description takes most of the row.
		table_event.getColumnModel().getColumn(2).setPreferredWidth(COLUMN_WIDTH_TYPE);
		table_event.getColumnModel().getColumn(2).setMinWidth(COLUMN_WIDTH_TYPE);


		table_event.getColumnModel().getColumn(3).setPreferredWidth(COLUMN_WIDTH_TIME);
		table_event.getColumnModel().getColumn(4).setPreferredWidth(COLUMN_WIDTH_DESCRIPTION);

		rb_CalendarView.setText(parent.getProperty("configSnapshot_scheduleCal"));
		rb_TableView.setText(parent.getProperty("configSnapshot_scheduleTabView"));
		rb_Event.setText(parent.getProperty("configSnapshot_scheduleLog"));


		groupBoxScheTable.setLabel(parent.getProperty("configSnapshot_schedule"));
		groupBoxScheTable.revalidate();
		groupBoxScheTable.repaint();
		groupBoxRuleTable.setLabel(parent.getProperty("configSnapshot_schedulePruneRule"));
		groupBoxRuleTable.revalidate();
		groupBoxRuleTable.repaint();
		groupBoxEventTable.setLabel(parent.getProperty("configSnapshot_scheduleLog"));
		groupBoxEventTable.revalidate();
		groupBoxEventTable.repaint();
		panTitleAgentSchedule.setTitle(parent.getProperty("configSnapShotPanel_TitleViewAndEditSnapshotSchedules"));

		// Relabels the reused rule dialog along with the pane.
		ruleDialog.setText();

		// The loops start at 1 so the blank header over the icon column is kept. The BAT table
		// headers are left as they are.
		for(int i=1; i<col_Prune.length;i++)     table_Prune.getColumnModel().getColumn(i).setHeaderValue(parent.getProperty(col_Prune[i]));
		for(int i=1; i<col_schedules.length;i++) table_schedules.getColumnModel().getColumn(i).setHeaderValue(parent.getProperty(col_schedules[i]));
		for(int i=1; i<col_event.length;i++)     table_event.getColumnModel().getColumn(i).setHeaderValue(parent.getProperty(col_event[i]));

		menuItem_sche0.setText(parent.getProperty("SnapshotSchedule_MenuItem_CreateSchedule"));
		menuItem_sche1.setText(parent.getProperty("SnapshotSchedule_MenuItem_EditSchedule"));
		menuItem_sche2.setText(parent.getProperty("SnapshotSchedule_MenuItem_DeleteSchedule"));

		menuItem_event0.setText(parent.getProperty("SnapshotSchedule_MenuItem_DeleteEvent"));
		this.revalidate();
		this.repaint();
	}

	/**
	 * Each view handler empties the pane and panContent, then re-adds the title and content.
	 * radioButPane has to be re-added every time because panContent.removeAll detached it.
	 */
	public void rb_CalendarView_actionPerformed(ActionEvent e) {
		this.removeAll();
		panContent.removeAll();

		this.add(panTitleAgentSchedule,   gridBagConstraints5);
		this.add(panContent,   gridBagConstraints6);
		panContent.add(radioButPane, BorderLayout.NORTH);
		panContent.add(calendarPane,BorderLayout.CENTER);

		this.revalidate();
		this.repaint();
	}

	/**
	 * The table view nests panContent1 in panContent. panContent1 is cleared first so the two
	 * boxes are not added twice when the view is chosen again.
	 */
	public void rb_TableView_actionPerformed(ActionEvent e) {
		this.removeAll();
		this.panContent.removeAll();
		panContent1.removeAll();
		this.add(panTitleAgentSchedule,   gridBagConstraints5);
		this.add(panContent,   gridBagConstraints6);
		panContent.add(radioButPane, BorderLayout.NORTH);
		panContent.add(this.panContent1, BorderLayout.CENTER);
		panContent1.add(groupBoxScheTable,   gridBagConstraints1);
		panContent1.add(groupBoxRuleTable,  gridBagConstraints2);

		this.revalidate();
		this.repaint();
	}

	/**
	 * The log view puts the event box directly into panContent, so panContent1 is not used here.
	 */
	public void rb_Event_actionPerformed(ActionEvent e) {
		this.removeAll();
		this.panContent.removeAll();

		this.add(panTitleAgentSchedule,   gridBagConstraints5);
		this.add(panContent,   gridBagConstraints6);
		panContent.add(radioButPane , BorderLayout.NORTH);
		panContent.add(groupBoxEventTable, BorderLayout.CENTER);

		this.revalidate();
		this.repaint();

	}


	public TreeSelectionListener getTreeSelectionListener() {
		return treeListener;
	}

	/**
	 * Returns a new node on each call, with a fixed English label and no link to rootNode.
	 */
	public DefaultMutableTreeNode getServerNode() {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode("Snapshot Schedules");
		return node;
	}

	/**
	 * Set while initEvent runs. A second caller waits in 200 ms sleeps until the first run clears
	 * it, so two loads never fill the table at once.
	 */
	boolean eventGetting = false;
	public void initEvent(){

		while(eventGetting){
			try {
				Thread.currentThread().sleep(200);
			} catch (Exception ex) {
				Tool.printDebugMsg("",ex);
			}

		}
		eventGetting = true;
		// The event popup is disabled during loading and enabled again at the end.
		popmenu_event.setEnabled(!eventGetting);
		DefaultTableModel model = (DefaultTableModel) this.table_event.getModel();
		// Rows are cleared by editing the model's data vector directly. The screen catches up
		// through the revalidate and repaint that callers such as refresh and clearViewLog perform
		// afterwards.
		Vector vec = model.getDataVector();
		vec.clear();
		// Flattens managers and their events into one list in order. For example, manager A with
		// events e1 and e2 and manager B with e3 give [A, e1, e2, B, e3]. contains() drops an
		// event already listed, using nEvent's equality.
		ArrayList eventList = new ArrayList();
		int idx = 0;
		for (Iterator itr = parent.scheduleServerList.values().iterator(); itr.hasNext();) {
			ScheduleMgr scheduleMgr = (ScheduleMgr) itr.next();
			try{
				// A failure in one manager is printed and skipped, so the other managers still
				// load, and the failed manager's current event list is still shown.
				scheduleMgr.initScheduleEvent();
			}catch(Exception ex){
				ex.printStackTrace();
			}
			/* For server index*/
			eventList.add(idx++, scheduleMgr);
			Iterator eventItr = scheduleMgr.getScheduleEventList().iterator();

			while (eventItr.hasNext()) {
				nEvent ev = (nEvent) eventItr.next();
				if(!eventList.contains(ev))	eventList.add(idx++, ev);
			}
		}
		ScheduleMgr lastMgr = null;
		ScheduleMgr mgr = null;
		// Manager entries only mark where each server's events begin and are skipped; each nEvent
		// becomes one table row, so the example above yields three rows.
		for (int i = 0; i < eventList.size(); i++) {
			Object obj = eventList.get(i);
			Vector row = null;
			if (obj instanceof ScheduleMgr) {
				mgr = (ScheduleMgr)obj;
				continue;
			} else  if (obj instanceof nEvent) {
				row = new Vector();
				nEvent event = (nEvent) obj;
				// The same event is placed in all five cells, so the renderer can read any field
				// from any column.
				for(int j=0;j<col_event.length;j++){
 					row.add(event);
				}
				vec.add(row);
			}
		}
		eventGetting = false;
		popmenu_event.setEnabled(!eventGetting);
	}

	/**
	 * True only for the four main volume-copy and async bu_type values; "VOLUMECOPY" is not among
	 * them and is handled separately by callers. sche and its bu_type must be non-null.
	 */
	public static boolean isVolumeCopyMainSche(Schedule sche){
		if(sche.bu_type.equals("STARTSYNC") || sche.bu_type.equals("STARTSPLIT")||
				sche.bu_type.equals("STARTASYNC") || sche.bu_type.equals("STARTASYNCSNAP")){
			return true;
		}
		return false;
	}

	/**
	 * Runs only for user level 0. It rebuilds the schedule table from all managers and, with
	 * updateEvent set, first asks the device to reload schedules and finally reloads the event
	 * log. Both table models are cleared first; the prune table is filled again by the
	 * table_schedules_mouseClicked call near the end.
	 */
	public void refresh(boolean updateEvent) {
		if (parent.getUserLevel()==0) {
			calendarPane.update();

			DefaultTableModel model = (DefaultTableModel) this.table_schedules.getModel();
			Vector vec = model.getDataVector();
			vec.clear();

			DefaultTableModel modelPrune = (DefaultTableModel) this.table_Prune.getModel();
			Vector vecPrune = modelPrune.getDataVector();
			vecPrune.clear();


			if (updateEvent)
				parent.getCurrentDevice().updateSchedules();


			// Iterates over copies of the manager and schedule collections, so a change to the
			// originals during the loop cannot break the iteration.
			ArrayList cloneDeviceMgrList = new ArrayList(parent.scheduleServerList.values());
			Tool.printDebugMsg("cloneDeviceMgrList "+cloneDeviceMgrList);
			for (Iterator itr = cloneDeviceMgrList.iterator(); itr.hasNext();) {
				ScheduleMgr scheduleMgr = (ScheduleMgr) itr.next();
				ArrayList cloneSchedules = new ArrayList(scheduleMgr.getSchedules());
				Tool.printDebugMsg("cloneSchedules "+cloneSchedules);

				Iterator itrSche = cloneSchedules.iterator();
				while (itrSche.hasNext()) {
					Vector row = new Vector();

					Schedule sche = (Schedule) itrSche.next();
					// A row gets the schedule in all ten cells only for CREATEBAT, the main
					// volume-copy types or VOLUMECOPY. For any other type, such as DELBAT, the row
					// stays empty and is skipped, so prune and follow-up schedules never get rows
					// of their own.
					for(int j=0; j<this.col_schedules.length; j++){
						if( sche.bu_type.equals("CREATEBAT") || isVolumeCopyMainSche(sche) ||  sche.bu_type.equals("VOLUMECOPY")||
								sche.bu_type.equals("STARTASYNCSNAP") || sche.bu_type.equals("STARTASYNC") )
						row.add(sche);
					}
					if(row.size()>0)	vec.add(row);
				}
			}
			model.fireTableDataChanged();

			modelPrune.fireTableDataChanged();
			// Selecting the first row lets the following call fill the prune table for that row.
			if (model.getRowCount() > 0) table_schedules.setRowSelectionInterval(0, 0);

			// A null event means "use the current selection": the prune table is refilled and the
			// method returns before any popup logic.
			table_schedules_mouseClicked(null);

			calendarPane.calendarUpdate();
			if(updateEvent) initEvent();
			this.revalidate();
			this.repaint();
		}
	}

	/**
	 * Refills the prune table with the DELBAT schedules of the clicked schedule's group and opens
	 * the schedule popup for right clicks or clicks on the icon column. A null event works from
	 * the current selection and shows no menu.
	 */
	public void table_schedules_mouseClicked(MouseEvent e) {

		Schedule sche = null;
		int selectRow = table_schedules.getSelectedRow();
		int colUnderPointer = 0;
		if (e != null) {
			// The row under the pointer wins over the old selection; rowAtPoint returns -1 below
			// the last row, which leaves sche null.
			selectRow = table_schedules.rowAtPoint(new Point(e.getX(), e.getY()));
			colUnderPointer = table_schedules.columnAtPoint(new Point(e.getX(), e.getY()));
		}
		// Moves the selection to the clicked row, so a right click also selects the row its menu
		// will act on.
		table_schedules.changeSelection(selectRow, colUnderPointer, false, false);
		DefaultTableModel model = (DefaultTableModel) this.table_Prune.getModel();
		Vector vec = model.getDataVector();
		vec.clear();

		// The prune rows come from the same manager as the clicked schedule. Each row is a DELBAT
		// schedule with the same group, repeated across the nine cells.
		if (selectRow >= 0) {
			sche = (Schedule) this.table_schedules.getModel()   .getValueAt(selectRow, 0);
			ScheduleMgr scheduleMgr = ToolLib.getScheduleMgr(parent, sche);
			Iterator itrSche = scheduleMgr.getSchedules().iterator();
			while (itrSche.hasNext()) {
				Vector row = new Vector();
				Schedule sche2 = (Schedule) itrSche.next();
				for(int j=0; j<this.col_Prune.length; j++){
					if(sche.group ==sche2.group && sche2.bu_type.equals("DELBAT"))
						row.add(sche2);
				}
				if(row.size()>0)	vec.add(row);
			}
		}
		model.fireTableDataChanged();

		if (e == null) return ;
		// The menu opens on the platform popup trigger, on the right button, or on a left click in
		// column 0 (the icon column).
		if (e != null
				&& (e.isPopupTrigger() || e.getButton() == e.BUTTON3 || (colUnderPointer == 0
						&& e.getButton() == e.BUTTON1))) {
			menuItem_sche0.setVisible(true);
			// Edit and delete are hidden for status 0 or 4 (drawn as finished and disabled) and
			// when no row was hit. Otherwise the adapter is given the schedule the chosen action
			// will use.
			if (sche != null && (sche.status == 4 || sche.status == 0)) {
				menuItem_sche1.setVisible(false);
				menuItem_sche2.setVisible(false);
			} else if (sche == null) {
				menuItem_sche1.setVisible(false);
				menuItem_sche2.setVisible(false);
			} else {
				menuItem_sches_action.setSchedule(sche);
				menuItem_sche1.setVisible(true);
				menuItem_sche2.setVisible(true);
			}
			menuItem_sche3.setEnabled(true);
			menuItem_sche0.setEnabled(true);
			menuItem_sche1.setEnabled(true);
			popmenu_schedule.show(table_schedules, e.getX(), e.getY());
		}

	}

	/**
	 * Handles a schedule menu command by its action command string: create, create volume copy,
	 * delete, and otherwise edit. sche may be null only for the two create commands.
	 * realSelectDate is passed to the create dialogs. Any exception, including lookup and
	 * number-parsing errors, ends in the outer catch with the server-connection error.
	 */
	public void menuItem_sches_actionPerformed(ActionEvent e, Schedule sche,Date realSelectDate) {
		try {
			JMenuItem menuItem = (JMenuItem) e.getSource();
			if (menuItem == null) return;

			// A new snapshot schedule is refused with the license-expired message when
			// ToolLib.canCreateVV says no.
			if (menuItem.getActionCommand().equals("Create New Schedule")) {
				if (!ToolLib.canCreateVV(parent)) {
					JOptionPane.showMessageDialog(parent, parent.getProperty("message_addPoolFailed_License_Expired"),
							parent.getProperty("message_title_error"), JOptionPane.ERROR_MESSAGE);
					return;
				}
				ruleDialog.showNew(parent.getProperty("configSnapshot_scheduleNewSch"),realSelectDate, 0);
				return;
			}else if (menuItem.getActionCommand().equals("Create Volume Copy Schedule")) {
				ruleDialogVM.showNew(parent.getProperty("configSnapshot_scheduleNewSch"),realSelectDate, 0);
				return;
			}

			 else if(menuItem.getActionCommand().startsWith("Delete")) {
				JOptionPanel msg = parent.msg;
				if(isVolumeCopyMainSche(sche)){// Volume Copy
					int result = 	msg.showConfirmDialog(parent
							.getProperty("configSnapshot_scheduleMsgDelConfirm")+" ?", parent.getProperty("notificationDialogTitle_Question"),
							JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
					if(result==JOptionPane.YES_OPTION){
						ArrayList removeList = new ArrayList();
						removeList.add(sche);
						ScheduleMgr scheduleMgr = ToolLib.getScheduleMgr(parent,sche);
						ToolLib.delSchedules(parent, scheduleMgr, removeList);
					}
				}else if(sche.bu_type.equals("VOLUMECOPY")){
					// The part of targetAuth.pwd after the first '+' is parsed as the sender SMP
					// id, so "A+12" gives 12. A value without '+' throws and ends in the outer
					// catch.
					long senderID = Long.valueOf(sche.targetAuth.pwd.split("[+]")[1]);
					// The SMP wrapper is looked up before confirmation; on yes it is deleted right
					// after the schedule.
					DummySMP smp = parent.getCurrentDevice().getSMP(senderID);
					int result = 	msg.showConfirmDialog(parent
							.getProperty("configSnapshot_scheduleMsgDelConfirm")+" ?", parent.getProperty("notificationDialogTitle_Question"),
							JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
					if(result==JOptionPane.YES_OPTION){
						ArrayList removeList = new ArrayList();
						removeList.add(sche);
						ScheduleMgr scheduleMgr = ToolLib.getScheduleMgr(parent,sche);
						ToolLib.delSchedules(parent, scheduleMgr, removeList);
						ToolLib.delSMP(parent,smp.getRealSMP());
					}
				} else{
					// All other types use a different confirmation text and delete only the
					// schedule.
					int result = 	msg
							.showConfirmDialog(parent.getProperty("configSnapshot_scheduleMsgDelHappen"), parent.getProperty("notificationDialogTitle_Question"), JOptionPane.YES_NO_OPTION,
									JOptionPane.QUESTION_MESSAGE);
					if(result==JOptionPane.YES_OPTION){
						ArrayList removeList = new ArrayList();
						removeList.add(sche);
						ScheduleMgr scheduleMgr = ToolLib.getScheduleMgr(parent,sche);
						ToolLib.delSchedules(parent, scheduleMgr, removeList);
					}
				}
				// Refreshes through the scheduler panel without a device reload, even when the
				// user answered no.
				parent.getSchedulerPanel().refresh(false);
				return ;
			}

			// Everything below is the edit path.
			Schedule delSche = null, splitSche = null;
			ScheduleMgr scheduleMgr = ToolLib.getScheduleMgr(parent,sche);
			// When a prune (DELBAT) or CREATEBATS schedule is passed, the edit switches to the
			// group's CREATEBAT schedule. If there is none, sche stays as passed.
			if (sche != null && (sche.bu_type.equalsIgnoreCase("DELBAT") || sche.bu_type
					.equalsIgnoreCase("CREATEBATS"))) {
				Iterator it = scheduleMgr.getSchedules().iterator();
				while (it.hasNext()) {
					Schedule checkCreateSs = (Schedule) it.next();
					if (checkCreateSs.bu_type.equalsIgnoreCase("CREATEBAT")
							&& checkCreateSs.group == sche.group) {
						sche = checkCreateSs;
						break;
					}
				}
			}
			// Finds the group's prune schedule; delSche stays null when the group has none.
			Iterator it = scheduleMgr.getSchedules().iterator();
			while (it.hasNext()) {
				Schedule delSs = (Schedule) it.next();
				if (delSs.bu_type.equalsIgnoreCase("DELBAT")
						&& delSs.group == sche.group) {
					delSche = delSs;
					break;
				}
			}
			// A STARTSYNC schedule may have a THENSPLIT partner in the same group; on save it
			// receives the same rules.
			boolean hasSplitDate = false;
			if (sche.bu_type.equalsIgnoreCase("STARTSYNC")) {
				Iterator it1 = scheduleMgr.getSchedules().iterator();
				while (it1.hasNext()) {
					Schedule checkSplitSs = (Schedule) it1.next();
					if (checkSplitSs.bu_type.equalsIgnoreCase("THENSPLIT")
							&& checkSplitSs.group == sche.group) {
						splitSche = checkSplitSs;
						hasSplitDate = true;
						break;
					}
				}
			}
			// Edit path for the main volume-copy and async schedules, through NewRuleDialogVM.
			if( isVolumeCopyMainSche(sche)||
					sche.bu_type.equals("STARTASYNCSNAP") || sche.bu_type.equals("STARTASYNC")){// Modify volume copy // Modify Async
				// Slot 0 holds the schedule being edited and slot 1 its prune schedule or null;
				// the dialog is loaded from this array through setValue.
				Schedule[] cSc = new Schedule[2];
				cSc[0] = sche;
				cSc[1]=null;
				boolean isDelPruneSche =false;

				ArrayList scheduleList = new ArrayList();
				scheduleList.addAll(scheduleMgr.getSchedules());

				for(Iterator itr = scheduleList.iterator(); itr.hasNext();){
					Schedule sch = (Schedule)itr.next();
					if(sche.group==sch.group && sch.bu_type.equals("DELBAT") ){
						// The prune schedule is fetched through ToolLib.getSchedule with a key of
						// the device uid, the agent ip and the DELBAT schedule's uid.
						cSc[1] = ToolLib.getSchedule(scheduleList,new String[]{
								String.valueOf(parent.getCurrentDevice().realDevice.uid),parent.getCurrentDevice().realDevice.getAgent().ip,String.valueOf(sch.uid)});
						isDelPruneSche = true;
						break;
					}
				}

				// Collects the SMP id strings of the group's schedules whose bu_type starts with
				// "STARTASYNC"; startsWith covers the listed equals cases too. Ids whose SMP is
				// not found are skipped.
				ArrayList mirrorIds = new ArrayList();

				ArrayList scheduleList2 = new ArrayList();
				scheduleList2.addAll(scheduleMgr.getSchedules());
				for(Iterator itr = scheduleList2.iterator(); itr.hasNext();){
					Schedule sch = (Schedule)itr.next();
					long senderID = 0;
					SMP smpObj = null;
					if(( sch.bu_type.equals("STARTASYNCSNAP") || sch.bu_type.equals("STARTASYNCSNAPS")
							|| sch.bu_type.startsWith("STARTASYNC") || sch.bu_type.startsWith("STARTASYNCS") )
							&& cSc[0].group==sch.group ){
						 senderID = Long.valueOf(sch.targetAuth.pwd.split("[+]")[1]);
						 smpObj = parent.getCurrentDevice().realDevice.getSMPObject(senderID);
						if(null != smpObj)
							mirrorIds.add(smpObj.getSMPIdString());
					}
				}

				ArrayList vectorRule = new ArrayList();
				ArrayList vectorPrune = new ArrayList();
				NewRuleDialogVM newVmsRuleDialog;

				// Each pass opens a new dialog. Cancel returns with nothing saved, and an empty
				// rule list reopens it silently. With a prune schedule, a type-3 ("More than N")
				// count above maxSnapshotCountPerVolume shows an error and reopens it: with a
				// maximum of 32, 40 is refused and 32 is accepted.
				while(true){
					vectorRule.clear();
					vectorPrune.clear();
					newVmsRuleDialog = new NewRuleDialogVM(parent, "", mirrorIds,false,parent.getCurrentDevice().realDevice.maxVolMirrorCountPerVolume());
					newVmsRuleDialog.setPruneFunctionEnabled(isDelPruneSche);
					newVmsRuleDialog.setValue(cSc);
					newVmsRuleDialog.setVisible(true);

					if(newVmsRuleDialog.isCancel()) return;
					vectorRule.addAll(newVmsRuleDialog.getScheduleRules());
					if(newVmsRuleDialog.isPruneFunctionEnabled())
						vectorPrune.add(newVmsRuleDialog.getPruneRule());
					if(vectorRule.size()==0)	continue;
					if( isDelPruneSche &&
							newVmsRuleDialog.getPruneRule().type==3   &&
							newVmsRuleDialog.getPruneRule().every_time >
					parent.getCurrentDevice().realDevice.maxSnapshotCountPerVolume()){
						JOptionPane.showMessageDialog(parent,parent.getProperty("message_smallThanMax")
						.replaceAll("#MAX_SI#",
								String.valueOf(parent.getCurrentDevice().realDevice.maxSnapshotCountPerVolume())),
								parent.getProperty("message_title_error"),JOptionPane.ERROR_MESSAGE);
					}else{
						break;
					}
				}

				// Saves in order: the main schedule, then the THENSPLIT partner, then the prune
				// schedule, each sent in a list through IFT_SCHEDULE_ADD, followed by a device
				// reload and refresh. If a step fails the error is shown, and the steps already
				// sent stay sent.
				try{
					// The rules are replaced in place on the Schedule object held by the manager.
					cSc[0].rules.clear();
					cSc[0].rules.addAll(vectorRule);
					ArrayList scheList = new ArrayList();
					scheList.add(sche);
					scheduleMgr.getDataServer().IFT_SCHEDULE_ADD(scheList);

					// vectorRule is reused as the send list. splitSche.rules has already copied
					// the rule references, so clearing vectorRule does not empty them.
					if(hasSplitDate&&splitSche!=null){
						splitSche.rules.clear();
						splitSche.rules.addAll(vectorRule);
						vectorRule .clear();
						vectorRule.add(splitSche);
						scheduleMgr.getDataServer().IFT_SCHEDULE_ADD(vectorRule);
					}


					// The prune rules go onto delSche, the DELBAT schedule found earlier, and it
					// is sent on its own.
					if(newVmsRuleDialog.isPruneFunctionEnabled()){
						delSche.rules.clear();
						delSche.rules.addAll(vectorPrune);
						vectorPrune .clear();
						vectorPrune.add(delSche);
						scheduleMgr.getDataServer().IFT_SCHEDULE_ADD(vectorPrune);
					}
					parent.getCurrentDevice().updateSchedules();
					refresh(false);
				}catch(Exception ex){
					Tool.printDebugMsg("schedule setting failed ", ex);
					JOptionPane.showMessageDialog(parent, parent
							.getProperty("SnapshotSchedule_Msg_AddScheduleTakeSIFail"), parent
							.getProperty("MessageTitleError"), JOptionPane.ERROR_MESSAGE);
				}
				return ;
			}else if(sche.bu_type.equals("VOLUMECOPY")){
				System.out.println("[Dev Test] Edit Location 2");
				// Volume copy schedules are edited in the reused ruleDialogVC.
				ruleDialogVC.showSchedule(sche);
				return ;
			}else {//Edit SCHEDULE
				System.out.println("[Dev Test] Edit Location 3");
				// The "supportNewScheUI" setting must equal the string "true" to use
				// NewRuleDialog; any other value falls back to ruleDialog.showSchedule(sche, 1).
				if (parent.getSets("supportNewScheUI").equals("true")) {

					Schedule[] cSc = new Schedule[2];
					cSc[0] = sche;
					cSc[1] = delSche;

					// The dialog gets the main schedule's targetAuth.pwd first, then that of every
					// CREATEBATS schedule in the same group taken from the data server's schedule
					// list.
					ArrayList cl = new ArrayList();
					cl.add(sche.targetAuth.pwd);

					for (Iterator itr = scheduleMgr.getDataServer().schedules.iterator(); itr.hasNext();) {
						Schedule clearSch = (Schedule) itr.next();
						if (clearSch.bu_type.equalsIgnoreCase("CREATEBATS")
								&& clearSch.group == sche.group) {
							cl.add(clearSch.targetAuth.pwd);
						}
					}

					ArrayList vectorSchedule = null;
					ArrayList vectorPrune = null;
					// Each pass opens a new dialog and reuses the cleared lists. Cancel returns. A
					// type-3 prune count above the device maximum shows an error and retries, and
					// an empty rule list retries silently. Here the count is checked whether or
					// not the group has a prune schedule.
					for (;;) {
						if (null == vectorSchedule) {
							vectorSchedule = new ArrayList();
						}else {
							vectorSchedule.clear();
						}

						if (null == vectorPrune) {
							vectorPrune = new ArrayList();
						}else {
							vectorPrune.clear();
						}

						NewRuleDialog newRuleDialog = new NewRuleDialog(parent, "", cl,false,parent.getCurrentDevice().realDevice.maxSnapshotCountPerVolume());
						newRuleDialog.setValue(cSc);
						newRuleDialog.setVisible(true);
						if (newRuleDialog.isCancel()) return;
						if (newRuleDialog.getPruneRule().type == 3
								&& newRuleDialog.getPruneRule().every_time >
						parent.getCurrentDevice().realDevice.maxSnapshotCountPerVolume()) {

							JOptionPane.showMessageDialog(parent, parent.getProperty("message_smallThanMax")
								.replaceAll("#MAX_SI#",
										String.valueOf(parent.getCurrentDevice().realDevice.maxSnapshotCountPerVolume())),
										parent.getProperty("message_title_error"),JOptionPane.ERROR_MESSAGE);
						}else {
							vectorSchedule.addAll(newRuleDialog.getScheduleRules());
							vectorPrune.add(newRuleDialog.getPruneRule());
							if (vectorSchedule.size()==0) continue;
							break;
						}
					}

					// Add snapshot
					try {

						// The main schedule's rules are replaced, and it is sent on its own.
						cSc[0].rules.clear();
						cSc[0].rules.addAll(vectorSchedule);
						vectorSchedule .clear();
						vectorSchedule.add(cSc[0]);
						scheduleMgr.getDataServer().IFT_SCHEDULE_ADD(vectorSchedule);

						if (cSc[1] != null) { // a group may have no prune (DELBAT) schedule
							cSc[1].rules.clear();
							cSc[1].rules.addAll(vectorPrune);
							vectorPrune.clear();
							vectorPrune.add(cSc[1]);
							scheduleMgr.getDataServer().IFT_SCHEDULE_ADD(vectorPrune);
						}

						// The device reloads its schedules before the scheduler panel refreshes,
						// so the tables show the saved values.
						parent.getCurrentDevice().updateSchedules();
						parent.getSchedulerPanel().refresh(false);


					} catch (Exception ex) {
						ex.printStackTrace();
						JOptionPane.showMessageDialog(parent, parent
							.getProperty("SnapshotSchedule_Msg_AddScheduleTakeSIFail"), parent
							.getProperty("MessageTitleError"), JOptionPane.ERROR_MESSAGE);
					}
				}
				else {
					ruleDialog.showSchedule(sche, 1);
				}
			}
		} catch (Exception e1) {
			// Also reached from parse or lookup failures, not only connection errors, but the
			// message shown is always the server-connection one.
			Tool.printDebugMsg("", e1);
			JOptionPane.showMessageDialog(this, parent.getProperty("configSnapshot_scheduleMsgSeverConError"),
					parent.getProperty("MessageTitleError"), JOptionPane.ERROR_MESSAGE);
			return;
		}
	}



	/**
	 * Selects the row under the pointer and shows the event popup for popup triggers or the right
	 * button. Unlike table_schedules_mouseClicked, e must be non-null here, because isPopupTrigger
	 * is called on it.
	 */
	public void table_event_mouseClicked(MouseEvent e) {
		int selectRow = table_event.getSelectedRow();
		int colUnderPointer = 0;
		if (e != null) {
			selectRow = this.table_event.rowAtPoint(new Point(e.getX(), e.getY()));
			colUnderPointer = this.table_event.columnAtPoint(new Point(e.getX(), e.getY()));
		}
		table_event.changeSelection(selectRow, colUnderPointer, false, false);
		if (e.isPopupTrigger() || e.getButton() == e.BUTTON3 ) {
			maybeShowPopup(e);
		}

	}


	/**
	 * Highest event index in the manager's list, or 0 when it is empty; for indexes 3, 7 and 5 it
	 * returns 7. The value is narrowed to int.
	 */
	private int getMaxEventIndex(ScheduleMgr schedule) {
		int max = 0;
		Iterator itrEvent = schedule.getScheduleEventList().iterator();

		while (itrEvent.hasNext()) {
			nEvent event = (nEvent) itrEvent.next();
			if (event.index > max) max = (int) event.index;
		}
		return max;
	}


	/**
	 * Builds a new popup on each call. Export is always offered, and the clear options are added
	 * only for a non-empty log and a user level other than 2.
	 */
	private void maybeShowPopup(final MouseEvent e) {
        if (e.isPopupTrigger() || e.getButton() == e.BUTTON3 ) {
            JPopupMenu popup = new JPopupMenu();
            final DefaultTableModel tableModel = (DefaultTableModel)table_event.getModel() ;
            // A size is never negative, so the export item is added whenever the model exists,
            // including for an empty log.
            if (tableModel != null && tableModel.getDataVector().size() >= 0) {
                // popup:Export All Log
                JMenuItem exportAllLogMenuItem = new JMenuItem(parent.getProperty("EvtPaneMnuEvtToFile"));
                exportAllLogMenuItem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        String filename;
                        // The chooser starts in the process's working directory.
                        JFileChooser fileSelector = new JFileChooser(".");
                        fileSelector.setFileFilter(new OutputFileFilter("txt", "Text Files"));

                        int ret = fileSelector.showSaveDialog(parent);
                        if (ret == JFileChooser.APPROVE_OPTION) {
                            filename = fileSelector.getSelectedFile().toString();
                            // ".txt" is added unless the name already ends with it in any case:
                            // "log" becomes "log.txt", and "LOG.TXT" is kept.
                            if (!filename.toLowerCase().endsWith(".txt")) {
                                filename += ".txt";
                            }

                            File f = new File(filename);
                            PrintWriter writer;
                            try {
                                // Uses the local time zone, unlike the GMT DATE_FMT used for BAT
                                // times.
                                SimpleDateFormat logNameDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                // FileOutputStream truncates an existing file, and every line ends
                                // with "\r\n".
                                writer = new PrintWriter(new FileOutputStream(f), true);
                                writer.write(parent.getProperty("Time") + ":" + logNameDateFormat.format(new Date()) + "\r\n");
                                writer.write(parent.getProperty("EvtPaneLogFileModelName") + ":"+ parent.getCurrentDevice().getModelName() + "\r\n");
                                // The device serial number is written in hexadecimal.
                                writer.write(parent.getProperty("EvtPaneLogFileSN") + ":"+ Long.toHexString(parent.getCurrentDevice().getSerialNumber()) + "\r\n");

                                // An empty controller name is written as the localized "N/A".
                                writer.write(parent.getProperty("EvtPaneLogFileCtlrName") + ":"
                                             + (parent.getCurrentDevice().ctlrParameter.
                                                controllerParam.getControllerName().compareTo("") ==
                                                0 ? parent.getProperty("N/A") : parent.
                                                getCurrentDevice().ctlrParameter.controllerParam.getControllerName()) + "\r\n\r\n");
                                // Fixed-width columns, left-aligned: 16 characters for index, 18
                                // for type and 30 for time, then the description.
                                writer.write(String.format("%-16s%-18s%-30s%s",
                                							"Index",
                                            				"Type",
                                            				"Time",
                                            				"Description"
                                            				) + "\r\n" );
                                Iterator itr = tableModel.getDataVector().iterator();
                                while (itr.hasNext()) {
                                	Vector row = (Vector)itr.next();
                                	// Cell 0 is enough because every cell of the row holds the
                                	// same event.
                                	nEvent  ev = (nEvent)row.get(0);
									writer
											.write(String
													.format(
															"%-16s%-18s%-30s%s",
															ev.index + "",
															ev.getTypeString(),
															logNameDateFormat.format(new Date(ev.time)),
															ev.msg
															) + "\r\n" );
                                }

                                writer.close();
                            }
                            catch (IOException ioe) {
                                Tool.printDebugMsg(ioe);
                                ioe.printStackTrace();
                            }
                        }
                    }
                });
                popup.add(exportAllLogMenuItem);
            }

			if (tableModel != null
					&& tableModel.getRowCount() > 0
					&& table_event.getRowCount() > 0
					&& parent.UserLevel!=2) {

                JMenu clearOptionMenu = new JMenu(parent.getProperty("EvtPaneMnuClearLogOpt"));

                JMenuItem clearAllLogMenuItem = new JMenuItem(parent.getProperty("EvtPaneMnuClearAllLogOpt"));
                clearAllLogMenuItem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        deleteScheduleEvent();
                    }
                });
                clearOptionMenu.add(clearAllLogMenuItem);

			// The selected row's event decides which manager to clear and the index bound for
			// "clear before".
			nEvent event = (nEvent)tableModel
							.getValueAt(table_event.getSelectedRow(), 0);//index
					final ScheduleMgr mgr =
							ToolLib.getScheduleMgr(parent,event);
					final long index = event.index;

                JMenuItem clearBeforeLogMenuItem = new JMenuItem(parent.
                    getProperty("configSnapshot_scheduleMsgClearLog"));
                // Removes the events on the server first, then locally through clearViewLog, and
                // disables the static event popup. Errors are only logged, so a server failure
                // leaves the local list as it was.
                clearBeforeLogMenuItem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        try{
                        mgr.getDataServer().IFT_REMOVE_EVENT((int)index);
                        clearViewLog(mgr,index);
                        popmenu_event.setEnabled(false);
                        }catch(Exception ex){
                        	Tool.printDebugMsg("",ex);
                        }
                    }
                });
                clearOptionMenu.add(clearBeforeLogMenuItem);
                popup.add(clearOptionMenu);

            }
            popup.show(e.getComponent(),
                       e.getX(), e.getY());
        }
    }

	/**
	 * Clears the log of every manager on a SwingWorker thread while a progress message is shown.
	 * The progress dialog is made visible after the worker starts and is hidden by the worker when
	 * it finishes.
	 */
	private void deleteScheduleEvent(){
		parent.showProgressMessage(parent
				.getProperty("message_clearScheduleEvent"), 20);
		(new SwingWorker(){
			public Object construct(){
				// Works on a copy of the manager collection so changes to the map do not disturb
				// the loop.
				ArrayList cloneScheduleList = new ArrayList(parent.scheduleServerList.values());
				for(Iterator itr = cloneScheduleList.iterator(); itr.hasNext();){
					ScheduleMgr scheduleMgr = (ScheduleMgr)itr.next();
					try{
							parent.showProgressMessage(parent
									.getProperty("message_clearScheduleEvent"), 20);
							// Asks the server to remove events using the manager's highest local
							// index as the bound, and then empties the local list.
							scheduleMgr.getDataServer().IFT_REMOVE_EVENT(
								getMaxEventIndex(scheduleMgr));

							scheduleMgr
									.getScheduleEventList().clear();
							parent.showProgressMessage(parent
									.getProperty("message_clearScheduleEvent"), 60);
							DefaultTableModel model = (DefaultTableModel)table_event.getModel();
							Vector vec = model.getDataVector();
							vec.clear();

							parent.showProgressMessage(parent
									.getProperty("message_clearScheduleEvent"), 80);

					}	catch(Exception ex){
						// A failure for one manager is logged and the loop goes on with the next,
						// so that manager's local events remain.
						Tool.printDebugMsg("",ex);
					}

				}
				parent.getProgressMessage().setVisible(false);
				revalidate();
				repaint();
				return this;
			}
		}).start();
		parent.getProgressMessage().setVisible(true);
	}

	/**
	 * An index of 0 empties the manager's list. Otherwise events with index up to and including
	 * the bound are removed: with bound 5, events 3, 5 and 8 leave only 8. initEvent then rebuilds
	 * the table, which also calls initScheduleEvent on every manager.
	 */
	public void clearViewLog(ScheduleMgr mgr,long index) {
		Tool.printDebugMsg("clearViewLog, index "+index);
		if(index==0){
			mgr.getScheduleEventList().clear();
		}else{
			Iterator itr = mgr.getScheduleEventList().iterator();
						while (itr.hasNext()) {
							nEvent event = (nEvent) itr.next();
							if(event.index <= index)	mgr.getScheduleEventList().remove(event);
						}
		}

		initEvent();
		this.table_event.revalidate();
		this.table_event.repaint();
	}

	/**
	 * Draws BAT columns 6 and 7, whose values are numbers of seconds in string form. The seconds
	 * are added to Device.BASETIME and converted to milliseconds before formatting with DATE_FMT.
	 */
	class MyRenderer2 extends DefaultTableCellRenderer {

			public Component getTableCellRendererComponent(
					JTable tab, Object ob, boolean isSelected, boolean hasFocus, int row,
					int col) {
					super.getTableCellRendererComponent(tab, ob, isSelected, hasFocus,
							row, col);
						// A trailing '+' after at least one digit marks a scheduled time: "100+"
						// is read as 100 and shown with "(Scheduled)". A value of 0 or less shows
						// "Not Actived".
						if(col==6){
							boolean isScheduled = false;
							String dataStr = ob.toString();
							long ttt = -1;
							if (dataStr.indexOf("+") > 0) {
								ttt = Integer.parseInt(dataStr.substring(0,
										dataStr.length() - 1));
								isScheduled = true;
							} else
								ttt = Integer.parseInt(dataStr);

							if (ttt > 0) {
								long tt = (ttt + Device.BASETIME) * 1000;
								Date d = new Date(tt);

								if (isScheduled)
									setText(DATE_FMT.format(d) + "(Scheduled)");
								else
									setText(DATE_FMT.format(d));

							} else
								setText("Not Actived");
						}
						// The modification-time column; a value of 0 or less shows "No Modified".
						// Values outside int range fail in Integer.parseInt.
						if(col==7){
							long ttt =(long) Integer.parseInt(ob.toString());
							if (ttt > 0) {
								long tt = (ttt + Device.BASETIME) * 1000;
								Date d = new Date(tt);
								setText(DATE_FMT.format(d));
							}else{
								setText("No Modified");
							}
						}
					return this;
			}
	}
	/**
	 * Repaints just one table cell when an animated icon delivers a frame. While neither ABORT nor
	 * ALLBITS is set, imageUpdate returns true and keeps receiving frames, so a looping animation
	 * keeps redrawing its cell.
	 */
	class CellImageObserver implements ImageObserver {

        JTable tab; int col, row;

        CellImageObserver(JTable tab, int row, int col) {
            this.tab = tab; this.col = col; this.row = row;
        }

        public boolean imageUpdate(Image img, int info, int x, int y,
                               int w, int h) {
            if ((ALLBITS & info) != 0 || (FRAMEBITS & info)!=0) {
                Rectangle r = tab.getCellRect(row, col, false);
                tab.repaint(r);
            }
            return ((ABORT | ALLBITS) & info) == 0;
    }
    }
	/**
	 * Draws event rows: column 0 an icon by event type, 1 the index, 2 a fixed English type name,
	 * 3 the local time, 4 the message. One renderer paints every cell, so a branch that sets
	 * neither icon nor text keeps what the previous cell left.
	 */
	class TableEventLogCellRender extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(
				JTable tab, Object ob, boolean isSelected, boolean hasFocus, int row,	    int col) {
			super.getTableCellRendererComponent(tab, ob, isSelected, hasFocus, row, col);
			nEvent event = (nEvent)ob ;

			// Negative types use animated icons, each given an observer that repaints this cell;
			// positive types use static icons.
			if(col == 0 ) {
				ImageIcon icon = null;
				switch(event.type ){
				case -6:
				case -5:
					icon = parent.getImageIcon("scheduleVolMirrorBlinkIcon");
					icon.setImageObserver( new CellImageObserver(tab, row, col) );
					setIcon(icon);
					setText("");
					break ;
				case -4:
				case -1:
					icon = parent.getImageIcon("scheduleEventCreateBlinkIcon");
					icon.setImageObserver( new CellImageObserver(tab, row, col) );
					setIcon(icon);
					setText("");
					break ;
				case -2:
					icon = parent.getImageIcon("scheduleEventDelBlinkIcon");
					icon.setImageObserver( new CellImageObserver(tab, row, col) );
					setIcon(icon);
					setText("");
					break ;
				case 1:
					setIcon(parent.getImageIcon("scheduleEventCreateIcon"));
					setText("");
					break ;
				case 2:
					setIcon(parent.getImageIcon("scheduleEventDelIcon"));
					setText("");
					break ;
				case 3:
					setIcon(parent.getImageIcon("scheduleEventErrorIcon"));
					setText("");
					break ;
				case 4:
				case 5:
				case 6:
				case 9:
					setIcon(parent.getImageIcon("scheduleVolMirrorIcon"));
					setText("");
					break ;
				case 7:
					setIcon(parent.getImageIcon("scheduleSyncErrorIcon"));
					setText("");
					break ;
				case 8:
					setIcon(parent.getImageIcon("scheduleVolCopyIcon"));
					setText("");
					break ;
				default:
					break ;
				}
			}else if (col == 1){
				setIcon(null);
				// Rendered even though the column has zero width, so the index is still in the
				// view.
				setText(String.valueOf(event.index));
			}else if (col == 2) {
				switch(event.type ){
					case 1:
							setIcon(null);
							setText("Take Snapshot");
							setToolTipText("Take Snapshot");
							break ;
					case 2:
							setIcon(null);
							setText("Prune Snapshot");
							setToolTipText("Prune Snapshot");
							break ;
					case 3:
					case 7:
							setIcon(null);
							setText("Error");
							setToolTipText("Error");
							break ;
					case 4:
							setIcon(null);
							setText("Sync Volume");
							setToolTipText("Sync Volume");
							break ;
					case 5:
							setIcon(null);
							setText("Split Volume");
							setToolTipText("Split Volume");
							break ;
					case 6:
							setIcon(null);
							setText("Sync+Split Volume");
							setToolTipText("Sync+Split Volume");
							break;
					case 8:
							setIcon(null);
							setText("Copy Volume");
							setToolTipText("Copy Volume");
							break ;
					case 9:
							setIcon(null);
							setText("Async Volume");
							setToolTipText("Async Volume");
							break ;
					default:
							break ;
				}
			}else if (col == 3) {
				// A new formatter per cell, in local time; event.time is taken as epoch
				// milliseconds.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy MMM dd HH:mm:ss");
				setText(dateFormat.format(new Date(event.time)));
				setToolTipText(dateFormat.format(new Date(event.time)));
				setIcon(null);
			}else if (col == 4) {
				setIcon(null);
				setText(event.msg);
				setToolTipText(event.msg);
			}
			return this;
		}
	}

	/**
	 * Draws the prune table. Every schedule shown must have at least one rule, because several
	 * columns read rules.get(0).
	 */
	class TableRulesCellRender extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(
				JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
					column);
			Schedule sche = (Schedule) value;
			if (column == 0) {
				setText(" ");
				setIcon(parent.getImageIcon("listViewOnlyIcon"));
			}

			if (column == 1) {
				setText(((Rule) sche.rules.get(0)).name);
				setIcon(null);
			} else if (column == 2) {
				setIcon(null);
				String DIS ="";
				// CREATEBAT is labelled "create"; every other bu_type in this table is labelled
				// "prune".
				if (sche.bu_type.equals("CREATEBAT")) DIS = "create";
				else DIS = "prune";
				Rule r = (Rule) sche.rules.get(0);
				switch (r.type) {
				case 0:
					DIS += ", Once";
					break;
				case 1:
					DIS += ", Interval";
					break;
				case 2:
					DIS += ", Repeatedly";
					break;
				case 3:
					DIS += ", More than " + r.every_time;
					break;
				// every_time counts seconds. It becomes minutes, then hours when at least 60
				// minutes, then days when at least 24 hours, with integer division: 1800 gives 30
				// Minute(s), 5400 gives 1 Hour(s), 172800 gives 2 Day(s).
				case 4:
					int unit = r.every_time;
					String ss = " Minute(s)";
					unit /= 60;
					if (unit >= 60) {
						unit = unit / 60;
						if (unit < 24) ss = " Hour(s)";
						else {
							unit = unit / 24;
							ss = " Day(s)";
						}
					}
					DIS += ", Expire before " + String.valueOf(unit) + ss;
					break;
				default:
					setText("Unknown");
					break;
				}
				setText(DIS);
			} else if (column == 3) {
				setIcon(null);
				// Status codes: 0 finished, 1 on schedule, 2 running (the label depends on
				// bu_type), 3 error, 4 disabled; anything else is blank.
				switch (sche.status) {
				case 0:
					setText(parent
							.getProperty("SnapshotSchedule_PruneRuletable_Finish"));
					break;
				case 1:
					setText(parent
							.getProperty("SnapshotSchedule_PruneRuletable_OnSche"));
					break;
					case 2:
						if(sche.bu_type.startsWith("CREATEBAT"))
							setText(parent
								.getProperty("SnapshotSchedule_PruneRuletable_CreateBAT"));
						else if(sche.bu_type.startsWith("DELBAT"))
							setText(parent
								.getProperty("SnapshotSchedule_PruneRuletable_DelBAT"));
						else if(sche.bu_type.equals("VOLUMECOPY"))
							setText(parent.getProperty("SnapshotSchedule_PruneRuletable_Copying"));
						else
							setText(parent.getProperty("SnapshotSchedule_PruneRuletable_Syncing"));
						break;
					case 3:
						setText(parent
								.getProperty("SnapshotSchedule_PruneRuletable_Error"));
						break;
					case 4:
						setText(parent
								.getProperty("SnapshotSchedule_PruneRuletable_Disable"));
						break;
					default:
						setText("");
					}
			} else if (column == 4) {
				setIcon(null);
				// Times are epoch milliseconds, and a value of 0 or less shows blank.
				if (sche.last_time <= 0)
					setText("");
				else
					setText(Rule.FORMAT_TIME2.format(new Date(sche.last_time)));
			} else if (column == 5) {
				setIcon(null);
				if (sche.next_time <= 0)
					setText("");
				else
					setText(Rule.FORMAT_TIME2.format(new Date(sche.next_time)));
			} else if (column == 6) {
				setIcon(null);
				Rule r = (Rule) sche.rules.get(0);
				// Only interval rules (type 1) show their from–to time window.
				if (r.type == 1)
					setText(Rule.FORMAT_TIME.format(new Date(r.interval_from_time)) + " ~ "
							+ Rule.FORMAT_TIME.format(new Date(r.interval_to_time)));
				else
					setText("");
			} else if (column == 7) {
				setIcon(null);
				Rule r = (Rule) sche.rules.get(0);
				if (r.type != 0) {
					Calendar cal = Calendar.getInstance();

					// Periods: 1 every N hours; 2 daily, where every_time is minutes after
					// midnight (570 gives 09:30 through FORMAT_HOUR); 3 weekly, where every_time
					// is a Calendar DAY_OF_WEEK value; 4 monthly on day every_time.
					switch (r.period) {
					case 1:
						String hour = ntool.Tool.num2str(r.every_time, 2, 10, ' ');
						setText("Every " + hour + " Hour");
						break;
					case 2:
						int h = r.every_time / 60;
						int m = r.every_time % 60;
						cal.set(Calendar.HOUR_OF_DAY, h);
						cal.set(Calendar.MINUTE, m);
						setText("Daily on " + Rule.FORMAT_HOUR.format(cal.getTime()));
						break;
					case 3:
						cal.set(Calendar.DAY_OF_WEEK, r.every_time);
						setText("Weekly on " + Rule.FORMAT_WEEK.format(cal.getTime()));
						break;
					case 4:
						String day = ntool.Tool.num2str(r.every_time, 2, 10, ' ');;
						setText("Monthly on " + day);
						break;
					default:
						setText("");
					}
				} else {
					setText("");
				}
			} else if (column == 8) {
				setIcon(null);
				Rule r = (Rule) sche.rules.get(0);
				setText(Rule.FORMAT_TIME2.format(new Date(r.on_time)));
			}

			return this;
		}
	}

	/**
	 * Draws the schedule table: icon, name, target, type, status, last and next start, interval,
	 * period and start time. The manager lookup runs for every cell, although only column 2 uses
	 * it.
	 */
	class TableSchedulesCellRender extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(
				JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
					column);
			Schedule sche = (Schedule) value;
			ScheduleMgr schmgr = ToolLib.getScheduleMgr(parent, sche);
			/* Use fig to express selecting status
			*/
			if (column == 0) {
				setText(" ");
				if(isSelected)	setIcon(parent.getImageIcon("listViewSelectedIcon"));
				else setIcon(parent.getImageIcon("listViewIcon"));
			}

			/* Show rule name as schedule name */
			if (column == 1) {
				setIcon(null);
				setText(((Rule) sche.rules.get(0)).name);
			}

			// Column 2 names the schedule's target. Async schedules list every SMP of the group, a
			// main volume-copy or VOLUMECOPY schedule shows its single SMP, and any other schedule
			// lists the snapshot volumes of the group's CREATEBAT and CREATEBATS schedules.
			if (column == 2) {
				setIcon(null);
				ArrayList ids = new ArrayList();
				ArrayList scheduleList = new ArrayList();
				scheduleList.addAll(schmgr.getSchedules());
				if(ToolLib.isAsyncSche(sche)){
					// STARTASYNCSNAP schedules collect only STARTASYNCSNAP and STARTASYNCSNAPS in
					// the group. Other async schedules collect every bu_type starting with
					// "STARTASYNC", which includes the snap types.
					boolean isAsync = sche.bu_type.startsWith("STARTASYNCSNAP");
					for(Iterator itr = scheduleList.iterator(); itr.hasNext();){
						Schedule sch = (Schedule)itr.next();
						if((isAsync && ( sch.bu_type.equals("STARTASYNCSNAP") || sch.bu_type.equals("STARTASYNCSNAPS") ) ||
						!isAsync && ( sch.bu_type.startsWith("STARTASYNC") || sch.bu_type.startsWith("STARTASYNCS") )
						)			&& sche.group==sch.group ){
							ids.add(sch.targetAuth.pwd.toUpperCase());
						}
					}
					if(ids.size()>0){
						StringBuffer BASnameStr = new StringBuffer();
						for(int m=0; m< ids.size(); m++){
							// The id after '+' selects the SMP. Each match adds " name (id),",
							// keeping the final comma, and "N/A" is shown when no SMP is found.
							long senderID = Long.valueOf(ids.get(m).toString().split("[+]")[1]);
							SMP virtual = parent.getCurrentDevice().realDevice.getSMPObject(senderID);
							if(null != virtual){
								BASnameStr.append(" " + virtual.getName() + " (" + virtual.getSMPIdString() + "),");

							}
						}
						if (BASnameStr.length() > 0)
							setText(parent.getProperty("SnapshotSchedule_PruneRuletable_SMP")+ ":" + BASnameStr.toString());
						else
							setText("N/A");
					}else{
						setText("N/A");
					}
				}else if(ToolLib.isVMMainSche(sche) || sche.bu_type.equals("VOLUMECOPY") ){
					// A parse failure is printed, and the cell keeps the text the superclass set
					// from the schedule itself.
					try{
					long senderID = Long.valueOf(sche.targetAuth.pwd.split("[+]")[1]);
						SMP virtual = parent.getCurrentDevice().realDevice.getSMPObject(senderID);
						if(null!=virtual)
							setText( parent.getProperty("SnapshotSchedule_PruneRuletable_SMP")+ ": "+  virtual.getName() +", (" + virtual.getSMPIdString() +")");
						else
							setText("N/A");
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				else{
					for (Iterator itr = scheduleList.iterator(); itr.hasNext();) {
						Schedule sch = (Schedule) itr.next();
						if((sch.bu_type.equals("CREATEBAT") || sch.bu_type.equals("CREATEBATS") )
							&& sch.group==sche.group )
							ids.add(0,sch.targetAuth.pwd.toUpperCase());

					}
					if(ids.size()>0){
						StringBuffer BASnameStr = new StringBuffer();
						for(int m=0; m< ids.size(); m++){
							// Here the whole targetAuth.pwd is parsed as the BAS id, unlike the
							// '+'-split form used for SMPs.
							long senderID = Long.valueOf((String)ids.get(m));
							BAS bas = parent.getCurrentDevice().realDevice.getBASObject(senderID);
							BAT vol = null;
							if (bas != null
									&& (vol = bas.getOwnVirtualVolume()) != null) {
								BASnameStr.append(" " + bas.getOwnSAS().getName()+", "  + vol.getName() + " (" + vol.getBATIdString() + "),");
							}
						}
						if (BASnameStr.length() > 0)
							setText(parent.getProperty("SnapshotSchedule_PruneRuletable_BAS")+ ":" + BASnameStr.toString());
						else
							setText("N/A");
					}else{
						setText("N/A");
					}
				}


			} else if (column == 3) {
				// The icon shows the rule type: 1 interval, 0 once, 2 repeatedly; other types get
				// no icon.
				Rule rule =(Rule) sche.rules.get(0);
				if(rule.type==1){
					setIcon(parent.getImageIcon("jobTypeInterval"));
				}else if(((Rule)sche.rules.get(0)).type==0){
					setIcon(parent.getImageIcon("jobTypeOnce"));
				}else if(((Rule)sche.rules.get(0)).type==2){
					setIcon(parent.getImageIcon("jobTypeRepeatedly"));
				}else {
					setIcon(null);
				}
				// Each known bu_type gets a label, and any other type, DELBAT included, is called
				// "Prune".
				String DIS = "";
				if (sche.bu_type.equals("CREATEBAT"))
					DIS = "Take SI";
				else if(sche.bu_type.equals("VOLUMECOPY")){
					DIS = "Volume Copy";
				}
				else if(sche.bu_type.equals("STARTSYNC")){
					DIS = "Sync";
				}else if(sche.bu_type.equals("STARTSPLIT")){
					DIS = "Split then sync";
				}else if(sche.bu_type.equals("STARTASYNC")){
					DIS = "Async";
				} else if(sche.bu_type.equals("STARTASYNCSNAP")){
					DIS = "Async and take SI";
				}
				else DIS = "Prune";
				Rule r = rule;
				switch (r.type) {
				case 0:
					DIS += ", Once";
					break;
				case 1:
					DIS += ", Interval";
					break;
				case 2:
					DIS += ", Repeatedly";
					break;
				case 3:
					DIS += ", More than " + r.every_time;
					break;
				case 4:
					// every_time is in seconds and always shown as whole days: 259200 gives "3
					// days", and anything under 86400 gives "0 days".
					DIS += ", Expire before " + String.valueOf(r.every_time / (60*60*24)) + " days";
					break;
				// An unknown rule type replaces the whole label with "Unknown".
				default:
					DIS="Unknown";
					setText(DIS);
					break;
				}
				setText(DIS);
			} else if (column == 4) {
				setIcon(null);
				// targetAuth.id is either a plain uid or a '/'-separated path whose third field is
				// the uid; "/host/7" splits into "", "host" and "7" and gives 7. Schedules whose
				// uid is not this device's show the invalid label instead of a status.
				int uid_ = -1;
				if(sche.targetAuth.id.indexOf("/")!=-1){
					uid_ = Integer.valueOf(sche.targetAuth.id.split("/")[2]);
				}else{
					uid_ = Integer.valueOf(sche.targetAuth.id);
				}
				if(uid_ != parent.getCurrentDevice().realDevice.uid ){
					setText(parent.getProperty("SnapshotSchedule_PruneRuletable_InvalidSche"));//invalid
				}
				else{
					switch (sche.status) {
						case 0:
							setText(parent.getProperty("SnapshotSchedule_PruneRuletable_Finish"));
							break;
						case 1:
							setText(parent.getProperty("SnapshotSchedule_PruneRuletable_OnSche"));
							break;
						case 2:
							if(sche.bu_type.startsWith("CREATEBAT"))
								setText(parent
									.getProperty("SnapshotSchedule_PruneRuletable_CreateBAT"));
							else if(sche.bu_type.startsWith("DELBAT"))
								setText(parent
									.getProperty("SnapshotSchedule_PruneRuletable_DelBAT"));
							else if(sche.bu_type.equals("VOLUMECOPY"))
								setText(parent.getProperty("SnapshotSchedule_PruneRuletable_Copying"));
							else
								setText(parent.getProperty("SnapshotSchedule_PruneRuletable_Syncing"));
							break;
						case 3:
							setText(parent
									.getProperty("SnapshotSchedule_PruneRuletable_Error"));
							break;
						case 4:
							setText(parent
									.getProperty("SnapshotSchedule_PruneRuletable_Disable"));
							break;
						default:
							setText("");
						}
				}
			} else if (column == 5) {
				setIcon(null);
				if (sche.last_time <= 0)
					setText("");
				else
					setText(Rule.FORMAT_TIME2.format(new Date(sche.last_time)));
			} else if (column == 6) {
				setIcon(null);
				if (sche.next_time <= 0)
					setText("");
				else
					setText(Rule.FORMAT_TIME2.format(new Date(sche.next_time)));
			} else if (column == 7) {
				setIcon(null);
				Rule r = (Rule) sche.rules.get(0);
				if (r.type == 1)
					setText(Rule.FORMAT_TIME.format(new Date(r.interval_from_time)) + " ~ "
							+ Rule.FORMAT_TIME.format(new Date(r.interval_to_time)));
				else
					setText("");
			} else if (column == 8) {
				setIcon(null);
				Rule r = (Rule) sche.rules.get(0);
				if (r.type != 0) {
					Calendar cal = Calendar.getInstance();

					switch (r.period) {
					// Period 0 shows every_time as minutes: 90 becomes "1 Hour " through integer
					// division, and 45 stays "45 Minute ".
					case 0:
						int mins = Integer.valueOf(ntool.Tool.num2str(r.every_time, 2, 10,
								' ').trim());
						if(mins >=60) setText(mins/60+" Hour ");
						else setText(mins + " Minute ");
						break;
					case 1:
						String hour = ntool.Tool.num2str(r.every_time, 2, 10, ' ');
						setText("Every " + hour + " Hour");
						break;
					case 2:
						int h = r.every_time / 60;
						int m = r.every_time % 60;
						cal.set(Calendar.HOUR_OF_DAY, h);
						cal.set(Calendar.MINUTE, m);
						setText("Daily on " + Rule.FORMAT_HOUR.format(cal.getTime()));
						break;
					case 3:
						cal.set(Calendar.DAY_OF_WEEK, r.every_time);
						setText("Weekly on " + Rule.FORMAT_WEEK.format(cal.getTime()));
						break;
					case 4:
						String day = ntool.Tool.num2str(r.every_time, 2, 10, ' ');;
						setText("Monthly on " + day);
						break;
					default:
						setText("");
					}
				} else {
					setText("");
				}
			} else if (column == 9) {
				setIcon(null);
				Rule r = (Rule) sche.rules.get(0);
				setText(Rule.FORMAT_TIME2.format(new Date(r.on_time)));
			}

			return this;
		}
	}

	/**
	 * Opens this pane in the main view when its tree node is selected by a level-0 user.
	 */
	class NaviTreeSelectionListener implements TreeSelectionListener {

		public void valueChanged(TreeSelectionEvent e) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) ((JTree) e.getSource())
					.getLastSelectedPathComponent();
			if (node == null) return;
			Object nodeInfo = node.getUserObject();
			// The match is on the localized label, so it works only after setText has given
			// rootNode that same text.
			if ( nodeInfo.equals(parent.getProperty("agentSnapshotSch"))  &&
					parent.getUserLevel()==0) {
				parent.setCursorStartWait();
				parent.m_loadingDlg.setModal(true);
				parent.m_loadingDlg.setMyIcon(parent.getImageIcon("loadingGif"));
				// The worker refreshes the calendar, reloads the schedules and the event log, and
				// swaps this pane into parent.actionViewPane. Its finally block always hides the
				// loading dialog and resets the cursor, even after a failure.
				new SwingWorker() {
					public Object construct() {
						try {
							calendarPane.update();
							refresh(true);
							parent.actionViewPane.getViewport().removeAll();
							parent.actionViewPane.getViewport().add(ScheduleAgentPane.this);
							ScheduleAgentPane.this.revalidate();
							ScheduleAgentPane.this.repaint();
						}catch (Exception ex) {
							Tool.printDebugMsg("",ex);
							JOptionPane.showMessageDialog(parent, parent
									.getProperty("configSnapshot_scheduleMsg_initFail"), parent
									.getProperty("MessageTitleError"),
									JOptionPane.ERROR_MESSAGE);
							return this;
						} finally {
							parent.m_loadingDlg.setVisible(false);
							parent.setCursorStopWait();
						}
						return this;
					}
				}.start();

				// The loading dialog was made modal above, so this call blocks the handler until
				// the worker's finally hides it.
				parent.m_loadingDlg.setVisible(true);
			}
		}
	}
}
