// Stand-in for outside code: the controller client library (autoraidclass), not the original.
package autoraidclass;

/**
 * One device reported by an agent. Built from the fields {ip, password, uid, deviceID, port, ssl, ...}
 * as strings.
 */
public class DeviceEntry {
   public String ip;
   public String password;
   public int uid;
   public int deviceID;
   public int port;
   public boolean ssl;

   public DeviceEntry(String[] fields) {
      ip = fields[0];
      password = fields[1];
      uid = Integer.parseInt(fields[2]);
      deviceID = Integer.parseInt(fields[3]);
      port = Integer.parseInt(fields[4]);
      ssl = Boolean.valueOf(fields[5]).booleanValue();
   }
}
