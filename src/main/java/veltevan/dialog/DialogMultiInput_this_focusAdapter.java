/*
 * Forwards focus-gained events for the DialogMultiInput it was built with to its this_focusGained
 * method.
 */
package veltevan.dialog;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class DialogMultiInput_this_focusAdapter extends FocusAdapter {
  DialogMultiInput adaptee;

  DialogMultiInput_this_focusAdapter(DialogMultiInput adaptee) {
    this.adaptee = adaptee;
  }

  public void focusGained(FocusEvent e) {
    adaptee.this_focusGained(e);
  }
}
