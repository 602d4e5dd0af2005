// Stand-in for outside code that can't be had: the controller's client library (autoraidclass.data.SCSIID).
// Written from the project's callers only.
package autoraidclass.data;

/**
 * One SCSI (target) ID that a host channel presents, on the primary or secondary controller.
 */
public class SCSIID {
    public int scsiid;

    public SCSIID() {
    }

    public String toString() {
        return Integer.toString(scsiid);
    }
}
