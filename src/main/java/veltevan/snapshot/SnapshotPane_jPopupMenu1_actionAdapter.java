package veltevan.snapshot;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Shared by every snapshot image (BAT) menu item; SnapshotPane dispatches on the source item.
 */
class SnapshotPane_jPopupMenu1_actionAdapter implements ActionListener {
  SnapshotPane adaptee;

  SnapshotPane_jPopupMenu1_actionAdapter(SnapshotPane adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jPopupMenu1_actionPerformed(e);
  }
}
