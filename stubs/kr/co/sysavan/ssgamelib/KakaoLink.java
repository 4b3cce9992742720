package kr.co.sysavan.ssgamelib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Replacement for Kakao's KakaoTalk link helper (outside code that is not served): it builds the
 * kakaolink: URI from its arguments and starts the app that handles it.
 */
public class KakaoLink {

	static final String SCHEME_URI = "kakaolink://sendurl";

	private final Context context;

	private KakaoLink(Context context) {
		this.context = context;
	}

	public static KakaoLink getLink(Context context) {
		return new KakaoLink(context);
	}

	/**
	 * True when an installed app handles kakaolink: URIs.
	 */
	public boolean isAvailableIntent() {
		return LinkUris.isAvailable(context, SCHEME_URI);
	}

	/**
	 * Sends the message with the link url to KakaoTalk; each entry of metaInfoArray tells an OS and
	 * device type where to install and how to run this app.
	 */
	public void openKakaoAppLink(Activity activity, String url, String message, String appId, String appVer,
			String appName, String encoding, ArrayList<Map<String, String>> metaInfoArray) {
		JSONArray metaInfo = new JSONArray();
		for (Map<String, String> meta : metaInfoArray) {
			metaInfo.put(new JSONObject(meta));
		}
		Uri uri = Uri.parse(SCHEME_URI).buildUpon()
				.appendQueryParameter("msg", message)
				.appendQueryParameter("url", url)
				.appendQueryParameter("appid", appId)
				.appendQueryParameter("appver", appVer)
				.appendQueryParameter("appname", appName)
				.appendQueryParameter("encoding", encoding)
				.appendQueryParameter("type", "app")
				.appendQueryParameter("metainfo", metaInfo.toString())
				.build();
		activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
}
