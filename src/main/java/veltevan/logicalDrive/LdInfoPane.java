package veltevan.logicalDrive;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;

import veltevan.MainFrame;
import veltevan.view.FrontViewPane;

/**
 * Logical drive information: the front view of the enclosures with the LD members marked. It is
 * refreshed after an LD is deleted and on LD events of the controller.
 */
public class LdInfoPane extends JPanel {
    MainFrame parent;
    public FrontViewPane frontView;

    public LdInfoPane(MainFrame parent) {
        this.parent = parent;
        this.frontView = new FrontViewPane(parent, false);
        this.setLayout(new BorderLayout());
        this.setBackground(MainFrame.mainBackground);
        this.add(frontView, BorderLayout.CENTER);
    }

    public void refresh() {
        frontView.reInit();
        frontView.refresh();
    }

    public void notify(List events) {
        refresh();
    }
}
