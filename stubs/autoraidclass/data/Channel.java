// Stand-in for outside code that can't be had: the controller's client library (autoraidclass.data.Channel).
// Written from the project's callers only.
package autoraidclass.data;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One controller channel (EI type 10).
 * channelType: 0 SCSI, 2 Fibre, 4 SATA, 5 SAS, 32 network/iSCSI; bit 0x40 marks a remote channel.
 * channelMode: bit 0 set = host channel, clear = drive channel; bit 0x200 = redundant drive loop.
 * pscsiid / sscsiid: the IDs the channel presents on the primary (slot A) and secondary (slot B)
 * controller, keyed by ID.
 * Network/iSCSI channels: ipAddress is the IPv4 address, ipv6Address the IPv6 one (null or ""
 * when the channel has none). An "IP entry" is the entry's addresses joined by ';'.
 */
public class Channel {
    public static final int PATA = 3;
    public static final int SATA = 4;
    public static final int SAS = 5;
    public static final int Network = 32;

    public int physicalChannelNumber;
    public int logicalChannelNumber;
    public int channelType;
    public int channelMode;
    public HashMap<Integer, SCSIID> pscsiid = new HashMap<Integer, SCSIID>();
    public HashMap<Integer, SCSIID> sscsiid = new HashMap<Integer, SCSIID>();
    public int maxSupportLun = 32;
    public int iscsiGroupIdx = -1;
    public boolean trunkable = false;
    public boolean managementPort = false;
    public int minXferClock = 8;
    public String nodeName = "";
    public String portName = "";
    // WWPNs of the host ports seen on this channel, and the slot ("A"/"B") each is seen on
    public ArrayList<String> hostWwpns = new ArrayList<String>();
    public ArrayList<String> hostWwpnSlots = new ArrayList<String>();
    // network channels
    public String ipAddress = null;
    public String ipv6Address = null;
    public int ipType = 0;
    public int[] v6ChannelType = new int[] { 0, 0 };

    public Channel() {
    }

    public int getPhysicalChannelNumber() {
        return physicalChannelNumber;
    }

    public int getLogicalChannelNumber() {
        return logicalChannelNumber;
    }

    public int getChannelType() {
        return channelType;
    }

    public int getChannelMode() {
        return channelMode;
    }

    public int getMaxSupportLun() {
        return maxSupportLun;
    }

    public int getIscsiGroupIdx() {
        return iscsiGroupIdx;
    }

    public boolean isTrunkable() {
        return trunkable;
    }

    public boolean isManagementPort() {
        return managementPort;
    }

    public int getMinXferClock() {
        return minXferClock;
    }

    public int getHostWwpnCount() {
        return hostWwpns.size();
    }

    public String getHostWwpn(int i) {
        return hostWwpns.get(i);
    }

    public String getHostWwpnSlot(int i) {
        return hostWwpnSlots.get(i);
    }

    /** A network channel that serves hosts (iSCSI), as opposed to a management port. */
    public boolean isNetHost() {
        return channelType == Network && (channelMode & 1) == 1 && !managementPort;
    }

    /** [0] address type, [1] DHCP type of the new (IPv6-aware) address structure. */
    public int[] getV6ChannelType() {
        return v6ChannelType;
    }

    /** The IPv4 entry; adds the entry's address type to ipTypes. */
    public byte[] getIPEntry(ArrayList<Integer> ipTypes) {
        ipTypes.add(new Integer(ipType));
        return toEntry(ipAddress);
    }

    /** [0] the IPv6 entry (null when the channel has none), [1] the IPv4 entry. */
    public byte[][] getV6IPEntry(ArrayList<Integer> ipTypes) {
        ipTypes.add(new Integer(ipType));
        byte[] v6 = (ipv6Address == null || ipv6Address.length() == 0) ? null : toEntry(ipv6Address);
        return new byte[][] { v6, toEntry(ipAddress) };
    }

    /** The first address of an entry, "" when it holds none. */
    public String getIPString(byte[] entry) {
        return getIPStringArray(entry)[0];
    }

    /** The addresses of an entry, one per slot (A, B, redundant A, redundant B); empty slots are "". */
    public String[] getIPStringArray(byte[] entry) {
        String[] parts = (entry == null || entry.length == 0) ? new String[0] : new String(entry).split(";");
        String[] ips = new String[Math.max(4, parts.length)];
        for (int i = 0; i < ips.length; i++) {
            ips[i] = i < parts.length ? parts[i].trim() : "";
        }
        return ips;
    }

    private static byte[] toEntry(String address) {
        return (address == null ? "" : address).getBytes();
    }
}
