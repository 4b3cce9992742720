/*
 * Builds one fixed-structure row for a list of participation records: three stacked single-line
 * text slots beside a status box, followed by two thin divider lines. Every size except the
 * divider thickness is a design unit multiplied by the factor from DisplayUtil and truncated to
 * int. The view sets no text on its slots. It only assigns the numeric ids that an adapter later
 * passes to findViewById, so the id constants and the setId calls below must stay in step.
 */
package com.igaworks.adpopcorn.cores.list;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.cores.common.DisplayUtil;
import com.igaworks.adpopcorn.cores.common.LocalizedMessages;
import com.igaworks.adpopcorn.cores.campaign.ParticipationInfo;
import com.igaworks.adpopcorn.design.StylerSettings;

public class CampaignItemView extends LinearLayout {
	
	/**
	 * Lookup ids for the slots. Each equals the literal passed to setId below. Id 1, the text
	 * column, has no constant.
	 */
	public static final int LAYOUT_MAIN_ROOT = 0;
	public static final int LAYOUT_CAMPAIGN_TITLE = 2;
	public static final int LAYOUT_PARTICIPATE_DATE = 3;
	public static final int LAYOUT_EARN_REWARD = 4;
	public static final int LAYOUT_REWARD_STATUS = 5;
	
	/**
	 * Factor applied to every design-unit size. For example, a factor of 1.5 turns the 160-unit
	 * row height into 240 px.
	 */
	private double scale;
	
	
	public CampaignItemView(Context context, ParticipationInfo item, LocalizedMessages strings) {
		super(context);
	
		scale = DisplayUtil.getInverseOfScale(context);        
		
		LinearLayout mainLayout = new LinearLayout(context);
		// The outer column is 2 units taller than the 158-unit item row. The two dividers added
		// later are 2 raw pixels each and are not scaled.
		LayoutParams ll_params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(160 * scale));
		mainLayout.setLayoutParams(ll_params);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
	
		LinearLayout itemLayout = new LinearLayout(context);
		ll_params = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(158 * scale));
		itemLayout.setLayoutParams(ll_params);
		itemLayout.setOrientation(LinearLayout.HORIZONTAL);
		itemLayout.setGravity(Gravity.CENTER_VERTICAL);
		itemLayout.setId(LAYOUT_MAIN_ROOT);
		itemLayout.setPadding((int)(26 * scale), 0, (int)(26 * scale), 0);
			
		LinearLayout leftLayout = new LinearLayout(context);
		// Zero width with weight 1 lets the text column take all the width left after the fixed
		// 142-unit status box and its 12-unit margin.
		ll_params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
		leftLayout.setLayoutParams(ll_params);
		leftLayout.setOrientation(LinearLayout.VERTICAL);
		leftLayout.setGravity(Gravity.CENTER_VERTICAL);
		leftLayout.setId(1);
		
		// The three single-line slots get ids 2, 3 and 4. The adapter reads them as title,
		// participation date and reward.
		TextView tv1 = new TextView(context);
		ll_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		ll_params.bottomMargin = (int)(6 * scale);
		tv1.setLayoutParams(ll_params);
		tv1.setId(2);
		tv1.setSingleLine();
		leftLayout.addView(tv1);
		
		TextView tv2 = new TextView(context);
		ll_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		ll_params.bottomMargin = (int)(6 * scale);
		tv2.setLayoutParams(ll_params);
		tv2.setId(3);
		tv2.setSingleLine();
		leftLayout.addView(tv2);
		
		TextView tv3 = new TextView(context);
		ll_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tv3.setLayoutParams(ll_params);
		tv3.setId(4);
		tv3.setSingleLine();
		leftLayout.addView(tv3);
		
		itemLayout.addView(leftLayout);
		
		TextView tv_status = new TextView(context);
		// The status box is a fixed 142 x 64 units with centered text, so long status strings do
		// not resize the row.
		ll_params = new LayoutParams((int)(142 * scale), (int)(64 * scale));
		ll_params.leftMargin = (int)(12 * scale);
		tv_status.setLayoutParams(ll_params);
		tv_status.setId(5);
		tv_status.setGravity(Gravity.CENTER);
		tv_status.setPadding(0, 0, 0, 0);
		itemLayout.addView(tv_status);
		
		mainLayout.addView(itemLayout);
		
		ImageView v = new ImageView(context);
		ll_params = new LayoutParams(LayoutParams.MATCH_PARENT, 2);
		v.setLayoutParams(ll_params);
		int topLineColor ;
		
		// A theme color other than the default replaces the fixed fallback color of the first
		// divider. The second divider is always white.
		if(StylerSettings.themeStyle.themeColor != StylerSettings.themeStyle.DEFAULT_THEME){
			topLineColor = StylerSettings.themeStyle.themeColor;
		}else{
			topLineColor = Color.parseColor("#ff7bb833");
		}
		
		v.setBackgroundColor(topLineColor);
		
		ImageView v2 = new ImageView(context);
		ll_params = new LayoutParams(LayoutParams.MATCH_PARENT, 2);
		v2.setLayoutParams(ll_params);
		
		v2.setBackgroundColor(Color.parseColor("#ffffff"));
		
		mainLayout.addView(v);
		mainLayout.addView(v2);
		
		addView(mainLayout); 
	}
	
	/**
	 * Wraps the constructor and gives the row AbsListView layout params filling the parent in both
	 * dimensions, the params type a list view uses for its children.
	 */
	public static CampaignItemView MakeItemListView( Context context, ParticipationInfo item, LocalizedMessages strings ){
		
	    CampaignItemView view = new CampaignItemView(context, item, strings);
	    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT));
	    
	    return view;
	}

}
