package veltevan;

import autoraidclass.AgentException;
import autoraidclass.Device;
import autoraidclass.EIException;
import autoraidclass.data.IscsiIQN;
import autoraidclass.data.LunPackage;
import autoraidclass.data.ScheduleDescriptor;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Observer;
import java.util.Vector;
import javax.swing.table.DefaultTableModel;
import veltevan.job.JobCreater;
import veltevan.statistics.StatisticsTableModel;

import tool.Tool;

/**
 * Front end for one controller. realDevice may be null; addMediaScanSchedule then keeps the
 * schedule locally, getScheduledTaskSeqNumber returns -1, and setPowerSaving, initTasks and
 * initPowerSavingTaskParameter do nothing.
 */
public class DummyDevice implements Observer, JobCreater, SetTextCall {
    public Device realDevice;
    MainFrame mainFrame = null;

    public ArrayList WNs = new ArrayList();
    public ArrayList IQNs = new ArrayList();
    public DummyParameter ctlrParameter = null;
    public DummyJobPool JobPool = null;

    public HashMap tasks = new HashMap();
    public int taskMaxCount = 0;
    public int taskSeqNum = 0;

    public Vector tabmodLdsColumn, tabmodLvsColumn, tabmodVLvsColumn;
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

    public Vector colTaskList = new Vector();
    public Vector colSAS = new Vector();
    public Vector colMediaExtent = new Vector();
    public Vector colSMS = new Vector();
    public Vector colDestSMS = new Vector();
    public Vector colCopySMS = new Vector();
    public Vector colSMP = new Vector();
    public Vector colRemoteDisk = new Vector();
    public Vector colRemoteExtentID = new Vector();

    public Vector tmodStatisticsColumn = new Vector();
    public StatisticsTableModel tmodStatistics = new StatisticsTableModel();

    public boolean supportTaskSchedule = true;

    public Vector iscsiDiscoveryList = null;
    
    /**
     * Rebuilds every table header from the localized properties, so it can run again after the
     * language changes. tabmodLdsColumn, tabmodLvsColumn, tabmodVLvsColumn, mainFrame and JobPool
     * must be set before the first call, because they are not created here.
     */
    public void setText () {

        // Each header vector is cleared before it is filled, so a repeated call replaces the
        // labels instead of appending a second set.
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
        // The deleted-LD table shares the LD header vector, so a later change to tabmodLdsColumn
        // affects both tables.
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
        // The two blank leading columns keep the labelled columns at the same indexes as the row
        // data.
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
        // The volume-mirror table reuses the SMP header vector, so both tables always have the
        // same columns.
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


    /**
     * Builds a new vector on each call. setText does not refresh it, so a caller must fetch it
     * again after a language change.
     */
    public Vector getColBAS () {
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

    /**
     * realDevice must not be null here, unlike in most other methods.
     */
    public boolean supportIscsiIQN(){
        return realDevice.supportIscsiIQN();
    }

    /**
     * Reloads the task list from the controller. Without a device, the old tasks and rows are left
     * unchanged.
     */
    public void initTasks () {
        if (realDevice != null) {
            Vector scheduledTasks;
            int[] arr = null;
            this.tasks.clear();
            // Rows are removed from the last index down, so each removal does not shift the rows
            // still to be removed.
            for (int i = this.tmodTaskList.getRowCount() - 1; i >= 0; --i) {
                this.tmodTaskList.removeRow(i);
            }
            try {
                arr = this.realDevice.getScheduleValueList(0);// here can return not support
                // Only the first value of the schedule list is used, as the maximum task count.
                this.taskMaxCount = arr[0];

                scheduledTasks = this.realDevice.getScheduledTaskList();
                // The first element of the task list is the sequence number, and the schedule
                // descriptors follow it, so the loop starts at index 1.
                this.taskSeqNum = (Integer)scheduledTasks.get(0);
                for (int i = 1; i < scheduledTasks.size(); ++i) {
                    // The descriptor is not kept here. Its constructor receives this device.
                    new DummyScheduleDescriptor(this.mainFrame, this, (ScheduleDescriptor)scheduledTasks.get(i));
                }
            }
            catch (AgentException e) {
                Tool.printDebugMsg(e);
                e.printStackTrace();
            }
            catch (EIException e) {
                // Nothing in this class sets this back to true, so after one EIException the
                // device is treated as having no task scheduling.
                supportTaskSchedule = false;
            }


        }
    }

    /**
     * Synchronized so that two callers cannot run the controller's initialization at the same
     * time. Errors are only printed.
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


    /**
     * startTime is in milliseconds. targetArray and the other scan options are passed through
     * unchanged.
     */
    public void addMediaScanSchedule(MainFrame owner,
            int trigType, boolean enable, Date startTime, int period,
            boolean scanRepairOption, int scanPriority, int parityFlag, int[] targetArray) throws AgentException, EIException {
      if(this.realDevice != null) {
        // ts is reassigned inside the argument list. The controller receives the start time minus
        // the controller time offset, for example 10,000 - 2,000 = 8,000. ctlrParameter must be
        // non-null on this path.
        long ts = startTime.getTime();
            // shift the start time by the controller's time offset
            this.realDevice.setMediaScanSchedule(this.taskSeqNum, trigType, enable,
                ts = ts - this.ctlrParameter.controllerParam.getCtlrTimeOffset(),
                period, scanRepairOption, scanPriority, parityFlag, targetArray);
        } else {
            // scanRepairOption is stored inverted: true becomes 0 and false becomes 1.
            DummyScheduleMediaScan content = new DummyScheduleMediaScan(owner,
                    scanRepairOption ? 0 : 1, scanPriority, parityFlag, targetArray);
            // The local descriptor stores the start time in whole seconds. For example, 90,500 ms
            // becomes 90, and the remainder is dropped.
            new DummyScheduleDescriptor(owner, this, trigType, parityFlag, startTime.getTime()/1000, period, "MediaScan", content);
        }
        // Reloads the list so the new schedule appears. With no device, initTasks returns without
        // doing anything.
        this.initTasks();
    }

    /**
     * -1 means there is no device to ask.
     */
    public int getScheduledTaskSeqNumber () throws AgentException, EIException {
        if (realDevice != null) {
            return realDevice.getScheduledTaskSeqNumber();
        } else {
            return -1;
        }
    }

    public void setPowerSaving (MainFrame owner, int mode, int timeout, int forceTime, int recoveryConfig, int[] idxArray) throws AgentException, EIException {
        if (realDevice != null) {
            this.realDevice.setPowerSaving(mode, timeout, forceTime, recoveryConfig, idxArray);
        }
    }

    /**
     * Requires a non-null realDevice. The IQN table rows are cleared but not refilled here.
     */
    private void initIscsiIQN() throws AgentException, EIException {
        IQNs.clear();
        for (int i = this.tabmodIscsiInit.getRowCount() - 1; i >= 0; --i) {
            this.tabmodIscsiInit.removeRow(i);
        }
        // The return value is not used. The IQN objects are read afterwards from dataManager, so
        // this call must come first.
        this.realDevice.getAllISCSIHostAttribute();

        initIscsiDiscoveryList();
        
        ArrayList list = this.realDevice.dataManager.getEIObjects(30);
        for (int i = 0; i < list.size(); ++i) {
            IscsiIQN iscsiIQN = (IscsiIQN)list.get(i);
            // Every entry of the list is cast to IscsiIQN. Any other element type throws
            // ClassCastException.
            DummyIscsiIQN dIscsiIQN = new DummyIscsiIQN(this, iscsiIQN);
            IQNs.add(dIscsiIQN);
        }
    }
    
    public void initIscsiDiscoveryList() throws AgentException, EIException {
        iscsiDiscoveryList = realDevice.getCurrentDiscoveryList();
    }

    /**
     * Replaces WNs with one entry per host LUN package. If getHostLun throws, WNs stays empty.
     */
    public void initWWNLabel () throws AgentException, EIException {
        this.WNs.clear();
        // The unchecked cast only fails at the element level. A non-LunPackage element throws
        // ClassCastException in the middle of the loop.
        for (LunPackage lp : (Vector<LunPackage>)this.realDevice.getHostLun(255, 0, 255)) {
            DummyWWName dWWName = new DummyWWName(lp.getName(), lp.getHostId());
            WNs.add(dWWName);
        }
    }


}
