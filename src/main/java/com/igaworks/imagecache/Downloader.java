/*
 * Downloads a URL into a file on an AsyncExecutor, reporting through an AsyncCallback<File>. When
 * no target is given, a temp file is created first in the context's cache directory. The work is
 * done by a DownloadTask built from the url and target.
 */
package com.igaworks.imagecache;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

public class Downloader {

	private Context context;
	
	public Downloader(Context context) {
		this.context = context;
	}

	private File newTempFile() throws IOException {
		return File.createTempFile("afd", ".tmp", context.getCacheDir());
	}
	
	/**
	 * Only a null target is replaced; the callback argument is not used here.
	 */
	private File resolveFile(File target, AsyncCallback<File> callback) throws IOException {
		if (target==null)
			target=newTempFile();
		return target;
	}
	
	private void startDownload(String url, File target, AsyncCallback<File> callback) {
		Callable<File> downloadCallable = new DownloadTask(url, target);
		new AsyncExecutor<File>().setCallable(downloadCallable).setCallback(callback).execute();
	}
	
	public void download(String url, AsyncCallback<File> callback) {
		download(url, null, callback);
	}
	
	public void download(String url, File target, AsyncCallback<File> callback) {
		try {
			target = resolveFile(target, callback);
		} catch (IOException e) {
			callback.exceptionOccured(e);
			return;
		}
		startDownload(url, target, callback);
	}
	
	
	
}
