// Stand-in for outside code that can't be had: JBuilder's jbcl library (com.borland.jbcl.control),
// not served by Maven Central. Written from the project's callers only.
package com.borland.jbcl.control;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * A panel framed by an etched border whose title is the label.
 */
public class GroupBox extends JPanel {
    private String label = "";
    private String textureName = "";
    private TitledBorder titledBorder;

    public GroupBox() {
        titledBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), label);
        setBorder(titledBorder);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
        titledBorder.setTitle(label);
        revalidate();
        repaint();
    }

    /* the title is drawn in the box's font */
    public void setFont(Font font) {
        super.setFont(font);
        if (titledBorder != null) {
            titledBorder.setTitleFont(font);
            repaint();
        }
    }

    /* kept only; the box has no background texture */
    public void setTextureName(String name) {
        textureName = name;
    }
}
