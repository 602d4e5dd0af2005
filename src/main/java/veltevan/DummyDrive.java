package veltevan;

import autoraidclass.data.Disk;

import java.util.Iterator;

/**
 * One drive slot of the enclosure view (slot numbers start at 1). A slot without a drive keeps
 * status 0; -1 marks a slot position that no layout cell maps to.
 * status: 0 empty, 1 drive present and usable, 2 drive failed (controller status 17 or 19).
 * diskStatus is the controller's own drive status code.
 */
public class DummyDrive {
	public static final int STATUS_EMPTY = 0;
	public static final int STATUS_OK = 1;
	public static final int STATUS_FAILED = 2;

	DummyDevice dummyDevice;
	private Disk realDrive;

	public int slot;
	public int status = STATUS_EMPTY;
	public int diskStatus = -1;
	public int logicalChlNum = -1;
	public int scsiID = -1;
	public int lun = -1;
	public long size = 0L;                // MB
	public int logicalDriveID = 0;
	public int logicalVolumeID = 0;

	/**
	 * Empty slot.
	 */
	public DummyDrive(int slot, DummyDevice dummyDevice) {
		this.slot = slot;
		this.dummyDevice = dummyDevice;
	}

	/**
	 * Empty slot with the given status (-1: not in the layout).
	 */
	public DummyDrive(int slot, DummyDevice dummyDevice, int status) {
		this(slot, dummyDevice);
		this.status = status;
	}

	public DummyDrive(Disk disk, int slot, DummyDevice dummyDevice) {
		this(slot, dummyDevice);
		setRealDrive(disk);
		mapping();
	}

	public Disk getRealDrive() {
		return realDrive;
	}

	public void setRealDrive(Disk disk) {
		this.realDrive = disk;
	}

	/**
	 * The controller's current status code of the drive, -1 for an empty slot.
	 */
	public int getRealStatus() {
		if (realDrive == null) return -1;
		return realDrive.getDriveStatus();
	}

	/**
	 * Copies the drive's data from the controller object into the fields.
	 */
	public void mapping() {
		if (realDrive == null) return;
		logicalChlNum = realDrive.getLogicalChannelNumber();
		scsiID = realDrive.getScsiID();
		lun = realDrive.getScsiLun();
		size = realDrive.getSize();
		logicalDriveID = realDrive.getLogicalDriveID();
		diskStatus = realDrive.getDriveStatus();
		if (diskStatus == 17 || diskStatus == 19)
			status = STATUS_FAILED;
		else
			status = STATUS_OK;
	}

	/**
	 * Takes the controller's current object for this drive (same channel and id) and maps it.
	 */
	public void update() {
		if (realDrive == null || dummyDevice.realDevice == null) return;
		for (Iterator it = dummyDevice.realDevice.dataManager.getEIObjects(11).iterator(); it.hasNext(); ) {
			Disk d = (Disk) it.next();
			if (d.getPhysicalChannelNumber() == realDrive.getPhysicalChannelNumber() && d.getScsiID() == realDrive.getScsiID()) {
				realDrive = d;
				break;
			}
		}
		mapping();
	}
}
