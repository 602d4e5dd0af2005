/*
 * Routes each Cancel button action event to SMPDialogInput's cancel handler, passing the event on
 * unchanged.
 */
package veltevan.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards Cancel clicks to SMPDialogInput.
 */
class SMPDialogInput_jButtonCancel_actionAdapter implements ActionListener {
  /**
   * Set once by the constructor; every event goes to this dialog.
   */
  SMPDialogInput adaptee;

  SMPDialogInput_jButtonCancel_actionAdapter(SMPDialogInput adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonCancel_actionPerformed(e);
  }
}
