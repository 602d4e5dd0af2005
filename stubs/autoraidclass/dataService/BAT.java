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
 * A BAT of a BAS: a snapshot image, a virtual volume (a BAT marked with virtualObjAttribute[6])
 * or the container BAT of a virtual volume.
 */
public class BAT
{
	/** Host platforms of the out-of-band flush entries; index 0 is the default. */
	public static String[] platform = { "Windows", "Solaris", "Linux" };

	public Device device;
	public HashMap attributes = new HashMap();

	public long batUid;
	/** uid of the BAS it belongs to */
	public long basUid;
	public String name = "";
	public String comment = "";
	public long size;
	public int indexOfBAT;
	/** true once the snapshot was taken (the BAS activated it) */
	public boolean active;
	public long actActualTime;
	public long createTime;
	/** 1 while the controller is creating it, 2 while deleting, 0 otherwise */
	public int status;
	public int completePercentage = 100;
	/** 3 = expanding, 1 = operation running */
	public int operationIdentifier;
	public int operationStatus;
	public boolean reclaiming;
	public boolean supportNewDataStructure = true;
	public boolean bad;

	public BAT()
	{
	}

	// ---- identity ----

	public long getBATUid()
	{
		return batUid;
	}

	public String getBATIdString()
	{
		return dataServiceCode.idString(batUid);
	}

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
		BAS bas = getOwnBAS();
		return bas == null ? 0 : bas.sasUid;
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

	public int getPartitionIndexAttribute()
	{
		try {
			return Integer.parseInt(getAttribute(dataServiceCode.EonstorDSAttribute.VLvPartitionIndex.getAttributeKey()));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ---- flush information ("ip,platform,disk" entries) ----

	public String getFlushInformationAttribute()
	{
		return getAttribute(dataServiceCode.virtualObjAttribute[2]);
	}

	public String[] getFlushInformation()
	{
		String s = getFlushInformationAttribute();
		if (s.length() == 0)
			return new String[0];
		return s.split(";");
	}

	public void setFlushInformation(String[] entries)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < entries.length; i++) {
			if (i > 0)
				sb.append(';');
			sb.append(entries[i]);
		}
		setAttribute(dataServiceCode.virtualObjAttribute[2], sb.toString());
	}

	/** Index of a platform name in platform[], -1 when unknown. */
	public static int parsePlatform(String name)
	{
		for (int i = 0; i < platform.length; i++)
			if (platform[i].equalsIgnoreCase(name))
				return i;
		return -1;
	}

	// ---- state ----

	public long getSize()
	{
		return size;
	}

	public long getVVSize()
	{
		BAT vv = getOwnVirtualVol();
		return vv == null ? size : vv.size;
	}

	/** Size being expanded to (0: none); the controller applies it in the background. */
	public long expandTo;

	/** Starts an expansion (operation 3): the new size shows once the object is refreshed. */
	public void setVirtualVolumeSize(long newSize)
	{
		expandTo = newSize;
		operationIdentifier = 3;
		operationStatus = 1;
	}

	/** Refresh: a running expansion has finished. */
	public void refreshed()
	{
		if (operationIdentifier == 3 && operationStatus == 1) {
			size = expandTo;
			operationStatus = 0;
		}
	}

	public boolean isExpandComplete()
	{
		return !(operationIdentifier == 3 && operationStatus == 1);
	}

	public int getOperationIdentifier()
	{
		return operationIdentifier;
	}

	public int getOperationStatus()
	{
		return operationStatus;
	}

	public HashMap getOperationStatusMap()
	{
		HashMap m = new HashMap();
		m.put("identifier", new Integer(operationIdentifier));
		m.put("status", new Integer(operationStatus));
		m.put("state", new Integer(status));
		return m;
	}

	public int getOperationCompletionPercentage()
	{
		return completePercentage;
	}

	public int getStatus()
	{
		return status;
	}

	public int getCompletePercentage()
	{
		return completePercentage;
	}

	public boolean isCreatingOrDeleting()
	{
		return status == 1 || status == 2;
	}

	public boolean isOpInProgress()
	{
		return isCreatingOrDeleting() || operationStatus == 1;
	}

	public boolean isActive()
	{
		return active;
	}

	public long getActActualTime()
	{
		return actActualTime;
	}

	public String getActActualTimeString()
	{
		if (actActualTime <= 0)
			return "";
		return device.DATE_FMT.format(new java.util.Date((actActualTime + Device.BASETIME) * 1000L));
	}

	public long getCreateTime()
	{
		return createTime;
	}

	public int getIndexOfBAT()
	{
		return indexOfBAT;
	}

	/** Mapped to a host LUN (the controller's host LUN map holds a filter for it). */
	public boolean isMapped()
	{
		return device != null && device.isBATMapped(this);
	}

	public boolean isSupportNewDataStructure()
	{
		return supportNewDataStructure;
	}

	public boolean supportReclaim()
	{
		return isVirtualVolume() && supportNewDataStructure;
	}

	public void setReclaiming(boolean reclaiming)
	{
		this.reclaiming = reclaiming;
	}

	public boolean showBADonGUI()
	{
		return bad;
	}

	public void refreshData() throws AgentException, EIException
	{
		device.refreshEIObjectData(this);
	}

	public boolean isVVAssignedRemote()
	{
		return device.isVVAssignedRemote(batUid);
	}

	/**
	 * 1 allowed. 1 (delete): 2 when mapped. 4 (roll back): 6 while a rollback of its volume
	 * runs, 33 while it is being created or deleted. 5 (map on a remote array): 20 when assigned
	 * to another array.
	 */
	public int getCodeOfCanDoOp(int op)
	{
		switch (op) {
		case 1:
			if (isMapped())
				return 2;
			break;
		case 4:
			BAT vv = getOwnVirtualVol();
			if (vv != null && vv.vvRollbackInProgress())
				return 6;
			if (isCreatingOrDeleting())
				return 33;
			break;
		case 5:
			if (isVVAssignedRemote())
				return 20;
			break;
		}
		return 1;
	}

	// ---- kind ----

	public boolean isVirtualVolume()
	{
		return getAttribute(dataServiceCode.virtualObjAttribute[6]).length() != 0;
	}

	public boolean isVirtualSnapshot()
	{
		BAS bas = getOwnBAS();
		return bas != null && bas.isBASForVirtualSnapshot();
	}

	/** Its BAS is not a snapshot set of a volume and is the container of a virtual volume. */
	public boolean isVirtualVolumeByBASMediaId()
	{
		BAS bas = getOwnBAS();
		return bas != null && bas.affLogicalMediaId == 0 && bas.getVVForCreateSASAttribute().length() != 0;
	}

	/** Named as the source or target image of an async pair. */
	public boolean isBATForAsync()
	{
		String id = getBATIdString();
		for (Iterator it = dataServiceCode.list(device, dataServiceCode.EI_SMP).iterator(); it.hasNext();) {
			SMP p = (SMP)it.next();
			if (id.equalsIgnoreCase(p.getSourceBATForAsyncAttribute()) || id.equalsIgnoreCase(p.getTargetBATForAsyncAttribute()))
				return true;
		}
		BAS bas = getOwnBAS();
		return bas != null && (bas.isBASForVolPairAsync() || bas.isBASForAsyncTakeSI());
	}

	public boolean isTargetVolumeOfVP()
	{
		for (Iterator it = dataServiceCode.list(device, dataServiceCode.EI_SMP).iterator(); it.hasNext();) {
			SMS dst = ((SMP)it.next()).getDestSMS();
			if (dst != null && dst.affLogicalMediaId == batUid)
				return true;
		}
		return false;
	}

	/** A rollback pair (named "Rollback ...") copies onto this volume and has not finished. */
	public boolean vvRollbackInProgress()
	{
		for (Iterator it = dataServiceCode.list(device, dataServiceCode.EI_SMP).iterator(); it.hasNext();) {
			SMP p = (SMP)it.next();
			SMS dst = p.getDestSMS();
			if (p.isRollBack() && dst != null && dst.affLogicalMediaId == batUid && !p.syncComplete())
				return true;
		}
		return false;
	}

	// ---- relations ----

	public BAS getOwnBAS()
	{
		return dataServiceCode.findBAS(device, basUid);
	}

	public SAS getOwnSAS()
	{
		return dataServiceCode.findSAS(device, getSASUid());
	}

	/** The virtual volume itself, or for a snapshot image the volume its set snapshots. */
	public BAT getOwnVirtualVol()
	{
		if (isVirtualVolume())
			return this;
		BAS bas = getOwnBAS();
		return bas == null ? null : bas.getOwnVV();
	}

	/** Snapshot sets of this volume. */
	public ArrayList getBelongBASForVirtualSnapshot()
	{
		ArrayList r = new ArrayList();
		for (Iterator it = dataServiceCode.list(device, dataServiceCode.EI_BAS).iterator(); it.hasNext();) {
			BAS b = (BAS)it.next();
			if (b.affLogicalMediaId == batUid)
				r.add(b);
		}
		return r;
	}

	/** Snapshot images of this volume. */
	public ArrayList getBelongVirtualSnapshot()
	{
		ArrayList r = new ArrayList();
		ArrayList sets = getBelongBASForVirtualSnapshot();
		for (int i = 0; i < sets.size(); i++)
			r.addAll(((BAS)sets.get(i)).getBelongBAT());
		return r;
	}

	/** The container BAS of this volume (tagged with its id, virtualObjAttribute[23]). */
	public BAS getBelongBASForCreateSAS()
	{
		String id = getBATIdString();
		for (Iterator it = dataServiceCode.list(device, dataServiceCode.EI_BAS).iterator(); it.hasNext();) {
			BAS b = (BAS)it.next();
			if (id.equalsIgnoreCase(b.getVVForCreateSASAttribute()))
				return b;
		}
		return null;
	}

	/** The container BAT of this volume. */
	public BAT getBelongBATForCreateSAS()
	{
		BAS bas = getBelongBASForCreateSAS();
		if (bas == null)
			return null;
		ArrayList bats = bas.getBelongBAT();
		return bats.size() == 0 ? null : (BAT)bats.get(0);
	}

	/** The container SAS made on this volume's container BAT. */
	public SAS getBelongSAS()
	{
		BAS bas = getBelongBASForCreateSAS();
		if (bas == null)
			return null;
		for (Iterator it = dataServiceCode.list(device, dataServiceCode.EI_SAS).iterator(); it.hasNext();) {
			SAS s = (SAS)it.next();
			if (s.parentObjUid == bas.basUid)
				return s;
		}
		return null;
	}

	/** Every set that refers to this BAT: its snapshot sets and its container BAS. */
	public ArrayList getBelongBASs()
	{
		ArrayList r = getBelongBASForVirtualSnapshot();
		BAS c = getBelongBASForCreateSAS();
		if (c != null && !r.contains(c))
			r.add(c);
		return r;
	}

	/** The sets kept in this volume's container SAS. */
	public ArrayList getBelongBASsForVV()
	{
		SAS s = getBelongSAS();
		return s == null ? new ArrayList() : s.getBelongBAS();
	}

	/** The images kept in this volume's container SAS. */
	public ArrayList getBelongBATs()
	{
		SAS s = getBelongSAS();
		return s == null ? new ArrayList() : s.getBelongBAT();
	}

	/** The pair sources kept in this volume's container SAS. */
	public ArrayList getBelongSMSsForVV()
	{
		SAS s = getBelongSAS();
		return s == null ? new ArrayList() : s.getBelongSMS();
	}

	/** The pair sides (SMS) made on this BAT. */
	public ArrayList getSMSList()
	{
		ArrayList r = new ArrayList();
		for (Iterator it = dataServiceCode.list(device, dataServiceCode.EI_SMS).iterator(); it.hasNext();) {
			SMS s = (SMS)it.next();
			if (s.affLogicalMediaId == batUid)
				r.add(s);
		}
		return r;
	}

	/** The pairs that have this BAT on one side. */
	public ArrayList getVolPairs()
	{
		ArrayList r = new ArrayList();
		for (Iterator it = dataServiceCode.list(device, dataServiceCode.EI_SMP).iterator(); it.hasNext();) {
			SMP p = (SMP)it.next();
			SMS src = p.getSrcSMS();
			SMS dst = p.getDestSMS();
			if ((src != null && src.affLogicalMediaId == batUid) || (dst != null && dst.affLogicalMediaId == batUid))
				r.add(p);
		}
		return r;
	}

	/** The async image kept for a pair whose source is this BAT. */
	public BAT getBelongBATForVolPairAsync()
	{
		ArrayList pairs = getVolPairs();
		for (int i = 0; i < pairs.size(); i++) {
			SMP p = (SMP)pairs.get(i);
			if (p.getSrcSMS() != null && p.getSrcSMS().affLogicalMediaId == batUid) {
				BAT b = dataServiceCode.findBATById(device, p.getSourceBATForAsyncAttribute());
				if (b != null)
					return b;
			}
		}
		return null;
	}

	// ---- delete ----

	/** Deletes the BAT from the controller. */
	public void delMe() throws AgentException, EIException
	{
		dataServiceCode.list(device, dataServiceCode.EI_BAT).remove(this);
	}

	public String toString()
	{
		return "BAT " + getBATIdString() + " " + name;
	}
}
