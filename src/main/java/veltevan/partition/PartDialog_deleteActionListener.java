/*
 * Passes each action event unchanged to the PartitionDlg given at construction, calling its
 * jButtonDelete_actionPerformed handler; it holds no other state.
 */
package veltevan.partition;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PartDialog_deleteActionListener implements ActionListener {
    PartitionDlg adaptee;

    PartDialog_deleteActionListener(PartitionDlg adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jButtonDelete_actionPerformed(e);
    }
}
