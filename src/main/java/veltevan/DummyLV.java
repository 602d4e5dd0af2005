/*
 * Mirrors one controller logical volume into the program's shared models: mapping() copies the
 * fields from the controller's current object, and addToModels() adds a row to the LV table and an
 * entry to the LD/LV list. Each operation that changes the volume (restart, shutdown, split or
 * merge of a partition) calls the controller first and then mapping(), so a thrown error skips the
 * refresh. The creating constructor builds the volume from DummyLD members and takes them out of
 * the free-for-LV list; delMe puts them back and drops the table row and the dummyDevice.LVs
 * entry. Host LUN maps are kept locally as int[4] entries and checked through DummyLD's static
 * helpers.
 */
package veltevan;

import autoraidclass.AgentException;
import autoraidclass.EIException;
import autoraidclass.data.LogicalDrive;
import autoraidclass.data.LogicalVolume;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import tool.Tool;

/**
 * Wraps a logical volume (LDs striped or mirrored together) of the controller. The constructor
 * copies its data and adds it to the device's LV table and the LD/LV list; the caller puts it
 * into dummyDevice.LVs (except the creating constructor). Maps and status bits as in DummyLD.
 */
public class DummyLV {
	DummyDevice dummyDevice;
	/**
	 * Object given at construction or returned by the create call; getRealLV looks up a fresh one
	 * by its id and falls back to this one.
	 */
	private LogicalVolume realLV;

	int id;
	int index;
	int raidLv;
	long size;           // MB
	String name = "";
	int assign = 0;
	int status = DummyLD.STATUS_GOOD;
	String statusString = "";

	public List LDs = new ArrayList();                 // member DummyLD
	public ArrayList partition = new ArrayList();      // Long partition sizes, MB
	public ArrayList partitionName = new ArrayList();
	/**
	 * Each entry is {partIdx, channel, scsiId, lun} as added by setMap, so getMapCount counts LUN
	 * maps, not partitions: one partition on two LUNs counts 2.
	 */
	public Vector partitionMapped = new Vector();
	/**
	 * No method of this class adds to this vector; it is only read by isPartitionMappedFilter.
	 */
	public Vector partitionMappedFilter = new Vector();

	public DummyLV(LogicalVolume lv, DummyDevice dummyDevice) {
		this.dummyDevice = dummyDevice;
		this.realLV = lv;
		// mapping() must run before addToModels because getRow reads index, id, raidLv, size,
		// statusString and name.
		mapping();
		addToModels();
	}

	/**
	 * Creates a logical volume of the given LDs (DummyLD) on the controller and registers it in
	 * dummyDevice.LVs. raidLevel: 2 RAID0, 3 RAID1; policy as DummyLD.setPolicy.
	 */
	public DummyLV(int id, int maxSize, ArrayList lds, int assign, int policy, int raidLevel, DummyDevice dummyDevice,
			int builder) throws AgentException, EIException {
		this.dummyDevice = dummyDevice;
		LogicalDrive[] members = new LogicalDrive[lds.size()];
		for (int i = 0; i < members.length; i++) {
			members[i] = ((DummyLD) lds.get(i)).getRealLD();
		}
		// If this throws, nothing below runs: nothing is registered and the members stay in the
		// free list.
		realLV = dummyDevice.realDevice.createAndGetLogicalVolume(id, raidLevel, members, assign, policy);
		for (int i = 0; i < lds.size(); i++) {
			DummyLD ld = (DummyLD) lds.get(i);
			// mapping() below picks members by DummyLD.logicalVolumeId, so each member is
			// refreshed first.
			ld.update();
			dummyDevice.lstmodLdFreeForLv.removeElement(ld);
		}
		mapping();
		// Keyed by the upper-case hex id, the same key delMe removes.
		dummyDevice.LVs.put(getIdString(), this);
		addToModels();
	}

	private Vector getRow() {
		Vector row = new Vector();
		// Column 0 holds the wrapper itself; removeFromModels finds its rows by identity in this
		// column.
		row.add(this);                                  //0
		row.add(String.valueOf(index));                 //1
		row.add(getIdString());                         //2
		row.add(DummyLD.getRaidLvString(raidLv));       //3
		row.add(String.valueOf(size));                  //4 MB
		row.add(statusString);                          //5
		row.add(name);                                  //6
		return row;
	}

	private void addToModels() {
		dummyDevice.tabmodLvs.addRow(getRow());
		dummyDevice.lstmodLdLvAll.addElement(this);
	}

	private void removeFromModels() {
		// Walks backwards so removing a row does not shift rows not yet visited.
		for (int i = dummyDevice.tabmodLvs.getRowCount() - 1; i >= 0; i--) {
			if (dummyDevice.tabmodLvs.getValueAt(i, 0) == this)
				dummyDevice.tabmodLvs.removeRow(i);
		}
		dummyDevice.lstmodLdLvAll.removeElement(this);
	}

	/**
	 * Reads the LV again from the controller and copies its data into the fields.
	 */
	public void mapping() {
		LogicalVolume lv = getRealLV();
		id = lv.getId();
		index = lv.getIndex();
		raidLv = lv.getRaidLevel();
		size = lv.getSize();
		name = (lv.getName() == null) ? "" : lv.getName();
		assign = lv.getAssignment();

		partition.clear();
		partitionName.clear();
		// Column 1 of partitionData is taken as the size; a null or shorter partitionName array
		// gets null entries so partitionName stays parallel to partition.
		for (int i = 0; i < lv.getPartitionCount(); i++) {
			partition.add(new Long(lv.partitionData[i][1]));
			if (lv.partitionName != null && i < lv.partitionName.length)
				partitionName.add(lv.partitionName[i]);
			else
				partitionName.add(null);
		}

		LDs.clear();
		// Rebuilt from every LD of the device whose logicalVolumeId equals the id just read.
		for (Iterator it = dummyDevice.LDs.values().iterator(); it.hasNext(); ) {
			DummyLD ld = (DummyLD) it.next();
			if (ld.logicalVolumeId == id)
				LDs.add(ld);
		}

		// Shutdown wins over offline, offline over not good; a volume both shut down and offline
		// reports STATUS_SHUTDOWN.
		status = DummyLD.STATUS_GOOD;
		MainFrame mf = dummyDevice.mainFrame;
		if (lv.isShutdown()) {
			status = DummyLD.STATUS_SHUTDOWN;
			statusString = mf.getProperty("LdStatus_Shutdown");
		} else if (lv.isOffLine()) {
			status = DummyLD.STATUS_FATAL_FAIL;
			statusString = mf.getProperty("LdStatus_FatalFail");
		} else if (!lv.isGood()) {
			status = DummyLD.STATUS_DEGRADED;
			statusString = mf.getProperty("LdStatus_Degraded");
		} else {
			statusString = mf.getProperty("LdStatus_Good");
		}
	}

	/**
	 * The controller's current object for this LV.
	 */
	public LogicalVolume getRealLV() {
		LogicalVolume lv = null;
		try {
			// An exception or a null result falls back to realLV, so callers get a non-null object
			// whenever realLV is set.
			lv = dummyDevice.realDevice.getLogicalVolumeObject(realLV.getId());
		} catch (Exception e) {
		}
		return (lv != null) ? lv : realLV;
	}

	public int getId() {
		return id;
	}

	public String getIdString() {
		// For example id 26 gives "1A".
		return Integer.toHexString(id).toUpperCase();
	}

	public long getSize() {
		return size;
	}

	public int getAssign() {
		return assign;
	}

	public ArrayList getPartition() {
		return partition;
	}

	public int getStatus() {
		return status;
	}

	public String getStatusString() {
		return statusString;
	}

	public boolean isShutdown() {
		return getRealLV().isShutdown();
	}

	public boolean isFatalFail() {
		return getRealLV().isOffLine();
	}

	/**
	 * As DummyLD.getCodeOfCanDoOp (e.g. "lv_shutdown").
	 */
	public int getCodeOfCanDoOp(String op) {
		LdOpSetting opSetting = dummyDevice.mainFrame.desk.chkLdOp;
		// Without the desk's table, the built-in codes are used.
		if (opSetting == null) opSetting = new LdOpSetting();
		int opCode = opSetting.getOpCode(op);
		// Unknown operation names are denied without asking the controller.
		if (opCode < 0) return DummyLD.CODE_DENY;
		try {
			return getRealLV().canDoOp(opCode);
		} catch (Exception e) {
			Tool.printDebugMsg(e);
			return DummyLD.CODE_DENY;
		}
	}

	/**
	 * As DummyLD.delMe: false checks, true deletes on the controller. The member LDs are free for
	 * a new LV afterwards.
	 */
	public String delMe(boolean doIt) {
		// Check mode only refuses a mapped volume; an empty string means allowed.
		if (!doIt) {
			if (getMapCount() != 0)
				return dummyDevice.mainFrame.getProperty("maintainLdPanel_LdMsg_DelLDBeenMapped");
			return "";
		}
		try {
			// On failure the exception text is returned and no local state is changed.
			getRealLV().delMe();
		} catch (Exception e) {
			Tool.printDebugMsg(e);
			e.printStackTrace();
			return e.toString();
		}
		removeFromModels();
		dummyDevice.LVs.remove(getIdString());
		// Uses the member list from the last mapping(); the contains check keeps an LD from
		// appearing twice in the free list.
		for (int i = 0; i < LDs.size(); i++) {
			DummyLD ld = (DummyLD) LDs.get(i);
			ld.update();
			if (!dummyDevice.lstmodLdFreeForLv.contains(ld))
				dummyDevice.lstmodLdFreeForLv.addElement(ld);
		}
		return "";
	}

	/**
	 * EI status as DummyLD.restartMe.
	 */
	public int restartMe() throws AgentException, EIException {
		int st = getRealLV().restart();
		mapping();
		return st;
	}

	public int setShutdown() throws AgentException, EIException {
		int st = getRealLV().shutdown();
		mapping();
		return st;
	}

	public void splitPartition(int idx, long size) throws AgentException, EIException {
		getRealLV().splitPartition(idx, size);
		mapping();
	}

	public void mergePartition(int idx) throws AgentException, EIException {
		getRealLV().mergePartition(idx);
		mapping();
	}

	public boolean isPartitionSAS(int partIdx) {
		return dummyDevice.isSASPartition(id, partIdx);
	}

	public boolean isPartitionBAS(int partIdx) {
		return dummyDevice.isBASSourcePartition(id, partIdx);
	}

	public boolean isPartitionSASorBAS(int partIdx) {
		return isPartitionSAS(partIdx) || isPartitionBAS(partIdx);
	}

	// ---------------------------------------------------------------- host LUN maps

	public int getMapCount() {
		return partitionMapped.size();
	}

	public void setMap(int partIdx, int channel, int scsiId, int lun) {
		// No duplicate check: adding the same map twice counts twice.
		partitionMapped.add(new int[] { partIdx, channel, scsiId, lun });
	}

	public void delMap(int partIdx, int channel, int scsiId, int lun) {
		DummyLD.delMap(partitionMapped, partIdx, channel, scsiId, lun);
	}

	public boolean isPartitionMapped(int partIdx) {
		return DummyLD.isMapped(partitionMapped, partIdx);
	}

	public boolean isPartitionMappedFilter(int partIdx) {
		return DummyLD.isMapped(partitionMappedFilter, partIdx);
	}

	public boolean isMappedToPrimary(int partIdx) {
		return DummyLD.isMappedToSlot(dummyDevice, partitionMapped, partIdx, true);
	}

	public boolean isMappedToSecondary(int partIdx) {
		return DummyLD.isMappedToSlot(dummyDevice, partitionMapped, partIdx, false);
	}

	public String toString() {
		return getIdString();
	}
}
