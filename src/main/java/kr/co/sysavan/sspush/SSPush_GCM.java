/*
 * Implements the push service contract over GCM Instance ID tokens. initialize_sspush stores the
 * sender id and marks this class as the active service, then registers or unregisters according to
 * the push notification setting. Both paths get or delete the token on a background task, then
 * call registerToSSPushServer, which sends state to the push server only when the stored "dirty"
 * flag is set. The class also keeps a list of app handlers that the listener service consults
 * before showing its own notification. State is shared through PrefStore keys "sender_id",
 * "device_token", "dirty" and "register_cnt2".
 */
package kr.co.sysavan.sspush;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.iid.InstanceID;

import java.io.File;
import java.util.ArrayList;

import kr.co.sysavan.sspatcher.AsyncTaskBase;
import kr.co.sysavan.sspatcher.DebugLog;
import kr.co.sysavan.sspatcher.FileHelper2;

/**
 * GCM library
 *
 */
public class SSPush_GCM extends Activity implements PushServiceHandler {

	private static boolean isPlayServicesAvailable(Context context) {
		// The SDK check comes first, so Play Services is only queried on API 9 and above.
		return Build.VERSION.SDK_INT >= 9
				&& GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) ==
						ConnectionResult.SUCCESS;
	}

	/**
	 * Returns true as soon as one handler claims the message; later handlers are not called. With
	 * an empty list it returns false.
	 */
	static boolean dispatchToExternalHandlers(Context context, String from, Bundle data) {
		synchronized (externalHandlers) {
			boolean dispatched = false;
			for (MessageHandler h : externalHandlers) {
				dispatched = h.handleOnMessageReceived(context, from, data);
				if (dispatched) {
					break;
				}
			}
			return dispatched;
		}
	}

	/**
	 * Registers with GCM servers asynchronously for the given application.
	 */
	private void registerWithGcm(final Context context) {
		new AsyncTaskBase() {
			protected Void backgroundWork(Void... params) {
				try {
					synchronized (SSPush_GCM.class) {
						InstanceID gcm = InstanceID.getInstance(context.getApplicationContext());
						if (gcm == null) {
							return null;
						}

						// The token is requested with the stored sender_id, so initialize_sspush
						// must have stored it first.
						String regid =
								gcm.getToken(PrefStore.getString2(context, "sender_id"),
										"GCM", null);

						DebugLog.debug(logTag, "Device registered, registration ID=" + regid);

						// When the store reports the token as new, the state is marked dirty so
						// the server gets the new value.
						boolean di1 = PrefStore.putStringIfChanged(context, "device_token", regid);
						if (di1) {
							PrefStore.putBooleanIfChanged(context, "dirty", true);
						}

						// Runs even when the token is unchanged, because the call counter or an
						// earlier dirty flag may still require a send.
						registerToSSPushServer(context);

						// The change broadcast goes out only after the server update has been
						// attempted.
						if (di1) {
							LocalBroadcastManager.getInstance(context).sendBroadcast(
									new Intent(ACTION_BROADCAST_GCM_TOKEN_CHANGED));
						}
					}

				} catch (Exception e1) {
					// Failures are only logged; nothing retries the registration.
					Log.e(logTag, "", e1);
				}
				return null;
			}

			@Override
			protected Object doInBackground(Object[] params) {
				return backgroundWork((Void[]) params);
			}
		}.execute(NotificationSettings.TASK_EXECUTOR, new Void[0]);
	}

	/**
	 * Unregister from Google Cloud Messaging service
	 *
	 */
	private void unregisterWithGcm(final Context context) {
		new AsyncTaskBase() {

			protected Void backgroundWork(Void... params) {
				try {
					InstanceID gcm = InstanceID.getInstance(context.getApplicationContext());
					if (gcm == null) {
						return null;
					}

					// Uses the same sender id and "GCM" scope as getToken, so the token that
					// registration obtained is the one removed.
					gcm.deleteToken(
							PrefStore.getString2(context, "sender_id"), "GCM");
					Log.d(logTag, "Device unregistered");

					// The state is marked dirty so the server learns this device is no longer
					// registered; the token is cleared once the server has been told.
					PrefStore.putBooleanIfChanged(context, "dirty", true);

					registerToSSPushServer(context);
				} catch (Exception ex) {
					Log.e(logTag, "", ex);
				}
				return null;
			}

			@Override
			protected Object doInBackground(Object[] params) {
				return backgroundWork((Void[]) params);
			}
		}.execute(NotificationSettings.TASK_EXECUTOR, new Void[0]);
	}

	/**
	 * Reads the last token saved by registration.
	 */
	public static String getGCMDeviceToken(Context ctx) {
		return PrefStore.getString2(ctx, "device_token");
	}

	/**
	 * Handles GCM messages on the application side.
	 *
	 */
	public interface MessageHandler {
		/**
		 * handle push message on application side
		 * @param context
		 * @param from
		 * @param data
		 * @return return true if app handled message
		 */
		public boolean handleOnMessageReceived(Context context, String from, Bundle data);
	}

	/**
	 * register a callback object that handles onMessageReceived
	 * @param h handler to be added; null is ignored
	 */
	public static void registerExternalGCMMsgHandler(MessageHandler h) {
		synchronized (externalHandlers) {
			if (h != null) {
				// Handlers are consulted in the order added, and adding the same handler twice
				// stores it twice.
				externalHandlers.add(h);
			}
		}
	}

	@Override
	public void initialize_sspush(Context ctx, PushConfig config) {
		Context context = ctx.getApplicationContext();

		// The sentinel sender id is swapped for the built-in default before it is stored.
		if ("__default__sender__id__".equals(config.gcmSenderID)) {
			config.gcmSenderID = DEFAULT_SENDER_ID_SYSAVAN_GCM;
		}

		// These are stored before the Play Services check, so a later token refresh still finds
		// GCM set as the active service.
		NotificationSettings.setPushServiceClassName(context, SSPush_GCM.class.getName());
		PrefStore.putStringIfChanged(context, "sender_id", config.gcmSenderID);

		if (!isPlayServicesAvailable(context)) {
			DebugLog.error(logTag, "Google Play Service not available");
			return;
		}

		boolean push_noti = NotificationSettings.getPushNoti(context);
		if (push_noti) {
			registerPushService(context);
		} else {
			unregisterPushService(context);
		}
	}

	@Override
	public void registerPushService(Context context) {

		if (isPlayServicesAvailable(context)) {
			this.registerWithGcm(context);
		} else {
			Log.i(logTag, "No valid Google Play Services APK found.");
		}
	}

	@Override
	public void registerToSSPushServer(Context context) {

		// The default of -1 makes the first call 0. Calls then count 0, 1, 2, 3, 4, 5, and the
		// dirty flag is forced on counts 0 and 5, so every fifth call resends even when nothing
		// changed.
		int reg_cnt = PrefStore.getInt2(context, "register_cnt2", -1) + 1;
		PrefStore.putIntIfChanged(context, "register_cnt2", reg_cnt);
		if (reg_cnt % 5 == 0) {
			PrefStore.putBooleanIfChanged(context, "dirty", true);
		}

		if (DebugLog.DEBUG) {
			// Below API 23, storage permission is granted at install, so no runtime check is
			// needed.
			boolean permitted = Build.VERSION.SDK_INT < 23;

			if (Build.VERSION.SDK_INT >= 23) {
				permitted = context.checkSelfPermission(
						Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
						PackageManager.PERMISSION_GRANTED;
			}

			try {
				// debug builds: save the device token to a file for testing
				if (permitted) {
					File f = new File("/mnt/sdcard/devicetoken_gcm.test");
					String text = PrefStore.getString2(context, "device_token");
					boolean ok = FileHelper2.writeTextToFile(f, text);
					if (ok) {
						DebugLog.info(logTag, "DeviceToken save succ");
					} else {
						// Both failures are thrown only to reach the shared catch, which logs a
						// debug note and lets registration continue.
						throw new Exception("FileWrite failed");
					}
				} else {
					throw new Exception("Permission is not granted.");
				}
			} catch (Exception ex) {
				DebugLog.debug(logTag, "DeviceToken save fail for testing. Don't worry about this log.");
			}
		}

		boolean dirty = PrefStore.getBoolean2(context, "dirty", false);
		if (dirty) {
			// Sends only when dirty, using transport "gcm" and the "device_token" preference key.
			SubscribeTask.sendToSSPushServer(
					context, "gcm", "device_token");
		}
	}

	@Override
	public void unregisterPushService(Context context) {

		if (isPlayServicesAvailable(context)) {
			this.unregisterWithGcm(context);
		} else {
			Log.i(logTag, "No valid Google Play Services APK found.");
		}
	}

	/**
	 * Guarded by synchronizing on the list itself, both when adding and when dispatching.
	 */
	static final ArrayList<MessageHandler> externalHandlers = new ArrayList<MessageHandler>();

	public static final String DEFAULT_SENDER_ID_SYSAVAN_GCM = "YOUR_GCM_SENDER_ID";
	private static final String logTag = NotificationSettings.LOG_TAG+"_Google";
	private static final String transportName = "gcm";


	// intent action when gcm token changed
	public static final String ACTION_BROADCAST_GCM_TOKEN_CHANGED =
			"kr.co.sysavan.sspush.intent.TOKEN_CHANGED";

}
