/*
 * Models one LUN slot at a channel, SCSI id and LUN number. A slot is either plainly mapped to a
 * logical drive or volume through the add variants, or extended with host filters through
 * addfilter. Each mapping is mirrored into the device's DummyLD or DummyLV through setMap, and
 * undone through delMap. mapped and extended record which state applies, and remove() returns the
 * slot to its empty defaults.
 */
package veltevan;

import autoraidclass.data.LunPackage;
import autoraidclass.data.filterObject;
import autoraidclass.data.lunObject;

import java.util.ArrayList;
import java.util.Vector;

import tool.Tool;

public class DummyLun {
	/*
	 * Data object of the lun grouped in raid mgr.
	 */
	public ArrayList<DummyFilter> Filters;
	public int channelId = -1,scsiId = -1,lunno = -1;
	public int logicalDriveID = 0;
	public int logicalVolumeID = 0;
	public int partitionno = -1;
	public int raidlvl = -1;
	public long size = -1;
	public boolean extended,mapped;
	DummyDevice device;
	
	public DummyLun(DummyDevice device,int channelId ,int scsiId,int lunno){
		Filters=new ArrayList();
		extended=false;
		mapped=false;
		this.channelId = channelId;
		this.scsiId = scsiId;
		this.device = device;
		this.lunno = lunno;
	}
	
	
    /**
     * Plain mapping from explicit values. The fields are set and mapped becomes true even when the
     * mirror step is skipped.
     */
    public void add(int logicalDriveID,int logicalVolumeID,int partitionno,int raidlvl,long size,boolean ext){//Logcial Drive
    	this.logicalDriveID = logicalDriveID;
    	this.logicalVolumeID = logicalVolumeID;
    	this.partitionno = partitionno;
    	this.raidlvl = raidlvl;
    	this.size = size;
    	this.extended = ext;
    	mapped=true;
    	if(logicalDriveID!=0&&device.getLd(logicalDriveID)!=null){
			DummyLD ld = device.getLd(logicalDriveID);
			// A bad logical drive whose RAID level is nonzero is left without a map entry.
			if(ld.isBad() && ld.getRaidLv()!=0)
				return;
			ld.setMap(this.partitionno, this.channelId, this.scsiId, this.lunno);
		}else if(logicalVolumeID!=0&&device.getLv(logicalVolumeID)!=null){
			device.getLv(logicalVolumeID).setMap(this.partitionno, this.channelId, this.scsiId, this.lunno);
		}
    }
    
    
	/**
	 * Handles only package type 0. The volume id is tried as a logical drive first, then as a
	 * logical volume. If it is neither, nothing changes.
	 */
	public void add_1(lunObject tmpObj){
		if(tmpObj.getPackageType()==0){
			int volumeId=tmpObj.getLogicalVolumeId();
			DummyLD tmpLd=device.getLd(volumeId);
			DummyLV tmpLv=device.getLv(volumeId);
			if(tmpLd!=null){
				this.logicalDriveID = volumeId;
		    	this.logicalVolumeID = 0;
		    	this.partitionno = tmpObj.getPartitionNo();
		    	this.raidlvl = tmpLd.getRaidLv();
		    	// Size is copied only for a partition index inside the list. With 3 partitions,
		    	// index 3 fails 3 <= 2 and keeps the previous size.
		    	if(partitionno<=tmpLd.getPartition().size()-1)
		    		this.size = (Long)tmpLd.getPartition().get(partitionno);
		    	this.extended = false;
		    	mapped=true;
		    	tmpLd.setMap(partitionno, channelId, scsiId, lunno);
			}else if(tmpLv!=null){
				this.logicalDriveID = 0;
		    	this.logicalVolumeID = volumeId;
		    	this.partitionno = tmpObj.getPartitionNo();
		    	if(partitionno<=tmpLv.getPartition().size()-1)
		    		this.size = (Long)tmpLv.getPartition().get(partitionno);
		    	this.extended = false;
		    	mapped=true;
		    	tmpLv.setMap(partitionno, channelId, scsiId, lunno);
			}
		}
	}
    
	/**
	 * Same logic as add_1, but reads from a LunPackage.
	 */
	public void add(LunPackage tmpObj){
		if(tmpObj.getPackageType()==0){
			int volumeId=tmpObj.getLogicalVolumeId();
			DummyLD tmpLd=device.getLd(volumeId);
			DummyLV tmpLv=device.getLv(volumeId);
			if(tmpLd!=null){
				this.logicalDriveID = volumeId;
		    	this.logicalVolumeID = 0;
		    	this.partitionno = tmpObj.getPartitionNo();
		    	this.raidlvl = tmpLd.getRaidLv();
		    	if(partitionno<=tmpLd.getPartition().size()-1)
		    		this.size = (Long)tmpLd.getPartition().get(partitionno);
		    	this.extended = false;
		    	mapped=true;
		    	tmpLd.setMap(partitionno, channelId, scsiId, lunno);
			}else if(tmpLv!=null){
				this.logicalDriveID = 0;
		    	this.logicalVolumeID = volumeId;
		    	this.partitionno = tmpObj.getPartitionNo();
		    	if(partitionno<=tmpLv.getPartition().size()-1)
		    		this.size = (Long)tmpLv.getPartition().get(partitionno);
		    	this.extended = false;
		    	mapped=true;
		    	tmpLv.setMap(partitionno, channelId, scsiId, lunno);
			}
		}
	}
	
	/**
	 * Logical drives get both a map and a filter-map entry. Logical volumes get only the map
	 * entry.
	 */
	public void addfilter(DummyFilter df){//addfilter
		this.Filters.add(df);
		this.extended = true;
		mapped=true;
		if(df.logicalDriveId!=0&&device.getLd(df.logicalDriveId)!=null){
			DummyLD ld = device.getLd(df.logicalDriveId);
			ld.setMap(df.partitionNo, this.channelId, this.scsiId, this.lunno);
			ld.setMapFilter(df.partitionNo, this.channelId, this.scsiId, this.lunno);
		}else if(df.logicalVolumeId!=0&&device.getLv(df.logicalVolumeId)!=null){
			DummyLV lv = device.getLv(df.logicalVolumeId);
			lv.setMap(df.partitionNo, this.channelId, this.scsiId, this.lunno);
		}
    }
	
	/**
	 * Builds filters from filterObject entries. The logical drive id and logical volume id stay 0
	 * when the volume id matches neither, so addfilter mirrors nothing.
	 */
	public void addfilters_1(Vector dummyFilter){
		for(int i=0;i<dummyFilter.size();i++){
			filterObject tmpObj=(filterObject)dummyFilter.get(i);
			int tmpLdId=0,tmpLvId=0,tmpVolumeId=tmpObj.getLogicalVolumeId();
			long tmpSize=0;
			DummyLD tmpLd=device.getLd(tmpVolumeId);
			DummyLV tmpLv=device.getLv(tmpVolumeId);
			if(tmpLd!=null){
				tmpLdId=tmpVolumeId;
				tmpSize=(Long)tmpLd.getPartition().get(tmpObj.getPartitionNo());
			}else if(tmpLv!=null){
				tmpLvId=tmpVolumeId;
				tmpSize=(Long)tmpLv.getPartition().get(tmpObj.getPartitionNo());
			}
			DummyFilter df = new DummyFilter(tmpLdId, tmpLvId,tmpObj.getPartitionNo(),tmpObj.getSnapshotLVolId(), tmpSize,tmpObj.getName(), 
					tmpObj.getHostId(), tmpObj.getIdMask(), tmpObj.getIncludeMode(), tmpObj.getProtectMode(),tmpObj.isDataServiceAlloc());
			if(device.realDevice.isSupportNewFilter)
			{
				df.setActualLun(tmpObj.getActualLun());
			}
			addfilter(df);
		}
	}
	/**
	 * Builds filters from LunPackage entries. Size is 0 when the partition index is out of range
	 * or the volume is unknown.
	 */
	public void addfilters(Vector dummyFilter){
		for(int i=0;i<dummyFilter.size();i++){
			LunPackage tmpObj=(LunPackage)dummyFilter.get(i);
			int tmpLdId=0,tmpLvId=0,tmpVolumeId=tmpObj.getLogicalVolumeId();
			long tmpSize=0;
			DummyLD tmpLd=device.getLd(tmpVolumeId);
			DummyLV tmpLv=device.getLv(tmpVolumeId);
			if(tmpLd!=null){
				tmpLdId=tmpVolumeId;
				if(tmpObj.getPartitionNo()<tmpLd.getPartition().size())
					tmpSize=(Long)tmpLd.getPartition().get(tmpObj.getPartitionNo());
			}else if(tmpLv!=null){
				tmpLvId=tmpVolumeId;
				if(tmpObj.getPartitionNo()<tmpLv.getPartition().size())
					tmpSize=(Long)tmpLv.getPartition().get(tmpObj.getPartitionNo());
			}
			DummyFilter df = new DummyFilter(tmpLdId, tmpLvId,tmpObj.getPartitionNo(),tmpObj.getSnapshotLVolId(), tmpSize,tmpObj.getName(), 
					tmpObj.getHostId(), tmpObj.getIdMask(), tmpObj.getIncludeMode(), tmpObj.getProtectMode(),tmpObj.isDataServiceAlloc());
			// actualLun is copied only when the device supports the new filter format, and
			// otherwise stays -1.
			if(device.realDevice.isSupportNewFilter)
			{
				df.setActualLun(tmpObj.getActualLun());
			} 			
			addfilter(df);
		}
	}
    /**
     * Clears the host LUN on the real device first, sending -1 and the combined drive or volume
     * id. Only one of the two ids is nonzero for filters built here. If that call throws, the
     * method returns and leaves the local maps and the filter list unchanged.
     */
    public void removefilter(int host,int port,int lun,DummyFilter df){//delfilter
    	if(device.realDevice!=null){
    		try {
				device.realDevice.setHostLun(host, port, this.lunno,lun, -1, df.logicalDriveId+df.logicalVolumeId , df.partitionNo);
			} catch (Exception e) {
				Tool.printDebugMsg(e);
				e.printStackTrace();
				return;
			}
    	}
    	if(df.logicalDriveId!=0&&device.getLd(df.logicalDriveId)!=null){
			device.getLd(df.logicalDriveId).delMap(df.partitionNo,this.channelId, this.scsiId, this.lunno);
			device.getLd(df.logicalDriveId).delMapFilter(df.partitionNo,this.channelId, this.scsiId, this.lunno);
		}else if(df.logicalVolumeId!=0&&device.getLv(df.logicalVolumeId)!=null){
			device.getLv(df.logicalVolumeId).delMap(df.partitionNo,this.channelId, this.scsiId, this.lunno);
		}
		this.Filters.remove(df);
		// Removing the last filter unmaps the whole LUN.
		if(Filters.size()==0) remove();
	}
	public void remove(){//removedrive
		this.Filters.clear();
		this.logicalDriveID = 0;
		this.logicalVolumeID = 0;
		this.partitionno = -1;
		this.raidlvl = -1;
		this.size = -1;
		this.extended = false;
		this.mapped = false;
	}

	
	/**
	 * Applies only to extended LUNs. It is true when any filter has a null mask, or when its mask
	 * or host id equals the all-zero string.
	 */
	public boolean isReadOnlyMode(){
		if(!this.extended) return(false);
		for(int i=0;i<Filters.size();i++){
			DummyFilter df = (DummyFilter)Filters.get(i);
			if(df.hostidmask==null || df.hostidmask.equalsIgnoreCase("0000000000000000") || df.hostid.equalsIgnoreCase("0000000000000000")) return true;
		}
		return false;
	}
	
	//Whether mapped to 0000000000000000 or not
	public boolean isWildcardMapped()
	{
		// Relies on DummyFilter.isWildcard, so a host id that cannot be parsed also counts.
		if(!this.extended) return(false);
		for(int i=0;i<Filters.size();i++){
			DummyFilter df = (DummyFilter)Filters.get(i);
			if(df.isWildcard()) return true;
		}
		return false;
	}
}
