/*
 * As a FocusAdapter it overrides only focusGained, handing each event unchanged to
 * DialogTrunkGroupCreate.this_focusGained; focus losses reach the empty inherited method.
 */
package veltevan.dialog;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Forwards dialog focus gains to DialogTrunkGroupCreate.
 */
class DialogTrunkGroup_this_focusAdapter extends FocusAdapter {
  DialogTrunkGroupCreate adaptee;

  DialogTrunkGroup_this_focusAdapter(DialogTrunkGroupCreate adaptee) {
    this.adaptee = adaptee;
  }

  public void focusGained(FocusEvent e) {
    adaptee.this_focusGained(e);
  }
}
