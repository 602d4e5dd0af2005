/*
 * Shows a list of volumes beside a partition panel and keeps the two in step: picking a volume, by
 * a mouse release or through the setters, loads its partitions into the partition panel and
 * selects the first one. The list's model is either the current device's volume model or a local
 * model of pool SAS entries taken from a slave device set through reinitModel. The getters work
 * out the selected BAT, its owning SAS and related flags from the two selections. The constructor
 * builds the layout, then clears the selection and hides the partition panel until a volume is
 * picked.
 */
package veltevan.snapshot;

import autoraidclass.Device;
import autoraidclass.dataService.BAT;
import autoraidclass.dataService.SAS;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.event.MouseInputAdapter;

import veltevan.DummyLD;
import veltevan.DummyLV;
import veltevan.DummySAS;
import veltevan.MainFrame;
import veltevan.partition.PartitionPanel;
import veltevan.view.LdListViewPane;

import tool.SwingWorker;
import tool.Tool;

public class VLvPartitionPane extends JPanel{
	MainFrame parent;
	Device slave;
	LdListViewPane ldlabelpanel;
	PartitionPanel partitionpanel;
	
	/**
	 * Holds only the slave device's SAS entries that report isPool; it becomes the list model only
	 * when a slave is set.
	 */
	DefaultListModel lstmodVLv = new DefaultListModel();
	
	MyCellRenderer	cellRenderer = new MyCellRenderer();	
	MouseListenerOnDrives drivesListener = new MouseListenerOnDrives();
	MouseListenerOnPartition partListener = new MouseListenerOnPartition();
	
	/**
	 * initialize selects row 0, and unSelectLdLv then clears that selection, so the pane opens
	 * with nothing chosen and the partition panel hidden.
	 */
	public VLvPartitionPane(MainFrame parent)
	{
		
		this.parent = parent;
		initialize();
		unSelectLdLv();
	}
	
	
	/**
	 * Searches the local pool model, not whatever model the list shows, for an entry with the same
	 * SAS uid. On a match it also disables the volume list, and MouseOnDrive checks that before
	 * acting, so clicks cannot change the locked choice. If nothing matches, the pane is left
	 * unchanged.
	 */
	public void setFixedSelectVolume(SAS fixed) {
		SAS sas = null;
		for (int i = 0; i < lstmodVLv.size(); i ++) {
			sas = (SAS) lstmodVLv.get(i);
			if (sas.getSASUid() == fixed.getSASUid()) {
				setSelecteVolumeIndex(i);
				ldlabelpanel.setEnabled(false);
				partitionpanel.setVisible(true);
				partitionpanel.setPartition(sas);
				break;
			}
		}		
	}
	
	/**
	 * setFixedSelectVolume goes through setSelecteVolumeIndex, which sets modifiable to 1 and
	 * selects partition 0; the two calls after it must come later so that their values replace
	 * those.
	 */
	public void setFixedSelectPartition(BAT partition) {
		SAS sas = partition.getOwnSAS();
		setFixedSelectVolume(sas);
		int partitionNumber = sas.getVirtualPartitionNumber(partition);
		partitionpanel.setModifiable(0);
		partitionpanel.setSelectedIndex(partitionNumber);
	}
	
	private void initialize()
	{
		// for Partition Panel
		GridBagConstraints gbc_partitionPanel = new GridBagConstraints();
		gbc_partitionPanel.insets = new Insets(0, 0, 0, 0);
		gbc_partitionPanel.gridx = 1;
		gbc_partitionPanel.gridy = 0;
		gbc_partitionPanel.fill = GridBagConstraints.BOTH;
		GridBagConstraints gbc_ldlabel2 = new GridBagConstraints();
		gbc_ldlabel2.insets = new Insets(0, 0, 0, 5);
		gbc_ldlabel2.gridx = 0;
		gbc_ldlabel2.gridy = 0;
		gbc_ldlabel2.fill = GridBagConstraints.BOTH;
		
		// The slave field is still null while the constructor runs, so this first branch is the
		// one taken from the constructor.
		if(slave == null)
			ldlabelpanel = new LdListViewPane(parent,parent.getCurrentDevice().lstmodVLv);
		else
		{
			initVirtualLV();
			ldlabelpanel = new LdListViewPane(parent,lstmodVLv);
		}
		ldlabelpanel.setBackground(MainFrame.mainBackground);
		ldlabelpanel.setMaximumSize(new Dimension(280, 150));
		ldlabelpanel.setMinimumSize(new Dimension(280, 150));
		ldlabelpanel.setOpaque(true);
		ldlabelpanel.setPreferredSize(new Dimension(280, 150));
		ldlabelpanel.addCellRenderer(cellRenderer);
		ldlabelpanel.addMouseListenerOnDrives(drivesListener);
		
		partitionpanel = new PartitionPanel(parent);
		partitionpanel.setBackground(MainFrame.mainBackground);
		partitionpanel.setMaximumSize(new Dimension(580, 150));
		partitionpanel.setMinimumSize(new Dimension(580, 150));
		partitionpanel.setPreferredSize(new Dimension(580, 150));
		partitionpanel.addMouseListenerOnDrives(partListener);
		
		
		// Needs both child panels to exist already; on an empty model it does nothing.
		setSelecteVolumeIndex(0);
		
		setLayout(new GridBagLayout());
		this.setBackground(MainFrame.mainBackground);
		add(ldlabelpanel, gbc_ldlabel2);
		add(partitionpanel, gbc_partitionPanel);		
	}
	
	/**
	 * Swaps only the list's model. The partition panel keeps its current content and selection
	 * until the next volume is picked.
	 */
	public void reinitModel(Device slave)
	{
		this.slave = slave;
		if(this.slave  == null)
		{
			if(ldlabelpanel == null)
				ldlabelpanel = new LdListViewPane(parent,parent.getCurrentDevice().lstmodVLv);
			else
				ldlabelpanel.listLd.setModel(parent.getCurrentDevice().lstmodVLv);
		}
		else
		{
			initVirtualLV();
			if(ldlabelpanel == null)
				ldlabelpanel = new LdListViewPane(parent,lstmodVLv);
			else
				ldlabelpanel.listLd.setModel(lstmodVLv);
				
		}
	}
	/**
	 * Clears the model first, so calling this again rebuilds it rather than appending duplicates.
	 */
	private void initVirtualLV()
	{
		if(slave == null)
			return;
		lstmodVLv.removeAllElements();
		// Copies the returned objects into a new list before iterating; each element is cast to
		// SAS.
		ArrayList lst = new ArrayList(slave.dataManager.getEIObjects(20));
		SAS sas = null;
		for(int i = 0; i < lst.size(); i ++)
		{
			sas = (SAS) lst.get(i);
			if(sas.isPool())
				lstmodVLv.addElement(sas);
		}
	}
	
	public void unSelectLdLv()
	{
		ldlabelpanel.unSelectLdLv();
		partitionpanel.setSelectedIndex(-1);
		partitionpanel.setVisible(false);
	}
	
	/**
	 * Returns null whenever no row is selected in the volume list, even if the partition panel
	 * still holds a selection.
	 */
	public BAT getSelectedVV(){
		if(ldlabelpanel.listLd.getSelectedIndex() == -1)
			return null;
		else
			return partitionpanel.getSelectedVV();
	}
	
	/**
	 * Returns null whenever getSelectedVV does; otherwise returns the owning SAS of the selected
	 * partition.
	 */
	public SAS getPool() {
		SAS resultSAS = null;
		BAT partition = getSelectedVV();
		if(partition != null)
			resultSAS = partition.getOwnSAS();
		return resultSAS;
	}
	
	public BAT getBATForContainer() {
		BAT parent, partition = getSelectedVV();
		parent = null;
		if (partition != null) {
			parent = partition.getBelongBATForCreateSAS();
		}
		return parent;
	}
	
	/**
	 * Reads the partition panel's own index without checking the volume list, unlike
	 * getSelectedVV.
	 */
	public boolean checkIsSourceAsSAS()
	{
		return partitionpanel.getIsSAS(partitionpanel.getSelectedIndex());
	}
	
	public boolean checkIsSourceRemote() {
		return partitionpanel.getIsRemote(partitionpanel.getSelectedIndex());
	}
	
	public boolean isSelectedVVMapped()
	{
		BAT vv = getSelectedVV();
		if(vv != null)
			return vv.isMapped();
		return false;
	}
	
	public int getSelectVolumeIndex()
	{
		return partitionpanel.getSelectedIndex();
	}
	
	public ArrayList getPartVVList() {
		return partitionpanel.getPartVVList();
	}
	
	/**
	 * A DummySAS row is unwrapped to its real SAS. Rows of other types are selected in the list
	 * but load no partitions. Example: index 0 holding a SAS calls setPartition with it, sets
	 * modifiable to 1 and selects partition 0.
	 */
	public void setSelecteVolumeIndex(int index)
	{
		if(ldlabelpanel.listLd.getModel().getSize() != 0)
		{
			ldlabelpanel.listLd.setSelectedIndex(index);
			Object obj = ldlabelpanel.listLd.getModel().getElementAt(index);
			if (obj != null && obj instanceof DummySAS) {
				DummySAS sas = (DummySAS) obj;
				partitionpanel.setPartition(sas.getRealSAS());
				partitionpanel.setModifiable(1);
				partitionpanel.setSelectedIndex(0);
			}else if(obj != null && obj instanceof SAS )
			{
				SAS sas = (SAS) obj;
				partitionpanel.setPartition(sas);
				partitionpanel.setModifiable(1);
				partitionpanel.setSelectedIndex(0);
			}
		}
	}
	
	/**
	 * Acts only on a left-button release while the list is enabled and has a selected row.
	 */
	public void MouseOnDrive(MouseEvent event){
		final JList table = (JList) event.getSource();
		if (event.getButton() == MouseEvent.BUTTON1 && ldlabelpanel.isEnabled() && table.getSelectedIndex() >= 0){
			SwingWorker worker = new SwingWorker() {
				public Object construct() {
					if(table.getSelectedValue() instanceof SAS){
						SAS sas = (SAS) table.getSelectedValue();
						partitionpanel.setPartition(sas);
						partitionpanel.setModifiable(1);
					}else if(table.getSelectedValue() instanceof DummySAS){
						DummySAS sas = (DummySAS) table.getSelectedValue();						
						partitionpanel.setPartition(sas.getRealSAS());
						partitionpanel.setModifiable(1);
					}else if(table.getSelectedValue() instanceof DummyLD){
						DummyLD ld = (DummyLD) table.getSelectedValue();
						partitionpanel.setPartition(ld);
						partitionpanel.setModifiable(1);
					}else{
						// Any selected value that is not a SAS, DummySAS or DummyLD is cast to
						// DummyLV.
						DummyLV lv = (DummyLV) table.getSelectedValue();
						partitionpanel.setPartition(lv);
						partitionpanel.setModifiable(1);
					}
					partitionpanel.setSelectedIndex(0);
					partitionpanel.revalidate();
					partitionpanel.setVisible(true);
					partitionpanel.setModifiable(1);
					ldlabelpanel.repaint();
					return this;
				}
			};
			// construct is called directly rather than started, so the body runs at once on the
			// calling event thread.
			worker.construct();
		}
	}
	
	/**
	 * Clicks on the partition panel are routed here and have no effect.
	 */
	public void MouseOnPartition(MouseEvent event){
		
	}
	
	class MouseListenerOnPartition extends MouseInputAdapter{
		public void mouseClicked(MouseEvent event){
			MouseOnPartition(event);
		}
	}
	
	class MouseListenerOnDrives extends MouseInputAdapter{
		public void mouseReleased(MouseEvent event){
			MouseOnDrive(event);
		}
	}
	
	/**
	 * One label is reused for every row, so every property set for one row carries over to the
	 * next unless it is set again.
	 */
	class MyCellRenderer extends JLabel implements ListCellRenderer
	{
		public MyCellRenderer()
		{
		}
		public Component getListCellRendererComponent(JList list,
				Object value, int index, boolean isSelected, boolean cellHasFocus) {
			DummyLD ld;
			DummyLV lv;
			SAS sas;
			DummySAS dummysas;
			String assign= "";
			if(value != null)
			{
				if (value instanceof SAS) {
					sas = (SAS) value;
					setText(parent.getProperty("Ld_Create_Panel_LVName") + ": " + sas.getName() + ", " + parent.getProperty("SizeLabel") + ": " + Tool.getSizeUnitString(sas.getPoolSize()));
				} else if(value instanceof DummySAS) {
					dummysas = (DummySAS) value;
					setText(parent.getProperty("Ld_Create_Panel_LVName") + ": " + dummysas.getRealSAS().getName() + ", " + parent.getProperty("SizeLabel") + ": " + Tool.getSizeUnitString(dummysas.getRealSAS().getPoolSize()));
				} else if(value instanceof DummyLD) {
					ld = (DummyLD) value;
					assign = "";					
					// With role-based assignment, assign value 0 gives "(P)" and any other value
					// gives "(S)", or "(A)" and "(B)" when the device assigns by location. Without
					// role-based assignment no tag is shown. Example: by role but not by location,
					// with assign 1, the tag is "(S), ".
					if(!parent.getCurrentDevice().isAssignByLocation())
						assign = parent.getCurrentDevice().isAssignByCtlrRole() ? ld.getAssign() == 0 ? "(P), " : "(S), " : ""; 
					else
						assign = parent.getCurrentDevice().isAssignByCtlrRole() ? ld.getAssign() == 0 ? "(A), " : "(B), " : ""; 
					setText(parent.getProperty("IdLabel") + ": " + ld.getIdString() + ", " + assign + ld.getRaidLvString() + ", " + parent.getProperty("SizeLabel") + ": " + ld.getSize() + parent.getProperty("SizeUnitLabel_MB"));
				} else {
					lv = (DummyLV) value;
					assign = "";					
					if(!parent.getCurrentDevice().isAssignByLocation())
						assign = parent.getCurrentDevice().isAssignByCtlrRole() ? lv.getAssign() == 0 ? "(P), " : "(S), " : "";
					else
						assign = parent.getCurrentDevice().isAssignByCtlrRole() ? lv.getAssign() == 0 ? "(A), " : "(B), " : "";
					setText(parent.getProperty("IdLabel") + ": " + lv.getIdString() + ", " + assign + parent.getProperty("SizeLabel") + ": " + lv.getSize() + parent.getProperty("SizeUnitLabel_MB"));
				} 
			}
			
			// Selected rows get the selected icon, bold text and the frame's selection colours.
			// setOpaque(true) is only called here, and it stays on for the shared label
			// afterwards.
			if (isSelected){
				if(value instanceof DummyLD)
					setIcon(parent.getImageIcon("logicalDriveListSelectedIcon"));								
					else if (value instanceof DummyLV || value instanceof DummySAS || value instanceof SAS){
					setIcon(parent.getImageIcon("logicalVolumeListSelectedIcon"));									
					
				}
				setFont(getFont().deriveFont(Font.BOLD));
				setOpaque(true);
				setBackground(MainFrame.selectedBackground);
				setForeground(MainFrame.selectedForeground);
			}else{
				if(value instanceof DummyLD){
					setIcon(parent.getImageIcon("logicalDriveListIcon"));									
				}else if(value instanceof DummyLV || value instanceof DummySAS){
					setIcon(parent.getImageIcon("logicalVolumeListIcon"));				
				} else if(value instanceof SAS) {
					setIcon(parent.getImageIcon("logicalVolumeListIcon"));
				}
				// Unselected rows take the list's own colours and plain text.
				setBackground(ldlabelpanel.listLd.getBackground());
				setForeground(ldlabelpanel.listLd.getForeground());
				setFont(getFont().deriveFont(Font.PLAIN));
			}
			return this;
		}
		
	}
		
	
}
