// Stand-in for outside code that can't be had: the maker's utility library (tool.SwingWorker),
// the classic worker. Written from the project's callers only.
package tool;

import javax.swing.SwingUtilities;

/**
 * Subclass and give construct() the work. start() runs construct() on a new thread, then
 * finished() on the event dispatch thread. get() waits for and returns construct()'s value.
 */
public abstract class SwingWorker {
    private Object value;
    private Thread thread;
    private boolean done = false;

    public SwingWorker() {
        final Runnable doFinished = new Runnable() {
            public void run() {
                finished();
            }
        };
        Runnable doConstruct = new Runnable() {
            public void run() {
                try {
                    setValue(construct());
                } finally {
                    synchronized (SwingWorker.this) {
                        thread = null;
                        done = true;
                        SwingWorker.this.notifyAll();
                    }
                }
                SwingUtilities.invokeLater(doFinished);
            }
        };
        thread = new Thread(doConstruct);
    }

    /* the work, on the worker thread */
    public abstract Object construct();

    /* called on the event dispatch thread after construct() returns */
    public void finished() {
    }

    protected synchronized Object getValue() {
        return value;
    }

    private synchronized void setValue(Object x) {
        value = x;
    }

    public void start() {
        Thread t;
        synchronized (this) {
            t = thread;
        }
        if (t != null) {
            t.start();
        }
    }

    public void interrupt() {
        Thread t;
        synchronized (this) {
            t = thread;
        }
        if (t != null) {
            t.interrupt();
        }
    }

    /* waits for construct() to end; an interrupt of the caller gives up and returns null */
    public Object get() {
        synchronized (this) {
            while (!done) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
        }
        return getValue();
    }
}
