// Stand-in for outside code that can't be had: the controller's client library (autoraidclass.data.RemoteMediaExtent).
// Written from the project's callers only.
package autoraidclass.data;

/**
 * A partition of another controller that this controller sees as a disk (EI type 41).
 * deviceUid: the other controller; logicalVolumeID / partIdx: the LD or LV and partition there.
 * dataServiceVolumeID: the data-service volume (BAT uid) behind it, which is also the media id an
 * SMS on this extent names as its affiliated media. capacity in MB.
 */
public class RemoteMediaExtent extends EIObject {
    public int deviceUid;
    public int logicalVolumeID;
    public int partIdx;
    public long dataServiceVolumeID;
    public long capacity;

    public RemoteMediaExtent() {
    }

    public int getDeviceUid() {
        return deviceUid;
    }

    public int getLogicalVolumeID() {
        return logicalVolumeID;
    }

    public String getLogicalVolumeIDString() {
        return Integer.toHexString(logicalVolumeID).toUpperCase();
    }

    public int getPartIdx() {
        return partIdx;
    }

    public long getDataServiceVolumeID() {
        return dataServiceVolumeID;
    }

    public long getCapacity() {
        return capacity;
    }

    public String toString() {
        return "RemoteMe " + Long.toHexString(dataServiceVolumeID).toUpperCase() + " (dev " + deviceUid
                + ", " + getLogicalVolumeIDString() + "/" + partIdx + ")";
    }
}
