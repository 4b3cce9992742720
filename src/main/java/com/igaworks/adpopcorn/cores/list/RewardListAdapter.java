/*
 * Shows a flat list of campaign records as rows of up to four campaign cards, where a
 * special-offer banner takes the place of the two top cards of the first row. getCount turns the
 * list size into a row count, and getView maps a row position back to a window of list indices,
 * fills the four slots, loads icons through ImageLoader and styles text through applyTextStyle.
 * Completion and participation flags come from two SharedPreferences files keyed by campaign key,
 * and they decide each card's dim overlay and reward badge. Each shown card carries its list index
 * as a tag, which the shared click listener forwards to the Handler.
 */
package com.igaworks.adpopcorn.cores.list;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.igaworks.adpopcorn.cores.common.ImageLoader;
import com.igaworks.adpopcorn.cores.common.LocalizedMessages;
import com.igaworks.adpopcorn.cores.common.DisplayUtil;
import com.igaworks.adpopcorn.cores.campaign.CampaignInfo;
import com.igaworks.adpopcorn.cores.view.item.MultiCampaignHolder;
import com.igaworks.adpopcorn.design.StylerSettings;
import com.igaworks.util.ViewUtils;

/** 무료캐시 원장 데이터를 실제 화면에 뿌려주기 위한 클래스
 * 최초 로딩시 WeakReference 배열에 View 객체를 담아 recycle 할때 이용하기 위해 저장한다. */
public class RewardListAdapter extends BaseAdapter{
	/**
	 * Used to scale text sizes, open the SharedPreferences flag files and build new row views.
	 */
	private Context context;
	/**
	 * Element 0 decides whether every row uses the special-offer arrangement. getView reads
	 * element 0 without a size check, so it relies on getCount having returned more than zero.
	 */
	private List<CampaignInfo> campaigns;
	/**
	 * May be null; card taps are then dropped.
	 */
	private Handler handler;
	/**
	 * Supplies the install and participate check badges and the prefix shown before multi-reward
	 * text.
	 */
	private LocalizedMessages labels;
	/**
	 * One instance serves as the background of every reward badge in its normal state, outlined in
	 * rewardColor.
	 */
	private GradientDrawable rewardBackground;
	/**
	 * One instance serves as the background of every badge whose campaign is flagged as
	 * participated but not completed, outlined in rewardCheckColor.
	 */
	private GradientDrawable checkedRewardBackground;
	private GradientDrawable cardBorder;
	private GradientDrawable cardFill;
	/**
	 * Fill of the overlay shown over any card whose key is true in the completeFlag preferences.
	 */
	private GradientDrawable completeDimBackground;
	/**
	 * Bottom-to-top order of the card background: border first, white fill on top.
	 */
	private Drawable[] layers;
	/**
	 * The combined card background, shared by all four card slots of every row.
	 */
	private LayerDrawable cardBackground;
	/**
	 * These three colors are kept as "#aarrggbb" strings because each use passes them through
	 * Color.parseColor.
	 */
	private String rewardColor;
	private String rewardCheckColor;
	private String textColor;
	
	/**
	 * Gets one entry per getView call, including calls that reuse a convertView, so the same row
	 * view can appear more than once. recycle sets it to null.
	 */
	private List<WeakReference<View>> recyclableViews = new ArrayList<WeakReference<View>>();
	
	/**
	 * Builds all drawables once, so getView only assigns them and allocates a new drawable only
	 * for the special-offer badge.
	 */
	public RewardListAdapter(Context context, List<CampaignInfo> campaigns, LocalizedMessages labels, Handler handler){
		this.context = context;
		this.campaigns = campaigns;
		this.labels = labels;
		this.handler = handler;
		
		// A theme value that differs from the default is written as eight hex digits. For example,
		// the int 0xffeb4f23 formats to "#ffeb4f23", because %x prints a negative int as its
		// unsigned two's-complement form. Color.parseColor later turns that string back into the
		// same int.
		if(StylerSettings.themeStyle.rewardThemeColor != StylerSettings.themeStyle.DEFAULT_REWARD_THEME)
			rewardColor = String.format("#%08x", StylerSettings.themeStyle.rewardThemeColor);
		else 
			rewardColor = "#ffeb4f23";
		
		// Same conversion as above, for the badge shown after participation.
		if(StylerSettings.themeStyle.rewardCheckThemeColor != StylerSettings.themeStyle.DEFAULT_REWARD_CHECK_THEME)
			rewardCheckColor = String.format("#%08x", StylerSettings.themeStyle.rewardCheckThemeColor);
					
		else
			rewardCheckColor = "#ff007aff";
		
		if(StylerSettings.themeStyle.textThemeColor != StylerSettings.themeStyle.DEFAULT_TEXT_THEME)
			textColor = String.format("#%08x", StylerSettings.themeStyle.textThemeColor);
					
		else
			textColor = "#ff355b07";
		
		// Both badge backgrounds are white rounded rectangles with a 2-pixel stroke; only the
		// stroke color differs.
		rewardBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xffffffff, 0xffffffff});
		rewardBackground.setShape(GradientDrawable.RECTANGLE);
		rewardBackground.setCornerRadius(5);
		rewardBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		rewardBackground.setStroke(2, Color.parseColor(rewardColor));
		
		checkedRewardBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xffffffff, 0xffffffff});
		checkedRewardBackground.setShape(GradientDrawable.RECTANGLE);
		checkedRewardBackground.setCornerRadius(5);
		checkedRewardBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		checkedRewardBackground.setStroke(2, Color.parseColor(rewardCheckColor));
		
		cardBorder = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xffffffff, 0xffffffff});
		cardBorder.setShape(GradientDrawable.RECTANGLE);
		cardBorder.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		// Unlike the three strings above, the card border color is used directly as an int,
		// because setStroke takes it without parsing.
		int themeColor = 0;
		if(StylerSettings.themeStyle.themeColor != StylerSettings.themeStyle.DEFAULT_THEME)
			themeColor = StylerSettings.themeStyle.themeColor; 
		else
			themeColor = 0xff7bb833;
		cardBorder.setStroke(2, themeColor);
		
		cardFill = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xffffffff, 0xffffffff});
		cardFill.setShape(GradientDrawable.RECTANGLE);
		cardFill.setGradientType(GradientDrawable.LINEAR_GRADIENT);		
		
		completeDimBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xb3d9d9d9, 0xb3d9d9d9});
		completeDimBackground.setShape(GradientDrawable.RECTANGLE);
		completeDimBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);				
		
		// Layer 0 draws the stroked border and layer 1 draws the plain white fill over it.
		layers = new Drawable[2];
		layers[0] = cardBorder;
		layers[1] = cardFill;		
		
		cardBackground = new LayerDrawable(layers);
		cardBackground.setLayerInset(0, 0, 0, 0, 0);
		// The fill is inset 2 pixels on the right and bottom only. It therefore covers the
		// border's left and top stroke, so the 2-pixel border shows along the right and bottom
		// edges as a shadow-like edge.
		cardBackground.setLayerInset(1, 0, 0, 2, 2);
	}
	
	/**
	 * Pulls the "RewardCondition" string out of a campaign's dialog-constructor JSON. Every
	 * failure path yields "", so callers can always pass the result straight to a TextView.
	 */
	private String parseRewardCondition(String dialogConst){
    	String result = "";
        
    	try {    		
    		// Null, empty and the literal text "null" (any letter case) are treated as no
    		// condition before any JSON parsing is tried.
    		if(dialogConst == null || dialogConst.length() <= 0)
    			return result;
    		
    		if(dialogConst.equalsIgnoreCase("null"))
    			return result;
    		
			// Malformed JSON throws here and is handled by the catch below. For example,
			// '{"RewardCondition":"X"}' returns "X", and '{}' returns "".
			JSONObject dialogConstructor = new JSONObject(dialogConst);
			
			if( dialogConstructor.has("RewardCondition") ){
				result = dialogConstructor.getString("RewardCondition");				
			}    		
		} catch (Exception e) {
			
			// The stack trace is printed, and the empty result is restored in case the exception
			// came after result was set.
			e.printStackTrace();
			result = "";
		}

		
		
		return result;
		
    }//parseRewardCondition	
	
	   /**
	    * Applies the common text settings used by every card label. textSize is given in design
	    * units and scaled here, maxWidth 0 means the width limit is left unchanged, and a null
	    * typeface falls back to Typeface.DEFAULT with the given style.
	    */
	   private void applyTextStyle(
               TextView tv,
               String text,
               int textSize,
               int maxWidth,
               int textColor,
               Typeface typeface,
               int textStyle,
               boolean isSingleLine,
               TruncateAt ellipsize,
               boolean isFakeBold){
    	   
    	   tv.setText(text);
    	   // The size is multiplied by DisplayUtil.getInverseOfScale, truncated to whole pixels
    	   // and set in raw pixel units, so no further density scaling is applied.
    	   tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(textSize * DisplayUtil.getInverseOfScale(this.context)));
    	   
    	   // Zero is the "no limit" marker, so a previous max width set on a recycled view stays
    	   // in place.
    	   if( maxWidth != 0 )
    		   tv.setMaxWidth(maxWidth);
    	   
    	   tv.setTextColor(textColor);
    	   
    	   if(typeface == null)
    		   tv.setTypeface(Typeface.DEFAULT, textStyle);
    	   else
    		   tv.setTypeface(typeface, textStyle);
    	   
    	   tv.setSingleLine(isSingleLine);
    	   tv.setEllipsize(ellipsize);
    	   
    	   // The fake-bold flag is only ever added and never cleared. A recycled view that once
    	   // got it keeps it, but condition views are always passed false and never receive it.
    	   if(isFakeBold)
    		   tv.setPaintFlags(tv.getPaintFlags()|Paint.FAKE_BOLD_TEXT_FLAG);    	   
       }
	
	// Each row holds four campaigns; a special offer replaces the top half of the first row.
	@Override
	public int getCount() {
		
		// Without a special offer, n campaigns take ceil(n/4) rows: 8 gives 2 and 9 gives 3. With
		// one, the first row holds only 3 campaigns, so the rest take ceil((n-3)/4) more rows: 10
		// gives 7 left over and 1+2 = 3 rows, and 7 gives 1+1 = 2 rows.
		if(campaigns == null || campaigns.size() == 0)
			return 0;
		
		// Only element 0 is checked; a special offer anywhere else in the list does not change the
		// layout.
		boolean isSpecialOfferExist = campaigns.get(0).getIsSpecialOffer();
		
		// A short list fits in the single first row: up to 3 campaigns with a special offer, or up
		// to 4 without. The boundary cases agree with the formulas below; for example, 4 campaigns
		// and no offer still give 1 row.
		if(isSpecialOfferExist && campaigns.size() < 4){
			return 1;
		}else if(isSpecialOfferExist == false && campaigns.size() < 5){
			return 1;
		}else{
		
			if(isSpecialOfferExist){			 
				// Integer division floors, so adding 2 when there is a remainder counts the first
				// row plus one partial row. Adding 1 when the remainder is zero counts only the
				// first row.
				if( (campaigns.size()-3) % 4 != 0)
					return (int)((campaigns.size()-3) / 4) + 2;
				else
					return (int)((campaigns.size()-3) / 4) + 1;			
			}else{
				if(campaigns.size() % 4 == 0)
					return (int)(campaigns.size() / 4);
				else
					return (int)(campaigns.size() / 4) + 1;			
			}
		}
	}

	/**
	 * Rows do not correspond to single campaigns, so no item object or id is exposed. Card
	 * identity travels through view tags instead.
	 */
	@Override
	public Object getItem(int arg0) {		
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * One listener is shared by every tappable card and by the special-offer image.
	 */
	OnClickListener clickListener = new OnClickListener(){
		
		@Override
		public void onClick(View v) {
			// The tag is always the campaign's index in the list, set by getView with
			// startIndex++. It is sent as arg1 of a message with what 10000, and arg2 is 0.
			int tag = (Integer)v.getTag();

			if(handler != null)
				handler.sendMessage(Message.obtain(handler, 10000, tag, 0));
			
		}};

	
	/**
	 * Builds or reuses one row. It works in four passes: pick up to four campaigns for this row,
	 * copy their fields into local strings, bind the holder's views, then style each present card
	 * from the stored flags.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MultiCampaignHolder holder = null;
		
		// Slots 1 to 4 are top-left, top-right, bottom-left and bottom-right. A slot left null
		// means the row has no campaign there, and its card is hidden.
		CampaignInfo campaignInfo1 = null, campaignInfo2 = null, campaignInfo3 = null, campaignInfo4 = null;
				
		// Empty strings stand in for absent slots so that the later code never handles a null
		// title, image or condition.
		String topLeftImg = "", topLeftTitle = "", topLeftRewardInfo = "", topLeftCondition = "";
		String topRightImg = "", topRightTitle = "", topRightRewardInfo = "", topRightCondition = "";
		String bottomLeftImg = "", bottomLeftTitle = "", bottomLeftRewardInfo = "", bottomLeftCondition = "";
		String bottomRightImg = "", bottomRightTitle = "", bottomRightRewardInfo = "", bottomRightCondition = "";
		
		int topLeftCampaignTypeCode = 0, topRightCampaignTypeCode = 0, bottomLeftCampaignTypeCode = 0, bottomRightCampaignTypeCode = 0;
		// Defaults to multi-reward, but this is only read when the slot is filled, and then it is
		// always recomputed.
		boolean topLeftIsMultiReward = true, topRightIsMultiReward = true, bottomLeftIsMultiReward = true, bottomRightIsMultiReward = true;
		String topLeftCampaignKey = "", topRightCampaignKey = "", bottomLeftCampaignKey = "", bottomRightCampaignKey = "";
		
		// Read once per row, so every row uses the same layout choice as getCount.
		boolean isSpecialOfferExists = campaigns.get(0).getIsSpecialOffer();		
		int startIndex = 0;
		int endIndex = 3;		
		
		if(position == 0){
			startIndex = 0;
			
			// With a special offer, the first row takes indices 0 to 2 only. Index 0 becomes the
			// banner and top-left slot, and indices 1 and 2 go to the bottom slots 3 and 4,
			// leaving slot 2 empty.
			if(isSpecialOfferExists)
				endIndex = 2;
			else
				endIndex = 3;
			
			// The size check makes short lists leave trailing slots null. For example, 2 campaigns
			// and no offer fill only slots 1 and 2.
			for(int i = startIndex; i <= endIndex  ; ++i){			
				
				if( i >= campaigns.size() )
					break;
						
				if( i == startIndex ){
					campaignInfo1 = campaigns.get(i);
				}else if( i == startIndex + 1 ){
					if(isSpecialOfferExists == false)
						campaignInfo2 = campaigns.get(i);
					else
						campaignInfo3 = campaigns.get(i);
				}else if( i == startIndex + 2 ){
					if(isSpecialOfferExists == false)
						campaignInfo3 = campaigns.get(i);
					else
						campaignInfo4 = campaigns.get(i);
				}else if( i == startIndex + 3 ){
					campaignInfo4 = campaigns.get(i);
				}
							
			}//for
		}else{	
			if(isSpecialOfferExists){
				// The first row used only 3 list entries, so later rows shift back by one. Row 1
				// covers indices 3 to 6 and row 2 covers 7 to 10, matching the row count from
				// getCount.
				startIndex = (position * 4) - 1;
				endIndex = startIndex + 3;
			}else{
				// Row n covers indices 4n to 4n+3; for example, row 2 covers 8 to 11.
				startIndex = (position * 4);
				endIndex = startIndex + 3;				
			}
			
			for(int i = startIndex ; i <= endIndex ; ++i){				
				
				// Stopping at the list end leaves the remaining slots of the last row null.
				if( i >= campaigns.size() )
					break;
				
				if( i == startIndex ){
					campaignInfo1 = campaigns.get(i);
				}else if( i == startIndex + 1 ){
					campaignInfo2 = campaigns.get(i);
				}else if( i == startIndex + 2 ){
					campaignInfo3 = campaigns.get(i);
				}else if( i == startIndex + 3 ){
					campaignInfo4 = campaigns.get(i);
				}
							
			}//for
		}//if
										
		// Each filled slot copies its icon URL, title, reward text, type code, key and parsed
		// condition into locals for the binding passes below.
		if(campaignInfo1 != null){
			topLeftImg = campaignInfo1.getIconImgUrl();
			topLeftTitle = campaignInfo1.getTitle();
			topLeftRewardInfo = campaignInfo1.getCampaignRewardInfo();
			topLeftCampaignTypeCode = campaignInfo1.getCampaignTypeCode();
			topLeftCampaignKey = campaignInfo1.getCampaignKey();	
			topLeftCondition = parseRewardCondition(campaignInfo1.getDialogConstructor());

			// A campaign counts as multi-reward unless it has exactly one reward item; a missing
			// list counts as multi. For example, 2 items show the rewardInfo1 prefix, and 1 item
			// shows the reward text alone.
			if(campaignInfo1.getRewardItem() == null || campaignInfo1.getRewardItem().size() != 1){
				topLeftIsMultiReward = true;
			}else{
				topLeftIsMultiReward = false;
			}
		}
		
		if(campaignInfo2 != null){
			topRightImg = campaignInfo2.getIconImgUrl();
			topRightTitle = campaignInfo2.getTitle();
			topRightRewardInfo = campaignInfo2.getCampaignRewardInfo();
			topRightCampaignTypeCode = campaignInfo2.getCampaignTypeCode();
			topRightCampaignKey = campaignInfo2.getCampaignKey();	
			topRightCondition = parseRewardCondition(campaignInfo2.getDialogConstructor());
			
			if(campaignInfo2.getRewardItem() == null || campaignInfo2.getRewardItem().size() != 1)
				topRightIsMultiReward = true;
			else
				topRightIsMultiReward = false;
			
		}
		
		if(campaignInfo3 != null){
			bottomLeftImg = campaignInfo3.getIconImgUrl();
			bottomLeftTitle = campaignInfo3.getTitle();
			bottomLeftRewardInfo = campaignInfo3.getCampaignRewardInfo();
			bottomLeftCampaignTypeCode = campaignInfo3.getCampaignTypeCode();
			bottomLeftCampaignKey = campaignInfo3.getCampaignKey();	
			bottomLeftCondition = parseRewardCondition(campaignInfo3.getDialogConstructor());
			
			if(campaignInfo3.getRewardItem() == null || campaignInfo3.getRewardItem().size() != 1)
				bottomLeftIsMultiReward = true;
			else
				bottomLeftIsMultiReward = false;
			
		}
		
		if(campaignInfo4 != null){
			bottomRightImg = campaignInfo4.getIconImgUrl();
			bottomRightTitle = campaignInfo4.getTitle();
			bottomRightRewardInfo = campaignInfo4.getCampaignRewardInfo();
			bottomRightCampaignTypeCode = campaignInfo4.getCampaignTypeCode();
			bottomRightCampaignKey = campaignInfo4.getCampaignKey();	
			bottomRightCondition = parseRewardCondition(campaignInfo4.getDialogConstructor());
			
			if(campaignInfo4.getRewardItem() == null || campaignInfo4.getRewardItem().size() != 1)
				bottomRightIsMultiReward = true;
			else
				bottomRightIsMultiReward = false;			
		}
			
		
		// Lookups run in blocks of eight ids per card slot, 0 to 7, 8 to 15, 16 to 23 and 24 to
		// 31, plus 0x64 to 0x66 for the top banner views. Each id must exist in the built view, or
		// the setVisibility calls below would fail on null.
		if(convertView == null){
			holder = new MultiCampaignHolder();						
			convertView = LandscapeItemView.MakeItemListView(this.context);				
			holder.parentLayout1 = (LinearLayout)convertView.findViewById(0);
			holder.campaignIcon1 = (ImageView)convertView.findViewById(1);
			holder.contentsLayout1 = (LinearLayout)convertView.findViewById(2);
			holder.titleTv1 = (TextView)convertView.findViewById(3);
			holder.conditionTv1 = (TextView)convertView.findViewById(4);
			holder.rewardTv1 = (TextView)convertView.findViewById(5);
			holder.rootLayout1 = (LinearLayout)convertView.findViewById(6);
			holder.dimRootLl1 = (LinearLayout)convertView.findViewById(7);
			// Overlays and the banner badge start hidden. They are shown later only for campaigns
			// whose flags call for it.
			holder.dimRootLl1.setVisibility(View.GONE);
			
			holder.parentLayout2 = (LinearLayout)convertView.findViewById(8);
			holder.campaignIcon2 = (ImageView)convertView.findViewById(9);
			holder.contentsLayout2 = (LinearLayout)convertView.findViewById(10);
			holder.titleTv2 = (TextView)convertView.findViewById(11);
			holder.conditionTv2 = (TextView)convertView.findViewById(12);
			holder.rewardTv2 = (TextView)convertView.findViewById(13);
			holder.rootLayout2 = (LinearLayout)convertView.findViewById(14);
			holder.dimRootLl2 = (LinearLayout)convertView.findViewById(15);
			holder.dimRootLl2.setVisibility(View.GONE);
			
			holder.parentLayout3 = (LinearLayout)convertView.findViewById(16);
			holder.campaignIcon3 = (ImageView)convertView.findViewById(17);
			holder.contentsLayout3 = (LinearLayout)convertView.findViewById(0x00000012);
			holder.titleTv3 = (TextView)convertView.findViewById(0x00000013);
			holder.conditionTv3 = (TextView)convertView.findViewById(0x00000014);
			holder.rewardTv3 = (TextView)convertView.findViewById(0x00000015);
			holder.rootLayout3 = (LinearLayout)convertView.findViewById(0x00000016);
			holder.dimRootLl3 = (LinearLayout)convertView.findViewById(0x00000017);	
			holder.dimRootLl3.setVisibility(View.GONE);
			
			holder.parentLayout4 = (LinearLayout)convertView.findViewById(0x00000018);
			holder.campaignIcon4 = (ImageView)convertView.findViewById(0x00000019);
			holder.contentsLayout4 = (LinearLayout)convertView.findViewById(0x0000001a);
			holder.titleTv4 = (TextView)convertView.findViewById(0x0000001b);
			holder.conditionTv4 = (TextView)convertView.findViewById(0x0000001c);
			holder.rewardTv4 = (TextView)convertView.findViewById(0x0000001d);
			holder.rootLayout4 = (LinearLayout)convertView.findViewById(0x0000001e);
			holder.dimRootLl4 = (LinearLayout)convertView.findViewById(0x0000001f);	
			holder.dimRootLl4.setVisibility(View.GONE);
			
			
			holder.topLayout = (LinearLayout)convertView.findViewById(0x00000064);
			holder.specialIv = (ImageView)convertView.findViewById(0x00000065);
			holder.specialRewardTv = (TextView)convertView.findViewById(0x00000066);
			holder.specialRewardTv.setVisibility(View.GONE);
			
						
			// The holder is stored on the row so that a reused convertView skips all the id
			// lookups.
			convertView.setTag(holder);
		}else{
			// A reused row may still show overlays or a badge from the campaign it showed before,
			// so they are reset before the new campaign is bound.
			holder = (MultiCampaignHolder) convertView.getTag();
			holder.dimRootLl1.setVisibility(View.GONE);
			holder.dimRootLl2.setVisibility(View.GONE);
			holder.dimRootLl3.setVisibility(View.GONE);
			holder.dimRootLl4.setVisibility(View.GONE);
			holder.specialRewardTv.setVisibility(View.GONE);
		}
						
		// Binding order fixes the tags: startIndex++ hands out consecutive list indices in slot
		// order. Each tag therefore equals the index of the campaign shown in that slot.
		if(position == 0){						
			
			if(isSpecialOfferExists){
					
				if(campaignInfo1 != null){
					// The banner shows the special-offer image of campaign 0 and replaces both top
					// cards. It takes tag 0, so tapping it reports index 0.
					ImageLoader.download(campaignInfo1.getSpecialOfferImgURL(), holder.specialIv, false);
					holder.specialIv.setVisibility(View.VISIBLE);
					holder.rootLayout1.setVisibility(View.GONE);
					holder.rootLayout2.setVisibility(View.GONE);
					holder.specialIv.setOnClickListener(clickListener);
					holder.specialIv.setTag(startIndex++);
					
					// Only type code 7 gets the banner check badge here. It uses its own
					// translucent rounded shape, built anew for each call.
					if(topLeftCampaignTypeCode == 7){

						GradientDrawable shape = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {0x992b2b2b, 0x992b2b2b});
						shape.setShape(GradientDrawable.RECTANGLE);
						shape.setCornerRadius(5);
						shape.setGradientType(GradientDrawable.LINEAR_GRADIENT);
						shape.setStroke(1, Color.parseColor("#99ffffff"));

																	
						applyTextStyle(
								holder.specialRewardTv, 
								" " + labels.install_check + " " , 
								(int)26,
								0, 
								Color.parseColor("#ffffff"), 
								null, 
								Typeface.NORMAL, 
								false, 
								TruncateAt.END, 
								true);
						holder.specialRewardTv.setBackgroundDrawable(shape);
						
						// The badge shows only when campaign 0's key is true in participateFlag.
						// Otherwise it stays hidden.
						SharedPreferences pref = this.context.getSharedPreferences("participateFlag",  Activity.MODE_PRIVATE);
						boolean isParticipate = pref.getBoolean(campaignInfo1.getCampaignKey(), false);	
						
						if(isParticipate){
							holder.specialRewardTv.setVisibility(View.VISIBLE);
						}else{
							holder.specialRewardTv.setVisibility(View.GONE);
						}
												
					}else{
						holder.specialRewardTv.setVisibility(View.GONE);
					}
					
				}
				
				// In the special layout, the bottom cards get tags 1 and 2, continuing after the
				// banner's tag 0.
				if(campaignInfo3 != null){
					ImageLoader.download(bottomLeftImg, holder.campaignIcon3, false);
					holder.rootLayout3.setVisibility(View.VISIBLE);
					holder.rootLayout3.setTag(startIndex++);
				}else{
					holder.rootLayout3.setVisibility(View.GONE);
				}
				
				if(campaignInfo4 != null){
					ImageLoader.download(bottomRightImg, holder.campaignIcon4, false);
					holder.rootLayout4.setVisibility(View.VISIBLE);
					holder.rootLayout4.setTag(startIndex++);
				}else{
					holder.rootLayout4.setVisibility(View.GONE);
				}
				
			}else{
				// Without a special offer, the banner views are hidden and the top row is shown
				// again, in case this view last served a special-offer first row.
				holder.specialIv.setVisibility(View.GONE);
				holder.specialRewardTv.setVisibility(View.GONE);
				holder.topLayout.setVisibility(View.VISIBLE);		
								
				if(campaignInfo1 != null){
					ImageLoader.download(topLeftImg, holder.campaignIcon1, false);
					holder.rootLayout1.setVisibility(View.VISIBLE);
					holder.rootLayout1.setTag(startIndex++);
				}else{
					holder.rootLayout1.setVisibility(View.GONE);
				}
				
				if(campaignInfo2 != null){
					ImageLoader.download(topRightImg, holder.campaignIcon2, false);
					holder.rootLayout2.setVisibility(View.VISIBLE);
					holder.rootLayout2.setTag(startIndex++);
				}else{
					holder.rootLayout2.setVisibility(View.GONE);
				}	
				
				if(campaignInfo3 != null){
					ImageLoader.download(bottomLeftImg, holder.campaignIcon3, false);
					holder.rootLayout3.setVisibility(View.VISIBLE);
					holder.rootLayout3.setTag(startIndex++);
				}else{
					holder.rootLayout3.setVisibility(View.GONE);
				}
				
				if(campaignInfo4 != null){
					ImageLoader.download(bottomRightImg, holder.campaignIcon4, false);
					holder.rootLayout4.setVisibility(View.VISIBLE);
					holder.rootLayout4.setTag(startIndex++);
				}else{
					holder.rootLayout4.setVisibility(View.GONE);
				}							
			}
		}else{					
			
			// Rows after the first never show the banner, even when the reused view last served as
			// the first row.
			holder.specialIv.setVisibility(View.GONE);
			holder.specialRewardTv.setVisibility(View.GONE);
			
			if(campaignInfo1 != null){
				ImageLoader.download(topLeftImg, holder.campaignIcon1, false);
				holder.rootLayout1.setVisibility(View.VISIBLE);
				holder.rootLayout1.setTag(startIndex++);
			}else{
				holder.rootLayout1.setVisibility(View.GONE);
			}
			
			if(campaignInfo2 != null){
				ImageLoader.download(topRightImg, holder.campaignIcon2, false);
				holder.rootLayout2.setVisibility(View.VISIBLE);
				holder.rootLayout2.setTag(startIndex++);
			}else{
				holder.rootLayout2.setVisibility(View.GONE);
			}	
			
			if(campaignInfo3 != null){
				ImageLoader.download(bottomLeftImg, holder.campaignIcon3, false);
				holder.rootLayout3.setVisibility(View.VISIBLE);
				holder.rootLayout3.setTag(startIndex++);
			}else{
				holder.rootLayout3.setVisibility(View.GONE);
			}
			
			if(campaignInfo4 != null){
				ImageLoader.download(bottomRightImg, holder.campaignIcon4, false);
				holder.rootLayout4.setVisibility(View.VISIBLE);
				holder.rootLayout4.setTag(startIndex++);
			}else{
				holder.rootLayout4.setVisibility(View.GONE);
			}			
		}
										
		// Styles the top-left card. The same steps repeat for the other three slots, each with its
		// own views, key, title, condition and reward values. In the special-offer first row this
		// card is styled even though it stays hidden behind the banner.
		if(campaignInfo1 != null){
			holder.rootLayout1.setOnClickListener(clickListener);
			
			boolean isParticipate;
			boolean isComplete;
			String rewardInfo = "";
			
			// Completion is read first, because a completed campaign always shows its plain reward
			// text, even if it is also flagged as participated.
			SharedPreferences pref = this.context.getSharedPreferences("completeFlag",  Activity.MODE_PRIVATE);
			isComplete = pref.getBoolean(topLeftCampaignKey, false);
			
			if(isComplete) {
				holder.dimRootLl1.setBackgroundDrawable(completeDimBackground);
				holder.dimRootLl1.setVisibility(View.VISIBLE);
			}else{
				holder.dimRootLl1.setVisibility(View.GONE);
			}
			
			// Every card shares the same layered background instance.
			holder.parentLayout1.setBackgroundDrawable(cardBackground);
			holder.contentsLayout1.setBackgroundColor(Color.TRANSPARENT);			
			
			// Titles use design size 32 in the theme text color, on a single line cut at the end.
			applyTextStyle(
					holder.titleTv1, 
					topLeftTitle,
					(int)(32), 
					0, 
					Color.parseColor(textColor), 
					null, 
					Typeface.NORMAL, 
					true, 
					TruncateAt.END, 
					true);
			
			
			// Conditions use size 24 in a fixed gray, on a single line, and they are never
			// fake-bold.
			applyTextStyle(
					holder.conditionTv1, 
					topLeftCondition,
					(int)(24),	
					0, 
					Color.parseColor("#444848"), 
					null, 
					Typeface.NORMAL, 
					true, 
					TruncateAt.END, 
					false);
							
			// Only type codes 7, 9, 4 and 3 look up participation. Codes 7 and 9 use the
			// install-check label, and codes 4 and 3 use the participate-check label.
			if(topLeftCampaignTypeCode == 7 || topLeftCampaignTypeCode == 9){
				pref = this.context.getSharedPreferences("participateFlag",  Activity.MODE_PRIVATE);
				isParticipate = pref.getBoolean(topLeftCampaignKey, false);
				
				if(isParticipate){
					rewardInfo = labels.install_check;
				}				
			}else if(topLeftCampaignTypeCode == 4){
				pref = this.context.getSharedPreferences("participateFlag",  Activity.MODE_PRIVATE);
				isParticipate = pref.getBoolean(topLeftCampaignKey, false);
				
				if(isParticipate){
					rewardInfo = labels.participate_check;
				}
			}else if(topLeftCampaignTypeCode == 3){
				pref = this.context.getSharedPreferences("participateFlag",  Activity.MODE_PRIVATE);
				isParticipate = pref.getBoolean(topLeftCampaignKey, false);
				if(isParticipate)
					rewardInfo = labels.participate_check;
			}else{
				// Any other type code never shows a check badge, whatever the stored flags say.
				isParticipate = false;
			}
			
			
			// The check badge applies only while participated and not yet completed. For example,
			// participated true and complete true falls through to the plain reward text under the
			// dim overlay.
			if(isParticipate && isComplete == false){																		
				
				// Spaces pad the label on both sides so the text does not touch the outlined
				// background.
				applyTextStyle(
						holder.rewardTv1, 
						" " + rewardInfo + " " , 
						(int)26,
						0, 
						Color.parseColor(rewardCheckColor), 
						null, 
						Typeface.NORMAL, 
						true, 
						TruncateAt.END, 
						true);	
				holder.rewardTv1.setBackgroundDrawable(checkedRewardBackground);
			}else{
								
				// Multi-reward text gets the rewardInfo1 prefix at size 24. Single-reward text is
				// shown alone at the slightly larger size 26.
				if(topLeftIsMultiReward){					
					applyTextStyle(
							holder.rewardTv1, 
							labels.rewardInfo1 + topLeftRewardInfo, 
							(int)(24),
							0, 
							Color.parseColor(rewardColor), 
							null, 
							Typeface.NORMAL, 
							true, 
							TruncateAt.END, 
							true);		
				}else{					
					applyTextStyle(
							holder.rewardTv1, 
							topLeftRewardInfo, 
							(int)26,
							0, 
							Color.parseColor(rewardColor), 
							null, 
							Typeface.NORMAL, 
							true, 
							TruncateAt.END, 
							true);						
				}
				
				holder.rewardTv1.setBackgroundDrawable(rewardBackground);
			}									
		}
		
		// Top-right card, styled with the same rules as the top-left card.
		if(campaignInfo2 != null){
			holder.rootLayout2.setOnClickListener(clickListener);
			
			boolean isParticipate;
			boolean isComplete;
			String rewardInfo = "";
			
			SharedPreferences pref = this.context.getSharedPreferences("completeFlag",  Activity.MODE_PRIVATE);
			isComplete = pref.getBoolean(topRightCampaignKey, false);
			
			if(isComplete) {
				holder.dimRootLl2.setBackgroundDrawable(completeDimBackground);
				holder.dimRootLl2.setVisibility(View.VISIBLE);
			}else{
				holder.dimRootLl2.setVisibility(View.GONE);
			}
			
			holder.parentLayout2.setBackgroundDrawable(cardBackground);
			holder.contentsLayout2.setBackgroundColor(Color.TRANSPARENT);
			
			applyTextStyle(
					holder.titleTv2, 
					topRightTitle,
					(int)(32), 
					0, 
					Color.parseColor(textColor), 
					null, 
					Typeface.NORMAL, 
					true, 
					TruncateAt.END, 
					true);
			applyTextStyle(
					holder.conditionTv2, 
					topRightCondition,
					(int)(24),	
					0, 
					Color.parseColor("#444848"), 
					null, 
					Typeface.NORMAL, 
					true, 
					TruncateAt.END, 
					false);
										
			if(topRightCampaignTypeCode == 7 || topRightCampaignTypeCode == 9){
				pref = this.context.getSharedPreferences("participateFlag",  Activity.MODE_PRIVATE);
				isParticipate = pref.getBoolean(topRightCampaignKey, false);
				
				if(isParticipate){
					rewardInfo = labels.install_check;
				}				
			}else if(topRightCampaignTypeCode == 4){
				pref = this.context.getSharedPreferences("participateFlag",  Activity.MODE_PRIVATE);
				isParticipate = pref.getBoolean(topRightCampaignKey, false);
				
				if(isParticipate){
					rewardInfo = labels.participate_check;
				}
			}else if(topRightCampaignTypeCode == 3){
				pref = this.context.getSharedPreferences("participateFlag",  Activity.MODE_PRIVATE);
				isParticipate = pref.getBoolean(topRightCampaignKey, false);
				if(isParticipate)
					rewardInfo = labels.participate_check;
			}else{
				isParticipate = false;
			}
			
			
			if(isParticipate && isComplete == false){																
				applyTextStyle(
						holder.rewardTv2, 
						" " + rewardInfo + " " , 
						(int)26,
						0, 
						Color.parseColor(rewardCheckColor), 
						null, 
						Typeface.NORMAL, 
						true, 
						TruncateAt.END, 
						true);	
				holder.rewardTv2.setBackgroundDrawable(checkedRewardBackground);
			}else{
				if(topRightIsMultiReward){
					applyTextStyle(
							holder.rewardTv2, 
							labels.rewardInfo1 + topRightRewardInfo, 
							(int)(24),
							0, 
							Color.parseColor(rewardColor), 
							null, 
							Typeface.NORMAL, 
							true, 
							TruncateAt.END, 
							true);			
				}else{
					applyTextStyle(
							holder.rewardTv2, 
							topRightRewardInfo, 
							(int)26,
							0, 
							Color.parseColor(rewardColor), 
							null, 
							Typeface.NORMAL, 
							true, 
							TruncateAt.END, 
							true);		
				}
				
				holder.rewardTv2.setBackgroundDrawable(rewardBackground);
			}									
		}
		
		// Bottom-left card, styled with the same rules as the top-left card.
		if(campaignInfo3 != null){			
			holder.rootLayout3.setOnClickListener(clickListener);
			
			boolean isParticipate;
			boolean isComplete;
			String rewardInfo = "";
			
			SharedPreferences pref = this.context.getSharedPreferences("completeFlag",  Activity.MODE_PRIVATE);
			isComplete = pref.getBoolean(bottomLeftCampaignKey, false);
			
			if(isComplete) {
				holder.dimRootLl3.setBackgroundDrawable(completeDimBackground);
				holder.dimRootLl3.setVisibility(View.VISIBLE);
			}else{
				holder.dimRootLl3.setVisibility(View.GONE);
			}
			
			holder.parentLayout3.setBackgroundDrawable(cardBackground);
			holder.contentsLayout3.setBackgroundColor(Color.TRANSPARENT);
			
			applyTextStyle(
					holder.titleTv3, 
					bottomLeftTitle,
					(int)(32), 
					0, 
					Color.parseColor(textColor), 
					null, 
					Typeface.NORMAL, 
					true, 
					TruncateAt.END, 
					true);
			applyTextStyle(
					holder.conditionTv3, 
					bottomLeftCondition,
					(int)(24),	
					0, 
					Color.parseColor("#444848"), 
					null, 
					Typeface.NORMAL, 
					true, 
					TruncateAt.END, 
					false);
										
			if(bottomLeftCampaignTypeCode == 7 || bottomLeftCampaignTypeCode == 9){
				pref = this.context.getSharedPreferences("participateFlag",  Activity.MODE_PRIVATE);
				isParticipate = pref.getBoolean(bottomLeftCampaignKey, false);
				
				if(isParticipate){
					rewardInfo = labels.install_check;
				}				
			}else if(bottomLeftCampaignTypeCode == 4){
				pref = this.context.getSharedPreferences("participateFlag",  Activity.MODE_PRIVATE);
				isParticipate = pref.getBoolean(bottomLeftCampaignKey, false);
				
				if(isParticipate){
					rewardInfo = labels.participate_check;
				}
			}else if(bottomLeftCampaignTypeCode == 3){
				pref = this.context.getSharedPreferences("participateFlag",  Activity.MODE_PRIVATE);
				isParticipate = pref.getBoolean(bottomLeftCampaignKey, false);
				if(isParticipate)
					rewardInfo = labels.participate_check;
			}else{
				isParticipate = false;
			}
			
			
			if(isParticipate && isComplete == false){																		
								
				applyTextStyle(
						holder.rewardTv3, 
						" " + rewardInfo + " " , 
						(int)26,
						0, 
						Color.parseColor(rewardCheckColor), 
						null, 
						Typeface.NORMAL, 
						true, 
						TruncateAt.END, 
						true);	
				holder.rewardTv3.setBackgroundDrawable(checkedRewardBackground);
			}else{
				if(bottomLeftIsMultiReward){
					applyTextStyle(
							holder.rewardTv3, 
								labels.rewardInfo1 + bottomLeftRewardInfo, 
								(int)(24), 
							0, 
							Color.parseColor(rewardColor), 
							null, 
							Typeface.NORMAL, 
							true, 
							TruncateAt.END, 
							true);		
				}else{
					applyTextStyle(
							holder.rewardTv3, 
							bottomLeftRewardInfo, 
							(int)26,
							0, 
							Color.parseColor(rewardColor), 
							null, 
							Typeface.NORMAL, 
							true, 
							TruncateAt.END, 
							true);		
										
				}
				holder.rewardTv3.setBackgroundDrawable(rewardBackground);
			}									
		}
		
		// Bottom-right card, styled with the same rules as the top-left card.
		if(campaignInfo4 != null){			
			holder.rootLayout4.setOnClickListener(clickListener);
			
			boolean isParticipate;
			boolean isComplete;
			String rewardInfo = "";
			
			SharedPreferences pref = this.context.getSharedPreferences("completeFlag",  Activity.MODE_PRIVATE);
			isComplete = pref.getBoolean(bottomRightCampaignKey, false);
			
			if(isComplete) {
				holder.dimRootLl4.setBackgroundDrawable(completeDimBackground);
				holder.dimRootLl4.setVisibility(View.VISIBLE);
			}else{
				holder.dimRootLl4.setVisibility(View.GONE);
			}
			
			holder.parentLayout4.setBackgroundDrawable(cardBackground);
			holder.contentsLayout4.setBackgroundColor(Color.TRANSPARENT);
			
			applyTextStyle(
					holder.titleTv4, 
					bottomRightTitle,
					(int)(32), 
					0, 
					Color.parseColor(textColor), 
					null, 
					Typeface.NORMAL, 
					true, 
					TruncateAt.END, 
					true);
			applyTextStyle(
					holder.conditionTv4, 
					bottomRightCondition,
					(int)(24),	
					0, 
					Color.parseColor("#444848"), 
					null, 
					Typeface.NORMAL, 
					true, 
					TruncateAt.END, 
					false);
										
			if(bottomRightCampaignTypeCode == 7 || bottomRightCampaignTypeCode == 9){
				pref = this.context.getSharedPreferences("participateFlag",  Activity.MODE_PRIVATE);
				isParticipate = pref.getBoolean(bottomRightCampaignKey, false);
				
				if(isParticipate){
					rewardInfo = labels.install_check;
				}				
			}else if(bottomRightCampaignTypeCode == 4){
				pref = this.context.getSharedPreferences("participateFlag",  Activity.MODE_PRIVATE);
				isParticipate = pref.getBoolean(bottomRightCampaignKey, false);
				
				if(isParticipate){
					rewardInfo = labels.participate_check;
				}
			}else if(bottomRightCampaignTypeCode == 3){
				pref = this.context.getSharedPreferences("participateFlag",  Activity.MODE_PRIVATE);
				isParticipate = pref.getBoolean(bottomRightCampaignKey, false);
				if(isParticipate)
					rewardInfo = labels.participate_check;
			}else{
				isParticipate = false;
			}
			
			
			if(isParticipate && isComplete == false){																		
				
				applyTextStyle(
						holder.rewardTv4, 
						" " + rewardInfo + " " , 
						(int)26,
						0, 
						Color.parseColor(rewardCheckColor), 
						null, 
						Typeface.NORMAL, 
						true, 
						TruncateAt.END, 
						true);	
				holder.rewardTv4.setBackgroundDrawable(checkedRewardBackground);
			}else{
				if(bottomRightIsMultiReward){
					applyTextStyle(
							holder.rewardTv4, 
							labels.rewardInfo1 + bottomRightRewardInfo, 
							(int)(24),
							0, 
							Color.parseColor(rewardColor), 
							null, 
							Typeface.NORMAL, 
							true, 
							TruncateAt.END, 
							true);		
				}else{
					applyTextStyle(
							holder.rewardTv4,
							bottomRightRewardInfo, 
							(int)26,
							0, 
							Color.parseColor(rewardColor), 
							null, 
							Typeface.NORMAL, 
							true, 
							TruncateAt.END, 
							true);		
				}
				
				holder.rewardTv4.setBackgroundDrawable(rewardBackground);
			}									
		}
		
		// Every returned row is remembered weakly, so holding it here does not keep the view alive
		// for recycle.
		this.recyclableViews.add(new WeakReference<View>(convertView));
		
		return convertView;
	}

	/**
	 * Releases the remembered row views through ViewUtils.recursiveRecycle and then drops the
	 * list. Because the list becomes null, getView must not run after this call. Any exception
	 * during release is swallowed.
	 */
	public void recycle(){
		try{
			if(this.recyclableViews != null){
				for(WeakReference<View> view : this.recyclableViews){			
					// A view that has already been garbage-collected yields null from get(), and
					// that null is passed on as is.
					ViewUtils.recursiveRecycle(view.get());
				}
				this.recyclableViews.clear();
				this.recyclableViews = null;
			}
		}catch(Exception e){
			
		}
	}	
	
	/**
	 * Only swaps the list reference. getCount and getView read the new list on their next call,
	 * and the list view is not notified from here.
	 */
	public void setList(List<CampaignInfo> campaigns){
		this.campaigns = campaigns;
	}

}
