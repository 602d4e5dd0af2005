/*
 * Implements a modal, two-page dialog for scheduling asynchronous mirror pairs (SMPs). The first
 * page, componentPane, lists qualifying pairs of the current device and offers option checkboxes.
 * Its Next handler checks the selection and licenses, logging into remote devices on a background
 * worker when a pair's destination is remote, and picks scheduler agents. It then collects rules
 * in NewRuleDialogVM and creates the schedules through SchedulerLib on a second worker. The other
 * page, jPanel1, shows an existing Schedule's rule and follow-up action, and initDescription
 * rebuilds its summary text whenever any input control changes. Callers open the dialog through
 * showNew or showSchedule, which reset the shared state (editRule, editSch, selSMP, the rule
 * tables) before the blocking setVisible(true).
 */
package veltevan.dialog;

import autoraidclass.Agent;
import autoraidclass.Device;
import autoraidclass.data.RemoteMediaExtent;
import autoraidclass.dataService.SMP;
import autoraidclass.dataService.dataServiceCode;

import com.borland.jbcl.control.GroupBox;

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
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerDateModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import ndmp.data.Rule;
import ndmp.data.Schedule;

import veltevan.DummySMP;
import veltevan.InternalDialog;
import veltevan.LookAndFeel.JTable;
import veltevan.MainFrame;
import veltevan.SetTextCall;
import veltevan.snapshot.CalendarPaneListener;
import veltevan.snapshot.VolumeCopyMirrorPane;
import veltevan.tool.FixedLengthDoc;
import veltevan.tool.ScheduleMgr;
import veltevan.tool.ToolLib;

import ntool.SchedulerLib;

import tool.SwingWorker;
import tool.Tool;

import xdr.XdrException;

/**
 * Besides being a dialog, it receives picked dates through notifyDate (CalendarPaneListener) and
 * relabels itself through setText (SetTextCall).
 */
public class RuleDialogVM extends InternalDialog implements CalendarPaneListener, SetTextCall{
	MainFrame parent = null;
	
	/**
	 * Five state icons loaded in jbInit and put on both radio buttons, so the two buttons draw the
	 * same custom look for normal, pressed, rollover and selected states.
	 */
	Icon rbNone,rbSelect,rbPress,rbMouseIn,rbMouseInSelect;
	/**
	 * Both renderers are built in the constructor as inner-class instances of the parent's
	 * volumeCopyMirrorPane, so they need that pane to exist first.
	 */
	VolumeCopyMirrorPane.ColorRenderer cRenderer;
	VolumeCopyMirrorPane.TimeRenderer timeRenderer;
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanel1 = new JPanel();
	BorderLayout borderLayout2 = new BorderLayout();
	BorderLayout borderLayout3 = new BorderLayout();
	JPanel jPanel3 = new JPanel();
	JButton but_cancel = new JButton();
	JLabel jLabSelectType = new JLabel();
	JComboBox cbx_type = new JComboBox();
	JLabel jLabIntervalFrom = new JLabel();
	JLabel jLabTo = new JLabel();
	JLabel jLabSelectPeriod = new JLabel();
	JComboBox cbx_period = new JComboBox();
	JComboBox cbx_todoType = new JComboBox();
	ButtonGroup actGroup = new ButtonGroup();
	
	JRadioButton syncThenSplit=new JRadioButton();
	JRadioButton splitThenSync=new JRadioButton();
	
	JLabel jLabStartOn = new JLabel();
	JLabel jLabAfterTime = new JLabel();
	JSpinner spin_from_time = new JSpinner(new SpinnerDateModel());
	JSpinner spin_to_time = new JSpinner(new SpinnerDateModel());
	JSpinner spin_ontime = new JSpinner(new SpinnerDateModel());
	GroupBox gb_schedule = new GroupBox();
	JLabel jLabel6 = new JLabel();
	JTextArea txtarea_schedule = new JTextArea();
	JTextField txt_everytime = new JTextField();
	JLabel jLabName = new JLabel();
	JTextField txt_name = new JTextField();
	/**
	 * Schedule loaded by showSchedule; showNew sets it back to null for the new-schedule path.
	 */
	Schedule editSch = null ;
	
	Schedule editPruneSch = null ;	
	/**
	 * When non-null, but_apply_actionPerformed overwrites row 0 of tabmodRules instead of
	 * appending, and the type and period handlers use its every_time to prefill txt_everytime.
	 */
	Rule editRule=null;
	Rule editPruneRule = null;	
	JScrollPane jScrollPane2 = new JScrollPane();
	
	JPanel componentPane = new JPanel();
	
	JPanel buttonPane = new JPanel();
	JPanel checkPane = new JPanel();
	JPanel optionPane = new JPanel();
	
	GroupBox groupBoxSMP=new GroupBox();
	
	JTable jTableSMP;
	DefaultTableModel defaultTableModelSMP;
	BorderLayout borderLayout4 = new BorderLayout();
	JButton butCancel = new JButton();
	JButton butNext = new JButton();
	/**
	 * Id string of the chosen pair, shown in jLabSelectSMP on the rule page; selSMPobj holds the
	 * matching object.
	 */
	String selSMP=null;
	SMP selSMPobj=null;
	JButton but_previous = new JButton();
	JCheckBox checkBoxAsync=new JCheckBox();
	JCheckBox checkBoxTakeSI=new JCheckBox();
	int effectiveValue=128;
	
	JScrollPane spanRules = new JScrollPane();
	
	/**
	 * Each row of tabRules holds one Rule object in column 0, and RuleListRenderer derives the
	 * text of every column from that object.
	 */
	JTable tabRules = null;
	public Vector tabmodRulesColumn = new Vector();//模式表列名
	public DefaultTableModel tabmodRules = new DefaultTableModel();//模式表类型
	/**
	 * Row of the last click or selection in tabRules, set by RuleList_MouseClicked; the popup's
	 * Edit and Delete actions act on this row.
	 */
	int selRuleIdx = 0;
	int selPRuleIdx = 0;
	RuleListRenderer ruleRenderer = null;
	JButton but_create = new JButton();
	JButton but_delete = new JButton();
	
	BorderLayout layPrune = new BorderLayout();
		
	public DefaultTableModel tabmodPRules = new DefaultTableModel();//模式表类型
	JLabel jLabSMP = new JLabel();
	JLabel jLabSelectSMP = new JLabel();

	JLabel jLabPrunePolicy = new JLabel();
	JTextField jTextField1 = new JTextField();
	
	/**
	 * Holds the whole number of hours for an "after" follow-up action; initDescription parses it
	 * with Integer.parseInt and leaves out the line when parsing fails.
	 */
	JTextField jTextFieldTodo = new JTextField(new FixedLengthDoc(4), "", 4);
	JLabel jLabTodoUnit = new JLabel();
	JLabel jLabel12 = new JLabel();
	
	int typeOfUse = -1;
	
	/**
	 * setText rebuilds cbx_todoType from this value, so relabelling keeps whichever of the two
	 * item lists the selected radio button implies.
	 */
	int todoType = -1;// 0: syncThenSplit 1: splitThenSync
	
	/**
	 * Remote devices keyed by device uid. The login worker in butNext_actionPerformed fills it,
	 * and later steps read it to cap snapshot counts and to build per-pair credentials.
	 */
	private HashMap<Integer, Device> devMap = new HashMap<Integer, Device>();
	
	/**
	 * True while the remote-login worker is running; butNext_actionPerformed polls it and stops
	 * waiting once the worker's finally block clears it.
	 */
	private boolean initRemote = false;

	/**
	 * Set true before the license checks and cleared by any failed login or license check;
	 * butNext_actionPerformed stops before picking agents when it is false.
	 */
	private boolean initOk = false;
	
	/**
	 * Builds every component once; the show methods later only repopulate and swap pages. A
	 * failure inside jbInit is only logged, so construction still returns a dialog that may be
	 * only partly built.
	 */
	public RuleDialogVM(MainFrame parent) {
		super(parent,parent.getProperty("snapshotSchedule_title"),true,false);		
		this.parent = parent;
		cRenderer = parent.volumeCopyMirrorPane.new ColorRenderer(true);        		
		timeRenderer = parent.volumeCopyMirrorPane.new TimeRenderer();
		try {
			jbInit();
		} catch (Exception ee) {
			Tool.printDebugMsg(ee);
			ee.printStackTrace();
		}						
	}
	
	/**
	 * Setting the model fires spin_ontime's change listener, which for interval or repeated rules
	 * re-derives the period text and the description.
	 */
	public void notifyDate(Date date) {
		((SpinnerDateModel)spin_ontime.getModel()).setValue(date);
	}
	
	/**
	 * Reapplies every localized label. Rebuilding the combo boxes fires their listeners, because
	 * adding the first item to an empty combo selects it, so field visibility and the description
	 * are recomputed as a side effect.
	 */
	public void setText(){
		setTitle(parent.getProperty("snapshotSchedule_title"));
		jLabSelectType.setText(parent.getProperty("snapshotSchedule_ruleSelectType"));

		jLabIntervalFrom.setText(parent.getProperty("snapshotSchedule_ruleIntervalFrom")+":");
		jLabTo.setText(parent.getProperty("snapshotSchedule_ruleTo"));

		jLabSelectPeriod.setText(parent.getProperty("snapshotSchedule_ruleSelPeriod"));
		jLabStartOn.setText(parent.getProperty("snapshotSchedule_ruleStartOn"));
		jLabAfterTime.setText(parent.getProperty("snapshotSchedule_ruleSyncTime"));
		gb_schedule.setLabel(parent.getProperty("snapshotSchedule_ruleConfig"));
		jLabel6.setText(parent.getProperty("snapshotSchedule_ruleRulDes"));
		but_cancel.setText(parent.getProperty("snapshotSchedule_ruleCancel"));
		jLabName.setText(parent.getProperty("snapshotSchedule_ruleName"));
		butCancel.setText(parent.getProperty("snapshotSchedule_ruleCancel"));
		butNext.setText(parent.getProperty("snapshotSchedule_ruleNext"));
		but_previous.setText(parent.getProperty("snapshotSchedule_rulePre"));
		but_create.setText(parent.getProperty("snapshotSchedule_ruleSave"));
		but_delete.setText(parent.getProperty("snapshotSchedule_ruleDel"));
		jLabSMP.setText(parent.getProperty("configDSSMP_node") + ":");
		jLabPrunePolicy.setText(parent.getProperty("snapshotSchedule_rulePrunePolicy")+":");
		
		groupBoxSMP.setLabel(parent.getProperty("configDataServiceSMP_GroupTitle"));
		syncThenSplit.setText(parent.getProperty("snapshotSchedule_ruleSyncThenSplit"));
		splitThenSync.setText(parent.getProperty("snapshotSchedule_ruleSplitThenSync"));
		
		jLabTodoUnit.setText(parent.getProperty("snapshotSchedule_ruleTodoUnit"));
		
		cbx_type.removeAllItems();
		cbx_type.addItem(parent.getProperty("snapshotSchedule_ruleOnce"));
		cbx_type.addItem(parent.getProperty("snapshotSchedule_ruleInterval"));
		cbx_type.addItem(parent.getProperty("snapshotSchedule_ruleRepeatedly"));
		
		cbx_period.removeAllItems();
		// The minute entry exists only when the "supportScheVCInMin" setting is "true". This
		// shifts every later index by one, which is why the other methods add 1 to the selected
		// index when the setting is off.
		if (parent.getSets("supportScheVCInMin").equals("true"))
			cbx_period.addItem(parent.getProperty("snapshotSchedule_ruleMinutely"));
		cbx_period.addItem(parent.getProperty("snapshotSchedule_ruleHourly"));
		cbx_period.addItem(parent.getProperty("snapshotSchedule_ruleDaily"));
		cbx_period.addItem(parent.getProperty("snapshotSchedule_ruleWeekly"));
		cbx_period.addItem(parent.getProperty("snapshotSchedule_ruleMonthly"));

		cbx_todoType.removeAllItems();
		if(todoType == 0){
			cbx_todoType.addItem(parent.getProperty("snapshotSchedule_ruleSyncThenSplitNoAction"));
			cbx_todoType.addItem(parent.getProperty("snapshotSchedule_ruleSyncThenSplitAfter"));
			cbx_todoType.addItem(parent.getProperty("snapshotSchedule_ruleSyncThenSplitNow"));
			cbx_todoType.addItem(parent.getProperty("snapshotSchedule_ruleSyncThenSplitAfterCompleted"));
		}else{
			cbx_todoType.addItem(parent.getProperty("snapshotSchedule_ruleSplitThenSyncNoAction"));
			cbx_todoType.addItem(parent.getProperty("snapshotSchedule_ruleSplitThenSyncAfter"));
		}
				
		// Column 0 carries no header text because it only shows the row number.
		tabRules.getColumnModel().getColumn(1).setHeaderValue(parent.getProperty("snapshotSchedule_ruleName"));
		tabRules.getColumnModel().getColumn(2).setHeaderValue(parent.getProperty("snapshotSchedule_ruleDescription"));			
	}

	/**
	 * Starts the new-schedule path on the pair-selection page. It clears the edit state and both
	 * rule tables, refills the pair table through initValue, and shows the dialog last; since the
	 * dialog is modal, the call returns only after the dialog is hidden.
	 */
	public void showNew(String name, Date firstSnapshotTime, int typeOfUse) {
		this.typeOfUse = typeOfUse;
		editSch = null;
		editPruneSch = null;
		// The async box is forced on and hidden on this path, so the value handed to
		// SchedulerLib.setPeriodicSync comes from this line unless something else changes it.
		checkBoxAsync.setSelected(true);
		checkBoxAsync.setVisible(false);
		checkBoxTakeSI.setSelected(false);
		Date date = new Date();
		spin_from_time.setValue(date);
		spin_to_time.setValue(date);
		// With no first-run time given, the start spinner falls back to the current time.
		spin_ontime.setValue(firstSnapshotTime != null ? firstSnapshotTime : date);
		txt_name.setText(name);
		
		((JRadioButton)syncThenSplit).doClick();
		cbx_type.setSelectedIndex(0);
		cbx_todoType.setSelectedIndex(0);	
		editRule = null;			
		getContentPane().removeAll();
		getContentPane().add(componentPane, BorderLayout.CENTER);
		componentPane.revalidate();
		componentPane.repaint();
		repaint();
		//重新显示策略规则
		for (int i=tabmodRules.getRowCount()-1; i>=0; i--){
			tabmodRules.removeRow(i);
		}
		tabmodRules.fireTableDataChanged();
		//更新删除策略规则
		for (int i=tabmodPRules.getRowCount()-1; i>=0; i--){
			tabmodPRules.removeRow(i);
		}
		tabmodPRules.fireTableDataChanged();
		but_delete.setVisible(false);
		but_previous.setVisible(true);
		selSMP=null;
		selSMPobj=null;
		// Index 0 is "minutely" when the minute setting is on and "hourly" otherwise.
		cbx_period.setSelectedIndex(0);
		initValue();
		setVisible(true);
	}
	
	/**
	 * Rebuilds the pair table from the current device. It keeps only pairs that are asynchronous,
	 * not in roll-back according to ToolLib.isRollBack, and have nonzero source and destination
	 * uids. Each row stores one string made of the device uid, the agent ip and the pair uid
	 * joined by '/', and the model's getValueAt splits that string to look the pair up again for
	 * every cell.
	 */
	public void initValue(){
		getDefaultTableModelSMP().setRowCount(0);
		// The dummy pair map is rebuilt before it is read, so the table shows the device's current
		// pairs and not the ones cached by an earlier call.
		parent.getCurrentDevice().initDummySMP();
		Set keySet = parent.getCurrentDevice().SMPs.keySet();
		for( Iterator it = keySet.iterator(); it.hasNext();){
			DummySMP ds = (DummySMP)parent.getCurrentDevice().SMPs.get( it.next());
			if (ds.getRealSMP().isAsyncVolPair() && !ToolLib.isRollBack(parent,ds.getRealSMP())
           		&& ds.getRealSMP().getSrcSMSUid()!= 0 && ds.getRealSMP().getDstSMSUid() != 0 ){
				getDefaultTableModelSMP().addRow(new Object[]{new String(ds.getRealSMP().device.uid+"/" 
						+ ds.getRealSMP().device.getAgent().ip + "/" +ds.getRealSMP().getSMPUid())});
			}
		}
	}

	/**
	 * Loads one Rule into the editing controls. The type is set before the period because
	 * cbx_type's listener resets cbx_period to index 0; in the other order the rule's period would
	 * be lost. editRule is assigned only at the end, so the listeners fired by these setters still
	 * see its previous value.
	 */
	public void showEdit(Rule r){//显示时间规则
		Date date = new Date();
		txt_name.setText(r.name); //规则名称
		spin_ontime.setValue(new Date(r.on_time));//规则时间
		// A stored time of 0 means the field is unset, and the spinner shows the current time
		// instead.
		if (r.interval_from_time == 0)
			spin_from_time.setValue(date);
		else
			spin_from_time.setValue(new Date(r.interval_from_time));//A型
		if (r.interval_to_time == 0)
			spin_to_time.setValue(date);
		else
			spin_to_time.setValue(new Date(r.interval_to_time));//A型
		cbx_type.setSelectedIndex(r.type);	//选择规则类型
		// Rule.period counts from 0 = minutely. Without the minute entry the list starts at
		// hourly, so for example a daily rule (period 2) selects index 2 with the setting on and
		// index 1 with it off.
		if (parent.getSets("supportScheVCInMin").equals("true"))
			cbx_period.setSelectedIndex(r.period);
		else
			cbx_period.setSelectedIndex(r.period - 1);
		// Only the hourly period keeps a free number here; the daily, weekly and monthly texts are
		// derived from the start time by cbx_period_actionPerformed.
		if (r.period == 1){
			txt_everytime.setText(r.every_time+"");//B,C型
		}
		editRule = r;//标示为修改

	}

	/**
	 * Clears the rule controls for a fresh entry. With editRule null, the next apply appends a new
	 * row instead of replacing row 0.
	 */
	public void showNewRule(){
		jLabSelectSMP.setText(selSMP);
		Date date = new Date();
		spin_from_time.setValue(date);
		spin_to_time.setValue(date);
		txt_name.setText("");//规则名称
		cbx_type.setSelectedIndex(0);
		cbx_period.setSelectedIndex(0);
		txt_everytime.setText("1");
		editRule=null;
		jTextField1.setText("");
		jTextFieldTodo.setText("");
		repaint();
	}
	
	/**
	 * Opens an existing schedule on the rule page (jPanel1): it shows the pair, the first rule,
	 * the rule list, and the follow-up action stored in a companion schedule of the same group.
	 */
	public void showSchedule(Schedule s, int typeOfUse){//显示计划
		this.typeOfUse = typeOfUse;
		editSch = null ;
		editPruneSch = null;
		editSch = s;
		but_delete.setVisible(true);
		but_previous.setVisible(false);
		// The pair uid is the part after the first '+' in targetAuth.pwd. A value without '+'
		// throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
		// NumberFormatException, both out of this method.
		long SMPUid=Long.valueOf((s.targetAuth.pwd.split("[+]"))[1]).longValue();
		DummySMP ds=parent.getCurrentDevice().getSMP(SMPUid);
		jLabSelectSMP.setText("");
		// When the uid is not found on the current device, the label stays blank and selSMP and
		// selSMPobj keep whatever they held before.
		if(ds!=null){
			selSMP=ds.getRealSMP().getSMPIdString();
			jLabSelectSMP.setText(selSMP);
			selSMPobj=ds.getRealSMP();
		}
		for (int i=tabmodRules.getRowCount()-1; i>=0; i--)
			tabmodRules.removeRow(i);
		// "STARTSYNC" selects sync-then-split and "STARTSPLIT" selects split-then-sync. The click
		// rebuilds the follow-up list before an index is chosen below; any other bu_type leaves
		// the radio state as it was.
		if(s.bu_type.compareTo("STARTSYNC")==0)		
			((JRadioButton)syncThenSplit).doClick();	
		else if(s.bu_type.compareTo("STARTSPLIT")==0)		
			((JRadioButton)splitThenSync).doClick();
		//process always one rule
		for (int i=0; i<s.rules.size(); i++){
			Rule currentRule =(Rule)s.rules.get(i);
			// Only the first rule fills the controls, but every rule gets a row in the table.
			if (i==0)
				showEdit(currentRule);//显示规则
			Vector nRow= new Vector();
			nRow.addElement(currentRule);
			tabmodRules.insertRow(i,nRow);
		}
		tabmodRules.fireTableDataChanged();
		
		// The follow-up step is stored in a separate schedule with the same group and a bu_type
		// starting with "THEN". Its first rule's every_time is in seconds: -1 selects index 3, 0
		// selects index 2, and any other value selects index 1.
		List schList = ToolLib.getScheduleMgr(parent, s).getSchedules();
		Schedule curSch = null;
		for(Object obj : schList) {
			curSch = (Schedule)obj;
			if (curSch.bu_type.startsWith("THEN") && curSch.group == s.group) {
				int secs = ((Rule)curSch.rules.get(0)).every_time;
				if(secs == -1)
					cbx_todoType.setSelectedIndex(3);
				else if(secs == 0)
					cbx_todoType.setSelectedIndex(2);
				else 
					cbx_todoType.setSelectedIndex(1);
				// Integer division turns seconds into whole hours, so 7200 shows "2" and 5400
				// shows "1".
				jTextFieldTodo.setText(String.valueOf(secs / 3600)); 
				break;

			}
		}
		
		getContentPane().removeAll();
		getContentPane().add(jPanel1, BorderLayout.CENTER);
		jPanel1.revalidate();
		jPanel1.repaint();
		// Runs the period handler by hand so the daily, weekly or monthly text is derived again
		// from the loaded start time, and the description follows.
		cbx_period_actionPerformed(null) ;
		setVisible(true);

	}

	/**
	 * Builds both pages once. componentPane holds the pair table, the options and Next/Cancel;
	 * jPanel1 holds the schedule box and Previous/Save/Delete/Cancel. The show methods later swap
	 * the pages in the content pane. Listeners are attached before the combo boxes are filled, so
	 * filling them already runs the handlers during construction.
	 */
	private void jbInit() throws Exception {
		getContentPane().setLayout(borderLayout1);
		getContentPane().setBackground(parent.mainBackground);
		// The ButtonGroup makes the two radio buttons mutually exclusive.
		actGroup.add(syncThenSplit);
		actGroup.add(splitThenSync);
		jLabSelectType.setText(parent.getProperty("snapshotSchedule_ruleSelectType"));
		cbx_type.setActionCommand("cbx_type");
		// Attached before cbx_type is filled, so the addItem calls further down run
		// cbx_type_actionPerformed while cbx_period is still empty; that handler guards against
		// the empty list.
		cbx_type.addActionListener(new RuleDialogVC_cbx_type_actionAdapter(this));		
		jLabIntervalFrom.setText(parent.getProperty("snapshotSchedule_ruleIntervalFrom")+":");
		jLabTo.setToolTipText("");
		jLabTo.setVisible(false);//hide
		jLabTo.setText(parent.getProperty("snapshotSchedule_ruleTo"));
		jLabSelectPeriod.setText(parent.getProperty("snapshotSchedule_ruleSelPeriod"));
		jLabStartOn.setText(parent.getProperty("snapshotSchedule_ruleStartOn"));
		jLabAfterTime.setText(parent.getProperty("snapshotSchedule_ruleSplitTime"));
		
		rbNone = parent.getImageIcon("radioButton_none");
		rbSelect = parent.getImageIcon("radioButton_select");
		rbPress = parent.getImageIcon("radioButton_press");
		rbMouseIn = parent.getImageIcon("radioButton_mouseIn");
		rbMouseInSelect = parent.getImageIcon("radioButton_mouseInAndSelect");
		syncThenSplit.setText(parent.getProperty("snapshotSchedule_ruleSyncThenSplit"));
		splitThenSync.setText(parent.getProperty("snapshotSchedule_ruleSplitThenSync"));
		syncThenSplit.setIcon(rbNone);
		syncThenSplit.setPressedIcon(rbPress);
		
		
		
		
		syncThenSplit.setRolloverIcon(rbMouseIn);
		syncThenSplit.setRolloverSelectedIcon(rbMouseInSelect);
		syncThenSplit.setSelectedIcon(rbSelect);
		splitThenSync.setIcon(rbNone);
		splitThenSync.setPressedIcon(rbPress);
		splitThenSync.setRolloverIcon(rbMouseIn);
		splitThenSync.setRolloverSelectedIcon(rbMouseInSelect);
		splitThenSync.setSelectedIcon(rbSelect);
		
		jLabTodoUnit.setText(parent.getProperty("snapshotSchedule_ruleTodoUnit"));
		
		gb_schedule.setFont(new java.awt.Font("SansSerif", 1, 18));
		gb_schedule.setForeground(SystemColor.textHighlight);
		gb_schedule.setLabel(parent.getProperty("snapshotSchedule_ruleConfig"));
		gb_schedule.setLayout(new GridBagLayout());
		cbx_period.addActionListener(new RuleDialogVC_cbx_period_actionAdapter(this));
		
		jLabel6.setText(parent.getProperty("snapshotSchedule_ruleRulDes"));
		but_cancel.setText(parent.getProperty("snapshotSchedule_ruleCancel"));
		but_cancel.addActionListener(new RuleDialogVC_but_cancel_actionAdapter(this));
		jPanel1.setLayout(borderLayout2);
		jPanel1.setBackground(parent.mainBackground);
		txtarea_schedule.setLineWrap(true);
		txtarea_schedule.setWrapStyleWord(true);
		txtarea_schedule.setEditable(false);
		spin_from_time.addChangeListener(new RuleDialogVC_spin_from_time_changeAdapter(this));
		spin_to_time.addChangeListener(new RuleDialogVC_spin_to_time_changeAdapter(this));
		spin_ontime.addChangeListener(new RuleDialogVC_spin_ontime_changeAdapter(this));
		jLabName.setText(parent.getProperty("snapshotSchedule_ruleName"));
		// Every edit of the every-time text, including programmatic setText calls from the
		// handlers, rebuilds the description.
		txt_everytime.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				initDescription() ;
			}
			public void insertUpdate(DocumentEvent e) {
				initDescription() ;
			}
			public void removeUpdate(DocumentEvent e) {
				initDescription() ;
			}
		});
		// The same live refresh for the hours field of the follow-up action.
		jTextFieldTodo.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				initDescription() ;
			}
			public void insertUpdate(DocumentEvent e) {
				initDescription() ;
			}
			public void removeUpdate(DocumentEvent e) {
				initDescription() ;
			}
		});
		componentPane.setLayout(borderLayout4);
		groupBoxSMP.setBackground(new Color(224,223,227));
		componentPane.setForeground(Color.black);
		butCancel.setActionCommand("Cancel");
		butCancel.setText(parent.getProperty("snapshotSchedule_ruleCancel"));
		butCancel.addActionListener(new RuleDialogVC_butCancel_actionAdapter(this));
		butNext.setVerifyInputWhenFocusTarget(true);
		butNext.setText(parent.getProperty("snapshotSchedule_ruleNext"));
		butNext.addActionListener(new RuleDialogVC_butNext_actionAdapter(this));
		but_previous.setText(parent.getProperty("snapshotSchedule_rulePre"));
		but_previous.addActionListener(new RuleDialogVC_but_previous_actionAdapter(this));
		but_create.setText(parent.getProperty("snapshotSchedule_ruleSave"));
		but_create.addActionListener(new RuleDialogVC_but_create_actionAdapter(this));
		but_delete.setText(parent.getProperty("snapshotSchedule_ruleDel"));
		but_delete.addActionListener(new RuleDialogVC_but_delete_actionAdapter(this));
		jLabSMP.setText(parent.getProperty("configDSSMP_node") + " :");
		jLabSelectSMP.setToolTipText("");
		jLabPrunePolicy.setText(parent.getProperty("snapshotSchedule_rulePrunePolicy") + ":");		
		jTextField1.setMinimumSize(new Dimension(33, 22));
		jTextField1.setPreferredSize(new Dimension(33, 22));
		jTextField1.setText("");
		jTextField1.addActionListener(new RuleDialogVC_jTextField1_actionAdapter(this));
		jLabel12.setToolTipText("");
		
		jPanel3.add(but_previous);
		jPanel3.add(but_create, null);
		jPanel3.add(but_delete, null);
		jPanel3.add(but_cancel);	
		
		JPanel todoRadioPanel = new JPanel();
		todoRadioPanel.setBackground(parent.mainBackground);
		syncThenSplit.setSelected(true);
		syncThenSplit.setBackground(parent.mainBackground);
		splitThenSync.setBackground(parent.mainBackground);
		todoRadioPanel.add(syncThenSplit);
		syncThenSplit.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				syncThenSplitActionPerformed(e);
			}
		});
		todoRadioPanel.add(splitThenSync);
		splitThenSync.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				splitThenSyncActionPerformed(e);
			}
		});
		// 0 matches syncThenSplit being preselected above and the four sync-then-split entries
		// added to cbx_todoType below.
		todoType = 0;
		
		jPanel1.add(jPanel3, BorderLayout.SOUTH);
		jPanel3.setBackground(parent.secondBackground);
		jScrollPane2.getViewport().setBackground(parent.mainBackground);
		jScrollPane2.setAutoscrolls(true);
		jScrollPane2.setRequestFocusEnabled(true);
		groupBoxSMP.setBackground(parent.mainBackground);
		groupBoxSMP.setLayout(borderLayout3);
		groupBoxSMP.setFont(new java.awt.Font("SansSerif", 0, 13));
		groupBoxSMP.setForeground(Color.black);
		groupBoxSMP.setVisible(true);
		groupBoxSMP.setLabel(parent.getProperty("configDataServiceSMP_GroupTitle"));
		
		txt_name.setMaximumSize(new Dimension(200,24));
		txt_name.setMinimumSize(new Dimension(200,24));
		txt_name.setPreferredSize(new Dimension(200,24));
		jTextFieldTodo.setMaximumSize(new Dimension(40,24));
		jTextFieldTodo.setMinimumSize(new Dimension(40,24));
		jTextFieldTodo.setPreferredSize(new Dimension(40,24));
		cbx_type.setMaximumSize(new Dimension(200,24));
		cbx_type.setMinimumSize(new Dimension(200,24));
		cbx_type.setPreferredSize(new Dimension(200,24));
		spin_from_time.setMaximumSize(new Dimension(200,24));
		spin_from_time.setMinimumSize(new Dimension(200,24));
		spin_from_time.setPreferredSize(new Dimension(200,24));
		spin_to_time.setMaximumSize(new Dimension(200,24));
		spin_to_time.setMinimumSize(new Dimension(200,24));
		spin_to_time.setPreferredSize(new Dimension(200,24));
		cbx_period.setMaximumSize(new Dimension(100,24));
		cbx_period.setMinimumSize(new Dimension(100,24));
		cbx_period.setPreferredSize(new Dimension(100,24));
		txt_everytime.setMaximumSize(new Dimension(100,24));
		txt_everytime.setMinimumSize(new Dimension(100,24));
		txt_everytime.setPreferredSize(new Dimension(100,24));
		spin_ontime.setMaximumSize(new Dimension(200,24));
		spin_ontime.setMinimumSize(new Dimension(200,24));
		spin_ontime.setPreferredSize(new Dimension(200,24));
		
		// A gridwidth of 0 is GridBagConstraints.REMAINDER, so that cell fills the rest of its
		// row. Labels sit in column 0 and their controls in column 1, one row each, down to the
		// description at row 10.
		gb_schedule.add(todoRadioPanel,  new GridBagConstraints(0, 0, 0, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		gb_schedule.add(jLabSMP, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 0, 1, 5), 0, 0));
		gb_schedule.add(jLabSelectSMP, new GridBagConstraints(1, 1, 0, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1, 0, 1, 0), 0, 0));
		gb_schedule.add(jLabName, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 0, 1, 5), 0, 0));
		gb_schedule.add(txt_name, new GridBagConstraints(1, 2, 0, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1, 0, 1, 0), 0, 0));
		gb_schedule.add(jLabSelectType, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 0, 1, 5), 0, 0));
		gb_schedule.add(cbx_type, new GridBagConstraints(1, 3, 0, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1, 0, 1, 0), 0, 0));
		gb_schedule.add(jLabIntervalFrom, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 0, 1, 5), 0, 0));
		gb_schedule.add(spin_from_time, new GridBagConstraints(1, 4, 0, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1, 0, 1, 0), 0, 0));
		gb_schedule.add(jLabTo, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 0, 1, 5), 0, 0));
		gb_schedule.add(spin_to_time, new GridBagConstraints(1, 5, 0, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1, 0, 1, 0), 0, 0));
		gb_schedule.add(jLabStartOn, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 0, 1, 0), 0, 0));
		gb_schedule.add(spin_ontime, new GridBagConstraints(1, 6, 0, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1, 0, 1, 0), 0, 0));
		gb_schedule.add(jLabSelectPeriod, new GridBagConstraints(0, 7, 0, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 0, 1, 0), 0, 0));
		gb_schedule.add(jLabAfterTime, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 0, 1, 5), 0, 0));
		
		JPanel todoPanel = new JPanel();
		todoPanel.setLayout(new GridBagLayout());
		todoPanel.setBackground(parent.secondBackground);
		todoPanel.add(cbx_todoType, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		todoPanel.add(jTextFieldTodo, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		todoPanel.add(jLabTodoUnit, new GridBagConstraints(2, 0, 0, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 3, 0, 0), 0, 0));
		gb_schedule.add(todoPanel, new GridBagConstraints(1, 8, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 0, 1, 0), 0, 0));
		
		JPanel timePanel = new JPanel();
		timePanel.setLayout(new GridBagLayout());
		timePanel.setBackground(parent.secondBackground);
		timePanel.add(txt_everytime, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		timePanel.add(cbx_period, new GridBagConstraints(1, 0, 0, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		gb_schedule.add(timePanel, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 0, 1, 0), 0, 0));
		
		gb_schedule.add(jLabel6, new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 60, 10), 0, 0));
		// The description spans three columns and two rows, and the internal padding of 53 pixels
		// gives it height for several lines.
		gb_schedule.add(txtarea_schedule, new GridBagConstraints(1, 10, 3, 2, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 0), 0, 53));
		jPanel1.add(gb_schedule, BorderLayout.CENTER);
		gb_schedule.setBackground(parent.mainBackground);
		// This pattern is what initDescription copies into the summary; getRuleDescription formats
		// dates itself with "yyyy-MM-dd HH:mm".
		spin_from_time.setEditor(new JSpinner.DateEditor(spin_from_time, "yyyy/MM/dd HH:mm"));
		spin_to_time.setEditor(new JSpinner.DateEditor(spin_to_time, "yyyy/MM/dd HH:mm"));
		spin_ontime.setEditor(new JSpinner.DateEditor(spin_ontime, "yyyy/MM/dd HH:mm"));
		// Read-only at first; the type and period handlers enable editing only for the minute and
		// hour periods.
		txt_everytime.setEditable(false);
		cbx_type.addItem(parent.getProperty("snapshotSchedule_ruleOnce"));
		cbx_type.addItem(parent.getProperty("snapshotSchedule_ruleInterval"));
		cbx_type.addItem(parent.getProperty("snapshotSchedule_ruleRepeatedly"));
		// Adding the first period item fires cbx_period_actionPerformed, which reads spin_ontime;
		// that works here because the spinners already hold date models.
		if (parent.getSets("supportScheVCInMin").equals("true"))
			cbx_period.addItem(parent.getProperty("snapshotSchedule_ruleMinutely"));
		cbx_period.addItem(parent.getProperty("snapshotSchedule_ruleHourly"));
		cbx_period.addItem(parent.getProperty("snapshotSchedule_ruleDaily"));
		cbx_period.addItem(parent.getProperty("snapshotSchedule_ruleWeekly"));
		cbx_period.addItem(parent.getProperty("snapshotSchedule_ruleMonthly"));
		
		cbx_todoType.removeAllItems();
		cbx_todoType.addItem(parent.getProperty("snapshotSchedule_ruleSyncThenSplitNoAction"));
		cbx_todoType.addItem(parent.getProperty("snapshotSchedule_ruleSyncThenSplitAfter"));
		cbx_todoType.addItem(parent.getProperty("snapshotSchedule_ruleSyncThenSplitNow"));
		cbx_todoType.addItem(parent.getProperty("snapshotSchedule_ruleSyncThenSplitAfterCompleted"));
		// The item listener is attached after the items are added, so filling the list here does
		// not trigger it.
		cbx_todoType.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				cbx_todoTypeItemStateChanged(e);
			}
		});
		jScrollPane2.getViewport().add(getJTableMirrorPair(), null);
		groupBoxSMP.add(jScrollPane2,BorderLayout.CENTER);
		
		getContentPane().add(componentPane, BorderLayout.CENTER);

		tabmodRulesColumn.clear();
		tabmodRulesColumn.add(" ");
		tabmodRulesColumn.add(parent.getProperty("snapshotSchedule_ruleName"));
		tabmodRulesColumn.add(parent.getProperty("snapshotSchedule_ruleDescription"));

		tabmodRules.setColumnIdentifiers(tabmodRulesColumn);
		// A null data vector leaves the model with the three columns and no rows.
		tabmodRules.setDataVector(null, tabmodRulesColumn);

		// Rules are changed only through the dialog's handlers, never by cell editing. The height
		// override stretches the table to fill a taller viewport, so clicks below the last row
		// still reach the table.
		tabRules = new JTable(tabmodRules) {
			public boolean isCellEditable(int r, int c) {
				return false;
			}
			public boolean getScrollableTracksViewportHeight() {
				Component parent = getParent();
				if (parent instanceof JViewport) {
					return parent.getHeight() > getPreferredSize().height;
				}
				return false;
			}
		};
		// Column 0 holds only the row number, so its width is fixed at 19 pixels.
		tabRules.getColumnModel().getColumn(0).setPreferredWidth(19);
		tabRules.getColumnModel().getColumn(0).setMaxWidth(19);
		tabRules.getColumnModel().getColumn(0).setMinWidth(19);
		

		// All three columns use the same renderer, which picks the text by column from the Rule
		// stored in column 0.
		for(int cn=0;cn<tabmodRulesColumn.size();cn++){
			tabRules.getColumnModel().getColumn(cn).setCellRenderer(new RuleListRenderer());
		}
			
		tabRules.setBackground(parent.tableRowBackground);
		tabRules.setForeground(parent.tableRowForeground);
		tabRules.setRequestFocusEnabled(true);
		tabRules.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		tabRules.setCellSelectionEnabled(false);
		tabRules.setRowSelectionAllowed(true);
		tabRules.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tabRules.addMouseListener(new RuleList_mouseAdapter(this));

		// Keyboard and programmatic selection changes go through RuleList_MouseClicked with a null
		// event, which only updates selRuleIdx and opens no popup.
		RuleListSelectionListener listListener = new RuleListSelectionListener(this);
		tabRules.getSelectionModel().addListSelectionListener(listListener);

		spanRules.getViewport().add(tabRules, null);
		checkBoxAsync.setText(parent.getProperty("snapshotSchedule_ruleCheckAsync"));
		checkBoxTakeSI.setText(parent.getProperty("snapshotSchedule_ruleTakeSnapshot"));
		checkBoxAsync.setBackground(parent.secondBackground);
		checkBoxTakeSI.setBackground(parent.secondBackground);
		checkPane.setBackground(parent.secondBackground);
		checkBoxAsync.setSelected(true);

		optionPane.setBackground(parent.mainBackground);

		checkPane.setBackground(parent.secondBackground);
		checkPane.setBorder(BorderFactory.createTitledBorder(parent
				.getProperty("NewInstallationWizard_Label_Options")));
		GridBagConstraints optionsGridC = new GridBagConstraints();
		optionsGridC.gridx = 0;
		optionsGridC.fill = GridBagConstraints.HORIZONTAL;
		optionsGridC.weightx = 0.5;
		optionsGridC.weighty = 0.5;
		optionsGridC.insets = new Insets(5, 5, 2, 5);
		optionsGridC.gridy = 0;
		optionsGridC.gridy = 0;
		GridBagConstraints checkGridC = new GridBagConstraints();
		checkGridC.weightx = 0.5;
		checkGridC.fill = GridBagConstraints.HORIZONTAL;
		checkGridC.gridx = 0;
		checkGridC.gridy = 1;
		checkGridC.insets = new Insets(3, 5, 5, 5);
		checkGridC.weighty = 0.5;
		optionPane.setLayout(new GridBagLayout());
		optionPane.add(checkPane, optionsGridC);
		optionPane.add(buttonPane, checkGridC);
		FlowLayout flowLayout4 = new FlowLayout();
		flowLayout4.setAlignment(FlowLayout.LEFT);
		flowLayout4.setHgap(5);
		checkPane.setLayout(flowLayout4);
		
	    checkPane.add(checkBoxAsync, null);
	    checkPane.add(checkBoxTakeSI,null);
		
		componentPane.add(groupBoxSMP,BorderLayout.CENTER);
		componentPane.add(optionPane, BorderLayout.SOUTH);
		
		buttonPane.add(butNext, null);
		buttonPane.add(butCancel, null);
		buttonPane.setBackground(parent.secondBackground);

		FlowLayout flowlayout3 = new FlowLayout();
		flowlayout3.setAlignment(FlowLayout.RIGHT);
		flowlayout3.setVgap(6);
		flowlayout3.setHgap(15);
		buttonPane.setLayout(flowlayout3);
		spanRules.getViewport().add(tabRules, null);
		getContentPane().setPreferredSize(new Dimension(610, 360));
		// The hours field and its unit label stay hidden until an "after" follow-up is chosen (see
		// cbx_todoTypeItemStateChanged).
		jTextFieldTodo.setVisible(false);
		jLabTodoUnit.setVisible(false);
        this.setResizable(false);
        setLocationRelativeTo(null);
        // pack sizes the dialog to the 610x360 preferred content size set above; the dialog cannot
        // be resized afterwards.
        pack();
	}

	/**
	 * Creates the pair table on first use. Multiple-interval selection lets one Next schedule
	 * several pairs at once.
	 */
	public JTable getJTableMirrorPair() {
        if (jTableSMP == null) {
            jTableSMP = new JTable(getDefaultTableModelSMP()){
	           	public boolean isCellEditable(int r, int c) {
			    return false;
			}
	           	public boolean getScrollableTracksViewportHeight() {
					Component parent = getParent();
					if (parent instanceof JViewport) {
						return parent.getHeight() > getPreferredSize().height;
					}
					return false;
				}       	        	
            };
           	jTableSMP.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        	jTableSMP.getTableHeader().setBackground(parent.tableHeaderBackground);
            jTableSMP.getTableHeader().setForeground(parent.tableHeaderForeground);
            jTableSMP.getTableHeader().setReorderingAllowed(false);
            
            jTableSMP.setSelectionBackground(parent.selectedBackground);
            jTableSMP.setSelectionForeground(parent.selectedForeground);
            jTableSMP.setBackground(parent.tableRowBackground);
            jTableSMP.setForeground(parent.tableRowForeground);
            jTableSMP.setRequestFocusEnabled(true);
            jTableSMP.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
            jTableSMP.setCellSelectionEnabled(false);
            jTableSMP.setRowSelectionAllowed(true);
            jTableSMP.addMouseListener(new RuleDialogVC_SMPTable_mouseAdapter(this));
            
            // Columns outside 1..5 are collapsed to zero width. The id string in column 0 stays in
            // the model, where getSelectedVMs reads it, but the user sees only columns 1 to 5.
            for (int i = 0; i < jTableSMP.getColumnCount(); i++) {
            	//隐藏
            	if(i < 1 || i > 5){
            		jTableSMP.getColumnModel().getColumn(i).setMinWidth(0);
            		jTableSMP.getColumnModel().getColumn(i).setMaxWidth(0);
            		jTableSMP.getColumnModel().getColumn(i).setPreferredWidth(0);
            		jTableSMP.getColumnModel().getColumn(i).setWidth(0);
            	}
            }
        }
        return jTableSMP;
    }
	 /**
	  * Creates the pair-table model on first use. Its columns come from the current device's
	  * getColSMP.
	  */
	 public DefaultTableModel getDefaultTableModelSMP() {
	        if (defaultTableModelSMP == null) {
		defaultTableModelSMP = new DefaultTableModel(){
	           	// Only column 0 of each stored row is used. Every cell splits that id on '/' and
	           	// resolves the pair again through ToolLib.getVirtualSMP, so the table shows live
	           	// state. An unresolved pair shows its id in column 0 and blanks elsewhere, and any
	           	// exception renders a blank cell.
	           	public Object getValueAt(int rowIndex, int columnIndex) {
	           		String value = "";
	           		try{
	           			String vpId = (String) ((Vector) dataVector.elementAt(rowIndex)).elementAt(0);
	           			SMP vp = ToolLib.getVirtualSMP(parent, vpId.split("[/]"));
		           		if( vp == null ){ 
							if(columnIndex == 0)
								value = vpId;
							else
								value = "";
	           				return value;
	           			}

						switch(columnIndex){
							case 0: 
								value = vpId;
								break; // ID
							case 1: //NAME
								value = vp.getName(); 
								break;
							case 2: //ID
								value = vp.getSMPIdString();
								break;
								
							case 3: //CREATE TIME 
								value = ToolLib.getSMPCreateTime( vp ); 
								break;
								
							case 4: //DAY FINISHED
								value = ToolLib.getSMPSyncCompleteTime(parent, vp ); 
								break;
								
							case 5: //PROGRESS
								value = ToolLib.getSMPProgressString( vp );
								break;
										
							case 6: //STATUS
								value = ToolLib.getSMPStatusString(parent, vp ); 
								break;
							case 7://SPLITE TIME
								value = ToolLib.getSMPSplitTime(parent,vp); 
								break;
							case 8://SyncCommenceTime
								value = ToolLib.getSMPSyncCommenceTime(parent,vp); 
								break;
							case 9://Type
								value = ToolLib.getSMPType(parent,vp); 
								break;
							default:
								value = vpId;
								break;
						}
	           		}catch (Exception e) {
	           			value = "";
	           		}
	           		return value;
	           	}
	        };
	        defaultTableModelSMP.setDataVector(null, parent.getCurrentDevice().getColSMP());
	        }
	        return defaultTableModelSMP;
	    }
	
	/**
	 * Rewrites the summary in txtarea_schedule from the current controls; many listeners call it
	 * after each change. Type 0 (once) shows only the start time, type 1 (interval) adds the from
	 * and to times, and type 2 (repeatedly) shows none of these. Any type other than once then
	 * adds the period line.
	 */
	public void initDescription() {
		StringBuffer strbf_typeofRule = new StringBuffer();
		int selType = cbx_type.getSelectedIndex();
		
		strbf_typeofRule.append("Scheduling ");
		if (selType == 0) {
			strbf_typeofRule.append("Once\n");
			strbf_typeofRule.append("Start on ");
			strbf_typeofRule.append(((JSpinner.DefaultEditor)spin_ontime.getEditor()).getTextField().getText()+"\n");
		} else {
			if (selType == 2) {
				strbf_typeofRule.append("Repeatedly\n");
			} else if (selType == 1) {
				strbf_typeofRule.append("Interval\n");
				strbf_typeofRule.append("From : ");
				strbf_typeofRule.append(((JSpinner.DefaultEditor)spin_from_time.getEditor()).getTextField().getText()+"\n");
				strbf_typeofRule.append("To : ");
				strbf_typeofRule.append(((JSpinner.DefaultEditor)spin_to_time.getEditor()).getTextField().getText()+"\n");
			}
			strbf_typeofRule.append("Start on ");
			strbf_typeofRule.append(((JSpinner.DefaultEditor)spin_ontime.getEditor()).getTextField().getText()+"\n");
			
			// With the minute setting on, index 0 is minutes. With it off, the index is shifted by
			// one so the same numbers mean hourly=1 up to monthly=4; for example, index 0 becomes
			// case 1, "Every 1 Hour".
			if (parent.getSets("supportScheVCInMin").equals("true")) {
				switch (cbx_period.getSelectedIndex()) {
				case 0:
					strbf_typeofRule.append("Every " + txt_everytime.getText() + " Minute\n");
					break;
				case 1:
					strbf_typeofRule.append("Every " + txt_everytime.getText() + " Hour\n");
					break;
				case 2:
					strbf_typeofRule.append("Every Day at " + txt_everytime.getText() + "\n");
					break;
				case 3:
					strbf_typeofRule.append("Every Week on ");
					strbf_typeofRule.append(txt_everytime.getText() + "\n");
					break;
				case 4:
					strbf_typeofRule.append("Every Month on " + txt_everytime.getText().toString());
					// The suffix depends on the exact text: only "1", "2" and "3" get "st", "nd"
					// and "rd", and every other value gets "th".
					if (txt_everytime.getText().equalsIgnoreCase("1"))
						strbf_typeofRule.append("st");
					else if (txt_everytime.getText().equalsIgnoreCase("2"))
						strbf_typeofRule.append("nd");
					else if (txt_everytime.getText().equalsIgnoreCase("3"))
						strbf_typeofRule.append("rd");
					else
						strbf_typeofRule.append("th");
					strbf_typeofRule.append("\n");
					break;
				}
			} else {
				switch (cbx_period.getSelectedIndex() + 1) {
					case 1:
						strbf_typeofRule.append("Every " + txt_everytime.getText() + " Hour\n");
						break;
					case 2:
						strbf_typeofRule.append("Every Day at " + txt_everytime.getText() + "\n");
						break;
					case 3:
						strbf_typeofRule.append("Every Week on ");
						strbf_typeofRule.append(txt_everytime.getText() + "\n");
						break;
					case 4:
						strbf_typeofRule.append("Every Month on " + txt_everytime.getText().toString());
						if (txt_everytime.getText().equalsIgnoreCase("1"))
							strbf_typeofRule.append("st");
						else if (txt_everytime.getText().equalsIgnoreCase("2"))
							strbf_typeofRule.append("nd");
						else if (txt_everytime.getText().equalsIgnoreCase("3"))
							strbf_typeofRule.append("rd");
						else
							strbf_typeofRule.append("th");
						strbf_typeofRule.append("\n");
						break;
				}
			}
		}
		
		// The guard is needed because this method also runs while cbx_todoType is empty: during
		// construction, and while the radio handlers call removeAllItems, which fires item events.
		if(cbx_todoType.getItemCount() > 0){
			if(syncThenSplit.isSelected()){
				// The selected item is matched against the localized strings rather than by index,
				// so the same checks work for both the four-item and the two-item list.
				if(((String)cbx_todoType.getSelectedItem()).equals(parent.getProperty("snapshotSchedule_ruleSyncThenSplitNoAction")))
					strbf_typeofRule.append("No Action");
				else if(((String)cbx_todoType.getSelectedItem()).equals(parent.getProperty("snapshotSchedule_ruleSyncThenSplitAfter"))){
					int after = 0;
					try{
						// A blank or non-numeric hours field makes parseInt throw, and then no
						// follow-up line is written; "3" gives "Split after 3 hour(s)".
						after = Integer.parseInt(jTextFieldTodo.getText());
						strbf_typeofRule.append("Split after " + after + " hour(s)");
					}catch(Exception ex){
						//ignore
					}
				}		
				else if(((String)cbx_todoType.getSelectedItem()).equals(parent.getProperty("snapshotSchedule_ruleSyncThenSplitNow")))
					strbf_typeofRule.append("Split immediately");
				else if(((String)cbx_todoType.getSelectedItem()).equals(parent.getProperty("snapshotSchedule_ruleSyncThenSplitAfterCompleted")))
					strbf_typeofRule.append("Split after sync completed");
				else
					strbf_typeofRule.append("using a unknown rule");
			}else if(splitThenSync.isSelected()){
				if(((String)cbx_todoType.getSelectedItem()).equals(parent.getProperty("snapshotSchedule_ruleSplitThenSyncNoAction"))) 
					strbf_typeofRule.append("No Action");
				else if(((String)cbx_todoType.getSelectedItem()).equals(parent.getProperty("snapshotSchedule_ruleSplitThenSyncAfter"))){
					int after = 0;
					try{
						after = Integer.parseInt(jTextFieldTodo.getText());
						strbf_typeofRule.append("Sync after " + after + " hour(s)");
					}catch(Exception ex){
						//ignore
					}				
				}					
			}
		}
		
		// Replaces the whole text, or appends when the area is empty, so the area always holds
		// exactly one description.
		int len = 0;
		if((len = txtarea_schedule.getDocument().getLength())> 0){
			txtarea_schedule.replaceRange(strbf_typeofRule.toString(), 0, len);
		}
		else{
			txtarea_schedule.append(strbf_typeofRule.toString());
		}

	}
	
	/**
	 * Builds the summary of a stored Rule with the same layout as initDescription, but from the
	 * rule's fields. Besides returning the text, it also replaces txtarea_schedule's contents, and
	 * RuleListRenderer calls it for every description cell it paints.
	 */
	public String getRuleDescription(Rule currentRule) {
		SimpleDateFormat sdf_begin = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SimpleDateFormat sdf_end = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		StringBuffer strbf_typeofRule = new StringBuffer();
		int selType = (int) currentRule.type;
		
		strbf_typeofRule.append("Scheduling ");
		
		if (selType == 0) {
			strbf_typeofRule.append("Once\n");
			strbf_typeofRule.append("Start on ");
			strbf_typeofRule.append(sdf_end.format(new Date(currentRule.on_time))+"\n");
		} else {
			if (selType == 2) {
				strbf_typeofRule.append("Repeatedly\n");
			} else if (selType == 1) {
				strbf_typeofRule.append("Interval\n");
				strbf_typeofRule.append("From : ");
				strbf_typeofRule.append(sdf_begin.format(new Date(currentRule.interval_from_time))+"\n");
				strbf_typeofRule.append("To : ");
				strbf_typeofRule.append(sdf_begin.format(new Date(currentRule.interval_to_time))+"\n");
			}
			strbf_typeofRule.append("Start on ");
			strbf_typeofRule.append(sdf_end.format(new Date(currentRule.on_time))+"\n");
			
			if (parent.getSets("supportScheVCInMin").equals("true")) {
				switch ((int) currentRule.period) {
				case 0:
					strbf_typeofRule.append("Every " + currentRule.every_time + " Minute");
					break;
				case 1:
					strbf_typeofRule.append("Every " + currentRule.every_time + " Hour");
					break;
				// With the minute setting on, the daily value is printed as stored: the minutes
				// since midnight computed by but_apply_actionPerformed, so 09:30 prints as 570.
				case 2:
					strbf_typeofRule.append("Every Day at ");
					strbf_typeofRule.append(currentRule.every_time);
					break;
				case 3:
					strbf_typeofRule.append("Every Week on ");
					// every_time 1 to 7 maps to Sunday through Saturday, the Calendar.DAY_OF_WEEK
					// numbering that but_apply_actionPerformed stores for weekly rules.
					switch ((int) currentRule.every_time) {
					case 1:
						strbf_typeofRule.append("Sunday");
						break;
					case 2:
						strbf_typeofRule.append("Monday");
						break;
					case 3:
						strbf_typeofRule.append("Tuesday");
						break;
					case 4:
						strbf_typeofRule.append("Wednesday");
						break;
					case 5:
						strbf_typeofRule.append("Thursday");
						break;
					case 6:
						strbf_typeofRule.append("Friday");
						break;
					case 7:
						strbf_typeofRule.append("Saturday");
						break;
					}
					break;
				case 4:
					strbf_typeofRule.append("Every Month on " + currentRule.every_time);
					switch ((int) currentRule.every_time) {
					case 1:
						strbf_typeofRule.append("st");
						break;
					case 2:
						strbf_typeofRule.append("nd");
						break;
					case 3:
						strbf_typeofRule.append("rd");
						break;
					default:
						strbf_typeofRule.append("th");
					}
					break;
				}
			} else {
				switch ((int) currentRule.period) {
					case 1:
						strbf_typeofRule.append("Every " + currentRule.every_time + " Hour");
						break;
					// With the minute setting off, the daily line shows the time of day from
					// on_time in Rule.FORMAT_HOUR instead of every_time.
					case 2:
						strbf_typeofRule.append("Everyday at ");
						strbf_typeofRule.append(Rule.FORMAT_HOUR.format(currentRule.on_time));
						break;
					case 3:
						strbf_typeofRule.append("Every Week on ");
						switch ((int) currentRule.every_time) {
							case 1:
								strbf_typeofRule.append("Sunday");
								break;
							case 2:
								strbf_typeofRule.append("Monday");
								break;
							case 3:
								strbf_typeofRule.append("Tuesday");
								break;
							case 4:
								strbf_typeofRule.append("Wednesday");
								break;
							case 5:
								strbf_typeofRule.append("Thursday");
								break;
							case 6:
								strbf_typeofRule.append("Friday");
								break;
							case 7:
								strbf_typeofRule.append("Saturday");
								break;
						}
						break;
					case 4:
						strbf_typeofRule.append("Every Month on " + currentRule.every_time);
						switch ((int) currentRule.every_time) {
							case 1:
								strbf_typeofRule.append("st");
								break;
							case 2:
								strbf_typeofRule.append("nd");
								break;
							case 3:
								strbf_typeofRule.append("rd");
								break;
							default:
								strbf_typeofRule.append("th");
						}
						break;
				}
			}
		}
		
		int len = 0;
		if((len = txtarea_schedule.getDocument().getLength())> 0){
			txtarea_schedule.replaceRange(strbf_typeofRule.toString(), 0, len);
		}
		else{
			txtarea_schedule.append(strbf_typeofRule.toString());
		}
		
		return strbf_typeofRule.toString();
	}
	
	public void getPeriodTimeString() {
	}	
	
	/**
	 * Shows or hides the period and interval rows for the chosen type. Resetting cbx_period first
	 * can fire the period handler before the visibility changes.
	 */
	public void cbx_type_actionPerformed(ActionEvent e) {
		int typeIndex = cbx_type.getSelectedIndex();
		// The guard is needed because this handler already runs while jbInit fills cbx_type and
		// cbx_period is still empty.
		if (cbx_period.getItemCount() > 0)
			cbx_period.setSelectedIndex(0);
		// An index of -1 occurs while setText empties and refills cbx_type.
		if (typeIndex < 0)
			return;
		if (typeIndex == 0) {
			spin_from_time.setVisible(false);	
			spin_to_time.setVisible(false);
			cbx_period.setVisible(false);
			txt_everytime.setVisible(false);	
			jLabSelectPeriod.setVisible(false);
			jLabIntervalFrom.setVisible(false);						
			jLabTo.setVisible(false);
		} else if (typeIndex == 1 || typeIndex == 2) {
			cbx_period.setVisible(true);
			txt_everytime.setVisible(true);
			jLabSelectPeriod.setVisible(true);
			if (typeIndex < 2 ) {
				spin_from_time.setVisible(true);
				spin_to_time.setVisible(true);			
				jLabIntervalFrom.setVisible(true);					
				jLabTo.setVisible(true);
			} else {
				spin_from_time.setVisible(false);
				spin_to_time.setVisible(false);
				jLabIntervalFrom.setVisible(false);					
				jLabTo.setVisible(false);				
			}
			txt_everytime.setEditable(true);		
			// A rule being edited supplies its every_time, with 0 shown as "1"; a new rule starts
			// at "1".
			if (editRule != null) {
				if (editRule.every_time==0)
					txt_everytime.setText("1");
				else
					txt_everytime.setText(editRule.every_time+"");//B,C型
			} else
				txt_everytime.setText("1");
		}
		initDescription();
		// pack resizes the dialog to fit the rows just shown or hidden.
		pack();
	}
	
	/**
	 * Converts the selected index into Rule's period number and fills txt_everytime for that
	 * period. For daily, weekly and monthly the text is derived from the start spinner and made
	 * read-only; for hourly and minutely the field is editable and is prefilled only when a rule
	 * is being edited.
	 */
	public void cbx_period_actionPerformed(ActionEvent e) {
		int period = 0;
		if (parent.getSets("supportScheVCInMin").equals("true"))
			period = cbx_period.getSelectedIndex();
		else 
			period = cbx_period.getSelectedIndex() + 1;
		Date Date = (java.util.Date)spin_ontime.getValue();
		// With the minute setting on, an empty combo gives -1 and the method returns. With it off,
		// -1 + 1 gives 0, which matches no branch below, so only the description is rebuilt.
		if (period < 0)
			return;
		
		txt_everytime.setEditable(false);
		if (parent.getSets("supportScheVCInMin").equals("true")) {
			// For daily, weekly and monthly the text is the start time formatted with Rule's day,
			// week or hour format, so changing the start time changes this text (see
			// spin_ontime_stateChanged).
			if (period == 4) {//每隔几个月
				txt_everytime.setText(Rule.FORMAT_DAY.format(Date));
			} else if (period == 3) {//每隔几周
				txt_everytime.setText(Rule.FORMAT_WEEK.format(Date));
			} else if (period == 2) {//每隔几天
				txt_everytime.setText(Rule.FORMAT_HOUR.format(Date));
			} else if (period == 1) {//每隔几小时
				txt_everytime.setEditable(true);
				if (editRule != null) {
					if (editRule.every_time==0)
						txt_everytime.setText("1");
					else
						txt_everytime.setText(editRule.every_time+"");//B,C型
				}
			} else if (period == 0) {
				// In minute mode a stored every_time of 0 becomes "60" (minutes) instead of the
				// hourly default "1".
				txt_everytime.setEditable(true);
				if (editRule != null) {
					if (editRule.every_time==0)
						txt_everytime.setText("60");
					else
						txt_everytime.setText(editRule.every_time+"");//B,C型
				}
			}
		} else {
			if (period == 4) {//每隔几个月
				txt_everytime.setText(Rule.FORMAT_DAY.format(Date));
			} else if (period == 3) {//每隔几周
				txt_everytime.setText(Rule.FORMAT_WEEK.format(Date));
			} else if (period == 2) {//每隔几天
				txt_everytime.setText(Rule.FORMAT_HOUR.format(Date));
			} else if (period == 1) {//每隔几小时
				txt_everytime.setEditable(true);
				if (editRule != null) {
					if (editRule.every_time==0)
						txt_everytime.setText("1");
					else
						txt_everytime.setText(editRule.every_time+"");//B,C型
				}
			}
		}

		initDescription() ;
	}
	
	public void spin_from_time_stateChanged(ChangeEvent e) {
		initDescription(); 
	}
	
	public void spin_to_time_stateChanged(ChangeEvent e) {
		initDescription();
	}
	
	/**
	 * Only interval and repeated rules derive their period text from the start time, so only they
	 * re-run the period handler here.
	 */
	public void spin_ontime_stateChanged(ChangeEvent e) {
		if (cbx_type.getSelectedIndex() == 1 || cbx_type.getSelectedIndex() == 2) {
			cbx_period_actionPerformed(null); 
			initDescription();
		}
	}   
	
	void SMPTable_mouseClicked(MouseEvent e) {		
		int row = getJTableMirrorPair().getSelectedRow();
		int column = 0;
		if (e != null) {
			row = getJTableMirrorPair().rowAtPoint(new Point(e.getX(), e.getY()));
			column = getJTableMirrorPair().columnAtPoint(new Point(e.getX(), e.getY()));
		}
	}
	
	/**
	 * Builds a Rule from the controls and appends it to tabmodRules, or writes it into row 0 when
	 * editRule is set. For a once rule, every_time and both interval times stay 0.
	 */
	public void but_apply_actionPerformed(ActionEvent e) throws Exception {
		int type = (int) cbx_type.getSelectedIndex();//0: once, 1: interval, 2: repeatedly
		int period = 0;
		if (parent.getSets("supportScheVCInMin").equals("true"))
			period = cbx_period.getSelectedIndex();
		else
			period = cbx_period.getSelectedIndex() + 1;
		int every_time = 0;
		long interval_from_time = 0;
		long interval_to_time = 0;
		long on_time = 0;
		Calendar cal = Calendar.getInstance();
		String everyTime = txt_everytime.getText();//隔几天,隔几周,隔几个月

		// every_time depends on the period. Minutes, hours and monthly days are parsed as
		// integers. Daily time text becomes minutes since midnight, so 09:30 gives 9*60+30 = 570.
		// Weekly text becomes Calendar.DAY_OF_WEEK, from 1 (Sunday) to 7 (Saturday).
		if (type == 1 || type == 2) {//A,B,C型
			try {
				if (type == 1) {//Interval,即A型
					interval_from_time = ((Date)spin_from_time.getValue()).getTime();
					interval_to_time = ((Date)spin_to_time.getValue()).getTime();
				}

				if (parent.getSets("supportScheVCInMin").equals("true")) {
					switch (period) {
					case 0://每隔几分钟
						every_time = Integer.parseInt(everyTime);
						break;
					case 1://每隔几小时
						every_time = Integer.parseInt(everyTime);
						break;
					case 2://每隔几天
						cal.setTime(Rule.FORMAT_HOUR.parse(everyTime));
						every_time = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
						break;
					case 3://每隔几周
						cal.setTime(Rule.FORMAT_WEEK.parse(everyTime));
						every_time = (int) cal.get(Calendar.DAY_OF_WEEK);
						break;
					case 4://每隔几个月
						every_time = Integer.parseInt(everyTime);
						break;
					}
				} else {
					switch (period) {
					case 1://每隔几小时
						every_time = Integer.parseInt(everyTime);
						break;
					case 2://每隔几天
						cal.setTime(Rule.FORMAT_HOUR.parse(everyTime));
						every_time = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
						break;
					case 3://每隔几周
						cal.setTime(Rule.FORMAT_WEEK.parse(everyTime));
						every_time = (int) cal.get(Calendar.DAY_OF_WEEK);
						break;
					case 4://每隔几个月
						every_time = Integer.parseInt(everyTime);
						break;
					}
				}
			} catch (ParseException pe) {
				Tool.printDebugMsg(pe);
				pe.printStackTrace();
				JOptionPane.showMessageDialog(this, parent.getProperty("snapshotSchedule_ruleSetError"), parent.getProperty("MessageTitleError"), JOptionPane.ERROR_MESSAGE);
				throw new Exception();
			}
		}
		on_time = ((java.util.Date)spin_ontime.getValue()).getTime();

		Rule r1 = new Rule(txt_name.getText().trim(), type, period, every_time, interval_from_time, interval_to_time, on_time);//规则

		int rowCount = tabmodRules.getRowCount();
		Vector nRow= new Vector();
		nRow.addElement(r1);
		
		// When editing, the new Rule always replaces column 0 of row 0, the row that showSchedule
		// loads first.
		if (editRule == null)//新加
			tabmodRules.insertRow(rowCount, nRow);
		else
			tabmodRules.setValueAt(r1,0,0);//修改
		tabmodRules.fireTableDataChanged();
	}
	
	/**
	 * Hiding the modal dialog returns control to the caller of showNew or showSchedule.
	 */
	public void but_cancel_actionPerformed(ActionEvent e) {
		setVisible(false);
	}
	
	void butCancel_actionPerformed(ActionEvent e) {
		setVisible(false);
	}
	  /**
	   * Resolves each selected row's hidden id in column 0 into a pair object. The view column 0
	   * is the model's id column because the columns are only narrowed, never moved. Rows that no
	   * longer resolve are skipped, so the list can be shorter than the selection, and it is empty
	   * when nothing is selected.
	   */
	  public ArrayList getSelectedVMs(){
	  	ArrayList vps=new ArrayList();	  	
	    if(getJTableMirrorPair().getSelectedRow()==-1){
	    	return vps;
	    }
	    for(int j=0;j<getJTableMirrorPair().getSelectedRowCount();j++){
	    	SMP vp = null;
	    	String vpId = (String)getJTableMirrorPair().getValueAt(getJTableMirrorPair().getSelectedRows()[j],0); //id/ip/物理vp id
			if( (vp = ToolLib.getVirtualSMP(parent, vpId.split("[/]"))) != null )
				vps.add(vp);	  	
	    }       
	  	return vps;
	  }
	 /**
	  * A null argument clears the current map in place. Otherwise the field takes the caller's map
	  * object itself.
	  */
	 private void setDevMap(HashMap<Integer, Device> devMap) {
		 if (devMap == null)
			 this.devMap.clear();
		 else	 
			 this.devMap = devMap;
	 }

	 private void setInitRemote(boolean initRemote) {
		this.initRemote = initRemote;
	}

	private void setInitOk(boolean initOk) {
		this.initOk = initOk;
	}

	/**
	 * Runs the whole scheduling flow for the selected pairs. It checks each pair, verifies
	 * licenses (on a worker when remote devices need a login), picks scheduler agents, gathers
	 * rules in NewRuleDialogVM, and then creates the schedules on a second worker. Any failed
	 * check shows a message and returns; the "backward" paths show this dialog again.
	 */
	private void butNext_actionPerformed(ActionEvent e){
		  ArrayList smpList=getSelectedVMs();
	      if( smpList.size() == 0 ){
	       		JOptionPane.showMessageDialog(parent, parent.getProperty("message_SelectPairForScheduling")
	       				, parent.getProperty("message_title_information"), JOptionPane.INFORMATION_MESSAGE);       			
	       		return;
	      }      	      
	      if(getJTableMirrorPair().getSelectedRowCount() > 0 ){      		
			  // Columns 3 and 0 of the device's tabmodVolMirror are read at the first selected row
			  // index of this dialog's table.
			  int row= getJTableMirrorPair().getSelectedRow();//MirrorTabRow
			  selSMP =(String)parent.getCurrentDevice().tabmodVolMirror.getValueAt(row,3);
			  selSMPobj = ((DummySMP)parent.getCurrentDevice().tabmodVolMirror.getValueAt(row,0)).getRealSMP();
			  // The dialog is hidden before the prompts that follow, so a return from here leaves
			  // it closed unless a backward path reopens it.
			  setVisible(false);
			  HashMap hostForFlush = ToolLib.getHostForFlush(parent, smpList); //AgentList<Agent>
			  // ToolLib.getHostForFlush returning null and returning an empty map each abort with
			  // their own warning.
			  if( hostForFlush == null ) {
					JOptionPane.showMessageDialog(parent, parent.getProperty("message_NotTheSameHostCannotScheduleVP"),
							parent.getProperty("message_title_warning"),JOptionPane.WARNING_MESSAGE);
					return ;
			  }

			  if( hostForFlush.size() == 0) {//flush目标未设定或设定为'local agent'
					JOptionPane.showMessageDialog(parent, parent.getProperty("message_CannotScheduleCheckFlushSetting"),
							parent.getProperty("message_title_warning"),JOptionPane.WARNING_MESSAGE);
					return ;
			  }
			  parent.getProgressMessage().setVisible(false);			  
				ArrayList ava = new ArrayList (hostForFlush.values());
			 	ArrayList choosenList = new ArrayList();
				ArrayList candidates = new ArrayList();
				int software = 0;
				  	boolean hasRemote = false;//is there any remote?
				  	// Both arrays are indexed like smpList. isRemote[i] marks pairs whose
				  	// destination lies on another device; later steps use it to swap in the
				  	// logged-in remote device.
				  	boolean [] isRemote = new boolean[smpList.size()];
				  	String [][] hostIp_hostPsw_devId = new String [smpList.size()][]; //remote Mirror Pair Info
				  	ArrayList<String> smpNames = new ArrayList<String>();//snapshot or VP
				  		
					for(int i = 0; i < smpList.size(); i++){
						SMP smp = (SMP)smpList.get(i);
						// A pair whose getRoleSwitchSyncTimes() is 0 must be confirmed, and
						// declining stops the flow. An existing async schedule, or a count above
						// 0, stops it with a warning. Only pairs with a count of 0 that the user
						// confirmed go on.
						if(smp.getRoleSwitchSyncTimes() == 0 && JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(parent, 
								parent.getProperty("message_ConfirmVPSwitchedScheduling").replaceAll("#VP_ID#", smp.getName()),
								parent.getProperty("message_title_warning"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE)) return;
						if(ToolLib.hasAsyncSchedule(parent, smp)){
							JOptionPane.showMessageDialog(parent, parent.getProperty("message_CannotAsyncScheduleTheSameVP")
									, parent.getProperty("message_title_warning"), JOptionPane.WARNING_MESSAGE);
							return;
						}
						if(smp.getRoleSwitchSyncTimes() > 0){//will sync again
							JOptionPane.showMessageDialog(parent, parent.getProperty("message_SwitchedWantToSyncAgain")
									, parent.getProperty("message_title_warning"), JOptionPane.WARNING_MESSAGE);
							return;
						}
						isRemote[i] = false;
						// A pair counts as remote only when it has a remote destination, a remote
						// disk is found, and ToolLib.getArgsByUid returns arguments. Missing
						// arguments stop the flow; when no remote disk is found, the pair stays
						// non-remote.
						if(ToolLib.isSMPwithRemoteMe(parent, smp) && smp.destinationSMS != null) {
							RemoteMediaExtent rme = ToolLib.getRemoteDisk(parent, smp.destinationSMS);
							if( rme != null){
								hostIp_hostPsw_devId[i] = ToolLib.getArgsByUid(parent, rme.getDeviceUid()); //agent/agent/devid of the remote smp
								if( hostIp_hostPsw_devId[i] != null && hostIp_hostPsw_devId[i].length != 0){
									isRemote[i] = true;
									hasRemote = true;
								}else{
									Tool.printDebugMsg("Can not get the device args from portal launch");
									JOptionPane.showMessageDialog(parent,
											parent.getProperty("volumeCopyMirrorPane_Msg_LoginDestFailed")
											, parent.getProperty("message_title_warning"), JOptionPane.WARNING_MESSAGE);
									return;
								}							
							}
						}else{
							hostIp_hostPsw_devId[i] = parent.desk.getArgAll()[0].split("[/]"); // hostIp, agentPsw, deviceUid
						}

						// Each label is "name (id)"; these labels are passed to NewRuleDialogVM.
						smpNames.add(smp.getName() + " (" + smp.getSMPIdString() + ")");//SNAPSHOT OR VP
					}
				  
					// Remote path. The flags are raised and devMap cleared; the worker logs in and
					// checks licenses while this thread waits. The worker's finally block always
					// clears initRemote, which ends the wait below.
					if(hasRemote){
						setInitRemote(true);
						setDevMap(null);
						parent.showProgressMessage(parent.getProperty("OpenDeviceInitialize"), 10);
							
							new SwingWorker() {
								public Object construct() {
									// The worker waits until the progress dialog is visible, so
									// its hide calls cannot run before the show issued after
									// start().
									while (!parent.getProgressMessage().isVisible())
										try {
											Thread.sleep(5);
										} catch (Exception exc) {}
									
									setInitOk(true);
									HashMap fdevMap = new HashMap<Integer, Device>();									
									try {
										for(int i = 0; i < smpList.size(); i++){
											SMP bb = (SMP)smpList.get(i);
											Device dev = bb.device;
											if ( isRemote[i])//is remote smp
											{
												Device rd = null;
												RemoteMediaExtent rm = ToolLib.getRemoteDisk(parent, bb.destinationSMS);										
												if(rm != null)
													rd = (Device)fdevMap.get(rm.getDeviceUid());
												if(rd == null)
													rd = ToolLib.loginAndGetRemoteDevice(parent, bb, true, true);
												if(rd == null){
													setInitOk(false);
													setInitRemote(false);
													parent.getProgressMessage().setVisible(false);
													Tool.printDebugMsg("Can not get the device args from portal launch");
													JOptionPane.showMessageDialog(parent,parent.getProperty("volumeCopyMirrorPane_Msg_LoginDestFailed"),
															parent.getProperty("message_title_warning"),JOptionPane.WARNING_MESSAGE);
													break;
												}
												fdevMap.put(rd.uid, rd);
												Tool.printDebugMsg("fdevMap " + fdevMap);
												// licenseFlag[0] must hold for every pair.
												// licenseFlag[1] is required only when the
												// take-snapshot option is checked. Any failure
												// clears initOk and stops the loop.
												boolean[] licenseFlag = ToolLib.checkLicenseBySMP(parent, bb, rd);
												if(!licenseFlag[0]){
													setInitOk(false);
													setInitRemote(false);
													parent.getProgressMessage().setVisible(false);
													JOptionPane.showMessageDialog(parent,parent.getProperty("message_addPoolFailed_License_Expired"),
															parent.getProperty("message_title_error"),JOptionPane.ERROR_MESSAGE);
													break;
												}
												if(!licenseFlag[1] && checkBoxTakeSI.isSelected()){//check source license at BAS's agent
													setInitOk(false);
													setInitRemote(false);
													parent.getProgressMessage().setVisible(false);
													JOptionPane.showMessageDialog(parent,parent.getProperty("message_addPoolFailed_License_TargetSideExpired"),
															parent.getProperty("message_title_error"),JOptionPane.ERROR_MESSAGE);
													break;														
												}
											}
										}
										// The map is stored even after a break, holding the
										// devices logged in so far; initOk tells the caller
										// whether to continue.
										setDevMap(fdevMap);
										return this;
									} catch (Exception ex) {
										Tool.printDebugMsg("",ex);
									}
									finally {
										parent.getProgressMessage().setVisible(false);
										setInitRemote(false);
									}

									return this;
								}
							}.start();
							parent.getProgressMessage().setVisible(true);	
							
							//wait here
							int ltimeTest = 300*1000;
							while (initRemote && ltimeTest > 0){
								try {	
									Thread.sleep(500);								
								} catch (Exception ceo) {
								}
								ltimeTest -= 500;
							}
							
						
					}else{
						//check license by local agent
						setInitOk(true);
						for(int i = 0; i < smpList.size(); i++){
							SMP bb = (SMP)smpList.get(i);
							boolean[] licenseFlag = ToolLib.checkLicenseBySMP(parent, bb, bb.device);
							if(!licenseFlag[0]){	
								setInitOk(false);
								JOptionPane.showMessageDialog(parent,parent.getProperty("message_addPoolFailed_License_Expired"),
									parent.getProperty("message_title_error"),JOptionPane.ERROR_MESSAGE);
								return;
							}
							if(!licenseFlag[1] && checkBoxTakeSI.isSelected()){//check source license
								setInitOk(false);
								JOptionPane.showMessageDialog(parent,parent.getProperty("message_addPoolFailed_License_TargetSideExpired"),
									parent.getProperty("message_title_error"),JOptionPane.ERROR_MESSAGE);
								return;
							}
						}	
					}

					if(!initOk)
						return;
					// step starts at 0, so case 0 (choose agents) runs and falls through into case
					// 1 (gather rules), then into case 2, before the schedules are created below.
					int step = 0;
					switch (step){
					case 0:
						//1. Choose an agent and set it as scheduler
						software = 0;										
						// With one flush host or none, all of them are used. With more, the user
						// picks: candidates narrowed by the first pair's source logical media id
						// fill the chooser when there are several, and all hosts fill it when none
						// match. Closing the chooser aborts, and going back reopens this dialog.
						if(hostForFlush.size() <= 1) //use only one agent,normally 0
							choosenList.addAll(hostForFlush.values());
						else{//choose an agent if multiple agents flushable
							ArrayList cand = ToolLib.getAgentBySnapshotCmd(parent,ava,((SMP)smpList.get(0)).sourceSMS.getAffLogicalMediaId());
							if(cand.size() > 1)
								parent.getChooseDeviceDialogForEdition().initialize(cand);
							else if(cand.size() == 0)
							{
								//agent list w/o snapshot
								parent.getChooseDeviceDialogForEdition().initialize(ava);
							}
								
							parent.getChooseDeviceDialogForEdition().setVisible(true);
							if(parent.getChooseDeviceDialogForEdition().isClosed()){
								return; //not to choose
							}
							if(parent.getChooseDeviceDialogForEdition().isBackward()){
								setVisible(true);
								return;
							}
							choosenList.addAll(parent.getChooseDeviceDialogForEdition().getSelectedAgents());							
						}
	
						Tool.printDebugMsg("choosenList " + choosenList);
						
						// A ScheduleMgr cached in parent.scheduleServerList by agent ip is reused.
						// Otherwise InitSchedulerSwingWorker connects and get() blocks until it
						// finishes; a failure is only logged, so that agent is left out of
						// candidates. A manager already in the list is not added twice.
						for(Iterator i= choosenList.iterator();i.hasNext();){
							Agent schAgent = (Agent) i.next();
							if(parent.scheduleServerList.containsKey(schAgent.ip)){
								candidates.add((ScheduleMgr)parent.scheduleServerList.get(schAgent.ip));
							}
							else {
								ToolLib.InitSchedulerSwingWorker initScheduler = new ToolLib.InitSchedulerSwingWorker(parent, schAgent.ip);
								initScheduler.addPropertyChangeListener(new PropertyChangeListener() {
									public  void propertyChange(PropertyChangeEvent evt) {
										Tool.printDebugMsg("propertyChange evt.getPropertyName() "  + evt.getPropertyName());
										if ("process".equals(evt.getPropertyName())){
											parent.showProgressMessage(parent.getProperty("message_connectionToAgent"), 70);
											parent.getProgressMessage().setVisible(true);										
										}								
										// When the worker reaches DONE, the listener waits until
										// the progress dialog is showing and then hides it, so a
										// fast finish cannot hide it before it appears.
										if ("state".equals(evt.getPropertyName()) && javax.swing.SwingWorker.StateValue.DONE == evt.getNewValue()){			
											Tool.printDebugMsg("InitAgentSwingWorker Done");
											while (!parent.getProgressMessage().isVisible())
												try {
													Thread.sleep(5);
												} catch (Exception exc) {}	
											parent.getProgressMessage().setVisible(false);													
										}
									}
								});
								
								initScheduler.execute();
								parent.showProgressMessage(parent.getProperty("message_connectionToAgent"), 70);
								parent.getProgressMessage().setVisible(true);		
								
								try{
									ScheduleMgr mgr = (ScheduleMgr)initScheduler.get();
									if(mgr != null && !candidates.contains(mgr)){
										Tool.printDebugMsg("Connected to ScheduleMgr " + mgr.getAgentIp());
										candidates.add(mgr);
									}
	
								}catch(Exception ex){
									Tool.printDebugMsg("init device list ",ex);
								}							
							}
						}
						parent.showProgressMessage(parent.getProperty("message_connectionToAgent"), 70);
						step++;
					case 1:
						// maxHub starts at 1024 and drops to the smallest per-device limit,
						// min(per-pool, per-volume), over all pairs. Remote pairs use their
						// logged-in device from devMap. A limit of exactly 1 is skipped, so pools
						// limited to 64 and 32 give 32, and all-1 limits leave 1024.
						int maxHub = 1024;
						for(int i = 0; i < smpList.size(); i++){
							SMP bb = (SMP)smpList.get(i);
							Device rd = bb.device;
							if ( isRemote[i])//is remote smp
							{
								Device remoteDev = null;
								RemoteMediaExtent rme = ToolLib.getRemoteDisk(parent, bb.destinationSMS);
								if( rme != null && (remoteDev = (Device) devMap.get(rme.getDeviceUid())) != null){
									rd = remoteDev;
								}
							}
							
							if(rd!= null){
								int max = rd.maxSnapshotCountPerPool() > rd.maxSnapshotCountPerVolume() ?
										rd.maxSnapshotCountPerVolume() : rd.maxSnapshotCountPerPool();
								if(max == 1)
									continue;
								if(maxHub > max){
									maxHub = max;
								}								
							}
						}
	
						// The rule dialog is shown again until its input is accepted.
						// SchedulerLib's options are set before each showing; backward reopens
						// this dialog, and cancel or an empty rule list ends the flow.
						while (true) { 
							NewRuleDialogVM r = new NewRuleDialogVM(parent,parent.getProperty("configSnapshot_scheduleNewSch"), 
									smpNames, maxHub);
							SchedulerLib.setPeriodicSync(checkBoxAsync.isSelected());
							SchedulerLib.setKeepSyncPoint(checkBoxTakeSI.isSelected());
							r.setPruneFunctionEnabled(checkBoxTakeSI.isSelected());
							r.setVisible(true);
							
							if(r.isBackward()){
								if (software != 0)//only select one
								{
									step--;
									break;
								}
								setVisible(true);
								return ;
							}
							
							if(r.isCancel()){
								return;
							}
							ArrayList rules = r.getScheduleRules();
							if(rules.size()==0){
								return;
							}
							
							// With take-snapshot checked, the prune rule goes to SchedulerLib
							// first. A type-3 prune rule whose every_time exceeds maxHub then
							// shows an error and reopens the rule dialog.
							if(checkBoxTakeSI.isSelected()){
								Rule pruneRule=r.getPruneRule();
								SchedulerLib.setPruneRule(pruneRule);
								if(pruneRule.type == 3 && pruneRule.every_time > maxHub){
									JOptionPane.showMessageDialog(parent, parent.getProperty("message_smallThanMax").replaceAll("#MAX_SI#", String.valueOf(maxHub)), parent.getProperty("message_title_error"),JOptionPane.ERROR_MESSAGE);
									continue;
								}
							}
							SchedulerLib.setScheduleRuleList(rules);	
							break;		//goto Creating SCHEs
						}
	
					case 2:
						break;
					}
					
					//Creating all schedules
					final HashMap fdevMap = devMap;
					final ArrayList fmgrs = candidates;
					parent.showProgressMessage(parent.getProperty("message_vpScheduleCreating"), 10);
					final boolean flushFlag = true;
					
					// Creation worker. It builds one credential array per pair, registers the
					// schedules with every chosen manager, then releases all agents and devices in
					// the finally block on success and on failure alike.
					new SwingWorker() {
						public Object construct() {										
							while (!parent.getProgressMessage().isVisible()) try {
								Thread.sleep(5);
							} catch (Exception exc) {}
										
							String [][] pwdCache = new String[smpList.size()][];
							String [] args = null;
							for(int i = 0; i < smpList.size(); i++)
							{
								SMP bb = (SMP)smpList.get(i);
								Device dev = bb.device;
								// A remote pair's credentials come from its logged-in remote
								// device when devMap has one; otherwise the pair's own device is
								// used.
								if ( isRemote[i])//is remote smp
								{
									Device rd = null;
									RemoteMediaExtent rm = ToolLib.getRemoteDisk(parent, bb.destinationSMS);
									if(rm != null && (rd = (Device) fdevMap.get(rm.getDeviceUid())) != null)
										dev = rd;
								}
								parent.showProgressMessage(parent.getProperty("message_vpScheduleCreating"), 60);
								
								String pool = "";
								String ldaLun = "";
								String mlu = "";
								String BAS_uid = "";
								// With take-snapshot, the pair's BAS attribute is read as
								// hexadecimal and stored in decimal, so "1f" becomes "31". An
								// empty attribute leaves BAS_uid empty, and the array is ip,
								// password, device uid, BAS uid, or just the BAS uid when there is
								// no device.
								if (checkBoxTakeSI.isSelected()) {
									String basAttr = bb.getTargetBASForTakeSIAttribute();
									if( !basAttr.equals("") && basAttr.length() != 0){
										try{
											BAS_uid = String.valueOf(Long.parseLong(basAttr, 16));
										}catch( Exception ex){
											Tool.printDebugMsg("BASForTakeSI",ex);
										}
									}
									
									//取BAS的AG信息
									if (dev != null) {
										String ip    = dev.getAgent().ip;
										String psw   = dev.getAgent().getPassword();
										String devId = String.valueOf(dev.uid);
										args = new String[]{ip, psw, devId, BAS_uid};	
									}
									else
										args = new String[]{BAS_uid};
									pwdCache[i] = args;
								}else if(dev != null){
									String ip    = dev.getAgent().ip;
									String psw   = dev.getAgent().getPassword();
									String devId = String.valueOf(dev.uid);
									args = new String[]{ip, psw, devId,""};
									pwdCache[i] = args;
								}else{
									args = new String[]{""};
									pwdCache[i] = new String[0];
								}
							}

							parent.showProgressMessage(parent.getProperty("message_vpScheduleCreating"), 80);							
							
							if( !flushFlag){
								for( Iterator it = new ArrayList(parent.agentListForFlush.values()).iterator(); it.hasNext(); ) { 
									Agent agent  = (Agent) it.next();											
									try{agent.close();}catch (Exception exx){Tool.printDebugMsg("Close agent failed ",exx);}
								}
								
								Iterator itr = fdevMap.values().iterator();
								while(itr.hasNext()) {
									Device dr = (Device) itr.next();
									try{dr.forceClose();}catch (Exception exx){Tool.printDebugMsg("Close device failed ",exx);}
							    }
								
								parent.agentListForFlush.clear();
								parent.getProgressMessage().setVisible(false);
							}
							else
							try
							{	
								for(int i =0; i < fmgrs.size(); i++){
									ScheduleMgr mgr =(ScheduleMgr)fmgrs.get(i);
									Tool.printDebugMsg("Scheduler " + mgr.getAgentIp() + " Add VM Schedule");
									Tool.printDebugMsg("Device " + parent.getCurrentDevice().realDevice.uid + " Add VM Schedule");
									// Each manager receives the full pair list with its
									// credentials. Every pair is then tagged with attribute
									// virtualObjAttribute[20] = "VolMirror_Async" before the
									// manager refreshes its schedule list.
									SchedulerLib.setScheduleVM(mgr.getDataServer(), smpList, pwdCache, 0);
									Tool.printDebugMsg("Device " + parent.getCurrentDevice().realDevice.uid + " Add VM schedule complete");
									for(Iterator it = smpList.iterator(); it.hasNext();){
										SMP smp = (SMP)it.next();
										
										if( smp != null)
											try{
												smp.setAttribute(dataServiceCode.virtualObjAttribute[20],"VolMirror_Async");
											}catch(Exception e){  
												Tool.printDebugMsg("set attribute failed ",e);
											}
									}								
									
									mgr.updateSchedules();
								}
								parent.getSchedulerPanel().refresh(false);
								parent.getProgressMessage().setVisible(false);
							}										
							catch (Exception e){
								parent.getProgressMessage().setVisible(false);
								Tool.printDebugMsg("",e);
								// One specific XdrException code shows the invalid-rule message;
								// every other failure shows the generic add-schedule failure.
								if (e instanceof XdrException && ((XdrException)e).errCode  == 1245184)
									JOptionPane.showMessageDialog(parent,parent.getProperty("snapshotSchedule_ruleInvalidRule"),
										parent.getProperty("message_title_error"),JOptionPane.ERROR_MESSAGE);
								else
									JOptionPane.showMessageDialog(parent,parent.getProperty("SnapshotSchedule_Msg_AddScheduleTakeSIFail"),
										parent.getProperty("message_title_error"),JOptionPane.ERROR_MESSAGE);		
							}
							finally {
								// Runs whether creation succeeded or failed: it closes the flush
								// agents, force-closes the remote devices in fdevMap, and hides
								// the progress dialog.
								for( Iterator it = new ArrayList(parent.agentListForFlush.values()).iterator(); it.hasNext(); ) { 
									Agent agent  = (Agent) it.next();											
									try{agent.close();}catch (Exception exx){Tool.printDebugMsg("Close agent failed ",exx);}
								}
								
								Iterator itr = fdevMap.values().iterator();
								while(itr.hasNext()) {
									Device dr = (Device) itr.next();
									try{dr.forceClose();}catch (Exception exx){Tool.printDebugMsg("Close device failed ",exx);}
							    }
								
								parent.agentListForFlush.clear();
								parent.getProgressMessage().setVisible(false);
							}
								
							return this;
						}
					}.start();
					// Shown after start(); the worker waits until the dialog is visible before it
					// does any work.
					parent.getProgressMessage().setVisible(true);	
	      		}
	}

	/**
	 * Returns from the rule page to the pair-selection page.
	 */
	void but_previous_actionPerformed(ActionEvent e) {//back
		getContentPane().removeAll();
		getContentPane().add(componentPane, BorderLayout.CENTER);
		jPanel1.setMinimumSize(new Dimension(545, 419));
		componentPane.revalidate();
		componentPane.repaint();
		jPanel1.revalidate();
		jPanel1.repaint();
		pack();
	}
	/**
	 * With a null event (from the selection listener), only selRuleIdx is synced to the current
	 * selection. With a mouse event, the row under the pointer is selected and a popup opens on
	 * right click, a popup trigger, or a click in column 0.
	 */
	void RuleList_MouseClicked(MouseEvent e) {
		selRuleIdx = tabRules.getSelectedRow();
		int column = 0;
		if (e != null) {
			selRuleIdx = tabRules.rowAtPoint(new Point(e.getX(), e.getY()));
			column = tabRules.columnAtPoint(new Point(e.getX(), e.getY()));
		}
		// If this changes the selection, the selection listener calls this method again with a
		// null event, and that nested call only repeats the index update.
		tabRules.changeSelection(selRuleIdx, 0, false, false);//选择当前点击行的第一列,不扩充选择，不切换选择	
				
		if (tabRules.getSelectedRow() >= 0 && e != null) {
			if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3 || column == 0) {
				JPopupMenu ruleListPopupMenu = new JPopupMenu();

				JMenuItem editMenu = new JMenuItem(parent.getProperty("snapshotSchedule_ruleEditRule"));
				editMenu.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent event) {
						// Edit loads the clicked rule into the controls, so a later apply replaces
						// row 0. Delete removes the row and clears the controls through
						// showNewRule.
						Rule rr = (Rule)tabRules.getValueAt(selRuleIdx,0);//get Rule
						if (rr != null && rr instanceof Rule)
							showEdit(rr);//show
					}
				});

				ruleListPopupMenu.add(editMenu);
				
				JMenuItem menuItem = new JMenuItem(parent.getProperty("snapshotSchedule_ruleDeleteRule"));
				menuItem.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent evt) {						
						tabmodRules.removeRow(selRuleIdx);
						tabmodRules.fireTableDataChanged();
						showNewRule();
					}
				});
				ruleListPopupMenu.add(menuItem);
				
				ruleListPopupMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}
	/**
	 * Renders every column from the Rule stored in column 0: a 1-based row number, the rule name,
	 * and the description from getRuleDescription. A non-Rule value keeps the default text.
	 */
	class RuleListRenderer extends DefaultTableCellRenderer {
		
		public RuleListRenderer() {
			super();	
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,column);

			Object objv = table.getValueAt(row,0);
			if (objv != null && objv instanceof Rule) {
				Rule r = (Rule)objv ;
					switch (column) {
					case 0: //index
						setText(String.valueOf(row + 1));
						break;
					case 1: //rule name
						setText(r.name);
						break;
					case 2: //rule description
						setText(getRuleDescription(r));
						break;
					}
				}
			return this;
		}
	}	
	void jTextField1_actionPerformed(ActionEvent e) {
		initDescription();
	}

	/**
	 * Swing fires a DESELECTED event for the old item and then a SELECTED event for the new one,
	 * and both reach this method. Because each call first hides the hours field, the final state
	 * follows the newly selected item: the field shows only for the two "after" entries.
	 */
	private void cbx_todoTypeItemStateChanged(ItemEvent e){
		jTextFieldTodo.setVisible(false);
		jLabTodoUnit.setVisible(false);
		String tmpStr = (String)e.getItem();
		if(tmpStr.equals(parent.getProperty("snapshotSchedule_ruleSyncThenSplitAfter")) || 
				tmpStr.equals(parent.getProperty("snapshotSchedule_ruleSplitThenSyncAfter"))){
			jTextFieldTodo.setVisible(true);
			jLabTodoUnit.setVisible(true);		
		}
		
		initDescription();
		pack();
		
		
	}

	/**
	 * Switches to sync-then-split: it relabels the time row, refills the four follow-up choices,
	 * selects "no action" and clears and hides the hours field.
	 */
	private void syncThenSplitActionPerformed(ActionEvent e){
		todoType = 0;
		jLabAfterTime.setText(parent.getProperty("snapshotSchedule_ruleSplitTime"));
		cbx_todoType.removeAllItems();
		
		cbx_todoType.addItem(parent.getProperty("snapshotSchedule_ruleSyncThenSplitNoAction"));
		cbx_todoType.addItem(parent.getProperty("snapshotSchedule_ruleSyncThenSplitAfter"));
		cbx_todoType.addItem(parent.getProperty("snapshotSchedule_ruleSyncThenSplitNow"));
		cbx_todoType.addItem(parent.getProperty("snapshotSchedule_ruleSyncThenSplitAfterCompleted"));
		cbx_todoType.setSelectedIndex(0);
		jTextFieldTodo.setText("");
		jTextFieldTodo.setVisible(false);
		jLabTodoUnit.setVisible(false);	
		
		initDescription();
	}
	
	/**
	 * Switches to split-then-sync, which offers only the two follow-up choices; the other steps
	 * match the sync-then-split handler.
	 */
	private void splitThenSyncActionPerformed(ActionEvent e){
		todoType = 1;
		jLabAfterTime.setText(parent.getProperty("snapshotSchedule_ruleSyncTime"));
		cbx_todoType.removeAllItems();
		
		cbx_todoType.addItem(parent.getProperty("snapshotSchedule_ruleSplitThenSyncNoAction"));
		cbx_todoType.addItem(parent.getProperty("snapshotSchedule_ruleSplitThenSyncAfter"));
		cbx_todoType.setSelectedIndex(0);
		jTextFieldTodo.setText("");
		jTextFieldTodo.setVisible(false);
		jLabTodoUnit.setVisible(false);	
		
		initDescription();		
	}
	private void jTextFieldTodoKeyReleased(KeyEvent e){
		initDescription();
	}
	private void jTextFieldTodoFocusLost(FocusEvent e){
		initDescription();
	}

	class RuleDialogVC_jTextField1_actionAdapter implements java.awt.event.ActionListener {
		RuleDialogVM adaptee;

		RuleDialogVC_jTextField1_actionAdapter(RuleDialogVM adaptee) {
			this.adaptee = adaptee;
		}
		public void actionPerformed(ActionEvent e) {
			adaptee.jTextField1_actionPerformed(e);
		}
	}
	class RuleDialogVC_but_delete_actionAdapter implements java.awt.event.ActionListener {
		RuleDialogVM adaptee;

		RuleDialogVC_but_delete_actionAdapter(RuleDialogVM adaptee) {
			this.adaptee = adaptee;
		}
		public void actionPerformed(ActionEvent e) {
		}
	}
	class RuleDialogVC_but_create_actionAdapter implements java.awt.event.ActionListener {
		RuleDialogVM adaptee;

		RuleDialogVC_but_create_actionAdapter(RuleDialogVM adaptee) {
			this.adaptee = adaptee;
		}
		public void actionPerformed(ActionEvent e) {
		}
	}
	/**
	 * Forwards selection changes on tabRules to RuleList_MouseClicked with a null event.
	 */
	class RuleListSelectionListener implements ListSelectionListener {
		RuleDialogVM adaptee;
		JTable table;

		RuleListSelectionListener(RuleDialogVM adaptee) {
			this.adaptee = adaptee;
			// The table is captured at construction, so this listener must be created after jbInit
			// has built tabRules.
			this.table = adaptee.tabRules;
		}

		public void valueChanged(ListSelectionEvent e) {
			if (e.getSource() == table.getSelectionModel() && table.getRowSelectionAllowed()) {
				adaptee.RuleList_MouseClicked(null);
			}
		}
	}
	/**
	 * Opens the rule popup on mouse press rather than on click.
	 */
	class RuleList_mouseAdapter extends MouseAdapter {
		RuleDialogVM adaptee;

		RuleList_mouseAdapter(RuleDialogVM adaptee) {
			this.adaptee = adaptee;
		}
		//鼠标事件
		public void mousePressed(MouseEvent e) {
			adaptee.RuleList_MouseClicked(e);
		}

	}
	class RuleDialogVC_but_previous_actionAdapter implements java.awt.event.ActionListener {
		RuleDialogVM adaptee;

		RuleDialogVC_but_previous_actionAdapter(RuleDialogVM adaptee) {
			this.adaptee = adaptee;
		}
		public void actionPerformed(ActionEvent e) {
			adaptee.but_previous_actionPerformed(e);
		}
	}
	
	class RuleDialogVC_butNext_actionAdapter implements java.awt.event.ActionListener {
		RuleDialogVM adaptee;

		RuleDialogVC_butNext_actionAdapter(RuleDialogVM adaptee) {
			this.adaptee = adaptee;
		}
		public void actionPerformed(ActionEvent e) {
			adaptee.butNext_actionPerformed(e);
		}
	}
	
	class RuleDialogVC_butCancel_actionAdapter implements java.awt.event.ActionListener {
		RuleDialogVM adaptee;

		RuleDialogVC_butCancel_actionAdapter(RuleDialogVM adaptee) {
			this.adaptee = adaptee;
		}
		public void actionPerformed(ActionEvent e) {
			adaptee.butCancel_actionPerformed(e);
		}
	}
	
	/**
	 * Both press and click reach the same handler, so a single click runs it twice.
	 */
	class RuleDialogVC_SMPTable_mouseAdapter extends MouseAdapter {
		RuleDialogVM adaptee;

		RuleDialogVC_SMPTable_mouseAdapter(RuleDialogVM adaptee) {
			this.adaptee = adaptee;
		}
		public void mousePressed(MouseEvent e) {
			adaptee.SMPTable_mouseClicked(e);
		}
		public void mouseClicked(MouseEvent e) {
			adaptee.SMPTable_mouseClicked(e);
		}
	}
	class RuleDialogVC_spin_to_time_changeAdapter implements ChangeListener {
		private RuleDialogVM adaptee;

		RuleDialogVC_spin_to_time_changeAdapter(RuleDialogVM adaptee) {
			this.adaptee = adaptee;
		}

		public void stateChanged(ChangeEvent e) {
			adaptee.spin_to_time_stateChanged(e);
		}
	}

	class RuleDialogVC_spin_from_time_changeAdapter implements ChangeListener {
		private RuleDialogVM adaptee;

		RuleDialogVC_spin_from_time_changeAdapter(RuleDialogVM adaptee) {
			this.adaptee = adaptee;
		}

		public void stateChanged(ChangeEvent e) {
			adaptee.spin_from_time_stateChanged(e);
		}
	}

	class RuleDialogVC_spin_ontime_changeAdapter implements ChangeListener {
		private RuleDialogVM adaptee;

		RuleDialogVC_spin_ontime_changeAdapter(RuleDialogVM adaptee) {
			this.adaptee = adaptee;
		}

		public void stateChanged(ChangeEvent e) {
			adaptee.spin_ontime_stateChanged(e);
		}
	}
	
	class RuleDialogVC_cbx_type_actionAdapter implements java.awt.event.ActionListener {
		private RuleDialogVM adaptee;

		RuleDialogVC_cbx_type_actionAdapter(RuleDialogVM adaptee) {
			this.adaptee = adaptee;
		}

		public void actionPerformed(ActionEvent e) {
			adaptee.cbx_type_actionPerformed(e);
		}
	}

	
	class RuleDialogVC_cbx_period_actionAdapter implements java.awt.event.ActionListener {
		private RuleDialogVM adaptee;

		RuleDialogVC_cbx_period_actionAdapter(RuleDialogVM adaptee) {
			this.adaptee = adaptee;
		}
		public void actionPerformed(ActionEvent e) {
			adaptee.cbx_period_actionPerformed(e);
		}
	}
	
	/**
	 * Exceptions are dropped here because but_apply_actionPerformed has already shown its error
	 * message for parse failures before throwing.
	 */
	class RuleDialogVC_but_apply_actionAdapter implements java.awt.event.ActionListener {
		private RuleDialogVM adaptee;

		RuleDialogVC_but_apply_actionAdapter(RuleDialogVM adaptee) {
			this.adaptee = adaptee;
		}
		public void actionPerformed(ActionEvent e) {
			try {
				adaptee.but_apply_actionPerformed(e);
			} catch (Exception ex) {}
		}
	}

	class RuleDialogVC_but_cancel_actionAdapter implements java.awt.event.ActionListener {
		private RuleDialogVM adaptee;

		RuleDialogVC_but_cancel_actionAdapter(RuleDialogVM adaptee) {
			this.adaptee = adaptee;
		}
		public void actionPerformed(ActionEvent e) {
			adaptee.but_cancel_actionPerformed(e);
		}
	}
}
