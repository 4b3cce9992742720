/*
 * Lets a callback receive the AsyncExecutor that it was attached to through
 * AsyncExecutor.setCallback.
 */
package com.igaworks.imagecache;

public interface AsyncExecutorAware<T> {
	void setAsyncExecutor(AsyncExecutor<T> executor);
}
