/*
 * Stores string key/value properties in one private SharedPreferences file and tells registered
 * listeners when a stored value changes. Keys are lowercased with Locale.US on every read and
 * write, so "Paid_User" and "paid_user" address the same entry. setAppProperty reads the old
 * value, writes with apply() and then notifies. clearAppProperty notifies for each string value
 * first and clears afterwards. The methods are static synchronized, so listener registration,
 * reads, writes and notification do not interleave.
 */
package kr.co.sysavan.sspatcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

public class AppProperties {
    public interface OnAppPropertyChangeListener {
        /**
         * newValue is null when a property is removed by clearAppProperty or set to null.
         */
        void onChangedSSAppPropertyValue(Context context, String key, String newValue, String oldValue);
    }

    public static final String APP_PROPERTY_PAID_KEY    = "paid_user";
    public static final String APP_PROPERTY_PAID_VALUE_PAID_USER    = "paid";
    public static final String APP_PROPERTY_PAID_VALUE_FREE_USER    = "free";
    public static final String APP_PROPERTY_SSIAP_PURCHASED_ITEM_IDS_KEY    = "purchased_item_ids";

    public static synchronized void addSSAppPropertyOnChangeListener(OnAppPropertyChangeListener listener) {
        // Listeners are kept in a HashSet, so adding the same instance twice registers it once.
        changeListeners.add(listener);
    }
    public static synchronized void clearAppProperty(Context context) {
        SharedPreferences appProperties = context.getSharedPreferences(PREFS_NAME, 0);
        Map<String,?> appPropertyMap = appProperties.getAll();

        // notify listeners about every string value that is going to be removed
        for (Map.Entry<String,?> entry : appPropertyMap.entrySet()) {
            try {
                // A value that is not a string makes the cast throw. The empty catch skips it, so
                // only string entries produce notifications.
                String oldValue = (String)entry.getValue();
                if (oldValue != null)
                    notifyPropertyChanged(context, entry.getKey(), null, oldValue);
            } catch (Exception e) { }
        }

        SharedPreferences.Editor editor = appProperties.edit();
        editor.clear();
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // read right after this sees the cleared state.
        editor.apply();
    }
    public static synchronized String getAppProperty(Context context, String key) {
        key = key.toLowerCase(Locale.US);

        SharedPreferences appProperties = context.getSharedPreferences(PREFS_NAME, 0);
        String sValue = appProperties.getString(key, null);
        return sValue;
    }
    public static synchronized String getAppProperty(Context context, String key, String defValue) {
        key = key.toLowerCase(Locale.US);

        SharedPreferences appProperties = context.getSharedPreferences(PREFS_NAME, 0);
        String sValue = appProperties.getString(key, defValue);
        return sValue;
    }
    public static boolean isPaidUser(Context context) {
        String isPaidUser = getAppProperty(context, APP_PROPERTY_PAID_KEY);
        // A missing or empty property counts as a free user. The comparison ignores case, so
        // "PAID" also means paid.
        if(TextUtils.isEmpty(isPaidUser)) isPaidUser = APP_PROPERTY_PAID_VALUE_FREE_USER;
        return APP_PROPERTY_PAID_VALUE_PAID_USER.equalsIgnoreCase(isPaidUser);
    }

    public static synchronized void removeSSAppPropertyOnChangeListener(OnAppPropertyChangeListener listener) {
        changeListeners.remove(listener);
    }
    public static synchronized void setAppProperty(Context context, String key, String value) {
        key = key.toLowerCase(Locale.US);

        SharedPreferences appProperties = context.getSharedPreferences(PREFS_NAME, 0);
        // The previous value is read before the write so listeners get both values; a null
        // oldValue means the key was absent.
        String oldValue = appProperties.getString(key, null);

        SharedPreferences.Editor editor = appProperties.edit();
        editor.putString(key, value);
        editor.apply();

        notifyPropertyChanged(context, key, value, oldValue);
        DebugLog.debug(LOG_TAG, String.format("setAppProperty: %s=", key) + value);
    }
    private static synchronized void notifyPropertyChanged(Context context, String key, String newValue, String oldValue) {
        for (OnAppPropertyChangeListener listener : changeListeners) {
            // Skips notifying when old and new are the same reference or equal strings. Null to a
            // value and a value to null both notify; null to null does not.
            if (newValue != oldValue && (newValue == null || newValue.equals(oldValue) == false))
                listener.onChangedSSAppPropertyValue(context, key, newValue, oldValue);
        }
    }

    private static final String PREFS_NAME = "sspatcher_app_property";
    private static final HashSet<OnAppPropertyChangeListener> changeListeners = new HashSet<>();
    private static final String LOG_TAG = "sspatcher_ssappprop";
}
