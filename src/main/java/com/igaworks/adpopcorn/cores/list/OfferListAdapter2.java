/*
 * Binds a list of SocialCampaign records to row views built by LandscapeItemView2, styled with
 * theme colors that the constructor resolves once. getView builds a row and its holder the first
 * time and reuses the tagged holder after that. It then fills in the badge, deal tag, title,
 * description, social-type line, reward text and icon. It also tags the parent layout with the row
 * position, so the shared click listener can send message 10001 with that position to the event
 * handler. Each returned view is kept as a weak reference so that recycle() can release the views,
 * the decoded badge bitmaps and the static badge cache.
 */
package com.igaworks.adpopcorn.cores.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.activity.ApOfferWallActivity_NT;
import com.igaworks.adpopcorn.cores.campaign.SocialCampaign;
import com.igaworks.adpopcorn.cores.common.DisplayUtil;
import com.igaworks.adpopcorn.cores.common.ImageLoader;
import com.igaworks.adpopcorn.cores.common.LocalizedMessages;
import com.igaworks.adpopcorn.cores.view.item.SocialCampaignHolder;
import com.igaworks.adpopcorn.design.StylerSettings;
import com.igaworks.util.ViewUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OfferListAdapter2 extends BaseAdapter
{
	/**
	 * May be null, in which case getCount reports 0. setList replaces it without notifying the
	 * list.
	 */
	private List<SocialCampaign> items;
	/**
	 * Holds every badge bitmap this adapter decodes. recycle() empties it.
	 */
	public List<Bitmap> bitmaps = new ArrayList<Bitmap>();

	private LocalizedMessages textResources;
	
	private Context context;
	
	/**
	 * The three colors are kept as "#aarrggbb" or "#rrggbb" strings and parsed at bind time,
	 * either by Color.parseColor or inside an HTML font tag.
	 */
	private String titleColor;
	private String rewardColor;
	private String platformColor;
	private Handler eventHandler;
	
	private GradientDrawable endBadgeBackground;
	
	private GradientDrawable itemStrokeBackground;
	private GradientDrawable layerShadowBackground;
	private Drawable [] layers;
	/**
	 * One LayerDrawable instance is set as the background of every row's parent layout.
	 */
	private LayerDrawable itemBackground;

	/**
	 * Grows by one entry on every getView call, including calls that reuse a view, so the same
	 * view can appear many times. The references are weak so the list does not keep rows alive.
	 */
	private List<WeakReference<View>> viewRefs = new ArrayList<WeakReference<View>>();
	
	/**
	 * Static and keyed by badge code, so every adapter instance shares it. recycle() on any
	 * instance empties it for all of them.
	 */
	private static HashMap<Integer,Bitmap> iconCache = new HashMap<Integer,Bitmap>();
	
	public OfferListAdapter2(Context context, List<SocialCampaign> items, LocalizedMessages textResources, Handler eventHandler) {
		
		this.context = context;
		this.items = items;
		this.textResources = textResources;
		this.eventHandler = eventHandler;

		// %08x writes the whole int with its alpha byte, so 0xff112233 becomes "#ff112233", a form
		// Color.parseColor accepts.
		if(StylerSettings.themeStyle.rewardThemeColor != StylerSettings.themeStyle.DEFAULT_REWARD_THEME)
			rewardColor = String.format("#%08x", StylerSettings.themeStyle.rewardThemeColor);
		else
			rewardColor = "#ffeb4f23";
		
		if(StylerSettings.themeStyle.textThemeColor != StylerSettings.themeStyle.DEFAULT_TEXT_THEME) 
		{			
			titleColor = String.format("#%08x", StylerSettings.themeStyle.textThemeColor);
			platformColor = String.format("#%08x", StylerSettings.themeStyle.textThemeColor);
			// Only a fully opaque color starts with "#ff", because '#' appears once. That prefix
			// becomes "#00", so "#ff112233" turns into "#00112233". Any other alpha is left
			// unchanged.
			if(platformColor.contains("#ff"))
				platformColor = platformColor.replace("#ff", "#00");
		}
		else 
		{
			titleColor = "#ff355b07";
			platformColor = "#355b07";
		}
		final double scale = DisplayUtil.getInverseOfScale(context);
		// The 8 px design radius is scaled and truncated, so a factor of 0.5 gives 4 px.
		final int radius = (int)(8.0d * scale); 
		
		// Both gradient stops are the same color, so the fill is solid. The same holds for the two
		// drawables below.
		endBadgeBackground = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { 0xFF545757, 0xFF545757 });
		endBadgeBackground.setShape(GradientDrawable.RECTANGLE);
		endBadgeBackground.setCornerRadii(new float[]{ radius, radius, radius, radius, radius, radius, radius, radius });
		endBadgeBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		
		itemStrokeBackground = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { Color.WHITE, Color.WHITE });
		itemStrokeBackground.setShape(GradientDrawable.RECTANGLE);
		itemStrokeBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		itemStrokeBackground.setStroke(2, Color.parseColor(StylerSettings.themeStyle.themeColor != StylerSettings.themeStyle.DEFAULT_THEME ? String.format("#%08x", StylerSettings.themeStyle.themeColor) : "#ff7bb833"));   
		
		layerShadowBackground = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { Color.WHITE, Color.WHITE });
		layerShadowBackground.setShape(GradientDrawable.RECTANGLE);
		layerShadowBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		
		// Layer 1 is a plain white fill inset 2 px from the right and bottom. It covers layer 0's
		// 2 px stroke everywhere except those two edges, so the themed stroke shows only along the
		// right and bottom.
		layers = new Drawable[2];
		layers[0] = itemStrokeBackground;
		layers[1] = layerShadowBackground;
		
    	itemBackground = new LayerDrawable(layers);        
    	itemBackground.setLayerInset(0, 0, 0, 0, 0);
    	itemBackground.setLayerInset(1, 0, 0, 2, 2); 
	}
	
	/**
	 * Returns the cached bitmap for the code if there is one. Otherwise it maps code 1 or 2 to a
	 * PNG on the class path and decodes it. Only a non-null result is cached and tracked, so a
	 * failed decode is tried again on the next call.
	 */
	private Bitmap loadBadgeBitmap(int socialBadge) {
		
		String resName = "";
		Bitmap returnBitmap = null;
		
		if(iconCache.containsKey(socialBadge))
		{
			returnBitmap = iconCache.get(socialBadge);
		}
		else
		{
			switch(socialBadge)	{
				case 1:
					resName = "com/igaworks/adpopcorn/res/ic_new.png";
					break;
				case 2:
					resName = "com/igaworks/adpopcorn/res/ic_hot.png";
					break;
			}

			// The PNG is read through the class loader, so it is packaged beside the classes
			// rather than as an Android resource.
			InputStream is = context.getClassLoader().getResourceAsStream(resName);
			returnBitmap = BitmapFactory.decodeStream(is);
			
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if(returnBitmap != null)
			{
				bitmaps.add(returnBitmap);
				iconCache.put(socialBadge, returnBitmap);
			}
		}			
		return returnBitmap;
	}

	/**
	 * textSize is in design pixels and is scaled then truncated, so 32 at a factor of 0.5 becomes
	 * 16 px. A maxWidth of 0 leaves the current maximum width unchanged. The fake-bold flag is
	 * only ever added, so a reused TextView stays bold once it has been set bold.
	 */
	private void styleText(TextView tv, String text, int textSize, int maxWidth, int textColor, Typeface typeface, int style, boolean isSingleLine, TruncateAt ellipsize, boolean isBold) {
		tv.setText(text);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)((double)textSize * DisplayUtil.getInverseOfScale(context)));
		if(maxWidth != 0)
			tv.setMaxWidth(maxWidth);
		tv.setTextColor(textColor);
		if(typeface == null)
			tv.setTypeface(Typeface.DEFAULT, style);
		else 
			tv.setTypeface(typeface, style);
		tv.setSingleLine(isSingleLine);
		tv.setEllipsize(ellipsize);
		if(isBold)
			tv.setPaintFlags(tv.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size(); 
	}
	
	@Override
	public Object getItem(int position)
	{
		return null;
	}
	
	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	/**
	 * The view lookups below assume the row from LandscapeItemView2 carries children with ids 0
	 * through 9.
	 */
	@Override
	public View getView(int position, View cached_view, ViewGroup parent) 
	{
		SocialCampaign item = items.get(position);
		
		double scale = DisplayUtil.getInverseOfScale(context);
		
		String campaignIconUrl = item.getIconImgUrl(); 
		
		String campaignTitle = item.getTitle();
		String campaignDesc = item.getDesc();
		
		String campaignRewardInfo = item.getCampaignRewardInfo();
		int socialBadge = item.getSocialBadge();
		boolean isEnd = item.getLastMinuteDeal();
		int socialTypeCode = item.getSocialTypeCode();
		String socialCommentReward = item.getPlatform();
		
		SocialCampaignHolder holder = null; 
		if(cached_view == null)
		{
			holder = new SocialCampaignHolder();

			cached_view = LandscapeItemView2.MakeItemListView(context);

			holder.parentLayout = (LinearLayout)cached_view.findViewById(0);
			holder.campaignIcon = (ImageView)cached_view.findViewById(1);
			holder.badgeIcon = (ImageView)cached_view.findViewById(2);
			
			holder.contentsLayout = (LinearLayout)cached_view.findViewById(3);
			holder.titleTv = (TextView)cached_view.findViewById(4);
			holder.descTv = (TextView)cached_view.findViewById(5);
			holder.socialTypeTv = (TextView)cached_view.findViewById(6);
			holder.rewardLayout = (LinearLayout)cached_view.findViewById(7);
			holder.endBadgeTv = (TextView)cached_view.findViewById(8);
			holder.rewardTv = (TextView)cached_view.findViewById(9);
			
			holder.cached_view = cached_view;
			holder.position = position;
			
			cached_view.setTag(holder);
		}
		else holder = (SocialCampaignHolder)cached_view.getTag();

		holder.parentLayout.setBackgroundDrawable(itemBackground);
		// The tag is reset on every bind, so a reused row reports its current position to the
		// click listener rather than the position it was built for.
		holder.parentLayout.setTag(position);
		holder.parentLayout.setOnClickListener(itemClickListener);		

		// Layout params are rebuilt on every bind, so a reused row never keeps the previous row's
		// margins. Badge code 0 hides the badge and places the icon with no top margin; any other
		// code shows the badge and moves the icon down 6 scaled pixels.
		if(socialBadge == 0)
		{
			FrameLayout.LayoutParams iconParam = new FrameLayout.LayoutParams(ApOfferWallActivity_NT.LANDSCAPE_ICON_SIZE, ApOfferWallActivity_NT.LANDSCAPE_ICON_SIZE);
		    iconParam.leftMargin = (int)(18 * scale);
		    holder.campaignIcon.setLayoutParams(iconParam);
		    
		    holder.badgeIcon.setVisibility(View.INVISIBLE);
		}
		else
		{
			FrameLayout.LayoutParams iconParam = new FrameLayout.LayoutParams(ApOfferWallActivity_NT.LANDSCAPE_ICON_SIZE, ApOfferWallActivity_NT.LANDSCAPE_ICON_SIZE);
		    iconParam.leftMargin = (int)(18 * scale);
		    iconParam.topMargin = (int)(6 * scale);
		    holder.campaignIcon.setLayoutParams(iconParam);
		    
		    holder.badgeIcon.setVisibility(View.VISIBLE);
		    holder.badgeIcon.setImageBitmap(loadBadgeBitmap(socialBadge));
		}
		
		if(isEnd) {
			holder.endBadgeTv.setVisibility(View.VISIBLE);
			// styleText applies #444848 here, but the next line overrides it with white.
			styleText(holder.endBadgeTv, textResources.lastDeal, 18, 0, Color.parseColor("#444848"), null, Typeface.NORMAL, false, TruncateAt.END, true);
			holder.endBadgeTv.setTextColor(0xFFFFFFFF);
			holder.endBadgeTv.setBackgroundDrawable(endBadgeBackground);
		}
		else
			holder.endBadgeTv.setVisibility(View.GONE);
		
		styleText(holder.titleTv, campaignTitle, 32, 0, Color.parseColor(titleColor), null, Typeface.NORMAL, true, TruncateAt.END, true);
		styleText(holder.descTv, campaignDesc, 24, 0, 0xFF444848, null, Typeface.NORMAL, true, TruncateAt.END, false);
		
		// Code 1 uses the link label and code 2 the coupon label. For any other code the TextView
		// is left alone, so a reused row keeps the previous row's text.
		if(socialTypeCode == 1) {
			styleText(holder.socialTypeTv, "", 24, 0, Color.parseColor(rewardColor), null, Typeface.NORMAL, true, TruncateAt.END, false);
			holder.socialTypeTv.setText(Html.fromHtml(textResources.linkType + " " + "<font color="+ platformColor + ">" + socialCommentReward + "</font>"));
		}
		else if(socialTypeCode == 2) {
			styleText(holder.socialTypeTv, "", 24, 0, Color.parseColor(rewardColor), null, Typeface.NORMAL, true, TruncateAt.END, false);
			holder.socialTypeTv.setText(Html.fromHtml(textResources.couponType + " " + "<font color="+ platformColor + ">" + socialCommentReward + "</font>"));
		}
		styleText(holder.rewardTv, "",24, 0, Color.parseColor(rewardColor), null, Typeface.NORMAL, false, TruncateAt.END, true);
		// The row is styled as multi-line so the label and the reward info appear on two lines.
		holder.rewardTv.setText(textResources.earnedPerInvite + "\n" + campaignRewardInfo);
		
		ImageLoader.download(campaignIconUrl, holder.campaignIcon, false);

		// Appended on every call, even when the view is reused.
		viewRefs.add(new WeakReference<View>(cached_view));

		return cached_view;
	}	
	
	/**
	 * Shared by every row. It reads the Integer position tag set in getView and sends what=10001,
	 * arg1=position, arg2=0.
	 */
	View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer)v.getTag();
			
			// 10001: list item click message
			if(eventHandler != null)
				eventHandler.sendMessage(Message.obtain(eventHandler, 10001, position, 0));
		}
	};
	
	/**
	 * Each weak referent may already be collected, in which case get() returns null. The reference
	 * list is cleared and then set to null. Any exception thrown during cleanup is swallowed.
	 */
	public void recycle() {
		try 
        {
			if(viewRefs != null)
        	{
        		for(WeakReference<View> listView : viewRefs) 
        			ViewUtils.recursiveRecycle(listView.get());
        		
        		viewRefs.clear();
        		viewRefs = null;
        	}        		
        	
        	if(bitmaps != null)
        		bitmaps.clear();
        	
			if(iconCache != null)
				iconCache.clear();
			        	
        } catch(Exception e) {}
	}
	
	/**
	 * The caller must still notify the list that the data changed.
	 */
	public void setList(List<SocialCampaign> list){
		items = list;
	}
}
