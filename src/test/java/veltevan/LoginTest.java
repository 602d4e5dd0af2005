/*
 * Drives the login dialog through its own OK handler and checks both outcomes. The first test ends
 * in a main window holding the corrected password. The second ends in a connect-failed message
 * with the dialog ready again. Each test builds a fresh desktop and dialog with the session's
 * answerer running, so message dialogs are recorded and closed. logIn waits for the dialog's
 * connecting flag to clear and then for the event thread to drain, so the asserts see the finished
 * result.
 */
package veltevan;

import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The login dialog: a wrong password is asked again, an address with no controller is refused. */
public class LoginTest {
	Session s = new Session();
	DesktopFrame desk;
	LoginDialog dlg;
	int passwordAsked;

	@Before
	public void setUp() {
		// Resets the controller state so the second test does not see containers or state left by
		// the first.
		autoraidclass.Controller.reset();
		// Started before any dialog exists, so every message the login shows is recorded in
		// s.messages and answered.
		s.startAnswering();
		desk = s.desk = new DesktopFrame(true, false, "");
		// Built but never shown; the tests fill its fields and call the OK handler directly.
		dlg = new LoginDialog(desk, "", false);
	}

	@After
	public void tearDown() {
		s.answerer.stop();
		dlg.dispose();
		desk.dispose();
	}

	void logIn(String ip, String pwd) throws Exception {
		dlg.txtIp.setText(ip);
		dlg.txtPassword.setText(pwd);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				dlg.butOk_actionPerformed(null);
			}
		});
		// Polls up to 100 times at 100 ms, about 10 seconds, for the login worker to clear
		// connecting.
		for (int i = 0; i < 100 && dlg.connecting; i++) {
			Thread.sleep(100);
		}
		assertFalse(dlg.connecting);
		// the login worker's finished() ends on the event thread
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	@Test
	public void wrongPasswordIsAskedAgainThenTheMainWindowOpens() throws Exception {
		// Every 100 ms, each showing password panel gets the right password and OK; passwordAsked
		// counts how often that happened.
		Timer retry = new Timer(100, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (Window w : Window.getWindows()) {
					if (w instanceof DummyDevice.JPasswordPanel && w.isShowing()) {
						passwordAsked++;
						((DummyDevice.JPasswordPanel) w).txtPassword.setText(Session.PASSWORD);
						((DummyDevice.JPasswordPanel) w).butOk.doClick();
					}
				}
			}
		});
		retry.start();
		logIn(Session.IP, "wrong");
		retry.stop();
		// Exactly one re-prompt: the wrong password was asked again once, and the corrected one
		// was accepted.
		assertEquals(1, passwordAsked);
		assertEquals(1, desk.containers.size());
		MainFrame frame = (MainFrame) desk.containers.values().iterator().next();
		assertEquals(3, frame.getCurrentDevice().LDs.size());
		// the corrected password is the one the primary agent's lock and the SNMP/SNTP reads use
		assertEquals(Session.PASSWORD, frame.getCurrentDevice().loginPassword);
		frame.dispose();
	}

	@Test
	public void addressWithNoControllerGivesAnErrorAndTheDialogAgain() throws Exception {
		logIn("127.0.0.9", Session.PASSWORD);
		assertTrue(desk.containers.isEmpty());
		// The message comes from a dialog the answerer closes on a later tick, so it is polled for
		// up to about 5 seconds.
		for (int i = 0; i < 50 && !s.shown("userLoginDialog_Msg_ConnectFailed"); i++) {
			Thread.sleep(100);
		}
		assertTrue(s.shown("userLoginDialog_Msg_ConnectFailed"));
		assertTrue(dlg.butOk.isEnabled());
	}
}
