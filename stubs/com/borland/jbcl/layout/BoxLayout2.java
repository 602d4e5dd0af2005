// Stand-in for outside code that can't be had: JBuilder's jbcl library (com.borland.jbcl.layout),
// not served by Maven Central. Written from the project's callers only.
package com.borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.io.Serializable;

import javax.swing.BoxLayout;

/**
 * A javax.swing.BoxLayout that can be made before its container is known (no-arg constructor,
 * as a designer makes it). It lays out along the Y axis; the BoxLayout behind it is made for
 * the container it is first asked to lay out.
 */
public class BoxLayout2 implements LayoutManager2, Serializable {
    private int axis = BoxLayout.Y_AXIS;
    private transient BoxLayout box;
    private transient Container owner;

    public BoxLayout2() {
    }

    private BoxLayout get(Container target) {
        if (box == null || owner != target) {
            owner = target;
            box = new BoxLayout(target, axis);
        }
        return box;
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void addLayoutComponent(Component comp, Object constraints) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container target) {
        return get(target).preferredLayoutSize(target);
    }

    public Dimension minimumLayoutSize(Container target) {
        return get(target).minimumLayoutSize(target);
    }

    public Dimension maximumLayoutSize(Container target) {
        return get(target).maximumLayoutSize(target);
    }

    public float getLayoutAlignmentX(Container target) {
        return get(target).getLayoutAlignmentX(target);
    }

    public float getLayoutAlignmentY(Container target) {
        return get(target).getLayoutAlignmentY(target);
    }

    public void invalidateLayout(Container target) {
        get(target).invalidateLayout(target);
    }

    public void layoutContainer(Container target) {
        get(target).layoutContainer(target);
    }
}
