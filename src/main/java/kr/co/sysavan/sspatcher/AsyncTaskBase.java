package kr.co.sysavan.sspatcher;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * The project's background task: doInBackground runs on the executor given to execute, and
 * onPreExecute, onProgressUpdate, onPostExecute and onCancelled run on the main looper.
 */
public abstract class AsyncTaskBase<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	/**
	 * Returns this task, so a call can start the task and keep its handle in one expression.
	 */
	public final AsyncTaskBase<Params, Progress, Result> execute(Executor executor, Params... params) {
		executeOnExecutor(executor, params);
		return this;
	}

	/**
	 * A task with no parameters, progress or result: doWork runs on the executor.
	 */
	public abstract static class SimpleTask extends AsyncTaskBase<Void, Void, Void> {

		protected abstract void doWork();

		/**
		 * Always returns null, since SimpleTask has no result to pass to onPostExecute.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			doWork();
			return null;
		}
	}
}
