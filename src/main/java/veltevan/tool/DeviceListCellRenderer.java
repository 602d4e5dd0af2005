/*
 * Draws each device-list row as this one reused label, with the value's text, a device icon and
 * the main frame's colours, switching to the selected colours and a bold font on the selected row.
 */
package veltevan.tool;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import veltevan.MainFrame;

public class DeviceListCellRenderer extends JLabel implements
		ListCellRenderer {
	MainFrame parent = null;

	public DeviceListCellRenderer(MainFrame parent) {
		this.parent = parent;
	}

	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {

		// A null value skips every setter, so the label is returned as the previous row left it.
		if (value != null) {
			
			setText(value.toString());
			setIcon(parent.getImageIcon("deviceSelect"));
			setBackground(MainFrame.mainBackground);
			setForeground(MainFrame.mainForeground);
			setFont(getFont().deriveFont(Font.PLAIN));
			if (isSelected) {
				setOpaque(true);
				setBackground(MainFrame.selectedBackground);
				setForeground(MainFrame.selectedForeground);
				setFont(getFont().deriveFont(Font.BOLD));
			}
		}
		return this;
	}

}
