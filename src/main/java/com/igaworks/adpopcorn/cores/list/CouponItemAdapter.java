/*
 * Renders a list of CouponItem objects as rows built by CouponItemView2, each with a coupon number
 * line and a reward name line. The constructor resolves theme colors once from StylerSettings,
 * falling back to fixed hex colors. It also builds one outlined background drawable that every row
 * shares. getView creates a row only when no recycled view is offered and caches the two text
 * views in a CouponItemHolder tag. It then restyles and refills them on every call.
 */
package com.igaworks.adpopcorn.cores.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import com.igaworks.adpopcorn.cores.common.DisplayUtil;
import com.igaworks.adpopcorn.cores.common.LocalizedMessages;
import com.igaworks.adpopcorn.cores.campaign.CouponItem;
import com.igaworks.adpopcorn.cores.view.item.CouponItemHolder;
import com.igaworks.adpopcorn.design.StylerSettings;

public class CouponItemAdapter extends BaseAdapter{

	private Context context;
	private List<CouponItem> items;
	
	private double scale;
	private String couponCode;
	private String itemName;
	private LocalizedMessages labels;
	private HashMap<Integer, Bitmap> bitmapCache = new HashMap<Integer, Bitmap>();
	
	private String rewardColorHex;
	private String textColorHex;
	private GradientDrawable itemBackground;
	
	public CouponItemAdapter(Context context, List<CouponItem> items, LocalizedMessages labels){
		this.context = context;
		this.items = items;
		this.labels = labels;

		// Multiplier applied to every design size in getView; for example, a scale of 1.5 turns 32
		// into 48 px.
		this.scale = DisplayUtil.getInverseOfScale(context);
		// A theme color equal to its default constant counts as unset, so the fixed hex is used.
		// Otherwise the int is formatted as 8-digit ARGB hex for Color.parseColor, e.g. 0xff112233
		// becomes "#ff112233".
		if(StylerSettings.themeStyle.textThemeColor != StylerSettings.themeStyle.DEFAULT_TEXT_THEME)
			this.textColorHex = String.format("#%08x", StylerSettings.themeStyle.textThemeColor);
		else
			this.textColorHex = "#ff355b07";
		
		if(StylerSettings.themeStyle.rewardThemeColor != StylerSettings.themeStyle.DEFAULT_REWARD_THEME)
			this.rewardColorHex = String.format("#%08x", StylerSettings.themeStyle.rewardThemeColor);
		else
			this.rewardColorHex = "#ffeb4f23";

		// Solid white rounded rectangle, since both gradient stops are white, with a 2 px stroke
		// in the reward color. This one instance is set on every row's name view.
		itemBackground = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{0xffffffff, 0xffffffff});
		itemBackground.setShape(GradientDrawable.RECTANGLE);
		itemBackground.setCornerRadius(5);
		itemBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		itemBackground.setStroke(2, Color.parseColor(rewardColorHex));
	}
	
	/**
	 * Only swaps the list reference; rows change once the list view asks this adapter for its
	 * count and views again.
	 */
	public void setList(List<CouponItem> I) {
		this.items = I;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount() {
		// A null list reports zero rows, so getView is never asked for a position.
		return items == null ? 0 : items.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	public Object getItem(int position) {
		return null;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId(int position) {
		return 0;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup arg2) {

		CouponItemHolder holder;
		CouponItem aItem = items.get(position);
		
		// These fields are overwritten on each call, so they only hold the values of the row
		// currently being bound.
		couponCode = aItem.getCouponCode();
		itemName = aItem.getItemName();
		
		if (convertView == null){
			holder = new CouponItemHolder();
			// Ids 0 and 1 are the ones CouponItemView2 assigns to its number and reward text
			// views.
			convertView = CouponItemView2.MakeItemListView(context, aItem, labels);
			holder.couponNumberView = (TextView)convertView.findViewById(0);
			holder.itemNameView = (TextView)convertView.findViewById(1);
			holder.cached_view = convertView;
			holder.position = position;
			convertView.setTag(holder);
		}else{
			holder = (CouponItemHolder)convertView.getTag();
		}
		
		//쿠폰번호 및 이름
		holder.couponNumberView.setTextSize(0, (int)(32*scale));
		holder.couponNumberView.setTextColor(Color.parseColor(textColorHex));
		holder.couponNumberView.setPaintFlags(holder.couponNumberView.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
		// The localized prefix is joined directly to the code, with no separator added here.
		holder.couponNumberView.setText(labels.couponNumber+couponCode);
		
		//리워드 이름
		holder.itemNameView.setTextSize(0, (int)(24*scale));
		holder.itemNameView.setTextColor(Color.parseColor(rewardColorHex));
		holder.itemNameView.setPaintFlags(holder.couponNumberView.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
		holder.itemNameView.setText(itemName);
		holder.itemNameView.setBackgroundDrawable(itemBackground);
		
		
		return convertView;
	}

}
