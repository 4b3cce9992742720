/*
 * Centres one SurfaceView in a FrameLayout and recomputes its size from the video size and the
 * view mode each time the layout is measured.
 */
package kr.co.sysavan.movieplayer;

import android.content.Context;
import android.view.Gravity;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * Holds the movie's SurfaceView, centred and sized by the view mode: 0 fits the whole video inside
 * keeping its aspect, 1 fills the layout keeping its aspect (cropping), any other mode stretches.
 */
public class VideoLayout extends FrameLayout {
	private final SurfaceView surfaceView;
	private int viewMode = 0;
	private int videoWidth = 0;
	private int videoHeight = 0;

	public VideoLayout(Context context) {
		super(context);
		surfaceView = new SurfaceView(context);
		// Centre gravity keeps the scaled surface centred, so in the cropping mode an oversized
		// surface spills equally past both edges.
		addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
	}

	public SurfaceView getSurfaceView() {
		return surfaceView;
	}

	public void setViewMode(int viewMode) {
		this.viewMode = viewMode;
		// Both setters request layout so that onMeasure recomputes the surface size.
		requestLayout();
	}

	public void setVideoSize(int width, int height) {
		videoWidth = width;
		videoHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		LayoutParams lp = (LayoutParams) surfaceView.getLayoutParams();
		// An unknown video size, a zero measure size or any other mode falls back to filling the
		// layout.
		if (videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0 && (viewMode == 0 || viewMode == 1)) {
			float scaleW = (float) width / videoWidth;
			float scaleH = (float) height / videoHeight;
			// Example: a 1080x1920 layout and a 1920x1080 video give scaleW 0.5625 and scaleH
			// about 1.778; mode 0 gives 1080x608 and mode 1 gives 3413x1920.
			float scale = (viewMode == 0) ? Math.min(scaleW, scaleH) : Math.max(scaleW, scaleH);
			lp.width = Math.round(videoWidth * scale);
			lp.height = Math.round(videoHeight * scale);
		} else {
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = LayoutParams.MATCH_PARENT;
		}
		// The surface's layout params are set before super.onMeasure, so the child is measured at
		// the new size in this same pass.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
