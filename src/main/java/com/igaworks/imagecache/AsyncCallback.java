/*
 * Interface that AsyncExecutor calls on the main thread with a result, an exception or a
 * cancellation.
 */
package com.igaworks.imagecache;

public interface AsyncCallback<T> {
	void onResult(T result);
	void exceptionOccured(Exception e);
	void cancelled();
}
