/*
 * Builds one landscape offer row entirely in code. The row has a left icon frame with a campaign
 * image and a badge drawn over it, a weighted middle column of three single-line texts, and a
 * right column with a small label above the reward text. Each child the adapter fills later gets a
 * fixed numeric id from 0 to 9, and OfferListAdapter.getView finds children by exactly these ids,
 * so they must match its lookups. Design sizes are multiplied by the factor from
 * DisplayUtil.getInverseOfScale and truncated to int. MakeItemListView also sets the row's list
 * layout params.
 */
package com.igaworks.adpopcorn.cores.list;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.activity.ApOfferWallActivity_NT;
import com.igaworks.adpopcorn.cores.common.DisplayUtil;
import com.igaworks.adpopcorn.jess.ui.TwoWayAbsListView;

public class LandscapeItemView2 extends LinearLayout{
    private Context context;
    /**
     * Set once in the constructor and multiplied into every design size. For example, with a
     * factor of 1.5 the 18-unit margin becomes 27 px, and with 0.75 it becomes 13, because the
     * cast drops the fraction of 13.5.
     */
    private double scale = 0;
    
    /** Create LandscapeItemView2 */
    public LandscapeItemView2(Context _context){    	
    	super(_context);
    	
        this.context = _context;
        
        this.scale = DisplayUtil.getInverseOfScale(this.context);
        
        LinearLayout parentLayout = new LinearLayout(this.context);
        // The width is 720 multiplied by scale, while the height is
        // ApOfferWallActivity_NT.LADNSCAPE_ITEM_HEIGHT used as given, without scaling.
        parentLayout.setLayoutParams(new LinearLayout.LayoutParams((int)(((double)720) * scale), ApOfferWallActivity_NT.LADNSCAPE_ITEM_HEIGHT));
        parentLayout.setOrientation(LinearLayout.VERTICAL);
        
        LinearLayout parentLayout14 = new LinearLayout(this.context);
        parentLayout14.setLayoutParams(new LinearLayout.LayoutParams((int)(((double)720) * scale), ApOfferWallActivity_NT.LADNSCAPE_ITEM_HEIGHT));
        parentLayout14.setOrientation(LinearLayout.HORIZONTAL);
        parentLayout14.setGravity(Gravity.CENTER_VERTICAL);
        // With id 0 the adapter can reach this row container as holder.parentLayout and set its
        // background.
        parentLayout14.setId(0);
        
        FrameLayout iconLayout = new FrameLayout(context);
        LinearLayout.LayoutParams layouParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Only below API level 11 does the icon frame get an extra 18-unit left padding, on top of
        // the icon's own 18-unit left margin.
        if (android.os.Build.VERSION.SDK_INT < 11)
        	iconLayout.setPadding((int)(18*scale), 0, 0, 0);
        layouParam.rightMargin = (int)(12*scale);
        iconLayout.setLayoutParams(layouParam);
        
        ImageView iconImageView = new ImageView(this.context);
        // The icon is a square of LANDSCAPE_ICON_SIZE used unscaled. Its left and top margins push
        // it right and down, leaving the frame's top-left corner to the badge.
        FrameLayout.LayoutParams imageParam = new FrameLayout.LayoutParams(ApOfferWallActivity_NT.LANDSCAPE_ICON_SIZE, ApOfferWallActivity_NT.LANDSCAPE_ICON_SIZE);
        imageParam.leftMargin = (int)(18*scale);
        imageParam.topMargin = (int)(6*scale);
        iconImageView.setLayoutParams(imageParam);
        iconImageView.setId(1);
        iconLayout.addView(iconImageView);
        
        // Added after the icon, so the FrameLayout draws the badge above it. FIT_XY stretches any
        // badge bitmap to exactly 56 by 40 design units.
        ImageView badgeImageView = new ImageView(context);
        FrameLayout.LayoutParams iconParam = new FrameLayout.LayoutParams((int)(56*scale), (int)(40*scale));
        iconParam.leftMargin = (int)(4*scale);
        badgeImageView.setLayoutParams(iconParam);
        badgeImageView.setScaleType(ScaleType.FIT_XY);
        badgeImageView.setId(2);
        iconLayout.addView(badgeImageView);
        
        parentLayout14.addView(iconLayout);
        
        LinearLayout vContentsLayout = new LinearLayout(this.context);
        // A width of 0 with weight 1 gives this column all the horizontal space left after the
        // icon frame and the right column are measured.
        vContentsLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT, 1));
        vContentsLayout.setOrientation(LinearLayout.VERTICAL);
        vContentsLayout.setGravity(Gravity.CENTER_VERTICAL);
        vContentsLayout.setId(3);
        
        TextView title = new TextView(this.context);
        title.setLayoutParams(new LinearLayout.LayoutParams(-1, LayoutParams.WRAP_CONTENT));
        title.setId(4);
        title.setSingleLine();
        // A text scale of 0.9 draws glyphs at 90 percent width, so more of a long title fits on
        // its single line.
        title.setTextScaleX(0.9f);
        vContentsLayout.addView(title);
        
        TextView desc = new TextView(this.context);
        desc.setLayoutParams(new LinearLayout.LayoutParams(-1, LayoutParams.WRAP_CONTENT));
        desc.setId(5);
        desc.setSingleLine();
        desc.setTextScaleX(0.9f);
        vContentsLayout.addView(desc);
        
        TextView socialType = new TextView(this.context);
        socialType.setLayoutParams(new LinearLayout.LayoutParams(-1, LayoutParams.WRAP_CONTENT));
        socialType.setId(6);
        socialType.setSingleLine();
        vContentsLayout.addView(socialType);
        
        parentLayout14.addView(vContentsLayout);
        
        LinearLayout hContentsLayout = new LinearLayout(this.context);
        LinearLayout.LayoutParams hLayoutParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        hLayoutParam.leftMargin = (int)(12 * scale);
        hLayoutParam.rightMargin = (int)(18*scale);
        hContentsLayout.setLayoutParams(hLayoutParam);
        hContentsLayout.setOrientation(LinearLayout.VERTICAL);
        // Right gravity aligns both the label and the reward text to the right edge of this
        // column.
        hContentsLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        hContentsLayout.setId(7);
        
        TextView lastEndBtn = new TextView(this.context);
        LinearLayout.LayoutParams paramLastEndBtn = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramLastEndBtn.bottomMargin  = (int)(6*scale);
        lastEndBtn.setLayoutParams(paramLastEndBtn);
        lastEndBtn.setId(8);
        // The padding leaves room around the label text for the rounded background drawable the
        // adapter sets on it.
        lastEndBtn.setPadding((int)(8*scale), (int)(4*scale), (int)(8*scale), (int)(4*scale));
        lastEndBtn.setGravity(Gravity.RIGHT);
        hContentsLayout.addView(lastEndBtn);
        
        TextView reward = new TextView(this.context);
        // The height is fixed at 64 design units; the adapter writes two lines of text here.
        reward.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int)(64*scale)));
        reward.setId(9);
        reward.setGravity(Gravity.RIGHT);
        hContentsLayout.addView(reward);
        
        parentLayout14.addView(hContentsLayout);
        
        parentLayout.addView(parentLayout14);
        
        // Only parentLayout is added to this view; the adapter's id lookups reach the nested
        // children through it.
        this.addView(parentLayout);
    }
    
    public static LandscapeItemView2 MakeItemListView(Context context){
    	LandscapeItemView2 view = new LandscapeItemView2(context);
    	double inverseScale = DisplayUtil.getInverseOfScale(context);
    	// The row is as wide as its inner layouts (720 times the inverse scale) and fills the
    	// list's height, using the layout params type from TwoWayAbsListView.
    	TwoWayAbsListView.LayoutParams defParam = new TwoWayAbsListView.LayoutParams((int)(((double)720)*inverseScale), LayoutParams.FILL_PARENT);
    	view.setLayoutParams(defParam);	
    	
    	return view;
    }
}
