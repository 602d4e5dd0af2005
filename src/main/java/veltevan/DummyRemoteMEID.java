package veltevan;

import autoraidclass.dataService.MediaExtentId;

import java.util.Vector;

/**
 * A media extent id of this controller (an LD/LV partition offered to other controllers).
 * Registers itself in dummyDevice.REMOTEEXTENTIDs and adds its row to tabmodRemoteExtentID: the
 * wrapper, LD/LV id, partition tag.
 */
public class DummyRemoteMEID {
	DummyDevice dummyDevice;
	private MediaExtentId realMediaExtentId;

	public DummyRemoteMEID(DummyDevice dummyDevice, MediaExtentId meid) {
		this.dummyDevice = dummyDevice;
		this.realMediaExtentId = meid;
		dummyDevice.REMOTEEXTENTIDs.put(String.valueOf(meid.getMediaExtentVolumeId()), this);
		Vector row = new Vector();
		row.add(this);
		row.add(Long.toHexString(meid.getLdLvId()).toUpperCase());
		row.add(String.valueOf(meid.getPartitionTag()));
		dummyDevice.tabmodRemoteExtentID.addRow(row);
	}
}
