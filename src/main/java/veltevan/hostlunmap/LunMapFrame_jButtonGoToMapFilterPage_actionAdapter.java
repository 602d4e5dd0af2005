/*
 * Passes each ActionEvent straight to jButtonGoToMapFilterPage_actionPerformed on the LunMapFrame
 * given when this listener is built.
 */
package veltevan.hostlunmap;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LunMapFrame_jButtonGoToMapFilterPage_actionAdapter implements ActionListener{
  LunMapFrame adaptee;

  LunMapFrame_jButtonGoToMapFilterPage_actionAdapter(LunMapFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonGoToMapFilterPage_actionPerformed(e);
  }
}
