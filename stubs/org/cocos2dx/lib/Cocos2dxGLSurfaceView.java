package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.SurfaceView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the cocos2d-x engine's GL view (a host program, not rebuilt): a plain surface that
 * draws nothing. Its GL thread is a single thread that runs what is queued to it, as the engine's
 * does.
 */
public class Cocos2dxGLSurfaceView extends SurfaceView {

	private static Cocos2dxGLSurfaceView instance;
	private static final ExecutorService glThread = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "GLThread");
		thread.setDaemon(true);
		return thread;
	});

	private Cocos2dxRenderer renderer;
	private Cocos2dxEditText editText;
	private int format = PixelFormat.OPAQUE;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		instance = this;
	}

	public static Cocos2dxGLSurfaceView getInstance() {
		return instance;
	}

	public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
		this.renderer = renderer;
	}

	public Cocos2dxRenderer getCocos2dxRenderer() {
		return renderer;
	}

	public void setCocos2dxEditText(Cocos2dxEditText editText) {
		this.editText = editText;
	}

	public Cocos2dxEditText getCocos2dxEditText() {
		return editText;
	}

	/**
	 * This runs the task even with no renderer set, whereas GLSurfaceView needs setRenderer before
	 * queueEvent.
	 */
	public void queueEvent(Runnable runnable) {
		glThread.execute(runnable);
	}

	/** Waits until what was queued to the GL thread before this call has run. */
	public static void waitForGLThread() throws Exception {
		glThread.submit(() -> { }).get(30, TimeUnit.SECONDS);
	}

	public static void setFormatOpaque() {
		setFormat(PixelFormat.OPAQUE);
	}

	public static void setFormatTranslucent() {
		setFormat(PixelFormat.TRANSLUCENT);
	}

	private static void setFormat(final int format) {
		if (instance != null) {
			instance.format = format;
			instance.getHolder().setFormat(format);
		}
	}

	/** PixelFormat.OPAQUE or PixelFormat.TRANSLUCENT, as last set. */
	public int getFormat() {
		return format;
	}
}
