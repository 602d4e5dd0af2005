// Stand-in for outside code: the controller client library (autoraidclass), not the original.
package autoraidclass;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observer;
import java.util.Vector;

import autoraidclass.concurrent.ConcurrentHashMap;
import autoraidclass.data.Channel;
import autoraidclass.data.DataManager;
import autoraidclass.data.Disk;
import autoraidclass.data.LogicalDrive;
import autoraidclass.data.LogicalVolume;
import autoraidclass.data.PAGE110;
import autoraidclass.data.PAGE52;
import autoraidclass.data.RemoteMediaExtent;
import autoraidclass.data.ValidValueList;
import autoraidclass.dataService.BAS;
import autoraidclass.dataService.BAT;
import autoraidclass.dataService.ExtendedHostInfo;
import autoraidclass.dataService.SAS;
import autoraidclass.dataService.SASMediaExtent;
import autoraidclass.dataService.SMP;
import autoraidclass.dataService.SMS;
import autoraidclass.dataService.SpaceThresholdDes;
import autoraidclass.dataService.dataServiceCode;

/**
 * One RAID controller as seen by the program (the client side). The objects live in the
 * in-process controller registered for the address (Controller): every change made here changes
 * that state, and every read reads it back. 127.0.0.1 is the main controller, 127.0.0.2 the
 * second (remote) one; other addresses refuse the connection.
 *
 * The stand-in reports no data-service licence, whatever the seed says: isSupportNewLicenseType()
 * is false, dummyKeyType is 0, the licence info arrays say "expired" (65535) and the snapshot
 * product level is 0.
 */
public class Device {
   /** Controller times are seconds since this base (seconds since 1970). */
   public static long BASETIME = 0L;
   public static String codeBase = "";
   /** [kind][0] = section count for SAS creation; kind 2 = pool over a whole LD. */
   public static int[][] maxSectionCount = {{1}, {4}, {16}};
   public SimpleDateFormat DATE_FMT = new SimpleDateFormat("EEE, MMM dd HH:mm:ss yyyy");

   public DataManager dataManager;
   public int uid;
   public int deviceID;
   /** Licence key type: 2 would be a licensed key. Never 2 here. */
   public final int dummyKeyType = 0;
   public boolean isSupportNewFilter = true;
   public long redundantSerialNumber = -1;
   public ConcurrentHashMap SAFTEDevices = new ConcurrentHashMap();
   public boolean support347FW = true;
   public boolean support348FW = true;
   public boolean support349FW = true;
   public boolean support361FW = true;
   public boolean support371FW = true;
   public boolean supportMediaExtentAccess = true;
   public boolean supportSnapshot = true;

   Controller ctl;
   Agent agent;
   private boolean locked = false;
   private boolean closed = false;
   private boolean hostLunCache = true;

   public Device(Object frame, String ip, int port, byte version, boolean serial)
         throws IOException, AgentException {
      this(new Agent(ip, port, version, false, false, false));
   }

   public Device(Object frame, String ip, int port, int handle, int channel, byte version,
         boolean serial) throws IOException, AgentException {
      this(new Agent(ip, port, version, false, false, false));
   }

   /** A device reported by an agent (LoginRemote, DummyDevice.updateRAIDInfo). */
   public Device(String ip, int port, int uid, int deviceID, byte version, boolean ssl)
         throws IOException, AgentException {
      this(new Agent(ip, port, version, ssl, false, false));
      if (uid != this.uid) {
         throw new AgentException(361, "no device " + uid + " at " + ip);
      }
   }

   Device(Agent agent) {
      this.agent = agent;
      this.ctl = agent.ctl;
      this.dataManager = ctl.dm;
      this.uid = ctl.uid;
      this.deviceID = ctl.deviceID;
      SeedBuilder.build(this);
   }

   // ------------------------------------------------------------------ session

   public Agent getAgent() {
      return agent;
   }

   /** Takes the controller's lock with the password; a wrong password gives status 345. */
   public void forceLock(String pwd, int level) throws AgentException, EIException {
      agent.login(pwd);
      locked = true;
   }

   public void forceLockOnPrimaryAgent(String pwd, int level) throws AgentException, EIException {
      forceLock(pwd, level);
   }

   public void authenticatePrimaryControllerByPwd(String pwd) throws AgentException, EIException {
      checkOpen();
      if (!ctl.password.equals(pwd == null ? "" : pwd)) {
         throw new AgentException(345, "password incorrect");
      }
   }

   public void close() throws AgentException {
      closed = true;
      locked = false;
   }

   public void forceClose() {
      closed = true;
      locked = false;
      try {
         agent.close();
      } catch (Exception e) {
      }
   }

   /**
    * Commands go to the controller whether or not this session was closed: the objects keep the
    * Device that first loaded them, and a later login works on the same objects.
    */
   void checkOpen() throws AgentException {
   }

   public void register() throws AgentException, EIException {
      checkOpen();
   }

   public void addEvtListener(Observer l) {
      ctl.addListener(l);
   }

   public void removeEvtListener(Observer l) {
      ctl.removeListener(l);
   }

   public int getUID() {
      return uid;
   }

   // ------------------------------------------------------------------ identity and pages

   public String getModelName() {
      return ctl.modelName;
   }

   public String getControllerName() {
      return ctl.ctlrName;
   }

   /** Milliseconds to subtract from a local time to get the controller's time: the clocks agree. */
   public long getCtlrTimeOffset() {
      return 0L;
   }

   public String getBoardID() {
      return ctl.boardID;
   }

   /** Layout name (a settings value) for a board ID; "not-defined" for an unknown board. */
   public static String getModelDefByBoardID(String boardID) {
      return Controller.layoutOfBoard(boardID);
   }

   public String getEISpecVersion() {
      return "03.04";
   }

   public void chkEIVersion(String v) throws EIException {
   }

   public boolean isEISupport(String key, String sub) {
      return false;
   }

   public int getControllerSlot() {
      return 0;
   }

   public ControllerPage getPage00() {
      ControllerPage p = new ControllerPage(this, 0);
      return p;
   }

   public ControllerPage getPage18() {
      return new ControllerPage(this, 18);
   }

   /** Page 24 (customisation): not present. */
   public ControllerPage getPage24() {
      return null;
   }

   public ControllerPage getPage31() {
      return new ControllerPage(this, 31);
   }

   public ControllerPage getPage61() {
      return new ControllerPage(this, 61);
   }

   public ControllerPage getPage69() {
      return new ControllerPage(this, 69);
   }

   public PAGE52 getPage52() {
      return (PAGE52) dataManager.getEIObject(7);
   }

   /** Page 110 (customised features): only extended LUNs (host LUN filters) are on. */
   public PAGE110 getPage110() {
      PAGE110 p = new PAGE110();
      p.supportExtendLun = true;
      return p;
   }

   public void setPageData(Object data) throws AgentException, EIException {
      checkOpen();
   }

   public void initControllerPagesData() throws AgentException, EIException {
      checkOpen();
   }

   public void initControllerPagesData(int[][] pages) throws AgentException, EIException {
      checkOpen();
   }

   public void preLoadPageDataValueList() throws AgentException, EIException {
   }

   public void preLoadHostSideValueList() throws AgentException, EIException {
   }

   public void initLDOpProperty(boolean b) {
   }

   public void initObjInterfaceIdentifierCode() throws AgentException, EIException {
   }

   public void initPeripheralDevice() throws AgentException, EIException {
   }

   public void initAllSAFTEDevices() throws AgentException, EIException {
   }

   public void initSNMPConfig() {
   }

   public void initSNTPConfig() {
   }

   public void initRedundantContrllerSerialNumber() {
      redundantSerialNumber = -1;
   }

   public void initDateFmt() {
      DATE_FMT = new SimpleDateFormat("EEE, MMM dd HH:mm:ss yyyy");
   }

   public void outputAllInformation() {
      System.out.println("Device " + Integer.toHexString(uid) + " " + getModelName() + ": "
            + dataManager.getEIObjects(12).size() + " LDs, " + dataManager.getEIObjects(20).size() + " SASs");
   }

   public void outputDataServiceInformation() {
      System.out.println("Device " + Integer.toHexString(uid) + ": " + dataManager.getEIObjects(22).size()
            + " BASs, " + dataManager.getEIObjects(23).size() + " BATs, " + dataManager.getEIObjects(32).size() + " SMPs");
   }

   /** The stripe sizes (KB) an LD may have, one list per RAID code (seed: stripe sizes= default=). */
   public ValidValueList[] getLogicalDriveStripeValueList() {
      HashMap m = ctl.first("stripe");
      ValidValueList[] l = new ValidValueList[8];
      for (int i = 0; i < l.length; i++) {
         l[i] = new ValidValueList();
         if (m == null) continue;
         l[i].values = Controller.ints(m, "sizes");
         l[i].defaultValue = (int) Controller.num(m, "default", 0);
      }
      return l;
   }

   public int[] getScheduleValueList(int kind) throws AgentException, EIException {
      return new int[] {16};
   }

   public int getRedundantCfg() {
      return ctl.redundantCfg;
   }

   public int getRedundantStatus() {
      return 0;
   }

   public boolean isRedundantEnabled() {
      PAGE52 p = getPage52();
      return p != null && (p.getCurrentRedundantConCfg() == 1 || p.getCurrentRedundantConCfg() == 2);
   }

   public boolean isAssignByLocation() {
      return false;
   }

   // ------------------------------------------------------------------ licence (never licensed)

   public boolean isSupportNewLicenseType() {
      return false;
   }

   public int getSnapshotProductLevel() {
      return 0;
   }

   /** {allowed count, days left}: nothing allowed, 65535 = expired. */
   public int[] getVirtualVolumeInfo() {
      return new int[] {0, 65535, 0};
   }

   public int[] getSnapshotInfo() {
      return new int[] {0, 65535, 0};
   }

   public int[] getVolCopyInfo() {
      return new int[] {0, 65535, 0};
   }

   public int[] getRemoteReplicationInfo() {
      return new int[] {0, 65535, 0};
   }

   public int[] getRemoteAsyncCompressInfo() {
      return new int[] {0, 65535, 0};
   }

   public int[] miscGetOfficialLicenseInfo() throws AgentException, EIException {
      return new int[] {0, 0, 0, 0};
   }

   public int[] miscGetTrialLicenseInfo() throws AgentException, EIException {
      return new int[] {0, 0, 0, 0};
   }

   /** -2 = thin provisioning disabled by licence. */
   public int getThinProvisionExpireDay() {
      return -2;
   }

   // ------------------------------------------------------------------ capabilities

   public boolean isThinProvisionSupport() {
      return true;
   }

   public boolean isVolCopySupported_EI() {
      return true;
   }

   public boolean isVolCopySupported_GlobalAttribute() {
      return true;
   }

   public boolean isVolCopySupport() {
      return true;
   }

   public boolean isVolMirrorSupport() {
      return true;
   }

   public boolean isRemoteSyncSupport() {
      return true;
   }

   public boolean isRemoteAsyncSupport() {
      return true;
   }

   public boolean isAsyncCompressionSupport() {
      return true;
   }

   public boolean isSnapshotSchedulingSupported() {
      return true;
   }

   /** The stand-in's firmware can clear a logical drive's state (host onlining). */
   public boolean supportLGHostOnlining() {
      return true;
   }

   public boolean supportIscsiIQN() {
      return isISCSI();
   }

   public boolean supportIscsiGroup() {
      return true;
   }

   public boolean supportFilter() {
      return true;
   }

   public boolean supportCrossCtlrMap() {
      return false;
   }

   public boolean supportISNS() {
      return false;
   }

   public boolean supportNewIPStruc() {
      return true;
   }

   public boolean supportRedundantIP() {
      return false;
   }

   public boolean supportPartitionName() {
      return true;
   }

   public boolean isSupportMixDrive() {
      return false;
   }

   public int getMaxBATPerBAS() {
      return 32;
   }

   public int getMaxSnapshotImagesInAPool() {
      return 128;
   }

   public int getMaxVolumeInAPool() {
      return 64;
   }

   public int maxSnapshotCountPerPool() {
      return 128;
   }

   public int maxSnapshotCountPerVolume() {
      return 32;
   }

   public int maxVolCopyCountPerPool() {
      return 16;
   }

   public int maxVolCopyCountPerVolume() {
      return 4;
   }

   public int maxVolMirrorCountPerPool() {
      return 16;
   }

   public int maxVolMirrorCountPerVolume() {
      return 4;
   }

   public int maxRemoteSyncPairCountPerPool() {
      return 16;
   }

   public int maxRemoteSyncPairCountPerVolume() {
      return 4;
   }

   public int maxRemoteAsyncPairCountPerPool() {
      return 16;
   }

   public int maxRemoteAsyncPairCountPerVolume() {
      return 4;
   }

   public boolean getIRCmdInProgress() {
      return false;
   }

   public void EnableHostLunCache() {
      hostLunCache = true;
   }

   public void DisableHostLunCache() {
      hostLunCache = false;
   }

   public int getDelMultiplePercentComplete() {
      return ctl.delMultiplePercent;
   }

   public void setDelMultiplePercentComplete(int p) {
      ctl.delMultiplePercent = p;
   }

   // ------------------------------------------------------------------ channels

   public void initAllChannels() throws AgentException, EIException {
      checkOpen();
   }

   ArrayList channels() {
      return dataManager.getEIObjects(10);
   }

   public Channel getChannelObject(int physicalNum) {
      for (Iterator it = channels().iterator(); it.hasNext();) {
         Channel c = (Channel) it.next();
         if (c.getPhysicalChannelNumber() == physicalNum) return c;
      }
      return null;
   }

   /** Channel by number; kind 0 = a drive channel, numbered from 0 in order. */
   public Channel getChannelObject(int num, int kind) {
      int n = 0;
      for (Iterator it = channels().iterator(); it.hasNext();) {
         Channel c = (Channel) it.next();
         boolean host = (c.getChannelMode() & 1) == 1;
         if (kind == 0 && !host) {
            if (n++ == num) return c;
         } else if (kind != 0 && host && c.getLogicalChannelNumber() == num) {
            return c;
         }
      }
      return null;
   }

   public Channel[] getHostChannel() {
      ArrayList l = new ArrayList();
      for (Iterator it = channels().iterator(); it.hasNext();) {
         Channel c = (Channel) it.next();
         if ((c.getChannelMode() & 1) == 1) l.add(c);
      }
      return (Channel[]) l.toArray(new Channel[l.size()]);
   }

   public Channel[] getNetworkChannel() {
      ArrayList l = new ArrayList();
      for (Iterator it = channels().iterator(); it.hasNext();) {
         Channel c = (Channel) it.next();
         if (c.getChannelType() == Channel.Network) l.add(c);
      }
      return (Channel[]) l.toArray(new Channel[l.size()]);
   }

   public ArrayList getISCSI_Channel() {
      ArrayList l = new ArrayList();
      Channel[] h = getHostChannel();
      for (int i = 0; i < h.length; i++) {
         if (h[i].getChannelType() == ChannelTypes.ISCSI) l.add(h[i]);
      }
      return l;
   }

   public int getDrivePhyChByLogiCh(int logical) {
      Channel c = getChannelObject(logical, 0);
      return c == null ? logical : c.getPhysicalChannelNumber();
   }

   public int[] logChNumsToPhy(int[] logical) {
      int[] r = new int[logical.length];
      for (int i = 0; i < logical.length; i++) {
         r[i] = logical[i];
         for (Iterator it = channels().iterator(); it.hasNext();) {
            Channel c = (Channel) it.next();
            if (c.getLogicalChannelNumber() == logical[i]) r[i] = c.getPhysicalChannelNumber();
         }
      }
      return r;
   }

   public boolean isISCSI() {
      return getISCSI_Channel().size() > 0;
   }

   private boolean hostType(int type) {
      Channel[] h = getHostChannel();
      for (int i = 0; i < h.length; i++) {
         if (h[i].getChannelType() == type) return true;
      }
      return false;
   }

   public boolean isHCFibre() {
      return hostType(ChannelTypes.FIBRE);
   }

   public boolean isHCSAS() {
      return hostType(ChannelTypes.SAS);
   }

   public boolean isFibreSCSISAS() {
      return hostType(ChannelTypes.FIBRE) || hostType(ChannelTypes.SCSI) || hostType(ChannelTypes.SAS);
   }

   public boolean isPhysicalChannelNumISCSI(int ch) {
      Channel c = getChannelObject(ch);
      return c != null && c.getChannelType() == ChannelTypes.ISCSI;
   }

   public boolean isPhysicalChannelNumFibreSCSISAS(int ch) {
      Channel c = getChannelObject(ch);
      if (c == null) return false;
      int t = c.getChannelType();
      return t == ChannelTypes.FIBRE || t == ChannelTypes.SCSI || t == ChannelTypes.SAS;
   }

   /** Channel objects of ch's trunk group (ch alone when it is in none). */
   public ArrayList getTrunkGroupByChNum(int ch) {
      synchronized (ctl) {
         for (int i = 0; i < ctl.trunkGroups.size(); i++) {
            int[] g = (int[]) ctl.trunkGroups.get(i);
            for (int j = 0; j < g.length; j++) {
               if (g[j] == ch) {
                  ArrayList l = new ArrayList();
                  for (int k = 0; k < g.length; k++) l.add(getChannelObject(g[k]));
                  return l;
               }
            }
         }
      }
      ArrayList l = new ArrayList();
      l.add(getChannelObject(ch));
      return l;
   }

   /** Groups the given physical iSCSI channels into one trunk; 0 = done. */
   public int createTrunkGroup(int[] phy) throws AgentException, EIException {
      checkOpen();
      if (phy == null || phy.length < 2) {
         throw new EIException(2);
      }
      for (int i = 0; i < phy.length; i++) {
         Channel c = getChannelObject(phy[i]);
         if (c == null || !c.isTrunkable()) {
            throw new EIException(2);
         }
      }
      synchronized (ctl) {
         for (int i = 0; i < phy.length; i++) {
            for (Iterator it = ctl.trunkGroups.iterator(); it.hasNext();) {
               int[] g = (int[]) it.next();
               for (int j = 0; j < g.length; j++) {
                  if (g[j] == phy[i]) it.remove();
               }
            }
         }
         ctl.trunkGroups.add(phy.clone());
      }
      raise(EventCodes.CHANNEL_CHANGED, phy[0], 0, 0, "Trunk group created");
      return 0;
   }

   public int getSmallestChNumByGroupId(int groupIdx) {
      int min = -1;
      Channel[] h = getHostChannel();
      for (int i = 0; i < h.length; i++) {
         if (h[i].getIscsiGroupIdx() == groupIdx && (min < 0 || h[i].getPhysicalChannelNumber() < min)) {
            min = h[i].getPhysicalChannelNumber();
         }
      }
      return min;
   }

   /** The iSCSI host channels' addresses (4 bytes each): where assigned volumes are reached. */
   public byte[][] getHostChlIpAddress() {
      ArrayList l = getISCSI_Channel();
      ArrayList r = new ArrayList();
      for (int i = 0; i < l.size(); i++) {
         String a = ((Channel) l.get(i)).ipAddress;
         if (a != null && a.length() > 0) r.add(ipBytes(a));
      }
      return (byte[][]) r.toArray(new byte[r.size()][]);
   }

   static byte[] ipBytes(String ip) {
      String[] p = ip.split("\\.");
      byte[] b = new byte[4];
      for (int i = 0; i < 4 && i < p.length; i++) b[i] = (byte) Integer.parseInt(p[i].trim());
      return b;
   }

   /** One String[] {ip, mask, channel} per network or iSCSI port. */
   public Vector getNetworkParameter() {
      Vector v = new Vector();
      for (Iterator it = channels().iterator(); it.hasNext();) {
         Channel c = (Channel) it.next();
         if (c.ipAddress != null && c.ipAddress.length() > 0) {
            v.add(new String[] {c.ipAddress, "255.0.0.0", String.valueOf(c.getPhysicalChannelNumber())});
         }
      }
      return v;
   }

   // ------------------------------------------------------------------ disks

   public void initAllDisks() throws AgentException, EIException {
      checkOpen();
   }

   public void initDeletedLdMember() throws AgentException, EIException {
   }

   public Disk getAndSetNewDisk(int logicalCh, int scsiId, int lun) throws AgentException, EIException {
      for (Iterator it = dataManager.getEIObjects(11).iterator(); it.hasNext();) {
         Disk d = (Disk) it.next();
         if (d.getScsiID() == scsiId && getDrivePhyChByLogiCh(logicalCh) == d.getPhysicalChannelNumber()) return d;
      }
      throw new EIException(3);
   }

   /** Member drives of an LD: rows of {channel, id, lun}. */
   public int[][] getSCSIDriveDeviceList(int a, int b, int ldid) throws AgentException, EIException {
      ArrayList l = new ArrayList();
      for (Iterator it = dataManager.getEIObjects(11).iterator(); it.hasNext();) {
         Disk d = (Disk) it.next();
         if (d.logicalDriveID == ldid) l.add(new int[] {d.logicalChannelNumber, d.getScsiID(), 0});
      }
      return (int[][]) l.toArray(new int[l.size()][]);
   }

   public boolean isAnyMixedDrive() {
      return getExistDriveTypes().size() > 1;
   }

   /** Drive types present among the free and used disks. */
   public ArrayList getExistDriveTypes() {
      ArrayList l = new ArrayList();
      for (Iterator it = dataManager.getEIObjects(11).iterator(); it.hasNext();) {
         Disk d = (Disk) it.next();
         if (!l.contains(d.getDriveType())) l.add(d.getDriveType());
      }
      return l;
   }

   // ------------------------------------------------------------------ logical drives and volumes

   public void initAllLogicalDrives() throws AgentException, EIException {
      checkOpen();
   }

   public void initAllDeletedLDs() throws AgentException, EIException {
   }

   public void initAllLogicalVolumes() throws AgentException, EIException {
   }

   public LogicalDrive getLogicalDriveObject(int id) {
      for (Iterator it = dataManager.getEIObjects(12).iterator(); it.hasNext();) {
         LogicalDrive ld = (LogicalDrive) it.next();
         if (ld.getId() == id) return ld;
      }
      return null;
   }

   public LogicalDrive getLDObject(int id) {
      return getLogicalDriveObject(id);
   }

   public LogicalVolume getLogicalVolumeObject(int id) {
      for (Iterator it = dataManager.getEIObjects(13).iterator(); it.hasNext();) {
         LogicalVolume lv = (LogicalVolume) it.next();
         if (lv.getId() == id) return lv;
      }
      return null;
   }

   long[][] partitionData(int ldLvId) {
      LogicalDrive ld = getLogicalDriveObject(ldLvId);
      if (ld != null) return ld.partitionData;
      LogicalVolume lv = getLogicalVolumeObject(ldLvId);
      if (lv != null) return lv.partitionData;
      return null;
   }

   /**
    * A new LD of the given drives (raidType: 1 NRAID, 2 RAID0, 3 RAID1, 4 RAID3, 6 RAID5,
    * 7 RAID6), one partition; size is the MB used on each member drive (0: all of the smallest
    * drive), so the LD holds size times its data drives. id 0 picks a free id.
    */
   public LogicalDrive createAndGetLogicalDrive(int id, int raidType, long size, String name, Disk[] members,
         int spareCount) throws AgentException, EIException {
      checkOpen();
      if (members == null || members.length == 0) throw new EIException(2);
      long smallest = Long.MAX_VALUE;
      for (int i = 0; i < members.length; i++) {
         if (members[i] == null || members[i].logicalDriveID > 0 || !dataManager.getEIObjects(11).contains(members[i])) {
            throw new EIException(5);
         }
         smallest = Math.min(smallest, members[i].size);
      }
      int data = members.length;
      if (raidType == 3) data = 1;
      else if (raidType == 4 || raidType == 6) data = members.length - 1;
      else if (raidType == 7) data = members.length - 2;
      if (data < 1) throw new EIException(2);
      if (size <= 0 || size > smallest) size = smallest;
      size = size * data;
      LogicalDrive ld = new LogicalDrive();
      ld.device = this;
      synchronized (ctl) {
         if (id == 0 || getLogicalDriveObject(id) != null) {
            id = (int) (0x10000000L + ((ctl.uid & 0xfff) << 16) + (ctl.newUid() & 0xffff));
         }
         ld.id = id;
         ld.name = name == null ? "" : name;
         ld.raidLevel = raidType;
         ld.stripeSize = getLogicalDriveStripeValueList()[raidType].defaultValue;
         ld.index = SeedBuilder.freeLdIndex(dataManager);
         ld.size = size;
         ld.partitionData = new long[][] {{0, size, 0, 0}};
         ld.partitionName = new String[] {""};
         for (int i = 0; i < members.length; i++) {
            members[i].logicalDriveID = id;
            members[i].driveStatus = 2;
         }
         dataManager.getEIObjects(12).add(ld);
      }
      raise(EventCodes.LD_CHANGED, 0, 0, 0, "Logical drive created");
      return ld;
   }

   /** A new LV over the LDs (raidLevel 2 RAID0: sizes add up, 3 RAID1: the smallest), one partition. */
   public LogicalVolume createAndGetLogicalVolume(int id, int raidLevel, LogicalDrive[] members, int assign,
         int policy) throws AgentException, EIException {
      checkOpen();
      if (members == null || members.length == 0) throw new EIException(2);
      long sum = 0, min = Long.MAX_VALUE;
      int[] ids = new int[members.length];
      for (int i = 0; i < members.length; i++) {
         if (members[i] == null || members[i].logicalVolumeId != 0 || IsLdLvMapped(members[i].id)
               || isSASPartition(members[i].id, -1)) {
            throw new EIException(5);
         }
         sum += members[i].size;
         min = Math.min(min, members[i].size);
         ids[i] = members[i].id;
      }
      LogicalVolume lv = new LogicalVolume();
      lv.device = this;
      synchronized (ctl) {
         if (id == 0 || getLogicalVolumeObject(id) != null) {
            id = (int) (0x20000000L + ((ctl.uid & 0xfff) << 16) + (ctl.newUid() & 0xffff));
         }
         lv.id = id;
         lv.size = raidLevel == 3 ? min : sum;
         lv.assignment = assign;
         lv.writePolicy = policy;
         lv.memberLdIds = ids;
         lv.partitionData = new long[][] {{0, lv.size, 0, 0}};
         lv.partitionName = new String[] {""};
         for (int i = 0; i < members.length; i++) members[i].logicalVolumeId = id;
         dataManager.getEIObjects(13).add(lv);
      }
      raise(EventCodes.LD_CHANGED, 0, 0, 0, "Logical volume created");
      return lv;
   }

   public LogicalDrive updateLogicalDriveData(LogicalDrive ld) throws AgentException, EIException {
      checkOpen();
      LogicalDrive now = getLogicalDriveObject(ld.getId());
      if (now == null) throw new EIException(3);
      return now;
   }

   public void updatePartitionData(Object ldOrLv, int id) throws AgentException, EIException {
      checkOpen();
   }

   /** Partition tag of partition index part of an LD/LV (the tag is the partition's column 2). */
   public int getPartitionTag(long ldLvId, int part) {
      long[][] pd = partitionData((int) ldLvId);
      if (pd == null || part < 0 || part >= pd.length) return -1;
      return pd[part].length > 2 ? (int) pd[part][2] : part;
   }

   public int getPartitionTag(int ldLvId, int part) {
      return getPartitionTag((long) ldLvId, part);
   }

   public int[] getPartitionTags(int ldLvId, int part) {
      long[][] pd = partitionData(ldLvId);
      if (pd == null) return new int[0];
      int[] t = new int[pd.length];
      for (int i = 0; i < pd.length; i++) t[i] = pd[i].length > 2 ? (int) pd[i][2] : i;
      return t;
   }

   /** Size in MB of partition part of an LD/LV. */
   public long getSizeByLdLvId(int ldLvId, int part) {
      long[][] pd = partitionData(ldLvId);
      if (pd == null || part < 0 || part >= pd.length) return 0;
      return pd[part][1];
   }

   /** Renames a partition. */
   public void setPartition(int ldLvId, int part, String name) throws AgentException, EIException {
      checkOpen();
      long[][] pd = partitionData(ldLvId);
      if (pd == null || part < 0 || part >= pd.length) throw new EIException(3);
      LogicalDrive ld = getLogicalDriveObject(ldLvId);
      String[] names = ld != null ? ld.partitionName : getLogicalVolumeObject(ldLvId).partitionName;
      if (part < names.length) names[part] = name;
      raise(EventCodes.LD_CHANGED, ldLvId, part, 0, "Partition renamed");
   }

   /** Whether partition part (-1 = any) of an LD is used by a SAS (pool or media extent). */
   public boolean isSASPartition(int ldLvId, int part) {
      for (Iterator it = dataManager.getEIObjects(21).iterator(); it.hasNext();) {
         SASMediaExtent me = (SASMediaExtent) it.next();
         if (me.getLdLvId() == ldLvId && (part < 0 || me.partitionIndex == part)) return true;
      }
      return false;
   }

   /** Whether partition part of an LD/LV is mapped to a host LUN. */
   public boolean isPartitionMapped(int ldLvId, int part) {
      pruneMaps();
      synchronized (ctl) {
         for (int i = 0; i < ctl.lunMaps.size(); i++) {
            LunMap m = (LunMap) ctl.lunMaps.get(i);
            if (!m.filter && m.ldLvId == ldLvId && m.part == part) return true;
         }
      }
      return false;
   }

   public boolean IsLdLvMapped(int ldLvId) {
      pruneMaps();
      synchronized (ctl) {
         for (int i = 0; i < ctl.lunMaps.size(); i++) {
            if (((LunMap) ctl.lunMaps.get(i)).ldLvId == ldLvId) return true;
         }
      }
      return false;
   }

   /** Removes power-saving tasks whose LD is gone; true when done. */
   public boolean clearInvalidPowerSavingScheduledTask() throws AgentException, EIException {
      checkOpen();
      return true;
   }

   public void initPowerSavingTaskParameter() throws AgentException, EIException {
   }

   public void setPowerSaving(int mode, int timeout, int force, int recovery, int[] idx)
         throws AgentException, EIException {
      checkOpen();
   }

   // ------------------------------------------------------------------ host LUN maps

   public void initAllHostLuns() throws AgentException, EIException {
      checkOpen();
      ArrayList maps = dataManager.getEIObjects(DataManager.HOST_LUN_MAP);
      ArrayList filters = dataManager.getEIObjects(DataManager.LUN_FILTER);
      maps.clear();
      filters.clear();
      pruneMaps();
      synchronized (ctl) {
         for (int i = 0; i < ctl.lunMaps.size(); i++) {
            LunMap m = (LunMap) ctl.lunMaps.get(i);
            Object o = SeedBuilder.lunObjectOf(this, m);
            if (m.filter) filters.add(o);
            else maps.add(o);
         }
      }
   }

   /** Drops the LUN entries whose LD/LV partition or BAT is gone (the controller unmaps them). */
   void pruneMaps() {
      synchronized (ctl) {
         for (Iterator it = ctl.lunMaps.iterator(); it.hasNext();) {
            LunMap m = (LunMap) it.next();
            if (m.filter ? getBATObject(m.snapId) == null : getSizeByLdLvId(m.ldLvId, m.part) == 0) it.remove();
         }
      }
   }

   ArrayList mapsAt(int ch, int id, int lun) {
      pruneMaps();
      ArrayList l = new ArrayList();
      synchronized (ctl) {
         for (int i = 0; i < ctl.lunMaps.size(); i++) {
            LunMap m = (LunMap) ctl.lunMaps.get(i);
            if (m.ch == ch && m.id == id && m.lun == lun) l.add(m);
         }
      }
      return l;
   }

   /**
    * Host LUN (ch, id, lun) as LunPackages: package type 0 for a plain map, 2 for each filter.
    * (255, 0, 255) lists the WWN aliases (name and host id) instead.
    */
   public Vector getHostLun(int ch, int id, int lun) throws AgentException, EIException {
      checkOpen();
      Vector v = new Vector();
      if (ch == 255 && lun == 255) {
         for (Iterator it = dataManager.getEIObjects(DataManager.WWN).iterator(); it.hasNext();) {
            v.add(SeedBuilder.wwnPackage(it.next()));
         }
         return v;
      }
      ArrayList l = mapsAt(ch, id, lun);
      for (int i = 0; i < l.size(); i++) {
         v.add(SeedBuilder.lunPackageOf(this, (LunMap) l.get(i)));
      }
      return v;
   }

   /** Host LUN (ch, id, lun) as lunObject (plain map) and filterObject entries. */
   public Vector getHostLun_1(int ch, int id, int lun) throws AgentException, EIException {
      checkOpen();
      Vector v = new Vector();
      ArrayList l = mapsAt(ch, id, lun);
      for (int i = 0; i < l.size(); i++) {
         v.add(SeedBuilder.lunObjectOf(this, (LunMap) l.get(i)));
      }
      return v;
   }

   /**
    * Changes host LUN (ch, id, lun). mode -1 removes the entries for ldLvId/part there (a
    * snapshot filter has ldLvId 0 or -1: actual, when it is the index of one of the LUN's
    * filters, removes that filter only, else all of them go); any other mode maps the LD/LV
    * partition there.
    */
   public void setHostLun(int ch, int id, int lun, int actual, int mode, int ldLvId, int part)
         throws AgentException, EIException {
      checkOpen();
      synchronized (ctl) {
         if (mode == -1) {
            boolean found = false;
            int filters = 0;
            for (int i = 0; i < ctl.lunMaps.size(); i++) {
               LunMap m = (LunMap) ctl.lunMaps.get(i);
               if (m.ch == ch && m.id == id && m.lun == lun && m.filter) filters++;
            }
            int n = 0;
            for (Iterator it = ctl.lunMaps.iterator(); it.hasNext();) {
               LunMap m = (LunMap) it.next();
               if (m.ch == ch && m.id == id && m.lun == lun
                     && ((ldLvId > 0 && m.ldLvId == ldLvId && m.part == part) || (ldLvId <= 0 && m.filter
                     && (actual < 0 || actual >= filters || n++ == actual)))) {
                  it.remove();
                  found = true;
               }
            }
            if (!found) throw new EIException(3);
         } else {
            if (mapsAt(ch, id, lun).size() > 0) throw new EIException(5);
            LunMap m = new LunMap();
            m.ch = ch;
            m.id = id;
            m.lun = lun;
            m.actualLun = actual;
            m.ldLvId = ldLvId;
            m.part = part;
            ctl.lunMaps.add(m);
         }
      }
      raise(EventCodes.LUN_CHANGED, ch, id, lun, "Host LUN changed");
   }

   /** Maps a snapshot/virtual volume (BAT uid) to host LUN (ch, id, lun) through a filter. */
   void addFilter(int ch, int id, int lun, int actual, int type, int access, long batUid,
         String mask, String hostId, String name, boolean wildcard) throws AgentException, EIException {
      checkOpen();
      if (getBATObject(batUid) == null) throw new EIException(3);
      synchronized (ctl) {
         ArrayList here = mapsAt(ch, id, lun);
         for (int i = 0; i < here.size(); i++) {
            LunMap o = (LunMap) here.get(i);
            if (!o.filter || o.wildcard || wildcard || same(o.hostId, hostId)) throw new EIException(5);
         }
         LunMap m = new LunMap();
         m.ch = ch;
         m.id = id;
         m.lun = lun;
         m.actualLun = actual;
         m.filter = true;
         m.wildcard = wildcard;
         m.ldLvId = 0;
         m.part = -1;
         m.snapId = batUid;
         m.filterType = type;
         m.accessMode = access;
         m.idMask = mask == null ? "0000000000000000" : mask;
         m.hostId = hostId == null ? "0000000000000000" : hostId;
         m.name = name == null ? "" : name;
         ctl.lunMaps.add(m);
      }
      raise(EventCodes.LUN_CHANGED, ch, id, lun, "Host LUN filter added");
   }

   private static boolean same(String a, String b) {
      return a != null && b != null && a.equalsIgnoreCase(b);
   }

   public void addSnapshotLunFilter(int ch, int id, int lun, int type, int access, long batUid,
         String mask, String hostId, String name) throws AgentException, EIException {
      addFilter(ch, id, lun, lun, type, access, batUid, mask, hostId, name, true);
   }

   public void addSnapshotLunFilter(int ch, int id, int lun, int type, int access, long batUid,
         String mask, String hostId, String name, int priority) throws AgentException, EIException {
      addFilter(ch, id, lun, lun, type, access, batUid, mask, hostId, name, true);
   }

   public void addSnapshotLunFilter_mask(int ch, int id, int lun, int type, int access, long batUid,
         String mask, String hostId, String name, int priority) throws AgentException, EIException {
      addFilter(ch, id, lun, lun, type, access, batUid, mask, hostId, name, false);
   }

   public void addSnapshotLunFilter_mask_withName(int ch, int id, int lun, int type, int access,
         long batUid, String mask, String hostId, String name) throws AgentException, EIException {
      addFilter(ch, id, lun, lun, type, access, batUid, mask, hostId, name, false);
   }

   public void addSnapshotLunFilter_maskNew(int ch, int id, int lun, int actual, int type, int access,
         long batUid, String mask, String hostId, String name) throws AgentException, EIException {
      addFilter(ch, id, lun, actual, type, access, batUid, mask, hostId, name, false);
   }

   public void addSnapshotLunFilter_maskNew(int ch, int id, int lun, int actual, int type, int access,
         long batUid, String mask, String hostId, String name, int priority) throws AgentException, EIException {
      addFilter(ch, id, lun, actual, type, access, batUid, mask, hostId, name, false);
   }

   public void addSnapshotLunFilterNew(int ch, int id, int lun, int actual, int type, int access,
         long batUid, String mask, String hostId, String name) throws AgentException, EIException {
      addFilter(ch, id, lun, actual, type, access, batUid, mask, hostId, name, true);
   }

   public void addSnapshotLunFilterNew(int ch, int id, int lun, int actual, int type, int access,
         long batUid, String mask, String hostId, String name, int priority) throws AgentException, EIException {
      addFilter(ch, id, lun, actual, type, access, batUid, mask, hostId, name, true);
   }

   /** 1 when (ch, id, lun) holds a plain map, else 0. */
   public int isSimpleMapped(int ch, int id, int lun) {
      ArrayList l = mapsAt(ch, id, lun);
      for (int i = 0; i < l.size(); i++) {
         if (!((LunMap) l.get(i)).filter) return 1;
      }
      return 0;
   }

   /** 1 when (ch, id, lun) holds a wildcard filter (all hosts), else 0. */
   public int isWildCardMapped(int ch, int id, int lun) {
      ArrayList l = mapsAt(ch, id, lun);
      for (int i = 0; i < l.size(); i++) {
         LunMap m = (LunMap) l.get(i);
         if (m.filter && m.wildcard) return 1;
      }
      return 0;
   }

   /** 1 when (ch, id, lun) holds a host filter, else 0. */
   public int isFilterMapped(int ch, int id, int lun) {
      ArrayList l = mapsAt(ch, id, lun);
      for (int i = 0; i < l.size(); i++) {
         LunMap m = (LunMap) l.get(i);
         if (m.filter && !m.wildcard) return 1;
      }
      return 0;
   }

   public int isSimpleMapped(int ch, Integer id, Integer lun) {
      return isSimpleMapped(ch, id.intValue(), lun.intValue());
   }

   public int isWildCardMapped(int ch, Integer id, Integer lun) {
      return isWildCardMapped(ch, id.intValue(), lun.intValue());
   }

   public int isFilterMapped(int ch, Integer id, Integer lun) {
      return isFilterMapped(ch, id.intValue(), lun.intValue());
   }

   /** Whether host hostId may still get a filter at (ch, id, lun) with actual LUN actual. */
   public boolean isMapAvailable(int ch, int id, int lun, int actual, String hostId) {
      ArrayList l = mapsAt(ch, id, lun);
      for (int i = 0; i < l.size(); i++) {
         LunMap m = (LunMap) l.get(i);
         if (!m.filter || m.wildcard || same(m.hostId, hostId)) return false;
      }
      return true;
   }

   /**
    * The host-side LUN number to use at (ch, id, lun) for host hostId: the lowest one the host
    * does not already see on that target; -1 when none is left. mode 1 (boot) asks for 0.
    */
   public int getAvailableHLunNum(int ch, int id, int lun, int mode, String hostId) {
      ArrayList free = getAvailableHLunNumVec(ch, id, lun, mode, hostId);
      return free.size() == 0 ? -1 : ((Integer) free.get(0)).intValue();
   }

   public ArrayList<Integer> getAvailableHLunNumVec(int ch, int id, int lun, int mode, String hostId) {
      boolean[] used = new boolean[ctl.luns];
      synchronized (ctl) {
         for (int i = 0; i < ctl.lunMaps.size(); i++) {
            LunMap m = (LunMap) ctl.lunMaps.get(i);
            if (m.ch == ch && m.id == id && (!m.filter || m.wildcard || same(m.hostId, hostId))
                  && m.actualLun >= 0 && m.actualLun < used.length) {
               used[m.actualLun] = true;
            }
         }
      }
      ArrayList<Integer> l = new ArrayList<Integer>();
      for (int i = 0; i < used.length; i++) {
         if (!used[i] && (mode != 1 || i == 0)) l.add(new Integer(i));
      }
      return l;
   }

   public boolean isBATMapped(BAT bat) {
      pruneMaps();
      synchronized (ctl) {
         for (int i = 0; i < ctl.lunMaps.size(); i++) {
            if (((LunMap) ctl.lunMaps.get(i)).snapId == bat.getBATUid()) return true;
         }
      }
      return false;
   }

   // ------------------------------------------------------------------ WWN aliases, iSCSI

   /** Adds a host WWN alias (host id in hex). */
   public void addWwn(String hostId, String name) throws AgentException, EIException {
      checkOpen();
      ArrayList l = dataManager.getEIObjects(DataManager.WWN);
      synchronized (ctl) {
         for (int i = 0; i < l.size(); i++) {
            if (same(SeedBuilder.wwnHost(l.get(i)), hostId)) throw new EIException(5);
         }
         l.add(SeedBuilder.wwn(hostId, name));
      }
      raise(EventCodes.LUN_CHANGED, 255, 0, 255, "WWN name added");
   }

   /** Deletes the WWN alias at position num. */
   public void deleteWwn(int num) throws AgentException, EIException {
      checkOpen();
      ArrayList l = dataManager.getEIObjects(DataManager.WWN);
      synchronized (ctl) {
         if (num < 0 || num >= l.size()) throw new EIException(3);
         l.remove(num);
      }
      raise(EventCodes.LUN_CHANGED, 255, 0, 255, "WWN name deleted");
   }

   public void getAllISCSIHostAttribute() throws AgentException, EIException {
      checkOpen();
   }

   /** IQNs of the iSCSI initiators that the controller's iSCSI host channels see (seed: initiator ch= iqn=). */
   public Vector getCurrentDiscoveryList() throws AgentException, EIException {
      checkOpen();
      Vector v = new Vector();
      ArrayList iscsi = getISCSI_Channel();
      for (Iterator it = ctl.all("initiator").iterator(); it.hasNext();) {
         HashMap m = (HashMap) it.next();
         String iqn = Controller.str(m, "iqn", "");
         if (iscsi.contains(getChannelObject((int) Controller.num(m, "ch", -1))) && !v.contains(iqn)) v.add(iqn);
      }
      return v;
   }

   // ------------------------------------------------------------------ tasks

   /** Element 0: the task sequence number; then the ScheduleDescriptors. */
   public Vector getScheduledTaskList() throws AgentException, EIException {
      checkOpen();
      Vector v = new Vector();
      synchronized (ctl) {
         v.add(new Integer(ctl.taskSeq));
         v.addAll(ctl.tasks);
      }
      return v;
   }

   public int getScheduledTaskSeqNumber() throws AgentException, EIException {
      return ctl.taskSeq;
   }

   /** Adds a media-scan task starting at startMs (controller time, ms). */
   public void setMediaScanSchedule(int seq, int trigType, boolean enable, long startMs, int period,
         boolean repair, int priority, int parity, int[] targets) throws AgentException, EIException {
      checkOpen();
      synchronized (ctl) {
         if (seq != ctl.taskSeq) throw new EIException(7);
         int id = 0;
         for (int i = 0; i < ctl.tasks.size(); i++) {
            id = Math.max(id, ((autoraidclass.data.ScheduleDescriptor) ctl.tasks.get(i)).getIdentifier() + 1);
         }
         ctl.tasks.add(SeedBuilder.mediaScanTask(id, trigType, startMs / 1000, period, repair ? 0 : 1, priority,
               parity, targets));
         ctl.taskSeq++;
      }
      raise(EventCodes.TASK_CHANGED, 0, 0, 0, "Media scan scheduled");
   }

   public void clearScheduledTask(int id) throws AgentException, EIException {
      checkOpen();
      synchronized (ctl) {
         boolean found = false;
         for (Iterator it = ctl.tasks.iterator(); it.hasNext();) {
            if (((autoraidclass.data.ScheduleDescriptor) it.next()).getIdentifier() == id) {
               it.remove();
               found = true;
            }
         }
         if (!found) throw new EIException(3);
         ctl.taskSeq++;
      }
      raise(EventCodes.TASK_CHANGED, 0, 0, 0, "Scheduled task deleted");
   }

   // ------------------------------------------------------------------ events

   public void raise(int code, int a, int b, int c, String msg) {
      ctl.raise(SeedBuilder.event(ctl, code, a, b, c, msg));
   }

   // ------------------------------------------------------------------ data-service objects: reads

   public void initAllSASAndBASAndBAT() throws AgentException, EIException {
      checkOpen();
   }

   public void initAllSASs() throws AgentException, EIException {
      checkOpen();
   }

   public void refreshAllSASs() throws AgentException, EIException {
      checkOpen();
   }

   public void initAllSMS() throws AgentException, EIException {
      checkOpen();
   }

   public void initAllSMSAndSMP() throws AgentException, EIException {
      checkOpen();
   }

   public void refreshSMSAndSMP() throws AgentException, EIException {
      checkOpen();
   }

   public void initAllMediaExtentId() throws AgentException, EIException {
      checkOpen();
      // every virtual volume and volume container has its identifier
      synchronized (ctl) {
         ArrayList bats = new ArrayList(dataManager.getEIObjects(23));
         for (int i = 0; i < bats.size(); i++) {
            BAT t = (BAT) bats.get(i);
            if (t.isVirtualVolume() || t.isVirtualVolumeByBASMediaId()) SeedBuilder.mediaExtentId(this, t.getBATUid());
         }
      }
   }

   public void initRemoteMediaExtents() throws AgentException, EIException {
      checkOpen();
   }

   public void initAllData() throws AgentException, EIException {
      checkOpen();
   }

   public void refreshEIObjectData(Object o) throws AgentException, EIException {
      checkOpen();
      if (o instanceof BAT) ((BAT) o).refreshed();
   }

   public void updateSAS(SAS s, boolean b) throws AgentException, EIException {
      checkOpen();
   }

   public void updateBAS(BAS s, boolean b) throws AgentException, EIException {
      checkOpen();
   }

   public void updateBAT(BAT s, boolean b) throws AgentException, EIException {
      checkOpen();
   }

   public void updateSMP(SMP s) throws AgentException, EIException {
      checkOpen();
   }

   public void updateSMP(SMP s, boolean b) throws AgentException, EIException {
      checkOpen();
   }

   Object byUid(int type, String getter, long uid) {
      for (Iterator it = dataManager.getEIObjects(type).iterator(); it.hasNext();) {
         Object o = it.next();
         if (SeedBuilder.uidOf(o, getter) == uid) return o;
      }
      return null;
   }

   public SAS getSASObject(long uid) {
      return (SAS) byUid(20, "getSASUid", uid);
   }

   public BAS getBASObject(long uid) {
      return (BAS) byUid(22, "getBASUid", uid);
   }

   public BAT getBATObject(long uid) {
      return (BAT) byUid(23, "getBATUid", uid);
   }

   public BAT getBATObject(Long uid) {
      return getBATObject(uid.longValue());
   }

   public SMS getSMSObject(long uid) {
      return (SMS) byUid(31, "getSMSUid", uid);
   }

   public SMP getSMPObject(long uid) {
      return (SMP) byUid(32, "getSMPUid", uid);
   }

   public BAT getVirtualVolObject(long uid) {
      BAT b = getBATObject(uid);
      return b != null && b.isVirtualVolume() ? b : null;
   }

   public BAT getVirtualSnapshotObject(long uid) {
      BAT b = getBATObject(uid);
      return b != null && b.isVirtualSnapshot() ? b : null;
   }

   /** The BAS that takes snapshots of virtual volume vvUid. */
   public BAS getBASForSnapshotByVVUid(long vvUid) {
      for (Iterator it = dataManager.getEIObjects(22).iterator(); it.hasNext();) {
         BAS b = (BAS) it.next();
         if (b.getAffLogicalMediaId() == vvUid && !b.isBASForVolPairAsync()) return b;
      }
      return null;
   }

   public BAS getBASForSnapshotByVVUid(Long vvUid) {
      return getBASForSnapshotByVVUid(vvUid.longValue());
   }

   /** The async-pair BAS that owns BAT batUid. */
   public BAS getBASForAsyncByBATUid(long batUid) {
      BAT t = getBATObject(batUid);
      if (t == null) return null;
      BAS b = getBASObject(t.getBASUid());
      return b != null && b.isBASForVolPairAsync() ? b : null;
   }

   public SMS getSMSByBATUid(long batUid) {
      for (Iterator it = dataManager.getEIObjects(31).iterator(); it.hasNext();) {
         SMS s = (SMS) it.next();
         if (s.getAffLogicalMediaId() == batUid) return s;
      }
      return null;
   }

   public boolean isSrcSMSObject(long smsUid) {
      for (Iterator it = dataManager.getEIObjects(32).iterator(); it.hasNext();) {
         if (((SMP) it.next()).getSrcSMSUid() == smsUid) return true;
      }
      return false;
   }

   ArrayList smpsBy(long batUid, boolean src) {
      ArrayList l = new ArrayList();
      for (Iterator it = dataManager.getEIObjects(32).iterator(); it.hasNext();) {
         SMP p = (SMP) it.next();
         SMS s = getSMSObject(src ? p.getSrcSMSUid() : p.getDstSMSUid());
         if (s != null && s.getAffLogicalMediaId() == batUid) l.add(p);
      }
      return l;
   }

   public ArrayList getSMPsBySrcBATUid(long batUid) {
      return smpsBy(batUid, true);
   }

   public ArrayList<SMP> getSMPsByDstBATUid(long batUid) {
      return smpsBy(batUid, false);
   }

   public SASMediaExtent getSASMeObjectByLDID(long mediaId) {
      for (Iterator it = dataManager.getEIObjects(21).iterator(); it.hasNext();) {
         SASMediaExtent me = (SASMediaExtent) it.next();
         if (me.getLdLvId() == (int) (mediaId & 0xffffffffL)) return me;
      }
      return null;
   }

   public SASMediaExtent getSASMeObjectByMedaID(long mediaId) {
      for (Iterator it = dataManager.getEIObjects(21).iterator(); it.hasNext();) {
         SASMediaExtent me = (SASMediaExtent) it.next();
         if (me.getLdLvId() == (int) mediaId) return me;
      }
      return null;
   }

   public RemoteMediaExtent getRemoteMeByAffId(long mediaId) {
      for (Iterator it = dataManager.getEIObjects(41).iterator(); it.hasNext();) {
         RemoteMediaExtent r = (RemoteMediaExtent) it.next();
         if (r.getDataServiceVolumeID() == mediaId) return r;
      }
      return null;
   }

   public ExtendedHostInfo getMeHostInfo(long mediaId) {
      for (Iterator it = dataManager.getEIObjects(43).iterator(); it.hasNext();) {
         ExtendedHostInfo h = (ExtendedHostInfo) it.next();
         if (h.getMediaExtentId() != null && h.getMediaExtentId().source == mediaId) return h;
      }
      return null;
   }

   /** Whether virtual volume vvUid is assigned to (used by) another controller. */
   public boolean isVVAssignedRemote(long vvUid) {
      ExtendedHostInfo h = getMeHostInfo(vvUid);
      return h != null && h.getHI_subsystemUid() != uid;
   }

   public int getMaxVLvIndex() {
      int max = -1;
      for (Iterator it = dataManager.getEIObjects(20).iterator(); it.hasNext();) {
         SAS s = (SAS) it.next();
         try {
            max = Math.max(max, s.getVLvIndexValue());
         } catch (Exception e) {
         }
      }
      return max;
   }

   public long getBATMaxSize(long basUid, int kind) {
      BAS b = getBASObject(basUid);
      if (b == null) return 0;
      SAS s = getSASObject(b.getSASUid());
      return s == null ? 0 : s.getPoolAvailableSize();
   }

   /** Space (MB) a container needs to copy vv: its size. */
   public long getVVContainerReqSize(BAT vv) {
      return vv.getSize();
   }

   public ArrayList getBackupSchedule(BAS bas) {
      synchronized (ctl) {
         ArrayList l = (ArrayList) ctl.backupSchedules.get(new Long(bas.getBASUid()));
         return l == null ? new ArrayList() : new ArrayList(l);
      }
   }

   public void setBackupSchedule(BAS bas) throws AgentException, EIException {
      checkOpen();
      synchronized (ctl) {
         ctl.backupSchedules.put(new Long(bas.getBASUid()), new ArrayList(bas.backups));
      }
   }

   public SpaceThresholdDes getSpaceThreadHold(SAS sas) throws AgentException, EIException {
      checkOpen();
      synchronized (ctl) {
         SpaceThresholdDes d = (SpaceThresholdDes) ctl.spaceThresholds.get(new Long(sas.getSASUid()));
         if (d == null) {
            // a pool starts with the controller's default: warn at 80%, critical at 90% used, each
            // a pair of entries (rising, falling) as the program writes them
            d = new SpaceThresholdDes(0);
            d.createNew(80, 1, 2, 0);
            d.createNew(80, 1, 2, 1);
            d.createNew(90, 1, 3, 0);
            d.createNew(90, 1, 3, 1);
            ctl.spaceThresholds.put(new Long(sas.getSASUid()), d);
         }
         sas.threshold = d;
         return d.copy();
      }
   }

   public void setSpaceThreadHold(SAS sas) throws AgentException, EIException {
      checkOpen();
      synchronized (ctl) {
         if (sas.spaceThres == null) throw new EIException(2);
         ctl.spaceThresholds.put(new Long(sas.getSASUid()), sas.spaceThres.copy());
         sas.threshold = sas.spaceThres.copy();
      }
      raise(EventCodes.SAS_CHANGED, 0, 0, 0, "Space threshold set");
   }

   public void setSpaceThreadHold(BAS bas) throws AgentException, EIException {
      checkOpen();
      synchronized (ctl) {
         if (bas.spaceThres == null) throw new EIException(2);
         ctl.spaceThresholds.put(new Long(bas.getBASUid()), bas.spaceThres.copy());
      }
      raise(EventCodes.DS_CHANGED, 0, 0, 0, "Space threshold set");
   }

   // ------------------------------------------------------------------ data-service objects: changes

   /** A pool (SAS) over an LD: ldId's partition 0 of the given size (MB) becomes its media extent. */
   public SAS createAndGetSAS(long a, long b, long ldId, long d, long e, long size, int g, long sections,
         String name) throws AgentException, EIException {
      checkOpen();
      // a container (ToolLib.createSCByVV): pool ldId, on the BAT of set d, of size MB
      if (d != 0 && getSASObject(ldId) != null) {
         if (getBASObject(d) == null) throw new EIException(3);
         SAS s = SeedBuilder.newContainerSAS(this, d, size);
         raise(EventCodes.SAS_CHANGED, 0, 0, 0, "Container created");
         return s;
      }
      LogicalDrive ld = getLogicalDriveObject((int) ldId);
      if (ld == null) throw new EIException(3);
      if (isSASPartition((int) ldId, 0)) throw new EIException(5);
      SAS s = SeedBuilder.newPool(this, name, new int[] {(int) ldId}, getMaxVLvIndex() + 1);
      raise(EventCodes.SAS_CHANGED, (int) ldId, 0, 0, "Logical volume created");
      return s;
   }

   /** Older form: (me size, LD, me index, me base, sas size, me size). */
   public SAS createAndGetSAS(long meSize, long ldId, long meIndex, long base, long sasSize, long size)
         throws AgentException, EIException {
      return createAndGetSAS(0, 0, ldId, 0, 0, size, 0, 0, "");
   }

   /** Adds partition part of LD ldId (tag) to pool sasUid; refused (EI status 5) when it is mapped to a host LUN. */
   public SASMediaExtent setSASExtend(long sasUid, long b, int ldId, int tag, int e, int f, int g,
         long size) throws AgentException, EIException {
      checkOpen();
      SAS s = getSASObject(sasUid);
      LogicalDrive ld = getLogicalDriveObject(ldId);
      if (s == null || ld == null || ld.partTag2partIdx(tag) < 0) throw new EIException(3);
      if (isPartitionMapped(ldId, ld.partTag2partIdx(tag))) throw new EIException(5);
      SASMediaExtent me = SeedBuilder.newMediaExtent(this, s, ldId, ld.partTag2partIdx(tag), size);
      raise(EventCodes.SAS_CHANGED, ldId, 0, 0, "Logical volume expanded");
      return me;
   }

   public SASMediaExtent setSASExtendFromRemoteMe(long sasUid, int ldLvId, int part, int d, long size)
         throws AgentException, EIException {
      checkOpen();
      SAS s = getSASObject(sasUid);
      if (s == null) throw new EIException(3);
      SASMediaExtent me = SeedBuilder.newMediaExtent(this, s, ldLvId, part, size);
      raise(EventCodes.SAS_CHANGED, ldLvId, part, 0, "Logical volume expanded");
      return me;
   }

   /** A snapshot set (BAS) on the volume of pool sasUid. */
   /** A set in pool sasUid: of the volume whose uid's low and high words are given, or a volume container (0, 0). */
   public BAS createAndGetBAS(long sasUid, int mediaLow, int mediaHigh, int grade, int maxBat)
         throws AgentException, EIException {
      checkOpen();
      SAS s = getSASObject(sasUid);
      if (s == null) throw new EIException(3);
      long media = (mediaLow & 0xFFFFFFFFL) | ((long) mediaHigh << 32);
      if (media != 0 && getBATObject(media) == null) throw new EIException(3);
      BAS b = SeedBuilder.newBAS(this, s, media, "", false);
      raise(EventCodes.DS_CHANGED, 0, 0, 0, "Snapshot set created");
      return b;
   }

   public BAS createAndGetBASForAsync(long mediaId, int grade, int maxBat, boolean a, boolean b)
         throws AgentException, EIException {
      checkOpen();
      BAT vv = getBATObject(mediaId);
      if (vv == null) throw new EIException(3);
      SAS s = getSASObject(vv.getSASUid());
      BAS r = SeedBuilder.newBAS(this, s, mediaId, "", true);
      raise(EventCodes.DS_CHANGED, 0, 0, 0, "Snapshot set created");
      return r;
   }

   public BAS createAndGetBASForAsync(SMS sms, int grade, int maxBat, boolean a, boolean b)
         throws AgentException, EIException {
      return createAndGetBASForAsync(sms.getAffLogicalMediaId(), grade, maxBat, a, b);
   }

   public BAS createAndGetBASForAsyncTakeSI(SMS sms, int grade, int maxBat, boolean a)
         throws AgentException, EIException {
      return createAndGetBASForAsyncTakeSI(sms.getSASUid(), sms.getAffLogicalMediaId(), 0L, grade, maxBat, a);
   }

   public BAS createAndGetBASForAsyncTakeSI(long sasUid, long mediaId, long c, int grade, int maxBat,
         boolean a) throws AgentException, EIException {
      checkOpen();
      BAT vv = getBATObject(mediaId);
      SAS s = vv != null ? getSASObject(vv.getSASUid()) : getSASObject(sasUid);
      if (s == null) throw new EIException(3);
      BAS r = SeedBuilder.newBAS(this, s, mediaId, "", false);
      raise(EventCodes.DS_CHANGED, 0, 0, 0, "Snapshot set created");
      return r;
   }

   /** A snapshot image (batUid 0 = new) in set basUid. */
   public BAT createAndGetBAT(long basUid, long batUid) throws AgentException, EIException {
      return createAndGetBAT(basUid, batUid, 0L, "");
   }

   public BAT createAndGetBAT(long basUid, long batUid, long size) throws AgentException, EIException {
      return createAndGetBAT(basUid, batUid, size, "");
   }

   /** A BAT in set basUid: a snapshot image, or (size > 0) a virtual volume of size MB. */
   public BAT createAndGetBAT(long basUid, long batUid, long size, String name)
         throws AgentException, EIException {
      checkOpen();
      BAS b = getBASObject(basUid);
      if (b == null) throw new EIException(3);
      if (batUid != 0 && getBATObject(batUid) != null) return getBATObject(batUid);
      BAT t = SeedBuilder.newBAT(this, b, size, name == null ? "" : name, size > 0);
      // the program itself tags a virtual volume (ToolLib.createVV); a container BAT stays untagged
      t.attributes.remove(dataServiceCode.virtualObjAttribute[6]);
      raise(EventCodes.DS_CHANGED, 0, 0, 0, size > 0 ? "Virtual volume created" : "Snapshot image taken");
      return t;
   }

   public BAT createAndGetBATForAsync(long mediaId, BAS bas, boolean b) throws AgentException, EIException {
      return createAndGetBAT(bas.getBASUid(), 0L, 0L, "");
   }

   public BAT createAndGetBATForAsync(SMS sms, BAS bas, boolean b) throws AgentException, EIException {
      return createAndGetBATForAsync(sms.getAffLogicalMediaId(), bas, b);
   }

   /** {BAS uid, BAT uid} for an async pair on media mediaId. */
   public long[] createBasBatForAsync(long mediaId, boolean newBas, boolean newBat)
         throws AgentException, EIException {
      BAS bas = newBas ? createAndGetBASForAsync(mediaId, 9, getMaxBATPerBAS(), false, false) : null;
      if (bas == null) {
         for (Iterator it = dataManager.getEIObjects(22).iterator(); it.hasNext();) {
            BAS b = (BAS) it.next();
            if (b.getAffLogicalMediaId() == mediaId && b.isBASForVolPairAsync()) bas = b;
         }
      }
      if (bas == null) throw new EIException(3);
      BAT bat = newBat ? createAndGetBAT(bas.getBASUid(), 0L) : null;
      return new long[] {bas.getBASUid(), bat == null ? 0L : bat.getBATUid()};
   }

   public void delAllBasBatForAsyncByMediaId(long mediaId) throws AgentException, EIException {
      checkOpen();
      synchronized (ctl) {
         for (Iterator it = dataManager.getEIObjects(22).iterator(); it.hasNext();) {
            BAS b = (BAS) it.next();
            if (b.getAffLogicalMediaId() == mediaId && b.isBASForVolPairAsync()) {
               for (Iterator t = dataManager.getEIObjects(23).iterator(); t.hasNext();) {
                  if (((BAT) t.next()).getBASUid() == b.getBASUid()) t.remove();
               }
               it.remove();
            }
         }
      }
      raise(EventCodes.DS_CHANGED, 0, 0, 0, "Async snapshot sets deleted");
   }

   /**
    * Deletes the images listed in batUids (BATs or their uids) of the set basUid; sasUids, the
    * set's images the caller holds (a rollback passes all of them), stay.
    * getDelMultiplePercentComplete() reaches 100 when done.
    */
   public void deleteMultipleObjects(long sasUid, long basUid, int type, ArrayList sasUids, ArrayList batUids,
         boolean force) throws AgentException, EIException {
      checkOpen();
      ArrayList all = new ArrayList();
      if (batUids != null) all.addAll(batUids);
      synchronized (ctl) {
         ctl.delMultiplePercent = 0;
         int n = 0;
         for (int i = 0; i < all.size(); i++) {
            Object o = all.get(i);
            long uid = o instanceof BAT ? ((BAT) o).getBATUid() : ((Number) o).longValue();
            BAT t = getBATObject(uid);
            if (t != null) {
               dataManager.getEIObjects(23).remove(t);
               for (Iterator it = ctl.lunMaps.iterator(); it.hasNext();) {
                  if (((LunMap) it.next()).snapId == uid) it.remove();
               }
            }
            n++;
            ctl.delMultiplePercent = all.size() == 0 ? 100 : n * 100 / all.size();
         }
         ctl.delMultiplePercent = 100;
      }
      raise(EventCodes.DS_CHANGED, 0, 0, 0, "Snapshot images deleted");
   }

   /** Takes a snapshot in set basUid: image batUid, or (0) the set's first image not yet taken. */
   public int setBASActive(long sasUid, long basUid, long batUid, int purge) throws AgentException, EIException {
      checkOpen();
      BAS b = getBASObject(basUid);
      if (b == null) throw new EIException(3);
      Fields.set(b, "active", Boolean.TRUE);
      if (batUid == 0) b.activate();
      for (Iterator it = dataManager.getEIObjects(23).iterator(); batUid != 0 && it.hasNext();) {
         BAT t = (BAT) it.next();
         if (t.getBASUid() == basUid && t.getBATUid() == batUid) Fields.set(t, "active", Boolean.TRUE);
      }
      raise(EventCodes.DS_CHANGED, 0, 0, 0, "Snapshot set activated");
      return 0;
   }

   /** A mirror end (SMS) on media volid (a virtual volume uid). */
   public SMS createAndGetSMS(long volid, long bitmapVolid, int ch, int id, int lun)
         throws AgentException, EIException {
      checkOpen();
      BAT vv = getBATObject(bitmapVolid);
      if (vv == null) vv = getBATObject(volid);
      if (vv == null) throw new EIException(3);
      // in the container SAS volid (ToolLib.createSMS), else in the volume's pool
      SMS s = SeedBuilder.newSMS(this, getSASObject(volid) != null ? volid : vv.getSASUid(), vv.getBATUid(), false);
      raise(EventCodes.DS_CHANGED, 0, 0, 0, "Mirror volume created");
      return s;
   }

   public SMS createAndGetSMS(long volid, int part, int ch, int id, int lun, int flags)
         throws AgentException, EIException {
      return createAndGetSMS(volid, volid, ch, id, lun);
   }

   /** A mirror end for a volume of another controller reached through a remote media extent. */
   public SMS createAndGetSMSfromRemoteMe(long sasUid, long mediaId, int ch, int id, int lun)
         throws AgentException, EIException {
      checkOpen();
      SMS s = SeedBuilder.newSMS(this, sasUid, mediaId, true);
      raise(EventCodes.DS_CHANGED, 0, 0, 0, "Mirror volume created");
      return s;
   }

   /** A copy/mirror pair from SMS src to SMS dst. */
   public SMP createAndGetSMP(long src, long dst) throws AgentException, EIException {
      return createAndGetSMP(src, dst, "");
   }

   public SMP createAndGetSMP(long src, long dst, String name) throws AgentException, EIException {
      checkOpen();
      if (getSMSObject(src) == null || getSMSObject(dst) == null) throw new EIException(3);
      SMP p = SeedBuilder.newSMP(this, src, dst, name, false);
      raise(EventCodes.DS_CHANGED, 0, 0, 0, "Volume pair created");
      return p;
   }

   public SMP createAndGetSMPForAsync(long src, long dst, String[] ids, String name)
         throws AgentException, EIException {
      checkOpen();
      if (getSMSObject(src) == null || getSMSObject(dst) == null) throw new EIException(3);
      SMP p = SeedBuilder.newSMP(this, src, dst, name, true);
      raise(EventCodes.DS_CHANGED, 0, 0, 0, "Volume pair created");
      return p;
   }

   /** Assigns media extent source to controller dstUid (a remote controller may then use it). */
   public void setMediaExtendedHostInfo(long source, int dstUid, byte[][] ip, String x)
         throws AgentException, EIException {
      checkOpen();
      synchronized (ctl) {
         for (Iterator it = dataManager.getEIObjects(43).iterator(); it.hasNext();) {
            ExtendedHostInfo h = (ExtendedHostInfo) it.next();
            if (h.getMediaExtentId() != null && h.getMediaExtentId().source == source) it.remove();
         }
         ExtendedHostInfo h = SeedBuilder.hostInfo(this, source, dstUid);
         SeedBuilder.assigned(this, source, dstUid);
         if (ip != null && ip.length > 0 && ip[0] != null && ip[0].length == 4) {
            h.hostIp = (ip[0][0] & 0xff) + "." + (ip[0][1] & 0xff) + "." + (ip[0][2] & 0xff) + "." + (ip[0][3] & 0xff);
         }
         dataManager.getEIObjects(43).add(h);
      }
      raise(EventCodes.DS_CHANGED, 0, 0, 0, "Volume assigned");
   }

   public void unSetMediaExtendedHostInfo(long source) throws AgentException, EIException {
      checkOpen();
      boolean found = false;
      synchronized (ctl) {
         for (Iterator it = dataManager.getEIObjects(43).iterator(); it.hasNext();) {
            ExtendedHostInfo h = (ExtendedHostInfo) it.next();
            if (h.getMediaExtentId() != null && h.getMediaExtentId().source == source) {
               it.remove();
               found = true;
               SeedBuilder.unassigned(this, source, h.getHI_subsystemUid());
            }
         }
      }
      if (!found) throw new EIException(3);
      raise(EventCodes.DS_CHANGED, 0, 0, 0, "Volume unassigned");
   }

   /** Removes one object (by uid) of the given EI type and what belongs to it; used by delMe(). */
   public void deleteObject(int type, long objUid) throws AgentException, EIException {
      checkOpen();
      SeedBuilder.delete(this, type, objUid);
      raise(EventCodes.DS_CHANGED, 0, 0, 0, "Object deleted");
   }

   /** Records a changed field of an object (used by the objects' setters); raises the event. */
   public void objectChanged(Object o) throws AgentException, EIException {
      checkOpen();
      raise(EventCodes.DS_CHANGED, 0, 0, 0, "Object changed");
   }

   // ------------------------------------------------------------------ internal LUN entry

   /** One host LUN entry: a plain map of an LD/LV partition, or a filter for a BAT. */
   static class LunMap {
      int ch, id, lun, actualLun;
      int ldLvId;
      int part;
      long snapId = -1;
      boolean filter;
      boolean wildcard;
      int filterType, accessMode;
      String idMask = "0000000000000000";
      String hostId = "0000000000000000";
      String name = "";
   }
}
