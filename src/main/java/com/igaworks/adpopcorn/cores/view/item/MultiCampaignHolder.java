/*
 * View holder whose numbered fields 1 to 4 repeat the same icon, layouts, and title, condition,
 * reward, dday and complete text views, giving four parallel campaign slots in one holder;
 * specialIv, specialRewardTv and topLayout appear once.
 */
package com.igaworks.adpopcorn.cores.view.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MultiCampaignHolder {
	public View cached_view;
	public ImageView specialIv, campaignIcon1,campaignIcon2,campaignIcon3,campaignIcon4;
	
	public LinearLayout contentsLayout1,contentsLayout2,contentsLayout3,contentsLayout4, 
						rewardLayout1,rewardLayout2,rewardLayout3,rewardLayout4, 
						parentLayout1,parentLayout2,parentLayout3,parentLayout4,
						rootLayout1,rootLayout2,rootLayout3,rootLayout4,
						dimRootLl1,dimRootLl2,dimRootLl3, dimRootLl4;

	public TextView titleTv1, titleTv2, titleTv3, titleTv4, specialRewardTv,
				  conditionTv1, conditionTv2, conditionTv3, conditionTv4,
				  rewardTv1, rewardTv2, rewardTv3, rewardTv4,
				  ddayTv1, ddayTv2, ddayTv3, ddayTv4,
				  completeTv1, completeTv2, completeTv3, completeTv4;
	
	/**
	 * A single position int covers all four slots.
	 */
	public int position;

	public LinearLayout topLayout;
}
