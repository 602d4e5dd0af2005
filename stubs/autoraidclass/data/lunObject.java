// Stand-in for outside code that can't be had: the controller's client library (autoraidclass.data.lunObject).
// Written from the project's callers only.
package autoraidclass.data;

/**
 * A plain host LUN mapping (package type 0), as kept in DataManager.HOST_LUN_MAP.
 */
public class lunObject extends LunPackage {

    public lunObject() {
        packageType = 0;
    }
}
