package veltevan.dialog;

import java.awt.Window;

import javax.swing.JOptionPane;

import autoraidclass.dataService.BAS;
import autoraidclass.dataService.SAS;
import autoraidclass.dataService.SpaceThresholdDes;

import veltevan.MainFrame;

import tool.Tool;

/**
 * Adds or modifies one space threshold of a pool (or snapshot set) for PoolSpaceConfigDlg.
 * A threshold is stored as a pair of descriptor entries (last createNew argument 0 and 1) with
 * the same percentage and policy, as PartitionDlg and VirtualWizard create them; the list dialog
 * shows one row per pair.
 */
public class PoolSetThresholdDlg extends SetThresholdDialog {
	// values the dialog was opened with, used to find the pair being modified
	private int oldPercent;
	private int oldPolicy;

	public PoolSetThresholdDlg(MainFrame parent) {
		super(parent, policyList(parent));
	}

	// same order as PoolSpaceConfigDlg's policy combo: index + 1 is the policy code
	private static String[] policyList(MainFrame parent) {
		return new String[] {
			parent.getProperty("spaceThreshold_NotifyEventOnly"),
			parent.getProperty("spaceThreshold_WarningEventOnly"),
			parent.getProperty("spaceThreshold_CriticalEventOnly"),
			parent.getProperty("spaceThreshold_CriticalEventAndExecBASPurge"),
			parent.getProperty("spaceThreshold_CriticalEventOnlyAndStopBackup"),
			parent.getProperty("spaceThreshold_CriticalEventOnlyFailIO")};
	}

	public void initialize(int setCreate, int percant, int lvType, Object SASOrBAS) {
		super.initialize(setCreate, percant, lvType, SASOrBAS);
		oldPercent = percant;
		oldPolicy = lvType;
	}

	public void setText() {
		setTitle(parent.getProperty("spaceThreshold_DialogTitle"));
		jLabelThreshold.setText(parent.getProperty("dialog_setThreshold_ThresholdValue"));
		jLabelPolicy.setText(parent.getProperty("dialog_setThreshold_policyCode"));
		getJButtonOK().setText(parent.getProperty("ButOk"));
		getJButtonCancel().setText(parent.getProperty("ButCancel"));
	}

	/**
	 * Writes the new or changed pair into a copy of the object's descriptor and sends it to the
	 * controller. The list dialog showing the same object is then reloaded.
	 */
	public boolean butOk() {
		int percent;
		try {
			percent = Integer.parseInt(getJTextPercent().getText().trim());
		} catch (Exception e) {
			percent = -1;
		}
		if (percent < 1 || percent > 100 || SASOrBAS == null) {
			JOptionPane.showMessageDialog(this, parent.getProperty("spaceThreshold_SetThresholdFailed") + "!",
					parent.getProperty("message_title_error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		int policy = getPolicyCode();

		SpaceThresholdDes cur = (SASOrBAS instanceof BAS) ? ((BAS) SASOrBAS).spaceThres : ((SAS) SASOrBAS).spaceThres;
		SpaceThresholdDes des = (cur == null) ? new SpaceThresholdDes(9) : cur.copy();

		if (setCreate == TYPE_CREATE) {
			des.createNew(percent, 1, policy, 0);
			des.createNew(percent, 1, policy, 1);
		} else {
			int k = -1;
			for (int i = 0; i < des.levType.length; i += 2) {
				if (des.getUsedSpacePercentage(i) == oldPercent && des.getPolicyCode(i) == oldPolicy) {
					k = i;
					break;
				}
			}
			if (k == -1)
				return false;
			for (int i = k; i <= k + 1 && i < des.levType.length; i++) {
				des.levType[i] = 1;
				des.levValue[i] = percent;
				des.policyCode[i] = policy;
			}
		}

		parent.setCursorStartWait();
		try {
			if (SASOrBAS instanceof BAS) {
				BAS bas = (BAS) SASOrBAS;
				bas.spaceThres = des;
				bas.device.setSpaceThreadHold(bas);
			} else {
				SAS sas = (SAS) SASOrBAS;
				sas.spaceThres = des;
				sas.device.setSpaceThreadHold(sas);
			}
		} catch (Exception ex) {
			Tool.printDebugMsg(ex);
			if (SASOrBAS instanceof BAS)
				((BAS) SASOrBAS).spaceThres = cur;
			else
				((SAS) SASOrBAS).spaceThres = cur;
			parent.setCursorStopWait();
			JOptionPane.showMessageDialog(this, parent.getProperty("spaceThreshold_SetThresholdFailed") + "!",
					parent.getProperty("message_title_error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		parent.setCursorStopWait();
		setVisible(false);

		// reload the list dialog that opened this one
		Window[] ws = Window.getWindows();
		for (int i = 0; i < ws.length; i++) {
			if (ws[i] instanceof PoolSpaceConfigDlg && ws[i].isVisible()
					&& ((PoolSpaceConfigDlg) ws[i]).basOrsas == SASOrBAS && SASOrBAS instanceof SAS) {
				((PoolSpaceConfigDlg) ws[i]).showIt((SAS) SASOrBAS);
			}
		}
		return true;
	}
}
