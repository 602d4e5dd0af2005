/*
 * Modal dialog that lists the IP addresses of one device in a read-only table and lets the user
 * pick several. The caller fills the rows with initIPs, then Show blocks in setVisible(true) and
 * returns the IP column of the selected rows. Handler sets flagCancel and hides the dialog, and
 * the overridden setVisible resets the flag to false each time the dialog is shown, so the flag
 * always describes the latest showing. The components are built by lazy getters chained from
 * initialize.
 */
package veltevan.dialog;

import autoraidclass.Device;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

import veltevan.LookAndFeel.JTable;
import veltevan.MainFrame;

public class SelectIPDialog extends JDialog {

	private MainFrame parent = null;
	private JPanel jPanel1 = null;
	private JPanel jPanelTop = null;
	private JPanel jPanelBottom = null;
	private JButton jButtonOK = null;
	private JButton jButtonCancel = null;
	private JTable jTable = null;
	private JScrollPane jScrollPane1 = null;
	private DefaultTableModel tableModelIP = null;
	private Vector colIP = null;
	/**
	 * False after OK, true after Cancel or window close; reset to false on every show.
	 */
	public boolean flagCancel = false;
	Handler handler = new Handler();

	public SelectIPDialog(MainFrame parent) {
		// Owner is the parent's desk and the dialog is modal, so Show blocks until the dialog is
		// hidden.
		super(parent.desk, true);
		this.parent = parent;
		initialize();
	}

	private void initialize() {
		this.setBackground(MainFrame.mainBackground);
		this.setSize(new Dimension(306, 132));
		this.setContentPane(getJPanel1());
		// pack replaces the 306x132 size just set with one taken from preferred sizes, chiefly the
		// 300x220 scroll pane plus its 10-pixel insets.
		pack();
		setLocationRelativeTo(null);
		// Closing from the title bar is treated as Cancel.
		this.addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				handler.butCancel();
			}
		});
		this.repaint();
	}

	/**
	 * The selection is read after the dialog hides, even on cancel, so callers must check
	 * flagCancel before using the list.
	 */
	public ArrayList Show(){
		this.setVisible(true);
		return getSelectedIPs();
	}

	/**
	 * Resetting the flag on each show keeps a cancel from an earlier showing from carrying over.
	 */
	public void setVisible(boolean b){
		if(b == true){
			flagCancel = false;
			this.toFront();
		}
		super.setVisible(b);
	}

	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			jPanel1 = new JPanel();
			jPanel1.setBackground(MainFrame.mainBackground);
			jPanel1.setLayout(new BorderLayout());
			jPanel1.add(getJPanelTop(), BorderLayout.CENTER);
			jPanel1.add(getJPanelBottom(), BorderLayout.SOUTH);
		}
		return jPanel1;
	}

	private JPanel getJPanelTop() {
		if (jPanelTop == null) {
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.weighty = 1.0;
			gridBagConstraints.insets = new Insets(10, 10, 10, 10);
			gridBagConstraints.weightx = 1.0;
			jPanelTop = new JPanel();
			jPanelTop.setBackground(MainFrame.mainBackground);
			jPanelTop.setLayout(new GridBagLayout());
			jPanelTop.add(getJScrollPane1(), gridBagConstraints);
		}
		return jPanelTop;
	}

	private JPanel getJPanelBottom() {
		if (jPanelBottom == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setHgap(15);
			flowLayout.setAlignment(FlowLayout.RIGHT);
			flowLayout.setVgap(6);
			jPanelBottom = new JPanel();
			jPanelBottom.setBackground(MainFrame.mainBackground);
			jPanelBottom.setLayout(flowLayout);
			jPanelBottom.add(getJButtonOK(), null);
			jPanelBottom.add(getJButtonCancel(), null);
		}
		return jPanelBottom;
	}

	private JButton getJButtonOK() {
		if (jButtonOK == null) {
			jButtonOK = new JButton();
			jButtonOK.setAction(new AbstractAction(){
				public void actionPerformed(ActionEvent e) {
					handler.butOK();
				}
			});
			jButtonOK.setPreferredSize(new Dimension(100, 23));
			jButtonOK.setBackground(MainFrame.buttonColor);
			jButtonOK.setText(parent.getProperty("ButOk"));
		}
		return jButtonOK;
	}

	private JButton getJButtonCancel() {
		if (jButtonCancel == null) {
			jButtonCancel = new JButton();
			jButtonCancel.setAction(new AbstractAction(){
				public void actionPerformed(ActionEvent e) {
					handler.butCancel();
				}
			});
			jButtonCancel.setPreferredSize(new Dimension(100, 23));
			jButtonCancel.setBackground(MainFrame.buttonColor);
			jButtonCancel.setText(parent.getProperty("ButCancel"));
		}
		return jButtonCancel;
	}

	/**
	 * Clears all rows, then adds one row {device.uid, model name, ip} per entry; every entry must
	 * be a String, or the cast in the loop throws ClassCastException.
	 */
	public void initIPs(Device device, ArrayList ips){
		this.getDefaultTableModelIP().setRowCount(0);
		
		if(ips.size() == 0)
			return;
		
		for(String ip : (ArrayList<String>)ips){
			this.getDefaultTableModelIP().addRow(new Object[]{device.uid, device.getModelName(), ip});
		}
	}

	/**
	 * A null data vector with the column vector gives a model with three columns and zero rows.
	 */
	public DefaultTableModel getDefaultTableModelIP(){
		if(tableModelIP == null){
			tableModelIP = new DefaultTableModel();
			tableModelIP.setDataVector(null, getColIP());
		}

		return tableModelIP;
	}

	/**
	 * Column order matters: the IP is at index 2, which getSelectedIPs reads.
	 */
	public Vector getColIP(){
		if(colIP == null){
			colIP = new Vector();
			colIP.add(parent.getProperty("poolPane_tableCol_DeviceId"));
			colIP.add(parent.getProperty("poolPane_tableCol_Model"));
			colIP.add(parent.getProperty("poolPane_tableCol_AgentIp"));
		}

		return colIP;
	}

	private JTable getJTable() {
		if (jTable == null) {
			// Cells are read-only; the viewport-height override makes the table stretch to fill
			// the viewport when it has fewer rows than the viewport can show.
			jTable = new JTable(this.getDefaultTableModelIP()){
				public boolean isCellEditable(int rowIndex, int columnIndex){
					return false;
				}
				public boolean getScrollableTracksViewportHeight(){
					Component c = this.getParent();
					if(c instanceof JViewport){
						return c.getHeight() > this.getPreferredSize().height;
					}else{
						return false;
					}
				}
			};

			jTable.setSelectionBackground(MainFrame.selectedBackground);
			jTable.setSelectionForeground(MainFrame.selectedForeground);
			// Column reordering is disabled, so view column 2 used in getSelectedIPs stays the IP
			// column.
			jTable.getTableHeader().setReorderingAllowed(false);
			jTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
			((JLabel)jTable.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
		}

		return jTable;
	}

	/**
	 * Returns an empty list when nothing is selected (getSelectedRow is -1); otherwise it collects
	 * column 2 of each selected row in view order, and a value that fails the String cast is
	 * skipped.
	 */
	public ArrayList getSelectedIPs(){
		ArrayList ips = new ArrayList();

		if(this.getJTable().getSelectedRow() == -1){
			return ips;
		}else{
			for(int i=0;i<this.getJTable().getSelectedRowCount();i++){
				try{
					ips.add((String)this.getJTable().getValueAt(this.getJTable().getSelectedRows()[i], 2));
				}catch(Exception e){
					continue;
				}
			}

			return ips;

		}
	}

	private JScrollPane getJScrollPane1() {
		if (jScrollPane1 == null) {
			jScrollPane1 = new JScrollPane();
			jScrollPane1.setPreferredSize(new Dimension(300, 220));
			jScrollPane1.setViewportView(getJTable());
		}

		return jScrollPane1;
	}

	/**
	 * OK and Cancel buttons and the window-close listener all go through these two methods, which
	 * differ only in the flag value.
	 */
	class Handler{
		public void butOK(){
			flagCancel = false;
			setVisible(false);
		}

		public void butCancel(){
			flagCancel = true;
			setVisible(false);
		}
	}
}
