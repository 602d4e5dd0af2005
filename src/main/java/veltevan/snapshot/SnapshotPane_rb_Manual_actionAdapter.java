package veltevan.snapshot;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Shows only the manually taken snapshot images in SnapshotPane.
 */
class SnapshotPane_rb_Manual_actionAdapter implements ActionListener {
  SnapshotPane adaptee;

  SnapshotPane_rb_Manual_actionAdapter(SnapshotPane adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.rb_Manual_actionPerformed(e);
  }
}
