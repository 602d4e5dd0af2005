/*
 * Shows the current device's host LUN mappings in three Swing tables: mapped LUNs, the selected
 * LUN's filters, and host WWN/IQN entries. These sit beside a volume list and a partition panel.
 * jbInit picks a layout from typeOfUse, fixes the column index maps that writers and renderers
 * share, and wires the listeners; reinit rebuilds the data by walking each channel's primary and
 * secondary SCSI IDs and their LUN arrays. Selecting a LUN row finds its DummyLun, stores it in
 * the current-selection fields that the unmap actions and list renderer read later, and refills
 * the filter table. Menu actions are dispatched by matching the item text against localized
 * property strings.
 */
package veltevan.hostlunmap;

import autoraidclass.AgentException;
import autoraidclass.EIException;
import autoraidclass.dataService.BAT;
import autoraidclass.dataService.SAS;

import com.borland.jbcl.control.GroupBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.AncestorEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.tree.DefaultMutableTreeNode;

import veltevan.DummyChannel;
import veltevan.DummyFilter;
import veltevan.DummyIscsiIQN;
import veltevan.DummyLD;
import veltevan.DummyLV;
import veltevan.DummyLun;
import veltevan.DummySAS;
import veltevan.DummySCSIID;
import veltevan.DummyWWName;
import veltevan.MainFrame;
import veltevan.SetTextCall;
import veltevan.dialog.DialogTrunkGroupCreate;
import veltevan.message.JOptionPanel;
import veltevan.partition.PartitionPanel;
import veltevan.view.LdListViewPane;
import veltevan.view.layout.PanelTitle;

import tool.SwingWorker;
import tool.Tool;

/**
 * Implements SetTextCall through setText, which reapplies every localized label, header and column
 * setup; the constructor calls it once, after the first refresh.
 */
public class HostLunPanel extends JPanel implements SetTextCall {

	/**
	 * Logical columns of the LUN table; jbInit maps them to the fixed model indexes 0 to 8 in
	 * lunTableEntryHash, in the same order as the header titles.
	 */
	public enum LunTableEntry {
		TOOLICON, CHNNAEL_ID,SCSI_ID ,LUN_ID,VOLUME_ID,PARTITION_INDEX,SIZE,RAID_LEVEL,IS_FILTER
	}
	/**
	 * Logical columns of the filter table; their model indexes depend on isSupportNewFilter, and
	 * ACTUAL_LUN gets an index only when that flag is set, so looking it up otherwise yields null.
	 */
	public enum FilterTableEntry{
		TOOLICON,VOLUME_ID,PARTITION_INDEX,SNAPSHOT_ID,GROUP_NAME,HOST_ID,HOST_MASK,FILTER_TYPE,ACCESS_MODE,ACTUAL_LUN
	}
  NaviTreeSelectionListener treeListener;
  BorderLayout borderLayoutThis = new BorderLayout();
  DefaultTableModel tableModel = new DefaultTableModel();
  JSplitPane jSplitPaneLun_FilterWWN = new JSplitPane();
  /**
   * Models built in jbInit from the header arrays with no rows; wwnametableModels backs WWNTable
   * only when the device lacks iSCSI IQN support, otherwise WWNTable shows the device's own
   * tabmodIscsiInit.
   */
  DefaultTableModel LUNtableModels;
  DefaultTableModel FiltertableModels;
  DefaultTableModel wwnametableModels;
  JScrollPane jScrollPaneLun = new JScrollPane();
  JSplitPane jSplitPaneFilterWWN = new JSplitPane();
  JScrollPane jScrollPaneFilter = new JScrollPane();
  public JTable HostLunTable;
  public JTable HostLunFilterTable;
  public JTable WWNTable;
  JScrollPane jScrollPaneWWN = new JScrollPane();
  /**
   * One popup is shared by all three tables; each click handler rewrites the five items' texts and
   * visibility before showing it, so what an item does depends on the table last clicked.
   */
  JPopupMenu jPopupMenu1 = new JPopupMenu();
  JMenuItem jMenuItem1 = new JMenuItem();
  JMenuItem jMenuItem2 = new JMenuItem();
  JMenuItem jMenuItem3 = new JMenuItem();
  JMenuItem jMenuItem4 = new JMenuItem();
  JMenuItem jMenuItem5 = new JMenuItem();
  JPanel jPanelLun_FilterWWN = new JPanel();
  /**
   * Dialog behind every map, filter, WWN and IQN action; add_actionPerformed configures and shows
   * it, and the filter click handler fills its alias combo box.
   */
  public LunMapFrame lunframe;
  GroupBox groupBoxHostLun = new GroupBox();
  GroupBox groupBoxFilter = new GroupBox();
  GroupBox groupBoxWWN = new GroupBox();

  /**
   * Current selection: set by reinit and by both table selection listeners when a LUN is found,
   * read by the unmap actions and by MyCellRenderer; remove_actionPerformed also reassigns
   * dummyscsiid just before unmapping.
   */
  DummyChannel dummyhostchannelid = null;
  public DummySCSIID dummyscsiid = null;
  DummyLun dummylun = null;
  public PartitionPanel partitionpanel ;
  public LdListViewPane ldView ;

  BorderLayout borderLayoutLun_FilterWWN = new BorderLayout();
  MyCellRenderer cellRenderer = new MyCellRenderer();

  JPanel jPanelFilter_WWN = new JPanel();
  BorderLayout borderLayoutFilter_WWN = new BorderLayout();

  PanelTitle panTitle     ;
  PanelTitle panTitle2    ;

  JPanel     jPanelTitle_LDPartition = new JPanel();
  BorderLayout borderLayoutLDPartition = new BorderLayout();
  JPanel     jPanelLD_Partition  = new JPanel();

  BorderLayout borderLayoutGroupBoxLun = new BorderLayout();
  BorderLayout borderLayoutGroupBoxFilter = new BorderLayout();
  BorderLayout borderLayoutWWN = new BorderLayout();
  FlowLayout flowLayoutLD_Partition = new FlowLayout();
  /**
   * Shared by the icon, snapshot, filter type and access mode columns; it decides by comparing
   * column indexes with filterTableEntryHash, and TOOLICON is index 0 in every map, so column 0 of
   * each table gets the list icon.
   */
  MyRenderer toolIconRender = new MyRenderer();
  DefaultMutableTreeNode rootNode;
  MainFrame parent;
  JOptionPanel msg;
  SelectionListener listenerLun;
  SelectionListener listenerLunFilter;
  SelectionListener listenerWwn;

	/**
	 * Layout selectors compared in jbInit; initTypeOfUse assigns only TYPE_nnn, TYPE_nnF, TYPE_Inn
	 * or TYPE_InF, and any value below TYPE_Inn gets the WWN group label rather than the IQN one.
	 */
	static final int TYPE_nnn = 0;
	static final int TYPE_nnF = 1;
	static final int TYPE_nSn = 2;
	static final int TYPE_nSF = 3;
	static final int TYPE_Inn = 4;
	static final int TYPE_InF = 5;
	static final int TYPE_ISn = 6;
	static final int TYPE_ISF = 7;
	/**
	 * Stays -1 until initTypeOfUse runs as the first step of jbInit.
	 */
	public int typeOfUse=-1;      // Describes type of LUN Mapping
  /**
   * Map each logical column to its model index; both are filled in jbInit before any table is
   * built, and the cell writers, renderers and column setup look indexes up here, so a column
   * order change must be made here and in the header arrays together.
   */
  HashMap<LunTableEntry,Integer> lunTableEntryHash=new HashMap<LunTableEntry, Integer>();
  HashMap<FilterTableEntry,Integer> filterTableEntryHash=new HashMap<FilterTableEntry, Integer>();
  
  /**
   * Builds the layout, reloads the data through refresh and applies localized text, in that order,
   * because setText works on the tables and models jbInit creates; any exception is logged and
   * swallowed, so the panel is returned even when only partly built.
   */
  public HostLunPanel(MainFrame parent) {
    this.parent = parent;
    msg=this.parent.msg;
    try {
      jbInit();
      refresh();
      setText();
    }
    catch (Exception e) {
    	Tool.printDebugMsg(e);
      e.printStackTrace();
    }
  }

/**
 * Updates LUNS mapping
 */
  public void updateLunTable() {
    // Rows are written from index 0 up, reusing existing rows; each mapped LUN grows the model by
    // one row and the final setRowCount(i) trims the rest. Example: with 3 old rows and 2 mapped
    // LUNs the count goes to 4, then 5, then is cut to 2, leaving rows 0 and 1 with the new data.
    DefaultTableModel model = (DefaultTableModel) HostLunTable.getModel();
    int i=0;
	// Walks each channel's primary SCSI IDs, then its secondary ones, and their LUNs in number
	// order, so row order follows that walk; reinit uses the same order to pick the first mapped
	// LUN.
	for (Map.Entry<Integer, DummyChannel> e : parent.getCurrentDevice().HCs.entrySet()) {
		DummyChannel c = (DummyChannel) e.getValue();
		DummySCSIID d;
		// Channels with no SCSI IDs on either side add no rows.
		if ( !( c.pscsiid.isEmpty() && c.sscsiid.isEmpty() ) ) {
			// Both value collections are copied to arrays so one index j can run over primary and
			// then secondary IDs: with 2 primary and 1 secondary, j 0 and 1 read dm, and j 2 reads
			// dm1[2 - 2], the first secondary.
			DummySCSIID dm[]=new DummySCSIID[c.pscsiid.size()];
			DummySCSIID dm1[]=new DummySCSIID[c.sscsiid.size()];
			c.pscsiid.values().toArray(dm);
			c.sscsiid.values().toArray(dm1);
			for (int j=0;j<c.pscsiid.size()+c.sscsiid.size();j++) {
				if(j<c.pscsiid.size()){
					d=dm[j];
				}
				else
				{
					d=dm1[j-c.pscsiid.size()];
				}
				// LUN numbers lowlun to maxlun, inclusive, index dummylun directly, so the array
				// must reach index maxlun.
				for(int x=d.lowlun;x<=d.maxlun;x++){
					DummyLun lun = d.dummylun[x];
					// Only mapped LUNs get a row; channel, SCSI ID and LUN are stored as decimal
					// strings so the selection listeners and unmap code can parse them back with
					// Integer.parseInt.
					if(lun.mapped)
					{
						model.setRowCount(model.getRowCount() + 1);
						model.setValueAt("",i,lunTableEntryHash.get(LunTableEntry.TOOLICON));
						model.setValueAt(Integer.toString(c.getChannelPhysicalNum()),i,lunTableEntryHash.get(LunTableEntry.CHNNAEL_ID));
						model.setValueAt(Integer.toString(d.scsiid),i,lunTableEntryHash.get(LunTableEntry.SCSI_ID));
						model.setValueAt(Integer.toString(lun.lunno),i,lunTableEntryHash.get(LunTableEntry.LUN_ID));
						// The volume source is chosen in order: the logical drive id if nonzero,
						// then the logical volume id, then a wildcard filter's BAT; an extended
						// LUN gets a blank volume id in the first two cases.
						if(lun.logicalDriveID!=0)
						{
							DummyLD ld = parent.getCurrentDevice().getLd(lun.logicalDriveID);
							if(!lun.extended)
							{
								model.setValueAt(ld.getIdString(),i,lunTableEntryHash.get(LunTableEntry.VOLUME_ID));
							}
							else
							{
								model.setValueAt(" ",i,lunTableEntryHash.get(LunTableEntry.VOLUME_ID));
							}
							// The RAID level lands in a column that jbInit collapses to zero
							// width, so it is kept in the model without being seen.
							model.setValueAt(DummyLD.getRaidLvString(lun.raidlvl),i,lunTableEntryHash.get(LunTableEntry.RAID_LEVEL));
						}
						else 
							if(lun.logicalVolumeID!=0)
							{
								DummyLV lv = parent.getCurrentDevice().getLv(lun.logicalVolumeID);
								if(!lun.extended)
								{
									model.setValueAt(lv.getIdString(),i,lunTableEntryHash.get(LunTableEntry.VOLUME_ID));
								}
								else
								{
									model.setValueAt(" ",i,lunTableEntryHash.get(LunTableEntry.VOLUME_ID));
								}
								model.setValueAt(" ",i,lunTableEntryHash.get(LunTableEntry.RAID_LEVEL));
							}
							else
								if(lun.isWildcardMapped()){
									// Takes wildcard filters in list order; a virtual-snapshot BAT
									// writes its own id and blanks the other cells but the loop
									// goes on, so a later filter can overwrite them, while any
									// other BAT writes its owning SAS id, virtual partition number
									// and size and ends the loop.
									for(DummyFilter filter : lun.Filters){
										if(filter.isWildcard()){
											BAT bat = parent.getCurrentDevice().realDevice.getBATObject(filter.snapshotLVolId);
											if(bat != null){
												if(bat.isVirtualSnapshot()){
													model.setValueAt(bat.getBATIdString(),i,lunTableEntryHash.get(LunTableEntry.VOLUME_ID));
													model.setValueAt(" ",i,lunTableEntryHash.get(LunTableEntry.PARTITION_INDEX));
													model.setValueAt(" ",i,lunTableEntryHash.get(LunTableEntry.SIZE));
													model.setValueAt(" ",i,lunTableEntryHash.get(LunTableEntry.RAID_LEVEL));
												}
												else{
													SAS sas = bat.getOwnSAS();
													model.setValueAt(sas.getSASIdString(),i,lunTableEntryHash.get(LunTableEntry.VOLUME_ID));
													model.setValueAt(sas.getVirtualPartitionNumber(bat),i,lunTableEntryHash.get(LunTableEntry.PARTITION_INDEX));
													model.setValueAt(Tool.getSizeUnitString(bat.getSize()),i,lunTableEntryHash.get(LunTableEntry.SIZE));
													model.setValueAt(" ",i,lunTableEntryHash.get(LunTableEntry.RAID_LEVEL));
													break;
												}
											}
										}
									}
								}
						// A nonnegative partition number overrides the partition index and size
						// set above; the size is formatted with its unit by
						// Tool.getSizeUnitString.
						if(lun.partitionno>= 0)
						{
							model.setValueAt(Integer.toString(lun.partitionno),i,lunTableEntryHash.get(LunTableEntry.PARTITION_INDEX));
							model.setValueAt(Tool.getSizeUnitString(lun.size),i,lunTableEntryHash.get(LunTableEntry.SIZE));
						}
						// IS_FILTER is "Y" only for an extended LUN that is not wildcard mapped,
						// and its volume cells are blanked because its targets appear in the
						// filter table; the menus and the filter click handler test this text.
						if(lun.extended) {
							if(lun.isWildcardMapped()){
								model.setValueAt("N",i,lunTableEntryHash.get(LunTableEntry.IS_FILTER));
							}
							else{
								model.setValueAt("Y",i,lunTableEntryHash.get(LunTableEntry.IS_FILTER));
								model.setValueAt(" ",i,lunTableEntryHash.get(LunTableEntry.VOLUME_ID));
								model.setValueAt(" ",i,lunTableEntryHash.get(LunTableEntry.PARTITION_INDEX));
								model.setValueAt(" ",i,lunTableEntryHash.get(LunTableEntry.SIZE));
								model.setValueAt(" ",i,lunTableEntryHash.get(LunTableEntry.RAID_LEVEL));
							}
						}
						else {
							model.setValueAt("N",i,lunTableEntryHash.get(LunTableEntry.IS_FILTER));
						}
						model.fireTableRowsUpdated(i,i);
						i++;
					}
				}
			}			
		}  		
	}
    // Drops rows left over from an earlier, longer listing.
    model.setRowCount(i);
  }

  public void updateFilterTable(DummyLun lun) {
	    // Fills the filter table for one LUN; a null LUN leaves the table empty, which is how
	    // selecting a row that matches no LUN clears it.
	    DefaultTableModel model = (DefaultTableModel) HostLunFilterTable.getModel();
	    for(int i=0;i<model.getRowCount();i++){
	    	model.removeRow(i);
	    }
	    model.setRowCount(0);
	    if(lun == null){
	    	return;
	    }
	    DummyFilter filter;
	    for (int ff=0; ff < lun.Filters.size(); ff++) {
	      filter = lun.Filters.get(ff);
	      // Wildcard filters are shown in the LUN table's own row instead and get no filter row.
	      if(filter.isWildcard()) continue;
	      model.setRowCount(model.getRowCount() + 1);
	      int kk = model.getRowCount() - 1;
	      // Cells are written at the next row kk. The selection listener, the unmap code
	      // and MyCellRenderer all read lun.Filters by the filter table's row number, so the two
	      // indexes must stay aligned.
	      model.setValueAt("",kk,filterTableEntryHash.get(FilterTableEntry.TOOLICON));
	      model.setValueAt("",kk,filterTableEntryHash.get(FilterTableEntry.SNAPSHOT_ID));
	      // The volume cell comes from the logical drive id as uppercase hex with its partition
	      // (id 6699 shows as 1A2B), else the logical volume id, else the snapshot BAT: a virtual
	      // volume shows its owning SAS and virtual partition, any other BAT puts its id in the
	      // snapshot column, which MyRenderer marks with an icon.
	      if(filter.logicalDriveId!=0)
	      {	      	
	    	model.setValueAt(Integer.toHexString(filter.logicalDriveId).toUpperCase(),kk,filterTableEntryHash.get(FilterTableEntry.VOLUME_ID));
	    	model.setValueAt(Integer.toString(filter.partitionNo),kk,filterTableEntryHash.get(FilterTableEntry.PARTITION_INDEX));
	      }
	      else
	        if(filter.logicalVolumeId!=0)
			{
	          model.setValueAt(Integer.toHexString(filter.logicalVolumeId).toUpperCase(),kk,filterTableEntryHash.get(FilterTableEntry.VOLUME_ID));
			}
	        else
	        	if(filter.snapshotLVolId!=0){
	        		BAT bat;
	        		bat = parent.getCurrentDevice().realDevice.getBATObject(filter.snapshotLVolId);
	        		if(bat != null){
	        			if(bat.isVirtualVolume()){
	        				SAS sas = bat.getOwnSAS();
	        				model.setValueAt(sas.getSASIdString(),kk,filterTableEntryHash.get(FilterTableEntry.VOLUME_ID));
	        				model.setValueAt(sas.getVirtualPartitionNumber(bat),kk,filterTableEntryHash.get(FilterTableEntry.PARTITION_INDEX));
	        			}
	        			else{
			        		model.setValueAt(Long.toHexString(filter.snapshotLVolId).toUpperCase(),kk,filterTableEntryHash.get(FilterTableEntry.SNAPSHOT_ID));
	        			}
	        		}
	        	}
	      // Group name and host mask are filled only for channels where
	      // isPhysicalChannelNumFibreSCSISAS is true; otherwise they stay empty, and
	      // IQNFilterRenderer takes an empty mask as the sign to show the host id as an IQN alias.
	      if(parent.getCurrentDevice().realDevice.isPhysicalChannelNumFibreSCSISAS(lun.channelId))
	    	  model.setValueAt(filter.groupname,kk,filterTableEntryHash.get(FilterTableEntry.GROUP_NAME));
	      else
	    	  model.setValueAt("",kk,filterTableEntryHash.get(FilterTableEntry.GROUP_NAME));
	      // Looks the filter's host id up in the device WWN list; a match shows "hostid (wwname)",
	      // and i equal to the list size after the loop means no match, so the bare id is written.
	      // The filter click handler treats a "(" in this text as a host that already has an
	      // alias.
	      int i=0;
		  for(i=0;i<parent.getCurrentDevice().WNs.size();i++) {
		        DummyWWName wwn = parent.getCurrentDevice().WNs.get(i);
		        if(wwn.hostid.equals(filter.hostid)) {
		        	model.setValueAt(filter.hostid+" ("+wwn.wwname+")",kk,filterTableEntryHash.get(FilterTableEntry.HOST_ID));
		        	break;
		        }
		   }
		  if(i==parent.getCurrentDevice().WNs.size())
			model.setValueAt(filter.hostid,kk,filterTableEntryHash.get(FilterTableEntry.HOST_ID));
		   if(parent.getCurrentDevice().realDevice.isPhysicalChannelNumFibreSCSISAS(lun.channelId))
			  model.setValueAt(filter.hostidmask,kk,filterTableEntryHash.get(FilterTableEntry.HOST_MASK));
		   else
			  model.setValueAt("",kk,filterTableEntryHash.get(FilterTableEntry.HOST_MASK));
		  // Stored as decimal strings; MyRenderer turns 0 into the Include or ReadWrite label and
		  // any other number into Exclude or ReadOnly.
		  model.setValueAt(Integer.toString(filter.filtertype),kk,filterTableEntryHash.get(FilterTableEntry.FILTER_TYPE));
		  model.setValueAt(Integer.toString(filter.accessmode),kk,filterTableEntryHash.get(FilterTableEntry.ACCESS_MODE));
		  // Written only with isSupportNewFilter, the one case where the ACTUAL_LUN column exists.
		  if(parent.getCurrentDevice().realDevice.isSupportNewFilter)
			  model.setValueAt(filter.actualLun,kk,filterTableEntryHash.get(FilterTableEntry.ACTUAL_LUN));
	      model.fireTableRowsUpdated(kk,kk);
	    }
	    model.fireTableDataChanged();
	  }

  /**
   * Two layouts: without iSCSI channels the rows hold icon, WWN alias and host id; with them, one
   * row per IQN and then, when isFibreSCSISAS holds, one row per WWN with blank iSCSI cells. Rows
   * below IQNs.size() are IQNs, so callers subtract that count to get a WWN index: with 3 IQNs,
   * row 4 is WNs entry 1.
   */
  public void updateWwnameTable() {
	int index;
    if(!parent.getCurrentDevice().hasIscsiChl()) {
      DefaultTableModel model = (DefaultTableModel) WWNTable.getModel();
  	  DummyWWName wwn;
      // Removes from the last row down so the indexes of rows still to remove do not shift.
      for(index = model.getRowCount() - 1; index >= 0; index--)
         model.removeRow(index);
      model.setRowCount(0);
      for (int i=0; i < parent.getCurrentDevice().WNs.size(); i++) {
        wwn = parent.getCurrentDevice().WNs.get(i);
        model.setRowCount(model.getRowCount() + 1);
        model.setValueAt("",i,0);
        model.setValueAt(wwn.wwname,i,1);
        model.setValueAt(wwn.hostid,i,2);
      }

      model.fireTableDataChanged();
    }
    else{
      DefaultTableModel model = (DefaultTableModel) WWNTable.getModel();
      DummyIscsiIQN iqn;
      for (index = model.getRowCount() - 1; index >= 0; index--)
    	  model.removeRow(index);
      model.setRowCount(0);
      for (int i = 0; i < parent.getCurrentDevice().IQNs.size(); i++) {
    	  
          iqn = (DummyIscsiIQN) parent.getCurrentDevice().IQNs.get(i);

          model.setRowCount(model.getRowCount() + 1);
          // The IQN object itself sits in column 0, where remove_actionPerformed reads it back to
          // delete that initiator.
          model.setValueAt(iqn,i,0);
          model.setValueAt(iqn.getAliasName(),i,1);
          model.setValueAt(iqn.getHostIQN(),i,2);
          model.setValueAt(iqn.getUserName(),i,3);
          model.setValueAt(iqn.getUserPassword(),i,4);
          model.setValueAt(iqn.getTargetName(),i,5);
          model.setValueAt(iqn.getTargetPassword(),i,6);
          model.setValueAt(iqn.getIp(),i,7);
          model.setValueAt(iqn.getNetMask(),i,8);
      }
      if(parent.getCurrentDevice().realDevice.isFibreSCSISAS()){
          for (int i = 0; i < parent.getCurrentDevice().WNs.size(); i++) {
        	  
      		  DummyWWName wwn = parent.getCurrentDevice().WNs.get(i);
      		  
      		  // nextRow is read from the model each time because these WWN rows follow the IQN
      		  // rows and cannot use index i.
      		  int nextRow=model.getRowCount();
    		  model.setRowCount(nextRow + 1);
      		  model.setValueAt("",nextRow,0);
      		  model.setValueAt(wwn.wwname,nextRow,1);
      		  model.setValueAt(wwn.hostid,nextRow,2);
      		  model.setValueAt("",nextRow,3);
      		  model.setValueAt("",nextRow,4);
      		  model.setValueAt("",nextRow,5);
      		  model.setValueAt("",nextRow,6);
      		  model.setValueAt("",nextRow,7);
      		  model.setValueAt("",nextRow,8);
      	  }
      }
      model.fireTableDataChanged();
    }
  }


  // called at start.
  public void reinit() {
	// Finds the first mapped LUN in the same walk order as updateLunTable and makes it the current
	// selection; lun is set back to null after each unmapped LUN, so a walk that finds nothing
	// ends with null, and the non-null checks carry the break out through all three loops.
	DummySCSIID d;
    DummyLun lun=null;
	for (Map.Entry<Integer, DummyChannel> e : parent.getCurrentDevice().HCs.entrySet()) {
		DummyChannel c = (DummyChannel) e.getValue();
		if ( !( c.pscsiid.isEmpty() && c.sscsiid.isEmpty() ) ) {
			DummySCSIID dm[]=new DummySCSIID[c.pscsiid.size()];
			DummySCSIID dm1[]=new DummySCSIID[c.sscsiid.size()];
			c.pscsiid.values().toArray(dm);
			c.sscsiid.values().toArray(dm1);
			for (int j=0;j<c.pscsiid.size()+c.sscsiid.size();j++) {
				if(j<c.pscsiid.size()){
					d=dm[j];
				}
				else
				{
					d=dm1[j-c.pscsiid.size()];
				}
				for(int x=d.lowlun;x<=d.maxlun;x++){
					lun = d.dummylun[x];
					if(lun.mapped)
					{
						dummyhostchannelid = c;
						dummyscsiid = d;
						dummylun = lun;
						// Only an extended LUN enables the filter table; jbInit leaves it disabled
						// otherwise.
						if (lun.extended) {
							HostLunFilterTable.setEnabled(true);
						}
						break;
					}
					lun = null;
				}
				if(lun != null) break;
			}	
        }
		if(lun != null) break;
	}
    // Called even with null so filter rows from an earlier LUN are cleared when no LUN is mapped.
    updateFilterTable(lun);
    if(lun != null) {
      updateLdLabelPanel(lun);
    }
  
    updateLunTable();
    updateWwnameTable();
    // Selects row 0 only once the panel can be shown and has rows; that selection fires the table
    // listeners, which redo the filter table and volume panel for that row.
    if(isDisplayable() && HostLunTable.getRowCount() > 0) {
      HostLunTable.changeSelection(0,0,false, false);
      parent.mnuCmd.setVisible(true);
    }
  }

 /**
  * Reloads all data, then shows the partition panel only if the volume list still holds a selected
  * object, and resets the panel's modifiable mode to 0.
  */
 public void refresh(){
   reinit();
   if(ldView.getSelectedObj() != null){
	   partitionpanel.setVisible(true);
   }
   else{
	   partitionpanel.setVisible(false);
   }
   partitionpanel.setModifiable(0);
 }

  //select lun.
  void updateLdLabelPanel(DummyLun l) {
    // Clears the list selection so only this LUN's volume ends up marked; for LUNs mapped to a
    // drive or volume the highlight comes from MyCellRenderer through dummylun rather than from
    // here.
    ldView.unSelectLdLv();
    repaint();
    partitionpanel.setModifiable(0);
    // For a wildcard-mapped LUN, every filter whose snapshotLVolId is not -1 and whose BAT is a
    // virtual volume selects its owning SAS and that partition; with several such filters the last
    // one wins.
    if(l.isWildcardMapped()){
	  DummyFilter filter;
      for (int k=0; k < l.Filters.size(); k++) {
        filter = l.Filters.get(k);
        if(filter.snapshotLVolId != -1){
			BAT bat = parent.getCurrentDevice().realDevice.getBATObject(filter.snapshotLVolId);
    		if(bat != null){
    			if(bat.isVirtualVolume()){
    				SAS sas = bat.getOwnSAS();
    				DummySAS dSas = parent.getCurrentDevice().getSAS(sas.getSASUid());
    			    ldView.setSelectedLdLv(dSas);
    				int index = bat.getOwnSAS().getVirtualPartitionNumber(bat);
    				partitionpanel.setVisible(true);
    				partitionpanel.setPartition(dSas);
    				partitionpanel.setSelectedIndex(index);
    			}
            }
        }
	  }
    }
    else{
    	// Ids summing to 0, such as both being 0, mean no drive or volume is mapped, so the
    	// partition panel is hidden.
    	if((l.logicalDriveID + l.logicalVolumeID) == 0){
	        partitionpanel.setVisible(false);
	        return;
    	}
    }

  }
  //select lun filter
  void updateLdLabelPanel(DummyFilter f){
	  // Same selection logic for a single filter row; the partition index is reset to 0 first so a
	  // filter without a virtual volume does not keep the previous LUN's index.
	  ldView.unSelectLdLv();
	  partitionpanel.setSelectedIndex(0);
	  partitionpanel.setModifiable(0);
	  repaint();
	  if(f.snapshotLVolId != -1){
		BAT bat = parent.getCurrentDevice().realDevice.getBATObject(f.snapshotLVolId);
		if(bat != null){
			if(bat.isVirtualVolume()){
				SAS sas = bat.getOwnSAS();
				DummySAS dSas = parent.getCurrentDevice().getSAS(sas.getSASUid());
				int index = bat.getOwnSAS().getVirtualPartitionNumber(bat);
			    ldView.setSelectedLdLv(dSas);
				partitionpanel.setVisible(true);
				partitionpanel.setPartition(dSas);
				partitionpanel.setSelectedIndex(index);
			}
        }
	  }
	  else{
		  // A filter without a drive or volume id hides the partition panel and skips the final
		  // repaint.
		  if((f.logicalDriveId + f.logicalVolumeId) == 0){
		        partitionpanel.setVisible(false);
		        return;
		    }
	  }
	  
	  repaint();
  }

  /**
   * Maps two device flags to one of four layout values: IQN support chooses TYPE_Inn or TYPE_InF
   * over TYPE_nnn or TYPE_nnF, and a shown filter panel chooses the F variant of each pair.
   */
  private void initTypeOfUse(){
	  if(!parent.getCurrentDevice().realDevice.supportIscsiIQN()){
		  if(!parent.getCurrentDevice().showFilterPanel()){
			  typeOfUse=TYPE_nnn;
		  }
		  else{
			  typeOfUse=TYPE_nnF;
		  }
	  }
	  else{
	      if(!parent.getCurrentDevice().showFilterPanel()){
	    	typeOfUse=TYPE_Inn;
		  }
		  else{
			typeOfUse=TYPE_InF;
		  }
	  }
  }
  
  void jbInit() throws Exception {
	// Must run first because the group label and layout choices further down read typeOfUse.
	initTypeOfUse();
    // The dialog and partition panel are created before the tables because reinit, called below,
    // already updates the partition panel.
    lunframe = new LunMapFrame(this,this.parent);
    partitionpanel = new PartitionPanel(this.parent);
    partitionpanel.setSelectedIndex(0);
    partitionpanel.setModifiable(0);
    // Localized header titles; their order must match the indexes put into the two maps below.
    String[] title={
    		" ",
    		this.parent.getProperty("hostLunMapTableHeader_ChannelID"),
    		this.parent.getProperty("hostLunMapTableHeader_ScsiID"),
    		this.parent.getProperty("hostLunMapTableHeader_Lun"),
    		this.parent.getProperty("hostLunMapTableHeader_LdLvID"),
            this.parent.getProperty("hostLunMapTableHeader_PartitionIndex"),
            this.parent.getProperty("hostLunMapTableHeader_PartitionSizeWithoutUnit"),
            this.parent.getProperty("hostLunMapTableHeader_RaidLevel"),
            this.parent.getProperty("hostLunMapTableHeader_ExtendedFilter")};
    	String[] title2={     " ",
        this.parent.getProperty("hostLunMapTableHeader_LdLvID"),
        this.parent.getProperty("hostLunMapTableHeader_PartitionIndex"),
        this.parent.getProperty("configSnapshot_LunFilterLogicalVolId"),		
        this.parent.getProperty("hostLunMapTableHeader_GroupName"),
        this.parent.getProperty("hostLunMapTableHeader_HostID"),
        this.parent.getProperty("hostLunMapTableHeader_IdMask"),
        this.parent.getProperty("hostLunMapTableHeader_FilterType"),
        this.parent.getProperty("hostLunMapTableHeader_AccessMode")};
    	// Header set used when isSupportNewFilter holds; setText later rebuilds the filter headers
    	// in map order.
    	String[] title2_1={
		        " ",
		        this.parent.getProperty("hostLunMapTableHeader_LdLvID"),
		        this.parent.getProperty("hostLunMapTableHeader_ActualLun"),
		        this.parent.getProperty("hostLunMapTableHeader_PartitionIndex"),
		        this.parent.getProperty("configSnapshot_LunFilterLogicalVolId"),
		        this.parent.getProperty("hostLunMapTableHeader_GroupName"),
		        this.parent.getProperty("hostLunMapTableHeader_HostID"),
		        this.parent.getProperty("hostLunMapTableHeader_IdMask"),
		        this.parent.getProperty("hostLunMapTableHeader_FilterType"),
		        this.parent.getProperty("hostLunMapTableHeader_AccessMode")};
	    String title3[]={    " ",
        this.parent.getProperty("hostLunMapTableHeader_WWNaliasName"),
        this.parent.getProperty("hostLunMapTableHeader_HostID")   ,
    };
	// LUN columns keep fixed indexes; updateLunTable, both selection listeners and the menu code
	// all read cells through these entries.
	lunTableEntryHash.put(LunTableEntry.TOOLICON	,0);
	lunTableEntryHash.put(LunTableEntry.CHNNAEL_ID	,1);
	lunTableEntryHash.put(LunTableEntry.SCSI_ID		,2);
	lunTableEntryHash.put(LunTableEntry.LUN_ID		,3);
	lunTableEntryHash.put(LunTableEntry.VOLUME_ID	,4);
	lunTableEntryHash.put(LunTableEntry.PARTITION_INDEX,5);
	lunTableEntryHash.put(LunTableEntry.SIZE		,6);
	lunTableEntryHash.put(LunTableEntry.RAID_LEVEL	,7);
	lunTableEntryHash.put(LunTableEntry.IS_FILTER	,8);
	// With new filter support, ACTUAL_LUN takes index 1 and every later filter column shifts up by
	// one, so ACCESS_MODE lands at 9 instead of 8.
	if(parent.getCurrentDevice().realDevice.isSupportNewFilter)
	{
		filterTableEntryHash.put(FilterTableEntry.TOOLICON	,0);
		filterTableEntryHash.put(FilterTableEntry.ACTUAL_LUN,1);
		filterTableEntryHash.put(FilterTableEntry.VOLUME_ID,2);
		filterTableEntryHash.put(FilterTableEntry.PARTITION_INDEX,3);
		filterTableEntryHash.put(FilterTableEntry.SNAPSHOT_ID,4);
		filterTableEntryHash.put(FilterTableEntry.GROUP_NAME,5);
		filterTableEntryHash.put(FilterTableEntry.HOST_ID,6);
		filterTableEntryHash.put(FilterTableEntry.HOST_MASK,7);
		filterTableEntryHash.put(FilterTableEntry.FILTER_TYPE,8);
		filterTableEntryHash.put(FilterTableEntry.ACCESS_MODE,9);
		title2=title2_1;
	}
	else
	{
		filterTableEntryHash.put(FilterTableEntry.TOOLICON	,0);
		filterTableEntryHash.put(FilterTableEntry.VOLUME_ID,1);
		filterTableEntryHash.put(FilterTableEntry.PARTITION_INDEX,2);
		filterTableEntryHash.put(FilterTableEntry.SNAPSHOT_ID,3);
		filterTableEntryHash.put(FilterTableEntry.GROUP_NAME,4);
		filterTableEntryHash.put(FilterTableEntry.HOST_ID,5);
		filterTableEntryHash.put(FilterTableEntry.HOST_MASK,6);
		filterTableEntryHash.put(FilterTableEntry.FILTER_TYPE,7);
		filterTableEntryHash.put(FilterTableEntry.ACCESS_MODE,8);
	}
	
	LUNtableModels = new DefaultTableModel(title, 0);
    FiltertableModels = new DefaultTableModel(title2, 0);
    wwnametableModels = new DefaultTableModel(title3, 0);

    // Cells are read-only; the header tooltip shows the model column name under the pointer, and
    // the view index can be used as the model index because column reordering is turned off
    // further down.
    HostLunTable = new JTable(LUNtableModels) {
         public boolean isCellEditable(int nRow, int nCol) {
           return false;
         }
         protected JTableHeader createDefaultTableHeader() {
           return new JTableHeader(columnModel) { //override
             public String getToolTipText(MouseEvent e) {
               Point p = e.getPoint();

               int index = columnModel.getColumnIndexAtX(p.x);

               return getTable().getModel().getColumnName(index);
             }
           };
         }
       };

    HostLunFilterTable = new JTable(FiltertableModels) {
      public boolean isCellEditable(int nRow, int nCol) {
         return false;
      }
      protected JTableHeader createDefaultTableHeader() {
         return new JTableHeader(columnModel) { //override
           public String getToolTipText(MouseEvent e) {
             Point p = e.getPoint();

             int index = columnModel.getColumnIndexAtX(p.x);

             return getTable().getModel().getColumnName(index);
           }
         };
       }
    };
    // Devices with IQN support show the device's iSCSI initiator model, whose column names setText
    // supplies.
    if(!parent.getCurrentDevice().realDevice.supportIscsiIQN()){

      WWNTable = new JTable(wwnametableModels){
	        public boolean isCellEditable(int nRow, int nCol) {
	            return false;
	         }
	         protected JTableHeader createDefaultTableHeader() {
	           return new JTableHeader(columnModel) { //override
	             public String getToolTipText(MouseEvent e) {
	               Point p = e.getPoint();

	               int index = columnModel.getColumnIndexAtX(p.x);

	               return getTable().getModel().getColumnName(index);
	             }
	           };
	         }
	       };
    }
    else
    {
      WWNTable = new JTable(parent.getCurrentDevice().tabmodIscsiInit){
	        public boolean isCellEditable(int nRow, int nCol) {
	            return false;
	         }
	         protected JTableHeader createDefaultTableHeader() {
	           return new JTableHeader(columnModel) { //override
	             public String getToolTipText(MouseEvent e) {
	               Point p = e.getPoint();

	               int index = columnModel.getColumnIndexAtX(p.x);

	               return getTable().getModel().getColumnName(index);
	             }
	           };
	         }
	       };
    }

    ldView = new LdListViewPane(this.parent, parent.getCurrentDevice().lstmodVLv);
    HostLunFilterTable.setBackground(MainFrame.tableRowBackground);
    HostLunFilterTable.setForeground(MainFrame.tableRowForeground);
    // Disabled until an extended LUN is selected; HostLunFilterTable_mouseClicked returns early
    // while the table is disabled.
    HostLunFilterTable.setEnabled(false);
    HostLunFilterTable.setMaximumSize(new Dimension(Integer.MAX_VALUE,0));
    HostLunFilterTable.setMinimumSize(new Dimension(75,90));
    // Loads data before the selection listeners further down are attached, so selection changes
    // made during this load reach none of them.
    reinit();
    updateWwnameTable();

    rootNode = new DefaultMutableTreeNode(this.parent.getProperty("configHostLunMapString"));

    panTitle = new PanelTitle(this.parent, this.parent.getProperty("hostLunMapPanelTitle"));
    panTitle2 = new PanelTitle(this.parent, this.parent.getProperty("hostLunMapPanelLdLvListTitle"));

    treeListener = new NaviTreeSelectionListener();

    this.setLayout(borderLayoutThis);
    this.setBackground(MainFrame.mainBackground);
    this.addAncestorListener(new HostLunPanel_this_ancestorAdapter(this));
    jPanelLun_FilterWWN.setBackground(MainFrame.mainBackground);
    jPanelFilter_WWN.setBackground(MainFrame.mainBackground);
    jSplitPaneLun_FilterWWN.setBackground(MainFrame.mainBackground);
    jScrollPaneLun.getViewport().setBackground(MainFrame.mainBackground);
    jScrollPaneLun.addMouseListener(new HostLunPanel_jScrollPaneLun_mouseAdapter(this));
    jSplitPaneFilterWWN.setBackground(MainFrame.mainBackground);
    jSplitPaneFilterWWN.setDebugGraphicsOptions(0);
    jScrollPaneWWN.getViewport().setBackground(MainFrame.mainBackground);
    jScrollPaneWWN.setAlignmentY( (float) 0.5);
    jScrollPaneWWN.addMouseListener(new HostLunPanel_jScrollPaneWWN_mouseAdapter(this));
    WWNTable.setBackground(MainFrame.tableRowBackground);
    WWNTable.setForeground(MainFrame.tableRowForeground);
    jScrollPaneFilter.getViewport().setBackground(MainFrame.mainBackground);
    HostLunTable.setBackground(MainFrame.tableRowBackground);
    HostLunTable.setForeground(MainFrame.tableRowForeground);

    ldView.setBackground(MainFrame.mainBackground);
    ldView.setMaximumSize(new Dimension(250, 150));
    ldView.setMinimumSize(new Dimension(250, 150));
    ldView.setPreferredSize(new Dimension(250, 150));
    partitionpanel.setBackground(MainFrame.mainBackground);
    partitionpanel.setMaximumSize(new Dimension(250, 150));
    partitionpanel.setMinimumSize(new Dimension(250, 150));
    partitionpanel.setPreferredSize(new Dimension(250, 150));

    groupBoxHostLun.setLayout(borderLayoutGroupBoxLun);
    this.jPanelTitle_LDPartition.setLayout(borderLayoutLDPartition);
    this.flowLayoutLD_Partition.setAlignment(FlowLayout.LEFT);
    this.jPanelLD_Partition.setLayout(flowLayoutLD_Partition);
    jPanelLD_Partition.setBackground(MainFrame.mainBackground);

    this.add(this.panTitle, BorderLayout.NORTH);
    HostLunTable.setMinimumSize(new Dimension(120, 100));
    HostLunTable.setRequestFocusEnabled(true);
    HostLunTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
    HostLunTable.setCellSelectionEnabled(false);
    HostLunTable.setRowSelectionAllowed(true);
    HostLunTable.setShowHorizontalLines(false);
    HostLunTable.setShowVerticalLines(false);
    HostLunTable.addMouseListener(new HostLunPanel_HostLunTable_mouseAdapter(this));
    jScrollPaneLun.setAutoscrolls(true);
    jScrollPaneLun.setMinimumSize(new Dimension(715, 90));
    jScrollPaneLun.setRequestFocusEnabled(true);
    jSplitPaneLun_FilterWWN.setOrientation(JSplitPane.VERTICAL_SPLIT);
    jSplitPaneLun_FilterWWN.setMinimumSize(new Dimension(26, 63));
    jSplitPaneLun_FilterWWN.setPreferredSize(new Dimension(400, 270));
    jSplitPaneLun_FilterWWN.setRequestFocusEnabled(true);
    jSplitPaneLun_FilterWWN.setContinuousLayout(true);
    jSplitPaneLun_FilterWWN.setDividerSize(5);
    jSplitPaneLun_FilterWWN.setLastDividerLocation(0);
    jSplitPaneLun_FilterWWN.setOneTouchExpandable(true);
    jSplitPaneLun_FilterWWN.setResizeWeight(0.5);
    this.setBorder(BorderFactory.createLineBorder(Color.black));
    this.setOpaque(true);
    HostLunFilterTable.setRequestFocusEnabled(true);
    HostLunFilterTable.setVerifyInputWhenFocusTarget(true);
    HostLunFilterTable.setShowHorizontalLines(false);
    HostLunFilterTable.setShowVerticalLines(false);
    HostLunFilterTable.addMouseListener(new HostLunPanel_HostLunFilterTable_mouseAdapter(this));
    jSplitPaneFilterWWN.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
    jSplitPaneFilterWWN.setMinimumSize(new Dimension(400, 136));
    jSplitPaneFilterWWN.setPreferredSize(new Dimension(400, 300));
    jSplitPaneFilterWWN.setDividerSize(5);
    jSplitPaneFilterWWN.setLeftComponent(jScrollPaneFilter);
    jSplitPaneFilterWWN.setOneTouchExpandable(true);
    jSplitPaneFilterWWN.setResizeWeight(0.70);
    jSplitPaneFilterWWN.setResizeWeight(0.50);
    jSplitPaneFilterWWN.setRightComponent(jScrollPaneWWN);
    WWNTable.setMinimumSize(new Dimension(30, 90));
    WWNTable.setOpaque(true);
    WWNTable.setRequestFocusEnabled(true);
    WWNTable.setVerifyInputWhenFocusTarget(true);
    WWNTable.setShowHorizontalLines(false);
    WWNTable.setShowVerticalLines(false);
    WWNTable.addMouseListener(new HostLunPanel_WWNTable_mouseAdapter(this));
    jScrollPaneFilter.addMouseListener(new HostLunPanel_jScrollPaneFilter_mouseAdapter(this));
    // The initial texts are overwritten by the click handlers before the popup is shown; the
    // action adapters are bound here once.
    jMenuItem1.setText("1");
    jMenuItem1.addActionListener(new HostLunPanel_jMenuItem1_actionAdapter(this));
    jMenuItem2.setText("2");
    jMenuItem2.addActionListener(new HostLunPanel_jMenuItem2_actionAdapter(this));
    jMenuItem3.setText("3");
    jMenuItem3.addActionListener(new HostLunPanel_jMenuItem3_actionAdapter(this));
    jMenuItem4.setText("4");
    jMenuItem4.addActionListener(new HostLunPanel_jMenuItem4_actionAdapter(this));
    jMenuItem5.setText("5");
    jMenuItem5.addActionListener(new HostLunPanel_jMenuItem5_actionAdapter(this));

    jPanelLun_FilterWWN.setLayout(borderLayoutLun_FilterWWN);
    jPanelLun_FilterWWN.setBorder(BorderFactory.createLoweredBevelBorder());

    groupBoxHostLun.setLabel(this.parent.getProperty("hostLunMapGroupTitle_HostLun") );
    groupBoxHostLun.setFont(new Font("SansSerif", Font.PLAIN, 13));
    groupBoxFilter.setFont(new Font("SansSerif", Font.PLAIN, 13));
    groupBoxFilter.setForeground(Color.black);
    groupBoxFilter.setLabel(this.parent.getProperty("hostLunMapGroupTitle_HostLunFilter"));
    groupBoxFilter.setLayout(borderLayoutGroupBoxFilter);
    jScrollPaneFilter.setMinimumSize(new Dimension(430, 90));
    jScrollPaneFilter.setRequestFocusEnabled(true);
    groupBoxWWN.setFont(new Font("SansSerif", Font.PLAIN, 13));
    groupBoxWWN.setForeground(Color.black);
    // Layout values below TYPE_Inn label the right-hand group for WWN aliases, the rest for IQNs;
    // setText sets this label again from the device flags.
    if(typeOfUse<(TYPE_Inn)){
        groupBoxWWN.setLabel(this.parent.getProperty("hostLunMapGroupTitle_WWNalias"));	
    }
    else{
        groupBoxWWN.setLabel(this.parent.getProperty("hostLunMapGroupTitle_IQN"));
    }
    groupBoxWWN.setOpaque(true);
    groupBoxWWN.setTextureName("");
    groupBoxWWN.setLayout(borderLayoutWWN);

    jScrollPaneWWN.setAutoscrolls(true);
    jScrollPaneWWN.setMinimumSize(new Dimension(240, 90));
    jPanelFilter_WWN.setLayout(borderLayoutFilter_WWN);
    jPanelFilter_WWN.setMinimumSize(new Dimension(400, 170));
    jPanelFilter_WWN.setPreferredSize(new Dimension(400, 170));
    jPanelFilter_WWN.setRequestFocusEnabled(true);
    groupBoxHostLun.add(jScrollPaneLun, BorderLayout.CENTER);
    DummyChannel c0 = new ArrayList<DummyChannel>(parent.getCurrentDevice().HCs.values()).get(0);

    // Default tree: a vertical split with the LUN group on top and, below, a horizontal split of
    // the filter and WWN groups; the typeOfUse checks then rearrange it.
    jSplitPaneLun_FilterWWN.add(jPanelFilter_WWN,JSplitPane.BOTTOM);
    jScrollPaneLun.getViewport().add(HostLunTable, null);
    this.add(jPanelLun_FilterWWN, BorderLayout.CENTER);
    jPanelLun_FilterWWN.add(jSplitPaneLun_FilterWWN, BorderLayout.NORTH);
    jSplitPaneLun_FilterWWN.add(groupBoxHostLun,JSplitPane.TOP);
    jPanelFilter_WWN.add(jSplitPaneFilterWWN, BorderLayout.CENTER);
    // TYPE_nnn drops the split so only the LUN group sits at the top, and neither the filter nor
    // the WWN table is shown.
    if(typeOfUse == (TYPE_nnn)){
    	jSplitPaneLun_FilterWWN.remove(groupBoxHostLun);
    	jPanelLun_FilterWWN.remove(jSplitPaneLun_FilterWWN);
    	jPanelLun_FilterWWN.add(groupBoxHostLun, BorderLayout.NORTH);
        groupBoxHostLun.setPreferredSize(new Dimension(200,300));    	
    }
    jSplitPaneFilterWWN.add(groupBoxWWN,JSplitPane.BOTTOM);
    groupBoxWWN.add(jScrollPaneWWN, BorderLayout.CENTER);
    jSplitPaneFilterWWN.add(groupBoxFilter,JSplitPane.TOP);
    groupBoxFilter.add(jScrollPaneFilter, BorderLayout.CENTER);
    jScrollPaneFilter.getViewport().add(HostLunFilterTable, null);
    jScrollPaneWWN.getViewport().add(WWNTable, null);
    // TYPE_nSn keeps only the filter group below the LUN table and TYPE_Inn only the WWN/IQN
    // group; TYPE_nnF and TYPE_InF keep the full layout.
    if(typeOfUse == (TYPE_nSn)){
    	jPanelLun_FilterWWN.remove(groupBoxHostLun);
    	jSplitPaneLun_FilterWWN.add(groupBoxHostLun,JSplitPane.TOP);
    	jPanelLun_FilterWWN.add(jSplitPaneLun_FilterWWN, BorderLayout.NORTH);
    	jSplitPaneFilterWWN.remove(groupBoxFilter);
    	jSplitPaneFilterWWN.remove(groupBoxWWN);
    	jPanelFilter_WWN.remove(jSplitPaneFilterWWN);
    	jPanelFilter_WWN.add(groupBoxFilter, BorderLayout.CENTER); 	
        groupBoxWWN.setPreferredSize(new Dimension(200,300));    	
    }else if(typeOfUse == (TYPE_Inn)){
    	jPanelLun_FilterWWN.remove(groupBoxHostLun);
    	jSplitPaneLun_FilterWWN.add(groupBoxHostLun,JSplitPane.TOP);
    	jPanelLun_FilterWWN.add(jSplitPaneLun_FilterWWN, BorderLayout.NORTH);
    	jSplitPaneFilterWWN.remove(groupBoxFilter);
    	jSplitPaneFilterWWN.remove(groupBoxWWN);
    	jPanelFilter_WWN.remove(jSplitPaneFilterWWN);
    	jPanelFilter_WWN.add(groupBoxWWN, BorderLayout.CENTER);
        groupBoxWWN.setPreferredSize(new Dimension(200,300));
    }
    // Items are added in the order 1, 3, 2, 4, 5, so item 3 appears second in the popup.
    jPopupMenu1.add(jMenuItem1);
    jPopupMenu1.add(jMenuItem3);
    jPopupMenu1.add(jMenuItem2);
    jPopupMenu1.add(jMenuItem4);
    jPopupMenu1.add(jMenuItem5);
    
    DefaultTableCellRenderer rightRenderer = new DefaultTableCellRenderer();
    DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
    rightRenderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
    centerRenderer.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);

    // The icon column is fixed at 19 pixels; the loop then right-aligns model columns 1 to 8.
    HostLunTable.getColumnModel().getColumn(lunTableEntryHash.get(LunTableEntry.TOOLICON)).setCellRenderer(toolIconRender);
    HostLunTable.getColumnModel().getColumn(lunTableEntryHash.get(LunTableEntry.TOOLICON)).setPreferredWidth(19);
    HostLunTable.getColumnModel().getColumn(lunTableEntryHash.get(LunTableEntry.TOOLICON)).setMaxWidth(19);
    HostLunTable.getColumnModel().getColumn(lunTableEntryHash.get(LunTableEntry.TOOLICON)).setMinWidth(19);
    for(int i=1;i<=8;i++)
    	HostLunTable.getColumnModel().getColumn(i).setCellRenderer(rightRenderer);
    HostLunTable.getColumnModel().getColumn(lunTableEntryHash.get(LunTableEntry.CHNNAEL_ID)).setMinWidth(90);
    HostLunTable.getColumnModel().getColumn(lunTableEntryHash.get(LunTableEntry.SCSI_ID)).setMinWidth(65);
    HostLunTable.getColumnModel().getColumn(lunTableEntryHash.get(LunTableEntry.LUN_ID)).setMinWidth(50);
    HostLunTable.getColumnModel().getColumn(lunTableEntryHash.get(LunTableEntry.VOLUME_ID)).setMinWidth(150);
    HostLunTable.getColumnModel().getColumn(lunTableEntryHash.get(LunTableEntry.PARTITION_INDEX)).setMinWidth(80);
    HostLunTable.getColumnModel().getColumn(lunTableEntryHash.get(LunTableEntry.SIZE)).setMinWidth(90);
    // Setting minimum, maximum, preferred and current width all to 0 collapses the RAID level
    // column so it cannot be dragged open; the same pattern hides other columns below.
    HostLunTable.getColumnModel().getColumn(lunTableEntryHash.get(LunTableEntry.RAID_LEVEL)).setMinWidth(0);
    HostLunTable.getColumnModel().getColumn(lunTableEntryHash.get(LunTableEntry.RAID_LEVEL)).setMaxWidth(0);
    HostLunTable.getColumnModel().getColumn(lunTableEntryHash.get(LunTableEntry.RAID_LEVEL)).setPreferredWidth(0);
    HostLunTable.getColumnModel().getColumn(lunTableEntryHash.get(LunTableEntry.RAID_LEVEL)).setWidth(0);
    // IS_FILTER is visible only with the filter panel; the centered renderer replaces the
    // right-aligned one set by the loop above.
    if(this.parent.getCurrentDevice().showFilterPanel()){
    	HostLunTable.getColumnModel().getColumn(lunTableEntryHash.get(LunTableEntry.IS_FILTER)).setMinWidth(70);
    }
    else{
        HostLunTable.getColumnModel().getColumn(lunTableEntryHash.get(LunTableEntry.IS_FILTER)).setMinWidth(0);
        HostLunTable.getColumnModel().getColumn(lunTableEntryHash.get(LunTableEntry.IS_FILTER)).setMaxWidth(0);
        HostLunTable.getColumnModel().getColumn(lunTableEntryHash.get(LunTableEntry.IS_FILTER)).setPreferredWidth(0);
        HostLunTable.getColumnModel().getColumn(lunTableEntryHash.get(LunTableEntry.IS_FILTER)).setWidth(0);
    }
    HostLunTable.getColumnModel().getColumn(lunTableEntryHash.get(LunTableEntry.IS_FILTER)).setCellRenderer(centerRenderer);
    HostLunTable.getTableHeader().setBackground(MainFrame.tableHeaderBackground);
    HostLunTable.getTableHeader().setForeground(MainFrame.tableHeaderForeground);
    HostLunTable.getTableHeader().setReorderingAllowed(false);
    HostLunTable.setSelectionBackground(MainFrame.selectedBackground);
    HostLunTable.setSelectionForeground(MainFrame.selectedForeground);
    HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.TOOLICON)).setCellRenderer(toolIconRender);
    HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.TOOLICON)).setPreferredWidth(19);
    HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.TOOLICON)).setMaxWidth(19);
    HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.TOOLICON)).setMinWidth(19);
    // The snapshot column is hidden without snapshot support; group name and host mask are hidden
    // unless isFibreSCSISAS holds, matching the empty cells updateFilterTable writes.
    if(!this.parent.getCurrentDevice().supportSnapshot){
	    HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.SNAPSHOT_ID)).setMinWidth(0);
	    HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.SNAPSHOT_ID)).setMaxWidth(0);
	    HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.SNAPSHOT_ID)).setPreferredWidth(0);
	    HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.SNAPSHOT_ID)).setWidth(0);
    }
    else{
    	HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.SNAPSHOT_ID)).setMinWidth(130);
    }
    if(!this.parent.getCurrentDevice().realDevice.isFibreSCSISAS()){
	    HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.GROUP_NAME)).setMinWidth(0);
	    HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.GROUP_NAME)).setMaxWidth(0);
	    HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.GROUP_NAME)).setPreferredWidth(0);
	    HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.GROUP_NAME)).setWidth(0);
    }
    // Covers model indexes 1 to 8 and gives the snapshot column toolIconRender for its icon; with
    // new filter support index 9 is outside the loop but receives toolIconRender as ACCESS_MODE
    // below.
    for(int i=1;i<=8;i++)
    	if(i == filterTableEntryHash.get(FilterTableEntry.SNAPSHOT_ID))
    		HostLunFilterTable.getColumnModel().getColumn(i).setCellRenderer(toolIconRender);
    	else
    		HostLunFilterTable.getColumnModel().getColumn(i).setCellRenderer(rightRenderer);
    // On iSCSI devices host id cells go through IQNFilterRenderer, which swaps a numeric id for
    // the IQN alias.
    if(this.parent.getCurrentDevice().realDevice.isISCSI()){
    	IQNFilterRenderer rend = new IQNFilterRenderer();
    	HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.HOST_ID)).setCellRenderer(rend);
    }
    if(!this.parent.getCurrentDevice().realDevice.isFibreSCSISAS()){
	    HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.HOST_MASK)).setMinWidth(0);
	    HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.HOST_MASK)).setMaxWidth(0);
	    HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.HOST_MASK)).setPreferredWidth(0);
	    HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.HOST_MASK)).setWidth(0);
    }
    HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.FILTER_TYPE)).setCellRenderer(toolIconRender);
    HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.ACCESS_MODE)).setCellRenderer(toolIconRender);
    // With new filter support the access mode and filter type columns are collapsed, though their
    // values are still written.
    if(parent.getCurrentDevice().realDevice.isSupportNewFilter){
        HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.ACCESS_MODE)).setMinWidth(0);
	    HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.ACCESS_MODE)).setMaxWidth(0);
	    HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.ACCESS_MODE)).setPreferredWidth(0);
	    HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.ACCESS_MODE)).setWidth(0);
	    HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.FILTER_TYPE)).setMinWidth(0);
	    HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.FILTER_TYPE)).setMaxWidth(0);
	    HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.FILTER_TYPE)).setPreferredWidth(0);
	    HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.FILTER_TYPE)).setWidth(0);
    }
    
    HostLunTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    jSplitPaneLun_FilterWWN.setDividerLocation(130);

    HostLunFilterTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    HostLunFilterTable.getTableHeader().setBackground(MainFrame.tableHeaderBackground);
    HostLunFilterTable.getTableHeader().setForeground(MainFrame.tableHeaderForeground);
    HostLunFilterTable.getTableHeader().setReorderingAllowed(false);
    HostLunFilterTable.setSelectionBackground(MainFrame.selectedBackground);
    HostLunFilterTable.setSelectionForeground(MainFrame.selectedForeground);
    WWNTable.getColumnModel().getColumn(0).setCellRenderer(toolIconRender);
    WWNTable.getColumnModel().getColumn(0).setPreferredWidth(19);
    WWNTable.getColumnModel().getColumn(0).setMaxWidth(19);
    WWNTable.getColumnModel().getColumn(0).setMinWidth(19);
    // Columns 4 and 6 hold the user and target passwords and column 7 the IP address, matching the
    // order updateWwnameTable writes.
    if(this.parent.getCurrentDevice().realDevice.supportIscsiIQN()){
    	IQNRenderer rend = new IQNRenderer();
    	WWNTable.getColumnModel().getColumn(4).setCellRenderer(rend);
    	WWNTable.getColumnModel().getColumn(6).setCellRenderer(rend);
    	WWNTable.getColumnModel().getColumn(7).setCellRenderer(rend);
    }
    WWNTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    WWNTable.getTableHeader().setBackground(MainFrame.tableHeaderBackground);
    WWNTable.getTableHeader().setForeground(MainFrame.tableHeaderForeground);
    WWNTable.getTableHeader().setReorderingAllowed(false);
    WWNTable.setSelectionBackground(MainFrame.selectedBackground);
    WWNTable.setSelectionForeground(MainFrame.selectedForeground);

    jSplitPaneFilterWWN.setDividerLocation(470);

    // Parses the selected row's channel, SCSI ID and LUN cells; with no selection getValueAt
    // throws, the catch keeps the -1 values, no LUN matches, and the filter table is cleared and
    // disabled.
    HostLunTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        int row = HostLunTable.getSelectedRow();
        int channelid = -1, scsiid = -1, lunno = -1;
        try {
          channelid = Integer.parseInt( (String) HostLunTable.getValueAt(row,lunTableEntryHash.get(LunTableEntry.CHNNAEL_ID)));
          scsiid = Integer.parseInt( (String) HostLunTable.getValueAt(row,lunTableEntryHash.get(LunTableEntry.SCSI_ID)));
          lunno = Integer.parseInt( (String) HostLunTable.getValueAt(row,lunTableEntryHash.get(LunTableEntry.LUN_ID)));
        }
        catch (Exception ex) {}

        // Same walk as reinit, matching physical channel number, SCSI ID and LUN number; a match
        // updates the shared selection fields read by the unmap actions.
        DummySCSIID d;
        DummyLun lun = null;
    	for (Map.Entry<Integer, DummyChannel> v : parent.getCurrentDevice().HCs.entrySet()) {
    		DummyChannel c = (DummyChannel) v.getValue();
    		if ( !( c.pscsiid.isEmpty() && c.sscsiid.isEmpty() ) ) {
    			DummySCSIID dm[]=new DummySCSIID[c.pscsiid.size()];
    			DummySCSIID dm1[]=new DummySCSIID[c.sscsiid.size()];
    			c.pscsiid.values().toArray(dm);
    			c.sscsiid.values().toArray(dm1);
    			for (int j=0;j<c.pscsiid.size()+c.sscsiid.size();j++) {
    				if(j<c.pscsiid.size()){
    					d=dm[j];
    				}
    				else
    				{
    					d=dm1[j-c.pscsiid.size()];
    				}
    				for(int x=d.lowlun;x<=d.maxlun;x++){
    					lun = d.dummylun[x];
    					if(c.getChannelPhysicalNum() == channelid &&
    						d.scsiid == scsiid &&
					   		lun.lunno == lunno) {
							dummyhostchannelid = c;
							dummyscsiid = d;
							dummylun = lun;
							break;
					    }
   				    lun = null;
    				}
    				if(lun != null) break;
    			}	
            }
    		if(lun != null) break;
    	}
        updateFilterTable(lun);

        // The filter table is enabled only for an extended LUN, so its click handler stays idle
        // for plain mappings.
        if(lun != null) {
           updateLdLabelPanel(lun);

          if(lun.extended)
            HostLunFilterTable.setEnabled(true);
          else HostLunFilterTable.setEnabled(false);
        }
        else
          HostLunFilterTable.setEnabled(false);
      }
    });

    // Re-derives the LUN from the LUN table's selected row rather than this table, then maps the
    // filter row into lun.Filters; a row past the end is clamped to the last filter, so row 3 with
    // 2 filters uses index 1.
    HostLunFilterTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        int row = HostLunTable.getSelectedRow();
        int chid = -1, targetid = -1, lunid = -1;
        try {
          chid = Integer.parseInt( (String) HostLunTable.getValueAt(row, lunTableEntryHash.get(LunTableEntry.CHNNAEL_ID)));
          targetid = Integer.parseInt( (String) HostLunTable.getValueAt(row, lunTableEntryHash.get(LunTableEntry.SCSI_ID)));
          lunid = Integer.parseInt( (String) HostLunTable.getValueAt(row, lunTableEntryHash.get(LunTableEntry.LUN_ID)));
        }
        catch (Exception ex) {}
        DummySCSIID d;
        DummyLun lun = null;
    	for (Map.Entry<Integer, DummyChannel> e1 : parent.getCurrentDevice().HCs.entrySet()) {
    		DummyChannel c = (DummyChannel) e1.getValue();
    		if ( !( c.pscsiid.isEmpty() && c.sscsiid.isEmpty() ) ) {
    			DummySCSIID dm[]=new DummySCSIID[c.pscsiid.size()];
    			DummySCSIID dm1[]=new DummySCSIID[c.sscsiid.size()];
    			c.pscsiid.values().toArray(dm);
    			c.sscsiid.values().toArray(dm1);
    			for (int j=0;j<c.pscsiid.size()+c.sscsiid.size();j++) {
    				if(j<c.pscsiid.size()){
    					d=dm[j];
    				}
    				else
    				{
    					d=dm1[j-c.pscsiid.size()];
    				}
    				for(int x=d.lowlun;x<=d.maxlun;x++){
    					lun = d.dummylun[x];
    					if(c.getChannelPhysicalNum() == chid && d.scsiid == targetid && lun.lunno == lunid) {
							dummyhostchannelid = c;
							dummyscsiid = d;
							dummylun = lun;
							break;
					    }
    					lun = null;
    				}
    				if(lun != null) break;
    			}	
            }
    		if(lun != null) break;
    	}
        if( parent.getCurrentDevice().showFilterPanel() || 
        	parent.getCurrentDevice().supportSnapshot){
        	int row1 = HostLunFilterTable.getSelectedRow();
            if(lun != null && lun.Filters.size() > 0 && row1 >= 0) {
            	if( lun.Filters.size() - 1 < row1 )
            		row1 = lun.Filters.size() - 1;
          	  	DummyFilter filter = lun.Filters.get(row1);
          	  	updateLdLabelPanel(filter);
            }
        }
      }
    });


    // The volume list and partition panel fill the centre below the table split.
    jPanelTitle_LDPartition.add(panTitle2, BorderLayout.NORTH);
    jPanelLD_Partition.add(ldView, null);
    jPanelLD_Partition.add(partitionpanel, null);
    jPanelTitle_LDPartition.add(jPanelLD_Partition, BorderLayout.CENTER);
    jPanelLun_FilterWWN.add(jPanelTitle_LDPartition, BorderLayout.CENTER);

    // The user cannot select list items; highlighting comes from MyCellRenderer, which compares
    // items with the current LUN or filter.
    ldView.addCellRenderer(cellRenderer);
    ldView.listLd.setSelectionForeground(Color.blue);
    ldView.setSelectable(false);
    // Each table also gets a SelectionListener, which runs the click handlers with a null event so
    // parent.mnuCmd follows keyboard and programmatic selection too.
    listenerLun = new SelectionListener(HostLunTable);
    HostLunTable.getSelectionModel().addListSelectionListener(listenerLun);
    listenerLunFilter = new SelectionListener(HostLunFilterTable);
    HostLunFilterTable.getSelectionModel().addListSelectionListener(listenerLunFilter);
    listenerWwn = new SelectionListener(WWNTable);
    WWNTable.getSelectionModel().addListSelectionListener(listenerWwn);
	if(isDisplayable() && HostLunTable.getRowCount() > 0) {
	    HostLunTable.changeSelection(0,0,false, false);
	    parent.mnuCmd.setVisible(true);
	}   
  }

  public DefaultMutableTreeNode getRootNode() {
      return rootNode;
  }

  public TreeSelectionListener getTreeSelectionListener() {
      return treeListener;
  }

  public class SelectionListener implements ListSelectionListener {
    JTable table;
    
    // It is necessary to keep the table since it is not possible
    // to determine the table from the event's source
    SelectionListener(JTable table) {
      this.table = table;
    }
    public void valueChanged(ListSelectionEvent e) {
      // If cell selection is enabled, both row and column change events are fired
      if (e.getSource() == table.getSelectionModel()
          && table.getRowSelectionAllowed()) {
            // Whichever table changed, the LUN handler runs first, then the filter and WWN
            // handlers when the filter panel or snapshots are shown; a null event updates
            // selection and menu visibility but shows no popup. On IQN devices the WWN handler
            // also runs.
            HostLunTable_mouseClicked(null);
               if( parent.getCurrentDevice().showFilterPanel() || 
              	parent.getCurrentDevice().supportSnapshot){
            	HostLunFilterTable_mouseClicked(null);
                WWNTable_mouseClicked(null);
            }
        if(parent.getCurrentDevice().realDevice.supportIscsiIQN()){
            WWNTable_mouseClicked(null);
        }
      }
    }

  }

  /**
   * The icon is set or cleared in every branch because the renderer component is reused across
   * cells and would otherwise keep the previous cell's icon.
   */
  class MyRenderer extends DefaultTableCellRenderer {
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
    {
	  super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
      // Column indexes are compared with the filter map; in the LUN and WWN tables this renderer
      // sits only on column 0, which matches TOOLICON there.
      if(col == filterTableEntryHash.get(FilterTableEntry.TOOLICON)){
		if(isSelected)
 		  this.setIcon(parent.getImageIcon("listViewSelectedIcon"));
	    else this.setIcon(parent.getImageIcon("listViewIcon"));
      }
      else if(col == filterTableEntryHash.get(FilterTableEntry.SNAPSHOT_ID)){
		  // Adds the snapshot icon only when the cell holds text, which updateFilterTable writes
		  // only for a non-virtual BAT.
		  if(value != null && value.toString().length() > 0 ){
	 		  this.setIcon(parent.getImageIcon("snapshotImageIcon"));
		  }
		  else
			  this.setIcon(null);
      }
      else if(col == filterTableEntryHash.get(FilterTableEntry.HOST_MASK)){
			  this.setIcon(null);
      }
      else if(col == filterTableEntryHash.get(FilterTableEntry.FILTER_TYPE)){
    	  // A null value shows nothing, an empty string keeps the superclass text, 0 shows Include
    	  // and any other number shows Exclude; access mode below follows the same rule with
    	  // ReadWrite and ReadOnly.
    	  if(value == null)
				 ((JLabel) this).setText("");
    	  else if(!value.toString().equals("")){
	    	  if(Integer.parseInt(value.toString()) == 0)
	  				 ((JLabel) this).setText(parent.getProperty("hostLunMapFrameFilterType_Include"));
	    	  else
	    		  ((JLabel) this).setText(parent.getProperty("hostLunMapFrameFilterType_Exclude"));
    	  }
			  this.setIcon(null);
      }
      else if(col == filterTableEntryHash.get(FilterTableEntry.ACCESS_MODE)){
    	  if(value == null)
				 ((JLabel) this).setText("");
    	  else if(!value.toString().equals("")){
    		  if(Integer.parseInt(value.toString()) == 0)
  				 ((JLabel) this).setText(parent.getProperty("hostLunMapFrameAccessMode_ReadWrite"));
    		  else
    			  ((JLabel) this).setText(parent.getProperty("hostLunMapFrameAccessMode_ReadOnly"));
    	  }
		  this.setIcon(null);
      }
      return this;
    }
  }

  class IQNRenderer extends DefaultTableCellRenderer {
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
    {
    	super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
	    // Columns 4 and 6 show one asterisk per character, so "secret" appears as "******"; column
	    // 7 shows nothing for 0.0.0.0.
	    if(col == 4 || col == 6){
	    	String out = "";
	    	int c = value.toString().length();
	    	for(int i=0; i<c; i++){
	    		out = out.concat("*");
	    	}
	    	((JLabel) this).setText(out);
	    }
	    if(col == 7){
	    	if(value.toString().equals("0.0.0.0")){
	    		((JLabel) this).setText("");
	    	}
	    }
      return this;
    }
  }	

  class IQNFilterRenderer  extends DefaultTableCellRenderer {
	  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
	      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
	      // Applies only to host id cells whose mask cell is empty, that is, filters on channels
	      // for which updateFilterTable left the mask blank.
	      if( col == filterTableEntryHash.get(FilterTableEntry.HOST_ID) && ((String) table.getValueAt(row, filterTableEntryHash.get(FilterTableEntry.HOST_MASK))).equals("")){
	    	  String iqnid = value.toString();
	    	  // Strips leading '0' characters one at a time and stops at the first other
	    	  // character: "000A3" becomes "A3", and an id made only of zeros becomes empty and is
	    	  // reset to "0".
	    	  for(int i=0; i < value.toString().length(); i++){
	    		 if(value.toString().substring(i,i+1).endsWith("0")){
	    			 iqnid = value.toString().substring(i + 1,value.toString().length());
	    			 continue;
	    		 }
	    		 break;
	    	  }
	    	  
	    	  if(iqnid.length() == 0){
	    		  iqnid = "0";
	    	  }
	    	  // Parses the rest as hex, "A3" giving 163, and shows the alias of the IQN whose id
	    	  // equals it; with several matches the last wins, and with none the cell is empty.
	    	  long iid = Long.parseLong(iqnid, 16);
	    	  iqnid = "";
	    	  DummyIscsiIQN ir;
	    	  for(int i=0; i<parent.getCurrentDevice().IQNs.size(); i++){
	    		  ir = parent.getCurrentDevice().IQNs.get(i);
	    		  if(ir.getId() == iid){
	    			  iqnid = ir.getAliasName();
	    		  }
	    	  }
	    	  ((JLabel) this).setText(iqnid);
	      }
		  
		  return this;
	  }
  }

  // called when mouse click hostLun table
  void HostLunTable_mouseClicked(MouseEvent e) {
	// A null event, from SelectionListener, keeps the current row and uses column 0; a real event
	// selects the row and column under the pointer.
	int rowV=HostLunTable.getSelectedRow();
	int col=0;
    parent.mnuCmd.setVisible(true);
    if (e != null) {
       Point point = new Point(e.getX(), e.getY());
       rowV = HostLunTable.rowAtPoint(point);
       col = HostLunTable.columnAtPoint(point);
      }
    HostLunTable.changeSelection(rowV,col,false, false);
    
	// A left or right click rebuilds parent.mnuCmd. Map items are labelled by the redundancy and
	// assign-by-location flags; because add_actionPerformed dispatches on the label, the label
	// also decides whether primary or secondary IDs are offered.
	if (e != null && (e.getButton() == MouseEvent.BUTTON1 || e.getButton() == MouseEvent.BUTTON3)){
      parent.mnuCmd.removeAll();
      JMenuItem m;
  	  if(!parent.getCurrentDevice().isRedundantEnabled()){
  		  m = new JMenuItem(parent.getProperty("hostLunMapMenu_MapLun"));
  	  }
  	  else{
  		  if(!parent.getCurrentDevice().isAssignByLocation()){
  			m = new JMenuItem(parent.getProperty("hostLunMapMenu_MapPidLun"));
  		  }else{
  			m = new JMenuItem(parent.getProperty("hostLunMapMenu_MapSlotALun"));
  		  }
  	  }
  	  m.addActionListener(
          new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              add_actionPerformed(e,false);
            }
          });
      parent.mnuCmd.add(m);

      // Redundant devices get a second map entry for secondary IDs or slot B.
      if(parent.getCurrentDevice().isRedundantEnabled()){
        if(!parent.getCurrentDevice().isAssignByLocation()){
          	m = new JMenuItem(parent.getProperty("hostLunMapMenu_MapSidLun"));
        }else{
          	m = new JMenuItem(parent.getProperty("hostLunMapMenu_MapSlotBLun"));
        }
        m.addActionListener(
          new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              add_actionPerformed(e,false);
            }
          });
        parent.mnuCmd.add(m);
      }

      if(HostLunTable.getSelectedRow() >= 0)
      {
	        m = new JMenuItem(parent.getProperty("hostLunMapMenu_UnmapLun"));
	        m.addActionListener(
	           new ActionListener() {
	            public void actionPerformed(ActionEvent e) {
	              remove_actionPerformed(e);
	            }
	          });
	        parent.mnuCmd.add(m);
	      }
       // Map-filter is offered only for a selected row whose IS_FILTER cell is "Y".
       if(( parent.getCurrentDevice().showFilterPanel() || parent.getCurrentDevice().supportSnapshot)  
      		 && HostLunTable.getSelectedRow() >= 0 && 
           ((String)((DefaultTableModel)HostLunTable.getModel()).getValueAt(HostLunTable.getSelectedRow(),lunTableEntryHash.get(LunTableEntry.IS_FILTER))).equals("Y")) {
            JMenuItem item = new JMenuItem(parent.getProperty("hostLunMapMenu_MapFilterToLun"));
            item.addActionListener(
              new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                  add_actionPerformed(e,true);
                }
              }
            );
           parent.mnuCmd.add(item);
          }
      // A controller with iSCSI channels can group them into a trunk group.
      if(parent.getCurrentDevice().hasIscsiChl()) {
        m = new JMenuItem(parent.getProperty("hostLunMapMenu_CreateTrunkGroup"));
        m.addActionListener(
          new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              new DialogTrunkGroupCreate(parent, parent.getProperty("hostLunMapMenu_CreateTrunkGroup"), "");
            }
          });
        parent.mnuCmd.add(m);
      }
	  }

    // The popup opens on the platform popup trigger, a right click, or a left click on the icon
    // column.
    if (e != null && (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3
            || (col == 0 && e.getButton() == MouseEvent.BUTTON1))){
      if(!parent.getCurrentDevice().isRedundantEnabled()){
      	jMenuItem1.setText(parent.getProperty("hostLunMapMenu_MapLun"));
      }
      else{
    	  if(!parent.getCurrentDevice().isAssignByLocation()){
    		jMenuItem1.setText(parent.getProperty("hostLunMapMenu_MapPidLun"));
        }else{
        	jMenuItem1.setText(parent.getProperty("hostLunMapMenu_MapSlotALun"));
        }
      }
      jMenuItem2.setText(parent.getProperty("hostLunMapMenu_UnmapLun"));
      if(!parent.getCurrentDevice().isAssignByLocation()){
    	  jMenuItem3.setText(parent.getProperty("hostLunMapMenu_MapSidLun"));
      }else{
    	  jMenuItem3.setText(parent.getProperty("hostLunMapMenu_MapSlotBLun"));
      }
      jMenuItem4.setText(parent.getProperty("hostLunMapMenu_MapFilterToLun"));
      jMenuItem1.setVisible(true);
      jMenuItem1.setEnabled(true);
      jMenuItem2.setVisible(true);
      jMenuItem2.setEnabled(true);
      // Item 3, the secondary-side or slot B mapping, is shown only on redundant devices.
      jMenuItem3.setVisible(false);
      jMenuItem3.setEnabled(false);
      jMenuItem4.setVisible(true);
      jMenuItem4.setEnabled(true);
      jMenuItem5.setVisible(false);
      jMenuItem5.setEnabled(false);
      if(parent.getCurrentDevice().isRedundantEnabled()){
        jMenuItem3.setVisible(true);
        jMenuItem3.setEnabled(true);
      }
      DefaultTableModel model = (DefaultTableModel) HostLunTable.getModel();
      if (HostLunTable.getSelectedRowCount() <= 0) {
        jMenuItem2.setVisible(false);
        jMenuItem2.setEnabled(false);
      }
      // Item 4 is hidden with no selected row, for IS_FILTER "N" or "R", or when the device shows
      // no filter panel.
      if (HostLunTable.getSelectedRow() < 0) {
        jMenuItem4.setVisible(false);
        jMenuItem4.setEnabled(false);
      }
      else if(((String)model.getValueAt(HostLunTable.getSelectedRow(),lunTableEntryHash.get(LunTableEntry.IS_FILTER))).equals("N")||
    		  ((String)model.getValueAt(HostLunTable.getSelectedRow(),lunTableEntryHash.get(LunTableEntry.IS_FILTER))).equals("R")||
    		  !parent.getCurrentDevice().showFilterPanel()
      ) {
          jMenuItem4.setVisible(false);
          jMenuItem4.setEnabled(false);
      }
      jPopupMenu1.show(HostLunTable, e.getX(), e.getY());
    }
  }

  // called when mouse click hostLun filter table
  void HostLunFilterTable_mouseClicked(MouseEvent e) {
	int col=0;
	int row1;
    // Hides the command menu and returns when the filter table is disabled, no LUN row is
    // selected, or that row's IS_FILTER is "N".
    if(!HostLunFilterTable.isEnabled() || HostLunTable.getSelectedRow() < 0) {
	  parent.mnuCmd.setVisible(false);
	  return;
  }
    if( ((String)((DefaultTableModel)HostLunTable.getModel()).getValueAt(HostLunTable.getSelectedRow(),
    		lunTableEntryHash.get(LunTableEntry.IS_FILTER))).equals("N"))
    	{
    		parent.mnuCmd.setVisible(false);
    		return;
    	}
    row1 = HostLunFilterTable.getSelectedRow();
    col=0;
    if (e != null) {
       Point point = new Point(e.getX(), e.getY());

       row1 = HostLunFilterTable.rowAtPoint(point);
       col = HostLunFilterTable.columnAtPoint(point);
       
      }
    HostLunFilterTable.changeSelection(row1,col,false, false);
    if( row1 == -1)
    {	
    	parent.mnuCmd.setVisible(false);
    	return;
   }  
    // The host id cell holds either a bare id or "id (alias)", as written by updateFilterTable.
    String hostid = (String) ((DefaultTableModel) HostLunFilterTable.getModel()).getValueAt(row1,filterTableEntryHash.get(FilterTableEntry.HOST_ID));

    // Refreshes the dialog's alias list and adds the host id when no item has that text, selecting
    // it only when it is bare; with 2 items and no match, i ends at 2 and addItem makes index 2
    // the new entry.
    lunframe.setWwNameList();
    int i=0;
    boolean you = false;
    for(i = 0; i < lunframe.jComboBoxAliasHostID.getItemCount(); i++) {
      if(lunframe.jComboBoxAliasHostID.getItemAt(i).toString().equals(hostid))
      {
        you = true;
        break;
      }
    }
    if(!you) lunframe.jComboBoxAliasHostID.addItem(hostid);
    if(hostid.indexOf("(") < 0)
    	lunframe.jComboBoxAliasHostID.setSelectedIndex(i);

   // A left click rebuilds the command menu; map-WWN is offered only for a bare host id on devices
   // without IQN support, and unmap-filter only with a selected filter row.
   if (e != null && (e.getButton() == MouseEvent.BUTTON1)){
      parent.mnuCmd.removeAll();

      if(!((String)((DefaultTableModel)HostLunTable.getModel()).getValueAt(HostLunTable.getSelectedRow(),lunTableEntryHash.get(LunTableEntry.IS_FILTER))).equals("R")){
        JMenuItem item = new JMenuItem(parent.getProperty("hostLunMapMenu_MapFilterToLun"));
        item.addActionListener(
          new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              add_actionPerformed(e,true);
            }
          }
        );
      parent.mnuCmd.add(item);
     }
      if(hostid.indexOf("(") < 0 && 
    		  !((String)((DefaultTableModel)HostLunTable.getModel()).getValueAt(HostLunTable.getSelectedRow(),lunTableEntryHash.get(LunTableEntry.IS_FILTER))).equals("R") && 
    		  !parent.getCurrentDevice().realDevice.supportIscsiIQN()
      ){
        JMenuItem m = new JMenuItem(parent.getProperty("hostLunMapMenu_MapWWN"));
        m.addActionListener(
          new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              add_actionPerformed(e,false);
            }
         });
       parent.mnuCmd.add(m);
      }

      if (HostLunFilterTable.getSelectedRow() >= 0) {
    	  JMenuItem m = new JMenuItem(parent.getProperty("hostLunMapMenu_UnmapFilter"));
          m.addActionListener(
            new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                remove_actionPerformed(e);
              }
            });
           parent.mnuCmd.add(m);
      }
   }

    // Popup items 1 to 3 become map filter, unmap filter and map WWN; items 4 and 5 stay hidden.
    if ( e != null && (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3 ||
                      (col == 0 && e.getButton() == MouseEvent.BUTTON1))) {
      jMenuItem1.setText(parent.getProperty("hostLunMapMenu_MapFilterToLun"));
      jMenuItem2.setText(parent.getProperty("hostLunMapMenu_UnmapFilter"));
      jMenuItem3.setText(parent.getProperty("hostLunMapMenu_MapWWN"));
      jMenuItem1.setVisible(true);
      jMenuItem1.setEnabled(true);
      jMenuItem2.setVisible(true);
      jMenuItem2.setEnabled(true);
      // Map-WWN stays visible only for a bare host id on a device where isFibreSCSISAS holds.
      if(hostid.indexOf('(') < 0) {
        jMenuItem3.setVisible(true);
        jMenuItem3.setEnabled(true);
      }
      else {
        jMenuItem3.setVisible(false);
        jMenuItem3.setEnabled(false);
      }
      if(!parent.getCurrentDevice().realDevice.isFibreSCSISAS()){
          jMenuItem3.setVisible(false);
          jMenuItem3.setEnabled(false);
      }
      jMenuItem4.setVisible(false);
      jMenuItem5.setVisible(false);

      if (HostLunFilterTable.getSelectedRow() < 0) {
          jMenuItem2.setVisible(false);
          jMenuItem2.setEnabled(false);
          jMenuItem3.setVisible(false);
          jMenuItem3.setEnabled(false);
        }
      // An IS_FILTER of "R" hides both mapping items and leaves only unmap filter.
      if(((String)((DefaultTableModel)HostLunTable.getModel()).getValueAt(HostLunTable.getSelectedRow(),lunTableEntryHash.get(LunTableEntry.IS_FILTER))).equals("R")){
    	  jMenuItem1.setVisible(false);
          jMenuItem1.setEnabled(false);
          jMenuItem3.setVisible(false);
          jMenuItem3.setEnabled(false);
      }
      jPopupMenu1.show(HostLunFilterTable, e.getX(), e.getY());
    }
  }

  void jScrollPaneFilter_mouseClicked(MouseEvent e) {
    this.HostLunFilterTable_mouseClicked(e);
  }

  // called when mouse click wwn table
  void WWNTable_mouseClicked(MouseEvent e) {
	int rowV = WWNTable.getSelectedRow();
	int col=0;
    parent.mnuCmd.setVisible(true);
    if (e != null) {
       Point point = new Point(e.getX(), e.getY());

       rowV = WWNTable.rowAtPoint(point);
       col = WWNTable.columnAtPoint(point);
      }
    WWNTable.changeSelection(rowV,col,false,false);
    lunframe.setWwNameList();
 	if (e != null && (e.getButton() == MouseEvent.BUTTON1 || e.getButton() == MouseEvent.BUTTON3)){
 	  parent.mnuCmd.removeAll();
 	  if(parent.getCurrentDevice().realDevice.isFibreSCSISAS()){
 		  JMenuItem m = new JMenuItem(parent.getProperty("hostLunMapMenu_MapWWN"));
 		  m.addActionListener(
 		     	          new ActionListener() {
 		     	            public void actionPerformed(ActionEvent e) {
 		     	              add_actionPerformed(e,false);
 		     	            }
 		     	          });
 		  parent.mnuCmd.add(m);
 		  // k counts the IQN rows on iSCSI devices; rows at or past k are WWNs and get unmap WWN,
 		  // so with k = 2 row 1 is an IQN and row 2 a WWN.
 		  int k = 0;
 		  if(parent.getCurrentDevice().realDevice.isISCSI()) k = parent.getCurrentDevice().IQNs.size();
 		  if (WWNTable.getSelectedRow() >= k)
 			{
 		     m = new JMenuItem(parent.getProperty("hostLunMapMenu_UnmapWWN"));
 		     m.addActionListener(
 		        new ActionListener() {
 		         public void actionPerformed(ActionEvent e) {
 		           remove_actionPerformed(e);
 		         }
 		       });
 		     parent.mnuCmd.add(m);
 		   }
 		   }

 		   if(parent.getCurrentDevice().realDevice.isISCSI()){
 		     	  JMenuItem m = new JMenuItem(parent.getProperty("hostLunMapMenu_AddIQN"));
 		     	  m.addActionListener(
 		     	          new ActionListener() {
 		     	            public void actionPerformed(ActionEvent e) {
 		     	              add_actionPerformed(e,false);
 		     	            }
 		     	          });
 		     	  parent.mnuCmd.add(m);

 		   	  // Delete and edit IQN are offered only for rows below IQNs.size().
 		   	  if( WWNTable.getSelectedRow() >= 0 && WWNTable.getSelectedRow() < parent.getCurrentDevice().IQNs.size() ){
 		     	     m = new JMenuItem(parent.getProperty("hostLunMapMenu_DeleteIQN"));
 		     	     m.addActionListener(
 		     	        new ActionListener() {
 		     	         public void actionPerformed(ActionEvent e) {
 		     	           remove_actionPerformed(e);
 		     	         }
 		     	       });
 		     	     parent.mnuCmd.add(m);
 		     	    m = new JMenuItem(parent.getProperty("hostLunMapMenu_EditIQN"));
	     	  		  m.addActionListener(
	     	     	          new ActionListener() {
	     	     	            public void actionPerformed(ActionEvent e) {
	     	     	              add_actionPerformed(e,false);
	     	     	            }
	     	     	          });
	     	  		  parent.mnuCmd.add(m);


	     	   }
 		     }
 		}
 	  // Every item is hidden first, then shown again according to the device type and selected
 	  // row.
 	  if (e != null && (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3 ||
                  (col == 0 && e.getButton() == MouseEvent.BUTTON1))){

 		jMenuItem1.setVisible(false);
 		jMenuItem1.setEnabled(false);
 		jMenuItem2.setVisible(false);
 		jMenuItem2.setEnabled(false);
 		jMenuItem3.setVisible(false);
 		jMenuItem3.setEnabled(false);
 		jMenuItem4.setVisible(false);
 		jMenuItem4.setEnabled(false);
 		jMenuItem5.setVisible(false);
 		jMenuItem5.setEnabled(false);
 		int k=0;
 		if(parent.getCurrentDevice().realDevice.isISCSI())
 			k = parent.getCurrentDevice().IQNs.size();
 		// Item 2's label decides its action in remove_actionPerformed: unmap WWN for rows at or
 		// past k, delete IQN otherwise; it is hidden when nothing is selected.
 		if (WWNTable.getSelectedRow() >= k)
 		{
 			jMenuItem2.setText(parent.getProperty("hostLunMapMenu_UnmapWWN"));
 		}
 		else jMenuItem2.setText(parent.getProperty("hostLunMapMenu_DeleteIQN"));
 		jMenuItem2.setVisible(WWNTable.getSelectedRow() >= 0);
 		jMenuItem2.setEnabled(WWNTable.getSelectedRow() >= 0);
 		if(parent.getCurrentDevice().realDevice.isFibreSCSISAS()){
 			jMenuItem1.setText(parent.getProperty("hostLunMapMenu_MapWWN"));
 			jMenuItem1.setVisible(true);
 			jMenuItem1.setEnabled(true);
 		}
 		if( parent.getCurrentDevice().realDevice.isISCSI())
 		{
 			jMenuItem3.setText(parent.getProperty("hostLunMapMenu_AddIQN"));
 			jMenuItem5.setText(parent.getProperty("hostLunMapMenu_EditIQN"));
 			jMenuItem3.setVisible(true);
 			jMenuItem3.setEnabled(true);
 			jMenuItem5.setVisible((WWNTable.getSelectedRow() >= 0) &&
 					(WWNTable.getSelectedRow() < parent.getCurrentDevice().IQNs.size()));
 			jMenuItem5.setEnabled((WWNTable.getSelectedRow() >= 0) &&
 					(WWNTable.getSelectedRow() < parent.getCurrentDevice().IQNs.size()));
 		}	
 		jPopupMenu1.show(WWNTable, e.getX(), e.getY());
 	}
  }
  // called when click add menu item
  void add_actionPerformed(ActionEvent e,boolean mapfilter) {
      // Clears the dialog's map object and shows its map-filter button only when the device shows
      // a filter panel.
      lunframe.setLocation(0, 100);
      lunframe.setMapObj(null);
      if( !parent.getCurrentDevice().showFilterPanel()){
        lunframe.jButtonMapFilter.setVisible(false);
      }
      else{
        lunframe.jButtonMapFilter.setVisible(true);
      }

      // Each branch compares the action command, which for a JMenuItem defaults to its text, with
      // a localized label; the number passed to lunframe.show selects the dialog mode.
      if(e.getActionCommand().equals(parent.getProperty("hostLunMapMenu_MapWWN"))) {
        lunframe.show(1,true);
        lunframe.setModal(true);
        lunframe.setTitle(parent.getProperty("hostLunMapFrameTitle_MapWWN"));
        lunframe.pack();
        lunframe.setVisible(true);
      }
      if(e.getActionCommand().equals(parent.getProperty("hostLunMapMenu_AddIQN"))) {
          lunframe.show(7,true);
          lunframe.setModal(true);
          lunframe.setTitle(parent.getProperty("hostLunMapFrameGroupBox_IQNValue"));
          lunframe.gBoxIQN.setLabel(parent.getProperty("hostLunMapMenu_AddIQN"));
          lunframe.pack();
          lunframe.setVisible(true);
        }
      if(e.getActionCommand().equals(parent.getProperty("hostLunMapMenu_EditIQN"))) {
          lunframe.show(8,true);
          lunframe.setModal(true);
          lunframe.setTitle(parent.getProperty("hostLunMapFrameGroupBox_IQNValue"));
          lunframe.gBoxIQN.setLabel(parent.getProperty("hostLunMapMenu_EditIQN"));
          lunframe.pack();
          lunframe.setVisible(true);
        }
      // Primary-side labels pass true to setHostChannelList, while the secondary-side labels in
      // the next branch pass false.
      if(e.getActionCommand().equals(parent.getProperty("hostLunMapMenu_MapSlotALun")) ||
    	 e.getActionCommand().equals(parent.getProperty("hostLunMapMenu_MapPidLun")) ||
         e.getActionCommand().equals(parent.getProperty("hostLunMapMenu_MapLun")))
      {
        lunframe.setTitle(parent.getProperty("hostLunMapFrameTitle_MapLun"));
        lunframe.setHostChannelList(parent.getCurrentDevice().HCs, true, mapfilter);

        lunframe.pack();
        lunframe.setModal(true);
        lunframe.show(0, true);
        lunframe.setVisible(true);
      }
      if(e.getActionCommand().equals(parent.getProperty("hostLunMapMenu_MapSidLun")) || 
    		  e.getActionCommand().equals(parent.getProperty("hostLunMapMenu_MapSlotBLun")))
      {
        lunframe.setTitle(parent.getProperty("hostLunMapFrameTitle_MapLun"));
        lunframe.setHostChannelList(parent.getCurrentDevice().HCs, false, mapfilter);

        lunframe.pack();
        lunframe.setModal(true);
        lunframe.show(0, true);
        lunframe.setVisible(true);
      }
      // Parses the selected LUN row, takes the channel with mode 1 and the same physical number
      // (temp keeps the last channel visited when none matches), and passes true when the SCSI ID
      // is among its PIDs: with PIDs {0, 1} and SCSI ID 1, j stops at 1, which is below 2.
      if(e.getActionCommand().equals(parent.getProperty("hostLunMapMenu_MapFilterToLun"))) {
        int row = HostLunTable.getSelectedRow();
        int channelid = Integer.parseInt( (String) HostLunTable.getValueAt(row, lunTableEntryHash.get(LunTableEntry.CHNNAEL_ID)));
        int scsiid = Integer.parseInt( (String) HostLunTable.getValueAt(row,lunTableEntryHash.get(LunTableEntry.SCSI_ID)));
        int lunno = Integer.parseInt( (String) HostLunTable.getValueAt(row, lunTableEntryHash.get(LunTableEntry.LUN_ID)));
	    ArrayList<DummyChannel> al = null;
	    al=new ArrayList<DummyChannel>(parent.getCurrentDevice().HCs.values());
	    DummyChannel temp = null;
	    for(int i=0; i<al.size();i++){
	        temp = (DummyChannel) al.get(i);
	      	if(temp.getChannelMode()==1  && temp.getChannelPhysicalNum() == channelid){
	      		break;
	      	}
	    } 
	    int j=0;
	    int[] pid=temp.getPID();
	    for(j=0;j<pid.length;j++){
	    	if(pid[j]==scsiid){
	    		break;
	    	}
	    }
	    if(j<pid.length)
	    	lunframe.setHostChannelList(parent.getCurrentDevice().HCs, true, mapfilter);
	    else
	    	lunframe.setHostChannelList(parent.getCurrentDevice().HCs, false, mapfilter);
	    
	    
        // Gives the dialog the WWN list plus the selected channel, SCSI ID and LUN, then opens it
        // in mode 3.
        lunframe.setHostIdList(parent.getCurrentDevice().WNs, channelid, scsiid, lunno);
        lunframe.setTitle(parent.getProperty("hostLunMapFrameTitle_MapFilter"));
        lunframe.pack();
        lunframe.setModal(true);
        lunframe.show(3, true);
        lunframe.setVisible(true);
      }
    repaint();
  }

  // called when click Remove menu item
  void remove_actionPerformed(ActionEvent e) {
    // k is the number of IQN rows ahead of the WWN rows when IQN is supported; row2 turns the
    // selected row into a WNs index, so row 3 with 2 IQNs gives 1, and a negative value means an
    // IQN row or no selection.
    int k = 0;
	if(parent.getCurrentDevice().realDevice.supportIscsiIQN())
		k =parent.getCurrentDevice().IQNs.size();
    int initRow = WWNTable.getSelectedRow();
    int row2 = WWNTable.getSelectedRow() - k;
    if(e.getActionCommand().equals(parent.getProperty("hostLunMapMenu_UnmapWWN"))) {
       if (row2 < 0)
         return;
       if(msg.showConfirmDialog(parent.getProperty("hostLunMapFrameTitle_UnmapWWN"),parent.getProperty("notificationDialogTitle_Question"),
                                JOptionPane.YES_NO_OPTION) == 0){
    	   
			// Progress starts at 0; the worker polls every 100 ms until the progress dialog shown
			// at the end of this branch is visible, then reports 50.
			parent.showProgressMessage(parent.getProperty("message_RemoveWWNInProgress"),0);
    	   
           new SwingWorker() {
               public Object construct() {

					while(true){
						if(parent.getProgressMessage().isVisible()) break;
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					parent.showProgressMessage(parent.getProperty("message_RemoveWWNInProgress"),50);

                   // resetWait comes before the delete and waitUpdate after it, with a 30 000 ms
                   // limit; progress then reaches 100, the dialog is hidden, and any error is
                   // shown.
                   parent.lunUpdateHearing.resetWait();
                   Exception error = null;
                   try {
                		 parent.getCurrentDevice().deleteWwn(parent, row2);
          		   } catch (Exception ex) {
					 ex.printStackTrace();
					 error = ex;
        		   }
                   parent.lunUpdateHearing.waitUpdate(30*1000);
                   parent.showProgressMessage(parent.getProperty("message_RemoveWWNInProgress"),100);
                   parent.getProgressMessage().setVisible(false);
                   if (error != null)
                     msg.showMessageDialog(error.toString(), parent.getProperty("notificationDialogTitle_Error"), JOptionPane.ERROR_MESSAGE);
                   return this;
               }
           }.start();
               parent.getProgressMessage().setVisible(true);
         }
      }
    if(e.getActionCommand().equals(parent.getProperty("hostLunMapMenu_DeleteIQN"))) {
        if (initRow < 0)
          return;
    	if(msg.showConfirmDialog(parent.getProperty("hostLunMapFrameTitle_RemoveIQN")+" ?",parent.getProperty("notificationDialogTitle_Question"),
             JOptionPane.YES_NO_OPTION) == 0){
    		DummyIscsiIQN iqn;
     	    if(initRow >= 0) {
     	      // Reads the IQN object that updateWwnameTable stored in column 0 of the selected
     	      // row.
     	      iqn = (DummyIscsiIQN)((DefaultTableModel)WWNTable.getModel()).getValueAt(initRow,0);
     	      if(iqn != null) {
     	        try {
     	          iqn.delMe();
	              msg.showMessageDialog(parent.getProperty("hostLunMapDeleteIQN_MessageOk")+".",parent.getProperty("notificationDialogTitle_Notify"),
	                                  JOptionPane.INFORMATION_MESSAGE);
	              updateWwnameTable();
    		      parent.inforPane.refresh();
     	        }
     	        catch (EIException ev) {
         		  Tool.printDebugMsg(ev);
         	        ev.printStackTrace();
         	        // Only status 0xFFFF carries detail: each listed addStatus shows its own
         	        // localized error message, and other codes are only logged.
         	        if(ev.status == 0xFFFF) {
         	          switch(ev.addStatus)
         	          {
         	           case 0xFFF9:
         	             msg.showMessageDialog( parent.getProperty("hostLunMap_Message_IntiatorNameDuplicated"),parent.getProperty("notificationDialogTitle_Error"),JOptionPane.ERROR_MESSAGE);
         	             break;
         	           case 0xFFFA:
         	             msg.showMessageDialog( parent.getProperty("hostLunMap_Message_AliasNameDuplicated"),parent.getProperty("notificationDialogTitle_Error"),JOptionPane.ERROR_MESSAGE);
         	             break;

         	           case 0xFFFB:
         	             msg.showMessageDialog( parent.getProperty("hostLunMap_Message_IlledalEIRequest"),parent.getProperty("notificationDialogTitle_Error"),JOptionPane.ERROR_MESSAGE);
         	             break;

         	           case 0xFFFC:
         	             msg.showMessageDialog( parent.getProperty("hostLunMap_Message_NotEnoughNVRAM"),parent.getProperty("notificationDialogTitle_Error"),JOptionPane.ERROR_MESSAGE);
         	             break;
         	           case 0xFFFD:
         	             msg.showMessageDialog( parent.getProperty("hostLunMap_Message_InvalidAttributeData"),parent.getProperty("notificationDialogTitle_Error"),JOptionPane.ERROR_MESSAGE);
         	             break;
         	           case 0xFFFE:
         	             msg.showMessageDialog( parent.getProperty("hostLunMap_Message_TooManyEntryAdded"),parent.getProperty("notificationDialogTitle_Error"),JOptionPane.ERROR_MESSAGE);
         	             break;
         	           case 0xFFFF:
         	             msg.showMessageDialog( parent.getProperty("hostLunMap_Message_EntryNotFound"),parent.getProperty("notificationDialogTitle_Error"),JOptionPane.ERROR_MESSAGE);
         	             break;
         	          }
         	        }
        		}
	            catch(AgentException eivs) {
					Tool.printDebugMsg(eivs);
	              eivs.printStackTrace();
	              msg.showMessageDialog(parent.getProperty("hostLunMapDeleteIQN_MessageFail")+".",parent.getProperty("notificationDialogTitle_Error"),JOptionPane.ERROR_MESSAGE);
	            }
     	      }
     	    else System.out.println("null");
     	   }
     	  }

    }
    if(e.getActionCommand().equals(parent.getProperty("hostLunMapMenu_UnmapLun"))) {
    	int lunRow = HostLunTable.getSelectedRow();
        if (lunRow < 0)
          return;
		int row3 = Integer.parseInt((String) HostLunTable.getValueAt(lunRow,
			lunTableEntryHash.get(LunTableEntry.LUN_ID)));
		// The LUN number cell indexes the current dummyscsiid's array; if a filter row is selected
		// and its filter isDataServiceAlloc, a warning is shown and nothing is removed.
		DummyLun l = dummyscsiid.dummylun[row3];
		if (HostLunFilterTable.getSelectedRow() != -1) {
			DummyFilter f = l.Filters.get(HostLunFilterTable.getSelectedRow());
			if (l != null && f.isDataServiceAlloc) {
				msg.showMessageDialog(
					parent.getProperty("removeLunFilter_message"),
					parent.getProperty("EvtOptSeverityWarning"),
					JOptionPane.WARNING_MESSAGE);
				return;
			}
		}
		if (msg.showConfirmDialog(parent.getProperty("hostLunMapFrameTitle_UnmapLun"),
                                 parent.getProperty("notificationDialogTitle_Question"),
                                 JOptionPane.YES_NO_OPTION) == 0){
            // The physical channel from the row is converted to its logical number for the removal
            // call, and the channel object is found by physical number.
            int row = Integer.parseInt( (String) HostLunTable.getValueAt(lunRow, lunTableEntryHash.get(LunTableEntry.CHNNAEL_ID)));
            int tempchid = getChannelLogicalFromPhysicalNumber(row);
            int logicaltargetid = Integer.parseInt( (String) HostLunTable.getValueAt(lunRow, lunTableEntryHash.get(LunTableEntry.SCSI_ID)));
            int lun = Integer.parseInt( (String) HostLunTable.getValueAt(lunRow, lunTableEntryHash.get(LunTableEntry.LUN_ID)));
            DummyChannel c = null;
            ArrayList<DummyChannel> al = new ArrayList<DummyChannel>(parent.getCurrentDevice().HCs.values());
        	for(int i=0;i<al.size();i++){
                c = al.get(i);
                if(c.getChannelPhysicalNum() == row) {
                	break;
                }
            }

            // dummyscsiid is reset and searched in the primary IDs, then the secondary ones, by
            // SCSI ID; the worker reads this field. In the secondary loop it keeps the last ID
            // visited when none matches.
            dummyscsiid = null;
            for(DummySCSIID diid: c.pscsiid.values()){
          	  if(diid.getscsiid() == logicaltargetid) {
          		dummyscsiid = diid;
          	      break;
          	  }
            }
            if(dummyscsiid == null) {
          	    for(DummySCSIID diid: c.sscsiid.values()){
               	  dummyscsiid = diid;
          		  if(dummyscsiid.getscsiid() == logicaltargetid) {
          			  break;
          		  }
          	   }
            }
            
        	parent.showProgressMessage(parent.getProperty("message_UnLunMappingInProgress"),0);
        	// The worker calls removelun with the logical channel and -1; its result and
        	// exceptions are not reported, and progress reaches 100 before a wait of up to 50 000
        	// ms.
        	new SwingWorker() {
            public Object construct() {
            	try{	
	            	parent.lunUpdateHearing.resetWait();
	            	parent.showProgressMessage(parent.getProperty("message_UnLunMappingInProgress"),50);
					if (dummyscsiid.removelun(lun,tempchid,-1,parent)) {
					}
					else {
					}
            	} catch(Exception ev){
            	}
            	parent.showProgressMessage(parent.getProperty("message_UnLunMappingInProgress"),100);
                parent.lunUpdateHearing.waitUpdate(50 * 1000);
                parent.getProgressMessage().setVisible(false);
				return this;
            	}
            }.start();
            parent.getProgressMessage().setVisible(true);
        }
    }
    // Removes the filter at the filter table's selected row from the current LUN on a worker,
    // passing the logical channel, SCSI ID, row and filter; errors are shown in a dialog.
    if(e.getActionCommand().equals(parent.getProperty("hostLunMapMenu_UnmapFilter"))) {
    	int lunRow = HostLunTable.getSelectedRow();
        if (lunRow < 0)
          return;
       if(msg.showConfirmDialog(parent.getProperty("hostLunMapFrameTitle_UnmapFilter"),
                                parent.getProperty("notificationDialogTitle_Question"),JOptionPane.YES_NO_OPTION) == 0){
        int row = Integer.parseInt( (String) HostLunTable.getValueAt(lunRow,
            lunTableEntryHash.get(LunTableEntry.CHNNAEL_ID)));
        int logicalphychid = getChannelLogicalFromPhysicalNumber(row);
        int logicaltargetid = Integer.parseInt( (String) HostLunTable.getValueAt(lunRow,
            lunTableEntryHash.get(LunTableEntry.SCSI_ID)));
        int lun = Integer.parseInt( (String) HostLunTable.getValueAt(lunRow,
            lunTableEntryHash.get(LunTableEntry.LUN_ID)));
        DummyLun l = dummyscsiid.dummylun[lun];
        DummyFilter filter = l.Filters.get(HostLunFilterTable.getSelectedRow());
    	parent.showProgressMessage(parent.getProperty("message_UnLunMappingInProgress"),0);
    	new SwingWorker() {
        public Object construct() {
            Exception error = null;
            try {
            	parent.lunUpdateHearing.resetWait();
            	parent.showProgressMessage(parent.getProperty("message_UnLunMappingInProgress"),50);
                if (l != null) {
                  l.removefilter(logicalphychid, logicaltargetid,
                  		 HostLunFilterTable.getSelectedRow(),filter);
                }
            }
            catch (Exception ev) {
              error = ev;
            }
            parent.showProgressMessage(parent.getProperty("message_UnLunMappingInProgress"),100);
            parent.lunUpdateHearing.waitUpdate(50*1000);
            parent.getProgressMessage().setVisible(false);
            if (error != null)
              msg.showMessageDialog(error.toString(), parent.getProperty("notificationDialogTitle_Error"), JOptionPane.ERROR_MESSAGE);
            return this;
        }
    }.start();
        parent.getProgressMessage().setVisible(true);
    	}
    }
    // Reached after any branch that does not return early, even when the confirmation was
    // declined.
    parent.toStoreNVRAM = true;
    parent.lvPane.refresh();
  }

  /**
   * Returns the physical number of the first channel whose logical number matches, or -1 when none
   * does; the next method does the reverse lookup.
   */
  public int getChannelPhysicalFromLogicalNumber (int number) {
    int physicalnumber = -1;
    for(DummyChannel schl : parent.getCurrentDevice().HCs.values()){
      if(schl.getChannelLogicalNum() == number) {
        physicalnumber = schl.getChannelPhysicalNum();
        break;
      }
    }
    return physicalnumber;
  }

  public int getChannelLogicalFromPhysicalNumber(int number){
	    int phychnl = -1;
	    for(DummyChannel schl : parent.getCurrentDevice().HCs.values()){
	      if(schl.getChannelPhysicalNum() == number) {
	    	phychnl = schl.getChannelLogicalNum();
	        break;
	      }
	    }
	    return phychnl;
	  }

  /**
   * Keeps the current row or falls back to the first one; with an empty table the partition panel
   * and list selection are cleared.
   */
  private void reSelectLun() {
    if(HostLunTable.getSelectedRow() >= 0) {
      HostLunTable.changeSelection(HostLunTable.getSelectedRow(),0,false, false);
    }
    else if(HostLunTable.getRowCount() > 0)
            HostLunTable.changeSelection(0,0,false, false);
    else {
      partitionpanel.setPartition(null);
      ldView.unSelectLdLv();
    }
  }

  void jScrollPaneLun_mouseClicked(MouseEvent e) {
    HostLunTable_mouseClicked(e);
  }

  void jScrollPaneWWN_mouseClicked(MouseEvent e) {
    WWNTable_mouseClicked(e);
  }

  /**
   * Reloads all tables and restores a LUN selection each time the panel is added to a hierarchy.
   */
  void this_ancestorAdded(AncestorEvent e) {
    reinit();
    reSelectLun();
  }

  /**
   * A left click with a selected item shows that SAS, logical drive or, for any other value,
   * logical volume in the partition panel.
   */
  class MouseListenerOnDrives extends MouseInputAdapter {
    public MouseListenerOnDrives() {
      super();
    }

    public void mouseClicked(MouseEvent e) {
      JList list = (JList) e.getSource();

      if(e.getButton() == MouseEvent.BUTTON1 && list.getSelectedIndex() >= 0) {
        if(list.getSelectedValue() instanceof DummySAS){
      	  DummySAS sas = (DummySAS) list.getSelectedValue();
          partitionpanel.setPartition(sas);
        }
        else if(list.getSelectedValue() instanceof DummyLD) {
    	      DummyLD ld = (DummyLD) list.getSelectedValue();
    	      partitionpanel.setPartition(ld);
    	    }
    	  else{
    	      DummyLV lv = (DummyLV) list.getSelectedValue();
    	      partitionpanel.setPartition(lv);
    	  }
        partitionpanel.setModifiable(0);
        ldView.repaint();
      }
    }
  }


  /**
   * Acts only when the selected node's user object equals the configHostLunMapString text that
   * setText also writes to rootNode. The modal loading dialog is shown after the worker starts;
   * the worker refreshes, puts this panel into actionViewPane and, in finally, hides the dialog
   * and restores the cursor even on error.
   */
  class NaviTreeSelectionListener implements TreeSelectionListener {
      public void valueChanged(final TreeSelectionEvent e) {
          DefaultMutableTreeNode node = (DefaultMutableTreeNode)
                  ((JTree)e.getSource()).getLastSelectedPathComponent();
          if(node!=null && node.getUserObject().equals(parent.getProperty("configHostLunMapString"))) {
        		   		parent.setCursorStartWait();
        		   		parent.m_loadingDlg.setModal(true);
        		   		parent.m_loadingDlg.setMyIcon(parent.getImageIcon("loadingGif"));

        		   		new SwingWorker() {
		           		    public Object construct() {
		           		    try {
		           		    	refresh();
		                        parent.actionViewPane.getViewport().removeAll();
		                        parent.actionViewPane.getViewport().add(HostLunPanel.this);

		                        HostLunPanel.this.repaint();
		           		    } catch(Exception ex) {
		           		  	  Tool.printDebugMsg(ex);
		           		    } finally {
		           		  	  parent.m_loadingDlg.setVisible(false);
		           		  	parent.setCursorStopWait();
		           		    }
		            		return this;
		           		    }
		           		   }.start();
		           		parent.m_loadingDlg.setVisible(true);
          }
     }
  }

    public void setText(){
      // setDataVector with new identifiers keeps the rows but rebuilds the table columns, dropping
      // renderers and widths, so the column setup from jbInit is repeated after each header change
      // below.
      DummyChannel c0  = new ArrayList<DummyChannel>(parent.
		  getCurrentDevice().HCs.values()).get(0);

      // Keeps the node text equal to the string NaviTreeSelectionListener compares.
      rootNode.setUserObject(parent.getProperty("configHostLunMapString"));

      panTitle.setTitle(parent.getProperty("hostLunMapPanelTitle"));
      panTitle2.setTitle(parent.getProperty("hostLunMapPanelLdLvListTitle"));
      groupBoxHostLun.setLabel(parent.getProperty("hostLunMapGroupTitle_HostLun"));
      groupBoxFilter.setLabel(parent.getProperty("hostLunMapGroupTitle_HostLunFilter"));
      if(parent.getCurrentDevice().realDevice.isISCSI() &&
    	 parent.getCurrentDevice().realDevice.isFibreSCSISAS()){
    	  groupBoxWWN.setLabel(parent.getProperty("hostLunMapGroupTitle_WWNalias")+"/"+parent.getProperty("hostLunMapGroupTitle_IQN"));
      }
      else  if(parent.getCurrentDevice().realDevice.isFibreSCSISAS()){
        groupBoxWWN.setLabel(parent.getProperty("hostLunMapGroupTitle_WWNalias"));
      }
      else{
    	  groupBoxWWN.setLabel(parent.getProperty("hostLunMapGroupTitle_IQN"));
      }
      DefaultTableCellRenderer rightRenderer = new DefaultTableCellRenderer();
      DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
      Vector<String> columnVector = new Vector<String>();
 	  columnVector.add(" ");
      columnVector.add(parent.getProperty("hostLunMapTableHeader_ChannelID"));
      columnVector.add(parent.getProperty("hostLunMapTableHeader_ScsiID"));
      columnVector.add(parent.getProperty("hostLunMapTableHeader_Lun"));
      columnVector.add(parent.getProperty("hostLunMapTableHeader_LdLvID"));
      columnVector.add(parent.getProperty("hostLunMapTableHeader_PartitionIndex"));
      columnVector.add(parent.getProperty("hostLunMapTableHeader_PartitionSizeWithoutUnit"));
      columnVector.add(parent.getProperty("hostLunMapTableHeader_RaidLevel"));
      columnVector.add(parent.getProperty("hostLunMapTableHeader_ExtendedFilter"));
      LUNtableModels.setDataVector(LUNtableModels.getDataVector(), columnVector);
      HostLunTable.getColumnModel().getColumn(lunTableEntryHash.get(LunTableEntry.TOOLICON)).setCellRenderer(toolIconRender);
      HostLunTable.getColumnModel().getColumn(lunTableEntryHash.get(LunTableEntry.TOOLICON)).setPreferredWidth(19);
      HostLunTable.getColumnModel().getColumn(lunTableEntryHash.get(LunTableEntry.TOOLICON)).setMaxWidth(19);
      HostLunTable.getColumnModel().getColumn(lunTableEntryHash.get(LunTableEntry.TOOLICON)).setMinWidth(19);
      for(int i=1;i<=8;i++)
        HostLunTable.getColumnModel().getColumn(i).setCellRenderer(rightRenderer);
      HostLunTable.getColumnModel().getColumn(lunTableEntryHash.get(LunTableEntry.CHNNAEL_ID)).setMinWidth(90);
      HostLunTable.getColumnModel().getColumn(lunTableEntryHash.get(LunTableEntry.SCSI_ID)).setMinWidth(65);
      HostLunTable.getColumnModel().getColumn(lunTableEntryHash.get(LunTableEntry.LUN_ID)).setMinWidth(50);
      HostLunTable.getColumnModel().getColumn(lunTableEntryHash.get(LunTableEntry.VOLUME_ID)).setMinWidth(150);
      HostLunTable.getColumnModel().getColumn(lunTableEntryHash.get(LunTableEntry.PARTITION_INDEX)).setMinWidth(80);
      HostLunTable.getColumnModel().getColumn(lunTableEntryHash.get(LunTableEntry.SIZE)).setMinWidth(90);
      HostLunTable.getColumnModel().getColumn(lunTableEntryHash.get(LunTableEntry.RAID_LEVEL)).setMinWidth(0);
      HostLunTable.getColumnModel().getColumn(lunTableEntryHash.get(LunTableEntry.RAID_LEVEL)).setMaxWidth(0);
      HostLunTable.getColumnModel().getColumn(lunTableEntryHash.get(LunTableEntry.RAID_LEVEL)).setPreferredWidth(0);
      HostLunTable.getColumnModel().getColumn(lunTableEntryHash.get(LunTableEntry.RAID_LEVEL)).setWidth(0);
      if(this.parent.getCurrentDevice().showFilterPanel()){
      	HostLunTable.getColumnModel().getColumn(lunTableEntryHash.get(LunTableEntry.IS_FILTER)).setMinWidth(70);
      }
      else{
          HostLunTable.getColumnModel().getColumn(lunTableEntryHash.get(LunTableEntry.IS_FILTER)).setMinWidth(0);
          HostLunTable.getColumnModel().getColumn(lunTableEntryHash.get(LunTableEntry.IS_FILTER)).setMaxWidth(0);
          HostLunTable.getColumnModel().getColumn(lunTableEntryHash.get(LunTableEntry.IS_FILTER)).setPreferredWidth(0);
          HostLunTable.getColumnModel().getColumn(lunTableEntryHash.get(LunTableEntry.IS_FILTER)).setWidth(0);
      }
      HostLunTable.getColumnModel().getColumn(lunTableEntryHash.get(LunTableEntry.IS_FILTER)).setCellRenderer(centerRenderer);
      HostLunTable.getTableHeader().setBackground(MainFrame.tableHeaderBackground);
      HostLunTable.getTableHeader().setForeground(MainFrame.tableHeaderForeground);
      HostLunTable.getTableHeader().setReorderingAllowed(false);
      HostLunTable.setSelectionBackground(MainFrame.selectedBackground);
      HostLunTable.setSelectionForeground(MainFrame.selectedForeground);

      Vector<String> columnVector2 = new Vector<String>();
      columnVector2.add(" ");
      // The ActualLun header is inserted at index 1 only with new filter support, matching
      // filterTableEntryHash.
      if(parent.getCurrentDevice().realDevice.isSupportNewFilter)
    	columnVector2.add(parent.getProperty("hostLunMapTableHeader_ActualLun"));
      columnVector2.add(parent.getProperty("hostLunMapTableHeader_LdLvID"));
      columnVector2.add(parent.getProperty("hostLunMapTableHeader_PartitionIndex"));
      columnVector2.add(parent.getProperty("configSnapshot_LunFilterLogicalVolId"));
      columnVector2.add(parent.getProperty("hostLunMapTableHeader_GroupName"));
      // The host id header is a combined label for devices that are both iSCSI and isFibreSCSISAS,
      // the host id label for the latter alone, and the alias label otherwise.
      if(parent.getCurrentDevice().realDevice.isISCSI() &&
   	 parent.getCurrentDevice().realDevice.isFibreSCSISAS()){
    	  columnVector2.add(parent.getProperty("hostLunMapTableHeader_HostID")+"/"+parent.getProperty("hostLunMapFrameMapFilter_AliasName"));
      }else if(parent.getCurrentDevice().realDevice.isFibreSCSISAS()){
          columnVector2.add(parent.getProperty("hostLunMapTableHeader_HostID"));
      }
      else{
    	  columnVector2.add(parent.getProperty("hostLunMapFrameMapFilter_AliasName"));
      }
      columnVector2.add(parent.getProperty("hostLunMapTableHeader_IdMask"));
      columnVector2.add(parent.getProperty("hostLunMapTableHeader_FilterType"));
      columnVector2.add(parent.getProperty("hostLunMapTableHeader_AccessMode"));
      FiltertableModels.setDataVector(FiltertableModels.getDataVector(), columnVector2);
    
      HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.TOOLICON)).setCellRenderer(toolIconRender);
      HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.TOOLICON)).setPreferredWidth(19);
      HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.TOOLICON)).setMaxWidth(19);
      HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.TOOLICON)).setMinWidth(19);
      if(parent.getCurrentDevice().realDevice.isSupportNewFilter){
          HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.ACTUAL_LUN)).setPreferredWidth(70);
          HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.ACTUAL_LUN)).setMinWidth(70);
          HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.ACTUAL_LUN)).setCellRenderer(rightRenderer);
      }
      if(!parent.getCurrentDevice().supportSnapshot){
  	    HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.SNAPSHOT_ID)).setMinWidth(0);
  	    HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.SNAPSHOT_ID)).setMaxWidth(0);
  	    HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.SNAPSHOT_ID)).setPreferredWidth(0);
  	    HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.SNAPSHOT_ID)).setWidth(0);
      }
      else{
      	HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.SNAPSHOT_ID)).setMinWidth(130);
      }
      if(!parent.getCurrentDevice().realDevice.isFibreSCSISAS()){
  	    HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.GROUP_NAME)).setMinWidth(0);
  	    HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.GROUP_NAME)).setMaxWidth(0);
  	    HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.GROUP_NAME)).setPreferredWidth(0);
  	    HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.GROUP_NAME)).setWidth(0);
      }
      for(int i=1;i<=8;i++)
      {
      	if(i == filterTableEntryHash.get(FilterTableEntry.SNAPSHOT_ID))
      		HostLunFilterTable.getColumnModel().getColumn(i).setCellRenderer(toolIconRender);
      	else
        	HostLunFilterTable.getColumnModel().getColumn(i).setCellRenderer(rightRenderer);
      }
      if(this.parent.getCurrentDevice().realDevice.isISCSI()){
      	IQNFilterRenderer rend = new IQNFilterRenderer();
      	HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.HOST_ID)).setCellRenderer(rend);
      }
      if(!parent.getCurrentDevice().realDevice.isFibreSCSISAS()){
  	    HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.HOST_MASK)).setMinWidth(0);
  	    HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.HOST_MASK)).setMaxWidth(0);
  	    HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.HOST_MASK)).setPreferredWidth(0);
  	    HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.HOST_MASK)).setWidth(0);
      }
      if(parent.getCurrentDevice().realDevice.isSupportNewFilter){
          HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.ACCESS_MODE)).setMinWidth(0);
  	    HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.ACCESS_MODE)).setMaxWidth(0);
  	    HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.ACCESS_MODE)).setPreferredWidth(0);
  	    HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.ACCESS_MODE)).setWidth(0);
  	    HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.FILTER_TYPE)).setMinWidth(0);
  	    HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.FILTER_TYPE)).setMaxWidth(0);
  	    HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.FILTER_TYPE)).setPreferredWidth(0);
  	    HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.FILTER_TYPE)).setWidth(0);

      }
      HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.FILTER_TYPE)).setCellRenderer(toolIconRender);
      HostLunFilterTable.getColumnModel().getColumn(filterTableEntryHash.get(FilterTableEntry.ACCESS_MODE)).setCellRenderer(toolIconRender);
      
      HostLunTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      jSplitPaneLun_FilterWWN.setDividerLocation(130);

      HostLunFilterTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      HostLunFilterTable.getTableHeader().setBackground(MainFrame.tableHeaderBackground);
      HostLunFilterTable.getTableHeader().setForeground(MainFrame.tableHeaderForeground);
      HostLunFilterTable.getTableHeader().setReorderingAllowed(false);
      HostLunFilterTable.setSelectionBackground(MainFrame.selectedBackground);
      HostLunFilterTable.setSelectionForeground(MainFrame.selectedForeground);

      // The WWN model's headers are replaced only when isFibreSCSISAS holds.
      if(parent.getCurrentDevice().realDevice.isFibreSCSISAS()){
          Vector<String> columnVector3 = new Vector<String>();
          columnVector3.add( " ");
          columnVector3.add(parent.getProperty("hostLunMapTableHeader_WWNaliasName"));
          columnVector3.add(parent.getProperty("hostLunMapTableHeader_HostID"));
          wwnametableModels.setDataVector(wwnametableModels.getDataVector(), columnVector3);
      }
    
      // Rebuilds the device's initiator column list with nine names in the order updateWwnameTable
      // writes; setColumnIdentifiers resets WWNTable's columns, so the icon and IQN renderers are
      // applied again below.
      parent.getCurrentDevice().colIscsiInit = new Vector<String>();
      parent.getCurrentDevice().colIscsiInit.add( " ");
      parent.getCurrentDevice().colIscsiInit.add(parent.getProperty("hostLunMapTableHeader_ISCSAliasName"));
      if(parent.getCurrentDevice().realDevice.isFibreSCSISAS()){
          parent.getCurrentDevice().colIscsiInit.add(parent.getProperty("hostLunMapTableHeader_ISCSIIQN")+"/"+parent.getProperty("hostLunMapTableHeader_HostID"));
      
      }else{
          parent.getCurrentDevice().colIscsiInit.add(parent.getProperty("hostLunMapTableHeader_ISCSIIQN"));
      }
      
      parent.getCurrentDevice().colIscsiInit.add(parent.getProperty("hostLunMapTableHeader_ISCSIUserName"));
      parent.getCurrentDevice().colIscsiInit.add(parent.getProperty("hostLunMapTableHeader_ISCSIUserPwd"));
      parent.getCurrentDevice().colIscsiInit.add(parent.getProperty("hostLunMapTableHeader_ISCSITargetName"));
      parent.getCurrentDevice().colIscsiInit.add(parent.getProperty("hostLunMapTableHeader_ISCSITargetPwd"));
      parent.getCurrentDevice().colIscsiInit.add(parent.getProperty("hostLunMapTableHeader_ISCSIIPAddr"));
      parent.getCurrentDevice().colIscsiInit.add(parent.getProperty("hostLunMapTableHeader_ISCSINetMask"));
      parent.getCurrentDevice().tabmodIscsiInit.setColumnIdentifiers(parent.getCurrentDevice().colIscsiInit);
      WWNTable.getColumnModel().getColumn(0).setCellRenderer(toolIconRender);
      WWNTable.getColumnModel().getColumn(0).setPreferredWidth(19);
      WWNTable.getColumnModel().getColumn(0).setMaxWidth(19);
      WWNTable.getColumnModel().getColumn(0).setMinWidth(19);
      if(this.parent.getCurrentDevice().realDevice.isISCSI()){
      	IQNRenderer rend = new IQNRenderer();
      	WWNTable.getColumnModel().getColumn(4).setCellRenderer(rend);
      	WWNTable.getColumnModel().getColumn(6).setCellRenderer(rend);
      	WWNTable.getColumnModel().getColumn(7).setCellRenderer(rend);
      }

      WWNTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      WWNTable.getTableHeader().setBackground(MainFrame.tableHeaderBackground);
      WWNTable.getTableHeader().setForeground(MainFrame.tableHeaderForeground);
      WWNTable.getTableHeader().setReorderingAllowed(false);
      WWNTable.setSelectionBackground(MainFrame.selectedBackground);
      WWNTable.setSelectionForeground(MainFrame.selectedForeground);
      
      // Passes the text refresh on to the mapping dialog.
      lunframe.setText();
    }

  class MyCellRenderer extends JLabel implements ListCellRenderer {
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

      // Text depends on type: a SAS shows its name and pool size, a logical drive its id and size
      // in MB, and anything else is treated as a logical volume.
      if(value != null) {
      	if(value instanceof DummySAS){
        	DummySAS sas = (DummySAS) value;
        	setText(parent.getProperty("configList_LVName") + ": " + sas.getRealSAS().getName()
        			+ ", " + parent.getProperty("SizeLabel") + ": " + Tool.getSizeUnitString(sas.getRealSAS().getPoolSize()));
        }
        else if(value instanceof DummyLD) {
          DummyLD ld = (DummyLD) value;
          setText(parent.getProperty("IdLabel") + ": " + ld.getIdString() + ", " +
                  parent.getProperty("SizeLabel") + ": " + ld.getSize() + parent.getProperty("SizeUnitLabel_MB"));
        }
        else{
        	DummyLV lv = (DummyLV) value;
            setText(parent.getProperty("IdLabel") + ": " + lv.getIdString() + ", " +
                    parent.getProperty("SizeLabel") + ": " + lv.getSize() + parent.getProperty("SizeUnitLabel_MB"));
        
        }
    	
      if(value instanceof DummySAS){
  		  setIcon(parent.getImageIcon("logicalVolumeListIcon"));
  	  }
      else if(value instanceof DummyLD) {
    		  setIcon(parent.getImageIcon("logicalDriveListIcon"));
      }
  	  else if(value instanceof DummyLV){
  		  setIcon(parent.getImageIcon("logicalVolumeListIcon"));
  	  }
      setBackground(ldView.listLd.getBackground());
      setForeground(ldView.listLd.getForeground());
      setFont(getFont().deriveFont(Font.PLAIN));
      // A selected item gets bold text and the selected colours only when it matches the current
      // LUN: any SAS, the drive or volume with the LUN's id for a non-extended LUN, or the one
      // named by the filter at the filter table's selected row for an extended LUN; otherwise it
      // returns with the plain look.
      if(isSelected) {
        if(dummylun == null) {
          return this;
        }
        else{
        	if(value instanceof DummySAS){
          		setIcon(parent.getImageIcon("logicalVolumeListSelectedIcon"));
        	}
        	else{
		        if(!dummylun.extended) {
	        	  if(value instanceof DummyLD){
         	        if(dummylun.logicalDriveID != ((DummyLD)value).getId())
         		      return this;
         	        setIcon(parent.getImageIcon("logicalDriveListSelectedIcon"));
         	      }
         	      else{
         		    if(dummylun.logicalVolumeID != ((DummyLV)value).getId())
         		      return this;
         		    setIcon(parent.getImageIcon("logicalVolumeListSelectedIcon"));
         	      }
         	    }
		        else {
		          int kk = HostLunFilterTable.getSelectedRow();
		          if(kk < 0) return this;
		          DummyFilter filter = dummylun.Filters.get(kk);
         	      if(value instanceof DummyLD){
         	    	if(filter.logicalDriveId != ((DummyLD)value).getId())
         	    	  return this;
         	    	  setIcon(parent.getImageIcon("logicalDriveListSelectedIcon"));
                  }
         	      else{
         	        if(filter.logicalVolumeId != ((DummyLV)value).getId())
         		      return this;
         	        setIcon(parent.getImageIcon("logicalVolumeListSelectedIcon"));
         	      }
	            }
        	}
	      	 setOpaque(true);
	         setBackground(MainFrame.selectedBackground);
	         setForeground(MainFrame.selectedForeground);
	         setFont(getFont().deriveFont(Font.BOLD));
        }
      }
      }
      return this;
    }
  }
}
