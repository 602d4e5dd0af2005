package veltevan.hostlunmap;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * Refreshes the panel through HostLunPanel each time it is added to a shown hierarchy.
 */
class HostLunPanel_this_ancestorAdapter implements AncestorListener {
  HostLunPanel adaptee;

  HostLunPanel_this_ancestorAdapter(HostLunPanel adaptee) {
    this.adaptee = adaptee;
  }

  public void ancestorAdded(AncestorEvent e) {
    adaptee.this_ancestorAdded(e);
  }

  public void ancestorRemoved(AncestorEvent e) {
  }

  public void ancestorMoved(AncestorEvent e) {
  }
}
