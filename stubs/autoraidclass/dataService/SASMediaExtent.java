// Stand-in for outside code: the controller client library (autoraidclass) is not available.
// This file belongs to the in-memory stand-in controller, not to the program.
package autoraidclass.dataService;

import autoraidclass.AgentException;
import autoraidclass.EIException;
import autoraidclass.Device;

/**
 * One extent of a SAS: a piece of an LD partition (or of a container BAT) added to the SAS.
 */
public class SASMediaExtent
{
	public Device device;

	public long sasUid;
	public int ldLvId;
	public int partitionIndex;
	public int partitionTag;
	public int mediaExtentIndexInSAS;
	public long logicalOffsetOfBaseOfMediaExtent;
	public long mediaExtentSize;
	/** 0 while the controller is still adding or removing it */
	public int createDeleteState = 1;
	public int completePercentage = 100;
	public boolean online = true;

	public SASMediaExtent()
	{
	}

	public long getSASUid()
	{
		return sasUid;
	}

	public int getLdLvId()
	{
		return ldLvId;
	}

	public String getLdLvIdString()
	{
		return Integer.toHexString(ldLvId).toUpperCase();
	}

	public int getPartitionIndex()
	{
		return partitionIndex;
	}

	public int getPartitionTag()
	{
		return partitionTag;
	}

	public int getMediaExtentIndexInSAS()
	{
		return mediaExtentIndexInSAS;
	}

	public long getLogicalOffsetOfBaseOfMediaExtent()
	{
		return logicalOffsetOfBaseOfMediaExtent;
	}

	public long getMediaExtentSize()
	{
		return mediaExtentSize;
	}

	public int getCreateDeleteState()
	{
		return createDeleteState;
	}

	public int getCompletePercentage()
	{
		return completePercentage;
	}

	public boolean isOnline()
	{
		return online;
	}

	public void refreshData() throws AgentException, EIException
	{
		device.refreshEIObjectData(this);
	}

	public String toString()
	{
		return "SAS ME " + dataServiceCode.idString(sasUid) + "/" + mediaExtentIndexInSAS;
	}
}
