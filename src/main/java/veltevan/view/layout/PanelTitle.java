/*
 * A pane's title bar: a bold 14-point label centred in a BorderLayout, with the main window's
 * table-header colours, an etched border and a small padding.
 */
package veltevan.view.layout;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import veltevan.MainFrame;

/**
 * The title bar at the top of a pane.
 */
public class PanelTitle extends JPanel {
    JLabel labTitle = new JLabel();
    BorderLayout borderLayout1 = new BorderLayout();

    public PanelTitle(String title) {
        try {
            // If jbInit throws, the trace is printed and construction still goes on, so setTitle
            // below always runs and the label text is set.
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        setTitle(title);
    }

    public PanelTitle(MainFrame parent, String title) {
        // The MainFrame argument is not used; only the title reaches the one-argument constructor.
        this(title);
    }

    private void jbInit() throws Exception {
        this.setLayout(borderLayout1);
        this.setBackground(MainFrame.tableHeaderBackground);
        // The etched border is the outer one; the empty border inside it gives 3 px above and
        // below and 8 px left and right.
        this.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
                BorderFactory.createEmptyBorder(3, 8, 3, 8)));
        labTitle.setFont(new Font("dialog", Font.BOLD, 14));
        labTitle.setForeground(MainFrame.tableHeaderForeground);
        this.add(labTitle, BorderLayout.CENTER);
    }

    public void setTitle(String title) {
        labTitle.setText(title);
    }
}
