// Stand-in for outside code: the controller client library (autoraidclass), not the original.
package autoraidclass.concurrent;

/** The library's copy-on-write list; the JDK one does the work. */
public class CopyOnWriteArrayList<E> extends java.util.concurrent.CopyOnWriteArrayList<E> {
   public CopyOnWriteArrayList() {
      super();
   }
}
