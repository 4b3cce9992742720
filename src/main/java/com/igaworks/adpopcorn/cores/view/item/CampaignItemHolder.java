/*
 * View holder for one campaign row: public references to its icons, layouts, and title, condition
 * and reward text, plus the cached view and list position.
 */
package com.igaworks.adpopcorn.cores.view.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CampaignItemHolder {
	public View cached_view;
	public ImageView campaignIcon, specialIv;
	public LinearLayout dimRootLayout, parentLayout, contentsLayout, rewardLayout, rootLayout;

	public TextView titleTv, conditionTv, rewardTv;
	public int position;

}
