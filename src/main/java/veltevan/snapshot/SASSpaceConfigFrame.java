package veltevan.snapshot;

import veltevan.MainFrame;
import veltevan.dialog.PoolSpaceConfigDlg;

/**
 * Space threshold list of a pool (SAS), as LvPane.getSASSpaceDialog hands it out. It is the
 * pool threshold dialog itself: showIt(SAS) lists, adds, modifies and removes the thresholds.
 */
public class SASSpaceConfigFrame extends PoolSpaceConfigDlg {
	public SASSpaceConfigFrame(MainFrame parent) {
		super(parent);
	}
}
