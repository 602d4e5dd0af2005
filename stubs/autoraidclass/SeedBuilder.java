// Stand-in for outside code: the controller client library (autoraidclass), not the original.
package autoraidclass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import autoraidclass.data.Channel;
import autoraidclass.data.DataManager;
import autoraidclass.data.Disk;
import autoraidclass.data.IscsiIQN;
import autoraidclass.data.LogicalDrive;
import autoraidclass.data.LunPackage;
import autoraidclass.data.MediaScanScheduleDescriptor;
import autoraidclass.data.PAGE52;
import autoraidclass.data.PeripheralDevice;
import autoraidclass.data.RemoteMediaExtent;
import autoraidclass.data.SCSIID;
import autoraidclass.data.ScheduleDescriptor;
import autoraidclass.data.filterObject;
import autoraidclass.data.lunObject;
import autoraidclass.data.wwnObject;
import autoraidclass.dataService.BAS;
import autoraidclass.dataService.BAT;
import autoraidclass.dataService.ExtendedHostInfo;
import autoraidclass.dataService.MediaExtentId;
import autoraidclass.dataService.SAS;
import autoraidclass.dataService.SASMediaExtent;
import autoraidclass.dataService.SMP;
import autoraidclass.dataService.SMS;
import autoraidclass.dataService.dataServiceCode;
import autoraidclass.event.Event;

/**
 * Turns a controller's seed into its objects (once, for the first Device that connects; the
 * objects keep that Device as their device) and builds the objects created later.
 *
 * Seed lines (one object each, "kind key=value ...", values with spaces in double quotes,
 * numbers decimal or 0x hex, lists comma separated):
 *   controller model= uid= deviceID= password= name= fw= serial= luns= board=
 *   attr key= value=                        global attribute (EI type 24)
 *   redundant cfg=                          page 52: 0 single controller, 1/2 redundant
 *   channel ch= type=fibre|iscsi|sas|sata|scsi|net mode=host|drive ids= sids= [group=] [trunk=1] [ip=]
 *   disk ch= id= slot= size=MB [type=SAS|SATA] [product=]
 *   stripe sizes=KB,... default=KB          stripe sizes the controller accepts for an LD
 *   ld id= name= raid= disks=ch:id,... parts=MB,... [stripe=KB]  (index: its place among the LDs)
 *   pool uid= name= lds=ldid,... [index=]   virtual LV (SAS) over partition 0 of each LD
 *   vv uid= pool= name= size=MB [flush=ip,platform,disk;...]  virtual volume (container BAS +
 *                                           BAT) in a pool, and the hosts that flush it
 *                                           (disk: a number on Windows, the program reads it so)
 *   snapset uid= vv= name=                  snapshot set (BAS) of a virtual volume
 *   snap uid= set= name= time=s             snapshot image (BAT) in a set
 *   sms uid= vv= [remote=uid] [sc=uid] [cbat=uid] [lv=poolid/vvname]  mirror end on a (local
 *                                           or remote) virtual volume, in container SAS sc made on
 *                                           the volume's container BAT cbat (for a remote volume,
 *                                           cbat is the remote one, a remote media extent here);
 *                                           lv names the volume the container serves
 *   pair uid= src= dst= type=copy|mirror name= [async=1] [remote=uid] [from=uid]  (from: the
 *                                           source is on controller uid; this is the target side)
 *   rme vv= uid= ld= part= size=MB          remote media extent (a volume of controller uid)
 *   assign vv= to=uid                       virtual volume assigned to another controller
 *   assign me= ld= part= to=uid             media extent me of LD partition ld/part assigned
 *                                           to another controller (its LD may be gone here)
 *   wwn host=hex name=
 *   iqn id= iqn= alias= ip=
 *   initiator ch= iqn=                      iSCSI initiator seen on host channel ch (discovery)
 *   map ch= id= lun= ld= part=              plain host LUN map of an LD partition
 *   filter ch= id= lun= vv= [host=hex mask=hex name=] [wildcard=1]
 *   task id= start=s period=s ld=           media-scan task
 */
public class SeedBuilder {

   static void build(Device d) {
      Controller c = d.ctl;
      synchronized (c) {
         if (c.built) {
            return;
         }
         c.built = true;
         c.builder = d;
         DataManager dm = c.dm;
         HashMap ga = dm.getEIObjectsInMap(24);
         // no data-service licence: level 0 whatever the seed says
         for (Iterator it = c.all("attr").iterator(); it.hasNext();) {
            HashMap m = (HashMap) it.next();
            String v = Controller.str(m, "value", "");
            Object val = v;
            try {
               val = new Integer((int) Fields.parseLong(v));
            } catch (Exception e) {
            }
            ga.put(Controller.str(m, "key", ""), val);
         }
         ga.put("DataServicesSupportLevel", new Integer(0));

         PAGE52 p52 = new PAGE52();
         HashMap r = c.first("redundant");
         p52.currentRedundantConCfg = r == null ? 0 : (int) Controller.num(r, "cfg", 0);
         c.redundantCfg = p52.currentRedundantConCfg;
         dm.getEIObjects(7).add(p52);
         dm.getEIObjects(14).add(new PeripheralDevice());

         int logical = 0;
         for (Iterator it = c.all("channel").iterator(); it.hasNext();) {
            HashMap m = (HashMap) it.next();
            Channel ch = new Channel();
            ch.physicalChannelNumber = (int) Controller.num(m, "ch", 0);
            ch.logicalChannelNumber = ch.physicalChannelNumber;
            ch.channelType = ChannelTypes.parse(Controller.str(m, "type", "scsi"));
            String mode = Controller.str(m, "mode", "drive");
            ch.channelMode = mode.equals("host") ? 1 : 0;
            ch.maxSupportLun = c.luns;
            ch.iscsiGroupIdx = (int) Controller.num(m, "group", -1);
            ch.trunkable = Controller.num(m, "trunk", 0) != 0;
            ch.managementPort = mode.equals("mgmt");
            int[] ids = Controller.ints(m, "ids");
            for (int i = 0; i < ids.length; i++) {
               SCSIID s = new SCSIID();
               s.scsiid = ids[i];
               ch.pscsiid.put(new Integer(ids[i]), s);
            }
            int[] sids = Controller.ints(m, "sids");
            for (int i = 0; i < sids.length; i++) {
               SCSIID s = new SCSIID();
               s.scsiid = sids[i];
               ch.sscsiid.put(new Integer(sids[i]), s);
            }
            String ip = Controller.str(m, "ip", "");
            if (ip.length() > 0) {
               ch.ipAddress = ip;
            }
            String wwpn = Controller.str(m, "wwpn", "");
            if (wwpn.length() > 0) {
               String[] w = wwpn.split(",");
               for (int i = 0; i < w.length; i++) {
                  ch.hostWwpns.add(w[i]);
                  ch.hostWwpnSlots.add("A");
               }
            }
            dm.getEIObjects(10).add(ch);
         }

         for (Iterator it = c.all("disk").iterator(); it.hasNext();) {
            HashMap m = (HashMap) it.next();
            Disk k = new Disk();
            k.physicalChannelNumber = (int) Controller.num(m, "ch", 0);
            k.logicalChannelNumber = k.physicalChannelNumber;
            k.scsiID = (int) Controller.num(m, "id", 0);
            k.slotNumber = (int) Controller.num(m, "slot", 0);
            k.size = Controller.num(m, "size", 0);
            k.driveStatus = 1;
            k.logicalDriveID = 0; // in no LD (Disk: 0 for none)
            k.driveType = Controller.str(m, "type", k.driveType);
            k.productID = Controller.str(m, "product", "ST3500630NS");
            k.serialNumber = "SN" + Integer.toHexString(c.uid) + "-" + k.physicalChannelNumber + "-" + k.scsiID;
            dm.getEIObjects(11).add(k);
         }

         for (Iterator it = c.all("ld").iterator(); it.hasNext();) {
            HashMap m = (HashMap) it.next();
            LogicalDrive ld = new LogicalDrive();
            ld.device = d;
            ld.id = (int) Controller.num(m, "id", 0);
            ld.name = Controller.str(m, "name", "");
            ld.raidLevel = (int) Controller.num(m, "raid", 5);
            ld.stripeSize = (int) Controller.num(m, "stripe", d.getLogicalDriveStripeValueList()[ld.raidLevel].defaultValue);
            ld.index = freeLdIndex(dm);
            long[] parts = Controller.longs(m, "parts");
            ld.partitionData = new long[parts.length][4];
            ld.partitionName = new String[parts.length];
            long off = 0;
            for (int i = 0; i < parts.length; i++) {
               ld.partitionData[i][0] = off;
               ld.partitionData[i][1] = parts[i];
               ld.partitionData[i][2] = i;
               ld.partitionName[i] = "";
               off += parts[i];
            }
            ld.size = off;
            String[] members = Controller.str(m, "disks", "").split(",");
            int[][] mem = new int[members.length][];
            for (int i = 0; i < members.length; i++) {
               String[] p = members[i].split(":");
               if (p.length < 2) continue;
               int ch = (int) Fields.parseLong(p[0]);
               int id = (int) Fields.parseLong(p[1]);
               mem[i] = new int[] {ch, id, 0};
               for (Iterator di = dm.getEIObjects(11).iterator(); di.hasNext();) {
                  Disk k = (Disk) di.next();
                  if (k.physicalChannelNumber == ch && k.scsiID == id) {
                     k.logicalDriveID = ld.id;
                     k.driveStatus = 2;
                  }
               }
            }
            dm.getEIObjects(12).add(ld);
         }

         for (Iterator it = c.all("pool").iterator(); it.hasNext();) {
            HashMap m = (HashMap) it.next();
            SAS s = newPool(d, Controller.str(m, "name", ""), Controller.ints(m, "lds"), (int) Controller.num(m, "index", 0));
            setUid(c, s, "sasUid", Controller.num(m, "uid", 0));
         }

         for (Iterator it = c.all("vv").iterator(); it.hasNext();) {
            HashMap m = (HashMap) it.next();
            SAS pool = d.getSASObject(Controller.num(m, "pool", 0));
            if (pool == null) continue;
            BAS cont = newVVContainer(d, pool);
            BAT vv = newBAT(d, cont, Controller.num(m, "size", 0), Controller.str(m, "name", ""), true);
            setUid(c, vv, "batUid", Controller.num(m, "uid", 0));
            // its partition in the pool, numbered as ToolLib.createVV numbers a new one
            vv.setAttribute(dataServiceCode.EonstorDSAttribute.VLvPartitionIndex.getAttributeKey(), String.valueOf(pool.getCurrentMaxPartitionAttribute() + 1));
            // a seeded volume is fully allocated: its whole size is reserved
            cont.preallocate = true;
            cont.setMinVirtualVolumeSize(vv.size, vv);
            // hosts that flush the volume: "ip,platform,disk" entries joined by ";"
            if (m.get("flush") != null) vv.setAttribute(dataServiceCode.virtualObjAttribute[2], Controller.str(m, "flush", ""));
         }

         for (Iterator it = c.all("snapset").iterator(); it.hasNext();) {
            HashMap m = (HashMap) it.next();
            BAT vv = d.getBATObject(Controller.num(m, "vv", 0));
            if (vv == null) continue;
            BAS b = newBAS(d, vv.getOwnSAS(), vv.getBATUid(), Controller.str(m, "name", ""), false);
            b.active = true;
            setUid(c, b, "basUid", Controller.num(m, "uid", 0));
         }

         for (Iterator it = c.all("snap").iterator(); it.hasNext();) {
            HashMap m = (HashMap) it.next();
            BAS b = d.getBASObject(Controller.num(m, "set", 0));
            if (b == null) continue;
            BAT t = newBAT(d, b, 0, Controller.str(m, "name", ""), false);
            t.active = true;
            t.actActualTime = Controller.num(m, "time", t.createTime);
            t.createTime = t.actActualTime;
            setUid(c, t, "batUid", Controller.num(m, "uid", 0));
         }

         for (Iterator it = c.all("rme").iterator(); it.hasNext();) {
            HashMap m = (HashMap) it.next();
            RemoteMediaExtent rme = new RemoteMediaExtent();
            rme.deviceUid = (int) Controller.num(m, "uid", 0);
            rme.dataServiceVolumeID = Controller.num(m, "vv", 0);
            rme.logicalVolumeID = (int) Controller.num(m, "ld", 0);
            rme.partIdx = (int) Controller.num(m, "part", 0);
            rme.capacity = Controller.num(m, "size", 0);
            Fields.set(rme, "device", d);
            dm.getEIObjects(41).add(rme);
         }

         for (Iterator it = c.all("sms").iterator(); it.hasNext();) {
            HashMap m = (HashMap) it.next();
            long vvUid = Controller.num(m, "vv", 0);
            boolean remote = m.get("remote") != null;
            BAT vv = d.getBATObject(vvUid);
            if (vv == null && !remote) continue;
            // in a container made on the volume (ToolLib.createSMS), or for a remote volume on its
            // container BAT cbat= seen here as a remote media extent (what assigning it gives)
            SAS sc = vv != null ? vv.getBelongSAS() : remoteContainer(d, Controller.num(m, "cbat", 0), vvUid);
            if (vv != null && sc == null) {
               sc = newPairContainer(d, vv);
               setUid(c, vv.getBelongBATForCreateSAS(), "batUid", Controller.num(m, "cbat", 0));
            }
            if (sc != null && m.get("lv") != null) sc.setAttribute(dataServiceCode.virtualObjAttribute[22], Controller.str(m, "lv", ""));
            SMS s = newSMS(d, sc == null ? 0 : sc.sasUid, vvUid, remote);
            if (remote) {
               RemoteMediaExtent rme = d.getRemoteMeByAffId(vvUid);
               if (rme != null) s.size = rme.capacity;
            }
            if (sc != null) setUid(c, sc, "sasUid", Controller.num(m, "sc", 0));
            setUid(c, s, "smsUid", Controller.num(m, "uid", 0));
         }

         for (Iterator it = c.all("pair").iterator(); it.hasNext();) {
            HashMap m = (HashMap) it.next();
            long src = Controller.num(m, "src", 0);
            long dst = Controller.num(m, "dst", 0);
            // from=uid: the target side of a remote pair, its source on controller uid
            if (d.getSMSObject(src) == null && !m.containsKey("from") || d.getSMSObject(dst) == null) continue;
            SMP p = newSMP(d, src, dst, Controller.str(m, "name", ""), Controller.num(m, "async", 0) != 0);
            p.smpType = Controller.str(m, "type", "mirror").equals("copy") ? SMP.TYPE_COPY : SMP.TYPE_MIRROR;
            p.syncState = SMP.SYNC_COMPLETE;
            p.completePercentage = 100;
            p.dstSMSSubsytemUid = (int) Controller.num(m, "remote", c.uid);
            p.syncCommenceTime = p.createTime;
            p.syncCompleteTime = p.createTime + 60;
            setUid(c, p, "smpUid", Controller.num(m, "uid", 0));
         }

         for (Iterator it = c.all("assign").iterator(); it.hasNext();) {
            HashMap m = (HashMap) it.next();
            if (m.get("me") != null) {
               MediaExtentId me = mediaExtentId(d, Controller.num(m, "me", 0));
               me.mediaExtentVolumeId = 0;
               me.ldLvId = (int) Controller.num(m, "ld", 0);
               me.partitionTag = (int) Controller.num(m, "part", 0);
               dm.getEIObjects(43).add(hostInfo(d, me.source, (int) Controller.num(m, "to", 0)));
               continue;
            }
            BAT vv = d.getBATObject(Controller.num(m, "vv", 0));
            if (vv == null) continue;
            dm.getEIObjects(43).add(hostInfo(d, vv.getBATUid(), (int) Controller.num(m, "to", 0)));
            // its container BAT goes with it (ToolLib.assignVVToRemote)
            BAT cb = vv.getBelongBATForCreateSAS();
            if (cb != null) dm.getEIObjects(43).add(hostInfo(d, cb.getBATUid(), (int) Controller.num(m, "to", 0)));
         }

         for (Iterator it = c.all("wwn").iterator(); it.hasNext();) {
            HashMap m = (HashMap) it.next();
            dm.getEIObjects(DataManager.WWN).add(wwn(Controller.str(m, "host", ""), Controller.str(m, "name", "")));
         }

         for (Iterator it = c.all("iqn").iterator(); it.hasNext();) {
            HashMap m = (HashMap) it.next();
            IscsiIQN q = new IscsiIQN();
            q.device = d;
            q.id = (int) Controller.num(m, "id", 0);
            q.hostIQN = Controller.str(m, "iqn", "");
            q.aliasName = Controller.str(m, "alias", "");
            q.ip = Controller.str(m, "ip", "0.0.0.0");
            dm.getEIObjects(30).add(q);
         }

         for (Iterator it = c.all("map").iterator(); it.hasNext();) {
            HashMap m = (HashMap) it.next();
            Device.LunMap l = new Device.LunMap();
            l.ch = (int) Controller.num(m, "ch", 0);
            l.id = (int) Controller.num(m, "id", 0);
            l.lun = (int) Controller.num(m, "lun", 0);
            l.actualLun = l.lun;
            l.ldLvId = (int) Controller.num(m, "ld", 0);
            l.part = (int) Controller.num(m, "part", 0);
            c.lunMaps.add(l);
         }

         for (Iterator it = c.all("filter").iterator(); it.hasNext();) {
            HashMap m = (HashMap) it.next();
            Device.LunMap l = new Device.LunMap();
            l.ch = (int) Controller.num(m, "ch", 0);
            l.id = (int) Controller.num(m, "id", 0);
            l.lun = (int) Controller.num(m, "lun", 0);
            l.actualLun = l.lun;
            l.filter = true;
            l.wildcard = Controller.num(m, "wildcard", 0) != 0;
            l.ldLvId = 0;
            l.part = -1;
            l.snapId = Controller.num(m, "vv", 0);
            l.hostId = Controller.str(m, "host", l.hostId);
            l.idMask = Controller.str(m, "mask", l.idMask);
            l.name = Controller.str(m, "name", "");
            c.lunMaps.add(l);
         }

         for (Iterator it = c.all("task").iterator(); it.hasNext();) {
            HashMap m = (HashMap) it.next();
            int[] targets = Controller.ints(m, "ld");
            c.tasks.add(mediaScanTask((int) Controller.num(m, "id", 0), 1, Controller.num(m, "start", 0),
                  (int) Controller.num(m, "period", 0), 1, 0, 0, targets));
         }

         for (Iterator it = c.all("event").iterator(); it.hasNext();) {
            HashMap m = (HashMap) it.next();
            c.events.add(event(c, EventCodes.INFO, -1, -1, -1, Controller.str(m, "msg", "")));
            c.curEvtIndex++;
         }
      }
   }

   /** The lowest LD index (1-based) that no LD holds. */
   static int freeLdIndex(DataManager dm) {
      for (int i = 1;; i++) {
         boolean used = false;
         for (Iterator it = dm.getEIObjects(12).iterator(); it.hasNext();) {
            if (((LogicalDrive) it.next()).index == i) used = true;
         }
         if (!used) return i;
      }
   }

   /** Gives a seeded object the seed's uid (0 keeps the generated one). */
   private static void setUid(Controller c, Object o, String field, long uid) {
      if (uid == 0) return;
      long old = ((Number) Fields.get(o, field)).longValue();
      Fields.set(o, field, new Long(uid));
      // objects built with the old uid point to the new one
      DataManager dm = c.dm;
      int[] types = {20, 21, 22, 23, 31, 32};
      for (int t = 0; t < types.length; t++) {
         for (Iterator it = dm.getEIObjects(types[t]).iterator(); it.hasNext();) {
            Object x = it.next();
            if (x == o) continue;
            String[] refs = {"sasUid", "basUid", "affLogicalMediaId", "srcSMSUid", "dstSMSUid"};
            for (int i = 0; i < refs.length; i++) {
               if (refs[i].equals(field) || (field.equals("batUid") && refs[i].equals("affLogicalMediaId"))) {
                  Object v = Fields.get(x, refs[i]);
                  if (v instanceof Number && ((Number) v).longValue() == old) Fields.set(x, refs[i], new Long(uid));
               }
            }
         }
      }
      String idOld = Long.toHexString(old).toUpperCase();
      String idNew = Long.toHexString(uid).toUpperCase();
      for (int t = 0; t < types.length; t++) {
         for (Iterator it = dm.getEIObjects(types[t]).iterator(); it.hasNext();) {
            Object a = Fields.get(it.next(), "attributes");
            if (a instanceof HashMap) {
               HashMap h = (HashMap) a;
               for (Iterator k = h.keySet().iterator(); k.hasNext();) {
                  Object key = k.next();
                  if (idOld.equals(h.get(key))) h.put(key, idNew);
               }
            }
         }
      }
   }

   static long uidOf(Object o, String getter) {
      try {
         return ((Number) o.getClass().getMethod(getter, new Class[0]).invoke(o, new Object[0])).longValue();
      } catch (Exception e) {
         return -1;
      }
   }

   static String id(long uid) {
      return Long.toHexString(uid).toUpperCase();
   }

   // ---- objects made by Device calls (and by the seed) ----

   /** A pool over partition 0 of each LD. */
   static SAS newPool(Device d, String name, int[] lds, int index) {
      Controller c = d.ctl;
      SAS s = new SAS();
      s.device = d;
      s.sasUid = c.newUid();
      s.name = name;
      s.pool = true;
      s.createDeleteState = 1;
      s.setAttribute(dataServiceCode.virtualObjAttribute[3], id(s.sasUid));
      s.setAttribute(dataServiceCode.EonstorDSAttribute.VLvIndex.getAttributeKey(), String.valueOf(index));
      synchronized (c) {
         c.dm.getEIObjects(20).add(s);
         for (int i = 0; i < lds.length; i++) {
            LogicalDrive ld = d.getLogicalDriveObject(lds[i]);
            if (ld == null || ld.partitionData.length == 0) continue;
            newMediaExtent(d, s, lds[i], 0, ld.partitionData[0][1]);
            ld.logicalVolumeId = 0;
         }
      }
      return s;
   }

   static SASMediaExtent newMediaExtent(Device d, SAS s, int ldLvId, int part, long size) {
      Controller c = d.ctl;
      SASMediaExtent me = new SASMediaExtent();
      me.device = d;
      me.sasUid = s.sasUid;
      me.ldLvId = ldLvId;
      me.partitionIndex = part;
      me.partitionTag = d.getPartitionTag(ldLvId, part);
      me.mediaExtentSize = size;
      synchronized (c) {
         int n = 0;
         long base = 0;
         for (Iterator it = c.dm.getEIObjects(21).iterator(); it.hasNext();) {
            SASMediaExtent o = (SASMediaExtent) it.next();
            if (o.sasUid == s.sasUid) {
               n++;
               base += o.mediaExtentSize;
            }
         }
         me.mediaExtentIndexInSAS = n;
         me.logicalOffsetOfBaseOfMediaExtent = base;
         c.dm.getEIObjects(21).add(me);
      }
      return me;
   }

   /** The container set of a new virtual volume in pool. */
   static BAS newVVContainer(Device d, SAS pool) {
      BAS b = newBAS(d, pool, 0L, "", false);
      b.setAttribute(dataServiceCode.virtualObjAttribute[4], pool.getSASIdString());
      b.active = true;
      return b;
   }

   /** A BAS in pool; affMedia = the virtual volume it takes snapshots of (0: a container). */
   static BAS newBAS(Device d, SAS pool, long affMedia, String name, boolean forAsync) {
      Controller c = d.ctl;
      BAS b = new BAS();
      b.device = d;
      b.basUid = c.newUid();
      b.sasUid = pool == null ? 0 : pool.sasUid;
      b.affLogicalMediaId = affMedia;
      b.name = name;
      b.createDeletState = 1;
      BAT vv = affMedia == 0 ? null : d.getBATObject(affMedia);
      if (vv != null) {
         b.minVirtualVolSize = vv.size;
         // its source: the volume's pool and partition there
         b.ldLvId = (int) vv.getSASUid();
         b.partitionTag = vv.getPartitionIndexAttribute();
      }
      synchronized (c) {
         c.dm.getEIObjects(22).add(b);
      }
      return b;
   }

   /** A BAT in set b: a virtual volume of size MB (vv) or a snapshot image. */
   static BAT newBAT(Device d, BAS b, long size, String name, boolean vv) {
      Controller c = d.ctl;
      BAT t = new BAT();
      t.device = d;
      t.batUid = c.newUid();
      t.basUid = b.basUid;
      t.name = name;
      t.size = size;
      t.createTime = System.currentTimeMillis() / 1000 - Device.BASETIME;
      t.status = 0;
      if (vv) {
         SAS pool = b.getOwnSAS();
         t.setAttribute(dataServiceCode.virtualObjAttribute[6], pool == null ? id(b.sasUid) : pool.getSASIdString());
         t.active = true;
         t.actActualTime = t.createTime; // an image gets its time when it is taken
      }
      synchronized (c) {
         int n = 0;
         for (Iterator it = c.dm.getEIObjects(23).iterator(); it.hasNext();) {
            if (((BAT) it.next()).basUid == b.basUid) n++;
         }
         t.indexOfBAT = n;
         c.dm.getEIObjects(23).add(t);
      }
      return t;
   }

   /** A container SAS on the BAT of set parentBas (ToolLib.createSCByVV), size MB. */
   static SAS newContainerSAS(Device d, long parentBas, long size) {
      Controller c = d.ctl;
      SAS s = new SAS();
      s.device = d;
      s.sasUid = c.newUid();
      s.parentObjUid = parentBas;
      s.sasSize = size;
      synchronized (c) {
         c.dm.getEIObjects(20).add(s);
      }
      return s;
   }

   /**
    * What ToolLib.createSMS builds for a pair side on vv: a BAS in its pool tagged with the
    * volume's id, a BAT of the volume's size in it, and the container SAS made on that BAT,
    * named "pool id/volume name" as CreateSplitMirrorFrame.setCreateStart names it.
    */
   static SAS newPairContainer(Device d, BAT vv) {
      SAS pool = vv.getOwnSAS();
      BAS b = newBAS(d, pool, 0L, "", false);
      b.setAttribute(dataServiceCode.virtualObjAttribute[23], vv.getBATIdString());
      b.active = true;
      BAT t = newBAT(d, b, d.getVVContainerReqSize(vv), "", false);
      t.active = true;
      SAS s = newContainerSAS(d, b.basUid, t.size);
      if (pool != null) s.setAttribute(dataServiceCode.virtualObjAttribute[22], pool.getSASIdString() + "/" + vv.getName());
      return s;
   }

   /**
    * The container SAS made here on a remote container BAT (a remote media extent), for the
    * remote volume vvUid; null when that BAT is not seen here.
    */
   static SAS remoteContainer(Device d, long cbatUid, long vvUid) {
      RemoteMediaExtent rme = d.getRemoteMeByAffId(cbatUid);
      if (cbatUid == 0 || rme == null) return null;
      SAS s = newContainerSAS(d, 0L, rme.capacity);
      newMediaExtent(d, s, (int) cbatUid, 0, rme.capacity);
      Controller owner = Controller.byUid(rme.deviceUid);
      SAS there = owner == null || owner.builder == null ? null : ownContainer(owner.builder, cbatUid);
      if (there != null) s.attributes.putAll(there.attributes);
      return s;
   }

   /** The container SAS made on BAT batUid of d, if batUid is a container BAT. */
   static SAS ownContainer(Device d, long batUid) {
      BAT t = d.getBATObject(batUid);
      if (t == null) return null;
      for (Iterator it = d.dataManager.getEIObjects(20).iterator(); it.hasNext();) {
         SAS s = (SAS) it.next();
         if (!s.pool && s.parentObjUid == t.getBASUid()) return s;
      }
      return null;
   }

   /**
    * Volume source of d assigned to controller dstUid: that controller sees it as a remote media
    * extent; a container BAT brings its container SAS and the SMSs in it along (same uids), as
    * ToolLib.assignVVToRemote waits for.
    */
   static void assigned(Device d, long source, int dstUid) {
      Controller dst = Controller.byUid(dstUid);
      if (dst == null || dst == d.ctl || dst.builder == null) return;
      Device o = dst.builder;
      BAT t = d.getBATObject(source);
      if (t == null) return;
      synchronized (dst) {
         if (o.getRemoteMeByAffId(source) == null) {
            RemoteMediaExtent rme = new RemoteMediaExtent();
            rme.deviceUid = d.uid;
            rme.dataServiceVolumeID = source;
            SAS pool = t.getOwnSAS();
            ArrayList mes = pool == null ? new ArrayList() : pool.getBelongMediaExtent();
            if (mes.size() > 0) rme.logicalVolumeID = ((SASMediaExtent) mes.get(0)).ldLvId;
            rme.capacity = t.size;
            Fields.set(rme, "device", o);
            o.dataManager.getEIObjects(41).add(rme);
         }
         SAS sc = ownContainer(d, source);
         if (sc == null || o.getSASObject(sc.sasUid) != null) return;
         SAS s = newContainerSAS(o, 0L, t.size);
         s.sasUid = sc.sasUid;
         s.attributes.putAll(sc.attributes);
         newMediaExtent(o, s, (int) source, 0, t.size);
         ArrayList smss = sc.getBelongSMS();
         for (int i = 0; i < smss.size(); i++) {
            SMS m = (SMS) smss.get(i);
            SMS r = newSMS(o, s.sasUid, m.affLogicalMediaId, true);
            r.smsUid = m.smsUid;
            r.size = m.size;
         }
      }
   }

   /** Volume source of d no longer assigned to dstUid: what assigned() gave there goes. */
   static void unassigned(Device d, long source, int dstUid) {
      Controller dst = Controller.byUid(dstUid);
      if (dst == null || dst == d.ctl || dst.builder == null) return;
      Device o = dst.builder;
      // the target side of a remote pair on that volume loses its source
      for (Iterator it = d.dataManager.getEIObjects(32).iterator(); it.hasNext();) {
         SMP p = (SMP) it.next();
         if (p.destinationSMS != null && p.destinationSMS.affLogicalMediaId == source && d.getSMSObject(p.srcSMSUid) == null) p.srcSMSUid = 0;
      }
      synchronized (dst) {
         RemoteMediaExtent rme = o.getRemoteMeByAffId(source);
         if (rme != null) o.dataManager.getEIObjects(41).remove(rme);
         SASMediaExtent me = o.getSASMeObjectByMedaID(source);
         SAS s = me == null ? null : o.getSASObject(me.sasUid);
         if (s == null || s.pool) return;
         o.dataManager.getEIObjects(31).removeAll(s.getBelongSMS());
         o.dataManager.getEIObjects(21).removeAll(s.getBelongMediaExtent());
         o.dataManager.getEIObjects(20).remove(s);
      }
   }

   static SMS newSMS(Device d, long sasUid, long mediaUid, boolean remote) {
      Controller c = d.ctl;
      SMS s = new SMS();
      s.device = d;
      s.smsUid = c.newUid();
      s.sasUid = sasUid;
      s.affLogicalMediaId = mediaUid;
      s.remote = remote;
      BAT vv = d.getBATObject(mediaUid);
      if (vv != null) {
         s.size = vv.size;
         // the volume's pool and partition there
         s.ldLvId = (int) vv.getSASUid();
         s.partitionTag = vv.getPartitionIndexAttribute();
      }
      synchronized (c) {
         c.dm.getEIObjects(31).add(s);
      }
      return s;
   }

   static SMP newSMP(Device d, long src, long dst, String name, boolean async) {
      Controller c = d.ctl;
      SMP p = new SMP();
      p.device = d;
      p.smpUid = c.newUid();
      p.srcSMSUid = src;
      p.dstSMSUid = dst;
      p.sourceSMS = d.getSMSObject(src);
      p.destinationSMS = d.getSMSObject(dst);
      p.name = name;
      p.asyncVolPair = async;
      p.smpType = SMP.TYPE_MIRROR;
      p.dstSMSSubsytemUid = c.uid;
      p.createTime = System.currentTimeMillis() / 1000 - Device.BASETIME;
      synchronized (c) {
         c.dm.getEIObjects(32).add(p);
      }
      return p;
   }

   /** Host info: media source assigned to controller dstUid (with its MediaExtentId, type 42). */
   static ExtendedHostInfo hostInfo(Device d, long source, int dstUid) {
      ExtendedHostInfo h = new ExtendedHostInfo();
      h.mediaExtentId = mediaExtentId(d, source);
      h.hiSubsystemUid = dstUid;
      return h;
   }

   /** The media extent identifier (type 42) of volume source, made when missing. */
   static MediaExtentId mediaExtentId(Device d, long source) {
      MediaExtentId me = null;
      for (Iterator it = d.dataManager.getEIObjects(42).iterator(); it.hasNext();) {
         MediaExtentId m = (MediaExtentId) it.next();
         if (m.source == source) me = m;
      }
      if (me == null) {
         me = new MediaExtentId();
         me.device = d;
         me.source = source;
         me.mediaExtentVolumeId = source;
         me.subsystemUid = d.uid;
         d.dataManager.getEIObjects(42).add(me);
      }
      return me;
   }

   /** Deletes an object of type (by uid) and what hangs on it. */
   static void delete(Device d, int type, long uid) throws EIException {
      Object o = d.byUid(type, type == 20 ? "getSASUid" : type == 22 ? "getBASUid" : type == 23 ? "getBATUid"
            : type == 31 ? "getSMSUid" : "getSMPUid", uid);
      if (o == null) throw new EIException(3);
      d.dataManager.getEIObjects(type).remove(o);
   }

   // ---- LUN entries ----

   static LunPackage lunPackageOf(Device d, Device.LunMap m) {
      LunPackage p = new LunPackage();
      fill(d, p, m);
      return p;
   }

   static LunPackage lunObjectOf(Device d, Device.LunMap m) {
      LunPackage p = m.filter ? (LunPackage) new filterObject() : (LunPackage) new lunObject();
      fill(d, p, m);
      return p;
   }

   private static void fill(Device d, LunPackage p, Device.LunMap m) {
      p.packageType = m.filter ? 2 : 0;
      p.channelNum = m.ch;
      p.scsiID = m.id;
      p.lunNum = m.lun;
      p.actualLun = m.actualLun;
      p.logicalVolumeId = m.ldLvId;
      p.partitionNo = m.part;
      p.snapshotLVolId = m.filter ? m.snapId : -1;
      p.hostId = m.hostId;
      p.idMask = m.idMask;
      p.name = m.name;
      p.includeMode = m.filterType;
      p.protectMode = m.accessMode;
      p.dataServiceAlloc = m.filter;
      Channel ch = d.getChannelObject(m.ch);
      p.primary = ch == null || ch.pscsiid.containsKey(new Integer(m.id)) || !ch.sscsiid.containsKey(new Integer(m.id));
      if (!m.filter) {
         p.onLogicalDrive = d.getLogicalDriveObject(m.ldLvId) != null;
         long[][] pd = d.partitionData(m.ldLvId);
         if (pd != null && m.part >= 0 && m.part < pd.length) p.size = pd[m.part][1];
      } else {
         BAT b = d.getBATObject(m.snapId);
         if (b != null) p.size = b.size;
      }
   }

   static wwnObject wwn(String hostId, String name) {
      wwnObject w = new wwnObject();
      w.hostId = hostId;
      w.name = name;
      return w;
   }

   static String wwnHost(Object w) {
      return ((wwnObject) w).hostId;
   }

   static LunPackage wwnPackage(Object w) {
      LunPackage p = new LunPackage();
      p.hostId = ((wwnObject) w).hostId;
      p.name = ((wwnObject) w).name;
      p.packageType = 3;
      return p;
   }

   // ---- tasks and events ----

   static ScheduleDescriptor mediaScanTask(int id, int mode, long start, int period, int repairMode, int priority,
         int parity, int[] targets) {
      MediaScanScheduleDescriptor ms = new MediaScanScheduleDescriptor();
      ms.mode = repairMode;
      ms.priority = priority;
      ms.destinationIdentifierType = parity != 0 ? parity : 17; // the destination type; a seed task scans its LD
      ms.logicalDriveId = targets.length == 0 ? 0 : targets[0];
      ScheduleDescriptor sd = new ScheduleDescriptor();
      sd.identifier = id;
      sd.identifierString = "MediaScan";
      sd.mode = mode;
      sd.startingTime = start;
      sd.period = period;
      sd.parameterObj = ms;
      return sd;
   }

   static Event event(Controller c, int code, int ch, int id, int lun, String msg) {
      Event e = new Event();
      e.index = c.curEvtIndex;
      e.time = System.currentTimeMillis() / 1000 - Device.BASETIME;
      e.severity = code;
      e.description = msg;
      e.logicalChlNum = ch;
      e.scsiID = id;
      e.scsiLun = lun;
      return e;
   }
}
