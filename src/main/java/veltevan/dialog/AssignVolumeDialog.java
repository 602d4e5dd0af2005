/*
 * A modal internal dialog that assigns the volume selected in an embedded partition pane to a
 * remote device, identified by a decimal device ID, or unassigns it. Clicking a partition in the
 * pane refreshes, in order, the current-device label and then the button and input states. The
 * label text itself decides which inputs are enabled. The Handler gathers the device ID from the
 * combo box and the IPs into a shared list model. It then hands the device commands to SwingWorker
 * objects while the main frame's progress message is shown. Those workers later read and reset the
 * same label, combo box and list model.
 */
package veltevan.dialog;

import autoraidclass.AgentException;
import autoraidclass.Device;
import autoraidclass.dataService.BAT;
import autoraidclass.dataService.ExtendedHostInfo;
import autoraidclass.dataService.MediaExtentId;
import autoraidclass.dataService.SAS;
import autoraidclass.dataService.SMP;
import autoraidclass.dataService.dataServiceCode;

import com.borland.jbcl.control.GroupBox;
import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import veltevan.DummyDevice;
import veltevan.InternalDialog;
import veltevan.MainFrame;
import veltevan.SetTextCall;
import veltevan.message.JOptionPanel;
import veltevan.snapshot.VLvPartitionPane;
import veltevan.tool.LoginRemote;
import veltevan.tool.ToolLib;

import tool.SwingWorker;
import tool.Tool;

public class AssignVolumeDialog extends InternalDialog implements
		SetTextCall {
	/**
	 * Main frame that supplies localized strings through getProperty, the current device, the
	 * progress message and the shared message box.
	 */
	MainFrame parent;
	JPanel panRemoteDiskAssign = new JPanel();
	JButton butRemoteDiskAddIP = new JButton();
	JButton butRemoteDiskDeleteIP = new JButton();
	JButton butRemoteDiskAssignorUnassignDevice = new JButton();
	JButton but_cancel = new JButton();
	JList listRemoteDiskAddDeviceIP = new JList();
	JPanel panRemoteDiskAddDeviceIPButton = new JPanel();
	JPanel panRemoteDiskAddDeviceIP = new JPanel();
	JPanel panRemoteDiskAddDeviceID = new JPanel();
	JLabel l_RemoteDiskAddDeviceID = new JLabel();
	/**
	 * Editable combo box that holds the remote device ID. Its item 0 is the empty entry. Every
	 * handler parses its current text as a decimal int.
	 */
	JComboBox textFieldRemoteDiskAddDeviceID;
	JLabel l_RemoteDiskAddDeviceIP = new JLabel();
	/**
	 * IPs gathered for the next assignment, typed by hand or picked after a remote login. The
	 * assign worker turns them into byte arrays in list order.
	 */
	DefaultListModel listModelRemoteDiskAddDeviceIP = new DefaultListModel();
	JScrollPane scrollerPaneRemoteDiskAddDeviceIP = new JScrollPane();
	JPanel panRemoteDiskCurrentDevice = new JPanel();
	VerticalFlowLayout verticalFlowLayout2 = new VerticalFlowLayout();
	VerticalFlowLayout verticalFlowLayoutRemoteDiskAddDeviceIPButton = new VerticalFlowLayout();
	FlowLayout flowLayoutRemoteDiskAddDeviceID = new FlowLayout();
	FlowLayout flowLayoutRemoteDiskAddDeviceIP = new FlowLayout();
	FlowLayout flowLayoutRemoteDiskCurrentDevice = new FlowLayout();
	JLabel l_RemoteDiskCurrentDevice = new JLabel();
	/**
	 * Shows the subsystem UID that the selected volume is assigned to, or the localized "not set"
	 * text. initRemoteDiskButton compares this text to decide which inputs are editable.
	 */
	JLabel l_RemoteDiskCurrentDeviceID = new JLabel();
	/**
	 * Created lazily by getLvPartPane. initButton and initRemoteDiskDevice return early while it
	 * is still null.
	 */
	LvPartitionPaneForAssignment lvPartPane;
	GroupBox groupBox1 = new GroupBox();
	BorderLayout borderLayout1 = new BorderLayout();
	SelectIPDialog selectIPDialog;
	JOptionPanel msg;

	/**
	 * initialize builds and packs the components once. setText then reapplies the localized
	 * strings. msg is the parent's message box, which every prompt in this dialog reuses.
	 */
	public AssignVolumeDialog(MainFrame parentFrame) {
		super(parentFrame, parentFrame.getProperty(""), true, true);
		parent = parentFrame;
		msg = parentFrame.msg;
		initialize();
		setText();
	}

	/**
	 * On show, the label is recomputed first because initRemoteDiskButton reads it. Both run
	 * before unSelectLdLv, so they reflect whatever selection the pane still holds at that moment.
	 * After that the device ID and IP inputs are reset.
	 */
	@Override
	public void setVisible(boolean b) {
		if (b) {
			this.setLocationRelativeTo(null);
			initRemoteDiskDevice();
			initRemoteDiskButton();
			getLvPartPane().unSelectLdLv();
			// Index 0 is the empty entry that initialize places at the head of the combo items.
			textFieldRemoteDiskAddDeviceID.setSelectedIndex(0);
			listModelRemoteDiskAddDeviceIP.removeAllElements();
		}
		super.setVisible(b);
		this.setResizable(false);
	}

	/**
	 * Reapplies the localized texts. The title uses the unassign menu-item key, whichever action
	 * the button will later perform.
	 */
	public void setText() {
		this
				.setTitle(parent
						.getProperty("RemoteReplication_menuItem_UnassignPartition"));
		groupBox1.setLabel(parent.getProperty("configSnapshot_LVGroup"));
		but_cancel.setText(parent.getProperty("ButCancel"));
		l_RemoteDiskAddDeviceID
				.setText(parent
						.getProperty("maintainLdPanel_LdViewPanel_LdOption_RemoteDiskAddDeviceID")
						+ ":");
		l_RemoteDiskAddDeviceIP
				.setText(parent
						.getProperty("maintainLdPanel_LdViewPanel_LdOption_RemoteDiskAddDeviceIP")
						+ ":");
		butRemoteDiskAddIP
				.setText(parent
						.getProperty("maintainLdPanel_LdViewPanel_AddRemoteDeviceIP"));
		butRemoteDiskDeleteIP
				.setText(parent
						.getProperty("maintainLdPanel_LdViewPanel_DeleteRemoteDeviceIP"));
		l_RemoteDiskCurrentDevice
				.setText(parent
						.getProperty("maintainLdPanel_LdViewPanel_LdOption_RemoteDiskCurrentDevice")
						+ ":");
	}

	/**
	 * Lazy accessor. The same pane instance is placed in groupBox1 and read by the handlers and
	 * init methods.
	 */
	private LvPartitionPaneForAssignment getLvPartPane() {
		if (lvPartPane == null) {
			lvPartPane = new LvPartitionPaneForAssignment(parent);
		}
		return lvPartPane;
	}

	/**
	 * Configures and wires every component, builds the combo items, attaches groupBox1 and the top
	 * panel, and packs. It runs once, from the constructor.
	 */
	private void initialize() {
		verticalFlowLayout2.setAlignment(0);
		panRemoteDiskAddDeviceID.setBackground(MainFrame.secondBackground);
		panRemoteDiskAddDeviceID
				.setLayout(flowLayoutRemoteDiskAddDeviceID);
		flowLayoutRemoteDiskAddDeviceID
				.setAlignment(FlowLayout.LEFT);
		l_RemoteDiskAddDeviceID.setMinimumSize(new Dimension(200, 23));
		l_RemoteDiskAddDeviceID.setPreferredSize(new Dimension(200, 23));
		l_RemoteDiskAddDeviceID
				.setText(parent
						.getProperty("maintainLdPanel_LdViewPanel_LdOption_RemoteDiskAddDeviceID")
						+ ":");
		// Combo items: slot 0 is always empty. Each later slot i holds the third '/'-separated
		// field of allArgs[i], so entry 0 of allArgs is never read. For example, allArgs {"x",
		// "a/b/7"} gives {"", "7"}. A null array gives just {""}.
		String[] allArgs = parent.desk.getArgAll();
		String[] ids = new String[allArgs != null ? allArgs.length : 1];
		ids[0] = "";
		if (allArgs != null) {
			for (int i = 1; i < allArgs.length; i++) {
				// Every entry from index 1 on needs at least three '/'-separated fields, or the
				// tmpArr[2] read throws.
				String[] tmpArr = allArgs[i].split("[/]");
				ids[i] = tmpArr[2]; // deviceID only
			}
		}
		textFieldRemoteDiskAddDeviceID = new JComboBox(ids);
		// Editable, so an ID missing from the stored arguments can be typed. butAddIP then asks
		// for its IP by hand instead of logging in.
		textFieldRemoteDiskAddDeviceID.setEditable(true);
		textFieldRemoteDiskAddDeviceID.setMinimumSize(new Dimension(150, 23));
		textFieldRemoteDiskAddDeviceID.setPreferredSize(new Dimension(150, 23));
		groupBox1.setLayout(new BorderLayout());
		groupBox1.add(getLvPartPane(), BorderLayout.CENTER);
		
		panRemoteDiskAssign.setLayout(verticalFlowLayout2);
		panRemoteDiskAssign.setBackground(MainFrame.secondBackground);
		panRemoteDiskAssign.setDebugGraphicsOptions(0);
		panRemoteDiskAddDeviceIP.setBackground(MainFrame.secondBackground);
		panRemoteDiskAddDeviceIP
				.setLayout(flowLayoutRemoteDiskAddDeviceIP);
		flowLayoutRemoteDiskAddDeviceIP
				.setAlignment(FlowLayout.LEFT);
		panRemoteDiskAddDeviceIP.add(l_RemoteDiskAddDeviceIP, null);
		l_RemoteDiskAddDeviceIP.setMinimumSize(new Dimension(200, 23));
		l_RemoteDiskAddDeviceIP.setPreferredSize(new Dimension(200, 23));
		l_RemoteDiskAddDeviceIP
				.setText(parent
						.getProperty("maintainLdPanel_LdViewPanel_LdOption_RemoteDiskAddDeviceIP")
						+ ":");
		listRemoteDiskAddDeviceIP = new JList(listModelRemoteDiskAddDeviceIP);
		// Mode 1 is the single-interval selection of ListSelectionModel. butDeleteIP removes only
		// the first selected row.
		listRemoteDiskAddDeviceIP.setSelectionMode(1);
		listRemoteDiskAddDeviceIP.setLayoutOrientation(JList.VERTICAL);
		listRemoteDiskAddDeviceIP.setVisibleRowCount(-1);
		listRemoteDiskAddDeviceIP.setEnabled(true);
		scrollerPaneRemoteDiskAddDeviceIP = new JScrollPane(
				listRemoteDiskAddDeviceIP);
		scrollerPaneRemoteDiskAddDeviceIP
				.setPreferredSize(new Dimension(150, 60));
		panRemoteDiskAddDeviceIP.add(scrollerPaneRemoteDiskAddDeviceIP,
				null);
		listModelRemoteDiskAddDeviceIP.removeAllElements();

		panRemoteDiskAddDeviceIPButton.setBackground(MainFrame.secondBackground);
		panRemoteDiskAddDeviceIPButton
				.setLayout(verticalFlowLayoutRemoteDiskAddDeviceIPButton);
		panRemoteDiskAddDeviceIPButton.add(butRemoteDiskAddIP, null);
		panRemoteDiskAddDeviceIPButton.add(butRemoteDiskDeleteIP, null);
		butRemoteDiskAddIP.setMinimumSize(new Dimension(100, 23));
		butRemoteDiskAddIP.setPreferredSize(new Dimension(100, 23));
		butRemoteDiskAddIP
				.setText(parent
						.getProperty("maintainLdPanel_LdViewPanel_AddRemoteDeviceIP"));
		butRemoteDiskAddIP.setBackground(MainFrame.buttonColor);
		butRemoteDiskAddIP.setMnemonic('0');
		butRemoteDiskAddIP.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handler.butAddIP(e);
			}
		});
		butRemoteDiskDeleteIP.setMinimumSize(new Dimension(100, 23));
		butRemoteDiskDeleteIP.setPreferredSize(new Dimension(100, 23));
		butRemoteDiskDeleteIP
				.setText(parent
						.getProperty("maintainLdPanel_LdViewPanel_DeleteRemoteDeviceIP"));
		butRemoteDiskDeleteIP.setBackground(MainFrame.buttonColor);
		butRemoteDiskDeleteIP.setMnemonic('0');
		butRemoteDiskDeleteIP.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handler.butDeleteIP(e);
			}
		});
		l_RemoteDiskCurrentDevice.setMinimumSize(new Dimension(200, 23));
		l_RemoteDiskCurrentDevice.setPreferredSize(new Dimension(200, 23));
		l_RemoteDiskCurrentDevice
				.setText(parent
						.getProperty("maintainLdPanel_LdViewPanel_LdOption_RemoteDiskCurrentDevice")
						+ ":");
		l_RemoteDiskCurrentDeviceID.setForeground(Color.blue);
		l_RemoteDiskCurrentDeviceID.setMinimumSize(new Dimension(155, 23));
		l_RemoteDiskCurrentDeviceID.setPreferredSize(new Dimension(155, 23));
		panRemoteDiskCurrentDevice.setBackground(MainFrame.secondBackground);
		panRemoteDiskCurrentDevice
				.setLayout(flowLayoutRemoteDiskCurrentDevice);
		flowLayoutRemoteDiskCurrentDevice
				.setAlignment(FlowLayout.LEFT);
		panRemoteDiskCurrentDevice.add(l_RemoteDiskCurrentDevice, null);
		panRemoteDiskCurrentDevice.add(l_RemoteDiskCurrentDeviceID, null);
		butRemoteDiskAssignorUnassignDevice.setMinimumSize(new Dimension(100, 23));
		butRemoteDiskAssignorUnassignDevice.setPreferredSize(new Dimension(100, 23));
		butRemoteDiskAssignorUnassignDevice
				.setText(parent
						.getProperty("maintainLdPanel_LdViewPanel_UnassignRemoteDeviceButton"));
		butRemoteDiskAssignorUnassignDevice.setBackground(MainFrame.buttonColor);
		butRemoteDiskAssignorUnassignDevice.setMnemonic('0');
		// Dispatches on the button's current text. Only a case-insensitive match with the
		// localized Assign label runs the assign action; any other text runs unassign.
		// toStoreNVRAM is set after either call returns, which happens once the handler has
		// started its worker or bailed out.
		butRemoteDiskAssignorUnassignDevice
				.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (butRemoteDiskAssignorUnassignDevice.getText()
								.equalsIgnoreCase(
										parent.getProperty("maintainLdPanel_LdViewPanel_AssignRemoteDeviceButton"))) { // for Assign
							handler.butRemoteDiskAssignDevice_actionPerformed(e);
						} else { // for unassign 
							handler.butRemoteDiskUnassignDevice_actionPerformed(e);
						}										
						parent.toStoreNVRAM = true;
					}
				});
		// getJPanelBottom returns one lazily built panel, so the buttons added here appear in the
		// same panel that getJPanelTop later places in the grid.
		panRemoteDiskAssign.add(panRemoteDiskAddDeviceID, null);
		getJPanelBottom().add(butRemoteDiskAssignorUnassignDevice);
		getJPanelBottom().add(but_cancel);
		panRemoteDiskAssign.add(panRemoteDiskCurrentDevice, null);
		panRemoteDiskAddDeviceIP.add(panRemoteDiskAddDeviceIPButton, null);
		// The dialog holds a single child, the top grid panel, which takes the whole BorderLayout
		// center.
		this.setLayout(new BorderLayout());
		this.setBackground(MainFrame.mainBackground);
		this.add(getJPanelTop(), BorderLayout.CENTER);
		
		groupBox1.setBackground(MainFrame.mainBackground);
		but_cancel.setBackground(MainFrame.buttonColor);
		but_cancel.setMinimumSize(new Dimension(100, 23));
		but_cancel.setPreferredSize(new Dimension(100, 23));
		setText();
		but_cancel.addActionListener(new AssignVolumeDialog_buttonCancel_actionAdapter(this));
		pack();
	}
	
	/**
	 * Enables the action button only when a volume is selected and reports itself as assigned
	 * remotely. MouseOnPartition calls it last, so it overrides the unconditional enable in
	 * initRemoteDiskButton.
	 */
	private void initButton(){
		if(lvPartPane == null)
			return;
		BAT bat = lvPartPane.getSelectedVV();
		butRemoteDiskAssignorUnassignDevice.setEnabled(bat!=null && bat.isVVAssignedRemote());
	}

	/**
	 * Resets the IP list and sets the label to "not set". It then looks for the ExtendedHostInfo
	 * whose media extent volume ID equals the selected volume's BAT UID. The first match writes
	 * its subsystem UID into the label, clears the inputs and returns. Exceptions from the lookup
	 * are only printed.
	 */
	private void initRemoteDiskDevice() {
		
		listModelRemoteDiskAddDeviceIP.removeAllElements();
		l_RemoteDiskCurrentDeviceID
				.setText(parent
						.getProperty("maintainLdPanel_LdViewPanel_LdOption_RemoteDiskCurrentDeviceNotSet"));
		// Read before the pane null check, so the parent must already have a current device here.
		Device devTmp = parent.getCurrentDevice().realDevice;
		if(lvPartPane == null)
			return;
		BAT bat = lvPartPane.getSelectedVV();
		try {

			if (bat != null) {
				long batUid = bat.getBATUid();
				// The objects returned for this code are cast to ExtendedHostInfo below, so every
				// element must be of that type.
				ArrayList hostInfoList = devTmp.dataManager
						.getEIObjects(43);
				Iterator it = hostInfoList.iterator();
				while (it.hasNext()) {
					ExtendedHostInfo hostInfo = (ExtendedHostInfo) it.next();
					MediaExtentId meId = hostInfo.getMediaExtentId();
					// Entries for other volumes are skipped. For example, a BAT UID of 5 matches
					// only a host info whose media extent volume ID is 5.
					if (meId.getMediaExtentVolumeId() != batUid) {
						continue;
					}
					l_RemoteDiskCurrentDeviceID.setText(Integer
							.toString(hostInfo.getHI_subsystemUid()));
					textFieldRemoteDiskAddDeviceID.setSelectedIndex(0);
					listModelRemoteDiskAddDeviceIP.removeAllElements();
					return;
				}
				// Reached only when no host info matches the selected volume, so the label keeps
				// the "not set" text.
				l_RemoteDiskCurrentDeviceID
						.setText(parent
								.getProperty("maintainLdPanel_LdViewPanel_LdOption_RemoteDiskCurrentDeviceNotSet"));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Sets the button text to the unassign label. The device ID and IP inputs are enabled only
	 * while the label shows "not set", that is, when the selected volume has no remote host. The
	 * remote-replication capability check applies only when the button text equals the assign
	 * label.
	 */
	private void initRemoteDiskButton() {
		butRemoteDiskAssignorUnassignDevice
				.setText(parent
						.getProperty("maintainLdPanel_LdViewPanel_UnassignRemoteDeviceButton"));
		if (l_RemoteDiskCurrentDeviceID
				.getText()
				.equalsIgnoreCase(
						parent
								.getProperty("maintainLdPanel_LdViewPanel_LdOption_RemoteDiskCurrentDeviceNotSet"))) {
			textFieldRemoteDiskAddDeviceID.setEditable(true);
			textFieldRemoteDiskAddDeviceID.setEnabled(true);
			butRemoteDiskAddIP.setEnabled(true);
			butRemoteDiskDeleteIP.setEnabled(true);
		} else {
			textFieldRemoteDiskAddDeviceID.setEditable(false);
			textFieldRemoteDiskAddDeviceID.setEnabled(false);
			butRemoteDiskAddIP.setEnabled(false);
			butRemoteDiskDeleteIP.setEnabled(false);
		}
		// The button is first enabled unconditionally. The capability test below can disable it
		// again only on the assign text.
		DummyDevice devTmp = parent.getCurrentDevice();
		butRemoteDiskAssignorUnassignDevice.setEnabled(true);
		if (butRemoteDiskAssignorUnassignDevice.getText().equalsIgnoreCase(
				parent.getProperty("maintainLdPanel_LdViewPanel_AssignRemoteDeviceButton"))) {
			butRemoteDiskAssignorUnassignDevice
					.setEnabled(ToolLib.canCreateAsyncRemoteReplication(devTmp.realDevice) || ToolLib.canCreateSyncRemoteReplication(devTmp.realDevice));
		}
	}
	
	/**
	 * getJPanelTop builds a two-row grid once. Row 0 holds groupBox1, spanning both columns with
	 * all the vertical weight. Row 1 holds the assign panel in column 0 and the button panel in
	 * column 1.
	 */
	private JPanel jPanelTop = null;

	/**
	 * This method initializes jPanelTop	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelTop() {
		if (jPanelTop == null) {
			GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
			gridBagConstraints21.gridx = 1;
			gridBagConstraints21.gridy = 1;
			gridBagConstraints21.insets = new Insets(3, 5, 5, 5);
			gridBagConstraints21.weighty = 0.0;
			gridBagConstraints21.gridwidth = 1;
			gridBagConstraints21.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints21.anchor = GridBagConstraints.LAST_LINE_START;
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 0;
			gridBagConstraints11.gridy = 1;
			gridBagConstraints11.insets = new Insets(3, 5, 5, 5);
			gridBagConstraints11.weighty = 0.0;
			gridBagConstraints11.gridwidth = 1;
			gridBagConstraints11.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints11.anchor = GridBagConstraints.LINE_END;
			// weighty 1.0 with BOTH fill means the partition pane absorbs any extra height, and
			// row 1 keeps its preferred height.
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.fill = GridBagConstraints.BOTH;
			gridBagConstraints2.weighty = 1.0;
			gridBagConstraints2.insets = new Insets(5, 5, 2, 5);
			gridBagConstraints2.gridy = 0;
			gridBagConstraints2.gridy = 0;
			gridBagConstraints2.gridwidth = 2;
			jPanelTop = new JPanel();
			jPanelTop.setLayout(new GridBagLayout());
			jPanelTop.add(groupBox1, gridBagConstraints2);
			jPanelTop.add(panRemoteDiskAssign, gridBagConstraints11);
			jPanelTop.add(getJPanelBottom(), gridBagConstraints21);
			jPanelTop.setBackground(MainFrame.mainBackground);
		}
		return jPanelTop;
	}

	private JPanel jPanelBottom = null;
	/**
	 * Built once and shared. initialize fills it with the action and cancel buttons before
	 * getJPanelTop places it in the grid.
	 */
	private JPanel getJPanelBottom() {
		if (jPanelBottom == null) {
			FlowLayout flowLayout1 = new FlowLayout();
			flowLayout1.setAlignment(FlowLayout.RIGHT);
			flowLayout1.setVgap(6);
			flowLayout1.setHgap(15);
			jPanelBottom = new JPanel();
			jPanelBottom.setLayout(flowLayout1);
			jPanelBottom.setBackground(MainFrame.secondBackground);
		}
		return jPanelBottom;
	}
	
	/**
	 * Created once and reused, so its flagCancel and checked IPs always come from the most recent
	 * Show call.
	 */
	private SelectIPDialog getSelectIPDialog() {
		if (selectIPDialog == null) {
			selectIPDialog = new SelectIPDialog(parent);
		}
		return selectIPDialog;
	}
	
	/**
	 * One Handler instance serves all button listeners. It reads and changes the outer dialog's
	 * fields directly.
	 */
	Handler handler = new Handler();

	class Handler {
		/**
		 * Adds IPs to the list for the entered device ID. With no stored arguments for that ID,
		 * one IP is typed by hand and validated. Otherwise a worker logs in to the remote device
		 * and offers its IPs in SelectIPDialog. Added IPs are appended without any duplicate
		 * check.
		 */
		public void butAddIP(ActionEvent e) {
			String[] args = null;
			String ipTemp = "";
			String[] allArgs = parent.desk.getArgAll();
			String sSelectID = textFieldRemoteDiskAddDeviceID
					.getSelectedItem().toString();
			// The entry, selected or typed, must parse as a decimal int; one that does not is
			// refused as an empty one is.
			int deviceIndex = 0;
			try {
				deviceIndex = Integer.valueOf(sSelectID).intValue();
			} catch (NumberFormatException nfe) {
				sSelectID = "";
			}
			if (sSelectID.equals("")) {
				msg
						.showMessageDialog(
								parent
										.getProperty("maintainLdPanel_LdViewPanel_Msg_RemoteLDAssignInputDeviceIDFirst"),
								parent
										.getProperty("message_title_warning"),
								2);
				return;
			}
			// An ID with stored arguments starts a remote login, and any other ID asks for an IP
			// typed by hand.
			args = ToolLib.getArgsByUid(parent, deviceIndex); // for exist device ID
			// getArgsByUid returning null marks an ID unknown to the stored arguments, which
			// selects manual entry.
			boolean flagUserInput = args == null ? true : false;
			if (flagUserInput) { // for device ID not on list
				DialogInput inputDlg = new DialogInput(parent,
						parent.getProperty("maintainLdPanel_LdViewPanel_AddRemoteDeviceIP"),
						parent
								.getProperty("maintainLdPanel_LdViewPanel_AddRemoteDeviceIPAddress"));
				// ipRet[0] is read before flagCancel is checked. A cancel still returns at once
				// without touching the list.
				String[] ipRet = inputDlg.Show();
				ipTemp = ipRet[0];
				if (inputDlg.flagCancel) { // for cancel(x) event
					return;
				}

				// Only an address accepted by MainFrame.isValidIp is added. Anything else shows an
				// error and leaves the list unchanged.
				if (!MainFrame.isValidIp(ipTemp)) {
					msg.showMessageDialog(parent
							.getProperty("Msg_Error_InvalidIP")
							+ "!", parent
							.getProperty("MessageTitleError"),
							0);
					return;
				}
				listModelRemoteDiskAddDeviceIP.addElement(ipTemp);
			} else { // for exist device ID				
				// The same lookup is repeated on the combo text. Elements 0 and 1 go to
				// LoginRemote as given, and element 2 must parse as an int.
				String[] deviceArgs = ToolLib.getArgsByUid(parent, Integer.valueOf(textFieldRemoteDiskAddDeviceID.getSelectedItem().toString()));
				parent.showProgressMessage(parent.getProperty("OpenDeviceSearch"), 50);
				if (deviceArgs != null) {
					new SwingWorker() {
						public Object construct() {							
							Map deviceMgrList = null;
							try {
								LoginRemote loginRemView = new LoginRemote(
										parent, deviceArgs[0], Integer
												.valueOf(deviceArgs[2]), deviceArgs[1], true);							
								parent.showProgressMessage(parent.getProperty("OpenDeviceInitialize"), 80);
								deviceMgrList = loginRemView.deviceMgrList;
								// An empty device map means the login produced no device, so the
								// connect-failed error is shown and the finally block still runs.
								if (deviceMgrList.size() == 0) {
									parent.getProgressMessage().setVisible(false);
									msg.showMessageDialog(
											parent.getProperty("RemoteReplication_Msg_remoteCtlrConnectFailed"),
											parent.getProperty("notificationDialogTitle_Error"),
											0);								
									return this;
								}
								Iterator it = deviceMgrList.values().iterator();
								// only the first remote device is used
								if (it.hasNext()) {
									// Only the first device in the map is examined. The finally
									// block still closes every device in the map.
									Device device = (Device) it.next();																
									// Controller pages and channels are loaded before isISCSI and
									// getDeviceIPs are consulted. The page table is passed through
									// as given.
									device.initControllerPagesData(new int[][] {
											{ 0, 0, 96 },
											{ 1, 8, 256 },
											{ 1, 10, 24 },
											{ 5, 1, 24 },
											{ 5, 2, 64 } });
									device.initAllChannels();
									if (!device.isISCSI()) {
										parent.getProgressMessage().setVisible(false);
										msg.showMessageDialog(
												parent.getProperty("message_specifiedDeviceNotISCSIModel"),
												parent.getProperty("message_title_warning"),
												2);
										return this;
									}
									// Non-iSCSI devices have already returned, so the IP picker is
									// offered only for iSCSI models.
									ArrayList ipList = ToolLib
											.getDeviceIPs(device);
									getSelectIPDialog().initIPs(device, ipList);
									parent.getProgressMessage().setVisible(false);
									// The progress message is hidden just before the modal picker
									// opens so it does not cover the choice.
									ArrayList checkedIPs = getSelectIPDialog().Show();									
									if (getSelectIPDialog().flagCancel) { // for cancel(x) event
										parent.getProgressMessage().setVisible(false);
										return this;
									}
									// The picker's result is treated as a list of strings, and
									// every checked IP is appended in the returned order.
									for (String ip : (ArrayList<String>) checkedIPs) {
										listModelRemoteDiskAddDeviceIP.addElement(ip);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								// Runs on every path, including the early returns. It closes each
								// logged-in device and logs an AgentException per device, so one
								// failed close does not stop the others. A login that threw leaves
								// the map null, and the empty iterator then skips the loop.
								Iterator logoutIt = deviceMgrList != null ? deviceMgrList.values()
										.iterator() : Collections.emptyIterator();
								while (logoutIt.hasNext()) {
									Device d = (Device) logoutIt.next();
									try {
										d.close();
									} catch (AgentException agent) {
										Tool.printDebugMsg("logout ", agent);
									}								
								}
								parent.getProgressMessage().setVisible(false);
							}						
							return this;
						}
					}.start();
				}				
				// Shown on the calling side after the worker starts. When the ID has no arguments,
				// no worker is started and nothing hides it here.
				parent.getProgressMessage().setVisible(true);
			}
		}

		/**
		 * Asks for confirmation first. Only a result of 0 with a selected row removes that row.
		 * With nothing selected it returns without change.
		 */
		public void butDeleteIP(ActionEvent e) {
			int n = msg
					.showConfirmDialog(
							parent
									.getProperty("cfgParaPaneISNS_askAServerIP"),
							parent.getProperty("notificationDialogTitle_Question"),
							0,
							3);
			if (n == 0) {
				if (listRemoteDiskAddDeviceIP.getSelectedIndex() < 0) return;
				listModelRemoteDiskAddDeviceIP.removeElementAt(listRemoteDiskAddDeviceIP.getSelectedIndex());
			}
		}
		
		/**
		 * Hides the dialog only. The IP list and combo are reset the next time setVisible(true)
		 * runs.
		 */
		public void but_cancel_actionPerformed(ActionEvent e) {
			AssignVolumeDialog.this.setVisible(false);
		}


		/**
		 * Validates on the calling side, hides the dialog and runs the assignment in a worker. The
		 * checks run in this order: a partition name of at most 16 characters, a device ID, IPs
		 * when the current device has an iSCSI channel, no conflicting volume pair, a non-negative
		 * numeric ID, and no host mapping.
		 */
		private void butRemoteDiskAssignDevice_actionPerformed(ActionEvent e) {

			Device toAssignDevice = parent.getCurrentDevice().realDevice;
			BAT bat = lvPartPane.getSelectedVV();
			// The pool supplies the SAS ID string written into the new SAS's attribute later, so a
			// pool selection is needed there.
			SAS pool = lvPartPane.getPool(); // for partition belongs to Pool only
			
			
			String inputName = "";
			boolean bSetPartition = false;
			// A volume that already has a name uses it and exits after one pass, even one over 16
			// characters, with only a warning. An unnamed volume is prompted until the typed name
			// is 1 to 16 non-blank characters. A typed name of 20 characters is cleared and asked
			// again.
			do {
				if ((bat.getName().length() == 0  || bat.getName().trim().equals(""))
						&& (inputName.length() == 0 || inputName.trim().equals(""))) {					
					inputName = msg
						.showInputDialog(parent
								.getProperty("message_InputPartitionName"),
								parent
								.getProperty("MessageTitleNotify"),
							2);
				} else if (bat.getName().length() > 0
						&& !bat.getName().trim().equals("")) {
					inputName = bat.getName();
					bSetPartition = true;
				}
				if (inputName.length() > 16) {
					msg
							.showMessageDialog(
									parent
											.getProperty("partitionPanel_setPartitionNameExceed16") + ".",
									parent.getProperty("message_title_warning"),
									2);
					if (!bSetPartition) {
						inputName = "";
					}
				} else if (inputName.trim().length() > 0) {
					bSetPartition = true;
				}
			} while (!bSetPartition);
			// The trimmed name is the one used both for the rename and in the SAS attribute.
			String vvName = inputName.trim();
			// Each rejection below shows an error, clears the IP list and resets the combo to the
			// empty entry before returning.
			if (textFieldRemoteDiskAddDeviceID.getSelectedItem().toString() == "") {
				msg
						.showMessageDialog(
								parent
										.getProperty("maintainLdPanel_LdViewPanel_Msg_RemoteLDAssignInputDeviceIDFirst"),
								parent
										.getProperty("MessageTitleError"),
								0);
				listModelRemoteDiskAddDeviceIP.removeAllElements();
				textFieldRemoteDiskAddDeviceID.setSelectedItem("");
				return;
			} else if (AssignVolumeDialog.this.parent.getCurrentDevice().hasIscsiChl() && listModelRemoteDiskAddDeviceIP.size() == 0) {
				msg
				.showMessageDialog(
						parent
								.getProperty("maintainLdPanel_LdViewPanel_Msg_RemoteLDAssignInputIPFirst"),
						parent
								.getProperty("MessageTitleError"),
						0);
				listModelRemoteDiskAddDeviceIP.removeAllElements();
				textFieldRemoteDiskAddDeviceID.setSelectedItem("");
				return;	
			}
			// Pairs are looked up by this volume's BAT UID as source and as destination.
			ArrayList srcSMPs = toAssignDevice.getSMPsBySrcBATUid(bat
					.getBATUid());
			ArrayList dstSMPs = toAssignDevice.getSMPsByDstBATUid(bat
					.getBATUid());
			// A volume that is the source of any pair is refused. A volume that is a destination
			// is refused only if one of its pairs has a non-zero source SMS UID. Pairs with source
			// UID 0 are skipped.
			if (srcSMPs.size() > 0) {
				msg
						.showMessageDialog(
								parent
										.getProperty("message_createdVolumePairCannotAssign"),
								parent.getProperty("message_title_warning"),
								2);
				return;
			} else {
				Iterator it = dstSMPs.iterator();
				while (it.hasNext()) {
					SMP temp = (SMP) it.next();
					if (temp.getSrcSMSUid() == 0) {
						continue;
					}
					msg
							.showMessageDialog(
									parent
											.getProperty("message_createdVolumePairCannotAssign"),
									parent
											.getProperty("message_title_warning"),
									2);
					return;
				}
			}
			try {
				// Text that does not parse as an int, or a value below 0, is refused. The value
				// itself is parsed again later by the worker.
				int iDeviceIndex = Integer.valueOf(
						textFieldRemoteDiskAddDeviceID.getSelectedItem()
								.toString()).intValue();
				if (iDeviceIndex < 0) {
					msg
							.showMessageDialog(
									parent
											.getProperty("maintainLdPanel_LdViewPanel_Msg_RemoteLDAssignInputDeviceIDFirst"),
									parent
											.getProperty("MessageTitleError"),
									0);
					listModelRemoteDiskAddDeviceIP.removeAllElements();
					textFieldRemoteDiskAddDeviceID.setSelectedItem("");
					return;
				}
			} catch (Exception ex) {
				msg
						.showMessageDialog(
								parent
										.getProperty("maintainLdPanel_LdViewPanel_Msg_RemoteLDAssignInputDeviceIDFirst"),
								parent.getProperty("MessageTitleError"),
								0);
				listModelRemoteDiskAddDeviceIP.removeAllElements();
				textFieldRemoteDiskAddDeviceID.setSelectedItem("");
				return;
			}
			// A volume that its device reports as mapped cannot be assigned.
			if (bat.device.isBATMapped(bat)) {
				msg
						.showMessageDialog(
								parent
										.getProperty("message_mappedCannotAssign"),
								parent.getProperty("MessageTitleError"),
								0);
				listModelRemoteDiskAddDeviceIP.removeAllElements();
				textFieldRemoteDiskAddDeviceID.setSelectedItem("");
				return;
			}
			// The dialog is hidden before the worker starts. The progress message made visible at
			// 848 stays up until the worker hides it.
			parent.getAssignVolumeDialog().setVisible(false);
			parent.showProgressMessage(parent.getProperty("message_assignVVToRemote"), 20);						
			new SwingWorker() {
				public Object construct() {										
					// The container BAT chosen in the pane, if any. When none is chosen, a
					// partition is created for the volume first.
					BAT batForCreateSAS = lvPartPane.getBATForContainer();
					boolean bAssigned = false;
					// An owning pool at 100 percent usage leaves no room, so the worker stops
					// before creating anything.
					if(bat.getOwnSAS() != null && bat.getOwnSAS().getPoolUsedPercentage() == 100) {
						parent.getProgressMessage().setVisible(false);
						msg.showMessageDialog(parent
										.getProperty("maintainLdPanel_LdViewPanel_Msg_RemoteLDAssignNoFreeSize"));
						return null;
					}
					try {
						Tool.printDebugMsg("batForContainer " + batForCreateSAS);
						// create partition if user not selected
						if(batForCreateSAS == null) {
							// Returns -1, -2 or -4 show the "not found" message, and -3 shows the
							// insufficient-space message. Any other value continues with the BAT
							// that the new partition belongs to.
							long ret = ToolLib.createSMS(parent, null, bat, true);
							// Return codes are compared exactly as listed. No other negative value
							// is treated as a failure.
							if (ret == -1 || ret == -2 || ret == -4) {
								parent.getProgressMessage().setVisible(false);
								msg.showMessageDialog(parent
												.getProperty("maintainLdPanel_LdViewPanel_Msg_RemoteLDAssignNotFind"));							
								return null;
							} else if(ret == -3) {
								parent.getProgressMessage().setVisible(false);
								msg.showMessageDialog(parent
										.getProperty("maintainLdPanel_LdViewPanel_Msg_RemoteLDAssignInsufficientAvail"));
								return null;
							}
						  
							batForCreateSAS = bat.getBelongBATForCreateSAS();
						} else { // refresh all SASs
							// With an existing container the SAS list is refreshed instead. A
							// refresh failure is only logged and the assignment goes on.
							try {
								bat.device.refreshAllSASs();
							} catch (Exception refreshE) {								
								Tool.printDebugMsg("initAllSASs failed", refreshE);
							}
							Tool.printDebugMsg("SASs " + new ArrayList(bat.device.dataManager.getEIObjects(20)));
						}
						// Set VV name
						if (vvName.length() != 0 && !vvName.equals(bat.getName())) {
							// The device name is changed only when the trimmed name differs from
							// the current one.
							bat.setName(vvName);
						}						
						// Create SAS for Partition
						SAS sasCreatedByBAT = batForCreateSAS.getBelongSAS();
						// Reuses the SAS that already belongs to the container BAT, or creates one
						// sized to that BAT.
						Tool.printDebugMsg("sasCreatedByBAT " + sasCreatedByBAT);
						if (sasCreatedByBAT == null) {
							sasCreatedByBAT = ToolLib.createSCByVV(((BAT) bat).device, 0L, batForCreateSAS.getSASUid(),
									batForCreateSAS.getBASUid(),
									0, batForCreateSAS.getSize(), "");
							Tool.printDebugMsg("Create Src SAS OK "
									+ sasCreatedByBAT);
						}
						// Attribute slot 22 receives the pool's SAS ID string and the volume name
						// joined by '/'. For example, "X" and "vol1" give "X/vol1".
						sasCreatedByBAT.setAttribute(dataServiceCode.virtualObjAttribute[22],
								pool.getSASIdString() + "/" + vvName);
						parent.showProgressMessage(parent.getProperty("message_assignVVToRemote"), 50);
						// Media extent IDs are reloaded before the list for code 42 is read, so
						// the loop below sees current entries.
						toAssignDevice.initAllMediaExtentId();
						long mediaId = bat.getBATUid();
						ArrayList meIds = toAssignDevice.dataManager.getEIObjects(42);
						Tool.printDebugMsg("meIds " + new ArrayList(meIds));
						Tool.printDebugMsg("HostInfo " + new ArrayList(toAssignDevice.dataManager
								.getEIObjects(43)));

						Tool.printDebugMsg("mediaId " + mediaId);
						if (batForCreateSAS != null) {
							Tool.printDebugMsg("bat "
									+ batForCreateSAS.getBATUid());
						}
						// If the container BAT is already assigned to some device, it is
						// unassigned from that device first.
						Device toAssignTarget = ToolLib.getAssignDeviceByBATUid(parent, batForCreateSAS.getBATUid());						
						
						// Assign VV to remote						
						if (toAssignTarget != null) { // for BAT for create SAS assigned
							ToolLib.unAssignVV(parent, toAssignTarget, toAssignDevice, batForCreateSAS.getBATUid(), true, true);												
						}							
						// If the volume's own host info names a subsystem other than that target,
						// the volume's own target is looked up and unassigned as well. Changing
						// the remote device therefore releases it from the old one.
						ExtendedHostInfo mehi = null; // Assign VV
						if (((mehi = toAssignDevice.getMeHostInfo(mediaId)) != null)
								&& mehi.getHI_subsystemUid() != toAssignTarget.uid) { // Differ from BAT for create SAS other device							
							toAssignTarget = ToolLib.getAssignDeviceByBATUid(parent, mediaId);
						}
						if (toAssignTarget != null) {
							ToolLib.unAssignVV(parent, toAssignTarget, toAssignDevice, mediaId, true, true); // Changing Remote Device means unassign the VV from original Remote Dev 
						}																	

						// One byte array per collected IP, in list order.
						byte[][] allBytes = new byte[listModelRemoteDiskAddDeviceIP
								.size()][];
						for (int i = 0; i < listModelRemoteDiskAddDeviceIP
								.size(); i++) {
							allBytes[i] = (byte[]) Tool
									.getIpByte((String) listModelRemoteDiskAddDeviceIP
											.get(i));
						}
						// Every media extent ID for either the volume or the container BAT gets
						// its host info set to the entered device ID. IP bytes go along only when
						// checkAssignForIscsi approves the pair, and null otherwise.
						Iterator it = meIds.iterator();
						while (it.hasNext()) {
						
							MediaExtentId meId = (MediaExtentId) it.next();
						
							// For example, a volume UID of 5 and a container UID of 9 update only
							// the entries whose volume ID is 5 or 9.
							if (mediaId != meId.getMediaExtentVolumeId() &&
									(batForCreateSAS == null || batForCreateSAS.getBATUid() != meId.getMediaExtentVolumeId())) { // set VV and BAT for create SAS
								continue;
							}
							Tool.printDebugMsg("meId.getSubsystemUid() "
									+ meId.getSubsystemUid());
							Tool.printDebugMsg("meId.getMediaExtentVolumeId() "
									+ meId.getMediaExtentVolumeId());
							Tool.printDebugMsg("Assign to "
									+ Integer
											.valueOf(textFieldRemoteDiskAddDeviceID
													.getSelectedItem()
													.toString()));						
							// A failure on one entry is logged and the loop continues. Any single
							// success marks the whole assignment as done.
							try {
								toAssignDevice
										.setMediaExtendedHostInfo(
											meId.source,
											Integer.valueOf(textFieldRemoteDiskAddDeviceID.getSelectedItem().toString()).intValue(),
											ToolLib.checkAssignForIscsi(toAssignTarget, toAssignDevice) ? allBytes : null,										
											null);
								Tool
										.printDebugMsg("Set Media Extent host info command successfully .");
								bAssigned = true;
							} catch (Exception ex) {
								Tool.printDebugMsg("Assign VV failed ", ex);
							}
							// The label is set to the entered ID for each matching entry, whether
							// or not that entry's command succeeded.
							l_RemoteDiskCurrentDeviceID
									.setText(textFieldRemoteDiskAddDeviceID.getSelectedItem().toString()); 									
						}
						parent.showProgressMessage(parent.getProperty("message_assignVVToRemote"), 90);
						// The SAS data is refreshed only after a success, so the main frame shows
						// the new state. A refresh error is only printed.
						if (bAssigned) { // to refresh serv						
							try {
								parent.getCurrentDevice().realDevice.refreshAllSASs();
								parent.getCurrentDevice().initDummySAS();
							} catch (Exception se) {	
								se.printStackTrace();
							}							
						}	
						
						// The inputs are cleared before the label and buttons are recomputed, so
						// the next assignment starts empty.
						listModelRemoteDiskAddDeviceIP.removeAllElements();
						textFieldRemoteDiskAddDeviceID.setSelectedItem("");
						initRemoteDiskDevice();
						initRemoteDiskButton();
						parent.getProgressMessage().setVisible(false); 
						if (bAssigned) {
							msg.showMessageDialog(parent
									.getProperty("maintainLdPanel_LdViewPanel_Msg_RemoteLDAssignSuccess"));
						} else {
							msg.showMessageDialog(parent
									.getProperty("maintainLdPanel_LdViewPanel_Msg_RemoteLDAssignNotFind"));
						}																																				
					} catch (Exception ex) {
						// Any exception in the steps above shows the failed message. The finally
						// block hides the progress message on every path.
						Tool.printDebugMsg("assign remote failed ", ex);
						parent.getProgressMessage().setVisible(false);
						msg.showMessageDialog(parent
								.getProperty("maintainLdPanel_LdViewPanel_Msg_RemoteLDAssignFailed"));
						return this;						
					} finally {						
						parent.getProgressMessage().setVisible(false);						
					}
					return this;
				}
			}.start();
			
			// Runs right after start(), so the progress message appears while the worker runs.
			parent.getProgressMessage().setVisible(true);						
		}

		/**
		 * After confirmation (result 0) and with a volume selected, hides the dialog and unassigns
		 * in a worker. The worker logs in to the remote device first only when the volume's host
		 * info has stored arguments for its subsystem UID.
		 */
		public void butRemoteDiskUnassignDevice_actionPerformed(ActionEvent e) {
			int n = msg
					.showConfirmDialog(
							parent
									.getProperty("maintainLdPanel_LdViewPanel_LdOption_UnassignWarningMsg"),
							parent.getProperty("notificationDialogTitle_Question"),
							0,
							3);
			if (n == 0) {
				// open Remote device
				Device realDevice = parent.getCurrentDevice().realDevice;				
				// With no volume selected, it returns before hiding the dialog or showing
				// progress.
				BAT bat = lvPartPane.getSelectedVV();
				if (bat == null) {
					return;
				}
				parent.getAssignVolumeDialog().setVisible(false);				
				parent.showProgressMessage(parent.getProperty("message_unassignVV"), 60);				
				new SwingWorker() {
					public Object construct() {
						boolean bUnassigned = false;
						boolean loginRemote = false;
						Device toAssignTarget = null;
						// The SAS UID is computed only for the debug log.
						SAS sasCreatedByVV = bat.getBelongSAS();								
						long sasUid = 0;
						if (sasCreatedByVV != null) {
							sasUid = sasCreatedByVV.getSASUid();
						}
						Tool.printDebugMsg("sasCreatedByVV " + Long.toHexString(sasUid).toUpperCase());
						
						BAT batForCreateSAS = bat.getBelongBATForCreateSAS();
						Tool.printDebugMsg("batForCreateSAS " + batForCreateSAS);
						long batUid = batForCreateSAS != null ? batForCreateSAS.getBATUid() : 0;						
						try {							
							// With no host info, or no stored arguments for its subsystem, the
							// remote target stays null and loginRemote stays false for unAssignVV.
							ExtendedHostInfo hi = realDevice		
									.getMeHostInfo(bat.getBATUid());
							String[] args = null;
							if (hi != null) {
								args = ToolLib.getArgsByUid(parent, hi
										.getHI_subsystemUid());
								if (args != null) {
									LoginRemote loginRemView = new LoginRemote(
											parent, args[0], Integer
													.valueOf(args[2]), args[1], true);
									Map deviceMgrList = loginRemView.deviceMgrList;
									// Only the logged-in device whose uid equals the host info's
									// subsystem UID is used. It loads all its data before use, and
									// the search stops at the first match.
									if (deviceMgrList.size() != 0) {
										Iterator it = deviceMgrList.values().iterator();
										
										while (it.hasNext()) {
											Device d = (Device) it.next();														
											if (d.uid != hi.getHI_subsystemUid()) {
												continue;
											}
											d.initAllData();
											toAssignTarget = d;				
											loginRemote = true;
											break;
										}
									}
								}								
							}
							// Media extent IDs are reloaded before unAssignVV runs on the local
							// device.
							realDevice.initAllMediaExtentId();
							long mediaId = bat.getBATUid();
					
							// A return of 0 counts as success. Any other value leads to the "not
							// found" message.
							if(ToolLib.unAssignVV(parent, toAssignTarget, realDevice, mediaId, true, loginRemote) == 0) {
								bUnassigned = true;
							}
							
							// The progress message is raised to 90 before the refresh, then hidden
							// before the result message is shown.
							parent.showProgressMessage(parent.getProperty("message_unassignVV"), 90);
							if (bUnassigned) {
								try {
									parent.getCurrentDevice().realDevice.refreshAllSASs(); // to refresh serv
									parent.getCurrentDevice().initDummySAS();
								} catch (Exception se) {	
									se.printStackTrace();
								}						
								parent.getProgressMessage().setVisible(false);
							}

							// The label and buttons are recomputed from the refreshed data so the
							// pane shows the new assignment state.
							initRemoteDiskDevice();
							initRemoteDiskButton();
							parent.getProgressMessage().setVisible(false);
							if (bUnassigned) {
								msg.showMessageDialog(parent
										.getProperty("maintainLdPanel_LdViewPanel_Msg_RemoteLDUnassignSuccess"));
							} else {
								msg.showMessageDialog(parent
										.getProperty("maintainLdPanel_LdViewPanel_Msg_RemoteLDUnassignNotFind"));								
							}													
						} catch (Exception ex) {
							// Any exception shows the unassign-failed message. The finally block
							// hides the progress message in every case.
							Tool.printDebugMsg("un-assign remote failed ", ex);							
							parent.getProgressMessage().setVisible(false);
							msg.showMessageDialog(parent
									.getProperty("maintainLdPanel_LdViewPanel_Msg_RemoteLDUnassignFailed"));
							return this;
						} finally {
							parent.getProgressMessage().setVisible(false);
						}
						return this;
					}
				}.start();
				
				// Shown on the calling side after the worker starts, as in the assign action.
				parent.getProgressMessage().setVisible(true);												
			}
		}
	}
	
	
	/**
	 * Partition pane that hooks partition clicks so the dialog's controls follow the selection.
	 * Drive clicks pass straight to the base pane.
	 */
	class LvPartitionPaneForAssignment extends VLvPartitionPane {
		public LvPartitionPaneForAssignment(MainFrame parent) {
			super(parent);
		}

		public void MouseOnDrive(MouseEvent e) {
			super.MouseOnDrive(e);
		}

		/**
		 * The order matters here: the label is recomputed first, then initRemoteDiskButton reads
		 * it, then initButton applies the final enable state of the action button.
		 */
		public void MouseOnPartition(MouseEvent e) {
			super.MouseOnPartition(e);
			initRemoteDiskDevice();
			initRemoteDiskButton();
			initButton();
		}		
	}	
}
