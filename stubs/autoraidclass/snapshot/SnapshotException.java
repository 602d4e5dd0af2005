// Stand-in for outside code that can't be had: the controller's client library (autoraidclass.snapshot.SnapshotException).
// Written from the project's callers only.
package autoraidclass.snapshot;

/**
 * Failure reported by a host's snapshot agent. status: 65535 general failure, 65534 volume not
 * found (or filter error), 65533 flush failed, 65532 file system already locked, 65531 timeout.
 */
public class SnapshotException extends Exception {
    public int status;

    public SnapshotException(int status, String msg) {
        super(msg);
        this.status = status;
    }
}
