/*
 * Builds a participation row in code: a vertical root with id 0 holding one horizontal row. That
 * row holds a weighted text column with id 1, containing title 2, date 3 and reward 4, and a
 * fixed-size status label with id 5. ParticipationListAdapter finds the children by these ids, so
 * changing an id breaks its lookups.
 */
package com.igaworks.adpopcorn.cores.list;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.activity.ApOfferWallActivity_NT;
import com.igaworks.adpopcorn.cores.campaign.ParticipationInfo;
import com.igaworks.adpopcorn.cores.common.DisplayUtil;
import com.igaworks.adpopcorn.cores.common.LocalizedMessages;
import com.igaworks.adpopcorn.jess.ui.TwoWayAbsListView;

public class ParticipationItemView extends LinearLayout
{
	/**
	 * The factor that turns design pixels into device pixels; every size below is design pixels
	 * multiplied by it.
	 */
	private double scale;

	public ParticipationItemView(Context context, ParticipationInfo item, LocalizedMessages textResources)
	{
		super(context);
		
		scale = DisplayUtil.getInverseOfScale(context);

		LinearLayout rootlayout = new LinearLayout(context);
		{
			// The 648 px design width is scaled, so a factor of 0.5 gives 324 px.
			rootlayout.setLayoutParams(new LayoutParams((int) (648 * scale), LayoutParams.WRAP_CONTENT));
			rootlayout.setOrientation(VERTICAL);
			rootlayout.setId(0);
			
			LinearLayout itemLayout = new LinearLayout(context);
			{
				itemLayout.setLayoutParams(new LayoutParams((int) (648 * scale), ApOfferWallActivity_NT.LADNSCAPE_ITEM_HEIGHT));
				itemLayout.setOrientation(HORIZONTAL);
				itemLayout.setPadding((int) (18 * scale), 0, 0, 0);
				
				LinearLayout textLayout = new LinearLayout(context);
				// Zero width with weight 1 gives the text column whatever width remains after the
				// status label, which takes 142 px plus margins of 12 and 18 in design pixels.
				LinearLayout.LayoutParams textLayout_params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
				textLayout.setLayoutParams(textLayout_params);
				textLayout.setOrientation(LinearLayout.VERTICAL);
				textLayout.setId(1);
				{
					// Title
					TextView titleTv = new TextView(context);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					// The title's top margin is skipped on small-DPI screens to save vertical
					// space.
					if(!ApOfferWallActivity_NT.isSmallDPI) lp.topMargin = (int)(12 * scale);
					lp.bottomMargin = (int)(6 * scale);
					titleTv.setLayoutParams(lp);
					titleTv.setId(2);
					titleTv.setSingleLine();
					textLayout.addView(titleTv);
					
					// Participate Date
					TextView participateDateTv = new TextView(context);
					LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					lp2.bottomMargin = (int)(6 * scale);
					participateDateTv.setLayoutParams(lp2);
					participateDateTv.setId(3);
					participateDateTv.setSingleLine();
					textLayout.addView(participateDateTv);
					
					// Earn reward
					TextView earnRewardTv = new TextView(context);
					earnRewardTv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					earnRewardTv.setId(4);
					earnRewardTv.setSingleLine();
					textLayout.addView(earnRewardTv);
				}
				itemLayout.addView(textLayout);
				
				// Status
				TextView statusTv = new TextView(context);
				// The status label is a fixed 142 by 64 design-pixel box pinned to the bottom of
				// the row, with its text centered.
				LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams((int)(142 * scale), (int)(64 * scale));
				lp3.gravity = Gravity.BOTTOM;
				lp3.leftMargin = (int)(12 * scale);
				lp3.rightMargin = (int)(18 * scale);
				lp3.bottomMargin = (int)(6 * scale);
				statusTv.setLayoutParams(lp3);
				statusTv.setId(5);
				statusTv.setGravity(Gravity.CENTER);
				itemLayout.addView(statusTv);
			}
			rootlayout.addView(itemLayout);
			addView(rootlayout);
		}
	}
	
	/**
	 * Gives the row TwoWayAbsListView layout params, 648 scaled pixels wide and matching the
	 * parent's height, so the row can be placed directly in that list.
	 */
	public static ParticipationItemView MakeItemListView(Context context, ParticipationInfo item, LocalizedMessages textResources)
	{
		ParticipationItemView itemView = new ParticipationItemView(context, item, textResources);
	    double scale = DisplayUtil.getInverseOfScale(context);
	    ViewGroup.LayoutParams l_params = new TwoWayAbsListView.LayoutParams((int)(648*scale), LayoutParams.MATCH_PARENT);
	    itemView.setLayoutParams(l_params);
	    
	    return itemView;
	}
}
