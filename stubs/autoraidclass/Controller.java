// Stand-in for outside code: the controller client library (autoraidclass), not the original.
package autoraidclass;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observer;

import autoraidclass.data.DataManager;

/**
 * One in-process RAID controller: its objects (in a DataManager, by EI type code), its password,
 * LUN maps, tasks and event log. Controllers live in a static registry keyed by address, so a
 * second login in the same JVM sees the same state. 127.0.0.1 answers with controller1.seed,
 * 127.0.0.2 with controller2.seed (both read with getResourceAsStream next to this class); any
 * other address does not answer. reset() throws all state away (for tests).
 */
public class Controller {
   private static final HashMap registry = new HashMap();

   /** address -> seed resource; the only controllers on this machine. */
   static String seedFor(String ip) {
      if ("127.0.0.1".equals(ip) || "localhost".equals(ip)) {
         return "controller1.seed";
      }
      if ("127.0.0.2".equals(ip)) {
         return "controller2.seed";
      }
      return null;
   }

   /** The controller at ip, created from its seed on first use; null when nothing answers there. */
   public static synchronized Controller lookup(String ip) {
      String seed = seedFor(ip);
      if (seed == null) {
         return null;
      }
      Controller c = (Controller) registry.get(seed);
      if (c == null) {
         c = new Controller(ip, seed);
         registry.put(seed, c);
      }
      return c;
   }

   /** The controller with this subsystem uid, if it is already running. */
   public static synchronized Controller byUid(int uid) {
      for (Iterator it = registry.values().iterator(); it.hasNext();) {
         Controller c = (Controller) it.next();
         if (c.uid == uid) {
            return c;
         }
      }
      return null;
   }

   /** The layout of the board boardID, "not-defined" when no controller here has that board. */
   public static synchronized String layoutOfBoard(String boardID) {
      for (Iterator it = registry.values().iterator(); it.hasNext();) {
         Controller c = (Controller) it.next();
         if (c.boardID.length() > 0 && c.boardID.equals(boardID) && c.layout.length() > 0) {
            return c.layout;
         }
      }
      return "not-defined";
   }

   /** Drops every controller; the next login starts again from the seeds. */
   public static synchronized void reset() {
      registry.clear();
   }

   // ---- state ----
   public String ip;
   String seedName;
   public int uid;
   public int deviceID;
   public String password = "";
   public String modelName = "";
   public String boardID = "";
   public String ctlrName = "";
   /** The front-view layout (a settings value such as "4x4") for this controller's board. */
   public String layout = "";
   public String fwAppend = "3.61.A";
   public long serialNum;
   public int luns = 32;
   public final DataManager dm = new DataManager();
   /** The parsed seed: each entry is {kind, HashMap of key -> value}. */
   final ArrayList records = new ArrayList();
   /** Set when the first Device has turned the seed into objects. */
   boolean built = false;
   /** The Device that built the objects (their device). */
   Device builder;
   long nextUid;
   int taskSeq = 1;
   int delMultiplePercent = 100;
   int redundantCfg = 0;
   final ArrayList lunMaps = new ArrayList();
   final ArrayList tasks = new ArrayList();
   final ArrayList events = new ArrayList();
   long earliestEvtIndex = 1;
   long curEvtIndex = 1;
   final ArrayList listeners = new ArrayList();
   final ArrayList agents = new ArrayList();
   /** media id -> {destination uid, ip} set by setMediaExtendedHostInfo */
   final HashMap meHostInfo = new HashMap();
   final HashMap backupSchedules = new HashMap();
   final HashMap spaceThresholds = new HashMap();
   final ArrayList trunkGroups = new ArrayList();

   private Controller(String ip, String seed) {
      this.ip = ip;
      this.seedName = seed;
      readSeed(seed);
      HashMap c = first("controller");
      if (c != null) {
         uid = (int) num(c, "uid", 0);
         deviceID = (int) num(c, "deviceID", 0);
         password = str(c, "password", "");
         modelName = str(c, "model", "");
         boardID = str(c, "board", "");
         ctlrName = str(c, "name", "");
         layout = str(c, "layout", "");
         fwAppend = str(c, "fw", fwAppend);
         serialNum = num(c, "serial", uid);
         luns = (int) num(c, "luns", 32);
      }
      nextUid = ((long) uid << 20) + 0x1000;
   }

   private void readSeed(String seed) {
      InputStream in = Controller.class.getResourceAsStream(seed);
      if (in == null) {
         // run from the project folder without the seeds on the classpath
         java.io.File f = new java.io.File("stubs/autoraidclass/" + seed);
         try {
            if (f.isFile()) in = new java.io.FileInputStream(f);
         } catch (java.io.IOException e) {
         }
      }
      if (in == null) {
         System.err.println("stand-in controller: seed " + seed + " not on the classpath");
         return;
      }
      try {
         BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
         String line;
         while ((line = r.readLine()) != null) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#")) {
               continue;
            }
            records.add(parse(line));
         }
         r.close();
      } catch (Exception e) {
         System.err.println("stand-in controller: cannot read " + seed + ": " + e);
      }
   }

   /** "kind key=value key="two words" ..." */
   static Object[] parse(String line) {
      HashMap m = new HashMap();
      int sp = line.indexOf(' ');
      String kind = sp < 0 ? line : line.substring(0, sp);
      String rest = sp < 0 ? "" : line.substring(sp + 1);
      int i = 0;
      while (i < rest.length()) {
         while (i < rest.length() && rest.charAt(i) == ' ') i++;
         int eq = rest.indexOf('=', i);
         if (eq < 0) break;
         String key = rest.substring(i, eq).trim();
         String val;
         i = eq + 1;
         if (i < rest.length() && rest.charAt(i) == '"') {
            int end = rest.indexOf('"', i + 1);
            if (end < 0) end = rest.length();
            val = rest.substring(i + 1, end);
            i = end + 1;
         } else {
            int end = rest.indexOf(' ', i);
            if (end < 0) end = rest.length();
            val = rest.substring(i, end);
            i = end;
         }
         m.put(key, val);
      }
      return new Object[] {kind, m};
   }

   HashMap first(String kind) {
      for (int i = 0; i < records.size(); i++) {
         Object[] r = (Object[]) records.get(i);
         if (r[0].equals(kind)) return (HashMap) r[1];
      }
      return null;
   }

   ArrayList all(String kind) {
      ArrayList l = new ArrayList();
      for (int i = 0; i < records.size(); i++) {
         Object[] r = (Object[]) records.get(i);
         if (r[0].equals(kind)) l.add(r[1]);
      }
      return l;
   }

   static String str(HashMap m, String k, String d) {
      Object v = m.get(k);
      return v == null ? d : (String) v;
   }

   static long num(HashMap m, String k, long d) {
      Object v = m.get(k);
      return v == null ? d : Fields.parseLong((String) v);
   }

   static int[] ints(HashMap m, String k) {
      String v = str(m, k, "");
      if (v.length() == 0) return new int[0];
      String[] p = v.split(",");
      int[] r = new int[p.length];
      for (int i = 0; i < p.length; i++) r[i] = (int) Fields.parseLong(p[i]);
      return r;
   }

   static long[] longs(HashMap m, String k) {
      String v = str(m, k, "");
      if (v.length() == 0) return new long[0];
      String[] p = v.split(",");
      long[] r = new long[p.length];
      for (int i = 0; i < p.length; i++) r[i] = Fields.parseLong(p[i]);
      return r;
   }

   synchronized long newUid() {
      return nextUid++;
   }

   // ---- events ----

   synchronized void addListener(Observer o) {
      if (!listeners.contains(o)) listeners.add(o);
   }

   synchronized void removeListener(Observer o) {
      listeners.remove(o);
   }

   /** Logs the event and hands it (as a one-element list) to every registered listener. */
   void raise(Object evt) {
      ArrayList copy;
      synchronized (this) {
         events.add(evt);
         curEvtIndex++;
         for (int i = 0; i < agents.size(); i++) {
            Agent a = (Agent) agents.get(i);
            a.curEvtIndex = curEvtIndex;
            a.earliestEvtIndex = earliestEvtIndex;
         }
         copy = new ArrayList(listeners);
      }
      ArrayList list = new ArrayList();
      list.add(evt);
      for (int i = 0; i < copy.size(); i++) {
         try {
            ((Observer) copy.get(i)).update(null, list);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }
}
