/*
 * Static entry point: initialize stores the application context and key,
 * getBoardRequestConfigFromIntent turns a deep-link intent into a BoardConfig, and two starters
 * show the board as an activity, which receives the config as a JSON string extra, or as a dialog,
 * which gets the BoardConfig object itself.
 */
package kr.co.sysavan.ssboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SSBoard {
	public static boolean DEBUG = false;
	
	static Context appContext = null;
	static String appKey = null;

	private static String cachedValue = null;

	public static BoardConfig getBoardRequestConfigFromIntent(Intent intent) {
		BoardConfig conf = null;

		if (intent != null) {
			Uri uri = intent.getData();
			if (uri != null) {
				String action = uri.getQueryParameter("act");
				// Only data URIs whose act parameter equals board, ignoring case, produce a
				// config; otherwise null is returned.
				if (action != null && "board".equalsIgnoreCase(action)) {
					conf = new BoardConfig();
					conf.put(uri);
					// A url parameter with another scheme or host is replaced with the default;
					// for example an http url fails when the default is https.
					if (!isBoardSiteUrl(conf.get(BoardConfig.URL_KEY))) {
						conf.setUrl(BoardConfig.DEFAULT_URL);
					}
				}
			}
		}

		return conf;
	}

	private static boolean isBoardSiteUrl(String url) {
		if (url == null) {
			return false;
		}
		Uri base = Uri.parse(BoardConfig.DEFAULT_URL);
		Uri target = Uri.parse(url);
		return base.getScheme().equalsIgnoreCase(target.getScheme())
				&& base.getEncodedAuthority().equalsIgnoreCase(target.getEncodedAuthority());
	}

	public static void initialize(Context context, String appKey) {
		SSBoard.appContext = context.getApplicationContext();
		SSBoard.appKey = appKey;

	}

	public static void startSSBoardActivity(Activity parentActivity,
			int requestCode, BoardConfig extras) {
		Intent intent = new Intent(parentActivity, SSBoardActivity.class);
		intent.putExtra("config", extras.toJSONString());
		parentActivity.startActivityForResult(intent, requestCode);
	}

	public static SSBoardDialog startSSBoardDialog(Context context,
			BoardConfig extras) {
		SSBoardDialog dialog = new SSBoardDialog(context, extras);
		dialog.show();
		return dialog;
	}
}
