// Stand-in for outside code that can't be had: the controller's client library (autoraidclass.data.MediaScanScheduleDescriptor).
// Written from the project's callers only.
package autoraidclass.data;

/**
 * Parameters of a scheduled media scan. destinationIdentifierType says what is scanned:
 * 0 the drive at logicalChannelNumber/driveId/lun, 1 the drive in slotNumber, 17 logical drive
 * logicalDriveId (0 = all), 18 spare drives, 25 assigned drives, 26 eligible drives.
 */
public class MediaScanScheduleDescriptor extends EIObject {
    public int mode;
    public int priority;
    public int destinationIdentifierType;
    public int logicalChannelNumber;
    public int driveId;
    public int lun;
    public int slotNumber;
    public int logicalDriveId;

    public MediaScanScheduleDescriptor() {
    }

    public int getMode() {
        return mode;
    }

    public int getPriority() {
        return priority;
    }

    public int getDestinationIdentifierType() {
        return destinationIdentifierType;
    }

    public int getLogicalChannelNumber() {
        return logicalChannelNumber;
    }

    public int getDriveId() {
        return driveId;
    }

    public int getLun() {
        return lun;
    }

    public int getSlotNumber() {
        return slotNumber;
    }

    public int getLogicalDriveId() {
        return logicalDriveId;
    }
}
