// Stand-in for outside code that can't be had: the controller's client library (autoraidclass.data.wwnObject).
// Written from the project's callers only.
package autoraidclass.data;

/**
 * A host WWN (port name, 16 hex digits) with its alias, as kept in DataManager.WWN.
 */
public class wwnObject {
    public String hostId = "";
    public String name = "";

    public wwnObject() {
    }

    public String getHostId() {
        return hostId;
    }

    public String getName() {
        return name;
    }
}
