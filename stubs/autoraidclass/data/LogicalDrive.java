// Stand-in for outside code that can't be had: the controller's client library (autoraidclass.data.LogicalDrive).
// Written from the project's callers only.
package autoraidclass.data;

import java.util.ArrayList;

import autoraidclass.Device;
import autoraidclass.EIException;
import autoraidclass.dataService.BAS;
import autoraidclass.dataService.SASMediaExtent;

/**
 * One logical drive (EI type 12). Sizes are in MB.
 * partitionData has one row per partition: {starting offset, size, partition tag, flags};
 * flag bits 5-6 equal to 1 mean the partition may not be edited. partitionName runs parallel.
 * status: one of the STATUS_ codes; shutdown, expand (expanding), addDrive / addDrivePause (a drive
 * being added, or that paused) are kept apart from it. index: the drive's place on the controller,
 * 1-based (the lowest one free when it is made). stripeSize in KB.
 * assignment: 0 primary controller (slot A), 1 secondary (slot B).
 * logicalVolumeId: the logical volume the drive belongs to, 0 for none.
 * members: the member drives, rows of {physical channel, SCSI ID, lun}; those Disks (type 11)
 * carry this id as their logicalDriveID.
 */
public class LogicalDrive extends EIObject {
    public static final int STATUS_GOOD = 0;
    public static final int STATUS_INIT_ONLINE = 1;
    public static final int STATUS_INIT_OFFLINE = 2;
    public static final int STATUS_DRV_DEGRADED = 3;
    public static final int STATUS_DRV_MISSING = 4;
    public static final int STATUS_OFFLINE = 5;

    public int id;
    public int index;
    public String name = "";
    public int raidLevel;
    public long size;
    public int status = STATUS_GOOD;
    public boolean shutdown = false;
    public boolean expand = false;
    public boolean addDrive = false;
    public boolean addDrivePause = false;
    public int assignment = 0;
    public int writePolicy = 0;
    public int stripeSize = 0;
    public int logicalVolumeId = 0;
    public int[][] members = new int[0][];
    public long[][] partitionData = new long[0][4];
    public String[] partitionName = new String[0];

    public LogicalDrive() {
    }

    public int getId() {
        return id;
    }

    public int getLogicalDriveID() {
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

    public long getLogicalDriveSize() {
        return size;
    }

    public int getStatus() {
        return status;
    }

    public int getStripeSize() {
        return stripeSize;
    }

    public int getWritePolicy() {
        return writePolicy;
    }

    public int getAssignment() {
        return assignment;
    }

    public int getLogicalVolumeId() {
        return logicalVolumeId;
    }

    public int getPartitionCount() {
        return partitionData.length;
    }

    public boolean isGood() {
        return status == STATUS_GOOD;
    }

    public boolean isInitOnline() {
        return status == STATUS_INIT_ONLINE;
    }

    public boolean isInitOffline() {
        return status == STATUS_INIT_OFFLINE;
    }

    public boolean isDrvDegraded() {
        return status == STATUS_DRV_DEGRADED;
    }

    public boolean isDrvMissing() {
        return status == STATUS_DRV_MISSING;
    }

    public boolean isOffLine() {
        return status == STATUS_OFFLINE;
    }

    public boolean isShutdown() {
        return shutdown;
    }

    public boolean isExpand() {
        return expand;
    }

    public boolean isAddDrive() {
        return addDrive;
    }

    public boolean isAddDrivePause() {
        return addDrivePause;
    }

    public int partIdx2partTag(int partIdx) {
        return (int) partitionData[partIdx][2];
    }

    /** The index of the partition with this tag, -1 when there is none. */
    public int partTag2partIdx(int partTag) {
        return tagToIndex(partitionData, partTag);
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
     * Whether the operation with this code (LdOpSetting: 1 delete, 2 abort initialization,
     * 3 clear state, 4 edit partitions, 5 shut down) can be done now: 1 yes; for delete 18 shut
     * down, 5 member of a pool or volume, 6 holds snapshot space; for abort initialization 4 means
     * it can be done (the drive initializes offline or expands); 0 not now; 255 unknown code.
     */
    public int canDoOp(int opCode) {
        switch (opCode) {
            case 1:
                if (shutdown) {
                    return 18;
                }
                if (logicalVolumeId != 0 || usedBy(21)) {
                    return 5;
                }
                return usedBy(22) ? 6 : 1;
            case 2:
                return (isInitOffline() || expand) ? 4 : 0;
            case 3:
                return isGood() ? 0 : 1;
            case 4:
                return (shutdown || isInitOffline() || isOffLine()) ? 0 : 1;
            case 5:
                return shutdown ? 0 : 1;
            default:
                return 255;
        }
    }

    /** Whether an object of this type (21 pool media extent, 22 BAS) sits on this drive. */
    boolean usedBy(int type) {
        ArrayList l = device.dataManager.getEIObjects(type);
        for (int i = 0; i < l.size(); i++) {
            Object o = l.get(i);
            int ldLvId = type == 21 ? ((SASMediaExtent) o).getLdLvId() : ((BAS) o).getLdLvId();
            if (ldLvId == id) {
                return true;
            }
        }
        return false;
    }

    /** Stops an offline initialization or an expansion. */
    public void abortInitExpand() {
        if (isInitOffline() || isInitOnline()) {
            status = STATUS_GOOD;
        }
        expand = false;
    }

    /** Clears a failed state left after the drives came back. */
    public void clearState() {
        status = STATUS_GOOD;
    }

    /** Brings a shut-down drive back; returns the EI status (0 done). */
    public int restart() {
        shutdown = false;
        return 0;
    }

    /** Shuts the drive down; returns the EI status (0 done). */
    public int shutdown() {
        shutdown = true;
        return 0;
    }

    /**
     * Partition partIdx keeps newSize MB; the rest of it becomes a new partition after it.
     * Refused (EI status 5) when the partition is mapped to a host LUN.
     */
    public void splitPartition(int partIdx, long newSize) throws EIException {
        if (device.isPartitionMapped(id, partIdx)) {
            throw new EIException(5);
        }
        partitionName = splitNames(partitionName, partIdx);
        partitionData = splitRows(partitionData, partIdx, newSize);
    }

    /**
     * Deletes partition partIdx: its space joins the one before it (partition 0: the one after).
     * Refused (EI status 5) when either of the two is mapped to a host LUN.
     */
    public void mergePartition(int partIdx) throws EIException {
        checkUnmapped(device, id, partIdx);
        partitionName = mergeNames(partitionName, partIdx);
        partitionData = mergeRows(partitionData, partIdx);
    }

    /** Deletes the drive from its controller and frees its member drives. */
    public void delMe() {
        device.dataManager.getEIObjects(12).remove(this);
        ArrayList disks = device.dataManager.getEIObjects(11);
        for (int i = 0; i < disks.size(); i++) {
            Disk d = (Disk) disks.get(i);
            if (d.logicalDriveID == id) {
                d.logicalDriveID = 0;
            }
        }
        members = new int[0][];
    }

    public String toString() {
        return "LD " + getIdString();
    }

    // ---- partition table helpers, shared with LogicalVolume ----

    static void checkUnmapped(Device device, int id, int idx) throws EIException {
        if (device.isPartitionMapped(id, idx) || device.isPartitionMapped(id, idx == 0 ? 1 : idx - 1)) {
            throw new EIException(5);
        }
    }

    static int tagToIndex(long[][] rows, int tag) {
        for (int i = 0; i < rows.length; i++) {
            if (rows[i][2] == tag) {
                return i;
            }
        }
        return -1;
    }

    static long[][] splitRows(long[][] rows, int idx, long newSize) {
        long nextTag = 0;
        for (int i = 0; i < rows.length; i++) {
            nextTag = Math.max(nextTag, rows[i][2] + 1);
        }
        long[][] out = new long[rows.length + 1][];
        for (int i = 0, j = 0; i < rows.length; i++) {
            out[j++] = (long[]) rows[i].clone();
            if (i == idx) {
                long rest = rows[i][1] - newSize;
                out[i][1] = newSize;
                out[j++] = new long[] { rows[i][0] + newSize, rest, nextTag, 0 };
            }
        }
        return out;
    }

    static String[] splitNames(String[] names, int idx) {
        String[] out = new String[names.length + 1];
        for (int i = 0, j = 0; i < names.length; i++) {
            out[j++] = names[i];
            if (i == idx) {
                out[j++] = "";
            }
        }
        return out;
    }

    static long[][] mergeRows(long[][] rows, int idx) {
        // the neighbour that takes the space survives
        int keep = idx == 0 ? 1 : idx - 1;
        long[][] out = new long[rows.length - 1][];
        for (int i = 0, j = 0; i < rows.length; i++) {
            if (i == idx) {
                continue;
            }
            out[j] = (long[]) rows[i].clone();
            if (i == keep) {
                out[j][0] = Math.min(rows[i][0], rows[idx][0]);
                out[j][1] = rows[i][1] + rows[idx][1];
            }
            j++;
        }
        return out;
    }

    static String[] mergeNames(String[] names, int idx) {
        String[] out = new String[names.length - 1];
        for (int i = 0, j = 0; i < names.length; i++) {
            if (i != idx) {
                out[j++] = names[i];
            }
        }
        return out;
    }
}
