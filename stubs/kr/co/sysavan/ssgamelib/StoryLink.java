package kr.co.sysavan.ssgamelib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Replacement for Kakao's KakaoStory link helper (outside code that is not served): it builds the
 * storylink: URI from its arguments and starts the app that handles it.
 */
public class StoryLink {

	static final String SCHEME_URI = "storylink://posting";

	private final Context context;

	private StoryLink(Context context) {
		this.context = context;
	}

	public static StoryLink getLink(Context context) {
		return new StoryLink(context);
	}

	/**
	 * True when an installed app handles storylink: URIs.
	 */
	public boolean isAvailableIntent() {
		return LinkUris.isAvailable(context, SCHEME_URI);
	}

	/**
	 * Posts the text to KakaoStory; urlInfo describes the page that the post links to (its values
	 * are strings, or arrays of strings).
	 */
	public void openKakaoLink(Activity activity, String post, String appId, String appVer, String appName,
			String encoding, Map<String, Object> urlInfo) {
		JSONObject info = new JSONObject();
		try {
			for (Map.Entry<String, Object> entry : urlInfo.entrySet()) {
				Object value = entry.getValue();
				info.put(entry.getKey(), value instanceof String[] ? new JSONArray((Object) value) : value);
			}
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		Uri uri = Uri.parse(SCHEME_URI).buildUpon()
				.appendQueryParameter("post", post)
				.appendQueryParameter("appid", appId)
				.appendQueryParameter("appver", appVer)
				.appendQueryParameter("appname", appName)
				.appendQueryParameter("encoding", encoding)
				.appendQueryParameter("urlinfo", info.toString())
				.build();
		activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
}
