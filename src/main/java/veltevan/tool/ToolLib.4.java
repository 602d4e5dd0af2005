/*
 * Helpers for a storage device's Swing tool: planning host LUN mappings across channel pairs,
 * looking up remote media extents and volume IDs, and creating a snapshot set with its first
 * snapshot. getMapSet drives mapping. It walks the usable channels in pairs and asks tryGetMap for
 * candidate entries on the first channel of each pair. It then checks a clone of each candidate on
 * the second channel with isMapAvailable. Results and failures are kept in static state
 * (failToMapLunChannel and the per-slot ID tables), so calls are not independent. The lookup
 * methods resolve a media ID through the remote extent, SMS, SAS media extent or BAT objects held
 * by the Device.
 */
package veltevan.tool;
import autoraidclass.Device;
import autoraidclass.EIException;
import autoraidclass.data.Channel;
import autoraidclass.data.RemoteMediaExtent;
import autoraidclass.dataService.BAS;
import autoraidclass.dataService.BAT;
import autoraidclass.dataService.BackupSchedule;
import autoraidclass.dataService.MediaExtentId;
import autoraidclass.dataService.SAS;
import autoraidclass.dataService.SASMediaExtent;
import autoraidclass.dataService.SMP;
import autoraidclass.dataService.SMS;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JOptionPane;
import veltevan.DummyRemoteDisk;
import veltevan.MainFrame;
import tool.Tool;

/**
 * Holds no state except its static fields; every method is static and works on the Device passed
 * in, or on the current device of the MainFrame.
 */
public class ToolLib {

	/**
	 * Cleared at the start of every getMapSet call and filled there pair by pair, so after a call
	 * it holds only that call's unmapped channels; being public and static, it is shared by all
	 * callers.
	 */
	public static ArrayList<Channel> failToMapLunChannel = new ArrayList<Channel>(); // the channels which failed
																						// to map to a lun.

	private static HashMap<Channel, ArrayList<Integer> > hashSlotAChannelToSCSIIDList = null;
	/**
	 * Per-slot tables from channel to candidate SCSI IDs; getMapSet reads them through their
	 * getters and uses the slot B table only when redundancy is enabled.
	 */
	private static HashMap<Channel, ArrayList<Integer> > hashSlotBChannelToSCSIIDList = null;


	/**
	 * Builds the candidate entries for one channel/ID/LUN triple, or returns null when the triple
	 * cannot be mapped. With newer filter support, a filtered mapping yields one entry per free
	 * host LUN, in preference order, so the caller can try them in turn. Every other case yields
	 * at most one entry. Any exception is printed and turned into null, so callers treat errors
	 * like "not mappable".
	 */
	public static ArrayList<MapEntry> tryGetMap(Device dev, int ch, int id,int lun, boolean isFilter,String fFilterInitiatorName,String fFilterTargetName,String fFilterHostName, int mapOrder, boolean isForceNewH, int actualDFlun,int hid ) {
		ArrayList<MapEntry> mapSetList = new ArrayList<MapEntry>() ;
		try{
			boolean isSupportFilter = dev.supportFilter();
			boolean isISCSIChannel = dev.isPhysicalChannelNumISCSI(ch);
			// A filtered request is treated as FC or iSCSI according to the physical channel type;
			// both flags are false when isFilter is false.
			boolean isFCMap = !isISCSIChannel && (isFilter);
			boolean isISCSIMap = isISCSIChannel && (isFilter);
			
			// An existing simple or wildcard mapping of the triple always rules it out.
			if (dev.isSimpleMapped(ch, id, lun) == 1 || dev.isWildCardMapped(ch, id, lun) == 1){
				return null;
			}
			// An existing filter mapping blocks the request unless it is itself an iSCSI filter
			// request or a filtered FC request on a device that supports filters.
			if (!isISCSIMap && !(isSupportFilter && isFCMap) && dev.isFilterMapped(ch, id, lun) == 1){
				return null;
			}

			if (dev.isPhysicalChannelNumISCSI(ch)){
				// iscsi
				if (isSupportFilter && isISCSIMap){
					// On an iSCSI device, an empty result from this data-manager query makes a
					// filtered iSCSI map return null.
					if (dev.isISCSI() && dev.dataManager.getEIObjects(30).size() == 0) {
						return null;
					}
					if (dev.isSupportNewFilter){
						// isForceNewH is passed as 1 or 0; an empty list or a negative first
						// element means no free host LUN.
						ArrayList<Integer> lunV = dev.getAvailableHLunNumVec(ch, id, lun, isForceNewH?1:0,fFilterInitiatorName);
						if (lunV.size() > 0 && lunV.get(0) >= 0){
							final int maxBLUN = 32;
							// Trace: comparing 3 with 40 returns 37, so 40 sorts before 3; within
							// each side the order is ascending, so [3, 40, 0, 33] becomes [33, 40,
							// 0, 3].
							Collections.sort(lunV, new Comparator(){//for filter, use 32 and above first, then 0-31.
								public int compare(Object arg0, Object arg1) {
									
									if (((int)(Integer) arg0) < maxBLUN && ((int)(Integer) arg1) >= maxBLUN){
										return ((int)(Integer) arg1) - ((int)(Integer) arg0);
									}else if (((int)(Integer) arg1) < maxBLUN && ((int)(Integer) arg0) >= maxBLUN){
										return ((int)(Integer) arg1) - ((int)(Integer) arg0);
									}
									return ((int)(Integer) arg0) - ((int)(Integer) arg1);
								}});

							for(int hunit : lunV){
								// iSCSI filter entries carry an empty host name, the initiator
								// name and a fixed all-F target field.
								mapSetList.add(new MapEntry(ch, id, lun, hunit, "", fFilterInitiatorName,"FFFFFFFFFFFFFFFF", mapOrder));
							}
							return mapSetList;
							
						}else{// couldn't map.
							return null;
						}
					}else{
						// Without newer filter support, the caller's actualDFlun and hid are used
						// as given instead of a picked free host LUN.
						mapSetList.add(new MapEntry(ch, id, lun,"", fFilterInitiatorName,"FFFFFFFFFFFFFFFF", actualDFlun,hid, mapOrder));
					}
				}else{
					if (dev.isSupportNewFilter){
						// An unfiltered mapping asks for one free host LUN under the all-zero
						// name; a negative result means none is free.
						int freeH_Unit = dev.getAvailableHLunNum(ch, id, lun, 2, "0000000000000000");
						if (freeH_Unit >= 0){
							mapSetList.add(new MapEntry(ch, id, lun,freeH_Unit, "0", "0000000000000000",hid,0));
						}else{
							return null;
						}
					}else{
						mapSetList.add(new MapEntry(ch, id, lun, "0", "0000000000000000", actualDFlun,hid,0));
					}
				}
			}else{
				// fc
				if (isFCMap && isSupportFilter) {
					// Drops a trailing " (...)" label together with the character before the
					// parenthesis: "ABCD (x)" has '(' at 5, leaving substring(0, 4) = "ABCD".
					int indexOfSpace = fFilterInitiatorName.indexOf('(');
					if (indexOfSpace >= 0) {
						fFilterInitiatorName = fFilterInitiatorName.substring(0, indexOfSpace - 1);
					}
					if (fFilterInitiatorName.length() < 16) {
						// Left-pads to 16 characters: for "ABCD",
						// "0000000000000000ABCD".substring(4, 20) gives "000000000000ABCD"; longer
						// names are left unchanged.
						fFilterInitiatorName = ("0000000000000000" + fFilterInitiatorName).substring(fFilterInitiatorName.length(), fFilterInitiatorName.length() + 16);
					}
					// Only the initiator is upper-cased; the target is padded but keeps its case.
					fFilterInitiatorName = fFilterInitiatorName.toUpperCase();
					if (fFilterTargetName.length() < 16) {
						fFilterTargetName = ("0000000000000000" + fFilterTargetName).substring(fFilterTargetName.length(), fFilterTargetName.length() + 16);
					}
				}
				if (dev.isSupportNewFilter){
					if (isSupportFilter && isFCMap){
						ArrayList<Integer> lunV = dev.getAvailableHLunNumVec(ch, id, lun, isForceNewH?1:0,fFilterInitiatorName);
						if (lunV.size() > 0 && lunV.get(0) >= 0){
							final int maxBLUN = 32;
							Collections.sort(lunV, new Comparator(){//for filter, use 32 and above first, then 0-31.
								public int compare(Object arg0, Object arg1) {
									
									if (((int)(Integer) arg0) < maxBLUN && ((int)(Integer) arg1) >= maxBLUN){
										return ((int)(Integer) arg1) - ((int)(Integer) arg0);
									}else if (((int)(Integer) arg1) < maxBLUN && ((int)(Integer) arg0) >= maxBLUN){
										return ((int)(Integer) arg1) - ((int)(Integer) arg0);
									}
									return ((int)(Integer) arg0) - ((int)(Integer) arg1);
								}});

							// Unlike the iSCSI case, FC filter entries carry the caller's host,
							// initiator and target names.
							for(int hunit : lunV){
								mapSetList.add(new MapEntry(ch, id, lun,hunit, fFilterHostName, fFilterInitiatorName,fFilterTargetName, mapOrder));
							}
							return mapSetList;
							
						}else{// couldn't map.
							return null;
						}
					}else{
						int freeH_Unit = dev.getAvailableHLunNum(ch, id, lun, 2, "0000000000000000");
						if (freeH_Unit >= 0){
							// Unfiltered FC on the newer path fills both name fields with zeros
							// and uses 0 as the order.
							mapSetList.add(new MapEntry(ch, id, lun,freeH_Unit, "0000000000000000", "0000000000000000",hid,0));
						}else{
							return null;
						}
					}
				}else{
					if (isSupportFilter && isFCMap){
						// Without newer filter support, each case produces exactly one entry using
						// actualDFlun and hid.
						mapSetList.add(new MapEntry(ch,id,lun,fFilterHostName, fFilterInitiatorName,fFilterTargetName, actualDFlun,hid, mapOrder));
					}else{ // fc without filter
						mapSetList.add(new MapEntry(ch, id, lun, "0000000000000000", "0000000000000000", actualDFlun,hid,0));
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
		// Reached only by the single-entry branches; filtered lists on the newer path return
		// earlier.
		return mapSetList;
	} 

	/**
	 * With newer filter support, the device checks the whole entry, including host LUN and host
	 * ID. Otherwise the triple is free only when both checks return 0. Any nonzero result counts
	 * as mapped here, whereas tryGetMap tests for exactly 1.
	 */
	public static boolean isMapAvailable(Device dev, MapEntry me){
		if (dev.isSupportNewFilter){
			return dev.isMapAvailable(me.channel, me.scsiID, me.lun, me.actualLun, me.hostID);
		}else{
			if (dev.isSimpleMapped(me.channel, me.scsiID, me.lun) != 0){
				return false;
			}
			if (dev.isWildCardMapped(me.channel, me.scsiID, me.lun) != 0){
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns countPartitionCanMap lists, one per partition, each holding the entries that map
	 * that partition. Each channel pair starts again at index 0. So with two pairs and two
	 * partitions, list 0 gets one entry pair from each channel pair. Lists can be left short or
	 * empty.
	 */
	public static ArrayList<ArrayList<MapEntry>> getMapSet(MainFrame mainFrame,Device dev, int countPartitionCanMap, boolean isFilter,String fFilterInitiatorName,String fFilterTargetName,String fFilterHostName, int mapOrder, boolean isForceNewH, int actualDFlun,int hid ) {
		// A zero or negative count returns an empty list and leaves failToMapLunChannel untouched.
		if (countPartitionCanMap <=0 )return new ArrayList<ArrayList<MapEntry>>();
		
		failToMapLunChannel.clear();
		// Runs before getMapChannels and the LUN and ID tables are read, since those are static
		// state shared between calls.
		reInitChannelLunID(dev);
		ArrayList<ArrayList<MapEntry>> setList = new ArrayList<ArrayList<MapEntry>>();
		ArrayList<Channel> usableChannelList = getMapChannels();
		for(int i = 0; i < countPartitionCanMap; i++){			
			setList.add(new ArrayList<MapEntry>());		
		}

		Iterator<Channel> itCh = usableChannelList.iterator();
		while(itCh.hasNext()){// channels are taken in pairs, each partition is mapped to both channels of a pair.
			int nowIndex = 0;
			Channel chA = itCh.next();
			// With an odd channel count the last channel stands alone: chB stays null, slotBI
			// stays -1 and each partition gets a single entry.
			Channel chB = null;
			if (itCh.hasNext()){
				chB = itCh.next();
			}
			int slotAI = chA.getLogicalChannelNumber();
			int slotBI = -1;
			if (chB == null){
				slotBI = -1;
			}else{
				slotBI = chB.getLogicalChannelNumber();
			}
			slotLoop:
			for(int slot = 0; slot < 2; slot ++){// if redundant, a second pass tries with the slots swapped.
				HashMap<Channel, ArrayList<Integer>> slotAScsiID = null;
				HashMap<Channel, ArrayList<Integer>> slotBScsiID = null;

				// Pass 0 takes chA's IDs from slot A, and chB's from slot B, or from slot A when
				// not redundant. Pass 1 swaps the tables and runs only under redundancy. nowIndex
				// carries over, so pass 1 only fills partitions that pass 0 left.
				if (slot == 0){
					slotAScsiID = getHashSlotAChannelToSCSIIDList();
					if (dev.isRedundantEnabled()){
						slotBScsiID = getHashSlotBChannelToSCSIIDList();
					}else{
						slotBScsiID = getHashSlotAChannelToSCSIIDList();
					}
				}else if (slot == 1){
					if (dev.isRedundantEnabled()){
						slotBScsiID = getHashSlotAChannelToSCSIIDList();
						slotAScsiID = getHashSlotBChannelToSCSIIDList();
					}else{
						break;
					}
				}
				
				
				// Every LUN of chA is tried with every slot ID of chA, and the candidates are
				// taken in the order tryGetMap returned them.
				Iterator<Integer> itLUN = getHashChannelToLunList().get(chA).iterator();
				while(itLUN.hasNext()){
					int nlun = itLUN.next();
					
					Iterator<Integer> itId = slotAScsiID.get(chA).iterator();
					while(itId.hasNext()){
						int nid = itId.next();
						ArrayList<MapEntry> mapEntry = tryGetMap(dev, slotAI, nid, nlun, isFilter, fFilterInitiatorName, fFilterTargetName, fFilterHostName, mapOrder, isForceNewH, actualDFlun, hid);
						if (mapEntry == null)continue;
						Iterator<MapEntry> itME = mapEntry.iterator();
						while(itME.hasNext()){
							MapEntry me = itME.next();
							if (me == null) continue;
							MapEntry meB = null;
							// A lone channel fills the partition with the first non-null candidate
							// and skips the rest.
							if (chB == null){
								setList.get(nowIndex).add(me);
								nowIndex ++;
								break;
							}

							boolean isMappedThisPartition = false;
							Iterator<Integer> itBID = slotBScsiID.get(chB).iterator();
							while(itBID.hasNext()){
								int nBid = itBID.next();
								// The partner is a clone of me with only the channel set to chB's
								// logical number and the ID set to a slot-B ID; the first
								// available ID completes the pair.
								meB = me.clone();
								meB.channel = slotBI;
								meB.scsiID = nBid;
	
								if (isMapAvailable(dev,meB)){
									setList.get(nowIndex).add(me);
									setList.get(nowIndex).add(meB);
									isMappedThisPartition = true;
									break;
								}							
							}
							// At most one partition is filled per tried ID, so the count check
							// that follows stops the loops before nowIndex can pass the list size.
							if (isMappedThisPartition){
								nowIndex ++;
								break;
							}

						}
						if (nowIndex >= countPartitionCanMap){
							break slotLoop;
						}						
					}
				}
			}

			// setList is still returned partly filled, so callers must read failToMapLunChannel to
			// detect this.
			if (nowIndex < countPartitionCanMap){ // could not map all partitions to (chA, chB)
				failToMapLunChannel.add(chA);
				if (chB != null) failToMapLunChannel.add(chB);
			}
		
		}

		return setList;
	}

	
	/**
	 * Returns the largest number that ends any SMP name, so "Pair 12" gives 12. Names whose last
	 * word is not numeric are skipped by the empty catch, and the result is 0 when none qualify.
	 */
	public static int getMaxVolPairIndex(Device dev){
		int ret = 0;
		ArrayList<SMP> smps = new ArrayList<SMP>(dev.dataManager.getEIObjects(32));
		for(int i = 0; i < smps.size(); i++){
			try {
				String[] nstrs = smps.get(i).getName().split("[ ]");
				int n = Integer.valueOf(nstrs[nstrs.length - 1]);
				ret = ret>n ? ret:n;
			} catch (Exception e) {
			}
		}
		return ret;
	}
	
	/**
	 * Expects hba_idInfo as {device uid, logical volume ID string, partition index}. The ID string
	 * is compared case-insensitively. A non-numeric number field throws NumberFormatException to
	 * the caller. Returns the first match, or null.
	 */
	public static RemoteMediaExtent getRemoteDisk(MainFrame mainFrame, String [] hba_idInfo ) {
		ArrayList<RemoteMediaExtent> rmes = (ArrayList<RemoteMediaExtent>) mainFrame.getCurrentDevice().realDevice.dataManager.getEIObjects(41);
		Iterator<RemoteMediaExtent>rmeIts = rmes.iterator();
		while(rmeIts.hasNext()){
			RemoteMediaExtent rme = rmeIts.next();
			if (rme.getDeviceUid() == Integer.valueOf(hba_idInfo[0]) && 
					rme.getLogicalVolumeIDString().equalsIgnoreCase(hba_idInfo[1]) 
					&& rme.getPartIdx() == Integer.valueOf(hba_idInfo[2])  ){
				return rme;
			}
		}
		return null;
	}
	
	/**
	 * Expects {LdLvId, partition tag}, both parsed with Long.valueOf; returns the first match, or
	 * null.
	 */
	public static MediaExtentId getRemoteMEID(MainFrame mainFrame, String [] hba_idInfo ) {
		ArrayList<MediaExtentId> rmes = (ArrayList<MediaExtentId>) mainFrame.getCurrentDevice().realDevice.dataManager.getEIObjects(42);
		Iterator<MediaExtentId>rmeIts = rmes.iterator();
		while(rmeIts.hasNext()){
			MediaExtentId rme = rmeIts.next();
			if (rme.getLdLvId() == Long.valueOf(hba_idInfo[0]) && 
					rme.getPartitionTag() == Long.valueOf(hba_idInfo[1])){
				return rme;
			}
		}
		return null;
	}
	
	/**
	 * Delegates to the SMS's own device, keyed by the SMS's affiliated logical media ID; mainFrame
	 * is not used.
	 */
	public static RemoteMediaExtent getRemoteDisk(MainFrame mainFrame,
			SMS sms) {
		return sms.device.getRemoteMeByAffId(sms.getAffLogicalMediaId());
	
	}

	/**
	 * Searches the current device's REMOTEDISKs values, unwrapping each to its real extent, and
	 * returns the first with a matching logical volume ID and partition index, or null.
	 */
	public static RemoteMediaExtent getRemoteDisk(MainFrame mainFrame,
			int logicalVolumeId, int partIdx) {
		Collection<DummyRemoteDisk> rmes = (Collection<DummyRemoteDisk>) mainFrame.getCurrentDevice().REMOTEDISKs.values();
		Iterator<DummyRemoteDisk>rmeIts = rmes.iterator();
		while(rmeIts.hasNext()){
			RemoteMediaExtent rme = rmeIts.next().getRealRemoteMediaExtent();
			if (rme.getLogicalVolumeID() == (logicalVolumeId)  
					&& rme.getPartIdx() == partIdx  ){
				return rme;
			}
		}
		return null;
	}
	
	/**
	 * For a remote extent, the SAS comes from the SMS that owns the extent's data-service volume,
	 * or else from the SAS media extent with this ID, and its VLvId is returned. For a local BAT
	 * with an owning SAS, the SAS uid is returned instead. Returns 0 when nothing resolves.
	 */
	public static long getLdLvIDByMediaID(Device dev, long mediaID )
	{
		long ret = 0;
		RemoteMediaExtent rme = dev.getRemoteMeByAffId(mediaID);
		if (rme != null)
		{
			// if rme use this lv
			// if me use this lv
			SMS sms = dev.getSMSByBATUid(rme.getDataServiceVolumeID());
			SAS sas = null;
			if (sms != null)
			{
				sas = sms.getOwnSAS();
			}
			else{
				SASMediaExtent me = dev.getSASMeObjectByLDID(mediaID);
				if (me != null)
				{
					sas = me.device.getSASObject(me.getSASUid());
					
				}
			}
			if (sas != null)
			{
				ret = sas.getVLvId();
			}
		}
		else
		{
			BAT bat = dev.getBATObject(mediaID);
			if (bat != null && bat.getOwnSAS() != null)
			{
				ret = bat.getOwnSAS().getSASUid();	
			}
		}
		return ret;
	}
	/**
	 * Uses the same resolution as getLdLvIDByMediaID. Returns the SAS's VLv partition name for a
	 * remote extent or the BAT's own name for a local one, and an empty string when nothing
	 * resolves.
	 */
	public static String getPartitionNameByMediaID(Device dev, long mediaID )
	{
		String ret = "";
		RemoteMediaExtent rme = dev.getRemoteMeByAffId(mediaID);
		if (rme != null)
		{
			// if rme use this lv
			// if me use this lv
			SMS sms = dev.getSMSByBATUid(rme.getDataServiceVolumeID());
			SAS sas = null;
			if (sms != null)
			{
				sas = sms.getOwnSAS();
			}
			else{
				SASMediaExtent me = dev.getSASMeObjectByLDID(mediaID);
				if (me != null)
				{
					sas = me.device.getSASObject(me.getSASUid());
					
				}
			}
			if (sas != null)
			{
				ret = sas.getVLvPartName();
			}
		}
		else
		{
			BAT bat = dev.getBATObject(mediaID);
			if (bat != null && bat.getOwnSAS() != null)
			{
				ret = bat.getName();	
			}
		}
		return ret;
	}	
	/**
	 * Remote-only variant: returns 0 for any media ID that is not a remote extent, even when a
	 * local BAT exists.
	 */
	public static long getSASUidByRemoteMediaID(Device dev, long mediaID )
	{
			long ret = 0;
			RemoteMediaExtent rme = dev.getRemoteMeByAffId(mediaID);
			if (rme != null)
			{
				// if rme use this lv
				// if me use this lv
				SMS sms = dev.getSMSByBATUid(rme.getDataServiceVolumeID());
				SAS sas = null;
				if (sms != null)
				{
					sas = sms.getOwnSAS();
				}
				else{
					SASMediaExtent me = dev.getSASMeObjectByLDID(mediaID);
					if (me != null)
					{
						sas = me.device.getSASObject(me.getSASUid());
						
					}
				}
				if (sas != null)
				{
					ret = sas.getSASUid();
				}
			}
			
		return ret;
	}

	/**
	 * Returns the BAS that po belongs to, or creates one, then creates a BAT in the new BAS and
	 * waits for it. An existing BAS is returned at once with no new BAT, and the created BAT
	 * itself is never returned.
	 */
	public static BAS createSSOfSI(MainFrame mainFrame, Device dev, SAS selVV, BAT po) {
		BAS ss= null;
		ArrayList<BAS> belongBas = po.getBelongBASForVirtualSnapshot();
		Tool.printDebugMsg("BAS belong selected VV "+belongBas);
		if (belongBas.size() != 0){			
			// Only the first BAS is used when there are several.
			return belongBas.get(0);			
		}
		long LdLvID = po.getBATUid();
		// create BAS		
		try {
			Tool.printDebugMsg("Create BAS for snapshot ");		
		// The 64-bit BAT uid is passed as two ints: the cast keeps the low 32 bits and the shift
		// gives the high ones, so 0x0000000500000007 becomes 7 and 5.
		ss = dev.createAndGetBAS(selVV.getSASUid(), 
				(int)(0xFFFFFFFF&LdLvID), 
				(int)(LdLvID>>32), 9, 
				dev.getMaxBATPerBAS());		
			// Polls once a second until the create/delete state is nonzero, with no time limit.
			while(ss.getCreateDeletState() == 0){
				Thread.sleep(1000);
				dev.updateBAS(ss,false);	
				Tool.printDebugMsg("Polling create BAS for snapshot ");
			}
		} catch (Exception e) {
			Tool.printDebugMsg( "Create VV" ,e);
			mainFrame.getProgressMessage().setVisible(false);
			// A status-1 EIException shows an in-progress message and falls through to the
			// schedule and snapshot steps; any other failure hides the progress dialog and returns
			// null.
			if ( !(e instanceof EIException) || ((EIException)e).status != 1  ){
				JOptionPane.showMessageDialog(mainFrame, mainFrame.getProperty("installationWizard_msg_createLDFail"),
						mainFrame.getProperty("message_title_error"), JOptionPane.ERROR_MESSAGE);
				mainFrame.getProgressMessage().setVisible(false);
				return null;
			}else{
				JOptionPane.showMessageDialog(mainFrame, mainFrame.getProperty("message_operationIsInProgress"),
						mainFrame.getProperty("message_title_error"),
						JOptionPane.ERROR_MESSAGE);
			}
		}
	
		int pruneDays = 4233600;
		if (ss.device.isSnapshotSchedulingSupported()){
			// Replaces all of the new set's backup schedules with a single prune-only schedule
			// built from pruneDays.
			BackupSchedule smampleSchedule = BackupSchedule.createEmpty();
			smampleSchedule.setPruneOnly(pruneDays,0);
			ArrayList<BackupSchedule> backSchedules  = new ArrayList<BackupSchedule>();
			backSchedules.add(smampleSchedule);	
			ss.backups.clear();
			ss.backups.addAll(backSchedules);
			
			// The schedule is sent only while no BAT operation is in progress; a failure is shown
			// in a dialog and creation goes on.
			if (!ss.isBATOpInProgress()){	
				try {
					ss.device.setBackupSchedule(ss);
				} catch (Exception e1) {
					Tool.printDebugMsg(e1);
					e1.printStackTrace();
					JOptionPane.showMessageDialog(mainFrame, mainFrame.getProperty("message_purgePolicyFailed"), mainFrame.getProperty("message_title_error"), JOptionPane.ERROR_MESSAGE);
				}
			}			
		}

		BAT si = null;
		Tool.printDebugMsg("Polling create Snapshot ");

		try {			
			// Creates the snapshot in the set with two zero arguments, then polls every 250 ms
			// while it is being created, logging its status and percentage.
			si = dev.createAndGetBAT(ss.getBASUid(), 0L, 0L);
			Tool.printDebugMsg("Snapshot operation status "+si.getOperationStatusMap());
			Tool.printDebugMsg("Snapshot create percentage "+si.getOperationCompletionPercentage());
			while(si.isCreatingOrDeleting()){
				try {
					Thread.sleep(250);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}			
				dev.updateBAT(si,false);
				Tool.printDebugMsg("Snapshot operation status "+si.getOperationStatusMap());
				Tool.printDebugMsg("Snapshot create percentage "+si.getOperationCompletionPercentage());
			}
		} catch (Exception e) {
			Tool.printDebugMsg( "Create SI " ,e);
			// Snapshot errors are only reported, and ss is still returned, so a non-null result
			// does not prove the snapshot exists.
			if ( (e instanceof EIException) && ((EIException)e).status == 1  ){
				JOptionPane.showMessageDialog(mainFrame, mainFrame.getProperty("message_operationIsInProgress"),
						mainFrame.getProperty("message_title_error"),
						JOptionPane.ERROR_MESSAGE);
			}else{
				JOptionPane.showMessageDialog(mainFrame, mainFrame.getProperty("installationWizard_msg_createLDFail"),
						mainFrame.getProperty("message_title_error"), JOptionPane.ERROR_MESSAGE);			
			}
		}	

		return ss;
	}
}
