package org.cocos2dx.lib;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.widget.FrameLayout;

import org.json.JSONObject;

/**
 * Stand-in for the cocos2d-x engine's activity (a host program, not rebuilt): onCreate makes the
 * UI handler, sets the designed orientation and calls init, which builds the views; the native
 * game's calls come in on the GL thread that runOnGLThread stands for.
 */
public abstract class Cocos2dxActivity extends Activity implements Cocos2dxHelper.Cocos2dxHelperListener {

	public enum DesignedOrientation {
		Landscape, Portrait
	}

	protected Handler mHandler;
	protected Cocos2dxGLSurfaceView mGLSurfaceView;
	protected FrameLayout mSurfaceViewPlaceHolder;

	protected abstract DesignedOrientation getDesignedOrientation();

	protected JSONObject getEnvJson() {
		return new JSONObject();
	}

	/**
	 * Unlike the engine's init, this makes no Cocos2dxEditText, so the view's getCocos2dxEditText
	 * gives null.
	 */
	public void init() {
		mSurfaceViewPlaceHolder = new FrameLayout(this);
		mGLSurfaceView = onCreateView();
		mSurfaceViewPlaceHolder.addView(mGLSurfaceView);
		mGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer(getEnvJson()));
		setContentView(mSurfaceViewPlaceHolder);
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler();
		setRequestedOrientation(getDesignedOrientation() == DesignedOrientation.Landscape
				? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		init();
	}

	@Override
	public void runOnGLThread(Runnable runnable) {
		mGLSurfaceView.queueEvent(runnable);
	}
}
