package veltevan.job;

/**
 * The owner of a job handed to DummyJobPool. The pool calls back when the job ends or is aborted.
 */
public interface JobCreater {
	public void jobAbort(JobKeyObject jobKey);
	public void jobFinish(JobKeyObject jobKey);
}
