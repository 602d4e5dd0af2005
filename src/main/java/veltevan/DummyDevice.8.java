package veltevan;
import autoraidclass.Device;
import autoraidclass.concurrent.ConcurrentHashMap;
import autoraidclass.data.PAGE110;
import autoraidclass.data.PeripheralDevice;
import autoraidclass.dataService.dataServiceCode;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Observer;
import java.util.Vector;
import veltevan.job.JobCreater;

import tool.Tool;

public class DummyDevice implements Observer ,JobCreater,SetTextCall{
    public Device realDevice;

    String modelName = "ES_F16F-R2A2A";
    MainFrame mainFrame;
    public ArrayList JBODs = new ArrayList();
    
    public HashMap HCs = new HashMap();
    public HashMap DCs = new HashMap();
    public HashMap DRCs = new HashMap();
    public ConcurrentHashMap SMSs = new ConcurrentHashMap();
    public ConcurrentHashMap SASMEs = new ConcurrentHashMap();
    public ConcurrentHashMap BASs = new ConcurrentHashMap();
    public ConcurrentHashMap BATs = new ConcurrentHashMap();
    
    public boolean supportSnapshot = false;
     
    public HashMap globalAttributeMap;
    
    int licence_expired = 0;
    int licenceMPIO_expired = 0;
    int licenceVolCopy_expired = 0;
    int licenceRemote_expired = 0;
    int licenceVV_expired = 0;
        
    public long getPage31Mode(){
        return (realDevice != null) ? realDevice.getPage31().getMode() : 0;
    }
    
    public long getSerialNumber(){
        // Fallbacks like this one are returned when there is no real device.
        long serialNumber = 123;
        if(realDevice != null) {
           serialNumber = realDevice.getPage00().getSerialNum();
        }
            
        return serialNumber;
    }

    public float getTickPeriod(){
        // Used when there is no real device.
        float tickPeriod = 0.125f;
        if(realDevice != null) {
            int dynamicBits = realDevice.getPage00().getIntValue("EventStatisticsClockTickPeriod");
            // Decodes a packed float: the low 25 bits are a fraction with an implicit leading 1,
            // and bits 26 and up are a signed power-of-two exponent (the shift keeps the sign);
            // bit 25 is ignored. For example, 0 gives 1.0, and (1<<26)|(1<<24) gives 1.5 * 2 =
            // 3.0.
            tickPeriod = ((dynamicBits &((1 << 25) -1)) + (1 << 25)) / ((1 << 25) * 1.0f) * (float) Math.pow(2, dynamicBits >> 26);
        }
        
        return tickPeriod;
    }

    public int getMaxPartition(){
        int maxSupportPartition = 8;
        if(realDevice != null) {
           maxSupportPartition = realDevice.getPage00().getIntValue("MaxSupportedPartitionCountPerLogicalVolume");
        }
            
        return maxSupportPartition;
    }
    
    public int getMaxSupportLD(){
        int maxSupportLD = 16;
        if(realDevice != null) {
           maxSupportLD = realDevice.getPage00().getIntValue("MaxSupportedLogicalDriveCount");
        }
        return maxSupportLD;
    }

    public int getControllerSlot() {
        int controllerSlot = 0;
        if (realDevice != null) {
            controllerSlot = ((PeripheralDevice)realDevice.dataManager.getEIObject(14)).getControllerSlot();
        }
        return controllerSlot;
    }
    
    public String getRedundantSerialNumber(){
        String RedundantSerialNumber = "";
        if(realDevice != null && realDevice.redundantSerialNumber != -1) {
           long rSerialNum = realDevice.redundantSerialNumber;
           // Shows decimal then upper-case hex, for example 4660 becomes "4660 (0x1234)". A value
           // of -1 or no device gives an empty string.
           RedundantSerialNumber = ""+rSerialNum+" (0x"+ Long.toHexString(rSerialNum).toUpperCase() +")";
        }
        
        return RedundantSerialNumber;
    }
    
    public int getMaxSupportLV() {
        int maxSupportLV = 16;
        if (realDevice != null) {
            maxSupportLV = realDevice.getPage00().getIntValue("MaxSupportedLogicalVolumeCount");
        }
        return maxSupportLV;
    }
    
    public int getMaxDisksPerLD() {
        int page00MaxSupportedSCSIDriveCount = 128;
        if (realDevice != null) {
            page00MaxSupportedSCSIDriveCount = realDevice.getPage00().getIntValue("MaxSupportedSCSIDriveCountperLogicalDrive");
        }
        return page00MaxSupportedSCSIDriveCount;
    }
    
    /**
     *	@return Get number of remaining activated BATs
     */
	
    public int getAvailableActivatedBATCnt(){	
		// Counts BATs that are not active and have never been activated, meaning an actual
		// activation time of 0.
		int BATcnt = 0;	
		if(BATs.size() == 0)
			return 0;
		
		for (DummyBAT bat : (Collection<DummyBAT>)BATs.values()) 
		{
			if(bat.getRealBAT().isActive() == false && bat.getRealBAT().getActActualTime() == 0)
				BATcnt +=1;	
		}
		
		return BATcnt;
    }
    
    public boolean checkVersion(String[] append)throws IOException {
        BufferedReader reader = null;
        boolean defaultValue = false;
        boolean supportCompatible = false;
        // The last element of append is the product key, so append must have at least one element
        // or this throws before the file is read.
        String product = append[append.length-1];
        try{
            // Reads version.sets next to this class. Lines starting with // or # are skipped. A
            // "default" line sets the fallback, and the first line whose first token equals the
            // product ends the scan, so a default line after the match is never read.
            reader = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("version.sets")));
            String line = null;
            while ((line = reader.readLine()) != null) {
                line=line.trim();
                if(line.startsWith("//")||line.startsWith("#")) continue;
                String[] tS = line.split("\\s");
                if(tS[0].equalsIgnoreCase("default")){
                    defaultValue=new Boolean(tS[1]);
                }else{
                    // An empty product never matches, so only the default line can decide.
                    if( !product.equals("") && tS[0].equals(product)){
                        supportCompatible = true;
                        break;
                    }
                }
            }
            // With no matching line and no true default, this throws instead of returning false.
            if(!supportCompatible && !defaultValue){
                throw new IOException("Can't find suitable version for model:"+modelName+" append:"+append);
            }else{
                if(!supportCompatible){
                    supportCompatible = defaultValue;
                }
            }
            Tool.printDebugMsg("model:"+modelName+" append:"+append);
            return supportCompatible;
        }finally{
            // Errors from closing are swallowed so they cannot hide the return value or the
            // exception from the try.
            try{
                reader.close();
                reader = null;
            }catch(Exception e){}
        }
    }
    
    public int getModelSupport(String model){
        int support = 0;
        boolean supportCompatible = false;
        // Unlike the page getters above, this assumes realDevice is not null.
        String firmVersion = realDevice.getPage18().getAppendFileId().trim();
        // The firmware append id is split on dots and its last segment is the product key; for
        // "A.B.C" that is "C".
        String[] tS = firmVersion.split("\\.");
        try{
            supportCompatible = checkVersion(tS);
        }catch(Exception ex){
            Tool.printDebugMsg(ex);
        }
        
        String isSupport = mainFrame.desk.setsModels.getProperty(model,"not-defined");
        if( isSupport.trim().equalsIgnoreCase("yes")) {
            // Code 4 needs both the global supportCompatible setting and a failed version check;
            // otherwise a "yes" model gives 1.
            if(mainFrame.getSets("supportCompatible").equals("true") && !supportCompatible){
                support = 4;
            } else {
                support = 1;
            }
        } else if (isSupport.trim().equalsIgnoreCase("no")) {
            support = 0;
        } else if (isSupport.trim().equalsIgnoreCase("check")) {
            support = 2;
        } else if (isSupport.trim().equalsIgnoreCase("not-defined") && !mainFrame.desk.gotModelList) {
            support = 3;
        }
        //support: 0 not support
        //         1 support
        //         2 check support
        //         3 not defined, model list not loaded
        //         4 not compatible
        return support;
    }

    public boolean is232EIIdentifyDrive(){
        boolean bRet = false;
        // Both sides are parsed as floats, so "02.32" is 2.32 and "02.4" (2.4) also passes.
        if(!mainFrame.dummyMode && Float.parseFloat(realDevice.getEISpecVersion()) >= Float.parseFloat("02.32")) {
            bRet = true;
        }
        return bRet;
    }
    
    public boolean isJBODIdConflict(int index,int id32){
        boolean conflict = false;
        // Iterates over a shallow copy, so entries added to or removed from JBODs during the loop
        // do not affect it.
        ArrayList jbodClone = (ArrayList) JBODs.clone(); 
        for(int j=0;j<jbodClone.size();j++) {
            // Element 4 of each JBOD row holds the id as text. The row at index is skipped so that
            // an entry never conflicts with itself.
            if(index != j && id32 == Integer.parseInt(((Vector)jbodClone.get(j)).get(4).toString())) {
                conflict = true;
                break;
            }
        }
        return conflict;
    }
    
    public boolean isAssignByCtlrRole() {
        return (realDevice != null) ? realDevice.getPage52().isAssignByCtlrRole() : true;
    }

    public boolean isAutoAssignLd() {
        return (realDevice != null) ? realDevice.getPage52().isAutoAssignLd() : true;
    }

    public boolean isHostFC4GorHigher() {
        ArrayList hcClone = new ArrayList(HCs.values());
        // In dummy mode no host channel is examined, so the result is false.
        if(!mainFrame.dummyMode){
            for(int i=0;i<hcClone.size();i++){
                DummyChannel dc = (DummyChannel)hcClone.get(i);
                // Type 66 (2 plus 64) counts the same as type 2.
                if ((dc.channelType == 2 || 
                        dc.channelType - 64 == 2) && 
                        dc.getRealChannel().getMinXferClock() <= 8)// 8:4G 16:8G
                {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isHostFC4G() {
        ArrayList hcClone = new ArrayList(HCs.values());
        if(!mainFrame.dummyMode){
            for(int i=0;i<hcClone.size();i++){
                DummyChannel dc = (DummyChannel)hcClone.get(i);
                // Unlike isHostFC4GorHigher, only a minimum clock of exactly 8 matches.
                if ( (dc.channelType == 2 || 
                        dc.channelType - 64 == 2) && 
                        dc.getRealChannel().getMinXferClock() == 8) 
                {
                    return true;
                }
            }
        }
        return false;
    }

  /**
*Check whether the LUN can be mapped in adding or editing
* return
*0: the LUN belongs to a BAS, or the LUN filter is customized
* 1: snapshot is not supported
* 2: the LUN belongs to no BAS
*/  
    
    public int isBAS_LUN_Can_Map_Filter(int ldlv,int partitionIdx){
        // The branches have no braces. The final else belongs to the supportSnapshot test, because
        // the inner if already has its own else, so adding a statement here would change which if
        // it binds to.
        int ret = 1;
        if (supportSnapshot)// support
            if (mainFrame.isCustomizedActive("supportLunFilter"))
               ret = 0;
            else{
              boolean n =false;
              for(DummyBAS bas :(Collection<DummyBAS>) BASs.values()){
                  if(bas.getRealBAS().getLdLvId() == ldlv && bas.getRealBAS().getPartitionIndex() == partitionIdx){
                       n = true;
                       break;
                   }
              }
              ret = (n) ?0 :2;
            }
        else 
            ret = 1;
        return ret;
    };
    
    /**
     * Returns false as soon as another LD or LV that shares a SAS uid, through a BAS, with a media
     * extent of ldlv is not shut down. If ldlv has no extents, it returns true.
     */
    boolean isDsLDLVBeShutdown(int ldlv){ 
        int j = 0;
        boolean allShutdown = true;
         Object[] obj;
        for (DummySASMediaExtent sasme :  (Collection<DummySASMediaExtent>)SASMEs.values()) {
            if(ldlv == sasme.getRealSASMediaExtent().getLdLvId()){
                // Extents whose id matches neither an LD nor an LV are logged and skipped.
                if((getLd(sasme.getRealSASMediaExtent().getLdLvId()) == null)
                        &&(getLv(sasme.getRealSASMediaExtent().getLdLvId()) == null)){
                    Tool.printDebugMsg("isDsLDLVBeShutdown(): "+ldlv);
                    continue;
                }
                obj = null;
                for(DummyBAS bas :(Collection<DummyBAS>)BASs.values()){
                    if(bas.getRealBAS().getSASUid() == sasme.getRealSASMediaExtent().getSASUid()){
                        
                        j=0;
                        int findLdLvId = bas.getRealBAS().getLdLvId();
                        if(getLd(findLdLvId)!= null){
                            if(findLdLvId != ldlv && !getLd(findLdLvId).isShutdown()){
                                return false;
                            }
                        }else if(getLv(findLdLvId)!= null &&
                                findLdLvId != ldlv && !getLv(findLdLvId).isShutdown()){
                                return false;
                         }
                    }
                }
            }
        }
        return allShutdown;
    }

    /**
     * Same rule as isDsLDLVBeShutdown, but the sharing is found through SMS entries instead of BAS
     * entries.
     */
    boolean isVcLDLVBeShutdown(int ldlv){ 
        int j = 0;
        boolean allShutdown = true;
        Object[] obj;

        for (DummySASMediaExtent sasme :  (Collection<DummySASMediaExtent>)SASMEs.values()) {
            if(ldlv == sasme.getRealSASMediaExtent().getLdLvId()){
                if((getLd(sasme.getRealSASMediaExtent().getLdLvId()) == null)
                        &&(getLv(sasme.getRealSASMediaExtent().getLdLvId()) == null)){
                    Tool.printDebugMsg("isVcLDLVBeShutdown(): "+ldlv);
                    continue;
                }
                obj = null;
                for(DummySMS sms :(Collection<DummySMS>)SMSs.values()){
                    if(sms.getRealSMS().getSASUid() == sasme.getRealSASMediaExtent().getSASUid()){
                        j=0;
                        int findLdLvId = sms.getRealSMS().getLdLvId();
                        if(getLd(findLdLvId)!= null){
                            if(findLdLvId != ldlv && !getLd(findLdLvId).isShutdown()){
                                return false;
                            }
                        }else if(getLv(findLdLvId)!= null &&
                                findLdLvId != ldlv && !getLv(findLdLvId).isShutdown()){
                            return false;
                        }
                    }
                }
            }
        }
        return allShutdown;
    }
    
    
    public boolean showNetProtocal() {
        if (mainFrame.getCurrentDevice().realDevice.getPage24() == null)
            return false;
         
        // Reads pages from mainFrame's current device, not from this object's realDevice.
        return (mainFrame.customizeActive) ? mainFrame.getCurrentDevice().realDevice.getPage110().isNotworkProtocolEnable() : false;
    }

    public boolean showPortNameList(){
        if(mainFrame.dummyMode){
            return false;
        }
        
        PAGE110 page110 = realDevice.getPage110();
        if(page110 != null && page110.isSupportExtendLun()){
            if(realDevice.isHCFibre()){
                return true;
            }

            if(realDevice.isHCSAS()){
                // This is a text comparison, so it orders versions correctly only when both use
                // the same zero-padded "NN.NN" layout.
                return realDevice.getEISpecVersion().compareToIgnoreCase("03.04") >= 0;
            }
        }
        
        return false;
    }
    
    public boolean showAliasName() {
        if(mainFrame.dummyMode){
            return false;
        }

        PAGE110 page110 = realDevice.getPage110();
        if(page110 != null && page110.isSupportExtendLun() && realDevice.support348FW && realDevice.isISCSI()){
            return true;
        }

        return false;
    }
    
    public boolean showFilterPanel() {
        if(mainFrame.dummyMode){
            return false;
        }

        // Both tests return false in dummy mode, so the panel shows only when one of them is true
        // on a real device.
        if(!showPortNameList() && !showAliasName()){
            return false;
        }
        
        return true;
    }

    public boolean supportAgentSchedule(){
        if(mainFrame.getSets("supportAgentSchedule").equals("true")) {
            // Needs the global setting, plus either product level 2 with user level 0 or split
            // mirror support.
            if((this.getProductLevel() == 2 && mainFrame.UserLevel == 0) || isSplitMirrorSupported()) {
                return true;
            }
        }
        return false;
    }
    
    public boolean isSupportSMART() {
        boolean ret = false;
        ArrayList dcClone = new ArrayList(DCs.values());
        ArrayList drcClone = new ArrayList(DRCs.values());
        DummyChannel dc;
        // With the firmware flag, drive channel types 0, 2, 4 and 5 and redundant channel types 0,
        // 2 and 4 qualify. Without it, only drive channel types 0 and 2 qualify. ret is never
        // changed, so any other case returns false.
        if(mainFrame.isFwSupport("SATA_support_SMART")){
            for(int i=0;i<dcClone.size();i++){
                dc = (DummyChannel)dcClone.get(i);
                if( dc.getChannelType() == 2
                        || dc.getChannelType() == 0
                        || dc.getChannelType() == 4
                        || dc.getChannelType() == 5 )
                {
                    return true;
                }
            }

            for(int i=0;i<drcClone.size();i++){
                dc = (DummyChannel)drcClone.get(i);
                if(dc.getChannelType() == 2
                        || dc.getChannelType() == 0
                        || dc.getChannelType() == 4 )
                {
                    return true;
                }
            }
        }else{
            for(int i=0;i<dcClone.size();i++){
                dc = (DummyChannel)dcClone.get(i);
                if(dc.getChannelType() == 2
                        || dc.getChannelType() == 0)
                {
                    return true;
                }
            }
        }

        return ret;
    }

    public boolean isDrvSpinUp(){
        boolean ret = false;
        ArrayList dcClone = new ArrayList(DCs.values());
        ArrayList drcClone = new ArrayList(DRCs.values());
        DummyChannel dc;
        // Without the firmware flag, this always returns false.
        if(mainFrame.isFwSupport("SAS_support_DrvMotorSpinUp")){
            for(int i=0;i<dcClone.size();i++){
                dc = (DummyChannel)dcClone.get(i);
                if( dc.getChannelType() == 2
                        || dc.getChannelType() == 0
                        || dc.getChannelType() == 5 )
                {
                    return true;
                }
            }

            for(int i=0;i<drcClone.size();i++){
                dc = (DummyChannel)drcClone.get(i);
                if(dc.getChannelType() == 2
                        || dc.getChannelType() == 0
                        || dc.getChannelType() == 4 )
                {
                    return true;
                }
            }
        }
        return ret;
    }

    public int getCtlrSlot(){
        int slotId = 0;
        if(realDevice != null){
            slotId = realDevice.getControllerSlot();
        }
        return slotId;
    }

    public boolean hasIscsiChl(){
        for (DummyChannel dc : (Collection<DummyChannel>) HCs.values()) {
            if(dc.getChannelType() == 32){
                return true;
            }
        }

        return false;
    }

    public boolean hasFibreDriveChl(){
        for (DummyChannel dc : (Collection<DummyChannel>) DCs.values()) {
            if(dc.getChannelType() == 2){
                return true;
            }
        }

        return false;
    }

    public boolean hasFibreHostChl(){
        for (DummyChannel dc : (Collection<DummyChannel>) HCs.values()) {
            if(dc.getChannelType() == 2){
                return true;
            }
        }

        return false;
    }

    public boolean hasSATAorSASDriveChl(){
        for (DummyChannel dc : (Collection<DummyChannel>) DCs.values()) {
            if(dc.getChannelType() == 4 || dc.getChannelType() == 5){
                return true;
            }
        }

        return false;
    }

    public boolean hasSATADrvChl(){
        for (DummyChannel dc : (Collection<DummyChannel>) DCs.values()) {
            if(dc.getChannelType() == 4){
                return true;
            }
        }

        return false;
    }

    public int getMaxNumberOfSC(){
        return 16;
    }
    
    public int getProductLevel(){
        try{
            // A null map, a missing key or a non-Integer value is caught and gives 0.
            return (Integer) globalAttributeMap.get("DataServicesSupportLevel");
        }catch(Exception e){}
        return 0;
    }

    public int getDataServiceSupportLevel(String key){
        try{
            return (Integer) globalAttributeMap.get(key);
        }catch(Exception ex){}
        return 0;
    }

    public void setDataServiceExpiredDay(int day){
        licence_expired = day;
    }

    public int getDataServiceExpiredDay(){
        return licence_expired;
    }

    public boolean isDataServiceExpired(){
        // Only 65534 and 65535 count as expired. The setters store any value unchecked, and the
        // same rule applies to the MPIO, volume copy, remote and VV licences.
        if(licence_expired == 65534 || licence_expired == 65535){
            return true;
        }else{
            return false;
        }
    }

    public void setMPIOExpiredDay(int day){
        licenceMPIO_expired = day;
    }

    public int getMPIOExpiredDay(){
        return licenceMPIO_expired;
    }

    public boolean isMPIOExpired(){
        if(licenceMPIO_expired == 65534 || licenceMPIO_expired == 65535){
            return true;
        }else{
            return false;
        }
    }

    public void setVolCopyExpiredDay(int day){
        licenceVolCopy_expired = day;
    }

    public int getVolCopyExpiredDay(){
        return licenceVolCopy_expired;
    }

    public boolean isVolCopyExpired(){
        if(licenceVolCopy_expired == 65534 || licenceVolCopy_expired == 65535){
            return true;
        }else{
            return false;
        }
    }

    public void setRemoteExpiredDay(int day){
        licenceRemote_expired = day;
    }

    public int getRemoteExpiredDay(){
        return licenceRemote_expired;
    }

    public boolean isRemoteExpired(){
        if(licenceRemote_expired == 65534 || licenceRemote_expired == 65535){
            return true;
        }else{
            return false;
        }
    }

    public void setVVExpiredDay(int day){
        licenceVV_expired = day;
    }

    public int getVVExpiredDay(){
        return licenceVV_expired;
    }

    public boolean isVVExpired(){
        if(licenceVV_expired == 65534 || licenceVV_expired == 65535){
            return true;
        }else{
            return false;
        }
    }

    public String getProductLevelString(){
        String levelStr = null;
        // Levels other than 0, 1 and 2 give null.
        switch(getProductLevel()){
            case 0:
                levelStr = mainFrame.getProperty("snapshotInfor_DataServiceLevNotSupport");
                break;
            case 1:
                levelStr = mainFrame.getProperty("snapshotInfor_DataServiceLevExpress");
                break;
            case 2:
                levelStr = mainFrame.getProperty("snapshotInfor_DataServiceLevPro");
                break;
        }

        return levelStr;
    }


    public int getActivedBATCount(){
        int actvBAT = 0;
        // Counts BAS entries whose real BAS is active.
        for (DummyBAS bas : (Collection<DummyBAS>) BASs.values()) {
            if(bas.getRealBAS().isActive()){
                actvBAT++;
            }
        }
        return actvBAT;
    }
    public int getMaxBATPerBAS(){
        // Unlike getProductLevel, this unboxes directly, so a null map or a missing key throws, as
        // in the three getters below.
        return (Integer) globalAttributeMap.get("MaxBlkAssocTablesPerBlkAssocSet");
    }

    public int getMaxBATPerSys(){
        return (Integer) globalAttributeMap.get("MaxBlkAssocTablesPerSystem");
    }

    public int getMaxBATcanMap(){
        return (Integer) globalAttributeMap.get("MaxBlkAssocTableMapsPerSystem");
    }

    public int getMaxBASPerSys(){
        return (Integer) globalAttributeMap.get("MaxSourceVolumes");
    }

    public boolean isSnapshotSchedulingSupported(){
        boolean support = false;
        // String.valueOf accepts either a number or text. A missing key becomes "null" and throws
        // NumberFormatException.
        if(Integer.parseInt(String.valueOf(globalAttributeMap.get(dataServiceCode.GlobalAttribute[5]))) == 1){
            support = true;
        }
        return support;
    }

    public boolean isSnapshotPruningSupported(){
        boolean support = false;
        if(Integer.parseInt(String.valueOf(globalAttributeMap.get(dataServiceCode.GlobalAttribute[6]))) == 1){
            support = true;
        }
        return support;
    }
}
