/*
 * An ItemListener that hands every ItemEvent, unchanged, to jComboBoxSCSIID_itemStateChanged on
 * the RemoteLunMapFrame given at construction.
 */
package veltevan.hostlunmap;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class remoteLunMapFrame_jComboBoxSCSIID_itemAdapter implements ItemListener{
  RemoteLunMapFrame adaptee;

  remoteLunMapFrame_jComboBoxSCSIID_itemAdapter(RemoteLunMapFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void itemStateChanged(ItemEvent e) {
    adaptee.jComboBoxSCSIID_itemStateChanged(e);
  }
}
