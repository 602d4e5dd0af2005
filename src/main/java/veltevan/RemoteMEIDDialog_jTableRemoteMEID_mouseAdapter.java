package veltevan;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards clicks on the remote media extent table to RemoteMEIDDialog.
 */
class RemoteMEIDDialog_jTableRemoteMEID_mouseAdapter extends MouseAdapter {
  RemoteMEIDDialog adaptee;

  RemoteMEIDDialog_jTableRemoteMEID_mouseAdapter(RemoteMEIDDialog adaptee) {
    this.adaptee = adaptee;
  }

  public void mouseClicked(MouseEvent e) {
    adaptee.jTableRemoteMEID_mouseClicked(e);
  }
}
