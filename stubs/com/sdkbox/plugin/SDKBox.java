package com.sdkbox.plugin;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for SDKBox (a bundle of ad and store plug-ins, not rebuilt): no plug-in is loaded, so
 * it takes no activity result and no back press.
 */
public class SDKBox {

	private static Activity activity;

	public static void init(Activity act) {
		activity = act;
	}

	public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public static boolean onBackPressed() {
		return false;
	}

	public static void onStart() {
	}

	public static void onResume() {
	}

	public static void onPause() {
	}

	public static void onStop() {
	}
}
