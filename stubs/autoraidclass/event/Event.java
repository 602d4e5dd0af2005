// Stand-in for outside code that can't be had: the controller's client library (autoraidclass.event.Event).
// Written from the project's callers only.
package autoraidclass.event;

/**
 * One entry of the controller's event log. index counts from 1 in the order events happened.
 * A drive event names the drive by logical channel, SCSI ID and LUN; other events leave them -1.
 * valid is false for an entry the controller could not decode.
 */
public class Event {
    public long index;
    public boolean valid = true;
    public long time;
    public int severity;
    public String description = "";
    public int logicalChlNum = -1;
    public int scsiID = -1;
    public int scsiLun = -1;

    public Event() {
    }

    public boolean isValid() {
        return valid;
    }

    public int Drive_getLogicalChlNum() {
        return logicalChlNum;
    }

    public int Drive_getScsiID() {
        return scsiID;
    }

    public int Drive_getScsiLun() {
        return scsiLun;
    }

    public String toString() {
        return index + " " + description;
    }
}
