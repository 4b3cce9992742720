/*
 * First launch is read from a local preference flag that startTracking sets; the dev key is only
 * stored, while the real SDK uses it with its servers.
 */
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for AppsFlyer's tracker (an attribution service, not rebuilt): with no attribution
 * service behind it, every install is organic; a deep link that opens the activity is reported as
 * its attribution.
 */
public class AppsFlyerLib {

	private static final AppsFlyerLib instance = new AppsFlyerLib();

	private String devKey;
	private AppsFlyerConversionListener listener;

	public static AppsFlyerLib getInstance() {
		return instance;
	}

	public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
		this.devKey = devKey;
		this.listener = listener;
		return this;
	}

	public void startTracking(Application application) {
		if (listener == null) {
			return;
		}
		SharedPreferences prefs = application.getSharedPreferences("appsflyer-stand-in", Context.MODE_PRIVATE);
		boolean firstLaunch = !prefs.getBoolean("launched", false);
		prefs.edit().putBoolean("launched", true).apply();
		Map<String, String> data = new HashMap<String, String>();
		data.put("af_status", "Organic");
		data.put("is_first_launch", String.valueOf(firstLaunch));
		listener.onInstallConversionDataLoaded(data);
	}

	public void sendDeepLinkData(Activity activity) {
		Uri uri = activity.getIntent() == null ? null : activity.getIntent().getData();
		if (listener == null || uri == null) {
			return;
		}
		Map<String, String> data = new HashMap<String, String>();
		data.put("link", uri.toString());
		for (String name : uri.getQueryParameterNames()) {
			data.put(name, uri.getQueryParameter(name));
		}
		listener.onAppOpenAttribution(data);
	}
}
