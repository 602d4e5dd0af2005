package veltevan.snapshot;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards clicks on the snapshot image table to SnapshotPane.
 */
class SnapshotPane_jTableBAT_mouseAdapter extends MouseAdapter {
  SnapshotPane adaptee;

  SnapshotPane_jTableBAT_mouseAdapter(SnapshotPane adaptee) {
    this.adaptee = adaptee;
  }

  public void mouseClicked(MouseEvent e) {
    adaptee.BATTable_mouseClicked(e);
  }
}
