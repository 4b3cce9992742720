// Part of the host (the device, not rebuilt): its media scanner. A scanned file that exists is
// added to the album and answered with its new media URI, a missing one with none, as a device's
// scanner does; Robolectric's own only records the paths.
package org.cocos2dx.host;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@Implements(MediaScannerConnection.class)
public class MediaScanner extends ShadowMediaScannerConnection {
    private static int added = 0;

    @Implementation
    protected static void scanFile(Context context, final String[] paths, String[] mimeTypes,
            final MediaScannerConnection.OnScanCompletedListener callback) {
        ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, null);
        if (callback == null || paths == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (String path : paths) {
                // Any file type gets a counted images URI, unlike Android's media store IDs.
                callback.onScanCompleted(path, new File(path).isFile() ? Uri.parse("content://media/external/images/media/" + (++added)) : null);
            }
        });
    }
}
