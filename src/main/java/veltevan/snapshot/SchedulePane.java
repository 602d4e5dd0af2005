package veltevan.snapshot;

import javax.swing.JDialog;

import veltevan.MainFrame;

/**
 * Non-modal dialog for a snapshot purge schedule, owned by the desktop. SnapshotPane builds it
 * with its title but never opens it, so it holds no controls.
 */
public class SchedulePane extends JDialog {
	MainFrame parent;

	public SchedulePane(String title, MainFrame parent) {
		super(parent.desk, title, false);
		this.parent = parent;
	}
}
