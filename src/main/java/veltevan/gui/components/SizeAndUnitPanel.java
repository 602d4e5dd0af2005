/*
 * A Swing panel pairing a text field for a size number with a combo box of units from MB to PB.
 * The constructor fills both from a count of 512-byte blocks via Tool.getSizeUnitStringArray. It
 * offers units only up to the first whose multiplier exceeds the available megabytes, then places
 * the two side by side with GUIToolLib.setHorizontalComposite. toString joins them back as "number
 * unit".
 */
package veltevan.gui.components;

import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import tool.Tool;

public class SizeAndUnitPanel extends JPanel {
	long availableSize = 0;

	JTextField inputSize = null;
	JComboBox inputUnit = null;

	public SizeAndUnitPanel(long availSizeInMB, long sizeIn512B) {
		availableSize = availSizeInMB; // in MB
		String[] unitName = { "MB", "GB", "TB", "PB" };
		long[] unitMultiplier = { 1, 1024, 1024*1024, 1024*1024*1024 };

		String[] twoStrs = Tool.getSizeUnitStringArray( sizeIn512B);
		// A zero size shows as an empty field, and toString turns an empty field back into "0".
		this.getJTextFieldInput().setText(
				(twoStrs[0].equalsIgnoreCase("0")) ? "" : twoStrs[0] );

		// offer units up to the first one that exceeds the available size
		for (int i = 0; i < unitName.length; i++) {
			this.getJComboBoxInput().addItem(unitName[i]);
			if ( unitName[i].equalsIgnoreCase(twoStrs[1]) )
				this.getJComboBoxInput().setSelectedIndex(i);
			// The unit is added before this check, so the first unit too large stays listed. With
			// 500 MB available, MB is added and 500 < 1 fails; GB is added and 500 < 1024 stops
			// the loop, leaving MB and GB.
			if (availableSize < unitMultiplier[i])
				break;
		}

		GUIToolLib.setHorizontalComposite(
				this,
				new JComponent[] { this.getJTextFieldInput(),
						this.getJComboBoxInput() });
	}

	public String toString() {
		return ( (this.getJTextFieldInput().getText().equalsIgnoreCase("")) ? "0" : this.getJTextFieldInput().getText() )
				+ " " + this.getJComboBoxInput().getSelectedItem();
	}

	public JTextField getJTextFieldInput() {
		if (inputSize == null) {
			inputSize = new JTextField();
			Dimension inputSizeD = new Dimension(200, 25);
			inputSize.setMinimumSize(inputSizeD);
			inputSize.setPreferredSize(inputSizeD);
		}
		return inputSize;
	}

	public String getJTextFieldInputSize() {
		return this.getJTextFieldInput().getText();
	}

	public JComboBox getJComboBoxInput() {
		if (inputUnit == null) {
			inputUnit = new JComboBox();
			Dimension unitD = new Dimension(70, 25);
			inputUnit.setMinimumSize(unitD);
			inputUnit.setPreferredSize(unitD);
		}
		return inputUnit;
	}

	public int getJComboBoxInputUnit() {
		return this.getJComboBoxInput().getSelectedIndex();
	}

}
