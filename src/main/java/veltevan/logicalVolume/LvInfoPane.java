package veltevan.logicalVolume;

import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import veltevan.MainFrame;

/**
 * Logical volume information; on the controller's events the LV list is read again (a rename or
 * an expand shows in it), on the event thread, and the pool selected before on the list in view is
 * selected again.
 */
public class LvInfoPane extends JPanel {
    MainFrame parent;

    public LvInfoPane(MainFrame parent) {
        this.parent = parent;
        this.setBackground(MainFrame.mainBackground);
    }

    public void refresh() {
        // the rows are removed and added again: the selected pool is found again by its id (column 2),
        // only on a list in view, since its selection rebuilds the shared Command menu
        JTable t = parent.lvPane == null ? null : parent.lvPane.tabLvList;
        int row = t == null || !t.isShowing() ? -1 : t.getSelectedRow();
        String id = row < 0 ? null : (String) t.getModel().getValueAt(row, 2);
        parent.getCurrentDevice().initVirtualLV();
        for (int i = 0; id != null && i < t.getRowCount(); i++)
            if (id.equals(t.getModel().getValueAt(i, 2))) t.changeSelection(i, 0, false, false);
        revalidate();
        repaint();
    }

    public void notify(List events) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                refresh();
            }
        });
    }
}
