// Stand-in for outside code that can't be had: the controller's client library (autoraidclass.snapshot.DBFlushException).
// Written from the project's callers only.
package autoraidclass.snapshot;

/**
 * A database on the host could not be flushed before its volume was locked; getErrorStr() is the
 * text to show.
 */
public class DBFlushException extends Exception {
    String errorStr;

    public DBFlushException(String errorStr) {
        super(errorStr);
        this.errorStr = errorStr;
    }

    public String getErrorStr() {
        return errorStr;
    }
}
