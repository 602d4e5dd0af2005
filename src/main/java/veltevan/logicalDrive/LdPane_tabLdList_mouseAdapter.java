package veltevan.logicalDrive;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards clicks on the LD list table to LdPane. The pane also reacts on press through its own
 * listener; the handler clears the command menu first, so a second call leaves one set of items.
 */
class LdPane_tabLdList_mouseAdapter extends MouseAdapter {
  LdPane adaptee;

  LdPane_tabLdList_mouseAdapter(LdPane adaptee) {
    this.adaptee = adaptee;
  }

  public void mouseClicked(MouseEvent e) {
    adaptee.ldList_MouseClicked(e);
  }
}
