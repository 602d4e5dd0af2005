package veltevan;
import autoraidclass.Device;
import autoraidclass.concurrent.ConcurrentHashMap;
import autoraidclass.data.LogicalDrive;
import autoraidclass.data.LogicalVolume;
import autoraidclass.data.SnapPart;
import autoraidclass.data.SnapVol;
import autoraidclass.dataService.BAS;
import autoraidclass.dataService.BAT;
import autoraidclass.dataService.dataServiceCode;
import autoraidclass.snapshot.SnapshotCmd;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observer;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import veltevan.job.JobCreater;

import tool.Tool;

public class DummyDevice implements Observer , JobCreater, SetTextCall {

    MainFrame mainFrame;
	public String ip;
    public Device realDevice;
    public ConcurrentHashMap drives = new ConcurrentHashMap();
    public class SlotInfor {
    	public SlotInfor(int chl, int id) {
			super();
			this.chl = chl;
			this.id = id;
		}
		public int chl;
    	public int id;
    }
    public HashMap HCs = new HashMap();

    public ConcurrentHashMap SASs = new ConcurrentHashMap();
    public ConcurrentHashMap SMPs = new ConcurrentHashMap();
    public ConcurrentHashMap BASs = new ConcurrentHashMap();
    public ConcurrentHashMap BATs = new ConcurrentHashMap();
    public HashMap globalAttributeMap;
	int[][]cfg_pages ={    {0, 0, 96},  {1, 8, 108}};
	public class JPasswordPanel extends JDialog
	{
		private static final long serialVersionUID = 2534783043879425545L;
		JLabel labPassword = new JLabel();
		JLabel labMsg = new JLabel();
		JPasswordField txtPassword = new JPasswordField();
		JPanel panPassword = new JPanel();
		VerticalFlowLayout vlayMain = new VerticalFlowLayout();
		JButton butOk = new JButton();
		JButton butCancel = new JButton();
		String password = null;
		public JPasswordPanel()
		{
			// The dialog is modal and owned by mainFrame.desk, so showPanel blocks until OK or
			// Cancel disposes it.
			super(mainFrame.desk,true);
			try
			{
				jbInit();
				pack();
			}
			catch (Exception ex)
			{
				Tool.printDebugMsg(ex);
				ex.printStackTrace();
			}
		}

		private void jbInit() throws Exception
		{
			this.labMsg.setText("Connect failed! Maybe the password is wrong, please input the password again.");
			labPassword.setText(mainFrame.getProperty("userLoginDialogPassword")+":");
			txtPassword.enableInputMethods(true);
			txtPassword.setText("");
			txtPassword.setPreferredSize(new Dimension(100, 25));
			this.getContentPane().setLayout(vlayMain);
			butOk.setText(mainFrame.getProperty("ButOk"));
			butOk.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					butOk_actionPerformed(e);
				}
			});
			butCancel.setText(mainFrame.getProperty("ButCancel"));
			butCancel.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					butCancel_actionPerformed(e);
				}
			});
			panPassword.add(labPassword, null);
			panPassword.add(txtPassword, null);
			panPassword.add(butOk, null);
			panPassword.add(butCancel, null);
			this.getContentPane().add(labMsg, null);
			this.getContentPane().add(panPassword, null);
			// Enter triggers OK.
			this.getRootPane().setDefaultButton(butOk);
		}

		public void showPanel()
		{
			// password is reset so that closing the window without a button reads as a cancel.
			// Afterwards, null means cancelled and an empty string means OK with no input.
			password = null;
			if (txtPassword.getText().length() != 0)
			{
				txtPassword.selectAll();
			}
			txtPassword.requestFocus(true);
			setLocationRelativeTo(null);
			toFront();
			super.setVisible(true);
		}

		void butOk_actionPerformed(ActionEvent e)
		{
			password = txtPassword.getText();
			// OK never leaves password null, which keeps it distinct from cancel.
			if(password == null)
				password = "";
			this.dispose();
		}

		void butCancel_actionPerformed(ActionEvent e)
		{
			password = null;
			this.dispose();
		}
	}
	public ArrayList raid_devices = new ArrayList();
	public ArrayList dbsettings  = new ArrayList();
	public HashMap disk2ld = new HashMap();
	public boolean isSnapshotPurgingSupported() {
		boolean b = false;
		// globalAttributeMap must hold this attribute. An absent entry becomes the text "null",
		// and the parse throws NumberFormatException.
		int i = Integer.parseInt(String.valueOf(globalAttributeMap.get(dataServiceCode.GlobalAttribute[7])));
		if(i == 1)
			b = true;
		return b;
	}
	
	public String getSnapshotRoutingMode() {
		
		// Product level 1 gives "Basic" and level 2 gives "Enhance". Any other level returns an
		// empty string.
		if(getProductLevel() == 1)
			return "Basic";
		else if(getProductLevel() == 2)
			return "Enhance";
		else
			return "";
	}
	public boolean isSnapshotSASExtendSupported() {
		boolean b = false;
		// This has the same precondition as the purging check: a missing attribute makes the parse
		// throw.
		int i = Integer.parseInt(String.valueOf(globalAttributeMap.get(dataServiceCode.GlobalAttribute[9])));
		if(i == 1)
			b = true;
		return b;
	}
	public boolean isSplitMirrorSupported()
	{
        return realDevice.isVolCopySupported_GlobalAttribute();
	}
	
    public boolean isAssignByLocation()
    {
        boolean result = false;
        // In dummy mode the result is always false and realDevice is not queried.
        if(!mainFrame.dummyMode)
            result = realDevice.isAssignByLocation();
        return result;
    }
	
	
	public int getMaxDriveSpeed() {
		float f = 0;
		Iterator en = this.drives.values().iterator();
		while(en.hasNext()) {
			DummyDrive d = (DummyDrive)en.next();
			// Only drives with a real drive and status 1 or 3 count. Speeds that fail to parse
			// after removing "MB" are skipped.
			if(d.getRealDrive() != null && (d.status == 1 || d.status == 3 )) {
				try {
					float temp_f = Float.parseFloat(d.getRealDrive().getSpeedString().replaceAll("MB",""));
					if(temp_f > f)
						f=temp_f;
				}catch(Exception ex) {
					
				}
			}
		}
		// The fraction is truncated. For example, "1.5MB" and "6.5MB" give 6, and no counted drive
		// gives 0.
		return (int) f;
	}

	public void addEvtListener()
	{
		if(realDevice != null)
			realDevice.addEvtListener(this);
	}
	public void removeEvtListener()
	{
		if(realDevice != null)
			realDevice.removeEvtListener(this);
	}
	// return index
	public int getPartIndexByTag(int[] tags, int tag)
	{
		// A null tags array returns -1. Otherwise the result is the position of the first equal
		// tag.
		for(int i=0; tags != null && i<tags.length; i++)
			if(tags[i] == tag)
				return i;
		return -1;
	}
	// return DummyBAS
	public DummyBAS getBASByLdLvIdPartIndex(int ldLvId, int partIndex)
	{
		DummyBAS db = null;
		Iterator dbases = BASs.values().iterator();
		while(dbases.hasNext())
		{
			DummyBAS dba = (DummyBAS)dbases.next();
			// The first BAS matching both id and partition index is returned, or null when none
			// matches.
			if(dba.getRealBAS().getLdLvId() == ldLvId && dba.getRealBAS().getPartitionIndex() == partIndex)
			{
				db = dba;
				break;
			}
		}
		return db;
	}
	// return snapshot part index array
	public int[] getSnapshotPartByLdLvId(int ldLvId, int partIndex)
	{
		// The result is sized to the BAS count and prefilled with -1. Matches are packed at the
		// front, so the first -1 marks the end. For example, with 3 BAS objects and 2 on this
		// ldLvId, the result is {a, b, -1}.
		int[] snapshotPartIndexes = new int[BASs.size()];
		for(int i=0; i<snapshotPartIndexes.length; i++)
			snapshotPartIndexes[i] = -1;
		int j=0;
		int[] tags = null;
		try {
			// If reading the tags fails, tags stays null, every lookup returns -1, and the result
			// is all -1.
			tags = this.realDevice.getPartitionTags(ldLvId, partIndex);
		}
		catch(Exception ex)
		{
			Tool.printDebugMsg(ex);
			ex.printStackTrace();
		}
		Iterator dbases = BASs.values().iterator();
		while(dbases.hasNext())
		{
			DummyBAS dba = (DummyBAS)dbases.next();
			if(dba.getRealBAS().getLdLvId() == ldLvId)
			{
				int index = this.getPartIndexByTag(tags, dba.getRealBAS().getPartitionTag());
				if(index != -1)
				{		
					snapshotPartIndexes[j++] = index;
				}
			}
		}
		return snapshotPartIndexes;	
	}
	
	public boolean isBASMapped(long ldLvid,int part){
		Iterator<Map.Entry<String,DummyChannel>> its = HCs
				.entrySet().iterator();
		while (its.hasNext()) {
			Map.Entry<String,DummyChannel> infor = its.next();
			DummyChannel channel = infor.getValue();
			if(channel.pscsiid.isEmpty() && channel.sscsiid.isEmpty())
				continue;
			DummySCSIID[] p_ids = new DummySCSIID[channel.pscsiid.size()];
	        DummySCSIID[] s_ids = new DummySCSIID[channel.sscsiid.size()];
	        channel.pscsiid.values().toArray(p_ids);
	        channel.sscsiid.values().toArray(s_ids);
	        // Primary SCSI ids take indexes 0..p-1 and secondary ids take the rest. With 2 primary
	        // and 3 secondary ids, index 3 reads s_ids[1].
	        for( int i =0;i< (channel.pscsiid.size() +channel.sscsiid.size());i++){
	        	DummySCSIID id;
	        	if(i < channel.pscsiid.size())
	            	id = p_ids[i];
	            else
	            	id = s_ids[i-channel.pscsiid.size()];
	        	// The LUN range includes both lowlun and maxlun.
	        	for(int m = DummySCSIID.lowlun; m <= DummySCSIID.maxlun; m ++)
	            {
	                DummyLun lun = id.dummylun[m];
	                if(lun.mapped)
	                {
	                	// A nonzero logical drive id takes precedence. The volume id is compared
	                	// only when the drive id is 0 and the volume id is positive.
	                	if(lun.logicalDriveID != 0 ){
	                		this.getLd(lun.logicalDriveID);
		                	if(lun.logicalDriveID == ldLvid && lun.partitionno == part)
		                		return true;
	                	}else if(lun.logicalVolumeID >0)
	                	{
	                		if(lun.logicalVolumeID == ldLvid && lun.partitionno == part)
	                			return true;
	                	}
	                }
	            }
	        }
		}
		return false;
	}
	
	public boolean isLUNMappable(int targetChipID,int tid,int luntid){
		Iterator<Map.Entry<String,DummyChannel>> its = HCs
				.entrySet().iterator();
		while (its.hasNext()) {
			Map.Entry<String,DummyChannel> infor = its.next();
			DummyChannel channel = infor.getValue();
			if(channel.pscsiid.isEmpty() && channel.sscsiid.isEmpty())
				continue;
			DummySCSIID[] p_ids = new DummySCSIID[channel.pscsiid.size()];
	        DummySCSIID[] s_ids = new DummySCSIID[channel.sscsiid.size()];
	        channel.pscsiid.values().toArray(p_ids);
	        channel.sscsiid.values().toArray(s_ids);
	        for( int i =0;i< (channel.pscsiid.size() +channel.sscsiid.size());i++){
	        	DummySCSIID id;
	        	if(i < channel.pscsiid.size())
	            	id = p_ids[i];
	            else
	            	id = s_ids[i-channel.pscsiid.size()];
	        	for(int m = DummySCSIID.lowlun; m <= DummySCSIID.maxlun; m ++)
	            {
	                DummyLun lun = id.dummylun[m];
	                // Every channel is scanned. Any read-only LUN at this channel, SCSI id and LUN
	                // number makes the result false. No matching LUN gives true.
	                if(lun.channelId == targetChipID && lun.scsiId == tid && lun.lunno == luntid)
	                {
	                	if(lun.isReadOnlyMode())
							return false;
	                }
	            }
	        }
		}
		return true;
	}
	
	public boolean checkMapInputFilter(int targetChipID,int tid,int luntid){
		boolean ret =false;
		
		Iterator<Map.Entry<String,DummyChannel>> its = HCs
				.entrySet().iterator();
		while (its.hasNext()) {
			Map.Entry<String,DummyChannel> infor = its.next();
			DummyChannel channel = infor.getValue();
			if(channel.pscsiid.isEmpty() && channel.sscsiid.isEmpty())
				continue;
			DummySCSIID[] p_ids = new DummySCSIID[channel.pscsiid.size()];
	        DummySCSIID[] s_ids = new DummySCSIID[channel.sscsiid.size()];
	        channel.pscsiid.values().toArray(p_ids);
	        channel.sscsiid.values().toArray(s_ids);
	        for( int i =0;i< (channel.pscsiid.size() +channel.sscsiid.size());i++){
	        	DummySCSIID id;
	        	if(i < channel.pscsiid.size())
	            	id = p_ids[i];
	            else
	            	id = s_ids[i-channel.pscsiid.size()];
	        	for(int m = DummySCSIID.lowlun; m <= DummySCSIID.maxlun; m ++)
	            {
	                DummyLun lun = id.dummylun[m];
	                if(lun.channelId == targetChipID && lun.scsiId == tid && lun.lunno == luntid)
	                {
	                	// True needs a LUN at this address that is both mapped and extended. A
	                	// matching LUN that is not both does not end the scan.
	                	if(lun.mapped && lun.extended)
	            			return true;
	                }
	            }
	        }
		}
		return ret;
	}
	
	
	
	public boolean isBATMapped(long batid){
		boolean ret =false;
		Iterator bats = this.BATs.values().iterator();
		boolean exit = false;
		while(bats.hasNext()){
			DummyBAT dbat = (DummyBAT)bats.next();
			if(dbat.getRealBAT().getBATUid() == batid){
				exit =true;
				break;
			}
		}
		// The filter scan runs only when batid belongs to a BAT in BATs. An unknown id returns
		// false without checking LUNs.
		if(exit){
			Iterator<Map.Entry<String,DummyChannel>> its = HCs
					.entrySet().iterator();
			while (its.hasNext()) {
				Map.Entry<String,DummyChannel> infor = its.next();
				DummyChannel channel = infor.getValue();
				if(channel.pscsiid.isEmpty() && channel.sscsiid.isEmpty())
					continue;
				DummySCSIID[] p_ids = new DummySCSIID[channel.pscsiid.size()];
		        DummySCSIID[] s_ids = new DummySCSIID[channel.sscsiid.size()];
		        channel.pscsiid.values().toArray(p_ids);
		        channel.sscsiid.values().toArray(s_ids);
		        for( int i =0;i< (channel.pscsiid.size() +channel.sscsiid.size());i++){
		        	DummySCSIID id;
		        	if(i < channel.pscsiid.size())
		            	id = p_ids[i];
		            else
		            	id = s_ids[i-channel.pscsiid.size()];
		        	for(int m = DummySCSIID.lowlun; m <= DummySCSIID.maxlun; m ++)
		            {
		                DummyLun lun = id.dummylun[m];
		                if(lun.mapped && lun.extended)
		                {
		                	for(int x=0;x<lun.Filters.size();x++){
		                		DummyFilter filter = (DummyFilter)lun.Filters.get(x);
		                		if(filter.snapshotLVolId == batid)
		                			return true;
		                	}
		                }
		            }
		        }
			}
		}
		return ret;
	}

	// input ld partition
	public boolean isSASPartition(int ldLvId, int partIndex)
	{
		Iterator sass = this.SASs.values().iterator();
		while(sass.hasNext())
		{
			DummySAS dsas = (DummySAS)sass.next();
			// A SAS marked as deleting is ignored.
			if(dsas.getRealSAS().containsPartition(ldLvId, partIndex) && dsas.deleting == false)
				return true;
		}
		return false;
	}
	// check whether the partition belongs to a SAS that is used by an SMP
	public boolean isSASAlreadyForSMP(int ldLvId, int partIndex)
	{
		Iterator sass = this.SASs.values().iterator();
		while(sass.hasNext())
		{
			DummySAS dsas = (DummySAS)sass.next();
			if(dsas.getRealSAS().containsPartition(ldLvId, partIndex) && dsas.deleting == false)
			{
				Iterator smps = this.SMPs.values().iterator();
				while(smps.hasNext())
				{
					DummySMP dsmp = (DummySMP)smps.next();
					// Real SAS objects are compared by reference, on either the source or the
					// destination side of each SMP.
					if(dsmp.getSrcSMS().getSAS().getRealSAS() ==dsas.getRealSAS() || dsmp.getDestSMS().getSAS().getRealSAS() == dsas.getRealSAS())
						return true;
				}
			}
		}
		return false;
	}	
	public boolean isBASSourcePartition(int ldLvId, int partIndex)
	{
		Iterator bass = this.BASs.values().iterator();
		while(bass.hasNext())
		{ 
			DummyBAS dbas = (DummyBAS)bass.next();
			if(dbas.getRealBAS().isSourcePartition(ldLvId, partIndex) && dbas.deleting == false)
				return true;
		}
		return false;
	}
	public boolean isSMSPart(int ldLvId, int partIndex){
		DummySMS sms = null;
		// True when getSMS finds an SMS for this partition.
		return (sms = getSMS(ldLvId, partIndex)) != null;
	}
	public boolean isDestSMSOfSMP(long uid)
	{
		Iterator enums = this.SMPs.values().iterator();
		while(enums.hasNext())
		{
			DummySMP smp = (DummySMP)enums.next();
			if(smp.getRealSMP().getDstSMSUid() == uid )
				return true;
		}
		return false;
	}
	public boolean isSrcSMSOfSMP(long uid)
	{
		Iterator enums = this.SMPs.values().iterator();
		while(enums.hasNext())
		{
			DummySMP smp = (DummySMP)enums.next();
			if(smp.getRealSMP().getSrcSMSUid() == uid )
				return true;
		}
		return false;
	}
	public int getDestSMSCnt(long uid){
		// The count is the size of the list that getDestSMSList returns for this uid.
		return this.getDestSMSList(uid).size();
	}
	
	public void updateRAIDInfo() {
		// The lists are emptied before the refresh. An exception part way through leaves them
		// holding whatever was added up to that point.
		this.raid_devices.clear();
		this.dbsettings.clear();
		this.disk2ld.clear();
		try {			
			
			this.realDevice.getAgent().getAllComm();
			Device temp_device = null;
			
			for (Device d :(ArrayList<Device>)this.realDevice.getAgent().devices){
				 // Each device reported by the agent is opened separately at the same ip. A device
				 // with uid 0x45 is closed and skipped.
				 temp_device = new Device(this.ip, 58632, d.uid, d.deviceID, (byte)4, false);
				 if(temp_device.uid == 0x45){
					 temp_device.close();
					 continue;
				 }
				 
				 // Controller pages are loaded first, then channels, disks, drives, volumes,
				 // object codes and data-service objects. Each device is closed after loading and
				 // kept in raid_devices for mapDisk2Ld.
				 temp_device.initControllerPagesData(this.cfg_pages);
				 temp_device.initAllChannels();
				 temp_device.initAllDisks();
				 temp_device.initAllLogicalDrives();
				 temp_device.initAllLogicalVolumes();
				 temp_device.initObjInterfaceIdentifierCode();
				 temp_device.initAllSASAndBASAndBAT();
				 temp_device.initAllSMSAndSMP();
				 temp_device.close();
				 this.raid_devices.add(temp_device);				 
			}
			SnapshotCmd snapshotCmd = new SnapshotCmd(this.realDevice
					.getAgent());
			snapshotCmd.login("root","root");
			System.out.println(snapshotCmd.server_os);
			ArrayList temp_vols = snapshotCmd.getVols();
			for (int vol_i = 0; vol_i < temp_vols.size(); vol_i++) {
				SnapVol default_vols = (SnapVol) temp_vols.get(vol_i);
				// Volume type 0 is identified by logical drive id and partition tag, and other
				// types by BAT uid. This is the same split that mapDisk2Ld uses.
				if(default_vols.getVolType() == 0){
					System.out.println("SnapVol sn:"
							+ default_vols.getControllerSn() + " nodename:0x"
							+ Long.toHexString(default_vols.getHostNode())
							+ " disk:" + default_vols.getPhysicalDiskNum()+ " ld:0x" + Integer.toHexString(default_vols.getLdLvId())
							+ " partTag:" + default_vols.getPartTag());
				}else{
					System.out.println("SnapVol sn:"
							+ default_vols.getControllerSn() 
							+ " disk:" + default_vols.getPhysicalDiskNum()+ " BAT:0x" + Long.toHexString(default_vols.getUId()));
				}
				ArrayList<SnapPart> snappart_vector = snapshotCmd
						.getParts(default_vols);
				default_vols.parts.addAll(snappart_vector);
				for(SnapPart part:(ArrayList<SnapPart>)default_vols.parts){
				}
			}
			
			dbsettings.addAll(snapshotCmd.getAllDBSet());
			// This runs last because it needs both the volume list and the fully loaded devices.
			this.mapDisk2Ld(temp_vols,this.raid_devices);
		}catch(Exception ex) {
			Tool.printDebugMsg(ex);
			ex.printStackTrace();
		}
	}
	
	private void mapDisk2Ld(ArrayList vols,ArrayList devices){
		// object codes searched per device: logical drive, logical volume, BAS, BAT
		int[] classIDs = { 12, 13, 22, 23};
		for (int vol_i = 0; vol_i < vols.size(); vol_i++) {
			SnapVol default_vols = (SnapVol) vols.get(vol_i);
			int type = default_vols.getVolType();
			found:for (Device d :(ArrayList<Device>)devices){
					for(int i = 0 ; i < classIDs.length; i ++)
					{
					Iterator iter = d.dataManager.getEIObjects(classIDs[i]).iterator();
					while(iter.hasNext())
					{
						// In each case, a break leaves only the switch, and the break after it
						// then stops this object type. A continue moves on to the next object. A
						// match on a logical drive or volume still goes on to scan BAS and BAT
						// objects, and a later match there replaces the map entry for the same
						// SnapVol.
						switch(classIDs[i])
						{
							case 12 :
								LogicalDrive ld = (LogicalDrive)iter.next();
								if(ld.getId() == default_vols.getLdLvId()){
									this.disk2ld.put(default_vols, ld);
									break;
								}
								continue;
							case 13 :
								LogicalVolume lv = (LogicalVolume)iter.next();
								if(lv.getId() == default_vols.getLdLvId()){
									this.disk2ld.put(default_vols, lv);
									break;
								}
								continue;
							case 22 :
									BAS  bas = (BAS)iter.next();
									// A type 0 volume is matched by logical drive or volume id
									// plus partition tag. Any other pair, including a type 0
									// volume whose id differs from this BAS, falls through to the
									// uid comparison.
									if(type == 0 && default_vols.getLdLvId() == bas.getLdLvId()){
										if(default_vols.getPartTag() == bas.getPartitionTag()){
											default_vols.snap_value = 1;
											this.disk2ld.put(default_vols,bas);
											// Leaving through the label stops the search over
											// every remaining device for this volume, so the first
											// BAS match wins and sets snap_value to 1.
											break found; 
										}
									}else if(bas.getBASUid() == default_vols.getUId()){
										// Non-matching drive or volume ids do not stop the scan.
										// The loop continues with the next object of the same
										// type.
										this.disk2ld.put(default_vols,bas);
										default_vols.snap_value = 1;
										break found; 
									}
								continue;
							case 23 :
									BAT  bat = (BAT)iter.next();
									if(bat.getBATUid() == default_vols.getUId()){
										this.disk2ld.put(default_vols,bat);
										// BAT matches are marked 2, and BAS matches are marked 1.
										default_vols.snap_value = 2;
										break found; 
									}
								continue;
							default:
								continue;
							}
						// a matching logical drive or volume ends the search of this object type
						break;
						}
					}
				}
			// A volume that matched no BAS or BAT still holds -1 here and is set to 0. An entry
			// made by a drive or volume match alone keeps its map value.
			if(default_vols.snap_value == (-1)){
				default_vols.snap_value = 0; 
			}
		}
	}
	
	public SnapVol getSnapVolByUID(long id){
		Iterator iter = this.disk2ld.keySet().iterator();
		while(iter.hasNext()){
			SnapVol vol = (SnapVol)iter.next();
			// Only SnapVols that were keys in disk2ld after the last mapDisk2Ld run are found. An
			// unknown uid returns null.
			if(vol.getUId() == id){
				return vol;
			}
		}
		return null;
	}
}
