/*
 * Shows a modal dialog listing the current device's remote media extents that have no local
 * logical drive, and lets the user unassign one from a popup menu. showWithDevice stores the
 * MainFrame and its message helper, fills the table model, builds the cached panels and shows the
 * dialog. Each row holds only an "ldLvId/partitionTag" key in a hidden column, and the model's
 * getValueAt resolves that key through ToolLib.getRemoteMEID to produce the visible columns.
 * Unassigning calls the device, then refresh reloads the list and repacks the dialog.
 */
package veltevan;

import autoraidclass.Device;
import autoraidclass.dataService.ExtendedHostInfo;
import autoraidclass.dataService.MediaExtentId;

import com.borland.jbcl.control.GroupBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;

import veltevan.message.JOptionPanel;
import veltevan.tool.ToolLib;

import tool.Tool;

public class RemoteMEIDDialog extends JDialog implements ActionListener{
	private Device dev = null;
	DesktopFrame parent;
	MainFrame mainframe;
	JOptionPanel msg;
	DefaultMutableTreeNode rootNode;

	private JPanel jPanelRemoteMEID = null;
	private JPanel jPanelButton = null;
	private JButton buttonClose = null;
	private GroupBox groupBoxTop = null;
	private JScrollPane jTopPanel = null;

	Vector colRemoteMEID = null;
	private JTable jTableRemoteMEID = null;
	private DefaultTableModel defaultTableModelRemoteMEID = null;
	private JPopupMenu jPopupMenu1 = null;
	private JMenuItem jMenuItemUnassign = null;

	public RemoteMEIDDialog(DesktopFrame parent) {
		super(parent,"",true);
		this.parent= parent;
		try {
			// jbInit only sizes the dialog. The content is built later by showWithDevice, because
			// the lazy getters read colours and strings from mainframe.
			jbInit();
			
			/*-Center the window-*/
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			Dimension frameSize = this.getSize();
			if (frameSize.height > screenSize.height)
				frameSize.height = screenSize.height;
			if (frameSize.width > screenSize.width)
				frameSize.width = screenSize.width;
			this.setLocation((screenSize.width - frameSize.width) / 2,
					(screenSize.height - frameSize.height) / 2);

			
		} catch (Exception ex) {
			Tool.printDebugMsg(ex);
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * Centres on the screen at each show, because showWithDevice and refresh repack and can change
	 * the size; a 407x400 dialog on a 1920x1080 screen is placed at (756,340).
	 */
	public void setVisible(boolean f){
		/*-Center the window-*/
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = this.getSize();
		if (frameSize.height > screenSize.height)
			frameSize.height = screenSize.height;
		if (frameSize.width > screenSize.width)
			frameSize.width = screenSize.width;
		this.setLocation((screenSize.width - frameSize.width) / 2,
				(screenSize.height - frameSize.height) / 2);
		
		super.setVisible(f);
	}

	/**
	 * The preferred size is 300x400 but the actual size is 407x400; pack in showWithDevice later
	 * recomputes the size from the content.
	 */
	private void jbInit() throws Exception {

		this.setLayout(new BorderLayout());
		this.setPreferredSize(new Dimension(300, 400));
		this.setSize(new Dimension(407, 400));
		

	}

	/**
	 * Built once and cached; showWithDevice and refresh clear the content pane and add this same
	 * panel again.
	 */
	private JPanel getPanelRemoteMEID() {
		if (jPanelRemoteMEID == null) {
			jPanelRemoteMEID = new JPanel();
			jPanelRemoteMEID.setLayout(new BorderLayout());

			jPanelRemoteMEID.add(getGroupBoxTop(), BorderLayout.CENTER);

			jPanelRemoteMEID.add(getButtonPanel(), BorderLayout.SOUTH);
		}
		return jPanelRemoteMEID;
	}

	/**
	 * Created lazily like the other getters; it reads mainframe.secondBackground, so mainframe
	 * must already be set.
	 */
	private GroupBox getGroupBoxTop() {

		if (groupBoxTop == null) {

			groupBoxTop = new GroupBox();
			groupBoxTop.setLayout(new BorderLayout());
			groupBoxTop.setFont(new Font("SansSerif", 0, 13));
			groupBoxTop.setForeground(Color.black);
			groupBoxTop.setBackground(mainframe.secondBackground);

			groupBoxTop.add(getJTopPanel(), BorderLayout.CENTER);

		}
		return groupBoxTop;
	}




	private JPanel getButtonPanel() {
		if (jPanelButton == null) {
			jPanelButton = new JPanel();

			jPanelButton.setBackground(mainframe.secondBackground);
			jPanelButton.setLayout(new FlowLayout());
		

			jPanelButton.add(getButtonClose(), null);

		}
		return jPanelButton;
	}


	private JButton getButtonClose() {
		if (buttonClose == null) {
			buttonClose = new JButton();
			buttonClose.setAction(new AbstractAction() {

				// Disposes the dialog; a later showWithDevice reuses the cached components.
				public void actionPerformed(ActionEvent e) {
					RemoteMEIDDialog.this.dispose();

				}

			});
			buttonClose.setBackground(mainframe.buttonColor);
			buttonClose.setText(mainframe.getProperty("ButClose"));
			buttonClose.setPreferredSize(new Dimension(75, 25));

		}
		return buttonClose;
	}


	private JScrollPane getJTopPanel() {

		if (jTopPanel == null) {
			jTopPanel = new JScrollPane();
			jTopPanel.setViewportView(getjTableRemoteMEID());
		}

		return jTopPanel;
	}

	/**
	 * Cells are read-only, and the table stretches to fill the viewport when its rows are shorter
	 * than the viewport, scrolling otherwise.
	 */
	public JTable getjTableRemoteMEID() {

		if (jTableRemoteMEID == null) {
			jTableRemoteMEID = new JTable(getDefaultTableRemoteMEID()) {

				public boolean isCellEditable(int row,
						int col) {

					return false;

				}

				public boolean getScrollableTracksViewportHeight() {
					Component parent = getParent();

					// Returns true if the viewport is big enough.
					if (parent instanceof JViewport) {
						return parent.getHeight() > getPreferredSize().height;
					}

					return false;
				}

			};
			jTableRemoteMEID.addMouseListener(new RemoteMEIDDialog_jTableRemoteMEID_mouseAdapter(this));
			// Hide the key column.
			jTableRemoteMEID.getColumnModel().getColumn(0).setMinWidth(0);
			jTableRemoteMEID.getColumnModel().getColumn(0).setMaxWidth(0);
			jTableRemoteMEID.getColumnModel().getColumn(0).setPreferredWidth(0);
			jTableRemoteMEID.getColumnModel().getColumn(0).setWidth(0);
		}
		return jTableRemoteMEID;
	}
	
	public DefaultTableModel getDefaultTableRemoteMEID() {

		if (defaultTableModelRemoteMEID == null) {
			// The other columns are derived on every read by resolving the key through
			// ToolLib.getRemoteMEID. For key "5/2", if it resolves to an extent whose id is 255,
			// column 1 shows "FF" and column 2 shows its partition tag.
			defaultTableModelRemoteMEID = new DefaultTableModel() {
				public Object getValueAt(int row, int column) {
					String value = "";
					try {
						Vector v = (Vector) dataVector.elementAt(row);
						
						String data = (String) v.elementAt(0);

						if (v.size() == 0)
							return this;

						MediaExtentId remoteExtentID = null;
						
						Object obj = null;

						if ((remoteExtentID = ToolLib.getRemoteMEID(mainframe, data.split("[/]"))) == null)
							return this;
						
						
						switch (column) {
						case 0:
							return data;
						case 1:
							return Long.toHexString(remoteExtentID.getLdLvId()).toUpperCase();
						case 2:
							return remoteExtentID.getPartitionTag();
						default:
							return data;

						}

					} catch (Exception e) {
			
						// Any failure while reading or resolving the row gives an empty cell.
						value = "";
					}

					return value;
				}

			};

			// The model starts with no rows, and its column names come from ToolLib using
			// mainframe, so this also needs mainframe set.
			defaultTableModelRemoteMEID.setDataVector(null,
					ToolLib.getColRemoteMEID(mainframe));

		}

		return defaultTableModelRemoteMEID;
	}
	
	private JPopupMenu getJPopupMenu1() {
		if (jPopupMenu1 == null) {
			jPopupMenu1 = new JPopupMenu();
			
		}
		// Rebuilt on every call, so the Unassign item appears only while the selected row resolves
		// to an extent; otherwise the menu is empty.
		jPopupMenu1.removeAll();

		if (getSelectedRemoteMEID() != null){
			jPopupMenu1.add(getJMenuItmeUnassign());

		}

		return jPopupMenu1;
	}
	
	public MediaExtentId getSelectedRemoteMEID() {
		MediaExtentId remoteExtentID = null;
		String value = "";

		// Reads the hidden key column of the selected row and resolves it again; the result is
		// null when nothing is selected or the lookup finds no extent.
		if (getjTableRemoteMEID().getSelectedRow() != -1) {
			value = (String) getDefaultTableRemoteMEID().getValueAt(
					getjTableRemoteMEID().getSelectedRow(), 0);

			remoteExtentID = ToolLib.getRemoteMEID(mainframe, value.split("[/]"));

		}

		return remoteExtentID;
	}
	
	private JMenuItem getJMenuItmeUnassign() {
		if (jMenuItemUnassign == null) {
			jMenuItemUnassign = new JMenuItem();
			
			jMenuItemUnassign.setAction(new AbstractAction() {
				public void actionPerformed(ActionEvent e) {

					// Checked again here because the selection can change between opening the
					// popup and choosing the item.
					if (getjTableRemoteMEID().getSelectedRow() == -1)
						return;
					
					MediaExtentId remoteExtentID = getSelectedRemoteMEID();
					
					if (remoteExtentID == null) {
						msg.showMessageDialog(mainframe,
								mainframe
										.getProperty("RemoteDiskPane_Msg_setRemoteDiskSelectFirst"),
								mainframe
										.getProperty("message_title_information"),
								JOptionPane.INFORMATION_MESSAGE);
						return;
					}
					
					// Only a Yes answer goes on: the device unassigns the extent's source, a
					// success message follows, and refresh rebuilds the list.
					if(msg.showConfirmDialog(mainframe.getProperty("RemoteDiskPane_Msg_askUnassignRemoteDisk") + " ?", mainframe
							.getProperty("notificationDialogTitle_Question"),
							JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION){
						
						try {
							mainframe.getCurrentDevice().realDevice.unSetMediaExtendedHostInfo(remoteExtentID.source);
							msg.showMessageDialog(mainframe.getProperty("maintainLdPanel_LdViewPanel_Msg_RemoteLDUnassignSuccess"));
							refresh();
							
						} catch (Exception e2) {
	
							// On failure the list is not reloaded, and the user gets the failure
							// message.
							msg.showMessageDialog(mainframe.getProperty("maintainLdPanel_LdViewPanel_Msg_RemoteLDUnassignFailed"));
							e2.printStackTrace();
						}
						
					}
		

				}
				
			});
			jMenuItemUnassign.setText(mainframe.getProperty("RemoteDiskPane_menuItem_Unassign"));

		}

		return jMenuItemUnassign;

	}

	/**
	 * Must be the first call after construction. It sets mainframe and msg, which the lazy getters
	 * and handlers use, and fills the rows before the modal show blocks.
	 */
	public void showWithDevice(MainFrame mainframe, Device dev) {
		this.mainframe = mainframe;
		msg = mainframe.msg;
		setTitle(mainframe.getProperty("configFailedRemoteExtentIDString"));
		initValue();
		getContentPane().removeAll();
		getContentPane().add(getPanelRemoteMEID(), BorderLayout.CENTER);
		this.pack();
		setVisible(true);
	}

	public void initValue(){
		// Rows are removed from the end so that the remaining indices stay valid during deletion.
		for (int row = getDefaultTableRemoteMEID().getRowCount() - 1; row >= 0; row--)
			getDefaultTableRemoteMEID().removeRow(row);
		
		ArrayList<ExtendedHostInfo> rmDisks = (ArrayList<ExtendedHostInfo>) mainframe.getCurrentDevice().realDevice.dataManager.getEIObjects(43);

		// List only remote extents that have no local logical drive.
		for (int i = 0; i < rmDisks.size(); i++)
		{
			if (rmDisks.get(i).isBAT())
				continue;
			
			if (mainframe.getCurrentDevice().realDevice.getLogicalDriveObject((int)rmDisks.get(i).getLdLvId()) != null)
				continue;

			// Only column 0 is filled; for example, ldLvId 5 with partition tag 2 gives the key
			// "5/2".
			getDefaultTableRemoteMEID().addRow(new Object[]
			{
				new String(
						String.valueOf(rmDisks.get(i).getLdLvId())
										+ "/"
										+ String.valueOf(rmDisks.get(i).getPartitionTag())) });
		}
	}
	
	public void refresh(){
		// The device's remote extent data is reinitialised before the list is reloaded and the
		// dialog repacked, and the dialog stays open throughout.
		mainframe.getCurrentDevice().initDummyRemoteExtentID();
		initValue();
		getContentPane().removeAll();
		getContentPane().add(getPanelRemoteMEID(), BorderLayout.CENTER);
		this.pack();
	}

	public void actionPerformed(ActionEvent e) {
	}



	public void jTableRemoteMEID_mouseClicked(MouseEvent e) {

		int col = 0;

		if (e != null)
			col = getjTableRemoteMEID().columnAtPoint(new Point(e.getX(), e.getY()));

		// The popup opens on a platform popup trigger, a right-click, or a left-click in column 0;
		// a null event does nothing.
		if (e != null
				&& (e.isPopupTrigger() || e.getButton() == e.BUTTON3
				|| (col == 0 && e.getButton() == e.BUTTON1))) {
			getJPopupMenu1().show(getjTableRemoteMEID(),
					e.getX(), e.getY());
		}

	}
	
}
