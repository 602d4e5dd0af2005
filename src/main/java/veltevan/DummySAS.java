/*
 * Wraps one snapshot SAS object from the storage agent and keeps the device's shared registries
 * and Swing table and list models in step with it. Construction waits for an online SAS to finish
 * being created, then gathers its media extents, fills the models, and registers the wrapper in
 * dummyDevice.SASs by SAS uid. Most queries work by scanning the device's maps (SASMEs, LDs, LVs,
 * BASs, BATs, SMSs) for entries whose uid or id string matches this SAS. Deletion and refresh go
 * to the agent-side SAS first and then patch the device models. getRealSAS re-fetches the agent
 * object on each call, so reads see the device's current copy.
 */
package veltevan;

import autoraidclass.AgentException;
import autoraidclass.EIException;
import autoraidclass.dataService.SAS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListModel;

import veltevan.snapshot.SnapshotComparator;

import tool.Tool;

public class DummySAS
{
    /**
     * Shared device holding the maps and models this class reads and edits; every lookup and model
     * update goes through it.
     */
    DummyDevice dummyDevice;
    /**
     * Extents on this SAS that are not being deleted, rebuilt by initBelongMediaExtent; the LD/LV
     * membership queries all read it, so they are empty until mapping has run.
     */
    ArrayList belongMediaExtents = new ArrayList();
    boolean dummyMode;
    /**
     * Set while delMe runs and cleared again if the agent call throws, so other code can skip this
     * SAS during deletion.
     */
    public boolean deleting = false;
    private SAS realSAS;
    // code
    public static final int CODE_ALLOW = 1;
    /**
     * Returned by getCodeOfCanDoOp when a snapshot is requested and the agent reports a fatally
     * failed member LD or LV.
     */
    public static final int CODE_LDLV_FATAL_FAIL = 5;
    public static final int CODE_NO_BAS = 6;
    public static final int CODE_DENY = 255;
    // MODEL
    private DefaultListModel lstmodLd = new DefaultListModel();

    /**
     * Asks the device's agent-side object to create the SAS and first extent, passing the
     * arguments in its own order (sasMeSize, ldId, sasMeIndex, baseOfMediaExtent, sasSize,
     * mediaExtentSize); the constructor then waits for creation and registers the wrapper.
     */
    public static DummySAS create(long sasMeSize, long baseOfMediaExtent, int ldId, int sasMeIndex, long sasSize, 
                                  long mediaExtentSize, DummyDevice dummyDevice) throws AgentException, EIException, Exception
    {
        DummySAS dummySAS = null;
        dummySAS = new DummySAS(dummyDevice,((DummyDevice)dummyDevice).realDevice.createAndGetSAS(sasMeSize, ldId, sasMeIndex, baseOfMediaExtent, sasSize, mediaExtentSize));

        return dummySAS;
    }

    /**
     * Blocks the calling thread while creation runs, updating the freeze dialog with the
     * completion percentage.
     */
    public DummySAS(DummyDevice dummyDevice, SAS sas) throws AgentException, EIException, Exception
    {
        int percentage=0;
        
        this.dummyDevice = dummyDevice;
        this.dummyMode = dummyMode;
        this.setRealSAS(sas);

        if(getRealSAS().isOnline())
        {
            try
            {
                // A state of 0 means creation is still running. The loop polls every 500 ms and
                // ends only when the state leaves 0 or a call throws. An exception from polling is
                // printed and passed on to the caller.
                while(getRealSAS().getCreateDeleteState()==0)
                {
                    // The last polled percentage is kept so the final 100% message appears only if
                    // some progress was seen during the wait.
                    percentage = getRealSAS().getCompletePercentage();
                    dummyDevice.mainFrame.m_freezeDlg.setMsg(dummyDevice.mainFrame.getProperty("operateSnapShot_creatingSAS") + " (" + percentage + "%)");
                    Thread.sleep(500);
                    sas.device.updateSAS(sas,false);
                }
                if(percentage!=0)
                    dummyDevice.mainFrame.m_freezeDlg.setMsg(dummyDevice.mainFrame.getProperty("operateSnapShot_creatingSAS") + " (" + 100 + "%)");
            }
            catch(Exception exc2)
            {
                exc2.printStackTrace();
                // Restores the interrupt flag cleared by Thread.sleep before rethrowing, so
                // callers further up can still see the interruption.
                if(exc2 instanceof InterruptedException)
                    Thread.currentThread().interrupt();
                throw exc2;
            }
        }

        // Reached for an offline SAS and for one whose creation state has left 0; the device then
        // rebuilds its extent wrappers before this SAS collects its own.
        if(!getRealSAS().isOnline() || getRealSAS().getCreateDeleteState()!=0)
            dummyDevice.initDummySAS_ME();

        // mapping must run before initModels: the status column comes from getStatusString, whose
        // member-failure check reads belongMediaExtents.
        mapping();
        initModels();
        // Registered last, so the device map only holds wrappers whose models are already filled.
        dummyDevice.SASs.put(getRealSAS().getSASUid(), this);
    }

    /**
     * True as soon as any LD or LV reached through this SAS's extents reports a fatal failure;
     * with no extents it returns false.
     */
    public boolean isLDLVFail()
    {
        Object objects[] = getBelongLdLvs().toArray();
        boolean bol = false;

        for(int i = 0; i < objects.length; i++)
        {
            if(objects[i] instanceof DummyLD)
            {
                if(((DummyLD)objects[i]).isFatalFail())
                {
                    bol = true;

                    break;
                }
            }
            else if(objects[i] instanceof DummyLV)
                if(((DummyLV)objects[i]).isFatalFail())
                {
                    bol = true;

                    break;
                }
        }

        return bol;
    }

    /**
     * Rebuilds the extent list and the LD list model from the device's extent map, waits until
     * extents carry real geometry, then orders the list.
     */
    public void initBelongMediaExtent() throws Exception
    {
        belongMediaExtents.clear();
        lstmodLd.removeAllElements();

        HashMap map = new HashMap();
        DummySASMediaExtent dummySASMedia=null;

        Iterator i = dummyDevice.SASMEs.values().iterator();
        while(i.hasNext())
        {
            dummySASMedia = (DummySASMediaExtent)i.next();
            if(dummySASMedia.getRealSASMediaExtent().getSASUid()==getRealSAS().getSASUid() && dummySASMedia.deleting==false)
            {
                belongMediaExtents.add(dummySASMedia);
                // The map keys on the LD/LV id string so an LD used by several extents appears
                // only once in lstmodLd.
                if(map.get(dummySASMedia.getRealSASMediaExtent().getLdLvIdString())==null)
                {
                    map.put(dummySASMedia.getRealSASMediaExtent().getLdLvIdString(), dummySASMedia);
                    lstmodLd.addElement(dummyDevice.getLd(dummySASMedia.getRealSASMediaExtent().getLdLvIdString()));
                }
            }
        }

        // Scans all extents on the device, not only this SAS's ones.
        i = dummyDevice.SASMEs.values().iterator();
        while(i.hasNext())
        {
            dummySASMedia = (DummySASMediaExtent)i.next();
            // An extent whose index, base offset and size are all still zero has not been filled
            // in yet; it is polled once a second until one of them is non-zero, with no exit other
            // than an exception from update or sleep.
            while(dummySASMedia.getRealSASMediaExtent().getMediaExtentIndexInSAS()==0 &&
                  dummySASMedia.getRealSASMediaExtent().getLogicalOffsetOfBaseOfMediaExtent()==0 &&
                  dummySASMedia.getRealSASMediaExtent().getMediaExtentSize()==0)
            {
                try
                {
                    Thread.currentThread().sleep(1000);
                    dummySASMedia.update();
                }
                catch(Exception exc)
                {
                    throw exc;
                }
            }
        }

        // The sorted copy is written back into the same ArrayList instance, so callers already
        // holding getBelongMediaExtent's list see the new order.
        SnapshotComparator comp = new SnapshotComparator("sasMeIndex");
        ArrayList tempArray = new ArrayList();
        for(int i2 = 0; i2<belongMediaExtents.size(); i2++)
            tempArray.add(belongMediaExtents.get(i2));
        Collections.sort(tempArray, comp);
        belongMediaExtents.clear();
        belongMediaExtents.addAll(tempArray);
    }

    /**
     * Returns the live list, not a copy; edits by callers change this SAS's membership state.
     */
    public ArrayList getBelongMediaExtent()
    {
        return belongMediaExtents;
    }

    /**
     * Finds the member LD or LV whose id equals index, in the order getBelongLdLvs returns them;
     * returns null when none matches.
     */
    public Object getLdLv(int index)
    {
        Object object = null;
        Object objects[] = getBelongLdLvs().toArray();

        for(int j = 0; j < objects.length; j++)
        {
            if(objects[j] instanceof DummyLD)
            {
                DummyLD dummyLD = (DummyLD)objects[j];
                if(dummyLD.getId() != index)
                    continue;
                object = dummyLD;
                break;
            }
            if(!(objects[j] instanceof DummyLV))
                continue;
            DummyLV dummyLV = (DummyLV)objects[j];
            if(dummyLV.getId() != index)
                continue;
            object = dummyLV;
            break;
        }

        return object;
    }

    /**
     * Case-insensitive: "TAKESNAPSHOT" with a failing member gives 5 (CODE_LDLV_FATAL_FAIL); any
     * other op, or no failure, gives 1 (CODE_ALLOW). The failure check is asked of the agent-side
     * SAS, not of this wrapper.
     */
    public int getCodeOfCanDoOp(String opType)
    {
        if(opType.equalsIgnoreCase("takeSnapshot"))
            if(getRealSAS().isLDLVFail())
                return 5;

        return 1;
    }

    /**
     * LDs come first, then LVs. An LD or LV is added once per matching extent, so one spread over
     * two extents appears twice.
     */
    public ArrayList getBelongLdLvs()
    {
        ArrayList array = new ArrayList();
        Iterator i = dummyDevice.LDs.values().iterator();
        DummyLD dummyLD=null;
        DummyLV dummyLv=null;
        DummySASMediaExtent dummyArray=null;


        // 取得屬於此sas的所有ld
        while(i.hasNext())
        {
            dummyLD = (DummyLD)i.next();
            for(int j = 0; j < belongMediaExtents.size(); j++)
            {
                dummyArray = (DummySASMediaExtent)belongMediaExtents.get(j);
                if(dummyLD.getId()==dummyArray.getRealSASMediaExtent().getLdLvId())
                    array.add(dummyLD);
            }
        }

        // 取得屬於此sas的所有lv
        i = dummyDevice.LVs.values().iterator();
        while(i.hasNext())
        {
            dummyLv = (DummyLV)i.next();
            for(int j = 0; j < belongMediaExtents.size(); j++)
            {
                dummyArray = (DummySASMediaExtent)belongMediaExtents.get(j);
                if(dummyLv.getId()==dummyArray.getRealSASMediaExtent().getLdLvId())
                    array.add(dummyLv);
            }
        }

        return array;
    }

    /**
     * Unlike getBelongLdLvs, the inner loop stops at the first matching extent, so each LD appears
     * at most once and only LDs are returned.
     */
    public ArrayList getBelongLds()
    {
        ArrayList array = new ArrayList();
        Iterator i = dummyDevice.LDs.values().iterator();
        DummyLD dummyLD=null;
        DummySASMediaExtent dummyArray=null;
        boolean exists = false;

        // 取得屬於此sas的所有ld
        while(i.hasNext())
        {
            exists = false;
            dummyLD = (DummyLD)i.next();
            for(int j = 0; j < belongMediaExtents.size(); j++)
            {
                dummyArray = (DummySASMediaExtent)belongMediaExtents.get(j);
                if(dummyLD.getId()==dummyArray.getRealSASMediaExtent().getLdLvId())
                {
                    exists = true;
                    break;
                }
            }
            if(exists)
                array.add(dummyLD);
        }

        return array;
    }

    /**
     * Creates one more extent on this SAS, then re-runs mapping so belongMediaExtents and lstmodLd
     * include it.
     */
    public void setExtend(int ldId, int sasMeIndex, long baseOfMediaExtent, long mediaExtentSize) throws Exception
    {
        try
        {
            // Failures are printed and passed on to the caller.
            DummySASMediaExtent.create(this, ldId, sasMeIndex, baseOfMediaExtent, mediaExtentSize,dummyDevice);
            mapping();
        }
        catch(Exception exc2)
        {
            exc2.printStackTrace();
            throw exc2;
        }
    }

    /**
     * Deletes the SAS through the agent, then removes its rows from the device tables and list and
     * marks its extents as deleting.
     */
    public void delMe() throws AgentException, EIException
    {
        DummySASMediaExtent dummySASMedia = null;
        dummyDevice.mainFrame.m_freezeDlg.setMsg(dummyDevice.mainFrame.getProperty("operateSnapShot_deletingSAS"));
        // Raised before the agent call and lowered only on its two checked exceptions; on success
        // it stays set for the life of this wrapper.
        deleting = true;
        try
        {
            getRealSAS().delMe();
        }
        catch(AgentException e)
        {
            deleting = false;
            throw e;
        }
        catch(EIException ee)
        {
            deleting = false;
            throw ee;
        }
        
        // Update tabmodSAS
        for(int i = 0; i < dummyDevice.tabmodSAS.getRowCount(); i++)
            if(((String)dummyDevice.tabmodSAS.getValueAt(i, 2)).equals(getRealSAS().getSASIdString()))
            {
                dummyDevice.tabmodSAS.removeRow(i);
                break;
            }

        // Update tabmodVLvs
        for(int i = 0; i < dummyDevice.tabmodVLvs.getRowCount(); i++)
            if(((String)dummyDevice.tabmodVLvs.getValueAt(i, 2)).equals(getRealSAS().getSASIdString()))
            {
                dummyDevice.tabmodVLvs.removeRow(i);
                break;
            }
        
        // Update lstmodVLV
        Enumeration iterator = dummyDevice.lstmodVLv.elements();
        DummySAS tempSAS=null, dummySAS=null;
        while(iterator.hasMoreElements())
        {
            tempSAS = (DummySAS)iterator.nextElement();
            if(tempSAS!=null)
            {
                if(tempSAS.getRealSAS().getSASIdString().equals(getRealSAS().getSASIdString()))
                {
                    dummySAS = tempSAS;
                    break;
                }
            }
        }
        dummyDevice.lstmodVLv.removeElement(dummySAS);
        
        // update belongMediaExtents
        for(int i=0; i<belongMediaExtents.size(); i++)
        {
            // Flagging each extent as deleting makes initBelongMediaExtent on any SAS skip it from
            // now on, even before the device drops it.
            dummySASMedia = (DummySASMediaExtent)belongMediaExtents.get(i);
            dummySASMedia.deleting=true;
        }
        belongMediaExtents.clear();

        // update dummyDevice.tabmodMediaExtent
        for(int i=dummyDevice.tabmodMediaExtent.getRowCount()-1; i>=0; i--)
            if(dummyDevice.tabmodMediaExtent.getValueAt(i,1).equals(getRealSAS().getSASUid()))
            {
                dummyDevice.tabmodMediaExtent.removeRow(i);
            }
    }

    /**
     * Gives the same answer as isLDLVFail: true as soon as any member LD or LV reports a fatal
     * failure.
     */
    public boolean isMemberFailure()
    {
        Object objects[] = getBelongLdLvs().toArray();
        boolean bol = false;

        for(int i = 0; i < objects.length; i++)
        {
            if(objects[i] instanceof DummyLD)
            {
                if(((DummyLD)objects[i]).isFatalFail())
                {
                    bol = true;

                    break;
                }
            }
            else if(objects[i] instanceof DummyLV)
                if(((DummyLV)objects[i]).isFatalFail())
                {
                    bol = true;

                    break;
                }
        }

        return bol;
    }

    /**
     * SMS entries are matched on SAS uid and skipped while they are being deleted.
     */
    public ArrayList getBelongSMS()
    {
        ArrayList array = new ArrayList();
        DummySMS dummySMS = null;
        Iterator i = dummyDevice.SMSs.values().iterator();
        while(i.hasNext())
        {
            dummySMS = (DummySMS)i.next();
            if(dummySMS.getRealSMS().getSASUid() == getRealSAS().getSASUid() && dummySMS.deleting==false)
                array.add(dummySMS);
        }

        return array;
    }

    /**
     * Unlike SMS, BAS entries are matched on the SAS id string rather than the uid.
     */
    public ArrayList getBelongBAS()
    {
        ArrayList tempArray = new ArrayList();
        DummyBAS dummyBAS = null;
        Iterator i = dummyDevice.BASs.values().iterator();
        while(i.hasNext())
        {
            dummyBAS = (DummyBAS)i.next();
            if(dummyBAS.getRealBAS().getSASIdString().equals(getRealSAS().getSASIdString()) && dummyBAS.deleting==false)
                tempArray.add(dummyBAS);
        }

        return tempArray;
    }

    /**
     * Collects BATs whose BAS id string matches a live BAS of this SAS; a BAT is added once per
     * matching BAS.
     */
    public ArrayList getBelongBAT()
    {
        ArrayList tempArray = getBelongBAS();
        ArrayList array = new ArrayList();
        DummyBAS tempBAS = null;
        DummyBAT dummyBAT = null;
        Iterator i = dummyDevice.BATs.values().iterator();
        while(i.hasNext())
        {
            dummyBAT = (DummyBAT)i.next();
            for(int i2=0; i2<tempArray.size(); i2++)
            {
                tempBAS = (DummyBAS) tempArray.get(i2);
                if(dummyBAT.getRealBAT().getBASIdString().equals(tempBAS.getRealBAS().getBASIdString())
                    && tempBAS.deleting==false)
                {
                    array.add(dummyBAT);
                }
            }
        }
        return array;
    }

    /**
     * The BAS is registered under its uid in hex (uid 255 gives key "ff") before its BAT is
     * created, so the BAT step can find it in the device map.
     */
    public DummyBAS createBAS(int initCount, int flag, int guaranteeCount, int taCount) throws AgentException, EIException
    {
        DummyBAS dummyBAS = new DummyBAS(dummyDevice, ((DummyDevice)dummyDevice).realDevice.createAndGetBAS(getRealSAS().getSASUid(), initCount, flag, guaranteeCount, taCount));
        dummyDevice.BASs.put(Long.toHexString(dummyBAS.getRealBAS().getBASUid()), dummyBAS);
        dummyBAS.createBAT();
        return dummyBAS;
    }

    /**
     * Same steps as the four-argument form, but isInitPage is handed on to createBAT.
     */
    public DummyBAS createBAS(int initCount, int flag, int guaranteeCount, int taCount, boolean isInitPage) throws AgentException, EIException
    {
        DummyBAS dummyBAS = new DummyBAS(dummyDevice, ((DummyDevice)dummyDevice).realDevice.createAndGetBAS(getRealSAS().getSASUid(), initCount, flag, guaranteeCount, taCount));
        dummyDevice.BASs.put(Long.toHexString(dummyBAS.getRealBAS().getBASUid()), dummyBAS);
        dummyBAS.createBAT(isInitPage);
        return dummyBAS;
    }

    /**
     * Deletes every BAS on this SAS, first deleting each of its BATs; the BAT count is read once,
     * so a BAS with two BATs passes (true, true) to both calls and one with a single BAT passes
     * (false, false).
     */
    public void setSASReset() throws AgentException, EIException
    {
        ArrayList tempArray = getBelongBAS();
        DummyBAS dummyBAS=null;
        for(int i=0; i<tempArray.size(); i++)
        {
            dummyBAS = (DummyBAS)tempArray.get(i);
            ArrayList tempArray2 = dummyBAS.getBelongBAT();
            int size = tempArray2.size();
            DummyBAT dummyBAT=null;
            for(int i2=0; i2<tempArray2.size(); i2++)
            {
                dummyBAT = (DummyBAT)tempArray2.get(i2);
                if(size > 1)
                    dummyBAT.duringMultiDelMe(true, true);
                else
                    dummyBAT.duringMultiDelMe(false, false);
            }
            dummyBAS.delMe();
        }
    }

    /**
     * In dummy mode nothing is refreshed; otherwise the agent data is reloaded before mapping and
     * the models are rebuilt, in that order, so model values come from fresh data.
     */
    public DummySAS update() throws AgentException, EIException, Exception
    {
        if(dummyMode)
        {
        }
        else
        {
            ((SAS)getRealSAS()).device.refreshEIObjectData(getRealSAS());
            this.mapping();
            this.initModels();
        }
        return this;
    }

    /**
     * Agent call first; if it throws, neither the wrapper nor the models are touched.
     */
    public void bringOnline() throws AgentException, EIException, Exception
    {
        getRealSAS().bringOnline();
        update();
        initModels();
    }

    public void recover() throws AgentException, EIException, Exception
    {
        getRealSAS().recover();
        update();
        initModels();
    }

    /**
     * Clears the agent-side suspect-data flag, then refreshes like bringOnline and recover.
     */
    public void crearSuspectData() throws AgentException, EIException, Exception
    {
        getRealSAS().clearSuspectData();
        update();
        initModels();
    }

    /**
     * Each part ends in ", " and online or offline is always present; an online SAS with
     * inconsistencies gives "<online text>, <inconsistencies text>, ".
     */
    public String getStatusString()
    {
        String status="";
        if(getRealSAS().isOnline())
            status = status + dummyDevice.mainFrame.getProperty("configSnapshot_sasStatusOnline") + ", ";
        else
            status = status + dummyDevice.mainFrame.getProperty("configSnapshot_sasStatusOffline") + ", ";
        if(getRealSAS().isInconsistencies())
            status = status + dummyDevice.mainFrame.getProperty("configSnapshot_sasStatusInconsistencies") + ", ";
        if(getRealSAS().isRecoveredButDataSuspected())
            status = status + dummyDevice.mainFrame.getProperty("configSnapshot_sasStatusInconsistenciesRecovered") + ", ";
        if(isMemberFailure())
            status = status + "Member LD/LV failure, ";

        return status;
    }

    /**
     * Mount states 0 to 3 map to property texts followed by ","; any other value gives an empty
     * string.
     */
    public String getMountStateString()
    {
        String status="";
        switch(getRealSAS().getMountState())
        {
            case 0:
                status = status + dummyDevice.mainFrame.getProperty("configSnspshot_sasMountStateInProgress")+",";
                break;
            case 1:
                status = status + dummyDevice.mainFrame.getProperty("configSnspshot_sasMountStateSucceeded")+",";
                break;
            case 2:
                status = status + dummyDevice.mainFrame.getProperty("configSnspshot_sasMountStateFailed")+",";
                break;
            case 3:
                status = status + dummyDevice.mainFrame.getProperty("configSnspshot_sasMountStateDataSuspect")+",";
                break;
        }
        return status;
    }

    /**
     * Kept as the single entry point for rebuilding this SAS's extent membership.
     */
    public void mapping() throws Exception
    {
        initBelongMediaExtent();
    }

    /**
     * For each table, the first loop leaves i at the matching row, or at the row count when none
     * matches; the second branch then appends a new row at that index.
     */
    public void initModels()
    {
        int i=0;

        // update tabmodSAS
        for(i = 0; i < dummyDevice.tabmodSAS.getRowCount(); i++)
            if(((String)dummyDevice.tabmodSAS.getValueAt(i, 2)).equals(getRealSAS().getSASIdString()))
            {
                // Only status, maximum extent count and size are refreshed for an existing row;
                // columns 0 to 2 stay as inserted.
                dummyDevice.tabmodSAS.setValueAt(String.valueOf(getStatusString()), i, 3);
                dummyDevice.tabmodSAS.setValueAt(String.valueOf(getRealSAS().getMaxMECount()), i, 4);
                dummyDevice.tabmodSAS.setValueAt(String.valueOf(getRealSAS().getDASsize()), i, 5);
                break;
            }
        if(i==dummyDevice.tabmodSAS.getRowCount()) // not found, insert row
        {
            Vector v = new Vector();
            v.addElement(this);
            v.addElement(" ");
            v.addElement(getRealSAS().getSASIdString());
            v.addElement(String.valueOf(getStatusString()));
            v.addElement(String.valueOf(getRealSAS().getMaxMECount()));
            v.addElement(String.valueOf(getRealSAS().getDASsize()));
            
            // The row is appended only for a pool SAS that has at least one BAS for virtual
            // snapshots or at least one SMS.
            if(getRealSAS().isPool() && !(getRealSAS().getBelongBASforVirtualSnapshot().size()==0 && getRealSAS().getSMSOfBelongSAS().size()==0))
                dummyDevice.tabmodSAS.insertRow(i, v);
        }

        // update tabmodVLvs
        for(i = 0; i < dummyDevice.tabmodVLvs.getRowCount(); i++)
            if(((String)dummyDevice.tabmodVLvs.getValueAt(i, 2)).equals(getRealSAS().getSASIdString()))
            {
                dummyDevice.tabmodVLvs.setValueAt(this, i, 0);
                // Column 1 holds the row's own index as text, so after rows above it are removed
                // it no longer matches its position until this runs again.
                dummyDevice.tabmodVLvs.setValueAt(String.valueOf(i), i, 1);
                dummyDevice.tabmodVLvs.setValueAt(getRealSAS().getSASIdString(), i, 2);
                dummyDevice.tabmodVLvs.setValueAt(getRealSAS().getName(), i, 3);
                // 1024 is taken off the pool size before it is formatted with a unit string.
                dummyDevice.tabmodVLvs.setValueAt(Tool.getSizeUnitString(getRealSAS().getPoolSize()-1024), i, 4);
                dummyDevice.tabmodVLvs.setValueAt(getRealSAS().getPoolUsedPercentage()+" %", i, 5);
                dummyDevice.tabmodVLvs.setValueAt(getRealSAS().getBelongLds().size(), i, 6);
                dummyDevice.tabmodVLvs.setValueAt(getRealSAS().getBelongVirtualVol().size(), i, 7);
                dummyDevice.tabmodVLvs.setValueAt(getRealSAS().getStatusString(), i, 8);
                break;
            }
        if(i==dummyDevice.tabmodVLvs.getRowCount()) // not found, insert row
        {
            Vector v = new Vector();
            v.addElement(this);
            v.addElement(String.valueOf(i));
            v.addElement(getRealSAS().getSASIdString());
            v.addElement(getRealSAS().getName());
            v.addElement(Tool.getSizeUnitString(getRealSAS().getPoolSize()-1024));
            v.addElement(getRealSAS().getPoolUsedPercentage()+" %");
            v.addElement(getRealSAS().getBelongLds().size());
            v.addElement(getRealSAS().getBelongVirtualVol().size());
            v.addElement(getRealSAS().getStatusString());
            if(getRealSAS().isPool())
                dummyDevice.tabmodVLvs.insertRow(i, v);
        }
       
        // update lstmodVLV
        if(getRealSAS().isPool())
            if(dummyDevice.lstmodVLv.contains(this)==false)
                dummyDevice.lstmodVLv.addElement(this);
    }

    /**
     * True if any belonging extent points at ldId; false when the extent list is empty, for
     * example before mapping.
     */
    public boolean IsMyMember(int ldId)
    {
        for (int i = 0; i < getBelongMediaExtent().size(); i++)
        {
            if (((DummySASMediaExtent) (getBelongMediaExtent().get(i))).
                    getRealSASMediaExtent().getLdLvId() == ldId)
            {
                return true;
            }
        }
        return false;
    }


    public DefaultListModel getLdListModel()
    {
        return lstmodLd;
    }

    /**
     * Two wrappers are equal when their agent-side SASes share a uid, whatever else differs.
     */
    public boolean equals(Object obj)
    {
        if(obj instanceof DummySAS)
        {
            if(getRealSAS().getSASUid()==((DummySAS)obj).getRealSAS().getSASUid())
                return true;
        }

        return false;            
    }

    public void setRealSAS(SAS realSAS)
    {
        this.realSAS = realSAS;
    }

    /**
     * Asks the device for the current object by uid on every call; on null or any exception it
     * falls back to the stored reference.
     */
    public SAS getRealSAS()
    {
        // 防止access到過期的object
        SAS _sas = null;
        try{_sas=realSAS.device.getSASObject(realSAS.getSASUid());} catch(Exception exc){}
        return (_sas!=null)?_sas:realSAS;
    }
}
