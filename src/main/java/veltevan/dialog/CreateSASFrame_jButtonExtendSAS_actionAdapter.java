/*
 * Routes every action event it receives to extendSAS_actionPerformed on the CreateSASFrame passed
 * to its constructor.
 */
package veltevan.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CreateSASFrame_jButtonExtendSAS_actionAdapter implements ActionListener {
  CreateSASFrame adaptee;

  CreateSASFrame_jButtonExtendSAS_actionAdapter(CreateSASFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.extendSAS_actionPerformed(e);
  }
}
