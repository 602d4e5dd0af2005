/*
 * Lets the user lay out a virtual logical volume over free disks: a name, a setting category, a
 * member disk count, a RAID level and a number of logical drives, and it shows the resulting
 * capacity. The combo boxes form a cascade: setAvailableSetting fills the category box, then
 * setAvailableDriveCount, setAvailableLevel and setAvailableLDCount each refill the next box and
 * end in setAvailableSize. Item listeners re-run the next step when the user changes a choice.
 * Every step reads the shared disks list chosen once in jbInit. The capacity text written by
 * setAvailableSize is parsed back by checkCondition and getSetting.
 */
package veltevan.wizard;

import com.borland.jbcl.control.GroupBox;
import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import veltevan.DummyDrive;
import veltevan.MainFrame;
import veltevan.tool.SimpleTwoWayHash;
import veltevan.tool.ToolLib;
import veltevan.view.ColorfulJTable;
import veltevan.view.FrontViewPane;

import tool.Tool;

public class VirtualLVWizardPage extends JPanel implements IWizardPage {

	private static final long serialVersionUID = -1857186591432030267L;
	private JLabel labelName = new JLabel();
	private JLabel labelChooseSetting = new JLabel();
	private JLabel labelMemberDiskAmount = new JLabel();
	private JLabel labelRaidLevel = new JLabel();
	private JLabel labelLDCount = new JLabel();
	private JLabel labelTotalCapacity = new JLabel();

	private JTextField txtFieldName = new JTextField();
	private JComboBox comboBoxChooseSetting = new JComboBox();
	private JComboBox comboBoxMemberDiskAmount = new JComboBox();
	private JComboBox comboBoxRaidLevel = new JComboBox();
	private JComboBox comboBoxLDCount = new JComboBox();
	private JTextField txtFieldTotalCapacity = new JTextField();

	private FlowLayout flowLayoutName = new FlowLayout();
	private FlowLayout flowLayoutChooseSetting = new FlowLayout();
	private FlowLayout flowLayoutMemberDiskAmount = new FlowLayout();
	private FlowLayout flowLayoutRaidLevel = new FlowLayout();
	private FlowLayout flowLayoutTotalCapacity = new FlowLayout();

	private JPanel panelName = new JPanel();
	private JPanel panelChooseSetting = new JPanel();
	private JPanel panelMemberDiskAmount = new JPanel();
	private JPanel panelRaidLevel = new JPanel();
	private JPanel panelLDCount = new JPanel();
	private JPanel panelTotalCapacity = new JPanel();
	private JPanel panelDiskSettingLeft = new JPanel();
	private JPanel panelDiskSettingRight = new JPanel();

	private FrontViewPane frontView;
	private GroupBox groupBoxFrontView = new GroupBox();
	private ColorfulJTable tableMemberDisk = new ColorfulJTable();
	private JScrollPane scrollPaneMemberDisk = new JScrollPane(tableMemberDisk);
	/**
	 * Header array for the two-column member table of slot and size.
	 */
	private String[] titleMemberDisk = new String[2];
	private GroupBox groupBoxMemberDiskList = new GroupBox();

	private JPanel panelDiskView = new JPanel();
	private JPanel panelDiskSettingAll = new JPanel();
	private JPanel panelMain = new JPanel();

	MainFrame mainFrame;

	/**
	 * Maps each category to the localized text shown in comboBoxChooseSetting, so the selected
	 * text can be turned back into the enum; it is cleared and rebuilt together with the combo
	 * items.
	 */
	SimpleTwoWayHash<VirtualLVWizardSetting.RAIDCharacteristic, String> hashRAIDTypeToItem = new SimpleTwoWayHash<VirtualLVWizardSetting.RAIDCharacteristic, String>();
	/**
	 * Same two-way mapping for RAID levels and the texts in comboBoxRaidLevel, rebuilt by
	 * setAvailableLevel.
	 */
	SimpleTwoWayHash<VirtualLVWizardSetting.RAIDLevel, String> hashRAIDLevelToItem = new SimpleTwoWayHash<VirtualLVWizardSetting.RAIDLevel, String>();
	/**
	 * Replaced by initPage when it is given a VirtualLVWizardSetting; its raidType picks the
	 * category selected at start.
	 */
	VirtualLVWizardSetting defaultSetting = new VirtualLVWizardSetting();
	/**
	 * Raw list of DummyDrive candidates picked in jbInit; the table, drive counts and capacity are
	 * all derived from it.
	 */
	private ArrayList disks = new ArrayList();

	public VirtualLVWizardPage(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
		// An exception from jbInit is printed and swallowed, so the page still exists but may be
		// only partly built.
		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void jbInit() {
		labelName.setMaximumSize(new Dimension(150, 40));
		labelName.setMinimumSize(new Dimension(150, 40));
		labelName.setPreferredSize(new Dimension(150, 40));
		labelName.setText(mainFrame.getProperty("Ld_Create_Panel_LVName"));

		txtFieldName.setMaximumSize(new Dimension(130, 30));
		txtFieldName.setMinimumSize(new Dimension(130, 30));
		txtFieldName.setPreferredSize(new Dimension(130, 30));
		// Pre-fills the name with one proposed by ToolLib from the main frame's state.
		txtFieldName.setText(ToolLib.getAvailableVLVName(mainFrame));

		panelName.setMaximumSize(new Dimension(330, 40));
		panelName.setMinimumSize(new Dimension(330, 40));
		panelName.setPreferredSize(new Dimension(330, 40));
		panelName.setLayout(flowLayoutName);
		panelName.setBackground(MainFrame.mainBackground);
		panelName.add(labelName, null);
		panelName.add(txtFieldName, null);

		labelChooseSetting.setMaximumSize(new Dimension(180, 40));
		labelChooseSetting.setMinimumSize(new Dimension(180, 40));
		labelChooseSetting.setPreferredSize(new Dimension(180, 40));
		labelChooseSetting.setText(mainFrame
				.getProperty("NewInstallationWizard_Label_ChooseSetting"));

		comboBoxChooseSetting.setMaximumSize(new Dimension(130, 30));
		comboBoxChooseSetting.setMinimumSize(new Dimension(130, 30));
		comboBoxChooseSetting.setPreferredSize(new Dimension(130, 30));
		// Changing the category rebuilds the member count list from the full disk count, which
		// re-runs the whole cascade. Swing fires this for both the deselected and the selected
		// item. The null check skips events whose selected text maps to no category.
		comboBoxChooseSetting.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (getSelectedRAIDType() != null)
					setAvailableDriveCount(disks.size());
			}
		});

		panelChooseSetting.setMaximumSize(new Dimension(330, 40));
		panelChooseSetting.setMinimumSize(new Dimension(330, 40));
		panelChooseSetting.setPreferredSize(new Dimension(330, 40));
		panelChooseSetting.setLayout(flowLayoutChooseSetting);
		panelChooseSetting.setBackground(MainFrame.mainBackground);
		panelChooseSetting.add(labelChooseSetting, null);
		panelChooseSetting.add(comboBoxChooseSetting, null);

		labelMemberDiskAmount.setMaximumSize(new Dimension(180, 40));
		labelMemberDiskAmount.setMinimumSize(new Dimension(180, 40));
		labelMemberDiskAmount.setPreferredSize(new Dimension(180, 40));
		labelMemberDiskAmount.setText(mainFrame
				.getProperty("NewInstallationWizard_Label_MemberDiskAmount"));

		comboBoxMemberDiskAmount.setMaximumSize(new Dimension(130, 30));
		comboBoxMemberDiskAmount.setMinimumSize(new Dimension(130, 30));
		comboBoxMemberDiskAmount.setPreferredSize(new Dimension(130, 30));
		comboBoxMemberDiskAmount.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// getSelectedDriveCount is -1 when the box is empty or its text is not a number,
				// so the level list is rebuilt only for a real count.
				if (getSelectedDriveCount() > 0) {
					setAvailableLevel(Integer.valueOf(
							comboBoxMemberDiskAmount.getSelectedItem().toString())
							.intValue());
				}
			}
		});

		panelMemberDiskAmount.setMaximumSize(new Dimension(330, 40));
		panelMemberDiskAmount.setMinimumSize(new Dimension(330, 40));
		panelMemberDiskAmount.setPreferredSize(new Dimension(330, 40));
		panelMemberDiskAmount.setLayout(flowLayoutMemberDiskAmount);
		panelMemberDiskAmount.setBackground(MainFrame.mainBackground);
		panelMemberDiskAmount.add(labelMemberDiskAmount, null);
		panelMemberDiskAmount.add(comboBoxMemberDiskAmount, null);

		labelRaidLevel.setMaximumSize(new Dimension(180, 40));
		labelRaidLevel.setMinimumSize(new Dimension(180, 40));
		labelRaidLevel.setPreferredSize(new Dimension(180, 40));
		labelRaidLevel.setText(mainFrame
				.getProperty("NewInstallationWizard_Label_RAIDLevel"));

		comboBoxRaidLevel.setMaximumSize(new Dimension(130, 30));
		comboBoxRaidLevel.setMinimumSize(new Dimension(130, 30));
		comboBoxRaidLevel.setPreferredSize(new Dimension(130, 30));
		comboBoxRaidLevel.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// The LD count list depends on both the count and the level, so it is rebuilt only
				// when both have a selection.
				if (getSelectedRAIDLevel() != null && getSelectedDriveCount() > 0)
					setAvailableLDCount(getSelectedDriveCount(), getSelectedRAIDLevel());

			}
		});

		panelRaidLevel.setMaximumSize(new Dimension(330, 40));
		panelRaidLevel.setMinimumSize(new Dimension(330, 40));
		panelRaidLevel.setPreferredSize(new Dimension(330, 40));
		panelRaidLevel.setLayout(flowLayoutRaidLevel);
		panelRaidLevel.setBackground(MainFrame.mainBackground);
		panelRaidLevel.add(labelRaidLevel, null);
		panelRaidLevel.add(comboBoxRaidLevel, null);

		labelLDCount.setMaximumSize(new Dimension(180, 40));
		labelLDCount.setMinimumSize(new Dimension(180, 40));
		labelLDCount.setPreferredSize(new Dimension(180, 40));
		labelLDCount.setText(mainFrame
				.getProperty("NewInstallationWizard_Label_LDCount"));

		comboBoxLDCount.setMaximumSize(new Dimension(130, 30));
		comboBoxLDCount.setMinimumSize(new Dimension(130, 30));
		comboBoxLDCount.setPreferredSize(new Dimension(130, 30));
		comboBoxLDCount.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// No guard is needed here: setAvailableSize turns a missing count, LD count or
				// level into 0 MB.
				setAvailableSize();
			}
		});

		panelLDCount.setMaximumSize(new Dimension(330, 40));
		panelLDCount.setMinimumSize(new Dimension(330, 40));
		panelLDCount.setPreferredSize(new Dimension(330, 40));
		panelLDCount.setLayout(flowLayoutRaidLevel);
		panelLDCount.setBackground(MainFrame.mainBackground);
		panelLDCount.add(labelLDCount, null);
		panelLDCount.add(comboBoxLDCount, null);

		labelTotalCapacity.setMaximumSize(new Dimension(150, 40));
		labelTotalCapacity.setMinimumSize(new Dimension(150, 40));
		labelTotalCapacity.setPreferredSize(new Dimension(150, 40));
		labelTotalCapacity.setText(mainFrame
				.getProperty("NewInstallationWizard_Label_TotalCapacity"));

		txtFieldTotalCapacity.setMaximumSize(new Dimension(130, 30));
		txtFieldTotalCapacity.setMinimumSize(new Dimension(130, 30));
		txtFieldTotalCapacity.setPreferredSize(new Dimension(130, 30));
		// The field only displays a value computed by setAvailableSize; getAvailableSize reads it
		// back, so its "N MB" format must be kept.
		txtFieldTotalCapacity.setEditable(false);

		panelTotalCapacity.setMaximumSize(new Dimension(330, 40));
		panelTotalCapacity.setMinimumSize(new Dimension(330, 40));
		panelTotalCapacity.setPreferredSize(new Dimension(330, 40));
		panelTotalCapacity.setLayout(flowLayoutTotalCapacity);
		panelTotalCapacity.setBackground(MainFrame.mainBackground);
		panelTotalCapacity.add(labelTotalCapacity, null);
		panelTotalCapacity.add(txtFieldTotalCapacity, null);

		panelDiskSettingLeft.setMaximumSize(new Dimension(330, 200));
		panelDiskSettingLeft.setMinimumSize(new Dimension(330, 200));
		panelDiskSettingLeft.setPreferredSize(new Dimension(300, 200));
		panelDiskSettingLeft.setLayout(new VerticalFlowLayout());
		panelDiskSettingLeft.setBackground(MainFrame.mainBackground);
		panelDiskSettingLeft.add(panelName, null);
		panelDiskSettingLeft.add(panelChooseSetting, null);
		panelDiskSettingLeft.add(panelTotalCapacity, null);

		panelDiskSettingRight.setMaximumSize(new Dimension(330, 200));
		panelDiskSettingRight.setMinimumSize(new Dimension(330, 200));
		panelDiskSettingRight.setPreferredSize(new Dimension(330, 200));
		panelDiskSettingRight.setLayout(new VerticalFlowLayout());
		panelDiskSettingRight.setBackground(MainFrame.mainBackground);
		panelDiskSettingRight.add(panelMemberDiskAmount, null);
		panelDiskSettingRight.add(panelRaidLevel, null);
		panelDiskSettingRight.add(panelLDCount, null);

		panelDiskSettingAll.setMaximumSize(new Dimension(750, 200));
		panelDiskSettingAll.setMinimumSize(new Dimension(750, 200));
		panelDiskSettingAll.setPreferredSize(new Dimension(750, 200));
		panelDiskSettingAll.setLayout(new FlowLayout());
		panelDiskSettingAll.setBackground(MainFrame.mainBackground);
		panelDiskSettingAll.add(panelDiskSettingLeft, null);
		panelDiskSettingAll.add(panelDiskSettingRight, null);

		groupBoxMemberDiskList.setMaximumSize(new Dimension(200, 200));
		groupBoxMemberDiskList.setMinimumSize(new Dimension(200, 200));
		groupBoxMemberDiskList.setPreferredSize(new Dimension(200, 200));
		groupBoxMemberDiskList.setLabel(mainFrame
				.getProperty("NewInstallationWizard_Label_MemberDiskList"));
		groupBoxMemberDiskList.setBackground(MainFrame.mainBackground);
		groupBoxMemberDiskList.add(scrollPaneMemberDisk, null);

		// The front view only shows which slots setAvailableSize has marked; clicks and rotation
		// are turned off.
		frontView = new FrontViewPane(mainFrame, false);
		frontView.setBackground(groupBoxFrontView.getBackground());
		frontView.setClickable(false);
		frontView.setRotateAble(false);

		groupBoxFrontView.setMaximumSize(new Dimension(500, 200));
		groupBoxFrontView.setMinimumSize(new Dimension(500, 200));
		groupBoxFrontView.setPreferredSize(new Dimension(500, 200));
		groupBoxFrontView.setLabel(mainFrame
				.getProperty("NewInstallationWizard_Label_FrontView"));
		groupBoxFrontView.setBackground(MainFrame.mainBackground);
		groupBoxFrontView.add(frontView);

		panelDiskView.setBorder(BorderFactory.createEmptyBorder());
		panelDiskView.setMaximumSize(new Dimension(400, 200));
		panelDiskView.setMinimumSize(new Dimension(400, 200));
		panelDiskView.setPreferredSize(new Dimension(400, 200));
		panelDiskView.setLayout(new FlowLayout());
		panelDiskView.setBackground(MainFrame.mainBackground);
		panelDiskView.add(groupBoxFrontView, null);
		panelDiskView.add(groupBoxMemberDiskList, null);

		panelMain.setLayout(new VerticalFlowLayout());
		panelMain.setBackground(MainFrame.mainBackground);
		panelMain.add(panelDiskView, null);
		panelMain.add(panelDiskSettingAll, null);

		this.setBorder(BorderFactory.createEmptyBorder());
		this.setBackground(MainFrame.mainBackground);
		this.add(panelMain);

		// Devices without mixed-drive support must pick a single drive type
		if (!mainFrame.getCurrentDevice().realDevice.isSupportMixDrive()
				&& mainFrame.getCurrentDevice().realDevice.isAnyMixedDrive()) {
			// Lists each drive type present with the number of its free non-LD disks; items are
			// added in existDriveTypes order, so the selected index maps straight back to a type.
			JOptionPane pane = new JOptionPane();
			JComboBox box = new JComboBox();
			String message = "";

			ArrayList existDriveTypes = mainFrame.getCurrentDevice().realDevice
					.getExistDriveTypes();
			for (int i = 0, len = existDriveTypes.size(); i < len; i++) {
				box.addItem(mainFrame
						.getProperty("installationWizard_DriveType")
						+ " : "
						+ (String) existDriveTypes.get(i)
						+ " - "
						+ mainFrame.getProperty("installationWizard_Amount")
						+ " : "
						+ mainFrame
								.getAvailableNonLdDiskCountByType((String) existDriveTypes
										.get(i)));
			}

			JLabel label = new JLabel(mainFrame
					.getProperty("installationWizard_mixDriveWarning"));
			JPanel panel2check = new JPanel();
			panel2check.setLayout(new VerticalFlowLayout());
			panel2check.add(label, null);
			panel2check.add(box, null);

			// Answering No returns before disks, the table and the cascade are set up. All combo
			// boxes stay empty, the capacity text stays blank, and checkCondition then reads 0 MB
			// and refuses the page.
			if (JOptionPane.showConfirmDialog(this, panel2check, mainFrame
					.getProperty("MessageTitleWarning"),
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			} else
				return;

			// Only disks of the chosen type become candidates.
			disks = mainFrame
					.getAvailableNonLdDiskByType((String) existDriveTypes
							.get(box.getSelectedIndex()));
		} else {
			// Mixed drives are allowed or absent here, so every available non-LD disk is a
			// candidate.
			disks = mainFrame.getAvailableNonLdDisk();
		}

		String[][] dataMemberDisk = null;
		// Rows are filled from the top only for drives with a positive size. The array is sized
		// for every disk, so any remaining rows hold nulls.
		dataMemberDisk = new String[disks.size()][2];
		int index1 = 0;
		for (Iterator idtrs = disks.iterator(); idtrs.hasNext();) {
			DummyDrive drive = (DummyDrive) idtrs.next();
			if (drive.size > 0) {
				dataMemberDisk[index1][0] = Integer.toString(drive.slot);
				dataMemberDisk[index1][1] = Long.toString(drive.size);
				index1++;
			}
		}
		DefaultTableModel dtm = new DefaultTableModel(dataMemberDisk,
				titleMemberDisk);
		tableMemberDisk.removeAll();
		tableMemberDisk.setModel(dtm);
		// The table is display-only; membership comes from the combo boxes.
		tableMemberDisk.setEnabled(false);
		tableMemberDisk.setShowGrid(false);
		tableMemberDisk
				.setPreferredScrollableViewportSize(new Dimension(150, 135));

		// Starts the cascade with the full number of candidate disks.
		setAvailableSetting(disks.size());
	}

	/**
	 * Selects the item mapped from the category. Swing ignores a value that is not in a
	 * non-editable combo box, for example a non-CUSTOM category with fewer than 3 disks, and the
	 * selection stays unchanged. A real change fires the category listener and rebuilds everything
	 * below it.
	 */
	private void setSelectRAIDType(
			VirtualLVWizardSetting.RAIDCharacteristic alraidCharacteristic) {
		String key = hashRAIDTypeToItem.get(alraidCharacteristic);
		comboBoxChooseSetting.setSelectedItem(key);
	}

	/**
	 * Never returns null, so callers can take length() directly.
	 */
	private String getVLVName() {
		String vName = txtFieldName.getText();
		if (vName == null)
			vName = "";
		return vName;
	}

	private VirtualLVWizardSetting.RAIDCharacteristic getSelectedRAIDType() {
		String item = (String) comboBoxChooseSetting.getSelectedItem();
		return hashRAIDTypeToItem.getKeyByValue(item);
	}

	/**
	 * The item is added before its map entry. A listener fired by addItem on an empty box
	 * therefore sees text that cannot yet be mapped back.
	 */
	private void addItemToComboBoxChooseSetting(
			VirtualLVWizardSetting.RAIDCharacteristic rch) {
		String s = mainFrame.getProperty(rch.getLangKey());
		comboBoxChooseSetting.addItem(s);
		hashRAIDTypeToItem.put(rch, s);
	}

	/**
	 * CUSTOM is always offered; the other three categories need at least 3 disks, the same minimum
	 * setAvailableDriveCount uses for them. With 2 disks only CUSTOM is listed.
	 */
	private void setAvailableSetting(int aiDiskNum) {
		comboBoxChooseSetting.removeAllItems();
		hashRAIDTypeToItem.clear();

		addItemToComboBoxChooseSetting(VirtualLVWizardSetting.RAIDCharacteristic.CUSTOM);

		if (aiDiskNum >= 3) {
			addItemToComboBoxChooseSetting(VirtualLVWizardSetting.RAIDCharacteristic.FAULT_TOLERANT);
			addItemToComboBoxChooseSetting(VirtualLVWizardSetting.RAIDCharacteristic.PERFORMANCE);
			addItemToComboBoxChooseSetting(VirtualLVWizardSetting.RAIDCharacteristic.CAPACTITY);
		}

		setAvailableDriveCount(aiDiskNum);

	}

	/**
	 * A null selection makes parseInt throw, so an empty box also gives -1.
	 */
	private int getSelectedDriveCount() {
		try {
			return Integer.parseInt((String) comboBoxMemberDiskAmount
					.getSelectedItem());
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * CUSTOM allows any count from 1; the other categories start at 3. Example: 5 disks with
	 * FAULT_TOLERANT lists 3, 4 and 5 and selects 5. With 2 disks and a non-CUSTOM category the
	 * list is empty and the count reads -1.
	 */
	private void setAvailableDriveCount(int aiNum) {
		comboBoxMemberDiskAmount.removeAllItems();
		int offset = 0;
		if (this.getSelectedRAIDType() == VirtualLVWizardSetting.RAIDCharacteristic.CUSTOM) {
			offset = 1;
		} else {
			offset = 3;
		}

		for (int i = offset; i <= aiNum; i++) {
			comboBoxMemberDiskAmount.addItem(Integer.toString(i));
		}

		// Selecting the largest count fires the member count listener, which already rebuilds the
		// level list.
		if (comboBoxMemberDiskAmount.getItemCount() > 0)
			comboBoxMemberDiskAmount.setSelectedIndex(comboBoxMemberDiskAmount
					.getItemCount() - 1);

		// Explicit rebuild so that the level and LD boxes are also cleared when the count list is
		// empty.
		setAvailableLevel(getSelectedDriveCount());

	}

	private int getSelectedLDCount() {
		try {
			return Integer.parseInt((String) comboBoxLDCount.getSelectedItem());
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Offers only LD counts that divide diskCount exactly and whose per-LD disk count the level
	 * accepts. Example: with 6 disks, i = 1, 2, 3, 6 give 6, 3, 2 and 1 disks per LD. If the level
	 * accepts 6 and 3 but not 2 or 1, the list is 1 and 2.
	 */
	private void setAvailableLDCount(int diskCount,
			VirtualLVWizardSetting.RAIDLevel selectedRaidLv) {
		comboBoxLDCount.removeAllItems();

		// Offer every LD count that splits the disks evenly into valid arrays
		for (int i = 1; i <= diskCount; i++) {
			if (diskCount % i == 0) {
				if (selectedRaidLv.isValidDriveNumber(diskCount / i)) {
					comboBoxLDCount.addItem(Integer.toString(i));
				}
			}
		}

		// The first item is the fewest LDs, each with the most disks.
		if (comboBoxLDCount.getItemCount() > 0)
			comboBoxLDCount.setSelectedIndex(0);

		// The size is computed only when count, level and LD count all have a selection; otherwise
		// the capacity field keeps its previous text.
		if (comboBoxLDCount.getSelectedIndex() != -1
				&& comboBoxMemberDiskAmount.getSelectedIndex() != -1
				&& comboBoxRaidLevel.getSelectedIndex() != -1)
			setAvailableSize();
	}

	public void addValidItemToComboBoxRaidLevel(
			VirtualLVWizardSetting.RAIDLevel arl) {
		// The filter uses the count selected in comboBoxMemberDiskAmount, not the count passed to
		// setAvailableLevel, so that box must already hold the new selection.
		if (arl.isValidDriveNumber(getSelectedDriveCount())) {
			String s = this.mainFrame.getProperty(arl.getLangKey());
			this.comboBoxRaidLevel.addItem(s);
			hashRAIDLevelToItem.put(arl, s);
		}
	}

	public VirtualLVWizardSetting.RAIDLevel getSelectedRAIDLevel() {
		String item = (String) this.comboBoxRaidLevel.getSelectedItem();
		return hashRAIDLevelToItem.getKeyByValue(item);
	}

	/**
	 * CUSTOM offers the full list; FAULT_TOLERANT offers RAID5 and RAID6 with and without spare.
	 * Any other category, null included, offers RAID5 and RAID5_SPARE. Each entry appears only if
	 * valid for the selected count.
	 */
	private void setAvailableLevel(int aiNum) {
		comboBoxRaidLevel.removeAllItems();
		hashRAIDLevelToItem.clear();

		if (this.getSelectedRAIDType() == VirtualLVWizardSetting.RAIDCharacteristic.CUSTOM) {
			addValidItemToComboBoxRaidLevel(VirtualLVWizardSetting.RAIDLevel.NON_RAID);

			addValidItemToComboBoxRaidLevel(VirtualLVWizardSetting.RAIDLevel.RAID0);

			addValidItemToComboBoxRaidLevel(VirtualLVWizardSetting.RAIDLevel.RAID1);

			addValidItemToComboBoxRaidLevel(VirtualLVWizardSetting.RAIDLevel.RAID1_SPARE);

			addValidItemToComboBoxRaidLevel(VirtualLVWizardSetting.RAIDLevel.RAID3);

			addValidItemToComboBoxRaidLevel(VirtualLVWizardSetting.RAIDLevel.RAID3_SPARE);

			addValidItemToComboBoxRaidLevel(VirtualLVWizardSetting.RAIDLevel.RAID5);

			addValidItemToComboBoxRaidLevel(VirtualLVWizardSetting.RAIDLevel.RAID5_SPARE);

			addValidItemToComboBoxRaidLevel(VirtualLVWizardSetting.RAIDLevel.RAID6);

			addValidItemToComboBoxRaidLevel(VirtualLVWizardSetting.RAIDLevel.RAID6_SPARE);

		} else if (this.getSelectedRAIDType() == VirtualLVWizardSetting.RAIDCharacteristic.FAULT_TOLERANT) {

			addValidItemToComboBoxRaidLevel(VirtualLVWizardSetting.RAIDLevel.RAID5);

			addValidItemToComboBoxRaidLevel(VirtualLVWizardSetting.RAIDLevel.RAID5_SPARE);

			addValidItemToComboBoxRaidLevel(VirtualLVWizardSetting.RAIDLevel.RAID6);

			addValidItemToComboBoxRaidLevel(VirtualLVWizardSetting.RAIDLevel.RAID6_SPARE);

		} else {
			addValidItemToComboBoxRaidLevel(VirtualLVWizardSetting.RAIDLevel.RAID5);

			addValidItemToComboBoxRaidLevel(VirtualLVWizardSetting.RAIDLevel.RAID5_SPARE);
		}

		// The last valid entry in the order above is selected. Example: FAULT_TOLERANT with every
		// entry valid selects RAID6_SPARE.
		if (comboBoxRaidLevel.getItemCount() > 0)
			comboBoxRaidLevel
					.setSelectedIndex(comboBoxRaidLevel.getItemCount() - 1);

		// aiNum comes from the selected member count, so the LD list is built for that same number
		// of disks.
		if (comboBoxRaidLevel.getSelectedIndex() != -1
				&& comboBoxMemberDiskAmount.getSelectedIndex() != -1)
			setAvailableLDCount(aiNum, this.getSelectedRAIDLevel());

	}

	/**
	 * Reverses the "N MB" text, so the result is in MB; blank or malformed text gives 0.
	 */
	private long getAvailableSize() {
		try {
			return Long.parseLong(txtFieldTotalCapacity.getText().replaceAll(
					" MB", ""));
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Uses the same picking rule as setAvailableSize: the first totalNumber eligible drives in
	 * disks order. It marks their slots on the front view again. With a count of -1 the loop stops
	 * at once and the list is empty.
	 */
	private ArrayList<DummyDrive> getSelectDrives() {
		ArrayList<DummyDrive> dummydrives = new ArrayList<DummyDrive>();
		dummydrives.clear();

		int count = 0;
		long minSize = 0;

		int totalNumber = getSelectedDriveCount();

		for (int i = 0; i < disks.size(); i++) {
			if (count >= totalNumber) {
				break;
			}
			DummyDrive drive = (DummyDrive) disks.get(i);
			// Only usable drives that are not failed and not yet in a logical drive
			if ((drive.diskStatus != 25)
					&& (drive.status == 1)
					&& (drive.logicalDriveID == 0)) {
				if (count == 0) {
					minSize = drive.size;
				} else {
					if (drive.size < minSize) {
						minSize = drive.size;
					}
				}
				dummydrives.add(drive);
				// Marks the slot as selected on the front view as a side effect of collecting the
				// drive.
				this.frontView.setMuitiSelectedSlot(drive.slot);
				count++;

			}
		}
		return dummydrives;
	}

	private void setAvailableSize() {
		long dataSize;
		int per;
		ArrayList<DummyDrive> dummydrives = new ArrayList<DummyDrive>();
		int count = 0;
		long minSize = 0;
		String[][] dataMemberDisk = null;

		int totalNumber = getSelectedDriveCount();
		int totalLD = this.getSelectedLDCount();
		VirtualLVWizardSetting.RAIDLevel rl = this.getSelectedRAIDLevel();

		// Clears the previous marks so that only the newly picked slots show as selected.
		frontView.unSelectedAllDrives();

		dummydrives.clear();
		// Picks the first totalNumber eligible drives and tracks the smallest size. Example:
		// eligible sizes 500, 300 and 400 with a count of 3 give minSize 300. A count of -1 picks
		// none.
		for (int i = 0; i < disks.size(); i++) {
			if (count >= totalNumber) {
				break;
			}
			DummyDrive drive = (DummyDrive) disks.get(i);
			if ((drive.diskStatus != 25)
					&& (drive.status == 1)
					&& (drive.logicalDriveID == 0)) {
				if (count == 0) {
					minSize = drive.size;
				} else {
					if (drive.size < minSize) {
						minSize = drive.size;
					}
				}
				dummydrives.add(drive);
				this.frontView.setMuitiSelectedSlot(drive.slot);
				count++;
			}
		}
		
		this.frontView.repaint();

		// The member table is rebuilt to list only the picked drives rather than all candidates.
		dataMemberDisk = new String[dummydrives.size()][2];
		int index1 = 0;
		for (Iterator idtrs = dummydrives.iterator(); idtrs.hasNext();) {
			DummyDrive drive = (DummyDrive) idtrs.next();
			if (drive.size > 0) {
				dataMemberDisk[index1][0] = Integer.toString(drive.slot);
				dataMemberDisk[index1][1] = Long.toString(drive.size);
				index1++;
			}
		}
		DefaultTableModel dtm = new DefaultTableModel(dataMemberDisk,
				titleMemberDisk);
		tableMemberDisk.removeAll();
		tableMemberDisk.setModel(dtm);
		tableMemberDisk
				.setPreferredScrollableViewportSize(new Dimension(150, 135));
		groupBoxMemberDiskList.removeAll();
		groupBoxMemberDiskList.add(scrollPaneMemberDisk, null);

		// per is the number of disks in each LD. It divides exactly because setAvailableLDCount
		// only offers divisors. Example: 6 disks and 2 LDs give per 3, so the total is 2 ×
		// rl.getSize(3, minSize). A missing count, LD count or level shows 0 MB.
		if ((totalNumber != -1) && (totalLD != -1) && (rl != null)) {
			per = totalNumber / totalLD;
			dataSize = totalLD * rl.getSize(per, minSize);
		} else
			dataSize = 0;

		// The " MB" suffix must match what getAvailableSize strips before parsing.
		txtFieldTotalCapacity.setText(Long.toString(dataSize) + " MB");
		txtFieldTotalCapacity.setEditable(false);
	}

	@Override
	public void initPage(IWizardSetting alWeSetting) {
		// A null or other setting type keeps the current default.
		if (alWeSetting != null && alWeSetting instanceof VirtualLVWizardSetting)
			this.defaultSetting = (VirtualLVWizardSetting) alWeSetting;

		// Selecting the stored category fires the category listener when the selection changes,
		// which rebuilds the cascade from it.
		setSelectRAIDType(defaultSetting.raidType);

	}

	@Override
	public boolean checkCondition() {
		// Names over 16 characters are refused. This branch alone also hides the progress message
		// and stops the wait cursor before warning.
		if (getVLVName().length() > 16) {
			mainFrame.getProgressMessage().setVisible(false);
			mainFrame.setCursorStopWait();
			JOptionPane.showMessageDialog(
					mainFrame,
					mainFrame.getProperty(
							"Ld_Create_Panel_msg_LVName").replaceAll(
							"#limit#", Integer.toString(16)),
					mainFrame.getProperty("EvtOptSeverityWarning"),
					JOptionPane.WARNING_MESSAGE);
			return false;
		}

		// Sizes are checked in MB as parsed from the capacity field: 0 means no usable setting,
		// and values below 11264 or above 268435456 are refused with the bound formatted by
		// Tool.getSizeUnitString. Example: 10240 is refused as too small.
		if (getAvailableSize() == 0) {
			JOptionPane.showMessageDialog(mainFrame,
					mainFrame.getProperty("vlvwizard_selectProperSetting"),
					mainFrame.getProperty("MessageTitleWarning"),
					JOptionPane.WARNING_MESSAGE);
			return false;
		} else if (getAvailableSize() < 11264L) {
			JOptionPane.showMessageDialog(mainFrame, mainFrame
					.getProperty("configExistLvPanel_Msg_VLVSizeTooSmall")
					.replaceAll("#size#",
							Tool.getSizeUnitString(11264L)),
					mainFrame.getProperty("MessageTitleWarning"),
					JOptionPane.WARNING_MESSAGE);
			return false;
		} else if (getAvailableSize() > 268435456L) {
			JOptionPane.showMessageDialog(mainFrame, mainFrame
					.getProperty("configExistLvPanel_Msg_VLVSizeTooLarge")
					.replaceAll("#size#",
							Tool.getSizeUnitString(268435456L)),
					mainFrame.getProperty("MessageTitleWarning"),
					JOptionPane.WARNING_MESSAGE);
			return false;
		}

		return true;
	}

	@Override
	public VirtualLVWizardSetting getSetting() {
		// Each call builds a new setting from the current selections. Count and LD count are -1
		// and the level may be null when their boxes are empty.
		VirtualLVWizardSetting setting = new VirtualLVWizardSetting();
		setting.vLVName = getVLVName();
		setting.raidType = getSelectedRAIDType();
		setting.diskCount = getSelectedDriveCount();
		setting.ldCount = getSelectedLDCount();
		setting.raidLevel = getSelectedRAIDLevel();
		setting.poolSize = getAvailableSize();

		// getSelectDrives re-derives the member drives from disks and the selected count, and
		// marks their slots on the front view again.
		setting.disks = getSelectDrives();

		return setting;
	}

}
