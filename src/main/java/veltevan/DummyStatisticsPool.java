package veltevan;

/**
 * Holder for the statistics of the current device. DummyDevice creates it once per device; the
 * statistics table itself is DummyDevice.tmodStatistics.
 */
public class DummyStatisticsPool {
	MainFrame mainFrame;

	public DummyStatisticsPool(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}
}
