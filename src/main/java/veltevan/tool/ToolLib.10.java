/*
 * Static helpers that either tear down SMS, BAS and BAT objects on a Device or decide whether a
 * create dialog may proceed. The delete paths share one pattern: delete each BAT, retrying every
 * 250 ms while the device reports status 1; poll the BAT until it stops creating or deleting; then
 * delete the BAS that owned it. The can* methods read license and support flags from the device
 * returned by parentFrame.getCurrentDevice().realDevice, and for remote pairs they also check the
 * target device. The check*Count methods count existing objects against per-volume and per-pool
 * limits and, when a limit is reached, show an error dialog and return false. All waits sleep on
 * the calling thread, so callers block until the device settles.
 */
package veltevan.tool;
import autoraidclass.AgentException;
import autoraidclass.Device;
import autoraidclass.EIException;
import autoraidclass.dataService.BAS;
import autoraidclass.dataService.BAT;
import autoraidclass.dataService.SAS;
import autoraidclass.dataService.SMP;
import autoraidclass.dataService.SMS;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JOptionPane;
import veltevan.MainFrame;
import tool.Tool;

public class ToolLib {


	/**
	 * Deletes the SMS first, then the BATs of the async BAS found for its media id, then that BAS
	 * once it has no BATs left, and finally asks the device to remove any remaining async BAS/BAT
	 * objects for the media id. status is never reassigned, so the returned value is always 0;
	 * failures from sms.delMe or the final sweep propagate as exceptions.
	 */
	public static int delSMSProcess(MainFrame parentFrame, SMS sms,
			Device realDevice) throws AgentException, EIException 
	{
		long uid=sms.getAffLogicalMediaId();
		
		int status=0;
		
		sms.delMe();
		
		
		ArrayList basList=new ArrayList();
		ArrayList batList=new ArrayList();
		// The lookup yields at most one BAS. When it is null, both lists stay empty and only the
		// final device sweep runs.
		BAS bas=realDevice.getBASForAsyncByBATUid(uid);
		Tool.printDebugMsg("delSMS, basForAsync "+bas);
		if (bas!=null){
			// batList holds its own list of references, so later changes to the BAS's belong list
			// do not affect this loop.
			batList.addAll(bas.getBelongBAT());
			basList.add(bas);
		}
		
		for (Iterator iterator = batList.iterator();iterator.hasNext();) {
			BAT bat = (BAT) iterator.next();
			boolean doContinue=false;
			boolean deleteSuccess=true;
			// Status 1 repeats the delete after 250 ms with no retry limit. Any other status ends
			// the loop with deleteSuccess false, which skips the wait below.
			do {
				int localStatus=0;
				doContinue=false;

				{
					try {
						bat.delMe();
						deleteSuccess=true;
					} catch (EIException e) {
						e.printStackTrace();
						localStatus=e.status;
						if (localStatus==1){
							// device busy, retry after a short wait
							doContinue=true;
							try {
								Thread.sleep(250);
							} catch (InterruptedException e2) {
								e2.printStackTrace();
							}
						}else {
							Tool.printDebugMsg(e);
							doContinue=false;
							deleteSuccess=false;
						}
					}
				}
				
			} while(doContinue);
			
			// The body runs at least once: it refreshes the BAT through updateBAT, then sleeps,
			// and it repeats while isCreatingOrDeleting stays true. Any exception from the refresh
			// ends the wait without being reported.
			if (deleteSuccess){
			  //wait for bat to be deleted
			
					do 
					{
						try {
							bat.device.updateBAT(bat,false);
							Thread.sleep(250);							
						}
						catch(Exception exp)
						{
							break;
						}
					}while (bat.isCreatingOrDeleting());
			}			
		}
		
		for (Iterator it = basList.iterator();it.hasNext();) {
			BAS tmpbas=(BAS)it.next();
			ArrayList belongBATList=tmpbas.getBelongBAT();
			Tool.printDebugMsg("Del sms check belong bat befor delBAS "+belongBATList);
			// A BAS that still has BATs, for example one whose delete failed with a status other
			// than 1, is left in place. A failed BAS delete is only logged.
			if (belongBATList.size()==0){
				
				try {
					tmpbas.delMe();
				}
				catch(Exception ex)
				{
					Tool.printDebugMsg("del SMS, bat ", ex);
				}
				
			}
		}
		
		// Runs whether or not the steps above found a BAS, so the device-side cleanup for the
		// media id always happens.
		realDevice.delAllBasBatForAsyncByMediaId(sms.getAffLogicalMediaId());
		return status;
	}
	
	
	/**
	 * Delete BAS&bat for async on both sides of the pair.
	 * 
	 * @param parentFrame
	 * @param smp
	 * @param masterDevice
	 */
	public static void delAllBasBatForAsync(MainFrame parentFrame, SMP smp, Device masterDevice) {
		long srcMediaUid=smp.getSrcSMS().getAffLogicalMediaId();
		long destMediaUid=smp.getDestSMS().getAffLogicalMediaId();
		

		// The master device is treated as the target side (srcSide false) and smp.device as the
		// source side. Both calls pass delFlag and skipBasForVol as true, so every matching BAS is
		// deleted, including the one named by the pair's own BAS-for-async attribute.
		if (masterDevice!=null){
			deleteBasBatForAsync(masterDevice,smp,false, true,true);
			
		}
		deleteBasBatForAsync(smp.device,smp,true, true,true);
		
		return ;
	}

	/**
	 * Unlike delAllBasBatForAsync, both calls pass skipBasForVol false, so the BAS whose id equals
	 * the pair's async BAS attribute keeps its BATs. On the master (target) side delFlag is also
	 * false, so BATs are deleted but their BAS objects remain.
	 */
	public static void deleteOldBasBatForAsync(MainFrame parentFrame, SMP smp, Device masterDevice) {
		long srcMediaUid=smp.getSrcSMS().getAffLogicalMediaId();
		long destMediaUid=smp.getDestSMS().getAffLogicalMediaId();
		

		if (masterDevice!=null){
			deleteBasBatForAsync(masterDevice,smp,false, false, false);
				
		}
		deleteBasBatForAsync(smp.device,smp,true, true, false);
		
		return ;
	}

	/**
	 * @param device
	 * @param smp
	 * @param srcSide true for the source side of the pair, false for the target side
	 * @param delFlag whether the BAS is deleted after its BATs
	 * @param skipBasForVol when false, the pair's own BAS for async is kept
	 * 
	 */
	private static void deleteBasBatForAsync(Device device, SMP smp, boolean srcSide, boolean delFlag, boolean skipBasForVol) {
	
		// Only BAS objects whose affiliated media id equals this side's SMS media id are touched
		// below.
		long mediaUid=(srcSide?smp.getSrcSMS().getAffLogicalMediaId():smp.getDestSMS().getAffLogicalMediaId());
		ArrayList smpList = device.getSMPsBySrcBATUid(mediaUid);
		String BAS_Async=(srcSide?smp.getSourceBASForAsyncAttribute():smp.getTargetBASForAsyncAttribute());
		Tool.printDebugMsg("srcSide "+srcSide);
		Tool.printDebugMsg("BAS_Async "+BAS_Async);
		Tool.printDebugMsg("smpList "+smpList);
		
		// The device's object lists are wrapped in new ArrayLists, so deleting objects cannot
		// change the lists being iterated here.
		ArrayList<BAS> basList=new ArrayList<BAS>(device.dataManager.getEIObjects(40));
		ArrayList<BAT> batList=new ArrayList<BAT>(device.dataManager.getEIObjects(37));
		
		Tool.printDebugMsg("basList "+basList);
		Tool.printDebugMsg("batList "+batList);
		
		for (Iterator itb = basList.iterator();itb.hasNext();) {
			BAS bas = (BAS) itb.next();
			
			if (bas.isBASForVirtualSnapshot()){
				continue;
			}
			
			// On the source side, an empty pair list makes this skip every BAS, so nothing is
			// deleted. On the target side the pair list is not consulted here.
			if(srcSide && smpList.size()==0){
				continue;
			}
			// on the source side, keep a BAS still used by another pair
			boolean passArroundFlag=false;
			for (Iterator itn = smpList.iterator();itn.hasNext();) {
				SMP tmpSmp = (SMP) itn.next();
				// Skips the pair being deleted, matched by SMP uid. On the target side every pair
				// is skipped, so passArroundFlag stays false there.
				if (!srcSide || tmpSmp.getSMPUid()==smp.getSMPUid()){
					continue;
				}
				if (bas.getBASIdString().equals(tmpSmp.getSourceBASForAsyncAttribute())){
					passArroundFlag=true;
					break;
				}
			}
			
			if (passArroundFlag){
				continue;
			}
			
			// Example: with skipBasForVol false and a BAS id equal to BAS_Async, the condition is
			// false and that BAS is left alone. With skipBasForVol true, any BAS on mediaUid
			// qualifies.
			if ((skipBasForVol 
					|| !bas.getBASIdString().equals(BAS_Async))
					&& bas.getAffLogicalMediaId()==mediaUid){
				
				ArrayList belongBatList = bas.getBelongBAT();
				for (Iterator it = belongBatList.iterator();it.hasNext();) {
					BAT bat = (BAT) it.next();
					Tool.printDebugMsg("Delet bat For Async "+bat.getBATIdString());
					boolean doContinue=false;
					boolean deleteSuccess=true;
					// Same retry scheme as delSMSProcess, but any Exception is caught. Only an
					// EIException with status 1 triggers a retry; every other failure stops the
					// retries for this BAT.
					do {
						doContinue=false;
						try {
							bat.delMe();
							deleteSuccess=true;
						} catch (Exception e) {
							Tool.printDebugMsg("Del bat fail ",e);
							if (e instanceof EIException && ((EIException)e).status==1){
								// device busy, retry after a short wait
								doContinue=true;
								try {
									Thread.sleep(250);
								} catch (InterruptedException e2) {
									e2.printStackTrace();
								}
							}else {
								Tool.printDebugMsg(e);
								doContinue=false;
								deleteSuccess=false;
							}
						}
						
					} while(doContinue);

					if (deleteSuccess){
					  //wait for bat to be deleted
					
							do 
							{
								try {
									bat.device.updateBAT(bat,false);
									Thread.sleep(250);							
								}
								catch(Exception exp)
								{
									break;
								}
							}while (bat.isCreatingOrDeleting());
					}			
					
				}
				Tool.printDebugMsg("Delet bas For Async "+bas.getBASIdString());
				// The BAS is deleted only when delFlag is set, even if some of its BAT deletes
				// failed. A failed BAS delete is logged and the loop moves on.
				if (delFlag){
					try {
						bas.delMe();
					} catch (Exception e1) {
						Tool.printDebugMsg("Del bas fail ",e1);
					}
				}

			}
		}
	}	
	
	
	
	
	/**
	 * Scans the SAS names that start with "lv" in any letter case, parses the text after those two
	 * characters as a long, and returns "LV" followed by the highest value plus one. Example:
	 * names "LV3", "lv10" and "LVa" give a maximum of 10, so the result is "LV11". With no numeric
	 * match, maxLv stays -1 and the result is "LV0".
	 */
	public static String getAvailableVLVName(MainFrame parentFrame) {
		
		String lvName="";
		
		Device device=parentFrame.getCurrentDevice().realDevice;
		
		ArrayList<SAS>poolList=device.dataManager.getEIObjects(33);
		long maxLv=-1;
		for (SAS sas : poolList) {
			String poolNameString = sas.getName();
			if (poolNameString!=null && poolNameString.toLowerCase().startsWith("lv")){
				try {
					long suffix=Long.parseLong(poolNameString.trim().substring(2));
					if (suffix>maxLv){
						maxLv=suffix;
					}
				}catch (NumberFormatException ex){
					
				}
					
			}
		}
		
		// Returning "" here avoids computing Long.MAX_VALUE + 1, which would overflow.
		if (maxLv==Long.MAX_VALUE){
			return "";
		}
		
		lvName="LV"+Long.toString(maxLv+1);
		
		return lvName;
		
	}
	public static boolean canCreateVV(MainFrame parentFrame){

		return canCreateVirtualLV(parentFrame);
		
	}
	
	/**
	 * Returns true only when the current device supports the new license type, dummyKeyType is 2
	 * and the first entry of getVirtualVolumeInfo is positive.
	 */
	public static boolean canCreateVirtualLV(MainFrame parentFrame){
		
		Device device=parentFrame.getCurrentDevice().realDevice;

		if(!parentFrame.getCurrentDevice().realDevice.isSupportNewLicenseType()){
			return false;
		}
		int []vvInfo=device.getVirtualVolumeInfo();
		
		if(!(device.dummyKeyType==2 && vvInfo[0]>0)){
			return false;
		}
		return true;
	}
	
	public static boolean canCreateSI(MainFrame parentFrame){
		return canCreateSI(parentFrame.getCurrentDevice().realDevice);
	}
	/**
	 * Returns true only when dummyKeyType is 2, snapshots are supported, the snapshot product
	 * level is positive, siInfo[0] is positive and siInfo[1] is neither 65535 nor 65534.
	 */
	public static boolean canCreateSI(Device device){
		boolean ret=true;	

		if(!((device.dummyKeyType==2) 
				&& device.supportSnapshot
				&& device.getSnapshotProductLevel()>0))

		{
			ret=false;
		}else{
			
			int []siInfo=device.getSnapshotInfo();
			
			if (siInfo[0]<=0 || siInfo[1]==65535 || siInfo[1]==65534){
				ret=false;
			}
		}
		
		
		
		
		return ret;
		
		
	}
	
	
	public static boolean canCreateVC(MainFrame parentFrame, Device targetDev, boolean isRemoteVC) {
		
		//if is local VC
		Device currentDevice=parentFrame.getCurrentDevice().realDevice;
		
		boolean ret=true;
		
		// A target on another device, or any call with isRemoteVC set, is decided by the remote
		// replication checks: if either the sync or the async check passes for both the local and
		// the target device, the result is true.
		if (!(currentDevice.uid==targetDev.uid && !isRemoteVC)){
		
			if (canCreateSyncRemoteReplication(parentFrame,targetDev) 
				|| canCreateAsyncRemoteReplication(parentFrame,targetDev)){
				ret=true;
			}else{
				ret=false;
			}
			
			return ret;
		}			
		
		// The local path needs the new license type, dummyKeyType 2, volume copy support, and
		// vcInfo[1] other than 65535 or 65534.
		int []vcInfo=currentDevice.getVolCopyInfo();
		if(!currentDevice.isSupportNewLicenseType()){
			ret=false;
		}else{
			
			if(!((currentDevice.dummyKeyType==2) 
					&& currentDevice.isVolCopySupport()
					))
	
			{
				ret=false;
			}else{
				
				if (vcInfo[1]==65535 || vcInfo[1]==65534){
					ret=false;
				}
			}
		}
		return ret;
	}
		
	public static boolean canCreateSyncVM(MainFrame parentFrpame,Device targetDev, boolean isRemoteVM) {
		//if is local VM
		Device currentDevice=parentFrpame.getCurrentDevice().realDevice;
		
		boolean ret=true;
		
		// Only sync remote replication counts for the remote path. The local path checks mirror
		// support but reads its limits from getVolCopyInfo.
		if (!(currentDevice.uid==targetDev.uid && !isRemoteVM)){
		
			if (canCreateSyncRemoteReplication(parentFrpame,targetDev)){
				ret=true;
			}else{
				ret=false;
			}
			
			return ret;
		}			
		
		int []vcInfo=currentDevice.getVolCopyInfo();
		if(!currentDevice.isSupportNewLicenseType()){
			ret=false;
		}else{
			
			if(!((currentDevice.dummyKeyType==2) 
					&& currentDevice.isVolMirrorSupport()
					))
	
			{
				ret=false;
			}else{
				
				if (vcInfo[1]==65535 || vcInfo[1]==65534){
					ret=false;
				}
			}
		}
		return ret;

	}
	public static boolean canCreateAsyncVM(MainFrame parentFrame, Device targetDev, boolean isRemoteVM) {
		//if is local VM
		Device currentDevice=parentFrame.getCurrentDevice().realDevice;
		
		boolean ret=true;
		
		// Only async remote replication counts for the remote path. The local checks match
		// canCreateSyncVM, except that getVolCopyInfo is read only after the license check passes.
		if (!(currentDevice.uid==targetDev.uid && !isRemoteVM)){
		
			if (canCreateAsyncRemoteReplication(parentFrame,targetDev)){
				ret=true;
			}else{
				ret=false;
			}
			
			return ret;
		}			
		
			if(!currentDevice.isSupportNewLicenseType()){
				ret=false;
			}else{
				
				int []vcInfo=currentDevice.getVolCopyInfo();
				if(!((currentDevice.dummyKeyType==2) 
						&& currentDevice.isVolMirrorSupport()
						))
		
				{
					ret=false;
				}else{
					
					if (vcInfo[1]==65535 || vcInfo[1]==65534){
						ret=false;
					}
				}
			}
			return ret;
	}
	
	
	/**
	 * Both the local device and the target device must allow sync remote replication.
	 */
	private static boolean canCreateSyncRemoteReplication(MainFrame parentFrame, Device targetDev) {
		Device localDev=parentFrame.getCurrentDevice().realDevice;
		return canCreateSyncRemoteReplication(localDev) &&
				canCreateSyncRemoteReplication(targetDev);
	}	
	
	
	/**
	 * Returns true when the device supports the new license type, dummyKeyType is 2, remote sync
	 * and media extent access are supported, and info[1] is neither 65535 nor 65534.
	 */
	public static boolean canCreateSyncRemoteReplication(Device targetDev) {
		if (!targetDev.isSupportNewLicenseType()){
			return false;
		}
		int []remoteReplicationInfo=targetDev.getRemoteReplicationInfo();
		boolean ret=true;
		if (!(targetDev.dummyKeyType==2 &&
				targetDev.isRemoteSyncSupport() &&
				targetDev.supportMediaExtentAccess
				)) 
		{
			ret=false;
		}else{
			if (remoteReplicationInfo[1]==65535 || remoteReplicationInfo[1]==65534){
				ret=false;
			}
	
		}
		return ret;
	}

	private static boolean canCreateAsyncRemoteReplication(MainFrame parentFrame, Device targetDev) {
		Device localDev=parentFrame.getCurrentDevice().realDevice;
		return canCreateAsyncRemoteReplication(localDev) &&
				canCreateAsyncRemoteReplication(targetDev);
	}	
	
	/**
	 * Same checks as the sync variant, except that isRemoteAsyncSupport replaces
	 * isRemoteSyncSupport.
	 */
	public static boolean canCreateAsyncRemoteReplication(Device targetDev) {
		if (!targetDev.isSupportNewLicenseType()){
			return false;
		}
		int []remoteReplicationInfo=targetDev.getRemoteReplicationInfo();
		boolean ret=true;
		if (!(targetDev.dummyKeyType==2 &&
				targetDev.isRemoteAsyncSupport() &&
				targetDev.supportMediaExtentAccess
				)) 
		{
			ret=false;
		}else{
			if (remoteReplicationInfo[1]==65535 || remoteReplicationInfo[1]==65534){
				ret=false;
			}
	
		}
		return ret;
	}	
	

	/**
	 * Counts snapshot images that are active or have a positive act actual time and whose own BAS
	 * is for virtual snapshots. An image counts toward the volume when its virtual volume's BAT
	 * uid equals asipuid, and toward the pool when its SAS uid matches the pool of asipuid's BAT.
	 */
	public static boolean checkSICount(MainFrame parentFrame, long asipuid) {
		Device masterDevice=parentFrame.getCurrentDevice().realDevice;
		ArrayList batList=new ArrayList(masterDevice.dataManager.getEIObjects(23));	
		BAT parentBat=masterDevice.getBATObject(asipuid);
		SAS parentPool=parentBat!=null?parentBat.getOwnSAS():null;
		int imagesInASnap=0,imagesInPool=0;		
		int maxImagePerVolume=0;
		int maxImagePerPool=0;
		Device device = masterDevice;
		BAS imageBAS;
		BAT parentVol;
		maxImagePerVolume=device.maxSnapshotCountPerVolume();
		maxImagePerPool=device.maxSnapshotCountPerPool();	
		int maxActBatCountPerBas=0;
		int snapshotImages=0;
		String logMsg="";

		for (Iterator it=batList.iterator();it.hasNext();){
			BAT bat=(BAT)it.next();
			
			parentVol=bat.getOwnVirtualVol();
			
			imageBAS=null;
			
			if (bat.isVirtualSnapshot() && (bat.isActive() || bat.getActActualTime()>0)){
				imageBAS=bat.getOwnBAS();
				
				if(imageBAS!=null){
					if (imageBAS!=null 
							&& imageBAS.isBASForVirtualSnapshot() 
							&& parentVol!=null
							&& parentVol.getBATUid()==asipuid){
						imagesInASnap++;
					}				
				}
				imageBAS=bat.getOwnBAS();
				
				if(imageBAS!=null){
					if(imageBAS!=null 
							&& imageBAS.isBASForVirtualSnapshot() 
							&& parentBat!=null){//classify by pool
						if(parentPool.getSASUid()==bat.getSASUid()){
							logMsg="si "+bat;
							Tool.printDebugMsg(logMsg);
							++imagesInPool;
						}
					}
				}
				
			}
			
			if (maxActBatCountPerBas==0 && parentVol!=null)
			{
				BAS bas=parentVol.getOwnBAS();
				if (bas!=null){
					maxActBatCountPerBas=bas.getGlobalMaxActBATCount();
				}
			}
			if(snapshotImages==0){
				snapshotImages=device.getMaxSnapshotImagesInAPool();
			}
		}
		//check images count in pool and in volume
		
		if(maxImagePerPool!=1 && 
				(imagesInPool>=maxImagePerPool)
				){
			JOptionPane.showMessageDialog(
					parentFrame, 
					parentFrame.getProperty("message_BATActiveCntReachThePoolLimit"),
					parentFrame.getProperty("message_title_error"), 
					JOptionPane.ERROR_MESSAGE);

			return false;
			
		}else if(maxImagePerVolume!=1 && 
				(
				imagesInASnap>=maxImagePerVolume
					)){
			JOptionPane.showMessageDialog(
					parentFrame, 
					parentFrame.getProperty("message_BATActiveCntReachTheBASLimit"),
					parentFrame.getProperty("message_title_error"), 
					JOptionPane.ERROR_MESSAGE);

			return false;
		}
		
		return true;
	}

	/**
	 * Counts the existing pairs whose remote-ness matches isRemoteVC: a pair is remote when its
	 * destination subsystem uid is nonzero. A pair counts as a volume copy if isVolumeCopy is
	 * true, its virtual pair attribute starts with "VolCopy", or hasVolCopySchedule returns true.
	 */
	public static boolean checkVolCopyCount(MainFrame parentFrame, long asipuid, boolean isRemoteVC) {
		
		Device masterDevice=parentFrame.getCurrentDevice().realDevice;
		
		int maxVCLimitPerVolume=masterDevice.maxVolCopyCountPerVolume();
		int maxVCLimitPerPool=masterDevice.maxVolCopyCountPerPool();
		int maxAsyncRRLimitPerVolume=masterDevice.maxRemoteAsyncPairCountPerVolume();
		int maxSyncRLimitPerVolume=masterDevice.maxRemoteSyncPairCountPerVolume();
		
		int maxAsyncRRLimit=masterDevice.maxRemoteAsyncPairCountPerPool();
		int maxSyncRLimit=masterDevice.maxRemoteSyncPairCountPerPool();
		BAT parentBat=masterDevice.getBATObject(asipuid);
		
		Tool.printDebugMsg("maxVCPerSrc "+maxVCLimitPerVolume+", "+
				"maxVCPerPool "+maxVCLimitPerPool);
		
		ArrayList smpList=new ArrayList(masterDevice.dataManager.getEIObjects(32));
		int smpCountPerSource=0;
		int pairCountPerPool=0;
		int pairCountPerSourceInPool=0;
		int smpCountInSource=0;
		boolean isRRPair=false;
		
		for (Iterator isi=smpList.iterator();isi.hasNext();){
			SMP smp=(SMP)isi.next();
			// Pairs without a source SMS are ignored by both the per-source and per-pool counts.
			if (smp.sourceSMS==null){
				continue;
			}
			isRRPair=(smp.getDstSMSSubsytemUid()!=0);
			if (smp.sourceSMS.getAffLogicalMediaId()==asipuid){
				if (isRemoteVC){
					if (isRRPair){
						if (smp.isVolumeCopy() 
								|| smp.getVirtualPairAttribute().startsWith("VolCopy")
								|| hasVolCopySchedule(parentFrame, smp)
								){
							
							smpCountPerSource++;
							
						}
					}
					
				}else{
					if (!isRRPair){
						if (smp.isVolumeCopy() 
								|| smp.getVirtualPairAttribute().startsWith("VolCopy")
								|| hasVolCopySchedule(parentFrame, smp)
								){
							
							smpCountPerSource++;
							
						}
					}		
				}
				smpCountInSource++;
			}
			// The per-pool count covers pairs whose source media BAT lies in the same SAS as
			// asipuid's BAT. It is skipped when asipuid has no BAT object.
			if (parentBat!=null && smp.sourceSMS!=null ){
				BAT srcMediaBat=masterDevice.getBATObject(smp.sourceSMS.getAffLogicalMediaId());
				if (srcMediaBat!=null 
						&& srcMediaBat.getSASUid()==parentBat.getSASUid()){
					if (isRemoteVC){
						if (isRRPair){
							if (smp.isVolumeCopy() 
									|| smp.getVirtualPairAttribute().startsWith("VolCopy")
									|| hasVolCopySchedule(parentFrame, smp)
									){
								
								pairCountPerPool++;
								
							}
						}
						
					}else{
						if (!isRRPair){
							if (smp.isVolumeCopy() 
									|| smp.getVirtualPairAttribute().startsWith("VolCopy")
									|| hasVolCopySchedule(parentFrame, smp)
									){
								
								pairCountPerPool++;
								
							}
						}
							
					}
					pairCountPerSourceInPool++;
				}
			}
		}
		
		boolean moreThanSrcLimit=false;
		boolean moreThanPoolLimit=false;
		
		// For remote copies, each limit is the larger of the async and sync pair limits, and it
		// applies only when both are nonzero. Example: per-volume async 4 and sync 2 give a limit
		// of 4, so a fourth existing copy from this source blocks creation.
		if (isRemoteVC){
			if (maxAsyncRRLimitPerVolume!=0
					&& maxSyncRLimitPerVolume!=0
					){
				int limitPerMaster=0;
				limitPerMaster=(maxAsyncRRLimitPerVolume>maxSyncRLimitPerVolume)?
						maxAsyncRRLimitPerVolume:maxSyncRLimitPerVolume;
				if (smpCountPerSource>=limitPerMaster){
					moreThanSrcLimit=true;
				}				
			}

			if (maxAsyncRRLimit!=0
					&& maxSyncRLimit!=0
					){
				int limitPerPool=0;
				limitPerPool=(maxAsyncRRLimit>maxSyncRLimit)?
						maxAsyncRRLimit:maxSyncRLimit;
				if (pairCountPerPool>=limitPerPool){
					moreThanPoolLimit=true;
				}				
			}
			
		}else{
			// For local copies, a zero limit means that check is not applied.
			if (maxVCLimitPerVolume!=0){
				if (smpCountPerSource>=maxVCLimitPerVolume){
					moreThanSrcLimit=true;
				}
			}
	
			if (maxVCLimitPerPool!=0){
				if (pairCountPerPool>=maxVCLimitPerPool){
					moreThanPoolLimit=true;
				}
			}
		}
		
		// When both limits are reached, the per-source message is shown.
		if (moreThanSrcLimit || moreThanPoolLimit){
			JOptionPane.showMessageDialog(
					parentFrame, moreThanSrcLimit?
							parentFrame.getProperty("message_exceedLimitOfVolCopy")
							:parentFrame.getProperty("message_exceedLimitOfVolCopyPerPool")
							,
							parentFrame.getProperty("message_title_error"), 
							JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	

	/**
	 * Counts only sync mirrors (isVolumeMirror true and isAsyncVolPair false) whose remote-ness
	 * matches isRemotePair, both per source media and per pool of the source's SAS. Remote pairs
	 * are checked against the remote sync limits and local pairs against the mirror limits; a zero
	 * limit skips its check. Example: with a pool limit of 16 and 16 matching pairs, the method
	 * shows the per-pool message and returns false.
	 */
	public static boolean checkSyncCount(MainFrame parentFrame, long masterbat,boolean isRemotePair) {
		Device masterDevice=parentFrame.getCurrentDevice().realDevice;
		int maxVMLimitPerVolume=masterDevice.maxVolMirrorCountPerVolume();
		int maxVMLimitPerPool=masterDevice.maxVolMirrorCountPerPool();
		int maxSRemoteLimitPerVolume=masterDevice.maxRemoteSyncPairCountPerVolume();
		int maxSRemoteLimitPerPool=masterDevice.maxRemoteSyncPairCountPerPool();
		
		int pairCountPerPool=0;
		BAT parentBat=masterDevice.getBATObject(masterbat);


		Tool.printDebugMsg("maxSyncPerSrc "+maxVMLimitPerVolume+", "+
				"maxSyncPerPool "+maxVMLimitPerPool);
		
		ArrayList smpList=new ArrayList(masterDevice.dataManager.getEIObjects(32));
		int smpCountPerSource=0,smpCountInSource=0;
		int pairCountPerSourceInPool=0;
		boolean isRRPair=false;
		for (Iterator isi=smpList.iterator();isi.hasNext();){
			SMP smp=(SMP)isi.next();
			if (smp.sourceSMS==null){
				continue;
			}
			isRRPair=(smp.getDstSMSSubsytemUid()!=0);
			if (smp.sourceSMS.getAffLogicalMediaId()==masterbat){
				if (isRemotePair){
					if (isRRPair){
						if (smp.isVolumeMirror() && !smp.isAsyncVolPair()){
							smpCountPerSource++;
						}
					}							
				}else{
					if (!isRRPair){
						if (smp.isVolumeMirror() && !smp.isAsyncVolPair()){
							smpCountPerSource++;
						}
					}		
				}					
				smpCountInSource++;
				
			}
			if (parentBat!=null && smp.sourceSMS!=null){
				BAT srcMediaBat=masterDevice.getBATObject(smp.sourceSMS.getAffLogicalMediaId());
				if (srcMediaBat!=null 
						&& srcMediaBat.getSASUid()==parentBat.getSASUid()){
					if (isRemotePair){
						if (isRRPair){
							if (smp.isVolumeMirror() && !smp.isAsyncVolPair()){
								++pairCountPerPool;
							}
						}
						
					}else{
						if (!isRRPair){
							if (smp.isVolumeMirror() && !smp.isAsyncVolPair()){
								++pairCountPerPool;
							}
						}
							
					}
					pairCountPerSourceInPool++;
				}

			}
		}
		
		//check pair count per source and per pool
		
		boolean moreThanSrcLimit=false;
		boolean moreThanPoolLimit=false;
		if (isRemotePair){
			if (maxSRemoteLimitPerVolume!=0){
				if (smpCountPerSource>=maxSRemoteLimitPerVolume){
					moreThanSrcLimit=true;
				}
			}
	
			if (maxSRemoteLimitPerPool!=0){
				if (pairCountPerPool>=maxSRemoteLimitPerPool){
					moreThanPoolLimit=true;
				}
			}	
		}else{
			if (maxVMLimitPerPool!=0){
				if (pairCountPerPool>=maxVMLimitPerPool){
					moreThanPoolLimit=true;
				}
			}
	
			if (maxVMLimitPerVolume!=0){
				if (smpCountPerSource>=maxVMLimitPerVolume){
					moreThanSrcLimit=true;
				}
			}
		}
		
		// When both limits are reached, the per-source message is shown.
		if (moreThanSrcLimit || moreThanPoolLimit){
			JOptionPane.showMessageDialog(
					parentFrame, moreThanSrcLimit?
							parentFrame.getProperty("message_exceedLimitOfVolMirror")
							:parentFrame.getProperty("message_exceedLimitOfVolMirrorPerPool")
							,
							parentFrame.getProperty("message_title_error"), 
							JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		return true;
	}
	
}
