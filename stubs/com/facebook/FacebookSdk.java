package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's entry (a sign-in service, not rebuilt).
 */
public final class FacebookSdk {

	private static Context applicationContext;

	public static synchronized void sdkInitialize(Context context) {
		applicationContext = context.getApplicationContext();
	}

	public static boolean isInitialized() {
		return applicationContext != null;
	}
}
