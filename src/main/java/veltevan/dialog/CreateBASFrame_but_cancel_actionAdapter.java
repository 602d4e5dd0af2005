/*
 * Forwards the Cancel button's action event to CreateBASFrame.but_cancel_actionPerformed, which
 * hides the dialog.
 */
package veltevan.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CreateBASFrame_but_cancel_actionAdapter implements ActionListener {
  CreateBASFrame adaptee;

  CreateBASFrame_but_cancel_actionAdapter(CreateBASFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.but_cancel_actionPerformed(e);
  }
}
