package veltevan;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards clicks on the splash logo to InitScreenPanel, which offers to quit while connecting.
 */
class InitScreenPanel_jLabel1_mouseAdapter extends MouseAdapter {
  InitScreenPanel adaptee;

  InitScreenPanel_jLabel1_mouseAdapter(InitScreenPanel adaptee) {
    this.adaptee = adaptee;
  }

  public void mouseClicked(MouseEvent e) {
    adaptee.jLabel1_mouseClicked(e);
  }
}
