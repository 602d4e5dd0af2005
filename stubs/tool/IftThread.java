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

    /*
     * run again: wakes the thread waiting in its run(). The wake-up needs the thread's monitor,
     * which a busy synchronized run() holds, so it is sent from a helper thread and the caller
     * does not wait for the loop.
     */
    public void setContinue() {
        status = STATUS_RUN;
        new Thread("IftThread wake-up") {
            public void run() {
                synchronized (IftThread.this) {
                    IftThread.this.notifyAll();
                }
            }
        }.start();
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
