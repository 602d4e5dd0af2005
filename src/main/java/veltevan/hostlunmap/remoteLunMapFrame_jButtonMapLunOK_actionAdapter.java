/*
 * An ActionListener that forwards each event, unchanged, to addLun_actionPerformed on the
 * RemoteLunMapFrame held since construction.
 */
package veltevan.hostlunmap;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class remoteLunMapFrame_jButtonMapLunOK_actionAdapter implements ActionListener{
  RemoteLunMapFrame adaptee;

  remoteLunMapFrame_jButtonMapLunOK_actionAdapter(RemoteLunMapFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.addLun_actionPerformed(e);
  }
}
