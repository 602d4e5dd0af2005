package veltevan.snapshot;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Every calendar cell is editable so that the DayCell itself lies on the table and its job panels
 * get their own mouse events. Presses on the cell outside a job panel no longer reach the table,
 * so they are passed to CalendarPane.Cal_MouseClicked, the handler the table uses. The value
 * handed back is the same DayCell, so the model never changes.
 */
class DayCellEditor extends AbstractCellEditor implements TableCellEditor {
	CalendarPane pane;
	DayCell cell = null;
	// cells that already forward their presses to the pane
	private HashSet hooked = new HashSet();
	private MouseAdapter forward = new MouseAdapter() {
		public void mousePressed(MouseEvent e) {
			pane.Cal_MouseClicked(e);
		}
	};

	public DayCellEditor(CalendarPane pane) {
		this.pane = pane;
	}

	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		cell = (DayCell) value;
		if (!hooked.contains(cell)) {
			cell.addMouseListener(forward);
			hooked.add(cell);
		}
		return cell;
	}

	public Object getCellEditorValue() {
		return cell;
	}
}
