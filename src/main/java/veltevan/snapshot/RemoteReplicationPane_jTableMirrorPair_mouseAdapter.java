package veltevan.snapshot;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards clicks on the replication pair table (jTableSMP) to RemoteReplicationPane.
 */
class RemoteReplicationPane_jTableMirrorPair_mouseAdapter extends MouseAdapter {
  RemoteReplicationPane adaptee;

  RemoteReplicationPane_jTableMirrorPair_mouseAdapter(RemoteReplicationPane adaptee) {
    this.adaptee = adaptee;
  }

  public void mouseClicked(MouseEvent e) {
    adaptee.jTableSMP_mouseClicked(e);
  }
}
