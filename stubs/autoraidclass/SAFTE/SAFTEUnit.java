// Stand-in for outside code that can't be had: the controller's client library (autoraidclass.SAFTE.SAFTEUnit).
// Written from the project's callers only.
package autoraidclass.SAFTE;

/**
 * An enclosure monitoring unit (the key of Device.SAFTEDevices; the value lists its elements).
 * typeCode 3: I2C unit (I2CIndex 0 = the controller's own enclosure), 4: SES unit (SESIndex).
 * channelNum / deviceID: where the unit answers; logicalUnitIDString: its model name.
 */
public class SAFTEUnit {
    public int typeCode;
    public int channelNum;
    public int deviceID;
    public int enclosureID;
    public int I2CIndex = -1;
    public int SESIndex = -1;
    public String logicalUnitIDString = "";

    public SAFTEUnit() {
    }
}
