/*
 * Static helpers that answer questions about storage objects on the current device and keep its
 * per-host schedule managers in step for the UI. The object lookups read from the device's data
 * manager, which the helpers query by type code, and mostly compare logical media ids. Schedule
 * helpers share one piece of state: the mainFrame.scheduleServerList map from host key to
 * ScheduleMgr, which initScheduleServer fills and the rest only read. Because schedules are
 * matched by parsing targetAuth.pwd, the rules for reading pwd in checkIfValidSche, the is*Sche
 * tests and the has*Schedule searches must stay in step.
 */
package veltevan.tool;
import autoraidclass.Device;
import autoraidclass.dataService.BAS;
import autoraidclass.dataService.BAT;
import autoraidclass.dataService.SAS;
import autoraidclass.dataService.SMP;
import autoraidclass.dataService.SMS;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;

import ndmp.data.Rule;
import ndmp.data.Schedule;
import ndmp.data.nEvent;
import veltevan.DummyBAT;
import veltevan.DummySMS;
import veltevan.MainFrame;
import tool.Tool;

import xdr.Data;
import xdr.XdrException;

/**
 * Holds no state of its own; every method reads the objects passed in or state reached through
 * MainFrame.
 */
public class ToolLib {

	/**
	 * Returns the first BAT of the first type-22 object whose VV-for-create-SAS attribute equals
	 * the container's BAT id string; a match with an empty BAT list is passed over and the scan
	 * goes on, and null comes back when nothing matches.
	 */
	public static BAT getBATForContainer(Device realDevice, BAT container) {
		BAT bat = null;
		ArrayList realBASs = new ArrayList(realDevice.dataManager.getEIObjects(22));
		for (Iterator iter = realBASs.iterator(); iter.hasNext();) {
			BAS realBAS = (BAS) iter.next();
			if (realBAS.getVVForCreateSASAttribute().equals(
					container.getBATIdString())) {
				ArrayList batList = realBAS.getBelongBAT();
				if (batList.size() == 0) {
				} else {
					return (BAT) batList.get(0);
				}
			}
		}
		return bat;
	}

	/**
	 * Any exception anywhere below is caught and turned into the NotAvailible label, so callers
	 * always get a string.
	 */
	public static String getSMPType(MainFrame mainFrame, SMP smp) {
		try{
			if (smp.sourceSMS == null || smp.destinationSMS == null)
				return mainFrame.getProperty("NotAvailible")+mainFrame.getProperty("RemoteReplication_Summary_TypeLostVolumeSet");
			// A pair that is not a volume copy is labeled a mirror only in a synced, syncing,
			// paused or split state; otherwise it shows NotAvailible.
			if (!smp.isVolumeCopy()) {
				if (smp.syncComplete() || smp.syncIsInProgress()
						|| smp.syncIsPaused() || smp.isVolSplit()) {
					return mainFrame.getProperty("volumeCopyMirrorPane_table_Volume_Mirror");
				} else {
					return mainFrame.getProperty("NotAvailible");
				}
			}
			else {
				if (smp.sourceSMS == null) {
					return mainFrame.getProperty("volumeCopyMirrorPane_table_Volume_Copy");
				}
				// A source with a partition index other than -1 is always a plain copy; only when
				// it is -1 is the source resolved as a BAT to test for rollback.
				if (smp.sourceSMS.getPartitionIndex() != -1) {
					return mainFrame.getProperty("volumeCopyMirrorPane_table_Volume_Copy");
				} else
					try
					{
						if (mainFrame.getCurrentDevice().getBAT(
								smp.sourceSMS.getAffLogicalMediaId()) != null) {
							DummyBAT batSrc = mainFrame.getCurrentDevice()
									.getBAT(smp.sourceSMS.getAffLogicalMediaId());
							// Rollback means the destination has the same LdLv id and partition
							// tag as the real BAS that owns the source BAT.
							if (batSrc.getOwnBAS().getRealBAS().getLdLvId() == smp.destinationSMS.getLdLvId()
									&& batSrc.getOwnBAS().getRealBAS()
											.getPartitionTag() == smp.destinationSMS
									.getPartitionTag()) {
								return mainFrame.getProperty(
										"volumeCopyMirrorPane_table_Rollback");
							} else {
								return mainFrame.getProperty("volumeCopyMirrorPane_table_Volume_Copy");
							}
						} else {
							return mainFrame.getProperty("volumeCopyMirrorPane_table_Volume_Copy");
						}
					} catch (Exception ex) {
						return mainFrame.getProperty(
								"volumeCopyMirrorPane_table_Volume_Copy");
					}
			}
		} catch(Exception ex){
			return mainFrame.getProperty("NotAvailible");
		}
	}

	
	/**
	 * Looks at the source side only; the destination's mapping does not change the answer.
	 */
	public static String getSMPMapped(MainFrame mainFrame, SMP smp) {
		if (smp.isSrcMapped()) {
			return mainFrame.getProperty(
					"volumeCopyMirrorPane_table_Yes");
		} else {
			return mainFrame.getProperty(
					"volumeCopyMirrorPane_table_No");
		}
	}
	
	/**
	 * Collects SMPs where any of the four endpoints (source, destination, remote source, remote
	 * destination) belongs to the given logical media id; the contains check stops a pair from
	 * being added twice, and the result is empty when nothing matches.
	 */
	public static ArrayList getSMPList(Device device, long logicalMediaId ) {
		ArrayList smpList = new ArrayList();
		ArrayList realSMPs = new ArrayList(device.dataManager.getEIObjects(32));
		for (Iterator iter = realSMPs.iterator(); iter.hasNext();) {
			SMP realSMP = (SMP) iter.next();
			if(((realSMP.sourceSMS != null && realSMP.sourceSMS.getAffLogicalMediaId() == logicalMediaId) ||
				(realSMP.destinationSMS != null && realSMP.destinationSMS.getAffLogicalMediaId() == logicalMediaId) ||
				(realSMP.remoteSrcSMS != null && realSMP.remoteSrcSMS.getAffLogicalMediaId() == logicalMediaId) ||
				(realSMP.remoteDstSMS != null && realSMP.remoteDstSMS.getAffLogicalMediaId() == logicalMediaId)) && !smpList.contains(realSMP))
				smpList.add(realSMP);
		}	
		return smpList ;
	}

	/**
	 * Same filter as the Device overload, but it reads the real device behind the main frame's
	 * current device.
	 */
	public static ArrayList getSMPList(MainFrame mainframe, long logicalMediaId ) {
		ArrayList smpList = new ArrayList();
		ArrayList realSMPs = new ArrayList(
				mainframe.getCurrentDevice().realDevice.dataManager
				.getEIObjects(32));
		for (Iterator iter = realSMPs.iterator(); iter.hasNext();) {
			SMP realSMP = (SMP) iter.next();
			if(((realSMP.sourceSMS != null && realSMP.sourceSMS.getAffLogicalMediaId() == logicalMediaId) ||
					(realSMP.destinationSMS != null && realSMP.destinationSMS.getAffLogicalMediaId() == logicalMediaId) ||
					(realSMP.remoteSrcSMS != null && realSMP.remoteSrcSMS.getAffLogicalMediaId() == logicalMediaId) ||
					(realSMP.remoteDstSMS != null && realSMP.remoteDstSMS.getAffLogicalMediaId() == logicalMediaId)) && !smpList.contains(realSMP))

				smpList.add(realSMP);
		}	
		return smpList ;
	}
	
	/**
	 * Counts every type-32 SMP whose source has the same logical media id, the given pair included
	 * when it is in that list. For example, two pairs copying from one volume give refCount 2 and
	 * so true. A pair with no source SMS gives false.
	 */
	public static boolean isSMPOneToMany(SMP smp) {
		int refCount = 0;

		if(smp.sourceSMS != null){
			long id = smp.sourceSMS.getAffLogicalMediaId();
			ArrayList realSMPs = new ArrayList(smp.device.dataManager
					.getEIObjects(32));
			for (Iterator iter = realSMPs.iterator(); iter.hasNext();) {
				SMP realSMP = (SMP) iter.next();
				if(realSMP.sourceSMS != null && realSMP.sourceSMS.getAffLogicalMediaId() == id)
					refCount ++;
			}
		}	
		
		if (refCount > 1)
			return true;
		else
			return false;
	}
	
	public static boolean isSMPSrcorDestMapped(MainFrame mainFrame,SMP smp) {
		
		DummySMS srcDummy = null;
		DummySMS dstDummy = null;
		// Rebuilt first so the SMSs map reflects the current device before it is searched.
		mainFrame.getCurrentDevice().initDummySMS();
		for(Iterator iter=mainFrame.getCurrentDevice().SMSs.values().iterator(); iter.hasNext();){
			DummySMS dummy = (DummySMS) iter.next();
			// Matching is by reference, so only the DummySMS wrapping the very same SMS object
			// counts.
			if(dummy.getRealSMS() == smp.sourceSMS)
				srcDummy = dummy;
			if(dummy.getRealSMS() == smp.destinationSMS)
				dstDummy = dummy;
		}
	
		// True when either end has at least one LUN mapping entry.
		if( (srcDummy!= null && srcDummy.getLunMap().size()>0) ||
				(dstDummy != null && dstDummy.getLunMap().size()>0) )
			return true;
		else
			return false;
			
		
	}

	/**
	 * Returns the literal strings Yes or No rather than localized text. A non-zero source uid is
	 * taken to mean sourceSMS is set, since it is then dereferenced.
	 */
	public static String getSrcSMSMapped(SMP smp) {
		BAT bat = null;
		if (smp.getSrcSMSUid() != 0) {
			bat = smp.device.getBATObject(smp.sourceSMS.getAffLogicalMediaId());
			if (bat != null && bat.isMapped())
				return "Yes";
			else
				return "No";
		} else
			return "No";
	}

	/**
	 * Mirrors getSrcSMSMapped for the destination, using the destination uid and destinationSMS.
	 */
	public static String getDestSMSMapped(SMP smp) {
		BAT bat = null;
		if (smp.getDstSMSUid() != 0) {
			bat = smp.device.getBATObject(smp.destinationSMS
					.getAffLogicalMediaId());
			if (bat != null && bat.isMapped())
				return "Yes";
			else
				return "No";
		} else
			return "No";
	}
	
	/**
	 * Returns true unless both ends are local. The target is not local when getRemoteDisk finds a
	 * match for it, or when it has no uid or SMS. The source is not local when it has no uid or
	 * SMS.
	 */
	public static boolean isSMPwithRemoteMe(MainFrame mainFrame, SMP smp){
		Tool.printDebugMsg("smp "+smp.getName()+", " + smp.getSMPIdString()+", SMPType "+ smp.getSMPType());
		boolean isSourceLocal = true ;
		boolean isTargetLocal = true;
		
		Tool.printDebugMsg("smp.sourceSMS "+ smp.sourceSMS+", smp.destinationSMS " + smp.destinationSMS); 
		Tool.printDebugMsg("RemoteDisks "+new ArrayList(smp.device.dataManager.getEIObjects(41))); 
		if(smp.destinationSMS != null && getRemoteDisk(mainFrame,smp.destinationSMS) != null)
			isTargetLocal = false;
		else if(smp.getDstSMSUid() == 0 || smp.destinationSMS == null)
			isTargetLocal = false;
		if(smp.getSrcSMSUid() == 0 || smp.sourceSMS == null)
			isSourceLocal = false;
		Tool.printDebugMsg("isSourceLocal "+isSourceLocal+", isTargetLocal "+isTargetLocal);
		if(isSourceLocal && isTargetLocal)
			return false;
		else 
			return true;
		 
	}

	/**
	 * An exception, including one from a null sourceSMS, is swallowed and the answer is false.
	 */
	public static boolean isSrcSMSBAT(MainFrame mainFrame, SMP smp) {
		try{
			if(mainFrame.getCurrentDevice().getBAT(smp.sourceSMS.getAffLogicalMediaId()) != null)
				return true;
			
		}catch(Exception ex){
			
		}
		return false;
	}
	
	
	/**
	 * Each getLdLvInfo entry is a Vector whose element 0 is an Integer LD id. Any shared id
	 * returns true at once; an empty list on either side gives false.
	 */
	public static boolean isSasHasSameLdLv(SAS sas1, SAS sas2) {
		ArrayList ldLvsVtr_Source = sas1.getLdLvInfo();
		ArrayList ldLvsVtr_Target = sas2.getLdLvInfo();
		for(int k =0; k < ldLvsVtr_Source.size(); ++ k) {
			int sourceLdId = ((Integer)((Vector)ldLvsVtr_Source.get(k)).get(0)).intValue();
			for(int t = 0; t < ldLvsVtr_Target.size(); ++ t) {
				int targetLdId = ((Integer)((Vector)ldLvsVtr_Target.get(t)).get(0)).intValue();
				if(sourceLdId == targetLdId)
					return true;
			}
		}
		return false;
	}

	/**
	 * True when the source resolves to a virtual snapshot whose own virtual volume's BAT uid
	 * equals the destination's logical media id. destinationSMS is dereferenced without a check
	 * once the snapshot is found.
	 */
	public static boolean isRollBack(MainFrame mainFrame, SMP smp) { 
		
		Device device = smp.device;
		BAT batSrc; 
		if (smp.sourceSMS != null && (batSrc =device.getVirtualSnapshotObject(
				smp.sourceSMS.getAffLogicalMediaId())) != null) {

			long tmpGetBatMapUid = smp.destinationSMS.getAffLogicalMediaId();
			if (batSrc.getOwnVirtualVol().getBATUid() == tmpGetBatMapUid)
			
				return true; 
		}
		return false;
}

	
	/**
	 * A method initialize the scheduler PC
	 * 
	 */	
	public static void initScheduleServer(MainFrame mainFrame) {
		// In-band agents get one manager keyed by the agent IP: a new one is created, or an
		// existing one is told to refresh.
		if(mainFrame.getCurrentDevice().realDevice.getAgent().inband){
			ScheduleMgr inbandScheMgr = (ScheduleMgr) mainFrame.scheduleServerList
					.get(mainFrame.getCurrentDevice().realDevice.getAgent().ip);
			if (inbandScheMgr == null) {
				mainFrame.scheduleServerList.put(
						mainFrame.getCurrentDevice().realDevice.getAgent().ip,
						new ScheduleMgr(mainFrame,
								mainFrame.getCurrentDevice().realDevice
								.getAgent().ip));
			} else {
				inbandScheMgr.setRefresh(true);
			}
		}
		// Out-band flush hosts are added only when the OutbandFlush setting is the string true.
		if(mainFrame.getSets("OutbandFlush").equals("true")){
			for (BAT realBAT : new ArrayList<BAT>(mainFrame.getCurrentDevice().realDevice.dataManager
					.getEIObjects(35))) {
				// BATs with an empty flush attribute are skipped before getFlushInformation is
				// called.
				if (realBAT.getFlushInformationAttribute().equals(""))
					continue;
				String[] flushInfos = realBAT.getFlushInformation();
				for (int i = 0; i < flushInfos.length; ++i) {
					// Each flush entry is comma separated, and its first field is used as the
					// manager's host key.
					String[] flushDetail = flushInfos[i]
							.split("[,]");
					ScheduleMgr outBandScheMgr = (ScheduleMgr) mainFrame.scheduleServerList
							.get(flushDetail[0]);
					if (outBandScheMgr != null) {
						outBandScheMgr.setRefresh(true);
					} else
						mainFrame.scheduleServerList.put(flushDetail[0],
								new ScheduleMgr(mainFrame, flushDetail[0]));

				}
			}
		}
			// wait up to 180 seconds for each scheduler to leave the initializing state
			for(ScheduleMgr scheMgr :new ArrayList<ScheduleMgr>(mainFrame.scheduleServerList.values())){
				// 180000 ms in 300 ms steps is exactly 600 polls, so the countdown reaches 0 and
				// ends the loop. The do-while sleeps at least once per manager even if it is
				// already initialized.
				int sumWaitTime = 180000;
				do{
					Tool.printDebugMsg("Scheduler sleep...");
					try {
						Thread.currentThread().sleep(300);				
					} catch (Exception e) {
					}
					sumWaitTime -= 300;				
				} 
				while(scheMgr.getInitStatus() == 1 && sumWaitTime != 0);	
		}
	}
	
	/**
	 * The parameter is a BAT id despite its name. It returns true if the agent IP already has a
	 * manager, or if any flush host listed on that BAT has one; an unknown BAT gives false.
	 */
	public static boolean isNdmpConnected(MainFrame mainFrame, long batIdString){
		if(mainFrame.scheduleServerList.containsKey(mainFrame.getCurrentDevice().realDevice.getAgent().ip))
			return true;
		else{
			BAT realBAT = mainFrame.getCurrentDevice().realDevice.getBATObject(batIdString);
			if(realBAT != null){
				String[] flushInfos = realBAT.getFlushInformation();
				for (int i = 0; i < flushInfos.length; ++i) {
					String[] flushDetail = flushInfos[i]
							.split("[,]");
					if(mainFrame.scheduleServerList.containsKey(flushDetail[0]))
						return true;
				}
			}
		}
			return false;
	}


	public static ArrayList checkIfValidSche(MainFrame mainFrame, ScheduleMgr currentSchedulerMgr, ArrayList targetList){
		ArrayList invalidSchedules = new ArrayList();
		// Clears the manager's cached schedule list before fetching, so it stays empty afterwards;
		// the fetched schedules go into allSchedules instead.
		currentSchedulerMgr.getSchedules().clear();
		ArrayList schedules = new ArrayList();
		ArrayList allSchedules = new ArrayList();
		try{
			// fetch all schedules page by page
			int total = 0;
			Data.IFT_SCHEDULE_GETALL_REPLY reply;
			// Fetches pages starting at offset total until the count reaches reply.total_count;
			// for example, with 25 schedules returned 10 at a time the offsets are 0, 10 and 20
			// and total ends at 25. An exception stops paging and keeps the pages already read.
			do{
				reply = 
					(Data.IFT_SCHEDULE_GETALL_REPLY)currentSchedulerMgr.getDataServer().IFT_SCHEDULE_GETALL(total, schedules);
				total += reply.return_count;
				allSchedules.addAll(schedules);
				schedules.clear();
			}
			while (total < reply.total_count );
		}
		catch (Exception ex){
			Tool.printDebugMsg("",ex);
		}

		for(Iterator iter = allSchedules.iterator(); iter.hasNext();){
			Schedule schedule = (Schedule) iter.next();
			if(!isVolumeMirrorSche(schedule) && !isVolumeCopySche(schedule)){
				long ldLvId = 0;
				// targetAuth.id is either a plain number or slash separated, with the LdLv id in
				// field 2.
				if(schedule.targetAuth.id.indexOf("/") != -1){
					ldLvId = Integer.valueOf(schedule.targetAuth.id.split("/")[2]);
				}else{ 
					ldLvId = Integer.valueOf(schedule.targetAuth.id);
				}
				long batIdString = 0; 
				// A pwd containing + names a volume pair, with the SMP id in field 1. It is
				// flagged only when that SMP exists and either has no async source BAS or the
				// status is 0 or 4; an unknown SMP is not flagged here.
				if(schedule.targetAuth.pwd.indexOf("+") != -1){
					String volPairBatStrs[] = schedule.targetAuth.pwd.split("[+]"); // no +, it won't return null
					SMP tmpSMP = null;
					if(volPairBatStrs.length>=3
							&& (tmpSMP = mainFrame.getCurrentDevice().realDevice.getSMPObject(Long.valueOf(volPairBatStrs[1])))!= null){
						if(tmpSMP.getSrcBASForAsync() == null || (schedule.status == 0 || schedule.status == 4)){
							String scheduleId = ((Rule) schedule.rules.get(0)).name;
							Tool.printDebugMsg("Check Vol Pair Sche invalid " + scheduleId);
							invalidSchedules.add(schedule);
						}
					}
				}
				else{
					// Any other schedule is flagged only by status 0 or 4.
					if(schedule.status == 0 || schedule.status == 4){
						String scheduleId = ((Rule) schedule.rules.get(0)).name;
						Tool.printDebugMsg("Check Take SI Sche invalid " + scheduleId);

						invalidSchedules.add(schedule);
					}
				}
			}
			else { // volume mirror or volume copy sche
				// Mirror and copy schedules are flagged when their SMP no longer exists, or when
				// it exists and the status is 0 or 4.
				String volPairBatStrs[] = schedule.targetAuth.pwd.split("[+]"); // no +, it won't return null
				long smpId = Long.valueOf(volPairBatStrs[1]);
				SMP tmpSMP = null;
				if((tmpSMP = mainFrame.getCurrentDevice().realDevice.getSMPObject(smpId)) != null){
					if(schedule.status == 0 || schedule.status == 4){
						invalidSchedules.add(schedule);
					}
				}
				else{
					invalidSchedules.add(schedule);
				}
			}
		}
		return invalidSchedules;
	}

	public static boolean isVolumeMirrorSche(Schedule schedule) {
		// Six bu_type values count as volume mirror; isVMMainSche accepts the four START ones of
		// these, leaving out THENSYNC and THENSPLIT.
		if (schedule.bu_type.equals("STARTSYNC") || schedule.bu_type.equals("STARTSPLIT") || schedule.bu_type.equals("THENSYNC") 
				|| schedule.bu_type.equals("THENSPLIT")|| schedule.bu_type.equals("STARTASYNC") || schedule.bu_type.equals("STARTASYNCSNAP") )
			return true;
		else return false;
	}

	public static boolean isVolumeCopySche(Schedule schedule){
		if(schedule.bu_type.equals("VOLUMECOPY"))
			return true;
		else return false;
	}
	
	public static boolean isVMMainSche(Schedule schedule){
		if (schedule.bu_type.equals("STARTSYNC") || schedule.bu_type.equals("STARTSPLIT") || schedule.bu_type.equals("STARTASYNC")
				|| schedule.bu_type.equals("STARTASYNCSNAP") )
			return true;
		else return false;
	}
	/**
	 * A pwd without + is parsed as a BAS uid, and Long.valueOf throws if it is not numeric. With a
	 * +, the lookup uses uid 0.
	 */
	public static boolean isTakeSISche(MainFrame mainFrame, Schedule schedule){
		long batIdString = 0;
		if(schedule.targetAuth.pwd.indexOf("+") == -1)
			batIdString = Long.valueOf(schedule.targetAuth.pwd);
			
		if(mainFrame.getCurrentDevice().realDevice.getBASObject(batIdString)!= null)
			return true;		
		else return false;
	}

	public static boolean isAsyncSche(Schedule schedule){
		// The substring match accepts both STARTASYNC and STARTASYNCSNAP.
		if(schedule.bu_type.indexOf("ASYNC") != -1 )
			return true;
		else
			return false;
	}
	
	
	public static boolean hasAsyncSchedule(MainFrame mainFrame, SMP smp){
		// Iterates over a copy of the managers so changes to the map do not disturb the loop; each
		// manager's cached list is searched for an async schedule whose pwd field 1 equals this
		// SMP's uid.
		for(Iterator iter = new ArrayList(mainFrame.scheduleServerList.values()).iterator(); iter.hasNext();){
			ScheduleMgr scheMgr = (ScheduleMgr)iter.next();
			for(Iterator iter2 = scheMgr.getSchedules().iterator(); iter2.hasNext();){
				
				long smpIdString = 0;
				Schedule schedule = (Schedule) iter2.next();
				if(isAsyncSche(schedule) ){
					String volPairBatStrs[] = schedule.targetAuth.pwd.split("[+]");
					smpIdString = Long.valueOf(volPairBatStrs[1]);
					if(smpIdString== smp.getSMPUid()){
						return true;
		
					}
				}
			}
		}
		return false;
	}
	 
	public static boolean hasVolCopySchedule(MainFrame mainFrame, SMP smp){
		for(Iterator iter = new ArrayList(mainFrame.scheduleServerList.values()).iterator(); iter.hasNext();){
			ScheduleMgr scheMgr = (ScheduleMgr)iter.next();
			for(Iterator iter2 = scheMgr.getSchedules().iterator(); iter2.hasNext();){
				
				long smpIdString = 0;
				Schedule schedule = (Schedule) iter2.next();
				// Same search as hasAsyncSchedule, but it matches VOLUMECOPY schedules.
				if(isVolumeCopySche(schedule)){//Different from hasAsyncSchedule
					String volPairBatStrs[] = schedule.targetAuth.pwd.split("[+]");
					smpIdString = Long.valueOf(volPairBatStrs[1]);
					if(smpIdString== smp.getSMPUid()){
						return true;
		
					}
				}
			}
		}
		return false;
	}
	
	public static boolean hasTakeSISche(MainFrame mainFrame, BAS bas){
		for(Iterator iter = new ArrayList(mainFrame.scheduleServerList.values()).iterator(); iter.hasNext();){
			ScheduleMgr scheMgr = (ScheduleMgr)iter.next();
			for(Iterator iter2 = scheMgr.getSchedules().iterator(); iter2.hasNext();){
				
				long batIdString = 0;
				Schedule schedule = (Schedule) iter2.next();
				if(isTakeSISche(mainFrame, schedule)){
					// pwd is parsed again as the BAS uid that isTakeSISche has already resolved.
					batIdString = Long.valueOf(schedule.targetAuth.pwd);
					if(batIdString == bas.getBASUid()){
						return true;
		
					}
				}
			}
		}
		return false;
	}
	/**
	 * A null object, or one with no owning pool, counts as having a threshold and shows no dialog.
	 */
	public static boolean isOwnPoolWithThreshold(MainFrame mainFrame, Object obj) {
		boolean hasThreshold = true;
		if(obj == null)
			return hasThreshold;
		SAS ownSAS = null;
		if(obj instanceof BAT)
			ownSAS = ((BAT) obj).getOwnSAS();
		if(obj	instanceof BAS)
			ownSAS = ((BAS) obj).getOwnSAS();
		if(obj instanceof BAT)
			ownSAS = ((BAT) obj).getOwnSAS();
		if(obj	instanceof SMS)
			ownSAS = ((SMS) obj).getOwnSAS();
		if(obj	instanceof SMP)
			ownSAS = ((SMP) obj).getOwnSAS();
		if (ownSAS != null) {
			// Refreshes the pool's cached spaceThres from getThreshold as a side effect before
			// testing it.
			ownSAS.spaceThres = ownSAS.getThreshold();
			// A missing threshold or one with zero levels shows a warning dialog and returns
			// false.
			if (ownSAS.spaceThres == null
					|| ownSAS.spaceThres.levType.length == 0) {
				hasThreshold = false;
			}
		}
		if (!hasThreshold) {
			JOptionPane.showMessageDialog(mainFrame, mainFrame
					.getProperty("message_warningPoolThresholdNotSet"),
					mainFrame
							.getProperty("message_warningPoolThresholdTitle"),
					JOptionPane.WARNING_MESSAGE);
		}
		return hasThreshold;
	}
	
	public static ScheduleMgr getScheduleMgr(MainFrame mainFrame, String deviceIp){
		ScheduleMgr schedulemgr = null;
		
		// Looks up a copy of the map by host key; an unknown key gives null.
		HashMap schedulerServerList = new HashMap(mainFrame.scheduleServerList);
		schedulemgr = (ScheduleMgr)schedulerServerList.get(deviceIp);
		return schedulemgr;
	}

	/**
	 * Finds the manager whose cached schedule list holds a schedule equal to this one by equals;
	 * null input or no match gives null.
	 */
	public static ScheduleMgr getScheduleMgr(MainFrame mainFrame, Schedule schedule){
		ScheduleMgr schedulemgr = null;
		if( schedule == null)
			return schedulemgr;
		for(Iterator iter = new ArrayList(mainFrame.scheduleServerList.values()).iterator(); iter.hasNext();){
			ScheduleMgr scheMgr = (ScheduleMgr)iter.next();
			for(Iterator iter2 = scheMgr.getSchedules().iterator(); iter2.hasNext();){
				Schedule sche = (Schedule) iter2.next();
				if(sche.equals(schedule))
					return scheMgr;
				}
			}
		return schedulemgr;
	}
		
	/**
	 * Same search as the Schedule overload, over each manager's schedule event list.
	 */
	public static ScheduleMgr getScheduleMgr(MainFrame mainFrame, nEvent event){
		ScheduleMgr schedulemgr = null;
		 
		if( event == null)
			return schedulemgr;
		
		for(Iterator iter = new ArrayList(mainFrame.scheduleServerList.values()).iterator(); iter.hasNext();){
			ScheduleMgr scheMgr = (ScheduleMgr)iter.next();
			for(Iterator iter2 = scheMgr.getScheduleEventList().iterator(); iter2.hasNext();){
				nEvent e = (nEvent) iter2.next();
				if(e.equals(event) ){
					return scheMgr;
				}
			}
		}
		return schedulemgr;
	}
	/**
	 * Row cell 0 is the manager key and the last cell is the event index in decimal; for example,
	 * a last cell of 7 returns the event whose index is 7, or null if none has it.
	 */
	public static nEvent getScheduleEvent(MainFrame mainFrame, String[] RowContent){
		ScheduleMgr scheMgr = getScheduleMgr(mainFrame, RowContent[0]);
		if(scheMgr == null)
			return null;
		for(Iterator iter = scheMgr.getScheduleEventList().iterator(); iter.hasNext();){
			nEvent event = (nEvent) iter.next();
			if( event.index ==
				Long.valueOf(RowContent[RowContent.length - 1]).longValue()){
				return event;
			}
		}
		return null; 
	}

	/**
	 * Maps each ScheduleMgr to its list of schedules to delete. Each manager deletes its schedules
	 * and then reloads; an XdrException is printed and the loop moves on to the next manager. The
	 * scheduler panel is refreshed once at the end, and an empty map returns without refreshing.
	 */
	public static void delSchedule(MainFrame theMainFrame, HashMap schedules){
		if(schedules.size() == 0)
			return;
		for(Iterator iter = schedules.keySet().iterator(); iter.hasNext();){
			ScheduleMgr schedulemgr = (ScheduleMgr)iter.next();
			delSchedules(theMainFrame, schedulemgr, (ArrayList) schedules.get(schedulemgr)); 
			try{	
				schedulemgr.updateSchedules();
			}
			catch(XdrException ex){
				ex.printStackTrace();
			}
		}
		theMainFrame.getSchedulerPanel().refresh(false);
	}

}
