/*
 * Builds a Swing panel for creating a logical volume out of the current device's logical drives
 * (LDs). initMyListModel loads eligible LDs into myListModel, which LdListViewPane shows as a
 * list. Left clicks on that list add or remove the LD in tableSelectList, whose column 0 holds the
 * LD ID string that the renderer, the mouse listener and both create methods use as the key. The
 * OK button runs butOk_ActionPerformed_VirtualLV: it checks limits, then a SwingWorker collects
 * the chosen LDs, applies write policy and assignment, calls ToolLib.createVirtualLV and resets
 * the pane. Construction, Reset and the navigation tree all end in initValue or initMyListModel,
 * and jbInit must run before setText because setText writes to the components jbInit creates.
 */
package veltevan.logicalVolume;

import autoraidclass.Device;
import autoraidclass.data.LogicalDrive;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.tree.DefaultMutableTreeNode;

import veltevan.DummyDrive;
import veltevan.DummyLD;
import veltevan.DummyLV;
import veltevan.MainFrame;
import veltevan.SetTextCall;
import veltevan.job.JobCreater;
import veltevan.job.JobKeyObject;
import veltevan.message.JOptionPanel;
import veltevan.tool.ToolLib;
import veltevan.view.FrontViewPane;
import veltevan.view.LdListViewPane;
import veltevan.view.layout.PanelTitle;

import tool.SwingWorker;
import tool.Tool;

/**
 * Implements JobCreater through jobFinish and jobAbort, and SetTextCall through setText, which
 * reloads every localized label, combo item and column header.
 */
public class LvCreatePane extends JPanel implements JobCreater, SetTextCall {
	public FrontViewPane frontView;
	MouseListenerOnDrives drivesListener;
	/**
	 * Rebuilt by reInitValue as String[2] entries of ID and RAID text, one per table row;
	 * initValue clears the table just before, so after initValue it is empty.
	 */
	ArrayList disks = new ArrayList();

	ArrayList selectDisks = new ArrayList();

	MainFrame parent;
	/**
	 * raidLevel and ridx are only reset here and in reInitValue, to 0 and -1; maxSize holds the
	 * last sum from initSize and becomes the size argument of DummyLV in butOk_ActionPerformed.
	 */
	int raidLevel = 0, ridx = -1, maxSize = 0;
	VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();

	JPanel panOption = new JPanel();
	JPanel panRaidLev = new JPanel();
	JPanel panPolicy = new JPanel();
	JPanel panAssign = new JPanel();
	JPanel panName = new JPanel();
	/**
	 * Column 0 of this table holds the ID string from DummyLD.getIdString, which is matched
	 * against LDs everywhere else in this class.
	 */
	JTable tableSelectList;
	JPanel panButton = new JPanel();
	JComboBox cboxAssign = new JComboBox();
	JLabel labAssign = new JLabel();
	JComboBox cboxPolicy = new JComboBox();
	JLabel labPolicy = new JLabel();
	JComboBox cboxRaidLev = new JComboBox();
	JLabel labRaidLev = new JLabel();
	JLabel labName = new JLabel();
	JTextField tfName = new JTextField();
	FlowLayout flowLayout1 = new FlowLayout();
	FlowLayout flowLayout2 = new FlowLayout();
	FlowLayout flowLayout3 = new FlowLayout();
	FlowLayout flowLayout4 = new FlowLayout();
	FlowLayout flowLayout5 = new FlowLayout();
	FlowLayout flowLayout6 = new FlowLayout();
	FlowLayout flowLayout7 = new FlowLayout();
	FlowLayout flowLayout8 = new FlowLayout();
	FlowLayout flowLayout9 = new FlowLayout();
	FlowLayout flowLayoutPaneName = new FlowLayout();
	GridBagLayout gbLayOption = new GridBagLayout();
	GridBagConstraints cLayOption = new GridBagConstraints();
	JButton butOk = new JButton();
	JPanel pan1 = new JPanel();
	JScrollPane spanSelectList = new JScrollPane();
	JButton butReset = new JButton();
	ArrayList selDisks = new ArrayList();
	DefaultMutableTreeNode rootNode;
	NaviTreeSelectionListener treeListener;

	LdListViewPane ldView;
	MyCellRenderer cellRenderer = new MyCellRenderer();

	GridBagLayout gridBagLayout1 = new GridBagLayout();

	PanelTitle panTitle_0;

	PanelTitle panTitle_1;
	PanelTitle panTitle_2;
	VerticalFlowLayout verticalFlowLayout3 = new VerticalFlowLayout();

	/**
	 * Passed to LdListViewPane in jbInit, so the reload in initMyListModel and the assignment
	 * filter in the mouse listener both change the list the user sees.
	 */
	DefaultListModel myListModel = new DefaultListModel();
	FlowLayout fLayoutRaidLev = new FlowLayout();

	/**
	 * Taken from the main frame in the constructor; every warning here goes through it except the
	 * license check in butOk_ActionPerformed, which calls JOptionPane directly.
	 */
	JOptionPanel msg;
	/**
	 * constructor of LvCreatePane
	 * 
	 * @param parent
	 *            the mainframe
	 */
	public LvCreatePane(MainFrame parent) {
		// parent must be set first, because jbInit reads properties, colors and the current device
		// from it.
		this.parent = parent;
		msg = this.parent.msg;
		try {

			// jbInit creates the table, views and title panels that refresh and setText
			// dereference, so it must run before both.
			jbInit();

            // refresh goes through butReset_actionPerformed, so the pane starts in the same
            // cleared state as after a Reset press, with a reloaded list and a generated name.
            refresh();
            setText();
		} catch (Exception e) {
			// A failure here is only logged; the pane is still revalidated and repainted and may
			// be partly built.
			Tool.printDebugMsg(e);

			e.printStackTrace();
		}
		this.revalidate();
		this.repaint();
	}

	@Override
	public void setText() {
		// This user object is the string that NaviTreeSelectionListener compares against, so the
		// tree node and the listener follow the same language.
		rootNode.setUserObject(parent.getProperty("configCreateLvString"));
		butOk.setText(parent.getProperty("ButtonOk"));
		butReset.setText(parent.getProperty("ButtonReset"));
		
		panTitle_0.setTitle(parent.getProperty("configCreateLvPanel_Title"));
		panTitle_1.setTitle(parent.getProperty("configExistLvPanel_SelectedDiskListTitle"));
		panTitle_2.setTitle(parent.getProperty("configCreateLvPanel_LogicalDriveListTitleDS"));

		
		// Panel option
		labPolicy.setText(parent.getProperty("WritePolicy_Label") + ": ");
		labAssign.setText(parent.getProperty("ControllerAssignment_Label") + ":");
		labPolicy.setToolTipText(parent.getProperty("WritePolicy_Label"));
		labAssign.setToolTipText(parent.getProperty("ControllerAssignment_Label"));
		labName.setText(parent.getProperty("LogicalVolume") + " " + parent.getProperty("Ld_Create_Panel_LVName") + ":");
		labName.setToolTipText(parent.getProperty("LogicalVolume") + " " + parent.getProperty("Ld_Create_Panel_LVName"));
		labRaidLev.setText(parent.getProperty("Ld_Create_Panel_RaidLevel") + ": ");
		// removeAllItems before re-adding leaves each combo with exactly these entries, replacing
		// those added in jbInit; with the default combo model the first item added to an empty
		// model becomes selected.
		cboxPolicy.removeAllItems();
		cboxPolicy.addItem(parent.getProperty("WritePolicy_Default"));
		cboxPolicy.addItem(parent.getProperty("WritePolicy_WriteThrough"));
		cboxPolicy.addItem(parent.getProperty("WritePolicy_WriteBack"));
		cboxRaidLev.removeAllItems();
        cboxRaidLev.addItem(parent.getProperty("Ld_Create_Panel_RaidLevelRAID0"));
        cboxRaidLev.addItem(parent.getProperty("Ld_Create_Panel_RaidLevelRAID1"));
    	cboxAssign.removeAllItems();
    	// The assignment items come from getCtlrAssignItem here, while jbInit uses the
    	// PrimaryController and SecondaryController properties; once setText has run, these are
    	// the ones shown.
    	cboxAssign.addItem(parent.getCtlrAssignItem(0, true));
    	cboxAssign.addItem(parent.getCtlrAssignItem(1, true));
        
		// Logical Drive list
		String[] columnHeaders = {
				parent.getProperty("IdLabel"),
				parent.getProperty("RAID"),
				parent.getProperty("SizeLabel")
		};
		((DefaultTableModel) tableSelectList.getModel()).setColumnIdentifiers(columnHeaders);

		repaint();
	}

	/**
	 * initialize component
	 * 
	 * @throws Exception
	 */
	private void jbInit() throws Exception {
		// Cells are never editable, so rows change only through code: the mouse listener, Reset
		// and the tree listener.
		tableSelectList = new JTable() {
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		frontView = new FrontViewPane(parent);
		// The list model is filled before the view is built, so LdListViewPane starts with the
		// loaded entries.
		initMyListModel();
		ldView = new LdListViewPane(parent, myListModel);

		// Clicks on the LD list inside ldView go to this listener, which toggles rows of
		// tableSelectList.
		drivesListener = new MouseListenerOnDrives();
		ldView.addMouseListenerOnDrives(drivesListener);

		// rootNode and treeListener are handed out through getRootNode and
		// getTreeSelectionListener.
		rootNode = new DefaultMutableTreeNode(parent.getProperty("configCreateLvString"));
		treeListener = new NaviTreeSelectionListener();

		panOption.setBackground(parent.mainBackground);
		panOption.setDebugGraphicsOptions(0);
		panOption.setLayout(gbLayOption);
		panRaidLev.setBackground(parent.secondBackground);
		panPolicy.setBackground(parent.secondBackground);
		panAssign.setBackground(parent.secondBackground);
		panName.setBackground(parent.secondBackground);
		panRaidLev.setLayout(fLayoutRaidLev);
		panPolicy.setLayout(flowLayout8);
		panAssign.setLayout(flowLayout9);
		panName.setLayout(flowLayoutPaneName);
		panButton.setLayout(flowLayout1);
		flowLayout2.setAlignment(FlowLayout.LEFT);
		flowLayout3.setAlignment(FlowLayout.LEFT);
		flowLayout4.setAlignment(FlowLayout.LEFT);
		flowLayout5.setAlignment(FlowLayout.LEFT);
		flowLayout5.setHgap(5);
		flowLayout6.setAlignment(FlowLayout.LEFT);
		flowLayout7.setAlignment(FlowLayout.LEFT);
		labRaidLev.setMinimumSize(new Dimension(100, 23));
		labRaidLev.setPreferredSize(new Dimension(100, 23));
		Dimension lbDimension = new Dimension(150, 23);
		labAssign.setMinimumSize(lbDimension);
		labAssign.setPreferredSize(lbDimension);
		labAssign.setMaximumSize(lbDimension);
		labAssign.setRequestFocusEnabled(true);
		labAssign.setToolTipText("");
		labPolicy.setMinimumSize(lbDimension);
		labPolicy.setPreferredSize(lbDimension);
		labPolicy.setMaximumSize(lbDimension);
		labPolicy.setRequestFocusEnabled(true);
		labName.setMinimumSize(lbDimension);
		labName.setPreferredSize(lbDimension);
		labName.setMaximumSize(lbDimension);
		labName.setRequestFocusEnabled(true);
		labName.setToolTipText("");
		
		Dimension tfDimension = new Dimension(150, 23);
		tfName.setMinimumSize(tfDimension);
		tfName.setPreferredSize(tfDimension);
		tfName.setMaximumSize(tfDimension);
		
		cboxPolicy.setMinimumSize(new Dimension(150, 23));
		cboxPolicy.setPreferredSize(new Dimension(150, 23));
		cboxPolicy.setPopupVisible(false);
		cboxRaidLev.setMinimumSize(new Dimension(150, 23));
		cboxRaidLev.setPreferredSize(new Dimension(150, 23));
		cboxRaidLev.setPopupVisible(false);
		cboxAssign.setMinimumSize(new Dimension(150, 23));
		cboxAssign.setOpaque(true);
		cboxAssign.setPreferredSize(new Dimension(150, 23));
		cboxAssign.setPopupVisible(false);
		butOk.setBackground(parent.buttonColor);
		butOk.setText(parent.getProperty("ButtonOk"));
		pan1.setLayout(gridBagLayout1);

		pan1.setBackground(parent.mainBackground);
		pan1.setDebugGraphicsOptions(0);
		pan1.setMaximumSize(new Dimension(32767, 300));
		pan1.setMinimumSize(new Dimension(400, 54));
		pan1.setPreferredSize(new Dimension(400, 247));
		spanSelectList.getViewport().setBackground(parent.mainBackground);

		spanSelectList.setMaximumSize(new Dimension(32767, 32767));
		spanSelectList.setMinimumSize(new Dimension(400, 200));
		spanSelectList.setPreferredSize(new Dimension(400, 120));
		spanSelectList.setRequestFocusEnabled(true);
		frontView.setForeground(Color.black);
		frontView.setMaximumSize(new Dimension(32767, 32767));
		frontView.setMinimumSize(new Dimension(400, 200));
		frontView.setOpaque(true);
		frontView.setPreferredSize(new Dimension(400, 200));
		frontView.setRequestFocusEnabled(true);
		frontView.setToolTipText("");
		butReset.setBackground(parent.buttonColor);
		butReset.setHorizontalAlignment(SwingConstants.CENTER);
		butReset.setHorizontalTextPosition(SwingConstants.TRAILING);
		butReset.setText(parent.getProperty("ButtonReset"));
		butReset.setVerticalAlignment(SwingConstants.CENTER);
		butReset.addActionListener(new LvCreatePane_butReset_actionAdapter(this));
		ldView.setBackground(parent.mainBackground);
		ldView.setMinimumSize(new Dimension(300, 200));
		ldView.setPreferredSize(new Dimension(400, 200));
		panButton.setBackground(parent.mainBackground);
		this.setBackground(parent.mainBackground);
		this.setLayout(verticalFlowLayout3);

		panTitle_0 = new PanelTitle(parent, parent.getProperty("configCreateLvPanel_Title"));
		panTitle_1 = new PanelTitle(parent, parent.getProperty("configExistLvPanel_SelectedDiskListTitle"));
		panTitle_2 = new PanelTitle(parent, parent.getProperty("configCreateLvPanel_LogicalDriveListTitleDS"));
		// The list allows multiple selection, but which LDs count as chosen is decided by the
		// table contents, as MyCellRenderer shows.
		ldView.setEnableMultipleSelect(true);
		panButton.setMaximumSize(new Dimension(32767, 32767));
		labPolicy.setToolTipText(parent.getProperty("WritePolicy_Label"));
		labPolicy.setText(parent.getProperty("WritePolicy_Label") + ": ");
		labAssign.setText(parent.getProperty("ControllerAssignment_Label") + ": ");
		labName.setText(parent.getProperty("LogicalVolume") + " " + parent.getProperty("Ld_Create_Panel_LVName") + ":");
		labRaidLev.setText(parent.getProperty("Ld_Create_Panel_RaidLevel") + ": ");
		cboxPolicy.addItem(parent.getProperty("WritePolicy_Default"));
		cboxPolicy.addItem(parent.getProperty("WritePolicy_WriteThrough"));
		cboxPolicy.addItem(parent.getProperty("WritePolicy_WriteBack"));
		cboxRaidLev.addItem(parent.getProperty("Ld_Create_Panel_RaidLevelRAID0"));
		cboxRaidLev.addItem(parent.getProperty("Ld_Create_Panel_RaidLevelRAID1"));
		cboxAssign.addItem(parent.getProperty("PrimaryController"));
		cboxAssign.addItem(parent.getProperty("SecondaryController"));
		panButton.add(butOk, null);
		panButton.add(butReset, null);
		// pan1 is a two by two grid: the titles fill row 0, and in row 1 the LD list is at column
		// 0 and the selection table at column 1. Each cell has weight 0.5, so they share the space
		// evenly.
		pan1.add(ldView,
				new GridBagConstraints(0, 1, 1, 1, 0.5, 0.5, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(10, 0, 0, 0), 0, 0));
		add(panTitle_0, null);
		pan1.add(spanSelectList,
				new GridBagConstraints(1, 1, 1, 1, 0.5, 0.5, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(10, 20, 0, 0), 0, 0));
		pan1.add(panTitle_1, new GridBagConstraints(0, 0, 1, 1, 0.5, 0.5, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		pan1.add(panTitle_2, new GridBagConstraints(1, 0, 1, 1, 0.5, 0.5, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 20, 0, 0), 0, 0));
		spanSelectList.getViewport().add(tableSelectList, null);
		panPolicy.add(labPolicy, null);
		panPolicy.add(cboxPolicy, null);
		panAssign.add(labAssign, null);
		panAssign.add(cboxAssign, null);
		panName.add(labName, null);
		panName.add(tfName, null);
		panRaidLev.add(labRaidLev, null);
		panRaidLev.add(cboxRaidLev, null);
		// cLayOption is reused, so only gridx and gridy change between rows: the name is row 0,
		// the policy row 1 and the assignment row 2.
		cLayOption.gridx = 0;
		cLayOption.gridy = 0;
		panOption.add(panName, cLayOption);
		cLayOption.gridx = 0;
		cLayOption.gridy = 1;
		panOption.add(panPolicy, cLayOption);
		
		// The assignment row is added only on redundant devices; elsewhere the combo is not shown,
		// and butOk_ActionPerformed_VirtualLV checks the same flag before applying its selection
		// to LDs.
		if (parent.getCurrentDevice().isRedundantEnabled()) {
			cLayOption.gridx = 0;
			cLayOption.gridy = 2;
			panOption.add(panAssign, cLayOption);
		}
		
		JTableHeader selectListTableHeader = tableSelectList.getTableHeader();
        selectListTableHeader.setBackground(parent.tableHeaderBackground);
        selectListTableHeader.setForeground(parent.tableHeaderForeground);
		selectListTableHeader.setReorderingAllowed(false);

		tableSelectList.setSelectionBackground(parent.selectedBackground);
		tableSelectList.setSelectionForeground(parent.selectedForeground);
		tableSelectList.setBackground(parent.tableRowBackground);
		tableSelectList.setForeground(parent.tableRowForeground);
		
		add(pan1, null);
		add(panOption, null);
		add(panButton, null);
		butOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				butOk_ActionPerformed_VirtualLV(e);
				
			}
		});
		// With this renderer each list entry shows whether its ID is already in the selection
		// table.
		ldView.addCellRenderer(cellRenderer);
		// initValue runs last because it clears the table, reloads the list and sets the name and
		// combo selections on the components built above.
		initValue();
	}

	/**
	 * set initial value
	 */
	public void initValue() {
		// front-view
		frontView.reInit();
		frontView.setViewMode(1);
		frontView.unSelectedAllDrives();
		// DriveTable
		String[] columnHeaders = {
				parent.getProperty("IdLabel"),
				parent.getProperty("RAID"),
				parent.getProperty("SizeLabel")
		};
		DefaultTableModel driveTableModel = (DefaultTableModel) tableSelectList.getModel();
		// A null data vector with the headers removes every row and keeps the three columns: ID,
		// RAID and size.
		driveTableModel.setDataVector((Object[][]) null, columnHeaders);
		tableSelectList.setModel(driveTableModel);
		driveTableModel.fireTableStructureChanged();
		// reInitValue must follow the clear: it copies the now empty table into disks and resets
		// raidLevel, ridx and maxSize.
		reInitValue();
		frontView.refresh();
		// initMyListModel reloads the LD list and also sets a name; the next step sets the name
		// again once the list is rebuilt.
		initMyListModel();

		// generate an Volume name
		tfName.setText(ToolLib.getAvailableVLVName(parent));
		// default setting
		cboxPolicy.setSelectedIndex(0);
		// Index 0 is the default write policy and the first assignment entry; cboxRaidLev is not
		// touched and keeps its current selection.
		cboxAssign.setSelectedIndex(0);
		this.revalidate();
		this.repaint();
	}

	/**
	 * reinit
	 */
	private void reInitValue() {
		DefaultTableModel driveTableModel = (DefaultTableModel) tableSelectList.getModel();
		disks.clear();
		int rowCt = driveTableModel.getRowCount();
		for (int i = 0; i < rowCt; i++) {
			// Only the ID and RAID columns are copied; the size column at index 2 is left out.
			String rowValues[] = new String[2];
			for (int j = 0; j < 2; j++) {
				rowValues[j] = (String) driveTableModel.getValueAt(i, j);
			}
			disks.add(rowValues);
		}
		// These three values are reset together; maxSize is overwritten again by initSize when
		// butOk_ActionPerformed collects its LDs.
		raidLevel = 0;
		ridx = -1;
		maxSize = 0;
		ldView.repaint();
	}

	/**
	 * set the logic drives which can be used to create logic volume to the list;
	 */
	private void initMyListModel() {

		// The host LUN cache is enabled for the scan and disabled after it. The catch below
		// swallows any exception, so the disable call is reached whether or not the scan threw.
		parent.getCurrentDevice().realDevice.EnableHostLunCache();
		
		try {
			DefaultListModel tmpModel = new DefaultListModel();

			Device tmpDevice = parent.getCurrentDevice().realDevice;

			// object type 12: logical drives
			ArrayList LDs = (ArrayList) tmpDevice.dataManager.getEIObjects(12);
			for (int i = 0; i < LDs.size(); i++) {
				LogicalDrive temp = (LogicalDrive) LDs.get(i);
				// An LD for which isSASPartition returns true with second argument 0 is left out;
				// each remaining LD is mapped to its DummyLD through getLd and its ID.
				if (!tmpDevice.isSASPartition(temp.getLogicalDriveID(), 0))
					tmpModel.addElement(parent.getCurrentDevice().getLd(temp.getLogicalDriveID()));
			}

			// The visible model is cleared only after the whole scan into tmpModel has succeeded,
			// so a failure partway through leaves the previous entries in place.
			myListModel.removeAllElements();

			for (int i=0; i<tmpModel.size(); i++)
				myListModel.addElement(tmpModel.get(i));
			tmpModel = null;
			tmpDevice = null;
			tfName.setText(ToolLib.getAvailableVLVName(parent));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		parent.getCurrentDevice().realDevice.DisableHostLunCache();

	}

	/**
	 * this method just for LvCreatePane refreshing
	 */
	public void refresh() {
		// Does the same work as a Reset press, followed by a layout pass.
		butReset_actionPerformed();
		this.revalidate();
		this.repaint();
	}

	/**
	 * create a logical volume from the selected logic drives
	 * 
	 * @param e
	 *            action event
	 */
	void butOk_ActionPerformed(ActionEvent e) {
		// Checks run in order: license, LV count against getMaxSupportLV, then an empty table.
		// Each failure shows a dialog and returns before the wait cursor or the freeze dialog are
		// set.
		int lvs = parent.getCurrentDevice().LVs.size(); // current logical
		// volume count
		DefaultTableModel model = (DefaultTableModel) tableSelectList.getModel();
		if (!ToolLib.canCreateVirtualLV(parent)) {
			JOptionPane.showMessageDialog(
					parent,
					parent.getProperty("message_addPoolFailed_License_Expired"),
					parent.getProperty("message_title_error"),
					JOptionPane.ERROR_MESSAGE);
			return;			
		}

		// out of max Raid count
		if (lvs >= parent.getCurrentDevice().getMaxSupportLV()) {
			msg.showMessageDialog(parent.getProperty("configExistLvPanel_Msg_LvCountError"), parent
					.getProperty("notificationDialogTitle_Warning"), JOptionPane.WARNING_MESSAGE);
			return;
		}

		// no LD get
		if (model.getRowCount() == 0) {
			msg.showMessageDialog(parent.getProperty("configExistLvPanel_Msg_NoLdSelected"), parent
					.getProperty("notificationDialogTitle_Warning"), JOptionPane.WARNING_MESSAGE);
			return;
		}

		// just for create LV so set cursor wait
		parent.setCursorStartWait();
		// Set the dummy-dialog (blocking the mainframe)
		parent.m_freezeDlg.setModal(true);
		parent.m_freezeDlg.setMsg(parent.getProperty("configCreateLvPanel_Msg_Creating"));

		// Running thread
		SwingWorker worker = new SwingWorker() {
			public Object construct() {

				try {
					// get the table model and logic drive list
					DefaultTableModel model = (DefaultTableModel) tableSelectList.getModel();
					// This is a copy of the current LD values. Each table row ID is compared with
					// getIdString of every entry, and each match is added to drivesList.
					ArrayList LDs = new ArrayList(parent.getCurrentDevice().LDs.values());

					DummyLD selectLd;
					String ldId;

					ArrayList drivesList = new ArrayList();
					boolean canKeep = true; // add and run the job
					
					// get the logic drive list which is check by customer
					for (int i = 0; i < model.getRowCount(); i++) {
						ldId = (String) model.getValueAt(i, 0); // get the Logic
						// drive id
						for (int j = 0; j < LDs.size(); j++) { // get the match
							// logic drive
							selectLd = (DummyLD) LDs.get(j);
							if (selectLd.getIdString().equals(ldId)) {
								// An unusable, zero-size or shut-down LD does not stop the
								// collection; it clears canKeep, and the failure is reported
								// later, after the RAID1 count check.
								if (!selectLd.canUse || selectLd.getSize() == 0
										|| selectLd.getRealLD().isShutdown()) {// drive
									// can`t
									// use
									canKeep = false;
								}
								
								drivesList.add(selectLd); // save this logic drive
							}
						}
					}
					
					// initSize stores the sum of getSize over the collected LDs in maxSize, which
					// DummyLV receives below.
					initSize(drivesList); // get the size of drivesList
					
					// check if exceed the limit of raid1 lv drive count
					if (parent.isCustomizedActive("Support_RAID1_LV")
							&& cboxRaidLev.getSelectedItem().toString()
									.equalsIgnoreCase(parent.getProperty("Ld_Create_Panel_RaidLevelRAID1"))
							&& (parent.support349FW && drivesList.size() > 3
									|| parent.support349FW && drivesList.size() < 2)) {
						parent.m_freezeDlg.setVisible(false);
						parent.setCursorStopWait();
						msg.showMessageDialog(parent.getProperty("configExistLvPanel_Msg_Exceed3Less2") + " !", parent
								.getProperty("MessageTitleWarning"), JOptionPane.WARNING_MESSAGE);
						return this;

					}
					
					// program real logical volume id
					String strLvId = Long.toHexString(Double.doubleToLongBits(Math.random())).toUpperCase();
					if (strLvId.length() > 8)
					{
						strLvId = strLvId.substring(0, 8);
					}
					
					int idInt = Integer.parseInt(strLvId, 16); // the id of LV
					int builder = 0;

					try {
						JobKeyObject jobKey;
						// handle the canKeep flag
						if (!canKeep) {
							parent.m_freezeDlg.setVisible(false);
							parent.setCursorStopWait();
							msg.showMessageDialog(parent
									.getProperty("configExistLvPanel_Msg_CreateLvFail"), parent
									.getProperty("MessageTitleWarning"), JOptionPane.ERROR_MESSAGE);
						} else { // ok, create it
							// policy
							int selIndex_ldpolicy = cboxPolicy.getSelectedIndex();
							// Maps the combo index to the policy value: 0 stays 0, 1 becomes 2, 2
							// becomes 3.
							int ldpolicy = (selIndex_ldpolicy == 0) ? 0 : selIndex_ldpolicy + 1;

							// Maps the RAID combo index by adding 2: RAID0 at index 0 gives 2,
							// RAID1 at index 1 gives 3.
							int logicalLv_rid = cboxRaidLev.getSelectedIndex() + 2;
							
							// check LD status before creating LV.
							for (int i = 0; i < drivesList.size(); i++) {
								DummyLD d = (DummyLD) drivesList.get(i);
								// Any LD with an add-drive operation running or paused aborts the
								// creation before a DummyLV is built.
								if (d.isAddDrive() || d.isAddDrivePause()) {
									parent.m_freezeDlg.setVisible(false);
									parent.setCursorStopWait();
									// Show message for add drive is in progress
									msg
											.showMessageDialog(
													parent.getProperty("configExistLvPanel_Msg_AddDrvNow")+" !",
													parent.getProperty("MessageTitleWarning"),
													JOptionPane.INFORMATION_MESSAGE);
									return this;
									
								}
							}
							
							// The new DummyLV gets the random ID, the summed size from initSize,
							// the collected LDs, the assignment index, the mapped policy and the
							// mapped RAID value.
							DummyLV aLv = new DummyLV (
									idInt,
									maxSize,
									drivesList,
									cboxAssign.getSelectedIndex(),
									ldpolicy,
									logicalLv_rid,
									parent.getCurrentDevice(),
									builder);
							
							// With support349FW a job is added to the device JobPool, with an end
							// time 20000 ms after its start and a message in which
							// #LogicalVolumeID# is replaced by the hex ID. Inside this block the
							// local String msg hides the msg field; it is empty, so appending it
							// leaves msg3 unchanged.
							if (parent.support349FW) {
								String msg = "", msg3;
								Date startDate = new Date();
								int wSchedule = 1;
								Date endDate = new Date(startDate.getTime() + 20000L);
								msg3 = parent.getProperty("configCreateLvPanel_Msg_OnLineInit");
								msg3 = msg3.replaceAll("#LogicalVolumeID#", strLvId);
								msg3 += msg;
								
								jobKey = new JobKeyObject (
										false,
										3,
										23,
										164,
										aLv.getId(),
										parent.lvPane1);
								parent.getCurrentDevice().JobPool.addJob(3, msg3, startDate, endDate, jobKey,
										false);
							}
							
							try {
								// Resetting here clears the table and reloads the list before the
								// wait. If it fails, the failure is logged and the dialog is
								// hidden, but control still reaches the wait loop.
								butReset_actionPerformed();
							} catch (Exception ex) {
								parent.m_freezeDlg.setVisible(false);
								parent.setCursorStopWait();
								Tool.printDebugMsg(ex);
								ex.printStackTrace();
							}

							// wait until the LV status is 0
							while (true) {
								System.out.println("status of LV=" + aLv.getStatusString() + " int="
										+ aLv.getStatus() + " size=" + aLv.getSize());
								if (aLv.getStatus() == 0)
								{
									break;
								}
							}
							
							parent.m_freezeDlg.setVisible(false);
							parent.setCursorStopWait();
							msg.showMessageDialog(parent.getProperty("configExistLvPanel_Msg_CreateLvComplete"),
									parent.getProperty("notificationDialogTitle_Notify"),
									JOptionPane.INFORMATION_MESSAGE);
							
							
						}
					} catch (Exception e) {
						
						parent.m_freezeDlg.setVisible(false);
						parent.setCursorStopWait();
						Tool.printDebugMsg(e);
						e.printStackTrace();
						
						msg.showMessageDialog(parent.getProperty("configExistLvPanel_Msg_CreateLvFail"), parent
								.getProperty("MessageTitleWarning"), JOptionPane.ERROR_MESSAGE);
					}
					// The list is reloaded after success and after a failure caught by the inner
					// try. The early returns above skip this step, but the finally block still
					// hides the dialog and restores the cursor.
					initMyListModel(); // again
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// close
					parent.m_freezeDlg.setVisible(false);
					parent.setCursorStopWait();
				}
				return this;
			}
		};

		// start the worker
		worker.start();

		// show the blocking dialog
		parent.m_freezeDlg.setVisible(true);

	}

	/**
	 * This is the path the OK button is wired to. The spec limit from ToolLib.checkSpecMaxVLv and
	 * the empty-table check run on the calling thread; either failure shows a message and returns
	 * before any wait state is set.
	 */
	void butOk_ActionPerformed_VirtualLV(ActionEvent e) {
		DefaultTableModel model = (DefaultTableModel) tableSelectList.getModel();
		
		if (ToolLib.checkSpecMaxVLv(parent)) {	
			msg.showMessageDialog(parent.getProperty("VirtualWizard_exceedSpecMaxLV"), parent
					.getProperty("notificationDialogTitle_Info"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		
		// no LD get
		if (model.getRowCount() == 0) {
			msg.showMessageDialog(parent.getProperty("configExistLvPanel_Msg_NoLdSelected"), parent
					.getProperty("notificationDialogTitle_Warning"), JOptionPane.WARNING_MESSAGE);
			return;
		}		
		
		// just for create LV so set cursor wait
		parent.setCursorStartWait();
		// Set the dummy-dialog (blocking the mainframe)
		parent.getProgressMessage().setModal(true);			
		parent.showProgressMessage(parent.getProperty("configCreateLvPanel_Msg_Creating"), 0);
		
		// Running thread
		SwingWorker worker = new SwingWorker() {
			public Object construct() {
				try {					
					// wait until the progress dialog is shown
					while (!parent.getProgressMessage().isVisible()) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();					
					}
				}
					
					// get the table model and logic drive list
					DefaultTableModel model = (DefaultTableModel) tableSelectList.getModel();
					ArrayList LDs = new ArrayList(parent.getCurrentDevice().LDs.values());

					DummyLD selectLd;
					String ldId;

					ArrayList drivesList = new ArrayList();
					ArrayList realDrivesList = new ArrayList();
					// totalSize sums getRealLD().getSize(), the size of each underlying LD, and is
					// checked against the two limits below.
					long totalSize = 0;
					
					boolean canKeep = true; // add and run the job
					
					// get the logic drive list which is check by customer
					for (int i = 0; i < model.getRowCount(); i++) {
						ldId = (String) model.getValueAt(i, 0); // get the Logic
						// drive id
						for (int j = 0; j < LDs.size(); j++) { // get the match
							// logic drive
							selectLd = (DummyLD) LDs.get(j);
							if (selectLd.getIdString().equals(ldId)) {
								if (!selectLd.canUse || selectLd.getSize() == 0
										|| selectLd.getRealLD().isShutdown()) {// drive
									// can`t
									// use
									canKeep = false;
								}
								
								drivesList.add(selectLd); // save this logic drive
								realDrivesList.add(selectLd.getRealLD());	
								totalSize += selectLd.getRealLD().getSize();
							}
						}
					}					
					
					// A total below 11264 or above 268435456 is refused with a warning, and the
					// same constant is written into the message through #size#. For example, two
					// LDs of 8192 each give 16384, which passes both checks.
					if (totalSize < 11264L) {
						
						parent.getProgressMessage().setVisible(false);
						parent.setCursorStopWait();						
						msg.showMessageDialog(parent
								.getProperty("configExistLvPanel_Msg_VLVSizeTooSmall").replaceAll("#size#",Tool.getSizeUnitString(11264L)), parent
								.getProperty("MessageTitleWarning"), JOptionPane.WARNING_MESSAGE);
						
						return this;	
					}
					
					if (totalSize > 268435456L) {						 
						 parent.getProgressMessage().setVisible(false);
						 parent.setCursorStopWait();						
						 msg.showMessageDialog(parent
								 .getProperty("configExistLvPanel_Msg_VLVSizeTooLarge").replaceAll("#size#",Tool.getSizeUnitString(268435456L)), parent
								 .getProperty("MessageTitleWarning"), JOptionPane.WARNING_MESSAGE);
						 return this;
					}
					
					// check if exceed the limit of raid1 lv drive count
					if (parent.isCustomizedActive("Support_RAID1_LV")
							&& cboxRaidLev.getSelectedItem().toString()
									.equalsIgnoreCase(parent.getProperty("Ld_Create_Panel_RaidLevelRAID1"))
							&& (parent.support349FW && drivesList.size() > 3
									|| parent.support349FW && drivesList.size() < 2)) {
						parent.getProgressMessage().setVisible(false);
						parent.setCursorStopWait();
						msg.showMessageDialog(parent.getProperty("configExistLvPanel_Msg_Exceed3Less2") + " !", parent
								.getProperty("MessageTitleWarning"), JOptionPane.WARNING_MESSAGE);
						return this;

					}
					
					try {						
						// handle the canKeep flag
						if (!canKeep) {
							parent.getProgressMessage().setVisible(false);
							parent.setCursorStopWait();
							msg.showMessageDialog(parent
									.getProperty("configExistLvPanel_Msg_CreateLvFail"), parent
									.getProperty("MessageTitleError"), JOptionPane.ERROR_MESSAGE);
						} else { // ok, create it
														    
							// policy and controller preference
							int selIndex_ldpolicy = cboxPolicy.getSelectedIndex();							
							// Here the policy index is written to LDs unchanged, unlike
							// butOk_ActionPerformed, where 1 and 2 become 2 and 3.
							int assign = cboxAssign.getSelectedIndex();							
							
								// check LD status before creating LV.
								for (int i = 0; i < drivesList.size(); i++) {
									DummyLD d = (DummyLD) drivesList.get(i);
									if (d.isAddDrive() || d.isAddDrivePause()) {
										parent.getProgressMessage().setVisible(false);
										parent.setCursorStopWait();
										// Show message for add drive is in progress
										msg
												.showMessageDialog(
														parent.getProperty("configExistLvPanel_Msg_AddDrvNow")+" !",
														parent.getProperty("MessageTitleWarning"),
														JOptionPane.INFORMATION_MESSAGE);
										return this;
										
									}
								}
								
								// Policy and, on redundant devices, assignment are written only to
								// LDs whose current value differs. The first LD found in offline
								// init stops the loop with an error, and LDs earlier in the list
								// keep the settings already written.
								for (Object item : drivesList) {
									DummyLD ld = (DummyLD) item;
									if(!ld.isInitOffline()){
										if (ld.getPolicy() != selIndex_ldpolicy)
											ld.setPolicy(selIndex_ldpolicy);
										
										if (parent.getCurrentDevice().isRedundantEnabled()
												&& ld.getAssign() != assign)
											ld.setAssign(assign);
									}										
									else {
										msg.showMessageDialog(parent.getProperty("maintainLdPanel_LdViewPanel_Msg_WritePolicyChangeFaile"), parent
												.getProperty("notificationDialogTitle_Error"), JOptionPane.ERROR_MESSAGE);							
										return this;
									}
								}														
															
							String ldName=null;
							// The name may be at most 16 characters before trimming, so a
							// 17-character name with spaces included is refused; createVirtualLV
							// receives the trimmed name.
							if((ldName=tfName.getText())==null || ldName.length()>16){
								parent.getProgressMessage().setVisible(false);
								parent.setCursorStopWait();
								msg.showMessageDialog(parent.getProperty("Ld_Create_Panel_msg_LVName").replaceAll("#limit#", Integer.toString(16)), 
										parent.getProperty("MessageTitleWarning"), JOptionPane.WARNING_MESSAGE);
								return this;
							}
							
							// The underlying LDs are passed, not the DummyLD wrappers, and a null
							// result is treated as failure.
							Object createVlv = ToolLib.createVirtualLV(parent, realDrivesList, ldName.trim(), true);
							
							if(createVlv == null)							
							{										
								parent.getProgressMessage().setVisible(false);
								parent.setCursorStopWait();
								msg.showMessageDialog(parent
										.getProperty("configExistLvPanel_Msg_CreateLvFail"), parent
										.getProperty("MessageTitleWarning"), JOptionPane.ERROR_MESSAGE);
								
							}else
							{
								try {
									// On success the pane is reset before the completion message,
									// so the used LDs leave the table and the list is reloaded.
									butReset_actionPerformed();
									
								} catch (Exception ex) {
									parent.getProgressMessage().setVisible(false);
									parent.setCursorStopWait();
									Tool.printDebugMsg(ex);
									ex.printStackTrace();
								}
								
								parent.getProgressMessage().setVisible(false);
								parent.setCursorStopWait();
								msg.showMessageDialog(parent.getProperty("configExistLvPanel_Msg_CreateLvComplete"),
										parent.getProperty("notificationDialogTitle_Notify"),
										JOptionPane.INFORMATION_MESSAGE);
								
							}
							
							
						}
					} catch (Exception e) {
						
						parent.getProgressMessage().setVisible(false);
						parent.setCursorStopWait();
						
						Tool.printDebugMsg(e);
						e.printStackTrace();
						
						msg.showMessageDialog(parent.getProperty("configExistLvPanel_Msg_CreateLvFail"), parent
								.getProperty("MessageTitleWarning"), JOptionPane.ERROR_MESSAGE);
					}
					
					// After success or a caught failure, the device's SAS state is rebuilt and the
					// list reloaded; the early returns above skip both steps.
					parent.getCurrentDevice().initDummySAS();
					
					initMyListModel(); // again
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// close
					parent.getProgressMessage().setVisible(false);
					parent.setCursorStopWait();
				}
				return this;
			}
		};

		// start the worker
		worker.start();

		// show the blocking dialog
		parent.getProgressMessage().setVisible(true);		
		
	}

	/**
	 * Sums DummyLD.getSize into an int and also stores the result in maxSize; an empty list gives
	 * 0.
	 */
	public int initSize(ArrayList logicList) {
		int size = 0;
		for (int i = 0; i < logicList.size(); i++) {
			DummyLD tmpLD = (DummyLD) logicList.get(i);
			size += tmpLD.getSize();
		}
		maxSize = size;
		return size;
	}

	/**
	 * the reset button pressed: clear the selected list and reinitialize
	 */
	void butReset_actionPerformed() {
		
		DefaultTableModel model = (DefaultTableModel) tableSelectList.getModel();
		int rowCt = model.getRowCount();
		for (int i = 0; i < rowCt; i++) {
			// Each removal shifts the remaining rows up, so removing row 0 rowCt times empties the
			// table; for example, 3 rows are removed as row 0 three times.
			model.removeRow(0);
		}
		tableSelectList.setModel(model);
		model.fireTableStructureChanged();
		// initValue then clears the table again, resets the front view and combos, reloads the LD
		// list and generates a fresh name.
		initValue();
		revalidate();
		repaint();
		return;
	}

	/**
	 * TreeSelectionListener
	 * 
	 * @return TreeSelectionListener
	 */
	public TreeSelectionListener getTreeSelectionListener() {
		return treeListener;
	}

	public DefaultMutableTreeNode getRootNode() {
		return rootNode;
	}

	@Override
	public void jobFinish(JobKeyObject jobKey) {

		// No action is taken when a job finishes; even the case for action type 23 is empty.
		switch (jobKey.getActionType()) {
			// Init LV job
			case 23: {

				break;
			}

		}

	}

	@Override
	public void jobAbort(JobKeyObject jobKey) {
		try {
			switch (jobKey.getActionType()) {
			// Init LV job
				case 23: {
					// On abort of action type 23, the LV is looked up by the job's logical volume
					// ID, each of its LDs gets logicalVolumeID set back to 0, and delMe(true) is
					// called on it. Any exception is logged.
					DummyLV aLv = parent.getCurrentDevice().getLv(jobKey.getLogicalVolumeID());
					for (int i=0; i<aLv.LDs.size(); i++) ((DummyDrive)aLv.LDs.get(i)).logicalVolumeID=0;
					aLv.delMe(true);
					break;
				}

			}
			
		} catch (Exception e) {
			Tool.printDebugMsg(e);
			e.printStackTrace();
		}

	}

	/**
	 * <p> MyCellRenderer
	 * 
	 * LD`s list component`s cell renderer
	 */
	class MyCellRenderer extends JLabel implements ListCellRenderer {
		/**
		 * Draws an LD entry so that its look reflects whether its ID is in tableSelectList; the
		 * isSelected flag the list passes in is not used.
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index,
				boolean isSelected, boolean cellHasFocus) {
			// Get and verify data
			DummyLD tmp = (DummyLD) value;
			// Text is set only for DummyLD values; this single JLabel is reused for every row, so
			// any other value keeps the text from the previous call.
			if (value != null && value instanceof DummyLD) {
				setText(parent.getProperty("IdLabel") + ": " + tmp.getIdString() + ", "
						+ parent.getProperty("RAID") + ": " + tmp.getRaidLvString() + ", "
						+ parent.getProperty("SizeLabel") + ": " + Tool.getSizeUnitString(tmp.getSize()));
			}
			// where is it exist?
			DefaultTableModel model = (DefaultTableModel) tableSelectList.getModel();
			int i;
			// A linear search of column 0; i ends equal to the row count when the ID is not found.
			for (i = 0; i < model.getRowCount(); i++) {
				if (tmp.getIdString().equals((String) model.getValueAt(i, 0))) {
					break;
				}
			}
			// there is it.
			if (i < model.getRowCount()) {
				// A row in the table gets the selected icon, the list's selection background and
				// blue bold italic text. Otherwise the normal icon, colors and plain font are set,
				// so every call overwrites what the previous row set.
				setIcon(parent.getImageIcon("logicalDriveListSelectedIcon"));
				setBackground(ldView.listLd.getSelectionBackground());
				setForeground(Color.blue);
				setFont(getFont().deriveFont(Font.BOLD | Font.ITALIC));
			}
			// there is`t it.
			else {
				setIcon(parent.getImageIcon("logicalDriveListIcon"));
				setBackground(ldView.listLd.getBackground());
				setForeground(ldView.listLd.getForeground());
				setFont(getFont().deriveFont(Font.PLAIN));
			}
			return this;
		}
	}

	/**
	 * <p> MouseListenerOnDrives
	 * 
	 * mouse listener on the logic drive list
	 */
	class MouseListenerOnDrives extends MouseInputAdapter {
		/**
		 * A left click with a list selection toggles that LD in the table; other buttons, or a
		 * click with no selection, do nothing.
		 */
		public void mouseClicked(MouseEvent e) {

			JList sourceList = (JList) e.getSource();
			// left mouse button click
			if (e.getButton() == MouseEvent.BUTTON1 && sourceList.getSelectedIndex() >= 0) {
				// get the selected ld and check its used or not
				DummyLD selectLd = (DummyLD) sourceList.getSelectedValue();
				DefaultTableModel model = (DefaultTableModel) tableSelectList.getModel();
				// where is it ?
				int i;
				for (i = 0; i < model.getRowCount(); i++) { // compare id
					if (selectLd.getIdString().equals((String) model.getValueAt(i, 0))) {
						break;
					}
				}
				// the suitable assign item
				int sus_assign = selectLd.getAssign();
				// When neither support347FW nor assign-by-role is set, the assignment combo is
				// locked to the clicked LD's assignment index.
				if (!parent.support347FW && !parent.getCurrentDevice().isAssignByCtlrRole()) {
					cboxAssign.setSelectedIndex(sus_assign);
					cboxAssign.setEnabled(false);
				}
				// filter LD by Assign
				if (parent.getCurrentDevice().isAssignByCtlrRole()) {
					// remove the ld whose assign is different
					for (int i2 = 0; i2 < myListModel.getSize(); i2++) {
						DummyLD found_ld = (DummyLD) myListModel.get(i2);
						if (found_ld.getAssign() != sus_assign) {
							myListModel.removeElementAt(i2);
							i2 = i2 - 1;
						} else {
							continue;
						}
					}
				}

				// Drive -> Table
				// not find
				if (i >= model.getRowCount()) { // add this logic drive into the
					// table
					// check that the logic drive is usable
					if (selectLd.isExpand()) { // is expanding
						msg.showMessageDialog(
								parent
										.getProperty("configExistLvPanel_Msg_specifiedLdIsOffLineExpanding"),
								parent.getProperty("MessageTitleWarning"), JOptionPane.WARNING_MESSAGE);
						return;
					}
				    else if (selectLd.isInitOffline()) { // is offline init?
						msg.showMessageDialog(parent
								.getProperty("partitionPanelWarnMsg_LDIsOfflineInit"), parent
								.getProperty("MessageTitleWarning"), JOptionPane.WARNING_MESSAGE);
						return;
					} else if (selectLd.getSize() < 16384L) { // if ld size < min virtual lv size
						msg.showMessageDialog(parent
								.getProperty("partitionPanelWarnMsg_LDSizeLessThanMinVLVSize"), parent
								.getProperty("MessageTitleWarning"), JOptionPane.WARNING_MESSAGE);
						return;
					}
					Vector row = new Vector();
					row.add(selectLd.getIdString()); // id
					row.add(selectLd.getRaidLvString()); // raid level
					row.add(Tool.getSizeUnitString(selectLd.getSize())); // size
					model.insertRow(model.getRowCount(), row);
				}
				// find it
				else { // remove this Logic Drive
					// When the LD is already in the table, its row is removed, so a second click
					// undoes the first.
					model.removeRow(i);
				}
				// The repaint makes MyCellRenderer redraw each entry with its new table
				// membership.
				ldView.repaint(); // refresh the view
			}
		}
	}

	class LvCreatePane_butReset_actionAdapter implements ActionListener {
		LvCreatePane adaptee;

		LvCreatePane_butReset_actionAdapter(LvCreatePane adaptee) {
			this.adaptee = adaptee;
		}

		public void actionPerformed(ActionEvent e) {
			// Forwards Reset clicks to butReset_actionPerformed on the pane passed in.
			adaptee.butReset_actionPerformed();
		}
	}

	class NaviTreeSelectionListener implements TreeSelectionListener {
		public void valueChanged(TreeSelectionEvent ev) {
			// get now selection
			JTree tree = (JTree) ev.getSource();
			DefaultMutableTreeNode selectNode = (DefaultMutableTreeNode)
					tree.getLastSelectedPathComponent();
			if (selectNode == null) {
				return;
			}
			
			// Acts only when the selected node's user object equals the localized
			// configCreateLvString, the same string setText stores in rootNode.
			if (selectNode.getUserObject().equals(parent.getProperty("configCreateLvString")) ) {
				
				// set cursor wait while loading
				parent.setCursorStartWait();
				// The modal loading dialog is shown after the worker starts, and the worker's
				// finally block hides it and restores the cursor even if loading fails.
				parent.m_loadingDlg.setModal(true);
				parent.m_loadingDlg.setMyIcon(parent.getImageIcon("loadingGif"));
				
				SwingWorker lvView = new SwingWorker() {
					public Object construct() {
						try {
							DefaultTableModel driveTableModel = (DefaultTableModel) tableSelectList.getModel();
							int rowCt = driveTableModel.getRowCount();
							// remove all the views
							for (int i = 0; i < rowCt; i++) {
								driveTableModel.removeRow(0);
							}
							initMyListModel();
							parent.actionViewPane.getViewport().removeAll();
							parent.actionViewPane.getViewport().add(LvCreatePane.this);
						} catch (Exception e) {
							Tool.printDebugMsg(e);
						} finally {
							parent.m_loadingDlg.setVisible(false);
							parent.setCursorStopWait();
						}
						return this;
					}
				};
				lvView.start();
				parent.m_loadingDlg.setVisible(true);
				
			}
		}
	}
}
