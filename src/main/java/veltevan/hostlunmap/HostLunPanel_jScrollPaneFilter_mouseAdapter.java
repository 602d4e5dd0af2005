package veltevan.hostlunmap;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards clicks below the filter table rows to HostLunPanel.
 */
class HostLunPanel_jScrollPaneFilter_mouseAdapter extends MouseAdapter {
  HostLunPanel adaptee;

  HostLunPanel_jScrollPaneFilter_mouseAdapter(HostLunPanel adaptee) {
    this.adaptee = adaptee;
  }

  public void mouseClicked(MouseEvent e) {
    adaptee.jScrollPaneFilter_mouseClicked(e);
  }
}
