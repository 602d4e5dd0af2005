/*
 * Forwards a button's action events to the jButtonCancel_actionPerformed handler of the
 * DialogMultiInput it was built with, which marks the dialog cancelled and disposes it.
 */
package veltevan.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogMultiInput_jButtonCancel_actionAdapter implements ActionListener {
  DialogMultiInput adaptee;

  DialogMultiInput_jButtonCancel_actionAdapter(DialogMultiInput adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonCancel_actionPerformed(e);
  }
}
