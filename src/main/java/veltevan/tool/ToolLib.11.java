/*
 * Static helpers for data-service work on the RAID device shown by the MainFrame's current device.
 * They check volume mirror pair limits and licenses before a pair is created, build and grow
 * virtual logical volumes (pools) from logical drives, and remove iSNS server addresses from an
 * iSCSI device. createVirtualLV merges unused partitions and picks the smallest drive to seed a
 * pool through createPool. It then splits the other drives to that size and passes them to
 * expandPool, and expandVirtualLV reaches expandPool the same way. Several methods block the
 * calling thread with sleep-based polling and drive the mainFrame progress bar. Most report
 * failure by returning null or false after printing the stack trace, rather than by throwing.
 */
package veltevan.tool;
import autoraidclass.AgentException;
import autoraidclass.Device;
import autoraidclass.EIException;
import autoraidclass.data.LogicalDrive;
import autoraidclass.data.RemoteMediaExtent;
import autoraidclass.dataService.BAT;
import autoraidclass.dataService.ExtendedHostInfo;
import autoraidclass.dataService.SAS;
import autoraidclass.dataService.SMP;
import autoraidclass.dataService.dataServiceCode;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;
import veltevan.DummyDrive;
import veltevan.DummyLD;
import veltevan.MainFrame;
import tool.Tool;

/**
 * A class that sets up helper methods 
 *
 */
public class ToolLib {

    /**
     * Counts SMP pairs against the device limits and returns false, after showing an error dialog,
     * when a limit is already reached. Per-source counts cover pairs whose source SMS maps to
     * logicalMediaId. Per-pool counts cover pairs whose source media is in the same SAS as
     * logicalMediaId's BAT. isRemote chooses which limits and counters apply.
     */
    public static boolean checkAsyncCount(MainFrame mainFrame, long logicalMediaId, boolean isRemote){
        Device realDevice = mainFrame.getCurrentDevice().realDevice;
        int maxSyncPerSrc = realDevice.maxVolMirrorCountPerVolume();
        int maxSyncPerPool = realDevice.maxVolMirrorCountPerPool();
        int maxAsyncPerSrc = realDevice.maxRemoteAsyncPairCountPerVolume();
        int maxAsyncPerPool = realDevice.maxRemoteAsyncPairCountPerPool();
        
        int totalSyncPair = 0;
        int totalAsyncPair = 0;
        int srcSyncCount = 0;
        int srcAsyncCount = 0;
        int poolSrcSyncCount = 0;
        int poolSrcAsyncCount = 0;
        
        
        // A null BAT skips the pool counting below, so only the per-source limit can trigger in
        // that case.
        BAT bat = realDevice.getBATObject(logicalMediaId);
        
        Tool.printDebugMsg("maxSyncPerSrc "+maxSyncPerSrc+", maxSyncPerPool "+maxSyncPerPool);
        
        // The SMP objects from the data manager are copied into a new list before iterating, so
        // the loop does not walk the manager's own collection.
        ArrayList<SMP> smpList = new ArrayList<SMP>(realDevice.dataManager.getEIObjects(32));
            for(SMP smp:smpList){
                BAT srcBat = null;
                // A nonzero destination subsystem uid marks the pair as crossing to another
                // subsystem, and that is what the remote and local branches test.
                boolean isRemoteSMP = (smp.getDstSMSSubsytemUid() != 0);
                // Pairs with a null sourceSMS are never counted per source, and they are also
                // skipped by the pool check below.
                if(smp.sourceSMS !=null && smp.sourceSMS.getAffLogicalMediaId() == logicalMediaId){
                	if(isRemote == true){
                		if(isRemoteSMP == true && smp.isAsyncVolPair() == true){
                			srcAsyncCount++;
                		}
                	} else {
                		if(isRemoteSMP == false && smp.isAsyncVolPair() == true){
                			srcSyncCount++;
                		}
                	}
                	totalSyncPair+=1;
                }
                if(bat != null){
                	if(smp.sourceSMS != null){
                		// Each pair's source media is resolved to its BAT, and its SAS uid is
                		// compared with the requested media's. A match means both volumes live in
                		// the same pool.
                		srcBat = realDevice.getBATObject(smp.sourceSMS.getAffLogicalMediaId());
                		if(srcBat!= null && srcBat.getSASUid() == bat.getSASUid()){
                			if(isRemote == true){
                				if(isRemoteSMP == true && smp.isAsyncVolPair() == true){
                					poolSrcAsyncCount++;
		                		}
		                	} else {
		                		if(isRemoteSMP == false && smp.isAsyncVolPair() == true){
		                			poolSrcSyncCount++;
		                		}
		                	}
		                	totalAsyncPair++;
                		}
                	}
                }
        }
        boolean srcLimitReached=false;
        boolean poolLimitReached=false;
        if(isRemote){
        	// A limit of zero disables its check. Because the test is >=, reaching the limit
        	// already blocks the next pair: with maxAsyncPerSrc 4 and srcAsyncCount 4,
        	// srcLimitReached becomes true.
        	if((maxAsyncPerSrc != 0) && (srcAsyncCount >= maxAsyncPerSrc)){
        		srcLimitReached = true;
        	}
        	if((maxAsyncPerPool != 0) && (poolSrcAsyncCount >= maxAsyncPerPool)){
        		poolLimitReached = true;
        	}
        } else {
        	if((maxSyncPerSrc != 0) && (srcSyncCount >= maxSyncPerSrc)){
        		srcLimitReached = true;
        	}
        	if((maxSyncPerPool != 0) && (poolSrcSyncCount >= maxSyncPerPool)){
        		poolLimitReached = true;
        	}
        }
        if(srcLimitReached || poolLimitReached){
        	String msg = null;
        	// When both limits are reached, the per-source message is the one shown.
        	if(srcLimitReached) {
        		msg = mainFrame.getProperty("message_exceedLimitOfAsyncVolMirror");
        	} else {
        		msg = mainFrame.getProperty("message_exceedLimitOfAsyncVolMirrorPerPool");
        	}
        	JOptionPane.showMessageDialog(mainFrame, msg, mainFrame.getProperty("message_title_error"),  JOptionPane.ERROR_MESSAGE);
        	return false;
        }
        return true;
    }
    
	/**
	 * check whether the license is available for specific SMP on specific device
	 * @param mainFrame 
	 * @param smp 
	 * @param targetDevice the device to check. If targetDevice is null, it will
	 * check the license on the local device.
	 * @return the array object with index 0 is the VC or volume mirror status, index 1 is SI status (true means available, false means not available)
	 */
	public static boolean[] checkLicenseBySMP(MainFrame mainFrame, SMP smp, Device targetDevice){
		// Both flags start false, and each becomes true only when its matching capability check
		// passes.
		boolean[] result = new boolean[2];
		result[0] = false;
		result[1] = false;
		// A null target falls back to the local device, which makes isRemote false because the
		// uids then match.
		if(targetDevice == null){
			targetDevice = mainFrame.getCurrentDevice().realDevice;
		}
		
		boolean isRemote = (mainFrame.getCurrentDevice().realDevice.uid != targetDevice.uid);
		
		// A pair counts as a volume copy when it is flagged as one, when its virtual pair
		// attribute starts with "VolCopy", or when hasVolCopySchedule reports one. For a volume
		// copy only result[0] can change.
		if(smp.isVolumeCopy() || smp.getVirtualPairAttribute().startsWith("VolCopy") || hasVolCopySchedule(mainFrame, smp)){
			if(ToolLib.canCreateVC(mainFrame, targetDevice, isRemote)){
				result[0] = true;
			}
		} else {
		
			if(smp.isAsyncVolPair()){
				if(ToolLib.canCreateAsyncVM(mainFrame, targetDevice, isRemote)){
	        		result[0] = true;
	        	}
				BAT de = null;
				SAS sas = null;
	        	// The inline assignments short-circuit: a missing destination SMS, a missing BAT
	        	// for it on the target, or a BAT without its own SAS each skip the SI check, so
	        	// result[1] stays false.
	        	if(smp.getDestSMS() != null && (de = targetDevice.getBATObject(smp.getDestSMS().getAffLogicalMediaId())) != null 
	        			&& (sas = de.getOwnSAS()) != null){
	        		if(ToolLib.canCreateSI(targetDevice)){
	        			result[1] = true;
	        		}
	        	}
			} else {
				// Sync pairs never set result[1].
				if(ToolLib.canCreateSyncVM(mainFrame, targetDevice, isRemote)){
		        	result[0] = true;
		        }
			}
		}
		return result;
	}

	/**
     * Check if source and target has same data section size
     *
     */
    public static boolean isSrcTagetSameSectionSize(MainFrame mainFrame, BAT srcBat, BAT targetBat){
        // Both BATs and their owning SAS objects must be non-null; otherwise a
        // NullPointerException is thrown to the caller.
        SAS srcSAS = srcBat.getOwnSAS();
        SAS targetSAS = targetBat.getOwnSAS();
        return (srcSAS.getDataAreaSectionSize() == targetSAS.getDataAreaSectionSize());
    }
    

	/**
	 * This is a main function for create and assign a virtual logical volume.
	 * The smallest capacity among the selected logical drives is used as the size of each member.
	 * 
	 * @param mainFrame
	 * @param ldList -
	 *            selected logical drives
	 * @param virtualLvName -
	 *            virtual logical volume's name
	 * @param showProgress -
	 *            if show progress bar
	 */
	public static SAS createVirtualLV(MainFrame mainFrame, ArrayList<LogicalDrive> ldList,
			String virtualLvName, boolean showProgress) {
		SAS pool = null;

		try {
			// An empty selection returns null before any progress message or device change.
			if (ldList.size() == 0) {
				return null; // no item is selected
			}

			if (showProgress) {
				// The progress step is an integer share of 100 per drive: three drives give 33.
				mainFrame.showProgressMessage(mainFrame
						.getProperty("configCreateLvPanel_Msg_Creating"), 100 / ldList.size());
			}

			// get target drive capacity, select the smallest one
			int targetIndex = -1;
			// Starting from Long.MAX_VALUE guarantees the first drive is picked, so targetIndex is
			// valid for a non-empty list. The strict < keeps the earliest of equal sizes: sizes
			// 500, 300, 300 give index 1 and size 300.
			long targetLdSize = Long.MAX_VALUE;

			for (int i = 0; i < ldList.size(); i++) {
				LogicalDrive ld = (LogicalDrive) ldList.get(i);
				// Merging happens before the size is read, so the comparison sees each drive after
				// its trailing unused partitions are folded.
				mergeUnusedLDPartition(mainFrame, ld);
				if (ld.getSize() < targetLdSize) {
					targetIndex = i;
					targetLdSize = ld.getSize();
				}
			}
			// call a function to make SAS on local
			if ((pool = createPool((LogicalDrive) ldList.get(targetIndex),  virtualLvName)) == null) {
				return null;
			}
			// delete added item
			ldList.remove(targetIndex);
			// split used partitions on LDs
			for (Iterator<LogicalDrive> iter = ldList.iterator(); iter.hasNext();) {
				LogicalDrive subLd = (LogicalDrive) iter.next();
				mergeUnusedLDPartition(mainFrame, subLd);
				// Larger drives are split at partition 0 to the seed size, so every member
				// contributes equal capacity: a 500 drive against a 300 seed gets a 300 first
				// partition. Drives of equal size are not split.
				if (subLd.getSize() > targetLdSize) {
					DummyLD subDLD = mainFrame.getCurrentDevice().getLd(subLd.getLogicalDriveID());
					subDLD.splitPartition(0, targetLdSize);
					subDLD.mapping(true);
				}
			}
			
			if (showProgress) {
				mainFrame.showProgressMessage(null, 100);
			}
			// Every remaining drive contributes partition 0, the piece the split sized. This list
			// must have the same length as ldList, because expandPool rejects a mismatch.
			ArrayList<Integer> expandpartOfLogicalDrives = new ArrayList<Integer>();
			for (int i = 0; i < ldList.size(); i++)
				expandpartOfLogicalDrives.add(new Integer(0));
			
			// call a function to add LDs to a SAS
			pool = expandPool(pool,ldList,expandpartOfLogicalDrives);
			return pool;
		} catch (Exception e) {
			// Any exception, including one from a split, makes the method return null; the device
			// changes made before it remain.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * merge the unused partitions behind the last SAS partition of the LD
	 * @param mainFrame 
	 * @param ld 
	 * @return return true, if success
	 */
	public static boolean mergeUnusedLDPartition(MainFrame mainFrame, LogicalDrive ld) {
		// Finds the index just past the last SAS partition, then calls mergePartition from the
		// highest index down to largestIndex + 1. Example: five partitions with a SAS partition at
		// index 1 give largestIndex 2, and the loop merges indices 4 and 3 only.
		Device devObj = ld.device;
		DummyLD dld = mainFrame.getCurrentDevice().getLd(ld.getLogicalDriveID());
		// Without a DummyLD in the current device view, nothing is changed and false is returned.
		if (dld == null) {
			return false;
		}
		int largestIndex = 0;
		for (int i = 0; i < ld.getPartitionCount(); i++) {

			if (devObj.isSASPartition(ld.getLogicalDriveID(), i)) {
				largestIndex = i + 1;
			}
		}

		// A failure in any merge or in the update returns false, and the merges already done stay
		// in place.
		try {
			for (int i = ld.getPartitionCount() - 1; i > largestIndex; i--) {
				dld.mergePartition(i);
			}
			// update DLD data		
			dld.update();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Create pool which has only one ld
	 *  
	 * @param ld - target logical drive
	 * @param virtualLvName - name of the pool
	 */
	public static SAS createPool(LogicalDrive ld,  String virtualLvName) {
		SAS sas = null;
		try {
			if (ld == null) {
				return null;
			}
			
			// Polls until the drive is usable and reports a size. It then requires one unmapped
			// partition that is not yet a SAS partition, creates a SAS over the whole drive, waits
			// for creation to finish and sets the pool attributes.
			Device devObj = ld.device;
			// The budget shrinks by 1000 only on init-offline polls, and it is checked before the
			// decrement. So 18000 allows 19 one-second waits before null is returned. Usable
			// states with a zero size keep polling without spending the budget.
			int timeouts = 18000; // msec
			
			try {
				ld = devObj.updateLogicalDriveData(ld);
				// wait until the LD is usable and reports its size
				while (true){
					// Any state outside the listed usable ones and init-offline returns null at
					// once.
					if (ld.isGood() || ld.isInitOnline() || ld.isDrvDegraded() || ld.isDrvMissing()){	
						if (ld.getSize()!=0)
							break;
					}else if (ld.isInitOffline()){
						if (timeouts < 0) // time-outs
							return null;
						timeouts -=1000;
					}else{
						return null;
					}
					try {
						Thread.sleep(1000);
					} catch (Exception e1) {
					}
					ld = devObj.updateLogicalDriveData(ld);
				} 
			} catch (Exception e) {
				// An exception while polling is only printed, and the checks below continue with
				// the last fetched drive data.
				e.printStackTrace();
			}
			// check partition count, SAS with just one LD
			if (!(ld.getPartitionCount() == 1))
				return null;

			// A drive already mapped to a volume cannot seed a pool.
			if (devObj.IsLdLvMapped(ld.getLogicalDriveID())) {
				return null;
			}
			int itemLdId = ld.getLogicalDriveID();
			devObj.getPartitionTag(itemLdId, 0);
			// Partition 0 is passed to assignLdToRemote, with this device as both arguments,
			// before the SAS partition test.
			assignLdToRemote(devObj, devObj, ld, 0);
			if (devObj.isSASPartition(itemLdId, 0)) {
				System.out.println("LdCreatePane.createSASofLD(): LD " + itemLdId + "is SAS partition");
				return null;
			}
			// The SAS covers partition 0 with the drive's full reported size.
			sas = devObj.createAndGetSAS(0L, 0L, itemLdId, 0, 0L,
                     ld.getSize(), 0, Device.maxSectionCount[2][0], "");
			// wait for the pool to be created
				while (sas.getCreateDeleteState() == 0) {
					try {
						Thread.sleep(500);
					} catch (Exception e) {
					}
					// The SAS is refreshed every 500 ms until its create/delete state leaves 0;
					// this wait has no timeout.
					devObj.updateSAS(sas,false);
				}
			
			// set VLv index
			try {
			    // The new pool takes one more than the device's current maximum VLv index. A
			    // failure here is printed and the pool is still returned.
			    sas.setAttribute(dataServiceCode.EonstorDSAttribute.VLvIndex.getAttributeKey(), String.valueOf((devObj.getMaxVLvIndex()+1)));
			} catch (Exception ex) {
			    ex.printStackTrace();
			}
			// set virtual attribute
			sas.setVirtualAttribute(sas.getSASIdString());
			try {			
				sas.setName(virtualLvName);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// Failures of the two distribution settings are swallowed, so the pool is returned
			// even if they were not applied.
			try {
				// distribute data section
				sas.setDistributeDataSection(0);
			} catch (Exception e1) {

			}
			try {
				// distribute live data
				sas.setDistributeLDSection(1);
			} catch (Exception e1) {

			}
			
			return sas;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * Expand Virual Logical Volume with specific amount of capacity
	 * 
	 * @param mainFrame
	 * @param virtualLV -
	 *            selected logical volume
	 * @param expansionSizeMB -
	 *            expansion size (in MBs unit)
	 * @return true: success, otherwise: false;
	 */
	public static boolean expandVirtualLV(MainFrame mainFrame, SAS virtualLV, long expansionSizeMB) {
		// Null pools and non-positive sizes are rejected before any device access.
		if (virtualLV == null || expansionSizeMB <= 0) {
			return false;
		}
		Device realDevice = virtualLV.device;
		// Requests larger than getVirtualLVExpandableSize returns are refused before any partition
		// is merged or split.
		if (expansionSizeMB<0 || expansionSizeMB > getVirtualLVExpandableSize(mainFrame, virtualLV)) {
			return false; // size beyond expandable size
		}
		ArrayList<LogicalDrive> ldList = new ArrayList<LogicalDrive>();
		ArrayList<LogicalDrive> tmpLDs = virtualLV.getBelongLds();
		// - replace them with the real LDs of the DLDs
		LogicalDrive ld;
		for (Iterator iter=tmpLDs.iterator();iter.hasNext();) {
			ld = (LogicalDrive) iter.next();
			// Each pool member is looked up by id in the current device view, and the LogicalDrive
			// that its DummyLD holds is used from then on.
			ldList.add(mainFrame.getCurrentDevice().getLd(ld.getId()).getRealLD());
		}
		mainFrame.showProgressMessage(null, 20);			
		for (Iterator iter=ldList.iterator();iter.hasNext();) {
			ld = (LogicalDrive) iter.next();
			// Every member is merged first, and all members are checked for bad drives before any
			// split. So a bad drive anywhere aborts with no split done.
			mergeUnusedLDPartition(mainFrame, ld);
			// detect if logical drives are dead on dummy drives
			DummyLD dld = mainFrame.getCurrentDevice().getLd(ld.getId());
			boolean pass = true;
			if (dld == null)
				return false;
			for (Iterator dIter=mainFrame.getCurrentDevice().drives.values().iterator();dIter.hasNext();) {
				DummyDrive dd = (DummyDrive) dIter.next();
				if (dd.logicalDriveID == ld.getId()) {
					// A dummy drive of this logical drive whose real status is 17 or 19 stops the
					// whole expansion.
					if (dd.getRealStatus() == 17 ||
							dd.getRealStatus() == 19) {
						pass = false;
						break;	
					}					
				}
			}
			if (pass == false){				
				return false; // there are bad drives on dummy drive
			}
		}
		
		mainFrame.showProgressMessage(null, 60);
		Tool.printDebugMsg("ToolLib.expandVirtualLV(): start expand LD");
			
		// create arraylist
		ArrayList<Integer> partOfLogicalDrives = new ArrayList<Integer>();

		// call a expand function to expand SAS
		for (Iterator iter = ldList.iterator(); iter.hasNext();) {
			Object tmp=iter.next();
			System.out.println("[debug]: lds meber: "+tmp);
			ld = (LogicalDrive) tmp;
			DummyLD dld = mainFrame.getCurrentDevice().getLd(ld.getId());

			try {
				try {
					// Partition data is refreshed first so the size lookup below sees the current
					// layout. Agent and EI errors are only printed.
					realDevice.updatePartitionData(ld,ld.getId());
				} catch (AgentException e) {
					e.printStackTrace();
				} catch (EIException e) {
					e.printStackTrace();
				}

				// if expansionSizeMB smaller than physical capacity
				// split large capacity than expansionSizeMB and then expand
				if (expansionSizeMB < realDevice.getSizeByLdLvId(ld.getLogicalDriveID(), ld.getPartitionCount()-1)) {
					// split large partition
					dld.splitPartition(ld.getPartitionCount()-1, expansionSizeMB);
					// After the last partition is split at expansionSizeMB, the code reads
					// partitionCount - 2 and relies on the count having grown by one. For example,
					// partitions 0..2 become 0..3, and index 2, the new piece of the requested
					// size, is recorded.
					dld.update();
					partOfLogicalDrives.add(new Integer(ld.getPartitionCount()-2));
				} else {
					// When the last partition is no larger than the request, the whole last
					// partition is used.
					partOfLogicalDrives.add(new Integer(ld.getPartitionCount()-1));
				}
			} catch (Exception exc) {
				exc.printStackTrace();
				Tool.printDebugMsg("[Debug] ToolLib.expandVirtualLV(): expand LD "+ld.getIdString()+" by "+expansionSizeMB+"MB failed");
				// One failing drive returns false, and splits already made on earlier drives stay.
				return false;
			}
		}
		mainFrame.showProgressMessage(null, 90);
		Tool.printDebugMsg("ToolLib.expandVirtualLV(): add sas element");
		try {
			// partOfLogicalDrives holds one partition index per drive, in the same order as
			// ldList, as expandPool requires.
			if (expandPool(virtualLV,ldList,partOfLogicalDrives) != null)
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}	
	
	/**
	 * expand a pool by selecting some lds
	 * @param pool - the pool to expand
	 * @param ldLists - logical drives 
	 * @param useSpaceLists - the partition index list of to be expanned LDs
	 * @return the target pool
	 */
	private static SAS expandPool(SAS pool,ArrayList<LogicalDrive> ldLists,ArrayList<Integer> useSpaceLists){
		
		// The pool must be non-null, and both lists must be non-empty and the same length, since
		// they are read in parallel by index.
		if (pool == null || 
			(ldLists.size()==0) || (ldLists.size()!=useSpaceLists.size())){
			return null;
		}
			
		SAS retPool=null;
		// try assign these objects to SAS attribute pool
		Device devObj = pool.device;
		
		for (int idx=0;idx < ldLists.size();idx++){
			LogicalDrive ld = ldLists.get(idx);
			Integer partIdx = useSpaceLists.get(idx);
			try {
				// The type of the returned object picks the path. A RemoteMediaExtent is added
				// without a drive. A LogicalDrive first has its partition data refreshed and is
				// then added by partition index. Any other type neither adds nor fails, and
				// retPool keeps its earlier value.
				Object result = assignLdToRemote(devObj, devObj, ld, partIdx);
				if (result == null){
					return null;
				}
				if (result instanceof RemoteMediaExtent){
					RemoteMediaExtent remoteInfo = (RemoteMediaExtent) result;				
					retPool = expandPoolByLdOrRemoteMediaExtent(pool,null,0,remoteInfo);
				} else if (result instanceof LogicalDrive){
					LogicalDrive resultLD = (LogicalDrive) result;
					devObj.updatePartitionData(ld, ld.getId());
					retPool = expandPoolByLdOrRemoteMediaExtent(pool,resultLD,partIdx,null);
				}
				// Processing stops at the first failed addition; members added before it remain in
				// the pool. The result returned is that of the last addition.
				if (retPool == null)
					return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return retPool;
	}
	
    /**
     * Removes from the target device the iSNS server addresses that belong to
     * peer iSCSI devices which share no SMP with the target's BATs.
     *
     */
    @SuppressWarnings("unchecked")
    public static void checkAndRemoveISNS(MainFrame mainFrame, Device targetDevice, boolean waitForInitialized) {
        
        // Only iSCSI devices that support iSNS are processed; all others return at once.
        if (targetDevice.isISCSI()==false || !targetDevice.supportISNS()) {
            return;
        }
        
        // get hosts that has bat
        ArrayList<BAT> batList = new ArrayList<BAT>(targetDevice.dataManager.getEIObjects(23));
        // The host info subsystem uids behind the target's BATs are collected without duplicates,
        // so each subsystem is logged into once.
        ArrayList<Integer> subsytemIdList = new ArrayList<Integer>();
        for (BAT bat: batList) {
            ExtendedHostInfo hi = null; 
            hi = bat.device.getMeHostInfo(bat.getBATUid());
            if (hi != null){
                int meHiSubsystem = hi.getHI_subsystemUid();
                if (subsytemIdList.contains(meHiSubsystem) == false)
                    subsytemIdList.add(meHiSubsystem);
            }
        }
        // get login arguments of these hosts
        String [][] rhostInfo = new String[subsytemIdList.size()][];
        for (int i=0;i<subsytemIdList.size();i++){
            // Each row from getArgsByUid is read by position: element 2 is parsed as the device
            // uid, and elements 0 and 1 go to LoginRemote.
            rhostInfo[i] = getArgsByUid(mainFrame, subsytemIdList.get(i));
        }
        // init these devices
        HashMap<Object,Device> devList = new HashMap<Object,Device>();
        ArrayList<Device> smsOnTargetISNSDevice = new ArrayList<Device>();
        // login
        if (waitForInitialized==true) {
            // Progress is shown only when waitForInitialized is true, stepping through 10, 20 and
            // 80.
            mainFrame.getProgressMessage().setVisible(true);
            mainFrame.showProgressMessage(mainFrame.getProperty("OpenDeviceInitialize"), 10);            
        }
        // get informations
        for (int i=0;i<rhostInfo.length;i++){
            if (devList.containsKey(rhostInfo[i][2]))
                continue;
            LoginRemote loginR = null;
            Device destDevice = null;
            try {                
                // Of the devices the login returns, only the one whose uid equals the parsed value
                // is initialized and kept. Initialization errors are ignored, and a failed login
                // is logged and skipped.
                loginR = new LoginRemote(mainFrame,rhostInfo[i][0],Integer.valueOf(rhostInfo[i][2]),rhostInfo[i][1],true);
                for (Iterator iter = loginR.deviceMgrList.values().iterator();iter.hasNext();){
                    destDevice = (Device) iter.next();
                    if (destDevice == null)
                        continue;
                    if (destDevice.uid == Integer.valueOf(rhostInfo[i][2]).intValue()) {
                        try {
                            destDevice.initAllData();
                        } catch (Exception ex) {}
                        devList.put(destDevice.uid,destDevice);
                        break;
                    }
                }
            } catch (Exception loginE){
                Tool.printDebugMsg("Login and get data failed ",loginE);
            }
        }
        Tool.printDebugMsg("InitDeviceSwingWorker devList "+devList);
        if (waitForInitialized==true) {
            mainFrame.showProgressMessage(mainFrame.getProperty("OpenDeviceInitialize"), 20);            
        }
        // reload data services
        try {
            // SAS, SMS and SMP data are reloaded on both the current and the target device, so the
            // pair checks below read fresh objects.
            mainFrame.getCurrentDevice().realDevice.initAllSASs();
            mainFrame.getCurrentDevice().realDevice.initAllSMSAndSMP();
            targetDevice.initAllSASs();
            targetDevice.initAllSMSAndSMP();
        } catch (Exception managerE){
            Tool.printDebugMsg("init target side data service exception ",managerE);
        }
        if (waitForInitialized==true) {
            mainFrame.showProgressMessage(mainFrame.getProperty("OpenDeviceInitialize"), 80);            
        }
        // add me to peer object list
        try {
            // The current device is added as well, so it is also checked as a peer.
            if (devList.containsKey(mainFrame.getCurrentDevice().realDevice.uid)==false)
                devList.put(mainFrame.getCurrentDevice().realDevice.uid,mainFrame.getCurrentDevice().realDevice);
            Tool.printDebugMsg("devList "+devList);
        } catch (Exception ex) {
            Tool.printDebugMsg("init device list exception ",ex);
        }
        if (devList!=null){
        // get devices that are from target iSNS device
            Device peerDev;
            int segCount=0;
            BAT b=null;
            peerLoop:
            for (Iterator iter=devList.values().iterator();iter.hasNext();){
                peerDev = (Device) iter.next();
                if (peerDev.uid == targetDevice.uid)
                    continue;
                if (peerDev.isISCSI()==false || !peerDev.supportISNS())
                    continue;
                for (int i=0;i<batList.size();i++){
                    b = batList.get(i);
                    ArrayList<SMP> smpList = ToolLib.getSMPList(peerDev, b.getBATUid());
                    if (smpList.size()!=0){
                        segCount +=smpList.size();
                        continue peerLoop;
                    }                    
                    if (smpList.size()==0){
                        SMP myLocalSWP = null;
                        ArrayList<SMP> myLocalSMPList = ToolLib.getSMPList(targetDevice, b.getBATUid());
                        for (Iterator i1=myLocalSMPList.iterator();i1.hasNext();){
                            myLocalSWP = (SMP) i1.next();
                            if (myLocalSWP.getSrcSMSUid()==0){
                                SMP peerSMP = peerDev.getSMPObject(myLocalSWP.getSMPUid());
                                if (peerSMP != null) {
                                    if (peerSMP.getDstSMSUid() == 0){
                                        segCount +=1;
                                        continue peerLoop;
                                    }
                                }
                            }
                        }
                    }
                    // segCount is not reset between peers. Once any peer has matched, each later
                    // peer is skipped at its first BAT that did not already continue.
                    if (segCount != 0)
                        continue peerLoop;
                }// loop for BAT
                if (smsOnTargetISNSDevice.contains(peerDev)==false)
                    smsOnTargetISNSDevice.add(peerDev);
            }
        // Get my portals that can be to peer's isns server
            ArrayList peerPortalAddressList;
            ArrayList<String> myPortalToBeRemoved = new ArrayList<String>();
            for (Device peerTargetIsncDevice:smsOnTargetISNSDevice) {
                peerPortalAddressList = null;
                try{
                    // The address list comes from the target device's page 69 IPs on every peer
                    // pass. A lookup failure leaves it null, and that peer adds nothing.
                    peerPortalAddressList = new ArrayList(targetDevice.getPage69().getIPs(true));
                } catch (UnknownHostException uhe) {
                    Tool.printDebugMsg("checkAssignTargetISNS exception ",uhe);
                }
                if (peerPortalAddressList != null) {
                    for (Iterator ipIt=peerPortalAddressList.iterator();ipIt.hasNext();){
                        String peerPortalIPaddress = (String) ipIt.next();
                        // Portal Setting                                          
                        Vector pSettingVec = peerTargetIsncDevice.getNetworkParameter();
                        String selParam[] = null;
                        for (int offset=0;offset<pSettingVec.size();offset++) {
                            selParam = (String[]) pSettingVec.get(offset);
                            // Only rows whose channel, parsed from column 2, is a net host are
                            // compared. A matching value in column 11 or 14 is collected once.
                            if (peerTargetIsncDevice.getChannelObject(Integer.valueOf(selParam[2]).intValue()).isNetHost()) {
                                if (selParam[11].equals(peerPortalIPaddress)==true && !myPortalToBeRemoved.contains(selParam[11]))
                                    myPortalToBeRemoved.add(selParam[11]);
                                if (selParam[14].equals(peerPortalIPaddress)==true && !myPortalToBeRemoved.contains(selParam[14]))
                                    myPortalToBeRemoved.add(selParam[14]);
                            }
                        }
                    }
                }
            }
            // removed
            for (String ipStr:myPortalToBeRemoved) {
                try {
                    // Each collected address is deleted from the target's page 69 using its IPv6
                    // flag. Failures are logged per address, so the rest are still removed.
                    targetDevice.setPageData(targetDevice.getPage69().getDelIPPageData(ToolLib.isIPv6Address(ipStr), ipStr));
                    Tool.printDebugMsg("remove "+ipStr +" from "+Long.toHexString(targetDevice.uid).toUpperCase());
                } catch (Exception ex) {
                    Tool.printDebugMsg("remove iSNS server ",ex);
                }
            }
        }
        // close the peer devices
        for (Iterator iter=devList.values().iterator();iter.hasNext();){
        	// Every device gathered in devList is force-closed except the current one, and close
        	// failures are only logged.
        	Device peerDev = (Device) iter.next();
        	if(peerDev.uid == mainFrame.getCurrentDevice().realDevice.uid){
        		continue;
        	}
        	try {
        		peerDev.forceClose();
        	} catch(Exception ex){
        		Tool.printDebugMsg("Device "+peerDev.uid+" close fail ", ex);
        	}
        }
    }
}
