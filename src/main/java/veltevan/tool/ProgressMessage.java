/*
 * Shows a modal, undecorated progress dialog centred on the screen while the main window's glass
 * pane shows a wait cursor. initValue clamps a target to the bar's range, sets the message and
 * wakes a background thread. That thread steps the bar one unit at a time up to the target, then
 * pauses until woken again. Hiding raises the target to the maximum, waits a bounded time for the
 * bar to fill, restores the main window and interrupts the thread.
 */
package veltevan.tool;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

import veltevan.MainFrame;

import tool.IftThread;

public class ProgressMessage extends JDialog {
	private String message;
	/**
	 * Target value the bar thread climbs to, not the value the bar shows.
	 */
	private int progress = 0;
	private int curSleepTime = 100; // in milliseconds
	private final int defaultSleepTime = 100;
	
	MainFrame parent;
	private JPanel jPanel1 = null;
	private JPanel jPanelLabel = null;
	private JLabel jLabel1 = null;
	private JProgressBar jProgressBar1 = null;
	private JPanel jPanelProgress = null;
	private GridBagConstraints gridBagConstraints1 = new GridBagConstraints();

	MyThread running = null;
	/**
	 * Counts hides so a show posted from a worker thread can tell whether a hide came after it.
	 */
	private volatile int hides = 0;
	private JLabel labRun = null;

	//-----
	//moves the progress bar up to the target progress
	//-----
	class MyThread extends IftThread {

		/**
		 * Polls every 100 ms and sets the bar from its current value up to progress inclusive,
		 * sleeping curSleepTime after each step.
		 */
		public synchronized void run() {
			try {
				while (true) {
					Thread.sleep(100);
					if (status == IftThread.STATUS_RUN) {
						int value = getJProgressBar1().getValue();
						int i = value;
						for (i = value; i <= progress; i++) {
							getJProgressBar1().setValue(i);
							Thread.sleep(curSleepTime);							
						}
						if (getJProgressBar1().getValue() < progress) // in case progress change long during the loop run
							continue;
					}
					if (progress >= getJProgressBar1().getValue()){
						setPause();
					}
					if (status == IftThread.STATUS_PAUSE) {
						// run is synchronized, so it holds the monitor of this thread object that
						// wait needs.
						wait();
					}
					if (status == IftThread.STATUS_STOP) {
						return;
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	public ProgressMessage(MainFrame parent){
		super(parent.desk, true);
		this.parent = parent;
		
		message = "";

		this.setUndecorated(true);

		// Giving the glass pane a mouse listener, even an empty one, makes it take mouse events,
		// so clicks don't reach the window underneath while it is shown.
		this.parent.desk.getGlassPane().addMouseListener(new MouseAdapter() {

		});
		this.parent.desk.getGlassPane().setCursor(
				Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		initialize();
	}
	public ProgressMessage(MainFrame parent, JDialog d){
		super(d, true);
		this.parent = parent;

		message = "";

		this.setUndecorated(true);

		this.parent.desk.getGlassPane().addMouseListener(new MouseAdapter() {

		});
		this.parent.desk.getGlassPane().setCursor(
				Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		initialize();
	}
	void initialize() {

		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.ipadx = 400;
		gridBagConstraints1.insets = new Insets(10, 40, 8, 40);
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.gridy = 0;

		this.setContentPane(getJPanel1());

		ImageIcon img = parent.getImageIcon("ProgressRunningIcon");
		labRun.setIcon(img);
		
		pack();
		Dimension screenSize = Toolkit.getDefaultToolkit()
				.getScreenSize();
		Dimension size = getSize();
		// Clamping to the screen keeps the centred position from going negative: a 500x150 dialog
		// on a 1920x1080 screen sits at (710, 465).
		if (size.height > screenSize.height)
			size.height = screenSize.height;
		if (size.width > screenSize.width)
			size.width = screenSize.width;
		this.setLocation((screenSize.width - size.width) / 2,
				(screenSize.height - size.height) / 2);

		this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}


	public void initValue(String message, int progress) {
		// With the default range of 0 to 100, a request of 150 becomes 100 and -5 becomes 0.
		if (progress >= this.getJProgressBar1().getMaximum())
			this.progress = getJProgressBar1().getMaximum();
		else if (progress >= 0)
			this.progress = progress;
		else
			this.progress = 0;

		// in case the progress value decrese and the thread start late
		if (this.getJProgressBar1().getValue() > this.progress)
			this.getJProgressBar1().setValue(this.progress);

		if (message != null)
			this.message = message;
		
		// The thread starts lazily; a hide sets running to null, so the next call after it starts
		// a new thread.
		if (running == null) {
			running = new MyThread();
			running.setName("MyThread new running");
			running.start();
		}
		running.setContinue();
		
		if (this.message != null)
			jLabel1.setText(this.message);
		
		this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		validate();
		pack();
		repaint();
	}

	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			jPanel1 = new JPanel();
			
			jPanel1.setLayout(new BorderLayout());
			jPanel1.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
			jPanel1.add(getJPanelLabel(), BorderLayout.CENTER);
			jPanel1.add(getJPanelProgress(), BorderLayout.SOUTH);
		}
		return jPanel1;
	}

	private JPanel getJPanelLabel() {
		if (jPanelLabel == null) {
			jLabel1 = new JLabel();
			jPanelLabel = new JPanel();
			jPanelLabel.setLayout(new GridBagLayout());
			jPanelLabel.setBackground(MainFrame.progressMessageColor);
			jPanelLabel.add(jLabel1, gridBagConstraints1);
			
		}
		// This runs on every call and resets the text to the default message, which initValue
		// replaces.
		jLabel1.setText(parent.getProperty("message_opIsInProgress"));
		jLabel1.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 16));
		return jPanelLabel;
	}

	private JProgressBar getJProgressBar1() {
		if (jProgressBar1 == null) {
			jProgressBar1 = new JProgressBar();
			jProgressBar1.setPreferredSize(new Dimension(420, 20));			
		}
		return jProgressBar1;
	}

	private JPanel getJPanelProgress() {
		if (jPanelProgress == null) {
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.insets = new Insets(10,10,10,10);
			gridBagConstraints.gridy = 0;
			labRun = new JLabel();
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 1;
			gridBagConstraints2.insets = new Insets(5,20,5,20);
			gridBagConstraints2.gridy = 0;
			jPanelProgress = new JPanel();
			jPanelProgress.setBackground(MainFrame.progressMessageColor);
			jPanelProgress.setLayout(new GridBagLayout());
			jPanelProgress.add(getJProgressBar1(), gridBagConstraints2);
			jPanelProgress.add(labRun, gridBagConstraints);
			
		}
		return jPanelProgress;
	}
	public void setVisible(final boolean flag) {
		// A worker that shows the modal box would wait in it until some other thread hides it, so
		// its show goes to the event thread, and is dropped if a hide came first.
		if (flag && !SwingUtilities.isEventDispatchThread()) {
			// Snapshot of the hide count, compared on the event thread before showing.
			final int hidesBefore = hides;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (hides == hidesBefore)
						setVisible(true);
				}
			});
			return;
		}
		try {
			if (flag) {
				parent.desk.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
				parent.desk.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			} else {
				hides++;
				//=====
				//if this is the end , the value get to the 100%;
				//=====
				int oldValue = getJProgressBar1().getValue();
				int max = getJProgressBar1().getMaximum();
				int sec = 10000;
				if (max - oldValue > 0) {
					// If the bar is at 60 of 100, each of the 40 remaining steps sleeps 50 ms,
					// about two seconds in all; a gap above 2000 gives 0 ms steps.
					curSleepTime = 2000 / (max - oldValue);
					progress = max;
					if (running != null)
						running.setContinue();
					else {
						getJProgressBar1().setValue(max);
					}					
					
					// Checks every 500 ms and stops after 21 sleeps, about ten and a half seconds,
					// even if the bar never fills.
					while (getJProgressBar1().getValue() < max) {
						try {							
							Thread.sleep(500);
						} catch (Exception e) {
						}
						if (sec <= 0)
							break;
						sec -= 500;
					}
				}
				// Restored so the next initValue steps at normal speed.
				curSleepTime = defaultSleepTime;
				parent.desk.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));	
				parent.desk.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				

	            
				// The interrupt ends the thread whether it is sleeping or waiting.
				if (running != null)
					running.interrupt();
				running = null;
				
			}			
			parent.desk.getGlassPane().setVisible(flag);
			super.setVisible(flag);
			
		} catch(Exception e){
				e.printStackTrace();
				parent.desk.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                parent.desk.getGlassPane().setVisible(false);
                super.setVisible(false);		
				
		}
	}

}
