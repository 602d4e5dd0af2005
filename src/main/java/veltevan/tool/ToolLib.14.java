/*
 * Takes snapshots of the selected source volumes from the management UI. takeSnapshot validates
 * every selected BAS on the calling thread and then starts a background worker. The worker gets
 * the flushing host agents from getHostForFlush, locks each affected volume on those hosts,
 * activates the BAS on the device, unlocks the volumes, and calls createSI again where a slot
 * remains. getHostForFlush uses the current device's agent for inband volumes, or the outband
 * hosts named in each volume's flush information, starting one InitAgentSwingWorker per host. The
 * static agentLoginStr carries a login-failure message from getHostForFlush to takeSnapshot and is
 * cleared in takeSnapshot's finally block.
 */
package veltevan.tool;

import autoraidclass.Agent;
import autoraidclass.AgentException;
import autoraidclass.dataService.BAS;
import autoraidclass.dataService.BAT;
import autoraidclass.dataService.BackupSchedule;
import autoraidclass.dataService.SMP;
import autoraidclass.snapshot.SnapshotCmd;
import autoraidclass.snapshot.SnapshotException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;

import veltevan.DummyBAS;
import veltevan.DummySAS;
import veltevan.MainFrame;
import tool.SwingWorker;
import tool.Tool;

public class ToolLib {
	/**
	 * Takes a snapshot of each selected BAS, locking and flushing the volumes through their host agents.
	 * @param parent MainFrame 
	 */
	public static void takeSnapshot(final MainFrame parent, final ArrayList basList) {
		boolean foundOutbandBAT = false;
		boolean bFAvailableSizeNotEnough = false;
		// Holds each selected BAS's own BAT in selection order; a BAS whose getOwnVV is null adds
		// nothing. getHostForFlush and the lock and unlock loops all work from this list.
		final ArrayList batList = new ArrayList();
		for (int i = 0; i < basList.size(); i++) {
			BAS currBAS = (BAS) basList.get(i);
			BAT ownBAT = currBAS.getOwnVV();
			if (ownBAT != null) {
				// Flags an outband BAT that has no flush attribute, so no host can flush it; after
				// the loop this asks the user to confirm before going on.
				if (!ownBAT.device.getAgent().inband && ownBAT.getFlushInformationAttribute().equals("")) {
					foundOutbandBAT = true;
				}
				batList.add(ownBAT);
			}
			// Every check in this loop returns before anything is changed on the device, so one
			// failing BAS cancels the whole selection, including BASes that already passed.
			if (!ToolLib.isOwnPoolWithThreshold(parent, basList.get(i)))
				return;
			
			DummyBAS bas = parent.getCurrentDevice().getBAS(currBAS.getBASUid());
			int canTakeSnapshotCode = -1;
			int currBATCount = (int) currBAS.getBelongBAT().size();
			long batUid = -1L;
			final DummySAS sas = parent.getCurrentDevice().getSAS(currBAS.getSASUid());

			// A SAS code of 5 aborts with the configSnapshotPanel_msgCreateMEFail warning before
			// the pool size is read.
			int  maxAllowdNS = sas.getCodeOfCanDoOp("takeSnapshot");
			if (maxAllowdNS==5) {
				JOptionPane.showMessageDialog(parent, parent.getProperty("configSnapshotPanel_msgCreateMEFail"), parent.getProperty("notificationDialogTitle_Warning"), JOptionPane.WARNING_MESSAGE);
				return;
			}
			
			// An empty pool does not stop the run; it only makes the final failure message add the
			// message_checkPoolAvailableSize hint instead of the agent message.
			if (sas!=null && sas.getRealSAS().getPoolAvailableSize() == 0L)
				bFAvailableSizeNotEnough = true;
			
			//slice validation
			canTakeSnapshotCode = currBAS.getCodeOfCanDoOp(2);
			if(!ToolLib.checkSICount(parent, currBAS.getAffLogicalMediaId()))
				return;
			if(canTakeSnapshotCode == 9){
				JOptionPane.showMessageDialog(parent, parent.getProperty("message_createBATSASOffline"), parent.getProperty("message_title_warning"),JOptionPane.WARNING_MESSAGE);
				return;
			}

			canTakeSnapshotCode = bas.getCodeOfCanDoOp("takeSnapshot");
			
			if(!ToolLib.checkSICount(parent, ownBAT.getBATUid()))
				return;
			
			if(canTakeSnapshotCode == 8){
				JOptionPane.showMessageDialog(parent, parent.getProperty("SplitMirror_RollbackCannotTakeSnapshot"), parent.getProperty("notificationDialogTitle_Warning"), JOptionPane.WARNING_MESSAGE);
				return;
			}
			
			if (canTakeSnapshotCode==5) {
				JOptionPane.showMessageDialog(parent, parent.getProperty("configSnapshotPanel_msgCreateSSFail"), parent.getProperty("notificationDialogTitle_Warning"), JOptionPane.WARNING_MESSAGE);
				return;
			}
		}
		if (foundOutbandBAT) {
			// showConfirmDialog returns 0 (YES_OPTION) only for Yes; No or closing the dialog
			// cancels the snapshot.
			int result = JOptionPane.showConfirmDialog(parent, parent.getProperty("message_confirmOutbandFlushVolume"), parent.getProperty("message_title_warning"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			if (0 != result)
				return;
		}
		
		if( !ToolLib.canCreateSI(parent) ){
			JOptionPane.showMessageDialog(parent, parent.getProperty("message_addPoolFailed_License_Expired"), parent.getProperty("message_title_error"),JOptionPane.YES_NO_OPTION);
			return;
		}
		
		// Final copies let the anonymous SwingWorker capture these values; the worker reads them
		// after this method has returned.
		final ArrayList batListCopy = batList;
		final boolean fAvaliableSizeNotEnough = bFAvailableSizeNotEnough;
		final int basNamingCnt = basList.size();
		// The box is shown at 0 percent here, but setVisible(true) is called only after the worker
		// has started, at the end of this method.
		parent.showProgressMessage(parent.getProperty("operateSnapShot_creatingBAT"), 0);
		new SwingWorker() {
			public Object construct() {
				String result = "";
				boolean includeInbandOutband = false;
				try {
					Tool.printDebugMsg("basList " + basList);
					// flush activities (inband and outband)
					HashMap hostForFlushList = getHostForFlush(parent, batListCopy);
		
					// Host agents keyed by address become a list; if it holds one entry and that
					// agent is null, the worker hides the progress box and ends without any
					// message.
					ArrayList iOhostAgentList = new ArrayList(hostForFlushList.values());
					if (iOhostAgentList.size() == 1 && iOhostAgentList.get(0) == null) {
						parent.getProgressMessage().setVisible(false);
						return this;
					}
					
					Tool.printDebugMsg("inband host agent List "+iOhostAgentList);

					ArrayList inbandBATList = new ArrayList();
					ArrayList outbandBATList = new ArrayList();
					// Splits the BATs by their agent's inband flag, the same split getHostForFlush
					// makes, so both agree on which volumes are inband.
					for (int i=0; i < batListCopy.size(); i++)
					{
						Object object = batListCopy.get(i);
						if (object instanceof BAT) {
							BAT bat = (BAT) object;
							if (bat.device.getAgent().inband)
								inbandBATList.add(bat);
							else
								outbandBATList.add(bat);
						}
					}
					parent.showProgressMessage(parent.getProperty("operateSnapShot_creatingBAT"), 20);
					// resizeBAT[i] records whether createSI should run again for BAS i once its
					// snapshot has been taken.
					boolean[] resizeBAT = new boolean[basList.size()];
					for (int i = 0; i < basList.size(); i++) {
						BAS bas = (BAS) basList.get(i);
						resizeBAT[i] = false;
						try {
							// Refreshes the BAS from the device so the counts below are current; a
							// refresh failure is ignored and the cached counts are used.
							bas.device.refreshEIObjectData(bas);
						} catch (Exception ex) {}
						int actBATCnt = (int) bas.getActivedBATCount();
						int belongBATCnt = (int) bas.getBelongBAT().size();
						// With no inactive BAT and room below the maximum, createSI runs before
						// the snapshot. In this branch belongBATCnt < max already holds, so the
						// flag becomes true whenever createSI returns without throwing.
						if (bas.getNonActBAT().size() == 0 && belongBATCnt < bas.getMaximumNumOfBAT()) {
							try {
								ToolLib.createSI(bas);

								if (belongBATCnt + 1 <= bas.getMaximumNumOfBAT())
									resizeBAT[i] = true;
								else
									resizeBAT[i] = false;
							} catch (Exception ex) {
								Tool.printDebugMsg("create SI failed ", ex);
							}
						} else if (bas.getNonActBAT().size() > 0) {
							// Inactive BATs already exist, so no create is needed now. Example:
							// max 4 and 3 belonging gives 3 + 1 <= 4, so the flag is true; 4
							// belonging gives false.
							if (belongBATCnt + 1 <= bas.getMaximumNumOfBAT())
								resizeBAT[i] = true;
							else
								resizeBAT[i] = false;
						}
					}

					boolean success = true;
					// Entries stay 0 unless the product level is 2; the value is passed to
					// setBASActive for each BAS.
					int[] purgeId = new int[basList.size()]; 
					for (int i = 0; i < basList.size(); i++) {
						BAS bas = (BAS) basList.get(i);
						
						if ((parent.getCurrentDevice().getProductLevel()==2) )						
						{
							// setup a entry for setpurgeSIcount policy.
							
							// retrieeve purge sicnt property
							try {
								// If the BAS has no backup schedule, an empty prune-only schedule
								// is created and saved. The first schedule's uid is then used as
								// the purge id. Any failure leaves purgeId[i] at 0.
								if (parent.getCurrentDevice().realDevice.getBackupSchedule(bas).size()==0) {
									BackupSchedule bus = BackupSchedule.createEmpty();
									bus.setPruneOnly(4233600, 0);
									bas.backups.clear();
									bas.backups.add(bus);
									System.out.println("Set purge policy ...");
									parent.getCurrentDevice().realDevice.setBackupSchedule(bas);
								}
								BackupSchedule usetSetting = (BackupSchedule)parent.getCurrentDevice().realDevice.getBackupSchedule(bas).get(0);
								 purgeId[i] = usetSetting.uid;
							} catch (Exception ex) {
								Tool.printDebugMsg("can't get purgeId!!! ", ex);
							}
						}
					}
					
					parent.showProgressMessage(parent.getProperty("message_flushSourceVol"), 30);
					
					// Lock tokens are indexed [inband BAT][host agent]; each token is returned by
					// lockVolume and later passed back to unlockVolume with the same indexes.
					byte[][][] inoutlockBATListForFlush = new byte[inbandBATList.size()][1][];
					long[] lockExtentListRet = new long[inbandBATList.size()];
					if (iOhostAgentList!=null) {
						inoutlockBATListForFlush = new byte[inbandBATList.size()][(int) iOhostAgentList.size()][];
					}
					else
					{
						inoutlockBATListForFlush = new byte[inbandBATList.size()][1][];
					}						
					for (int i = 0; i < inbandBATList.size(); i++) {
						BAT bat = (BAT) inbandBATList.get(i);
						// createSSOfSI yields the source BAS; if it is null, no lock is taken and
						// slot [i][0] stays null.
						BAS sourcebas = createSSOfSI(parent, bat.device, bat.getOwnSAS(), bat);
						lockExtentListRet[i] = 0L;
						if (sourcebas == null) {
							inoutlockBATListForFlush[i][0] = null;
						} else {
							
							Agent agent = sourcebas.device.getAgent();
							if (iOhostAgentList!=null) {
								for (int j = 0; j < iOhostAgentList.size(); j++) {
									Agent locktargetAgent = (Agent) iOhostAgentList.get(j);
									// The BAT uid is passed as two ints: the cast keeps the low 32
									// bits and >> 32 gives the high part. For example, uid
									// 0x0000000500000003 is sent as 3 and 5.
									Vector retVector = lockVolume(parent, locktargetAgent, sourcebas.getBASUid(), (int) (bat.getBATUid() & 0xFFFFFFFF), (int) (bat.getBATUid() >> 32));
									// lockVolume's vector holds the lock extent at 0, where -1
									// marks failure and makes the run unsuccessful, the token
									// bytes at 1 and the agent message at 2. Only the first
									// non-empty message is kept.
									lockExtentListRet[i] = Long.parseLong(retVector.get(0).toString());
									if (lockExtentListRet[i]==-1) {
										success = false;
									}
									inoutlockBATListForFlush[i][j] = (byte[]) retVector.get(1);
									if (result.length()==0) {
										result = retVector.get(2).toString(); 
									}
									// The agent message appears in the final dialog only when it
									// came from a mapped BAT.
									if (result.length()!=0 && bat.isMapped()) {
										includeInbandOutband = true;
									}
								}
							}
							else
							{
								inoutlockBATListForFlush[i][0] = null;
							}
						}
					}
					ArrayList outbandVolList = new ArrayList();
					long[] lockExtentList = new long[outbandBATList.size()];
					for (int i = 0; i < outbandBATList.size(); i++) {
						BAT bat = (BAT) outbandBATList.get(i);
						String[] flushInfo = bat.getFlushInformation();
						byte[][] stringItem = new byte[flushInfo.length][];
						for (int j = 0; j < flushInfo.length; j++) {
							// Each flush entry is "host,platform,bas id"; entries without exactly
							// three fields are skipped and their token stays null.
							String[] temp = flushInfo[j].split("[,]");
							stringItem[j] = null;
							if (temp.length == 3) {// host agent, bas device's
													// name, bas id
								String bas_disk_name = temp[2];
								// For platform 0 the disk name becomes a Windows device path, so
								// id 2 gives \\.\PhysicalDrive2; other platforms use the id as
								// given.
								if (BAT.parsePlatform(temp[1]) == 0)
									bas_disk_name = "\\\\.\\PhysicalDrive" + temp[2];

								// The host is looked up in parent.agentListForFlush. If it is
								// missing, no lock is taken and the login-failure text saved by
								// getHostForFlush becomes the result message.
								Agent agent = (Agent) parent.agentListForFlush.get(temp[0]);

								if (agent != null) {
									Tool.printDebugMsg(" bas_disk_name " + bas_disk_name);
									Vector retVector = lockVolume(parent, agent, bat, bas_disk_name);
									lockExtentList[i] = Long.parseLong(retVector.get(0).toString());
									stringItem[j] = (byte[]) retVector.get(1);
									if (lockExtentList[i]==-1) {
										success = false;
									}
									if (result.length()==0) {
										result = retVector.get(2).toString(); 
									}
									if (result.length()!=0 && bat.isMapped()) {
										includeInbandOutband = true;
									}
								} else {
									if (result.length()==0 && !ToolLib.getOutbandAgentLoginStr().equals("")) {
										result = ToolLib.getOutbandAgentLoginStr();
									}
									if (result.length()!=0 && bat.isMapped()) {
										includeInbandOutband = true;
									}
								}
							}
						}
						// Adding at index i keeps outbandVolList aligned with outbandBATList, so
						// the unlock loop finds the tokens for BAT i at the same position.
						outbandVolList.add(i, stringItem);
					}

					parent.showProgressMessage(parent.getProperty("operateSnapShot_creatingBAT"), 50);
					for (int i = 0; i < basList.size(); i++) {
						BAS bas = (BAS) basList.get(i);
						try {
							System.out.println("Take a snapshot of source volume...");
							// Activation is the snapshot itself. If it fails for any BAS, an error
							// dialog is shown and the worker ends at once; the finally block still
							// hides the box and clears the login string.
							parent.getCurrentDevice().realDevice.setBASActive(bas.getSASUid(), bas.getBASUid(), 0L, purgeId[i]);
						} catch (Exception ex) {
							Tool.printDebugMsg("act bas failed ", ex);
							parent.getProgressMessage().setVisible(false);
							JOptionPane.showMessageDialog(parent, parent.getProperty("configSnapshotPanel_msgCreateSIFail"), parent.getProperty("notificationDialogTitle_Error"), JOptionPane.ERROR_MESSAGE);
							return this;
						}
						
						try {
							// A notification follows each activation; a failure here is only
							// logged and does not affect success.
							parent.notifyOperation(114L, 10L, bas.device.uid,
									37L, 18L, bas.getBASUid(), 0L, 0L);
						} catch (Exception ex) {
							Tool.printDebugMsg("notification exception ", ex);
						}
					}
					parent.showProgressMessage(parent.getProperty("message_flushSourceVol"), 80);
					// unlock inband volumes
					for (int i = 0; i < inbandBATList.size(); i++) {
						// Unlocks each inband volume on every host agent with the token taken for
						// it in the lock step. Unlock errors are ignored so every host still gets
						// its unlock call.
						BAT bat = (BAT) inbandBATList.get(i);
						BAS sourcebas = bat.getOwnBAS();
						if (iOhostAgentList!=null) {
							for (int j = 0; j < iOhostAgentList.size(); j++) {
								Agent agent = (Agent) iOhostAgentList.get(j);
								try {
									unlockVolume(parent, agent, sourcebas.getBASUid(), (int) (bat.getBATUid() & 0xFFFFFFFF), (int) (bat.getBATUid() >> 32), inoutlockBATListForFlush[i][j]);							
								} catch (Exception e) {
									// ignore the UNLOCK error
								}
							}
						}
					}
					// unlock outband volumes
					for (int i = 0; i < outbandBATList.size(); i++) {
						BAT bat = (BAT) outbandBATList.get(i);
						String[] flushInfo = bat.getFlushInformation();
						// Reads the tokens stored for this BAT at the same index; only entries
						// that were locked (non-null token) are unlocked.
						byte[][] stringItem = (byte[][]) outbandVolList.get(i);
						for (int j = 0; j < flushInfo.length; j++) {
							String[] temp = flushInfo[j].split("[,]");
							Agent agent = (Agent) parent.agentListForFlush.get(temp[0]);
							if (agent != null) {
								if (stringItem[j] != null) {
									try {
										// The third flush field is parsed as the int id here,
										// while locking used the built disk name.
										unlockVolume(parent, agent, bat, Integer.parseInt(temp[2]), stringItem[j]);
									} catch (Exception e) {
										// ignore the UNLOCK error
									}
								}
							}
						}
					}
					parent.showProgressMessage(parent.getProperty("operateSnapShot_creatingBAT"), 80);
					// Runs createSI again only for BASes flagged above, after the volumes have
					// been unlocked.
					for (int i = 0; i < basList.size(); i++) {
						BAS bas = (BAS) basList.get(i);
						if (resizeBAT[i] == true) {
							try {
								ToolLib.createSI(bas);
							} catch (Exception ex) {
								Tool.printDebugMsg("create SI failed ", ex);
							}
						}
					}
					parent.showProgressMessage(parent.getProperty("operateSnapShot_creatingBAT"), 99);
					parent.getProgressMessage().setVisible(false);
					// Success appends the agent message only when it came from a mapped BAT.
					// Failure puts the pool-size hint first when the pool was empty at validation
					// time.
					if (success)	// for mapped volumes the agent message is appended
						JOptionPane.showMessageDialog(parent,parent.getProperty("message_takeSnapshotSuccess")+ (includeInbandOutband?(" "+result):""),parent.getProperty("message_title_information"),JOptionPane.INFORMATION_MESSAGE);
					else
						JOptionPane.showMessageDialog(parent,parent.getProperty("message_takeSnapshotFailed")+ (fAvaliableSizeNotEnough ? (" " + parent.getProperty("message_checkPoolAvailableSize")) : ((includeInbandOutband?(" "+result):""))),parent.getProperty("message_title_error"),JOptionPane.ERROR_MESSAGE);
				} catch (Exception exx) {
					// Any exception in the worker lands here and shows the same failure message
					// built from whatever state was reached.
					parent.getProgressMessage().setVisible(false);
					Tool.printDebugMsg("", exx);
					JOptionPane.showMessageDialog(
							parent,parent.getProperty("message_takeSnapshotFailed")+ (fAvaliableSizeNotEnough ? (" " + parent.getProperty("message_checkPoolAvailableSize")) : ((includeInbandOutband?(" "+result):""))),parent.getProperty("message_title_error"),JOptionPane.ERROR_MESSAGE);
				} finally {
					parent.getProgressMessage().setVisible(false);
					// Clears the shared login-failure text so the next run starts without a stale
					// host message.
					setOutbandAgentLoginStr("");
				}
				return this;
			}
		}.start();
		parent.getProgressMessage().setVisible(true);
	}
	
	/**
	 * Returns the current device's agent when its ip equals hostName; otherwise the agent is
	 * looked up in the flush list, which yields null for an unknown host.
	 */
	public static Agent getAgent(MainFrame parent, String hostName) {
		if (parent.getCurrentDevice().realDevice.getAgent().ip.equals(hostName)) {
			return parent.getCurrentDevice().realDevice.getAgent();
		} else {
			return getAgentFromFlushList(parent, hostName);
		}
	}
	
	private static Agent getAgentFromFlushList(MainFrame parent, String hostName) {
		HashMap agentForFlushList = null;
		// The lookup runs on a copy of agentListForFlush rather than on the shared map itself.
		agentForFlushList = new HashMap(parent.agentListForFlush);
		Agent agent = null;
		agent = (Agent) agentForFlushList.get(hostName);
		return agent;
	}
	
	public static ArrayList getAgentListByVV(MainFrame parent, BAT userSelectBAT) {
		// retrieve agent
		ArrayList agentList = new ArrayList();

		// add inband host involved preserving the attribute of the host sequence
		BAT bat = userSelectBAT;
		// An inband BAT is always served by the current device's agent alone.
		if (bat.device.getAgent().inband) {
			agentList.add(parent.getCurrentDevice().realDevice.getAgent());
			return agentList;
		}
		// add volume involved by outband
		else if (!bat.device.getAgent().inband
				&& !bat.getFlushInformationAttribute().equals("")) {
			// add the outband host agent from flush info.
			String[] flushInfo = bat.getFlushInformation();
			// For an outband BAT, the agent of each host named in its flush entries is added in
			// entry order; hosts without a known agent are left out. The result can be empty.
			for (int i = 0; i < flushInfo.length; i++) {
				String[] temp = flushInfo[i].split("[,]");
				Agent hostAgent = (Agent) parent.agentListForFlush.get(temp[0]);
				if (hostAgent!=null) {
					agentList.add(hostAgent);
				}
			}
		}
		return agentList;
	}
	
	/**
	 * Keeps only inband agents whose SnapshotCmd reports the BAT as mapped on that host; outband
	 * agents are always dropped. If a query throws, its stack trace is printed and that agent is
	 * left out.
	 */
	public static ArrayList<Agent> getAgentBySnapshotCmd(MainFrame parent, ArrayList<Agent> agentList, long batId) {
		ArrayList<Agent> filterAgentList = new ArrayList<Agent>();
		for (Iterator<Agent> iterator = agentList.iterator(); iterator.hasNext();) {
			Agent agent = (Agent) iterator.next();
			SnapshotCmd aCommand = null;
			if (agent.inband) {
				aCommand = new SnapshotCmd(agent);
				// given batuid to see if exist in the query string if so,
				// then add the agent to the list for supporting lock/unlock.
				try {
					if (aCommand.isBATMapOnHost(batId)) // if so, represent a same device of the agent (a list of disks is same between agent and current ui module)
						filterAgentList.add(agent);
				} catch (AgentException e) {
					e.printStackTrace();
				} catch (SnapshotException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}	
		}
		return filterAgentList;
	}
	
	/*
	 * Collects the host agents used to flush the given volumes, keyed by host address.
	 * Variants: 
	 *    - outband only
	 *    - inband & outband
	 * Returns null when the outband hosts do not match the inband host list.
	 */
	public static HashMap<String, Agent> getHostForFlush(final MainFrame parent, ArrayList batList) {
		// BATs are split by their agent's inband flag. An SMP is resolved to the BAT of its
		// sourceSMS and split by the SMP's own agent; an SMP without a source, or whose BAT is not
		// found, is dropped.
		HashMap flushList = new HashMap();
		Agent inbandAgent = null;
		ArrayList inbandBATList = new ArrayList();
		ArrayList outbandBATList = new ArrayList();
		for (int j = 0; j < batList.size(); j++) {
			Object object = batList.get(j);
			if (object instanceof BAT) {
				BAT bat = (BAT) object;
				if (bat.device.getAgent().inband)
					inbandBATList.add(bat);
				else
					outbandBATList.add(bat);
			} else if (object instanceof SMP) {
				SMP smp = (SMP) object;
				BAT bat = null;
				if (smp.sourceSMS != null) {
					bat = parent.getCurrentDevice().realDevice.getBATObject(smp.sourceSMS.getAffLogicalMediaId());
				}
				
				if (smp.device.getAgent().inband && bat != null) {
					inbandBATList.add(bat);
				} else if (!smp.device.getAgent().inband && bat != null) {
					outbandBATList.add(bat);
				}
			}
		}
		
		HashMap hostAgentList = new HashMap();
		
		HashMap inbandHostHashMap = new HashMap();
		String host_ip = "";
		// With any inband volume, the current device's agent is both the only entry in the inband
		// host map and the first entry in the result.
		if (inbandBATList.size() > 0) {
			host_ip = parent.getCurrentDevice().realDevice.getAgent().ip;
			inbandHostHashMap.put(host_ip, parent.getCurrentDevice().realDevice.getAgent());
			hostAgentList.put(parent.getCurrentDevice().realDevice.getAgent().ip, parent.getCurrentDevice().realDevice.getAgent());
		}
		
		HashMap targetHostMap = new HashMap();// outband volumes per target host
						
		// get outband target host : in the flushAgentList exclude inband because it's not nessary to consider it.
		for (Iterator iterator = outbandBATList.iterator(); iterator.hasNext();) {
			BAT bat = (BAT) iterator.next();
			int count = 0;
			if (!bat.getFlushInformationAttribute().equals("")) {// exclude the volume that does not have a flush attribute
				/*
				 * check if the flush info is subset
				 */
				String[] flushInfo = bat.getFlushInformation();
				// if the list is empty indicating that it's outband only
				if (hostAgentList.values().size()==0) {
					// Runs only when there are no inband volumes. Each host named in a flush entry
					// collects the BATs that name it, so targetHostMap maps a host to its volumes.
					for (int i = 0; i < flushInfo.length; i++) {
						String[] temp = flushInfo[i].split("[,]");
						ArrayList batOwnerList = (ArrayList) targetHostMap.get(temp[0]);
						if (batOwnerList==null) {
							batOwnerList = new ArrayList();
							batOwnerList.add(bat);
						}
						else
						{
							if (!batOwnerList.contains(bat.getBATIdString()))
								batOwnerList.add(bat);
						}
						
						targetHostMap.put(temp[0], batOwnerList);
					}
				}
				else
				{
					// When inband volumes exist, this counts the flush entries whose first split
					// field matches the inband host.
					for (int i = 0; i < flushInfo.length; i++) {
						String[] temp = flushInfo[i].split("[\r]");
						if (inbandHostHashMap.containsKey(temp[0])) {
							count++;
						}
					}	
				}
				
				// if it contains other host besides the inband host agent or no inband host list at all.
				if (inbandHostHashMap.values().size()>0 && count!=0 && count!=inbandHostHashMap.values().size()) { 
					// The inband map holds at most one host, so any non-zero count other than 1
					// aborts with null.
					Tool.printDebugMsg("Outband subset should be equal to the inband list ");
					return null;
				}
			}
			else
			{
				Tool.printDebugMsg("Outband does not have a attribute of flush agent ");
			}
		}
		
		ArrayList targetHost = new ArrayList();
		
		// judge target host list if empty or not
		for (Iterator iterator = targetHostMap.keySet().iterator(); iterator
				.hasNext();) {
			String host = (String) iterator.next();
			ArrayList volListForTargetHost = (ArrayList) targetHostMap.get(host);
			if (volListForTargetHost!=null) {
				// A host qualifies only if its list is at least as long as the whole outband list.
				// For example, with two outband BATs, host A named by both has 2 and qualifies,
				// while host B named by one has 1 and does not.
				if (volListForTargetHost.size()>=outbandBATList.size()) { // the outband subset size need be equal or larger than the requirement
					targetHost.add(host);
				}
			}
		}
		
		// Outband hosts were found but none covers every outband volume, so null is returned.
		if (targetHostMap.size() > 0 && targetHost.size() == 0) {
			return null;
		}
		
		// based on targetHost to get all host agent
		Agent hostAgent = null;
		for (int i = 0; i < targetHost.size(); i++) {
			String ip = (String) targetHost.get(i);
			parent.showProgressMessage(
					parent.getProperty("message_connectionToAgent"), 10);
			// Each qualifying host is reached through its own InitAgentSwingWorker, one host at a
			// time.
			InitAgentSwingWorker insisw = new InitAgentSwingWorker(parent, ip);
			insisw.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					Tool.printDebugMsg("propertyChange evt.getPropertyName() "+ evt.getPropertyName());
					if ("process".equals(evt.getPropertyName())) {
					}
					if ("state".equals(evt.getPropertyName())) {
						if (javax.swing.SwingWorker.StateValue.DONE == evt.getNewValue()) {
							Tool.printDebugMsg("InitAgentSwingWorker Done");
							// Waits until the progress box is visible before hiding it, so a
							// worker that finishes before the setVisible(true) call below does not
							// leave the box on screen.
							while (!parent.getProgressMessage().isVisible()) {
								try {
									Thread.sleep(5L);
								} catch (Exception exx) {
								}
							}
							parent.getProgressMessage().setVisible(false);
						}
					}
				}
			});
			insisw.execute();
			parent.getProgressMessage().setVisible(true);
			try {
				// get() blocks until the worker finishes; an exception is only logged and leaves
				// that host out of the result.
				hostAgent = (Agent) insisw.get();
				Tool.printDebugMsg("InitAgentSwingWorker agent "+hostAgent);
				if (hostAgent!=null) {
					// The first agent found for an ip is kept, and a successful login clears any
					// earlier failure text.
					if (!hostAgentList.containsKey(ip)) {
						hostAgentList.put(ip, hostAgent);// add host
						setOutbandAgentLoginStr("");
					}
				}
				if (hostAgent==null) {
					// Only the first failing host's name goes into the message; later failures
					// keep the existing text.
					if (agentLoginStr.equals("")) {
						setOutbandAgentLoginStr(parent.getProperty("message_cannotLoginDataHostAgent").replaceAll("#HOST#", ip));
					}
				}
			} catch (Exception exx) {
				Tool.printDebugMsg("init device list ", exx);
			}
		}
		return hostAgentList;
	}
	
	/**
	 * Shared across calls and threads. getHostForFlush writes it, takeSnapshot reads it for
	 * outband hosts without an agent, and takeSnapshot's finally block resets it to an empty
	 * string.
	 */
	static String agentLoginStr = "";
	public static void setOutbandAgentLoginStr(String outbandAgentLoginStr) {
		agentLoginStr = outbandAgentLoginStr;
	}
	
	public static String getOutbandAgentLoginStr() {
		return agentLoginStr;
	}
}
