/*
 * Turns an incoming push data bundle into a posted Android notification. onMessage drops pushes
 * while notifications are paused or when the msg_id repeats the last one. It then parses the
 * bundle into a PushPayload and hands it to onMessageDetail with a random notification id.
 * onMessageDetail lets the registered NotificationListener veto the push and filters it by minimum
 * app version, expiry time, country and recent UID history. It then builds the icons, sound,
 * vibration, lights, tap intent and text or picture style. Every path that shows something ends in
 * showNotification, which posts it, updates the badge, may wake the screen and reports back to the
 * listener.
 */
package kr.co.sysavan.sspush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import kr.co.sysavan.sspatcher.ActivityMonitor;
import kr.co.sysavan.sspatcher.AppProperties;
import kr.co.sysavan.sspatcher.AsyncTaskBase;
import kr.co.sysavan.sspatcher.DebugLog;
import kr.co.sysavan.sspatcher.FileHelper2;
import kr.co.sysavan.sspatcher.HttpDownloadTask;
import kr.co.sysavan.sspatcher.SSInterProcessDataProvider;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static members and no instance state; everything it shares between calls lives in
 * NotificationSettings, PrefStore, AppProperties or SSInterProcessDataProvider.
 */
public class PushNotifier
{
	static final String TAG = NotificationSettings.TAG;


	/**
	 * 알림 인텐트에 담기는 엑스트라 키
	 */
	public static final String EXTRA_KEY_SSPUSH_TYPE = "sspush_type";
	/**
	 * Carries System.currentTimeMillis() taken when the default tap intent is built, not when the
	 * push was sent.
	 */
	public static final String EXTRA_KEY_SSPUSH_NOTI_TIME = "sspush_noti_time";
	/**
	 * Still filled on the default tap intent, with payload.bigMsg rather than payload.msg.
	 */
	@Deprecated
	public static final String EXTRA_KEY_SSPUSH_MSG = "sspush_msg";
	/**
	 * Still filled on the default tap intent, with payload.bigTitle rather than payload.title.
	 */
	@Deprecated
	public static final String EXTRA_KEY_SSPUSH_TITLE = "sspush_title";
	/**
	 * Holds the whole payload as produced by PushPayload.convertToBundle, so a receiving activity
	 * can read every field.
	 */
	public static final String EXTRA_KEY_SSPUSH_INFOS = "sspush_infos";


	private static final int MAX_EXTENSION_LENGTH = 4; // 캐시 파일에 붙이는 확장자의 최대 길이


	/**
	 * Does nothing unless payload.wake_on is set. The wake lock is held for 5000 ms and then
	 * released from NotificationSettings.handler. If WAKE_LOCK is missing, the SecurityException
	 * is logged, the lock reference is cleared and the delayed runnable finds null and does
	 * nothing.
	 */
	protected static void acquireWakeLock(final Context context, PushPayload payload)
	{
		PowerManager.WakeLock wakeLock = null;

		// 화면 깨우기
		if (payload.wake_on)
		{
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			if (pm != null)
			{
				wakeLock = pm.newWakeLock(
						PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
						PowerManager.ACQUIRE_CAUSES_WAKEUP,
						"sspush");

				if (wakeLock != null)
				{
					try
					{
						wakeLock.acquire();
					}
					catch (SecurityException e)
					{
						DebugLog.e(TAG, "WAKE_LOCK permission missed", e);
						wakeLock = null;
					}
				}
			}

			// A final copy is needed because the anonymous Runnable can only capture effectively
			// final locals, and wakeLock is reassigned above.
			final PowerManager.WakeLock _wakeLock = wakeLock;

			// 화면 깨우기 시간 제한
			NotificationSettings.handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (_wakeLock != null)
						_wakeLock.release();
				}
			}, 1000 * 5);
		}
	}


	/**
	 * Only a positive badge_cnt is applied, so a zero or negative count leaves the current badge
	 * unchanged; any exception from the badge call is swallowed so it cannot stop the notification
	 * that was already posted.
	 */
	protected static void updateBadgeCount(final Context context, PushPayload payload, String type)
	{
		try
		{
			if (payload.badge_cnt > 0)
			{
				NotificationSettings.setBadgeCount(context, payload.badge_cnt);
			}
		}
		catch (Exception e) { }
	}


	/**
	 * On Android N and later the text is parsed in compact HTML mode, on older releases with the
	 * single-argument fromHtml. Big text styles get it as the expanded text, big picture styles as
	 * the summary line, and any other style is left unchanged.
	 */
	private static void applyHtmlText(final NotificationCompat.Style style, String text)
	{
		if (style instanceof NotificationCompat.BigTextStyle)
		{
			((NotificationCompat.BigTextStyle) style).bigText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
					Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml(text));
		}
		else if (style instanceof NotificationCompat.BigPictureStyle)
		{
			((NotificationCompat.BigPictureStyle) style).setSummaryText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
					Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml(text));
		}
	}


	/**
	 * Returns the text after the last dot only when that dot follows the last slash and at most
	 * MAX_EXTENSION_LENGTH characters come after it; otherwise returns an empty string.
	 */
	private static String getFileExtension(String url)
	{
		String extenstion = "";

		int i = url.lastIndexOf('.');
		int p = url.lastIndexOf('/');

		// 마지막 '/' 뒤에 . 이 있는 경우에만 파일명에 확장자가 있는것으로 간주
		if (i != -1 && i > p)
		{
			int extLength = MAX_EXTENSION_LENGTH; // .jpg or .png or .webp

			// 확장자의 길이가 최대 길이 이하인 경우에만 끝에 붙여준다.
			if (i + extLength + 2 > url.length())
			{
				extenstion = url.substring(i + 1, url.length());
			}
		}
		return extenstion;
	}


	/**
	 * Decodes a bitmap either from the APK assets, when the URI starts with the android_asset
	 * prefix, or from anything ContentResolver can open. Any failure, including out-of-memory, is
	 * logged and yields null, and the stream is always closed.
	 */
	private static Bitmap loadBitmap(Context context, String url)
	{
		final String FILE_URL_PREFIX = "file:///android_asset/";

		Bitmap result = null;
		InputStream in = null;

		try
		{
			// assets 아이콘 표시
			if (url.startsWith(FILE_URL_PREFIX))
			{
				String path = url.substring(FILE_URL_PREFIX.length());
				in = context.getAssets().open(path);
			}
			// 이미지를 로딩한다.
			else
			{
				in = context.getContentResolver().openInputStream(Uri.parse(url));
			}

			result = BitmapFactory.decodeStream(in);
		}
		catch (Throwable e)
		{
			DebugLog.e(TAG, "", e);
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (Exception e)
				{ }
			}
		}

		return result;
	}


	/**
	 * Posts the finished notification and then runs its side effects in order: badge, wake lock,
	 * then listener callback. All of these are skipped when the NotificationManager service is
	 * unavailable.
	 */
	protected static void showNotification(final Notification notification,
										   final int notificationId,
										   final Context context,
										   final String intentClass,
										   final NotificationSettings.NotificationListener listener,
										   final PushPayload payload)
	{
		// 앱이 전면에 있으면 설정된 경우에만 표시한다.
		final boolean foreground = NotificationSettings.showOnForeground || !ActivityMonitor.isActivityRunningOnForeground();
		// The flag is true when foreground display is allowed or no activity is in the foreground,
		// so returning here drops the push only while the app is visible and showOnForeground is
		// off.
		if (!foreground)
			return;

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null)
		{
			notificationManager.notify(notificationId, notification);

			updateBadgeCount(context, payload, intentClass);
			acquireWakeLock(context, payload);

			if (listener != null)
			{
				listener.onNotificationShowed(payload.convertToBundle());
			}
		}
	}


	/**
	 * Walks the keys recursively: nested objects become nested bundles, and numbers keep their
	 * Integer, Long or Double type as org.json parsed them. Everything else, including arrays,
	 * booleans and JSONObject.NULL, is stored as its string form. An exception stops the walk and
	 * returns the keys copied so far.
	 */
	private static Bundle jsonObjectToBundle(final JSONObject object)
	{
		Bundle bundle = new Bundle();
		try
		{
			for (Iterator<String> it = object.keys(); it.hasNext(); )
			{
				String key = it.next();
				Object value = object.get(key);
				if (value instanceof JSONObject)
					bundle.putBundle(key, jsonObjectToBundle((JSONObject) value));
				else if (value instanceof Long)
					bundle.putLong(key, (Long) value);
				else if (value instanceof Integer)
					bundle.putInt(key, (Integer) value);
				else if (value instanceof Float)
					bundle.putFloat(key, (Float) value);
				else if (value instanceof Double)
					bundle.putDouble(key, (Double) value);
				else
					bundle.putString(key, value + "");
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "", e);
		}
		return bundle;
	}


	/**
	 * Malformed JSON is logged and produces an empty Bundle instead of an exception, so callers
	 * always get a non-null result.
	 */
	public static
	Bundle convertJsonStringToBundle(String json)
	{
		Bundle bundle;

		try
		{
			bundle = jsonObjectToBundle(new JSONObject(json));
		}
		catch (Exception e)
		{
			Log.e(TAG, "", e);
			bundle = new Bundle();
		}

		return bundle;
	}


	/**
	 * 캐시 파일의 경로를 얻는다
	 * @param context 컨텍스트
	 * @param url URL
	 * @return 캐시 파일
	 */
	public static
	File getCachePathFromUrl(Context context, String url)
	{
		// The extension is taken from the original URL before the URL variable is overwritten by
		// its hash below.
		String ext = getFileExtension(url);

		try
		{
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// The bytes come from the platform default charset; the 16-byte MD5 digest becomes 32
			// lowercase hex characters, so one URL always maps to the same file name.
			byte[] messageDigest = digest.digest(url.getBytes());
			StringBuffer sb = new StringBuffer();
			for (byte b : messageDigest)
			{
				sb.append(String.format("%02x", b));
			}
			url = sb.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}

		// For example a URL ending in "/a.png" becomes "sspush_" + 32 hex digits + ".png"; without
		// a usable extension the name is just the prefix and hash.
		String cacheFileName = "sspush_" + (!TextUtils.isEmpty(ext) ? url + "." + ext : url);
		File cacheFile = new File(context.getCacheDir(), cacheFileName).getAbsoluteFile();
		return cacheFile;
	}


	/**
	 * 새로운 푸시 메시지가 도착한 경우 처리 메소드
	 * @param context 앱의 컨텍스트
	 * @param data	 푸시된 데이터
	 * @param type  푸시 종류
	 */
	public static
	void onMessage(Context context, Bundle data, String type)
	{
		// 노티 중지 상태를 검사한다.
		if (NotificationSettings.getPausePushNoti(context))
			return;

		if (data == null || data.isEmpty())
		{
			return;
		}

		String msgId = data.getString("msg_id");
		String oldId = PrefStore.getString2(context, "msg_id");
		// Only the single most recent msg_id is remembered, so a repeat is dropped only when it
		// arrives straight after the same id; the comparison ignores case.
		if (TextUtils.isEmpty(oldId) || !oldId.equalsIgnoreCase(msgId))
		{
			PrefStore.putStringIfChanged(context, "msg_id", msgId);
		}
		else
		{
			// filter to prevent duplicated push.
			return;
		}

		PushPayload payload = new PushPayload();
		payload.parse(context, data);

		// A random id gives each push its own notification slot and its own PendingIntent request
		// code, so pushes do not replace each other; extras is null on this path.
		onMessageDetail(context, payload, new Random().nextInt(), null, type);
	}


	/**
	 * Runs the veto and filter steps in order and then builds and posts the notification. The
	 * do/while(false) block lets any filter break out to the end of the method, which has the same
	 * effect as the plain returns used by some checks.
	 */
	public static
	void onMessageDetail(Context context, PushPayload payload, int notificationId, Bundle extras, String fcmType)
	{
		// 노티 중지 상태를 검사한다.
		if (NotificationSettings.getPausePushNoti(context))
			return;

		NotificationSettings.NotificationListener notifListener = NotificationSettings.getNotificationListener();

		// 입력 리스너가 등록된 경우 푸시를 취소할 수 있다.
		boolean received = true;
		if (notifListener != null)
		{
			// This first listener call can discard the push before any payload filter runs; a
			// false result skips the whole block.
			received = notifListener.onNotificationRecved(payload.convertToBundle());
		}

		if (received)
		do
		{
			// 1. 최소 APP 버젼 검사
			if (!TextUtils.isEmpty(payload.minimumAppVersion))
			{
				String appVersionStr = PrefStore.getString2(context, "app_version");
				float minimunAppVer = 0f;
				float currentAppVer = 0f;
				boolean versionCheckSuccess = false;
				try
				{
					// Versions compare as floats, so "2.1" against a stored "2.0" returns here. A
					// value such as "1.2.3" fails to parse, and then the version check is skipped
					// and the push continues.
					minimunAppVer = Float.parseFloat(payload.minimumAppVersion);
					currentAppVer = Float.parseFloat(appVersionStr);
					versionCheckSuccess = true;
				}
				catch (Exception e) { }

				if (versionCheckSuccess && minimunAppVer > currentAppVer)
				{
					return;
				}
			}

			// 2. 파기 기간 검사
			if (!TextUtils.isEmpty(payload.expiredDate))
			{
				String expiredDateOrg = payload.expiredDate;
				String pattern = "yyyyMMddHHmmss";

				String expiredDate = expiredDateOrg;
				// A shorter value is padded on the right, so an 8-digit date like yyyyMMdd gains
				// six zeros and expires at midnight at the start of that day in the device's time
				// zone.
				while (expiredDate.length() < pattern.length())
					expiredDate += "0"; // 부족한 자리는 0으로 채운다

				SimpleDateFormat fmt = new SimpleDateFormat(pattern);

				try
				{
					// 파기기간 후인 경우 푸시를 하지 않는다.
					Date limitDate = fmt.parse(expiredDate);
					Date now = new Date(System.currentTimeMillis());

					// 파기기간 전후를 비교한다
					if (now.compareTo(limitDate) >= 0)
					{
						// The push is dropped once the current time reaches or passes the limit;
						// an unparsable date is ignored and the push continues.
						break;
					}
				}
				catch (ParseException e) { }
			}

			// 3. 국가 검사
			String curCountry = Locale.getDefault().getCountry().toLowerCase(Locale.US);

			// 포함 국가 검사
			if (!TextUtils.isEmpty(payload.includeCountries))
			{
				boolean exist = false;
				String[] countries = payload.includeCountries.split(",");
				for (String country : countries)
				{
					if (country.trim().equalsIgnoreCase(curCountry))
					{
						exist = true;
						break;
					}
				}

				if (!exist)
				{
					break;
				}
			}
			// 예외 국가 검사
			else if (!TextUtils.isEmpty(payload.excludeCountries))
			{
				boolean exist = false;
				String[] countries = payload.excludeCountries.split(",");
				for (String country : countries)
				{
					if (country.trim().equalsIgnoreCase(curCountry))
					{
						exist = true;
						break;
					}
				}

				if (exist)
				{
					break;
				}
			}

			// 중복 푸시를 거르기 위해 최근 푸시 UID 로그를 일정 갯수까지 보관한다.
			if (!TextUtils.isEmpty(payload.uid) && payload.ignoreIfEqual)
			{
				final int MAX_PUSH_UID_LOG = 20;

				// Every UID is compared in lowercase, and entries loaded below are lowercased too,
				// so the rewritten log is stored entirely in lowercase.
				String targetUid = payload.uid.toLowerCase(Locale.US).trim();
				boolean duplicated = false;

				// 기존값을 로드한다.
				List<String> logs = new ArrayList<String>();
				try
				{
					JSONArray jarray = new JSONArray(SSInterProcessDataProvider.getSharedValue(context,
							"sspush_history_log", "[]"));

					for (int i = 0; i < jarray.length(); i++)
					{
						String log = jarray.getString(i).toLowerCase(Locale.US);
						if (targetUid.equals(log))
						{
							// A match in this package's own log leaves immediately, without
							// rewriting the log or asking the listener.
							return;
						}
						logs.add(log);
					}
				}
				catch (Exception e)
				{
					Log.e(TAG, "", e);
				}

				// 다른 패키지에 저장된 로그에서도 중복을 검사한다.
				for (SSInterProcessDataProvider.KeyValueEntry e :
						SSInterProcessDataProvider.queryByKey(context, "sspush_history_log"))
				{
					// Stops scanning once a match has been found in another entry; the inner break
					// only leaves the current array.
					if (duplicated)
						break;

					try
					{
						JSONArray jarray = new JSONArray(e.value);
						for (int i = 0; i < jarray.length(); i++)
						{
							if (targetUid.equals(jarray.getString(i).toLowerCase(Locale.US)))
							{
								duplicated = true;
								break;
							}
						}
					}
					catch (Exception exc)
					{
						Log.e(TAG, "", exc);
					}
				}

				// 현재 uid 를 로그에 추가한다.
				logs.add(targetUid);

				// Keeps at most 20 UIDs: with 20 stored and one added, the oldest at index 0 is
				// removed.
				while (logs.size() > MAX_PUSH_UID_LOG)
				{
					logs.remove(0); // 가장 오래된 항목부터 제거한다.
				}

				// 최신 설정 로그값을 재 저장한다
				try
				{
					SSInterProcessDataProvider.setSharedValue(context, "sspush_history_log", new JSONArray(logs).toString());
				}
				catch (Exception e)
				{
					Log.e(TAG, "", e);
				}

				if (duplicated)
				{
					break;
				}
			}

			// 내부 이벤트 리스너에서 리턴 값을 받는다.
			boolean permitted = true;
			if (notifListener != null)
			{
				// A second listener veto that runs only after all payload filters have passed.
				permitted = notifListener.onNotificationChecked(payload.convertToBundle());
			}

			if (permitted)
			{
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
				builder.setChannelId("sspush_channel_id");

				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) // 5.0
				{
					// On Lollipop and later, a small icon id of 0 or -1 means none was given, so
					// the large icon resource serves as both the large bitmap and the small icon.
					// Otherwise the large bitmap is added only when NotificationSettings enables
					// both icons, and the small icon is tinted with smallIconCircleColor.
					if (payload.smallIconResId == -1 || payload.smallIconResId == 0)
					{
						Bitmap largeResIcon = BitmapFactory.decodeResource(context.getResources(), payload.largeIconResId);
						if (largeResIcon != null)
						{
							builder.setLargeIcon(largeResIcon);
						}

						builder.setSmallIcon(payload.largeIconResId);
					}
					else
					{
						boolean useLargeAndSmallIconBoth = NotificationSettings.getUseLargeAndSmallIconBoth(context);
						if (useLargeAndSmallIconBoth)
						{
							Bitmap largeResIcon = BitmapFactory.decodeResource(context.getResources(), payload.largeIconResId);
							if (largeResIcon != null)
							{
								builder.setLargeIcon(largeResIcon);
							}
						}
						builder.setSmallIcon(payload.smallIconResId);
						builder.setColor(payload.smallIconCircleColor);
					}
				}
				else
				{
					// Before Lollipop only the large icon resource is used, and only as the small
					// icon.
					builder.setSmallIcon(payload.largeIconResId);
				}

				builder.setAutoCancel(true);
				builder.setContentTitle(payload.title);
				builder.setContentText(payload.msg);
				builder.setTicker(payload.ticker);

				// Each of sound, vibration and light is enabled for "def", "sys" or "custom" in
				// any case; these payload strings are dereferenced directly, so they must be
				// non-null.
				boolean soundEnable = payload.sound.equalsIgnoreCase("def") ||
						payload.sound.equalsIgnoreCase("sys") ||
						payload.sound.equalsIgnoreCase("custom");

				boolean vibrateEnable = payload.vibrate.equalsIgnoreCase("def") ||
						payload.vibrate.equalsIgnoreCase("sys") ||
						payload.vibrate.equalsIgnoreCase("custom");

				boolean lightEnable = payload.light.equalsIgnoreCase("def") ||
						payload.light.equalsIgnoreCase("sys") ||
						payload.light.equalsIgnoreCase("custom");

				// 미허가로 진동 권한이 없는 경우에 대응
				if (vibrateEnable && context.checkCallingOrSelfPermission(android.Manifest.permission.VIBRATE) != PackageManager.PERMISSION_GRANTED)
				{
					vibrateEnable = false;
				}

				// When all three are enabled the single DEFAULT_ALL flag is used, otherwise the
				// individual default flags are combined.
				int defaults = 0;
				if (soundEnable && vibrateEnable && lightEnable)
				{
					defaults = Notification.DEFAULT_ALL;
				}
				else
				{
					if (soundEnable) defaults |= Notification.DEFAULT_SOUND;
					if (vibrateEnable) defaults |= Notification.DEFAULT_VIBRATE;
					if (lightEnable) defaults |= Notification.DEFAULT_LIGHTS;
				}

				builder.setDefaults(defaults);

				// A custom pattern such as "0, 300, 200, 300" becomes the array {0, 300, 200,
				// 300}. One non-numeric entry drops the whole pattern, but the default vibration
				// flag set above still applies.
				if (vibrateEnable && payload.vibrate.equalsIgnoreCase("custom"))
				{
					if (payload.vibratePatterns.length() > 0)
					{
						String[] parsed = payload.vibratePatterns.split(",");
						long[] vibParsed = new long[parsed.length];

						try
						{
							int i = 0;
							for (String str : parsed)
							{
								vibParsed[i++] = Long.parseLong(str.trim());
							}

							builder.setVibrate(vibParsed);
						}
						catch (NumberFormatException e)
						{
							DebugLog.e(TAG, "", e);
						}
					}
				}

				String intentClass = NotificationSettings.getIntentClass(context);

				// intent 붙여주기(리시버)
				Intent intent = null;
				// An intent supplied by the listener takes priority over every touchEvt option
				// below.
				if (notifListener != null)
				{
					Bundle bundle = payload.convertToBundle();
					Intent customIntent = notifListener.onMakeCustomIntent(bundle);
					if (customIntent != null)
					{
						intent = customIntent;
					}
				}

				// touch evt(def/none/web)
				if (intent == null)
				{
					// "def" opens an explicit activity: the configured intent class if it can be
					// loaded, otherwise the launcher activity's class. If neither class loads, the
					// launcher intent itself is kept, and intentClass always ends as the name
					// passed on to the badge step.
					if (payload.touchEvt.equalsIgnoreCase("def"))
					{
						Intent intentLauncher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
						intentLauncher.addCategory(Intent.CATEGORY_LAUNCHER);
						intentLauncher.setAction(Intent.ACTION_MAIN);

						// get intentClass if unspecified
						String intentClassDef = intentLauncher.getComponent().getClassName();
						intentClass = TextUtils.isEmpty(intentClass) ? intentClassDef : intentClass;

						intent = intentLauncher;
						try
						{
							intent = new Intent(context, Class.forName(intentClass));
						}
						catch (ClassNotFoundException e)
						{
							try
							{
								intent = new Intent(context, Class.forName(intentClassDef));
								intentClass = intentClassDef;
							}
							catch (ClassNotFoundException e1)
							{
								Log.e(TAG, "", e1);
								intentClass = intentClassDef;
							}
						}

						intent.putExtra(EXTRA_KEY_SSPUSH_TYPE, fcmType);
						intent.putExtra(EXTRA_KEY_SSPUSH_NOTI_TIME, System.currentTimeMillis());
						intent.putExtra(EXTRA_KEY_SSPUSH_TITLE, payload.bigTitle);
						intent.putExtra(EXTRA_KEY_SSPUSH_MSG, payload.bigMsg);
						intent.putExtra(EXTRA_KEY_SSPUSH_INFOS, payload.convertToBundle());
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						// Caller extras are added last, so they overwrite any of the push extras
						// above that use the same key.
						if (extras != null)
							intent.putExtras(extras);
					}
					else if (payload.touchEvt.equalsIgnoreCase("web"))
					{
						try
						{
							// "web" opens touchEvtData with ACTION_VIEW; if building it throws, an
							// empty intent is used instead.
							String url = payload.touchEvtData.trim();
							intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						}
						catch (Exception e)
						{
							intent = new Intent();
						}
					}
					else if (payload.touchEvt.equalsIgnoreCase("none"))
					{
						intent = new Intent();
					}
				}

				// Note: 외부 클릭 통합 얼럿창에 대한 처리
				if (!TextUtils.isEmpty(payload.linkedPopupEventIdPrefix))
				{
					// Stores the prefix with an expiry of now plus 86,400,000 ms, one day, for use
					// by the linked popup handling elsewhere.
					AppProperties.setAppProperty(context, "sspatcher_linked_popup_event_id_prefix",
							payload.linkedPopupEventIdPrefix);

					// set expired time.
					AppProperties.setAppProperty(context, "sspatcher_linked_popup_expired_time",
							"" + (System.currentTimeMillis() + (1000 * 60 * 60 * 24))); // 1 Day
				}

				// The notification id is used as the request code, so each push notification keeps
				// its own PendingIntent. FLAG_CANCEL_CURRENT replaces only an earlier one with the
				// same id.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_CANCEL_CURRENT);

				builder.setContentIntent(pendingIntent);

				// "txt" and "bigtxt" currently build the same expanded text style from bigTitle
				// and bigMsg.
				if (payload.style.equalsIgnoreCase("txt"))
				{
					NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle(builder);
					bigText.setBigContentTitle(payload.bigTitle);
					if (payload.is_html)
						applyHtmlText(bigText, payload.bigMsg);
					else
						bigText.bigText(payload.bigMsg);

					showNotification(bigText.build(), notificationId, context, intentClass, notifListener, payload);
				}
				else if (payload.style.equalsIgnoreCase("bigtxt"))
				{
					NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle(builder);
					bigText.setBigContentTitle(payload.bigTitle);
					if (payload.is_html)
						applyHtmlText(bigText, payload.bigMsg);
					else
						bigText.bigText(payload.bigMsg);

					showNotification(bigText.build(), notificationId, context, intentClass, notifListener, payload);
				}
				else if (payload.style.equalsIgnoreCase("bigpic"))
				{
					// "def" tries the externally configured image URI first, then the configured
					// drawable resource, and falls back to the plain notification when neither
					// yields a bitmap.
					if (payload.img.equalsIgnoreCase("def"))
					{
						Bitmap bitmap = null;

						// 외부에서 설정한 기본 이미지 URI
						String defLoadUri = NotificationSettings.getBigPicUriForDefault(context);
						if (!TextUtils.isEmpty(defLoadUri))
							bitmap = loadBitmap(context, defLoadUri);

						// 리소스 기본 이미지
						if (bitmap == null)
						{
							int targetRes = NotificationSettings.getBigPicResVal(context);
							if (targetRes != 0 && targetRes != -1)
							{
								try
								{
									bitmap = BitmapFactory.decodeResource(context.getResources(), targetRes);
								}
								catch (Throwable e)
								{
									DebugLog.e(TAG, "", e);
								}
							}
						}

						if (bitmap != null)
						{
							NotificationCompat.BigPictureStyle bigPicture = new NotificationCompat.BigPictureStyle(builder);
							bigPicture.setBigContentTitle(payload.bigTitle);
							// The big picture styles here use msg as the summary, while the remote
							// image branch below uses bigMsg.
							if (payload.is_html)
								applyHtmlText(bigPicture, payload.msg);
							else
								bigPicture.setSummaryText(payload.msg);

							bigPicture.bigPicture(bitmap);

							showNotification(bigPicture.build(), notificationId, context, intentClass, notifListener,
									payload);
						}
						else
						{
							showNotification(builder.build(), notificationId, context, intentClass, notifListener, payload);
						}
					}
					else if (payload.img.startsWith("http"))
					{
						final String title = payload.bigTitle;
						final String msg = payload.bigMsg;
						final boolean is_html = payload.is_html;
						{
							final File cacheFile = getCachePathFromUrl(context, payload.img);
							// A one-element array acts as a mutable flag the anonymous callbacks
							// can read, because captured locals must be effectively final.
							final boolean[] shownFromCache = { false };

							// 캐시된 이미지가 있는 경우 표시시킨다
							if (cacheFile.exists())
							{
								// A cached file is shown at once. If it fails to decode into a
								// notification, it is deleted and the push waits for the download
								// instead.
								try
								{
									Bitmap cache = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
									NotificationCompat.BigPictureStyle bigPicture =
											new NotificationCompat.BigPictureStyle(builder);

									bigPicture.setBigContentTitle(title);
									if (is_html)
										applyHtmlText(bigPicture, msg);
									else
										bigPicture.setSummaryText(msg);

									bigPicture.bigPicture(cache);

									showNotification(bigPicture.build(), notificationId, context, intentClass,
											notifListener, payload);
									shownFromCache[0] = true;

									DebugLog.d(TAG, "notify from cached image");
								}
								catch (Throwable e)
								{
									DebugLog.e(TAG, "", e);
									cacheFile.delete();
								}
							}

							// 태스크에서 이미지를 업데이트 한다.
							final String intentClassName = intentClass;
							// The download always runs, even after a cache hit, so the cached file
							// is refreshed for the next push that uses this URL.
							HttpDownloadTask task = new HttpDownloadTask(payload.img);
							task.setOnDownloadCompleteListener(new HttpDownloadTask.OnDownloadCompleteListener()
							{
								@Override
								public void onComplete(final int statusCode, final Boolean success, final Boolean available)
								{
									new AsyncTaskBase.SimpleTask()
									{
										@Override
										protected void doWork()
										{
											Bitmap bmp = null;

											// URL 이미지가 존재한다면 그것을 불러온다.
											if (success && statusCode == 200)
											{
												byte[] httpByte = task.getHttpByte();

												try
												{
													// 이미지를 실제로 생성한다
													bmp = BitmapFactory.decodeByteArray(httpByte, 0, httpByte.length);

													// write image to cache
													FileHelper2.writeBytesToFile(cacheFile, httpByte);
												}
												catch (Throwable e)
												{
													// 비트맵 로딩에 실패한 경우.
													DebugLog.e(TAG, "", e);
												}
											}

											final Bitmap _bmp = bmp;
											// Posts back to NotificationSettings.handler, so the
											// notification from the download is built and shown
											// through that handler.
											NotificationSettings.handler.post(new Runnable()
											{
												@Override
												public void run()
												{
													// After a cache hit the fresh image only refreshes
													// the cache and does not post the notification a
													// second time.
													if (shownFromCache[0])
														return;

													if (_bmp != null)
													{
														DebugLog.i(TAG, "BigPicturePush Bitmap success");

														NotificationCompat.BigPictureStyle bigPicture =
																new NotificationCompat.BigPictureStyle(builder);

														bigPicture.setBigContentTitle(title);
														if (is_html)
															applyHtmlText(bigPicture, msg);
														else
															bigPicture.setSummaryText(msg);

														bigPicture.bigPicture(_bmp);

														showNotification(bigPicture.build(), notificationId, context, intentClassName,
																notifListener, payload);
													}
													else
													{
														DebugLog.i(TAG, "BigPicturePush Bitmap failed");
														showNotification(builder.build(), notificationId, context, intentClassName,
																notifListener, payload);
													}
												}
											});
										}
									}.execute(NotificationSettings.executor);
								}
							});
							task.execute(NotificationSettings.executor);
						}
					}
					else
					{
						// 이미지를 로딩한다.
						Bitmap bitmap = loadBitmap(context, payload.img);

						if (bitmap != null)
						{
							NotificationCompat.BigPictureStyle bigPicture = new NotificationCompat.BigPictureStyle(builder);
							bigPicture.setBigContentTitle(payload.bigTitle);
							if (payload.is_html)
								applyHtmlText(bigPicture, payload.msg);
							else
								bigPicture.setSummaryText(payload.msg);

							bigPicture.bigPicture(bitmap);

							showNotification(bigPicture.build(), notificationId, context, intentClass, notifListener,
									payload);
						}
						else
						{
							showNotification(builder.build(), notificationId, context, intentClass, notifListener, payload);
						}
					}
				}
			}
		}
		while (false);
	}

}
