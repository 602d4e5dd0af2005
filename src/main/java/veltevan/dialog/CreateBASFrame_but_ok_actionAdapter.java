/*
 * Forwards the OK button's action event to CreateBASFrame.but_ok_actionPerformed, which validates
 * input and starts creation.
 */
package veltevan.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CreateBASFrame_but_ok_actionAdapter implements ActionListener {
  CreateBASFrame adaptee;

  CreateBASFrame_but_ok_actionAdapter(CreateBASFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.but_ok_actionPerformed(e);
  }
}
