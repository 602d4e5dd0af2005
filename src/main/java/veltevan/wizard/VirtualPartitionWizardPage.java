/*
 * A Swing wizard page that decides whether a volume's pool is split into virtual partitions, how
 * many, and how much space is held back for snapshots. It fills an editable table with default
 * rows sized from the pool, and checks the edited rows before the wizard moves on. It then turns
 * them into a fresh setting object. jbInit builds the layout and listeners once, and initPage
 * refreshes the labels and choices each time the page is shown. Changes to the count, reserve
 * checkbox or ratio rebuild the whole table, which discards earlier edits, while tableChanged
 * keeps two flag columns exclusive within a row.
 */
package veltevan.wizard;

import com.borland.jbcl.control.GroupBox;
import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

import veltevan.MainFrame;
import veltevan.tool.ToolLib;
import veltevan.view.ColorfulJTable;

import tool.Tool;

/**
 * Listens to its own partition table model, so cell edits come back through tableChanged.
 */
public class VirtualPartitionWizardPage extends JPanel implements IWizardPage, TableModelListener {

	private static final long serialVersionUID = 2012956144273965280L;

	/**
	 * Supplies every localized string through getProperty, the current device for the
	 * thin-provisioning check, and the parent for all dialogs.
	 */
	MainFrame mainFrame;

	/**
	 * Replaced in initPage when a matching setting is passed; its poolSize drives the offered
	 * counts, the default row sizes and the capacity checks.
	 */
	VirtualPartitionWizardSetting defaultSetting = new VirtualPartitionWizardSetting();

	/**
	 * Pixel indent used for the empty borders that shift the info and option panels to the right.
	 */
	int blankWidth = 25;
	/** 预留空间比例 */
	String[] ratio = new String[] { "10%", "20%", "30%", "40%", "50%" };

	/**
	 * Choices for the unit column's cell editor; a row's size and unit cells are joined with a
	 * space before Tool.getUnitStringSize parses them.
	 */
	String[] units = new String[] { "MB", "GB", "TB", "PB" };

	/** VLV名称 */
	JLabel labelVLvName = new JLabel();

	/** VLV名称的值 */
	JLabel labelVLvNameValue = new JLabel();

	/** VLV大小 */
	JLabel labelVLvSize = new JLabel();

	/** VLV大小 的值 */
	JLabel labelVLvSizeValue = new JLabel();

	/** 创建分区的checkbox */
	JCheckBox checkBoxCreatePartition = new JCheckBox();

	/** 预置数量 */
	JLabel labelPartitionCount = new JLabel();

	/** 预置数量的combo box */
	JComboBox comboBoxPartitionCount = new JComboBox();

	/** 预留空间的checkbox */
	JCheckBox checkBoxReserveRatioForSnapshot = new JCheckBox();

	/** 预留空间比例的combo box */
	JComboBox comboBoxReserveRatioForSnapshot = new JComboBox(this.ratio);

	/**
	 * One row per partition, with column positions fixed by PartitionTableColumn;
	 * initPartitionList rebuilds it, and checkCondition and getSetting read it back.
	 */
	PartitionTableModel tableModelPartitionList = new PartitionTableModel();

	JTable tablePartitionList = new ColorfulJTable();

	/**
	 * Used only as the cell editor of the unit column.
	 */
	JComboBox comboBoxUnit = new JComboBox(units);

	JScrollPane scrollPanePartitionList = new JScrollPane(tablePartitionList);

	/** 分区列表 */
	GroupBox groupBoxPartitionList = new GroupBox();

	/** VLV信息panel */
	JPanel panelVLvInfo = new JPanel();

	/** panelVLvInfo 的左半好像 */
	JPanel panelVLvInfoContentLeft = new JPanel();

	/** panelVLvInfo 的右半好像 */
	JPanel panelVLvInfoContentRight = new JPanel();

	/**
	 * Holds the two option rows, with checkboxes in the left column and their combo boxes in the
	 * right one, so each checkbox lines up with its combo.
	 */
	JPanel panelCreatePartitionProperty = new JPanel();
	JPanel panelCreatePartitionPropertyLeft = new JPanel();
	JPanel panelCreatePartitionPropertyRight = new JPanel();

	JPanel panelPartitionList = new JPanel();

	JPanel panelMain = new JPanel();
	/**
	 * Reentry guard for tableChanged: it is non-zero while tableChanged writes into the model
	 * itself, so the nested event that write fires is ignored.
	 */
	int caller = 0;

	/**
	 * 构造
	 */
	public VirtualPartitionWizardPage(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
		try {
			// jbInit must run first because it installs tableModelPartitionList with setModel;
			// registering earlier would attach the listener to whatever model the table held
			// before.
			jbInit();
			tablePartitionList.getModel().addTableModelListener(this);
		} catch (Exception e) {
			// If building fails, the trace is printed and the page stays partly built, without the
			// table listener.
			e.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see veltevan.wizard.IWizardPage#initPage(veltevan.wizard.IWizardSetting)
	 */
	public void initPage(IWizardSetting setting) {

		// 初始化界面
		if (null != setting && setting instanceof VirtualPartitionWizardSetting) {
			// Any other setting type, or null, keeps the previous defaultSetting, so the labels
			// and sizes below still come from it.
			defaultSetting = (VirtualPartitionWizardSetting) setting;
		}
		// jbInit set these labels from the initial empty setting, so they are refreshed here from
		// the setting just taken.
		labelVLvName.setText(this.mainFrame.getProperty("vpartwizard_vlvname") + ": ");
		labelVLvNameValue.setText(defaultSetting.vLVname);
		labelVLvSize.setText(this.mainFrame.getProperty("vpartwizard_vlvsize") + ": ");
		labelVLvSizeValue.setText(Tool.getSizeUnitString(defaultSetting.poolSize));

		// 是否创建分区
		initItemPartitionCount(defaultSetting.poolSize);
		// The page opens (with no setting) with partitions and the snapshot reserve on; later
		// entries keep what the user chose.
		if (setting == null) {
			// Selecting index 2 picks "30%"; the combo's item listener then rebuilds the table
			// with a usable ratio of 0.7.
			checkBoxReserveRatioForSnapshot.setSelected(true);
			comboBoxReserveRatioForSnapshot.setSelectedIndex(2);
		}
		// With no setting, creating partitions is switched on; otherwise the stored choice is
		// restored.
		checkBoxCreatePartition.setSelected(setting == null || defaultSetting.isCreateVirtualPartition);
		// This works because the counts are offered as contiguous strings from "1", so count n
		// sits at index n-1. A partitionNumber of 0 gives -1, which clears the selection, and the
		// listener's index guard then leaves the table alone.
		comboBoxPartitionCount.setSelectedIndex(defaultSetting.partitionNumber - 1);

		boolean createP = this.checkBoxCreatePartition.isSelected();
		boolean reserve = this.checkBoxReserveRatioForSnapshot.isSelected();

		// This mirrors the change listener on checkBoxCreatePartition in jbInit, so the two must
		// be kept in step.
		this.comboBoxPartitionCount.setEnabled(createP);
		this.checkBoxReserveRatioForSnapshot.setEnabled(createP);
		this.comboBoxReserveRatioForSnapshot.setEnabled(createP && reserve);
		tablePartitionList.setEnabled(createP);
		this.panelPartitionList.setEnabled(createP);
	}

	/** 
	 * Override method in IWizardPage
	 * 
	 * <p>For Chinese
	 * 
	 * <p>校验输入的条件是否合法
	 * <ul>
	 * <li>输入的分区大小是否合法，是否超出范围
	 * <li>输入的分区名称是否合法
	 * <li>分配的总容量是否超出可用空间
	 * </ul>
	 * 
	 * For English
	 * 
	 * <p>check the condition for creating the partitions.
	 * 
	 * <ul>
	 * <li>1. the size
	 * <li>2. the partition name
	 * <li>3. the total allocated size
	 * </ul>
	 * 
	 * @see veltevan.wizard.IWizardPage#checkCondition()
	 */
	public boolean checkCondition() {
		// With partition creation unchecked, nothing is validated and the page always passes.
		if (checkBoxCreatePartition.isSelected()) {
			long allocatedSize = 0;
			for (int row = 0; row < this.tableModelPartitionList.getRowCount(); row++) {
				long partSize = 0;
				try {
					// The size and unit cells are joined, for example "20" and "GB" into "20 GB".
					// A parse failure is only printed and leaves partSize at 0, which the next
					// check rejects as invalid.
					partSize = Tool.getUnitStringSize((String) this.tableModelPartitionList.getValueAt(row, PartitionTableColumn.PART_SIZE.getColumnIndex()) + " "
							+ (String) this.tableModelPartitionList.getValueAt(row, PartitionTableColumn.PART_UNIT.getColumnIndex()));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// 是否合法
				if (partSize <= 0) {
					JOptionPane.showMessageDialog(mainFrame, mainFrame.getProperty("createVirtualPartError_InvalidSizeValue"), mainFrame.getProperty("MessageTitleNotify"),
							JOptionPane.WARNING_MESSAGE);
					return false;
				}
				// 是否小于 最小值
				if (partSize < 10240L) {
					JOptionPane.showMessageDialog(mainFrame, mainFrame.getProperty("VirtualWizard_PartlessThanMinPartSize").replaceAll("#MinPartSize#", Tool.getSizeUnitString(10240L)), mainFrame.getProperty("MessageTitleNotify"),
							JOptionPane.WARNING_MESSAGE);
					return false;
				}
				// 是否大于 最大值
				if (partSize > 268435456L) {
					JOptionPane.showMessageDialog(mainFrame, mainFrame.getProperty("VirtualWizard_PartlargerThanMaxPartSize").replaceAll("#MaxPartSize#", Tool.getSizeUnitString(268435456L)), mainFrame.getProperty("MessageTitleNotify"),
							JOptionPane.WARNING_MESSAGE);
					return false;
				}
				// Thin-provisioned rows pass the size checks but do not count toward the allocated
				// total.
				if (!(Boolean) this.tableModelPartitionList.getValueAt(row, PartitionTableColumn.PART_THINPROVISIONING.getColumnIndex())) {
					allocatedSize += partSize;
				}
				String partName = (String) this.tableModelPartitionList.getValueAt(row, PartitionTableColumn.PART_NAME.getColumnIndex());
				if (partName.length() > 16) {
					JOptionPane.showMessageDialog(mainFrame, mainFrame.getProperty("partitionPanel_setPartitionNameExceed16").replaceAll("#MaxPartSize#", "268435456MB"), mainFrame.getProperty("MessageTitleNotify"),
							JOptionPane.WARNING_MESSAGE);
					return false;
				}
			}

			// Each row costs 1024 of overhead, matching initPartitionList. Example: poolSize
			// 102400 and 3 rows gives a limit of 102400-3072 = 99328, so three non-thin rows of
			// 30000 (90000) pass.
			if (allocatedSize > defaultSetting.poolSize - this.tableModelPartitionList.getRowCount() * 1024L) {
				JOptionPane.showMessageDialog(mainFrame, mainFrame.getProperty("createVirtualPartError_SizeNotAvailable"), mainFrame.getProperty("MessageTitleNotify"), JOptionPane.WARNING_MESSAGE);
				return false;
			}

			// Continuing the example, 90000 exceeds 0.7*102400 = 71680, so the user must confirm.
			// Only a "No" answer blocks; closing the dialog returns CLOSED_OPTION and the page
			// passes.
			if (allocatedSize > defaultSetting.poolSize * 0.7) {
				//	allocatedSize超出总空间的70%，弹出警告信息，用户可以选择取消或者继续
				int answer = JOptionPane.showConfirmDialog(mainFrame, mainFrame.getProperty("message_warningSpaceAllocatedForDataService"), mainFrame.getProperty("message_title_warning"), JOptionPane.YES_NO_OPTION);
				if (answer == JOptionPane.NO_OPTION) {
					return false;
				}
			}
		}

		return true;
	}

	// 获得 VirtualPartitionWizardSetting
	public VirtualPartitionWizardSetting getSetting() {
		// The setting is built from the table even when partition creation is unchecked; the flag
		// below records that choice.
		try {
			VirtualPartitionWizardSetting setting = new VirtualPartitionWizardSetting();

			// 先清除原来的entry,然后再装载
			setting.virtualPartitionEntryList.clear();

			setting.isCreateVirtualPartition = this.checkBoxCreatePartition.isSelected();
			// Reads the combo, not the row count, and gives 0 when no count is selected.
			setting.partitionNumber = this.getPartitionCount();

			for (int row = 0; row < this.tableModelPartitionList.getRowCount(); row++) {
				String partName = (String) this.tableModelPartitionList.getValueAt(row, PartitionTableColumn.PART_NAME.getColumnIndex());

				String sizeString = (String) this.tableModelPartitionList.getValueAt(row, PartitionTableColumn.PART_SIZE.getColumnIndex()) + " "
						+ (String) this.tableModelPartitionList.getValueAt(row, PartitionTableColumn.PART_UNIT.getColumnIndex());
				// Same size-plus-unit join as in checkCondition, but here a parse failure throws
				// and is caught below.
				long size = Tool.getUnitStringSize(sizeString);

				// The two flags are unboxed here, so a null cell throws; the map flag stays boxed.
				boolean initialized = (Boolean) this.tableModelPartitionList.getValueAt(row, PartitionTableColumn.PART_INITIALIZED.getColumnIndex());
				boolean thinprovisioning = (Boolean) this.tableModelPartitionList.getValueAt(row, PartitionTableColumn.PART_THINPROVISIONING.getColumnIndex());
				Boolean mapLun = (Boolean) this.tableModelPartitionList.getValueAt(row, PartitionTableColumn.PART_MAP.getColumnIndex());

				VirtualPartitionWizardSetting.VirtualPartitionEntry entry = setting.createVirtualPartitionEntry(partName, size, initialized, thinprovisioning, mapLun);
				setting.virtualPartitionEntryList.add(entry);
			}
			return setting;
		} catch (Exception e) {
			// Any failure in any row drops all rows and returns a blank default setting instead.
			return new VirtualPartitionWizardSetting();
		}

	}

	//Component initialization
	private void jbInit() {
		// VLV名称 和 VLV 容量
		this.labelVLvName.setText(this.mainFrame.getProperty("vpartwizard_vlvname") + ": ");
		// These values come from the initial empty setting; initPage overwrites them once a real
		// setting arrives.
		this.labelVLvNameValue.setText(defaultSetting.vLVname);
		this.labelVLvSize.setText(this.mainFrame.getProperty("vpartwizard_vlvsize") + ": ");
		this.labelVLvSizeValue.setText(Tool.getSizeUnitString(defaultSetting.poolSize));

		// panelVLvInfoContentLeft
		panelVLvInfoContentLeft.setBackground(MainFrame.mainBackground);
		panelVLvInfoContentLeft.setLayout(new VerticalFlowLayout());
		panelVLvInfoContentLeft.add(labelVLvName);
		panelVLvInfoContentLeft.add(labelVLvSize);

		// panelVLvInfoContentRight
		panelVLvInfoContentRight.setBackground(MainFrame.mainBackground);
		panelVLvInfoContentRight.setLayout(new VerticalFlowLayout());
		panelVLvInfoContentRight.add(labelVLvNameValue);
		panelVLvInfoContentRight.add(labelVLvSizeValue);

		//  panelVLvInfo
		panelVLvInfo.setBackground(MainFrame.mainBackground);
		panelVLvInfo.setLayout(new FlowLayout());
		panelVLvInfo.setBorder(BorderFactory.createEmptyBorder(0, blankWidth, 0, 0));
		panelVLvInfo.add(panelVLvInfoContentLeft);
		panelVLvInfo.add(panelVLvInfoContentRight);

		// 创建分区的checkbox
		this.checkBoxCreatePartition.setBackground(MainFrame.mainBackground);
		this.checkBoxCreatePartition.setText(this.mainFrame.getProperty("vpartwizard_createPartition") + ". " + this.mainFrame.getProperty("vpartwizard_partAmount") + ":");
		// A ChangeListener fires on any button-model change, such as rollover or press, not only
		// on selection. It only recomputes enabled states and does not rebuild the table.
		this.checkBoxCreatePartition.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				boolean createPartition = checkBoxCreatePartition.isSelected();
				boolean reserveRatio = checkBoxReserveRatioForSnapshot.isSelected();

				comboBoxPartitionCount.setEnabled(createPartition);
				checkBoxReserveRatioForSnapshot.setEnabled(createPartition);
				comboBoxReserveRatioForSnapshot.setEnabled(createPartition && reserveRatio);
				tablePartitionList.setEnabled(createPartition);
				panelPartitionList.setEnabled(createPartition);
			}
		});

		// set partition count label
		this.labelPartitionCount.setText(this.mainFrame.getProperty("vpartwizard_partAmount"));

		// set partition count item
		this.comboBoxPartitionCount.setBackground(MainFrame.mainBackground);
		this.comboBoxPartitionCount.addItemListener(new ItemListener() {
			// Item listeners get both the deselect and the select event. The index guard skips
			// events when nothing is selected, for example while initItemPartitionCount empties
			// the combo.
			public void itemStateChanged(ItemEvent e) {
				if (comboBoxPartitionCount.getSelectedIndex() >= 0) {
					initPartitionList(getPartitionCount(), getRatioToBeUsed());
				}
			}
		});

		// reserve ratio checkbox
		this.checkBoxReserveRatioForSnapshot.setBackground(MainFrame.mainBackground);
		this.checkBoxReserveRatioForSnapshot.setBorder(BorderFactory.createEmptyBorder(0, blankWidth, 0, blankWidth));
		this.checkBoxReserveRatioForSnapshot.setText(this.mainFrame.getProperty("vpartwizard_reserveCapacityForSnapshot") + ":");
		this.checkBoxReserveRatioForSnapshot.addItemListener(new ItemListener() {
			// Rebuilding here applies the new usable ratio but throws away any sizes or names the
			// user typed.
			public void itemStateChanged(ItemEvent e) {
				boolean reserveRatio = checkBoxReserveRatioForSnapshot.isSelected();
				// The ratio combo follows only this checkbox, which is itself disabled while
				// partition creation is off.
				comboBoxReserveRatioForSnapshot.setEnabled(reserveRatio);
				initPartitionList(getPartitionCount(), getRatioToBeUsed());
			}
		});

		// reserve ratio combo box
		this.comboBoxReserveRatioForSnapshot.setBackground(MainFrame.mainBackground);
		this.comboBoxReserveRatioForSnapshot.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (comboBoxReserveRatioForSnapshot.getSelectedIndex() >= 0) {
					initPartitionList(getPartitionCount(), getRatioToBeUsed());
				}
			}
		});

		// panelCreatePartitionPropertyLeft
		this.panelCreatePartitionPropertyLeft.setBackground(MainFrame.mainBackground);
		this.panelCreatePartitionPropertyLeft.setLayout(new VerticalFlowLayout());
		this.panelCreatePartitionPropertyLeft.add(checkBoxCreatePartition);
		this.panelCreatePartitionPropertyLeft.add(checkBoxReserveRatioForSnapshot);

		// panelCreatePartitionPropertyRight
		this.panelCreatePartitionPropertyRight.setBackground(MainFrame.mainBackground);
		this.panelCreatePartitionPropertyRight.setLayout(new VerticalFlowLayout());
		this.panelCreatePartitionPropertyRight.add(comboBoxPartitionCount);
		this.panelCreatePartitionPropertyRight.add(comboBoxReserveRatioForSnapshot);

		// panelCreatePartitionProperty
		this.panelCreatePartitionProperty.setBackground(MainFrame.mainBackground);
		this.panelCreatePartitionProperty.setLayout(new FlowLayout(FlowLayout.LEFT));
		this.panelCreatePartitionProperty.setBorder(BorderFactory.createEmptyBorder(0, blankWidth, 0, 0));
		this.panelCreatePartitionProperty.add(panelCreatePartitionPropertyLeft);
		this.panelCreatePartitionProperty.add(panelCreatePartitionPropertyRight);

		// table model
		Object[] columnNames = new Object[] { 
				this.mainFrame.getProperty(PartitionTableColumn.PART_NAME.getColumnName()), 
				this.mainFrame.getProperty(PartitionTableColumn.PART_SIZE.getColumnName()),	 
				this.mainFrame.getProperty(PartitionTableColumn.PART_UNIT.getColumnName()), 
				this.mainFrame.getProperty(PartitionTableColumn.PART_INITIALIZED.getColumnName()),
				this.mainFrame.getProperty(PartitionTableColumn.PART_THINPROVISIONING.getColumnName()),
				this.mainFrame.getProperty(PartitionTableColumn.PART_MAP.getColumnName()) };

		// A null data vector gives zero rows; the headers are the localized column names, in the
		// same order as the PartitionTableColumn indices.
		tableModelPartitionList.setDataVector(null, columnNames);

		// table
		this.tablePartitionList.setBackground(MainFrame.mainBackground);
		this.tablePartitionList.setModel(tableModelPartitionList);
		this.tablePartitionList.setEnabled(true);
		// Overrides the table's default editor for the unit column, so units are picked from the
		// fixed list.
		this.tablePartitionList.getColumnModel().getColumn(PartitionTableColumn.PART_UNIT.getColumnIndex()).setCellEditor(new DefaultCellEditor(comboBoxUnit));
		// Swing's client property stops cell editing when the table loses focus, so a value typed
		// into a cell reaches the model before checkCondition or getSetting reads it.
		this.tablePartitionList.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

		this.tablePartitionList.setMinimumSize(new Dimension(430, 130));
		this.tablePartitionList.setPreferredSize(new Dimension(430, 130));

		/** 分区列表的滚动组件 */
		scrollPanePartitionList.setMinimumSize(new Dimension(430, 160));
		scrollPanePartitionList.setPreferredSize(new Dimension(430, 160));

		/** 分区列表 */
		groupBoxPartitionList.setMinimumSize(new Dimension(450, 200));
		groupBoxPartitionList.setPreferredSize(new Dimension(450, 200));
		groupBoxPartitionList.setBackground(MainFrame.mainBackground);
		groupBoxPartitionList.setLayout(new VerticalFlowLayout());
		groupBoxPartitionList.setLabel(this.mainFrame.getProperty("vpartwizard_groupBoxPartList"));
		groupBoxPartitionList.add(scrollPanePartitionList);

		// panelPartitionList
		this.panelPartitionList.setBackground(MainFrame.mainBackground);
		this.panelPartitionList.add(groupBoxPartitionList);

		// panelMain
		panelMain.setBackground(MainFrame.mainBackground);
		panelMain.setLayout(new VerticalFlowLayout());
		panelMain.add(panelVLvInfo, null);
		panelMain.add(panelCreatePartitionProperty, null);
		panelMain.add(panelPartitionList, null);

		// Without thin-provisioning support the column is only collapsed to zero width and stays
		// in the model. Its cells keep the default false, so every row counts toward the allocated
		// total.
		if (!this.mainFrame.getCurrentDevice().realDevice.isThinProvisionSupport()) {
			tablePartitionList.getColumnModel().getColumn(PartitionTableColumn.PART_THINPROVISIONING.getColumnIndex()).setMaxWidth(0);
			tablePartitionList.getColumnModel().getColumn(PartitionTableColumn.PART_THINPROVISIONING.getColumnIndex()).setMinWidth(0);
			tablePartitionList.getColumnModel().getColumn(PartitionTableColumn.PART_THINPROVISIONING.getColumnIndex()).setPreferredWidth(0);
			tablePartitionList.getColumnModel().getColumn(PartitionTableColumn.PART_THINPROVISIONING.getColumnIndex()).setWidth(0);
			}

		this.setBackground(MainFrame.mainBackground);
		// Only panelMain is added to the page; every other panel is nested inside it.
		this.add(panelMain);
	}

	/**
	 * 初始化预置数量的item
	 */
	private void initItemPartitionCount(long poolSize) {
		comboBoxPartitionCount.removeAllItems();

		// Offers the counts 1 to 5. A count is kept only if it stays below 1024 minus the system
		// partition count and i*10240 is under 70% of the pool. Example: poolSize 51200 gives a
		// limit of 35840, so 1, 2 and 3 are offered and 4 (40960) is not. Both conditions only
		// tighten as i grows, so the items stay contiguous from "1".
		for (int i = 1; i < 128 && i <= 5; i++) {
			if (i < 1024 - ToolLib.getSystemPartitionCount(mainFrame)) {
				// 每个分区最小为10G，且预留空间占总容量的70%
				if (i * 10240L < poolSize * 0.7) {
					comboBoxPartitionCount.addItem(Integer.toString(i));
				}
			}
		}
	}

	/**
	 * With nothing selected, parseInt receives null and throws, which makes the count 0.
	 */
	private int getPartitionCount() {
		try {
			return Integer.parseInt((String) comboBoxPartitionCount.getSelectedItem());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 得到要利用的比例
	 */
	private double getRatioToBeUsed() {
		try {
			if (!checkBoxCreatePartition.isSelected() || !checkBoxReserveRatioForSnapshot.isSelected()) {
				return 1;
			}
			int ratio = 100 - Integer.parseInt(((String) comboBoxReserveRatioForSnapshot.getSelectedItem()).replaceAll("%", ""));
			return ratio / 100.0;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return 1;
		}
	}

	private void initPartitionList(int partitionCount, double ratioToBeUsed) {
		// Clearing to zero rows first makes every rebuilt row start with null cells, which
		// tableChanged's null checks rely on while a row is half filled.
		this.tableModelPartitionList.setRowCount(0);
		this.tableModelPartitionList.setRowCount(partitionCount);

		// Subtracts 1024 per partition, scales by the ratio and splits evenly. Example: poolSize
		// 102400, 2 partitions, ratio 0.7 gives (102400-2048)*0.7/2 = 35123.2, truncated to 35123.
		// With zero partitions no row is written.
		long partitionSize = (int) (partitionCount == 0 ? defaultSetting.poolSize : (defaultSetting.poolSize - (1024L * partitionCount)) * ratioToBeUsed / partitionCount);
		for (int i = 0; i < partitionCount; i++) {
			this.tableModelPartitionList.setValueAt("P" + (i + 1), i, PartitionTableColumn.PART_NAME.getColumnIndex());
			// The array holds the number text at [0] and the unit text at [1], which go into
			// separate cells.
			String[] temp = Tool.getSizeUnitStringArray(partitionSize);
			this.tableModelPartitionList.setValueAt(temp[0], i, PartitionTableColumn.PART_SIZE.getColumnIndex());
			this.tableModelPartitionList.setValueAt(temp[1], i, PartitionTableColumn.PART_UNIT.getColumnIndex());
			// Each setValueAt fires a cell event. The initialized=true write comes while the thin
			// cell is still null, so tableChanged skips it; the later thin=false write does not
			// clear anything.
			this.tableModelPartitionList.setValueAt(new Boolean(true), i, PartitionTableColumn.PART_INITIALIZED.getColumnIndex());
			this.tableModelPartitionList.setValueAt(new Boolean(false), i, PartitionTableColumn.PART_THINPROVISIONING.getColumnIndex());
			this.tableModelPartitionList.setValueAt(new Boolean(true), i, PartitionTableColumn.PART_MAP.getColumnIndex());
		}
		// The whole-table event reports all columns rather than one column index, so tableChanged
		// ignores it.
		this.tableModelPartitionList.fireTableDataChanged();
	}

	/**
	 * Pairs each column's property key for its localized header with its fixed model index; the
	 * order must match columnNames in jbInit.
	 */
	public enum PartitionTableColumn {
		PART_NAME("vpartwizard_partName", 0), 
		PART_SIZE("vpartwizard_partSize", 1), 
		PART_UNIT("vpartwizard_partUnit", 2), 
		PART_INITIALIZED("vpartwizard_partInitialized", 3),
		PART_THINPROVISIONING("vpartwizard_partThinProvisioning", 4),
		PART_MAP("vpartwizard_partMap", 5);
		
		private final String columnName;
		private final int columnIndex;

		PartitionTableColumn(String columnName, int columnIndex) {
			this.columnName = columnName;
			this.columnIndex = columnIndex;
		}

		public String getColumnName() {
			return this.columnName;
		}

		public int getColumnIndex() {
			return this.columnIndex;
		}

	}

	/**
	 * The Boolean columns make JTable show checkboxes. JTable has no default renderer for
	 * JComboBox.class, so the unit column falls back to the Object renderer, and its editor is set
	 * in jbInit.
	 */
	class PartitionTableModel extends DefaultTableModel {
		@Override
		public Class getColumnClass(int columnIndex) {
			if (columnIndex == PartitionTableColumn.PART_UNIT.getColumnIndex())
				return JComboBox.class;
			if (columnIndex == PartitionTableColumn.PART_MAP.getColumnIndex())
				return Boolean.class;
			if (columnIndex == PartitionTableColumn.PART_INITIALIZED.getColumnIndex())
				return Boolean.class;
			if (columnIndex == PartitionTableColumn.PART_THINPROVISIONING.getColumnIndex())
				return Boolean.class;
			return Object.class;
		}
	}

	/**
	 * Keeps the initialized and thin-provisioning flags of one row exclusive: checking either
	 * clears the other, while unchecking leaves the other alone. Only the event's first row is
	 * handled, which covers single-cell edits.
	 */
	public void tableChanged(final TableModelEvent e) {
		if ((e.getColumn() == PartitionTableColumn.PART_INITIALIZED.getColumnIndex())
				&& tableModelPartitionList.getValueAt(e
						.getFirstRow(), PartitionTableColumn.PART_THINPROVISIONING.getColumnIndex()) != null
				&& caller == 0) {
			// setValueAt below fires a nested event straight back into this method, and the raised
			// counter makes that event fall through both branches.
			caller++;
			if ((Boolean) tableModelPartitionList.getValueAt(e.getFirstRow(), PartitionTableColumn.PART_INITIALIZED.getColumnIndex())) {
				tableModelPartitionList.setValueAt(false, e.getFirstRow(), PartitionTableColumn.PART_THINPROVISIONING.getColumnIndex());
			}
			caller--;
		} else if ((e.getColumn() == PartitionTableColumn.PART_THINPROVISIONING.getColumnIndex())
				&& tableModelPartitionList.getValueAt(e
						.getFirstRow(), PartitionTableColumn.PART_INITIALIZED.getColumnIndex()) != null
				&& caller == 0) {
			// Same pattern in reverse: checking thin provisioning clears initialized, and the
			// guard stops the resulting nested event from being handled.
			caller++;
			if ((Boolean) tableModelPartitionList.getValueAt(e.getFirstRow(), PartitionTableColumn.PART_THINPROVISIONING.getColumnIndex())) {
				tableModelPartitionList.setValueAt(false, e.getFirstRow(), PartitionTableColumn.PART_INITIALIZED.getColumnIndex());
			}
			caller--;
		}
	}
}
