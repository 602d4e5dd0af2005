// Stand-in for outside code that can't be had: JBuilder's jbcl library (com.borland.jbcl.layout),
// not served by Maven Central. Written from the project's callers only.
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * Lays the visible components out top to bottom in one column, vgap apart and hgap from the
 * sides. With horizontal fill each component takes the column's width; with vertical fill the
 * last one takes the height left over. The alignment (TOP, MIDDLE, BOTTOM) places the column
 * when there is height to spare.
 */
public class VerticalFlowLayout extends FlowLayout {
    public static final int TOP = 0;
    public static final int MIDDLE = 1;
    public static final int BOTTOM = 2;

    private boolean hfill;
    private boolean vfill;

    public VerticalFlowLayout() {
        this(TOP, 5, 5, true, false);
    }

    public VerticalFlowLayout(int align) {
        this(align, 5, 5, true, false);
    }

    public VerticalFlowLayout(int align, int hgap, int vgap, boolean hfill, boolean vfill) {
        setAlignment(align);
        setHgap(hgap);
        setVgap(vgap);
        this.hfill = hfill;
        this.vfill = vfill;
    }

    public void setVerticalFill(boolean vfill) {
        this.vfill = vfill;
    }

    public Dimension preferredLayoutSize(Container target) {
        return layoutSize(target, true);
    }

    public Dimension minimumLayoutSize(Container target) {
        return layoutSize(target, false);
    }

    private Dimension layoutSize(Container target, boolean preferred) {
        synchronized (target.getTreeLock()) {
            Dimension dim = new Dimension(0, 0);
            int n = 0;
            for (int i = 0; i < target.getComponentCount(); i++) {
                Component m = target.getComponent(i);
                if (!m.isVisible())
                    continue;
                Dimension d = preferred ? m.getPreferredSize() : m.getMinimumSize();
                dim.width = Math.max(dim.width, d.width);
                dim.height += d.height;
                n++;
            }
            if (n > 1)
                dim.height += (n - 1) * getVgap();
            Insets insets = target.getInsets();
            dim.width += insets.left + insets.right + getHgap() * 2;
            dim.height += insets.top + insets.bottom + getVgap() * 2;
            return dim;
        }
    }

    public void layoutContainer(Container target) {
        synchronized (target.getTreeLock()) {
            Insets insets = target.getInsets();
            int hgap = getHgap();
            int vgap = getVgap();
            int width = target.getWidth() - insets.left - insets.right - hgap * 2;
            int height = target.getHeight() - insets.top - insets.bottom - vgap * 2;

            int n = target.getComponentCount();
            int last = -1;
            int used = 0;
            int count = 0;
            for (int i = 0; i < n; i++) {
                Component m = target.getComponent(i);
                if (!m.isVisible())
                    continue;
                used += m.getPreferredSize().height;
                count++;
                last = i;
            }
            if (count > 1)
                used += (count - 1) * vgap;
            int spare = Math.max(0, height - used);

            int y = insets.top + vgap;
            if (!vfill) {
                if (getAlignment() == MIDDLE)
                    y += spare / 2;
                else if (getAlignment() == BOTTOM)
                    y += spare;
            }
            for (int i = 0; i < n; i++) {
                Component m = target.getComponent(i);
                if (!m.isVisible())
                    continue;
                Dimension d = m.getPreferredSize();
                int w = hfill ? Math.max(0, width) : Math.min(d.width, Math.max(0, width));
                int h = d.height;
                if (vfill && i == last)
                    h += spare;
                m.setBounds(insets.left + hgap, y, w, h);
                y += h + vgap;
            }
        }
    }

    public String toString() {
        return getClass().getName() + "[hgap=" + getHgap() + ",vgap=" + getVgap() + ",align="
                + getAlignment() + ",hfill=" + hfill + ",vfill=" + vfill + "]";
    }
}
