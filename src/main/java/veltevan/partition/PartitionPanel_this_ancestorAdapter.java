package veltevan.partition;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * Redraws the partition boxes when the panel is shown and hides the menu bar when it is removed.
 */
class PartitionPanel_this_ancestorAdapter implements AncestorListener {
    PartitionPanel adaptee;

    PartitionPanel_this_ancestorAdapter(PartitionPanel adaptee) {
        this.adaptee = adaptee;
    }

    public void ancestorAdded(AncestorEvent e) {
        adaptee.this_ancestorAdded(e);
    }

    public void ancestorRemoved(AncestorEvent e) {
        adaptee.this_ancestorRemoved(e);
    }

    public void ancestorMoved(AncestorEvent e) {
    }
}
