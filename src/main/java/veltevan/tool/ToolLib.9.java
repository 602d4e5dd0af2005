/*
 * Creates and deletes storage objects on a Device (SAS, BAS, BAT, SMS and SMP) for the manager's
 * GUI, and removes the schedules tied to them. Creation helpers send a create request, then block
 * and poll the refreshed object until its create/delete state settles. Deletion helpers repeat
 * delMe while the device answers with EIException status 1, optionally poll until the object stops
 * deleting, and then post a notifyOperation to the MainFrame. deleteVV and delSMPAndSMSProcess
 * call these helpers in dependency order, and schedules are matched by parsing each Schedule's
 * targetAuth.pwd as numeric UIDs.
 */
package veltevan.tool;
import autoraidclass.AgentException;
import autoraidclass.Device;
import autoraidclass.EIException;
import autoraidclass.data.RemoteMediaExtent;
import autoraidclass.dataService.BAS;
import autoraidclass.dataService.BAT;
import autoraidclass.dataService.SAS;
import autoraidclass.dataService.SMP;
import autoraidclass.dataService.SMS;
import autoraidclass.dataService.dataServiceCode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JOptionPane;
import ndmp.data.Schedule;
import veltevan.MainFrame;
import tool.SwingWorker;
import tool.Tool;

/**
 * Holds only static methods and no fields, so the only state callers share is the Device,
 * MainFrame and data objects they pass in.
 */
public class ToolLib {
	
	/**
	 * Builds an SAS through createAndGetSAS with preallocation 0, then blocks the calling thread,
	 * refreshing the SAS once per second until getCreateDeleteState is no longer 0, and returns
	 * that refreshed object.
	 */
	public static SAS createSCByVV(Device device, long incRecoveryPairUID, BAT destBATForSC, long sasSize, long reservedSize, long sasStripSize, long parentObjUID, String sasName) throws Exception {
        int tempPreallocate = 0;
        SAS sas = null;
		try {
            sas = device.createAndGetSAS(incRecoveryPairUID, 0l, sasSize, reservedSize, sasStripSize, parentObjUID, tempPreallocate, 0l, sasName);
            Tool.printDebugMsg("SAS created by VV " + sas);
            // There is no timeout: the loop ends only when the state changes or when sleep or
            // updateSAS throws, and that exception reaches the caller.
            while (sas.getCreateDeleteState() == 0) {
                Thread.sleep(1000);
                device.updateSAS(sas, false);
                    Tool.printDebugMsg("Polling SAS created by VV " + sas.getSASIdString() + ", status " + sas.getStatus());
            }
			return sas;
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	/**
	 * Works in three phases: create a BAS and wait for it, switch off its preallocation, then
	 * create the VV BAT in it, wait, activate the BAS and store cross-links as attributes. Errors
	 * are shown as dialogs rather than thrown; the result is null if BAS creation threw before
	 * returning an object, otherwise whatever BAT was obtained, or null if createAndGetBAT itself
	 * failed.
	 */
	public static BAT createBATForSC(final MainFrame frame, Device device, BAT srcBATForSC, long sasUID, BAT destBATForSC) {
		BAS bas = null;
		BAT vv = null;
		try {
			Tool.printDebugMsg("Create BAS for VV ");
			// A sasUID of 0 means the BAS is placed on the SAS of srcBATForSC; any other value
			// names the SAS directly.
			bas = device.createAndGetBAS(sasUID == 0 ? srcBATForSC.getSASUid() : sasUID, 0, 0, 9, device.getMaxBATPerBAS());
			Tool.printDebugMsg("Polling create BAS for VV , bas " + bas);
			while (bas.getCreateDeletState() == 0) {
				Thread.sleep(500);
				device.updateBAS(bas, false);
				Tool.printDebugMsg("Polling create BAS for VV , bas " + bas);
			}
			// Tags the new BAS with the source BAT's id string, so the BAS can later be traced
			// back to the BAT it serves.
			bas.setAttribute(dataServiceCode.virtualObjAttribute[23], srcBATForSC.getBATIdString());
		} catch (Exception ex) {
			Tool.printDebugMsg("Create BAS fail ", ex);
			frame.getProgressMessage().setVisible(false);
			// EIException status 1 selects the operation-in-progress message; every other failure
			// shows the generic create-VV failure message.
			if (ex instanceof EIException && ((EIException) ex).status == 1) {
				JOptionPane.showMessageDialog(frame, frame.getProperty("message_operationIsInProgress"), frame.getProperty("message_title_error"), JOptionPane.ERROR_MESSAGE);
			} else {
				JOptionPane.showMessageDialog(frame, frame.getProperty("message_createVVFailed"), frame.getProperty("message_title_error"), JOptionPane.ERROR_MESSAGE);
			}
			// If the BAS object was returned but polling or setAttribute failed afterwards, the
			// method does not return here and goes on to build the VV inside that BAS.
			if (bas == null) {
				return null;
			}

		}
		try {
			// A failure to turn preallocation off is only logged and does not stop VV creation.
			bas.setPreallocate(false);
		} catch (Exception ex) {
			Tool.printDebugMsg("bas " + bas.getBASIdString() + " set pre-alloc failed ", ex);
		}

		int preallocat = 0;
		try {
			// The VV is sized by getVVContainerReqSize for the source BAT and created with an
			// empty name.
			vv = device.createAndGetBAT(bas.getBASUid(), 0l, device.getVVContainerReqSize(srcBATForSC), "");
			Tool.printDebugMsg("VV operation status " + vv);
			// An interrupted sleep is printed and polling simply continues, so only
			// isCreatingOrDeleting or an exception from updateBAT ends this wait.
			while (vv.isCreatingOrDeleting()) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
				device.updateBAT(vv, false);
				Tool.printDebugMsg("VV operation status " + vv);
			}
			// Activation runs only after the BAT has finished creating, because the loop above
			// blocks until then.
			device.setBASActive(bas.getSASUid(), bas.getBASUid(), 0L, preallocat);
			// Records the new VV's id on the source BAT's own BAS under the VVForSC key, linking
			// the source side to its VV.
			srcBATForSC.getOwnBAS().setAttribute(dataServiceCode.EonstorDSAttribute.VVForSC.getAttributeKey(), vv.getBATIdString());
			// The VV stores the destination BAS id only when source and destination BATs sit on
			// devices with different uids; same-device pairs skip this link.
			if (destBATForSC != null && srcBATForSC != null && destBATForSC.device.uid != srcBATForSC.device.uid) {
				vv.setAttribute(dataServiceCode.EonstorDSAttribute.SrcBASForVV.getAttributeKey(), destBATForSC.getOwnBAS().getBASIdString());
			}

		} catch (Exception ex) {
			Tool.printDebugMsg("Create VV/BAT fail ", ex);
			if (ex instanceof EIException && ((EIException) ex).status == 1) {
				JOptionPane.showMessageDialog(frame, frame.getProperty("message_operationIsInProgress"), frame.getProperty("message_title_error"), JOptionPane.ERROR_MESSAGE);
			} else {
				JOptionPane.showMessageDialog(frame, frame.getProperty("message_createVVFailed"), frame.getProperty("message_title_error"), JOptionPane.ERROR_MESSAGE);
			}
		}
		return vv;
	}

	/**
	 * Reads the device uid and BAS uid before issuing the delete, so the notification sent at the
	 * end carries values taken before the BAT was removed.
	 */
	public static void delBATProcess(final MainFrame frame, BAT bat) throws AgentException, EIException {
		int deviceUID = bat.device.uid;
		long basUID = bat.getBASUid();
		boolean needRetry = false;
          // EIException status 1 is retried every 250 ms with no attempt limit; any other
          // EIException, and any AgentException, goes straight to the caller.
          do {
            needRetry = false;
            try {
                bat.delMe();
            } catch (EIException exc) {
                if (exc.status == 1) {
                    needRetry = true;
                    try {
                        Thread.sleep(250);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    throw exc;
                }
            }
        } while (needRetry);
		// The body runs at least once; any exception from updateBAT or sleep ends the wait
		// silently, so a BAT that can no longer be refreshed counts as deleted.
		do{
			try{
				bat.device.updateBAT(bat, false);
                Thread.sleep(250);
			}catch(Exception ex){
				break;
			}

		}while (bat.isCreatingOrDeleting());
		// A failed notification is only logged; the deletion itself is already done and is not
		// reported as failing.
		try {
			frame.notifyOperation(114L, 10L,
				deviceUID, 162L, 18L, basUID, 0L, 0L);
		} catch (Exception ex) {
			Tool.printDebugMsg("notification exception ",ex);
		}
	}

	/**
	 * Follows delBATProcess but does not poll after delMe, so it returns as soon as the device
	 * accepts the request; the notification carries the SAS uid and 17L where the BAT version uses
	 * the BAS uid and 18L.
	 */
	public static void delBASProcess(final MainFrame frame, BAS bas) throws EIException, AgentException {
		int deviceUID = bas.device.uid;
		long sasUID = bas.getSASUid();
		boolean needRetry = false;
                do {
                    needRetry = false;
                    try {
                        bas.delMe();
                    } catch (EIException exc) {
                        if (exc.status == 1) {
                            needRetry = true;
                            try {
                                Thread.sleep(250);
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            throw exc;
                        }
                    }
                } while (needRetry);
		try {
			frame.notifyOperation(114L, 10L,
				deviceUID, 162L, 17L, sasUID, 0L, 0L);
		} catch (Exception ex) {
			Tool.printDebugMsg("notifycation exception ",ex);
		}
	}

	/**
	 * Sends a single delMe without retry, then polls every 300 ms until the pair reports 100
	 * percent, opStatus 1 or 2, no operation in progress, or an update error. The notification
	 * uses the uid of the frame's current device rather than smp.device, together with the pair's
	 * source SMS uid.
	 */
	public static void delSMPProcess(final MainFrame frame, SMP smp) throws AgentException, EIException {
		int deviceUID = frame.getCurrentDevice().realDevice.uid;
		long sasUID =smp.getSrcSMSUid();
		smp.delMe();
		do {
			try {
				try {
					Thread.sleep(300);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
				smp.device.updateSMP(smp, false);
                if (smp.getCompletePercentage() == 100 || smp.getOpStatus() == 1 ||smp.getOpStatus() == 2) {
                    break;
                }
			} catch (Exception ex) {
				break;
			}
		} while (smp.isOpInProgress());

		try {
			frame.notifyOperation(114L, 10L,
				deviceUID, 162L, 34L, sasUID, 0L, 0L);
		} catch (Exception se) {
			Tool.printDebugMsg("Exception ex ", se);
		}
	}

    /**
     * Returns false for a null VV, or when any step throws inside the try (with a dialog if
     * showProgressMessage), and true once every step has run. All related objects and the schedule
     * map are resolved before deleting anything, because the deletions change what these getters
     * return.
     */
    public static boolean deleteVV(MainFrame frame, BAT vv, boolean showProgressMessage) {
        if (vv == null) {
            return false;
        }
        MainFrame theFrame = frame;
        BAT vvObj = vv;
        SAS sas = vvObj.getOwnSAS();
        if (sas != null) {
            sas.getBelongMediaExtent();
        }
        boolean toUnAssign = sas != null && sas.getBelongVirtualVol().size() == 1;
        ArrayList<SMS> sms = vvObj.getSMSList();
        ArrayList<SMP> smps = vvObj.getVolPairs();
        boolean inbandDevice = vvObj.device.getAgent().inband;
        BAS basForVV = vvObj.getOwnBAS();
        SAS sasForVV = vvObj.getBelongSAS();
        BAT vvForVV = vvObj.getBelongBATForCreateSAS();
        BAS basForSnapShotVV = vvObj.getBelongBASForCreateSAS();
        // Schedules are gathered now because getVVSchedule looks the BAT up by UID on the current
        // device and returns an empty map once the BAT no longer exists.
        HashMap<ScheduleMgr, ArrayList<Schedule>> scheduleMap = ToolLib.getVVSchedule(theFrame, vvObj.getBATUid());
        try {
            // The SAS the VV belongs to is emptied before it is deleted: its SMSs, then BATs, then
            // BASs, then the SAS itself. Any failure in this chain jumps to the outer catch and
            // aborts the whole delete.
            if (sasForVV != null && sasForVV.getBelongSMS().size() != 0) {
                ArrayList<SMS> smsList = sasForVV.getBelongSMS();
                for (SMS subItem : smsList) {
                    subItem.delMe();
                }
            }
            if (sasForVV != null && sasForVV.getBelongBAT().size() != 0) {
                ArrayList<BAT> batList = sasForVV.getBelongBAT();
                for (BAT subBAT : batList) {
                    ToolLib.delBATProcess(frame, subBAT);
                }
            }
            if (sasForVV != null && sasForVV.getBelongBAS().size() != 0) {
                ArrayList<BAS> basList = sasForVV.getBelongBAS();
                for (BAS subBAS : basList) {
                    ToolLib.delBASProcess(theFrame, subBAS);
                }
            }
            if (sasForVV != null) {
                sasForVV.delMe();
            }
            // Failures deleting pairs or SMSs here are printed and skipped, so one failing object
            // does not stop the rest.
            for (SMP smpItem : smps) {
                try {
                    ToolLib.delSMPProcess(frame, smpItem);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            for (SMS smsItem : sms) {
                try {
                    smsItem.delMe();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // These lists are read after the deletions above. vvForVV and basForSnapShotVV are
            // appended so that the same loops delete them, with BATs removed before BASs.
            ArrayList<BAS> basForVVList = vvObj.getBelongBASsForVV();
            ArrayList<SMS> smsForVVList = vvObj.getBelongSMSsForVV();
            ArrayList<BAT> batForVVList = vvObj.getBelongBATs();
            if (vvForVV != null) {
                batForVVList.add(vvForVV);
            }
            for (BAT subBAT : batForVVList) {
                ToolLib.delBATProcess(frame, subBAT);
            }
            if (basForSnapShotVV != null) {
                basForVVList.add(basForSnapShotVV);
            }
            for (BAS subBAS : basForVVList) {
                ToolLib.delBASProcess(theFrame, subBAS);
            }
            // Both exception types are rethrown, reach the outer catch and make deleteVV return
            // false.
            for (SMS subSMS : smsForVVList) {
                try {
                    subSMS.delMe();
                } catch (AgentException ex) {
                    throw ex;
                } catch (EIException emi) {
                    throw emi;
                }
            }
            // Repeats the status-1 retry of delBATProcess, but an interrupted sleep here goes to
            // the outer catch and fails the whole delete.
            boolean needRetry = false;
            do {
                needRetry = false;
                try {
                    vvObj.delMe();
                } catch (EIException exc) {
                    exc.printStackTrace();
                    if (exc.status == 1) {
                        needRetry = true;
                        Thread.sleep(250);
                    } else {
                        throw exc;
                    }
                }
            } while (needRetry);
            // Polls the VV deletion and, when asked, shows progress with a non-empty name quoted:
            // a VV named vol1 turns #VVID# into "vol1" in quotes, and an empty name removes the
            // placeholder.
            do {
                try {
                    vvObj.device.updateBAT(vvObj, false);
                    Thread.sleep(250);
                    if (showProgressMessage) {
                        theFrame.showProgressMessage(theFrame.getProperty("message_deletingVVWithID")
                                .replaceAll("#VVID#", vvObj.getName().length() == 0 ? "" : "\"" + vvObj.getName() + "\""),
                                vvObj.getCompletePercentage());
                    }
                } catch (Exception e) {
                    break;
                }
            } while (vvObj.isCreatingOrDeleting());
            // The VV's own BAS is deleted last, after the VV itself is gone; failures here are
            // only printed and still lead to true.
            if (basForVV != null) {
                try {
                    basForVV.delMe();
                } catch (AgentException ex) {
                    ex.printStackTrace();
                } catch (EIException ex) {
                    ex.printStackTrace();
                }
            }
            // Schedules are removed and the scheduler panel refreshed only after every deletion
            // step has finished.
            ToolLib.delSchedule(theFrame, scheduleMap);
            theFrame.getSchedulerPanel().refresh(false);
        } catch (Exception ex) {
            if (showProgressMessage) {
                JOptionPane.showMessageDialog(theFrame,
                        theFrame.getProperty("message_deleteVVFailed"),
                        theFrame.getProperty("message_title_error"),
                        JOptionPane.ERROR_MESSAGE);
            }
            return false;
        }
        return true;
    }

    /**
     * Returns one entry for each ScheduleMgr in frame.scheduleServerList, holding the schedules
     * whose targetAuth.pwd points at this BAT's BAS; managers with no match get an empty list. The
     * map is empty when the BAT is not found on the current device or has no belonging BAS.
     */
    public static HashMap<ScheduleMgr, ArrayList<Schedule>> getVVSchedule(MainFrame frame, long batUID) {
        HashMap<ScheduleMgr, ArrayList<Schedule>> map = new HashMap<ScheduleMgr, ArrayList<Schedule>>();
        BAT bat = frame.getCurrentDevice().realDevice.getBATObject(batUID);
        if (bat == null) {
            return map;
        }
		BAS bas = null,baseBAS = null;
        if (bat != null && bat.getBelongBASs().size() != 0) {
            bas = (BAS) bat.getBelongBASs().get(0);
            baseBAS = bat.getOwnBAS();
        }else{
            return map;
        }
        // Iterates over a copy of the server collection's values rather than the collection
        // itself.
        ArrayList<ScheduleMgr> mgrList = new ArrayList<ScheduleMgr>(frame.scheduleServerList.values());
        for (ScheduleMgr mgr : mgrList) {
            ArrayList<Schedule> scheduleList = new ArrayList<Schedule>();
            List<Schedule> schedules = mgr.getSchedules();
            for (Schedule s : schedules) {
                // A pwd containing "+" is split and its second part compared with the BAT's own
                // BAS uid, so "5+42" matches when getOwnBAS has uid 42. A pwd without "+" is
                // parsed whole and compared with the first belonging BAS.
                if (s.targetAuth.pwd.indexOf("+") != -1) {
                    String[] basUIDs = s.targetAuth.pwd.split("[+]");
                    if (basUIDs != null && basUIDs.length > 1 && baseBAS != null && Long.valueOf(basUIDs[1]).longValue() == baseBAS.getBASUid()) {
                        scheduleList.add(s);
                    }
                }else{
                    if (Long.valueOf(s.targetAuth.pwd).longValue() == bas.getBASUid()) {
                            scheduleList.add(s);
                    }
                }
            }
            map.put(mgr, scheduleList);
        }
        return map;
    }

    /**
     * Same per-manager map as getVVSchedule, but keyed to an SMP uid, and empty when the SMP is
     * not found on the current device.
     */
    public static HashMap<ScheduleMgr, ArrayList<Schedule>> getSMPSchedule(MainFrame frame, long smpUid) {
        HashMap<ScheduleMgr, ArrayList<Schedule>> map = new HashMap<ScheduleMgr, ArrayList<Schedule>>();
        SMP smp = frame.getCurrentDevice().realDevice.getSMPObject(smpUid);
        if (smp == null) {
            return map;
        }
        ArrayList<ScheduleMgr> mgrList = new ArrayList<ScheduleMgr>(frame.scheduleServerList.values());
        for (ScheduleMgr mgr : mgrList) {
            ArrayList<Schedule> scheduleList = new ArrayList<Schedule>();
            List<Schedule> schedules = mgr.getSchedules();
            for (Schedule s : schedules) {
                long smpUID = 0;
                // Only pwd values containing "+" can match, by their second part: "7+13" matches
                // smpUid 13, while a pwd without "+" is never selected.
                if (s.targetAuth.pwd.indexOf("+") != -1) {
                    String[] smpUIDs = s.targetAuth.pwd.split("[+]");
                    smpUID = Long.valueOf(smpUIDs[1]).longValue();
                    if (smpUID == smpUid) {
                        scheduleList.add(s);
                    }
                }
            }
            map.put(mgr, scheduleList);
        }
        return map;
    }

    /**
     * Shows progress at 10, then does the deletion on a SwingWorker, so the dialogs and progress
     * updates below are issued from the worker's construct method. For pairs involving a remote
     * media extent it first tries to reach the destination device, and asks the user before
     * continuing if that fails.
     */
    public static void delSMP(final MainFrame mainframe, final SMP smp) {
        mainframe.showProgressMessage(mainframe.getProperty("operateSnapShot_deletingSMP"), 10);
        SwingWorker worker = new SwingWorker() {
            @Override
            public Object construct() {
                Device sourceDevice = smp.device;
                Device destDevice = null;
                if (ToolLib.isSMPwithRemoteMe(mainframe, smp)) {
					boolean hasDestination = false,destLogin = false;
					RemoteMediaExtent remoteDest = null;
					String[][] destParams = new String[1][];
					// With a destination SMS uid, stored login arguments are looked up for the
					// remote disk's device; missing or empty arguments mark the login as failed.
					// With only a destination subsystem uid, a destination is assumed without that
					// lookup.
					if (smp.getDstSMSUid() != 0) {
						remoteDest = ToolLib.getRemoteDisk(mainframe, smp.destinationSMS);
						if (remoteDest != null) {
                            int destDeviceUid = remoteDest.getDeviceUid();
							destParams[0] = ToolLib.getArgsByUid(mainframe, destDeviceUid);
							if (destParams[0] == null  || destParams[0].length == 0) {
								destLogin = true;
							}
							hasDestination = true;
						}
					}else if(smp.getDstSMSSubsytemUid() != 0){
						hasDestination = true;
					}
					if (hasDestination) {
						// A null device also marks the login as failed; in either case answering
						// anything but Yes hides the progress message and ends the worker before
						// any deletion.
						destDevice = ToolLib.loginAndGetRemoteDevice(mainframe, smp, false, true);
						if(destDevice == null)
							destLogin = true;
						if(destLogin &&
                                JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(mainframe, mainframe.getProperty("volumeCopyMirrorPane_Msg_LoginDestFailed") + " " + mainframe.getProperty("volumeCopyMirrorPane_Msg_ConfirmDeletePair"), mainframe.getProperty("message_title_warning"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE)){
							mainframe.getProgressMessage().setVisible(false);
							return this;
						}
					}
                }
                /*update progress message*/
                mainframe.showProgressMessage(mainframe.getProperty("operateSnapShot_deletingSMP"), 30);

                // The target falls back to the pair's own device when no remote device was
                // obtained, so sameDevice is false only for a separate remote device.
                Device tDevice = destDevice != null ? destDevice : smp.device;
                // Schedules are collected before the pair is deleted, since getSMPSchedule returns
                // an empty map once the SMP can no longer be found.
                HashMap<ScheduleMgr, ArrayList<Schedule>> schedulesMap = ToolLib.getSMPSchedule(mainframe, smp.getSMPUid());
                boolean sameDevice = smp.device.uid == tDevice.uid;
				try {
					// Only status 0 counts as success; any negative or unassign error code shows
					// the failure dialog and leaves schedules untouched.
					int status = ToolLib.delSMPAndSMSProcess(mainframe, smp, tDevice, false);
					if(status == 0) {
						/*update progress message*/
						mainframe.showProgressMessage(mainframe.getProperty("operateSnapShot_deletingSMP"), 70);
						/*delete schedules*/
						ToolLib.delSchedule(mainframe, schedulesMap);
						mainframe.getSchedulerPanel().refresh(false);
						
						/*update progress message*/
						mainframe.showProgressMessage(mainframe.getProperty("operateSnapShot_deletingSMP"), 90);
						// For a separate remote target, iSNS cleanup runs and then that device
						// connection is closed.
						if(tDevice != null && !sameDevice)
							ToolLib.checkAndRemoveISNS(mainframe, tDevice, false);
						if(tDevice != null && !sameDevice)
							tDevice.forceClose();

						mainframe.getProgressMessage().setVisible(false);
						JOptionPane.showMessageDialog(null,
										mainframe.getProperty("message_delVolPairSuccess").replaceAll("#VP_ID#", smp.getName()),
										mainframe.getProperty("message_title_information"),
										JOptionPane.INFORMATION_MESSAGE);
					} else {
						mainframe.getProgressMessage().setVisible(false);
						JOptionPane.showMessageDialog(null,
										mainframe.getProperty("SplitMirror_DelSMPFailed"),
										mainframe.getProperty("message_title_error"),
										JOptionPane.ERROR_MESSAGE);
					}
						
				} catch (Exception ex) {
					Tool.printDebugMsg("Del SMP fail ", ex);
					mainframe.getProgressMessage().setVisible(false);
					JOptionPane.showMessageDialog(null,
									mainframe.getProperty("SplitMirror_DelSMPFailed"),
									mainframe.getProperty("message_title_error"),
									JOptionPane.ERROR_MESSAGE);
					return this;
				} finally {
					mainframe.getProgressMessage().setVisible(false);
				}
                return this;
            }
        };
        worker.start();
        // Made visible after the worker starts; the worker hides it again when it finishes or when
        // the user declines.
        mainframe.getProgressMessage().setVisible(true);
    }

    /**
     * Returns 0 on success and also when the destination device is not connected; -1 if the source
     * pair delete fails, -2 if the destination-side pair delete fails, -3 if the source SMS delete
     * fails, or unAssignVV's nonzero code. Unassigning starts enabled whenever destDevice is a
     * different device from the pair's.
     */
    public static int delSMPAndSMSProcess(MainFrame frame, SMP smp, Device destDevice, boolean ignoreUpdatingResyncState) {
        boolean enableUnassign = false;
        SMP tSMP = null;
        enableUnassign = destDevice != null && smp.device.uid != destDevice.uid;
        boolean irSMP = smp.isIncrementalRecoveryPair();
        int dstDeviceUID = smp.getDstSMSSubsytemUid();
        // With no destination SMS uid but a destination subsystem uid, the mirrored pair is looked
        // up on destDevice under the same SMP uid; its remoteDstSMS then serves as the destination
        // SMS.
        if (destDevice != null && smp.getDstSMSUid() == 0 && dstDeviceUID != 0) {
            tSMP = destDevice.getSMPObject(smp.getSMPUid());
        }
        SMS destSMS = null;
        // Both SMS references are resolved before anything is deleted. The source falls back to
        // remoteSrcSMS, and the destination prefers smp.destinationSMS over the mirrored pair's.
        SMS tSMS = smp.sourceSMS == null ? smp.remoteSrcSMS : smp.sourceSMS;
        destSMS = smp.destinationSMS == null ? (tSMP == null ? null : tSMP.remoteDstSMS) : smp.destinationSMS;
        try {
            delSMPProcess(frame, smp);
        } catch (Exception ex) {
            Tool.printDebugMsg("Del SMP fail ", ex);
            return -1;
        }
        if (tSMP != null) {
            try {
                delSMPProcess(frame, tSMP);
            } catch (Exception ex) {
                Tool.printDebugMsg("Del dst SMP fail ", ex);
                return -2;
            }
        }
        if (tSMS != null) {
            Tool.printDebugMsg("tempSrcSMS " + tSMS.getSMSIdString());
        }
        Tool.printDebugMsg("smps 2 " + smp.device.dataManager.getEIObjects(32) + ", code " + smp.device.dataManager.getEIObjects(32).hashCode());
        if (tSMS != null) {
            Tool.printDebugMsg("SrcSMS is still Src ? " + smp.device.isSrcSMSObject(tSMS.getSMSUid()));
        }

        // The source SMS is deleted only once the device no longer reports it as a source SMS
        // object after the pair deletion.
        if (tSMS != null && !smp.device.isSrcSMSObject(tSMS.getSMSUid())) {
            Tool.printDebugMsg("Del Src SMS " + tSMS.getSMSIdString());
            tSMS.getOwnSAS();
            try {
                int result = delSMSProcess(frame, tSMS, smp.device);
                if (result != 0) {
                    return -3;
                }
            } catch (Exception ex) {
                Tool.printDebugMsg("Del SMS fail ", ex);
                return -3;
            }
        }

        // The remote media extent is found through the destination SMS's affiliated logical media
        // id.
        RemoteMediaExtent remoteME = null;
        if (destSMS != null) {
            remoteME = smp.device.getRemoteMeByAffId(destSMS.getAffLogicalMediaId());
        }
		if(remoteME != null){
			// When the destination is remote but not connected, the user is warned and 0 is
			// returned without deleting the destination SMS.
			if(destDevice == null){//check if the destination device is connected.
				JOptionPane.showMessageDialog(frame,frame.getProperty("message_DestDeviceNotConnect"),frame.getProperty("message_title_warning"),JOptionPane.WARNING_MESSAGE);
				return 0;
			}
            // If the VV is assigned remotely, the user is asked to unassign it, with the subsystem
            // uid shown in uppercase hex (uid 255 shows as FF). Answering No does not clear
            // enableUnassign if it was already set above. With ignoreUpdatingResyncState the
            // unassign is enabled without asking.
            if (destDevice.isVVAssignedRemote(destSMS.getAffLogicalMediaId()) && !ignoreUpdatingResyncState) {
                int answer = JOptionPane.showConfirmDialog(frame, frame.getProperty("message_unasignSpecifiedVol").replaceAll("#SUBSYSTEM_UID#", Long.toHexString(smp.device.uid).toUpperCase()), frame.getProperty("message_title_question"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (JOptionPane.YES_OPTION == answer) {
                    enableUnassign = true;
                }
            }
            if (destDevice.isVVAssignedRemote(destSMS.getAffLogicalMediaId()) && ignoreUpdatingResyncState) {
                enableUnassign = true;
            }
        }
        if (destSMS != null) {
            Tool.printDebugMsg("Del Dst SMS " + destSMS.getSMSIdString());
            try {
                // The destination SMS is deleted on destDevice when a destination subsystem uid
                // exists, otherwise on the pair's own device; failures are only logged.
                int result = delSMSProcess(frame, destSMS, dstDeviceUID != 0 ? destDevice : smp.device);
            } catch (Exception ex) {
                Tool.printDebugMsg("Del dest SMS fail ", ex);
            }
            long batUid = destSMS.getSASUid();
            long destVVUid = destSMS.getAffLogicalMediaId();

            try {
                // Unassigning runs only when it is enabled and a destination subsystem uid exists;
                // a nonzero code from unAssignVV becomes the return value, while an exception is
                // only logged.
                if (enableUnassign && dstDeviceUID != 0) {
                    int err = 0;
                    if ((err = ToolLib.unAssignVV(frame, smp.device, dstDeviceUID != 0 ? destDevice : smp.device, destSMS.getAffLogicalMediaId(), irSMP, irSMP)) != 0) {
                        return err;
                    }
                }
            } catch (Exception ex) {
                Tool.printDebugMsg("Del dest SMS fail ", ex);
            }
        }
        return 0;
    }
}
