/*
 * Answers loopback HTTP requests by routing on the URI prefix in serve, which opens an asset, raw
 * resource, file or NPK entity and passes it to stream or npkEntity to build the reply. The server
 * is already listening when the constructor returns, and the listener is called from inside the
 * constructor. Any exception while opening or decoding becomes a 404, and a file outside the files
 * folder a 403.
 */
package kr.co.sysavan.localserver;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import kr.co.sysavan.android_npk2.NPKHelper;

import fi.iki.elonen.NanoHTTPD;

/**
 * The local web server behind LocalWebServer, on 127.0.0.1: /asset/<path> serves the app's assets,
 * /file/<path> a file, /file/<npk>@npk[@<keys>]/<entity> an entity of an NPK package (both only
 * inside the app's files folder), and
 * /resint/<id> a raw resource, in the URL forms that LocalWebServer makes.
 */
public class HttpServer extends NanoHTTPD {

	/**
	 * Called from the constructor after start, so serverPort already gives the bound port.
	 */
	public interface Listener {
		void OnStart(HttpServer server);
	}

	private final Context context;

	public HttpServer(Context context, int port, Listener listener) throws IOException {
		super("127.0.0.1", port);
		this.context = context.getApplicationContext();
		// The true flag makes NanoHTTPD run its listening thread as a daemon, so it does not keep
		// the process alive.
		start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
		listener.OnStart(this);
	}

	public int serverPort() {
		return getListeningPort();
	}

	@Override
	public Response serve(IHTTPSession session) {
		String uri = session.getUri();
		try {
			if (uri.startsWith("/asset/")) {
				String path = uri.substring("/asset/".length());
				return stream(path, context.getAssets().open(path), -1);
			}
			if (uri.startsWith("/resint/")) {
				// The id comes as URL-safe Base64 of four bytes, which ByteBuffer reads
				// big-endian: bytes 00 00 00 2A give id 42.
				int id = ByteBuffer.wrap(Base64.decode(uri.substring("/resint/".length()), Base64.URL_SAFE)).getInt();
				// The entry name only picks the MIME type; length -1 makes the reply chunked.
				return stream(context.getResources().getResourceEntryName(id), context.getResources().openRawResource(id), -1);
			}
			if (uri.startsWith("/file/")) {
				// Puts the leading slash back, so /file/data/x.html gives the absolute path
				// /data/x.html.
				String path = "/" + uri.substring("/file/".length());
				int npk = path.indexOf("@npk");
				// Only the part before @npk is checked; its canonical path must start with the
				// files folder plus a separator, so the folder itself and a sibling such as files2
				// are refused.
				if (!new File(npk < 0 ? path : path.substring(0, npk)).getCanonicalPath().startsWith(context.getFilesDir().getCanonicalPath() + File.separator)) {
					return newFixedLengthResponse(Response.Status.FORBIDDEN, MIME_PLAINTEXT, "Forbidden");
				}
				if (npk < 0) {
					File file = new File(path);
					return stream(path, new FileInputStream(file), file.length());
				}
				// For /x/data.npk@npk/a.png this opens /x/data.npk with rest /a.png.
				return npkEntity(path.substring(0, npk), path.substring(npk + "@npk".length()));
			}
		} catch (Exception e) {
			// not found
		}
		return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
	}

	/** rest is "/<entity>" or "@<keys>/<entity>", keys being the four package keys that LocalWebServer encrypted. */
	private Response npkEntity(String npkPath, String rest) throws Exception {
		int[] keys = new int[4];
		if (rest.startsWith("@")) {
			// The key part runs from after @ to the first slash; the decrypted bytes are read as
			// four big-endian ints.
			byte[] encrypted = Base64.decode(rest.substring(1, rest.indexOf('/')), Base64.URL_SAFE);
			ByteBuffer data = ByteBuffer.wrap(LocalWebServer.crypto.decryptRawBytes(LocalWebServer.key, encrypted));
			for (int i = 0; i < 4; i++) {
				keys[i] = data.getInt();
			}
		}
		// Without a key part the first slash is at index 0, so the name is everything after it.
		String entityName = rest.substring(rest.indexOf('/') + 1);
		NPKHelper.NPKEntity entity = NPKHelper.getEntity(npkPath, entityName, keys[0], keys[1], keys[2], keys[3]);
		if (entity == null) {
			return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
		}
		byte[] buffer = new byte[entity.getSize()];
		int read = entity.read(buffer, 0, buffer.length);
		return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(entityName),
				new java.io.ByteArrayInputStream(buffer, 0, Math.max(read, 0)), Math.max(read, 0));
	}

	private Response stream(String name, InputStream in, long length) throws IOException {
		if (length < 0) {
			// A negative length means unknown, so the body is sent chunked until the stream ends.
			return newChunkedResponse(Response.Status.OK, getMimeTypeForFile(name), in);
		}
		return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(name), in, length);
	}
}
