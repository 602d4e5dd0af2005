package veltevan.partition;

import java.awt.event.ComponentAdapter;

/**
 * Listener on the box strip. PartitionPanel has no resize handler: the box widths are worked out
 * from the fixed pMainPanelWidth, not from the strip's current size, so nothing is forwarded.
 */
class PartitionPanel_pMainPanel_componentAdapter extends ComponentAdapter {

    PartitionPanel adaptee;

    PartitionPanel_pMainPanel_componentAdapter(PartitionPanel adaptee) {
        this.adaptee = adaptee;
    }
}
