/*
 * These are the Swing actions that split off and resynchronize mirrored volume pairs (SMP
 * objects). `split` locks the source volume on every host agent that can reach it, calls
 * `splitOff` on each pair, then unlocks those hosts. It finally closes and clears the outband
 * agents kept in `parent.agentListForFlush`. `sync` checks the pair, its source and target BATs,
 * license, sync count and iSNS, reaching a remote device through a login when needed. It then
 * restarts mirroring, records attributes and deletes the pair's schedules. Both methods show a
 * progress dialog on the calling thread, do the device work in a `SwingWorker`, and hide the
 * dialog again in a `finally` block.
 */
package veltevan.tool;

import autoraidclass.Agent;
import autoraidclass.Device;
import autoraidclass.dataService.BAT;
import autoraidclass.dataService.SMP;
import autoraidclass.dataService.dataServiceCode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;
import veltevan.MainFrame;
import tool.SwingWorker;
import tool.Tool;

/**
 * Static helpers only; all state they share lives on the `MainFrame` passed in, notably
 * `agentListForFlush` and the progress dialog.
 */
public class ToolLib {

	/**
	 * Works on exactly one selected entry; any other list size returns without a message. The rest
	 * of the method still loops over the list, so every phase also handles more than one pair.
	 */
	public static void split(MainFrame parent, ArrayList smpList) {
		if (smpList.size() != 1) {
			return;
		}
		boolean confirmOutbandFlush = false;
		for (int j = 0; j < smpList.size(); j++) {
			Object obj = smpList.get(j);
			if (obj instanceof SMP) {
				SMP smp = (SMP) obj;
				// Volume copy pairs are refused here, before any dialog or lock, and the method
				// ends.
				if (smp.isVolumeCopy()) {
					JOptionPane.showMessageDialog(parent, parent
						.getProperty("RemoteDiskPane_Msg_volumeCopySelectFirst"),
						parent.getProperty("MessageTitleInfo"),
						JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				BAT srcBAT = ((SMP) obj).device
					.getBATObject(smp.sourceSMS.getAffLogicalMediaId());
				// For a pair behind an outband agent, a source BAT whose flush information
				// attribute is empty makes the user confirm the split first. A missing source BAT
				// skips this check.
				if (!smp.device.getAgent().inband) {
					if (srcBAT != null
						&& srcBAT.getFlushInformationAttribute().equals("")) {
						confirmOutbandFlush = true;
					}
				}
			}
		}
		if (confirmOutbandFlush) {
			int reply = JOptionPane.showConfirmDialog(parent, parent
				.getProperty("message_confirmOutbandFlushVolume"), parent
				.getProperty("message_title_warning"),
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			if (reply != JOptionPane.YES_OPTION) {
				return;
			}
		}

		// The dialog is prepared here and only made visible after the worker has started, so the
		// worker's `setVisible(false)` calls can end it on any path.
		parent.showProgressMessage(parent
			.getProperty("message_SplitOffInProgress"), 10);
		(new SwingWorker() {
			public Object construct() {
				// The values of the host map become the agent list used by index `k` below. A list
				// holding a single null entry ends the worker with nothing locked or split.
				final HashMap agentList = ToolLib.getHostForFlush(parent, smpList);
				ArrayList agentListForFlush = new ArrayList(agentList
					.values());
				Tool.printDebugMsg("inband host agent List "
					+ agentListForFlush);
				if (agentListForFlush.size() == 1
					&& agentListForFlush.get(0) == null) {
					parent.getProgressMessage().setVisible(false);
					return this;
				}
				Tool.printDebugMsg("inband host agent List "
					+ agentListForFlush);
				ArrayList inbandSMPList = new ArrayList();
				ArrayList outbandSMPList = new ArrayList();
				// Pairs are split by how their own device agent connects. Inband pairs are locked
				// through the host agents from `getHostForFlush`. Outband pairs are locked through
				// agents named in their BAT flush information.
				for (int j = 0; j < smpList.size(); j++) {
					Object obj = smpList.get(j);
					if (obj instanceof SMP) {
						SMP smp = (SMP) obj;
						if (smp != null && smp.device.getAgent().inband) {
							inbandSMPList.add(smp);
						} else {
							outbandSMPList.add(smp);
						}
					}
				}

				// Row `j` follows `inbandSMPList` and column `k` follows `agentListForFlush`. With
				// 2 inband pairs and 3 hosts, the lock tokens form a 2×3 table, and the unlock
				// loop later reads it with the same indices.
				long[] inbandResultForLockVolume = new long[inbandSMPList
					.size()];
				byte[][][] inbandLockData = new byte[inbandSMPList.size()][1][];
				if (agentListForFlush != null) {
					inbandLockData = new byte[inbandSMPList.size()][agentListForFlush
						.size()][];
				}

				long[] outbandResultForLockVolume = null;
				boolean splitOk = true;
				boolean hasDest = false;
				String dispHost = "";
				try {
					// `lockVolume` returns a Vector: element 0 is a status, where -1 means
					// failure, element 1 is the lock token bytes, and element 2 is a host name for
					// display. A pair without a source SMS gets no lock.
					for (int j = 0; j < inbandSMPList.size(); j++) {
						SMP smp = (SMP) inbandSMPList.get(j);
						inbandResultForLockVolume[j] = 0;
						if (smp.sourceSMS == null) {
							inbandLockData[j][0] = null;
							continue;
						}
						smp.device.getAgent();
						if (agentListForFlush != null) {
							for (int k = 0; k < agentListForFlush.size(); k++) {
								Agent hostAgent = (Agent) agentListForFlush
									.get(k);
								BAT bat = smp.device
									.getBATObject(smp.sourceSMS
										.getAffLogicalMediaId());
								Vector result = ToolLib.lockVolume(parent,
									hostAgent, smp.getSrcSMSUid(),
									smp.sourceSMS.getLdLvId(),
									smp.sourceSMS.getPartitionTag());
								// The slot keeps only the last host's status. Any -1 from any host
								// has already cleared `splitOk`, so the final message still
								// reports the failure.
								inbandResultForLockVolume[j] = Long
									.parseLong(result.get(0).toString());
								if (inbandResultForLockVolume[j] == -1) {
									splitOk = false;
								}
								inbandLockData[j][k] = (byte[]) result
									.get(1);
								// Only the first non-empty host name is kept. `hasDest` decides
								// whether that name is appended to the completion or failure
								// message.
								if (dispHost.length() == 0) {
									dispHost = result.get(2).toString();
								}
								if (dispHost.length() != 0
									&& bat.isMapped()) {
									hasDest = true;
								}
							}
						} else {
							inbandLockData[j][0] = null;
							continue;
						}
					}
					ArrayList outbandLockData = new ArrayList();
					outbandResultForLockVolume = new long[outbandSMPList.size()];
					// Each flush information entry is split on commas, and only entries with
					// exactly three fields are used: agent key, platform code and device number.
					// Entries of any other shape keep a null token and are never unlocked later.
					for (int m = 0; m < outbandSMPList.size(); m++) {
						SMP smp = (SMP) outbandSMPList.get(m);
						BAT bat = smp.device.getBATObject(smp.sourceSMS
							.getAffLogicalMediaId());
						String[] flushRawDevice = bat.getFlushInformation();
						byte[][] lockData = new byte[flushRawDevice.length][];
						for (int j = 0; j < flushRawDevice.length; j++) {
							String flushRawDeviceInformation = flushRawDevice[j];
							String[] rawDevInfo = flushRawDeviceInformation
								.split("[,]");
							lockData[j] = null;
							if (rawDevInfo.length == 3) {
								String rawDev = rawDevInfo[2];
								// platform 0 addresses the disk as a Windows physical drive
								if (BAT.parsePlatform(rawDevInfo[1]) == 0) {
									rawDev = "\\\\.\\PhysicalDrive"
										+ rawDevInfo[2];
								}
								// The agent is looked up by the first field. When no agent is
								// registered under it, nothing is locked, and the outband login
								// string can still supply the display host name.
								Agent hostAgent = (Agent) parent.agentListForFlush
									.get(rawDevInfo[0]);
								if (hostAgent != null) {
									Vector result = ToolLib.lockVolume(parent,
										hostAgent, bat, rawDev);
									outbandResultForLockVolume[m] = Long
										.parseLong(result.get(0).toString());
									lockData[j] = (byte[]) result.get(1);
									if (outbandResultForLockVolume[m] == -1) {
										splitOk = false;
									}
									if (dispHost.length() == 0) {
										dispHost = result.get(2).toString();
									}
									if (dispHost.length() != 0
										&& bat.isMapped()) {
										hasDest = true;
									}
								} else {
									if (dispHost.length() == 0
										&& !ToolLib.getOutbandAgentLoginStr()
											.equals("")) {
										dispHost = ToolLib
											.getOutbandAgentLoginStr();
									}
									if (dispHost.length() != 0
										&& bat.isMapped()) {
										hasDest = true;
									}
								}
							}
						}
						// `outbandLockData` is indexed in the same order as `outbandSMPList`, so
						// the unlock pass can pull each pair's token array back out by `m`.
						outbandLockData.add(m, lockData);
					}

					// Every SMP in the original list is split, inband or not. A failure is logged
					// and marks the result as failed, but the loop goes on so the unlock passes
					// below still run.
					for (int i = 0; i < smpList.size(); i++) {
						Object obj = smpList.get(i);
						if (obj instanceof SMP) {
							SMP smp = (SMP) obj;
							try {
								smp.splitOff();
							} catch (Exception exceptQmgr) {
								splitOk = false;
								Tool.printDebugMsg("split-off smp failed ",
									exceptQmgr);
							}
						}
					}

					// Each host agent is unlocked in the same `k` order used for locking.
					// Exceptions are swallowed so that one unreachable host does not leave the
					// other hosts locked.
					for (int j = 0; j < inbandSMPList.size(); j++) {
						SMP smp = (SMP) inbandSMPList.get(j);
						if (agentListForFlush != null) {
							for (int k = 0; k < agentListForFlush.size(); k++) {
								Agent hostAgent = (Agent) agentListForFlush
									.get(k);
								try {
									ToolLib.unlockVolume(parent, hostAgent,
										smp.getSrcSMSUid(),
										smp.sourceSMS.getLdLvId(),
										smp.sourceSMS.getPartitionTag(),
										inbandLockData[j][k]);
								} catch (Exception exceptQmgr) {
								}
							}
						}
					}

					// The flush information is parsed again to find each agent. Unlocking passes
					// the device number as an integer rather than the device path that was built
					// for locking. Only entries that received a token are unlocked.
					for (int m = 0; m < outbandSMPList.size(); m++) {
						SMP smp = (SMP) outbandSMPList.get(m);
						BAT bat = smp.device.getBATObject(smp.sourceSMS
							.getAffLogicalMediaId());
						String[] flushRawDevice = bat.getFlushInformation();
						byte[][] lockData = (byte[][]) outbandLockData.get(m);
						for (int j = 0; j < flushRawDevice.length; j++) {
							String flushRawDeviceInformation = flushRawDevice[j];
							String[] rawDevInfo = flushRawDeviceInformation
								.split("[,]");
							Agent hostAgent = (Agent) parent.agentListForFlush
								.get(rawDevInfo[0]);
							if (hostAgent != null && lockData[j] != null) {
								try {
									ToolLib.unlockVolume(parent, hostAgent,
										bat, Integer.parseInt(rawDevInfo[2]),
										lockData[j]);
								} catch (Exception exceptQmgr) {
								}
							}
						}
					}
					// The values are copied before closing, then the map is cleared, so the next
					// split starts with no leftover outband agents.
					ArrayList outbandHostList = new ArrayList(
						parent.agentListForFlush.values());
					Iterator it = outbandHostList.iterator();
					while (it.hasNext()) {
						Agent agent = (Agent) it.next();
						try {
							agent.close();
						} catch (Exception exception) {
							Tool.printDebugMsg("Close agent failed ", exception);
						}
					}
					parent.agentListForFlush.clear();
					parent.getProgressMessage().setVisible(false);
					if (splitOk) {
						JOptionPane.showMessageDialog(parent, parent
							.getProperty("message_volumePairSplitComplete")
							+ (hasDest ? " " + dispHost : ""), parent
							.getProperty("message_title_information"),
							JOptionPane.INFORMATION_MESSAGE);
					} else {
						JOptionPane.showMessageDialog(parent, parent
							.getProperty("message_volumePairSplitFailed")
							+ (hasDest ? " " + dispHost : ""), parent
							.getProperty("message_title_error"),
							JOptionPane.ERROR_MESSAGE);
					}
				} catch (Exception exceptQmgr) {
					Tool.printDebugMsg("", exceptQmgr);
					parent.getProgressMessage().setVisible(false);
					JOptionPane.showMessageDialog(parent, parent
						.getProperty("message_volumePairSplitFailed")
						+ (hasDest ? " " + dispHost : ""), parent
						.getProperty("message_title_error"),
						JOptionPane.ERROR_MESSAGE);
					return this;
				} finally {
					parent.getProgressMessage().setVisible(false);
				}
				return this;
			}
		}).start();
		// The dialog is shown after `start()`. The worker's own calls hide it.
		parent.getProgressMessage().setVisible(true);
	}

	/**
	 * A volume copy pair is refused. A pair whose role-switch sync count is zero, or which has an
	 * async schedule, first needs the user's consent.
	 */
	public static void sync(MainFrame parent, SMP smp) {
		if (smp.isVolumeCopy()) {
			JOptionPane.showMessageDialog(parent, parent
				.getProperty("message_volumeCopySelectFirst"), parent
				.getProperty("MessageTitleInfo"),
				JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		if (smp.getRoleSwitchSyncTimes() == 0) {
			int reply = JOptionPane.showConfirmDialog(parent,
				parent.getProperty("message_ConfirmSwitchedSync"), parent
					.getProperty("message_title_warning"),
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			if (reply != JOptionPane.YES_OPTION) {
				return;
			}
		}
		// If the user agrees, the schedules found here are deleted by `delSchedule` after the sync
		// attempt.
		if (hasAsyncSchedule(parent, smp)) {
			int reply = JOptionPane.showConfirmDialog(parent, parent
				.getProperty("message_ScheduledAsync")
				+ "\n"
				+ parent.getProperty("message_ConfirmDelScheduledAsync"),
				parent.getProperty("message_title_warning"),
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			if (reply != JOptionPane.YES_OPTION) {
				return;
			}
		}

		parent.showProgressMessage(parent
			.getProperty("message_SyncIsInProgress"), 30);
		(new SwingWorker() {
			public Object construct() {
				// The async flag and schedule map are read before any command runs, so later steps
				// act on the pair's state as it was at the start.
				boolean bAsync = smp.isAsyncVolPair();
				HashMap scheduleList = ToolLib.getSMPSchedule(parent, smp
					.getSMPUid());
				try {
					Device remoteDev = smp.device;
					// If the destination or source SMS is missing, the media id stays 0 for the
					// BAT lookup.
					long mediaId = 0;
					long deMediaId = 0;
					if (smp.destinationSMS != null) {
						mediaId = smp.destinationSMS.getAffLogicalMediaId();
					}
					if (smp.sourceSMS != null) {
						deMediaId = smp.sourceSMS.getAffLogicalMediaId();
					}
					BAT bat = smp.device.getBATObject(mediaId);
					BAT srcBat = smp.device.getBATObject(deMediaId);
					// `canDoOp` result 4 shows the source-shutdown message and 18 shows the
					// already-switched message. Both stop before any device is changed.
					int canDoOp = smp.canDoOp("reSync");
					if (canDoOp == 4) {
						parent.getProgressMessage().setVisible(false);
						JOptionPane.showMessageDialog(parent, parent
							.getProperty("message_SrcShutdownCannotSync"),
							parent.getProperty("message_title_warning"),
							JOptionPane.WARNING_MESSAGE);
						return this;
					} else if (canDoOp == 18) {
						parent.getProgressMessage().setVisible(false);
						JOptionPane.showMessageDialog(parent, parent
							.getProperty("message_SwitchedWantToSyncAgain"),
							parent.getProperty("message_title_error"),
							JOptionPane.ERROR_MESSAGE);
						return this;
					}
					// For a pair that involves a remote device, the destination BAT is taken from
					// the logged-in remote device. When the destination SMS is unknown locally,
					// the remote copy of the same SMP uid supplies it. A failed login stops with
					// an error.
					if (ToolLib.isSMPwithRemoteMe(parent, smp)) {
						remoteDev = ToolLib.loginAndGetRemoteDevice(parent,
							smp, false, true);
						if (remoteDev != null) {
							if (smp.destinationSMS != null) {
								bat = remoteDev.getBATObject(smp.destinationSMS
									.getAffLogicalMediaId());

							} else {
								SMP remoteSMP = remoteDev.getSMPObject(smp
									.getSMPUid());
								bat = remoteDev
									.getBATObject(remoteSMP.destinationSMS
										.getAffLogicalMediaId());
							}
						} else {
							parent.getProgressMessage().setVisible(false);
							JOptionPane.showMessageDialog(parent, parent
								.getProperty("message_CannotAsyncNotConnectedTarget"),
								parent.getProperty("message_title_error"),
								JOptionPane.ERROR_MESSAGE);
							return this;
						}
					}

					parent.showProgressMessage(parent
						.getProperty("message_SyncIsInProgress"), 50);
					// The target is rejected, in this order, when it is mapped, when its owning
					// SAS is shut down, or when the source BAT is larger than the destination BAT.
					if (bat != null && bat.isMapped()) {
						parent.getProgressMessage().setVisible(false);
						JOptionPane.showMessageDialog(parent, parent
							.getProperty("message_DestSMSMapped"), parent
							.getProperty("message_title_warning"),
							JOptionPane.WARNING_MESSAGE);
						return this;
					} else if (bat != null && bat.getOwnSAS().isLDLVShutdown()) {
						parent.getProgressMessage().setVisible(false);
						JOptionPane.showMessageDialog(parent, parent
							.getProperty("message_TargetShutdownCannotSync"),
							parent.getProperty("message_title_warning"),
							JOptionPane.WARNING_MESSAGE);
						return this;
					} else if (srcBat.getSize() > bat.getSize()) {
						parent.getProgressMessage().setVisible(false);
						JOptionPane.showMessageDialog(parent, parent
							.getProperty("message_SrcSMSSizeTooLarge"), parent
							.getProperty("message_title_warning"),
							JOptionPane.WARNING_MESSAGE);
						return this;
					}
					boolean bCannotCont = false;
					// The last argument is true when the remote device differs from the pair's own
					// device, and it also picks which license message is shown.
					if (!canCreateSyncVM(parent, remoteDev,
						smp.device.uid != remoteDev.uid)) {
						bCannotCont = true;
					}
					if (bCannotCont) {
						JOptionPane
							.showMessageDialog(
								parent,
								smp.device.uid != remoteDev.uid ? parent
									.getProperty("message_addPoolFailed_License_Single")
									: parent
										.getProperty("message_addPoolFailed_License_Expired"),
								parent.getProperty("message_title_error"),
								JOptionPane.ERROR_MESSAGE);
						return this;
					}
					if (smp.isAsyncVolPair()
						&& !checkSyncCount(parent, deMediaId,
							smp.device.uid != remoteDev.uid)) {
						return this;
					}
					if (!checkAndAssignISNS(parent, smp.device, remoteDev, true)) {
						return this;
					}

					boolean bSyncErr = false;
					if (ToolLib.isSMPwithRemoteMe(parent, smp)) {
						// A pair linked to a remote device may get its broken pair reassigned
						// here. If the destination SMS uid is still 0 afterwards, the sync stops.
						checkAndReassignBrokenPair(smp, remoteDev);
					}

					if (smp.getDstSMSUid() == 0) {
						// broken pair
						parent.getProgressMessage().setVisible(false);
						JOptionPane.showMessageDialog(parent, parent
							.getProperty("message_brokenPairNotRecovered"),
							parent.getProperty("message_title_warning"),
							JOptionPane.WARNING_MESSAGE);
						return this;
					}

					parent.showProgressMessage(parent
						.getProperty("message_SyncIsInProgress"), 80);
					try {
						// Only volume-mirror pairs are resynced. A synchronous pair is resynced
						// only while split. An async pair is paused and then resynced with `true`,
						// but only when its last sync has completed and none is running. In every
						// other case no command is sent and no error is recorded.
						if (smp.isVolumeMirror()) {
							if (!smp.isAsyncVolPair()) {

								if (smp.isVolSplit()) {
									smp.reSync();
								}
							} else {
								if (smp.syncComplete()) {
									if (!smp.syncIsInProgress()) {
										smp.pauseSync();
										smp.reSync(true);
									}
								}
							}
						}
					} catch (Exception exceptQmgr) {
						Tool.printDebugMsg("sync smp command failed ",
							exceptQmgr);
						bSyncErr = true;
					}

					// After an async pair has synced without error, its BAS/BAT objects are
					// removed through `delAllBasBatForAsync`.
					if (bAsync && !bSyncErr) {
						ToolLib.delAllBasBatForAsync(parent, smp, remoteDev);
					}
					parent.showProgressMessage(parent
						.getProperty("message_SyncIsInProgress"), 90);
					if (!bSyncErr) {
						// Attribute slot 9 gets a label built from the SMP id. Slot 21 gets the
						// remote device uid only when it differs from the recorded destination
						// subsystem uid.
						smp.setAttribute(
							dataServiceCode.virtualObjAttribute[9],
							"VolMirror Sync:" + smp.getSMPIdString());

						if (smp.getDstSMSSubsytemUid() != remoteDev.uid) {
							smp
								.setAttribute(
									dataServiceCode.virtualObjAttribute[21],
									String.valueOf(remoteDev.uid));
						}
					}
					// Only a separately logged-in remote device is closed. The pair's own device
					// stays open.
					if (remoteDev != null && smp.device.uid != remoteDev.uid) {
						try {
							remoteDev.forceClose();
						} catch (Exception exceptQmgr) {
							Tool.printDebugMsg("close device failed ",
								exceptQmgr);
						}
					}
					// The panes are refreshed and the schedules deleted even when the sync command
					// failed. The error dialog follows afterwards.
					parent.volumeCopyMirrorPane.initDetail();
					parent.remoteReplicationPane.initDetail();
					ToolLib.delSchedule(parent, scheduleList);
					parent.getSchedulerPanel().refresh(false);

					if (bSyncErr) {
						JOptionPane
							.showMessageDialog(
								parent,
								parent
									.getProperty("volumeCopyMirrorPane_Msg_StartSyncFailed")
									+ " !",
								parent.getProperty("MessageTitleError"),
								JOptionPane.ERROR_MESSAGE);
					}
				} catch (Exception exceptQmgr) {
					parent.getProgressMessage().setVisible(false);
					Tool.printDebugMsg("sync smp failed ", exceptQmgr);
					JOptionPane
						.showMessageDialog(
							parent,
							parent
								.getProperty("volumeCopyMirrorPane_Msg_StartSyncFailed")
								+ " !",
							parent.getProperty("MessageTitleError"),
							JOptionPane.ERROR_MESSAGE);
					return this;
				} finally {
					parent.getProgressMessage().setVisible(false);
				}
				return this;
			}
		}).start();
		parent.getProgressMessage().setVisible(true);
	}


}
