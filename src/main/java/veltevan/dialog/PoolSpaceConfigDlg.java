/*
 * Shows and edits the space thresholds of a SAS object in a non-modal dialog. showIt loads the
 * target's thresholds into the working copy space, and initThresTable turns each pair of entries
 * into one row of the policy table, keeping the policy code in a hidden first column. Clicking a
 * row loads it into the edit fields; for purge policy code 4 it also lists the related BAS objects
 * and their purge settings in a lower panel. A right click in that list opens the purge policy
 * pane. Removing a row deletes its pair from space and writes the result to the device on a
 * SwingWorker thread, while add and edit hand off to one shared PoolSetThresholdDlg.
 */
package veltevan.dialog;

import autoraidclass.dataService.BAS;
import autoraidclass.dataService.BAT;
import autoraidclass.dataService.BackupSchedule;
import autoraidclass.dataService.SAS;
import autoraidclass.dataService.SpaceThresholdDes;
import autoraidclass.dataService.dataServiceCode;

import com.borland.jbcl.control.GroupBox;
import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.table.DefaultTableModel;

import veltevan.MainFrame;
import veltevan.SetTextCall;

import tool.SwingWorker;
import tool.Tool;

public class PoolSpaceConfigDlg extends JDialog implements SetTextCall
{
	/**
	 * Owner window. It supplies localized strings through getProperty, colors, the progress
	 * message and the current device used for every BAS lookup.
	 */
	MainFrame parent;
	JPanel jPanel1 = new JPanel();
	JPanel jPanelThresList = new JPanel();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JLabel jLabel1 = new JLabel();
	JLabel levTypeLabel = new JLabel();
	JLabel jLabel2 = new JLabel();
	JTextField txt_levValue = new JTextField();
	JLabel jLabel3 = new JLabel();
	JComboBox cbx_policyCode = new JComboBox();
	JLabel jLabel4 = new JLabel();
	/**
	 * Working copy of the thresholds shown in the table. Entries come in pairs: table row r uses
	 * entries 2r and 2r+1, and its shown values come from entry 2r. It is null after showIt when
	 * the target has no thresholds.
	 */
	SpaceThresholdDes space;
	/**
	 * Index into space's arrays used by txt_levValue_focusLost; -1 means no entry.
	 */
	int spaceIndex = -1;
	JPanel jPanel6 = new JPanel();
	JPanel jPanel8 = new JPanel();
	VerticalFlowLayout vFlowLayoutContent = new VerticalFlowLayout();
	FlowLayout flowLayout = new FlowLayout(FlowLayout.RIGHT,15,6);
	FlowLayout fLayout1 = new FlowLayout();
	JButton but_cancel = new JButton();
	JButton but_remove = new JButton();
	/**
	 * The object whose thresholds are edited. showIt stores a SAS here; the remove worker also
	 * handles a BAS.
	 */
	Object basOrsas;
	BorderLayout borderLayout2 = new BorderLayout();
	BorderLayout borderLayout1 = new BorderLayout();
	JScrollPane jscrollPane = new JScrollPane();
	private JTable BASTable = null;
	private DefaultTableModel BASTableModel = null;
	/**
	 * Column headers of the BAS table. They must be filled before getDefaultTableModelBAS first
	 * runs, because the model takes its columns from this vector.
	 */
	Vector colBAS = new Vector();
	JMenuItem menuItemSetBASPrune = new JMenuItem();
	JPopupMenu popup = new JPopupMenu();
	PurgePolicyPane basPrunePane;
	GroupBox groupBoxBAS = new GroupBox();
	/**
	 * BAS of the last resolved row of the BAS table, which the purge policy menu item acts on; key
	 * holds that row's hidden id string.
	 */
	BAS selectedBAS;
	String key = null;
	private JPanel jPanelContent = null;
	private JToolBar jPanelButton = null;
	private JButton jButton_add = null;
	private JPanel jPanelTop = null;
	private JPanel jPanelBottom = null;
	private JButton jButton_edit = null;
	private GroupBox jPanelTab = null;
	private JScrollPane jScrollPane = null;
	private JTable jTablePolicy = null;
	private PoolSetThresholdDlg poolSetThresholdDlg;
	private Vector colPurgePolicy;
    GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
	private JPanel jPanelWest = null;
	private JPanel jPanelEast = null;
	/**
	 * Builds a non-modal dialog owned by parent.desk. A failure in jbInit is logged and printed
	 * but not rethrown, so the dialog can exist with a partly built layout.
	 */
	public PoolSpaceConfigDlg(MainFrame parent)
	{
		super(parent.desk,parent.getProperty("dialog_title_LVThresholdList"),false);
		this.parent = parent;
		try
		{
			jbInit();
		}
		catch (Exception ex)
		{
			Tool.printDebugMsg(ex);
			ex.printStackTrace();
		}
	}
	
	/**
	 * Reads the global limit of active BATs from the device's attribute map 24 under
	 * GlobalAttribute[1]. The parse throws NumberFormatException when the stored text is not a
	 * whole number. Column 2 of the BAS table turns any such exception into an empty cell.
	 */
	public int getGlobalMaxActBATCount(){
		return Integer.parseInt(
			parent.getCurrentDevice().realDevice
			.dataManager.getEIObjectsInMap(24)
			.get(dataServiceCode.GlobalAttribute[1]).toString()
		);
	}
	
	/**
	 * Refreshes the target's spaceThres from getThreshold, then keeps a copy of it in space; the
	 * remove worker later assigns space back to the target before the device call. A null or empty
	 * threshold list leaves space null, and initThresTable then shows no rows. On every call the
	 * bottom BAS panel starts hidden, and the dialog is packed and centered on screen before it is
	 * shown.
	 */
	public void showIt(SAS basOrsas)
	{
		this.basOrsas = basOrsas;
		basOrsas.spaceThres = basOrsas.getThreshold();
		if(basOrsas.spaceThres == null || basOrsas.spaceThres.levType.length == 0)
		{
			spaceIndex = -1;
			space =null;
		}
		else
		{
			spaceIndex = -1;
			space = basOrsas.spaceThres.copy();
		}
		// The item order must follow policy codes 1 to 6, because SetSelectedThresholdIndex
		// selects index policyCode - 1.
		cbx_policyCode.removeAllItems();
		cbx_policyCode.addItem(parent.getProperty("spaceThreshold_NotifyEventOnly"));
		cbx_policyCode.addItem(parent.getProperty("spaceThreshold_WarningEventOnly"));
		cbx_policyCode.addItem(parent.getProperty("spaceThreshold_CriticalEventOnly"));
		cbx_policyCode.addItem(parent.getProperty("spaceThreshold_CriticalEventAndExecBASPurge"));
		cbx_policyCode.addItem(parent.getProperty("spaceThreshold_CriticalEventOnlyAndStopBackup"));
		cbx_policyCode.addItem(parent.getProperty("spaceThreshold_CriticalEventOnlyFailIO"));
		initThresTable();
		getJPanelBottom().setVisible(false);
		pack();
		this.setLocationRelativeTo(null);
		this.setVisible(true);
	}
	SpaceThresholdDes getSpaceThreshold()
	{
		return space;
	}
	
	/**
	 * Creates the add/edit dialog on first use and reuses that one instance afterwards.
	 */
	public PoolSetThresholdDlg getPoolSetThresholdDlg() {
		if(poolSetThresholdDlg == null) {
			poolSetThresholdDlg = new PoolSetThresholdDlg(parent);
		}
		return poolSetThresholdDlg;
	}
	
	/**
	 * Returns true when any entry, odd or even, has a policy code of 4 or more; in
	 * getPolicyString's mapping these are purge, stop backup and fail IO. It needs space to be
	 * non-null, so it throws NullPointerException after showIt on a target without thresholds.
	 */
	public boolean chkShowBASPrune()
	{
		for(int i = 0 ; i < space.levType.length; i++)
		{
			if(space.policyCode[i] >= 4)
			{
				return true;
			}
		}
		return false;
	}
	/**
	 * Creates the read-only, single-selection BAS table once. Column 0 holds the row key and is
	 * shrunk to zero width, so the key stays in the model for lookups but is not visible.
	 */
	private JTable getBASTable()	{
		if (BASTable == null)
		{
			BASTable = new JTable(getDefaultTableModelBAS())
			{
				public boolean isCellEditable(int rowIndex, int columnIndex) {
					return false;
				}
				
				// Stretches the table to the viewport's height when its rows are shorter. The
				// empty area below the rows then belongs to the table and takes its background and
				// mouse clicks.
				public boolean getScrollableTracksViewportHeight(){
					Component parent = getParent();
					if (parent instanceof JViewport) {
						return parent.getHeight() > getPreferredSize().height;
					} else {
				   	    return false;
					}
				}
			};
			BASTable.getColumnModel().getColumn(0).setMinWidth(0);
			BASTable.getColumnModel().getColumn(0).setMaxWidth(0);
			BASTable.getColumnModel().getColumn(0).setPreferredWidth(0);
			BASTable.getColumnModel().getColumn(0).setWidth(0);
			BASTable.getColumnModel().getColumn(2).setMinWidth(0);
			BASTable.getColumnModel().getColumn(3).setMinWidth(0);
			BASTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			BASTable.getTableHeader().setBackground(parent.tableHeaderBackground);
			BASTable.getTableHeader().setForeground(parent.tableHeaderForeground);
			BASTable.getTableHeader().setReorderingAllowed(false);
			BASTable.setSelectionBackground(parent.selectedBackground);
			BASTable.setSelectionForeground(parent.selectedForeground);
			BASTable.setBackground(parent.tableRowBackground);
			BASTable.setForeground(parent.tableRowForeground);
			BASTable.setMinimumSize(new Dimension(200, 200));
			BASTable.setRequestFocusEnabled(true);
			BASTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
			BASTable.setCellSelectionEnabled(false);
			BASTable.setRowSelectionAllowed(true);
			
			BASTable.addMouseListener(new PoolSpaceConfigDlg_BASTable_mouseAdapter(this));
		}
		return BASTable;
	}

	/**
	 * This method initializes defaultTableModel
	 *
	 * @return javax.swing.table.DefaultTableModel
	 */
	public DefaultTableModel getDefaultTableModelBAS()
	{
		if (BASTableModel == null)
		{
			BASTableModel = new DefaultTableModel()
			{
				// Builds each cell live from the current device on every call. Only the key in
				// column 0 is stored; every other column is looked up from that key.
				public Object getValueAt(int row, int col)
				{
					// Any exception while building a cell is turned into an empty string by the
					// outer catch, for example a key whose last part is not a number.
					try
					{
						if (row == -1)
							return null;
						Vector v = null;
						try
						{
							// A row index past the data vector leaves v null, so the cell is empty
							// instead of raising an exception.
							v = (Vector) this.dataVector.elementAt(row);
						}
						catch (Exception e)
						{
						}
						if(v == null || v.size() < 1)
						{
							return null;
						}
						String basUUID = (String)v.elementAt(0);

						// The BAT uid is the last '/'-separated part of the key; for example
						// "dev/agent/123" gives 123.
						String []tempa = basUUID.split("[/]");
						BAS bas_ = parent.getCurrentDevice().realDevice.getBASForSnapshotByVVUid(Long.valueOf(tempa[tempa.length -1]));
						// When the BAS no longer exists, the row still shows its key in column 0
						// and empty text in the other columns.
						if (bas_ == null) return col==0?basUUID:"";
						switch(col)
						{
							case 0:
								return basUUID;
							case 1:
								{
									BAT bat = bas_.getOwnVV();
									return bat.getName();
								}
							case 2:
								// Shows activated and valid BATs against the global limit, for
								// example "3 / 16".
								return bas_.getCurrentActivatedAndValidBATCnt() + " / " + getGlobalMaxActBATCount();
							case 3:
								return bas_.isActive() ?"Yes":"No";
							case 4:
								{
									String str = "Not Defined";
									if(bas_.backups.size() > 0){
										int unit = 0;
										// Only the first backup schedule and its first purge entry
										// are shown.
										BackupSchedule bk = (BackupSchedule)bas_.backups.get(0);
										if(bk.purgeThres.length > 0){
											int tmpV = bk.purgeThres[0];
											// Type 0 is a time limit. purgeThres is divided by
											// 3600 for hours, turned into days when divisible by
											// 24, and into weeks when the days are divisible by 7.
											// For example, 1209600 gives 336 hours, then 14 days,
											// then 2 Week(s); 90000 gives 25 Hour(s). Values under
											// 3600 give 0, which passes both checks and shows 0
											// Week(s).
											if(bk.purgeType[0] == 0){
												unit = tmpV/3600; //hour
												String sUnit = "Hour(s)";
												if(unit%24 == 0){
													unit = unit/24; //day
													sUnit = "Day(s)";
													if(unit % 7 ==0){
														unit = unit/7; //week
														sUnit = "Week(s)";
													}
												}
												str = parent.getProperty("configDS_Snapshot_KeepInTime") + " "+unit+" "+sUnit;
											}else{
												// Any other type is a count, and the number shown is
												// purgeThres minus one, so a stored 5 displays as 4.
												str = parent.getProperty("configDS_Snapshot_KeepInSICount").replaceAll("#SICOUNT#", Integer.toString(tmpV-1));
											}
										}
									}
									return str;
								}
							default:
								return basUUID;
						}
					}catch(Exception e){ return ""; }
				}
			};
			// Starts with no rows and the colBAS headers. jbInit fills colBAS before getBASTable
			// first calls this method; with an empty colBAS, the column-width calls in getBASTable
			// would fail.
			BASTableModel.setDataVector(null, colBAS);
		}
		return BASTableModel;
	}
	/**
	 * Refills the BAS table with the BAS objects that belong to sas, skipping those marked as
	 * deleting. It uses the BASTableModel field directly, so getDefaultTableModelBAS must already
	 * have run, which jbInit arranges through getBASTable. Backup schedules are fetched from the
	 * device only for a BAS that has none yet and no BAT operation in progress. A failed fetch is
	 * logged and the row is still added, so its purge column shows "Not Defined".
	 */
	public void initRelatedBASInfo(SAS sas){
		ArrayList belongBASs = sas.getBelongBASforVirtualSnapshot();
		BASTableModel.getDataVector().clear();
		
		for(Iterator iterator = belongBASs.iterator();iterator.hasNext();)
		{
			BAS temp = (BAS)iterator.next();
			BAT bat = temp.getOwnVV();
			if(temp.deleting == true)
			{
				continue;
			}
			if(temp.backups.size() == 0 && !temp.isBATOpInProgress())
			{
				try {
					temp.backups.addAll(temp.device.getBackupSchedule(temp));
				} catch (Exception e) {
					Tool.printDebugMsg(e);
				}
			}
			// The key joins the device uid, the agent ip and the BAT uid with '/'; getValueAt and
			// BASTable_mouseClicked read only its last part.
			getDefaultTableModelBAS().addRow(new Object[]{new String( temp.device.uid + "/" + temp.device.getAgent().ip + "/" + bat.getBATUid())});
		}
	}
	/**
	 * Loads table row selectedIndex into the edit fields from entry selectedIndex*2 of space; for
	 * example, row 1 reads entry 2. The combo index is the policy code minus one, matching the
	 * item order set in showIt. The code in the hidden column decides the bottom panel: code 4
	 * fills and shows the BAS list, any other code hides it. The dialog is re-packed either way so
	 * its size follows the panel.
	 */
	public void SetSelectedThresholdIndex(int selectedIndex)
	{
		int stype = Integer.valueOf((String)this.getJTablePolicy().getValueAt(selectedIndex, 0));
		txt_levValue.setText(space.levValue[selectedIndex*2] + "");
		cbx_policyCode.setSelectedIndex(space.policyCode[selectedIndex*2]-1);
		but_remove.setEnabled(true);
		if(stype == 4)// purge policy: show the related snapshot settings
		{
			initRelatedBASInfo((SAS)basOrsas);
			getJPanelBottom().setVisible(true);
			pack();
		}
		else
		{
			getJPanelBottom().setVisible(false);
			pack();
		}
	}
	/**
	 * Clears the policy table and adds one row per pair of entries, taking the even entry of each
	 * pair; when space is null the table stays empty. A levType of 0 shows levValue divided by
	 * 2048 with integer truncation and no unit, and 1 shows the raw value with '%'. For example,
	 * 4096 with type 0 gives "2", 3000 gives "1", and 80 with type 1 gives "80%".
	 */
	void initThresTable()
	{
		((DefaultTableModel)getJTablePolicy().getModel()).setRowCount(0);
		if(space == null)
		{
			return;
		}
		for(int i = 0; i < space.levType.length; i++)
		{
			String thresarghold = (space.levType[i] == 0?space.levValue[i]/2048:space.levValue[i]) + "";
			thresarghold += space.levType[i] ==1?"%":"";
			String policyString = getPolicyString(space.policyCode[i]);
			// Odd entries are skipped here, so the second entry of each pair never has its own
			// row.
			if(i%2 == 0)
				{
			((DefaultTableModel)getJTablePolicy().getModel()).addRow(new Object[]{Integer.toString(space.policyCode[i]),policyString,thresarghold});
			}
		}
	}
	/**
	 * Maps policy codes 1 to 6 to localized names in the same order as the combo items; any other
	 * code gives an empty string.
	 */
	private String getPolicyString(int policyCode)
	{
		String policyString = "";
		switch(policyCode)
		{
			case 1://Notify Event
			{
				policyString = parent.getProperty("spaceThreshold_NotifyEventOnly");				
			}break;
			case 2://Warning Event
			{
				policyString = parent.getProperty("spaceThreshold_WarningEventOnly");			
			}break;
			case 3://Critical Event 
			{
				policyString = parent.getProperty("spaceThreshold_CriticalEventOnly");				
			}break;
			case 4://Critical Event and Exec BAS Purge
			{
				policyString = parent.getProperty("spaceThreshold_CriticalEventAndExecBASPurge");				
			}break;
			case 5://Critical Event and Stop Snapshot Backup
			{
				policyString = parent.getProperty("spaceThreshold_CriticalEventOnlyAndStopBackup");				
			}break;
			case 6://Critical Event and Fail IO Request
			{
				policyString = parent.getProperty("spaceThreshold_CriticalEventOnlyFailIO");				
			}break;
			default:
		}
		return policyString;
	}
	/**
	 * Maps levType 0 and 1 to their label texts and any other value to an empty string.
	 */
	public String getLevTypeString(int levType)
	{
		String str = "";
		if(levType == 0)
		{
			str = parent.getProperty("spaceThreshold_ButMaxMB");
		}
		else if(levType == 1)
		{
			str = parent.getProperty("spaceThreshold_ButPercentOfTotalSpace");
		}
		return str;
	}
	/**
	 * Builds the policy table headers once in the current language; setText clears this cache so
	 * the next call rebuilds it. The first header is a blank for the hidden code column.
	 */
	public Vector getColPurgePolicy(){
		if(colPurgePolicy == null){
			colPurgePolicy = new Vector();
			colPurgePolicy.add(" ");
			colPurgePolicy.add(parent.getProperty("spaceThreshold_TableHeadPolicy"));
			colPurgePolicy.add(parent.getProperty("spaceThreshold_TableHeadThreshold"));
		}
		return colPurgePolicy;
	}
	/**
	 * Re-reads every localized title, label and header from parent, so the dialog can be relabeled
	 * after it is built, then rebuilds the policy rows from space. Header values are set on the
	 * existing columns instead of recreating the table, which keeps column 0 at zero width.
	 * jPanelTab is used through its field, so getJPanelTab must have run first, as jbInit
	 * arranges.
	 */
	public void setText()
	{
		this.setTitle(parent.getProperty("dialog_title_LVThresholdList"));
		jLabel1.setText(parent.getProperty("spaceThreshold_ButThresholdLevType")+" :");
		levTypeLabel.setText(parent.getProperty("spaceThreshold_ButPercentOfTotalSpace"));
		jLabel2.setText(parent.getProperty("spaceThreshold_ButThresholdLevValue")+" :");
		jLabel3.setText(parent.getProperty("spaceThreshold_ButPolicyCode")+" :");
		groupBoxBAS.setLabel(parent.getProperty("spaceThreshold_TitleSpaceThresholdSetting"));
		this.but_cancel.setText(parent.getProperty("ButClose"));
		this.but_remove.setText(parent.getProperty("ButDel"));
		getJButton_add().setText(parent.getProperty("ButtonAdd"));
		getJButton_edit().setText(parent.getProperty("ButModify"));
		jPanelTab.setLabel(parent.getProperty("configSnapshotPanel_TitleAvailThreshold"));
		colPurgePolicy = null;
		for(int i = 0 ; i < getColPurgePolicy().size(); i++){
			getJTablePolicy().getColumnModel().getColumn(i).setHeaderValue(getColPurgePolicy().get(i));
		} 
		getJTablePolicy().getTableHeader().resizeAndRepaint();
		this.initThresTable();
		
	}
	/**
	 * Builds the whole layout once, from the constructor. The order matters: colBAS is filled
	 * before getBASTable creates its model, getJPanelTab runs before setText uses the jPanelTab
	 * field, and setText runs before the content pane is set.
	 */
	private void jbInit() throws Exception
	{
		// space is always null here, because jbInit runs only from the constructor and the field
		// has no initializer. This block therefore always runs. Besides giving space a placeholder
		// built from one-element arrays, it sets up gridBagConstraints8, which places the
		// threshold group box just below.
		if(space == null)
		{
			int[] levType = new int[1];
			int[] policyCode = new int[1];
			int[] levValue = new int[1];
			policyCode[0] = 1;
		    gridBagConstraints8.fill = GridBagConstraints.BOTH;
		    gridBagConstraints8.gridy = 0;
		    gridBagConstraints8.insets = new Insets(10, 10, 10, 10);
		    gridBagConstraints8.gridx = 0;
		    (new FlowLayout()).setAlignment(FlowLayout.RIGHT);
			(new FlowLayout()).setAlignment(FlowLayout.RIGHT);
			space = new SpaceThresholdDes(1+8,levType,policyCode, levType, levValue);
		}
		groupBoxBAS.setLayout(borderLayout1);
		jPanelThresList.setBackground(MainFrame.mainBackground);
		jPanelThresList.setLayout(new GridBagLayout());
		jPanelThresList.add(getJPanelTab(), gridBagConstraints8);
		fLayout1.setHgap(18);
		
		// Escape anywhere in the dialog acts like the Close button and only hides the dialog.
		KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
		Action escapeAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				but_cancel_actionPerformed(null);
			}
		};
		this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape, "ESCAPE");
		this.getRootPane().getActionMap().put("ESCAPE", escapeAction);
		jPanel1.setLayout(gridBagLayout1);
		txt_levValue.setColumns(15);
		jLabel4.setText("%");
		jPanel6.setLayout(borderLayout2);
		jPanel8.setLayout(new BorderLayout());
		jPanel8.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		jPanel6.add(txt_levValue, BorderLayout.CENTER);
		jPanel6.add(jLabel4,  BorderLayout.EAST);
		jPanel1.add(jLabel1,  new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(30, 30, 10, 15), 0, 0));
		jPanel1.add(levTypeLabel,   new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(30, 0, 10, 30), 0, 0));

		jPanel1.add(jLabel2,   new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 30, 10, 15), 0, 0));
		jPanel1.add(jLabel3,   new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 30, 30, 15), 0, 0));
		jPanel1.setBackground(MainFrame.mainBackground);
		// The edit form with the level type, the value and the policy combo is hidden;
		// SetSelectedThresholdIndex still fills its fields.
		jPanel1.setVisible(false);
		GridBagConstraints cn =new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 10, 30), 0, 0);
		cn.insets = new Insets(0, 0, 10, 15);
		GridBagConstraints cn2 =new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 30, 30), 0, 0);
		cn2.insets = new Insets(0, 0, 30, 15);
		jPanel1.add(jPanel6,  cn);		
		jPanel1.add(cbx_policyCode,  cn2);	
		jPanel6.setBackground(MainFrame.mainBackground);
		jPanel8.setBackground(MainFrame.mainBackground);
		jPanel8.add(jPanelThresList, BorderLayout.CENTER);
		jPanel8.add(jPanel1,  BorderLayout.SOUTH);
		but_cancel.setBackground(MainFrame.buttonColor);
		but_cancel.setPreferredSize(new Dimension(80,22));
		this.but_remove.setBackground(MainFrame.buttonColor);
		this.but_remove.setPreferredSize(new Dimension(80,22));

		but_cancel.addActionListener(new PoolSpaceConfigDlg_but_cancel_actionAdapter(this));
		but_remove.addActionListener(new PoolSpaceConfigDlg_but_removeSetting_actionAdapter(this));

	    menuItemSetBASPrune.setText(parent.getProperty("configDS_SnapShot_MenuItem_PurgePolicy"));
	    // One purge policy pane is built here and reused for every BAS; dispose releases it.
	    basPrunePane = new PurgePolicyPane(parent.getProperty("configDS_SnapShot_MenuItem_PurgePolicy"),parent);
	    colBAS.clear();
		colBAS.add(" ");
		colBAS.add(parent.getProperty("dialog_tableHeader_VVName"));
		colBAS.add(parent.getProperty("configDS_SnapShot_TableHeader_BAS_BATCount"));
		colBAS.add(parent.getProperty("configDS_SnapShot_TableHeader_BAS_Active"));
		colBAS.add(parent.getProperty("configDS_SnapShot_TableHeader_BAS_PurgePolicy"));
		menuItemSetBASPrune.addActionListener(
					new ActionListener()
					{
						// After the pane's show returns, the rows are reloaded from the SAS so the
						// purge column reflects any change.
						public void actionPerformed(ActionEvent e) {
							basPrunePane.show(selectedBAS);
							initRelatedBASInfo((SAS)basOrsas);
						}
					}
				);
		popup.add(menuItemSetBASPrune);
		jscrollPane.getViewport().setBackground(MainFrame.mainBackground);
		jscrollPane.setMinimumSize(new Dimension(200, 200));
		jscrollPane.setRequestFocusEnabled(true);
		jscrollPane.getViewport().add(getBASTable());
		groupBoxBAS.add(jscrollPane, BorderLayout.CENTER);
		groupBoxBAS.setPreferredSize(new Dimension(200, 200));
		groupBoxBAS.setBackground(MainFrame.mainBackground);
		groupBoxBAS.setFont(new Font("Dialog", 1, 12));
		setText();
		this.setResizable(false);
		setContentPane(getJPanelContent());
	}
	/**
	 * Deletes the selected threshold row. Deleting the only row asks for confirmation, and for a
	 * SAS with virtual volumes it asks a second time; with several rows it asks once. Declining
	 * any of these prompts leaves the table, space and the device unchanged.
	 */
	public void but_removeSetting_actionPerformed(ActionEvent e){
		if(jTablePolicy.getSelectedRow() == -1)
		{
			return;
		}
		if(jTablePolicy.getRowCount() == 1 ){
			if(JOptionPane.showConfirmDialog(this,parent.getProperty("spaceThreshold_Warnning_DelLastOneThresHold"),
				parent.getProperty("MessageTitleWarning_ThresholdDeletion"),JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION){
				return;
			}
			if(basOrsas instanceof SAS){
				 ArrayList sasV = ((SAS)basOrsas).getBelongVirtualVol();
				if(jTablePolicy.getRowCount() == 1 && sasV.size() > 0){
					if(JOptionPane.showConfirmDialog(this,parent.getProperty("spaceThreshold_Warn_DelLastHasDataService"),
						parent.getProperty("MessageTitleWarning_ThresholdDeletion"),JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION){
						return;
					}
				}
			}
		}else if(jTablePolicy.getRowCount() > 1){
			if(JOptionPane.showConfirmDialog(this,parent.getProperty("spaceThreshold_Warnning_DelThresHold"),
				parent.getProperty("MessageTitleWarning"),JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION){
				return;
			}	
		}
		// The progress message is made visible after the worker starts, and the worker hides it
		// again on every path.
		parent.showProgressMessage(parent.getProperty("message_setThreshold"),50);
		// run the device update in the background
		new SwingWorker()
		{
			public Object construct() {
				// The entry is removed from space before the device call; when the call throws,
				// space is read back from the controller, so the rows keep their entries.
				PoolSpaceConfigDlg.this.space.del(PoolSpaceConfigDlg.this.jTablePolicy.getSelectedRow()*2+1);
				// The odd entry of row r is deleted before entry 2r. If del closes the gap, index
				// 2r still names the pair's first entry; deleting 2r first would shift the next
				// pair's entry into 2r+1.
				PoolSpaceConfigDlg.this.space.del(PoolSpaceConfigDlg.this.jTablePolicy.getSelectedRow()*2);
				try
				{
					// The shared space object is assigned to the target and sent to its device.
					// The table row is removed only after the device call returns without an
					// exception.
					if(basOrsas instanceof BAS)
					{
						BAS bas = (BAS)basOrsas;
						bas.spaceThres = space;
						bas.device.setSpaceThreadHold(bas);						
					}
					else
					{
						SAS sas = (SAS)basOrsas;
						sas.spaceThres = space;
						sas.device.setSpaceThreadHold(sas);
					}
					parent.getProgressMessage().setVisible(false);
					JOptionPane.showMessageDialog(parent,
									   parent.getProperty("spaceThreshold_RemoveThresholdSuccessful")+"!",
										parent.getProperty("message_title_information"),
									   JOptionPane.INFORMATION_MESSAGE);
					((DefaultTableModel)PoolSpaceConfigDlg.this.jTablePolicy
								 .getModel())
						 .removeRow(PoolSpaceConfigDlg.this.jTablePolicy.getSelectedRow());
				}
				catch (Exception ex)
				{
					Tool.printDebugMsg(ex);
					ex.printStackTrace();
					((SAS)basOrsas).spaceThres = ((SAS)basOrsas).getThreshold();
					space = ((SAS)basOrsas).spaceThres.copy();
					parent.getProgressMessage().setVisible(false);
					JOptionPane.showMessageDialog(parent,
										 parent.getProperty("spaceThreshold_SetThresholdFailed")+"!",
											parent.getProperty("message_title_error"),
										 JOptionPane.ERROR_MESSAGE);
				}finally{
					parent.getProgressMessage().setVisible(false);	
				}
				return this;
			}
		}.start();
		parent.getProgressMessage().setVisible(true);
	}
	
	/**
	 * Close only hides the dialog; a later showIt reloads fresh data before showing it again.
	 */
	void but_cancel_actionPerformed(ActionEvent e)
	{
		this.setVisible(false);
	}
	/**
	 * Writes the typed number into space at spaceIndex. A non-number or an index out of range is
	 * caught, and the field is reset to the stored value only when spaceIndex is not -1.
	 */
	void txt_levValue_focusLost(FocusEvent e)
	{
		if(space == null)
		{
			return;
		}
		try
		{
			space.levValue[spaceIndex] = Integer.parseInt(txt_levValue.getText());			
		}
		catch(Exception e_)
		{
			if(spaceIndex != -1)
			{
				txt_levValue.setText(space.levValue[spaceIndex] + "");
			}
		}
	}
	/**
	 * Resolves the BAS under the mouse and, on a right click or popup trigger, shows the purge
	 * policy menu for it. Without an existing selection it does nothing. A null event treats the
	 * click as cell 0,0. The BAS is looked up from the last part of the hidden key, in the same
	 * way as getValueAt.
	 */
	void BASTable_mouseClicked(MouseEvent e)
	{
		int selectedRow = getBASTable().getSelectedRow();
		if(selectedRow == -1 || selectedRow >= getBASTable().getRowCount())
		{
			return;
		}
		int row = 0,col = 0;
		if(e != null)
		{
			row = getBASTable().rowAtPoint(new Point(e.getX(), e.getY()));
			col = getBASTable().columnAtPoint(new Point(e.getX(), e.getY()));
		}
		// Moves the selection to the clicked cell, so a right click also selects the row the menu
		// will act on.
		getBASTable().changeSelection(row,col,false, false);
		if(row >= 0 && row < getBASTable().getRowCount())
		{
			key = (String)getBASTable().getValueAt(row, 0);
			String []tempa = key.split("[/]");
			selectedBAS = parent.getCurrentDevice().realDevice.getBASForSnapshotByVVUid(Long.valueOf(tempa[tempa.length -1]));
		}
		else
		{
			selectedBAS = null;
		}
		// Falls back to the selected row's key when no BAS was found for the clicked point.
		if(selectedBAS == null && selectedRow >= 0 && selectedRow < getBASTable().getRowCount())
		{
			key = (String)getBASTable().getValueAt(selectedRow, 0);
			String []tempa = key.split("[/]");
			selectedBAS = parent.getCurrentDevice().realDevice.getBASForSnapshotByVVUid(Long.valueOf(tempa[tempa.length -1]));
		}

		if(selectedBAS == null)
		{
			return;
		}
		// The popup shows only when a BAS was resolved; a left click just updates selectedBAS.
		if(e != null && (e.isPopupTrigger() || e.getButton() == e.BUTTON3))
		{
			popup.show(getBASTable(), e.getX(), e.getY());
		}
	}
	/**
	 * Releases the purge policy pane before the dialog itself.
	 */
	public void dispose()
	{
		basPrunePane.dispose();
		super.dispose();
	}

	/**
	 * This method initializes jPanelContent
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelContent() {
		// The threshold list and the buttons fill the center. The BAS panel sits below them and is
		// visible only while a purge row is selected.
		if (jPanelContent == null) {
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.fill = GridBagConstraints.BOTH;
			gridBagConstraints1.gridy = 2;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 1;
			jPanelContent = new JPanel();
			jPanelContent.setLayout(new BorderLayout());
			jPanelContent.add(getJPanelTop(), BorderLayout.CENTER);
			jPanelContent.add(getJPanelBottom(), BorderLayout.SOUTH);
		}
		return jPanelContent;
	}

	/**
	 * This method initializes jPanelButton
	 *
	 * @return javax.swing.JToolBar
	 */
	private JToolBar getJPanelButton() {
		// A non-floating tool bar with add, edit and remove on the left and close on the right.
		if (jPanelButton == null) {
			BorderLayout borderLayout = new BorderLayout();
			jPanelButton = new JToolBar();
			jPanelButton.setFloatable(false);
			jPanelButton.setLayout(borderLayout);
			jPanelButton.setBackground(parent.mainBackground);
			jPanelButton.add(getJPanelWest(), BorderLayout.WEST);
			jPanelButton.add(getJPanelEast(), BorderLayout.EAST);
		}
		return jPanelButton;
	}

	/**
	 * This method initializes jButton_add
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getJButton_add() {
		if (jButton_add == null) {
			jButton_add = new JButton();
			jButton_add.setAction(new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					cbx_policyCode.setSelectedIndex(0);
					// Opens the shared threshold dialog with fixed starting values for the current
					// target.
					getPoolSetThresholdDlg().initialize(1,0,1,basOrsas);
					getPoolSetThresholdDlg().setVisible(true);
				}
			});
			jButton_add.setText(parent.getProperty("ButtonAdd"));
			jButton_add.setBackground(parent.buttonColor);
			jButton_add.setPreferredSize(new Dimension(80,22));
		}
		return jButton_add;
	}

	/**
	 * This method initializes jButton_edit
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getJButton_edit() {
		if (jButton_edit == null) {
			jButton_edit = new JButton();
			jButton_edit.setAction(new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					// The selected row's values come from its even entry, index sRow*2, matching
					// the rows built in initThresTable.
					int sRow = jTablePolicy.getSelectedRow();
					if(sRow == -1 )
					{
						return;
					}
					cbx_policyCode.setSelectedIndex(0);
					getPoolSetThresholdDlg().initialize(0,space.getUsedSpacePercentage(sRow*2),space.getPolicyCode(sRow*2),basOrsas);
					getPoolSetThresholdDlg().setVisible(true);
				}
			});
			jButton_edit.setText(parent.getProperty("ButModify"));
			jButton_edit.setBackground(parent.buttonColor);
			jButton_edit.setPreferredSize(new Dimension(80,22));
		}
		return jButton_edit;
	}

	/**
	 * This method initializes jPanelTop
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelTop() {
		// Stacks the threshold list and the hidden edit form (jPanel8) above the button bar.
		if (jPanelTop == null) {
			GridBagConstraints gbc2 = new GridBagConstraints();
			gbc2.gridx = -1;
			gbc2.gridy = -1;
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = -1;
			gbc.gridy = -1;
			jPanelTop = new JPanel();
			jPanelTop.setLayout(new BorderLayout());
			jPanelTop.add(jPanel8, BorderLayout.CENTER);
			jPanelTop.add(getJPanelButton(), BorderLayout.SOUTH);
		}
		return jPanelTop;
	}

	/**
	 * This method initializes jPanelBottom
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelBottom() {
		// Holds the BAS group box, which fills its cell with 10-pixel margins. showIt hides this
		// panel and SetSelectedThresholdIndex toggles it.
		if (jPanelBottom == null) {
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.ipadx = 0;
			gridBagConstraints2.gridheight = 0;
			gridBagConstraints2.gridwidth = 0;
			gridBagConstraints2.insets = new Insets(10, 10, 10, 10);
			gridBagConstraints2.weightx = 1.0;
			gridBagConstraints2.weighty = 1.0;
			gridBagConstraints2.fill = GridBagConstraints.BOTH;
			gridBagConstraints2.gridy = 0;
			jPanelBottom = new JPanel();
			jPanelBottom.setLayout(new GridBagLayout());
			jPanelBottom.setBackground(parent.mainBackground);
			jPanelBottom.add(groupBoxBAS,  gridBagConstraints2);
			
		}
		return jPanelBottom;
	}

	/**
	 * This method initializes jPanelTab
	 *
	 * @return com.borland.jbcl.control.GroupBox
	 */
	private GroupBox getJPanelTab() {
		if (jPanelTab == null) {
			jPanelTab = new GroupBox();
			jPanelTab.setLayout(new BorderLayout());
			jPanelTab.setBackground(parent.mainBackground);
			jPanelTab.setLabel(parent.getProperty("configSnapshotPanel_TitleAvailThreshold"));
			jPanelTab.setFont(new Font("Dialog", Font.BOLD, 12));
			jPanelTab.add(getJScrollPane(), BorderLayout.CENTER);
		}
		return jPanelTab;
	}

	/**
	 * This method initializes jScrollPane
	 *
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane() {
		// The fixed preferred size of 450 by 200 gives pack a stable size for the list whatever
		// the row count.
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setPreferredSize(new Dimension(450, 200));
			jScrollPane.setViewportView(getJTablePolicy());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes jTablePolicy
	 *
	 * @return javax.swing.JTable
	 */
	public JTable getJTablePolicy() {
		// Creates the read-only, single-selection policy table once, with headers from
		// getColPurgePolicy and no rows. Column 0 is shrunk to zero width; it holds the policy
		// code as a string that SetSelectedThresholdIndex parses. A left click while a row is
		// selected loads that row into the edit fields and the bottom panel; the other mouse
		// events do nothing.
		if (jTablePolicy == null) {
			jTablePolicy = new JTable(null, getColPurgePolicy()) {
				public boolean isCellEditable(int rowIndex, int columnIndex) {
					return false;
				}
				
				public boolean getScrollableTracksViewportHeight(){
					Component parent = getParent();
					if (parent instanceof JViewport) {
						return parent.getHeight() > getPreferredSize().height;
					} else {
				   	    return false;
					}
				}
			};
			jTablePolicy.addMouseListener(new MouseListener(){
				public void mouseClicked(MouseEvent e) {
					if(e.getButton()==e.BUTTON1 && jTablePolicy.getSelectedRow() != -1){
						SetSelectedThresholdIndex(jTablePolicy.getSelectedRow());
					}
				}

				public void mouseEntered(MouseEvent e) {
				}

				public void mouseExited(MouseEvent e) {	
				}

				public void mousePressed(MouseEvent e) {				
				}

				public void mouseReleased(MouseEvent e) {
				}
			});
			jTablePolicy.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			jTablePolicy.setSelectionBackground(parent.selectedBackground);
			jTablePolicy.setSelectionForeground(parent.selectedForeground);
			jTablePolicy.getColumnModel().getColumn(0).setMinWidth(0);
			jTablePolicy.getColumnModel().getColumn(0).setMaxWidth(0);
			jTablePolicy.getColumnModel().getColumn(0).setPreferredWidth(0);
			jTablePolicy.getColumnModel().getColumn(0).setWidth(0);
			jTablePolicy.getTableHeader().setReorderingAllowed(false);
		}
		return jTablePolicy;
	}

	/**
	 * This method initializes jPanelWest	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelWest() {
		// Left-aligned group for the add, edit and remove buttons, with 15-pixel gaps between
		// them.
		if (jPanelWest == null) {
			FlowLayout flowLayout1 = new FlowLayout();
			flowLayout1.setVgap(6);
			flowLayout1.setAlignment(FlowLayout.LEFT);
			flowLayout1.setHgap(15);
			jPanelWest = new JPanel();
			jPanelWest.setLayout(flowLayout1);
			jPanelWest.add(getJButton_add(), null);
			jPanelWest.add(getJButton_edit(), null);
			jPanelWest.add(but_remove, null);
			jPanelWest.setBackground(parent.mainBackground);
		}
		return jPanelWest;
	}

	/**
	 * This method initializes jPanelEast	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelEast() {
		// Right-aligned group holding only the Close button.
		if (jPanelEast == null) {
			FlowLayout flowLayout2 = new FlowLayout();
			flowLayout2.setAlignment(FlowLayout.RIGHT);
			flowLayout2.setVgap(6);
			flowLayout2.setHgap(15);
			jPanelEast = new JPanel();
			jPanelEast.setLayout(flowLayout2);
			jPanelEast.add(but_cancel, null);
			jPanelEast.setBackground(parent.mainBackground);
		}
		return jPanelEast;
	}

}
