// Stand-in for outside code that can't be had: the l2fprod propertysheet module (not served by
// Maven Central). Written from the project's callers only.
package com.l2fprod.common.propertysheet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A two-column name/value table. In VIEW_AS_CATEGORIES mode the rows are grouped under a header
 * row per category (rows without a category come first, without a header). Values of editable
 * properties can be edited in place unless the editor factory was set to null; each change is
 * passed to the sheet change listeners with the Property as source.
 */
public class PropertySheetPanel extends JPanel {
    public static final int VIEW_AS_CATEGORIES = 1;

    private int mode = 0;
    private boolean sortingCategories = false;
    private boolean sortingProperties = false;
    private boolean restoreToggleStates = false;
    private boolean toolBarVisible = true;
    private boolean descriptionVisible = true;
    private boolean editing = true;

    private ArrayList properties = new ArrayList();
    /* the table's rows: a String is a category header, a Property a property */
    private ArrayList rows = new ArrayList();
    private PropertyChangeSupport sheetListeners = new PropertyChangeSupport(this);
    private PropertyChangeListener forward = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            model.fireTableDataChanged();
            sheetListeners.firePropertyChange(evt);
        }
    };

    private SheetModel model = new SheetModel();
    private JTable table = new JTable(model);

    public PropertySheetPanel() {
        setLayout(new BorderLayout());
        // In this stub every value is drawn as plain text by this one renderer, because the model
        // reports each column as Object; the real l2fprod sheet picks a renderer for each property
        // type from its renderer registry.
        table.setDefaultRenderer(Object.class, new SheetRenderer());
        table.getTableHeader().setReorderingAllowed(false);
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    public void setMode(int mode) {
        this.mode = mode;
        buildRows();
    }

    public void setSortingCategories(boolean b) {
        sortingCategories = b;
        buildRows();
    }

    public void setSortingProperties(boolean b) {
        sortingProperties = b;
        buildRows();
    }

    /* kept only: categories are always shown open */
    public void setRestoreToggleStates(boolean b) {
        restoreToggleStates = b;
    }

    /* kept only: this sheet has no tool bar */
    public void setToolBarVisible(boolean b) {
        toolBarVisible = b;
    }

    /* kept only: this sheet has no description area */
    public void setDescriptionVisible(boolean b) {
        descriptionVisible = b;
    }

    /* null: no editors, the sheet is read-only */
    public void setEditorFactory(Object factory) {
        editing = factory != null;
    }

    /* one property per descriptor: name, display name, category, type; editable with a setter */
    public void setProperties(PropertyDescriptor[] descriptors) {
        Property[] props = new Property[descriptors.length];
        for (int i = 0; i < descriptors.length; i++) {
            PropertyDescriptor d = descriptors[i];
            DefaultProperty p = new DefaultProperty();
            p.setName(d.getName());
            p.setDisplayName(d.getDisplayName());
            p.setCategory((String) d.getValue("category"));
            p.setType(d.getPropertyType());
            p.setEditable(d.getWriteMethod() != null);
            props[i] = p;
        }
        setProperties(props);
    }

    public void setProperties(Property[] props) {
        for (Iterator it = properties.iterator(); it.hasNext();)
            ((Property) it.next()).removePropertyChangeListener(forward);
        properties.clear();
        for (int i = 0; i < props.length; i++) {
            props[i].addPropertyChangeListener(forward);
            properties.add(props[i]);
        }
        buildRows();
    }

    public Property[] getProperties() {
        return (Property[]) properties.toArray(new Property[properties.size()]);
    }

    public void addProperty(Property p) {
        p.addPropertyChangeListener(forward);
        properties.add(p);
        buildRows();
    }

    public void removeProperty(Property p) {
        p.removePropertyChangeListener(forward);
        properties.remove(p);
        buildRows();
    }

    public void readFromObject(Object bean) {
        for (Iterator it = properties.iterator(); it.hasNext();)
            ((Property) it.next()).readFromObject(bean);
        model.fireTableDataChanged();
    }

    public void addPropertySheetChangeListener(PropertyChangeListener l) {
        sheetListeners.addPropertyChangeListener(l);
    }

    public void removePropertySheetChangeListener(PropertyChangeListener l) {
        sheetListeners.removePropertyChangeListener(l);
    }

    private void buildRows() {
        if (rows == null)
            return;
        rows.clear();
        ArrayList props = new ArrayList(properties);
        if (sortingProperties) {
            Collections.sort(props, new Comparator() {
                public int compare(Object a, Object b) {
                    return String.valueOf(((Property) a).getDisplayName())
                            .compareTo(String.valueOf(((Property) b).getDisplayName()));
                }
            });
        }
        if (mode == VIEW_AS_CATEGORIES) {
            Map groups = new LinkedHashMap();
            for (Iterator it = props.iterator(); it.hasNext();) {
                Property p = (Property) it.next();
                String c = p.getCategory() == null ? "" : p.getCategory();
                ArrayList g = (ArrayList) groups.get(c);
                if (g == null) {
                    g = new ArrayList();
                    groups.put(c, g);
                }
                g.add(p);
            }
            ArrayList names = new ArrayList(groups.keySet());
            if (sortingCategories)
                Collections.sort(names);
            if (groups.containsKey("")) {
                names.remove("");
                rows.addAll((ArrayList) groups.get(""));
            }
            for (Iterator it = names.iterator(); it.hasNext();) {
                String c = (String) it.next();
                rows.add(c);
                rows.addAll((ArrayList) groups.get(c));
            }
        } else {
            rows.addAll(props);
        }
        model.fireTableDataChanged();
    }

    class SheetModel extends AbstractTableModel {
        public int getRowCount() {
            return rows == null ? 0 : rows.size();
        }

        public int getColumnCount() {
            return 2;
        }

        public String getColumnName(int column) {
            return column == 0 ? "Name" : "Value";
        }

        public Object getValueAt(int row, int column) {
            Object r = rows.get(row);
            if (r instanceof String)
                return column == 0 ? r : "";
            Property p = (Property) r;
            return column == 0 ? p.getDisplayName() : p.getValue();
        }

        /**
         * In this stub only properties typed String (or with no type) can be edited in place, so
         * booleans, numbers and other types stay read-only here; the real l2fprod sheet edits
         * those types too, through the editors in its editor registry.
         */
        public boolean isCellEditable(int row, int column) {
            Object r = rows.get(row);
            return editing && column == 1 && r instanceof Property && ((Property) r).isEditable()
                    && (((Property) r).getType() == null || ((Property) r).getType() == String.class);
        }

        public void setValueAt(Object value, int row, int column) {
            ((Property) rows.get(row)).setValue(value);
        }
    }

    /* category rows bold on grey */
    class SheetRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable t, Object value, boolean selected,
                boolean focus, int row, int column) {
            JLabel c = (JLabel) super.getTableCellRendererComponent(t, value, selected, focus, row, column);
            boolean header = rows.get(row) instanceof String;
            c.setFont(header ? t.getFont().deriveFont(Font.BOLD) : t.getFont());
            if (!selected)
                c.setBackground(header ? new Color(0xdd, 0xdd, 0xdd) : t.getBackground());
            return c;
        }
    }
}
