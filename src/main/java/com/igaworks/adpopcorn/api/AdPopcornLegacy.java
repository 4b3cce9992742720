/*
 * Deprecated static entry points that mostly forward to AdPopcornSdk, AdPopcornImpl,
 * AdPopcornFacade or IgaWorksCore, often ignoring the Context or extra arguments. Several methods
 * have empty bodies or return "", so calling them has no effect.
 */
package com.igaworks.adpopcorn.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;

import com.igaworks.adpopcorn.cores.AdPopcornSdk;

public class AdPopcornLegacy {

    /**
     * Empty body; no initialisation happens here.
     */
    @Deprecated
    public static void initAdPOPcorn(Context context) {

    }

    @Deprecated
    public static AdPopcornApi getAdPOPcorn(Context context) {

        // Returns the AdPopcornSdk instance typed as the AdPopcornApi interface.
        return AdPopcornSdk.getAdPOPcornSDKInstance(context);
    }

    @Deprecated
    public static String getAdPOPcornIdentifier(Context context) {

        // Always returns "" whatever the context.
        return "";
    }

    @Deprecated
    public static AdPopcornSdk getAdPOPcornSDKVer2(Context context) {
        // The same instance as getAdPOPcorn, typed as AdPopcornSdk.
        return AdPopcornSdk.getAdPOPcornSDKInstance(context);
    }

    @Deprecated
    public static void onResume(Context context) {
    }

    @Deprecated
    public static void useBridgeDialogPage(Context context, boolean bUseDialog) {
    }

    @Deprecated
    public static void setMarketPlace(Context context, String marketPlace) {
        com.igaworks.adpopcorn.AdPopcornImpl.setMarketPlace(context, marketPlace);
    }

    @Deprecated
    public static void setClientRewardListener(Context context, RewardListener plugin) {
        // The context is ignored; the listener is registered on IgaWorksCore.
        com.igaworks.IgaWorksCore.setClientRewardEventListener(plugin);
    }


    @Deprecated
    public static void didGiveRewardItemForUnityPlugin(Context context, String campaignkey, String itemkey) {
        com.igaworks.adpopcorn.AdPopcornImpl.didGiveRewardItemForUnityPlugin(context, campaignkey, itemkey);
    }

    @Deprecated
    public static void setSensorPortraitEnable(Context context, boolean bEnable) {
        com.igaworks.adpopcorn.AdPopcornImpl.setSensorPortraitEnable(context, bEnable);
    }

    @Deprecated
    public static void setSensorLandscapeEnable(Context context, boolean bEnable) {
        com.igaworks.adpopcorn.AdPopcornFacade.setSensorLandscapeEnable(context, bEnable);
    }

    @Deprecated
    public static void setAdEventListener(Context context, OfferWallEventListener eventListener) {

        com.igaworks.adpopcorn.AdPopcornFacade.setEventListener(context, eventListener);
    }

    /**
     * The openEventView and openEventViewForNativeBridge overloads have empty bodies and do
     * nothing.
     */
    @Deprecated
    public static void openEventView(Context context, String TId, String TName) {
    }

    @Deprecated
    public static void openEventView(Context context, String TId, String TName, String ICId) {
    }

    @Deprecated
    public static void openEventViewForNativeBridge(Context context, String TId, String TName, String ICId) {
    }

    @Deprecated
    public static void openEventView(Context context, String TId, String TName, String ICId, String Sex, String Age, String Mc, int Sdkm, String kc, String bkid, String nkid) {
    }

    @Deprecated
    public static void openEventView(Context context, String TId, String TName, String ICId, int[] OfId) {
    }

    @Deprecated
    public static void openOfferWall(Context context) {
        com.igaworks.adpopcorn.AdPopcornFacade.openOfferWall(context);
    }

    @Deprecated
    public static void openOfferWall(Context context, String MC) {
        // The MC argument is ignored; this makes the same call as the one-argument overload.
        com.igaworks.adpopcorn.AdPopcornFacade.openOfferWall(context);
    }

    @Deprecated
    public static void openOfferWall(Context context, String MC, boolean SensorLandscapeEnable) {
        // Both MC and the landscape flag are ignored.
        com.igaworks.adpopcorn.AdPopcornFacade.openOfferWall(context);
    }

    @Deprecated
    public static void onDestroy(Context context) {
        // Overwrites the stored adpopcorn_sdk_usn in the adpopcorn_parameter preferences with the
        // __UNDEFINED__USN__ placeholder. commit writes synchronously before returning.
        SharedPreferences pref = context.getSharedPreferences("adpopcorn_parameter", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("adpopcorn_sdk_usn", "__UNDEFINED__USN__");
        editor.commit();
    }

    @Deprecated
    public static void openBanner(Context context) {
        // Same as the two-argument overload with an empty message.
        com.igaworks.adpopcorn.AdPopcornImpl.openBanner(context, "");
    }

    @Deprecated
    public static void openBanner(Context context, String msg) {
        com.igaworks.adpopcorn.AdPopcornImpl.openBanner(context, msg);
    }

    @Deprecated
    public static void openCouponBox(Context context) {
        com.igaworks.adpopcorn.AdPopcornImpl.openCouponBox(context);
    }

    @Deprecated
    public static void setUsn(Context context, String sUsn) {
        // The context is ignored; the user id goes to IgaWorksCore.
        com.igaworks.IgaWorksCore.setUserId(sUsn);
    }

    @Deprecated
    public static void isUnityPlatfrom(boolean onOff) {
        com.igaworks.adpopcorn.AdPopcornImpl.isUnityPlatfrom(onOff);
    }

    @Deprecated
    public static String getFormattedCampaignListAPIUrl(Context context) {
        // Both campaign-list URL methods always return "".
        return "";
    }

    @Deprecated
    public static String getCampaignListAPIUrl(Context context) {
        return "";
    }

    @Deprecated
    public static void showPopicon(Context context) {
    }

    @Deprecated
    public static void showPopicon(Context context, ImageView pop_icon) {
        com.igaworks.adpopcorn.AdPopcornImpl.showPopicon(context, pop_icon);
    }

    @Deprecated
    public static void showPopicon(Context context, String pop_icon_url) {
    }

    @Deprecated
    public static void showPopicon(Context context, ImageView pop_icon, String pop_icon_url) {
        // The pop_icon_url argument is ignored; only the ImageView is forwarded.
        com.igaworks.adpopcorn.AdPopcornImpl.showPopicon(context, pop_icon);
    }

    @Deprecated
    public static void hidePopicon(Context context) {
    }

    @Deprecated
    public static void useNotificationMessage(Context context, boolean useMsg) {
    }
}
