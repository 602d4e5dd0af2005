// Stand-in for outside code that can't be had: the schedule server's objects (ndmp.data).
// Written from the project's callers only.
package ndmp.data;

/**
 * One entry of the schedule server's event log. index is the entry's position in the log.
 * type: 1 snapshot, 2 prune, 3 error, 4 sync, 5 split, 6 sync+split, 7 sync error, 8 copy,
 * 9 async; negative while in progress. time in ms.
 */
public class nEvent {
    public long index;
    public int type;
    public long time;
    public String msg;

    public nEvent(long index, int type, long time, String msg) {
        this.index = index;
        this.type = type;
        this.time = time;
        this.msg = msg;
    }

    public String getTypeString() {
        String s;
        switch (Math.abs(type)) {
        case 1:
            s = "Take Snapshot";
            break;
        case 2:
            s = "Prune Snapshot";
            break;
        case 3:
        case 7:
            s = "Error";
            break;
        case 4:
            s = "Sync Volume";
            break;
        case 5:
            s = "Split Volume";
            break;
        case 6:
            s = "Sync+Split Volume";
            break;
        case 8:
            s = "Copy Volume";
            break;
        case 9:
            s = "Async Volume";
            break;
        default:
            s = "Unknown";
        }
        return type < 0 ? s + " (in progress)" : s;
    }

    public boolean equals(Object o) {
        if (!(o instanceof nEvent))
            return false;
        nEvent e = (nEvent) o;
        return index == e.index && type == e.type && time == e.time
                && (msg == null ? e.msg == null : msg.equals(e.msg));
    }

    public int hashCode() {
        return (int) (index ^ time) ^ type;
    }

    public String toString() {
        return index + " " + getTypeString() + " " + msg;
    }
}
