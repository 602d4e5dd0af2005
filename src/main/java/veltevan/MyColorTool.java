package veltevan;

import java.awt.Color;
import java.util.LinkedHashMap;

/**
 * Colour lists for drawing several objects side by side (e.g. one colour per SMS).
 */
public class MyColorTool {

	/**
	 * count colours spread evenly over the hue circle, keyed 0..count-1 in that order.
	 */
	public static LinkedHashMap<Integer, Color> getColorList(int count) {
		LinkedHashMap<Integer, Color> list = new LinkedHashMap<Integer, Color>();
		for (int i = 0; i < count; i++) {
			// alternate two brightness levels so neighbours differ more
			float bright = (i % 2 == 0) ? 0.9f : 0.7f;
			list.put(new Integer(i), Color.getHSBColor((float) i / count, 0.6f, bright));
		}
		return list;
	}
}
