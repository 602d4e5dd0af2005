/*
 * As a FocusAdapter it overrides only focusGained, passing each such event to
 * DialogInput.this_focusGained; focus losses fall to the empty inherited method.
 */
package veltevan.dialog;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Forwards dialog focus gains to DialogInput.
 */
class DialogInput_this_focusAdapter extends FocusAdapter {
  DialogInput adaptee;

  DialogInput_this_focusAdapter(DialogInput adaptee) {
    this.adaptee = adaptee;
  }

  public void focusGained(FocusEvent e) {
    adaptee.this_focusGained(e);
  }
}
