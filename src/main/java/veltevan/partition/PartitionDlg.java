/*
 * A modal dialog for managing the virtual volumes (VVs) of one storage pool. A PartitionPanel
 * lists the volumes, and the dialog adds buttons to create, configure or expand, reclaim, delete
 * and set flush options for them. Each action gathers input through a DialogMultiInput form and
 * checks it with a ToolLib condition method. It then runs the device call on a SwingWorker thread
 * while a progress message is shown, and refreshes the panel when done. The size panels, check
 * boxes, one shared slider and two read-only minimum-size fields are built lazily and reused by
 * the create and configure forms. The slider, the unit combos, the check boxes and a document
 * listener keep the minimum-size text equal to the slider percentage of the entered size. A pool
 * must be set, through the pool constructor or showIt, before those widgets are built, because the
 * size panels read its free size.
 */
package veltevan.partition;

import autoraidclass.Device;
import autoraidclass.dataService.BAT;
import autoraidclass.dataService.SAS;
import autoraidclass.dataService.SpaceThresholdDes;

import com.borland.jbcl.control.GroupBox;
import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import veltevan.DummyLD;
import veltevan.DummyLV;
import veltevan.DummySAS;
import veltevan.InternalDialog;
import veltevan.MainFrame;
import veltevan.SetTextCall;
import veltevan.dialog.DialogMultiInput;
import veltevan.dialog.FlushEditionDialog;
import veltevan.dialog.FlushInformationDialog;
import veltevan.gui.components.GUIToolLib;
import veltevan.gui.components.SizeAndUnitPanel;
import veltevan.tool.ProgressMessage;
import veltevan.tool.ToolLib;

import tool.SwingWorker;
import tool.Tool;

public class PartitionDlg extends InternalDialog implements ChangeListener, SetTextCall {
    /**
     * Source of localized strings, background colour, the current device and the shared progress
     * messages used by every handler.
     */
    MainFrame mainFrame;
    JPanel panContent = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    BorderLayout borderLayout2 = new BorderLayout();
    /**
     * Lists the pool's volumes and reports the selection that reclaim, config, delete and flush
     * act on; it also calls back into this dialog.
     */
    PartitionPanel panPartition;
    public GroupBox groupBoxPartition = new GroupBox();
    JButton jButtonAdd = new JButton();
    JButton jButtonDelete = new JButton();
    JButton jButtonConfig = new JButton();
    JButton jButtonClose = new JButton();
    JButton jButtonReclaim = new JButton();
    JButton jButtonFlushSetting = new JButton();
    JPanel panButtons = new JPanel();
    private FlushInformationDialog flushInformationDialog = null;
    private FlushEditionDialog flushEditionDialog = null;
    /**
     * Input panel for the new volume's size. It is set to null before each create form so that
     * getSizeUnit rebuilds it with the pool's current free size.
     */
    private SizeAndUnitPanel sizeUnit = null;
    /**
     * Input panel for the amount to add when expanding. It is reset and rebuilt before each
     * configure form in the same way as sizeUnit.
     */
    private SizeAndUnitPanel expandSizeUnit = null;
    private JCheckBox cBoxInitialized = null;
    private JCheckBox cBoxExpandInitialized = null;
    private JCheckBox jCheckBoxThinProvisioning = null;
    private JCheckBox jCheckBoxExpandThinProvisioning = null;
    /**
     * A single slider serves both the create and the configure forms. Its range and value are set
     * again by initSliderValue each time a form or check box changes mode.
     */
    private JSlider jSliderMinSize = null;
    /**
     * Read-only minimum reserved size for a new volume, equal to the entered size times the slider
     * percentage divided by 100.
     */
    private JTextField jTextFieldMinSize = null;
    /**
     * Read-only total minimum size for an expanded volume, equal to (current size + added size)
     * times the slider percentage divided by 100.
     */
    private JTextField jTextFieldTotalMinSize = null;
    /**
     * Pool whose volumes are managed. It stays null with the plain constructor until showIt
     * supplies one.
     */
    DummySAS selectSAS = null;
	private ProgressMessage progressMessage = null;
    /**
     * Component whose cursor the create worker switches to and from the waiting cursor.
     */
    Component HWD = this;
    /**
     * Label table given to the slider. initSliderValue clears it and refills it each time, so
     * stale end labels such as 100 or 99 do not linger.
     */
    private Hashtable labelTable = new Hashtable();
    /**
     * Bounds recorded by initSliderValue through the setters below. min is also what the min-size
     * field shows when the slider is in partial-allocation mode.
     */
    private long min = 0, max = 0, init = 0;
    
    
    /**
     * Lazily creates this dialog's own progress message. The reclaim handler reaches it through
     * mainFrame.getPartitionDialog() rather than using mainFrame's progress message.
     */
    public ProgressMessage getProgressMessage() {
		if (progressMessage == null) {
			progressMessage = new ProgressMessage(mainFrame, this);
		}
		return progressMessage;
	}

    /**
     * Creates the dialog without showing it; see showIt.
     *
     * @param mainFrame
     */
    public PartitionDlg(MainFrame mainFrame) {
        super(mainFrame, mainFrame.getProperty("partitionDialogTitle"), true, false);
        // The panel is created before the field mainFrame is assigned, so it receives the frame as
        // a parameter; jbInit then needs both to be set.
        panPartition = new PartitionPanel(this, mainFrame);
        this.mainFrame = mainFrame;
        // A failure while building the components is only logged, so the dialog can still exist
        // half built.
        try {
            jbInit();
        } catch (Exception ex) {
        	Tool.printDebugMsg(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Creates the dialog for the given pool and shows it.
     *
     * @param mainFrame
     * @param selectSAS
     */
    public PartitionDlg(MainFrame mainFrame, DummySAS selectSAS) {
        super(mainFrame, mainFrame.getProperty("partitionDialogTitle"), true, false);
        panPartition = new PartitionPanel(this, mainFrame);
        this.mainFrame = mainFrame;
        this.selectSAS = selectSAS;
        try {
            jbInit();
        } catch (Exception ex) {
        	
        	Tool.printDebugMsg(ex);
            ex.printStackTrace();
        }
        // =================================
        panPartition.setPartition(selectSAS);

        panPartition.setPartitionDlg(this);
        panPartition.setModifiable(2);
        panPartition.setSelectedIndex(0);

        // =================================
        this.pack();
        // The clamp changes only the Dimension used to compute the location, not the window
        // itself. For example, a 720x900 dialog on a 1280x800 screen is clamped to 720x800 and
        // placed at (280, 0), so its top edge stays on screen.
        Dimension ds = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension fs = this.getSize();
        if (fs.height > ds.height) {
            fs.height = ds.height;
        }
        if (fs.width > ds.width) {
            fs.width = ds.width;
        }
        setLocation((ds.width - fs.width) / 2, (ds.height - fs.height) / 2);
        this.setVisible(true);
    }

    // shows the dialog.
    public void showIt(DummySAS selectSAS) {
    	this.selectSAS = selectSAS;
    	// =================================
    	panPartition.setPartition(selectSAS);

    	panPartition.setPartitionDlg(this);
    	panPartition.setModifiable(2);
    	panPartition.setSelectedIndex(0);
    	// =================================
    	this.pack();
    	Dimension ds = Toolkit.getDefaultToolkit().getScreenSize();
    	Dimension fs = this.getSize();
    	if (fs.height > ds.height) {
    		fs.height = ds.height;
    	}
    	if (fs.width > ds.width) {
    		fs.width = ds.width;
    	}
    	setLocation((ds.width - fs.width) / 2, (ds.height - fs.height) / 2);
    	this.setVisible(true);
    }
    
    /**
     * Creates the dialog for the given logical drive and shows it.
     *
     * @param mainFrame
     * @param ld
     */
    public PartitionDlg(MainFrame mainFrame, DummyLD ld) {
        super(mainFrame, mainFrame.getProperty("configExistLd_EditPartitionDialogTitle"), true, false);
        panPartition = new PartitionPanel(this, mainFrame);
        this.mainFrame = mainFrame;
        try {
            jbInit();
        } catch (Exception ex) {
        	Tool.printDebugMsg(ex);
            ex.printStackTrace();
        }
        // Only the panel receives the logical drive; selectSAS is left unset on this path.
        panPartition.setPartition(ld);
        panPartition.setModifiable(2);
        this.pack();
        Dimension ds = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension fs = this.getSize();
        if (fs.height > ds.height) {
            fs.height = ds.height;
        }
        if (fs.width > ds.width) {
            fs.width = ds.width;
        }
        setLocation((ds.width - fs.width) / 2, (ds.height - fs.height) / 2);
        this.setVisible(true);
    }

    public PartitionDlg(MainFrame mainFrame, DummyLV lv) {
        super(mainFrame, mainFrame.getProperty("configExistLd_EditPartitionDialogTitle"), true, false);
        panPartition = new PartitionPanel(this, mainFrame);
        this.mainFrame = mainFrame;
        try {
            jbInit();
        } catch (Exception ex) {
        	Tool.printDebugMsg(ex);
            ex.printStackTrace();
        }
        // Same setup as the logical-drive constructor, but the panel is given a logical volume.
        panPartition.setPartition(lv);
        panPartition.setModifiable(2);
        this.pack();
        Dimension ds = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension fs = this.getSize();
        if (fs.height > ds.height) {
            fs.height = ds.height;
        }
        if (fs.width > ds.width) {
            fs.width = ds.width;
        }
        setLocation((ds.width - fs.width) / 2, (ds.height - fs.height) / 2);
        this.setVisible(true);
    }

    /**
     * Builds the dialog's components.
     *
     * @throws Exception
     */
    private void jbInit() throws Exception {
        // Builds the fixed-size layout: the partition group box sits above a single row of
        // buttons, both inside panContent. It also binds Escape to the same close path as the
        // Close button.
        panPartition.setBackground(mainFrame.mainBackground);
        GridBagConstraints c_pan = new GridBagConstraints();
        // 生成PanPartition
        c_pan.insets = new Insets(20, 0, 0, 0);
        groupBoxPartition.setLayout(new GridBagLayout());
        groupBoxPartition.setBackground(mainFrame.mainBackground);
        // Minimum, maximum and preferred size are all 700x200, so the group box keeps this size
        // whatever the panel asks for.
        groupBoxPartition.setMaximumSize(new Dimension(700, 200));
        groupBoxPartition.setMinimumSize(new Dimension(700, 200));
        groupBoxPartition.setPreferredSize(new Dimension(700, 200));
        groupBoxPartition.add(panPartition, c_pan);
        // vv操作按钮属性设置
        jButtonAdd.setText(mainFrame.getProperty("partitionDialogCreatePart")); // Create
        // Part
        jButtonConfig.setText(mainFrame.getProperty("partitionDialogConfigPart")); // Config
        // Part
        jButtonDelete.setText(mainFrame.getProperty("partitionDialogDeletePart")); // Delete
        // Part
        jButtonClose.setText(mainFrame.getProperty("partitionDialogClose")); // Close
        jButtonReclaim.setText(mainFrame.getProperty("partitionDialogReclaim"));
        jButtonFlushSetting.setText(mainFrame.getProperty("partitionDialogFlushSetting"));
        // vv操作按钮事件设置
        this.jButtonAdd.addActionListener(new PartDialog_createActionListener(this));
        this.jButtonConfig.addActionListener(new PartDialog_configActionListener(this));
        this.jButtonDelete.addActionListener(new PartDialog_deleteActionListener(this));
        this.jButtonFlushSetting.addActionListener(new PartDialog_flushSettingActionListener(this));
        this.jButtonReclaim.addActionListener(new PartDialog_reclaimActionListener(this));
        this.jButtonClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonClose_actionPerformed(e);
            }
        });
        // 布局设置
        // 使画面像左对齐，通过GridBagConstraints
        GridBagConstraints gbcAdd = new GridBagConstraints();
        // The buttons occupy columns 0 to 5 of one GridBag row, in the order Add, Config, Reclaim,
        // Delete, Flush Setting, Close.
        gbcAdd.gridx = 0;
        gbcAdd.gridy = 0;
        gbcAdd.anchor = GridBagConstraints.WEST;
        gbcAdd.insets = new Insets(5, 10, 5, 0);
        gbcAdd.fill = GridBagConstraints.BOTH;
        GridBagConstraints gbcConfig = new GridBagConstraints();
        gbcConfig.gridx = 1;
        gbcConfig.gridy = 0;
        gbcConfig.anchor = GridBagConstraints.WEST;
        gbcConfig.insets = new Insets(5, 10, 5, 0);
        gbcConfig.fill = GridBagConstraints.BOTH;
        GridBagConstraints gbcReclaim = new GridBagConstraints();
        gbcReclaim.gridx = 2;
        gbcReclaim.gridy = 0;
        gbcReclaim.anchor = GridBagConstraints.WEST;
        gbcReclaim.insets = new Insets(5, 10, 5, 0);
        gbcReclaim.fill = GridBagConstraints.BOTH;

        GridBagConstraints gbcDelete = new GridBagConstraints();
        gbcDelete.gridx = 3;
        gbcDelete.gridy = 0;
        gbcDelete.anchor = GridBagConstraints.WEST;
        gbcDelete.insets = new Insets(5, 10, 5, 0);
        gbcDelete.fill = GridBagConstraints.BOTH;
        GridBagConstraints gbcFlushSetting = new GridBagConstraints();
        gbcFlushSetting.gridx = 4;
        gbcFlushSetting.gridy = 0;
        gbcFlushSetting.anchor = GridBagConstraints.EAST;
        // The 150-pixel left inset separates Flush Setting and Close from the four volume buttons
        // on the left.
        gbcFlushSetting.insets = new Insets(5, 150, 5, 0);
        gbcFlushSetting.fill = GridBagConstraints.BOTH;
        GridBagConstraints gbcClose = new GridBagConstraints();
        gbcClose.gridx = 5;
        gbcClose.gridy = 0;
        gbcClose.anchor = GridBagConstraints.EAST;
        gbcClose.insets = new Insets(5, 10, 5, 10);
        gbcClose.fill = GridBagConstraints.BOTH;
        panButtons.setBackground(mainFrame.mainBackground);
        panButtons.setMinimumSize(new Dimension(700, 50));
        panButtons.setPreferredSize(new Dimension(700, 50));
        panButtons.setLayout(new GridBagLayout());
        panButtons.add(jButtonAdd, gbcAdd);
        panButtons.add(jButtonConfig, gbcConfig);
        panButtons.add(jButtonReclaim, gbcReclaim);
        panButtons.add(jButtonDelete, gbcDelete);
        panButtons.add(jButtonFlushSetting, gbcFlushSetting);
        panButtons.add(jButtonClose, gbcClose);
        // 放入总面板
        panContent.setLayout(new VerticalFlowLayout());
        panContent.setBackground(mainFrame.mainBackground);
        panContent.setMinimumSize(new Dimension(700, 260));
        panContent.setPreferredSize(new Dimension(700, 260));
        panContent.add(groupBoxPartition);
        panContent.add(panButtons);
        // 放入总面板上
        this.getContentPane().setLayout(borderLayout1);
        this.getContentPane().setBackground(mainFrame.mainBackground);
        // Closing from the title bar disposes the dialog directly, while Escape and the Close
        // button both go through jButtonClose_actionPerformed.
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.setResizable(false);
        this.getContentPane().add(panContent, BorderLayout.CENTER);

        // 设置esq关闭窗口
        KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
        Action EscapeClosing = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                jButtonClose_actionPerformed(e);
            }
        };
        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child component has focus.
        this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(key, "ESCAPE");
        this.getRootPane().getActionMap().put("ESCAPE", EscapeClosing);

        setResizable(false);
    }

    /**
     * 响应创建vv事件
     *
     * @param e
     */
    public void jButtonCreate_actionPerformed(ActionEvent e) {
        // The license check runs before anything else, so an expired license stops the form from
        // opening at all.
        if (!ToolLib.canCreateVV(mainFrame)) {
            JOptionPane.showMessageDialog(mainFrame, mainFrame.getProperty("message_addPoolFailed_License_Expired"),
                    mainFrame.getProperty("message_title_error"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Reads the pool stored by the constructor or showIt.
        SAS sas = selectSAS.getRealSAS();
        Device realDevice = mainFrame.getCurrentDevice().realDevice;

        // The default name is "P" followed by the current VV count; for example, a pool with 3
        // virtual VVs suggests "P3".
        long vvnum = sas.getVirtualPartitionVV().size();
        String defName = "P" + vvnum;

        JLabel label = new JLabel(mainFrame.getProperty("partitionDialogMinReserved"));
        // The seven labels line up index-for-index with fields_create and fieldTypes. In the
        // result list, index 0 is the name, index 2 is the size text and index 6 is the text of
        // the min-size panel.
        Object[] label_create = { mainFrame.getProperty("partitionDialogPartName") + ":",
                mainFrame.getProperty("partitionDialogPartAvailableCapacity") + ":  "
                        + Tool.getSizeUnitString(selectSAS.getRealSAS().getPoolFreePartitionSize(1024)),
                mainFrame.getProperty("partitionDialogPartSize") + ":", getCBoxInitialized(),
                getJCheckBoxThinProvisioning(), label, getJSliderMinSize(), };

        JPanel panel = new JPanel();
        JLabel labelMB = new JLabel("  MB");
        labelMB.setMinimumSize(new Dimension(70, 25));
        labelMB.setPreferredSize(new Dimension(70, 25));
        GUIToolLib.setHorizontalComposite(panel, new JComponent[] { getJTextFieldMinSize(), labelMB });
        panel.setBackground(mainFrame.mainBackground);

        // rebuild the size panel from the pool's current free size
        this.sizeUnit = null;
        // Null entries are rows with only a label, or with the check box or slider that the label
        // array already holds. The type codes are passed through unchanged to DialogMultiInput.
        JComponent[] fields_create = { new JTextField(defName),
                null, getSizeUnit(), null,
                null,
                null,
                panel };
        int[] fieldTypes = { 0, 0, 0, 1, 1, 3, 2 };

        // Only devices that support thin provisioning show the initialize, thin and min-size
        // controls.
        if (realDevice.isThinProvisionSupport()) {
            if (realDevice.getThinProvisionExpireDay() == -2) {
                // thin provisioning is disabled on the device: no thin VV can be created
                getCBoxInitialized().setEnabled(false);
                getJCheckBoxThinProvisioning().setEnabled(false);
                getJTextFieldMinSize().setEnabled(false);
                labelMB.setEnabled(false);
                label.setEnabled(false);
            } else {
                getCBoxInitialized().setEnabled(true);
                getJCheckBoxThinProvisioning().setEnabled(true);
                getJTextFieldMinSize().setEnabled(true);
                labelMB.setEnabled(true);
                label.setEnabled(true);
            }
            // In both branches the form opens with Initialize checked and Thin unchecked.
            // disableMinSize then puts the slider at 100 percent and disables it, so the minimum
            // equals the full size.
            getCBoxInitialized().setSelected(true);
            getCBoxInitialized().setVisible(true);
            getJCheckBoxThinProvisioning().setSelected(false);
            getJCheckBoxThinProvisioning().setVisible(true);
            getJSliderMinSize().setVisible(true);
            getJTextFieldMinSize().setVisible(true);
            labelMB.setVisible(true);
            label.setVisible(true);
            getJTextFieldMinSize().setBackground(mainFrame.mainBackground);
            disableMinSize();
        } else {
            // Without thin support the controls are hidden but Initialize stays selected, so the
            // later read of minSize takes the full size.
            getCBoxInitialized().setSelected(true);
            getCBoxInitialized().setVisible(false);
            getJCheckBoxThinProvisioning().setSelected(false);
            getJCheckBoxThinProvisioning().setVisible(false);
            getJSliderMinSize().setVisible(false);
            getJTextFieldMinSize().setVisible(false);
            labelMB.setVisible(false);
            label.setVisible(false);
            disableMinSize();
        }
        // default size: 70% of the pool's free space
        long size = Math.round(selectSAS.getRealSAS().getPoolFreePartitionSize(1024) * 0.7);

        // The unit is switched to the second combo entry when the default exceeds 1024 and a
        // second unit exists. The value is divided with integer division; for example, a free size
        // of 5000 gives a default of 3500, shown as "3" with index 1, while a free size of 1000
        // gives "700" with index 0.
        if (size > 1024 && getSizeUnit().getJComboBoxInput().getItemCount() > 1) {
            getSizeUnit().getJTextFieldInput().setText(String.valueOf(size / 1024));

            getSizeUnit().getJComboBoxInput().setSelectedIndex(1);
        } else {
            getSizeUnit().getJTextFieldInput().setText(String.valueOf(size));

            getSizeUnit().getJComboBoxInput().setSelectedIndex(0);
        }

        DialogMultiInput multiIn_create = new DialogMultiInput(mainFrame, mainFrame
                .getProperty("partitionDialogCreatePartTitle"), label_create, fields_create, fieldTypes);
        // flagCancel tells a cancelled form apart from a submitted one; on cancel nothing is read
        // from the result.
        ArrayList result_create = multiIn_create.showAndGetResult();
        if (multiIn_create.flagCancel) {
            return;
        }
        String pname = (String) result_create.get(0);
        long size_ = 0;
        long minSize = 0;

        // Tool.getUnitStringSize turns the entered size text and its unit into one number.
        size_ = Tool.getUnitStringSize((String) result_create.get(2));
        // With Initialize checked the reserved minimum is the whole size. Otherwise it is the
        // read-only min-size text. That text is only ever filled by setText with long values, so
        // parseLong receives digits.
        if (getCBoxInitialized().isSelected()) {
            minSize = Tool.getUnitStringSize((String) result_create.get(2));
        } else {
            minSize = Long.parseLong(((String) result_create.get(6)).trim());
        }
        // If the entered text equals the formatted free size, the exact free size replaces the
        // parsed value. This lets "use all free space" survive the rounding done by
        // getSizeUnitString.
        if (((String) result_create.get(2)).equalsIgnoreCase(Tool
                .getSizeUnitString(sas.getPoolFreePartitionSize(1024)))) {
            size_ = sas.getPoolFreePartitionSize(1024);
        }
        // 输入检
        if (pname.trim().length() <= 0) {
            JOptionPane.showMessageDialog(mainFrame, mainFrame.getProperty("partitionDialog_inputPartName"), mainFrame
                    .getProperty("EvtOptSeverityWarning"), JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (pname.trim().length() > 16) {
            JOptionPane.showMessageDialog(mainFrame, mainFrame
                    .getProperty("partitionPanel_setPartitionNameExceed16"), mainFrame
                    .getProperty("EvtOptSeverityWarning"), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // VV 约束检
        if (ToolLib.checkCreateVirtualPartitionCondition(mainFrame, sas, String.valueOf(size_), String
                .valueOf(minSize)))
            ;
        else
            return;

        // The values are copied into final locals so the anonymous SwingWorker can capture them.
        final String finalName = pname;
        final long sizeValue = size_;
        final long sizeValueMinReserve = minSize;

        // The worker waits until the progress message is actually visible. The setVisible(true)
        // call below runs on the event thread after start, and the wait keeps the worker's later
        // setVisible(false) from running before the message appears.
        mainFrame.showProgressMessage(mainFrame.getProperty("message_createVV"), 0);
        // 启动进度Panel，同时加建v
        new SwingWorker() {
            public Object construct() {
                try {
                    while (!mainFrame.getProgressMessage().isVisible()) {
                        Thread.sleep(100);
                    }
                    mainFrame.setCursorStartWait(HWD);
                    // 建v
                    ToolLib.createVV(mainFrame, mainFrame.getCurrentDevice().realDevice, sas, sizeValue,
                            sizeValueMinReserve, finalName, "", true, getCBoxInitialized().isSelected());

                    // 列i表
                    panPartition.refreshPartition();
                    // 建议值
                    if (sas.getThreshold() == null || sas.getThresholdCount() == 0) {
                        SpaceThresholdDes des = new SpaceThresholdDes(9);
                        // The percentage starts from the used share of the pool plus one, is
                        // raised by one more and is then limited to 70..99. For example, 300
                        // available out of 1000 gives 100 - 31 = 69, then 70. A pool size of 0
                        // makes the double arithmetic infinite or NaN, and the clamp still ends at
                        // 70.
                        int free = (int) (100.0 - (100.0 * ((double) sas.getPoolAvailableSize()
                                / sas.getPoolSize()) + 1.0));
                        free++;
                        if (free < 70)
                            free = 70;
                        else if (free > 99)
                            free = 99;
                        des.createNew(free, 1, 1, 0);
                        des.createNew(free, 1, 1, 1);

                        // A copy of the descriptor is stored on the pool and then written to the
                        // device through setSpaceThreadHold.
                        sas.spaceThres = des.copy();
                        ((SAS) sas).device.setSpaceThreadHold(sas);
                    }
                } catch (Exception ex) {
                    // On failure the panel is still refreshed so it shows whatever the device now
                    // holds, and a warning is shown. The finally block resets the cursor and hides
                    // the progress message on every path.
                    mainFrame.setCursorStopWait(HWD);
                    ex.printStackTrace();
                    // 列i表
                    panPartition.refreshPartition();
                    JOptionPane.showMessageDialog(mainFrame, mainFrame.getProperty("partitionPanelErrorMsg_2"),
                            mainFrame.getProperty("MessageTitleNotify"), JOptionPane.WARNING_MESSAGE);
                } finally {
                    mainFrame.setCursorStopWait(HWD);
                    mainFrame.getProgressMessage().setVisible(false);
                }
                return this;
            }
        }.start();
        mainFrame.getProgressMessage().setVisible(true);

    }

    /**
     * 响应Reclaim事件
     *
     * @param e
     */
    public void jButtonReclaim_actionPerformed(ActionEvent e) {
        // Reclaim needs a selected volume; without one it warns and returns.
        final BAT vv = panPartition.getSelectedVV();
        if (vv == null) {
            JOptionPane.showMessageDialog(mainFrame, mainFrame.getProperty("message_SelectOneVVFirst"), mainFrame
                    .getProperty("message_title_warning"), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // A result of 0 is YES_OPTION from the yes/no confirmation.
        if (0 == JOptionPane.showConfirmDialog(mainFrame,

                mainFrame.getProperty("message_ConfirmReclaim"), mainFrame.getProperty("message_TitleReclaim"),
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)) {
            // This path shows the partition progress message at 10 and then waits on
            // mainFrame.getPartitionDialog()'s progress message, not on mainFrame's own.
            mainFrame.showPartitionProgressMessage(mainFrame.getProperty("message_reclaiming"), 10);
            new SwingWorker() {
                public Object construct() {
                    try {
                        while (!mainFrame.getPartitionDialog().getProgressMessage().isVisible()) {
                            try {
                                Thread.sleep(100);
                            } catch (Exception e) {

                            }
                        }
                        // The panel is refreshed only after a successful reclaim. The finally
                        // block hides the progress message whether or not the reclaim failed.
                        ToolLib.reclaimVol(mainFrame, vv, true);
                        panPartition.refreshPartition();
                    } catch (Exception e) {
                        Tool.printDebugMsg(e);
                        e.printStackTrace();
                        JOptionPane.showMessageDialog(mainFrame, mainFrame.getProperty("partitionPanelErrorMsg_2"),
                                mainFrame.getProperty("MessageTitleNotify"), JOptionPane.WARNING_MESSAGE);
                    } finally {
                        mainFrame.getPartitionDialog().getProgressMessage().setVisible(false);
                    }
                    return this;
                }
            }.start();
            mainFrame.getPartitionDialog().getProgressMessage().setVisible(true);
        } else {
            return;
        }
    }

    /**
     * 响应set flush复++
     *
     * @param e
     */
    public void jButtonFlushSetting_actionPerformed(ActionEvent e) {
        // The selected volume is passed on as is. notifySelectChange enables this button only
        // while a volume is selected.
        BAT selectedvv = panPartition.getSelectedVV();
        mainFrame.getFlushInformationDialog().initValue(selectedvv);
        mainFrame.getFlushInformationDialog().setVisible(true);
    }

    /**
     * 响应vv 配置事件
     *
     * @param e
     */
    public void jButtonConfig_actionPerformed(ActionEvent e) {
        // The pool's free size feeds the available-capacity label and the exact-free-size
        // substitution below.
        SAS sas = selectSAS.getRealSAS();
        BAT vv = panPartition.getSelectedVV();
        Device realDevice = mainFrame.getCurrentDevice().realDevice;
        if (vv == null) {
            JOptionPane.showMessageDialog(mainFrame, mainFrame.getProperty("message_selectAPartition"), mainFrame
                    .getProperty("message_title_error"), JOptionPane.ERROR_MESSAGE);

            return;
        }
        final BAT vvTemp = vv;
        String vname = vv.getName();
        long vsize = vv.getSize();
        // A minimum size different from the full size marks a thin volume; equal values mean a
        // fully allocated one.
        long mVvSize = vv.getOwnBAS().getMinVirtualVolSize();
        String vsizeinfo = Tool.getSizeUnitString(vsize);
        String available = Tool.getSizeUnitString(sas.getPoolFreePartitionSize(1024));
        // The slider minimum passed to initSliderValue.
        long oSize = 0; // 让步长从0开始
        JLabel label = new JLabel(mainFrame.getProperty("partitionDialogMinReserved"));
        // The eight labels line up with fields_create. In the result list, index 0 is the name and
        // index 3 is the size to add.
        Object[] label_create = { mainFrame.getProperty("partitionDialogPartName") + ":",
                mainFrame.getProperty("partitionDialogPartAvailableCapacity") + ":  " + available,
                mainFrame.getProperty("partitionDialogPartCurrentCapacity") + ":  " + vsizeinfo,
                mainFrame.getProperty("partitionDialogExpandPartSize") + ":", getCBoxExpandInitialized(),
                getJCheckBoxExpandThinProvisioning(), label, getJSliderMinSize(), };

        JPanel panel = new JPanel();
        JLabel labelMB = new JLabel("  MB");

        labelMB.setMinimumSize(new Dimension(70, 25));
        labelMB.setPreferredSize(new Dimension(70, 25));
        GUIToolLib.setHorizontalComposite(panel, new JComponent[] { getJTextFieldTotalMinSize(), labelMB });
        getJTextFieldTotalMinSize().setBackground(mainFrame.mainBackground);
        panel.setBackground(mainFrame.mainBackground);

        // rebuild the expand size panel from the pool's current free size
        this.expandSizeUnit = null;
        getExpandSizeUnit().getJTextFieldInput().setText("");
        getExpandSizeUnit().getJComboBoxInput().setSelectedIndex(0);

        if (realDevice.isThinProvisionSupport()) {
            // A thin volume on a device where thin provisioning is not disabled keeps thin mode:
            // both check boxes are locked and only the slider can change. For example, a size of
            // 1000 with a minimum of 300 calls initSliderValue(1000, 0, 990, 300), which sets the
            // range to 0..99 and the value to 30, and the field then shows 300.
            if (vsize != mVvSize
                    && realDevice.getThinProvisionExpireDay() != -2) {
                getCBoxExpandInitialized().setSelected(false);
                getCBoxExpandInitialized().setEnabled(false);

                getJCheckBoxExpandThinProvisioning().setSelected(true);
                getJCheckBoxExpandThinProvisioning().setEnabled(false);

                label.setEnabled(true);
                labelMB.setEnabled(true);
                getJSliderMinSize().setEnabled(true);
                this
                        .initSliderValue(vsize, oSize, (long) (vsize * 0.99), mVvSize);
                getJTextFieldTotalMinSize().setText(String.valueOf(vv.getOwnBAS().getMinVirtualVolSize()));
                getJTextFieldTotalMinSize().setEnabled(true);
            } else {
                // A fully allocated volume, or one on a device with thin provisioning disabled,
                // gets a fixed 100 percent slider, and the total minimum equals the current size.
                getCBoxExpandInitialized().setSelected(vv.getOwnBAS().isPreallocate());
                getCBoxExpandInitialized().setEnabled(false);
                getJCheckBoxExpandThinProvisioning().setSelected(false);
                getJCheckBoxExpandThinProvisioning().setEnabled(false);

                label.setEnabled(false);
                labelMB.setEnabled(false);
                this.initSliderValue(vsize, oSize, vsize, vsize);
                getJSliderMinSize().setEnabled(false);
                getJTextFieldTotalMinSize().setText(String.valueOf(vv.getSize()));
                getJTextFieldTotalMinSize().setEnabled(false);
            }
            getCBoxExpandInitialized().setVisible(true);
            getJCheckBoxExpandThinProvisioning().setVisible(true);
            label.setVisible(true);
            labelMB.setVisible(true);
            getJSliderMinSize().setVisible(true);
            getJTextFieldTotalMinSize().setVisible(true);
        } else {
            // Without thin support the controls are hidden, and Initialize stays selected so that
            // expansion reserves the full new size.
            getCBoxExpandInitialized().setSelected(true);
            getCBoxExpandInitialized().setVisible(false);
            getJCheckBoxExpandThinProvisioning().setSelected(false);
            getJCheckBoxExpandThinProvisioning().setVisible(false);
            label.setVisible(false);
            labelMB.setVisible(false);
            this.initSliderValue(vsize, oSize, vsize, vsize);
            getJSliderMinSize().setVisible(false);
            getJTextFieldTotalMinSize().setVisible(false);
        }

        JComponent[] fields_create = { new JTextField(vname), null, null, this.getExpandSizeUnit(), null, null, null,
                panel };
        int[] fieldTypes = { 0, 0, 0, 0, 1, 1, 3, 2 };
        DialogMultiInput multiIn_create = new DialogMultiInput(mainFrame, mainFrame
                .getProperty("partitionDialogConfigPartTitle"), label_create, fields_create, fieldTypes);
        ArrayList result_create = multiIn_create.showAndGetResult();
        if (multiIn_create.flagCancel) {
            return;
        }
        // A changed name is refused for a volume assigned remote or longer than 16 characters. A
        // blank new name is caught later, inside the worker.
        if (!vname.equals(result_create.get(0))) {
            if (vv != null && vv.isVirtualVolume() && vv.isVVAssignedRemote()) {
                // VV is assigned Remote, can't set name
                JOptionPane.showMessageDialog(mainFrame, mainFrame.getProperty("message_PartAssignedRemote"), mainFrame
                        .getProperty("message_title_error"), JOptionPane.ERROR_MESSAGE);
                return;
            }
            if (((String) result_create.get(0)).trim().length() > 16) {
                JOptionPane.showMessageDialog(mainFrame, mainFrame
                        .getProperty("partitionPanel_setPartitionNameExceed16"), mainFrame
                        .getProperty("EvtOptSeverityWarning"), JOptionPane.WARNING_MESSAGE);
                return;
            }
        } else {
            // name unchanged and nothing to expand
            if (Tool.getUnitStringSize((String) result_create.get(3)) == 0) {
                return;
            }
        }
        final String finalName = (String) result_create.get(0);

        final long delta = Tool.getUnitStringSize((String) result_create.get(3));
        // Integer arithmetic: a size of 1000, an expansion of 500 and a slider at 30 give (1500 *
        // 30) / 100 = 450.
        final long deltaMinSize = (vvTemp.getSize() + delta) * getJSliderMinSize().getValue() / 100;
        long delta_ = 0;
        delta_ = delta;
        // As in create, asking for exactly the formatted free size expands by the exact free
        // amount.
        if (((String) result_create.get(3)).equalsIgnoreCase(Tool.getSizeUnitString(sas
                .getPoolFreePartitionSize(1024)))) {
            delta_ = sas.getPoolFreePartitionSize(1024);
        }

        // /VV 约束检
        if (ToolLib.checkExpandVirtualPartitionCondition(mainFrame, vv, String.valueOf(delta_), String
                .valueOf(deltaMinSize)))
            ;
        else
            return;
        // On thin-capable devices the slider may not drop below the volume's current minimum
        // percentage. For example, a current 30 percent with the slider at 25 shows a warning and
        // stops.
        if (realDevice.isThinProvisionSupport()) {

            long tempMinSize = 0l;
            tempMinSize = vv.getOwnBAS().getMinVirtualVolumePercentage();
            if (this.getJSliderMinSize().getValue() < tempMinSize) {
                JOptionPane.showMessageDialog(mainFrame, mainFrame.getProperty("partitionDialogMinAllocTooSmall"),
                        mainFrame.getProperty("EvtOptSeverityWarning"), JOptionPane.WARNING_MESSAGE);
                return;
            }
        }

        final long deltaValue = delta_;
        mainFrame.showProgressMessage(mainFrame.getProperty("message_configVV"), 0);
        new SwingWorker() {
            public Object construct() {
                try {
                    // As in create, the worker waits for the progress message to be visible. Each
                    // early return below hides it itself.
                    while (!mainFrame.getProgressMessage().isVisible()) {
                        Thread.sleep(100);
                    }
                    if (finalName.trim().length() <= 0) {
                        JOptionPane.showMessageDialog(mainFrame, mainFrame
                                .getProperty("partitionDialog_inputPartName"), mainFrame
                                .getProperty("EvtOptSeverityWarning"), JOptionPane.WARNING_MESSAGE);
                        mainFrame.getProgressMessage().setVisible(false);
                        return this;
                    } else if (finalName.trim().length() > 16) {
                        JOptionPane.showMessageDialog(mainFrame, mainFrame
                                .getProperty("partitionPanel_setPartitionNameExceed16"), mainFrame
                                .getProperty("EvtOptSeverityWarning"), JOptionPane.WARNING_MESSAGE);
                        mainFrame.getProgressMessage().setVisible(false);
                        return this;
                    }
                    // Size and minimum are changed only when something is added. A rename alone
                    // skips straight to setName.
                    if (deltaValue > 0) {
                        vvTemp.setVirtualVolumeSize(vvTemp.getSize() + deltaValue);
                        // With Initialize unchecked, the minimum comes from the total-min field.
                        // Otherwise the minimum becomes the full new size.
                        if (!getCBoxExpandInitialized().isSelected()) {
                            vvTemp.getOwnBAS().setMinVirtualVolumeSize(
                                    Long.parseLong(getJTextFieldTotalMinSize().getText().trim()), vvTemp);
                        } else {
                            vvTemp.getOwnBAS().setMinVirtualVolumeSize(vvTemp.getSize() + deltaValue, vvTemp);
                        }
                        // poll the device until the expansion has finished
                        do {
                            // The loop refreshes the volume from the device every 250 ms. It stops
                            // on the operation identifier and status pair, on any exception, or
                            // when isExpandComplete reports true; it has no time limit of its own.
                            try {
                                vvTemp.device.refreshEIObjectData(vvTemp);
                                if (vvTemp.isSupportNewDataStructure() && vvTemp.getOperationIdentifier() == 3
                                        && vvTemp.getOperationStatus() == 1) {
                                    break;
                                }
                                Thread.sleep(250);
                            } catch (Exception resterror) {
                                break;
                            }
                        } while (!vvTemp.isExpandComplete());
                    }
                    // setName runs even when the name is unchanged.
                    vvTemp.setName(finalName);
                    mainFrame.showProgressMessage(mainFrame.getProperty("message_configVV"), 70);
                    // 刷新力
                    panPartition.refreshPartition();

                } catch (Exception ex) {
                    Tool.printDebugMsg(ex);
                    ex.printStackTrace();
                    JOptionPane.showMessageDialog(mainFrame, mainFrame.getProperty("partitionPanelErrorMsg_2"),
                            mainFrame.getProperty("MessageTitleNotify"), JOptionPane.WARNING_MESSAGE);
                }
                // This reached for both success and caught failure. The validation returns above
                // hide the message themselves.
                mainFrame.getProgressMessage().setVisible(false);
                return this;
            }
        }.start();
        mainFrame.getProgressMessage().setVisible(true);

    }

    /**
     * 响应删除vv事件
     *
     * @param e
     */
    public void jButtonDelete_actionPerformed(ActionEvent e) {
        // The selection is passed to checkDeleteVirtualPartitionCondition before any confirmation,
        // and the delete goes ahead only if that check passes and the user answers Yes.
        final BAT vv = panPartition.getSelectedVV();

        if (!ToolLib.checkDeleteVirtualPartitionCondition(mainFrame, vv)) {
            return;
        } else {
            // 提示是否机删除
            int select_confirm = JOptionPane.showConfirmDialog(mainFrame, mainFrame
                    .getProperty("message_deleteDSPartition"), mainFrame
                    .getProperty("notificationDialogTitle_Question"), JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            if (select_confirm != JOptionPane.YES_OPTION) {
                return;
            }
        }

        String name = "";
        // The name is quoted in the progress text; an unnamed volume puts an empty string in place
        // of #VVID#.
        if (vv.getName().length() != 0) {
            name = "\"" + vv.getName() + "\"";
        }
        String text = mainFrame.getProperty("message_deletingVVWithID").replace("#VVID#", name);
        mainFrame.showProgressMessage(text, 0);
        new SwingWorker() {
            public Object construct() {
                while (!mainFrame.getProgressMessage().isVisible()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The uid is read before deletion so the device can be asked afterwards whether an
                // object with that uid still exists.
                long uid = vv.getBATUid();
                if (ToolLib.deleteVV(mainFrame, vv, true)) {
                    // 机箱的删vv是长操作需要轮软
                    long timeOut = 5000;
                    while (true) {
                        if (mainFrame.getCurrentDevice().realDevice.getBATObject(uid) == null)
                            break;
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        timeOut -= 100;
                        if (timeOut <= 0)
                            break;
                    }
                }
                panPartition.refreshPartition();
                mainFrame.getProgressMessage().setVisible(false);
                return this;
            }
        }.start();

        mainFrame.getProgressMessage().setVisible(true);

    }

    /**
     * Close按钮
     *
     * @param e
     */
    public void jButtonClose_actionPerformed(ActionEvent e) {
        // The panel's link back to this dialog is cleared before dispose, so the panel stops
        // calling into a closed dialog.
        panPartition.setPartitionDlg(null);
        dispose();
    }

    // recomputes the reserved minimum size when the create size unit changes
    public void jComboBoxUnit_actionPerformed(ActionEvent e) {
        long size = 0;
        int unit = 0;
        try {
            if (this.getSizeUnit().getJTextFieldInputSize() == null
                    || this.getSizeUnit().getJTextFieldInputSize().length() == 0) {
            } else {
                size = (long) Double.parseDouble((this.getSizeUnit().getJTextFieldInputSize()));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        if (size != 0) {
            switch (this.getSizeUnit().getJComboBoxInputUnit()) {
                case 1:
                    size = size * 1024;
                    break;
                case 2:
                    size = size * 1024 * 1024;
                    break;
            }
        }

        int minPercent = getJSliderMinSize().getValue();
        getJTextFieldMinSize().setText("" + (long) (size * minPercent / 100L));
    }

    // recomputes the total minimum size when the expand size unit changes
    public void jComboBoxExpandUnit_actionPerformed(ActionEvent e) {
        long maxSize = 0;
        long oSize = 0;
        long delta = 0;

        int unit = 0;
        try {
            if (this.panPartition != null && this.panPartition.getSelectedVV() != null) {
                oSize = this.panPartition.getSelectedVV().getSize();
            }

            delta = this.getExpandSizeUnit().getJTextFieldInputSize().equals("") ? 0
                    : (long) Double.parseDouble((this.getExpandSizeUnit().getJTextFieldInputSize()));

        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        if (delta != 0) {
            switch (this.getExpandSizeUnit().getJComboBoxInputUnit()) {
                case 1:
                    delta = delta * 1024;
                    break;
                case 2:
                    delta = delta * 1024 * 1024;
                    break;
            }
        }
        int minPercent = this.getJSliderMinSize().getValue();

        this.getJTextFieldTotalMinSize().setText(((oSize + delta) * minPercent / 100) + "");
    }

    /**
     * Sets the buttons from the panel's selection. Config and Delete need a selection, Reclaim
     * also needs supportReclaim(), and Flush Setting needs a mapped volume on an agent that is not
     * in-band.
     */
    public void notifySelectChange() {
        BAT vv = panPartition.getSelectedVV();
        if (vv != null) {
            jButtonConfig.setEnabled(true);
            jButtonDelete.setEnabled(true);
            jButtonReclaim.setEnabled(vv.supportReclaim());
            jButtonFlushSetting.setEnabled(!mainFrame.getCurrentDevice().realDevice.getAgent().inband && vv.isMapped());
        } else {
            jButtonConfig.setEnabled(false);
            jButtonDelete.setEnabled(false);
            jButtonReclaim.setEnabled(false);
            jButtonFlushSetting.setEnabled(false);
        }
    }

    /**
     * Checking Initialize clears Thin and fixes the slider at 100 percent. Unchecking it does
     * nothing here, so both boxes can end up unchecked; the create path then reads the min-size
     * text, which still shows the full size.
     */
    public JCheckBox getCBoxInitialized() {
        if (this.cBoxInitialized == null) {
            this.cBoxInitialized = new JCheckBox();
            this.cBoxInitialized.setAction(new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    if (cBoxInitialized.isSelected()) {
                        getJCheckBoxThinProvisioning().setSelected(false);
                        disableMinSize();
                    }
                }
            });
            this.cBoxInitialized.setText(mainFrame.getProperty("partitionDialogInitializeVV"));
            this.cBoxInitialized.setBackground(mainFrame.mainBackground);
        }
        return this.cBoxInitialized;
    }

    /**
     * The two expand boxes are kept opposite: unchecking Initialize selects Thin and opens the
     * slider at the volume's current minimum percentage, while checking it does the reverse.
     */
    public JCheckBox getCBoxExpandInitialized() {
        if (this.cBoxExpandInitialized == null) {
            this.cBoxExpandInitialized = new JCheckBox();
            this.cBoxExpandInitialized.setAction(new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    if (!cBoxExpandInitialized.isSelected()) {
                        getJCheckBoxExpandThinProvisioning().setSelected(true);
                        enableExpandMinSize();
                    } else {
                        getJCheckBoxExpandThinProvisioning().setSelected(false);
                        disableExpandMinSize();
                    }
                }
            });
            this.cBoxExpandInitialized.setText(mainFrame.getProperty("partitionDialogInitializeVV"));
            this.cBoxExpandInitialized.setBackground(mainFrame.mainBackground);
        }
        return this.cBoxExpandInitialized;
    }

    /**
     * Checking Thin clears Initialize and opens the slider from 0 up to 99 percent. Unchecking it
     * locks the slider at 100 percent without re-checking Initialize.
     */
    public JCheckBox getJCheckBoxThinProvisioning() {
        if (jCheckBoxThinProvisioning == null) {
            jCheckBoxThinProvisioning = new JCheckBox();
            jCheckBoxThinProvisioning.setAction(new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    if (!jCheckBoxThinProvisioning.isSelected()) {
                        disableMinSize();
                    } else {
                        getCBoxInitialized().setSelected(false);
                        enableMinSize();
                    }
                }
            });
            jCheckBoxThinProvisioning.setBackground(mainFrame.mainBackground);
            jCheckBoxThinProvisioning.setText(mainFrame.getProperty("partitionDialogEnableThinProvisioning"));
        }
        return jCheckBoxThinProvisioning;
    }

    /**
     * Mirrors getCBoxExpandInitialized, so the two expand boxes always end in opposite states.
     */
    public JCheckBox getJCheckBoxExpandThinProvisioning() {
        if (this.jCheckBoxExpandThinProvisioning == null) {
            jCheckBoxExpandThinProvisioning = new JCheckBox();
            jCheckBoxExpandThinProvisioning.setAction(new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    if (!jCheckBoxExpandThinProvisioning.isSelected()) {
                        getCBoxExpandInitialized().setSelected(true);
                        disableExpandMinSize();
                    } else {
                        getCBoxExpandInitialized().setSelected(false);
                        enableExpandMinSize();
                    }
                }
            });
            jCheckBoxExpandThinProvisioning.setBackground(mainFrame.mainBackground);
            jCheckBoxExpandThinProvisioning.setText(mainFrame.getProperty("partitionDialogEnableThinProvisioning"));
        }
        return jCheckBoxExpandThinProvisioning;
    }

    /**
     * This dialog is the slider's ChangeListener. Only the tick spacing is set here; range, value
     * and labels come from initSliderValue.
     */
    public JSlider getJSliderMinSize() {
        if (this.jSliderMinSize == null) {
            this.jSliderMinSize = new JSlider();
            this.jSliderMinSize.setBackground(mainFrame.mainBackground);
            this.jSliderMinSize.addChangeListener(this);
            this.jSliderMinSize.setPaintTicks(true);
            this.jSliderMinSize.setPaintLabels(true);
            this.jSliderMinSize.setMajorTickSpacing(10);
            this.jSliderMinSize.setMinorTickSpacing(5);
        }
        return this.jSliderMinSize;
    }

    /**
     * Not editable by the user; the listeners and initSliderValue are its only writers.
     */
    public JTextField getJTextFieldMinSize() {
        if (jTextFieldMinSize == null) {
            jTextFieldMinSize = new JTextField();
            jTextFieldMinSize.setMinimumSize(new Dimension(200, 25));
            jTextFieldMinSize.setPreferredSize(new Dimension(200, 25));
            jTextFieldMinSize.setEditable(false);
        }
        return jTextFieldMinSize;
    }

    public JTextField getJTextFieldTotalMinSize() {
        if (jTextFieldTotalMinSize == null) {
            jTextFieldTotalMinSize = new JTextField();
            jTextFieldTotalMinSize.setMinimumSize(new Dimension(200, 25));
            jTextFieldTotalMinSize.setPreferredSize(new Dimension(200, 25));
            jTextFieldTotalMinSize.setEditable(false);
        }
        return jTextFieldTotalMinSize;
    }

    /**
     * Needs selectSAS to be set. The panel starts from the pool's free size with 70 percent of it
     * as the default. The document's "name" property "create" tells the shared
     * PartDialog_sizeChangeListener which panel changed.
     */
    public SizeAndUnitPanel getSizeUnit() {
        if (this.sizeUnit == null) {
            this.sizeUnit = new SizeAndUnitPanel(selectSAS.getRealSAS().getPoolFreePartitionSize(1024), Math
                    .round(selectSAS.getRealSAS().getPoolFreePartitionSize(1024) * 0.7));
            this.sizeUnit.setBackground(mainFrame.mainBackground);
            this.sizeUnit.getJTextFieldInput().getDocument().addDocumentListener(new PartDialog_sizeChangeListener());
            this.sizeUnit.getJTextFieldInput().getDocument().putProperty("name", "create");
            this.sizeUnit.getJComboBoxInput().addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    jComboBoxUnit_actionPerformed(e);
                }
            });
        }
        return this.sizeUnit;
    }

    /**
     * Built like getSizeUnit but with a default of 0 and the document property "expand", so the
     * shared listener updates the total-min field instead.
     */
    public SizeAndUnitPanel getExpandSizeUnit() {
        if (this.expandSizeUnit == null) {
            this.expandSizeUnit = new SizeAndUnitPanel(selectSAS.getRealSAS().getPoolFreePartitionSize(1024), 0);
            this.expandSizeUnit.setBackground(mainFrame.mainBackground);
            this.expandSizeUnit.getJTextFieldInput().getDocument().addDocumentListener(
                    new PartDialog_sizeChangeListener());
            this.expandSizeUnit.getJTextFieldInput().getDocument().putProperty("name", "expand");
            this.expandSizeUnit.getJComboBoxInput().addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    jComboBoxExpandUnit_actionPerformed(e);
                }
            });
        }
        return this.expandSizeUnit;
    }

    /**
     * Sets the slider in one of two modes. When vsize equals max it is fully allocated: range
     * 0..100, value 100, and the field shows max. Otherwise the range is 0..99, the value is init
     * as a percentage of vsize, and the field shows min.
     */
    private void initSliderValue(long vsize, long oSize, long max, long init) {
        this.setMin(oSize);
        this.setMax(max);

        // init is limited to max, so the starting percentage cannot pass the slider maximum.
        if (init > max)
            init = max;

        this.setInit(init);

        int initPercent = 0;
        // A max of 0 makes the long division throw ArithmeticException, which is caught and leaves
        // initPercent at 0.
        try {
            initPercent = (int) (100 * init / max);
        } catch (Exception e) {

        }
        labelTable.clear();
        labelTable.put(new Integer(0), new JLabel("0"));

        labelTable.put(new Integer(50), new JLabel("50"));
        if (vsize == max) {
            this.getJSliderMinSize().setMinimum(0);
            this.getJSliderMinSize().setMaximum(100);
            // setValue fires stateChanged, which rewrites the min-size fields from the current
            // inputs. The setText after it runs last, so the value from initSliderValue is the one
            // that stays.
            this.getJSliderMinSize().setValue(100);
            this.getJTextFieldMinSize().setText(String.valueOf(max));
            labelTable.put(new Integer(100), new JLabel("100 (%)"));
        } else {
            this.getJSliderMinSize().setMinimum(0);
            this.getJSliderMinSize().setMaximum(99);
            // The value is a percentage of vsize, not of max. For example, init 300 and vsize 1000
            // give 30.
            this.getJSliderMinSize().setValue((int) (100 * ((double) init / vsize)));
            this.getJTextFieldMinSize().setText(String.valueOf(min));
            labelTable.put(new Integer(99), new JLabel("99 (%)"));
        }
        this.getJSliderMinSize().setLabelTable(labelTable);
    }

    // when pan slider,fire the pan text;
    public void stateChanged(ChangeEvent e) {
        JSlider source = (JSlider) e.getSource();

        if (!source.getValueIsAdjusting()) {
            int value = source.getValue();
            long size = 0;
            long oSize = 0;
            long delta = 0;
            int unit = 0;

            // Unparsable text counts as 0. A non-empty entry is then scaled by its unit; for
            // example, "2" with index 1 and a value of 30 gives 2048 * 30 / 100 = 614 with integer
            // division.
            if (!this.getSizeUnit().getJTextFieldInputSize().equals("")) {
                try {
                    size = (long) Double.parseDouble(this.getSizeUnit().getJTextFieldInputSize());
                } catch (NumberFormatException ex) {
                    size = 0;
                }
                switch (this.getSizeUnit().getJComboBoxInputUnit()) {
                    case 1:
                        size = size * 1024;
                        break;
                    case 2:
                        size = size * 1024 * 1024;
                        break;
                }
            }

            if (this.panPartition != null && this.panPartition.getSelectedVV() != null) {
                oSize = this.panPartition.getSelectedVV().getSize();
            }

            if (!this.getExpandSizeUnit().getJTextFieldInputSize().equals("")) {
                try {
                    delta = (long) Double.parseDouble(this.getExpandSizeUnit().getJTextFieldInputSize());
                } catch (NumberFormatException ex) {
                    delta = 0;
                }
                switch (this.getExpandSizeUnit().getJComboBoxInputUnit()) {
                    case 1:
                        delta = delta * 1024;
                        break;
                    case 2:
                        delta = delta * 1024 * 1024;
                        break;
                }
            }
            try {
                this.getJTextFieldMinSize().setText(String.valueOf(size * value / 100));
                // The expand total uses the selected volume's current size plus the added amount.
                // For example, (1000 + 500) * 30 / 100 = 450.
                this.getJTextFieldTotalMinSize().setText(String.valueOf((oSize + delta) * value / 100));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    // enable minSize component in creat tviv;
    private void enableMinSize() {
        long size = 0;
        try {
            size = (long) Double.parseDouble(this.getSizeUnit().getJTextFieldInputSize().equals("") ? "0" : this
                    .getSizeUnit().getJTextFieldInputSize());
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (this.getSizeUnit().getJComboBoxInputUnit()) {
            case 1:
                size = size * 1024;
                break;
            case 2:
                size = size * 1024 * 1024;
                break;
        }

        this.initSliderValue(size, 0, (long) (size * 0.99), 0);
        this.getJSliderMinSize().setEnabled(true);
    }

    // enable minSize component when expanding a VV
    private void enableExpandMinSize() {
        long delta = 0;
        long lsize = 0;
        int minPercent = 0;

        try {
            if (this.panPartition != null) {
                lsize = this.panPartition.getSelectedVV().getSize();
                minPercent = this.panPartition.getSelectedVV().getOwnBAS().getMinVirtualVolumePercentage();
            }
            delta = (long) Double.parseDouble(this.getExpandSizeUnit().getJTextFieldInputSize().equals("") ? "0"
                    : this.getExpandSizeUnit().getJTextFieldInputSize());
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (this.getExpandSizeUnit().getJComboBoxInputUnit()) {
            case 1:
                delta = delta * 1024;
                break;
            case 2:
                delta = delta * 1024 * 1024;
                break;
        }
        this.initSliderValue(lsize + delta, 0, (long) ((lsize + delta) * 0.99), (long) ((lsize + delta) * (minPercent / 100.0)));

        this.getJSliderMinSize().setEnabled(true);

        // With no expansion entered, the total-min field shows the volume's stored minimum size
        // rather than the slider-derived value.
        if (this.getExpandSizeUnit().getJTextFieldInputSize().equals("")
                || this.getExpandSizeUnit().getJTextFieldInputSize().equals("0")) {
            if (this.panPartition != null) {
                this.getJTextFieldTotalMinSize().setText(
                        String.valueOf(this.panPartition.getSelectedVV().getOwnBAS().getMinVirtualVolSize()));
            }
        }
    }

    /**
     * Puts the create slider in full-allocation mode: value 100, field equal to the entered size,
     * slider disabled. Empty or unparsable text gives a size of 0.
     */
    private void disableMinSize() {
        // parsed as double so decimal input is accepted
        long size = 0;

        try {
            if (this.getSizeUnit().getJTextFieldInputSize() == null
                    || this.getSizeUnit().getJTextFieldInputSize().length() == 0) {

            } else {
                size = (long) Double.parseDouble(this.getSizeUnit().getJTextFieldInputSize());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (this.getSizeUnit().getJComboBoxInputUnit()) {
            case 1:
                size = size * 1024;
                break;
            case 2:
                size = size * 1024 * 1024;
                break;
        }
        this.initSliderValue(size, 0, size, size);
        this.getJSliderMinSize().setEnabled(false);
    }

    /**
     * Same as disableMinSize, but for the expand total, which is the current size plus the added
     * amount.
     */
    private void disableExpandMinSize() {
        long delta = 0;
        long lsize = 0;
        try {
            if (this.panPartition != null) {
                lsize = this.panPartition.getSelectedVV().getSize();
            }
            delta = (long) Double.parseDouble(this.getExpandSizeUnit().getJTextFieldInputSize().equals("") ? "0"
                    : this.getExpandSizeUnit().getJTextFieldInputSize());
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (this.getExpandSizeUnit().getJComboBoxInputUnit()) {
            case 1:
                delta = delta * 1024;
                break;
            case 2:
                delta = delta * 1024 * 1024;
                break;
        }
        this.initSliderValue(lsize + delta, 0, lsize + delta, lsize + delta);
        this.getJSliderMinSize().setEnabled(false);
    }

    public void setMin(long i) {
        this.min = i;
    }

    public void setMax(long i) {
        this.max = i;
    }

    public void setInit(long i) {
        this.init = i;
    }

    private void flushSetting_actionPerformed(ActionEvent e) {

    }

    /**
     * One listener class serves both size panels and tells them apart by the document's "name"
     * property. On each typed insert or removal it recomputes the matching min-size field from the
     * slider percentage.
     */
    class PartDialog_sizeChangeListener implements DocumentListener {
        public void insertUpdate(DocumentEvent e) {
            updateLog(e);
        }

        public void removeUpdate(DocumentEvent e) {
            updateLog(e);
        }

        /**
         * Attribute changes do not alter the numeric text, so they are ignored.
         */
        public void changedUpdate(DocumentEvent e) {
        }

        public void updateLog(DocumentEvent event) {
            Document doc = null;
            doc = event.getDocument();
            // Both getSizeUnit and getExpandSizeUnit set this property before adding the listener,
            // so it is present for every document the listener sees.
            String type = doc.getProperty("name").toString();
            String delta = "";
            long lsize = 0; // part's total size .
            if (type.equals("create")) {
                delta = PartitionDlg.this.getSizeUnit().getJTextFieldInputSize();
            } else {
                delta = PartitionDlg.this.getExpandSizeUnit().getJTextFieldInputSize();
            }
            long deltaSize = 0;
            try {
                // Text that is not a number while typing, such as "abc", leaves the field
                // unchanged until the input parses.
                deltaSize = delta.equals("") ? 0 : (long) Double.parseDouble(delta);
            } catch (NumberFormatException ex) {
                return;
            }
            if (PartitionDlg.this.panPartition != null && PartitionDlg.this.panPartition.getSelectedVV() != null) {
                lsize = PartitionDlg.this.panPartition.getSelectedVV().getSize();
            }

            // Create mode: the entered size times the percentage. For example, 1000 with the
            // slider at 40 gives 400.
            if (type.equals("create")) {
                switch (PartitionDlg.this.getSizeUnit().getJComboBoxInputUnit()) {
                    case 1:
                        deltaSize = deltaSize * 1024;
                        break;
                    case 2:
                        deltaSize = deltaSize * 1024 * 1024;
                        break;

                }
                PartitionDlg.this.getJTextFieldMinSize().setText(
                        String.valueOf(deltaSize * PartitionDlg.this.getJSliderMinSize().getValue() / 100));
            } else {
                switch (PartitionDlg.this.getExpandSizeUnit().getJComboBoxInputUnit()) {
                    case 1:
                        deltaSize = deltaSize * 1024;
                        break;
                    case 2:
                        deltaSize = deltaSize * 1024 * 1024;
                        break;
                }
                // Expand mode adds the selected volume's size. For example, (1000 + 200) * 40 /
                // 100 = 480.
                PartitionDlg.this.getJTextFieldTotalMinSize().setText(
                        String.valueOf((lsize + deltaSize) * PartitionDlg.this.getJSliderMinSize().getValue() / 100));
            }
        }
    }

    /**
     * Reapplies the localized strings when the language changes. The title is always set to
     * partitionDialogTitle, whichever constructor set it first.
     */
    public void setText() {
        this.setTitle(mainFrame.getProperty("partitionDialogTitle"));

        jButtonAdd.setText(mainFrame.getProperty("partitionDialogCreatePart"));
        jButtonConfig.setText(mainFrame.getProperty("partitionDialogConfigPart"));
        jButtonDelete.setText(mainFrame.getProperty("partitionDialogDeletePart"));
        jButtonClose.setText(mainFrame.getProperty("partitionDialogClose"));
        jButtonReclaim.setText(mainFrame.getProperty("partitionDialogReclaim"));
        jButtonFlushSetting.setText(mainFrame.getProperty("partitionDialogFlushSetting"));
        this.getCBoxInitialized().setText(mainFrame.getProperty("partitionDialogInitializeVV"));
        this.getCBoxExpandInitialized().setText(mainFrame.getProperty("partitionDialogInitializeVV"));
        this.getJCheckBoxThinProvisioning().setText(mainFrame.getProperty("partitionDialogEnableThinProvisioning"));
        this.getJCheckBoxExpandThinProvisioning().setText(
                mainFrame.getProperty("partitionDialogEnableThinProvisioning"));
    }

}
