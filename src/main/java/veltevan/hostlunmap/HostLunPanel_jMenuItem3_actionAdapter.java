package veltevan.hostlunmap;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Popup item 3 holds the Sid/SlotB LUN, map WWN or add IQN label; add_actionPerformed dispatches
 * on that text.
 */
class HostLunPanel_jMenuItem3_actionAdapter implements ActionListener {
  HostLunPanel adaptee;

  HostLunPanel_jMenuItem3_actionAdapter(HostLunPanel adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.add_actionPerformed(e, false);
  }
}
