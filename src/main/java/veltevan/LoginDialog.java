/*
 * Collects address, password and user level; OK checks the address, locks the inputs through
 * setConnecting, builds a MainFrame and a splash, and runs the login in a SwingWorker. The
 * worker's construct returns the new DummyDevice, null when the main frame was closed during
 * login, or the failure; finished then adds the main frame to the desk, silently offers the dialog
 * again, or shows a connect error. The connecting flag makes OK, Cancel and window closing do
 * nothing while a login runs. connectLater makes the first window opening press OK.
 */
package veltevan;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.ConnectException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import tool.SwingWorker;
import tool.Tool;

/**
 * Asks for the controller's address, the password and the user level, then logs in through a
 * new DummyDevice while the splash shows the progress. A controller that does not answer gives
 * an error and the dialog again; a wrong password is asked again by the device itself.
 */
public class LoginDialog extends JDialog {

    /** True while a login is running; the splash keeps turning until it is cleared. */
    public boolean initShow = false;

    DesktopFrame desk;
    String codebase = "";
    /**
     * Replaced by a non-empty port from setLogin and passed unchanged to DummyDevice.
     */
    String port = "58632";
    /**
     * Set by connectLater and cleared on first use in this_windowOpened.
     */
    boolean connectOnShow = false;
    /**
     * Changed only through setConnecting, which also enables or disables the inputs.
     */
    boolean connecting = false;

    JPanel panMain = new JPanel();
    JPanel panButtons = new JPanel();
    JLabel labIp = new JLabel();
    JLabel labPassword = new JLabel();
    JLabel labLevel = new JLabel();
    JTextField txtIp = new JTextField("127.0.0.1", 16);
    JPasswordField txtPassword = new JPasswordField(16);
    JComboBox cboxLevel = new JComboBox();
    JButton butOk = new JButton();
    JButton butCancel = new JButton();

    public LoginDialog(DesktopFrame desk, String title, boolean modal) {
        this(desk, title, modal, "");
    }

    public LoginDialog(DesktopFrame desk, String title, boolean modal, String codebase) {
        super(desk, title, modal);
        this.desk = desk;
        // A null codebase becomes "" before it reaches DummyDevice.
        this.codebase = codebase == null ? "" : codebase;
        // A layout failure is logged and the dialog is still constructed.
        try {
            jbInit();
            pack();
            setLocationRelativeTo(desk);
        } catch (Exception e) {
            Tool.printDebugMsg(e);
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        // Closing is routed through windowClosing to the Cancel handler, which refuses while
        // connecting.
        this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        this.setResizable(false);
        labIp.setText(desk.getProperty("userLoginDialogIP") + ":");
        labPassword.setText(desk.getProperty("userLoginDialogPassword") + ":");
        labLevel.setText(desk.getProperty("userLoginDialogUserLevel") + ":");
        // the index is the user level: 0 configuration, 1 maintenance, 2 information
        cboxLevel.addItem(desk.getProperty("userLoginDialogLevelConfiguration"));
        cboxLevel.addItem(desk.getProperty("userLoginDialogLevelMaintenance"));
        cboxLevel.addItem(desk.getProperty("userLoginDialogLevelInformation"));
        butOk.setText(desk.getProperty("ButOk"));
        butCancel.setText(desk.getProperty("ButCancel"));
        butOk.addActionListener(new LoginDialog_butOk_actionAdapter(this));
        butCancel.addActionListener(new LoginDialog_butCancel_actionAdapter(this));
        this.addWindowListener(new LoginDialog_this_windowAdapter(this));

        panMain.setLayout(new GridBagLayout());
        panMain.setBorder(BorderFactory.createEmptyBorder(15, 20, 5, 20));
        panMain.setBackground(MainFrame.mainBackground);
        addRow(labIp, txtIp, 0);
        addRow(labPassword, txtPassword, 1);
        addRow(labLevel, cboxLevel, 2);
        panButtons.setLayout(new FlowLayout(FlowLayout.RIGHT));
        panButtons.setBackground(MainFrame.mainBackground);
        panButtons.add(butOk);
        panButtons.add(butCancel);
        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(panMain, BorderLayout.CENTER);
        this.getContentPane().add(panButtons, BorderLayout.SOUTH);
        // Enter in any field presses OK.
        this.getRootPane().setDefaultButton(butOk);
    }

    private void addRow(java.awt.Component label, java.awt.Component field, int row) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.insets = new Insets(4, 4, 4, 4);
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        panMain.add(label, c);
        c.gridx = 1;
        // Fill is set after the label is added, so only the field stretches horizontally.
        c.fill = GridBagConstraints.HORIZONTAL;
        panMain.add(field, c);
    }

    /** Fills the fields from the start-up arguments. */
    public void setLogin(String ip, String port, String password) {
        if (ip != null && ip.length() > 0) {
            txtIp.setText(ip);
        }
        if (port != null && port.length() > 0) {
            this.port = port;
        }
        // The password is always replaced; null clears it.
        txtPassword.setText(password == null ? "" : password);
    }

    /** Logs in as soon as the dialog is on the screen (start with a packed argument). */
    public void connectLater() {
        connectOnShow = true;
    }

    void this_windowOpened(WindowEvent e) {
        if (connectOnShow) {
            // Cleared first so a later reopening of the window does not log in again.
            connectOnShow = false;
            // The event is null; the handler does not read it.
            butOk_actionPerformed(null);
        }
    }

    void butCancel_actionPerformed(ActionEvent e) {
        if (connecting) {
            return;
        }
        setVisible(false);
        dispose();
        // with no controller open there is nothing left to do
        if (desk.containers.isEmpty()) {
            System.exit(0);
        }
    }

    void butOk_actionPerformed(ActionEvent e) {
        if (connecting) {
            return;
        }
        final String ip = txtIp.getText().trim();
        final String pwd = new String(txtPassword.getPassword());
        // No selection counts as index 0, the configuration level.
        final int level = cboxLevel.getSelectedIndex() < 0 ? 0 : cboxLevel.getSelectedIndex();
        if (ip.length() == 0) {
            JOptionPane.showMessageDialog(this, desk.getProperty("userLoginDialog_Msg_InputIP"),
                    desk.getProperty("notificationDialogTitle_Warning"), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Locks the inputs before the worker starts, so a second click returns at once.
        setConnecting(true);

        // Made before connecting because DummyDevice receives it; its closed flag is read
        // afterwards.
        final MainFrame mainFrame = new MainFrame(desk, this, level);
        final InitScreenPanel splash = new InitScreenPanel(this, desk);
        desk.initscreenpanel = splash;

        SwingWorker connectWorker = new SwingWorker() {
            public Object construct() {
                try {
                    splash.setProgress(desk.getProperty("OpenDeviceConnect"));
                    DummyDevice dev = new DummyDevice(mainFrame, ip, port, false, pwd, codebase);
                    // The main frame was closed during the connect: null tells finished to offer
                    // the dialog again quietly.
                    if (mainFrame.closed) {
                        return null;
                    }
                    splash.setProgress(desk.getProperty("OpenDeviceLoading"));
                    mainFrame.setCurrentDevice(dev);
                    return dev;
                } catch (Exception ex) {
                    Tool.printDebugMsg("login to " + ip + " failed", ex);
                    return ex;
                } catch (Throwable t) {
                    Tool.printDebugMsg("login to " + ip + " failed", t);
                    // Wraps non-Exception throwables so finished shows the connect error instead
                    // of taking the quiet null path.
                    return new Exception(t.toString());
                }
            }

            public void finished() {
                // Clearing initShow stops the splash turning.
                initShow = false;
                splash.setVisible(false);
                Object result = getValue();
                // Success needs a device and a main frame still open when finished runs.
                if (result instanceof DummyDevice && !mainFrame.closed) {
                    setConnecting(false);
                    setVisible(false);
                    desk.addMainFrame(mainFrame);
                    return;
                }
                setConnecting(false);
                // A ConnectException or null leaves the dialog enabled with no message.
                if (result instanceof ConnectException || result == null) {
                    // cancelled at the password, or closed by the model check: ask again
                    return;
                }
                JOptionPane.showMessageDialog(LoginDialog.this,
                        desk.getProperty("userLoginDialog_Msg_ConnectFailed") + " " + ip,
                        desk.getProperty("notificationDialogTitle_Error"), JOptionPane.ERROR_MESSAGE);
            }
        };
        // The splash receives the worker before it starts.
        splash.showIt(connectWorker);
        connectWorker.start();
    }

    private void setConnecting(boolean flag) {
        connecting = flag;
        butOk.setEnabled(!flag);
        butCancel.setEnabled(!flag);
        txtIp.setEnabled(!flag);
        txtPassword.setEnabled(!flag);
        cboxLevel.setEnabled(!flag);
    }
}

class LoginDialog_butOk_actionAdapter implements ActionListener {
    LoginDialog adaptee;

    LoginDialog_butOk_actionAdapter(LoginDialog adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.butOk_actionPerformed(e);
    }
}

class LoginDialog_butCancel_actionAdapter implements ActionListener {
    LoginDialog adaptee;

    LoginDialog_butCancel_actionAdapter(LoginDialog adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.butCancel_actionPerformed(e);
    }
}

class LoginDialog_this_windowAdapter extends WindowAdapter {
    LoginDialog adaptee;

    LoginDialog_this_windowAdapter(LoginDialog adaptee) {
        this.adaptee = adaptee;
    }

    public void windowOpened(WindowEvent e) {
        adaptee.this_windowOpened(e);
    }

    public void windowClosing(WindowEvent e) {
        adaptee.butCancel_actionPerformed(null);
    }
}
