package veltevan.hostlunmap;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Popup item 4 is "map filter to LUN", sent with mapfilter true like the command menu entry.
 */
class HostLunPanel_jMenuItem4_actionAdapter implements ActionListener {
  HostLunPanel adaptee;

  HostLunPanel_jMenuItem4_actionAdapter(HostLunPanel adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.add_actionPerformed(e, true);
  }
}
