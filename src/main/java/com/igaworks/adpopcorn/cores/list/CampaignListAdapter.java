/*
 * Binds a list of participation records to rows built by CampaignItemView, recycling each row
 * through a holder stored as the view tag. The constructor turns the theme color ints into hex
 * strings and builds two bordered backgrounds once. getView then fills the title, date, reward and
 * status slots on every bind. The status value picks between two looks: exactly "1" shows the
 * participation-complete text over gdPressed, and any other value shows the reward-sent text over
 * gdDefault.
 */
package com.igaworks.adpopcorn.cores.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.cores.common.DisplayUtil;
import com.igaworks.adpopcorn.cores.common.LocalizedMessages;
import com.igaworks.adpopcorn.cores.campaign.ParticipationInfo;
import com.igaworks.adpopcorn.cores.view.item.ParticipatedItemHolder;
import com.igaworks.adpopcorn.design.StylerSettings;

import java.util.List;

public class CampaignListAdapter extends BaseAdapter{

	private Context context;
	/**
	 * Stored by reference and may be null, in which case getCount reports zero rows.
	 */
	private List<ParticipationInfo> items;
	
	/**
	 * Built once in the constructor and shared as the status-box background by every row.
	 */
	private GradientDrawable gdDefault;
	private GradientDrawable gdPressed;
	
	private LocalizedMessages strings;
	
	/**
	 * Colors are kept as "#aarrggbb" strings and parsed with Color.parseColor on each bind.
	 */
	private String textColorHex;
	private String rewardColorHex;
	
	public CampaignListAdapter(Context context, List<ParticipationInfo> items, LocalizedMessages strings){
		this.context = context;
		this.items = items;
		this.strings = strings;
		
		// Only a theme text color that differs from the default replaces the fixed fallback.
		if(StylerSettings.themeStyle.textThemeColor != StylerSettings.themeStyle.DEFAULT_TEXT_THEME){
			// Padded to 8 hex digits, so a theme color with alpha below 0x10 keeps its leading zeros.
			textColorHex = String.format("#%08x", StylerSettings.themeStyle.textThemeColor);
		}else{
			textColorHex = "#ff355b07";
		}
		
		if(StylerSettings.themeStyle.rewardThemeColor != StylerSettings.themeStyle.DEFAULT_REWARD_THEME){
			rewardColorHex = String.format("#%08x", StylerSettings.themeStyle.rewardThemeColor);
		}else{
			rewardColorHex = "#ffeb4f23";
		}
		
		maketableEffectdrawables();
	}
	
	/**
	 * Both drawables are white rounded rectangles with a 2-pixel stroke and differ only in stroke
	 * color.
	 */
	private void maketableEffectdrawables(){
		
		gdDefault = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {Color.WHITE, Color.WHITE});
		gdDefault.setShape(GradientDrawable.RECTANGLE);
		gdDefault.setCornerRadius(5f);
		gdDefault.setGradientType(GradientDrawable.RECTANGLE);
		gdDefault.setStroke(2, Color.parseColor("#939394"));
		

		gdPressed = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {Color.WHITE, Color.WHITE});
		gdPressed.setShape(GradientDrawable.RECTANGLE);
		gdPressed.setCornerRadius(5f);
		gdPressed.setGradientType(GradientDrawable.RECTANGLE);
		gdPressed.setStroke(2, Color.parseColor("#007aff"));
	}
	
	@Override
	public int getCount() {
		return items == null? 0 : items.size();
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
	 * Size is given in design units, then scaled and set in raw pixels; for example, size 32 with
	 * a factor of 1.5 becomes 48 px. A null typeface falls back to Typeface.DEFAULT with the given
	 * style. The last flag adds fake bold by OR-ing the paint flag, and this method never clears
	 * it.
	 */
	private void applyTextStyle(TextView tv, String text, int size, int color, Typeface tf, int style, boolean isSingleLine, TruncateAt ellipsize, boolean boolean_f){
		tv.setText(text);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)((double)size * DisplayUtil.getInverseOfScale(context)));
		tv.setTextColor(color);
		
		if(tf == null){
			tv.setTypeface(Typeface.DEFAULT, style);
		}else{
			tv.setTypeface(tf, style);
		}
		
		tv.setSingleLine(isSingleLine);
		tv.setEllipsize(ellipsize);
		
		if(boolean_f)
			tv.setPaintFlags(tv.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
			
	}

	/**
	 * Builds a row on first use and caches its five slot views in a holder. A recycled row reuses
	 * the holder from its tag, so every slot is rewritten on each call to replace the previous
	 * record's content.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ParticipationInfo info = items.get(position);
		
		String title = info.getCampaginTitle();		
		String participateDate = info.getParticipationTime();
		String rewardItem = info.getRewardItem();
		String campaignStatus = info.getCampaginStatus();
		
		ParticipatedItemHolder holder;
		
		if (convertView == null) {
			holder = new ParticipatedItemHolder();
			
	        convertView = CampaignItemView.MakeItemListView(context, info, strings);
	        // These lookups rely on the CampaignItemView id constants matching the ids that class
	        // assigns.
	        holder.rootLayout = (LinearLayout)convertView.findViewById(CampaignItemView.LAYOUT_MAIN_ROOT);
	        holder.titleTv = (TextView)convertView.findViewById(CampaignItemView.LAYOUT_CAMPAIGN_TITLE);
	        holder.participateDateTv = (TextView)convertView.findViewById(CampaignItemView.LAYOUT_PARTICIPATE_DATE);
	        holder.earnRewardTv = (TextView)convertView.findViewById(CampaignItemView.LAYOUT_EARN_REWARD);
	        holder.statusTv = (TextView)convertView.findViewById(CampaignItemView.LAYOUT_REWARD_STATUS);
	        holder.cached_view = convertView;
	        // Position is recorded only when the row is created and is not updated when the row is
	        // recycled.
	        holder.position = position;
	        convertView.setTag(holder);
	        
		}else{
			holder = (ParticipatedItemHolder) convertView.getTag();
		}

		holder.rootLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		
		applyTextStyle(holder.titleTv, title, 32, Color.parseColor(textColorHex), null, Typeface.NORMAL, true, TruncateAt.END, true);
		
		// The status string must be non-null. Exactly "1" means not yet rewarded, and any other
		// value counts as rewarded.
		boolean rewardReceived = campaignStatus.equals("1")? false : true;
		
		if(rewardReceived){
			// The date and reward lines are styled the same in both branches. Only the status
			// text, its color and its background differ.
			applyTextStyle(holder.participateDateTv, participateDate, 24, Color.parseColor("#222c23"), null, Typeface.NORMAL, true, TruncateAt.END, false);
			// The reward text is prefixed with "+ ", so a reward of "100 P" shows as "+ 100 P".
			applyTextStyle(holder.earnRewardTv, "+ " + rewardItem, 26, Color.parseColor(rewardColorHex), null, Typeface.NORMAL, true, TruncateAt.END, true);
			applyTextStyle(holder.statusTv, strings.send_reward_complete, 26, Color.parseColor("#939394"), null, Typeface.NORMAL, true, TruncateAt.END, true);
			
			holder.statusTv.setBackgroundDrawable(gdDefault);
		}else{
			applyTextStyle(holder.participateDateTv, participateDate, 24, Color.parseColor("#222c23"), null, Typeface.NORMAL, true, TruncateAt.END, false);
			applyTextStyle(holder.earnRewardTv, "+ " + rewardItem, 26, Color.parseColor(rewardColorHex), null, Typeface.NORMAL, true, TruncateAt.END, true);
			applyTextStyle(holder.statusTv, strings.participate_complete, 26, Color.parseColor("#007aff"), null, Typeface.NORMAL, true, TruncateAt.END, true);
			
			holder.statusTv.setBackgroundDrawable(gdPressed);
			
		}
		
		return convertView;
	}

	/**
	 * Replaces the reference only. The list view redraws after the caller calls
	 * notifyDataSetChanged.
	 */
	public void setList(List<ParticipationInfo> items){
		this.items = items;
	}	
}
