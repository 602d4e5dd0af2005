// Stand-in for outside code that can't be had: the schedule server (ndmpd). Here it runs in
// the program's own process, one per agent address (see ndmpc.data.DataServer).
// Written from the project's callers only.
package ndmpd;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Observer;

import ndmp.data.Rule;
import ndmp.data.Schedule;
import ndmp.data.nEvent;

import xdr.Data;
import xdr.XdrException;

/**
 * The schedule server of one agent: keeps the schedules and the event log in memory and, on its
 * own thread, runs each schedule when it comes due. A run records last_time, works out
 * next_time (status 0 when there is no further run), runs the group's further members, prune
 * (DELBAT) and THENSYNC/THENSPLIT schedules, and logs one event per schedule run. Every change is
 * told to the listeners: IFT_NOTIFY_EVENT_REQUEST per new event (index -1 when the log was cut),
 * IFT_NOTIFY_SCHEDULE_REQUEST when schedules changed.
 */
public class ScheduleThread extends Thread {
    public static final String TYPE_DELBAT = "DELBAT";
    public static final String TYPE_THENSYNC = "THENSYNC";
    public static final String TYPE_THENSPLIT = "THENSPLIT";

    /* a rule the server does not accept */
    static final int ERR_INVALID_RULE = 1245184;
    /* schedules per IFT_SCHEDULE_GETALL page */
    static final int PAGE = 10;
    /* a first run up to this long ago still runs (a once rule set to "now" in a dialog) */
    static final long GRACE = 10 * 60 * 1000L;
    static final long TICK = 500L;

    private String address;
    private ArrayList schedules = new ArrayList();
    private ArrayList events = new ArrayList();
    private long lastUid = 0;
    private ArrayList listeners = new ArrayList();
    private volatile boolean halted = false;

    public ScheduleThread(String address) {
        this.address = address;
        setName("ScheduleThread " + address);
        setDaemon(true);
    }

    public String getAddress() {
        return address;
    }

    public void addListener(Observer o) {
        synchronized (listeners) {
            if (!listeners.contains(o))
                listeners.add(o);
        }
    }

    public void removeListener(Observer o) {
        synchronized (listeners) {
            listeners.remove(o);
        }
    }

    /* ends the thread; the schedules are not run any more */
    public void halt() {
        halted = true;
        interrupt();
    }

    public void run() {
        while (!halted) {
            try {
                Thread.sleep(TICK);
            } catch (InterruptedException e) {
                if (halted)
                    break;
            }
            runDue(System.currentTimeMillis());
        }
    }

    // ------------------------------------------------------------------ requests

    /* new schedules get a uid; one with a known uid replaces the kept one; all get status and next_time */
    public void add(ArrayList list) throws XdrException {
        for (Iterator it = list.iterator(); it.hasNext();) {
            if (!isValid((Schedule) it.next()))
                throw new XdrException(ERR_INVALID_RULE, "invalid rule");
        }
        long now = System.currentTimeMillis();
        synchronized (this) {
            for (Iterator it = list.iterator(); it.hasNext();) {
                Schedule s = (Schedule) it.next();
                int at = indexOf(s.uid);
                if (s.uid == 0 || at < 0) {
                    if (s.uid == 0)
                        s.uid = ++lastUid;
                    else
                        lastUid = Math.max(lastUid, s.uid);
                }
                s.status = s.isDisabled() ? 4 : 1;
                Schedule kept = s.copy();
                if (at >= 0)
                    schedules.set(at, kept);
                else
                    schedules.add(kept);
            }
            // next_time of the main schedules first, then of the members of their groups
            for (Iterator it = list.iterator(); it.hasNext();) {
                Schedule kept = get(((Schedule) it.next()).uid);
                if (isThen(kept))
                    kept.next_time = 0;
                if (kept.status == 1 && isMain(kept)) {
                    kept.next_time = nextRunTime(kept, Math.max(kept.last_time + 1, now - GRACE));
                    if (kept.next_time == 0)
                        kept.status = 0;
                }
            }
            for (Iterator it = list.iterator(); it.hasNext();) {
                Schedule kept = get(((Schedule) it.next()).uid);
                if (kept.status == 1 && !isMain(kept) && !isThen(kept)) {
                    Schedule main = mainOf(kept.group);
                    kept.next_time = main == null ? 0 : main.next_time;
                }
            }
            for (Iterator it = list.iterator(); it.hasNext();) {
                Schedule s = (Schedule) it.next();
                Schedule kept = get(s.uid);
                s.status = kept.status;
                s.next_time = kept.next_time;
            }
        }
        fire(new Data.IFT_NOTIFY_SCHEDULE_REQUEST());
    }

    /* by uid; unknown uids and repeats are passed over */
    public void delete(ArrayList list) {
        boolean changed = false;
        synchronized (this) {
            for (Iterator it = list.iterator(); it.hasNext();) {
                int at = indexOf(((Schedule) it.next()).uid);
                if (at >= 0) {
                    schedules.remove(at);
                    changed = true;
                }
            }
        }
        if (changed)
            fire(new Data.IFT_NOTIFY_SCHEDULE_REQUEST());
    }

    /* appends copies of up to PAGE schedules from cursor on */
    public synchronized Data.IFT_SCHEDULE_GETALL_REPLY getAll(int cursor, ArrayList out) {
        int n = 0;
        for (int i = Math.max(0, cursor); i < schedules.size() && n < PAGE; i++, n++)
            out.add(((Schedule) schedules.get(i)).copy());
        return new Data.IFT_SCHEDULE_GETALL_REPLY(n, schedules.size());
    }

    /* copies of all schedules */
    public synchronized ArrayList getAll() {
        ArrayList out = new ArrayList();
        for (Iterator it = schedules.iterator(); it.hasNext();)
            out.add(((Schedule) it.next()).copy());
        return out;
    }

    /* appends copies of up to n events from position start on */
    public synchronized void getEvents(int start, int n, ArrayList out) {
        for (int i = Math.max(0, start); i < events.size() && i < start + n; i++) {
            nEvent e = (nEvent) events.get(i);
            out.add(new nEvent(e.index, e.type, e.time, e.msg));
        }
    }

    /* removes the events up to index (inclusive); the rest are renumbered from 0 */
    public void removeEvents(int index) {
        synchronized (this) {
            ArrayList kept = new ArrayList();
            for (Iterator it = events.iterator(); it.hasNext();) {
                nEvent e = (nEvent) it.next();
                if (e.index > index)
                    kept.add(e);
            }
            for (int i = 0; i < kept.size(); i++)
                ((nEvent) kept.get(i)).index = i;
            events = kept;
        }
        fire(new Data.IFT_NOTIFY_EVENT_REQUEST(-1));
    }

    // ------------------------------------------------------------------ running

    /* runs every schedule that is due at now */
    void runDue(long now) {
        ArrayList notes = new ArrayList();
        synchronized (this) {
            ArrayList due = new ArrayList();
            for (Iterator it = schedules.iterator(); it.hasNext();) {
                Schedule s = (Schedule) it.next();
                if (s.status == 1 && (isMain(s) || isThen(s)) && s.next_time > 0
                        && s.next_time <= now)
                    due.add(s);
            }
            for (Iterator it = due.iterator(); it.hasNext();) {
                Schedule s = (Schedule) it.next();
                if (isThen(s)) {
                    record(s, now, notes);
                    s.next_time = 0;
                    Schedule main = mainOf(s.group);
                    if (main == null || main.status != 1)
                        s.status = 0;
                } else {
                    runGroup(s, now, notes);
                }
            }
        }
        if (notes.size() > 0) {
            notes.add(new Data.IFT_NOTIFY_SCHEDULE_REQUEST());
            for (Iterator it = notes.iterator(); it.hasNext();)
                fire(it.next());
        }
    }

    private void runGroup(Schedule main, long now, ArrayList notes) {
        record(main, now, notes);
        main.next_time = nextRunTime(main, now + 1);
        if (main.next_time == 0)
            main.status = 0;
        if (main.group == -1)
            return;
        for (Iterator it = schedules.iterator(); it.hasNext();) {
            Schedule s = (Schedule) it.next();
            if (s == main || s.group != main.group || s.status != 1)
                continue;
            if (isThen(s)) {
                // rules[0].every_time: seconds after the main run (-1: as soon as it is synced)
                int delay = s.rules.size() > 0 ? ((Rule) s.rules.get(0)).every_time : -1;
                s.next_time = now + Math.max(0, delay) * 1000L;
                if (main.status == 0 && delay <= 0) {
                    record(s, now, notes);
                    s.next_time = 0;
                }
            } else {
                record(s, now, notes);
                s.next_time = main.next_time;
            }
            if (main.status == 0 && s.next_time == 0)
                s.status = 0;
        }
    }

    /* one run of s: last_time and an event */
    private void record(Schedule s, long now, ArrayList notes) {
        s.last_time = now;
        String name = s.rules.size() > 0 ? ((Rule) s.rules.get(0)).name : "";
        String target = s.targetAuth == null ? "" : s.targetAuth.pwd;
        String what;
        int type;
        String t = s.bu_type == null ? "" : s.bu_type;
        if (t.startsWith("CREATEBAT")) {
            type = 1;
            what = "snapshot taken of volume set " + target;
        } else if (t.startsWith(TYPE_DELBAT)) {
            type = 2;
            what = "prune rule applied to volume set " + target;
        } else if (t.startsWith("STARTASYNC")) {
            type = 9;
            what = "asynchronous mirror of pair " + target + " synced";
        } else if (t.startsWith("STARTSYNC") || t.startsWith(TYPE_THENSYNC)) {
            type = 4;
            what = "mirror pair " + target + " synced";
        } else if (t.startsWith("STARTSPLIT") || t.startsWith(TYPE_THENSPLIT)) {
            type = 5;
            what = "mirror pair " + target + " split";
        } else if (t.startsWith("VOLUMECOPY")) {
            type = 8;
            what = "volume copy of pair " + target + " started";
        } else {
            type = 3;
            what = "unknown job " + t;
        }
        nEvent e = new nEvent(events.size(), type, now, "Schedule " + name + ": " + what);
        events.add(e);
        notes.add(new Data.IFT_NOTIFY_EVENT_REQUEST(e.index));
    }

    private void fire(Object msg) {
        ArrayList l;
        synchronized (listeners) {
            l = new ArrayList(listeners);
        }
        for (Iterator it = l.iterator(); it.hasNext();)
            ((Observer) it.next()).update(null, msg);
    }

    // ------------------------------------------------------------------ schedules

    private int indexOf(long uid) {
        for (int i = 0; i < schedules.size(); i++) {
            if (((Schedule) schedules.get(i)).uid == uid)
                return i;
        }
        return -1;
    }

    private Schedule get(long uid) {
        int at = indexOf(uid);
        return at < 0 ? null : (Schedule) schedules.get(at);
    }

    private Schedule mainOf(long group) {
        if (group == -1)
            return null;
        for (Iterator it = schedules.iterator(); it.hasNext();) {
            Schedule s = (Schedule) it.next();
            if (s.group == group && isMain(s))
                return s;
        }
        return null;
    }

    static boolean isThen(Schedule s) {
        return TYPE_THENSYNC.equalsIgnoreCase(s.bu_type) || TYPE_THENSPLIT.equalsIgnoreCase(s.bu_type);
    }

    /* runs on its own rules: not a prune, not a THEN*, not a further member of a group */
    static boolean isMain(Schedule s) {
        String t = s.bu_type == null ? "" : s.bu_type;
        if (t.equalsIgnoreCase(TYPE_DELBAT) || isThen(s))
            return false;
        return !(s.group != -1 && t.length() > 0 && t.charAt(t.length() - 1) == 'S');
    }

    static boolean isValid(Schedule s) {
        if (s.rules == null || s.rules.size() == 0)
            return false;
        if (isThen(s))
            return true;
        boolean runs = false;
        for (Iterator it = s.rules.iterator(); it.hasNext();) {
            Object o = it.next();
            if (!(o instanceof Rule))
                return false;
            Rule r = (Rule) o;
            // a prune (DELBAT) rule of type 2: no pruning ("Disabled" in the rule dialog)
            if (r.type == 2 && TYPE_DELBAT.equalsIgnoreCase(s.bu_type))
                continue;
            switch (r.type) {
            case 0:
                runs = true;
                break;
            case 1:
                if (r.interval_to_time <= r.interval_from_time)
                    return false;
                // fall through
            case 2:
                if (r.period < 0 || r.period > 4)
                    return false;
                if (r.period <= 1 && r.every_time <= 0)
                    return false;
                runs = true;
                break;
            case 3:
            case 4:
                if (r.every_time <= 0)
                    return false;
                break;
            case 5:
                break;
            default:
                return false;
            }
        }
        // a job that runs on its own needs a rule that says when
        return runs || !isMain(s);
    }

    // ------------------------------------------------------------------ time

    /* the first run of the schedule at or after from, or 0 */
    public static long nextRunTime(Schedule s, long from) {
        ArrayList filters = new ArrayList();
        for (Iterator it = s.rules.iterator(); it.hasNext();) {
            Rule r = (Rule) it.next();
            if (r.type == 5)
                filters.add(r);
        }
        long best = 0;
        for (Iterator it = s.rules.iterator(); it.hasNext();) {
            long t = nextRunTime((Rule) it.next(), from, filters);
            if (t > 0 && (best == 0 || t < best))
                best = t;
        }
        return best;
    }

    /* the first run of a once/interval/repeated rule at or after from that the filters accept, or 0 */
    public static long nextRunTime(Rule r, long from, ArrayList filters) {
        Calendar c = Calendar.getInstance();
        if (r.type == 0) {
            c.setTimeInMillis(r.on_time);
            return r.on_time >= from && acceptFilterRules(c, filters) ? r.on_time : 0;
        }
        if (r.type != 1 && r.type != 2)
            return 0;
        int field;
        int amount = 1;
        long maxStep; // the longest one step can be, so the first guess is never past from
        switch (r.period) {
        case 0:
            field = Calendar.MINUTE;
            amount = r.every_time;
            maxStep = 60000L * amount;
            break;
        case 1:
            field = Calendar.HOUR_OF_DAY;
            amount = r.every_time;
            maxStep = 3600000L * amount;
            break;
        case 2:
            field = Calendar.DAY_OF_MONTH;
            maxStep = 25 * 3600000L;
            break;
        case 3:
            field = Calendar.WEEK_OF_YEAR;
            maxStep = 7 * 25 * 3600000L;
            break;
        case 4:
            field = Calendar.MONTH;
            maxStep = 31 * 25 * 3600000L;
            break;
        default:
            return 0;
        }
        if (amount <= 0)
            return 0;
        long lower = from;
        if (r.type == 1)
            lower = Math.max(lower, r.interval_from_time);
        long k = 0;
        if (lower > r.on_time)
            k = Math.max(0, (lower - r.on_time) / maxStep - 1);
        for (int n = 0; n < 200000; n++, k++) {
            c.setTimeInMillis(r.on_time);
            c.add(field, (int) (k * amount));
            long t = c.getTimeInMillis();
            if (r.type == 1 && t > r.interval_to_time)
                return 0;
            if (t < lower)
                continue;
            if (acceptFilterRules(c, filters))
                return t;
        }
        return 0;
    }

    /**
     * Whether the filter rules (type 5) let a run happen at time. A daily filter accepts the
     * times of day from interval_from_time to interval_to_time, a weekly one the day of the week
     * every_time, a monthly one the day of the month every_time. Filters of one period accept if
     * any of them does; the time is accepted when every period accepts it.
     */
    public static boolean acceptFilterRules(Calendar time, ArrayList rules) {
        boolean[] seen = new boolean[5];
        boolean[] ok = new boolean[5];
        for (Iterator it = rules.iterator(); it.hasNext();) {
            Rule r = (Rule) it.next();
            if (r.type != 5 || r.period < 2 || r.period > 4)
                continue;
            seen[r.period] = true;
            boolean a;
            if (r.period == 2) {
                int m = minuteOfDay(time);
                int f = minuteOfDay(r.interval_from_time);
                int t = minuteOfDay(r.interval_to_time);
                a = f <= t ? (m >= f && m <= t) : (m >= f || m <= t);
            } else if (r.period == 3) {
                a = time.get(Calendar.DAY_OF_WEEK) == r.every_time;
            } else {
                a = time.get(Calendar.DAY_OF_MONTH) == r.every_time;
            }
            ok[r.period] |= a;
        }
        for (int p = 2; p <= 4; p++) {
            if (seen[p] && !ok[p])
                return false;
        }
        return true;
    }

    private static int minuteOfDay(Calendar c) {
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    private static int minuteOfDay(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        return minuteOfDay(c);
    }
}
