/*
 * Sends this device's push registration to the server as a form POST. sendToSSPushServer reads the
 * stored token and app id, builds the form fields from PrefStore and NotificationSettings, and
 * schedules a SubscribeTask on NotificationSettings.handler 100 ms later. It first cancels any
 * task still waiting, so calls made close together reduce to the last one. The task posts through
 * the shared OkHttp client on NotificationSettings.executor and reports to its ResponseHandler.
 * setParam must be called before execution, because postParams does nothing while params is null.
 */
package kr.co.sysavan.sspush;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Set;

import kr.co.sysavan.sspatcher.AsyncTaskBase;
import kr.co.sysavan.sspatcher.DebugLog;
import kr.co.sysavan.sspatcher.HttpClientProvider;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

class SubscribeTask extends AsyncTaskBase {

  static final String TAG = NotificationSettings.TAG;
  /**
   * The server base comes from the "ssgame.server" system property, with the built-in default used
   * when that property is unset.
   */
  private static final String BASE_URL = System.getProperty("ssgame.server", "https://push.example");

  private HashMap<String, String> params = null;
  private String url = "";
  private ResponseHandler responseHandler = null;

  /**
   * Unset preference strings are sent as "" because getString2 never returns null. playerkey is
   * sent only when non-empty. Topics are comma-joined only when the set is non-empty, e.g.
   * {"news","sale"} becomes "news,sale" in the set's iteration order.
   */
  static HashMap<String, String> buildParams(
      Context context,
      String method,
      String deviceToken) {
    HashMap<String, String> params = new HashMap<String, String>();

    params.put("method", method);
    params.put("language", PrefStore.getString2(context, PrefStore.PREF_LANGUGAGE));
    params.put("country", PrefStore.getString2(context, PrefStore.PREF_COUNTRY));
    params.put("timezone", PrefStore.getString2(context, PrefStore.PREF_TIMEZONE));
    params.put("devicetoken", deviceToken);
    params.put("deviceuid", PrefStore.getString2(context, PrefStore.PREF_DEVICEUID));

    // 빈 값을 전달하지 않도록 한다.
    String playerKey = PrefStore.getString2(context, PrefStore.PREF_PLAYER_PUBLICKEY);
    if (!TextUtils.isEmpty(playerKey)) {
      params.put("playerkey", playerKey);
    }

    params.put("appversion", PrefStore.getString2(context, PrefStore.PREF_APPVERSION));
    params.put("devicename", PrefStore.getString2(context, PrefStore.PREF_DEVICENAME));
    params.put("devicemodel", PrefStore.getString2(context, PrefStore.PREF_DEVICEMODEL));
    params.put("deviceversion", PrefStore.getString2(context, PrefStore.PREF_DEVICEVERSION));

    // The status reflects the current push on/off setting at the moment the fields are built.
    if (NotificationSettings.getPushNoti(context)) {
      params.put("status", "active");
    } else {
      params.put("status", "uninstalled");
    }

    Set<String> topics = NotificationSettings.getTopicsAll(context);
    if (!topics.isEmpty()) {
      String topicsStr = TextUtils.join(",", topics);
      params.put("topics", topicsStr);
    }

    return params;
  }

  /**
   * Holds the last scheduled runnable so the next call can cancel it; it is only touched inside
   * the synchronized sendToSSPushServer and is null on the first call.
   */
  private static Runnable pendingTask = null;

  public static synchronized void sendToSSPushServer(
      final Context context, String method, final String tokenKey) {
    // tokenKey names the preference that holds the token; the same key is emptied after a
    // successful send while push is off.
    String deviceToken = PrefStore.getString2(context, tokenKey);
    String appid = PrefStore.getString2(context, PrefStore.PREF_APPID);
    if (TextUtils.isEmpty(appid)) {
      appid = PrefStore.getString2(context, PrefStore.PREF_DEPRECATED_OLD_APPNAME);
    }

    // Without both values, nothing is sent and the dirty flag is left as it was.
    if (!TextUtils.isEmpty(deviceToken) && !TextUtils.isEmpty(appid)) {

      HashMap<String, String> params = buildParams(context, method, deviceToken);
      String url_ = BASE_URL + "/" + appid + "/subscribe/";

      final SubscribeTask task = new SubscribeTask();
      task.setParam(url_, params, new SubscribeTask.ResponseHandler() {
        @Override
        public void handleResponse(boolean success, Response response) {
          if (success) {
            DebugLog.e(TAG, "sendToSSPushServer request success");
            // The dirty flag is cleared only after a successful response; a failed send leaves it
            // unchanged.
            PrefStore.putBooleanIfChanged(context, PrefStore.PREF_DIRTY, false);

            // 푸시가 꺼져 있으면 저장된 device token 을 비운다.
            if (!NotificationSettings.getPushNoti(context)) {
              PrefStore.putStringIfChanged(context, tokenKey, "");
            }

          } else {
            if (response != null) {
              DebugLog.e(TAG, "sendToSSPushServer request error: errorCode = " + response.code());
            }
          }
        }
      });
      // Removing the previous runnable before posting a new one means that, of several calls
      // within 100 ms, only the last task runs.
      NotificationSettings.handler.removeCallbacks(pendingTask);
      pendingTask = new Runnable() {
        @Override
        public void run() {
          task.execute(NotificationSettings.executor, new Long[0]);
        }
      };
      NotificationSettings.handler.postDelayed(pendingTask, 100);
    } else {
      DebugLog.e(TAG, "sendToSSPushServer : deviceToken or appid is empty");
    }
  }

  /**
   * The POST runs synchronously on the calling worker thread. Success means an HTTP status from
   * 200 to 299, as reported by isSuccessful. Any exception is logged and reported as (false,
   * null); an exception thrown from that second handler call is swallowed.
   */
  protected Long postParams(Long... unused) {
    if (params != null) {
      try {
        FormBody.Builder formBody = new FormBody.Builder();
        String urlString = url;
        for (String key : params.keySet()) {
          formBody.add(key, params.get(key));
        }
        OkHttpClient httpclient = HttpClientProvider.getSharedHttpClient();

        Request.Builder requestBuilder = new Request.Builder().url(urlString);
        requestBuilder.post(formBody.build());

        Response response = httpclient.newCall(requestBuilder.build()).execute();
        responseHandler.handleResponse(response.isSuccessful(), response);

      } catch (Exception e) {
        DebugLog.e(TAG, "", e);
        try {
          responseHandler.handleResponse(false, null);
        } catch (Exception ee) {
        }
      }
    }

    return null;
  }

  @Override
  protected Object doInBackground(Object[] params) {
    return postParams((Long []) params);
  }

  /**
   * response is null when the request failed with an exception rather than an HTTP status.
   */
  public interface ResponseHandler {
    public void handleResponse(boolean success, Response response);
  }

  /**
   * Must be called before the task executes, since postParams reads all three fields.
   */
  public void setParam(String url, HashMap<String, String> params,
                       ResponseHandler responseHandler) {
    this.params = params;
    this.url = url;
    this.responseHandler = responseHandler;
  }
}
