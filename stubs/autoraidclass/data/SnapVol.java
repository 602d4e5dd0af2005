// Stand-in for outside code that can't be had: the controller's client library (autoraidclass.data.SnapVol).
// Written from the project's callers only.
package autoraidclass.data;

import java.util.ArrayList;

/**
 * A disk that a host's snapshot agent sees and that comes from a controller.
 * volType 0: a partition (ldLvId + partTag) of an LD/LV; other types: a snapshot image (uId = BAT uid).
 * physicalDiskNum: the host's disk number; hostNode: the host port's node name.
 * parts: the host partitions on it (filled from SnapshotCmd.getParts).
 * snap_value: -1 until matched, then 0 plain volume, 1 snapshot source (BAS), 2 snapshot image (BAT).
 */
public class SnapVol {
    public int controllerSn;
    public long hostNode;
    public int physicalDiskNum;
    public int ldLvId;
    public int partTag;
    public long uId;
    public int volType;
    public ArrayList parts = new ArrayList();
    public int snap_value = -1;

    public SnapVol() {
    }

    public int getControllerSn() {
        return controllerSn;
    }

    public long getHostNode() {
        return hostNode;
    }

    public int getPhysicalDiskNum() {
        return physicalDiskNum;
    }

    public int getLdLvId() {
        return ldLvId;
    }

    public int getPartTag() {
        return partTag;
    }

    public long getUId() {
        return uId;
    }

    public int getVolType() {
        return volType;
    }
}
