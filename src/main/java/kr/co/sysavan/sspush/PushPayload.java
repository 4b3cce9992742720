/*
 * Holds one push notification's display and behaviour fields. parse() fills them from an incoming
 * Bundle. Flat extras ("msg", "badge", "wake_on") and the app-level NotificationSettings supply
 * fallbacks, and an optional "extjson" JSON string overrides most fields. Messages that begin with
 * the color prefix are rewritten by applyColorTags. convertToBundle() writes the current fields
 * out under snake_case keys. Fields start at defaults, so a fresh instance is usable even before
 * parse runs.
 */
package kr.co.sysavan.sspush;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushPayload {
  /**
   * Marks a message that carries [RRGGBB]text[-] color spans; parse also sets is_html from it.
   */
  final String colorTextPrefix = "#colortxt#";
  public String msg_id = "";
  public int badge_cnt = 0;
  public boolean wake_on = true;
  public boolean is_html = false;

  public int largeIconResId = 0;
  public int smallIconResId = 0;

  public int smallIconCircleColor = Color.WHITE;

  public String style = StyleType.txt;
  public String img = "def";
  public String ticker = "";
  public String title = "";
  public String msg = "";
  public String bigTitle = "";
  public String bigMsg = "";
  public String sound = "sys";
  public String vibrate = "sys";
  public String vibratePatterns = "";
  public String light = "sys";
  public String uid = "";
  public boolean ignoreIfEqual = false;
  public String expiredDate = "";
  public String includeCountries = "";
  public String excludeCountries = "";
  public String meta = "";
  public String touchEvt = "def";
  public String touchEvtData = "";

  // minimum_appversion
  public String minimumAppVersion = "";

  // linked_popup_event_id_prefix
  public String linkedPopupEventIdPrefix = "";

  // #colortxt# 접두어를 떼어 내고 [RRGGBB]텍스트[-] 형식의 색상 태그를 처리한다.
  private String applyColorTags(String msg) {
    // Assumes msg starts with the prefix, which parse checks before calling.
    String colorAppliedMsg = msg.substring(colorTextPrefix.length());
    // Spans are handled from the last "[-]" backwards, so rewriting a later span never shifts the
    // indices of earlier text still to be scanned.
    int rightColorTagIdx = colorAppliedMsg.lastIndexOf("[-]");

    while (rightColorTagIdx > -1) {
      // Finds the ']' that closes the color code nearest before the closing tag, then the '[' that
      // opens it.
      int rightSquareBracketIdx = colorAppliedMsg.lastIndexOf(']', rightColorTagIdx);
      int leftSquareBracketIdx =
          colorAppliedMsg.lastIndexOf('[', rightSquareBracketIdx);

      // A distance of 7 means exactly six characters between the brackets, e.g. "[FF0000]". Only
      // the length is checked, and a span that doesn't fit is left untouched. Trace: "Hi
      // [FF0000]red[-]!" gives "[-]" at 14, ']' at 10 and '[' at 3, so on API 24 and above it
      // becomes "Hi <font color=#FF0000>red</font>!", and below API 24 it becomes "Hi red!".
      if (leftSquareBracketIdx > -1 && rightSquareBracketIdx > -1 &&
          rightSquareBracketIdx - leftSquareBracketIdx == 7) {
        StringBuilder colorizedMsg = new StringBuilder();

        if (Build.VERSION.SDK_INT >= 24) {
          // 색상 태그를 html <font> 태그로 바꾼다.
          colorizedMsg.append(colorAppliedMsg, 0, leftSquareBracketIdx);
          colorizedMsg.append("<font color=#");
          colorizedMsg.append(colorAppliedMsg, leftSquareBracketIdx + 1, // 포함되지 않음, [ 뒤로부터
              rightSquareBracketIdx
          );
          colorizedMsg.append(">");
          colorizedMsg.append(colorAppliedMsg, rightSquareBracketIdx + 1, // 포함되지 않음, ] 뒤로부터
              rightColorTagIdx // [-] 포함되지 않음
          );
          colorizedMsg.append("</font>");
          // Text after the "[-]", which is three characters long, is copied only when some exists.
          if (colorAppliedMsg.length() > rightColorTagIdx + 3) {
            colorizedMsg.append(
                colorAppliedMsg,
                rightColorTagIdx + 3, // [-] 건너
                colorAppliedMsg.length()
            );
          }

        } else {
          // 색상 태그를 지우고 텍스트만 남긴다.
          colorizedMsg.append(colorAppliedMsg, 0, leftSquareBracketIdx);
          colorizedMsg.append(
              colorAppliedMsg, rightSquareBracketIdx + 1, // 포함되지 않음, ] 뒤로부터
              rightColorTagIdx // [-] 포함되지 않음
          );
          if (colorAppliedMsg.length() > rightColorTagIdx + 3) {
            colorizedMsg.append(
                colorAppliedMsg,
                rightColorTagIdx + 3, // [-] 건너
                colorAppliedMsg.length()
            );
          }
        }

        colorAppliedMsg = colorizedMsg.toString();
      }

      // [-] 값이 존재하지 않지만 없다고 별도로 예외처리 하기 보다
      // -1로 만들어 주어 이러한 case를 함께 처리할 수 있도록 함.
      rightColorTagIdx = (leftSquareBracketIdx > 0) ?
                         colorAppliedMsg.lastIndexOf("[-]", leftSquareBracketIdx) :
                         -1;
    }

    String ret = colorAppliedMsg;

    return ret;
  }

  /**
   * Values compared against style; parse falls back to txt and forces it on old platforms.
   */
  public class StyleType {
    public static final String txt = "txt";
    public static final String bigTxt = "bigtxt";
    public static final String bigPic = "bigpic";
  }

  /**
   * Values for touchEvt; parse defaults it to def when the JSON has no "touch_evt".
   */
  public class TouchEventType {
    public static final String def = "def";
    public static final String none = "none";
    public static final String custom = "custom";
    public static final String web = "web";
    public static final String sys = "sys";

    @Deprecated
    public static final String market = "market";
    @Deprecated
    public static final String run_app = "run_app";
  }

  public static final String ASSET_IMG_URI_PREFIX = "file:///android_asset/";

  /**
   * The keys written here differ from what parse reads ("badge_cnt" against "badge", with no
   * "extjson"), and is_html is not written, so this Bundle is not parse's input format.
   */
  public Bundle convertToBundle() {
    Bundle bundle = new Bundle();

    bundle.putString("msg_id", msg_id);
    bundle.putInt("badge_cnt", badge_cnt);
    bundle.putBoolean("wake_on", wake_on);
    bundle.putInt("large_icon_resid", largeIconResId);
    bundle.putInt("small_icon_resid", smallIconResId);
    bundle.putInt("small_icon_color_value", smallIconCircleColor);
    bundle.putString("style", style);
    bundle.putString("img", img);
    bundle.putString("ticker", ticker);
    bundle.putString("title", title);
    bundle.putString("msg", msg);
    bundle.putString("big_title", bigTitle);
    bundle.putString("big_msg", bigMsg);
    bundle.putString("sound", sound);
    bundle.putString("vibrate", vibrate);
    bundle.putString("vibrate_patterns", vibratePatterns);
    bundle.putString("light", light);
    bundle.putString("uid", uid);
    bundle.putBoolean("ignore_if_equal", ignoreIfEqual);
    bundle.putString("expired_date", expiredDate);
    bundle.putString("include_countries", includeCountries);
    bundle.putString("exclude_countries", excludeCountries);
    bundle.putString("meta", meta);
    bundle.putString("touch_evt", touchEvt);
    bundle.putString("touch_evt_data", touchEvtData);
    bundle.putString("minimum_appversion", minimumAppVersion);
    bundle.putString("linked_popup_event_id_prefix", linkedPopupEventIdPrefix);

    return bundle;
  }

  /**
   * Returns true only when "extjson" is present and parses as JSON; otherwise the fallback block
   * sets the text and icon fields.
   */
  public boolean parse(Context context, Bundle bundle) {
    boolean ret = false;
    PackageManager pm = context.getPackageManager();

    msg_id = bundle.getString("msg_id");
    if (msg_id == null) {
      msg_id = "";
    }

    String fallbackMsg = bundle.getString("msg");
    if (fallbackMsg == null) {
      fallbackMsg = "";
    }
    // The title falls back to the configured app name, and then to the label from PackageManager
    // when that name is empty.
    String fallbackTitle = NotificationSettings.getAppName(context);
    if (TextUtils.isEmpty(fallbackTitle)) {
      fallbackTitle = (String)pm.getApplicationLabel(context.getApplicationInfo());
    }
    int fallbackLargeIcon =
        NotificationSettings.getIconResVal(context);
    // Both -1 and 0 are treated as "not configured", and the app's own icon is used instead.
    if (fallbackLargeIcon == -1 || fallbackLargeIcon == 0) {
      fallbackLargeIcon = context.getApplicationInfo().icon;
    }
    int fallbackSmallIcon =
        NotificationSettings.getSmallIconResVal(context);
    int fallbackSmallIconCircleColor =
        NotificationSettings.getIconCircleColorVal(context);
    int fallbackBadgeCnt = 0;

    // A badge string such as "3" gives 3; an empty, missing or non-numeric value such as "abc"
    // leaves 0, because the parse error is swallowed.
    try {
      String badgeCntStr = bundle.getString("badge");
      fallbackBadgeCnt = (badgeCntStr != null && badgeCntStr.length() > 0) ?
          Integer.parseInt(badgeCntStr) :
          0;
    } catch (Exception e) {
    }

    boolean fallbackWakeOn = bundle.getBoolean("wake_on", true);

    String jsonStr = bundle.getString("extjson");
    try {
      if (jsonStr != null) {
        // A malformed string throws here before any field is assigned, so the catch leads to the
        // fallback block with no partial JSON values.
        JSONObject json = new JSONObject(jsonStr);
        badge_cnt = json.optInt("badge_cnt", fallbackBadgeCnt);
        wake_on = json.optBoolean("wake_on", fallbackWakeOn);
        // Icons and circle color always come from the settings, never from the JSON.
        largeIconResId = fallbackLargeIcon;
        smallIconResId = fallbackSmallIcon;
        smallIconCircleColor = fallbackSmallIconCircleColor;
        style = json.optString("style", StyleType.txt).trim();
        img = json.optString("img", "def").trim();
        title = json.optString("title", fallbackTitle).trim();
        msg = json.optString("msg", fallbackMsg).trim();
        // The prefix check runs after trim, so leading whitespace before the prefix does not stop
        // color handling.
        is_html = msg.startsWith(colorTextPrefix);
        if (is_html) {
          msg = applyColorTags(msg);
        }
        // Ticker and big_msg default to the already color-processed msg, and big_title to the
        // title, so title and msg must be assigned first.
        ticker = json.optString("ticker", msg).trim();
        bigTitle = json.optString("big_title", title).trim();
        bigMsg = json.optString("big_msg", msg).trim();
        sound = json.optString("sound", "sys").trim();
        vibrate = json.optString("vibrate", "sys").trim();
        vibratePatterns = json.optString("vibrate_patterns", "").trim();
        light = json.optString("light", "sys").trim();
        uid = json.optString("uid", "").trim();
        ignoreIfEqual = json.optBoolean("ignore_if_equal", false);
        expiredDate = json.optString("expired_date", "").trim();
        includeCountries = json.optString("include_countries", "").trim();
        excludeCountries = json.optString("exclude_countries", "").trim();
        meta = json.optString("meta", "").trim();
        // Unlike the fields above, the touch and version fields are stored without trimming.
        touchEvt = json.optString("touch_evt", "def");
        touchEvtData = json.optString("touch_evt_data", "");
        minimumAppVersion = json.optString("minimum_appversion", "");
        linkedPopupEventIdPrefix = json.optString("linked_popup_event_id_prefix", "");

        ret = true;
      }
    } catch (JSONException e) {
    }

    // The fallback path sets only text and icon fields; the others keep whatever values the
    // instance already had. The fallback msg is not passed through applyColorTags.
    if (ret == false) {
      largeIconResId = fallbackLargeIcon;
      smallIconResId = fallbackSmallIcon;
      smallIconCircleColor = fallbackSmallIconCircleColor;
      style = StyleType.txt;
      title = fallbackTitle;
      msg = fallbackMsg;
      ticker = msg;
      bigTitle = title;
      bigMsg = msg;
    }

    // The expanded notification styles are not available before API 16, so plain text is forced
    // there.
    if (Build.VERSION.SDK_INT < 16) {
      style = StyleType.txt;
    }

    return ret;
  }
}
