// Stand-in for outside code: the controller client library (autoraidclass), not the original.
package autoraidclass;

/** Channel type codes (Channel.getChannelType()). */
public class ChannelTypes {
   public static final int SCSI = 0;
   public static final int FIBRE = 2;
   public static final int PATA = 3;
   public static final int SATA = 4;
   public static final int SAS = 5;
   /** network ports: iSCSI host channels (host mode) and management ports */
   public static final int ISCSI = 32;

   static int parse(String s) {
      if (s.equalsIgnoreCase("fibre") || s.equalsIgnoreCase("fc")) return FIBRE;
      if (s.equalsIgnoreCase("iscsi") || s.equalsIgnoreCase("net")) return ISCSI;
      if (s.equalsIgnoreCase("sas")) return SAS;
      if (s.equalsIgnoreCase("sata")) return SATA;
      if (s.equalsIgnoreCase("pata")) return PATA;
      return SCSI;
   }
}
