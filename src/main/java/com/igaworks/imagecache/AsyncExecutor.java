/*
 * Runs a Callable on an AsyncTask worker thread and reports how it ended to an AsyncCallback on
 * the main thread. doInBackground delegates to runCallable, which stores any thrown exception in
 * the error field rather than letting it escape. onPostExecute reports that error if one was
 * stored and otherwise reports the result, while onCancelled reports cancellation. setCallable and
 * setCallback return the executor for chaining and have to be called before execute.
 */
package com.igaworks.imagecache;

import android.os.AsyncTask;

import java.util.concurrent.Callable;

public class AsyncExecutor<T> extends AsyncTask<Void, Void, T> {
	
	@SuppressWarnings("unused")
	private static final String TAG = "AsyncExecutor";
	
	private Callable<T> callable;
	private AsyncCallback<T> callback;
	private Exception error;
	
	private void notifyCancelled() {
		if (callback!=null)
			callback.cancelled();
	}
	
	/**
	 * Hands this executor to callbacks that implement AsyncExecutorAware; other callbacks are left
	 * untouched.
	 */
	@SuppressWarnings("unchecked")
	private void bindCallbackExecutor(AsyncCallback<T> callback) {
		if (callback instanceof AsyncExecutorAware) {
			((AsyncExecutorAware<T>) callback).setAsyncExecutor(this);
		}
	}
	
	private void notifyResult(T result) {
		if (callback!=null)
			callback.onResult(result);
	}

	private boolean hasError() {
		return error!=null;
	}
	
	private void notifyError() {
		if (callback!=null)
			callback.exceptionOccured(error);
	}
	
	/**
	 * An Exception from call() is kept in error and the result stays null, so AsyncTask still
	 * reaches onPostExecute, where hasError picks the error path.
	 */
	protected T runCallable(Void... params) {
		T result = null;
		try {
			result = callable.call();
		} catch (Exception e) {
			error = e;
		}
		return result;
	}
	
	@Override
	protected T doInBackground(Void... params) {
		return runCallable(params);
	}

	@Override
	protected void onPostExecute(T result) {
		try {
			// A cancelled task is reported by onCancelled instead, so isCancelled is false here.
			if (isCancelled())
				notifyCancelled();
			// A stored error wins over the result; a null result with no error is passed to
			// onResult as null.
			if (hasError()) 
				notifyError();
			else
				notifyResult(result);
		} catch (Exception e) {
			// Exceptions thrown by the callback are printed and swallowed here, so they do not
			// propagate onto the main thread.
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onCancelled() {
		try {
			notifyCancelled();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public AsyncExecutor<T> setCallable(Callable<T> callable) {
		this.callable = callable;
		return this;
	}
	
	/**
	 * The callback is bound at once, so an AsyncExecutorAware callback holds this executor before
	 * execute is called.
	 */
	public AsyncExecutor<T> setCallback(AsyncCallback<T> callback) {
		this.callback = callback;
		bindCallbackExecutor(callback);
		return this;
	}

}
