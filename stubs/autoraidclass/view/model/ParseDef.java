// Stand-in for outside code that can't be had: the controller's client library (autoraidclass.view.model.ParseDef).
// Written from the project's callers only.
package autoraidclass.view.model;

import java.util.ArrayList;
import java.util.Map;

/**
 * The drive-slot layout of a controller or JBOD front panel, parsed from the definition the
 * settings give for the model. A definition is either
 *   "ROWSxCOLS" (e.g. "4x4"): slots 0 .. ROWS*COLS-1 row by row, or
 *   rows of cells, rows split by ';' and cells by ',' (e.g. "0,1,2,3;4,5,6,7"), "-" or -1 for a
 *   cell with no slot; short rows are filled with empty cells.
 * A cell value is the slot's index in the enclosure's slot list (or, without one, the drive's
 * SCSI ID). Anything else gives the default layout, 4 x 4.
 */
public class ParseDef {
    static final int DEFAULT_ROWS = 4;
    static final int DEFAULT_COLS = 4;

    public Map ledImageMap;
    public String codebase;
    int[][] map;

    public ParseDef(Map ledImageMap, String codebase) {
        this.ledImageMap = ledImageMap;
        this.codebase = codebase;
        map = grid(DEFAULT_ROWS, DEFAULT_COLS);
    }

    public void parseCtlrDef(String def) {
        map = parse(def);
    }

    public void parseJBODDef(String def) {
        map = parse(def);
    }

    public int[][] getMap() {
        return map;
    }

    public int getNumOfRow() {
        return map.length;
    }

    public int getNumOfCol() {
        return map.length == 0 ? 0 : map[0].length;
    }

    static int[][] parse(String def) {
        try {
            String d = def.trim().toLowerCase();
            int x = d.indexOf('x');
            if (x > 0 && d.indexOf(',') < 0) {
                return grid(Integer.parseInt(d.substring(0, x).trim()), Integer.parseInt(d.substring(x + 1).trim()));
            }
            String[] rows = d.split(";");
            ArrayList cells = new ArrayList();
            int cols = 0;
            for (int i = 0; i < rows.length; i++) {
                String[] c = rows[i].split(",");
                int[] r = new int[c.length];
                for (int j = 0; j < c.length; j++) {
                    String v = c[j].trim();
                    r[j] = v.equals("-") ? -1 : Integer.parseInt(v);
                }
                cells.add(r);
                cols = Math.max(cols, r.length);
            }
            int[][] m = new int[cells.size()][cols];
            for (int i = 0; i < m.length; i++) {
                int[] r = (int[]) cells.get(i);
                for (int j = 0; j < cols; j++) {
                    m[i][j] = j < r.length ? r[j] : -1;
                }
            }
            if (m.length > 0 && cols > 0) {
                return m;
            }
        } catch (Exception e) {
            // not a layout: fall back to the default below
        }
        System.err.println("ParseDef: no layout in \"" + def + "\", using " + DEFAULT_ROWS + "x" + DEFAULT_COLS);
        return grid(DEFAULT_ROWS, DEFAULT_COLS);
    }

    static int[][] grid(int rows, int cols) {
        int[][] m = new int[rows][cols];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                m[i][j] = i * cols + j;
            }
        }
        return m;
    }
}
