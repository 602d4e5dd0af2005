/*
 * An ActionListener that forwards each event, unchanged, to
 * jButtonGoToMapFilterPage_actionPerformed on the RemoteLunMapFrame held since its construction.
 */
package veltevan.hostlunmap;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class remoteLunMapFrame_jButtonGoToMapFilterPage_actionAdapter implements ActionListener{
  RemoteLunMapFrame adaptee;

  remoteLunMapFrame_jButtonGoToMapFilterPage_actionAdapter(RemoteLunMapFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonGoToMapFilterPage_actionPerformed(e);
  }
}
