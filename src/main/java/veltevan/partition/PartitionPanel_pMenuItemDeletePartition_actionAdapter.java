/*
 * Forwards each action event, unchanged, to the PartitionPanel given at construction by calling
 * its pMenuItemDeletePartition_actionPerformed method; it keeps no other state.
 */
package veltevan.partition;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PartitionPanel_pMenuItemDeletePartition_actionAdapter implements ActionListener {
    PartitionPanel adaptee;

    PartitionPanel_pMenuItemDeletePartition_actionAdapter(PartitionPanel adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.pMenuItemDeletePartition_actionPerformed(e);
    }
}
