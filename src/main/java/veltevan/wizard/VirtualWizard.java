/*
 * Runs a modal three-page wizard that builds a virtual volume. A Flow drives the LV, partition and
 * summary pages; moving forward validates the current page, captures its setting into vLVSetting,
 * vPartitionSetting or vSummarySetting, and pushes derived values into the next page. Pressing OK
 * hides the dialog and, on a SwingWorker thread, creates the logical drives, then the LV, then any
 * partitions with a space threshold, then LUN mappings, updating the parent's progress message at
 * each stage. A failing stage shows an error and ends the run, and the dialog is disposed when the
 * worker finishes.
 */
package veltevan.wizard;

import autoraidclass.AgentException;
import autoraidclass.Device;
import autoraidclass.EIException;
import autoraidclass.dataService.BAT;
import autoraidclass.dataService.SAS;
import autoraidclass.dataService.SpaceThresholdDes;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import veltevan.DummyDrive;
import veltevan.DummyLD;
import veltevan.MainFrame;
import veltevan.tool.ToolLib;

import tool.SwingWorker;
import tool.Tool;

public class VirtualWizard extends JDialog
{
	private static final long serialVersionUID = 3913530789415137980L;
	
	JButton btnOK = null;
	JButton btnCancel = null;
	JButton btnNext = null;
	JButton btnBack = null;
	JPanel panelBtn = null;

	MainFrame parent = null;
	/**
	 * Page sequence and navigation state; its current page decides which setting the store and
	 * update steps pick up.
	 */
	Flow vLVFlow = null;

	/**
	 * Filled in as the user moves forward past each page; actionDone reads vLVSetting and
	 * vPartitionSetting.
	 */
	VirtualLVWizardSetting vLVSetting = null;
	VirtualPartitionWizardSetting vPartitionSetting = null;
	VirtualSummarySetting vSummarySetting = null;

	public VirtualWizard(MainFrame parentFrame)
	{
		super(parentFrame.desk, "Wizard", true);
		parent = parentFrame;
		try
		{
			getContentPane().setBackground(MainFrame.mainBackground);
			getContentPane().setLayout(new VerticalFlowLayout());
			setResizable(false);

			// A failure while building the pages disposes the dialog instead of showing a
			// half-built wizard.
			initFlow();
			setGUIByStep(0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			dispose();
		}
	}
	
    /**
     * Closing the window goes through the same confirmation as Cancel; the closing event is not
     * passed on, so the dialog stays open unless the user confirms.
     */
    protected void processWindowEvent(WindowEvent evt)
	{
		if (evt.getID() == WindowEvent.WINDOW_CLOSING)
		{
			this.actionCancel();
		}
		else
		{
			super.processWindowEvent(evt);
		}
	}

	private void actionCancel()
	{
		int userAction = JOptionPane.showConfirmDialog(this, parent.getProperty("installationWizard_exit_msg"),
			parent.getProperty("MessageTitleWarning"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

		if (userAction == JOptionPane.YES_OPTION)
		{
			this.dispose();
		}
	}

	/**
	 * The progress dialog is made visible only after the worker starts, so the worker waits for it
	 * before doing any work.
	 */
	private void actionDone()
	{
		// progress message setting
		parent.showProgressMessage(" ", 0);

		new SwingWorker()
		{
			public Object construct()
			{
				boolean hasCompleteRun = false;
				try
				{
					// Hides the wizard; the dispose in the finally block removes it for good, on
					// success or on any early return.
					setVisible(false);

					// Polls every 5 ms until the progress dialog shown at the end of actionDone is
					// visible, so later progress updates land on a showing dialog.
					while (parent.getProgressMessage().isVisible() == false)
					{
						try
						{
							Thread.sleep(5);
						}
						catch (Exception e)
						{
						}
					}

					// progress message stage value set
					int stageAmount = 2;
					// Two stages cover LD and LV creation, one more covers partitions, and one
					// more is added if any entry is mapped. The mapping loop only runs when a
					// mapped partition exists, so stageProgress[3] is only read in that case.
					if (vPartitionSetting.isCreateVirtualPartition)
					{
						stageAmount++; // for progress messsage only

						boolean isMap = false;
						for (VirtualPartitionWizardSetting.VirtualPartitionEntry one : vPartitionSetting.virtualPartitionEntryList)
						{
							if (one.isMap)
							{
								isMap = true;
								break;
							}
						}

						if (isMap)
						{
							stageAmount++; // for progress messsage only
						}
					}

					int[] stageProgress = new int[stageAmount]; // for stage progress message
					for (int i = 0; i < stageProgress.length; i++)
					{
						// Stage ends are even shares of 100 by integer division, with the last
						// forced to 100; for 3 stages that gives 33, 66, 100.
						stageProgress[i] = (i + 1 == stageProgress.length ? 100 : ((int) (100 / stageProgress.length * (i + 1))));
					}
					// progress message stage value set end

					Device purelyDevice = parent.getCurrentDevice().realDevice;

					// start to create RAID
					ArrayList<BAT> mirrorSet = null;

					ArrayList ldList = new ArrayList();
					// Disks are split evenly across the LDs in list order; with 8 disks and 2 LDs,
					// LD 0 gets disks 0-3 and LD 1 gets disks 4-7.
					int ldDiskAmount = vLVSetting.diskCount / vLVSetting.ldCount;

					try
					{
						// should never happen
						for (DummyDrive disk : vLVSetting.disks)
						{
							// A disk that fails these state checks aborts creation before any LD
							// is made, and the generic LD failure message is shown.
							if (disk.diskStatus == 25 || disk.status != 1 || disk.logicalDriveID != 0)
							{
								throw new Exception();
							}
						}

						for (int i = 0; i < vLVSetting.ldCount; i++)
						{
							// Progress rises per LD within the first stage; with a stage end of 33
							// and 2 LDs, integer division shows 16 and then 32.
							parent.showProgressMessage(parent.getProperty("VWizard_Progress_CreateLD")
								.replaceAll("#now#", Integer.toString(i + 1)).replaceAll("#all#", Integer.toString(vLVSetting.ldCount)), stageProgress[0]
								/ vLVSetting.ldCount * (i + 1));

							ArrayList<DummyDrive> members = new ArrayList<DummyDrive>(vLVSetting.disks.subList(i * ldDiskAmount, (i * ldDiskAmount) + ldDiskAmount));

							// Each LD is sized to its smallest member disk.
							long ldSize = Long.MAX_VALUE;
							for (DummyDrive one : members)
							{
								if (one.size < ldSize)
								{
									ldSize = one.size;
								}
							}

							// webgui and subType are passed as 0, and the spare count comes from
							// the chosen RAID level.
							DummyLD dldCreated = createLD(vLVSetting.raidLevel.getEIValue(), members, (int) ldSize, 0, vLVSetting.raidLevel
								.getSpareCount(), 0);

							// wait for init offline, at most two minutes
							long startTime = System.currentTimeMillis();
							

							// Polls once a second while initialization is offline, refreshing the
							// LD each time, and stops after two minutes; the LD is added to ldList
							// either way.
							while (dldCreated.isInitOffline())
							{
								try
								{
									Thread.sleep(1000);
								}
								catch (Exception e)
								{
								}

								dldCreated.update();

								if (System.currentTimeMillis() - startTime > 1000 * 60 * 2)
								{
									break;
								}
							}

							ldList.add(dldCreated.getRealLD());
						}
					}
					catch (EIException e1)
					{
						e1.printStackTrace();

						// Only this status pair gets the size-too-large message; every other EI
						// error gets the generic LD failure.
						if (e1.status == 65534 && e1.addStatus == 1)
						{
							JOptionPane.showMessageDialog(parent, parent.getProperty("configCreateLdPanel_Msg_NotCompleteSizeTooLarge"), parent
								.getProperty("message_title_error"), JOptionPane.ERROR_MESSAGE);
							// Returning from inside the try still runs the finally block, which
							// hides progress and disposes the dialog without the completion
							// message.
							return this;
						}
						else
						{
							JOptionPane.showMessageDialog(parent, parent.getProperty("VWizard_CreateLDFail"), parent
								.getProperty("message_title_error"), JOptionPane.ERROR_MESSAGE);
							return this;
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						JOptionPane.showMessageDialog(parent, parent.getProperty("VWizard_CreateLDFail"), parent
							.getProperty("message_title_error"), JOptionPane.ERROR_MESSAGE);
						return this;
					}

					// create RAID done

					// create LV start
					parent.showProgressMessage(parent.getProperty("VWizard_Progress_CreateLV"), stageProgress[1]);
					SAS lvCreated = null;

					try
					{
						// The LV is built from every LD created above, in creation order.
						lvCreated = ToolLib.createVirtualLV(parent, ldList, vLVSetting.vLVName, false);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						JOptionPane.showConfirmDialog(parent, parent.getProperty("VWizard_CreateLVFail"), parent.getProperty("message_title_error"),
							JOptionPane.YES_NO_OPTION);
						return this;
					}

					// partition creation start
					ArrayList<BAT> sPartitionList = new ArrayList<BAT>();
					String mapTaskID = "";

					try
					{
						if (vPartitionSetting.isCreateVirtualPartition)
						{
							for (int i = 0; i < vPartitionSetting.virtualPartitionEntryList.size(); i++)
							{
								VirtualPartitionWizardSetting.VirtualPartitionEntry one = vPartitionSetting.virtualPartitionEntryList.get(i);
								String partName = one.partitionName;

								// Progress moves from stageProgress[1] toward stageProgress[2] per
								// partition; with ends 25 and 50 and 2 partitions it shows 37 and
								// then 49.
								parent.showProgressMessage(
									parent.getProperty("VWizard_Progress_CreatePartition").replace("#name#", partName).replaceAll("#now#",
										Integer.toString(i + 1)).replaceAll("#all#", Integer.toString(vPartitionSetting.virtualPartitionEntryList.size())),
									stageProgress[1]
										+ (stageProgress[2] - stageProgress[1]) / vPartitionSetting.virtualPartitionEntryList.size() * (i + 1));

								// Thin provisioned entries pass 0 as the second size, others pass
								// the full partition size; only mapped entries are kept for the
								// mapping stage.
								BAT createdPartition = ToolLib.createVV(parent, purelyDevice, lvCreated, one.partitionSize,
									one.isThinProvisioning ? 0 : one.partitionSize, one.partitionName, "TEST", false, one.isInitialized);
								if (one.isMap)
								{
									sPartitionList.add(createdPartition);
								}
							}

							// A space threshold is added only when the new LV has none.
							if (lvCreated.getThreshold() == null || lvCreated.getThresholdCount() == 0)
							{
								SpaceThresholdDes stresDes = new SpaceThresholdDes(9);
								// Gives the used percentage clamped to 70..99: with 10 of 100
								// available, 100 - (10 + 1) = 89, incremented to 90; with 80
								// available it gives 19, incremented to 20, then raised to 70.
								int thresHoldValue = (int) (100 - ((100 * ((double) lvCreated.getPoolAvailableSize() / (double) lvCreated.getPoolSize()) + 1)));
								if (++thresHoldValue < 70)
								{
									thresHoldValue = 70;
								}
								else if (thresHoldValue > 99)
								{
									thresHoldValue = 99;
								}

								stresDes.createNew(thresHoldValue, 1, 1, 0);
								stresDes.createNew(thresHoldValue, 1, 1, 1);
								// The threshold is attached to the LV object first, then pushed to
								// the device.
								lvCreated.spaceThres = stresDes;

								lvCreated.device.setSpaceThreadHold(lvCreated);
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						JOptionPane.showConfirmDialog(parent, parent.getProperty("VWizard_CreatePartitionFail"), parent
							.getProperty("message_title_error"), JOptionPane.YES_NO_OPTION);
						return this;
					}

					// partition creation end

					// mapping start

					try
					{
						ArrayList<ArrayList<veltevan.tool.MapEntry>> lunList = null;

						if (sPartitionList.size() > 0)
						{
							// One mapping set is fetched per mapped partition, and set i goes to
							// partition i; with no mapped partition lunList stays null and the
							// loop below does not run.
							lunList = ToolLib.getMapSet(parent, purelyDevice, sPartitionList.size());
						}

						for (int i = 0; i < sPartitionList.size(); i++)
						{
							BAT one = sPartitionList.get(i);

							parent.showProgressMessage(parent.getProperty("VWizard_Progress_CreateMap").replace("#name#", one.getName()),
								stageProgress[2]
									+ (stageProgress[3] - stageProgress[2]) / sPartitionList.size() * (i + 1));

							ToolLib.mapSetProcess(purelyDevice, one, lunList.get(i));
						}

					}
					catch (Exception e)
					{
						e.printStackTrace();
						JOptionPane.showConfirmDialog(parent, parent.getProperty("VWizard_CreateMapFail"),
							parent.getProperty("message_title_error"), JOptionPane.YES_NO_OPTION);
						return this;
					}
					// mapping end

					hasCompleteRun = true;

					// Completion is already recorded, so a failed refresh here is only logged and
					// the success message still shows.
					try
					{
						parent.getCurrentDevice().initDummySAS(); // get the latest LV
					}
					catch (Exception e2)
					{
						e2.printStackTrace();
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					return this;
				}
				finally
				{
					// Runs on every exit path: hides progress, reports success only when every
					// stage finished, then disposes the dialog.
					parent.getProgressMessage().setVisible(false);

					if (hasCompleteRun)
					{
						JOptionPane.showMessageDialog(parent, parent.getProperty("VWizard_Msg_Complete"), parent
							.getProperty("message_title_notification"), JOptionPane.INFORMATION_MESSAGE);
					}

					dispose();
				}

				return this;
			}
		}.start();

		parent.getProgressMessage().setVisible(true);
	}

	private void actionNextStep()
	{
		// A page whose input fails its check cannot be left; its setting is stored before the page
		// changes so the values just entered are captured.
		if (vLVFlow.currentPage().checkCondition() == false)
		{
			return;
		}
		storeCurrentPageSetting();
		getContentPane().removeAll();
		getContentPane().add((JComponent) vLVFlow.nextPage());
		// set button
		getContentPane().add(getPanelBtn(vLVFlow.state()));

		setTitle(vLVFlow.title());
		// Runs after the move so the new current page receives values derived from earlier
		// settings.
		updateCurrentPageSetting();
		validate();
		pack();
		repaint();
		setLocationRelativeTo(null); // center on screen
		moveMouseToButton();
	}

	/**
	 * Going back skips validation and the store and update steps.
	 */
	private void actionPrevStep()
	{
		getContentPane().removeAll();
		getContentPane().add((JComponent) vLVFlow.prevPage());
		// set button start
		getContentPane().add(getPanelBtn(vLVFlow.state()));

		setTitle(vLVFlow.title());
		validate();
		pack();
		repaint();
		setLocationRelativeTo(null); // center on screen
	}

	private DummyLD createLD(int type, ArrayList<DummyDrive> disks, int size, int webgui, int spareCount, int subType) throws AgentException, EIException
	{
		int rgIndex = 0; // set 0 for GUI
		int subRaid1 = 0; // set 0 for GUI
		// ldid comes from at most the first 8 hex digits of a random double's bit pattern, parsed
		// as base 16.
		String hexID = Long.toHexString(Double.doubleToLongBits(Math.random())).toUpperCase();
		if (hexID.length() > 8)
		{
			hexID = hexID.substring(0, 8);
		}
		int ldid = Integer.parseInt(hexID, 16);
		int parity2;
		int blockSize1;

		// The extra parity and block values are set only for type 7 when the RAID6 option is
		// active; every other case sends 0.
		if (parent.isCustomizedActive("Support_RAID6") && type == 7)
		{
			parity2 = 1;
			blockSize1 = 2;
		}
		else
		{
			parity2 = 0;
			blockSize1 = 0;
		}

		// subRaid2 is 1 for type 4 and 4 for every other type.
		int subRaid2 = (type == 4 ? 1 : 4);
		int wizardRaid = 1;

		DummyLD dld = new DummyLD(ldid, type, parity2, blockSize1, size, size, "", webgui, disks, spareCount, subRaid2, wizardRaid, subType, parent
			.getCurrentDevice(), false);

		return dld;
	}

	private JButton getBtnBack()
	{
		// Created once, so the listener is attached only once however often the button panel is
		// rebuilt.
		if (btnBack == null)
		{
			btnBack = new JButton();
			btnBack.setText(parent.getProperty("NewInstallationWizard_Label_Back"));
			btnBack.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					actionPrevStep();
				}
			});
		}
		return btnBack;
	}

	private JButton getBtnCancel()
	{
		if (btnCancel == null)
		{
			btnCancel = new JButton();
			btnCancel.setText(parent.getProperty("NewInstallationWizard_Label_Cancel"));
			btnCancel.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					actionCancel();
				}
			});
		}
		return btnCancel;
	}

	private JButton getBtnNext()
	{
		if (btnNext == null)
		{
			btnNext = new JButton();
			btnNext.setText(parent.getProperty("NewInstallationWizard_Label_Next"));
			btnNext.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					actionNextStep();
				}
			});
		}
		return btnNext;
	}

	private JButton getBtnOK()
	{
		if (btnOK == null)
		{
			btnOK = new JButton();
			btnOK.setText(parent.getProperty("ButOk"));
			btnOK.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					actionDone();
				}
			});
		}
		return btnOK;

	}

	/**
	 * Reuses one panel and empties it on each call: START gets Next, HALFWAY gets Back and Next,
	 * FINAL gets Back and OK, and Cancel always comes last.
	 */
	private JPanel getPanelBtn(State status)
	{
		if (panelBtn == null)
		{
			panelBtn = new javax.swing.JPanel();
			panelBtn.setLayout(new java.awt.FlowLayout());
			panelBtn.setAlignmentX(JComponent.RIGHT_ALIGNMENT);
			panelBtn.setBackground(MainFrame.mainBackground);
		}

		panelBtn.removeAll();
		if (status == State.START)
		{
			panelBtn.add(getBtnNext());
		}
		else if (status == State.HALFWAY)
		{
			panelBtn.add(getBtnBack());
			panelBtn.add(getBtnNext());
		}
		else if (status == State.FINAL)
		{
			panelBtn.add(getBtnBack());
			panelBtn.add(getBtnOK());
		}
		panelBtn.add(getBtnCancel());
		return panelBtn;
	}

	private void initFlow()
	{
		// The page order fixes the step order, and updateCurrentPageSetting depends on it: the
		// partition page reads vLVSetting, and the summary page reads both earlier settings.
		int totalStep = 3;
		IWizardPage[] pages = new IWizardPage[totalStep];
		String[] titles = new String[totalStep];
		pages[0] = new VirtualLVWizardPage(parent);
		titles[0] = (" " + parent.getProperty("vsumwizard_LVSetting"));

		pages[1] = new VirtualPartitionWizardPage(parent);
		titles[1] = (" " + parent.getProperty("vsumwizard_PartitionSetting"));

		pages[2] = new VirtualSummaryPage(parent);
		titles[2] = (" " + parent.getProperty("vsumwizard_Summary"));

		
		initPage(pages);
		
		vLVFlow = new Flow(pages, titles);
	}

	private void initPage(IWizardPage[] pages)
	{
		for (IWizardPage one : pages)
		{
			// With null, VirtualSummaryPage keeps its own default setting.
			one.initPage(null);
		}
	}

	private void moveMouseToButton()
	{
	}

	private void setGUIByStep(int step)
	{
		getContentPane().removeAll();
		// Shows the page for the given step directly and puts the buttons for the current Flow
		// state below it.
		getContentPane().add((JComponent) vLVFlow.page(step));
		// set button
		getContentPane().add(getPanelBtn(vLVFlow.state()));
		setTitle(vLVFlow.title());

		validate();
		pack();
		repaint();
		setLocationRelativeTo(null); // center on screen
	}

	private void storeCurrentPageSetting()
	{
		// Only the field matching the page's setting type is replaced.
		IWizardSetting setting = vLVFlow.currentPage().getSetting();
		if (setting instanceof VirtualLVWizardSetting)
		{
			vLVSetting = (VirtualLVWizardSetting) setting;
		}
		else if (setting instanceof VirtualPartitionWizardSetting)
		{
			vPartitionSetting = (VirtualPartitionWizardSetting) setting;
		}
		else if (setting instanceof VirtualSummarySetting)
		{
			vSummarySetting = (VirtualSummarySetting) setting;
		}
	}

	private void updateCurrentPageSetting()
	{
		IWizardPage nextPage = vLVFlow.currentPage();
		IWizardSetting setting = nextPage.getSetting();
		if (setting instanceof VirtualLVWizardSetting)
		{
			vLVSetting = (VirtualLVWizardSetting) setting;
		}
		else if (setting instanceof VirtualPartitionWizardSetting)
		{
			vPartitionSetting = (VirtualPartitionWizardSetting) setting;

			vPartitionSetting.vLVname = vLVSetting.vLVName;
			// The partition page gets the LV name and the pool size less 1024; the summary shows
			// the same reduced capacity.
			vPartitionSetting.poolSize = vLVSetting.poolSize-1024;
		}
		else if (setting instanceof VirtualSummarySetting)
		{
			vSummarySetting = (VirtualSummarySetting) setting;
			// The summary is rebuilt from scratch on every visit, so going back and forward again
			// does not repeat lines.
			vSummarySetting.clear();
			vSummarySetting.add(parent.getProperty("vsumwizard_LVSetting"));
			vSummarySetting.add(parent.getProperty("Ld_Create_Panel_LVName"), vLVSetting.vLVName);
			vSummarySetting.add(parent.getProperty("NewInstallationWizard_Label_TotalCapacity"), Tool.getSizeUnitString(vLVSetting.poolSize-1024));
			vSummarySetting.add(parent.getProperty("vsumwizard_Setting"), parent.getProperty(vLVSetting.raidType.getLangKey()));
			vSummarySetting.add(parent.getProperty("NewInstallationWizard_Label_MemberDiskAmount"), Integer.toString(vLVSetting.diskCount));
			vSummarySetting.add(parent.getProperty("NewInstallationWizard_Label_LDCount"), Integer.toString(vLVSetting.ldCount));
			vSummarySetting.add(parent.getProperty("NewInstallationWizard_Label_RAIDLevel"), parent.getProperty(vLVSetting.raidLevel.getLangKey()));

			if (vPartitionSetting.isCreateVirtualPartition)
			{
				vSummarySetting.add(parent.getProperty("vsumwizard_PartitionSetting"));

				Iterator<VirtualPartitionWizardSetting.VirtualPartitionEntry> it = vPartitionSetting.virtualPartitionEntryList.iterator();
				while(it.hasNext())
				{
					VirtualPartitionWizardSetting.VirtualPartitionEntry one = it.next();
				
					vSummarySetting.add(parent.getProperty("vpartwizard_partName"), one.partitionName);
					vSummarySetting.add(parent.getProperty("vpartwizard_partSize"), Tool.getSizeUnitString(one.partitionSize));
					vSummarySetting.add(parent.getProperty("vpartwizard_partMap"), Boolean.toString(one.isMap).toUpperCase());
					
					// An empty key and value separate consecutive partitions; the pair becomes a
					// bare '=' line, which the summary page shows as a blank row.
					if(it.hasNext())
					{
						vSummarySetting.add("", "");
					}
				}
			}
		}

		// The page is refreshed only after its setting has been updated above.
		nextPage.initPage(setting);
	}
}
