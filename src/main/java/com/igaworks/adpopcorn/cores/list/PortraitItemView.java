/*
 * Builds one portrait offer row in code for OfferListAdapter. The row has an icon frame with a
 * campaign image and a badge drawn over it, a weighted column of three single-line texts, and a
 * right column with a label above the reward text, followed by two thin horizontal lines. The
 * children the adapter fills get ids 0 to 9, matching LandscapeItemView2 and the adapter's
 * findViewById calls, so changing an id breaks the lookup. Sizes are design units multiplied by
 * the factor from DisplayUtil.getInverseOfScale, and MakeItemListView wraps construction and sets
 * list layout params.
 */
package com.igaworks.adpopcorn.cores.list;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.cores.common.DisplayUtil;
import com.igaworks.adpopcorn.design.StylerSettings;

public class PortraitItemView extends LinearLayout {
    private Context context;

    /**
     * Set once in the constructor and multiplied into every design size. For example, 128 with a
     * factor of 1.5 becomes 192 px; the int cast drops any fraction.
     */
    private double scale = 0;
    
    /** Create PortraitItemView */
    public PortraitItemView(Context _context) {
        super(_context);
        this.context = _context;
        this.scale = DisplayUtil.getInverseOfScale(this.context);
        
        LinearLayout parentLayout = new LinearLayout(context);
        // The outer vertical layout is 160 units tall. It holds the 158-unit content row above the
        // two lines added at the end.
        parentLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (int)(160*scale)));
        parentLayout.setOrientation(LinearLayout.VERTICAL);
        
        LinearLayout parentLayout2 = new LinearLayout(context);
        parentLayout2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (int)(158*scale)));
        parentLayout2.setOrientation(LinearLayout.HORIZONTAL);
        parentLayout2.setGravity(Gravity.CENTER_VERTICAL);
        // Id 0 is read back as holder.parentLayout, whose background the adapter sets to white.
        parentLayout2.setId(0);
        
        // From API level 11 (HONEYCOMB) the row's left padding is 14 units, and older versions get
        // 26. The right padding is 26 in both cases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        	parentLayout2.setPadding((int)(14*scale), 0, (int)(26*scale), 0);
        else
        	parentLayout2.setPadding((int)(26*scale), 0, (int)(26*scale), 0);
        
        FrameLayout iconLayout = new FrameLayout(context);
        LinearLayout.LayoutParams layouParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layouParam.rightMargin = (int)(12*scale);
        iconLayout.setLayoutParams(layouParam);
        
        ImageView iconImageView = new ImageView(context);
        // The icon is 128 units square. getView replaces these params on every bind with its own,
        // using a 12-unit left margin and a top margin of 0 or 6.
        FrameLayout.LayoutParams imageParam = new FrameLayout.LayoutParams((int)(128*scale), (int)(128*scale));
        imageParam.leftMargin = (int)(18*scale);
        imageParam.topMargin= (int)(6*scale);
        iconImageView.setLayoutParams(imageParam);
        iconImageView.setId(1);
        iconLayout.addView(iconImageView);
        
        // Added second, so the badge draws above the icon. With no margins it sits in the frame's
        // top-left corner, and FIT_XY stretches the bitmap to 56 by 40 units.
        ImageView badgeImageView = new ImageView(context);
        badgeImageView.setLayoutParams(new FrameLayout.LayoutParams((int)(56*scale), (int)(40*scale)));
        badgeImageView.setScaleType(ScaleType.FIT_XY);
        badgeImageView.setId(2);
        iconLayout.addView(badgeImageView);
        
        parentLayout2.addView(iconLayout);
        
        LinearLayout vContentsLayout = new LinearLayout(context);
        // A width of 0 with weight 1 gives this column all the width left between the icon frame
        // and the right column.
        vContentsLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT, 1));
        vContentsLayout.setOrientation(LinearLayout.VERTICAL);
        vContentsLayout.setGravity(Gravity.CENTER_VERTICAL);
        vContentsLayout.setId(3);
        
        TextView title = new TextView(context);
        title.setLayoutParams(new LinearLayout.LayoutParams(-1, LayoutParams.WRAP_CONTENT));
        title.setId(4);
        title.setSingleLine();
        // At 0.90 text scale, glyphs are drawn narrower so more of a single-line title fits.
        title.setTextScaleX(0.90f);
        vContentsLayout.addView(title);
        
        TextView desc = new TextView(context);
        desc.setLayoutParams(new LinearLayout.LayoutParams(-1, LayoutParams.WRAP_CONTENT));
        desc.setId(5);
        desc.setSingleLine();
        desc.setTextScaleX(0.90f);
        vContentsLayout.addView(desc);
        
        TextView socialType = new TextView(context);
        socialType.setLayoutParams(new LinearLayout.LayoutParams(-1, LayoutParams.WRAP_CONTENT));
        socialType.setId(6);
        socialType.setSingleLine();
        vContentsLayout.addView(socialType);
        
        parentLayout2.addView(vContentsLayout);
        
        LinearLayout hContentsLayout = new LinearLayout(context);
        LinearLayout.LayoutParams hLayoutParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Unlike the landscape row, this column has no right margin; the row's 26-unit right
        // padding sets the gap to the edge.
        hLayoutParam.leftMargin = (int)(12*scale);
        hContentsLayout.setLayoutParams(hLayoutParam); 
        hContentsLayout.setOrientation(LinearLayout.VERTICAL);
        hContentsLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        hContentsLayout.setId(7);
        
        TextView lastEndBtn = new TextView(context);
        LinearLayout.LayoutParams paramLastEndBtn = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramLastEndBtn.bottomMargin  = (int)(6*scale);
        lastEndBtn.setLayoutParams(paramLastEndBtn);
        lastEndBtn.setId(8);
        // The padding leaves room around the label text inside the rounded background the adapter
        // sets on it.
        lastEndBtn.setPadding((int)(8*scale), (int)(4*scale), (int)(8*scale), (int)(4*scale));
        lastEndBtn.setGravity(Gravity.RIGHT);
        hContentsLayout.addView(lastEndBtn);
        
        TextView reward = new TextView(context);
        // The height is fixed at 64 units, enough space for the two lines the adapter writes.
        reward.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int)(64*scale))); 
        reward.setId(9);
        reward.setGravity(Gravity.RIGHT);
        hContentsLayout.addView(reward);
        
        parentLayout2.addView(hContentsLayout);
        
        parentLayout.addView(parentLayout2);
        
        ImageView frame = new ImageView(context);
        // A height of 2 is raw pixels, not multiplied by scale, so the line stays 2 px on every
        // screen.
        frame.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 2));
        // The theme colour is built from its eight ARGB hex digits unless it is the default.
        frame.setBackgroundColor(Color.parseColor(StylerSettings.themeStyle.themeColor != StylerSettings.themeStyle.DEFAULT_THEME? String.format("#%08x", StylerSettings.themeStyle.themeColor) : "#ff7bb833"));
        
        ImageView upSideLine = new ImageView(context);
        upSideLine.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 2));
        // A white 2 px line drawn below the theme-coloured line.
        upSideLine.setBackgroundColor(Color.parseColor("#ffffff"));
        
        parentLayout.addView(frame);
        parentLayout.addView(upSideLine);
        
        this.addView(parentLayout);
    }

    public static PortraitItemView MakeItemListView(Context _context) {
        PortraitItemView itemViewDirection = new PortraitItemView(_context);
        // -1 is MATCH_PARENT for both width and height in AbsListView.LayoutParams, the params
        // type for a list's children.
        AbsListView.LayoutParams defParam = new AbsListView.LayoutParams(-1, -1);
        itemViewDirection.setLayoutParams(defParam);
        return itemViewDirection;
    }
}
