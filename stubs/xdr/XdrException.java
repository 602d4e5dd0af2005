// Stand-in for outside code that can't be had: the maker's XDR library (xdr.XdrException).
// Written from the project's callers only.
package xdr;

/**
 * A call to the schedule server failed; errCode tells why (1245184: a rule the server
 * does not accept).
 */
public class XdrException extends Exception {
    public int errCode;

    public XdrException(int errCode) {
        super("XDR error " + errCode);
        this.errCode = errCode;
    }

    public XdrException(int errCode, String msg) {
        super(msg + " (XDR error " + errCode + ")");
        this.errCode = errCode;
    }
}
