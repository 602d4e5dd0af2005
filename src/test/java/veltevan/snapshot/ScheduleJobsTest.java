package veltevan.snapshot;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.tree.TreePath;

import autoraidclass.dataService.BAS;
import autoraidclass.dataService.BAT;
import autoraidclass.dataService.SMP;
import autoraidclass.dataService.dataServiceCode;

import ndmp.data.AuthData;
import ndmp.data.Rule;
import ndmp.data.Schedule;
import ndmp.data.nEvent;
import ndmpc.data.DataServer;
import ntool.SchedulerLib;

import org.junit.After;
import org.junit.Test;

import veltevan.DesktopFrame;
import veltevan.Session;
import veltevan.dialog.NewRuleDialog;
import veltevan.dialog.NewRuleDialogVM;
import veltevan.dialog.RuleDialogVC;
import veltevan.dialog.RuleDialogVM;
import veltevan.tool.ScheduleMgr;
import veltevan.tool.ToolLib;

/**
 * Schedule pane jobs (jobs-3 SA1-SA7) from the program's start, on the stand-in controller and
 * the in-process schedule server of its agent.
 */
public class ScheduleJobsTest {
	static final long VV = 0x6001, SNAPSET = 0x7001, COPY_PAIR = 0x8101, MIRROR_PAIR = 0x8102;
	Session s;
	ScheduleAgentPane pane;
	ScheduleMgr mgr;
	Timer driver;

	@After
	public void tearDown() {
		if (driver != null) driver.stop();
		if (s != null) s.close();
	}

	interface Cond { boolean ok() throws Exception; }
	interface Act { void on(Window w) throws Exception; }

	static void waitFor(Cond c) throws Exception {
		for (int i = 0; i < 100 && !c.ok(); i++) Thread.sleep(100);
		assertTrue(c.ok());
	}

	static void edt(final Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * A click on b on the event thread, as a user's is: a modal dialog it opens waits there, and
	 * a driver's answer cannot come before the dialog waits for it (it can on another thread).
	 */
	static void click(final AbstractButton b) throws Exception {
		edt(new Runnable() { public void run() { b.doClick(); } });
	}

	/** A modal dialog shown on the event thread, as click() does it. */
	static void showModal(final Window w) throws Exception {
		edt(new Runnable() { public void run() { w.setVisible(true); } });
	}

	static Component find(Container c, Class<?> type, String text) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k) && (text == null || text.equals(((AbstractButton) k).getText()))) return k;
			if (k instanceof Container) {
				Component f = find(k instanceof JMenu ? ((JMenu) k).getPopupMenu() : (Container) k, type, text);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** Every window of type c that shows gets act once, on the event thread (until the next drive). */
	void drive(final Class<?> c, final Act act) {
		final Set<Window> done = new HashSet<Window>();
		if (driver != null) driver.stop();
		driver = new Timer(100, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (Window w : Window.getWindows()) {
					if (c.isInstance(w) && w.isShowing() && done.add(w)) {
						try {
							act.on(w);
						} catch (Exception ex) {
							throw new RuntimeException(ex);
						}
					}
				}
			}
		});
		driver.start();
	}

	/** The rule dialog gets these values and OK. */
	void answerRules(final Rule rule, final Rule prune) {
		drive(NewRuleDialog.class, new Act() { public void on(Window w) {
			ArrayList<Rule> r = new ArrayList<Rule>();
			r.add(rule);
			ArrayList<Rule> p = new ArrayList<Rule>();
			if (prune != null) p.add(prune);
			((NewRuleDialog) w).setValue(new Schedule[] {new Schedule(r, "", "", "", "CREATEBAT", null, null, null, false),
					prune == null ? null : new Schedule(p, "", "", "", "DELBAT", null, null, null, false)});
			((AbstractButton) find((Container) w, AbstractButton.class, s.frame.getProperty("ButOk"))).doClick();
		}});
	}

	/** Log in (out of band: the schedule server runs on the host that flushes VV-Data and the mirror pair) and open the schedule node. */
	void open() throws Exception {
		login();
		select();
		mgr = (ScheduleMgr) s.frame.scheduleServerList.get(Session.IP);
		assertEquals(2, mgr.getInitStatus());
	}

	void login() throws Exception {
		s = Session.login();
		pane = s.frame.getSchedulerPanel();
		// the fixture's splash-only desktop: on the screen with its message dialog, as the program's
		java.lang.reflect.Constructor<DesktopFrame.MessageDialog> md =
				DesktopFrame.MessageDialog.class.getDeclaredConstructor(DesktopFrame.class);
		md.setAccessible(true);
		s.desk.m_dlgMsg = md.newInstance(s.desk);
		s.desk.getContentPane().add(s.frame.getDesktopPane());
		edt(new Runnable() { public void run() { s.desk.setVisible(true); } });
	}

	void select() throws Exception {
		final JTree t = (JTree) find(s.frame.getContentPane(), JTree.class, null);
		edt(new Runnable() { public void run() {
			t.clearSelection();
			s.frame.actionViewPane.getViewport().removeAll(); // to see the pane come back
			t.setSelectionPath(new TreePath(pane.getRootNode().getPath()));
		}});
		waitFor(new Cond() { public boolean ok() {
			return pane.getParent() == s.frame.actionViewPane.getViewport();
		}});
	}

	static Rule once(String name, long at) {
		return new Rule(name, 0, 0, 0, 0, 0, at);
	}

	/** A snapshot schedule group (CREATEBAT + DELBAT keeping 5) on the agent's server. */
	void addTakeSI(Rule rule) throws Exception {
		ArrayList<Rule> rules = new ArrayList<Rule>();
		rules.add(rule);
		SchedulerLib.setScheduleRuleList(rules);
		SchedulerLib.setPruneRule(new Rule("prune", 3, 0, 5, 0, 0, 0));
		takeSI();
	}

	/** The group of the rules and prune rule set in SchedulerLib, for the snapshot set, on the agent's server. */
	void takeSI() throws Exception {
		ArrayList<BAS> bas = new ArrayList<BAS>();
		bas.add(s.dev.realDevice.getBASObject(SNAPSET));
		SchedulerLib.setScheduleTakeSI(mgr.getDataServer(), bas, 0);
	}

	ArrayList<Schedule> server() throws Exception {
		DataServer ds = new DataServer(Session.IP);
		ds.connect(7);
		ds.NDMP_CONNECT_CLIENT_AUTH(1, "root", "");
		ArrayList<Schedule> out = new ArrayList<Schedule>();
		ds.IFT_SCHEDULE_GETALL(0, out);
		ds.NDMP_CONNECT_CLOSE();
		return out;
	}

	/** The schedule table shows n rows (the notify thread refreshes it too: wait for that). */
	void rows(final int n) throws Exception {
		waitFor(new Cond() { public boolean ok() { return pane.table_schedules.getRowCount() == n; } });
	}

	Schedule row(int r) {
		return (Schedule) pane.table_schedules.getModel().getValueAt(r, 0);
	}

	/** A right click on row r of the schedule table, as the table's mouse adapter passes it. */
	void rightClick(final JTable t, final int r, final boolean events) throws Exception {
		edt(new Runnable() { public void run() {
			(events ? pane.rb_Event : pane.rb_TableView).doClick();
			Rectangle rc = t.getCellRect(r, 2, true);
			MouseEvent e = new MouseEvent(t, MouseEvent.MOUSE_CLICKED, 0, 0, rc.x + 2, rc.y + 2, 1, true, MouseEvent.BUTTON3);
			if (events) pane.table_event_mouseClicked(e);
			else pane.table_schedules_mouseClicked(e);
		}});
	}

	static JMenuItem popupItem(String text) {
		MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
		return (JMenuItem) find((Container) path[0], JMenuItem.class, text);
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void paneConnectsToTheAgentsServerAndShowsItsSchedulesInCalendarAndTable() throws Exception {
		login();
		// a schedule the agent already keeps
		DataServer ds = new DataServer(Session.IP);
		ds.connect(7);
		ds.NDMP_CONNECT_CLIENT_AUTH(1, "root", "");
		final long at = System.currentTimeMillis() + 120000;
		ArrayList<Rule> rules = new ArrayList<Rule>();
		rules.add(once("nightly", at));
		Schedule sc = new Schedule(rules, "", "", "", "CREATEBAT", null, null,
				new AuthData(String.valueOf(s.dev.realDevice.uid), String.valueOf(SNAPSET)), false);
		ArrayList<Schedule> l = new ArrayList<Schedule>();
		l.add(sc);
		ds.IFT_SCHEDULE_ADD(l);

		select();
		mgr = (ScheduleMgr) s.frame.scheduleServerList.get(Session.IP);
		assertEquals(2, mgr.getInitStatus());
		rows(1);
		assertEquals("nightly", ((Rule) row(0).rules.get(0)).name);
		assertEquals(at, row(0).next_time);
		// the calendar shows it on its day
		final Calendar c = Calendar.getInstance();
		c.setTimeInMillis(at);
		waitFor(new Cond() { public boolean ok() {
			for (DayCell[] w : pane.calendarPane.cal_cells)
				for (DayCell d : w)
					if (d.getDay() == c.get(Calendar.DAY_OF_MONTH)) return d.panJobs.size() == 1;
			return false;
		}});
		pane.rb_TableView.doClick();
		assertTrue(pane.groupBoxScheTable.isShowing());
	}

	@Test
	public void snapshotScheduleIsRefusedWithoutLicenceAndAddedBehindTheGate() throws Exception {
		open();
		// a right click on the selected calendar day offers New Schedule
		final DayCell today = todayCell();
		final JTable cal = pane.calendarPane.table_cal;
		edt(new Runnable() { public void run() {
			Rectangle rc = cal.getCellRect(today.row, today.col, true);
			pane.calendarPane.Cal_MouseClicked(new MouseEvent(cal, MouseEvent.MOUSE_PRESSED, 0, 0, rc.x + 5, rc.y + 5, 1, false, MouseEvent.BUTTON1));
			pane.calendarPane.Cal_MouseClicked(new MouseEvent(cal, MouseEvent.MOUSE_PRESSED, 0, 0, rc.x + 5, rc.y + 5, 1, true, MouseEvent.BUTTON3));
		}});
		assertSame(today, pane.calendarPane.selCell);
		click(pane.calendarPane.mitemNewSchedule);
		assertTrue(s.shown("message_addPoolFailed_License_Expired"));
		assertEquals(0, server().size());

		// past the checks: the set of the chosen volume, the rule dialog, SchedulerLib
		BAT vv = s.dev.realDevice.getBATObject(VV);
		ArrayList<BAS> bases = new ArrayList<BAS>();
		bases.add(ToolLib.createSSOfSI(s.frame, vv.device, vv.getOwnSAS(), vv));
		assertEquals(SNAPSET, bases.get(0).getBASUid());
		ArrayList<String> names = new ArrayList<String>();
		names.add(vv.getName());
		NewRuleDialog ndf = new NewRuleDialog(s.frame, "", names, s.dev.realDevice.maxSnapshotCountPerVolume());
		answerRules(new Rule("hourly", 2, 1, 1, 0, 0, System.currentTimeMillis() + 3600000), new Rule("", 3, 0, 4, 0, 0, 0));
		showModal(ndf);
		assertFalse(ndf.isCancel());
		SchedulerLib.setPruneRule(ndf.getPruneRule());
		SchedulerLib.setScheduleRuleList(ndf.getScheduleRules());
		SchedulerLib.setScheduleTakeSI(mgr.getDataServer(), bases, 0); // the server's notification refreshes the pane

		ArrayList<Schedule> kept = server();
		assertEquals(2, kept.size());
		assertEquals("CREATEBAT", kept.get(0).bu_type);
		assertEquals(String.valueOf(SNAPSET), kept.get(0).targetAuth.pwd);
		assertEquals(4, ((Rule) kept.get(1).rules.get(0)).every_time);
		rows(1);
		assertEquals("hourly", ((Rule) row(0).rules.get(0)).name);
		waitFor(new Cond() { public boolean ok() { return pane.table_Prune.getRowCount() == 1; } });
		assertTrue(ToolLib.hasTakeSISche(s.frame, bases.get(0)));
	}

	@Test
	public void asyncMirrorScheduleIsRefusedWithoutLicenceAndAddedBehindTheGate() throws Exception {
		s = Session.start(Session.ARG); // RuleDialogVM reads the main controller's entry of MainApp's packed argument
		pane = s.frame.getSchedulerPanel();
		select();
		mgr = (ScheduleMgr) s.frame.scheduleServerList.get(Session.IP);
		final SMP smp = s.dev.realDevice.getSMPObject(MIRROR_PAIR);
		smp.startAsync(null, null);
		// the menu item lists the async pairs; Next with the pair chosen
		drive(RuleDialogVM.class, new Act() { public void on(Window w) {
			RuleDialogVM d = (RuleDialogVM) w;
			assertEquals(1, d.getJTableMirrorPair().getRowCount());
			d.getJTableMirrorPair().setRowSelectionInterval(0, 0);
			((AbstractButton) find(d.getContentPane(), AbstractButton.class, s.frame.getProperty("snapshotSchedule_ruleNext"))).doClick();
		}});
		click(pane.menuItem_sche3);
		waitFor(new Cond() { public boolean ok() { return s.shown("message_addPoolFailed_License_Expired"); } });
		assertEquals(0, server().size());

		// past the check: the rule dialog, SchedulerLib and the pair's attribute
		ArrayList<String> names = new ArrayList<String>();
		names.add(smp.getName());
		NewRuleDialogVM r = new NewRuleDialogVM(s.frame, "", names, 8);
		SchedulerLib.setPeriodicSync(true);
		SchedulerLib.setKeepSyncPoint(false);
		r.setPruneFunctionEnabled(false);
		answerRules(new Rule("async", 2, 2, 0, 0, 0, System.currentTimeMillis() + 3600000), null);
		showModal(r);
		SchedulerLib.setPruneRule(r.getPruneRule());
		SchedulerLib.setScheduleRuleList(r.getScheduleRules());
		ArrayList<SMP> smps = new ArrayList<SMP>();
		smps.add(smp);
		String[][] pwdCache = {{Session.IP, Session.PASSWORD, String.valueOf(s.dev.realDevice.uid), ""}};
		SchedulerLib.setScheduleVM(mgr.getDataServer(), smps, pwdCache, 0);
		smp.setAttribute(dataServiceCode.virtualObjAttribute[20], "VolMirror_Async");

		ArrayList<Schedule> kept = server();
		assertEquals(1, kept.size());
		assertEquals("STARTASYNC", kept.get(0).bu_type);
		rows(1);
		assertTrue(ToolLib.hasAsyncSchedule(s.frame, smp));
		// a second async schedule for the same pair is refused
		drive(RuleDialogVM.class, new Act() { public void on(Window w) {
			RuleDialogVM d = (RuleDialogVM) w;
			d.getJTableMirrorPair().setRowSelectionInterval(0, 0);
			((AbstractButton) find(d.getContentPane(), AbstractButton.class, s.frame.getProperty("snapshotSchedule_ruleNext"))).doClick();
		}});
		click(pane.menuItem_sche3);
		waitFor(new Cond() { public boolean ok() { return s.shown("message_CannotAsyncScheduleTheSameVP"); } });
	}

	@Test
	public void editScheduleSendsTheNewRulesAndPruneToTheServer() throws Exception {
		open();
		addTakeSI(once("first", System.currentTimeMillis() + 3600000));
		rows(1);
		rightClick(pane.table_schedules, 0, false);
		assertTrue(pane.menuItem_sche1.isVisible());
		answerRules(new Rule("renamed", 2, 2, 0, 0, 0, System.currentTimeMillis() + 7200000), new Rule("", 4, 0, 2 * 86400, 0, 0, 0));
		click(pane.menuItem_sche1);

		ArrayList<Schedule> kept = server();
		assertEquals(2, kept.size());
		assertEquals("renamed", ((Rule) kept.get(0).rules.get(0)).name);
		assertEquals(4, ((Rule) kept.get(1).rules.get(0)).type);
		assertEquals("renamed", ((Rule) row(0).rules.get(0)).name);
	}

	/** A group made with prune Disabled (past the licence check, through the rule dialog) is edited: no failure. */
	@Test
	public void editAGroupMadeWithPruneDisabled() throws Exception {
		open();
		addTakeSIPruneDisabled(once("first", System.currentTimeMillis() + 3600000));
		ArrayList<Schedule> kept = renameTheOnlySchedule();
		assertEquals(2, kept.size());
		assertEquals("renamed", ((Rule) kept.get(0).rules.get(0)).name);
		assertEquals(2, ((Rule) kept.get(1).rules.get(0)).type); // still no pruning
	}

	/** Past the New Schedule checks: the rule dialog with prune Disabled, then SchedulerLib. */
	void addTakeSIPruneDisabled(Rule rule) throws Exception {
		ArrayList<String> names = new ArrayList<String>();
		names.add(s.dev.realDevice.getBATObject(VV).getName());
		NewRuleDialog ndf = new NewRuleDialog(s.frame, "", names, s.dev.realDevice.maxSnapshotCountPerVolume());
		answerRules(rule, null);
		showModal(ndf);
		SchedulerLib.setPruneRule(ndf.getPruneRule());
		SchedulerLib.setScheduleRuleList(ndf.getScheduleRules());
		takeSI();
	}

	@Test
	public void aScheduleEveryFiveMinutesDrawsItsIntervalInTheTable() throws Exception {
		open();
		addTakeSI(new Rule("often", 2, 0, 5, 0, 0, System.currentTimeMillis() + 3600000));
		rows(1);
		edt(new Runnable() { public void run() {
			JTable t = pane.table_schedules;
			assertEquals("5 Minute ", ((javax.swing.JLabel) t.prepareRenderer(t.getCellRenderer(0, 8), 0, 8)).getText());
		}});
	}

	@Test
	public void deleteScheduleRemovesItsGroupFromServerAndTables() throws Exception {
		open();
		addTakeSI(once("gone", System.currentTimeMillis() + 3600000));
		rows(1);
		rightClick(pane.table_schedules, 0, false);
		click(pane.menuItem_sche2);
		assertTrue(s.shown("configSnapshot_scheduleMsgDelHappen"));
		assertEquals(0, server().size());
		rows(0);
		assertEquals(0, pane.table_Prune.getRowCount());
	}

	/** Delete deletes in a language whose label does not start with "Delete" (the pane's setText after a language change). */
	@Test
	public void deleteScheduleWithATranslatedLabel() throws Exception {
		open();
		addTakeSI(once("gone", System.currentTimeMillis() + 3600000));
		rows(1);
		edt(new Runnable() { public void run() { pane.menuItem_sche2.setText("Eliminar programa"); } });
		rightClick(pane.table_schedules, 0, false);
		answerRules(once("edited", System.currentTimeMillis() + 7200000), null); // if the edit dialog opens instead
		click(pane.menuItem_sche2);
		assertTrue(s.shown("configSnapshot_scheduleMsgDelHappen"));
		assertEquals(0, server().size());
	}

	/** A snapshot schedule the agent keeps with no prune schedule in its group is edited: saved, no failure. */
	@Test
	public void editAScheduleWithNoPruneSchedule() throws Exception {
		open();
		ArrayList<Rule> r = new ArrayList<Rule>();
		r.add(once("lone", System.currentTimeMillis() + 3600000));
		ArrayList<Schedule> l = new ArrayList<Schedule>();
		l.add(new Schedule(r, "", "", "", "CREATEBAT", null, null,
				new AuthData(String.valueOf(s.dev.realDevice.uid), String.valueOf(SNAPSET)), false));
		mgr.getDataServer().IFT_SCHEDULE_ADD(l);
		ArrayList<Schedule> kept = renameTheOnlySchedule();
		assertEquals(1, kept.size());
		assertEquals("renamed", ((Rule) kept.get(0).rules.get(0)).name);
	}

	/** Edits the one listed schedule through the pane's Edit, renaming its rule; no failure shown. What the server keeps. */
	ArrayList<Schedule> renameTheOnlySchedule() throws Exception {
		rows(1);
		rightClick(pane.table_schedules, 0, false);
		answerRules(new Rule("renamed", 2, 2, 0, 0, 0, System.currentTimeMillis() + 7200000), null);
		click(pane.menuItem_sche1);
		assertFalse(s.shown("SnapshotSchedule_Msg_AddScheduleTakeSIFail"));
		return server();
	}

	@Test
	public void eventLogShowsRunsAndIsExportedAndCleared() throws Exception {
		open();
		// a one-off snapshot due now: the server runs it and logs the run
		addTakeSI(once("now", System.currentTimeMillis() - 1000));
		waitFor(new Cond() { public boolean ok() throws Exception {
			return server().isEmpty() && mgr.getScheduleEventList().size() >= 2;
		}});
		select();
		pane.rb_Event.doClick();
		assertTrue(pane.table_event.isShowing());
		assertEquals(mgr.getScheduleEventList().size(), pane.table_event.getRowCount());
		nEvent ev = (nEvent) pane.table_event.getModel().getValueAt(0, 0);
		assertEquals(1, ev.type);

		final File f = File.createTempFile("schedlog", ".txt");
		f.delete();
		drive(JDialog.class, new Act() { public void on(Window w) {
			JFileChooser fc = (JFileChooser) find(((JDialog) w).getContentPane(), JFileChooser.class, null);
			if (fc != null) {
				fc.setSelectedFile(f);
				fc.approveSelection();
			}
		}});
		rightClick(pane.table_event, 0, true);
		click(popupItem(s.frame.getProperty("EvtPaneMnuEvtToFile")));
		String log = new String(Files.readAllBytes(f.toPath()), "UTF-8");
		f.delete();
		assertTrue(log.indexOf(s.dev.getModelName()) >= 0);
		assertTrue(log.indexOf(String.format("%-16s%-18s", "0", ev.getTypeString())) >= 0);

		rightClick(pane.table_event, 0, true);
		click(popupItem(s.frame.getProperty("EvtPaneMnuClearAllLogOpt")));
		waitFor(new Cond() { public boolean ok() throws Exception {
			ArrayList<nEvent> l = new ArrayList<nEvent>();
			mgr.getDataServer().IFT_GET_EVENT(0, 10, l);
			return l.isEmpty() && pane.table_event.getRowCount() == 0;
		}});
	}

	@Test
	public void oneOffVolumeCopyScheduleFromTheCopyWizard() throws Exception {
		open();
		assertFalse(ToolLib.canCreateVC(s.frame, s.dev.realDevice, false));
		// past the wizard's gate: its schedule step, then the schedule for the new pair
		final RuleDialogVC step = s.frame.volumeCopyMirrorPane.createSMSFrame.ruleDialogVCSch;
		drive(RuleDialogVC.class, new Act() { public void on(Window w) {
			((AbstractButton) find(((RuleDialogVC) w).getContentPane(), AbstractButton.class,
					s.frame.getProperty("SplitMirror_ButtonNext") + " >")).doClick();
		}});
		edt(new Runnable() { public void run() {
			step.showNew(s.frame.getProperty("configSnapshot_scheduleNewSch"), new java.util.Date(System.currentTimeMillis() + 3600000));
		}});
		assertTrue(step.isReady2Create());
		assertTrue(ToolLib.isNdmpConnected(s.frame, VV));
		SMP smp = s.dev.realDevice.getSMPObject(COPY_PAIR);
		step.setTargetSMP(smp.getSMPIdString());
		step.doAddSchedule();

		ArrayList<Schedule> kept = server();
		assertEquals(1, kept.size());
		assertEquals("VOLUMECOPY", kept.get(0).bu_type);
		assertEquals(smp.getSrcSMSUid() + "+" + COPY_PAIR, kept.get(0).targetAuth.pwd);
		assertEquals("VolCopy", smp.getAttribute(dataServiceCode.virtualObjAttribute[20]));
		rows(1);
	}

	// ------------------------------------------------------------------ rules and slips

	@Test
	public void aLostConnectionIsMadeAgainOnTheNextRefresh() throws Exception {
		open();
		DataServer lost = mgr.getDataServer();
		mgr.close();
		// out of band a refresh wakes the host's manager once per flush entry naming it: the pass
		// on the lost connection fails, a later pass of this refresh or of the next logs in again
		pane.refresh(true);
		if (mgr.getInitStatus() != 2) pane.refresh(true);
		assertEquals(2, mgr.getInitStatus());
		assertNotSame(lost, mgr.getDataServer());
		// the new connection brings the server's notifications again
		addTakeSI(once("after", System.currentTimeMillis() + 3600000));
		rows(1);
	}

	@Test
	public void finishedScheduleOffersNoEditOrDelete() throws Exception {
		open();
		ArrayList<Rule> r = new ArrayList<Rule>();
		r.add(once("off", System.currentTimeMillis() + 3600000));
		// disabled, and for another controller: kept by the purge, shown with status 4
		Schedule sc = new Schedule(r, "", "", "", "CREATEBAT", null, null, new AuthData("99", "1"), true);
		ArrayList<Schedule> l = new ArrayList<Schedule>();
		l.add(sc);
		mgr.getDataServer().IFT_SCHEDULE_ADD(l);
		rows(1);
		assertEquals(4, row(0).status);
		rightClick(pane.table_schedules, 0, false);
		assertFalse(pane.menuItem_sche1.isVisible());
		assertFalse(pane.menuItem_sche2.isVisible());
	}

	@Test(timeout = 5000)
	public void calendarStepsAnIntervalOfZeroAndSkipsFinishedSchedules() throws Exception {
		login();
		// a calendar of its own: with the slip the step loop would hold the pane's lock for ever
		CalendarPane cal = new CalendarPane(s.frame);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 1);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		ArrayList<Rule> r = new ArrayList<Rule>();
		r.add(new Rule("zero", 2, 0, 0, 0, 0, day.getTimeInMillis() - 3 * 3600000L));
		Schedule sc = new Schedule(r, "", "", "", "CREATEBAT", null, null, null, false);
		sc.status = 1;
		assertEquals(day.getTimeInMillis(), cal.getScheduleNextExecTime(sc, day));
		sc.status = 0;
		assertFalse(cal.isDayHasSchedule(sc, day));
	}

	DayCell todayCell() throws Exception {
		final int d = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		final DayCell[] out = new DayCell[1];
		waitFor(new Cond() { public boolean ok() {
			for (DayCell[] w : pane.calendarPane.cal_cells)
				for (DayCell c : w)
					if (c.getDay() == d) out[0] = c;
			return out[0] != null;
		}});
		return out[0];
	}
}
