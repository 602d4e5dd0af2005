package veltevan;

import autoraidclass.AgentException;
import autoraidclass.EIException;
import autoraidclass.dataService.BAS;
import autoraidclass.dataService.BAT;
import autoraidclass.dataService.SAS;
import autoraidclass.dataService.SMP;
import autoraidclass.dataService.dataServiceCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import veltevan.snapshot.SnapshotComparator;
import veltevan.tool.ToolLib;

public class DummyBAS {
    private BAS realBAS;
    DummyDevice dummyDevice;
    boolean dummyMode;


    public static final int CODE_ALLOW=1,
                            CODE_MAPPED=2,
                            CODE_NO_BAT=3,
                            CODE_REACH_MAX_BAT_CNT=4,
                            CODE_LDLV_FATAL_FAIL=5,
                            CODE_HAS_ACTIVATED_BAT_MEMBER=6,
                            CODE_DEST_NOT_SYNC_SPLIT=7,
                            CODE_ROLLBACK_IN_PROGRESS=8,
    					CODE_DENY=255;
    
    public boolean deleting=false;
    /**
     * The constructor blocks, polling every 500 ms, until the device finishes creating the BAS.
     */
    public static DummyBAS create(long sasId,long affAOEUID,long affLogicalMediaId,int ldlvid,int type,int grade,int ldlvno,DummyDevice device) throws AgentException, EIException{
        return new DummyBAS(device,device.realDevice.createAndGetBAS(sasId,ldlvid,type,grade,ldlvno));
    }
    
    public DummyBAS(DummyDevice device,BAS bas) throws AgentException, EIException{
        this.dummyDevice=device;
        this.dummyMode=device.mainFrame.dummyMode;
    	
        // Must be set before polling, because getRealBAS reads this field.
        setRealBAS(bas);
    	// Stays 0 if the BAS was already created, so no progress message is shown in that case.
    	int polling_count=0;
    	// state 0: the BAS is still being created
    	while(getRealBAS().getCreatDeletState()==0){
    		polling_count=getRealBAS().getCompletePercentage();
    		device.mainFrame.m_freezeDlg.setMsg(
    				device.mainFrame.getProperty("operateSnapShot_creatingBAS")+" ("+polling_count+"%)");
    		try {
				// An interrupt is only printed and polling goes on; the loop ends only when the
				// state leaves 0.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			System.out.println("polling bas creation ...");
			System.out.println("SAS id:"+bas.getSASIdString()+" bas id:"+bas.getBASIdString());
			getRealBAS().device.updateBAS(bas, false);
    	}
    	// The 100% message is shown only when the last poll reported non-zero progress; a BAS that
    	// was never polled, or was last polled at 0%, skips it.
    	if (polling_count!=0)
    	device.mainFrame.m_freezeDlg.setMsg(
				device.mainFrame.getProperty("operateSnapShot_creatingBAS")+" (100%)");
        // Registered only after creation completes, keyed by the lower-case hex form of the UID.
        device.BASs.put(Long.toHexString(getRealBAS().getBASUid()), this);
    
    }
    
    public DummyBAS update() throws AgentException, EIException{
    	// In dummy mode nothing is refreshed and the table is not notified.
    	if (dummyMode)
    		return this;
    	getRealBAS().device.refreshEIObjectData(getRealBAS());
    	dummyDevice.getDefaultTableModelBAS().fireTableDataChanged();
    	return this;
    }
    
    public void bringOnline() throws AgentException, EIException{
    	getRealBAS().bringOnline();
    	update();
    }
    
    public boolean isLDLVFail(){
    	// If the id matches no local LD or LV, the owning SAS is checked, and then the SAS of the
    	// owning virtual volume.
    	Object ldlv=this.getLdLv(getRealBAS().getLdLvId());
    	if (ldlv!=null){
    		if (ldlv instanceof DummyLD){
    			if (((DummyLD)ldlv).isFatalFail())
    				return true;
    		} else if (ldlv instanceof DummyLV){
    			if (((DummyLV)ldlv).isFatalFail())
    				return true;
    		}
    		
    	} else {
        	if (this.getRealBAS().getOwnSAS().isLDLVFail())
        		return true;
        	BAT vv=this.getRealBAS().getOwnVV();
        	if (vv!=null && vv.isVirtualVolume()){
        	   if (vv.getOwnSAS().isLDLVFail())
           		return true;
        	}
    	}
    	return false;
    }
    
    public boolean isLDLVShutdown(){
    	Object ldlv=this.getLdLv(getRealBAS().getLdLvId());
    	if (ldlv!=null){
    		if (ldlv instanceof DummyLD){
    			if (((DummyLD)ldlv).isShutdown())
    				return true;
    		} else if (ldlv instanceof DummyLV){
    			if (((DummyLV)ldlv).getRealLV().isShutdown())
    				return true;
    		}
    		
    	} else {
        	if (this.getRealBAS().getOwnSAS().isLDLVShutdown())
        		return true;
        	BAT vv=this.getRealBAS().getOwnVV();
        	if (vv!=null && vv.isVirtualVolume()){
        	   if (vv.getOwnSAS().isLDLVShutdown())
           		return true;
        	}
    	}
    	return false;
    }
    
    public void recover() throws AgentException, EIException{
    	getRealBAS().recover();
    	update();
    }
    
    public void crearSuspectData() throws AgentException, EIException{
    	getRealBAS().clearSuspectData();
    	update();
    }
    
    public void recoverOwnedSAS() throws AgentException, EIException{
    	getRealBAS().recoverOwnedSAS();
    	update();
    }
    
    public void crearSuspectDataOwnedSAS() throws AgentException, EIException{
    	getRealBAS().clearSuspectDataOwnedSAS();
    	update();
    }
    
    /**
     * Local use means a virtual-snapshot BAS that serves neither an async volume pair nor an async
     * take.
     */
    public boolean isBASForLocalUse(){
    	return this.getRealBAS().isBASForVirtualSnapshot()&&!this.getRealBAS().isBASForVolPairAsync()&&!this.getRealBAS().isBASForAsyncTakeSI();
    }
    
    /**
     * True when a rollback pair (EI objects of type 32) targets a virtual volume whose UID equals
     * this BAS's affLogicalMediaId and has not finished syncing.
     */
    public boolean rollBack(){
    	ArrayList<SMP> al=new ArrayList<SMP>(this.dummyDevice.realDevice.dataManager.getEIObjects(32));
    	for (SMP pair:al){
    		if (ToolLib.isRollBack(this.dummyDevice.mainFrame, pair)){
    			BAT foundVV=null;
    			
				foundVV=pair.device.getVirtualVolObject(pair.destinationSMS.getAffLogicalMediaId());
				
    			if (foundVV!=null){
    				if (foundVV.getBATUid()==this.getRealBAS().getAffLogicalMediaId()){
            			if (!pair.syncComplete()){
            				return true;
            			}	
            		}
    				
    			}
    		}
			
		}
    	return false;
    }
    
    /**
     * Uses the same match as rollBack and returns the first such pair, or null.
     */
    public SMP getVolPair(){
    	ArrayList<SMP> al=new ArrayList<SMP>(this.dummyDevice.realDevice.dataManager.getEIObjects(32));
    	for (SMP pair:al){
    		if (ToolLib.isRollBack(this.dummyDevice.mainFrame, pair)){
    			BAT foundVV=null;
    			
				foundVV=pair.device.getVirtualVolObject(pair.destinationSMS.getAffLogicalMediaId());
				
    			if (foundVV!=null){
    				if (foundVV.getBATUid()==this.getRealBAS().getAffLogicalMediaId()){
            			if (!pair.syncComplete()){
            				return pair;
            			}	
            		}
    				
    			}
    		}
			
		}
    	return null;
    }
    
    public String getMountStateString(){
    	String ret="";
    	SMP pair=null;
    	// Short-circuit evaluation assigns pair only when a rollback is in progress, so pair is
    	// non-null inside the branch.
    	if (rollBack() && (pair=getVolPair())!=null){
    		ret=dummyDevice.mainFrame.getProperty("configSnapshot_rollback")+" ("+pair.getSyncCompletePercentage()+"%)";
    	} else {
            // Every known state leaves a trailing comma; an unknown state gives an empty string.
            switch (getRealBAS().getMountState()) {
	            case 0: // mount in progress
	            	ret+=dummyDevice.mainFrame.getProperty("configSnspshot_sasMountStateInProgress")+",";
	                break;
	            case 1: // mount succeeded
	            	ret+=dummyDevice.mainFrame.getProperty("configSnspshot_sasMountStateSucceeded")+",";
	                break;
	            case 2: // mount failed
	            	ret+=dummyDevice.mainFrame.getProperty("configSnspshot_sasMountStateFailed")+",";
	                break;
	            case 3: // data suspect
	            	ret+=dummyDevice.mainFrame.getProperty("configSnspshot_sasMountStateDataSuspect")+",";
	                break;
	            default:
	                break;
            }
    	}
		return ret;
    }
    
    public int getMountState(){
        return getRealBAS().getMountState();
    }
    
    public void createBAT() throws AgentException, EIException{
    	new DummyBAT(this.dummyDevice,this.dummyDevice.realDevice.createAndGetBAT(this.getRealBAS().getBASUid(), 0));
    }
    
    public void createBAT(boolean z) throws AgentException, EIException{
    	 new DummyBAT(this.dummyDevice,this.dummyDevice.realDevice.createAndGetBAT(this.getRealBAS().getBASUid(), 0),z);
    }
    
    /**
     * The last snapshot is kept when its actual activation time is 0. The multi-delete flags
     * depend on the count taken before the loop.
     */
    public void setBASReset() throws AgentException, EIException {
    	dummyDevice.initDummyBAT();
    	ArrayList<DummyBAT> bats=this.getBelongBAT();
		int batcount=bats.size();
		for(int i=0;i<bats.size();i++){
			DummyBAT batel=bats.get(i);
			if (i==bats.size()-1 && batel.getRealBAT().getActActualTime()==0){
				break;
			}
			if (batcount>1)
				batel.duringMultiDelMe(true,true);
			else 
				batel.duringMultiDelMe(false,false);
		}
		dummyDevice.mainFrame.m_freezeDlg.setVisible(false);
		
		
    }
	
	public DummySAS getOwnSAS(){
		// Matched by SAS id string; null if no SAS matches.
		for (DummySAS sas:dummyDevice.SASs.values()){
			if (sas.getRealSAS().getSASIdString().equals(this.getRealBAS().getSASIdString()))
				return sas;
		}
		return null;
	}
	
	public String getStatusString() {
		String status="";
            if (getRealBAS().isOnline()) status+=dummyDevice.mainFrame.getProperty("configSnapshot_sasStatusOnline")+",";
            else status+=dummyDevice.mainFrame.getProperty("configSnapshot_sasStatusOffline")+",";
            if (getRealBAS().isInconsistencies()) status+=dummyDevice.mainFrame.getProperty("configSnapshot_sasStatusInconsistencies")+",";
            if (getRealBAS().isRecoveredButDataSuspected()) status+=dummyDevice.mainFrame.getProperty("configSnapshot_sasStatusInconsistenciesRecovered")+",";
        
        return status;
    }
	
	public void delMe() throws AgentException, EIException{
		dummyDevice.mainFrame.m_freezeDlg.setMsg(dummyDevice.mainFrame.getProperty("operateSnapShot_deletingBAS"));
        dummyDevice.initDummyBAT();
        ArrayList<DummyBAT> bats=this.getBelongBAT();
        int batcount=bats.size();
        
        // Snapshots are deleted and dropped from the BAT table before the BAS itself is deleted on
        // the device.
        for(int i=0;i<bats.size();i++){
        	DummyBAT batel=bats.get(i);
			if (batcount>1)
				batel.duringMultiDelMe(true,true);
			else 
				batel.duringMultiDelMe(false,false);
				// Rows are walked from the end so that removeRow does not shift rows that are
				// still to be visited.
				for (int k=dummyDevice.tabmodBAT.getRowCount()-1;k>=0;k--){
					DummyBAT bat=(DummyBAT)dummyDevice.tabmodBAT.getValueAt(k, 0);
					if (bat.getRealBAT().getBATUid()==batel.getRealBAT().getBATUid())
						dummyDevice.tabmodBAT.removeRow(k);
				}
			
		}
        // Set before the device call and cleared again if it throws, so a failed delete does not
        // leave the BAS marked as deleting.
        this.deleting=true;
        try {
        	getRealBAS().delMe();
		}catch (AgentException e){
			deleting=false;
			throw e;
		}catch (EIException e) {
			deleting=false;
			throw e;
		}
        for (int i=dummyDevice.tabmodBasBelongSas.getRowCount()-1;i>=0;i--){
			DummyBAS bas=(DummyBAS)dummyDevice.tabmodBasBelongSas.getValueAt(i, 0);
			if (bas.getRealBAS().getBASUid()==this.getRealBAS().getBASUid())
				dummyDevice.tabmodBasBelongSas.removeRow(i);
		}
        for (int i=dummyDevice.tabmodBAS.getRowCount()-1;i>=0;i--){
			DummyBAS bas=(DummyBAS)dummyDevice.tabmodBAS.getValueAt(i, 0);
			if (bas.getRealBAS().getBASUid()==this.getRealBAS().getBASUid())
				dummyDevice.tabmodBAS.removeRow(i);
		}
	}
	
	public int getGlobalMaxActBATCount(){
		// Throws if the global attribute is missing or is not an integer.
		return Integer.parseInt(dummyDevice.realDevice.dataManager.getEIObjectsInMap(24).get(dataServiceCode.GlobalAttribute[1]).toString());
	}
	
	
	/**
	 * Snapshots already being deleted are excluded; the result is sorted by batIndex.
	 */
	public ArrayList<DummyBAT> getBelongBAT(){
		ArrayList<DummyBAT> ret=new ArrayList<DummyBAT>();
		for (DummyBAT bat:dummyDevice.BATs.values()){
			if (bat.getRealBAT().getBASUid()==this.getRealBAS().getBASUid() && (!bat.deleting))
				ret.add(bat);
		}
		Collections.sort(ret,new SnapshotComparator("batIndex"));
		return ret;
	}
	
	public int getActivedBATCount(){
		int cnt=0;
		ArrayList<DummyBAT> als=getBelongBAT();
		for (int i=0;i<als.size();i++){
			DummyBAT bat=als.get(i);
			// A snapshot counts as active if it is active now or has a non-zero actual activation
			// time.
			if (bat.getRealBAT().isActive() || bat.getRealBAT().getActActualTime()>0)
					cnt++;
		}
		return cnt;
	}
	
	public Object getLdLv(int id){	    	    
	    Object ret=null;
		// LDs are searched first, so an id that matches both an LD and an LV returns the LD; null
		// when neither matches.
		for (DummyLD mld:dummyDevice.LDs.values()){
	    	if (mld.getId()==id){
	    		ret=mld;
	    		break;
	    	}
	    }
	    if (ret==null){
	    	for (DummyLV mlv:dummyDevice.LVs.values()){
	    		if (mlv.getId()==id){
	    			ret=mlv;
	    			break;
	    		}
	    	}
	    }    
	    return ret;
	}
	
	/**
	 * The op name is compared ignoring case; any op other than delete or takeSnapshot returns
	 * CODE_ALLOW.
	 */
	public int getCodeOfCanDoOp(String ops){
		ArrayList<DummyBAT> al=getBelongBAT();
		if (ops.equalsIgnoreCase("delete")){
			if (rollBack())
				return CODE_ROLLBACK_IN_PROGRESS;
			if (al.size()!=0){
    			int activedBAT=0;;
    			for (DummyBAT bat:al){
    				if (bat.getRealBAT().isActive() || bat.getRealBAT().getActActualTime()!=0)
    					activedBAT++;
    			}
    			if (activedBAT>0)
    				return DummyBAS.CODE_HAS_ACTIVATED_BAT_MEMBER;
			}
			for (int i=0;i<al.size();i++){
    			DummyBAT ele=al.get(i);
    			if (i==al.size()-1 && ele.getRealBAT().getActActualTime()!=0){
    				return CODE_ALLOW;
    			}
    			
    			// Only CODE_MAPPED from a snapshot blocks the delete; any other per-snapshot code
    			// is ignored.
    			int ret=ele.getCodeOfCanDoOp("delete");
    			if (ret==CODE_MAPPED){
    				return CODE_MAPPED;
    			}
    		}
		} else if (ops.equalsIgnoreCase("takeSnapshot")){
			if (rollBack())
				return CODE_ROLLBACK_IN_PROGRESS;
			// A fatal failure of the virtual volume's LD/LV is reported before the snapshot limit
			// is checked.
			BAT vv=this.getRealBAS().getOwnVirtualVolume();
			if (vv!=null){
                // check whether the ldlv of the virtual volume has failed
				SAS srs=vv.getOwnSAS();
				if (srs!=null){
					if (srs.isLDLVFail()){
						return CODE_LDLV_FATAL_FAIL;
					}
				}
			}									
			int maxbat=getRealBAS().getMaximumNumOfBAT();
			int cntbat=getActivedBATCount();
			// The limit is reached when the active count equals the BAS maximum.
			if (cntbat>=maxbat){
				return CODE_REACH_MAX_BAT_CNT;
			}
		} 
		return CODE_ALLOW;
	}
	
	/**
	 * Each entry is {physical channel, SCSI id, LUN number, filter index}, with -1 as the filter
	 * index for a non-extended LUN.
	 */
	public Vector<int[]> getLunMap(){
		Vector<int []> ret=new Vector<int[]>();
	    for(Iterator<Map.Entry<Integer,DummyChannel>>it=dummyDevice.HCs.entrySet().iterator();it.hasNext();){
	        Map.Entry<Integer,DummyChannel> entry=it.next();
	        DummyChannel ch=entry.getValue();
	        if(ch.pscsiid.isEmpty()&&ch.sscsiid.isEmpty()) 
	        	continue;
	        DummySCSIID []pscsiids=new DummySCSIID[ch.pscsiid.size()];
	        DummySCSIID []sscsiids=new DummySCSIID[ch.sscsiid.size()];
	        ch.pscsiid.values().toArray(pscsiids);
	        ch.sscsiid.values().toArray(sscsiids);
	        // Primary SCSI ids come first, then secondary ones, offset by the primary count.
	        for(int i=0;i<ch.pscsiid.size()+ch.sscsiid.size();i++){
	            DummySCSIID scsiid;
	            if(i<ch.pscsiid.size()) 
	            	scsiid=pscsiids[i];
	            else 
	            	scsiid=sscsiids[i-ch.pscsiid.size()];
	            
		        // The LUN range includes maxlun.
		        for (int lunbg = DummySCSIID.lowlun; lunbg <= DummySCSIID.maxlun; lunbg++) {
		            DummyLun lun=scsiid.dummylun[lunbg];
		            if (lun.mapped){
		            	if (!lun.extended){
		    	            if ((lun.logicalDriveID==this.getRealBAS().getLdLvId() || lun.logicalVolumeID==this.getRealBAS().getLdLvId())&& lun.partitionno==this.getRealBAS().getPartitionIndex()){
		    	            	int []lunid={ch.getChannelPhysicalNum(),scsiid.scsiid,lun.lunno,-1};
		    	            	ret.add(lunid);
		    	            }
		            	}else {
		            		int filterno=0;
		            		for(DummyFilter filter:lun.Filters){
		            			if ((filter.logicalDriveId==(this.getRealBAS().getLdLvId()) || filter.logicalVolumeId==(this.getRealBAS().getLdLvId()))&& filter.partitionNo==this.getRealBAS().getPartitionIndex()){
		            				// skip filters that belong to this BAS's own snapshots
		            				ArrayList<DummyBAT> al=this.getBelongBAT();
			            			boolean needAdd=true;
			            			for (int 	m=0;m<al.size();m++){
			            				DummyBAT bat=al.get(m);
			            				if (filter.snapshotLVolId==bat.getRealBAT().getBATUid()){
			            					needAdd=false;
			            					break;
			            				}
			            			}
			            			if (needAdd){
			            				int []lunid={ch.getChannelPhysicalNum(),scsiid.scsiid,lun.lunno,filterno};
			            				ret.add(lunid);
			            			}
		            			}
		            			// Every filter advances the index, whether or not it matched, so
		            			// the index is the filter's position in lun.Filters.
		            			filterno++;
		            		}
		            	}
		 
		            }
		            	
		           
		        }
	
	        }
	    }
	    return ret;
	}

	
	public void setRealBAS(BAS realBAS) {
		this.realBAS = realBAS;
	}

	/**
	 * Re-fetches the BAS from its device by UID on every call so callers see the device's current
	 * object. Any exception or null result falls back to the stored reference, which may be stale.
	 */
	public BAS getRealBAS() {
		BAS ret=null;
		try{
			ret=realBAS.device.getBASObject(realBAS.getBASUid());
		} catch (Exception e){
			// fall back to the stored object
		}
		if (ret!=null)
			return ret;
		return realBAS;
	}
	
	
}
