// Stand-in for outside code that can't be had: the controller's client library (autoraidclass.data.SnapPart).
// Written from the project's callers only.
package autoraidclass.data;

/**
 * A host partition on a SnapVol disk: its number on the disk, its size in MB and where it is mounted.
 */
public class SnapPart {
    public int partNum;
    public long size;
    public String mountPoint = "";

    public SnapPart() {
    }
}
