/*
 * Shows campaigns as rows built by RewardItemView: an icon, a title, a reward condition, a reward
 * badge, and a dim overlay for completed campaigns. The constructor prepares colors and two
 * outlined badge backgrounds once from StylerSettings. On every bind, getView reads the campaign's
 * completion and participation flags from SharedPreferences. It then picks a check label or the
 * reward text from those flags and the campaign type code. Each bound view is also remembered
 * through a weak reference, so recycle can release them all in one pass.
 */
package com.igaworks.adpopcorn.cores.list;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.text.TextUtils.TruncateAt;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.igaworks.adpopcorn.cores.common.DisplayUtil;
import com.igaworks.adpopcorn.cores.common.ImageLoader;
import com.igaworks.adpopcorn.cores.common.LocalizedMessages;
import com.igaworks.adpopcorn.cores.campaign.CampaignInfo;
import com.igaworks.adpopcorn.cores.view.item.CampaignItemHolder;
import com.igaworks.adpopcorn.design.StylerSettings;
import com.igaworks.util.ViewUtils;

public class RewardItemAdapter extends BaseAdapter{

	private Context context;
	private List<CampaignInfo> items;
	private List<WeakReference<View>> cachedViews = new ArrayList<WeakReference<View>>();
	private LocalizedMessages labels;
	
	private String checkColorHex;
	private String rewardColorHex;
	private String textColorHex;
	private GradientDrawable rewardBackground;
	private GradientDrawable checkBackground;
	
	public RewardItemAdapter(Context context, int mode, int tab, List<CampaignInfo> items, LocalizedMessages labels){
		this.context = context;
		this.items = items;
		this.labels = labels;
		
		// Each theme color falls back to a fixed hex when it equals its default constant. Custom
		// ints are formatted as 8-digit ARGB hex for Color.parseColor.
		if(StylerSettings.themeStyle.rewardThemeColor != StylerSettings.themeStyle.DEFAULT_REWARD_THEME)
			this.rewardColorHex = String.format("#%08x", StylerSettings.themeStyle.rewardThemeColor);
		else
			this.rewardColorHex = "#ffeb4f23";
		
		if(StylerSettings.themeStyle.rewardCheckThemeColor != StylerSettings.themeStyle.DEFAULT_REWARD_CHECK_THEME)
			this.checkColorHex = String.format("#%08x", StylerSettings.themeStyle.rewardCheckThemeColor);
		else
			this.checkColorHex = "#ff007aff";
		
		if(StylerSettings.themeStyle.textThemeColor != StylerSettings.themeStyle.DEFAULT_TEXT_THEME)
			this.textColorHex = String.format("#%08x", StylerSettings.themeStyle.textThemeColor);
		else
			this.textColorHex = "#ff355b07";
		
		
		// Reward badge: a white rounded rectangle with a 2 px stroke in the reward color.
		// checkBackground below matches it except for the check color stroke. Each is a single
		// instance shared by every row's badge.
		rewardBackground = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{0xffffffff, 0xffffffff});
		rewardBackground.setShape(GradientDrawable.RECTANGLE);
		rewardBackground.setCornerRadius(5);
		rewardBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		rewardBackground.setStroke(2, Color.parseColor(rewardColorHex));
		
		checkBackground = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{0xffffffff, 0xffffffff});
		checkBackground.setShape(GradientDrawable.RECTANGLE);
		checkBackground.setCornerRadius(5);
		checkBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		checkBackground.setStroke(2, Color.parseColor(checkColorHex));

	}
	
	/**
	 * Returns the RewardCondition value from JSON object text, or "" when the input is null,
	 * empty, the literal text "null", lacks that key, or fails to parse. For example,
	 * {"RewardCondition":"Install and open"} gives "Install and open", and {} gives "".
	 */
	private String extractRewardCondition(String rawJsonString){
		String rewardCondtion = "";
		
		try{
			if(rawJsonString != null && rawJsonString.length() > 0 ){
				if(rawJsonString.equalsIgnoreCase("null"))
					rewardCondtion = "";
				else{
					JSONObject temp = new JSONObject(rawJsonString);
					
					if(temp.has("RewardCondition"))
						rewardCondtion = temp.getString("RewardCondition");
					else
						rewardCondtion = "";

				}
			}
			
			
		}catch(Exception e){
			rewardCondtion = "";
			e.printStackTrace();
		}
		
		return rewardCondtion;
	}
	
	/**
	 * Sets all text attributes in one call. size is a design value turned into pixels with the
	 * inverse scale, and unit 0 means px. A maxWidth of 0 leaves the width unlimited, and a null
	 * typeface means Typeface.DEFAULT with the given style.
	 */
	private void applyTextStyle(TextView textView, String Text, int size, int maxWidth, int color, Typeface typeface, int style, boolean singleLine, TruncateAt ellipsize, boolean fakeBold) {
		double inverseScale = DisplayUtil.getInverseOfScale(context);
		
		textView.setText(Text);
		textView.setTextSize(0, (int)(size*inverseScale));
		if(maxWidth != 0) textView.setMaxWidth(maxWidth);
		textView.setTextColor(color);
		if(typeface == null) textView.setTypeface(Typeface.DEFAULT, style);
		else textView.setTypeface(typeface, style);
    	textView.setSingleLine(singleLine);
    	textView.setEllipsize(ellipsize);
 
    	// The fake-bold flag is only ORed in, never removed here, so a recycled view keeps it even
    	// when a later call passes false.
    	if(fakeBold) textView.setPaintFlags(textView.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount() {
		// A null list reports zero rows.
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
		CampaignItemHolder holder;
		CampaignInfo aItem = items.get(position);
		
		String imageUrl = aItem.getIconImgUrl();
		String title = aItem.getTitle();
		String rewardInfo = aItem.getCampaignRewardInfo();
		int campaignType = aItem.getCampaignTypeCode();
		String campaignKey = aItem.getCampaignKey();
		// The condition line comes from the JSON dialog text and is "" when it carries no
		// RewardCondition.
		String cTitle = extractRewardCondition(aItem.getDialogConstructor());
		
		// True unless exactly one reward item is listed: a null list, an empty list or a list of
		// two items gives true, and a single item gives false.
		boolean isMultiple = aItem.getRewardItem() != null && aItem.getRewardItem().size() == 1 ? false : true; 
		
		
		
		
		if (convertView == null){
			holder = new CampaignItemHolder();
			// Ids 0 to 7 match those RewardItemView assigns to its content row, icon, text column,
			// title, condition, reward column, reward badge and dim overlay.
			convertView = RewardItemView.MakeItemListView(context);
			holder.parentLayout = (LinearLayout)convertView.findViewById(0);
			holder.campaignIcon = (ImageView)convertView.findViewById(1);
			holder.contentsLayout = (LinearLayout)convertView.findViewById(2);
			holder.titleTv = (TextView)convertView.findViewById(3);
			holder.conditionTv = (TextView)convertView.findViewById(4);
			holder.rewardLayout = (LinearLayout)convertView.findViewById(5);
			holder.rewardTv = (TextView)convertView.findViewById(6);
			holder.dimRootLayout = (LinearLayout)convertView.findViewById(7);

			
			holder.cached_view = convertView;
			holder.position = position;
			convertView.setTag(holder);
		}else holder = (CampaignItemHolder)convertView.getTag();
		
		
		
		
		// Flags are keyed by campaign key in the "completeFlag" preferences file. Mode 0 is
		// MODE_PRIVATE, and a missing key reads as false.
		SharedPreferences completeFlag = context.getSharedPreferences("completeFlag",0);		
		boolean isComplete = completeFlag.getBoolean(campaignKey,false);
		String completeStr = "";
		
		
		// Completed rows get a translucent gray overlay. The else branch hides it again, because a
		// recycled view may still show it from an earlier row.
		if(isComplete){
			holder.dimRootLayout.setBackgroundColor(Color.parseColor("#b3d9d9d9"));
			holder.dimRootLayout.setVisibility(View.VISIBLE);
		}else{
			holder.dimRootLayout.setVisibility(View.GONE);
		}

		
		
		
		holder.contentsLayout.setBackgroundColor(Color.TRANSPARENT);
			holder.parentLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		// Title uses size 32, fake bold, on one line ending in an ellipsis. The condition uses
		// size 24 in a fixed gray, on one line, not bold.
		applyTextStyle(holder.titleTv, title, 32, 0, Color.parseColor(textColorHex), null, Typeface.NORMAL, true, TruncateAt.END, true);
		applyTextStyle(holder.conditionTv, cTitle, 24, 0, Color.parseColor("#444848"), null, Typeface.NORMAL, true, TruncateAt.END, false);
		
		
	
		
						// types 7 and 9 show the install check, 4 and 3 the participate check
						if(campaignType == 7 || campaignType == 9){
							// The check label appears only while the campaign is participated but
							// not yet complete. A completed or never-participated campaign falls
							// back to the reward text.
							SharedPreferences participateFlag = context.getSharedPreferences("participateFlag",0);		
							boolean isParticipate = participateFlag.getBoolean(campaignKey,false);
							if(isParticipate) completeStr = labels.install_check;
							if(isParticipate && !isComplete){
								// Spaces on both sides pad the check label inside its outlined
								// badge. Single line is off here, so the label may wrap.
								applyTextStyle(holder.rewardTv, " "+completeStr+" ", 26, 0, Color.parseColor(checkColorHex), null, Typeface.NORMAL, false, TruncateAt.END, true);
								holder.rewardTv.setBackgroundDrawable(checkBackground);
							}else{
								// With several rewards, the rewardInfo1 prefix is prepended and
								// the smaller size 24 is used on one ellipsized line. A single
								// reward uses size 26 and may wrap.
								if(isMultiple)
									applyTextStyle(holder.rewardTv, labels.rewardInfo1+rewardInfo, 24, 0, Color.parseColor(rewardColorHex), null, Typeface.NORMAL, true, TruncateAt.END, true);
								else
									applyTextStyle(holder.rewardTv, rewardInfo, 26, 0, Color.parseColor(rewardColorHex), null, Typeface.NORMAL, false, TruncateAt.END, true);
								// The background is set on every bind because a recycled badge may
								// still carry the check background.
								holder.rewardTv.setBackgroundDrawable(rewardBackground);

							}
						}else if(campaignType == 4){
							// Type 4, and type 3 below, repeat the logic for types 7 and 9 but use
							// the participate_check label instead of install_check.
							SharedPreferences participateFlag = context.getSharedPreferences("participateFlag",0);		
							boolean isParticipate = participateFlag.getBoolean(campaignKey,false);
							if(isParticipate) completeStr = labels.participate_check;
							if(isParticipate && !isComplete){
								applyTextStyle(holder.rewardTv, " "+completeStr+" ", 26, 0, Color.parseColor(checkColorHex), null, Typeface.NORMAL, false, TruncateAt.END, true);
								holder.rewardTv.setBackgroundDrawable(checkBackground);
							}else{
								if(isMultiple)
									applyTextStyle(holder.rewardTv, labels.rewardInfo1+rewardInfo, 24, 0, Color.parseColor(rewardColorHex), null, Typeface.NORMAL, true, TruncateAt.END, true);
								else
									applyTextStyle(holder.rewardTv, rewardInfo, 26, 0, Color.parseColor(rewardColorHex),null, Typeface.NORMAL, false, TruncateAt.END, true);
								holder.rewardTv.setBackgroundDrawable(rewardBackground);

							}
						}else if(campaignType == 3){
							SharedPreferences participateFlag = context.getSharedPreferences("participateFlag",0);		
							boolean isParticipate = participateFlag.getBoolean(campaignKey,false);
							if(isParticipate) completeStr = labels.participate_check;
							if(isParticipate && !isComplete){
								applyTextStyle(holder.rewardTv, " "+completeStr+" ", 26, 0, Color.parseColor(checkColorHex), null, Typeface.NORMAL, false, TruncateAt.END, true);
								holder.rewardTv.setBackgroundDrawable(checkBackground);
							}else{
								if(isMultiple)
									applyTextStyle(holder.rewardTv, labels.rewardInfo1+rewardInfo, 24, 0, Color.parseColor(rewardColorHex), null, Typeface.NORMAL, true, TruncateAt.END, true);
								else
									applyTextStyle(holder.rewardTv, rewardInfo, 26, 0, Color.parseColor(rewardColorHex), null, Typeface.NORMAL, false, TruncateAt.END, true);
								holder.rewardTv.setBackgroundDrawable(rewardBackground);

							}
						}else{
							// Any other type code shows the reward text and never reads the
							// participation flag.
							if(isMultiple)
								applyTextStyle(holder.rewardTv, labels.rewardInfo1+rewardInfo, 24, 0, Color.parseColor(rewardColorHex), null, Typeface.NORMAL, true, TruncateAt.END, true);
							else
								applyTextStyle(holder.rewardTv, rewardInfo, 26, 0, Color.parseColor(rewardColorHex), null, Typeface.NORMAL, false, TruncateAt.END, true);
							holder.rewardTv.setBackgroundDrawable(rewardBackground);

						}
						
					
		ImageLoader.download(imageUrl, holder.campaignIcon, false);
		// A reference is added on every call, reused views included, so the list grows with each
		// bind rather than with each distinct view.
		cachedViews.add(new WeakReference<View>(convertView));
					
		return convertView;
	}
	
	/**
	 * Recycles each remembered view through ViewUtils.recursiveRecycle, then clears the list and
	 * sets it to null. Call it only once the list is finished, since getView's add needs the list.
	 * Any exception during the walk is ignored.
	 */
	public void recycle(){
		try{
			if(cachedViews != null) {
				for(WeakReference<View> weakView : cachedViews){
					ViewUtils.recursiveRecycle(weakView.get());
				}
				
				cachedViews.clear();
				cachedViews = null;
			}
		}catch(Exception ex){
			
		}
	}

}
