package veltevan.view.layout;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Paints the loading dialog's icon and nothing else.
 */
public class TransparentComponent extends JComponent {
    public ImageIcon showicon;
    LoadingDialog dialog;

    public TransparentComponent(LoadingDialog dialog) {
        this.dialog = dialog;
        this.setOpaque(false);
    }

    /** Takes the size of the icon handed over in showicon. */
    public void Init() {
        if (showicon != null) {
            Dimension d = new Dimension(showicon.getIconWidth(), showicon.getIconHeight());
            setPreferredSize(d);
            setSize(d);
        }
        repaint();
    }

    protected void paintComponent(Graphics g) {
        if (showicon != null) {
            showicon.paintIcon(this, g, (getWidth() - showicon.getIconWidth()) / 2,
                    (getHeight() - showicon.getIconHeight()) / 2);
        }
    }
}
