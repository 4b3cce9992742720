/*
 * Keeps the push settings as PrefStore entries behind static getter and setter pairs and starts
 * push registration. initialize records the app id and device and locale fields; initPush calls
 * it, builds a GCM config from the stored icon values, and initializes the GCM push service on the
 * main thread. setPlayerPublicKeyAndTopics stores the player key and topics, marks the settings
 * dirty and re-registers through the push service class named in the settings. The main-thread
 * handler, the executor, the foreground flag and the notification listener are static, so they are
 * shared by the whole process.
 */
package kr.co.sysavan.sspush;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executor;

import kr.co.sysavan.sspatcher.ActivityMonitor;
import kr.co.sysavan.sspatcher.DeviceIds;
import kr.co.sysavan.sspatcher.NamedThreadPool;

/**
 * The push settings of the app, kept in PrefStore's file, and the start of push registration.
 */
public class NotificationSettings {
	public static final String TAG = "sspush";
	/**
	 * The same string as TAG.
	 */
	public static final String LOG_TAG = TAG;

	public static enum PushProvider {
		None,
		GoogleGCM,
		AmazonADM,
		Baidu,
		XiaomiMiPush
	}

	/**
	 * Lets the app see, veto or change the notifications that push messages make.
	 */
	public interface NotificationListener {
		boolean onNotificationRecved(Bundle payload);

		boolean onNotificationChecked(Bundle payload);

		Intent onMakeCustomIntent(Bundle payload);

		void onNotificationShowed(Bundle payload);
	}

	/**
	 * Posts push-service work to the main thread.
	 */
	public static final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * A thread pool named "sspush"; TASK_EXECUTOR is the same instance.
	 */
	public static final Executor executor = new NamedThreadPool("sspush");
	public static final Executor TASK_EXECUTOR = executor;
	/**
	 * Overwritten from the config by each initPush; true until then.
	 */
	public static boolean showOnForeground = true;
	/**
	 * One listener for the whole process; null until setNotificationListener is called.
	 */
	private static NotificationListener notificationListener = null;

	/**
	 * Keeps the app id and the device fields that the subscribe form sends, and starts watching
	 * whether the app is in the foreground.
	 */
	public static void initialize(Context context, String appId) {
		// The cast requires the context's application context to be an Application.
		ActivityMonitor.initialize((Application) context.getApplicationContext());
		// A null or empty appId leaves the stored app id as it was.
		if (!TextUtils.isEmpty(appId)) {
			PrefStore.putStringIfChanged(context, PrefStore.PREF_APPID, appId);
		}
		// These values are read afresh on every call, so a change of locale, time zone or OS
		// release since the last run is stored.
		PrefStore.putStringIfChanged(context, PrefStore.PREF_LANGUGAGE, Locale.getDefault().getLanguage());
		PrefStore.putStringIfChanged(context, PrefStore.PREF_COUNTRY, Locale.getDefault().getCountry());
		PrefStore.putStringIfChanged(context, PrefStore.PREF_TIMEZONE, TimeZone.getDefault().getID());
		PrefStore.putStringIfChanged(context, PrefStore.PREF_DEVICEUID, DeviceIds.getSSUDID(context));
		PrefStore.putStringIfChanged(context, PrefStore.PREF_DEVICENAME, Build.DEVICE);
		PrefStore.putStringIfChanged(context, PrefStore.PREF_DEVICEMODEL, Build.MODEL);
		PrefStore.putStringIfChanged(context, PrefStore.PREF_DEVICEVERSION, Build.VERSION.RELEASE);
		// The version stored is the integer versionCode; if the lookup fails, the previously
		// stored value is kept.
		try {
			PrefStore.putStringIfChanged(context, PrefStore.PREF_APPVERSION,
					String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode));
		} catch (Exception e) {
			// no version
		}
	}

	/**
	 * Registers with GCM under the sender id and sends the token to the push server for the app id.
	 * The push service is made on the main thread.
	 */
	public static void initPush(final Context context, String senderId, String appId) {
		initialize(context, appId);
		// The small icon and circle colour come from the stored settings, so setSmallIconResVal
		// and setIconCircleColorVal must run before initPush to take effect.
		final PushConfig config = PushConfig.createDefaultConfig_GCM(context, appId, getSmallIconResVal(context), getIconCircleColorVal(context));
		config.gcmSenderID = senderId;
		showOnForeground = config.showPushOnForeground;
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Always the GCM service class, whatever class name setPushServiceClassName
				// stored.
				getPushServiceHandler(SSPush_GCM.class.getName()).initialize_sspush(context, config);
			}
		});
	}

	/**
	 * Built by reflection, so the class needs a public no-argument constructor and must implement
	 * PushServiceHandler; any failure, such as a missing class or a failed cast, yields null.
	 */
	public static PushServiceHandler getPushServiceHandler(String className) {
		try {
			return (PushServiceHandler) Class.forName(className).newInstance();
		} catch (Exception e) {
			return null;
		}
	}

	public static void setPushServiceClassName(Context context, String className) {
		PrefStore.putStringIfChanged(context, PrefStore.PREF_PUSHCLIENT_CLASSNAME, className);
	}

	public static String getPushServiceClassName(Context context) {
		return PrefStore.getString2(context, PrefStore.PREF_PUSHCLIENT_CLASSNAME);
	}

	public static boolean getPushNoti(Context context) {
		// Push defaults to on when never set.
		return PrefStore.getBoolean2(context, PrefStore.PREF_PUSH_ONOFF, true);
	}

	public static void setPausePushNoti(Context context, boolean pause) {
		PrefStore.putBooleanIfChanged(context, PrefStore.PREF_PAUSE_PUSH, pause);
	}

	public static boolean getPausePushNoti(Context context) {
		// Pausing defaults to off.
		return PrefStore.getBoolean2(context, PrefStore.PREF_PAUSE_PUSH, false);
	}

	public static void setIntentClass(Context context, String className) {
		PrefStore.putStringIfChanged(context, PrefStore.PREF_TARGETINTENT, className);
	}

	public static String getIntentClass(Context context) {
		return PrefStore.getString2(context, PrefStore.PREF_TARGETINTENT);
	}

	public static void setAppName(Context context, String appName) {
		PrefStore.putStringIfChanged(context, PrefStore.PREF_NOTICENTER_APPNAME, appName);
	}

	public static String getAppName(Context context) {
		return PrefStore.getString2(context, PrefStore.PREF_NOTICENTER_APPNAME);
	}

	public static void setIconResVal(Context context, int resId) {
		PrefStore.putIntIfChanged(context, PrefStore.PREF_NOTICENTER_ICON, resId);
	}

	public static int getIconResVal(Context context) {
		return PrefStore.getInt2(context, PrefStore.PREF_NOTICENTER_ICON, 0);
	}

	public static void setSmallIconResVal(Context context, int resId) {
		PrefStore.putIntIfChanged(context, PrefStore.PREF_NOTICENTER_SMALL_ICON, resId);
	}

	public static int getSmallIconResVal(Context context) {
		return PrefStore.getInt2(context, PrefStore.PREF_NOTICENTER_SMALL_ICON, 0);
	}

	public static void setIconCircleColorVal(Context context, int color) {
		PrefStore.putIntIfChanged(context, PrefStore.PREF_NOTICENTER_ICON_CIRCLE_COLOR, color);
	}

	public static int getIconCircleColorVal(Context context) {
		// The default 0xff9e9e9e is an opaque grey, with alpha ff in ARGB.
		return PrefStore.getInt2(context, PrefStore.PREF_NOTICENTER_ICON_CIRCLE_COLOR, 0xff9e9e9e);
	}

	public static void setUseLargeAndSmallIconBoth(Context context, boolean both) {
		PrefStore.putBooleanIfChanged(context, PrefStore.PREF_NOTICENTER_USE_LARGE_AND_SMALL_ICON, both);
	}

	public static boolean getUseLargeAndSmallIconBoth(Context context) {
		return PrefStore.getBoolean2(context, PrefStore.PREF_NOTICENTER_USE_LARGE_AND_SMALL_ICON, false);
	}

	public static String getBigPicUriForDefault(Context context) {
		return PrefStore.getString2(context, PrefStore.PREF_BIGPIC_URI);
	}

	public static int getBigPicResVal(Context context) {
		return PrefStore.getInt2(context, PrefStore.PREF_BIGPIC_RESID, 0);
	}

	public static void setBadgeEnabled(Context context, boolean enabled) {
		PrefStore.putBooleanIfChanged(context, PrefStore.PREF_BADGE_ENABLED, enabled);
	}

	public static void resetBadgeCount(Context context) {
		setBadgeCount(context, 0);
	}

	/**
	 * Shows the count on the launcher icon when badges are on.
	 */
	public static void setBadgeCount(Context context, int count) {
		// Badges default to off, so nothing is broadcast until setBadgeEnabled(true).
		if (!PrefStore.getBoolean2(context, PrefStore.PREF_BADGE_ENABLED, false)) {
			return;
		}
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		// The class name is the one stored by setIntentClass.
		intent.putExtra("badge_count_class_name", getIntentClass(context));
		context.sendBroadcast(intent);
	}

	/**
	 * Keeps the player key and the topics that the subscribe form sends, and sends them again.
	 */
	public static void setPlayerPublicKeyAndTopics(final Context context, String playerKey, String topics) {
		// A null key or topic list is stored as "", so clearing a value counts as a change; |=
		// does not short-circuit, so both values are always written.
		boolean changed = PrefStore.putStringIfChanged(context, PrefStore.PREF_PLAYER_PUBLICKEY, playerKey == null ? "" : playerKey);
		changed |= PrefStore.putStringIfChanged(context, PrefStore.PREF_SSPUSH_TOPICS_FOR_APP, topics == null ? "" : topics);
		if (changed) {
			// The dirty flag is set before the re-registration is posted to the main thread.
			PrefStore.putBooleanIfChanged(context, PrefStore.PREF_DIRTY, true);
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The handler is built from the class name stored by setPushServiceClassName;
					// if none is stored or it cannot be loaded, nothing is sent.
					PushServiceHandler pushService = getPushServiceHandler(getPushServiceClassName(context));
					if (pushService != null) {
						pushService.registerToSSPushServer(context);
					}
				}
			});
		}
	}

	public static Set<String> getTopicsAll(Context context) {
		// A LinkedHashSet drops duplicates and keeps first-seen order; for example, app topics "a,
		// b,,a" and system topics "c" give [a, b, c].
		Set<String> topics = new LinkedHashSet<String>();
		for (String key : new String[] { PrefStore.PREF_SSPUSH_TOPICS_FOR_APP, PrefStore.PREF_SSPUSH_TOPICS_FOR_SYSTEM }) {
			for (String topic : PrefStore.getString2(context, key).split(",")) {
				// Each topic is trimmed, and empty pieces from doubled or trailing commas are
				// skipped.
				if (!TextUtils.isEmpty(topic.trim())) {
					topics.add(topic.trim());
				}
			}
		}
		return topics;
	}

	public static void setNotificationListener(NotificationListener listener) {
		notificationListener = listener;
	}

	public static NotificationListener getNotificationListener() {
		return notificationListener;
	}
}
