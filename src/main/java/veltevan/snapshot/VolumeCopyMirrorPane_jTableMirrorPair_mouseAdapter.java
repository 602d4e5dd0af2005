package veltevan.snapshot;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards clicks on the copy/mirror pair table (jTableSMP) to VolumeCopyMirrorPane.
 */
class VolumeCopyMirrorPane_jTableMirrorPair_mouseAdapter extends MouseAdapter {
  VolumeCopyMirrorPane adaptee;

  VolumeCopyMirrorPane_jTableMirrorPair_mouseAdapter(VolumeCopyMirrorPane adaptee) {
    this.adaptee = adaptee;
  }

  public void mouseClicked(MouseEvent e) {
    adaptee.jTableSMP_mouseClicked(e);
  }
}
