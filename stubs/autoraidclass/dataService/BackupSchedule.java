// Stand-in for outside code: the controller client library (autoraidclass) is not available.
// This file belongs to the in-memory stand-in controller, not to the program.
package autoraidclass.dataService;

/**
 * A prune/purge rule of a snapshot set. purgeType 0 keeps images for purgeThres seconds,
 * purgeType 1 keeps purgeThres - 1 images.
 */
public class BackupSchedule
{
	/** the controller's task id of the rule, set when the BAS's rules are stored */
	public int uid;
	public int[] purgeThres = new int[0];
	public int[] purgeType = new int[0];

	public BackupSchedule()
	{
	}

	public static BackupSchedule createEmpty()
	{
		return new BackupSchedule();
	}

	/** Makes the rule a prune rule only: keep by time (type 0) or by count (type 1). */
	public void setPruneOnly(int threshold, int type)
	{
		purgeThres = new int[] { threshold };
		purgeType = new int[] { type };
	}

	public String toString()
	{
		return "BackupSchedule " + uid + (purgeThres.length > 0 ? " " + purgeType[0] + "/" + purgeThres[0] : "");
	}
}
