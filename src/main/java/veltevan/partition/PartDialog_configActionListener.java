/*
 * Passes each action event unchanged to the PartitionDlg given at construction, calling its
 * jButtonConfig_actionPerformed handler; it holds no other state.
 */
package veltevan.partition;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PartDialog_configActionListener implements ActionListener {
    PartitionDlg adaptee;

    PartDialog_configActionListener(PartitionDlg adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jButtonConfig_actionPerformed(e);
    }
}
