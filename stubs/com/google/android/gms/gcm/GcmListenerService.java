// Stand-in for GCM's message service (a push SDK, not rebuilt): a message arrives as
// onMessageReceived(from, data), as GCM delivers it.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Bundle;

public abstract class GcmListenerService extends Service {
    public void onMessageReceived(String from, Bundle data) { }

    @Override
    public IBinder onBind(Intent intent) { return null; }
}
