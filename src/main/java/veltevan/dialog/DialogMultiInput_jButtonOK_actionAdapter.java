/*
 * Forwards action events to the DialogMultiInput it was built with, whose OK handler clears
 * flagCancel and disposes the dialog.
 */
package veltevan.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogMultiInput_jButtonOK_actionAdapter implements ActionListener {
  DialogMultiInput adaptee;

  DialogMultiInput_jButtonOK_actionAdapter(DialogMultiInput adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonOK_actionPerformed(e);
  }
}
