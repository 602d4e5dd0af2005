// Stand-in for outside code: the controller client library (autoraidclass) is not available.
// This file belongs to the in-memory stand-in controller, not to the program.
package autoraidclass.dataService;

import autoraidclass.Device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Data-service codes: attribute keys of the data-service objects, keys of the global attribute
 * map (EI type 24) and the EI type codes of the objects. Also a few lookups shared by the
 * objects of this package (they read the controller's lists in device.dataManager).
 */
public class dataServiceCode
{
	// EI type codes, as the program reads them from DataManager.getEIObjects(type)
	public static final int EI_SAS = 20;
	public static final int EI_SAS_MEDIA_EXTENT = 21;
	public static final int EI_BAS = 22;
	public static final int EI_BAT = 23;
	public static final int EI_GLOBAL_ATTRIBUTE = 24;
	public static final int EI_SMS = 31;
	public static final int EI_SMP = 32;
	public static final int EI_MEDIA_EXTENT_ID = 42;
	public static final int EI_EXTENDED_HOST_INFO = 43;

	/** Keys of the global attribute map (type 24). */
	public static final String[] GlobalAttribute = {
		"MaxSASsPerSystem",              // 0
		"MaxActivatedBATsPerBAS",        // 1
		"MaxBATsPerBAS",                 // 2
		"MaxSourceVolumes",              // 3
		"MaxBlkAssocTableMapsPerSystem", // 4
		"SnapshotSchedulingSupported",   // 5
		"SnapshotPruningSupported",      // 6
		"SnapshotPurgingSupported",      // 7
		"VolumeCopySupported",           // 8
		"SASExtendSupported"             // 9
	};

	/** Keys of the string attributes that data-service objects carry. */
	public static final String[] virtualObjAttribute = {
		"ObjName",                 // 0
		"ObjComment",              // 1
		"FlushInformation",        // 2  BAT: "ip,platform,disk" entries joined by ';'
		"VirtualLV",               // 3  SAS: the pool (virtual LV) id string
		"BASForVirtualVolume",     // 4  BAS: pool SAS id string of a BAS that holds a VV
		"BATForAsync",             // 5
		"VirtualVolume",           // 6  BAT: pool SAS id string of a virtual volume
		"VirtualSnapshot",         // 7
		"ContainerSAS",            // 8
		"VirtualPair",             // 9  SMP: "VolMirror Sync:<id>", "Rollback:<id>" ...
		"PairSource",              // 10
		"SourceBASForAsync",       // 11 SMP
		"SourceSASForAsync",       // 12
		"TargetSASForAsync",       // 13
		"SourceBATForTakeSI",      // 14
		"TargetBASForAsync",       // 15 SMP
		"TargetBASForTakeSI",      // 16 SMP
		"TargetBATForTakeSI",      // 17
		"SourceBATForAsync",       // 18 SMP
		"TargetBATForAsync",       // 19 SMP
		"PairSchedule",            // 20 SMP: "VolCopy", "VolMirror_Async" or ""
		"DestSubsystemUid",        // 21 SMP: uid of the target array
		"SASCreatedByVV",          // 22 SAS: "<pool id>/<vv name>"
		"VVForCreateSAS"           // 23 BAS: id string of the VV this container BAS serves
	};

	/** Keys of the user labels. */
	public static final String[] preDefinedObjAttribute = {
		"Label",
		"Description"
	};

	/** Keys common to all pairs. */
	public static final String[] SMPObjCommonAttribute = {
		"VolumePairLocation"
	};

	/** Named attribute keys. */
	public enum EonstorDSAttribute
	{
		VLvIndex("VLvIndex"),
		VLvPartitionIndex("VLvPartitionIndex"),
		VVForSC("VVForSC"),
		SrcBASForVV("SrcBASForVV"),
		roleSwitchSyncTimes("RoleSwitchSyncTimes");

		private final String key;

		EonstorDSAttribute(String key)
		{
			this.key = key;
		}

		public String getAttributeKey()
		{
			return key;
		}
	}

	// ---- lookups shared by this package ----

	/** The controller's live list of one EI type (empty when there is no device). */
	static ArrayList list(Device device, int type)
	{
		if (device == null || device.dataManager == null)
			return new ArrayList();
		ArrayList l = device.dataManager.getEIObjects(type);
		return l == null ? new ArrayList() : l;
	}

	/** Object id strings are the uid in upper-case hex, e.g. 255 gives "FF". */
	static String idString(long uid)
	{
		return Long.toHexString(uid).toUpperCase();
	}

	/** Value of an attribute, "" when it is not set. */
	static String attr(HashMap attributes, String key)
	{
		Object v = attributes.get(key);
		return v == null ? "" : v.toString();
	}

	/** Seconds since Device.BASETIME, the time unit the controller reports. */
	static long now()
	{
		return System.currentTimeMillis() / 1000L - Device.BASETIME;
	}

	static SAS findSAS(Device device, long uid)
	{
		for (Iterator it = list(device, EI_SAS).iterator(); it.hasNext();) {
			SAS s = (SAS)it.next();
			if (s.sasUid == uid)
				return s;
		}
		return null;
	}

	static BAS findBAS(Device device, long uid)
	{
		for (Iterator it = list(device, EI_BAS).iterator(); it.hasNext();) {
			BAS b = (BAS)it.next();
			if (b.basUid == uid)
				return b;
		}
		return null;
	}

	static BAS findBASById(Device device, String id)
	{
		if (id == null || id.length() == 0)
			return null;
		for (Iterator it = list(device, EI_BAS).iterator(); it.hasNext();) {
			BAS b = (BAS)it.next();
			if (b.getBASIdString().equalsIgnoreCase(id))
				return b;
		}
		return null;
	}

	static BAT findBAT(Device device, long uid)
	{
		for (Iterator it = list(device, EI_BAT).iterator(); it.hasNext();) {
			BAT b = (BAT)it.next();
			if (b.batUid == uid)
				return b;
		}
		return null;
	}

	static BAT findBATById(Device device, String id)
	{
		if (id == null || id.length() == 0)
			return null;
		for (Iterator it = list(device, EI_BAT).iterator(); it.hasNext();) {
			BAT b = (BAT)it.next();
			if (b.getBATIdString().equalsIgnoreCase(id))
				return b;
		}
		return null;
	}

	static SMS findSMS(Device device, long uid)
	{
		for (Iterator it = list(device, EI_SMS).iterator(); it.hasNext();) {
			SMS s = (SMS)it.next();
			if (s.smsUid == uid)
				return s;
		}
		return null;
	}

	/** BATs of one BAS, in image order. */
	static ArrayList batsOfBAS(Device device, long basUid)
	{
		ArrayList r = new ArrayList();
		for (Iterator it = list(device, EI_BAT).iterator(); it.hasNext();) {
			BAT b = (BAT)it.next();
			if (b.basUid == basUid)
				r.add(b);
		}
		// insertion sort by index, the lists are short
		for (int i = 1; i < r.size(); i++) {
			BAT x = (BAT)r.get(i);
			int j = i - 1;
			while (j >= 0 && ((BAT)r.get(j)).indexOfBAT > x.indexOfBAT) {
				r.set(j + 1, r.get(j));
				j--;
			}
			r.set(j + 1, x);
		}
		return r;
	}
}
