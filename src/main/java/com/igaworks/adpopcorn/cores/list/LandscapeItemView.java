/*
 * Builds a fixed landscape item with four identical rows. The first two share a frame with an
 * overlay image and a corner status label. buildRow produces each row, and the offset it receives
 * (0, 8, 16 or 24) shifts that row's eight view ids so each row's ids stay distinct; the overlay
 * views use ids 100 to 102. Widths are 720 design units times the DisplayUtil factor, while row
 * heights and icon sizes come from ApOfferWallActivity_NT constants used without that factor. No
 * text or images are filled in, and the overlay image starts hidden.
 */
package com.igaworks.adpopcorn.cores.list;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.activity.ApOfferWallActivity_NT;
import com.igaworks.adpopcorn.cores.common.DisplayUtil;
import com.igaworks.adpopcorn.jess.ui.TwoWayAbsListView;

public class LandscapeItemView extends LinearLayout{
	 /**
	  * Must be set before any buildRow call, since every row width depends on it.
	  */
	 private double scale;
	
	 /**
	  * buildRow uses this to create its views, so it must be assigned before the first row is
	  * built.
	  */
	 private Context context;
	 
	public LandscapeItemView(Context context) {
		super(context);
		this.context = context;
		
		scale = DisplayUtil.getInverseOfScale(this.context); 
		
		LinearLayout mainLayout = new LinearLayout(this.context);
		LayoutParams ll_params = new LayoutParams((int)(720 * scale), LayoutParams.WRAP_CONTENT);
		mainLayout.setLayoutParams(ll_params);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setBackgroundColor(Color.WHITE);

		// A FrameLayout stacks its children, so the image and status label added after the two
		// rows draw on top of them.
		FrameLayout content = new FrameLayout(this.context);
		content.setLayoutParams(new FrameLayout.LayoutParams((int)(720 * scale), LayoutParams.WRAP_CONTENT));
		content.setBackgroundColor(Color.WHITE);
		
		// Holds the first two rows, with ids 0 to 7 and 8 to 15.
		LinearLayout milestoneLayout = new LinearLayout(this.context);
		ll_params = new LayoutParams((int)(720 * scale), LayoutParams.WRAP_CONTENT);
		milestoneLayout.setLayoutParams(ll_params);
		milestoneLayout.setOrientation(LinearLayout.VERTICAL);
		milestoneLayout.setId(100);
		
		ImageView milestone_img_v = new ImageView(this.context);
		// The image height is two item heights, matching the two rows it covers. It starts GONE.
		FrameLayout.LayoutParams flparams = new FrameLayout.LayoutParams((int)(720 * scale),ApOfferWallActivity_NT.LADNSCAPE_ITEM_HEIGHT * 2);
		milestone_img_v.setLayoutParams(flparams);
		milestone_img_v.setId(101);
		milestone_img_v.setVisibility(View.GONE);
		
		TextView tv_milestone_status = new TextView(this.context);
		flparams = new FrameLayout.LayoutParams((int)(142 * scale), (int)(64 * scale));
		// The label sits in the bottom-right corner of the two-row frame, 12 units in from each of
		// those edges.
		flparams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		flparams.rightMargin = (int)(12 * scale);
		flparams.bottomMargin = (int)(12 * scale);
		tv_milestone_status.setLayoutParams(flparams);
		tv_milestone_status.setGravity(Gravity.CENTER);
		tv_milestone_status.setId(102);
		
		milestoneLayout.addView(buildRow(0));
		milestoneLayout.addView(buildRow(8));
		
		content.addView(milestoneLayout);
		content.addView(milestone_img_v);
		content.addView(tv_milestone_status);
		
		mainLayout.addView(content);
		
		/*
		 * 	마일스톤 아래
		 */
		
		mainLayout.addView(buildRow(16));
		
		
		// Fourth row, with ids 24 to 31, placed below the framed pair like the third row (ids 16
		// to 23).
		mainLayout.addView(buildRow(24));
		
		this.addView(mainLayout);
		
	}
	
	
	/*
	 *  FrameLayout {
	 *    LinearLayout {
	 *      LinearLayout {
	 *        ImageView //아이콘
	 *        LinearLayout {
	 *          TextView // 트래킹 이벤트
	 *          TextView // 리워드 이름
	 *        }
	 *        TextView // 보상상태
	 *      }
	 *    }
	 *    LinearLayout // hidden
	 *  }
	 * 
	 */
	private FrameLayout buildRow(int idOffset){
		// Builds one row frame whose views get ids idOffset plus 0 through 7; for example, offset
		// 16 gives the status label id 21 and the hidden cover id 23. Offsets must differ by at
		// least 8 between rows, or ids collide.
		FrameLayout frameLayout = new FrameLayout(context);
		FrameLayout.LayoutParams flparams = new FrameLayout.LayoutParams((int)(720 * scale),ApOfferWallActivity_NT.LADNSCAPE_ITEM_HEIGHT);
		frameLayout.setLayoutParams(flparams);
		
		LinearLayout ll = new LinearLayout(context);
		// This params object is reused by the hidden cover below, so both views share one size
		// object and changing it affects both.
		LayoutParams rowParams = new LayoutParams((int)(720 * scale),ApOfferWallActivity_NT.LADNSCAPE_ITEM_HEIGHT);
		ll.setLayoutParams(rowParams);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setId(6 + idOffset);
		
		LinearLayout titleLayout = new LinearLayout(context);
		LayoutParams ll_params = new LayoutParams((int)(720 * scale), ApOfferWallActivity_NT.LADNSCAPE_ITEM_HEIGHT);
		titleLayout.setLayoutParams(ll_params);
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		titleLayout.setGravity(Gravity.CENTER_VERTICAL);
		titleLayout.setId(0 + idOffset);
			
		ImageView iv_icon = new ImageView(context);
		ll_params = new LayoutParams(ApOfferWallActivity_NT.LANDSCAPE_ICON_SIZE, ApOfferWallActivity_NT.LANDSCAPE_ICON_SIZE);
		ll_params.leftMargin = (int)(18 * scale);
		ll_params.rightMargin = (int)(12 * scale);
		ll_params.gravity = Gravity.CENTER_VERTICAL;
		iv_icon.setLayoutParams(ll_params);
		iv_icon.setId(1 + idOffset);
		titleLayout.addView(iv_icon);
				
		LinearLayout leftLayout = new LinearLayout(context);
		// Zero width with weight 1 lets the text column fill whatever the icon, status box and
		// margins leave.
		ll_params = new LayoutParams(0, ApOfferWallActivity_NT.LADNSCAPE_ITEM_HEIGHT, 1f);
		ll_params.rightMargin = (int)(12 * scale);
		leftLayout.setLayoutParams(ll_params);
		leftLayout.setOrientation(LinearLayout.VERTICAL);
		leftLayout.setGravity(Gravity.CENTER_VERTICAL);
		leftLayout.setId(2 + idOffset);
		
		TextView tv_tracking = new TextView(context);
		ll_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		ll_params.bottomMargin = (int)(8 * scale);
		tv_tracking.setLayoutParams(ll_params);
		tv_tracking.setSingleLine();
		// Text is squeezed horizontally to 90% so more of it fits on the single line.
		tv_tracking.setTextScaleX(0.9f);		
		tv_tracking.setId(3 + idOffset);
		leftLayout.addView(tv_tracking);
		
		TextView tv_item = new TextView(context);
		ll_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		ll_params.gravity = Gravity.TOP | Gravity.LEFT;
		tv_item.setLayoutParams(ll_params);
		tv_item.setSingleLine();
		tv_item.setId(4 + idOffset);
		tv_item.setTextScaleX(0.9f);
		leftLayout.addView(tv_item);
		
		titleLayout.addView(leftLayout);
		
		TextView tv_status = new TextView(context);
		ll_params = new LayoutParams((int)(142 * scale), (int)(64 * scale));
		ll_params.rightMargin = (int)(26 * scale);
		ll_params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		tv_status.setLayoutParams(ll_params);
		tv_status.setSingleLine();
		tv_status.setId(5 + idOffset);
		tv_status.setGravity(Gravity.CENTER);	
		
		titleLayout.addView(tv_status);
		
		
		ll.addView(titleLayout);
		
		frameLayout.addView(ll);

		// Added last to the frame, so once made visible it is drawn over the row content.
		LinearLayout completeLayout = new LinearLayout(context);
		completeLayout.setLayoutParams(rowParams);
		completeLayout.setId(7 + idOffset);
		completeLayout.setVisibility(View.GONE);
		
		frameLayout.addView(completeLayout);
		
		return frameLayout;
	}
	
	/**
	 * Gives the view TwoWayAbsListView layout params 720 units wide and filling the parent's
	 * height.
	 */
	public static LandscapeItemView MakeItemListView( Context context ){
		
		LandscapeItemView view = new LandscapeItemView(context);
		double scale = DisplayUtil.getInverseOfScale(context); 
	    view.setLayoutParams(new TwoWayAbsListView.LayoutParams((int)( 720 * scale ), LayoutParams.FILL_PARENT ));
	    
	    return view;
	}

}
