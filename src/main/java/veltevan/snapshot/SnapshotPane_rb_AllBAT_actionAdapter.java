/*
 * Passes each action event from the all-images radio button, unchanged, to
 * rb_AllBAT_actionPerformed of the pane given at construction.
 */
package veltevan.snapshot;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Shows all snapshot images in SnapshotPane.
 */
class SnapshotPane_rb_AllBAT_actionAdapter implements ActionListener {
  SnapshotPane adaptee;

  SnapshotPane_rb_AllBAT_actionAdapter(SnapshotPane adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.rb_AllBAT_actionPerformed(e);
  }
}
