/*
 * Wraps a device-side SMP object for the GUI's snapshot and mirror tables. Creation asks the
 * device to build the SMP, and the constructor then polls until a create time is reported. After
 * that it registers the wrapper in the device's SMPs map and writes rows into two table models.
 * initModels keeps those rows matched to current SMP data by the ID string in column 3, and
 * getRealSMP refetches the SMP from its device on each call so the getters see fresh values. delMe
 * issues the delete and polls until a refresh throws, treating that exception as the end of
 * deletion.
 */
package veltevan;

import autoraidclass.AgentException;
import autoraidclass.EIException;
import autoraidclass.dataService.SMP;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import ndmp.data.Rule;
import ndmp.data.Schedule;

import veltevan.tool.ToolLib;

public class DummySMP {

  DummyDevice dummyDevice;
  /**
   * When true, update returns at once without asking the device to refresh the SMP or touching the
   * tables.
   */
  boolean dummyMode;
  public SMP realSMP;
  /**
   * Set to true only inside delMe's exception handler, after deletion polling has ended.
   */
  public boolean deleting = false;
  
  public static final int TYPE_OP_SPLIT_OFF = 1;
  public static final int TYPE_OP_SYNC_SPLIT_OFF = 2;

  public static final int STATUS_OK = 0;
  public static final int STATUS_SRC_SMS_TOO_LARGE = 1;
  public static final int STATUS_ROLLBACK_IN_PROGRESS = 2;

  /**
   * Used by getStatusString to format a schedule start time; Locale.ENGLISH keeps day and month
   * names in English whatever the default locale is.
   */
  SimpleDateFormat DATE_FMT
          = new SimpleDateFormat("EEE, MMM dd HH:mm:ss yyyy", Locale.ENGLISH);

  // Create
  public static DummySMP create(Object source, DummySMS ds, DummyDevice dummyDevice) 
          throws AgentException, EIException, Exception {
    // Stays -1 when source is neither a DummySMS nor a DummyBAT, and that -1 is passed on
    // unchanged as the source uid.
    long vcUid = -1;
    if (source instanceof DummySMS) {
      vcUid = ((DummySMS) source).getRealSMS().getSMSUid();
    } else if (source instanceof DummyBAT) {
      vcUid = ((DummyBAT) source).getRealBAT().getBATUid();
    }
    // The new SMP links the source uid to the destination SMS uid taken from ds.
    SMP nSMP      = dummyDevice.realDevice.createAndGetSMP(vcUid, ds.getRealSMS().getSMSUid());
    DummySMP dSMP = new DummySMP(dummyDevice, nSMP);
    // Runs only after the constructor has finished polling, so the destination SMS is refreshed
    // once the SMP exists.
    ds.update();
    return dSMP;
  }

  /**
   * Constructor
   */
  public DummySMP(DummyDevice d, SMP agent) throws AgentException, EIException {
    dummyDevice = d;
    setRealSMP(agent);
    // wait until snapshot creation completes
    int percent = 0;
    // A create time of -1 means creation is unfinished. Each pass refreshes the SMP via updateSMP,
    // and getRealSMP refetches it, so the loop ends once the device reports a real time.
    while (getRealSMP().getCreateTime() == -1) {
      percent = getRealSMP().getCompletePercentage();
      dummyDevice.mainFrame.m_freezeDlg.setMsg(dummyDevice.mainFrame.getProperty("operateSnapShot_creatingSMP") +" ("+percent+"%)");
      try {
        // query again after half second
        Thread.sleep(1000 * 1 / 2);
      } catch (InterruptedException ex) {
        ex.printStackTrace();
      }
      System.out.println("polling smp creation ...");
      dummyDevice.realDevice.updateSMP(agent,false);
    }
    // percent stays 0 if the loop never ran or only ever read 0, and then no 100% message is
    // shown.
    if (percent!=0)
      dummyDevice.mainFrame.m_freezeDlg.setMsg(dummyDevice.mainFrame.getProperty("operateSnapShot_creatingSMP") +" (100%)");
    initModels();
    // Keyed by the uid in hex, so uid 255 is stored under "ff".
    dummyDevice.SMPs.put(Long.toHexString(getRealSMP().getSMPUid()), this);
  }

  /** initialize the tab table model */
  public void initModels() {
    // Declared outside the loops so its final value tells whether a match was found: a break
    // leaves row below the row count, and no match leaves it equal to the count.
    int row;
    Vector v;

    // SMP TABLE MODEL
    for (row = 0; row < dummyDevice.tabmodSMP.getRowCount(); row++)
      if (((String) dummyDevice.tabmodSMP.getValueAt(row, 3)).equals(getRealSMP().getSMPIdString())) {
        // replace row with current data
        dummyDevice.tabmodSMP.setValueAt(this, row, 1);
        // Column 0 is left as it is on replace; columns 1 to 9 are rewritten in the same layout
        // the insert path builds.
        dummyDevice.tabmodSMP.setValueAt(new Color(0, 0, 255), row, 2);
        dummyDevice.tabmodSMP.setValueAt(getRealSMP().getSrcSMSIdString(), row, 4);
        dummyDevice.tabmodSMP.setValueAt(getRealSMP().getDstSMSIdString(), row, 5);
        dummyDevice.tabmodSMP.setValueAt(getRealSMP().getCreateTime(), row, 6);
        dummyDevice.tabmodSMP.setValueAt(getRealSMP().getSplitTime(), row, 7);
        dummyDevice.tabmodSMP.setValueAt(getRealSMP().getSyncCommenceTime(), row, 8);
        dummyDevice.tabmodSMP.setValueAt(getRealSMP().getSyncCompleteTime(), row, 9);
        break;
      }
    // Reached only when no row's column 3 matched this SMP's ID string.
    if (row == dummyDevice.tabmodSMP.getRowCount()) {
      // insert a new row
      v = new Vector();
      v.addElement(this);
      v.addElement(this);
      v.addElement(new Color(0, 0, 255));
      v.addElement(getRealSMP().getSMPIdString());
      v.addElement(getRealSMP().getSrcSMSIdString());
      v.addElement(getRealSMP().getDstSMSIdString());
      v.addElement(getRealSMP().getCreateTime());
      v.addElement(getRealSMP().getSplitTime());
      v.addElement(getRealSMP().getSyncCommenceTime());
      v.addElement(getRealSMP().getSyncCompleteTime());
      // row equals the row count here, so the new row is appended at the end.
      dummyDevice.tabmodSMP.insertRow(row, v);
    }
    // VOL MIRROR TABLE MODEL
    for (row = 0; row < dummyDevice.tabmodVolMirror.getRowCount(); row++)
      if (((String) dummyDevice.tabmodVolMirror.getValueAt(row, 3)).equals(getRealSMP().getSMPIdString())) {
        // A mirror row is kept only when update tracking is not disabled, both source and
        // destination SMS exist, and no volume-copy schedule is attached. Otherwise the matching
        // row is removed and the scan continues.
        if (!getRealSMP().disableUpdateTracking() &&
                getRealSMP().getDestSMS() != null &&
                getRealSMP().getSrcSMS() != null &&
                !ToolLib.hasVolCopySchedule(dummyDevice.mainFrame, getRealSMP())) {
          // replace row with current data
          dummyDevice.tabmodVolMirror.setValueAt(this, row, 1);
          dummyDevice.tabmodVolMirror.setValueAt(new Color(0, 0, 255), row, 2);
          dummyDevice.tabmodVolMirror.setValueAt(getRealSMP().getSrcSMSIdString(), row, 4);
          dummyDevice.tabmodVolMirror.setValueAt(getRealSMP().getDstSMSIdString(), row, 5);
          dummyDevice.tabmodVolMirror.setValueAt(getRealSMP().getCreateTime(), row, 6);
          dummyDevice.tabmodVolMirror.setValueAt(getRealSMP().getSplitTime(), row, 7);
          dummyDevice.tabmodVolMirror.setValueAt(getRealSMP().getSyncCommenceTime(), row, 8);
          dummyDevice.tabmodVolMirror.setValueAt(getRealSMP().getSyncCompleteTime(), row, 9);
          break;
        } else
          dummyDevice.tabmodVolMirror.removeRow(row);
      }
    // The same condition is checked again, so a row removed above is not inserted back.
    if (row == dummyDevice.tabmodVolMirror.getRowCount()) {
      if (!getRealSMP().disableUpdateTracking() &&
              getRealSMP().getDestSMS() != null &&
              getRealSMP().getSrcSMS() != null &&
              !ToolLib.hasVolCopySchedule(dummyDevice.mainFrame, getRealSMP())) {
        // insert a new row
        v = new Vector();
        v.addElement(this);
        v.addElement(this);
        v.addElement(new Color(0, 0, 255));
        v.addElement(getRealSMP().getSMPIdString());
        v.addElement(getRealSMP().getSrcSMSIdString());
        v.addElement(getRealSMP().getDstSMSIdString());
        v.addElement(getRealSMP().getCreateTime());
        v.addElement(getRealSMP().getSplitTime());
        v.addElement(getRealSMP().getSyncCommenceTime());
        v.addElement(getRealSMP().getSyncCompleteTime());
        dummyDevice.tabmodVolMirror.insertRow(row, v);
      }
    }
  }

  /** update the tab table model */
  public DummySMP update() throws AgentException, EIException, Exception {
    // Skips refreshEIObjectData, so the tables keep their previous values.
    if (dummyMode) {
      return this;
    }
    ((SMP) getRealSMP()).device.refreshEIObjectData(getRealSMP());
    // update components
    initModels();
    return this;
  }

  /** Delete the SMP */
  public void delMe(boolean isConfirm) throws AgentException, EIException {
    if (isConfirm) {
      dummyDevice.mainFrame.m_freezeDlg.setMsg(dummyDevice.mainFrame.getProperty("operateSnapShot_deletingSMPWithID").
              replaceAll("#VPID#", getRealSMP().getSMPIdString()) + " (0%)");
    }
    // Issues the delete, then the loop below waits for the SMP to disappear.
    getRealSMP().delMe();
    // polling only ends when an exception is thrown
    try {
      // There is no normal exit: the loop ends only when something inside it throws, typically
      // updateSMP once the SMP no longer exists.
      while (true) {
        try {
          Thread.sleep(1000 * 1 / 2);
        } catch (InterruptedException ex) {
          ex.printStackTrace();
        }
        dummyDevice.realDevice.updateSMP(getRealSMP(),false);
        // The progress message is shown only when confirming and the create time reads 0 or -1.
        // Any other create time, or isConfirm false, just polls again.
        if (getRealSMP().getCreateTime() != 0 && getRealSMP().getCreateTime() != -1 || !isConfirm) {
          continue;
        }
        dummyDevice.mainFrame.m_freezeDlg.setMsg(dummyDevice.mainFrame.getProperty("operateSnapShot_deletingSMPWithID").
                replaceAll("#VPID#", getRealSMP().getSMPIdString()) + " (" + getRealSMP().getCompletePercentage() + "%)");
      }
    } catch (Exception ex) {
      // Every exception is treated as completion: a 100% message if confirming, refreshing of the
      // enabled panes, hiding the freeze dialog, and setting deleting.
      ex.printStackTrace();
      if (isConfirm) {
        dummyDevice.mainFrame.m_freezeDlg.setMsg(dummyDevice.mainFrame.getProperty("operateSnapShot_deletingSMPWithID").
                replaceAll("#VPID#", getRealSMP().getSMPIdString()) + " (100%)");
      }

      // update the related tables
      if (dummyDevice.mainFrame.enableMixVCVMPane) {
        dummyDevice.mainFrame.volumeCopyMirrorPane.refresh();
      }
      if (dummyDevice.realDevice.supportMediaExtentAccess) {
        dummyDevice.mainFrame.remoteReplicationPane.refresh();
      }

      dummyDevice.mainFrame.m_freezeDlg.setVisible(false);
      deleting = true;
    }
  }

  // Start Sync
  public void startSync(boolean resync) throws AgentException, EIException {
    getRealSMP().startSync(resync);
  }

  // reSync
  public void reSync() throws AgentException, EIException {
    getRealSMP().reSync();
  }

  /** Return the Source SMS; return NULL if source SMS has been deleted */
  public DummySMS getSrcSMS() {
    // Looks up the wrapper by uid, so the result depends on what the device's SMS registry still
    // holds.
    return dummyDevice.getSMS(getRealSMP().getSrcSMSUid());
  }

  /** Return the Destination SMS; return NULL if dest SMS has been deleted */
  public DummySMS getDestSMS() {
    return dummyDevice.getSMS(getRealSMP().getDstSMSUid());
  }

  // do schedule relationship exist?
  public boolean isScheduledVolMirror() {
    // Yields true only with an async schedule, no sync in progress, paused or complete, and a
    // volume that is not split.
    boolean result = ToolLib.hasAsyncSchedule(dummyDevice.mainFrame, getRealSMP());
    boolean isInit = (getRealSMP().syncIsInProgress() || 
            getRealSMP().syncIsPaused() || 
            getRealSMP().syncComplete());
    return result && (!isInit)&&(!getRealSMP().isVolSplit());
  }
  
  // do schedule relationship exist?
  public boolean isScheduledVolCopy() {
    // Same test as isScheduledVolMirror but against the volume-copy schedule, and without the
    // split check.
    boolean result = ToolLib.hasVolCopySchedule(dummyDevice.mainFrame, getRealSMP());
    boolean isInit = (getRealSMP().syncIsInProgress() || 
            getRealSMP().syncIsPaused() || 
            getRealSMP().syncComplete());
    return result && (!isInit);
  }

  // Snapshot status flags
  public boolean notInit() {
    // True only when none of the four state flags is set; a split-only SMP therefore counts as
    // initialised.
    return !(getRealSMP().syncComplete() || getRealSMP().syncIsInProgress() ||
            getRealSMP().syncIsPaused() || getRealSMP().isVolSplit());
  }

  /** Return the status string of the snapshot */
  public String getStatusString() {
    String str = "";

    DummySMS ds = null;
    Schedule schedule = null;

    if (schedule != null && ToolLib.hasVolCopySchedule(dummyDevice.mainFrame, getRealSMP())) {
      Rule rule = (Rule) (schedule.rules.get(0));
      str = dummyDevice.mainFrame.getProperty("SplitMirror_SMPTable_StartOn") + ": "
              + DATE_FMT.format(
              new Date(rule.on_time)).toString();
    } else if (notInit())
      str = dummyDevice.mainFrame.getProperty("SplitMirror_SMPTable_StatusNotInit");
    else {
      // Treated as a volume copy when the destination SMS is found and update tracking is
      // disabled.
      if ((ds = getDestSMS()) != null && getRealSMP().disableUpdateTracking()) {
        // volume copy status
        if (getRealSMP().syncIsInProgress())
          str = dummyDevice.mainFrame.getProperty("SplitMirror_SMPTable_Copying");
        else if (getRealSMP().syncIsPaused())
          str = dummyDevice.mainFrame.getProperty("SplitMirror_SMPTable_Pause");
        // A separate if, so a complete flag overrides the copying or paused text set just above.
        if (getRealSMP().syncComplete())
          str = dummyDevice.mainFrame.getProperty("SplitMirror_SMPTable_CopyCompleted");

      } else {
        // get snapshot mirror status
        if (getRealSMP().syncComplete()) {
          str = dummyDevice.mainFrame.getProperty("SplitMirror_SMPTable_Mirror");
        } else if (getRealSMP().syncIsInProgress()) {
          str = dummyDevice.mainFrame.getProperty("SplitMirror_SMPTable_Syncing");
        } else if (getRealSMP().syncIsPaused()) {
          str = dummyDevice.mainFrame.getProperty("SplitMirror_SMPTable_Pause");
        }
        // The split text is appended to any mirror state, for example the mirror text followed by
        // ", " and the split text. With no sync flag set, str is empty and the result starts with
        // ", ".
        if (getRealSMP().isVolSplit()) {
          String property = dummyDevice.mainFrame.getProperty("SplitMirror_SMPTable_Split");
          str += ", " + property;
        }
      }
    }
    return str;
  }

  public void setRealSMP(SMP realSMP) {
    this.realSMP = realSMP;
  }

  public SMP getRealSMP() {
    SMP freshData = null;
    try {
      // Fetches the current SMP by uid from the stored object's device. Any exception is ignored
      // here.
      freshData = ((SMP) realSMP).device.getSMPObject(realSMP.getSMPUid());
    } catch (Exception ex) {
    }
    // Falls back to the stored object when the lookup failed or returned null. The field itself is
    // never replaced by the fresh copy.
    return freshData != null ? freshData : realSMP;
  }
}
