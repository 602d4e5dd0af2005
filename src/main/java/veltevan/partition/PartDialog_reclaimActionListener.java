/*
 * Passes each action event unchanged to the PartitionDlg given at construction, calling its
 * jButtonReclaim_actionPerformed handler; it holds no other state.
 */
package veltevan.partition;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PartDialog_reclaimActionListener implements ActionListener {
    PartitionDlg adaptee;

    PartDialog_reclaimActionListener(PartitionDlg adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jButtonReclaim_actionPerformed(e);
    }
}
