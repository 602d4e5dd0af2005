// Stand-in for outside code that can't be had: the controller's client library (autoraidclass.data.ProxyErrInfo).
// Written from the project's callers only.
package autoraidclass.data;

/**
 * Error report of a schedule proxy: a status code and its text.
 */
public class ProxyErrInfo {
    public int status = 0;
    public String message = "";

    public ProxyErrInfo() {
    }
}
