package veltevan;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import tool.Tool;

/**
 * Which controller operation code each LD/LV operation name stands for. DummyLD/DummyLV ask the
 * controller whether an operation can be done with that code (getCodeOfCanDoOp).
 * The .def file (a resource beside this class) holds one "name=code" line per operation; lines
 * starting with # are comments. Names missing from the file keep the built-in code.
 */
public class LdOpSetting {
	public static final int OP_DELETE = 1;
	public static final int OP_ABORT_INIT = 2;
	public static final int OP_CLEAR_STATE = 3;
	public static final int OP_PARTITION = 4;
	public static final int OP_SHUTDOWN = 5;
	public static final int OP_LV_SHUTDOWN = 7;

	HashMap ops = new HashMap();
	public boolean supportCrossLevMigrate = false;

	/**
	 * The built-in table, used for firmware before 3.47.
	 */
	public LdOpSetting() {
		ops.put("delete", new Integer(OP_DELETE));
		ops.put("abortInit", new Integer(OP_ABORT_INIT));
		ops.put("clearState", new Integer(OP_CLEAR_STATE));
		ops.put("partition", new Integer(OP_PARTITION));
		ops.put("shutdown", new Integer(OP_SHUTDOWN));
		ops.put("lv_shutdown", new Integer(OP_LV_SHUTDOWN));
	}

	/**
	 * Reads the named .def resource over the built-in table. A missing or unreadable file leaves
	 * the built-in table.
	 */
	public LdOpSetting(String file, boolean supportCrossLevMigrate) {
		this();
		this.supportCrossLevMigrate = supportCrossLevMigrate;
		InputStream in = getClass().getResourceAsStream(file);
		if (in == null) {
			Tool.printDebugMsg("LdOpSetting: " + file + " not found");
			return;
		}
		Properties p = new Properties();
		try {
			p.load(in);
			in.close();
		} catch (Exception e) {
			Tool.printDebugMsg(e);
			e.printStackTrace();
			return;
		}
		for (Iterator it = p.keySet().iterator(); it.hasNext(); ) {
			String name = ((String) it.next()).trim();
			try {
				ops.put(name, new Integer(Integer.parseInt(p.getProperty(name).trim())));
			} catch (NumberFormatException e) {
				Tool.printDebugMsg("LdOpSetting: bad code for " + name);
			}
		}
	}

	/**
	 * -1 for an operation name the table does not hold.
	 */
	public int getOpCode(String op) {
		Integer code = (Integer) ops.get(op);
		return (code == null) ? -1 : code.intValue();
	}
}
