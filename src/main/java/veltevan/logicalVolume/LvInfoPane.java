package veltevan.logicalVolume;

import java.util.List;

import javax.swing.JPanel;

import veltevan.MainFrame;

/**
 * Logical volume information; it follows the controller's events by redrawing.
 */
public class LvInfoPane extends JPanel {
    MainFrame parent;

    public LvInfoPane(MainFrame parent) {
        this.parent = parent;
        this.setBackground(MainFrame.mainBackground);
    }

    public void refresh() {
        revalidate();
        repaint();
    }

    public void notify(List events) {
        refresh();
    }
}
