/*
 * Connects to one controller as soon as it is constructed and keeps its matching devices in a
 * synchronized map keyed "uid/ip". The constructor calls login, which shows a progress message and
 * then calls loginAndGetDeviceEntry. That method logs an agent in, reads all devices as entries,
 * and logs out and closes the agent whatever happens. login then keeps only entries whose address
 * and uid equal the requested ones. Any exception is only printed as a debug message, so the map
 * can be left empty or partly filled.
 */
package veltevan.tool;

import autoraidclass.Agent;
import autoraidclass.AgentException;
import autoraidclass.Device;
import autoraidclass.DeviceEntry;
import autoraidclass.EIException;

import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import veltevan.MainFrame;

import tool.Tool;

public class LoginRemote {
	private MainFrame parent = null;
	private String ip = "";
	private int uid = 0;
	private String password = "";
	private boolean ssl = false;
	public Map deviceMgrList = null;
	
	public LoginRemote(MainFrame parent, String ip, int uid, String password, boolean ssl){
		deviceMgrList =  Collections.synchronizedMap(new HashMap());
		this.parent = parent;
		this.password = password;
		this.ip = ip;
		this.uid = uid;
		this.ssl = ssl;
		
		login();
	}
	
	private void login(){
		try {
			parent.showProgressMessage(parent.getProperty("message_connectionToCtlr"), 20);
			ArrayList deviceList = loginAndGetDeviceEntry(ip, password, uid, ssl);
			// keep only the devices that match the requested controller
			for (Iterator it = deviceList.iterator(); it.hasNext(); ) {
				DeviceEntry entry = (DeviceEntry) it.next();
				// Both the address and the uid must match; devices the agent reports for other
				// controllers are dropped.
				if (entry.ip.equals(ip) && entry.uid == uid) {
					Device tmpDev = new Device(entry.ip, entry.port, entry.uid, entry.deviceID, (byte) 4, false);
					deviceMgrList.put(new String(uid + "/" + ip), tmpDev);
				}
			}
		} catch (Exception e) {
			Tool.printDebugMsg("login and get channel ", e);
		}
		Tool.printDebugMsg("VSMDeviceMgr thread stop");
	}
	
	public Map getDeviceMgrList(){
		return deviceMgrList;
		
	}

	private ArrayList loginAndGetDeviceEntry(String pip, String password,int puid, boolean issl)
			throws AgentException, EIException, ConnectException, IOException {
		// The port is fixed at 58632, and the same number is written into each DeviceEntry built
		// below.
		Agent agent = new Agent(pip, 58632, (byte) 4, issl, null,
				true, false, true, password);
		try {
		agent.login();

		agent.getAllComm();

		ArrayList deviceList = new ArrayList();
		if (agent.devices != null && agent.devices.size() > 0) {
			Iterator it;
			for (it = agent.devices.iterator(); it.hasNext();) {
				Device dev = (Device) it.next();
				// Each entry is built from a string array in this order: agent ip, the login
				// password, uid, deviceID, port and two fixed values.
				deviceList.add(new DeviceEntry(new String[] {
						dev.getAgent().ip, password,
						String.valueOf(dev.uid), String.valueOf(dev.deviceID),
						"58632", "false", "" }));
			}
		}
		return deviceList;
		} finally {
			// Nested finally blocks make close run even when logout throws.
			try {
				agent.logout();
			} finally {
				agent.close();
			}
		}
	}
}
