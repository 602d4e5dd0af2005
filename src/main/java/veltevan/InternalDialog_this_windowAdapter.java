/*
 * Relays only the dialog's deactivation to InternalDialog.this_windowDeactivated; WindowAdapter
 * leaves every other window event empty.
 */
package veltevan;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Forwards deactivation of the dialog window to InternalDialog.
 */
class InternalDialog_this_windowAdapter extends WindowAdapter {
  InternalDialog adaptee;

  InternalDialog_this_windowAdapter(InternalDialog adaptee) {
    this.adaptee = adaptee;
  }

  public void windowDeactivated(WindowEvent e) {
    adaptee.this_windowDeactivated(e);
  }
}
