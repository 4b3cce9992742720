/*
 * Builds a reward-notice AlertDialog whose layout is made entirely in code from localized strings.
 * The constructor only stores its arguments, and makeRewardDialog builds the views, creates the
 * dialog and returns it without showing it. Inside makeRewardDialog, createTextView makes the
 * title and subtitle, which render HTML markup and set their size in sp. The dialog field is
 * shared between makeRewardDialog and the OK button's listener, which dismisses the dialog and
 * clears the field. The dialog cannot be cancelled by the back key or by touching outside it, so
 * the OK button is the only way to close it.
 */
package com.igaworks.adpopcorn.activity.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.cores.common.APRewardItemInfo;
import com.igaworks.adpopcorn.cores.common.LocalizedMessages;
import com.igaworks.adpopcorn.cores.common.DisplayUtil;

import java.util.List;

public class RewardDialogBuilder {

	private Context context;
	private int width;

	private LocalizedMessages strings;
	private List<APRewardItemInfo> rewardItems;
	private int itemCount;
	private String itemName;
	private String subtitle;
	private String quantity;
	/**
	 * Holds the most recently built dialog. Each call to makeRewardDialog replaces it, and it
	 * becomes null after the OK button closes the dialog.
	 */
	private AlertDialog dialog;
	
	public RewardDialogBuilder(Context context, int width, LocalizedMessages strings,
			List<APRewardItemInfo> rewardItems,	String itemName, String subTitle, String quantity) {
		super();

		this.context = context;
		this.width = width;
		this.strings = strings;
		this.rewardItems = rewardItems;
		this.itemName = itemName;
		this.subtitle = subTitle; 
		this.quantity = quantity;
	}

	/**
	 * Builds a centred TextView. Non-empty text is parsed as HTML, so callers may pass markup. A
	 * max width of 0 means no limit.
	 */
	private TextView createTextView(String pText, int pTextSizeInDp,
			int pMaxWidth, int pColorRgb, Typeface pTypeface, int pTypefaceStyle,
			boolean pSingleLine, TextUtils.TruncateAt ellipsizeType) {
		TextView returnTextView = new TextView(context);

		returnTextView.setGravity(Gravity.CENTER);

		if (pText != null && pText.length() > 0)
			returnTextView.setText(Html.fromHtml(pText));

		// Converts sp to pixels using the device's scaled density. For example, 18 sp with a
		// scaled density of 2.0 gives 36 px, which is then set as a pixel size.
		float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				pTextSizeInDp, context.getResources().getDisplayMetrics());

		returnTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp);

		if (pMaxWidth != 0)
			returnTextView.setMaxWidth(pMaxWidth);

		returnTextView.setTextColor(pColorRgb);

		if (pTypeface == null)
			returnTextView.setTypeface(Typeface.DEFAULT, pTypefaceStyle);
		else
			returnTextView.setTypeface(pTypeface, pTypefaceStyle);

		returnTextView.setTypeface(pTypeface, pTypefaceStyle);

		 returnTextView.setSingleLine(pSingleLine);

		 returnTextView.setEllipsize(ellipsizeType);
		 returnTextView.setSingleLine(false);

		return returnTextView;
	}
	
	/**
	 * Each call builds a new view tree and a new AlertDialog. The caller has to show the returned
	 * dialog.
	 */
	public AlertDialog makeRewardDialog(){
		LinearLayout rootLayout = new LinearLayout(context);
		LinearLayout.LayoutParams baseParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		rootLayout.setBackgroundColor(Color.parseColor("#e9edf0"));
		rootLayout.setLayoutParams(baseParams);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		 
		View paddingTopView = new View(context);
		// A zero-height view with the constructor's width. It takes no vertical space and only
		// adds its width to the layout's measurement.
		paddingTopView.setLayoutParams(new LinearLayout.LayoutParams(width,0));
		paddingTopView.setBackgroundColor(Color.GRAY);
		rootLayout.addView(paddingTopView);
		
		TextView tvRewardInform = new TextView(context); 
		tvRewardInform.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		tvRewardInform.setPadding(6, 6, 6, 5);
		tvRewardInform.setText(strings.completeInfo);
		tvRewardInform.setTextColor(Color.parseColor("#202020"));
		tvRewardInform.setTypeface(Typeface.DEFAULT);
		tvRewardInform.setGravity(Gravity.LEFT);
		// The size comes from DisplayUtil's scale in pixels, while the two texts below are sized
		// in sp.
		tvRewardInform.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(28* DisplayUtil.getInverseOfScale(context)));
		rootLayout.addView(tvRewardInform); 
		
		ImageView statusBorderView = new ImageView(context); 
		// These separator heights are fixed pixel values that are not scaled, unlike the text
		// sizes.
		statusBorderView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 5));   
		statusBorderView.setBackgroundColor(Color.parseColor("#71a3f5"));
		rootLayout.addView(statusBorderView);

		statusBorderView = new ImageView(context);
		statusBorderView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,3));
		statusBorderView.setBackgroundColor(Color.parseColor("#e3e3e3"));
		rootLayout.addView(statusBorderView);

		for(int i=0; i<this.itemCount; i++){ 
			if(this.rewardItems.get(i).getQuantity().equals(quantity)){
				itemName = this.rewardItems.get(i).getName();
				break;
			}
		}
		
		// itemName is passed into the localized item_obtain format string. The result goes through
		// createTextView, so any HTML it contains is rendered.
		TextView alertMsgTitleTextView = createTextView(
				String.format(strings.item_obtain, itemName), 18, 0,
				Color.parseColor("#41332a"), null, Typeface.NORMAL, false,
				 TextUtils.TruncateAt.END);
		// A weight of 1.0 in a vertical column lets this text take a share of any spare height.
		alertMsgTitleTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		 alertMsgTitleTextView.setGravity(Gravity.CENTER);
		 alertMsgTitleTextView.setPadding(10, 0, 0, 0);

		rootLayout.addView(alertMsgTitleTextView);
		

		TextView alertMsgSubTitleTextView = createTextView(
				strings.install_complete, 11, 0, 
				Color.parseColor("#6f3f45"), null, Typeface.NORMAL,
				false,  TextUtils.TruncateAt.END);

		alertMsgSubTitleTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		 alertMsgSubTitleTextView.setGravity(Gravity.CENTER);
		 alertMsgSubTitleTextView.setPadding(10, 0, 0, 0);

		rootLayout.addView(alertMsgSubTitleTextView);

		LinearLayout buttonsLayout = new LinearLayout(context);
		buttonsLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		buttonsLayout.setGravity(Gravity.CENTER);
		buttonsLayout.setBackgroundColor(Color.WHITE);

		Button positiveButton = new Button(context);
		LinearLayout.LayoutParams redirectParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		redirectParams.setMargins(10, 10, 10, 10);
		positiveButton.setLayoutParams(redirectParams);
		// Clearing the field after dismissing means a repeated click finds null and does nothing.
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if( dialog != null){
					dialog.dismiss();
					dialog = null;
				}
			}
		});
		positiveButton.setClickable(true);  
		positiveButton.setBackgroundColor(Color.parseColor("#bec3c7"));
		positiveButton.setTextColor(Color.parseColor("#585858"));
		positiveButton.setGravity(Gravity.CENTER);
		positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(24*DisplayUtil.getInverseOfScale(context)));
		positiveButton.setText(strings.ok_button);
		buttonsLayout.addView(positiveButton);

		rootLayout.addView(buttonsLayout);  
		 
		 // setView with zero spacing keeps the AlertDialog from adding padding around the custom
		 // layout.
		 dialog = new AlertDialog.Builder(context).create();
		 dialog.setView(rootLayout, 0, 0, 0, 0);
		 dialog.setCanceledOnTouchOutside(false);
		 dialog.setCancelable(false);
		 Window window = dialog.getWindow();
		 // A transparent window background stops the default dialog frame from showing, so only
		 // the root layout's own background is visible.
		 window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		return dialog;
	}

}
