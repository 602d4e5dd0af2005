/*
 * Sets the selection and header colours once in the constructor. prepareRenderer then recolours
 * each unselected cell by row parity, so the striping needs no special renderer.
 */
package veltevan.view;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import veltevan.MainFrame;

/**
 * A table whose rows alternate between the row colour and the second background.
 */
public class ColorfulJTable extends JTable {

    public ColorfulJTable() {
        super();
        this.setSelectionBackground(MainFrame.selectedBackground);
        this.setSelectionForeground(MainFrame.selectedForeground);
        this.getTableHeader().setBackground(MainFrame.tableHeaderBackground);
        this.getTableHeader().setForeground(MainFrame.tableHeaderForeground);
    }

    /**
     * Example: rows 0 and 2 get tableRowBackground and row 1 gets secondBackground. Selected rows
     * keep the selection colours set in the constructor.
     */
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component c = super.prepareRenderer(renderer, row, column);
        if (!isRowSelected(row)) {
            c.setBackground(row % 2 == 0 ? MainFrame.tableRowBackground : MainFrame.secondBackground);
            c.setForeground(MainFrame.tableRowForeground);
        }
        return c;
    }
}
