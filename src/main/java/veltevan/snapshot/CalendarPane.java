/*
 * Shows one month as a six-by-seven grid of DayCell objects inside a JTable, with a month combo
 * box and a year spinner above it. The shared calendar field holds the displayed year and month
 * and, after a press on a day, the chosen day. The spinner model and the month listener change
 * that field and then call calendarUpdate, which renumbers every cell and marks today. Each
 * DayCell asks getJobPanels for the schedules of its day, which relies on isDayHasSchedule and
 * getScheduleNextExecTime. Pressing a day stores it in the calendar, tells every
 * CalendarPaneListener the date and passes the event on to the cell's own mouse listener.
 */
package veltevan.snapshot;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractSpinnerModel;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;

import ndmp.data.Rule;
import ndmp.data.Schedule;

import ndmpd.ScheduleThread;

import veltevan.MainFrame;
import veltevan.tool.ScheduleMgr;

import ntool.SchedulerLib;

import tool.SwingWorker;
import tool.Tool;

public class CalendarPane extends JPanel {
    /**
     * Six rows fit any month: 31 days starting in the last column touch six weeks, with the 30th
     * and 31st in the sixth row.
     */
    static final int ROW_COUNT = 6;
    static final int COL_COUNT = 7;

    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jPanel1 = new JPanel();
    public JTable table_cal;
    JComboBox cbx_month;
    JSpinner spin_year;
    SpinnerYearModel spin_year_model;
    MainFrame parent;
    JobPanel seljpan = null;
    DayCell selCell = null;
    /**
     * The table model's rows are built from these same DayCell references, so changing a cell here
     * changes what the table shows.
     */
    public DayCell[][] cal_cells = new DayCell[ROW_COUNT][COL_COUNT];
    String[] cal_cols = { "SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT" };
    Calendar calendar = Calendar.getInstance();
    String[] months = {	"January", "February", "March", "April",
	    				"May", "June", "July", "August",
	    				"September", "October", "November", "December"};
    GridLayout gridLayout1 = new GridLayout();
    /**
     * Raw list of CalendarPaneListener entries; duplicates are kept, so a listener added twice is
     * told twice.
     */
    ArrayList listeners = new ArrayList();
    JPopupMenu mpopSchedule = new JPopupMenu();
    JMenuItem mitemNewSchedule = null;
	JMenuItem mitemNewVCSchedule = null;
	ScheduleAgentPane_menuItem_rules_actionAdapter menuItem_sches_action = null;
	DayCellRenderer renderer;
	DayCellEditor cellEditor;
	DefaultTableModel tabmodCal = new DefaultTableModel();
	/**
	 * True while a calendarUpdate run is in progress; calls made meanwhile do nothing.
	 */
	boolean updatingCalendar = false;

    public CalendarPane(MainFrame parent) {
    	this.parent = parent;
    	try {
 			jbInit();
 		} catch(Exception e) {
  			Tool.printDebugMsg(e);
 			e.printStackTrace();
 		}
    }

    public void addListener(CalendarPaneListener listener) {
    	listeners.add(listener);
    }

    public void removeListener(CalendarPaneListener listener) {
    	listeners.remove(listener);
    }

    public void removeAllListener() {
    	listeners.clear();
    }

    /**
     * Listeners are called in the order they were added, on the caller's thread.
     */
    public void notifyUpdateDate(Date date) {
    	for(Object obj : listeners) {
    		CalendarPaneListener listener = (CalendarPaneListener)obj;
    		listener.notifyDate(date);
    	}
    }

    /**
     * Builds a start time from the selected cell: the displayed year and month, the cell's day,
     * the current hour, the current minute plus one and zero seconds. With no selected row it
     * returns the current time. The lenient Calendar carries overflow, so at 10:59 the minute 60
     * becomes 11:00.
     */
    public Date getCurrentSelectedCellTime() {
    	DayCell cell = null;
    	if(table_cal.getSelectedRow() != -1) {
	    	cell = (DayCell)table_cal.
	    				getValueAt(table_cal.getSelectedRow(),
	    						   table_cal.getSelectedColumn());
    	}
    	if(cell == null) {
    		return new Date();
    	} else {
    		// set does not touch MILLISECOND, so the result keeps the milliseconds of this
    		// instant.
    		Calendar cal = Calendar.getInstance();
    		cal.set(calendar.get(Calendar.YEAR),
    				calendar.get(Calendar.MONTH),
    				cell.getDay(),
    				(new Date()).getHours(),
    				(new Date()).getMinutes()+1,
    				0);
    		return cal.getTime();
    	}
    }

    /**
     * Jumps back to the current month and year. Dropping the combo selection first makes choosing
     * the current month a real change, so its action listener runs; the listener ignores the -1
     * step. setValue then fires the year model's change, which calls calendarUpdate again and does
     * nothing if the first run is still going.
     */
    public void update() {
		calendar = Calendar.getInstance();
		cbx_month.setSelectedIndex(-1);
		cbx_month.setSelectedIndex(calendar.get(Calendar.MONTH));
		spin_year_model.setValue(calendar);
    }

    /**
     * Besides setting the cursor on the pane, both controls and the scheduler panel, this forgets
     * the selected job panel, so each calendarUpdate, which calls it at start and end, leaves no
     * JobPanel selected.
     */
    public void setCursor(int cursorType) {
    	setCursor(Cursor.getPredefinedCursor(cursorType));
        cbx_month.setCursor(Cursor.getPredefinedCursor(cursorType));
        spin_year.setCursor(Cursor.getPredefinedCursor(cursorType));
        parent.getSchedulerPanel().setCursor(Cursor.getPredefinedCursor(cursorType));
        seljpan = null;
    }

    /**
     * Renumbers the grid for the shared calendar's month. The controls are disabled and the wait
     * cursor shown for the run; the finally block restores them and clears updatingCalendar even
     * if a cell throws.
     */
    public void calendarUpdate() {
    	if(!updatingCalendar) {
    		updatingCalendar = true;
	    	(new SwingWorker() {
	    		public Object construct() {
	    			CalendarPane.this.setCursor(Cursor.WAIT_CURSOR);
	    			cbx_month.setEnabled(false);
	    			spin_year.setEnabled(false);
	    			Tool.printDebugMsg("calendarUpdate");
	    			try {
		    			// Example for sub_col: if the calendar's day is the 10th and a Wednesday
		    			// (DAY_OF_WEEK 4), then 10 % 7 = 3 and (4 - 2 - 1) % 7 = 1, so the 1st is
		    			// a Monday, column 1.
		    			int td = calendar.get(Calendar.DAY_OF_MONTH);
		    			// column of the first day of the month
		    			int sub_col = (calendar.get(Calendar.DAY_OF_WEEK) -
		    						     ((td % 7) - 1) - 1) % 7;
		    			// Java's % keeps the sign of the left side: with the 6th on a Sunday the
		    			// formula gives (1 - 5 - 1) % 7 = -5, and adding 7 gives column 2, a
		    			// Tuesday.
		    			if(sub_col < 0) sub_col += 7;
		    			int max_day =  calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		    			// First pass gives every cell its new number without a schedule lookup and
		    			// repaints it, so the grid shows the new month before the slower second
		    			// pass; clear also empties each cell's job list.
		    			int day = 1;
		       	        for(int row=0;row<ROW_COUNT;row++) {
		            		for(int col=0;col<COL_COUNT;col++) {
		            			if(row == 0 && col < sub_col) {
		                			cal_cells[row][col].clear(0);
		                		} else if(day <= max_day) {
		                    		cal_cells[row][col].clear(day++);
		            			} else {
		                    		cal_cells[row][col].clear(0);
		            			}
		            			table_cal.repaint(table_cal.getCellRect(row, col, true));
		            		}
		            	}

		        		// Second pass repeats the numbering through setDay, which looks up the
		        		// schedules for each day and rebuilds the cell's job panels and tooltip.
		        		// Cells before the 1st and after the month's last day get 0.
		        		day = 1;
		        		Calendar today = Calendar.getInstance();
		       	        for(int row=0;row<ROW_COUNT;row++) {
		            		for(int col=0;col<COL_COUNT;col++) {
		            			if(row == 0 && col < sub_col) {
		                			cal_cells[row][col].setDay(0);
		                		} else if(day <= max_day) {
		                    		cal_cells[row][col].setDay(day++);
		            			} else {
		                    		cal_cells[row][col].setDay(0);
		            			}
		            			// Today's highlight needs year, month and day to match; blank
		            			// cells hold day 0 and never match.
		            			if(today.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
		            					&& today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
		            					&& today.get(Calendar.DAY_OF_MONTH) == cal_cells[row][col].getDay()) {
		            				cal_cells[row][col].setStyle(true);
		            			} else {
		            				cal_cells[row][col].setStyle(false);
		            			}
		            			table_cal.repaint(table_cal.getCellRect(row, col, true));
		            		}
		            	}
		        		table_cal.repaint();
	    			} catch(Exception e) {
	    				Tool.printDebugMsg("Calendar update ", e);
	    			} finally {
	    				CalendarPane.this.setCursor(Cursor.DEFAULT_CURSOR);
	    				cbx_month.setEnabled(true);
	    				spin_year.setEnabled(true);
	    				updatingCalendar = false;
	    			}

	    			// The worker returns itself; nothing here reads the value.
	    			return this;
	    		}
	    	}).start();
    	}
    }

    private void jbInit() throws Exception {
    	setLayout(borderLayout1);
        setBackground(parent.mainBackground);
        setForeground(parent.mainForeground);

        for(int i=0;i<ROW_COUNT;i++) {
        	for(int j=0;j<COL_COUNT;j++) {
        		cal_cells[i][j] = new DayCell(0, this, i, j);
        	}
        }

        JScrollPane scrollPane2 = new JScrollPane();
        scrollPane2.setBackground(parent.mainBackground);
        scrollPane2.setForeground(parent.mainForeground);

        tabmodCal.setDataVector(cal_cells, cal_cols);
        table_cal = new JTable(tabmodCal) {
			public boolean isCellEditable(int rowIndex,
					  int vColIndex) {
				// Every cell reports editable, so the DayCellEditor set on each column is used for
				// any cell.
				return true;
			}

			// Stretches the table to the viewport's height when the viewport is taller than the
			// rows, so the space below the last row is covered by the table.
			public boolean getScrollableTracksViewportHeight() {
	            Component parent = getParent();

	            if (parent instanceof JViewport) {
	                return parent.getHeight() > getPreferredSize().height;
	            }

	            return false;
	        }
        };
        table_cal.setSelectionBackground(parent.selectedBackground);
        table_cal.setSelectionForeground(parent.selectedForeground);
        table_cal.setBackground(parent.tableRowBackground);
        table_cal.setForeground(parent.tableRowForeground);
        table_cal.getTableHeader().setBackground(parent.tableHeaderBackground);
        table_cal.getTableHeader().setForeground(parent.tableHeaderForeground);
        table_cal.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        jPanel1.setBackground(parent.secondBackground);
        jPanel1.setLayout(gridLayout1);
        gridLayout1.setHgap(30);

        renderer = new DayCellRenderer(this);
        cellEditor = new DayCellEditor(this);
        for(int i=0; i<COL_COUNT; i++) {
            table_cal.getColumnModel().getColumn(i).setCellRenderer(renderer);
            table_cal.getColumnModel().getColumn(i).setCellEditor(cellEditor);
        	table_cal.getColumnModel().getColumn(i).setWidth(20);
        }
        table_cal.getTableHeader().setReorderingAllowed(false); // disable drag column
        table_cal.setRowHeight(80);

        table_cal.setCellSelectionEnabled(true);
        table_cal.setBorder(BorderFactory.createLoweredBevelBorder());
        table_cal.addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent e) {}
	        // The day is handled on press rather than click, so a press that ends in a small drag
	        // still picks the day.
	        public void mousePressed(MouseEvent e) {
	        	Cal_MouseClicked(e);
	        }
	        public void mouseReleased(MouseEvent e) {}
	        public void mouseEntered(MouseEvent e) {}
	        public void mouseExited(MouseEvent e) {}
		});

        spin_year_model = new SpinnerYearModel(this);
        // JSpinner has already moved the year in getNextValue or getPreviousValue before setValue
        // fires this change, so the redraw sees the new year.
        spin_year_model.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				calendarUpdate();
			}
        });
        spin_year = new JSpinner(spin_year_model);
        spin_year.setBackground(parent.mainBackground);
        spin_year.setForeground(parent.mainForeground);

        cbx_month = new JComboBox(months);
        cbx_month.setBackground(parent.mainBackground);
        cbx_month.setForeground(parent.mainForeground);
        // The index is set before the action listener is added, so this does not run
        // calendarUpdate; the cells keep day 0 until update or another change runs it.
        cbx_month.setSelectedIndex(calendar.get(Calendar.MONTH));

        cbx_month.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int val = cbx_month.getSelectedIndex();
				if(val < 0) return;
				// avoid rolling over into the next month when the current day does not exist in the selected one
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				// Example: from January 31, choosing February without the day reset would give
				// February 31, which the lenient calendar turns into March 3 in a non-leap year.
				calendar.set(Calendar.MONTH, val);
				calendarUpdate();
			}
        });
        cbx_month.setFont(new java.awt.Font("SansSerif", Font.BOLD, 17));
        spin_year.setFont(new java.awt.Font("SansSerif", Font.BOLD, 18));
        this.add(jPanel1, BorderLayout.NORTH);
        this.add(scrollPane2, BorderLayout.CENTER);
        scrollPane2.getViewport().add(table_cal, null);
        jPanel1.add(cbx_month, null);
        jPanel1.add(spin_year, null);


		// Both menu items report to the same adapter; the action commands set below are what
		// distinguishes them in its events.
		menuItem_sches_action = new ScheduleAgentPane_menuItem_rules_actionAdapter(parent);
		mitemNewSchedule = new JMenuItem(parent.getProperty("SnapshotSchedule_MenuItem_CreateSchedule"));
    	mitemNewSchedule.addActionListener(menuItem_sches_action);
	    mitemNewSchedule.setActionCommand("Create New Schedule");

		mitemNewVCSchedule =  new JMenuItem(parent.getProperty("SnapshotSchedule_MenuItem_CreateVCSchedule"));
    	mitemNewVCSchedule.addActionListener(menuItem_sches_action);
    	mitemNewVCSchedule.setActionCommand("Create Volume Copy Schedule");

    }

    /**
     * Events can come from a DayCell or from the table; for the table the press point is turned
     * into a row and column, and a point outside the grid gives -1 and returns.
     */
    void Cal_MouseClicked(MouseEvent e) {
    	DayCell cell;
    	if(e.getSource() instanceof DayCell) {
    		cell = (DayCell)e.getSource();
    	} else {
    		int row = table_cal.rowAtPoint(new Point(e.getX(), e.getY()));
    		int col = table_cal.columnAtPoint(new Point(e.getX(), e.getY()));
    		if(row < 0 || col < 0) return;
    		cell = (DayCell)table_cal.getValueAt(row, col);
    	}

    	// Blank cells before the 1st or after the last day hold day 0 and are ignored.
    	if(cell.getDay() == 0) return;

    	// The day is stored in the shared calendar first, so listeners get the displayed year and
    	// month, the pressed day and the calendar's time of day.
    	calendar.set(Calendar.DAY_OF_MONTH, cell.getDay());
    	notifyUpdateDate(calendar.getTime());

    	cell.mouseListener.mouseClicked(e);
    }

    /**
     * Collects one JobPanel for each schedule, from every ScheduleMgr in the parent's server list,
     * that runs on the cell's day in the displayed month. The manager values and each manager's
     * schedules are copied into new lists before the loops; null schedules are skipped.
     */
    public Vector getJobPanels(DayCell cell) {
    	Vector jpans = new Vector();
    	Collection<ScheduleMgr> ssmgrs = new ArrayList(parent.scheduleServerList.values());
		for(ScheduleMgr scheduleMgr : ssmgrs) {
			ArrayList<Schedule> schedules = new ArrayList(scheduleMgr.getSchedules());
			for(Schedule job : schedules) {
				// Midnight of the cell's day; milliseconds stay as at creation, and
				// isDayHasSchedule rebuilds exact day bounds itself.
				Calendar curCellTime = Calendar.getInstance();
				curCellTime.set(calendar.get(Calendar.YEAR),
    					calendar.get(Calendar.MONTH),
    					cell.getDay(),
    					0,0,0);
				if(job != null && isDayHasSchedule(job, curCellTime))
					jpans.add(new JobPanel(cell, job));
			}
		}
        return jpans;
    }

    /**
     * Status 0 or 4 means no run on any day. Otherwise the day is checked by SchedulerLib when the
     * setting supportNewScheUI is "true", or else by finding the first run at or after
     * 00:00:00.000 and testing that it is no later than 23:59:59.999 the same day.
     */
    public boolean isDayHasSchedule(Schedule job, Calendar curCellTime) {
    	boolean hasSchedule = false;
		if(job.status == 0 ||
		   job.status == 4) {
			return false;
		}

		Calendar dayStartTime = Calendar.getInstance();
		dayStartTime.set(curCellTime.get(Calendar.YEAR),
					curCellTime.get(Calendar.MONTH),
					curCellTime.get(Calendar.DAY_OF_MONTH),
					0, 0, 0);
		dayStartTime.set(Calendar.MILLISECOND, 0);

		Calendar dayEndTime = Calendar.getInstance();
		dayEndTime.set(curCellTime.get(Calendar.YEAR),
					curCellTime.get(Calendar.MONTH),
					curCellTime.get(Calendar.DAY_OF_MONTH),
					23, 59, 59);
		dayEndTime.set(Calendar.MILLISECOND, 999);

		if(parent.getSets("supportNewScheUI").equals("true"))
		{
			hasSchedule = SchedulerLib.isDayHaveSchedules(job, curCellTime);
		} else
		{
			// A result of 0 means no run at all, so only a positive time inside the day counts.
			long nexttime = getScheduleNextExecTime(job, dayStartTime);

			if(nexttime > 0 &&
					nexttime <= dayEndTime.getTimeInMillis()) {
				hasSchedule = true;
			}
		}
		return hasSchedule;
    }

    /**
     * Returns the earliest time in milliseconds, at or after today, at which any rule of the job
     * fires, or 0 when none does. Rules of type 5 serve only as filters a candidate time must
     * pass. Synchronized on the pane, so calls from several threads run one at a time.
     */
    public synchronized long getScheduleNextExecTime(Schedule job, Calendar today) {
		long nextTime = 0;
		long newNextTime = 0;
		if(job.group != -1 &&
				(
				job.bu_type.equalsIgnoreCase(ScheduleThread.TYPE_DELBAT) ||
				job.bu_type.equalsIgnoreCase(ScheduleThread.TYPE_THENSYNC) ||
				job.bu_type.equalsIgnoreCase(ScheduleThread.TYPE_THENSPLIT) ||
				job.bu_type.charAt(job.bu_type.length()-1) == 'S'
				) ) {
			return 0; // just don't show those special bu_type schedules on UI
		}

		if(job.status == 0 ||
				job.status == 4) {
			// Besides returning 0, this writes 0 into the job's next_time field.
			job.next_time = 0;
			return 0;
		}

		Schedule[] scheds  = {job};
		ArrayList schedTimePars = SchedulerLib.parseSchedules(scheds);
		int[] schedImmedIds = (int[])schedTimePars.get(1);
		int[] schedImmedRuleIds = (int[])schedTimePars.get(2);


		// Works on a copy, so taking the filter rules out leaves job.rules unchanged.
		ArrayList rules1 = new ArrayList(job.rules);
		ArrayList rules2 = new ArrayList();
		// filter rules are kept apart and applied to the other rules
		Iterator it = rules1.iterator();
		while(it.hasNext()) {
			Rule rule = (Rule)it.next();
			if(rule.type == 5) {
				it.remove();
				rules2.add(rule);
			}
		}

		Iterator itRules1 = rules1.iterator();
		while(itRules1.hasNext()) {
			Rule rule = (Rule)itRules1.next();
			// The clone keeps today's time zone and settings, but setTime replaces its instant
			// with the rule's on_time.
			Calendar schedToday = (Calendar)today.clone();

			Date startTime = new Date(rule.on_time);
			schedToday.setTime(startTime);

			// Types 1 and 2 repeat; period picks the step: 2 a day, 3 a week, 4 a month, 1 and 0
			// every_time hours or minutes. Example: type 2, period 2, on_time March 1 09:00 and
			// today March 10 00:00 steps nine days to March 10 09:00.
			if(rule.type == 1 ||
					rule.type == 2 ) {
				int caltype = -1;
				int calval = 1;

				if(rule.period == 2) {
					caltype = Calendar.DAY_OF_MONTH;
				} else if (rule.period == 3) {
					caltype = Calendar.WEEK_OF_MONTH;
				} else if (rule.period == 4) {
					caltype = Calendar.MONTH;
				} else if (rule.period == 1) {
					caltype = Calendar.HOUR;
					calval = rule.every_time;
				} else if (rule.period == 0) {
					caltype = Calendar.MINUTE;
					calval = rule.every_time;
				}

				// Steps one unit at a time from the rule's start. One-minute steps from a start a
				// year back take about 365*24*60 = 525,600 iterations. An every_time below 1
				// steps by one unit, so the loop always moves forward.
				while (schedToday.before(today) ||
						(rules2.size() != 0 &&
			    	    !ScheduleThread.acceptFilterRules(schedToday, rules2))) {
					schedToday.add(caltype,  Math.max(calval, 1));
				}

				// Type 1 also has an end, interval_to_time; a first run after it drops the rule.
				if(rule.type == 1) {
					Date endtime = new Date(rule.interval_to_time);
					if(schedToday.getTime().getTime() > endtime.getTime())
						continue;
				}
			}

			// Other rule types fire once at on_time; every rule counts only if its time is not
			// before today and, for type 1, not after its end.
			if (schedToday.before(today) ||
				(rule.type == 1 &&
				schedToday.getTimeInMillis() > rule.interval_to_time)) {
				continue;
			}

			long nextdate = schedToday.getTimeInMillis();
			// Keeps the smallest candidate; 0 stands for none found yet.
			if( newNextTime == 0 ||nextdate < newNextTime) {
				newNextTime = nextdate;
			}
		}

		if(newNextTime == 0) {
			return 0;
		} else
		{
			nextTime =  newNextTime;
		}
		return nextTime;
    }


    /**
     * Year model backed by the pane's shared calendar instead of a stored value. getNextValue and
     * getPreviousValue move the calendar's year at once and return it as a string; setValue
     * ignores its argument and only fires a change, which the pane's listener turns into
     * calendarUpdate.
     */
    class SpinnerYearModel extends AbstractSpinnerModel
	{
    	CalendarPane parent;

    	public SpinnerYearModel(CalendarPane p)
    	{
    		this.parent = p;
    	}

		public Object getNextValue() {
			parent.calendar.add(Calendar.YEAR, 1);
			return parent.calendar.get(Calendar.YEAR) + "";
		}

		public Object getPreviousValue() {
			parent.calendar.add(Calendar.YEAR, -1);
			return parent.calendar.get(Calendar.YEAR) + "";
		}

		public Object getValue() {
			return parent.calendar.get(Calendar.YEAR) + "";
		}

		public void setValue(Object obj) {
			fireStateChanged();
		}
	}


}
