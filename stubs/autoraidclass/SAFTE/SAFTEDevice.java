// Stand-in for outside code that can't be had: the controller's client library (autoraidclass.SAFTE.SAFTEDevice).
// Written from the project's callers only.
package autoraidclass.SAFTE;

/**
 * One element an enclosure unit reports (a slot, a fan, a power supply ...).
 */
public class SAFTEDevice {

    public SAFTEDevice() {
    }
}
