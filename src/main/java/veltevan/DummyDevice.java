/*
 * Models one storage controller for the panes: either a live array reached through realDevice or,
 * with the two-argument constructor, an offline array built from model definitions and a fixed set
 * of drives. The network constructor logs in, asking again when the password is rejected, then
 * initAllData loads the device's objects and calls refreshSes. refreshSes rebuilds channels,
 * enclosures and JBODs, the slot map idMap, drives, logical drives and volumes, LUN maps and
 * snapshot and mirror objects in that order, later steps reading what earlier ones built. Results
 * live in id-keyed maps and Swing table models, and event lists arrive through update and go to
 * the registered panes.
 */
package veltevan;

import autoraidclass.AgentException;
import autoraidclass.Device;
import autoraidclass.EIException;
import autoraidclass.concurrent.ConcurrentHashMap;
import autoraidclass.data.ValidValueList;
import autoraidclass.view.model.ParseDef;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observer;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.table.DefaultTableModel;

import ndmpc.RecvHandle;
import veltevan.job.JobCreater;
import veltevan.statistics.StatisticsTableModel;
import veltevan.tool.ToolLib;

import tool.Tool;
import autoraidclass.data.IscsiIQN;
import autoraidclass.data.LunPackage;
import autoraidclass.data.ScheduleDescriptor;
import java.util.Date;
import autoraidclass.data.Channel;
import autoraidclass.data.DataManager;
import autoraidclass.data.LogicalDrive;
import autoraidclass.data.LogicalVolume;
import autoraidclass.data.filterObject;
import autoraidclass.data.lunObject;
import autoraidclass.dataService.BAS;
import autoraidclass.dataService.BAT;
import autoraidclass.dataService.SAS;
import java.util.Collection;
import autoraidclass.data.RemoteMediaExtent;
import autoraidclass.dataService.MediaExtentId;
import autoraidclass.dataService.SASMediaExtent;
import autoraidclass.dataService.SMP;
import autoraidclass.dataService.SMS;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import autoraidclass.SAFTE.SAFTEDevice;
import autoraidclass.SAFTE.SAFTEUnit;
import autoraidclass.SAFTE.Slot;
import autoraidclass.concurrent.CopyOnWriteArrayList;
import autoraidclass.data.Disk;
import autoraidclass.event.Event;
import java.util.LinkedList;
import java.util.Set;
import javax.swing.JOptionPane;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import autoraidclass.data.PAGE52;
import java.util.Observable;
import veltevan.drive.DriveIssue;
import veltevan.job.JobKeyObject;
import veltevan.logicalDrive.LDIssue;
import veltevan.logicalDrive.LdInfoPane;
import veltevan.logicalVolume.LvInfoPane;
import veltevan.message.EvtPane;
import veltevan.snapshot.SnapshotPane;
import veltevan.sound.AlertSound;
import veltevan.view.FrontViewPane;
import autoraidclass.data.PAGE110;
import autoraidclass.data.PeripheralDevice;
import autoraidclass.dataService.dataServiceCode;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import autoraidclass.data.SnapPart;
import autoraidclass.data.SnapVol;
import autoraidclass.snapshot.SnapshotCmd;
import com.borland.jbcl.layout.VerticalFlowLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Observer of the device, so that event lists reach update; JobCreater and SetTextCall, so that
 * job callbacks and language changes reach it. Most getters below return a fixed value when
 * realDevice is null.
 */
public class DummyDevice implements Observer, JobCreater, SetTextCall {

    /**
     * One cell of idMap. chl is -1 when the controller layout has no slot list and id is taken
     * straight from the map; id is -1 for a cell whose slot lookup failed, and
     * initDrivesAndView counts such cells as unmapped.
     */
    public class SlotInfor {
        public int chl;
        public int id;
        public SlotInfor(int chl, int id) {
            this.chl = chl;
            this.id = id;
        }
    }

   /**
    * Return codes of getModelSupport, which setUpViewByModelName switches on: 0 refuse and close,
    * 1 accept, 2 ask the user, 3 model list not loaded, 4 firmware not on the compatible list.
    */
   static final int MODEL_NOT_SUPPORT = 0;
   static final int MODEL_SUPPORT = 1;
   static final int MODEL_NEEDS_CONFIRM = 2;
   static final int MODEL_LIST_NOT_EXISTS = 3;
   static final int MODEL_FW_CANNOT_CONNECT = 4;

   /**
    * Distinct single bits, so several can be OR-ed into one mask and still be tested apart.
    */
   static int CONTROLLER_EVT = 0x01;
   static int DRIVE_EVT = 0x02;
   static int HOST_EVT = 0x04;
   static int LD_EVT = 0x08;
   static int LV_EVT = 0x10;
   static int GENERALIZED_EVT = 0x20;

   /**
    * Null after the offline constructor. Methods that test it then return their offline value, and
    * toString shows Demo instead of the address.
    */
   public Device realDevice;
   /**
    * Key into the model definition sets once spaces become underscores. The offline constructor
    * sets it from its argument; initAllData replaces it with the name the device reports, before
    * refreshSes reads it.
    */
   String modelName = "ES_F16F-R2A2A";
    MainFrame mainFrame = null;

	// shown after the model name when a real device is attached
   public String ip;

   public long page31Mode;
   
   /**
    * Listeners keyed by their hash code in registerListenEvent; update walks a copy of the values.
    */
   HashMap evtListener = new HashMap();
    /**
     * Tab 0 is the controller and tabs 1 and up are JBODs. setUpViewByModelName resets this to
     * JBODs.size() + 1 and resizes the per-tab arrays to match.
     */
    public int numOfTab = 3; //我们定义了三组
   /**
    * Rows and columns of each tab's slot grid, taken from its parsed definition; driveCount is the
    * sum of their products.
    */
   public int[] numOfRow = new int[] { 4, 4, 4 };
   public int[] numOfCol = new int[] { 4, 4, 4 };
   /**
    * Indexed [tab][row][col]. getSlotByScsiID counts cells with id >= 0, tab by tab in row order,
    * to give slot numbers, so reordering cells changes the slot number of every mapped cell after
    * them.
    */
   public SlotInfor[][][] idMap;
   public ParseDef[] modelDef; // controller & JBOD
   /**
    * Total grid cells over all tabs, which sizes the drive array in initDrivesAndView.
    * createDrives adds to it; setUpViewByModelName sets it to 0 before summing.
    */
   int driveCount;
   int hostchannelCount =2;

    //one Vector per JBOD: channel, device ID, logical unit ID string, slots, enclosure ID
   public ArrayList JBODs = new ArrayList();
   /**
    * Controller enclosure data from setJBODAndEnclosure: two "0" strings, the unit's logical unit
    * ID string and, when any slot qualifies, the slot list at index 3. setUpViewByModelName reads
    * index 3 only when the size exceeds 3.
    */
   public Vector enclosure = new Vector();
   
   /**
    * One entry per tab; refreshSes reallocates it to JBODs.size() + 1 zeros.
    */
   public int[] rotate_angel= new int[3];

   public HashMap threads = new HashMap();
   /**
    * Drives keyed by Integer slot number starting at 1, rebuilt by initDrivesAndView.
    */
   public ConcurrentHashMap drives = new ConcurrentHashMap();

	/**
	 * Keys are Integer.toHexString of the id in upper case. getLd upper-cases its argument, so
	 * "1a" and "1A" find the same entry.
	 */
	public ConcurrentHashMap<String, DummyLD> LDs = new ConcurrentHashMap<String, DummyLD>();             //(key:HexString, value:DummyLD)
	public ConcurrentHashMap DeletedLDs = new ConcurrentHashMap();      //(key:HexString, value:DummyLD)
	/**
	 * A plain HashMap, unlike LDs; initLDLV clears and refills it.
	 */
	public HashMap<String, DummyLV> LVs = new HashMap<String, DummyLV>();	     //(key:HexString, value:DummyLV)
	/**
	 * Keyed by physical channel number when built by initChannel, and by 0 and 1 in
	 * createDummyChannel.
	 */
	public HashMap<Integer, DummyChannel> HCs = new HashMap<Integer, DummyChannel>();       //hostchannels (value:DummyChannel)

    //keyed by channel number
    public HashMap DCs = new HashMap();	//Drive Channels
    /**
     * RCs takes channels with type bit 0x40 and mode bit 0 set. DRCs takes type-0x40 channels with
     * mode bit 0 clear, plus non-host channels with mode bit 0x200 set; see initChannel.
     */
    public HashMap RCs = new HashMap();	//Rom Channels
    public HashMap DRCs = new HashMap();	//Dummy Channels(for MA simulation)
   public HashMap hostids = new HashMap();

	/////// for Virtual LV ////////////////////
	private ConcurrentHashMap VirtualLVs = new ConcurrentHashMap();          //(key:SASIdString, value:DummySAS)
   /**
    * Keyed by the SAS uid as a Long, not by a hex string like the maps below. initVirtualLV copies
    * the pool SASs from here into VirtualLVs.
    */
   public ConcurrentHashMap<Long, DummySAS> SASs = new ConcurrentHashMap<Long, DummySAS>();
	/**
	 * SMSs, SMPs, SASMEs and BASs are keyed by Long.toHexString of the uid, in lower case,
	 * matching getSMS, getSMP, getSASMediaExtent and getBAS.
	 */
	public ConcurrentHashMap SMSs = new ConcurrentHashMap();                //(key:HexString, value:DummySMS)
	public ConcurrentHashMap SMPs = new ConcurrentHashMap();	        //(key:HexString, value:DummySMP)
   public ConcurrentHashMap SASMEs = new ConcurrentHashMap(); // belong to SAS
	public ConcurrentHashMap BASs = new ConcurrentHashMap();	        //(key:HexString, value:DummyBAS)
	/**
	 * Uses the same lower-case hex key; getBAT adds a missing entry on its first lookup.
	 */
	public ConcurrentHashMap<String, DummyBAT> BATs = new ConcurrentHashMap<String, DummyBAT>();                //(key:HexString, value:DummyBAT)
   public ConcurrentHashMap REMOTEDISKs = new ConcurrentHashMap();
   public ConcurrentHashMap REMOTEEXTENTIDs = new ConcurrentHashMap();
   /**
    * deleteWwn removes by position, so this list's order must match the numbering the device uses
    * for the same names.
    */
   public ArrayList<DummyWWName> WNs = new ArrayList<DummyWWName>();
   public ArrayList<DummyIscsiIQN> IQNs = new ArrayList<DummyIscsiIQN>();//ISCSI INITIATOR
    /**
     * Offline this is a default DummyParameter. initAllData replaces it with one built from the
     * device, and addMediaScanSchedule reads its controller time offset.
     */
    public DummyParameter ctlrParameter = null;
   /**
    * JobPool and statPool are created by whichever constructor path runs first and are kept
    * afterwards. setText calls JobPool.setText, so JobPool must exist before a language change.
    */
   public DummyJobPool JobPool = null;
   public DummyStatisticsPool statPool = null;
   /**
    * Scheduled tasks keyed by Integer task id and read by getScheduledTask; initTasks clears it
    * before re-reading the device.
    */
   public HashMap tasks = new HashMap();
   /**
    * taskMaxCount is the first element of getScheduleValueList(0). taskSeqNum is the first element
    * of the scheduled task list and is sent back with each new media-scan schedule.
    */
   public int taskMaxCount = 0;
   public int taskSeqNum = 0;

   // --------------------LD------------------------
   public DefaultListModel lstmodLdAll = new DefaultListModel();
   public DefaultListModel lstmodLdFreeForLv = new DefaultListModel();
	public DefaultListModel lstmodVLv = new DefaultListModel();        //for virtual LV

    // inlcuded logical array
   public Vector tabmodLdsColumn;
   public Vector tabmodLvsColumn;
   public Vector tabmodVLvsColumn;
   public DefaultTableModel tabmodLds = new DefaultTableModel();
   public DefaultTableModel tabmodDeletedLds = new DefaultTableModel();
   // ////////////////////LUN MAP///////////////////
   public DefaultListModel lstmodLdLvAll = new DefaultListModel();
   public DefaultTableModel tabmodLvs = new DefaultTableModel(); // LV
   public DefaultTableModel tabmodVLvs = new DefaultTableModel(); // Virtual LV
   public DefaultTableModel tabmodlunMap = new DefaultTableModel(); // luns
   public DefaultTableModel tabmodSAS = new DefaultTableModel();
   public DefaultTableModel tabmodMediaExtent = new DefaultTableModel();
   public DefaultTableModel tabmodBAS = new DefaultTableModel();
   public DefaultTableModel tabmodBasBelongSas = new DefaultTableModel();
   /**
    * Both this and tabmodBAT are created on the first call of their getters and stay null until
    * then.
    */
   public DefaultTableModel tabmodBASForLocalUse;
   public DefaultTableModel tabmodBAT;
   public DefaultTableModel tabmodSMS = new DefaultTableModel();
   public DefaultListModel lstmodSMSAll = new DefaultListModel();
   public DefaultTableModel tabmodSMP = new DefaultTableModel();
   public DefaultTableModel tabmodVolMirror = new DefaultTableModel();
   public DefaultTableModel tabmodDestSMS = new DefaultTableModel();
   public DefaultTableModel tabmodCopySMS = new DefaultTableModel();
   public DefaultListModel lstmodChannelList = new DefaultListModel();
   public DefaultListModel lstmodfibreChannelList = new DefaultListModel();

   public DefaultTableModel tmodTaskList = new DefaultTableModel();
   public DefaultTableModel tabmodIscsiInit = new DefaultTableModel();
   public DefaultTableModel tabmodRemoteDisk = new DefaultTableModel();
   public DefaultTableModel tabmodRemoteExtentID = new DefaultTableModel();

    //sas
   public Vector colTaskList = new Vector();
   public Vector colSAS = new Vector();
   public Vector colMediaExtent = new Vector();
   public Vector colSMS = new Vector();
   public Vector colDestSMS = new Vector();
   public Vector colCopySMS = new Vector();
   public Vector colSMP = new Vector();
   public Vector colIscsiInit = new Vector();
   public Vector colRemoteDisk = new Vector();
   public Vector colRemoteExtentID = new Vector();
   /**
    * Three column titles, set in jbInit.
    */
   public String[] tableCol_raids = new String[3];

   public int[] SyncTxClockValueListScsi =
      new int[] { 0, 100, 87, 75, 62, 50, 43, 37, 31, 25, 18, 15, 12, 11, 10,
            9, 8, 7 };
   public int[] SyncTxClockValueListFibre = new int[] { 0, 32, 16 };
   public int[] SyncTxClockValueListATA = new int[] { 0, 96, 72, 48, 32, 24, 21 };

   public Vector tmodStatisticsColumn = new Vector();
   public StatisticsTableModel tmodStatistics = new StatisticsTableModel();

   /**
    * Events shared by update, which appends, and getPastEvents_2, which clears and refills.
    * getAllEvents hands out this same list, so readers see later changes.
    */
   private ArrayList evtList = new ArrayList();

   /**
    * Modal password dialog. jbInit creates it, and the network constructor shows it after a
    * rejected login.
    */
   public JPasswordPanel panPw;
   
   /**
    * Counted by setJBODAndEnclosure, which only increments them. A non-zero i2cTotal stops SES
    * units from being taken as the controller enclosure.
    */
   public int i2cTotal = 0;
   public int sesTotal = 0;

   /**
    * supportTaskSchedule turns false when the schedule query fails with an EIException in
    * initTasks. supportSnapshot is set by initSnapshot and gates the snapshot and mirror loading.
    */
   public boolean supportTaskSchedule = true;
	public boolean supportSparePool = false;
	public boolean supportSnapshot = false;   
	public boolean supportPowerSaving = true; //Disk SpinDown
	public boolean supportNewLicenseType = false;
	/**
	 * Loaded from object code 24 in initSnapshot, and only when snapshot support is on.
	 * getProductLevel and getDataServiceSupportLevel catch a missing map or key and return 0; the
	 * getMax* getters and the is*Supported checks do not catch them.
	 */
	public HashMap globalAttributeMap;
	  
	/**
	 * True until the first setUpViewByModelName, so the support dialogs appear once per
	 * DummyDevice.
	 */
	private boolean isInit = true;

   /**
    * Event cursor of getPastEvents_2: the highest index fetched so far, set back to 0 when that
    * method ends.
    */
   int getIndex = 0;
   public ValidValueList[] ldStripeSizeList;
   public Vector iscsiDiscoveryList = null;
   /**
    * Page list passed to initControllerPagesData for the extra connections opened in
    * updateRAIDInfo.
    */
   int[][] cfg_pages = { { 0, 0, 96 }, { 1, 8, 108 } };
   /**
    * raid_devices, dbsettings and disk2ld are filled by updateRAIDInfo. disk2ld maps each snapshot
    * volume to the logical drive, volume, BAS or BAT that mapDisk2Ld found for it.
    */
   public ArrayList raid_devices = new ArrayList();
   public ArrayList dbsettings = new ArrayList();
   public HashMap disk2ld = new HashMap();
   public RecvHandle recvHandle;
   public final int NO_TIMEOUT = 0;
   public final int UTILITY_DEFAULT = 1;
   public final int UTILITY_RAIDWATCH = 2;
   public final int UTILITY_CENTRALIZE_MANAGEMENT = 3;
   public final int UTILITY_SANWATCH = 4;
   int keySeq = 0;
   static final int NumOfScheduleEvts = 1024;
   public Object LD_Lock_Object = new Object();
   public Object LV_Lock_Object = new Object();
   /**
    * Replaced by each password typed into the retry dialog. initAllData reuses it to lock and
    * authenticate the primary controller.
    */
   public String loginPassword = "";
   /**
    * Day counts set through the setters below; the is*Expired methods treat 65534 and 65535 as
    * expired.
    */
   int licence_expired = 0;
   int licenceMPIO_expired = 0;
   int licenceVolCopy_expired = 0;
   int licenceRemote_expired = 0;
   int licenceVV_expired = 0;

   /**
    * Offline constructor. jbInit runs first because it adds the two JBOD entries that the loop
    * below reads at index i - 1. createDrives runs before any definition is parsed, so the drive
    * count comes from the field defaults: 3 tabs of 4 by 4, which gives 48 drives.
    */
   public DummyDevice(MainFrame mainFrame, String modelName) {
      this.modelName = modelName;
      this.mainFrame = mainFrame;
      jbInit();
      createDrives();

      ctlrParameter = new DummyParameter();
      
      if (JobPool == null) {
         JobPool = new DummyJobPool(mainFrame);
      }
      if (statPool == null) {
         statPool = new DummyStatisticsPool(mainFrame);
      }
      
      // Host, drive and remote channels for the offline array; nothing here reads a device.
      createDummyChannel();

      // numOfTab is still 3 here: one controller tab plus the two JBOD entries jbInit added.
      modelDef = new ParseDef[numOfTab];
      numOfRow = new int[numOfTab];
      numOfCol = new int[numOfTab];
      idMap = new SlotInfor[numOfTab][][];

      String jbodName;
      String sets;
      for (int i = 0; i < numOfTab; i++) {
         modelDef[i] = new ParseDef(
               this.mainFrame.getLedImageMap(),
               this.mainFrame.desk.codebase);
         if (i == 0) {
            String name = getModelName().trim();
            // Set keys use underscores for spaces, and the "not-defined" answer falls back to the
            // defaultModel set.
            sets = this.mainFrame.getSets(name.replaceAll(" ", "_"));
            if (sets.equals("not-defined"))
               sets = this.mainFrame.getSets("defaultModel");
            
            modelDef[i].parseCtlrDef(sets);
            System.out.println("model: " + name + " (" + sets + ")");
            numOfRow[i] = modelDef[i].getNumOfRow();
            numOfCol[i] = modelDef[i].getNumOfCol();
            int[][] map = modelDef[i].getMap();
            idMap[i] = new SlotInfor[numOfRow[i]][numOfCol[i]];
            // Controller cells get channel -1, so getSlotByScsiID matches them on device ID alone.
            for (int row = 0; row < map.length; row++) {
               for (int col = 0; col < map[row].length; col++) {
                  idMap[i][row][col] = new SlotInfor(-1, map[row][col]);
               }
            }
         } else {
            // get JBOD name
            jbodName = ((Vector) JBODs.get(i-1)).get(2).toString().trim();
            // Element 2 of a JBOD entry is its name, and jbInit stored modelName there. The
            // "JBOD-" prefixed key is tried first, then the bare name.
            sets = mainFrame.getSets("JBOD-" + jbodName.replaceAll(" ", "_"));
            if (sets.equals("not-defined"))
               sets = mainFrame.getSets(jbodName.replaceAll(" ", "_"));
            System.out.println("jbod" + i + ": " + jbodName + " (" + sets + ")");
            modelDef[i].parseJBODDef(sets);
            numOfRow[i] = modelDef[i].getNumOfRow();
            numOfCol[i] = modelDef[i].getNumOfCol();
            int[][] map = modelDef[i].getMap();
            idMap[i] = new SlotInfor[numOfRow[i]][numOfCol[i]];
            for (int row = 0; row < map.length; row++) {
               for (int col = 0; col < map[row].length; col++) {
                  idMap[i][row][col] = new SlotInfor(-1, map[row][col]);
               }
            }
         }
      }
   }

   /**
    * Passing 0 for both handle and channel makes the main constructor use the plain Device
    * constructor.
    */
   public DummyDevice(MainFrame frame, String ip, String port, boolean isSerialLinkActive,
   		String pass, String codebase)
         throws Exception {
   		   	this(frame, ip, port, isSerialLinkActive, pass, codebase, 0 , 0);
   		   }
   
   /**
    * Connects, logs in and loads everything. An error from the Device constructor is printed, not
    * thrown. A login error is thrown, except a rejected password, which reopens the password
    * dialog until the user cancels.
    */
   public DummyDevice(MainFrame mainFrame, String ip, String port, boolean isSerialLinkActive,
   		String pass, String codebase, int handle, int channel)
         throws Exception {
      this.mainFrame = mainFrame;
      this.ip = ip;
      String pwd = new String(pass);
      loginPassword = pass;
      // jbInit also creates panPw, which the login loop below needs. The two JBOD entries it adds
      // are cleared by refreshSes.
      jbInit();
	   // A static field, so it is shared by every Device in this process.
	   Device.codeBase = codebase;
      
      try {
         // A handle and channel of 0 both mean a direct connection; otherwise the handle/channel
         // form of the constructor is used.
         if (handle == 0 && channel ==0)
         	realDevice = new Device(mainFrame, ip, Integer.parseInt(port), (byte) 4, isSerialLinkActive);
         else
         	realDevice = new Device(mainFrame, ip, Integer.parseInt(port), handle, channel, (byte) 4, isSerialLinkActive);
      } catch (Exception e) {
         Tool.printDebugMsg(e);
         e.printStackTrace();
      }
      
      // The I/O timeout is set before the first login request.
      setIOTimeout();

      boolean connected = false;
      // Repeats until login succeeds. Status 354 closes the device and throws ConnectException.
      // Status 345 leaves connected false, so the dialog asks again. Any other exception is
      // rethrown.
      while (!connected) {
         try {
            // User levels other than 2 lock the device with the password. Level 2 is only compared
            // with the informationPassword set and sends nothing to the device; a mismatch leads
            // to the dialog.
            if (this.mainFrame.UserLevel != 2) {
               realDevice.forceLock(pwd,this.mainFrame.UserLevel);  
               connected = true;
            } else if (pwd.compareTo(this.mainFrame.getSets("informationPassword")) == 0) {
               // user level 2 is only checked against the configured password
               connected = true;
            }
         } catch (Exception e) {
        	 Tool.printDebugMsg(e);
            e.printStackTrace();
            if (e instanceof AgentException &&
                ((AgentException) e).status == 354) {
               realDevice.forceClose();
               throw new ConnectException();
            } else if (e instanceof AgentException &&
                ((AgentException) e).status == 345) {
               // password rejected: ask for it again
               connected = false;
            } else {
               throw e;
            }
         }
         
         if (!connected) {
            // toFront is called on both sides of setAlwaysOnTop to bring the dialog over other
            // windows. showPanel blocks until OK or Cancel because the dialog is modal.
            panPw.toFront();
            panPw.setAlwaysOnTop(true);
            panPw.toFront();
            panPw.showPanel();
            loginPassword = pwd = panPw.password;
            panPw.setAlwaysOnTop(false);
            panPw.dispose();
            // A null password means Cancel or a closed window: the device is closed and
            // ConnectException ends construction.
            if (pwd == null) {
               realDevice.forceClose();
               throw new ConnectException();
            }
            else {
               mainFrame.desk.initscreenpanel.setVisible(true);
            }
         }
      }
      
      // Reached only after login has succeeded.
      initAllData();        
   }

   public void updateSchedules() {

      // Rebuilds the schedule server list on mainFrame; the debug line prints the result.
      ToolLib.initScheduleServer(mainFrame);

      Tool.printDebugMsg("refresh scheMgrList " + mainFrame.scheduleServerList);

   }   
   

   public void initAllData()
         throws AgentException, EIException {

      // Controller pages load first, ahead of the EI version check, the support flags and the page
      // 110 test below.
      realDevice.initControllerPagesData();

      Tool.printDebugMsg("EI Spec. ver: " + realDevice.getEISpecVersion());
      realDevice.chkEIVersion(realDevice.getEISpecVersion());
      
      supportSparePool = realDevice.isEISupport("support_Enclosure_Spare","");
      
      realDevice.initLDOpProperty(false);
      // The firmware flags are copied to mainFrame, where the LD option choice below and other
      // panes read them.
      mainFrame.support347FW = realDevice.support347FW;
      mainFrame.support348FW = realDevice.support348FW;
		mainFrame.support349FW = realDevice.support349FW;
		mainFrame.support361FW = realDevice.support361FW;				
      // customizeActive follows whether the device returns page 110.
      if (realDevice.getPage110() != null) {
          mainFrame.customizeActive = true;
      }
      else {
          mainFrame.customizeActive = false;
      }
      // With 347 firmware the FW347 option file is loaded, and the supportCrossLevMigrate set
      // chooses its flag.
      initLDOpProperty(mainFrame.support347FW, mainFrame.getSets("supportCrossLevMigrate").equals("true"));

      // These calls fill the device's data manager. refreshSes reads its objects from there, so
      // they must come first.
      realDevice.initAllChannels();
      realDevice.initPeripheralDevice();
      realDevice.initAllSAFTEDevices();
      realDevice.initAllDisks();
      ldStripeSizeList = realDevice.getLogicalDriveStripeValueList();
      realDevice.initAllLogicalDrives();
      // Deleted logical drives are read only when host onlining is supported; initDeletedLD tests
      // the same condition.
      if (realDevice.supportLGHostOnlining()) {
         realDevice.initAllDeletedLDs();
      }
      realDevice.initAllLogicalVolumes();

      realDevice.register();

      // The reported model name replaces the default before refreshSes looks up its definition.
      modelName = realDevice.getModelName();

      // A static field shared by every DummySCSIID. LUN loops run from 0 to maxlun inclusive, so
      // with 32 current LUNs maxlun is 31 and a loop from 0 visits 32 LUNs.
      DummySCSIID.maxlun = realDevice.getPage61().getCurrentLuns() - 1;

      ctlrParameter = new DummyParameter(realDevice);

      // initSnapshot decides supportSnapshot, which gates the SAS/BAS/BAT and SMS/SMP loading
      // below and in refreshSes. Without 361 firmware supportSnapshot keeps its false default.
      if (realDevice.support361FW) {
		      try {
		      	initSnapshot();
		      }
		      catch (Exception e) {
		      	Tool.printDebugMsg("initSnapshot ",e);
		      }
		   }

      // A failure loading SAS/BAS/BAT is logged, and loading continues.
      if (supportSnapshot) {
		      try {
		      	realDevice.initAllSASAndBASAndBAT();
		      }
		      catch (Exception e3){
		      	Tool.printDebugMsg(e3);
		      	e3.printStackTrace();
		      }
	
		      // This call has no try, so its exception leaves initAllData.
		      if (realDevice.isVolCopySupported_EI()) {
		           realDevice.initAllSMSAndSMP();
		      }
	     }

      // Needs every object list loaded above.
      refreshSes();
      
      //mediaextent
      try
      {
      		// A media extent failure is printed and loading continues.
      		realDevice.initAllMediaExtentId();
            realDevice.initRemoteMediaExtents();
      }
	  catch (Exception e){
       	e.printStackTrace();  
       }

      if (JobPool == null) {
         JobPool = new DummyJobPool(mainFrame);
      }
      if (statPool == null) {
         statPool = new DummyStatisticsPool(mainFrame);
      }
      
      // An exception from initWWNLabel ends initAllData, while IQN errors are caught below.
      initWWNLabel();
      if (supportIscsiIQN()) {
		      try {
		         initIscsiIQN();
		      } catch (Exception e4) {
		      	Tool.printDebugMsg(e4);
		         e4.printStackTrace();
		      } 
      }
      
      initTasks();

      try {
         realDevice.preLoadPageDataValueList();
         realDevice.preLoadHostSideValueList();
      }
      catch (Exception e5) {
         e5.printStackTrace();
      }

      if (supportPowerSaving) {
         initPowerSavingTaskParameter();
      }
      // isfirst stays 0 only when both the primary lock and the password check pass; SNMP and SNTP
      // settings are read only then.
      int isfirst = 0;
      try {
      	 realDevice.forceLockOnPrimaryAgent(loginPassword, mainFrame.UserLevel);
      	 realDevice.authenticatePrimaryControllerByPwd(loginPassword);
      }
      catch (Exception e) {
      	 isfirst = 1;
      	 System.out.println("Failed to lock/authenticate");
      	 e.printStackTrace();
      }
      // SNMP/SNTP configuration is only read after a successful lock and authentication
      if ( isfirst == 0 ) {
         realDevice.initSNMPConfig();
         realDevice.initSNTPConfig();
      }      
      // The redundant serial number is read only with a redundant controller configured;
      // getRedundantSerialNumber shows it.
      if (realDevice.isRedundantEnabled()) {
    	  realDevice.initRedundantContrllerSerialNumber();
      }

       // Starts a background thread; nothing here waits for it.
       new ToolLib.OutputInforThread(mainFrame).start();
   }
   
   public void initSnapshot() throws Exception
   {  
   		// A failure reading the interface code is printed, and the snapshot flag is still worked
   		// out.
   		try {
	  		realDevice.initObjInterfaceIdentifierCode();
		}
		catch (Exception e) {
			Tool.printDebugMsg(e);
			e.printStackTrace();
		}
  
	   	// supportSnapshot ends true only when the device supports snapshots, the enableSANWatch
	   	// setting is "true" and the firmware is 361; every other branch sets it false.
	   	if (realDevice.supportSnapshot && mainFrame.desk.setsSANWatchDef.getProperty("enableSANWatch").equals("true")) {
	   		if (realDevice.support361FW) {
			   	supportSnapshot = true;
			}
			else {
			   	supportSnapshot = false;
		   	}
		}
		else if (!realDevice.support361FW) {
			supportSnapshot = false;
		}
		else {
			supportSnapshot = false;
		}
	    // Global attributes and the license type are read only with snapshot support, so otherwise
	    // globalAttributeMap stays null.
	    if (supportSnapshot) {
	     	globalAttributeMap = realDevice.dataManager.getEIObjectsInMap(24);
        	supportNewLicenseType = realDevice.isSupportNewLicenseType();
	   	}
   }
   
   public void showLicenseINFO() {      
      // At product level 0, element 2 of the official and of the trial license info is read. When
      // both are 0, which includes a failed call that left its value at 0, the about window opens
      // for this device.
      if (supportSnapshot) {
         System.out.println("dummydevice product level = "+ getProductLevel() + " snap=" + supportSnapshot);
         switch(getProductLevel()) {
            case 0: 
               int officialLicense = 0;
               int trialLicense = 0;
               try {
                  officialLicense = realDevice.miscGetOfficialLicenseInfo()[2];		
                  trialLicense = realDevice.miscGetTrialLicenseInfo()[2];
               } catch (AgentException e) {       
               e.printStackTrace();
               } catch (EIException ee) {
                  ee.printStackTrace();
               }
               if (officialLicense == 0 && trialLicense == 0) { 
                  mainFrame.desk.aboutFrame.showWithDevice(mainFrame, realDevice, 0, true);
               }            
               break;
            default: 
               break;
         }
      }
   }

   public void refreshSes() {
      // JBODs and enclosure are cleared first, since setJBODAndEnclosure only appends. initChannel
      // must run before it, because controller slots are kept only when their channel is in DCs or
      // DRCs.
      JBODs.clear();
      enclosure.clear();
      initChannel();
      setJBODAndEnclosure();
      
      // One angle per tab: the controller plus each JBOD.
      rotate_angel = new int[JBODs.size()+1];
      // The slot map is built here and initDrivesAndView places drives through it, so these two
      // calls must stay in this order.
      setUpViewByModelName();
      initDrivesAndView();
      initLDLV();
      // The newLun set chooses the lunObject/filterObject path (initLun_1) over the LunPackage
      // path (initLun).
      if ( mainFrame.getSets("newLun").equals("true") )
         initLun_1();
      else
         initLun();
  
      // Snapshot and mirror objects load only with snapshot support; remote disks also need media
      // extent access.
      if ( supportSnapshot ) {
         initDummySAS();
         initDummyBAS();
         initDummyBAT();
         if (realDevice.isVolCopySupported_EI()) 
         {
               initDummySMP();
               initDummySMS();
         }
         if (realDevice.supportMediaExtentAccess) {
            initDummyRemoteDisk();
            initDummyRemoteExtentID(); 
         }
   
         // Each SAS then resolves its media extents; a failing SAS is logged and the others
         // continue.
         for (Iterator it = SASs.values().iterator(); it.hasNext(); ) {
            DummySAS sas = (DummySAS)it.next();
            try {
               sas.initBelongMediaExtent();
            } catch (Exception ee) {
            	Tool.printDebugMsg(ee);
               ee.printStackTrace();
            }
         }
      }
   }   

    
    public void setText () {

        // Rebuilds each header vector in the current language. setColumnIdentifiers keeps the rows
        // already in the models, so these titles must stay in the same order as in jbInit and as
        // the cells of each row.
        tabmodLdsColumn.clear();
        tabmodLdsColumn.add(" ");
        tabmodLdsColumn.add(mainFrame.getProperty("arrayLdInfoPanel_LdListTableHeader_Index"));
        tabmodLdsColumn.add(mainFrame.getProperty("arrayLdInfoPanel_LdListTableHeader_ID"));
        tabmodLdsColumn.add(mainFrame.getProperty("arrayLdInfoPanel_LdListTableHeader_RaidLevel"));
        tabmodLdsColumn.add(mainFrame.getProperty("SizeLabel"));
        tabmodLdsColumn.add(mainFrame.getProperty("arrayLdInfoPanel_LdListTableHeader_StripeSizeNoUnit"));
        tabmodLdsColumn.add(mainFrame.getProperty("arrayLdInfoPanel_LdListTableHeader_Status"));
        tabmodLdsColumn.add(mainFrame.getProperty("arrayLdInfoPanel_LdListTableHeader_Name"));
        tabmodLds.setColumnIdentifiers(tabmodLdsColumn);
        // Deleted logical drives use the same columns as logical drives.
        tabmodDeletedLds.setColumnIdentifiers(tabmodLdsColumn);

        tabmodLvsColumn.clear();
        tabmodLvsColumn.add(" ");
        tabmodLvsColumn.add(mainFrame.getProperty("arrayLdInfoPanel_LdListTableHeader_Index"));
        tabmodLvsColumn.add(mainFrame.getProperty("arrayLdInfoPanel_LdListTableHeader_ID"));
        tabmodLvsColumn.add(mainFrame.getProperty("arrayLdInfoPanel_LdListTableHeader_RaidLevel"));
        tabmodLvsColumn.add(mainFrame.getProperty("SizeWithUnitLabel_MB"));
        tabmodLvsColumn.add(mainFrame.getProperty("arrayLdInfoPanel_LdListTableHeader_Status"));
        tabmodLvsColumn.add(mainFrame.getProperty("arrayLvInfoPanel_LvListTableHeader_Name"));
        tabmodLvs.setColumnIdentifiers(tabmodLvsColumn);

        tabmodVLvsColumn.clear();
        tabmodVLvsColumn.add(" ");
        tabmodVLvsColumn.add(mainFrame.getProperty("arrayLvInfoPanel_LvListTableHeader_Index"));
        tabmodVLvsColumn.add(mainFrame.getProperty("arrayLvInfoPanel_LvListTableHeader_ID"));
        tabmodVLvsColumn.add(mainFrame.getProperty("arrayLvInfoPanel_LvListTableHeader_Name"));
        tabmodVLvsColumn.add(mainFrame.getProperty("arrayLvInfoPanel_LvListTableHeader_Size"));
        tabmodVLvsColumn.add(mainFrame.getProperty("arrayLvInfoPanel_LvListTableHeader_Used"));
        tabmodVLvsColumn.add(mainFrame.getProperty("arrayLvInfoPanel_LvListTableHeader_LDAmount"));
        tabmodVLvsColumn.add(mainFrame.getProperty("arrayLvInfoPanel_LvListTableHeader_PartitionAmount"));
        tabmodVLvsColumn.add(mainFrame.getProperty("arrayLvInfoPanel_LvListTableHeader_Status"));
        tabmodVLvs.setColumnIdentifiers(tabmodVLvsColumn);

        tmodStatisticsColumn.clear();
        tmodStatisticsColumn.add(" ");
        tmodStatisticsColumn.add(mainFrame.getProperty("arrayStatisticPanel_ListTableHeader_Description"));
        tmodStatisticsColumn.add(mainFrame.getProperty("arrayStatisticPanel_ListTableHeader_Value"));
        tmodStatisticsColumn.add(mainFrame.getProperty("arrayStatisticPanel_ListTableHeader_Graph"));
        tmodStatistics.setColumnIdentifiers(tmodStatisticsColumn);

        colTaskList.clear();
        colTaskList.add(mainFrame.getProperty("colTaskList_id"));
        colTaskList.add(mainFrame.getProperty("colTaskList_idx"));
        colTaskList.add(mainFrame.getProperty("colTaskList_typeString"));
        colTaskList.add(mainFrame.getProperty("colTaskList_startTime"));
        colTaskList.add(mainFrame.getProperty("colTaskList_period"));
        colTaskList.add(mainFrame.getProperty("colTaskList_description"));
        tmodTaskList.setColumnIdentifiers(colTaskList);

        colSAS.clear();
        colSAS.add(" ");
        colSAS.add(" ");
        colSAS.add(mainFrame.getProperty("configDSSAS_TableHeader_SASID"));
        colSAS.add(mainFrame.getProperty("configDSSAS_TableHeader_SASStatus"));
        colSAS.add(mainFrame.getProperty("configDSSAS_TableHeader_MaxMediaExtentNo"));
        colSAS.add(mainFrame.getProperty("configDSSAS_TableHeader_DataAreaSecSize"));
        tabmodSAS.setColumnIdentifiers(colSAS);

        colMediaExtent.clear();
        colMediaExtent.add(" ");
        colMediaExtent.add(" ");
        colMediaExtent.add(mainFrame.getProperty("configDSMediaExtent_TableHeader_Index"));
        colMediaExtent.add(mainFrame.getProperty("configDSMediaExtent_TableHeader_MEUID"));
        colMediaExtent.add(mainFrame.getProperty("configDSMediaExtent_TableHeader_Status"));
        colMediaExtent.add(mainFrame.getProperty("configDSMediaExtent_TableHeader_LogicalOffset"));
        colMediaExtent.add(mainFrame.getProperty("configDSMediaExtent_TableHeader_Size"));
        tabmodMediaExtent.setColumnIdentifiers(colMediaExtent);

        colSMS.clear();
        colSMS.add(" ");
        colSMS.add(" ");
        colSMS.add(mainFrame.getProperty("SplitMirror_SMSTable_SMS_Id"));
        colSMS.add(mainFrame.getProperty("SplitMirror_SMSTable_LDLV_Id"));
        colSMS.add(mainFrame.getProperty("SplitMirror_SMSTable_PartitionIdx"));
        colSMS.add(mainFrame.getProperty("SplitMirror_SMSTable_SAS_Id"));
        tabmodSMS.setColumnIdentifiers(colSMS);

        colSMP.clear();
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
        tabmodSMP.setColumnIdentifiers(colSMP);
        // Volume mirror rows share the SMP header.
        tabmodVolMirror.setColumnIdentifiers(colSMP);

        colDestSMS.clear();
        colDestSMS.add(" ");
        colDestSMS.add(" ");
        colDestSMS.add(mainFrame.getProperty("SplitMirror_SMPTable_SMPName"));
        colDestSMS.add(mainFrame.getProperty("SplitMirror_SMSTable_SMS_Id"));
        colDestSMS.add(mainFrame.getProperty("SplitMirror_SMSTable_LDLV_Id"));
        colDestSMS.add(mainFrame.getProperty("SplitMirror_SMSTable_PartitionIdx"));
        colDestSMS.add(mainFrame.getProperty("SplitMirror_SMPTable_SMPId"));
        colDestSMS.add(mainFrame.getProperty("SplitMirror_SMPTable_CreationTime"));
        colDestSMS.add(mainFrame.getProperty("SplitMirror_SMPTable_SplitTime"));
        colDestSMS.add(mainFrame.getProperty("SplitMirror_SMPTable_SyncCommenceTime"));
        colDestSMS.add(mainFrame.getProperty("SplitMirror_SMPTable_SyncCompleteTime"));
        colDestSMS.add(mainFrame.getProperty("SplitMirror_SMPTable_Status"));
        tabmodDestSMS.setColumnIdentifiers(colDestSMS);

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
        tabmodCopySMS.setColumnIdentifiers(colCopySMS);

        // JobPool must exist here; both constructors create it.
        JobPool.setText();

        colRemoteDisk.clear();

        colRemoteDisk.add("");
        colRemoteDisk.add(mainFrame.getProperty("RemoteReplication_Label_RemoteMeDeviceUID"));
        colRemoteDisk.add(mainFrame.getProperty("RemoteReplication_Label_RemoteMeLogicalVolumeID"));
        colRemoteDisk.add(mainFrame.getProperty("RemoteReplication_Label_RemoteMePartIdx"));
        colRemoteDisk.add(mainFrame.getProperty("RemoteReplication_Label_RemoteMeCapacity"));
        tabmodRemoteDisk.setColumnIdentifiers(colRemoteDisk);

        colRemoteExtentID.clear();

        colRemoteExtentID.add("");
        colRemoteExtentID.add(mainFrame.getProperty("RemoteReplication_Label_RemoteMeLogicalVolumeID"));
        colRemoteExtentID.add(mainFrame.getProperty("RemoteReplication_Label_RemoteMePartIdx"));
        tabmodRemoteExtentID.setColumnIdentifiers(colRemoteExtentID);


    }


    public Vector getColBAS () {
        // Builds a new vector on each call. Its ten titles line up with columns 0 to 9 of the
        // getValueAt switch in getDefaultTableModelBAS.
        Vector col = new Vector();
        col.add(" ");
        col.add(mainFrame.getProperty("configDSSAS_TableHeader_SASName"));
        col.add(mainFrame.getProperty("configDSSAS_TableHeader_VVNAME"));
        col.add(mainFrame.getProperty("configDS_SnapShot_TableHeader_BAS_LdLvID"));
        col.add(mainFrame.getProperty("configDSSAS_TableHeader_VVID"));
        col.add(mainFrame.getProperty("configDS_SnapShot_TableHeader_BAS_PartTag"));
        col.add(mainFrame.getProperty("configDS_SnapShot_TableHeader_BAS_BATCount"));
        col.add(mainFrame.getProperty("configDS_SnapShot_TableHeader_BAS_Active"));
        col.add(mainFrame.getProperty("configDS_SnapShot_TableHeader_Comment"));
        col.add(mainFrame.getProperty("configDS_SnapShot_TableHeader_MountStatus"));
        return col;
    }

    public Vector getColBAT () {
        // Seven titles, matching columns 0 to 6 of getDefaultTableModelBAT.
        Vector col = new Vector();
        col.add(" ");
        col.add(mainFrame.getProperty("configDS_SnapShot_TableHeader_BASIndex"));
        col.add(mainFrame.getProperty("configDS_SnapShot_TableHeader_BATID"));
        col.add(mainFrame.getProperty("configDS_SnapShot_TableHeader_Name"));
        col.add(mainFrame.getProperty("configDS_SnapShot_TableHeader_BAT_Time_Active"));
        col.add(mainFrame.getProperty("configDS_SnapShot_TableHeader_BAT_MapTo"));
        col.add(mainFrame.getProperty("configDS_SnapShot_TableHeader_Comment"));
        return col;
    }

    public Vector getColSMP () {
        // Ten titles, in a new vector on each call.
        Vector col = new Vector();
        col.add(" ");
        col.add(mainFrame.getProperty("volumeCopyMirrorPane_table_Name"));
        col.add(mainFrame.getProperty("volumeCopyMirrorPane_table_SMPUid"));
        col.add(mainFrame.getProperty("volumeCopyMirrorPane_table_CreationTime"));
        col.add(mainFrame.getProperty("volumeCopyMirrorPane_table_CompleteTime"));
        col.add(mainFrame.getProperty("volMirrorPane_table_Progress"));
        col.add(mainFrame.getProperty("volumeCopyMirrorPane_table_Status"));
        col.add(mainFrame.getProperty("volumeCopyMirrorPane_table_SplitTime"));
        col.add(mainFrame.getProperty("volumeCopyMirrorPane_table_SyncCommenceTime"));
        col.add(mainFrame.getProperty("volumeCopyMirrorPane_table_Type"));
        return col;
    }

    public boolean supportIscsiIQN(){
        // Precondition: realDevice is set.
        return realDevice.supportIscsiIQN();
    }

    public void initTasks () {
        // Offline this does nothing. Rows are removed from the last one down, so each index stays
        // valid while deleting.
        if (realDevice != null) {
            Vector scheduledTasks;
            int[] arr = null;
            this.tasks.clear();
            for (int i = this.tmodTaskList.getRowCount() - 1; i >= 0; --i) {
                this.tmodTaskList.removeRow(i);
            }
            try {
                // Element 0 of the value list is the maximum task count.
                arr = this.realDevice.getScheduleValueList(0);// here can return not support
                this.taskMaxCount = arr[0];

                // Element 0 of the task list is the sequence number as an Integer. The elements
                // from 1 on are ScheduleDescriptor objects, and each is wrapped in a
                // DummyScheduleDescriptor.
                scheduledTasks = this.realDevice.getScheduledTaskList();
                this.taskSeqNum = (Integer)scheduledTasks.get(0);
                for (int i = 1; i < scheduledTasks.size(); ++i) {
                    new DummyScheduleDescriptor(this.mainFrame, this, (ScheduleDescriptor)scheduledTasks.get(i));
                }
            }
            catch (AgentException e) {
                // An AgentException is logged and supportTaskSchedule is kept; an EIException
                // turns it off. In both cases the task table stays cleared.
                Tool.printDebugMsg(e);
                e.printStackTrace();
            }
            catch (EIException e) {
                supportTaskSchedule = false;
            }


        }
    }

    /**
     * Synchronized on this object, so two callers cannot run the device load at the same time.
     */
    synchronized public void initPowerSavingTaskParameter () {
        if (realDevice != null) {
            try {
                this.realDevice.initPowerSavingTaskParameter();
            }
            catch (AgentException e) {
                e.printStackTrace();
            }
            catch (EIException e) {
                e.printStackTrace();
            }

        }
    }


    public void addMediaScanSchedule(MainFrame owner,
            int trigType, boolean enable, Date startTime, int period,
            boolean scanRepairOption, int scanPriority, int parityFlag, int[] targetArray) throws AgentException, EIException {
      // With a device, the start time in milliseconds is shifted by the controller time offset and
      // sent with taskSeqNum. Offline, a local descriptor is built with the start in whole
      // seconds, so 90500 ms becomes 90, and the repair option true maps to 0, false to 1.
      if(this.realDevice != null) {
        long ts = startTime.getTime();
            // shift the start time by the controller's time offset
            this.realDevice.setMediaScanSchedule(this.taskSeqNum, trigType, enable,
                ts = ts - this.ctlrParameter.controllerParam.getCtlrTimeOffset(),
                period, scanRepairOption, scanPriority, parityFlag, targetArray);
        } else {
            DummyScheduleMediaScan content = new DummyScheduleMediaScan(owner,
                    scanRepairOption ? 0 : 1, scanPriority, parityFlag, targetArray);
            new DummyScheduleDescriptor(owner, this, trigType, parityFlag, startTime.getTime()/1000, period, "MediaScan", content);
        }
        // Re-reads the task table from the device; offline initTasks returns at once.
        this.initTasks();
    }

    public int getScheduledTaskSeqNumber () throws AgentException, EIException {
        // -1 marks the offline case.
        if (realDevice != null) {
            return realDevice.getScheduledTaskSeqNumber();
        } else {
            return -1;
        }
    }

    public void setPowerSaving (MainFrame owner, int mode, int timeout, int forceTime, int recoveryConfig, int[] idxArray) throws AgentException, EIException {
        // Offline this is a no-op.
        if (realDevice != null) {
            this.realDevice.setPowerSaving(mode, timeout, forceTime, recoveryConfig, idxArray);
        }
    }

    private void initIscsiIQN() throws AgentException, EIException {
        // The list and table are cleared, host attributes and the discovery list are refreshed,
        // then each object of code 30 becomes a DummyIscsiIQN. An exception midway leaves the list
        // partly filled.
        IQNs.clear();
        for (int i = this.tabmodIscsiInit.getRowCount() - 1; i >= 0; --i) {
            this.tabmodIscsiInit.removeRow(i);
        }
        this.realDevice.getAllISCSIHostAttribute();

        initIscsiDiscoveryList();
        
        ArrayList list = this.realDevice.dataManager.getEIObjects(30);
        for (int i = 0; i < list.size(); ++i) {
            IscsiIQN iscsiIQN = (IscsiIQN)list.get(i);
            DummyIscsiIQN dIscsiIQN = new DummyIscsiIQN(this, iscsiIQN);
            IQNs.add(dIscsiIQN);
        }
    }
    
    public void initIscsiDiscoveryList() throws AgentException, EIException {
        iscsiDiscoveryList = realDevice.getCurrentDiscoveryList();
    }

    public void initWWNLabel () throws AgentException, EIException {
        // Replaces WNs with one DummyWWName per LunPackage returned by getHostLun(255, 0, 255),
        // using its name and host id.
        this.WNs.clear();
        for (LunPackage lp : (Vector<LunPackage>)this.realDevice.getHostLun(255, 0, 255)) {
            DummyWWName dWWName = new DummyWWName(lp.getName(), lp.getHostId());
            WNs.add(dWWName);
        }
    }
	private void initChannel() {
		// Sorts the device's channels into four new maps, which replace DCs, HCs, RCs and DRCs
		// only after the loop, so an exception inside the loop leaves the old maps as they were.
		// Each map is keyed by physical channel number.
		int physicalChanid = 0;
		HashMap newDriveChannels = new HashMap();
		HashMap newHostChannels = new HashMap();
		HashMap newRemoteChannels = new HashMap();
		HashMap newRDriveChannels = new HashMap();
		DummyChannel newdummychannel;
		lstmodChannelList.removeAllElements();
		lstmodfibreChannelList.removeAllElements();
		// A network channel with mode bit 0 clear is skipped before any DummyChannel is made.
		for(Object obj:realDevice.dataManager.getEIObjects(10)){
		    Channel channel = (Channel)obj;
		    //只有是以太网的时候   判断是否是以太网的子接口
		    if(channel.getChannelType() == Channel.Network
			    &&(channel.getChannelMode()&1) == 0){
			continue;
		    }else{
			newdummychannel =new  DummyChannel(channel,this);	
		    }
					//hostlun channel and device channel
					int chanmode = (int)channel.getChannelMode();
					// With type bit 0x40, a channel goes to DRCs when mode bit 0 is clear and to
					// RCs when it is set. Without it, mode bit 0 set with 0x200 clear makes a host
					// channel, both clear a drive channel, and bit 0 clear with 0x200 set goes to
					// DRCs. A mode with both bit 0 and 0x200 set and no 0x40 type bit lands in no
					// map.
					if((channel.getChannelType() & 0x40)>0){
					    if((chanmode &1) ==0){
					    newRDriveChannels.put(new Integer(channel.getPhysicalChannelNumber()), newdummychannel);
					}else{
					    newRemoteChannels.put(new Integer(channel.getPhysicalChannelNumber()), newdummychannel);
					}

				    }
				    else if (((chanmode & 1) == 1) && ((chanmode & 0x200) == 0)){
				        physicalChanid = channel.getPhysicalChannelNumber();
					newHostChannels.put(new Integer(physicalChanid), newdummychannel);
				}else if (((chanmode & 1) == 0) && ((chanmode & 0x200) == 0)  && ((channel.getChannelType() != Channel.PATA) ||(channel.getChannelType() != Channel.SATA) || (channel.getChannelType() != Channel.SAS)) )
				{
				
					physicalChanid = channel.getPhysicalChannelNumber();
					newDriveChannels.put(new Integer(physicalChanid), newdummychannel);
				}
				  else if (((chanmode & 1) == 0) && ((chanmode & 0x200) == 0x200)) {
						newRDriveChannels.put(new Integer(channel.getPhysicalChannelNumber()), newdummychannel);
					}
				
		    
		}
		// Each live map is cleared, then refilled, so a reader between these two steps sees it
		// empty.
		DCs.clear();
			
		DCs.putAll(newDriveChannels);
		HCs.clear();
		HCs.putAll(newHostChannels);
		RCs.clear();
		RCs.putAll(newRemoteChannels);
		DRCs.clear();
		DRCs.putAll(newRDriveChannels);
	}

	public void initChannelAndLun(){
		// Channels are rebuilt first because both LUN loaders walk HCs.
		initChannel();
		if(mainFrame.getSets("newLun").equals("true"))
			initLun_1();
		else
			initLun();
	}
	
	public int getSnapshotFilterCount()
	{
		Collection col = realDevice.dataManager.getEIObjects(DataManager.LUN_FILTER);
		int snapshotFilterCount = 0;
		for(Object obj:col){
		    filterObject fo = (filterObject)obj;
		    if(fo.getSnapshotLVolId() != -1)
		    {
			snapshotFilterCount++;
		    }
		}
		return snapshotFilterCount;
	}
	
	public void removeLdLvMapInfo(int chaId, int tidId, int lun) {
		// chaId -1 empties both mapping lists of every LD and LV. Otherwise entries are int arrays
		// with channel, target ID and LUN at elements 1, 2 and 3, and exact matches are removed;
		// Iterator.remove allows removal during the walk.
		Iterator vecItr;
		for(Object obj :LDs.values()){
		    DummyLD dm = (DummyLD)obj;
		    if(chaId==-1){
			dm.partitionMapped.clear();
			dm.partitionMappedFilter.clear();
			
		    }else{
			for(vecItr = dm.partitionMapped.iterator();vecItr.hasNext();){
			    int[] elem = (int[])vecItr.next();
			    if(elem[1] == chaId && elem[2]== tidId && elem[3] == lun)
				vecItr.remove();
			}
			
			for(vecItr = dm.partitionMappedFilter.iterator();vecItr.hasNext();){
			    int[] elem = (int[])vecItr.next();
			    if(elem[1] == chaId && elem[2]== tidId && elem[3] == lun)
				vecItr.remove();
			}
			
		    }

		}
		for(Object obj :LVs.values()){
		    DummyLV dm = (DummyLV)obj;
		    if(chaId==-1){
			dm.partitionMapped.clear();
			dm.partitionMappedFilter.clear();
			
		    }else{
			for(vecItr = dm.partitionMapped.iterator();vecItr.hasNext();){
			    int[] elem = (int[])vecItr.next();
			    if(elem[1] == chaId && elem[2]== tidId && elem[3] == lun)
				vecItr.remove();
			}
			
			for(vecItr = dm.partitionMappedFilter.iterator();vecItr.hasNext();){
			    int[] elem = (int[])vecItr.next();
			    if(elem[1] == chaId && elem[2]== tidId && elem[3] == lun)
				vecItr.remove();
			}
			
		    }

		}
	}
	public void initLun(long hostChanId, long hostFibreId, long lun) {
		// Refreshes one LUN address. On each host channel the target ID is the channel's fibre ID
		// base plus hostFibreId, so base 32 and 3 give 35, and only the channel whose logicalNum
		// equals hostChanId can match.
		DummyChannel hc;
		DummySCSIID ssid;
		DummySCSIID pssid;
		Iterator itr;
		int hostchannel = 0;
		hostchannel = (int) hostChanId;
		int tidId = 0;
		int lunNum = (int) lun;
		ArrayList array = new ArrayList(HCs.values());
		for(int i=0;i<array.size();i++){
		    hc = (DummyChannel)array.get(i);
		   
		    int hostTid = hc.getFibreIdBase() + (int) hostFibreId;
		    	if(hc.modeOfHostOrDrive == 1){
		    primaryLoop:
		    for (itr = hc.pscsiid.values().iterator();itr.hasNext();) {
			pssid = (DummySCSIID) itr.next();
			// LUNs 0 to maxlun are scanned only to find lunNum, so a LUN number outside that range
			// matches nothing.
			for (int i2 = 0; i2 <= DummySCSIID.maxlun; i2++) {
			    try {
				lunObject lo = null;
				// On a match the LUN is emptied, its LD/LV records are dropped and the device is
				// re-read. Package type 0 is added as a plain mapping, type 2 replaces the filters
				// with the whole vector, and other types add nothing.
				if((hostchannel == hc.logicalNum) &&(hostTid==pssid.scsiid) && (lunNum ==i2)) {
				    pssid.dummylun[i2].remove();
				    removeLdLvMapInfo(hostchannel,hostTid,lunNum);
				    Vector v = realDevice.getHostLun(hostchannel, hostTid,lunNum);
				    if(v.size()>0){
					LunPackage temp = (LunPackage)v.get(0);
					switch (temp.getPackageType()) {
				        case 0:
					    pssid.dummylun[i2].add(temp);
					    break;
					case 2:
					    pssid.dummylun[i2].Filters.clear();
					    pssid.dummylun[i2].addfilters(v);
					    break;
					default:
					    break;
					}
				    }
				    
				    // The labelled break ends the primary scan after the first match; the
				    // secondary IDs are scanned the same way below.
				    break primaryLoop;
				}
			    } catch (Exception e) {
				// A failure is logged and the scan moves on to the next LUN.
				Tool.printDebugMsg(e);
				e.printStackTrace();
			    }
			}
		    }
		    
		    secondaryLoop:
		    for (itr = hc.sscsiid.values().iterator();itr.hasNext();) {
			ssid = (DummySCSIID) itr.next();
			for (int i2 = 0; i2 <= DummySCSIID.maxlun; i2++) {
			    try {
				lunObject lo = null;
				if((hostchannel == hc.logicalNum) &&(hostTid==ssid.scsiid) && (lunNum ==i2)) {
				    ssid.dummylun[i2].remove();
				    removeLdLvMapInfo(hostchannel,hostTid,lunNum);
				    Vector v = realDevice.getHostLun(hostchannel, hostTid,lunNum);
				    if(v.size()>0){
					LunPackage temp = (LunPackage)v.get(0);
					switch (temp.getPackageType()) {
				        case 0:
					    ssid.dummylun[i2].add(temp);
					    break;
					case 2:
					    ssid.dummylun[i2].Filters.clear();
					    ssid.dummylun[i2].addfilters(v);
					    break;
					default:
					    break;
					}
				    }

				    
				    break secondaryLoop;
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
	
	public void initLun_1(long hostChanId, long hostFibreId, long lun) {
		// Single-LUN refresh like initLun(long, long, long), but for the lunObject/filterObject
		// model. Each object read is also appended to the HOST_LUN_MAP or LUN_FILTER list from the
		// data manager. The first setParams argument is true for primary IDs and false for
		// secondary ones.
		DummyChannel hc;
		DummySCSIID ssid;
		DummySCSIID pssid;
		Iterator itr;
		int hostchannel = 0;
		hostchannel = (int) hostChanId;
		int tidId = 0;
		int lunNum = (int) lun;
		Vector lf = null;
		ArrayList hostLunMap = realDevice.dataManager.getEIObjects(DataManager.HOST_LUN_MAP);
		ArrayList lunFilter = realDevice.dataManager.getEIObjects(DataManager.LUN_FILTER);

		ArrayList array = new ArrayList(HCs.values());
		for(int i=0;i<array.size();i++){
		    hc = (DummyChannel)array.get(i);
		    int hostTid = hc.getFibreIdBase() + (int) hostFibreId;
		    if(hc.isHostChannel()){
		    primaryLoop:
		    for (itr = hc.pscsiid.values().iterator();itr.hasNext();) {
			pssid = (DummySCSIID) itr.next();
			for (int i2 = 0; i2 <= DummySCSIID.maxlun; i2++) {
			    try {
				lunObject lo = null;
				if((hostchannel == hc.logicalNum) &&(hostTid==pssid.scsiid) && (lunNum ==i2)) {
				    pssid.dummylun[i2].remove();
				    removeLdLvMapInfo( hostchannel, hostTid, lunNum);
				    lf = realDevice.getHostLun_1(hostchannel, hostTid,lunNum);
				    for(int j=0;j<lf.size();j++){
					if(lf.elementAt(j) instanceof lunObject) {
					    lunObject tmp = (lunObject)lf.elementAt(j);
					    // No logical drive with that id means the id is taken as a logical volume.
					    // The size is element 1 of the partition's row.
					    LogicalDrive ld = realDevice.getLogicalDriveObject(tmp.getLogicalVolumeId());
					    long size=-1;
					    if(ld!=null){
					    	tmp.setParams(true,true, ld.partitionData[tmp.getPartitionNo()][1]);
					    }
					    else{
					    	LogicalVolume lv = realDevice.getLogicalVolumeObject(tmp.getLogicalVolumeId());
					    	tmp.setParams(true,false, lv.partitionData[tmp.getPartitionNo()][1]);
					    }
					    hostLunMap.add(tmp);
					    pssid.dummylun[i2].add_1(tmp);
					}
					else if(lf.elementAt(j) instanceof filterObject){
					    int tmpLdLvId = -1;
					    int tmpPartNo = -1; 
					    int tmpPartTag=-1;
					    filterObject tmp = (filterObject)lf.elementAt(j);
					    tmpLdLvId = tmp.getLogicalVolumeId();
					    tmpPartNo = tmp.getPartitionNo();
					    
					    
					    // If no BAT or BAS matches, the id keeps its value, and -1 then skips the
					    // size lookup and the filter update.
					    if (tmpLdLvId == 0 || tmpLdLvId==-1){
					    	// resolve the snapshot's source LD/LV and partition tag through its BAT and BAS
					    	long snapshotBatUid = tmp.getSnapshotLVolId();
					    	BAS bas=null;
					    	BAT tmpBat = null;
				   			Iterator batItr = realDevice.dataManager.getEIObjects(23).iterator();
				   			batLoop:
				   			while(batItr.hasNext()){
				   				tmpBat = (BAT)batItr.next();
				   				System.out.println("bat.get="+tmpBat.getBATUid()+" bat_id="+snapshotBatUid);
				   				if(tmpBat.getBATUid() == snapshotBatUid){
				   					Iterator itr1=realDevice.dataManager.getEIObjects(22).iterator();
				   					while(itr1.hasNext()){
				   						bas=(BAS)itr1.next();
				   						if(bas.getBASUid()==tmpBat.getBASUid()){
				   							tmpLdLvId=bas.getLdLvId();
				   							tmpPartTag=bas.getPartitionTag();
				   							
				   							break batLoop;
				   						}
				   					}
				   				}
				   			}

					    	
					    }
					    
					    if(tmpLdLvId  != -1){
					    	LogicalDrive ld = realDevice.getLogicalDriveObject(tmpLdLvId);
					    	long size=-1;
					    	if(ld!=null){
					    		// A snapshot filter with partition number -1 gets its index from
					    		// the partition tag through the LD or LV.
					    		if(tmpPartNo==-1)  tmpPartNo= ld.partTag2partIdx(tmpPartTag);
					    		tmp.setParams(true,true,ld.partitionData[tmpPartNo][1]);
					    	}
					    	else{
					    		LogicalVolume lv = realDevice.getLogicalVolumeObject(tmpLdLvId);
					    		if(tmpPartNo==-1) tmpPartNo = lv.partTag2partIdx(tmpPartTag);
					    		tmp.setParams(true,false, lv.partitionData[tmpPartNo][1]);
					    	}
					    	lunFilter.add(tmp);
					    	// Filters are cleared and refilled from the whole vector each time a
					    	// filter is handled, so the LUN ends up with all filters in the
					    	// vector.
					    	pssid.dummylun[i2].Filters.clear();
					    	pssid.dummylun[i2].addfilters_1(lf);
					    }
					}
				    }
				    
				    break primaryLoop;
				}
			    } catch (Exception e) {
				Tool.printDebugMsg(e);
				e.printStackTrace();
			    }
			}
		    }
		    
		    secondaryLoop:
		    for (itr = hc.sscsiid.values().iterator();itr.hasNext();) {
			ssid = (DummySCSIID) itr.next();
			for (int i2 = 0; i2 <= DummySCSIID.maxlun; i2++) {
			    try {
				lunObject lo = null;
				if((hostchannel == hc.logicalNum) &&(hostTid==ssid.scsiid) && (lunNum ==i2)) {
				    ssid.dummylun[i2].remove();
				    removeLdLvMapInfo(hostchannel,hostTid,lunNum);
				    Vector v = realDevice.getHostLun_1(hostchannel, hostTid,lunNum);
				    for(int j=0;j<v.size();j++){
					if(v.elementAt(j) instanceof lunObject) {
					    lunObject tmp = (lunObject)v.elementAt(j);
					    LogicalDrive ld = realDevice.getLogicalDriveObject(tmp.getLogicalVolumeId());
					    long size=-1;
					    if(ld!=null){
					    	tmp.setParams(false,true, ld.partitionData[tmp.getPartitionNo()][1]);
					    }
					    else{
					    	LogicalVolume lv = realDevice.getLogicalVolumeObject(tmp.getLogicalVolumeId());
					    	tmp.setParams(false,false, lv.partitionData[tmp.getPartitionNo()][1]);
					    }
					    
					    hostLunMap.add(tmp);
					    ssid.dummylun[i2].add_1(tmp);
					}
					else if(v.elementAt(j) instanceof filterObject){
					    int tmpLdLvId = -1;
					    int tmpPartNo = -1;
					    int tmpPartTag=-1;
					    filterObject tmp = (filterObject)v.elementAt(j);
					    tmpLdLvId = tmp.getLogicalVolumeId();
					    tmpPartNo = tmp.getPartitionNo();
					    if (tmpLdLvId == 0 || tmpLdLvId==-1){
					    	// resolve the snapshot's source LD/LV and partition tag through its BAT and BAS
					    	long snapshotBatUid = tmp.getSnapshotLVolId();
					    	BAS bas=null;
					    	BAT tmpBat = null;
				   			Iterator batItr = realDevice.dataManager.getEIObjects(23).iterator();
				   			batLoop:
				   			while(batItr.hasNext()){
				   				tmpBat = (BAT)batItr.next();
				   				System.out.println("bat.get="+tmpBat.getBATUid()+" bat_id="+snapshotBatUid);
				   				if(tmpBat.getBATUid() == snapshotBatUid){
				   					Iterator itr1=realDevice.dataManager.getEIObjects(22).iterator();
				   					while(itr1.hasNext()){
				   						bas=(BAS)itr1.next();
				   						if(bas.getBASUid()==tmpBat.getBASUid()){
				   							tmpLdLvId=bas.getLdLvId();
				   							tmpPartTag=bas.getPartitionTag();
				   							break batLoop;
				   						}
				   					}
				   				}
				   			}

					    	
					    }				
					    if(tmpLdLvId != -1){
					    LogicalDrive ld = realDevice.getLogicalDriveObject(tmpLdLvId);
					    long size=-1;
					    if(ld!=null){
					    	if(tmpPartNo==-1)  tmpPartNo= ld.partTag2partIdx(tmpPartTag);
					    	tmp.setParams(false,true,ld.partitionData[tmpPartNo][1]);
					    }
					    else{
					    	LogicalVolume lv = realDevice.getLogicalVolumeObject(tmpLdLvId);
					    	if(tmpPartNo==-1)   tmpPartNo = lv.partTag2partIdx(tmpPartTag);
					    	tmp.setParams(false,false, lv.partitionData[tmpPartNo][1]);
					    }
					    lunFilter.add(tmp);
					    ssid.dummylun[i2].Filters.clear();
					    ssid.dummylun[i2].addfilters_1(v);
					    }
					}
				    }
				    
				    break secondaryLoop;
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

	public void initLun_1(){
		// Full rebuild: one bulk read of host LUNs, all LD/LV mapping records cleared, then each
		// LUN of each host channel's primary and secondary IDs refilled from the data manager
		// lists. An object matches on channel equal to logicalNum, SCSI ID, LUN number and its
		// primary flag.
		DummyChannel hc;
		DummySCSIID ssid;
		DummySCSIID pssid;
		Iterator itr;
		
		try {
		    // A failed bulk read is printed, and the rebuild uses whatever the lists hold.
		    realDevice.initAllHostLuns();
		} catch (Exception e) {
		    e.printStackTrace();
		}
		
		ArrayList array = new ArrayList(HCs.values());
		ArrayList hostLunMap = realDevice.dataManager.getEIObjects(DataManager.HOST_LUN_MAP);
		ArrayList lunFilter = realDevice.dataManager.getEIObjects(DataManager.LUN_FILTER);
		removeLdLvMapInfo(-1, -1, -1);
		for(int i=0;i<array.size();i++){
		    hc = (DummyChannel)array.get(i);
		    if(hc.isHostChannel()){
		    for (itr = hc.pscsiid.values().iterator();itr.hasNext();) {
			pssid = (DummySCSIID) itr.next();
			for (int i2 = 0; i2 <= DummySCSIID.maxlun; i2++) {
			    		pssid.dummylun[i2].remove();
					pssid.dummylun[i2].Filters.clear();
				    for(Object obj:hostLunMap){
					lunObject tmp = (lunObject)obj;;
					if(tmp.isPrimary()&&(tmp.getChannelNum() == hc.logicalNum)&&(tmp.getScsiID()==pssid.scsiid) && (tmp.getLunNum() == i2) ){
					    pssid.dummylun[i2].add_1(tmp);
					}
				    }
				    // Matching filters are gathered first, so addfilters_1 gets them in one call.
				    Vector filterTmpV = new Vector();
				    for(Object obj:lunFilter){
					filterObject tmp = (filterObject)obj;;
					if(tmp.isPrimary()&&(tmp.getChannelNum() == hc.logicalNum)&&(tmp.getScsiID()==pssid.scsiid) && (tmp.getLunNum() == i2) ){
					    filterTmpV.add(tmp);
					}
				    }
				    pssid.dummylun[i2].addfilters_1(filterTmpV);				    
			}

		    }
		    
		    for (itr = hc.sscsiid.values().iterator();itr.hasNext();) {
			ssid = (DummySCSIID) itr.next();
			for (int i2 = 0; i2 <= DummySCSIID.maxlun; i2++) {
				  ssid.dummylun[i2].remove();
				  ssid.dummylun[i2].Filters.clear();
				 for(Object obj:hostLunMap){
				 	lunObject tmp = (lunObject)obj;
					// Secondary IDs take the objects whose primary flag is false.
					if(!tmp.isPrimary()&&(tmp.getChannelNum() == hc.logicalNum)&&(tmp.getScsiID()==ssid.scsiid) && (tmp.getLunNum() == i2)){
					    ssid.dummylun[i2].add_1(tmp);
					}
				    }
				  Vector filterTmpV = new Vector();
				    for(Object obj:lunFilter){
					filterObject tmp = (filterObject)obj;;
					if(!tmp.isPrimary()&&(tmp.getChannelNum() == hc.logicalNum)&&(tmp.getScsiID()==ssid.scsiid) && (tmp.getLunNum() == i2) ){
					    filterTmpV.add(tmp);
					}
				    }
				    
				    ssid.dummylun[i2].addfilters_1(filterTmpV);
			}
		    }
		    }
		}
	}

	/**
	 * get host lun info from dev
	 */
	public void initLun() {
		// Full rebuild on the LunPackage model. After the bulk read, each LUN from 0 to maxlun of
		// each host channel's primary and secondary IDs asks the device for its packages, one call
		// per LUN.
		try {
			realDevice.initAllHostLuns();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		ArrayList list = new ArrayList(HCs.values());

		// Clears every LD/LV mapping record before the LUNs are refilled.
		removeLdLvMapInfo(-1, -1, -1);

		for (int i = 0; i < list.size(); i++) {
			DummyChannel dummychan = (DummyChannel) list.get(i);

			// 1: host channel
			if (dummychan.modeOfHostOrDrive == 1) {
				Collection dummyscsivalue = dummychan.pscsiid.values();
				Iterator ii = dummyscsivalue.iterator();
				while (ii.hasNext()) {
					DummySCSIID dummyscsiid = (DummySCSIID) ii.next();
					for (int k = 0; k <= DummySCSIID.maxlun; k++) {
						dummyscsiid.dummylun[k].remove();
						try {
							Vector packages = realDevice.getHostLun(dummychan.logicalNum, dummyscsiid.scsiid, k);

							if (packages.size() > 0) {
								LunPackage pack = (LunPackage) packages.get(0);
								// Only the first package's type decides: type 0 adds that package,
								// type 2 installs the whole vector as filters.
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

	// synchronized, as initVirtualLV: the LV list's re-read runs that on the event thread while a
	// worker may be here, and both fill the same list models
	public synchronized void initDummySAS() {
		// Rebuilds from object code 20. The old map is copied first, so a SAS still marked
		// deleting is not recreated and drops out. This method does not store the new DummySAS
		// itself.
		Collection realSASs = null;
		SAS realSAS = null;
		// The copy keeps the Long keys, so the lookup below passes the uid itself rather than a
		// hex string.
		HashMap oldDummySASs = new HashMap(SASs);

		SASs.clear();
		// Rows are removed through the data vector and announced in one change event.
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
				if ((oldDummySAS = (DummySAS) oldDummySASs.get(realSAS.getSASUid())) == null || !oldDummySAS.deleting) {
					dummySAS = new DummySAS(this, realSAS);
				}
			} catch (Exception e) {
				Tool.printDebugMsg(e);
				e.printStackTrace();
			}
		}
		// initVirtualLV reads SASs, so it runs after the rebuild.
		initVirtualLV();
	}

	public void initDummySAS_ME() {
		// Rebuilds the media extents from object code 21; a failing extent is logged and skipped.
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
		// Same pattern as initDummySAS, with lower-case hex keys. The local BASs declared below
		// shadows the field, so the loop walks the device's collection, not the map just cleared.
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
		// Rebuilds SMS objects from code 31, skipping ones still being deleted. initModels runs on
		// each entry only after all of them exist.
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

		while (iDummySMS.hasNext()) {
			((DummySMS)iDummySMS.next()).initModels();
		}
	}

	public void initDummySMP() {
		Collection realObjs = null;
		SMP realObj = null;
		DummySMP dummyObj = null;

		// Rebuilds SMP objects from code 32 and clears both tables that show them; ones still
		// being deleted are skipped.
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

		// The device's remote media extents are re-read before code 41 is walked, and each one
		// becomes a DummyRemoteDisk.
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

		// The media extent ids are re-read before code 42 is walked, and each one becomes a
		// DummyRemoteMEID.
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

		// No deleting check here: each BAT of code 23 gets a new DummyBAT stored under its
		// lower-case hex uid, and a failing one is logged.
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

	public synchronized void initVirtualLV() {
		// Pool SASs are gathered by SAS id string, sorted by VLv index value ascending, and
		// written as rows whose nine cells follow tabmodVLvsColumn.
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
		for (int i = tabmodVLvs.getRowCount() - 1; i >= 0; i--) {
			tabmodVLvs.removeRow(i);
		}
		ArrayList vlvlist = new ArrayList(VirtualLVs.values());
		// Returns -1, 0 or 1 from explicit comparisons, so large index values cannot overflow the
		// result.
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
			onerow.addElement(String.valueOf(i));   //1    //index starts at 0
			onerow.addElement(realSAS.getSASIdString()); //2
			onerow.addElement(realSAS.getName());   //3
			// Shows the pool size less 1024, so a pool of 10240 shows the text for 9216.
			onerow.addElement(Tool.getSizeUnitString(realSAS.getPoolSize() - 1024L)); //4
			onerow.addElement(realSAS.getPoolUsedPercentage() + " %");  //5
			onerow.addElement(realSAS.getBelongLds().size());        //6
			onerow.addElement(realSAS.getBelongVirtualVol().size()); //7
			onerow.addElement(realSAS.getStatusString());            //8
			tabmodVLvs.insertRow(i, onerow);
			// The list model gets the same sorted order as the table.
			lstmodVLv.addElement(dummySAS);
		}
		tabmodVLvs.fireTableDataChanged();

	}

	public void initLDLV() {
		// Clears the LD and LV maps and their list and table models, then wraps each object of
		// code 12 as a DummyLD and each of code 13 as a DummyLV under the upper-case hex id.
		// Deleted LDs are built between the two.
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
			LDs.put(Integer.toHexString(realLD.getId()).toUpperCase(), dummyld);
		}
		initDeletedLD();
		for (Iterator iLV = Collections.synchronizedList(realDevice.dataManager.getEIObjects(13)).iterator(); iLV.hasNext(); ) {
			LogicalVolume realLV = (LogicalVolume) iLV.next();
			DummyLV dummylv = new DummyLV(realLV, this);
			LVs.put(Integer.toHexString(realLV.getId()).toUpperCase(), dummylv);

		}
		// With 349 firmware, initModels(true) runs after every LD and LV exists.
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
		// Without host onlining support the deleted LD map and table are left untouched.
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

	public DefaultTableModel getDefaultTableModelBAS() {
		// Rows hold only a key in column 0, the BAS uid as a decimal string; getValueAt computes
		// the other cells from the device on each call. A missing BAS shows the key in column 0
		// and an empty string elsewhere. Any exception, such as a BAS without an owner SAS, also
		// yields the empty string.
		if (tabmodBASForLocalUse == null) {
			tabmodBASForLocalUse = new DefaultTableModel() {
				public Object getValueAt(int rowIdx, int colIdx) {
					DummyBAS dummyBAS;
					Object retVal = "";
					String key = "";
					try {
						// The key "4660" looks up uid 4660; a non-numeric key throws, and the cell
						// shows an empty string.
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
							// dummyBAS is used only for the mount state in column 9.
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
								// Active-and-valid BAT count over the global maximum, for example
								// "2 / 8".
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
			// Starts with no rows and the getColBAS titles.
			tabmodBASForLocalUse.setDataVector(null, this.getColBAS());
		}
		return tabmodBASForLocalUse;
	}

	public DefaultTableModel getDefaultTableModelBAT() {
		// Same scheme for BATs: the key is the BAT uid as a decimal string, and each cell is read
		// from the device object on each call. A missing BAT shows the key in column 0 and an
		// empty string elsewhere.
		if (tabmodBAT == null) {
			tabmodBAT = new DefaultTableModel() {
				public Object getValueAt(int rowIdx, int colIdx) {
					Object retVal = "";
					String key = "";
					try {
						key = (String) ((Vector) this.dataVector.elementAt(rowIdx)).elementAt(0);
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

    //sortevent: sort the events by index, newest first
    public void getPastEvents_2(boolean sortevent) {
        // Loads the controller's event log in two passes. When the log is not empty, the first
        // pass takes up to 1024 events starting six before the current index and shows them. The
        // second walks forward from getIndex + 1 in batches of up to 2000 until a batch comes back
        // empty, refreshing the pane after every 600 or so valid events.
        try {
            //showing events
            mainFrame.labEventFresh.setText(mainFrame.getProperty("mainFrameInitEvent") + "...");
            // Equal earliest and current indexes mean an empty log, and only the final refresh
            // runs.
            if (realDevice.getAgent().earliestEvtIndex != realDevice.getAgent().curEvtIndex) {
                evtList.clear();
                // When the current index is 6 or less the read starts at the earliest index
                // instead; with current index 100 it starts at 94.
                int no_events_int = 6;
                LinkedList temp_events = new LinkedList();
                boolean toTry = true;
                while (toTry) {
                    try {
                        //3rd parameter: collection for storing the event objects
                        if (realDevice.getAgent().curEvtIndex - no_events_int <= 0) {
                            realDevice.getAgent().getEvent(realDevice.getAgent().earliestEvtIndex,
                                1024, temp_events,
                                realDevice.deviceID);
                        }
                        else {
                            realDevice.getAgent().getEvent(realDevice.getAgent().curEvtIndex -
                                no_events_int, 1024,
                                temp_events, realDevice.deviceID);
                        }
                        toTry = false;
                    }
                    catch (AgentException ex) {
                        Tool.printDebugMsg(ex);
                        ex.printStackTrace();
                        // Status 355 waits 3 seconds and retries; any other status leaves through
                        // the outer catch, which logs it.
                        if (ex.status == 355) {
                            try {
                                Thread.sleep(3000L);
                            }
                            catch (Exception e) {
                                toTry = false;
                                throw e;
                            }
                        }
                        else {
                            toTry = false;
                            throw ex;
                        }
                    }
                }

                // An event already in evtList is removed rather than added, so an event returned
                // twice in this pass drops out.
                for (Iterator j = temp_events.iterator(); j.hasNext(); ) {
                    Object evtObj = j.next();
                    if (evtList.contains(evtObj)) {
                        evtList.remove(evtObj);
                    } else {
                        evtList.add(evtObj);
                    }
                }
                if (sortevent) {
                    Collections.sort(evtList, new Comparator() {
                        public int compare(Object o1, Object o2) {
                            return (int) ((Event) o2).index - (int) ((Event) o1).index;
                        }
                    });
                }
                // The list is shown and then cleared, so the forward pass starts from empty.
                mainFrame.evtPane.refresh(false);
                evtList.clear();

                // A log of more than 1024 events starts the walk at current - 1024, otherwise just
                // before the earliest. With current 5000 and earliest 1, getIndex is 3976 and the
                // first read starts at 3977. A non-zero getIndex left from an earlier run is kept.
                if ((realDevice.getAgent().curEvtIndex - realDevice.getAgent().earliestEvtIndex) > 1024) {
                    getIndex = (getIndex == 0) ? (int) (realDevice.getAgent().curEvtIndex - 1024) : getIndex;
                }
                else {
                    getIndex = (getIndex == 0) ? (int) (realDevice.getAgent().earliestEvtIndex - 1) : getIndex;
                }
                int index = 0;
                toTry = true;
                while (true) {
                    temp_events.clear();
                    while (toTry) {
                        try {
                            //3rd parameter: collection for storing the event objects
                            realDevice.getAgent().getEvent(getIndex + 1, 2000, temp_events, realDevice.deviceID);
                            toTry = false;
                        }
                        catch (AgentException ex) {
                            Tool.printDebugMsg(ex);
                            ex.printStackTrace();
                            if (ex.status == 355) {
                                try {
                                    Thread.sleep(5000L);
                                }
                                catch (Exception e) {
                                    toTry = false;
                                    throw e;
                                }
                            }
                            else {
                                toTry = false;
                                throw ex;
                            }
                        }
                    }
                    int size = temp_events.size();
                    for (int i = 0; i < size; i++) {
                        Object evtObj = temp_events.get(i);
                        Event evt = (Event) evtObj;
                        // getIndex follows the highest index returned, so the next read starts
                        // after it.
                        if (getIndex < evt.index) {
                            getIndex = (int) evt.index;
                        }

                        // Only valid events are kept, and index counts them since the last
                        // refresh.
                        if (evt.isValid()) {
                            evtList.add(evtObj);
                            index++;
                        }
                    }
                    boolean isBreak = false;
                    try {
                        // Half a second passes between batches, and an interrupt ends the walk.
                        Thread.sleep(500L);
                    }
                    catch (InterruptedException ex1) {
                        isBreak = true;
                    }
                    if (isBreak) {
                        break;
                    }
                    // More than 600 new events triggers an intermediate refresh.
                    if (index > 600) {
                        mainFrame.evtPane.refresh(false);
                        index = 0;
                    }

                    // A non-empty batch means more may follow; an empty one ends the loop.
                    if (temp_events.size() > 0) {
                        toTry = true;
                        continue;
                    }

                    break;
                }
            }
                mainFrame.labEventFresh.setText("");
                mainFrame.evtPane.refresh(false);
        }
        catch(Exception e){
            Tool.printDebugMsg(e);
            e.printStackTrace();
        }
        // Newest first: the comparator returns o2.index - o1.index, each index cast to int.
        if (sortevent) {
            Collections.sort(evtList, new Comparator() {
                public int compare(Object o1, Object o2) {
                    return (int) ((Event) o2).index - (int) ((Event) o1).index;
                }
            });
        }
        mainFrame.evtPane.refresh(false);
        // Reset so the next call works out a fresh starting point.
        getIndex=0;
    }

    public void clearAllEvent() {
        evtList.clear();
    }

    public List getAllEvents(){
        // Returns the live list, not a copy.
        return evtList;
    }

    private void setUpViewByModelName() {
        // Builds one grid per tab. The controller definition comes from the model name's set, then
        // from the board ID, then from defaultModel; a JBOD definition comes from "JBOD-" plus its
        // name, else from defaultJbod. Cells come from the definition's map, translated through a
        // slot list where there is one, and driveCount adds up rows times columns.
        driveCount = 0;

        numOfTab = JBODs.size() + 1;
        numOfRow = new int[numOfTab];
        numOfCol = new int[numOfTab];

        idMap = new SlotInfor[numOfTab][][];

        modelDef = new ParseDef[numOfTab];
        for (int tab = 0; tab <= JBODs.size(); tab++) {
            modelDef[tab] = new ParseDef(mainFrame.getLedImageMap(),mainFrame.desk.codebase);
            if (tab == 0) { //Controller
                String modelName = getModelName().trim();
                //check whether the model is in the support list
                int SupportType = getModelSupport(modelName.replaceAll(" ", "_"));
                // Support is checked once per object. Refuse (0) and missing list (3) warn, then
                // close the device and the frame; ask (2) and firmware mismatch (4) let the user
                // choose to go on.
                if (isInit) {
                    switch (SupportType) {
                        case 0: {
                            mainFrame.msg.showMessageDialog(this.mainFrame.userLoginDlg,
                                             modelName + ": " +
                                             (mainFrame.getProperty
                                              ("NotSupportModel")),
                                             mainFrame.getProperty(
                                "notificationDialogTitle_Warning"),
                                             JOptionPane.WARNING_MESSAGE);
                            try {
                                this.realDevice.close();
                            }
                            catch (AgentException ex) {}
                            mainFrame.this_internalFrameClosed(null);
                            break;
                        }
                        case 2: {
                            int n = JOptionPane.showConfirmDialog(this.
                                mainFrame.userLoginDlg,
                                modelName + ": " +
                                (mainFrame.getProperty(
                                "NotInSupportList_Msg")),
                                mainFrame.getProperty("notificationDialogTitle_Warning"),
                                JOptionPane.YES_NO_OPTION);
                            if (n != JOptionPane.YES_OPTION) {
                                try {
                                    this.realDevice.close();
                                }
                                catch (AgentException ex) {}
                                mainFrame.this_internalFrameClosed(null);
                            }
                            else {
                                mainFrame.desk.initscreenpanel.setVisible(true);
                            }
                            break;
                        }
                        case 3: {
                            mainFrame.msg.showMessageDialog(this.mainFrame.userLoginDlg,
                                             mainFrame.getProperty(
                                "CannotFindSupportList_Msg"),
                                             mainFrame.getProperty(
                                "notificationDialogTitle_Warning"),
                                             JOptionPane.WARNING_MESSAGE);

                            try {
                                this.realDevice.close();
                            }
                            catch (AgentException ex) {}
                            mainFrame.this_internalFrameClosed(null);
                            break;
                        }
                        case 4: {
                            //no firmware check when SANWatch is disabled
                            if (mainFrame.desk.setsSANWatchDef.getProperty(
                                "enableSANWatch").equals("false")) {
                                break;
                            }

                            int n = JOptionPane.showConfirmDialog(this.
                                mainFrame.userLoginDlg,
                                (mainFrame.getProperty(
                                "FWNotInSupportList_Msg")),
                                mainFrame.getProperty("notificationDialogTitle_Warning"),
                                JOptionPane.YES_NO_OPTION);
                            if (n != JOptionPane.YES_OPTION) {
                                try {
                                    this.realDevice.close();
                                }
                                catch (AgentException ex) {}
                                mainFrame.this_internalFrameClosed(null);
                            }
                            else {
                                mainFrame.desk.initscreenpanel.setVisible(true);
                            }
                            break;
                        }
                    }
                    isInit = false;
                }
                String fileName = mainFrame.getSets(modelName.replaceAll(" ", "_"));
                if (fileName.equals("not-defined")) { //check from boardID for defined Model name when not in Support List
                    fileName = Device.getModelDefByBoardID(realDevice.getBoardID().trim());
                }
                if (fileName.equals("not-defined")) { //Not on the support list, use the default model definition.
                    fileName = mainFrame.getSets("defaultModel");
                    mainFrame.msg.showMessageDialog(this.mainFrame.userLoginDlg,
                                     modelName + ": " +
                                     (mainFrame.getProperty("NotSupportModel")),
                                     mainFrame.getProperty(
                        "notificationDialogTitle_Warning"),
                                     JOptionPane.WARNING_MESSAGE);
                    try {
                        this.realDevice.close();
                    }
                    catch (AgentException ex) {}
                    mainFrame.this_internalFrameClosed(null);
                }
                Tool.printDebugMsg("model: " + modelName + " (" + fileName + ")");

                modelDef[tab].parseCtlrDef(fileName);
                numOfRow[tab] = modelDef[tab].getNumOfRow();
                numOfCol[tab] = modelDef[tab].getNumOfCol();
                idMap[tab] = new SlotInfor[ (int) numOfRow[tab]][numOfCol[tab]];
                int[][] map = modelDef[tab].getMap();
                // Without a slot list at enclosure index 3, map values are stored as device IDs
                // with channel -1. With one, each map value is a position in that list: value 5
                // takes the sixth slot's channel and device ID, and a position past the end stores
                // (-1, -1).
                if (enclosure.size() <= 3) {
                    if (map != null) {
                        for (int i = 0; i < map.length; i++) {
                            for (int j = 0; j < map[i].length; j++) {
                                idMap[tab][i][j] = new SlotInfor( -1, map[i][j]);
                            }
                        }
                    }
                }
                else {
                    ArrayList canister = (ArrayList) enclosure.get(3);
                    if (map != null) {
                        for (int i = 0; i < map.length; i++) {
                            for (int j = 0; j < map[i].length; j++) {
                                try {
                                    // Map values index into the slot list. A failed lookup is
                                    // logged and stores (-1, -1) in that cell, as the JBOD branch
                                    // does.
                                    Slot slot = (Slot) canister.get(map[i][j]);
                                    idMap[tab][i][j] = new SlotInfor(slot.
                                        channelNum, slot.deviceID);
                                }
                                catch (Exception ex){
                                    Tool.printDebugMsg(ex);
                                    idMap[tab][i][j] = new SlotInfor(-1, -1);
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
            else { //JBODs
                String modelName = ( (Vector) JBODs.get(tab - 1)).get(2).toString().
                    trim();
                String fileName = mainFrame.getSets("JBOD-" + modelName.replaceAll(" ", "_"));
                if (fileName.equals("not-defined")) { //Not on the support list, use the default JBOD definition.
                    fileName = mainFrame.getSets("defaultJbod");
                }
                Tool.printDebugMsg("jbod(" + tab + " C" +
                                    ( (Vector) JBODs.get(tab - 1)).get(0).toString() +
                                    " I" + ( (Vector) JBODs.get(tab - 1)).get(1).toString() +
                                    " E" + ( (Vector) JBODs.get(tab - 1)).get(4).toString() +
                                    "): " + modelName + " (" + fileName + ")");

                modelDef[tab].parseJBODDef(fileName);
                numOfRow[tab] = modelDef[tab].getNumOfRow();
                numOfCol[tab] = modelDef[tab].getNumOfCol();
                int[][] map = modelDef[tab].getMap();
                idMap[tab] = new SlotInfor[ (int) numOfRow[tab]][numOfCol[tab]];
                // Element 3 of a JBOD entry is its slot list, and map values index into it the
                // same way.
                ArrayList canister = (ArrayList) ( (Vector) JBODs.get(tab - 1)).
                    get(3);
                for (int i = 0; i < map.length; i++) {
                    for (int j = 0; j < map[i].length; j++) {
                        try {
                            Slot slot = (Slot) canister.get(map[i][j]);
                            Tool.printDebugMsg("slot.channelNum:" +
                                                slot.channelNum + " slot deviceID:" +
                                                slot.deviceID);
                            idMap[tab][i][j] = new SlotInfor(slot.channelNum,
                                slot.deviceID);
                        }
                        catch (Exception ex) {
                            Tool.printDebugMsg(ex);
                            idMap[tab][i][j] = new SlotInfor(-1, -1);
                            ex.printStackTrace();
                        }
                        Tool.printDebugMsg("idMap " + tab + ", " + i + ", " + j +
                                           ": " + idMap[tab][i][j].chl + ", " +
                                           idMap[tab][i][j].id);
                    }
                }

            }
            // Tabs of 4x4 and 2x6 give a driveCount of 28.
            driveCount += numOfRow[tab] * numOfCol[tab];
        }

    }

    /**
     * Places each disk at a slot from 1 to driveCount and fills the gaps. Disks with status 141
     * are skipped. A disk without a slot number is looked up in idMap by physical channel and SCSI
     * ID, then through its alternate paths whose element 0 is 0, converted to physical channels,
     * then by SCSI ID alone; a disk whose slot is still 0 or less is dropped.
     */
    public void initDrivesAndView() {
        //rebuild drive container
        drives.clear();
        List el = Collections.synchronizedList(realDevice.dataManager.getEIObjects(11));

        Iterator dl = el.iterator();
        // With no grid cells the drive map stays empty.
        if (this.driveCount == 0) {
            System.out.println("DummyDevice initDrivesAndView Drivecount = 0 !!!!!!!!");
            return;
        }
        DummyDrive[] drv = new DummyDrive[driveCount];
        Disk d;
        while (dl.hasNext()) {
            d = (Disk) dl.next();
            int slot = d.getSlotNumber();
            if (d.getDriveStatus() == 141) {
                continue;
            }
            if (slot == 0) { //not in ID map
                slot = getSlotByScsiID(d.getPhysicalChannelNumber(), d.getScsiID());
            }
            if (slot == 0) { //not in ID map, try the alternate paths
                int[][] altPathChls = d.getAltPathLogicalChlNo();
                if (altPathChls != null) {
                    for (int j = 0; j < altPathChls.length; j++) {
                        if (slot == 0 && altPathChls[j][0] == 0) {
                            slot = getSlotByScsiID(realDevice.
                                getDrivePhyChByLogiCh(altPathChls[j][1]),
                                                   d.getScsiID());
                        }
                    }
                }
            }
            if (slot == 0) { //not in ID map
                slot = getSlotByScsiID( -1, d.getScsiID());
            }
            if (slot <= 0) {
                continue;
            }
            try {
                // A slot past driveCount throws here, and the break stops placing the remaining
                // disks.
                drv[slot - 1] = new DummyDrive(d,slot,this);
            }
            catch (Exception ex) {
                Tool.printDebugMsg(ex);
                ex.printStackTrace();
                break;
            }
        }


        // Cells with a negative id count as unmapped. Slots 1 to driveCount minus unmapped each
        // get a drive, and the remaining slots get the -1 form only where no disk landed. With 48
        // cells and 4 unmapped, slots 1 to 44 are filled, and 45 to 48 get the -1 form when empty.
        int unmapDriver = 0;
        for (int tab = 0; tab < idMap.length; tab++) {
            for (int i = 0; i < idMap[tab].length; i++) {
                for (int j = 0; j < idMap[tab][i].length; j++) {
                    if (idMap[tab][i][j].id < 0) {unmapDriver ++;}
                }
            }
        }

        int index = 0;
        for (index = 0; index < driveCount - unmapDriver; index++) {
            //empty slots get a placeholder drive
            if (drv[index] == null) {
                drv[index] = new DummyDrive(index + 1,this);
            }
            drives.put(new Integer(index + 1), drv[index]);
        }

        for (;index<driveCount;index++){
            if (drv[index] == null) {
                drv[index] = new DummyDrive(index + 1,this,-1);
                drives.put(new Integer(index + 1), drv[index]);
            }
        }

    }

    public void setIOTimeout() {
        //set IO timeout to 4
        realDevice.getAgent().setIOTimeout(4);
    }

    public int getJBODAltPath(SAFTEUnit unit) {
        // Checks disks on the unit's channel and device ID and takes element 1 of their second
        // alternate path when that path's element 0 is 0. The last such disk wins, and -1 means
        // none; disks with no path list or a single entry are skipped.
        int altPath = -1;
        List el = Collections.synchronizedList(realDevice.dataManager.
                                               getEIObjects(11));
        Object diskObj = null;
        int[][] altPathChls = (int[][]) null;

        for (int j = 0; j < el.size(); j++) {
            diskObj = el.get(j);
            Disk d = (Disk) diskObj;

            if ( (d.getPhysicalChannelNumber() == unit.channelNum) &&
                (d.getScsiID() == unit.deviceID)) {

                altPathChls = d.getAltPathLogicalChlNo();
                if ( (altPathChls == null) || (altPathChls.length == 1)) {continue;}
                if ((altPathChls[1][0] == 0)) {
                    altPath = altPathChls[1][1];
                }
            }


        }
        return altPath;
    }

    /**
     * Sorts the enclosure units in two passes over the same key set. The controller enclosure is
     * the I2C unit with index 0 or, when there are no I2C units, the SES unit with index 0. Other
     * SES units with a logical unit ID string, and I2C units with an index above 0, become JBODs,
     * so JBOD tabs follow the key set's iteration order.
     */
    public void setJBODAndEnclosure() {
        //count I2C and SES units
        Set keySet = realDevice.SAFTEDevices.keySet();
        Iterator deviceIter = keySet.iterator();
        SAFTEUnit EncUnit;

        while (deviceIter.hasNext()) {
            EncUnit = (SAFTEUnit) deviceIter.next();
            if (EncUnit.typeCode == 3) { //I2C
                i2cTotal++;
            }
            else if (EncUnit.typeCode == 4) { //SES
                if (EncUnit.logicalUnitIDString != null && EncUnit.logicalUnitIDString.length() > 0) {
                    sesTotal++;
                }
            }
        }

        deviceIter = keySet.iterator();
        while (deviceIter.hasNext()) {
            EncUnit = (SAFTEUnit) deviceIter.next();

            if (EncUnit.typeCode == 3 && EncUnit.I2CIndex == 0 ||
                i2cTotal == 0 && EncUnit.typeCode == 4 && EncUnit.logicalUnitIDString != null && EncUnit.logicalUnitIDString.length() > 0 &&
                EncUnit.SESIndex == 0) {
                enclosure.add("0");
                enclosure.add("0");
                enclosure.add(EncUnit.logicalUnitIDString.trim());

                CopyOnWriteArrayList units = new CopyOnWriteArrayList();
                units.addAll( (CopyOnWriteArrayList) realDevice.SAFTEDevices.
                             get(EncUnit));
                ArrayList slots = new ArrayList();
                for (Iterator itor = units.iterator(); itor.hasNext(); ) {
                    SAFTEDevice device = (SAFTEDevice) itor.next();
                    if (device instanceof Slot) {
                        Slot slot = (Slot) device;
                        // Only slots on a channel in DCs or DRCs count for the controller, so
                        // those maps must already be rebuilt; with no such slot, nothing is added
                        // at index 3.
                        if (DCs.get(new Integer(slot.channelNum)) != null ||
                            DRCs.get(new Integer(slot.channelNum)) != null) {
                            slots.add(slot);
                        }
                    }
                }
                if (slots.size() > 0) {
                    enclosure.add(slots);
                }
            }
            else if (EncUnit.typeCode == 4 && EncUnit.logicalUnitIDString != null && EncUnit.logicalUnitIDString.length() > 0 ||
                     EncUnit.typeCode == 3 &&
                     EncUnit.I2CIndex > 0 ) {
                // A JBOD entry is [channel, device ID, name, slots, enclosure ID], read by index
                // in setUpViewByModelName and isJBODIdConflict.
                Vector jbod = new Vector();
                jbod.add(new Integer(EncUnit.channelNum));
                jbod.add(new Integer(EncUnit.deviceID));
                jbod.add(EncUnit.logicalUnitIDString.trim());
                CopyOnWriteArrayList units = new CopyOnWriteArrayList();
                units.addAll( (CopyOnWriteArrayList) realDevice.SAFTEDevices.
                             get(EncUnit));
                ArrayList slots = new ArrayList();
                for (Iterator itor = units.iterator(); itor.hasNext(); ) {
                    SAFTEDevice device = (SAFTEDevice) itor.next();
                    // JBOD slots are kept whatever their channel.
                    if (device instanceof Slot) {
                        Slot slot = (Slot) device;
                        slots.add(slot);
                        Tool.printDebugMsg("JBod Slot: " +
                                            slot.channelNum + ", " +
                                            slot.deviceID);
                    }
                }
                Tool.printDebugMsg("set slots " + EncUnit.channelNum + ", " +
                                   EncUnit.deviceID + ", " +
                                   EncUnit.enclosureID + ", " +
                                   EncUnit.logicalUnitIDString.trim() + ", " +
                                   slots.size());

                jbod.add(slots);
                //enclosure number
                jbod.add(new Integer(EncUnit.enclosureID));

                JBODs.add(jbod);
            }
        }
    }

    
    /**
     * Sets every table's column titles with empty data, fills tableCol_raids, adds two JBOD
     * entries and creates panPw. The JBOD entries hold only channel 0, IDs 16 and 32 (16 + i * 16)
     * and modelName, with no slot list or enclosure ID; the offline constructor reads them, and
     * refreshSes clears them.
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
		// GMT+0 makes the formatter print UTC whatever the local time zone.
		f.setTimeZone(TimeZone.getTimeZone("GMT+0"));
	}
    public void createDummyChannel(){
        // Offline channel layout: host channels 0 and 1 with fibre ID bases 32 and 112, drive
        // channels 2 and 3, and channels 4 to 8 in RCs with logical numbers 2 to 6. The same
        // one-element ID arrays are rewritten before each construction.
        int[] phyIds = new int[1];
        int[] alternateIds = new int[1];
        //1H 0A
        phyIds[0] = 0x2a; //42
        alternateIds[0] = 0x2f;//47
        DummyChannel dCh = new DummyChannel(0, 0, 1, phyIds, alternateIds, 2, -1, 32, 1, "1000002064A12345", "2000002064A12345", this);
        dCh.setFibreIdBase(32);

        HCs.put(new Integer(0), dCh);

        //1H 1A
        phyIds[0] = 0x70; //112
        alternateIds[0] = 0x71;//113
        DummyChannel dChan = new DummyChannel(1, 1, 1, phyIds, alternateIds, 2, -1, 32, 1, this);
        dChan.setFibreIdBase(112);
        HCs.put(new Integer(1), dChan);

        //2D 1B
        int id = 2;
        // i = 2 gives IDs 4 and 5, and i = 3 gives 6 and 7.
        for (int i = id; i < 4; i++) {
            phyIds[0] = 2 * i + 0;
            alternateIds[0] = 2 * i + 1;
            DummyChannel dummyCh = new DummyChannel(i, i - 2, 0, phyIds, alternateIds, 5, -1, 32, 1, this);
            DCs.put(new Integer(i), dummyCh);
        }
        //5R 1D
        id = 4;
        // Runs i from 4 to 8, five channels; i = 4 gives IDs 8 and 9.
        for (int i = id; i < (5 + id); i++) {
            phyIds[0] = 2 * i + 0;
            alternateIds[0] = 2 * i + 1;
            DummyChannel dummyCh = new DummyChannel(i, i - 2, 513, phyIds, alternateIds, 5, -1, 32, 1, this);
            RCs.put(new Integer(i), dummyCh);
        }

    }
    public void initLDOpProperty(boolean isFW542, boolean isNeedRaid60){
        // false loads the default LD option setting; true loads ldOPSettingFW347.def with
        // isNeedRaid60 as its flag. initAllData passes support347FW as the first argument.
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
        // Adds the grid cell count to driveCount, 48 with the field defaults, and creates that
        // many drives with status 1 and size 200. Positions 0 to 2 and 14 to 16, which are slots
        // 1-3 and 15-17, form two logical drives, so driveCount must be at least 17. An exception
        // while building them is dropped without a message.
        for (int i = 0; i < numOfTab; i++) {
            driveCount += numOfRow[i] * numOfCol[i];
        }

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
            DummyLD lDevice = new DummyLD(lDeviceID, 0, 0, 1, 200, 200L, "Ld 1", 0, lDrivesForLDevice, this, 0);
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
    public DummyChannel getChannel( int channelId ) {
        // Searches HCs, DCs, RCs, then DRCs, and the first hit wins, so a number present in two
        // maps returns the host channel.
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

    public DummyDrive getDrive( int id ) {
        DummyDrive ret = null;
        ret = (DummyDrive) drives.get( new Integer(id) );
        return ret;
    }

	public DummyDrive getDrive(int chl,int scsiID,int lun){
		// Linear scan returning the first drive in map order with that logical channel, SCSI ID
		// and LUN, or null.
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
		// Integer.toHexString produces the same text the maps were keyed with: 26 gives "1a",
		// which the String overload upper-cases to "1A". A negative id comes out as eight hex
		// digits in both places, so it still matches.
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
		// The long is boxed to Long to match the map keys.
		return (DummySAS)SASs.get(uid);
	}
	public DummySAS getSAS(int ldLvId,int partitionIndex){
		// First SAS that contains the partition and is not being deleted, else null.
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
		// An image that appeared after login (a snapshot taken, a rollback's result) gets its
		// DummyBAT on its first lookup; the DummyBAT puts itself into BATs.
		BAT realBAT = BATs.containsKey(Long.toHexString(BATUid)) ? null : realDevice.getBATObject(BATUid);
		if (realBAT != null) {
			try {
				new DummyBAT(this, realBAT);
			} catch (Exception e) {
				Tool.printDebugMsg(e);
			}
		}
		// A BAT unknown to both the map and the device returns null.
		return (DummyBAT)BATs.get(Long.toHexString(BATUid));
	}
	public DummySMS getSMSByBATUid(long BATUid){
		// First SMS whose affiliated logical media id equals the BAT uid, else null.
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
	public int[] getSASInfoBySMSPartition(int ldLvId,int partitionIndex){
		// Finds a SAS whose SMS list holds the partition, refreshes that SAS's media extents and
		// returns [LD/LV id, partition index] of its first extent, or [0, 0] when nothing matches.
		// The break leaves only the inner loop, so a later SAS with a match replaces the result.
		// An empty extent list throws IndexOutOfBoundsException to the caller.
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
		// Skips SMS objects being deleted.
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
		return (DummySMS)this.SMSs.get(Long.toHexString(uid));
	}
	public DummySMP getSMP(long uid) {
		return (DummySMP)this.SMPs.get(Long.toHexString(uid));
	}
	public DummySMP getSmpBySrcSms(long uid) {
		// First SMP in map order with this source SMS; getSmpByDestSms matches the destination
		// instead.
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
	public ArrayList getSrcSMSList(long uid) {
		// Source SMS objects of every SMP whose destination is uid; an SMP whose source SMS is not
		// in SMSs is skipped. getDestSMSList does the reverse.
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
		// Case-insensitive, because the id is upper-cased to match the keys.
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
		// Keyed by Integer, and null when the id is unknown.
		task = (DummyScheduleDescriptor) this.tasks.get(new Integer(taskID));
		return task;
	}

	public boolean isRedundantEnabled (){

		// Offline false. Otherwise object code 7 is read as PAGE52, and configuration values 1 and
		// 2 count as redundant.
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

	public int getRedundantCfg (){
		// 0x0D gives 5; offline the value is 1.
		if(mainFrame.dummyMode==true)
			return 1;
		else {
			// keep only the low three bits
			int state = realDevice.getRedundantCfg()&0x07;
			return state;
		}
	}

	public int getRedundantStatus() {
		// Low six bits of the device status, so 0x47 gives 7; offline 1.
		if(mainFrame.dummyMode==true)
		{
			return 1;
		}
		else 
			return realDevice.getRedundantStatus() & 0x3f;
	}

	public void addWwn(MainFrame mainFrame ,DummyWWName wwm) {
		// With a device, the name is added there first. On failure an error dialog shows and WNs
		// is left unchanged; offline the name is only added to the list.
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
		// num is both the device's entry number and the list index. A failure shows a dialog and
		// leaves the list unchanged.
		if(realDevice!=null)
		{
			try {
				realDevice.deleteWwn(num);
			} catch (Exception e) {
				this.mainFrame.msg.showMessageDialog(mainFrame.getProperty("hostLunMapMenu_UnmapWWN") +" "+ mainFrame.getProperty("Fail") +"!", mainFrame.getProperty("hostLunMapMenu_UnmapWWN"), JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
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
		// The model name, then " Array ", then "(Demo)" offline or the address in brackets.
		String str = this.modelName + " Array ";
		if(realDevice==null)
			str += "(Demo)";
		else
			str += "(" + ip +")";
		return str;
	}

	/**
	 * Called by the observed device. Only List payloads are handled: they are appended to evtList
	 * and passed to each registered pane by its type. Sound needs the supportSound set, and
	 * snapshot panes need the current device, which may be another one, to support snapshots.
	 * Listeners are copied first, so registering from inside a notify call leaves this loop
	 * unaffected.
	 */
	public void update(Observable arg0, Object arg1) {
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
	 * For each drive issue with no matching DummyDrive and a SCSI ID below 112, the new disk is
	 * fetched and bound to its slot. Then all disks and deleted-LD members are re-read, the drive
	 * map is rebuilt and the front views are refreshed. An empty set returns at once.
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
				// A failure for one issue is logged and the next issue is tried.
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
	 * An id found as an LV refreshes the LV pane, and one found as an LD or deleted LD refreshes
	 * both LD panes; unknown ids are skipped. Drives and front views are rebuilt once, after the
	 * loop.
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
		// Each pane is refreshed only if mainFrame has created it; a null field is skipped.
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

	public void reInitFrontViewComponent() {
		// Like updateFrontViewComponent, but calls reInit before each refresh.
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
		// Member rows are [channel, SCSI ID, LUN]. The first failure, including a member with no
		// DummyDrive, ends the loop without a message.
		try{
		int[][] mem=this.realDevice.getSCSIDriveDeviceList(255, 0, ldid);
		for(int i=0;i<mem.length;i++){
			DummyDrive dr=this.getDrive(mem[i][0],mem[i][1], mem[i][2]);
			dr.update();
		}
		}catch(Exception e){
			
		}
	}

	public void updateAllDrive() {
		// A drive that fails to update is logged, and the others still update.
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
		// Slot 0 is looked up in idMap. The DummyDrive at the resulting slot must exist, else
		// NullPointerException reaches the caller; updateDriveSet catches it.
		int slot=disk.getSlotNumber();
		if(slot==0)
		{
			slot=getSlotByScsiID(disk.getPhysicalChannelNumber(),disk.getScsiID());
		}
		DummyDrive dd=getDrive(slot);
		dd.setRealDrive(disk);
		dd.mapping();
		return dd;
	}
	private int getSlotByScsiID(int chl,int id){
		// Turns a channel and device ID into a 1-based slot number, or 0 when not found. count
		// holds each tab's mapped cells (id >= 0). Tabs are scanned from last to first, so an
		// ID-only match that fits several tabs resolves to the highest one.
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
					// Channel -1 on either side compares device IDs only; otherwise both channel
					// and ID must match.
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
					// offset counts mapped cells in row order up to and including the match, then
					// the earlier tabs' counts are added. A tab 0 with 16 mapped cells and a match
					// at the third mapped cell of tab 1 gives 3 + 16 = 19.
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
		// Records the event's logical channel, SCSI ID and LUN as a DriveIssue.
		ds.add((new DriveIssue(evt.Drive_getLogicalChlNum(),evt.Drive_getScsiID(),evt.Drive_getScsiLun())));
	}
	public synchronized void registerListenEvent(Object evt) {
		// Keyed by the listener's hash code, so registering the same object twice keeps one entry.
		this.evtListener.put(new Integer(evt.hashCode()), evt);
	}
	public void removeAllRegisterListenEvent() {
		this.evtListener.clear();
	}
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

	public byte[] getSupportRCC() {
		// null offline.
		if(realDevice!=null){
			PAGE52 p52 = realDevice.getPage52();
			return p52.getSupportRCC();
		}else{
			return null;
		}
	
	}
        
    public long getPage31Mode(){
        return (realDevice != null) ? realDevice.getPage31().getMode() : 0;
    }
    
    public long getSerialNumber(){
        // 123 offline.
        long serialNumber = 123;
        if(realDevice != null) {
           serialNumber = realDevice.getPage00().getSerialNum();
        }
            
        return serialNumber;
    }

    public float getTickPeriod(){
        // Offline 0.125. Bits 0 to 24 hold a fraction read as 1 + fraction / 2^25, multiplied by 2
        // raised to the value of bits 26 and up; bit 25 is not used. 0 gives 1.0, 1 << 24 gives
        // 1.5 and 1 << 26 gives 2.0.
        float tickPeriod = 0.125f;
        if(realDevice != null) {
            int dynamicBits = realDevice.getPage00().getIntValue("EventStatisticsClockTickPeriod");
            tickPeriod = ((dynamicBits &((1 << 25) -1)) + (1 << 25)) / ((1 << 25) * 1.0f) * (float) Math.pow(2, dynamicBits >> 26);
        }
        
        return tickPeriod;
    }

    public int getMaxPartition(){
        // Offline values are 8 partitions, 16 LDs, 16 LVs and 128 disks per LD; with a device each
        // is read from page 00 by name.
        int maxSupportPartition = 8;
        if(realDevice != null) {
           maxSupportPartition = realDevice.getPage00().getIntValue("MaxSupportedPartitionCountPerLogicalVolume");
        }
            
        return maxSupportPartition;
    }
    
    public int getMaxSupportLD(){
        int maxSupportLD = 16;
        if(realDevice != null) {
           maxSupportLD = realDevice.getPage00().getIntValue("MaxSupportedLogicalDriveCount");
        }
        return maxSupportLD;
    }

    public int getControllerSlot() {
        // Object code 14 is read as a PeripheralDevice; 0 offline.
        int controllerSlot = 0;
        if (realDevice != null) {
            controllerSlot = ((PeripheralDevice)realDevice.dataManager.getEIObject(14)).getControllerSlot();
        }
        return controllerSlot;
    }
    
    public String getRedundantSerialNumber(){
        // 255 gives "255 (0xFF)"; the result is empty offline or when the number is -1.
        String RedundantSerialNumber = "";
        if(realDevice != null && realDevice.redundantSerialNumber != -1) {
           long rSerialNum = realDevice.redundantSerialNumber;
           RedundantSerialNumber = ""+rSerialNum+" (0x"+ Long.toHexString(rSerialNum).toUpperCase() +")";
        }
        
        return RedundantSerialNumber;
    }
    
    public int getMaxSupportLV() {
        int maxSupportLV = 16;
        if (realDevice != null) {
            maxSupportLV = realDevice.getPage00().getIntValue("MaxSupportedLogicalVolumeCount");
        }
        return maxSupportLV;
    }
    
    public int getMaxDisksPerLD() {
        int page00MaxSupportedSCSIDriveCount = 128;
        if (realDevice != null) {
            page00MaxSupportedSCSIDriveCount = realDevice.getPage00().getIntValue("MaxSupportedSCSIDriveCountperLogicalDrive");
        }
        return page00MaxSupportedSCSIDriveCount;
    }
    
    /**
     *	@return Get number of remaining activated BATs
     */
	
    public int getAvailableActivatedBATCnt(){	
		// Counts BATs that are inactive and have an activation time of 0; an empty map gives 0.
		int BATcnt = 0;	
		if(BATs.size() == 0)
			return 0;
		
		for (DummyBAT bat : (Collection<DummyBAT>)BATs.values()) 
		{
			if(bat.getRealBAT().isActive() == false && bat.getRealBAT().getActActualTime() == 0)
				BATcnt +=1;	
		}
		
		return BATcnt;
    }
    
    public boolean checkVersion(String[] append)throws IOException {
        // Reads version.sets next to this class. Lines starting with // or # are skipped; a
        // "default" line sets the fallback from its second word, and any other line matches its
        // first word against the last element of append. A match returns true, otherwise the
        // fallback is returned, and a false fallback throws IOException; for ["a", "b", "c"] the
        // line must start with "c".
        BufferedReader reader = null;
        boolean defaultValue = false;
        boolean supportCompatible = false;
        // An empty product matches no line.
        String product = append[append.length-1];
        try{
            reader = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("version.sets")));
            String line = null;
            while ((line = reader.readLine()) != null) {
                line=line.trim();
                if(line.startsWith("//")||line.startsWith("#")) continue;
                String[] tS = line.split("\\s");
                if(tS[0].equalsIgnoreCase("default")){
                    defaultValue=new Boolean(tS[1]);
                }else{
                    if( !product.equals("") && tS[0].equals(product)){
                        supportCompatible = true;
                        break;
                    }
                }
            }
            if(!supportCompatible && !defaultValue){
                throw new IOException("Can't find suitable version for model:"+modelName+" append:"+append);
            }else{
                if(!supportCompatible){
                    supportCompatible = defaultValue;
                }
            }
            Tool.printDebugMsg("model:"+modelName+" append:"+append);
            return supportCompatible;
        }finally{
            // When the resource is missing, reader is still null and this close error is
            // swallowed; the exception from opening it is the one that propagates.
            try{
                reader.close();
                reader = null;
            }catch(Exception e){}
        }
    }
    
    public int getModelSupport(String model){
        // The firmware append id is split on dots for checkVersion, and any exception there leaves
        // supportCompatible false. The model's value in the models set then decides: "yes" gives
        // 1, or 4 when compatibility is required and the check failed; "no" gives 0; "check" gives
        // 2; "not-defined" with the model list not loaded gives 3; anything else stays 0.
        int support = 0;
        boolean supportCompatible = false;
        String firmVersion = realDevice.getPage18().getAppendFileId().trim();
        String[] tS = firmVersion.split("\\.");
        try{
            supportCompatible = checkVersion(tS);
        }catch(Exception ex){
            Tool.printDebugMsg(ex);
        }
        
        String isSupport = mainFrame.desk.setsModels.getProperty(model,"not-defined");
        if( isSupport.trim().equalsIgnoreCase("yes")) {
            if(mainFrame.getSets("supportCompatible").equals("true") && !supportCompatible){
                support = 4;
            } else {
                support = 1;
            }
        } else if (isSupport.trim().equalsIgnoreCase("no")) {
            support = 0;
        } else if (isSupport.trim().equalsIgnoreCase("check")) {
            support = 2;
        } else if (isSupport.trim().equalsIgnoreCase("not-defined") && !mainFrame.desk.gotModelList) {
            support = 3;
        }
        //support: 0 not support
        //         1 support
        //         2 check support
        //         3 not defined, model list not loaded
        //         4 not compatible
        return support;
    }

    public boolean is232EIIdentifyDrive(){
        boolean bRet = false;
        // EI spec versions compare as floats, so "02.40" (2.4) passes and "02.31" fails; offline
        // the result is false.
        if(!mainFrame.dummyMode && Float.parseFloat(realDevice.getEISpecVersion()) >= Float.parseFloat("02.32")) {
            bRet = true;
        }
        return bRet;
    }
    
    public boolean isJBODIdConflict(int index,int id32){
        // Element 4 of each other JBOD entry is its enclosure ID, and the entry at index is
        // skipped. The loop runs over a shallow copy of the list.
        boolean conflict = false;
        ArrayList jbodClone = (ArrayList) JBODs.clone(); 
        for(int j=0;j<jbodClone.size();j++) {
            if(index != j && id32 == Integer.parseInt(((Vector)jbodClone.get(j)).get(4).toString())) {
                conflict = true;
                break;
            }
        }
        return conflict;
    }
    
    public boolean isAssignByCtlrRole() {
        // This and isAutoAssignLd return true offline.
        return (realDevice != null) ? realDevice.getPage52().isAssignByCtlrRole() : true;
    }

    public boolean isAutoAssignLd() {
        return (realDevice != null) ? realDevice.getPage52().isAutoAssignLd() : true;
    }

    public boolean isHostFC4GorHigher() {
        // Counts host channels of type 2, or 66 (type 2 plus 64), whose minimum transfer clock is
        // 8 or less; isHostFC4G needs exactly 8. Offline both return false.
        ArrayList hcClone = new ArrayList(HCs.values());
        if(!mainFrame.dummyMode){
            for(int i=0;i<hcClone.size();i++){
                DummyChannel dc = (DummyChannel)hcClone.get(i);
                if ((dc.channelType == 2 || 
                        dc.channelType - 64 == 2) && 
                        dc.getRealChannel().getMinXferClock() <= 8)// 8:4G 16:8G
                {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isHostFC4G() {
        ArrayList hcClone = new ArrayList(HCs.values());
        if(!mainFrame.dummyMode){
            for(int i=0;i<hcClone.size();i++){
                DummyChannel dc = (DummyChannel)hcClone.get(i);
                if ( (dc.channelType == 2 || 
                        dc.channelType - 64 == 2) && 
                        dc.getRealChannel().getMinXferClock() == 8) 
                {
                    return true;
                }
            }
        }
        return false;
    }

  /**
*Check whether the LUN can be mapped in adding or editing
* return
*0: the LUN belongs to a BAS, or the LUN filter is customized
* 1: snapshot is not supported
* 2: the LUN belongs to no BAS
*/  
    
    public int isBAS_LUN_Can_Map_Filter(int ldlv,int partitionIdx){
        // With customized LUN filter support every partition returns 0; otherwise 0 needs a BAS
        // with this LD/LV id and partition index.
        int ret = 1;
        if (supportSnapshot)// support
            if (mainFrame.isCustomizedActive("supportLunFilter"))
               ret = 0;
            else{
              boolean n =false;
              for(DummyBAS bas :(Collection<DummyBAS>) BASs.values()){
                  if(bas.getRealBAS().getLdLvId() == ldlv && bas.getRealBAS().getPartitionIndex() == partitionIdx){
                       n = true;
                       break;
                   }
              }
              ret = (n) ?0 :2;
            }
        else 
            ret = 1;
        return ret;
    };
    
    boolean isDsLDLVBeShutdown(int ldlv){ 
        // For each media extent on ldlv whose LD or LV still exists, each BAS on the same SAS
        // whose source is another existing LD or LV must be shut down. The first one still running
        // returns false; otherwise the result is true.
        int j = 0;
        boolean allShutdown = true;
         Object[] obj;
        for (DummySASMediaExtent sasme :  (Collection<DummySASMediaExtent>)SASMEs.values()) {
            if(ldlv == sasme.getRealSASMediaExtent().getLdLvId()){
                if((getLd(sasme.getRealSASMediaExtent().getLdLvId()) == null)
                        &&(getLv(sasme.getRealSASMediaExtent().getLdLvId()) == null)){
                    Tool.printDebugMsg("isDsLDLVBeShutdown(): "+ldlv);
                    continue;
                }
                obj = null;
                for(DummyBAS bas :(Collection<DummyBAS>)BASs.values()){
                    if(bas.getRealBAS().getSASUid() == sasme.getRealSASMediaExtent().getSASUid()){
                        
                        j=0;
                        int findLdLvId = bas.getRealBAS().getLdLvId();
                        if(getLd(findLdLvId)!= null){
                            if(findLdLvId != ldlv && !getLd(findLdLvId).isShutdown()){
                                return false;
                            }
                        }else if(getLv(findLdLvId)!= null &&
                                findLdLvId != ldlv && !getLv(findLdLvId).isShutdown()){
                                return false;
                         }
                    }
                }
            }
        }
        return allShutdown;
    }

    boolean isVcLDLVBeShutdown(int ldlv){ 
        // Same check, through the SMS objects that share the SAS.
        int j = 0;
        boolean allShutdown = true;
        Object[] obj;

        for (DummySASMediaExtent sasme :  (Collection<DummySASMediaExtent>)SASMEs.values()) {
            if(ldlv == sasme.getRealSASMediaExtent().getLdLvId()){
                if((getLd(sasme.getRealSASMediaExtent().getLdLvId()) == null)
                        &&(getLv(sasme.getRealSASMediaExtent().getLdLvId()) == null)){
                    Tool.printDebugMsg("isVcLDLVBeShutdown(): "+ldlv);
                    continue;
                }
                obj = null;
                for(DummySMS sms :(Collection<DummySMS>)SMSs.values()){
                    if(sms.getRealSMS().getSASUid() == sasme.getRealSASMediaExtent().getSASUid()){
                        j=0;
                        int findLdLvId = sms.getRealSMS().getLdLvId();
                        if(getLd(findLdLvId)!= null){
                            if(findLdLvId != ldlv && !getLd(findLdLvId).isShutdown()){
                                return false;
                            }
                        }else if(getLv(findLdLvId)!= null &&
                                findLdLvId != ldlv && !getLv(findLdLvId).isShutdown()){
                            return false;
                        }
                    }
                }
            }
        }
        return allShutdown;
    }
    
    
    public boolean showNetProtocal() {
        // Reads the current device from mainFrame, not this object. Returns false without page 24,
        // and page 110's protocol flag only when customizeActive is set.
        if (mainFrame.getCurrentDevice().realDevice.getPage24() == null)
            return false;
         
        return (mainFrame.customizeActive) ? mainFrame.getCurrentDevice().realDevice.getPage110().isNotworkProtocolEnable() : false;
    }

    public boolean showPortNameList(){
        // Needs page 110 with extended LUN support. Fibre host channels pass; SAS host channels
        // need an EI spec of "03.04" or later, compared as text, which works while versions keep
        // the NN.NN width.
        if(mainFrame.dummyMode){
            return false;
        }
        
        PAGE110 page110 = realDevice.getPage110();
        if(page110 != null && page110.isSupportExtendLun()){
            if(realDevice.isHCFibre()){
                return true;
            }

            if(realDevice.isHCSAS()){
                return realDevice.getEISpecVersion().compareToIgnoreCase("03.04") >= 0;
            }
        }
        
        return false;
    }
    
    public boolean showAliasName() {
        // Needs page 110 extended LUN support, 348 firmware and iSCSI.
        if(mainFrame.dummyMode){
            return false;
        }

        PAGE110 page110 = realDevice.getPage110();
        if(page110 != null && page110.isSupportExtendLun() && realDevice.support348FW && realDevice.isISCSI()){
            return true;
        }

        return false;
    }
    
    public boolean showFilterPanel() {
        // True when either the port name list or the alias name applies.
        if(mainFrame.dummyMode){
            return false;
        }

        if(!showPortNameList() && !showAliasName()){
            return false;
        }
        
        return true;
    }

    public boolean supportAgentSchedule(){
        // Needs the supportAgentSchedule set, and either product level 2 with user level 0 or
        // split mirror support.
        if(mainFrame.getSets("supportAgentSchedule").equals("true")) {
            if((this.getProductLevel() == 2 && mainFrame.UserLevel == 0) || isSplitMirrorSupported()) {
                return true;
            }
        }
        return false;
    }
    
    public boolean isSupportSMART() {
        // Returns true at the first drive channel of an accepted type. The firmware flag widens
        // the accepted types and adds the DRCs scan; ret is not changed, so no match returns
        // false.
        boolean ret = false;
        ArrayList dcClone = new ArrayList(DCs.values());
        ArrayList drcClone = new ArrayList(DRCs.values());
        DummyChannel dc;
        if(mainFrame.isFwSupport("SATA_support_SMART")){
            for(int i=0;i<dcClone.size();i++){
                dc = (DummyChannel)dcClone.get(i);
                if( dc.getChannelType() == 2
                        || dc.getChannelType() == 0
                        || dc.getChannelType() == 4
                        || dc.getChannelType() == 5 )
                {
                    return true;
                }
            }

            for(int i=0;i<drcClone.size();i++){
                dc = (DummyChannel)drcClone.get(i);
                if(dc.getChannelType() == 2
                        || dc.getChannelType() == 0
                        || dc.getChannelType() == 4 )
                {
                    return true;
                }
            }
        }else{
            for(int i=0;i<dcClone.size();i++){
                dc = (DummyChannel)dcClone.get(i);
                if(dc.getChannelType() == 2
                        || dc.getChannelType() == 0)
                {
                    return true;
                }
            }
        }

        return ret;
    }

    public boolean isDrvSpinUp(){
        // Only with the firmware flag: true at the first matching channel in DCs or DRCs.
        boolean ret = false;
        ArrayList dcClone = new ArrayList(DCs.values());
        ArrayList drcClone = new ArrayList(DRCs.values());
        DummyChannel dc;
        if(mainFrame.isFwSupport("SAS_support_DrvMotorSpinUp")){
            for(int i=0;i<dcClone.size();i++){
                dc = (DummyChannel)dcClone.get(i);
                if( dc.getChannelType() == 2
                        || dc.getChannelType() == 0
                        || dc.getChannelType() == 5 )
                {
                    return true;
                }
            }

            for(int i=0;i<drcClone.size();i++){
                dc = (DummyChannel)drcClone.get(i);
                if(dc.getChannelType() == 2
                        || dc.getChannelType() == 0
                        || dc.getChannelType() == 4 )
                {
                    return true;
                }
            }
        }
        return ret;
    }

    public int getCtlrSlot(){
        // 0 offline.
        int slotId = 0;
        if(realDevice != null){
            slotId = realDevice.getControllerSlot();
        }
        return slotId;
    }

    public boolean hasIscsiChl(){
        // This and the four checks below report whether HCs or DCs hold a channel of the listed
        // type numbers.
        for (DummyChannel dc : (Collection<DummyChannel>) HCs.values()) {
            if(dc.getChannelType() == 32){
                return true;
            }
        }

        return false;
    }

    public boolean hasFibreDriveChl(){
        for (DummyChannel dc : (Collection<DummyChannel>) DCs.values()) {
            if(dc.getChannelType() == 2){
                return true;
            }
        }

        return false;
    }

    public boolean hasFibreHostChl(){
        for (DummyChannel dc : (Collection<DummyChannel>) HCs.values()) {
            if(dc.getChannelType() == 2){
                return true;
            }
        }

        return false;
    }

    public boolean hasSATAorSASDriveChl(){
        for (DummyChannel dc : (Collection<DummyChannel>) DCs.values()) {
            if(dc.getChannelType() == 4 || dc.getChannelType() == 5){
                return true;
            }
        }

        return false;
    }

    public boolean hasSATADrvChl(){
        for (DummyChannel dc : (Collection<DummyChannel>) DCs.values()) {
            if(dc.getChannelType() == 4){
                return true;
            }
        }

        return false;
    }

    public int getMaxNumberOfSC(){
        return 16;
    }
    
    public int getProductLevel(){
        // A null map or a missing key makes the unboxing throw, which is caught and gives 0.
        try{
            return (Integer) globalAttributeMap.get("DataServicesSupportLevel");
        }catch(Exception e){}
        return 0;
    }

    public int getDataServiceSupportLevel(String key){
        try{
            return (Integer) globalAttributeMap.get(key);
        }catch(Exception ex){}
        return 0;
    }

    public void setDataServiceExpiredDay(int day){
        licence_expired = day;
    }

    public int getDataServiceExpiredDay(){
        return licence_expired;
    }

    public boolean isDataServiceExpired(){
        // 65534 and 65535 count as expired; the same test repeats for the MPIO, volume copy,
        // remote and VV licenses.
        if(licence_expired == 65534 || licence_expired == 65535){
            return true;
        }else{
            return false;
        }
    }

    public void setMPIOExpiredDay(int day){
        licenceMPIO_expired = day;
    }

    public int getMPIOExpiredDay(){
        return licenceMPIO_expired;
    }

    public boolean isMPIOExpired(){
        if(licenceMPIO_expired == 65534 || licenceMPIO_expired == 65535){
            return true;
        }else{
            return false;
        }
    }

    public void setVolCopyExpiredDay(int day){
        licenceVolCopy_expired = day;
    }

    public int getVolCopyExpiredDay(){
        return licenceVolCopy_expired;
    }

    public boolean isVolCopyExpired(){
        if(licenceVolCopy_expired == 65534 || licenceVolCopy_expired == 65535){
            return true;
        }else{
            return false;
        }
    }

    public void setRemoteExpiredDay(int day){
        licenceRemote_expired = day;
    }

    public int getRemoteExpiredDay(){
        return licenceRemote_expired;
    }

    public boolean isRemoteExpired(){
        if(licenceRemote_expired == 65534 || licenceRemote_expired == 65535){
            return true;
        }else{
            return false;
        }
    }

    public void setVVExpiredDay(int day){
        licenceVV_expired = day;
    }

    public int getVVExpiredDay(){
        return licenceVV_expired;
    }

    public boolean isVVExpired(){
        if(licenceVV_expired == 65534 || licenceVV_expired == 65535){
            return true;
        }else{
            return false;
        }
    }

    public String getProductLevelString(){
        // null for levels other than 0, 1 and 2.
        String levelStr = null;
        switch(getProductLevel()){
            case 0:
                levelStr = mainFrame.getProperty("snapshotInfor_DataServiceLevNotSupport");
                break;
            case 1:
                levelStr = mainFrame.getProperty("snapshotInfor_DataServiceLevExpress");
                break;
            case 2:
                levelStr = mainFrame.getProperty("snapshotInfor_DataServiceLevPro");
                break;
        }

        return levelStr;
    }


    public int getActivedBATCount(){
        // Counts the active BAS entries in BASs.
        int actvBAT = 0;
        for (DummyBAS bas : (Collection<DummyBAS>) BASs.values()) {
            if(bas.getRealBAS().isActive()){
                actvBAT++;
            }
        }
        return actvBAT;
    }
    public int getMaxBATPerBAS(){
        // These unbox the attribute directly, so a null map or a missing key throws.
        return (Integer) globalAttributeMap.get("MaxBlkAssocTablesPerBlkAssocSet");
    }

    public int getMaxBATPerSys(){
        return (Integer) globalAttributeMap.get("MaxBlkAssocTablesPerSystem");
    }

    public int getMaxBATcanMap(){
        return (Integer) globalAttributeMap.get("MaxBlkAssocTableMapsPerSystem");
    }

    public int getMaxBASPerSys(){
        return (Integer) globalAttributeMap.get("MaxSourceVolumes");
    }

    public boolean isSnapshotSchedulingSupported(){
        // The attribute is turned into a string and parsed; a missing key gives "null", which
        // throws NumberFormatException.
        boolean support = false;
        if(Integer.parseInt(String.valueOf(globalAttributeMap.get(dataServiceCode.GlobalAttribute[5]))) == 1){
            support = true;
        }
        return support;
    }

    public boolean isSnapshotPruningSupported(){
        boolean support = false;
        if(Integer.parseInt(String.valueOf(globalAttributeMap.get(dataServiceCode.GlobalAttribute[6]))) == 1){
            support = true;
        }
        return support;
    }
	/**
	 * Modal dialog owned by the desk. password holds the text on OK, and null on Cancel or when
	 * the window is closed, which the login loop treats as giving up.
	 */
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
			this.getRootPane().setDefaultButton(butOk);
		}

		public void showPanel()
		{
			// Reset first, so closing the window leaves null. Earlier text is selected, and
			// setVisible blocks here until dispose because the dialog is modal.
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
			// null is turned into "", so only Cancel produces null.
			password = txtPassword.getText();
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
	public boolean isSnapshotPurgingSupported() {
		// Same parse-and-compare as the scheduling check, on GlobalAttribute entry 7; the SAS
		// extend check uses entry 9.
		boolean b = false;
		int i = Integer.parseInt(String.valueOf(globalAttributeMap.get(dataServiceCode.GlobalAttribute[7])));
		if(i == 1)
			b = true;
		return b;
	}
	
	public String getSnapshotRoutingMode() {
		
		// Level 1 gives "Basic", level 2 "Enhance", anything else an empty string.
		if(getProductLevel() == 1)
			return "Basic";
		else if(getProductLevel() == 2)
			return "Enhance";
		else
			return "";
	}
	public boolean isSnapshotSASExtendSupported() {
		boolean b = false;
		int i = Integer.parseInt(String.valueOf(globalAttributeMap.get(dataServiceCode.GlobalAttribute[9])));
		if(i == 1)
			b = true;
		return b;
	}
	public boolean isSplitMirrorSupported()
	{
        // Needs realDevice.
        return realDevice.isVolCopySupported_GlobalAttribute();
	}
	
    public boolean isAssignByLocation()
    {
        // false offline.
        boolean result = false;
        if(!mainFrame.dummyMode)
            result = realDevice.isAssignByLocation();
        return result;
    }
	
	
	public int getMaxDriveSpeed() {
		// For drives with a real drive and status 1 or 3, the speed text minus "MB" is parsed and
		// the largest value is kept, cut to int, so "300MB" gives 300. Text that does not parse is
		// ignored.
		float f = 0;
		Iterator en = this.drives.values().iterator();
		while(en.hasNext()) {
			DummyDrive d = (DummyDrive)en.next();
			if(d.getRealDrive() != null && (d.status == 1 || d.status == 3 )) {
				try {
					float temp_f = Float.parseFloat(d.getRealDrive().getSpeedString().replaceAll("MB",""));
					if(temp_f > f)
						f=temp_f;
				}catch(Exception ex) {
					
				}
			}
		}
		return (int) f;
	}

	public void addEvtListener()
	{
		// Both do nothing offline.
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
		// -1 when tags is null or does not contain the tag.
		for(int i=0; tags != null && i<tags.length; i++)
			if(tags[i] == tag)
				return i;
		return -1;
	}
	// return DummyBAS
	public DummyBAS getBASByLdLvIdPartIndex(int ldLvId, int partIndex)
	{
		// First BAS in map order for that LD/LV and partition, else null.
		DummyBAS db = null;
		Iterator dbases = BASs.values().iterator();
		while(dbases.hasNext())
		{
			DummyBAS dba = (DummyBAS)dbases.next();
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
		// The array is as long as BASs and starts filled with -1; partition indexes of the BASs on
		// this LD/LV are written from the front. Three BASs with one match at tag position 2 give
		// [2, -1, -1]. If the tags cannot be read they stay null and nothing matches.
		int[] snapshotPartIndexes = new int[BASs.size()];
		for(int i=0; i<snapshotPartIndexes.length; i++)
			snapshotPartIndexes[i] = -1;
		int j=0;
		int[] tags = null;
		try {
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
		// Walks every primary, then secondary, ID of each host channel and LUNs lowlun to maxlun.
		// A mapped LUN with a non-zero LD id compares that id, otherwise a positive LV id is
		// compared; the result is true when both id and partition match.
		Iterator<Map.Entry<Integer,DummyChannel>> its = HCs
				.entrySet().iterator();
		while (its.hasNext()) {
			Map.Entry<Integer,DummyChannel> infor = its.next();
			DummyChannel channel = infor.getValue();
			if(channel.pscsiid.isEmpty() && channel.sscsiid.isEmpty())
				continue;
			DummySCSIID[] p_ids = new DummySCSIID[channel.pscsiid.size()];
	        DummySCSIID[] s_ids = new DummySCSIID[channel.sscsiid.size()];
	        channel.pscsiid.values().toArray(p_ids);
	        channel.sscsiid.values().toArray(s_ids);
	        // One index runs over both arrays: below pscsiid.size() it reads the primary array,
	        // from there on the secondary one.
	        for( int i =0;i< (channel.pscsiid.size() +channel.sscsiid.size());i++){
	        	DummySCSIID id;
	        	if(i < channel.pscsiid.size())
	            	id = p_ids[i];
	            else
	            	id = s_ids[i-channel.pscsiid.size()];
	        	for(int m = DummySCSIID.lowlun; m <= DummySCSIID.maxlun; m ++)
	            {
	                DummyLun lun = id.dummylun[m];
	                if(lun.mapped)
	                {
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
		// false when the addressed LUN is in read-only mode on any host channel; true otherwise,
		// including when no LUN has that address.
		Iterator<Map.Entry<Integer,DummyChannel>> its = HCs
				.entrySet().iterator();
		while (its.hasNext()) {
			Map.Entry<Integer,DummyChannel> infor = its.next();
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
	                	if(lun.isReadOnlyMode())
							return false;
	                }
	            }
	        }
		}
		return true;
	}
	
	public boolean checkMapInputFilter(int targetChipID,int tid,int luntid){
		// true when the addressed LUN is mapped and extended.
		boolean ret =false;
		
		Iterator<Map.Entry<Integer,DummyChannel>> its = HCs
				.entrySet().iterator();
		while (its.hasNext()) {
			Map.Entry<Integer,DummyChannel> infor = its.next();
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
	                	if(lun.mapped && lun.extended)
	            			return true;
	                }
	            }
	        }
		}
		return ret;
	}
	
	
	
	public boolean isBATMapped(long batid){
		// The BAT must be known in BATs; then any mapped, extended LUN holding a filter whose
		// snapshot volume id equals batid returns true.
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
		if(exit){
			Iterator<Map.Entry<Integer,DummyChannel>> its = HCs
					.entrySet().iterator();
			while (its.hasNext()) {
				Map.Entry<Integer,DummyChannel> infor = its.next();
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
		// true for a SAS that contains the partition and is not being deleted.
		Iterator sass = this.SASs.values().iterator();
		while(sass.hasNext())
		{
			DummySAS dsas = (DummySAS)sass.next();
			if(dsas.getRealSAS().containsPartition(ldLvId, partIndex) && dsas.deleting == false)
				return true;
		}
		return false;
	}
	// check whether the partition belongs to a SAS that is used by an SMP
	public boolean isSASAlreadyForSMP(int ldLvId, int partIndex)
	{
		// true when such a SAS is the source or destination SAS of some SMP.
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
					if(dsmp.getSrcSMS().getSAS().getRealSAS() ==dsas.getRealSAS() || dsmp.getDestSMS().getSAS().getRealSAS() == dsas.getRealSAS())
						return true;
				}
			}
		}
		return false;
	}	
	public boolean isBASSourcePartition(int ldLvId, int partIndex)
	{
		// true for a BAS, not being deleted, that has this source partition.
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
		// true when an SMS not being deleted sits on that partition.
		DummySMS sms = null;
		return (sms = getSMS(ldLvId, partIndex)) != null;
	}
	public boolean isDestSMSOfSMP(long uid)
	{
		// true when some SMP has uid as its destination; isSrcSMSOfSMP checks the source instead.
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
		// Counts the destination SMS objects that exist in SMSs.
		return this.getDestSMSList(uid).size();
	}
	
	public void updateRAIDInfo() {
		// Opens a separate connection to each device the agent lists, at the same address on port
		// 58632, skipping uid 0x45; it loads the objects, closes the connection and keeps the
		// Device for its loaded data. Then it logs in to the snapshot agent with the configured
		// user and password, reads volumes, their parts and database settings, and matches volumes
		// to objects in mapDisk2Ld. Any exception is logged and ends the method, leaving the lists
		// partly filled.
		this.raid_devices.clear();
		this.dbsettings.clear();
		this.disk2ld.clear();
		try {			
			
			this.realDevice.getAgent().getAllComm();
			Device temp_device = null;
			
			for (Device d :(ArrayList<Device>)this.realDevice.getAgent().devices){
				 temp_device = new Device(this.ip, 58632, d.uid, d.deviceID, (byte)4, false);
				 if(temp_device.uid == 0x45){
					 temp_device.close();
					 continue;
				 }
				 
				 try {
					 temp_device.initControllerPagesData(this.cfg_pages);
					 temp_device.initAllChannels();
					 temp_device.initAllDisks();
					 temp_device.initAllLogicalDrives();
					 temp_device.initAllLogicalVolumes();
					 temp_device.initObjInterfaceIdentifierCode();
					 temp_device.initAllSASAndBASAndBAT();
					 temp_device.initAllSMSAndSMP();
				 } catch (Exception e) {
					 // A device that fails to load is closed before the error is passed on.
					 try {
						 temp_device.close();
					 } catch (Exception ce) {}
					 throw e;
				 }
				 temp_device.close();
				 this.raid_devices.add(temp_device);				 
			}
			SnapshotCmd snapshotCmd = new SnapshotCmd(this.realDevice
					.getAgent());
			snapshotCmd.login(mainFrame.getSets("snapshotAgentUser"),mainFrame.getSets("snapshotAgentPassword"));
			System.out.println(snapshotCmd.server_os);
			ArrayList temp_vols = snapshotCmd.getVols();
			for (int vol_i = 0; vol_i < temp_vols.size(); vol_i++) {
				SnapVol default_vols = (SnapVol) temp_vols.get(vol_i);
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
				// Each volume's parts are appended to its own list.
				default_vols.parts.addAll(snappart_vector);
				for(SnapPart part:(ArrayList<SnapPart>)default_vols.parts){
				}
			}
			
			dbsettings.addAll(snapshotCmd.getAllDBSet());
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
						switch(classIDs[i])
						{
							case 12 :
								LogicalDrive ld = (LogicalDrive)iter.next();
								if(ld.getId() == default_vols.getLdLvId()){
									this.disk2ld.put(default_vols, ld);
									// This break leaves the switch, and the break after the switch
									// then ends the walk of this object type.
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
									// A type 0 volume matches a BAS by LD/LV id and partition tag;
									// when the id matches but the tag does not, the uid test below
									// is not tried.
									if(type == 0 && default_vols.getLdLvId() == bas.getLdLvId()){
										if(default_vols.getPartTag() == bas.getPartitionTag()){
											default_vols.snap_value = 1;
											this.disk2ld.put(default_vols,bas);
											break found; 
										}
									}else if(bas.getBASUid() == default_vols.getUId()){
										this.disk2ld.put(default_vols,bas);
										default_vols.snap_value = 1;
										break found; 
									}
								continue;
							case 23 :
									BAT  bat = (BAT)iter.next();
									if(bat.getBATUid() == default_vols.getUId()){
										this.disk2ld.put(default_vols,bat);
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
			if(default_vols.snap_value == (-1)){
				default_vols.snap_value = 0; 
			}
		}
	}
	
	public SnapVol getSnapVolByUID(long id){
		// Linear search over the keys of disk2ld; null when updateRAIDInfo recorded no volume with
		// that uid.
		Iterator iter = this.disk2ld.keySet().iterator();
		while(iter.hasNext()){
			SnapVol vol = (SnapVol)iter.next();
			if(vol.getUId() == id){
				return vol;
			}
		}
		return null;
	}
}
