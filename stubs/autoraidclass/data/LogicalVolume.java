// Stand-in for outside code that can't be had: the controller's client library (autoraidclass.data.LogicalVolume).
// Written from the project's callers only.
package autoraidclass.data;

import java.util.ArrayList;

import autoraidclass.EIException;

/**
 * One logical volume (EI type 13): logical drives striped together. Sizes are in MB.
 * partitionData / partitionName as in LogicalDrive. memberLdIds: the ids of its logical drives.
 * status: a LogicalDrive.STATUS_ code; raidLevel: how the drives are joined (0 striped).
 */
public class LogicalVolume extends EIObject {
    public int id;
    public int index;
    public String name = "";
    public int raidLevel = 0;
    public long size;
    public int status = LogicalDrive.STATUS_GOOD;
    public boolean shutdown = false;
    public int assignment = 0;
    public int writePolicy = 0;
    public int[] memberLdIds = new int[0];
    public long[][] partitionData = new long[0][4];
    public String[] partitionName = new String[0];

    public LogicalVolume() {
    }

    public int getId() {
        return id;
    }

    public String getIdString() {
        return Integer.toHexString(id).toUpperCase();
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public int getRaidLevel() {
        return raidLevel;
    }

    public long getSize() {
        return size;
    }

    public int getAssignment() {
        return assignment;
    }

    public boolean isGood() {
        return status == LogicalDrive.STATUS_GOOD;
    }

    public boolean isOffLine() {
        return status == LogicalDrive.STATUS_OFFLINE;
    }

    public int getPartitionCount() {
        return partitionData.length;
    }

    public boolean isShutdown() {
        return shutdown;
    }

    public int partIdx2partTag(int partIdx) {
        return (int) partitionData[partIdx][2];
    }

    /** The index of the partition with this tag, -1 when there is none. */
    public int partTag2partIdx(int partTag) {
        return LogicalDrive.tagToIndex(partitionData, partTag);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAssignment(int assignment) {
        this.assignment = assignment;
    }

    public void setWritePolicy(int writePolicy) {
        this.writePolicy = writePolicy;
    }

    /**
     * Whether the operation with this code (LdOpSetting: 1 delete, 4 edit partitions, 7 shut down)
     * can be done now: 1 yes (delete: 18 shut down), 0 not now, 255 unknown code.
     */
    public int canDoOp(int opCode) {
        switch (opCode) {
            case 1:
                return shutdown ? 18 : 1;
            case 4:
                return (shutdown || isOffLine()) ? 0 : 1;
            case 7:
                return shutdown ? 0 : 1;
            default:
                return 255;
        }
    }

    /** Brings a shut-down volume back; returns the EI status (0 done). */
    public int restart() {
        shutdown = false;
        return 0;
    }

    /** Shuts the volume down; returns the EI status (0 done). */
    public int shutdown() {
        shutdown = true;
        return 0;
    }

    /** Partition partIdx keeps newSize MB; the rest of it becomes a new partition after it; see LogicalDrive. */
    public void splitPartition(int partIdx, long newSize) throws EIException {
        if (device.isPartitionMapped(id, partIdx)) {
            throw new EIException(5);
        }
        partitionName = LogicalDrive.splitNames(partitionName, partIdx);
        partitionData = LogicalDrive.splitRows(partitionData, partIdx, newSize);
    }

    /** Deletes partition partIdx: its space joins the one before it (partition 0: the one after); see LogicalDrive. */
    public void mergePartition(int partIdx) throws EIException {
        LogicalDrive.checkUnmapped(device, id, partIdx);
        partitionName = LogicalDrive.mergeNames(partitionName, partIdx);
        partitionData = LogicalDrive.mergeRows(partitionData, partIdx);
    }

    /** Deletes the volume from its controller; its logical drives become free again. */
    public void delMe() {
        device.dataManager.getEIObjects(13).remove(this);
        ArrayList lds = device.dataManager.getEIObjects(12);
        for (int i = 0; i < lds.size(); i++) {
            LogicalDrive ld = (LogicalDrive) lds.get(i);
            if (ld.logicalVolumeId == id) {
                ld.logicalVolumeId = 0;
            }
        }
    }

    public String toString() {
        return "LV " + getIdString();
    }
}
