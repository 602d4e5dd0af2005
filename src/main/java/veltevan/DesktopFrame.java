/*
 * Builds the program's main window, a desktop pane that holds one MainFrame per logged-in
 * controller, and hands out UI strings, settings and cached images to the rest of the program.
 * Each constructor first loads four property files from the class path; all but the splash-only
 * one then call init to size the window and register the window listener. When the window first
 * opens, the login dialog is shown. Each MainFrame added after a login gets a numbered slot in
 * containers, and closing it either ends the program or offers the login again.
 */
package veltevan;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import autoraidclass.Device;

import tool.Tool;

/**
 * The program's window: a desktop that holds one MainFrame per logged-in controller. It loads the
 * UI strings, the settings and the images, and opens the login dialog when it is shown.
 */
public class DesktopFrame extends JFrame {

    static final String UI_STRINGS = "UIStrings.properties";
    static final String SETTINGS = "Settings.properties";
    static final String SANWATCH_DEF = "SANWatchDef.properties";
    static final String MODELS = "Models.properties";
    static final String IMAGE_DIR = "images/";

    public boolean isApplet = false;
    public String codebase = "";
    public LoginDialog dlgLogin;
    public InitScreenPanel initscreenpanel;
    public Properties setsSANWatchDef = new Properties();
    public Properties setsModels = new Properties();
    /**
     * True only when Models.properties was found and parsed; the other three files leave no such
     * flag.
     */
    public boolean gotModelList = false;
    public LdOpSetting chkLdOp;
    public AboutFrame aboutFrame;
    public MessageDialog m_dlgMsg;

    JDesktopPane desktop = new JDesktopPane();
    Properties uiStrings = new Properties();
    Properties sets = new Properties();
    HashMap images = new HashMap();
    /**
     * Built lazily on the first getLedImageMap call and kept afterwards.
     */
    HashMap ledImageMap;
    HashMap containers = new HashMap();
    /**
     * Last code handed out by addMainFrame; codes start at 1 and are never reused after a frame
     * closes.
     */
    int containerCode = 0;

    // start-up arguments
    String[] argAll = null;
    int jarVer = 0;
    String loginIp = "127.0.0.1";
    String loginPassword = "";
    String loginPort = "58632";
    int ip2Port = 0;
    String s4 = "";
    boolean isClose = false;
    int autoLoginMinute = 0;
    boolean isSANWatchPortal = false;
    boolean autoLogin = false;
    boolean splashOnly = false;
    /**
     * Guards against a second windowOpened event opening another login dialog.
     */
    boolean loginShown = false;

    /** Owner of the splash screen only: loads the resources and shows nothing itself. */
    public DesktopFrame(boolean splashOnly, boolean isApplet, String codeBase) {
        this.splashOnly = splashOnly;
        this.isApplet = isApplet;
        this.codebase = codeBase;
        // No init here, so the window gets no title, size or listener and never offers a login.
        loadResources();
    }

    public DesktopFrame(boolean isApplet, String codeBase) {
        this.isApplet = isApplet;
        this.codebase = codeBase;
        loadResources();
        init();
    }

    /** Started with the controller's address (and a portal flag). */
    public DesktopFrame(boolean isApplet, String codeBase, String ip, String password, boolean isSANWatchPortal) {
        this.isApplet = isApplet;
        this.codebase = codeBase;
        // A null or blank address keeps the default 127.0.0.1.
        if (ip != null && ip.trim().length() > 0) {
            this.loginIp = ip.trim();
        }
        this.loginPassword = password == null ? "" : password;
        this.isSANWatchPortal = isSANWatchPortal;
        loadResources();
        init();
    }

    /** Started with the packed argument: the login is done at once with the given password. */
    public DesktopFrame(boolean isApplet, String codeBase, int ip2Port, String host, int ip1Port, String s4,
            boolean isClose, int autoLoginMinute, String password, boolean isSANWatchPortal) {
        this.isApplet = isApplet;
        this.codebase = codeBase;
        this.ip2Port = ip2Port;
        if (host != null && host.trim().length() > 0) {
            this.loginIp = host.trim();
        }
        // A zero or negative port keeps the default "58632".
        if (ip1Port > 0) {
            this.loginPort = String.valueOf(ip1Port);
        }
        this.s4 = s4;
        this.isClose = isClose;
        this.autoLoginMinute = autoLoginMinute;
        this.loginPassword = password == null ? "" : password;
        this.isSANWatchPortal = isSANWatchPortal;
        // Makes the first showLogin connect at once; showLogin clears it, so logins offered after
        // a frame closes wait for the user.
        this.autoLogin = true;
        loadResources();
        init();
    }

    private void init() {
        try {
            jbInit();
        } catch (Exception e) {
            Tool.printDebugMsg(e);
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        this.setTitle(getProperty("mainFrameTitle"));
        this.setIconImage(getImageIcon("logoGif").getImage());
        this.setDefaultCloseOperation(EXIT_ON_CLOSE);
        desktop.setBackground(MainFrame.secondBackground);
        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(desktop, BorderLayout.CENTER);

        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // Caps the window at 1100x780 and centres it: on a 1920x1080 screen it is 1100x780 at
        // (410,150), while on 1024x768 it fills the screen at (0,0).
        Dimension size = new Dimension(Math.min(1100, screen.width), Math.min(780, screen.height));
        this.setSize(size);
        this.setLocation((screen.width - size.width) / 2, (screen.height - size.height) / 2);

        aboutFrame = new AboutFrame();
        m_dlgMsg = new MessageDialog();
        this.addWindowListener(new DesktopFrame_this_windowAdapter(this));
    }

    /** The login is offered once the desktop is on the screen. */
    void this_windowOpened(WindowEvent e) {
        if (splashOnly || loginShown) {
            return;
        }
        loginShown = true;
        // Deferred so the dialog is built after the open event has been handled.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                showLogin();
            }
        });
    }

    public void showLogin() {
        // Only one login dialog exists at a time; a previous one is discarded before the new one
        // is built.
        if (dlgLogin != null) {
            dlgLogin.dispose();
        }
        if (isApplet) {
            dlgLogin = new LoginDialog(this, getProperty("mainFrameUserLoginDialogTitle"), true, codebase);
        } else {
            dlgLogin = new LoginDialog(this, getProperty("mainFrameUserLoginDialogTitle"), true);
        }
        // The dialog is prefilled with the start-up address, port and password, which are never
        // changed afterwards.
        dlgLogin.setLogin(loginIp, loginPort, loginPassword);
        if (autoLogin) {
            autoLogin = false;
            dlgLogin.connectLater();
        }
        dlgLogin.setVisible(true);
    }

    // ---------------------------------------------------------------- resources
    private void loadResources() {
        load(uiStrings, UI_STRINGS);
        load(sets, SETTINGS);
        load(setsSANWatchDef, SANWATCH_DEF);
        gotModelList = load(setsModels, MODELS);
    }

    /**
     * Returns true only when the resource exists and parses; a missing file or read error is
     * logged and leaves the properties empty.
     */
    private boolean load(Properties p, String name) {
        InputStream in = null;
        try {
            in = DesktopFrame.class.getResourceAsStream(name);
            if (in == null) {
                Tool.printDebugMsg("resource not found: " + name);
                return false;
            }
            p.load(in);
            return true;
        } catch (Exception e) {
            Tool.printDebugMsg(e);
            return false;
        } finally {
            // A failure while closing is ignored because the properties are already loaded or the
            // failure is already reported.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /** The UI text for a key; a key with no text shows itself. */
    public String getProperty(String key) {
        if (key == null) {
            return "";
        }
        // Returns the key itself when no text is found, so a missing string shows its key rather
        // than nothing.
        return uiStrings.getProperty(key, key);
    }

    /** A setting; "not-defined" when the settings do not name it. */
    public String getSets(String key) {
        if (key == null) {
            return "not-defined";
        }
        // Values are trimmed; callers test for the "not-defined" marker, so a setting whose value
        // is literally that reads as absent.
        return sets.getProperty(key, "not-defined").trim();
    }

    /** The image stored as images/KEY.png. */
    public ImageIcon getImageIcon(String key) {
        synchronized (images) {
            ImageIcon icon = (ImageIcon) images.get(key);
            if (icon == null) {
                URL url = DesktopFrame.class.getResource(IMAGE_DIR + key + ".png");
                if (url != null) {
                    icon = new ImageIcon(url);
                } else {
                    Tool.printDebugMsg("image not found: " + key);
                    // A missing file is cached as a blank, fully transparent 16x16 image, so
                    // callers never get null and the lookup is not retried.
                    icon = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
                }
                images.put(key, icon);
            }
            return icon;
        }
    }

    /**
     * The images of the enclosure drawing, by name, for ParseDef. The names are listed in the
     * setting "ledImages" (comma separated; none by default); each is images/NAME.png.
     */
    public HashMap getLedImageMap() {
        if (ledImageMap == null) {
            ledImageMap = new HashMap();
            String list = getSets("ledImages");
            if (!list.equals("not-defined")) {
                // For "ledImages=a, ,b" the names are "a" and "b"; blank entries are skipped.
                String[] names = list.split(",");
                for (int i = 0; i < names.length; i++) {
                    String name = names[i].trim();
                    if (name.length() > 0) {
                        ledImageMap.put(name, getImageIcon(name));
                    }
                }
            }
        }
        return ledImageMap;
    }

    // ---------------------------------------------------------------- arguments
    public void setArgAll(String[] argAll) {
        this.argAll = argAll;
    }

    /** The packed start-up fields, "ip/password/uid/..." per controller; null when not given. */
    public String[] getArgAll() {
        return argAll;
    }

    public void setJarVer(int jarVer) {
        this.jarVer = jarVer;
    }

    // ---------------------------------------------------------------- internal frames
    /** Puts a logged-in controller's frame on the desktop. */
    public void addMainFrame(MainFrame frame) {
        containerCode++;
        // The frame is recorded under its code so getContainer can find it; for example, the third
        // login gets code 3.
        containers.put(new Integer(containerCode), frame);
        desktop.add(frame);
        Dimension d = desktop.getSize();
        // The desktop reports zero size before it is laid out, so the frame keeps its own size
        // until then.
        if (d.width > 0 && d.height > 0) {
            frame.setSize(d);
        }
        frame.setVisible(true);
        try {
            // Maximizing or selecting may be vetoed; the frame then stays at the size set above.
            frame.setMaximum(true);
            frame.setSelected(true);
        } catch (Exception e) {
        }
    }

    public JInternalFrame getContainer(int code) {
        // Returns null for a code never given out or whose frame has closed.
        return (JInternalFrame) containers.get(new Integer(code));
    }

    /** A closed controller frame leaves the desktop; the login is offered again. */
    void mainFrameClosed(MainFrame frame) {
        // a frame closed while it was still logging in never reached the desktop; its login
        // dialog is still open
        if (!containers.containsValue(frame)) {
            return;
        }
        // Removes every key that maps to the frame, through the iterator so the map is not changed
        // under it.
        for (Iterator it = containers.keySet().iterator(); it.hasNext();) {
            if (containers.get(it.next()) == frame) {
                it.remove();
            }
        }
        desktop.remove(frame);
        desktop.repaint();
        // When started with the close flag, closing a controller frame ends the program instead of
        // offering another login.
        if (isClose) {
            System.exit(0);
        }
        // Deferred so the removal finishes before the login dialog appears.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                showLogin();
            }
        });
    }

    // ---------------------------------------------------------------- inner classes
    /** About box; it also tells when the controller has no data-service licence. */
    public class AboutFrame extends JDialog {
        JLabel labText = new JLabel();

        AboutFrame() {
            super(DesktopFrame.this, getProperty("aboutFrameTitle"), true);
            labText.setBorder(javax.swing.BorderFactory.createEmptyBorder(20, 30, 20, 30));
            this.getContentPane().add(labText, BorderLayout.CENTER);
        }

        /**
         * Rebuilds the HTML text each time: the program title, then the text of the frame's
         * current device when a device is given, then the licence note when noLicense is set.
         */
        public void showWithDevice(MainFrame frame, Device device, int type, boolean noLicense) {
            StringBuffer sb = new StringBuffer("<html>");
            sb.append(getProperty("mainFrameTitle"));
            if (device != null) {
                sb.append("<br>").append(frame.getCurrentDevice().toString());
            }
            if (noLicense) {
                sb.append("<br><br>").append(getProperty("aboutFrame_NoLicense"));
            }
            sb.append("</html>");
            labText.setText(sb.toString());
            // Packs to the new text before centring, so the box fits whatever lines were added.
            pack();
            setLocationRelativeTo(DesktopFrame.this);
            setVisible(true);
        }
    }

    /** A message that closes by itself after the given time. */
    public class MessageDialog extends JDialog {
        JLabel labMsg = new JLabel();
        Timer timer;

        MessageDialog() {
            super(DesktopFrame.this, getProperty("notificationDialogTitle_Notify"), false);
            labMsg.setBorder(javax.swing.BorderFactory.createEmptyBorder(15, 30, 15, 30));
            this.getContentPane().add(labMsg, BorderLayout.CENTER);
        }

        public void setMessageAndShow(final String message, final int ms) {
            // Runs on the Swing event thread, so the label, dialog and Swing Timer can be used
            // safely from any calling thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    labMsg.setText(message);
                    pack();
                    setLocationRelativeTo(DesktopFrame.this);
                    setVisible(true);
                    // Stops the previous countdown so an earlier, shorter timeout cannot hide this
                    // newer message before its own time is up.
                    if (timer != null) {
                        timer.stop();
                    }
                    timer = new Timer(ms, new java.awt.event.ActionListener() {
                        public void actionPerformed(java.awt.event.ActionEvent e) {
                            setVisible(false);
                        }
                    });
                    // Fires once: the dialog is hidden ms milliseconds after the latest message is
                    // shown.
                    timer.setRepeats(false);
                    timer.start();
                }
            });
        }
    }
}

/**
 * Passes the window's open event to DesktopFrame.this_windowOpened, which offers the login once.
 */
class DesktopFrame_this_windowAdapter extends WindowAdapter {
    DesktopFrame adaptee;

    DesktopFrame_this_windowAdapter(DesktopFrame adaptee) {
        this.adaptee = adaptee;
    }

    public void windowOpened(WindowEvent e) {
        adaptee.this_windowOpened(e);
    }
}
