package veltevan.logicalVolume;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards clicks on the LV list table to LvPane. The handler clears the command menu first, so
 * running it again for the same click leaves one set of items.
 */
class LvPane_tabLvList_mouseAdapter extends MouseAdapter {
  LvPane adaptee;

  LvPane_tabLvList_mouseAdapter(LvPane adaptee) {
    this.adaptee = adaptee;
  }

  public void mouseClicked(MouseEvent e) {
    adaptee.lvList_MouseClicked(e);
  }
}
