package veltevan;
import autoraidclass.Device;
import autoraidclass.concurrent.ConcurrentHashMap;
import autoraidclass.data.Channel;
import autoraidclass.data.DataManager;
import autoraidclass.data.LogicalDrive;
import autoraidclass.data.LogicalVolume;
import autoraidclass.data.LunPackage;
import autoraidclass.data.filterObject;
import autoraidclass.data.lunObject;
import autoraidclass.dataService.BAS;
import autoraidclass.dataService.BAT;
import autoraidclass.dataService.SAS;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observer;
import java.util.Vector;

import javax.swing.DefaultListModel;
import veltevan.job.JobCreater;

import tool.Tool;

public class DummyDevice implements Observer,JobCreater,SetTextCall {
	public Device realDevice;
	public ConcurrentHashMap LDs = new ConcurrentHashMap();
	public HashMap LVs = new HashMap();
	public HashMap HCs = new HashMap();
	public HashMap DCs = new HashMap();
	public HashMap RCs = new HashMap();
	public HashMap DRCs = new HashMap();
	public DefaultListModel lstmodChannelList = new DefaultListModel();
	public DefaultListModel lstmodfibreChannelList = new DefaultListModel();
	MainFrame mainFrame;
	private void initChannel() {
		int physicalChanid = 0;
		HashMap newDriveChannels = new HashMap();
		HashMap newHostChannels = new HashMap();
		HashMap newRemoteChannels = new HashMap();
		HashMap newRDriveChannels = new HashMap();
		DummyChannel newdummychannel;
		lstmodChannelList.removeAllElements();
		lstmodfibreChannelList.removeAllElements();
		for(Object obj:realDevice.dataManager.getEIObjects(10)){
		    Channel channel = (Channel)obj;
		    //只有是以太网的时候   判断是否是以太网的子接口
		    if(channel.getChannelType() == Channel.Network
			    &&(channel.getChannelMode()&1) == 0){
			// Network channels with mode bit 0 clear get no DummyChannel and land in no map.
			continue;
		    }else{
			newdummychannel =new  DummyChannel(channel,this);	
		    }
					//hostlun channel and device channel
					int chanmode = (int)channel.getChannelMode();
					// Type bit 0x40 is tested before any mode bit, so such a channel never reaches
					// the host or drive maps. Mode bit 0 clear sends it to newRDriveChannels, and
					// set sends it to newRemoteChannels.
					if((channel.getChannelType() & 0x40)>0){
					    if((chanmode &1) ==0){
					    newRDriveChannels.put(new Integer(channel.getPhysicalChannelNumber()), newdummychannel);
					}else{
					    newRemoteChannels.put(new Integer(channel.getPhysicalChannelNumber()), newdummychannel);
					}

				    }
				    else if (((chanmode & 1) == 1) && ((chanmode & 0x200) == 0)){
				        // Mode bit 0 set with bit 0x200 clear makes a host channel. A repeated
				        // physical number keeps the last channel.
				        physicalChanid = channel.getPhysicalChannelNumber();
					newHostChannels.put(new Integer(physicalChanid), newdummychannel);
				}else if (((chanmode & 1) == 0) && ((chanmode & 0x200) == 0)  && ((channel.getChannelType() != Channel.PATA) ||(channel.getChannelType() != Channel.SATA) || (channel.getChannelType() != Channel.SAS)) )
				{
				
					physicalChanid = channel.getPhysicalChannelNumber();
					newDriveChannels.put(new Integer(physicalChanid), newdummychannel);
				}
				  else if (((chanmode & 1) == 0) && ((chanmode & 0x200) == 0x200)) {
						// Mode bit 0 clear with bit 0x200 set shares DRCs with the 0x40 channels
						// whose bit 0 is clear.
						newRDriveChannels.put(new Integer(channel.getPhysicalChannelNumber()), newdummychannel);
					}
				
		    
		}
		// Clearing and refilling keeps the same public map objects, so any holder of DCs, HCs, RCs
		// or DRCs sees the new contents. The swap happens only after the whole scan, so a cast
		// failure mid-scan leaves the old maps untouched.
		DCs.clear();
			
		DCs.putAll(newDriveChannels);
		HCs.clear();
		HCs.putAll(newHostChannels);
		RCs.clear();
		RCs.putAll(newRemoteChannels);
		DRCs.clear();
		DRCs.putAll(newRDriveChannels);
	}

	/**
	 * Channels are built first because LUN setup walks HCs. Only the exact setting "true" selects
	 * initLun_1.
	 */
	public void initChannelAndLun(){
		initChannel();
		if(mainFrame.getSets("newLun").equals("true"))
			initLun_1();
		else
			initLun();
	}
	
	/**
	 * Entries whose snapshot volume id is -1 are not counted. An empty collection gives 0.
	 */
	public int getSnapshotFilterCount()
	{
		Collection col = realDevice.dataManager.getEIObjects(DataManager.LUN_FILTER);
		int snapshotFilterCount = 0;
		for(Object obj:col){
		    filterObject fo = (filterObject)obj;
		    if(fo.getSnapshotLVolId() != -1)
		    {
			snapshotFilterCount++;
		    }
		}
		return snapshotFilterCount;
	}
	
	/**
	 * A chaId of -1 is a wildcard that empties every mapping list on all LDs and LVs, and tidId
	 * and lun are then ignored. Otherwise entries are matched on elements 1, 2 and 3 only, so each
	 * must be an int[] of length 4 or more.
	 */
	public void removeLdLvMapInfo(int chaId, int tidId, int lun) {
		Iterator vecItr;
		for(Object obj :LDs.values()){
		    DummyLD dm = (DummyLD)obj;
		    if(chaId==-1){
			dm.partitionMapped.clear();
			dm.partitionMappedFilter.clear();
			
		    }else{
			// Removal goes through the iterator so the scan can continue after each hit.
			for(vecItr = dm.partitionMapped.iterator();vecItr.hasNext();){
			    int[] elem = (int[])vecItr.next();
			    if(elem[1] == chaId && elem[2]== tidId && elem[3] == lun)
				vecItr.remove();
			}
			
			for(vecItr = dm.partitionMappedFilter.iterator();vecItr.hasNext();){
			    int[] elem = (int[])vecItr.next();
			    if(elem[1] == chaId && elem[2]== tidId && elem[3] == lun)
				vecItr.remove();
			}
			
		    }

		}
		for(Object obj :LVs.values()){
		    DummyLV dm = (DummyLV)obj;
		    if(chaId==-1){
			dm.partitionMapped.clear();
			dm.partitionMappedFilter.clear();
			
		    }else{
			for(vecItr = dm.partitionMapped.iterator();vecItr.hasNext();){
			    int[] elem = (int[])vecItr.next();
			    if(elem[1] == chaId && elem[2]== tidId && elem[3] == lun)
				vecItr.remove();
			}
			
			for(vecItr = dm.partitionMappedFilter.iterator();vecItr.hasNext();){
			    int[] elem = (int[])vecItr.next();
			    if(elem[1] == chaId && elem[2]== tidId && elem[3] == lun)
				vecItr.remove();
			}
			
		    }

		}
	}
	/**
	 * This refreshes one host LUN on every channel whose modeOfHostOrDrive is 1. The slot and its
	 * LD/LV mapping are cleared first, then reloaded from getHostLun. An empty result leaves the
	 * slot empty.
	 */
	public void initLun(long hostChanId, long hostFibreId, long lun) {
		DummyChannel hc;
		DummySCSIID ssid;
		DummySCSIID pssid;
		Iterator itr;
		int hostchannel = 0;
		hostchannel = (int) hostChanId;
		int tidId = 0;
		int lunNum = (int) lun;
		ArrayList array = new ArrayList(HCs.values());
		for(int i=0;i<array.size();i++){
		    hc = (DummyChannel)array.get(i);
		   
		    // The target id is the channel's fibre id base plus the requested offset. For example,
		    // base 8 with hostFibreId 2 matches SCSI id 10.
		    int hostTid = hc.getFibreIdBase() + (int) hostFibreId;
		    	if(hc.modeOfHostOrDrive == 1){
		    primaryLoop:
		    for (itr = hc.pscsiid.values().iterator();itr.hasNext();) {
			pssid = (DummySCSIID) itr.next();
			// Slots run from 0 to maxlun inclusive. A lun outside that range matches nothing and
			// changes nothing.
			for (int i2 = 0; i2 <= DummySCSIID.maxlun; i2++) {
			    try {
				lunObject lo = null;
				if((hostchannel == hc.logicalNum) &&(hostTid==pssid.scsiid) && (lunNum ==i2)) {
				    pssid.dummylun[i2].remove();
				    removeLdLvMapInfo(hostchannel,hostTid,lunNum);
				    Vector v = realDevice.getHostLun(hostchannel, hostTid,lunNum);
				    if(v.size()>0){
					LunPackage temp = (LunPackage)v.get(0);
					// Type 0 takes only the first package. Type 2 replaces the filters with the
					// whole vector. Any other type leaves the slot empty.
					switch (temp.getPackageType()) {
				        case 0:
					    pssid.dummylun[i2].add(temp);
					    break;
					case 2:
					    pssid.dummylun[i2].Filters.clear();
					    pssid.dummylun[i2].addfilters(v);
					    break;
					default:
					    break;
					}
				    }
				    
				    // This ends the primary scan only; secondary ids are still checked. An id
				    // present in both tables has both slots refreshed.
				    break primaryLoop;
				}
			    } catch (Exception e) {
				Tool.printDebugMsg(e);
				e.printStackTrace();
			    }
			}
		    }
		    
		    secondaryLoop:
		    for (itr = hc.sscsiid.values().iterator();itr.hasNext();) {
			ssid = (DummySCSIID) itr.next();
			for (int i2 = 0; i2 <= DummySCSIID.maxlun; i2++) {
			    try {
				lunObject lo = null;
				if((hostchannel == hc.logicalNum) &&(hostTid==ssid.scsiid) && (lunNum ==i2)) {
				    ssid.dummylun[i2].remove();
				    removeLdLvMapInfo(hostchannel,hostTid,lunNum);
				    Vector v = realDevice.getHostLun(hostchannel, hostTid,lunNum);
				    if(v.size()>0){
					LunPackage temp = (LunPackage)v.get(0);
					switch (temp.getPackageType()) {
				        case 0:
					    ssid.dummylun[i2].add(temp);
					    break;
					case 2:
					    ssid.dummylun[i2].Filters.clear();
					    ssid.dummylun[i2].addfilters(v);
					    break;
					default:
					    break;
					}
				    }

				    
				    break secondaryLoop;
				}
			    } catch (Exception e) {
				Tool.printDebugMsg(e);
				e.printStackTrace();
			    }
			}
		    }
		}
		}
	}
	
	/**
	 * Same addressing as initLun, but it is gated by isHostChannel(). Each resolved object is also
	 * appended to the lists returned by getEIObjects.
	 */
	public void initLun_1(long hostChanId, long hostFibreId, long lun) {
		DummyChannel hc;
		DummySCSIID ssid;
		DummySCSIID pssid;
		Iterator itr;
		int hostchannel = 0;
		hostchannel = (int) hostChanId;
		int tidId = 0;
		int lunNum = (int) lun;
		Vector lf = null;
		ArrayList hostLunMap = realDevice.dataManager.getEIObjects(DataManager.HOST_LUN_MAP);
		ArrayList lunFilter = realDevice.dataManager.getEIObjects(DataManager.LUN_FILTER);

		ArrayList array = new ArrayList(HCs.values());
		for(int i=0;i<array.size();i++){
		    hc = (DummyChannel)array.get(i);
		    int hostTid = hc.getFibreIdBase() + (int) hostFibreId;
		    if(hc.isHostChannel()){
		    primaryLoop:
		    for (itr = hc.pscsiid.values().iterator();itr.hasNext();) {
			pssid = (DummySCSIID) itr.next();
			for (int i2 = 0; i2 <= DummySCSIID.maxlun; i2++) {
			    try {
				lunObject lo = null;
				if((hostchannel == hc.logicalNum) &&(hostTid==pssid.scsiid) && (lunNum ==i2)) {
				    pssid.dummylun[i2].remove();
				    removeLdLvMapInfo( hostchannel, hostTid, lunNum);
				    lf = realDevice.getHostLun_1(hostchannel, hostTid,lunNum);
				    for(int j=0;j<lf.size();j++){
					if(lf.elementAt(j) instanceof lunObject) {
					    lunObject tmp = (lunObject)lf.elementAt(j);
					    // The LD lookup goes first and the LV is the fallback. If neither exists,
					    // the exception is caught per LUN index, and the rest of this LUN's
					    // entries are skipped.
					    LogicalDrive ld = realDevice.getLogicalDriveObject(tmp.getLogicalVolumeId());
					    long size=-1;
					    if(ld!=null){
					    	// The third argument is column 1 of the partition's row. The first
					    	// argument is true for primary ids and false for secondary ids.
					    	tmp.setParams(true,true, ld.partitionData[tmp.getPartitionNo()][1]);
					    }
					    else{
					    	LogicalVolume lv = realDevice.getLogicalVolumeObject(tmp.getLogicalVolumeId());
					    	tmp.setParams(true,false, lv.partitionData[tmp.getPartitionNo()][1]);
					    }
					    hostLunMap.add(tmp);
					    pssid.dummylun[i2].add_1(tmp);
					}
					else if(lf.elementAt(j) instanceof filterObject){
					    int tmpLdLvId = -1;
					    int tmpPartNo = -1; 
					    int tmpPartTag=-1;
					    filterObject tmp = (filterObject)lf.elementAt(j);
					    tmpLdLvId = tmp.getLogicalVolumeId();
					    tmpPartNo = tmp.getPartitionNo();
					    
					    
					    // Ids 0 and -1 both take the snapshot path. If no BAT/BAS pair matches,
					    // the id stays 0 or -1. With -1 the filter is dropped below, and with 0
					    // the lookup goes on with id 0.
					    if (tmpLdLvId == 0 || tmpLdLvId==-1){
					    	// resolve the snapshot's source LD/LV and partition tag through its BAT and BAS
					    	long v0 = tmp.getSnapshotLVolId();
					    	BAS v1=null;
					    	BAT tmpBat = null;
				   			Iterator batItr = realDevice.dataManager.getEIObjects(23).iterator();
				   			batLoop:
				   			while(batItr.hasNext()){
				   				tmpBat = (BAT)batItr.next();
				   				System.out.println("bat.get="+tmpBat.getBATUid()+" bat_id="+v0);
				   				if(tmpBat.getBATUid() == v0){
				   					Iterator itr1=realDevice.dataManager.getEIObjects(22).iterator();
				   					while(itr1.hasNext()){
				   						v1=(BAS)itr1.next();
				   						if(v1.getBASUid()==tmpBat.getBASUid()){
				   							tmpLdLvId=v1.getLdLvId();
				   							tmpPartTag=v1.getPartitionTag();
				   							
				   							// This stops at the first BAS match. A BAT whose uid
				   							// matches but has no matching BAS lets the outer loop
				   							// keep scanning later BATs.
				   							break batLoop;
				   						}
				   					}
				   				}
				   			}

					    	
					    }
					    
					    if(tmpLdLvId  != -1){
					    	LogicalDrive ld = realDevice.getLogicalDriveObject(tmpLdLvId);
					    	long size=-1;
					    	if(ld!=null){
					    		// A partition number of -1 is derived from the BAS partition tag.
					    		// The tag is still -1 when no BAS was found.
					    		if(tmpPartNo==-1)  tmpPartNo= ld.partTag2partIdx(tmpPartTag);
					    		tmp.setParams(true,true,ld.partitionData[tmpPartNo][1]);
					    	}
					    	else{
					    		LogicalVolume lv = realDevice.getLogicalVolumeObject(tmpLdLvId);
					    		if(tmpPartNo==-1) tmpPartNo = lv.partTag2partIdx(tmpPartTag);
					    		tmp.setParams(true,false, lv.partitionData[tmpPartNo][1]);
					    	}
					    	lunFilter.add(tmp);
					    	// Each accepted filter clears the slot and re-adds the whole vector,
					    	// lunObjects included. The slot's final filters therefore come from
					    	// the last pass only.
					    	pssid.dummylun[i2].Filters.clear();
					    	pssid.dummylun[i2].addfilters_1(lf);
					    }
					}
				    }
				    
				    break primaryLoop;
				}
			    } catch (Exception e) {
				Tool.printDebugMsg(e);
				e.printStackTrace();
			    }
			}
		    }
		    
		    secondaryLoop:
		    for (itr = hc.sscsiid.values().iterator();itr.hasNext();) {
			ssid = (DummySCSIID) itr.next();
			for (int i2 = 0; i2 <= DummySCSIID.maxlun; i2++) {
			    try {
				lunObject lo = null;
				if((hostchannel == hc.logicalNum) &&(hostTid==ssid.scsiid) && (lunNum ==i2)) {
				    ssid.dummylun[i2].remove();
				    removeLdLvMapInfo(hostchannel,hostTid,lunNum);
				    Vector v = realDevice.getHostLun(hostchannel, hostTid,lunNum);
				    for(int j=0;j<v.size();j++){
					if(v.elementAt(j) instanceof lunObject) {
					    lunObject tmp = (lunObject)v.elementAt(j);
					    LogicalDrive ld = realDevice.getLogicalDriveObject(tmp.getLogicalVolumeId());
					    long size=-1;
					    if(ld!=null){
					    	tmp.setParams(false,true, ld.partitionData[tmp.getPartitionNo()][1]);
					    }
					    else{
					    	LogicalVolume lv = realDevice.getLogicalVolumeObject(tmp.getLogicalVolumeId());
					    	tmp.setParams(false,false, lv.partitionData[tmp.getPartitionNo()][1]);
					    }
					    
					    hostLunMap.add(tmp);
					    ssid.dummylun[i2].add_1(tmp);
					}
					else if(v.elementAt(j) instanceof filterObject){
					    int tmpLdLvId = -1;
					    int tmpPartNo = -1;
					    int tmpPartTag=-1;
					    filterObject tmp = (filterObject)v.elementAt(j);
					    tmpLdLvId = tmp.getLogicalVolumeId();
					    tmpPartNo = tmp.getPartitionNo();
					    if (tmpLdLvId == 0 || tmpLdLvId==-1){
					    	// resolve the snapshot's source LD/LV and partition tag through its BAT and BAS
					    	long v0 = tmp.getSnapshotLVolId();
					    	BAS v1=null;
					    	BAT tmpBat = null;
				   			Iterator batItr = realDevice.dataManager.getEIObjects(23).iterator();
				   			batLoop:
				   			while(batItr.hasNext()){
				   				tmpBat = (BAT)batItr.next();
				   				System.out.println("bat.get="+tmpBat.getBATUid()+" bat_id="+v0);
				   				if(tmpBat.getBATUid() == v0){
				   					Iterator itr1=realDevice.dataManager.getEIObjects(22).iterator();
				   					while(itr1.hasNext()){
				   						v1=(BAS)itr1.next();
				   						if(v1.getBASUid()==tmpBat.getBASUid()){
				   							tmpLdLvId=v1.getLdLvId();
				   							tmpPartTag=v1.getPartitionTag();
				   							break batLoop;
				   						}
				   					}
				   				}
				   			}

					    	
					    }				
					    if(tmpLdLvId != -1){
					    LogicalDrive ld = realDevice.getLogicalDriveObject(tmpLdLvId);
					    long size=-1;
					    if(ld!=null){
					    	if(tmpPartNo==-1)  tmpPartNo= ld.partTag2partIdx(tmpPartTag);
					    	tmp.setParams(false,true,ld.partitionData[tmpPartNo][1]);
					    }
					    else{
					    	LogicalVolume lv = realDevice.getLogicalVolumeObject(tmpLdLvId);
					    	if(tmpPartNo==-1)   tmpPartNo = lv.partTag2partIdx(tmpPartTag);
					    	tmp.setParams(false,false, lv.partitionData[tmpPartNo][1]);
					    }
					    lunFilter.add(tmp);
					    ssid.dummylun[i2].Filters.clear();
					    ssid.dummylun[i2].addfilters_1(v);
					    }
					}
				    }
				    
				    break secondaryLoop;
				}
			    } catch (Exception e) {
				Tool.printDebugMsg(e);
				e.printStackTrace();
			    }
			}
		    }
		    }
		}
	}

	/**
	 * This is a full rebuild of every slot on every host channel. A failure in initAllHostLuns is
	 * only printed, and the rebuild goes on with whatever the data manager holds.
	 */
	public void initLun_1(){
		DummyChannel hc;
		DummySCSIID ssid;
		DummySCSIID pssid;
		Iterator itr;
		
		try {
		    realDevice.initAllHostLuns();
		} catch (Exception e) {
		    e.printStackTrace();
		}
		
		ArrayList array = new ArrayList(HCs.values());
		ArrayList hostLunMap = realDevice.dataManager.getEIObjects(DataManager.HOST_LUN_MAP);
		ArrayList lunFilter = realDevice.dataManager.getEIObjects(DataManager.LUN_FILTER);
		// This runs once before any slot is refilled, so no mapping entry from the previous state
		// survives.
		removeLdLvMapInfo(-1, -1, -1);
		for(int i=0;i<array.size();i++){
		    hc = (DummyChannel)array.get(i);
		    if(hc.isHostChannel()){
		    for (itr = hc.pscsiid.values().iterator();itr.hasNext();) {
			pssid = (DummySCSIID) itr.next();
			for (int i2 = 0; i2 <= DummySCSIID.maxlun; i2++) {
			    		pssid.dummylun[i2].remove();
					pssid.dummylun[i2].Filters.clear();
				    for(Object obj:hostLunMap){
					lunObject tmp = (lunObject)obj;;
					if(tmp.isPrimary()&&(tmp.getChannelNum() == hc.logicalNum)&&(tmp.getScsiID()==pssid.scsiid) && (tmp.getLunNum() == i2) ){
					    pssid.dummylun[i2].add_1(tmp);
					}
				    }
				    Vector filterTmpV = new Vector();
				    for(Object obj:lunFilter){
					filterObject tmp = (filterObject)obj;;
					if(tmp.isPrimary()&&(tmp.getChannelNum() == hc.logicalNum)&&(tmp.getScsiID()==pssid.scsiid) && (tmp.getLunNum() == i2) ){
					    filterTmpV.add(tmp);
					}
				    }
				    // The vector is passed even when empty, so a slot with no matching filters
				    // ends with none.
				    pssid.dummylun[i2].addfilters_1(filterTmpV);				    
			}

		    }
		    
		    for (itr = hc.sscsiid.values().iterator();itr.hasNext();) {
			ssid = (DummySCSIID) itr.next();
			for (int i2 = 0; i2 <= DummySCSIID.maxlun; i2++) {
				  ssid.dummylun[i2].remove();
				  ssid.dummylun[i2].Filters.clear();
				 for(Object obj:hostLunMap){
				 	lunObject tmp = (lunObject)obj;
					if(tmp.isPrimary()&&(tmp.getChannelNum() == hc.logicalNum)&&(tmp.getScsiID()==ssid.scsiid) && (tmp.getLunNum() == i2)){
					    ssid.dummylun[i2].add_1(tmp);
					}
				    }
				  Vector filterTmpV = new Vector();
				    for(Object obj:lunFilter){
					filterObject tmp = (filterObject)obj;;
					if(tmp.isPrimary()&&(tmp.getChannelNum() == hc.logicalNum)&&(tmp.getScsiID()==ssid.scsiid) && (tmp.getLunNum() == i2) ){
					    filterTmpV.add(tmp);
					}
				    }
				    
				    ssid.dummylun[i2].addfilters_1(filterTmpV);
			}
		    }
		    }
		}
	}
	
}
