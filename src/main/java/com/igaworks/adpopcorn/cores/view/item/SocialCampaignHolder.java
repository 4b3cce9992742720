/*
 * View holder for one social campaign row, keeping its two icons, three layouts, five text views,
 * the cached view and the list position as public fields.
 */
package com.igaworks.adpopcorn.cores.view.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SocialCampaignHolder {
	public ImageView campaignIcon, badgeIcon;
	public LinearLayout parentLayout, contentsLayout, rewardLayout;
	public TextView titleTv, descTv, socialTypeTv, rewardTv, endBadgeTv;
	public View cached_view;
	public int position;
}
