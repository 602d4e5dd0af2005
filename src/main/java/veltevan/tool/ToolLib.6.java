/*
 * Restarts background synchronization for a user-selected list of volume pairs. Each pair is first
 * vetted on the calling thread, and the storage work then runs in a SwingWorker. The vetting pass
 * can stop everything with a dialog before any change is made. The worker checks remote targets,
 * builds new BAS/BAT objects on both sides, locks the source volumes through host agents,
 * activates the source BAS, and unlocks; it then either records the new object ids on each pair or
 * deletes what failed. Many arrays inside the worker are indexed in parallel with smpList, so the
 * list order must stay fixed for the whole run, and the progress dialog on parent is advanced at
 * 30, 60, 90 and 99 as the worker moves through its phases.
 */
package veltevan.tool;

import autoraidclass.Agent;
import autoraidclass.AgentException;
import autoraidclass.Device;
import autoraidclass.dataService.BAS;
import autoraidclass.dataService.BAT;
import autoraidclass.dataService.SAS;
import autoraidclass.dataService.SMP;
import autoraidclass.dataService.SMS;
import autoraidclass.dataService.dataServiceCode;
import autoraidclass.snapshot.SnapshotCmd;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;
import veltevan.MainFrame;
import tool.SwingWorker;
import tool.Tool;

/**
 * Holds static helpers only; the shown method keeps no state in fields and passes everything
 * through its parameters and locals.
 */
public class ToolLib{
	/**
	 * Re-synchronizes the selected volume pairs after checking that each of them can be synchronized.
	 */
	public static void async(final MainFrame parent,final ArrayList smpList){
		// Set to 1 when any selected pair is served by an out-of-band agent whose source BAT has
		// an empty flush-information attribute; after the loop this triggers one extra
		// confirmation that covers all pairs.
		int outbandExist=0;
		for(Iterator iter=smpList.iterator();iter.hasNext();){
			SMP smp=(SMP)iter.next();
			// Only pairs that are not volume copies and are either async pairs or split are
			// accepted; a single pair outside that set shows an information dialog and abandons
			// the whole selection, so nothing is partly started.
			if(!smp.isVolumeCopy() && (smp.isAsyncVolPair() || smp.isVolSplit())){
				Device sourceDevice=smp.device;

					long destinationSMSLogMediaId=0;
					long sourceSMSLogMediaId=0;
					if(smp.destinationSMS!=null) destinationSMSLogMediaId=smp.destinationSMS.getAffLogicalMediaId();
					if(smp.sourceSMS!=null) sourceSMSLogMediaId=smp.sourceSMS.getAffLogicalMediaId();
					BAT destinationBAT=smp.device.getBATObject(destinationSMSLogMediaId);
                    BAT sourceBAT=smp.device.getBATObject(sourceSMSLogMediaId);
                    // canDoOp returns a status code for the requested operation; the codes 4, 5,
                    // 12, 18, 15 and 8 each select a warning property below, and any other code
                    // leaves message empty so the pair passes.
                    int result=smp.canDoOp("reAsync");
                    String message="";

                    if(result==4) {
                    	message=parent.getProperty("message_SrcShutdownCannotSync");
                    }
                    else if(result==5) {
                    	message=parent.getProperty("message_TargetShutdownCannotSync");
                    }
                    else if(result==12) {
                    	message=parent.getProperty("message_ScheduledSync");
                    }
                    else if(result==18) {
                    	message=parent.getProperty("message_SwitchedWantToSyncAgain");
                    }
                    else if(result==15) {
                    	message=parent.getProperty("message_NotSplitYetCannotAsync");
                    }
                    else if(result==8) {
                    	message=parent.getProperty("message_DestSMSMapped");
                    }
                    // A non-empty message means this pair may not be re-synced; the progress
                    // dialog is hidden first so the warning is not left behind it, and the method
                    // returns before any worker is started.
                    if(!message.equals("")){
    					parent.getProgressMessage().setVisible(false);
                    	JOptionPane.showMessageDialog(parent,
                    			message,
                    			parent.getProperty("message_title_warning"),
                    			JOptionPane.WARNING_MESSAGE);
                    	return ;
                    }
                    // The source BAT is looked up by the source media id to test whether this
                    // pair's flush information is empty.
                    BAT srcBAT=smp.device.getBATObject(smp.sourceSMS.getAffLogicalMediaId());

                    if(!smp.device.getAgent().inband&&srcBAT!=null&&srcBAT.getFlushInformationAttribute().equals(""))
                    	outbandExist=1;

                    //confirm the sync of a pair whose roles were switched
                    if(smp.getRoleSwitchSyncTimes()==0)
                    	if(JOptionPane.YES_OPTION!=JOptionPane.showConfirmDialog(parent,
                    		parent.getProperty("message_ConfirmVPSwitchedSync").replaceAll("#VP_ID#",smp.getName()),
                    		parent.getProperty("message_title_warning"),
                    		JOptionPane.YES_NO_OPTION,
                    		JOptionPane.WARNING_MESSAGE))
                    		return;
			}else{
				parent.getProgressMessage().setVisible(false);
				JOptionPane.showMessageDialog(parent,
						parent.getProperty("message_SelectMultiLunAsyncOrSplitOffSync"),
						parent.getProperty("message_title_information"),
						JOptionPane.INFORMATION_MESSAGE);
				return;
			}
		}

		//warn flush out band volume
		if(outbandExist!=0&&JOptionPane.YES_OPTION!=JOptionPane.showConfirmDialog(parent,
				parent.getProperty("message_confirmOutbandFlushVolume"),
				parent.getProperty("message_title_warning"),
				JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE))
			return;

		// The checks on the event thread are done here; the progress dialog is set to 30 and the
		// rest runs in the worker, so agents and devices are contacted off the event thread.
		parent.showProgressMessage(parent.getProperty("message_AsyncIsInProgress"),30);
		SwingWorker worker=new SwingWorker(){
			/* Compute the value to be returned by the <code>get</code> method. */
			public Object construct(){
				boolean poolFull=false;
				// getHostForFlush supplies the host agents that must lock source volumes; a map
				// whose only value is null is treated as a stop signal, so the worker hides the
				// progress dialog and returns without touching any pair.
				ArrayList inbandAgent=new ArrayList(getHostForFlush(parent, smpList).values());
				if(inbandAgent.size()==1 && inbandAgent.get(0)==null){
					parent.getProgressMessage().setVisible(false);
					return this;
				}
				Tool.printDebugMsg("inband host agent List "+inbandAgent);
				ArrayList inbandSMP=new ArrayList();
				ArrayList outbandSMP=new ArrayList();
				// Pairs are split by whether their device's agent is in-band; in-band pairs are
				// locked once per host agent, and out-of-band pairs once per entry in their source
				// BAT's flush information.
				for(int i=0;i<smpList.size();i++){
					Object obj=smpList.get(i);
					if(!(obj instanceof SMP)) continue;
					SMP tsmp=(SMP)obj;
					if(tsmp!=null && tsmp.device.getAgent().inband) inbandSMP.add(tsmp);
					else outbandSMP.add(tsmp);
				}

				byte[][][] volLockBytes=new byte[inbandSMP.size()][1][];
				long[] tmpResult=new long[inbandSMP.size()];

				// bytes[i][m] keeps the lock data returned for in-band pair i on host agent m, and
				// is handed back to unlockVolume after activation.
				byte[][][] bytes;
				if (inbandAgent != null)
					bytes =(new byte[inbandSMP.size()][inbandAgent.size()][]);
				else
					bytes = (new byte[inbandSMP.size()][1][]);
				// devIds starts with each pair's local device uid and is overwritten with the
				// remote target's uid for remote pairs, so later passes can find the remote Device
				// in remoteDeviceMap by the same index.
				int[] devIds=new int[smpList.size()];
				// Keyed by the device uid as a string, so a remote device shared by several pairs
				// is logged in once and closed once in the finally block.
				HashMap remoteDeviceMap=new HashMap();

				/* check the remote pairs and collect their remote devices */
				for(int iSMP=0; iSMP<smpList.size(); iSMP++){
					SMP smp = (SMP)smpList.get(iSMP);
					Device targetDevice = smp.device;
					devIds[iSMP] = targetDevice.uid;

					long destinationSMSLogMediaId=0;
					long sourceSMSLogMediaId=0;

					// A pair with no local destination SMS takes its media id from the remote
					// destination SMS.
					SMS destinationSMS = smp.destinationSMS==null? smp.remoteDstSMS: smp.destinationSMS;

					if(destinationSMS!=null) destinationSMSLogMediaId=destinationSMS.getAffLogicalMediaId();

					if(smp.sourceSMS!=null) sourceSMSLogMediaId=smp.sourceSMS.getAffLogicalMediaId();

					BAT destinationBAT=smp.device.getBATObject(destinationSMSLogMediaId);
					BAT sourceBAT=smp.device.getBATObject(sourceSMSLogMediaId);

					/* find out if the pool capacity is full */
					SAS srcSas=sourceBAT.getOwnSAS();
					// A source pool with zero available size does not stop the run; it only
					// switches the final failure message to ask the user to check pool space.
					if (srcSas != null) {
						if (srcSas.getPoolAvailableSize() == 0) {
							poolFull=true;
						}
					}

					// Only pairs with a remote side are checked here, and a local pair goes
					// straight to the creation phase; any exception in these checks is only
					// logged, and the pair continues as if it had passed.
					if (isSMPwithRemoteMe(parent, smp)) { /* check the destination volume of the remote smp */

						try {
							if (isSMPwithRemoteMe(parent, smp)) {
								// Logs in to the remote subsystem; a null result means no
								// connection, which aborts the whole run with an error.
								targetDevice = loginAndGetRemoteDevice(parent, smp, false, true);
								if (targetDevice == null) {
									parent.getProgressMessage().setVisible(false);
									JOptionPane.showMessageDialog(parent,
											parent.getProperty("message_CannotAsyncNotConnectedTarget"),
											parent.getProperty("message_title_error"),
											JOptionPane.ERROR_MESSAGE);
									return this;
								}
								devIds[iSMP]=targetDevice.uid;
								if(!remoteDeviceMap.containsKey(String.valueOf(targetDevice.uid))) remoteDeviceMap.put(String.valueOf(targetDevice.uid), targetDevice);

								// The destination BAT used by the checks below is taken from the
								// remote device; when the pair has no local destinationSMS, the
								// remote device's copy of the same SMP supplies the media id.
								if(smp.destinationSMS!=null) destinationBAT=targetDevice.getBATObject(smp.destinationSMS.getAffLogicalMediaId());
								else destinationBAT=targetDevice.getBATObject(targetDevice.getSMPObject(smp.getSMPUid()).destinationSMS.getAffLogicalMediaId());
							}

							if(destinationBAT!=null&&destinationBAT.isMapped()){
								parent.getProgressMessage().setVisible(false);
								JOptionPane.showMessageDialog(parent,
										parent.getProperty("message_DestSMSMapped"),
										parent.getProperty("message_title_warning"),
										JOptionPane.WARNING_MESSAGE);
								return this;
							}

							if(destinationBAT!=null&&destinationBAT.getOwnSAS().isLDLVShutdown()){
								parent.getProgressMessage().setVisible(false);
								JOptionPane.showMessageDialog(parent,
										parent.getProperty("message_TargetShutdownCannotSync"),
										parent.getProperty("message_title_warning"),
										JOptionPane.WARNING_MESSAGE);
								return this;
							}

							// Example: a source BAT of size 200 against a destination of 100 stops
							// the run, while equal sizes pass.
							if(sourceBAT!=null&&destinationBAT!=null&&sourceBAT.getSize()>destinationBAT.getSize()){
								parent.getProgressMessage().setVisible(false);
								JOptionPane.showMessageDialog(parent,
										parent.getProperty("message_SrcSMSSizeTooLarge"),
										parent.getProperty("message_title_warning"),
										JOptionPane.WARNING_MESSAGE);
								return this;
							}

							boolean assignLicenseResult=true;

							/* check the license for the async volume on the target device */
							if(!ToolLib.canCreateAsyncVM(parent, targetDevice, smp.device.uid != targetDevice.uid)){
								assignLicenseResult=false;
							}

							if(!assignLicenseResult){
								JOptionPane.showMessageDialog(parent,
										(smp.device.uid != targetDevice.uid)?
											parent.getProperty("message_addPoolFailed_License_Single"):
												parent.getProperty("message_addPoolFailed_License_Expired"),
										parent.getProperty("message_title_error"),
										JOptionPane.ERROR_MESSAGE);
								return this;
							}

							// A mirror that is not yet an async pair is counted against the async
							// limit before it may become one.
							if(smp.isVolumeMirror() && !smp.isAsyncVolPair()){
								if(!checkAsyncCount(parent, sourceSMSLogMediaId, smp.device.uid != targetDevice.uid))
									return this;
							}

							// checkAndAssignISNS returning false ends the run; for remote pairs a
							// broken pair is then reassigned, after which destinationSMS must be
							// set.
							if(!checkAndAssignISNS(parent, smp.device, targetDevice, true)) return this;
							if(isSMPwithRemoteMe(parent, smp)) checkAndReassignBrokenPair(smp, targetDevice); /* check if the pair is broken and reassign it */

							// A pair whose destinationSMS is now set moves on to the next pair;
							// one still without it could not be recovered and aborts the run with
							// a warning.
							if(smp.destinationSMS!=null) continue;
							parent.getProgressMessage().setVisible(false);
							JOptionPane.showMessageDialog(parent,
									parent.getProperty("message_brokenPairNotRecovered"),
									parent.getProperty("message_title_warning"),
									JOptionPane.WARNING_MESSAGE);
							return this;
						}
						catch (Exception ee) { Tool.printDebugMsg("Async Exception ", ee); }
					}
				}

				// All checks passed; from here each pair gets new objects, and failures are
				// collected in syncSuc and asyncSuc instead of stopping the run.
				parent.showProgressMessage(parent.getProperty("message_AsyncIsInProgress"),60);
				long[] result=new long[smpList.size()];
				int index=0;
				boolean syncSuc=true;

				// The arrays below are parallel to smpList: basBatId and basBatIdTarget hold the
				// {BAS id, BAT id} pairs returned by createBasBatForAsync for source and target,
				// and asyncSuc marks pairs whose activation threw.
				boolean[] createdSrcBas=new boolean[smpList.size()];
				SnapshotCmd[] snapCmd=new SnapshotCmd[smpList.size()];
				BAS[] virtualSIBas=new BAS[smpList.size()];
				long[][] basBatId=new long[smpList.size()][];
				long[][] basBatIdTarget=new long[smpList.size()][];
				boolean[] asyncSuc=new boolean[smpList.size()];
				boolean mayMapped=false;
				// Holds the first non-empty text returned by a lock call or the out-of-band login
				// string; it is appended to the final message only when mayMapped shows that a
				// locked source BAT is mapped.
				String siKeyFlen="";
				try{

					/*
					 * create the BAS and BAT for async on both sides
					 */
					for(Iterator iter=smpList.iterator();iter.hasNext();){
						// index is bumped first, so index-1 is the position of the current SMP in
						// smpList within this loop.
						index++;
						SMP smp=(SMP)iter.next();
						asyncSuc[index-1]=true;
						result[index-1]=-1;

						// True when the pair had no source BAS for async yet; pairs that already
						// had one get their old BAS/BAT deleted after a successful run.
						createdSrcBas[index-1]=smp.getSrcBASForAsync()==null;
						Tool.printDebugMsg("Smp device:"+smp.device.uid);
						Device device=smp.device;
						// Target-side objects are created on the logged-in remote device for
						// remote pairs and on the pair's own device otherwise.
						if(isSMPwithRemoteMe(parent, smp)){
							device=(Device)remoteDeviceMap.get(String.valueOf(devIds[index-1]));
		                	Tool.printDebugMsg("targetDevice device:"+device);
						}

						long destinationSMSLogMediaId=0;
						long sourceSMSLogMediaId=0;

						SMS destinationSMS = smp.destinationSMS==null? smp.remoteDstSMS: smp.destinationSMS;
						if(destinationSMS!=null) destinationSMSLogMediaId=destinationSMS.getAffLogicalMediaId();
						if(smp.sourceSMS!=null) sourceSMSLogMediaId=smp.sourceSMS.getAffLogicalMediaId();

						BAT destinationBAT=smp.getTargetBATForAsync();

						virtualSIBas[index-1]=smp.getTargetBASForTakeSI();

		                BAT sourceBAT=null;
		                BAT targetBATWithPendingAsync=destinationBAT;
		                // sourceBAT here is the destination volume's BAT on the target device,
		                // found by the destination media id; a pending-async BAT it belongs to
		                // replaces the target BAT and lends its BAS.
		                if(device!=null){
		                	Tool.printDebugMsg("dstMediaID "+Long.toHexString(destinationSMSLogMediaId).toUpperCase());
		                	sourceBAT=device.getBATObject(destinationSMSLogMediaId);
		                	Tool.printDebugMsg("Device "+device.uid+",BATs "+new ArrayList(device.dataManager.getEIObjects(23)));
		                	targetBATWithPendingAsync=sourceBAT.getBelongBATForVolPairAsync();
		                }
		                Tool.printDebugMsg("Src device "+smp.device.uid);
		                Tool.printDebugMsg("Target device "+device.uid);
		                BAS targetBAS=smp.getTargetBASForAsync();
		                if(targetBATWithPendingAsync!=null) targetBAS=targetBATWithPendingAsync.getOwnBAS();
		                ArrayList virtualSIList=sourceBAT.getBelongBASForVirtualSnapshot();
		                // If the destination volume already belongs to a virtual snapshot BAS, the
		                // first such BAS replaces the one taken from the pair.
		                if(virtualSIList.size()!=0) virtualSIBas[index-1]=(BAS)virtualSIList.get(0);

		                //delete the active target side bats
		                if(targetBAS!=null){
		                	ArrayList batList=targetBAS.getBelongBAT();
		                	Tool.printDebugMsg("Target BATList "+batList);
		                	for(Iterator iterBAT=batList.iterator();iterBAT.hasNext();){
		                		BAT tmpBAT=(BAT)iterBAT.next();
		                		// BATs that are neither active nor have a positive actual time are
		                		// left alone; the rest are deleted, and a failed delete is only
		                		// logged.
		                		if(!tmpBAT.isActive()&&tmpBAT.getActActualTime()<=0) continue;
		                		try{delBATProcess(parent, tmpBAT);}catch(Exception ee){Tool.printDebugMsg("Del target side bat ",ee);}
		                	}
		                }

						// The two flags ask createBasBatForAsync to create only what is missing: a
						// new BAS when no target BAS was found, and a new BAT when no
						// pending-async BAT was found.
						basBatIdTarget[index-1]=device.createBasBatForAsync(destinationSMSLogMediaId,
								targetBAS==null, targetBATWithPendingAsync==null);

					    Tool.printDebugMsg("Set sync pause ");
	                	// Sync is paused on the pair before the new source BAS and BAT are
	                	// created; the source side always gets both new objects.
	                	smp.pauseSync();

						basBatId[index-1]=smp.device.createBasBatForAsync(sourceSMSLogMediaId, true,true);
					}

		            // keyList stops the same volume from being locked twice on the same agent when
		            // several pairs share it.
		            ArrayList keyList=new ArrayList();
		            for(index=0;index<inbandSMP.size();index++){
						SMP smp=(SMP)inbandSMP.get(index);
						tmpResult[index]=0;
						// A pair without a source SMS has nothing to lock and keeps a null lock
						// slot.
						if(smp.sourceSMS==null){
							bytes[index][0]=null;
							continue;
						}
						smp.device.getAgent();
						if (inbandAgent != null) {

							for(int m=0;m<inbandAgent.size();m++){
								Vector returnVector=new Vector();
								Agent agent=(Agent)inbandAgent.get(m);
								//add agent object as the part of unique key
								String key=agent+"//"+smp.getSrcSMSUid()+"/"+smp.sourceSMS.getLdLvId()+"/"+smp.sourceSMS.getPartitionTag();

								BAT srcBAT = smp.device.getBATObject(smp.sourceSMS.getAffLogicalMediaId());
								// The key joins the agent with the source SMS uid, LdLv id and
								// partition tag; a repeated key gets the reply {0, null, ""}
								// without calling lockVolume, which counts as success and stores
								// no lock data.
								if(!keyList.contains(key)){
									keyList.add(key);
									System.err.println("Push unique key "+key+" to list to lockVolume, and prevent multi-lock.");
									returnVector=lockVolume(parent, agent, smp.getSrcSMSUid(), smp.sourceSMS.getLdLvId(), smp.sourceSMS.getPartitionTag());
								}
								else{
									returnVector=new Vector();
									returnVector.add(0);
									returnVector.add(null);
									returnVector.add("");
								}

								// Element 0 of the reply is the status, where -1 marks the run as
								// failed; element 1 is the lock data, and element 2 is a text kept
								// once in siKeyFlen.
								tmpResult[index]=Long.parseLong(returnVector.get(0).toString());
								if(tmpResult[index]==-1) syncSuc=false;
								bytes[index][m]=(byte[])returnVector.get(1);
								if(siKeyFlen.length()==0) siKeyFlen=returnVector.get(2).toString();
								if(siKeyFlen.length()!=0&&srcBAT.isMapped()) mayMapped=true;
							}
						}
						else
							bytes[index][0]=null;
					}
                    // The key list is reused for out-of-band locks, whose keys have a different
                    // form.
                    keyList.clear();
                    ArrayList volumeBytesList=new ArrayList();
					long[] outbandResult=new long[outbandSMP.size()];
					for(index=0;index<outbandSMP.size();index++){
						SMP smp=(SMP)outbandSMP.get(index);
						// Each flush-information entry is a comma-separated triple of agent key,
						// platform and volume; entries of any other length are skipped and keep a
						// null lock slot.
						BAT srcBAT=smp.device.getBATObject(smp.sourceSMS.getAffLogicalMediaId());
						String[] flushInfo=srcBAT.getFlushInformation();
						byte[][] volumeBytes=new byte[flushInfo.length][];

						for(int m=0;m<flushInfo.length;m++){
							String[]temp=flushInfo[m].split("[,]");
							volumeBytes[m]=null;
							if(temp.length==3){
				               	String physicalVolumeStr=temp[2];
				                // When parsePlatform returns 0, the volume number is turned into a
				                // device path; for volume 3 this gives \\.\PhysicalDrive3.
				                if(BAT.parsePlatform(temp[1])==0) physicalVolumeStr="\\\\.\\PhysicalDrive"+temp[2];
								Agent agent = (Agent)parent.agentListForFlush.get(temp[0]);
				                if (agent!=null) {
				                	String[] checkSuc=getFlushData(temp[0],temp[1],temp[2]).split("[/]");
				                	// The third slash-separated field of getFlushData is read as
				                	// hex, so "1A" gives 26; it joins the agent and source BAT in
				                	// the lock key, so each direction is locked once.
				                	int direction=Integer.parseInt(checkSuc[2],16);

				                	String key=agent+"//"+srcBAT+"//"+direction;

									Vector returnVector;
									if(!keyList.contains(key)){
										keyList.add(key);
										System.err.println("Push unique key "+key+" to list to lockVolume, and prevent multi-lock.");
										returnVector=lockVolume(parent, agent, srcBAT, physicalVolumeStr);
									}
									else{
										returnVector=new Vector();
										returnVector.add(0);
										returnVector.add(null);
										returnVector.add("");
									}

									outbandResult[index]=Long.parseLong(returnVector.get(0).toString());
									volumeBytes[m]=(byte[])returnVector.get(1);
									if(outbandResult[index]==-1) syncSuc=false;
									if(siKeyFlen.length()==0) siKeyFlen=returnVector.get(2).toString();
									if(siKeyFlen.length()!=0&&srcBAT.isMapped()) mayMapped=true;
				                }else{
									// With no flush agent for the entry nothing is locked; the
									// out-of-band agent login string is used as siKeyFlen if none
									// was set yet.
									if(siKeyFlen.length()==0&&!getOutbandAgentLoginStr().equals("")) siKeyFlen=getOutbandAgentLoginStr();
									if(siKeyFlen.length()!=0&&srcBAT.isMapped()) mayMapped=true;
				                }
				            }
						}
						// Stored at the pair's position so the unlock loop below can read the lock
						// data for outbandSMP.get(index).
						volumeBytesList.add(index,volumeBytes);
					}
					parent.showProgressMessage(parent.getProperty("message_AsyncIsInProgress"),90);
					// Activates each new source BAS; a status of -1 skips reAsync for that pair,
					// while an exception marks both the pair and the whole run as failed.
					for(index=0;index<smpList.size();index++){
						SMP smp=(SMP)smpList.get(index);
						long basIdSrc=basBatId[index][0];
						long batIdSrc=basBatId[index][1];
						BAS bas=smp.device.getBASObject(basIdSrc);
						BAT bat=smp.device.getBATObject(batIdSrc);
						result[index]=bas.device.setBASActive(bas.getSASUid(),bas.getBASUid(),0L,0);
			    		try{
			    				Tool.printDebugMsg("Src BAT for Async "+bat);
			    				Tool.printDebugMsg("SAS "+smp.getSASIdString()+",src "+smp.getSrcSMSIdString()+",smp "+smp.getSMPIdString());

			    				// Only split mirrors are re-synced explicitly here, using the
			    				// newly created source BAT.
			    				if(result[index]!=-1&&smp.isVolumeMirror()&&smp.isVolSplit()){
		    						smp.reAsync(bat, null, true);
			    				}

			    				if(!createdSrcBas[index]) {
			    					Device tgtDevice=smp.device;
			    					if (isSMPwithRemoteMe(parent, smp)) {
			    						tgtDevice=(Device)remoteDeviceMap.get(String.valueOf(devIds[index]));
				                		Tool.printDebugMsg("targetDevice device:"+tgtDevice);
			    					}
				                }
			    			}
			    			catch(Exception ee){
			                    syncSuc=false;
			                    asyncSuc[index]=false;
			                    Tool.printDebugMsg("Async command fail ",ee);
			    			}
			    		}

		            // Unlocking runs whether or not activation worked, so every volume locked
		            // above is released; unlock errors are ignored so one failure does not keep
		            // other volumes locked.
		            for(index=0;index<inbandSMP.size();index++){
						SMP smp=(SMP)inbandSMP.get(index);
		            	if(inbandAgent!=null){
							for(int m=0;m<inbandAgent.size();m++){
								Agent agent=(Agent)inbandAgent.get(m);
								try{
	                        		unlockVolume(parent, agent, smp.getSrcSMSUid(), smp.sourceSMS.getLdLvId(),smp.sourceSMS.getPartitionTag(),bytes[index][m]);
								}catch(Exception exp){}
							}
		            	}
					}
		            for(index=0;index<outbandSMP.size();index++){
						SMP smp=(SMP)outbandSMP.get(index);
						BAT srcBAT=smp.device.getBATObject(smp.sourceSMS.getAffLogicalMediaId());
						String[] flushInfo=srcBAT.getFlushInformation();
						byte[][] volumeBytes=(byte[][])volumeBytesList.get(index);
						String[] temp;
						for(int m=0;m<flushInfo.length;m++){
							temp=flushInfo[m].split("[,]");
							Agent agent = (Agent)parent.agentListForFlush.get(temp[0]);
							// Only entries with an agent and stored lock data are unlocked, so a
							// volume locked once under a shared key is released once.
							if (agent!=null&&volumeBytes[m]!=null)
								try{ unlockVolume(parent, agent, srcBAT,Integer.parseInt(temp[2]), volumeBytes[m]);} catch(Exception exp){}
						}
					}

					// On success the new source and target object ids are written into the pair's
					// attributes, and any source BAS/BAT that existed before this run is removed;
					// attribute errors are only logged.
					if (syncSuc) {
						for(index=0;index<smpList.size();index++){
							SMP smp=(SMP)smpList.get(index);
							Device device=smp.device;
							if(isSMPwithRemoteMe(parent, smp)) device=(Device)remoteDeviceMap.get(String.valueOf(devIds[index]));

							long basIdSrc=basBatId[index][0];
							long basIdTarget=basBatIdTarget[index][0];
							long batIdSrc=basBatId[index][1];
							long batIdTarget=basBatIdTarget[index][1];
							BAS basSrc=smp.device.getBASObject(basIdSrc);
							BAS basTarget=device.getBASObject(basIdTarget);
							BAT batSrc=smp.device.getBATObject(batIdSrc);
							BAT batTarget=device.getBATObject(batIdTarget);
							try{
								if(basSrc!=null) smp.setAttribute(dataServiceCode.virtualObjAttribute[11],basSrc.getBASIdString());
								if(batSrc!=null) smp.setAttribute(dataServiceCode.virtualObjAttribute[18],batSrc.getBATIdString());
								if(basTarget!=null) smp.setAttribute(dataServiceCode.virtualObjAttribute[15],basTarget.getBASIdString());
								if(batTarget!=null) smp.setAttribute(dataServiceCode.virtualObjAttribute[19],batTarget.getBATIdString());
								if(virtualSIBas[index]!=null) smp.setAttribute(dataServiceCode.virtualObjAttribute[16],virtualSIBas[index].getBASIdString());
								smp.setAttribute(dataServiceCode.virtualObjAttribute[9],"VolMirror"+" "+"Async:"+smp.getSMPIdString());
								// The target subsystem uid is recorded only when it differs from
								// the pair's destination subsystem uid.
								if(smp.getDstSMSSubsytemUid()!=device.uid)
									smp.setAttribute(dataServiceCode.virtualObjAttribute[21],String.valueOf(device.uid));
							}catch(Exception ee){Tool.printDebugMsg("SMP attribute ",ee);}

							try{if(!createdSrcBas[index])  deleteOldBasBatForAsync(parent,smp,device);}catch(Exception ee1){ Tool.printDebugMsg("Del old bas bat for async ",ee1);}
						}
					}
					else {
			            // On failure only pairs whose activation threw are cleaned up, deleting
			            // the new source BAT before the BAS it belongs to.
			            for(index=0;index<smpList.size();index++){
							SMP smp=(SMP)smpList.get(index);
			                if(!asyncSuc[index]){
								long basIdSrc=basBatId[index][0];
								long batIdSrc=basBatId[index][1];
								BAS basSrc=smp.device.getBASObject(basIdSrc);
								BAT batSrc=smp.device.getBATObject(batIdSrc);
                                if(batSrc!=null) delBATProcess(parent, batSrc);
                                if(basSrc!=null) delBASProcess(parent, basSrc);
			                }
			            }
					}

					parent.showProgressMessage(parent.getProperty("message_AsyncIsInProgress"),99);
					parent.getProgressMessage().setVisible(false);
				// The success message carries siKeyFlen when a mapped source was seen; the failure
				// message prefers the pool-space hint over it.
				if(syncSuc){
					JOptionPane.showMessageDialog(parent,
							parent.getProperty("message_asyncSuccess")+(mayMapped?" "+siKeyFlen:""),
							parent.getProperty("message_title_information"),
							JOptionPane.INFORMATION_MESSAGE);

				}
				else{
					JOptionPane.showMessageDialog(parent,
							parent.getProperty("message_StartSyncFailed")+(poolFull?" "+parent.getProperty("message_checkPoolAvailableSize"):(mayMapped?" "+siKeyFlen:"")),
							parent.getProperty("message_title_error"),
							JOptionPane.ERROR_MESSAGE);
				}
				}catch(Exception ee){
					// Any exception in the creation, lock or activation phases ends here with the
					// same failure message as a failed run.
					Tool.printDebugMsg("Re-async failed ",ee);
					parent.getProgressMessage().setVisible(false);
					JOptionPane.showMessageDialog(parent,
							parent.getProperty("message_StartSyncFailed")+(poolFull?" "+parent.getProperty("message_checkPoolAvailableSize"):(mayMapped?" "+siKeyFlen:"")),
							parent.getProperty("message_title_error"),
							JOptionPane.ERROR_MESSAGE);
				}
 		        finally{
 		        	// Runs on every exit from the try: it closes each logged-in remote device,
 		        	// refreshes both pair tables, clears the out-of-band login string and hides
 		        	// the progress dialog.
 		        	Iterator it = remoteDeviceMap.values().iterator();
 		        	while(it.hasNext()){
 		        		Device device = (Device)it.next();
 		        		try {
 		        			device.close();
 		        		} catch (AgentException e) {
 		        			e.printStackTrace();
 		        		}
 		        	}
		            parent.volumeCopyMirrorPane.getDefaultTableModelSMP().fireTableDataChanged();
		            parent.remoteReplicationPane.getDefaultTableModelSMP().fireTableDataChanged();
		            setOutbandAgentLoginStr("");
					parent.getProgressMessage().setVisible(false);
 		        }
		    return this;
		    }
		};
		// The worker is started before the progress dialog is shown; construct hides the dialog
		// again when it finishes or stops.
		worker.start();
	   parent.getProgressMessage().setVisible(true);
	}

}
