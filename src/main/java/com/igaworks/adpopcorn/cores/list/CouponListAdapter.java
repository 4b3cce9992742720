/*
 * Binds coupon records to rows built by CouponItemView, recycling each row through a holder kept
 * as its tag. The constructor computes the scale factor and two theme-dependent hex colors, then
 * builds backgrounds from them. getView styles and fills the coupon-number and item-name slots on
 * every bind. The drawables are created once and set on every row, so one instance backs many
 * views.
 */
package com.igaworks.adpopcorn.cores.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.cores.common.DisplayUtil;
import com.igaworks.adpopcorn.cores.common.LocalizedMessages;
import com.igaworks.adpopcorn.cores.campaign.CouponItem;
import com.igaworks.adpopcorn.cores.view.item.CouponItemHolder;
import com.igaworks.adpopcorn.design.StylerSettings;

import java.util.HashMap;
import java.util.List;

public class CouponListAdapter extends BaseAdapter {
	private Context context;
	private List<CouponItem> coupons;
	private double scale;

	/**
	 * Overwritten at the start of each getView, so these hold only the most recently bound coupon.
	 */
	private String couponCode;
	private String itemName;

	/**
	 * Row background: a theme-colored stroked rectangle under a white fill, inset so that only the
	 * right and bottom edges show the stroke.
	 */
	private LayerDrawable layeredBackground;
	/**
	 * Item-name box border, stroked in rewardColorHex.
	 */
	private GradientDrawable grayBorder;
	private GradientDrawable greenBorder;
	private GradientDrawable whiteFill;

	private String textColorHex;
	private String rewardColorHex;
	
	private HashMap<Integer, Bitmap> bitmapCache = new HashMap<Integer, Bitmap>();
	private LocalizedMessages strings;

	public CouponListAdapter(Context context, List<CouponItem> coupons, LocalizedMessages strings) {
		this.context = context;
		this.coupons = coupons;
		this.strings = strings;
		
		// The same factor the item view uses, applied here to text sizes.
		scale =  DisplayUtil.getInverseOfScale(context);
		
		if(StylerSettings.themeStyle.textThemeColor != StylerSettings.themeStyle.DEFAULT_TEXT_THEME){
			textColorHex = String.format("#%08x", StylerSettings.themeStyle.textThemeColor);
		}else{
			textColorHex = "#ff355b07";
		}
		
		if(StylerSettings.themeStyle.rewardThemeColor != StylerSettings.themeStyle.DEFAULT_REWARD_THEME){
			rewardColorHex = String.format("#%08x", StylerSettings.themeStyle.rewardThemeColor);
		}else{
			rewardColorHex = "#ffeb4f23";
		}

		// Must follow the two color assignments, because the item-name border parses
		// rewardColorHex.
		maketableEffectdrawables();
	}

	private void maketableEffectdrawables() {

		grayBorder = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { Color.WHITE, Color.WHITE });
		grayBorder.setShape(GradientDrawable.RECTANGLE);
		grayBorder.setCornerRadius(5f);
		grayBorder.setGradientType(GradientDrawable.RECTANGLE);
		grayBorder.setStroke(2, Color.parseColor(rewardColorHex));

		greenBorder = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { Color.WHITE, Color.WHITE });
		greenBorder.setShape(GradientDrawable.RECTANGLE);
		greenBorder.setGradientType(GradientDrawable.RECTANGLE);
		int border_color;
		
		// A theme color other than the default replaces the fallback stroke color for the row
		// edge.
		if(StylerSettings.themeStyle.themeColor != StylerSettings.themeStyle.DEFAULT_THEME){
			border_color = StylerSettings.themeStyle.themeColor;
		}else{
			border_color = Color.parseColor("#ff7bb833");
		}
		greenBorder.setStroke(2, border_color);

		whiteFill = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { Color.WHITE, Color.WHITE });
		whiteFill.setShape(GradientDrawable.RECTANGLE);
		whiteFill.setGradientType(GradientDrawable.RECTANGLE);

		Drawable[] layers = new Drawable[2];
		layers[0] = greenBorder;
		layers[1] = whiteFill;

		layeredBackground = new LayerDrawable(layers);
		layeredBackground.setLayerInset(0, 0, 0, 0, 0);
		// Inset arguments are left, top, right, bottom. The white layer stops 2 px short of the
		// right and bottom edges, leaving a 2 px strip of the stroked layer visible there. The
		// stroke along the top and left stays covered.
		layeredBackground.setLayerInset(1, 0, 0, 2, 2);
	}

	@Override
	public int getCount() {
		// A null coupon list reports zero rows, so getView is never asked for a position.
		return coupons == null ? 0 : coupons.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Creates a row on first use and caches its three slot views. A recycled row takes the holder
	 * from its tag, and all text, sizes, colors and backgrounds are reapplied, replacing those the
	 * previous coupon set.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CouponItem item = coupons.get(position);
		couponCode = item.getCouponCode();
		itemName = item.getItemName();
		CouponItemHolder holder;

		if (convertView == null) {
			holder = new CouponItemHolder();

			convertView = CouponItemView.MakeItemListView(this.context, item, strings);
			holder.couponItem = (LinearLayout) convertView.findViewById(CouponItemView.LAYOUT_COUPON_ITEM);
			holder.couponNumberView = (TextView) convertView.findViewById(CouponItemView.LAYOUT_COUPON_NUMBER);
			holder.itemNameView = (TextView) convertView.findViewById(CouponItemView.LAYOUT_ITEM_NAME);
			holder.cached_view = convertView;
			holder.position = position;
			convertView.setTag(holder);

		} else {
			holder = (CouponItemHolder) convertView.getTag();
		}
		holder.couponItem.setBackgroundDrawable(layeredBackground);
		
		// The coupon number is 32 units in the theme text color; for example, 32 px at a factor of
		// 1.0 after the int cast.
		holder.couponNumberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(32f*scale));
		holder.couponNumberView.setTextColor(Color.parseColor(textColorHex));
		holder.couponNumberView.setPaintFlags(holder.couponNumberView.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
		// The label from strings is prepended directly with no separator, so any spacing must come
		// from that string.
		holder.couponNumberView.setText(strings.couponNumber + couponCode);
		
		holder.itemNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24f*scale));
		holder.itemNameView.setTextColor(Color.parseColor(rewardColorHex));
		holder.itemNameView.setPaintFlags(holder.couponNumberView.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
		holder.itemNameView.setText(itemName);
		
		holder.itemNameView.setBackgroundDrawable(grayBorder);
		
		return convertView;
	}

	/**
	 * Replaces the reference only. Call notifyDataSetChanged afterwards to redraw.
	 */
	public void setList(List<CouponItem> coupons) {
		this.coupons = coupons;
	}

}
