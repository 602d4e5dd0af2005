package veltevan;
import autoraidclass.concurrent.ConcurrentHashMap;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observer;
import java.util.TimeZone;
import java.util.Vector;
import javax.swing.table.DefaultTableModel;
import veltevan.job.JobCreater;
import veltevan.statistics.StatisticsTableModel;

/**
 * In-memory device model: holds channels, drives, logical drives and the Swing table models whose
 * column headers jbInit fills from mainFrame's properties.
 */
public class DummyDevice implements Observer, JobCreater, SetTextCall{

    String modelName="ES_F16F-R2A2A";
    MainFrame mainFrame;

    public int numOfTab = 3; //我们定义了三组
    /**
     * numOfRow and numOfCol need at least numOfTab entries, since createDrives multiplies them per
     * tab to get the drive count.
     */
    public int[] numOfRow = {4,4,4};
    public int[] numOfCol = {4,4,4};
    int driveCount;
    public ArrayList JBODs = new ArrayList();
    /**
     * Keyed by Integer drive ID, starting at 1.
     */
    public ConcurrentHashMap drives = new ConcurrentHashMap();

    /**
     * Keyed by the uppercase hex string of the LD ID, as filled in createDrives.
     */
    public ConcurrentHashMap LDs = new ConcurrentHashMap();

    public HashMap HCs = new HashMap();	//Host Channels
    public HashMap DCs = new HashMap();	//Drive Channels
    public HashMap RCs = new HashMap();	//Rom Channels
    public HashMap DRCs = new HashMap();	//Dummy Channels(for MA simulation)

    public ArrayList WNs = new ArrayList();

    // inlcuded logical array
    public Vector tabmodLdsColumn;
    public Vector tabmodLvsColumn;
    public Vector tabmodVLvsColumn;
    public DefaultTableModel tabmodLds = new DefaultTableModel();
    public DefaultTableModel tabmodDeletedLds = new DefaultTableModel();
    public DefaultTableModel tabmodLvs = new DefaultTableModel();
    public DefaultTableModel tabmodVLvs = new DefaultTableModel();
    public DefaultTableModel tabmodSAS = new DefaultTableModel();
	public DefaultTableModel tabmodMediaExtent = new DefaultTableModel();
    public DefaultTableModel tabmodSMS = new DefaultTableModel();

    public DefaultTableModel tabmodSMP = new DefaultTableModel();

    public DefaultTableModel tabmodVolMirror = new DefaultTableModel();
    public DefaultTableModel tabmodDestSMS = new DefaultTableModel();
    public DefaultTableModel tabmodCopySMS = new DefaultTableModel();
    public DefaultTableModel tmodTaskList = new DefaultTableModel();
    public DefaultTableModel tabmodIscsiInit = new DefaultTableModel();

    public DefaultTableModel tabmodRemoteDisk = new DefaultTableModel();
    public DefaultTableModel tabmodRemoteExtentID = new DefaultTableModel();

    //sas
    public Vector colTaskList = new Vector();

    public Vector colSAS= new Vector();
	public Vector colMediaExtent = new Vector();

    public Vector colSMS = new Vector();
    public Vector colDestSMS = new Vector();

    public Vector colCopySMS = new Vector();
    public Vector colSMP = new Vector();
    public Vector colIscsiInit= new Vector();

    public Vector colRemoteDisk = new Vector();
    public Vector colRemoteExtentID = new Vector();

    public String[] tableCol_raids = new String[3];
    public Vector tmodStatisticsColumn = new Vector();
    public StatisticsTableModel tmodStatistics = new StatisticsTableModel();


    public JPasswordPanel panPw;
    
    /**
     * mainFrame must be set before this runs, since every header text is read from it by property
     * key.
     */
    private void jbInit() {

        // LDS tab
        tabmodLdsColumn = new Vector();
        tabmodLdsColumn.add(" ");
        tabmodLdsColumn.add(mainFrame.getProperty("arrayLdInfoPanel_LdListTableHeader_Index"));
        tabmodLdsColumn.add(mainFrame.getProperty("arrayLdInfoPanel_LdListTableHeader_ID"));
        tabmodLdsColumn.add(mainFrame.getProperty("arrayLdInfoPanel_LdListTableHeader_RaidLevel"));
        tabmodLdsColumn.add( mainFrame.getProperty("SizeLabel"));
        tabmodLdsColumn.add(mainFrame.getProperty("arrayLdInfoPanel_LdListTableHeader_StripeSizeNoUnit"));
        tabmodLdsColumn.add(mainFrame.getProperty("arrayLdInfoPanel_LdListTableHeader_Status"));
        tabmodLdsColumn.add(mainFrame.getProperty("arrayLdInfoPanel_LdListTableHeader_Name"));
        // Passing null data gives an empty model with these headers. tabmodLds and
        // tabmodDeletedLds share this one column Vector, so changing it affects both.
        tabmodLds.setDataVector(null, tabmodLdsColumn);
        tabmodDeletedLds.setDataVector(null, tabmodLdsColumn);

        // LVS tab
        tabmodLvsColumn = new Vector();
        tabmodLvsColumn.add(" ");
        tabmodLvsColumn.add(mainFrame.getProperty("arrayLdInfoPanel_LdListTableHeader_Index"));
        tabmodLvsColumn.add(mainFrame.getProperty("arrayLdInfoPanel_LdListTableHeader_ID"));
        tabmodLvsColumn.add(mainFrame.getProperty("arrayLdInfoPanel_LdListTableHeader_RaidLevel"));
        tabmodLvsColumn.add(mainFrame.getProperty("SizeWithUnitLabel_MB"));
        tabmodLvsColumn.add(mainFrame.getProperty("arrayLdInfoPanel_LdListTableHeader_Status"));
        tabmodLvsColumn.add(mainFrame.getProperty("arrayLvInfoPanel_LvListTableHeader_Name"));
        tabmodLvs.setDataVector(null, tabmodLvsColumn);

        tabmodVLvsColumn = new Vector();
        tabmodVLvsColumn.add(" ");
        tabmodVLvsColumn.add(mainFrame.getProperty("arrayLvInfoPanel_LvListTableHeader_Index"));
        tabmodVLvsColumn.add(mainFrame.getProperty("arrayLvInfoPanel_LvListTableHeader_ID"));
        tabmodVLvsColumn.add(mainFrame.getProperty("arrayLvInfoPanel_LvListTableHeader_Name"));
        tabmodVLvsColumn.add(mainFrame.getProperty("arrayLvInfoPanel_LvListTableHeader_Size"));
        tabmodVLvsColumn.add(mainFrame.getProperty("arrayLvInfoPanel_LvListTableHeader_Used"));
        tabmodVLvsColumn.add(mainFrame.getProperty("arrayLvInfoPanel_LvListTableHeader_LDAmount"));
        tabmodVLvsColumn.add(mainFrame.getProperty("arrayLvInfoPanel_LvListTableHeader_PartitionAmount"));
        tabmodVLvsColumn.add(mainFrame.getProperty("arrayLvInfoPanel_LvListTableHeader_Status"));
        tabmodVLvs.setDataVector(null, tabmodVLvsColumn);

        // Statistics
        tmodStatisticsColumn = new Vector();
        tmodStatisticsColumn.add(" ");
        tmodStatisticsColumn.add(mainFrame.getProperty("arrayStatisticPanel_ListTableHeader_Description"));
        tmodStatisticsColumn.add(mainFrame.getProperty("arrayStatisticPanel_ListTableHeader_Value"));
        tmodStatisticsColumn.add(mainFrame.getProperty("arrayStatisticPanel_ListTableHeader_Graph"));
        tmodStatistics.setDataVector(null, tmodStatisticsColumn);

        //taskList
        colTaskList = new Vector();
        colTaskList.add(mainFrame.getProperty("colTaskList_id"));
        colTaskList.add(mainFrame.getProperty("colTaskList_idx"));
        colTaskList.add(mainFrame.getProperty("colTaskList_typeString"));
        colTaskList.add(mainFrame.getProperty("colTaskList_startTime"));
        colTaskList.add(mainFrame.getProperty("colTaskList_period"));
        colTaskList.add(mainFrame.getProperty("colTaskList_description"));
        tmodTaskList.setDataVector(null, colTaskList);

        //sas
        colSAS = new Vector();
        colSAS.add(" ");
        colSAS.add(" ");
        colSAS.add(mainFrame.getProperty("configDSSAS_TableHeader_SASID"));
        colSAS.add(mainFrame.getProperty("configDSSAS_TableHeader_SASStatus"));
        colSAS.add(mainFrame.getProperty("configDSSAS_TableHeader_MaxMediaExtentNo"));
        colSAS.add(mainFrame.getProperty("configDSSAS_TableHeader_DataAreaSecSize"));
        tabmodSAS.setDataVector(null, colSAS);
        
        // media extent
        colMediaExtent = new Vector();
        colMediaExtent.add(" ");
        colMediaExtent.add(" ");
        colMediaExtent.add(mainFrame.getProperty("configDSMediaExtent_TableHeader_Index"));
        colMediaExtent.add(mainFrame.getProperty("configDSMediaExtent_TableHeader_MEUID"));
        colMediaExtent.add(mainFrame.getProperty("configDSMediaExtent_TableHeader_Status"));
        colMediaExtent.add(mainFrame.getProperty("configDSMediaExtent_TableHeader_LogicalOffset"));
        colMediaExtent.add(mainFrame.getProperty("configDSMediaExtent_TableHeader_Size"));
        tabmodMediaExtent.setDataVector(null, colMediaExtent);
        
        //SMS
        colSMS = new Vector();
        colSMS.add(" ");
        colSMS.add(" ");
        colSMS.add(mainFrame.getProperty("SplitMirror_SMSTable_SMS_Id"));
        colSMS.add(mainFrame.getProperty("SplitMirror_SMSTable_LDLV_Id"));
        colSMS.add(mainFrame.getProperty("SplitMirror_SMSTable_PartitionIdx"));
        colSMS.add(mainFrame.getProperty("SplitMirror_SMSTable_SAS_Id"));
        tabmodSMS.setDataVector(null, colSMS);

        //SMP
        colSMP = new Vector();
        colSMP.add(" ");
        colSMP.add(" ");
        colSMP.add(mainFrame.getProperty("SplitMirror_SMPTable_SMPGroup"));
        colSMP.add(mainFrame.getProperty("SplitMirror_SMPTable_SMPId"));
        colSMP.add(mainFrame.getProperty("SplitMirror_SMPTable_SrcSMSId"));
        colSMP.add(mainFrame.getProperty("SplitMirror_SMPTable_DestSMSId"));
        colSMP.add(mainFrame.getProperty("SplitMirror_SMPTable_CreationTime"));
        colSMP.add(mainFrame.getProperty("SplitMirror_SMPTable_SplitTime"));
        colSMP.add(mainFrame.getProperty("SplitMirror_SMPTable_SyncCommenceTime"));
        colSMP.add(mainFrame.getProperty("SplitMirror_SMPTable_SyncCompleteTime"));
        tabmodSMP.setDataVector(null, colSMP);
        // tabmodVolMirror reuses colSMP, so both tables share the same headers and the same column
        // Vector.
        tabmodVolMirror.setDataVector(null,colSMP);
        
        //Destination SMS
        colDestSMS = new Vector();
        colDestSMS.add(" ");
        colDestSMS.add(" ");
        colDestSMS.add( mainFrame.getProperty("SplitMirror_SMPTable_SMPName"));
        colDestSMS.add(mainFrame.getProperty("SplitMirror_SMSTable_SMS_Id"));
        colDestSMS.add(mainFrame.getProperty("SplitMirror_SMSTable_LDLV_Id"));
        colDestSMS.add(mainFrame.getProperty("SplitMirror_SMSTable_PartitionIdx"));
        colDestSMS.add(mainFrame.getProperty("SplitMirror_SMPTable_SMPId"));
        colDestSMS.add(mainFrame.getProperty("SplitMirror_SMPTable_CreationTime"));
        colDestSMS.add(mainFrame.getProperty("SplitMirror_SMPTable_SplitTime"));
        colDestSMS.add(mainFrame.getProperty("SplitMirror_SMPTable_SyncCommenceTime"));
        colDestSMS.add(mainFrame.getProperty("SplitMirror_SMPTable_SyncCompleteTime"));
        colDestSMS.add(mainFrame.getProperty("SplitMirror_SMPTable_Status"));
        tabmodDestSMS.setDataVector(null, colDestSMS);

        //copySMS
        colCopySMS.clear();
        colCopySMS.add(" ");
        colCopySMS.add(" ");
        colCopySMS.add(mainFrame.getProperty("SplitMirror_SMPTable_SMPName"));
        colCopySMS.add(mainFrame.getProperty("SplitMirror_SMPTable_SrcSMSId"));
        colCopySMS.add(mainFrame.getProperty("SplitMirror_SMSTable_MediaId"));
        colCopySMS.add(mainFrame.getProperty("SplitMirror_SMPTable_DestSMSId"));
        colCopySMS.add(mainFrame.getProperty("SplitMirror_SMSTable_LDLV_Id"));
        colCopySMS.add(mainFrame.getProperty("SplitMirror_SMSTable_PartitionIdx"));
        colCopySMS.add(mainFrame.getProperty("SplitMirror_SMPTable_StartTime"));
        colCopySMS.add(mainFrame.getProperty("SplitMirror_SMPTable_CompleteTime"));
        colCopySMS.add(mainFrame.getProperty("SplitMirror_SMPTable_Status"));
        tabmodCopySMS.setDataVector(null, colCopySMS);
        
        tableCol_raids[0]=mainFrame.getProperty("configSnapShotAgent_tableHead_PhyDisk");
        tableCol_raids[1]=mainFrame.getProperty("configSnapShotAgent_tableHead_RAIDController");
        tableCol_raids[2]=mainFrame.getProperty("configSnapShotAgent_tableHead_Status");


        colIscsiInit = new Vector();
        colIscsiInit.add(" ");
        colIscsiInit.add(mainFrame.getProperty("hostLunMapTableHeader_ISCSAliasName"));
        colIscsiInit.add(mainFrame.getProperty("hostLunMapTableHeader_ISCSIIQN"));
        colIscsiInit.add(mainFrame.getProperty("hostLunMapTableHeader_ISCSIUserName"));
        colIscsiInit.add(mainFrame.getProperty("hostLunMapTableHeader_ISCSIUserPwd"));
        colIscsiInit.add(mainFrame.getProperty("hostLunMapTableHeader_ISCSITargetName"));
        colIscsiInit.add(mainFrame.getProperty("hostLunMapTableHeader_ISCSITargetPwd"));
        colIscsiInit.add(mainFrame.getProperty("hostLunMapTableHeader_ISCSIIPAddr"));
        colIscsiInit.add(mainFrame.getProperty("hostLunMapTableHeader_ISCSINetMask"));
        tabmodIscsiInit.setDataVector(null, colIscsiInit);

        //REMOTE REPLICATION
        //ME media extent
        colRemoteDisk = new Vector();
        colRemoteDisk.add("");
        colRemoteDisk.add(mainFrame.getProperty("RemoteReplication_Label_RemoteMeDeviceUID"));
        colRemoteDisk.add(mainFrame.getProperty("RemoteReplication_Label_RemoteMeLogicalVolumeID"));
        colRemoteDisk.add(mainFrame.getProperty("RemoteReplication_Label_RemoteMePartIdx"));
        colRemoteDisk.add(mainFrame.getProperty("RemoteReplication_Label_RemoteMeCapacity"));
        tabmodRemoteDisk.setDataVector(null, colRemoteDisk);
        
        //external ME LDV/LV ID
        colRemoteExtentID= new Vector();
        colRemoteExtentID.add("");
        colRemoteExtentID.add(mainFrame.getProperty("RemoteReplication_Label_RemoteMeLogicalVolumeID"));
        colRemoteExtentID.add(mainFrame.getProperty("RemoteReplication_Label_RemoteMePartIdx"));
        tabmodRemoteExtentID.setDataVector(null, colRemoteExtentID);

//model
		for (int i = 0; i < 2; i++) {
			Vector JBOD = new Vector();
			JBOD.add(new Integer(0));
			JBOD.add(new Integer(16+i*16));
			JBOD.add(modelName);
			JBODs.add(JBOD);
		}
        panPw = new JPasswordPanel();
    }
    
	public void setDateFmt(SimpleDateFormat f) {
		// Mutates the caller's formatter, so every time it formats or parses is read as GMT with
		// zero offset.
		f.setTimeZone(TimeZone.getTimeZone("GMT+0"));
	}
    public void createDummyChannel(){
        // These two one-element arrays are refilled before each channel is built and passed to
        // every constructor.
        int[] phyIds = new int[1];
        int[] alternateIds = new int[1];
        //1H 0A
        phyIds[0] = 0x2a; //42
        alternateIds[0] = 0x2f;//47
        DummyChannel dCh = new DummyChannel(0, 0, 1, phyIds, alternateIds, 2, -1, 32, 1, "1000002064A12345", "2000002064A12345", this);
        dCh.setFibreIdBase(32);

        // Host channels are keyed by channel IDs 0 and 1, and getChannel searches this map first.
        HCs.put(new Integer(0), dCh);

        //1H 1A
        phyIds[0] = 0x70; //112
        alternateIds[0] = 0x71;//113
        DummyChannel dChan = new DummyChannel(1, 1, 1, phyIds, alternateIds, 2, -1, 32, 1, this);
        dChan.setFibreIdBase(112);
        HCs.put(new Integer(1), dChan);

        //2D 1B
        int id = 2;
        // For each drive channel, phyIds gets 2i and alternateIds gets 2i+1, so channel 2 gets 4
        // and 5. The second constructor argument is i−2, giving 0 and 1.
        for (int i = id; i < 4; i++) {
            phyIds[0] = 2 * i + 0;
            alternateIds[0] = 2 * i + 1;
            DummyChannel dummyCh = new DummyChannel(i, i - 2, 0, phyIds, alternateIds, 5, -1, 32, 1, this);
            DCs.put(new Integer(i), dummyCh);
        }
        //5R 1D
        id = 4;
        // Five ROM channels with IDs 4–8. phyIds run 8, 10 … 16 and alternateIds 9, 11 … 17, while
        // the second argument runs 2–6.
        for (int i = id; i < (5 + id); i++) {
            phyIds[0] = 2 * i + 0;
            alternateIds[0] = 2 * i + 1;
            DummyChannel dummyCh = new DummyChannel(i, i - 2, 513, phyIds, alternateIds, 5, -1, 32, 1, this);
            RCs.put(new Integer(i), dummyCh);
        }

    }
    /**
     * Needs mainFrame.desk set. When isFW542 is false the default settings are used. When it is
     * true the settings come from the named definition file, with isNeedRaid60 passed through as
     * the flag.
     */
    public void initLDOpProperty(boolean isFW542, boolean isNeedRaid60){
        if(!isFW542)
            mainFrame.desk.chkLdOp = new LdOpSetting();
        else{
            if(isNeedRaid60)
                mainFrame.desk.chkLdOp = new LdOpSetting("ldOPSettingFW347.def", true);
            else
                mainFrame.desk.chkLdOp = new LdOpSetting("ldOPSettingFW347.def", false);
        }
    }
    public void createDrives() {
        for (int i = 0; i < numOfTab; i++) {
            // driveCount is a field that is only ever added to, so a second call doubles it. New
            // drives are then put under keys 1 up to the new count, replacing earlier ones with
            // the same key. With three tabs of 4×4 it comes to 48.
            driveCount += numOfRow[i] * numOfCol[i];
        }

        // The array is zero-based while drive IDs start at 1: drvs[0] is drive 1 and drvs[14] is
        // drive 15. So LD 1 uses drives 1–3 and LD 2 uses drives 15–17.
        DummyDrive[] drvs = new DummyDrive[driveCount];
        for (int i = 0; i < drvs.length; i++) {
            drvs[i] = new DummyDrive(i + 1, this);
            drvs[i].status = 1;
            drvs[i].size = 200L;
            drives.put(new Integer(i + 1), drvs[i]);
        }

        int idBase = 0;
        //create ldevice
        int lDeviceID = 1064583702;
        // The grid must hold at least three drives for these lines and at least seventeen for LD
        // 2. A shortfall for LD 2 is an index error caught by the catch below.
        drvs[idBase + 0].logicalDriveID = lDeviceID;
        drvs[idBase + 1].logicalDriveID = lDeviceID;
        drvs[idBase + 2].logicalDriveID = lDeviceID;
        drvs[idBase + 0].status = 1;
        drvs[idBase + 1].status = 1;
        drvs[idBase + 2].status = 1;

        ArrayList lDrivesForLDevice = new ArrayList();
        lDrivesForLDevice.add(drvs[idBase + 0]);
        lDrivesForLDevice.add(drvs[idBase + 1]);
        lDrivesForLDevice.add(drvs[idBase + 2]);

        try {
            // Any exception from here to the end of the try block is caught and nothing is
            // reported. A failure leaves LD 2 and the WW name absent, while LD 1 stays in LDs.
            DummyLD lDevice = new DummyLD(lDeviceID, 0, 0, 1, 200, 200L, "Ld 1", 0, lDrivesForLDevice, this, 0);
            // LDs is keyed by the uppercase hex string of the ID, not the int: 1064583702 is
            // stored under "3F744216". Lookups must use the same form, and a repeated ID replaces
            // the earlier LD.
            LDs.put(Integer.toHexString(lDeviceID).toUpperCase(), lDevice);

            lDeviceID = 1054587301;
            drvs[idBase + 14].logicalDriveID = lDeviceID;
            drvs[idBase + 15].logicalDriveID = lDeviceID;
            drvs[idBase + 16].logicalDriveID = lDeviceID;
            drvs[idBase + 14].status = 1;
            drvs[idBase + 15].status = 1;
            drvs[idBase + 16].status = 1;

            lDrivesForLDevice = new ArrayList();
            lDrivesForLDevice.add(drvs[idBase + 14]);
            lDrivesForLDevice.add(drvs[idBase + 15]);
            lDrivesForLDevice.add(drvs[idBase + 16]);

            lDevice = new DummyLD(lDeviceID, 0, 0, 4, 200, 100L, "Ld 2", 0, lDrivesForLDevice, this, 0);
            LDs.put(Integer.toHexString(lDeviceID).toUpperCase(), lDevice);

            DummyWWName wwName = new DummyWWName("vendor's raid", "9989890232890344");
            WNs.add(wwName);
        } catch (Exception e) {
        }
    }

    public String getModelName() {
        return modelName;
    }
    /**
     * Maps are tried in the order host, drive, ROM, dummy, so an ID present in two maps resolves
     * to the earlier one. The IDs set up in createDummyChannel don't overlap: hosts 0–1, drives
     * 2–3, ROM 4–8. Returns null when no map has the ID.
     */
    public DummyChannel getChannel( int channelId ) {
        DummyChannel ret = null;

        ret = (DummyChannel) HCs.get( new Integer(channelId) );
        if( ret == null ) {
            ret = (DummyChannel) DCs.get( new Integer(channelId) );
        }
        if( ret == null ) {
            ret = (DummyChannel) RCs.get( new Integer(channelId) );
        }
        if( ret == null ) {
            ret = (DummyChannel) DRCs.get( new Integer(channelId) );
        }
        return ret;
    }

    /**
     * Looks up by the 1-based drive ID used in createDrives and returns null for an unknown ID.
     */
    public DummyDrive getDrive( int id ) {
        DummyDrive ret = null;
        ret = (DummyDrive) drives.get( new Integer(id) );
        return ret;
    }
}
