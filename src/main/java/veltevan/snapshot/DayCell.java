/*
 * Draws one calendar day for CalendarPane: a day number and one JobPanel per schedule that runs
 * that day, with an HTML tooltip describing those schedules. The pane's selCell and seljpan fields
 * hold the selected cell and job panel shared by all cells, and render rebuilds the cell's content
 * from panJobs after setDay or a selection change.
 */
package veltevan.snapshot;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import ndmp.data.Rule;

import veltevan.MainFrame;

import ntool.SchedulerLib;

class DayCell extends JScrollPane {
	private int day;
    JLabel labDay = new JLabel();
    VerticalFlowLayout layContainer = new VerticalFlowLayout(
    									0,
    									0,0, true, false);
    private Component self;
    Object value;
    int col = -1, row = -1;
    public CalendarPane pane;
    DayCellMouseListener mouseListener;
    Vector panJobs = new Vector();
    JPanel panCenter = new JPanel();
    JPanel mainPane1 = new JPanel();
    StringBuffer myTip = new StringBuffer();

    public DayCell(int day, CalendarPane pane, int row, int col) {
        self = this;
        this.row = row;
        this.col = col;
        this.pane = pane;
        mouseListener = new DayCellMouseListener(this);
        setBackground(MainFrame.mainBackground);
        setForeground(MainFrame.mainForeground);
        mainPane1.setBackground(MainFrame.mainBackground);
        mainPane1.setForeground(MainFrame.mainForeground);
        getViewport().add(mainPane1, BorderLayout.NORTH);
        mainPane1.setLayout(new FlowLayout());
        mainPane1.add(panCenter, 0);
        getViewport().add(panCenter);
        panCenter.setLayout(layContainer);
        panCenter.setBackground(MainFrame.mainBackground);
        panCenter.setForeground(MainFrame.mainForeground);
        setDay(day);
    }

    /**
     * Keeps at most one selected cell: selecting first deselects the pane's previous selCell;
     * deselecting also deselects every job panel here and releases selCell only if this cell holds
     * it.
     */
    public void beSelected(boolean b) {
    	if(b) {
    		if(pane.selCell != null) {
    			pane.selCell.beSelected(false);
    		}
    		pane.selCell = this;
        	this.setBorder(BorderFactory.createRaisedBevelBorder());
    	} else {
    		if(this.equals(pane.selCell)) {
    			pane.selCell = null;
    		}
    		for(int i=0; panJobs != null && i<panJobs.size(); i++) {
    			((JobPanel)panJobs.get(i)).beSelected(false);
    		}
    		this.setBorder(BorderFactory.createLoweredBevelBorder());
    	}
    	render();
    }

    /**
     * Full refresh for a new day: fetches job panels from the pane, which reads the pane's
     * calendar for year and month, rebuilds the tooltip and renders. For day 0 the job list stays
     * empty and the tooltip is left as it was.
     */
    public void setDay(int day) {
        this.day = day;
        labDay.setText(this.day + "");
        panJobs.clear();
        if(this.day > 0) {
        	panJobs.addAll(pane.getJobPanels(this));
        	// Debug output for days with jobs, showing the first job's group and bu_type.
        	if(panJobs.size() > 0 ) System.out.println("day "+ day + " has " + panJobs.size() + " jobs, "+
        			(((JobPanel)panJobs.get(0)).job.group) + ", " +
        			(((JobPanel)panJobs.get(0)).job.bu_type)
        	);
        	if(myTip.length() > 0)
        		myTip.delete(0, myTip.length());
        	myTip.append("<html>");
	        for(int i=0; panJobs != null && i<panJobs.size(); i++) {
	        	JobPanel jpan = (JobPanel)panJobs.get(i);
	        	// Every panel except the one equal to pane.seljpan starts deselected. render reselects that one.
	        	if(pane.seljpan == null || !pane.seljpan.equals(jpan))
	        		jpan.beSelected(false);

	        	// With supportNewScheUI set to "true" each job adds one description line;
	        	// otherwise each of its rules adds a line from the scheduler panel's rule dialog.
	        	if(pane.parent.getSets("supportNewScheUI").equals("true")) {
	        		myTip.append(SchedulerLib.getScheduleDescription(jpan.job)+"<BR>");
	        	} else {
		        	for(int j=0; j<jpan.job.rules.size(); j++) {
		        		Rule rule = (Rule)jpan.job.rules.get(j);
		        		myTip.append(pane.parent.getSchedulerPanel().
		        				ruleDialog.getRuleDescription(rule)+"<BR>");
		        	}
	        	}
	        }
        	myTip.append("</html>");
        }
        render();
    }

    /**
     * Light reset used by the first pass of calendarUpdate: sets the number and empties the jobs,
     * with no lookup, tooltip or render.
     */
    public void clear(int day) {
        this.day = day;
        labDay.setText(this.day + "");
        panJobs.clear();
    }

    /**
     * Removes everything and, only for a day above 0, re-adds the label and job panels, so a day-0
     * cell shows nothing. Borders change only while some cell is selected.
     */
    public void render() {
    	panCenter.removeAll();
        if(day > 0) {
        	if(pane.selCell != null) {
	        	if(this.equals(pane.selCell)) {
	             	this.setBorder(BorderFactory.createRaisedBevelBorder());
	        	} else {
	             	this.setBorder(BorderFactory.createLoweredBevelBorder());
	        	}
        	}
        	panCenter.add(labDay);
        	for(int i=0; panJobs != null && i<panJobs.size(); i++) {
        		JobPanel jpan = (JobPanel)panJobs.get(i);
        		if(pane.seljpan != null && pane.seljpan.equals(jpan))
        			jpan.beSelected(true);
        		panCenter.add((JobPanel)panJobs.get(i));
        	}
        	panCenter.revalidate();
        	panCenter.repaint();
        }
    }

    public int getDay() {
        return day;
    }

    /**
     * Today is red bold, other days black plain, both derived from this cell's font.
     */
    public void setStyle(boolean isToday) {
    	if(isToday) {
    		labDay.setForeground(Color.RED);
    		labDay.setFont(getFont().deriveFont(Font.BOLD));
    	} else {
    		labDay.setForeground(Color.BLACK);
    		labDay.setFont(getFont().deriveFont(Font.PLAIN));
    	}
    }

    public String getToolTipText() {
    	return myTip.toString();
    }
}
