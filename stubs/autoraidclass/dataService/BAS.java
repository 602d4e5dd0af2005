// Stand-in for outside code: the controller client library (autoraidclass) is not available.
// This file belongs to the in-memory stand-in controller, not to the program.
package autoraidclass.dataService;

import autoraidclass.AgentException;
import autoraidclass.EIException;
import autoraidclass.Device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A snapshot set (backup source) in a SAS. Its source is an LD/LV partition (ldLvId,
 * partitionIndex) or a BAT (affLogicalMediaId, for a snapshot set of a virtual volume). Its
 * images are the BATs (type 23) with its uid. A BAS with no source holds a virtual volume or a
 * container BAT.
 */
public class BAS
{
	public Device device;
	public HashMap attributes = new HashMap();

	public long basUid;
	public long sasUid;
	public int ldLvId;
	public int partitionIndex;
	public int partitionTag;
	/** uid of the source BAT of a snapshot set of a virtual volume, 0 otherwise */
	public long affLogicalMediaId;
	public String name = "";
	public String comment = "";
	public boolean active;
	public int maximumNumOfBAT = 128;
	/** 0 while the controller is still creating or deleting it */
	public int createDeletState = 1;
	public int completePercentage = 100;
	public int mountState = 1;
	public boolean online = true;
	public boolean inconsistencies;
	public boolean recoveredButDataSuspected;
	public boolean preallocate;
	public long minVirtualVolSize;
	public int minVirtualVolumePercentage;
	/** the prune/purge rules (BackupSchedule), sent with Device.setBackupSchedule(bas) */
	public ArrayList backups = new ArrayList();
	public SpaceThresholdDes spaceThres;
	public boolean deleting;

	public BAS()
	{
	}

	// ---- identity ----

	public long getBASUid()
	{
		return basUid;
	}

	public String getBASIdString()
	{
		return dataServiceCode.idString(basUid);
	}

	public long getSASUid()
	{
		return sasUid;
	}

	public String getSASIdString()
	{
		return dataServiceCode.idString(sasUid);
	}

	public int getLdLvId()
	{
		return ldLvId;
	}

	public int getPartitionIndex()
	{
		return partitionIndex;
	}

	public int getPartitionTag()
	{
		return partitionTag;
	}

	public long getAffLogicalMediaId()
	{
		return affLogicalMediaId;
	}

	public boolean isSourcePartition(int ldLvId, int partitionIndex)
	{
		return affLogicalMediaId == 0 && this.ldLvId == ldLvId && this.partitionIndex == partitionIndex;
	}

	public boolean chkBASByLdLv(int ldLvId, int partitionIndex)
	{
		return isSourcePartition(ldLvId, partitionIndex);
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getComment()
	{
		return comment;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	public void setAttribute(String key, String value)
	{
		attributes.put(key, value);
	}

	public String getAttribute(String key)
	{
		return dataServiceCode.attr(attributes, key);
	}

	public String getVVForCreateSASAttribute()
	{
		return getAttribute(dataServiceCode.virtualObjAttribute[23]);
	}

	// ---- kind ----

	public boolean isBASForVirtualSnapshot()
	{
		return affLogicalMediaId != 0;
	}

	public boolean isBASForVirtualVolume()
	{
		return getAttribute(dataServiceCode.virtualObjAttribute[4]).length() != 0;
	}

	/** Named as the source or target snapshot set of an async pair. */
	public boolean isBASForVolPairAsync()
	{
		String id = getBASIdString();
		for (Iterator it = dataServiceCode.list(device, dataServiceCode.EI_SMP).iterator(); it.hasNext();) {
			SMP p = (SMP)it.next();
			if (id.equalsIgnoreCase(p.getSourceBASForAsyncAttribute()) || id.equalsIgnoreCase(p.getTargetBASForAsyncAttribute()))
				return true;
		}
		return false;
	}

	/** Named as the take-snapshot set of an async pair's target. */
	public boolean isBASForAsyncTakeSI()
	{
		String id = getBASIdString();
		for (Iterator it = dataServiceCode.list(device, dataServiceCode.EI_SMP).iterator(); it.hasNext();) {
			SMP p = (SMP)it.next();
			if (id.equalsIgnoreCase(p.getTargetBASForTakeSIAttribute()))
				return true;
		}
		return false;
	}

	// ---- state ----

	public boolean isActive()
	{
		return active;
	}

	public int getCreateDeletState()
	{
		return createDeletState;
	}

	public int getCreatDeletState()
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

	public boolean isInconsistenciesOwnedSAS()
	{
		SAS s = getOwnSAS();
		return s != null && s.isInconsistencies();
	}

	public boolean isRecoveredButDataSuspectedOwnedSAS()
	{
		SAS s = getOwnSAS();
		return s != null && s.isRecoveredButDataSuspected();
	}

	public void bringOnline()
	{
		online = true;
		mountState = 1;
	}

	public void recover()
	{
		inconsistencies = false;
		recoveredButDataSuspected = true;
	}

	public void clearSuspectData()
	{
		recoveredButDataSuspected = false;
	}

	public void recoverOwnedSAS()
	{
		SAS s = getOwnSAS();
		if (s != null)
			s.recover();
	}

	public void clearSuspectDataOwnedSAS()
	{
		SAS s = getOwnSAS();
		if (s != null)
			s.clearSuspectData();
	}

	/** An image operation runs while one of its images is being created or deleted. */
	public boolean isBATOpInProgress()
	{
		ArrayList bats = getBelongBAT();
		for (int i = 0; i < bats.size(); i++)
			if (((BAT)bats.get(i)).isCreatingOrDeleting())
				return true;
		return false;
	}

	public boolean isPreallocate()
	{
		return preallocate;
	}

	public void setPreallocate(boolean preallocate)
	{
		this.preallocate = preallocate;
	}

	public long getMinVirtualVolSize()
	{
		return minVirtualVolSize;
	}

	public int getMinVirtualVolumePercentage()
	{
		return minVirtualVolumePercentage;
	}

	/** Sets the reserved (minimum) size of the virtual volume vv kept in this BAS. */
	public void setMinVirtualVolumeSize(long size, BAT vv)
	{
		minVirtualVolSize = size;
		long vvSize = vv == null ? 0 : vv.size;
		minVirtualVolumePercentage = vvSize <= 0 ? 0 : (int)Math.min(100, size * 100 / vvSize);
	}

	// ---- counts ----

	public int getMaximumNumOfBAT()
	{
		return maximumNumOfBAT;
	}

	/** The controller's limit of activated images per snapshot set (global attribute 1). */
	public int getGlobalMaxActBATCount()
	{
		if (device == null)
			return maximumNumOfBAT;
		Object v = device.dataManager.getEIObjectsInMap(dataServiceCode.EI_GLOBAL_ATTRIBUTE).get(dataServiceCode.GlobalAttribute[1]);
		try {
			return v == null ? maximumNumOfBAT : Integer.parseInt(v.toString());
		} catch (NumberFormatException e) {
			return maximumNumOfBAT;
		}
	}

	public long getActivedBATCount()
	{
		long n = 0;
		ArrayList bats = getBelongBAT();
		for (int i = 0; i < bats.size(); i++)
			if (((BAT)bats.get(i)).active)
				n++;
		return n;
	}

	public int getCurrentActivatedAndValidBATCnt()
	{
		int n = 0;
		ArrayList bats = getBelongBAT();
		for (int i = 0; i < bats.size(); i++) {
			BAT b = (BAT)bats.get(i);
			if (b.active && !b.isCreatingOrDeleting())
				n++;
		}
		return n;
	}

	/**
	 * 1 allowed; for 2 (take a snapshot): 9 when the SAS is offline, 4 when all images are
	 * activated and the set is full.
	 */
	public int getCodeOfCanDoOp(int op)
	{
		if (op == 2) {
			SAS s = getOwnSAS();
			if (s != null && !s.isOnline())
				return 9;
			if (getNonActBAT().size() == 0 && getBelongBAT().size() >= maximumNumOfBAT)
				return 4;
		}
		return 1;
	}

	// ---- relations ----

	public SAS getOwnSAS()
	{
		return dataServiceCode.findSAS(device, sasUid);
	}

	/** The images of this set in index order. */
	public ArrayList getBelongBAT()
	{
		return dataServiceCode.batsOfBAS(device, basUid);
	}

	/** The snapshot images taken (activated) in this set, oldest first. */
	public ArrayList getBelongSI()
	{
		ArrayList r = new ArrayList();
		ArrayList bats = getBelongBAT();
		for (int i = 0; i < bats.size(); i++)
			if (((BAT)bats.get(i)).active)
				r.add(bats.get(i));
		return r;
	}

	/** The snapshot images whose index is at least index. */
	public ArrayList getBelongSIFromIndex(int index)
	{
		ArrayList r = new ArrayList();
		ArrayList si = getBelongSI();
		for (int i = 0; i < si.size(); i++)
			if (((BAT)si.get(i)).indexOfBAT >= index)
				r.add(si.get(i));
		return r;
	}

	public ArrayList getNonActBAT()
	{
		ArrayList r = new ArrayList();
		ArrayList bats = getBelongBAT();
		for (int i = 0; i < bats.size(); i++)
			if (!((BAT)bats.get(i)).active)
				r.add(bats.get(i));
		return r;
	}

	/** The virtual volume this set takes snapshots of. */
	public BAT getOwnVV()
	{
		if (affLogicalMediaId == 0)
			return null;
		return dataServiceCode.findBAT(device, affLogicalMediaId);
	}

	public BAT getOwnVirtualVolume()
	{
		return getOwnVV();
	}

	/**
	 * Takes a snapshot: the first image not yet activated gets the current time. Called by the
	 * controller's setBASActive.
	 */
	public BAT activate()
	{
		ArrayList free = getNonActBAT();
		active = true;
		if (free.size() == 0)
			return null;
		BAT b = (BAT)free.get(0);
		b.active = true;
		b.actActualTime = dataServiceCode.now();
		return b;
	}

	// ---- delete ----

	/** Deletes the set from the controller; its images go with it. */
	public void delMe() throws AgentException, EIException
	{
		ArrayList bats = getBelongBAT();
		dataServiceCode.list(device, dataServiceCode.EI_BAT).removeAll(bats);
		dataServiceCode.list(device, dataServiceCode.EI_BAS).remove(this);
	}

	public String toString()
	{
		return "BAS " + getBASIdString();
	}
}
