package veltevan;

import autoraidclass.AgentException;
import autoraidclass.Device;
import autoraidclass.EIException;
import autoraidclass.data.IscsiIQN;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * An iSCSI initiator (host IQN with alias, CHAP names and passwords, IP and netmask) known to the
 * controller. Attribute maps use the controller's keys: 1 id, 2 host IQN, 3 IP, 4 netmask,
 * 5 alias, 17 target name, 18 target password, 19 user name, 20 user password.
 */
public class DummyIscsiIQN {
	DummyDevice dummyDevice;
	private IscsiIQN realIQN;

	int id;
	String hostIQN = "";
	String aliasName = "";
	String ip = "";
	String netMask = "";
	String targetName = "";
	String targetPassword = "";
	String userName = "";
	String userPassword = "";

	public DummyIscsiIQN(DummyDevice dummyDevice, IscsiIQN iqn) {
		this.dummyDevice = dummyDevice;
		this.realIQN = iqn;
		mapping();
	}

	/**
	 * Creates the initiator on the controller from the attribute map (id 0 = new).
	 */
	public DummyIscsiIQN(int id, LinkedHashMap attrs, DummyDevice dummyDevice) throws AgentException, EIException {
		this.dummyDevice = dummyDevice;
		IscsiIQN iqn = new IscsiIQN();
		iqn.setAttriData(attrs, dummyDevice.realDevice);
		this.realIQN = iqn;
		mapping();
	}

	private void mapping() {
		id = realIQN.getId();
		hostIQN = realIQN.getHostIQN();
		aliasName = realIQN.getAliasName();
		ip = realIQN.getIp();
		netMask = realIQN.getNetMask();
		targetName = realIQN.getTargetName();
		targetPassword = realIQN.getTargetPassword();
		userName = realIQN.getUserName();
		userPassword = realIQN.getUserPassword();
	}

	/**
	 * Writes changed attributes to the controller. Call update() afterwards to re-read them.
	 */
	public void setAttriData(LinkedHashMap attrs, Device device) throws AgentException, EIException {
		realIQN.setAttriData(attrs, device);
	}

	/**
	 * Re-reads the initiator from the controller's list.
	 */
	public void update() {
		if (dummyDevice.realDevice != null) {
			for (Iterator it = dummyDevice.realDevice.dataManager.getEIObjects(30).iterator(); it.hasNext(); ) {
				IscsiIQN iqn = (IscsiIQN) it.next();
				if (iqn.getId() == id) {
					realIQN = iqn;
					break;
				}
			}
		}
		mapping();
	}

	/**
	 * Deletes the initiator on the controller and drops it from the device's list.
	 */
	public void delMe() throws AgentException, EIException {
		realIQN.delMe();
		dummyDevice.IQNs.remove(this);
	}

	public int getId() {
		return id;
	}

	public String getHexIdString() {
		return realIQN.getHexIdString();
	}

	public String getHostIQN() {
		return hostIQN;
	}

	public String getAliasName() {
		return aliasName;
	}

	public String getIp() {
		return ip;
	}

	public String getNetMask() {
		return netMask;
	}

	public String getTargetName() {
		return targetName;
	}

	public String getTargetPassword() {
		return targetPassword;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public String toString() {
		return aliasName;
	}
}
