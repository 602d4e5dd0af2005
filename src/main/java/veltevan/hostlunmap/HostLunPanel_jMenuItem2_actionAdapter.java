package veltevan.hostlunmap;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Popup item 2 always holds an unmap or delete label; remove_actionPerformed dispatches on that text.
 */
class HostLunPanel_jMenuItem2_actionAdapter implements ActionListener {
  HostLunPanel adaptee;

  HostLunPanel_jMenuItem2_actionAdapter(HostLunPanel adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.remove_actionPerformed(e);
  }
}
