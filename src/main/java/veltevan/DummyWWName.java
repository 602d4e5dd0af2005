package veltevan;

/**
 * A host WWN alias: the name the user gave it and the 16-digit host id. Held in DummyDevice.WNs.
 */
public class DummyWWName {
	public String wwname;
	public String hostid;

	public DummyWWName(String wwname, String hostid) {
		this.wwname = wwname;
		this.hostid = hostid;
	}

	public String toString() {
		return wwname;
	}
}
