package veltevan;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/**
 * Start the program as it starts (MainApp, splash, desktop, login dialog filled and OK pressed):
 * the main window loads the controller's drives, LDs and LV.
 */
public class StartTest {
	Session s;

	@After
	public void tearDown() {
		if (s != null) s.close();
	}

	@Test
	public void loginLoadsTheControllersObjectsIntoTheMainWindow() throws Exception {
		s = Session.start();
		assertFalse(s.desk.dlgLogin.isVisible());
		assertFalse(MainApp.initscreenpanel.isVisible());
		assertNull(s.desk.getArgAll()); // no packed argument: the remote jobs have no other array
		assertTrue(s.frame.getTitle().indexOf("SV-A16F") >= 0);
		assertEquals(3, s.dev.LDs.size());
		assertEquals(6, s.dev.SASs.size()); // the pool and the containers of the pair sides
		assertEquals(12, s.dev.realDevice.dataManager.getEIObjects(11).size());
		assertNotNull(s.frame.hostlunpanel);
		assertNotNull(s.frame.ldPane.getRootNode().getParent());
		// no pane is shown yet, so no pane's commands are offered
		assertFalse(s.frame.mnuCmd.isVisible());
		assertEquals(0, s.frame.mnuCmd.getItemCount());
	}
}
