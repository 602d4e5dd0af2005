// Stand-in for outside code that can't be had: the controller's client library (autoraidclass.data.filterObject).
// Written from the project's callers only.
package autoraidclass.data;

/**
 * A host LUN filter (package type 2), as kept in DataManager.LUN_FILTER.
 * partitionNo -1 means "take the partition from the snapshot's BAS" (logicalVolumeId 0 or -1).
 */
public class filterObject extends LunPackage {

    public filterObject() {
        packageType = 2;
    }
}
