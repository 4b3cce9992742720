package kr.co.sysavan.sspush;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import kr.co.sysavan.sspatcher.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * set/unset local pushes.
 * save pushes in shared preferences (localpushdb).
 *
 */
public class SSLocalPush extends BroadcastReceiver {

	public static final String TAG = "SSLocalPush";


	/**
	 * Entries that fail to parse are logged and skipped, so the list may be shorter than the
	 * stored entry count.
	 */
	public static ArrayList<LocalPushItem> getRegisteredLocalPushes(Context ctx) {
		ArrayList<LocalPushItem> ret = new ArrayList<LocalPushItem>();
		synchronized (lock) {
			SharedPreferences localpushdb = ctx.getSharedPreferences(PrefName, 0);
			Map<String, ?> all = localpushdb.getAll();
			for ( Map.Entry<String, ?> entry : all.entrySet()) {
				try {
					String json = (String) entry.getValue();
					LocalPushItem item = new LocalPushItem(new JSONObject(json));
					ret.add(item);
				} catch (Exception ex) {
					DebugLog.error(TAG, "Parsing error", ex);
				}
			}
		}
		return ret;
	}

	/**
     * also see registerLocalPush(Context ctx, LocalPushItem item) method
	 *
	 * @param requestCode unique request code (identifier)
	 * @param fireTime Local Push is fired at this time
	 * @param msg message show on local push status bar
	 * @param thumbnail image to be shown with the push
	 */
	public static void registerLocalPush(Context ctx,
			int requestCode,
			Calendar fireTime,
			String msg, String thumbnail) {
		registerLocalPush(ctx, requestCode, fireTime, msg, thumbnail, false);
	}

	/**
	 * also see registerLocalPush(Context ctx, LocalPushItem item) method
	 *
	 * @param requestCode unique request code (identifier)
	 * @param fireTime Local Push is fired at this time
	 * @param msg message show on local push status bar
	 * @param thumbnail image to be shown with the push
	 * @param silentMode  true: will block vibrate/sound of local push, false: won't block vibrate/sound
	 */
	public static void registerLocalPush(Context ctx,
			int requestCode,
			Calendar fireTime,
			String msg, String thumbnail, boolean silentMode) {
        LocalPushItem item = new LocalPushItem(requestCode, fireTime, msg, thumbnail, silentMode);
		registerLocalPush(ctx, item);
	}

	/**
	 *
	 * @param ctx context
	 * @param item LocalPushItem to be registered
	 */
	@SuppressLint("NewApi")
	public static void registerLocalPush(Context ctx, LocalPushItem item) {
		synchronized (lock) {
			Intent intent = new Intent(ctx, SSLocalPush.class);
			intent.putExtra(INTENT_EXTRA_DATA_KEY, item.toJsonObject().toString());
			// The action carries the request code so that onReceive can find the stored item, and
			// so that PendingIntents with different codes are never treated as equal.
			intent.setAction(item.reqcode+"");
			PendingIntent sender = PendingIntent.getBroadcast(ctx, item.reqcode,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// The item is stored before the alarm is set; onReceive reads it back from here rather
			// than from the intent extra.
			addToDb(ctx, item);

			AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

			// From API 23, plain set() can be deferred by Doze, so the exact, idle-allowed variant
			// is used there.
			if (Build.VERSION.SDK_INT < 23) {
				am.set(AlarmManager.RTC_WAKEUP, item.firetime.getTimeInMillis(), sender);
			} else {
				am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, item.firetime.getTimeInMillis(), sender);
			}
		}
	}

	/**
	 * Unregister a local push in ctx
	 * @param ctx
	 * @param requestCode requestCode to be unregistered
	 */
	public static void unregisterLocalPush(Context ctx, int requestCode) {
		synchronized (lock) {
			// Nothing is cancelled unless the item is in the store, so an alarm whose entry was
			// lost stays scheduled.
			LocalPushItem item = getFromDb(ctx, requestCode);
			if (item != null) {
				Intent intent = new Intent(ctx, SSLocalPush.class);
				intent.setAction(requestCode+"");
				// The intent must match the registered one in action and request code for cancel
				// to find the same PendingIntent.
				PendingIntent sender = PendingIntent.getBroadcast(ctx, requestCode, intent, 0);
				AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
				am.cancel(sender);
				removeFromDb(ctx, requestCode);
			}
		}
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		// A missing or non-numeric action leaves -1, which finds no stored item.
		int requestCode = -1;
		try {
			String actionStr = intent.getAction();
			requestCode = Integer.parseInt(actionStr);
		} catch (Exception ex) {
		}
		LocalPushItem item = getFromDb(ctx, requestCode);
		if (item != null) {
			Log.i(TAG, "onReceive " + item.toJsonObject().toString());
			Bundle msg = SSLocalPush.toBundle(item);
			PushPayload pp = new PushPayload();
			pp.parse(ctx, msg);
			Bundle data = new Bundle();
			data.putString(INTENT_EXTRA_DATA_KEY, item.toJsonObject().toString());
			PushNotifier.onMessageDetail(ctx, pp, item.noti_id, data, "localpush");
		} else {
			Log.i(TAG, "onReceive item = null");
		}
		// The entry is removed whether or not it was found, so each alarm fires its notification
		// once.
		removeFromDb(ctx, requestCode);
	}

	static final Object lock = new Object();

	static void removeFromDb(Context ctx, int requestCode) {
		SharedPreferences localpushdb = ctx.getSharedPreferences(PrefName, 0);

		try {
			Editor editor = localpushdb.edit();
			editor.remove(requestCode+"");
			editor.commit();
		} catch (Exception ex) {
			DebugLog.error(TAG, "removeFromDb error", ex);
		}
	}

	static void addToDb(Context ctx, LocalPushItem item) {
		if (item != null) {
			SharedPreferences localpushdb = ctx.getSharedPreferences(PrefName, 0);

			try {
				Editor editor = localpushdb.edit();
				editor.putString(item.reqcode+"", item.toJsonObject().toString());
				editor.commit();
			} catch (Exception ex) {
				DebugLog.error(TAG, "addToDb error", ex);
			}
		}
	}

	/**
	 * A stored entry that can't be parsed is deleted, so later lookups return null instead of
	 * failing again.
	 */
	static LocalPushItem getFromDb(Context ctx, int requestCode) {
		SharedPreferences localpushdb = ctx.getSharedPreferences(PrefName, 0);

		String json = localpushdb.getString(requestCode+"", null);
		if (json != null) {
			try {
				JSONObject obj = new JSONObject(json);
				LocalPushItem item = new LocalPushItem(obj);
				return item;
			} catch (Exception ex) {
				DebugLog.error(TAG, "getFromDb parsing error");
				removeFromDb(ctx, requestCode);
			}
		}
		return null;
	}

	private static Bundle toBundle(LocalPushItem item) {
		Bundle ret = new Bundle();
		ret.putString("msg", item.msg);
		JSONObject all = new JSONObject();
		try {
			if (item.silentMode) {
				all.put("vibrate", "off");
				all.put("sound", "off");
			}
			if (!TextUtils.isEmpty(item.pictureUri)) {
				all.put("style", "bigpic");
				String img_uri = item.pictureUri;
				// Absolute file paths are turned into file: URIs; other strings are passed on
				// unchanged.
				if (img_uri.startsWith("/")) {
					img_uri = new File(img_uri).toURI().toString();
				}
				all.put("img", img_uri);
			}

		} catch (JSONException ex) {
			DebugLog.error(TAG, "", ex);
		}
		ret.putString("extjson", all.toString());
		return ret;
	}

	public static final String INTENT_EXTRA_DATA_KEY = "localpushinfo";
	public static final String PrefName = "localpushdb";
}
