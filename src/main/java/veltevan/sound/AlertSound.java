package veltevan.sound;

import java.awt.Toolkit;
import java.util.List;

/**
 * Registered with DummyDevice.registerListenEvent. DummyDevice only forwards events to it when the
 * "supportSound" setting is "true"; a list of new events gives one system beep.
 */
public class AlertSound {

	public AlertSound() {
	}

	public void notify(List events) {
		if (events == null || events.size() == 0) return;
		Toolkit.getDefaultToolkit().beep();
	}
}
