/*
 * Builds one campaign list row in code as a FrameLayout. Inside is a vertical column with the
 * content row and two 2 px dividers, and on top of it a dim overlay that starts hidden. The
 * content row holds a 128-unit square icon, a weighted column with a title and a condition line,
 * and a fixed-width reward column with a centered badge. Ids 0 to 7 are set so RewardItemAdapter
 * can find these views with findViewById; the row itself carries no data. Sizes are design units
 * multiplied by the display-derived scale.
 */
package com.igaworks.adpopcorn.cores.list;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.cores.common.DisplayUtil;
import com.igaworks.adpopcorn.design.StylerSettings;

public class RewardItemView extends FrameLayout{
	private Context context;
	private double scale;
	public RewardItemView(Context context) {
		super(context);
		this.context = context;
		// Inverse scale multiplies every design size below; with scale 1.5, a height of 160
		// becomes 240 px.
		this.scale = DisplayUtil.getInverseOfScale(this.context);
		
		FrameLayout root = new FrameLayout(this.context);
		// Root and column share the 160-unit height, so the dim overlay, which reuses the column's
		// params, covers the same area.
		root.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, (int)(160*this.scale)));
		
		LinearLayout linearLayout = new LinearLayout(this.context);
		LinearLayout.LayoutParams lParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)(160*this.scale));
		linearLayout.setLayoutParams(lParms);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		// Content row of 158 units, padded 26 units left and right, with its children centered
		// vertically.
		LinearLayout topLayout = new LinearLayout(this.context);		
		LinearLayout.LayoutParams topLayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,(int)(158*this.scale));
		topLayout.setLayoutParams(topLayoutParams);
		topLayout.setOrientation(LinearLayout.HORIZONTAL);
		topLayout.setGravity(Gravity.CENTER_VERTICAL);
		// The adapter casts id 0 to LinearLayout, so this view's type must stay in step with that
		// cast; the same holds for ids 1 to 7.
		topLayout.setId(0);
		topLayout.setPadding((int)(26*this.scale), 0, (int)(26*this.scale), 0);
		
	
		ImageView campaignIcon=new ImageView(this.context);
		LinearLayout.LayoutParams campaignIconParams=new LinearLayout.LayoutParams((int)(128*this.scale),(int)(128*this.scale));
		// 12-unit gap between the icon and the text column.
		campaignIconParams.rightMargin=(int)(12*this.scale);
		
		campaignIcon.setLayoutParams(campaignIconParams);
		
		campaignIcon.setId(1);
		
		topLayout.addView(campaignIcon);
		
		LinearLayout contentsLayout=new LinearLayout(this.context);
		// Zero width with weight 1.0 gives the text column whatever width is left after the icon
		// and the 142-unit reward column.
		LinearLayout.LayoutParams contentLayoutParams=new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
		contentsLayout.setLayoutParams(contentLayoutParams);
		contentsLayout.setOrientation(LinearLayout.VERTICAL);
		contentsLayout.setGravity(Gravity.CENTER_VERTICAL);
		contentsLayout.setId(2);
		
		
		TextView titleTv = new TextView(this.context);
		LinearLayout.LayoutParams titleTvParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		titleTvParams.bottomMargin=(int)(8*this.scale);
		titleTv.setLayoutParams(titleTvParams);
		titleTv.setId(3);
		// Single line with glyphs scaled to 90 percent width fits more of the title; the adapter
		// adds an ellipsis at the end.
		titleTv.setSingleLine();
		titleTv.setTextScaleX(0.9f);
		contentsLayout.addView(titleTv);
		
		TextView conditionTv = new TextView(this.context);
		conditionTv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		conditionTv.setId(4);
		conditionTv.setTextScaleX(0.9f);
		conditionTv.setSingleLine();
		contentsLayout.addView(conditionTv);		
		
		topLayout.addView(contentsLayout);
		
		LinearLayout rewardLayout=new LinearLayout(this.context);
		// The reward column is fixed at 142 units wide and wraps its height; the badge inside is
		// 142 by 64 units.
		LinearLayout.LayoutParams rewardLayoutParams=new LinearLayout.LayoutParams((int)(142*this.scale),LinearLayout.LayoutParams.WRAP_CONTENT);
		rewardLayoutParams.leftMargin=(int)(12*this.scale);
		rewardLayout.setLayoutParams(rewardLayoutParams);
		rewardLayout.setOrientation(LinearLayout.VERTICAL);
		rewardLayout.setGravity(Gravity.CENTER_VERTICAL);
		rewardLayout.setId(5);
		
		TextView rewardTv= new TextView(this.context);
		rewardTv.setLayoutParams(new LinearLayout.LayoutParams((int)(142*this.scale),(int)(64*this.scale)));
		rewardTv.setId(6);
		rewardTv.setGravity(Gravity.CENTER);
		rewardLayout.addView(rewardTv);

		
		
		topLayout.addView(rewardLayout);
		
		linearLayout.addView(topLayout);
		
		ImageView topDivider = new ImageView(this.context);
		topDivider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,2));
		// The divider uses the theme color unless that equals its default constant, in which case
		// the fixed fallback hex is used.
		topDivider.setBackgroundColor(Color.parseColor((StylerSettings.themeStyle.themeColor != StylerSettings.themeStyle.DEFAULT_THEME ? String.format("#%08x", StylerSettings.themeStyle.themeColor) : "#ff7bb833")));
		
		ImageView bottomDivider = new ImageView(this.context);
		bottomDivider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,2));
		bottomDivider.setBackgroundColor(Color.parseColor("#ffffff"));
		
		linearLayout.addView(topDivider);
		linearLayout.addView(bottomDivider);
		
		root.addView(linearLayout);
		
		// Added after the column, so the FrameLayout draws it on top. It stays GONE until the
		// adapter finds the campaign completed and gives it a translucent color.
		LinearLayout dimLayout = new LinearLayout(this.context);
		dimLayout.setLayoutParams(lParms);
		dimLayout.setId(7);
		dimLayout.setVisibility(View.GONE);

		root.addView(dimLayout);
		addView(root);

	}
	
	/**
	 * Factory that sets AbsListView.LayoutParams, the type a list view expects for its rows.
	 */
	public static final RewardItemView MakeItemListView(Context context)
    {
        RewardItemView view = new RewardItemView(context);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT));
        return view;
    }
}
