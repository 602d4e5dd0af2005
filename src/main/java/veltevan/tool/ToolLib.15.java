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
package veltevan.tool;

import autoraidclass.Agent;
import autoraidclass.AgentException;
import autoraidclass.Device;
import autoraidclass.dataService.BAS;
import autoraidclass.dataService.BAT;
import autoraidclass.dataService.SAS;
import autoraidclass.dataService.SMP;
import autoraidclass.dataService.SMS;
import autoraidclass.snapshot.DBFlushException;
import autoraidclass.snapshot.SnapshotCmd;
import autoraidclass.snapshot.SnapshotException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;
import veltevan.MainFrame;
import tool.Tool;

/**
 * Holds only static methods and no fields; every call works from its arguments and the device
 * currently selected in MainFrame.
 */
public class ToolLib {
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
}
