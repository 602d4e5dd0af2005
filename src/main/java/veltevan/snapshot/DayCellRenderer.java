package veltevan.snapshot;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Draws a calendar cell with the DayCell held in the table model. The cell keeps its own day
 * number, job panels, selection border and tooltip, so it is returned as it is.
 */
class DayCellRenderer extends DefaultTableCellRenderer {
	CalendarPane pane;

	public DayCellRenderer(CalendarPane pane) {
		this.pane = pane;
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		if (value instanceof DayCell)
			return (DayCell) value;
		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}
}
