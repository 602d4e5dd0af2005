/*
 * Swing-side helpers that drive replication and volume operations on a storage Device and report
 * the outcome through MainFrame dialogs and its progress message. Each routine sends requests
 * through the device objects and then polls them with sleeps until the device reports that the
 * operation has finished. Role switching runs on a SwingWorker and may log into a remote device so
 * it can move volume assignments before switching the pair. Rollback deletes the listed objects,
 * builds a new copy pair from the volume's SMS objects and starts the copy. Every exit path hides
 * the progress message that the caller made visible.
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
import autoraidclass.dataService.dataServiceCode;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JOptionPane;
import veltevan.MainFrame;
import tool.SwingWorker;
import tool.Tool;

public class ToolLib
{
	
    /**
     * Helper thread that polls the device's multiple-delete progress every 1.5 seconds and returns
     * once the device reports 100; it only reads the percentage and never changes the device.
     */
    static class DeleteMultipleBATThread extends Thread{
    	MainFrame parent;
    	Device device;
    	
    	DeleteMultipleBATThread(MainFrame parent, Device device){
    		super("DeleteMultipleBATThread");
    		this.parent = parent;
    		this.device = device;
    		// Resetting the counter before the thread starts keeps the loop from ending at once on
    		// 100 left over from an earlier delete.
    		device.setDelMultiplePercentComplete(0);
    	}
    	// Waits until the device reports the multiple delete as complete
    	public void run(){
    		int percent = 0;
    		
    		while(percent != 100){
    			try{
    				Thread.sleep(1500L);
    			}catch(Exception e){}
  				
    			percent = device.getDelMultiplePercentComplete();
    		}
    	}
    }
    
    /**
     * Checks locally whether the pair can be switched, then does the work in a SwingWorker: it
     * checks volume sizes and mapping, may move volume assignments between devices and wait for
     * the pair to reappear, switches roles, rewrites pair attributes and refreshes the panels.
     * Every failure shows a dialog and ends the worker early.
     */
    public static void roleSwitch(MainFrame parent, SMP smp)
    {
    	if(isSMPOneToMany(smp)){
    		JOptionPane.showMessageDialog(parent, parent.getProperty("message_CannotSwitchMultipleTarget"), parent.getProperty("message_title_warning"), JOptionPane.WARNING_MESSAGE);			
    		return;
    	}
    	
        // Codes 9, 10 and 11 each show their own warning and stop; 0 and every other code go on to
        // the switch.
        switch(smp.canDoOp("switch"))
        {
        case 0:
        default:
            break;

        case 9:
            JOptionPane.showMessageDialog(parent, parent.getProperty("message_SyncNotComplete"), parent.getProperty("message_title_warning"), JOptionPane.WARNING_MESSAGE);
            return;

        case 10:
            JOptionPane.showMessageDialog(parent, parent.getProperty("message_switchSrcMapped"), parent.getProperty("message_title_warning"), JOptionPane.WARNING_MESSAGE);
            return;

        case 11:
            JOptionPane.showMessageDialog(parent, parent.getProperty("message_switchNotSplit"), parent.getProperty("message_title_warning"), JOptionPane.WARNING_MESSAGE);
            return;
        }
        
        final Device srcDevice = smp.device;
        final boolean srcInBand = srcDevice.getAgent().inband;
        
        // The progress message is set to 30 here but only made visible after the worker starts;
        // the worker moves it to 50, 60, 80 and 99.
        parent.showProgressMessage(parent.getProperty("message_VolumePairRoleSwitch"), 30);
        SwingWorker worker = new SwingWorker() {
            public Object construct(){
            	// The schedules are collected before the switch because they are deleted only
            	// after a successful switch.
            	HashMap hm = getSMPSchedule(parent, smp.getSMPUid());

                // Holds the original source device's uid; after a cross-device switch it is
                // written into the pair's attribute 21.
                int dstDeviceUid = srcDevice.uid;
                // The four async take-SI attribute values are read before the switch, and the same
                // values are written back onto the switched pair later.
                String targetBAS_TakeSI = smp.getTargetBASForAsyncAttribute();
                String targetBAT_TakeSI = smp.getTargetBATForAsyncAttribute();
                String srcBAS_TakeSI = smp.getSourceBASForAsyncAttribute();
                String srcBAT_TakeSI = smp.getSourceBATForAsyncAttribute();
                String targetBAS_ForSnapshotPool = "";

                long srcUid = 0, dstUid = 0;
                if(smp.destinationSMS != null)
                	dstUid = smp.destinationSMS.getAffLogicalMediaId();
                if(smp.sourceSMS != null)
                	srcUid = smp.sourceSMS.getAffLogicalMediaId();

                BAT dstVV = smp.device.getBATObject(dstUid);
                BAT srcVV = smp.device.getBATObject(srcUid);

                // Starts out true because targetDevice is still smp.device; it becomes false only
                // when a remote login returns a different device.
                boolean isMasterAndSlavenInTheSame = true;
                SMP targetSMP = smp;
                Device targetDevice = smp.device;
                isMasterAndSlavenInTheSame = smp.device.uid == targetDevice.uid;
                try{
                    // For a pair with a remote member, the pair is found on the remote device by
                    // the same SMP uid. If the local destination SMS uid is 0, the destination
                    // media id is taken from the remote pair's destination SMS instead.
                    if(isSMPwithRemoteMe(parent, smp)){
                    	targetDevice = loginAndGetRemoteDevice(parent, smp, false, true);
                    	if(targetDevice == null){
    	            		parent.getProgressMessage().setVisible(false);
    	                    JOptionPane.showMessageDialog(parent, parent.getProperty("message_CannotSwitchNotConnectedTarget"), parent.getProperty("message_title_warning"), JOptionPane.WARNING_MESSAGE);
    	                    return this;
                    	}
                    	targetSMP = targetDevice.getSMPObject(smp.getSMPUid());
                    	if(smp.getDstSMSUid() == 0)
                    		dstUid = targetSMP.destinationSMS.getAffLogicalMediaId();

                        dstVV = targetDevice.getBATObject(dstUid);
                        isMasterAndSlavenInTheSame = smp.device.uid == targetDevice.uid;
                    }

	                // The size check runs only when both volumes were found. For example, sizes
	                // 100 and 200 stop the switch, while a missing destination skips the check.
	                if(srcVV != null && dstVV != null && srcVV.getSize() != dstVV.getSize()){
	            		parent.getProgressMessage().setVisible(false);
	                    JOptionPane.showMessageDialog(parent, parent.getProperty("message_SrcDstSizeNotEqual"), parent.getProperty("message_title_warning"), JOptionPane.WARNING_MESSAGE);
	                    return this;
	                }

	                if(dstVV != null && dstVV.isMapped()){
	            		parent.getProgressMessage().setVisible(false);
	                    JOptionPane.showMessageDialog(parent, parent.getProperty("message_switchTargetMapped"), parent.getProperty("message_title_warning"), JOptionPane.WARNING_MESSAGE);
	                    return this;
	                }

	            	// A local destination SMS uid of 0 means that only the remote side knows the
	            	// destination. In that case, for a cross-device pair on devices that both
	            	// support media extent access, the broken pair is reassigned and the code
	            	// waits for both SMS members.
	            	if(smp.getDstSMSUid() == 0 && targetSMP.destinationSMS != null){
	            		parent.showProgressMessage(parent.getProperty("message_VolumePairRoleSwitch"), 50);
	            		if(targetSMP == null) return this;
	            		if(!isMasterAndSlavenInTheSame && targetDevice.supportMediaExtentAccess && srcDevice.supportMediaExtentAccess){
	            			checkAndReassignBrokenPair(smp, targetDevice);
	            			long startTime = System.currentTimeMillis();

	            			// Wait until both members of the pair are known again
	            			while(System.currentTimeMillis() - startTime <= 300000L){
	            				try{
	            					srcDevice.updateSMP(smp, true);

	            					if(smp.getSrcSMSUid() == 0 || smp.getDstSMSUid() == 0){
	            						Thread.currentThread().sleep(30000L);
	            					}else{
	            						break;
	            					}
	            				}catch(Exception ex){
	            				}
	            			}

	            			// Both SMS uids must be known by now; a zero on either side means the
	            			// reassignment did not take effect, so the switch stops.
	            			if(smp.getSrcSMSUid() == 0 || smp.getDstSMSUid() == 0){
	                            JOptionPane.showMessageDialog(parent, parent.getProperty("message_switchSrcTargetFailed"), parent.getProperty("message_title_error"),
	                                    JOptionPane.ERROR_MESSAGE);
	                            return this;
	            			}
	            			
	                		// A sync that is still running is paused first. The switch then goes
	                		// ahead only if syncComplete reports true, otherwise it stops with an
	                		// error.
	                		if(smp.syncIsInProgress()){
	                			try{
	                				smp.pauseSync();
	                			}catch(Exception e){
	                				Tool.printDebugMsg("pauseSync exception ", e);
	                			}
	                		}
	            			if(!smp.syncComplete()){
	                            JOptionPane.showMessageDialog(parent, parent.getProperty("message_CannotSwitchSyncNotComplete"), parent.getProperty("message_title_error"),
	                                    JOptionPane.ERROR_MESSAGE);
	                            return this;
	            			}
	            		}
	            		parent.showProgressMessage(parent.getProperty("message_VolumePairRoleSwitch"), 60);
	            	}

	            	// Both codes stay 0 when no volume move is needed, so same-device pairs and
	            	// devices without media extent access go straight to the switch.
	            	int ret1 = 0, ret2 = 0;
		            if(!isMasterAndSlavenInTheSame && targetDevice.supportMediaExtentAccess && srcDevice.supportMediaExtentAccess){
	                    Tool.printDebugMsg("smp " + smp + ", smp.device " + smp.device + ", targetDevice " + targetDevice + ", targetVV " + dstVV);
	                    
	                    // The destination volume is unassigned from the target device first. The
	                    // source volume is assigned to the remote device only when that returns 0,
	                    // so a failed unassign leaves the source assignment as it was.
	                    ret1 = unAssignVV(parent, smp.device, targetDevice, dstVV.getBATUid(), true, true);
	                    if(ret1 == 0){
	                        ret2 = assignVVToRemote(targetDevice, srcDevice, srcVV.getBATUid(), 0);
	                    }
	            		parent.showProgressMessage(parent.getProperty("message_VolumePairRoleSwitch"), 50);
	                    // Wait for targetPair in srcDevice to be deleted and targetPair in dstDevice to be created
	                    if(ret1 == 0 && ret2 == 0){
	                    	// Polls every 20 seconds until the pair is gone from the source
	                    	// device. The finally block subtracts 20000 on every pass, exceptions
	                    	// included, so the loop makes at most 15 polls (300000 / 20000).
	                    	int remaintime = 300000;
	                    	SMP tmpSMP = null;
	                    	long targetPairUid = smp.getSMPUid();

	                    	while(true){
	                            try
	                            {
	                            	srcDevice.refreshSMSAndSMP();
	                            	tmpSMP = srcDevice.getSMPObject(targetPairUid);
	                            	if(remaintime <= 0 || tmpSMP == null){
	                            		break;
	                            	}
	                            	Thread.sleep(20000);
                            	}catch(Exception e){
                            		Tool.printDebugMsg("polling the SMP existing ", e);
                            	}finally{
                            		remaintime -= 20000;
                            	}
	                    	}
	                    	
	                        // After the old pair disappears, the pair with the same uid is read
	                        // again from the target device, and that copy is the one switched
	                        // below.
	                        targetDevice.refreshSMSAndSMP();
	                        targetSMP = targetDevice.getSMPObject(targetPairUid);
	                    }
	                }else if(isMasterAndSlavenInTheSame){
	                	targetSMP = smp;
	                }

	                if(ret1 == 0 && ret2 == 0){
	                    Tool.printDebugMsg("Device " + targetSMP.device.uid + ",Role switch smp " + targetSMP.getSMPIdString() + ",src " + targetSMP.getSrcSMSIdString() +
	                    	     		   ",dst " + targetSMP.getDstSMSIdString());
	                	// The switch and the attribute resets run on targetSMP, which is the local
	                	// pair for a same-device switch and the remote device's copy otherwise.
	                	targetSMP.switchSrcTarget();
	                    Tool.printDebugMsg("isMasterAndSlaveTheSame " + isMasterAndSlavenInTheSame + ", targetPair " + targetSMP + ", targetPair.device.uid " + targetSMP.device.uid + ", dstDeviceUid " + dstDeviceUid);
	                    //Reset SMP attribute
	                    if(targetSMP != null){
	                    	if(!isMasterAndSlavenInTheSame)
	                    		targetSMP.setAttribute(dataServiceCode.virtualObjAttribute[21], String.valueOf(dstDeviceUid));

	                        try{
	                            //for EonstorDS
	                            if(targetSMP.getRoleSwitchSyncTimes() >=0) {
	                            	targetSMP.setAttribute(dataServiceCode.EonstorDSAttribute.roleSwitchSyncTimes.getAttributeKey(), "");
	                            }else{
	                            	targetSMP.setAttribute(dataServiceCode.EonstorDSAttribute.roleSwitchSyncTimes.getAttributeKey(), "0");
	                            }

	                            Tool.printDebugMsg("srcVV.getBelongBASForVirtualSnapshot() " + srcVV.getBelongBASForVirtualSnapshot());
		                    	BAS targetBas_TakeSI;
		                    	// An existing snapshot BAS for the source volume is reused. Only
		                    	// when none exists is a new one created for the async take-SI,
		                    	// limited to the device's maximum BAT count per BAS.
		                    	targetBas_TakeSI = smp.device.getBASForSnapshotByVVUid(srcVV.getBATUid());
		                        if(targetBas_TakeSI == null)
		                        	targetBas_TakeSI = smp.device.createAndGetBASForAsyncTakeSI(srcVV.getOwnSAS().getSASUid(),
		                                                                                                smp.getSrcSMS().getSMSUid(),
		                                                                                                srcVV.getBATUid(),
		                                                                                                9,
		                                                                                                smp.device.getMaxBATPerBAS(), false);
                        	
	                        	String targetBAS_TakeSIId;
	                            Tool.printDebugMsg("targetBAS_TakeSI " + (targetBAS_TakeSIId = targetBas_TakeSI.getBASIdString()));
	                            	// The attribute values read before the switch are written
	                            	// back, and attribute 16 is set only to a non-empty BAS id
	                            	// string. Any failure in this block is only logged, so the
	                            	// switch still counts as complete.
	                            	targetSMP.setAttribute(dataServiceCode.virtualObjAttribute[11], targetBAS_TakeSI);
	                            	targetSMP.setAttribute(dataServiceCode.virtualObjAttribute[18], targetBAT_TakeSI);
	                            	targetSMP.setAttribute(dataServiceCode.virtualObjAttribute[15], srcBAS_TakeSI);
	                            	targetSMP.setAttribute(dataServiceCode.virtualObjAttribute[19], srcBAT_TakeSI);
	                            	if(targetBAS_TakeSIId != null && targetBAS_TakeSIId.length()!= 0)
	                                targetSMP.setAttribute(dataServiceCode.virtualObjAttribute[16], targetBAS_TakeSIId);
	                        }catch(Exception e2)
	                        {
	                        	Tool.printDebugMsg("Reset SMP attribute ", e2);
	                        }
	                    }

			            parent.showProgressMessage(parent.getProperty("message_VolumePairRoleSwitch"), 80);

				        // assign iSNS target to the device of dest pair
				        if(!checkAndAssignISNS(parent, targetDevice, srcDevice, false))
				        	Tool.printDebugMsg("checkAndAssignISNS fail ");
				        // delete the schedules collected for the pair
				       	delSchedule(parent, hm);
				       	parent.getSchedulerPanel().refresh(false);
				       	parent.volumeCopyMirrorPane.initValue();
				       	parent.remoteReplicationPane.initValue();

	                    try
	                    {
	                        // The remote connection is closed only when a separate device was
	                        // logged into; closing the same-device connection would cut the main
	                        // session.
	                        if(!isMasterAndSlavenInTheSame)
	        		            targetDevice.close();
	                    }
	                    catch(AgentException e)
	                    {
	                        e.printStackTrace();
	                    }
			            parent.showProgressMessage(parent.getProperty("message_VolumePairRoleSwitch"), 99);
	            		parent.getProgressMessage().setVisible(false);
	                    JOptionPane.showMessageDialog(parent, parent.getProperty("message_switchComplete"),
	                                                  parent.getProperty("message_title_information"), JOptionPane.INFORMATION_MESSAGE);
	                }else{
	                	Tool.printDebugMsg("failed to assign/ unassign src and target, ret1 " + ret1 + ", ret2 " + ret2);
	                    JOptionPane.showMessageDialog(parent, parent.getProperty("message_switchSrcTargetFailed"), parent.getProperty("message_title_error"),
	                            JOptionPane.ERROR_MESSAGE);
	                }
                } catch(Exception ex){
	            	parent.getProgressMessage().setVisible(false);
	            	Tool.printDebugMsg("Switch src and target ", ex);
	                JOptionPane.showMessageDialog(parent, parent.getProperty("message_switchSrcTargetFailed"), parent.getProperty("message_title_error"),
	                                JOptionPane.ERROR_MESSAGE);
                }finally{
            		// Hides the progress message whatever way the worker ends, including the early
            		// returns above.
            		parent.getProgressMessage().setVisible(false);
                }
                return this;
            }
        };
        worker.start();
        // The progress message is shown after the worker starts, and the worker hides it again
        // when it finishes.
        parent.getProgressMessage().setVisible(true);
    }

    /**
     * Returns 0 after the copy starts and -1 when any exception reaches the outer catch. In both
     * cases the progress message is hidden and a dialog is shown before returning.
     */
    public static int rollback(MainFrame parent, BAT bat, ArrayList sas_uid_arr, ArrayList bat_uid_arr)
    {
        SMS src = null,
        dest = null;
        SMP rollbackSMP = null;
        int pair_index = 0;
        try
        {
            Device device = bat.device;
            Tool.printDebugMsg("Del All bats ");
            // A delete failure is logged and rethrown so the outer catch reports that the rollback
            // failed.
            try{
            if(sas_uid_arr.size() != 0)
            	delMultipleBAT(parent, bat, bat_uid_arr, sas_uid_arr, false);
            }catch(Exception ex){
            	Tool.printDebugMsg("Delete multiple bat fail ", ex);
            	throw ex;
            }
	        try
	        {
	            // Pauses for one second after the delete request before SMS lookups begin.
	            Thread.sleep(1000);
	        }
	        catch(InterruptedException ex)
	        {
	            ex.printStackTrace();
	        }

		        // 1.Destination SMS for SMP
		        Tool.printDebugMsg("Create dest");
		        BAT dst_virtual = bat.getOwnVirtualVol();
		        // An existing SMS on the bat's own virtual volume is reused. Otherwise one is
		        // created and polled every second until its create/delete state is no longer 0. A
		        // creation failure is only logged, so dest can stay null.
		        if((dest = getSMSByMediaID(device, dst_virtual.getBATUid())) == null)
		            try
		            {
			            dest = device.createAndGetSMS(dst_virtual.getSASUid(), dst_virtual.getBATUid(), 0, 0, 0);
			            while(dest.getCreateDeletState() == 0)
			            {
			                try
			                {
			                    Thread.sleep(1000);
			                }
			                catch(InterruptedException ex)
			                {
			                    ex.printStackTrace();
			                }
			                device.refreshEIObjectData(dest);
			            }
			       }catch(Exception e)
			       {
			       	Tool.printDebugMsg("Create src", e);
			        }

		        //2.Source SMS for SMP
		        Tool.printDebugMsg("Create src");
		        // The source SMS is found or created on the bat itself in the same way. If
		        // creation failed and src or dest is still null, the SMP creation below throws and
		        // the rollback returns -1.
		        if((src = getSMSByMediaID(device, bat.getBATUid())) == null)
		            try
		            {
		            	src = device.createAndGetSMS(bat.getSASUid(), bat.getBATUid(), 0, 0, 0);
		    		    while(src.getCreateDeletState() == 0)
		    		    {
		    		        Thread.sleep(1000L);
		    		        device.refreshEIObjectData(src);
		    		    }
		            }
		            catch(Exception e)
		            {
		            	Tool.printDebugMsg("Create SMS fail ", e);
		            }

        //3.Create SMP
        Tool.printDebugMsg("Create smp");
        // Names the pair one past the highest pair index on the device; for example, a highest
        // index of 4 gives "Rollback 5".
        rollbackSMP = device.createAndGetSMP(src.getSMSUid(), dest.getSMSUid(), "Rollback " + (pair_index = getMaxVolPairIndex(device) + 1));
        
        // Polls every 500 ms while the pair reports an operation in progress. The loop also stops
        // early at 100 percent or when the operation status is 1 or 2.
        while(rollbackSMP.isOpInProgress()){
	            try
	            {
	                Thread.sleep(500L);
	            }
	            catch(InterruptedException e)
	            {
	                e.printStackTrace();
	            }
            	rollbackSMP.device.updateSMP(rollbackSMP, false);
	            Tool.printDebugMsg("SMP percentage " + rollbackSMP.getCompletePercentage() +", opStatus " + rollbackSMP.getOpStatus());
            	if(rollbackSMP.getCompletePercentage() == 100 || rollbackSMP.getOpStatus() == 1 || rollbackSMP.getOpStatus() == 2)
            		break;
        }
        	
        Tool.printDebugMsg("SMP create succeed!");
        try
        {
            Thread.sleep(1000);
        }
        catch(InterruptedException e)
        {
            e.printStackTrace();
        }
        // The copy starts one second after creation ends; the pair is then named "Rollback:" plus
        // its id, and a naming failure is only logged.
        rollbackSMP.startCopy();
        Tool.printDebugMsg("SMP start copy (Rollback)");
        if(rollbackSMP != null)
        {
            try
            {
                rollbackSMP.setAttribute(dataServiceCode.virtualObjAttribute[9], "Rollback:" + rollbackSMP.getSMPIdString());
                Tool.printDebugMsg("Rollback smp " + rollbackSMP.getSMPIdString());
            }
            catch(Exception e)
            {
            	Tool.printDebugMsg("Set smp attribute ", e);
            }
        }
        parent.getProgressMessage().setVisible(false);
        JOptionPane.showMessageDialog(parent, parent.getProperty("message_rollbackSuccess"), parent.getProperty("message_title_information"),
                                      JOptionPane.INFORMATION_MESSAGE);
        return 0;
        }
        catch(Exception e)
        {
            parent.getProgressMessage().setVisible(false);
            Tool.printDebugMsg("Exception of Rollback ", e);
            // An EIException with status 1 shows the operation-in-progress message; the literal 0
            // is JOptionPane.ERROR_MESSAGE.
            if(e instanceof EIException && ((EIException)e).status == 1)
                JOptionPane.showMessageDialog(parent, parent.getProperty("message_operationIsInProgress"), parent.getProperty("message_title_error"), 0);
            else
                JOptionPane.showMessageDialog(parent, parent.getProperty("message_rollbackFailed"), parent.getProperty("message_title_error"), JOptionPane.ERROR_MESSAGE);
        }
        return -1;
    }

    /**
     * Does nothing for an empty BAT list. Otherwise it starts the progress-watcher thread and then
     * asks the device to delete the listed objects under the volume's SAS and BAS. Agent and EI
     * exceptions propagate to the caller.
     */
    public static void delMultipleBAT(MainFrame parent, BAT vv, ArrayList sas_uid_arr, ArrayList bat_uid_arr, boolean isForce) throws AgentException, EIException{
	    if(bat_uid_arr.size() != 0){
	    	new DeleteMultipleBATThread(parent, vv.device).start();
			vv.device.deleteMultipleObjects(vv.getSASUid(),vv.getBASUid(), 18,
					sas_uid_arr, bat_uid_arr,isForce);
	    }

    }

	/**
	 * Creates a SAS in the given pool and blocks, polling every second, until its create/delete
	 * state is no longer 0. The pool lookup is used only for logging, and any failure is rethrown
	 * to the caller.
	 */
	public static SAS createSCByVV(Device dev, long ownerSctUid,long poolUid, long parentSctUid, 
			long bytes, long clsUid, String cls_name) throws Exception
	{
        SAS pool = null;
        pool = dev.getSASObject(poolUid);
        Tool.printDebugMsg("createSCByVV pool:" + pool);
        SAS newSAS;
			try
			{
				// The zero arguments are passed as written, and the class uid and name come from
				// the caller.
				newSAS = dev.createAndGetSAS(ownerSctUid, 0L, poolUid, parentSctUid, bytes, clsUid, 0, 0L,cls_name);
				Tool.printDebugMsg("SAS created by VV " + newSAS);
				while(newSAS.getCreateDeleteState() == 0)
				{
					Thread.sleep(1000L);
					dev.updateSAS(newSAS, false);
					Tool.printDebugMsg("Polling SAS created by VV " + newSAS.getSASIdString() + ", status " + newSAS.getStatus());
				}
			}
			catch(Exception e2)
			{
				throw e2;
			}
		return newSAS;
	}

}
