/*
 * Forwards a button's action events to the jButtonPre_actionPerformed handler of the
 * CreateSplitMirrorFrame it was built with.
 */
package veltevan.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CreateSplitMirrorFrame_jButtonPre_actionAdapter implements ActionListener {
  CreateSplitMirrorFrame adaptee;

  CreateSplitMirrorFrame_jButtonPre_actionAdapter(CreateSplitMirrorFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonPre_actionPerformed(e);
  }
}
