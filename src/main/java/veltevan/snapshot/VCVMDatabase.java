/*
 * Holds the settings for one volume copy or volume migration pair in static fields, so every
 * caller in the process reads and writes one shared set of values rather than per-object copies.
 * Source values, target values and pair options go in through static setters that assign without
 * checking and come back through matching getters. The master and slave key lists grow by one key
 * per call until an empty or null key clears them. getTargetMediaId and getTargetContainerMediaId
 * pack two int fields into one long, and getResult renders a selection of fields as a multi-line
 * text summary.
 */
package veltevan.snapshot;

import autoraidclass.Agent;
import autoraidclass.Device;

import java.util.ArrayList;
import java.util.Date;

/**
 * This class defines database for VolumeCopy or Volume Migration
 *
 *
 */
public class VCVMDatabase {
    /**
     * Like every field declared here without an access modifier, this is package-private, so code
     * in veltevan.snapshot can assign it directly and bypass the setter.
     */
    static  boolean isSrc=true;
    /**
     * Starts as an empty string, so getName, getResult and toString yield empty text for it until
     * setName runs.
     */
    static String Name="";
    static String Description="";
    //Source Container
    static boolean srcVirtual = false;
    /**
     * srcVirtual and srcPhysical are independent flags; nothing in this class keeps them
     * exclusive, so both or neither may be true, and the same holds for the two target flags
     * below.
     */
    static boolean srcPhysical = false;
    static boolean targetVirtual = false;
    static boolean targetPhysical = false;
    static long srcPoolID = 0;
    static long srcIDInPool = 0;
    static long srcIDForCreateSAS = 0;
    static String srcPoolName="";
    static String srcNameInPool = "";
    /**
     * A long, while the matching targetPoolSize is an int.
     */
    static long srcPoolSize=0;
    /**
     * Stays null until setSrcDevice runs; getResult then prints it as "null".
     */
    static Device srcDevice=null;
    /**
     * setChosenHost stores the caller's list reference without copying it, so later changes the
     * caller makes to that list are visible through getChosenDevice.
     */
    static ArrayList<Agent> chosenHost=null;
    static boolean srcRefresh=false;
    static boolean srcConnectFail=false;
    static boolean srcNullPassword=false;
    static Agent srcMultiDeviceAgent=null;
    static String srcIP="";
    static String srcPassword="";
    static int srcLDID=0;
    static int srcPartitionIdx=0;
    static int srcPartitionSize=0;
    static int srcContainerLDID = 0;
    static int srcContainerPartIdx = 0;

    //Target Container
    static long targetPoolID = 0;
    static long targetIDInPool = 0;
    static long targetIDForCreateSAS = 0;
    static String targetPoolName="";
    static String targetNameInPool = "";
    /**
     * An int, so unlike srcPoolSize it cannot hold values above Integer.MAX_VALUE.
     */
    static int targetPoolSize=0;
    static Device targetDevice=null;
    static boolean targetRefresh=false;
    static boolean targetConnectFail=false;
    static boolean targetNullPassword=false;
    static Agent targetMultiDeviceAgent=null;
    static String targetIP="";
    static String targetPassword="";
    /**
     * Together with targetPartitionIdx this forms the packed value returned by getTargetMediaId.
     */
    static int targetLDID=0;
    static int targetPartitionIdx=0;
    static int targetPartitionSize=0;
    /**
     * Together with targetContainerPartIdx this forms the packed value returned by
     * getTargetContainerMediaId.
     */
    static int targetContainerLDID = 0;
    static int targetContainerPartIdx = 0;


    //CopyPair Information
    static int priority=0;
    static boolean initCopy=false;
    static boolean incrementalRecovery=false;
    static String scheduleName="";
    /**
     * Null until setscheduletime runs; getResult then prints "null" for it.
     */
    static Date scheduletime = null;
    static boolean enableSchedule = false;
    static boolean isSrcManual = false;
    static boolean isSrcDeviceList = false;
    static boolean isTargetManual = false;
    static boolean isTargetDeviceList = false;

    /**
     * Typed as Object, so a caller of getSrcObject must cast the result to whatever type was
     * stored.
     */
    static Object srcObject=null;

    static boolean isVolumeCopy = false;
    static boolean isAsync=false;
    static boolean isCompress=false;
    /*Setter method*/
    public static void setSrc(boolean type){
        isSrc=type;
    }
    public static void setName(String name){
        Name=name;
    }
    public static void setDescription(String desc){
        Description=desc;
    }
    public static void setSrcVirtual(boolean info){
        srcVirtual = info;
    }
    public static void setSrcPhysical(boolean info){
        srcPhysical = info;
    }
    public static void setTargetVirtual(boolean info){
        targetVirtual = info;
    }
    public static void setTargetPhysical(boolean info){
        targetPhysical = info;
    }
    public static void setSrcPoolID(long value){
        srcPoolID=value;
    }
    public static void setSrcIDInPool(long value){
        srcIDInPool = value;
    }
    public static void setSrcIDForCreateSAS(long value){
        srcIDForCreateSAS = value;
    }
    public static void setSrcPoolName(String name){
        srcPoolName=name;
    }
    public static void setSrcNameInPool(String nameInPool){
        srcNameInPool=nameInPool;
    }
    public static void setSrcPoolSize(long size){
        srcPoolSize=size;
    }
    public static void setSrcRefresh(boolean rsh){
        srcRefresh=rsh;
    }
    public static void setSrcConnectFail(boolean val){
        srcConnectFail=val;
    }
    public static void setSrcNullPassword(boolean val){
        srcNullPassword=val;
    }
    public static void setSrcDevice(Device device){
        srcDevice=device;
    }
    /**
     * @param host The chosenHost to set.
     */
    public static void setChosenHost(ArrayList<Agent> host) {
        chosenHost = host;
    }
     public static void setSrcMultiDeviceAgent(Agent agent){
        srcMultiDeviceAgent=agent;
    }
    public static void setSrcIP(String info){
        srcIP=info;
    }
    public static void setSrcPassword(String p){
        srcPassword=p;
    }
    public static void setSrcLDID(int p){
        srcLDID=p;
    }
    public static void setSrcPartitionIdx(int p){
        srcPartitionIdx=p;
    }
    public static void setSrcPartitionSize(int p){
        srcPartitionSize=p;
    }
    public static void setSrcContainerLDID(int val){
        srcContainerLDID = val;
    }
    public static void setSrcContainerPartIdx(int val){
        srcContainerPartIdx = val;
    }
    public static void setTargetPoolID(long value){
        targetPoolID=value;
    }
    public static void setTargetIDInPool(long value){
        targetIDInPool = value;
    }
    public static void setTargetIDForCreateSAS(long value){
        targetIDForCreateSAS = value;
    }
    public static void setTargetPoolName(String name){
        targetPoolName=name;
    }
    public static void setTargetNameInPool(String nameInPool){
        targetNameInPool=nameInPool;
    }
   /**
    * Takes an int to match the int targetPoolSize field.
    */
   public static void setTargetPoolSize(int size){
        targetPoolSize=size;
    }
    public static void setTargetDevice(Device device){
        targetDevice=device;
    }
    public static void setTargetRefresh(boolean rsh){
        targetRefresh=rsh;
    }
    public static void setTargetConnectFail(boolean val){
        targetConnectFail=val;
    }
    public static void setTargetNullPassword(boolean val){
        targetNullPassword=val;
    }
    public static void setTargetMultiDeviceAgent(Agent agent){
        targetMultiDeviceAgent=agent;
    }
    public static void setTargetIP(String info){
        targetIP=info;
    }
    public static void setTargetPassword(String p){
        targetPassword=p;
    }
   public static void setTargetLDID(int p){
        targetLDID=p;
    }
    public static void setTargetPartitionIdx(int p){
        targetPartitionIdx=p;
    }
    public static void setTargetPartitionSize(int p){
        targetPartitionSize=p;
    }
    public static void setTargetContainerLDID(int val){
        targetContainerLDID = val;
    }
    public static void setTargetContainerPartIdx(int val){
        targetContainerPartIdx = val;
         }
    public static void setPriority(int p){
        priority=p;
    }
    public static void setInitCopy(boolean p){
        initCopy=p;
    }
    public static void setIncrementalRecovery(boolean i){
        incrementalRecovery=i;
    }
    public static void setScheduleName(String s){
        scheduleName=s;
    }
    /**
     * Stores the Date reference itself; Date is mutable, so later changes made through the
     * caller's reference show up in getscheduletime.
     */
    public static void setscheduletime(Date date) {
        scheduletime = date;
    }
    public static void setScheduleEnabled(boolean val){
        enableSchedule = val;
    }

    public static void setSrcObject(Object obj){
        srcObject=obj;
    }
    public static void setVolumeCopy(boolean obj){
        isVolumeCopy = obj;
    }
    public static  void setAsync(boolean obj){
        isAsync = obj;
    }
    public static  void setCompress(boolean obj){
        isCompress = obj;
    }
    public static void setSrcManual(boolean obj){
        isSrcManual = obj;
    }
    public static void setSrcDeviceList(boolean obj){
        isSrcDeviceList = obj;
    }
    public static void setTargetManual(boolean obj){
        isTargetManual = obj;
    }
    public static void setTargetDeviceList(boolean obj){
        isTargetDeviceList = obj;
    }


    //get  mothod
    public static boolean getSrc(){
        return isSrc;
    }
    public static String getName(){
         return Name;
    }
    public static String getDescription(){
         return Description;
    }
    public static boolean getSrcVirtual(){
        return srcVirtual;
    }
    public static boolean getSrcPhysical(){
        return srcPhysical;
    }
    public static boolean getTargetVirtual(){
        return targetVirtual;
    }
    public static boolean getTargetPhysical(){
        return targetPhysical;
    }
   public static long getSrcPoolID(){
        return srcPoolID;
    }
   public static long getSrcIDInPool(){
        return srcIDInPool;
    }
    public static long getSrcIDForCreateSAS(){
        return srcIDForCreateSAS;
    }
    public static String getSrcPoolName(){
         return srcPoolName;
    }
     public static String getSrcNameInPool(){
         return srcNameInPool;
    }
    public static long getSrcPoolSize(){
          return srcPoolSize;
    }
    public static Device getSrcDevice(){
         return srcDevice;
    }
    /**
     * @return Returns the chosenHost.
     */
    public static ArrayList<Agent> getChosenDevice() {
        // Returns the list stored by setChosenHost, or null if it was never set.
        return chosenHost;
    }
    public static boolean isSrcRefresh(){
          return srcRefresh;
    }
    public static boolean isSrcConnectFail(){
          return srcConnectFail;
    }
    public static boolean isSrcNullPassword(){
           return srcNullPassword;
    }
    public static Agent getSrcMultiDeviceAgent(){
       return srcMultiDeviceAgent;
    }
     public static String getSrcIP(){
       return srcIP;
    }
    public static String getSrcPassword(){
       return srcPassword;
    }
    public static int getSrcLDID(){
       return srcLDID;
    }
    public static int getSrcPartitionIdx(){
        return srcPartitionIdx;
    }
   public static int getSrcPartitionSize(){
        return srcPartitionSize;
    }
    public static int getSrcContainerLDID(){
        return srcContainerLDID;
         }
    public static int getSrcContainerPartIdx(){
        return srcContainerPartIdx;
    }
    public static long getTargetPoolID(){
        return targetPoolID;
    }
    public static long getTargetIDInPool(){
        return targetIDInPool;
    }
     public static long getTargetIDForCreateSAS(){
        return targetIDForCreateSAS;
    }
    public static String getTargetPoolName(){
         return targetPoolName;
    }
     public static String getTargetNameInPool(){
         return targetNameInPool;
    }
    public static int getTargetPoolSize(){
          return targetPoolSize;
    }
    public static Device getTargetDevice(){
         return targetDevice;
    }
    public static boolean isTargetRefresh(){
          return targetRefresh;
    }
    /**
     * Reports the flag set by setTargetConnectFail.
     */
    public static boolean isTargerConnectFail(){
          return targetConnectFail;
    }
    /**
     * Reports the flag set by setTargetNullPassword.
     */
    public static boolean isTargerNullPassword(){
           return targetNullPassword;
    }
    public static Agent getTargetMultiDeviceAgent(){
       return targetMultiDeviceAgent;
    }
     public static String getTargetIP(){
       return targetIP;
    }
    public static String getTargetPassword(){
       return targetPassword;
    }
    public static int getTargetLDID(){
       return targetLDID;
    }
    public static int getTargetPartitionIdx(){
        return targetPartitionIdx;
    }
    // LDID in the low 32 bits, partition index in the high 32 bits
    public static long getTargetMediaId(){
        // The cast to long comes before the shift; shifting an int by 32 would shift by 0, because
        // int shifts use only the low five bits of the count. The mask stops a negative LDID from
        // sign-extending over the high half. Example: LDID 5 and partition 2 give (2L << 32) | 5 =
        // 0x0000000200000005 = 8589934597.
        return targetLDID & 0xffffffffL |  (long) targetPartitionIdx << 32;

    }
    /**
     * Same packing as getTargetMediaId, applied to the container fields. Example: container LDID
     * -1 and partition 0 give 0x00000000FFFFFFFF = 4294967295, because the mask keeps the sign
     * bits of -1 out of the upper 32 bits.
     */
    public static long getTargetContainerMediaId(){
        return targetContainerLDID & 0xffffffffL |  (long) targetContainerPartIdx << 32;

    }
   public static int getTargetPartitionSize(){
        return targetPartitionSize;
    }
    public static int getTargetContainerLDID(){
        return targetContainerLDID;
         }
    public static int getTargetContainerPartIdx(){
        return targetContainerPartIdx;
    }
    public static int getPriority(){
        return priority;
    }
     public static boolean getInitCopy(){
        return initCopy;
    }
    public static boolean getIncrementalRecovery(){
        return incrementalRecovery;
    }
    public static String getScheduleName(){
        return scheduleName;
    }
     public static Date getscheduletime(){
        return scheduletime;
    }
    public static boolean getScheduleEnabled(){
        return enableSchedule ;
    }
    public static Object getSrcObject(){
        return srcObject;
    }
    public static boolean getVolumeCopy(){
        return isVolumeCopy;
    }
    public static boolean isAsync(){
       return isAsync ;
    }
    public static boolean isCompress(){
        return   isCompress ;
    }

    public static boolean getSrcManual(){
        return isSrcManual ;
    }
    public static boolean getSrcDeviceList(){
        return isSrcDeviceList;
    }
    public static boolean getTargetManual(){
        return isTargetManual  ;
    }
    public static boolean getTargetDeviceList(){
        return isTargetDeviceList ;
    }
    /**
     * A raw list, private unlike the other fields, so it can only be changed through setMasterKey
     * or through the list that getMasterKey hands out.
     */
    private static ArrayList masterKey = new ArrayList();
    private static ArrayList slaveKey  = new ArrayList();

    // A non-empty key is appended; an empty or null key clears the list
    public static void setMasterKey(String key){
            if(key!=null&&!key.equals(""))
                    masterKey.add(key);
            else  masterKey.clear();

    }
    /**
     * Returns the live list, not a copy, so anything a caller adds or removes through it changes
     * what later calls see.
     */
    public static ArrayList getMasterKey(){
       return  masterKey;
    }
    /**
     * Same append-or-clear rule as setMasterKey, applied to the slave list. Nothing checks for
     * duplicates, so setting "k" twice leaves two entries.
     */
    public static void setSlaveKey(String key){
            if(key!=null&&!key.equals(""))
                    slaveKey.add(key);
            else slaveKey.clear();
    }
    /**
     * Returns the live slave list, so changes made through it persist in this class.
     */
    public static ArrayList getSlaveKey(){
       return  slaveKey;
    }

    /**
     * Each entry starts with a newline and a label, so the text begins with a line break, for
     * example "\n isVolumeCopy=false\n Name=...". Null values such as an unset device or schedule
     * time are appended as "null".
     */
    public static String getResult(){
        StringBuffer buffer=new StringBuffer();
        buffer.append("\n isVolumeCopy="); buffer.append(isVolumeCopy);
        buffer.append("\n Name="); buffer.append(Name);
        buffer.append("\n Description="); buffer.append(Description);
        buffer.append("\n SrcPoolName="); buffer.append(srcPoolName);
        buffer.append("\n SrcNameInPool="); buffer.append(srcNameInPool);
        buffer.append("\n SrcSizeInPool="); buffer.append(srcPoolSize);
        buffer.append("\n SrcDevice="); buffer.append(srcDevice);
        buffer.append("\n SrcIP="); buffer.append(srcIP);
        buffer.append("\n SrcLDID="); buffer.append(srcLDID);
        buffer.append("\n SrcPartitionIdx="); buffer.append(srcPartitionIdx);
        buffer.append("\n SrcPartitionSize="); buffer.append(srcPartitionSize);
        buffer.append("\n TargetPoolName="); buffer.append(targetPoolName);
        buffer.append("\n TargetNameInPool="); buffer.append(targetNameInPool);
        buffer.append("\n TargetSizeInPool="); buffer.append(targetPoolSize);
        buffer.append("\n TargetDevice="); buffer.append(targetDevice);
        buffer.append("\n TargetIP="); buffer.append(targetIP);
        // This label has no leading newline, so priority appears on the same line as TargetIP, for
        // example " TargetIP=x Priority=0".
        buffer.append(" Priority="); buffer.append(priority);
        buffer.append("\n SrcVirtual="); buffer.append(srcVirtual);
        buffer.append("\n SrcPhysical="); buffer.append(srcPhysical);
        buffer.append("\n targetLDID="); buffer.append(targetLDID);
        buffer.append("\n targetPartitionIdx="); buffer.append(targetPartitionIdx);
        buffer.append("\n targetPartitionSize="); buffer.append(targetPartitionSize);
        buffer.append("\n initCopy="); buffer.append(initCopy);
        buffer.append("\n setSchedule="); buffer.append(enableSchedule);
        buffer.append("\n scheduletime="); buffer.append(scheduletime);
        buffer.append("\n schedulename="); buffer.append(scheduleName);
        return buffer.toString();
    }

    /**
     * An instance method that reads only static fields, so every instance returns the same text;
     * Name "pair1" with an empty Description gives "pair1  ", with two trailing spaces.
     */
    public String toString(){
        StringBuffer buffer = new StringBuffer();
        buffer.append( Name );buffer.append(" ");
        buffer.append( Description );buffer.append(" ");
        return buffer.toString();
    }
}
