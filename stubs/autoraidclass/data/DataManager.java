// Stand-in for outside code: the controller client library (autoraidclass), not the original.
package autoraidclass.data;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds a controller's objects by EI type code. getEIObjects returns the live list (never null).
 * Codes read by the program: 7 PAGE52, 10 Channel, 11 Disk, 12 LogicalDrive, 13 LogicalVolume,
 * 14 PeripheralDevice, 15 deleted LogicalDrive, 20 SAS, 21 SASMediaExtent, 22 BAS, 23 BAT,
 * 24 global attributes, 30 IscsiIQN, 31 SMS, 32 SMP, 41 RemoteMediaExtent, 42 MediaExtentId,
 * 43 ExtendedHostInfo. 33, 35, 37 and 40 are other names for 20, 23, 23 and 22.
 */
public class DataManager {
   public static final int WWN = 1001;
   public static final int HOST_LUN_MAP = 1002;
   public static final int LUN_FILTER = 1003;

   private HashMap lists = new HashMap();
   private HashMap attributes = new HashMap();

   private static int alias(int type) {
      switch (type) {
         case 33: return 20;
         case 35: return 23;
         case 37: return 23;
         case 40: return 22;
         default: return type;
      }
   }

   public synchronized ArrayList getEIObjects(int type) {
      Integer key = new Integer(alias(type));
      ArrayList l = (ArrayList) lists.get(key);
      if (l == null) {
         l = new ArrayList();
         lists.put(key, l);
      }
      return l;
   }

   public Object getEIObject(int type) {
      ArrayList l = getEIObjects(type);
      return l.isEmpty() ? null : l.get(0);
   }

   /** Type 24: global attribute name -> value. Other types: an empty map. */
   public synchronized HashMap getEIObjectsInMap(int type) {
      if (type == 24) {
         return attributes;
      }
      return new HashMap();
   }
}
