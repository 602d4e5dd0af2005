// Stand-in for outside code that can't be had: the schedule server's objects (ndmp.data).
// Written from the project's callers only.
package ndmp.data;

/**
 * The target of a schedule. id: the device uid, or "ip/password/deviceUid". pwd: the BAS uid
 * (take snapshot), "srcSMSUid+smpUid" (volume copy) or "srcSMSUid+smpUid+basUid" (mirror).
 */
public class AuthData {
    public String id;
    public String pwd;

    public AuthData(String id, String pwd) {
        this.id = id;
        this.pwd = pwd;
    }

    public String toString() {
        return id + ":" + pwd;
    }
}
