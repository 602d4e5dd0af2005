/*
 * Starts the program either as a desktop application through main or as an applet through init.
 * The constructor first shows a splash panel, then jbInit sets the system look and feel and
 * 12-point fonts and stops on Java versions below 1.5. jbInit then builds the main DesktopFrame in
 * one of three ways, chosen by the argument count. Only after the frame is built is the splash
 * stopped and closed and the frame shown.
 */
package veltevan;

import java.applet.Applet;
import java.awt.Font;
import java.net.URL;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

import tool.Tool;

public class MainApp extends Applet {

	/**
	 * Always false here, so the frame is validated rather than packed.
	 */
	boolean packFrame = false;

	MainFrame frame;
	DesktopFrame desk;
	DesktopFrame initD;

	public static URL classPath;
	boolean isSANWatchPortal = false;

	/**
	 * The splash panel shown while the main frame is built; jbInit stops and closes it once the
	 * desk exists.
	 */
	public static InitScreenPanel initscreenpanel;

	// Construct the application
	public MainApp() {
	}
	
	// Construct the application
	public MainApp(boolean isApplet, String codeBase, String[] orgStrArray) {
		// The splash gets its own DesktopFrame, built with the extra true flag and kept separate
		// from the main desk created later.
		initscreenpanel = new InitScreenPanel(initD = new DesktopFrame(true,isApplet,codeBase));
		initscreenpanel.showIt3();
		initscreenpanel.toFront();
		jbInit(isApplet, codeBase, orgStrArray);
	}
	

	private void jbInit(boolean isApplet, String codeBase, String[] orgStrArray) {
		

		try {
			UIManager.setLookAndFeel(UIManager
					.getSystemLookAndFeelClassName());
			// One 12-point size is applied to every listed UI default; only the tab and
			// titled-border entries are bold.
			int l_fontSize = 12;
			
			UIManager.getDefaults().put("Button.font", new Font("dialog", Font.PLAIN, l_fontSize));
			UIManager.getDefaults().put("JButton.font", new Font("dialog", Font.PLAIN, l_fontSize));
			UIManager.getDefaults().put("Label.font", new Font("dialog",Font.PLAIN, l_fontSize));
            UIManager.getDefaults().put("TextField.font", new Font("dialog",Font.PLAIN, l_fontSize));
            UIManager.getDefaults().put("JTextField.font", new Font("dialog",Font.PLAIN, l_fontSize));
            UIManager.getDefaults().put("TextArea.font", new Font("dialog",Font.PLAIN, l_fontSize));
            UIManager.getDefaults().put("RadioButton.font", new Font("dialog",Font.PLAIN, l_fontSize));
            UIManager.getDefaults().put("CheckBox.font", new Font("dialog",Font.PLAIN, l_fontSize));
            UIManager.getDefaults().put("TabbedPane.font", new Font("dialog",Font.BOLD, l_fontSize));
            UIManager.getDefaults().put("TitledBorder.font", new Font("dialog",Font.BOLD, l_fontSize));
            UIManager.getDefaults().put("Spinner.font", new Font("dialog",Font.PLAIN, l_fontSize));
            UIManager.getDefaults().put("FormattedTextField", new Font("dialog",Font.PLAIN, l_fontSize));
            UIManager.getDefaults().put("JFormattedTextField", new Font("dialog",Font.PLAIN, l_fontSize));
            UIManager.getDefaults().put("AbstractButton", new Font("dialog",Font.PLAIN, l_fontSize));
            UIManager.getDefaults().put("JComboBox", new Font("dialog",Font.PLAIN, l_fontSize));
            UIManager.getDefaults().put("JList", new Font("dialog",Font.PLAIN, l_fontSize));

			
		} catch (Exception e) {
			e.printStackTrace();
		}

		/*---check java verstion---*/
		double version = Double.parseDouble(System.getProperty("java.version").
                substring(0, 3));
		// The version is the first three characters of java.version read as a number: "1.4.2"
		// gives 1.4 and exits, while "1.8.0_202" gives 1.8 and continues.
		if (version < 1.5){
			JOptionPane.showInternalMessageDialog(null, "Java version : "+ version+".\nThis Application work with JRE v1.5 or above.", "Error",JOptionPane.ERROR_MESSAGE );
			System.exit(0);
		}
		
		// Stays null unless the comma-separated argument form is used; it is handed to the desk
		// once the desk is built.
		String[] argAll = null;
		// With no arguments, as from the applet's init or a bare launch, the desk is built from
		// the applet flag and codebase alone.
		if (orgStrArray == null || orgStrArray.length == 0){
			desk = new DesktopFrame(isApplet,codeBase);
		}
		else if (orgStrArray.length == 2){
			// With two arguments, the first is passed through as ip2 and the second is parsed as
			// the portal flag, where any text other than "true" (ignoring case) gives false.
			String ip2 = orgStrArray[0];
			isSANWatchPortal = Boolean.valueOf(orgStrArray[1]);
			desk = new DesktopFrame(isApplet,codeBase,ip2, "", isSANWatchPortal);
		}
		else{
			try {
				// Any other argument count reads only the first argument, splitting it on commas
				// and its first piece on slashes into positional fields. For
				// "a/pw/1/2/b/true/x/30" this gives password pw, ip2Port 1, ip1Port 2, isClose
				// true and autoLoginMinute 30. Field 6 is not read, and a ninth field, when
				// present, goes to setJarVer.
				String[] str = orgStrArray[0].split("[,]");
				argAll = str;
				String[] str2 = str[0].split("[/]");
			
				int ip2Port = Integer.valueOf(str2[2]);
				int ip1Port = Integer.valueOf(str2[3]);
				boolean isClose = Boolean.valueOf(str2[5]);
				int autoLoginMinute = Integer.valueOf(str2[7]);
				String password = str2[1];
				isSANWatchPortal = true;
				desk = new DesktopFrame(isApplet,codeBase,ip2Port, str2[0], ip1Port, str2[4],isClose, autoLoginMinute, password, isSANWatchPortal);
				
				if(str2.length >= 9){
					desk.setJarVer(Integer.valueOf(str2[8]));
				}
			} catch (Exception e) {
				// A short or non-numeric field, or a failure in the constructor, is only logged
				// here.
				Tool.printDebugMsg("new DestopFrame fail ",e);
			}
		}
		//frame validate
		if (packFrame) {
			desk.pack();
		} else {
			desk.validate();
		}
		
	
		// The splash is stopped and closed only after the desk is built, so it stays on screen
		// while the desk is constructed.
		initscreenpanel.stop();
		initscreenpanel.exit();

		desk.setArgAll(argAll);
		desk.setVisible(true);
	}


	/**
	 * Runs as a desktop application; the number of command-line arguments picks which DesktopFrame
	 * constructor is used.
	 */
	public static void main(String args[]) {
		
		new MainApp(false, "", args);
		
	}

	public void init() {
		try {
			UIManager.setLookAndFeel(UIManager
					.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("applet " + this.getCodeBase());
		// The applet passes its codebase and no arguments, so jbInit takes the default branch.
		new MainApp(true, this.getCodeBase().toString(), null);
	}

	// Start the applet
	public void start() {
	}

	// Stop the applet
	public void stop() {
	}

	// Destroy the applet
	public void destroy() {
		// Any exception from the logout call is swallowed so that applet teardown can go on.
		try {
			frame.actionPerformed_MnuSysLogout(null);
		} catch (Exception ex) {
		}
	}

}
