package com.igaworks.adpopcorn;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.igaworks.adpopcorn.cores.AdPopcornParameter;
import com.igaworks.adpopcorn.cores.AdPopcornSdk;

/**
 * Static entry points taking a context, over the SDK's single instance.
 */
public class AdPopcornImpl {
	public static boolean unityPlatform = false;

	/**
	 * Kept in "adpopcorn_parameter", where the SDK restores it from when it starts.
	 */
	public static void setMarketPlace(Context context, String marketPlace) {
		// commit writes synchronously, so the market is stored before the SDK instance is told of
		// it.
		context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE).edit().putString("adpopcorn_sdk_market", marketPlace).commit();
		AdPopcornSdk.getAdPOPcornSDKInstance(context).setMarket(marketPlace);
	}

	/**
	 * The Unity plugin hands back the key it was given for the reward item.
	 */
	public static void didGiveRewardItemForUnityPlugin(Context context, String campaignKey, String itemKey) {
		// Only itemKey goes to the SDK; campaignKey is not passed on.
		AdPopcornSdk.getAdPOPcornSDKInstance(context).didGiveRewardItem(itemKey);
	}

	public static void setSensorPortraitEnable(Context context, boolean enable) {
		AdPopcornSdk.getAdPOPcornSDKInstance(context).setSensorPortraitEnable(enable);
	}

	public static void openBanner(Context context, String msg) {
		AdPopcornSdk sdk = AdPopcornSdk.getAdPOPcornSDKInstance(context);
		// The SDK gets this context before the banner opens, as the pop icon's tap does before its
		// page.
		sdk.setContext(context);
		sdk.openBannerNative(context, msg);
	}

	public static void openCouponBox(Context context) {
		AdPopcornSdk.getAdPOPcornSDKInstance(context).openCouponBox(context);
	}

	public static void isUnityPlatfrom(boolean onOff) {
		unityPlatform = onOff;
	}

	/**
	 * Shows the pop icon; a tap opens the event page.
	 */
	public static void showPopicon(final Context context, ImageView popIcon) {
		// popIcon must not be null. The listener keeps context for as long as the icon lives.
		popIcon.setVisibility(View.VISIBLE);
		popIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdPopcornSdk sdk = AdPopcornSdk.getAdPOPcornSDKInstance(context);
				AdPopcornParameter parameter = sdk.getParameter();
				// The list URL is built again on every tap, from the parameters current at that
				// moment.
				parameter.setGetAdListUrl(parameter.getHttpParam(context, false));
				sdk.setContext(context);
				sdk.showADPage(parameter.getAdListUrl(), "", "popicon", true);
			}
		});
	}
}
