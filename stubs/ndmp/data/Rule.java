// Stand-in for outside code that can't be had: the schedule server's objects (ndmp.data).
// Written from the project's callers only.
package ndmp.data;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One rule of a schedule.
 * type: 0 once at on_time, 1 repeated between interval_from_time and interval_to_time,
 * 2 repeated, 3 prune when more than every_time snapshots, 4 prune snapshots older than
 * every_time seconds, 5 filter (the other rules run only at times it accepts).
 * period (types 1, 2, 5): 0 every every_time minutes, 1 every every_time hours, 2 daily,
 * 3 weekly (every_time = DAY_OF_WEEK), 4 monthly (every_time = day of the month); the
 * repetition starts at on_time. Times are in ms.
 */
public class Rule {
    public static final SimpleDateFormat FORMAT_TIME = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    public static final SimpleDateFormat FORMAT_TIME2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    public static final SimpleDateFormat FORMAT_HOUR = new SimpleDateFormat("HH:mm");
    public static final SimpleDateFormat FORMAT_DAY = new SimpleDateFormat("d");
    public static final SimpleDateFormat FORMAT_WEEK = new SimpleDateFormat("EEEE", Locale.ENGLISH);

    public String name;
    public int type;
    public int period;
    public int every_time;
    public long interval_from_time;
    public long interval_to_time;
    public long on_time;

    public Rule(String name, int type, int period, int every_time, long interval_from_time,
            long interval_to_time, long on_time) {
        this.name = name;
        this.type = type;
        this.period = period;
        this.every_time = every_time;
        this.interval_from_time = interval_from_time;
        this.interval_to_time = interval_to_time;
        this.on_time = on_time;
    }

    public String toString() {
        return name;
    }
}
