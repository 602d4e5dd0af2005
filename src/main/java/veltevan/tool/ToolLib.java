/*
 * Static helpers for a RAID management GUI. They fill detail tables for volume mirror pairs (SMPs)
 * and their source and destination SMS volumes, and check whether volumes can be mapped,
 * size-matched against a remote device, or deleted. They also collect data-port IP addresses and
 * turn SMP timestamps and sync state into display strings. Checks that contact a device run in a
 * SwingWorker and share static fields with the calling thread. The calling thread opens the
 * progress window after starting the worker and reads the shared field once that window's
 * setVisible(true) returns. The worker hides the window in its finally block.
 */
package veltevan.tool;
import autoraidclass.Device;
import autoraidclass.data.Channel;
import autoraidclass.data.RemoteMediaExtent;
import autoraidclass.dataService.BAS;
import autoraidclass.dataService.BAT;
import autoraidclass.dataService.SAS;
import autoraidclass.dataService.SMP;
import autoraidclass.dataService.SMS;
import java.net.Inet6Address;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;
import veltevan.MainFrame;
import tool.SwingWorker;
import tool.Tool;
import java.util.Iterator;
import java.util.Vector;
import ndmp.data.Rule;
import ndmp.data.Schedule;
import ndmp.data.nEvent;
import veltevan.DummyBAT;
import veltevan.DummySMS;
import xdr.Data;
import xdr.XdrException;
import autoraidclass.AgentException;
import autoraidclass.data.SCSIID;
import autoraidclass.dataService.ExtendedHostInfo;
import autoraidclass.dataService.dataServiceCode;
import java.util.Arrays;
import java.util.Map;
import autoraidclass.EIException;
import autoraidclass.dataService.BackupSchedule;
import autoraidclass.dataService.MediaExtentId;
import autoraidclass.dataService.SASMediaExtent;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import veltevan.DummyRemoteDisk;
import autoraidclass.Agent;
import autoraidclass.snapshot.SnapshotCmd;
import autoraidclass.data.LogicalDrive;
import autoraidclass.dataService.SpaceThresholdDes;
import java.util.List;
import java.net.UnknownHostException;
import veltevan.DummyDrive;
import veltevan.DummyLD;
import autoraidclass.snapshot.SnapshotException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import veltevan.DummyBAS;
import veltevan.DummySAS;
import autoraidclass.snapshot.DBFlushException;
import tool.IftThread;

public class ToolLib {
    /**
     * English locale so day and month names do not follow the JVM default; the SMP time helpers
     * below format with the device's own DATE_FMT instead of this field.
     */
    static SimpleDateFormat DATE_FMT = new SimpleDateFormat("EEE, MMM dd HH:mm:ss yyyy", Locale.ENGLISH);
    /**
     * Remote device found by the worker in checkBATRemoteDevicePairSize and read by the calling
     * thread; it stays set between calls, so a later call with a zero subsystem UID reuses it.
     */
    private static Device rDevice;
    /**
     * Outcome of the unassign worker in checkAndMakeBATMappable; reset to false before each worker
     * starts, so a failed or thrown unassign leaves it false.
     */
    private static boolean unassignResult = false;

	/**
	 * Cleared at the start of every getMapSet call and filled there pair by pair, so after a call
	 * it holds only that call's unmapped channels; being public and static, it is shared by all
	 * callers.
	 */
	public static ArrayList<Channel> failToMapLunChannel = new ArrayList<Channel>(); // the channels which failed
																						// to map to a lun.
 
  /**
   * Static caches shared by every caller: reInitChannelLunID clears and refills them for one
   * device, so they always describe the last device processed.
   */
    private static ArrayList<Channel> channels = null;
    private static HashMap<Channel, ArrayList<Integer>> hashSlotAChannelToSCSIIDList = null;
	/**
	 * Per-slot tables from channel to candidate SCSI IDs; getMapSet reads them through their
	 * getters and uses the slot B table only when redundancy is enabled.
	 */
    private static HashMap<Channel, ArrayList<Integer>> hashSlotBChannelToSCSIIDList = null;
    private static HashMap<Channel, ArrayList<Integer>> hashChannelToLunList = null;
	
	/**
	 * Shared across calls and threads. getHostForFlush writes it, takeSnapshot reads it for
	 * outband hosts without an agent, and takeSnapshot's finally block resets it to an empty
	 * string.
	 */
    static String agentLoginStr = "";

    public static boolean isIPv6Address(String ipAddr) {
        boolean result = false;
        try {
            // getByName also accepts host names and IPv4 text, so the colon check below is what
            // limits the result to IPv6 literals.
            Inet6Address.getByName(ipAddr);
            if (ipAddr.indexOf(':') != -1) {
                result = true;
            }
        } catch (Exception exception) {
        }
        return result;
    }

    /**
     * Whole-string match of one or more ASCII digits: "123" is true, while "", "-1" and "12a" are
     * false. A null argument throws NullPointerException.
     */
    public static boolean checkIfNum(String str) {
        return str.matches("[0-9]+");
    }

    /**
     * Fills two key/value tables: model for the pair's source side and model1 for its destination
     * side. Both tables are cleared and start with the SMP id row. A side with a null SMS gets a
     * single "broken" status row. A side whose SMS maps to a remote media extent shows the remote
     * LD/LV id, partition name and capacity. Otherwise it shows local SAS, partition, size and
     * mapping rows.
     */
    public static void initDetail(MainFrame parent, SMP smp, DefaultTableModel model, DefaultTableModel model1) {
        RemoteMediaExtent rme;
        model.setRowCount(0);
        model.addRow(new Object[]{parent.getProperty("volumeCopyMirrorPane_table_SMP_Id"), smp.getSMPIdString()});
        if (smp.sourceSMS != null) {
            SMS sourceSMS = smp.sourceSMS;
            BAT sourceBAT = parent.getCurrentDevice().realDevice.getBATObject(sourceSMS.getAffLogicalMediaId());
            Device device = null;
            model.addRow(new Object[]{parent.getProperty("volumeCopyMirrorPane_table_SMS_Id"), sourceSMS.getSMSIdString()});
            // A non-null extent means this side lives on a remote device, so its details are
            // fetched through rme.device instead of the local BAT.
            rme = smp.device.getRemoteMeByAffId(sourceSMS.getAffLogicalMediaId());
            if (rme == null) {
                SAS sas;
                BAT srcbat;
                // A virtual snapshot has no SAS of its own in this path; its owning virtual volume
                // supplies the name and size shown.
                if (sourceBAT.isVirtualSnapshot()) {
                    srcbat = sourceBAT.getOwnVirtualVol();
                } else {
                    srcbat = sourceBAT;
                }
                if (srcbat != null) {
                    sas = srcbat.getOwnSAS();
                    model.addRow(new Object[]{parent.getProperty("DSvolumeCopyMirrorPane_table_LDLV_Name"), sas.getName()});
                    model.addRow(new Object[]{parent.getProperty("volumeCopyMirrorPane_table_PartitionName"), srcbat.getName()});
                    model.addRow(new Object[]{parent.getProperty("volumeCopyMirrorPane_table_Size"), Tool.getSizeUnitString(srcbat.getVVSize())});
                }
                // The mapped row is added even when srcbat is null, so a local source always ends
                // with this row.
                model.addRow(new Object[]{parent.getProperty("volumeCopyMirrorPane_table_Mapped"), ToolLib.getSrcSMSMapped(smp)});
            } else {
                Tool.printDebugMsg("SMP " + smp.getSMPIdString() + " source from remote");
                // Shown as uppercase hex, so an id of 255 displays as "FF".
                model.addRow(new Object[]{parent.getProperty("volumeCopyMirrorPane_table_LDLV_Id"), Long.toHexString(ToolLib.getLdLvIDByMediaID(rme.device, rme.getDataServiceVolumeID())).toUpperCase()});
                model.addRow(new Object[]{parent.getProperty("RemoteReplication_Label_RemoteMePartName"), ToolLib.getPartitionNameByMediaID(rme.device, rme.getDataServiceVolumeID())});
                model.addRow(new Object[]{parent.getProperty("volumeCopyMirrorPane_table_Size"), Tool.getSizeUnitString(rme.getCapacity())});
            }
        } else {
            model.addRow(new Object[]{parent.getProperty("volMirrorPane_table_Status"), parent.getProperty("volMirrorPane_table_SourceVolumeBroken")});
        }
        model1.setRowCount(0);
        model1.addRow(new Object[]{parent.getProperty("volumeCopyMirrorPane_table_SMP_Id"), smp.getSMPIdString()});
        if (smp.destinationSMS != null) {
            SMS destSMS = smp.destinationSMS;
            BAT destBAT = parent.getCurrentDevice().realDevice.getBATObject(destSMS.getAffLogicalMediaId());
            model1.addRow(new Object[]{parent.getProperty("volumeCopyMirrorPane_table_SMS_Id"), destSMS.getSMSIdString()});
            rme = smp.device.getRemoteMeByAffId(destSMS.getAffLogicalMediaId());
            if (rme == null) {
                SAS sas2 = destBAT.getOwnSAS();
                model1.addRow(new Object[]{parent.getProperty("DSvolumeCopyMirrorPane_table_LDLV_Name"), sas2.getName()});
                if (destBAT != null && sas2 != null) {
                    model1.addRow(new Object[]{parent.getProperty("volumeCopyMirrorPane_table_PartitionName"), destBAT.getName()});
                }
                // Local destination size comes from the SMS itself, while the local source size
                // comes from the BAT's getVVSize.
                model1.addRow(new Object[]{parent.getProperty("volumeCopyMirrorPane_table_Size"), Tool.getSizeUnitString(destSMS.getSize())});
                model1.addRow(new Object[]{parent.getProperty("volumeCopyMirrorPane_table_Mapped"), ToolLib.getDestSMSMapped(smp)});
            } else {
                Tool.printDebugMsg("SMP " + smp.getSMPIdString() + " destination from remote");
                model1.addRow(new Object[]{parent.getProperty("volumeCopyMirrorPane_table_LDLV_Id"), Long.toHexString(ToolLib.getLdLvIDByMediaID(rme.device, rme.getDataServiceVolumeID())).toUpperCase()});
                model1.addRow(new Object[]{parent.getProperty("RemoteReplication_Label_RemoteMePartName"), ToolLib.getPartitionNameByMediaID(rme.device, rme.getDataServiceVolumeID())});
                model1.addRow(new Object[]{parent.getProperty("volumeCopyMirrorPane_table_Size"), Tool.getSizeUnitString(rme.getCapacity())});
                // A remote destination is always reported as not mapped on this device, without a
                // lookup.
                model1.addRow(new Object[]{parent.getProperty("volumeCopyMirrorPane_table_Mapped"), "No"});
            }
        } else {
            model1.addRow(new Object[]{parent.getProperty("volMirrorPane_table_Status"), parent.getProperty("volMirrorPane_table_TargetVolumeBroken")});
        }
    }

    /**
     * Decides whether a BAT may be mapped, using its rollback state and the code from
     * getCodeOfCanDoOp(5). Rollback in progress or code 19 returns false, with a warning only when
     * verbose. Code 20 asks the user to confirm unassigning and returns true only if the worker's
     * unassign succeeds. Any other code returns true. An exception while asking also returns
     * false.
     */
    public static boolean checkAndMakeBATMappable(final MainFrame parent, BAT bat, final boolean verbose) {
        boolean result = true;
        final Device device = bat.device;
        final long batUID = bat.getBATUid();
        // The can-do code is read before the rollback test, but it is only used when no rollback
        // is in progress.
        int canDoOpCode = bat.getCodeOfCanDoOp(5);
        if (bat.vvRollbackInProgress()) {
            result = false;
            if (verbose) {
                JOptionPane.showMessageDialog(parent, parent.getProperty("message_PartRollbackInProgress"), parent.getProperty("notificationDialogTitle_Error"), 2);
            }
        } else if (canDoOpCode == 19) {
            if (verbose) {
                JOptionPane.showMessageDialog(parent, parent.getProperty("message_not_split"), parent.getProperty("notificationDialogTitle_Error"), 2);
            }
            result = false;
        } else if (canDoOpCode == 20) {
            try {
                // YES_NO_OPTION with a QUESTION_MESSAGE icon; a result of 0 is YES_OPTION, and any
                // other answer or closing the dialog returns false.
                int choice = JOptionPane.showConfirmDialog(parent, parent.getProperty("message_mirror_assigned") + " ?", parent.getProperty("notificationDialogTitle_Question"), 0, 3);
                if (choice == 0) {
                    unassignResult = false;
                    parent.showProgressMessage(parent.getProperty("message_unassignInProgress"), 0);
                    // The worker unassigns the volume, then splits off each SMP whose destination
                    // is this BAT. It sets unassignResult only after both steps finish without a
                    // negative unassign result or an exception.
                    new SwingWorker(){

                        public Object construct() {
                            parent.showProgressMessage(parent.getProperty("message_unassignInProgress"), 100);
                            try {
                                // A negative result from unAssignVV counts as failure; the worker
                                // then returns before any split-off, leaving unassignResult false.
                                if (ToolLib.unAssignVV(parent, null, device, batUID, true, false) < 0) {
                                    if (verbose) {
                                        JOptionPane.showMessageDialog(parent, parent.getProperty("hostLunMap_Message_UnassignFail"), parent.getProperty("message_title_error"), 0);
                                    }
                                    return false;
                                }
                                ArrayList<SMP> groupVol = device.getSMPsByDstBATUid(batUID);
                                for (SMP smp : groupVol) {
                                    // Only SMPs reporting 0 from canDoOp("splitOff") are split;
                                    // the rest are skipped without error.
                                    if (smp.canDoOp("splitOff") != 0) continue;
                                    smp.splitOff(true);
                                }
                                unassignResult = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                parent.getProgressMessage().setVisible(false);
                            }
                            return this;
                        }
                    }.start();
                    // Opened after start() so the worker's finally block can close it; the result
                    // below is read once this call returns.
                    parent.getProgressMessage().setVisible(true);
                    if (!unassignResult) {
                        result = false;
                    }
                } else {
                    result = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    /**
     * Returns false when the paired remote destination is smaller than srcSize. For example,
     * srcSize 200 against a remote destination of 100 returns false with an error dialog, while
     * equal sizes pass. It also returns false with "Connection Fail" when no remote device is
     * available. A missing pair SMP or remote destination SMS counts as true.
     */
    public static boolean checkBATRemoteDevicePairSize(final MainFrame parent, SMP smp, long srcSize) {
        boolean result = true;
        final Device device = smp.device;
        final int subsystemUID = smp.getDstSMSSubsytemUid();
        try {
            // A subsystem UID of 0 skips the remote login, so rDevice keeps the value left by an
            // earlier call.
            if (subsystemUID != 0) {
                parent.showProgressMessage(parent.getProperty("message_check_remoteRAID"), 0);
                new SwingWorker(){

                    public Object construct() {
                        try {
                            rDevice = ToolLib.loginAndGetRemoteDevice(parent, subsystemUID);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            parent.getProgressMessage().setVisible(false);
                        }
                        return this;
                    }
                }.start();
                parent.getProgressMessage().setVisible(true);
            }
            if (rDevice != null) {
                // The remote copy of the pair is looked up by the same SMP UID as the local one.
                SMP pairSMP = rDevice.getSMPObject(smp.getSMPUid());
                if (pairSMP != null) {
                    if (pairSMP.destinationSMS != null) {
                        if (srcSize > pairSMP.destinationSMS.getSize()) {
                            result = false;
                            JOptionPane.showMessageDialog(parent, parent.getProperty("createVirtualPartError_InvalidSizeValue"), parent.getProperty("message_title_error"), 0);
                        }
                    } else {
                        result = true;
                    }
                } else {
                    result = true;
                }
            } else {
                result = false;
                JOptionPane.showMessageDialog(parent, "Connection Fail", parent.getProperty("message_title_error"), 0);
            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns false for null and shows a warning for a SAS or BAS that still has dependent
     * objects; any other object type, or a SAS/BAS with no blockers, returns true.
     */
    public static boolean canObjectDelete(MainFrame parent, Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof SAS) {
            int haveSinNum = 0;
            int mapVvNum = 0;
            int pairVvNum = 0;
            int haveSiVvNum = 0;
            int mapReplicaVvNum = 0;
            int pairReplicaVvNum = 0;
            int haveSiReplicaVvNum = 0;
            SAS sas = (SAS)obj;
            Device device = sas.device;
            // Counts blockers across every virtual volume of the SAS and each volume's snapshots,
            // tallying mapped, remotely assigned and paired (SMS with an SMP) items separately.
            ArrayList<BAT> volList = sas.getBelongVirtualVol();
            for (BAT vol : volList) {
                ArrayList<BAT> snapshootList = vol.getBelongVirtualSnapshot();
                for (BAT ss : snapshootList) {
                    SMS sms;
                    if (ss.isVirtualSnapshot()) {
                        ++haveSinNum;
                    }
                    if (ss.isMapped()) {
                        ++mapVvNum;
                    }
                    if (device.isVVAssignedRemote(ss.getBATUid())) {
                        ++pairVvNum;
                    }
                    if ((sms = vol.device.getSMSByBATUid(ss.getBATUid())) != null && sms.getSMP() != null) {
                        ++haveSiVvNum;
                    }
                }
                if (vol.isMapped()) {
                    ++mapReplicaVvNum;
                }
                if (device.isVVAssignedRemote(vol.getBATUid())) {
                    ++pairReplicaVvNum;
                }
                SMS sms = vol.device.getSMSByBATUid(vol.getBATUid());
                if (sms != null && sms.getSMP() != null) {
                    ++haveSiVvNum;
                }
                ++haveSiReplicaVvNum;
            }
            // Only one message is shown, picked in this priority: snapshots exist, then any
            // mapping, then remote assignment, then pairing. For example, a SAS with both a mapped
            // volume and a paired volume reports only the mapping.
            String errorMsg = "";
            if (haveSinNum > 0) {
                errorMsg = parent.getProperty("configExistLvPanel_Msg_Error_DeleteLV_HasSI");
            } else if (mapVvNum > 0 || mapReplicaVvNum > 0) {
                errorMsg = parent.getProperty("configExistLvPanel_Msg_Error_DeleteLV_HasMap");
            } else if (pairVvNum > 0 || pairReplicaVvNum > 0) {
                errorMsg = parent.getProperty("configExistLvPanel_Msg_Error_DeleteLV_HasAssignment");
            } else if (haveSiVvNum > 0) {
                errorMsg = parent.getProperty("configExistLvPanel_Msg_Error_DeleteLV_HasPair");
            }
            if (errorMsg.length() > 0) {
                // #ID# in the message template is replaced by the SAS id string.
                JOptionPane.showMessageDialog(parent, errorMsg.replaceAll("#ID#", sas.getSASIdString()), parent.getProperty("message_title_warning"), 2);
                return false;
            }
        } else if (obj instanceof BAS) {
            int vvsNum = 0;
            int smpsNum = 0;
            int haveSinNum = 0;
            BAS bas = (BAS)obj;
            // A BAS is judged through its owning SAS: remote assignments of that SAS's virtual
            // volumes and the count of its SMPs.
            SAS sas = bas.getOwnSAS();
            bas.getBelongSI();
            ArrayList<BAT> vvs = sas.getBelongVirtualVol();
            ArrayList<SMP> smps = sas.getBelongSMP();
            for (BAT vol : vvs) {
                if (sas.device.isVVAssignedRemote(vol.getBATUid())) {
                    ++vvsNum;
                }
            }
            smpsNum = smps.size();
            // Each blocker kind adds its own paragraph after the base message, separated by blank
            // lines.
            if (vvsNum + smpsNum != 0) {
                String errorMsg = parent.getProperty("message_CannotDeleteSS");
                if (vvsNum != 0) {
                    errorMsg = errorMsg + "\n\n" + parent.getProperty("message_CannotDeleteSrcVolumeAssign");
                }
                if (smpsNum != 0) {
                    errorMsg = errorMsg + "\n\n" + parent.getProperty("message_CannotDeleteVolHasVolPair");
                }
                if (haveSinNum != 0) {
                    errorMsg = errorMsg + "\n\n" + parent.getProperty("message_CannotDeleteVolHasSI");
                }
                JOptionPane.showMessageDialog(parent, errorMsg + "\n", parent.getProperty("message_title_warning"), 2);
                return false;
            }
        }
        return true;
    }

    /**
     * Lists the IP addresses of every non-management network channel in channel order. Each
     * channel row holds up to four address columns (11, 14, 17, 20), and only the non-empty ones
     * are added. Column 0 holds ipType and column 5 holds dhcpType.
     */
    public static ArrayList getDeviceIPs(Device realDevice) {
        ArrayList<String> ipList = new ArrayList<String>();
        Channel[] netChannelArray = realDevice.getNetworkChannel();
        // Every cell is preset to "" so the equals tests at the end never see null for skipped or
        // failed channels.
        String[][] channelIPAddress = new String[netChannelArray.length][23];
        for (int i = 0; i < channelIPAddress.length; ++i) {
            for (int j = 0; j < channelIPAddress[i].length; ++j) {
                channelIPAddress[i][j] = "";
            }
        }
        for (int i = 0; i < netChannelArray.length; ++i) {
            // Management ports are skipped, and their rows stay all empty, so they contribute no
            // addresses.
            if (netChannelArray[i].isManagementPort()) continue;
            ArrayList<Integer> ipTypes = new ArrayList<Integer>();
            byte[] ipv6EntryArray = null;
            byte[] ipv4EntryArray = null;
            int ipType = 0;
            int dhcpType = 0;
            if (realDevice.supportNewIPStruc()) {
                ipType = netChannelArray[i].getV6ChannelType()[0];
                dhcpType = netChannelArray[i].getV6ChannelType()[1];
                // getV6IPEntry returns two entries, and the code treats index 0 as the IPv6 entry
                // and index 1 as the IPv4 entry.
                ipv6EntryArray = netChannelArray[i].getV6IPEntry(ipTypes)[0];
                ipv4EntryArray = netChannelArray[i].getV6IPEntry(ipTypes)[1];
            } else {
                ipv4EntryArray = netChannelArray[i].getIPEntry(ipTypes);
                // In the old structure, several entry types give ipType 0. A single type of 1, 2
                // or 3 is copied through, and anything else leaves 0. dhcpType always stays 0 on
                // this path.
                if (ipTypes.size() > 1) {
                    ipType = 0;
                } else if (ipTypes.size() == 1) {
                    int type = ipTypes.get(0);
                    if (type == 1) {
                        ipType = 1;
                    } else if (type == 2) {
                        ipType = 2;
                    } else if (type == 3) {
                        ipType = 3;
                    }
                }
            }
            channelIPAddress[i][0] = Integer.toString(ipType);
            channelIPAddress[i][5] = Integer.toString(dhcpType);
            if (realDevice.supportNewIPStruc()) {
                byte[] tempIPArray;
                try {
                    // Two address slots per channel, or four when redundant IP is supported; these
                    // arrays are then replaced by what getIPStringArray returns.
                    int ipByteLen = 2;
                    if (realDevice.supportRedundantIP()) {
                        ipByteLen = 4;
                    }
                    String[] ipv4AddressArray = new String[ipByteLen];
                    String[] ipv6AddressArray = new String[ipByteLen];
                    tempIPArray = ipv4EntryArray;
                    // Column 11 is parsed from the IPv6 entry when ipType is positive and that
                    // entry exists, otherwise from the IPv4 entry. Column 14 uses the same choice
                    // keyed on dhcpType.
                    if (ipType > 0 && ipv6EntryArray != null) {
                        tempIPArray = ipv6EntryArray;
                    }
                    ipv4AddressArray = netChannelArray[i].getIPStringArray(tempIPArray);
                    tempIPArray = ipv4EntryArray;
                    if (dhcpType > 0 && ipv6EntryArray != null) {
                        tempIPArray = ipv6EntryArray;
                    }
                    ipv6AddressArray = netChannelArray[i].getIPStringArray(tempIPArray);
                    channelIPAddress[i][11] = ipv4AddressArray[0];
                    channelIPAddress[i][14] = ipv6AddressArray[1];
                    if (realDevice.supportRedundantIP()) {
                        channelIPAddress[i][17] = ipv4AddressArray[2];
                        channelIPAddress[i][20] = ipv6AddressArray[3];
                    }
                } catch (Exception exception) {}
            } else {
                try {
                    // Old-structure devices yield at most one address per channel, in column 11.
                    channelIPAddress[i][11] = netChannelArray[i].getIPString(ipv4EntryArray);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        for (int i = 0; i < channelIPAddress.length; ++i) {
            if (!channelIPAddress[i][11].equals("")) {
                ipList.add(channelIPAddress[i][11]);
            }
            if (!channelIPAddress[i][14].equals("")) {
                ipList.add(channelIPAddress[i][14]);
            }
            if (!channelIPAddress[i][17].equals("")) {
                ipList.add(channelIPAddress[i][17]);
            }
            if (channelIPAddress[i][20].equals("")) continue;
            ipList.add(channelIPAddress[i][20]);
        }
        return ipList;
    }

    /**
     * Finds the SMP whose UID equals the last element of valueList parsed as a long, searching the
     * EI objects of type 32. It returns the first match, or null if none matches. Non-numeric text
     * throws NumberFormatException, and an empty array throws an index error.
     */
    public static SMP getVirtualSMP(MainFrame parent, String[] valueList) {
        SMP virtualSMP = null;
        ArrayList<SMP> smps = parent.getCurrentDevice().realDevice.dataManager.getEIObjects(32);
        for (SMP smp : smps) {
            if (smp.getSMPUid() != Long.valueOf(valueList[valueList.length - 1])) continue;
            virtualSMP = smp;
            break;
        }
        return virtualSMP;
    }

    /**
     * A stored create time of 0 means "not set" and gives an empty string. Other values are
     * seconds offset by Device.BASETIME, scaled by 1000 into the milliseconds Date expects.
     */
    public static String getSMPCreateTime(SMP smp) {
        if (smp.getCreateTime() == 0L) {
            return "";
        }
        return smp.device.DATE_FMT.format(new Date((smp.getCreateTime() + Device.BASETIME) * 1000L));
    }

    /**
     * A completion time of 0 gives "" while a sync is running or when either SMS UID is 0.
     * Otherwise it gives the "no sync has been initiated" text. A paused pair shows its stored
     * time prefixed with "Paused Time: ".
     */
    public static String getSMPSyncCompleteTime(MainFrame parent, SMP smp) {
        if (smp.getSyncCompleteTime() == 0L) {
            if (smp.syncIsInProgress() || smp.getSrcSMSUid() == 0L || smp.getDstSMSUid() == 0L) {
                return "";
            }
            return parent.getProperty("volumeCopyMirrorPane_table_NoSyncOpHasBeenInit");
        }
        if (smp.syncIsPaused()) {
            return "Paused Time: " + smp.device.DATE_FMT.format(new Date((smp.getSyncCompleteTime() + Device.BASETIME) * 1000L));
        }
        return smp.device.DATE_FMT.format(new Date((smp.getSyncCompleteTime() + Device.BASETIME) * 1000L));
    }

    /**
     * Shows a percentage only while syncing or paused, so 42 becomes "42 %". Any other state shows
     * "--".
     */
    public static String getSMPProgressString(SMP smp) {
        String str = "--";
        if (smp.syncIsInProgress() || smp.syncIsPaused()) {
            int percentage = smp.getSyncCompletePercentage();
            str = percentage + " %";
        }
        return str;
    }

    /**
     * Picks one status label by precedence. The first branch covers no sync activity and not
     * split. Next come pairs with a destination and update tracking disabled, then async pairs,
     * then split, complete, syncing and paused. In the tracking-disabled branch a completed sync
     * overrides copying or paused, and a pair in none of those states gets "".
     */
    public static String getSMPStatusString(MainFrame parent, SMP smp) {
        String str = "";
        if (!(smp.syncComplete() || smp.syncIsInProgress() || smp.syncIsPaused() || smp.isVolSplit())) {
            str = parent.getProperty("SplitMirror_SMPTable_StatusNotInit");
        } else if (smp.destinationSMS != null && smp.disableUpdateTracking()) {
            if (smp.syncIsInProgress()) {
                str = parent.getProperty("SplitMirror_SMPTable_Copying");
            } else if (smp.syncIsPaused()) {
                str = parent.getProperty("SplitMirror_SMPTable_Pause");
            }
            if (smp.syncComplete()) {
                str = parent.getProperty("SplitMirror_SMPTable_CopyCompleted");
            }
        } else if (smp.isAsyncVolPair()) {
            if (smp.syncIsPaused()) {
                str = parent.getProperty("SplitMirror_SMPTable_Pause");
            } else {
                str = parent.getProperty("volMirrorPane_table_Async");
            }
        } else if (smp.isVolSplit()) {
            str = parent.getProperty("SplitMirror_SMPTable_Split");
        } else if (smp.syncComplete()) {
            str = parent.getProperty("SplitMirror_SMPTable_Mirror");
        } else if (smp.syncIsInProgress()) {
            str = parent.getProperty("SplitMirror_SMPTable_Syncing");
        } else if (smp.syncIsPaused()) {
            str = parent.getProperty("SplitMirror_SMPTable_Pause");
        }
        return str;
    }

    /**
     * A pair that is not split shows the "not split" text; a split pair shows its split time,
     * converted like the other timestamps.
     */
    public static String getSMPSplitTime(MainFrame parent, SMP smp) {
        if (!smp.isVolSplit()) {
            return parent.getProperty("volumeCopyMirrorPane_table_NotSplit");
        }
        return smp.device.DATE_FMT.format(new Date((smp.getSplitTime() + Device.BASETIME) * 1000L));
    }

    /**
     * A zero commence time gives "" when either SMS UID is 0, otherwise "has not been initiated".
     * A non-zero time is shown only when the pair is complete, syncing, paused or split. In any
     * other state the same "not initiated" text is returned.
     */
    public static String getSMPSyncCommenceTime(MainFrame parent, SMP smp) {
        long time = smp.getSyncCommenceTime();
        if (time == 0L) {
            if (smp.getSrcSMSUid() == 0L || smp.getDstSMSUid() == 0L) {
                return "";
            }
            return parent.getProperty("volumeCopyMirrorPane_table_HasNotBeenInit");
        }
        if (smp.syncComplete() || smp.syncIsInProgress() || smp.syncIsPaused() || smp.isVolSplit()) {
            return smp.device.DATE_FMT.format(new Date((time + Device.BASETIME) * 1000L));
        }
        return parent.getProperty("volumeCopyMirrorPane_table_HasNotBeenInit");
    }

/*
 * Static helpers that answer questions about storage objects on the current device and keep its
 * per-host schedule managers in step for the UI. The object lookups read from the device's data
 * manager, which the helpers query by type code, and mostly compare logical media ids. Schedule
 * helpers share one piece of state: the mainFrame.scheduleServerList map from host key to
 * ScheduleMgr, which initScheduleServer fills and the rest only read. Because schedules are
 * matched by parsing targetAuth.pwd, the rules for reading pwd in checkIfValidSche, the is*Sche
 * tests and the has*Schedule searches must stay in step.
 */
/**
 * Holds no state of its own; every method reads the objects passed in or state reached through
 * MainFrame.
 */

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

/*
 * Supports a RAID management UI by deleting schedules, building table column headers, reaching
 * remote devices and preparing host-mapping data. Remote access always follows the same path:
 * stored login arguments from frame.desk.getArgAll() are split on '/', the third field is read as
 * a device uid, and a LoginRemote is created; then the Device with that uid is picked from its
 * deviceMgrList and initAllData() is called on it. The mapping helpers turn MapEntry lists into
 * LUN filters on a device. They also rebuild static caches of host channels, each with its SCSI ID
 * list per slot and its LUN list; these caches are shared by every caller.
 */

  
  /**
   * Sends, in one delete call, every selected schedule plus every managed schedule that shares its
   * group. It then refreshes the manager and blanks one attribute on each SMP that an async
   * schedule points to. Only XdrException reaches the outer handler; the other failures are caught
   * and logged step by step.
   */
  public static void delSchedules(MainFrame frame, ScheduleMgr mgr, ArrayList scheduleList) {
    try {
        
      ArrayList removeScheduleList = new ArrayList();
      ArrayList needSetSMPAttributeEmptyList = new ArrayList();
      Iterator iterator = scheduleList.iterator();
      while (iterator.hasNext()) {
        Schedule sche = (Schedule)iterator.next();
        removeScheduleList.add(sche);
        
        Iterator scheIterator = mgr.getSchedules().iterator();
        while (scheIterator.hasNext()) {
          Schedule refSche = (Schedule)scheIterator.next();
          // A group of -1 means the schedule is ungrouped, so it never pulls in partners.
          if (refSche.group != -1L && refSche.group == sche.group) {
            removeScheduleList.add(refSche);
          }
          // This check runs over every schedule held by the manager, not only the ones being
          // deleted, so any async schedule's SMP is queued.
          if (isAsyncSche(refSche)) {
            // The SMP uid is the text after the '+' in pwd; for example "a+17" yields 17.
            long aftdSMPUid = Long.valueOf(refSche.targetAuth.pwd.split("[+]")[1]).longValue();
            SMP aftdSMP = frame.getCurrentDevice().realDevice.getSMPObject(aftdSMPUid);
            // The contains check keeps each SMP in the list once, so its attribute is cleared
            // once.
            if (aftdSMP != null && !needSetSMPAttributeEmptyList.contains(aftdSMP)){
              needSetSMPAttributeEmptyList.add(aftdSMP);
            }
          }
        }
      }
      Tool.printDebugMsg("Device: " + frame.getCurrentDevice().realDevice.uid + " Delete schedule");
      // If the delete fails, the error is only logged, and the refresh and attribute clearing
      // below still run.
      try {
        mgr.getDataServer().IFT_SCHEDULE_DEL(removeScheduleList);
      } catch (Exception e) {
        Tool.printDebugMsg("del schedules ", e);
      }
      Tool.printDebugMsg("Device: " + frame.getCurrentDevice().realDevice.uid + " Delete schedule complete");
      // The refresh runs before the SMP attributes are touched, so the manager's list reflects the
      // delete attempt.
      mgr.updateSchedules();
      
      Iterator smpIterator = needSetSMPAttributeEmptyList.iterator();
      while (smpIterator.hasNext()) {
        SMP smp = (SMP)smpIterator.next();
        try {
          // Writes an empty string to the attribute at index 20. A failure on one SMP is logged,
          // and the loop goes on to the rest.
          smp.setAttribute(dataServiceCode.virtualObjAttribute[20], "");
        } catch (Exception e) {
          Tool.printDebugMsg("Set SMP attribute ", e);
        }
      }
    } catch (XdrException e) {
      Tool.printDebugMsg("Delete Schedule Fail ", e);
    }
  }

  
  
  /**
   * The blank first entry heads a leading unnamed column, and the four localized labels follow in
   * a fixed column order.
   */
  public static Vector getColRemoteDisk(MainFrame frame) {
    Vector col = new Vector();
    col.add(" ");
    col.add(frame.getProperty("RemoteReplication_Label_RemoteMeDeviceUID"));
    col.add(frame.getProperty("RemoteReplication_Label_RemoteMeLogicalVolumeID"));
    col.add(frame.getProperty("RemoteReplication_Label_RemoteMePartName"));
    col.add(frame.getProperty("RemoteReplication_Label_RemoteMeCapacity"));
    return col;
  }

  
  /**
   * Same layout as getColRemoteDisk: a blank first column, then two localized labels.
   */
  public static Vector getColRemoteMEID(MainFrame frame) {
    Vector col = new Vector();
    col.add(" ");
    col.add(frame.getProperty("RemoteReplication_Label_RemoteMeLogicalDriveID"));
    col.add(frame.getProperty("RemoteReplication_Label_RemoteMePartIdx"));
    return col;
  }

  
  /**
   * Returns the first stored argument entry whose third '/' field equals uid, already split; for
   * example "a/b/5" with uid 5 gives ["a","b","5"]. If an entry has fewer than three fields or a
   * non-numeric third field, the whole search ends with null, even when a later entry would match.
   */
  public static String[] getArgsByUid(MainFrame frame, int uid) {
    String[] arg_singl = null;
    String arg_tmp[] = frame.desk.getArgAll();
    try {
      for (int i = 0; i < arg_tmp.length; i++) {
        arg_singl = arg_tmp[i].split("[/]");
        if ((Integer.valueOf(arg_singl[2])).intValue() == uid) {
          return arg_singl;
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }
    return null;

  }
  /**
   * Resolves the remote device holding a BAT: the BAT must exist locally and be assigned remote,
   * and its host info supplies the subsystem uid. That uid selects the login arguments, and the
   * device with the same uid is then picked from the login result. Any missing step returns null.
   */
  public static Device getAssignDeviceByBATUid(MainFrame frame, long batUid) {
    Device remoteDevice = null;
    BAT currBAT = null;
    Device currentDevice = frame.getCurrentDevice().realDevice;
    currBAT = currentDevice.getBATObject(batUid);
    if (currBAT != null) {
        if (currentDevice.isVVAssignedRemote(currBAT.getBATUid())) {
            
            ExtendedHostInfo meHostInfo = currentDevice.getMeHostInfo(currBAT.getBATUid());
            
            Map deviceList = null;
            if (meHostInfo != null) {
                
                String args[] = getArgsByUid(frame, meHostInfo.getHI_subsystemUid());
                if (null != args) {
                  // The constructor takes args[0], the parsed uid, args[1] and true, in that
                  // order; deviceMgrList holds every device reached by the login.
                  deviceList = new LoginRemote(frame, args[0], Integer.valueOf(args[2]), args[1], true).deviceMgrList;
                  if(deviceList.size()!=0){
                    Iterator iterator = deviceList.values().iterator();
                    while(iterator.hasNext()) {
                      Device dev = (Device)iterator.next();
                      if (dev.uid == meHostInfo.getHI_subsystemUid()) {
                        remoteDevice = dev;
                        try {
                          // If initialization fails, the error is logged and the device is still
                          // returned, possibly only partly loaded.
                          remoteDevice.initAllData(); 
                        } catch (Exception e) {
                          Tool.printDebugMsg("initAllData ", e);
                        }
                        break;
                      }
                    }
                  }
                }
            }
        }
    }
    return remoteDevice;
  }
  
  
  
  /**
   * Only acts when the SMP has a remote counterpart. It logs into each stored remote argument set,
   * initializes every device it gets, and returns the first device that holds the other side of
   * the pair. A null result means no device matched, or the user declined the warning.
   */
  public static Device loginAndGetRemoteDevice(MainFrame frame, SMP currentSMP, boolean isShowErrMsg, boolean isNeedProgressMessage) {
    Device remoteDevice = null;
    Map deviceList = null;
    
    if (isSMPwithRemoteMe(frame, currentSMP)) {
      
      String currArg_tmp[] = frame.desk.getArgAll();
      // the first argument belongs to the current device, the rest are remote login arguments
      String[][] rString = new String[currArg_tmp.length - 1][];
      boolean isLoginRemoteDestError = false;
      try {
        for (int i = 1; i < currArg_tmp.length; i++) {
          // Each entry is split on '/' exactly as in getArgsByUid, so index 2 is the uid text.
          rString[i - 1] = currArg_tmp[i].split("[/]");
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }

      // The dialog is only made visible on request, but the progress updates at 10 and 20 are sent
      // either way.
      if (isNeedProgressMessage) {
        frame.getProgressMessage().setVisible(true);
      }

      frame.showProgressMessage(frame.getProperty("OpenDeviceInitialize"), 10);
      
      Map tempDeviceList = new HashMap();
      for (int i = 0; i < rString.length; i++) {
        // The key is the uid text, so a uid is logged into once. A failed login adds no key, so a
        // later entry with the same uid is still tried.
        if (tempDeviceList.containsKey(rString[i][2]))
          continue;
        
        try {
              deviceList = new LoginRemote(frame, rString[i][0], Integer.valueOf(rString[i][2]), rString[i][1], true).deviceMgrList;
              Iterator iterator = deviceList.values().iterator();
              while (iterator.hasNext()) {
                Device device = (Device)iterator.next();
                // Keeps only the device whose uid matches this entry; the other devices from that
                // login are dropped.
                if (device != null && device.uid == (Integer.valueOf(rString[i][2])).intValue()) {
                  tempDeviceList.put(rString[i][2], device);
                  break;
                }
              }
        } catch (Exception e) {
          Tool.printDebugMsg("Login and get data failed ", e);
        }
      }
      
      Tool.printDebugMsg("InitDeviceSwingWorker deviceList " + tempDeviceList);
      
      frame.showProgressMessage(frame.getProperty("OpenDeviceInitialize"), 20);
      
      try {
        // If no login produced a device, the error flag is set and the warning below may be shown.
        if (tempDeviceList.size() > 0) {
          Iterator iterator = tempDeviceList.values().iterator();
          while (iterator.hasNext()) {
            Device dev = (Device)iterator.next();
            try {
              dev.initAllData();
              SMP remoteSMP = null;
              // First rule: the local SMP has no destination (dstSMSUid 0), and this device holds
              // an SMP with the same uid whose destination is set. For example, local dst 0 and
              // remote dst 9 means this device is chosen.
              if (currentSMP.getDstSMSUid() == 0L && (remoteSMP = dev.getSMPObject(currentSMP.getSMPUid())) != null && remoteSMP.getDstSMSUid() != 0L) {
                
                remoteDevice = dev;
                remoteDevice.outputDataServiceInformation(); 
                // HashMap iteration order decides which of several matching devices wins.
                break;
              }
              
              // Second rule: the local SMP has both source and destination, and this device owns
              // the BAT named by the destination's affLogicalMediaId.
              if (currentSMP.getSrcSMSUid() != 0L  && currentSMP.getDstSMSUid() != 0L && dev.getBATObject(currentSMP.destinationSMS.getAffLogicalMediaId()) != null) {
                
                remoteDevice = dev;
                remoteDevice.outputDataServiceInformation(); 
                break;
              }
            } catch (Exception e) {
              // A failure on one device is logged, and the search moves on to the next device.
              Tool.printDebugMsg("", e);
            }
          }
        } else {
          isLoginRemoteDestError = true;
        }
      } catch (Exception e) {
        isLoginRemoteDestError = true;
        Tool.printDebugMsg("init device list ", e);
      }

      // The flag is set only when no device logged in or the search itself threw. Logged-in
      // devices that match neither rule return null with no dialog.
      if (isLoginRemoteDestError && isShowErrMsg) {
        if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(frame, 
            frame.getProperty("volumeCopyMirrorPane_Msg_LoginDestFailed") + " " +
             frame.getProperty("volumeCopyMirrorPane_Msg_ConfirmDeletePair") ,
          frame.getProperty("message_title_warning"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE)) {
          
          return null;
        }
      }
    }
    return remoteDevice;
  }

  
  
  
  /**
   * Looks up the stored arguments for uid, logs in, and initializes the device with that uid. Any
   * login or initialization failure returns null, and the finally block still closes the other
   * devices.
   */
  public static Device loginAndGetRemoteDevice(MainFrame frame, int uid) {
    String[] rArg_singl = null;
    rArg_singl = getArgsByUid(frame, uid);

    if (rArg_singl == null) {
      return null;
    }
    Map deviceList = null;
    Device rDev = null;

    try {
      deviceList = new LoginRemote(frame, rArg_singl[0], Integer.valueOf(rArg_singl[2]), rArg_singl[1], true).deviceMgrList;
      Iterator iterator = deviceList.values().iterator();
      while (iterator.hasNext()) {
        Device device = (Device)iterator.next();
        if (device.uid == uid) {
          rDev = device;
          // If this call throws, control goes to the catch, so the method returns null even though
          // the device was found.
          rDev.initAllData();
          break;
        }
      }
    } catch (Exception e) {
      Tool.printDebugMsg("Login and get data failed ", e);
      return null;
    } finally {
      // close every logged-in device except the requested one
      Iterator iterator = deviceList.values().iterator();
      while (iterator.hasNext()) {
        Device dev = (Device)iterator.next();
        if (dev.uid != uid) {
          try {
            dev.close();
          } catch (AgentException ae) {
            ae.printStackTrace();
          }
        }
      }
    }
    return rDev;
  }


  /**
   * Delegates to the full getMapSet, passing fixed values for every option except frame, device
   * and portMask.
   */
  public static ArrayList<ArrayList<MapEntry>> getMapSet(MainFrame frame, Device device, int portMask) {
    return getMapSet(frame,device, portMask, false, "0000000000000000", "0000000000000000", "",  0, true, 0, 0);
  }
  /**
   * Lazily creates the list once; later calls return that same instance, so clear() empties it for
   * every holder.
   */
  private static ArrayList<Channel> getMapChannels() {
    if(channels==null)
      channels= new ArrayList<Channel>();
    else
      return channels;
    return channels;
  }
  /**
   * Lazy singleton map from channel to its sorted slot-A SCSI IDs.
   */
  private static HashMap<Channel,ArrayList<Integer>> getHashSlotAChannelToSCSIIDList() {
    if(hashSlotAChannelToSCSIIDList==null)
      hashSlotAChannelToSCSIIDList= new HashMap<Channel,ArrayList<Integer>>();
    else
      return hashSlotAChannelToSCSIIDList;
    return hashSlotAChannelToSCSIIDList;
  }
  /**
   * Lazy singleton map from channel to its sorted slot-B SCSI IDs.
   */
  private static HashMap<Channel,ArrayList<Integer>> getHashSlotBChannelToSCSIIDList() {
    if(hashSlotBChannelToSCSIIDList==null)
      hashSlotBChannelToSCSIIDList= new HashMap<Channel,ArrayList<Integer>>();
    else
      return hashSlotBChannelToSCSIIDList;
    return hashSlotBChannelToSCSIIDList;
  }

  /**
   * Lazy singleton map from channel to its LUN numbers.
   */
  private static HashMap<Channel,ArrayList<Integer>> getHashChannelToLunList() {
    if(hashChannelToLunList==null)
      hashChannelToLunList= new HashMap<Channel,ArrayList<Integer>>();
    else
      return hashChannelToLunList;
    return hashChannelToLunList;
  }
  /**
   * A channel is master of its iSCSI group when it belongs to a group (index 0 or more) and no
   * channel in that group has a lower physical number. For example, with grouped channels 2 and 5,
   * channel 2 gives true and channel 5 gives false. Ungrouped or unknown channels give false.
   */
  public static boolean isChlMcsGrpMaster(Device dev, int physicalChannelNumber) {
    Channel groupHost = null;
    Channel[] chl = dev.getHostChannel();
    for (int i=0; i<chl.length; i++) {
      if (chl[i].getPhysicalChannelNumber()==physicalChannelNumber) {
        if (chl[i].getIscsiGroupIdx() >= 0) {
          groupHost = chl[i];
          break;
        }
      }
    }
    if (null != groupHost) {
      for (int i=0; i<chl.length; i++) {
        if (chl[i].getIscsiGroupIdx() == groupHost.getIscsiGroupIdx() && ((chl[i].getPhysicalChannelNumber() < physicalChannelNumber ))) {
          return false;
        }
      }
    } else {
      return false;
    }
    return true;
  }
  /**
   * Registers each MapEntry as a LUN filter bound to the BAT's uid. isSupportNewFilter selects the
   * variants that also pass actualLun, and isWildCard chooses between the plain call and the _mask
   * call. A failure on one entry is printed, and the remaining entries are still applied.
   */
  public static void mapSetProcess(Device device, BAT bat, ArrayList<MapEntry> mapResult) {
      Tool.printDebugMsg("mapSetProcess "+bat);
      Iterator iterator = mapResult.iterator();
      while(iterator.hasNext()) {
        try{
        MapEntry me = (MapEntry)iterator.next();
        System.out.println(me.toString());
        if (device.isSupportNewFilter) {
          if (me.isWildCard) {
            device.addSnapshotLunFilterNew(me.channel, me.scsiID, me.lun, me.actualLun, me.filterType, me.accessMode , bat.getBATUid(),
              me.IDMask, me.hostID, me.strName, me.priority);
          } else {
            device.addSnapshotLunFilter_maskNew(me.channel, me.scsiID, me.lun, me.actualLun, me.filterType, me.accessMode , bat.getBATUid(),
              me.IDMask, me.hostID, me.strName, me.priority);
          }
        } else {
          if (me.isWildCard) {
            device.addSnapshotLunFilter(me.channel, me.scsiID, me.lun, me.filterType, me.accessMode , bat.getBATUid(),
              me.IDMask, me.hostID, me.strName, me.priority);
          } else {
            device.addSnapshotLunFilter_mask(me.channel, me.scsiID, me.lun, me.filterType, me.accessMode , bat.getBATUid(),
              me.IDMask, me.hostID, me.strName, me.priority);
          }
        }
        }catch(Exception e){
          e.printStackTrace();
          
        }
      }
  }
  /**
   * Slot A takes its IDs from pscsiid only, sorted ascending; for example, values 3, 0, 1 give [0,
   * 1, 3].
   */
  public static ArrayList<Integer> getScsiIdListForSlotA(Channel ctemChl) {
    ArrayList list = new ArrayList();
    SCSIID[] p = new SCSIID[ctemChl.pscsiid.size()];
    SCSIID[] s = new SCSIID[ctemChl.sscsiid.size()];
    ctemChl.pscsiid.values().toArray(p);
    ctemChl.sscsiid.values().toArray(s);
    int[] tTarget = new int[p.length];
    for (int i = 0; i < p.length; i++) {
      tTarget[i] = p[i].scsiid;
    }
    Arrays.sort(tTarget);
    for (int i = 0; i < tTarget.length; i++) {
      list.add(tTarget[i]);
    }
    return list;
  }
  /**
   * Slot B takes its IDs from sscsiid only, sorted ascending.
   */
  public static ArrayList<Integer> getScsiIdListForSlotB(Channel ctemChl) {
    ArrayList list = new ArrayList();
    SCSIID[] p = new SCSIID[ctemChl.pscsiid.size()];
    SCSIID[] s = new SCSIID[ctemChl.sscsiid.size()];
    ctemChl.pscsiid.values().toArray(p);
    ctemChl.sscsiid.values().toArray(s);
    int[] tTarget = new int[s.length];
    for (int i = 0; i < s.length; i++) {
      tTarget[i] = s[i].scsiid;
    }
    Arrays.sort(tTarget);
    for (int i = 0; i < tTarget.length; i++) {
      list.add(tTarget[i]);
    }
    return list;
  }
  /**
   * Lists the LUNs 0 to getMaxSupportLun()-1; a maximum of 4 gives [0,1,2,3], and a maximum of 0
   * or less gives an empty list.
   */
  public static ArrayList<Integer> getLunListForChannel(Channel channel) {
    int start=0,end=0;
    ArrayList lunList = new ArrayList();
    start=0;
    end=channel.getMaxSupportLun()-1;
    for(int i=start;i<=end;i++) {
      lunList.add(new Integer(i));
    }
    return lunList;
  }
  
  /**
   * Rebuilds the static caches for one device. It indexes host channels by physical number and
   * walks the numbers upward from 0 until every channel is handled. It skips channels with no SCSI
   * IDs, group members that are not the master, and iSCSI channels on mixed devices.
   */
  private static void reInitChannelLunID(Device currDevice ) {
    HashMap<Integer, Channel> m= new HashMap<Integer, Channel>();
    Channel[] hostChannel= currDevice.getHostChannel();
    for(int i=0;i< hostChannel.length; i++){
      m.put(hostChannel[i].getPhysicalChannelNumber(), hostChannel[i]);
    }
    boolean b1=false,b2=false;
    Channel chl= null;
    b1= currDevice.isFibreSCSISAS();
    b2= currDevice.isISCSI();
    // b1 ends up true only when the device is both Fibre/SCSI/SAS and iSCSI; only then are iSCSI
    // channels left out.
    b1= b1&&b2;
    // csize counts channels not yet handled. A missing number only advances the counter: with
    // channels 0 and 2, number 0 leaves csize at 1, number 1 is skipped, and number 2 brings csize
    // to 0 and ends the loop.
    int csize= m.size();
    int ichlCnt= 0;
    
    // Clears the caches first, so entries from a previously processed device do not survive.
    getMapChannels().clear();
    getHashSlotAChannelToSCSIIDList().clear();
    getHashSlotBChannelToSCSIIDList().clear();
    getHashChannelToLunList().clear();
    
    while(csize>0) {
      chl= (Channel)m.get(new Integer(ichlCnt));
      if(chl==null) {
        ichlCnt++;
        
        continue;
      }
      if (chl.pscsiid.isEmpty() && chl.sscsiid.isEmpty()) {
        ichlCnt++;
        csize--;
        continue;
      }
      if (chl.getIscsiGroupIdx() >= 0 && !isChlMcsGrpMaster(currDevice, chl.getPhysicalChannelNumber())) {
        ichlCnt++;
        csize--;
        continue;
      }
      if (b1) {
        if (currDevice.isPhysicalChannelNumISCSI(chl.getPhysicalChannelNumber())) {
          ichlCnt++;
          csize--;
          continue;
        }
      }
      csize--;
      ichlCnt++;
      // Channels are added in ascending physical number, and that order is kept in the list.
      getMapChannels().add(chl);
        getHashSlotAChannelToSCSIIDList().put(chl, getScsiIdListForSlotA(chl));
        getHashSlotBChannelToSCSIIDList().put(chl, getScsiIdListForSlotB(chl));
        getHashChannelToLunList().put(chl, getLunListForChannel(chl));
    }
  }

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
/**
 * Holds no state except its static fields; every method is static and works on the Device passed
 * in, or on the current device of the MainFrame.
 */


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

/*
 * These are the Swing actions that split off and resynchronize mirrored volume pairs (SMP
 * objects). `split` locks the source volume on every host agent that can reach it, calls
 * `splitOff` on each pair, then unlocks those hosts. It finally closes and clears the outband
 * agents kept in `parent.agentListForFlush`. `sync` checks the pair, its source and target BATs,
 * license, sync count and iSNS, reaching a remote device through a login when needed. It then
 * restarts mirroring, records attributes and deletes the pair's schedules. Both methods show a
 * progress dialog on the calling thread, do the device work in a `SwingWorker`, and hide the
 * dialog again in a `finally` block.
 */
/**
 * Static helpers only; all state they share lives on the `MainFrame` passed in, notably
 * `agentListForFlush` and the progress dialog.
 */

	/**
	 * Works on exactly one selected entry; any other list size returns without a message. The rest
	 * of the method still loops over the list, so every phase also handles more than one pair.
	 */
	public static void split(MainFrame parent, ArrayList smpList) {
		if (smpList.size() != 1) {
			return;
		}
		boolean confirmOutbandFlush = false;
		for (int j = 0; j < smpList.size(); j++) {
			Object obj = smpList.get(j);
			if (obj instanceof SMP) {
				SMP smp = (SMP) obj;
				// Volume copy pairs are refused here, before any dialog or lock, and the method
				// ends.
				if (smp.isVolumeCopy()) {
					JOptionPane.showMessageDialog(parent, parent
						.getProperty("RemoteDiskPane_Msg_volumeCopySelectFirst"),
						parent.getProperty("MessageTitleInfo"),
						JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				BAT srcBAT = ((SMP) obj).device
					.getBATObject(smp.sourceSMS.getAffLogicalMediaId());
				// For a pair behind an outband agent, a source BAT whose flush information
				// attribute is empty makes the user confirm the split first. A missing source BAT
				// skips this check.
				if (!smp.device.getAgent().inband) {
					if (srcBAT != null
						&& srcBAT.getFlushInformationAttribute().equals("")) {
						confirmOutbandFlush = true;
					}
				}
			}
		}
		if (confirmOutbandFlush) {
			int reply = JOptionPane.showConfirmDialog(parent, parent
				.getProperty("message_confirmOutbandFlushVolume"), parent
				.getProperty("message_title_warning"),
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			if (reply != JOptionPane.YES_OPTION) {
				return;
			}
		}

		// The dialog is prepared here and only made visible after the worker has started, so the
		// worker's `setVisible(false)` calls can end it on any path.
		parent.showProgressMessage(parent
			.getProperty("message_SplitOffInProgress"), 10);
		(new SwingWorker() {
			public Object construct() {
				// The values of the host map become the agent list used by index `k` below. A list
				// holding a single null entry ends the worker with nothing locked or split.
				final HashMap agentList = ToolLib.getHostForFlush(parent, smpList);
				ArrayList agentListForFlush = new ArrayList(agentList
					.values());
				Tool.printDebugMsg("inband host agent List "
					+ agentListForFlush);
				if (agentListForFlush.size() == 1
					&& agentListForFlush.get(0) == null) {
					parent.getProgressMessage().setVisible(false);
					return this;
				}
				Tool.printDebugMsg("inband host agent List "
					+ agentListForFlush);
				ArrayList inbandSMPList = new ArrayList();
				ArrayList outbandSMPList = new ArrayList();
				// Pairs are split by how their own device agent connects. Inband pairs are locked
				// through the host agents from `getHostForFlush`. Outband pairs are locked through
				// agents named in their BAT flush information.
				for (int j = 0; j < smpList.size(); j++) {
					Object obj = smpList.get(j);
					if (obj instanceof SMP) {
						SMP smp = (SMP) obj;
						if (smp != null && smp.device.getAgent().inband) {
							inbandSMPList.add(smp);
						} else {
							outbandSMPList.add(smp);
						}
					}
				}

				// Row `j` follows `inbandSMPList` and column `k` follows `agentListForFlush`. With
				// 2 inband pairs and 3 hosts, the lock tokens form a 2×3 table, and the unlock
				// loop later reads it with the same indices.
				long[] inbandResultForLockVolume = new long[inbandSMPList
					.size()];
				byte[][][] inbandLockData = new byte[inbandSMPList.size()][1][];
				if (agentListForFlush != null) {
					inbandLockData = new byte[inbandSMPList.size()][agentListForFlush
						.size()][];
				}

				long[] outbandResultForLockVolume = null;
				boolean splitOk = true;
				boolean hasDest = false;
				String dispHost = "";
				try {
					// `lockVolume` returns a Vector: element 0 is a status, where -1 means
					// failure, element 1 is the lock token bytes, and element 2 is a host name for
					// display. A pair without a source SMS gets no lock.
					for (int j = 0; j < inbandSMPList.size(); j++) {
						SMP smp = (SMP) inbandSMPList.get(j);
						inbandResultForLockVolume[j] = 0;
						if (smp.sourceSMS == null) {
							inbandLockData[j][0] = null;
							continue;
						}
						smp.device.getAgent();
						if (agentListForFlush != null) {
							for (int k = 0; k < agentListForFlush.size(); k++) {
								Agent hostAgent = (Agent) agentListForFlush
									.get(k);
								BAT bat = smp.device
									.getBATObject(smp.sourceSMS
										.getAffLogicalMediaId());
								Vector result = ToolLib.lockVolume(parent,
									hostAgent, smp.getSrcSMSUid(),
									smp.sourceSMS.getLdLvId(),
									smp.sourceSMS.getPartitionTag());
								// The slot keeps only the last host's status. Any -1 from any host
								// has already cleared `splitOk`, so the final message still
								// reports the failure.
								inbandResultForLockVolume[j] = Long
									.parseLong(result.get(0).toString());
								if (inbandResultForLockVolume[j] == -1) {
									splitOk = false;
								}
								inbandLockData[j][k] = (byte[]) result
									.get(1);
								// Only the first non-empty host name is kept. `hasDest` decides
								// whether that name is appended to the completion or failure
								// message.
								if (dispHost.length() == 0) {
									dispHost = result.get(2).toString();
								}
								if (dispHost.length() != 0
									&& bat.isMapped()) {
									hasDest = true;
								}
							}
						} else {
							inbandLockData[j][0] = null;
							continue;
						}
					}
					ArrayList outbandLockData = new ArrayList();
					outbandResultForLockVolume = new long[outbandSMPList.size()];
					// Each flush information entry is split on commas, and only entries with
					// exactly three fields are used: agent key, platform code and device number.
					// Entries of any other shape keep a null token and are never unlocked later.
					for (int m = 0; m < outbandSMPList.size(); m++) {
						SMP smp = (SMP) outbandSMPList.get(m);
						BAT bat = smp.device.getBATObject(smp.sourceSMS
							.getAffLogicalMediaId());
						String[] flushRawDevice = bat.getFlushInformation();
						byte[][] lockData = new byte[flushRawDevice.length][];
						for (int j = 0; j < flushRawDevice.length; j++) {
							String flushRawDeviceInformation = flushRawDevice[j];
							String[] rawDevInfo = flushRawDeviceInformation
								.split("[,]");
							lockData[j] = null;
							if (rawDevInfo.length == 3) {
								String rawDev = rawDevInfo[2];
								// platform 0 addresses the disk as a Windows physical drive
								if (BAT.parsePlatform(rawDevInfo[1]) == 0) {
									rawDev = "\\\\.\\PhysicalDrive"
										+ rawDevInfo[2];
								}
								// The agent is looked up by the first field. When no agent is
								// registered under it, nothing is locked, and the outband login
								// string can still supply the display host name.
								Agent hostAgent = (Agent) parent.agentListForFlush
									.get(rawDevInfo[0]);
								if (hostAgent != null) {
									Vector result = ToolLib.lockVolume(parent,
										hostAgent, bat, rawDev);
									outbandResultForLockVolume[m] = Long
										.parseLong(result.get(0).toString());
									lockData[j] = (byte[]) result.get(1);
									if (outbandResultForLockVolume[m] == -1) {
										splitOk = false;
									}
									if (dispHost.length() == 0) {
										dispHost = result.get(2).toString();
									}
									if (dispHost.length() != 0
										&& bat.isMapped()) {
										hasDest = true;
									}
								} else {
									if (dispHost.length() == 0
										&& !ToolLib.getOutbandAgentLoginStr()
											.equals("")) {
										dispHost = ToolLib
											.getOutbandAgentLoginStr();
									}
									if (dispHost.length() != 0
										&& bat.isMapped()) {
										hasDest = true;
									}
								}
							}
						}
						// `outbandLockData` is indexed in the same order as `outbandSMPList`, so
						// the unlock pass can pull each pair's token array back out by `m`.
						outbandLockData.add(m, lockData);
					}

					// Every SMP in the original list is split, inband or not. A failure is logged
					// and marks the result as failed, but the loop goes on so the unlock passes
					// below still run.
					for (int i = 0; i < smpList.size(); i++) {
						Object obj = smpList.get(i);
						if (obj instanceof SMP) {
							SMP smp = (SMP) obj;
							try {
								smp.splitOff();
							} catch (Exception exceptQmgr) {
								splitOk = false;
								Tool.printDebugMsg("split-off smp failed ",
									exceptQmgr);
							}
						}
					}

					// Each host agent is unlocked in the same `k` order used for locking.
					// Exceptions are swallowed so that one unreachable host does not leave the
					// other hosts locked.
					for (int j = 0; j < inbandSMPList.size(); j++) {
						SMP smp = (SMP) inbandSMPList.get(j);
						if (agentListForFlush != null) {
							for (int k = 0; k < agentListForFlush.size(); k++) {
								Agent hostAgent = (Agent) agentListForFlush
									.get(k);
								try {
									ToolLib.unlockVolume(parent, hostAgent,
										smp.getSrcSMSUid(),
										smp.sourceSMS.getLdLvId(),
										smp.sourceSMS.getPartitionTag(),
										inbandLockData[j][k]);
								} catch (Exception exceptQmgr) {
								}
							}
						}
					}

					// The flush information is parsed again to find each agent. Unlocking passes
					// the device number as an integer rather than the device path that was built
					// for locking. Only entries that received a token are unlocked.
					for (int m = 0; m < outbandSMPList.size(); m++) {
						SMP smp = (SMP) outbandSMPList.get(m);
						BAT bat = smp.device.getBATObject(smp.sourceSMS
							.getAffLogicalMediaId());
						String[] flushRawDevice = bat.getFlushInformation();
						byte[][] lockData = (byte[][]) outbandLockData.get(m);
						for (int j = 0; j < flushRawDevice.length; j++) {
							String flushRawDeviceInformation = flushRawDevice[j];
							String[] rawDevInfo = flushRawDeviceInformation
								.split("[,]");
							Agent hostAgent = (Agent) parent.agentListForFlush
								.get(rawDevInfo[0]);
							if (hostAgent != null && lockData[j] != null) {
								try {
									ToolLib.unlockVolume(parent, hostAgent,
										bat, Integer.parseInt(rawDevInfo[2]),
										lockData[j]);
								} catch (Exception exceptQmgr) {
								}
							}
						}
					}
					// The values are copied before closing, then the map is cleared, so the next
					// split starts with no leftover outband agents.
					ArrayList outbandHostList = new ArrayList(
						parent.agentListForFlush.values());
					Iterator it = outbandHostList.iterator();
					while (it.hasNext()) {
						Agent agent = (Agent) it.next();
						try {
							agent.close();
						} catch (Exception exception) {
							Tool.printDebugMsg("Close agent failed ", exception);
						}
					}
					parent.agentListForFlush.clear();
					parent.getProgressMessage().setVisible(false);
					if (splitOk) {
						JOptionPane.showMessageDialog(parent, parent
							.getProperty("message_volumePairSplitComplete")
							+ (hasDest ? " " + dispHost : ""), parent
							.getProperty("message_title_information"),
							JOptionPane.INFORMATION_MESSAGE);
					} else {
						JOptionPane.showMessageDialog(parent, parent
							.getProperty("message_volumePairSplitFailed")
							+ (hasDest ? " " + dispHost : ""), parent
							.getProperty("message_title_error"),
							JOptionPane.ERROR_MESSAGE);
					}
				} catch (Exception exceptQmgr) {
					Tool.printDebugMsg("", exceptQmgr);
					parent.getProgressMessage().setVisible(false);
					JOptionPane.showMessageDialog(parent, parent
						.getProperty("message_volumePairSplitFailed")
						+ (hasDest ? " " + dispHost : ""), parent
						.getProperty("message_title_error"),
						JOptionPane.ERROR_MESSAGE);
					return this;
				} finally {
					parent.getProgressMessage().setVisible(false);
				}
				return this;
			}
		}).start();
		// The dialog is shown after `start()`. The worker's own calls hide it.
		parent.getProgressMessage().setVisible(true);
	}

	/**
	 * A volume copy pair is refused. A pair whose role-switch sync count is zero, or which has an
	 * async schedule, first needs the user's consent.
	 */
	public static void sync(MainFrame parent, SMP smp) {
		if (smp.isVolumeCopy()) {
			JOptionPane.showMessageDialog(parent, parent
				.getProperty("message_volumeCopySelectFirst"), parent
				.getProperty("MessageTitleInfo"),
				JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		if (smp.getRoleSwitchSyncTimes() == 0) {
			int reply = JOptionPane.showConfirmDialog(parent,
				parent.getProperty("message_ConfirmSwitchedSync"), parent
					.getProperty("message_title_warning"),
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			if (reply != JOptionPane.YES_OPTION) {
				return;
			}
		}
		// If the user agrees, the schedules found here are deleted by `delSchedule` after the sync
		// attempt.
		if (hasAsyncSchedule(parent, smp)) {
			int reply = JOptionPane.showConfirmDialog(parent, parent
				.getProperty("message_ScheduledAsync")
				+ "\n"
				+ parent.getProperty("message_ConfirmDelScheduledAsync"),
				parent.getProperty("message_title_warning"),
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			if (reply != JOptionPane.YES_OPTION) {
				return;
			}
		}

		parent.showProgressMessage(parent
			.getProperty("message_SyncIsInProgress"), 30);
		(new SwingWorker() {
			public Object construct() {
				// The async flag and schedule map are read before any command runs, so later steps
				// act on the pair's state as it was at the start.
				boolean bAsync = smp.isAsyncVolPair();
				HashMap scheduleList = ToolLib.getSMPSchedule(parent, smp
					.getSMPUid());
				try {
					Device remoteDev = smp.device;
					// If the destination or source SMS is missing, the media id stays 0 for the
					// BAT lookup.
					long mediaId = 0;
					long deMediaId = 0;
					if (smp.destinationSMS != null) {
						mediaId = smp.destinationSMS.getAffLogicalMediaId();
					}
					if (smp.sourceSMS != null) {
						deMediaId = smp.sourceSMS.getAffLogicalMediaId();
					}
					BAT bat = smp.device.getBATObject(mediaId);
					BAT srcBat = smp.device.getBATObject(deMediaId);
					// `canDoOp` result 4 shows the source-shutdown message and 18 shows the
					// already-switched message. Both stop before any device is changed.
					int canDoOp = smp.canDoOp("reSync");
					if (canDoOp == 4) {
						parent.getProgressMessage().setVisible(false);
						JOptionPane.showMessageDialog(parent, parent
							.getProperty("message_SrcShutdownCannotSync"),
							parent.getProperty("message_title_warning"),
							JOptionPane.WARNING_MESSAGE);
						return this;
					} else if (canDoOp == 18) {
						parent.getProgressMessage().setVisible(false);
						JOptionPane.showMessageDialog(parent, parent
							.getProperty("message_SwitchedWantToSyncAgain"),
							parent.getProperty("message_title_error"),
							JOptionPane.ERROR_MESSAGE);
						return this;
					}
					// For a pair that involves a remote device, the destination BAT is taken from
					// the logged-in remote device. When the destination SMS is unknown locally,
					// the remote copy of the same SMP uid supplies it. A failed login stops with
					// an error.
					if (ToolLib.isSMPwithRemoteMe(parent, smp)) {
						remoteDev = ToolLib.loginAndGetRemoteDevice(parent,
							smp, false, true);
						if (remoteDev != null) {
							if (smp.destinationSMS != null) {
								bat = remoteDev.getBATObject(smp.destinationSMS
									.getAffLogicalMediaId());

							} else {
								SMP remoteSMP = remoteDev.getSMPObject(smp
									.getSMPUid());
								bat = remoteDev
									.getBATObject(remoteSMP.destinationSMS
										.getAffLogicalMediaId());
							}
						} else {
							parent.getProgressMessage().setVisible(false);
							JOptionPane.showMessageDialog(parent, parent
								.getProperty("message_CannotAsyncNotConnectedTarget"),
								parent.getProperty("message_title_error"),
								JOptionPane.ERROR_MESSAGE);
							return this;
						}
					}

					parent.showProgressMessage(parent
						.getProperty("message_SyncIsInProgress"), 50);
					// The target is rejected, in this order, when it is mapped, when its owning
					// SAS is shut down, or when the source BAT is larger than the destination BAT.
					if (bat != null && bat.isMapped()) {
						parent.getProgressMessage().setVisible(false);
						JOptionPane.showMessageDialog(parent, parent
							.getProperty("message_DestSMSMapped"), parent
							.getProperty("message_title_warning"),
							JOptionPane.WARNING_MESSAGE);
						return this;
					} else if (bat != null && bat.getOwnSAS().isLDLVShutdown()) {
						parent.getProgressMessage().setVisible(false);
						JOptionPane.showMessageDialog(parent, parent
							.getProperty("message_TargetShutdownCannotSync"),
							parent.getProperty("message_title_warning"),
							JOptionPane.WARNING_MESSAGE);
						return this;
					} else if (srcBat.getSize() > bat.getSize()) {
						parent.getProgressMessage().setVisible(false);
						JOptionPane.showMessageDialog(parent, parent
							.getProperty("message_SrcSMSSizeTooLarge"), parent
							.getProperty("message_title_warning"),
							JOptionPane.WARNING_MESSAGE);
						return this;
					}
					boolean bCannotCont = false;
					// The last argument is true when the remote device differs from the pair's own
					// device, and it also picks which license message is shown.
					if (!canCreateSyncVM(parent, remoteDev,
						smp.device.uid != remoteDev.uid)) {
						bCannotCont = true;
					}
					if (bCannotCont) {
						JOptionPane
							.showMessageDialog(
								parent,
								smp.device.uid != remoteDev.uid ? parent
									.getProperty("message_addPoolFailed_License_Single")
									: parent
										.getProperty("message_addPoolFailed_License_Expired"),
								parent.getProperty("message_title_error"),
								JOptionPane.ERROR_MESSAGE);
						return this;
					}
					if (smp.isAsyncVolPair()
						&& !checkSyncCount(parent, deMediaId,
							smp.device.uid != remoteDev.uid)) {
						return this;
					}
					if (!checkAndAssignISNS(parent, smp.device, remoteDev, true)) {
						return this;
					}

					boolean bSyncErr = false;
					if (ToolLib.isSMPwithRemoteMe(parent, smp)) {
						// A pair linked to a remote device may get its broken pair reassigned
						// here. If the destination SMS uid is still 0 afterwards, the sync stops.
						checkAndReassignBrokenPair(smp, remoteDev);
					}

					if (smp.getDstSMSUid() == 0) {
						// broken pair
						parent.getProgressMessage().setVisible(false);
						JOptionPane.showMessageDialog(parent, parent
							.getProperty("message_brokenPairNotRecovered"),
							parent.getProperty("message_title_warning"),
							JOptionPane.WARNING_MESSAGE);
						return this;
					}

					parent.showProgressMessage(parent
						.getProperty("message_SyncIsInProgress"), 80);
					try {
						// Only volume-mirror pairs are resynced. A synchronous pair is resynced
						// only while split. An async pair is paused and then resynced with `true`,
						// but only when its last sync has completed and none is running. In every
						// other case no command is sent and no error is recorded.
						if (smp.isVolumeMirror()) {
							if (!smp.isAsyncVolPair()) {

								if (smp.isVolSplit()) {
									smp.reSync();
								}
							} else {
								if (smp.syncComplete()) {
									if (!smp.syncIsInProgress()) {
										smp.pauseSync();
										smp.reSync(true);
									}
								}
							}
						}
					} catch (Exception exceptQmgr) {
						Tool.printDebugMsg("sync smp command failed ",
							exceptQmgr);
						bSyncErr = true;
					}

					// After an async pair has synced without error, its BAS/BAT objects are
					// removed through `delAllBasBatForAsync`.
					if (bAsync && !bSyncErr) {
						ToolLib.delAllBasBatForAsync(parent, smp, remoteDev);
					}
					parent.showProgressMessage(parent
						.getProperty("message_SyncIsInProgress"), 90);
					if (!bSyncErr) {
						// Attribute slot 9 gets a label built from the SMP id. Slot 21 gets the
						// remote device uid only when it differs from the recorded destination
						// subsystem uid.
						smp.setAttribute(
							dataServiceCode.virtualObjAttribute[9],
							"VolMirror Sync:" + smp.getSMPIdString());

						if (smp.getDstSMSSubsytemUid() != remoteDev.uid) {
							smp
								.setAttribute(
									dataServiceCode.virtualObjAttribute[21],
									String.valueOf(remoteDev.uid));
						}
					}
					// Only a separately logged-in remote device is closed. The pair's own device
					// stays open.
					if (remoteDev != null && smp.device.uid != remoteDev.uid) {
						try {
							remoteDev.forceClose();
						} catch (Exception exceptQmgr) {
							Tool.printDebugMsg("close device failed ",
								exceptQmgr);
						}
					}
					// The panes are refreshed and the schedules deleted even when the sync command
					// failed. The error dialog follows afterwards.
					parent.volumeCopyMirrorPane.initDetail();
					parent.remoteReplicationPane.initDetail();
					ToolLib.delSchedule(parent, scheduleList);
					parent.getSchedulerPanel().refresh(false);

					if (bSyncErr) {
						JOptionPane
							.showMessageDialog(
								parent,
								parent
									.getProperty("volumeCopyMirrorPane_Msg_StartSyncFailed")
									+ " !",
								parent.getProperty("MessageTitleError"),
								JOptionPane.ERROR_MESSAGE);
					}
				} catch (Exception exceptQmgr) {
					parent.getProgressMessage().setVisible(false);
					Tool.printDebugMsg("sync smp failed ", exceptQmgr);
					JOptionPane
						.showMessageDialog(
							parent,
							parent
								.getProperty("volumeCopyMirrorPane_Msg_StartSyncFailed")
								+ " !",
							parent.getProperty("MessageTitleError"),
							JOptionPane.ERROR_MESSAGE);
					return this;
				} finally {
					parent.getProgressMessage().setVisible(false);
				}
				return this;
			}
		}).start();
		parent.getProgressMessage().setVisible(true);
	}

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
/**
 * Holds static helpers only; the shown method keeps no state in fields and passes everything
 * through its parameters and locals.
 */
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

/*
 * Swing-side helpers that drive replication and volume operations on a storage Device and report
 * the outcome through MainFrame dialogs and its progress message. Each routine sends requests
 * through the device objects and then polls them with sleeps until the device reports that the
 * operation has finished. Role switching runs on a SwingWorker and may log into a remote device so
 * it can move volume assignments before switching the pair. Rollback deletes the listed objects,
 * builds a new copy pair from the volume's SMS objects and starts the copy. Every exit path hides
 * the progress message that the caller made visible.
 */
    

    
    /**
     * The constructor resets the shared percentage to 0, so a 100 left by an earlier deletion does
     * not end the watch at once.
     */
    static class DeleteMultipleBATThread extends Thread {
    
    	MainFrame parent = null;
    	Device device = null;
    	
    	DeleteMultipleBATThread(MainFrame ourParent, Device device ) {
    		super("DeleteMultipleBATThread");
    		this.parent= ourParent;
    		this.device = device;   
    		
    		/**
    		 * For Del Mutil BATs
    		 */
    		device.setDelMultiplePercentComplete(0);
    	}
    	
    	
    	public void run() {
            int percentageComplete = 0;
            final int INITIAL_SLEEP_TIME = 1500;
            int sleepTime =INITIAL_SLEEP_TIME;
            
            // Polls every 1500 ms and exits only when the value is exactly 100; a value that stops
            // short keeps the thread looping, and interrupts are ignored.
            while (percentageComplete != 100) {
            	
            	try {
            		
	            	Thread.sleep(sleepTime);
	            	
            	} catch (Exception ex) {
            		
            	}
            	/*
            	 * update Percentage Complete
            	 */
            	percentageComplete = device.getDelMultiplePercentComplete();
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

/*
 * Creates storage objects on a Device through polling steps: a BAS/BAT pair for a virtual volume,
 * a SAS over a single-partition logical drive, and the container, SAS and SMS that join a virtual
 * volume to a local or remote side. Each step issues a create call, then sleeps and calls an
 * update or refresh method until the object's create/delete state leaves its pending value. Later
 * steps take the uid of the object the step before finished, so the order of calls matters. An
 * EIException with status 1 is shown as an operation-in-progress dialog and the flow carries on.
 * Other failures end the method with null, false or a negative stage code.
 */

    /**
     * Matches an entry on its first three comma-separated fields only; later fields are ignored.
     * For example, "a,b,c,x" matches {"a","b","c"}. Every stored entry must split into at least
     * three fields, and newItem must have at least three elements, or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public static boolean checkIfFlushDataExist(BAT currentBat,String[] newItem)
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

/*
 * Creates and deletes storage objects on a Device (SAS, BAS, BAT, SMS and SMP) for the manager's
 * GUI, and removes the schedules tied to them. Creation helpers send a create request, then block
 * and poll the refreshed object until its create/delete state settles. Deletion helpers repeat
 * delMe while the device answers with EIException status 1, optionally poll until the object stops
 * deleting, and then post a notifyOperation to the MainFrame. deleteVV and delSMPAndSMSProcess
 * call these helpers in dependency order, and schedules are matched by parsing each Schedule's
 * targetAuth.pwd as numeric UIDs.
 */
/**
 * Holds only static methods and no fields, so the only state callers share is the Device,
 * MainFrame and data objects they pass in.
 */
	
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
                                .replace("#VVID#", vvObj.getName().length() == 0 ? "" : "\"" + vvObj.getName() + "\""),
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
						mainframe.volumeCopyMirrorPane.initValue();
						mainframe.remoteReplicationPane.initValue();
						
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
/**
 * A class that sets up helper methods 
 *
 */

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
			if (ldList.size() > 0) // a pool of one LD has nothing to add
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
            if (devList.containsKey(Integer.valueOf(rhostInfo[i][2])))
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
/**
 * Holds no state; each method works only on the Device objects passed in and the data cached in
 * their dataManager.
 */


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

/*
 * Static helpers that drive storage objects on Device instances through multi-step operations.
 * They cover assigning a volume to another device and waiting for it to appear, re-establishing a
 * pair whose destination SMS is gone, adding an element to a pool, sizing a pool, tearing a pool
 * down with everything that depends on it, and releasing logical-drive assignments. Each helper
 * issues commands on a Device, then refreshes that Device's cached object lists and reads them
 * again, so lookups depend on the refresh calls running first. Long waits are fixed polling loops
 * that call Thread.sleep on the calling thread. Teardown runs in dependency order: pairs and their
 * SMS objects first, then SAS, BAT and BAS objects, with most failures logged and skipped rather
 * than rethrown.
 */
/**
 * Holds only static methods and no fields, so all state lives in the Device and pool objects
 * passed in.
 */

    /**
     * Assigns the BAT with uid volUid on destDev to device, then polls device for up to five
     * minutes until the matching remote media extent appears and, when sasUid is nonzero, until
     * that SAS is online. It returns 0 early, changing nothing, when either device is null, the
     * BAT is missing, both are the same device, either device lacks media extent access, or the
     * BAT is already assigned remotely. Example: a nonzero sasUid whose SAS stays offline gives
     * -1, and if the remote extent is also absent the later check overwrites that with -2.
     */
    public static int assignBATToRemote(Device device, Device destDev, long volUid, long sasUid) {
            //return -1, SAS did not come online
            //return -2, rVV/bVV can't create at target
            //return 0, succ
            if ((device == null) || (destDev == null)) {
                return 0;
            }

            Tool.printDebugMsg("Device " + destDev.uid + " assign to " + device.uid);

            BAT vv = destDev.getBATObject(volUid);
            if ((vv == null) || (device.uid == destDev.uid))
                return 0;

            if ((!device.supportMediaExtentAccess) || (!destDev.supportMediaExtentAccess)) {
                return 0;
            }

            if (destDev.isVVAssignedRemote(vv.getBATUid()))
                return 0;
            try {
                // Media extent ids are refreshed before they are read; a failure is only logged,
                // and the loop below then works on whatever ids are already cached.
                destDev.initAllMediaExtentId();
            } catch (Exception e) {
                Tool.printDebugMsg("Init All MediaExtentId fail ", e);
            }
            // The type-42 objects of destDev are read below as MediaExtentId entries; the type-20
            // list is only logged.
            ArrayList meIds = destDev.dataManager.getEIObjects(42);
            Tool.printDebugMsg("SASs " + new ArrayList(vv.device.dataManager.getEIObjects(20)));
            Tool.printDebugMsg("SAS created by BAT " +
                Long.toHexString(sasUid).toUpperCase());
            // Every id whose volume id equals the BAT uid gets its host info set toward device, so
            // a BAT with several ids is assigned once per id; a failure on one id is logged and
            // the others still run.
            for(int i = 0; i < meIds.size(); i++) {
                MediaExtentId meId = (MediaExtentId)meIds.get(i);
                Tool.printDebugMsg("meId.getSubsystemUid() " +
                        meId.getSubsystemUid());
                Tool.printDebugMsg("meId.getMediaExtentVolumeId() " +
                        meId.getMediaExtentVolumeId());
                if(meId.getMediaExtentVolumeId() == vv.getBATUid()) {
                    try{
                        byte[][] ip = null;
                        // The host channel IP list of device is sent only when checkAssignForIscsi
                        // returns true; otherwise null is passed.
                        if(checkAssignForIscsi(device,destDev))
                            ip = device.getHostChlIpAddress();
                        destDev.setMediaExtendedHostInfo(
                                meId.source, // source
                                device.uid, // destination
                                ip, // assign for iscsi, set dst host listen ip address.
                                null);
                        Tool.printDebugMsg("Set Media Extent host info command successfully .");
                    } catch (Exception e) {
                        Tool.printDebugMsg("Assign VV failed ", e);
                    }
                }
            }
            // A budget of 300000 ms polled every 10000 ms, which allows at most 30 sleeps.
            int timeOut =5*60000;
            long period = 10000;
            SAS sas = null;
            RemoteMediaExtent remoteME = null;

            // The exit conditions are tested before each sleep. With sasUid 0 only the remote
            // extent is needed, and it is checked at once; with a nonzero sasUid, sas starts null,
            // so at least one sleep and refresh always happens.
            while (true) {
                if ((sasUid != 0L)
                        && (sas != null)
                        && (sas.isOnline())
                        && ((remoteME = device.getRemoteMeByAffId(volUid)) != null)) {
                    break;
                }
                if ((sasUid == 0L)
                        && ((remoteME = device.getRemoteMeByAffId(volUid)) != null)) {
                    break;
                }
                try {
                    try {
                        Thread.sleep(period);
                    } catch (Exception e) {
                    }
                    // Remote extents are reloaded each round so getRemoteMeByAffId can see new
                    // ones; SASs are reloaded only when one is awaited.
                    device.initRemoteMediaExtents();

                    Tool.printDebugMsg("SAS created by BAT " +
                        Long.toHexString(sasUid).toUpperCase());

                    if (sasUid != 0L) {
                        device.initAllSASs();
                        sas = device.getSASObject(sasUid);
                    }

                    Tool.printDebugMsg("Device " + device.uid + ", Polling SAS " + sas + ", time " + timeOut);
                } catch (Exception e) {
                    Tool.printDebugMsg("Device " + device.uid + ", Polling SAS ", e);
                } finally {
                    // The decrement sits in finally so that a failing refresh still uses up time
                    // and the loop always ends.
                    timeOut -= period;
                }

                if ((timeOut) <= 0) {
                    break;
                }
            }

            // The final state of destDev's extent identifiers and host infos and of device's media
            // extents is logged for diagnosis only.
            Tool.printDebugMsg("Device: " + destDev.uid + ", MEDIA_EXTENT_IDENTIFIER " +
                    new ArrayList(
                    destDev.dataManager.getEIObjects(42)));
            Tool.printDebugMsg("Device: " + destDev.uid + ", MEDIA_EXTENT_HOST_INFO " +
                    new ArrayList(
                    destDev.dataManager.getEIObjects(43)));
            Tool.printDebugMsg("Device: " + device.uid + ", MEDIA_EXTENT " +
                    new ArrayList(
                    device.dataManager.getEIObjects(41)));

            int ret = 0;
            // The results are checked in this order, so -2 for a missing remote extent replaces -1
            // for an absent or offline SAS.
            if (sasUid != 0L) {
                if ((sas == null) || (sas != null && sas.isOnline() == false)) {
                    ret = -1;
                    Tool.printDebugMsg("Polling sas failed, ret " + ret);
                }
            }

            if (remoteME == null) {
                ret = -2;
                Tool.printDebugMsg("Polling rVV failed, ret " + ret);
            }

            return ret;
    }

    /**
     * Moves the source-side volume of smp from its own device to tgtDev, then waits for tgtDev's
     * copy of the pair to report both source and destination SMS uids. It returns 0 with no action
     * when smp still has a destination SMS or tgtDev is null; otherwise smp.sourceSMS must be
     * non-null. It also returns 0 when tgtDev has no SMP with the same uid.
     */
    public static int reverseAssignBrokenPair(MainFrame mwin, SMP smp, Device tgtDev) {
        int ret = 0;
        if ((smp.destinationSMS != null) || (tgtDev == null)) {
            return ret;
        }

        long pairId = smp.getDstSMSSubsytemUid();

        Device device = smp.device;
        SMP tgtSMP = tgtDev.getSMPObject(smp.getSMPUid());
        if (tgtSMP != null) {

            BAT srcBat = smp.device.getBATObject(smp.sourceSMS.getAffLogicalMediaId());

            // The remote assignment runs only if unAssignVV returns 0; its result becomes ret,
            // though the polling below can still change it to -1.
            if (unAssignVV(mwin, null, device, smp.sourceSMS.getAffLogicalMediaId(), true, true) == 0) {
                ret = assignVVToRemote(tgtDev, device, smp.sourceSMS.getAffLogicalMediaId(), 0);
            }

            // Same 300000 ms budget and 10000 ms period as the assignment polling, so tgtSMP is
            // refreshed at most 30 times.
            long timeOut =5*60000;
            long period = 10000;

            while (true) {
                if ((tgtSMP != null) && (tgtSMP.getSrcSMSUid() != 0L)
                        && (tgtSMP.getDstSMSUid() != 0L)) {
                    break;
                }
                try {
                    try {
                        Thread.sleep(period);
                    } catch (Exception e) {
                    }
                    // tgtSMP is passed to updateSMP each round, and its uids are tested again at
                    // the top of the next round.
                    tgtDev.updateSMP(tgtSMP);


                    Tool.printDebugMsg("Polling SMP " + tgtSMP + ", time " + timeOut);
                } catch (Exception e) {
                    Tool.printDebugMsg("Polling SMP ", e);
                } finally {
                    timeOut -= period;
                }

                if ((timeOut) <= 0) {
                    break;
                }
            }

            // If either uid is still 0 after the time runs out, the result is -1 whatever the
            // assignment returned.
            if ((tgtSMP.getSrcSMSUid() == 0L)
                    || (tgtSMP.getDstSMSUid() == 0L)) {
                ret = -1;
                Tool.printDebugMsg("Target side SMP polling fail " + tgtSMP);
            }
        }
        return ret;
    }

    /**
     * Adds one element to sas, either a remote media extent or partition partIdx of ld; the remote
     * extent wins when both are given. It then waits while the new element reports create state 0
     * and less than 100 percent complete. It returns sas on success and null on any exception,
     * including a SAS that stays offline.
     */
    private static SAS expandPoolByLdOrRemoteMediaExtent(SAS sas, LogicalDrive ld,
            int partIdx, RemoteMediaExtent reME) {
        try {
            Device device = sas.device;
            SASMediaExtent me = null;
            int timeout = 180 * 1000;

            if (reME != null) {
                me = device.setSASExtendFromRemoteMe(sas.getSASUid(),
                    reME.getLogicalVolumeID(), reME.getPartIdx(),
                    0, reME.getCapacity());
            } else if ((ld != null) && (partIdx >= 0)) {
                long partStartingOffset = ld.partitionData[partIdx][0];
                // Column 1 of the partition row is used as the element size, and the element is
                // requested with offset 0.
                long partSize = ld.partitionData[partIdx][1];
                Tool.printDebugMsg("[Debug] ToolLib.expandPoolByLdOrRemoteMediaExtent(): partag="
                        + ld.partIdx2partTag(partIdx) + ",mesize=" + partSize + ",ldID=" + ld.getLogicalDriveID());
                me = device.setSASExtend(sas.getSASUid(),
                    0, ld.getLogicalDriveID(), ld.partIdx2partTag(partIdx), 0, 0,
                    0, partSize);
            }

            // No waiting happens when the command returns null or an offline element; sas is still
            // returned.
            if ((me != null) && (me.isOnline())) {
                while ((me.getCreateDeleteState() == 0)
                     && (me.getCompletePercentage() < 100)) {
                    Thread.sleep(1000);
                    me.refreshData();

                    // One 180000 ms budget is shared by all progress rounds because timeout is
                    // never reset. Each offline reading costs 30000 ms, so six offline readings in
                    // total use it up, and the next offline reading throws "Add element fail",
                    // which turns into a null return.
                    while (true) {
                       Tool.printDebugMsg("Polling SAS if online, timeout" + timeout);
                       sas.refreshData();

                       if (sas.isOnline() == false) {
                            try {
                                Thread.sleep(30000);
                                timeout -= 30000;
                            } catch (Exception e) {
                            }

                           if (timeout > 0) {
                               continue;
                           }
                       }

                       if (sas.isOnline() == false) {
                           throw new Exception("Add element fail");
                       } else {
                           break;
                       }
                    }
                }
            }

            return sas;
        } catch (Exception e) {
        	e.printStackTrace();
            Tool.printDebugMsg("Add Pool element fail ", e);
            return null;
        }
    }

    public static long getVirtualLVExpandableSize(MainFrame mwin, SAS pool) {
        // expandable size is the minimum, over the pool's lds, of the space behind the last SAS partition;
        // an offline ld, a mirror ld or an ld whose last partition belongs to a SAS gives 0
        if (pool == null) {
            return 0;
        }
        Device dev = pool.device;
        long size = -1;
        ArrayList<LogicalDrive> lds = pool.getBelongLds();
        LogicalDrive ld;
        for (int i = 0; i < lds.size(); i++) {
            ld = lds.get(i);
            if (ld.isOffLine()) {
                return 0;
            }
            if (ld.getRaidLevel() == 1) {
                return 0;
            } else {
                if (dev.isSASPartition(ld.getLogicalDriveID(), ld.getPartitionCount() - 1)) {
                    return 0;
                }
                // firstLdLvIndex ends one past the highest SAS partition. Example: four partitions
                // with SAS at 0 and 1 gives a start of 2, and the sizes of 2 and 3 are summed. An
                // ld with no SAS partition keeps MAX_VALUE, so the sum loop never runs and that ld
                // contributes 0.
                int firstLdLvIndex = Integer.MAX_VALUE;
                for (int j = 0; j < ld.getPartitionCount(); j++) {
                    if (dev.isSASPartition(ld.getLogicalDriveID(),j)) {
                        firstLdLvIndex = j + 1;
                    }
                }
                long tempSize = 0;
                for (int j = firstLdLvIndex; j < ld.getPartitionCount(); j++) {
                    tempSize += dev.getSizeByLdLvId(ld.getLogicalDriveID(), j);
                }
                // A size of -1 means no ld has been measured yet, so the first sum is taken and
                // later sums can only lower it. With no lds, size stays -1 and is clamped to 0
                // below.
                if (size == -1) {
                    size = tempSize;
                } else {
                    if (tempSize < size) {
                        size = tempSize;
                    }
                }
            }

        }
        if (size < 0) {
            size = 0;
        }
        return size;
    }

    /**
     * Calls deleteVV on each BAT the pool lists as a virtual volume. The first exception stops the
     * loop and returns false, leaving the later BATs in place; a null pool also returns false.
     */
    public static boolean delVirtualLVPartitions(MainFrame mwin, SAS pool) {
        if (pool == null) return false;
        ArrayList<BAT> bVVs = pool.getBelongVirtualVol();
        BAT bat = null;
        try {
            for (int i = 0; i < bVVs.size(); i++) {
                bat = (BAT)bVVs.get(i);
                deleteVV(mwin, bat, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Removes everything that hangs off pool in dependency order and reports whether the pool may
     * then be deleted. pool must be non-null because its device is read first. It returns false if
     * a step outside the per-object try blocks throws, or if canDoOp still reports volumes.
     */
    public static boolean delPoolBelongObjProcess(MainFrame mwin, SAS pool) {
        boolean ret = true;
        Device device = pool.device;

        // update BAS/BAT/SAS/aVV
        try {
            // The pool's device caches and the current device's dummy objects are refreshed; a
            // failure is printed, and deletion goes on with the old lists.
            device.initAllSASAndBASAndBAT();
            mwin.getCurrentDevice().initDummySAS();
            mwin.getCurrentDevice().initDummyBAS();
            mwin.getCurrentDevice().initDummyBAT();
        } catch (Exception e) {
        	e.printStackTrace();
        }
        // update finish
        try {
            //first delete SMPs
            ArrayList belongsSMPs = pool.getBelongSMP();
            // Virtual pairs whose source and destination BATs are each a virtual snapshot, a
            // virtual volume or an async BAT are skipped. All other pairs go through
            // delSMPProcess, and errors are ignored.
            for (int i = 0; i < belongsSMPs.size(); i++) {
                SMP smp = (SMP)belongsSMPs.get(i);
                BAT srcBAT = null, dstBAT = null;
                if (smp.sourceSMS != null) {
                    srcBAT = device.getBATObject(smp.sourceSMS.getAffLogicalMediaId());
                }
                if (smp.destinationSMS != null) {
                    dstBAT = device.getBATObject(smp.destinationSMS.getAffLogicalMediaId());
                }
                // virtual pair with both BATs present
                if ((smp.sourceSMS != null) && (smp.destinationSMS != null) &&
                        (smp.getVirtualPairAttribute() != null) && (smp.getVirtualPairAttribute().length() != 0)
                        && (srcBAT != null) && (dstBAT != null)) {
                    // source side may be snapshot, but target not snapshot, or vise verse,
                    // so need check source and target sms separately
                    if (((srcBAT == null) || ((srcBAT != null) && ((srcBAT.isVirtualSnapshot()) || (srcBAT.isVirtualVolume()) || (srcBAT.isBATForAsync())))) &&
                            ((dstBAT == null) || ((dstBAT != null) && ((dstBAT.isVirtualSnapshot()) || (dstBAT.isVirtualVolume()) || (dstBAT.isBATForAsync()))))) {
                        continue;
                    }
                }
                try {
                    delSMPProcess(mwin, smp);
                } catch (Exception e) {                    
                }
            }
            //delete zombie SMSs
            ArrayList belongsSMSs = pool.getBelongSMS();
            for (int i = 0; i < belongsSMSs.size(); i++) {
                SMS sms = (SMS)belongsSMSs.get(i);
                //meaning this is a zombie SMS, which not exists any SAS
                if ((sms.getSASUid() == 0) || (sms.isMountFailed() == true)
                    || (sms.getAffLogicalMediaId() == 0) || (sms.getSMP() == null)) {
                    try {
                        sms.delMe();
                    } catch (Exception e) {                        
                    }
                }
            }
            // then delete the remaining pairs and their SMSs
            ArrayList bats = new ArrayList(pool.getBelongBAT());
            ArrayList sass = new ArrayList(pool.getBelongSAS());
            ArrayList smps = new ArrayList(pool.getBelongSMP());
            for (int i = 0; i < smps.size(); i++) {
                SMP smp = (SMP)smps.get(i);
                if (smp != null) {
                    try {
                        delSMPProcess(mwin, smp);
                    } catch (Exception e) {
                    }
                    SMS srcSMS = smp.sourceSMS;
                    SMS tgtSMS = smp.destinationSMS;
                    if (srcSMS != null) {
                        try {
                            srcSMS.delMe();
                        } catch (Exception e) {
                        }
                    }
                    if (tgtSMS != null) {
                        try {
                            tgtSMS.delMe();
                        } catch (Exception e) {
                        }
                    }
                }
            }

            // For each SAS, the BAT found through pool.getOwnBATBySASMe is handled first when it
            // is not a virtual volume: its remote host info and that of its own virtual volume are
            // cleared, and it is deleted together with its BAS unless that BAS is for a virtual
            // volume. The SAS is then deleted. Exceptions here are not caught locally, so they end
            // the whole teardown with ret false.
            for (int i = 0; i < sass.size(); i++) {
                SAS sas = (SAS)sass.get(i);
                BAT bSVv = null;
                BAT bVV = null;
                BAT bAVV = null;
                if ((bSVv = pool.getOwnBATBySASMe()) != null) {
                    if (bSVv.isVirtualVolume() == false) {                        
                        BAS bas = bSVv.getOwnBAS();
                        BAT bvvs = bSVv.getOwnVirtualVol();
                        // clear assignment
                        ArrayList mes = pool.device.dataManager.getEIObjects(42);
                        MediaExtentId me;
                        for (int n = 0; n < mes.size(); n++) {
                            me = (MediaExtentId)mes.get(n);
                            // only unassign the bVV if it is assigned remotely
                            if (pool.device.isVVAssignedRemote(bSVv.getBATUid())
                                    && (me.getMediaExtentVolumeId() == bSVv.getBATUid())) {
                                pool.device.unSetMediaExtendedHostInfo(me.source);
                            }
                            // also unassign the own virtual volume if it is assigned remotely
                            if ((bvvs != null)
                                && pool.device.isVVAssignedRemote(bvvs.getBATUid())
                                && (me.getMediaExtentVolumeId() == bvvs.getBATUid())) {
                                pool.device.unSetMediaExtendedHostInfo(me.source);
                            }
                        }

                        delBATProcess(mwin, bSVv);
                        if ((bas != null) && (bas.isBASForVirtualVolume() == false)) {
                            delBASProcess(mwin, bas);
                        }
                    }
                }
                sas.delMe();
            }
            // delete BATs; virtual snapshots, virtual volumes and async BATs are kept
            for (int i = 0; i < bats.size(); i++) {
                BAT bat = (BAT)bats.get(i);
                BAS bas = bat.getOwnBAS();
                // use Belong to incorporate own to consider Virtual Pair's Target aVV
                ArrayList belongBas = bat.getBelongBASs();
                Tool.printDebugMsg("belongbas " + belongBas);
                if ((bat.isVirtualSnapshot() == false) && (bat.isVirtualVolume() == false) && (bat.isBATForAsync() == false)) {
                    // A BAT with no BAS, or one that isVirtualVolumeByBASMediaId marks, first has
                    // every BAS from getBelongBASs deleted along with all BATs belonging to each
                    // BAS. Every BAT is then unassigned if it is assigned remotely, and deleted.
                    if ((bas == null) || ((bas != null) && (bat.isVirtualVolumeByBASMediaId()))) {
                        for (int n = 0; n < belongBas.size(); n++) {
                            BAS bas0 = (BAS)belongBas.get(n);

                            // A copy is taken so that deleting BATs cannot change the list being
                            // walked.
                            ArrayList batBelong = new ArrayList(bas0.getBelongBAT());
                            Tool.printDebugMsg("batBelong BAS " + batBelong);
                            for (int m = 0; m < batBelong.size(); m++) {
                                BAT bat0 = (BAT)batBelong.get(m);
                                delBATProcess(mwin, bat0);
                            }
                            delBASProcess(mwin, bas0);
                        }

                        if (bat.device.isVVAssignedRemote(bat.getBATUid())) {
                            unAssignVV(mwin, null, bat.device, bat.getBATUid(), true, false);
                        }
                        delBATProcess(mwin, bat);
                    } else {
                        if (bat.device.isVVAssignedRemote(bat.getBATUid())) {
                            unAssignVV(mwin, null, bat.device, bat.getBATUid(), true, false);
                        }
                        delBATProcess(mwin, bat);
                    }
                }
            }
            // The remaining BASs are deleted last; the BATs that belong to each one are only
            // logged.
            ArrayList basbelong = new ArrayList(pool.getBelongBAS());
            for (int i = 0; i < basbelong.size(); i++) {
                BAS tbas = (BAS)basbelong.get(i);
                ArrayList batbelongtbas = new ArrayList(tbas.getBelongBAT());
                Tool.printDebugMsg("bats belong bas " + batbelongtbas);
                delBASProcess(mwin, tbas);
            }
        } catch (Exception e) {
            Tool.printDebugMsg("Garbage collection fail", e);
            ret = false;
            e.printStackTrace();
        }

        // canDoOp(OP_DELETE) decides the final result. Only STATUS_HAS_VOLUMES turns ret into
        // false; any other non-OK status leaves ret as it was.
        int status = SAS.STATUS_OK;
        if (pool != null) {
            status = pool.canDoOp(SAS.OP_DELETE);
            if ((status != SAS.STATUS_OK) && (status == SAS.STATUS_HAS_VOLUMES)) {
                Tool.printDebugMsg("Del Pool belong BASs " + pool.getBelongBAS());
                Tool.printDebugMsg("Del Pool belong VVs " + pool.getBelongBASforVirtualVol());
                Tool.printDebugMsg("Del Pool belong SMSs " + pool.getBelongSMS());

                ret = false;
            }
        }
        return ret;
    }

    /**
     * Deletes the pool's BATs and BASs, printing an AgentException or EIException for each object
     * that fails. It then records the distinct logical drives behind the pool's media extents,
     * deletes the pool, and releases every assignment on those drives. pool must be non-null. It
     * returns false if reading the extents, deleting the pool or the extent id refresh inside
     * unAssignLd throws.
     */
    public static boolean delPoolProcess(MainFrame mwin, SAS pool) {
        Device device = pool.device;
        ArrayList<BAT> bats = pool.getBelongBAT();

        for (int i = 0; i < bats.size(); i++) {
            try {
                delBATProcess(mwin, bats.get(i));
            } catch (AgentException ex) {
                ex.printStackTrace();
            } catch (EIException ex) {
                ex.printStackTrace();
            }
        }

        ArrayList<BAS> bass = pool.getBelongBAS();
        for (int i = 0; i < bass.size(); i++) {
            try {
                delBASProcess(mwin, bass.get(i));
            } catch (AgentException ex) {
                ex.printStackTrace();
            } catch (EIException ex) {
                ex.printStackTrace();
            }
        }

        try {
            // The drives are gathered before pool.delMe runs. The contains check stores each drive
            // once: two extents on one drive give one entry, and a null lookup result is stored
            // once and skipped later.
            ArrayList meeEids = pool.getBelongMediaExtent();
            ArrayList lds = new ArrayList();
            for (int i = 0; i < meeEids.size(); i++) {
                SASMediaExtent me = (SASMediaExtent)meeEids.get(i);
                LogicalDrive ld = device.getLDObject(me.getLdLvId());
                if (lds.contains(ld) == false) {
                    lds.add(ld);
                }
            }
            Tool.printDebugMsg("me list " + meeEids);
            Tool.printDebugMsg("lds " + lds); 
            Tool.printDebugMsg("bas list " + pool.getBelongBAS());
            Tool.printDebugMsg("bat list " + pool.getBelongBAT());
            Tool.printDebugMsg("sms list " + pool.getBelongSMS());
            Tool.printDebugMsg("smp list " + pool.getBelongSMP());
            pool.delMe();

            for (int i = 5; i > 0; i--) {
                boolean result = true;
                boolean result1 = true;
                boolean result2 = true;
                boolean result3 = true;
                boolean result4 = false;
                boolean result5 = false;

                // Each recorded drive is released at all its partitions by passing -1, and a pause
                // of 1500 ms follows.
                for (int j = 0; j < lds.size(); j++) {
                    LogicalDrive ld = (LogicalDrive)lds.get(j);
                    if (ld != null) {
                        Tool.printDebugMsg(ld.device.uid + " Un-assign LD " + ld.getIdString());
                        unAssignLd(mwin, ld, -1);
                    }
                }

                try{
                    Thread.sleep(1500);
                }catch(Exception e){}
                if ((result == true)&&(result1 == true)&&(result3 == true)) {
                    return true;
                }
            }
        } catch (Exception e) {
            Tool.printDebugMsg("Del Pool fail or Pool already deleted", e);
            return false;
        }

        return true;

    }

    /**
     * Clears remote host info for the media extent ids of ld. With partIdx -1 every id on the
     * drive is cleared; otherwise only the first id whose partition tag matches the tag of partIdx
     * is cleared. The id refresh runs first and its exceptions propagate, while a failure on a
     * single entry is logged and skipped.
     */
    public static void unAssignLd(MainFrame mwin, LogicalDrive ld, int partIdx)
            throws AgentException, EIException {
        Device device = ld.device;

        device.initAllMediaExtentId();
        
        int ldID = ld.getLogicalDriveID();
        MediaExtentId me;
        int partTag = 0;
        if (partIdx != -1) {
            // The tag is looked up from the device, so ids are matched by tag rather than by
            // index; with -1 there is no lookup and partTag stays 0 unused.
            partTag = device.getPartitionTag(ldID, partIdx);
        }
        // A copy of the cached type-42 objects, each cast to MediaExtentId below.
        ArrayList ints = new ArrayList(device.dataManager.getEIObjects(42));
        for (int i = 0; i < ints.size(); i++) {
            try {
                me = (MediaExtentId)ints.get(i);
                if (me.getLdLvId() != ldID) {
                    continue;
                }
                if (partIdx == -1) {
                    device.unSetMediaExtendedHostInfo(me.source);
                } else {
                    if (partTag != me.getPartitionTag()) {
                        continue;
                    }

                    device.unSetMediaExtendedHostInfo(me.source);

                    // The loop stops at the first match, so any further id with the same tag stays
                    // assigned.
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Tool.printDebugMsg("Unassign LD ", e);
                continue;
            }
        }
    }

/*
 * Takes snapshots of the selected source volumes from the management UI. takeSnapshot validates
 * every selected BAS on the calling thread and then starts a background worker. The worker gets
 * the flushing host agents from getHostForFlush, locks each affected volume on those hosts,
 * activates the BAS on the device, unlocks the volumes, and calls createSI again where a slot
 * remains. getHostForFlush uses the current device's agent for inband volumes, or the outband
 * hosts named in each volume's flush information, starting one InitAgentSwingWorker per host. The
 * static agentLoginStr carries a login-failure message from getHostForFlush to takeSnapshot and is
 * cleared in takeSnapshot's finally block.
 */
	/**
	 * Takes a snapshot of each selected BAS, locking and flushing the volumes through their host agents.
	 * @param parent MainFrame 
	 */
	public static void takeSnapshot(final MainFrame parent, final ArrayList basList) {
		boolean foundOutbandBAT = false;
		boolean bFAvailableSizeNotEnough = false;
		// Holds each selected BAS's own BAT in selection order; a BAS whose getOwnVV is null adds
		// nothing. getHostForFlush and the lock and unlock loops all work from this list.
		final ArrayList batList = new ArrayList();
		for (int i = 0; i < basList.size(); i++) {
			BAS currBAS = (BAS) basList.get(i);
			BAT ownBAT = currBAS.getOwnVV();
			if (ownBAT != null) {
				// Flags an outband BAT that has no flush attribute, so no host can flush it; after
				// the loop this asks the user to confirm before going on.
				if (!ownBAT.device.getAgent().inband && ownBAT.getFlushInformationAttribute().equals("")) {
					foundOutbandBAT = true;
				}
				batList.add(ownBAT);
			}
			// Every check in this loop returns before anything is changed on the device, so one
			// failing BAS cancels the whole selection, including BASes that already passed.
			if (!ToolLib.isOwnPoolWithThreshold(parent, basList.get(i)))
				return;
			
			DummyBAS bas = parent.getCurrentDevice().getBAS(currBAS.getBASUid());
			int canTakeSnapshotCode = -1;
			int currBATCount = (int) currBAS.getBelongBAT().size();
			long batUid = -1L;
			final DummySAS sas = parent.getCurrentDevice().getSAS(currBAS.getSASUid());

			// A SAS code of 5 aborts with the configSnapshotPanel_msgCreateMEFail warning before
			// the pool size is read.
			int  maxAllowdNS = sas.getCodeOfCanDoOp("takeSnapshot");
			if (maxAllowdNS==5) {
				JOptionPane.showMessageDialog(parent, parent.getProperty("configSnapshotPanel_msgCreateMEFail"), parent.getProperty("notificationDialogTitle_Warning"), JOptionPane.WARNING_MESSAGE);
				return;
			}
			
			// An empty pool does not stop the run; it only makes the final failure message add the
			// message_checkPoolAvailableSize hint instead of the agent message.
			if (sas!=null && sas.getRealSAS().getPoolAvailableSize() == 0L)
				bFAvailableSizeNotEnough = true;
			
			//slice validation
			canTakeSnapshotCode = currBAS.getCodeOfCanDoOp(2);
			if(!ToolLib.checkSICount(parent, currBAS.getAffLogicalMediaId()))
				return;
			if(canTakeSnapshotCode == 9){
				JOptionPane.showMessageDialog(parent, parent.getProperty("message_createBATSASOffline"), parent.getProperty("message_title_warning"),JOptionPane.WARNING_MESSAGE);
				return;
			}

			canTakeSnapshotCode = bas.getCodeOfCanDoOp("takeSnapshot");
			
			if(!ToolLib.checkSICount(parent, ownBAT.getBATUid()))
				return;
			
			if(canTakeSnapshotCode == 8){
				JOptionPane.showMessageDialog(parent, parent.getProperty("SplitMirror_RollbackCannotTakeSnapshot"), parent.getProperty("notificationDialogTitle_Warning"), JOptionPane.WARNING_MESSAGE);
				return;
			}
			
			if (canTakeSnapshotCode==5) {
				JOptionPane.showMessageDialog(parent, parent.getProperty("configSnapshotPanel_msgCreateSSFail"), parent.getProperty("notificationDialogTitle_Warning"), JOptionPane.WARNING_MESSAGE);
				return;
			}
		}
		if (foundOutbandBAT) {
			// showConfirmDialog returns 0 (YES_OPTION) only for Yes; No or closing the dialog
			// cancels the snapshot.
			int result = JOptionPane.showConfirmDialog(parent, parent.getProperty("message_confirmOutbandFlushVolume"), parent.getProperty("message_title_warning"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			if (0 != result)
				return;
		}
		
		if( !ToolLib.canCreateSI(parent) ){
			JOptionPane.showMessageDialog(parent, parent.getProperty("message_addPoolFailed_License_Expired"), parent.getProperty("message_title_error"),JOptionPane.YES_NO_OPTION);
			return;
		}
		
		// Final copies let the anonymous SwingWorker capture these values; the worker reads them
		// after this method has returned.
		final ArrayList batListCopy = batList;
		final boolean fAvaliableSizeNotEnough = bFAvailableSizeNotEnough;
		final int basNamingCnt = basList.size();
		// The box is shown at 0 percent here, but setVisible(true) is called only after the worker
		// has started, at the end of this method.
		parent.showProgressMessage(parent.getProperty("operateSnapShot_creatingBAT"), 0);
		new SwingWorker() {
			public Object construct() {
				String result = "";
				boolean includeInbandOutband = false;
				try {
					Tool.printDebugMsg("basList " + basList);
					// flush activities (inband and outband)
					HashMap hostForFlushList = getHostForFlush(parent, batListCopy);
		
					// Host agents keyed by address become a list; if it holds one entry and that
					// agent is null, the worker hides the progress box and ends without any
					// message.
					ArrayList iOhostAgentList = new ArrayList(hostForFlushList.values());
					if (iOhostAgentList.size() == 1 && iOhostAgentList.get(0) == null) {
						parent.getProgressMessage().setVisible(false);
						return this;
					}
					
					Tool.printDebugMsg("inband host agent List "+iOhostAgentList);

					ArrayList inbandBATList = new ArrayList();
					ArrayList outbandBATList = new ArrayList();
					// Splits the BATs by their agent's inband flag, the same split getHostForFlush
					// makes, so both agree on which volumes are inband.
					for (int i=0; i < batListCopy.size(); i++)
					{
						Object object = batListCopy.get(i);
						if (object instanceof BAT) {
							BAT bat = (BAT) object;
							if (bat.device.getAgent().inband)
								inbandBATList.add(bat);
							else
								outbandBATList.add(bat);
						}
					}
					parent.showProgressMessage(parent.getProperty("operateSnapShot_creatingBAT"), 20);
					// resizeBAT[i] records whether createSI should run again for BAS i once its
					// snapshot has been taken.
					boolean[] resizeBAT = new boolean[basList.size()];
					for (int i = 0; i < basList.size(); i++) {
						BAS bas = (BAS) basList.get(i);
						resizeBAT[i] = false;
						try {
							// Refreshes the BAS from the device so the counts below are current; a
							// refresh failure is ignored and the cached counts are used.
							bas.device.refreshEIObjectData(bas);
						} catch (Exception ex) {}
						int actBATCnt = (int) bas.getActivedBATCount();
						int belongBATCnt = (int) bas.getBelongBAT().size();
						// With no inactive BAT and room below the maximum, createSI runs before
						// the snapshot. In this branch belongBATCnt < max already holds, so the
						// flag becomes true whenever createSI returns without throwing.
						if (bas.getNonActBAT().size() == 0 && belongBATCnt < bas.getMaximumNumOfBAT()) {
							try {
								ToolLib.createSI(bas);

								if (belongBATCnt + 1 <= bas.getMaximumNumOfBAT())
									resizeBAT[i] = true;
								else
									resizeBAT[i] = false;
							} catch (Exception ex) {
								Tool.printDebugMsg("create SI failed ", ex);
							}
						} else if (bas.getNonActBAT().size() > 0) {
							// Inactive BATs already exist, so no create is needed now. Example:
							// max 4 and 3 belonging gives 3 + 1 <= 4, so the flag is true; 4
							// belonging gives false.
							if (belongBATCnt + 1 <= bas.getMaximumNumOfBAT())
								resizeBAT[i] = true;
							else
								resizeBAT[i] = false;
						}
					}

					boolean success = true;
					// Entries stay 0 unless the product level is 2; the value is passed to
					// setBASActive for each BAS.
					int[] purgeId = new int[basList.size()]; 
					for (int i = 0; i < basList.size(); i++) {
						BAS bas = (BAS) basList.get(i);
						
						if ((parent.getCurrentDevice().getProductLevel()==2) )						
						{
							// setup a entry for setpurgeSIcount policy.
							
							// retrieeve purge sicnt property
							try {
								// If the BAS has no backup schedule, an empty prune-only schedule
								// is created and saved. The first schedule's uid is then used as
								// the purge id. Any failure leaves purgeId[i] at 0.
								if (parent.getCurrentDevice().realDevice.getBackupSchedule(bas).size()==0) {
									BackupSchedule bus = BackupSchedule.createEmpty();
									bus.setPruneOnly(4233600, 0);
									bas.backups.clear();
									bas.backups.add(bus);
									System.out.println("Set purge policy ...");
									parent.getCurrentDevice().realDevice.setBackupSchedule(bas);
								}
								BackupSchedule usetSetting = (BackupSchedule)parent.getCurrentDevice().realDevice.getBackupSchedule(bas).get(0);
								 purgeId[i] = usetSetting.uid;
							} catch (Exception ex) {
								Tool.printDebugMsg("can't get purgeId!!! ", ex);
							}
						}
					}
					
					parent.showProgressMessage(parent.getProperty("message_flushSourceVol"), 30);
					
					// Lock tokens are indexed [inband BAT][host agent]; each token is returned by
					// lockVolume and later passed back to unlockVolume with the same indexes.
					byte[][][] inoutlockBATListForFlush = new byte[inbandBATList.size()][1][];
					long[] lockExtentListRet = new long[inbandBATList.size()];
					if (iOhostAgentList!=null) {
						inoutlockBATListForFlush = new byte[inbandBATList.size()][(int) iOhostAgentList.size()][];
					}
					else
					{
						inoutlockBATListForFlush = new byte[inbandBATList.size()][1][];
					}						
					for (int i = 0; i < inbandBATList.size(); i++) {
						BAT bat = (BAT) inbandBATList.get(i);
						// createSSOfSI yields the source BAS; if it is null, no lock is taken and
						// slot [i][0] stays null.
						BAS sourcebas = createSSOfSI(parent, bat.device, bat.getOwnSAS(), bat);
						lockExtentListRet[i] = 0L;
						if (sourcebas == null) {
							inoutlockBATListForFlush[i][0] = null;
						} else {
							
							Agent agent = sourcebas.device.getAgent();
							if (iOhostAgentList!=null) {
								for (int j = 0; j < iOhostAgentList.size(); j++) {
									Agent locktargetAgent = (Agent) iOhostAgentList.get(j);
									// The BAT uid is passed as two ints: the cast keeps the low 32
									// bits and >> 32 gives the high part. For example, uid
									// 0x0000000500000003 is sent as 3 and 5.
									Vector retVector = lockVolume(parent, locktargetAgent, sourcebas.getBASUid(), (int) (bat.getBATUid() & 0xFFFFFFFF), (int) (bat.getBATUid() >> 32));
									// lockVolume's vector holds the lock extent at 0, where -1
									// marks failure and makes the run unsuccessful, the token
									// bytes at 1 and the agent message at 2. Only the first
									// non-empty message is kept.
									lockExtentListRet[i] = Long.parseLong(retVector.get(0).toString());
									if (lockExtentListRet[i]==-1) {
										success = false;
									}
									inoutlockBATListForFlush[i][j] = (byte[]) retVector.get(1);
									if (result.length()==0) {
										result = retVector.get(2).toString(); 
									}
									// The agent message appears in the final dialog only when it
									// came from a mapped BAT.
									if (result.length()!=0 && bat.isMapped()) {
										includeInbandOutband = true;
									}
								}
							}
							else
							{
								inoutlockBATListForFlush[i][0] = null;
							}
						}
					}
					ArrayList outbandVolList = new ArrayList();
					long[] lockExtentList = new long[outbandBATList.size()];
					for (int i = 0; i < outbandBATList.size(); i++) {
						BAT bat = (BAT) outbandBATList.get(i);
						String[] flushInfo = bat.getFlushInformation();
						byte[][] stringItem = new byte[flushInfo.length][];
						for (int j = 0; j < flushInfo.length; j++) {
							// Each flush entry is "host,platform,bas id"; entries without exactly
							// three fields are skipped and their token stays null.
							String[] temp = flushInfo[j].split("[,]");
							stringItem[j] = null;
							if (temp.length == 3) {// host agent, bas device's
													// name, bas id
								String bas_disk_name = temp[2];
								// For platform 0 the disk name becomes a Windows device path, so
								// id 2 gives \\.\PhysicalDrive2; other platforms use the id as
								// given.
								if (BAT.parsePlatform(temp[1]) == 0)
									bas_disk_name = "\\\\.\\PhysicalDrive" + temp[2];

								// The host is looked up in parent.agentListForFlush. If it is
								// missing, no lock is taken and the login-failure text saved by
								// getHostForFlush becomes the result message.
								Agent agent = (Agent) parent.agentListForFlush.get(temp[0]);

								if (agent != null) {
									Tool.printDebugMsg(" bas_disk_name " + bas_disk_name);
									Vector retVector = lockVolume(parent, agent, bat, bas_disk_name);
									lockExtentList[i] = Long.parseLong(retVector.get(0).toString());
									stringItem[j] = (byte[]) retVector.get(1);
									if (lockExtentList[i]==-1) {
										success = false;
									}
									if (result.length()==0) {
										result = retVector.get(2).toString(); 
									}
									if (result.length()!=0 && bat.isMapped()) {
										includeInbandOutband = true;
									}
								} else {
									if (result.length()==0 && !ToolLib.getOutbandAgentLoginStr().equals("")) {
										result = ToolLib.getOutbandAgentLoginStr();
									}
									if (result.length()!=0 && bat.isMapped()) {
										includeInbandOutband = true;
									}
								}
							}
						}
						// Adding at index i keeps outbandVolList aligned with outbandBATList, so
						// the unlock loop finds the tokens for BAT i at the same position.
						outbandVolList.add(i, stringItem);
					}

					parent.showProgressMessage(parent.getProperty("operateSnapShot_creatingBAT"), 50);
					for (int i = 0; i < basList.size(); i++) {
						BAS bas = (BAS) basList.get(i);
						try {
							System.out.println("Take a snapshot of source volume...");
							// Activation is the snapshot itself. If it fails for any BAS, an error
							// dialog is shown and the worker ends at once; the finally block still
							// hides the box and clears the login string.
							parent.getCurrentDevice().realDevice.setBASActive(bas.getSASUid(), bas.getBASUid(), 0L, purgeId[i]);
						} catch (Exception ex) {
							Tool.printDebugMsg("act bas failed ", ex);
							parent.getProgressMessage().setVisible(false);
							JOptionPane.showMessageDialog(parent, parent.getProperty("configSnapshotPanel_msgCreateSIFail"), parent.getProperty("notificationDialogTitle_Error"), JOptionPane.ERROR_MESSAGE);
							return this;
						}
						
						try {
							// A notification follows each activation; a failure here is only
							// logged and does not affect success.
							parent.notifyOperation(114L, 10L, bas.device.uid,
									37L, 18L, bas.getBASUid(), 0L, 0L);
						} catch (Exception ex) {
							Tool.printDebugMsg("notification exception ", ex);
						}
					}
					parent.showProgressMessage(parent.getProperty("message_flushSourceVol"), 80);
					// unlock inband volumes
					for (int i = 0; i < inbandBATList.size(); i++) {
						// Unlocks each inband volume on every host agent with the token taken for
						// it in the lock step. Unlock errors are ignored so every host still gets
						// its unlock call.
						BAT bat = (BAT) inbandBATList.get(i);
						BAS sourcebas = bat.getOwnBAS();
						if (iOhostAgentList!=null) {
							for (int j = 0; j < iOhostAgentList.size(); j++) {
								Agent agent = (Agent) iOhostAgentList.get(j);
								try {
									unlockVolume(parent, agent, sourcebas.getBASUid(), (int) (bat.getBATUid() & 0xFFFFFFFF), (int) (bat.getBATUid() >> 32), inoutlockBATListForFlush[i][j]);							
								} catch (Exception e) {
									// ignore the UNLOCK error
								}
							}
						}
					}
					// unlock outband volumes
					for (int i = 0; i < outbandBATList.size(); i++) {
						BAT bat = (BAT) outbandBATList.get(i);
						String[] flushInfo = bat.getFlushInformation();
						// Reads the tokens stored for this BAT at the same index; only entries
						// that were locked (non-null token) are unlocked.
						byte[][] stringItem = (byte[][]) outbandVolList.get(i);
						for (int j = 0; j < flushInfo.length; j++) {
							String[] temp = flushInfo[j].split("[,]");
							Agent agent = (Agent) parent.agentListForFlush.get(temp[0]);
							if (agent != null) {
								if (stringItem[j] != null) {
									try {
										// The third flush field is parsed as the int id here,
										// while locking used the built disk name.
										unlockVolume(parent, agent, bat, Integer.parseInt(temp[2]), stringItem[j]);
									} catch (Exception e) {
										// ignore the UNLOCK error
									}
								}
							}
						}
					}
					parent.showProgressMessage(parent.getProperty("operateSnapShot_creatingBAT"), 80);
					// Runs createSI again only for BASes flagged above, after the volumes have
					// been unlocked.
					for (int i = 0; i < basList.size(); i++) {
						BAS bas = (BAS) basList.get(i);
						if (resizeBAT[i] == true) {
							try {
								ToolLib.createSI(bas);
							} catch (Exception ex) {
								Tool.printDebugMsg("create SI failed ", ex);
							}
						}
					}
					parent.showProgressMessage(parent.getProperty("operateSnapShot_creatingBAT"), 99);
					parent.getProgressMessage().setVisible(false);
					// Success appends the agent message only when it came from a mapped BAT.
					// Failure puts the pool-size hint first when the pool was empty at validation
					// time.
					if (success)	// for mapped volumes the agent message is appended
						JOptionPane.showMessageDialog(parent,parent.getProperty("message_takeSnapshotSuccess")+ (includeInbandOutband?(" "+result):""),parent.getProperty("message_title_information"),JOptionPane.INFORMATION_MESSAGE);
					else
						JOptionPane.showMessageDialog(parent,parent.getProperty("message_takeSnapshotFailed")+ (fAvaliableSizeNotEnough ? (" " + parent.getProperty("message_checkPoolAvailableSize")) : ((includeInbandOutband?(" "+result):""))),parent.getProperty("message_title_error"),JOptionPane.ERROR_MESSAGE);
				} catch (Exception exx) {
					// Any exception in the worker lands here and shows the same failure message
					// built from whatever state was reached.
					parent.getProgressMessage().setVisible(false);
					Tool.printDebugMsg("", exx);
					JOptionPane.showMessageDialog(
							parent,parent.getProperty("message_takeSnapshotFailed")+ (fAvaliableSizeNotEnough ? (" " + parent.getProperty("message_checkPoolAvailableSize")) : ((includeInbandOutband?(" "+result):""))),parent.getProperty("message_title_error"),JOptionPane.ERROR_MESSAGE);
				} finally {
					parent.getProgressMessage().setVisible(false);
					// Clears the shared login-failure text so the next run starts without a stale
					// host message.
					setOutbandAgentLoginStr("");
				}
				return this;
			}
		}.start();
		parent.getProgressMessage().setVisible(true);
	}
	
	/**
	 * Returns the current device's agent when its ip equals hostName; otherwise the agent is
	 * looked up in the flush list, which yields null for an unknown host.
	 */
	public static Agent getAgent(MainFrame parent, String hostName) {
		if (parent.getCurrentDevice().realDevice.getAgent().ip.equals(hostName)) {
			return parent.getCurrentDevice().realDevice.getAgent();
		} else {
			return getAgentFromFlushList(parent, hostName);
		}
	}
	
	private static Agent getAgentFromFlushList(MainFrame parent, String hostName) {
		HashMap agentForFlushList = null;
		// The lookup runs on a copy of agentListForFlush rather than on the shared map itself.
		agentForFlushList = new HashMap(parent.agentListForFlush);
		Agent agent = null;
		agent = (Agent) agentForFlushList.get(hostName);
		return agent;
	}
	
	public static ArrayList getAgentListByVV(MainFrame parent, BAT userSelectBAT) {
		// retrieve agent
		ArrayList agentList = new ArrayList();

		// add inband host involved preserving the attribute of the host sequence
		BAT bat = userSelectBAT;
		// An inband BAT is always served by the current device's agent alone.
		if (bat.device.getAgent().inband) {
			agentList.add(parent.getCurrentDevice().realDevice.getAgent());
			return agentList;
		}
		// add volume involved by outband
		else if (!bat.device.getAgent().inband
				&& !bat.getFlushInformationAttribute().equals("")) {
			// add the outband host agent from flush info.
			String[] flushInfo = bat.getFlushInformation();
			// For an outband BAT, the agent of each host named in its flush entries is added in
			// entry order, reached as getHostForFlush does through InitAgentSwingWorker (which
			// keeps it in agentListForFlush); hosts that can't be reached are left out. The result
			// can be empty.
			for (int i = 0; i < flushInfo.length; i++) {
				String[] temp = flushInfo[i].split("[,]");
				Agent hostAgent = (Agent) new InitAgentSwingWorker(parent, temp[0]).doInBackground();
				if (hostAgent!=null) {
					agentList.add(hostAgent);
				}
			}
		}
		return agentList;
	}
	
	/**
	 * Keeps only inband agents whose SnapshotCmd reports the BAT as mapped on that host; outband
	 * agents are always dropped. If a query throws, its stack trace is printed and that agent is
	 * left out.
	 */
	public static ArrayList<Agent> getAgentBySnapshotCmd(MainFrame parent, ArrayList<Agent> agentList, long batId) {
		ArrayList<Agent> filterAgentList = new ArrayList<Agent>();
		for (Iterator<Agent> iterator = agentList.iterator(); iterator.hasNext();) {
			Agent agent = (Agent) iterator.next();
			SnapshotCmd aCommand = null;
			if (agent.inband) {
				aCommand = new SnapshotCmd(agent);
				// given batuid to see if exist in the query string if so,
				// then add the agent to the list for supporting lock/unlock.
				try {
					if (aCommand.isBATMapOnHost(batId)) // if so, represent a same device of the agent (a list of disks is same between agent and current ui module)
						filterAgentList.add(agent);
				} catch (AgentException e) {
					e.printStackTrace();
				} catch (SnapshotException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}	
		}
		return filterAgentList;
	}
	
	/*
	 * Collects the host agents used to flush the given volumes, keyed by host address.
	 * Variants: 
	 *    - outband only
	 *    - inband & outband
	 * Returns null when the outband hosts do not match the inband host list.
	 */
	public static HashMap<String, Agent> getHostForFlush(final MainFrame parent, ArrayList batList) {
		// BATs are split by their agent's inband flag. An SMP is resolved to the BAT of its
		// sourceSMS and split by the SMP's own agent; an SMP without a source, or whose BAT is not
		// found, is dropped.
		HashMap flushList = new HashMap();
		Agent inbandAgent = null;
		ArrayList inbandBATList = new ArrayList();
		ArrayList outbandBATList = new ArrayList();
		for (int j = 0; j < batList.size(); j++) {
			Object object = batList.get(j);
			if (object instanceof BAT) {
				BAT bat = (BAT) object;
				if (bat.device.getAgent().inband)
					inbandBATList.add(bat);
				else
					outbandBATList.add(bat);
			} else if (object instanceof SMP) {
				SMP smp = (SMP) object;
				BAT bat = null;
				if (smp.sourceSMS != null) {
					bat = parent.getCurrentDevice().realDevice.getBATObject(smp.sourceSMS.getAffLogicalMediaId());
				}
				
				if (smp.device.getAgent().inband && bat != null) {
					inbandBATList.add(bat);
				} else if (!smp.device.getAgent().inband && bat != null) {
					outbandBATList.add(bat);
				}
			}
		}
		
		HashMap hostAgentList = new HashMap();
		
		HashMap inbandHostHashMap = new HashMap();
		String host_ip = "";
		// With any inband volume, the current device's agent is both the only entry in the inband
		// host map and the first entry in the result.
		if (inbandBATList.size() > 0) {
			host_ip = parent.getCurrentDevice().realDevice.getAgent().ip;
			inbandHostHashMap.put(host_ip, parent.getCurrentDevice().realDevice.getAgent());
			hostAgentList.put(parent.getCurrentDevice().realDevice.getAgent().ip, parent.getCurrentDevice().realDevice.getAgent());
		}
		
		HashMap targetHostMap = new HashMap();// outband volumes per target host
						
		// get outband target host : in the flushAgentList exclude inband because it's not nessary to consider it.
		for (Iterator iterator = outbandBATList.iterator(); iterator.hasNext();) {
			BAT bat = (BAT) iterator.next();
			int count = 0;
			if (!bat.getFlushInformationAttribute().equals("")) {// exclude the volume that does not have a flush attribute
				/*
				 * check if the flush info is subset
				 */
				String[] flushInfo = bat.getFlushInformation();
				// if the list is empty indicating that it's outband only
				if (hostAgentList.values().size()==0) {
					// Runs only when there are no inband volumes. Each host named in a flush entry
					// collects the BATs that name it, so targetHostMap maps a host to its volumes.
					for (int i = 0; i < flushInfo.length; i++) {
						String[] temp = flushInfo[i].split("[,]");
						ArrayList batOwnerList = (ArrayList) targetHostMap.get(temp[0]);
						if (batOwnerList==null) {
							batOwnerList = new ArrayList();
							batOwnerList.add(bat);
						}
						else
						{
							if (!batOwnerList.contains(bat.getBATIdString()))
								batOwnerList.add(bat);
						}
						
						targetHostMap.put(temp[0], batOwnerList);
					}
				}
				else
				{
					// When inband volumes exist, this counts the flush entries whose first split
					// field matches the inband host.
					for (int i = 0; i < flushInfo.length; i++) {
						String[] temp = flushInfo[i].split("[\r]");
						if (inbandHostHashMap.containsKey(temp[0])) {
							count++;
						}
					}	
				}
				
				// if it contains other host besides the inband host agent or no inband host list at all.
				if (inbandHostHashMap.values().size()>0 && count!=0 && count!=inbandHostHashMap.values().size()) { 
					// The inband map holds at most one host, so any non-zero count other than 1
					// aborts with null.
					Tool.printDebugMsg("Outband subset should be equal to the inband list ");
					return null;
				}
			}
			else
			{
				Tool.printDebugMsg("Outband does not have a attribute of flush agent ");
			}
		}
		
		ArrayList targetHost = new ArrayList();
		
		// judge target host list if empty or not
		for (Iterator iterator = targetHostMap.keySet().iterator(); iterator
				.hasNext();) {
			String host = (String) iterator.next();
			ArrayList volListForTargetHost = (ArrayList) targetHostMap.get(host);
			if (volListForTargetHost!=null) {
				// A host qualifies only if its list is at least as long as the whole outband list.
				// For example, with two outband BATs, host A named by both has 2 and qualifies,
				// while host B named by one has 1 and does not.
				if (volListForTargetHost.size()>=outbandBATList.size()) { // the outband subset size need be equal or larger than the requirement
					targetHost.add(host);
				}
			}
		}
		
		// Outband hosts were found but none covers every outband volume, so null is returned.
		if (targetHostMap.size() > 0 && targetHost.size() == 0) {
			return null;
		}
		
		// based on targetHost to get all host agent
		Agent hostAgent = null;
		for (int i = 0; i < targetHost.size(); i++) {
			String ip = (String) targetHost.get(i);
			parent.showProgressMessage(
					parent.getProperty("message_connectionToAgent"), 10);
			// Each qualifying host is reached through its own InitAgentSwingWorker, one host at a
			// time.
			InitAgentSwingWorker insisw = new InitAgentSwingWorker(parent, ip);
			insisw.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					Tool.printDebugMsg("propertyChange evt.getPropertyName() "+ evt.getPropertyName());
					if ("process".equals(evt.getPropertyName())) {
					}
					if ("state".equals(evt.getPropertyName())) {
						if (javax.swing.SwingWorker.StateValue.DONE == evt.getNewValue()) {
							Tool.printDebugMsg("InitAgentSwingWorker Done");
							// Waits until the progress box is visible before hiding it, so a
							// worker that finishes before the setVisible(true) call below does not
							// leave the box on screen.
							while (!parent.getProgressMessage().isVisible()) {
								try {
									Thread.sleep(5L);
								} catch (Exception exx) {
								}
							}
							parent.getProgressMessage().setVisible(false);
						}
					}
				}
			});
			insisw.execute();
			parent.getProgressMessage().setVisible(true);
			try {
				// get() blocks until the worker finishes; an exception is only logged and leaves
				// that host out of the result.
				hostAgent = (Agent) insisw.get();
				Tool.printDebugMsg("InitAgentSwingWorker agent "+hostAgent);
				if (hostAgent!=null) {
					// The first agent found for an ip is kept, and a successful login clears any
					// earlier failure text.
					if (!hostAgentList.containsKey(ip)) {
						hostAgentList.put(ip, hostAgent);// add host
						setOutbandAgentLoginStr("");
					}
				}
				if (hostAgent==null) {
					// Only the first failing host's name goes into the message; later failures
					// keep the existing text.
					if (agentLoginStr.equals("")) {
						setOutbandAgentLoginStr(parent.getProperty("message_cannotLoginDataHostAgent").replaceAll("#HOST#", ip));
					}
				}
			} catch (Exception exx) {
				Tool.printDebugMsg("init device list ", exx);
			}
		}
		return hostAgentList;
	}
	public static void setOutbandAgentLoginStr(String outbandAgentLoginStr) {
		agentLoginStr = outbandAgentLoginStr;
	}
	
	public static String getOutbandAgentLoginStr() {
		return agentLoginStr;
	}

/*
 * Collects static helpers for the RAID manager window: building a flush string for a volume,
 * locking and unlocking host volumes through SnapshotCmd, counting device objects against fixed
 * limits, validating create, delete and expand requests for virtual partitions with Swing dialogs,
 * starting space reclaim on every agent of a volume, and checking remote async compression
 * support. Most helpers read the current device from MainFrame and its data manager, so a device
 * must be selected before they run. The lock methods return a three-element Vector of status, tag
 * and message, and unlockVolume takes a byte[] tag of the kind they return. Validation methods
 * show their own dialogs and return false at the first failed check, so callers act only on true.
 */
/**
 * Holds only static methods and no fields; every call works from its arguments and the device
 * currently selected in MainFrame.
 */
    /**
     * Builds "ip/platform/" followed by a device part whose encoding depends on BAT.parsePlatform:
     * code 0 reads deviceUUID as a decimal int and appends it in hex, code 1 hex-encodes each
     * digit run, and code 2 hex-encodes the reversed bytes after "/dev/sd". Any other code leaves
     * the device part empty, so the result ends with the slash. Example for code 0: deviceUUID
     * "255" yields "ip/platform/ff".
     */
    public static String getFlushData(String ip, String platform,
                                      String deviceUUID) {

        String flushString = ip + "/" + platform + "/";
        String device = "";

        // A non-numeric deviceUUID makes Integer.parseInt throw NumberFormatException, which is
        // not caught here and reaches the caller.
        if (BAT.parsePlatform(platform) == 0) {
            flushString = flushString +
                    Integer.toHexString(Integer.parseInt(deviceUUID));
        } else if (BAT.parsePlatform(platform) == 1) {
            // Each run of digits becomes one two-digit hex byte
            for (int i = 0; i < deviceUUID.length(); i++) {
                // For "c0t12d3" the runs 0, 12 and 3 give "00", "0c" and "03", so the device part
                // is "000c03"; letters only separate runs and add nothing.
                char c = deviceUUID.charAt(i);
                int j = i + 1;
                if (ToolLib.checkIfNum(String.valueOf(c))) {
                    String srcDevice = String.valueOf(c);
                    if (j < deviceUUID.length()) {
                        // Extends the run while digits follow, moving i to the last digit consumed
                        // so the outer loop resumes after it; the first non-digit closes the run.
                        while (j < deviceUUID.length()) {
                            char cc = deviceUUID.charAt(j);
                            if (ToolLib.checkIfNum(String.valueOf(cc))) {
                                srcDevice = srcDevice + String.valueOf(cc);
                                i = j;
                                j++;
                            } else {
                                // The 0xFF mask keeps only the low byte, so a run of 300 encodes
                                // as "2c", and the zero pad below keeps every byte two characters
                                // wide.
                                String str = Long.toHexString(Long.parseLong(
                                        srcDevice) & 0x0FF);
                                if (str.length() == 1) {
                                    str = '0' + str;
                                }
                                System.err.println("hex " + str);
                                device = device + str;

                                // Leaving the while loop returns to the for loop, whose increment
                                // moves i onto the non-digit, which is then skipped.
                                break;

                            }
                        }
                    } else {
                        // A single digit that is the last character has nothing after it, so it is
                        // encoded here directly; a string ending "d7" ends its device part with
                        // "07".
                        String str = Long.toHexString(Long.parseLong(srcDevice) &
                                0x0FF);
                        if (str.length() == 1) {
                            str = '0' + str;
                        }
                        System.err.println("hex " + str);

                        device = device + str;

                    }
                }
            }
            flushString = flushString + device;
        } else if (BAT.parsePlatform(platform) == 2) {
            // indexOf finds the first "/dev/sd" and 7 skips its length, so "/dev/sdb" leaves "b"
            // as devStr.
            int len = deviceUUID.indexOf("/dev/sd") + 7;
            String devStr = deviceUUID.substring(len);
            Tool.printDebugMsg("val 2 " +
                               Tool.getHexBytesString(Tool.reverse(devStr.getBytes()),
                    0, devStr.length()));
            // The suffix bytes are reversed before Tool formats them, so the last character of
            // devStr comes first in the hex text.
            flushString = flushString +
                          Tool.getHexBytesString(Tool.reverse(devStr.getBytes()),
                    0, devStr.length());

        }

        Tool.printDebugMsg("getFlushData ret " + flushString);

        return flushString;
    }



    /**
     * Flushes and locks the volume named by flushData through SnapshotCmd.lockVol and returns a
     * Vector with a Long status at index 0, the byte[] tag at index 1 and the error text at index
     * 2. Status becomes -1 only for failures while bat is mapped; when it is not mapped, thrown
     * failures keep status 0 and an empty message, so a null tag is the only sign of them.
     */
    public static Vector lockVolume(MainFrame frame, Agent agent, BAT bat, String flushData) {
        long ret = 0;
        byte tag[] = null;
        String errorMsg = "";
        SnapshotCmd cmd = new SnapshotCmd(agent);
        // Mapping is read once before the call; every catch branch uses it to decide whether the
        // failure is reported.
        boolean containerMounted = bat.isMapped();
        try {
            Tool.printDebugMsg("Flush source volume....");
            tag = cmd.lockVol(flushData, -1, -1, 1);

            // A normal return with no tag sets the raw-disk message whether or not bat is mapped,
            // but status stays 0.
            if (tag == null) {
                errorMsg = frame.getProperty("message_flushFailSpecifyVolRawDisk");
            }
        } catch (SnapshotException e) {
            Tool.printDebugMsg("Flush failed ", e);
            if (containerMounted) {
                // Only statuses 65534 down to 65531 pick a message, each prefixed with the agent
                // IP; any other status leaves the message empty while status still becomes -1.
                if (e.status == 65534) {
                    errorMsg = "IP: " + agent.ip + " " + frame.getProperty("message_flush_filterError");
                } else if (e.status == 65533) {
                    errorMsg = "IP: " + agent.ip + " " + frame.getProperty("configSnapshot_flushFail");
                } else if (e.status == 65532) {
                    errorMsg = "IP: " + agent.ip + " " + frame.getProperty("configSnapshot_fsLocked");
                } else if (e.status == 65531) {
                    errorMsg = "IP: " + agent.ip + " " + frame.getProperty("configSnapshot_flushTimeout");
                }

                ret = -1;
            }
        } catch (DBFlushException e) {
            Tool.printDebugMsg("Flush failed ", e);
            if (containerMounted) {
                // DBFlushException supplies its own text, with no IP prefix.
                errorMsg = e.getErrorStr();
                ret = -1;
            }
        } catch (Exception e) {
            Tool.printDebugMsg("lockVolume ", e);
            // AgentException is handled inside the general catch; its message carries no IP
            // prefix.
            if (e instanceof AgentException) {
                if (containerMounted) {
                    errorMsg = frame.getProperty("configSnapshot_flushFail");
                    ret = -1;
                }
            } else {
                // Any other exception discards the tag and never sets status -1, so callers see
                // status 0 even when the mounted-volume message is set.
                tag = null;
                if (containerMounted) {
                    errorMsg = frame.getProperty("message_sourceVolNotMounted");
                }
            }
        }

        // Element order is what callers read by index: status, tag, message.
        Vector v = new Vector();
        v.addElement(Long.valueOf(ret));
        v.addElement(tag);
        v.addElement(errorMsg);
        return v;
    }


    /**
     * Same result Vector and error mapping as the BAT overload, but locks by base object through
     * lockHostLunByBAS and finds the BAT itself from baseClass and baseUidU. The lock is tried
     * only when baseId resolves to a BAS or an SMS of the current device; otherwise the tag stays
     * null and the raw-disk message comes back with status 0.
     */
    public static Vector lockVolume(MainFrame frame, Agent agent, long baseId, int baseClass, int baseUidU) {
        long ret = 0;
        byte tag[] = null;
        String errorMsg = "";
        SnapshotCmd cmd = new SnapshotCmd(agent);

        boolean containerMounted = false;
        BAT bat;
        // baseUidU forms the upper 32 bits and baseClass is or'ed into the lower, so baseUidU 1
        // and baseClass 5 give 0x100000005.
        long batuid = ((long) baseUidU << 32) | baseClass;
        // getBATObject must find a BAT for this uid, since isMapped is called before the try block
        // and any exception there reaches the caller.
        bat = frame.getCurrentDevice().realDevice.getBATObject(batuid);
        containerMounted = bat.isMapped();

        try {
            Tool.printDebugMsg("Flush source volume....");
            BAS bas = null;
            SMS sms = null;
            bas = frame.getCurrentDevice().realDevice.getBASObject(baseId);
            // The || short-circuits, so the SMS lookup runs only when no BAS has this id; bas and
            // sms serve only this test.
            if (bas != null || (sms = frame.getCurrentDevice().realDevice.getSMSObject(baseId)) != null) {
                tag = cmd.lockHostLunByBAS(baseId, baseClass, baseUidU, 1);
            }

            if (tag == null) {
                errorMsg = frame.getProperty("message_flushFailSpecifyVolRawDisk");
            }
        } catch (SnapshotException e) {
            Tool.printDebugMsg("Flush failed ", e);
            if (containerMounted) {
                if (e.status == 65534) {
                    errorMsg = "IP: " + agent.ip + " " + frame.getProperty("message_flush_filterError");
                } else if (e.status == 65533) {
                    errorMsg = "IP: " + agent.ip + " " + frame.getProperty("configSnapshot_flushFail");
                } else if (e.status == 65532) {
                    errorMsg = "IP: " + agent.ip + " " + frame.getProperty("configSnapshot_fsLocked");
                } else if (e.status == 65531) {
                    errorMsg = "IP: " + agent.ip + " " + frame.getProperty("configSnapshot_flushTimeout");
                }

                ret = -1;
            }
        } catch (DBFlushException e) {
            Tool.printDebugMsg("Flush failed ", e);
            if (containerMounted) {
                errorMsg = e.getErrorStr();
                ret = -1;
            }
        } catch (Exception e) {
            Tool.printDebugMsg("lockVolume ", e);
            if (e instanceof AgentException) {
                if (containerMounted) {
                    // This overload uses message_flushFail for AgentException where the BAT
                    // overload uses configSnapshot_flushFail.
                    errorMsg = frame.getProperty("message_flushFail");
                    ret = -1;
                }
            } else {
                tag = null;
                if (containerMounted) {
                    errorMsg = frame.getProperty("message_sourceVolNotMounted");
                }
            }
        }

        Vector v = new Vector();
        // ret autoboxes to Long, so index 0 has the same type as in the other overload.
        v.addElement(ret);
        v.addElement(tag);
        v.addElement(errorMsg);
        return v;
    }


    /**
     * Unlocks the volume with a tag, splitting the BAT uid into two ints for unLockHostLunByDisk.
     * Agent, snapshot and flush-database exceptions are rethrown; any other exception is logged
     * and swallowed, so a normal return does not prove the unlock ran. frame is not used.
     */
    public static void unlockVolume(MainFrame frame, Agent agent, BAT bat, int vsauid, byte[] tag) throws Exception {
        try {
            SnapshotCmd cmd = new SnapshotCmd(agent);
            Tool.printDebugMsg("Unlock volume ...");
            // The int casts keep the low 32 bits for the first argument and the upper half for the
            // second, so uid 0x100000005 passes 5 and 1.
            cmd.unLockHostLunByDisk((int) (bat.getBATUid() & 0xFFFFFFFF), (int) (bat.getBATUid() >> 32), vsauid, tag);
        } catch (Exception e) {
            Tool.printDebugMsg("Unlock volume ", e);
            if (e instanceof AgentException || e instanceof SnapshotException
                    || e instanceof DBFlushException) {
                // Rethrowing from catch (Exception) compiles because the method declares throws
                // Exception.
                throw e;
            }
        }
    }

    /**
     * Unlocks by base object through unLockHostLunByBAS, but only when baseId resolves to a BAS or
     * SMS of the current device; otherwise it returns without unlocking and without error.
     * Exception handling matches the BAT overload.
     */
    public static void unlockVolume(MainFrame frame, Agent agent, long baseId, int baseClass, int baseUidU, byte[] tag) throws Exception {
        try {
            SnapshotCmd cmd = new SnapshotCmd(agent);
            Tool.printDebugMsg("Unlock volume ...");

            BAS bas = null;
            SMS sms = null;
            bas = frame.getCurrentDevice().realDevice.getBASObject(baseId);
            if (bas != null || (sms = frame.getCurrentDevice().realDevice.getSMSObject(baseId)) != null) {
                cmd.unLockHostLunByBAS(baseId, baseClass, baseUidU, tag);
            }
        } catch (Exception e) {
            Tool.printDebugMsg("Unlock volume ", e);
            if (e instanceof AgentException || e instanceof SnapshotException
                    || e instanceof DBFlushException) {
                throw e;
            }
        }
    }

    /**
     * Returns true once the data manager holds 16 or more objects of type code 12; a count of 15
     * still returns false. frame must have a current device.
     */
    public static boolean checkSpecMaxLD(MainFrame frame) {
        ArrayList l = frame.getCurrentDevice().realDevice.dataManager.getEIObjects(12);
        if (l.size() >= 16) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Counts only the SAS objects from type code 20 whose isPool is true, so other SAS entries do
     * not count toward the limit of 16. Every element must be a SAS or the cast throws
     * ClassCastException.
     */
    public static boolean checkSpecMaxVLv(MainFrame frame) {
        ArrayList pl = new ArrayList();
        ArrayList l = frame.getCurrentDevice().realDevice.dataManager.getEIObjects(20);
        for (int i = 0; i < l.size(); i++) {
            SAS pool = (SAS) l.get(i);
            if (pool.isPool()) {
                pl.add(pool);
            }
        }

        if (pl.size() >= 16) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when vl already has 128 or more entries in getVirtualPartitionVV; frame is not used.
     */
    public static boolean checkSpecMaxVLvPartition(MainFrame frame, SAS vl) {
        if (vl.getVirtualPartitionVV().size() >= 128) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when the count of virtual-volume BATs from getSystemPartitionCount reaches 1024.
     */
    public static boolean checkSpecMaxSystemPartition(MainFrame frame) {
        if (getSystemPartitionCount(frame) >= 1024) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Scans every object of type code 23 and counts those whose isVirtualVolume is true; an empty
     * list gives 0.
     */
    public static int getSystemPartitionCount(MainFrame frame) {
        int n = 0;
        ArrayList l = frame.getCurrentDevice().realDevice.dataManager.getEIObjects(23);
        for (int i = 0; i < l.size(); i++) {
            BAT vol = (BAT) l.get(i);
            if (vol.isVirtualVolume()) {
                n++;
            }
        }
        return n;
    }

    /**
     * Validates creating a virtual partition in pool vl, showing a dialog for each problem and
     * returning false at the first one; true means every check passed and every warning was
     * accepted. size is checked against the fixed bounds, and VLVFreesize against the pool's free
     * and allocated space. Both are parsed here, so non-numeric text shows the invalid-size error.
     */
    public static boolean checkCreateVirtualPartitionCondition(MainFrame frame,
                                                               SAS vl, String size, String VLVFreesize) {
        long volSize = 0;
        long VLVSize = 0;

        // The per-pool volume limit is checked before parsing, so a full pool is reported even
        // when the size text is bad.
        if (vl.getBelongVirtualVol().size() >= vl.device.getMaxVolumeInAPool()) {
            JOptionPane.showMessageDialog(frame, frame.getProperty("createVirtualPartError_ExceedMaxVV"),
                    frame.getProperty("message_title_error"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        try {
            volSize = Long.parseLong(size);
            VLVSize = Long.parseLong(VLVFreesize);

            // Bounds are inclusive: 10240 and 268435456 pass, 10239 and 268435457 do not.
            // Tool.getSizeUnitString formats the bound for the message placeholder.
            if (volSize < 10240L) {
                JOptionPane.showMessageDialog(frame,
                        frame.getProperty("VirtualWizard_PartlessThanMinPartSize").replaceAll("#MinPartSize#",
                                Tool.getSizeUnitString(10240L)),
                        frame.getProperty("message_title_error"),
                        JOptionPane.WARNING_MESSAGE);
                return false;
            }
            if (volSize > 268435456L) {
                JOptionPane.showMessageDialog(frame,
                        frame.getProperty("VirtualWizard_PartlargerThanMaxPartSize").replaceAll("#MaxPartSize#",
                                Tool.getSizeUnitString(268435456L)),
                        frame.getProperty("message_title_error"),
                        JOptionPane.WARNING_MESSAGE);
                return false;
            }

            // The request fails when VLVSize exceeds what getPoolFreePartitionSize returns for the
            // 1024L argument.
            if (VLVSize > vl.getPoolFreePartitionSize(1024L)) {
                JOptionPane.showMessageDialog(frame, frame.getProperty("createVirtualPartError_SizeNotAvailable"),
                        frame.getProperty("message_title_error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }

            if (volSize <= 0) {
                JOptionPane.showMessageDialog(frame, frame.getProperty("createVirtualPartError_InvalidSizeValue"),
                        frame.getProperty("message_title_error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                // Only the first matching warning is asked: allocated plus request over 70% of
                // pool size, else data-service use over 30%, else remaining available space under
                // 10%. Example: pool 1000, allocated 600, request 150 gives 750 > 700, so the
                // allocation warning appears. Only a No answer returns false; Yes or closing the
                // dialog continues.
                if (vl.getPoolAllCreatedVVSize() + VLVSize > (vl.getPoolSize() * 0.7)) {
                    if (JOptionPane.showConfirmDialog(frame, frame.getProperty("message_warningSpaceAllocatedForDataService"),
                            frame.getProperty("message_title_warning"),
                            JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
                        return false;
                    }
                } else {
                    if (vl.getDataServiceUsedSize() > (vl.getPoolSize() * 0.3)) {
                        if (JOptionPane.showConfirmDialog(frame, frame.getProperty("message_warningSpaceUsedForDataService"),
                                frame.getProperty("message_title_warning"),
                                JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
                            return false;
                        }
                    } else if ((vl.getPoolAvailableSize() - VLVSize) < (vl.getPoolSize() * 0.1)) {
                        if (JOptionPane.showConfirmDialog(frame, frame.getProperty("message_warningSpaceAllocatedForDataService"),
                                frame.getProperty("message_title_warning"),
                                JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
                            return false;
                        }
                    }

                }
            }
        } catch (Exception e) {
            // Any exception in the try block, including one from the pool queries, is reported as
            // an invalid size value.
            JOptionPane.showMessageDialog(frame, frame.getProperty("createVirtualPartError_InvalidSizeValue"),
                    frame.getProperty("message_title_error"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // The partition limits are checked last, after the user may already have accepted a space
        // warning.
        if (checkSpecMaxVLvPartition(frame, vl)) {
            JOptionPane.showMessageDialog(frame, frame.getProperty("VirtualWizard_exceedSpecMaxLVPart"),
                    frame.getProperty("message_title_error"),
                    JOptionPane.WARNING_MESSAGE);
            return false;
        }

        if (checkSpecMaxSystemPartition(frame)) {
            JOptionPane.showMessageDialog(frame, frame.getProperty("VirtualWizard_exceedSpecMaxSystemPart"),
                    frame.getProperty("message_title_error"),
                    JOptionPane.WARNING_MESSAGE);
            return false;
        }

        return true;
    }

    /**
     * Allows deleting bat only when it exists, is not a mirror target, and getCodeOfCanDoOp(1)
     * returns none of 2, 5, 6, 17 or 23; each of those shows its own error. Any other code lets
     * the delete proceed.
     */
    public static boolean checkDeleteVirtualPartitionCondition(MainFrame frame,
                                                               BAT bat) {
        if (bat == null) {
            JOptionPane.showMessageDialog(frame, frame.getProperty("message_selectAPartition"),
                    frame.getProperty("message_title_error"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // The mirror-target test runs before the operation code, so a target volume gets this
        // message whatever the code would be.
        if (bat.isTargetVolumeOfVP()) {
            JOptionPane.showMessageDialog(frame, frame.getProperty("message_PartMirrorTarget"),
                    frame.getProperty("message_title_error"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        int res = bat.getCodeOfCanDoOp(1);

        if (res == 2) {
            JOptionPane.showMessageDialog(frame, frame.getProperty("message_PartMapped"),
                    frame.getProperty("message_title_error"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        } else if (res == 5) {
            JOptionPane.showMessageDialog(frame, frame.getProperty("message_PartHasSnapshot"),
                    frame.getProperty("message_title_error"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        } else if (res == 6) {
            JOptionPane.showMessageDialog(frame, frame.getProperty("message_PartRollbackInProgress"),
                    frame.getProperty("message_title_error"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        } else if (res == 17) {
            JOptionPane.showMessageDialog(frame, frame.getProperty("message_PartMirrorSource"),
                    frame.getProperty("message_title_error"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        } else if (res == 23) {
            JOptionPane.showMessageDialog(frame, frame.getProperty("message_PartAssignedRemote"),
                    frame.getProperty("message_title_error"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }

    /**
     * Validates growing bat by sizeExt, with VLVSize as the amount checked against pool space, and
     * returns false at the first failure after a dialog. When sizeExt is 0 all size and space
     * checks and warnings are skipped, but the remote-assignment, rollback and pair checks still
     * run.
     */
    public static boolean checkExpandVirtualPartitionCondition(MainFrame frame,
                                                               BAT bat, String sizeExt, String VLVSize) {
        long addSize = 0;
        long baseSize = 0;
        long VLVFreeSize = 0;

        if (bat == null) {
            JOptionPane.showMessageDialog(frame, frame.getProperty("message_selectAPartition"),
                    frame.getProperty("message_title_error"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // bat must have an owning SAS, because its pool limits and sizes drive the checks below
        // and no null test guards it.
        SAS VLV = bat.getOwnSAS();

        if (VLV.getBelongVirtualVol().size() >= VLV.device.getMaxVolumeInAPool()) {
            JOptionPane.showMessageDialog(frame, frame.getProperty("createVirtualPartError_ExceedMaxVV"),
                    frame.getProperty("message_title_error"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        try {
            addSize = Long.parseLong(sizeExt);
            VLVFreeSize = Long.parseLong(VLVSize);
            if (addSize != 0) {
                // Only the upper bound applies to an extension; unlike creation there is no
                // minimum check.
                if (addSize > 268435456L) {
                    JOptionPane.showMessageDialog(frame,
                            frame.getProperty("VirtualWizard_PartlargerThanMaxPartSize").replaceAll("#MaxPartSize#",
                                    Tool.getSizeUnitString(268435456L)),
                            frame.getProperty("message_title_error"),
                            JOptionPane.WARNING_MESSAGE);
                    return false;
                }
                // The minimum size from the owning BAS is subtracted first, so a request of 5000
                // with minimum 1000 passes only when pool free space is at least 4000.
                if ((VLVFreeSize - bat.getOwnBAS().getMinVirtualVolSize()) > VLV.getPoolFreePartitionSize(1024L)) {
                    JOptionPane.showMessageDialog(frame, frame.getProperty("createVirtualPartError_SizeNotAvailable"),
                            frame.getProperty("message_title_error"),
                            JOptionPane.ERROR_MESSAGE);
                    return false;
                }

                if (addSize < 0) {
                    JOptionPane.showMessageDialog(frame, frame.getProperty("createVirtualPartError_InvalidSizeValue"),
                            frame.getProperty("message_title_error"),
                            JOptionPane.ERROR_MESSAGE);
                    return false;
                } else {
                    // Same 70%, 30% and 10% warning ladder as creation, using the expand variant
                    // of the allocation message.
                    if (VLV.getPoolAllCreatedVVSize() + VLVFreeSize > VLV.getPoolSize() * 0.7) {
                        if (JOptionPane.showConfirmDialog(frame,
                                frame.getProperty("message_warningSpaceAllocatedForDataServiceExpand"),
                                frame.getProperty("message_title_warning"),
                                JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
                            return false;
                        }
                    } else {
                        if (VLV.getDataServiceUsedSize() > VLV.getPoolSize() * 0.3) {
                            if (JOptionPane.showConfirmDialog(frame,
                                    frame.getProperty("message_warningSpaceUsedForDataService"),
                                    frame.getProperty("message_title_warning"),
                                    JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
                                return false;
                            }
                        } else if (VLV.getPoolAvailableSize() - VLVFreeSize < VLV.getPoolSize() * 0.1) {
                            if (JOptionPane.showConfirmDialog(frame,
                                    frame.getProperty("message_warningSpaceAllocatedForDataServiceExpand"),
                                    frame.getProperty("message_title_warning"),
                                    JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
                                return false;
                            }
                        }

                    }
                }
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(frame, frame.getProperty("createVirtualPartError_InvalidSizeValue"),
                    frame.getProperty("message_title_error"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (bat.isVVAssignedRemote()) {
            JOptionPane.showMessageDialog(frame, frame.getProperty("message_PartAssignedRemote"),
                    frame.getProperty("message_title_error"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (bat.vvRollbackInProgress()) {
            JOptionPane.showMessageDialog(frame, frame.getProperty("message_rollBackInProgress"),
                    frame.getProperty("message_title_error"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // The size after expansion is the current size plus the extension, so 500 plus 100 gives
        // 600.
        long newVLVFreeSize = bat.getSize() + addSize;

        // Pairs are checked in order and the first blocking pair ends the scan; a running volume
        // copy or an unsplit mirror blocks whichever side bat is on.
        for (Iterator it = bat.getVolPairs().iterator(); it.hasNext(); ) {
            SMP pair = (SMP) it.next();
            if (pair.isVolumeCopy() && pair.isOpInProgress()) {
                JOptionPane.showMessageDialog(frame, frame.getProperty("message_volume_copy_in_progress"),
                        frame.getProperty("message_title_error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            if (pair.isVolumeMirror() && !pair.isVolSplit()) {
                JOptionPane.showMessageDialog(frame, frame.getProperty("message_not_split"),
                        frame.getProperty("message_title_error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // Size is compared only for pairs whose source is this BAT: a local destination
            // smaller than the new size blocks, so 600 against 550 fails. Without a local
            // destination SMS the decision goes to checkBATRemoteDevicePairSize.
            if (pair.sourceSMS.getAffLogicalMediaId() == bat.getBATUid()) {
                if (pair.destinationSMS != null) {
                    if (newVLVFreeSize > pair.destinationSMS.getSize()) {
                        JOptionPane.showMessageDialog(frame, frame.getProperty("createVirtualPartError_SourceTooLarge"),
                                frame.getProperty("message_title_error"),
                                JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                } else {
                    if (!checkBATRemoteDevicePairSize(frame, pair, newVLVFreeSize)) {
                        return false;
                    }
                }
            }
        }

        return true;

    }

    /**
     * pair.notInit() is checked first and short-circuits, so the schedule lookups run only for
     * pairs not initialized; true also needs an async or a volume-copy schedule.
     */
    public static boolean hasScheduleNotInit(MainFrame frame, SMP pair) {
        return (pair.notInit() && (hasAsyncSchedule(frame, pair) ||
                hasVolCopySchedule(frame, pair)));
    }

    /**
     * Delegates to pair.getDstSMSSubsytemUid; frame is not used.
     */
    public static int getRemoteSubsystemUid(MainFrame frame, SMP pair) {
        return pair.getDstSMSSubsytemUid();
    }

    /**
     * Asks every agent from getAgentListByVV to reclaim bat, passing its SAS, BAS and BAT uids and
     * the section size. Each agent is tried even when an earlier one fails, and each success marks
     * bat as reclaiming. With showWarning false, failures are only logged.
     */
    public static void reclaimVol(MainFrame frame, BAT bat, boolean showWarning) {

        ArrayList agents = null;
        agents = getAgentListByVV(frame, bat);

        // The section size comes from the owning SAS, is read once and is shared by all agents.
        int sectionSize = bat.getOwnSAS().getDataAreaSectionSize();

        String errorMsg = null;

        for (int i = 0; i < agents.size(); i++) {
            Agent agent = (Agent) agents.get(i);
            SnapshotCmd cmd = new SnapshotCmd(agent);
            Tool.printDebugMsg("Reclaim volume ...");

            try {
                cmd.reclaim(null, bat.getSASUid(), bat.getBASUid(), bat.getBATUid(), sectionSize);
                Tool.printDebugMsg("Reclaim volume OK");
                bat.setReclaiming(true);
            } catch (Exception e) {
                Tool.printDebugMsg("Reclaim volume failed ", e);
                if (showWarning) {
                    if (e instanceof SnapshotException) {
                        // Status 65535 and non-snapshot exceptions use the generic reclaim
                        // message, 65534 the volume-not-found message, and 65533 sets no text.
                        if (((SnapshotException) e).status == 65535) {
                            errorMsg = "IP: " + agent.ip + " " + frame.getProperty("message_reclaimError");
                        } else {
                            if (((SnapshotException) e).status == 65534) {
                                errorMsg = "IP: " + agent.ip + " " + frame.getProperty("message_reclaimErrorVolNotFound");
                            } else {
                                if (((SnapshotException) e).status == 65533) {

                                }
                            }
                        }
                    } else {
                        errorMsg = "IP: " + agent.ip + " " + frame.getProperty("message_reclaimError");
                    }

                    // A dialog appears only when errorMsg holds text, so a null or empty message
                    // shows nothing.
                    if (errorMsg != null && !errorMsg.equals("")) {
                        JOptionPane.showMessageDialog(frame, errorMsg,
                                frame.getProperty("message_title_warning"),
                                JOptionPane.WARNING_MESSAGE);
                    }
                }
            }

        }
    }

    /**
     * Returns true only when dummyKeyType is 2, async compression and media extent access are both
     * supported, and index 1 of the info array is neither 0xffff nor 0xfffe. The array is fetched
     * before any test, so it must have at least two entries even for devices that fail the other
     * tests.
     */
    public static boolean isSupportRemoteAsyncCompress(Device sourceDevice) {
        int[] remoteAsyncCompressInfo = sourceDevice.getRemoteAsyncCompressInfo();
        // Index 1 holds the expiration; 0xffff and 0xfffe mean not available
        if (sourceDevice.dummyKeyType != 2 ||
                !sourceDevice.isAsyncCompressionSupport() ||
                !sourceDevice.supportMediaExtentAccess ||
                remoteAsyncCompressInfo[1] == 0xffff ||
                remoteAsyncCompressInfo[1] == 0xfffe) {
            // The reject log shows the device uid, compression support and index 1 value, but not
            // dummyKeyType or supportMediaExtentAccess.
            Tool.printDebugMsg("Device:" + sourceDevice.uid + ", support RemoteAsyncCompress " +
                    sourceDevice.isAsyncCompressionSupport() + ", expire " +
                    remoteAsyncCompressInfo[1]);
            return false;
        }
        return true;
    }

/*
 * Runs the long device operations of a MainFrame-driven tool away from the Swing event thread.
 * Plain threads roll back a snapshot pair, dump device information and watch a multi-BAT deletion.
 * SwingWorkers initialise SAF-TE devices, agents, schedule servers and remote device logins.
 * Workers share state through the MainFrame's agentListForFlush and scheduleServerList maps and
 * through the Device objects passed in. Most failures are logged through Tool.printDebugMsg and
 * end as a null, false or partial result rather than an exception.
 */
	
	
    /**
     * Deletes an SMP, waits for that deletion, then deletes its destination SMS and then its
     * source SMS; setRemoteDev must be called before start for the destination to be removed from
     * another device.
     */
    public static class DelSmpThread extends Thread {
    	
    	SMP smp = null;    	
    	 MainFrame mainframe;
    	 Device remoteDev = null;
    	 
    	 
    	 public DelSmpThread(MainFrame mainframe, SMP alsmp) {
    		 super("DelSmpThread");
    		 this.mainframe = mainframe;
    		 this.smp = alsmp;
    	 }
    	 
    	 public void setRemoteDev(Device remoteDev) {
    		 this.remoteDev = remoteDev;
    	 }
         public void run() {
             try {
            	 
            	 SMS srcSMS = smp.getSrcSMS();
            	 SMS destSMS = smp.getDestSMS();  
            	 
            	 // If getBATObject returns null, the size call below throws, and the outer catch
            	 // ends the thread before anything is deleted.
            	 BAT batObject = smp.device.getBATObject(destSMS.getAffLogicalMediaId());
            	 BAS bas = null;
            	 if (batObject.getBelongBASForVirtualSnapshot().size() != 0){        		 
            		 bas = (BAS)batObject.getBelongBASForVirtualSnapshot().get(0);
            	 }

                 Tool.printDebugMsg("Rollback del " + smp + ", CompletePercentage " +smp.getCompletePercentage()
                 		+", OpStatus " + smp.getOpStatus() + ", syncComplete "+smp.syncComplete());

    			// The SMP is refreshed from the device before the check, so a delete already
    			// running elsewhere makes the thread return without touching either SMS.
    			smp.device.updateSMP(smp, false);
    			Tool.printDebugMsg("Rollback " + smp + " " + smp.getCompletePercentage() +" "+ smp.getOpStatus());
    			Tool.printDebugMsg("isDeleting "+ smp.isDeleting());
    			if (smp.isDeleting() == true)
    				return;
                	
    			smp.delMe();

                // poll the SMP until its deletion finishes, fails or reports busy
                do {   	
                	try { 
                		try {
							Thread.sleep(500); 
						} catch (InterruptedException ex) {ex.printStackTrace();}		 
						smp.device.updateSMP(smp, false);
	        	    	Tool.printDebugMsg("Del rollback " + smp +",percentage " + smp.getCompletePercentage()+", opStatus " +smp.getOpStatus());
	        	    	// Statuses 1 and 2 end the polling just as 100 percent does; any other
	        	    	// status keeps polling every 500 ms while isOpInProgress stays true.
	        	    	if ((smp.getCompletePercentage() == 100)|| (smp.getOpStatus() == 1) ||
	        	    			(smp.getOpStatus() == 2)){
	        	    		break;
	        	    	}
                	} catch (Exception e) {
                		Tool.printDebugMsg("Del rollback ", e);
                		// Breaking rather than rethrowing means both SMS deletions below still run
                		// after a failed refresh.
                		break;
                	}
                }while (smp.isOpInProgress() != false);  
                
                 // The destination goes first, on remoteDev when one was set and otherwise on its
                 // own device; the source always uses its own device.
                 Tool.printDebugMsg("Rollback del "+destSMS+"Dev " + (remoteDev ==null?destSMS.device:remoteDev));
                 ToolLib.delSMSProcess(mainframe, destSMS, (remoteDev ==null?destSMS.device:remoteDev));
                 Tool.printDebugMsg("Rollback del "+srcSMS+"Dev " +srcSMS.device);
                 ToolLib.delSMSProcess(mainframe, srcSMS, srcSMS.device);
            } catch (Exception e) {
            	e.printStackTrace();
            }
         }
    }
    
    /**
     * Calls outputAllInformation on the current device; the catch calls getCurrentDevice again to
     * log the uid, so an exception from that lookup escapes run.
     */
    public static class OutputInforThread extends Thread {
    	
    	
     	 MainFrame mainframe;
     	 
     	 public OutputInforThread(MainFrame mainframe) {
    		 super("OutputInforThread");
    		 this.mainframe = mainframe;
    	 }
     	 
          public void run() {
              try{
            	  
            	  mainframe.getCurrentDevice().realDevice.outputAllInformation();
              } catch (Exception e) {
            	  Tool.printDebugMsg("Device: " + mainframe.getCurrentDevice().realDevice.uid
              			+", outputAllInformation, exception ", e);
              }

          }
     }    
	
    /**
     * Returns Boolean true when initAllSAFTEDevices completes and false when it throws; done is
     * empty, so the caller must read the result through get.
     */
    static class InitSafteSwingWorker extends javax.swing.SwingWorker {
        
    	MainFrame parent = null;
    	Device device = null;
    	final static String inProgress = "process";
    	
    	public InitSafteSwingWorker(MainFrame ourParent, Device device) {
    		this.parent= ourParent;
    		this.device = device;
    	}    	
    	
		@Override
		public Object doInBackground() {
			boolean rc = true;
			
			try {
				device.initAllSAFTEDevices();
			} catch (Exception e) {
				e.printStackTrace();
				rc = false;				
			}
			return rc;
		}

		@Override
        protected void done(){
        }		
    } 
  
    /**
     * Returns the agent cached under ip, or reuses the current device's agent when its ip matches,
     * or else creates and logs in a new one; any failure returns null.
     */
    public static class InitAgentSwingWorker extends javax.swing.SwingWorker {
        
    	Agent agent = null;
        MainFrame parent = null;
        String ip = null;
        final static String inProgress = "process";
    	
    	public InitAgentSwingWorker(MainFrame ourParent, String ip ) {
    		this.parent= ourParent;
    		this.ip = ip;
    	}    	
    	
		public Object doInBackground(){	
			
			try {
				if (!parent.agentListForFlush.containsKey(ip)) {
					Tool.printDebugMsg("init Agent " + ip);
					agent = null;
					try {
						// An exception here, for example from a missing current device, only skips
						// the reuse and falls through to creating a new agent.
						if (parent.getCurrentDevice().realDevice.getAgent().ip.equals(ip)){
							agent = parent.getCurrentDevice().realDevice.getAgent();
							parent.agentListForFlush.put(ip, agent);
						}
					} catch (Exception e) {
						Tool.printDebugMsg("login agent failed ", e);
					}
						
					if(agent == null) {
						// The new agent is cached only after login and getAllComm succeed, so a
						// failed login leaves no entry and a later call tries again.
						agent = new Agent(ip, 58632, (byte) 4, false, false, false);
						Tool.printDebugMsg("InitAgentSwingWorker init Agent");
						agent.login();
				
						agent.getAllComm();
											
						parent.agentListForFlush.put(ip, agent);
					}
				} else {
					agent = (Agent) parent.agentListForFlush.get(ip);			
				}
				return agent != null ? agent:null;
				
			} catch (Exception e) {				
				Tool.printDebugMsg("init Agent failed ", e);
				return null;
			} 			
			
		}    	
		
		protected void done(){

		}
    }
    
    /**
     * Creates a ScheduleMgr for ip, stores it in scheduleServerList under ip and blocks until it
     * pauses or the wait runs out; when the guard is false, null is returned.
     */
    public static class InitSchedulerSwingWorker extends javax.swing.SwingWorker {
        
    	ScheduleMgr scheduleMgr = null;
        MainFrame parent = null;
        String ip = null;
        final static String inProgress = "process";
    	
    	public InitSchedulerSwingWorker(MainFrame ourParent, String ip ) {
    		this.parent= ourParent;
    		this.ip = ip;
    	}    	
    	
		public Object doInBackground(){	
			
			try {
				if (!parent.scheduleServerList.containsKey(ip)) {
					Tool.printDebugMsg("init Data Server " + ip);					
					scheduleMgr = new ScheduleMgr(parent, ip);
					parent.scheduleServerList.put(ip, scheduleMgr);
					
					// wait until the scheduler pauses or the timeout runs out
					int i = 180 * 1000;
					while (true) {
						try {
							try {
								Thread.sleep(10000);
							} catch (Exception e) {
								
							}
							Tool.printDebugMsg("Polling scheduler status " + scheduleMgr.getStatus() + ", timeout " + i );
							// Exceptions from getStatus are swallowed, so a failing manager still
							// ends through the timeout.
							if (scheduleMgr.getStatus() == IftThread.STATUS_PAUSE || i <= 0) {
								break;
							}
						} catch (Exception e) {
							
						}
						i -= 10000;
					}					
							
				}
				return scheduleMgr != null ? scheduleMgr:null;
				
			} catch (Exception e) {				
				Tool.printDebugMsg("init ScheduleMgr failed ", e);
				return null;
			}        
			
		}    	
		
		protected void done(){

		}
    }    
 
    
    /**
     * For each row of args, logs in through LoginRemote and keeps the device whose uid equals
     * args[i][2]; the result maps that uid as an Integer to the Device.
     */
    public static class InitDeviceSwingWorker extends javax.swing.SwingWorker {
        
        MainFrame parent = null;
        HashMap deviceList = new HashMap();
        String[][] args= null;
        boolean inProgress = true;
        
        public InitDeviceSwingWorker(MainFrame ourParent, String[][] args ) {
            this.parent= ourParent;
            this.args = args;
        }
        
        public Object doInBackground() {  
        	// STARTED is fired by hand, and done clears inProgress before firing DONE, so
        	// listeners that call isInProgress see false.
        	firePropertyChange("state", null, javax.swing.SwingWorker.StateValue.STARTED);
        	inProgress = true;
        	
        	Device device = null;
        	LoginRemote loginRemote = null;
        	
        	for (int i=0; i<args.length; i++)  {
        		String uid = args[i][2];
        		
        		if (!deviceList.containsKey(Integer.valueOf(uid))) {
                    try {
                    	loginRemote = new LoginRemote(parent, args[i][0], Integer.valueOf(args[i][2]),
            					args[i][1], true);
             		
                        for (Iterator it =  loginRemote.deviceMgrList.values().iterator(); it.hasNext();) {
                        	device = ((Device) it.next());  

                        	// The first device with a matching uid wins; rows with no match add
                        	// nothing.
                        	if (device != null && device.uid ==Integer.valueOf(uid).intValue()) {
                                deviceList.put(Integer.valueOf(args[i][2]).intValue(), device);
                                break;
                        	}
                        }
                    } catch (Exception e) {
                            // A failed login only skips that row, so
                            // the returned map can hold fewer devices than args has rows.
                            Tool.printDebugMsg("Login and get data failed ", e);   
                    }
        		}
        	}
        	Tool.printDebugMsg("InitDeviceSwingWorker deviceList " + deviceList);
        	
            return deviceList;
       }
        
        protected void done() {
        	inProgress = false;
            firePropertyChange("state", null, javax.swing.SwingWorker.StateValue.DONE);
        }
        
        public boolean isInProgress() {
            return inProgress;
        }
    }

}
