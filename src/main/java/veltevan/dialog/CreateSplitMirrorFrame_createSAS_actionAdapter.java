/*
 * Routes every action event it receives to createSAS_actionPerformed on the CreateSplitMirrorFrame
 * passed to its constructor.
 */
package veltevan.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CreateSplitMirrorFrame_createSAS_actionAdapter implements ActionListener {
  CreateSplitMirrorFrame adaptee;
  CreateSplitMirrorFrame_createSAS_actionAdapter(CreateSplitMirrorFrame adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.createSAS_actionPerformed(e);
  }
}
