/*
 * Holds the parameter of a media-scan schedule: mode, priority, a destination identifier type with
 * the destination fields that type uses, and a description assembled from MainFrame property
 * strings. Values come either from a controller MediaScanScheduleDescriptor through mapping, or
 * from raw values and a dst array through dummyMapping. DummyScheduleDescriptor shows the
 * description in its table row and keeps this object as its parameter. Identifier type 0 uses
 * channel, drive id and lun; 1 uses a slot number; 17 uses a logical drive id; 18, 25 and 26 use
 * no destination fields. Any other type leaves description null.
 */
package veltevan;

import autoraidclass.data.MediaScanScheduleDescriptor;

public class DummyScheduleMediaScan
{
    MainFrame parent;

    private MediaScanScheduleDescriptor realScheduleDescriptor;
    
    /**
     * Bit 0 is read by getIsExeConcurrently.
     */
    int mode = 0;
    int priority = 0;
    int identifierType = 0;
    
    /**
     * Only the fields selected by identifierType are filled; the others keep 0.
     */
    int logicalChannelNumber = 0;
    int driveId = 0;
    int lun = 0;
    int slotNumber = 0;
    int logicalDriveId = 0;

    /**
     * Text from maintainLdPanel_LdViewPanel_LdOption_MediaScan, then " - ", then the destination
     * text for the identifier type.
     */
    String description;

    public DummyScheduleMediaScan()
    {
    }

    public DummyScheduleMediaScan(MainFrame parent, MediaScanScheduleDescriptor realScheduleDescriptor)
    {
        this.parent = parent;
        setRealScheduleDescriptor(realScheduleDescriptor);
        mapping();
    }

    /**
     * dst holds destination values in the order the identifier type expects. Type 0 reads dst[0]
     * to dst[2] as channel, drive id and lun, so it needs at least three entries; types 1 and 17
     * read only dst[0]; other types do not read dst.
     */
    public DummyScheduleMediaScan(MainFrame parent, int mode, int priority, int identifierType, int[] dst)
    {
        this.parent = parent;
        setRealScheduleDescriptor(realScheduleDescriptor);
        
        this.mode = mode;
        this.priority = priority;
        this.identifierType = identifierType;
        // identifierType must be assigned before this call, because dummyMapping switches on it.
        dummyMapping(dst);
    }
    
    private void dummyMapping(int[] dst)
    {
        switch (identifierType)
        {
            case 0 : // channel / drive id / lun
                this.logicalChannelNumber = dst[0];
                this.driveId = dst[1];
                this.lun = dst[2];
                // The lun is stored but is not part of the description.
                this.description = parent.getProperty("maintainLdPanel_LdViewPanel_LdOption_MediaScan") + " - " + parent.getProperty("MediaScan_logicalChannelNumber") + ": " + logicalChannelNumber + ", " + parent.getProperty("MediaScan_driveId") + ": " + driveId;
                break;
            case 1 : // slot number
                this.slotNumber = dst[0];
                this.description = parent.getProperty("maintainLdPanel_LdViewPanel_LdOption_MediaScan") + " - " + parent.getProperty("MediaScan_slotNumber") + ": " + slotNumber;
                break;
            case 17 : // logical drive id
                this.logicalDriveId = dst[0];
                // Logical drive ids appear in upper-case hex, e.g. 255 shows as FF. Unlike
                // mapping, an id of 0 is printed as 0 rather than the all-drives text.
                this.description = parent.getProperty("maintainLdPanel_LdViewPanel_LdOption_MediaScan") + " - " + parent.getProperty("MediaScan_ldId") + ": " + Integer.toHexString(logicalDriveId).toUpperCase();
                break;
            case 18 : // spare drives
                this.description = parent.getProperty("maintainLdPanel_LdViewPanel_LdOption_MediaScan") + " - " + parent.getProperty("MediaScan_spareDrives");
                break;
            case 25 : // assigned drives
                this.description = parent.getProperty("maintainLdPanel_LdViewPanel_LdOption_MediaScan") + " - " + parent.getProperty("MediaScan_assignDrives");
                break;
            case 26 : // eligible drives
                this.description = parent.getProperty("maintainLdPanel_LdViewPanel_LdOption_MediaScan") + " - " + parent.getProperty("MediaScan_eligibleDrives");
                break;
            default :
                break;
        }
    }

    /**
     * Reads mode, priority and identifier type from the stored controller descriptor, then only
     * the destination getters that type needs; setRealScheduleDescriptor must have run first.
     */
    private void mapping()
    {
        mode = getRealScheduleDescriptor().getMode();
        priority = getRealScheduleDescriptor().getPriority();
        identifierType = getRealScheduleDescriptor().getDestinationIdentifierType();
        switch (identifierType)
        {
            case 0 : // channel / drive id / lun
                this.logicalChannelNumber = getRealScheduleDescriptor().getLogicalChannelNumber();
                this.driveId = getRealScheduleDescriptor().getDriveId();
                this.lun = getRealScheduleDescriptor().getLun();
                this.description = parent.getProperty("maintainLdPanel_LdViewPanel_LdOption_MediaScan") + " - " + parent.getProperty("MediaScan_logicalChannelNumber") + ": " + logicalChannelNumber + ", " + parent.getProperty("MediaScan_driveId") + ": " + driveId;
                break;

            case 1 : // slot number
                this.slotNumber = getRealScheduleDescriptor().getSlotNumber();
                this.description = parent.getProperty("maintainLdPanel_LdViewPanel_LdOption_MediaScan") + " - " + parent.getProperty("MediaScan_slotNumber") + ": " + slotNumber;
                break;

            case 17 : // logical drive id, 0 means all logical drives
                this.logicalDriveId = getRealScheduleDescriptor().getLogicalDriveId();
                // Id 0 shows the MediaScan_allLd text instead of a hex id.
                if (logicalDriveId == 0)
                {
                    this.description = parent.getProperty("maintainLdPanel_LdViewPanel_LdOption_MediaScan") + " - " + parent.getProperty("MediaScan_allLd");
                }
                else
                {
                    this.description = parent.getProperty("maintainLdPanel_LdViewPanel_LdOption_MediaScan") + " - " + parent.getProperty("MediaScan_ldId") + ": " + Integer.toHexString(logicalDriveId).toUpperCase();
                }
                break;
            case 18 : // spare drives
                this.description = parent.getProperty("maintainLdPanel_LdViewPanel_LdOption_MediaScan") + " - " + parent.getProperty("MediaScan_spareDrives");
                break;
            case 25 : // assigned drives
                this.description = parent.getProperty("maintainLdPanel_LdViewPanel_LdOption_MediaScan") + " - " + parent.getProperty("MediaScan_assignDrives");
                break;
            case 26 : // eligible drives
                this.description = parent.getProperty("maintainLdPanel_LdViewPanel_LdOption_MediaScan") + " - " + parent.getProperty("MediaScan_eligibleDrives");
                break;
            default :
                break;
        }
    }

    public String getDescription()
    {
        return description;
    }
    
    public int getMode()
    {
        return mode;
    }

    /**
     * True when bit 0 of mode is clear: mode 4 gives true, mode 5 gives false.
     */
    public boolean getIsExeConcurrently()
    {
        if ((getMode() & 0x01) == 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public int getIdentifierType()
    {
        return identifierType;
    }

    public int getPriority()
    {
        return priority;
    }

    public int getSlotNum()
    {
        return slotNumber;
    }
    
    public int getLdId()
    {
        return logicalDriveId;
    }
    
    public int getLogicalChannelNumber()
    {
        return logicalChannelNumber;
    }

    public int getLogicalDriveId()
    {
        return driveId;
    }

    void setRealScheduleDescriptor(MediaScanScheduleDescriptor realScheduleDescriptor)
    {
        this.realScheduleDescriptor = realScheduleDescriptor;
    }

    MediaScanScheduleDescriptor getRealScheduleDescriptor()
    {
        return realScheduleDescriptor;
    }
}
