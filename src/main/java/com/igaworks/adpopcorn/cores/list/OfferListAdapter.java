/*
 * Feeds a list of SocialCampaign items into rows built by PortraitItemView. The constructor turns
 * StylerSettings theme colours into colour strings and prepares shared drawables. getView then
 * reuses or builds a row, reaches its children through a SocialCampaignHolder filled by ids 0 to
 * 9, and rewrites every field from the campaign at that position. Badge images are decoded once
 * from class-path resources and kept in a static cache shared by all instances. Each returned row
 * is tracked by a weak reference so recycle can release rows and bitmaps.
 */
package com.igaworks.adpopcorn.cores.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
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

import com.igaworks.adpopcorn.cores.common.ImageLoader;
import com.igaworks.adpopcorn.cores.common.LocalizedMessages;
import com.igaworks.adpopcorn.cores.common.DisplayUtil;
import com.igaworks.adpopcorn.cores.view.item.SocialCampaignHolder;
import com.igaworks.adpopcorn.cores.campaign.SocialCampaign;
import com.igaworks.adpopcorn.design.StylerSettings;
import com.igaworks.util.ViewUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class OfferListAdapter extends BaseAdapter{
	private Context context;
	private List<SocialCampaign> campaigns;
	private LocalizedMessages texts;
	/**
	 * Holds each badge bitmap this adapter decoded on a cache miss; recycle empties it.
	 */
	public List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	/**
	 * Because this map is static, a badge decoded by one adapter is reused by every other adapter,
	 * and recycle on any adapter empties it for all of them.
	 */
	private static HashMap<Integer,Bitmap> bitmapCache = new HashMap<Integer,Bitmap>();
	
	private GradientDrawable rewardStrokeDrawable;
	private GradientDrawable linkStrokeDrawable;
	private GradientDrawable endBadgeDrawable;
	
	private String rewardColor = null;
	private String textColor = null;
	private String platformColor = null;
	
	/**
	 * Gets one entry per getView call, so a reused row can appear here several times.
	 */
	private List<WeakReference<View>> weakViews = new ArrayList<WeakReference<View>>();
	
	@SuppressWarnings("deprecation")
	public OfferListAdapter(Context _context, int bufferRate, int pageSize,List<SocialCampaign> _campaigns,LocalizedMessages texts){
		this.context = _context;
		this.campaigns = _campaigns;
		this.texts = texts;
		
		// A non-default theme colour becomes "#" plus its hex digits, padded to eight digits so a
		// colour whose alpha byte is small keeps its leading zeros.
		if(StylerSettings.themeStyle.rewardThemeColor != StylerSettings.themeStyle.DEFAULT_REWARD_THEME){
			this.rewardColor = String.format("#%08x", StylerSettings.themeStyle.rewardThemeColor);
		}else{
			this.rewardColor = "#ffeb4f23";//orange
		}
		if(StylerSettings.themeStyle.textThemeColor != StylerSettings.themeStyle.DEFAULT_TEXT_THEME){
			this.textColor = String.format("#%08x", StylerSettings.themeStyle.textThemeColor);
			this.platformColor = String.format("#%08x", StylerSettings.themeStyle.textThemeColor);
			
			// The only "#" is the first character, so this matches only an alpha byte of ff. For
			// example, 0xff123456 gives "#ff123456", which becomes "#00123456" for the HTML font
			// tag in getView, while textColor keeps the original.
			if(this.platformColor.contains("#ff")){
				this.platformColor = this.platformColor.replace("#ff", "#00");
			}
		}else{
			this.textColor = "#ff355b07";//dark green
			// The default platform colour has six hex digits and no alpha byte.
			this.platformColor = "#355b07";//dark green
		}
		
		// Both stroke drawables fill with -0x1, which as an ARGB int is opaque white, and draw a 2
		// px border with 5 px corners, both in raw pixels.
		this.rewardStrokeDrawable = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { -0x1, -0x1 });
		this.rewardStrokeDrawable.setShape(GradientDrawable.RECTANGLE);
		this.rewardStrokeDrawable.setCornerRadius(5);
		this.rewardStrokeDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		this.rewardStrokeDrawable.setStroke(2, Color.parseColor(this.rewardColor));
		
		this.linkStrokeDrawable = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { -0x1, -0x1 });
		this.linkStrokeDrawable.setShape(GradientDrawable.RECTANGLE);
		this.linkStrokeDrawable.setCornerRadius(5);
		this.linkStrokeDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		this.linkStrokeDrawable.setStroke(2, Color.parseColor("#007aff"));
		
		// The corner radius is 8 design units, scaled. The eight-value array sets the x and y
		// radius of each of the four corners.
		int rectRadius = (int) (8*DisplayUtil.getInverseOfScale(context));
		int themeColor = -11249833;
		
		this.endBadgeDrawable = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] { themeColor,themeColor });
		this.endBadgeDrawable.setShape(GradientDrawable.RECTANGLE);
		this.endBadgeDrawable.setCornerRadii(new float[] { rectRadius, rectRadius, rectRadius, rectRadius,
				rectRadius, rectRadius, rectRadius, rectRadius });
		this.endBadgeDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
	}
	
	/**
	 * Returns the bitmap for a badge code, from the static cache when present. Codes 1 and 2 name
	 * bundled PNG resources, read through the context's class loader. A failed decode returns null
	 * and is not cached, so the next call tries again. A successful decode goes into both the
	 * instance list and the static cache.
	 */
	private Bitmap loadBadgeBitmap(int badge) {
		Bitmap result = null;
		
		if(bitmapCache.containsKey(badge)){
			result = bitmapCache.get(badge);
		} else{
		
			String badgebitmapName = "";
			
			switch (badge) {
			case 0:
				break;
			case 1:
				badgebitmapName = "com/igaworks/adpopcorn/res/ic_new.png";
				break;
			case 2:
				badgebitmapName = "com/igaworks/adpopcorn/res/ic_hot.png";
				break;
			}
			
			InputStream is = context.getClassLoader().getResourceAsStream(badgebitmapName);
			result = BitmapFactory.decodeStream(is);
			
			// The stream is closed once decoding is done; a failure to close is only printed.
			if (is != null) {
				
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if (result != null) {
				bitmaps.add(result);
				bitmapCache.put(badge, result);
			}
		}
		
		return result;
	}
	
	/**
	 * Applies text and style in one call. fontSize is a design size multiplied by the inverse
	 * scale and set in raw pixels, so 32 with a factor of 0.75 gives 24 px. A maxWidth of 0 leaves
	 * the view's current maximum width unchanged, and a null typeface falls back to
	 * Typeface.DEFAULT with the given style.
	 */
	private void applyText(TextView tv,String text,int fontSize,int maxWidth,int textColor,Typeface textFace,int textStyle, boolean singleLine,TruncateAt ellipsize,boolean underLine){
		tv.setText(text);
		double inverseScale = DisplayUtil.getInverseOfScale(context);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(fontSize*inverseScale));
		
		if(maxWidth != 0)
			tv.setMaxWidth(maxWidth);
		
		tv.setTextColor(textColor);
		
		if(textFace == null)
			tv.setTypeface(Typeface.DEFAULT, textStyle);
		else
			tv.setTypeface(textFace, textStyle);
		
		tv.setSingleLine(singleLine);
		tv.setEllipsize(ellipsize);
		
		if(underLine){
			tv.setPaintFlags(tv.getPaintFlags()|Paint.FAKE_BOLD_TEXT_FLAG);
		}
	}
	
	@Override
	public int getCount(){
		// A null list counts as empty, so the list shows no rows.
		return (this.campaigns == null? 0 : this.campaigns.size());
	}

	@Override
	public Object getItem(int position){
		return null;
	}

	@Override
	public long getItemId(int position){
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		SocialCampaign campaign = this.campaigns.get(position);
		
		double inverseScale = DisplayUtil.getInverseOfScale(context);

		String campaignIcon = campaign.getIconImgUrl();
		String campaignName = campaign.getTitle();
		String campaignDescription = campaign.getDesc();
		String rewardInfo = campaign.getCampaignRewardInfo();
		int badgeType = campaign.getSocialBadge();
		boolean lastMinuteDeal = campaign.getLastMinuteDeal();
		int socialType = campaign.getSocialTypeCode();
		String platformType = campaign.getPlatform();
		
		SocialCampaignHolder holder;
		
		// A new row is built only when there is none to reuse. Its holder caches the ten children
		// found by the ids set in PortraitItemView and is stored as the row's tag, so a reused row
		// skips these lookups.
		if(convertView==null){
			holder = new SocialCampaignHolder();
			convertView = PortraitItemView.MakeItemListView(context);
			holder.parentLayout = (LinearLayout)convertView.findViewById(0);
			holder.campaignIcon = (ImageView)convertView.findViewById(1);
			holder.badgeIcon = (ImageView)convertView.findViewById(2);
			holder.contentsLayout = (LinearLayout)convertView.findViewById(3);
			holder.titleTv = (TextView)convertView.findViewById(4);
			holder.descTv = (TextView)convertView.findViewById(5);
			holder.socialTypeTv = (TextView)convertView.findViewById(6);
			holder.rewardLayout = (LinearLayout)convertView.findViewById(7);
			holder.endBadgeTv = (TextView)convertView.findViewById(8); 
			holder.rewardTv = (TextView)convertView.findViewById(9);
			holder.cached_view = convertView;
			
			holder.position = position;
			convertView.setTag(holder);
		}else{
			holder = (SocialCampaignHolder)convertView.getTag();
		}
		
		// A reused row keeps whatever the previous campaign set, so each property below is set on
		// every call and in both branches.
		holder.parentLayout.setBackgroundColor(Color.WHITE);
		
		// Badge code 0 drops the icon's top margin and hides the badge; INVISIBLE keeps the
		// badge's space in the frame. Any other code sets a 6-unit top margin and shows the bitmap
		// from loadBadgeBitmap.
		if(badgeType == 0){
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)((double)128 *inverseScale),
					(int)((double)128 * inverseScale));
			params.leftMargin = (int) (12 * inverseScale);

			holder.campaignIcon.setLayoutParams(params);
			holder.badgeIcon.setVisibility(View.INVISIBLE);
		}
		else{
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)((double)128 *inverseScale),
					(int)((double)128 * inverseScale));
			params.leftMargin = (int) (12 * inverseScale);
			params.topMargin = (int) (6 * inverseScale);
			
			holder.campaignIcon.setLayoutParams(params);
			holder.badgeIcon.setVisibility(View.VISIBLE);
			holder.badgeIcon.setImageBitmap(loadBadgeBitmap(badgeType));
		}
		
		if(lastMinuteDeal){
			holder.endBadgeTv.setVisibility(View.VISIBLE);
			
			applyText(holder.endBadgeTv, texts.lastDeal, 18, 0, Color.parseColor("#444848"), null, Typeface.NORMAL, false, TruncateAt.END,true);
			// This must come after applyText, which sets its own colour, so that the label ends up
			// white on the rounded endBadgeDrawable.
			holder.endBadgeTv.setTextColor(Color.WHITE);
			holder.endBadgeTv.setBackgroundDrawable(endBadgeDrawable);
		}else{
			// GONE removes the label from layout, leaving only the reward text in the right
			// column.
			holder.endBadgeTv.setVisibility(View.GONE);
		}
		
		applyText(holder.titleTv, campaignName, 32, 0, Color.parseColor(textColor), null, Typeface.NORMAL, true, TruncateAt.END,true);
		applyText(holder.descTv, campaignDescription, 24, 0, Color.parseColor("#444848"), null, Typeface.NORMAL, true, TruncateAt.END,false);
		
		if (socialType == 1) {
			// applyText sets the styling with empty text. The setText call after it replaces that
			// text with HTML whose font tag shows the platform in platformColor, while the rest of
			// the line keeps rewardColor.
			applyText(holder.socialTypeTv, "", 24, 0, Color.parseColor(rewardColor), null, Typeface.NORMAL, true, TruncateAt.END,false);
			
			holder.socialTypeTv.setText(Html.fromHtml(texts.linkType+" <font color="+this.platformColor+">"+platformType+"</font>"));
			
		} else if (socialType == 2) {
			// Social type 2 builds the same line with the coupon label in place of the link label.
			applyText(holder.socialTypeTv, "", 24, 0, Color.parseColor(rewardColor), null, Typeface.NORMAL, true, TruncateAt.END,false);
			
			holder.socialTypeTv.setText(Html.fromHtml(texts.couponType+" <font color="+this.platformColor+">"+platformType+"</font>"));
		}
		
		// Same pattern: the styling call passes empty text, then setText writes two lines, the
		// per-invite label and the campaign's reward info. singleLine is false, so both lines
		// show.
		applyText(holder.rewardTv, "", 24, 0, Color.parseColor(rewardColor), null, Typeface.NORMAL, false, TruncateAt.END,true);
		holder.rewardTv.setText(texts.earnedPerInvite+"\n"+rewardInfo);
		
		// The icon URL and its view are passed to ImageLoader.download on every call, including
		// for reused rows.
		ImageLoader.download(campaignIcon, holder.campaignIcon, false);
		
		weakViews.add(new WeakReference<View>(convertView));
		
		return convertView;
	}
	
	/**
	 * Passes each tracked row, as returned by its weak reference, to ViewUtils.recursiveRecycle.
	 * It then clears and nulls weakViews and empties both bitmap stores; the static cache is
	 * emptied for every adapter.
	 */
	public void recycle(){
		try{
			if(weakViews != null){
				for(Iterator<WeakReference<View>> viewIterator = weakViews.iterator(); viewIterator.hasNext(); ){
					WeakReference<View> ref = viewIterator.next();
					ViewUtils.recursiveRecycle(ref.get());
				}
				
				weakViews.clear();
				weakViews = null;
			}
			
			if(bitmaps != null) bitmaps.clear();
			if(bitmapCache != null) bitmapCache.clear();
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Replaces only the list reference and does not call notifyDataSetChanged, so the caller must
	 * call it for the list to redraw.
	 */
	public void setList(List<SocialCampaign> campaigns){
		this.campaigns = campaigns;
	}
	
}
