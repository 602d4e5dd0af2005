// Stand-in for outside code that can't be had: the controller's client library (autoraidclass.data.PAGE110).
// Written from the project's callers only.
package autoraidclass.data;

/**
 * Controller page 110: customised-firmware options.
 */
public class PAGE110 {
    public boolean notworkProtocolEnable = false;
    public boolean supportExtendLun = false;

    public PAGE110() {
    }

    public boolean isNotworkProtocolEnable() {
        return notworkProtocolEnable;
    }

    public boolean isSupportExtendLun() {
        return supportExtendLun;
    }
}
