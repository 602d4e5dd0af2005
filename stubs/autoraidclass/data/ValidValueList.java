// Stand-in for outside code that can't be had: the controller's client library (autoraidclass.data.ValidValueList).
// Written from the project's callers only.
package autoraidclass.data;

/**
 * The values a controller accepts for one setting (e.g. the stripe sizes of one RAID level),
 * and the one it uses by default.
 */
public class ValidValueList {
    public int[] values = new int[0];
    public int defaultValue = 0;

    public ValidValueList() {
    }

}
