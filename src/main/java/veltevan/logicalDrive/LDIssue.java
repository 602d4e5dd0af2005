package veltevan.logicalDrive;

/**
 * An LD (or LV) named by an event. DummyDevice.updateLDEvent looks the id up with getLd/getLv, so
 * one issue per id is kept in the Set.
 */
public class LDIssue {
	public int logicalID;

	public LDIssue(int logicalID) {
		this.logicalID = logicalID;
	}

	public boolean equals(Object o) {
		return (o instanceof LDIssue) && ((LDIssue) o).logicalID == logicalID;
	}

	public int hashCode() {
		return logicalID;
	}
}
