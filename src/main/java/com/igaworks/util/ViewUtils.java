package com.igaworks.util;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Frees what a closed view tree holds: backgrounds and images are let go, and plain groups are
 * emptied.
 */
public class ViewUtils {
	public static void recursiveRecycle(View root) {
		if (root == null) {
			return;
		}
		// setBackground needs API 16 or later.
		root.setBackground(null);
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Children are cleared first, before their group lets go of them.
				recursiveRecycle(group.getChildAt(i));
			}
			// AdapterView does not support removeAllViews and throws
			// UnsupportedOperationException, so its rows are left attached.
			if (!(root instanceof AdapterView)) {
				group.removeAllViews();
			}
		}
		if (root instanceof ImageView) {
			Drawable d = ((ImageView) root).getDrawable();
			((ImageView) root).setImageDrawable(null);
			if (d instanceof BitmapDrawable) {
				// The callback is cleared so the drawable no longer holds a reference to its view.
				d.setCallback(null);
			}
		}
	}
}
