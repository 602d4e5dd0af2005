/*
 * A modal dialog that lets the user choose BAS rows of the current device, builds schedules for
 * them through one or more ScheduleMgr connections, and can also display an existing schedule with
 * its rules and prune settings. Two content panels take turns: componentPane holds the BAS table
 * with Next and Cancel, and jPanel1 holds the rule form, the rule text and the prune policy.
 * showNew and showSchedule fill the fields and then swap in their panel. Every combo, spinner and
 * text listener ends in initDescription, which rewrites txtarea_schedule. butNext checks the
 * selection, resolves agents and managers, collects rules with NewRuleDialog and pushes them on a
 * background worker. Period indices shift by one whenever the "supportScheVCInMin" setting is not
 * "true", because the Minutely item is then missing.
 */
package veltevan.dialog;

import autoraidclass.Agent;
import autoraidclass.dataService.BAS;
import autoraidclass.dataService.BAT;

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
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingWorker;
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

import veltevan.InternalDialog;
import veltevan.LookAndFeel.JTable;
import veltevan.MainFrame;
import veltevan.SetTextCall;
import veltevan.snapshot.CalendarPaneListener;
import veltevan.tool.ScheduleMgr;
import veltevan.tool.ToolLib;

import ntool.SchedulerLib;

import tool.Tool;

import xdr.XdrException;

public class RuleDialog extends InternalDialog implements CalendarPaneListener,
		SetTextCall {
	/**
	 * Owning frame; it supplies localized text through getProperty, settings through getSets, and
	 * the current device whose tables and objects this dialog reads.
	 */
	MainFrame parent = null;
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
	JLabel jLabStartOn = new JLabel();
	/**
	 * Each spinner holds a Date in a SpinnerDateModel; values become epoch milliseconds through
	 * getTime() when stored in a Rule.
	 */
	JSpinner spin_from_time = new JSpinner(new SpinnerDateModel());
	JSpinner spin_to_time = new JSpinner(new SpinnerDateModel());
	JSpinner spin_ontime = new JSpinner(new SpinnerDateModel());
	GroupBox gb_schedule = new GroupBox();
	JLabel jLabel6 = new JLabel();
	JTextArea txtarea_schedule = new JTextArea();
	/**
	 * The meaning of this value depends on the period: a count for minutely and hourly, or the
	 * hour, weekday or day of month that cbx_period_actionPerformed formats from the start-on
	 * spinner.
	 */
	JTextField txt_everytime = new JTextField();
	JLabel jLabName = new JLabel();
	JTextField txt_name = new JTextField();

	/**
	 * editSch is the CREATEBAT schedule being shown and editPruneSch the DELBAT schedule of the
	 * same group; showNew and showSchedule reset both to null.
	 */
	Schedule editSch;
	Schedule editPruneSch;
	/**
	 * A non-null editRule puts the form in edit mode, so the type and period handlers restore its
	 * every_time instead of writing defaults.
	 */
	Rule editRule;
	Rule editPruneRule;

	JScrollPane jScrollPane2 = new JScrollPane();
	JPanel componentPane = new JPanel();
	JPanel buttonPane = new JPanel();
	GroupBox groupBoxBAS = new GroupBox();
	JTable BASTable;
	BorderLayout borderLayout4 = new BorderLayout();
	JButton butCancel = new JButton();
	JButton butNext = new JButton();
	JButton but_previous = new JButton();
	int effectiveValue = 128;
	JScrollPane spanRules = new JScrollPane();
	JTable tabRules = null;
	/**
	 * Each row of tabmodRules holds a single Rule object in column 0; RuleListRenderer derives all
	 * three visible columns from that object.
	 */
	public Vector tabmodRulesColumn = new Vector();
	public DefaultTableModel tabmodRules = new DefaultTableModel();
	/**
	 * Row picked by RuleList_MouseClicked; the popup menu actions read it when they are chosen.
	 */
	int selRuleIdx = 0;
	int selPRuleIdx = 0;
	RuleListRenderer ruleRenderer = null;
	JButton but_create = new JButton();
	JButton but_delete = new JButton();
	BorderLayout layPrune = new BorderLayout();
	/**
	 * Prune rules of editPruneSch, stored one Rule per row like tabmodRules.
	 */
	public DefaultTableModel tabmodPRules = new DefaultTableModel();
	JLabel jLabBAS = new JLabel();
	/**
	 * BAS id strings for the schedule; butNext fills it from selected table rows and showSchedule
	 * from the schedules of the group.
	 */
	JComboBox cbBASs = new JComboBox();
	JLabel jLabPrunePolicy = new JLabel();
	/**
	 * Prune policy combo; its index equals the prune rule type minus 2, so type 2 is disabled,
	 * type 3 a count and type 4 an expiry in days.
	 */
	JComboBox jComboBox1 = new JComboBox();
	/**
	 * Prune value; for the expiry policy it is shown in days.
	 */
	JTextField jTextField1 = new JTextField();
	JLabel jLabel12 = new JLabel();

	/**
	 * Set by showNew and showSchedule; stays -1 until one of them runs.
	 */
	int typeOfUse = -1;

	/**
	 * Construct the dialog
	 */
	public RuleDialog(MainFrame parent) {
		super(parent, "", true, false);
		this.parent = parent;
		setTitle(parent.getProperty("snapshotSchedule_title"));
		// A failure while building the components is logged and printed rather than thrown, so
		// construction finishes even if the layout is incomplete.
		try {
			jbInit();
		} catch (Exception e) {
			Tool.printDebugMsg(e);
			e.printStackTrace();
		}
	}

	/**
	 * CalendarPaneListener callback; setting the start-on spinner fires its change listener, which
	 * refreshes the period text and description for the interval and repeated types.
	 */
	public void notifyDate(Date date) {
		((SpinnerDateModel) spin_ontime.getModel()).setValue(date);
	}

	/**
	 * For each selected BASTable row, column 0 is read as a decimal id, the BAS is looked up on
	 * the real device, and its own BAT from getOwnVV is collected. Rows whose BAS or BAT is
	 * missing are skipped, so the list can be shorter than the selection; with nothing selected it
	 * is empty.
	 */
	public ArrayList getSelectedVirtualVols() {
		ArrayList result = new ArrayList();
		if (BASTable.getSelectedRow() == -1)
			return result;
		for (int i = 0; i < BASTable.getSelectedRowCount(); i++) {
			String bidStr = (String) BASTable.getValueAt(BASTable
					.getSelectedRows()[i], 0);
			BAT bva = null;
			BAS bas = parent.getCurrentDevice().realDevice
					.getBASObject(Long.parseLong(bidStr));
			if (bas != null) {
				if ((bva = bas.getOwnVV()) != null)
					result.add(bva);
			}
		}
		return result;
	}

	/**
	 * SetTextCall implementation: reapplies localized text to labels, buttons, group boxes and
	 * rule table headers, and rebuilds the three combos, which therefore come back with their
	 * first item selected.
	 */
	public void setText() {
		setTitle(parent.getProperty("snapshotSchedule_title"));

		jLabSelectType.setText(parent
				.getProperty("snapshotSchedule_ruleSelectType"));
		jLabIntervalFrom.setText(parent
				.getProperty("snapshotSchedule_ruleIntervalFrom")
				+ ":");
		jLabTo.setText(parent.getProperty("snapshotSchedule_ruleTo"));
		jLabSelectPeriod.setText(parent
				.getProperty("snapshotSchedule_ruleSelPeriod"));
		jLabStartOn.setText(parent.getProperty("snapshotSchedule_ruleStartOn"));
		gb_schedule.setLabel(parent.getProperty("snapshotSchedule_ruleConfig"));

		jLabel6.setText(parent.getProperty("snapshotSchedule_ruleRulDes"));
		but_cancel.setText(parent.getProperty("snapshotSchedule_ruleCancel"));
		jLabName.setText(parent.getProperty("snapshotSchedule_ruleName"));

		butCancel.setText(parent.getProperty("snapshotSchedule_ruleCancel"));
		butNext.setText(parent.getProperty("snapshotSchedule_ruleNext"));
		but_previous.setText(parent.getProperty("snapshotSchedule_rulePre"));
		but_create.setText(parent.getProperty("snapshotSchedule_ruleSave"));
		but_delete.setText(parent.getProperty("snapshotSchedule_ruleDel"));
		jLabBAS.setText(parent.getProperty("configDSSS_node") + ":");
		jLabPrunePolicy.setText(parent
				.getProperty("snapshotSchedule_rulePrunePolicy")
				+ ":");
		groupBoxBAS
				.setLabel(parent.getProperty("configDataServiceBAS_GroupTitle"));

		cbx_type.removeAllItems();
		cbx_type.addItem(parent.getProperty("snapshotSchedule_ruleOnce"));
		cbx_type.addItem(parent.getProperty("snapshotSchedule_ruleInterval"));
		cbx_type
				.addItem(parent.getProperty("snapshotSchedule_ruleRepeatedly"));
		cbx_period.removeAllItems();
		// The Minutely item is only present when the setting is "true"; every place that reads the
		// period index adds one otherwise, so index 0 then means hourly.
		if (parent.getSets("supportScheVCInMin").equals("true"))
			cbx_period.addItem(parent
					.getProperty("snapshotSchedule_ruleMinutely"));
		cbx_period
				.addItem(parent.getProperty("snapshotSchedule_ruleHourly"));
		cbx_period.addItem(parent.getProperty("snapshotSchedule_ruleDaily"));
		cbx_period.addItem(parent.getProperty("snapshotSchedule_ruleWeekly"));
		cbx_period.addItem(parent.getProperty("snapshotSchedule_ruleMonthly"));

		jComboBox1.removeAllItems();
		jComboBox1.addItem(parent
				.getProperty("snapshotSchedule_ruleDisabled"));
		jComboBox1.addItem(parent.getProperty("snapshotSchedule_ruleSICount"));
		jComboBox1.addItem(parent.getProperty("snapshotSchedule_ruleExpTime"));
		// Only columns 1 and 2 get headers; column 0 keeps the blank header and shows row numbers.
		tabRules.getColumnModel().getColumn(1).setHeaderValue(
				parent.getProperty("snapshotSchedule_ruleName"));
		tabRules.getColumnModel().getColumn(2).setHeaderValue(
				parent.getProperty("snapshotSchedule_ruleDescription"));

	}

	/**
	 * Puts the dialog in new mode: clears the edit targets, the BAS combo and both rule tables,
	 * sets the spinners to now (start-on to beginTime when given), puts name in the name field and
	 * shows the BAS-choosing panel.
	 */
	public void showNew(String name, java.util.Date beginTime, int typeOfUse) {
		this.typeOfUse = typeOfUse;
		editSch = null;
		editPruneSch = null;
		cbBASs.removeAllItems();
		if (BASTable.getRowCount() > 0) {
			// Selecting only the first row lets Next proceed without a click when the table has
			// rows.
			BASTable.changeSelection(0, 0, false, false);
		}
		Date currDate = new Date();
		spin_from_time.setValue(currDate);
		spin_to_time.setValue(currDate);
		spin_ontime.setValue(beginTime != null ? beginTime : currDate);

		txt_name.setText(name);
		cbx_type.setSelectedIndex(0);
		editRule = null;

		// Swaps in the first-page panel; revalidate and repaint are needed because the content
		// pane changed after it was shown.
		getContentPane().removeAll();
		getContentPane().add(componentPane, BorderLayout.CENTER);
		componentPane.revalidate();
		componentPane.repaint();
		repaint();
		// Rows are removed from the end so the remaining indices stay valid during the loop.
		for (int i = tabmodRules.getRowCount() - 1; i >= 0; i--) {
			tabmodRules.removeRow(i);
		}
		tabmodRules.fireTableDataChanged();

		for (int i = tabmodPRules.getRowCount() - 1; i >= 0; i--) {
			tabmodPRules.removeRow(i);
		}
		tabmodPRules.fireTableDataChanged();

		but_delete.setVisible(false);
		but_previous.setVisible(true);
		// Index 0 is Minutely or Hourly depending on the minutely setting.
		cbx_period.setSelectedIndex(0);
		setVisible(true);
	}

	/**
	 * Loads a rule into the form without changing the visible panel. Zero interval times count as
	 * unset and fall back to now. The type index equals rule.type. editRule is assigned last, so
	 * any handler run by the combo changes above still sees the previous editRule.
	 */
	public void showEdit(Rule editRule) {
		Date currDate = new Date();
		txt_name.setText(editRule.name);
		spin_ontime.setValue(new Date(editRule.on_time));

		if (editRule.interval_from_time == 0)
			spin_from_time.setValue(currDate);
		else
			spin_from_time.setValue(new Date(editRule.interval_from_time));

		if (editRule.interval_to_time == 0)
			spin_to_time.setValue(currDate);
		else
			spin_to_time.setValue(new Date(editRule.interval_to_time));

		cbx_type.setSelectedIndex(editRule.type);

		// With minutely support the combo index equals rule.period; without it rule.period runs 1
		// to 4 and the index is one less, e.g. period 2 (daily) selects index 1.
		if (parent.getSets("supportScheVCInMin").equals("true")) {
			cbx_period.setSelectedIndex(editRule.period);
			// Only the minute and hour periods store a plain count in every_time; the other
			// periods take their text from the start-on spinner through
			// cbx_period_actionPerformed.
			if (editRule.period == 1 || editRule.period == 0) // Hour, Minute
				txt_everytime.setText(editRule.every_time + "");
		} else {
			cbx_period.setSelectedIndex(editRule.period - 1);
			if (editRule.period == 1) // Hour
				txt_everytime.setText(editRule.every_time + "");
		}
		this.editRule = editRule;
	}

	/**
	 * Clears the form for a fresh rule after a rule is deleted from the popup menu; cbBASs must
	 * hold at least one item, because JComboBox.setSelectedIndex(0) throws on an empty combo.
	 */
	public void showNewRule() {
		cbBASs.setSelectedIndex(0);
		Date currDate = new Date();
		spin_from_time.setValue(currDate);
		spin_to_time.setValue(currDate);
		txt_name.setText("");
		cbx_type.setSelectedIndex(0);
		cbx_period.setSelectedIndex(0);
		txt_everytime.setText("1");
		editRule = null;
		jComboBox1.setSelectedIndex(0);
		jTextField1.setText("");
		repaint();
	}

	/**
	 * Opens the rule form for an existing schedule. A DELBAT schedule is first mapped to the
	 * CREATEBAT schedule of the same group in the same manager; such a schedule must exist, since
	 * the code below dereferences it. Its rules fill the rule table, its first rule fills the
	 * form, and a scan of the group fills the prune fields and the BAS list.
	 */
	public void showSchedule(Schedule mgr, int typeOfUse) {
		this.typeOfUse = typeOfUse;
		editSch = null;
		editPruneSch = null;
		cbBASs.removeAllItems();
		Schedule editSchSh = mgr;
		if (editSchSh.bu_type.equals("DELBAT")) {
			// a prune schedule is edited through its creating schedule
			Schedule pruneSch = editSchSh;
			editSchSh = null;
			for (Schedule s : (List<Schedule>) ToolLib.getScheduleMgr(parent,
					pruneSch).getSchedules()) {
				if (s.bu_type.equals("CREATEBAT") && s.group == pruneSch.group) {
					editSchSh = s;
					break;
				}
			}
		}
		this.editSch = editSchSh;

		but_delete.setVisible(true);
		but_previous.setVisible(false);
		// targetAuth.pwd holds the BAS id as a decimal string here; getBAS must return an object
		// for it, while a null real BAS only leaves the combo without that entry.
		long pid = Long.valueOf(editSchSh.targetAuth.pwd);
		BAS as = parent.getCurrentDevice().getBAS(pid).getRealBAS();
		if (as != null)
			cbBASs.addItem(as.getBASIdString());
		for (int i = tabmodRules.getRowCount() - 1; i >= 0; i--)
			tabmodRules.removeRow(i);

		// The first rule is loaded into the form; every rule, including the first, gets its own
		// row.
		for (int i = 0; i < editSchSh.rules.size(); i++) {
			Rule ruleSh = (Rule) editSchSh.rules.get(i);
			if (i == 0)
				showEdit(ruleSh);
			Vector data = new Vector();
			data.addElement(ruleSh);
			tabmodRules.insertRow(i, data);
		}
		tabmodRules.fireTableDataChanged();
		// Prune policy starts as disabled and stays so when the group has no DELBAT schedule.
		jComboBox1.setSelectedIndex(0);

		ScheduleMgr sm = ToolLib.getScheduleMgr(parent, editSchSh);
		// This scans schedules of the same manager and group. The DELBAT one fills the prune rule
		// table and the prune policy fields, and each CREATEBATS one adds its BAS to cbBASs. The
		// loop continues past the DELBAT, so CREATEBATS schedules listed after it are added too.
		for (Schedule s : (List<Schedule>) sm.getSchedules()) {

			if (s.bu_type.equals("DELBAT") && s.group == editSchSh.group) { // prune schedule

				this.editPruneSch = s;
				for (int i = tabmodPRules.getRowCount() - 1; i >= 0; i--)
					tabmodPRules.removeRow(i);
				for (int i = 0; i < s.rules.size(); i++) {
					Rule ruleSh = (Rule) s.rules.get(i);
					if (i == 0) {
						// Prune types below 2 leave the policy combo untouched. Selecting the
						// combo runs jComboBox1_actionPerformed, which writes its default value,
						// so the stored value must be written after it, as done here.
						if (ruleSh.type >= 2) {
							int t = ruleSh.type - 2;
							this.jComboBox1.setSelectedIndex(t);
							// The expiry value is stored in seconds and shown in days, e.g.
							// 2592000 / (60*60*24) = 30.
							if (t == 2) {
								jTextField1.setText(String
										.valueOf(ruleSh.every_time / (60 * 60
												* 24)));
							} else {
								jTextField1
										.setText(String.valueOf(ruleSh.every_time));
							}

						}
					}
					Vector data = new Vector();
					data.addElement(ruleSh);
					tabmodPRules.insertRow(i, data);
				}
				tabmodPRules.fireTableDataChanged();
			} else if (s.bu_type.equals("CREATEBATS")
					&& s.group == editSchSh.group) {
				// Each CREATEBATS schedule of the group contributes its BAS, parsed the same way
				// as above.
				long pid1 = Long.valueOf(s.targetAuth.pwd);
				BAS as1 = parent.getCurrentDevice().getBAS(pid1).getRealBAS();
				if (as1 != null)
					cbBASs.addItem(as1.getBASIdString());
			}
		}

		// Switches to the rule form panel for display.
		getContentPane().removeAll();
		getContentPane().add(jPanel1, BorderLayout.CENTER);
		jPanel1.revalidate();
		jPanel1.repaint();
		// Called with a null event so the Minutely branch does not overwrite the loaded count with
		// 60, while the daily, weekly and monthly text is still recomputed from the start-on
		// spinner.
		cbx_period_actionPerformed(null);
		setVisible(true);
	}

	/**
	 * Component initialization
	 * 
	 * @throws Exception
	 */
	private void jbInit() throws Exception {
		getContentPane().setLayout(borderLayout1);
		getContentPane().setBackground(MainFrame.mainBackground);
		jLabSelectType.setText(parent
				.getProperty("snapshotSchedule_ruleSelectType"));
		cbx_type.setActionCommand("cbx_type");
		// The listener is attached before the type items are added further down, so adding the
		// first item can already run cbx_type_actionPerformed while cbx_period is still empty;
		// that handler's item-count check covers this.
		cbx_type.addActionListener(new RuleDialog_cbx_type_actionAdapter(this));
		jLabIntervalFrom.setText(parent
				.getProperty("snapshotSchedule_ruleIntervalFrom")
				+ ":");
		jLabTo.setToolTipText("");
		jLabTo.setText(parent.getProperty("snapshotSchedule_ruleTo"));
		jLabSelectPeriod.setText(parent
				.getProperty("snapshotSchedule_ruleSelPeriod"));
		jLabStartOn
				.setText(parent.getProperty("snapshotSchedule_ruleStartOn"));
		gb_schedule.setFont(new Font("SansSerif", Font.BOLD, 18));
		gb_schedule.setForeground(SystemColor.textHighlight);
		gb_schedule.setLabel(parent.getProperty("snapshotSchedule_ruleConfig"));
		gb_schedule.setLayout(new GridBagLayout());
		// Same ordering as the type combo: adding the first period item can already run
		// cbx_period_actionPerformed.
		cbx_period.addActionListener(new RuleDialog_cbx_period_actionAdapter(
				this));
		jLabel6.setText(parent.getProperty("snapshotSchedule_ruleRulDes"));
		but_cancel.setText(parent.getProperty("snapshotSchedule_ruleCancel"));
		but_cancel
				.addActionListener(new RuleDialog_but_cancel_actionAdapter(this));
		jPanel1.setLayout(borderLayout2);
		jPanel1.setBackground(MainFrame.mainBackground);
		txtarea_schedule.setLineWrap(true);
		txtarea_schedule.setWrapStyleWord(true);
		txtarea_schedule.setEditable(false);
		spin_from_time
				.addChangeListener(new RuleDialog_spin_from_time_changeAdapter(
						this));
		spin_to_time.addChangeListener(new RuleDialog_spin_to_time_changeAdapter(
				this));
		spin_ontime
				.addChangeListener(new RuleDialog_spin_ontime_changeAdapter(
						this));
		jLabName.setText(parent.getProperty("snapshotSchedule_ruleName"));

		// Every change to the every-time text, including programmatic setText calls, rebuilds the
		// description.
		txt_everytime.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				initDescription();
			}

			public void insertUpdate(DocumentEvent e) {
				initDescription();
			}

			public void removeUpdate(DocumentEvent e) {
				initDescription();
			}
		});
		componentPane.setLayout(borderLayout4);
		groupBoxBAS.setBackground(new Color(224, 223, 227));
		componentPane.setForeground(Color.black);
		butCancel.setActionCommand("Cancel");
		butCancel.setText(parent.getProperty("snapshotSchedule_ruleCancel"));
		butCancel.addActionListener(new RuleDialog_butCancel_actionAdapter(
				this));
		butNext.setVerifyInputWhenFocusTarget(true);
		butNext.setText(parent.getProperty("snapshotSchedule_ruleNext"));
		butNext
				.addActionListener(new RuleDialog_butNext_actionAdapter(this));
		but_previous
				.setText(parent.getProperty("snapshotSchedule_rulePre"));
		but_previous
				.addActionListener(new RuleDialog_but_previous_actionAdapter(
						this));
		but_create.setText(parent.getProperty("snapshotSchedule_ruleSave"));
		but_create
				.addActionListener(new RuleDialog_but_create_actionAdapter(this));

		// The same minimum size is set again when returning with Previous.
		jPanel1.setMinimumSize(new Dimension(545, 419));
		but_delete.setText(parent.getProperty("snapshotSchedule_ruleDel"));
		but_delete
				.addActionListener(new RuleDialog_but_delete_actionAdapter(this));
		jLabBAS.setText(parent.getProperty("configDSSS_node") + ":");
		jLabPrunePolicy.setText(parent
				.getProperty("snapshotSchedule_rulePrunePolicy")
				+ ":");
		jTextField1.setMinimumSize(new Dimension(33, 22));
		jTextField1.setPreferredSize(new Dimension(33, 22));
		jTextField1.setText("");
		jTextField1
				.addActionListener(new RuleDialog_jTextField1_actionAdapter(
						this));
		jLabel12.setToolTipText("");
		jPanel3.add(but_previous);
		jPanel3.add(but_create, null);
		jPanel3.add(but_delete, null);
		jPanel3.add(but_cancel);

		jPanel1.add(jPanel3, BorderLayout.SOUTH);

		// ------initBAS table------
		jPanel3.setBackground(MainFrame.secondBackground);
		// The table shares the device's tabmodBASForLocalUse model, so its rows are that device's
		// rows. Cells are read-only, and when the rows are shorter than the viewport the table
		// stretches to fill it.
		BASTable = new JTable(parent.getCurrentDevice().tabmodBASForLocalUse) {
			public boolean isCellEditable(int row, int column) {
				return false;
			}

			public boolean getScrollableTracksViewportHeight() {
				Component p = getParent();
				if (p instanceof JViewport) {
					return p.getHeight() > getPreferredSize().height;
				} else
					return false;
			}
		};
		BASTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		for (int i = 0; i < BASTable.getColumnCount(); i++) {
			BASTable.getColumnModel().getColumn(i).setCellRenderer(
					parent.getColorRenderer());
		}
		jScrollPane2.getViewport().setBackground(MainFrame.mainBackground);
		jScrollPane2.setAutoscrolls(true);
		jScrollPane2.setRequestFocusEnabled(true);
		groupBoxBAS.setBackground(MainFrame.mainBackground);
		groupBoxBAS.setLayout(borderLayout3);
		groupBoxBAS.setFont(new Font("SansSerif", Font.PLAIN, 13));
		groupBoxBAS.setForeground(Color.black);
		groupBoxBAS.setVisible(true);
		groupBoxBAS.setLabel(parent
				.getProperty("configDataServiceBAS_GroupTitle"));

		// Only columns 2 through 6 stay visible; the others collapse to zero width but remain
		// readable through getValueAt, as getSelectedVirtualVols does with column 0.
		for (int i = 0; i < BASTable.getColumnCount(); i++) {
			if (i < 2 || i > 6) {
				BASTable.getColumnModel().getColumn(i).setMinWidth(0);
				BASTable.getColumnModel().getColumn(i).setMaxWidth(0);
				BASTable.getColumnModel().getColumn(i).setPreferredWidth(0);
				BASTable.getColumnModel().getColumn(i).setWidth(0);
			}
		}
		BASTable.getTableHeader().setBackground(
				MainFrame.tableHeaderBackground);
		BASTable
				.getTableHeader().setForeground(MainFrame.tableHeaderForeground);
		BASTable.getTableHeader().setReorderingAllowed(false);
		BASTable.setSelectionBackground(MainFrame.selectedBackground);
		BASTable.setSelectionForeground(MainFrame.selectedForeground);
		BASTable.setBackground(MainFrame.tableRowBackground);
		BASTable.setForeground(MainFrame.tableRowForeground);
		BASTable.setRequestFocusEnabled(true);
		BASTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		BASTable.setCellSelectionEnabled(false);
		BASTable.setRowSelectionAllowed(true);

		txt_name.setMaximumSize(new Dimension(150, 24));
		txt_name.setMinimumSize(new Dimension(150, 24));
		txt_name.setPreferredSize(new Dimension(150, 24));
		cbx_type.setMaximumSize(new Dimension(200, 24));
		spin_from_time.setMaximumSize(new Dimension(200, 24));
		spin_to_time.setMaximumSize(new Dimension(200, 24));
		cbx_period.setMaximumSize(new Dimension(70, 24));
		cbx_period.setMinimumSize(new Dimension(70, 24));
		cbx_period.setPreferredSize(new Dimension(70, 24));
		txt_everytime.setMaximumSize(new Dimension(80, 24));
		txt_everytime.setMinimumSize(new Dimension(80, 24));
		txt_everytime.setPreferredSize(new Dimension(80, 24));
		spin_ontime.setMaximumSize(new Dimension(200, 24));
		// ------initBAS table------

		gb_schedule.add(jLabBAS, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1,
						0, 1, 5), 0, 0));
		// A gridwidth of 0 is GridBagConstraints.REMAINDER, so each field ends its grid row.
		gb_schedule.add(cbBASs, new GridBagConstraints(1, 0, 0, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1,
						0, 1, 0), 0, 0));
		gb_schedule.add(jLabName, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1,
						0, 1, 5), 0, 0));
		gb_schedule.add(txt_name, new GridBagConstraints(1, 1, 0, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1,
						0, 1, 0), 0, 0));
		gb_schedule.add(jLabSelectType, new GridBagConstraints(0, 2, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(1, 0, 1, 5), 0, 0));
		gb_schedule.add(cbx_type, new GridBagConstraints(1, 2, 0, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1,
						0, 1, 0), 0, 0));
		gb_schedule.add(jLabIntervalFrom, new GridBagConstraints(0, 3, 1, 1,
				0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(1, 0, 1, 5), 0, 0));
		gb_schedule.add(spin_from_time, new GridBagConstraints(1, 3, 0, 1,
				0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(1, 0, 1, 0), 0, 0));
		gb_schedule.add(jLabTo, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1,
						0, 1, 5), 0, 0));
		gb_schedule.add(spin_to_time, new GridBagConstraints(1, 4, 0, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(1, 0, 1, 0), 0, 0));
		gb_schedule.add(jLabStartOn, new GridBagConstraints(0, 5, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(1, 0, 1, 5), 0, 0));
		gb_schedule.add(spin_ontime, new GridBagConstraints(1, 5, 0, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(1, 0, 1, 0), 0, 0));
		gb_schedule.add(jLabSelectPeriod, new GridBagConstraints(0, 6, 1, 1,
				0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(1, 0, 1, 5), 0, 0));
		// Holds the every-time field and the period combo side by side so they share a single cell
		// of row 6.
		JPanel tmpPanel = new JPanel();
		tmpPanel.setLayout(new GridBagLayout());
		tmpPanel.add(txt_everytime, new GridBagConstraints(0, 0, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(1, 0, 1, 0), 0, 0));
		tmpPanel.add(cbx_period, new GridBagConstraints(1, 0, 0, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1,
						0, 1, 0), 0, 0));
		// A gridx of -1 is GridBagConstraints.RELATIVE, placing this panel just after the period
		// label in row 6.
		gb_schedule.add(tmpPanel, new GridBagConstraints(-1, 6, 0, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1,
						0, 1, 0), 0, 0));
		gb_schedule.add(jLabel6, new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
						0, 60, 10), 0, 0));
		gb_schedule.add(jComboBox1, new GridBagConstraints(1, 11, 1, 1, 0.0,
				0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,
				new Insets(0, 1, 0, 11), 0, 0));
		// The description area spans three columns and two rows beside its label, with extra
		// internal height for several lines.
		gb_schedule.add(txtarea_schedule, new GridBagConstraints(1, 9, 3, 2,
				0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 0), 0, 53));

		gb_schedule.add(jLabPrunePolicy, new GridBagConstraints(0, 11, 1, 1,
				0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));

		gb_schedule.add(jTextField1, new GridBagConstraints(2, 11, 1, 1, 0.0,
				0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		gb_schedule.add(jLabel12, new GridBagConstraints(3, 11, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
						0, 0, 7), 21, 0));
		jPanel1.add(gb_schedule, BorderLayout.CENTER);
		gb_schedule.setBackground(MainFrame.mainBackground);
		// initDescription reads the editor text, not the Date value, so the description shows
		// dates in this pattern.
		spin_from_time.setEditor(new javax.swing.JSpinner.DateEditor(
				spin_from_time, "yyyy MMM dd HH:mm"));
		spin_to_time.setEditor(new javax.swing.JSpinner.DateEditor(spin_to_time,
				"yyyy MMM dd HH:mm"));
		spin_ontime.setEditor(new javax.swing.JSpinner.DateEditor(spin_ontime,
				"yyyy MMM dd HH:mm"));

		// The every-time field stays read-only until a count period or a repeating type makes it
		// editable.
		txt_everytime.setEditable(false);

		// add dropdown component

		cbx_type.addItem(parent.getProperty("snapshotSchedule_ruleOnce"));
		cbx_type
				.addItem(parent.getProperty("snapshotSchedule_ruleInterval"));
		cbx_type.addItem(parent
				.getProperty("snapshotSchedule_ruleRepeatedly"));

		if (parent.getSets("supportScheVCInMin").equals("true"))
			cbx_period.addItem(parent
					.getProperty("snapshotSchedule_ruleMinutely"));
		cbx_period
				.addItem(parent.getProperty("snapshotSchedule_ruleHourly"));
		cbx_period.addItem(parent.getProperty("snapshotSchedule_ruleDaily"));
		cbx_period.addItem(parent.getProperty("snapshotSchedule_ruleWeekly"));
		cbx_period.addItem(parent.getProperty("snapshotSchedule_ruleMonthly"));

		jComboBox1.addItem(parent
				.getProperty("snapshotSchedule_ruleDisabled"));
		jComboBox1.addItem(parent.getProperty("snapshotSchedule_ruleSICount"));
		jComboBox1.addItem(parent.getProperty("snapshotSchedule_ruleExpTime"));

		jComboBox1
				.addActionListener(new RuleDialog_jComboBox1_actionAdapter(this));
		// Assembles the first page: the BAS table inside its group box, with Next and Cancel
		// below.
		jScrollPane2.getViewport().add(BASTable, null);
		groupBoxBAS.add(jScrollPane2, BorderLayout.CENTER);
		componentPane.add(groupBoxBAS, BorderLayout.CENTER);
		componentPane.add(buttonPane, BorderLayout.SOUTH);
		buttonPane.add(butNext, null);
		getContentPane().add(componentPane, BorderLayout.CENTER);
		getContentPane().setPreferredSize(new Dimension(610, 240));

		// **************Rule Table****************
		tabmodRulesColumn.clear();
		tabmodRulesColumn.add(" ");
		tabmodRulesColumn.add(parent.getProperty("snapshotSchedule_ruleName"));
		tabmodRulesColumn.add(parent
				.getProperty("snapshotSchedule_ruleDescription"));
		tabmodRules.setColumnIdentifiers(tabmodRulesColumn);
		// A null data vector gives a model with these columns and no rows.
		tabmodRules.setDataVector(null, tabmodRulesColumn);
		// Same read-only cells and viewport stretching as the BAS table.
		tabRules = new JTable(tabmodRules) {
			public boolean isCellEditable(int row, int column) {
				return false;
			}

			public boolean getScrollableTracksViewportHeight() {
				Component p = getParent();
				if (p instanceof JViewport) {
					return p.getHeight() > getPreferredSize().height;
				} else
					return false;
			}
		};

		// Column 0 has a fixed width of 19 pixels and shows the 1-based row number.
		tabRules.getColumnModel().getColumn(0).setPreferredWidth(19);
		tabRules.getColumnModel().getColumn(0).setMaxWidth(19);
		tabRules.getColumnModel().getColumn(0).setMinWidth(19);
		for (int i = 0; i < tabmodRulesColumn.size(); i++) {
			tabRules.getColumnModel().getColumn(i).setCellRenderer(
					new RuleListRenderer());
		}

		tabRules.setBackground(MainFrame.tableRowBackground);
		tabRules.setForeground(MainFrame.tableRowForeground);
		tabRules.setMinimumSize(new Dimension(580, 200));
		tabRules.setRequestFocusEnabled(true);
		tabRules.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		tabRules.setCellSelectionEnabled(false);
		tabRules.setRowSelectionAllowed(true);
		tabRules
				.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// The mouse listener and the selection listener both end in RuleList_MouseClicked; the
		// selection path passes null, so it updates the index without opening a menu.
		tabRules.addMouseListener(new RuleList_mouseAdapter(this));
		RuleListSelectionListener listListener = new RuleListSelectionListener(
				this);
		tabRules.getSelectionModel().addListSelectionListener(listListener);

		spanRules.getViewport().add(tabRules, null);
		buttonPane.add(butCancel, null);
		buttonPane.setBackground(MainFrame.secondBackground);
		FlowLayout fl = new FlowLayout();
		fl.setAlignment(FlowLayout.RIGHT);
		fl.setVgap(6);
		fl.setHgap(15);
		buttonPane.setLayout(fl);
		spanRules.getViewport().add(tabRules, null);
		BASTable.revalidate();
		BASTable.repaint();
		// pack sizes the dialog from the 610 by 240 preferred content size.
		setResizable(false);
		this.setLocationRelativeTo(null);
		pack();
	}

	/**
	 * Builds the text from the live form and replaces all of txtarea_schedule. Example: type
	 * repeatedly, monthly, every-time "3" gives "Scheduling Repeatedly", the start line, then
	 * "Every Month on 3rd"; "12" gives "12th".
	 */
	public void initDescription() {
		StringBuffer sb = new StringBuffer();
		int type = cbx_type.getSelectedIndex();
		sb.append("Scheduling ");
		if (type == 0) // once
		{
			sb.append("Once\n");
			sb.append("Start on ");
			sb.append(((JSpinner.DefaultEditor) spin_ontime.getEditor())
					.getTextField().getText()
					+ "\n");
		} else {
			if (type == 2) {
				sb.append("Repeatedly\n");
			} else if (type == 1) {
				sb.append("Interval\n");
				sb.append("From : ");
				sb.append(((JSpinner.DefaultEditor) spin_from_time.getEditor())
						.getTextField().getText()
						+ "\n");
				sb.append("To : ");
				sb.append(((JSpinner.DefaultEditor) spin_to_time.getEditor())
						.getTextField().getText()
						+ "\n");
			}
			sb.append("Start on ");
			sb.append(((JSpinner.DefaultEditor) spin_ontime.getEditor())
					.getTextField().getText()
					+ "\n");

			// 0 minutely, 1 hourly, 2 daily, 3 weekly, 4 monthly
			int everyType = parent.getSets("supportScheVCInMin")
					.equals("true") ? cbx_period.getSelectedIndex() : cbx_period
					.getSelectedIndex() + 1;
			switch (everyType) {
			case 0:
				sb.append("Every " + txt_everytime.getText() + " Minute");
				break;
			case 1:
				sb.append("Every " + txt_everytime.getText() + " Hour");
				break;
			case 2:
				sb.append("Every Day at " + txt_everytime.getText());
				break;
			case 3:
				sb.append("Every Week on ");
				sb.append(txt_everytime.getText());
				break;
			case 4: {
				sb.append("Every Month on "
						+ txt_everytime.getText().toString());
				if (txt_everytime.getText().equalsIgnoreCase("1"))
					sb.append("st");
				else if (txt_everytime.getText().equalsIgnoreCase("2"))
					sb.append("nd");
				else if (txt_everytime.getText().equalsIgnoreCase("3"))
					sb.append("rd");
				else
					sb.append("th");
				break;
			}
			}
		}
		// The whole document is replaced so the area holds only the latest description.
		int lenb = 0, lena = txtarea_schedule.getDocument().getLength();
		if (lena > 0) {
			txtarea_schedule.replaceRange(sb.toString(), lenb, lena);
		} else
			txtarea_schedule.append(sb.toString());
	}

	/**
	 * Describes a stored Rule, formatting times as "yyyy MM dd HH:mm", and returns the text. It
	 * also writes that text into txtarea_schedule, so each render of a description cell overwrites
	 * the form's description area.
	 */
	public String getRuleDescription(Rule r) {
		SimpleDateFormat dateformat2 = new SimpleDateFormat("yyyy MM dd HH:mm");
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy MM dd HH:mm");
		StringBuffer sb = new StringBuffer();
		sb.append("Scheduling ");
		int type = r.type;
		if (type == 0) // once
		{
			sb.append("Once\n");
			sb.append("Start on ");
			sb.append(dateformat.format(new Date(r.on_time)) + "\n");
		} else {
			if (type == 2) {
				sb.append("Repeatedly\n");
			} else if (type == 1) {
				sb.append("Interval\n");
				sb.append("From : ");
				sb.append(dateformat2.format(new Date(r.interval_from_time))
						+ "\n");
				sb.append("To : ");
				sb.append(dateformat2
						.format(new Date(r.interval_to_time))
						+ "\n");
			}
			sb.append("Start on ");
			sb.append(dateformat.format(new Date(r.on_time)) + "\n");

			// 0 minutely, 1 hourly, 2 daily, 3 weekly, 4 monthly
			int everyType = r.period;
			switch (everyType) {
			case 0:
				sb.append("Every " + r.every_time + " Minute");
				break;
			case 1:
				sb.append("Every " + r.every_time + " Hour");
				break;
			case 2:
				sb.append("Everyday at ");
				// Daily text comes from the hour of on_time, not from every_time;
				// DateFormat.format accepts the long milliseconds as a Number.
				sb.append(Rule.FORMAT_HOUR.format(r.on_time));
				break;
			case 3:
				sb.append("Every Week on ");
				// Values 1 to 7 follow Calendar.DAY_OF_WEEK, where 1 is Sunday, which is how
				// but_apply_actionPerformed stores the weekly value; other values append no day
				// name.
				switch (r.every_time) {
				case 1:
					sb.append("Sunday");
					break;
				case 2:
					sb.append("Monday");
					break;
				case 3:
					sb.append("Tuesday");
					break;
				case 4:
					sb.append("Wednesday");
					break;
				case 5:
					sb.append("Thursday");
					break;
				case 6:
					sb.append("Friday");
					break;
				case 7:
					sb.append("Saturday");
					break;
				}
				break;
			case 4: {
				sb.append("Every Month on " + r.every_time);
				switch (r.every_time) {
				case 1:
					sb.append("st");
					break;
				case 2:
					sb.append("nd");
					break;
				case 3:
					sb.append("rd");
					break;
				default:
					sb.append("th");
					break;
				}
				break;
			}
			}
		}
		int lenb = 0, lena = txtarea_schedule.getDocument().getLength();
		if (lena > 0) {
			txtarea_schedule.replaceRange(sb.toString(), lenb, lena);
		} else
			txtarea_schedule.append(sb.toString());
		return sb.toString();
	}

	public void getPeriodTimeString() {
	}

	/**
	 * Resets the period, then shows or hides controls by type: Once hides period, interval and
	 * prune controls; Interval shows all; Repeatedly shows period and prune controls without the
	 * interval range. Then it refreshes the description and repacks for the changed visibility.
	 */
	public void cbx_type_actionPerformed(ActionEvent e) {
		int selIdx = cbx_type.getSelectedIndex();
		// Resetting the period may run cbx_period_actionPerformed; the every-time text written
		// further down comes after it and so takes effect.
		if (cbx_period.getItemCount() > 0)
			cbx_period.setSelectedIndex(0);
		// The index is -1 while the combo is empty, e.g. during the rebuild in setText.
		if (selIdx < 0)
			return;
		if (selIdx == 0) // once
		{
			spin_from_time.setVisible(false);
			spin_to_time.setVisible(false);
			cbx_period.setVisible(false);
			txt_everytime.setVisible(false);
			jComboBox1.setVisible(false);
			jLabPrunePolicy.setVisible(false);
			jLabSelectPeriod.setVisible(false);
			jLabIntervalFrom.setVisible(false);
			jLabTo.setVisible(false);
		} else if (selIdx == 1 || selIdx == 2) // interval and repeatedly
		{
			cbx_period.setVisible(true);
			txt_everytime.setVisible(true);
			jLabSelectPeriod.setVisible(true);
			jComboBox1.setVisible(true);
			jLabPrunePolicy.setVisible(true);
			if (selIdx == 1) {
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
			// A stored every_time of 0 (a Once rule) is shown as 1.
			if (editRule != null) { // in edit mode
				if (editRule.every_time == 0) {
					txt_everytime.setText("1");
				} else
					txt_everytime.setText(editRule.every_time + "");
			} else {
				txt_everytime.setText("1"); //in new mode
			}
		}
		initDescription();
		pack();
	}

	/**
	 * Fills the every-time field for the selected period. Monthly, weekly and daily text is
	 * formatted from the start-on spinner and read-only; hourly is editable and restores the
	 * stored count in edit mode; minutely is editable and defaults to 60 only when triggered by
	 * the combo itself.
	 */
	public void cbx_period_actionPerformed(ActionEvent e) {
		int selIdx = cbx_period.getSelectedIndex();
		if (!parent.getSets("supportScheVCInMin").equals("true"))
			selIdx++;
		Date t = (Date) spin_ontime.getValue();

		// Without minutely support an empty combo yields -1 + 1 = 0, which passes this check and
		// reaches the last branch, where the minutely test fails, so only the field is made
		// read-only.
		if (selIdx < 0)
			return;
		txt_everytime.setEditable(false);
		if (selIdx == 4) // monthly
		{

			txt_everytime.setText(Rule.FORMAT_DAY.format(t));
		} else if (selIdx == 3) { // weekly
			txt_everytime.setText(Rule.FORMAT_WEEK.format(t));
		} else if (selIdx == 2) // daily
			txt_everytime.setText(Rule.FORMAT_HOUR.format(t));
		else if (selIdx == 1) { // hourly
			txt_everytime.setEditable(true);
			if (editRule != null) { // in edit mode
				if (editRule.every_time == 0) {
					txt_everytime.setText("1");
				} else
					txt_everytime.setText(editRule.every_time + "");
			}
		} else {
			// Minutely defaults to 60 when the period is chosen in the combo. Hourly in new mode
			// keeps whatever text is present.
			if (parent.getSets("supportScheVCInMin").equals("true")
					&& selIdx == 0) // Minutely
			{
				txt_everytime.setEditable(true);
				if (e != null)
					txt_everytime.setText("60");
			}
		}
		initDescription();
	}

	public void spin_from_time_stateChanged(ChangeEvent e) {
		initDescription();
	}

	public void spin_to_time_stateChanged(ChangeEvent e) {
		initDescription();
	}

	/**
	 * Only interval and repeated rules derive text from the start time, so the period text is
	 * recomputed with a null event, which keeps a typed minute count; for Once nothing is
	 * refreshed here.
	 */
	public void spin_ontime_stateChanged(ChangeEvent e) {
		if (cbx_type.getSelectedIndex() == 1
				|| cbx_type.getSelectedIndex() == 2) {
			cbx_period_actionPerformed(null);
			initDescription();
		}
	}

	/**
	 * Turns the form into a Rule and puts it in the rule table. For Once, every_time and the
	 * interval times stay 0, which showEdit later treats as unset.
	 */
	public void but_apply_actionPerformed(ActionEvent e) throws Exception {
		int type = cbx_type.getSelectedIndex();
		int period = cbx_period.getSelectedIndex();
		if (!parent.getSets("supportScheVCInMin").equals("true"))
			period++;
		int every_time = 0;
		long from_time = 0;
		long to_time = 0;
		long ontime = 0;
		Calendar m_cal = Calendar.getInstance();
		if (type == 1 || type == 2) {
			try {
				String timeStr = txt_everytime.getText();
				if (type == 1) {
					from_time = ((Date) spin_from_time.getValue()).getTime();
					to_time = ((Date) spin_to_time.getValue()).getTime();
				}
				// Minute, hour and month values are plain integers; daily becomes minutes since
				// midnight, e.g. 08:30 gives 8*60+30 = 510; weekly becomes the Calendar day of
				// week, 1 for Sunday to 7 for Saturday.
				switch (period) {
				case 0:
					every_time = Integer.parseInt(timeStr);
					break;
				case 1:
					every_time = Integer.parseInt(timeStr);
					break;
				case 2: // daily
					m_cal.setTime(Rule.FORMAT_HOUR.parse(timeStr));
					every_time = m_cal.get(Calendar.HOUR_OF_DAY) * 60
							+ m_cal.get(Calendar.MINUTE);
					break;
				case 3: // weekly
					m_cal.setTime(Rule.FORMAT_WEEK.parse(timeStr));
					every_time = m_cal.get(Calendar.DAY_OF_WEEK);
					break;
				case 4: // monthly
					every_time = Integer.parseInt(timeStr);
					break;
				}

			} catch (ParseException ex) {
				Tool.printDebugMsg(ex);
				ex.printStackTrace();
				JOptionPane.showMessageDialog(this, parent
						.getProperty("snapshotSchedule_ruleSetError"), parent
						.getProperty("MessageTitleError"),
						JOptionPane.ERROR_MESSAGE);
				throw new Exception();
			}
		}
		ontime = ((Date) spin_ontime.getValue()).getTime();
		Rule r = new Rule(txt_name.getText().trim(), type, period, every_time,
				from_time, to_time, ontime);

		int lastRowIndex = tabmodRules.getRowCount();
		Vector rowData = new Vector();
		rowData.addElement(r);
		// A new rule is appended; in edit mode the new object replaces the value in row 0.
		if (editRule == null)
			tabmodRules.insertRow(lastRowIndex, rowData);
		else
			tabmodRules.setValueAt(r, 0, 0);
		tabmodRules.fireTableDataChanged();
	}

	public void but_cancel_actionPerformed(ActionEvent e) {
		setVisible(false);
	}

	void butCancel_actionPerformed(ActionEvent e) {
		setVisible(false);
	}

	/**
	 * Handles Next: checks the license, turns the selected rows into BAS objects, finds the hosts
	 * and their schedule managers, collects rules in NewRuleDialog and then applies them to every
	 * manager on a background worker. Any check that fails shows a message and ends the action
	 * without scheduling.
	 */
	@SuppressWarnings("deprecation")
	void butNext_actionPerformed(ActionEvent e) {
		if (!ToolLib.canCreateSI(parent)) {
			JOptionPane
					.showMessageDialog(parent, parent
							.getProperty("message_addPoolFailed_License_Expired"),
							parent.getProperty("message_title_error"),
							JOptionPane.ERROR_MESSAGE);
			return;
		}
		cbBASs.removeAllItems();
		if (BASTable.getSelectedRowCount() > 0) {
			int selectIndex[];
			ArrayList selBVAs = getSelectedVirtualVols();
			ArrayList<BAS> listBAS = new ArrayList<BAS>();
			ArrayList<String> listBASName = new ArrayList<String>();
			selectIndex = BASTable.getSelectedRows();
			for (int i = 0; i < selectIndex.length; i++) {
				int index = selectIndex[i];
				// Column 4 holds the id as a hexadecimal string, parsed below with radix 16, e.g.
				// "1a" gives 26.
				String bid = (String) BASTable.getValueAt(index, 4);
				cbBASs.addItem(bid);
			}
			BAS volSnap = null;
			if (cbBASs.getItemCount() > 0) {
				for (int i = 0; i < cbBASs.getItemCount(); i++) {
					long pid = Long.valueOf((String) cbBASs.getItemAt(i), 16);
					BAT bat = parent.getCurrentDevice().realDevice.getBATObject(pid);
					if (bat != null) {
						// For each BAT found, a BAS is obtained and both it and a display name
						// "name (id)" are collected for the schedule and the rule dialog.
						volSnap = ToolLib.createSSOfSI(parent, bat.device, bat.getOwnSAS(), bat);
						listBAS.add(volSnap);
						listBASName.add(bat.getName() + " (" + volSnap.getBASIdString() + ")");
						// A BAS failing the pool threshold check ends the whole action; nothing is
						// scheduled.
						if (!ToolLib.isOwnPoolWithThreshold(parent, volSnap)) {
							return;
						}
					}
				}
			}

			// A null map and an empty map lead to different warnings: null for BATs on different
			// hosts, empty for a flush setting to check.
			HashMap<String, Agent> hostMap = ToolLib.getHostForFlush(parent, selBVAs);
			Tool.printDebugMsg("hostMap " + hostMap);
			if (hostMap == null) {
				JOptionPane.showMessageDialog(parent, parent
						.getProperty("message_NotTheSameHostCannotSchedule"),
						parent.getProperty("message_title_warning"),
						JOptionPane.WARNING_MESSAGE);
				return;
			} else if (hostMap.size() == 0) {
				JOptionPane
						.showMessageDialog(
								parent,
								parent
										.getProperty("message_CannotScheduleCheckFlushSetting"),
								parent
										.getProperty("message_title_warning"),
								JOptionPane.WARNING_MESSAGE);
				return;
			}
			parent.getProgressMessage().setVisible(false);
			// Copy of all candidate agents; the chooser falls back to it when the snapshot-command
			// lookup finds none.
			final ArrayList agentList2 = new ArrayList(hostMap.values());
			// check scheduleManager connection
			ArrayList agentList = null;
			final ArrayList<ScheduleMgr> listMgr = new ArrayList<ScheduleMgr>();

			ArrayList<Agent> choosenList = new ArrayList<Agent>();

			// With at most one host its agent is used directly; otherwise the lookup uses the uid
			// of the first selected BAT and the user picks in the chooser.
			if (hostMap.size() <= 1) {
				choosenList.addAll(hostMap.values());
			} else {
				agentList = ToolLib.getAgentBySnapshotCmd(parent, agentList2,
						((BAT) selBVAs.get(0)).getBATUid());

				// With exactly one match the chooser is shown without being initialized here.
				if (agentList.size() > 1) {
					parent.getChooseDeviceDialogForEdition().initialize(
							agentList);
				} else if (agentList.size() == 0) {
					parent.getChooseDeviceDialogForEdition().initialize(
							agentList2);
				}
				parent.getChooseDeviceDialogForEdition().setVisible(true);
				// Closing the chooser ends the action; going back reopens this dialog.
				if (parent.getChooseDeviceDialogForEdition().isClosed())
					return;
				else if (parent.getChooseDeviceDialogForEdition().isBackward()) {
					setVisible(true);
					return;
				}

				choosenList.addAll(parent.getChooseDeviceDialogForEdition()
						.getSelectedAgents());
			}

			Tool.printDebugMsg("choosenList " + choosenList);

			for (Agent clientObj : choosenList) {
				// reuse an already known manager for this agent
				if (parent.scheduleServerList.containsKey(clientObj.ip)) {
					listMgr.add((ScheduleMgr) parent.scheduleServerList.get(clientObj.ip));
					continue;
				}
				ToolLib.InitSchedulerSwingWorker initAgentSwingWorker = new ToolLib.InitSchedulerSwingWorker(
						parent, clientObj.ip);
				// On "process" the progress message is shown; on DONE the listener waits until the
				// message is visible before hiding it, so the hide cannot land before the show.
				initAgentSwingWorker
						.addPropertyChangeListener(new PropertyChangeListener() {
							public void propertyChange(PropertyChangeEvent evt) {
								Tool.printDebugMsg("propertyChange evt.getPropertyName() "
												+ evt.getPropertyName());
								if ("process".equals(evt.getPropertyName())) {
									parent
											.showProgressMessage(
													parent
															.getProperty("message_connectionToAgent"),
													70);
									parent.getProgressMessage().setVisible(true);
								}
								if ("state".equals(evt.getPropertyName())
										&& SwingWorker.StateValue.DONE == evt
												.getNewValue()) {
									Tool.printDebugMsg("InitAgentSwingWorker Done");
									while (!parent.getProgressMessage()
											.isVisible()) {
										try {
											Thread.sleep(5);
										} catch (Exception ex) {
										}
									}
									parent.getProgressMessage().setVisible(
											false);
								}
							}
						});
				initAgentSwingWorker.execute();
				parent.showProgressMessage(parent
						.getProperty("message_connectionToAgent"), 70);
				parent.getProgressMessage().setVisible(true);

				try {
					// get() blocks this handler until the connection attempt ends; a failure is
					// logged and that agent is simply left out.
					ScheduleMgr mgr = (ScheduleMgr) initAgentSwingWorker.get();
					if (mgr != null && !listMgr.contains(mgr)) {
						Tool.printDebugMsg("Connected to ScheduleMgr "
								+ mgr.getAgentIp());
						// The contains check keeps each manager once even when two agents resolve
						// to the same one.
						listMgr.add(mgr); // should not contain duplicated entries.
					}
				} catch (Exception ex1) {
					Tool.printDebugMsg("init device list ", ex1);
				}
			}
			setVisible(false);
			NewRuleDialog ndf = null;
			boolean isCancel = false;
			// Reopens the rule dialog until the user cancels or enters acceptable rules.
			while (true) {
				ndf = new NewRuleDialog(parent, parent
						.getProperty("configSnapshot_scheduleNewSch"),
						listBASName, parent.getCurrentDevice().realDevice
								.maxSnapshotCountPerVolume());
				ndf.setVisible(true);
				if (ndf.isBackward() || ndf.isCancel()) {
					isCancel = true;
					parent.getProgressMessage().setVisible(false);
					break;
				}
				ArrayList rules_sh = ndf.getScheduleRules();
				Tool.printDebugMsg("rules " + rules_sh);
				// No rules ends the action without scheduling anything.
				if (rules_sh.size() == 0) {
					return;
				}
				// prune type 3 keeps a count of snapshots that must not exceed the maximum
				if (ndf.getPruneRule().type == 3
						&& ndf.getPruneRule().every_time > parent
								.getCurrentDevice().realDevice
								.maxSnapshotCountPerVolume()) {
					JOptionPane.showMessageDialog(parent, parent
							.getProperty("message_smallThanMax").replaceAll(
									"#MAX_SI#",
									String
											.valueOf(parent
													.getCurrentDevice().realDevice
													.maxSnapshotCountPerVolume())),
							parent.getProperty("message_title_error"),
							JOptionPane.ERROR_MESSAGE);
					continue;
				}
				// The prune rule and rule list are stored in SchedulerLib before the worker calls
				// setScheduleTakeSI.
				SchedulerLib.setPruneRule(ndf.getPruneRule());
				SchedulerLib.setScheduleRuleList(rules_sh);
				break;
			}
			if (!isCancel) {
				final ArrayList finalListBAS = listBAS;
				parent.showProgressMessage(parent
						.getProperty("message_scheduleCreating"), 10);
				tool.SwingWorker worker = new tool.SwingWorker() {

					@Override
					public Object construct() {
						// Waits until the progress message, shown right after worker.start(), is
						// visible before doing any work.
						while (!parent.getProgressMessage().isVisible()) {
							try {
								Thread.sleep(5);
							} catch (Exception ex1) {
							}
						}
						try {
							// Each chosen manager receives the same BAS list and then reloads its
							// schedules; the panel refreshes once after all succeed.
							for (int k = 0; k < listMgr.size(); k++) {
								ScheduleMgr scheduler = listMgr.get(k);
								Tool.printDebugMsg("Scheduler "
										+ scheduler.getAgentIp()
										+ " Add SI schedule");
								SchedulerLib.setScheduleTakeSI(scheduler
										.getDataServer(), finalListBAS, 0);
								scheduler.updateSchedules();
							}
							parent.getSchedulerPanel().refresh(false);

						} catch (Exception ex) {
							parent.getProgressMessage().setVisible(false);
							Tool.printDebugMsg("Set schedule failed ", ex);
							// error code of an invalid rule
							if (ex instanceof XdrException
									&& ((XdrException) ex).errCode == 1245184) {
								JOptionPane
										.showMessageDialog(
												parent,
												parent
														.getProperty("message_InvalidRule"),
												parent
														.getProperty("message_title_error"),
												JOptionPane.ERROR_MESSAGE);
								return this;
							}
							JOptionPane
									.showMessageDialog(
											parent,
											parent
													.getProperty("message_AddScheduleTakeSIFail"),
											parent
													.getProperty("message_title_error"),
											JOptionPane.ERROR_MESSAGE);

						} finally {
							// The values are copied before closing each agent, and the map is
							// cleared afterwards, so every flush agent is closed whatever the
							// outcome.
							ArrayList<Agent> agents = new ArrayList<Agent>(
									parent.agentListForFlush.values());
							for (Agent a : agents) {
								try {
									a.close();
								} catch (Exception ex) {
									Tool.printDebugMsg("Close agent failed ",
											ex);
								}
							}
							parent.agentListForFlush.clear();
							parent.getProgressMessage().setVisible(false);
						}
						return this;
					}
				};

				worker.start();
				parent.getProgressMessage().setVisible(true);
			}

		}
	}

	/**
	 * Returns to the BAS selection page and repacks the dialog around it.
	 */
	void but_previous_actionPerformed(ActionEvent e) {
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
	 * With a null event (from the selection listener) the selected row is used; with a mouse event
	 * the row and column under the pointer are used. A right button press, a popup trigger or a
	 * click in column 0 opens an Edit or Delete menu for that row.
	 */
	void RuleList_MouseClicked(MouseEvent e) {
		selRuleIdx = tabRules.getSelectedRow();
		int column = 0;
		if (e != null) {
			selRuleIdx = tabRules.rowAtPoint(new Point(e.getX(), e.getY()));
			column = tabRules.columnAtPoint(new Point(e.getX(), e.getY()));
		}
		tabRules.changeSelection(selRuleIdx, 0, false, false);
		if (tabRules.getSelectedRow() >= 0 && e != null
				&& (e.isPopupTrigger() || e.getButton() == 3 || column == 0)) {
			JPopupMenu popupMenu = null;
			JMenuItem menuItem1 = null;

			popupMenu = new JPopupMenu();
			menuItem1 = new JMenuItem(parent
					.getProperty("snapshotSchedule_ruleEditRule"));
			menuItem1.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					Rule r = (Rule) tabRules
							.getValueAt(selRuleIdx, 0);
					// The instanceof test also rules out null.
					if (r != null && r instanceof Rule)
						showEdit(r);
				}
			});
			popupMenu.add(menuItem1);
			menuItem1 = new JMenuItem(parent
					.getProperty("snapshotSchedule_ruleDeleteRule"));
			menuItem1.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					// After the row is removed the form is cleared through showNewRule.
					tabmodRules.removeRow(selRuleIdx);
					tabmodRules.fireTableDataChanged();
					showNewRule();
				}
			});
			popupMenu.add(menuItem1);

			popupMenu.show(e.getComponent(), e.getX(), e.getY());
		}
	}

	void jTextField1_actionPerformed(ActionEvent e) {
		initDescription();
	}

	/**
	 * Policy 0 hides the value field; the count policy defaults to 5; the expiry policy defaults
	 * to 30 and labels the value " Days". The dialog repacks because the field's visibility may
	 * change.
	 */
	void jComboBox1_actionPerformed(ActionEvent e) {
		jLabel12.setText("");
		if (jComboBox1.getSelectedIndex() == 0) {
			jTextField1.setVisible(false);
		} else if (jComboBox1.getSelectedIndex() == 1) {
			jTextField1.setText("5");
			jLabel12.setText("");
			jTextField1.setVisible(true);
		} else if (jComboBox1.getSelectedIndex() == 2) {
			jTextField1.setText("30");
			jLabel12.setText(" Days");
			jTextField1.setVisible(true);
		}
		initDescription();
		pack();
	}

	/**
	 * Ignores events from any other selection model and forwards with a null event, so selection
	 * changes update the chosen index without a popup.
	 */
	class RuleListSelectionListener implements ListSelectionListener {
		RuleDialog adaptee;

		JTable table;

		RuleListSelectionListener(RuleDialog adaptee) {
			this.adaptee = adaptee;
			this.table = adaptee.tabRules;
		}

		public void valueChanged(ListSelectionEvent e) {
			if (e.getSource() != table.getSelectionModel()
					|| !table.getRowSelectionAllowed())
				return;
			adaptee.RuleList_MouseClicked(null);
		}
	}

	/**
	 * Renders every cell from the Rule in column 0 of its row: the 1-based row number, the rule
	 * name, or the text from getRuleDescription.
	 */
	class RuleListRenderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			super.getTableCellRendererComponent(table, value, isSelected,
					hasFocus, row, column);
			Object obj = table.getValueAt(row, 0);
			if (obj != null && obj instanceof Rule) {
				Rule r = (Rule) obj;
				switch (column) {
				case 0:
					setText(String.valueOf(row + 1));
					break;
				case 1:
					setText(r.name);
					break;
				case 2:
					setText(getRuleDescription(r));
					break;
				}
			}
			return this;
		}
	}

	/**
	 * Forwards Next presses to butNext_actionPerformed.
	 */
	class RuleDialog_butNext_actionAdapter implements ActionListener {
		RuleDialog adaptee;

		RuleDialog_butNext_actionAdapter(RuleDialog adaptee) {
			this.adaptee = adaptee;
		}

		public void actionPerformed(ActionEvent e) {
			adaptee.butNext_actionPerformed(e);
		}
	}

	class RuleDialog_butCancel_actionAdapter implements ActionListener {
		RuleDialog adaptee;

		RuleDialog_butCancel_actionAdapter(RuleDialog adaptee) {
			this.adaptee = adaptee;
		}

		public void actionPerformed(ActionEvent e) {
			adaptee.butCancel_actionPerformed(e);
		}
	}

	class RuleDialog_spin_to_time_changeAdapter implements ChangeListener {
		private RuleDialog adaptee;

		RuleDialog_spin_to_time_changeAdapter(RuleDialog adaptee) {
			this.adaptee = adaptee;
		}

		public void stateChanged(ChangeEvent e) {
			adaptee.spin_to_time_stateChanged(e);
		}
	}

	class RuleDialog_spin_from_time_changeAdapter implements ChangeListener {
		private RuleDialog adaptee;

		RuleDialog_spin_from_time_changeAdapter(RuleDialog adaptee) {
			this.adaptee = adaptee;
		}

		public void stateChanged(ChangeEvent e) {
			adaptee.spin_from_time_stateChanged(e);
		}
	}

	class RuleDialog_spin_ontime_changeAdapter implements ChangeListener {
		private RuleDialog adaptee;

		RuleDialog_spin_ontime_changeAdapter(RuleDialog adaptee) {
			this.adaptee = adaptee;
		}

		public void stateChanged(ChangeEvent e) {
			adaptee.spin_ontime_stateChanged(e);
		}
	}

	class RuleDialog_cbx_type_actionAdapter implements ActionListener {
		private RuleDialog adaptee;

		RuleDialog_cbx_type_actionAdapter(RuleDialog adaptee) {
			this.adaptee = adaptee;
		}

		public void actionPerformed(ActionEvent e) {
			adaptee.cbx_type_actionPerformed(e);
		}
	}

	class RuleDialog_cbx_period_actionAdapter implements ActionListener {
		private RuleDialog adaptee;

		RuleDialog_cbx_period_actionAdapter(RuleDialog adaptee) {
			this.adaptee = adaptee;
		}

		public void actionPerformed(ActionEvent e) {
			adaptee.cbx_period_actionPerformed(e);
		}
	}

	/**
	 * Exceptions from but_apply_actionPerformed are dropped here; a parse error has already been
	 * reported in its error box.
	 */
	class RuleDialog_but_apply_actionAdapter implements ActionListener {
		private RuleDialog adaptee;

		RuleDialog_but_apply_actionAdapter(RuleDialog adaptee) {
			this.adaptee = adaptee;
		}

		public void actionPerformed(ActionEvent e) {
			try {
				adaptee.but_apply_actionPerformed(e);
			} catch (Exception ex) {
			}
		}
	}

	class RuleDialog_but_cancel_actionAdapter implements ActionListener {
		private RuleDialog adaptee;

		RuleDialog_but_cancel_actionAdapter(RuleDialog adaptee) {
			this.adaptee = adaptee;
		}

		public void actionPerformed(ActionEvent e) {
			adaptee.but_cancel_actionPerformed(e);
		}
	}

	class RuleDialog_but_previous_actionAdapter implements ActionListener {
		RuleDialog adaptee;

		RuleDialog_but_previous_actionAdapter(RuleDialog adaptee) {
			this.adaptee = adaptee;
		}

		public void actionPerformed(ActionEvent e) {
			adaptee.but_previous_actionPerformed(e);
		}
	}

	class RuleDialog_but_create_actionAdapter implements ActionListener {
		RuleDialog adaptee;

		RuleDialog_but_create_actionAdapter(RuleDialog adaptee) {
			this.adaptee = adaptee;
		}

		public void actionPerformed(ActionEvent e) {
		}
	}

	/**
	 * Uses mousePressed so the popup trigger and button check in RuleList_MouseClicked see the
	 * press event.
	 */
	class RuleList_mouseAdapter extends MouseAdapter {
		RuleDialog adaptee;

		RuleList_mouseAdapter(RuleDialog adaptee) {
			this.adaptee = adaptee;
		}

		public void mousePressed(MouseEvent e) {
			adaptee.RuleList_MouseClicked(e);
		}
	}

	class RuleDialog_but_delete_actionAdapter implements ActionListener {
		RuleDialog adaptee;

		RuleDialog_but_delete_actionAdapter(RuleDialog adaptee) {
			this.adaptee = adaptee;
		}

		public void actionPerformed(ActionEvent e) {
		}
	}

	class RuleDialog_jTextField1_actionAdapter implements ActionListener {
		RuleDialog adaptee;

		RuleDialog_jTextField1_actionAdapter(RuleDialog adaptee) {
			this.adaptee = adaptee;
		}

		public void actionPerformed(ActionEvent e) {
			adaptee.jTextField1_actionPerformed(e);
		}
	}

	/**
	 * Forwards prune policy changes to jComboBox1_actionPerformed.
	 */
	class RuleDialog_jComboBox1_actionAdapter implements ActionListener {
		RuleDialog adaptee;

		RuleDialog_jComboBox1_actionAdapter(RuleDialog adaptee) {
			this.adaptee = adaptee;
		}

		public void actionPerformed(ActionEvent e) {
			adaptee.jComboBox1_actionPerformed(e);
		}
	}

}
