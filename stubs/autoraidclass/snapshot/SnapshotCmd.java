// Stand-in for outside code that can't be had: the controller's client library (autoraidclass.snapshot.SnapshotCmd).
// Written from the project's callers only.
package autoraidclass.snapshot;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import autoraidclass.Agent;
import autoraidclass.AgentException;
import autoraidclass.Controller;
import autoraidclass.Device;
import autoraidclass.EIException;
import autoraidclass.data.DataManager;
import autoraidclass.data.LogicalDrive;
import autoraidclass.data.LogicalVolume;
import autoraidclass.data.LunPackage;
import autoraidclass.data.SnapPart;
import autoraidclass.data.SnapVol;
import autoraidclass.data.filterObject;
import autoraidclass.dataService.BAS;
import autoraidclass.dataService.BAT;
import autoraidclass.dataService.SMS;

/**
 * Commands to the snapshot agent on a host: flush and lock the host's view of a volume before a
 * snapshot or split (the lock hands back a tag that unlocks it), reclaim free space of a virtual
 * volume, and list the disks the host sees from its controllers.
 * Here the host is in-process: the agent's address names the controller whose mapped LUNs are the
 * host's disks, and the locks each host holds are kept in memory until the controllers are reset.
 */
public class SnapshotCmd {
    /** The host's operating system, known after login. */
    public String server_os = "";

    Agent agent;

    /** What one host's agent keeps: its locks (tag -> volume key) and database flush settings. */
    static class Host {
        Controller controller;
        HashMap locks = new HashMap();
        long nextTag = 1;
        ArrayList dbSets = new ArrayList();
    }

    static final HashMap hosts = new HashMap();

    public SnapshotCmd(Agent agent) {
        this.agent = agent;
    }

    Host host() {
        synchronized (hosts) {
            Controller c = Controller.lookup(agent.ip);
            Host h = (Host) hosts.get(agent.ip);
            if (h == null || h.controller != c) { // new, or the controllers were reset
                h = new Host();
                h.controller = c;
                hosts.put(agent.ip, h);
            }
            return h;
        }
    }

    /** The objects of the controller behind the agent's address. */
    DataManager controllerData() throws IOException {
        Controller c = Controller.lookup(agent.ip);
        if (c == null) {
            throw new IOException("no snapshot agent at " + agent.ip);
        }
        return c.dm;
    }

    public void login(String user, String password) throws AgentException, SnapshotException, IOException {
        controllerData();
        server_os = System.getProperty("os.name");
    }

    // ---- lock / unlock ----

    byte[] lock(String volume) throws SnapshotException {
        Host h = host();
        synchronized (h) {
            if (h.locks.containsValue(volume)) {
                throw new SnapshotException(65532, "file system already locked: " + volume);
            }
            long n = h.nextTag++;
            byte[] tag = new byte[8];
            for (int i = 0; i < 8; i++) {
                tag[i] = (byte) (n >>> (56 - 8 * i));
            }
            h.locks.put(key(tag), volume);
            return tag;
        }
    }

    void unlock(byte[] tag) throws SnapshotException {
        Host h = host();
        synchronized (h) {
            if (tag == null || h.locks.remove(key(tag)) == null) {
                throw new SnapshotException(65535, "no such lock");
            }
        }
    }

    static String key(byte[] tag) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < tag.length; i++) {
            sb.append(Integer.toHexString((tag[i] & 0xff) | 0x100).substring(1));
        }
        return sb.toString();
    }

    /** Flushes and locks the host volume named by flushData ("ip/platform/device"). */
    public byte[] lockVol(String flushData, int a, int b, int flush)
            throws AgentException, SnapshotException, DBFlushException, IOException {
        controllerData();
        return lock("VOL:" + flushData);
    }

    /**
     * Flushes and locks the host disk that holds the BAS's source volume (an LD/LV partition, or
     * the virtual volume it names as affiliated media); null when no host sees that volume
     * (nothing to flush).
     */
    public byte[] lockHostLunByBAS(BAS bas, int flush)
            throws AgentException, SnapshotException, DBFlushException, IOException {
        return lockSource(bas.device, bas.getLdLvId(), bas.getPartitionIndex(), bas.getAffLogicalMediaId());
    }

    /** As lockHostLunByBAS(BAS, int), for the BAS or SMS with uid baseId. */
    public byte[] lockHostLunByBAS(long baseId, int baseClass, int baseUidU, int flush)
            throws AgentException, SnapshotException, DBFlushException, IOException {
        DataManager dm = controllerData();
        for (Iterator it = dm.getEIObjects(22).iterator(); it.hasNext();) {
            BAS bas = (BAS) it.next();
            if (bas.getBASUid() == baseId) {
                return lockHostLunByBAS(bas, flush);
            }
        }
        for (Iterator it = dm.getEIObjects(31).iterator(); it.hasNext();) {
            SMS sms = (SMS) it.next();
            if (sms.getSMSUid() == baseId) {
                return lockSource(sms.device, sms.getLdLvId(), sms.getPartitionIndex(), sms.getAffLogicalMediaId());
            }
        }
        throw new SnapshotException(65534, "volume not found: " + Long.toHexString(baseId));
    }

    byte[] lockSource(Device dev, int ldLvId, int partIdx, long vvUid) throws SnapshotException, IOException {
        if (ldLvId != 0) {
            return dev.IsLdLvMapped(ldLvId) ? lock("LDLV:" + ldLvId + "/" + partIdx) : null;
        }
        BAT vv = findBAT(vvUid);
        return (vv != null && vv.isMapped()) ? lock("BAT:" + vvUid) : null;
    }

    public void unLockHostLunByBAS(BAS bas, byte[] tag) throws AgentException, SnapshotException, IOException {
        unlock(tag);
    }

    public void unLockHostLunByBAS(long baseId, int baseClass, int baseUidU, byte[] tag)
            throws AgentException, SnapshotException, IOException {
        unlock(tag);
    }

    public void unLockHostLunByDisk(int batUidL, int batUidU, int vsaUid, byte[] tag)
            throws AgentException, SnapshotException, IOException {
        unlock(tag);
    }

    // ---- virtual volumes ----

    /** Whether a host LUN of this host maps the BAT (a snapshot image or virtual volume). */
    public boolean isBATMapOnHost(long batUid) throws AgentException, SnapshotException, IOException {
        BAT bat = findBAT(batUid);
        return bat != null && bat.isMapped();
    }

    /** Hands the unused space of the virtual volume (BAT batUid) back to its pool. */
    public void reclaim(String volume, long sasUid, long basUid, long batUid, int sectionSize)
            throws AgentException, SnapshotException, IOException {
        BAT bat = findBAT(batUid);
        if (bat == null || !bat.isMapped()) {
            throw new SnapshotException(65534, "volume not found: " + Long.toHexString(batUid));
        }
    }

    BAT findBAT(long batUid) throws IOException {
        for (Iterator it = controllerData().getEIObjects(23).iterator(); it.hasNext();) {
            BAT bat = (BAT) it.next();
            if (bat.getBATUid() == batUid) {
                return bat;
            }
        }
        return null;
    }

    // ---- what the host sees ----

    /**
     * The host's disks from the controllers behind the agent (agent.devices, see getAllComm): one
     * per mapped partition (type 0) and one per mapped snapshot image (type 1), each once.
     */
    public ArrayList getVols() throws AgentException, SnapshotException, IOException {
        ArrayList vols = new ArrayList();
        HashMap seen = new HashMap();
        for (Iterator d = agent.devices.iterator(); d.hasNext();) {
            Device dev = (Device) d.next();
            try {
                dev.initAllHostLuns();
            } catch (EIException e) {
                throw new SnapshotException(65535, e.getMessage());
            }
            ArrayList luns = new ArrayList(dev.dataManager.getEIObjects(DataManager.HOST_LUN_MAP));
            luns.addAll(dev.dataManager.getEIObjects(DataManager.LUN_FILTER));
            for (int i = 0; i < luns.size(); i++) {
                LunPackage p = (LunPackage) luns.get(i);
                SnapVol v = new SnapVol();
                v.controllerSn = dev.uid;
                if (p instanceof filterObject && p.getSnapshotLVolId() > 0) {
                    v.volType = 1;
                    v.uId = p.getSnapshotLVolId();
                } else {
                    v.volType = 0;
                    v.ldLvId = p.getLogicalVolumeId();
                    v.partTag = partTag(dev, p.getLogicalVolumeId(), p.getPartitionNo());
                }
                String k = dev.uid + "/" + v.volType + "/" + v.uId + "/" + v.ldLvId + "/" + v.partTag;
                if (seen.put(k, v) == null) {
                    v.physicalDiskNum = vols.size() + 1;
                    vols.add(v);
                }
            }
        }
        return vols;
    }

    static int partTag(Device dev, int ldLvId, int partIdx) {
        LogicalDrive ld = dev.getLogicalDriveObject(ldLvId);
        if (ld != null && partIdx >= 0 && partIdx < ld.getPartitionCount()) {
            return ld.partIdx2partTag(partIdx);
        }
        LogicalVolume lv = dev.getLogicalVolumeObject(ldLvId);
        if (lv != null && partIdx >= 0 && partIdx < lv.getPartitionCount()) {
            return lv.partIdx2partTag(partIdx);
        }
        return partIdx;
    }

    /** The host partitions on a disk: the host keeps one partition over the whole disk. */
    public ArrayList<SnapPart> getParts(SnapVol vol) throws AgentException, SnapshotException, IOException {
        ArrayList<SnapPart> parts = new ArrayList<SnapPart>();
        SnapPart p = new SnapPart();
        p.partNum = 1;
        p.size = volumeSize(vol);
        parts.add(p);
        return parts;
    }

    long volumeSize(SnapVol vol) throws IOException {
        if (vol.getVolType() != 0) {
            BAT bat = findBAT(vol.getUId());
            return bat == null ? 0 : bat.getSize();
        }
        for (Iterator d = agent.devices.iterator(); d.hasNext();) {
            Device dev = (Device) d.next();
            LogicalDrive ld = dev.getLogicalDriveObject(vol.getLdLvId());
            if (ld != null && ld.partTag2partIdx(vol.getPartTag()) >= 0) {
                return ld.partitionData[ld.partTag2partIdx(vol.getPartTag())][1];
            }
            LogicalVolume lv = dev.getLogicalVolumeObject(vol.getLdLvId());
            if (lv != null && lv.partTag2partIdx(vol.getPartTag()) >= 0) {
                return lv.partitionData[lv.partTag2partIdx(vol.getPartTag())][1];
            }
        }
        return 0;
    }

    /** The database flush settings kept on the host. */
    public ArrayList getAllDBSet() throws AgentException, SnapshotException, IOException {
        Host h = host();
        synchronized (h) {
            return new ArrayList(h.dbSets);
        }
    }
}
