/*
 * Supports a RAID management UI by deleting schedules, building table column headers, reaching
 * remote devices and preparing host-mapping data. Remote access always follows the same path:
 * stored login arguments from frame.desk.getArgAll() are split on '/', the third field is read as
 * a device uid, and a LoginRemote is created; then the Device with that uid is picked from its
 * deviceMgrList and initAllData() is called on it. The mapping helpers turn MapEntry lists into
 * LUN filters on a device. They also rebuild static caches of host channels, each with its SCSI ID
 * list per slot and its LUN list; these caches are shared by every caller.
 */
package veltevan.tool;
import autoraidclass.AgentException;
import autoraidclass.Device;
import autoraidclass.data.Channel;
import autoraidclass.data.SCSIID;
import autoraidclass.dataService.BAT;
import autoraidclass.dataService.ExtendedHostInfo;
import autoraidclass.dataService.SMP;
import autoraidclass.dataService.dataServiceCode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JOptionPane;
import ndmp.data.Schedule;
import veltevan.MainFrame;
import tool.Tool;
import xdr.XdrException;

public class ToolLib {

  
  /**
   * Sends, in one delete call, every selected schedule plus every managed schedule that shares its
   * group. It then refreshes the manager and blanks one attribute on each SMP that an async
   * schedule points to. Only XdrException reaches the outer handler; the other failures are caught
   * and logged step by step.
   */
  public static void delSchedules(MainFrame frame, ScheduleMgr mgr, ArrayList scheduleList) {
    try {
        
      ArrayList removeScheduleList = new ArrayList();
      ArrayList needSetSMPAttributeEmptyList = new ArrayList();
      Iterator iterator = scheduleList.iterator();
      while (iterator.hasNext()) {
        Schedule sche = (Schedule)iterator.next();
        removeScheduleList.add(sche);
        
        Iterator scheIterator = mgr.getSchedules().iterator();
        while (scheIterator.hasNext()) {
          Schedule refSche = (Schedule)scheIterator.next();
          // A group of -1 means the schedule is ungrouped, so it never pulls in partners.
          if (refSche.group != -1L && refSche.group == sche.group) {
            removeScheduleList.add(refSche);
          }
          // This check runs over every schedule held by the manager, not only the ones being
          // deleted, so any async schedule's SMP is queued.
          if (isAsyncSche(refSche)) {
            // The SMP uid is the text after the '+' in pwd; for example "a+17" yields 17.
            long aftdSMPUid = Long.valueOf(refSche.targetAuth.pwd.split("[+]")[1]).longValue();
            SMP aftdSMP = frame.getCurrentDevice().realDevice.getSMPObject(aftdSMPUid);
            // The contains check keeps each SMP in the list once, so its attribute is cleared
            // once.
            if (aftdSMP != null && !needSetSMPAttributeEmptyList.contains(aftdSMP)){
              needSetSMPAttributeEmptyList.add(aftdSMP);
            }
          }
        }
      }
      Tool.printDebugMsg("Device: " + frame.getCurrentDevice().realDevice.uid + " Delete schedule");
      // If the delete fails, the error is only logged, and the refresh and attribute clearing
      // below still run.
      try {
        mgr.getDataServer().IFT_SCHEDULE_DEL(removeScheduleList);
      } catch (Exception e) {
        Tool.printDebugMsg("del schedules ", e);
      }
      Tool.printDebugMsg("Device: " + frame.getCurrentDevice().realDevice.uid + " Delete schedule complete");
      // The refresh runs before the SMP attributes are touched, so the manager's list reflects the
      // delete attempt.
      mgr.updateSchedules();
      
      Iterator smpIterator = needSetSMPAttributeEmptyList.iterator();
      while (smpIterator.hasNext()) {
        SMP smp = (SMP)smpIterator.next();
        try {
          // Writes an empty string to the attribute at index 20. A failure on one SMP is logged,
          // and the loop goes on to the rest.
          smp.setAttribute(dataServiceCode.virtualObjAttribute[20], "");
        } catch (Exception e) {
          Tool.printDebugMsg("Set SMP attribute ", e);
        }
      }
    } catch (XdrException e) {
      Tool.printDebugMsg("Delete Schedule Fail ", e);
    }
  }

  
  
  /**
   * The blank first entry heads a leading unnamed column, and the four localized labels follow in
   * a fixed column order.
   */
  public static Vector getColRemoteDisk(MainFrame frame) {
    Vector col = new Vector();
    col.add(" ");
    col.add(frame.getProperty("RemoteReplication_Label_RemoteMeDeviceUID"));
    col.add(frame.getProperty("RemoteReplication_Label_RemoteMeLogicalVolumeID"));
    col.add(frame.getProperty("RemoteReplication_Label_RemoteMePartName"));
    col.add(frame.getProperty("RemoteReplication_Label_RemoteMeCapacity"));
    return col;
  }

  
  /**
   * Same layout as getColRemoteDisk: a blank first column, then two localized labels.
   */
  public static Vector getColRemoteMEID(MainFrame frame) {
    Vector col = new Vector();
    col.add(" ");
    col.add(frame.getProperty("RemoteReplication_Label_RemoteMeLogicalDriveID"));
    col.add(frame.getProperty("RemoteReplication_Label_RemoteMePartIdx"));
    return col;
  }

  
  /**
   * Returns the first stored argument entry whose third '/' field equals uid, already split; for
   * example "a/b/5" with uid 5 gives ["a","b","5"]. If an entry has fewer than three fields or a
   * non-numeric third field, the whole search ends with null, even when a later entry would match.
   */
  public static String[] getArgsByUid(MainFrame frame, int uid) {
    String[] arg_singl = null;
    String arg_tmp[] = frame.desk.getArgAll();
    try {
      for (int i = 0; i < arg_tmp.length; i++) {
        arg_singl = arg_tmp[i].split("[/]");
        if ((Integer.valueOf(arg_singl[2])).intValue() == uid) {
          return arg_singl;
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }
    return null;

  }
  /**
   * Resolves the remote device holding a BAT: the BAT must exist locally and be assigned remote,
   * and its host info supplies the subsystem uid. That uid selects the login arguments, and the
   * device with the same uid is then picked from the login result. Any missing step returns null.
   */
  public static Device getAssignDeviceByBATUid(MainFrame frame, long batUid) {
    Device remoteDevice = null;
    BAT currBAT = null;
    Device currentDevice = frame.getCurrentDevice().realDevice;
    currBAT = currentDevice.getBATObject(batUid);
    if (currBAT != null) {
        if (currentDevice.isVVAssignedRemote(currBAT.getBATUid())) {
            
            ExtendedHostInfo meHostInfo = currentDevice.getMeHostInfo(currBAT.getBATUid());
            
            Map deviceList = null;
            if (meHostInfo != null) {
                
                String args[] = getArgsByUid(frame, meHostInfo.getHI_subsystemUid());
                if (null != args) {
                  // The constructor takes args[0], the parsed uid, args[1] and true, in that
                  // order; deviceMgrList holds every device reached by the login.
                  deviceList = new LoginRemote(frame, args[0], Integer.valueOf(args[2]), args[1], true).deviceMgrList;
                  if(deviceList.size()!=0){
                    Iterator iterator = deviceList.values().iterator();
                    while(iterator.hasNext()) {
                      Device dev = (Device)iterator.next();
                      if (dev.uid == meHostInfo.getHI_subsystemUid()) {
                        remoteDevice = dev;
                        try {
                          // If initialization fails, the error is logged and the device is still
                          // returned, possibly only partly loaded.
                          remoteDevice.initAllData(); 
                        } catch (Exception e) {
                          Tool.printDebugMsg("initAllData ", e);
                        }
                        break;
                      }
                    }
                  }
                }
            }
        }
    }
    return remoteDevice;
  }
  
  
  
  /**
   * Only acts when the SMP has a remote counterpart. It logs into each stored remote argument set,
   * initializes every device it gets, and returns the first device that holds the other side of
   * the pair. A null result means no device matched, or the user declined the warning.
   */
  public static Device loginAndGetRemoteDevice(MainFrame frame, SMP currentSMP, boolean isShowErrMsg, boolean isNeedProgressMessage) {
    Device remoteDevice = null;
    Map deviceList = null;
    
    if (isSMPwithRemoteMe(frame, currentSMP)) {
      
      String currArg_tmp[] = frame.desk.getArgAll();
      // the first argument belongs to the current device, the rest are remote login arguments
      String[][] rString = new String[currArg_tmp.length - 1][];
      boolean isLoginRemoteDestError = false;
      try {
        for (int i = 1; i < currArg_tmp.length; i++) {
          // Each entry is split on '/' exactly as in getArgsByUid, so index 2 is the uid text.
          rString[i - 1] = currArg_tmp[i].split("[/]");
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }

      // The dialog is only made visible on request, but the progress updates at 10 and 20 are sent
      // either way.
      if (isNeedProgressMessage) {
        frame.getProgressMessage().setVisible(true);
      }

      frame.showProgressMessage(frame.getProperty("OpenDeviceInitialize"), 10);
      
      Map tempDeviceList = new HashMap();
      for (int i = 0; i < rString.length; i++) {
        // The key is the uid text, so a uid is logged into once. A failed login adds no key, so a
        // later entry with the same uid is still tried.
        if (tempDeviceList.containsKey(rString[i][2]))
          continue;
        
        try {
              deviceList = new LoginRemote(frame, rString[i][0], Integer.valueOf(rString[i][2]), rString[i][1], true).deviceMgrList;
              Iterator iterator = deviceList.values().iterator();
              while (iterator.hasNext()) {
                Device device = (Device)iterator.next();
                // Keeps only the device whose uid matches this entry; the other devices from that
                // login are dropped.
                if (device != null && device.uid == (Integer.valueOf(rString[i][2])).intValue()) {
                  tempDeviceList.put(rString[i][2], device);
                  break;
                }
              }
        } catch (Exception e) {
          Tool.printDebugMsg("Login and get data failed ", e);
        }
      }
      
      Tool.printDebugMsg("InitDeviceSwingWorker deviceList " + tempDeviceList);
      
      frame.showProgressMessage(frame.getProperty("OpenDeviceInitialize"), 20);
      
      try {
        // If no login produced a device, the error flag is set and the warning below may be shown.
        if (tempDeviceList.size() > 0) {
          Iterator iterator = tempDeviceList.values().iterator();
          while (iterator.hasNext()) {
            Device dev = (Device)iterator.next();
            try {
              dev.initAllData();
              SMP remoteSMP = null;
              // First rule: the local SMP has no destination (dstSMSUid 0), and this device holds
              // an SMP with the same uid whose destination is set. For example, local dst 0 and
              // remote dst 9 means this device is chosen.
              if (currentSMP.getDstSMSUid() == 0L && (remoteSMP = dev.getSMPObject(currentSMP.getSMPUid())) != null && remoteSMP.getDstSMSUid() != 0L) {
                
                remoteDevice = dev;
                remoteDevice.outputDataServiceInformation(); 
                // HashMap iteration order decides which of several matching devices wins.
                break;
              }
              
              // Second rule: the local SMP has both source and destination, and this device owns
              // the BAT named by the destination's affLogicalMediaId.
              if (currentSMP.getSrcSMSUid() != 0L  && currentSMP.getDstSMSUid() != 0L && dev.getBATObject(currentSMP.destinationSMS.getAffLogicalMediaId()) != null) {
                
                remoteDevice = dev;
                remoteDevice.outputDataServiceInformation(); 
                break;
              }
            } catch (Exception e) {
              // A failure on one device is logged, and the search moves on to the next device.
              Tool.printDebugMsg("", e);
            }
          }
        } else {
          isLoginRemoteDestError = true;
        }
      } catch (Exception e) {
        isLoginRemoteDestError = true;
        Tool.printDebugMsg("init device list ", e);
      }

      // The flag is set only when no device logged in or the search itself threw. Logged-in
      // devices that match neither rule return null with no dialog.
      if (isLoginRemoteDestError && isShowErrMsg) {
        if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(frame, 
            frame.getProperty("volumeCopyMirrorPane_Msg_LoginDestFailed") + " " +
             frame.getProperty("volumeCopyMirrorPane_Msg_ConfirmDeletePair") ,
          frame.getProperty("message_title_warning"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE)) {
          
          return null;
        }
      }
    }
    return remoteDevice;
  }

  
  
  
  /**
   * Looks up the stored arguments for uid, logs in, and initializes the device with that uid. Any
   * login or initialization failure returns null, and the finally block still closes the other
   * devices.
   */
  public static Device loginAndGetRemoteDevice(MainFrame frame, int uid) {
    String[] rArg_singl = null;
    rArg_singl = getArgsByUid(frame, uid);

    if (rArg_singl == null) {
      return null;
    }
    Map deviceList = null;
    Device rDev = null;

    try {
      deviceList = new LoginRemote(frame, rArg_singl[0], Integer.valueOf(rArg_singl[2]), rArg_singl[1], true).deviceMgrList;
      Iterator iterator = deviceList.values().iterator();
      while (iterator.hasNext()) {
        Device device = (Device)iterator.next();
        if (device.uid == uid) {
          rDev = device;
          // If this call throws, control goes to the catch, so the method returns null even though
          // the device was found.
          rDev.initAllData();
          break;
        }
      }
    } catch (Exception e) {
      Tool.printDebugMsg("Login and get data failed ", e);
      return null;
    } finally {
      // close every logged-in device except the requested one
      Iterator iterator = deviceList.values().iterator();
      while (iterator.hasNext()) {
        Device dev = (Device)iterator.next();
        if (dev.uid != uid) {
          try {
            dev.close();
          } catch (AgentException ae) {
            ae.printStackTrace();
          }
        }
      }
    }
    return rDev;
  }


  /**
   * Delegates to the full getMapSet, passing fixed values for every option except frame, device
   * and portMask.
   */
  public static ArrayList<ArrayList<MapEntry>> getMapSet(MainFrame frame, Device device, int portMask) {
    return getMapSet(frame,device, portMask, false, "0000000000000000", "0000000000000000", "",  0, true, 0, 0);
  }
 
  /**
   * Static caches shared by every caller: reInitChannelLunID clears and refills them for one
   * device, so they always describe the last device processed.
   */
  private static ArrayList<Channel> channels= null;
  private static HashMap<Channel,ArrayList<Integer>> hashSlotAChannelToSCSIIDList= null;
  private static HashMap<Channel,ArrayList<Integer>> hashSlotBChannelToSCSIIDList= null;
  private static HashMap<Channel,ArrayList<Integer>> hashChannelToLunList= null;
  /**
   * Lazily creates the list once; later calls return that same instance, so clear() empties it for
   * every holder.
   */
  private static ArrayList<Channel> getMapChannels() {
    if(channels==null)
      channels= new ArrayList<Channel>();
    else
      return channels;
    return channels;
  }
  /**
   * Lazy singleton map from channel to its sorted slot-A SCSI IDs.
   */
  private static HashMap<Channel,ArrayList<Integer>> getHashSlotAChannelToSCSIIDList() {
    if(hashSlotAChannelToSCSIIDList==null)
      hashSlotAChannelToSCSIIDList= new HashMap<Channel,ArrayList<Integer>>();
    else
      return hashSlotAChannelToSCSIIDList;
    return hashSlotAChannelToSCSIIDList;
  }
  /**
   * Lazy singleton map from channel to its sorted slot-B SCSI IDs.
   */
  private static HashMap<Channel,ArrayList<Integer>> getHashSlotBChannelToSCSIIDList() {
    if(hashSlotBChannelToSCSIIDList==null)
      hashSlotBChannelToSCSIIDList= new HashMap<Channel,ArrayList<Integer>>();
    else
      return hashSlotBChannelToSCSIIDList;
    return hashSlotBChannelToSCSIIDList;
  }

  /**
   * Lazy singleton map from channel to its LUN numbers.
   */
  private static HashMap<Channel,ArrayList<Integer>> getHashChannelToLunList() {
    if(hashChannelToLunList==null)
      hashChannelToLunList= new HashMap<Channel,ArrayList<Integer>>();
    else
      return hashChannelToLunList;
    return hashChannelToLunList;
  }
  /**
   * A channel is master of its iSCSI group when it belongs to a group (index 0 or more) and no
   * channel in that group has a lower physical number. For example, with grouped channels 2 and 5,
   * channel 2 gives true and channel 5 gives false. Ungrouped or unknown channels give false.
   */
  public static boolean isChlMcsGrpMaster(Device dev, int physicalChannelNumber) {
    Channel groupHost = null;
    Channel[] chl = dev.getHostChannel();
    for (int i=0; i<chl.length; i++) {
      if (chl[i].getPhysicalChannelNumber()==physicalChannelNumber) {
        if (chl[i].getIscsiGroupIdx() >= 0) {
          groupHost = chl[i];
          break;
        }
      }
    }
    if (null != groupHost) {
      for (int i=0; i<chl.length; i++) {
        if (chl[i].getIscsiGroupIdx() == groupHost.getIscsiGroupIdx() && ((chl[i].getPhysicalChannelNumber() < physicalChannelNumber ))) {
          return false;
        }
      }
    } else {
      return false;
    }
    return true;
  }
  /**
   * Registers each MapEntry as a LUN filter bound to the BAT's uid. isSupportNewFilter selects the
   * variants that also pass actualLun, and isWildCard chooses between the plain call and the _mask
   * call. A failure on one entry is printed, and the remaining entries are still applied.
   */
  public static void mapSetProcess(Device device, BAT bat, ArrayList<MapEntry> mapResult) {
      Tool.printDebugMsg("mapSetProcess "+bat);
      Iterator iterator = mapResult.iterator();
      while(iterator.hasNext()) {
        try{
        MapEntry me = (MapEntry)iterator.next();
        System.out.println(me.toString());
        if (device.isSupportNewFilter) {
          if (me.isWildCard) {
            device.addSnapshotLunFilterNew(me.channel, me.scsiID, me.lun, me.actualLun, me.filterType, me.accessMode , bat.getBATUid(),
              me.IDMask, me.hostID, me.strName, me.priority);
          } else {
            device.addSnapshotLunFilter_maskNew(me.channel, me.scsiID, me.lun, me.actualLun, me.filterType, me.accessMode , bat.getBATUid(),
              me.IDMask, me.hostID, me.strName, me.priority);
          }
        } else {
          if (me.isWildCard) {
            device.addSnapshotLunFilter(me.channel, me.scsiID, me.lun, me.filterType, me.accessMode , bat.getBATUid(),
              me.IDMask, me.hostID, me.strName, me.priority);
          } else {
            device.addSnapshotLunFilter_mask(me.channel, me.scsiID, me.lun, me.filterType, me.accessMode , bat.getBATUid(),
              me.IDMask, me.hostID, me.strName, me.priority);
          }
        }
        }catch(Exception e){
          e.printStackTrace();
          
        }
      }
  }
  /**
   * Slot A takes its IDs from pscsiid only, sorted ascending; for example, values 3, 0, 1 give [0,
   * 1, 3].
   */
  public static ArrayList<Integer> getScsiIdListForSlotA(Channel ctemChl) {
    ArrayList list = new ArrayList();
    SCSIID[] p = new SCSIID[ctemChl.pscsiid.size()];
    SCSIID[] s = new SCSIID[ctemChl.sscsiid.size()];
    ctemChl.pscsiid.values().toArray(p);
    ctemChl.sscsiid.values().toArray(s);
    int[] tTarget = new int[p.length];
    for (int i = 0; i < p.length; i++) {
      tTarget[i] = p[i].scsiid;
    }
    Arrays.sort(tTarget);
    for (int i = 0; i < tTarget.length; i++) {
      list.add(tTarget[i]);
    }
    return list;
  }
  /**
   * Slot B takes its IDs from sscsiid only, sorted ascending.
   */
  public static ArrayList<Integer> getScsiIdListForSlotB(Channel ctemChl) {
    ArrayList list = new ArrayList();
    SCSIID[] p = new SCSIID[ctemChl.pscsiid.size()];
    SCSIID[] s = new SCSIID[ctemChl.sscsiid.size()];
    ctemChl.pscsiid.values().toArray(p);
    ctemChl.sscsiid.values().toArray(s);
    int[] tTarget = new int[s.length];
    for (int i = 0; i < s.length; i++) {
      tTarget[i] = s[i].scsiid;
    }
    Arrays.sort(tTarget);
    for (int i = 0; i < tTarget.length; i++) {
      list.add(tTarget[i]);
    }
    return list;
  }
  /**
   * Lists the LUNs 0 to getMaxSupportLun()-1; a maximum of 4 gives [0,1,2,3], and a maximum of 0
   * or less gives an empty list.
   */
  public static ArrayList<Integer> getLunListForChannel(Channel channel) {
    int start=0,end=0;
    ArrayList lunList = new ArrayList();
    start=0;
    end=channel.getMaxSupportLun()-1;
    for(int i=start;i<=end;i++) {
      lunList.add(new Integer(i));
    }
    return lunList;
  }
  
  /**
   * Rebuilds the static caches for one device. It indexes host channels by physical number and
   * walks the numbers upward from 0 until every channel is handled. It skips channels with no SCSI
   * IDs, group members that are not the master, and iSCSI channels on mixed devices.
   */
  private static void reInitChannelLunID(Device currDevice ) {
    HashMap<Integer, Channel> m= new HashMap<Integer, Channel>();
    Channel[] hostChannel= currDevice.getHostChannel();
    for(int i=0;i< hostChannel.length; i++){
      m.put(hostChannel[i].getPhysicalChannelNumber(), hostChannel[i]);
    }
    boolean b1=false,b2=false;
    Channel chl= null;
    b1= currDevice.isFibreSCSISAS();
    b2= currDevice.isISCSI();
    // b1 ends up true only when the device is both Fibre/SCSI/SAS and iSCSI; only then are iSCSI
    // channels left out.
    b1= b1&&b2;
    // csize counts channels not yet handled. A missing number only advances the counter: with
    // channels 0 and 2, number 0 leaves csize at 1, number 1 is skipped, and number 2 brings csize
    // to 0 and ends the loop.
    int csize= m.size();
    int ichlCnt= 0;
    
    // Clears the caches first, so entries from a previously processed device do not survive.
    getMapChannels().clear();
    getHashSlotAChannelToSCSIIDList().clear();
    getHashSlotBChannelToSCSIIDList().clear();
    getHashChannelToLunList().clear();
    
    while(csize>0) {
      chl= (Channel)m.get(new Integer(ichlCnt));
      if(chl==null) {
        ichlCnt++;
        
        continue;
      }
      if (chl.pscsiid.isEmpty() && chl.sscsiid.isEmpty()) {
        ichlCnt++;
        csize--;
        continue;
      }
      if (chl.getIscsiGroupIdx() >= 0 && !isChlMcsGrpMaster(currDevice, chl.getPhysicalChannelNumber())) {
        ichlCnt++;
        csize--;
        continue;
      }
      if (b1) {
        if (currDevice.isPhysicalChannelNumISCSI(chl.getPhysicalChannelNumber())) {
          ichlCnt++;
          csize--;
          continue;
        }
      }
      csize--;
      ichlCnt++;
      // Channels are added in ascending physical number, and that order is kept in the list.
      getMapChannels().add(chl);
        getHashSlotAChannelToSCSIIDList().put(chl, getScsiIdListForSlotA(chl));
        getHashSlotBChannelToSCSIIDList().put(chl, getScsiIdListForSlotB(chl));
        getHashChannelToLunList().put(chl, getLunListForChannel(chl));
    }
  }
}
