/*
 * An ItemListener that hands every ItemEvent, unchanged, to jComboBoxSlot_itemStateChanged on the
 * RemoteLunMapFrame given at construction.
 */
package veltevan.hostlunmap;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class remoteLunMapFrame_jComboBoxSlot_itemAdapter implements ItemListener{
  RemoteLunMapFrame adaptee;

  remoteLunMapFrame_jComboBoxSlot_itemAdapter(RemoteLunMapFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void itemStateChanged(ItemEvent e) {
    adaptee.jComboBoxSlot_itemStateChanged(e);
  }
}
