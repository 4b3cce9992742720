// Part of the host (the device, not rebuilt): its display. A SurfaceView's surface is made once
// the view is shown in a window, and its holder's callbacks are told, as a device's compositor
// does; Robolectric's own holder never makes one.
package org.cocos2dx.host;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class Display extends ShadowSurfaceView {
    /** A holder whose surface exists once the display made it. */
    public static class Holder extends FakeSurfaceHolder {
        Surface surface;

        @Override
        public Surface getSurface() {
            return surface;
        }

        void create() {
            surface = new Surface(new SurfaceTexture(0));
            // Only surfaceCreated is sent here. A device follows it with at least one
            // surfaceChanged carrying the format and size.
            for (SurfaceHolder.Callback callback : getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
                callback.surfaceCreated(this);
            }
        }
    }

    private final Holder holder = new Holder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
        return holder;
    }

    /** Makes the surface when the view is shown and has none yet; true when it did. */
    boolean show(SurfaceView view) {
        if (holder.surface != null || !view.isShown()) return false;
        holder.create();
        return true;
    }
}
