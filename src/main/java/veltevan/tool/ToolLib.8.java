/*
 * Creates storage objects on a Device through polling steps: a BAS/BAT pair for a virtual volume,
 * a SAS over a single-partition logical drive, and the container, SAS and SMS that join a virtual
 * volume to a local or remote side. Each step issues a create call, then sleeps and calls an
 * update or refresh method until the object's create/delete state leaves its pending value. Later
 * steps take the uid of the object the step before finished, so the order of calls matters. An
 * EIException with status 1 is shown as an operation-in-progress dialog and the flow carries on.
 * Other failures end the method with null, false or a negative stage code.
 */
package veltevan.tool;
import autoraidclass.AgentException;
import autoraidclass.Device;
import autoraidclass.EIException;
import autoraidclass.data.LogicalDrive;
import autoraidclass.dataService.BAS;
import autoraidclass.dataService.BAT;
import autoraidclass.dataService.ExtendedHostInfo;
import autoraidclass.dataService.MediaExtentId;
import autoraidclass.dataService.SAS;
import autoraidclass.dataService.SMS;
import autoraidclass.dataService.SpaceThresholdDes;
import autoraidclass.dataService.dataServiceCode;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import ndmp.data.Schedule;
import veltevan.MainFrame;
import tool.Tool;

public class ToolLib {

    /**
     * Matches an entry on its first three comma-separated fields only; later fields are ignored.
     * For example, "a,b,c,x" matches {"a","b","c"}. Every stored entry must split into at least
     * three fields, and newItem must have at least three elements, or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public static boolean checkIfFlushDaataExist(BAT currentBat,String[] newItem)
    {
        String[] oldItems = currentBat.getFlushInformation();
        for(int i=0;i<oldItems.length;i++)
        {
            // The pattern is a regex character class, so this splits on plain commas. Trailing
            // empty fields are dropped by String.split.
            String[] removedOldItems = oldItems[i].split("[,]");
            if (removedOldItems[0].equals(newItem[0]) &&
                removedOldItems[1].equals(newItem[1]) &&
                removedOldItems[2].equals(newItem[2]))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Creates a BAT inside the given BAS with 0L as the size argument and blocks until the device
     * reports the operation finished. Any exception from creation or polling reaches the caller.
     */
    public static BAT createSI(BAS bas) throws Exception
    {
    	Device device = bas.device;
		try {
        	BAT bat = device.createAndGetBAT(bas.getBASUid(), 0L);
            //poll the operation result.
            while (bat.isCreatingOrDeleting()){
                // An interrupt is only printed and the polling goes on, so this loop ends only
                // when the device state changes.
                try { Thread.sleep(250); } catch (InterruptedException e1) {e1.printStackTrace();}
                bat.device.updateBAT(bat, false);
                Tool.printDebugMsg("bat create percentage "+ bat.getOperationStatus());
            }
            return bat;
		} catch (Exception e) {
			throw e;
		}
    }

    /**
     * Builds a virtual volume in several steps: a BAS in the SAS, a size check, a BAT of the
     * requested size, partition-index attributes, the linked SS objects, the minimum size and the
     * comment. It returns the new BAT, or null when the size check fails or the BAT was never
     * created. Dialogs and progress updates appear only when sendProgressIndicator is true; parent
     * is used only in that case and in the createSSOfSI call.
     */
    public static BAT createVV(MainFrame parent, Device device, SAS sas, long size,
            long minVirtualVolumeSize, String tableName, String comment,boolean sendProgressIndicator,
            boolean autoPartition) throws AgentException, EIException
    {
    	BAS[] bas = new BAS[2];
    	BAT[] bats = new BAT[2];
    	long minSize = -1;
    	int newOpStatus = 0;
    	
    	for (int i=0;i<1;i++)
    	{
    		try
    		{
    			// The progress bar reaches 50 after this, 85 once the BAT create is issued, 90
    			// after its attributes, then 95 and 100 at the end.
    			bas[i] = device.createAndGetBAS(sas.getSASUid(),0,0,9, device.getMaxBATPerBAS());

                if(sendProgressIndicator)
                    parent.showProgressMessage(parent.getProperty("message_createVV"), 50);

    			//poll the operation result.
                while (bas[i].getCreateDeletState()==0)
                {
                    Thread.sleep(1000);
                    device.updateBAS(bas[i], false);
                }
                
                try {
					// A failure to set preallocation is only logged; creation goes on without it.
					bas[i].setPreallocate(autoPartition);
                } catch (Exception e) {
                    Tool.printDebugMsg("bas " + bas[i].getBASIdString() + " set pre-alloc failed ", e);
                }
                
                if (i==0)
                	bas[i].setAttribute(dataServiceCode.virtualObjAttribute[4],sas.getSASIdString());
                else if (i==1)
        			bas[i].setAttribute(dataServiceCode.virtualObjAttribute[23],bats[0].getBATIdString());
    		}
    		catch(Exception e)
    		{
				// Failures here are reported to the user, but the method still reaches the size
				// check below.
				if(sendProgressIndicator) {
				    parent.getProgressMessage().setVisible(false);
				}
    			
			    if(e instanceof EIException && ((EIException) e).status == 1)
			    {
			    	if(sendProgressIndicator) {
                        JOptionPane.showMessageDialog(parent, parent.getProperty("message_operationIsInProgress"),
                                parent.getProperty("message_title_error"), JOptionPane.ERROR_MESSAGE);
                    }
			    }
			    else
			    {
			    	if(sendProgressIndicator) {
                        JOptionPane.showMessageDialog(parent,
                                parent.getProperty("installationWizard_msg_createLDFail"),
                                parent.getProperty("message_title_error"), JOptionPane.ERROR_MESSAGE);
                    }
			    	if (bas==null) {
			    	    return null;
			    	}
			    }
    		}
    		
    		//to check if the container's size is large than the free space
    		if (i==0)
    		{
    			try
    			{
    				// Asks the device for the largest BAT this BAS can hold. The volume is
    				// rejected when the requested size is larger; for example, a maxSize of 100 GB
    				// against a size of 120 GB shows the available 100 GB in the message.
    				long maxSize = device.getBATMaxSize(bas[i].getBASUid(),0);
    				if (maxSize < size)
    				{
    					if(sendProgressIndicator)
    					{
    						JOptionPane.showMessageDialog(parent,
    					            parent.getProperty("message_VVSizeTooLarge").replaceAll("#AVAILABLE#", Tool.getSizeUnitString(maxSize)),
    					            parent.getProperty("message_title_error"), JOptionPane.ERROR_MESSAGE);
    					}
    						
    					//Delete BAS if needed
    					if (bas[i].getBelongBAT().size()==0)
    					{
							boolean resendFormDelete;
							do {
								resendFormDelete = false;
								try{
    							bas[i].delMe();
								} catch (EIException e) {
									e.printStackTrace();									
									// Status 1 means the device is busy, so the delete is retried
									// every 250 ms until it goes through. Any other status ends
									// the retry loop by throwing.
									if (e.status != 1) {
										int deleteResult = 0;
										throw e;
									}else {
										resendFormDelete = true;;										
									}
									Thread.sleep(250);
								}
							} while (resendFormDelete);
    					}
    					return null;
    				}
    			}
    			catch(Exception e){}
    		}

    		try
    		{
    			if (i==0)
    			{
    				// The table name becomes part of the BAT created here, at exactly the
    				// requested size.
    				bats[i] = device.createAndGetBAT(bas[i].getBASUid(),0,size, tableName);
                    if(sendProgressIndicator)
                        parent.showProgressMessage(parent.getProperty("message_createVV"), 85);
                }
    			else if (i==1)
    			{
    				bats[i] = device.createAndGetBAT(bas[i].getBASUid(),0,device.getVVContainerReqSize(bats[0]), "");
    			}
    			
                //poll the operation result.
                while (bats[i].isCreatingOrDeleting()){
                    try { Thread.sleep(250); } catch (InterruptedException e1) {e1.printStackTrace();}
                    device.updateBAT(bats[i], false);
                }
               
                // The BAS is activated only after its BAT has finished building.
                device.setBASActive(bas[i].getSASUid(),bas[i].getBASUid(),0,newOpStatus);
                
                if (i==0)
                {
        			bats[i].setAttribute(dataServiceCode.virtualObjAttribute[6],sas.getSASIdString());
        			// The new volume gets the next partition index after the SAS's current
        			// maximum; if that maximum is 3, the BAT is tagged with "4".
        			int partionIndex = sas.getCurrentMaxPartitionAttribute();
        			bats[i].setAttribute(dataServiceCode.EonstorDSAttribute.VLvPartitionIndex.getAttributeKey(), String.valueOf(partionIndex+1));         			
                }
                
                if (sendProgressIndicator) {
                    parent.showProgressMessage(parent.getProperty("message_createVV"), 90);
                }

    		}
    		catch(Exception e)
    		{
    			// The BAT step uses the same split as the BAS step: a busy device gets its own
    			// message, and everything else is reported as a failed create.
    			if(e instanceof EIException && ((EIException) e).status == 1) {
    				if(sendProgressIndicator)
    				{
    					JOptionPane.showMessageDialog(parent, 
    					        parent.getProperty("message_operationIsInProgress"),
                                parent.getProperty("message_title_error"), JOptionPane.ERROR_MESSAGE);
    				}
                }
    			else {
                    if (sendProgressIndicator) {
                        JOptionPane.showMessageDialog(parent,
                                parent.getProperty("installationWizard_msg_createLDFail"),
                                parent.getProperty("message_title_error"), JOptionPane.ERROR_MESSAGE);
                    }
    			} 
    		}
    	}
    	

    	//create ss bas and sc bat
		if (bats[0]!=null)
			createSSOfSI(parent, sas.device, sas, bats[0]);
		
		
		if(sendProgressIndicator){
			parent.showProgressMessage(parent.getProperty("message_createVV"), 95);
		}
    	try {
			// This runs inside a try, so any failure, including one caused by a missing BAT, only
			// leads to an error dialog and the method continues.
			bas[0].setMinVirtualVolumeSize(minVirtualVolumeSize, bats[0]);
			if(sendProgressIndicator){
				parent.showProgressMessage(parent.getProperty("message_createVV"), 100);
			}
		} catch (Exception e) {
			minSize = -1;
			e.printStackTrace();
			if(sendProgressIndicator){
				JOptionPane.showMessageDialog(parent, parent.getProperty("message_setMinVirtualVolSizeFail"),
				    parent.getProperty("message_title_error"), JOptionPane.ERROR_MESSAGE);
			}
		}
		
		if (bats[0]!=null){
			try {
				// Setting the comment is only attempted on a created BAT, and a failure is
				// reported without undoing the volume.
				bats[0].setComment(comment);
				if(sendProgressIndicator){
					parent.showProgressMessage(parent.getProperty("message_createVV"), 100);
				}
			} catch (Exception e) {
				minSize = -1;
				e.printStackTrace();
				if(sendProgressIndicator){
					JOptionPane.showMessageDialog(parent, parent.getProperty("message_setVirtualVolDescFail"),
					    parent.getProperty("message_title_error"), JOptionPane.ERROR_MESSAGE);
				}
			}
		}
		
		
		try {
			// Waits two seconds before returning. Interruptions and other exceptions from the
			// sleep are ignored.
			Thread.sleep(2000);
		} catch (Exception e) {
		}
		
		return bats[0];
    }

	/**
	 * Prepares a logical drive to back a virtual volume. It waits until the drive is usable,
	 * removes local host mappings from its media extents, and creates a SAS over the whole drive
	 * with default space thresholds. It returns false when any precondition fails or an exception
	 * escapes.
	 */
	public static boolean createSASofVirtualLD(LogicalDrive targetLD) {
		try {
			Device device = targetLD.device;
			if (targetLD == null) return false;


			// wait for LD good
			try {
				// The countdown applies only while the drive is in offline initialization. It is
				// checked before each one-second wait, so starting at 18000 it allows 19 waits and
				// returns false on the next check, when the value has dropped to -1000.
				int device_timeout = 18000;
				targetLD = device.updateLogicalDriveData(targetLD);

				while (true) {
					boolean usable = targetLD.isGood() || targetLD.isInitOnline() || targetLD.isDrvDegraded() || targetLD.isDrvMissing();
					if (!usable) {
						// only an offline initialization is worth waiting for
						if (!targetLD.isInitOffline())
							return false;
						if (device_timeout < 0)
							return false;
						else
							device_timeout -= 1000;
					} else if (targetLD.getSize() != 0) {
						break;
					}

					try {
						Thread.sleep(1000);
					} catch (Exception e) {
					}

					targetLD = device.updateLogicalDriveData(targetLD);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Only a drive with exactly one partition can be turned into a SAS.
			if (targetLD.getPartitionCount() != 1) {
				return false;
			}

			// check LD are ok
			if (device.IsLdLvMapped(targetLD.getLogicalDriveID())) {
				return false;
			}

			int TargetLD = targetLD.getLogicalDriveID();
			int partitionTag = device.getPartitionTag(TargetLD, 0);

			// Walks every MediaExtentId object the data manager holds and looks for extents on
			// this drive.
			ArrayList<MediaExtentId> mes = (ArrayList<MediaExtentId>) device.dataManager.getEIObjects(42);
			for (MediaExtentId me : mes) {
				int mediaExtentStatus = me.canDoOp(1);
				// A nonzero canDoOp(1) result on an extent of this drive means host mapping stands
				// in the way. Mappings from this subsystem alone are removed; a mapping from any
				// other subsystem uid makes the method give up.
				if (me.getLdLvId() == TargetLD && mediaExtentStatus != 0) {
					boolean mappedByRemote = false;
					for (Object hostInfo : me.getMeHostInfo()) {
						if (((ExtendedHostInfo) hostInfo).getHI_subsystemUid() != device.uid) {
							mappedByRemote = true;
							break;
						}
					}
					if (!mappedByRemote) {
						try {
							device.unSetMediaExtendedHostInfo(me.source);
						} catch (Exception e) {
							e.printStackTrace();
							return false;
						}
					} else {
						return false;
					}
				}
				// The extent with the same drive and partition tag is mapped to this device's own
				// uid. The host channel IP address is added when checkAssignForIscsi returns true,
				// and the scan stops there.
				if (TargetLD == me.getLdLvId() && partitionTag == me.getPartitionTag()) { //mediaExtent exist
					device.setMediaExtendedHostInfo(me.source, device.uid, (checkAssignForIscsi(device, device) ? device.getHostChlIpAddress() : null), null);
					break;
				}
			}

			Object targetLT = null;
			
			// A drive whose first partition is already a SAS partition is refused.
			if (device.isSASPartition(TargetLD,0))
			{
				System.out.println("LdCreatePane.createSASofLD(): LD "+ TargetLD+
									"is SAS partition");
				return false;
			}
			
			// The SAS spans the full reported size of the drive and is polled every 500 ms until
			// its create/delete state is no longer zero.
			SAS vvSAS = device.createAndGetSAS(0,0,TargetLD,0,0,targetLD.getSize(), 0,Device.maxSectionCount[2][0],"");
			while (vvSAS.getCreateDeleteState()==0)
			{
				try
				{
					Thread.sleep(500);
				}
				catch (Exception e1)
				{
				}
				device.updateSAS(vvSAS,false);
			}
			vvSAS.setVirtualAttribute(vvSAS.getSASIdString());
			
			//set SAS space threhold
			vvSAS.spaceThres = new SpaceThresholdDes(9);

			// Twelve entries are built in pairs, one per value of i%2. Entries i=0 and 1 use 70
			// with third argument 1. The later pairs use 95, 96, 97, 98 and 99 with third argument
			// 2, because the threshold moves to 95 after i=1 and then rises by one after every odd
			// i.
			int start_threadhold = 70;
			for (int i=0;i<12;i=i+1)
			{
				vvSAS.spaceThres.createNew(start_threadhold, 1, i<2 ? 1 : 2, i%2);
				if (i==1)
				{
					start_threadhold = 95;
				}
				else if (i>1 && i%2==1)
				{
					start_threadhold = start_threadhold + 1;
				}
			}
			// Failures when sending the thresholds or the distribution settings are ignored, so
			// the method can return true without them.
			try {
				//tell device set
				device.setSpaceThreadHold(vvSAS);
			} catch (Exception e) {}
			

				try { vvSAS.setDistributeDataSection(0);} catch ( Exception e) {	}
				try { vvSAS.setDistributeLDSection(1); } catch ( Exception e) {	}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		
		return true;
	}
	
	
    /**
     * Local pairing for a virtual volume. It makes sure the volume has a BAT and a SAS to serve as
     * its container, then finds or creates the SMS for the volume's BAT. It returns the SMS uid,
     * or -1 (BAS), -2 (BAT), -3 (SAS) or -4 (SMS) for the stage that failed with a status other
     * than 1.
     */
    private static long createSMS(MainFrame parent, BAT vv){
        BAT belongBAT = vv.getBelongBATForCreateSAS();
        Tool.printDebugMsg("bat for create sas " + belongBAT);
        Device device = vv.device;
        if(belongBAT == null) {
            ArrayList subsystemBATs = new ArrayList(device.dataManager.getEIObjects(23));
            Tool.printDebugMsg("BATs " + subsystemBATs);
        }
        SMS targetSMS = null;
        // The existing SAS is looked up only when a container BAT already exists. In every other
        // case belongSAS stays null and a new one is created below.
        SAS belongSAS = belongBAT == null ? null : vv.getBelongSAS();
        BAS belongBAS = null;

        // create the BAS and BAT first when none exists
        if (belongBAT == null) {
            long rc = -1;
            try {
                Tool.printDebugMsg("Create BAS ");
                // The new BAS sits in the volume's own SAS and is tagged with the volume's BAT id,
                // which links the container back to the volume.
                belongBAS = device.createAndGetBAS(vv.getSASUid(),0,0,9, device.getMaxBATPerBAS());

                Tool.printDebugMsg("Polling create BAS for VV , bas " + belongBAS);

                //poll the operation result.
                while (belongBAS.getCreateDeletState()==0) {
                    Thread.sleep(1000);
                    device.updateBAS(belongBAS, false);
                    Tool.printDebugMsg("Polling create BAS for VV , bas " + belongBAS);
                }
                belongBAS.setAttribute(dataServiceCode.virtualObjAttribute[23],vv.getBATIdString());
            } catch (Exception e) {
                Tool.printDebugMsg("Create BAS fail ", e);
                parent.getProgressMessage().setVisible(false);

                if(e instanceof EIException && ((EIException) e).status == 1) {
                    JOptionPane.showMessageDialog(parent, parent.getProperty("message_operationIsInProgress"),
                            parent.getProperty("message_title_error"), JOptionPane.ERROR_MESSAGE);
                } else {
                    return -1;
                }
            }
            try {
                belongBAS.setPreallocate(false);
            } catch (Exception e) {
                Tool.printDebugMsg("bas " + belongBAS.getBASIdString() + " set pre-alloc failed ", e);
            }

            Tool.printDebugMsg("Create BAT ");

            Tool.printDebugMsg("Create BAT, bas " + belongBAS.getBASIdString());
            // The container is sized by the device from the volume it will serve.
            long sizeOfBAT = device.getVVContainerReqSize(vv);
            try {
                belongBAT = device.createAndGetBAT(belongBAS.getBASUid(), 0, sizeOfBAT, "");
                Tool.printDebugMsg("VV operation status " + belongBAT);

                //poll the operation result.
                while (belongBAT.isCreatingOrDeleting()){
                    try { Thread.sleep(1000); } catch (InterruptedException e1) {e1.printStackTrace();}
                    device.updateBAT(belongBAT, false);
                    Tool.printDebugMsg("VV operation status " + belongBAT);
                }

                // To make the BAS active
                device.setBASActive(belongBAS.getSASUid(), belongBAS.getBASUid(), 0, 0);
            }  catch (Exception e) {
                Tool.printDebugMsg("Create BAT fail ", e);
                if(e instanceof EIException && ((EIException) e).status == 1) {
                    JOptionPane.showMessageDialog(parent, parent.getProperty("message_operationIsInProgress"),
                            parent.getProperty("message_title_error"), JOptionPane.ERROR_MESSAGE);
                }
                else {
                    return -2;
                }
            }
        }


        //create Src SAS
        try {
            if (belongBAT!=null) {
                Tool.printDebugMsg("belongBAT.getSASUid() " + Long.toHexString(belongBAT.getSASUid()) +
						", belongBAT.getBASUid() " + Long.toHexString(belongBAT.getBASUid()) +
						", belongBAT.getBATUid() " + Long.toHexString(belongBAT.getBATUid())
					);

                Tool.printDebugMsg("belong SAS (SC for Pair) " + belongSAS);
                Tool.printDebugMsg("vv " + vv.getBATIdString() + ", size " + vv.getSize() + ", bat " + belongBAT.getBATIdString() + ", size " + belongBAT.getSize());
                if (belongSAS==null) {
                    belongSAS = createSCByVV(device, 0, belongBAT.getSASUid(), belongBAT.getBASUid(),
                            0, belongBAT.getSize(), "");
                    Tool.printDebugMsg("Create Src SAS OK " + belongSAS);
                }
            }
        } catch (Exception e) {
            Tool.printDebugMsg("Create SAS fail ", e);
            if(e instanceof EIException && ((EIException) e).status == 1) {
                JOptionPane.showMessageDialog(parent, parent.getProperty("message_operationIsInProgress"),
                        parent.getProperty("message_title_error"), JOptionPane.ERROR_MESSAGE);
            } else {
                return -3;
            }
        }

        //create source SMS
        try {
            // An SMS already tied to the volume's BAT is reused; a new one is created only when
            // none exists.
            targetSMS = device.getSMSByBATUid(vv.getBATUid());
            if (targetSMS == null) {
                targetSMS = device.createAndGetSMS(belongSAS.getSASUid(), vv.getBATUid(), 0, 0, 0);

                while (targetSMS.getCreateDeletState() == 0)
                {
                    try
                    {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    device.refreshEIObjectData(targetSMS);
                    Tool.printDebugMsg("Polling SMS " + targetSMS + ", CreateDeletState " + targetSMS.getCreateDeletState());
                }
            }

        } catch (Exception e){
            Tool.printDebugMsg("Create SMS fail ", e);
            if(e instanceof EIException && ((EIException) e).status == 1) {
                JOptionPane.showMessageDialog(parent, parent.getProperty("message_operationIsInProgress"),
                        parent.getProperty("message_title_error"),
                        JOptionPane.ERROR_MESSAGE);
            } else {
                return -4;
            }
        }

        // The SMS list is reloaded so the lookup below checks the device's current state and not
        // the polled copy. A failed reload is only logged.
        try {
            //reload the SMS objects
            device.initAllSMS();
        } catch (Exception e) {
            Tool.printDebugMsg("initAllSMS failed ", e);
        }

        // The SMS must appear in the reloaded list; if it does not, the result is -4 even though
        // creation seemed to succeed.
        SMS sms = device.getSMSObject(targetSMS.getSMSUid());
        if(sms == null) {
            Tool.printDebugMsg("Create SMS fail and not found sms ");
            return -4;
        }
        return targetSMS.getSMSUid();
    }

	public static SMS getSMSByMediaID(Device device,long mediaId)
	{
		// The media id is passed on as a BAT uid.
		return device.getSMSByBATUid(mediaId);
	}

	/**
	 * Returns the first schedule whose uid equals the number in the last element of items, or
	 * null. A last element that is not a number throws NumberFormatException.
	 */
	public static Schedule getSchedule(ArrayList schedules, String[] items)
	{
		// the last item holds the schedule uid
		for (Schedule schedule : (ArrayList<Schedule>) schedules)
		{
			if (schedule.uid == Long.valueOf(items[items.length - 1]).longValue())
			{
				return schedule;
			}
		}
		return null;
	}
	
	/**
	 * Pairs a virtual volume with the device currently selected in the frame. The local case goes
	 * to the private overload. Otherwise the volume's BAT is assigned to the selected device, a
	 * container BAT and SAS are found or built there, and the SMS is created from the remote media
	 * extent. It returns the SMS uid or a negative stage code, with -5 when the remote assignment
	 * fails.
	 */
	public static long createSMS(MainFrame parent, BAT src, BAT vv, boolean isLocal){
        if (isLocal)
        {
        	return createSMS(parent, vv);
        }

        Device device = vv.device;
        // The target is the real device behind the frame's current selection, which can differ
        // from the device that owns vv.
        Device selectedDevice = parent.getCurrentDevice().realDevice;
        boolean useSIThresholdSetting = true;

        if(src != null && src.device.uid != vv.device.uid) {
            useSIThresholdSetting = false;
        }

        // Any nonzero result from the remote assignment ends the method before anything is
        // created.
        int rc = assignBATToRemote(selectedDevice, device, vv.getBATUid(), 0);
        if(rc != 0)//Fail to remote add device
        {
            JOptionPane.showMessageDialog(parent, parent.getProperty("message_ScanRemoteTimeOut"),
                            parent.getProperty("message_title_error"), JOptionPane.ERROR_MESSAGE);
            return -5;
        }
        
    	BAT belongBAT;
        SAS belongSAS = null;
        SMS targetSMS = null;

        //find and create target SAS and SC
        belongBAT = getBATForContainer(selectedDevice, vv);
        
        if (belongBAT==null)
        {
            Tool.printDebugMsg("Create target BAT for container on source side");
            // When no container BAT is found, a new one is built from src's SAS, so src must not
            // be null in this case.
            belongBAT = createBATForSC(parent,selectedDevice,vv,src.getSASUid(), src);
        }
        Tool.printDebugMsg("belongBAT: " + belongBAT);
        
        if (belongBAT!=null)
        {
            belongSAS = belongBAT.getBelongSAS();

            try {
            	if (belongSAS==null)
            	{
                    Tool.printDebugMsg("Create target container on source side");
            		// This overload also receives vv, so the new container SAS is linked to the
            		// volume it will serve.
            		belongSAS = createSCByVV(selectedDevice, 0, vv, belongBAT.getSASUid(), belongBAT.getBASUid(),
							0, belongBAT.getSize(), "");
            	}
				Tool.printDebugMsg("sas belong target vv " + belongSAS);

			} catch (Exception e) {
				Tool.printDebugMsg("Create SAS fail ", e);
				if(e instanceof EIException && ((EIException) e).status == 1) {
					JOptionPane.showMessageDialog(parent, parent.getProperty("message_operationIsInProgress"),
							parent.getProperty("message_title_error"),
							JOptionPane.ERROR_MESSAGE);
				}
				else {
					return -3;
				}
			}
        }
        
        try {
            // The SMS is built on the selected device from the volume's BAT, which it reaches as a
            // remote media extent, and is polled every 250 ms until its create/delete state is no
            // longer zero.
            targetSMS = selectedDevice.createAndGetSMSfromRemoteMe(belongSAS.getSASUid(), vv.getBATUid(), 0, 0,0);

            Tool.printDebugMsg("targetSMS " + targetSMS);
            //Poll operation result
            while (targetSMS.getCreateDeletState()==0)
            {
                try
                {
                    Thread.sleep(250);
                }
                catch (InterruptedException e1)
                {
                    e1.printStackTrace();
                }
                selectedDevice.refreshEIObjectData(targetSMS);
                Tool.printDebugMsg("Polling targetSMS.getCreateDeletState() " + targetSMS.getCreateDeletState());
            }
        } catch (Exception e){
            Tool.printDebugMsg("Create SMS fail ", e);
            if(e instanceof EIException && ((EIException) e).status == 1) {
                JOptionPane.showMessageDialog(parent, parent.getProperty("message_operationIsInProgress"),
                        parent.getProperty("message_title_error"),
                        JOptionPane.ERROR_MESSAGE);
            } else {
            	return -4;
            }
        }

        return targetSMS.getSMSUid();
    }

}
