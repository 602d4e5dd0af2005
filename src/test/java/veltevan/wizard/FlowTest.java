package veltevan.wizard;

import static org.junit.Assert.*;

import org.junit.Test;

/** The quick installation wizard walks its pages in order: LV settings, partitions, summary. */
public class FlowTest {

	private static IWizardPage page() {
		return new IWizardPage() {
			public boolean checkCondition() { return true; }
			public IWizardSetting getSetting() { return null; }
			public void initPage(IWizardSetting wzrd) { }
		};
	}

	@Test
	public void walksPagesInOrderAndStopsAtTheEnds() {
		IWizardPage lv = page(), part = page(), sum = page();
		Flow flow = new Flow(new IWizardPage[] { lv, part, sum }, new String[] { "LV", "Partition", "Summary" });
		assertSame(lv, flow.currentPage());
		assertEquals(State.START, flow.state());
		assertNull(flow.prevPage());
		assertSame(part, flow.nextPage());
		assertEquals(State.HALFWAY, flow.state());
		assertSame(sum, flow.nextPage());
		assertEquals(State.FINAL, flow.state());
		assertEquals("Summary", flow.title());
		assertNull(flow.nextPage());
		assertSame(sum, flow.currentPage());
		assertSame(part, flow.prevPage());
	}
}
