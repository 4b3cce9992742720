/*
 * Builds one coupon list row in code: a white vertical container holding a horizontal content row
 * and two 2 px dividers, the first in the theme color and the second white. The content row places
 * a weighted text view with id 0 beside a fixed-size centered text view with id 1.
 * CouponItemAdapter finds both by those ids and fills their text and styles. Sizes are design
 * values multiplied by the display-derived scale.
 */
package com.igaworks.adpopcorn.cores.list;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.cores.common.DisplayUtil;
import com.igaworks.adpopcorn.cores.common.LocalizedMessages;
import com.igaworks.adpopcorn.cores.campaign.CouponItem;
import com.igaworks.adpopcorn.design.StylerSettings;

public class CouponItemView2 extends LinearLayout {
	
	public CouponItemView2(Context context, CouponItem aItem, LocalizedMessages labels) {
		super(context);
		double scale = DisplayUtil.getInverseOfScale(context);
		
		LinearLayout linearLayout = new LinearLayout(context);
		// Container height is (int)(102*scale); with scale 1 it is 102 px.
		LinearLayout.LayoutParams lParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)(102*scale));
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		linearLayout.setLayoutParams(lParms);

		LinearLayout topLayout = new LinearLayout(context);		
		LinearLayout.LayoutParams topLayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,(int)(100*scale));
		topLayout.setGravity(Gravity.CENTER_VERTICAL);
		topLayout.setOrientation(LinearLayout.HORIZONTAL);
		topLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		topLayout.setLayoutParams(topLayoutParams);
		// Scaled padding of 26 on the left and right keeps the text off the row edges; there is no
		// top or bottom padding.
		topLayout.setPadding((int)(26*scale), 0, (int)(26*scale), 0);
		
	
		TextView contentsTextView = new TextView(context);
		// Zero width with weight 1 makes this view take whatever width the fixed reward view
		// beside it leaves.
		LinearLayout.LayoutParams contentsTvParams=new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.FILL_PARENT,1);		
		contentsTextView.setLayoutParams(contentsTvParams);
		contentsTextView.setGravity(Gravity.CENTER_VERTICAL);
		// Id 0 must stay in step with the adapter's findViewById(0) lookup, and id 1 below with
		// findViewById(1).
		contentsTextView.setId(0);
		
		TextView rewardTextView = new TextView(context);
		// Fixed at 142 by 64 design units. The color and size set here are replaced by
		// CouponItemAdapter on each bind.
		LinearLayout.LayoutParams rewardTvParams=new LinearLayout.LayoutParams((int)(142*scale),(int)(64*scale));
		rewardTextView.setLayoutParams(rewardTvParams);
		rewardTextView.setTextColor(Color.parseColor("#ea3a08"));
		rewardTextView.setTextSize(0, (int)(26*scale));
		rewardTextView.setGravity(Gravity.CENTER);
		rewardTextView.setId(1);
		
		topLayout.addView(contentsTextView);
		topLayout.addView(rewardTextView);
		linearLayout.addView(topLayout);
	
		ImageView topDivider = new ImageView(context);
		topDivider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,2));
		// A theme color equal to its default constant falls back to the fixed hex; any other value
		// is formatted as 8-digit ARGB hex.
		topDivider.setBackgroundColor(Color.parseColor((StylerSettings.themeStyle.themeColor != StylerSettings.themeStyle.DEFAULT_THEME ? String.format("#%08x", StylerSettings.themeStyle.themeColor) : "#ff7bb833")));
		linearLayout.addView(topDivider);
		
		ImageView bottomDivider = new ImageView(context);
		bottomDivider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,2));
		bottomDivider.setBackgroundColor(Color.parseColor("#ffffff"));
		linearLayout.addView(bottomDivider);
		
		this.addView(linearLayout);
	}
	/**
	 * Wraps the view in AbsListView.LayoutParams, the type a list view expects for its child rows.
	 */
	public static final CouponItemView2 MakeItemListView(Context context, CouponItem aItem, LocalizedMessages labels)
    {
        CouponItemView2 view = new CouponItemView2(context, aItem, labels);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT));
        return view;
    }
	
	

}
