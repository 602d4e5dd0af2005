/*
 * A JTable subclass that applies the application's colours and single-row selection when it is
 * built, and keeps the selection across model changes by matching first-column values. Each
 * constructor delegates to the matching javax.swing.JTable constructor and then calls
 * setLookAndFeel.
 */
package veltevan.LookAndFeel;

import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class JTable
    extends javax.swing.JTable {
    public JTable() {
        super(null, null, null);
        setLookAndFeel();
    }

    public JTable(TableModel dm) {
        super(dm, null, null);
        setLookAndFeel();
    }

    public JTable(TableModel dm, TableColumnModel cm) {
        super(dm, cm, null);
        setLookAndFeel();
    }

    public JTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
        super(dm, cm, sm);
        setLookAndFeel();
    }

    public JTable(int numRows, int numColumns) {
        super(numRows, numColumns);
        setLookAndFeel();
    }

    public JTable(Vector rowData, Vector columnNames) {
        super(rowData, columnNames);
        setLookAndFeel();
    }

    public JTable(Object[][] rowData, Object[] columnNames) {
        super(rowData, columnNames);
        setLookAndFeel();
    }

    /**
     * Header reordering is disabled and an automatic row sorter is installed; the header's default
     * renderer is cast to JLabel so its text can be centred.
     */
    public void setLookAndFeel() {
    	setForeground(veltevan.MainFrame.mainForeground);
        setBackground(veltevan.MainFrame.mainBackground);
        setSelectionBackground(veltevan.MainFrame.selectedBackground);
        setSelectionForeground(veltevan.MainFrame.selectedForeground);
        getTableHeader().setReorderingAllowed(false);
        setAutoCreateRowSorter(true);
        TableCellRenderer tcr = getTableHeader().getDefaultRenderer();
        if(tcr!=null){
			((JLabel)tcr).setHorizontalAlignment(SwingConstants.CENTER);
        }
  		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
  		((JLabel)getTableHeader().getDefaultRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
    }

    
    /**
     * When the table sits in a viewport, the viewport's parent (normally the scroll pane) is
     * repainted; otherwise the direct parent is repainted.
     */
    public void tableChanged(TableModelEvent e) {
    	if(this.getParent()!=null){
    		if(getParent() instanceof JViewport){
    			this.getParent().getParent().repaint();
    		}else{
    			this.getParent().repaint();
    		}
    	}
    	// remember the first-column values of the selected rows so the selection can be restored after the model change
    	int[] smIdx = getSelectedRows();
    	int nodeNum = smIdx.length;
    	String[] selValName = null;
    	if(nodeNum>0) selValName = new String[nodeNum];
    	for(int i=0;i<nodeNum;i++){
    		// A selected index beyond the current row count leaves its slot null, so it matches
    		// nothing later.
    		if(smIdx[i] < this.getRowCount()){
    			Object obj = getValueAt(smIdx[i], 0);
    			if(obj != null && obj instanceof String)
    				selValName[i] = (String)obj;
    			else
    				selValName[i] = null;
    		}
    	}
        // The superclass applies the change first; the values captured above are then looked for
        // in the updated rows.
        super.tableChanged(e);
    	if(nodeNum>0){
        	// Each row whose first-column string equals a saved value is reselected;
        	// setRowSelectionInterval replaces the selection, so the last matching row wins.
        	// Example: "vol1" was selected at row 3 and after the change sits at row 0, so row 0
        	// becomes selected.
        	for(int i=0;i<this.getRowCount();i++){
        		Object obj = getValueAt(i, 0);
        		if(obj != null){
        			for(int j=0;j<selValName.length;j++){
        				String s = selValName[j]; 
        				if( s!=null && obj instanceof String && s.equals((String)obj))
        					setRowSelectionInterval(i,i);
        			}
        		}
        	}
    	}
    	
    }


}
