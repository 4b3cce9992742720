/*
 * Binds a list of ParticipationInfo records to rows built by ParticipationItemView and styles
 * their text from theme colors resolved once in the constructor. getView builds a row and its
 * holder the first time and reuses the tagged holder after that. It compares each record's status
 * with "1" to choose one of two status labels, each with its own badge background. The badge and
 * row-background drawables are created once and shared by every row. Each returned view is kept as
 * a weak reference so that recycle() can release it later.
 */
package com.igaworks.adpopcorn.cores.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.cores.campaign.ParticipationInfo;
import com.igaworks.adpopcorn.cores.common.DisplayUtil;
import com.igaworks.adpopcorn.cores.common.LocalizedMessages;
import com.igaworks.adpopcorn.cores.view.item.ParticipatedItemHolder;
import com.igaworks.adpopcorn.design.StylerSettings;
import com.igaworks.util.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ParticipationListAdapter extends BaseAdapter
{
	private String titleColor;
	private String rewardColor;
	
	private Context context;

	private List<ParticipationInfo> items;
	/**
	 * A status equal to this value gets the blue participate-complete badge; any other status gets
	 * the gray reward-sent badge.
	 */
	private String completeStatusCode = "1";
	
	private LocalizedMessages textResources;
	
	/**
	 * Both badges are white rounded rectangles with a 2 px stroke. The stroke is gray #939394 for
	 * the completed badge and blue #007aff for the participating badge.
	 */
	private GradientDrawable completeBadgeBackground;
	private GradientDrawable participateBadgeBackground;
	
	private GradientDrawable itemStrokeBackground;
	private GradientDrawable itemShadowBackground;
	/**
	 * Layer 1 is a white fill inset 2 px on the right and bottom over the stroked layer 0, so the
	 * themed stroke shows only along those two edges.
	 */
	private LayerDrawable itemBackground;

	/**
	 * Grows by one entry on every getView call, including calls that reuse a view. The references
	 * are weak so rows are not kept alive.
	 */
	private List<WeakReference<View>> recycleViews = new ArrayList<WeakReference<View>>(); 

	public ParticipationListAdapter(Context context, List<ParticipationInfo> items, LocalizedMessages textResources)
	{
		this.context = context;
		this.items = items;
		this.textResources = textResources;
		
		// %08x keeps the alpha byte, so a theme color of 0xff112233 becomes "#ff112233" for
		// Color.parseColor.
		if(StylerSettings.themeStyle.textThemeColor != StylerSettings.themeStyle.DEFAULT_TEXT_THEME)
			titleColor = String.format("#%08x", StylerSettings.themeStyle.textThemeColor);
		else
			titleColor = "#ff355b07";
		
		if(StylerSettings.themeStyle.rewardThemeColor != StylerSettings.themeStyle.DEFAULT_REWARD_THEME)
			rewardColor = String.format("#%08x", StylerSettings.themeStyle.rewardThemeColor);
		else
			rewardColor = "#ffeb4f23";
		
		completeBadgeBackground = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { Color.WHITE, Color.WHITE });
		completeBadgeBackground.setShape(GradientDrawable.RECTANGLE);
		completeBadgeBackground.setCornerRadius(5);
		completeBadgeBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		completeBadgeBackground.setStroke(2, Color.parseColor("#939394"));
		
		participateBadgeBackground = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { Color.WHITE, Color.WHITE });
		participateBadgeBackground.setShape(GradientDrawable.RECTANGLE);
		participateBadgeBackground.setCornerRadius(5);
		participateBadgeBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		participateBadgeBackground.setStroke(2, Color.parseColor("#007aff"));
		
		itemStrokeBackground = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { Color.WHITE, Color.WHITE });
		itemStrokeBackground.setShape(GradientDrawable.RECTANGLE);
		itemStrokeBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		itemStrokeBackground.setStroke(2, Color.parseColor(StylerSettings.themeStyle.themeColor != StylerSettings.themeStyle.DEFAULT_THEME ? String.format("#%08x", StylerSettings.themeStyle.themeColor) : "#ff7bb833"));   
		
		itemShadowBackground = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { Color.WHITE, Color.WHITE });
		itemShadowBackground.setShape(GradientDrawable.RECTANGLE);
		itemShadowBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		
		Drawable [] layers = { itemStrokeBackground, itemShadowBackground }; 
    	itemBackground = new LayerDrawable(layers);        
    	itemBackground.setLayerInset(0, 0, 0, 0, 0);
    	itemBackground.setLayerInset(1, 0, 0, 2, 2);    	
	}
	
	/**
	 * textSize is in design pixels and is scaled then truncated, so 26 at a factor of 0.5 becomes
	 * 13 px. The fake-bold flag is only ever added, never cleared.
	 */
	private void styleText(TextView tv, String text, int textSize, int textColor, Typeface typeface, int style, boolean isSingleLine, TruncateAt ellipsize, boolean isBold) {
		tv.setText(text);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)((double)textSize * DisplayUtil.getInverseOfScale(context)));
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
	public Object getItem(int position) {
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ParticipationInfo item = items.get(position);
		
		String participateName = item.getCampaginTitle();
		String participateDate = item.getParticipationTime();
		String participateReward = item.getRewardItem();
		String participateStatus = item.getCampaginStatus();
		
		ParticipatedItemHolder holder = null;
		if(convertView == null)
		{
			holder = new ParticipatedItemHolder();

			// The record is passed only when the row is built; the fields are filled below on
			// every bind.
			convertView = ParticipationItemView.MakeItemListView(context, item, textResources);

			// Only ids 0, 2, 3, 4 and 5 are kept; the text column with id 1 is not needed after
			// the row is built.
			holder.rootLayout = (LinearLayout)convertView.findViewById(0);
			holder.titleTv = (TextView)convertView.findViewById(2);
			holder.participateDateTv = (TextView)convertView.findViewById(3);
			holder.earnRewardTv = (TextView)convertView.findViewById(4);
			holder.statusTv = (TextView)convertView.findViewById(5);
			
			holder.cached_view = convertView;
			holder.position = position;
			
			convertView.setTag(holder);
		}
		else
			holder = (ParticipatedItemHolder) convertView.getTag();

		holder.rootLayout.setBackgroundDrawable(itemBackground);
		
		styleText(holder.titleTv, participateName, 32, Color.parseColor(titleColor), null, Typeface.NORMAL, true, TruncateAt.END, true);
		
		// isCompleted is true when the status differs from "1". The status must be non-null,
		// because equals is called on it.
		boolean isCompleted = participateStatus.equals(this.completeStatusCode) ? false : true;
		// Both branches style the date and reward the same way; only the status text, its color
		// and the badge background differ.
		if(isCompleted) {
			styleText(holder.participateDateTv, participateDate, 24, Color.parseColor("#222c23"), null, Typeface.NORMAL, true, TruncateAt.END, false);
			styleText(holder.earnRewardTv, "+ " + participateReward, 26, Color.parseColor(rewardColor), null, Typeface.NORMAL, true, TruncateAt.END, true);
			styleText(holder.statusTv, textResources.send_reward_complete, 26, Color.parseColor("#939394"), null, Typeface.NORMAL, true, TruncateAt.END, true);
			holder.statusTv.setBackgroundDrawable(completeBadgeBackground);
		}
		else {
			styleText(holder.participateDateTv, participateDate, 24, Color.parseColor("#222c23"), null, Typeface.NORMAL, true, TruncateAt.END, false);
			styleText(holder.earnRewardTv, "+ " + participateReward, 26, Color.parseColor(rewardColor), null, Typeface.NORMAL, true, TruncateAt.END, true);
			styleText(holder.statusTv, textResources.participate_complete, 26, Color.parseColor("#007aff"), null, Typeface.NORMAL, true, TruncateAt.END, true);
			holder.statusTv.setBackgroundDrawable(participateBadgeBackground);
		}
		
		// Appended on every call, even when the view is reused.
		recycleViews.add(new WeakReference<View>(convertView));
		
		return convertView;
	}
	
	/**
	 * Each weak referent may already be collected, in which case get() returns null. The reference
	 * list is cleared and then set to null. Any exception thrown during cleanup is swallowed.
	 */
	public void recycle() {
		try 
        {
        	if(recycleViews != null)
        	{
        		for(WeakReference<View> listView : recycleViews) 
        			ViewUtils.recursiveRecycle(listView.get());
        		
        		recycleViews.clear();
        		recycleViews = null;
        	}        		
        } catch(Exception e) {
        }
	}
	
	/**
	 * The caller must still notify the list that the data changed.
	 */
	public void setList(List<ParticipationInfo> list){
		this.items = list;
	}
}
