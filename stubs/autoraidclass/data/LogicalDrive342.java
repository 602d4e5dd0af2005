// Stand-in for outside code that can't be had: the controller's client library (autoraidclass.data.LogicalDrive342).
// Written from the project's callers only.
package autoraidclass.data;

/**
 * A logical drive as firmware 3.42 reports it; same data as LogicalDrive.
 */
public class LogicalDrive342 extends LogicalDrive {

    public LogicalDrive342() {
    }
}
