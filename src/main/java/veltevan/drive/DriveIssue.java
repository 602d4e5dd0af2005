package veltevan.drive;

/**
 * A drive named by an event (logical channel, SCSI id, LUN). DummyDevice.updateDriveSet collects
 * them in a Set, so two issues for the same drive count once.
 */
public class DriveIssue {
	public int logicalChlNum;
	public int scsiID;
	public int lun;

	public DriveIssue(int logicalChlNum, int scsiID, int lun) {
		this.logicalChlNum = logicalChlNum;
		this.scsiID = scsiID;
		this.lun = lun;
	}

	public boolean equals(Object o) {
		if (!(o instanceof DriveIssue)) return false;
		DriveIssue d = (DriveIssue) o;
		return d.logicalChlNum == logicalChlNum && d.scsiID == scsiID && d.lun == lun;
	}

	public int hashCode() {
		return (logicalChlNum << 16) ^ (scsiID << 8) ^ lun;
	}
}
