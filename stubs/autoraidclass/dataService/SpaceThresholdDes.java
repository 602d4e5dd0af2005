// Stand-in for outside code: the controller client library (autoraidclass) is not available.
// This file belongs to the in-memory stand-in controller, not to the program.
package autoraidclass.dataService;

/**
 * Space thresholds of a SAS (or BAS). Entry i: levValue[i] is a percentage of the space when
 * levType[i] is 1, a size in blocks when it is 0; policyCode[i] is the action (1 notify,
 * 2 warning, 3 critical, 4 critical and purge snapshots, 5 critical and stop backup);
 * levDir[i] is 0 when the event fires on rising above the value, 1 on falling back below.
 */
public class SpaceThresholdDes
{
	public int objType;
	public int[] levType;
	public int[] policyCode;
	public int[] levDir;
	public int[] levValue;

	public SpaceThresholdDes(int objType)
	{
		this(objType, new int[0], new int[0], new int[0], new int[0]);
	}

	public SpaceThresholdDes(int objType, int[] levType, int[] policyCode, int[] levDir, int[] levValue)
	{
		this.objType = objType;
		this.levType = (int[])levType.clone();
		this.policyCode = (int[])policyCode.clone();
		this.levDir = (int[])levDir.clone();
		this.levValue = (int[])levValue.clone();
	}

	/** Adds an entry. */
	public void createNew(int value, int type, int policy, int dir)
	{
		levType = add(levType, type);
		policyCode = add(policyCode, policy);
		levDir = add(levDir, dir);
		levValue = add(levValue, value);
	}

	/** Removes entry i. */
	public void del(int i)
	{
		if (i < 0 || i >= levType.length)
			return;
		levType = remove(levType, i);
		policyCode = remove(policyCode, i);
		levDir = remove(levDir, i);
		levValue = remove(levValue, i);
	}

	public SpaceThresholdDes copy()
	{
		return new SpaceThresholdDes(objType, levType, policyCode, levDir, levValue);
	}

	public int getPolicyCode(int i)
	{
		return policyCode[i];
	}

	/** The percentage of entry i; 0 for an entry given as a size. */
	public int getUsedSpacePercentage(int i)
	{
		return levType[i] == 1 ? levValue[i] : 0;
	}

	private static int[] add(int[] a, int v)
	{
		int[] r = new int[a.length + 1];
		System.arraycopy(a, 0, r, 0, a.length);
		r[a.length] = v;
		return r;
	}

	private static int[] remove(int[] a, int i)
	{
		int[] r = new int[a.length - 1];
		System.arraycopy(a, 0, r, 0, i);
		System.arraycopy(a, i + 1, r, i, a.length - i - 1);
		return r;
	}
}
