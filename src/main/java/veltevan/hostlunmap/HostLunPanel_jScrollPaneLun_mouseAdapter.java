package veltevan.hostlunmap;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards clicks below the host LUN table rows to HostLunPanel.
 */
class HostLunPanel_jScrollPaneLun_mouseAdapter extends MouseAdapter {
  HostLunPanel adaptee;

  HostLunPanel_jScrollPaneLun_mouseAdapter(HostLunPanel adaptee) {
    this.adaptee = adaptee;
  }

  public void mouseClicked(MouseEvent e) {
    adaptee.jScrollPaneLun_mouseClicked(e);
  }
}
