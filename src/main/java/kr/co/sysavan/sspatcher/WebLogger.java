/*
 * Collects app events as JSON, buffers them in SQLite and posts them in batches to a log server.
 * Each event becomes an INSERT string in a static list, and every sendLogToServer call first
 * writes that list into the database. An upload then proceeds only once setDefaultInfo has created
 * the helper, a batch threshold is set, the network is up and no upload is running. It reads up to
 * 50 of the oldest rows, marks them 'sending' and posts them with device fields on a background
 * executor, whose task deletes or requeues that rowid range. TTS begin and end calls merge
 * overlapping speech spans and log their total duration.
 */
package kr.co.sysavan.sspatcher;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadPoolExecutor;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebLogger {

    private static final String TAG = "ssweblog";
    private static WebLogger instance = null;
    private static String cachedUdid = null;
    /**
     * This list is static, so queued INSERT statements outlive any instance until the database
     * accepts them; it is read and changed only inside synchronized methods.
     */
    private static List<String> pendingLogs = new ArrayList<>();
    private Application app = null;
    private String cmsId = "";
    private String appId = "";
    /**
     * The base comes from the ssgame.server system property when set, with /q.php appended;
     * setServerUrl replaces the whole value.
     */
    private String serverUrl = System.getProperty("ssgame.server", "http://log-server.example") + "/q.php";
    /**
     * Zero disables uploads; otherwise a batch is sent only when at least this many rows are read.
     */
    private int actionLogCountPerOnce = 0;
    private String appVer = "";
    private LogDatabaseHelper dbHelper = null;
    private String udid = "";
    private String langCode = "";
    private String timeZone = "";
    private String os = "";
    private String osVer = "";
    private String device = "";
    private String deviceModel = "";
    private String variant = "";
    private String countryCode = "";
    /**
     * When true, getVariant returns the caller's code instead of the stored variant.
     */
    private boolean variantLocked = false;
    AppInfo appInfo = new AppInfo();
    // TTS 관련 로그
    private final WeakHashMap<Object, Object> ttsPendingKeys = new WeakHashMap<>();
    /**
     * Start of the current span during which at least one key is pending.
     */
    private long ttsStartTime = 0;
    private Object ttsDefaultKey = new Object();
    /**
     * Earliest time the next tts event may be logged; spans ending before it go into
     * accumulatedTtsTime instead.
     */
    private long nextTtsFlushTime = 0;
    private long accumulatedTtsTime = 0;
    private ThreadPoolExecutor executor = new NamedThreadPool("SSWebLog");
    /**
     * True while a batch is marked and in flight, which stops another batch from being read until
     * the upload task clears it.
     */
    boolean sendingLogs = false;
    private OkHttpClient httpClient = HttpClientProvider.getSharedHttpClient();

    public static String getStringTime() {
        String ret = "";
        try {
            Calendar calendar = Calendar.getInstance();
            // Calendar months are zero-based, hence the +1; the result is local time such as
            // 2024-03-05 14:07:09.
            ret = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    @Deprecated
    public static synchronized String getUDID(Context context) {
        return DeviceIds.getSSUDID(context);
    }

    /**
     * Falls back to 0.0 when the package lookup throws.
     */
    public static synchronized String getVersionName(Context context) {
        String version = "0.0";
        try {
            PackageInfo i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = i.versionName;
        } catch (Exception ex) {
        }
        return version;
    }

    /**
     * Creates the shared instance on first call, without locking.
     */
    public static WebLogger inst() {
        if (instance == null)
            instance = new WebLogger();
        return instance;
    }

    /**
     * Estimates the screen diagonal in inches using xdpi for both axes; e.g. 1200x1920 px at 240
     * xdpi gives 5 by 8 inches, about 9.43 diagonal, so true.
     */
    public static boolean isPad(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int widthPx = dm.widthPixels;
        int heightPx = dm.heightPixels;
        float widthInch = widthPx / dm.xdpi;
        float heightInch = heightPx / dm.xdpi;
        float diagInch = (float) Math.sqrt(widthInch * widthInch + heightInch * heightInch);
        return diagInch >= 6.9f;
    }

    /**
     * Builds {event, time} JSON and queues it; on a JSONException the event is only logged and
     * dropped.
     */
    public void addEventLog(String event_id) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("event", event_id);
            obj.put("time", getStringTime());
            addLog(obj.toString());
        } catch (JSONException ex) {
            DebugLog.debug(TAG, String.format("invalid json : event_id(%s)", event_id));
        }
    }

    /**
     * Same as the one-argument form plus one extra field.
     */
    public void addEventLog(String event_id, String key, Object val) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("event", event_id);
            obj.put("time", getStringTime());
            obj.put(key, val);
            addLog(obj.toString());
        } catch (JSONException ex) {
            DebugLog.debug(TAG, String.format("invalid json : event_id(%s)", event_id));
        }
    }

    public void addEventLog(String event_id, String key1, Object val1, String key2, Object val2) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("event", event_id);
            obj.put("time", getStringTime());
            obj.put(key1, val1);
            obj.put(key2, val2);
            addLog(obj.toString());
        } catch (JSONException ex) {
            DebugLog.debug(TAG, String.format("invalid json : event_id(%s)", event_id));
        }
    }

    /**
     * Stores a ready-made INSERT string instead of writing to the database, so events logged
     * before setDefaultInfo stay in memory and are written on the first sendLogToServer call after
     * it.
     */
    public synchronized void addLog(String json) {
        // single quotes are doubled so the JSON text stays inside the SQL string literal
        String query = String.format("INSERT INTO %s (_status, _data) VALUES ('queueing', '%s')", LogDatabaseHelper.getTableName(), json.replace("'", "''"));
        pendingLogs.add(query);
        // Every event triggers a flush and a possible upload attempt.
        sendLogToServer();
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public synchronized String getVariant(String prefCode) {
        return variantLocked ? prefCode : variant;
    }

    /**
     * Null keys all map to one shared default key. Timing starts only when the first key becomes
     * pending, so overlapping utterances count as a single span.
     */
    public void logTTSBegin(Object key) {
        if (key == null) {
            key = ttsDefaultKey;
        }

        synchronized (ttsPendingKeys) {
            if (ttsPendingKeys.isEmpty()) {
                ttsStartTime = System.currentTimeMillis();
            }
            ttsPendingKeys.put(key, null);
        }
    }

    /**
     * Unknown keys change nothing. When the last pending key ends, the span plus any accumulated
     * time is logged if the window has passed; otherwise the span is added to the accumulator.
     * E.g. a 30 s span logs stime 30 and opens a 15-minute window. A 45 s span ten minutes later
     * only accumulates, and the first span after the window logs its own seconds plus 45.
     */
    public void logTTSEnd(Object key) {
        if (key == null) {
            key = ttsDefaultKey;
        }

        boolean flush = false;
        long currentTime = System.currentTimeMillis();
        // Computed outside the lock; it is used only when this call ends the last pending key.
        long totalTime = currentTime - ttsStartTime;
        synchronized (ttsPendingKeys) {
            if (ttsPendingKeys.containsKey(key)) {
                ttsPendingKeys.remove(key);
                flush = ttsPendingKeys.isEmpty();
            }

            if (flush) {
                ttsStartTime = currentTime;
                if (nextTtsFlushTime < currentTime) {
                    nextTtsFlushTime = currentTime + 1000 * 60 * 15;
                    totalTime += accumulatedTtsTime;
                    // Whole seconds; zero or a day (86400 s) or more is not logged, but the
                    // accumulator is still cleared.
                    long logValue = totalTime / 1000;
                    if (0 < logValue && logValue < 60 * 60 * 24) {
                        addEventLog("tts", "stime", logValue);
                    }

                    accumulatedTtsTime = 0;
                } else {
                    accumulatedTtsTime += totalTime;
                }
            }
        }
    }

    /**
     * Runs each queued INSERT, opening and closing the writable database per statement. Statements
     * that throw, including every statement when dbHelper is null, stay queued for the next call,
     * while successful ones are dropped.
     */
    public synchronized void processPendingLogs() {
        List<String> errorLogs = new ArrayList<>();
        for (int i = 0; i < pendingLogs.size(); i++) {
            String query = pendingLogs.get(i);
            DebugLog.debug(TAG, String.format("insert :%s", query));
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.execSQL(query);
                db.close();
            } catch (SQLiteException ex) {
                errorLogs.add(query);
                DebugLog.debug(TAG, String.format("addLog - SQLiteException : %s", ex.getMessage()));
            } catch (Exception ex) {
                errorLogs.add(query);
                DebugLog.debug(TAG, String.format("addLog - Exception : %s", ex.getMessage()));
            }
        }
        // The list is rebuilt after the loop rather than changed while iterating.
        pendingLogs.clear();
        pendingLogs.addAll(errorLogs);
    }

    public synchronized void sendLogToServer() {
        // Before setDefaultInfo nothing is flushed or sent, so events keep accumulating in
        // pendingLogs.
        if (dbHelper == null) return;

        processPendingLogs();

        final boolean networkAvailable = PatchManager.isNetworkAvailable(app);
        if (actionLogCountPerOnce != 0 && networkAvailable && !sendingLogs) {
            // Set before reading so a concurrent call sees a batch in progress; each path below
            // that does not start the task resets it.
            sendingLogs = true;
            // Reads the 50 oldest rows by rowid.
            String sql = String.format("SELECT _rowid_, _data FROM %s ORDER BY _rowid_ ASC LIMIT 50", LogDatabaseHelper.getTableName());
            try {
                final SQLiteDatabase db = dbHelper.getReadableDatabase();
                Cursor c = db.rawQuery(sql, null);
                // E.g. with a threshold of 10, 7 rows clear the flag and nothing is sent, while 60
                // rows send the first 50; a threshold above 50 is never met.
                if (c.getCount() >= actionLogCountPerOnce) {
                    c.moveToFirst();
                    try {
                        final JSONObject logobj = new JSONObject();
                        logobj.putOpt("id", udid);
                        logobj.putOpt("cms_id", cmsId);
                        logobj.putOpt("app_id", appId);
                        logobj.putOpt("lang", langCode);
                        logobj.putOpt("timezone", timeZone);
                        logobj.putOpt("os", os);
                        logobj.putOpt("device", device);
                        logobj.putOpt("model", deviceModel);
                        logobj.putOpt("os_ver", osVer);
                        logobj.putOpt("app_ver", appVer);
                        logobj.putOpt("country", countryCode);
                        logobj.putOpt("variant", variant);
                        JSONArray array = new JSONArray();
                        int logid_begin = 0;
                        int logid_end = 0;
                        // Rows come in ascending rowid, so the first and last rowid bound the
                        // batch as one range for the later updates. A row whose data isn't valid
                        // JSON throws JSONException and abandons the whole batch.
                        for (int i = 0; i < c.getCount(); ++i) {
                            String data = c.getString(1);
                            if (i == 0)
                                logid_begin = c.getInt(0);
                            if (i == c.getCount() - 1)
                                logid_end = c.getInt(0);
                            JSONObject json = new JSONObject(data);
                            array.put(json);
                            c.moveToNext();
                        }
                        logobj.putOpt("log", array);
                        // Marks the range before posting; the background task later deletes or
                        // requeues exactly this range.
                        String sendingSql = String.format(Locale.US, "UPDATE %s SET _status = 'sending' WHERE _rowid_ >= %d and _rowid_ <= %d", LogDatabaseHelper.getTableName(), logid_begin, logid_end);
                        SQLiteDatabase logDb = dbHelper.getWritableDatabase();
                        logDb.execSQL(sendingSql);
                        logDb.close();

                        // Copied into finals for the anonymous task, which runs after this method
                        // has returned.
                        final String postStr = logobj.toString();
                        final int finalLogid_begin = logid_begin;
                        final int finalLogid_end = logid_end;
                        TaskRunner.BackgroundTask logTask = new TaskRunner.BackgroundTask() {

                            @Override
                            protected void doInBackground() {
                                FormBody form = new FormBody.Builder()
                                        .add("data", postStr)
                                        .build();

                                Request request = new Request.Builder()
                                        .url(serverUrl)
                                        .post(form)
                                        .build();

                                boolean success = false;
                                // Try-with-resources closes the response, and any throwable, such
                                // as a network error, counts as failure.
                                try (Response response = httpClient.newCall(request).execute()) {
                                    success = response.isSuccessful();
                                } catch (Throwable t) {
                                    success = false;
                                    DebugLog.error(TAG, "", t);
                                }

                                String failSql = String.format(Locale.US, "UPDATE %s SET _status = 'queueing' WHERE _rowid_ >= %d and _rowid_ <= %d", LogDatabaseHelper.getTableName(), finalLogid_begin, finalLogid_end);
                                // On success the range is deleted; otherwise it goes back to
                                // 'queueing' to be read again.
                                String sql = (success) ? String.format(Locale.US, "DELETE FROM %s WHERE _rowid_ >= %d and _rowid_ <= %d", LogDatabaseHelper.getTableName(), finalLogid_begin, finalLogid_end) : failSql;

                                // Locks the singleton, the same monitor the synchronized methods
                                // use when called on it, so the final update and flag reset don't
                                // interleave with a running sendLogToServer.
                                synchronized (WebLogger.inst()) {
                                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                                    db.execSQL(sql);
                                    db.close();

                                    sendingLogs = false;
                                }
                            }

                        };
                        // Runs on the named pool; sendLogToServer returns without waiting for the
                        // post.
                        logTask.execute(executor, new Void[0]);
                    } catch (JSONException ex) {
                        sendingLogs = false;
                    }
                } else {
                    sendingLogs = false;
                }
                // The cursor and database are closed whether or not a task was started.
                c.close();
                db.close();
            } catch (SQLiteException ex) {
                DebugLog.debug(TAG, String.format("sqliteexception in sendLogToServer : %s", ex.getMessage()));
                sendingLogs = false;
            }
        }
    }

    /**
     * Queues a one-time ubid event, remembered by a preference flag; app must already be set by
     * setDefaultInfo. The flag records that the event was queued, not that it reached the server.
     */
    public synchronized void sendUBID() {
        String UBID_CODE = "ubid";
        String SSWEBLOG_PREFERENCES = "ssweblog";
        final String KEY_SENTUBID = "sent_ubid";
        SharedPreferences prefs = app.getSharedPreferences(SSWEBLOG_PREFERENCES, Context.MODE_PRIVATE);
        boolean sentUBID = prefs.getBoolean(KEY_SENTUBID, false);
        if (!sentUBID) {
            addEventLog(UBID_CODE);
            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean(KEY_SENTUBID, true);
            ed.apply();
        }
    }

    /**
     * Setting the threshold immediately attempts a flush and upload.
     */
    public synchronized void setActionLogCntPerOnce(int cnt) {
        actionLogCountPerOnce = cnt;
        sendLogToServer();
    }

    public synchronized void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public synchronized void setDefaultInfo(Application app, String cmsId, String appId) {
        setDefaultInfo(app, cmsId, appId, null);
    }

    /**
     * Must run before any upload: it creates the database helper and fills the device fields sent
     * with each batch and copied into appInfo.
     */
    public synchronized void setDefaultInfo(Application app, String cmsId, String appId, String variant) {
        this.app = app;
        this.cmsId = cmsId;
        this.appId = appId;
        appVer = getVersionName(app);
        AppContext.initialize(this.app);
        dbHelper = new LogDatabaseHelper(this.app);
        udid = DeviceIds.getSSUDID(app);
        Locale sysLocale = Locale.getDefault();
        langCode = sysLocale.getLanguage().toLowerCase(Locale.US);
        countryCode = sysLocale.getCountry().toLowerCase(Locale.US);
        // Raw UTC offset in seconds, which excludes daylight saving; e.g. UTC+9 gives 32400.
        timeZone = String.valueOf(TimeZone.getDefault().getRawOffset() / 1000);
        os = "android";
        osVer = String.valueOf(Build.VERSION.RELEASE);
        device = android.os.Build.DEVICE;
        deviceModel = Build.MODEL;
        // A non-empty variant argument is used as given; otherwise it is derived from screen size,
        // with a warning if it differs from one set by an earlier call.
        if (variant != null && !variant.equals("")) {
            this.variant = variant;
        } else {
            String newVariant = isPad(this.app) ? "galtab" : "gals";
            if (this.variant != null && !this.variant.equals("") && !this.variant.equals(newVariant)) {
                DebugLog.warning(TAG, String.format("Previous Variant is %s and new Variant is %s. Check it!", this.variant, newVariant));
            }
            this.variant = newVariant;

        }
        appInfo.appVer = appVer;
        appInfo.countryCode = countryCode;
        appInfo.langCode = langCode;
        appInfo.os = os;
        appInfo.osVer = osVer;
        appInfo.timeZone = timeZone;
        appInfo.device = device;
        appInfo.deviceModel = deviceModel;
    }

    public synchronized void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /**
     * Holds copies of the device fields, rewritten by each setDefaultInfo call; callers can change
     * its public fields.
     */
    public class AppInfo {
        public String appVer = "";
        public String langCode = "";
        public String timeZone = "";
        public String os = "";
        public String osVer = "";
        public String countryCode = "";
        public String device = "";
        public String deviceModel = "";
    }

}
