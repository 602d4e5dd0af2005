/*
 * Wraps a device backup volume (BAT) for the UI layer. Each construction polls the device until
 * creation finishes, then registers the wrapper in dummyDevice.BATs under its hex UID. Most
 * methods call getRealBAT(), which re-fetches the current BAT object from its device, so state
 * stays fresh. Deletion is a two-step run: duringMultiDelMe, then endMultiDelMe. lock, act and
 * unlock drive the snapshot of the owning BAS. getCodeOfCanDoOp and getLunMap answer queries built
 * from the owning BAS and the device's channel and LUN tree.
 */
package veltevan;

import autoraidclass.Agent;
import autoraidclass.AgentException;
import autoraidclass.EIException;
import autoraidclass.dataService.BAS;
import autoraidclass.dataService.BAT;
import autoraidclass.dataService.BackupSchedule;
import autoraidclass.snapshot.SnapshotCmd;
import autoraidclass.snapshot.SnapshotException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import tool.Tool;

public class DummyBAT {
	boolean dummyMode;
	public boolean deleting=false;
	DummyDevice dummyDevice;
	/**
	 * Last BAT object set. getRealBAT prefers a fresh lookup and falls back to this one.
	 */
	private BAT realBAT;//The real backup volume
	
	/**
	 * Results of getCodeOfCanDoOp. The rollBack branch can also pass through any other code the
	 * real BAT returns.
	 */
	public static final int CODE_ALLOW=1;
	public static final int CODE_MAPPED=2;
	public static final int CODE_ACTIVATED=3;
	public static final int CODE_REACH_MAX_BAT_CNT=4;
	public static final int CODE_ROLLBACK_IN_PROGRESS = 6;
	public static final int CODE_ROLLBACK_TARGET_MAPPED = 7;
	public static final int CODE_ROLLBACK_BATS_UNMAP = 8;
	public static final int CODE_ROLLBACK_BAS_SRC_SMS = 9;
	public static final int CODE_ROLLBACK_BAS_TARGET_SMS = 16;
	public static final int CODE_DENY=255;
	
	//Create snapshot object
	public static DummyBAT create(long sasuid,long basuid,long batuid, DummyDevice device) throws AgentException, EIException{
		// The new BAT comes from the real device, and the constructor then blocks until its status
		// leaves 1.
		BAT b=device.realDevice.createAndGetBAT(basuid,batuid);
		return new DummyBAT(device,b);
	}
	//Provides creating of BAT object through the dummy device, waiting until creation finishes
	public DummyBAT(DummyDevice dummy,BAT b,boolean showimage) throws AgentException, EIException{
		dummyDevice=dummy;
		dummyMode=dummy.mainFrame.dummyMode;
		setRealBAT(b);
		int p = 0;
		// Polls every 500 ms while status stays 1. updateBAT refreshes the device copy, and the
		// next getRealBAT call re-fetches it. An interrupt is only printed, and polling continues.
		while(getRealBAT().getStatus() == 1)
		{
			p = getRealBAT().getCompletePercentage();
			if (showimage)
				dummyDevice.mainFrame.m_freezeDlg.setMsg(dummyDevice.mainFrame.getProperty("operateSnapShot_creatingBAT")+" ("+p+"%)");
			try {
				Thread.sleep(500); 
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			System.out.println("polling bat creation ...");
			((BAT)getRealBAT()).device.updateBAT(b, false);
		}
		// Shows the last percentage read once more. p stays 0 when creation had already finished
		// before the loop.
		if (p != 0 && showimage)
			dummyDevice.mainFrame.m_freezeDlg.setMsg(dummyDevice.mainFrame.getProperty("operateSnapShot_creatingBAT")+" ("+p+"%)");
		// The key is the lowercase hex UID, so UID 255 is stored as "ff".
		dummyDevice.BATs.put(Long.toHexString(getRealBAT().getBATUid()),this);
	}
	
	//Provides creating of BAT object through the dummy device, waiting until creation finishes
	public DummyBAT(DummyDevice dummy,BAT b) throws AgentException, EIException{
		dummyDevice=dummy;
		dummyMode=dummy.mainFrame.dummyMode;
		setRealBAT(b);
		int p = 0;
		while(getRealBAT().getStatus() == 1)
		{
			p=getRealBAT().getCompletePercentage();
			dummyDevice.mainFrame.m_freezeDlg.setMsg(dummyDevice.mainFrame.getProperty("operateSnapShot_creatingBAT")+" ("+p+"%)");
			System.out.println("creating " + p);
			try {
				Thread.sleep(500); 
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			System.out.println("polling bat creation ...");
			((BAT)getRealBAT()).device.updateBAT(b, false);
		}
		if (p != 0)
			dummyDevice.mainFrame.m_freezeDlg.setMsg(dummyDevice.mainFrame.getProperty("operateSnapShot_creatingBAT")+" ("+p+"%)");
		dummyDevice.BATs.put(Long.toHexString(getRealBAT().getBATUid()),this);
	}
	//Update the stauts of backup volume
	public DummyBAT update() throws AgentException, EIException {
		// In dummy mode no device refresh happens and the table is left as is.
		if(dummyMode) return(this);
		((BAT)getRealBAT()).device.refreshEIObjectData(getRealBAT());
		dummyDevice.getDefaultTableModelBAT().fireTableDataChanged();
		return(this);
	}
	//Delete backup volume
	public void duringMultiDelMe(boolean retry,boolean showProgress) throws AgentException, EIException
	{
		boolean retry2;
		long batUid = getRealBAT().getBATUid();
		int p=0;
		if (showProgress)
			dummyDevice.mainFrame.m_freezeDlg.setMsg(dummyDevice.mainFrame.getProperty("operateSnapShot_deletingBATWithID").replaceAll("#SIID#",getRealBAT().getBATIdString())+" ("+p+"%)");
		int i=0;
		do{
			retry2=false;
			try{
				getRealBAT().delMe();
			}catch(EIException e2){
				if(retry && e2.status==1){
					retry2=true;
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}else throw(e2);
			}
		}while(retry2);
		// Polls every 1.5 s until isCreatingOrDeleting turns false. Any exception ends the polling
		// early, but row removal below still runs.
		do
		{
			try {
				Thread.sleep(1500);
				((BAT)getRealBAT()).device.updateBAT(getRealBAT(), false);
				p=getRealBAT().getCompletePercentage();
				Tool.printDebugMsg("Del SI "+ getRealBAT() +", deleting and polling...");
				if (showProgress)
					dummyDevice.mainFrame.m_freezeDlg.setMsg(dummyDevice.mainFrame.getProperty("operateSnapShot_deletingBATWithID").replaceAll("#SIID#", getRealBAT().getBATIdString())+" ("+p+"%)");
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}while(getRealBAT().isCreatingOrDeleting());
		
		// Walks backwards so that removeRow does not shift rows not yet checked. Column 0 is
		// parsed as a decimal Long, and rows that fail to parse are skipped.
		for(int j=dummyDevice.mainFrame.getCurrentDevice().getDefaultTableModelBAT().getRowCount()-1;j>=0;j--)
		{
			try {
				if(batUid == Long.valueOf((String) dummyDevice.mainFrame.getCurrentDevice().getDefaultTableModelBAT().getValueAt(j, 0)))
				{
					dummyDevice.mainFrame.getCurrentDevice().getDefaultTableModelBAT().removeRow(j);
				}
			} catch (Exception e) {
			}
		}
		
		try
		{
			if (p != 0 && showProgress)
				dummyDevice.mainFrame.m_freezeDlg.setMsg(dummyDevice.mainFrame.getProperty("operateSnapShot_deletingBATWithID").replaceAll("#SIID#", getRealBAT().getBATIdString())+" (100%)");
		}catch(Exception ex){
			Tool.printDebugMsg("",ex);
		}
		deleting=true;
	}
	
	/**
	 * Ends a deletion run. Rebuilds the BAT table model from the maintain pane and hides the
	 * freeze dialog that duringMultiDelMe updated.
	 */
	public void endMultiDelMe()
	{
		dummyDevice.mainFrame.snapshotMaintainPane.initBATTableModel();
		dummyDevice.mainFrame.m_freezeDlg.setVisible(false);
	}
	
    //Display name of this BAT
	public String toString(){
		// The UID is shown as uppercase hex, so UID 255 prints "BAT: FF".
		return("BAT: "+Long.toString(getRealBAT().getBATUid(),16).toUpperCase());
	}
	//active
    public long act(int purgePolicy) throws AgentException, EIException
	{
		long bastaskId=-1;
		System.out.println("Take a snapshot of source volume...");
		dummyDevice.mainFrame.m_freezeDlg.setMsg(dummyDevice.mainFrame.getProperty("SplitMirror_Msg_TakeSnapshotSV"));
		return dummyDevice.realDevice.setBASActive(getOwnBAS().getRealBAS().getSASUid(), getOwnBAS().getRealBAS().getBASUid(), 0, purgePolicy);
	}
	
	/*
	 * Flush Host Data
	 */
	public byte [] lock() throws AgentException, SnapshotException, IOException
	{
		DummyBAS db = getOwnBAS();
		Agent ag = dummyDevice.realDevice.getAgent();
		SnapshotCmd sc = new SnapshotCmd( ag);
		BAS realB = db.getRealBAS();
		System.out.println("Flush source volume....");
		dummyDevice.mainFrame.m_freezeDlg.setMsg(dummyDevice.mainFrame.getProperty("SplitMirror_Msg_FlushSV"));
		try
		{
			return sc.lockHostLunByBAS(realB, 1);
		}
		catch(Exception e)
		{
			return null;
		}
	}
	
	/**
	 * Releases the lock taken by lock using its handle. Every exception is swallowed.
	 */
	public void unlock(byte [] handle) throws AgentException, SnapshotException, IOException
	{
		Agent ag = dummyDevice.realDevice.getAgent();
		SnapshotCmd sc = new SnapshotCmd(ag);
		System.out.println("Unlock volume ...");
		try
		{
			sc.unLockHostLunByBAS(getOwnBAS().getRealBAS(), handle);
		}
		catch(Exception e)
		{
		}
		
	}
	
	
	/**
	 * Applies only at product level 2, and otherwise returns 0. If a BAT operation is in progress
	 * it also returns 0. When the BAS has no schedule, it replaces the backups list with a single
	 * prune-only schedule and pushes it to the device. It then returns the UID of the first
	 * schedule read back.
	 */
	public int ownBASSetPurge() throws AgentException, EIException
	{
		BackupSchedule bs;
		int taskId = 0;
		DummyBAS db=getOwnBAS();
		if (dummyDevice.getProductLevel() == 2)
		{
			if(db.getRealBAS().isBATOpInProgress())
				return taskId;
			
			if (dummyDevice.realDevice.getBackupSchedule(db.getRealBAS()).size() == 0)
			{
				bs = BackupSchedule.createEmpty();
				bs.setPruneOnly(4233600, 0);
				db.getRealBAS().backups.clear();
				db.getRealBAS().backups.add(bs);
				System.out.println("Set purge policy ...");
				dummyDevice.realDevice.setBackupSchedule( db.getRealBAS());
			}
			taskId = ((BackupSchedule)dummyDevice.realDevice.getBackupSchedule(db.getRealBAS()).get(0)).uid;
		}
		return taskId;
	}
	
	
	//Find the snapshot voluem own
	public DummyBAS getOwnBAS(){
		// Linear search that matches on BAS id string. It returns null when no registered BAS owns
		// this BAT.
		for(DummyBAS j:(Collection<DummyBAS>)dummyDevice.BASs.values()){
			if(j.getRealBAS().getBASIdString().equals(getRealBAT().getBASIdString()))
				return(j);
		}
		return(null);
	}
	
	public int getCodeOfCanDoOp(String opType)
	{
		// For "delete", the mapped check comes before the rollback check. Every op type other than
		// "delete" and "rollBack" is allowed. Case is ignored.
		if(opType.equalsIgnoreCase("delete"))
		{
			if(getRealBAT().isMapped())
				return DummyBAT.CODE_MAPPED;
			else if (getOwnBAS().rollBack())
				return DummyBAT.CODE_ROLLBACK_IN_PROGRESS;
			else
				return DummyBAT.CODE_ALLOW;
		}
		else if(opType.equalsIgnoreCase("rollBack"))
		{
			// The real BAT's answer is passed through unchanged except for 1, which maps to
			// CODE_ALLOW, itself 1.
			int rtn=getRealBAT().getCodeOfCanDoOp(4);
			if(rtn==1)
			{
					return DummyBAT.CODE_ALLOW;
			}
			else
				return rtn;
		}
		else
			return DummyBAT.CODE_ALLOW;
	}
	/**
	 * Returns one int[4] per matching filter: physical channel, SCSI id, LUN number, and the
	 * filter's position in that LUN's Filters list.
	 */
	public Vector getLunMap(){//Find the LUNs which is mapped by a BAT
		Vector allDoted = new Vector();
		for(Map.Entry hcE:dummyDevice.HCs.entrySet()){
			DummyChannel hc=(DummyChannel)hcE.getValue();
			if(hc.pscsiid.isEmpty() && hc.sscsiid.isEmpty()) continue;
			Object[] pscsiArray = new Object[hc.pscsiid.size()];
			Object[] sscsiArray = new Object[hc.sscsiid.size()];
			hc.pscsiid.values().toArray(pscsiArray);
			hc.sscsiid.values().toArray(sscsiArray);
			// Primary and secondary SCSI ids share one index range. With 2 primary and 3
			// secondary, i = 0 and 1 read pscsiArray, and i = 2 to 4 read sscsiArray[0..2].
			for(int i=0;i<hc.pscsiid.size()+hc.sscsiid.size();i++){
				DummySCSIID id=null;
				if (i<hc.pscsiid.size()) {
					id=(DummySCSIID) pscsiArray[i];
				} else {
					id=(DummySCSIID) sscsiArray[i-hc.pscsiid.size()];
				}
				id = (DummySCSIID) id;
				// Covers lowlun through maxlun inclusive. Only LUNs that are both mapped and
				// extended carry filters worth checking.
				for(int i2=DummySCSIID.lowlun;i2<=DummySCSIID.maxlun;i2++){
					DummyLun p=id.dummylun[i2];
					if(!p.mapped || !p.extended) continue;
					int ll = 0;
					for(DummyFilter f:(ArrayList<DummyFilter>)p.Filters){
						if(f.snapshotLVolId==getRealBAT().getBATUid()){
							int []point = new int[4];
							point[0] = hc.getChannelPhysicalNum();
							point[1] = id.scsiid;
							point[2] = p.lunno;
							point[3] = ll;
							allDoted.add(point); 
						}
						// Counts every filter, matching or not, so the reported index is the true
						// list position.
						ll++;
					}
				}
			}
		}
		return(allDoted);
	}

	/**
	 * @param realBAT the realBAT to set
	 */
	public void setRealBAT(BAT realBAT) {
		this.realBAT = realBAT;
	}

	/**
	 * @return the realBAT
	 */
	public BAT getRealBAT() {
		// Each call asks the device for the BAT by UID. It returns the cached object when the
		// lookup throws or yields null.
		BAT bat = null;
		try
		{
			bat = realBAT.device.getBATObject(realBAT.getBATUid());
		}catch(Exception e){}
		return bat != null ? bat : realBAT;
	}
}
