package veltevan.hostlunmap;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards clicks on the WWN/IQN table to HostLunPanel.
 */
class HostLunPanel_WWNTable_mouseAdapter extends MouseAdapter {
  HostLunPanel adaptee;

  HostLunPanel_WWNTable_mouseAdapter(HostLunPanel adaptee) {
    this.adaptee = adaptee;
  }

  public void mouseClicked(MouseEvent e) {
    adaptee.WWNTable_mouseClicked(e);
  }
}
