package veltevan.tool;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

import veltevan.Session;

/** The modal progress box as the workers use it: shown and hidden from a worker thread. */
public class ProgressMessageTest {
	Session s;

	@After
	public void tearDown() {
		if (s != null) s.close();
	}

	@Test
	public void aWorkersShowDoesNotHoldTheWorkerAndAHideBeforeItDropsIt() throws Exception {
		s = Session.login();
		final ProgressMessage m = s.frame.getProgressMessage();
		Thread worker = new Thread() {
			public void run() {
				m.setVisible(true);
			}
		};
		worker.start();
		worker.join(5000);
		assertFalse("the worker waits in the modal box", worker.isAlive());
		for (int i = 0; i < 100 && !m.isVisible(); i++) Thread.sleep(50);
		assertTrue(m.isVisible());
		m.setVisible(false);
		assertFalse(m.isVisible());
		// a show still queued when the worker hides the box is dropped
		javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				Thread w = new Thread() {
					public void run() {
						m.setVisible(true);
						m.setVisible(false);
					}
				};
				w.start();
				try { w.join(); } catch (InterruptedException e) { }
			}
		});
		javax.swing.SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
		assertFalse(m.isVisible());
	}
}
