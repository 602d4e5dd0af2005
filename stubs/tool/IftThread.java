// Stand-in for outside code that can't be had: the maker's utility library (tool.IftThread).
// Written from the project's callers only.
package tool;

/**
 * A thread with a run/pause/stop flag. Subclasses loop in a synchronized run(), work while
 * status is STATUS_RUN, wait() while it is STATUS_PAUSE and leave when it is STATUS_STOP.
 * A new thread starts paused.
 */
public class IftThread extends Thread {
    public static final int STATUS_RUN = 1;
    public static final int STATUS_PAUSE = 2;
    public static final int STATUS_STOP = 3;

    public volatile int status = STATUS_PAUSE;

    public IftThread() {
        super();
    }

    public int getStatus() {
        return status;
    }

    /* run again: wakes the thread waiting in its run() (needs its monitor) */
    public synchronized void setContinue() {
        status = STATUS_RUN;
        notifyAll();
    }

    /* the loop sees the flag on its next check and waits */
    public void setPause() {
        status = STATUS_PAUSE;
    }

    /* the loop sees the flag on its next check, or when interrupt() ends its wait */
    public void setStop() {
        status = STATUS_STOP;
    }
}
