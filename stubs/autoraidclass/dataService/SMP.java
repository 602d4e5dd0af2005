// Stand-in for outside code: the controller client library (autoraidclass) is not available.
// This file belongs to the in-memory stand-in controller, not to the program.
package autoraidclass.dataService;

import autoraidclass.AgentException;
import autoraidclass.Controller;
import autoraidclass.EIException;
import autoraidclass.Device;
import autoraidclass.snapshot.SnapshotCmd;

import java.util.HashMap;
import java.util.Iterator;

/**
 * A volume copy/mirror pair: a source SMS and a destination SMS. Either side may be on another
 * array: then its uid is 0 here (or dstSMSSubsytemUid names the other array) and the SMS object
 * of that array is in remoteSrcSMS/remoteDstSMS. The stand-in controller carries out copy, sync
 * and resync at once.
 */
public class SMP
{
	public static final int TYPE_NONE = 0;
	public static final int TYPE_MIRROR = 1;
	public static final int TYPE_COPY = 2;

	public static final int SYNC_NONE = 0;
	public static final int SYNC_IN_PROGRESS = 1;
	public static final int SYNC_PAUSED = 2;
	public static final int SYNC_COMPLETE = 3;

	public Device device;
	public HashMap attributes = new HashMap();

	public long smpUid;
	public long srcSMSUid;
	public long dstSMSUid;
	/** uid of the array that holds the destination, 0 when local */
	public int dstSMSSubsytemUid;
	public SMS sourceSMS;
	public SMS destinationSMS;
	public SMS remoteSrcSMS;
	public SMS remoteDstSMS;
	public String name = "";
	public String comment = "";
	public int smpType = TYPE_NONE;
	public int syncState = SYNC_NONE;
	public boolean volSplit;
	public boolean asyncVolPair;
	public boolean incrementalRecoveryPair = true;
	public boolean updateTrackingDisabled;
	public boolean deleting;
	/** 1 low, 3 normal, 6 high */
	public int priority = 3;
	public int dataCompType;
	/** 0 idle, 1 done, 2 failed, 3 running */
	public int opStatus;
	public int completePercentage;
	/** seconds since Device.BASETIME; createTime is -1 until the controller has made the pair */
	public long createTime;
	public long splitTime;
	public long syncCommenceTime;
	public long syncCompleteTime;
	public SnapshotCmd[] snapshotCmd;

	public SMP()
	{
	}

	// ---- identity ----

	public long getSMPUid()
	{
		return smpUid;
	}

	public String getSMPIdString()
	{
		return dataServiceCode.idString(smpUid);
	}

	public long getSrcSMSUid()
	{
		return srcSMSUid;
	}

	public long getDstSMSUid()
	{
		return dstSMSUid;
	}

	public String getSrcSMSIdString()
	{
		return dataServiceCode.idString(srcSMSUid);
	}

	public String getDstSMSIdString()
	{
		return dataServiceCode.idString(dstSMSUid);
	}

	public int getDstSMSSubsytemUid()
	{
		return dstSMSSubsytemUid;
	}

	public SMS getSrcSMS()
	{
		return sourceSMS;
	}

	public SMS getDestSMS()
	{
		return destinationSMS;
	}

	public SAS getOwnSAS()
	{
		SMS s = sourceSMS != null ? sourceSMS : destinationSMS;
		return s == null ? null : s.getOwnSAS();
	}

	public long getSASUid()
	{
		SAS s = getOwnSAS();
		return s == null ? 0 : s.sasUid;
	}

	public String getSASIdString()
	{
		return dataServiceCode.idString(getSASUid());
	}

	public String getName()
	{
		return name;
	}

	/** Sets the pair's name, kept under the label key too. */
	public void setName(String key, String name)
	{
		this.name = name;
		attributes.put(key, name);
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	public int getSMPType()
	{
		return smpType;
	}

	public int getPriority()
	{
		return priority;
	}

	public void setPriority(int priority)
	{
		this.priority = priority;
	}

	public int getDataCompType()
	{
		return dataCompType;
	}

	public void setDataCompType(int type)
	{
		dataCompType = type;
	}

	public void setSnapshotCmd(SnapshotCmd[] cmds)
	{
		snapshotCmd = cmds;
	}

	// ---- attributes ----

	public void setAttribute(String key, String value)
	{
		attributes.put(key, value);
	}

	public String getAttribute(String key)
	{
		return dataServiceCode.attr(attributes, key);
	}

	/** Clears the pair's attributes. */
	public void initAttribute()
	{
		attributes.clear();
	}

	public String getVirtualPairAttribute()
	{
		return getAttribute(dataServiceCode.virtualObjAttribute[9]);
	}

	public String getSourceBASForAsyncAttribute()
	{
		return getAttribute(dataServiceCode.virtualObjAttribute[11]);
	}

	public String getTargetBASForAsyncAttribute()
	{
		return getAttribute(dataServiceCode.virtualObjAttribute[15]);
	}

	public String getTargetBASForTakeSIAttribute()
	{
		return getAttribute(dataServiceCode.virtualObjAttribute[16]);
	}

	public String getSourceBATForAsyncAttribute()
	{
		return getAttribute(dataServiceCode.virtualObjAttribute[18]);
	}

	public String getTargetBATForAsyncAttribute()
	{
		return getAttribute(dataServiceCode.virtualObjAttribute[19]);
	}

	/** -1 while the pair has never been switched (no such attribute). */
	public int getRoleSwitchSyncTimes()
	{
		if (!attributes.containsKey(dataServiceCode.EonstorDSAttribute.roleSwitchSyncTimes.getAttributeKey()))
			return -1;
		try {
			return Integer.parseInt(getAttribute(dataServiceCode.EonstorDSAttribute.roleSwitchSyncTimes.getAttributeKey()));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The source async set, looked up on the source's array. */
	public BAS getSrcBASForAsync()
	{
		SMS s = sourceSMS != null ? sourceSMS : remoteSrcSMS;
		return dataServiceCode.findBASById(s == null ? device : s.device, getSourceBASForAsyncAttribute());
	}

	/** The target async set, looked up on the target's array. */
	public BAS getTargetBASForAsync()
	{
		return dataServiceCode.findBASById(targetDevice(), getTargetBASForAsyncAttribute());
	}

	public BAT getTargetBATForAsync()
	{
		return dataServiceCode.findBATById(targetDevice(), getTargetBATForAsyncAttribute());
	}

	public BAS getTargetBASForTakeSI()
	{
		return dataServiceCode.findBASById(targetDevice(), getTargetBASForTakeSIAttribute());
	}

	private Device targetDevice()
	{
		SMS s = destinationSMS != null ? destinationSMS : remoteDstSMS;
		return s == null ? device : s.device;
	}

	// ---- state ----

	public boolean isVolumeCopy()
	{
		return smpType == TYPE_COPY;
	}

	public boolean isVolumeMirror()
	{
		return smpType == TYPE_MIRROR;
	}

	public boolean isAsyncVolPair()
	{
		return asyncVolPair;
	}

	public boolean isVolSplit()
	{
		return volSplit;
	}

	public boolean isIncrementalRecoveryPair()
	{
		return incrementalRecoveryPair;
	}

	public boolean disableUpdateTracking()
	{
		return updateTrackingDisabled;
	}

	public boolean isDeleting()
	{
		return deleting;
	}

	public boolean notInit()
	{
		return syncState == SYNC_NONE;
	}

	public boolean syncIsInProgress()
	{
		return syncState == SYNC_IN_PROGRESS;
	}

	public boolean syncIsPaused()
	{
		return syncState == SYNC_PAUSED;
	}

	public boolean syncComplete()
	{
		return syncState == SYNC_COMPLETE;
	}

	public boolean isOpInProgress()
	{
		return opStatus == 3;
	}

	public int getOpStatus()
	{
		return opStatus;
	}

	public int getCompletePercentage()
	{
		return completePercentage;
	}

	public int getSyncCompletePercentage()
	{
		return completePercentage;
	}

	public long getCreateTime()
	{
		return createTime;
	}

	public long getSplitTime()
	{
		return splitTime;
	}

	public long getSyncCommenceTime()
	{
		return syncCommenceTime;
	}

	public long getSyncCompleteTime()
	{
		return syncCompleteTime;
	}

	public boolean isRollBack()
	{
		return name.startsWith("Rollback") || getVirtualPairAttribute().startsWith("Rollback");
	}

	/** The source volume is mapped to a host. */
	public boolean isSrcMapped()
	{
		if (sourceSMS == null || sourceSMS.affLogicalMediaId == 0)
			return false;
		BAT b = dataServiceCode.findBAT(sourceSMS.device, sourceSMS.affLogicalMediaId);
		return b != null && b.isMapped();
	}

	/**
	 * 0 when the operation can be done now, 1 otherwise. Operations: "splitOff", "reSync",
	 * "reAsync", "switch".
	 */
	public int canDoOp(String op)
	{
		boolean ok = true;
		if (op.equalsIgnoreCase("splitOff"))
			ok = smpType == TYPE_MIRROR && !volSplit && syncState != SYNC_NONE;
		else if (op.equalsIgnoreCase("reSync"))
			ok = smpType != TYPE_NONE && (volSplit || syncState == SYNC_PAUSED || syncState == SYNC_COMPLETE);
		else if (op.equalsIgnoreCase("reAsync"))
			ok = smpType != TYPE_COPY && (volSplit || asyncVolPair);
		else if (op.equalsIgnoreCase("switch"))
			ok = smpType == TYPE_MIRROR && syncState == SYNC_COMPLETE;
		return ok ? 0 : 1;
	}

	// ---- operations: the stand-in controller finishes each one at once ----

	private void synced()
	{
		long t = dataServiceCode.now();
		syncCommenceTime = t;
		syncCompleteTime = t;
		syncState = SYNC_COMPLETE;
		completePercentage = 100;
		opStatus = 1;
	}

	public void startCopy()
	{
		smpType = TYPE_COPY;
		volSplit = false;
		synced();
	}

	public void startSync(boolean immediate)
	{
		smpType = TYPE_MIRROR;
		volSplit = false;
		synced();
	}

	public void startSyncThenSplit(boolean immediate)
	{
		startSync(immediate);
		splitOff();
	}

	public void startAsync(BAT srcBAT, BAT dstBAT)
	{
		smpType = TYPE_MIRROR;
		asyncVolPair = true;
		volSplit = false;
		synced();
	}

	public void reSync()
	{
		reSync(false);
	}

	public void reSync(boolean immediate)
	{
		if (smpType == TYPE_NONE)
			smpType = TYPE_MIRROR;
		volSplit = false;
		synced();
	}

	public void reAsync(BAT srcBAT, BAT dstBAT, boolean immediate)
	{
		smpType = TYPE_MIRROR;
		asyncVolPair = true;
		volSplit = false;
		synced();
	}

	public void pauseSync()
	{
		syncState = SYNC_PAUSED;
		syncCompleteTime = dataServiceCode.now();
	}

	public void continueSync()
	{
		synced();
	}

	public void splitOff()
	{
		splitOff(false);
	}

	public void splitOff(boolean force)
	{
		volSplit = true;
		splitTime = dataServiceCode.now();
	}

	/** Swaps the roles: the target becomes the source. */
	public void switchSrcTarget()
	{
		long u = srcSMSUid;
		srcSMSUid = dstSMSUid;
		dstSMSUid = u;
		SMS s = sourceSMS;
		sourceSMS = destinationSMS;
		destinationSMS = s;
		s = remoteSrcSMS;
		remoteSrcSMS = remoteDstSMS;
		remoteDstSMS = s;
		synced();
	}

	/** Deletes the pair from the controller; its SMSs stay. */
	public void delMe() throws AgentException, EIException
	{
		deleting = true;
		dataServiceCode.list(device, dataServiceCode.EI_SMP).remove(this);
		// a pair whose target is on another array: that array drops its side of the pair too
		Controller far = device == null || dstSMSSubsytemUid == 0 || dstSMSSubsytemUid == device.uid ? null : Controller.byUid(dstSMSSubsytemUid);
		if (far != null) {
			synchronized (far) {
				for (Iterator it = far.dm.getEIObjects(dataServiceCode.EI_SMP).iterator(); it.hasNext();) {
					if (((SMP) it.next()).smpUid == smpUid) it.remove();
				}
			}
		}
	}

	public String toString()
	{
		return "SMP " + getSMPIdString() + " " + name;
	}
}
