/*
 * Relays every ActionEvent it receives, unchanged, to addFilter_actionPerformed on the LunMapFrame
 * passed to its constructor.
 */
package veltevan.hostlunmap;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LunMapFrame_jButtonFilterOK_actionAdapter implements ActionListener{
  LunMapFrame adaptee;

  LunMapFrame_jButtonFilterOK_actionAdapter(LunMapFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.addFilter_actionPerformed(e);
  }
}
