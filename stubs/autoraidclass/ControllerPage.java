// Stand-in for outside code: the controller client library (autoraidclass), not the original.
package autoraidclass;

import java.util.ArrayList;
import java.util.Iterator;

import autoraidclass.data.Channel;

/**
 * A controller configuration page, read from the controller's current state: page 0 (limits,
 * serial number, drive channel count), 18 (firmware), 31 (mode), 61 (LUNs per ID), 69 (iSCSI
 * portal addresses and MTU mode).
 */
public class ControllerPage {
   private Device device;
   private int page;

   ControllerPage(Device device, int page) {
      this.device = device;
      this.page = page;
   }

   public int getPageNumber() {
      return page;
   }

   /** Page 0 values by name. */
   public int getIntValue(String key) {
      if (key.equals("MaxSupportedPartitionCountPerLogicalVolume")) return 64;
      if (key.equals("MaxSupportedLogicalDriveCount")) return 16;
      if (key.equals("MaxSupportedLogicalVolumeCount")) return 8;
      if (key.equals("MaxSupportedSCSIDriveCountperLogicalDrive")) return 16;
      if (key.equals("EventStatisticsClockTickPeriod")) return 0;
      return 0;
   }

   public long getSerialNum() {
      return device.ctl.serialNum;
   }

   public int getDriveChannelCount() {
      int n = 0;
      for (Iterator it = device.dataManager.getEIObjects(10).iterator(); it.hasNext();) {
         Channel c = (Channel) it.next();
         if ((c.getChannelMode() & 1) == 0 && !c.isManagementPort()) n++;
      }
      return n;
   }

   /** Page 18: firmware version "major.minor.product". */
   public String getAppendFileId() {
      return device.ctl.fwAppend;
   }

   public int getMode() {
      return 0;
   }

   /** Page 61: LUNs per host ID. */
   public int getCurrentLuns() {
      return device.ctl.luns;
   }

   /** Page 69: the iSCSI portal addresses (IPv4, or IPv6 when v6). */
   public ArrayList getIPs(boolean v4) throws java.net.UnknownHostException {
      ArrayList l = new ArrayList();
      for (Iterator it = device.getISCSI_Channel().iterator(); it.hasNext();) {
         Channel c = (Channel) it.next();
         String a = v4 ? c.ipAddress : c.ipv6Address;
         if (a != null && a.length() > 0 && !l.contains(a)) l.add(a);
      }
      return l;
   }

   /** Page 69 data that adds ip to the peer portal list. */
   public PageData getAddIPPageData(boolean v6, String ip) {
      return new PageData(69, true, ip);
   }

   /** Page 69 data that removes ip from the peer portal list. */
   public PageData getDelIPPageData(boolean v6, String ip) {
      return new PageData(69, false, ip);
   }

   /** A change of a page, for Device.setPageData. */
   public static class PageData {
      public int page;
      public boolean add;
      public String value;

      PageData(int page, boolean add, String value) {
         this.page = page;
         this.add = add;
         this.value = value;
      }
   }
}
