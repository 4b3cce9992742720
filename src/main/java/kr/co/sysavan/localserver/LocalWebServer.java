/*
 * Builds local URL paths for assets, files, NPK entries and resource IDs, and manages one embedded
 * HttpServer bound to the first free port from a given start. startWebServer stops any running
 * server and records the listener. The server reports its start through OnStart, which sets
 * started on the main thread and notifies the listener only if that server is still current.
 * stopWebServer clears both the flag and the server.
 */
package kr.co.sysavan.localserver;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Locale;

import kr.co.sysavan.sspatcher.CryptoUtils;

public class LocalWebServer implements HttpServer.Listener {
	public static int DefaultPort = 18080;

	public static String convertToAssetPath(String assetPath) {
		// A leading slash is dropped so only one separator follows the prefix, e.g. "/img/a.png"
		// gives "/asset/img/a.png".
		return String.format("/asset/%s",
				assetPath.startsWith("/") ? assetPath.substring(1) : assetPath);
	}

	public static String convertToFilePath(String filePath) {
		return String.format("/file/%s",
				filePath.startsWith("/") ? filePath.substring(1) : filePath);
	}

	public static String convertToNPKPath(String npkPath, String npkEntity) {
		// The entity follows an "@npk" marker, e.g. "/sd/p.npk" with "a.mp4" gives
		// "/file/sd/p.npk@npk/a.mp4".
		return String.format("/file/%s@npk/%s",
				npkPath.startsWith("/") ? npkPath.substring(1) : npkPath, npkEntity);
	}

	public static String convertToNPKPath(String npkPath, String npkEntity,
			int x1, int x2, int x3, int x4) {
		// The four ints are packed big-endian, ByteBuffer's default order, into 16 bytes.
		ByteBuffer data = ByteBuffer.allocate(16);
		data.putInt(x1);
		data.putInt(x2);
		data.putInt(x3);
		data.putInt(x4);
		data.rewind();

		// the package keys are encrypted with the session key before going into the URL
		byte[] bKey = null;
		try {
			bKey = crypto.encryptRawBytes(key, data.array());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The URL-safe alphabet, with no padding or line breaks, keeps the encrypted key usable as
		// part of one path segment.
		String key64 = Base64.encodeToString(bKey, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
		return String.format("/file/%s@npk@%s/%s",
				npkPath.startsWith("/") ? npkPath.substring(1) : npkPath,
						key64,
						npkEntity);
	}

	public static String convertToResourcePath(int resourceId) {
		ByteBuffer data2 = ByteBuffer.allocate(4);
		data2.putInt(resourceId);
		data2.rewind();

		// Four bytes become six characters without padding, e.g. id 1 gives "/resint/AAAAAQ".
		String data64 = Base64.encodeToString(data2.array(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);

		return String.format("/resint/%s", data64);
	}

	public interface LocalWebServerListener {
		void onLocalWebServerStart();
	}

	static CryptoUtils crypto = new CryptoUtils();
	/**
	 * Random for each class load, so encrypted key segments differ from one process to the next.
	 */
	static String key = Base64.encodeToString(CryptoUtils.generateRandom(16),
			Base64.DEFAULT);

	private static LocalWebServer instance = null;
	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	public static LocalWebServer inst() {
		if (instance == null)
			instance = new LocalWebServer();
		return instance;
	}

	private volatile HttpServer server = null;
	private volatile boolean started = false;
	private LocalWebServerListener listener = null;

	@Override
	public void OnStart(final HttpServer server) {
		synchronized (this) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					synchronized (LocalWebServer.this) {
						// A callback from a server that has since been stopped or replaced leaves
						// started false and sends no notification.
						LocalWebServer.this.started = (LocalWebServer.this.server == server);

						if (LocalWebServer.this.listener != null
								&& LocalWebServer.this.started)
							LocalWebServer.this.listener
									.onLocalWebServerStart();
					}
				}
			});
		}
	}

	public String getBaseUrl() {
		// With no server the URL carries port 0; Locale.US keeps the digits ASCII.
		int serverPort = this.server != null ? this.server.serverPort() : 0;
		return String.format(Locale.US, "http://127.0.0.1:%d", serverPort) ;
	}

	public HttpServer getHTTPD() {
		return this.server;
	}

	public synchronized boolean isRunningWebServer() {
		return (this.server != null);
	}

	public synchronized boolean isStarted() {
		return this.started;
	}

	public synchronized void startWebServer(Context context, int startPort,
			LocalWebServerListener listener) {
		// Stopping first drops any old server, so a pending OnStart from it is ignored.
		stopWebServer();

		this.listener = listener;

		boolean failed;

		// try successive ports until the server binds
		do {
			failed = false;

			try {
				this.server = new HttpServer(context, startPort, this);
			} catch (IOException e) {
				failed = true;
				// Each bind failure moves on to the next port, e.g. 18080 busy means 18081 is
				// tried.
				startPort++;
			}

		} while (failed);

	}

	public synchronized void stopWebServer() {

		// Cleared before the server stops so isStarted reads false at once.
		this.started = false;

		if (this.server != null) {
			this.server.stop();
			this.server = null;
		}
	}

}
