// Stand-in for outside code: the controller client library (autoraidclass) is not available.
// This file belongs to the in-memory stand-in controller, not to the program.
package autoraidclass.dataService;

/**
 * Host info of a media extent: the extent is assigned to the array hiSubsystemUid (reached at
 * hostIp when it is given).
 */
public class ExtendedHostInfo
{
	public MediaExtentId mediaExtentId;
	public int hiSubsystemUid;
	public String hostIp;

	public ExtendedHostInfo()
	{
	}

	public int getHI_subsystemUid()
	{
		return hiSubsystemUid;
	}

	public MediaExtentId getMediaExtentId()
	{
		return mediaExtentId;
	}

	public int getLdLvId()
	{
		return mediaExtentId == null ? 0 : mediaExtentId.ldLvId;
	}

	public int getPartitionTag()
	{
		return mediaExtentId == null ? 0 : mediaExtentId.partitionTag;
	}

	/** The extent is a virtual volume (BAT). */
	public boolean isBAT()
	{
		return mediaExtentId != null && mediaExtentId.mediaExtentVolumeId != 0;
	}

	public String toString()
	{
		return "HostInfo " + Long.toHexString(hiSubsystemUid).toUpperCase() + " " + mediaExtentId;
	}
}
