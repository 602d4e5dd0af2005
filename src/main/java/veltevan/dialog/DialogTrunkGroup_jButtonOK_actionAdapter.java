package veltevan.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards OK clicks to DialogTrunkGroupCreate, which creates the trunk group.
 */
class DialogTrunkGroup_jButtonOK_actionAdapter implements ActionListener {
  DialogTrunkGroupCreate adaptee;

  DialogTrunkGroup_jButtonOK_actionAdapter(DialogTrunkGroupCreate adaptee) {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e) {
    adaptee.jButtonOK_actionPerformed(e);
  }
}
