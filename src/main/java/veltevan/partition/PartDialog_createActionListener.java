/*
 * Passes each action event unchanged to the PartitionDlg given at construction, calling its
 * jButtonCreate_actionPerformed handler; it holds no other state.
 */
package veltevan.partition;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PartDialog_createActionListener implements ActionListener {
    PartitionDlg adaptee;

    PartDialog_createActionListener(PartitionDlg adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jButtonCreate_actionPerformed(e);
    }
}
