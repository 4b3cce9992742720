/*
 * Runs the update check that happens when the app starts, and the promotional popups that follow
 * it. A singleton moves through PatchState steps in commandDispatcher, and each step posts a
 * Runnable to the main looper. The steps are: show a splash dialog, check the network, download
 * and cache version.json, fetch or reuse the list file, let a listener fill a DownloadList, then
 * download each file and compare its MD5. The final step falls back to the cached files, then
 * either shows a retry/exit dialog or runs the update, notice and completion handling. The parsed
 * version config also holds popup events, filtered by timezone, language, URL scheme, paid state,
 * date window and exposure history kept in SQLite. Order of calls: setApplication, then setConfig
 * or setConfigWithVariant (both read the application), then setParentActivity, then startPatch.
 */
package kr.co.sysavan.sspatcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kr.co.sysavan.sspatcher.popup.DefaultImagePopupView;

public class PatchManager {
    /**
     * SharedPreferences key holding the first-launch time in milliseconds; recordFirstLaunchTime
     * writes it once and reads it back on later runs.
     */
    private final static String firstLaunchedTimeKey = "info_first_launched_time_millis";

    /**
     * App-property keys for a linked popup: an event id prefix and an expiry time in milliseconds,
     * compared with System.currentTimeMillis() in findLinkedPopupEvent and reset by
     * clearLinkedPopupProperties once used or expired.
     */
    public static final String APP_PROPERTY_LINKED_POPUP_EVENT_ID_PREFIX    = "sspatcher_linked_popup_event_id_prefix";
    public static final String APP_PROPERTY_LINKED_POPUP_EVENT_EXPIRED_TIME = "sspatcher_linked_popup_expired_time";


    static final String LOG_TAG                     = "sspatcher";

    /**
     * Receives true after the OK button or OK area is used, and false after the close button, the
     * back key or a dialog cancel.
     */
    public interface OnEventPopupClosedListener {
        public void onClosed(boolean confirmed);
    }

    /**
     * Called in StateDiffList with the latest and previous list data; the implementation queues
     * work through addDownloadElement and addRemoveElement on the given list, and the dispatcher
     * ignores the returned value.
     */
    public interface OnCheckListener {
        public Boolean onCheck(final String latestData, final String prevData, DownloadList list);
    }

    /**
     * Unlike OnCheckListener, the dispatcher does not move on after this call; the caller must
     * call resumeOnCheckToBeUpdatedFileByGLThread to add the event images and start the downloads.
     */
    public interface OnCheckGLThreadListener {
        public boolean onCheck(final String latestData, final String prevData, DownloadList list);
    }

    /**
     * Used only in unity mode; it gets the two data strings but no DownloadList, and the
     * dispatcher starts no further state after calling it.
     */
    public interface OnCheckUnityListener {
        public boolean onCheck(final String latestData, final String prevData);
    }

    /**
     * Called from StateDownloadVersion when the cached version.json has no text, before the
     * version download starts.
     */
    public interface OnFirstTimeAppInstallListener {
        public void onFirstTime();
    }

    /**
     * Reports handled files against the total: first (0, total), then once per item that was
     * already valid or whose download finished, whether or not it succeeded.
     */
    public interface OnDownloadStatusListener {
        public void onDownloadStatus(int current, int total);
    }

    /**
     * Called at the start of checkEventsInternal after any previous overlay is removed; a
     * Throwable it throws is logged and normal event processing continues.
     */
    public interface OnCustomCheckEventListener {
        /**
         * @param args 입력: inActivity, inRootLayout<br/>
         *            - outSkipSSPatcherEvent == true : 스킵하고 싶을 때, outCheckEventReturnValueIfSkipped에 checkEvents의 리턴값을 설정한다.
         */
        public void onCustomCheckEvent(CustomCheckEventArgs args);
    }

    /**
     * checkEventsInternal fills the in fields before the callback and reads the out fields after
     * it.
     */
    public static class CustomCheckEventArgs {
        public Activity inActivity;
        public ViewGroup inRootLayout;

        public boolean outSkipSSPatcherEvent                    = false; // : 스킵하고 싶을 때 true
        /**
         * Read only when outSkipSSPatcherEvent is true; it then becomes the return value of
         * checkEvents.
         */
        public boolean outCheckEventReturnValueIfSkipped        = true;
    }

    /**
     * Called at StateEnd only when a version config exists and either default completion handling
     * is turned off or it did not show the forced-update popup.
     */
    public interface OnPatchCompleteListener {
        public void onComplete();
    }

    /**
     * getNetworkMode returns Wifi for a Wi-Fi connection, ThreeG for any mobile connection with a
     * known subtype whatever its generation, and None otherwise.
     */
    public enum NetworkMode {
        None,
        Airplane,
        Wifi,
        ThreeG,
    }

    public enum DialogType {
        Alert,
        Image,
    }

    /**
     * SpinType shows a message-only progress dialog; ProgressBarType shows a horizontal bar that
     * updateProgress moves by file count.
     */
    public enum SplashWindowType {
        ProgressBarType,
        SpinType
    }

    /**
     * Steps in the order the dispatcher chains them; StateCheckAirplainMode passes straight to
     * StateCheckNetwork.
     */
    enum PatchState {
        StateNone,
        StateBegin,
        StateCheckAirplainMode,
        StateCheckNetwork,
        StateDownloadVersion,
        StateDownloadList,
        StateDiffList,
        StateCheckFileAndDownload,
        StateEnd,
    }

    /**
     * How exposeValue limits a popup: Period hides it for exposeValue hours after each showing,
     * Times allows exposeValue showings, and UntilOk keeps showing it until OK is pressed.
     */
    enum ExposeType {
        Times,
        Period,
        UntilOk,
    }

    /**
     * Private-folder file holding the last version data accepted from the server; it is the
     * offline fallback at StateEnd.
     */
    private final String versionFileName = "version.json";
    /**
     * Built by setConfigWithVariant or set directly; startPatch does nothing while it is null.
     */
    private String versionUrl = null;
    /**
     * Holds the state last passed to commandDispatcher; it is assigned once the step is posted, so
     * it names the step requested, not one that has finished.
     */
    private PatchState state = PatchState.StateNone;
    private Application application = null;
    private Activity parentActivity = null;
    private String cmsId = null;
    private String storeId = null;
    /**
     * Every step and every dialog or view change is posted here so it runs on the UI thread, and
     * so each step returns before the next one runs.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until a version file is parsed, and reset to null when the download fails; StateEnd
     * then parses the cached copy again.
     */
    private VersionConfig versionConfig = null;
    /**
     * List data read from the valid local list file, passed as prevData to the check listeners.
     */
    private ListConfig prevListConfig = null;
    /**
     * Latest list data; null while a list download is pending or after it fails, which StateEnd
     * treats as a missing list.
     */
    private ListConfig listConfig = null;
    private OnPatchCompleteListener patchCompleteListener = null;
    private OnCheckListener checkListener = null;
    private OnFirstTimeAppInstallListener firstTimeListener = null;
    private OnDownloadStatusListener downloadStatusListener = null;
    private OnCustomCheckEventListener customCheckListener = null;
    private OnEventPopupClosedListener eventPopupClosedListener = null;
    private OnCheckGLThreadListener glThreadCheckListener = null;
    /**
     * Replaced with an empty list by each startPatch; check listeners fill it and
     * StateCheckFileAndDownload consumes it.
     */
    private DownloadList downloadList = null;
    /**
     * When false, an existing local list file is accepted without comparing its MD5; downloaded
     * items are still checked against their hashes.
     */
    private boolean checksumEnabled = true;
    private boolean showSplashWindow = true;
    /**
     * Exists only while the splash dialog is shown; StateEnd dismisses it and sets it back to
     * null.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Numeric app version from setConfigWithVariant; both it and the server version are multiplied
     * by 1000 and truncated to int before they are compared.
     */
    private double appVersion = 0.0;
    /**
     * Created by setApplication; holds one exposure row per event id, with columns _data and
     * _attime.
     */
    private EventHistoryDb eventDb = null;
    /**
     * When true, StateEnd skips the fatal retry/exit dialog even if no version config or list
     * could be obtained.
     */
    private boolean startableWithoutVersionInfo = false;

    /**
     * When false, StateEnd skips the update and notice popups and calls the completion listener
     * directly.
     */
    private boolean processDefaultOnPatchComplete = true;

    /**
     * Set by processDefaultOnPatchComplete and reset by startPatch; read through isShownPopup.
     */
    private boolean popupShown = false;
    private SplashWindowType splashWindowType = SplashWindowType.ProgressBarType;
    /**
     * Together with API level 14 or higher, makes each download batch use a new ParallelExecutor
     * that is shut down after the last file finishes.
     */
    private boolean boostDownloadMode = true;
    private OnCheckUnityListener unityCheckListener = null;
    private boolean unityMode = false;
    /**
     * Stays 0 until startPatch calls recordFirstLaunchTime.
     */
    private long firstLaunchedTimeMillis = 0;
    /**
     * When set, popups that open another app are held back for six hours after the first launch.
     */
    private boolean kidsForFamilyMode = false;
    /**
     * Instances come only from inst().
     */
    private PatchManager() {
    }
    
    private long startTimeMillis = System.currentTimeMillis();
    /**
     * Created lazily by inst() and kept for the life of the process.
     */
    private static PatchManager instance = null;

    /**
     * One file to fetch: the URL, the expected MD5 in hex, and a path relative to the private
     * folder; when deleteLocalFileIfInvalid is set, an existing file with a different hash is
     * deleted before it is downloaded again.
     */
    public class DownloadItem {
        public String url = "";
        public String hash = "";
        public String localPath = "";
        public Boolean deleteLocalFileIfInvalid = true;
    }

    /**
     * Parsed form of version.json; the Field constants are its JSON keys, and each key can also
     * appear with a language suffix such as "notice.ko", which LocalizedJson prefers.
     */
    public class VersionConfig {
        public static final String FieldVersion = "version";
        public static final String FieldUrl = "url";

        public static final String FieldNotice = "notice";
        public static final String FieldListData = "listdata";

        public static final String FieldChecksum = "checksum";
        public static final String FieldAppInfo = "app_info";
        public static final String FieldForceUpdate = "force_update";
        public static final String FieldUpdateUrl = "update_url";

        public static final String FieldActionLogCntPerOnce = "action_log_cnt_per_once";

        public static final String FieldEvent = "event";
        public static final String FieldStartDate = "start_date";
        public static final String FieldEndDate = "end_date";
        public static final String FieldAdInfo = "ad_info";
        public static final String FieldPositiveBtnTxt = "positive_btn_txt";
        public static final String FieldNegativeBtnTxt = "negative_btn_txt";
        public static final String FieldTxt = "txt";
        
        public static final String FieldLocalPath = "localpath";

        /**
         * -1 when the key is missing, which stops the patch without saving; 0 saves the file but
         * stops before the list step.
         */
        public int ver = -1;
        public String notice = "";
        public ArrayList<PopupEvent> eventList;

        /**
         * Location, expected MD5 and private-folder path of the list file; an empty URL means no
         * list is downloaded.
         */
        public String listDataUrl = "";
        public String listDataHash = "";
        public String listDataLocalPath = "";

        /**
         * Latest published app version, -1 when absent; forceUpdate comes from force_update equal
         * to 1.
         */
        public double appInfoVer = -1;
        public String appInfoUpdateUrl = "";
        public Boolean appInfoforceUpdate = false;
        public String appInfoNotice = "";
        public int appInfoActionLogCntPerOnce = 0;
    }

    /**
     * Version and data string of the list file; data is passed unparsed to the check listeners,
     * and ver is -1 when the key is absent.
     */
    public class ListConfig {
        public static final String FieldVersion = "version";
        public static final String FieldData = "data";

        public int ver = -1;
        public String data = "";
        
        public ListConfig() {
        }
    }

    /**
     * downloadCnt counts items that are finished, either already valid or with a completed
     * download callback, and completion is reached when it equals list.size().
     */
    public class DownloadList {
        public int downloadCnt = 0;
        public ArrayList<DownloadItem> list;
        public ArrayList<String> listDelete;
        /**
         * Holds url+localPath keys so the same pair is queued only once per patch run.
         */
        public HashSet<String> download_url_localpath_set;
        
        public DownloadList() {
        	downloadCnt = 0;
            list = new ArrayList<DownloadItem>();
            listDelete = new ArrayList<String>();
            download_url_localpath_set = new HashSet<String>();
        }

        /**
         * An empty localPath falls back to the URL as the path, so addDownloadElement("a/b.png",
         * h, "", true) stores the file at "a/b.png"; paths outside the private folder and repeated
         * url/path pairs are dropped without notice.
         */
        public void addDownloadElement(final String url, final String hash, String localPath, final Boolean deleteLocalFileIfInvalid) {
            if ( TextUtils.isEmpty(localPath) ) {
                localPath = url;
            }

            // Resolved by canonical path, so a path such as "../x" that leaves the private folder
            // is ignored.
            if ( !isInsidePrivateFolder(localPath) ) {
                DebugLog.d(LOG_TAG, String.format("ignore local path(%s)", localPath));
                return;
            }

            String key = url + localPath;
            if ( download_url_localpath_set.contains(key) == false ) { 
            	download_url_localpath_set.add(key);  // 중복 방지
            } else {
            	return;
            }
            
            DownloadItem item = new DownloadItem();
            item.url = url;
            item.hash = hash;
            item.localPath = localPath;
            item.deleteLocalFileIfInvalid = deleteLocalFileIfInvalid;

            list.add(item);
        }

        /**
         * Queued deletions run at the start of StateCheckFileAndDownload, before any download; the
         * same private-folder check applies, but repeated paths are not filtered.
         */
        public void addRemoveElement(final String localPath) {
            if ( !isInsidePrivateFolder(localPath) ) {
                DebugLog.d(LOG_TAG, String.format("ignore local path(%s)", localPath));
                return;
            }
            listDelete.add(localPath);
        }
    }

    /**
     * One popup entry from the version config, with its filter conditions, exposure rule and
     * dialog; it is static, so it reaches the event database through PatchManager.inst().
     */
    public static class PopupEvent {
        public static final String FieldEventId = "event_id";
        public static final String FieldStartDate = "start_date";
        public static final String FieldEndDate = "end_date";
        public static final String FieldUrl = "url";
        public static final String FieldUrlInApp = "url_in_app";
        public static final String FieldCondition = "condition";
        public static final String FieldCondition_CheckScheme = "check_scheme";
        public static final String FieldCondition_CheckSchemeInstalled = "installed";
        public static final String FieldCondition_RunInstalledApp = "run_installed_app";
        public static final String FieldCondition_Paid = "paid";
        public static final String FieldExpose = "expose";
        public static final String FieldExposeType = "type";
        public static final String FieldExposeValue = "value";
        public static final String FieldExposeTypePeriod = "period";
        public static final String FieldExposeTypeUntilOk = "until_ok";
        public static final String FieldExposeTypeTimes = "times";
        public static final String FieldDialog = "dialog";
        public static final String FieldDialogType = "type";
        public static final String FieldDialogTypeAlert = "alert";
        public static final String FieldDialogTypeImage = "image";
        public static final String FieldMessage = "message";
        public static final String FieldTitle = "title";
        public static final String FieldLanguage = "language";
        public static final String FieldTimeZone = "timezone";
        public static final String FieldDialogOkRect = "ok_rect";
        public static final String FieldDialogCloseRect = "close_rect";
        public static final String FieldokBtn = "ok_btn";
        public static final String FieldCloseBtn = "close_btn";
        public static final String FieldDialogOkBtn = "ok_btn";
        public static final String FieldDialogCloseBtn = "close_btn";

        public String eventId;
        /**
         * Dates are digit strings in yyyyMMddHHmmss form, because isAvailable parses them as longs
         * and compares them with the current local time in the same form.
         */
        public String startDate;
        public String endDate;
        public String url;
        public Boolean urlInApp;
        /**
         * URI probed with queryIntentActivities; conditionCheckSchemeInstalled "installed"
         * requires a handler, "both" ignores the result, and any other value (default "not")
         * requires that no activity handles it.
         */
        public String conditionCheckScheme;
        public String conditionCheckSchemeInstalled;
        public boolean conditionRunInstalledApp;
        /**
         * "paid" shows the popup only to paid users and "both" to everyone; any other value shows
         * it only to unpaid users.
         */
        public String conditionPaid;
        public ExposeType exposeType;
        /**
         * Hours for Period and a showing count for Times; UntilOk does not read it.
         */
        public int exposeValue;
        public EventDialog dialog;
        
        PopupEvent() {}

        /**
         * Field-by-field copy; dialog refers to the same EventDialog object as the source.
         */
        PopupEvent(PopupEvent other) {
            eventId = other.eventId;
            startDate = other.startDate;
            endDate = other.endDate;
            url = other.url;
            exposeType = other.exposeType;
            exposeValue = other.exposeValue;
            urlInApp = other.urlInApp;
            dialog = other.dialog;
            conditionCheckScheme = other.conditionCheckScheme;
            conditionCheckSchemeInstalled = other.conditionCheckSchemeInstalled;
            conditionPaid = other.conditionPaid;
            conditionRunInstalledApp = other.conditionRunInstalledApp;
        }

        /**
         * Writes the new history value only when doReally is set; linked popups pass false, so
         * showing them leaves no history.
         */
        void recordExposure(boolean doReally) {
            if (doReally) {
                // 노출시간을 계산하여 db에 기록한다.
                String eventData = null;
                switch ( exposeType ) {
                    case Period: {
                        // Period stores the time the block ends: now plus exposeValue hours,
                        // formatted yyyyMMddHHmmss, so an exposeValue of 24 hides the event for
                        // one day.
                        Calendar cal = Calendar.getInstance();
                        cal.add(Calendar.HOUR_OF_DAY, exposeValue);
                        eventData = String.format(Locale.US, "%04d%02d%02d%02d%02d%02d",
                                cal.get(Calendar.YEAR),
                                cal.get(Calendar.MONTH) + 1,
                                cal.get(Calendar.DATE),
                                cal.get(Calendar.HOUR_OF_DAY),
                                cal.get(Calendar.MINUTE),
                                cal.get(Calendar.SECOND)
                        );
                    }
                    break;
                    case Times: {
                        // Times stores the remaining count, so it first reads the value saved by
                        // the previous showing.
                        String sql = String.format("SELECT _event_id, _data, _attime FROM %s WHERE _event_id=?", EventHistoryDb.getEventHistoryDBName());
                        SQLiteDatabase db = PatchManager.inst().getEventDatabase(true);
                        Cursor cur = db.rawQuery(sql, new String[] { eventId });
                        if (cur.getCount() != 0) {
                            cur.moveToFirst();
                            eventData = cur.getString(1);
                        }
                        cur.close();
                        db.close();

                        if (eventData == null) {
                            // With no row yet the count starts at exposeValue minus this showing;
                            // exposeValue 3 stores "2", then "1", then "0", after which
                            // isAvailable rejects the event.
                            eventData = String.valueOf(exposeValue - 1);
                        } else {
                            eventData = String.valueOf(Long.parseLong(eventData) - 1);
                        }
                    }
                    break;
                    case UntilOk:
                        // "0" marks the event as shown but not confirmed; onClickOk later stores
                        // "1".
                        eventData = "0";

                        break;
                    default:
                        break;
                }

                // saveEventHistory also stamps the current time, which starts the one-hour gap
                // that isAvailable applies.
                saveEventHistory(eventData);
            }
        }

        /**
         * Checks run in this order: scheme condition, paid condition, date window, then (unless
         * ignoreExpose) the kids-mode delay and exposure history; it returns true only when every
         * check applies passes. It can also replace url with the scheme when that app is installed
         * and should be run.
         */
        public boolean isAvailable(long attime, boolean ignoreExpose) {
            Context context = AppContext.sharedInstance();

            // 조건검사
            // url scheme 검사
            if (!TextUtils.isEmpty(conditionCheckScheme) && context != null) {
                // Skipped when no scheme is set or the shared context is missing; an exception
                // from the lookup is logged and the scheme condition is then treated as passed.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(conditionCheckScheme));
                    
                    boolean installed = !context.getPackageManager()
                            .queryIntentActivities(intent, 0).isEmpty();
                    
                    DebugLog.d(LOG_TAG, "CheckUrlScheme : " + conditionCheckScheme + " -> installed : " + installed );
                    
                    if (!("both".equalsIgnoreCase(conditionCheckSchemeInstalled))) {
                        // With "installed" and no handler found, true == false fails and the event
                        // is rejected; with "not" and a handler found, false == true also rejects
                        // it.
                        if (!( ("installed".equalsIgnoreCase(conditionCheckSchemeInstalled)) == installed)) {
                            return false;
                        }
                    }

                    if (installed && conditionRunInstalledApp) {
                        // The change stays on this object, so the OK action and later checks use
                        // the scheme URI.
                        url = conditionCheckScheme;
                    }
                }
                catch ( Exception e ) {
                    DebugLog.e(LOG_TAG, "CheckUrlScheme Exception", e);
                }
            }

            if (!TextUtils.isEmpty(conditionPaid)) {
                if (!("both".equalsIgnoreCase(conditionPaid))) {
                    // The expected paid state ("paid" means true, anything else false) must equal
                    // the stored paid flag.
                    if (!( ("paid".equalsIgnoreCase(conditionPaid)) == AppProperties.isPaidUser(context))) {
                        return false;
                    }
                }
            }

            // 이벤트 날짜 검사.
            Calendar cal = Calendar.getInstance();
            // Local time as one number in yyyyMMddHHmmss form, so comparing numbers gives
            // chronological order; MONTH gets one added because Calendar counts months from 0.
            long nowTime = Long.parseLong(String.format(Locale.US, "%04d%02d%02d%02d%02d%02d",
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH) + 1,
                    cal.get(Calendar.DATE),
                    cal.get(Calendar.HOUR_OF_DAY),
                    cal.get(Calendar.MINUTE),
                    cal.get(Calendar.SECOND)
            ));

            // Both ends of the window are inclusive.
            if ((nowTime < Long.parseLong(startDate)) || (Long.parseLong(endDate) < nowTime)) {
                return false;
            }
            
            // Linked popups reach this point with ignoreExpose set, so they skip the kids-mode
            // delay and exposure history.
            if ( ignoreExpose ) {
                return true;
            }

			if (PatchManager.inst().isKidsForFamilyMode()) {
				// 첫 실행 후 6시간 동안은 다른 앱으로 연결되는 팝업을 띄우지 않는다.
				long elapsedTime = System.currentTimeMillis()
						- PatchManager.inst().getFirstLaunchedTime();
				// Six hours is 21,600,000 ms; a popup with no URL, or with a URL that this app's
				// own package handles, is still allowed.
				if (!TextUtils.isEmpty(url) && !isHandledByOwnApp(url) && elapsedTime < 6 * DateUtils.HOUR_IN_MILLIS) {
					return false;
				}
			}
			
            // 이벤트 제어에 대한 부분 검사,
            {
                // Starts as true so that an event with no history row can be shown.
                boolean isLastCheckSuccessed = true;  // 마지막 체크 타임에 원하는 상태인지 (해당 광고가 노출가능한 상태인지)
                String sql = String.format("SELECT _event_id, _data, _attime FROM %s WHERE _event_id=?", EventHistoryDb.getEventHistoryDBName());
                SQLiteDatabase db = PatchManager.inst().getEventDatabase(true);
                Cursor cur = db.rawQuery(sql, new String[] { eventId });
                String data = null;
                String attimeData = null;
                if (cur.getCount() != 0) {
                    cur.moveToFirst();
                    data = cur.getString(1);
                    attimeData = cur.getString(2);
                }
                cur.close();
                db.close();

                // Long.parseLong(null) throws NumberFormatException, so a missing or non-numeric
                // _data leaves both values at 0, and _attime is then not parsed.
                long localLastAttime = 0;
                long localLastData = 0;
                try {
                    localLastData = Long.parseLong(data);
                    localLastAttime = Long.parseLong(attimeData);
                } catch (NumberFormatException e) {
                    localLastData = 0;
                }

                // With no row the event is shown; otherwise it is held back until one hour after
                // the last recorded showing, so a row written at time T blocks attime T+30min but
                // not T+61min, and after that the exposure type decides.
                if ((data == null) && (attimeData == null)) {
                    // 기록이 없으면 노출 가능하다.
                    isLastCheckSuccessed = true;
                } else if ((localLastAttime + DateUtils.HOUR_IN_MILLIS) >= attime) {
                    // 마지막 기록 후 1시간 안에는 다시 노출하지 않는다.
                    isLastCheckSuccessed = false;
                } else {
                    // 마지막 체크 타임에 원하는 상태이다. (그 상태는 기간이 갔는지, 횟수가 다 되었는지, 실행 되었는지에 대한 상태)
                    switch (exposeType) {
                        // Available only once the stored block-end time in yyyyMMddHHmmss form is
                        // earlier than now.
                        case Period: {
                            if (!(nowTime > localLastData)) {
                                isLastCheckSuccessed = false;
                            }
                        }
                        break;
                        // Available while the remaining count is above zero.
                        case Times: {
                            if (!(localLastData > 0)) {
                                isLastCheckSuccessed = false;
                            }
                        }
                        break;
                        // Available while the row holds 0; onClickOk writes 1, which hides the
                        // event for good.
                        case UntilOk: {
                            if (!(localLastData == 0)) {
                                isLastCheckSuccessed = false;
                            }
                        }
                        break;
                        default:
                            isLastCheckSuccessed = false;
                            break;
                    }
                }

                return isLastCheckSuccessed;
            }
        }

        /**
         * For UntilOk, OK stores "1" so the event is not shown again; the log records whether the
         * OK target was the check scheme or an ordinary URL.
         */
        public void onClickOk() {
            if (exposeType == ExposeType.UntilOk) {
                saveEventHistory("1");
            }
            
            // 로그에 기록
            WebLogger.inst().addEventLog("patcher_event", "event_id", eventId, "button", "ok");
            if ( url.equalsIgnoreCase(conditionCheckScheme) ) {
            	WebLogger.inst().addEventLog("patcher_event_ok", "event_id", eventId, "type", "scheme");
            } else {
            	WebLogger.inst().addEventLog("patcher_event_ok", "event_id", eventId, "type", "url");
            }
        }

        /**
         * Only logs the close; the history is unchanged, so exposure limits still come from the
         * showing itself.
         */
        public void onClose() {
            // 로그에 기록
            WebLogger.inst().addEventLog("patcher_event", "event_id", eventId, "button", "close");
        }

        public void onShow() {
            recordExposure(true);
        }
        
        /**
         * Upsert by event id: a SELECT decides between UPDATE and INSERT, and _attime is stored as
         * a decimal string of the current milliseconds.
         */
        private void saveEventHistory(String data) {
            long evttime = System.currentTimeMillis();

            String sql = String.format(
                "SELECT _event_id, _data, _attime FROM %s WHERE _event_id=?",
                EventHistoryDb.getEventHistoryDBName()
            );
            
            SQLiteDatabase db = PatchManager.inst().getEventDatabase(false);
            Cursor cur = db.rawQuery(sql, new String[] { this.eventId });

            boolean existRecord = (cur.getCount() != 0);
            cur.close();
        
            if (existRecord) {
                db.execSQL(String.format(Locale.US,
                        "UPDATE %s SET _data = ?, _attime = ? WHERE _event_id=?",
                        EventHistoryDb.getEventHistoryDBName()),
                        new Object[] { data, String.valueOf(evttime), this.eventId });
            } else {
                db.execSQL(String.format(Locale.US,
                        "INSERT INTO %s (_event_id, _data, _attime) VALUES (?, ?, ?)",
                        EventHistoryDb.getEventHistoryDBName()),
                        new Object[] { this.eventId, data, String.valueOf(evttime) });
            }
            db.close();
        }

        /**
         * Restricts a VIEW intent for the URL to this app's package and reports whether any of its
         * activities resolve it; any exception counts as not handled.
         */
        private static boolean isHandledByOwnApp(String url) {
            try {
                Context context = AppContext.sharedInstance();
                String packageName = context.getPackageName();

                Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri
                        .parse(url));
                i.setPackage(packageName);
                final PackageManager mgr = context.getPackageManager();
                final List<ResolveInfo> list = mgr.queryIntentActivities(i, 0);
                for (final ResolveInfo resolveInfo : list) {
                    if (packageName.equals(resolveInfo.activityInfo.packageName))
                        return true;
                }
            } catch (Exception ex) {
                DebugLog.e(LOG_TAG, "", ex);
            }

            return false;
        }
    }

    /**
     * Copy of a config event chosen through the linked-popup app properties; it is shown
     * regardless of history and records no exposure.
     */
    private static class LinkedPopupEvent extends PopupEvent {
        LinkedPopupEvent(PopupEvent event) {
            super(event);
        }

        /**
         * An empty prefix makes findLinkedPopupEvent return null, so clearing the properties
         * consumes the link.
         */
        static void clearLinkedPopupProperties() {
            Application app = inst().application;
            AppProperties.setAppProperty(app, APP_PROPERTY_LINKED_POPUP_EVENT_ID_PREFIX, "");
            AppProperties.setAppProperty(app, APP_PROPERTY_LINKED_POPUP_EVENT_EXPIRED_TIME, "0");
        }

        @Override
        public void onShow() {
            // 노출 기록을 남기지 않는다.
            super.recordExposure(false);
        }
    }

    /**
     * Alert popups use title, message and the button labels; image popups use the image fields and
     * click rectangles, which parseVersionConfig builds from [x, y, width, height].
     */
    public class EventDialog {
        public DialogType type;
        public String title;
        public String message;
        public String closeBtn;
        public String okBtn;
        
        public Rect imageOk;
        public Rect imageClose;

        public String imageUrl;
        public String imageChecksum;
        public String imageLocalPath;
    }

    /**
     * The image overlay currently attached to a root layout, or null; hideEventDialog detaches it
     * and resets it.
     */
    private RelativeLayout eventLayout = null;


    /**
     * Picks the event checkEvents would show, the first in config order that passes isAvailable,
     * without showing it or recording exposure. A pending linked popup replaces the list and the
     * property is cleared here, so a later checkEvents call no longer sees it.
     */
    public PopupEvent getEventToShow(boolean ignoreExpose) {
        long attime = System.currentTimeMillis();
        
        ArrayList<PopupEvent> popupEventList = this.versionConfig.eventList;
        if (popupEventList == null) {
            return null;
        }
        PopupEvent linkedEvent = findLinkedPopupEvent(attime);
        if ( linkedEvent != null ) {
            popupEventList = new ArrayList<PopupEvent>(1);
            popupEventList.add(linkedEvent);

            ignoreExpose = true;
        }

        // 필터를 거쳐 나온 이벤트 중 첫 번째를 돌려준다.
        for (PopupEvent pe : popupEventList) {
            if ( pe.isAvailable(attime, ignoreExpose) == false ) {
                continue;
            }

            return pe;
        }
        
        return null;
    }


    /**
     * Uses the activity's decor view as the root.
     */
    public boolean checkEvents() {
        return checkEvents(null);
    }

    public boolean checkEvents(final ViewGroup inRootLayout) {
        return checkEventsInternal(inRootLayout, false);
    }
    
    /**
     * Returns true when a popup was shown, false when there were no events or none qualified, and
     * the listener's value when a custom check skipped processing.
     */
    public boolean checkEventsInternal(final ViewGroup inRootLayout,
            boolean ignoreExpose) {
        boolean result = false;

        if (versionConfig != null && versionConfig.eventList != null) {
            // A null root falls back to the root view of parentActivity's decor view, so
            // parentActivity must be set.
            final ViewGroup rootLayout = (inRootLayout == null) ? (ViewGroup) parentActivity
                    .getWindow().getDecorView().getRootView() : inRootLayout;

            // Removing the previous overlay first means this manager never has more than one image
            // overlay attached.
            hideEventDialog(rootLayout);

            // 사용자 정의 이벤트 필터링(컨트롤)
            if(this.customCheckListener != null) {
                try {
                    CustomCheckEventArgs args = new CustomCheckEventArgs();
                    args.inActivity = parentActivity;
                    args.inRootLayout = rootLayout;
                    // 필터링 호출
                    this.customCheckListener.onCustomCheckEvent(args);
                    if ( args.outSkipSSPatcherEvent ) {
                        return args.outCheckEventReturnValueIfSkipped;
                    }
                }
                catch (Throwable th) {
                    DebugLog.e(LOG_TAG, "", th);
                }
            }

            ArrayList<PopupEvent> popupEventList = this.versionConfig.eventList;

            // A pending linked event replaces the whole list, skips the exposure filters, and
            // through doRealExpose leaves no history.
            PopupEvent linkedEvent = findLinkedPopupEvent(System.currentTimeMillis());
            if ( linkedEvent != null ) {
                popupEventList = new ArrayList<PopupEvent>(1);
                popupEventList.add(linkedEvent);

                ignoreExpose = true;
            }

            boolean doRealExpose = (linkedEvent == null);

            long attime = System.currentTimeMillis();

            for (PopupEvent pe : popupEventList) {
                if ( pe.isAvailable(attime, ignoreExpose) == false ) {
                    continue;
                }

                // Alert popups are shown and recorded right away, and the method returns after the
                // first one.
                if (pe.dialog.type == DialogType.Alert) {
                    createTextPopupDialog(pe).show();
                    pe.recordExposure(doRealExpose);
                    return true;
                }

                // Null when the image file is missing or cannot be decoded; the loop then moves on
                // to the next event, so an image event whose file has not downloaded yet is
                // skipped.
                DefaultImagePopupView imagePopupView = createImagePopupView(pe);
                if (imagePopupView != null) {

                    // The OK area exists only when ok_rect was given; tapping it records the
                    // click, removes the overlay, notifies the listener, then opens the URL as a
                    // new task through the application context.
                    if (pe.dialog.imageOk != null) {
                        final PopupEvent event = pe;
                        final String url = pe.url;
                        imagePopupView.addClickArea(pe.dialog.imageOk,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        event.onClickOk();
                                        hideEventDialog(rootLayout);
                                        if(eventPopupClosedListener != null)
                                            eventPopupClosedListener.onClosed(true);

                                        String urlWithReferrer = addReferrerToUrl(application, url, event);
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlWithReferrer));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        application.startActivity(intent);

                                    }
                                });
                    }

                    // Tapping the close area logs the close, removes the overlay and notifies the
                    // listener with false.
                    if (pe.dialog.imageClose != null) {
                        final PopupEvent event = pe;
                        imagePopupView.addClickArea(pe.dialog.imageClose,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        event.onClose();
                                        hideEventDialog(rootLayout);
                                        if(eventPopupClosedListener != null)
                                            eventPopupClosedListener.onClosed(false);
                                    }
                                });
                    }

                    // 이전 포커스가 있던 뷰를 저장한다.
                    View lastFocusedView = parentActivity.getCurrentFocus();

                    // 새로운 레이아웃
                    eventLayout = new RelativeLayout(parentActivity);
                    // Dims the screen behind the popup with black at alpha 175 of 255.
                    eventLayout.setBackgroundColor(Color.argb(175, 0, 0, 0));

                    // 중앙에 위치시키고 레이아웃을 구성한다.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imagePopupView
                            .getLayoutParams();
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);

                    eventLayout.addView(imagePopupView, lp);

                    // 다이얼로그와 같이 배경이된다.
                    rootLayout.addView(eventLayout,
                            new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT));

                    // 키이벤트를 획득해야 한다.
                    eventLayout.setFocusableInTouchMode(true);
                    eventLayout.setFocusable(true);
                    eventLayout.requestFocus();

                    // 포커스가 있었던 뷰를 저장한다.
                    eventLayout.setTag(lastFocusedView);

                    // 배경을 터치하였을 때 이벤트를 소모한다.
                    eventLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 이벤트 소모를 위해
                        }
                    });

                    eventLayout.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View view, int keyCode,
                                KeyEvent event) {
                            // The back key is consumed on both down and up, but the popup closes
                            // only on ACTION_UP, so one press closes it once.
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                if (event.getAction() == KeyEvent.ACTION_UP) {
                                    pe.onClose();
                                    hideEventDialog(rootLayout);
                                    if(eventPopupClosedListener != null)
                                        eventPopupClosedListener.onClosed(false);
                                }
                                return true;
                            }

                            return false;
                        }
                    });

                    // onShow() 처리를 한다.
                    pe.recordExposure(doRealExpose);
                    
                    return true;
                }
            } // for
        }

        return result;
    }
    
    static String addReferrerToUrl(Context context, String url, PopupEvent event) {
        // 마켓 링크에 referrer가 없으면 붙인다.
        if ( ! url.contains("referrer=") && url.startsWith("market://details?id=")) {
            MarketLauncher.MarketOptions options = new MarketLauncher.MarketOptions();
            options.utmSource = MarketLauncher.MarketOptions.getUtmSourceFromPackageName(context);
            options.utmMedium = "evtpopup";
            options.utmCampaign = event.eventId;

            url += "&referrer=" + Uri.encode(MarketLauncher.MarketOptions.getAsReferrerValue(context, options));
        }

        return url;
    }

    /**
     * Each case posts its work to mainHandler and returns at once; the Runnables and download
     * callbacks call back in with the next state, so the flow is a chain of posted steps, not a
     * loop.
     */
    public void commandDispatcher(PatchState newState) {
        switch (newState) {
        case StateBegin:
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The dialog is created only when the splash window is enabled; later steps
                    // check progressDialog for null before they touch it.
                    if (showSplashWindow) {
                        if(splashWindowType == SplashWindowType.SpinType) {
                            progressDialog = new ProgressDialog(parentActivity);
                            progressDialog.setMessage(application
                                    .getString(R.string.sspatcher_check_update));
                        }
                        else if(splashWindowType == SplashWindowType.ProgressBarType) {
                            progressDialog = new ProgressDialog(parentActivity); 
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            // Max 1 and progress 0 until the list step sets progress to 1;
                            // updateProgress later changes max to the file count.
                            progressDialog.setMax( 1 );
                            progressDialog.setProgress(0);
                            progressDialog.setMessage(application
                                    .getString(R.string.sspatcher_check_update));

                        }

                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.show();
                    }

                    commandDispatcher(PatchState.StateCheckAirplainMode);
                }
            });
            break;
        case StateCheckAirplainMode:
            // 비행기 모드는 검사하지 않는다.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    commandDispatcher(PatchState.StateCheckNetwork);
                }
            });
            break;
        case StateCheckNetwork:
            // 네트워크 연결 여부를 확인한다.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Offline runs go straight to StateEnd, which falls back to the cached version
                    // and list files.
                    if (!isNetworkAvailable()) {
                        // 네트워크에 접속이 불가능하면 나가면 된다.
                        commandDispatcher(PatchState.StateEnd);
                    } else {
                        commandDispatcher(PatchState.StateDownloadVersion);
                    }
                }
            });
            break;
        case StateDownloadVersion:
            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    // The cached version data is parsed first so versionConfig has a value during
                    // the download; the download result later replaces it or resets it.
                    File prevVersionFile = FileHelper2
                            .getPrivateLocalFile(versionFileName);
                    String prevVersionData = FileHelper2
                            .readTextFromFile(prevVersionFile);
                    VersionConfig prevConfig = null;

                    if (!TextUtils.isEmpty(prevVersionData)) {
                        prevConfig = parseVersionConfig(prevVersionData);
                    } else {
                        if (firstTimeListener != null) {
                            firstTimeListener.onFirstTime();
                        }
                    }

                    // A null prevConfig, from missing or unparsable cached data, leaves
                    // versionConfig null here.
                    versionConfig = prevConfig;

                    final HttpDownloadTask task = new HttpDownloadTask(versionUrl);
                    DebugLog.d(LOG_TAG, String.format("StateDownLoadVersion:%s",
                            versionUrl));
                    task.setOnDownloadCompleteListener(new HttpDownloadTask.OnDownloadCompleteListener() {
                        @Override
                        public void onComplete(int code, Boolean result,
                                Boolean canceled) {
                            // On a failed or cancelled download the config is cleared, so StateEnd
                            // parses the cached file again.
                            if ((canceled) || (!result)) {
                                versionConfig = null;
                                commandDispatcher(PatchState.StateEnd);
                                return;
                            } else if ((result) && (code == 200)) {
                                String versionData = task.getHttpText();
                                // Unparsable data ends the run without overwriting the cached
                                // version.json.
                                VersionConfig latestConfig = parseVersionConfig(versionData);
                                if (latestConfig == null) {
                                    commandDispatcher(PatchState.StateEnd);
                                    return;
                                }

                                // A missing version field ends the run and the new data is not
                                // saved.
                                if (latestConfig.ver == -1) {
                                    commandDispatcher(PatchState.StateEnd);
                                    return;
                                }

                                // VersionConfig에 저장하고 version.json 파일에 저장한다.
                                versionConfig = latestConfig;
                                File latestVersionFile = FileHelper2
                                        .getPrivateLocalFile(versionFileName);
                                FileHelper2.writeTextToFile(latestVersionFile, versionData);

                                if (latestConfig.ver == 0) {
                                    // 업데이트를 중단하라는 버전이므로 업데이트를 중단한다.
                                    commandDispatcher(PatchState.StateEnd);
                                    return;
                                }
                                // 앱 버전이 최신 앱 버전보다 낮으면 리스트를 받지 않고 종료한다.
                                int latestAppVer = (int) (latestConfig.appInfoVer * 1000.0);
                                int curAppInt = (int) (appVersion * 1000.0);
                                if ( curAppInt < latestAppVer )
                                {
                                    commandDispatcher(PatchState.StateEnd);
                                } else {
                                    commandDispatcher(PatchState.StateDownloadList);
                                }
                            }
                        }
                    });

                    // The version download runs on the shared ExecutorHolder pool, not on the
                    // boost pool.
                    task.execute(ExecutorHolder.inst(), new Long[0]);
                }
            });
            break;
        case StateDownloadList:
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Without a version config the chain stops here and StateEnd is not reached.
                    if (versionConfig == null) {
                        return;
                    }

                    // List 파일을 받아야 한다.
                    String localPath = versionConfig.listDataLocalPath;
                    // The expected hash is trimmed and lower-cased, and the comparison below also
                    // ignores case.
                    String listHash = versionConfig.listDataHash
                            .trim().toLowerCase(Locale.US);

                    File listFile = FileHelper2
                            .getPrivateLocalFile(localPath);
                    
                    boolean fileOk = false;

                    // A cached list counts as valid when it exists and either checksums are
                    // disabled or its MD5 equals the announced hash.
                    if (listFile.exists()) {
                    	if ( checksumEnabled == false ) {
                    		fileOk = true;
                    	} else {
	                        fileOk = listHash
	                                .equalsIgnoreCase(FileHelper2.getMD5(listFile));
                    	}
                    }
                    
                    boolean prevLatestListConfig = false;
                    // prevListConfig and listConfig both point to this object, and the download
                    // callback below writes the downloaded values into it.
                    final ListConfig prevConfig = new ListConfig();
                    
                    if(fileOk)
                    {
                        // Passing null reads the cached list file at listDataLocalPath and strips
                        // a leading BOM.
                        String listData = readListDataFromFile(null);
                        if(!TextUtils.isEmpty(listData))
                        {
                            try {
                                JSONObject jsonObj = new JSONObject(listData);
                                prevConfig.ver = jsonObj.optInt(
                                        ListConfig.FieldVersion, -1);
                                prevConfig.data = jsonObj.optString(
                                        ListConfig.FieldData, "");
                                
                                prevLatestListConfig = true;
                            } catch (JSONException e) {
                                DebugLog.d(LOG_TAG, e.toString());
                            }
                        }
                    }
                    
                    prevListConfig = prevConfig;
                    listConfig = prevConfig;

                    // A valid cached list matching the announced hash means no download is needed.
                    if (fileOk && prevLatestListConfig) {
                        // 기존 파일이 유효하므로 바로 비교 단계로 넘어간다.
                        commandDispatcher(PatchState.StateDiffList);
                    } else if(!TextUtils.isEmpty(versionConfig.listDataUrl)) {
                        
                        // Until the download gives a list, there is none.
                        listConfig = null;
                    	final HttpDownloadTask downloader = new HttpDownloadTask(
                                versionConfig.listDataUrl);
                        // The list download is tried up to 3 times before it reports failure.
                        downloader.setRetryCount(3);
                        downloader.setOnDownloadCompleteListener(new HttpDownloadTask.OnDownloadCompleteListener() {
                            @Override
                            public void onComplete(int code, Boolean result,
                                    Boolean canceled) {
                                if ((canceled) || (!result)) {
                                    commandDispatcher(PatchState.StateEnd);
                                    return;
                                } else if ((result) && (code == 200)) {
                                    // The bytes are decoded and a leading BOM is stripped, the
                                    // same way as for the cached file.
                                    String listData = readListDataFromFile(downloader.getHttpByte());

                                    boolean parseOk = false;
                                    try {
                                        JSONObject jsonObj = new JSONObject(listData);
                                        prevConfig.ver = jsonObj.optInt(
                                                ListConfig.FieldVersion, -1);
                                        prevConfig.data = jsonObj.optString(
                                                ListConfig.FieldData, "");

                                        parseOk = true;
                                    } catch (JSONException e) {
                                        DebugLog.d(LOG_TAG, e.toString());
                                    }

                                    if (parseOk == false) {
                                        Log.d(LOG_TAG, "Update files are not found.");
                                        commandDispatcher(PatchState.StateEnd);
                                        return;
                                    }

                                    // A list without a version field ends the run with listConfig
                                    // still null, which StateEnd reports as a failure unless
                                    // startableWithoutVersionInfo is set.
                                    if (prevConfig.ver == -1) {
                                        commandDispatcher(PatchState.StateEnd);
                                        return;
                                    }

                                    listConfig = prevConfig;

                                    // download한 파일을 저장한다.
                                    if (isInsidePrivateFolder(versionConfig.listDataLocalPath)) {
                                        File listFile = FileHelper2
                                                .getPrivateLocalFile(versionConfig.listDataLocalPath);
                                        FileHelper2.writeTextToFile(listFile, listData);
                                    }
                                    
                                    commandDispatcher(PatchState.StateDiffList);
                                }
                            }
                        });
                        downloader.execute(ExecutorHolder.inst(), new Long[0]); 
                    } else {
                        // With no list URL the diff step runs with whatever was read locally,
                        // which may be an empty ListConfig.
                        commandDispatcher(PatchState.StateDiffList);
                    }
                }
            });
            break;
        case StateDiffList:
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The list is reset so a resumed or repeated diff does not keep earlier
                    // entries.
                    downloadList.downloadCnt = 0;
                    downloadList.list.clear();
                    downloadList.listDelete.clear();

                    // Unity mode calls only its own listener and queues no event images.
                    if(unityMode)
                    {
                        if(unityCheckListener != null) {
                            if (null != progressDialog && splashWindowType == SplashWindowType.ProgressBarType)
                                progressDialog.setProgress(1);

                            unityCheckListener.onCheck(listConfig.data, prevListConfig.data);
                        }
                    }
                    else
                    {
	                    // The GL-thread path pauses here; resumeOnCheckToBeUpdatedFileByGLThread
	                    // later queues the event images and continues.
	                    if ( glThreadCheckListener != null ) {
	                        if ( null != progressDialog && splashWindowType == SplashWindowType.ProgressBarType )
	                            progressDialog.setProgress(1); 
	                        
	                        glThreadCheckListener.onCheck(listConfig.data, prevListConfig.data, downloadList);
	                    } else {
		                    // Both list configs must exist; otherwise no listener runs and only
		                    // event images are queued.
		                    if (checkListener != null && listConfig != null
		                            && prevListConfig != null) {
		                        DebugLog.d(LOG_TAG,
		                                "mLatestListConfig != null && mPrevListConfig != null");
		                        
		                        if ( null != progressDialog && splashWindowType == SplashWindowType.ProgressBarType )
		                            progressDialog.setProgress(1);
		                        
		                        checkListener.onCheck(listConfig.data, prevListConfig.data, downloadList);
		                    }
		
		                    if (versionConfig != null
		                            && versionConfig.eventList != null) {
		                        for (PopupEvent pe : versionConfig.eventList) {
		                            // An image popup's file is queued only when its URL, local
		                            // path and checksum are all present; a matching local file is
		                            // not downloaded again.
		                            if (pe.dialog.type == DialogType.Image
		                                    && pe.dialog.imageUrl != null
		                                    && pe.dialog.imageLocalPath != null
		                                    && pe.dialog.imageChecksum != null) {
		                                downloadList.addDownloadElement(
		                                        pe.dialog.imageUrl,
		                                        pe.dialog.imageChecksum,
		                                        pe.dialog.imageLocalPath, true);
		                            }
		                        }
		                    }

		                    commandDispatcher(PatchState.StateCheckFileAndDownload);
	                    }
                    }
                }
            });
            break;
        case StateCheckFileAndDownload:
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    DebugLog.d(
                            LOG_TAG,
                            String.format(Locale.US, "download list cnt(%d)",
                                    downloadList.list.size()));

                    // Deletions requested by the listener run before any download, so a path both
                    // deleted and queued is downloaded again.
                    for (String localPath : downloadList.listDelete) {
                        DebugLog.d(LOG_TAG,
                                String.format("remove file(%s)", localPath));
                        FileHelper2.getPrivateLocalFile(
                                localPath)
                                .delete();
                    }
                    
                    // Reports 0 of total up front, so the bar and the listener start from an empty
                    // count.
                    updateProgress(0, downloadList.list.size());
                    if(downloadStatusListener != null) {
                        downloadStatusListener.onDownloadStatus(0, downloadList.list.size());
                    }


                    // A new pool per run is shut down after the last download; the shared pool is
                    // left running.
                    final boolean shutdownAfter = boostDownloadMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
                    final ThreadPoolExecutor pool;
                    if ( shutdownAfter ) {
                        pool = new ParallelExecutor();
                    }
                    else {
                        pool = ExecutorHolder.inst();
                    }

                    // Each item is handled as follows: a local file whose MD5 matches counts as
                    // done, a mismatching file is deleted when deleteLocalFileIfInvalid is set,
                    // and any item not counted as done is downloaded.
                    for (final DownloadItem item : downloadList.list) {
                        Boolean docheckHash = true;

                        File file = FileHelper2
                                .getPrivateLocalFile(item.localPath);
                        String fileHash = FileHelper2.getMD5(file);

                        // A missing file gives an empty hash, so it skips the comparison and is
                        // downloaded.
                        if (!TextUtils.isEmpty(fileHash)) {
                            if (fileHash.toLowerCase(Locale.US).equals(
                                    item.hash.toLowerCase(Locale.US))) {
                                DebugLog.d(
                                        LOG_TAG,
                                        String.format(
                                                "already downloaded(%s,%s,%s)",
                                                item.url, item.localPath,
                                                item.hash));

                                downloadList.downloadCnt += 1;
                                
                                updateProgress(downloadList.downloadCnt, downloadList.list.size());
                                
                                if(downloadStatusListener != null) {
                                    downloadStatusListener.onDownloadStatus(downloadList.downloadCnt, downloadList.list.size());
                                }
                                
                                docheckHash = false;
                            } else if (item.deleteLocalFileIfInvalid) {
                                DebugLog.d(
                                        LOG_TAG,
                                        String.format(
                                                "old file. delete(%s,%s,%s)",
                                                item.url, item.localPath,
                                                item.hash));
                                FileHelper2.getPrivateLocalFile(
                                        item.localPath).delete();
                            }
                        }

                        if (docheckHash) {
                            final HttpDownloadTask task = new HttpDownloadTask(
                                    item.url);
                            task.setOnDownloadCompleteListener(new HttpDownloadTask.OnDownloadCompleteListener() {
                                @Override
                                public void onComplete(int code, Boolean result,
                                        Boolean canceled) {
                                    DebugLog.d(LOG_TAG, "Result: " + code + " "
                                            + result + " " + canceled + " "
                                            + String.format(
                                                    "download file (%s,%s,%s)",
                                                    item.url, item.localPath,
                                                    item.hash));

                                    // Only an HTTP 200 is written to disk, and the written file is
                                    // hashed again; a mismatch deletes it, so only verified files
                                    // remain.
                                    if ((result)
                                            && (code == 200)) {
                                        File file = FileHelper2
                                                .getPrivateLocalFile(item.localPath);
                                        FileHelper2.writeBytesToFile(file,
                                                task.getHttpByte());

                                        String fileHash = FileHelper2
                                                .getMD5(file);
                                        if ((fileHash == null)
                                                || (!fileHash
                                                        .equalsIgnoreCase(item.hash))) {
                                            DebugLog.d(
                                                    LOG_TAG,
                                                    String.format(
                                                            "download file but old. delete it (%s,%s,%s)",
                                                            item.url,
                                                            item.localPath,
                                                            item.hash));
                                            file.delete();
                                        }
                                    }

                                    // Every finished task counts, failed or not, so one failure
                                    // cannot stop completion; a failed file is simply left
                                    // missing.
                                    downloadList.downloadCnt += 1;
                                    
                                    // 다운로드 카운트에 따라서 팝업에 프로그래스바를 갱신한다.
                                    updateProgress(downloadList.downloadCnt, downloadList.list.size());
                                    
                                    if(downloadStatusListener != null) {
                                        downloadStatusListener.onDownloadStatus(downloadList.downloadCnt, downloadList.list.size());
                                    }


                                    // The callback that brings the count up to the total triggers
                                    // the pool shutdown, posted to the main thread, and the end
                                    // step.
                                    if (downloadList.downloadCnt >= downloadList.list.size()) {
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(shutdownAfter)
                                                    pool.shutdown();
                                            }
                                        });

                                        DebugLog.d(LOG_TAG, "download finish");
                                        commandDispatcher(PatchState.StateEnd);
                                    }
                                }
                            });
                            task.execute(pool, new Long[0]);
                        }
                    }

                    // Covers runs where every item was already valid or the list is empty: 0 of 0
                    // items reaches StateEnd here.
                    if (downloadList.downloadCnt >= downloadList.list.size()) {
                        DebugLog.d(LOG_TAG, "download finish");
                        commandDispatcher(PatchState.StateEnd);
                    }
                }
            });
            break;
        case StateEnd:
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // version.json을 처리한다.
                    if(versionConfig == null)
                    {
                        // 데이타가 null인 상태이면 로컬에서 파싱을 한다.
                        String versionData = FileHelper2.readTextFromFile(FileHelper2.getPrivateLocalFile(versionFileName));
                        
                        // A null config here comes from being offline or a failed download; the
                        // cached version.json is used.
                        if(!TextUtils.isEmpty(versionData)) {
                            versionConfig = parseVersionConfig(versionData);
                        }
                    }
                    
                    // list.json을 처리한다.
                    if(versionConfig != null && listConfig == null)
                    {
                        // 데이타가 null인 상태이면 로컬에서 파싱을 한다.
                        
                        String listData = FileHelper2.readTextFromFile(FileHelper2.getPrivateLocalFile(versionConfig.listDataLocalPath));
                        // When a version config exists but no list did, the cached list file is
                        // read; non-empty text yields a ListConfig even if its JSON fails to
                        // parse, with ver -1 and empty data.
                        if(!TextUtils.isEmpty(listData))
                        {
                            listConfig = new ListConfig();
                            try  {
                                JSONObject jsonObj = new JSONObject(listData);
                                listConfig.ver = jsonObj.optInt(ListConfig.FieldVersion, -1);
                                listConfig.data = jsonObj.optString(ListConfig.FieldData, "");
                            } catch( JSONException e) {
                                DebugLog.d(LOG_TAG, e.toString());
                            }
                        }
                    }
                    
                    // 프로그래스 창 dismiss.
                    if ( progressDialog != null ) {
                        try {
                            progressDialog.dismiss();
                        } catch(Exception ex) {
                            DebugLog.e(LOG_TAG, "", ex);
                        }
                        progressDialog = null;
                    }

                    // 버전 정보나 리스트를 받지 못했다면 오류 메시지를 띄운다.
                    if ( ! startableWithoutVersionInfo && ( versionConfig == null || ( (! TextUtils.isEmpty(versionConfig.listDataUrl)) && listConfig == null) ) ) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
                        builder.setMessage(R.string.sspatcher_fatal_failed_to_connect_to_server);
                        builder.setTitle(R.string.sspatcher_fatal_dlg_title);
                        builder.setPositiveButton(R.string.sspatcher_dlg_retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                 startPatch();
                            }
                        });
                        builder.setNegativeButton(R.string.sspatcher_dlg_exit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestKillProcess(parentActivity);
                            }
                        });
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                requestKillProcess(parentActivity);
                            }
                        });
                        
                        WebLogger.inst().addEventLog("patcher_error", "msg", "first_connection_failed");
                        builder.show();
                    }
                    else if(versionConfig != null)
                    {
                        // 패치가 완료되었으므로 로그를 기록하고 보낸다.
                        // 결제 유저인지 셋팅한다. "pu" - y/n
                        boolean isPaidUser = AppProperties.isPaidUser(application);
                        // Records the app start with the paid-user flag as "y" or "n".
                        WebLogger.inst().addEventLog("start_app", "pu", isPaidUser ? "y" : "n");
                        // UBID를 보낸다.
                        WebLogger.inst().sendUBID();
                        
                        // 패치 완료후 action_log_count_per_once값을 1로 설정.
                        WebLogger.inst().setActionLogCntPerOnce(1);
                        
                        // bHandled is false only when the forced-update popup is shown, in which
                        // case the completion listener is not called and the process ends when
                        // that popup closes.
                        boolean bHandled = false; 
                        if(processDefaultOnPatchComplete) {
                            bHandled = processDefaultOnPatchComplete(parentActivity);
                        }
                        else { // 스킵시
                            bHandled = true; 
                        }
                        
                        if(patchCompleteListener != null && bHandled) {
                            patchCompleteListener.onComplete();
                        }
                    }
                }
            });
            break;
        default:
            break;
        }
        // Set right after posting, before the posted Runnable runs.
        state = newState;
    }

    public final ListConfig getListConfig() {
        return listConfig;
    }

    public final VersionConfig getVersionConfig() {
        return versionConfig;
    }

    public final String getVersionUrl() {
        return versionUrl;
    }

    /**
     * Returns null when the image file does not exist or decoding throws, and callers skip the
     * event in that case.
     */
    public DefaultImagePopupView createImagePopupView(PopupEvent pe) {
        // 이미지 데이터를 가져온다.
        File file = FileHelper2.getPrivateLocalFile(pe.dialog.imageLocalPath);
        if (file.exists()) {
            Bitmap bm;
            try {
                bm = BitmapFactory.decodeFile(file.getAbsolutePath());
            } catch (Throwable th) {
                DebugLog.e(LOG_TAG, "", th);
                return null;
            }
            return new DefaultImagePopupView(parentActivity, bm);
        }

        return null;
    }

    /**
     * Builds the dialog without showing it; each button exists only when its label is non-empty,
     * and a cancel (back key or touch outside) is handled like close.
     */
    public Dialog createTextPopupDialog(final PopupEvent e) {
        final PopupEvent event = e; 
        // Captured when the dialog is built, so it includes any scheme substitution made by
        // isAvailable.
        final String url = e.url;
        
        AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);

        builder.setMessage(e.dialog.message);
        builder.setTitle(e.dialog.title);

        if (!TextUtils.isEmpty(e.dialog.okBtn)) {
            builder.setPositiveButton(e.dialog.okBtn,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {                            
                            event.onClickOk();
                            
                            if(eventPopupClosedListener != null)
                                eventPopupClosedListener.onClosed(true);

                            String urlWithReferrer = addReferrerToUrl(application, url, event);
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlWithReferrer));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            application.startActivity(intent);
                        }
                    });
        }

        if (!TextUtils.isEmpty(e.dialog.closeBtn)) {
            builder.setNegativeButton(e.dialog.closeBtn,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DebugLog.d(LOG_TAG, "close");
                            
                            event.onClose();
                            if(eventPopupClosedListener != null)
                                eventPopupClosedListener.onClosed(false);
                        }
                    });
        }

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DebugLog.d(LOG_TAG, "cancel");
                
                event.onClose();
                if(eventPopupClosedListener != null)
                    eventPopupClosedListener.onClosed(false);
            }
        });

        return builder.create();
    }

    /**
     * Only the bar style is updated, and its message changes to the updating text; for example 3
     * of 10 sets max 10 and progress 3.
     */
    private void updateProgress(int current, int total) {
        if (null != progressDialog) {
            if (splashWindowType == SplashWindowType.ProgressBarType) {
                progressDialog.setMessage(application
                        .getString(R.string.sspatcher_patcher_updating_now));
                progressDialog.setMax(total);
                progressDialog.setProgress(current);
            }
        }
    }
    
    /**
     * Both paths are made canonical, and the base gets a trailing separator so a sibling such as
     * base plus "x" is rejected. An empty path resolves to the base itself and is also rejected,
     * as is any path when resolution throws IOException.
     */
    private static boolean isInsidePrivateFolder(String localPath) {
        if (localPath == null) {
            return false;
        }
        try {
            String basePath = FileHelper2.getPrivateLocalFile("").getCanonicalPath();
            String filePath = FileHelper2.getPrivateLocalFile(localPath).getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Bytes are decoded with the default charset; a leading U+FEFF is removed so that JSON parsing
     * does not fail on a BOM.
     */
    public String readListDataFromFile(byte[] data) {
        String listData = (data != null) ? new String(data) : FileHelper2.readTextFromFile(FileHelper2.getPrivateLocalFile(versionConfig.listDataLocalPath));
        // BOM 제거
        if ( ! TextUtils.isEmpty(listData) && listData.charAt(0) == 0xFEFF ) {
            listData = listData.substring(1);
        }
        return listData;
    }
    
    /**
     * Returns false only when it shows the blocking update popup; otherwise it may show the
     * optional update and notice popups and returns true.
     */
    public boolean processDefaultOnPatchComplete(final Activity inActivity) {
        // Return : 강제 업데이트 팝업을 띄우면 false
        if ( versionConfig != null ) {
            // 설치된 앱의 버전을 읽어옵니다.
            String curVersion = "0.0";
            // If the package lookup fails, curVersion stays "0.0".
            try
            {
                PackageManager packageManager = application.getPackageManager();
                PackageInfo packageInfo =  packageManager.getPackageInfo(application.getPackageName(), 0);
                curVersion = packageInfo.versionName;
            } catch(Exception ex) { }

            double currentAppVersion;
            try {
                // A versionName such as "1.2.3" cannot be parsed, so the value derived by
                // setConfigWithVariant (1.23) is used.
                currentAppVersion = Double.valueOf(curVersion);
            } catch (Exception ex) {
                // 숫자로 바로 읽을 수 없는 버전은 setConfigWithVariant에서 구한 값을 쓴다.
                currentAppVersion = appVersion;
            }
            
            // Both versions are multiplied by 1000 and truncated, as in StateDownloadVersion.
            int latestAppVersionInt = (int)(versionConfig.appInfoVer * 1000.0);
            int currentAppVersionInt = (int)(currentAppVersion * 1000.0);
             
            // 앱 버전이 최신 앱 버전보다 낮고, 강제 업데이트이거나 리스트를 받지 못했다면
            // 업데이트 팝업을 띄우고 닫히면 종료합니다.
            if ((currentAppVersionInt < latestAppVersionInt)
                    && ((versionConfig.appInfoforceUpdate) || (!TextUtils.isEmpty(versionConfig.listDataUrl) && listConfig == null))) {
                // An older app with force_update set, or with a list announced but not received,
                // gets this popup; closing it in any way ends the process through
                // requestKillProcess.
                AlertDialog dialog = new AlertDialog.Builder(inActivity)
                        .setTitle(R.string.sspatcher_notice_dlg_title)
                        .setMessage(versionConfig.appInfoNotice).setPositiveButton(R.string.sspatcher_dlg_update,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        WebLogger.inst().addEventLog(
                                                "patcher_update", "button", "ok");
                                        moveToAppStore();
                                    }
                                })
                        .setCancelable(true)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                WebLogger.inst().addEventLog(
                                        "patcher_update", "button",
                                        "cancel");
                            }
                        }).create();

                // 팝업이 닫히면 어떤 경우든 프로세스를 종료한다.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        requestKillProcess(inActivity);
                    }
                });
                dialog.show();
                
                popupShown = true;
                return false;
            } 

            // An older app without force_update gets a popup it can dismiss, with update and
            // cancel buttons.
            if((currentAppVersionInt < latestAppVersionInt) && (!versionConfig.appInfoforceUpdate)) {
                // 강제 업데이트가 아닐 경우 팝업은 띄우도록 한다.
                AlertDialog.Builder dlgBuilder =  new AlertDialog.Builder(inActivity)
                .setTitle(R.string.sspatcher_notice_dlg_title)
                .setMessage(versionConfig.appInfoNotice)
                .setPositiveButton(R.string.sspatcher_dlg_update,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                WebLogger.inst().addEventLog("patcher_update", "button", "ok");
                                moveToAppStore();
                            }
                        })
                .setNegativeButton(R.string.sspatcher_dlg_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                WebLogger.inst().addEventLog("patcher_update", "button", "cancel");
                            }
                        }).setCancelable(true);
                
                dlgBuilder.show();
                popupShown = false;
            }

            // The general notice is shown whenever it is non-empty and can appear together with
            // the optional update popup.
            if(!TextUtils.isEmpty(versionConfig.notice))
            {
                new AlertDialog.Builder(inActivity)
                        .setTitle(R.string.sspatcher_notice_dlg_title)
                        .setMessage(versionConfig.notice)
                        .setPositiveButton(R.string.sspatcher_dlg_confirm,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                
                popupShown = true;
            }
        }
        
        return true;
    }
    
    public boolean isShownPopup() {
    	return popupShown;
    }
    
    /**
     * The market type comes from cmsId: 0 only logs an error, types 2 to 5 open by package name,
     * and every other type opens by storeId. A failed launch is logged as an event.
     */
    public void moveToAppStore() {
        String packageName = application.getPackageName();
        boolean launchedSuccessfully = false;
        final int marketType = MarketLauncher.findMarketFromCMSID(cmsId);
        switch( marketType ) {
        case 0:
            Log.e(LOG_TAG, "moveToAppStore findMarketFromCMSID return NONE");
            break;
        case 2: 
        case 3: 
        case 4: 
        case 5:
            // 이 마켓들은 패키지 이름으로 연다.
            launchedSuccessfully = MarketLauncher.launchMarket(application, marketType, packageName, true, false);
            break;
        default:
            // 나머지는 storeId로 마켓 페이지를 연다.
            launchedSuccessfully = MarketLauncher.launchMarket(application, marketType, storeId, true, false);
            break;
        }
        if( false == launchedSuccessfully ) {
            // 실패했으니 로그로 남긴다.
            WebLogger.inst().addEventLog("patcher_error", "msg", "update_method_unsupported");
        }
    }
    
    /**
     * Creates the singleton on first use.
     */
    public static PatchManager inst() {
        if (instance == null) {
            instance = new PatchManager();
        }
        return instance;
    }


    /**
     * True when the cached version.json parses and the list file it names has text; the list hash
     * is not checked.
     */
    public boolean hasLatestDownloadedVersionConfigAndListData() {
        // 로컬에 버전 정보와 리스트 데이터가 모두 있는지 확인한다.
        
        boolean prevLatestVersionConfig = false;
        String versionData = FileHelper2
                .readTextFromFile(FileHelper2.getPrivateLocalFile(versionFileName));
        if (!TextUtils.isEmpty(versionData)) {
            VersionConfig vc = parseVersionConfig(versionData);  
            if ( vc != null ) {
                String listData = FileHelper2.readTextFromFile(FileHelper2.getPrivateLocalFile(vc.listDataLocalPath));
                if ( ! TextUtils.isEmpty(listData) ) {
                    prevLatestVersionConfig = true;
                }
            }
        }
        
        return prevLatestVersionConfig;
    }
    
    /**
     * Writes the given data only when no usable cached pair exists, so existing downloaded data is
     * never replaced.
     */
    public void writeVersionConfigAndListDataForFirstWithoutNetwork(String versionData, String listData) {
        if ( ! this.hasLatestDownloadedVersionConfigAndListData() ) {
            File latestVersionFile = FileHelper2.getPrivateLocalFile(versionFileName);
            FileHelper2.writeTextToFile(latestVersionFile, versionData);

            File latestListFile = FileHelper2.getPrivateLocalFile(parseVersionConfig(versionData).listDataLocalPath);
            FileHelper2.writeTextToFile(latestListFile, listData);
        }
    }
    
    /**
     * Parses the version data using the device language for localized keys. Any JSONException,
     * such as a missing required key in a kept event, discards the whole config and returns null.
     */
    private VersionConfig parseVersionConfig(String data) {
    	VersionConfig versionConfig = new VersionConfig();
    	
    	String languageName = Locale.getDefault().getLanguage().toLowerCase(Locale.US);
        // Raw offset in seconds, without daylight saving; UTC+9 gives 32400, which must appear in
        // an event's timezone array for the event to be kept.
        int offset = TimeZone.getDefault().getRawOffset() / 1000;

        try {
            JSONObject jsonObj = new JSONObject(data);

            LocalizedJson jList = new LocalizedJson(jsonObj, languageName);

            versionConfig.ver = jList.optInt(VersionConfig.FieldVersion, -1);
            versionConfig.notice = jList.optString(VersionConfig.FieldNotice, "");
            
            // getJSONObject throws when the key is absent, so data without listdata or app_info
            // parses to null.
            LocalizedJson jListData = jList.getJSONObject(VersionConfig.FieldListData);
            if(jListData != null)
            {
                versionConfig.listDataUrl = jListData.optString(VersionConfig.FieldUrl, "");
                versionConfig.listDataHash = jListData.optString(VersionConfig.FieldChecksum, "");
                versionConfig.listDataLocalPath = jListData.optString(VersionConfig.FieldLocalPath, "");
            }
            
            LocalizedJson jAppInfo = jList.getJSONObject(VersionConfig.FieldAppInfo);
            versionConfig.appInfoNotice = jAppInfo.optString(VersionConfig.FieldNotice, "");
            versionConfig.appInfoVer = jAppInfo.optDouble(VersionConfig.FieldVersion, -1);
            // Only the integer 1 counts as forced; other values or a missing key mean false.
            versionConfig.appInfoforceUpdate = (jAppInfo.optInt(VersionConfig.FieldForceUpdate, 0) == 1);
            versionConfig.appInfoUpdateUrl = jAppInfo.optString(VersionConfig.FieldUpdateUrl, "");
            versionConfig.appInfoActionLogCntPerOnce = jAppInfo.optInt(VersionConfig.FieldActionLogCntPerOnce, 0);
            
			JSONArray jEventList = jList.optJSONArray(VersionConfig.FieldEvent);

            /*
             * 이벤트 컨트롤 리스트 들을 담아 놓기 위해서 event 배열을 파싱 해 둠
             */
            versionConfig.eventList = null;
			// Without an event array, eventList stays null and checkEvents shows nothing.
			if (jEventList != null) {
				ArrayList<PopupEvent> eventList = new ArrayList<PopupEvent>();
                
				for (int i = 0; i < jEventList.length(); i++) {
					LocalizedJson jPopupEventList = new LocalizedJson(
							jEventList.getJSONObject(i), languageName);

					PopupEvent peTmp = new PopupEvent();
					peTmp = null;
					{
						JSONArray jTimezoneList = jPopupEventList
								.optJSONArray(PopupEvent.FieldTimeZone);
						JSONArray jLaguageList = jPopupEventList
								.optJSONArray(PopupEvent.FieldLanguage);

						// Counts passed filters; a missing timezone or language array counts as
						// passed, so both must pass for result to reach 2.
						int result = 0;

						if (jTimezoneList != null) {
							boolean passTimeZone = false;
							for (int timeCnt=0; timeCnt < jTimezoneList.length(); ++timeCnt) {
                                int timezone = jTimezoneList.getInt(timeCnt);
                                if(timezone == offset) {
                                    passTimeZone = true;
                                    break;
                                }
                            }
							
                            if (passTimeZone) {
                                ++result;
                            }
						} else { // 기본은 타임존에 상관없이 통과 시킨다.
							++result;
						}

						if (jLaguageList != null) {
							boolean passLanguage = false;
                            for (int langCnt=0; langCnt < jLaguageList.length(); ++langCnt) {
								String language = jLaguageList.getString(langCnt);
								
								// Case-insensitive, so "KO" in the array matches device language
								// "ko".
								if (language.compareToIgnoreCase(languageName) == 0) {
									passLanguage = true;
                                    break;
								}
							}
                            
							if (passLanguage) {
								++result;
							}
						} else { // 기본은 언어에 상관없이 통과 시킨다.
							++result;
						}

						// 타임존과 언어가 모두 맞아야 한다.
						if (result == 2) {
							// Events filtered out by timezone or language are not added, so they
							// never appear in eventList.
							PopupEvent pe = new PopupEvent();

							pe.eventId = jPopupEventList
									.getString(PopupEvent.FieldEventId);
							pe.startDate = jPopupEventList
									.getString(PopupEvent.FieldStartDate);
							pe.endDate = jPopupEventList
									.getString(PopupEvent.FieldEndDate);
							pe.url = jPopupEventList.optString(
									PopupEvent.FieldUrl, "");
							pe.urlInApp = jPopupEventList.optBoolean(
									PopupEvent.FieldUrlInApp, false);
							// Defaults mean: no scheme check, "not installed" if a scheme is added
							// later, do not run the app, and show to paid and unpaid users alike.
							pe.conditionCheckScheme = null; 
							pe.conditionCheckSchemeInstalled = "not"; 
							pe.conditionRunInstalledApp = false;
							pe.conditionPaid = "both";

                            // 설치 여부, 결제 여부 등의 노출 조건
                            LocalizedJson jCondition = jPopupEventList.optJSONObject(PopupEvent.FieldCondition);
                            if ( jCondition != null ) {
                                pe.conditionCheckScheme = jCondition.optString(PopupEvent.FieldCondition_CheckScheme, null);
                                pe.conditionCheckSchemeInstalled = jCondition.optString(PopupEvent.FieldCondition_CheckSchemeInstalled, "not"); 
                                pe.conditionRunInstalledApp = jCondition.optBoolean(PopupEvent.FieldCondition_RunInstalledApp, false);
                                pe.conditionPaid = jCondition.optString(PopupEvent.FieldCondition_Paid, "both");
                            }
                            
							LocalizedJson jDialog = jPopupEventList.getJSONObject(PopupEvent.FieldDialog);
							String type = jDialog.getString(PopupEvent.FieldDialogType);

							pe.dialog = new EventDialog();

							// Only "image" in any case is treated as an image popup; every other
							// type string becomes an alert.
							if (type.compareToIgnoreCase(PopupEvent.FieldDialogTypeImage) == 0) {
								pe.dialog.type = DialogType.Image;
								LocalizedJson jDialogImage = jDialog.getJSONObject(PopupEvent.FieldDialogTypeImage);
								
								pe.dialog.imageLocalPath = jDialogImage.getString(VersionConfig.FieldLocalPath);
								pe.dialog.imageChecksum = jDialogImage.getString(VersionConfig.FieldChecksum);
								pe.dialog.imageUrl = jDialogImage.getString(VersionConfig.FieldUrl);

								// ok_rect is optional and close_rect is required; [10, 20, 100,
								// 40] becomes Rect(10, 20, 110, 60).
								JSONArray jOkRect = jDialog.optJSONArray(PopupEvent.FieldDialogOkRect);
								JSONArray jCloseRect = jDialog
										.getJSONArray(PopupEvent.FieldDialogCloseRect);

								if (jOkRect != null) {
									pe.dialog.imageOk = new Rect(
											jOkRect.getInt(0), 
											jOkRect.getInt(1),
											jOkRect.getInt(0) + jOkRect.getInt(2),
											jOkRect.getInt(1) + jOkRect.getInt(3));
								}

								pe.dialog.imageClose = new Rect(jCloseRect
										.getInt(0), jCloseRect.getInt(1),
										jCloseRect.getInt(0) + jCloseRect.getInt(2),
										jCloseRect.getInt(1) + jCloseRect.getInt(3));
							} else {
								// Alerts require title, message and close_btn; ok_btn may be
								// absent, in which case it is empty and no OK button is shown.
								pe.dialog.type = DialogType.Alert;
								pe.dialog.title = jDialog
										.getString(PopupEvent.FieldTitle);
								pe.dialog.message = jDialog
										.getString(PopupEvent.FieldMessage);

								pe.dialog.okBtn = jDialog.optString(PopupEvent.FieldDialogOkBtn, "");
								pe.dialog.closeBtn = jDialog
										.getString(PopupEvent.FieldDialogCloseBtn);
							}

							LocalizedJson jExpose = jPopupEventList
									.getJSONObject(PopupEvent.FieldExpose);
							String exposeType = jExpose
									.getString(PopupEvent.FieldExposeType);

							// A type string that matches none of the three leaves exposeType
							// unset.
							if (exposeType
									.compareToIgnoreCase(PopupEvent.FieldExposeTypePeriod) == 0) {
								pe.exposeType = ExposeType.Period;
							} else if (exposeType
									.compareToIgnoreCase(PopupEvent.FieldExposeTypeTimes) == 0) {
								pe.exposeType = ExposeType.Times;
							} else if (exposeType
									.compareToIgnoreCase(PopupEvent.FieldExposeTypeUntilOk) == 0) {
								pe.exposeType = ExposeType.UntilOk;
							}

							pe.exposeValue = jExpose
									.getInt(PopupEvent.FieldExposeValue);

							eventList.add(pe);
						}
					}
				}

				versionConfig.eventList = eventList;
			}
        } catch (JSONException e) {
            // One bad field anywhere throws away the whole config, including every event that
            // parsed correctly.
            versionConfig = null;
        }
        
        return versionConfig;
    }

    // 언어 코드가 붙은 키("name.ko")가 있으면 그 값을, 없으면 기본 키의 값을 쓴다.
    class LocalizedJson {
        
        /**
         * Wrapped object; every lookup first tries the key followed by "." and languageSuffix.
         */
        private JSONObject json;
        private String languageSuffix;

        public LocalizedJson(JSONObject jsonObject, String language) {
            json = jsonObject;
            languageSuffix = language;
        }

        /**
         * For name "notice" and suffix "ko" it looks up "notice.ko" first; has() only checks that
         * the key is present, so a localized key is chosen even when its value is null.
         */
        public Object get(String name) throws JSONException {
            String lang_name = String.format("%s.%s", name, languageSuffix);
            return (json.has(lang_name)) ? json.get(lang_name) : json.get(name);
        }

        public boolean getBoolean(String name) throws JSONException {
            String lang_name = String.format("%s.%s", name, languageSuffix);
            return (json.has(lang_name)) ? json.getBoolean(lang_name) : json.getBoolean(name);
        }

        public double getDouble(String name) throws JSONException {
            String lang_name = String.format("%s.%s", name, languageSuffix);
            return (json.has(lang_name)) ? json.getDouble(lang_name) : json.getDouble(name);
        }

        public int getInt(String name) throws JSONException {
            String lang_name = String.format("%s.%s", name, languageSuffix);
            return (json.has(lang_name)) ? json.getInt(lang_name) : json.getInt(name);
        }

        public JSONArray getJSONArray(String name) throws JSONException {
            String lang_name = String.format("%s.%s", name, languageSuffix);
            return (json.has(lang_name)) ? json.getJSONArray(lang_name) : json.getJSONArray(name);
        }

        /**
         * Nested objects are wrapped with the same suffix, so keys inside listdata, app_info,
         * dialog and expose are localized as well.
         */
        public LocalizedJson getJSONObject(String name) throws JSONException {
            String lang_name = String.format("%s.%s", name, languageSuffix);
            return (json.has(lang_name)) ? new LocalizedJson(json.getJSONObject(lang_name), languageSuffix)
                                         : new LocalizedJson(json.getJSONObject(name), languageSuffix);
        }

        public long getLong(String name) throws JSONException {
            String lang_name = String.format("%s.%s", name, languageSuffix);
            return (json.has(lang_name)) ? json.getLong(lang_name) : json.getLong(name);
        }

        public String getString(String name) throws JSONException {
            String lang_name = String.format("%s.%s", name, languageSuffix);
            return (json.has(lang_name)) ? json.getString(lang_name) : json.getString(name);
        }

        /**
         * In the opt methods the fallback applies to whichever key was chosen: a localized key
         * present with the wrong type returns the fallback instead of using the base key.
         */
        public Object opt(String name) {
            String lang_name = String.format("%s.%s", name, languageSuffix);
            return (json.has(lang_name)) ? json.opt(lang_name) : json.opt(name);
        }

        public boolean optBoolean(String name, boolean fallback) {
            String lang_name = String.format("%s.%s", name, languageSuffix);
            return (json.has(lang_name)) ? json.optBoolean(lang_name, fallback) : json.optBoolean(name, fallback);
        }

        public double optDouble(String name, double fallback) {
            String lang_name = String.format("%s.%s", name, languageSuffix);
            return (json.has(lang_name)) ? json.optDouble(lang_name, fallback) : json.optDouble(name, fallback);
        }

        public int optInt(String name, int fallback) {
            String lang_name = String.format("%s.%s", name, languageSuffix);
            return (json.has(lang_name)) ? json.optInt(lang_name, fallback) : json.optInt(name, fallback);
        }

        public JSONArray optJSONArray(String name) {
            String lang_name = String.format("%s.%s", name, languageSuffix);
            return (json.has(lang_name)) ? json.optJSONArray(lang_name) : json.optJSONArray(name);
        }

        /**
         * Returns null only when neither the localized nor the base key exists.
         */
        public LocalizedJson optJSONObject(String name) {
            String lang_name = String.format("%s.%s", name, languageSuffix);
            return (json.has(lang_name)) ? new LocalizedJson(json.optJSONObject(lang_name), languageSuffix)
                    : ((json.has(name)) ? new LocalizedJson(json.optJSONObject(name), languageSuffix) : null);
        }

        public long optLong(String name, long fallback) {
            String lang_name = String.format("%s.%s", name, languageSuffix);
            return (json.has(lang_name)) ? json.optLong(lang_name, fallback) : json.optLong(name, fallback);
        }

        public String optString(String name, String fallback) {
            String lang_name = String.format("%s.%s", name, languageSuffix);
            return (json.has(lang_name)) ? json.optString(lang_name, fallback) : json.optString(name, fallback);
        }
    }
    
    /**
     * Milliseconds of the first recorded launch; 0 until startPatch runs.
     */
    long getFirstLaunchedTime() {
        return firstLaunchedTimeMillis;
    }

    /**
     * On the first run it stores the current time; on later runs it reads the stored value.
     */
    private void recordFirstLaunchTime() {
        SharedPreferences pref = getPreferences();

        if (! pref.contains(firstLaunchedTimeKey)) {
            firstLaunchedTimeMillis = System.currentTimeMillis();
            // When this older flag is present, the stored time is moved back by 86,400,000 ms, so
            // the six-hour kids-mode delay does not apply to that user.
            if (pref.contains("flag_skipped_first_check_event")) {
                // 기존 유저는 첫실행 시각이 하루전으로 강제 설정된다.
                firstLaunchedTimeMillis -= DateUtils.DAY_IN_MILLIS;
            }
            SharedPreferences.Editor edit = pref.edit();
            edit.putLong(firstLaunchedTimeKey, firstLaunchedTimeMillis);
            edit.apply();
        }
        else {
            // The default is only used if the key vanishes between contains and getLong.
            firstLaunchedTimeMillis = pref.getLong(firstLaunchedTimeKey, System.currentTimeMillis());
        }
    }

    /**
     * Preferences file "sspatcher" opened with mode 0, which is private.
     */
    private SharedPreferences getPreferences() {
        return application.getSharedPreferences("sspatcher", 0);
    }


    /**
     * Must come before setConfig and startPatch, which read application; it also creates the event
     * history helper.
     */
    public void setApplication(Application app) {
        application = app;
        AppContext.initialize(application);
        eventDb = new EventHistoryDb(application);
    }
    
    /**
     * Used as the owner of every dialog and overlay; requestKillProcess sets it back to null.
     */
    public void setParentActivity(Activity a)
    {
        parentActivity = a;
    }

    public DownloadList getDownloadList() {
        return downloadList;
    }
    
    /**
     * Each caller closes the database it receives after its query or update.
     */
    SQLiteDatabase getEventDatabase(boolean readOnly) {
        return readOnly ? eventDb.getReadableDatabase() : eventDb.getWritableDatabase();
    }

    /**
     * Replaces the URL built by setConfigWithVariant, so it must be called after it.
     */
    public void setVersionUrl(String url) {
        versionUrl = url;
    }
    
    public void setUnityMode(boolean unityMode) {
        this.unityMode = unityMode; 
    }
    public void setKidsForFamilyMode(boolean kidFamilyMode){
    	this.kidsForFamilyMode=kidFamilyMode;
    }
    
    public boolean isKidsForFamilyMode(){
    	return kidsForFamilyMode;
    }
    
    /*
     * config 설정
     * cmsId로 버전 URL을 만들고, storeId는 마켓 이동에 사용한다.
     */
    public void setConfig(String cmsId, String storeId) {
        // Same as setConfigWithVariant with no variant.
        setConfigWithVariant(cmsId, storeId, null);
    }
    
    /*
     * config 설정 (추가)
     * variant는 WebLogger에 빌드 종류로 전달된다.
     */
    public void setConfigWithVariant(String cmsId, String storeId, String variant) {
        // Stores the ids, sets up the logger, derives appVersion from the package versionName and
        // builds versionUrl; application must already be set.
        DebugLog.d(LOG_TAG, String.format("CMSID:%s", cmsId));
        this.cmsId = cmsId;
        this.storeId = storeId;
        WebLogger.inst().setDefaultInfo(application, this.cmsId, this.storeId, variant);

        String appVersionName = "";
        
        try {
            PackageManager packageManager = application.getPackageManager();
            PackageInfo packageInfo =  packageManager.getPackageInfo(application.getPackageName(), 0);
            appVersionName = packageInfo.versionName;
        } catch(PackageManager.NameNotFoundException e){
            DebugLog.e(LOG_TAG, e.getMessage());
            appVersionName = "0.0";
        }
        
        try {
            // "1.2" parses to 1.2; "1.2.3" throws and leaves 0 for the fallback below.
            appVersion = Double.valueOf(appVersionName);
        } catch( NumberFormatException e ) {
            appVersion = 0;
        }
        
        if ( appVersion == 0 ) {
            // "1.2.3" 같은 버전은 첫 점 뒤의 점을 없애 "1.23"으로 읽는다.
            try {
                // Commas count as dots, so "2,1,0" becomes "2.1.0" and then "2.10", which gives
                // 2.1; a name with at most one dot keeps 0.
                String testVersion = appVersionName.replace(",", ".");
                int dot1 = testVersion.indexOf(".");
                int dot2 = testVersion.lastIndexOf(".");
                
                if ( dot1 > 0 && dot2 > 0 && dot1 != dot2 ) {
                   testVersion = testVersion.substring(0, dot1) + "." + testVersion.substring(dot1).replace(".", "");
                   appVersion = Double.valueOf(testVersion); 
                }
            } catch( Exception ex ) {}                
        }
        
        // The server base comes from the ssgame.server system property when it is set; the path
        // ends with cmsId and the logger's variant, or "unknown".
        versionUrl = String.format(System.getProperty("ssgame.server", "https://fs.patchserver.example") + "/app/version/%s_%s", cmsId, WebLogger.inst().getVariant("unknown"));
    }
    
    public void setOnCustomCheckEventListener(OnCustomCheckEventListener l) {
        customCheckListener = l;
    }
    
    public void setOnEventPopupClosedListener(OnEventPopupClosedListener l) {
        eventPopupClosedListener = l;
    }
    
    public void setOnCheckToBeUpdatedFileByGLThreadListener(OnCheckGLThreadListener l) {
        glThreadCheckListener = l;
    }
    
    /**
     * Continues a run paused by the GL-thread listener: it queues event images with the same rules
     * as StateDiffList and starts the download step. Call it once the listener has filled the
     * download list.
     */
    public void resumeOnCheckToBeUpdatedFileByGLThread() {
        if (this.versionConfig.eventList != null) {
            for (PopupEvent pe : this.versionConfig.eventList) {
                if (pe.dialog.type == DialogType.Image
                        && pe.dialog.imageUrl != null
                        && pe.dialog.imageLocalPath != null
                        && pe.dialog.imageChecksum != null) {
                    downloadList.addDownloadElement(pe.dialog.imageUrl,
                            pe.dialog.imageChecksum,
                            pe.dialog.imageLocalPath, true);
                }
            }
        }

        commandDispatcher(PatchState.StateCheckFileAndDownload);
    }
    
    public void setOnCheckToBeUpdatedFileUnityListener(OnCheckUnityListener l) {
        unityCheckListener = l;
    }
    
    public void setOnCheckToBeUpdatedFileListener(OnCheckListener l) {
        checkListener = l;
    }
    
    public void setOnFirstTimeAppInstallListener(OnFirstTimeAppInstallListener l) {
        firstTimeListener = l;
    }
    
    public void setOnDownloadStatusListener(OnDownloadStatusListener l) {
        downloadStatusListener = l;
    }
    
    public void setOnPatchCompleteListener(OnPatchCompleteListener l) {
        patchCompleteListener = l;
    }
    
    /**
     * Affects only the check of the cached list file in StateDownloadList.
     */
    public void setChecksumEnabled(Boolean enabled)
    {
    	checksumEnabled = enabled;
    }
    
    public void setShowSplashWindow(Boolean show) {
        showSplashWindow = show;
    }

    public void setSplashWindowType(SplashWindowType splashWindowType) {
        this.splashWindowType = splashWindowType;
    }

    public void setBoostDownloadMode(boolean boostDownloadMode) {
        this.boostDownloadMode = boostDownloadMode;
    }
    
    public void setStartableWithoutVersionInfo(boolean startableWithoutVersionInfo) {
        this.startableWithoutVersionInfo = startableWithoutVersionInfo;
    }
    
    /**
     * false skips update and notice popups and always calls the completion listener.
     */
    public void setProcessDefaultOnPatchComplete(boolean flag) {
        processDefaultOnPatchComplete = flag;
    }

    /**
     * Does nothing, and only logs, without an application or a version URL; otherwise it resets
     * per-run state, loads the first-launch time and begins the chain. The retry button calls it
     * again to restart from StateBegin.
     */
    public void startPatch() {
        if (application == null) {
            DebugLog.d(LOG_TAG, "application not set");
        } else if (versionUrl == null) {
            DebugLog.d(LOG_TAG, "url not set");
        } else {
            popupShown = false;
            downloadList = new DownloadList();
            startTimeMillis = System.currentTimeMillis();
            recordFirstLaunchTime();
            commandDispatcher(PatchState.StateBegin);
        }
    }
    
    public boolean isNetworkAvailable() {
        return isNetworkAvailable(application);
    }
    
    /**
     * True only when an active network exists and reports itself connected.
     */
    public static boolean isNetworkAvailable(Context c) {
        boolean connected = false;
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            connected = false;
        } else {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni == null) {
                connected = false;
            } else {
                connected = ni.isConnected();
            }
        }
        
        return connected;
    }
    
    public NetworkMode getNetworkMode() {
        return getNetworkMode(application);
    }
    
    /**
     * Wi-Fi maps to Wifi; mobile with a known subtype maps to ThreeG whatever its generation;
     * every other type, such as ethernet, maps to None.
     */
    public static NetworkMode getNetworkMode(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return NetworkMode.None;
        }
        
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            return NetworkMode.None;
        }
        
        int nt = ni.getType();
        int nst = ni.getSubtype();
        
        if (nt == ConnectivityManager.TYPE_WIFI) {
             return NetworkMode.Wifi;
        } else if (nt == ConnectivityManager.TYPE_MOBILE && nst != TelephonyManager.NETWORK_TYPE_UNKNOWN) {
             return NetworkMode.ThreeG;
        } else {
            return NetworkMode.None;
        }
    }

    /**
     * Same fallback as StateEnd, but it also reloads when the list data is empty, and it always
     * creates a ListConfig even if the file is missing (ver -1, data empty).
     */
    public void loadLastestVerConfigsAndListConfigForSafe() {
        if(versionConfig == null)
        {
            // 데이타가 null인 상태이면 로컬에서 파싱을 한다.
            String versionData = FileHelper2.readTextFromFile(FileHelper2.getPrivateLocalFile(versionFileName));
            
            if(!TextUtils.isEmpty(versionData)) {
                versionConfig = parseVersionConfig(versionData);
            }
        }
        
        // list.json을 처리한다.
        if(versionConfig != null && (listConfig == null || TextUtils.isEmpty(listConfig.data) ))
        {
            // 데이타가 null인 상태이거나 data부분이 비어있는 상태이면 로컬에서 파싱을 한다.
            listConfig = new ListConfig();
            
            String listData = FileHelper2.readTextFromFile(FileHelper2.getPrivateLocalFile(versionConfig.listDataLocalPath));
            if(!TextUtils.isEmpty(listData))
            {
                try  {
                    JSONObject jsonObj = new JSONObject(listData);
                    listConfig.ver = jsonObj.optInt(ListConfig.FieldVersion, -1);
                    listConfig.data = jsonObj.optString(ListConfig.FieldData, "");
                } catch( JSONException e) {
                    DebugLog.d(LOG_TAG, e.toString());
                }
            }
        }
    }

    /**
     * Sends the task to the back, finishes the activity, then kills this process, so code after
     * the call does not run.
     */
    public void requestKillProcess(Context context) {
    	if ( parentActivity != null )
    	{
    		parentActivity.moveTaskToBack(true);
	    	parentActivity.finish();
	    	
	    	parentActivity = null;
    	}

		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
    }

    /**
     * Deleting every row makes all events eligible again under their exposure rules; it does
     * nothing before setApplication.
     */
    public void resetEventHistory() {
        if (eventDb != null) {
            SQLiteDatabase db = eventDb.getWritableDatabase();
            db.delete(EventHistoryDb.getEventHistoryDBName(), null, null);
            db.close();
        }
    }

    /**
     * Gives focus back to the saved view, hides and empties the overlay, detaches it from its
     * actual parent or else the given root, and always clears the field.
     */
    public void hideEventDialog(ViewGroup rootLayout) {
        if (eventLayout != null) {
            // 팝업 전에 포커스가 있던 뷰로 되돌린다.
            Object tag = eventLayout.getTag();
            if (tag != null && tag instanceof View) {
                try {
                    ((View) tag).requestFocus();
                } catch (Throwable th) {
                    Log.e(LOG_TAG, "", th);
                }
            }
            eventLayout.setVisibility(View.GONE);
            eventLayout.removeAllViews();
            ViewGroup parent = (ViewGroup) eventLayout.getParent();
            if (parent != null) {
                parent.removeView(eventLayout);
            } else {
                rootLayout.removeView(eventLayout);
            }
        }
        eventLayout = null;
    }

    private PopupEvent findLinkedPopupEvent(long time_now) {
    	Application app = application; 
    	// With no prefix stored there is no linked popup.
    	String key_prefix = AppProperties.getAppProperty(app, APP_PROPERTY_LINKED_POPUP_EVENT_ID_PREFIX, "").trim();
    	if ( TextUtils.isEmpty(key_prefix) ) {
    		return null;
    	}

    	String str_expired_time = AppProperties.getAppProperty(app, APP_PROPERTY_LINKED_POPUP_EVENT_EXPIRED_TIME, "0").trim();
    	// An expiry that cannot be parsed stays at Long.MAX_VALUE and never expires.
    	long expired_time = Long.MAX_VALUE;
    	try {
    		expired_time = Long.parseLong(str_expired_time);
    	}
    	catch (NumberFormatException ex) {
            DebugLog.e(LOG_TAG, "", ex);	    		
    	}

    	// An expiry of "0" with a prefix set is already past, so the properties are cleared.
    	if ( time_now > expired_time ) {
    		// 시간 만료. 앱프로퍼티를 변경하고 아무것도 없음을 리턴
    		LinkedPopupEvent.clearLinkedPopupProperties();
    		return null;
    	}

    	for (PopupEvent pe : this.versionConfig.eventList) {
    		if ( pe == null ) {
    			continue;
			}

    		if ( pe.eventId == null ) {
    			continue;
			}

    		// Prefix "summer" matches event id "summer_a"; the first match in config order wins
    		// and the properties are cleared so the link is used once, while no match leaves them
    		// in place.
    		if ( pe.eventId.startsWith(key_prefix) ) {
    			// 한 번만 쓰이도록 앱프로퍼티를 비운다.
    			LinkedPopupEvent.clearLinkedPopupProperties();
    			return new LinkedPopupEvent(pe);
			}
    	}

    	return null;
    }
}
