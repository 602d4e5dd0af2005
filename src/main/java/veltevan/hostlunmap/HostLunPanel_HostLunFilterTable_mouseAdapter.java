package veltevan.hostlunmap;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards clicks on the LUN filter table to HostLunPanel.
 */
class HostLunPanel_HostLunFilterTable_mouseAdapter extends MouseAdapter {
  HostLunPanel adaptee;

  HostLunPanel_HostLunFilterTable_mouseAdapter(HostLunPanel adaptee) {
    this.adaptee = adaptee;
  }

  public void mouseClicked(MouseEvent e) {
    adaptee.HostLunFilterTable_mouseClicked(e);
  }
}
