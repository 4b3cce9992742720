/*
 * Implements PushServiceHandler without any push provider: initializing only sets up
 * NotificationSettings with the application context and an empty string, and every registration
 * call does nothing.
 */
package kr.co.sysavan.sspush;

import android.content.Context;

public class DefaultPushService implements PushServiceHandler {

	@Override
	public void initialize_sspush(Context context, PushConfig pushConfig) {		
		NotificationSettings.initialize(context.getApplicationContext(), "");
	}
	
	@Override
	public void registerPushService(Context context) {}
	
	@Override
	public void unregisterPushService(Context context) {}
	
	@Override
	public void registerToSSPushServer(Context context) {}

}
