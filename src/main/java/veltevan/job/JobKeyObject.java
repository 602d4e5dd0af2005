package veltevan.job;

/**
 * Identifies one job in the job pool: its type, the action it performs (e.g. 23 = init LV), the
 * event code that ends it, the logical volume it works on and the creater to call back.
 */
public class JobKeyObject {
	boolean remote;
	int jobType;
	int actionType;
	int eventCode;
	int logicalVolumeID;
	JobCreater creater;

	public JobKeyObject(boolean remote, int jobType, int actionType, int eventCode, int logicalVolumeID, JobCreater creater) {
		this.remote = remote;
		this.jobType = jobType;
		this.actionType = actionType;
		this.eventCode = eventCode;
		this.logicalVolumeID = logicalVolumeID;
		this.creater = creater;
	}

	public int getActionType() {
		return actionType;
	}

	public int getLogicalVolumeID() {
		return logicalVolumeID;
	}

	public JobCreater getCreater() {
		return creater;
	}
}
