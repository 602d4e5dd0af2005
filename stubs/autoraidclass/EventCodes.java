// Stand-in for outside code: the controller client library (autoraidclass), not the original.
package autoraidclass;

/** Severity/kind codes the stand-in controller puts in the events it raises (Event.severity). */
public class EventCodes {
   public static final int INFO = 1;
   public static final int LUN_CHANGED = 2;
   public static final int LD_CHANGED = 3;
   public static final int SAS_CHANGED = 4;
   public static final int DS_CHANGED = 5;
   public static final int TASK_CHANGED = 6;
   public static final int CHANNEL_CHANGED = 7;
}
