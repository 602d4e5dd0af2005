// Stand-in for outside code that can't be had: the schedule server's client library (ndmpc).
// Written from the project's callers only (they only declare a field of this type).
package ndmpc;

/**
 * Receives what a schedule server sends on its own; the in-process server of this stand-in
 * delivers through DataServer's observers instead, so nothing is kept here.
 */
public class RecvHandle {
}
