/*
 * Holds the one DialogInput it was built with and hands every ActionEvent it gets, unchanged, to
 * that dialog's jButtonCancel_actionPerformed, which does the real work.
 */
package veltevan.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards Cancel clicks to DialogInput.
 */
class DialogInput_jButtonCancel_actionAdapter implements ActionListener {
  DialogInput adaptee;

  DialogInput_jButtonCancel_actionAdapter(DialogInput adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonCancel_actionPerformed(e);
  }
}
