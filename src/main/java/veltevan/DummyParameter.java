package veltevan;

import autoraidclass.Device;

/**
 * Controller parameters the program reads outside the pages: the controller name and the time
 * offset between the controller clock and this machine. Without a device (demo) the name is empty
 * and the offset 0.
 */
public class DummyParameter {
	public ControllerParam controllerParam;

	public DummyParameter() {
		controllerParam = new ControllerParam(null);
	}

	public DummyParameter(Device device) {
		controllerParam = new ControllerParam(device);
	}

	/**
	 * Read from the device on every call, so a changed name or clock is seen at once.
	 */
	public static class ControllerParam {
		Device device;

		ControllerParam(Device device) {
			this.device = device;
		}

		// milliseconds to subtract from a local time to get the controller time
		public long getCtlrTimeOffset() {
			if (device == null) return 0L;
			return device.getCtlrTimeOffset();
		}

		public String getControllerName() {
			if (device == null) return "";
			String name = device.getControllerName();
			return (name == null) ? "" : name;
		}
	}
}
