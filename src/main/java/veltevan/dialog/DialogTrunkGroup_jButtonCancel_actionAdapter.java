/*
 * Keeps the DialogTrunkGroupCreate it was built with and hands every ActionEvent, unchanged, to
 * that dialog's jButtonCancel_actionPerformed; it holds no other state.
 */
package veltevan.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards Cancel clicks to DialogTrunkGroupCreate.
 */
class DialogTrunkGroup_jButtonCancel_actionAdapter implements ActionListener {
  DialogTrunkGroupCreate adaptee;

  DialogTrunkGroup_jButtonCancel_actionAdapter(DialogTrunkGroupCreate adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonCancel_actionPerformed(e);
  }
}
