/*
 * Routes focus-gained events to SMPDialogInput's handler; focus losses fall to FocusAdapter's
 * empty default.
 */
package veltevan.dialog;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Forwards dialog focus gains to SMPDialogInput.
 */
class SMPDialogInput_this_focusAdapter extends FocusAdapter {
  SMPDialogInput adaptee;

  SMPDialogInput_this_focusAdapter(SMPDialogInput adaptee) {
    this.adaptee = adaptee;
  }

  public void focusGained(FocusEvent e) {
    adaptee.this_focusGained(e);
  }
}
