// Stand-in for outside code that can't be had: the controller's client library (autoraidclass.data.PeripheralDevice).
// Written from the project's callers only.
package autoraidclass.data;

/**
 * The controller as a peripheral device (EI type 14): which slot (0 = A, 1 = B) answers.
 */
public class PeripheralDevice {
    public int controllerSlot = 0;

    public PeripheralDevice() {
    }

    public int getControllerSlot() {
        return controllerSlot;
    }
}
