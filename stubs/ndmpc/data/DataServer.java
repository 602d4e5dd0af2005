// Stand-in for outside code that can't be had: the schedule server's client library (ndmpc).
// The server it talks to runs in this process (ndmpd.ScheduleThread), one per agent address.
// Written from the project's callers only.
package ndmpc.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import ndmpd.ScheduleThread;

import xdr.Data;
import xdr.XdrException;

/**
 * One connection to the schedule server of an agent address. connect() then
 * NDMP_CONNECT_CLIENT_AUTH() open it; from then on the server's notifications (xdr.Data
 * IFT_NOTIFY_SCHEDULE_REQUEST, IFT_NOTIFY_EVENT_REQUEST, IFT_CONNECT_BROKEN_REQUEST) reach the
 * observers. All connections to one address share that address's server (a static registry;
 * reset() empties it for tests). schedules holds the server's schedules as last read.
 */
public class DataServer extends Observable {
    /* not connected, or not logged in */
    static final int ERR_NOT_CONNECTED = -1;

    private static HashMap servers = new HashMap();

    public ArrayList schedules = new ArrayList();

    private String address;
    private ScheduleThread server;
    private boolean authorized = false;
    private Observer relay = new Observer() {
        public void update(Observable o, Object msg) {
            if (msg instanceof Data.IFT_NOTIFY_SCHEDULE_REQUEST && server != null)
                schedules = server.getAll();
            setChanged();
            notifyObservers(msg);
        }
    };

    public DataServer(String address) {
        this.address = address;
    }

    /* the server of an address, started on first use */
    static synchronized ScheduleThread serverFor(String address) {
        ScheduleThread s = (ScheduleThread) servers.get(address);
        if (s == null) {
            s = new ScheduleThread(address);
            servers.put(address, s);
            s.start();
        }
        return s;
    }

    /* stops every server and forgets its schedules and events */
    public static synchronized void reset() {
        for (Iterator it = servers.values().iterator(); it.hasNext();)
            ((ScheduleThread) it.next()).halt();
        servers.clear();
    }

    public void connect(int version) throws XdrException {
        if (server == null)
            server = serverFor(address);
    }

    /* any user and password are taken */
    public void NDMP_CONNECT_CLIENT_AUTH(int authType, String user, String password) throws XdrException {
        if (server == null)
            throw new XdrException(ERR_NOT_CONNECTED, "not connected to " + address);
        if (!authorized) {
            server.addListener(relay);
            authorized = true;
        }
    }

    public void NDMP_CONNECT_CLOSE() throws XdrException {
        if (server != null)
            server.removeListener(relay);
        authorized = false;
        server = null;
    }

    private ScheduleThread open() throws XdrException {
        if (server == null || !authorized)
            throw new XdrException(ERR_NOT_CONNECTED, "not connected to " + address);
        return server;
    }

    /* appends a page of schedules from cursor on */
    public Data.IFT_SCHEDULE_GETALL_REPLY IFT_SCHEDULE_GETALL(int cursor, ArrayList out) throws XdrException {
        ScheduleThread s = open();
        schedules = s.getAll();
        return s.getAll(cursor, out);
    }

    /* adds new schedules (they get their uid) and replaces those the server has */
    public void IFT_SCHEDULE_ADD(ArrayList list) throws XdrException {
        open().add(list);
    }

    public void IFT_SCHEDULE_DEL(ArrayList list) throws XdrException {
        open().delete(list);
    }

    /* appends up to count events from position start on */
    public void IFT_GET_EVENT(int start, int count, ArrayList out) throws XdrException {
        open().getEvents(start, count, out);
    }

    /* removes the events up to index */
    public void IFT_REMOVE_EVENT(int index) throws XdrException {
        open().removeEvents(index);
    }
}
