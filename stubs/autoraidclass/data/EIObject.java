// Stand-in for outside code that can't be had: the controller's client library (autoraidclass.data.EIObject).
// Written from the project's callers only.
package autoraidclass.data;

import autoraidclass.Device;

/**
 * Base of the objects a controller reports (logical drives, volumes, schedules ...).
 * device is the controller the object belongs to; state changes go through it.
 */
public class EIObject {
    public Device device;

    public EIObject() {
    }
}
