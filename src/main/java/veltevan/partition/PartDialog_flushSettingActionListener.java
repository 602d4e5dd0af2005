/*
 * Passes each action event unchanged to the PartitionDlg given at construction, calling its
 * jButtonFlushSetting_actionPerformed handler; it keeps no other state.
 */
package veltevan.partition;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PartDialog_flushSettingActionListener implements ActionListener {
    PartitionDlg adaptee;

    PartDialog_flushSettingActionListener(PartitionDlg adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jButtonFlushSetting_actionPerformed(e);
    }
}
