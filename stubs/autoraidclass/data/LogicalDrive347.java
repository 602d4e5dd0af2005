// Stand-in for outside code that can't be had: the controller's client library (autoraidclass.data.LogicalDrive347).
// Written from the project's callers only.
package autoraidclass.data;

/**
 * A logical drive as firmware 3.47 and later report it; same data as LogicalDrive.
 */
public class LogicalDrive347 extends LogicalDrive {

    public LogicalDrive347() {
    }
}
