package veltevan;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Test session: the program's start path (desktop, main window, DummyDevice login) on the
 * stand-in controller, and an answerer that records and closes the message dialogs the code shows.
 */
public class Session {
	public static final String IP = "127.0.0.1", REMOTE_IP = "127.0.0.2";
	public static final String PASSWORD = "1234", REMOTE_PASSWORD = "4321";
	/** MainApp's packed argument naming both controllers (ip/password/uid/port/s4/isClose/model/autoLoginMinute), as in the README. */
	public static final String ARG = IP + "/" + PASSWORD + "/107187/58632/x/false/SV-A16F/0,"
			+ REMOTE_IP + "/" + REMOTE_PASSWORD + "/181204/58632/x/false/SV-A08F/0";

	public DesktopFrame desk;
	public MainFrame frame;
	public DummyDevice dev;
	/** Texts of the message dialogs shown so far. */
	public final List<String> messages = new CopyOnWriteArrayList<String>();
	/** The option the answerer gives to confirm dialogs. */
	public volatile int answer = JOptionPane.YES_OPTION;
	Timer answerer;
	final Set<JOptionPane> seen = new HashSet<JOptionPane>();

	/** Fresh stand-in state, then a level-0 login to the main controller. */
	public static Session login() throws Exception {
		autoraidclass.Controller.reset();
		ndmpc.data.DataServer.reset();
		Session s = new Session();
		s.startAnswering();
		s.desk = new DesktopFrame(true, false, "");
		s.frame = new MainFrame(s.desk, null, 0);
		s.dev = new DummyDevice(s.frame, IP, "58632", false, PASSWORD, "");
		s.frame.setCurrentDevice(s.dev);
		s.desk.addMainFrame(s.frame);
		return s;
	}

	/**
	 * Fresh stand-in state, then the program's own start: MainApp.main(args), the splash, the
	 * desktop and its login dialog. With the packed argument the dialog logs in by itself; without
	 * one it is filled with the main controller's address and password and OK is pressed.
	 */
	public static Session start(String... args) throws Exception {
		autoraidclass.Controller.reset();
		ndmpc.data.DataServer.reset();
		final Session s = new Session();
		s.startAnswering();
		MainApp.main(args);
		for (Frame f : Frame.getFrames()) {
			if (f instanceof DesktopFrame && f.isVisible()) {
				s.desk = (DesktopFrame) f;
			}
		}
		for (int i = 0; i < 300 && (s.desk.dlgLogin == null || !s.desk.dlgLogin.isShowing()); i++) {
			Thread.sleep(100);
		}
		if (args.length == 0) {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					s.desk.dlgLogin.txtIp.setText(IP);
					s.desk.dlgLogin.txtPassword.setText(PASSWORD);
					s.desk.dlgLogin.butOk.doClick();
				}
			});
		}
		for (int i = 0; i < 600 && s.desk.containers.isEmpty(); i++) {
			Thread.sleep(100);
		}
		s.frame = (MainFrame) s.desk.containers.values().iterator().next();
		s.dev = s.frame.getCurrentDevice();
		return s;
	}

	/** True when a message seen so far holds the UI string of key. */
	public boolean shown(String key) {
		String text = desk.getProperty(key);
		for (String m : messages) {
			if (m.indexOf(text) >= 0) {
				return true;
			}
		}
		return false;
	}

	void startAnswering() {
		answerer = new Timer(100, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) {
						JOptionPane op = find(((JDialog) w).getContentPane());
						if (op == null || op.getValue() != JOptionPane.UNINITIALIZED_VALUE) {
							continue;
						}
						// answered a tick after it is seen: a modal dialog shown off the event
						// thread misses an answer given before its thread starts waiting
						if (!seen.add(op)) {
							messages.add(String.valueOf(op.getMessage()));
							op.setValue(new Integer(answer));
						}
					}
				}
			}
		});
		answerer.start();
	}

	public void close() {
		answerer.stop();
		frame.dispose();
		desk.dispose();
	}

	static JOptionPane find(Container c) {
		if (c instanceof JOptionPane) {
			return (JOptionPane) c;
		}
		for (Component k : c.getComponents()) {
			if (k instanceof Container) {
				JOptionPane op = find((Container) k);
				if (op != null) {
					return op;
				}
			}
		}
		return null;
	}
}
