package kr.co.sysavan.sspatcher;

/**
 * Runs work on an executor with AsyncTaskBase.
 */
public class TaskRunner {

	/**
	 * doInBackground runs on the executor given to execute.
	 */
	public abstract static class BackgroundTask extends AsyncTaskBase.SimpleTask {

		/**
		 * Runs on the executor given to execute, not on the main looper.
		 */
		protected abstract void doInBackground();

		@Override
		protected void doWork() {
			doInBackground();
		}
	}
}
