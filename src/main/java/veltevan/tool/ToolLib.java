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
    public static ArrayList<Channel> failToMapLunChannel = new ArrayList<Channel>();
    private static ArrayList<Channel> channels = null;
    private static HashMap<Channel, ArrayList<Integer>> hashSlotAChannelToSCSIIDList = null;
    private static HashMap<Channel, ArrayList<Integer>> hashSlotBChannelToSCSIIDList = null;
    private static HashMap<Channel, ArrayList<Integer>> hashChannelToLunList = null;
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

}
