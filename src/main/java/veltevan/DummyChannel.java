package veltevan;

import autoraidclass.data.Channel;
import autoraidclass.data.SCSIID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A controller channel with its primary (slot A) and secondary (slot B) SCSI ids. pscsiid and
 * sscsiid are keyed by position 0..n-1 in id order, so get(0) is the first id.
 */
public class DummyChannel {
	DummyDevice dummyDevice;
	private Channel realChannel; // null for demo channels

	public int physicalNum;
	public int logicalNum;
	public int channelMode;
	public int channelType;
	public int modeOfHostOrDrive; // 1: host channel, 0: drive or other
	public HashMap<Integer, DummySCSIID> pscsiid = new HashMap<Integer, DummySCSIID>();
	public HashMap<Integer, DummySCSIID> sscsiid = new HashMap<Integer, DummySCSIID>();
	int iscsiGroupIdx = -1;
	int maxSupportLun;
	int xferWidth;
	int fibreIdBase = 0;
	int[] pid = new int[0];
	int[] sid = new int[0];
	ArrayList hostWwpns = new ArrayList(); // demo only: host port names seen on slot A

	/**
	 * Built from the controller's channel.
	 */
	public DummyChannel(Channel channel, DummyDevice dummyDevice) {
		this.dummyDevice = dummyDevice;
		this.realChannel = channel;
		physicalNum = channel.getPhysicalChannelNumber();
		logicalNum = channel.getLogicalChannelNumber();
		channelMode = (int) channel.getChannelMode();
		channelType = channel.getChannelType();
		iscsiGroupIdx = channel.getIscsiGroupIdx();
		maxSupportLun = channel.getMaxSupportLun();
		pid = getIds(channel.pscsiid);
		sid = getIds(channel.sscsiid);
		initSCSIIDs();
	}

	/**
	 * Demo channel. pIds/sIds are copied, so the caller may reuse its arrays.
	 */
	public DummyChannel(int physicalNum, int logicalNum, int channelMode, int[] pIds, int[] sIds,
			int channelType, int iscsiGroupIdx, int maxSupportLun, int xferWidth, DummyDevice dummyDevice) {
		this.dummyDevice = dummyDevice;
		this.physicalNum = physicalNum;
		this.logicalNum = logicalNum;
		this.channelMode = channelMode;
		this.channelType = channelType;
		this.iscsiGroupIdx = iscsiGroupIdx;
		this.maxSupportLun = maxSupportLun;
		this.xferWidth = xferWidth;
		pid = (int[]) pIds.clone();
		sid = (int[]) sIds.clone();
		initSCSIIDs();
	}

	/**
	 * Demo channel that also sees two host port names (node and port name of one host).
	 */
	public DummyChannel(int physicalNum, int logicalNum, int channelMode, int[] pIds, int[] sIds,
			int channelType, int iscsiGroupIdx, int maxSupportLun, int xferWidth,
			String hostWwnn, String hostWwpn, DummyDevice dummyDevice) {
		this(physicalNum, logicalNum, channelMode, pIds, sIds, channelType, iscsiGroupIdx, maxSupportLun, xferWidth, dummyDevice);
		hostWwpns.add(hostWwnn);
		hostWwpns.add(hostWwpn);
	}

	// ids of a controller SCSIID map, sorted ascending
	private int[] getIds(java.util.Map ids) {
		int[] ret = new int[ids.size()];
		int i = 0;
		for (Iterator it = ids.values().iterator(); it.hasNext(); ) {
			ret[i++] = ((SCSIID) it.next()).scsiid;
		}
		java.util.Arrays.sort(ret);
		return ret;
	}

	private void initSCSIIDs() {
		modeOfHostOrDrive = (((channelMode & 1) == 1) && ((channelMode & 0x200) == 0)) ? 1 : 0;
		pscsiid.clear();
		sscsiid.clear();
		// only host channels carry LUNs
		if (modeOfHostOrDrive != 1) return;
		for (int i = 0; i < pid.length; i++) {
			pscsiid.put(new Integer(i), new DummySCSIID(dummyDevice, physicalNum, pid[i]));
		}
		for (int i = 0; i < sid.length; i++) {
			sscsiid.put(new Integer(i), new DummySCSIID(dummyDevice, physicalNum, sid[i]));
		}
	}

	public Channel getRealChannel() {
		return realChannel;
	}

	public int getChannelPhysicalNum() {
		return physicalNum;
	}

	public int getChannelLogicalNum() {
		return logicalNum;
	}

	public int getChannelMode() {
		return channelMode;
	}

	public int getChannelType() {
		return channelType;
	}

	public boolean isHostChannel() {
		return modeOfHostOrDrive == 1;
	}

	public int getIscsiGroupIdx() {
		return iscsiGroupIdx;
	}

	public int[] getPID() {
		return pid;
	}

	public int[] getSID() {
		return sid;
	}

	public int getFibreIdBase() {
		return fibreIdBase;
	}

	public void setFibreIdBase(int fibreIdBase) {
		this.fibreIdBase = fibreIdBase;
	}

	/**
	 * Host port names (WWPN) the channel sees, read from the controller on every call.
	 */
	public int getHostWwpnCount() {
		if (realChannel == null) return hostWwpns.size();
		return realChannel.getHostWwpnCount();
	}

	public String getHostWwpn(int idx) {
		if (realChannel == null) return (String) hostWwpns.get(idx);
		return realChannel.getHostWwpn(idx);
	}

	/**
	 * "A" when the port name is seen by the primary controller, "B" by the secondary.
	 */
	public String getHostWwpnSlot(int idx) {
		if (realChannel == null) return "A";
		return realChannel.getHostWwpnSlot(idx);
	}
}
