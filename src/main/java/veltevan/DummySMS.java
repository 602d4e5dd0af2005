/*
 * Wraps one device SMS object, registers itself in the owning DummyDevice's SMSs map and keeps
 * that SMS's rows in the device's list and table models in step. The constructor blocks until the
 * device reports creation finished, showing progress in the freeze dialog. Relations to SMPs,
 * BATs, BAS, SAS, LDs, LVs and mapped LUNs are found by scanning the device's maps on every call.
 * getRealSMS re-fetches the live object from the device by uid each time, so every accessor sees
 * the latest device state.
 */
package veltevan;

import autoraidclass.AgentException;
import autoraidclass.EIException;
import autoraidclass.dataService.SMS;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import veltevan.tool.ToolLib;

public class DummySMS {
	
	/**
	 * Owning device wrapper; its maps (SMSs, SMPs, BATs, LDs, LVs, HCs) and table models are what
	 * every lookup and model update here reads and edits.
	 */
	DummyDevice dummyDevice;
	/**
	 * When true, update() returns without refreshing from the device.
	 */
	boolean dummyMode;
    private SMS realSMS;
    
    /**
     * Set true for the whole of delMe; it is reset to false only when the device delete throws, so
     * it stays true after a successful delete.
     */
    public boolean deleting = false;
    
    public boolean srcCreatingSMP = false;
    /**
     * Values of the color map returned for 32 entries, copied into a new list.
     */
    ArrayList colors = new ArrayList(MyColorTool.getColorList(32).values());
    

    public static final int STATUS_OK = 0;
    public static final int STATUS_IS_SYNCING = 1;
    public static final int STATUS_SMP_SYSTEM_LIMIT = 2;
    public static final int STATUS_SRC_TO_DEST_LIMIT = 3;
    public static final int STATUS_DEST_NOT_SPLIT = 4;     

    
    /**
     * Asks the real device to create the SMS, then wraps it through the constructor, which blocks
     * until creation finishes and registers the wrapper in the device.
     */
    public static DummySMS create(long volid, int partno,
    		int chanNum, int scsiID, int lun,
			int flags, DummyDevice dummyDevice_) throws AgentException, EIException,  Exception {
    	return new DummySMS(dummyDevice_, dummyDevice_.realDevice.createAndGetSMS(volid, partno, chanNum, scsiID, lun, flags), true);
    }
    
    /**
     * Same as the other factory, but the device call takes a bitmap volume id instead of a
     * partition number and flags.
     */
    public static DummySMS create(long volid, long bitmapvolid, int chanNum, int scsiID, int lun,
			DummyDevice dummyDevice_) throws AgentException, EIException,  Exception {
    	return new DummySMS(dummyDevice_, dummyDevice_.realDevice.createAndGetSMS(volid, bitmapvolid, chanNum, scsiID, lun), true);
    }
    
	/**
	 * Runs its polling loop on the calling thread in every case, so the caller waits until
	 * creation ends; the wrapper is put into dummyDevice.SMSs only after that.
	 */
	public DummySMS(DummyDevice dummyDevice_, SMS realSMS_, boolean polling) throws AgentException, EIException, Exception{
		
		this.dummyDevice = dummyDevice_;
		this.setRealSMS(realSMS_);
	
		// poll until the sms creation is done

		int cp = 0;
		// Each test goes through getRealSMS, which looks the SMS up by uid again, so the refresh
		// below is seen here.
		while(getRealSMS().getCreateDeletState() == 0) {
			
			// update the creating-sms message
			cp = getRealSMS().getCompletePercentage();
			dummyDevice.mainFrame.m_freezeDlg.setMsg(dummyDevice.mainFrame.getProperty("operateSnapShot_creatingSMS") + " (" + cp + "%)");
			
			System.out.println("polling sms creation ..." + cp);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			// Refreshes the object passed in; when the device lookup fails, getRealSMS falls back
			// to this same object, so the loop still sees new data.
			this.getRealSMS().device.refreshEIObjectData(realSMS_);
		}
		
		// Shown only when the last poll read a nonzero percentage, for example 40% then done gives
		// "(100%)", while an instant finish leaves the dialog text alone.
		if (cp != 0) { // closed creating-sms message
			dummyDevice.mainFrame.m_freezeDlg.setMsg(dummyDevice.mainFrame.getProperty("operateSnapShot_creatingSMS") + " (100%)");
		}			

		// add to dummy device
		dummyDevice.SMSs.put(Long.toHexString(this.getRealSMS().getSMSUid()), this);
				
	}
	
	/**
	 * True only when this SMS belongs to an SMP and ToolLib finds a volume-copy or async schedule
	 * for that SMP.
	 */
	public boolean isSMPScheduled() {
		
		DummySMP dummysmp;
		
		if (((dummysmp = this.getSMP()) != null)
				&& (ToolLib.hasVolCopySchedule(dummyDevice.mainFrame, dummysmp.getRealSMP())
					|| ToolLib.hasAsyncSchedule(dummyDevice.mainFrame, dummysmp.getRealSMP()))
				) {
			return true;
		}
		return false;
	}
	
	/**
	 * Resolves the id through getLdLv(int); an LD answers by its own shutdown flag, an LV by its
	 * real LV's flag, and no match gives false.
	 */
	public boolean isLDLVShutdown() {
		
		Object ldlv = this.getLdLv(this.getRealSMS().getLdLvId());

		if (ldlv != null) {
			if (ldlv instanceof DummyLD) {
				DummyLD ld = ((DummyLD)ldlv);
				if (ld.isShutdown())
					return true;
			}
			else if (ldlv instanceof DummyLV) {
				DummyLV lv = ((DummyLV)ldlv);
				if (lv.getRealLV().isShutdown()) {
					return true;
				}
			}
		}

		return false;
	}
	
	/**
	 * Scans LDs first and then LVs, so an LD wins when both share the id; returns null when
	 * neither matches.
	 */
	public Object getLdLv(int id) {
		Object ldlv = null;
		Iterator it = dummyDevice.LDs.values().iterator();

		while (it.hasNext()) {
			DummyLD dummyLd = (DummyLD) it.next();
			if (dummyLd.getId() == id) {
				ldlv = dummyLd;
				break;
			}
		}

		if (ldlv == null)
		{
			it = dummyDevice.LVs.values().iterator();
			while (it.hasNext()) {
				DummyLV dummyLv = (DummyLV) it.next();
				if (dummyLv.getId() == id) {
					ldlv = dummyLv;
					break;
				}
			}
		}
		return ldlv;
	}
	
	/**
	 * Safe to call repeatedly: each table is first searched for an existing row for this SMS,
	 * which is updated or removed, and a row is inserted only when none was found and the SMS
	 * qualifies.
	 */
	public void initModels() {

		boolean modeladded = false;
		int i;

		// The contains test keeps repeated calls from adding this SMS to the list twice.
		if (!dummyDevice.lstmodSMSAll.contains(this)) {
			dummyDevice.lstmodSMSAll.addElement(this);
		}

		// sms
		for (i=0; i<dummyDevice.tabmodSMS.getRowCount(); i++){
			if(((String)dummyDevice.tabmodSMS.getValueAt(i,2)).equals(this.getRealSMS().getSMSIdString())){

				// Qualifies for this table as the source of an SMP, or as a destination whose
				// SMP's source SMS is not in the dummy device.
				if (dummyDevice.isSrcSMSOfSMP(this.getRealSMS().getSMSUid()) // this sms must be src sms
					|| (this.getSMP()!= null && dummyDevice.isDestSMSOfSMP(this.getRealSMS().getSMSUid()) // this sms must be dest sms
						&& dummyDevice.getSMS(this.getSMP().getRealSMP().getSrcSMSUid())==null) // sms of the src sms of the smp wasn't exist in dummy
					)	
				{
					if (this.getSrcBAT() != null) // if this lvol belongs to any bat
						dummyDevice.tabmodSMS.removeRow(i);
					else {					
						// Columns 3 to 5 hold the LD/LV id, the partition index or "N/A" when it
						// is -1, and the SAS id.
						dummyDevice.tabmodSMS.setValueAt(this.getRealSMS().getLdLvIdString(), i, 3);
						dummyDevice.tabmodSMS.setValueAt((this.getRealSMS().getPartitionIndex()!=-1)? String.valueOf(this.getRealSMS().getPartitionIndex()): "N/A", i, 4);
						dummyDevice.tabmodSMS.setValueAt(this.getRealSMS().getSASIdString(), i, 5);
						modeladded = true;
					}
				}
				else if (this.getSMP() == null || (!dummyDevice.isDestSMSOfSMP(this.getRealSMS().getSMSUid())
						|| dummyDevice.getSMS(this.getSMP().getRealSMP().getSrcSMSUid())!=null)
					)
				{
					dummyDevice.tabmodSMS.removeRow(i);
					
				}
				else if (this.getSrcBAT() != null) {
					// if this lvol belongs to any bat
					dummyDevice.tabmodSMS.removeRow(i);
					
				}
				break;
			}
		}

		// A row removed at the end also leaves i equal to the count, but this test repeats the
		// conditions that led to removal, so the row is not put back.
		if ( (i==dummyDevice.tabmodSMS.getRowCount() && 
				(dummyDevice.isSrcSMSOfSMP(this.getRealSMS().getSMSUid())
					||  (this.getSMP()!= null && dummyDevice.isDestSMSOfSMP(this.getRealSMS().getSMSUid())
						&& dummyDevice.getSMS(this.getSMP().getRealSMP().getSrcSMSUid())==null)
				))
				&& (this.getSrcBAT() == null)
			)
		{
			// insert a new sms row
			Vector smseach = new Vector();

			smseach.addElement(this);
			smseach.addElement(" ");
			smseach.addElement(this.getRealSMS().getSMSIdString());
			smseach.addElement(this.getRealSMS().getLdLvIdString());
			smseach.addElement((this.getRealSMS().getPartitionIndex()!=-1)? String.valueOf(this.getRealSMS().getPartitionIndex()): "N/A");
			smseach.addElement(this.getRealSMS().getSASIdString());
			dummyDevice.tabmodSMS.insertRow(i, smseach);

			modeladded = true;
		}

		// sms for dest sync
		for (i=0; i<dummyDevice.tabmodCopySMS.getRowCount(); i++){
			// An exception on one row, such as a cast failure on column 5, is printed and the scan
			// goes on with the next row.
			try{
				if(((String)dummyDevice.tabmodCopySMS.getValueAt(i, 5)).equals(this.getRealSMS().getSMSIdString())){

					if	( dummyDevice.isDestSMSOfSMP(this.getRealSMS().getSMSUid())
							&& this.getSMP()!= null && this.getSMP().getSrcSMS() != null
							&& (this.getSMP().getRealSMP().disableUpdateTracking() || isSMPScheduled())
							&& this.getBAS()==null && this.getSrcBAT() == null
						) {
						
						// Columns 2 to 4 get the SMP name, the source SMS uid in uppercase hex and
						// a blank; 6 and 7 the LD/LV id and partition; 8 to 10 blanks.
						dummyDevice.tabmodCopySMS.setValueAt(this.getSMP().getRealSMP().getName(), i,2);
						dummyDevice.tabmodCopySMS.setValueAt(Long.toHexString(this.getSMP().getSrcSMS().getRealSMS().getSMSUid()).toUpperCase(), i,3);
						dummyDevice.tabmodCopySMS.setValueAt(" ", i,4);
						dummyDevice.tabmodCopySMS.setValueAt(this.getRealSMS().getLdLvIdString(), i,6);
						dummyDevice.tabmodCopySMS.setValueAt((this.getRealSMS().getPartitionIndex()!=-1)? String.valueOf(this.getRealSMS().getPartitionIndex()): "N/A", i, 7);
						dummyDevice.tabmodCopySMS.setValueAt(" ", i,8);
						dummyDevice.tabmodCopySMS.setValueAt(" ", i,9);
						dummyDevice.tabmodCopySMS.setValueAt(" ", i,10);
						modeladded = true;
						
					}
					else {
			                dummyDevice.tabmodCopySMS.removeRow(i);
					}
					break;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}


		if ( (i==dummyDevice.tabmodCopySMS.getRowCount()
				&& (dummyDevice.isDestSMSOfSMP(this.getRealSMS().getSMSUid())) 
					&& this.getSMP()!= null
					&& 	this.getSMP().getSrcSMS() != null
					&& (this.getSMP().getRealSMP().disableUpdateTracking() || isSMPScheduled())
					&& this.getBAS()==null && this.getSrcBAT() == null
		))
		{
			
			// Eleven cells; the SMS id string fills both column 4 and column 5, and column 5 is
			// what the matching loop above compares.
			Vector smseach = new Vector();
			smseach.addElement(this);
			smseach.addElement(" ");
			smseach.addElement(this.getSMP().getRealSMP().getName());
			smseach.addElement(Long.toHexString(this.getSMP().getSrcSMS().getRealSMS().getSMSUid()).toUpperCase());
			smseach.addElement(this.getRealSMS().getSMSIdString());
			smseach.addElement(this.getRealSMS().getSMSIdString());
			smseach.addElement(this.getRealSMS().getLdLvIdString());
			smseach.addElement((this.getRealSMS().getPartitionIndex()!=-1)? String.valueOf(this.getRealSMS().getPartitionIndex()): "N/A");
			smseach.addElement(" ");
			smseach.addElement(" ");
			smseach.addElement(" ");
			dummyDevice.tabmodCopySMS.insertRow(i, smseach);
			
			modeladded = true;
		}


		// An SMS placed in neither table and in no SMP or BAT is appended to the SMS table; here
		// the partition cell is an Integer rather than a String.
		if (!modeladded && this.getSMP()==null && this.getSrcBAT() == null) {
			// insert a new sms row
			Vector smseach = new Vector();

			smseach.addElement(this);
			smseach.addElement(" ");
			smseach.addElement(this.getRealSMS().getSMSIdString());
			smseach.addElement(this.getRealSMS().getLdLvIdString());
			smseach.addElement((this.getRealSMS().getPartitionIndex()!=-1)? new Integer(this.getRealSMS().getPartitionIndex()): new String("N/A"));
			smseach.addElement(this.getRealSMS().getSASIdString());
			dummyDevice.tabmodSMS.insertRow(dummyDevice.tabmodSMS.getRowCount(), smseach);
			modeladded = true;			
		}

		// Listeners are notified once, after all edits to both tables; a failure is only printed.
		try {
			dummyDevice.tabmodSMS.fireTableDataChanged();
			dummyDevice.tabmodCopySMS.fireTableDataChanged();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns this so callers can chain, for example update().getStatusString().
	 */
	public DummySMS update() throws AgentException, EIException, Exception {

			if (dummyMode)
				return this;

			this.getRealSMS().device.refreshEIObjectData(this.getRealSMS());

			return this;

	}
	
	/**
	 * The device delete runs first; if it throws, the flag is reset and the exception is passed on
	 * with the models unchanged.
	 */
	public void delMe() throws AgentException, EIException {

		
		deleting = true;
		
		try {
			this.getRealSMS().delMe();
		}
		catch(AgentException e) {
			deleting = false;
			throw e;
		}
		catch(EIException e){
			deleting = false;
			throw e;
		}
		
		dummyDevice.lstmodSMSAll.removeElement(this);

		for (int i=0; i<dummyDevice.tabmodSMS.getRowCount(); i++) {
			// Column 0 holds the wrapper itself in every row inserted by initModels, so reference
			// equality finds this SMS's row.
			if (((DummySMS)dummyDevice.tabmodSMS.getValueAt(i, 0)).equals(this)) {
				dummyDevice.tabmodSMS.removeRow(i);
				break;
			}
		}


	
	}

	/**
	 * True when any SMP in the device names this SMS's uid as its destination.
	 */
	public boolean isDestSMS() {
		
		Iterator it = dummyDevice.SMPs.values().iterator();
		DummySMP smp;
		while (it.hasNext()) {
			smp = (DummySMP)it.next();
			if (smp.getRealSMP().getDstSMSUid() == this.getRealSMS().getSMSUid())
				return true;
		}
		return false;
	}
	
	/**
	 * True when any SMP in the device names this SMS's uid as its source.
	 */
	public boolean isSrcSMS() {
		Iterator it = dummyDevice.SMPs.values().iterator();
		DummySMP smp;
		while (it.hasNext()) {
			smp = (DummySMP)it.next();
			if (smp.getRealSMP().getSrcSMSUid() == this.getRealSMS().getSMSUid())
				return true;
		}
		return false;
	}

	
	/**
	 * A destination SMS returns its own BAS. A source SMS returns the BAS of its SMP's destination
	 * only if a BAT with this SMS's affected media id exists and that BAS belongs to it; otherwise
	 * null.
	 */
	public DummyBAS getBAS() {
		
		DummyBAS bas = null;
		DummySMP smp;
		DummyBAS destbas;
		DummyBAT batAffectedByDestBas;
		DummySMS destSMS;
		
		if (isDestSMS()) { // is dest sms
			bas = getDestBAS();
			return bas;
		}
		else { // is src sms
			// check if a dest sms of this src sms wasn't created yet.
			// since src sms is not associated with any src bas and actually you may get all the bas via the BAT directly
			
			if (((smp = this.getSMP()) != null) // this src sms is in an smp
					&& (destSMS = smp.getDestSMS()) != null	&& (destbas = destSMS.getDestBAS()) != null // dest sms was created
					&& (batAffectedByDestBas = dummyDevice.getBAT(this.getRealSMS().getAffLogicalMediaId())) != null) {
				// found dest bas, check if this is the src bas of dest bas
				// check if the bas is belonging to the bat that will be affected 
				
				if (destbas.getBelongBAT().contains((DummyBAT)batAffectedByDestBas)) {
					bas = destSMS.getDestBAS();
					return bas;
				}
				
			}
		}
		
		return bas;
		
	}
	
	/**
	 * Non-null only for a destination SMS that has a BAS on the same LD/LV id and partition index.
	 */
	public DummyBAS getDestBAS() {

		DummyBAS bas = null;
		DummyBAS destbas;
		
		if (isDestSMS()) { // is dest sms
			// get dest bas
			if ((destbas = dummyDevice.getBASByLdLvIdPartIndex(this.getRealSMS().getLdLvId(), this.getRealSMS().getPartitionIndex())) != null) {
				bas = destbas;
			}
		}

		return bas;
		
	}
	
	/**
	 * Returns the first BAT whose uid equals this SMS's affected logical media id, or null.
	 */
	public DummyBAT getSrcBAT() {

		DummyBAT bat = null;
		
		// check if the lvol belongs to any bat
		Iterator it = dummyDevice.BATs.values().iterator();
		DummyBAT tmpbat;
		while (it.hasNext()) {
			tmpbat = (DummyBAT)it.next();
			if (tmpbat.getRealBAT().getBATUid() == this.getRealSMS().getAffLogicalMediaId()) {
				bat = tmpbat;
				break;
			}
		}
		
		return bat;
	}
	
	/**
	 * Same LD-before-LV order as getLdLv(int), but through the device's own lookups.
	 */
	public Object getLdLv() {
		Object ldlv= null;
		
		if ((ldlv = dummyDevice.getLd(this.getRealSMS().getLdLvId()))== null) {
			ldlv = dummyDevice.getLv(this.getRealSMS().getLdLvId());
		}

		return ldlv;
	}
	
	/**
	 * Never null; a non-source gets an empty list, a source gets every SMP naming it as source.
	 */
	public ArrayList srcGetSMPs() {
		ArrayList smps = new ArrayList();
		DummySMP smp;
		
		if (!this.isSrcSMS())
			return smps;
		
		Iterator it = dummyDevice.SMPs.values().iterator();
		
		while(it.hasNext()) {
			smp = (DummySMP)it.next();
			if (smp.getRealSMP().getSrcSMSUid() == this.getRealSMS().getSMSUid())
				smps.add(smp);
		}
				
		return smps;
	}
	
	/**
	 * Returns the first SMP naming this SMS as source or destination, in the iteration order of
	 * the SMPs map, or null.
	 */
	public DummySMP getSMP() {
		DummySMP smp = null, smpEach;
		Iterator it = dummyDevice.SMPs.values().iterator();
		while(it.hasNext()) {
			smpEach = (DummySMP)it.next();
			if (smpEach.getRealSMP().getSrcSMSUid() == this.getRealSMS().getSMSUid()
					|| smpEach.getRealSMP().getDstSMSUid() == this.getRealSMS().getSMSUid()) {
				smp = smpEach;
				break;
			}
		}
		return smp;
	}
	
	public ArrayList getSrcSMSs() {
		return dummyDevice.getSrcSMSList(this.getRealSMS().getSMSUid());
	}
	
	public ArrayList getDestSMSs() {
		return dummyDevice.getDestSMSList(this.getRealSMS().getSMSUid());
	}
	
	public DummySAS getSAS() {
		return dummyDevice.getSAS(this.getRealSMS().getSASUid());
	}
	
	/**
	 * Every part ends with ", ", so the result keeps a trailing separator; mount states other than
	 * 0 to 3 add no text.
	 */
	public String getStatusString() {

		String s = "";

    	if(this.getRealSMS().isOnline()) {
    		s += dummyDevice.mainFrame.getProperty("configSnapshot_smsStatusOnline") + ", ";
    	}
    	else {
    		s += dummyDevice.mainFrame.getProperty("configSnapshot_smsStatusOffline") + ", ";
    	}

    	if (this.getRealSMS().getMountState() == 0) {
    		s += dummyDevice.mainFrame.getProperty("configSnapshot_smsStatusCreating") + ", ";
    	} else if (this.getRealSMS().getMountState() == 1) {
    		s += dummyDevice.mainFrame.getProperty("configSnapshot_smsStatusSucceded") + ", ";
    	}
    	else if (this.getRealSMS().getMountState() == 2) {
    		s += dummyDevice.mainFrame.getProperty("configSnapshot_smsStatusFailed") + ", ";
    	}
    	else if (this.getRealSMS().getMountState() == 3) {
    		s += dummyDevice.mainFrame.getProperty("configSnapshot_smsStatusDataMaybeSuspect") + ", ";
    	}

    	if(this.getRealSMS().isInconsistencies()) {
    		s += dummyDevice.mainFrame.getProperty("configSnapshot_smsStatusInconsistencies") + ", ";
    	}
    	
    	if(this.getRealSMS().isRecoveredButDataSuspected()) {
    		s += dummyDevice.mainFrame.getProperty("configSnapshot_smsStatusInconsistenciesRecovered") + ", ";
    	}
		
		return s;
	}
	
	/**
	 * Walks every channel's primary and then secondary SCSI IDs and each LUN from lowlun to
	 * maxlun; plain LUNs carry -1 for filter index and wildcard.
	 */
	public Vector getLunMap() { // return int[] = { channel id, scsi id, lun no, common type filter index, wildcard flag }
		Vector lunMap = new Vector();
		
		Iterator it = dummyDevice.HCs.entrySet().iterator();
		while(it.hasNext()) {
			DummyChannel channel = (DummyChannel)((Map.Entry)it.next()).getValue();
			
			if(channel.pscsiid.isEmpty() && channel.sscsiid.isEmpty()) {
				continue;
			}
			
			// Both maps go into one index range: with 2 primary and 3 secondary IDs, i=3 reads
			// sscsiarr[1].
			DummySCSIID[] pscsiarr = new DummySCSIID[channel.pscsiid.size()];
			DummySCSIID[] sscsiarr = new DummySCSIID[channel.sscsiid.size()];
			channel.pscsiid.values().toArray(pscsiarr);
			channel.sscsiid.values().toArray(sscsiarr);
			
			for (int i=0; i<channel.pscsiid.size()+channel.sscsiid.size(); i++) {
				DummySCSIID scsiid = i<channel.pscsiid.size()? pscsiarr[i]: sscsiarr[i-channel.pscsiid.size()];	
				
				for (int j=DummySCSIID.lowlun; j<=DummySCSIID.maxlun ; j++) {
					DummyLun lun = (DummyLun)scsiid.dummylun[j];
					if (lun.mapped) {
						// common lun
						if (!lun.extended) {
							if ( (lun.logicalDriveID == this.getRealSMS().getLdLvId() || lun.logicalVolumeID == this.getRealSMS().getLdLvId())
									&& (lun.partitionno == this.getRealSMS().getPartitionIndex())) {
								lunMap.add(new int[] {channel.getChannelPhysicalNum(), scsiid.scsiid, lun.lunno, -1, -1});
							}							
						}
						// extended lun
						else {
							Iterator fit = lun.Filters.iterator();
							DummyFilter filter;
							// Counts every filter of the LUN, matched or not, so it is the
							// filter's position in Filters.
							int filterIndex = 0;
							while (fit.hasNext()) {
								filter = (DummyFilter)fit.next();
								// A partition index of -1 matches a filter whose snapshot volume
								// id equals this SMS's affected media id.
								if (this.getRealSMS().getPartitionIndex()== -1) { // show full backup image (without + sign)
									if (this.getRealSMS().getAffLogicalMediaId()== filter.snapshotLVolId) { // check if bitmap vol match
										lunMap.add(new int[] {channel.getChannelPhysicalNum(), scsiid.scsiid, lun.lunno, filterIndex, filter.isWildcard()? 1: 0});
									}
								}
								else { // show incremental backup image (+ sign)
									// Otherwise the filter must name the same LD or LV and
									// partition, and its snapshot volume must not be a BAT of the
									// current device.
									if ((filter.logicalDriveId== this.getRealSMS().getLdLvId() || filter.logicalVolumeId == this.getRealSMS().getLdLvId())
											&& (filter.partitionNo== this.getRealSMS().getPartitionIndex())
											&& (dummyDevice.mainFrame.getCurrentDevice().getBAT(filter.snapshotLVolId)== null))	// check if bitmap vol match 
									{	
										lunMap.add(new int[] {channel.getChannelPhysicalNum(), scsiid.scsiid, lun.lunno, filterIndex, filter.isWildcard()? 1: 0});
									}
								}
								filterIndex++;
							}
							
						}
					}
				}	
			}
		
			
		}
		
		return lunMap;
	}


	public void setRealSMS(SMS realSMS) {
		this.realSMS = realSMS;
	}


	/**
	 * Asks the stored object's device for the current object with this uid; on an exception or
	 * null the stored reference is returned, and that reference is never replaced here.
	 */
	public SMS getRealSMS() {
		SMS v = null;
		
		try {
			v = this.realSMS.device.getSMSObject(realSMS.getSMSUid());
		}catch(Exception e) {

		}
		
		return v!=null? v: realSMS;
	}
	
}
