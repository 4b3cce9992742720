package kr.co.sysavan;

import android.app.Application;

import java.io.File;
import java.util.HashMap;

import kr.co.sysavan.ssgamelib.CommonGLQueueMessage;
import kr.co.sysavan.ssgamelib.SSDownloadTask;
import kr.co.sysavan.sspatcher.ExecutorHolder;
import kr.co.sysavan.sspatcher.FileHelper2;

/**
 * Static bridge between native game code and SSDownloadTask: downloads content files into the
 * app's files folder, resuming what is already there, and checks them against their MD5.
 */
public class SSGameContentProxy {

	public static interface SSGameContentProxyQueueMessage extends CommonGLQueueMessage {
	}

	private static Application mApp = null;
	private static CommonGLQueueMessage mQueueMessage = null;
	/**
	 * Guarded by the class lock of the synchronized methods. Entries are only put, never removed,
	 * so a finished task stays until a new start under its key replaces it.
	 */
	private static final HashMap<String, SSDownloadTask> mTasks = new HashMap<String, SSDownloadTask>();

	/**
	 * status is an SSDownloadTask.DownloadStatus ordinal.
	 */
	public static native void onContentDownloadStatus(String key, int status, long downloaded, long total);

	/**
	 * result is an SSDownloadTask.DownloadResult ordinal; valid tells whether the file matched its
	 * checksum (a file that did not is deleted).
	 */
	public static native void onContentDownloadResult(String key, int result, boolean valid);

	public static void setApplication(Application app) {
		mApp = app;
	}

	public static void setQueueMessage(CommonGLQueueMessage msg) {
		mQueueMessage = msg;
	}

	/**
	 * Free bytes in the app's files folder.
	 */
	public static long getFreeSpace() {
		// mApp must be set by setApplication before any method here that uses it.
		return FileHelper2.getFreeUsableSpaceSize(mApp.getFilesDir());
	}

	public static String getContentPath(String localFileName) {
		return new File(mApp.getFilesDir(), localFileName).getAbsolutePath();
	}

	/**
	 * Starts the download of url into localFileName under the files folder; a download under the
	 * same key that is still running is left alone.
	 */
	public static synchronized void startDownload(String key, String url, String localFileName, String checksum) {
		// A running task wins: a second start under the same key is ignored even if its url or
		// file differ. Only Done or Canceled tasks are replaced.
		SSDownloadTask running = mTasks.get(key);
		if (running != null && running.getDownloadStatus() != SSDownloadTask.DownloadStatus.Done
				&& running.getDownloadStatus() != SSDownloadTask.DownloadStatus.Canceled) {
			return;
		}
		// Creates the folders of a nested name first, e.g. "packs/a.bin" creates files/packs.
		new File(getContentPath(localFileName)).getParentFile().mkdirs();
		SSDownloadTask task = new SSDownloadTask(mApp, key, url, localFileName, checksum);
		// Same root as getContentPath, so the task writes the file that getContentPath names.
		task.setRootPath(mApp.getFilesDir().getAbsolutePath());
		task.setDownloadTaskReceiver(new SSDownloadTask.IOnDownloadTaskReceiver() {
			@Override
			public void OnDownloadTaskStatus(final SSDownloadTask task, final String key,
					final SSDownloadTask.DownloadStatus status, final long downloaded, final long total) {
				// done, result and valid are worked out on the download's callback thread, so the
				// checksum check never runs on the native thread.
				final boolean done = status == SSDownloadTask.DownloadStatus.Done;
				final int result = done ? task.getDownloadResult().ordinal() : -1;
				final boolean valid = done && task.validateCheckSum(true);
				mQueueMessage.run(new Runnable() {
					@Override
					public void run() {
						onContentDownloadStatus(key, status.ordinal(), downloaded, total);
						// The result is sent in the same runnable right after the Done status, so
						// native code always sees them in that order.
						if (done) {
							onContentDownloadResult(key, result, valid);
						}
					}
				});
			}
		});
		mTasks.put(key, task);
		task.execute(ExecutorHolder.inst());
	}

	public static synchronized void cancelDownload(String key) {
		SSDownloadTask task = mTasks.get(key);
		if (task != null) {
			// An unknown key does nothing. The task stays in mTasks.
			task.cancel(true);
		}
	}

	/**
	 * True when the file is there whole and matches its checksum.
	 */
	public static boolean isContentValid(String key, String localFileName, String checksum) {
		// This task only checks the file: it has no url, is never executed and is not put in
		// mTasks.
		SSDownloadTask task = new SSDownloadTask(mApp, key, "", localFileName, checksum);
		task.setRootPath(mApp.getFilesDir().getAbsolutePath());
		return task.isFileDownloadComplete() && task.checkValidFile();
	}
}
