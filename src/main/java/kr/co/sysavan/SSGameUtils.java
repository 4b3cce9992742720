/*
 * Static helpers that a game layer calls for app, device, time and network facts, for support
 * mail, for opening a web page and for ending the process. They share two static fields, filled by
 * setApplication and setActivity, so those calls must come before any method that uses the
 * Application (app name, version, device id) or the Activity (web page, mail, termination).
 * Network answers come from PatchManager's current mode and device facts from WebLogger's app
 * info. Each time string here uses the fourteen-digit yyyyMMddHHmmss pattern in the device's
 * default time zone.
 */
package kr.co.sysavan;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import kr.co.sysavan.util.AppUtils;
import kr.co.sysavan.sspatcher.PatchManager;
import kr.co.sysavan.sspatcher.WebLogger;

public class SSGameUtils {

    /**
     * Null until setApplication runs; appNameForEmail and getAppVersion catch the failure and fall
     * back, getUniqueDeviceId does not.
     */
    static Application mApp = null;
    static Activity mAct = null;

    /**
     * Reads the application's label resource; any failure, including mApp still being null, keeps
     * the fixed fallback name.
     */
    public static String appNameForEmail() {
        String aname = "Support C/S";
        try {
            int labelRes = mApp.getApplicationInfo().labelRes;
            aname = mApp.getString(labelRes);
        }
        catch (Exception e) {
        }
        return aname;
    }

    /**
     * The argument is seconds since the epoch; for example 1.5 becomes 1500 ms after scaling and
     * the cast, then is formatted in the default time zone.
     */
    public static String convertTimeFrom1970Time(double elapsedTimeInSec) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date((long)(elapsedTimeInSec * 1000));
        return simpleDateFormat.format(date);
    }

    /**
     * Builds the multi-line summary appended to support mails. Airplane and None both map to
     * NoNetwork, and any mode not listed leaves the network field empty. The store name is fixed.
     */
    public static String deviceInfoForEmail() {
        String network = "";
        PatchManager.NetworkMode netMode = PatchManager.inst().getNetworkMode();
        if (netMode == PatchManager.NetworkMode.Airplane || netMode == PatchManager.NetworkMode.None) {
            network = "NoNetwork";
        }
        else if (netMode == PatchManager.NetworkMode.ThreeG) {
            network = "3G/LTE";
        }
        else if (netMode == PatchManager.NetworkMode.Wifi) {
            network = "WiFi";
        }
        WebLogger.AppInfo appInfo = WebLogger.inst().getAppInfo();
        long availableStorage = SSGameContentProxy.getFreeSpace();
        // Locale.US keeps the numeric storage value in ASCII digits whatever the device locale is.
        return String.format(Locale.US, "AppName: %s\nVersion: %s\nStore: %s\nDevice: %s\nOS: %s\nOS Version: %s\nCountry: %s\nNetworkState: %s\nAvailableStorage: %d", appNameForEmail(), appInfo.appVer, "googlemarket", appInfo.device, appInfo.os, appInfo.osVer, appInfo.countryCode, network, availableStorage);
    }

    /**
     * Falls back to 0.0 when the package lookup throws, including when the application has not
     * been set.
     */
    public static String getAppVersion() {
        String version = "0.0";
        try {
            version = mApp.getPackageManager().getPackageInfo(mApp.getPackageName(), 0).versionName;
        }
        catch(Exception e) {
        }
        return version;
    }

    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public static String getDevice() {
        return Build.DEVICE;
    }

    /**
     * Returns time2 minus time1 in whole seconds, negative when time2 is earlier; for example
     * 10:00:00 to 10:01:30 on the same day gives 90. A string that fails to parse yields 0, the
     * same as two equal times.
     */
    public static int getElapsedTimeInSec(String time1, String time2) {
        int diffSec = 0;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

        try {
            Date date1 = simpleDateFormat.parse(time1);
            Date date2 = simpleDateFormat.parse(time2);

            long diff = date2.getTime() - date1.getTime();
            diffSec = (int)(diff / 1000);
        }
        catch (ParseException e) {

        }
        return diffSec;
    }

    public static boolean getIsTVMode() {
        return AppUtils.isAndroidTVMode();
    }

    /**
     * Multiplying by 1000L widens to long before the product, so a large delta cannot overflow
     * int; a negative delta gives a time in the past.
     */
    public static String getLocalTimeWithDelta(int deltaTimeInSec) {
        long currTime = System.currentTimeMillis() + (deltaTimeInSec * 1000L);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String timeString = simpleDateFormat.format(new Date(currTime));
        return timeString;
    }

    /**
     * Returns an ordinal of SSGameNetworkState, so callers depend on its declaration order (None
     * 0, Airplane 1, Wifi 2, 3G 3). Airplane is reported only when no network is available; an
     * Airplane or unlisted mode with a usable network falls through to Wifi, and anything else is
     * None.
     */
    public static int getNetworkState() {
        PatchManager.NetworkMode netMode = PatchManager.inst().getNetworkMode();
        if (netMode == PatchManager.NetworkMode.Airplane && !PatchManager.inst().isNetworkAvailable()) {
            return SSGameNetworkState.SSGameNetworkStateAirplane.ordinal();
        }
        else if (netMode == PatchManager.NetworkMode.ThreeG) {
            return SSGameNetworkState.SSGameNetworkState3G.ordinal();
        }
        else if (netMode == PatchManager.NetworkMode.Wifi) {
            return SSGameNetworkState.SSGameNetworkStateWifi.ordinal();
        }
        else if (PatchManager.inst().isNetworkAvailable()) {
            return SSGameNetworkState.SSGameNetworkStateWifi.ordinal();
        }
        return SSGameNetworkState.SSGameNetworkStateNone.ordinal();
    }

    public static String getOSVersion() {
        return String.valueOf(Build.VERSION.RELEASE);
    }

    /**
     * Parses the input, shifts it by the delta in seconds and reformats it; for example 12:00:00
     * with delta 90 becomes 12:01:30 in the same pattern. An unparsable input returns an empty
     * string.
     */
    public static String getTimeWithDelta(String orgTimeString, int deltaTimeInSec) {
        String timeString = "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            long currTime = simpleDateFormat.parse(orgTimeString).getTime() + (deltaTimeInSec * 1000L);
            timeString = simpleDateFormat.format(new Date(currTime));
        }
        catch (ParseException e) {
        }

        return timeString;
    }

    /**
     * Uses only the raw offset, so daylight-saving time is not added; a zone at UTC+9 gives 9 ×
     * 3600 = 32400.
     */
    public static int getTimeZoneOffsetInSec() {
        TimeZone tz = TimeZone.getDefault();
        int offset = tz.getRawOffset() / 1000;
        return offset;
    }

    public static String getUniqueDeviceId() {
        return WebLogger.getUDID(mApp.getApplicationContext());
    }

    /**
     * Needs setActivity first; when no activity handles ACTION_VIEW for the URL, startActivity
     * throws and the exception reaches the caller.
     */
    public static void openWebPage(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        mAct.startActivity(intent);
    }

    /**
     * A null or empty address falls back to the built-in support address, and an empty subject
     * falls back to the app name. With attachDeviceInfo the device summary follows a dashed
     * separator, after the user's text when there is any. Returns false only when starting the
     * mail activity throws, for example when nothing handles message/rfc822; true means the
     * composer was launched, not that mail was sent.
     */
    public static boolean sendCSEmail(String mailAddr, String subject, String text, boolean attachDeviceInfo) {
        boolean isSuccess = true;
        String recipientMail = "cs@support.example";
        if (mailAddr != null && mailAddr.length() > 0)
            recipientMail = mailAddr;

        String subjectStr = subject;
        if (subject == null || subject.length() == 0)
            subjectStr = appNameForEmail();

        String bodyInText = text;
        if (attachDeviceInfo) {
            if (text != null && text.length() > 0) {
                bodyInText = String.format("%s\n\n--------\n%s", text, deviceInfoForEmail());
            }
            else {
                bodyInText = String.format("\n--------\n%s", deviceInfoForEmail());
            }
        }

        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ recipientMail });
            intent.putExtra(Intent.EXTRA_SUBJECT, subjectStr);
            intent.putExtra(Intent.EXTRA_TEXT, bodyInText);
            mAct.startActivity(intent);
        }
        catch (Exception e) {
            isSuccess = false;
        }

        return isSuccess;
    }

    public static void setActivity(Activity activity) {
        mAct = activity;
    }

    public static void setApplication(Application application) {
        mApp = application;
    }

    /**
     * Moves the task to the background and finishes the activity, then kills this process
     * outright; requires setActivity.
     */
    public static void terminateApp() {
        mAct.moveTaskToBack(true);
        mAct.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Seconds since the epoch, in the form that convertTimeFrom1970Time accepts.
     */
    public static double timeFrom1970() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * getNetworkState returns ordinals, so reordering or inserting values changes the integers
     * that callers receive.
     */
    public enum SSGameNetworkState {
        SSGameNetworkStateNone,
        SSGameNetworkStateAirplane,
        SSGameNetworkStateWifi,
        SSGameNetworkState3G
    }

}
