package veltevan;

public class CommonProperties {
    /**
     * Mutable static flags shared by every user of this class; changing one affects all callers at
     * once.
     */
    public static boolean isAllOpen=true;
    public static boolean useCachedTrayImage=true;



    // for all disk array series
    public static final int specMaxLD=16;
    public static final int specMaxVLV=16;

    // for VLVs
    public static final int specMaxVLVPartition=128;
    public static final long specMaxVLvSize=268435456L;
    public static final int specWizardMaxPartitionCount=5;
    public static final int specMinVLVExpandSize=1024;
    public static final int specMaxSystemPartition=1024;
    public static final long specMinVLvPartitionSize=10240L;
    /**
     * Equal to specMaxVLvSize, so a single partition may span the largest allowed VLV.
     */
    public static final long specMaxVLvPartitionSize=268435456L;
    public static final int specMaxPartitionNameLength=16;
    public static final double specDefaultAllocPartitionFraction=0.7;
    public static final long specMinFreeSpaceReserve=1024L;

    public static final long specMinVLvFirstElementSize=16384L;
}
