/*
 * An ActionListener that forwards each event, unchanged, to jButtonFilterCancel_actionPerformed on
 * the RemoteLunMapFrame held since construction.
 */
package veltevan.hostlunmap;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class remoteLunMapFrame_jButtonFilterCancel_actionAdapter implements ActionListener{
  RemoteLunMapFrame adaptee;

  remoteLunMapFrame_jButtonFilterCancel_actionAdapter(RemoteLunMapFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonFilterCancel_actionPerformed(e);
  }
}
