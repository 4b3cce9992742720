package com.igaworks.adpopcorn.cores.common;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The offer-wall is laid out for a 720 px wide screen: its sizes times getInverseOfScale fit this
 * one.
 */
public class DisplayUtil {
	public static double getInverseOfScale(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The shorter side is used, so the scale is the same in both orientations. For example,
		// 1080x1920 gives 1080 / 720 = 1.5.
		return Math.min(metrics.widthPixels, metrics.heightPixels) / 720.0;
	}
}
