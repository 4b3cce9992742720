/*
 * Builds one coupon row: a fixed-size vertical box holding a coupon-number text and a small
 * right-aligned item-name box, with ids 0, 1 and 2 that CouponListAdapter looks up. Sizes are
 * design units times the DisplayUtil factor. The item name gets its text color and size here,
 * while the coupon number is styled entirely by the adapter.
 */
package com.igaworks.adpopcorn.cores.list;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.cores.common.DisplayUtil;
import com.igaworks.adpopcorn.cores.common.LocalizedMessages;
import com.igaworks.adpopcorn.cores.campaign.CouponItem;
import com.igaworks.adpopcorn.jess.ui.TwoWayAbsListView;

public class CouponItemView extends LinearLayout{
	public static final int LAYOUT_COUPON_ITEM = 0;
	public static final int LAYOUT_COUPON_NUMBER = 1;
	public static final int LAYOUT_ITEM_NAME = 2;
	
	public CouponItemView(Context context, CouponItem item, LocalizedMessages strings) {
		super(context);
				
		double scale = DisplayUtil.getInverseOfScale(context);
		
		/*
		 *  LinearLayout{
		 *  	TextView // coupon number
		 *  	TextView // item name
		 *  }
		 * 
		 */
		LinearLayout couponItem = new LinearLayout(context);
		// The row box is 720 x 124 units; with a factor of 0.5 that is 360 x 62 px.
		LayoutParams ll_params = new LayoutParams((int)(720 * scale), (int)(124 * scale));
		couponItem.setGravity(Gravity.CENTER_VERTICAL);
		couponItem.setOrientation(LinearLayout.VERTICAL);
		couponItem.setLayoutParams(ll_params);
		couponItem.setId(LAYOUT_COUPON_ITEM);
		
		TextView coupon_number = new TextView(context);
		// The number text spans the full 720-unit row width, indented 18 units from the left.
		ll_params = new LayoutParams((int)(720 * scale), LayoutParams.WRAP_CONTENT);
		ll_params.leftMargin = (int)(18 * scale);	
		coupon_number.setLayoutParams(ll_params);
		coupon_number.setId(LAYOUT_COUPON_NUMBER);
		
		TextView item_name = new TextView(context);
		ll_params = new LayoutParams((int)(142 * scale), (int)(64 * scale));
		// Right gravity and an 18-unit right margin place the fixed 142 x 64 unit name box at the
		// right end of the vertical box.
		ll_params.gravity = Gravity.RIGHT;
		ll_params.rightMargin = (int)(18 * scale);	
		item_name.setLayoutParams(ll_params);
		item_name.setTextColor(Color.parseColor("#ea3a08"));
		item_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26f * scale));
		item_name.setGravity(Gravity.CENTER);
		item_name.setId(LAYOUT_ITEM_NAME);
		
		couponItem.addView(coupon_number);
		couponItem.addView(item_name);
		
		
		this.addView(couponItem);

	}
	
	/**
	 * Gives the row TwoWayAbsListView layout params 720 units wide, the params type that list
	 * class uses for its children. It recomputes the same factor the constructor uses.
	 */
	public static CouponItemView MakeItemListView( Context context, CouponItem item, LocalizedMessages strings ){
		
	    CouponItemView view = new CouponItemView(context, item, strings);
	    double scale = DisplayUtil.getInverseOfScale(context);
	    view.setLayoutParams(new TwoWayAbsListView.LayoutParams((int)( 720 * scale ), LayoutParams.FILL_PARENT ));
	    
	    return view;
	}
}
