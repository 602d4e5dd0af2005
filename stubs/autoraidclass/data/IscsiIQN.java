// Stand-in for outside code that can't be had: the controller's client library (autoraidclass.data.IscsiIQN).
// Written from the project's callers only.
package autoraidclass.data;

import java.util.ArrayList;
import java.util.Map;

import autoraidclass.AgentException;
import autoraidclass.Device;
import autoraidclass.EventCodes;
import autoraidclass.EIException;

/**
 * One iSCSI initiator known to the controller (EI type 30).
 * setAttriData writes the attribute map the host LUN dialog builds, keyed by Integer:
 * 2 IQN, 3 IP, 4 net mask, 5 alias, 17 target name, 18 target password, 19 user name,
 * 20 user password (1 is the id, which the controller assigns: a new initiator gets the next one).
 */
public class IscsiIQN extends EIObject {
    public int id;
    public String hostIQN = "";
    public String ip = "0.0.0.0";
    public String netMask = "0.0.0.0";
    public String aliasName = "";
    public String targetName = "";
    public String targetPassword = "";
    public String userName = "";
    public String userPassword = "";

    public IscsiIQN() {
    }

    public int getId() {
        return id;
    }

    public String getHexIdString() {
        return Integer.toHexString(id).toUpperCase();
    }

    public String getHostIQN() {
        return hostIQN;
    }

    public String getAliasName() {
        return aliasName;
    }

    public String getIp() {
        return ip;
    }

    public String getNetMask() {
        return netMask;
    }

    public String getTargetName() {
        return targetName;
    }

    public String getTargetPassword() {
        return targetPassword;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    /** Writes the attributes to the controller; an initiator it does not list yet is added. */
    public void setAttriData(Map attr, Device device) throws AgentException, EIException {
        ArrayList list = device.dataManager.getEIObjects(30);
        if (!list.contains(this)) {
            int max = 0;
            for (int i = 0; i < list.size(); i++) {
                max = Math.max(max, ((IscsiIQN) list.get(i)).id);
            }
            this.device = device;
            id = max + 1;
            list.add(this);
        }
        hostIQN = value(attr, 2, hostIQN);
        ip = value(attr, 3, ip);
        netMask = value(attr, 4, netMask);
        aliasName = value(attr, 5, aliasName);
        targetName = value(attr, 17, targetName);
        targetPassword = value(attr, 18, targetPassword);
        userName = value(attr, 19, userName);
        userPassword = value(attr, 20, userPassword);
        device.raise(EventCodes.LUN_CHANGED, 0, 0, 0, "iSCSI initiator changed");
    }

    /** Removes the initiator from its controller. */
    public void delMe() throws AgentException, EIException {
        device.dataManager.getEIObjects(30).remove(this);
        device.raise(EventCodes.LUN_CHANGED, 0, 0, 0, "iSCSI initiator deleted");
    }

    private static String value(Map attr, int key, String old) {
        Object v = attr.get(new Integer(key));
        return v == null ? old : v.toString();
    }

    public String toString() {
        return aliasName;
    }
}
