// Stand-in for outside code that can't be had: the schedule server's objects (ndmp.data).
// Written from the project's callers only.
package ndmp.data;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A job of the schedule server. bu_type names the job (CREATEBAT, DELBAT, VOLUMECOPY,
 * STARTSYNC, STARTSPLIT, THENSYNC, THENSPLIT, STARTASYNC, STARTASYNCSNAP; a trailing "S" marks
 * a further member of a group). Schedules of one group (group, -1 = none) run together.
 * status: 0 finished, 1 scheduled, 2 running, 3 error, 4 disabled. Times in ms.
 * The server gives uid; two schedules are equal when their uids are.
 */
public class Schedule {
    public long uid;
    public long group = -1;
    public int status;
    public long last_time;
    public long next_time;
    public ArrayList rules;
    public String bu_type;
    public AuthData targetAuth;

    private String host;
    private String srcPath;
    private String dstPath;
    private AuthData srcAuth;
    private AuthData dataAuth;
    private boolean disabled;

    public Schedule(ArrayList rules, String host, String srcPath, String dstPath, String bu_type,
            AuthData srcAuth, AuthData dataAuth, AuthData targetAuth, boolean disabled) {
        this.rules = rules;
        this.host = host;
        this.srcPath = srcPath;
        this.dstPath = dstPath;
        this.bu_type = bu_type;
        this.srcAuth = srcAuth;
        this.dataAuth = dataAuth;
        this.targetAuth = targetAuth;
        this.disabled = disabled;
    }

    public boolean isDisabled() {
        return disabled;
    }

    /* a copy that shares nothing with this one (the server keeps its own) */
    public Schedule copy() {
        ArrayList r = new ArrayList();
        if (rules != null) {
            for (Iterator it = rules.iterator(); it.hasNext();) {
                Rule o = (Rule) it.next();
                r.add(new Rule(o.name, o.type, o.period, o.every_time, o.interval_from_time,
                        o.interval_to_time, o.on_time));
            }
        }
        Schedule s = new Schedule(r, host, srcPath, dstPath, bu_type, copy(srcAuth),
                copy(dataAuth), copy(targetAuth), disabled);
        s.uid = uid;
        s.group = group;
        s.status = status;
        s.last_time = last_time;
        s.next_time = next_time;
        return s;
    }

    private static AuthData copy(AuthData a) {
        return a == null ? null : new AuthData(a.id, a.pwd);
    }

    public boolean equals(Object o) {
        return o instanceof Schedule && ((Schedule) o).uid == uid;
    }

    public int hashCode() {
        return (int) (uid ^ (uid >>> 32));
    }

    public String toString() {
        return "Schedule[" + uid + " " + bu_type + " group " + group + " status " + status + " "
                + rules + " " + targetAuth + "]";
    }
}
