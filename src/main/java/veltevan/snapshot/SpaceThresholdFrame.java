package veltevan.snapshot;

import javax.swing.JDialog;

import veltevan.MainFrame;
import veltevan.SetTextCall;

/**
 * Non-modal space threshold dialog of SnapshotPane, owned by the desktop. The pane builds it and
 * renews its texts on a language change but never opens it, so it holds no controls.
 */
public class SpaceThresholdFrame extends JDialog implements SetTextCall {
	SnapshotPane pane;
	MainFrame parent;

	public SpaceThresholdFrame(SnapshotPane pane, MainFrame parent) {
		super(parent.desk, parent.getProperty("spaceThreshold_TitleSpaceThresholdSetting"), false);
		this.pane = pane;
		this.parent = parent;
	}

	public void setText() {
		setTitle(parent.getProperty("spaceThreshold_TitleSpaceThresholdSetting"));
	}
}
