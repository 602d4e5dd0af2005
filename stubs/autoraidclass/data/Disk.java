// Stand-in for outside code that can't be had: the controller's client library (autoraidclass.data.Disk).
// Written from the project's callers only.
package autoraidclass.data;

/**
 * One physical drive (EI type 11). Sizes are in MB.
 * slotNumber is 1-based, 0 when the enclosure reports no slot.
 * driveStatus: 141 marks a drive that is gone (the front view skips it).
 * logicalDriveID: the LD the drive belongs to, 0 for none (the LD lists it in its members).
 * driveType: the drive's interface, "SAS" or "SATA".
 * altPathLogicalChlNo: one row per path, {0 = valid, logical channel}; null when single-pathed.
 */
public class Disk {
    public int physicalChannelNumber;
    public int logicalChannelNumber;
    public int scsiID;
    public int lun = 0;
    public int slotNumber = 0;
    public int driveStatus = 0;
    public long size = 0;
    public String driveType = "SAS";
    public int logicalDriveID = 0;
    public String speedString = "300MB";
    public String productID = "";
    public String serialNumber = "";
    public int[][] altPathLogicalChlNo = null;

    public Disk() {
    }

    public int getPhysicalChannelNumber() {
        return physicalChannelNumber;
    }

    public int getLogicalChannelNumber() {
        return logicalChannelNumber;
    }

    public int getScsiID() {
        return scsiID;
    }

    public int getScsiLun() {
        return lun;
    }

    public long getSize() {
        return size;
    }

    public int getLogicalDriveID() {
        return logicalDriveID;
    }

    public String getDriveType() {
        return driveType;
    }

    public int getSlotNumber() {
        return slotNumber;
    }

    public int getDriveStatus() {
        return driveStatus;
    }

    public int[][] getAltPathLogicalChlNo() {
        return altPathLogicalChlNo;
    }

    public String getSpeedString() {
        return speedString;
    }
}
