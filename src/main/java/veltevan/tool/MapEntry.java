/*
 * Holds one lun mapping as public fields: channel, SCSI id and lun, plus a host id, mask, filter
 * type, access mode and priority. Constructors differ only in which fields they fill. The ones
 * with hostID and IDMask but no strName mark the entry as a wildcard, and only the ones taking
 * actualLun set it, so otherwise it stays -1. toString uses actualLun == -1 to choose between
 * printing the actual lun and printing the filter type and access mode.
 */
package veltevan.tool;

public class MapEntry {
    public int channel = 0;
    public int scsiID = 0x70;
    public int lun = 0;
    /**
     * -1 means no actual lun; toString depends on this value.
     */
    public int actualLun = -1;
    public String strName = null;
    public String hostID = null;
    public String IDMask = null;
    public int filterType = 0;
    public int accessMode = 0;
    public int priority = 0;
    public boolean isWildCard = false;
    
    /**
     * Copies every field into a fresh entry built by the no-argument constructor, so Object.clone
     * is never reached; the strings are shared, which is harmless because they are immutable.
     */
    public MapEntry clone(){
        MapEntry entry = new MapEntry();
        entry.channel = this.channel;
        entry.scsiID = this.scsiID;
        entry.lun = this.lun;
        entry.actualLun = this.actualLun;
        entry.strName = this.strName;
        entry.hostID = this.hostID;
        entry.IDMask = this.IDMask;
        entry.filterType = this.filterType;
        entry.accessMode = this.accessMode;
        entry.priority = this.priority;
        entry.isWildCard = this.isWildCard;
        
        return entry;
    }
    public MapEntry(){
        
    }
    /**
     * Not a wildcard; filterType and accessMode keep their default 0.
     */
    public MapEntry(int channel, int scsiID, int lun, int actualLun,
                    String strName, String hostID, String IDMask, int priority){
        this.channel = channel;
        this.scsiID = scsiID;
        this.lun = lun;
        this.actualLun = actualLun;
        this.strName = strName;
        this.hostID = hostID;
        this.IDMask = IDMask;
        this.priority = priority;
    }
    // wildcard entry with an actual lun
    public MapEntry(int channel, int scsiID, int lun, int actualLun,
                    String hostID, String IDMask, int accessMode, int priority){
        // Unlike the next wildcard constructor, this one also records an access mode.
        this.channel = channel;
        this.scsiID = scsiID;
        this.lun = lun;
        this.actualLun = actualLun;
        this.hostID = hostID;
        this.IDMask = IDMask;
        this.priority = priority;
        this.accessMode = accessMode;
        this.isWildCard = true;
    }
    // for wildcard
    public MapEntry(int channel, int scsiID, int lun, int actualLun,
                    String hostID, String IDMask, int priority){
        // filterType and accessMode stay 0, and strName stays null.
        this.channel = channel;
        this.scsiID = scsiID;
        this.lun = lun;
        this.actualLun = actualLun;
        this.hostID = hostID;
        this.IDMask = IDMask;
        this.priority = priority;
        this.isWildCard = true;
    }
    /**
     * Not a wildcard and with no actual lun, so actualLun stays -1 and toString prints the filter
     * and access fields.
     */
    public MapEntry(int channel, int scsiID, int lun,
                    String strName, String hostID, String IDMask,
                    int filterType, int accessMode, int priority){
        this.channel = channel;
        this.scsiID = scsiID;
        this.lun = lun;
        this.strName = strName;
        this.hostID = hostID;
        this.IDMask = IDMask;
        this.filterType = filterType;
        this.accessMode = accessMode;
        this.priority = priority;
    }
    // wildcard entry without an actual lun
    public MapEntry(int channel, int scsiID, int lun,
                    String hostID, String IDMask,
                    int filterType, int accessMode, int priority){
        // actualLun stays -1 and strName stays null, so toString prints "name:null".
        this.channel = channel;
        this.scsiID = scsiID;
        this.lun = lun;
        this.hostID = hostID;
        this.IDMask = IDMask;
        this.filterType = filterType;
        this.accessMode = accessMode;
        this.priority = priority;
        this.isWildCard = true;
    }
    /**
     * For channel 1, scsiID 112, lun 2 and actualLun -1, the first line reads
     * "Channel:1,SCSIID:112,LUN:2". The filter and access fields follow the host data because
     * actualLun is -1.
     */
    public String toString(){
        StringBuilder str = new StringBuilder();
        str.append("Channel:");
        str.append(channel);
        str.append(",SCSIID:");
        str.append(scsiID);
        str.append(",LUN:");
        str.append(lun);
        if (actualLun != -1){
            str.append(",Actual Lun:");
            str.append(actualLun);
        }
        str.append("\n");
        str.append("name:");
        str.append(strName);
        str.append(",id:");
        str.append(hostID);
        str.append(",mask:");
        str.append(IDMask);
        if (actualLun == -1){
            str.append(",filterType:");
            // Only 0 reads as include and RW; any other value prints exclude or Read Only.
            str.append(filterType==0?"include":"exclude");
            str.append(",accessMode:");
            str.append(accessMode==0?"RW":"Read Only");
        }
        str.append(",priority:");
        str.append(priority);
        return str.toString();
    }
}
