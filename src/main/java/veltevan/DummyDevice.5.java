package veltevan;

import autoraidclass.AgentException;
import autoraidclass.Device;
import autoraidclass.SAFTE.SAFTEDevice;
import autoraidclass.SAFTE.SAFTEUnit;
import autoraidclass.SAFTE.Slot;
import autoraidclass.concurrent.ConcurrentHashMap;
import autoraidclass.concurrent.CopyOnWriteArrayList;
import autoraidclass.data.Disk;
import autoraidclass.event.Event;
import autoraidclass.view.model.ParseDef;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observer;
import java.util.Set;
import java.util.Vector;
import javax.swing.JOptionPane;
import veltevan.job.JobCreater;

import tool.Tool;

public class DummyDevice implements Observer, JobCreater, SetTextCall {

    public Device realDevice;

    MainFrame mainFrame;

    /**
     * Shared with callers: getAllEvents returns this same list, and getPastEvents_2 clears and
     * refills it while building the event view.
     */
    private ArrayList evtList = new ArrayList();

    /**
     * One cell of idMap. chl is -1 when the controller layout has no slot list and id is taken
     * straight from the map; id is -1 for a JBOD cell whose slot lookup failed, and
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

    //sortevent: sort the events by index, newest first
    public void getPastEvents_2(boolean sortevent) {
        try {
            //showing events
            mainFrame.labEventFresh.setText(mainFrame.getProperty("mainFrameInitEvent") + "...");
            if (realDevice.getAgent().earliestEvtIndex != realDevice.getAgent().curEvtIndex) {
                evtList.clear();
                // The first phase starts 6 events before the current index, e.g. curEvtIndex 50
                // starts at 44; at or below 0 it starts at the earliest index.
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

                // Toggles membership: an event already in the list is removed, a new one is added.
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
                            // Descending by index: for indices 10 and 12, compare(10, 12) returns
                            // 2, so 12 sorts first.
                            return (int) ((Event) o2).index - (int) ((Event) o1).index;
                        }
                    });
                }
                mainFrame.evtPane.refresh(false);
                // The recent window was only shown once; the full pass refills the list from
                // scratch.
                evtList.clear();

                // Caps the full pass at the last 1024 events. With earliest 100 and current 5000,
                // getIndex becomes 3976 and fetching starts at 3977; with current 300, getIndex
                // becomes 99 and fetching starts at 100. A non-zero getIndex set before the call
                // is kept as the start.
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
                        // getIndex follows the highest index seen, so the next fetch continues
                        // after this batch.
                        if (getIndex < evt.index) {
                            getIndex = (int) evt.index;
                        }

                        // Invalid events still advance getIndex but are not listed.
                        if (evt.isValid()) {
                            evtList.add(evtObj);
                            index++;
                        }
                    }
                    boolean isBreak = false;
                    try {
                        // Pause between batches; an interrupt stops the pass and keeps what was
                        // loaded.
                        Thread.sleep(500L);
                    }
                    catch (InterruptedException ex1) {
                        isBreak = true;
                    }
                    if (isBreak) {
                        break;
                    }
                    // Refreshes the pane roughly every 600 new valid events, so long histories
                    // appear in steps.
                    if (index > 600) {
                        mainFrame.evtPane.refresh(false);
                        index = 0;
                    }

                    // An empty batch means no events after getIndex remain.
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
        // Runs even after a failed load, so whatever was gathered is still sorted and shown.
        if (sortevent) {
            Collections.sort(evtList, new Comparator() {
                public int compare(Object o1, Object o2) {
                    return (int) ((Event) o2).index - (int) ((Event) o1).index;
                }
            });
        }
        mainFrame.evtPane.refresh(false);
        // Reset so the next call picks its start index again.
        getIndex=0;
    }

    public void clearAllEvent() {
        evtList.clear();
    }

    public List getAllEvents(){
        return evtList;
    }

    public Vector enclosure = new Vector();

    //one Vector per JBOD: channel, device ID, logical unit ID string, slots, enclosure ID
    public ArrayList JBODs = new ArrayList();

    //DummyDrive objects keyed by slot number
    public ConcurrentHashMap drives = new ConcurrentHashMap();

    //keyed by channel number
    public HashMap DCs = new HashMap();

    public HashMap DRCs = new HashMap();

    public int i2cTotal = 0, sesTotal = 0;

    /**
     * Indexed [tab][row][col]; tab 0 is the controller, tab k is JBODs entry k-1.
     */
    public SlotInfor[][][] idMap;

    /**
     * Defaults until setUpViewByModelName sizes these from the JBOD count and layout files.
     */
    public int numOfTab = 3,
        numOfRow[] = {
        4, 4, 4},
        numOfCol[] = {
        4, 4, 4};

    public ParseDef[] modelDef;

    int driveCount;
    private boolean isInit = true;
    int getIndex = 0;

    /**
     * Must run after setJBODAndEnclosure, since it reads JBODs and enclosure. driveCount ends as
     * the sum of rows times columns over all tabs, e.g. a 4x4 controller plus a 3x4 JBOD gives 28.
     */
    private void setUpViewByModelName() {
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
                // Support-list dialogs appear only on the first call; later rebuilds skip them.
                if (isInit) {
                    // Closing the device here does not end this method; the layout is still built
                    // below. Support codes without a case pass with no dialog.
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
                // Lookup order: model name with spaces as underscores, then board ID, then the
                // default model, which also warns and closes the device.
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
                // enclosure holds "0", "0" and the ID string, plus the slot list at index 3 only
                // when that list is not empty. Without it the map values are used as IDs with
                // channel -1.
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
                                    // logged and leaves that cell null, whereas the JBOD branch
                                    // stores (-1, -1).
                                    Slot slot = (Slot) canister.get(map[i][j]);
                                    idMap[tab][i][j] = new SlotInfor(slot.
                                        channelNum, slot.deviceID);
                                }
                                catch (Exception ex){
                                    Tool.printDebugMsg(ex);
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
            else { //JBODs
                // JBOD entry layout: 0 channel, 1 device ID, 2 ID string, 3 slot list, 4 enclosure
                // ID.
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
            driveCount += numOfRow[tab] * numOfCol[tab];
        }

    }

    /**
     * Requires setUpViewByModelName first; with driveCount 0 it only clears drives and returns.
     */
    public void initDrivesAndView() {
        //rebuild drive container
        drives.clear();
        List el = Collections.synchronizedList(realDevice.dataManager.getEIObjects(11));

        Iterator dl = el.iterator();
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
            // Slot resolution order: the disk's own slot number, then its physical channel and
            // SCSI ID, then alternate paths whose first field is 0, then the SCSI ID on channel
            // -1. Slot numbers are 1-based.
            if (slot == 0) { //not in ID map
                slot = getSlotByScsiID(d.getPhysicalChannelNumber(), d.getScsiID());
            }
            if (slot == 0) { //not in ID map, try the alternate paths
                int[][] altPathChls = d.getAltPathLogicalChlNo();
                if (altPathChls != null) {
                    for (int j = 0; j < altPathChls.length; j++) {
                        if (slot == 0 && altPathChls[j][0] == 0) {
                            // Alternate paths hold logical channels, so they are turned into
                            // physical ones before the lookup.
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
            // Any exception here, including a slot above driveCount, stops the loop and leaves the
            // remaining disks unplaced.
            try {
                drv[slot - 1] = new DummyDrive(d,slot,this);
            }
            catch (Exception ex) {
                Tool.printDebugMsg(ex);
                ex.printStackTrace();
                break;
            }
        }


        // The unmapped count decides how many of the last slot numbers get the -1 placeholder,
        // e.g. driveCount 28 with 2 unmapped cells gives normal entries for 1 to 26 and -1
        // placeholders for 27 and 28.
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

        // Only empty trailing positions are added to drives here.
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

    /**
     * Returns the logical channel of the second path of a disk on the unit's channel and ID, when
     * that path's first field is 0. The last matching disk wins; -1 means none found.
     */
    public int getJBODAltPath(SAFTEUnit unit) {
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
     * The controller's own enclosure is the I2C unit with index 0, or, only when there is no I2C
     * unit, the SES unit with index 0 and a non-empty ID. Every other I2C unit with a positive
     * index, and every other SES unit with a non-empty ID, becomes a JBOD entry. Counters and
     * lists are appended to, not reset.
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
                        // The controller enclosure keeps only slots on channels listed in DCs or
                        // DRCs; JBOD entries keep every slot.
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
}
