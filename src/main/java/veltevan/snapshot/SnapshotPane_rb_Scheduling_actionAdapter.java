/*
 * Passes each action event from the scheduled-images radio button, unchanged, to
 * rb_Scheduling_actionPerformed of the pane given at construction.
 */
package veltevan.snapshot;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Shows only the scheduled snapshot images in SnapshotPane.
 */
class SnapshotPane_rb_Scheduling_actionAdapter implements ActionListener {
  SnapshotPane adaptee;

  SnapshotPane_rb_Scheduling_actionAdapter(SnapshotPane adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.rb_Scheduling_actionPerformed(e);
  }
}
