/*
 * Pairs two storage devices for remote replication. It registers a source data-channel IP as iSNS
 * server on both devices, exposes a logical drive or virtual volume of one device to the other
 * through media extent host info, and withdraws that exposure. Each assign or unassign first
 * writes or clears host-info entries on the device that owns the extent. It then polls the other
 * side with Thread.sleep until the expected SAS, SMS, SMP or remote media extent appears, comes
 * online or disappears, or a time budget runs out. Every method is static and blocks the calling
 * thread for up to several minutes. checkAssignForIscsi decides whether the source host channel IP
 * goes into the host info.
 */
package veltevan.tool;
import autoraidclass.AgentException;
import autoraidclass.Device;
import autoraidclass.EIException;
import autoraidclass.data.LogicalDrive;
import autoraidclass.data.RemoteMediaExtent;
import autoraidclass.dataService.BAT;
import autoraidclass.dataService.ExtendedHostInfo;
import autoraidclass.dataService.MediaExtentId;
import autoraidclass.dataService.SASMediaExtent;
import autoraidclass.dataService.SMP;
import autoraidclass.dataService.SMS;
import autoraidclass.dataService.dataServiceCode;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;
import veltevan.MainFrame;
import tool.Tool;

/**
 * Holds no state; each method works only on the Device objects passed in and the data cached in
 * their dataManager.
 */
public class ToolLib {


	/**
	 * Method checkAndAssignISNS.
	 * Adds the first data channel IP of srcDvc as iSNS server on the devices that don't have it yet.
	 * @param frame MainFrame
	 * @param srcDvc Device
	 * @param dstDvc Device
	 * @param showMsg boolean
	 * @return boolean
	 */
	public static boolean checkAndAssignISNS(MainFrame frame, Device srcDvc, Device dstDvc, boolean showMsg) {
		// Same-subsystem pairs, and pairs where either side lacks iSCSI or iSNS support, need
		// nothing and fall through to return true.
		if ( srcDvc.uid != dstDvc.uid && srcDvc.isISCSI() && dstDvc.isISCSI() && srcDvc.supportISNS()
				&& dstDvc.supportISNS() ) {
			boolean[] assigned = checkAssignedISNS(srcDvc, dstDvc);
			// A source address is looked up only when at least one side does not yet list a source
			// data-channel IP as iSNS server.
			if ( !assigned[0] || !assigned[1] ) {
				boolean isIPv6 = false;
				String ipAddr = "";
				// Each row's element 2 is a channel number, and rows whose channel is not a net
				// host are skipped. The scan stops at the first row that yields a usable address.
				Vector netParams = srcDvc.getNetworkParameter();
				for (int i = 0; i < netParams.size(); i++) {
					String[] netParam = (String[]) netParams.get(i);
					if ( srcDvc.getChannelObject(Integer.valueOf(netParam[2]).intValue()).isNetHost() ) {
						// index 11 holds the IPv4 address, index 14 the IPv6 address
						if ( ipAddr.equals("") && netParam[11].length() > 0 && !netParam[11].equals("0.0.0.0") ) {
							ipAddr = netParam[11];
						}
						if ( ipAddr.equals("") && netParam[14].length() > 0 && !netParam[14].equals("0:0:0:0:0:0:0:0") ) {
							isIPv6 = true;
							ipAddr = netParam[14];
						}
						if ( !ipAddr.equals("") ) {
							break;
						}
					}
				}
				// The same address is added through page 69, only on the sides whose flag from
				// checkAssignedISNS is false.
				if ( !ipAddr.equals("") ) {
					try {
						if ( !assigned[0] ) {
							srcDvc.setPageData(srcDvc.getPage69().getAddIPPageData(isIPv6, ipAddr));
						}
						if ( !assigned[1] ) {
							dstDvc.setPageData(dstDvc.getPage69().getAddIPPageData(isIPv6, ipAddr));
						}
						// True only when every needed write completed without an exception.
						return true;
					} catch (Exception e) {
						// If the source write succeeded and the destination write failed, the
						// source keeps its new entry. With showMsg the user's Yes turns the
						// failure into true so the caller can go on; without it the result is
						// false.
						Tool.printDebugMsg("Set iSNS exception ", e);
						if ( showMsg ) {
							return JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(frame,
									frame.getProperty("cfgParaPaneISNS_Msg_AddIPReachLimit"),
									frame.getProperty("message_title_warning"),
									JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
						}
						return false;
					}
				}
				// Reached only when no net-host row gave a non-zero IPv4 or IPv6 address.
				Tool.printDebugMsg("data channel IP not found!");
				if ( showMsg ) {
					// The source UID is shown in upper-case hex inside the message.
					return JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(frame,
							frame.getProperty("cfgParaPaneISNS_Msg_IPNotFound")
							.replace("#UID#", Long.toHexString(srcDvc.uid).toUpperCase())
							+ frame.getProperty("RemoteReplication_Msg_setISNSServerFail"),
							frame.getProperty("message_title_warning"),
							JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * Method checkAssignedISNS.
	 * Tells for each device whether a data channel IP of srcDvc is already set as iSNS server.
	 * @param srcDvc Device
	 * @param dstDvc Device
	 * @return boolean[]
	 */
	private static boolean[] checkAssignedISNS(Device srcDvc, Device dstDvc) {
		// Index 0 is the source device, index 1 the destination; both stay false for an ineligible
		// pair.
		boolean[] assigned = new boolean[2];
		assigned[0] = false;
		assigned[1] = false;
		if ( srcDvc.isISCSI() && dstDvc.isISCSI() && srcDvc.supportISNS() && dstDvc.supportISNS() ) {
			try {
				// Both IP lists are read before the loop, so an UnknownHostException from either
				// leaves both flags false.
				ArrayList srcIPs = new ArrayList(srcDvc.getPage69().getIPs(true));
				ArrayList dstIPs = new ArrayList(dstDvc.getPage69().getIPs(true));
				Vector netParams = srcDvc.getNetworkParameter();
				for (int i = 0; i < netParams.size(); i++) {
					String[] netParam = (String[]) netParams.get(i);
					if ( srcDvc.getChannelObject(Integer.valueOf(netParam[2]).intValue()).isNetHost() ) {
						for (Object srcIP : srcIPs) {
							String ipAddr = (String) srcIP;
							// Comparison is by exact string against the IPv4 and IPv6 columns, so
							// an equal address written in another form does not count as assigned.
							if ( netParam[11].equals(ipAddr) || netParam[14].equals(ipAddr) ) {
								assigned[0] = true;
								break;
							}
						}
						for (Object dstIP : dstIPs) {
							String ipAddr = (String) dstIP;
							if ( netParam[11].equals(ipAddr) || netParam[14].equals(ipAddr) ) {
								assigned[1] = true;
								break;
							}
						}
					}
				}
			} catch (UnknownHostException e) {
				// An exception here ends the scan, keeping whichever flags were already set.
				Tool.printDebugMsg("checkAssignTargetISNS exception ", e);
			}
		}
		return assigned;
	}

	/**
	 * Method checkAssignForIscsi.
	 * @param local Device
	 * @param remote Device
	 * @return boolean
	 */
	public static boolean checkAssignForIscsi(Device local, Device remote){
		// When both arguments are the same subsystem, only that one device has to be iSCSI.
		if ( local.uid == remote.uid ) {
			return local.isISCSI();
		}
		return (local.isISCSI() && remote.isISCSI());
	}

	/**
	 * Method checkAndReassignBrokenPair.
	 * @param myallsmp SMP
	 * @param dstDvc Device
	 * @throws AgentException
	 * @throws EIException
	 */
	@SuppressWarnings("static-access")
	public static void checkAndReassignBrokenPair(autoraidclass.dataService.SMP myallsmp, Device dstDvc ) throws AgentException, EIException {
		// Acts only on an SMP with no destination SMS whose device differs from dstDvc.
		if ( myallsmp.destinationSMS == null ) {
    		if ( dstDvc != null ) {
    			if ( myallsmp.device.uid != dstDvc.uid ) {
    				Device srcDvc = myallsmp.device;
    		    	// The same SMP uid is looked up on the destination, and its destination SMS's
    		    	// affiliated logical media id selects the BAT to expose.
    		    	SMP srmyallsmp = dstDvc.getSMPObject(myallsmp.getSMPUid());
    		    	autoraidclass.dataService.BAT vvBat = null;
    		    	if ( srmyallsmp != null ) {
    		    		autoraidclass.dataService.SMS srocsms = srmyallsmp.getDestSMS();
    		    		if ( srocsms != null ) {
    		    			vvBat = dstDvc.getBATObject(srocsms.getAffLogicalMediaId());
    		    		}
    		    		vvBat.getOwnSAS();
    		    		boolean bSupport = (dstDvc.supportMediaExtentAccess && srcDvc.supportMediaExtentAccess);

    		    		if ( bSupport ) {
    		    			// The int result of assignVVToRemote is not checked; the polling below
    		    			// decides the outcome instead.
    		    			ToolLib.assignVVToRemote(myallsmp.device, dstDvc, vvBat.getBATUid(), srmyallsmp.getSASUid());
							// Up to 300000 ms in 10000 ms steps, that is 30 rounds. It stops early
							// once the refreshed source SMP reports a non-zero destination SMS
							// uid. A round whose update throws skips the sleep but still uses up
							// 10000 ms of the budget.
							for ( int polltime = 300000, pollinterval = 10000; (polltime > 0);
								  polltime -= pollinterval ) {
								try {
									srcDvc.updateSMP(myallsmp);
									Tool.printDebugMsg("srcDevice: " + srcDvc.uid + ",SMP: " + new ArrayList(srcDvc.dataManager.getEIObjects(32)));
									Tool.printDebugMsg("smp targetSMS " + myallsmp.getDstSMSIdString());
									Thread.sleep(pollinterval);
								} catch (Exception e) {
									Tool.printDebugMsg("update SMP ", e);
								}
    		    				if (myallsmp.getDstSMSUid()!=0){
									break;
								}
    		    			}
    		    			Tool.printDebugMsg("Polling SMP " + myallsmp);
							if (srcDvc.uid != dstDvc.uid) {
                         		// Records the destination uid on the source SMP as virtual object
                         		// attribute 21.
                         		myallsmp.setAttribute(autoraidclass.dataService.dataServiceCode.virtualObjAttribute[21], String.valueOf(dstDvc.uid));
                    		}
    		    		}
    		    	}
    			}
    		}
		}
	}

	/**
	 * Method assignLdToRemote.
	 * @param srcDevice Device
	 * @param dstDevice Device
	 * @param myLd LogicalDrive
	 * @param partIdx int
	 * @return Object
	 */
	public static Object assignLdToRemote(Device srcDevice, Device dstDevice, LogicalDrive myLd, int partIdx) throws AgentException, EIException {
		int polltime;
		int pollinterval;

		// Result is the source's RemoteMediaExtent for distinct devices, myLd itself for the same
		// device, or null.
		RemoteMediaExtent rdResult = null;
   		boolean bSupport = (srcDevice != null && dstDevice != null && myLd != null &&
   							srcDevice.supportMediaExtentAccess && dstDevice.supportMediaExtentAccess);
   		if ( bSupport != true ) {
   			return null;
   		}
		long ldUid = myLd.getLogicalDriveID();
		// The partition index is turned into the destination's partition tag, which the media
		// extent identifiers are matched against.
		int partitionTag = dstDevice.getPartitionTag(ldUid, partIdx);

		// Refreshes the destination's media extent identifiers (class 42) before the list is
		// copied.
		dstDevice.initAllMediaExtentId();
		ArrayList meIds = new ArrayList(dstDevice.dataManager.getEIObjects(42));
		Iterator ele = meIds.iterator();

		while (ele.hasNext()) {
			MediaExtentId singleRemoteId = (MediaExtentId) ele.next();
			ArrayList meHis = null;
			// For a matching extent that allows operation 1, any host info naming another
			// subsystem makes the method return null. Otherwise the old host info is cleared
			// before being rewritten.
			if (
				(singleRemoteId.getLdLvId() == ldUid) &&
				(singleRemoteId.getPartitionTag() == partitionTag) &&
				(singleRemoteId.canDoOp(1) != 0)
				) {
				meHis = new ArrayList(singleRemoteId.getMeHostInfo());
				Iterator it = meHis.iterator();
				while (it.hasNext()) {
					ExtendedHostInfo eh = (ExtendedHostInfo) it.next();
					if (eh.getHI_subsystemUid() != srcDevice.uid) {
						return null;
					}
				}
				try {
					dstDevice.unSetMediaExtendedHostInfo(singleRemoteId.source);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			try {
				// Every extent of this drive and partition gets host info naming srcDevice, plus
				// the source host channel IP for iSCSI pairs. An exception here aborts with null.
				if ((ldUid == singleRemoteId.getLdLvId()) &&
					(partitionTag==singleRemoteId.getPartitionTag()) ) {

                    dstDevice.setMediaExtendedHostInfo(
	                    singleRemoteId.source,
	                    srcDevice.uid,
	                    (checkAssignForIscsi(srcDevice, dstDevice) ? srcDevice.getHostChlIpAddress() : null),
	                    null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		// 90000 ms in 500 ms steps allows up to 180 polls of the source's remote media extents
		// (class 41).
		polltime = 90000;
		pollinterval = 500;

		// For the same device no polling happens, and the drive itself is returned.
		if ( srcDevice.uid != dstDevice.uid ) {
	     	for ( ; polltime > 0; ) {

				try {
					Thread.sleep(pollinterval);
					srcDevice.initRemoteMediaExtents();
					ArrayList meRemoteDisk = new ArrayList(srcDevice.dataManager.getEIObjects(41));
       				Tool.printDebugMsg("Polling Src " + srcDevice.uid + ", MEDIA_EXTENT=" + meRemoteDisk);
					if ( (meRemoteDisk == null ) || (meRemoteDisk.size() == 0)) {
						// The continue still runs the finally block, so an empty round uses 1000
						// ms of the budget instead of 500.
						polltime -= pollinterval;
						continue;
					}

					Iterator sub;

					for ( sub = meRemoteDisk.iterator(); sub.hasNext(); ) {
						RemoteMediaExtent singleRemoteMe = (RemoteMediaExtent) sub.next();
						// The first remote extent from dstDevice with this drive id and part index
						// 0 is taken as the result.
						if (
							(singleRemoteMe.getDeviceUid() == dstDevice.uid) &&
							(singleRemoteMe.getLogicalVolumeID() == myLd.getLogicalDriveID()) &&
							(singleRemoteMe.getPartIdx() == 0)
							) {
							Tool.printDebugMsg("Scan success ! RemoteMe: " + singleRemoteMe);
							rdResult = singleRemoteMe;
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					polltime -= pollinterval;
				}
				if ( rdResult != null ) {
					break;
				}
			} // Polling Loop
			Tool.printDebugMsg("Scan Remote Me Finished, Remote Mes: " + srcDevice.dataManager.getEIObjects(41));
		}
		// Distinct devices that never showed the extent within 90000 ms give null.
		if ( (rdResult == null) && (srcDevice.uid != dstDevice.uid )) {
			Tool.printDebugMsg("Scan time-out ! RemoteMe id: " + (long)(myLd.getLogicalDriveID()));
			return null;
		}

		return (rdResult != null ? rdResult : myLd);
	}

	/**
	 * Assigns the virtual volume vvbatUid of dstDvc to srcDvc and polls srcDvc until
	 * the SAS comes online.
	 * @return 0, or -1 when the SAS is not online
	 */
	public static int assignVVToRemote(Device srcDvc, Device dstDvc, long vvbatUid, long SASUid) {
		// The 10000 ms interval is only subtracted from the budget; the sleep below uses its own
		// literal 10000.
		int polltime ;
		int pollinterval = 10000;
		int ret = 0;
		int i;


		if ( srcDvc != null && dstDvc != null ) {
			Tool.printDebugMsg("Device " + dstDvc.uid + " assign to " + srcDvc.uid );
			autoraidclass.dataService.BAT myBAT = dstDvc.getBATObject(vvbatUid);
    		boolean bSupport = (srcDvc.supportMediaExtentAccess && dstDvc.supportMediaExtentAccess);

    		// A missing BAT, the same device, no media extent access, or a volume already assigned
    		// remote all return 0 without any work.
    		if ( myBAT != null && srcDvc.uid != dstDvc.uid ) {
    			if ( bSupport != true || dstDvc.isVVAssignedRemote(myBAT.getBATUid()) == true ) {
    				return 0;
    			}

    			try {
	    			// A failed refresh is only logged, and the loop then uses whatever identifiers
	    			// are already cached.
	    			dstDvc.initAllMediaExtentId();
    			} catch (Exception e) {
    				Tool.printDebugMsg("Init All MediaExtentId fail ", e);
    			}

					// assign
					ArrayList meIds = dstDvc.dataManager.getEIObjects(42);
					// Both the volume's own BAT and the BAT it creates its SAS from get host info
					// naming srcDvc.
					BAT batForCreateSAS = myBAT.getBelongBATForCreateSAS();
					Tool.printDebugMsg("batForCreateSAS " + batForCreateSAS);
					long aBatUid = batForCreateSAS.getBATUid();
					autoraidclass.dataService.SAS belongSas = myBAT.getBelongSAS();
					Tool.printDebugMsg("SASs " + new ArrayList(myBAT.device.dataManager.getEIObjects(20)));
					Tool.printDebugMsg("belongSAS " + belongSas);
					autoraidclass.dataService.SAS sasCreatedFromBAT = null;
					long oldSasUid = 0L;
					// SAS to watch on the source: SASUid when non-zero, else the uid of the BAT's
					// SAS, else 0.
					long sasCreatedFromBATUid = (SASUid == 0 ? (belongSas == null ? 0L : belongSas.getSASUid()) : SASUid);
					// oldSasUid is filled from the SMS uid of the SAS's first SMS; whether it is
					// zero decides which half of the poll condition governs.
					if (belongSas != null && belongSas.getBelongSMS().size() > 0) {
						SMS sms = (SMS) (belongSas.getBelongSMS().get(0));
						if (sms != null ) {
							oldSasUid = sms.getSMSUid();
						}
					}
					Tool.printDebugMsg("SAS created by BAT " + Long.toHexString(sasCreatedFromBATUid).toUpperCase());
					for (i = 0; i < meIds.size(); i ++) {
						MediaExtentId meId = (MediaExtentId) (meIds.get(i));
						Tool.printDebugMsg("meId.getSubsystemUid() " + meId.getSubsystemUid());
						Tool.printDebugMsg("meId.getMediaExtentVolumeId() " + meId.getMediaExtentVolumeId());
						// Host-info failures are only logged, so a partly failed assignment is
						// seen through the polling result alone.
						if ( (meId.getMediaExtentVolumeId() == myBAT.getBATUid()) ||
							 (meId.getMediaExtentVolumeId() == batForCreateSAS.getBATUid()) ) {
							try {
								dstDvc.setMediaExtendedHostInfo(
									meId.source,
	                    			srcDvc.uid,
	                    			(ToolLib.checkAssignForIscsi(srcDvc, dstDvc) ? srcDvc.getHostChlIpAddress() : null),
	                    			null);
								Tool.printDebugMsg("Set Media Extent host info command successfully .")	;
							} catch (Exception e) {
								Tool.printDebugMsg("Assign VV failed ", e);
							}
						}
					}
					// 300000 ms in 10000 ms steps gives at most 30 rounds.
					polltime = 300000;

					RemoteMediaExtent rmeId = null;
					RemoteMediaExtent rBat = null;
					autoraidclass.dataService.SAS  assignedSas = null;
					SMS srcSms = null;
					boolean smsCheck = false;
					// poll
					while (((assignedSas == null || !assignedSas.isOnline() || oldSasUid == 0
								|| srcSms == null || !((smsCheck = (srcSms.getMountState()) == 1))
								|| (rmeId = srcDvc.getRemoteMeByAffId(vvbatUid)) == null
								|| (rBat = srcDvc.getRemoteMeByAffId(aBatUid)) == null) &&

							(assignedSas == null || !assignedSas.isOnline() || oldSasUid != 0
							 || (rmeId = srcDvc.getRemoteMeByAffId(vvbatUid)) == null
							 || (rBat = srcDvc.getRemoteMeByAffId(aBatUid)) == null))
					) {
						// With a non-zero oldSasUid, polling ends when the SAS is online, that SMS
						// has mount state 1, and remote extents exist on the source for both the
						// volume and the BAT. With oldSasUid 0 the SMS check is dropped. rmeId and
						// rBat keep the last lookup made in the condition.
						try {
							try {
								Thread.sleep(10000);
							} catch (Exception e3) {
							}

							// Caches are refreshed first so the uid lookups below see the source's
							// current objects.
							srcDvc.initAllSASs();
							srcDvc.initAllSMS();
							srcDvc.initRemoteMediaExtents();
							Tool.printDebugMsg("SAS created by BAT " + sasCreatedFromBATUid);
							assignedSas = srcDvc.getSASObject(sasCreatedFromBATUid);
							srcSms = srcDvc.getSMSObject(oldSasUid);
							if (srcSms != null) {
								Tool.printDebugMsg("Device " + srcDvc.uid + ", Polling SMS " + srcSms + ", status " + srcSms.getStatus() + ", MountState " + srcSms.getMountStateString());
							};
							Tool.printDebugMsg("Device " + srcDvc.uid + ", Polling SAS " + assignedSas + ", time " + polltime);
						} catch (Exception e) {
							Tool.printDebugMsg("Device " + srcDvc.uid + ", Polling SAS ", e);
						} finally {
							// The budget shrinks even when the round threw, so the loop always
							// ends.
							polltime -= pollinterval;
						}
						if (polltime <= 0) {
							break;
						}
					}
					Tool.printDebugMsg("Device: " + dstDvc.uid + ", MEDIA_EXTENT_IDENTIFIER " + new ArrayList(dstDvc.dataManager.getEIObjects(42)));
					Tool.printDebugMsg("Device: " + dstDvc.uid + ", MEDIA_EXTENT_HOST_INFO " + new ArrayList(dstDvc.dataManager.getEIObjects(43)));
					Tool.printDebugMsg("Device: " + srcDvc.uid + ", MEDIA_EXTENT " + new ArrayList(srcDvc.dataManager.getEIObjects(41)));
					// Only the SAS state sets the result: missing remote extents or an unmounted
					// SMS after the timeout still give 0.
					if (assignedSas == null) {
						ret = -1;
					} else if (assignedSas != null && !assignedSas.isOnline()) {
						ret = -1;
					}
					Tool.printDebugMsg("ret " + ret + ", sas " + assignedSas + ", rVV " + rmeId + ", rBAT " + rBat);
    		}
    	}

		return ret;
	}
	public static int unAssignVV(MainFrame frame, Device master, Device slave, long vvbatUid,
								 boolean unAssignVV, boolean unAssignBat) {
		// Codes: 0 nothing to do or success, -1 volume BAT missing or a host-info clear failed, -2
		// SAS not online, -3 origin SMP still has both SMSs, -4 no master while removing the BAT,
		// -5 master SAS remains, -6 master remote disk remains. A later failure overwrites the
		// code and retStr collects every message.
		int ret = 0;
		String retStr = "";

		if (slave.isVVAssignedRemote(vvbatUid) != true) {
			return 0;
		}
		if (unAssignBat && master == null) {
			Tool.printDebugMsg("Master Device not specified ");
			return -4;
		}
		int i;
		String OPID = null;
		String OPIDS[] = null;
		long srcSmpUid = 0L;
		SMP smp = null;
		// The origin SMP uid comes from the master's SMS for this volume, and stays 0 when there
		// is no master, SMS or SMP.
		SMS sms = master != null ? master.getSMSByBATUid(vvbatUid) : null;
		if (sms != null) {
			smp = sms.getSMP();
			if (smp != null) {
				srcSmpUid = smp.getSMPUid();
			}
		}
		Tool.printDebugMsg("SMP ID: " + Long.toHexString(srcSmpUid).toUpperCase());
		autoraidclass.dataService.BAT vvBat = slave.getBATObject(vvbatUid);
		autoraidclass.dataService.BAT aBat = (vvBat == null) ? null : vvBat.getBelongBATForCreateSAS();
		Tool.printDebugMsg("vv for un-assign " + vvBat);
		Tool.printDebugMsg("bat for un-assign " + aBat);
		if (vvBat == null) {
			return -1;
		}
		long sasCreatedByVV = 0L;
		// The SAS to wait for on the master is looked up only when the BAT side is being removed.
		if (unAssignBat && master != null && aBat != null) {
			SASMediaExtent sasMe = master.getSASMeObjectByMedaID(aBat.getBATUid());
			Tool.printDebugMsg("Device: " + master.uid + ", me " + sasMe);
			if (sasMe != null) {
				sasCreatedByVV = sasMe.getSASUid();
			}
		}
		Tool.printDebugMsg("sasCreatedByVV " + Long.toHexString(sasCreatedByVV).toUpperCase());
		boolean bSupport = (slave.supportMediaExtentAccess && slave.isVVAssignedRemote(vvBat.getBATUid()));
		if (!bSupport) {
			return 0;
		}

		try {
			slave.initAllMediaExtentId();
			Tool.printDebugMsg("Device: " + slave.uid + ", Remote Media Extent " + new ArrayList(master.dataManager.getEIObjects(41)));
		} catch (Exception e) {
			Tool.printDebugMsg("Init All MediaExtentId fail ", e);
		}

		try {
			master.initRemoteMediaExtents();
			Tool.printDebugMsg("Device: " + master.uid + ", Remote Media Extent " + new ArrayList(master.dataManager.getEIObjects(41)));
		} catch (Exception e) {
			Tool.printDebugMsg("Init All RemoteDisk fail ", e);
		}


		ArrayList meIds = slave.dataManager.getEIObjects(42);

		BAT batForCreateSAS = aBat;
		Tool.printDebugMsg("batForCreateSAS " + batForCreateSAS);
		long aBatUid = (batForCreateSAS == null) ? 0L : batForCreateSAS.getBATUid();

		// Clears host info on the slave's extents for the volume and for the BAT its SAS was
		// created from.
		if (slave.isVVAssignedRemote(vvBat.getBATUid())) {
			for (i = 0; i < meIds.size(); i ++) {
				MediaExtentId meId = (MediaExtentId) (meIds.get(i));
				Tool.printDebugMsg("meId.getSubsystemUid() " + meId.getSubsystemUid());
				Tool.printDebugMsg("meId.getMediaExtentVolumeId() " + meId.getMediaExtentVolumeId());
				if ( (meId.getMediaExtentVolumeId() == vvBat.getBATUid()) ||
					 (batForCreateSAS != null && meId.getMediaExtentVolumeId() == batForCreateSAS.getBATUid()) ) {
					Tool.printDebugMsg("Un-assign VV " + meId );
					try {
						slave.unSetMediaExtendedHostInfo(meId.source);
					} catch (Exception e) {
						Tool.printDebugMsg("Un Assign fail ", e);
						ret = -1;
						retStr += "Un-assign fail ";
					}
				}
			}
		}

		if (unAssignVV) {
			// The budget starts at 300000, drops by 20000 and is tested with >= 0, so up to 16
			// rounds run (300000 down to 0).
			int polltime = 300000, pollinterval = 20000;
			autoraidclass.dataService.SAS singleSas = null;
			autoraidclass.dataService.SMP singleSMP = null;
			// poll until the SAS is online and the origin SMP is gone or has lost one of its SMSs
			while (!((singleSas != null && singleSas.isOnline()) &&
					((srcSmpUid == 0L && singleSMP == null) ||
					(srcSmpUid != 0L && singleSMP != null &&
					(singleSMP.getDstSMSUid() == 0L || singleSMP.getSrcSMSUid() == 0L)))
					) &&
					polltime >= 0) {
				try {
					try {
						Thread.sleep(pollinterval);
					} catch (Exception e3) {
					}
					slave.initAllSASs();
					// The SAS is read through the volume BAT's own link after the slave's SAS list
					// is refreshed.
					singleSas = vvBat.getBelongSAS();
					// check smp
					if (srcSmpUid != 0) {
						slave.initAllSMSAndSMP();
						singleSMP = slave.getSMPObject(srcSmpUid);
					}
					Tool.printDebugMsg("Polling SAS " + singleSas + ", SMP " + singleSMP + ", time " + polltime);
				} catch (Exception e) {
					Tool.printDebugMsg("Polling SAS ", e);
				} finally {
					polltime -= pollinterval;
				}
			}
			// -2 when the volume's SAS is missing or still offline after the last round.
			if (singleSas == null || singleSas != null && !singleSas.isOnline()) {
				ret = -2;
				retStr += "Un-assign and polling SAS fail ";
			}

			// -3 replaces -2 when the origin SMP still holds both source and destination SMS uids.
			if (singleSMP != null && singleSMP.getDstSMSUid() != 0L && singleSMP.getSrcSMSUid() != 0L) {
				ret = -3;
				retStr += "Un-assign and polling origin SMP fail ";
			}
		}

		if (unAssignBat && master != null) {
			int polltime = 300000, pollinterval = 20000;
			autoraidclass.dataService.SAS singleSas = null;
			RemoteMediaExtent rBat = null;
			RemoteMediaExtent rmeId = null;
			// poll until the master's SAS and remote disks are gone
			while (!((singleSas == null) &&
					((rmeId = master.getRemoteMeByAffId(vvbatUid)) == null) &&
					((rBat = master.getRemoteMeByAffId(aBatUid)) == null)
					) &&
					polltime >= 0) {
				// The condition runs before the first sleep while singleSas is still null. If both
				// remote extents are already gone on the master, the loop never runs and no SAS
				// check happens.
				try {
					try {
						Thread.sleep(pollinterval);
					} catch (Exception e3) {
					}
					master.initAllSASs();
					master.initRemoteMediaExtents();
					singleSas = master.getSASObject(sasCreatedByVV);
					Tool.printDebugMsg("Polling Master SAS " + singleSas + ", time " + polltime);
					Tool.printDebugMsg("Remote Media Extent " + new ArrayList(master.dataManager.getEIObjects(41)));
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					polltime -= pollinterval;
				}
			}
			// -5 when the master still shows the SAS created from the BAT.
			if (singleSas != null) {
				ret = -5;
				retStr += "Un-assign and polling SAS fail ";
			}
			// -6 replaces -5 when either remote extent was still seen on the last lookup.
			if (rmeId != null || rBat != null) {
				ret = -6;
				retStr += "Un-assign and polling remote disk fail ";
			}
		}

		Tool.printDebugMsg("unassign fail " + ret + ", retStr " + retStr);

		return ret;
	}

}
