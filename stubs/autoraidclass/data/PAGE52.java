// Stand-in for outside code that can't be had: the controller's client library (autoraidclass.data.PAGE52).
// Written from the project's callers only.
package autoraidclass.data;

/**
 * Controller page 52: the redundant-controller configuration.
 * currentRedundantConCfg: 0 none, 1 and 2 redundant (active), other values not redundant.
 */
public class PAGE52 {
    public int currentRedundantConCfg = 0;
    public byte[] supportRCC = new byte[0];
    public boolean assignByCtlrRole = true;
    public boolean autoAssignLd = true;

    public PAGE52() {
    }

    public int getCurrentRedundantConCfg() {
        return currentRedundantConCfg;
    }

    public byte[] getSupportRCC() {
        return supportRCC;
    }

    public boolean isAssignByCtlrRole() {
        return assignByCtlrRole;
    }

    public boolean isAutoAssignLd() {
        return autoAssignLd;
    }
}
