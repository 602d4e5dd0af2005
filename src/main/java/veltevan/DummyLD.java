package veltevan;

import autoraidclass.AgentException;
import autoraidclass.EIException;
import autoraidclass.data.Disk;
import autoraidclass.data.LogicalDrive;
import autoraidclass.dataService.MediaExtentId;
import autoraidclass.dataService.SAS;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import tool.Tool;

/**
 * Wraps a logical drive of the controller for the views. The constructor copies the LD's data
 * (mapping) and adds the LD to the device's LD table and lists; the caller puts it into
 * dummyDevice.LDs (except the creating constructor, which does it itself).
 * Host LUN maps are kept as int[]{partition, channel, SCSI id, LUN} in partitionMapped, filter
 * maps also in partitionMappedFilter; DummyLun fills both.
 * Status bits: 0 good, 1 degraded, 2 drive missing, 4 fatal fail, 8 shut down.
 */
public class DummyLD {
	public static final int CODE_ALLOW = 1;
	public static final int CODE_INIT_OFFLINE = 4;
	public static final int CODE_DENY = 255;

	public static final int STATUS_GOOD = 0;
	public static final int STATUS_DEGRADED = 1;
	public static final int STATUS_DRV_MISSING = 2;
	public static final int STATUS_FATAL_FAIL = 4;
	public static final int STATUS_SHUTDOWN = 8;

	DummyDevice dummyDevice;
	private LogicalDrive realLD; // null for demo LDs
	boolean deleted = false;

	int id;
	int index;
	int raidLv;
	long size;           // MB
	int stripeSize;
	int blockSize;
	String name = "";
	int policy = 0;      // 0 default, 1 write-through, 2 write-back
	int assign = 0;      // 0 primary controller, 1 secondary
	int status = STATUS_GOOD;
	String statusString = "";

	public int logicalVolumeId = 0;
	public boolean canUse = true;
	public List drives = new ArrayList();              // member DummyDrive
	public ArrayList partition = new ArrayList();      // Long partition sizes, MB
	public ArrayList partitionName = new ArrayList();  // String, null when unnamed
	public Vector partitionMapped = new Vector();
	public Vector partitionMappedFilter = new Vector();

	/**
	 * An LD (or deleted LD) read from the controller.
	 */
	public DummyLD(LogicalDrive ld, DummyDevice dummyDevice) {
		this.dummyDevice = dummyDevice;
		this.realLD = ld;
		deleted = dummyDevice.realDevice.dataManager.getEIObjects(15).contains(ld);
		mapping(false);
		addToModels();
	}

	/**
	 * Demo LD built from the given member drives.
	 */
	public DummyLD(int id, int raidLv, int parity, int blockSize, int driveSize, long size, String name, int webgui,
			ArrayList drives, DummyDevice dummyDevice, int subType) {
		this.dummyDevice = dummyDevice;
		this.id = id;
		this.raidLv = raidLv;
		this.blockSize = blockSize;
		this.size = size;
		this.name = name;
		this.index = dummyDevice.LDs.size() + 1;
		this.drives = new ArrayList(drives);
		partition.add(new Long(size));
		partitionName.add(null);
		ComposeStatusString();
		addToModels();
	}

	/**
	 * Creates a new LD on the controller from the given drives (raidType is the controller's RAID
	 * code: 1 NRAID, 2 RAID0, 3 RAID1, 4 RAID3, 6 RAID5, 7 RAID6) and registers it in
	 * dummyDevice.LDs.
	 */
	public DummyLD(int id, int raidType, int parity, int blockSize, int driveSize, long size, String name, int webgui,
			ArrayList<DummyDrive> disks, int spareCount, int subRaid, int wizardRaid, int subType, DummyDevice dummyDevice,
			boolean showProgress) throws AgentException, EIException {
		this.dummyDevice = dummyDevice;
		Disk[] members = new Disk[disks.size()];
		for (int i = 0; i < members.length; i++) {
			members[i] = disks.get(i).getRealDrive();
		}
		realLD = dummyDevice.realDevice.createAndGetLogicalDrive(id, raidType, size, name, members, spareCount);
		for (DummyDrive d : disks) {
			d.update();
		}
		mapping(false);
		dummyDevice.LDs.put(getIdString(), this);
		addToModels();
	}

	// ---------------------------------------------------------------- models

	private Vector getRow() {
		Vector row = new Vector();
		row.add(this);                                  //0
		row.add(String.valueOf(index));                 //1
		row.add(getIdString());                         //2
		row.add(getRaidLvString());                     //3
		row.add(Tool.getSizeUnitString(size));          //4
		row.add(String.valueOf(stripeSize));            //5
		row.add(statusString);                          //6
		row.add(name);                                  //7
		return row;
	}

	private void addToModels() {
		if (deleted) {
			dummyDevice.tabmodDeletedLds.addRow(getRow());
			return;
		}
		dummyDevice.tabmodLds.addRow(getRow());
		dummyDevice.lstmodLdAll.addElement(this);
		if (logicalVolumeId == 0)
			dummyDevice.lstmodLdFreeForLv.addElement(this);
		dummyDevice.lstmodLdLvAll.addElement(this);
	}

	private void removeFromModels() {
		for (int i = dummyDevice.tabmodLds.getRowCount() - 1; i >= 0; i--) {
			if (dummyDevice.tabmodLds.getValueAt(i, 0) == this)
				dummyDevice.tabmodLds.removeRow(i);
		}
		dummyDevice.lstmodLdAll.removeElement(this);
		dummyDevice.lstmodLdFreeForLv.removeElement(this);
		dummyDevice.lstmodLdLvAll.removeElement(this);
	}

	// rewrites this LD's row with the current data
	private void updateRow() {
		javax.swing.table.DefaultTableModel tmod = deleted ? dummyDevice.tabmodDeletedLds : dummyDevice.tabmodLds;
		Vector row = getRow();
		for (int i = 0; i < tmod.getRowCount(); i++) {
			if (tmod.getValueAt(i, 0) == this) {
				for (int c = 1; c < row.size() && c < tmod.getColumnCount(); c++)
					tmod.setValueAt(row.get(c), i, c);
				break;
			}
		}
	}

	/**
	 * Refreshes the LD's row in the LD table.
	 */
	public void initModels(boolean support349FW) {
		ComposeStatusString();
		updateRow();
	}

	// ---------------------------------------------------------------- data

	/**
	 * Copies the controller data into the fields. With refresh the LD is first read again from
	 * the controller.
	 */
	public void mapping(boolean refresh) {
		if (realLD == null) return;
		if (refresh) {
			try {
				dummyDevice.realDevice.updateLogicalDriveData(realLD);
			} catch (Exception e) {
				Tool.printDebugMsg(e);
				e.printStackTrace();
			}
		}
		LogicalDrive ld = realLD;
		id = ld.getLogicalDriveID();
		index = ld.getIndex();
		raidLv = ld.getRaidLevel();
		size = ld.getSize();
		stripeSize = ld.getStripeSize();
		name = (ld.getName() == null) ? "" : ld.getName();
		policy = ld.getWritePolicy();
		assign = ld.getAssignment();
		logicalVolumeId = ld.getLogicalVolumeId();

		partition.clear();
		partitionName.clear();
		for (int i = 0; i < ld.getPartitionCount(); i++) {
			partition.add(new Long(ld.partitionData[i][1]));
			if (ld.partitionName != null && i < ld.partitionName.length)
				partitionName.add(ld.partitionName[i]);
			else
				partitionName.add(null);
		}

		drives.clear();
		for (Iterator it = dummyDevice.drives.values().iterator(); it.hasNext(); ) {
			DummyDrive d = (DummyDrive) it.next();
			if (d.getRealDrive() != null && d.logicalDriveID == id)
				drives.add(d);
		}
		ComposeStatusString();
		canUse = !isBad() && !isInitOffline() && !isShutdown();
	}

	/**
	 * Reads the LD again from the controller and refreshes its row.
	 */
	public void update() {
		mapping(true);
		updateRow();
	}

	/**
	 * The controller's current object for this LD (the one kept here if the controller no longer
	 * lists it, e.g. a deleted LD).
	 */
	public LogicalDrive getRealLD() {
		LogicalDrive ld = null;
		if (realLD != null && !deleted) {
			try {
				ld = dummyDevice.realDevice.getLogicalDriveObject(id);
			} catch (Exception e) {
			}
		}
		return (ld != null) ? ld : realLD;
	}

	public int getId() {
		return id;
	}

	public String getIdString() {
		return Integer.toHexString(id).toUpperCase();
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}

	public long getSize() {
		return size;
	}

	public ArrayList getPartition() {
		return partition;
	}

	public int getPolicy() {
		return policy;
	}

	public int getAssign() {
		return assign;
	}

	public int getRaidLv() {
		return raidLv;
	}

	public String getRaidLvString() {
		return getRaidLvString(raidLv);
	}

	/**
	 * RAID level in the controller's code: 1 NRAID, 2 RAID0, 3 RAID1, 4 RAID3, 6 RAID5 (5 too),
	 * 7 RAID6.
	 */
	public static String getRaidLvString(int raidLv) {
		switch (raidLv) {
			case 1: return "NRAID";
			case 2: return "RAID 0";
			case 3: return "RAID 1";
			case 4: return "RAID 3";
			case 5:
			case 6: return "RAID 5";
			case 7: return "RAID 6";
			default: return "RAID " + raidLv;
		}
	}

	// ---------------------------------------------------------------- status

	public int getStatus() {
		return status;
	}

	public String getStatusString() {
		return statusString;
	}

	/**
	 * Builds status and statusString from the controller's state flags.
	 */
	public void ComposeStatusString() {
		MainFrame mf = dummyDevice.mainFrame;
		status = STATUS_GOOD;
		if (realLD == null) {
			statusString = mf.getProperty("LdStatus_Good");
			return;
		}
		LogicalDrive ld = getRealLD();
		String s;
		if (ld.isShutdown()) {
			status = STATUS_SHUTDOWN;
			s = mf.getProperty("LdStatus_Shutdown");
		} else if (ld.isOffLine()) {
			status = STATUS_FATAL_FAIL;
			s = mf.getProperty("LdStatus_FatalFail");
		} else if (ld.isDrvMissing()) {
			status = STATUS_DRV_MISSING;
			s = mf.getProperty("LdStatus_Incomplete");
		} else if (ld.isDrvDegraded()) {
			status = STATUS_DEGRADED;
			s = mf.getProperty("LdStatus_Degraded");
		} else {
			s = mf.getProperty("LdStatus_Good");
		}
		if (ld.isInitOffline() || ld.isInitOnline())
			s += ", " + mf.getProperty("LdStatus_Initializing");
		if (ld.isExpand())
			s += ", " + mf.getProperty("LdStatus_Expanding");
		if (ld.isAddDrive() || ld.isAddDrivePause())
			s += ", " + mf.getProperty("LdStatus_AddingDrive");
		statusString = s;
	}

	public boolean isBad() {
		return realLD != null && !getRealLD().isGood();
	}

	public boolean isFatalFail() {
		return realLD != null && getRealLD().isOffLine();
	}

	public boolean isShutdown() {
		return realLD != null && getRealLD().isShutdown();
	}

	public boolean isInitOffline() {
		return realLD != null && getRealLD().isInitOffline();
	}

	public boolean isExpand() {
		return realLD != null && getRealLD().isExpand();
	}

	public boolean isAddDrive() {
		return realLD != null && getRealLD().isAddDrive();
	}

	public boolean isAddDrivePause() {
		return realLD != null && getRealLD().isAddDrivePause();
	}

	/**
	 * Not initializing offline, not shut down and not failed.
	 */
	public boolean canOperate() {
		return !isInitOffline() && !isShutdown() && !isFatalFail();
	}

	// ---------------------------------------------------------------- operations

	/**
	 * The controller's answer whether the named operation (a name of the LdOpSetting table) can be
	 * done now: 1 allowed, anything else a reason code (e.g. 4 = initializing offline, which is
	 * the code that allows abortInit).
	 */
	public int getCodeOfCanDoOp(String op) {
		if (realLD == null) return CODE_DENY;
		LdOpSetting opSetting = dummyDevice.mainFrame.desk.chkLdOp;
		if (opSetting == null) opSetting = new LdOpSetting();
		int opCode = opSetting.getOpCode(op);
		if (opCode < 0) return CODE_DENY;
		try {
			return getRealLD().canDoOp(opCode);
		} catch (Exception e) {
			Tool.printDebugMsg(e);
			return CODE_DENY;
		}
	}

	public boolean canDoOp(String op) {
		return getCodeOfCanDoOp(op) == CODE_ALLOW;
	}

	/**
	 * doIt false only checks and returns "" when the LD may be deleted, else the reason. doIt true
	 * deletes it on the controller and takes it out of the LD table and lists; "" on success,
	 * else the controller's error.
	 */
	public String delMe(boolean doIt) {
		if (!doIt) {
			if (getMapCount() != 0)
				return dummyDevice.mainFrame.getProperty("maintainLdPanel_LdMsg_DelLDBeenMapped");
			return "";
		}
		try {
			getRealLD().delMe();
		} catch (Exception e) {
			Tool.printDebugMsg(e);
			e.printStackTrace();
			return e.toString();
		}
		removeFromModels();
		for (int i = 0; i < drives.size(); i++) {
			((DummyDrive) drives.get(i)).logicalDriveID = 0;
		}
		return "";
	}

	/**
	 * Same pattern as delMe: false checks, true aborts the offline initialization (or expansion).
	 */
	public String abortInitExpandMe(boolean doIt) {
		if (!doIt) {
			if (getCodeOfCanDoOp("abortInit") != CODE_INIT_OFFLINE)
				return dummyDevice.mainFrame.getProperty("maintainLdPanel_LdMsg_isNotOffLine_init");
			return "";
		}
		try {
			getRealLD().abortInitExpand();
		} catch (Exception e) {
			Tool.printDebugMsg(e);
			e.printStackTrace();
			return e.toString();
		}
		update();
		return "";
	}

	public void clearState() throws AgentException, EIException {
		getRealLD().clearState();
		update();
	}

	/**
	 * Asks the controller to restart the LD; returns the EI status (1, 2 busy; 0, 3 done).
	 */
	public int restartMe() throws AgentException, EIException {
		int st = getRealLD().restart();
		mapping(true);
		return st;
	}

	/**
	 * Asks the controller to shut the LD down; returns the EI status as restartMe.
	 */
	public int setShutdown() throws AgentException, EIException {
		int st = getRealLD().shutdown();
		mapping(true);
		return st;
	}

	public void setPolicy(int policy) throws AgentException, EIException {
		getRealLD().setWritePolicy(policy);
		this.policy = policy;
	}

	public void setAssign(int assign) throws AgentException, EIException {
		getRealLD().setAssignment(assign);
		this.assign = assign;
	}

	/**
	 * Splits partition idx so that it keeps size MB; the rest becomes partition idx+1.
	 */
	public void splitPartition(int idx, long size) throws AgentException, EIException {
		getRealLD().splitPartition(idx, size);
		mapping(true);
	}

	/**
	 * Merges partition idx into partition idx-1.
	 */
	public void mergePartition(int idx) throws AgentException, EIException {
		getRealLD().mergePartition(idx);
		mapping(true);
	}

	/**
	 * The pool (virtual LV) that uses a partition of this LD, or null.
	 */
	public SAS getAssociatedPool() {
		for (Iterator it = dummyDevice.SASs.values().iterator(); it.hasNext(); ) {
			DummySAS dsas = (DummySAS) it.next();
			if (!dsas.deleting && dsas.getRealSAS().isPool() && dsas.getRealSAS().containsPartition(id, -1))
				return dsas.getRealSAS();
		}
		return null;
	}

	/**
	 * Whether partition partIdx is assigned to a remote controller (its media extent id has
	 * extended host info).
	 */
	public boolean isAssignedRemote(int partIdx) {
		if (realLD == null) return false;
		try {
			int tag = dummyDevice.realDevice.getPartitionTag(id, partIdx);
			for (Iterator it = dummyDevice.realDevice.dataManager.getEIObjects(42).iterator(); it.hasNext(); ) {
				MediaExtentId me = (MediaExtentId) it.next();
				if (me.getLdLvId() == id && me.getPartitionTag() == tag && me.getMeHostInfo() != null && me.getMeHostInfo().size() > 0)
					return true;
			}
		} catch (Exception e) {
			Tool.printDebugMsg(e);
		}
		return false;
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
		partitionMapped.add(new int[] { partIdx, channel, scsiId, lun });
	}

	public void setMapFilter(int partIdx, int channel, int scsiId, int lun) {
		partitionMappedFilter.add(new int[] { partIdx, channel, scsiId, lun });
	}

	public void delMap(int partIdx, int channel, int scsiId, int lun) {
		delMap(partitionMapped, partIdx, channel, scsiId, lun);
	}

	public void delMapFilter(int partIdx, int channel, int scsiId, int lun) {
		delMap(partitionMappedFilter, partIdx, channel, scsiId, lun);
	}

	static void delMap(Vector maps, int partIdx, int channel, int scsiId, int lun) {
		for (Iterator it = maps.iterator(); it.hasNext(); ) {
			int[] m = (int[]) it.next();
			if (m[0] == partIdx && m[1] == channel && m[2] == scsiId && m[3] == lun)
				it.remove();
		}
	}

	static boolean isMapped(Vector maps, int partIdx) {
		for (int i = 0; i < maps.size(); i++) {
			if (((int[]) maps.get(i))[0] == partIdx)
				return true;
		}
		return false;
	}

	public boolean isPartitionMapped(int partIdx) {
		return isMapped(partitionMapped, partIdx);
	}

	public boolean isPartitionMappedFilter(int partIdx) {
		return isMapped(partitionMappedFilter, partIdx);
	}

	public boolean isMappedToPrimary(int partIdx) {
		return isMappedToSlot(dummyDevice, partitionMapped, partIdx, true);
	}

	public boolean isMappedToSecondary(int partIdx) {
		return isMappedToSlot(dummyDevice, partitionMapped, partIdx, false);
	}

	/**
	 * Whether a map of partIdx uses a primary (or secondary) SCSI id of its host channel.
	 */
	static boolean isMappedToSlot(DummyDevice dev, Vector maps, int partIdx, boolean primary) {
		for (int i = 0; i < maps.size(); i++) {
			int[] m = (int[]) maps.get(i);
			if (m[0] != partIdx) continue;
			for (Iterator it = dev.HCs.values().iterator(); it.hasNext(); ) {
				DummyChannel ch = (DummyChannel) it.next();
				if (ch.getChannelPhysicalNum() != m[1]) continue;
				int[] ids = primary ? ch.getPID() : ch.getSID();
				for (int j = 0; j < ids.length; j++) {
					if (ids[j] == m[2]) return true;
				}
			}
		}
		return false;
	}

	public String toString() {
		return getIdString();
	}
}
