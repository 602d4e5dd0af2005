/*
 * An ActionListener that forwards each event, unchanged, to jButtonMapLunCancel_actionPerformed on
 * the RemoteLunMapFrame held since construction.
 */
package veltevan.hostlunmap;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class remoteLunMapFrame_jButtonMapLunCancel_actionAdapter implements ActionListener{
  RemoteLunMapFrame adaptee;

  remoteLunMapFrame_jButtonMapLunCancel_actionAdapter(RemoteLunMapFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonMapLunCancel_actionPerformed(e);
  }
}
