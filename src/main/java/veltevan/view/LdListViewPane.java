package veltevan.view;

import java.awt.BorderLayout;

import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;
import javax.swing.event.MouseInputAdapter;

import veltevan.MainFrame;

import tool.Tool;

/**
 * <p>
 * Description: Shows a list of logical drives in a scroll pane
 * </p>
 */
public class LdListViewPane extends JPanel {
    /**
     * Owner frame; its background colours are read in jbInit, so it must not be null.
     */
    MainFrame parent;
    BorderLayout bdlayMain = new BorderLayout();
    JScrollPane spanMain = new JScrollPane();

    public JList listLd;

    int type;

    /**
     * Stays null with the single-argument constructor; setSelectedLdLv reads this field directly,
     * so it needs a model from a constructor or setListModel first.
     */
    DefaultListModel listModel;

    /**
     * Constructor
     * 
     * @param parent
     *            the main frame.
     */
    public LdListViewPane(MainFrame parent) {
        this.parent = parent;
        try {
            // jbInit creates listLd, so it must run before refresh or anything else touches the
            // list. A failure is only logged and leaves a partly built pane.
            jbInit();
        } catch (Exception e) {
            Tool.printDebugMsg(e);
            e.printStackTrace();
        }
    }

    /**
     * Constructor
     * 
     * @param parent
     *            the main frame.
     * @param listModel
     *            model shown by the list.
     */
    public LdListViewPane(MainFrame parent, DefaultListModel listModel) {
        this.parent = parent;
        this.listModel = listModel;
        try {
            jbInit();
            refresh();
        } catch (Exception e) {
            Tool.printDebugMsg(e);
            e.printStackTrace();
        }
    }

    /**
     * Constructor, with dragging enabled on the list.
     * 
     * @param parent
     *            the main frame.
     * @param listModel
     *            model shown by the list.
     */
    public LdListViewPane(MainFrame parent, DefaultListModel listModel,
            TransferHandler th) {
        this.parent = parent;
        this.listModel = listModel;
        try {
            jbInit();
            refresh();
            listLd.setDragEnabled(true);
            listLd.setTransferHandler(th);
        } catch (Exception e) {
            Tool.printDebugMsg(e);
            e.printStackTrace();
        }
    }

    /**
     * Do GUI Initialization
     * 
     * @throws Exception
     */
    private void jbInit() throws Exception {
        listLd = new JList();

        this.setLayout(bdlayMain);

        listLd.setBackground(parent.secondBackground);
        listLd.setSelectionForeground(parent.mainBackground);
        this.setBackground(parent.mainBackground);
        spanMain.getViewport().setBackground(parent.selectedForeground);

        this.add(spanMain, BorderLayout.CENTER);
        // The list goes into the viewport so that long drive lists scroll.
        spanMain.getViewport().add(listLd, null);

        // Single selection is the default until setEnableMultipleSelect(true) is called.
        setEnableMultipleSelect(false);
    }

    /**
     * Apply the list model to the list, if one is set.
     */
    public void refresh() {
        if (listModel != null) {
            listLd.setModel(listModel);
        }
    }


    /**
     * Clear the selection of the list.
     */
    public void unSelectLdLv() {
        listLd.setSelectedIndex(-1);
        // also clear any multiple selection through the selection model
        ((DefaultListSelectionModel) this.listLd.getSelectionModel())
                .clearSelection();
        // Revalidate and repaint so the cleared selection shows at once.
        listLd.revalidate();
        listLd.repaint();

    }

    /**
     * Select the first list entry equal to the given object.
     * 
     * @param nodeObject
     *            object to select.
     */
    public void setSelectedLdLv(Object nodeObject) {
        for (int i = 0; i < listModel.size(); i++) {
            // The first equal entry wins. If nothing matches, the current selection is left
            // unchanged.
            if (listModel.elementAt(i).equals(nodeObject)) {
                listLd.setSelectedIndex(i);
                return;
            }
        }
    }

    public void setListModel(DefaultListModel listModel) {
        this.listModel = listModel;
        // Unlike refresh, this passes the model to the list without a null check.
        this.listLd.setModel(this.listModel);
    }

    /**
     * set unselectable for this tab.
     * 
     * @param able
     *            true if can be selected.
     */
    public void setSelectable(boolean able) {
        listLd.setEnabled(able);
    }

    public void setEnableMultipleSelect(boolean mult) {
        if (mult) {
            listLd.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        } else {
            listLd.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }
    }

    public DefaultListModel getListModel() {
        // Reads the model from the list, not the field, so a list holding a model other than
        // DefaultListModel gives a ClassCastException here.
        return (DefaultListModel) listLd.getModel();
    }

    public int getSelectedIndex() {
        return listLd.getSelectedIndex();
    }

    public Object getSelectedObj() {
        // Index -1 means nothing is selected, so this returns null rather than indexing the model.
        if (getSelectedIndex() == -1) {
            return null;
        }
        return getListModel().get(getSelectedIndex());
    }

    public void addCellRenderer(ListCellRenderer renderer) {
        // Replaces any earlier renderer; only one is kept.
        listLd.setCellRenderer(renderer);
    }

    public void addMouseListenerOnDrives(MouseInputAdapter ls) {
        // Listeners pile up, so adding the same one twice makes it fire twice per event.
        listLd.addMouseListener(ls);
    }

}
