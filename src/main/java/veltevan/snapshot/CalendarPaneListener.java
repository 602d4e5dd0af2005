/*
 * Receives the date of each day pressed in a CalendarPane.
 */
package veltevan.snapshot;

import java.util.Date;

public interface CalendarPaneListener {
    public void notifyDate(Date date);
}
