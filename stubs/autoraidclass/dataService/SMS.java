// Stand-in for outside code: the controller client library (autoraidclass) is not available.
// This file belongs to the in-memory stand-in controller, not to the program.
package autoraidclass.dataService;

import autoraidclass.AgentException;
import autoraidclass.EIException;
import autoraidclass.Device;

import java.util.HashMap;
import java.util.Iterator;

/**
 * One side of a volume copy/mirror pair: the volume (a BAT, affLogicalMediaId, or an LD/LV
 * partition) and the SAS that keeps its change data.
 */
public class SMS
{
	public Device device;
	public HashMap attributes = new HashMap();

	public long smsUid;
	public long sasUid;
	/** uid of the BAT (volume) of this side, 0 for an LD/LV partition */
	public long affLogicalMediaId;
	public int ldLvId;
	/** -1 when the side is not a partition */
	public int partitionIndex = -1;
	public int partitionTag;
	/** size of an LD/LV partition side (a BAT side reports the BAT's size) */
	public long size;
	/** true when the volume is a media extent of another array */
	public boolean remote;
	public int status;
	/** 0 while the controller is still creating or deleting it */
	public int createDeletState = 1;
	public int completePercentage = 100;
	/** 0 in progress, 1 succeeded, 2 failed, 3 data suspect */
	public int mountState = 1;
	public boolean online = true;
	public boolean inconsistencies;
	public boolean recoveredButDataSuspected;

	public SMS()
	{
	}

	public long getSMSUid()
	{
		return smsUid;
	}

	public String getSMSIdString()
	{
		return dataServiceCode.idString(smsUid);
	}

	public long getSASUid()
	{
		return sasUid;
	}

	public String getSASIdString()
	{
		return dataServiceCode.idString(sasUid);
	}

	public long getAffLogicalMediaId()
	{
		return affLogicalMediaId;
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

	public long getSize()
	{
		BAT b = affLogicalMediaId == 0 ? null : dataServiceCode.findBAT(device, affLogicalMediaId);
		return b == null ? size : b.size;
	}

	public boolean isRemote()
	{
		return remote;
	}

	public int getStatus()
	{
		return status;
	}

	public int getCreateDeletState()
	{
		return createDeletState;
	}

	public int getCompletePercentage()
	{
		return completePercentage;
	}

	public int getMountState()
	{
		return mountState;
	}

	public String getMountStateString()
	{
		switch (mountState) {
		case 0:
			return "Mount in progress";
		case 1:
			return "Mounted";
		case 2:
			return "Mount failed";
		case 3:
			return "Data suspect";
		}
		return "";
	}

	public boolean isMountFailed()
	{
		return mountState == 2;
	}

	public boolean isOnline()
	{
		return online;
	}

	public boolean isInconsistencies()
	{
		return inconsistencies;
	}

	public boolean isRecoveredButDataSuspected()
	{
		return recoveredButDataSuspected;
	}

	public void setLabel(String key, String label)
	{
		attributes.put(key, label);
	}

	public SAS getOwnSAS()
	{
		return dataServiceCode.findSAS(device, sasUid);
	}

	/** The pair this SMS is a side of. */
	public SMP getSMP()
	{
		for (Iterator it = dataServiceCode.list(device, dataServiceCode.EI_SMP).iterator(); it.hasNext();) {
			SMP p = (SMP)it.next();
			if (p.srcSMSUid == smsUid || p.dstSMSUid == smsUid)
				return p;
		}
		return null;
	}

	public boolean isSrcSMS()
	{
		SMP p = getSMP();
		return p != null && p.srcSMSUid == smsUid;
	}

	public boolean isDestSMS()
	{
		SMP p = getSMP();
		return p != null && p.dstSMSUid == smsUid;
	}

	/** Deletes the SMS from the controller. */
	public void delMe() throws AgentException, EIException
	{
		dataServiceCode.list(device, dataServiceCode.EI_SMS).remove(this);
	}

	public String toString()
	{
		return "SMS " + getSMSIdString();
	}
}
