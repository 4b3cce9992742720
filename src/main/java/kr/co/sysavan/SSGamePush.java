/*
 * Forwards push-notification settings to NotificationSettings, using the Application from
 * setApplication, which must be called first.
 */
package kr.co.sysavan;

import android.app.Application;

import kr.co.sysavan.sspush.NotificationSettings;

public class SSGamePush {
	static Application mApp = null;
	
	static public void setApplication(Application app) {				
		mApp = app;		
	}

	@Deprecated
	static public void initPushOld(String activity, String appName, int iconId, String appNumber) {	
		NotificationSettings.setIntentClass( mApp, activity);
		NotificationSettings.setAppName( mApp, appName );
		NotificationSettings.setIconResVal( mApp, iconId );
		// Both legacy inits pass the same fixed sender id; the five-argument version also sets the
		// icon circle colour before init and turns on badges after it.
		NotificationSettings.initPush( mApp, "__default__sender__id__", appNumber );
	}
	
	@Deprecated
	static public void initPushOld(String activity, String appName, int iconId, String appNumber, int colorId) {	
		NotificationSettings.setIntentClass( mApp, activity);
		NotificationSettings.setAppName( mApp, appName );
		NotificationSettings.setIconResVal( mApp, iconId );
		NotificationSettings.setIconCircleColorVal( mApp, colorId );
		NotificationSettings.initPush( mApp, "__default__sender__id__", appNumber );
		NotificationSettings.setBadgeEnabled( mApp, true );
	}

	static public void setPushConnectWithPlayer(String appNumber, String topicsNumber) {		
		NotificationSettings.setPlayerPublicKeyAndTopics( mApp, appNumber, topicsNumber );
	}
	
	static public void setBadgeCnt(int badgeCount) {
		NotificationSettings.setBadgeCount( mApp, badgeCount);
	}
	
	/**
	 * Only sets or clears the pause flag in NotificationSettings; no registration call is made
	 * here.
	 */
	static public void unregisterPush() {
		NotificationSettings.setPausePushNoti(mApp, true);
	}
	
	static public void registerPush() {
		NotificationSettings.setPausePushNoti(mApp, false);
	}
}
