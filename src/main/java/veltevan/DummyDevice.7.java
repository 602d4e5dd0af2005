package veltevan;
import autoraidclass.Device;
import autoraidclass.concurrent.ConcurrentHashMap;
import autoraidclass.data.Channel;
import autoraidclass.data.Disk;
import autoraidclass.data.PAGE52;
import autoraidclass.event.Event;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import javax.swing.JOptionPane;

import veltevan.drive.DriveIssue;
import veltevan.job.JobCreater;
import veltevan.job.JobKeyObject;
import veltevan.logicalDrive.LDIssue;
import veltevan.logicalDrive.LdInfoPane;
import veltevan.logicalVolume.LvInfoPane;
import veltevan.message.EvtPane;
import veltevan.snapshot.SnapshotPane;
import veltevan.sound.AlertSound;
import veltevan.view.FrontViewPane;

import tool.Tool;

public class DummyDevice implements Observer,JobCreater, SetTextCall {
	public Device realDevice;
	String modelName="ES_F16F-R2A2A";
	MainFrame mainFrame;

	// shown after the model name when a real device is attached
	public String ip;   


	public SlotInfor[][][] idMap;
	public ConcurrentHashMap drives=new ConcurrentHashMap();
	public ConcurrentHashMap LDs=new ConcurrentHashMap();
	public ConcurrentHashMap DeletedLDs=new ConcurrentHashMap();
	public HashMap LVs=new HashMap();
	public ConcurrentHashMap SASs=new ConcurrentHashMap();
	public ConcurrentHashMap SMSs=new ConcurrentHashMap();
	public ConcurrentHashMap SMPs=new ConcurrentHashMap();
	public ConcurrentHashMap SASMEs=new ConcurrentHashMap();
	public ConcurrentHashMap BASs=new ConcurrentHashMap();
	public ConcurrentHashMap BATs=new ConcurrentHashMap();
	public ArrayList WNs=new ArrayList();
	public ArrayList IQNs=new ArrayList();
	public HashMap tasks=new HashMap();

	private ArrayList evtList = new ArrayList();

	/**
	 * Returns the first drive matching all three of channel, ID and LUN, or null.
	 */
	public DummyDrive getDrive(int chl,int scsiID,int lun){
		Iterator iter=this.drives.values().iterator();
		DummyDrive dd=null;
		while(iter.hasNext()){
			DummyDrive o=(DummyDrive)iter.next();
			if(o.logicalChlNum==chl&&o.scsiID==scsiID&&o.lun==lun){
				dd=o;
				break;
			}
		}
		return dd;
	}



	/**
	 * Returns the first deleted LD, in map iteration order, that has a member drive in the given
	 * slot, or null.
	 */
	public DummyLD getDeletedLdBySlot(int slotID)
	{
		Iterator iter=this.DeletedLDs.values().iterator();
		while(iter.hasNext()){
			DummyLD o=(DummyLD)iter.next();
			List drives=o.drives;
			for(int i=0;i<drives.size();i++){
				DummyDrive dr=(DummyDrive)drives.get(i);
				if(dr.getRealDrive().getSlotNumber()==slotID){
					return o;
				}
				
			}
			
		}
		return null;
	}

	// for convenience, given id in int type, convert it to hex string
	public DummyLD getDeletedLd(int id) {
		return getDeletedLd(Integer.toHexString(id));
	}

	// for convenience, given id in int type, convert it to hex string
	public DummyLD getLd(int id) {
		return getLd(Integer.toHexString(id));
	}
	// for convenience, given id in int type, convert it to hex string
	public DummyLV getLv(int id) {
		return getLv(Integer.toHexString(id));
	}
	public DummySAS getSAS(long uid){
		return (DummySAS)SASs.get(uid);
	}
	/**
	 * Entries marked as deleting are skipped here and in getSMS(int, int). The uid lookups do not
	 * skip them.
	 */
	public DummySAS getSAS(int ldLvId,int partitionIndex){
		DummySAS sas=null;
		Iterator iter=this.SASs.values().iterator();
		while(iter.hasNext()){
			DummySAS o=(DummySAS)iter.next();
			if(o.getRealSAS().containsPartition(ldLvId, partitionIndex)==true&&o.deleting==false)
			{
				sas=o;
				break;
			}
		}
		return sas;
	}
	public DummySASMediaExtent getSASMediaExtent(long extentUid){
		return (DummySASMediaExtent)SASMEs.get(Long.toHexString(extentUid));
	}
	public DummySASMediaExtent getSASMediaExtentBySAS(long SASUid)
	{
		Iterator iter=this.SASMEs.values().iterator();
		while(iter.hasNext()){
			DummySASMediaExtent o=(DummySASMediaExtent)iter.next();
			if(o.getRealSASMediaExtent().getSASUid()==SASUid)
			{
				return o;
			}
		}
		return null;
	}
	public DummyBAS getBAS(long BASUid){
		return (DummyBAS)BASs.get(Long.toHexString(BASUid));
	}
	public DummyBAT getBAT(long BATUid){
		return (DummyBAT)BATs.get(Long.toHexString(BATUid));
	}
	public DummySMS getSMSByBATUid(long BATUid){
		Iterator iter=this.SMSs.values().iterator();
		DummySMS sms=null;
		while(iter.hasNext()){
			DummySMS o=(DummySMS)iter.next();
			if(o.getRealSMS().getAffLogicalMediaId()==BATUid){
				sms=o;
				break;
			}
		}
		return sms;
	}
	/**
	 * Returns {ldLvId, partitionIndex} of the first media extent of a SAS that owns the given SMS
	 * partition, or {0, 0} when none does. The break only leaves the inner loop, so if several SAS
	 * entries match, the last one scanned wins.
	 */
	public int[] getSASInfoBySMSPartition(int ldLvId,int partitionIndex){
		Iterator iter=this.SASs.values().iterator();
		int ldlvID=0;
		int pi=0;
		int[] result=new int[2];
		while(iter.hasNext()){
			DummySAS o=(DummySAS)iter.next();
			ArrayList a=o.getBelongSMS();
			for(int i=0;i<a.size();i++){
				DummySMS sms=(DummySMS)a.get(i);
				if(sms.getRealSMS().getLdLvId()==ldLvId&&sms.getRealSMS().getPartitionIndex()==partitionIndex)
				{
					// If initialising the extent fails, the error is only logged and the extent
					// list is still read.
					try{
					o.initBelongMediaExtent();
					}catch(Exception e){
						e.printStackTrace();
					}
					ArrayList ms=o.getBelongMediaExtent();
					DummySASMediaExtent sme=(DummySASMediaExtent)ms.get(0);
					ldlvID=sme.getRealSASMediaExtent().getLdLvId();
					pi=sme.getRealSASMediaExtent().getPartitionIndex();
					break;
				}
			}
			
		}
		result[0]=ldlvID;
		result[1]=pi;
		return result;
	}
	public DummySMS getSMS(int ldLvId,int partitionIndex){
		DummySMS sms=null;
		Iterator iter=this.SMSs.values().iterator();
		while(iter.hasNext()){
			DummySMS o=(DummySMS)iter.next();
			if(o.getRealSMS().getLdLvId()==ldLvId&&o.getRealSMS().getPartitionIndex()==partitionIndex&&o.deleting==false)
			{
				sms=o;
				break;
			}
		}
		return sms;
	
	}
	public DummySMS getSMS(long  uid) {
		// SMS, SMP, BAS, BAT and media extent maps are keyed by Long.toHexString, which gives
		// lower case, and the key is not converted.
		return (DummySMS)this.SMSs.get(Long.toHexString(uid));
	}
	public DummySMP getSMP(long uid) {
		return (DummySMP)this.SMPs.get(Long.toHexString(uid));
	}
	public DummySMP getSmpBySrcSms(long uid) {
		Iterator iter=this.SMPs.values().iterator();
		DummySMP smp=null;
		while(iter.hasNext()){
			DummySMP o=(DummySMP)iter.next();
			if(o.getRealSMP().getSrcSMSUid()==uid){
				smp=o;
				break;
			}
		}
		return smp;
	}
	public DummySMP getSmpByDestSms(long uid) {
		Iterator iter=this.SMPs.values().iterator();
		DummySMP smp=null;
		while(iter.hasNext()){
			DummySMP o=(DummySMP)iter.next();
			if(o.getRealSMP().getDstSMSUid()==uid){
				smp=o;
				break;
			}
		}
		return smp;
	}
	/**
	 * Collects the source SMS of every pair whose destination is uid. Sources not present in SMSs
	 * are left out, so the list may be empty.
	 */
	public ArrayList getSrcSMSList(long uid) {
		ArrayList sll=new ArrayList();
		Iterator iter=this.SMPs.values().iterator();
		DummySMS sms=null;
		while(iter.hasNext()){
			DummySMP o=(DummySMP)iter.next();
			if(o.getRealSMP().getDstSMSUid()==uid){
				sms=null;
				if((sms=getSMS(o.getRealSMP().getSrcSMSUid()))!=null)
					sll.add(sms);
			}
		}
		return sll;
	}
	public ArrayList getDestSMSList(long uid) {
		ArrayList sll=new ArrayList();
		Iterator iter=this.SMPs.values().iterator();
		DummySMS sms=null;
		while(iter.hasNext()){
			DummySMP o=(DummySMP)iter.next();
			if(o.getRealSMP().getSrcSMSUid()==uid){
				sms=null;
				if((sms=getSMS(o.getRealSMP().getDstSMSUid()))!=null)
					sll.add(sms);
			}
		}
		return sll;
	}
	/**
	 * host must not be null, because equals is called on it.
	 */
	public DummyIscsiIQN getIQNByName(String host)
	{
		DummyIscsiIQN iqn=null;
		for(int i=0;i<IQNs.size();i++){
			if(host.equals(((DummyIscsiIQN)IQNs.get(i)).getHostIQN()))
			{
				iqn=(DummyIscsiIQN)IQNs.get(i);
				break;
			}
		}
		return iqn;
	}
	public DummyIscsiIQN getIQN(int id)
	{
		DummyIscsiIQN iqn=null;
		for(int i=0;i<IQNs.size();i++){
			if(id==((DummyIscsiIQN)IQNs.get(i)).getId())
			{
				iqn=(DummyIscsiIQN)IQNs.get(i);
				break;
			}
		}
		return iqn;
	}

	// from LD ID to DeleteDummyLd
	public DummyLD getDeletedLd(String LDID) {
		DummyLD ld = null;
		ld = (DummyLD) DeletedLDs.get(LDID.toUpperCase());
		return ld;
	}
	// from LD ID to DummyLd
	public DummyLD getLd(String LDID) {
		DummyLD ld = null;
		ld = (DummyLD) LDs.get(LDID.toUpperCase());
		return ld;
	}
	// from LV ID to DummyLV
	public DummyLV getLv(String LVID) {
		DummyLV lv = null;
		lv = (DummyLV) LVs.get(LVID.toUpperCase());
		return lv;
	}

	// from task ID to task
	public DummyScheduleDescriptor getScheduledTask (int taskID) {
		DummyScheduleDescriptor task = null;
		task = (DummyScheduleDescriptor) this.tasks.get(new Integer(taskID));
		return task;
	}

	/**
	 * Dummy mode never reports redundancy. Otherwise, only configuration values 1 and 2 count as
	 * enabled.
	 */
	public boolean isRedundantEnabled (){

		if (mainFrame.dummyMode!=true) {
			PAGE52 p52= (PAGE52)realDevice.dataManager.getEIObject(7);
			if(p52.getCurrentRedundantConCfg()==1||
					p52.getCurrentRedundantConCfg()==2)
				return true;
			else 
				return false;
		}else {
			return false;
		}
	}

	/**
	 * Keeps the low three bits, range 0..7; for example, 0x0D & 0x07 = 5. Dummy mode always
	 * reports 1.
	 */
	public int getRedundantCfg (){
		if(mainFrame.dummyMode==true)
			return 1;
		else {
			// keep only the low three bits
			int state = realDevice.getRedundantCfg()&0x07;
			return state;
		}
	}

	public int getRedundantStatus() {
		if(mainFrame.dummyMode==true)
		{
			return 1;
		}
		else 
			return realDevice.getRedundantStatus() & 0x3f;
	}

	/**
	 * The device is changed first. The local list is updated only if that call succeeds. With no
	 * real device, the list alone is changed.
	 */
	public void addWwn(MainFrame mainFrame ,DummyWWName wwm) {
		if(realDevice!=null)
		{
			try {
				realDevice.addWwn(wwm.hostid,wwm.wwname);
			} catch (Exception e) {
				Tool.printDebugMsg(e);
				e.printStackTrace();
				this.mainFrame.msg.showMessageDialog(mainFrame.getProperty("hostLunMapMenu_MapWWN") +" "+ mainFrame.getProperty("Fail") +"!",	mainFrame.getProperty("hostLunMapMenu_MapWWN"),JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		WNs.add(wwm);
	}
	public void deleteWwn(MainFrame mainFrame,int num) {
		if(realDevice!=null)
		{
			try {
				realDevice.deleteWwn(num);
			} catch (Exception e) {
				this.mainFrame.msg.showMessageDialog(mainFrame.getProperty("hostLunMapMenu_UnmapWWN") +" "+ mainFrame.getProperty("Fail") +"!", mainFrame.getProperty("hostLunMapMenu_UnmapWWN"), JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		// num is taken as a list index, which is the same value sent to the device.
		WNs.remove(num);
	}
	public void askForReset(MainFrame mainFrame) {

		if(0==this.mainFrame.msg.showConfirmDialog(mainFrame.getProperty("questResetCtlr"), mainFrame.getProperty(""),JOptionPane.YES_NO_OPTION)){
			
		}

	}
	public void setIp(String ip) {
		this.ip=ip;
	}
	public String toString(){
		// Shows "(Demo)" instead of the IP when no real device is attached.
		String str = this.modelName + " Array ";
		if(realDevice==null)
			str += "(Demo)";
		else
			str += "(" + ip +")";
		return str;
	}

	public void update(Observable arg0, Object arg1) {
		// Copies the listeners first, so the dispatch below works on a fixed set even if the map
		// changes meanwhile. Only List arguments are handled, and their events are kept in evtList
		// before being forwarded.
		ArrayList tab=new ArrayList(this.evtListener.values());

		// forward the event list to the registered listeners
		if (arg1 instanceof List) {
			List list = (List) arg1;
			evtList.addAll(list);
			for(int i=0;i<tab.size();i++)
			{
				Object obj=tab.get(i);   
				if(obj instanceof EvtPane){
					EvtPane evt=(EvtPane) obj;
					evt.notify(list);
				}else if(obj instanceof LdInfoPane){
					LdInfoPane ldcr=(LdInfoPane)obj;
					ldcr.notify(list);
				}else if(obj instanceof LvInfoPane){
					LvInfoPane lvipr=(LvInfoPane)obj;
					lvipr.notify(list);
				}else if(obj instanceof AlertSound && mainFrame.getSets("supportSound").equals("true")){
					AlertSound sound=(AlertSound) obj;
					sound.notify(list);
				}else if(obj instanceof FrontViewPane){
					FrontViewPane front = (FrontViewPane) obj;
					front.notify(list);
				}else if (obj instanceof SnapshotPane && mainFrame.getCurrentDevice().supportSnapshot){
					SnapshotPane sp = (SnapshotPane)obj;
					sp.notify(list);
				}
			}
		}
	}

	/**
	 * An empty set returns at once and skips the reinitialisation below. New drives are created
	 * only for issues with no known drive and a SCSI ID under 112. A failure on one issue is
	 * logged, and the loop goes on to the next.
	 */
	public void updateDriveSet(Set set) {
		if(set.size()==0)return ;
		DriveIssue iss=null;
		Iterator iter=set.iterator();
		while(iter.hasNext()){
			iss=(DriveIssue)iter.next();
			System.out.println("Issue:"+iss.logicalChlNum+","+iss.scsiID);
			DummyDrive temp=this.getDrive(iss.logicalChlNum,iss.scsiID,iss.lun);
			if(temp== null){
				try {
					if(iss.scsiID<112)
					{
						System.out.println("iss new drive, chl:"+iss.logicalChlNum+",id:"+iss.scsiID);
						Disk disk=realDevice.getAndSetNewDisk(iss.logicalChlNum,iss.scsiID,iss.lun);
						DummyDrive drv=this.setNewDisk(disk);
					}
				} catch (Exception e) {
					Tool.printDebugMsg(e);
					e.printStackTrace();
				}
			}
		}
		
		// Disks are re-read before deleted LD members, and both before the views are rebuilt from
		// them.
		try {
			realDevice.initAllDisks();
			realDevice.initDeletedLdMember();
			this.initDrivesAndView();
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateFrontViewComponent();

	}
	/**
	 * An empty set returns at once. IDs that match no LD or deleted LD are skipped, and the views
	 * are rebuilt once after the loop.
	 */
	public void updateLDEvent(Set iss) {
		if(iss.size()==0)return ;
		LDIssue ldiss=null;
		Iterator iter=iss.iterator();
		while(iter.hasNext()){
			ldiss=(LDIssue)iter.next();
			DummyLD ld=getLd(ldiss.logicalID);
			DummyLD delLD = getDeletedLd(ldiss.logicalID);
			DummyLV lv=getLv(ldiss.logicalID);
			if(lv!=null){
				//force to flush lv all membet data
				mainFrame.lvPane.refresh();
			}
			if(ld==null && delLD==null)
				continue;
			else
			{
				//force to flush all membet data
				mainFrame.delLdPane.refresh();
				mainFrame.ldPane.refresh();
			}
	
			
		}
		initDrivesAndView();
		updateFrontViewComponent();
	}
	public void updateFrontViewComponent() {
		if(mainFrame.ldPane1!=null)
		mainFrame.ldPane1.frontView.refresh();
		
		if(mainFrame.env!=null)
		mainFrame.env.frontView.refresh();
		
		if(mainFrame.drivePane!=null)
		mainFrame.drivePane.frontView.refresh();
		
		if(mainFrame.panLdInfo!=null)
		mainFrame.panLdInfo.frontView.refresh();
		
		if(mainFrame.lvPane1!=null)
		mainFrame.lvPane1.frontView.refresh();
		
		if(mainFrame.ldPane!=null)
		mainFrame.ldPane.refresh();
		
		if(mainFrame.delLdPane!=null)
			mainFrame.delLdPane.refresh();
		
		if(mainFrame.ldCfgPane1!=null)
		{
			mainFrame.ldCfgPane1.ldView.frontView.refresh();
			mainFrame.ldCfgPane1.ldView.initValue();
		}
	}

	/**
	 * Each pane is optional. Its front view is reset before it is redrawn.
	 */
	public void reInitFrontViewComponent() {
		if(mainFrame.ldPane1!=null){
			mainFrame.ldPane1.frontView.reInit();
			mainFrame.ldPane1.frontView.refresh();
		}
		
		if(mainFrame.env!=null)
		{
			mainFrame.env.frontView.reInit();
			mainFrame.env.frontView.refresh();
		}
		
		if(mainFrame.drivePane!=null)
		{
			mainFrame.drivePane.frontView.reInit();
			mainFrame.drivePane.frontView.refresh();
		}
		
		if(mainFrame.panLdInfo!=null)
		{
			mainFrame.panLdInfo.frontView.reInit();
			mainFrame.panLdInfo.frontView.refresh();
		}
		
		if(mainFrame.lvPane1!=null)
		{
			mainFrame.lvPane1.frontView.reInit();
			mainFrame.lvPane1.frontView.refresh();
		}
		
		if(mainFrame.ldPane!=null)
			mainFrame.ldPane.refresh();
		
		if(mainFrame.delLdPane!=null)
			mainFrame.delLdPane.refresh();
		
		if(mainFrame.ldCfgPane1!=null){
			mainFrame.ldCfgPane1.ldView.frontView.reInit();
			mainFrame.ldCfgPane1.ldView.frontView.refresh();
			mainFrame.ldCfgPane1.ldView.initValue();
		}
	}
	private void updateMemberDrive(int ldid) {
		try{
		int[][] mem=this.realDevice.getSCSIDriveDeviceList(255, 0, ldid);
		for(int i=0;i<mem.length;i++){
			DummyDrive dr=this.getDrive(mem[i][0],mem[i][1], mem[i][2]);
			dr.update();
		}
		}catch(Exception e){
			
		}
	}

	/**
	 * A drive whose update fails is logged and does not stop the rest.
	 */
	public void updateAllDrive() {
		Iterator iter=this.drives.values().iterator();
		while(iter.hasNext()){
			DummyDrive o=(DummyDrive)iter.next();
			try {
				o.update();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private DummyDrive setNewDisk(Disk disk){
		int slot=disk.getSlotNumber();
		// A slot number of 0 means the disk reported no slot, so it is derived from idMap instead.
		if(slot==0)
		{
			slot=getSlotByScsiID(disk.getPhysicalChannelNumber(),disk.getScsiID());
		}
		DummyDrive dd=getDrive(slot);
		dd.setRealDrive(disk);
		dd.mapping();
		return dd;
	}
	/**
	 * Turns a channel and SCSI ID into a slot number using idMap. Cells with id < 0 are empty
	 * slots and are never counted. The result is the matching cell's position among the used cells
	 * of its own first index, plus all used cells under lower first indexes. For example, with
	 * count[0] = 16 and a match on the third used cell under index 1, the result is 3 + 16 = 19.
	 * If nothing matches, it returns 0.
	 */
	private int getSlotByScsiID(int chl,int id){
		int index=0;
		int[] count = new int[this.idMap.length]; 
		for(int i =0;i<idMap.length;i++){
			int c = 0;
			for(int j=0;j<idMap[i].length;j++){
				for(int k=0;k<idMap[i][j].length;k++){
					if(idMap[i][j][k].id>=0)
						c++;
				}
			}
			count[i]=c;
		}
		for(int i=idMap.length-1;i>=0;i--){
			int offset = index;
			for(int j=0;j<idMap[i].length;j++){
				for(int k=0;k<idMap[i][j].length;k++){
					boolean find=false;
					// A channel of -1, on either the caller's side or the map's side, acts as a
					// wildcard, so only the ID has to match.
					if(chl==-1||(idMap[i][j][k].chl==-1)){
						if(idMap[i][j][k].id==id){
							find = true;
						}
					}else{
						if(idMap[i][j][k].chl==chl&&idMap[i][j][k].id==id)
							find = true;
					}
					if(idMap[i][j][k].id>=0)
						offset ++;
					if(find){
						for(int n=0;n<i;n++){
							offset+=count[n];
						}
						return offset;
					}

				}
			}
		}
		return index;
	}
	

 	

	public void jobAbort(JobKeyObject jk) {
		

	}

	

	public void jobFinish(JobKeyObject jk) {
		

	}
	private void chkDriveIssue(Event evt,Set ds){
		ds.add((new DriveIssue(evt.Drive_getLogicalChlNum(),evt.Drive_getScsiID(),evt.Drive_getScsiLun())));
	}

	HashMap evtListener=new HashMap();
	/**
	 * Listeners are keyed by hash code. Registering the same object twice keeps one entry, and two
	 * objects with equal hash codes replace each other.
	 */
	public synchronized void registerListenEvent(Object evt) {
		this.evtListener.put(new Integer(evt.hashCode()), evt);
	}
	public void removeAllRegisterListenEvent() {
		this.evtListener.clear();
	}
	/**
	 * Probes channel numbers 0 up to the drive channel count and returns the type of the first
	 * channel found. Returns 0 if none is found, and 2 when no real device is attached.
	 */
	public int getDriveChannelType()
	{

		if(realDevice!=null){

			int cl=realDevice.getPage00().getDriveChannelCount();
			int id=0;
			while(cl>0){
				Channel c=this.realDevice.getChannelObject(id, 0);
				if(c!=null){
					return c.getChannelType();
				}
				id++;
				cl--;
			}
			return 0;//Not Found drive channel

		}else{
			
			return 2;

			
			
		}
		
	}

	/**
	 * Returns null when no real device is attached, so callers must check for it.
	 */
	public byte[] getSupportRCC() {
		if(realDevice!=null){
			PAGE52 p52 = realDevice.getPage52();
			return p52.getSupportRCC();
		}else{
			return null;
		}
	
	}



	


}
