package veltevan;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** Start the program: log in to the stand-in controller and load its drives, LDs and LV. */
public class StartTest {
	Session s;

	@After
	public void tearDown() {
		if (s != null) s.close();
	}

	@Test
	public void loginLoadsTheControllersObjectsIntoTheMainWindow() throws Exception {
		s = Session.login();
		assertSame(s.dev, s.frame.getCurrentDevice());
		assertTrue(s.frame.getTitle().indexOf("SV-A16F") >= 0);
		assertEquals(3, s.dev.LDs.size());
		assertEquals(6, s.dev.SASs.size()); // the pool and the containers of the pair sides
		assertEquals(12, s.dev.realDevice.dataManager.getEIObjects(11).size());
		assertNotNull(s.frame.hostlunpanel);
		assertNotNull(s.frame.ldPane.getRootNode().getParent());
	}
}
