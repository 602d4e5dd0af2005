// Stand-in for outside code that can't be had: the maker's schedule helper library
// (ntool.SchedulerLib). Written from the project's callers only.
package ntool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import autoraidclass.dataService.BAS;
import autoraidclass.dataService.SMP;

import ndmp.data.AuthData;
import ndmp.data.Rule;
import ndmp.data.Schedule;

import ndmpc.data.DataServer;

import ndmpd.ScheduleThread;

import xdr.XdrException;

/**
 * Builds the schedules of the schedule dialogs and describes schedules for the calendar.
 * The dialogs first hand over the rules (setScheduleRuleList, setPruneRule, setPeriodicSync,
 * setKeepSyncPoint); setScheduleTakeSI / setScheduleVM then make one group of schedules from
 * them and add it to a server.
 */
public class SchedulerLib {
    /* notification kinds, as passed on to the main frame's queue */
    public static final int IFT_NOTIFY_SCHEDULE_REQUEST = 1;
    public static final int IFT_NOTIFY_EVENT_REQUEST = 2;
    public static final int IFT_CONNECT_BROKEN_REQUEST = 3;

    private static ArrayList scheduleRuleList = new ArrayList();
    private static Rule pruneRule = null;
    private static boolean periodicSync = true;
    private static boolean keepSyncPoint = false;

    public static void setScheduleRuleList(ArrayList rules) {
        scheduleRuleList = rules;
    }

    /* the rule of the group's DELBAT schedule; a type other than 3 or 4 means no pruning */
    public static void setPruneRule(Rule rule) {
        pruneRule = rule;
    }

    /* true: asynchronous mirror schedules (STARTASYNC...), false: STARTSYNC */
    public static void setPeriodicSync(boolean b) {
        periodicSync = b;
    }

    /* true: a snapshot is kept at each sync (STARTASYNCSNAP, pruned by the prune rule) */
    public static void setKeepSyncPoint(boolean b) {
        keepSyncPoint = b;
    }

    /**
     * One group: CREATEBAT for the first BAS, CREATEBATS for the others, and a DELBAT with the
     * prune rule, whatever its type (the program's Edit rewrites each group's DELBAT). Target:
     * id = device uid, pwd = BAS uid. group 0: a new group.
     */
    public static void setScheduleTakeSI(DataServer ds, ArrayList basList, int group) throws XdrException {
        long g = group == 0 ? System.currentTimeMillis() : group;
        ArrayList list = new ArrayList();
        AuthData mainAuth = null;
        for (int i = 0; i < basList.size(); i++) {
            BAS bas = (BAS) basList.get(i);
            AuthData auth = new AuthData(String.valueOf(bas.device.uid), String.valueOf(bas.getBASUid()));
            if (i == 0)
                mainAuth = auth;
            Schedule s = new Schedule(new ArrayList(scheduleRuleList), "", "", "",
                    i == 0 ? "CREATEBAT" : "CREATEBATS", null, null, auth, false);
            s.group = g;
            list.add(s);
        }
        if (mainAuth != null && pruneRule != null) {
            ArrayList r = new ArrayList();
            r.add(pruneRule);
            Schedule s = new Schedule(r, "", "", "", ScheduleThread.TYPE_DELBAT, null, null,
                    new AuthData(mainAuth.id, mainAuth.pwd), false);
            s.group = g;
            list.add(s);
        }
        if (list.size() > 0)
            ds.IFT_SCHEDULE_ADD(list);
    }

    /**
     * One group over the pairs: STARTASYNC (STARTASYNCSNAP with keepSyncPoint, STARTSYNC without
     * periodicSync) for the first, the same with a trailing "S" for the others, and with
     * keepSyncPoint a DELBAT with the prune rule. pwdCache[i] = {ip, password, deviceUid, BASUid}
     * of pair i (or shorter). Target: id = "ip/password/deviceUid" (the pair's device uid without
     * it), pwd = "srcSMSUid+smpUid+BASUid". group 0: a new group.
     */
    public static void setScheduleVM(DataServer ds, ArrayList smpList, String[][] pwdCache, int group)
            throws XdrException {
        long g = group == 0 ? System.currentTimeMillis() : group;
        String type = !periodicSync ? "STARTSYNC" : keepSyncPoint ? "STARTASYNCSNAP" : "STARTASYNC";
        ArrayList list = new ArrayList();
        AuthData pruneAuth = null;
        for (int i = 0; i < smpList.size(); i++) {
            SMP smp = (SMP) smpList.get(i);
            String[] row = pwdCache != null && i < pwdCache.length && pwdCache[i] != null ? pwdCache[i]
                    : new String[0];
            String id = row.length >= 3 ? row[0] + "/" + row[1] + "/" + row[2]
                    : String.valueOf(smp.device.uid);
            String bas = row.length >= 4 && row[3].length() > 0 ? row[3]
                    : row.length == 1 && row[0].length() > 0 ? row[0] : "0";
            AuthData auth = new AuthData(id, smp.getSrcSMSUid() + "+" + smp.getSMPUid() + "+" + bas);
            Schedule s = new Schedule(new ArrayList(scheduleRuleList), "", "", "",
                    i == 0 ? type : type + "S", null, null, auth, false);
            s.group = g;
            list.add(s);
            if (i == 0)
                pruneAuth = new AuthData(id, bas);
        }
        if (keepSyncPoint && pruneAuth != null && isPrune(pruneRule)) {
            ArrayList r = new ArrayList();
            r.add(pruneRule);
            Schedule s = new Schedule(r, "", "", "", ScheduleThread.TYPE_DELBAT, null, null, pruneAuth, false);
            s.group = g;
            list.add(s);
        }
        if (list.size() > 0)
            ds.IFT_SCHEDULE_ADD(list);
    }

    private static boolean isPrune(Rule r) {
        return r != null && (r.type == 3 || r.type == 4);
    }

    /**
     * [0] long[]: next run of each schedule from now (0: none); [1] int[]: the schedules due now;
     * [2] int[]: for each of [1], the rule that makes it due.
     */
    public static ArrayList parseSchedules(Schedule[] scheds) {
        long now = System.currentTimeMillis();
        long[] next = new long[scheds.length];
        ArrayList ids = new ArrayList();
        ArrayList ruleIds = new ArrayList();
        for (int i = 0; i < scheds.length; i++) {
            Schedule s = scheds[i];
            next[i] = ScheduleThread.nextRunTime(s, now);
            ArrayList filters = filters(s);
            for (int j = 0; j < s.rules.size(); j++) {
                Rule r = (Rule) s.rules.get(j);
                if (r.type > 2)
                    continue;
                // a run in the last minute that has not been made yet
                long t = ScheduleThread.nextRunTime(r, Math.max(now - 60000L, s.last_time + 1), filters);
                if (t > 0 && t <= now) {
                    ids.add(new Integer(i));
                    ruleIds.add(new Integer(j));
                    break;
                }
            }
        }
        int[] a = new int[ids.size()];
        int[] b = new int[ids.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = ((Integer) ids.get(i)).intValue();
            b[i] = ((Integer) ruleIds.get(i)).intValue();
        }
        ArrayList out = new ArrayList();
        out.add(next);
        out.add(a);
        out.add(b);
        return out;
    }

    /* whether the schedule runs on the day of the calendar (prunes, THEN* and group members don't) */
    public static boolean isDayHaveSchedules(Schedule s, Calendar day) {
        if (s.status == 0 || s.status == 4)
            return false;
        String t = s.bu_type == null ? "" : s.bu_type;
        if (t.equalsIgnoreCase(ScheduleThread.TYPE_DELBAT) || t.equalsIgnoreCase(ScheduleThread.TYPE_THENSYNC)
                || t.equalsIgnoreCase(ScheduleThread.TYPE_THENSPLIT)
                || (s.group != -1 && t.length() > 0 && t.charAt(t.length() - 1) == 'S'))
            return false;
        Calendar start = (Calendar) day.clone();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DAY_OF_MONTH, 1);
        long next = ScheduleThread.nextRunTime(s, start.getTimeInMillis());
        return next > 0 && next < end.getTimeInMillis();
    }

    /* e.g. "Take Snapshot: daily1, Repeatedly, Everyday at 12:00" (parts of further rules after "; ") */
    public static String getScheduleDescription(Schedule s) {
        String t = s.bu_type == null ? "" : s.bu_type;
        String kind;
        if (t.startsWith("CREATEBAT"))
            kind = "Take Snapshot";
        else if (t.startsWith("DELBAT"))
            kind = "Prune Snapshot";
        else if (t.startsWith("STARTASYNC"))
            kind = "Async Volume";
        else if (t.startsWith("STARTSYNC") || t.startsWith("THENSYNC"))
            kind = "Sync Volume";
        else if (t.startsWith("STARTSPLIT") || t.startsWith("THENSPLIT"))
            kind = "Split Volume";
        else if (t.startsWith("VOLUMECOPY"))
            kind = "Copy Volume";
        else
            kind = t;
        StringBuffer sb = new StringBuffer(kind);
        String sep = ": ";
        for (Iterator it = s.rules.iterator(); it.hasNext();) {
            Rule r = (Rule) it.next();
            sb.append(sep).append(r.name).append(", ").append(describe(r));
            sep = "; ";
        }
        return sb.toString();
    }

    private static String describe(Rule r) {
        switch (r.type) {
        case 0:
            return "Once at " + Rule.FORMAT_TIME.format(new Date(r.on_time));
        case 1:
            return "Interval " + Rule.FORMAT_TIME.format(new Date(r.interval_from_time)) + " ~ "
                    + Rule.FORMAT_TIME.format(new Date(r.interval_to_time)) + ", " + every(r);
        case 2:
            return "Repeatedly, " + every(r);
        case 3:
            return "Prune when more than " + r.every_time;
        case 4:
            return "Prune older than " + r.every_time + " seconds";
        case 5:
            return "Only " + every(r);
        default:
            return "Unknown";
        }
    }

    private static String every(Rule r) {
        Calendar c = Calendar.getInstance();
        switch (r.period) {
        case 0:
            return "Every " + r.every_time + " Minute";
        case 1:
            return "Every " + r.every_time + " Hour";
        case 2:
            return "Everyday at " + Rule.FORMAT_HOUR.format(new Date(r.on_time));
        case 3:
            c.set(Calendar.DAY_OF_WEEK, r.every_time);
            return "Every Week on " + Rule.FORMAT_WEEK.format(c.getTime());
        case 4:
            return "Every Month on day " + r.every_time;
        default:
            return "";
        }
    }

    private static ArrayList filters(Schedule s) {
        ArrayList f = new ArrayList();
        for (Iterator it = s.rules.iterator(); it.hasNext();) {
            Rule r = (Rule) it.next();
            if (r.type == 5)
                f.add(r);
        }
        return f;
    }
}
