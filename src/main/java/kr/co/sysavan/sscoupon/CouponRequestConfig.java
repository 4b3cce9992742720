/*
 * Holds the request parameters for the coupon web flow as a string map. Keys and values are
 * trimmed on every insert path: put, putAll, Uri and JSON. buildQueryString turns a copy of the
 * map, plus platform and app defaults, into an encoded query string, leaving out the url, overview
 * and user-agent keys. toJSONString serializes the map so CouponManager can pass it through an
 * intent. Listener fields sit outside the map, so they are not serialized.
 */
package kr.co.sysavan.sscoupon;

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

import kr.co.sysavan.sspatcher.DeviceIds;

import org.json.JSONObject;

public class CouponRequestConfig extends HashMap<String, String> {
	public static final String URL_KEY = "url";
	public static final String COUPON_CODE_KEY = "coupon_code";
	public static final String PARTNER_KEY = "partner";
	public static final String PLAYER_KEY = "player_key";
	public static final String OVERVIEWMODE_KEY = "overview";
	public static final String OVERWRITEUSERAGENT_KEY = "overwriteuseragent";
	public static final String AUTO_KEY = "auto";
	public static final String OS_KEY = "os";
	public static final String OS_VER_KEY = "os_ver";
	public static final String APP_VER_KEY = "app_ver";
	public static final String DEVICE_ID_KEY = "device_id";
	public static final String APP_ID_KEY = "app_id";
	/**
	 * The base server comes from the "ssgame.server" system property, with a built-in fallback,
	 * and is followed by a fixed path.
	 */
	public static final String DEFAULT_URL = System.getProperty("ssgame.server", "https://service.example") + "/webview/v1/";
	public static final String OS_VALUE = "android";
	public static final String USER_AGENT = "SSCoupon_aos";
	public static final int COUPON_PROTOCOL_VER = 1;
	private static final String sdkVersion = String.valueOf(Build.VERSION.SDK_INT);

	/**
	 * Listeners are fields, not map entries, so neither toJSONString nor buildQueryString carries
	 * them.
	 */
	RegisterResultListener			registerResultListener = null;
	AlreadyUsedListener				checkAlreadyUsedListener = null;

	/**
	 * Every new config starts with the default url.
	 */
	public CouponRequestConfig() {
		setUrl(DEFAULT_URL);
	}

	// Fallback for API levels below 11, which lack Uri.getQueryParameterNames()
	private static Set<String> queryParameterNames(Uri uri) {

		// ignore opaque Uri's, which have no query parameters.
		if (uri.isOpaque()) {
			return new LinkedHashSet<String>();
		}

		String query = uri.getEncodedQuery();

		if (query == null) {
			return new LinkedHashSet<String>();
		}

		// Splits the encoded query on '&', takes each name up to '=' or the end, and URL-decodes
		// it. The linked set keeps first-seen order and drops repeats, e.g. "a=1&b&a=2" gives {a,
		// b}.
		Set<String> names = new LinkedHashSet<String>();
		int start = 0;
		do {
			int next = query.indexOf('&', start);
			int end = (next == -1) ? query.length() : next;

			int separator = query.indexOf('=', start);
			// Also covers an '=' that belongs to a later parameter, as for "b" in "b&a=2", so the
			// name stops at the '&'.
			if (separator > end || separator == -1) {
				separator = end;
			}

			String name = query.substring(start, separator);
			try {
				names.add(URLDecoder.decode(name, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// Move start to the next parameter.
			start = end + 1;
		} while (start < query.length());

		return names;
	}

	/**
	 * Throws IllegalStateException naming the key when it is absent; a key mapped to null counts
	 * as present.
	 */
	private void requireKey(String key) {
		if (!containsKey(key)) {
			throw new IllegalStateException(key + " is not set");
		}
	}

	/**
	 * Works on a copy, so the defaults added here never stay in this config. os and os_ver are
	 * always overwritten. app_ver, device_id and app_id are filled only when absent, app_id from
	 * the value CouponManager.initialize stored. Pairs are joined in HashMap order, which is not
	 * defined.
	 */
	String buildQueryString(Context context) {
		HashMap<String, String> params = new HashMap<String, String>(this);
		params.put(OS_KEY, OS_VALUE);
		params.put(OS_VER_KEY, sdkVersion);
		if (!params.containsKey(APP_VER_KEY)) {
			try {
				PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				params.put(APP_VER_KEY, pi.versionName);
			} catch (Exception e) {
				Log.e("sscoupon", "", e);
			}
		}
		if (!params.containsKey(DEVICE_ID_KEY)) {
			params.put(DEVICE_ID_KEY, DeviceIds.getSSUDID(context));
		}

		if (!params.containsKey(APP_ID_KEY)) {
			params.put(APP_ID_KEY, CouponManager.appId);
		}

		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			// url, overview and overwriteuseragent are matched case-insensitively and left out of
			// the query.
			if (!URL_KEY.equalsIgnoreCase(param.getKey())
					&& !OVERVIEWMODE_KEY.equalsIgnoreCase(param.getKey())
					&& !OVERWRITEUSERAGENT_KEY.equalsIgnoreCase(param.getKey())) {
				try {
					sb.append("&");
					sb.append(String.format("%s=%s"
							, URLEncoder.encode(param.getKey(), "utf-8")
							, URLEncoder.encode(param.getValue(), "utf-8")));
				} catch (Exception e) {
					Log.e("sscoupon", "", e);
				}
			}
		}
		String qs = sb.toString();
		// Drops the '&' written before the first pair.
		if (qs.startsWith("&")) {
			qs = qs.substring(1);
		}
		return qs;
	}

	/**
	 * Trims the key and any non-null value so parameters from links or JSON match the key
	 * constants; the key must not be null.
	 */
	@Override
	public String put(String key, String value) {
		key = key.trim();
		if (value != null) {
			value = value.trim();
		}
		return super.put(key, value);
	}

	/**
	 * For a repeated name only the first value is kept, since getQueryParameter returns the first
	 * decoded value.
	 */
	public void put(Uri uri) {
		if (uri != null) {
			Set<String> params = null;
			if (Build.VERSION.SDK_INT >= 11) {
				params = uri.getQueryParameterNames();
			} else {
				params = queryParameterNames(uri);
			}
			for (String param : params) {
				String value = uri.getQueryParameter(param);
				if (value != null) {
					put(param, value);
				}
			}
		}
	}

	/**
	 * Non-string values are stored as their string form; keys whose value comes back null are
	 * skipped.
	 */
	public void put(JSONObject json) {
		Iterator<String> iterator = json.keys();
		while (iterator.hasNext()) {
			String key = iterator.next();
			String value = json.optString(key, null);
			if (value != null) {
				put(key, value);
			}
		}
	}

	/**
	 * Overridden so bulk inserts also go through the trimming put.
	 */
	@Override
	public void putAll(java.util.Map<? extends String, ? extends String> map) {
		for (Entry<? extends String, ? extends String> entry : map.entrySet()) {
			put(entry.getKey(), entry.getValue());
		}
	}

	public CouponRequestConfig setAppId(String appId) {
		put(APP_ID_KEY, appId);
		return this;
	}

	public CouponRequestConfig setAppVer(String appVer) {
		put(APP_VER_KEY, appVer);
		return this;
	}

	/**
	 * Stored as the text "true" or "false".
	 */
	public CouponRequestConfig setAutoRegister(boolean auto) {
		put(AUTO_KEY, auto ? "true" : "false");
		return this;
	}

	public CouponRequestConfig setCheckAlreadyUsedResultListener(AlreadyUsedListener controller){
		checkAlreadyUsedListener = controller;
		return this;
	}

	public CouponRequestConfig setCouponNumber(String number) {
		put(COUPON_CODE_KEY, number);
		return this;
	}

	public CouponRequestConfig setDeviceId(String deviceId) {
		put(DEVICE_ID_KEY, deviceId);
		return this;
	}

	public CouponRequestConfig setPlayerKey(String playerKey) {
		put(PLAYER_KEY, playerKey);
		return this;
	}

	public CouponRequestConfig setPublisher(String pub) {
		put(PARTNER_KEY, pub);
		return this;
	}

	public CouponRequestConfig setRegisterResultListener(RegisterResultListener controller){
		this.registerResultListener = controller;
		return this;
	}

	public CouponRequestConfig setUrl(String url) {
		put(URL_KEY, url);
		return this;
	}

	/**
	 * Serializes only the map entries; CouponManager passes this as the "config" intent extra.
	 */
	public String toJSONString() {
		return new JSONObject(this).toString();
	}
}
