/*
 * Holds one host filter on a LUN. It records the target logical drive or volume and its partition
 * and size, the host id and mask, the filter and access modes, and, for snapshots, the BAT UID
 * that getLunMap matches against.
 */
package veltevan;

public class DummyFilter {
	/*
	 * Data object of the logical device grouped in raid mgr.
	 */
	public int logicalDriveId=0;
	public int logicalVolumeId=0;
	public int partitionNo=-1;
	public long size=-1;
	public String groupname;
	public String hostid,hostidmask;
	public int filtertype,accessmode;
	public long snapshotLVolId=0;//If use for snapshot, the BAT UID should be the value.
	/**
	 * Stays -1 unless the device supports the new filter format, in which case DummyLun sets it.
	 */
	public int actualLun=-1;
	public boolean isDataServiceAlloc = false;
	
	public DummyFilter(int logicalDriveId,int logicalVolumeId,int partitionNo,long snapshotLVId,long size,String groupName,String hostid,String hostidmask,int filtertype,int accessmode,boolean isDataServiceAlloc){
		this.hostid = hostid;
		// An all-zero host id forces the mask to the same string, whatever mask was passed in.
		if (hostid.equalsIgnoreCase("0000000000000000"))
			this.hostidmask = "0000000000000000";
		else
			this.hostidmask=hostidmask;
		this.accessmode=accessmode;
		this.logicalDriveId=logicalDriveId;
		this.logicalVolumeId=logicalVolumeId;
		this.partitionNo=partitionNo;
		this.size=size;
		this.groupname=groupName;
		this.filtertype=filtertype;
		this.snapshotLVolId=snapshotLVId;
		this.isDataServiceAlloc = isDataServiceAlloc;
	}
	
	public void setActualLun(int lun)
	{
		this.actualLun = lun;
	}
	
	public boolean isWildcard()
	{
		// The host id is read as unsigned hex. An id equal to zero, or one that fails to parse
		// (including null), counts as wildcard.
		try
		{
			return Long
					.parseUnsignedLong(hostid, 16) == 0;
		}
		catch(Exception e2)
		{
			return true;
		}
	}
}
