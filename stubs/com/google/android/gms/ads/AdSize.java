package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's ad sizes (an ad service, not rebuilt): width -1 spans the screen.
 */
public class AdSize {

	/**
	 * Fixed at 50 dp here; AdMob's own has automatic height.
	 */
	public static final AdSize SMART_BANNER = new AdSize(-1, 50);

	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	/** In dp. */
	public int getHeight() {
		return height;
	}
}
