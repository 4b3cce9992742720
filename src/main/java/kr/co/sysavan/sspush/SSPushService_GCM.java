/*
 * Receives GCM messages and first offers each non-empty one to the app's registered handlers,
 * falling back to the default notification path. The nested listener re-registers for a new token,
 * but only when GCM is the configured push service.
 */
package kr.co.sysavan.sspush;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.android.gms.iid.InstanceIDListenerService;

import kr.co.sysavan.sspatcher.DebugLog;

public class SSPushService_GCM extends GcmListenerService {

	static final String serviceTag = NotificationSettings.LOG_TAG+"_Service_Google";

	@Override
	public void onMessageReceived(String from, Bundle data) {
		// Empty bundles are dropped without notifying.
		if (!data.isEmpty()) {
			if (!SSPush_GCM.dispatchToExternalHandlers(this, from, data)) {
				PushNotifier.onMessage(getApplicationContext(), data, "gcm");
			}
		}
	}

	public static class InstanceIDService extends InstanceIDListenerService {

		@Override
		public void onTokenRefresh() {
			DebugLog.debug(serviceTag, "onTokentRefresh()");
			// re-register with the refreshed token when GCM is the active push service
			PushServiceHandler handler = NotificationSettings.getPushServiceHandler(
					NotificationSettings.getPushServiceClassName(this));
			// With no handler configured, a refreshed token is ignored.
			if (handler == null) {
				return;
			}
			if (handler.getClass().equals(SSPush_GCM.class)) {
				handler.registerPushService(this);
			}
		}

	}

}
