package veltevan.statistics;

import javax.swing.table.DefaultTableModel;

/**
 * The device's statistics table. DummyDevice sets its columns (tmodStatisticsColumn) and rows.
 */
public class StatisticsTableModel extends DefaultTableModel {

	public StatisticsTableModel() {
		super();
	}
}
