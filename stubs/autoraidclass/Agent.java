// Stand-in for outside code: the controller client library (autoraidclass), not the original.
package autoraidclass;

import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * The connection to a controller's management agent. Here the agent is the in-process controller
 * registered for the address (see Controller); any other address refuses the connection.
 */
public class Agent {
   public String ip;
   public int port;
   public boolean inband = false;
   public boolean ssl;
   /** Devices behind this agent, filled by getAllComm(). */
   public ArrayList devices = new ArrayList();
   public long curEvtIndex;
   public long earliestEvtIndex;

   Controller ctl;
   private String password = "";
   private boolean loggedIn = false;
   private int ioTimeout = 0;
   private boolean closed = false;

   public Agent(String ip, int port, byte version, boolean ssl, Object handle, boolean a, boolean b,
         boolean c, String password) throws IOException {
      this(ip, port, version, ssl, a, b);
      this.password = password == null ? "" : password;
   }

   public Agent(String ip, int port, byte version, boolean ssl, boolean a, boolean b)
         throws IOException {
      this.ip = ip;
      this.port = port;
      this.ssl = ssl;
      ctl = Controller.lookup(ip);
      if (ctl == null) {
         throw new ConnectException("Connection refused: " + ip + ":" + port);
      }
      synchronized (ctl) {
         ctl.agents.add(this);
         curEvtIndex = ctl.curEvtIndex;
         earliestEvtIndex = ctl.earliestEvtIndex;
      }
   }

   void check() throws AgentException {
      if (closed) {
         throw new AgentException(356, "agent closed");
      }
   }

   /** Logs in with the password given to the constructor (none: the agent's own sessions). */
   public void login() throws AgentException {
      check();
      if (password.length() > 0 && !password.equals(ctl.password)) {
         throw new AgentException(345, "password incorrect");
      }
      loggedIn = true;
   }

   void login(String pwd) throws AgentException {
      closed = false;
      synchronized (ctl) {
         if (!ctl.agents.contains(this)) ctl.agents.add(this);
      }
      if (!ctl.password.equals(pwd == null ? "" : pwd)) {
         throw new AgentException(345, "password incorrect");
      }
      password = pwd;
      loggedIn = true;
   }

   public void logout() {
      loggedIn = false;
   }

   public void close() throws AgentException {
      closed = true;
      synchronized (ctl) {
         ctl.agents.remove(this);
      }
   }

   /** Lists the devices behind the agent (one controller here) into devices. */
   public void getAllComm() throws AgentException, EIException {
      check();
      devices.clear();
      devices.add(new Device(this));
   }

   public String getPassword() {
      return password;
   }

   public void setIOTimeout(int t) {
      ioTimeout = t;
   }

   public int getIOTimeoutType() {
      return ioTimeout;
   }

   /** Agent version compared with major.minor.build: negative when older. The stand-in is 4.0.7. */
   public int checkVersion(int major, int minor, int build) {
      int mine = 4 * 10000 + 0 * 100 + 7;
      int other = major * 10000 + minor * 100 + build;
      return mine < other ? -1 : (mine == other ? 0 : 1);
   }

   /** Whether another session holds the device's lock: never, here. */
   public boolean checkLocked(int deviceID) throws AgentException {
      check();
      return false;
   }

   /** Appends up to count events from index start (1-based) to out. */
   public void getEvent(long start, int count, Collection out, int deviceID) throws AgentException {
      check();
      synchronized (ctl) {
         for (int i = 0; i < ctl.events.size() && count > 0; i++) {
            long idx = ctl.earliestEvtIndex + i;
            if (idx >= start) {
               out.add(ctl.events.get(i));
               count--;
            }
         }
         curEvtIndex = ctl.curEvtIndex;
         earliestEvtIndex = ctl.earliestEvtIndex;
      }
   }

   boolean isLoggedIn() {
      return loggedIn;
   }
}
