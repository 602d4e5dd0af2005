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
package veltevan.tool;
import autoraidclass.AgentException;
import autoraidclass.Device;
import autoraidclass.EIException;
import autoraidclass.data.LogicalDrive;
import autoraidclass.data.RemoteMediaExtent;
import autoraidclass.dataService.BAS;
import autoraidclass.dataService.BAT;
import autoraidclass.dataService.MediaExtentId;
import autoraidclass.dataService.SAS;
import autoraidclass.dataService.SASMediaExtent;
import autoraidclass.dataService.SMP;
import autoraidclass.dataService.SMS;
import java.util.ArrayList;
import veltevan.MainFrame;
import tool.Tool;

/**
 * Holds only static methods and no fields, so all state lives in the Device and pool objects
 * passed in.
 */
public class ToolLib {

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

}
