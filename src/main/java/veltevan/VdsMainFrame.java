package veltevan;

import javax.swing.JInternalFrame;

/**
 * The frame of a volume service view on the desktop.
 */
public class VdsMainFrame extends JInternalFrame {
    public DesktopFrame desk;

    public VdsMainFrame(DesktopFrame desk) {
        this.desk = desk;
    }
}
