/*
 * Routes each OK button action event to SMPDialogInput's OK handler, passing the event on
 * unchanged.
 */
package veltevan.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards OK clicks to SMPDialogInput.
 */
class SMPDialogInput_jButtonOK_actionAdapter implements ActionListener {
  /**
   * Fixed at construction; all events go to it.
   */
  SMPDialogInput adaptee;

  SMPDialogInput_jButtonOK_actionAdapter(SMPDialogInput adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonOK_actionPerformed(e);
  }
}
