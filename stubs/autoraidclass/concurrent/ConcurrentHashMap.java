// Stand-in for outside code: the controller client library (autoraidclass), not the original.
package autoraidclass.concurrent;

/** The library's concurrent map; the JDK one does the work. */
public class ConcurrentHashMap<K, V> extends java.util.concurrent.ConcurrentHashMap<K, V> {
   public ConcurrentHashMap() {
      super();
   }
}
