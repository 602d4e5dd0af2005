// Stand-in for outside code: the controller client library (autoraidclass) is not available.
// This file belongs to the in-memory stand-in controller, not to the program.
package autoraidclass.dataService;

import autoraidclass.AgentException;
import autoraidclass.EIException;
import autoraidclass.Device;
import autoraidclass.data.LogicalDrive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * A snapshot-capable storage area: a pool (virtual LV) built from LD partitions, or a snapshot
 * container made on a virtual volume. Its extents are the SASMediaExtents (type 21) with its uid.
 */
public class SAS
{
	public static final int OP_DELETE = 1;
	public static final int STATUS_OK = 0;
	public static final int STATUS_HAS_VOLUMES = 1;

	public Device device;
	public HashMap attributes = new HashMap();

	public long sasUid;
	public String name = "";
	public String comment = "";
	/** true for a pool (virtual LV), false for a container made on a virtual volume */
	public boolean pool;
	/** for a container: uid of the BAS that holds the container BAT */
	public long parentObjUid;
	/** size used when the SAS has no extents of its own (a container) */
	public long sasSize;
	public int status;
	/** 0 while the controller is still creating or deleting it */
	public int createDeleteState = 1;
	public int completePercentage = 100;
	public boolean online = true;
	public boolean inconsistencies;
	public boolean recoveredButDataSuspected;
	/** 0 in progress, 1 succeeded, 2 failed, 3 data suspect */
	public int mountState = 1;
	public int maxMECount = 128;
	public long dasSize;
	public int dataAreaSectionSize = 1;
	public int distributeDataSection;
	public int distributeLDSection;
	/** the threshold being edited, sent with Device.setSpaceThreadHold(sas) */
	public SpaceThresholdDes spaceThres;
	/** the threshold the controller holds */
	public SpaceThresholdDes threshold;

	public SAS()
	{
	}

	// ---- identity ----

	public long getSASUid()
	{
		return sasUid;
	}

	public String getSASIdString()
	{
		return dataServiceCode.idString(sasUid);
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name) throws AgentException, EIException
	{
		this.name = name;
		device.objectChanged(this);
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

	public void setVirtualAttribute(String poolId)
	{
		pool = true;
		setAttribute(dataServiceCode.virtualObjAttribute[3], poolId);
	}

	public boolean isPool()
	{
		return pool;
	}

	public int getVLvIndexValue()
	{
		try {
			return Integer.parseInt(getAttribute(dataServiceCode.EonstorDSAttribute.VLvIndex.getAttributeKey()));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The pool's id as an LD/LV id: the SAS uid; for a container, the pool of the volume it serves. */
	public long getVLvId()
	{
		String vv = getAttribute(dataServiceCode.virtualObjAttribute[22]);
		return vv.indexOf('/') > 0 ? Long.parseLong(vv.substring(0, vv.indexOf('/')), 16) : sasUid;
	}

	/** The pool's name; for a container, the name of the volume it serves. */
	public String getVLvPartName()
	{
		String vv = getAttribute(dataServiceCode.virtualObjAttribute[22]);
		return vv.indexOf('/') > 0 ? vv.substring(vv.indexOf('/') + 1) : name;
	}

	// ---- state ----

	public int getStatus()
	{
		return status;
	}

	public String getStatusString()
	{
		String s = online ? "Online" : "Offline";
		if (inconsistencies)
			s += ", Inconsistent";
		if (recoveredButDataSuspected)
			s += ", Data suspect";
		if (isLDLVFail())
			s += ", Member LD/LV failure";
		return s;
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

	public boolean isInconsistencies()
	{
		return inconsistencies;
	}

	public boolean isRecoveredButDataSuspected()
	{
		return recoveredButDataSuspected;
	}

	public int getMountState()
	{
		return mountState;
	}

	public int getMaxMECount()
	{
		return maxMECount;
	}

	public long getDASsize()
	{
		return dasSize;
	}

	public int getDataAreaSectionSize()
	{
		return dataAreaSectionSize;
	}

	public void setDistributeDataSection(int v)
	{
		distributeDataSection = v;
	}

	public void setDistributeLDSection(int v)
	{
		distributeLDSection = v;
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

	/** Asks the controller for this object's current data. */
	public void refreshData() throws AgentException, EIException
	{
		device.refreshEIObjectData(this);
	}

	/** A member LD is failed when the controller has taken it off its LD list. */
	public boolean isLDLVFail()
	{
		ArrayList lds = getBelongLds();
		for (Iterator it = getBelongMediaExtent().iterator(); it.hasNext();) {
			SASMediaExtent me = (SASMediaExtent)it.next();
			boolean found = false;
			for (int i = 0; i < lds.size(); i++)
				if (((LogicalDrive)lds.get(i)).getLogicalDriveID() == me.ldLvId)
					found = true;
			if (!found && me.ldLvId != 0 && pool)
				return true;
		}
		return false;
	}

	public boolean isLDLVShutdown()
	{
		return !online && isLDLVFail();
	}

	public int canDoOp(int op)
	{
		if (op == OP_DELETE && getBelongVirtualVol().size() > 0)
			return STATUS_HAS_VOLUMES;
		return STATUS_OK;
	}

	// ---- threshold ----

	/** The thresholds the controller holds (a pool's default ones until they are changed). */
	public SpaceThresholdDes getThreshold()
	{
		if (threshold == null && device != null && isPool()) {
			try {
				device.getSpaceThreadHold(this);
			} catch (Exception e) {
			}
		}
		return threshold;
	}

	public int getThresholdCount()
	{
		return threshold == null ? 0 : threshold.levType.length;
	}

	// ---- sizes ----

	public long getPoolSize()
	{
		long size = 0;
		ArrayList mes = getBelongMediaExtent();
		for (int i = 0; i < mes.size(); i++)
			size += ((SASMediaExtent)mes.get(i)).mediaExtentSize;
		return mes.size() == 0 ? sasSize : size;
	}

	/** Space taken by the volumes and images kept in this SAS. */
	public long getDataServiceUsedSize()
	{
		long used = 0;
		ArrayList bats = getBelongBAT();
		for (int i = 0; i < bats.size(); i++)
			if (!((BAT)bats.get(i)).isVirtualVolumeByBASMediaId()) // a pair container is thin: no space until written
				used += ((BAT)bats.get(i)).size;
		return used;
	}

	public long getPoolAllCreatedVVSize()
	{
		long size = 0;
		ArrayList vvs = getBelongVirtualVol();
		for (int i = 0; i < vvs.size(); i++)
			size += ((BAT)vvs.get(i)).size;
		return size;
	}

	public long getPoolAvailableSize()
	{
		long free = getPoolSize() - getDataServiceUsedSize();
		return free < 0 ? 0 : free;
	}

	public int getPoolUsedPercentage()
	{
		long size = getPoolSize();
		if (size <= 0)
			return 0;
		return (int)(getDataServiceUsedSize() * 100 / size);
	}

	/** Free space offered for a new partition; a rest smaller than minSize is not offered. */
	public long getPoolFreePartitionSize(long minSize)
	{
		long free = getPoolAvailableSize();
		return free >= minSize ? free : 0;
	}

	/** Sizes (Long) of the pool's partitions: its virtual volumes, then the free rest. */
	public ArrayList getVirtualPartitionSize(int minSize)
	{
		ArrayList r = new ArrayList();
		ArrayList vvs = getVirtualPartitionVV();
		for (int i = 0; i < vvs.size(); i++)
			r.add(new Long(((BAT)vvs.get(i)).size));
		long free = getPoolFreePartitionSize(minSize);
		if (free > 0)
			r.add(new Long(free));
		return r;
	}

	/** The pool's virtual volumes in partition order. */
	public ArrayList getVirtualPartitionVV()
	{
		ArrayList r = getBelongVirtualVol();
		for (int i = 1; i < r.size(); i++) {
			BAT x = (BAT)r.get(i);
			int j = i - 1;
			while (j >= 0 && ((BAT)r.get(j)).getPartitionIndexAttribute() > x.getPartitionIndexAttribute()) {
				r.set(j + 1, r.get(j));
				j--;
			}
			r.set(j + 1, x);
		}
		return r;
	}

	public int getVirtualPartitionNumber(BAT vv)
	{
		ArrayList vvs = getVirtualPartitionVV();
		for (int i = 0; i < vvs.size(); i++)
			if (((BAT)vvs.get(i)).batUid == vv.batUid)
				return i;
		return -1;
	}

	public int getCurrentMaxPartitionAttribute()
	{
		int max = 0;
		ArrayList vvs = getBelongVirtualVol();
		for (int i = 0; i < vvs.size(); i++)
			max = Math.max(max, ((BAT)vvs.get(i)).getPartitionIndexAttribute());
		return max;
	}

	// ---- what belongs to it ----

	public ArrayList getBelongMediaExtent()
	{
		ArrayList r = new ArrayList();
		for (Iterator it = dataServiceCode.list(device, dataServiceCode.EI_SAS_MEDIA_EXTENT).iterator(); it.hasNext();) {
			SASMediaExtent me = (SASMediaExtent)it.next();
			if (me.sasUid == sasUid)
				r.add(me);
		}
		return r;
	}

	public boolean containsPartition(int ldLvId, int partition)
	{
		ArrayList mes = getBelongMediaExtent();
		for (int i = 0; i < mes.size(); i++) {
			SASMediaExtent me = (SASMediaExtent)mes.get(i);
			if (me.ldLvId == ldLvId && (me.partitionIndex == partition || me.partitionTag == partition))
				return true;
		}
		return false;
	}

	/** The LDs (autoraidclass.data.LogicalDrive, type 12) the pool's extents lie on. */
	public ArrayList getBelongLds()
	{
		ArrayList r = new ArrayList();
		ArrayList mes = getBelongMediaExtent();
		for (Iterator it = dataServiceCode.list(device, 12).iterator(); it.hasNext();) {
			Object o = it.next();
			if (!(o instanceof LogicalDrive))
				continue;
			LogicalDrive ld = (LogicalDrive)o;
			for (int i = 0; i < mes.size(); i++)
				if (((SASMediaExtent)mes.get(i)).ldLvId == ld.getLogicalDriveID()) {
					r.add(ld);
					break;
				}
		}
		return r;
	}

	/** One Vector per extent: Integer LD/LV id, Integer partition index, Long size. */
	public ArrayList getLdLvInfo()
	{
		ArrayList r = new ArrayList();
		ArrayList mes = getBelongMediaExtent();
		for (int i = 0; i < mes.size(); i++) {
			SASMediaExtent me = (SASMediaExtent)mes.get(i);
			Vector v = new Vector();
			v.add(new Integer(me.ldLvId));
			v.add(new Integer(me.partitionIndex));
			v.add(new Long(me.mediaExtentSize));
			r.add(v);
		}
		return r;
	}

	public ArrayList getBelongBAS()
	{
		ArrayList r = new ArrayList();
		for (Iterator it = dataServiceCode.list(device, dataServiceCode.EI_BAS).iterator(); it.hasNext();) {
			BAS b = (BAS)it.next();
			if (b.sasUid == sasUid)
				r.add(b);
		}
		return r;
	}

	public ArrayList getBelongBASforVirtualSnapshot()
	{
		ArrayList r = new ArrayList();
		ArrayList l = getBelongBAS();
		for (int i = 0; i < l.size(); i++)
			if (((BAS)l.get(i)).isBASForVirtualSnapshot())
				r.add(l.get(i));
		return r;
	}

	public ArrayList getBelongBASforVirtualVol()
	{
		ArrayList r = new ArrayList();
		ArrayList l = getBelongBAS();
		for (int i = 0; i < l.size(); i++)
			if (((BAS)l.get(i)).isBASForVirtualVolume())
				r.add(l.get(i));
		return r;
	}

	public ArrayList getBelongBAT()
	{
		ArrayList r = new ArrayList();
		for (Iterator it = dataServiceCode.list(device, dataServiceCode.EI_BAT).iterator(); it.hasNext();) {
			BAT b = (BAT)it.next();
			BAS bas = b.getOwnBAS();
			if (bas != null && bas.sasUid == sasUid)
				r.add(b);
		}
		return r;
	}

	public ArrayList getBelongVirtualVol()
	{
		ArrayList r = new ArrayList();
		ArrayList l = getBelongBAT();
		for (int i = 0; i < l.size(); i++)
			if (((BAT)l.get(i)).isVirtualVolume())
				r.add(l.get(i));
		return r;
	}

	public ArrayList getBelongSMS()
	{
		ArrayList r = new ArrayList();
		for (Iterator it = dataServiceCode.list(device, dataServiceCode.EI_SMS).iterator(); it.hasNext();) {
			SMS s = (SMS)it.next();
			if (s.sasUid == sasUid)
				r.add(s);
		}
		return r;
	}

	public ArrayList getSMSOfBelongSAS()
	{
		return getBelongSMS();
	}

	/** Pairs with a side in this SAS. */
	public ArrayList getBelongSMP()
	{
		ArrayList r = new ArrayList();
		for (Iterator it = dataServiceCode.list(device, dataServiceCode.EI_SMP).iterator(); it.hasNext();) {
			SMP p = (SMP)it.next();
			SMS src = p.getSrcSMS();
			SMS dst = p.getDestSMS();
			if ((src != null && src.sasUid == sasUid) || (dst != null && dst.sasUid == sasUid))
				r.add(p);
		}
		return r;
	}

	/** The containers made on the virtual volumes of this pool. */
	public ArrayList getBelongSAS()
	{
		ArrayList r = new ArrayList();
		ArrayList vvs = getBelongVirtualVol();
		for (int i = 0; i < vvs.size(); i++) {
			SAS s = ((BAT)vvs.get(i)).getBelongSAS();
			if (s != null && !r.contains(s))
				r.add(s);
		}
		return r;
	}

	/** For a container: the BAT its extent lies on (the first BAT of its parent BAS). */
	public BAT getOwnBATBySASMe()
	{
		if (parentObjUid == 0)
			return null;
		ArrayList bats = dataServiceCode.batsOfBAS(device, parentObjUid);
		return bats.size() == 0 ? null : (BAT)bats.get(0);
	}

	// ---- delete ----

	/** Deletes the SAS and its extents from the controller. */
	public void delMe() throws AgentException, EIException
	{
		ArrayList mes = getBelongMediaExtent();
		dataServiceCode.list(device, dataServiceCode.EI_SAS_MEDIA_EXTENT).removeAll(mes);
		dataServiceCode.list(device, dataServiceCode.EI_SAS).remove(this);
	}

	public String toString()
	{
		return "SAS " + getSASIdString() + " " + name;
	}
}
