package veltevan;

import tool.Tool;

/**
 * One SCSI (target) id of a host channel with its LUN slots lowlun..maxlun. DummyDevice sets
 * maxlun from the controller's LUN count at login, before the channels are built.
 */
public class DummySCSIID {
	public static int lowlun = 0;
	public static int maxlun = 31;

	public int scsiid;
	public DummyLun[] dummylun;
	DummyDevice device;
	int channelId;

	/**
	 * channelId is the physical channel number the LUNs report.
	 */
	public DummySCSIID(DummyDevice device, int channelId, int scsiid) {
		this.device = device;
		this.channelId = channelId;
		this.scsiid = scsiid;
		dummylun = new DummyLun[maxlun + 1];
		for (int i = 0; i < dummylun.length; i++) {
			dummylun[i] = new DummyLun(device, channelId, scsiid, i);
		}
	}

	public int getscsiid() {
		return scsiid;
	}

	public DummyLun getLun(int lun) {
		return dummylun[lun];
	}

	/**
	 * Unmaps the whole LUN on the controller (filter index -1 = every filter), then clears the LD/LV
	 * map entries and the slot. channel is the logical channel number. Returns false when the
	 * controller refuses; nothing local changes then.
	 */
	public boolean removelun(int lun, int channel, int filterIdx, MainFrame mainFrame) {
		DummyLun l = dummylun[lun];
		if (device.realDevice != null) {
			try {
				device.realDevice.setHostLun(channel, scsiid, lun, filterIdx, -1, l.logicalDriveID + l.logicalVolumeID, l.partitionno);
			} catch (Exception e) {
				Tool.printDebugMsg(e);
				e.printStackTrace();
				return false;
			}
		}
		if (l.logicalDriveID != 0 && device.getLd(l.logicalDriveID) != null) {
			device.getLd(l.logicalDriveID).delMap(l.partitionno, l.channelId, l.scsiId, l.lunno);
			device.getLd(l.logicalDriveID).delMapFilter(l.partitionno, l.channelId, l.scsiId, l.lunno);
		} else if (l.logicalVolumeID != 0 && device.getLv(l.logicalVolumeID) != null) {
			device.getLv(l.logicalVolumeID).delMap(l.partitionno, l.channelId, l.scsiId, l.lunno);
		}
		// filter-mapped LUNs keep the ids in their filters
		for (int i = 0; i < l.Filters.size(); i++) {
			DummyFilter df = (DummyFilter) l.Filters.get(i);
			if (df.logicalDriveId != 0 && device.getLd(df.logicalDriveId) != null) {
				device.getLd(df.logicalDriveId).delMap(df.partitionNo, l.channelId, l.scsiId, l.lunno);
				device.getLd(df.logicalDriveId).delMapFilter(df.partitionNo, l.channelId, l.scsiId, l.lunno);
			} else if (df.logicalVolumeId != 0 && device.getLv(df.logicalVolumeId) != null) {
				device.getLv(df.logicalVolumeId).delMap(df.partitionNo, l.channelId, l.scsiId, l.lunno);
			}
		}
		l.remove();
		return true;
	}
}
