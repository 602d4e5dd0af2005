// Stand-in for outside code that can't be had: the controller's client library (autoraidclass.data.LunPackage).
// Written from the project's callers only.
package autoraidclass.data;

/**
 * One entry of a host LUN: packageType 0 = a plain mapping of partition partitionNo of the
 * LD/LV logicalVolumeId, 2 = a LUN filter (host ID, ID mask, include and protect mode, group
 * name). A WWN label (host ID + name) comes back in the same form.
 * snapshotLVolId is the BAT uid for a snapshot filter, -1 otherwise.
 * channelNum/scsiID/lunNum say where the entry sits; primary says on which controller slot.
 */
public class LunPackage {
    public int packageType = 0;
    public int logicalVolumeId = 0;
    public int partitionNo = 0;
    public int channelNum;
    public int scsiID;
    public int lunNum;
    public boolean primary = true;
    public String hostId = "0000000000000000";
    public String idMask = "0000000000000000";
    public String name = "";
    public int includeMode = 0;
    public int protectMode = 0;
    public long snapshotLVolId = -1;
    public boolean dataServiceAlloc = false;
    public int actualLun = -1;
    // set by setParams: true when the volume is a logical drive, and the partition size in MB
    public boolean onLogicalDrive = true;
    public long size = -1;

    public LunPackage() {
    }

    public int getPackageType() {
        return packageType;
    }

    public int getLogicalVolumeId() {
        return logicalVolumeId;
    }

    public int getPartitionNo() {
        return partitionNo;
    }

    public int getChannelNum() {
        return channelNum;
    }

    public int getScsiID() {
        return scsiID;
    }

    public int getLunNum() {
        return lunNum;
    }

    public boolean isPrimary() {
        return primary;
    }

    public String getHostId() {
        return hostId;
    }

    public String getIdMask() {
        return idMask;
    }

    public String getName() {
        return name;
    }

    public int getIncludeMode() {
        return includeMode;
    }

    public int getProtectMode() {
        return protectMode;
    }

    public long getSnapshotLVolId() {
        return snapshotLVolId;
    }

    public boolean isDataServiceAlloc() {
        return dataServiceAlloc;
    }

    public int getActualLun() {
        return actualLun;
    }

    /** Records the controller slot, whether the volume is an LD (else an LV), and the size. */
    public void setParams(boolean primary, boolean onLogicalDrive, long size) {
        this.primary = primary;
        this.onLogicalDrive = onLogicalDrive;
        this.size = size;
    }
}
