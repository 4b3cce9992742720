/*
 * Keeps a live view of which activities are visible by registering one set of lifecycle callbacks
 * on the Application in initialize, then answers static queries from what those callbacks record.
 * Until initialize has succeeded, the queries report no foreground activity and a null class.
 */
package kr.co.sysavan.sspatcher;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import java.util.WeakHashMap;

public class ActivityMonitor {

    @TargetApi(14)
    private static class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
        /**
         * Used as a set of activities between onActivityStarted and onActivityStopped; the weak
         * keys mean an activity that is never stopped still does not stay reachable through this
         * map.
         */
        WeakHashMap<Activity, Void> visibleActivities = new WeakHashMap<>();
        Class<? extends Activity> lastResumedActivityClass = null;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            visibleActivities.put(activity, null);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            visibleActivities.put(activity, null);
            lastResumedActivityClass = activity.getClass();
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            visibleActivities.remove(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    public static boolean isActivityRunningOnForeground() {
        // Any activity that has started and not yet stopped counts, so a paused but still visible
        // activity keeps this true.
        return callbacks != null && !callbacks.visibleActivities.isEmpty();
    }

    public static Class<? extends Activity> getLastResumedActivityClass() {
        return callbacks != null ? callbacks.lastResumedActivityClass : null;
    }

    public static void initialize(Application application) {
            // Lifecycle callbacks need API 14. The null check on callbacks turns later calls into
            // no-ops, so the callbacks are registered only once.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && application != null && callbacks == null)
            {
                AppContext.initialize(application);
                callbacks = new ActivityCallbacks();
                application.registerActivityLifecycleCallbacks(callbacks);
            }
    }

    private static ActivityCallbacks callbacks = null;
}
