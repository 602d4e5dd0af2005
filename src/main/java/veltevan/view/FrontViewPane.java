/*
 * Draws the current device's slot layout from idMap, which is indexed by enclosure tab, row and
 * column, with each cell holding a SlotInfor. reInit sizes the panel from the same layout and the
 * same constants that paintComponent uses to place the boxes, so a changed layout needs another
 * reInit call. findDrive turns each SlotInfor into a drive, and a box's colour follows from that
 * drive and from selectedSlots, which holds drive slot numbers. Selections added with
 * setMuitiSelectedSlot appear only on the next repaint.
 */
package veltevan.view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;

import veltevan.DummyDevice;
import veltevan.DummyDrive;
import veltevan.MainFrame;

/**
 * The front of the controller enclosure and of each JBOD, one row of boxes per drive row of the
 * model's layout. A slot is grey when empty, green when its drive is free, blue when the drive
 * belongs to a logical drive, and orange when it is selected.
 */
public class FrontViewPane extends JPanel {
    /**
     * Box size and spacing in pixels, shared by reInit and paintComponent. TAB_GAP is the extra
     * space after each tab's rows.
     */
    static final int SLOT_W = 46;
    static final int SLOT_H = 26;
    static final int GAP = 4;
    static final int TAB_GAP = 14;

    static final Color EMPTY = new Color(0xB0, 0xB0, 0xB0);
    static final Color FREE = new Color(0x7C, 0xC4, 0x7C);
    static final Color MEMBER = new Color(0x7C, 0x9E, 0xD8);
    static final Color SELECTED = new Color(0xF0, 0xA0, 0x40);

    MainFrame parent;
    boolean clickable = true;
    boolean rotateAble = true;
    int viewMode = 0;
    /**
     * Integer slot numbers of the selected drives, compared with DummyDrive.slot while painting.
     */
    HashSet selectedSlots = new HashSet();

    public FrontViewPane(MainFrame parent) {
        this(parent, true);
    }

    public FrontViewPane(MainFrame parent, boolean clickable) {
        this.parent = parent;
        this.clickable = clickable;
        this.setBackground(MainFrame.mainBackground);
        reInit();
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setRotateAble(boolean rotateAble) {
        this.rotateAble = rotateAble;
    }

    public void setViewMode(int mode) {
        this.viewMode = mode;
        repaint();
    }

    /**
     * Adds the slot without repainting, so the caller has to repaint or refresh to show it.
     */
    public void setMuitiSelectedSlot(int slot) {
        selectedSlots.add(new Integer(slot));
    }

    public void unSelectedAllDrives() {
        selectedSlots.clear();
        repaint();
    }

    /** Sizes the drawing after the enclosure layout of the device. */
    public void reInit() {
        DummyDevice dev = parent.getCurrentDevice();
        int w = 0, h = 0;
        // Example: a tab with two rows of 12 slots gives a width of 12 * 50 + 4 = 604 and adds 2 *
        // 30 + 4 + 14 = 78 to the height. Null tabs add nothing.
        if (dev != null && dev.idMap != null) {
            for (int tab = 0; tab < dev.idMap.length; tab++) {
                if (dev.idMap[tab] == null) {
                    continue;
                }
                int cols = 0;
                for (int r = 0; r < dev.idMap[tab].length; r++) {
                    cols = Math.max(cols, dev.idMap[tab][r].length);
                }
                w = Math.max(w, cols * (SLOT_W + GAP) + GAP);
                h += dev.idMap[tab].length * (SLOT_H + GAP) + GAP + TAB_GAP;
            }
        }
        // An empty or missing layout still gets a 100 by 40 area.
        setPreferredSize(new Dimension(Math.max(w, 100), Math.max(h, 40)));
        revalidate();
    }

    public void refresh() {
        repaint();
    }

    /** Drive and LD events change what the slots show. */
    public void notify(List events) {
        // The event list is not read; any call repaints the panel.
        refresh();
    }

    /**
     * A null SlotInfor or a negative id means an empty slot. When a channel is given, the drive is
     * looked up by channel and id; otherwise the first drive whose slot number equals the id is
     * used.
     */
    DummyDrive findDrive(DummyDevice dev, DummyDevice.SlotInfor si) {
        if (si == null || si.id < 0) {
            return null;
        }
        if (si.chl >= 0) {
            return dev.getDrive(si.chl, si.id, 0);
        }
        for (Iterator it = dev.drives.values().iterator(); it.hasNext();) {
            DummyDrive d = (DummyDrive) it.next();
            if (d.slot == si.id) {
                return d;
            }
        }
        return null;
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        DummyDevice dev = parent.getCurrentDevice();
        if (dev == null || dev.idMap == null) {
            return;
        }
        FontMetrics fm = g.getFontMetrics();
        int y = GAP;
        for (int tab = 0; tab < dev.idMap.length; tab++) {
            if (dev.idMap[tab] == null) {
                continue;
            }
            for (int r = 0; r < dev.idMap[tab].length; r++) {
                for (int c = 0; c < dev.idMap[tab][r].length; c++) {
                    int x = GAP + c * (SLOT_W + GAP);
                    DummyDrive d = findDrive(dev, dev.idMap[tab][r][c]);
                    Color color = EMPTY;
                    String label = "";
                    // Colour priority is selected first, then LD member (logicalDriveID not 0),
                    // then free (size above 0). A drive with size 0 and no LD stays grey but still
                    // shows its slot number.
                    if (d != null) {
                        label = String.valueOf(d.slot);
                        if (selectedSlots.contains(new Integer(d.slot))) {
                            color = SELECTED;
                        } else if (d.logicalDriveID != 0) {
                            color = MEMBER;
                        } else if (d.size > 0) {
                            color = FREE;
                        }
                    }
                    g.setColor(color);
                    g.fillRect(x, y, SLOT_W, SLOT_H);
                    g.setColor(Color.darkGray);
                    g.drawRect(x, y, SLOT_W, SLOT_H);
                    g.setColor(Color.black);
                    // Centres the label: with SLOT_W 46 and a 14-pixel-wide number, the x offset
                    // is 16. The baseline sits (26 + ascent) / 2 - 2 below the top of the box.
                    g.drawString(label, x + (SLOT_W - fm.stringWidth(label)) / 2,
                            y + (SLOT_H + fm.getAscent()) / 2 - 2);
                }
                // Each row steps down by the box height plus the gap, and each tab then adds
                // TAB_GAP.
                y += SLOT_H + GAP;
            }
            y += TAB_GAP;
        }
    }
}
