// Stand-in for outside code that can't be had: the controller's client library (autoraidclass.data.ScheduleDescriptor).
// Written from the project's callers only.
package autoraidclass.data;

/**
 * One task the controller runs on a schedule.
 * startingTime in seconds since 1970 (controller time), period in the controller's period code,
 * identifierString names the task kind ("MediaScan"); parameterObj holds its parameters
 * (a MediaScanScheduleDescriptor for a media scan).
 */
public class ScheduleDescriptor extends EIObject {
    public int identifier;
    public String identifierString = "MediaScan";
    public int mode;
    public long startingTime;
    public int period;
    public EIObject parameterObj;

    public ScheduleDescriptor() {
    }

    public int getIdentifier() {
        return identifier;
    }

    public String getIdentifierString() {
        return identifierString;
    }

    public int getMode() {
        return mode;
    }

    public long getStartingTime() {
        return startingTime;
    }

    public int getPeriod() {
        return period;
    }

    public EIObject getParameterObj() {
        return parameterObj;
    }
}
