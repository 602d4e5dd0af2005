package veltevan.dialog;

import java.util.ArrayList;

import veltevan.MainFrame;

/**
 * NewRuleDialog for asynchronous mirror schedules. The prune rule applies only when the schedule
 * keeps a snapshot at each sync; the caller says so with setPruneFunctionEnabled, and the prune
 * fields are shown only then.
 */
public class NewRuleDialogVM extends NewRuleDialog {
	private boolean pruneFunctionEnabled = true;

	public NewRuleDialogVM(MainFrame parent, String title, ArrayList<String> names, int maxCount) {
		super(parent, title, names, maxCount);
	}

	public NewRuleDialogVM(MainFrame parent, String title, ArrayList ids, boolean showBackward, int maxCount) {
		super(parent, title, ids, showBackward, maxCount);
	}

	public void setPruneFunctionEnabled(boolean b) {
		pruneFunctionEnabled = b;
		panPrune.setVisible(b);
		pack();
	}

	public boolean isPruneFunctionEnabled() {
		return pruneFunctionEnabled;
	}

	protected boolean readPruneRule() {
		if (!pruneFunctionEnabled)
			return true;
		return super.readPruneRule();
	}
}
