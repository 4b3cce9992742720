/*
 * Passes orientation and listener settings straight to the SDK instance, looked up from the given
 * context on each call, and opens the offer-wall screen, ApOfferWallActivity_NT.
 */
package com.igaworks.adpopcorn;

import android.content.Context;
import android.content.Intent;

import com.igaworks.adpopcorn.activity.ApOfferWallActivity_NT;
import com.igaworks.adpopcorn.api.OfferWallEventListener;
import com.igaworks.adpopcorn.cores.AdPopcornSdk;

/**
 * Static entry points for the offer wall, over the SDK's single instance.
 */
public class AdPopcornFacade {
	public static void setSensorLandscapeEnable(Context context, boolean enable) {
		AdPopcornSdk.getAdPOPcornSDKInstance(context).setSensorLandscapeEnable(enable);
	}

	public static void setEventListener(Context context, OfferWallEventListener listener) {
		AdPopcornSdk.getAdPOPcornSDKInstance(context).setEventListener(listener);
	}

	public static void openOfferWall(Context context) {
		// The click event goes to the SDK before startActivity runs, so it is handed over even
		// when starting the screen throws.
		AdPopcornSdk.getAdPOPcornSDKInstance(context).adbrix_custom("click_offerwall_Btn", "");
		context.startActivity(new Intent(context, ApOfferWallActivity_NT.class));
	}
}
