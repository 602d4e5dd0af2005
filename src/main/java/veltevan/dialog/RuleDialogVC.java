/*
 * Dialog that collects a rule name and a start time for one volume-copy schedule, used either as a
 * wizard step or to edit and delete an existing schedule. showNew and showSchedule reset the
 * shared state (bCreate, editSch, selSMP), fill the fields and show the dialog. The create button
 * hides the dialog; in working mode 0 it also calls doAddSchedule, which builds the Schedule,
 * finds a ScheduleMgr and sends it to the data server, while other modes leave the caller to read
 * isReady2Create, getScheduleName and getOnTime. Delete removes the schedule from the server, then
 * the SMP and its SMS objects.
 */
package veltevan.dialog;

import autoraidclass.dataService.BAT;
import autoraidclass.dataService.SMP;
import autoraidclass.dataService.SMS;
import autoraidclass.dataService.dataServiceCode;

import com.borland.jbcl.control.GroupBox;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

import ndmp.data.AuthData;
import ndmp.data.Rule;
import ndmp.data.Schedule;

import veltevan.DummySMP;
import veltevan.InternalDialog;
import veltevan.MainFrame;
import veltevan.SetTextCall;
import veltevan.snapshot.CalendarPaneListener;
import veltevan.tool.ScheduleMgr;
import veltevan.tool.ToolLib;

import tool.Tool;

import xdr.XdrException;

/**
 * Serves as a CalendarPaneListener through notifyDate and as a SetTextCall through setText.
 */
public class RuleDialogVC extends InternalDialog implements CalendarPaneListener, SetTextCall {
	JPanel jPanel1 = new JPanel();
	JPanel panStep = new JPanel();
	JLabel jLabStep = new JLabel();
	BorderLayout borderLayout1 = new BorderLayout();
	BorderLayout borderLayout2 = new BorderLayout();
	GroupBox gb_schedule = new GroupBox();
	MainFrame parent;
	private JPanel buttonPane = new JPanel();
	JLabel jLabStartOn = new JLabel();
	JLabel jLabName = new JLabel();
	JLabel jLabSMP = new JLabel();
	JLabel jLabSelectSMP = new JLabel();
	JTextField txt_name = new JTextField();
	/**
	 * Holds a java.util.Date; getOnTime and doAddSchedule convert it to epoch milliseconds.
	 */
	JSpinner spin_ontime = new JSpinner(new SpinnerDateModel());
	
	JButton but_previous = new JButton();
	JButton butCancel = new JButton();
	JButton but_delete = new JButton();
	JButton but_create = new JButton();

	/**
	 * Only the value 0 is tested: in mode 0 the create button requires a name and saves the
	 * schedule itself.
	 */
	int workingMode = -1;
	/**
	 * Set true when create is accepted; cleared by showNew, showSchedule and showAddFailed, so
	 * isReady2Create reports the outcome of the last showing.
	 */
	boolean bCreate = false;
	/**
	 * SMP id text that doAddSchedule parses with radix 16; null makes doAddSchedule stop without
	 * saving.
	 */
	String selSMP = "";
	/**
	 * Null for a new schedule; otherwise the schedule whose rules doAddSchedule replaces and
	 * butDelActionPerformed deletes.
	 */
	Schedule editSch;	
	
	/**
	 * type is compared with == against these constants, so combined bits match neither.
	 */
	public static final int TYPE_EDIT = 0x00000001;
	public static final int TYPE_STEP_OF_CREATION = 0x00000002;
	
	int type = 0;
	
	public RuleDialogVC(MainFrame frame, int mode, int type) {
		super(frame, frame.getProperty("snapshotSchedule_title"), true, false);
		this.type = type;
		parent = frame;
		workingMode = mode;
		// Exceptions from building the UI are only logged, so the dialog can still be constructed
		// with part of its layout missing.
		try {
			jbInit();
			this.pack();
		} catch(Exception ex) {
			Tool.printDebugMsg(ex);
			ex.printStackTrace();
		}
	}	

	public void setTargetSMP(String smp) {
		selSMP = smp;
	}
	
	public void notifyDate(Date d) {
		((SpinnerDateModel) spin_ontime.getModel()).setValue(d);
	}
	
	/**
	 * Reapplies the localized texts; unlike jbInit, the create button reads Next only in the
	 * wizard type and OK otherwise.
	 */
	public void setText() {
		jLabSMP.setText(parent.getProperty("configDSSMP_node")+":");
		jLabName.setText(parent.getProperty("snapshotSchedule_ruleName"));
		jLabStartOn.setText(parent.getProperty("snapshotSchedule_ruleStartOn"));
		but_previous.setText("< "+parent.getProperty("SplitMirror_ButtonPre"));
		if(type==TYPE_STEP_OF_CREATION)
			but_create.setText(parent.getProperty("SplitMirror_ButtonNext") + " >");
		else
			but_create.setText(parent.getProperty("ButOk"));
		but_delete.setText(parent.getProperty("snapshotSchedule_ruleDel"));
		butCancel.setText(parent.getProperty("snapshotSchedule_ruleCancel"));
	
		jLabStep.setText(parent.getProperty("SplitMirror_Step3"));
	}
	
	private void jbInit() throws Exception {
		this.setResizable(false);
		getContentPane().setLayout(borderLayout1);
		getContentPane().setBackground(parent.mainBackground);
		jLabStep.setText(parent.getProperty("SplitMirror_Step3"));
		// Style 1 is Font.BOLD.
		jLabStep.setFont(new Font("SansSerif", 1, 13));				
		getContentPane().add(jPanel1, BorderLayout.CENTER);
		jPanel1.setLayout(borderLayout2);
		jPanel1.setBackground(parent.mainBackground);

		panStep.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));
		panStep.setBackground(parent.mainBackground);
		panStep.add(jLabStep);		
	
		gb_schedule.setFont(new Font("SansSerif", 1, 18));
		gb_schedule.setForeground(SystemColor.textHighlight);
		gb_schedule.setLabel(parent.getProperty("snapshotSchedule_ruleConfig"));
		gb_schedule.setLayout(new GridBagLayout());

		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		buttonPane.add(but_previous);
		but_previous.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					but_previousActionPerformed(evt);
				}
			}
		);
		
		buttonPane.setBackground(parent.mainBackground);		
		buttonPane.add(but_create);
		but_create.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					butCreateActionPerformed(evt);
				}
			}
		);
				
		buttonPane.add(but_delete);
		but_delete.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					butDelActionPerformed(evt);
				}
			}
		);
		
		buttonPane.add(butCancel);
		butCancel.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					butCancelActionPerformed(evt);
				}
			}
		);
		
		txt_name.setText("");		

		jLabSMP.setText(parent.getProperty("configDSSMP_node")+":");
		jLabName.setText(parent.getProperty("snapshotSchedule_ruleName"));
		jLabStartOn.setText(parent.getProperty("snapshotSchedule_ruleStartOn"));

		but_previous.setText("< "+parent.getProperty("SplitMirror_ButtonPre"));
		but_create.setText(parent.getProperty("SplitMirror_ButtonNext")+ " >");
		but_delete.setText(parent.getProperty("snapshotSchedule_ruleDel"));
		butCancel.setText(parent.getProperty("snapshotSchedule_ruleCancel"));

		txt_name.setMaximumSize(new Dimension(150, 24));
		txt_name.setMinimumSize(new Dimension(150, 24));
		txt_name.setPreferredSize(new Dimension(150, 24));
		((JSpinner.DefaultEditor) spin_ontime.getEditor()).getTextField().setHorizontalAlignment(JTextField.LEFT);
		spin_ontime.revalidate();
		spin_ontime.repaint();
		spin_ontime.setMaximumSize(new Dimension(150, 24));
		spin_ontime.setMinimumSize(new Dimension(150, 24));
		spin_ontime.setPreferredSize(new Dimension(150, 24));
				
		gb_schedule.add(this.jLabSMP, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 0, 1, 5), 0, 0));
		// A gridwidth of 0 is GridBagConstraints.REMAINDER, so each value component ends its row
		// beside its label.
		gb_schedule.add(jLabSelectSMP, new GridBagConstraints(1, 0, 0, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1, 0, 1, 0), 0, 0));
		gb_schedule.add(this.jLabName, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 0, 1, 5), 0, 0));
		gb_schedule.add(txt_name, new GridBagConstraints(1, 1, 0, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1, 0, 1, 0), 0, 0));
		gb_schedule.add(jLabStartOn, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 0, 1, 5), 0, 0));
		gb_schedule.add(spin_ontime, new GridBagConstraints(1, 2, 0, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1, 0, 1, 0), 0, 0));
		
		// The step header is shown only when the dialog is a wizard step.
		if(type==TYPE_STEP_OF_CREATION)
			jPanel1.add(panStep, BorderLayout.NORTH);		
		jPanel1.add(gb_schedule, BorderLayout.CENTER);
		
		// Installing a new editor discards the alignment set earlier on the default editor, which
		// is why it is set again right after.
		spin_ontime.setEditor(new JSpinner.DateEditor(spin_ontime, "yyyy/MM/dd HH:mm"));
		((JSpinner.DefaultEditor) spin_ontime.getEditor()).getTextField().setHorizontalAlignment(JTextField.LEFT);
	}	

	public boolean isReady2Create() {
		return bCreate;
	}
			
	/**
	 * The dialog is hidden before doAddSchedule runs, so any warning or error it shows appears
	 * after the dialog has closed.
	 */
	private void butCreateActionPerformed(ActionEvent e) {	
		if(workingMode==0 && txt_name.getText().trim().length()==0) {
			JOptionPane.showMessageDialog(this, parent.getProperty("snapshotSchedule_ruleInputRuleName")
				,	parent.getProperty("notificationDialogTitle_Warning")
				, JOptionPane.WARNING_MESSAGE);
			return;
		}
		bCreate = true;
		this.setVisible(false);
		if(workingMode==0) {
			doAddSchedule();
		}
	}
	
	
	/**
	 * Public, so it repeats the empty-name check before saving.
	 */
	public void doAddSchedule() {
		try {
			if ( txt_name.getText().trim().length()==0
			|| this.txt_name.getText().trim().equals("")) {
				JOptionPane.showMessageDialog(this, parent.getProperty("snapshotSchedule_ruleInputRuleName")
					,	parent.getProperty("notificationDialogTitle_Warning")
					, JOptionPane.WARNING_MESSAGE);
				return;
			}

			// Reads the start time from the spinner as epoch milliseconds.
			long onTimeL = ((Date) spin_ontime.getValue()).getTime();

			
			// Only the name and the start time come from the dialog; the other rule fields are
			// passed as zero.
			Rule rule = new Rule(txt_name.getText().trim(), 0, 0, 0, 0, 0, onTimeL);
			
			// When editing, the manager is first taken from the edited schedule; an inband agent
			// lookup below can replace it.
			ScheduleMgr mgr = null;
			if(editSch!=null) {
				AuthData schSvrAuth = editSch.targetAuth;
				mgr = ToolLib.getScheduleMgr(parent, editSch);
			}
			
			if(selSMP==null) {
				System.out.println("SMP not found, invalid schedule !");
				return;
			}
			System.out.println("sel smpid="+selSMP);
			// selSMP is hex, so "1A" looks up SMP 26.
			SMP smp = parent.getCurrentDevice().realDevice.getSMPObject(Long.valueOf(selSMP, 16));
		
			// The second field is "<source SMS uid>+<SMP uid>", the format that showSchedule and
			// butDelActionPerformed split on "+".
			AuthData targetAuth = new AuthData(String.valueOf(parent.getCurrentDevice().realDevice.uid),
					smp.getSrcSMSUid()+"+"+smp.getSMPUid());


			ArrayList rules=new ArrayList();
			rules.add(rule);
			
			ArrayList schedules = new ArrayList();
			if(editSch==null) {
				Schedule sch = new Schedule( rules, "", "", "", "VOLUMECOPY", null, null, targetAuth, false);
				// A new schedule's group is the creation time in milliseconds.
				sch.group = new Date().getTime();
				schedules.add(sch);
			} else {
				// Editing mutates the passed schedule in place, replacing all of its rules with
				// the single new rule.
				editSch.rules.clear();
				editSch.rules.addAll(rules);
				schedules.add(editSch);
			}
			
			
			HashMap map = new HashMap(parent.scheduleServerList);
			// For an inband agent, the manager registered under the agent's IP takes precedence.
			if((parent.getCurrentDevice().realDevice).getAgent().inband) {
				mgr = (ScheduleMgr)map.get((parent.getCurrentDevice().realDevice).getAgent().ip);
			}
			// Fallback: each flush entry of the BAT on the source SMS's logical media is split on
			// commas, and its first field is used as the server key; the first hit wins, so
			// "host,x,y" looks up "host".
			if(mgr==null) {
				BAT bat = parent.getCurrentDevice().realDevice.getBATObject(
						smp.getSrcSMS().getAffLogicalMediaId());
				if(bat!=null) {
					String [] bats = bat.getFlushInformation();
					for(int i=0;i<bats.length;i++) {
						mgr = (ScheduleMgr)map.get(bats[i].split("[,]")[0]);
						if(mgr!=null) break;
					}
				}
			}
			
			// With no manager found, nothing is sent, and bCreate is cleared by showAddFailed.
			if(mgr==null) {
				showAddFailed();
				return;
			}
			mgr.getDataServer().IFT_SCHEDULE_ADD(schedules);
			
			if(smp!=null) {
				try {
					// A failure here is only logged, because the schedule has already been added.
					smp.setAttribute(dataServiceCode.virtualObjAttribute[20],
							"VolCopy");
				} catch (Exception e1) {
					Tool.printDebugMsg("SMP set attribute ", e1);
				}
			}

			// Lists schedules the server reports as invalid; a uid match with one just submitted
			// shows an error, refreshes the device schedules and returns before the notification
			// and the panel refresh.
			ArrayList errResult = ToolLib.checkIfValidSche(parent, mgr,schedules);
			if(errResult.size()!=0) {
				for(int i=0;i<errResult.size();i++) {
					Schedule schx = (Schedule)errResult.get(i);
					for(int j=0;j<schedules.size();j++) {
						if(schx.uid==((Schedule)schedules.get(j)).uid) {
							JOptionPane.showMessageDialog(this,
									parent.getProperty("snapshotSchedule_ruleInvalidRule"),
									parent.getProperty("MessageTitleError"),
									JOptionPane.ERROR_MESSAGE);
							parent.getCurrentDevice().updateSchedules();
							return;
						}
					}
				}
			}
			
			parent.getCurrentDevice().updateSchedules();
			
			// Looks the SMP up again from selSMP to report its source SMS uid together with the
			// device uid.
			parent.notifyOperation(114L,
					    				10L, 
					    				parent.getCurrentDevice().realDevice.uid, 
					    				33L,
					    				34L, 
					    				parent.getCurrentDevice().realDevice.getSMPObject(
					    						Long.valueOf(selSMP,16)).getSrcSMSUid(),
					    				0L, 
					    				1L);

			parent.getSchedulerPanel().refresh(false);
			
						
		} catch (XdrException e) {
			Tool.printDebugMsg( "Create volume copy schedule fail!! ", e);
			showAddFailed();
		}		
	}
	
	/**
	 * Clears bCreate so that a caller polling isReady2Create sees the failure.
	 */
	private void showAddFailed() {
		bCreate = false;
		JOptionPane.showMessageDialog(this, parent.getProperty("snapshotSchedule_setFailed_message"),
				parent.getProperty("MessageTitleError"), JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * on_time is in epoch milliseconds, the same unit doAddSchedule stores.
	 */
	public void showEdit(Rule sch) {
		but_create.setText(parent.getProperty("ButOk"));
		txt_name.setText(sch.name);
		spin_ontime.setValue(new Date(sch.on_time));
	}
	
	
	/**
	 * Clamps the size to the screen, then centres it: a 400x300 dialog on a 1920x1080 screen is
	 * placed at (760, 390).
	 */
	void centerScreen() {
	        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
	        Dimension dlgSize = this.getSize();
	        if ( dlgSize.height > dim.height ) dlgSize.height = dim.height;
	        if ( dlgSize.width > dim.width ) dlgSize.width = dim.width;
	        this.setLocation( (dim.width - dlgSize.width)/2, (dim.height - dlgSize.height)/2 );
	}
	
	/**
	 * A null date defaults to now. The SMP row and the delete button are hidden, and selSMP is
	 * cleared, so a save stops unless setTargetSMP supplies an id.
	 */
	public void showNew(String ruleName, Date date) {
		bCreate = false;
		editSch = null;
		Date now  = new Date();
		spin_ontime.setValue( (date!=null) ? date : now );
		txt_name.setText(ruleName);
		
		this.jLabSMP.setVisible(false);
		this.jLabSelectSMP.setVisible(false);
		
		this.but_previous.setVisible(true);
		this.but_delete.setVisible(false);
		selSMP = null;
		
		this.repaint();
		centerScreen();
		setVisible(true);	
	}
	
	
	/**
	 * Edit mode shows the SMP row and the delete button and hides previous. Only the first rule is
	 * loaded into the fields.
	 */
	public void showSchedule(Schedule sch) {
		bCreate = false;
		editSch = sch;
		selSMP = null;
		this.jLabSMP.setVisible(true);
		this.jLabSelectSMP.setVisible(true);
		this.but_previous.setVisible(false);
		this.but_create.setVisible(true);
		this.but_delete.setVisible(true);
		
		// targetAuth.pwd holds "<source SMS uid>+<SMP uid>"
		long smpid = Long.valueOf(sch.targetAuth.pwd.split("[+]")[1]);
		DummySMP smp = this.parent.getCurrentDevice().getSMP(smpid);
		jLabSelectSMP.setText("");
		// If the SMP is gone, the label stays blank and selSMP stays null, so a later save stops.
		if(smp!=null) {
			selSMP = smp.getRealSMP().getSMPIdString();
			jLabSelectSMP.setText(selSMP);
		}
		
		try {
			showEdit((Rule)sch.rules.get(0));
		} catch (Exception e) {
			Tool.printDebugMsg("",e);
		}
		
		// Packs again because the visibility of the SMP row and the buttons changed.
		pack();
		jPanel1.revalidate();
		jPanel1.repaint();
		centerScreen();
		setVisible(true);	
	}
	
	
	/**
	 * Deletes the schedule on the server first; cleanup failures after that show an error but do
	 * not undo the deletion, and an XdrException is only logged. The dialog is hidden in every
	 * caught case.
	 */
	private void butDelActionPerformed(ActionEvent e) {
		try {
			
			ArrayList list = new ArrayList();
			list.add(editSch);
			ScheduleMgr mgr = ToolLib.getScheduleMgr(parent, editSch);
			mgr.getDataServer().IFT_SCHEDULE_DEL(list);
						
			long smpid = Long.valueOf(editSch.targetAuth.pwd.split("[+]")[1]);
			DummySMP smp = parent.getCurrentDevice().getSMP(smpid);
			
			try {
				SMS src = smp.getRealSMP().sourceSMS;
				SMS dest = smp.getRealSMP().destinationSMS;
				smp.delMe(false);
				// Reloads the SMS and SMP objects so that the scan below sees the current set.
				parent.getCurrentDevice().realDevice.initAllSMSAndSMP();
				ArrayList smps = parent.getCurrentDevice().realDevice.dataManager.getEIObjects(32);
				boolean isExist = false;
				for(Iterator it = smps.iterator();it.hasNext();) {
					SMP s = (SMP)it.next();
					// A remaining SMP on the same source logical media keeps the source SMS; the
					// destination SMS is deleted regardless.
					if(s.sourceSMS.getAffLogicalMediaId()==src.getAffLogicalMediaId()) {
						isExist = true;
						break;
						}
				}
				if(!isExist) {
					if(src!=null) src.delMe();
				}
				if(dest!=null) dest.delMe();
			} catch (Exception e2) {
				Tool.printDebugMsg("",e2);
				JOptionPane.showMessageDialog(this,
						parent.getProperty("SplitMirror_DelSMPFailed"),
						parent.getProperty("MessageTitleError"),
						JOptionPane.ERROR_MESSAGE);
			}
			
			parent.getCurrentDevice().updateSchedules();
		} catch (XdrException e1) {
			Tool.printDebugMsg("",e1);
		}
		this.setVisible(false);
	}
	
	private void butCancelActionPerformed(ActionEvent e) {
		this.setVisible(false);
	}
	
	/**
	 * Only hides the dialog, with bCreate still false, so a wizard caller can step back.
	 */
	private void but_previousActionPerformed(ActionEvent e) {
		this.setVisible(false);
	}
	
	/**
	 * Read by the caller after the dialog closes when this dialog does not save the schedule
	 * itself.
	 */
	public String getScheduleName() {
		return this.txt_name.getText();
	}
	
	public long getOnTime() {
		return ((Date) spin_ontime.getValue()).getTime();
	}
}
