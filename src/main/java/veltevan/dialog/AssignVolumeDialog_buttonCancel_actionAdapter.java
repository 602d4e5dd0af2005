/*
 * Forwards cancel-button clicks on the assign-volume dialog to but_cancel_actionPerformed on that
 * dialog's handler.
 */
package veltevan.dialog;

import java.awt.event.ActionEvent;

class AssignVolumeDialog_buttonCancel_actionAdapter implements java.awt.event.ActionListener {
  AssignVolumeDialog adaptee;

  AssignVolumeDialog_buttonCancel_actionAdapter(AssignVolumeDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.handler.but_cancel_actionPerformed(e);
  }
}
