/*
 * Holds board launch settings as a map of trimmed string keys and values, filled by chained
 * setters, a URI's query or a JSON object, each routed through the trimming put. buildLoadUrl
 * turns the map into the page address: url, boardset_uid and board_uid form the path, and
 * buildQueryString sends the remaining entries plus os, os_ver and app_ver as query parameters.
 * toJSONString serializes only map entries, so the forWriting flag and the close listener are not
 * carried in that string.
 */
package kr.co.sysavan.ssboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class BoardConfig extends HashMap<String, String> {

	public static final String URL_KEY = "url";

	/**
	 * Read once when the class loads: the ssgame.server system property if set, otherwise the
	 * fallback host, followed by a slash in both cases.
	 */
	public static final String DEFAULT_URL = System.getProperty("ssgame.server", "https://forum.example") + "/";
	public static final String USER_AGENT = "SSBoard_aos";
	public static final int BOARD_PROTOCOL_VER = 1;

	public static final String OVERVIEWMODE_KEY = "overview";
	public static final String OVERWRITEUSERAGENT_KEY = "overwriteuseragent";
	public static final String BOARDSET_UID_KEY = "boardset_uid";
	public static final String BOARD_UID_KEY = "board_uid";
	public static final String BOARD_IMAGE_URL_KEY = "board_image_url";
	public static final String BOARD_TITLE_KEY = "board_title";
	public static final String USER_NAME_KEY = "name";
	public static final String USER_TITLE_KEY = "title";
	public static final String USER_PROFILE_IMAGE_URL_KEY = "image_url";

	public static final String APP_ID_KEY = "app_id";
	public static final String APP_VER_KEY = "app_ver";
	public static final String OS_KEY = "os";
	public static final String OS_VER_KEY = "os_ver";
	public static final String OS_VALUE = "android";
	public static final String PLAYER_KEY = "player_key";

	private static final String sdkVersion = String
			.valueOf(android.os.Build.VERSION.SDK_INT);

	/**
	 * Kept outside the map, so buildQueryString never sends it; buildLoadUrl reads it to append
	 * /write.
	 */
	private boolean forWriting = false;

	/**
	 * Also outside the map; SSBoardWebView copies it and SSBoardDialog calls it on dismiss.
	 */
	OnCloseListener registerResultListener = null;

	// parses query parameter names by hand for platforms without Uri.getQueryParameterNames()
	private static Set<String> parseQueryNames(Uri uri) {
		Set localSet = new LinkedHashSet();
		if (!uri.isOpaque()) {
			String str = uri.getEncodedQuery();
			if (str != null) {
				LinkedHashSet localHashSet = new LinkedHashSet();
				int i = 0;
				// Splits on each '&'; a name ends at the first '=' after its start, or at the '&'
				// when that '=' lies beyond it. Example: "a=1&b&c=3" yields a, b, c in that order,
				// and an empty query yields one empty name.
				do {
					int j = str.indexOf('&', i);
					if (j == -1) {
						j = str.length();
					}
					int k = str.indexOf('=', i);
					if (k > j || k == -1) {
						k = j;
					}
					String name = str.substring(i, k);
					try {
						// Names are decoded as UTF-8 with '+' read as a space; the catch only
						// covers the charset being unsupported.
						localHashSet.add(URLDecoder.decode(name, "utf-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					i = j + 1;
				} while (i < str.length());
				localSet.addAll(localHashSet);
			}
		}
		return localSet;
	}

	public BoardConfig() {
		super();
		// Every new config starts with the default url, so the url key is present unless
		// overwritten later.
		setUrl(DEFAULT_URL);
	}

	private void requireKey(String key) {
		if (!containsKey(key)) {
			throw new IllegalStateException(key + " is not set");
		}
	}

	/**
	 * Fills "%s/%s/%s%s?%s" with url, boardset_uid, board_uid, "/write" when forWriting is set,
	 * and the query string. Example: url U, boardset_uid 7, board_uid 3 and forWriting give
	 * U/7/3/write?...; a missing key is formatted as the text null.
	 */
	String buildLoadUrl(Context context) {
		String baseUrl = get(URL_KEY);

		String newWrite = isForWriting() ? "/write" : "";

		String loadUrl = String.format("%s/%s/%s%s?%s", get(URL_KEY),
				get(BOARDSET_UID_KEY), get(BOARD_UID_KEY), newWrite,
				buildQueryString(context));
		return loadUrl;
	}

	String buildQueryString(Context context) {
		// Works on a copy so the added os, os_ver and app_ver never enter this config; os and
		// os_ver overwrite any caller values of the same keys.
		HashMap<String, String> composedMap = new HashMap<String, String>(this);
		composedMap.put(OS_KEY, OS_VALUE);
		composedMap.put(OS_VER_KEY, sdkVersion);

		// A caller-set app_ver wins; otherwise the installed package's versionName is used, and a
		// lookup failure is only logged.
		if (!composedMap.containsKey(APP_VER_KEY)) {
			try {
				PackageInfo packageInfo = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0);
				composedMap.put(APP_VER_KEY, packageInfo.versionName);
			} catch (Exception e) {
				Log.e("ssboard", "", e);
			}
		}

		StringBuilder sb = new StringBuilder();
		// Iteration follows HashMap order, so parameter order is not fixed; keys matching the five
		// path and display settings, ignoring case, are left out.
		for (Map.Entry<String, String> entry : composedMap.entrySet()) {
			if (URL_KEY.equalsIgnoreCase(entry.getKey())
					|| OVERVIEWMODE_KEY.equalsIgnoreCase(entry.getKey())
					|| BOARDSET_UID_KEY.equalsIgnoreCase(entry.getKey())
					|| BOARD_UID_KEY.equalsIgnoreCase(entry.getKey())
					|| OVERWRITEUSERAGENT_KEY.equalsIgnoreCase(entry.getKey())) {
				continue;
			}
			// A null value makes URLEncoder throw, so that entry is logged and dropped; values are
			// form-encoded, a space becoming '+'.
			try {
				sb.append("&").append(
						String.format("%s=%s",
								URLEncoder.encode(entry.getKey(), "utf-8"),
								URLEncoder.encode(entry.getValue(), "utf-8")));
			} catch (Exception e) {
				Log.e("ssboard", "", e);
			}
		}

		String qs = sb.toString();
		// Each kept pair was prefixed with '&'; dropping the first gives e.g.
		// "app_id=abc&os=android", and no pairs give an empty string.
		return (qs.startsWith("&")) ? qs.substring(1) : qs;
	}

	public boolean isForWriting() {
		return forWriting;
	}

	/**
	 * Every other put path and all setters end here, so keys and values are trimmed; a null value
	 * is stored as null, while a null key throws NullPointerException.
	 */
	@Override
	public String put(String key, String value) {
		key = key.trim();
		value = (value == null) ? value : value.trim();
		return super.put(key, value);
	}

	@SuppressLint("deprecation")
	public void put(Uri uri) {
		if (uri == null) {
			return;
		}

		Set<String> names;
		// Uri.getQueryParameterNames exists only from API 11, so older devices use
		// parseQueryNames.
		if (Build.VERSION.SDK_INT < 11) {
			names = parseQueryNames(uri);
		} else {
			names = uri.getQueryParameterNames();
		}

		for (String name : names) {
			// Only the first value of a repeated name is used, and a null value is skipped.
			String value = uri.getQueryParameter(name);
			if (value != null) {
				put(name, value);
			}
		}
	}

	public void put(JSONObject json) {
		for (Iterator<?> iterator = json.keys(); iterator.hasNext();) {
			final String name = (String) iterator.next();
			// optString turns non-string JSON values into text, so numbers and booleans are stored
			// as strings.
			final String value = json.optString(name, null);

			if (value != null) {
				put(name, value);
			}
		}
	}

	/**
	 * Overridden so bulk inserts also pass through the trimming put.
	 */
	@Override
	public void putAll(Map<? extends String, ? extends String> map) {
		for (Entry<? extends String, ? extends String> e : map.entrySet()) {
			put(e.getKey(), e.getValue());
		}
	}

	public BoardConfig setAppId(String appId) {
		put(APP_ID_KEY, appId);
		return this;
	}

	public BoardConfig setAppVer(String appVer) {
		put(APP_VER_KEY, appVer);
		return this;
	}

	public BoardConfig setBoardImageUrl(String boardImageUrl) {
		put(BOARD_IMAGE_URL_KEY, boardImageUrl);
		return this;
	}

	public BoardConfig setBoardTitle(String title) {
		put(BOARD_TITLE_KEY, title);
		return this;
	}

	public BoardConfig setBoardUid(String boardUid) {
		put(BOARD_UID_KEY, boardUid);
		return this;
	}

	public BoardConfig setBoardsetUid(String boardsetUid) {
		put(BOARDSET_UID_KEY, boardsetUid);
		return this;
	}

	public BoardConfig setForWriting() {
		this.forWriting = true;
		return this;
	}

	public BoardConfig setPlayerKey(String playerKey) {
		put(PLAYER_KEY, playerKey);
		return this;
	}

	public BoardConfig setRegisterResultListener(OnCloseListener l) {
		registerResultListener = l;
		return this;
	}

	public BoardConfig setUrl(String url) {
		put(URL_KEY, url);
		return this;
	}

	public BoardConfig setUserName(String userName) {
		put(USER_NAME_KEY, userName);
		return this;
	}

	public BoardConfig setUserProfileImageUrl(String userProfileImageUrl) {
		put(USER_PROFILE_IMAGE_URL_KEY, userProfileImageUrl);
		return this;
	}

	public BoardConfig setUserTitle(String userTitle) {
		put(USER_TITLE_KEY, userTitle);
		return this;
	}

	public String toJSONString() {
		// SSBoard.startSSBoardActivity sends this string, and SSBoardActivity reads it back with
		// put(JSONObject).
		return new JSONObject(this).toString();
	}
}
