/*
 * Static helpers over one SharedPreferences file, named by PREFS_NAME, that holds the SDK's
 * settings under the key constants below. The get methods read a key and fall back to a default.
 * The put...IfChanged methods write only when the stored value differs, and return whether a write
 * was queued, so callers can skip follow-up work when nothing changed. Every method is static
 * synchronized on the class, so a compare-then-write step here never interleaves with another call
 * into this class.
 */
package kr.co.sysavan.sspush;

import android.content.Context;
import android.content.SharedPreferences;

class PrefStore {

  public static final String PREF_TARGETINTENT = "target_intent";
  /**
   * The key text, not the constant name, is what is stored on disk; changing the string would
   * orphan values already saved under it.
   */
  public static final String PREF_APPID = "appid_old_cmsid";
  public static final String PREF_COUNTRY = "country";
  /**
   * The constant and its key text are spelled as they stand; keep the key text unchanged or
   * existing stored languages are no longer found.
   */
  public static final String PREF_LANGUGAGE = "langugage";
  public static final String PREF_TIMEZONE = "timezone";
  public static final String PREF_GCM_DEVICETOKEN = "device_token";
  public static final String PREF_GCM_SENDERID = "sender_id";
  public static final String PREF_REGISTER_CNT = "register_cnt2";
  public static final String PREF_PUSH_ONOFF = "push_onoff";
  public static final String PREF_DIRTY = "dirty";
  public static final String PREF_DEVICEMODEL = "device_model";
  public static final String PREF_DEVICEVERSION = "device_version";
  public static final String PREF_DEVICENAME = "device_name";
  public static final String PREF_DEVICEUID = "device_uid";
  public static final String PREF_APPVERSION = "app_version";
  public static final String PREF_MSG_ID = "msg_id";
  public static final String PREF_MSG_ID_TIME = "msg_id_time";
  public static final String PREF_BADGE_ENABLED = "badge_enabled";
  public static final String PREF_PAUSE_PUSH = "pause_push";
  public static final String PREF_PUSHCLIENT_CLASSNAME = "pushclient_classname";
  public static final String PREF_NOTICENTER_APPNAME = "noticenter_appname";
  public static final String PREF_NOTICENTER_BIGVIEW = "big_view";
  public static final String PREF_NOTICENTER_ICON = "noticenter_icon";
  public static final String PREF_NOTICENTER_ICON_CIRCLE_COLOR = "noticenter_circle_color";
  public static final String PREF_NOTICENTER_SMALL_ICON = "noticenter_small_icon";
  public static final String PREF_NOTICENTER_USE_LARGE_AND_SMALL_ICON = "noticenter_use_large_and_small_icon";
  public static final String PREF_SSPUSH_LAST_LOGGED_NOTI_TIME = "sspush_last_logged_noti_time";
  @Deprecated
  public static final String PREF_DEPRECATED_OLD_APPNAME = "app_name";

  /**
   * Every method opens this same file with mode 0, the private mode.
   */
  private static final String PREFS_NAME = "kr.co.sysavan.sspush";

  // -----------------------------------------------
  // Player key API
  public static final String PREF_PLAYER_PUBLICKEY = "ssapi_playerkey";

  // -----------------------------------------------
  // Topic API
  public static final String PREF_SSPUSH_TOPICS_FOR_APP = "ssapi_topics";
  public static final String PREF_SSPUSH_TOPICS_FOR_SYSTEM = "ssapi_topics_for_system";

  // ---------------------------------------------
  public static final String PREF_BIGPIC_URI = "big_pic_uri";
  public static final String PREF_BIGPIC_RESID = "big_pic_resid";

  static synchronized boolean getBoolean2(Context context, String key, boolean defaultVal) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    return prefs.getBoolean(key, defaultVal);
  }

  /**
   * Returns "" rather than null for a missing key, so callers can test with TextUtils.isEmpty or
   * build strings without null checks.
   */
  static synchronized String getString2(Context context, String key) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    return prefs.getString(key, "");
  }

  static synchronized int getInt2(Context context, String key, int defaultVal) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    return prefs.getInt(key, defaultVal);
  }

  static synchronized long getLong2(Context context, String key, long defaultVal) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
    return prefs.getLong(key, defaultVal);
  }

  static synchronized boolean putIntIfChanged(Context context, String key, int value) {
    boolean ret = false;

    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);

    // Using value + 1 as the default makes a missing key always compare unequal, so the first put
    // writes. For example, value 5 with no stored key reads 6, which differs, so 5 is written and
    // true is returned. For Integer.MAX_VALUE the sum wraps to MIN_VALUE, which still differs.
    if (prefs.getInt(key, value + 1) != value) {
      SharedPreferences.Editor editor = prefs.edit();
      editor.putInt(key, value);
      // apply() updates the in-memory copy at once and writes to disk later, so true means the
      // write was queued, not that it reached storage.
      editor.apply();
      ret = true;
    }

    return ret;
  }

  static synchronized boolean putLongIfChanged(Context context, String key, long value) {
    boolean ret = false;

    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);

    // Same missing-key trick as the int version: the default value + 1 can never equal value.
    if (prefs.getLong(key, value + 1) != value) {
      SharedPreferences.Editor editor = prefs.edit();
      editor.putLong(key, value);
      editor.apply();
      ret = true;
    }

    return ret;
  }

  static synchronized boolean putStringIfChanged(Context context, String key, String value) {
    boolean ret = false;

    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);

    // "NOT" + value is always longer than value, so it can never equal it, and a missing key
    // counts as changed.
    if (!prefs.getString(key, "NOT" + value).equals(value)) {
      SharedPreferences.Editor editor = prefs.edit();
      editor.putString(key, value);
      editor.apply();
      ret = true;
    }

    return ret;
  }

  static synchronized boolean putBooleanIfChanged(Context context, String key, boolean value) {
    boolean ret = false;

    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);

    // The default !value is the opposite of value, so a missing key is written on the first call.
    if (prefs.getBoolean(key, !value) != value) {
      SharedPreferences.Editor editor = prefs.edit();
      editor.putBoolean(key, value);
      editor.apply();
      ret = true;
    }

    return ret;
  }

}
