/*
 * View holder for one participated-item row: four text views, root layout, cached view and
 * position.
 */
package com.igaworks.adpopcorn.cores.view.item;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ParticipatedItemHolder {
	public TextView titleTv, statusTv, participateDateTv, earnRewardTv;
	public LinearLayout rootLayout;
	public View cached_view;
	public int position;
}
