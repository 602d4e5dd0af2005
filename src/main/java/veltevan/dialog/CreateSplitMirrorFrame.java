/*
 * Runs a multi-step dialog that creates a volume mirror or volume copy pair, local or to a remote
 * controller, and starts it. Callers enter through show, which lays out the page for a step index
 * that Step maps to a logical step. The Next and Previous handlers validate with
 * setCheckParamsStatus, record choices in the static VCVMDatabase and call show with the next or
 * previous index; the remote sequence inserts step 100, handled by remoteProcess. On the summary
 * page initSummaryPanel binds a Bean to a property sheet. OK then runs setCreateStart on a
 * SwingWorker, which builds SMS objects, creates the SMP and starts it, wrapping some starts in
 * lockVolume and UnLockVolume.
 */
package veltevan.dialog;

import autoraidclass.Agent;
import autoraidclass.AgentException;
import autoraidclass.Device;
import autoraidclass.data.LogicalDrive;
import autoraidclass.dataService.BAS;
import autoraidclass.dataService.BAT;
import autoraidclass.dataService.SAS;
import autoraidclass.dataService.SMP;
import autoraidclass.dataService.SMS;
import autoraidclass.dataService.dataServiceCode;
import autoraidclass.snapshot.SnapshotCmd;

import com.borland.jbcl.control.GroupBox;
import com.borland.jbcl.layout.VerticalFlowLayout;
import com.l2fprod.common.beans.BaseBeanInfo;
import com.l2fprod.common.model.DefaultBeanInfoResolver;
import com.l2fprod.common.propertysheet.DefaultProperty;
import com.l2fprod.common.propertysheet.Property;
import com.l2fprod.common.propertysheet.PropertySheetPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.BeanInfo;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import veltevan.DummyBAT;
import veltevan.DummyChannel;
import veltevan.DummyLD;
import veltevan.DummyLV;
import veltevan.DummySAS;
import veltevan.DummySASMediaExtent;
import veltevan.DummySCSIID;
import veltevan.DummySMS;
import veltevan.InternalDialog;
import veltevan.MainFrame;
import veltevan.SetTextCall;
import veltevan.message.JOptionPanel;
import veltevan.snapshot.VCVMDatabase;
import veltevan.snapshot.VCVMPane;
import veltevan.snapshot.VLvPartitionPane;
import veltevan.tool.ToolLib;

import tool.SwingWorker;
import tool.Tool;

/**
 * The static-access suppression covers writes such as this.showType and this.bTargetRemote in
 * show, which assign static fields through the instance. The class implements SetTextCall so
 * setText can relabel its controls from the parent's property lookup.
 */
@SuppressWarnings("static-access")
public class CreateSplitMirrorFrame extends InternalDialog implements SetTextCall {

	private static final long serialVersionUID = -8449422224545631413L;

	// --------------------------------------------------------------
	// ****************** VAR Define **************//
	// --------------------------------------------------------------
	public static final int TYPE_CREATE_SMS = 1;
	/**
	 * Show types passed to show. TYPE_CREATE_SMS only retitles the dialog and hides the options.
	 * TYPE_CREATE_SMP has pages for steps 1, 2, 3 and 100. TYPE_COPY_BAT has no step-1 page in
	 * show, so it covers only target selection, summary and the device chooser.
	 */
	public static final int TYPE_CREATE_SMP = 2;
	public static final int TYPE_COPY_BAT = 3;

	/**
	 * Maps the wizard's step index to a logical step. show reinitialises it on every call, so its
	 * index and local/remote type reflect the page last shown.
	 */
	Step step;
	/**
	 * Static so that the static BeanBeanInfo can read it when the summary sheet is built. show
	 * overwrites it on each call, so it holds the value of the latest show call across all
	 * instances.
	 */
	private static boolean bTargetRemote;
	/**
	 * Also static for BeanBeanInfo. It decides whether the summary lists the source by media ID
	 * (TYPE_COPY_BAT) or by pool ID, partition and size.
	 */
	static int showType = 0;
	/**
	 * Set by show. Values 1 and 2 choose titles, name prefixes, visible options and which license
	 * and count checks the Next handler runs. Any other value skips those mirror- and
	 * copy-specific branches.
	 */
	int mirror_option = 0;// 1:mirror, 2:copy
	/**
	 * Records whether the partition last clicked in the partition pane is mapped; show resets it
	 * to false.
	 */
	boolean usedPart = false;// used Partition Flag
	boolean sasPart0Exist = false;

	/**
	 * Connection to the remote controller, opened by remoteProcess through
	 * ToolLib.loginAndGetRemoteDevice. closeFrame and the creation worker's finally block close it
	 * and set it back to null, so a later remote run must pass through the device chooser again.
	 */
	private Device remoteDev = null;
	MainFrame parent;
	SMPParams params = null;

    /**
     * sheet, data and binder are rebuilt by initSummaryPanel each time the summary step is shown.
     * The old binder is unbound first, so its listener leaves the earlier sheet.
     */
    PropertySheetPanel sheet;
    Bean data = null;
    BeanBinder binder = null;
    /**
     * Schedule dialog for volume copy. It opens when the schedule radio is chosen and
     * ToolLib.isNdmpConnected holds for the source. Its schedule name and start time feed the
     * summary, and doAddSchedule runs on it after the SMP is created.
     */
    public RuleDialogVC ruleDialogVCSch;

    // //////////////////////////////////////////////////
	// //////////////// Swing Object /////////////////////
	// //////////////////////////////////////////////////
    JPanel jPanel1 = new JPanel();
    JLabel jLabStep = new JLabel();

    // Swing, SMS Group Panel
	GroupBox grpBoxSMS = new GroupBox();
	GroupBox grpBoxSummary = new GroupBox();
	JPanel sasPane = new JPanel();
    JPanel radioPane = new JPanel();
    JPanel copyRadioPane = new JPanel();
    JPanel cboxPane = new JPanel();
    JPanel namePane = new JPanel();
    JPanel asyncPane = new JPanel();
    JPanel priorityPane = new JPanel();
    JPanel smpCfgPane = new JPanel();
    JPanel summaryPane = new JPanel();
	GridBagLayout gridBagLayout2 = new GridBagLayout();
	GridBagLayout gridBagLayout4 = new GridBagLayout();
	int channelid = -1;
	int pscsiid = -1;
	int lunno = -1;
	// Swing, Button Panel
	JButton jButtonPre = new JButton();
	JButton jButtonOK = new JButton();
	JButton jButtonCancel = new JButton();
	GridBagLayout gridBagLayout7 = new GridBagLayout();
	LvPartitionPaneForAssignment partPane;
    ButtonGroup buttonGroup1 = new ButtonGroup();
	PriorityComboBox priorityComboBox;
	JTextField txtFildName = new JTextField();
	JCheckBox chkEnableInitCopy = new JCheckBox();
	JCheckBox chkAsyncVolumeMirror = new JCheckBox();
	JCheckBox chkAsyncCompress = new JCheckBox();
	JLabel labPriority = new JLabel();
	JLabel labName = new JLabel();
	HashMap hostchannelidlist;

	FlowLayout flowLayout1 = new FlowLayout();
	JPanel butPanel = new JPanel();
	JPanel jPanelOption = new JPanel(new VerticalFlowLayout());

	JPanel jPanel3 = new JPanel();

	JPanel jPaneTextFields = new JPanel();
	FlowLayout TextFieldsLayout = new FlowLayout();
	VerticalFlowLayout verticalFlowLayout2 = new VerticalFlowLayout();
	FlowLayout flowLayout4 = new FlowLayout();
	
	/**
	 * Set by setScsiIdList to the first usable channel found by setHostChannelList.
	 */
	DummyChannel selectedChannel; // Selected Channel
	JOptionPanel msg;
	boolean mapToPrimary = true;
	
	public static final int vc_container = 512;
	
	VerticalFlowLayout vflowLayout1 = new VerticalFlowLayout();
	JLabel lab_pruneUnit = new JLabel();
	JLabel lab_purgeUnit = new JLabel();
	int[] rv = null;
	/**
	 * rbutSync offers starting sync or copy after creation. rbutCopy offers immediate or scheduled
	 * copy; rbutCopy[1] being selected drives the schedule dialog, the summary's schedule rows and
	 * VCVMDatabase.setScheduleEnabled.
	 */
	JRadioButton[] rbutSync;
	JRadioButton[] rbutCopy;
	ButtonGroup groupRbut = new ButtonGroup();
	ButtonGroup groupRbutCpy = new ButtonGroup();
	/**
	 * Icons shared by every radio button, loaded in jbInit from the parent's image set.
	 */
	Icon rb, rbs, rbp, rbr, rbrs;
	/**
	 * Formats the schedule start time for the summary; the English locale keeps day and month
	 * names independent of the default locale.
	 */
	SimpleDateFormat DATE_FMT = new SimpleDateFormat(
	           "EEE, MMM dd HH:mm:ss yyyy", Locale.ENGLISH);
	
	/**
	 * Set at step 1 when the selected source volume has no SMS yet. setCreateStart makes its own
	 * check and creates the SMS when needed.
	 */
	boolean createSrcSMS = false;
	boolean createSrcSAS = false;
	boolean createTargetSMS = false;
	boolean createTargetSAS = false;
	/**
	 * Step number shown to the user, separate from the step index. show receives it as
	 * nextStepIdx, and the navigation code raises or lowers it alongside the index.
	 */
	private int showStep = 1;
	private String showStepStr = "";
	
	private VCVMPane vcvmPane;
	/**
	 * True while the incremental recovery checkbox must stay locked. MouseOnPartition recomputes
	 * it on each target click at step 2, and the async checkbox action reads it to decide whether
	 * the box may be enabled.
	 */
	private boolean bForcedIR = true;
	private JCheckBox jCheckBoxIncrementalRecovery;
	ChooseDeviceDialog chooseDeviceDialog;

    // --------------------------------------------------------------
	// ****************** Constructor **************//
	// --------------------------------------------------------------
	public CreateSplitMirrorFrame(MainFrame parent, VCVMPane vcvmPane, int type) {
		// The Step type argument here is the show type; show replaces it with TYPE_LOCAL or
		// TYPE_REMOTE before any navigation reads it.
		super(parent, "", true, false);
		this.parent = parent;
		ruleDialogVCSch = new RuleDialogVC(parent, 1, 2);
		this.step = new Step(type);
		this.vcvmPane = vcvmPane;
		msg = this.parent.msg;

		// Closing the window goes through closeFrame, so the remote connection is closed and the
		// shared target device is cleared.
		this.addWindowListener(new WindowAdapter() {
			@Override
            public void windowClosing(WindowEvent e) {
				CreateSplitMirrorFrame.this.closeFrame();
			}
		});
		// Labels are applied twice: jbInit sets them, then setText sets them again. This restores
		// the async checkbox label after setAction in jbInit replaces its text with the unnamed
		// action's name. Any exception is only logged.
		try {
			jbInit();
			setText();// Set localized text
		} catch (Exception e) {
			Tool.printDebugMsg(e);
			e.printStackTrace();
		}

	}

	// --------------------------------------------------------------
	// ****************** closeFrame **************//
	// --------------------------------------------------------------
	public void closeFrame() {
		// Resets the shared VCVMDatabase target so a later run of the wizard does not pick up this
		// run's target device.
		params = null;
		VCVMDatabase.setTargetDevice(null);
		
		// A close failure is only logged; the field is still cleared before dispose.
		if (remoteDev != null) {
			try {
				remoteDev.close();
			} catch (AgentException e) {
				e.printStackTrace();
			}
			remoteDev = null;
		}
		dispose();
	}

	// --------------------------------------------------------------
	// ******************Object Initial setting *****//
	// --------------------------------------------------------------
	private void jbInit() throws Exception {

		// Builds the fixed layout: jPanel1 stacks the step label, the partition group box and the
		// option panel. show later removes and re-adds these children for each step.
		summaryPane.setBackground(MainFrame.mainBackground);
		summaryPane.setLayout(new BorderLayout());

		priorityComboBox = new PriorityComboBox();
		labPriority
				.setText(parent.getProperty("SplitMirror_LabelPriority") + " :");// Priority
		labName.setText(parent.getProperty("SplitMirror_LabelName") + " :");// pair name

		/* ******** radio button *********** */
        rb = parent.getImageIcon("radioButton_none");
        rbs = parent.getImageIcon("radioButton_select");
        rbp = parent.getImageIcon("radioButton_press");
        rbr = parent.getImageIcon("radioButton_mouseIn");
        rbrs = parent.getImageIcon("radioButton_mouseInAndSelect");

        radioPane.setOpaque(true);
        radioPane.setLayout(new FlowLayout());
        radioPane.setBackground(MainFrame.secondBackground);
        
        copyRadioPane.setOpaque(true);
        copyRadioPane.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 5));
        copyRadioPane.setBackground(MainFrame.secondBackground);
        
        cboxPane.setOpaque(true);
        cboxPane.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
		
		namePane.setLayout(new FlowLayout(FlowLayout.LEFT));
		namePane.setBackground(MainFrame.secondBackground);
		
		priorityPane.setLayout(new FlowLayout(FlowLayout.LEFT));
		priorityPane.setBackground(MainFrame.secondBackground);
		
		asyncPane.setLayout(new BoxLayout(asyncPane, 1));
		asyncPane.setBackground(MainFrame.secondBackground);
		
		cboxPane.setBackground(MainFrame.secondBackground);
		
		// Two sync radios and two copy radios, each pair in its own ButtonGroup, so only one radio
		// of each pair can be selected at a time.
		rbutSync = new JRadioButton[2];
		for (int i = 0; i < rbutSync.length; i++) {
			rbutSync[i] = new JRadioButton();
			rbutSync[i].setBackground(MainFrame.secondBackground);
			rbutSync[i].setIcon(rb);
			rbutSync[i].setPressedIcon(rbp);
			rbutSync[i].setRolloverIcon(rbr);
			rbutSync[i].setRolloverSelectedIcon(rbrs);
			rbutSync[i].setSelectedIcon(rbs);
			groupRbut.add(rbutSync[i]);
		}

		rbutCopy = new JRadioButton[2];// Schedule

		for (int i = 0; i < rbutCopy.length; i++) {
			rbutCopy[i] = new JRadioButton();
			rbutCopy[i].setBackground(MainFrame.secondBackground);
			rbutCopy[i].setIcon(rb);
			rbutCopy[i].setPressedIcon(rbp);
			rbutCopy[i].setRolloverIcon(rbr);
			rbutCopy[i].setRolloverSelectedIcon(rbrs);
			rbutCopy[i].setSelectedIcon(rbs);
			groupRbutCpy.add(rbutCopy[i]);
			copyRadioPane.add(rbutCopy[i]);
		}
		
		rbutSync[0].setText(parent
				.getProperty("SplitMirror_Msg_StartSyncAfterCreation"));
		rbutSync[1].setText(parent
				.getProperty("SplitMirror_Msg_StartCopyAfterCreation"));

		rbutCopy[0].setText(parent
				.getProperty("SplitMirror_RadioImmediate"));
		rbutCopy[1].setText(parent
				.getProperty("SplitMirror_RadioSchedule"));
		/* ******** radio button *********** */
		jLabStep.setFont(new java.awt.Font("SansSerif", Font.BOLD, 13));
		jPanel1.setLayout(verticalFlowLayout2);
		verticalFlowLayout2.setAlignment(VerticalFlowLayout.TOP);
		jPanel1.setBackground(MainFrame.mainBackground);
		// The dialog hides rather than disposes on close; windowClosing also calls closeFrame,
		// which disposes it.
		this.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		// OK and Next share one listener; createSAS_actionPerformed branches on the current
		// logical step.
		jButtonOK.addActionListener(new CreateSplitMirrorFrame_createSAS_actionAdapter(this));
		grpBoxSMS.setFont(new Font("SansSerif", 0, 11));
		grpBoxSummary.setFont(new Font("SansSerif", 0, 11));
		flowLayout1.setAlignment(FlowLayout.LEFT);
		flowLayout1.setHgap(5);
		butPanel.setLayout(flowLayout4);
		flowLayout4.setAlignment(FlowLayout.RIGHT);
		jPanel3.setLayout(new BorderLayout());

		butPanel.setBackground(MainFrame.secondBackground);
		jPanelOption.setBackground(MainFrame.secondBackground);
		jPanel3.setBackground(MainFrame.secondBackground);
		
		flowLayout4.setAlignment(FlowLayout.RIGHT);
		this.getContentPane().setBackground(MainFrame.mainBackground);

		jButtonPre.setBackground(MainFrame.buttonColor);
		jButtonOK.setBackground(MainFrame.buttonColor);
		jButtonCancel.setBackground(MainFrame.buttonColor);

		this.getContentPane().add(jPanel1, BorderLayout.CENTER);
		grpBoxSMS.setLayout(new BorderLayout());
		// getPartPane creates the partition pane lazily. The same instance serves source and
		// target selection and is reloaded with reinitModel for each step.
		grpBoxSMS.add(getPartPane(), BorderLayout.CENTER);
		
		jPanel1.add(jLabStep, null);
		jPanel1.add(grpBoxSMS, null);
        jPanel1.add(jPanelOption, null);

		grpBoxSMS.setOpaque(true);
		grpBoxSummary.setOpaque(true);
		grpBoxSummary.setLayout(new BorderLayout());

		txtFildName.setPreferredSize(new Dimension(120, 23));
		priorityComboBox.setPreferredSize(new Dimension(110, 23));
		
		namePane.add(labName);
		namePane.add(txtFildName);
		
		priorityPane.add(labPriority);
		priorityPane.add(priorityComboBox);
		
		cboxPane.add(namePane);
		cboxPane.add(priorityPane);

		copyRadioPane.add(asyncPane);
		// The initial-copy checkbox starts hidden and selected. show makes it visible only for
		// volume mirror at step 2, and its state becomes VCVMDatabase.setInitCopy at creation.
		chkEnableInitCopy.setVisible(false);
		chkEnableInitCopy.setText(parent.getProperty("SplitMirror_ChkBoxEnableInitCopy"));
		chkEnableInitCopy.setBackground(MainFrame.secondBackground);
		chkEnableInitCopy.setSelected(true);
		chkAsyncVolumeMirror.setText(parent
				.getProperty("SplitMirror_ChkBoxAsyncVolumeMirror"));
		chkAsyncVolumeMirror.setBackground(MainFrame.secondBackground);
		chkAsyncVolumeMirror.setSelected(false);
		chkAsyncVolumeMirror.setSelected(false);
		// Each toggle forces incremental recovery on and enables that box only when async is on
		// and bForcedIR is false. Compression is re-evaluated: it becomes enabled only for async
		// to a connected remote device where both controllers pass
		// ToolLib.isSupportRemoteAsyncCompress, and it is unchecked again on every toggle.
		// Example: async on with a local target leaves compression disabled.
		chkAsyncVolumeMirror.setAction(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
                getJCheckBoxIncrementalRecovery().setSelected(true);

				if (chkAsyncVolumeMirror.isSelected()) {
					getJCheckBoxIncrementalRecovery().setEnabled(!bForcedIR);
				} else {
					getJCheckBoxIncrementalRecovery().setEnabled(false);
				}
				chkAsyncCompress.setEnabled(false);
				if (chkAsyncVolumeMirror.isSelected()
						&& bTargetRemote
						&& remoteDev != null
						&& ToolLib.isSupportRemoteAsyncCompress(remoteDev)
						&& ToolLib.isSupportRemoteAsyncCompress(parent
								.getCurrentDevice().realDevice)) {
					chkAsyncCompress.setEnabled(true);
				}
				chkAsyncCompress.setSelected(false);
			}
		});
		chkAsyncCompress.setText(parent
				.getProperty("SplitMirror_ChkBoxAsyncCompress"));
		chkAsyncCompress.setBackground(MainFrame.secondBackground);
		// The left inset of 20 indents the compression and recovery options under the async
		// checkbox.
		chkAsyncCompress.setBorder(BorderFactory.createEmptyBorder(0,20,0,0));
		chkAsyncCompress.setSelected(false);
		chkAsyncCompress.setEnabled(false);

		asyncPane.add(chkAsyncVolumeMirror);
		asyncPane.add(chkAsyncCompress);
        asyncPane.add(getJCheckBoxIncrementalRecovery());

        radioPane.add(rbutSync[0]);
        radioPane.add(rbutSync[1]);
        
        sasPane.setOpaque(true);
        sasPane.setLayout(new BorderLayout());
        sasPane.setBackground(MainFrame.mainBackground);

		smpCfgPane.setOpaque(true);
        smpCfgPane.setLayout(vflowLayout1);
        smpCfgPane.setBackground(MainFrame.mainBackground);
		// Previous stays hidden until show reaches a step that can go back.
		jButtonPre.setText("< "
				+ parent.getProperty("SplitMirror_ButtonPre"));
		jButtonPre.addActionListener(new CreateSplitMirrorFrame_jButtonPre_actionAdapter(this));
		jButtonCancel.setText(parent.getProperty("hostLunMapFrameCancelButton"));
		jButtonCancel.addActionListener(new CreateSplitMirrorFrame_jButtonCancel_actionAdapter(this));
		jButtonPre.setVisible(false);
		jPanel3.add(butPanel, BorderLayout.EAST);
		jPanel3.add(copyRadioPane, BorderLayout.WEST);
		jPanelOption.add(cboxPane, null);
		jPanelOption.add(jPanel3, null);
        // The copy radio row becomes visible only at step 2 in show.
        copyRadioPane.setVisible(false);


		JPanel strutPane = new JPanel();
		strutPane.setSize(new Dimension(30, 10));
		strutPane.setBackground(MainFrame.secondBackground);
		
		butPanel.add(strutPane, null);
		butPanel.add(jButtonPre, null);
		butPanel.add(jButtonOK, null);
		butPanel.add(jButtonCancel, null);

		this.TextFieldsLayout.setAlignment(FlowLayout.CENTER);

		// When <ESC> typed, dialog is hidden
		KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
		// Escape only hides the dialog. closeFrame is not called, so the remote device and the
		// VCVMDatabase target are left as they are.
		AbstractAction escapeAction = new AbstractAction() {
			private static final long serialVersionUID = 9080737194874294861L;

			public void actionPerformed(ActionEvent e) {
				CreateSplitMirrorFrame.this.setVisible(false);
			}
		};

		this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(key, "ESCAPE");
		this.getRootPane().getActionMap().put("ESCAPE", escapeAction);

		// show on center of screen
		this.setLocationRelativeTo(null);
		// Resizing is allowed only when os.name, upper-cased, starts with LINUX or SUNOS.
		if ((System.getProperty("os.name").toUpperCase().startsWith("LINUX")) ||
				(System.getProperty("os.name").toUpperCase().startsWith("SUNOS"))) {
			this.setResizable(true);
		} else {
			this.setResizable(false); // Disable Resize function.
		}
	}

    /**
     * Lazily creates the incremental recovery checkbox, so the async action, show and
     * MouseOnPartition all use one instance; jbInit's call adds it to asyncPane.
     */
    private JCheckBox getJCheckBoxIncrementalRecovery() {
        if (jCheckBoxIncrementalRecovery == null) {
            jCheckBoxIncrementalRecovery = new JCheckBox();
            jCheckBoxIncrementalRecovery.setText(parent.getProperty("createVCVM_option_SupportIncrementalRecovery"));
            jCheckBoxIncrementalRecovery.setBackground(MainFrame.secondBackground);
            jCheckBoxIncrementalRecovery.setBorder(BorderFactory.createEmptyBorder(0,20,0,0));
        }
        return jCheckBoxIncrementalRecovery;
    }

    /**
     * Records src as the wizard source in VCVMDatabase, together with the current device and the
     * partition pane's selected index. The loop stops at the first SAS whose uid equals src's SAS
     * uid.
     */
    public void createSrcDataStep1(DummyBAT src) throws Exception {
		int srcPPartIdx = 0;
		int srcSPartIdx = 0;
		Iterator<DummySAS> iter = parent.getCurrentDevice().SASs.values()
				.iterator();
		while (iter.hasNext()) {
			DummySAS dummysas = iter.next();
			if (dummysas.getRealSAS().getSASUid() == src.getRealBAT()
					.getSASUid()) {
				DummySASMediaExtent me = (DummySASMediaExtent) dummysas.getBelongMediaExtent().get(0);
				me.getRealSASMediaExtent().getLdLvId();
                me.getRealSASMediaExtent().getPartitionIndex();
				break;
			}

		}

		VCVMDatabase.setSrcDevice(parent.getCurrentDevice().realDevice); // Set Src Device

		VCVMDatabase.setSrcObject(src.getRealBAT());
        VCVMDatabase.setSrcPartitionIdx(getPartPane().getSelectVolumeIndex());
	}
    
    /**
     * Rebuilds the summary read-out from VCVMDatabase and the form fields. The target size comes
     * from remoteDev when bTargetRemote is set, otherwise from the current device, using the
     * target ID in pool.
     */
    private void initSummaryPanel() {
        String strType = "";
        // Type text depends on mirror_option and on whether the target is remote; any other option
        // leaves it empty.
        if (mirror_option == 1) {
        	strType = bTargetRemote ? parent.getProperty("RemoteReplication_Summary_TypeMirror") : parent.getProperty("SplitMirror_Summary_TypeMirror");
        } else if (mirror_option == 2) {
        	strType = bTargetRemote ? parent.getProperty("RemoteReplication_Summary_TypeCopy") : parent.getProperty("SplitMirror_Summary_TypeCopy");
        }
        
		DefaultProperty dp = new DefaultProperty();
		dp.setDisplayName(parent.getProperty("SplitMirror_Summary_Type"));
		dp.setValue(strType);
		dp.setEditable(false);

		BAT src = (BAT) VCVMDatabase.getSrcObject();
		long targetPoolId = VCVMDatabase.getTargetIDInPool();
		long targetCap = bTargetRemote ? remoteDev
				.getBATObject(targetPoolId).getSize() : parent
				.getCurrentDevice().realDevice.getBATObject(
				targetPoolId).getSize();
		data = null;
		data = new Bean();

		Bean selectedFileBean = data;

		selectedFileBean.setType(strType);
		selectedFileBean.setPairName(txtFildName.getText());
        // Shows Supported or Not Supported from the recovery flag stored at step 2.
        selectedFileBean.setIncreamentalRecovery(VCVMDatabase.getIncrementalRecovery() ? "Supported" : "Not Supported");
		
        // For TYPE_COPY_BAT the source is shown by its BAT uid in upper-case hex; for example uid
        // 0x1f40 becomes 1F40. Otherwise pool ID, partition index and formatted size are shown.
        // BeanBeanInfo picks matching rows from the same static showType.
        if (showType == CreateSplitMirrorFrame.TYPE_COPY_BAT) {
            // Media ID
            selectedFileBean.setMediaId(Long.toHexString(src.getBATUid())
                    .toUpperCase());
        } else {
            // Pool LdLvId
            selectedFileBean.setSrcLdLvId(Long.toHexString(
                    VCVMDatabase.getSrcPoolID()).toUpperCase());
            // Partition
            selectedFileBean.setSrcPartition(String.valueOf(VCVMDatabase.getSrcPartitionIdx()));
            // Size
            selectedFileBean.setSrcSize(Tool.getSizeUnitString(src.getSize()));
        }
        // The destination device ID is filled only for remote targets, matching the extra row
        // BeanBeanInfo adds when bTargetRemote is set.
        if (bTargetRemote) {
            selectedFileBean.setDestDeviceId(Integer.toString(remoteDev.uid));
        }
		selectedFileBean.setDestLdLvId(Long.toHexString(
				VCVMDatabase.getTargetPoolID()).toUpperCase()); // Pool
		selectedFileBean.setDestPartition(String.valueOf(VCVMDatabase.getTargetPartitionIdx()));
		selectedFileBean.setDestSize(Tool.getSizeUnitString(targetCap));
		// Schedule rows show the rule dialog's name and start time only when the option is copy,
		// ToolLib.isNdmpConnected holds for the source and the schedule radio is selected. In
		// every other case both read N/A.
		if (mirror_option == 2 && ToolLib.isNdmpConnected(parent, VCVMDatabase.getSrcIDInPool()) && rbutCopy[1].isSelected()) {
			selectedFileBean.setScheName(ruleDialogVCSch.getScheduleName());
			selectedFileBean.setScheStart(DATE_FMT.format(ruleDialogVCSch.getOnTime()));
		} else {
			selectedFileBean.setScheName("N/A");
			selectedFileBean.setScheStart("N/A");
		}

        // A fresh sheet is built on each call. Categories and properties keep the order
        // BeanBeanInfo declares them in, because sorting is off.
        sheet = new PropertySheetPanel();
        sheet.setMode(PropertySheetPanel.VIEW_AS_CATEGORIES);
        sheet.setSortingCategories(false);
        sheet.setSortingProperties(false);
        sheet.setRestoreToggleStates(true);
        sheet.setToolBarVisible(false);
        sheet.setDescriptionVisible(false);

        sheet.setEditorFactory(null);
        // Unbinding first removes the old listener from the previous sheet and clears its
        // properties before the new binder reads the new Bean.
        if (binder != null) {
            binder.unbind();
            binder = null;
        }

        binder = new BeanBinder(data, sheet);
        // summaryPane and grpBoxSummary are emptied and refilled, so repeated visits to the
        // summary step show only the latest sheet.
        summaryPane.removeAll();
        summaryPane.add(sheet, BorderLayout.CENTER);
        
        grpBoxSummary.removeAll();
        grpBoxSummary.add(summaryPane, BorderLayout.CENTER);
    }
    
	/**
	 * Builds the step heading from the SplitMirror_StepIdx template, replacing #INDEX# with
	 * nextStepIdx and #DESC# with a text chosen by step index. Remote indices 1, 2 and 3 describe
	 * source, remote choice and target; local indices 1 and 2 describe source and target. Any
	 * other index gives an empty description.
	 */
	private void initStepStr(int nextStepIdx, int stepIdx) {
		this.showStep = nextStepIdx;
		String desc = "";
		if (step.type == Step.TYPE_REMOTE) {
			String tmpDesc = "";
			switch (stepIdx) {
			case 1:
				tmpDesc = parent.getProperty("DSChooseSourceVol");
				break;
			case 2:
				tmpDesc = parent.getProperty("DSDecideRemote");
				break;
			case 3:
				tmpDesc = parent.getProperty("DSChooseTargetVol");
				// At remote index 3 the heading adds the remote device's model, name, IP and uid
				// on a second HTML line, so remoteDev must already be connected, as it is when
				// remoteProcess shows that index after logging in.
				tmpDesc += "<BR>&nbsp;&nbsp;&nbsp;Model:"
						+ remoteDev.getModelName() + ", Name: "
						+ remoteDev.getControllerName() + ", IP Address: "
						+ remoteDev.getAgent().ip + ", ID: " + remoteDev.uid;				
				break;
			}
			
			desc += tmpDesc;
		}
		else {
			switch (stepIdx) {
			case 1:
				desc += parent.getProperty("DSChooseSourceVol");
				break;
			case 2:
				desc += parent.getProperty("DSChooseTargetVol");
				break;
			}
		}
		showStepStr = parent.getProperty("SplitMirror_StepIdx").replaceAll("#INDEX#", String.valueOf(showStep))
				.replaceAll("#DESC#", desc);
		jLabStep.setText(showStepStr);
	}

	/**
	 * Main navigation entry. It resets the option panels, stores the step index and mode, then
	 * sets titles, labels, partition pane content and visible options for the logical step, and
	 * ends by packing and showing the dialog. stepIdx is an index into Step's sequence, while
	 * nextStepIdx is the number printed in the heading.
	 */
	public void show(boolean bTargetRemote, int showType, int stepIdx, int mirrorOption, int nextStepIdx) {
		// The option panels are rebuilt first because copy steps may have moved cboxPane into
		// jPanel3 on an earlier call.
		jPanel3.removeAll();
		jPanel3.add(butPanel, BorderLayout.EAST);
		jPanel3.add(copyRadioPane, BorderLayout.WEST);
		
		jPanelOption.removeAll();
		jPanelOption.add(cboxPane, null);
        jPanelOption.add(jPanel3, null);
		
		// Step must be reinitialised before initStepStr and the switch below, both of which read
		// the new index and type.
		this.step.reinit(stepIdx, bTargetRemote ? Step.TYPE_REMOTE : Step.TYPE_LOCAL);
		initStepStr(nextStepIdx, stepIdx);
		usedPart = false;
		this.showType = showType;
		this.bTargetRemote = bTargetRemote;
		this.mirror_option = mirrorOption;
		
		// VCVMDatabase carries the copy/mirror choice to the license checks and to setCreateStart;
		// option 2 means volume copy.
		VCVMDatabase.setVolumeCopy(mirror_option == 2);
		String namePrefix = "";
		int idx = 0;
		grpBoxSummary.setPreferredSize(new Dimension(430, 265));
		if (grpBoxSummary.isVisible()) {
			jPanel1.removeAll();
			jPanel1.add(jLabStep, null);
			jPanel1.add(grpBoxSMS, null);
        }
        jPanel1.add(jPanelOption, null);
		// Any earlier partition selection is cleared so a stale volume does not carry into the
		// next page.
		getPartPane().unSelectLdLv();
		
		cboxPane.setVisible(true);

        copyRadioPane.setVisible(false);
		
		// The switch is on the static showType just assigned, then on the logical step from Step,
		// so in a remote run index 2 reaches case 100.
		switch (this.showType) {
		case TYPE_CREATE_SMS:
			this.setTitle(parent
					.getProperty("SplitMirror_CreateSMSFrameTitle"));
			jLabStep.setVisible(false);
			jButtonPre.setVisible(false);
			jButtonOK.setText(parent
					.getProperty("SplitMirror_ButtonOK"));// OK
			cboxPane.setVisible(false);
			break;
		case TYPE_CREATE_SMP:
            jLabStep.setVisible(true);
			switch (this.step.getStep()) {
			case 1:
				grpBoxSMS.setLabel(parent.getProperty("SplitMirror_LDLVForSMS"));
				jButtonPre.setVisible(false);
				// Step 1 lists the current local device's volumes, matching the source device that
				// the Next handler records.
				getPartPane().reinitModel(parent.getCurrentDevice().realDevice);
				if (mirror_option == 1) {
					this.setTitle(bTargetRemote ? parent
							.getProperty("RemoteReplication_FrameTitle_VMStep1")
							: parent
									.getProperty("SplitMirror_FrameTitleStep1"));
				} else if (mirror_option == 2) {
					this.setTitle(bTargetRemote ? parent
							.getProperty("RemoteReplication_FrameTitle_VCStep1")
							: parent
									.getProperty("SplitMirror_FrameTitleVolCopyStep1"));
				}
				jButtonOK.setText(parent
						.getProperty("SplitMirror_ButtonNext")
						+ " >"); // "Next" >
				cboxPane.setVisible(false);
				
				jPanel1.removeAll();
				jPanel1.add(jLabStep, null);
				jPanel1.add(grpBoxSMS, null);
				jPanel1.add(jPanelOption, null);
				jPanel1.revalidate();
				jPanel1.repaint();
				
				break;
			case 2:
				// Initial copy is checked again on every visit to step 2.
				chkEnableInitCopy.setSelected(true);
				if (this.mirror_option == 1) {
					
					if (bTargetRemote) {
						// The default name is the property prefix followed by the row count of the
						// relevant pair table; for example, with two pairs listed the name ends in
						// " 2".
						int copyCount = parent.remoteReplicationPane.getJTableMirrorPair().getRowCount();
						getPartPane().reinitModel(remoteDev);
						namePrefix = parent.getProperty("RemoteReplication_RemoteMirrorName") + " " + copyCount;
						this.setTitle(parent.getProperty("RemoteReplication_FrameTitle_VMStep2"));
                        // For remote mirror the incremental recovery box is shown selected and
                        // disabled; MouseOnPartition may enable it once a target is clicked and
                        // async is on.
                        getJCheckBoxIncrementalRecovery().setEnabled(false);
                        getJCheckBoxIncrementalRecovery().setSelected(true);
                        getJCheckBoxIncrementalRecovery().setVisible(true);
					} else {
						int copyCount = parent.volumeCopyMirrorPane.getJTableMirrorPair().getRowCount();
						getPartPane().reinitModel(parent.getCurrentDevice().realDevice);
						namePrefix = parent.getProperty("SplitMirror_VolumeMirrorName") + " " + copyCount;
						this.setTitle(parent.getProperty("SplitMirror_FrameTitleStep2"));
                        getJCheckBoxIncrementalRecovery().setEnabled(false);
                        getJCheckBoxIncrementalRecovery().setSelected(true);
                        getJCheckBoxIncrementalRecovery().setVisible(false);
					}
					// Mirror mode shows the async options but hides the immediate and schedule
					// radios inside copyRadioPane.
					chkEnableInitCopy.setVisible(true);
					chkAsyncVolumeMirror.setSelected(false);
					chkAsyncCompress.setSelected(false);
					chkAsyncCompress.setEnabled(false);
					copyRadioPane.setVisible(true);
					for (int i = 0; i < rbutCopy.length; i++) {
						rbutCopy[i].setVisible(false);
					}
					asyncPane.setVisible(true); 
				} else if (this.mirror_option == 2) {
					if (bTargetRemote) {
						int copyCount = parent.remoteReplicationPane.getJTableMirrorPair().getRowCount();
						getPartPane().reinitModel(remoteDev);
						namePrefix = parent.getProperty("RemoteReplication_RemoteCopyName") + " " + copyCount;
						this.setTitle(parent.getProperty("RemoteReplication_FrameTitle_VCStep2"));
					} else {
						int copyCount = parent.volumeCopyMirrorPane.getJTableMirrorPair().getRowCount();
						getPartPane().reinitModel(parent.getCurrentDevice().realDevice);
						namePrefix = parent.getProperty("SplitMirror_VolumeCopyName") + " " + copyCount;
						this.setTitle(parent.getProperty("SplitMirror_FrameTitleVolCopyStep2"));
					}

					copyRadioPane.setVisible(true);
					// When ToolLib.isNdmpConnected is false for the source, jPanelOption is
					// reduced to jPanel3, with cboxPane taking the west slot in place of the copy
					// radios. The opening lines of show undo this on the next call.
					if (!ToolLib.isNdmpConnected(parent, VCVMDatabase.getSrcIDInPool())) {
						jPanelOption.removeAll();
						jPanelOption.add(jPanel3, null);
						jPanel3.removeAll();
						jPanel3.add(butPanel, BorderLayout.EAST);
						jPanel3.add(cboxPane, BorderLayout.WEST);
					}
					// Copy radios are visible only when ToolLib.isNdmpConnected holds for the
					// source.
					for(int i = 0; i < rbutCopy.length; i++) {
						rbutCopy[i].setVisible(ToolLib.isNdmpConnected(parent, VCVMDatabase.getSrcIDInPool()));
					}
					asyncPane.setVisible(false);
					chkEnableInitCopy.setVisible(false);
                    getJCheckBoxIncrementalRecovery().setEnabled(false);
                    getJCheckBoxIncrementalRecovery().setSelected(true);
                    getJCheckBoxIncrementalRecovery().setVisible(false);
					chkAsyncVolumeMirror.setSelected(false);
					chkAsyncCompress.setSelected(false);
					chkAsyncCompress.setEnabled(false);

				}
				txtFildName.setText(namePrefix);

				// Defaults: Medium priority (index 1, which setCreateStart maps to priority 3),
				// immediate copy and the first sync radio.
				priorityComboBox.setSelectedIndex(1);
				rbutCopy[0].setSelected(true);
				rbutSync[0].setSelected(true);

				String str = parent
						.getProperty("SplitMirror_LDLVForTargetSMS");
				grpBoxSMS.setLabel(str);
				jButtonPre.setVisible(true);
				jButtonOK.setText(parent
						.getProperty("SplitMirror_ButtonNext")
						+ " >"); // "Next" >

				jPanel1.removeAll();
				jPanel1.add(jLabStep, null);
				jPanel1.add(grpBoxSMS, null);
				jPanel1.add(jPanelOption, null);
				jPanel1.revalidate();
				jPanel1.repaint();

				break;
			case 3:
				if (this.mirror_option == 1) {
					this.setTitle(bTargetRemote ? parent
							.getProperty("RemoteReplication_FrameTitle_VMSummary")
							: parent
									.getProperty("SplitMirror_FrameTitleSummary"));
				} else if (this.mirror_option == 2) {
					this.setTitle(bTargetRemote ? parent
							.getProperty("RemoteReplication_FrameTitle_VCSummary")
							: parent
									.getProperty("SplitMirror_FrameTitleVolCopySummary"));
				}

				// Summary step. This heading replaces the one set by initStepStr, and
				// initSummaryPanel must run before grpBoxSummary is placed into jPanel1.
				jLabStep.setText(parent
						.getProperty("SplitMirror_StepSummary")); // Summary
				jButtonOK.setText(parent
						.getProperty("SplitMirror_ButtonOK")); // OK
				jButtonPre.setVisible(true);
				cboxPane.setVisible(false);
				initSummaryPanel();
                
            	jPanel1.removeAll();
            	jPanel1.add(jLabStep, null);
            	jPanel1.add(grpBoxSummary, null);
            	jPanel1.add(jPanelOption, null);
            	jPanel1.revalidate();
            	jPanel1.repaint();

				break;
			// Step 100 exists only in the remote sequence. If remoteProcess returns -1, the dialog
			// stays hidden and show returns before pack.
			case 100:
				if (remoteProcess() == -1) {
					this.setVisible(false);
					return;
				}
				break;
			default:
				break;
			}
			
			break;
			
		case TYPE_COPY_BAT:
			switch (this.step.getStep()) {
			// Target selection for TYPE_COPY_BAT, set up like the copy case of TYPE_CREATE_SMP.
			// Previous stays hidden because this show type has no step-1 page.
			case 2:
				int copyCount = parent.volumeCopyMirrorPane.getJTableMirrorPair().getRowCount();
				if (bTargetRemote) {
					getPartPane().reinitModel(remoteDev);
					namePrefix = parent.getProperty("RemoteReplication_RemoteCopyName") + " " + copyCount;
					this.setTitle(parent.getProperty("RemoteReplication_FrameTitle_VCStep2"));
				} else {
					getPartPane().reinitModel(parent.getCurrentDevice().realDevice);
					namePrefix = parent.getProperty("SplitMirror_VolumeCopyName") + " " + copyCount;
					this.setTitle(parent.getProperty("SplitMirror_FrameTitleVolCopyStep2"));
				}
				txtFildName.setText(namePrefix);
				jLabStep.setVisible(true);
				priorityComboBox.setSelectedIndex(1);
				jButtonOK.setText(parent
						.getProperty("SplitMirror_ButtonNext")
						+ " >"); // "Next" >
				jButtonPre.setVisible(false);
				cboxPane.setVisible(true);

				if (!ToolLib.isNdmpConnected(parent, VCVMDatabase.getSrcIDInPool())) {
					jPanelOption.removeAll();
					jPanelOption.add(jPanel3, null);
					jPanel3.removeAll();
					jPanel3.add(butPanel, BorderLayout.EAST);
					jPanel3.add(cboxPane, BorderLayout.WEST);
				}

				jPanel1.removeAll();
				jPanel1.add(jLabStep, null);
				jPanel1.add(grpBoxSMS, null);
				jPanel1.add(jPanelOption, null);
				jPanel1.revalidate();
				jPanel1.repaint();

				copyRadioPane.setVisible(true);
				for (int i = 0; i < rbutCopy.length; i++) {
					rbutCopy[i].setVisible(ToolLib.isNdmpConnected(parent, VCVMDatabase.getSrcIDInPool()));// Volume Copy Only
				}
				asyncPane.setVisible(false);
				rbutCopy[0].setSelected(true);
				rbutSync[0].setSelected(true);

				break;
			case 3:
				jLabStep.setVisible(true);
				this.setTitle(bTargetRemote ? parent
						.getProperty("RemoteReplication_FrameTitle_VCSummary")
						: parent
								.getProperty("SplitMirror_FrameTitleVolCopySummary"));
				jLabStep.setText(parent
						.getProperty("SplitMirror_StepSummary")); // Summary
				jButtonOK.setText(parent
						.getProperty("SplitMirror_ButtonOK")); // OK
				initSummaryPanel();
				grpBoxSummary.add(summaryPane, BorderLayout.CENTER);

				jPanel1.removeAll();
				jPanel1.add(jLabStep);
				jPanel1.add(grpBoxSummary);
				jPanel1.add(jPanelOption, null);
				jPanel1.revalidate();
				jPanel1.repaint();
				cboxPane.setVisible(false);
				break;
			case 100:
				if (remoteProcess() == -1) {
					this.setVisible(false);
					return;
				}
				break;				
			default:
				break;
			}
			
			break;			
		}

		// pack sizes the dialog to the components added for this step before it is made visible.
		pack();
		validate();
		repaint();
		this.setVisible(true);
	}
	
	/**
	 * Runs the device-chooser step of the remote sequence. It returns -1 when no remote controller
	 * is listed, when the chooser is closed, or when Next is pressed without a selection.
	 * Otherwise it returns 0 at once, and the next page is shown later by the worker, or straight
	 * away on Back.
	 */
	private int remoteProcess() {
		this.setVisible(false);
		// The index is copied into a final local so the worker and the Back branch can move
		// relative to the chooser step.
		final int iStep = step.stepIdx;
		// A null or one-entry controller list is treated as having no remote controller.
		if (parent.desk.getArgAll() == null
				|| parent.desk.getArgAll().length == 1) {
			// There is not remote controller.
			msg.showMessageDialog(parent
					.getProperty("SplitMirror_Msg_RemoteControllerNotFound"),
					parent.getProperty("MessageTitleWarning"), JOptionPane.WARNING_MESSAGE);

			return -1;
		}

		getChooseDeviceDialog().initialize(parent.desk.getArgAll(), showStepStr);
		getChooseDeviceDialog().setVisible(true);
		if (getChooseDeviceDialog().isClosed()) {
			return -1;// closed
		} else if (getChooseDeviceDialog().isForward()) {
			if (getChooseDeviceDialog().getSelectedDeviceUid() == -1) {
				msg.showMessageDialog(parent
						.getProperty("SplitMirror_Msg_SelectOneDevice"),
						parent.getProperty("MessageTitleWarning"),
						JOptionPane.WARNING_MESSAGE);
				return -1;
			}

			parent.showProgressMessage(parent
					.getProperty("RemoteReplication_Msg_remoteCtlrConnecting"),
					30);
			// Login runs on a worker while the progress message shows. On success it stores
			// remoteDev, loads its volumes into the partition pane and shows the next index with
			// the step number raised by one. On failure it shows an error and leaves the dialog
			// hidden.
			SwingWorker reconnWorker = new SwingWorker() {

				@Override
				public Object construct() {
					// Connect to the remote controller
					try {
						remoteDev = ToolLib.loginAndGetRemoteDevice(parent,
								getChooseDeviceDialog().getSelectedDeviceUid());
						setRemoteDevice(remoteDev);
						getPartPane().reinitModel(remoteDev);
						parent.getProgressMessage().setVisible(false);
						
						show(bTargetRemote, showType, iStep + 1, mirror_option, ++showStep);
						
					} catch (Exception ae) {
						ae.printStackTrace();
						parent.getProgressMessage().setVisible(false);
						msg.showMessageDialog(parent
								.getProperty("RemoteReplication_Msg_remoteCtlrConnectFailed"), parent
								.getProperty("notificationDialogTitle_Error"), JOptionPane.ERROR_MESSAGE);
					} finally {
						parent.getProgressMessage().setVisible(false);
					}

					return this;
				}
			};
			reconnWorker.start();

			// The progress message is made visible after start; every worker path hides it again.
			parent.getProgressMessage().setVisible(true);

		} else if (getChooseDeviceDialog().isBackward()) {
			// Back shows the previous index, which is step 1, the source selection.
			show(bTargetRemote, showType, iStep - 1, mirror_option, --showStep);
		}
		
		return 0;		
	}

	private void setRemoteDevice(Device remoteDev) {
		this.remoteDev = remoteDev;
	}

	private LvPartitionPaneForAssignment getPartPane() {
		if (partPane == null) {
			partPane = new LvPartitionPaneForAssignment(parent);
		}
		return partPane;

	}

    /**
     * Stores the channel map and passes the first channel with SCSI IDs on the requested side to
     * setScsiIdList. Channels with no IDs on that side are skipped; for example, with mapToPrimary
     * true a channel holding only secondary IDs is passed over.
     */
    public void setHostChannelList(HashMap hostchannelidlist, boolean mapToPrimary) {
		this.hostchannelidlist = hostchannelidlist;

		Iterator chIter = hostchannelidlist.entrySet().iterator();
		boolean first = true; // This flag means that this channel is "first".
		while (chIter.hasNext()) {
			Map.Entry entry = (Map.Entry) chIter.next();
			DummyChannel channel = (DummyChannel) entry.getValue();

			// Skip the channel that has no SCSI ID on the requested side.
			if ((channel.pscsiid.isEmpty() && channel.sscsiid.isEmpty())
					|| (mapToPrimary && channel.pscsiid.isEmpty())
					|| (!mapToPrimary && channel.sscsiid.isEmpty()))
				continue;

			DummySCSIID pSCSIID[] = new DummySCSIID[channel.pscsiid.size()];
			DummySCSIID sSCSIID[] = new DummySCSIID[channel.sscsiid.size()];
			channel.pscsiid.values().toArray(pSCSIID);
			channel.sscsiid.values().toArray(sSCSIID);

			// Init the SCSI ID list with the first usable channel.
			if (first) {
				setScsiIdList(channel);
				first = false;

			}

		}

	}

	/**
	 * Records ch as the selected channel and copies its primary and secondary SCSI ID values into
	 * arrays.
	 */
	void setScsiIdList(DummyChannel ch) {
		selectedChannel = ch;

		DummySCSIID[] usedPidlist = new DummySCSIID[ch.pscsiid.size()];
		DummySCSIID[] usedSidlist = new DummySCSIID[ch.sscsiid.size()];
		ch.pscsiid.values().toArray(usedPidlist);
		ch.sscsiid.values().toArray(usedSidlist);
	}

	/**
	 * Moves one index back. At the summary, with schedule chosen and ToolLib.isNdmpConnected true,
	 * it reopens the schedule dialog starting one minute from now: confirming re-shows the summary
	 * with the new rule, cancelling goes back. Example: the local summary is index 3, so Previous
	 * shows index 2, target selection; remote target selection is index 3, so Previous shows index
	 * 2, the device chooser.
	 */
	void jButtonPre_actionPerformed(ActionEvent e) {
		int stepIdx = step.getStep();
		// getIdx turns the logical step back into the sequence index that show expects.
		int type = step.getIdx(stepIdx);
		
		if (stepIdx != 3 || !rbutCopy[1].isSelected() || !ToolLib.isNdmpConnected(parent, VCVMDatabase.getSrcIDInPool()) ) {
			show(bTargetRemote, showType, type - 1, mirror_option, --showStep);
		} else {
			this.setVisible(false);
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.MINUTE, 1);
			ruleDialogVCSch.showNew(parent.getProperty("configSnapshot_scheduleNewSch"), cal.getTime());
			if (ruleDialogVCSch.isReady2Create()) {
				show(bTargetRemote, showType, type, mirror_option, showStep);
			} else {
				show(bTargetRemote, showType, type - 1, mirror_option, --showStep);
			}
		}
		
	}

	void jButtonCancel_actionPerformed(ActionEvent e) {
		closeFrame();
	}

	// Swing Event Listener
	private boolean isSASGroupVisible() {
		// Always false, so the SAS-group checks in SMPParams.setDestParams are skipped.
		return false;
	}

	/**
	 * Handles Next and OK. Step 1 validates and stores the source; step 2 validates the target
	 * plus license, count and pool limits; step 3 copies the options into VCVMDatabase and starts
	 * creation on a worker. Nothing happens for TYPE_CREATE_SMS.
	 */
	void createSAS_actionPerformed(ActionEvent e) {
		int stepIdx = step.getStep();
		if ((showType != TYPE_CREATE_SMP) && (showType != TYPE_COPY_BAT))
			return;

		if (stepIdx == 1) {
			int status = SMPParams.STATUS_OK;
			params = null;
			createSrcSMS = false;
			
			// Nothing happens until a volume is selected in the partition pane.
			BAT selecteVV = getPartPane().getSelectedVV();
			
			if (selecteVV == null) {
				return;
			}
			
			SMS findSrcSMS = ToolLib.getSMSByMediaID(selecteVV.device,
					selecteVV.getBATUid());
			if (findSrcSMS == null) {
				createSrcSMS = true;
			}

			// With no target, setCheckParamsStatus checks only the source. Each of the statuses
			// below shows a warning and keeps the dialog on step 1.
			status = setCheckParamsStatus(selecteVV, null, null);
			if (status == SMPParams.STATUS_SRC_SHUTDOWN) {
				msg
						.showMessageDialog(
								parent
										.getProperty("SplitMirror_Msg_SMSLdLvShutdown")
										+ " .",
								parent
										.getProperty("notificationDialogTitle_Warning"),
								JOptionPane.WARNING_MESSAGE);
				params = null;
				return;
			} else if (status == SMPParams.STATUS_SAS_SHUTDOWN) {
				msg
						.showMessageDialog(
								parent
										.getProperty("SplitMirror_Msg_SASLdLvShutdown")
										+ " .",
								parent
										.getProperty("notificationDialogTitle_Warning"),
								JOptionPane.WARNING_MESSAGE);
				params = null;
				return;
			}else if (status == SMPParams.STATUS_ALREADY_TARGET_SMS) {
				msg
						.showMessageDialog(
								parent
										.getProperty("SplitMirror_Msg_alreadyTargetSMS")
										+ " .",
								parent
										.getProperty("notificationDialogTitle_Warning"),
								JOptionPane.WARNING_MESSAGE);
				params = null;
				return;
			}else if (status == SMPParams.STATUS_SRC_SAS_FAILED) {
				msg
						.showMessageDialog(
								parent
										.getProperty("DSSplitMirror_Msg_SrcSasFailed")
										+ " .",
								parent
										.getProperty("notificationDialogTitle_Warning"),
								JOptionPane.WARNING_MESSAGE);
				params = null;
				return;
			}

			// The source device is the current local device. These values are read later by the
			// target checks, the summary and setCreateStart.
			VCVMDatabase.setSrcDevice(parent.getCurrentDevice().realDevice); // Set Src Device
			VCVMDatabase.setSrcObject(selecteVV);
			VCVMDatabase.setSrcIDInPool(selecteVV.getBATUid());
			VCVMDatabase.setSrcPoolID(selecteVV.getOwnSAS().getSASUid());
            VCVMDatabase.setSrcPartitionIdx(getPartPane().getSelectVolumeIndex());
			// Example: in the local sequence logical step 1 is index 1, so show gets index 2,
			// target selection; in the remote sequence index 2 is step 100, the device chooser.
			int type = step.getIdx(stepIdx);
			this.show(bTargetRemote, showType, type + 1, mirror_option, ++showStep);
		} else if (stepIdx == 2) {
			// A remote target needs a live remoteDev from the chooser step. Incremental recovery
			// follows the checkbox for remote targets and is forced on for local ones.
			if (bTargetRemote) {
				if (remoteDev == null) {
					msg.showMessageDialog(parent
							.getProperty("RemoteReplication_Msg_remoteCtlrConnectFailed"), parent
							.getProperty("notificationDialogTitle_Error"), JOptionPane.ERROR_MESSAGE);
					return;
				}
				VCVMDatabase.setTargetDevice(remoteDev); // Set Target Device
                VCVMDatabase.setIncrementalRecovery(getJCheckBoxIncrementalRecovery().isSelected());
			} else {
				VCVMDatabase.setTargetDevice(parent.getCurrentDevice().realDevice); // Set Target Device
                VCVMDatabase.setIncrementalRecovery(true);
			}

			// With no target selected the dialog stays on this step, although the target device
			// and recovery flag have already been stored.
			if (getPartPane().getSelectedVV() == null) {
				return;
			}
			
			VCVMDatabase.setTargetIDInPool(getPartPane().getSelectedVV()
					.getBATUid());
			VCVMDatabase.setTargetPoolID(getPartPane().getSelectedVV()
					.getOwnSAS().getSASUid());
			VCVMDatabase.setTargetPartitionIdx(getPartPane()
					.getSelectVolumeIndex());
		
			int status = SMPParams.STATUS_OK;
			// targetVV holds the stored source volume; the check compares it with the selected
			// target on the target device.
			BAT targetVV = (BAT)VCVMDatabase.getSrcObject();
			status = setCheckParamsStatus(targetVV, getPartPane().getSelectedVV(), VCVMDatabase.getTargetDevice());

			// A target smaller than the source stops here with its own message.
			if (status == SMPParams.STATUS_DEST_2_SMALL){
				msg.showMessageDialog(
						parent
								.getProperty("SplitMirror_Msg_SrcSMSSizeTooLarge")
								+ " !",
						parent
								.getProperty("notificationDialogTitle_Warning"),
						JOptionPane.WARNING_MESSAGE);
			
				return;
			}
			String str = "";
			if (status == SMPParams.STATUS_ALREADY_TARGET_SMS) {
				str = parent
						.getProperty("SplitMirror_Msg_alreadyTargetSMS");
			} else if (status == SMPParams.STATUS_SAS_2_SMALL) {
				str = parent
						.getProperty("SplitMirror_Msg_SASPartSize2Small")
						+ " .";
			} else if (status == SMPParams.STATUS_DEST_SHUTDOWN) {
				str = parent
						.getProperty("SplitMirror_Msg_SMSLdLvShutdown")
						+ " .";
			} else if (status == SMPParams.STATUS_SAS_SHUTDOWN) {
				str = parent
						.getProperty("SplitMirror_Msg_SASLdLvShutdown")
						+ " .";
			} else if (status == SMPParams.STATUS_SRC_SAS_NOT_EQUAL_SMS_LDLV) {
				str = parent
						.getProperty("SplitMirror_Msg_SASAndSMSLdNotTheSame");
			} else if (status == SMPParams.STATUS_DEST_SAS_SAME_AS_SRC_SAS) {
				str = parent
						.getProperty("SplitMirror_Msg_DestSASSameAsSrc");
			} else if (status == SMPParams.STATUS_DEST_SMS_SAME_AS_SRC_SMS) {
				str = parent
						.getProperty("SplitMirror_Msg_DestSMSSameAsSrc");
			} else if (status == SMPParams.STATUS_DEST_SMS_SAME_AS_SRC_SAS) {
				str = parent
						.getProperty("SplitMirror_Msg_DestSMSSameAsSrcSAS");
			} else if (status == SMPParams.STATUS_DEST_SAS_SAME_AS_SRC_SMS) {
				str = parent
						.getProperty("SplitMirror_Msg_DestSASSameAsSrcSMS");
			} else if (status == SMPParams.STATUS_TARGET_MAPPED) {
				str = parent.getProperty("SplitMirror_Msg_PartMapped");
            } else if (status == SMPParams.STATUS_SAS_ALREADY_SMS) {
                str = parent.getProperty("configSnapshot_createSASUsingSMS");
            } else if (status == SMPParams.STATUS_DEST_ALREADY_SRC) {
                str = parent.getProperty("configSnapshot_createTargetUsingSrc");
            }
			// Only statuses given a message above stop this step; STATUS_OK, and any status
			// without a message here, continue to the license checks.
			if (status != SMPParams.STATUS_OK && !str.equals("")) {
				msg.showMessageDialog(str, parent
						.getProperty("notificationDialogTitle_Warning"),
						JOptionPane.WARNING_MESSAGE);
				
				return;
			}
            
        	Device srcDev = VCVMDatabase.getSrcDevice();
        	Device targetDev = VCVMDatabase.getTargetDevice();
            boolean isLicenseExpired = false;
            // License and count checks depend on the mode: volume copy, async mirror or sync
            // mirror. The last argument is true when source and target uids differ. A failed count
            // check returns without a message here; an expired license shows one of two errors
            // chosen by the same uid test.
            if (srcDev != null && targetDev != null) {
                if (VCVMDatabase.getVolumeCopy()) {
                	isLicenseExpired = !ToolLib.canCreateVC(parent, targetDev, (srcDev.uid != targetDev.uid));
                	if (!ToolLib.checkVolCopyCount(parent, VCVMDatabase.getSrcIDInPool(), (srcDev.uid != targetDev.uid))) return;
                } else if (chkAsyncVolumeMirror.isSelected()) {
                	isLicenseExpired = !ToolLib.canCreateAsyncVM(parent, targetDev, (srcDev.uid != targetDev.uid));
                	if (!ToolLib.checkAsyncCount(parent, VCVMDatabase.getSrcIDInPool(), (srcDev.uid != targetDev.uid))) return;
                } else {
                    isLicenseExpired = !ToolLib.canCreateSyncVM(parent, targetDev, (srcDev.uid != targetDev.uid));
                	if (!ToolLib.checkSyncCount(parent, VCVMDatabase.getSrcIDInPool(), (srcDev.uid != targetDev.uid))) return;
                }
                
                if (isLicenseExpired) {
                    JOptionPane.showMessageDialog(parent, srcDev.uid != targetDev.uid ? parent.getProperty("message_addPoolFailed_License_Single") :
                    	parent.getProperty("message_addPoolFailed_License_Expired"), parent.getProperty("message_title_error"),
                        JOptionPane.ERROR_MESSAGE);
                    return;
                }

                /* Check Pool Usage */
                if (VCVMDatabase.getVolumeCopy()) {
                	// Volume copy checks only the target volume's pool; the mirror branch checks
                	// both source and target pools. Either failure returns.
                	if (!ToolLib.isOwnPoolWithThreshold(parent, targetDev.getBATObject(VCVMDatabase.getTargetIDInPool())))
                		return;
                } else {
        			if (!ToolLib.isOwnPoolWithThreshold(parent, srcDev.getBATObject(VCVMDatabase.getSrcIDInPool())) 
        				|| !ToolLib.isOwnPoolWithThreshold(parent, targetDev.getBATObject(VCVMDatabase.getTargetIDInPool())))
        				return;
                }
            }
		
			parent.getCurrentDevice().getSMSByBATUid(targetVV.getBATUid());
			int type = step.getIdx(stepIdx);
			// Mirror goes straight to the summary. Copy with schedule selected and
			// ToolLib.isNdmpConnected true first opens the schedule dialog starting one minute
			// from now; only a confirmed rule advances, otherwise the same step is shown again.
			if (mirror_option == 1) {
				this.show(bTargetRemote, showType, type + 1, mirror_option, ++showStep);
			} else if (rbutCopy[1].isSelected() && ToolLib.isNdmpConnected(parent, VCVMDatabase.getSrcIDInPool())) {
				this.setVisible(false);
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.MINUTE, 1);
				ruleDialogVCSch.showNew(parent.getProperty("configSnapshot_scheduleNewSch"), cal.getTime());
				if (ruleDialogVCSch.isReady2Create()) {
					this.show(bTargetRemote, showType, type + 1, mirror_option, ++showStep);
				} else {
					this.show(bTargetRemote, showType, type, mirror_option, showStep);// back
				}
			} else {
				this.show(bTargetRemote, showType, type + 1, mirror_option, ++showStep);
			}
		} else if (stepIdx == 3) {
			// OK on the summary: the dialog hides, the form values go into VCVMDatabase and
			// creation runs on a worker.
			this.setVisible(false);
			ArrayList selectedVolList = new ArrayList<>();
			selectedVolList.add((BAT)VCVMDatabase.getSrcObject());
			
            VCVMDatabase.setChosenHost(new ArrayList<>(ToolLib.getHostForFlush(parent, selectedVolList).values()));
        	if (bTargetRemote) {
            	// jumbo frame check
        		Device srcDev = VCVMDatabase.getSrcDevice();
        		Device targetDev = VCVMDatabase.getTargetDevice();
        		
        		// Remote only. Bit 1 of each device's getPage69().getMode() is read; for example
        		// mode 0x0006 gives (0x0006 & 0x0002) >> 1 = 1. A null page counts as 0. If either
        		// side is 1 a jumbo frame warning is shown, but creation continues.
        		int srcMtu = 0;
        		int targetMtu = 0;
        		if (srcDev.getPage69() != null) {
        			srcMtu = (srcDev.getPage69().getMode() & 0x0002) >> 1;
        			if (srcMtu > 0) {
        				srcMtu = 1;
        			}
        		}
        		if (targetDev.getPage69() != null) {
        			targetMtu = (targetDev.getPage69().getMode() & 0x0002) >> 1;
        			if (targetMtu > 0) {
        				targetMtu = 1;
        			}
        		}
        		
        		if (srcMtu == 1 || targetMtu == 1) {
        			msg.showMessageDialog(
        					parent.getProperty("HostSideJumboFrameWarning"),
        					parent.getProperty("message_title_warning"), JOptionPane.WARNING_MESSAGE);
        		}
            }
            // The chosen-host list is set to empty before the worker runs, replacing the list
            // stored above.
            VCVMDatabase.setChosenHost(new ArrayList<>());

			// The combo index 0, 1 or 2 is stored; setCreateStart maps it to priority 1, 3 or 6.
			VCVMDatabase.setPriority(priorityComboBox.getSelectedIndex()); // Priority
			VCVMDatabase.setName(txtFildName.getText()); // Name
			VCVMDatabase.setDescription("");
			VCVMDatabase.setInitCopy(chkEnableInitCopy.isSelected()); // Copy Immediate
			VCVMDatabase.setAsync(chkAsyncVolumeMirror.isSelected());
            // Incremental recovery defaults to on and follows the checkbox only for async pairs to
            // a remote target. Compression needs both the async and the compression boxes checked.
            VCVMDatabase.setIncrementalRecovery(true);
            if (VCVMDatabase.isAsync() && bTargetRemote) {
                VCVMDatabase.setIncrementalRecovery(jCheckBoxIncrementalRecovery.isSelected());
            }
            VCVMDatabase.setCompress(chkAsyncVolumeMirror.isSelected() && chkAsyncCompress.isSelected());
			VCVMDatabase.setScheduleEnabled(rbutCopy[1].isSelected()); // Copy option
			
			parent.showProgressMessage(parent
					.getProperty("createVCVM_msg_creatInProgress"), 20);
			SwingWorker task = new SwingWorker() {
				public Object construct() {
					// srcFull is set when the source pool reports zero available size, and adds a
					// pool-size hint to the failure message.
					int srcFull = 0;
					try {
						SAS ownsas = ((BAT)VCVMDatabase.getSrcObject()).getOwnSAS();
						if (ownsas != null && ownsas.getPoolAvailableSize() == 0) {
							srcFull = 1;
						}
						 
						SMP smp;
						// A non-null SMP means success. A schedule is added for it only for
						// scheduled copies with ToolLib.isNdmpConnected true, and the success
						// message appends any flush message left by lockVolume.
						if ((smp = setCreateStart()) != null) {
					        if (ToolLib.isNdmpConnected(parent, VCVMDatabase.getSrcIDInPool()) && rbutCopy[1].isSelected()) {
					        	ruleDialogVCSch.setTargetSMP(smp.getSMPIdString());
					        	ruleDialogVCSch.doAddSchedule();
					        }
					        
							parent.getProgressMessage().setVisible(false);
							JOptionPane.showMessageDialog(parent, parent.getProperty("message_createVCVMSuccess") + " " + getFlushRetStr(), 
									parent.getProperty("message_title_information"), JOptionPane.INFORMATION_MESSAGE);
						} else {
							// A null SMP shows a failure message and returns early. The finally
							// block still runs, but the outband login string below is reset only
							// on success.
							if (smp == null) {
								parent.getProgressMessage().setVisible(false);
								JOptionPane.showMessageDialog(parent, parent
										.getProperty("message_createVMVCfailed") +
										(srcFull != 0 ? " "+parent.getProperty("message_checkPoolAvailableSize") : " " + getFlushRetStr()), 
										parent.getProperty("message_title_error"),
										JOptionPane.ERROR_MESSAGE);
								return this;
							}
						}
						
					} catch (Exception ee) {
						Tool.printDebugMsg("create SMP failed ", ee);
						
						parent.getProgressMessage().setVisible(false);
						JOptionPane.showMessageDialog(parent, parent
								.getProperty("message_createVMVCfailed") +
								(srcFull != 0 ? " "+parent.getProperty("message_checkPoolAvailableSize") : ""), 
								parent.getProperty("message_title_error"),
								JOptionPane.ERROR_MESSAGE);
						return this;
					} finally {

						// On every path the progress message is hidden and any remote connection
						// is closed and cleared.
						parent.getProgressMessage().setVisible(false);
						if (remoteDev != null) {
							try {
								remoteDev.close();
							} catch (AgentException aex) {
								aex.printStackTrace();
							}
							remoteDev = null;
						}
					}
					ToolLib.setOutbandAgentLoginStr("");
					// operation finish
					parent.getProgressMessage().setVisible(false);
					return this;
				}
			};
			task.start();
			parent.getProgressMessage().setVisible(true);
		}

	}

	/**
	 * Created on first use and reused on later visits to the chooser step.
	 */
	public ChooseDeviceDialog getChooseDeviceDialog() {
		if (chooseDeviceDialog == null) {
			chooseDeviceDialog = new ChooseDeviceDialog(parent);
		}
		return chooseDeviceDialog;
	}

	/**
	 * Builds and starts the pair from values left in VCVMDatabase. It re-checks the license and
	 * ISNS, makes sure source and target SMS objects exist (assigning the target to the source
	 * device when remote), creates async helper objects when needed, creates the SMP, sets its
	 * attributes and starts copy, async or sync. Each early failure returns null and hides the
	 * progress message.
	 */
	public SMP setCreateStart()throws Exception {
		// Stays true except for async pairs without incremental recovery. It is passed to
		// ToolLib.createSMS for the target and decides which device the new target SMS is read
		// from.
		boolean isAddBAS_ATforIIR = true;
    	
		Device src_dev = VCVMDatabase.getSrcDevice();
		Device targetDev = VCVMDatabase.getTargetDevice();
    	boolean meHost = targetDev.uid == src_dev.uid;
    	boolean isVirtualSnapshot = false;
    	BAT src = null;
    	if ((VCVMDatabase.getSrcObject() instanceof BAT) && (src = (BAT)VCVMDatabase.getSrcObject()) != null)
    		isVirtualSnapshot = src.isVirtualSnapshot();
    	boolean isLicenseExpired = false; 
    	// Licenses are checked again because this runs after the summary; meHost picks which of
    	// the two error messages is shown.
    	if (VCVMDatabase.getVolumeCopy()) {
        	isLicenseExpired = !ToolLib.canCreateVC(parent, targetDev, !meHost);
        } else if (VCVMDatabase.isAsync()) {
        	isLicenseExpired = !ToolLib.canCreateAsyncVM(parent, targetDev, !meHost);
            isAddBAS_ATforIIR = VCVMDatabase.getIncrementalRecovery() ? true : false;
        } else {
            isLicenseExpired = !ToolLib.canCreateSyncVM(parent, targetDev, !meHost);

        }
        
        if (isLicenseExpired) {
        	parent.getProgressMessage().setVisible(false);
        	if (meHost) {
                JOptionPane.showMessageDialog(parent, parent.getProperty("message_addPoolFailed_License_Expired"), 
                        parent.getProperty("message_title_error"),
                        JOptionPane.ERROR_MESSAGE);
        	} else {
                JOptionPane.showMessageDialog(parent, parent.getProperty("message_addPoolFailed_License_Single"), 
                        parent.getProperty("message_title_error"),
                        JOptionPane.ERROR_MESSAGE);        		
        	}
            return null;
        }
        
		BAS src_BASA_Async = null;
		BAS dest_BASA_Async = null;
		BAS dest_BASA_SI = null;
		BAT src_BATA_Async = null;
		BAT dest_BATA_Async = null;
    	
    	/* Check ISNS Count */
    	if (!ToolLib.checkAndAssignISNS(parent, src_dev, targetDev, true)) {
    		// This check comes before any object is created, so a failure here leaves nothing to
    		// undo.
    		return null;
    	}
		
        boolean isAsyncOn = VCVMDatabase.isAsync();
		String sBAS_IDA_Async = null;
		String dBAS_IDA_Async = null;
    	String dBAS_IDA_SI = null;
    	String sBAT_IDA_Async = null;
    	String dBAT_IDA_Async = null;
		long destSMSId = 0;

		/* Step 1 */
		/* **** Create local SMS if needed **** */
		SMS src_SMS = ToolLib.getSMSByMediaID(src_dev, src.getBATUid());
			
		// Step 1 reuses the source volume's SMS if one exists; otherwise it creates one, unless
		// the source pool's used percentage is 100.
		SMS realSrcSMS = null;
		if (src_SMS == null) { // Goto Create Local SMS
			Tool.printDebugMsg("create src SMS ");
			SAS srcSAS = src.getOwnSAS();
			if (srcSAS != null) {
				if (srcSAS.getPoolUsedPercentage() == 100){
					parent.getProgressMessage().setVisible(false);
					msg.showMessageDialog(parent
	                        .getProperty("maintainLdPanel_LdViewPanel_Msg_RemoteLDAssignNoFreeSize"));
                    return null;
				}				
			}
			// createSMS returns the new SMS uid or a negative code: -3 shows an insufficient-space
			// message, while -1, -2 and -4 return null with no message here.
			long srcSMSId = ToolLib.createSMS(parent, null, src, true);
			
			if (srcSMSId == -1) {
				parent.getProgressMessage().setVisible(false);			
				return null;
			} else if (srcSMSId == -2) {
				parent.getProgressMessage().setVisible(false);
				return null;
			} else if (srcSMSId == -4) {
				parent.getProgressMessage().setVisible(false);
				return null;			
			}
			else if (srcSMSId == -3) {
				parent.getProgressMessage().setVisible(false);
				msg.showMessageDialog(parent
                    .getProperty("maintainLdPanel_LdViewPanel_Msg_RemoteLDAssignInsufficientAvail"));
				return null;			
			}
			
			realSrcSMS = src_dev.getSMSObject(srcSMSId);
		} else {
			realSrcSMS = src_SMS;
		}
		SAS srcOwnSAS = null;
		// The SMS's own SAS gets attribute 22 of virtualObjAttribute, set to the source SAS ID and
		// volume name joined by a slash.
		if (realSrcSMS != null && (srcOwnSAS = realSrcSMS.getOwnSAS()) != null) {
			srcOwnSAS.setAttribute(dataServiceCode.virtualObjAttribute[22], src.getOwnSAS().getSASIdString() + "/" + src.getName() );
		}
		Tool.printDebugMsg("src SMS " + realSrcSMS);
		parent.showProgressMessage(parent
				.getProperty("createVCVM_msg_creatInProgress"), 30);
		
		// Async pairs need a BAS and a BAT on the source SMS; their ID strings are kept for the
		// SMP attributes set later.
		if (isAsyncOn) {
			Tool.printDebugMsg("srcDevice " + src_dev.uid + ", " + src_dev.getAgent().ip);
			Tool.printDebugMsg("srcSMS SC " + realSrcSMS.getSASIdString() + ", " + src_dev.dataManager.getEIObjects(20));
			src_BASA_Async = src_dev.createAndGetBASForAsync(realSrcSMS,
				9, src_dev.getMaxBATPerBAS(), false, false);
			src_BATA_Async = src_dev.createAndGetBATForAsync(
				realSrcSMS, src_BASA_Async, false);

			Tool.printDebugMsg("srcBAS_Async complete " + (sBAS_IDA_Async = src_BASA_Async.getBASIdString()));
			Tool.printDebugMsg("srcBAT_Async complete " + (sBAT_IDA_Async = src_BATA_Async.getBATIdString()));
		}
		
		parent.showProgressMessage(parent
				.getProperty("createVCVM_msg_creatInProgress"), 60);
		/* Step 2 */
		/*
		 * Get or create the target SMS. Same device: look up the target SMS.
		 * Different device: if the target volume is not yet assigned, look up
		 * its SMS and assign it to this device; otherwise use the SMS the
		 * source device already holds for it.
		 */
		SMS target_SMS;
		boolean assignRemote = false;
		boolean isNeedCreateTargetSMS = false;
		int assignDestDeviceUid = 0;

		// Step 2 resolves the target SMS. Same device: look it up and create it if missing.
		// Different device, target already assigned remotely: it must be assigned to this source
		// device, and the source device's SMS for it must exist and have no SMP. Different device,
		// not yet assigned: look it up on the target device and mark it for assignment.
		long targetIDInPool = VCVMDatabase.getTargetIDInPool();
		BAT target = targetDev.getBATObject(targetIDInPool);
		if (meHost) { // Same device
			target_SMS = ToolLib.getSMSByMediaID(targetDev, target.getBATUid());
			isNeedCreateTargetSMS = target_SMS == null;
		} else {
			if (targetDev.isVVAssignedRemote(target.getBATUid())) {
				assignRemote = false;
				// check assigned host
				assignDestDeviceUid = targetDev.getMeHostInfo(target.getBATUid()).getHI_subsystemUid();
				
				// Example: a target assigned to device uid 7 while the source is uid 3 gives an
				// error naming ID 7.
				if (assignDestDeviceUid != src_dev.uid) {
					parent.getProgressMessage().setVisible(false);
					JOptionPane.showMessageDialog(parent, parent.getProperty("configSnapshot_createSAS_AllocatedForRemote") +
							", ID:"+ assignDestDeviceUid, 
							parent.getProperty("message_title_error"),
							JOptionPane.ERROR_MESSAGE);
					return null;
				}
				
				 target_SMS = ToolLib.getSMSByMediaID(src_dev, target.getBATUid());
				 if (target_SMS == null) {
					 parent.getProgressMessage().setVisible(false);
					 JOptionPane.showMessageDialog(parent, parent.getProperty("message_AssignedMasterNotFoundSMS"),
							 parent.getProperty("message_title_error"),
							 JOptionPane.ERROR_MESSAGE);
					 return null;
				 } else { 
					 if (target_SMS.getSMP() != null) {
						 parent.getProgressMessage().setVisible(false);
						 JOptionPane.showMessageDialog(parent, parent.getProperty("message_FoundTargetVolumeFoundSMP"),
								 parent.getProperty("message_title_error"),
								 JOptionPane.ERROR_MESSAGE);
						 return null;
					 }
				 }
			} else {
				target_SMS = ToolLib.getSMSByMediaID(targetDev, target.getBATUid());
				isNeedCreateTargetSMS = target_SMS == null;
				Tool.printDebugMsg("targetSMS " + target_SMS);
				assignRemote = true;
			}
		}
		
		Tool.printDebugMsg("Need Create target SMS " + isNeedCreateTargetSMS);
		if (isNeedCreateTargetSMS) {
			/* Create TargetSMS */
			Tool.printDebugMsg("create dst SMS");
			BAT tmpSrcObj = (BAT) target; // the target volume
			SAS tmpSAS = tmpSrcObj.getOwnSAS();
			if (tmpSAS != null) {
				if (tmpSAS.getPoolUsedPercentage() == 100){
					parent.getProgressMessage().setVisible(false);
					msg.showMessageDialog(parent
	                        .getProperty("maintainLdPanel_LdViewPanel_Msg_RemoteLDAssignNoFreeSize"));
                    return null;
				}
			}
			
			// Codes match the source case, plus -5, which shows an assign-failed message and
			// unassigns the target from the source device.
			destSMSId = ToolLib.createSMS(parent, src, target, isAddBAS_ATforIIR);
			if (destSMSId == -1) {
				parent.getProgressMessage().setVisible(false);
				return null;
			} else if (destSMSId == -2) {
				parent.getProgressMessage().setVisible(false);
				return null;
			} else if (destSMSId == -4){
				parent.getProgressMessage().setVisible(false);
				return null;
			} else if (destSMSId == -3){ 
				parent.getProgressMessage().setVisible(false);
				msg.showMessageDialog(parent
	                    .getProperty("maintainLdPanel_LdViewPanel_Msg_RemoteLDAssignInsufficientAvail"));
				return null;
			} else if (destSMSId == -5){ 
				parent.getProgressMessage().setVisible(false);
				msg.showMessageDialog(parent
	                    .getProperty("maintainLdPanel_LdViewPanel_Msg_RemoteLDAssignFailed"));
				ToolLib.unAssignVV(parent, src.device, target.device,
                        target.getBATUid(), true, true);
				return null;
			}
			
			// Without incremental recovery the new target SMS is read from the source device
			// instead of the target device.
			target_SMS = targetDev.getSMSObject(destSMSId);
			if (!isAddBAS_ATforIIR) target_SMS = src_dev.getSMSObject(destSMSId);
			Tool.printDebugMsg("Create targetSMS succeed, targetSMS " + target_SMS);
		}
		
		Tool.printDebugMsg("Need assign target " + assignRemote);
		// destSMSId is still 0 only when no SMS was created, in which case the existing target SMS
		// supplies the uid.
		if (destSMSId == 0) {
			destSMSId = target_SMS.getSMSUid();
		}
		Tool.printDebugMsg("targetSMS " + Long.toHexString(destSMSId).toUpperCase());
		// For a newly assigned remote target, the target SAS is labelled like the source SAS, the
		// volume is assigned to the source device, and the source device's SMS and SMP lists are
		// reloaded before the lookup by destSMSId below. A reload failure is only logged.
		if (assignRemote) {
			SAS targetSAS = null;
			if (target_SMS != null) {
				if ((targetSAS = target_SMS.getOwnSAS()) != null) {
					targetSAS.setAttribute(dataServiceCode.virtualObjAttribute[22], target.getOwnSAS().getSASIdString() + "/" + target.getName() );
				}
			}				
			ToolLib.assignVVToRemote(src_dev, targetDev, target.getBATUid(),
					target_SMS.getSASUid());
			
			// init SMP, SMS
            try {
				src_dev.initAllSMSAndSMP();
				Tool.printDebugMsg("init SMS " + new ArrayList(src_dev.dataManager.getEIObjects(31)));
			} catch (Exception ee) {
				Tool.printDebugMsg("initAllSMSAndSMP failed ", ee);
			} 
		}

		// Async pairs also need, on the target side, a BAS, a BAT and a BAS for TakeSI; the TakeSI
		// BAS is reused if one exists for the target's logical media. Same device creates them
		// through src_dev from target_SMS; a remote target through targetDev from the target ID in
		// pool.
		if (isAsyncOn) {
			/* Create BA, BAT for TakeSI,TKMSG */

			if (meHost) {
				dest_BASA_Async = src_dev.createAndGetBASForAsync(
						target_SMS, 9, src_dev.getMaxBATPerBAS(), false, false);
				Tool.printDebugMsg("targetBAS_Async complete " + dest_BASA_Async.getBASIdString());

				dest_BATA_Async = src_dev.createAndGetBATForAsync(
						target_SMS, dest_BASA_Async, true);
				Tool.printDebugMsg("targetBAT_Async complete " + dest_BATA_Async.getBATIdString());

				Tool.printDebugMsg("dstBAS_Async complete " + (dBAS_IDA_Async = dest_BASA_Async.getBASIdString()));
				Tool.printDebugMsg("dstBAT_Async complete " + (dBAT_IDA_Async = dest_BATA_Async.getBATIdString()));

				dest_BASA_SI = src_dev.getBASForSnapshotByVVUid(target_SMS.getAffLogicalMediaId());
				if (dest_BASA_SI == null) {
					dest_BASA_SI = src_dev.createAndGetBASForAsyncTakeSI(
							target_SMS, 9, src_dev.getMaxBATPerBAS(), false);
				}
				Tool.printDebugMsg("targetBAS_TakeSI complete " + dest_BASA_SI.getBASIdString());
			} else {
				dest_BASA_Async = targetDev.createAndGetBASForAsync(
						VCVMDatabase.getTargetIDInPool(),
						9, targetDev.getMaxBATPerBAS(), false, false);
				Tool.printDebugMsg("targetBAS_Async complete " + dest_BASA_Async.getBASIdString());

				dest_BATA_Async = targetDev.createAndGetBATForAsync(
						VCVMDatabase.getTargetIDInPool(), dest_BASA_Async, true);
				Tool.printDebugMsg("targetBAT_Async complete " + dest_BATA_Async.getBATIdString());

				Tool.printDebugMsg("dstBAS_Async complete " + (dBAS_IDA_Async = dest_BASA_Async.getBASIdString()));
				Tool.printDebugMsg("dstBAT_Async complete " + (dBAT_IDA_Async = dest_BATA_Async.getBATIdString()));

				dest_BASA_SI = targetDev.getBASForSnapshotByVVUid(target_SMS.getAffLogicalMediaId());
				if (dest_BASA_SI == null) {
					dest_BASA_SI = targetDev.createAndGetBASForAsyncTakeSI(
							VCVMDatabase.getTargetPoolID(), 
							target_SMS.getSMSUid(), target_SMS.getAffLogicalMediaId(),
				    		9, targetDev.getMaxBATPerBAS(), false);
				}
				Tool.printDebugMsg("targetBAS_TakeSI complete " + dest_BASA_SI.getBASIdString());
			}
			
			Tool.printDebugMsg("dstBAS_TakeSI complete " + (dBAS_IDA_SI = dest_BASA_SI.getBASIdString()));
		}
		
		/* Step 3 */
		// Create Pair(SMP)

		int priority = 1; //default: Low
		// Combo index to SMP priority: 0 gives 1, 1 gives 3, 2 gives 6.
		if (VCVMDatabase.getPriority() == 2) { //High
			priority = 6;
		} else if (VCVMDatabase.getPriority() == 1) { //Medium
			priority = 3;
		}

		/*
		 * Name Description Copy Immediately Copy Schedule
		 */
		String name = VCVMDatabase.getName();
		String description = VCVMDatabase.getDescription();
		boolean copyImmediate = VCVMDatabase.getInitCopy();
		boolean copySchedule = VCVMDatabase.getScheduleEnabled();
		SMP targetSMP = null;
		
		Tool.printDebugMsg("srcSMS " + realSrcSMS);
		// The target SMS is looked up on the source device, where the SMP is created.
		SMS tgt_SMS = src_dev.getSMSObject(destSMSId);
		Tool.printDebugMsg("targetSMS " + tgt_SMS);
		if (!VCVMDatabase.isAsync()) {
			Tool.printDebugMsg("srcDevice " + src_dev.uid);
			targetSMP = src_dev.createAndGetSMP(
				realSrcSMS.getSMSUid(), tgt_SMS.getSMSUid(), name);
			parent.showProgressMessage(parent
					.getProperty("createVCVM_msg_creatInProgress"), 70);
			
			// Sync creation polls every 500 ms, refreshing the SMP, until it is no longer in
			// progress, reaches 100 percent, or reports op status 1 or 2.
			while (targetSMP.isOpInProgress()) {
	    		try {
	                Thread.sleep(500);
	            } catch (InterruptedException e) {
	                e.printStackTrace();
	            }
				targetSMP.device.updateSMP(targetSMP, false);
				Tool.printDebugMsg("SMP percentage " + targetSMP.getCompletePercentage() + ", opStatus " + targetSMP.getOpStatus());
	            if (targetSMP.getCompletePercentage() == 100 || targetSMP.getOpStatus() == 1 || targetSMP.getOpStatus() == 2) {
	            	break;
	            }
	    	}
			
		} else {
			parent.showProgressMessage(parent
					.getProperty("createVCVM_msg_creatInProgress"), 70);
			// Async creation passes the five helper IDs in a fixed order: source BAS, source BAT,
			// target BAS, target BAT, TakeSI BAS.
			targetSMP = src_dev.createAndGetSMPForAsync(
				realSrcSMS.getSMSUid(),
				tgt_SMS.getSMSUid(),
				new String[] { src_BASA_Async.getBASIdString(), src_BATA_Async.getBATIdString(),
						dest_BASA_Async.getBASIdString(), dest_BATA_Async.getBATIdString(),
						dest_BASA_SI.getBASIdString() }, name);
		}
		
		parent.showProgressMessage(parent
				.getProperty("createVCVM_msg_creatInProgress"), 90);
		// Remote pairs record the target device uid in attribute 21; a failure there is only
		// logged.
		if (!meHost) {
			try {
				targetSMP.setAttribute(dataServiceCode.virtualObjAttribute[21], String.valueOf(targetDev.uid));
			} catch (Exception e) {
				e.printStackTrace();
				Tool.printDebugMsg(e);
			} 
		}
		
		// meHost decides whether the common SMP attribute reads local or remote pair.
		targetSMP.setAttribute(dataServiceCode.SMPObjCommonAttribute[0], meHost ? "Volume_Pair_Local" : "Volume_Pair_Remote");
		
		targetSMP.setPriority(priority);		
		targetSMP.setComment(description);
		// Helper IDs are stored as attributes only when non-empty, and the async ones only for
		// async pairs.
		if (dBAS_IDA_SI != null && dBAS_IDA_SI.length() != 0)
		    targetSMP.setAttribute(dataServiceCode.virtualObjAttribute[16], dBAS_IDA_SI);
		if (isAsyncOn) {
			if (sBAS_IDA_Async != null && sBAS_IDA_Async.length() != 0)
			    targetSMP.setAttribute(dataServiceCode.virtualObjAttribute[11], sBAS_IDA_Async);
			if (sBAT_IDA_Async != null && sBAT_IDA_Async.length() != 0)
			    targetSMP.setAttribute(dataServiceCode.virtualObjAttribute[18], sBAT_IDA_Async);
			if (dBAS_IDA_Async != null && dBAS_IDA_Async.length() != 0)
			    targetSMP.setAttribute(dataServiceCode.virtualObjAttribute[15], dBAS_IDA_Async);
			if (dBAT_IDA_Async != null && dBAT_IDA_Async.length() != 0)
		            targetSMP.setAttribute(dataServiceCode.virtualObjAttribute[19], dBAT_IDA_Async);
		}	
		
		parent.showProgressMessage(parent
				.getProperty("createVCVM_msg_creatInProgress"), 95);
		
        SnapshotCmd[] cmds = null;
		
		// When the supportMultiHost setting is true and a chosen device list exists, the SMP gets
		// one SnapshotCmd per chosen agent.
		if (parent.getSets("supportMultiHost").equals("true")) {
		    ArrayList chosenAgent = VCVMDatabase.getChosenDevice();
		    if (chosenAgent != null) {
		        cmds = new SnapshotCmd[chosenAgent.size()];
		        for (int i = 0; i < chosenAgent.size(); i++) {
		            Agent tmpAgent = (Agent) chosenAgent.get(i);
		            cmds[i] = new SnapshotCmd(tmpAgent);
		        }
		        targetSMP.setSnapshotCmd(cmds);
		    }
		}
		
		// Copy Immediate
		Tool.printDebugMsg("Set SMP op");
		ArrayList objList = new ArrayList();
		objList.add(targetSMP);
		
		String typeName = "VolCopy:";
		// Volume copy starts only when not scheduled. A virtual snapshot source starts directly;
		// otherwise the source is locked around startCopy and unlocked in finally, so it is
		// unlocked even if the start throws.
		if (VCVMDatabase.getVolumeCopy()) {
            if (!copySchedule) {
            	if (isVirtualSnapshot) {
                    targetSMP.startCopy();
            	} else {
            		Vector flushReturnInfo = lockVolume(parent, objList);
            		try {
            			targetSMP.startCopy();
            		} finally {
            			UnLockVolume(parent, objList, flushReturnInfo);
            		}
            	}
            }
            // The target SMS label records source SMS uid, split time, LdLvId and partition index,
            // separated by colons.
            if (tgt_SMS != null) {
                tgt_SMS.setLabel(dataServiceCode.preDefinedObjAttribute[0], realSrcSMS.getSMSUid() + ":" + 
                		targetSMP.getSplitTime() + ":" + realSrcSMS.getLdLvId() + ":" + realSrcSMS.getPartitionIndex());
            }
		} else {
		    // Async mirror: with initial copy the source BAS is made active, the returned BAT
		    // replaces attribute 18 when found, and startAsync runs; without initial copy
		    // startSyncThenSplit(false) runs. Both run between lock and unlock.
		    if (VCVMDatabase.isAsync()) {
		    	typeName = "VolMirror Async:";
		    	Tool.printDebugMsg("srcBAS:" + src_BASA_Async.getBASIdString() + ", srcBAT:" + src_BATA_Async.getBATIdString()
		    			+ ", targetBAS:" + dest_BASA_Async.getBASIdString() + ", targetBAT:" + dest_BATA_Async.getBATIdString() 
		    			+ ", targetBAS for SI:" + dest_BASA_SI.getBASIdString());

	    		Vector flushReturnInfo = lockVolume(parent, objList);
	    		try {
		    	if (copyImmediate) { 
                    BAT bat = src_dev.getBATObject(
                    		src_dev.setBASActive(src_BASA_Async.getSASUid(), src_BASA_Async.getBASUid(), 0L, 0));
                    if (bat != null) {
                    	targetSMP.setAttribute(dataServiceCode.virtualObjAttribute[18], bat.getBATIdString());
                    }
                    targetSMP.initAttribute();
                    targetSMP.startAsync(bat, null);
               } else {
                   targetSMP.startSyncThenSplit(false);
               }
	    		} finally {
	    			UnLockVolume(parent, objList, flushReturnInfo);
	    		}
			
			} else {
				// Sync mirror passes the initial copy flag to startSync.
				typeName = "VolMirror Sync:";
				targetSMP.startSync(copyImmediate);
			}
		    if (tgt_SMS != null) {
                tgt_SMS.setLabel(dataServiceCode.preDefinedObjAttribute[0], realSrcSMS.getSMSUid() + ":" + 
                		targetSMP.getSplitTime() + ":" + realSrcSMS.getLdLvId() + ":" + realSrcSMS.getPartitionIndex());
            }

			// Attribute 9 gets the mode prefix plus the SMP ID, and a failure there is only
			// logged; compression type 1 is set only when compression was chosen.
			if (targetSMP != null) {
				 try {
					 targetSMP.setAttribute(dataServiceCode.virtualObjAttribute[9], typeName + targetSMP.getSMPIdString()); //set pair attribute			
				 } catch (Exception ee) {
					 Tool.printDebugMsg("set pair attribute failed ", ee);
				 }
			}
			
			if (VCVMDatabase.isCompress()) {
				try {
					Tool.printDebugMsg("Set RemoteAsyncCompress...");
					targetSMP.setDataCompType(1);
				} catch (Exception ee) {
					Tool.printDebugMsg("Set RemoteAsyncCompress failed ", ee);
				}
			}
		}
		// An operation notice is sent with the SMP's device uid and SMP uid; a failure is logged
		// and the pair is kept.
		try {
			parent.notifyOperation(114L, 10L,
					targetSMP.device.uid,
					20L, 34L,
					targetSMP.getSMPUid(), 0L, 0L);
        } catch (Exception ee) {
            Tool.printDebugMsg("notification exception ", ee);
        }

		parent.showProgressMessage(parent
				.getProperty("createVCVM_msg_creatInProgress"), 100);
		return targetSMP;
	}

	/**
	 * Holds the first non-empty flush message that lockVolume gets for a mapped volume; the worker
	 * appends it to the result message.
	 */
	private String flushRetStr = "";
	
	public void setFlushRetStr(String retStr) {
		flushRetStr  = retStr;
	}
	
	public String getFlushRetStr() {
		return flushRetStr;
	}
	
	/**
	 * Locks the source volume of each SMP in smpList and returns what UnLockVolume needs. SMPs are
	 * split by whether their device's agent is inband. Inband ones are locked through each agent
	 * in VCVMDatabase.getChosenDevice(), outband ones through the agents named in their BAT's
	 * flush information. The returned Vector holds retInfo at 0 and the outband arrays at 1.
	 */
	public Vector lockVolume(MainFrame mainFrame, ArrayList smpList) {
		Vector flushReturnInfo = new Vector();
		// split the pairs into inband and outband ones
		ArrayList smpListIb = new ArrayList();
		ArrayList smpListOb = new ArrayList();
		
        for(int i = 0; i < smpList.size(); i++) {
        	Object obj = smpList.get(i);        	
        	if(obj instanceof SMP) {
        		SMP tmpObj = (SMP)obj;
        		if (tmpObj != null && tmpObj.device.getAgent().inband)
        			smpListIb.add(tmpObj);
        		else
        			smpListOb.add(tmpObj); 
        	}
        }
        
        ArrayList chosenDevices = VCVMDatabase.getChosenDevice();
        
        // retInfo has one row per inband SMP and one column per chosen device, or a single column
        // when there is no device list.
        byte[][][] obInfo = new byte[smpListIb.size()][1][];
        long[] funcRcIb = new long[smpListIb.size()];
        byte[][][] retInfo;
        if (chosenDevices != null) {
        	retInfo = new byte[smpListIb.size()][chosenDevices.size()][];
        } else {
        	retInfo = new byte[smpListIb.size()][1][];
        }
        
		BAT batObj;
		for(int i=0; i<smpListIb.size(); i++) {
			SMP smp = (SMP)smpListIb.get(i);
			funcRcIb[i] = 0L;
			// An inband SMP without a source SMS is skipped with a null entry.
			if (smp.sourceSMS == null) {
				retInfo[i][0] = null;
				continue;
			}
			smp.device.getAgent();
			if (chosenDevices != null) {
				for (int m = 0; m < chosenDevices.size(); m++) {
					Agent a = (Agent)chosenDevices.get(m);
					batObj = mainFrame.getCurrentDevice().realDevice.getBATObject(smp.sourceSMS.getAffLogicalMediaId());						
					// ToolLib.lockVolume returns a Vector of return code, unlock data and message;
					// -1 is logged as a flush failure, but the loop carries on.
					Vector rv = ToolLib.lockVolume(mainFrame, a, smp.getSrcSMSUid(), smp.sourceSMS.getLdLvId(), smp.sourceSMS.getPartitionTag());
					funcRcIb[i] = Long.parseLong(rv.get(0).toString());
					if (funcRcIb[i] == -1)
						Tool.printDebugMsg("Flush volume failed ");
					retInfo[i][m] = (byte [])rv.get(1);
					
					String lockVoltmpRetStr = rv.get(2).toString();
					if (flushRetStr.length() == 0 && batObj.isMapped() && lockVoltmpRetStr.length() != 0)
						setFlushRetStr(rv.get(2).toString());							
				}
			} else {
				retInfo[i][0] = null;
			}
		}

		ArrayList objFlushInfo = new ArrayList();
		long[] funcRcOb = new long[smpListOb.size()];
		String lockVoltmpRetStr = "";

		for(int i=0; i<smpListOb.size(); i++) {
			SMP smp = (SMP)smpListOb.get(i);
			batObj = smp.device.getBATObject(smp.sourceSMS.getAffLogicalMediaId());
			String[] flushInfo = batObj.getFlushInformation();

			byte [][]tmpRet = new byte[flushInfo.length][]; 
			for(int k=0; k<flushInfo.length; k++) {
				// Each flush entry is split on commas and used only with exactly three fields.
				// Example: entry "k,p,2" gives disk name "2", or \\.\PhysicalDrive2 when
				// BAT.parsePlatform("p") returns 0.
				String[] info = flushInfo[k].split("[,]");
				tmpRet[k] = null;
				// expected entry: agent key, platform, disk
				if (info.length == 3) {
					String name = info[2];
					if (BAT.parsePlatform(info[1]) == 0) {
						name = "\\\\.\\PhysicalDrive"+info[2];
					}
					// Agents are found by key in mainFrame.agentListForFlush; an unknown key
					// leaves that entry's unlock data null.
					Agent outbandAgent = (Agent)mainFrame.agentListForFlush.get(info[0]);
					if (outbandAgent != null) {
						Vector rv = ToolLib.lockVolume(mainFrame, outbandAgent, batObj, name);
						funcRcOb[i] = Long.parseLong(rv.get(0).toString());
						tmpRet[k] = (byte [])rv.get(1);
						if (funcRcOb[i] == -1)
							Tool.printDebugMsg("Flush volume failed ");
						lockVoltmpRetStr = rv.get(2).toString();
						if (flushRetStr.length() == 0 && batObj.isMapped() && lockVoltmpRetStr.length() != 0)
							setFlushRetStr(rv.get(2).toString());						
					}
				}
			}
			// One array of unlock data per outband SMP, kept in the same order as smpListOb.
			objFlushInfo.add(i, tmpRet);
		}
		
		flushReturnInfo.add(0, retInfo);
		flushReturnInfo.add(1, objFlushInfo);
		return flushReturnInfo;
	}
	
	/**
	 * Undoes lockVolume using its returned Vector. It rebuilds the same inband/outband split, so
	 * smpList and the chosen-device list must match those used for locking, because the saved
	 * arrays line up by index. Unlock errors are swallowed.
	 */
	public void UnLockVolume(MainFrame mainFrame, ArrayList smpList, Vector flushReturnInfo) {
		byte[][][] returnInfo = (byte[][][])flushReturnInfo.get(0);
		ArrayList outbandObj = (ArrayList)flushReturnInfo.get(1);
		
		// split the pairs into inband and outband ones
		ArrayList smpListIb = new ArrayList();
		ArrayList smpListOb = new ArrayList();
        for(int i = 0; i < smpList.size(); i++) {
        	Object obj = smpList.get(i);        	
        	if(obj instanceof SMP) {
        		SMP tmpObj = (SMP)obj;
        		if (tmpObj != null && tmpObj.device.getAgent().inband)
        			smpListIb.add(tmpObj);
        		else
        			smpListOb.add(tmpObj); 
        	}
        }

        ArrayList chosenDevices = VCVMDatabase.getChosenDevice();
        
		BAT batObj;
		for(int i=0; i<smpListIb.size(); i++) {
			SMP smp = (SMP)smpListIb.get(i);
			if (chosenDevices != null) {
				for (int m = 0; m < chosenDevices.size(); m++) {
					Agent a = (Agent)chosenDevices.get(m);
					try {
						ToolLib.unlockVolume(mainFrame, a, smp.getSrcSMSUid(), smp.sourceSMS.getLdLvId(), smp.sourceSMS.getPartitionTag(), returnInfo[i][m]);
					} catch (Exception exunlock) {
					}
				}
			}
		}
		
		for(int i=0; i<smpListOb.size(); i++) {
			SMP smp = (SMP)smpListOb.get(i);
			batObj = smp.device.getBATObject(smp.sourceSMS.getAffLogicalMediaId());
			String[] flushInfo = batObj.getFlushInformation();

			byte [][]tmpOutOB = (byte [][])outbandObj.get(i); 
			for (int k = 0; k < flushInfo.length; k++){
				String[] info = flushInfo[k].split("[,]");
				Agent a = (Agent)mainFrame.agentListForFlush.get(info[0]);
				if (a != null) {
					// Only entries that lockVolume filled are unlocked; the disk field is parsed
					// as an int here.
					if (tmpOutOB[k] != null) {
						try {
							ToolLib.unlockVolume(mainFrame, a, batObj, Integer.parseInt(info[2]), tmpOutOB[k]);
						} catch (Exception exunlock) {
						}
					}
				}
			}
			
		}
	}

	/**
	 * Partition pane that, at step 2, re-evaluates whether the incremental recovery choice is
	 * locked each time a target partition is clicked.
	 */
	class LvPartitionPaneForAssignment extends VLvPartitionPane {

		public LvPartitionPaneForAssignment(MainFrame parent) {
			super(parent);
		}

		public void MouseOnDrive(MouseEvent e) {
			super.MouseOnDrive(e);
		}

		public void MouseOnPartition(MouseEvent e) {
			super.MouseOnPartition(e);

			// Clicks that arrive before partPane is assigned are ignored.
			if (partPane == null)
				return;
			sasPart0Exist = false;
			BAT selectedVV = getSelectedVV();
			
			if (selectedVV != null) {
				usedPart = selectedVV.isMapped();
			}

			// At step 2 the lock is first released, then set again if source and target differ in
			// section size, sit on the same device, or the target already has an SMS. When locked,
			// the box is disabled and checked only if async mirror is on. Errors are only logged.
			if (step.getStep() == 2) {
				bForcedIR = false;

				getJCheckBoxIncrementalRecovery().setEnabled(!bForcedIR && chkAsyncVolumeMirror.isSelected());
				
				try {
					BAT src = null;
					BAT target = null;
					
					// The source is looked up on the local device; the target on remoteDev for
					// remote targets, otherwise locally.
					src = CreateSplitMirrorFrame.this.parent.getCurrentDevice().realDevice.getBATObject(VCVMDatabase.getSrcIDInPool());
					
					if (selectedVV != null){
						if (bTargetRemote) { 
							target = remoteDev.getBATObject(selectedVV.getBATUid());
						 } else {
							 target = CreateSplitMirrorFrame.this.parent.getCurrentDevice().realDevice.getBATObject(selectedVV.getBATUid());
						 }
					}
					
					if (target != null && src != null && (!ToolLib.isSrcTagetSameSectionSize(CreateSplitMirrorFrame.this.parent, src, target) || target.device.uid == src.device.uid)) {
						bForcedIR = true;
						getJCheckBoxIncrementalRecovery().setEnabled(!bForcedIR && chkAsyncVolumeMirror.isSelected());
						getJCheckBoxIncrementalRecovery().setSelected(bForcedIR && chkAsyncVolumeMirror.isSelected());
					} 

					SMS targetSMS = null;
					if (selectedVV != null){
						if (target.isVVAssignedRemote()) { 
							targetSMS = CreateSplitMirrorFrame.this.parent.getCurrentDevice().realDevice.getSMSByBATUid(selectedVV.getBATUid());
						} else if (bTargetRemote && remoteDev != null) {
							targetSMS = remoteDev.getSMSByBATUid(selectedVV.getBATUid());
						} else {
							targetSMS = CreateSplitMirrorFrame.this.parent.getCurrentDevice().realDevice.getSMSByBATUid(selectedVV.getBATUid());
						}
					}
					
					if (targetSMS != null) {
						bForcedIR = true;
						getJCheckBoxIncrementalRecovery().setEnabled(!bForcedIR && chkAsyncVolumeMirror.isSelected());
						getJCheckBoxIncrementalRecovery().setSelected(bForcedIR && chkAsyncVolumeMirror.isSelected());
					} 					
				} catch (Exception exIR) {
					Tool.printDebugMsg("", exIR);
				}
				
			}
		}
	}

	/**
	 * Items are Low, Medium and High in that order, matching the index mapping in setCreateStart.
	 * setText empties and refills the list, so callers such as show set the selection afterwards.
	 */
	public class PriorityComboBox extends JComboBox implements SetTextCall {

		private static final long serialVersionUID = 1592226810933702384L;

		public PriorityComboBox() {
			super();
			setText();
		}

		public void makeItemStrings() {
			this.addItem(parent
					.getProperty("SplitMirror_CboxLow")); // "Low"
			this.addItem(parent
					.getProperty("SplitMirror_CboxMedium")); // "Medium"
			this.addItem(parent
					.getProperty("SplitMirror_CboxHigh")); // "High"
		}

		@Override
		public void setText() {
			this.removeAllItems();
			makeItemStrings();
		}

	}

	/**
	 * Maps a position in the wizard to a logical step. The local sequence is 0, 1, 2, 3; the
	 * remote sequence is 0, 1, 100, 2, 3, inserting the device chooser at index 2. Example: remote
	 * index 3 is logical step 2, and getIdx(2) gives 3 back.
	 */
	public class Step {
		int[] localStep = { 0, 1, 2, 3 };
		int[] remoteStep = { 0, 1, 100, 2, 3 };		
		public int stepIdx = 1;
		public int type = 0; 
		public static final int TYPE_LOCAL = 1;
		public static final int TYPE_REMOTE = 2;
		
		Step(int type) {
			this.type = type;
		}
		
		/**
		 * Called by show before every page so index and type match its arguments.
		 */
		void reinit(int index, int type) {
			this.stepIdx = index;
			this.type = type; 
		}
		
		int getStep() {
			return getStep(stepIdx);	
		}
		
		/**
		 * Returns the index of the first entry equal to step, or -1.
		 */
		int getIdx(int step) {
			switch (type) {
			case TYPE_LOCAL:
				for (int i = 0; i < localStep.length; i++) {
					if (localStep[i] == step) return i;
				}
			case TYPE_REMOTE:
				for (int i = 0; i < remoteStep.length; i++) {
					if (remoteStep[i] == step) return i;
				}				
				break;
			}
			return -1;
		}

		/**
		 * idx must lie within the sequence; an index past its end throws
		 * ArrayIndexOutOfBoundsException.
		 */
		int getStep(int idx) {
			switch (type) {
			case TYPE_LOCAL:
				return localStep[idx];
			case TYPE_REMOTE:
				return remoteStep[idx];
			}
			return -1;
		}
	}

	/**
	 * String-only data for the summary sheet. initSummaryPanel fills it, and BeanBinder shows only
	 * the properties listed by BeanBeanInfo.
	 */
	public class Bean {
		private String mediaId;
		private String type;
		private String pairName;
		private String increamentalRecovery;
		private String srcLdLvId;
		private String srcLdLvName;
		private String srcPartition;
		private String srcPartitionName;
		private String srcSize;
		private String destLdLvId;
		private String destDeviceId;
		private String destLdLvName;
		private String destPartition;
		private String destPartitionName;
		private String destSize;
		private String scheName;
		private String scheStart;
		
		public String getMediaId() {
			return mediaId;
		}

		public void setMediaId(String mediaId) {
			this.mediaId = mediaId;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getPairName() {
			return pairName;
		}

		public void setPairName(String pairName) {
			this.pairName = pairName;
		}

		public String getIncreamentalRecovery() {
			return increamentalRecovery;
		}

		public void setIncreamentalRecovery(String increamentalRecovery) {
			this.increamentalRecovery = increamentalRecovery;
		}

		public String getSrcLdLvId() {
			return srcLdLvId;
		}

		public void setSrcLdLvId(String srcLdLvId) {
			this.srcLdLvId = srcLdLvId;
		}
		
		public String getSrcLdLvName() {
			return srcLdLvName;
		}
		
		public void setSrcLdLvName(String srcLdLvName) {
			this.srcLdLvName = srcLdLvName;
		}

		public String getSrcPartition() {
			return srcPartition;
		}

		public void setSrcPartition(String srcPartition) {
			this.srcPartition = srcPartition;
		}

		public String getSrcPartitionName() {
			return srcPartitionName;
		}

		public void setSrcPartitionName(String srcPartitionName) {
			this.srcPartitionName = srcPartitionName;
		}
		
		public String getSrcSize() {
			return srcSize;
		}

		public void setSrcSize(String srcSize) {
			this.srcSize = srcSize;
		}

		public String getDestLdLvId() {
			return destLdLvId;
		}

		public void setDestLdLvId(String destLdLvId) {
			this.destLdLvId = destLdLvId;
		}

		public String getDestDeviceId() {
			return destDeviceId;
		}


		public void setDestDeviceId(String destDeviceId) {
			this.destDeviceId = destDeviceId;
		}


		public String getDestLdLvName() {
			return destLdLvName;
		}

		public void setDestLdLvName(String destLdLvName) {
			this.destLdLvName = destLdLvName;
		}

		public String getDestPartition() {
			return destPartition;
		}

		public void setDestPartition(String destPartition) {
			this.destPartition = destPartition;
		}

		public String getDestPartitionName() {
			return destPartitionName;
		}

		public void setDestPartitionName(String destPartitionName) {
			this.destPartitionName = destPartitionName;
		}

		public String getDestSize() {
			return destSize;
		}

		public void setDestSize(String destSize) {
			this.destSize = destSize;
		}
		
		public String getScheName() {
			return scheName;
		}

		public void setScheName(String scheName) {
			this.scheName = scheName;
		}
		public String getScheStart() {
			return scheStart;
		}

		public void setScheStart(String str) {
			this.scheStart = str;
		}
		
		/**
		 * Prints only the schedule fields.
		 */
		public String toString() {
			return "[scheName=" + getScheName() + "," 
				+ "scheStart=" + getScheStart() + "]";
		}
	}
	
	/**
	 * Relabels controls from the parent's properties; PriorityComboBox.setText rebuilds its items
	 * and so resets its selection.
	 */
	@Override
	public void setText() {
		rbutCopy[0].setText(parent.getProperty("SplitMirror_RadioImmediate"));
		rbutCopy[1].setText(parent.getProperty("SplitMirror_RadioSchedule"));
		
		labPriority.setText(parent.getProperty("SplitMirror_LabelPriority")
				+ " :");// Priority
		labName.setText(parent.getProperty("SplitMirror_LabelName") + " :");// pair name

		chkEnableInitCopy.setText(parent
				.getProperty("SplitMirror_ChkBoxEnableInitCopy"));
		priorityComboBox.setText();
		chkAsyncVolumeMirror.setText(parent
				.getProperty("SplitMirror_ChkBoxAsyncVolumeMirror"));
		chkAsyncCompress.setText(parent
				.getProperty("SplitMirror_ChkBoxAsyncCompress"));
	}

	// Checks the source volume (and the target volume, if given) for a pair.
	int setCheckParamsStatus(BAT src, BAT target, Device targetDev) {
		// Checks run in this order and the first failure wins: source already a target or assigned
		// remote; target already a source SMS on either device; target already a target SMS or
		// assigned remote; source SAS failed; any source logical drive shut down; then, with a
		// target, same volume, target mapped, target SAS failed, target drive shut down, and
		// target smaller than source. Example: source 100 GB, target 80 GB gives
		// STATUS_DEST_2_SMALL; equal sizes pass.
		SMS srcSMS = ToolLib.getSMSByMediaID(src.device, src.getBATUid());
		if ((srcSMS != null && srcSMS.isDestSMS()) || src.device.isVVAssignedRemote(src.getBATUid())) {
			return SMPParams.STATUS_ALREADY_TARGET_SMS;
		}

		SMS targetSMS;
		SMS targetSMSOnSrc;
		if (target != null
				&& (((targetSMS = targetDev.getSMSByBATUid(target.getBATUid())) != null && targetSMS.isSrcSMS())
				|| ((targetSMSOnSrc = src.device.getSMSByBATUid(target.getBATUid())) != null && targetSMSOnSrc.isSrcSMS()))) {
			return SMPParams.STATUS_DEST_ALREADY_SRC;
		}

		SMS foundSMS;
		if ((target != null
				&& ((foundSMS = targetDev.getSMSByBATUid(target.getBATUid())) != null
				|| (foundSMS = src.device.getSMSByBATUid(target.getBATUid())) != null)
				&& foundSMS.isDestSMS())
				|| (targetDev != null && targetDev.isVVAssignedRemote(target.getBATUid()))) {
			return SMPParams.STATUS_ALREADY_TARGET_SMS;
		}

		if (src.getOwnSAS().isLDLVFail()) {
			return SMPParams.STATUS_SRC_SAS_FAILED;
		}
		ArrayList srcLds = src.getOwnSAS().getBelongLds();
		for (int i = 0; i < srcLds.size(); i++) {
			if (((LogicalDrive) srcLds.get(i)).isShutdown()) {
				return SMPParams.STATUS_SAS_SHUTDOWN;
			}
		}

		if (target != null) {
			if (src.equals(target)) {
				return SMPParams.STATUS_DEST_SMS_SAME_AS_SRC_SMS;
			}
			long srcSize = src.getSize();
			long targetSize = 0;
			if (target instanceof BAT) {
				targetSize = target.getSize();
				if (target.isMapped()) {
					return SMPParams.STATUS_TARGET_MAPPED;
				}
				if (target.getOwnSAS().isLDLVFail()) {
					return SMPParams.STATUS_DEST_SAS_FAILED;
				}
				ArrayList targetLds = target.getOwnSAS().getBelongLds();
				for (int i = 0; i < targetLds.size(); i++) {
					if (((LogicalDrive) targetLds.get(i)).isShutdown()) {
						return SMPParams.STATUS_DEST_SHUTDOWN;
					}
				}
			}
			if (targetSize < srcSize) {
				return SMPParams.STATUS_DEST_2_SMALL;
			}
		}
		return SMPParams.STATUS_OK;
	}

	/**
	 * Holds source and destination LdLv and partition values plus status codes; params[0] stores
	 * the four source values, and params[1] the four destination values once setDestParams
	 * succeeds.
	 */
	class SMPParams { // For Creating SMP
		int srcSasLdLvId = 0;
		int srcSasPartIdx = -1;
		int srcLdLvId = 0;
		int srcPartIdx = -1;
		long srcMediaId = 0;
		long srcSASUid = 0;

		int destSasLdLvId = 0;
		int destSasPartIdx = -1;
		int destLdLvId = 0;
		int destPartIdx = -1;
		int params[][] = new int[2][4];
		final static int STATUS_OK = 0;
		final static int STATUS_SRC_SAS_NOT_EQUAL_SMS_LDLV = 1;
		final static int STATUS_DEST_SAS_SAME_AS_SRC_SAS = 2;
		final static int STATUS_DEST_SMS_SAME_AS_SRC_SMS = 3;
		final static int STATUS_DEST_SAS_SAME_AS_SRC_SMS = 4;
		final static int STATUS_DEST_SMS_SAME_AS_SRC_SAS = 5;
		final static int STATUS_SRC_PART_MAPPED = 6;
		final static int STATUS_SRC_SAS_PART_MAPPED = 7;
		final static int STATUS_ALREADY_TARGET_SMS = 8;
		final static int STATUS_SRC_SHUTDOWN = 9;
		final static int STATUS_DEST_SHUTDOWN = 10;
		final static int STATUS_SAS_SHUTDOWN = 11;
        final static int STATUS_SAS_ALREADY_SMS = 12;
        final static int STATUS_DEST_ALREADY_SRC = 13;
		final static int STATUS_SAS_2_SMALL = 14;
		final static int STATUS_SRC_SAS_FAILED = 15;
		final static int STATUS_DEST_SAS_FAILED = 16;
		final static int STATUS_DEST_2_SMALL = 17;
		final static int STATUS_TARGET_MAPPED = 18;		
		int status = STATUS_OK;

		/**
		 * Constructors set status to OK and then overwrite it at each later failing check, so the
		 * last failing check wins, unlike setDestParams, which returns at the first failure.
		 */
		SMPParams(int srcSasLdLvId) { // For SAS Creation
			status = STATUS_OK;
			// Single-argument form: the volume is its own SAS source at partition 0, and a
			// shut-down LD or LV gives STATUS_SRC_SHUTDOWN.
			this.srcSasLdLvId = params[0][0] = srcSasLdLvId;
			this.srcSasPartIdx = params[0][1] = 0;
			this.srcLdLvId = params[0][2] = srcSasLdLvId;
			this.srcPartIdx = params[0][3] = 0;

			Object lvld = null;
			if ((lvld = parent.getCurrentDevice().getLd(srcSasLdLvId)) == null)
				lvld = parent.getCurrentDevice().getLv(srcSasLdLvId);
			if (lvld != null) {
				if (lvld instanceof DummyLD) {
					if (((DummyLD) lvld).isShutdown())
						status = STATUS_SRC_SHUTDOWN;
				} else if (lvld instanceof DummyLV) {
					if (((DummyLV) lvld).isShutdown())
						status = STATUS_SRC_SHUTDOWN;
				}
			}
		}

		/**
		 * Media form: source LdLv and partition are -1; the checks are BAS mapped, existing SMS,
		 * then shutdown. Example: a mapped partition that also has an SMS ends as
		 * STATUS_SAS_ALREADY_SMS.
		 */
		SMPParams(int srcSasLdLvId, int srcSasPartIdx, long mediaId) { // For SAS Creation
			status = STATUS_OK;
			this.srcMediaId = mediaId;
			this.srcSasLdLvId = params[0][0] = srcSasLdLvId;
			this.srcSasPartIdx = params[0][1] = srcSasPartIdx;
			this.srcLdLvId = params[0][2] = -1;
			this.srcPartIdx = params[0][3] = -1;

			if (parent.getCurrentDevice().isBASMapped(srcSasLdLvId,
					srcSasPartIdx))
				status = STATUS_SRC_SAS_PART_MAPPED;
			
			if (parent.getCurrentDevice().getSMS(srcSasLdLvId, srcSasPartIdx) != null) {
				status = STATUS_SAS_ALREADY_SMS;
			}

			Object lvld = null;
			if ((lvld = parent.getCurrentDevice().getLd(srcSasLdLvId)) == null)
				lvld = parent.getCurrentDevice().getLv(srcSasLdLvId);
			if (lvld != null) {
				if (lvld instanceof DummyLD) {
					if (((DummyLD) lvld).isShutdown())
						status = STATUS_SAS_SHUTDOWN;
				} else if (lvld instanceof DummyLV) {
					if (((DummyLV) lvld).isShutdown())
						status = STATUS_SAS_SHUTDOWN;
				}
			}
		}

		SMPParams(int srcSasLdLvId, int srcSasPartIdx, int srcLdLvId,
				int srcPartIdx) {
			status = STATUS_OK;
			this.srcSasLdLvId = params[0][0] = srcSasLdLvId;
			this.srcSasPartIdx = params[0][1] = srcSasPartIdx;
			this.srcLdLvId = params[0][2] = srcLdLvId;
			this.srcPartIdx = params[0][3] = srcPartIdx;

			// For mirrors the SAS and the source must share one LdLv.
			if (mirror_option == 1) {
				if (this.srcSasLdLvId != this.srcLdLvId) {
					status = STATUS_SRC_SAS_NOT_EQUAL_SMS_LDLV;
				}
			}

			if (parent.getCurrentDevice().isBASMapped(srcSasLdLvId,srcSasPartIdx))
				status = STATUS_SRC_SAS_PART_MAPPED;
			
			if (parent.getCurrentDevice().getSMS(srcSasLdLvId, srcSasPartIdx) != null) {
				status = STATUS_SAS_ALREADY_SMS;
			}			
			
			Object lvld = null;
			if ((lvld = parent.getCurrentDevice().getLd(srcSasLdLvId)) == null)
				lvld = parent.getCurrentDevice().getLv(srcSasLdLvId);
			if (lvld != null) {
				if (lvld instanceof DummyLD) {
					if (((DummyLD) lvld).isShutdown())
						status = STATUS_SAS_SHUTDOWN;
					// A partition whose partitionData second column is below 512 is reported as
					// STATUS_SAS_2_SMALL.
					if (((DummyLD) lvld).getRealLD().partitionData[srcSasPartIdx][1] < 512L)
						status = STATUS_SAS_2_SMALL;
				} else if (lvld instanceof DummyLV) {
					if (((DummyLV) lvld).isShutdown())
						status = STATUS_SAS_SHUTDOWN;
					if (((DummyLV) lvld).getRealLV().partitionData[srcSasPartIdx][1] < 512L)
						status = STATUS_SAS_2_SMALL;
				}
			}
			
			// The source LdLv check runs last, so its shutdown status overrides earlier results.
			lvld = parent.getCurrentDevice().getLd(srcLdLvId);
			if (lvld == null)
				lvld = parent.getCurrentDevice().getLv(srcLdLvId);
			if (lvld != null) {
				if (lvld instanceof DummyLD) {
					if (((DummyLD) lvld).isShutdown())
						status = STATUS_SRC_SHUTDOWN;
				} else if (lvld instanceof DummyLV) {
					if (((DummyLV) lvld).isShutdown())
						status = STATUS_SRC_SHUTDOWN;
				}
			}
		}

		int getStatus() {
			return status;
		}

		int getSrcLdLvId() {
			return this.srcLdLvId;
		}

		int getSrcPartIdx() {
			return this.srcPartIdx;
		}

		int getSrcSasPartId() {
			return srcSasPartIdx;
		}

		/**
		 * Validates a destination against the stored source and returns at the first failure; the
		 * destination values are stored only on success. SAS-group rules run only when
		 * isSASGroupVisible is true. Example: a destination with the same LdLv and partition as
		 * the source gives STATUS_DEST_SMS_SAME_AS_SRC_SMS.
		 */
		int setDestParams(int destSasLdLvId, int destSasPartIdx, int destLdLvId, int destPartIdx) {
			DummySMS sms = null;
			if ((sms = parent.getCurrentDevice().getSMS(destLdLvId, destPartIdx)) != null) {
				if (sms.isDestSMS()) {
					return STATUS_ALREADY_TARGET_SMS;
				}
			}
			
			if ((sms = parent.getCurrentDevice().getSMS(destLdLvId, destPartIdx)) != null) {
				if (sms.isSrcSMS()) {
					return STATUS_DEST_ALREADY_SRC;
				}
			}
			
			if (mirror_option == 1) {
				if (isSASGroupVisible()) {
					if (destSasLdLvId != destLdLvId) {
						return STATUS_SRC_SAS_NOT_EQUAL_SMS_LDLV;
					}	
				}
				 
			}

			if ((srcLdLvId == destLdLvId && srcPartIdx == destPartIdx))
				return STATUS_DEST_SMS_SAME_AS_SRC_SMS;

			if ((srcSasLdLvId == destLdLvId && srcSasPartIdx == destPartIdx))
				return STATUS_DEST_SAS_SAME_AS_SRC_SMS;

			if (isSASGroupVisible()) {
				if ((srcLdLvId == destSasLdLvId && srcPartIdx == destSasPartIdx))
					return STATUS_DEST_SMS_SAME_AS_SRC_SAS;
			
				if (parent.getCurrentDevice().isBASMapped(destSasLdLvId, destSasPartIdx))
					return STATUS_SRC_SAS_PART_MAPPED;
			}
			
			if (parent.getCurrentDevice().isBASMapped(destLdLvId, destPartIdx))
				return STATUS_SRC_PART_MAPPED;
			
			if (parent.getCurrentDevice().getSMS(destSasLdLvId, destSasPartIdx) != null) {
				return STATUS_SAS_ALREADY_SMS;
			}

			Object lvld = null;
			if ((lvld = parent.getCurrentDevice().getLd(destSasLdLvId)) == null)
				lvld = parent.getCurrentDevice().getLv(destSasLdLvId);
			
			if (lvld != null && lvld instanceof DummyLD) {
				// Partition entries are read as Long, and values below 512 give
				// STATUS_SAS_2_SMALL.
				DummyLD ld = ((DummyLD) lvld);
				if (ld.isShutdown())
					return STATUS_SAS_SHUTDOWN;
				else if ((((Long) ld.partition.get(destSasPartIdx))
						.longValue()) < 512L) {
					return STATUS_SAS_2_SMALL;
				}
			} else if (lvld != null && lvld instanceof DummyLV) {
				DummyLV lv = ((DummyLV) lvld);
				if (lv.isShutdown())
					return STATUS_SAS_SHUTDOWN;
				else if ((((Long) lv.partition.get(destSasPartIdx))
						.longValue()) < 512L) {
					return STATUS_SAS_2_SMALL;
				}
			}

			lvld = parent.getCurrentDevice().getLd(destLdLvId);
			if (lvld == null)
				lvld = parent.getCurrentDevice().getLv(destLdLvId);
			if (lvld != null && lvld instanceof DummyLD) {
				if (((DummyLD) lvld).isShutdown())
					return STATUS_DEST_SHUTDOWN;
			} else if (lvld != null && lvld instanceof DummyLV) {
				if (((DummyLV) lvld).isShutdown())
					return STATUS_DEST_SHUTDOWN;
			}
			this.params[1][0] = this.destSasLdLvId = destSasLdLvId;
			this.params[1][1] = this.destSasPartIdx = destSasPartIdx;
			this.params[1][2] = this.destLdLvId = destLdLvId;
			this.params[1][3] = this.destPartIdx = destPartIdx;

			return STATUS_OK;
		}

		int[][] getParams() {
			return params;
		}
	}

	/**
	 * Declares which Bean properties appear in the summary, in display order and under which
	 * category. Its name is Bean's class name plus BeanInfo, the JavaBeans naming pattern by which
	 * BeanBinder's resolver finds it. It reads the static bTargetRemote and showType when
	 * constructed.
	 */
	public static class BeanBeanInfo extends BaseBeanInfo {

		public BeanBeanInfo() {
			super(CreateSplitMirrorFrame.Bean.class);

			// Type
			addProperty("type").setDisplayName("Type");

			// pair name
			addProperty("pairName").setDisplayName("Name");

			// increamental recovery
			if (bTargetRemote) {
				// The recovery row appears only for remote targets.
				addProperty("increamentalRecovery").setDisplayName("Increamental Recovery");
			}
			
			// Source Volume
			if (showType == CreateSplitMirrorFrame.TYPE_COPY_BAT) {
				addProperty("mediaId").setCategory("Source Volume").setDisplayName("Media ID");
			} else {
				addProperty("srcLdLvId").setCategory("Source Volume").setDisplayName("LV ID");
				// Partition
				addProperty("srcPartition").setCategory("Source Volume").setDisplayName("Partition");
				// Size
				addProperty("srcSize").setCategory("Source Volume").setDisplayName("Size");
			}
			// Target Volume
			if (bTargetRemote) {
				addProperty("destDeviceId").setCategory("Target Volume").setDisplayName("Device ID");
				addProperty("destLdLvId").setCategory("Target Volume").setDisplayName("LV ID");
				// Partition
				addProperty("destPartition").setCategory("Target Volume").setDisplayName("Partition");
			} else {
				addProperty("destLdLvId").setCategory("Target Volume").setDisplayName("LV ID");
				// Partition
				addProperty("destPartition").setCategory("Target Volume").setDisplayName("Partition");
			}

			// Size
			addProperty("destSize").setCategory("Target Volume").setDisplayName("Size");
			
			// Schedule Rule
			addProperty("scheName").setCategory("Scheduler").setDisplayName("Schedule Name");
			addProperty("scheStart").setCategory("Scheduler").setDisplayName("Start at");
		}

	}
    
    /**
     * Connects a bean to a property sheet: it fills the sheet from the bean's BeanInfo and values,
     * and writes edits back through a listener. unbind must be called before the binder is dropped
     * so the listener leaves the sheet.
     */
    class BeanBinder {

        private Object bean;
        private PropertySheetPanel sheet;
        private PropertyChangeListener listener;

        public BeanBinder(Object bean, PropertySheetPanel sheet) {
            this(bean, sheet, new DefaultBeanInfoResolver().getBeanInfo(bean));
        }

        public BeanBinder(final Object bean, final PropertySheetPanel sheet,
                BeanInfo beanInfo) {
            this.bean = bean;
            this.sheet = sheet;

            // Descriptors must be set before readFromObject, which copies the bean's values into
            // them.
            sheet.setProperties(beanInfo.getPropertyDescriptors());
            sheet.readFromObject(bean);

            // update the bean when a property changed
            listener = new PropertyChangeListener() {

                public void propertyChange(PropertyChangeEvent evt) {
                    // Property object
                    Property prop = (Property) evt.getSource();
                    try {
                        // write the property to the object
                        prop.writeToObject(bean);
                    } catch (RuntimeException e) {
                        // A vetoed write is signalled through the look and feel and the old value
                        // is put back; other runtime errors are dropped.
                        if (e.getCause() instanceof PropertyVetoException) {
                            // invalid change, revert
                            UIManager.getLookAndFeel()
                                    .provideErrorFeedback(sheet);
                            prop.setValue(evt.getOldValue());
                        }
                    }
                }
            };
            sheet.addPropertySheetChangeListener(listener);
        }

        public void unbind() {
            // Removing the listener and clearing the properties leaves the sheet empty for reuse.
            sheet.removePropertySheetChangeListener(listener);
            sheet.setProperties(new Property[0]);
        }
    }

}
