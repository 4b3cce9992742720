/*
 * Keeps a store of redeemed coupons, keyed by normalized coupon number and shared across the
 * process. It is backed by private SharedPreferences and can be mirrored as one file per coupon in
 * a shared external directory; both hold the coupon's JSON, encrypted with the device id.
 * initialize must run first: it sets up storage, app id and device id, then loads everything.
 * Every public method reaches syncCoupons, which rebuilds the cache from preferences, merges in
 * external files and writes back coupons found only in preferences. The class also turns a
 * deep-link intent into a CouponRequestConfig and opens the coupon activity or dialog.
 */
package kr.co.sysavan.sscoupon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kr.co.sysavan.sspatcher.AppContext;
import kr.co.sysavan.sspatcher.CryptoUtils;
import kr.co.sysavan.sspatcher.DebugLog;
import kr.co.sysavan.sspatcher.DeviceIds;
import kr.co.sysavan.sspatcher.FileHelper2;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponManager {

	private static final String TAG = "sscoupon";

	private static final String PREFS_NAME = "sscoupondb";
	private static final String KEY_PREFIX = "sscpn1_";

	public static boolean DEBUG = false;

	static AppContext appContext = AppContext.sharedInstance();

	/**
	 * Null until initialize runs; every sync reads it, so initialize must come before any other
	 * call.
	 */
	private static SharedPreferences prefs = null;
	private static File cacheDir = null;
	/**
	 * In-memory copy of every valid coupon, keyed by prefix plus normalized number, e.g.
	 * "sscpn1_AB12CD"; cleared and refilled on each reload.
	 */
	private static final ConcurrentHashMap<String, Coupon> couponCache = new ConcurrentHashMap<String, Coupon>();
	static String appId = null;
	private static String deviceId = null;

	/**
	 * True until the first reload; cleared before loading so a nested sync started by saveCoupon
	 * does not reload again.
	 */
	private static boolean needsSync = true;
	/**
	 * Set by initialize when an external directory is configured, and cleared once a reload has
	 * read that directory, so later syncs skip the files.
	 */
	private static boolean useExternalStorage = false;
	private static final String EXTERNAL_DIR = "sysavan/.sscoupon";
	private static CryptoUtils textCipher = new CryptoUtils();
	/**
	 * Syncs first so the cache is loaded, then stores the coupon under its normalized key in the
	 * cache and in preferences (commit writes synchronously). When shared external storage is
	 * available it also writes a file named by the same key. A null coupon only triggers the sync;
	 * file write errors are logged and ignored.
	 */
	static synchronized void saveCoupon(Coupon coupon) {
		syncCoupons();

		if (coupon != null) {
			String key = KEY_PREFIX + normalizeCouponNumber(coupon.couponNumber);
			couponCache.put(key, coupon);
			String text = encrypt(coupon.toString());
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(key, text);
			editor.commit();

			if (cacheDir != null && FileHelper2.checkSharedExternalStorageAvailable()) {
				if (!cacheDir.exists()) {
					cacheDir.mkdirs();
				}
				try {
					File file = new File(cacheDir, key);
					FileHelper2.writeTextToFile(file, text);
				} catch (Exception e) {
					Log.e(TAG, "", e);
				}
			}
		}
	}

	/**
	 * Strips all whitespace and hyphens and upper-cases with a fixed locale so lookups ignore
	 * formatting, e.g. " ab-12 cd" becomes "AB12CD"; null becomes an empty string.
	 */
	private static String normalizeCouponNumber(String couponNumber) {
		return couponNumber == null ? "" : couponNumber.replaceAll("\\s", "").replace("-", "").toUpperCase(Locale.US);
	}

	/**
	 * Passes the device id to the cipher; with no device id, or if encryption throws, the text is
	 * returned unchanged.
	 */
	private static String encrypt(String text) {
		if (deviceId != null) {
			try {
				text = textCipher.encryptText(deviceId, text);
			} catch (Exception e) {
				Log.e(TAG, "", e);
			}
		}
		return text;
	}

	/**
	 * Mirror of encrypt: with no device id, or on failure, the input comes back as is.
	 */
	private static String decrypt(String text) {
		if (deviceId != null) {
			try {
				text = textCipher.decryptText(deviceId, text);
			} catch (Exception e) {
				Log.e(TAG, "", e);
			}
		}
		return text;
	}

	/**
	 * Returns null when no coupon with this normalized number is cached.
	 */
	public static Coupon getCoupon(String couponNumber) {
		syncCoupons();
		String key = KEY_PREFIX + normalizeCouponNumber(couponNumber);
		Coupon coupon = couponCache.get(key);
		return coupon;
	}

	/**
	 * Returns a config only for a deep link whose query has act=coupon in any case, and null
	 * otherwise. All query parameters are copied in, and a url parameter that does not point at
	 * the service host is replaced by the default URL.
	 */
	public static CouponRequestConfig getCouponRequestConfigFromIntent(Intent intent) {
		syncCoupons();
		CouponRequestConfig couponRequestConfig = null;
		if (intent != null) {
			Uri data = intent.getData();
			if (data != null) {
				String act = data.getQueryParameter("act");
				if (act != null && "coupon".equalsIgnoreCase(act)) {
					couponRequestConfig = new CouponRequestConfig();
					couponRequestConfig.put(data);
					if (!isServiceUrl(couponRequestConfig.get(CouponRequestConfig.URL_KEY))) {
						couponRequestConfig.setUrl(CouponRequestConfig.DEFAULT_URL);
					}
				}
			}
		}
		return couponRequestConfig;
	}


	/**
	 * Accepts a URL only if its scheme and host match the default URL's, case-insensitively, and
	 * it carries no user info; port, path and query are not compared.
	 */
	private static boolean isServiceUrl(String url) {
		if (url == null) {
			return false;
		}
		Uri uri = Uri.parse(url);
		Uri base = Uri.parse(CouponRequestConfig.DEFAULT_URL);
		return base.getScheme().equalsIgnoreCase(uri.getScheme())
				&& base.getHost().equalsIgnoreCase(uri.getHost())
				&& uri.getUserInfo() == null;
	}

	/**
	 * Returns a new list, so callers can change it without touching the cache; order is not
	 * defined.
	 */
	public static synchronized List<Coupon> getCoupons() {
		syncCoupons();
		return new ArrayList<Coupon>(couponCache.values());
	}

	public static synchronized boolean hasCoupon(String couponNumber) {
		return getCoupon(couponNumber) != null;
	}

	/**
	 * A non-null sub-directory name enables mirroring into that folder under the shared external
	 * directory. Ends with a sync, so coupons are loaded right away.
	 */
	public static void initialize(Context context, String appId, String externalStorageSubDirName) {
		AppContext.initialize(context);
		prefs = appContext.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		if (externalStorageSubDirName != null) {
			cacheDir = FileHelper2.getSharedExternalFile(FileHelper2.safeMergePath(EXTERNAL_DIR, externalStorageSubDirName));
			useExternalStorage = true;
		}
		CouponManager.appId = appId;

		deviceId = DeviceIds.getSSUDID(context);

		syncCoupons();
	}

	public static void startSSCouponActivity(Activity activity, int requestCode, CouponRequestConfig couponRequestConfig) {
		syncCoupons();
		Intent intent = new Intent(activity, SSCouponActivity.class);
		intent.putExtra("config", couponRequestConfig.toJSONString());
		activity.startActivityForResult(intent, requestCode);
	}

	public static CouponDialog startSSCouponDialog(Context context, CouponRequestConfig couponRequestConfig) {
		syncCoupons();
		CouponDialog dialog = new CouponDialog(context, couponRequestConfig);
		dialog.show();
		return dialog;
	}

	/**
	 * Rebuilds the cache in two passes, preferences first, then external files; on a key clash the
	 * preferences entry wins.
	 */
	public static void syncCoupons() {
		// Reload on first use, or once when shared external storage becomes available
		boolean exists = needsSync || (useExternalStorage && FileHelper2.checkSharedExternalStorageAvailable());
		if (exists) {
			needsSync = false;
			couponCache.clear();
			HashMap<String, Coupon> mergeMap = new HashMap<String, Coupon>();
			// Copies the keys so the loop runs over a snapshot of the preferences.
			Set<String> keys = new HashSet<String>(prefs.getAll().keySet());
			for (String key : keys) {
				if (key.startsWith(KEY_PREFIX)) {
					String value = prefs.getString(key, null);
					if (value != null) {
						try {
							JSONObject json = new JSONObject(decrypt(value));
							Coupon coupon = new Coupon(json);
							// Entries lacking an item id or number, or failing to decrypt or
							// parse, are skipped. The key is recomputed from the stored number, so
							// keys with other formatting collapse into one entry.
							if (!TextUtils.isEmpty(coupon.itemID) && !TextUtils.isEmpty(coupon.couponNumber)) {
								key = KEY_PREFIX + normalizeCouponNumber(coupon.couponNumber);
								couponCache.put(key, coupon);
								mergeMap.put(key, coupon);
							}

						} catch (Exception e) {
							DebugLog.e(TAG, "", e);
						}
					}
				}
			}

			if (cacheDir != null && FileHelper2.checkSharedExternalStorageAvailable()) {
				// Cleared here so this merge is not repeated on later syncs.
				useExternalStorage = false;
				File[] listFiles = cacheDir.listFiles();
				if (listFiles != null) {
					for (File file : listFiles) {
						if (file.canRead() && file.isFile()) {
							try {
								// Files of 1 MiB or more are skipped.
								if (file.length() < 1 * 1024 * 1024) {
									String text = FileHelper2.readTextFromFile(file);
									JSONObject json = new JSONObject(decrypt(text));
									Coupon coupon = new Coupon(json);
									if (!TextUtils.isEmpty(coupon.itemID) && !TextUtils.isEmpty(coupon.couponNumber)) {
										String key = KEY_PREFIX + normalizeCouponNumber(coupon.couponNumber);
										// A coupon already loaded from preferences is kept; either
										// way the key leaves mergeMap because a file copy exists.
										if (!couponCache.containsKey(key)) {
											couponCache.put(key, coupon);
										}
										mergeMap.remove(key);
									}
								}
							} catch (Exception e) {
								DebugLog.e(TAG, "", e);
							}
						}
					}
				}

				// Coupons only present in preferences are written back to external storage
				for (Coupon coupon : mergeMap.values()) {
					// The nested sync inside saveCoupon does nothing, since both needsSync and
					// useExternalStorage are already false.
					saveCoupon(coupon);
				}
			}
		}
	}

	/**
	 * Immutable coupon record whose JSON form, from toString, is the stored format; the number is
	 * normalized on construction.
	 */
	public static class Coupon {
		private final String KEY_COUPON_CODE = "coupon_code";
		private final String KEY_ITEM_ID = "item_id";
		private final String KEY_ADDED_TIME = "addedtime";
		public final String couponNumber;
		public final String itemID;
		public final long addedTime;

		public Coupon(String couponNumber, String itemID, long addedTime) {
			this.couponNumber = normalizeCouponNumber(couponNumber);
			this.itemID = itemID;
			this.addedTime = addedTime;
		}

		/**
		 * Throws JSONException if any of the three fields is missing or has the wrong type.
		 */
		public Coupon(JSONObject json) throws JSONException {
			couponNumber = normalizeCouponNumber(json.getString(KEY_COUPON_CODE));
			itemID = json.getString(KEY_ITEM_ID);
			addedTime = json.getLong(KEY_ADDED_TIME);
		}

		/**
		 * Produces the JSON text that saveCoupon encrypts and stores.
		 */
		@Override
		public String toString() {
			JSONObject json = new JSONObject();
			try {
				json.put(KEY_COUPON_CODE, normalizeCouponNumber(couponNumber));
				json.put(KEY_ITEM_ID, itemID);
				json.put(KEY_ADDED_TIME, addedTime);
			} catch (JSONException e) {
			}
			return json.toString();
		}
	}
}
