/*
 * Shows a modal dialog that lists the current device's iSCSI channels as check boxes and, on OK,
 * creates a trunk group from the checked ones. Channels that are not trunkable are shown disabled.
 * The constructor makes the dialog visible, so it returns only after the dialog closes; the caller
 * then reads getStatus. The OK handler needs at least two checked channels. It converts their
 * logical numbers to physical ones and calls createTrunkGroup on a background worker while a
 * progress message is shown, with the agent's I/O timeout changed for the duration.
 */
package veltevan.dialog;

import autoraidclass.data.Channel;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

import veltevan.MainFrame;

import tool.SwingWorker;

public class DialogTrunkGroupCreate extends JDialog {
  private static final long serialVersionUID = -4945631131595704103L;

  MainFrame parent;

  JButton jButtonOK = new JButton();

  JButton jButtonCancel = new JButton();

  JPanel jp1, jp2;

  JCheckBox[] jcb1;

  /**
   * 0 until OK runs. It becomes -2 when fewer than two channels were checked, -1 when the create
   * call threw, and otherwise whatever createTrunkGroup returned; Cancel or closing the window
   * leaves it 0.
   */
  int status = 0;

  /**
   * The chosen channel numbers, logical at first and replaced by physical numbers inside the
   * worker.
   */
  int[] candi = null;

  /**
   * Construct the dialog
   */
  public DialogTrunkGroupCreate(MainFrame parent, String title, String message) {
    super(parent.desk, true);
    this.parent = parent;
    this.setTitle(title);

    ArrayList iscsi_Channel = this.parent.getCurrentDevice().realDevice.getISCSI_Channel();
    jp1 = new JPanel();
    // One check box per channel, in the order getISCSI_Channel returns them.
    jcb1 = new JCheckBox[iscsi_Channel.size()];

    jp1.setLayout(new VerticalFlowLayout(1));
    for (int i = 0; i < jcb1.length; i++) {
      Channel ch = (Channel) iscsi_Channel.get(i);
      jcb1[i] = new JCheckBox();
      // The label carries the logical channel number, which the OK handler parses back out.
      jcb1[i].setText("CH " + ch.getLogicalChannelNumber());
      jcb1[i].setBackground(MainFrame.mainBackground);
      if (!ch.isTrunkable()) {
        jcb1[i].setEnabled(false);
      }
      jp1.add(jcb1[i]);
    }

    int buttonWidth = 100;
    int buttonHeight = 25;
    jButtonOK.setText(this.parent.getProperty("ButOk"));
    jButtonOK.addActionListener(new DialogTrunkGroup_jButtonOK_actionAdapter(this));
    jButtonOK.setPreferredSize(new Dimension(buttonWidth, buttonHeight));
    jButtonOK.setMinimumSize(new Dimension(buttonWidth, buttonHeight));
    jButtonOK.setMaximumSize(new Dimension(buttonWidth, buttonHeight));
    jButtonCancel.setText(this.parent.getProperty("ButCancel"));
    jButtonCancel.addActionListener(new DialogTrunkGroup_jButtonCancel_actionAdapter(this));
    jButtonCancel.setPreferredSize(new Dimension(buttonWidth, buttonHeight));
    jButtonCancel.setMinimumSize(new Dimension(buttonWidth, buttonHeight));
    jButtonCancel.setMaximumSize(new Dimension(buttonWidth, buttonHeight));

    jp2 = new JPanel();
    jp2.setBackground(MainFrame.mainBackground);
    jp2.setLayout(new FlowLayout());
    jp2.add(jButtonOK);
    jp2.add(jButtonCancel);

    jp1.setBackground(MainFrame.mainBackground);
    jp1.add(jp2);

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    getContentPane().add(jp1);
    setModal(true);
    setResizable(false);
    addFocusListener(new DialogTrunkGroup_this_focusAdapter(this));

    validate();

    pack();
    // Centres the dialog on the screen, clamping its size to the screen first so the offset never
    // goes negative. For a 1920 by 1080 screen and a 300 by 400 dialog, the location is 810, 340.
    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension d1 = this.getSize();
    if (d1.height > d.height)
      d1.height = d.height;
    if (d1.width > d.width)
      d1.width = d.width;
    this.setLocation((d.width - d1.width) / 2, (d.height - d1.height) / 2);
    this.getRootPane().setDefaultButton(jButtonOK);
    // The dialog is modal, so this call blocks the constructor until the dialog is closed.
    setVisible(true);

    this.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        dispose();
      }
    });

  }

  void jButtonCancel_actionPerformed(ActionEvent e) {
    dispose();
  }

  void jButtonOK_actionPerformed(ActionEvent e) {
    setVisible(false);

    ArrayList<Integer> candiScsiChNum = new ArrayList<Integer>();
    for (int i = 0; i < jcb1.length; i++) {
      if (jcb1[i].isSelected()) {
        // Splits on a single space, so "CH 3" gives 3.
        candiScsiChNum.add(Integer.parseInt(jcb1[i].getText().split("[ ]")[1]));
      }
    }
    // A trunk group needs at least two channels; with fewer, nothing is sent and status becomes
    // -2.
    if (candiScsiChNum.size() < 2) {
      status = -2;
      return;
    }
    candi = new int[candiScsiChNum.size()];
    for (int i = 0; i < candi.length; i++) {
      candi[i] = candiScsiChNum.get(i);
    }
    // The agent's timeout type is saved and set to 4 for the operation. It is put back once the
    // progress message's setVisible(true) call returns.
    int preTimeout = parent.getCurrentDevice().realDevice.getAgent().getIOTimeoutType();
    parent.getCurrentDevice().realDevice.getAgent().setIOTimeout(4);
    parent.setCursorStartWait();
    parent.showProgressMessage(parent.getProperty("message_IPSettingInProgress"), 0);
    SwingWorker worker = new SwingWorker() {
      public Object construct() {
        // Polls every 100 ms until the progress message is showing, so the hide at the end cannot
        // run before the show that follows start().
        while (!parent.getProgressMessage().isVisible()) {
          try {
            Thread.sleep(100);
          } catch (InterruptedException e1) {
            e1.printStackTrace();
          }
        }
        try {
          // Logical numbers are replaced with physical ones before the create call.
          candi = parent.getCurrentDevice().realDevice.logChNumsToPhy(candi);// phynum
          status = parent.getCurrentDevice().realDevice.createTrunkGroup(candi);
        } catch (Exception e) {
          status = -1;
          e.printStackTrace();
        }
        // Hidden on both the success and the failure path.
        parent.getProgressMessage().setVisible(false);
        return this;
      }
    };
    worker.start();
    // Shown only after start(), which is why the worker first waits for it to become visible.
    parent.getProgressMessage().setVisible(true);
    parent.getCurrentDevice().realDevice.getAgent().setIOTimeout(preTimeout);
    parent.toStoreNVRAM = true;

    return;

  }

  void this_focusGained(FocusEvent e) {
  }

  /**
   * Read after the constructor returns to learn how the dialog ended.
   */
  public int getStatus() {
    return status;
  }
}
