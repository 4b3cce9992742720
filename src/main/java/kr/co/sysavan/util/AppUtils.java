/*
 * Static Android helpers that all depend on one Application stored by setApp, which also hands it
 * to AppContext.initialize, so setApp must run before the other helpers. Until then, getApp
 * returns null, and most helpers that use it will throw. The exception is isDebugMode, which
 * returns false instead. Toasts are posted through AppContext.runOnMainThread, and their runnables
 * read the stored application when they run. Other helpers convert between dp and pixels using the
 * current display density, read screen size, switch view layers to software rendering, and format
 * strings and stack traces.
 */
package kr.co.sysavan.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

import kr.co.sysavan.sspatcher.AppContext;

public class AppUtils {

    /**
     * Shared by every helper; null until setApp is called.
     */
    private static Application application = null;

    /**
     * Converts a dp value to pixels, rounded to the nearest integer.
     * @param pixels A value in dp to convert to pixels.
     * @return Pixel value.
     */
    public static int DPtoPx(float pixels) {
        final float scale = AppUtils.getApp().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for non-negative input; for example, 3
        // dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
        return (int) (pixels * scale + 0.5);
    }

    public static String JoinString(Collection<?> collection, String separator) {
        StringBuilder sb = new StringBuilder();
        // The separator goes only between elements: [a, b, c] with "," gives "a,b,c", and an empty
        // collection gives "". Null elements are appended as "null".
        Iterator<?> iterator = collection.iterator();
        while (iterator.hasNext()) {
            sb.append(iterator.next());
            if (!iterator.hasNext()) {
                break;
            }
            sb.append(separator);
        }
        return sb.toString();
    }

    public static void Toast(int resid) {
        final int id = resid;
        // The toast is created and shown inside a runnable posted through
        // AppContext.runOnMainThread rather than on the calling thread.
        AppContext.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                // The resource id is resolved only when the runnable runs, using the application
                // context.
                Toast.makeText(application, application.getString(id), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void Toast(String message) {
        final String msg = message;
        AppContext.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(application, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static Application getApp() {
        return application;
    }

    public static DisplayMetrics getDisplayMetrics() {
        return getApp().getResources().getDisplayMetrics();
    }

    @SuppressLint("NewApi")
    public static RenderingType getRenderingType(View view) {
        // getLayerType is only called from API 11; below that, and for LAYER_TYPE_NONE, the result
        // is Unknown.
        if (Build.VERSION.SDK_INT >= 11) {
            int type = view.getLayerType();
            if (type == View.LAYER_TYPE_HARDWARE) return RenderingType.Hardware;
            else if (type == View.LAYER_TYPE_SOFTWARE) return RenderingType.Sofeware;
        }
        return RenderingType.Unknown;
    }

    public static View getRootViewFromActivity(Activity activity) {
        View view = null;
        try {
            if (activity != null)
                view = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        } catch (Exception e) { ; }
        return view;
    }

    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static String getString(int resid) {
        return getApp().getString(resid);
    }

    @Deprecated
    public static void initSpecificResource(String lang, boolean usePhoneSizeResolution) {
        // Changes the Configuration and DisplayMetrics objects returned by Resources in place,
        // then applies them with updateConfiguration.
        Resources res = getApp().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration config = res.getConfiguration();

        if (!TextUtils.isEmpty(lang))
            config.locale = new Locale(lang, config.locale.getCountry(), config.locale.getVariant());

        if (usePhoneSizeResolution && (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            // Only the size bits change; for example, a NORMAL size becomes XLARGE while the other
            // screenLayout bits stay. Density is then forced to 1 at 160 dpi.
            config.screenLayout = (config.screenLayout & ~Configuration.SCREENLAYOUT_SIZE_MASK) | Configuration.SCREENLAYOUT_SIZE_XLARGE;
            dm.density = 1;
            dm.densityDpi = DisplayMetrics.DENSITY_DEFAULT;
            dm.scaledDensity = dm.density;
        }
        res.updateConfiguration(config, dm);
    }

    public static boolean isAndroidTVMode() {
        // Below API 21, the result is always false without querying the package manager.
        if (Build.VERSION.SDK_INT >= 21) {
            PackageManager pkgmgr = getApp().getPackageManager();
            return pkgmgr.hasSystemFeature(PackageManager.FEATURE_LEANBACK);
        }

        return false;
    }

    public static boolean isDebugMode() {
        try {
            // If application is still null, the resulting exception is caught, and the method
            // returns false.
            int flags = application.getApplicationInfo().flags;
            return (flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            ;
        }
        return false;
    }

    public static boolean isEmptyString(String str) {
        // Strings that contain only whitespace also count as empty.
        if (str == null || str.trim().length() == 0)
            return true;
        return false;
    }

    public static String makeStackTrace(Throwable e) {
        if (e == null)
            return "";
        String stackTrace = "";
        try {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The trace is printed into an in-memory buffer and decoded with the platform default
            // charset; any failure leaves "".
            e.printStackTrace(new PrintStream(baos));
            baos.flush();
            stackTrace = new String(baos.toByteArray());
        } catch (Exception e1) {
            ;
        }
        return stackTrace;
    }

    public static float pxToDp(int px) {
        // Not rounded; for example, 45 px at density 1.5 gives 30.0.
        return ((float) px / getApp().getResources().getDisplayMetrics().density);
    }

    public static void setActivityForceSoftWareRendering(Activity activity) {
        View root = getRootViewFromActivity(activity);
        // Does nothing when the activity is null or has no content view.
        if (root != null) {
            setViewForceSoftWareRendering(root);
        }
    }

    @SuppressLint("NewApi")
    public static void setViewForceSoftWareRendering(View view) {
        if (Build.VERSION.SDK_INT >= 11) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public static void setApp(Application application) {
        AppUtils.application = application;
        // AppContext is initialized with the same application, so runOnMainThread can be used by
        // the toast helpers.
        AppContext.initialize(AppUtils.application);
    }


    public static enum RenderingType {
        Hardware, Sofeware, Unknown
    }
}
