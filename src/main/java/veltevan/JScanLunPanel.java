/*
 * Shows a modal notice over the parent frame, with a message taken from the parent DesktopFrame's
 * properties. Callers never show it directly: showIt sets a flag, and two background threads
 * started in the constructor poll that flag every 2 seconds, one showing the dialog and the other
 * hiding it. exit() sets the stop flag and disposes the dialog, after which both loops end by
 * hiding it. Every setVisible call first centres the dialog over the parent.
 */
package veltevan;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JLabel;

import tool.Tool;

class JScanLunPanel extends JDialog {

	private static final long serialVersionUID = 2222137295945655810L;
	JLabel labPassword = new JLabel();
	JLabel labMsg = new JLabel();
	VerticalFlowLayout vlayMain = new VerticalFlowLayout();
	/**
	 * Reset to null by every setVisible call. The OK handler turns null into an empty string and
	 * Cancel leaves it null, so the two outcomes can be told apart after the dialog closes.
	 */
	String password = null;
	Frame parent = null;
	/**
	 * These flags are polled by the two watcher threads: visible says whether the dialog should be
	 * on screen, and stop ends both loops.
	 */
	boolean visible = false;
	boolean stop = false;

	public JScanLunPanel(Frame parent) {
		super(parent, "Warning ", true);
		this.parent = parent;
		try {
			jbInit();
			pack();
		} catch (Exception ex) {
			Tool.printDebugMsg(ex);
			ex.printStackTrace();
		}
		// Ignoring the window close button keeps the notice up until exit() is called or the
		// watcher thread hides it.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		// Because the dialog is modal, setVisible(true) here blocks this thread until the dialog
		// is hidden; after that the loop checks the flag again every 2 seconds.
		new Thread() {
			public void run() {
				this.setName("JScanLunPanel1");
				while (!stop) {
					if (visible)
						setVisible(true);
					try {
						Thread.sleep(2000);
					} catch (Exception e) {

					}
				}
				setVisible(false);
			}
		}.start();

		// Runs as a separate thread because the other one may be blocked inside the modal show; it
		// hides the dialog within about 2 seconds of showIt(false).
		new Thread() {
			public void run() {
				this.setName("JScanLunPanel2");
				while (!stop) {
					if (!visible)
						setVisible(false);
					try {
						Thread.sleep(2000);
					} catch (Exception e) {

					}
				}
				setVisible(false);
			}
		}.start();

	}

	private void jbInit() throws Exception {
		labMsg.setText(((DesktopFrame) parent)
				.getProperty("Snapshot_LunIsScanningMsg"));

		labPassword.setText(((DesktopFrame) parent)
				.getProperty("Snapshot_CtlrPwd"));

		
		this.setResizable(false);
		getContentPane().setLayout(vlayMain);
		getContentPane().add(labMsg, null);

		
	}
	
	public void exit(){
		try {
			// Both watcher loops see stop on their next 2-second wake-up and hide the window
			// before they end.
			this.visible = false;
			this.stop = true;
			this.dispose();
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		
	}
	/**
	 * Only records the request; the watcher threads act on it at their next poll, so the dialog
	 * appears or disappears up to 2 seconds later.
	 */
	public void showIt(boolean visible){
		this.visible = visible;
	}
	
	/**
	 * Set the center point on screen.
	 */
	public void setVisible(boolean f) {
		// Centres over the parent, first clamping the dialog size to the parent's. For example, a
		// 400x300 parent at (100,50) and a 200x100 dialog give location (200,150).
		Dimension sSize = parent.getSize();

		password = null;

		Dimension minSize = this.getSize();
		if (minSize.height > sSize.height)
			minSize.height = sSize.height;
		if (minSize.width > sSize.width)
			minSize.width = sSize.width;
		this.setLocation(parent.getX() + (sSize.width - minSize.width) / 2,
				parent.getY() + (sSize.height - minSize.height) / 2);

		super.setVisible(f);
	}

	void butOk_actionPerformed(ActionEvent e) {
		if (password == null)
			password = "";

		dispose();
	}

	void butCancel_actionPerformed(ActionEvent e) {
		password = null;
		dispose();
	}

}
