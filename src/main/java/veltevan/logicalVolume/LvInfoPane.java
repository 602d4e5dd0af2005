package veltevan.logicalVolume;

import java.util.List;

import javax.swing.JPanel;

import veltevan.MainFrame;

/**
 * Logical volume information; on the controller's events the LV list is read again (a rename or
 * an expand shows in it).
 */
public class LvInfoPane extends JPanel {
    MainFrame parent;

    public LvInfoPane(MainFrame parent) {
        this.parent = parent;
        this.setBackground(MainFrame.mainBackground);
    }

    public void refresh() {
        parent.getCurrentDevice().initVirtualLV();
        revalidate();
        repaint();
    }

    public void notify(List events) {
        refresh();
    }
}
