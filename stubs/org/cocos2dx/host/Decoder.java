// Part of the host (the device, not rebuilt): its media decoder. Every source plays as a 640x360
// video of 3 s; once a player is prepared the decoder tells its video size, as a device's does.
package org.cocos2dx.host;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;

@Implements(MediaPlayer.class)
public class Decoder extends ShadowMediaPlayer {
    /** Every source is a video of 3 s. */
    static void install() {
        // Each source lasts 3000 ms and is prepared with no delay.
        setMediaInfoProvider(source -> new MediaInfo(3000, 0));
    }

    @RealObject
    MediaPlayer player;
    MediaPlayer.OnVideoSizeChangedListener sizeListener;

    @Implementation
    protected void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
        sizeListener = listener;
    }

    @Implementation
    @Override
    protected void prepare() {
        super.prepare();
        tellSize();
    }

    @Implementation
    @Override
    protected void prepareAsync() {
        super.prepareAsync();
        tellSize();
    }

    private void tellSize() {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Every source reports 640x360, whereas a device reports the stream's own size.
            if (sizeListener != null) sizeListener.onVideoSizeChanged(player, 640, 360);
        });
    }
}
