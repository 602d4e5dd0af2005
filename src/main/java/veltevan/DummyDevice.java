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

/**
 * Dummy-side model of one RAID controller and its attached JBODs. It builds either from a model
 * name alone or from a live Device, and holds the lookup maps and Swing models that the views
 * read.
 */
public class DummyDevice implements Observer, JobCreater, SetTextCall {

   /**
    * Places one drive slot on the enclosure drawing. Each slot is addressed by channel and id.
    */
   public class SlotInfor {
      public int chl;
      public int id;

      public SlotInfor(int chl, int id) {
         this.chl = chl;
         this.id = id;
      }
   }

   static final int MODEL_NOT_SUPPORT = 0;
   static final int MODEL_SUPPORT = 1;
   static final int MODEL_NEEDS_CONFIRM = 2;
   static final int MODEL_LIST_NOT_EXISTS = 3;
   static final int MODEL_FW_CANNOT_CONNECT = 4;

   /**
    * These are bit flags, so several event kinds can be OR-ed into one mask.
    */
   static int CONTROLLER_EVT = 0x01;
   static int DRIVE_EVT = 0x02;
   static int HOST_EVT = 0x04;
   static int LD_EVT = 0x08;
   static int LV_EVT = 0x10;
   static int GENERALIZED_EVT = 0x20;

   public Device realDevice;
   String modelName = "ES_F16F-R2A2A";
   MainFrame mainFrame;

   public String ip;

   public long page31Mode;
   
   HashMap evtListener = new HashMap();
   public int numOfTab = 3;
   public int[] numOfRow = new int[] { 4, 4, 4 };
   public int[] numOfCol = new int[] { 4, 4, 4 };
   /**
    * Indexed as [tab][row][col]. Tab 0 is the controller enclosure and tab i is the JBOD at JBODs
    * index i-1.
    */
   public SlotInfor[][][] idMap;
   public ParseDef[] modelDef; // controller & JBOD
   int driveCount;
   int hostchannelCount =2;

   public ArrayList JBODs = new ArrayList();
   public Vector enclosure = new Vector();
   
   public int[] rotate_angel= new int[3];

   public HashMap threads = new HashMap();
   public ConcurrentHashMap drives = new ConcurrentHashMap();
   public ConcurrentHashMap LDs = new ConcurrentHashMap();
   public ConcurrentHashMap DeletedLDs = new ConcurrentHashMap();
   public HashMap LVs = new HashMap();
   public HashMap HCs = new HashMap();
   public HashMap DCs = new HashMap();
   public HashMap RCs = new HashMap();
   public HashMap DRCs = new HashMap();
   public HashMap hostids = new HashMap();
   private ConcurrentHashMap VirtualLVs = new ConcurrentHashMap();
   public ConcurrentHashMap SASs = new ConcurrentHashMap();
   public ConcurrentHashMap SMSs = new ConcurrentHashMap();
   public ConcurrentHashMap SMPs = new ConcurrentHashMap();
   public ConcurrentHashMap SASMEs = new ConcurrentHashMap(); // belong to SAS
   public ConcurrentHashMap BASs = new ConcurrentHashMap();
   public ConcurrentHashMap BATs = new ConcurrentHashMap();
   public ConcurrentHashMap REMOTEDISKs = new ConcurrentHashMap();
   public ConcurrentHashMap REMOTEEXTENTIDs = new ConcurrentHashMap();
   public ArrayList WNs = new ArrayList();
   public ArrayList IQNs = new ArrayList();//ISCSI INITIATOR
   public DummyParameter ctlrParameter;
   public DummyJobPool JobPool = null;
   public DummyStatisticsPool statPool = null;
   public HashMap tasks = new HashMap();
   public int taskMaxCount = 0;
   public int taskSeqNum = 0;

   // --------------------LD------------------------
   public DefaultListModel lstmodLdAll = new DefaultListModel();
   public DefaultListModel lstmodLdFreeForLv = new DefaultListModel();
   public DefaultListModel lstmodVLv = new DefaultListModel();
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
   public String[] tableCol_raids = new String[3];

   public int[] SyncTxClockValueListScsi =
      new int[] { 0, 100, 87, 75, 62, 50, 43, 37, 31, 25, 18, 15, 12, 11, 10,
            9, 8, 7 };
   public int[] SyncTxClockValueListFibre = new int[] { 0, 32, 16 };
   public int[] SyncTxClockValueListATA = new int[] { 0, 96, 72, 48, 32, 24, 21 };

   public Vector tmodStatisticsColumn = new Vector();
   public StatisticsTableModel tmodStatistics = new StatisticsTableModel();

   private ArrayList evtList = new ArrayList();

   public JPasswordPanel panPw;
   
   public int i2cTotal = 0;
   public int sesTotal = 0;

   public boolean supportTaskSchedule = true;
	public boolean supportSparePool = false;
	public boolean supportSnapshot = false;   
	public boolean supportPowerSaving = true; //Disk SpinDown
	public boolean supportNewLicenseType = false;
	public HashMap globalAttributeMap;
	  
	private boolean isInit = true;

   int getIndex = 0;
   public ValidValueList[] ldStripeSizeList;
   public Vector iscsiDiscoveryList = null;
   int[][] cfg_pages = { { 0, 0, 96 }, { 1, 8, 108 } };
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
   public String loginPassword = "";
   int licence_expired = 0;
   int licenceMPIO_expired = 0;
   int licenceVolCopy_expired = 0;
   int licenceRemote_expired = 0;
   int licenceVV_expired = 0;

   /**
    * Offline constructor. jbInit, createDrives and createDummyChannel run before the loop below,
    * which reads numOfTab and JBODs.
    */
   public DummyDevice(MainFrame mainFrame, String modelName) {
      this.modelName = modelName;
      this.mainFrame = mainFrame;
      jbInit();
      createDrives();

      ctlrParameter = new DummyParameter();
      
      // Pools are only created when absent, so an existing pool is kept.
      if (JobPool == null) {
         JobPool = new DummyJobPool(mainFrame);
      }
      if (statPool == null) {
         statPool = new DummyStatisticsPool(mainFrame);
      }
      
      createDummyChannel();

      // These arrays are re-created at numOfTab length, so the 3-entry initial values do not
      // survive this constructor.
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
            // Setting keys use underscores for spaces, so "ES F16F" is looked up as "ES_F16F". An
            // unknown model ("not-defined") falls back to the defaultModel layout.
            sets = this.mainFrame.getSets(name.replaceAll(" ", "_"));
            if (sets.equals("not-defined"))
               sets = this.mainFrame.getSets("defaultModel");
            
            modelDef[i].parseCtlrDef(sets);
            System.out.println("model: " + name + " (" + sets + ")");
            numOfRow[i] = modelDef[i].getNumOfRow();
            numOfCol[i] = modelDef[i].getNumOfCol();
            int[][] map = modelDef[i].getMap();
            idMap[i] = new SlotInfor[numOfRow[i]][numOfCol[i]];
            for (int row = 0; row < map.length; row++) {
               for (int col = 0; col < map[row].length; col++) {
                  // Only the slot id comes from the layout map. The channel stays -1 until
                  // something assigns it.
                  idMap[i][row][col] = new SlotInfor(-1, map[row][col]);
               }
            }
         } else {
            // get JBOD name
            jbodName = ((Vector) JBODs.get(i-1)).get(2).toString().trim();
            // Element 2 of each JBOD row is its name, and i-1 skips the controller tab. The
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
    * A handle and channel of 0 select the Device overload without those arguments.
    */
   public DummyDevice(MainFrame frame, String ip, String port, boolean isSerialLinkActive,
   		String pass, String codebase)
         throws Exception {
   		   	this(frame, ip, port, isSerialLinkActive, pass, codebase, 0 , 0);
   		   }
   
   public DummyDevice(MainFrame mainFrame, String ip, String port, boolean isSerialLinkActive,
   		String pass, String codebase, int handle, int channel)
         throws Exception {
      this.mainFrame = mainFrame;
      this.ip = ip;
      // pass must be non-null, because it is copied before any connection is tried.
      String pwd = new String(pass);
      loginPassword = pass;
      jbInit();
	   Device.codeBase = codebase;
      
      try {
         // Only the pair (0, 0) uses the short Device constructor. Any other value passes handle
         // and channel through.
         if (handle == 0 && channel ==0)
         	realDevice = new Device(mainFrame, ip, Integer.parseInt(port), (byte) 4, isSerialLinkActive);
         else
         	realDevice = new Device(mainFrame, ip, Integer.parseInt(port), handle, channel, (byte) 4, isSerialLinkActive);
      } catch (Exception e) {
         Tool.printDebugMsg(e);
         e.printStackTrace();
      }
      
      // The IO timeout is set before the login loop, so lock attempts already use it.
      setIOTimeout();

      boolean connected = false;
      // This loop repeats until the lock succeeds or the user cancels. Each failed round shows the
      // password panel and retries with the new password.
      while (!connected) {
         try {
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
            // Status 354 closes the device and aborts with ConnectException instead of prompting
            // again.
            if (e instanceof AgentException &&
                ((AgentException) e).status == 354) {
               realDevice.forceClose();
               throw new ConnectException();
            } else if (e instanceof AgentException &&
                ((AgentException) e).status == 345) {
               // password rejected: ask for it again
               connected = false;
            } else {
               // Any other failure propagates out of the constructor unchanged.
               throw e;
            }
         }
         
         // This is reached on a 345 rejection or when a level-2 password does not match.
         if (!connected) {
            panPw.toFront();
            panPw.setAlwaysOnTop(true);
            panPw.toFront();
            panPw.showPanel();
            pwd = panPw.password;
            panPw.setAlwaysOnTop(false);
            panPw.dispose();
            // A null password from the panel means the dialog was cancelled, so the connection is
            // closed.
            if (pwd == null) {
               realDevice.forceClose();
               throw new ConnectException();
            }
            else {
               mainFrame.desk.initscreenpanel.setVisible(true);
            }
         }
      }
      
      initAllData();        
   }

   public void updateSchedules() {

      ToolLib.initScheduleServer(mainFrame);

      Tool.printDebugMsg("refresh scheMgrList " + mainFrame.scheduleServerList);

   }   
   

   /**
    * Order matters here. Controller pages and the EI version come first, then channels, devices,
    * disks, LDs and LVs. register() runs only after all of them are loaded.
    */
   public void initAllData()
         throws AgentException, EIException {

      realDevice.initControllerPagesData();

      Tool.printDebugMsg("EI Spec. ver: " + realDevice.getEISpecVersion());
      realDevice.chkEIVersion(realDevice.getEISpecVersion());
      
      supportSparePool = realDevice.isEISupport("support_Enclosure_Spare","");
      
      realDevice.initLDOpProperty(false);
      // The firmware flags are copied into mainFrame before initLDOpProperty, because that call
      // reads mainFrame.support347FW.
      mainFrame.support347FW = realDevice.support347FW;
      mainFrame.support348FW = realDevice.support348FW;
		mainFrame.support349FW = realDevice.support349FW;
		mainFrame.support361FW = realDevice.support361FW;				
      if (realDevice.getPage110() != null) {
          mainFrame.customizeActive = true;
      }
      else {
          mainFrame.customizeActive = false;
      }
      initLDOpProperty(mainFrame.support347FW, mainFrame.getSets("supportCrossLevMigrate").equals("true"));

      realDevice.initAllChannels();
      realDevice.initPeripheralDevice();
      realDevice.initAllSAFTEDevices();
      realDevice.initAllDisks();
      ldStripeSizeList = realDevice.getLogicalDriveStripeValueList();
      realDevice.initAllLogicalDrives();
      // Deleted LDs are only loaded when the firmware supports host onlining.
      if (realDevice.supportLGHostOnlining()) {
         realDevice.initAllDeletedLDs();
      }
      realDevice.initAllLogicalVolumes();

      realDevice.register();

      modelName = realDevice.getModelName();

      // The page reports a count and maxlun stores the highest index. For example, 32 LUNs gives
      // maxlun 31.
      DummySCSIID.maxlun = realDevice.getPage61().getCurrentLuns() - 1;

      ctlrParameter = new DummyParameter(realDevice);

      // initSnapshot must run before the supportSnapshot check below and before refreshSes, since
      // both read that flag. Its failure is only logged.
      if (realDevice.support361FW) {
		      try {
		      	initSnapshot();
		      }
		      catch (Exception e) {
		      	Tool.printDebugMsg("initSnapshot ",e);
		      }
		   }

      // A failure loading SAS/BAS/BAT is ignored, and loading continues.
      if (supportSnapshot) {
		      try {
		      	realDevice.initAllSASAndBASAndBAT();
		      }
		      catch (Exception e3){}
	
		      if (realDevice.isVolCopySupported_EI()) {
		           realDevice.initAllSMSAndSMP();
		      }
	     }

      refreshSes();
      
      //mediaextent
      try
      {
      		realDevice.initAllMediaExtentId();
            realDevice.initRemoteMediaExtents();
      }
	  catch (Exception e){
       	e.printStackTrace();  
       }

      // Offline construction may already have created the pools, so they are only created here
      // when still null.
      if (JobPool == null) {
         JobPool = new DummyJobPool(mainFrame);
      }
      if (statPool == null) {
         statPool = new DummyStatisticsPool(mainFrame);
      }
      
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
      // isfirst becomes 1 when the primary-agent lock or authentication throws. Initialisation
      // still continues after that.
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
      // Redundant controller serial numbers are read only when redundancy is enabled.
      if (realDevice.isRedundantEnabled()) {
    	  realDevice.initRedundantContrllerSerialNumber();
      }

       new ToolLib.OutputInforThread(mainFrame).start();
   }
   
   /**
    * supportSnapshot ends true only when the device supports snapshots, SANWatch is enabled
    * ("true") and 361 firmware is present. Every other path sets it false.
    */
   public void initSnapshot() throws Exception
   {  
   		try {
	  		realDevice.initObjInterfaceIdentifierCode();
		}
		catch (Exception e) {
			Tool.printDebugMsg(e);
			e.printStackTrace();
		}
  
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
	    if (supportSnapshot) {
	     	// The global attribute map and the license type are fetched only once snapshot support
	     	// is confirmed.
	     	globalAttributeMap = realDevice.dataManager.getEIObjectsInMap(24);
        	supportNewLicenseType = realDevice.isSupportNewLicenseType();
	   	}
   }
   
   /**
    * This only acts at product level 0 with snapshot support. If both license reads fail, the
    * counts stay 0 and the about frame is still shown.
    */
   public void showLicenseINFO() {      
      if (supportSnapshot) {
         System.out.println("dummydevice product level = "+ getProductLevel() + " snap=" + supportSnapshot);
         switch(getProductLevel()) {
            case 0: 
               int officialLicense = 0;
               int trialLicense = 0;
               try {
                  // Element 2 of each license info array is the value compared against 0 below.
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

   /**
    * Rebuilds the enclosure and storage views from realDevice. JBODs and enclosure are cleared
    * first so a refresh does not append duplicates.
    */
   public void refreshSes() {
      JBODs.clear();
      enclosure.clear();
      initChannel();
      setJBODAndEnclosure();
      
      // One angle per JBOD plus one for the controller. For example, 2 JBODs gives 3 entries.
      rotate_angel = new int[JBODs.size()+1];
      setUpViewByModelName();
      initDrivesAndView();
      initLDLV();
      // The "newLun" setting chooses between the two LUN builders. Anything other than "true" uses
      // initLun.
      if ( mainFrame.getSets("newLun").equals("true") )
         initLun_1();
      else
         initLun();
  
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
   
         // Each SAS loads its media extents on its own, so one failure is logged and the rest
         // still load.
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
}
