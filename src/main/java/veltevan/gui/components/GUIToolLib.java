package veltevan.gui.components;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Lays out panels on a GridBagLayout, replacing any layout the panel already had.
 */
public class GUIToolLib {
	/**
	 * Set horizontal composite on a JPanel
	 *
	 * @param jPanel    The panel to be composited
	 * @param alComp    an array that contain ths components that need to
	 *                  be composited
	 */
	public static void setHorizontalComposite(JPanel jPanel, JComponent[] alComp) {
		// Needs at least one component, since an empty array fails at alComp[0]. A single
		// component is added twice and ends with the last constraints.
		GridBagConstraints gbcFirst = new GridBagConstraints(), gbcRest = new GridBagConstraints(), gbcLast = new GridBagConstraints();
		gbcFirst.gridx = 0;
		gbcFirst.gridy = 0;
		gbcFirst.gridheight = 1;
		gbcFirst.gridwidth = 1;
		// Only the first component has weightx, so it takes all extra width; the rest keep their
		// preferred widths.
		gbcFirst.weightx = 1.0;
		gbcFirst.fill = GridBagConstraints.BOTH;
		gbcFirst.anchor = GridBagConstraints.WEST;
		gbcFirst.insets = new Insets(0, 0, 0, 0);
		gbcRest.gridx = 0;
		gbcRest.gridy = 0;
		gbcRest.gridheight = 1;
		gbcRest.gridwidth = 1;
		gbcRest.fill = GridBagConstraints.BOTH;
		gbcRest.anchor = GridBagConstraints.CENTER;
		gbcRest.insets = new Insets(0, 0, 0, 0);
		gbcLast.gridx = alComp.length - 1;
		gbcLast.gridy = 0;
		gbcLast.gridheight = 1;
		gbcLast.gridwidth = 1;
		gbcLast.fill = GridBagConstraints.HORIZONTAL;
		gbcLast.anchor = GridBagConstraints.SOUTHEAST;
		gbcLast.insets = new Insets(0, 0, 0, 0);

		jPanel.setLayout(new GridBagLayout());
		jPanel.add(alComp[0], gbcFirst);

		// Runs from 1 to before the last, so with two components nothing is added here.
		for (int i = 1; i < alComp.length - 1; i++) {
			gbcRest.gridx = i;
			jPanel.add(alComp[i], gbcRest);
		}
		jPanel.add(alComp[alComp.length - 1], gbcLast);
	}

	/**
	 * Set vertical composite on a JPanel
	 *
	 * @param jPanel     The panel to be composited
	 * @param upperComp  the upper component
	 * @param lowerComp  the bottom component
	 */
	public static void setVerticalComposite(JPanel jPanel, JComponent upperComp,
			JComponent lowerComp) {
		GridBagConstraints gbc1 = new GridBagConstraints(), gbc2 = new GridBagConstraints();
		gbc1.gridx = 0;
		gbc1.gridy = 0;
		gbc1.gridheight = 1;
		gbc1.gridwidth = 1;
		gbc1.fill = GridBagConstraints.BOTH;
		gbc1.anchor = GridBagConstraints.NORTH;
		gbc1.insets = new Insets(5, 0, 5, 0);
		gbc2.gridx = 0;
		gbc2.gridy = 1;
		gbc2.gridheight = 1;
		gbc2.gridwidth = 1;
		gbc2.fill = GridBagConstraints.BOTH;
		gbc2.anchor = GridBagConstraints.NORTH;
		// Only the lower component has weighty, so extra height goes to it and not to the upper
		// one.
		gbc2.weighty = 1.0;
		gbc1.insets = new Insets(0, 0, 5, 0);

		jPanel.setLayout(new GridBagLayout());
		jPanel.add(upperComp, gbc1);
		jPanel.add(lowerComp, gbc2);
		jPanel.setBorder(BorderFactory.createEtchedBorder());
	}

	/**
	 * Adds a label and its value as one row of a two-column GridBagLayout form.
	 */
	public static void addFormRow(JPanel jPanel, int row, java.awt.Component label, java.awt.Component value) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = row;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(4, 10, 0, 10);
		jPanel.add(label, c);
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = row;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(4, 0, 0, 10);
		jPanel.add(value, c);
	}
}
