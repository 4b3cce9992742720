/*
 * Holds the settings for one push provider and copies its display options into
 * NotificationSettings. One static factory per provider builds an instance and fixes the provider
 * and cmsID. The remaining fields are public and can also be changed through chained setters. The
 * constructor derives launchClassName from the package's launcher intent, and applySettings writes
 * the display fields out.
 */
package kr.co.sysavan.sspush;

import android.content.Context;
import android.content.Intent;

import kr.co.sysavan.sspatcher.DebugLog;

public class PushConfig {
	
	/**
	 * Stored as the application context, so the config does not keep the Activity or Service
	 * passed in alive.
	 */
	final Context appContext;
	public final String cmsID;
	public final NotificationSettings.PushProvider pushProvider;
	
	public String launchClassName = "";
	public String appName = "";
	
	public int iconResValue = 0;
	public int iconCircleResValue = 0;
	/**
	 * Opaque gray in ARGB form used when nothing overrides it; both GCM factories overwrite it,
	 * and the two-argument form sets it to 0.
	 */
	public int iconCircleColorValue = 0xff9e9e9e;
	public boolean badgeEnable = false;
	public boolean useLargeAndSmallIconBoth = false;
	public boolean showPushOnForeground = true;
	
	/**
	 * None of the factory methods change this, so it keeps this value unless the caller assigns
	 * one.
	 */
	public String gcmSenderID = "__default__sender__id__";

	/**
	 * used for Baidu push
	 */
	public String baiduApiKey = null;
	
	/**
	 * used for mipush 
	 */
	public String mipushAppId = null;
	
	/**
	 * used for mipush 
	 */
	public String mipushAppKey = null;
	
	/**
	 * Private, so instances come only from the static factory methods below.
	 */
	private PushConfig(Context context, String cmsID, NotificationSettings.PushProvider pushProvider) {
		this.appContext = context.getApplicationContext();
		this.cmsID = cmsID;
		this.pushProvider = pushProvider;
		
		// Reads the package's launcher entry so notifications can reopen the same class the home
		// screen starts.
		// launchClassName stays empty if the package has no launcher entry.
		try {
			// Any failure in this block, such as a null intent or component, is only logged, so
			// construction still completes.
			Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			i.addCategory(Intent.CATEGORY_LAUNCHER);
			i.setAction(Intent.ACTION_MAIN);
			launchClassName = i.getComponent().getClassName();
		} catch (Exception e) {
			DebugLog.error(NotificationSettings.TAG, "", e);
		}
	}
	
	/**
	 * Copies the display fields one by one; showPushOnForeground, the provider and its keys are
	 * not written here.
	 */
	void applySettings(Context context) {
		NotificationSettings.setIntentClass(context, launchClassName);
		NotificationSettings.setAppName(context, appName);
		NotificationSettings.setIconResVal(context, iconResValue);
		NotificationSettings.setSmallIconResVal(context, iconCircleResValue);
		NotificationSettings.setIconCircleColorVal(context, iconCircleColorValue);
		NotificationSettings.setBadgeEnabled(context, badgeEnable);
		NotificationSettings.setUseLargeAndSmallIconBoth(context, useLargeAndSmallIconBoth);
		// Turning badges off also clears any count that was already stored.
		if (!badgeEnable) {
			NotificationSettings.resetBadgeCount(context);
		}
	}
	
	public static PushConfig createDefaultConfig_None(Context context, String cmsID) {
		return new PushConfig(context, cmsID, NotificationSettings.PushProvider.None);
	}
	
	public static PushConfig createDefaultConfig_GCM(Context context, String cmsID) {
		// Passes 0 for both icon and color, so the result has no small icon and a color of 0
		// instead of the gray default.
		return createDefaultConfig_GCM(context, cmsID, 0, 0);
	}
	
	public static PushConfig createDefaultConfig_GCM(Context context, String cmsID, int iconCircleResValue, int iconCircleColorValue) {
		PushConfig c = new PushConfig(context, cmsID, NotificationSettings.PushProvider.GoogleGCM);
		c.iconCircleResValue = iconCircleResValue;
		c.iconCircleColorValue = iconCircleColorValue;
		return c;
	}
	
	public static PushConfig createDefaultConfig_ADM(Context context, String cmsID) {
		return new PushConfig(context, cmsID, NotificationSettings.PushProvider.AmazonADM);
	}
	
	public static PushConfig createDefaultConfig_Baidu(Context context, String cmsID, String baiduApiKey) {
		PushConfig c = new PushConfig(context, cmsID, NotificationSettings.PushProvider.Baidu);
		c.baiduApiKey = baiduApiKey;
		return c;
	}
	
	public static PushConfig createDefaultConfig_MiPush(Context context, String cmsID, String mipushAppId, String mipushAppKey) {
		PushConfig c = new PushConfig(context, cmsID, NotificationSettings.PushProvider.XiaomiMiPush);
		c.mipushAppId = mipushAppId;
		c.mipushAppKey = mipushAppKey;
		return c;
	}
	
	/**
	 * Each setter returns this for chaining, for example createDefaultConfig_GCM(ctx,
	 * id).setShowPushOnForeground(false).
	 */
	public PushConfig setShowPushOnForeground(boolean flag) {
		showPushOnForeground = flag;
		return this;
	}
	
	/**
	 * Does what the four-argument GCM factory does, so configs for other providers can also set a
	 * small icon.
	 */
	public PushConfig setSmallPushIcon(int iconCircleResValue, int iconCircleColorValue) {
		this.iconCircleResValue = iconCircleResValue;
		this.iconCircleColorValue = iconCircleColorValue;		
		return this;
	}	
	
	public PushConfig setUseLargeAndSmallPushIconBoth(boolean flag) {
		useLargeAndSmallIconBoth = flag;
		return this;
	}
}
