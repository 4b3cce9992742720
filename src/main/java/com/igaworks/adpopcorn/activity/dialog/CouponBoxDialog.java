/*
 * Shows a full-screen translucent dialog that lists coupons, or a message when the list is empty,
 * under a header with a back button and a title. The constructor stores the text source, the
 * coupons and a scale factor from DisplayUtil, and every pixel size in the layout is multiplied by
 * that factor. The view tree is built in onCreate: createLayout stacks the result of createHeader
 * above the result of createBody, and createBody picks between the empty message and a ListView
 * backed by CouponItemAdapter. Long-pressing a row copies that coupon's code to the system
 * clipboard and shows it in a toast. When the dialog stops, ViewUtils recycles the whole window
 * view tree.
 */
package com.igaworks.adpopcorn.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.igaworks.adpopcorn.cores.common.DisplayUtil;
import com.igaworks.adpopcorn.cores.common.LocalizedMessages;
import com.igaworks.adpopcorn.cores.list.CouponItemAdapter;
import com.igaworks.adpopcorn.cores.campaign.CouponItem;
import com.igaworks.util.ViewUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CouponBoxDialog extends Dialog {
	private LocalizedMessages strings;
	private List<CouponItem> coupons = new ArrayList<CouponItem>();
	private CouponItemAdapter couponAdapter;
	private ListView couponList;
	private Context context;
	private GradientDrawable background;
	/**
	 * Multiplier for every pixel size below; it is set in the constructor, so it is ready before
	 * onCreate builds any view.
	 */
	private double scale;
	
	public CouponBoxDialog(Context context, int style, LocalizedMessages strings, List<CouponItem> coupons) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
		this.strings = strings;
		this.coupons = coupons;	
		scale = DisplayUtil.getInverseOfScale(context);
		
		// Both gradient stops are the same colour, so this draws a solid rectangle with 5 px
		// rounded corners and a 2 px white border.
		background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
				0xffea3a08, 0xffea3a08
		});
		background.setShape(GradientDrawable.RECTANGLE);
		background.setCornerRadius(5);
		background.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		background.setStroke(2, Color.parseColor("#ffffff"));
	}
	
	/**
	 * The header is added before the body, which places it at the top of the vertical column.
	 */
	private View createLayout() {
		LinearLayout baseLayout = new LinearLayout(context);
		LinearLayout.LayoutParams baseParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		baseLayout.setLayoutParams(baseParams);
		baseLayout.setOrientation(LinearLayout.VERTICAL);
		baseLayout.setGravity(Gravity.CENTER_VERTICAL);
		 
		RelativeLayout headerLayout = createHeader();

		// 리스트 영역
		LinearLayout footerLayout = createBody();

		baseLayout.addView(headerLayout);
		baseLayout.addView(footerLayout);
		return baseLayout;
	}
	
	private RelativeLayout createHeader() {
		RelativeLayout headerLayout = new RelativeLayout(context); 
		// -1 is MATCH_PARENT. The height is 96 scaled pixels; for example, a scale of 0.5 gives
		// (int)(48.0) = 48 px.
		RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(-1, (int)(96*scale));
		headerLayout.setLayoutParams(headerParams);
		headerLayout.setBackgroundColor(Color.parseColor("#7bb833"));
		
		ImageView backBtn = new ImageView(context);
		RelativeLayout.LayoutParams backBtnParams = new RelativeLayout.LayoutParams((int)(56*scale),(int)(56*scale));
		backBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
		backBtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backBtnParams.leftMargin = (int)(26*scale);
		backBtn.setLayoutParams(backBtnParams); 
		backBtn.setScaleType(ImageView.ScaleType.FIT_XY);
		// loadBackIcon returns null when the icon cannot be read. The view then has no image, but
		// its click listener is still attached.
		Bitmap bitmap = loadBackIcon();
		if(bitmap != null)
		{
			backBtn.setImageBitmap(bitmap);
		}
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CouponBoxDialog.this.dismiss();
			}
		});
		headerLayout.addView(backBtn);
		
		TextView couponBoxTextView = new TextView(context);
		RelativeLayout.LayoutParams tvCouponBoxParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tvCouponBoxParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tvCouponBoxParams.addRule(RelativeLayout.CENTER_VERTICAL);
		couponBoxTextView.setLayoutParams(tvCouponBoxParams);
		// The size is given in raw pixels from the same scale as the layout, not in sp, so text
		// keeps its proportion to the header.
		couponBoxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(44*scale));
		couponBoxTextView.setText(strings.couponBox); 
		couponBoxTextView.setTextColor(Color.WHITE);
		// OR-ing in the fake-bold flag keeps the paint flags already set while drawing the title
		// in bold.
		couponBoxTextView.setPaintFlags( ((TextView) couponBoxTextView).getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG );
		headerLayout.addView(couponBoxTextView);
		
		return headerLayout;
	}
	
	/**
	 * Stacks the info text and two scaled one-pixel lines, then either the empty-list message or
	 * the coupon list.
	 */
	private LinearLayout createBody() {
		LinearLayout bodyLayout = new LinearLayout(context); 
		LinearLayout.LayoutParams lsrContentLParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT); 
		bodyLayout.setLayoutParams(lsrContentLParams); 
		bodyLayout.setOrientation(LinearLayout.VERTICAL); 
		bodyLayout.setBackgroundColor(Color.WHITE);
			
		TextView infoTextView = new TextView(context);
		LinearLayout.LayoutParams infoTextViewParams = new LinearLayout.LayoutParams(-1,(int)(60*scale));
		infoTextViewParams.leftMargin = (int)(26*scale);
		infoTextViewParams.rightMargin = (int)(26*scale);
		infoTextView.setLayoutParams(infoTextViewParams);
		infoTextView.setGravity(Gravity.CENTER);
		infoTextView.setText(strings.coupon_info);
		infoTextView.setTypeface(Typeface.DEFAULT);
		infoTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24*scale));
		infoTextView.setTextColor(Color.parseColor("#222c23"));
		bodyLayout.addView(infoTextView); 
		
		ImageView lineView = new ImageView(context); 
		// LinearLayout converts these FrameLayout params when the view is added. The cast
		// truncates, so a scale below 1 gives (int)(0.9) = 0 and the line takes no height.
		FrameLayout.LayoutParams lineViewParams = new FrameLayout.LayoutParams(-1, (int)(1*scale));  
		lineView.setLayoutParams(lineViewParams);
		lineView.setBackgroundColor(Color.parseColor("#7bb833")); 
		bodyLayout.addView(lineView);
		
		lineView = new ImageView(context); 
		lineViewParams = new FrameLayout.LayoutParams(-1, (int)(1*scale));  
		lineView.setLayoutParams(lineViewParams);
		lineView.setBackgroundColor(Color.parseColor("#ffffff")); 
		bodyLayout.addView(lineView);
		 
		// When there are no coupons, couponList and couponAdapter are never created and stay null.
		if(coupons.size() == 0){
			TextView nullTextView = new TextView(context);
			LinearLayout.LayoutParams nullTextViewParams = new LinearLayout.LayoutParams(-1,(int)(86*scale));
			nullTextViewParams.leftMargin = (int)(26*scale);
			nullTextViewParams.rightMargin = (int)(26*scale);
			nullTextView.setLayoutParams(nullTextViewParams);
			nullTextView.setGravity(Gravity.CENTER);
			nullTextView.setText(strings.no_coupon);
			nullTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(32*scale));
			nullTextView.setTextColor(Color.parseColor("#222c23"));
			bodyLayout.addView(nullTextView); 
		}else{  
			couponList = new ListView(context);
			FrameLayout.LayoutParams couponlistPams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
			couponList.setLayoutParams(couponlistPams);
			// A null divider removes the separator lines between list rows.
			couponList.setDivider(null);		
			
			try
			{
				couponList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view,
							int position, long id) {							
							
							if(coupons.size() >= position){
								// The row position indexes the same coupons list the adapter is
								// built on.
								CouponItem tmpItem = coupons.get(position);
																
								String couponCode = tmpItem.getCouponCode();
								
								// The android.content clipboard class exists from Honeycomb on.
								// Older platforms only have the android.text one, which also
								// offers setText.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									// Gets a handle to the clipboard service.
									android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
								        	context.getSystemService(Context.CLIPBOARD_SERVICE);
									
									if(clipboard != null)
										clipboard.setText(couponCode);
								}
								else
								{
									// Gets a handle to the clipboard service.
									android.text.ClipboardManager clipboard = (android.text.ClipboardManager)
								        	context.getSystemService(Context.CLIPBOARD_SERVICE);
									
									if(clipboard != null)
										clipboard.setText(couponCode);
								}
																
								Toast.makeText(context, strings.copy_coupon + "\n: " + couponCode,Toast.LENGTH_LONG).show();
							}
												
						// Returning false leaves the long press unconsumed, so the list's default
						// long-press handling still runs.
						return false;
					}
				});
			}
			catch(Exception e)
			{
				// A failure while attaching the listener is only logged, and the adapter is still
				// set below.
				e.printStackTrace();
			}
			
						
			couponAdapter = new CouponItemAdapter(context, coupons, strings);
			couponList.setAdapter(couponAdapter);
			couponAdapter.notifyDataSetChanged();   
			bodyLayout.addView(couponList);			
		}
		return bodyLayout;
	}
	
	/**
	 * Reads the PNG from the classpath through the context's class loader. Any exception during
	 * decoding gives null, so callers must handle a missing icon.
	 */
	private Bitmap loadBackIcon(){
		Bitmap returnedBitmap = null;
		try {
			final String imageName = "com/igaworks/adpopcorn/res/ic_back.png";
			InputStream is = context.getClassLoader().getResourceAsStream(imageName);
			
			returnedBitmap = BitmapFactory.decodeStream(is);
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			returnedBitmap = null;		
		}
		
		return returnedBitmap;
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A new LayoutParams replaces the window's attributes as a whole. The only things set are
		// dimming the content behind the dialog and a dim amount of 0.5.
		WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
		wmlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		wmlp.dimAmount = 0.5f;
		getWindow().setAttributes(wmlp);

		// The views are built here, when the dialog is first created, not in the constructor.
		View contentView = createLayout();
		setContentView(contentView);
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		
		// Recycles the window's whole view tree once the dialog is no longer visible.
		ViewUtils.recursiveRecycle(getWindow().getDecorView());
	}
}
