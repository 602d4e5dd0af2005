package veltevan;

import autoraidclass.data.RemoteMediaExtent;

import java.util.Vector;

import tool.Tool;

/**
 * A remote media extent (a partition of another controller that this controller can use).
 * Registers itself in dummyDevice.REMOTEDISKs and adds its row to tabmodRemoteDisk: the wrapper,
 * remote device uid, logical volume id, partition index, capacity.
 */
public class DummyRemoteDisk {
	DummyDevice dummyDevice;
	private RemoteMediaExtent realRemoteMediaExtent;

	public DummyRemoteDisk(DummyDevice dummyDevice, RemoteMediaExtent rme) {
		this.dummyDevice = dummyDevice;
		this.realRemoteMediaExtent = rme;
		dummyDevice.REMOTEDISKs.put(String.valueOf(rme.getDataServiceVolumeID()), this);
		Vector row = new Vector();
		row.add(this);
		row.add(String.valueOf(rme.getDeviceUid()));
		row.add(rme.getLogicalVolumeIDString());
		row.add(String.valueOf(rme.getPartIdx()));
		row.add(Tool.getSizeUnitString(rme.getCapacity()));
		dummyDevice.tabmodRemoteDisk.addRow(row);
	}

	public RemoteMediaExtent getRealRemoteMediaExtent() {
		return realRemoteMediaExtent;
	}
}
