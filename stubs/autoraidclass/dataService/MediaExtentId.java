// Stand-in for outside code: the controller client library (autoraidclass) is not available.
// This file belongs to the in-memory stand-in controller, not to the program.
package autoraidclass.dataService;

import autoraidclass.Device;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A media extent the controller offers to other arrays: an LD/LV partition or a virtual volume
 * (mediaExtentVolumeId = the BAT uid). Its host info entries (ExtendedHostInfo, type 43) tell
 * which arrays it is assigned to.
 */
public class MediaExtentId
{
	public static final int OP_ASSIGN = 1;

	public Device device;

	/** the controller's id of this extent, the key of set/unSetMediaExtendedHostInfo */
	public long source;
	public int ldLvId;
	public int partitionTag;
	/** uid of the virtual volume (BAT) of this extent, 0 for an LD/LV partition */
	public long mediaExtentVolumeId;
	/** uid of the array that holds the extent */
	public int subsystemUid;

	public MediaExtentId()
	{
	}

	public int getLdLvId()
	{
		return ldLvId;
	}

	public int getPartitionTag()
	{
		return partitionTag;
	}

	public long getMediaExtentVolumeId()
	{
		return mediaExtentVolumeId;
	}

	public int getSubsystemUid()
	{
		return subsystemUid;
	}

	/** The host info entries (ExtendedHostInfo) of this extent. */
	public ArrayList getMeHostInfo()
	{
		ArrayList r = new ArrayList();
		for (Iterator it = dataServiceCode.list(device, dataServiceCode.EI_EXTENDED_HOST_INFO).iterator(); it.hasNext();) {
			ExtendedHostInfo hi = (ExtendedHostInfo)it.next();
			if (hi.mediaExtentId == this || (hi.mediaExtentId != null && hi.mediaExtentId.source == source))
				r.add(hi);
		}
		return r;
	}

	/** 0 when free; for OP_ASSIGN the number of arrays it is assigned to. */
	public int canDoOp(int op)
	{
		if (op == OP_ASSIGN)
			return getMeHostInfo().size();
		return 0;
	}

	public String toString()
	{
		return "ME " + Long.toHexString(source).toUpperCase() + " LD/LV " + Integer.toHexString(ldLvId).toUpperCase() + "/" + partitionTag;
	}
}
