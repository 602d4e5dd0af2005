// Stand-in for outside code that can't be had: the maker's utility library (tool.Tool).
// Written from the project's callers only.
package tool;

import java.math.BigDecimal;

/**
 * Static helpers: debug printing, size text in MB/GB/TB/PB, bit and byte helpers.
 */
public class Tool {
    static final String[] UNIT_NAME = { "MB", "GB", "TB", "PB" };

    public static void printDebugMsg(String msg) {
        System.err.println(msg);
    }

    public static void printDebugMsg(Throwable e) {
        if (e == null) {
            System.err.println("null");
            return;
        }
        e.printStackTrace();
    }

    public static void printDebugMsg(String msg, Throwable e) {
        System.err.println(msg);
        printDebugMsg(e);
    }

    /* size in MB -> {number, unit}; the largest unit that keeps the number >= 1, at most 2 decimals */
    public static String[] getSizeUnitStringArray(long sizeMB) {
        int unit = 0;
        BigDecimal v = BigDecimal.valueOf(sizeMB);
        BigDecimal k = BigDecimal.valueOf(1024);
        while (unit < UNIT_NAME.length - 1 && v.compareTo(k) >= 0) {
            v = v.divide(k);
            unit++;
        }
        v = v.setScale(2, java.math.RoundingMode.DOWN).stripTrailingZeros();
        if (v.scale() < 0)
            v = v.setScale(0);
        return new String[] { v.toPlainString(), UNIT_NAME[unit] };
    }

    /* size in MB -> "11 GB", "512 MB", "1.5 TB" */
    public static String getSizeUnitString(long sizeMB) {
        String[] s = getSizeUnitStringArray(sizeMB);
        return s[0] + " " + s[1];
    }

    /* "10 GB" -> 10240 (MB); a number alone is MB; text that does not parse gives 0 */
    public static long getUnitStringSize(String text) {
        if (text == null)
            return 0;
        String t = text.trim().toUpperCase();
        long mul = 1;
        for (int i = UNIT_NAME.length - 1; i >= 0; i--) {
            if (t.endsWith(UNIT_NAME[i])) {
                t = t.substring(0, t.length() - UNIT_NAME[i].length()).trim();
                mul = 1L << (10 * i);
                break;
            }
        }
        try {
            return new BigDecimal(t).multiply(BigDecimal.valueOf(mul)).longValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /* bits from..to (inclusive) of value, shifted down */
    public static int getBitValue(int value, int from, int to) {
        int width = to - from + 1;
        return (value >>> from) & ((1 << width) - 1);
    }

    /* "a.b.c.d" -> 4 bytes */
    public static byte[] getIpByte(String ip) {
        String[] p = ip.trim().split("\\.");
        byte[] b = new byte[p.length];
        for (int i = 0; i < p.length; i++) {
            b[i] = (byte) Integer.parseInt(p[i].trim());
        }
        return b;
    }

    public static byte[] reverse(byte[] b) {
        byte[] r = new byte[b.length];
        for (int i = 0; i < b.length; i++) {
            r[i] = b[b.length - 1 - i];
        }
        return r;
    }

    /* len bytes from off as two hex digits each, e.g. {0x62} -> "62" */
    public static String getHexBytesString(byte[] b, int off, int len) {
        StringBuffer sb = new StringBuffer();
        for (int i = off; i < off + len && i < b.length; i++) {
            String h = Integer.toHexString(b[i] & 0xff).toUpperCase();
            if (h.length() < 2)
                sb.append('0');
            sb.append(h);
        }
        return sb.toString();
    }
}
