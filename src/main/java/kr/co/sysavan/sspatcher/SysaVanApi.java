/*
 * Wraps a game backend's HTTP API for an Android app. Each public call checks connectivity through
 * PatchManager, builds a URL and optional form fields, runs an HttpRequestTask on the executor
 * from ExecutorHolder, and reports the result to a caller-supplied listener. The player's public
 * key, private key, realm and name live in instance fields and are mirrored into one private
 * SharedPreferences file. Calls that embed those keys read whatever the fields hold at that
 * moment, so registration, login or setPlayer has to run before them. setApplication must also
 * come first: preferences, device-id lookups and the network check all use the stored Application.
 */
package kr.co.sysavan.sspatcher;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SysaVanApi {
    /**
     * Public key from the last registration, login or setPlayer. eventCheck, eventList,
     * playerGetInfo and playerGetMeta send it as public_key in the query string. It stays null
     * until one of those runs or playerRegister restores it from preferences, and getPublicKey
     * falls back to preferences while it is null.
     */
    private String publicKey = null;
    /**
     * Private key paired with publicKey. The meta, set_info, unregister and recommendEventApply
     * form posts send it as private_key, and eventApplyByEventId puts it in its query string.
     */
    private String privateKey = null;
    /**
     * Display name from the server's name field on register, login or playerGetInfo, or set
     * locally after a successful playerSetInfo. Only register and login persist it, under
     * SSAPI_PLAYER_INFO_NAME.
     */
    private String playerName = null;
    /**
     * Kept in memory only. playerGetInfo and playerSetInfo set it, setPlayer blanks it,
     * playerLogout nulls it, and nothing writes it to preferences.
     */
    private String playerEmail = null;
    /**
     * Realm returned by the server on register or login. eventList sends it as the realm query
     * parameter.
     */
    private String realm = null;

    /**
     * Source of the SharedPreferences file and of the context used for device ids. While it is
     * null, getPrefString returns its default, and setPrefString and clearPref do nothing.
     */
    private Application application = null;
    /**
     * Root of every request URL. Paths are appended after a slash, e.g. baseUrl followed by
     * /player/login/.
     */
    private String baseUrl = null;
    /**
     * Name of the single preferences file, opened in MODE_PRIVATE. It holds the cached keys,
     * realm, player name, device id and connected user ids.
     */
    static private String prefsName = "SSApiPreference";
    static private Handler mainHandler = new Handler();
    static private String logTag = "ssapi";
    static private SysaVanApi instance = null;

    /**
     * Creates the shared instance on first call. The public constructor still allows separate
     * instances, which keep their own fields but read and write the same preferences file.
     */
    static public SysaVanApi inst() {
        if( instance == null ) {
            instance = new SysaVanApi();
        }
        return instance;
    }

    /**
     * Takes the base URL from the ssgame.server system property and falls back to the HTTPS
     * default when the property is unset.
     */
    public SysaVanApi() {
        baseUrl = System.getProperty("ssgame.server", "https://api.service.example");
    }

    public void setApplication( Application app ) {
        application = app;
    }

    // 테스트 서버는 http
    public void setTestUrl(boolean b) {
        // The system property wins in both branches, so the flag only changes the scheme of the
        // fallback URL, and only when ssgame.server is not set.
        if( b ) {
            baseUrl = System.getProperty("ssgame.server", "http://api.service.example");
        } else {
            baseUrl = System.getProperty("ssgame.server", "https://api.service.example");
        }
    }

    /**
     * Internal callback from HttpRequestTask. success is true only for a 2xx response whose body
     * was read, and message then carries the body text; on any failure message is null.
     */
    public interface ResponseHandler {
        void handleResponse(boolean success, String message);
    }

    /**
     * A name/value pair that HttpRequestTask turns into one form-encoded entry of a POST body.
     */
    private interface NameValue {
        String getName();

        String getValue();
    }

    static private class NameValuePair2 implements NameValue {
        private String name;
        private String value;

        public NameValuePair2(String name, String value) {
            // A null or empty name is rejected with IllegalArgumentException. The value is stored
            // as given, null included.
            if( TextUtils.isEmpty(name) ) {
                throw new IllegalArgumentException("Name must not be null");
            } else {
                this.name = name;
                this.value = value;
            }
        }

        @Override
        public String getName() {
            return this.name;
        }

        @Override
        public String getValue() {
            return this.value;
        }
    }

    /**
     * Each caller creates a fresh task, calls setParam, then execute, so url, params and
     * responseHandler are in place before doInBackground runs.
     */
    class HttpRequestTask extends AsyncTaskBase {
        private List<NameValue> params = null;
        private String url = "";
        private ResponseHandler responseHandler = null;

        /**
         * Builds and runs the request synchronously on whichever thread runs doInBackground, then
         * reports to responseHandler. The returned Long is always null.
         */
        protected Long sendRequest(Long... args) {
            try {
                Request.Builder reqBuilderBuilder = new Request.Builder().url(url);
                // A null params list leaves OkHttp's default GET. Any non-null list, even an empty
                // one, turns the call into a form-encoded POST.
                if (params != null) {
                    FormBody.Builder formBodyBuilder = new FormBody.Builder();
                    for (NameValue nameValue : params) {
                        formBodyBuilder.add(nameValue.getName(), nameValue.getValue());
                    }
                    reqBuilderBuilder.post(formBodyBuilder.build());
                }
                // execute blocks this thread until a response arrives, or throws an IOException on
                // a connection failure.
                Response response = HttpClientProvider.getSharedHttpClient().newCall(reqBuilderBuilder.build()).execute();
                // Non-2xx statuses are turned into an IOException so they take the same failure
                // path as network errors. For example, a 404 logs 'Unexpected HTTP response: 404
                // ...' and reports false.
                if( response.isSuccessful() ) {
                    responseHandler.handleResponse(true, response.body().string() );
                } else {
                    throw new IOException("Unexpected HTTP response: " + response.code() + " " + response.message());
                }
            } catch( Exception e ) {
                // Every exception ends up here, including an invalid URL rejected by
                // Request.Builder.url. The message is logged and the handler gets (false, null);
                // an exception thrown by that failure callback is swallowed so the task still
                // returns.
                DebugLog.debug(logTag, String.format("httpRequest exception : %s", e.getMessage()));
                try {
                    responseHandler.handleResponse(false, null);
                } catch (Exception ee) {}
            }

            return null;
        }

        @Override
        protected Object doInBackground(Object[] args) {
            // AsyncTaskBase entry point that forwards the arguments to sendRequest. Every caller
            // in this class passes an empty Long array.
            return sendRequest((Long[]) args);
        }

        /**
         * Stores the target, the form fields (null for GET) and the callback by reference. Nothing
         * is copied, so the caller must not change the list after execute.
         */
        public void setParam( String url, List<NameValue> params, ResponseHandler handler ) {
            this.params = params;
            this.url = url;
            this.responseHandler = handler;
        }
    }

    /* ------------------------------------------------------- */

    public interface CounterDetailGetListener {
        void onSSApiCounterDetailGet(boolean success, String counter_id, Object result);
    }

    /**
     * Fetches one counter by id with a GET to /counter/<id>. The listener gets the raw body string
     * as result, or null on failure, and counter_id is echoed back in both cases.
     */
    public void counterDetailGet(final String counter_id, final CounterDetailGetListener listener) {
        // When offline, the listener runs synchronously on the caller's thread before this method
        // returns. Otherwise it runs later from the request task, so callers must handle both
        // timings; the same split applies to every request method below.
        if( !PatchManager.isNetworkAvailable( application ) ) {
            listener.onSSApiCounterDetailGet( false, counter_id, null);
        }
        else {
            String requestUrl = String.format("%s/counter/%s", baseUrl, counter_id);
            HttpRequestTask httpRequestTask = new HttpRequestTask();
            httpRequestTask.setParam(requestUrl, null, new ResponseHandler() {
                @Override
                public void handleResponse(boolean success, final String message) {
                    if (success && message != null) {
                        listener.onSSApiCounterDetailGet(true, counter_id, message);
                    } else {
                        listener.onSSApiCounterDetailGet(false, counter_id, null );
                    }
                }
            });
            // Runs on the executor from ExecutorHolder. The empty Long array is the argument list
            // for sendRequest.
            httpRequestTask.execute(ExecutorHolder.inst(), new Long[0]);
        }
    }

    /* ------------------------------------------------------- */

    public interface CounterDetailSetListener {
        void onSSApiCounterDetailSet(boolean success, String counter_id, Object result);
    }

    /**
     * Posts value, plus title and password when they are non-null, to the same /counter/<id> path
     * that counterDetailGet reads with GET. Success means a 2xx response with a body, and the body
     * is passed through unparsed.
     */
    public void counterDetailSet(final String counter_id, int value, final String title, final String password, final CounterDetailSetListener listener) {
        if( !PatchManager.isNetworkAvailable( application ) ) {
            listener.onSSApiCounterDetailSet( false, counter_id, null);
        }
        else {
            String requestUrl = String.format("%s/counter/%s", baseUrl, counter_id);
            List<NameValue> params = new ArrayList<NameValue>();
            // Locale.US keeps the digits ASCII, e.g. 1234 is sent as '1234' whatever the device
            // locale.
            params.add(new NameValuePair2("value", String.format(Locale.US, "%d", value)));
            if (title != null) {
                params.add(new NameValuePair2("title", title));
            }
            if (password != null) {
                params.add(new NameValuePair2("password", password));
            }

            HttpRequestTask httpRequestTask = new HttpRequestTask();
            httpRequestTask.setParam(requestUrl, params, new ResponseHandler() {
                @Override
                public void handleResponse(boolean success, final String message) {
                    if (success && message != null) {
                        listener.onSSApiCounterDetailSet(true, counter_id, message);
                    } else {
                        listener.onSSApiCounterDetailSet(false, counter_id, null);
                    }
                }
            });
            httpRequestTask.execute(ExecutorHolder.inst(), new Long[0]);
        }
    }

    /* ------------------------------------------------------- */

    public interface EventAppliedListener {
        /**
         * Shared by eventApplyByEventId and recommendEventApply. count is the server's count
         * field, and 0 on every failure.
         */
        void onSSApiEventApplied(boolean success, int count);
    }

    /**
     * Applies an event with a GET whose query carries the private key, the event id and the
     * time-zone offset. Success needs a 2xx JSON object whose success field is true; count
     * defaults to 0 if absent.
     */
    public void eventApplyByEventId(int event_id, final EventAppliedListener listener) {
        if( !PatchManager.isNetworkAvailable( application ) ) {
            listener.onSSApiEventApplied( false, 0 );
        }
        else {
            // getRawOffset is in milliseconds, so dividing by 1000 gives seconds. UTC+9 gives
            // 32400000 / 1000 = 32400, sent as '+32400'. The raw offset leaves out daylight
            // saving.
            int offsetInMinutes = (int) (TimeZone.getDefault().getRawOffset() / 1000);
            String tz_offset = String.format(Locale.US, "+%d", offsetInMinutes);

            String urlString = String.format(Locale.US, "%s/event/apply/?private_key=%s&event_id=%d&tz_offset=%s", baseUrl, privateKey, event_id, tz_offset);
            HttpRequestTask httpRequestTask = new HttpRequestTask();
            httpRequestTask.setParam(urlString, null, new ResponseHandler() {
                @Override
                public void handleResponse(boolean success, final String message) {
                    if( success && message != null ) {
                        try {
                            JSONObject dict = new JSONObject(message);
                            // A body that is not a JSON object throws into the empty catch and
                            // falls through to the failure callback below, the same as a false or
                            // missing success flag.
                            if (dict.optBoolean("success", false)) {
                                int count = dict.optInt("count");
                                listener.onSSApiEventApplied(true, count );
                                return;
                            }
                        } catch (Exception e) {
                        }
                    }
                    listener.onSSApiEventApplied( false, 0 );
                }
            });
            httpRequestTask.execute(ExecutorHolder.inst(), new Long[0]);
        }
    }

    public interface EventCheckListener
    {
        void onSSApiEventCheck(boolean success, int count);
    }

    /**
     * Checks one event by id with a GET that sends the public key in the query. Parsing and
     * failure handling match eventApplyByEventId, including the count default of 0.
     */
    public void eventCheck(int event_id, final EventCheckListener listener) {
        if( !PatchManager.isNetworkAvailable( application ) ) {
            listener.onSSApiEventCheck( false, 0 );
        }
        else {
            String urlString = String.format(Locale.US, "%s/event/check/%d/?public_key=%s", baseUrl, event_id, publicKey );
            HttpRequestTask httpRequestTask = new HttpRequestTask();
            httpRequestTask.setParam(urlString, null, new ResponseHandler() {
                @Override
                public void handleResponse(boolean success, final String message) {
                    if( success && message != null ) {
                        try {
                            JSONObject dict = new JSONObject(message);
                            if (dict.optBoolean("success", false)) {
                                int count = dict.optInt("count");
                                listener.onSSApiEventCheck(true, count);
                                return;
                            }
                        } catch (Exception e) {
                        }
                    }
                    listener.onSSApiEventCheck( false, 0 );
                }
            });
            httpRequestTask.execute(ExecutorHolder.inst(), new Long[0]);
        }
    }

    public interface EventListListener
    {
        void onSSApiEventList(boolean success, Object result);
    }

    /**
     * Lists events for the stored realm, with isAll sent as the text 'true' or 'false'. The
     * listener gets a filtered JSONArray rather than the raw body, so its result must be cast
     * accordingly.
     */
    public void eventList(boolean isAll, final EventListListener listener) {

        if( !PatchManager.isNetworkAvailable( application ) ) {
            listener.onSSApiEventList( false, null );
        }
        else {
            // Same seconds-based offset as eventApplyByEventId, e.g. '+32400' for UTC+9.
            int offsetInMinutes = (int) (TimeZone.getDefault().getRawOffset() / 1000);
            String tz_offset = String.format(Locale.US, "+%d", offsetInMinutes);

            String urlString = String.format("%s/event/?public_key=%s&realm=%s&tz_offset=%s&all=%s", baseUrl, publicKey, realm, tz_offset, String.valueOf(isAll));

            HttpRequestTask httpRequestTask = new HttpRequestTask();
            httpRequestTask.setParam(urlString, null, new ResponseHandler() {
                @Override
                public void handleResponse(boolean success, final String message) {
                    if( success && message != null ) {
                        try {
                            // The body must be a JSON array. An object body throws JSONException
                            // and the caller gets (false, null).
                            JSONArray eventArray = new JSONArray(message);
                            JSONArray filteredEventArray = new JSONArray();
                            if( eventArray != null ) {
                                JSONObject dict;
                                // Entries that are not JSON objects are skipped, because
                                // optJSONObject returns null for them.
                                for (int i = 0; i < eventArray.length(); i++) {
                                    dict = eventArray.optJSONObject(i);
                                    if( dict != null ) {
                                        // An event is kept if allow_multiple is true or
                                        // applied_count is 0. {allow_multiple:false,
                                        // applied_count:2} is dropped. {allow_multiple:false} with
                                        // no count is kept because applied_count defaults to 0.
                                        // {allow_multiple:true, applied_count:5} is kept.
                                        if( dict.optBoolean("allow_multiple", false) )
                                        {
                                            filteredEventArray.put(dict);
                                        }
                                        else {
                                            int count = dict.optInt("applied_count", 0);
                                            if(count == 0)
                                                filteredEventArray.put(dict);
                                        }
                                    }
                                }
                                // Success is reported even when every entry was filtered out,
                                // which gives an empty array.
                                listener.onSSApiEventList(true, filteredEventArray);
                                return;
                            }
                        } catch (Exception e) {
                        }
                    }

                    listener.onSSApiEventList( false, null );
                }
            });

            httpRequestTask.execute(ExecutorHolder.inst(), new Long[0]);
        }
    }

    /* ------------------------------------------------------- */

    public interface KakaoPaymentListener {
        void onSSApiConnectkakaoSendPayment(boolean success);
    }

    /**
     * Posts a purchase record with the given ids, price and codes as form fields to the payment
     * endpoint. Only a 2xx JSON object whose success field is true counts as success.
     */
    public void connectKakaoSendPayment(String user_id, String access_token, String tx_id, String product_id, String price, String currency_code, String country_code, final KakaoPaymentListener listener) {
        if( !PatchManager.isNetworkAvailable( application ) ) {
            listener.onSSApiConnectkakaoSendPayment(false);
        }
        else {
            String requestUrl;
            List<NameValue> params;
            try {
                requestUrl = String.format("%s/player/connect/kakao/payment/", baseUrl);
                params = new ArrayList<NameValue>();
                params.add(new NameValuePair2("user_id", user_id));
                params.add(new NameValuePair2("client_id", access_token));
                params.add(new NameValuePair2("platform", tx_id));
                params.add(new NameValuePair2("os", product_id));
                params.add(new NameValuePair2("price", price));
                params.add(new NameValuePair2("currency", currency_code));
                params.add(new NameValuePair2("country_iso", country_code));
            } catch (Exception e) {
                listener.onSSApiConnectkakaoSendPayment(false);
                return;
            }

            HttpRequestTask httpRequestTask = new HttpRequestTask();
            httpRequestTask.setParam(requestUrl, params, new ResponseHandler() {
                @Override
                public void handleResponse(boolean success, final String message) {
                    try {
                        // The JSON parse happens inside the condition, so a non-JSON body throws
                        // into the catch and is reported as failure, the same as success:false.
                        if( success && message != null && new JSONObject(message).optBoolean("success", false) ) {
                            listener.onSSApiConnectkakaoSendPayment( true );
                            return;
                        }
                    } catch( Exception e ) {
                    }
                    listener.onSSApiConnectkakaoSendPayment( false );
                }
            });
            httpRequestTask.execute(ExecutorHolder.inst(), new Long[0]);
        }
    }

    /* ------------------------------------------------------- */

    public interface PlayerClearMetaListener {
        void onSSApiPlayerClearMeta(boolean success, String _tag);
    }

    /**
     * Posts the private key and a meta key to /player/clear_meta/. The caller's _tag is echoed
     * back unchanged in every outcome.
     */
    public void playerClearMeta(final String key, final String _tag, final PlayerClearMetaListener listener) {
        if( !PatchManager.isNetworkAvailable( application ) ) {
            listener.onSSApiPlayerClearMeta(false, _tag);
        }
        else {
            List<NameValue> params = new ArrayList<NameValue>();
            params.add( new NameValuePair2("private_key", privateKey) );
            params.add( new NameValuePair2("key", key) );
            // Blank or whitespace-only tags are not sent: '  ' is omitted, while ' a ' is sent
            // untrimmed.
            if(_tag != null && _tag.trim().length() > 0) {
                params.add( new NameValuePair2("_tag", _tag) );
            }
            
            String requestUrl = String.format("%s/player/clear_meta/", baseUrl);
            HttpRequestTask httpRequestTask = new HttpRequestTask();
            httpRequestTask.setParam( requestUrl, params, new ResponseHandler() {
                @Override
                public void handleResponse(boolean success, final String message) {
                    // The body is not parsed here, unlike the set_meta calls. Any 2xx response
                    // with a body counts as success, even one that reports success:false.
                    if( success && message != null ) {
                        listener.onSSApiPlayerClearMeta(true, _tag);
                    } else {
                        listener.onSSApiPlayerClearMeta(false, _tag);
                    }
                }
            });
            httpRequestTask.execute(ExecutorHolder.inst(), new Long[0]);
        }
    }

    /* ------------------------------------------------------- */

    public interface PlayerGetInfoListener {
        void onSSApiPlayerGetInfo(boolean success, Object result);
    }

    /**
     * Loads the player's profile using the public key, caches name and email in memory, and hands
     * the raw body string to the listener.
     */
    public void playerGetInfo(final PlayerGetInfoListener listener) {
        if( !PatchManager.isNetworkAvailable( application ) ) {
            listener.onSSApiPlayerGetInfo( false, null );
        }
        else {
            String urlString = String.format("%s/player/get_info?public_key=%s", baseUrl, publicKey);
            HttpRequestTask httpRequestTask = new HttpRequestTask();
            httpRequestTask.setParam(urlString, null, new ResponseHandler() {
                @Override
                public void handleResponse(boolean success, final String message) {
                    if (success && message != null) {
                        try {
                            JSONObject dict = new JSONObject(message);
                            // optString returns '' for a missing key, so a response without name
                            // overwrites playerName with '' instead of leaving it as it was.
                            // Neither value is written to preferences.
                            playerName = dict.optString("name");
                            playerEmail = dict.optString("email");
                            listener.onSSApiPlayerGetInfo(true, message);
                            return;
                        } catch (Exception e) {
                        }
                    }

                    listener.onSSApiPlayerGetInfo(false, null);
                }
            });
            httpRequestTask.execute(ExecutorHolder.inst(), new Long[0]);
        }
    }

    /* ------------------------------------------------------- */

    public interface PlayerGetMetaListener {
        void onSSApiPlayerGetMeta(boolean success, Object result);
    }

    /**
     * GETs one meta entry for key, with the public key in the query. The raw body string is passed
     * through unparsed, or null on failure.
     */
    public void playerGetMeta(final String key, final PlayerGetMetaListener listener) {
        if( !PatchManager.isNetworkAvailable( application ) ) {
            listener.onSSApiPlayerGetMeta( false, null );
        }
        else {
            String urlString = String.format("%s/player/get_meta?public_key=%s&key=%s", baseUrl, publicKey, key);
            HttpRequestTask httpRequestTask = new HttpRequestTask();
            httpRequestTask.setParam(urlString, null, new ResponseHandler() {
                @Override
                public void handleResponse(boolean success, final String message) {
                    if( success && message != null ) {
                        listener.onSSApiPlayerGetMeta(true, message);
                    } else {
                        listener.onSSApiPlayerGetMeta(false, null);
                    }
                }
            });
            httpRequestTask.execute(ExecutorHolder.inst(), new Long[0]);
        }
    }

    /* ------------------------------------------------------- */

    public interface MetaByConnectIdListener {
        void onSSApiPlayerGetMetaByConnectId(boolean success, Object result, String _tag);
    }

    /**
     * Reads a meta entry with a POST identified by the connected account's user id and token
     * instead of the stored keys. On success the listener gets the JSON object re-serialized as a
     * string, plus the _tag from the response.
     */
    public void playerGetMetaByKakaoId(String user_id, String user_token, String key, final String _tag, final MetaByConnectIdListener listener) {
        if( !PatchManager.isNetworkAvailable( application ) ) {
            listener.onSSApiPlayerGetMetaByConnectId(false, null, _tag);
        }
        else {
            String requestUrl;
            List<NameValue> params;
            try {
                requestUrl = String.format("%s/player/connect/kakao/meta/", baseUrl);
                params = new ArrayList<NameValue>();
                params.add(new NameValuePair2("key", key));
                params.add(new NameValuePair2("user_id", user_id));
                params.add(new NameValuePair2("client_id", user_token));
                if (_tag != null && _tag.trim().length() > 0) {
                    params.add(new NameValuePair2("_tag", _tag));
                }
            } catch (Exception e) {
                listener.onSSApiPlayerGetMetaByConnectId(false, null, _tag);
                return;
            }

            HttpRequestTask httpRequestTask = new HttpRequestTask();
            httpRequestTask.setParam(requestUrl, params, new ResponseHandler() {
                @Override
                public void handleResponse(boolean success, final String message) {
                    if (success && message != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(message);
                            // On success the tag comes from the response and defaults to '' if
                            // absent. On failure the caller's own _tag is returned instead.
                            String resultTag = jsonObject.optString("_tag", "");
                            listener.onSSApiPlayerGetMetaByConnectId(true, jsonObject.toString(), resultTag);
                            return;
                        } catch( Exception e ) {
                        }
                    }
                    listener.onSSApiPlayerGetMetaByConnectId(false, null, _tag);
                }
            });
            httpRequestTask.execute( ExecutorHolder.inst(), new Long[0]);
        }
    }

    /**
     * Same request shape, parsing and tag handling as playerGetMetaByKakaoId, with only the
     * connect path segment different, so a change to one usually has to be mirrored in the other.
     */
    public void playerGetMetaByFacebookId(String user_id, String user_token, String key, final String _tag, final MetaByConnectIdListener listener) {
        if( !PatchManager.isNetworkAvailable( application ) ) {
            listener.onSSApiPlayerGetMetaByConnectId(false, null, _tag);
        }
        else {
            String requestUrl;
            List<NameValue> params;
            try {
                requestUrl = String.format("%s/player/connect/facebook/meta/", baseUrl);
                params = new ArrayList<NameValue>();
                params.add(new NameValuePair2("key", key));
                params.add(new NameValuePair2("user_id", user_id));
                params.add(new NameValuePair2("client_id", user_token));
                if (_tag != null && _tag.trim().length() > 0) {
                    params.add(new NameValuePair2("_tag", _tag));
                }
            } catch (Exception e) {
                listener.onSSApiPlayerGetMetaByConnectId(false, null, _tag);
                return;
            }

            HttpRequestTask httpRequestTask = new HttpRequestTask();
            httpRequestTask.setParam(requestUrl, params, new ResponseHandler() {
                @Override
                public void handleResponse(boolean success, final String message) {
                    if (success && message != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(message);
                            String resultTag = jsonObject.optString("_tag", "");
                            listener.onSSApiPlayerGetMetaByConnectId(true, jsonObject.toString(), resultTag);
                            return;
                        } catch( Exception e ) {
                        }
                    }
                    listener.onSSApiPlayerGetMetaByConnectId(false, null, _tag);
                }
            });
            httpRequestTask.execute( ExecutorHolder.inst(), new Long[0]);
        }
    }

    /* ------------------------------------------------------- */

    public interface PlayerLoginListener
    {
        void onSSApiPlayerLoggedin(boolean success);
    }

    /**
     * Logs in with email and password for a realm and also sends the stored device id. On success
     * the returned keys, realm and name replace the current ones, both in memory and in
     * preferences.
     */
    public void playerLogin(final String realm, final String player_email, final String player_password, final PlayerLoginListener listener)
    {
        if( !PatchManager.isNetworkAvailable( application ) ) {
            listener.onSSApiPlayerLoggedin( false );
        }
        else {
            // Reuses the device id saved under SSAPI_DEVICE_ID and generates and saves one only
            // when none is stored, so every later call that sends device_id sends the same value.
            String ssudid = getPrefString("SSAPI_DEVICE_ID", null);
            if (ssudid == null) {
                ssudid = DeviceIds.getSSUDID(application.getApplicationContext());
                setPrefString("SSAPI_DEVICE_ID", ssudid);
            }

            String requestUrl;
            List<NameValue> params;
            try {
                requestUrl = String.format("%s/player/login/", baseUrl);
                params = new ArrayList<NameValue>();
                params.add(new NameValuePair2("realm", realm));
                params.add(new NameValuePair2("email", player_email));
                params.add(new NameValuePair2("password", player_password));
                params.add(new NameValuePair2("device_id", ssudid));
            } catch (Exception e) {
                listener.onSSApiPlayerLoggedin( false );
                return;
            }

            HttpRequestTask httpRequestTask = new HttpRequestTask();
            httpRequestTask.setParam(requestUrl, params, new ResponseHandler() {
                @Override
                public void handleResponse(boolean success, final String message) {
                    try {
                        if( success && message != null ) {
                            JSONObject resMsg = new JSONObject(message);
                            // optBoolean without a default treats a missing success field as
                            // false. In that case the server's message is logged and the listener
                            // gets false.
                            if( resMsg.optBoolean("success") ) {
                                // optString gives '' for a missing key, so a success response
                                // without a key stores '' rather than null. getPublicKey and
                                // getPrivateKey then return '' instead of falling back to
                                // preferences.
                                publicKey = resMsg.optString("public_key");
                                privateKey = resMsg.optString("private_key");
                                // The realm parameter shadows the field, so the qualified form is
                                // needed to store the server's realm rather than the argument.
                                SysaVanApi.this.realm = resMsg.optString("realm");
                                playerName = resMsg.optString("name");
                                // Persisting these lets playerRegister's cached path and the
                                // getters find them after a restart.
                                setPrefString("SSAPI_PUBLIC_KEY", publicKey);
                                setPrefString("SSAPI_PRIVATE_KEY", privateKey);
                                setPrefString("SSAPI_REALM", SysaVanApi.this.realm);
                                setPrefString("SSAPI_PLAYER_INFO_NAME", playerName);

                                listener.onSSApiPlayerLoggedin( true );
                                return;
                            }
                            else
                                DebugLog.error("SSAPI", resMsg.optString("message"));
                        }
                    } catch (Exception e) {
                    }
                    listener.onSSApiPlayerLoggedin( false );
                }
            });
            httpRequestTask.execute( ExecutorHolder.inst(), new Long[0]);
        }
    }

    /**
     * Clears the in-memory identity plus the stored keys, realm, name and both connected user ids,
     * without sending any request. SSAPI_DEVICE_ID survives, so a later login or register sends
     * the same device id.
     */
    public void playerLogout() {
        publicKey = null;
        privateKey = null;
        playerName = null;
        playerEmail = null;
        realm = null;
        clearPref("SSAPI_PUBLIC_KEY");
        clearPref("SSAPI_PRIVATE_KEY");
        clearPref("SSAPI_REALM");
        clearPref("SSAPI_PLAYER_INFO_NAME");
        clearPref("SSAPI_KAKAO_USERID");
        clearPref("SSAPI_FACEBOOK_USERID");
    }

    /* ------------------------------------------------------- */

    public interface PlayerRegisteredListener {
        void onSSApiPlayerRegistered(boolean success, boolean is_new);
    }

    /**
     * Registers this device for a realm, or restores an earlier registration from preferences
     * without any network call. is_new is the server's new flag, and false on the cached path.
     */
    public void playerRegister(String realm, final PlayerRegisteredListener listener) {
        // 기존에 playerRegister 가 success=true 된게 있으면 그 데이터를 사용한다.
        String publicKey = getPrefString("SSAPI_PUBLIC_KEY", null);
        String privateKey = getPrefString("SSAPI_PRIVATE_KEY", null);
        String player_realm = getPrefString("SSAPI_REALM", null);
        // The cache is used only when the public key, private key and realm are all stored. The
        // realm argument is not consulted on this path.
        if( publicKey != null && privateKey != null && player_realm != null ) {
            this.publicKey = publicKey;
            this.privateKey = privateKey;
            this.realm = player_realm;
            this.playerName = getPrefString("SSAPI_PLAYER_INFO_NAME", null);
            DebugLog.debug(logTag, "Already registered. Call listener with local data, user_id=" + playerName );
            // Reported as success with is_new false, synchronously on the caller's thread.
            listener.onSSApiPlayerRegistered(true, false);
            return;
        }

        // 그렇지 않으면 네트워크에서 새롭게 가져온다.
        if( !PatchManager.isNetworkAvailable( application ) ) {
            listener.onSSApiPlayerRegistered( false, false );
        }
        else {
            // Same lazily created device id as playerLogin. It is the only identity sent besides
            // the realm.
            String ssudid = getPrefString("SSAPI_DEVICE_ID", null);
            if (ssudid == null) {
                ssudid = DeviceIds.getSSUDID(application.getApplicationContext());
                setPrefString("SSAPI_DEVICE_ID", ssudid);
            }

            String requestUrl = "";
            List<NameValue> params = null;
            try
            {
                requestUrl = String.format("%s/player/register/", baseUrl);
                params = new ArrayList<NameValue>();
                params.add( new NameValuePair2("realm",realm ));
                params.add( new NameValuePair2("device_id",ssudid ));
            } catch (Exception e) {
            }

            HttpRequestTask httpRequestTask = new HttpRequestTask();
            httpRequestTask.setParam(requestUrl, params, new ResponseHandler()
            {
                @Override
                public void handleResponse(boolean success, final String message) {
                    // Any 2xx body that parses as a JSON object counts as success; there is no
                    // success-flag check. Missing keys become empty strings through optString.
                    JSONObject resMsg = null;
                    boolean isNew = false;
                    try
                    {
                        if( success && message != null )
                        {
                            resMsg = new JSONObject(message);
                            SysaVanApi.this.publicKey = resMsg.optString("public_key");
                            SysaVanApi.this.privateKey = resMsg.optString("private_key");
                            playerName = resMsg.optString("name");
                            SysaVanApi.this.realm = resMsg.optString("realm");
                            isNew = resMsg.optBoolean("new");
                        }
                    } catch( JSONException e ) {
                        resMsg = null;
                        e.printStackTrace();
                    }

                    // resMsg stays null when the request failed or parsing threw, so this one
                    // check decides both whether values are persisted and which callback runs.
                    if( resMsg != null ) {
                        setPrefString("SSAPI_PUBLIC_KEY", SysaVanApi.this.publicKey);
                        setPrefString("SSAPI_PRIVATE_KEY", SysaVanApi.this.privateKey);
                        setPrefString("SSAPI_REALM", SysaVanApi.this.realm);
                        setPrefString("SSAPI_PLAYER_INFO_NAME", playerName);
                        listener.onSSApiPlayerRegistered(true, isNew);
                    } else {
                        listener.onSSApiPlayerRegistered(false, false);
                    }
                }
            });
            httpRequestTask.execute( ExecutorHolder.inst(), new Long[0]);
        }
    }

    /**
     * Registers through a connected account. It works like playerRegister but posts the account's
     * user id and tokens, and remembers the user id so that later calls can take the cached path.
     */
    public void playerRegisterToFacebook(final String realm, String user_id, String access_token, String user_token, final PlayerRegisteredListener listener) {
        // 기존에 playerRegister 가 success=true 된게 있으면 그 데이터를 사용한다.
        String publicKey = getPrefString("SSAPI_PUBLIC_KEY", null);
        String privateKey = getPrefString("SSAPI_PRIVATE_KEY", null);
        String player_realm = getPrefString("SSAPI_REALM", null);
        String user_id2 = getPrefString("SSAPI_FACEBOOK_USERID", null);

        // The cached path also needs SSAPI_FACEBOOK_USERID, which only a successful run of this
        // method writes. That key is checked for presence only and is not compared with user_id.
        if( publicKey != null && privateKey != null && player_realm != null && user_id2 != null ) {
            this.publicKey = publicKey;
            this.privateKey = privateKey;
            this.realm = player_realm;
            this.playerName = getPrefString("SSAPI_PLAYER_INFO_NAME", null);
            DebugLog.debug(logTag, "Already registered. Call listener with local data, user_id=" + playerName );
            listener.onSSApiPlayerRegistered(true, false);
            return;
        }

        // 그렇지 않으면 네트워크에서 새롭게 가져온다.
        if( !PatchManager.isNetworkAvailable( application ) ) {
            DebugLog.debug(logTag, "network is not activated." );
            listener.onSSApiPlayerRegistered( false, false );
        }
        else {
            // The device id is created and logged here but is not one of the form fields sent
            // below.
            String ssudid = getPrefString("SSAPI_DEVICE_ID", null);
            if (ssudid == null) {
                ssudid = DeviceIds.getSSUDID(application.getApplicationContext());
                setPrefString("SSAPI_DEVICE_ID", ssudid);
            }
            DebugLog.debug(logTag, String.format("device id = %s", ssudid));

            String requestUrl = "";
            List<NameValue> params = null;
            try
            {
                requestUrl = String.format("%s/player/connect/facebook/register/", baseUrl);
                params = new ArrayList<NameValue>();
                params.add( new NameValuePair2("realm",realm ));
                params.add( new NameValuePair2("user_id", user_id ));
                params.add( new NameValuePair2("access_token", access_token ));
                params.add( new NameValuePair2("client_id", user_token ));
            } catch (Exception e) {
            }

            HttpRequestTask httpRequestTask = new HttpRequestTask();
            httpRequestTask.setParam(requestUrl, params, new ResponseHandler()
            {
                @Override
                public void handleResponse(boolean success, final String message) {
                    JSONObject resMsg = null;
                    boolean isNew = false;
                    try
                    {
                        if( success && message != null )
                        {
                            resMsg = new JSONObject(message);
                            SysaVanApi.this.publicKey = resMsg.optString("public_key");
                            SysaVanApi.this.privateKey = resMsg.optString("private_key");
                            playerName = resMsg.optString("name");
                            SysaVanApi.this.realm = resMsg.optString("realm");
                            isNew = resMsg.optBoolean("new");
                        }
                    } catch( JSONException e ) {
                        resMsg = null;
                        e.printStackTrace();
                    }

                    if( resMsg != null ) {
                        setPrefString("SSAPI_PUBLIC_KEY", SysaVanApi.this.publicKey);
                        setPrefString("SSAPI_PRIVATE_KEY", SysaVanApi.this.privateKey);
                        setPrefString("SSAPI_REALM", SysaVanApi.this.realm);
                        setPrefString("SSAPI_PLAYER_INFO_NAME", playerName);
                        // Storing user_id with the keys makes the next call take the cached branch
                        // above, until playerLogout removes it.
                        setPrefString("SSAPI_FACEBOOK_USERID", user_id);
                        listener.onSSApiPlayerRegistered(true, isNew);
                    } else {
                        listener.onSSApiPlayerRegistered(false, false);
                    }
                }
            });
            httpRequestTask.execute( ExecutorHolder.inst(), new Long[0]);
        }
    }

    /**
     * Same flow as playerRegisterToFacebook, keyed on SSAPI_KAKAO_USERID, with sdkver sent as an
     * extra form field.
     */
    public void playerRegisterToKakao(final String realm, String user_id, String access_token, String user_token, String sdkver, final PlayerRegisteredListener listener) {
        // 기존에 playerRegister 가 success=true 된게 있으면 그 데이터를 사용한다.
        String publicKey = getPrefString("SSAPI_PUBLIC_KEY", null);
        String privateKey = getPrefString("SSAPI_PRIVATE_KEY", null);
        String player_realm = getPrefString("SSAPI_REALM", null);
        String user_id2 = getPrefString("SSAPI_KAKAO_USERID", null);

        if( publicKey != null && privateKey != null && player_realm != null && user_id2 != null ) {
            this.publicKey = publicKey;
            this.privateKey = privateKey;
            this.realm = player_realm;
            this.playerName = getPrefString("SSAPI_PLAYER_INFO_NAME", null);
            DebugLog.debug(logTag, "Already registered. Call listener with local data, user_id=" + playerName );
            listener.onSSApiPlayerRegistered(true, false);
            return;
        }

        // 그렇지 않으면 네트워크에서 새롭게 가져온다.
        if( !PatchManager.isNetworkAvailable( application ) ) {
            listener.onSSApiPlayerRegistered( false, false );
        }
        else {
            String ssudid = getPrefString("SSAPI_DEVICE_ID", null);
            if (ssudid == null) {
                ssudid = DeviceIds.getSSUDID(application.getApplicationContext());
                setPrefString("SSAPI_DEVICE_ID", ssudid);
            }

            String requestUrl = "";
            List<NameValue> params = null;
            try
            {
                requestUrl = String.format("%s/player/connect/kakao/register/", baseUrl);
                params = new ArrayList<NameValue>();
                params.add( new NameValuePair2("realm",realm ));
                params.add( new NameValuePair2("user_id", user_id ));
                params.add( new NameValuePair2("access_token", access_token ));
                params.add( new NameValuePair2("client_id", user_token ));
                params.add( new NameValuePair2("sdkver", sdkver ));
            } catch (Exception e) {
            }

            HttpRequestTask httpRequestTask = new HttpRequestTask();
            httpRequestTask.setParam(requestUrl, params, new ResponseHandler()
            {
                @Override
                public void handleResponse(boolean success, final String message) {
                    JSONObject resMsg = null;
                    boolean isNew = false;
                    try
                    {
                        if( success && message != null )
                        {
                            resMsg = new JSONObject(message);
                            SysaVanApi.this.publicKey = resMsg.optString("public_key");
                            SysaVanApi.this.privateKey = resMsg.optString("private_key");
                            playerName = resMsg.optString("name");
                            SysaVanApi.this.realm = resMsg.optString("realm");
                            isNew = resMsg.optBoolean("new");
                        }
                    } catch( JSONException e ) {
                        resMsg = null;
                        e.printStackTrace();
                    }

                    if( resMsg != null ) {
                        setPrefString("SSAPI_PUBLIC_KEY", SysaVanApi.this.publicKey);
                        setPrefString("SSAPI_PRIVATE_KEY", SysaVanApi.this.privateKey);
                        setPrefString("SSAPI_REALM", SysaVanApi.this.realm);
                        setPrefString("SSAPI_PLAYER_INFO_NAME", playerName);
                        // Persisting user_id is what the cache check above looks for on the next
                        // call. playerLogout removes it; playerUnRegister does not.
                        setPrefString("SSAPI_KAKAO_USERID", user_id);
                        listener.onSSApiPlayerRegistered(true, isNew);
                    } else {
                        listener.onSSApiPlayerRegistered(false, false);
                    }
                }
            });
            httpRequestTask.execute( ExecutorHolder.inst(), new Long[0]);
        }
    }

    /* ------------------------------------------------------- */

    public interface PlayerSetInfoListener {
        void onSSApiPlayerSetInfo(boolean success, String errorMessage);
    }

    /**
     * Updates profile fields. Only non-null arguments are sent, so null means unchanged, while an
     * empty string is sent as it is. The listener gets null on success, the server's message when
     * one is supplied, and otherwise 'network error' when offline or 'error'.
     */
    public void playerSetInfo(final String player_name, final String player_email, final String player_password, final String player_old_password, final PlayerSetInfoListener listener) {
        if( !PatchManager.isNetworkAvailable( application ) ) {
            listener.onSSApiPlayerSetInfo( false, "network error" );
        }
        else {
            String requestUrl = String.format("%s/player/set_info/", baseUrl);
            List<NameValue> params = new ArrayList<NameValue>();
            params.add( new NameValuePair2("private_key",privateKey ));
            if( player_name != null )
                params.add( new NameValuePair2("name",player_name ));
            if( player_email != null )
                params.add( new NameValuePair2("email",player_email ));
            if( player_password != null )
                params.add( new NameValuePair2("password",player_password ));
            if( player_old_password != null )
                params.add( new NameValuePair2("old_password",player_old_password ));

            HttpRequestTask httpRequestTask = new HttpRequestTask();
            httpRequestTask.setParam(requestUrl, params, new ResponseHandler()
            {
                @Override
                public void handleResponse(boolean success, final String message) {
                    if( success && message != null )
                    {
                        try
                        {
                            JSONObject resMsg = new JSONObject(message);
                            // The local name and email change only after the server confirms, and
                            // only for fields that were sent. Preferences are not touched, so
                            // after a restart getPlayerName returns the name saved at register or
                            // login.
                            if( resMsg.optBoolean("success",false) ) {
                                if( player_name != null )
                                    playerName = player_name;

                                if( player_email != null )
                                    playerEmail = player_email;

                                listener.onSSApiPlayerSetInfo( true, null);
                                return;
                            }
                            // isNull is true for both a missing key and a JSON null, so getString
                            // runs only when a message exists. For example, {success:false,
                            // message:'wrong password'} reports that text.
                            if( !resMsg.isNull("message") ) {
                                listener.onSSApiPlayerSetInfo(false, resMsg.getString("message"));
                                return;
                            }
                        } catch( Exception e )
                        {
                        }
                    }
                    listener.onSSApiPlayerSetInfo( false, String.format("error"));
                }
            });
            httpRequestTask.execute( ExecutorHolder.inst(), new Long[0]);
        }
    }

    /* ------------------------------------------------------- */

    public String getPlayerName() {
        // Checks memory first, then the saved value. Returns null when neither is set or when
        // application is null; getPublicKey and getPrivateKey follow the same rule.
        return this.playerName == null ? getPrefString("SSAPI_PLAYER_INFO_NAME", null) : this.playerName;
    }

    public String getPublicKey() {
        return this.publicKey == null ? getPrefString("SSAPI_PUBLIC_KEY", null) : this.publicKey;
    }

    public String getPrivateKey() {
        return this.privateKey == null ? getPrefString("SSAPI_PRIVATE_KEY", null) : this.privateKey;
    }

    /* ------------------------------------------------------- */

    public interface PlayerSetMetaExtensionListener {
        void onSSApiPlayerSetMetaExtension(boolean success, Object result, String _tag);
    }

    /**
     * Writes one meta value and asks the server to return another key, or the same one, in its
     * reply; operator is passed through when it is not blank. On success the listener gets the
     * JSON object stored under that key, re-serialized, plus the server's _tag.
     */
    public void playerSetMetaExtension(final String key, String value, final String _tag, final String getkey, final String operator, final PlayerSetMetaExtensionListener listener) {
        if( !PatchManager.isNetworkAvailable( application ) ) {
            listener.onSSApiPlayerSetMetaExtension( false, null, _tag );
        }
        else {
            String requestUrl;
            List<NameValue> params;
            final String final_getkey;
            try {
                requestUrl = String.format("%s/player/set_meta/", baseUrl);
                params = new ArrayList<>();
                params.add( new NameValuePair2("value", value) );
                params.add( new NameValuePair2("private_key", privateKey) );
                params.add( new NameValuePair2("key", key) );

                if( _tag != null && _tag.trim().length() > 0 ) {
                    params.add( new NameValuePair2("_tag", _tag) );
                }
                // A blank getkey falls back to key. With key='coins' and getkey=' ', final_getkey
                // becomes 'coins' and the reply is read from resMsg['coins'].
                final_getkey = getkey == null || getkey.trim().length() <= 0 ? key: getkey;

                if( operator != null && operator.trim().length() > 0 ) {
                    params.add( new NameValuePair2("operator", operator) );
                }
                // getkey is sent on every call, while _tag and operator are left out when they are
                // blank.
                params.add( new NameValuePair2("getkey", final_getkey) );
            } catch (Exception e) {
                listener.onSSApiPlayerSetMetaExtension( false, null, _tag );
                return;
            }

            HttpRequestTask httpRequestTask = new HttpRequestTask();
            httpRequestTask.setParam(requestUrl, params, new ResponseHandler() {
                @Override
                public void handleResponse(boolean success, final String message) {
                    try {
                        if( success && message != null ) {
                            JSONObject resMsg = new JSONObject(message);
                            if( resMsg.optBoolean("success", false) ) {
                                // getJSONObject throws when the key is missing or is not an
                                // object, so a success:true reply without that object is still
                                // reported as failure, with the caller's _tag.
                                JSONObject result = resMsg.getJSONObject(final_getkey);
                                String _tag2 = resMsg.optString("_tag", "");
                                listener.onSSApiPlayerSetMetaExtension(true, result.toString(), _tag2);
                                return;
                            }
                        }
                    } catch (Exception e) {
                    }
                    listener.onSSApiPlayerSetMetaExtension(false, null, _tag);
                }
            });
            httpRequestTask.execute( ExecutorHolder.inst(), new Long[0]);
        }
    }

    /* ------------------------------------------------------- */

    public interface PlayerSetMetaListener {
        void onSSApiPlayerSetMeta(boolean success);
    }

    /**
     * Plain meta write that posts value, private key and key to /player/set_meta/. Success needs a
     * 2xx JSON object with success true, and no value is returned.
     */
    public void playerSetMeta(String key, String value, final PlayerSetMetaListener listener) {
        if( !PatchManager.isNetworkAvailable( application ) ) {
            listener.onSSApiPlayerSetMeta( false );
        }
        else {
            String requestUrl;
            List<NameValue> params;
            try {
                requestUrl = String.format("%s/player/set_meta/", baseUrl);
                params = new ArrayList<>();
                params.add(new NameValuePair2("value", value));
                params.add(new NameValuePair2("private_key", privateKey));
                params.add(new NameValuePair2("key", key));
            } catch (Exception e) {
                listener.onSSApiPlayerSetMeta( false );
                return;
            }

            HttpRequestTask httpRequestTask = new HttpRequestTask();
            httpRequestTask.setParam(requestUrl, params, new ResponseHandler() {
                @Override
                public void handleResponse(boolean success, final String message) {
                    try {
                        if( success && message != null && new JSONObject(message).optBoolean("success", false) ) {
                            listener.onSSApiPlayerSetMeta( true );
                            return;
                        }
                    } catch (Exception e) {
                    }
                    listener.onSSApiPlayerSetMeta( false );
                }
            });
            httpRequestTask.execute( ExecutorHolder.inst(), new Long[0]);
        }
    }

    /* ------------------------------------------------------- */

    public interface PlayerUnRegisterListener {
        void onSSApiPlayerUnRegistered(boolean success);
    }

    /**
     * Posts the private key and the device id to /player/unregister/.
     */
    public void playerUnRegister(String patcherVersion, final PlayerUnRegisterListener listener) {
        if( !PatchManager.isNetworkAvailable( application ) ) {
            listener.onSSApiPlayerUnRegistered( false );
        }
        else {
            String requestUrl;
            List<NameValue> params;
            try {
                requestUrl = String.format("%s/player/unregister/", baseUrl);
                // The device-id lookup is inside the try, so a failure there reports false to the
                // listener instead of propagating to the caller.
                String ssudid = getPrefString("SSAPI_DEVICE_ID", null);
                if (ssudid == null) {
                    ssudid = DeviceIds.getSSUDID(application.getApplicationContext());
                    setPrefString("SSAPI_DEVICE_ID", ssudid);
                }

                params = new ArrayList<NameValue>();
                params.add(new NameValuePair2("private_key", privateKey));
                params.add(new NameValuePair2("device_id", ssudid));
            } catch (Exception e) {
                listener.onSSApiPlayerUnRegistered( false );
                return;
            }

            HttpRequestTask httpRequestTask = new HttpRequestTask();
            httpRequestTask.setParam(requestUrl, params, new ResponseHandler()
            {
                @Override
                public void handleResponse(boolean success, final String message) {
                    // Any 2xx response counts, and the body is not parsed. putString with null
                    // removes each key, the same as clearPref. The in-memory fields and the
                    // connected user ids stay set, so getPublicKey keeps returning the old value
                    // until playerLogout or a new registration.
                    if( success ) {
                        setPrefString("SSAPI_PUBLIC_KEY", null);
                        setPrefString("SSAPI_PRIVATE_KEY", null);
                        setPrefString("SSAPI_REALM", null);
                        setPrefString("SSAPI_PLAYER_INFO_NAME", null);
                        listener.onSSApiPlayerUnRegistered( true);
                        return;
                    }
                    listener.onSSApiPlayerUnRegistered( false);
                }
            });
            httpRequestTask.execute( ExecutorHolder.inst(), new Long[0]);
        }
    }

    /* ------------------------------------------------------- */

    public void recommendEventApply(final int event_id, String recommend_public_key, String recommend_player_name, final EventAppliedListener listener){
        // Applies an event through a form POST. for_public_key and for_name_key are added only
        // when those arguments are non-null, and the response rules match eventApplyByEventId.
        if( !PatchManager.isNetworkAvailable( application ) ) {
            listener.onSSApiEventApplied(false, 0);
        }
        else {
            String requestUrl = String.format("%s/event/apply/", baseUrl);
            List<NameValue> params = new ArrayList<NameValue>();

            // Same seconds-based offset as eventApplyByEventId, sent here as a form field instead
            // of a query parameter.
            int offsetInMinutes = (int) (TimeZone.getDefault().getRawOffset() / 1000);
            String tz_offset = String.format(Locale.US, "+%d", offsetInMinutes);

            params.add( new NameValuePair2("tz_offset",tz_offset ));
            params.add( new NameValuePair2("private_key",privateKey ));
            params.add( new NameValuePair2("event_id", String.format(Locale.US, "%d", event_id) ));
            if( recommend_public_key != null )
                params.add( new NameValuePair2("for_public_key", recommend_public_key) );
            if( recommend_player_name != null )
                params.add( new NameValuePair2("for_name_key", recommend_player_name) );

            HttpRequestTask httpRequestTask = new HttpRequestTask();
            httpRequestTask.setParam(requestUrl, params, new ResponseHandler()
            {
                @Override
                public void handleResponse(boolean success, final String message) {
                    if( success && message != null )
                    {
                        try
                        {
                            JSONObject dict = new JSONObject(message);
                            if( dict.optBoolean("success",false) ) {
                                int count = dict.optInt("count");
                                listener.onSSApiEventApplied(true, count);
                                return;
                            }
                        } catch( Exception e )
                        {
                        }
                    }
                    listener.onSSApiEventApplied(false,0);
                }
            });
            httpRequestTask.execute( ExecutorHolder.inst(), new Long[0]);
        }
    }

    /* ------------------------------------------------------- */

    public String getPrefString(String key, String defVal) {
        // Reads from the shared preferences file. defVal is returned unchanged when application is
        // null or the key is absent.
        if( application != null ) {
            SharedPreferences prefs = application.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            if (prefs != null)
            {
                defVal = prefs.getString(key, defVal);
            }
        }
        return defVal;
    }

    public void setPrefString(String key, String value)
    {
        // Does nothing while application is null. A null value removes the key, which
        // playerUnRegister relies on.
        if( application != null ) {
            SharedPreferences prefs = application.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            if (prefs != null) {
                final SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putString(key, value);
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, so a following getPrefString already sees the new value.
                    editor.apply();
                }
            }
        }
    }

    public void clearPref(String key) {
        if( application != null ) {
            SharedPreferences prefs = application.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            if (prefs != null) {
                // No editor is opened when the key is absent, so clearing a key that was never set
                // changes nothing.
                if( prefs.contains(key) ) {
                    final SharedPreferences.Editor editor = prefs.edit();
                    if (editor != null) {
                        editor.remove(key);
                        editor.apply();
                    }
                }
            }
        }
    }

    /* ------------------------------------------------------- */

    public void setPlayer(String user_realm, String user_private_key, String user_public_key, String user_name) {
        // Adopts externally supplied credentials in memory only. Nothing is persisted, so after a
        // restart the getters fall back to whatever preferences held.
        realm = user_realm;
        privateKey = user_private_key;
        publicKey = user_public_key;
        playerName = user_name;
        // Email is blanked rather than kept, since no email is supplied here.
        playerEmail = "";
    }

}
