// Stand-in for outside code that can't be had: the controller's client library (autoraidclass.SAFTE.Slot).
// Written from the project's callers only.
package autoraidclass.SAFTE;

/**
 * A drive slot of an enclosure: the drive in it is at channelNum / deviceID (SCSI ID).
 */
public class Slot extends SAFTEDevice {
    public int channelNum;
    public int deviceID;

    public Slot() {
    }
}
