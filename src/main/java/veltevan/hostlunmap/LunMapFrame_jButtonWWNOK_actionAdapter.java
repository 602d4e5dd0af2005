/*
 * Relays every ActionEvent it receives, unchanged, to addWwn_actionPerformed on the LunMapFrame
 * passed to its constructor.
 */
package veltevan.hostlunmap;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LunMapFrame_jButtonWWNOK_actionAdapter implements ActionListener{
  LunMapFrame adaptee;

  LunMapFrame_jButtonWWNOK_actionAdapter(LunMapFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.addWwn_actionPerformed(e);
  }
}
