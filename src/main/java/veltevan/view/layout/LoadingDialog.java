/*
 * A borderless busy dialog that shows an icon centred on the screen and appears only while the
 * main frame is visible. The owner is the parent's desk, and the title argument is ignored. Icon
 * layout happens in setMyIcon, which hands the icon to a TransparentComponent before packing and
 * centring. Hides requested from other threads are re-posted to the event thread.
 */
package veltevan.view.layout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import veltevan.MainFrame;

import tool.Tool;

public class LoadingDialog extends JDialog {
    TransparentComponent tc;
    ImageIcon showicon = null;

    Dimension frameSize;
    MainFrame parent;

    public LoadingDialog(MainFrame parent, String title) {
    	super(parent.desk, "", true);
        this.parent = parent;
        this.tc = new TransparentComponent(this);
        this.setUndecorated(true);
    }

    /**
     * Whatever is passed, this override always requests a non-modal dialog.
     */
    public void setModal(boolean mode){
    	super.setModal(false);
    }
    
    public void setVisible(boolean mode){
    	// A pane shows the dialog on the event thread after it started its worker, so the
    	// worker's hide goes to the event thread too, after that show.
    	if (!mode && !SwingUtilities.isEventDispatchThread()) {
    		// When this posted call runs on the event thread, it skips this branch and reaches
    		// super.setVisible(false).
    		SwingUtilities.invokeLater(new Runnable() {
    			public void run() {
    				setVisible(false);
    			}
    		});
    		return;
    	}
    	// A show request while the main frame is hidden becomes a hide.
    	if (mode && parent.isVisible())
    		super.setVisible(true);
    	else
    		super.setVisible(false);
    }
    
    private void IconInit() {
        // Clearing first keeps repeated calls from stacking components. The icon is copied into tc
        // before Init.
        this.getContentPane().removeAll();

        tc.showicon = this.showicon;
        tc.Init();
        this.getContentPane().add(tc, BorderLayout.CENTER);

        this.getRootPane().setBorder(BorderFactory.createEmptyBorder());
    }

    public void setMyIcon(ImageIcon icon) {
        this.showicon = icon;
        try {
            IconInit();
            pack();
            setResizable(false);
            repaint();
            Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
            frameSize = getSize();
            if (frameSize.height > d.height) {
                frameSize.height = d.height;
            }
            if (frameSize.width > d.width) {
                frameSize.width = d.width;
            }
            // For example, a 500x300 dialog on a 1280x1024 screen is placed at (390, 362).
            setLocation((d.width - frameSize.width) / 2,
                    (d.height - frameSize.height) / 2);

            // The window close control does nothing; only setVisible(false) hides the dialog.
            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        } catch (Exception e) {
            Tool.printDebugMsg(e);
            e.printStackTrace();
        }
        this.invalidate();
        this.repaint();
    }
}
