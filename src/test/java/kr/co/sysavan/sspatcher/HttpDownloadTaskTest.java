/*
 * Serves a temporary folder from a local GameServer and downloads from it with HttpDownloadTask on
 * the shared executor. The completion listener must run on the main looper, and only once that
 * looper is idled. A found file gives 200, success and its bytes; a missing one gives 404, failure
 * and no bytes.
 */
package kr.co.sysavan.sspatcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HttpDownloadTaskTest {

	private GameServer server;

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Runs one download and returns the task. seen receives the response code, the success flag
	 * and the looper the listener ran on.
	 */
	private HttpDownloadTask download(String url, final Object[] seen) throws Exception {
		HttpDownloadTask task = new HttpDownloadTask(url);
		task.setRetryCount(0);
		task.setOnDownloadCompleteListener(new HttpDownloadTask.OnDownloadCompleteListener() {
			@Override
			public void onComplete(int responseCode, Boolean success, Boolean timedOut) {
				seen[0] = responseCode;
				seen[1] = success;
				seen[2] = Looper.myLooper();
			}
		});
		task.execute(ExecutorHolder.inst());
		// get bounds the wait to ten seconds, so a stalled download fails with a timeout instead
		// of hanging the test.
		task.get(10, TimeUnit.SECONDS);
		// The result is posted to the main looper: nothing is seen until it runs.
		assertNull(seen[0]);
		ShadowLooper.idleMainLooper();
		return task;
	}

	@Test
	public void downloadsOnTheExecutorAndReportsOnTheMainLooper() throws Exception {
		File root = Files.createTempDirectory("files").toFile();
		Files.write(new File(root, "a.txt").toPath(), "patch data".getBytes("UTF-8"));
		server = new GameServer().add("/files", GameServer.files(root));

		Object[] seen = new Object[3];
		HttpDownloadTask task = download(server.url() + "/files/a.txt", seen);

		assertEquals(200, seen[0]);
		assertTrue((Boolean) seen[1]);
		assertSame(Looper.getMainLooper(), seen[2]);
		assertArrayEquals("patch data".getBytes("UTF-8"), task.getHttpByte());

		Object[] missing = new Object[3];
		task = download(server.url() + "/files/none.txt", missing);
		assertEquals(404, missing[0]);
		assertFalse((Boolean) missing[1]);
		assertNull(task.getHttpByte());
	}
}
