/*
 * Each Swing part is built lazily by its own getter, so any getter may run first and initialize
 * only puts them together. initValue must get a BAT before Add or Edit do anything, because
 * openEdition returns at once while bat is null. Every initValue call clears and refills the table
 * model from the BAT. A selection listener keeps Edit enabled only while a row is selected. One
 * FlushEditionDialog is made on first use and reused for later adds and edits.
 */
package veltevan.dialog;

import autoraidclass.dataService.BAT;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import veltevan.MainFrame;
import veltevan.SetTextCall;

/**
 * Lists the out-of-band flush hosts of one virtual volume (entries "ip,platform,disk" of the
 * BAT) and opens FlushEditionDialog to add one or edit the selected one. FlushEditionDialog
 * reads the selected row of getJTable() and calls initValue again after saving.
 * Modal, since it is opened from the modal partition dialog.
 */
public class FlushInformationDialog extends JDialog implements SetTextCall {
	/**
	 * Source of the UI strings through getProperty and of the owner window, desk.
	 */
	MainFrame parent;
	/**
	 * BAT from the last initValue; openEdition does nothing while this is null.
	 */
	private BAT bat = null;
	/**
	 * Made on the first Add or Edit, then reused.
	 */
	private FlushEditionDialog flushEditionDialog = null;

	private JPanel jPanelContent = null;
	private JScrollPane jScrollPane = null;
	private JTable jTable = null;
	private DefaultTableModel tableModel = null;
	private JPanel jPanelBottom = null;
	private JButton jButtonAdd = null;
	private JButton jButtonEdit = null;
	private JButton jButtonClose = null;

	public FlushInformationDialog(MainFrame parent) {
		// Modal, owned by the desktop window of parent, so parent must not be null.
		super(parent.desk, parent.getProperty("partitionDialogFlushSetting"), true);
		this.parent = parent;
		initialize();
	}

	private void initialize() {
		setContentPane(getJPanelContent());
		setText();
		pack();
		// A null argument centres the dialog on the screen.
		setLocationRelativeTo(null);
	}

	/**
	 * Shows the flush entries of the BAT. An empty flush attribute means no entries.
	 */
	public void initValue(BAT bat) {
		this.bat = bat;
		// Clearing first keeps repeated calls from stacking rows from earlier BATs.
		getTableModel().setRowCount(0);
		// A null BAT or an empty attribute leaves the table empty.
		if (bat != null && !bat.getFlushInformationAttribute().equals("")) {
			String[] flush = bat.getFlushInformation();
			for (int i = 0; i < flush.length; i++) {
				// Fields beyond the third are dropped and missing ones become "". For example
				// "x,y" gives the row {x, y, ""}, and split also drops trailing empty fields, so
				// "x,y," gives the same row.
				String[] f = flush[i].split("[,]");
				getTableModel().addRow(new Object[] {
					f.length > 0 ? f[0] : "", f.length > 1 ? f[1] : "", f.length > 2 ? f[2] : ""});
			}
		}
		// Clearing the rows drops any selection, so Edit starts disabled after each refill.
		getJButtonEdit().setEnabled(false);
	}

	public JTable getJTable() {
		if (jTable == null) {
			// Cells are read-only; entries change only through FlushEditionDialog.
			jTable = new JTable(getTableModel()) {
				public boolean isCellEditable(int row, int column) {
					return false;
				}
			};
			// With single selection, getSelectedRow names exactly the entry FlushEditionDialog
			// edits.
			jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			jTable.getTableHeader().setReorderingAllowed(false);
			jTable.getTableHeader().setBackground(MainFrame.tableHeaderBackground);
			jTable.getTableHeader().setForeground(MainFrame.tableHeaderForeground);
			jTable.setSelectionBackground(MainFrame.selectedBackground);
			jTable.setSelectionForeground(MainFrame.selectedForeground);
			jTable.setBackground(MainFrame.tableRowBackground);
			jTable.setForeground(MainFrame.tableRowForeground);
			// Edit works on the selected row only
			jTable.getSelectionModel().addListSelectionListener(new javax.swing.event.ListSelectionListener() {
				public void valueChanged(javax.swing.event.ListSelectionEvent e) {
					// getSelectedRow is -1 when nothing is selected, which disables Edit.
					getJButtonEdit().setEnabled(jTable.getSelectedRow() >= 0);
				}
			});
		}
		return jTable;
	}

	private DefaultTableModel getTableModel() {
		if (tableModel == null) {
			// Column order matches the split order in initValue: IP, platform, disk.
			tableModel = new DefaultTableModel(new Object[] {
				parent.getProperty("virtualVolFlush_Col_IP"),
				parent.getProperty("virtualVolFlush_Col_Platform"),
				parent.getProperty("virtualVolFlush_Col_Disk")}, 0);
		}
		return tableModel;
	}

	private FlushEditionDialog getFlushEditionDialog() {
		if (flushEditionDialog == null) {
			flushEditionDialog = new FlushEditionDialog(parent);
		}
		return flushEditionDialog;
	}

	/**
	 * type is FlushEditionDialog.TYPE_ADD or TYPE_EDIT.
	 */
	private void openEdition(int type) {
		if (bat == null)
			return;
		// A guard on top of the disabled Edit button: editing needs a selected row.
		if (type == FlushEditionDialog.TYPE_EDIT && getJTable().getSelectedRow() < 0)
			return;
		// The BAT and the mode are loaded before the dialog is shown.
		getFlushEditionDialog().initValue(bat, type);
		getFlushEditionDialog().setVisible(true);
	}

	private JPanel getJPanelContent() {
		if (jPanelContent == null) {
			jPanelContent = new JPanel();
			jPanelContent.setLayout(new BorderLayout());
			jPanelContent.setBackground(MainFrame.mainBackground);
			jPanelContent.add(getJScrollPane(), BorderLayout.CENTER);
			jPanelContent.add(getJPanelBottom(), BorderLayout.SOUTH);
		}
		return jPanelContent;
	}

	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setPreferredSize(new Dimension(520, 160));
			jScrollPane.getViewport().setBackground(MainFrame.mainBackground);
			jScrollPane.setViewportView(getJTable());
		}
		return jScrollPane;
	}

	private JPanel getJPanelBottom() {
		if (jPanelBottom == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.CENTER);
			flowLayout.setVgap(8);
			flowLayout.setHgap(15);
			jPanelBottom = new JPanel();
			jPanelBottom.setLayout(flowLayout);
			jPanelBottom.setBackground(MainFrame.mainBackground);
			jPanelBottom.add(getJButtonAdd(), null);
			jPanelBottom.add(getJButtonEdit(), null);
			jPanelBottom.add(getJButtonClose(), null);
		}
		return jPanelBottom;
	}

	private JButton getJButtonAdd() {
		if (jButtonAdd == null) {
			jButtonAdd = new JButton();
			jButtonAdd.setAction(new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					openEdition(FlushEditionDialog.TYPE_ADD);
				}
			});
			jButtonAdd.setPreferredSize(new Dimension(80, 22));
			jButtonAdd.setBackground(MainFrame.buttonColor);
		}
		return jButtonAdd;
	}

	private JButton getJButtonEdit() {
		if (jButtonEdit == null) {
			jButtonEdit = new JButton();
			jButtonEdit.setAction(new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					openEdition(FlushEditionDialog.TYPE_EDIT);
				}
			});
			jButtonEdit.setPreferredSize(new Dimension(80, 22));
			jButtonEdit.setBackground(MainFrame.buttonColor);
			// Stays disabled until the selection listener sees a row.
			jButtonEdit.setEnabled(false);
		}
		return jButtonEdit;
	}

	private JButton getJButtonClose() {
		if (jButtonClose == null) {
			jButtonClose = new JButton();
			jButtonClose.setAction(new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					// Close only hides the dialog; its table and the edition dialog are kept for
					// reuse.
					setVisible(false);
				}
			});
			jButtonClose.setPreferredSize(new Dimension(80, 22));
			jButtonClose.setBackground(MainFrame.buttonColor);
		}
		return jButtonClose;
	}

	/**
	 * Runs in initialize and again whenever the texts are reloaded, so the title is set here as
	 * well as in the constructor.
	 */
	public void setText() {
		setTitle(parent.getProperty("partitionDialogFlushSetting"));
		getJButtonAdd().setText(parent.getProperty("ButtonAdd"));
		getJButtonEdit().setText(parent.getProperty("ButModify"));
		getJButtonClose().setText(parent.getProperty("ButClose"));
	}
}
