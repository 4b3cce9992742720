package com.igaworks.adpopcorn.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.TextView;

/**
 * The offer-wall screen in landscape. Its row and icon sizes are what the landscape list rows use;
 * isSmallDPI is set for screens below medium density.
 */
public class ApOfferWallActivity_NT extends Activity {
	public static int LADNSCAPE_ITEM_HEIGHT = 160;
	public static int LANDSCAPE_ICON_SIZE = 120;
	public static boolean isSmallDPI = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isSmallDPI = getResources().getDisplayMetrics().densityDpi < DisplayMetrics.DENSITY_MEDIUM;
		TextView title = new TextView(this);
		title.setText(getIntent().getStringExtra("title"));
		setContentView(title);
	}
}
