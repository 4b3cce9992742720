package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for AdMob's interstitial (an ad service, not rebuilt): a load succeeds on the main
 * looper, unless failNextLoad set an error code for it; show opens a plain full-screen dialog whose
 * "Close" button closes the ad.
 */
public class InterstitialAd {

	private static int nextLoadError = -1;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String adUnitId;
	private AdListener listener;
	private boolean loaded;
	private int loadCount;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	/** Makes the next load of any interstitial fail with the error code. */
	public static void failNextLoad(int errorCode) {
		nextLoadError = errorCode;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		loadCount++;
		final int error = nextLoadError;
		nextLoadError = -1;
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Every load succeeds unless failNextLoad was called, whereas AdMob's can fail on
				// its own, for instance on a network error or no fill.
				loaded = error < 0;
				if (listener != null) {
					if (loaded) {
						listener.onAdLoaded();
					} else {
						listener.onAdFailedToLoad(error);
					}
				}
			}
		});
	}

	public int getLoadCount() {
		return loadCount;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen)
				.setMessage("Interstitial ad")
				.setCancelable(false)
				.setPositiveButton("Close", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onAdClosed();
						}
					}
				})
				.show();
		if (listener != null) {
			listener.onAdOpened();
		}
	}
}
