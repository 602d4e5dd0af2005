package veltevan.partition;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards clicks on the left arrow to PartitionPanel, which selects the previous partition.
 */
class PartitionPanel_btn_previous_actionAdapter implements ActionListener {
    PartitionPanel adaptee;

    PartitionPanel_btn_previous_actionAdapter(PartitionPanel adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.btn_previous_actionPerformed(e);
    }
}
