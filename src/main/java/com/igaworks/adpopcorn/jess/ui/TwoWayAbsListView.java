package com.igaworks.adpopcorn.jess.ui;

import android.content.Context;
import android.view.ViewGroup;

/**
 * The base of the offer-wall's two-way lists; its rows are laid out with its LayoutParams.
 */
public abstract class TwoWayAbsListView extends ViewGroup {
	public TwoWayAbsListView(Context context) {
		super(context);
	}

	/**
	 * Only width and height, in px or as MATCH_PARENT / WRAP_CONTENT, as in
	 * ViewGroup.LayoutParams.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}
