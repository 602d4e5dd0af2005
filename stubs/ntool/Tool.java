// Stand-in for outside code that can't be had: the maker's utility library (ntool.Tool).
// Written from the project's callers only.
package ntool;

public class Tool {
    /* v in the given radix, padded on the left with pad up to width characters */
    public static String num2str(int v, int width, int radix, char pad) {
        String s = Integer.toString(v, radix);
        StringBuffer sb = new StringBuffer();
        for (int i = s.length(); i < width; i++)
            sb.append(pad);
        return sb.append(s).toString();
    }
}
