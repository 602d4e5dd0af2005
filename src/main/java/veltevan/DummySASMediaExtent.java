package veltevan;

import autoraidclass.AgentException;
import autoraidclass.EIException;
import autoraidclass.dataService.SASMediaExtent;

import java.util.Vector;

import tool.Tool;

/**
 * Wraps one media extent (an LD/LV partition given to a SAS). Registers itself in
 * dummyDevice.SASMEs under getKey() and adds its row to tabmodMediaExtent: the wrapper, the SAS
 * uid (Long), index in the SAS, key, status, logical offset, size.
 */
public class DummySASMediaExtent {
	DummyDevice dummyDevice;
	public boolean deleting = false;
	private SASMediaExtent realSASMediaExtent;

	/**
	 * Adds the LD's space to the SAS on the controller as the sasMeIndex-th extent.
	 */
	public static DummySASMediaExtent create(DummySAS sas, int ldId, int sasMeIndex, long baseOfMediaExtent,
			long mediaExtentSize, DummyDevice dummyDevice) throws AgentException, EIException {
		SASMediaExtent me = dummyDevice.realDevice.setSASExtend(sas.getRealSAS().getSASUid(),
				0, ldId, 0, 0, 0, 0, mediaExtentSize);
		return new DummySASMediaExtent(dummyDevice, me);
	}

	public DummySASMediaExtent(DummyDevice dummyDevice, SASMediaExtent me) {
		this.dummyDevice = dummyDevice;
		this.realSASMediaExtent = me;
		dummyDevice.SASMEs.put(getKey(), this);
		Vector row = new Vector();
		row.add(this);
		fillRow(row);
		dummyDevice.tabmodMediaExtent.addRow(row);
	}

	private void fillRow(Vector row) {
		SASMediaExtent me = realSASMediaExtent;
		row.add(new Long(me.getSASUid()));
		row.add(String.valueOf(me.getMediaExtentIndexInSAS()));
		row.add(getKey().toUpperCase());
		row.add(me.isOnline() ? "Online" : "Offline");
		row.add(String.valueOf(me.getLogicalOffsetOfBaseOfMediaExtent()));
		row.add(Tool.getSizeUnitString(me.getMediaExtentSize()));
	}

	/**
	 * The extent has no uid of its own: it is named by its SAS uid (lower-case hex) and its index
	 * in the SAS, e.g. "1a.0".
	 */
	String getKey() {
		return Long.toHexString(realSASMediaExtent.getSASUid()) + "." + realSASMediaExtent.getMediaExtentIndexInSAS();
	}

	public SASMediaExtent getRealSASMediaExtent() {
		return realSASMediaExtent;
	}

	/**
	 * Re-reads the extent from the controller and refreshes its table row.
	 */
	public void update() throws Exception {
		realSASMediaExtent.refreshData();
		for (int i = 0; i < dummyDevice.tabmodMediaExtent.getRowCount(); i++) {
			if (dummyDevice.tabmodMediaExtent.getValueAt(i, 0) == this) {
				Vector row = new Vector();
				row.add(this);
				fillRow(row);
				for (int c = 1; c < row.size() && c < dummyDevice.tabmodMediaExtent.getColumnCount(); c++)
					dummyDevice.tabmodMediaExtent.setValueAt(row.get(c), i, c);
				break;
			}
		}
	}
}
