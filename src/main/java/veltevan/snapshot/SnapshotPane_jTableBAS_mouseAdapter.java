package veltevan.snapshot;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards clicks on the snapshot set table to SnapshotPane.
 */
class SnapshotPane_jTableBAS_mouseAdapter extends MouseAdapter {
  SnapshotPane adaptee;

  SnapshotPane_jTableBAS_mouseAdapter(SnapshotPane adaptee) {
    this.adaptee = adaptee;
  }

  public void mouseClicked(MouseEvent e) {
    adaptee.BASTable_mouseClicked(e);
  }
}
