package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for AdMob's banner view (an ad service, not rebuilt): once loaded it shows a plain
 * placeholder, the word "AD" on the background the app gives, at the height of its ad size.
 */
public class AdView extends TextView {

	private AdSize adSize;
	private String adUnitId;
	private AdRequest lastRequest;

	public AdView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
		setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adSize.getHeight(),
				getResources().getDisplayMetrics()));
	}

	public AdSize getAdSize() {
		return adSize;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	/**
	 * Shows the text at once and tells no listener, unlike AdMob's asynchronous load.
	 */
	public void loadAd(AdRequest request) {
		lastRequest = request;
		setText("AD");
	}

	public boolean isLoaded() {
		return lastRequest != null;
	}
}
