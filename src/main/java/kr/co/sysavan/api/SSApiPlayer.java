/*
 * Keeps one client per normalized realm for a player account web service. It builds form or query
 * requests, runs them as ApiHub HTTP tasks on an executor, and reports each outcome to a listener
 * the caller passes in. The static initialize call must run before any preference is read, because
 * getPrefs uses the application context it stores. Login and the register calls copy the keys and
 * name from the server reply into fields and into a per-realm SharedPreferences file; the getters
 * fall back to the stored values. Later requests read the in-memory key fields directly, while
 * logout and unregister clear stored state in different ways.
 */
package kr.co.sysavan.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;

import kr.co.sysavan.api.HttpRequestTask.ResponseHandler;
import kr.co.sysavan.sspatcher.DebugLog;
import kr.co.sysavan.sspatcher.DeviceIds;
import kr.co.sysavan.sspatcher.NamedThreadPool;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class SSApiPlayer {
	/**
	 * Both URL constants read the same system property, so when it is set they are equal. The
	 * constructor only uses SSSAPI_PLAYER_URL as the base URL, and setUrl can replace it per
	 * instance.
	 */
	public static final String SSSAPI_PLAYER_URL = System.getProperty("ssgame.server", "https://player.cleve.re");
	public static final String SSSAPI_PLAYER_TEST_URL = System.getProperty("ssgame.server", "https://player-test.cleve.re");
	private final static String TAG = "sssapi_player";
	/**
	 * Floor for the "player" version that initialize records through ApiHub; a lower stored
	 * version is raised to this value.
	 */
	private static final int MIN_PLAYER_VERSION = 1;
	/**
	 * Set once by initialize. getPrefs, HTTP task creation and the device id lookup all pass this
	 * context.
	 */
	private static Context appContext = null;
	/**
	 * Registry behind inst(): one instance per normalized realm, created on first request. This
	 * file only ever adds entries.
	 */
	private static ConcurrentHashMap<String, SSApiPlayer> instances = new ConcurrentHashMap<String, SSApiPlayer>();
	/**
	 * Held only in memory and shared by every realm. It starts null in each process and is set
	 * only after a successful playerRegisterToXiaomi reply.
	 */
	private static String xiaomiSessionId = null;
	


	/**
	 * Already trimmed and lower-cased by inst(). It names the preferences file and is sent as the
	 * realm form field.
	 */
	private final String realm;
	/**
	 * Null means not loaded yet, and the getters then read the stored preference. Request builders
	 * read this field and privateKey directly, so they stay null until login or a register call
	 * fills them.
	 */
	private String publicKey = null;
	private String privateKey = null;
	private String playerName = null;
	/**
	 * Set by playerGetInfo and playerSetInfo and cleared by logout; this value is never written to
	 * preferences.
	 */
	private String email = null;
	/**
	 * Each request formats its path onto this with a slash, so "host/" would produce
	 * "host//login/".
	 */
	private String baseUrl = null;
	/**
	 * Runs every HTTP task this instance creates; replaced through setExecutor.
	 */
	ThreadPoolExecutor executor;

	/**
	 * Each realm gets its own private preferences file, so two realms keep separate keys and
	 * device ids. An empty realm cannot reach here from inst(), which returns null for it.
	 */
	private SharedPreferences getPrefs() {
		if (TextUtils.isEmpty(this.realm)) {
			// developer bug
			throw new IllegalStateException("Developer bug");
		} else {
			final String PREF_ID = "SSApiPlayerPref_" + this.realm;
			return appContext.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE);
		}
	}

	/**
	 * getSharedPreferences returns a file rather than null, so def comes back only when the key is
	 * absent.
	 */
	private String getPref(String key, String def) {
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			return prefs.getString(key, def);
		} else {
			return def;
		}
	}

	/**
	 * Uses a fixed locale so the result does not depend on device language, e.g. " Game1 " and
	 * "game1" both become "game1" and share one instance; null passes through unchanged.
	 */
	private static String normalizeRealm(String realm) {
		return (realm == null) ? realm : realm.trim().toLowerCase(Locale.US);
	}

	/**
	 * Put into or remove from SharedPreference an Player related value for this realm
	 * <p>
	 * Do not use Editor<code>.commit()</code>!<br>
	 * Use Editor<code>.apply()</code> instead, applying changes in the background and atomically.
	 * </p>
	 * 
	 * @param key
	 *            - PREF key to put/remove
	 * @param value
	 *            - null for remove
	 */
	private void putPref(String key, String value) {
		// Writes nothing before initialize. apply() updates the in-memory preferences at once and
		// persists to disk asynchronously.
		if (appContext != null) {
			SharedPreferences prefs = getPrefs();
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putString(key, value);
					editor.apply();
				}
			}
		}
	}

	private void removePref(String key) {
		if (appContext != null) {
			SharedPreferences prefs = getPrefs();
			if (prefs != null) {
				// Like putPref, this does nothing before initialize; the contains check skips
				// creating an editor when the key is already absent.
				if (prefs.contains(key)) {
					SharedPreferences.Editor editor = prefs.edit();
					if (editor != null) {
						editor.remove(key);
						editor.apply();
					}
				}
			}
		}
	}

	/**
	 * Only the first call stores a context; later calls change nothing, even with another context.
	 * getApplicationContext() returns the process-wide context, so the static field does not hold
	 * a shorter-lived Activity.
	 */
	public static synchronized void initialize(Context appContext) {
		if (SSApiPlayer.appContext == null) {
			SSApiPlayer.appContext = appContext.getApplicationContext();
			ApiHub.initialize(SSApiPlayer.appContext);
			// Raises the stored player version to at least MIN_PLAYER_VERSION but never lowers a
			// higher one.
			if (ApiHub.getVersion("player") < MIN_PLAYER_VERSION) {
				ApiHub.saveVersion("player", MIN_PLAYER_VERSION);
			}

			
		}
	}


	/**
	 * Returns null for a null, empty or all-blank realm, so callers must check. The whole
	 * get-then-put runs under the class lock, so two threads asking for the same new realm receive
	 * one shared instance.
	 */
	public static synchronized SSApiPlayer inst(String realm) {
		realm = normalizeRealm(realm);
		if (TextUtils.isEmpty(realm)) {
			return null;
		}
		SSApiPlayer result = instances.get(realm);
		if (result == null) {
			result = new SSApiPlayer(realm);
			instances.put(realm, result);
		}
		return result;
	}


	/**
	 * Every instance starts on the production base URL. With ApiHub.config_UseSeperateThreadPool
	 * set, the realm gets its own NamedThreadPool labeled with TAG and realm; otherwise it shares
	 * ApiHub.executor.
	 */
	private SSApiPlayer(final String realm) {
		this.realm = realm;
		this.baseUrl = SSSAPI_PLAYER_URL;
		if (ApiHub.config_UseSeperateThreadPool) {
			setExecutor(new NamedThreadPool(TAG + "_" + realm));
		} else {
			setExecutor(ApiHub.executor);
		}
	}

	synchronized void setExecutor(ThreadPoolExecutor executor) {
		this.executor = executor;
	}

	/**
	 * isnew mirrors the reply's "new" flag; the stored-keys shortcut in the register calls reports
	 * success with isnew false.
	 */
	public interface RegisterListener {
		public void onSSSApiPlayerRegistered(boolean success, boolean isnew);
	}
	
	public interface ConnectKakaoPaymentListener{
		public void onSSSApiConnectkakaoSendPayment(boolean success);
	}

	public interface LoginListener {
		public void onSSSApiPlayerLoggedin(boolean success);
	}

	public interface UnRegisterListener {
		public void onSSSApiPlayerUnRegistered(boolean success);
	}

	/**
	 * The string argument is the tag passed to playerClearMeta, echoed back unchanged on both
	 * success and failure.
	 */
	public interface ClearMetaListener {
		public void onSSSApiPlayerClearMeta(boolean success,String connectiddid);
	}

	public interface GetInfoListener {
		public void onSSSApiPlayerGetInfo(boolean success, JsonValue jsonValue);
	}

	public interface SetInfoListener {
		public void onSSSApiPlayerSetInfo(boolean success, String error);
	}

	public interface GetMetaListener {
		public void onSSSApiPlayerGetMeta(boolean success, JsonValue getMetaValue);
	}

	/**
	 * The id is the reply's "_tag" on success ("" if absent) and the caller's tag on failure,
	 * where the value is null.
	 */
	public interface MetaByConnectIdListener {
		public void onSSSApiPlayerGetMetaByConnectId(boolean success, JsonValue getMetaValue, String id);
	}

	public interface SetMetaListener {
		public void onSSSApiPlayerSetMeta(boolean success);
	}
	
	/**
	 * On success the value is the reply object stored under getkey and the string is the reply's
	 * "_tag"; on failure they are null and the caller's tag.
	 */
	public interface SetMetaExtensionListener {
		public void onSSSApiPlayerSetMetaExtension(boolean success, JsonValue getMetaExtensionValue, String connectiddid);
	}


	
	/**
	 * Prefers the in-memory value and otherwise reads preferences, so it works after a restart
	 * before any register call. Falling through requires initialize to have run.
	 */
	public synchronized String getPlayerName() {
		return playerName == null ? getPref("SSAPI_PLAYER_INFO_NAME", null) : playerName;

	}
	public synchronized String getPrivateKey() {
		return privateKey == null ? getPref("SSAPI_PRIVATE_KEY", null) : privateKey;

	}
	public synchronized String getPublicKey() {
		return publicKey == null ? getPref("SSAPI_PUBLIC_KEY", null) : publicKey;

	}
	public synchronized String getRealm() {
		return realm;
	}


	/**
	 * Argument names differ from the form fields: dev_payload is sent as client_id, payment_type
	 * as platform and order_id as os. No player key is sent. Success requires a reply that parses
	 * as JSON with success true; parse errors fall through to false.
	 */
	public void connectKakaoSendPayment(String user_id, String dev_payload, String payment_type, String order_id, String money, String order_currency, String country_code, final ConnectKakaoPaymentListener listener) {
		String url = String.format("%s/connect/kakao/payment/", this.baseUrl);
		FormBody.Builder req = new FormBody.Builder();
		req.add("user_id", user_id);
		req.add("client_id", dev_payload);
		req.add("platform", payment_type);
		req.add("os", order_id);
		req.add("price", money);
		req.add("currency", order_currency);
		req.add("country_iso", country_code);
		ApiHub.createHttpRequestTask(appContext, url, req.build(), new ResponseHandler() {

			@Override
			public void handleResponse(boolean success, String data) {
				if (success && data != null) {
					try {
						JSONObject json = new JSONObject(data);
						if (json.optBoolean("success", false)) {
							listener.onSSSApiConnectkakaoSendPayment(true);
							return;
						}
					} catch (Exception e) {
					}
				}
				listener.onSSSApiConnectkakaoSendPayment(false);
			}
		}).execute(executor, new Long[]{});
	}

	/**
	 * Sends the in-memory privateKey, so login or a register call must have filled it first. Any
	 * non-null reply counts as success: unlike the other calls, the body is never parsed.
	 */
	public void playerClearMeta(String key, String tag, final ClearMetaListener listener) {
		String url = String.format("%s/clear_meta/", this.baseUrl);
		FormBody.Builder req = new FormBody.Builder();
		req.add("private_key", privateKey);
		req.add("key", key);
		// A null or blank tag is left out of the form but is still echoed to the listener.
		if (tag != null && tag.trim().length() > 0) {
			req.add("_tag", tag);
		}

		ApiHub.createHttpRequestTask(appContext, url, req.build(), new ResponseHandler() {

			@Override
			public void handleResponse(boolean success, String data) {
				if (success && data != null) {
					listener.onSSSApiPlayerClearMeta(true, tag);
				} else {
					listener.onSSSApiPlayerClearMeta(false, tag);
				}
			}
		}).execute(executor, new Long[]{});
	}

	/**
	 * Passes no form body and puts the in-memory public key into the query string as is.
	 */
	public void playerGetInfo(final GetInfoListener listener) {
		String url = String.format("%s/get_info?public_key=%s", this.baseUrl, this.publicKey);
		ApiHub.createHttpRequestTask(appContext, url, null, new ResponseHandler() {

			@Override
			public void handleResponse(boolean success, String data) {
				if (success && data != null) {
					try {
						JsonValue root = JsonValue.parse(data);
						JSONObject json = root.getJSONObject();
						// optString yields "" for a missing field, so a reply without name leaves
						// playerName empty rather than null, and getPlayerName then stops falling
						// back to preferences.
						playerName = json.optString("name");
						email = json.optString("email");
						listener.onSSSApiPlayerGetInfo(true, root);
						return;
					} catch (Exception e) {
						DebugLog.error(TAG, "", e);
					}
				}
				listener.onSSSApiPlayerGetInfo(false, null);
			}
		}).execute(executor, new Long[]{});
	}

	public void playerGetMeta(String key, final GetMetaListener listener) {
		// key is formatted into the query string without encoding, so characters such as & or
		// spaces change the URL.
		String url = String.format("%s/get_meta?public_key=%s&key=%s", this.baseUrl, this.publicKey, key);

		ApiHub.createHttpRequestTask(appContext, url, null, new ResponseHandler() {

			@Override
			public void handleResponse(boolean success, String data) {
				// A reply that JsonValue.parse rejects is logged and reported as failure with null
				// meta.
				if (success && data != null) {
					try {
						JsonValue meta = JsonValue.parse(data);
						listener.onSSSApiPlayerGetMeta(true, meta);
						return;
					} catch (Exception e) {
						DebugLog.error(TAG, "", e);
					}
				}
				listener.onSSSApiPlayerGetMeta(false, null);
			}
		}).execute(executor, new Long[]{});
	}

	/**
	 * Looks up meta by connect user id and client id; no player key is sent. The tag goes out as
	 * _tag only when it has non-blank text.
	 */
	public void playerGetMetaByFacebookId(String user_id, String client_id, String key, String tag, final MetaByConnectIdListener listener) {
		final String connectiddid = tag;
		String url = String.format("%s/connect/facebook/meta/", this.baseUrl);
		FormBody.Builder req = new FormBody.Builder();
		req.add("key", key);
		req.add("user_id", user_id);
		req.add("client_id", client_id);
		if (tag != null && tag.trim().length() > 0) {
			req.add("_tag", tag);
		}

		ApiHub.createHttpRequestTask(appContext, url, req.build(), new ResponseHandler() {
			@Override
			public void handleResponse(boolean success, String data) {
				if (success && data != null) {
					try {
						// The reply is parsed twice: as a JSONObject to read _tag, and as a
						// JsonValue handed to the listener.
						JSONObject json = new JSONObject(data);
						String tag = json.optString("_tag", "");
						JsonValue value = JsonValue.parse(data);
						listener.onSSSApiPlayerGetMetaByConnectId(true, value, tag);
						return;
					} catch (Exception e) {
						DebugLog.error(TAG, "", e);
					}
				}
				listener.onSSSApiPlayerGetMetaByConnectId(false, null, connectiddid);
			}

		}).execute(executor, new Long[]{});
	}

	/**
	 * Same flow as playerGetMetaByFacebookId, against the kakao connect meta path.
	 */
	public void playerGetMetaByKakaoId(String user_id, String client_id, String key, String tag, final MetaByConnectIdListener listener) {
		final String connectiddid = tag;
		String url = String.format("%s/connect/kakao/meta/", this.baseUrl);
		FormBody.Builder req = new FormBody.Builder();
		req.add("key", key);
		req.add("user_id", user_id);
		req.add("client_id", client_id);
		if (tag != null && tag.trim().length() > 0) {
			req.add("_tag", tag);
		}
		ApiHub.createHttpRequestTask(appContext, url, req.build(), new ResponseHandler() {
			@Override
			public void handleResponse(boolean success, String data) {
				if (success && data != null) {
					try {
						JSONObject json = new JSONObject(data);
						String tag = json.optString("_tag", "");
						JsonValue value = JsonValue.parse(data);
						listener.onSSSApiPlayerGetMetaByConnectId(true, value, tag);
						return;
					} catch (Exception e) {
						DebugLog.error(TAG, "", e);
					}
				}
				listener.onSSSApiPlayerGetMetaByConnectId(false, null, connectiddid);
			}

		}).execute(executor, new Long[]{});
	}

	/**
	 * Sends realm, credentials and device id. Failure is reported for an unparsable reply, and
	 * also for a reply whose success is false, after logging its message.
	 */
	public void playerLogin(String email, String password, final LoginListener listener) {
		String url = String.format("%s/login/", this.baseUrl);

		// The device id is created once per realm and stored, so later login, register and
		// unregister calls send the same value.
		String deviceId = getPref("SSAPI_DEVICE_ID", null);
		if (deviceId == null) {
			deviceId = DeviceIds.getSSUDID(appContext);
			putPref("SSAPI_DEVICE_ID", deviceId);
		}
		FormBody.Builder req = new FormBody.Builder();
		req.add("realm", realm);
		req.add("email", email);
		req.add("password", password);
		req.add("device_id", deviceId);

		ApiHub.createHttpRequestTask(appContext, url, req.build(), new ResponseHandler() {

			@Override
			public void handleResponse(boolean success, String data) {
					if (success && data != null) {
						try {
						JSONObject json = new JSONObject(data);
						if (json.optBoolean("success")) {
							publicKey = json.optString("public_key");
							privateKey = json.optString("private_key");
							String realm_check = json.optString("realm");
							// A realm mismatch is only logged; the returned keys are still kept
							// under this instance's realm.
							if (!SSApiPlayer.this.realm.equals(realm_check)) {
								Log.e(TAG, "Realm is different [" + SSApiPlayer.this.realm + "] != [" + realm_check + "]");
							}
							playerName = json.optString("name");

							// Persisting both keys lets the next playerRegister take its
							// stored-keys shortcut instead of contacting the server.
							putPref("SSAPI_PUBLIC_KEY", publicKey);
							putPref("SSAPI_PRIVATE_KEY", privateKey);
							putPref("SSAPI_REALM", SSApiPlayer.this.realm);
							putPref("SSAPI_PLAYER_INFO_NAME", playerName);

							listener.onSSSApiPlayerLoggedin(true);
							return;
						} else {
							DebugLog.error("SSAPI", json.optString("message"));
						}
					} catch (Exception e) {
					}
				}
				listener.onSSSApiPlayerLoggedin(false);
			}
		}).execute(executor, new Long[]{});
	}

	/**
	 * Purely local: no request is sent. It keeps SSAPI_DEVICE_ID, so a later register sends the
	 * same device id. The stored Xiaomi entries and the static session id are left in place.
	 */
	public synchronized void playerLogout() {
		removePref("SSAPI_PUBLIC_KEY");
		removePref("SSAPI_PRIVATE_KEY");
		removePref("SSAPI_REALM");
		removePref("SSAPI_PLAYER_INFO_NAME");
		removePref("SSAPI_KAKAO_USERID");
		removePref("SSAPI_FACEBOOK_USERID");
		publicKey = null;
		privateKey = null;
		playerName = null;
		email = null;
	}

	// -- player
	public void playerRegister(final RegisterListener listener) {
		// When both keys are stored, the listener is called synchronously on the caller's thread
		// and no request is made. Otherwise a device-only registration is sent, and the listener
		// runs from the HTTP task's response handler.
		String publicKey = getPref("SSAPI_PUBLIC_KEY", null);
		String privateKey = getPref("SSAPI_PRIVATE_KEY", null);
		if (publicKey != null && privateKey != null) {
			this.publicKey = publicKey;
			this.privateKey = privateKey;
			playerName = getPref("SSAPI_PLAYER_INFO_NAME", null);
			DebugLog.debug(TAG, "Already registered. Call listener with local data, user_id=" + playerName);
			listener.onSSSApiPlayerRegistered(true, false);
		} else {
			String deviceId = getPref("SSAPI_DEVICE_ID", null);
			if (deviceId == null) {
				deviceId = DeviceIds.getSSUDID(appContext);
				putPref("SSAPI_DEVICE_ID", deviceId);
			}

			String url = String.format("%s/register/", this.baseUrl);

			FormBody.Builder req = new FormBody.Builder();
			req.add("realm", realm);
			req.add("device_id", deviceId);

			ApiHub.createHttpRequestTask(appContext, url, req.build(), new ResponseHandler() {

				@Override
				public void handleResponse(boolean success, String data) {
					// Unlike login, the reply is not checked for a success flag. Any parsable JSON
					// is accepted, and missing keys become empty strings through optString.
					if (success && data != null) {
						boolean isnew = false;
						JSONObject json = null;
						try {
							json = new JSONObject(data);
							SSApiPlayer.this.publicKey = json.optString("public_key");
							SSApiPlayer.this.privateKey = json.optString("private_key");
							playerName = json.optString("name");
							String realm_check = json.optString("realm");
							if (!SSApiPlayer.this.realm.equals(realm_check)) {
								Log.e(TAG, "Realm is different [" + SSApiPlayer.this.realm + "] != [" + realm_check + "]");
							}
							isnew = json.optBoolean("new");
						} catch (JSONException e) {
							e.printStackTrace();
							json = null;
						}

						// json is null only when parsing failed, so keys are stored only for
						// parsable replies.
						if (json != null) {
							putPref("SSAPI_PUBLIC_KEY", SSApiPlayer.this.publicKey);
							putPref("SSAPI_PRIVATE_KEY", SSApiPlayer.this.privateKey);
							putPref("SSAPI_REALM", SSApiPlayer.this.realm);
							putPref("SSAPI_PLAYER_INFO_NAME", playerName);

							listener.onSSSApiPlayerRegistered(true, isnew);
							return;
						}
					}
					listener.onSSSApiPlayerRegistered(false, false);
				}
			}).execute(executor, new Long[]{});
		}
	}

	public synchronized void playerRegisterToFacebook(String userId, String userToken, String client_id, final RegisterListener listener) {
		// Cannot trigger for instances from inst(), which rejects empty realms.
		if (TextUtils.isEmpty(realm)) {
			throw new IllegalStateException("Realm is empty");
		}
		String publicKey = getPref("SSAPI_PUBLIC_KEY", null);
		String privateKey = getPref("SSAPI_PRIVATE_KEY", null);
		String facebook_userId = getPref("SSAPI_FACEBOOK_USERID", null);
		// The shortcut also needs a stored SSAPI_FACEBOOK_USERID but does not compare it with
		// userId, so a different userId still receives the stored keys.
		if (publicKey != null && privateKey != null&&facebook_userId!= null) {
			this.publicKey = publicKey;
			this.privateKey = privateKey;
			playerName = getPref("SSAPI_PLAYER_INFO_NAME", null);
			DebugLog.debug(TAG, "Already registered. Call listener with local data, user_id=" + playerName);
			listener.onSSSApiPlayerRegistered(true, false);

		} else {
			// The device id is created and stored here but is not part of this request's form.
			String deviceId = getPref("SSAPI_DEVICE_ID", null);
			if (deviceId == null) {
				deviceId = DeviceIds.getSSUDID(appContext);
				putPref("SSAPI_DEVICE_ID", deviceId);
			}
			DebugLog.debug(TAG, String.format("device id = %s", deviceId));

			String url = String.format("%s/connect/facebook/register/", this.baseUrl);

			FormBody.Builder req = new FormBody.Builder();
			req.add("realm", realm);
			req.add("user_id", userId);
			req.add("access_token", userToken);
			req.add("client_id", client_id);

			ApiHub.createHttpRequestTask(appContext, url, req.build(), new ResponseHandler() {

				@Override
				public void handleResponse(boolean success, String data) {
					if (success && data != null) {
						boolean isnew = false;
						JSONObject json = null;
						try {
							json = new JSONObject(data);
							SSApiPlayer.this.publicKey = json.optString("public_key");
							SSApiPlayer.this.privateKey = json.optString("private_key");
							playerName = json.optString("name");
							String realm_check = json.optString("realm");
							if (!SSApiPlayer.this.realm.equals(realm_check)) {
								Log.e(TAG, "Realm is different [" + SSApiPlayer.this.realm + "] != [" + realm_check + "]");
							}
							isnew = json.optBoolean("new");
						} catch (JSONException e) {
							e.printStackTrace();
							json = null;
						}

						if (json != null) {
							putPref("SSAPI_PUBLIC_KEY", SSApiPlayer.this.publicKey);
							putPref("SSAPI_PRIVATE_KEY", SSApiPlayer.this.privateKey);
							putPref("SSAPI_REALM", SSApiPlayer.this.realm);
							putPref("SSAPI_PLAYER_INFO_NAME", playerName);
							// Recording the connect user id is what enables the shortcut above on
							// the next call.
							putPref("SSAPI_FACEBOOK_USERID", userId);
							listener.onSSSApiPlayerRegistered(true, isnew);
							return;
						}
					}
					listener.onSSSApiPlayerRegistered(false, false);
				}
			}).execute(executor, new Long[]{});
		}
	}



	/**
	 * Same flow as playerRegisterToFacebook, against the kakao connect path with an added sdkver
	 * field. This method is not synchronized and has no empty-realm check.
	 */
	public void playerRegisterToKakao(String userId, String userToken, String client_id,String sdkver, final RegisterListener listener) {
		String publicKey = getPref("SSAPI_PUBLIC_KEY", null);
		String privateKey = getPref("SSAPI_PRIVATE_KEY", null);
		String kakao_userId = getPref("SSAPI_KAKAO_USERID", null);
		if (publicKey != null && privateKey != null&&kakao_userId!= null) {
			this.publicKey = publicKey;
			this.privateKey = privateKey;
			playerName = getPref("SSAPI_PLAYER_INFO_NAME", null);
			DebugLog.debug(TAG, "Already registered. Call listener with local data, user_id=" + playerName);
			listener.onSSSApiPlayerRegistered(true, false);
		} else {
			String deviceId = getPref("SSAPI_DEVICE_ID", null);
			if (deviceId == null) {
				deviceId = DeviceIds.getSSUDID(appContext);
				putPref("SSAPI_DEVICE_ID", deviceId);
			}

			String url = String.format("%s/connect/kakao/register/", this.baseUrl);
			FormBody.Builder req = new FormBody.Builder();
			req.add("realm", realm);
			req.add("user_id", userId);
			req.add("access_token", userToken);
			req.add("client_id", client_id);
			req.add("sdkver", sdkver);

			ApiHub.createHttpRequestTask(appContext, url, req.build(), new ResponseHandler() {

				@Override
				public void handleResponse(boolean success, String data) {
					if (success && data != null) {
						boolean isnew = false;
						JSONObject json = null;
						try {
							json = new JSONObject(data);
							SSApiPlayer.this.publicKey = json.optString("public_key");
							SSApiPlayer.this.privateKey = json.optString("private_key");
							playerName = json.optString("name");
							String realm_check = json.optString("realm");
							if (!SSApiPlayer.this.realm.equals(realm_check)) {
								Log.e(TAG, "Realm is different [" + SSApiPlayer.this.realm + "] != [" + realm_check + "]");
							}
							isnew = json.optBoolean("new");
						} catch (JSONException e) {
							e.printStackTrace();
							json = null;
						}

						if (json != null) {
							putPref("SSAPI_PUBLIC_KEY", SSApiPlayer.this.publicKey);
							putPref("SSAPI_PRIVATE_KEY", SSApiPlayer.this.privateKey);
							putPref("SSAPI_REALM", SSApiPlayer.this.realm);
							putPref("SSAPI_PLAYER_INFO_NAME", playerName);
							putPref("SSAPI_KAKAO_USERID", userId);
							listener.onSSSApiPlayerRegistered(true, isnew);
							return;
						}
					}
					listener.onSSSApiPlayerRegistered(false, false);
				}
			}).execute(executor, new Long[]{});
		}
	}

	public synchronized void playerRegisterToXiaomi(String appId, String userUid, String sessionId, final RegisterListener listener) {
		if (TextUtils.isEmpty(realm)) {
			throw new IllegalStateException("Realm is empty");
		}
		String publicKey = getPref("SSAPI_PUBLIC_KEY", null);
		String privateKey = getPref("SSAPI_PRIVATE_KEY", null);
		// The shortcut depends on the static xiaomiSessionId as well as stored keys. After a
		// restart the first call therefore always contacts the server, because the stored session
		// id is never read back.
		if (publicKey != null && privateKey != null && !TextUtils.isEmpty(xiaomiSessionId)) {
			this.publicKey = publicKey;
			this.privateKey = privateKey;
			playerName = getPref("SSAPI_PLAYER_INFO_NAME", null);
			DebugLog.debug(TAG, "Already registered. Call listener with local data, user_id=" + playerName);
			listener.onSSSApiPlayerRegistered(true, false);

		} else {
			String deviceId = getPref("SSAPI_DEVICE_ID", null);
			if (deviceId == null) {
				deviceId = DeviceIds.getSSUDID(appContext);
				putPref("SSAPI_DEVICE_ID", deviceId);
			}
			DebugLog.debug(TAG, String.format("device id = %s", deviceId));

			String url = String.format("%s/connect/xiaomi/register/", this.baseUrl);

			FormBody.Builder req = new FormBody.Builder();
			req.add("realm", realm);
			req.add("user_uid", userUid);
			req.add("session_string", sessionId);
			req.add("app_id", appId);

			ApiHub.createHttpRequestTask(appContext, url, req.build(), new ResponseHandler() {

				@Override
				public void handleResponse(boolean success, String data) {
					if (success && data != null) {
						boolean isnew = false;
						JSONObject json = null;
						try {
							json = new JSONObject(data);
							SSApiPlayer.this.publicKey = json.optString("public_key");
							SSApiPlayer.this.privateKey = json.optString("private_key");
							playerName = json.optString("name");
							String realm_check = json.optString("realm");
							if (!SSApiPlayer.this.realm.equals(realm_check)) {
								Log.e(TAG, "Realm is different [" + SSApiPlayer.this.realm + "] != [" + realm_check + "]");
							}
							isnew = json.optBoolean("new");
						} catch (JSONException e) {
							e.printStackTrace();
							json = null;
						}

						if (json != null) {
							putPref("SSAPI_PUBLIC_KEY", SSApiPlayer.this.publicKey);
							putPref("SSAPI_PRIVATE_KEY", SSApiPlayer.this.privateKey);
							putPref("SSAPI_REALM", SSApiPlayer.this.realm);
							putPref("SSAPI_PLAYER_INFO_NAME", playerName);
							putPref("SSAPI_XIAOMI_USERUID", userUid);
							putPref("SSAPI_XIAOMI_APPID", appId);
							putPref("SSAPI_XIAOMI_SESSIONID", sessionId);
	            // Being static, this lets the shortcut apply from now on to every realm that has
	            // stored keys.
	            xiaomiSessionId = sessionId;
							listener.onSSSApiPlayerRegistered(true, isnew);
							return;
						}
					}
					listener.onSSSApiPlayerRegistered(false, false);
				}
			}).execute(executor, new Long[]{});
		}
	}


	/**
	 * Only non-null arguments are sent, so a null argument is simply left out of the form. The
	 * private key comes from the in-memory field.
	 */
	public void playerSetInfo(final String name, final String email, final String password, final String old_password, final SetInfoListener listener) {
		String url = String.format("%s/set_info/", this.baseUrl);

		FormBody.Builder req = new FormBody.Builder();
		req.add("private_key", privateKey);

		if (name != null)
			req.add("name", name);
		if (email != null)
			req.add("email", email);
		if (password != null)
			req.add("password", password);
		if (old_password != null)
			req.add("old_password", old_password);

		ApiHub.createHttpRequestTask(appContext, url, req.build(), new ResponseHandler() {

			@Override
			public void handleResponse(boolean success, String data) {
				if (success && data != null) {
					try {
						JSONObject json = new JSONObject(data);
						// The new name is kept only in memory, so after a restart getPlayerName
						// returns the previously stored name.
						if (json.optBoolean("success", false)) {
							if (name != null)
								playerName = name;
							if (email != null)
								SSApiPlayer.this.email = email;
							listener.onSSSApiPlayerSetInfo(true, null);
							return;
						} else if (!json.isNull("message")) {
							listener.onSSSApiPlayerSetInfo(false, json.getString("message"));
							return;
						}
					} catch (Exception e) {
					}
				}
				listener.onSSSApiPlayerSetInfo(false, String.format("error"));
			}
		}).execute(executor, new Long[]{});
	}

	/**
	 * Serialization happens before any request. If getJsonString throws, or meta is null, the
	 * listener gets false synchronously on the caller's thread and nothing is sent.
	 */
	public void playerSetMeta(String key, JsonValue meta, final SetMetaListener listener) {
		String url = String.format("%s/set_meta/", this.baseUrl);

		FormBody.Builder req = new FormBody.Builder();

		try {
			String data = meta.getJsonString();
			req.add("value", data);
			req.add("private_key", privateKey);
			req.add("key", key);
		} catch (Exception e) {
			listener.onSSSApiPlayerSetMeta(false);
			return;
		}
		ApiHub.createHttpRequestTask(appContext, url, req.build(), new ResponseHandler() {
			@Override
			public void handleResponse(boolean success, String data) {
				try {
					if (success && data != null) {
						JSONObject json = new JSONObject(data);
						if (json.optBoolean("success", false)) {
							listener.onSSSApiPlayerSetMeta(true);
							return;
						}
					}
				} catch (Exception e) {
				}
				listener.onSSSApiPlayerSetMeta(false);
			}
		}).execute(executor, new Long[]{});
	}

	/**
	 * Posts to the same set_meta path with optional _tag and operator fields. For example, key
	 * "score" with a null getkey sends getkey "score", and the reply's "score" object is read
	 * back.
	 */
	public void playerSetMetaExtension(String key, JsonValue meta, final String tag, String getkey, String operator, SetMetaExtensionListener listener) {
		String url = String.format("%s/set_meta/", this.baseUrl);

		FormBody.Builder req = new FormBody.Builder();
		try {
			String data = meta.getJsonString();
			req.add("value", data);
			req.add("private_key", privateKey);
			req.add("key", key);
			if (tag != null && tag.trim().length() > 0) {
				req.add("_tag", tag);
			}
			if (getkey == null || getkey.trim().length() <= 0) {
				getkey = key;
			}
			if (operator != null && operator.trim().length() > 0) {
				req.add("operator", operator);
			}
			req.add("getkey", getkey);

		} catch (Exception e) {
			listener.onSSSApiPlayerSetMetaExtension(false, null, tag);
			return;
		}
		// getkey is reassigned above, so the anonymous handler needs this final copy.
		final String resultKey = getkey;
		ApiHub.createHttpRequestTask(appContext, url, req.build(), new ResponseHandler() {
			@Override
			public void handleResponse(boolean success, String data) {
				if (success && data != null) {
					try {
						JSONObject json = new JSONObject(data);
						if (json.optBoolean("success", false)) {
							String tag = json.optString("_tag", "");
							// getJSONObject throws when resultKey is missing or does not hold an
							// object; that is logged and reported as failure.
							JsonValue value = JsonValue.valueOf(json.getJSONObject(resultKey));
							listener.onSSSApiPlayerSetMetaExtension(true, value, tag);
							return;
						}
					} catch (Exception e) {
						DebugLog.error(TAG, "", e);
					}
				}
				listener.onSSSApiPlayerSetMetaExtension(false, null, tag);
			}
		}).execute(executor, new Long[]{});
	}

	/**
	 * Sends the in-memory private key together with the stored or newly created device id.
	 */
	public void playerUnRegister(final UnRegisterListener listener) {
		String url = String.format("%s/unregister/", this.baseUrl);

		String deviceId = getPref("SSAPI_DEVICE_ID", null);
		if (deviceId == null) {
			deviceId = DeviceIds.getSSUDID(appContext);
			putPref("SSAPI_DEVICE_ID", deviceId);
		}

		FormBody.Builder req = new FormBody.Builder();
		req.add("private_key", privateKey);
		req.add("device_id", deviceId);

		ApiHub.createHttpRequestTask(appContext, url, req.build(), new ResponseHandler() {
			@Override
			public void handleResponse(boolean success, String data) {
				// Only transport success is checked; the reply body is ignored. Writing null
				// removes each stored key, while the in-memory fields and the stored connect user
				// ids stay, so the getters still return the old values.
				if (success) {
					putPref("SSAPI_PUBLIC_KEY", null);
					putPref("SSAPI_PRIVATE_KEY", null);
					putPref("SSAPI_REALM", null);
					putPref("SSAPI_PLAYER_INFO_NAME", null);
					listener.onSSSApiPlayerUnRegistered(true);
				} else {
					listener.onSSSApiPlayerUnRegistered(false);
				}
			}
		}).execute(executor, new Long[]{});
	}


	/**
	 * Affects only requests built after the call, and only for this realm's instance.
	 */
	public void setUrl(String url) {
		this.baseUrl = url;
	}
	
	 
}
