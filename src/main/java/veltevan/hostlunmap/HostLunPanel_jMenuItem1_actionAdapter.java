package veltevan.hostlunmap;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Popup item 1 always holds a map label (LUN, Pid/SlotA LUN, filter or WWN); add_actionPerformed
 * dispatches on that text.
 */
class HostLunPanel_jMenuItem1_actionAdapter implements ActionListener {
  HostLunPanel adaptee;

  HostLunPanel_jMenuItem1_actionAdapter(HostLunPanel adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.add_actionPerformed(e, false);
  }
}
