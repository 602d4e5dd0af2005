package veltevan.message;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import veltevan.DummyDevice;
import veltevan.MainFrame;

/**
 * The controller's event log: one row per event the device has gathered.
 */
public class EvtPane extends JPanel {
    MainFrame parent;
    DefaultTableModel model = new DefaultTableModel(0, 1) {
        public boolean isCellEditable(int row, int col) {
            return false;
        }
    };
    JTable table = new JTable(model);

    public EvtPane(MainFrame parent) {
        this.parent = parent;
        this.setLayout(new BorderLayout());
        model.setColumnIdentifiers(new Object[] {parent.getProperty("EventPane_Event")});
        this.add(new JScrollPane(table), BorderLayout.CENTER);
    }

    /** Shows the events the device holds now. */
    public void refresh(boolean sort) {
        DummyDevice dev = parent.getCurrentDevice();
        if (dev == null) {
            return;
        }
        List events = new ArrayList(dev.getAllEvents());
        model.setRowCount(0);
        for (int i = 0; i < events.size(); i++) {
            Vector row = new Vector();
            row.add(events.get(i));
            model.addRow(row);
        }
    }

    /** New events from the controller, from its thread: the rows are added on the event thread. */
    public void notify(final List events) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (int i = 0; i < events.size(); i++) {
                    Vector row = new Vector();
                    row.add(events.get(i));
                    model.insertRow(0, row);
                }
            }
        });
    }
}
