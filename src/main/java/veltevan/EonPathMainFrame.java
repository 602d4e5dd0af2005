package veltevan;

import javax.swing.JInternalFrame;

/**
 * The frame of a multipath host view on the desktop; eonpath holds its list of RAID devices.
 */
public class EonPathMainFrame extends JInternalFrame {
    public DesktopFrame desk;
    public DummyDevice eonpath;

    public EonPathMainFrame(DesktopFrame desk) {
        this.desk = desk;
    }
}
