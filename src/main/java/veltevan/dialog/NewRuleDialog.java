/*
 * Builds the whole form once in jbInit from fields created eagerly. The caller reads the outcome
 * after the modal setVisible(true) returns: isCancel, isBackward and the collected rules. Cancel,
 * closing the window and each new showing set cancel to true. OK clears it only after
 * readPruneRule accepts the prune fields, and Back clears it with backward set to true. Rules live
 * as Rule objects in column 0 of tabmodRules, next to their text in column 1, and getScheduleRules
 * reads them back from there.
 */
package veltevan.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerDateModel;
import javax.swing.table.DefaultTableModel;

import ndmp.data.Rule;
import ndmp.data.Schedule;

import veltevan.MainFrame;
import veltevan.gui.components.GUIToolLib;

import tool.Tool;

/**
 * Modal dialog that collects the rules of a snapshot schedule and its prune rule. It does not
 * talk to the schedule server: the caller reads getScheduleRules() and getPruneRule() after the
 * modal call and hands them to SchedulerLib or to the server.
 * Rules (ndmp.data.Rule): type 0 once at on_time, 1 repeated between from and to, 2 repeated;
 * period 0 every N minutes, 1 every N hours, 2 daily (every_time = minute of the day), 3 weekly
 * (DAY_OF_WEEK), 4 monthly (day of the month); daily, weekly and monthly take their value from
 * the start time, as RuleDialog does. Prune rule: type 2 none, 3 keep at most N snapshots,
 * 4 delete snapshots older than N days (every_time in seconds).
 */
public class NewRuleDialog extends JDialog {
	/**
	 * Supplies the UI strings, the owner window desk, and the scheduler panel used by describe.
	 */
	protected MainFrame parent;
	/**
	 * Only shown in the prune unit label when above 0; the entered count is not checked against
	 * it.
	 */
	protected int maxCount;
	/**
	 * True by default; only OK and Back set it to false.
	 */
	protected boolean cancel = true;
	protected boolean backward = false;
	protected boolean showBackward;
	/**
	 * Type 2 (no pruning) with value 0. It is returned unchanged unless OK or setValue replaces
	 * it.
	 */
	protected Rule pruneRule = new Rule("", 2, 0, 0, 0, 0, 0);

	JPanel panContent = new JPanel();
	JPanel panVolumes = new JPanel();
	JList listVolumes;
	JPanel panRules = new JPanel();
	/**
	 * Column 0 holds the Rule object itself, rendered through its toString; the headers are set in
	 * setText.
	 */
	DefaultTableModel tabmodRules = new DefaultTableModel(new Object[] {"", ""}, 0);
	JTable tabRules;
	JPanel panEdit = new JPanel();
	JLabel labName = new JLabel();
	JTextField txtName = new JTextField();
	JLabel labType = new JLabel();
	JComboBox cbxType = new JComboBox();
	JLabel labPeriod = new JLabel();
	JComboBox cbxPeriod = new JComboBox();
	JLabel labEvery = new JLabel();
	JTextField txtEvery = new JTextField("1");
	JLabel labStart = new JLabel();
	/**
	 * A SpinnerDateModel starts at the current time, and so do all three spinners.
	 */
	JSpinner spinStart = new JSpinner(new SpinnerDateModel());
	JLabel labFrom = new JLabel();
	JSpinner spinFrom = new JSpinner(new SpinnerDateModel());
	JLabel labTo = new JLabel();
	JSpinner spinTo = new JSpinner(new SpinnerDateModel());
	JPanel panRuleButtons = new JPanel();
	JButton butAddRule = new JButton();
	JButton butDelRule = new JButton();
	protected JPanel panPrune = new JPanel();
	JLabel labPrune = new JLabel();
	JComboBox cbxPrune = new JComboBox();
	JTextField txtPrune = new JTextField();
	JLabel labPruneUnit = new JLabel();
	JPanel panButtons = new JPanel();
	JButton butBack = new JButton();
	JButton butOk = new JButton();
	JButton butCancel = new JButton();

	/**
	 * New schedule: names are the chosen volumes; Back is offered.
	 */
	public NewRuleDialog(MainFrame parent, String title, ArrayList<String> names, int maxCount) {
		// A new schedule always offers Back.
		this(parent, title, names, true, maxCount);
	}

	/**
	 * @param ids the volumes of the schedule, shown as they are
	 * @param showBackward whether Back is offered (false when editing a saved schedule)
	 * @param maxCount the largest snapshot count the prune rule may keep, shown as a hint
	 */
	public NewRuleDialog(MainFrame parent, String title, ArrayList ids, boolean showBackward, int maxCount) {
		// A null or empty title falls back to the default schedule title.
		super(parent.desk, title == null || title.length() == 0 ? parent.getProperty("snapshotSchedule_title") : title, true);
		this.parent = parent;
		this.maxCount = maxCount;
		this.showBackward = showBackward;
		// A failure while building is logged and leaves the dialog partly built.
		try {
			jbInit(ids);
		} catch (Exception e) {
			Tool.printDebugMsg(e);
			e.printStackTrace();
		}
	}

	private void jbInit(ArrayList ids) throws Exception {
		// Closing the window counts as Cancel; a JDialog is only hidden on close by default.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				cancel = true;
			}
		});
		panContent.setLayout(new BorderLayout());
		panContent.setBackground(MainFrame.mainBackground);

		// volumes
		listVolumes = new JList(ids == null ? new Object[0] : ids.toArray());
		listVolumes.setVisibleRowCount(3);
		JScrollPane spanVolumes = new JScrollPane(listVolumes);
		spanVolumes.setPreferredSize(new Dimension(520, 60));
		panVolumes.setLayout(new BorderLayout());
		panVolumes.setBackground(MainFrame.mainBackground);
		panVolumes.add(spanVolumes, BorderLayout.CENTER);

		// rule list
		tabRules = new JTable(tabmodRules) {
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		tabRules.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tabRules.getTableHeader().setReorderingAllowed(false);
		tabRules.getTableHeader().setBackground(MainFrame.tableHeaderBackground);
		tabRules.getTableHeader().setForeground(MainFrame.tableHeaderForeground);
		tabRules.setSelectionBackground(MainFrame.selectedBackground);
		tabRules.setSelectionForeground(MainFrame.selectedForeground);
		JScrollPane spanRules = new JScrollPane(tabRules);
		spanRules.setPreferredSize(new Dimension(520, 100));
		spanRules.getViewport().setBackground(MainFrame.mainBackground);

		// rule editor
		JSpinner.DateEditor ed = new JSpinner.DateEditor(spinStart, "yyyy/MM/dd HH:mm");
		spinStart.setEditor(ed);
		spinFrom.setEditor(new JSpinner.DateEditor(spinFrom, "yyyy/MM/dd HH:mm"));
		spinTo.setEditor(new JSpinner.DateEditor(spinTo, "yyyy/MM/dd HH:mm"));
		txtName.setPreferredSize(new Dimension(160, 22));
		txtEvery.setPreferredSize(new Dimension(60, 22));
		cbxType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEditor();
			}
		});
		cbxPeriod.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEditor();
			}
		});
		panEdit.setLayout(new GridBagLayout());
		panEdit.setBackground(MainFrame.mainBackground);
		// Row indices 0 to 6 fix the order of the editor fields; the rule buttons take row 7 below
		// them.
		GUIToolLib.addFormRow(panEdit, 0, labName, txtName);
		GUIToolLib.addFormRow(panEdit, 1, labType, cbxType);
		GUIToolLib.addFormRow(panEdit, 2, labStart, spinStart);
		GUIToolLib.addFormRow(panEdit, 3, labFrom, spinFrom);
		GUIToolLib.addFormRow(panEdit, 4, labTo, spinTo);
		GUIToolLib.addFormRow(panEdit, 5, labPeriod, cbxPeriod);
		GUIToolLib.addFormRow(panEdit, 6, labEvery, txtEvery);

		panRuleButtons.setLayout(new FlowLayout(FlowLayout.LEFT));
		panRuleButtons.setBackground(MainFrame.mainBackground);
		butAddRule.setBackground(MainFrame.buttonColor);
		butDelRule.setBackground(MainFrame.buttonColor);
		butAddRule.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				butAddRule_actionPerformed();
			}
		});
		butDelRule.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Removes only the selected rule; with nothing selected the click does nothing.
				int row = tabRules.getSelectedRow();
				if (row >= 0)
					tabmodRules.removeRow(row);
			}
		});
		panRuleButtons.add(butAddRule);
		panRuleButtons.add(butDelRule);
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 7;
		c.anchor = GridBagConstraints.WEST;
		panEdit.add(panRuleButtons, c);

		panRules.setLayout(new BorderLayout());
		panRules.setBackground(MainFrame.mainBackground);
		panRules.add(spanRules, BorderLayout.NORTH);
		panRules.add(panEdit, BorderLayout.CENTER);

		// prune rule
		txtPrune.setPreferredSize(new Dimension(60, 22));
		cbxPrune.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cbxPrune_actionPerformed();
			}
		});
		panPrune.setLayout(new FlowLayout(FlowLayout.LEFT));
		panPrune.setBackground(MainFrame.mainBackground);
		panPrune.add(labPrune);
		panPrune.add(cbxPrune);
		panPrune.add(txtPrune);
		panPrune.add(labPruneUnit);

		// dialog buttons
		panButtons.setLayout(new FlowLayout(FlowLayout.CENTER, 15, 8));
		panButtons.setBackground(MainFrame.mainBackground);
		butBack.setBackground(MainFrame.buttonColor);
		butOk.setBackground(MainFrame.buttonColor);
		butCancel.setBackground(MainFrame.buttonColor);
		butBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				backward = true;
				cancel = false;
				setVisible(false);
			}
		});
		butOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				butOk_actionPerformed();
			}
		});
		butCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancel = true;
				setVisible(false);
			}
		});
		// When editing a saved schedule Back is hidden, so isBackward stays false.
		butBack.setVisible(showBackward);
		panButtons.add(butBack);
		panButtons.add(butOk);
		panButtons.add(butCancel);

		JPanel panCenter = new JPanel(new BorderLayout());
		panCenter.setBackground(MainFrame.mainBackground);
		panCenter.add(panRules, BorderLayout.CENTER);
		panCenter.add(panPrune, BorderLayout.SOUTH);
		panContent.add(panVolumes, BorderLayout.NORTH);
		panContent.add(panCenter, BorderLayout.CENTER);
		panContent.add(panButtons, BorderLayout.SOUTH);
		setContentPane(panContent);
		// setText must run before the setSelectedIndex calls, because the combo boxes are empty
		// until it fills them and setSelectedIndex(0) on an empty box throws.
		setText();
		cbxType.setSelectedIndex(0);
		cbxPrune.setSelectedIndex(0);
		// Called directly as well so the layout matches type 0 even if no combo event fired.
		updateEditor();
		pack();
		setLocationRelativeTo(null);
	}

	/**
	 * Rebuilding the three combo boxes resets each of them to its first item and fires their
	 * listeners, so calling this again discards the current choices.
	 */
	protected void setText() {
		panVolumes.setBorder(BorderFactory.createTitledBorder(parent.getProperty("configDSSS_node")));
		panRules.setBorder(BorderFactory.createTitledBorder(parent.getProperty("snapshotSchedule_ruleConfig")));
		panPrune.setBorder(BorderFactory.createTitledBorder(parent.getProperty("snapshotSchedule_rulePrunePolicy")));
		tabRules.getColumnModel().getColumn(0).setHeaderValue(parent.getProperty("snapshotSchedule_ruleName"));
		tabRules.getColumnModel().getColumn(1).setHeaderValue(parent.getProperty("snapshotSchedule_ruleDescription"));
		labName.setText(parent.getProperty("snapshotSchedule_ruleName") + ":");
		labType.setText(parent.getProperty("snapshotSchedule_ruleSelectType") + ":");
		labStart.setText(parent.getProperty("snapshotSchedule_ruleStartOn") + ":");
		labFrom.setText(parent.getProperty("snapshotSchedule_ruleIntervalFrom") + ":");
		labTo.setText(parent.getProperty("snapshotSchedule_ruleTo") + ":");
		labPeriod.setText(parent.getProperty("snapshotSchedule_ruleSelPeriod") + ":");
		labEvery.setText(parent.getProperty("snapshotSchedule_ruleTodoUnit") + ":");
		labPrune.setText(parent.getProperty("snapshotSchedule_rulePrunePolicy") + ":");
		butAddRule.setText(parent.getProperty("snapshotSchedule_ruleSave"));
		butDelRule.setText(parent.getProperty("snapshotSchedule_ruleDel"));
		butBack.setText(parent.getProperty("snapshotSchedule_rulePre"));
		butOk.setText(parent.getProperty("ButOk"));
		butCancel.setText(parent.getProperty("snapshotSchedule_ruleCancel"));

		// index = rule type
		cbxType.removeAllItems();
		cbxType.addItem(parent.getProperty("snapshotSchedule_ruleOnce"));
		cbxType.addItem(parent.getProperty("snapshotSchedule_ruleInterval"));
		cbxType.addItem(parent.getProperty("snapshotSchedule_ruleRepeatedly"));
		// index = period code
		cbxPeriod.removeAllItems();
		cbxPeriod.addItem(parent.getProperty("snapshotSchedule_ruleMinutely"));
		cbxPeriod.addItem(parent.getProperty("snapshotSchedule_ruleHourly"));
		cbxPeriod.addItem(parent.getProperty("snapshotSchedule_ruleDaily"));
		cbxPeriod.addItem(parent.getProperty("snapshotSchedule_ruleWeekly"));
		cbxPeriod.addItem(parent.getProperty("snapshotSchedule_ruleMonthly"));
		// index + 2 = prune rule type
		cbxPrune.removeAllItems();
		cbxPrune.addItem(parent.getProperty("snapshotSchedule_ruleDisabled"));
		cbxPrune.addItem(parent.getProperty("snapshotSchedule_ruleSICount"));
		cbxPrune.addItem(parent.getProperty("snapshotSchedule_ruleExpTime"));
	}

	/**
	 * Shows only the fields the chosen type and period use: from/to for interval rules, period
	 * for repeated ones, and the number for every-N-minutes or every-N-hours.
	 */
	void updateEditor() {
		// An index of -1 (an empty box while setText refills it) hides the period and number
		// fields.
		int type = cbxType.getSelectedIndex();
		int period = cbxPeriod.getSelectedIndex();
		// For example type 1 shows from, to and period, while type 0 leaves only name and start.
		boolean repeated = type == 1 || type == 2;
		labFrom.setVisible(type == 1);
		spinFrom.setVisible(type == 1);
		labTo.setVisible(type == 1);
		spinTo.setVisible(type == 1);
		labPeriod.setVisible(repeated);
		cbxPeriod.setVisible(repeated);
		labEvery.setVisible(repeated && (period == 0 || period == 1));
		txtEvery.setVisible(repeated && (period == 0 || period == 1));
		// Repacks so the window shrinks or grows with the visible fields.
		pack();
	}

	void cbxPrune_actionPerformed() {
		int idx = cbxPrune.getSelectedIndex();
		// Index 0 (no pruning) hides the number field.
		txtPrune.setVisible(idx > 0);
		if (idx == 1) {
			// Each change of choice overwrites the typed number with a default; setValue relies on
			// this by writing the saved number after selecting.
			txtPrune.setText("5");
			// For example a maxCount of 64 shows "(1 - 64)".
			labPruneUnit.setText(maxCount > 0 ? "(1 - " + maxCount + ")" : "");
		} else if (idx == 2) {
			txtPrune.setText("30");
			labPruneUnit.setText(parent.getProperty("Days"));
		} else {
			labPruneUnit.setText("");
		}
		pack();
	}

	/**
	 * Builds a rule from the editor and appends it to the list. A missing name or a bad number
	 * is refused with a message.
	 */
	void butAddRule_actionPerformed() {
		String name = txtName.getText().trim();
		if (name.length() == 0) {
			JOptionPane.showMessageDialog(this, parent.getProperty("snapshotSchedule_ruleInputRuleName"),
					parent.getProperty("MessageTitleError"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		int type = cbxType.getSelectedIndex();
		int period = 0;
		int every = 0;
		long from = 0, to = 0;
		// The start time is stored as the start for every rule type.
		long on = ((Date) spinStart.getValue()).getTime();
		if (type == 1 || type == 2) {
			period = cbxPeriod.getSelectedIndex();
			// The calendar uses the default time zone, so the derived values follow local time.
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(on);
			switch (period) {
			case 0:
			case 1:
				try {
					every = Integer.parseInt(txtEvery.getText().trim());
				} catch (NumberFormatException ex) {
					every = 0;
				}
				// every_time 0 with minutes or hours never advances
				if (every < 1) {
					JOptionPane.showMessageDialog(this, parent.getProperty("snapshotSchedule_ruleSetError"),
							parent.getProperty("MessageTitleError"), JOptionPane.ERROR_MESSAGE);
					return;
				}
				break;
			case 2:
				// For example a start of 14:30 gives 14 * 60 + 30 = 870.
				every = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
				break;
			case 3:
				// Calendar counts Sunday as 1 through Saturday as 7.
				every = cal.get(Calendar.DAY_OF_WEEK);
				break;
			case 4:
				every = cal.get(Calendar.DAY_OF_MONTH);
				break;
			}
			// Only interval rules check their window, and an end equal to the start is refused.
			if (type == 1) {
				from = ((Date) spinFrom.getValue()).getTime();
				to = ((Date) spinTo.getValue()).getTime();
				if (to <= from) {
					JOptionPane.showMessageDialog(this, parent.getProperty("snapshotSchedule_ruleSetError"),
							parent.getProperty("MessageTitleError"), JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
		}
		// For once rules period, every, from and to all stay 0.
		addRuleRow(new Rule(name, type, period, every, from, to, on));
		// Only the name is cleared, so the next rule can reuse the other fields but needs a new
		// name.
		txtName.setText("");
	}

	void addRuleRow(Rule r) {
		tabmodRules.addRow(new Object[] {r, describe(r)});
	}

	private String describe(Rule r) {
		try {
			// The description comes from the scheduler panel's RuleDialog with line breaks
			// flattened; any exception falls back to the rule name.
			return parent.getSchedulerPanel().ruleDialog.getRuleDescription(r).replace('\n', ' ');
		} catch (Exception e) {
			return r.name;
		}
	}

	/**
	 * Reads the prune rule from its fields; false (with a message) when the number is not a
	 * positive integer.
	 */
	protected boolean readPruneRule() {
		// Index 0 keeps value 0 and skips the number check.
		int idx = cbxPrune.getSelectedIndex();
		int value = 0;
		if (idx > 0) {
			try {
				value = Integer.parseInt(txtPrune.getText().trim());
			} catch (NumberFormatException ex) {
				value = 0;
			}
			if (value < 1) {
				JOptionPane.showMessageDialog(this, parent.getProperty("snapshotSchedule_ruleSetError"),
						parent.getProperty("MessageTitleError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// expiry is kept in seconds, entered in days
			if (idx == 2)
				value = value * 24 * 3600;
		}
		// The index maps to the type: 0 gives 2, 1 gives 3, and 2 gives 4. For example 30 days
		// gives type 4 with 30 * 24 * 3600 = 2592000 seconds.
		pruneRule = new Rule(parent.getProperty("snapshotSchedule_rulePrunePolicy"), idx + 2, 0, value, 0, 0, 0);
		return true;
	}

	void butOk_actionPerformed() {
		// A bad prune number keeps the dialog open, with the message already shown.
		if (!readPruneRule())
			return;
		cancel = false;
		backward = false;
		setVisible(false);
	}

	/**
	 * Fills the dialog from a saved group: sche[0] the main schedule (its rules), sche[1] the
	 * prune (DELBAT) schedule or null.
	 */
	public void setValue(Schedule[] sche) {
		while (tabmodRules.getRowCount() > 0)
			tabmodRules.removeRow(0);
		// A null argument returns before the prune fields are touched, so they and pruneRule keep
		// their earlier values.
		if (sche == null)
			return;
		if (sche.length > 0 && sche[0] != null && sche[0].rules != null) {
			for (int i = 0; i < sche[0].rules.size(); i++)
				addRuleRow((Rule) sche[0].rules.get(i));
		}
		// Resets to no pruning before reading the saved prune schedule.
		cbxPrune.setSelectedIndex(0);
		if (sche.length > 1 && sche[1] != null && sche[1].rules != null && sche[1].rules.size() > 0) {
			Rule p = (Rule) sche[1].rules.get(0);
			// Only types 3 and 4 move the combo box; any other saved type still becomes pruneRule
			// but shows as no pruning.
			if (p.type == 3 || p.type == 4) {
				// Selecting fires cbxPrune_actionPerformed, which writes a default, so the saved
				// number has to be written after it. For example type 4 with 2592000 selects index
				// 2 and shows 30.
				cbxPrune.setSelectedIndex(p.type - 2);
				txtPrune.setText(String.valueOf(p.type == 4 ? p.every_time / (24 * 3600) : p.every_time));
			}
			// Kept until OK reads the fields again, so a dialog closed by Cancel still reports the
			// saved rule.
			pruneRule = p;
		}
	}

	public void setVisible(boolean b) {
		if (b) {
			// Resetting on each showing makes the flags describe only this round.
			cancel = true;
			backward = false;
			pack();
			setLocationRelativeTo(null);
		}
		// For a modal dialog, setVisible(true) returns only after the dialog is hidden again.
		super.setVisible(b);
	}

	public boolean isCancel() {
		return cancel;
	}

	public boolean isBackward() {
		return backward;
	}

	/**
	 * The rules of the list, in list order.
	 */
	public ArrayList getScheduleRules() {
		// Read from column 0, which holds the Rule objects themselves.
		ArrayList rules = new ArrayList();
		for (int i = 0; i < tabmodRules.getRowCount(); i++)
			rules.add(tabmodRules.getValueAt(i, 0));
		return rules;
	}

	/**
	 * The prune rule read at OK (type 2 when none); never null.
	 */
	public Rule getPruneRule() {
		// Replaced only by readPruneRule at OK or by setValue.
		return pruneRule;
	}
}
