package veltevan.partition;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/**
 * One per partition box. Forwards clicks to PartitionPanel together with the box, whose name
 * holds the partition index.
 */
class PartitionPanel_Panel_mouseAdapter extends MouseAdapter {

    PartitionPanel adaptee;
    JPanel pressPanel;

    PartitionPanel_Panel_mouseAdapter(PartitionPanel adaptee, JPanel pressPanel) {
        this.adaptee = adaptee;
        this.pressPanel = pressPanel;
    }

    public void mouseClicked(MouseEvent e) {
        adaptee.jPanel1_mouseClicked(e, pressPanel);
    }
}
