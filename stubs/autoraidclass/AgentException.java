// Stand-in for outside code: the controller client library (autoraidclass), not the original.
package autoraidclass;

/**
 * Failure reported by the agent (the controller's management service). status holds the agent's
 * code: 345 wrong password, 354 locked by another session, 355 busy.
 */
public class AgentException extends Exception {
   public int status;

   public AgentException(int status) {
      this(status, "agent status " + status);
   }

   public AgentException(int status, String msg) {
      super(msg);
      this.status = status;
   }
}
