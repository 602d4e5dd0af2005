/*
 * An ItemListener that hands every ItemEvent, unchanged, to jComboBoxChannel_itemStateChanged on
 * the RemoteLunMapFrame given at construction.
 */
package veltevan.hostlunmap;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class remoteLunMapFrame_jComboBoxChannel_itemAdapter implements ItemListener{
  RemoteLunMapFrame adaptee;

  remoteLunMapFrame_jComboBoxChannel_itemAdapter(RemoteLunMapFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void itemStateChanged(ItemEvent e) {
    adaptee.jComboBoxChannel_itemStateChanged(e);
  }
}
