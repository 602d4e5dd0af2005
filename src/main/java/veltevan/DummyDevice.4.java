package veltevan;
import autoraidclass.Device;
import autoraidclass.concurrent.ConcurrentHashMap;
import autoraidclass.data.LogicalDrive;
import autoraidclass.data.LogicalVolume;
import autoraidclass.data.LunPackage;
import autoraidclass.data.RemoteMediaExtent;
import autoraidclass.dataService.BAS;
import autoraidclass.dataService.BAT;
import autoraidclass.dataService.MediaExtentId;
import autoraidclass.dataService.SAS;
import autoraidclass.dataService.SASMediaExtent;
import autoraidclass.dataService.SMP;
import autoraidclass.dataService.SMS;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Observer;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.table.DefaultTableModel;
import veltevan.job.JobCreater;

import tool.Tool;

public class DummyDevice implements Observer, JobCreater, SetTextCall {
	public Device realDevice;
	MainFrame mainFrame;


	/**
	 * Keys are upper-case hex of the LD id. DeletedLDs uses the same form.
	 */
	public ConcurrentHashMap LDs = new ConcurrentHashMap();             //(key:HexString, value:DummyLD)
	public ConcurrentHashMap DeletedLDs = new ConcurrentHashMap();      //(key:HexString, value:DummyLD)
	public HashMap LVs = new HashMap();	     //(key:HexString, value:DummyLV)
	public HashMap HCs = new HashMap();       //hostchannels (value:DummyChannel)

	/////// for Virtual LV ////////////////////
	private ConcurrentHashMap VirtualLVs = new ConcurrentHashMap();          //(key:SASIdString, value:DummySAS)

	public ConcurrentHashMap SASs = new ConcurrentHashMap();
	public ConcurrentHashMap SMSs = new ConcurrentHashMap();                //(key:HexString, value:DummySMS)
	public ConcurrentHashMap SMPs = new ConcurrentHashMap();	        //(key:HexString, value:DummySMP)
	public ConcurrentHashMap SASMEs = new ConcurrentHashMap();

	public ConcurrentHashMap BASs = new ConcurrentHashMap();	        //(key:HexString, value:DummyBAS)
	public ConcurrentHashMap BATs = new ConcurrentHashMap();                //(key:HexString, value:DummyBAT)

	public ConcurrentHashMap REMOTEDISKs = new ConcurrentHashMap();
	public ConcurrentHashMap REMOTEEXTENTIDs = new ConcurrentHashMap();

	public DefaultListModel lstmodLdAll = new DefaultListModel();
	public DefaultListModel lstmodLdFreeForLv = new DefaultListModel();
	public DefaultListModel lstmodVLv = new DefaultListModel();        //for virtual LV

	public DefaultTableModel tabmodLds = new DefaultTableModel();
	public DefaultTableModel tabmodDeletedLds = new DefaultTableModel();
	public DefaultListModel lstmodLdLvAll = new DefaultListModel();
	public DefaultTableModel tabmodLvs = new DefaultTableModel();
	public DefaultTableModel tabmodVLvs = new DefaultTableModel();
	public DefaultTableModel tabmodSAS = new DefaultTableModel();

	public DefaultTableModel tabmodBAS = new DefaultTableModel();
	public DefaultTableModel tabmodBasBelongSas = new DefaultTableModel();
    /**
     * Created on first call to getDefaultTableModelBAS.
     */
    public DefaultTableModel tabmodBASForLocalUse;
    /**
     * Created on first call to getDefaultTableModelBAT.
     */
    public DefaultTableModel tabmodBAT;
	public DefaultTableModel tabmodSMS = new DefaultTableModel();
	public DefaultListModel lstmodSMSAll = new DefaultListModel();
	public DefaultTableModel tabmodSMP = new DefaultTableModel();
	public DefaultTableModel tabmodVolMirror = new DefaultTableModel();
	public DefaultTableModel tabmodCopySMS = new DefaultTableModel();

	public DefaultTableModel tabmodRemoteDisk = new DefaultTableModel();
	public DefaultTableModel tabmodRemoteExtentID = new DefaultTableModel();

	/**
	 * get host lun info from dev
	 */
	public void initLun() {
		try {
			// A failed refresh is only printed; the per-LUN rebuild below still runs.
			realDevice.initAllHostLuns();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		ArrayList list = new ArrayList(HCs.values());

		removeLdLvMapInfo(-1, -1, -1);

		for (int i = 0; i < list.size(); i++) {
			DummyChannel dummychan = (DummyChannel) list.get(i);

			// 1: host channel
			if (dummychan.modeOfHostOrDrive == 1) {
				Collection dummyscsivalue = dummychan.pscsiid.values();
				Iterator ii = dummyscsivalue.iterator();
				while (ii.hasNext()) {
					DummySCSIID dummyscsiid = (DummySCSIID) ii.next();
					// The bound is inclusive, so LUNs 0 through maxlun are visited and dummylun
					// must have maxlun + 1 slots.
					for (int k = 0; k <= DummySCSIID.maxlun; k++) {
						// Each LUN is emptied before the device is asked again, so a LUN that is
						// no longer mapped, or whose query throws, shows as empty. The loop then
						// moves on to the next LUN.
						dummyscsiid.dummylun[k].remove();
						try {
							Vector packages = realDevice.getHostLun(dummychan.logicalNum, dummyscsiid.scsiid, k);

							if (packages.size() > 0) {
								LunPackage pack = (LunPackage) packages.get(0);
								// Only the first package's type is checked. Type 0 keeps that one
								// package, type 2 takes the whole vector as filters, and any other
								// type leaves the LUN empty.
								switch (pack.getPackageType()) {
									case 0:
										dummyscsiid.dummylun[k].add(pack);
										break;
									case 2:
										dummyscsiid.dummylun[k].Filters.clear();
										dummyscsiid.dummylun[k].addfilters(packages);
								}
							}
						} catch (Exception e) {
							Tool.printDebugMsg(e);
							e.printStackTrace();
						}
					}
				}
				// The secondary SCSI ids get the same per-LUN rebuild as the primary ones above.
				Collection dummyscsivalue1 = dummychan.sscsiid.values();
				ii = dummyscsivalue1.iterator();
				while (ii.hasNext()) {
					DummySCSIID dummyscsiid = (DummySCSIID) ii.next();
					for (int k = 0; k <= DummySCSIID.maxlun; k++) {
						dummyscsiid.dummylun[k].remove();
						try {
							Vector packages = realDevice.getHostLun(dummychan.logicalNum, dummyscsiid.scsiid, k);

							if (packages.size() > 0) {
								LunPackage pack = (LunPackage) packages.get(0);
								switch (pack.getPackageType()) {
									case 0:
										dummyscsiid.dummylun[k].add(pack);
										break;
									case 2:
										dummyscsiid.dummylun[k].Filters.clear();
										dummyscsiid.dummylun[k].addfilters(packages);
								}
							}
						} catch (Exception e) {
							Tool.printDebugMsg(e);
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	public void initDummySAS() {
		Collection realSASs = null;
		SAS realSAS = null;
		// The map is copied before it is cleared so the loop below can still read each old
		// wrapper's deleting flag.
		HashMap oldDummySASs = new HashMap(SASs);

		SASs.clear();
		tabmodSAS.getDataVector().clear();
		tabmodSAS.fireTableDataChanged();

		realSASs = realDevice.dataManager.getEIObjects(20);
		ArrayList realSASArray = new ArrayList(realSASs);
		for (Iterator iSAS = realSASArray.iterator(); iSAS.hasNext(); ) {
			realSAS = (SAS) iSAS.next();
			DummySAS oldDummySAS = null;
			DummySAS dummySAS;
			try {
				//skip ones still being deleted
				if ((oldDummySAS = (DummySAS) oldDummySASs.get(Long.toHexString(realSAS.getSASUid()))) == null || !oldDummySAS.deleting) {
					dummySAS = new DummySAS(this, realSAS);
				}
			} catch (Exception e) {
				Tool.printDebugMsg(e);
				e.printStackTrace();
			}
		}
		// This runs after the SAS loop because the virtual LV list is built from the pool entries
		// of SASs.
		initVirtualLV();
	}

	public void initDummySAS_ME() {
		SASMEs.clear();
		Collection<SASMediaExtent> realSASMEs = (ArrayList<SASMediaExtent>) realDevice.dataManager.getEIObjects(21);
		for (SASMediaExtent sasme : realSASMEs) {
			try {
				new DummySASMediaExtent(this, sasme);
			} catch (Exception e) {
				Tool.printDebugMsg(e);
				e.printStackTrace();
			}
		}
	}

	public void initDummyBAS() {
		HashMap oldDummyBASs = new HashMap(BASs);
		BASs.clear();
		tabmodBasBelongSas.setRowCount(0);
		tabmodBAS.setRowCount(0);

		Collection BASs = realDevice.dataManager.getEIObjects(22);
		for (BAS realBAS : new ArrayList<BAS>(BASs)) {
			DummyBAS dummyBAS = null;
			DummyBAS oldDummyBAS = null;
			try {
				//skip ones still being deleted
				if ((oldDummyBAS = (DummyBAS) oldDummyBASs.get(Long.toHexString(realBAS.getBASUid()))) == null || !oldDummyBAS.deleting) {
					dummyBAS = new DummyBAS(this, realBAS);
				}
			} catch (Exception e) {
				Tool.printDebugMsg(e);
				e.printStackTrace();
			}
		}
	}

	public void initDummySMS() {
		Collection realSMSs = null;

		HashMap oldDummySMSs = new HashMap(SMSs);
		SMSs.clear();
		lstmodSMSAll.removeAllElements();
		tabmodSMS.getDataVector().clear();
		tabmodSMS.fireTableDataChanged();
		tabmodCopySMS.getDataVector().clear();
		tabmodCopySMS.fireTableDataChanged();

		realSMSs = realDevice.dataManager.getEIObjects(31);
		ArrayList realSMSsAL = new ArrayList(realSMSs);
		for (Iterator iSMS = realSMSsAL.iterator(); iSMS.hasNext(); ) {
			SMS realSMS = (SMS) iSMS.next();
			DummySMS dummySMS = null;
			DummySMS oldDummySMS = null;
			try {
				//skip ones still being deleted
				if ((oldDummySMS = (DummySMS) oldDummySMSs.get(Long.toHexString(realSMS.getSMSUid()))) == null || !oldDummySMS.deleting) {
					dummySMS = new DummySMS(this, realSMS, false);
				}
			} catch (Exception e) {
				Tool.printDebugMsg(e);
				e.printStackTrace();
			}
		}

		Iterator iDummySMS = SMSs.values().iterator();

		// initModels runs only after the loop, so every DummySMS built in this pass exists before
		// any of them builds its models.
		while (iDummySMS.hasNext()) {
			((DummySMS)iDummySMS.next()).initModels();
		}
	}

	public void initDummySMP() {
		Collection realObjs = null;
		SMP realObj = null;
		DummySMP dummyObj = null;

		HashMap oldDummySMPs = new HashMap(SMPs);
		SMPs.clear();
		tabmodSMP.getDataVector().clear();
		tabmodSMP.fireTableDataChanged();
		tabmodVolMirror.getDataVector().clear();
		tabmodVolMirror.fireTableDataChanged();

		realObjs = realDevice.dataManager.getEIObjects(32);
		ArrayList realSMSs = new ArrayList(realObjs);
		for (Iterator iSMP = realSMSs.iterator(); iSMP.hasNext(); ) {
			realObj = (SMP) iSMP.next();
			DummySMP oldDummySMP = null;
			try {
				//skip ones still being deleted
				if ((oldDummySMP = (DummySMP) oldDummySMPs.get(Long.toHexString(realObj.getSMPUid()))) == null || !oldDummySMP.deleting) {
					dummyObj = new DummySMP(this, realObj);
				}
			} catch (Exception e) {
				Tool.printDebugMsg(e);
				e.printStackTrace();
			}
		}
	}

	public void initDummyRemoteDisk() {
		Collection realObjs = null;
		DummyRemoteDisk dummyObj = null;

		HashMap oldDummyRemoteDisk = new HashMap(REMOTEDISKs);
		REMOTEDISKs.clear();
		tabmodRemoteDisk.getDataVector().clear();
		tabmodRemoteDisk.fireTableDataChanged();

		try {
			realDevice.initRemoteMediaExtents();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		realObjs = realDevice.dataManager.getEIObjects(41);
		ArrayList realRMEs = new ArrayList(realObjs);
		for (Iterator iRM = realRMEs.iterator(); iRM.hasNext(); ) {
			RemoteMediaExtent realObj = (RemoteMediaExtent) iRM.next();
			try {
				dummyObj = new DummyRemoteDisk(this, realObj);
			} catch (Exception e) {
				Tool.printDebugMsg(e);
				e.printStackTrace();
			}
		}
	}

	public void initDummyRemoteExtentID() {
		Collection realObjs = null;
		MediaExtentId realObj = null;
		DummyRemoteMEID dummyObj = null;

		HashMap oldDummyREID = new HashMap(REMOTEEXTENTIDs);
		REMOTEEXTENTIDs.clear();
		tabmodRemoteExtentID.getDataVector().clear();
		tabmodRemoteExtentID.fireTableDataChanged();

		try {
			realDevice.initAllMediaExtentId();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		realObjs = realDevice.dataManager.getEIObjects(42);
		ArrayList REIDs = new ArrayList(realObjs);
		for (Iterator iREID = REIDs.iterator(); iREID.hasNext(); ) {
			realObj = (MediaExtentId) iREID.next();

			try {
				dummyObj = new DummyRemoteMEID(this, realObj);
			} catch (Exception e) {
				Tool.printDebugMsg(e);
				e.printStackTrace();
			}
		}
	}

	public void initDummyBAT() {
		Collection realBATs = null;
		BAT realBAT = null;

		// BATs are not checked for a deleting flag. Every BAT is rebuilt and put under the hex
		// string of its uid.
		BATs.clear();
		realBATs = realDevice.dataManager.getEIObjects(23);
		ArrayList realBATsAL = new ArrayList(realBATs);
		for (Iterator i = realBATsAL.iterator(); i.hasNext(); ) {
			realBAT = (BAT) i.next();
			DummyBAT dummyBAT;
			try {
				dummyBAT = new DummyBAT(this, realBAT);
				BATs.put(Long.toHexString(dummyBAT.getRealBAT().getBATUid()), dummyBAT);
			} catch (Exception e) {
				Tool.printDebugMsg(e);
				e.printStackTrace();
			}
		}
	}

	public void initVirtualLV() {
		DummySAS dummySAS = null;
		SAS realSAS = null;
		VirtualLVs.clear();
		lstmodVLv.removeAllElements();

		ArrayList dummySASs = new ArrayList(SASs.values());
		for (int i = 0; i < dummySASs.size(); i++) {
			dummySAS = (DummySAS) dummySASs.get(i);
			if (dummySAS.getRealSAS().isPool()) {
				VirtualLVs.put(dummySAS.getRealSAS().getSASIdString(), dummySAS);
			}
		}
		// Rows are removed from last to first so the remaining indexes stay valid during removal.
		for (int i = tabmodVLvs.getRowCount() - 1; i >= 0; i--) {
			tabmodVLvs.removeRow(i);
		}
		ArrayList vlvlist = new ArrayList(VirtualLVs.values());
		// Rows are ordered by VLv index value. Column 1 shows the row's position after sorting,
		// not that value, so values 3, 7, 9 appear as 0, 1, 2.
		Collections.sort(vlvlist, new Comparator<DummySAS>() {
			public int compare(DummySAS ds1, DummySAS ds2) {
				if (ds1.getRealSAS().getVLvIndexValue() < ds2.getRealSAS().getVLvIndexValue()) {
					return -1;
				} else if (ds1.getRealSAS().getVLvIndexValue() > ds2.getRealSAS().getVLvIndexValue()) {
					return 1;
				} else {
					return 0;
				}
			}
		});

		for (int i = 0; i < vlvlist.size(); i++) {
			dummySAS = (DummySAS) vlvlist.get(i);
			realSAS = dummySAS.getRealSAS();
			Vector onerow = new Vector();
			onerow.addElement(dummySAS); //0
			// The first row gets index "0".
			onerow.addElement(String.valueOf(i));   //1    //index starts at 0
			onerow.addElement(realSAS.getSASIdString()); //2
			onerow.addElement(realSAS.getName());   //3
			// The shown size is the pool size less 1024 before formatting, so a pool size of 5120
			// is passed on as 4096.
			onerow.addElement(Tool.getSizeUnitString(realSAS.getPoolSize() - 1024L)); //4
			onerow.addElement(realSAS.getPoolUsedPercentage() + " %");  //5
			onerow.addElement(realSAS.getBelongLds().size());        //6
			onerow.addElement(realSAS.getBelongVirtualVol().size()); //7
			onerow.addElement(realSAS.getStatusString());            //8
			tabmodVLvs.insertRow(i, onerow);
			lstmodVLv.addElement(dummySAS);
		}
		tabmodVLvs.fireTableDataChanged();

	}

	public void initLDLV() {
		LDs.clear();
		LVs.clear();
		lstmodLdAll.removeAllElements();
		lstmodLdFreeForLv.removeAllElements();
		for (int i = tabmodLds.getRowCount() - 1; i >= 0; i--) {
			tabmodLds.removeRow(i);
		}
		lstmodLdLvAll.removeAllElements();
		for (int i = tabmodLvs.getRowCount() - 1; i >= 0; i--) {
			tabmodLvs.removeRow(i);
		}
		List realLDs = Collections.synchronizedList(realDevice.dataManager.getEIObjects(12));
		Collections.synchronizedList(realDevice.dataManager.getEIObjects(15));

		for (Iterator iLD = realLDs.iterator(); iLD.hasNext(); ) {
			LogicalDrive realLD = (LogicalDrive) iLD.next();
			DummyLD dummyld = new DummyLD(realLD, this);
			// LD and LV keys are the upper-case hex of the int id, so id 26 gives "1A". SAS, BAS,
			// SMS and SMP keys are lower-case, so lookups must use the matching form.
			LDs.put(Integer.toHexString(realLD.getId()).toUpperCase(), dummyld);
		}
		// Deleted LDs are rebuilt after the live LDs and before the LVs.
		initDeletedLD();
		for (Iterator iLV = Collections.synchronizedList(realDevice.dataManager.getEIObjects(13)).iterator(); iLV.hasNext(); ) {
			LogicalVolume realLV = (LogicalVolume) iLV.next();
			DummyLV dummylv = new DummyLV(realLV, this);
			LVs.put(Integer.toHexString(realLV.getId()).toUpperCase(), dummylv);

		}
		// Extra LD models are built only when the main frame reports support349FW.
		if (mainFrame.support349FW) {
			for (Iterator iLD = LDs.values().iterator(); iLD.hasNext(); ) {
				((DummyLD) iLD.next()).initModels(true);                    //just init 349 LD model
			}
		}
	}

	/**
	 * builds the deleted LD models when the device supports LG host onlining
	 */
	public void initDeletedLD() {
		// When the device lacks this support, DeletedLDs and its table keep their earlier
		// contents.
		if (realDevice.supportLGHostOnlining()) {
			tabmodDeletedLds.getDataVector().clear();
			tabmodDeletedLds.fireTableDataChanged();

			DeletedLDs.clear();
			for (Iterator iLD = Collections.synchronizedList(realDevice.dataManager.getEIObjects(15)).iterator(); iLD.hasNext(); ) {
				LogicalDrive realLD = (LogicalDrive) iLD.next();
				DummyLD dummyld = new DummyLD(realLD, this);
				DeletedLDs.put(Integer.toHexString(realLD.getId()).toUpperCase(), dummyld);
			}
		}
	}

	/**
	 * The model is created once and reused. Each row holds only the BAS uid as a decimal string in
	 * column 0. Every other cell is read from the device on each call.
	 */
	public DefaultTableModel getDefaultTableModelBAS() {
		if (tabmodBASForLocalUse == null) {
			tabmodBASForLocalUse = new DefaultTableModel() {
				public Object getValueAt(int rowIdx, int colIdx) {
					DummyBAS dummyBAS;
					Object retVal = "";
					String key = "";
					try {
						// A cell that is not a String, or a uid the device does not know, makes
						// every column but 0 show an empty string.
						key = (String) ((Vector) this.dataVector.elementAt(rowIdx)).elementAt(0);
						BAS realBAS = realDevice.getBASObject(Long.valueOf(key).longValue());
						BAT realBAT = null;
						if (realBAS == null) {
							if (colIdx == 0) {
								return key;
							} else {
								return retVal;
							}
						} else {
							realBAT = realBAS.getOwnVirtualVolume();
						}

						if (realBAS == null) {
							if (colIdx == 0) {
								return key;
							} else {
								throw new NullPointerException();
							}
						} else {
							dummyBAS = getBAS(realBAS.getBASUid());
						}

						switch (colIdx) {
							case 0:
								retVal = key;
								break;
							case 1:
								retVal = realBAS.getOwnSAS().getName();
								break;
							case 2:
								retVal = realBAT.getName();
								break;
							case 3:
								retVal = realBAS.getOwnSAS().getSASIdString();
								break;
							case 4:
								retVal = realBAT.getBATIdString();
								break;
							case 5:
								retVal = realBAS.getOwnSAS().getVirtualPartitionNumber(realBAT);
								break;
							case 6:
								retVal = realBAS.getCurrentActivatedAndValidBATCnt() + " / " + realBAS.getGlobalMaxActBATCount();
								break;
							case 7:
								retVal = realBAS.isActive() ? "Yes" : "No";
								break;
							case 8:
								retVal = realBAS.getComment();
								break;
							case 9:
								retVal = dummyBAS.getMountStateString();
								break;
							default:
								retVal = key;
								break;
						}
						return retVal;
					} catch (Exception e) {
						return retVal;
					}

				}
			};
			// A null data vector starts the model with the given columns and no rows.
			tabmodBASForLocalUse.setDataVector(null, this.getColBAS());
		}
		return tabmodBASForLocalUse;
	}

	public DefaultTableModel getDefaultTableModelBAT() {
		if (tabmodBAT == null) {
			tabmodBAT = new DefaultTableModel() {
				public Object getValueAt(int rowIdx, int colIdx) {
					Object retVal = "";
					String key = "";
					try {
						key = (String) ((Vector) this.dataVector.elementAt(rowIdx)).elementAt(0);
						// The key is parsed as a decimal long, so rows must store the uid in
						// decimal, not hex.
						BAT realBAT = realDevice.getBATObject(Long.valueOf(key));

						if (realBAT == null) {
							if (colIdx == 0) {
								return key;
							} else {
								return retVal;
							}
						} else if (realBAT == null) {
							if (colIdx == 0) {
								return key;
							} else {
								throw new NullPointerException();
							}
						}

						switch (colIdx) {
							case 0:
								retVal = key;
								break;
							case 1:
								retVal = realBAT.getIndexOfBAT();
								break;
							case 2:
								retVal = realBAT.getBATIdString();
								break;
							case 3:
								retVal = realBAT.getName();
								break;
							case 4:
								retVal = realBAT.getActActualTimeString();
								break;
							case 5:
								retVal = realBAT.isMapped() ? "Yes" : "No";
								break;
							case 6:
								retVal = realBAT.getComment();
								break;
							default:
								retVal = key;
								break;
						}
						// A missing BAT shows its key in column 0 and empty strings elsewhere, as
						// the BAS model does.
						return retVal;
					} catch (Exception e) {
						return retVal;
					}
				}
			};
			tabmodBAT.setDataVector(null, this.getColBAT());
		}
		return tabmodBAT;
	}

}
