/*
 * Keeps a single DialogInput and passes each ActionEvent, unchanged, to its
 * jButtonOK_actionPerformed; the listener holds no state beyond that reference.
 */
package veltevan.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards OK clicks to DialogInput.
 */
class DialogInput_jButtonOK_actionAdapter implements ActionListener {
  DialogInput adaptee;

  DialogInput_jButtonOK_actionAdapter(DialogInput adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonOK_actionPerformed(e);
  }
}
