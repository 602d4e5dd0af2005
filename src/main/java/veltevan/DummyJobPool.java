package veltevan;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import veltevan.job.JobKeyObject;

import tool.Tool;

/**
 * Jobs that run on the controller for a while (e.g. the online init of a new LV). Each job is kept
 * until its end date; then it is dropped and its creater gets jobFinish.
 */
public class DummyJobPool implements SetTextCall {
	MainFrame mainFrame;
	ArrayList jobs = new ArrayList();
	Timer timer;

	/**
	 * One queued job.
	 */
	class Job {
		int type;
		String msg;
		Date startDate;
		Date endDate;
		JobKeyObject key;
		boolean showMsg;
	}

	public DummyJobPool(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	public synchronized void addJob(int type, String msg, Date startDate, Date endDate, JobKeyObject key, boolean showMsg) {
		final Job job = new Job();
		job.type = type;
		job.msg = msg;
		job.startDate = startDate;
		job.endDate = endDate;
		job.key = key;
		job.showMsg = showMsg;
		jobs.add(job);
		Tool.printDebugMsg("add job " + type + ": " + msg);
		if (timer == null) timer = new Timer(true);
		// a past end date runs the task at once
		timer.schedule(new TimerTask() {
			public void run() {
				finishJob(job);
			}
		}, endDate);
	}

	synchronized void finishJob(Job job) {
		if (!jobs.remove(job)) return;
		if (job.key != null && job.key.getCreater() != null) {
			try {
				job.key.getCreater().jobFinish(job.key);
			} catch (Exception e) {
				Tool.printDebugMsg(e);
				e.printStackTrace();
			}
		}
	}

	// the pool shows no text of its own
	public void setText() {
	}
}
