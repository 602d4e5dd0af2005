// Stand-in for outside code: the controller client library (autoraidclass), not the original.
package autoraidclass;

/**
 * Failure reported by the controller for one EI command. status is the command's error code and
 * addStatus the additional code.
 */
public class EIException extends Exception {
   public int status;
   public int addStatus;

   public EIException(int status) {
      this(status, 0, "EI status " + status);
   }

   public EIException(int status, int addStatus, String msg) {
      super(msg);
      this.status = status;
      this.addStatus = addStatus;
   }
}
