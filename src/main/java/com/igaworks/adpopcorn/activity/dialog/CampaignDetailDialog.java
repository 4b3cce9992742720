/*
 * A translucent, title-less dialog that shows one campaign's details. The top header holds an
 * icon, title, reward condition and reward badge. A white scrollable body shows participation info
 * and an app description, both rendered as HTML. A bottom button forwards clicks to the caller's
 * listener, and an overlaid close button dismisses the dialog. onCreate dims the window behind,
 * then must call initDrawables before buildLayout, because the layout reads the scale, colours and
 * drawables set there. Every size is a design-unit value multiplied by scale, and narrow or short
 * dialogs shrink widths and heights through the inset fields.
 */
package com.igaworks.adpopcorn.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.igaworks.adpopcorn.cores.common.DisplayUtil;
import com.igaworks.adpopcorn.cores.common.ImageLoader;
import com.igaworks.adpopcorn.cores.common.LocalizedMessages;
import com.igaworks.adpopcorn.cores.campaign.CampaignInfo;
import com.igaworks.adpopcorn.design.StylerSettings;
import com.igaworks.util.ViewUtils;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class CampaignDetailDialog extends Dialog {

	private Context context;
	private CampaignInfo campaign;
	private LocalizedMessages strings;
	private View.OnClickListener clickListener;
	private int dialogWidth;
	private int dialogHeight;
	/**
	 * Pixels taken off the design widths when the dialog is narrow. It is 0 until buildLayout
	 * computes it.
	 */
	private int horizontalInset; 
	/**
	 * Pixels taken off the scroll area height and added to the content's bottom padding when the
	 * dialog is short. It is 0 until buildLayout runs.
	 */
	private int verticalInset; 
	/**
	 * A quarter of horizontalInset, subtracted from both sides of the icon.
	 */
	private int imageShrink; 
	/**
	 * Factor from DisplayUtil.getInverseOfScale that multiplies every design size. It stays 0
	 * until initDrawables runs, so buildLayout must come after it.
	 */
	private double scale; 
	private int themeColor;
	private int themeColorDark;
	private int rewardColor;
	/**
	 * A "#"-prefixed hex string that Color.parseColor turns into the section-title colour.
	 */
	private String textColor;
	/**
	 * HTML body of the participation section. buildLayout calls replaceAll on it, so the
	 * constructor argument that replaces this "" must not be null.
	 */
	private String conditionText = "";
	private String descriptionText = "";
	private GradientDrawable rewardBadgeBg;
	private GradientDrawable topCornerBg;
	private GradientDrawable bottomCornerBg;
	private GradientDrawable buttonBg;
	private GradientDrawable buttonPressedBg;
	/**
	 * Pressed/unpressed background for the main button, built from buttonPressedBg and buttonBg.
	 */
	private StateListDrawable buttonStateBg;

	/**
	 * dialogWidth and dialogHeight are pixel sizes that buildLayout compares against scaled design
	 * sizes to choose the insets.
	 */
	public CampaignDetailDialog(Context context, int dialogWidth, int dialogHeight, CampaignInfo campaign, LocalizedMessages strings, View.OnClickListener listener, String cText, String dText) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
		this.campaign = campaign;
		this.conditionText = cText;
		this.descriptionText = dText;
		this.strings = strings;
		this.clickListener = listener;
		this.dialogWidth = dialogWidth;
		this.dialogHeight = dialogHeight;
		// Both insets start at 0 and are recomputed each time buildLayout runs.
		this.horizontalInset = 0;
		this.verticalInset = 0;
	}
	
	/**
	 * Reads the RewardCondition string from the campaign's JSON. For example,
	 * {"RewardCondition":"Install app"} gives "Install app". It returns "" for null, empty text, a
	 * missing key or any parse failure.
	 */
	private String parseRewardCondition(String dt)
	{
		String rt = "";
		
		try
		{
			if (dt != null && dt.length() > 0) 
			{
				// The literal text "null", in any letter case, is treated like absent data and
				// gives "".
				if (dt.equalsIgnoreCase("null")) {
					rt = "";
				} else {
					JSONObject json = new JSONObject(dt);

					if (json.has("RewardCondition")) {
						rt = json.getString("RewardCondition");
					}
				}
			} 
		}
		catch (Exception e)
		{
			// Any exception, such as malformed JSON, is logged and the result falls back to "".
			e.printStackTrace();
			rt = "";
		}
		
		return rt;
	}

	/**
	 * Must run before buildLayout, since it sets the colours, scale and drawables that the layout
	 * attaches to its views.
	 */
	private void initDrawables() {
	    if (StylerSettings.themeStyle.themeColor != StylerSettings.themeStyle.DEFAULT_THEME) {
	        themeColor = StylerSettings.themeStyle.themeColor;
	        // The dark variant subtracts 0x200000, which lowers the red byte by 0x20: 0xff7bb833
	        // becomes 0xff5bb833. A red byte below 0x20 borrows from alpha, so 0xff10aabb becomes
	        // 0xfef0aabb.
	        themeColorDark = themeColor - 2097152;
	    } else {
	        // Default green, with a darker green used for the pressed button.
	        themeColor = 0xff7bb833;
	        themeColorDark = 0xff609d19;
	    }

	    if (StylerSettings.themeStyle.rewardThemeColor != StylerSettings.themeStyle.DEFAULT_REWARD_THEME) {
	        rewardColor = StylerSettings.themeStyle.rewardThemeColor;
	    } else {
	        rewardColor = 0xfff65d01;
	    }

		if (StylerSettings.themeStyle.textThemeColor != StylerSettings.themeStyle.DEFAULT_TEXT_THEME) {
			// Padded to eight ARGB digits, so an alpha below 0x10 keeps its leading zeros (0x0f112233
			// gives "#0f112233").
			textColor = String.format("#%08x", StylerSettings.themeStyle.textThemeColor);
		} else {
			textColor = "#ff355b07";
		}

	    // scale must be set before the corner radius below and before any size in buildLayout.
	    scale = DisplayUtil.getInverseOfScale(context);

	    rewardBadgeBg = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {rewardColor, rewardColor});
	    rewardBadgeBg.setShape(GradientDrawable.RECTANGLE);
	    rewardBadgeBg.setCornerRadius(5.0f);
	    rewardBadgeBg.setGradientType(GradientDrawable.LINEAR_GRADIENT);
	    // A 2-pixel white border that is not multiplied by scale.
	    rewardBadgeBg.setStroke(2, Color.parseColor("#ffffff"));

	    // 12 design units scaled and truncated, so a scale of 1.5 gives an 18-pixel radius.
	    int topBorderRadius = (int) (12.0 * scale);
	    topCornerBg = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {rewardColor, rewardColor});
	    topCornerBg.setShape(GradientDrawable.RECTANGLE);
	    // setCornerRadii takes x/y pairs for top-left, top-right, bottom-right and bottom-left, so
	    // only the two top corners are rounded here.
	    topCornerBg.setCornerRadii(new float[] {topBorderRadius, topBorderRadius, topBorderRadius, topBorderRadius, 0, 0, 0, 0});
	    topCornerBg.setGradientType(GradientDrawable.LINEAR_GRADIENT);

	    bottomCornerBg = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {0xffffffff, 0xffffffff});
	    bottomCornerBg.setShape(GradientDrawable.RECTANGLE);
	    // Only the last four values are non-zero, so only the bottom corners are rounded and the
	    // button area closes the dialog shape.
	    bottomCornerBg.setCornerRadii(new float[] {0, 0, 0, 0, topBorderRadius, topBorderRadius, topBorderRadius, topBorderRadius});
	    bottomCornerBg.setGradientType(GradientDrawable.LINEAR_GRADIENT);

	    buttonBg = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {themeColor, themeColor});
	    buttonBg.setShape(GradientDrawable.RECTANGLE);
	    buttonBg.setCornerRadii(new float[] {topBorderRadius, topBorderRadius, topBorderRadius, topBorderRadius, topBorderRadius, topBorderRadius, topBorderRadius, topBorderRadius});
	    buttonBg.setGradientType(GradientDrawable.LINEAR_GRADIENT);

	    buttonPressedBg = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {themeColorDark, themeColorDark});
	    buttonPressedBg.setShape(GradientDrawable.RECTANGLE);
	    buttonPressedBg.setCornerRadii(new float[] {topBorderRadius, topBorderRadius, topBorderRadius, topBorderRadius, topBorderRadius, topBorderRadius, topBorderRadius, topBorderRadius});
	    buttonPressedBg.setGradientType(GradientDrawable.LINEAR_GRADIENT);

	    buttonStateBg = new StateListDrawable();
	    // A StateListDrawable uses the first state set that matches, and the empty set matches
	    // everything, so the pressed entry must be added first.
	    buttonStateBg.addState(new int[] {android.R.attr.state_pressed}, buttonPressedBg);
	    buttonStateBg.addState(new int[] {}, buttonBg);
	}

	/**
	 * Applies text, size, optional width cap, colour, typeface, line mode and ellipsizing to one
	 * TextView in a single call.
	 */
	private void styleText(
	        TextView textView, String text, int textSize, int maxWidth, int textColor,
	        Typeface typeface, int typefaceStyle, boolean singleLine, TextUtils.TruncateAt ellipsize, boolean useAllCaps) {
	    textView.setText(text);
	    // The size is given in design pixels and scaled, then truncated. For example, 32 at a
	    // scale of 0.75 gives 24 pixels.
	    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (textSize * DisplayUtil.getInverseOfScale(context)));

	    // A maxWidth of 0 means no width cap.
	    if (maxWidth != 0) {
	        textView.setMaxWidth(maxWidth);
	    }

	    textView.setTextColor(textColor);

	    // A null typeface falls back to Typeface.DEFAULT with the requested style.
	    if (typeface == null) {
	        textView.setTypeface(Typeface.DEFAULT, typefaceStyle);
	    } else {
	        textView.setTypeface(typeface, typefaceStyle);
	    }

	    textView.setSingleLine(singleLine);
	    textView.setEllipsize(ellipsize);
	    // The useAllCaps flag only adds the fake-bold paint flag; the text's letter case is left
	    // as given.
	    if (useAllCaps) {
	        textView.setPaintFlags(textView.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
	    }
	}

	/**
	 * Builds outerVertical, which holds a FrameLayout containing the content column (header,
	 * scroll body, button bar) with the close button drawn over its top-right corner.
	 */
	private View buildLayout() {
		String iconImgUrl = campaign.getIconImgUrl();
		String title = campaign.getTitle();
	    String rewardInfo = campaign.getCampaignRewardInfo();
	    // parseRewardCondition gives "" when the dialog data is missing or unreadable, which
	    // leaves the condition line blank.
	    String rewardCondition = parseRewardCondition(campaign.getDialogConstructor());

	    // True when the reward list is null or holds anything other than exactly one item. In that
	    // case the badge text gets the strings.rewardInfo1 prefix.
	    boolean rewardSingle = (campaign.getRewardItem() == null || campaign.getRewardItem().size() != 1);

	    // Example at scale 1.0: a width of 600 is below 654, so the inset is 60 and imageShrink is
	    // 15. The frame is then 598 wide, the content 580 and the icon 113 square.
	    if (dialogWidth < (int) (654.0 * scale)) {
	    	horizontalInset = (int) (dialogWidth * 0.10);
	        imageShrink = horizontalInset / 4;
	    } else {
	    	horizontalInset = 0;
	        imageShrink = 0;
	    }

	    // Example at scale 1.0: a height of 900 is below 1024, so verticalInset is 45. The scroll
	    // area becomes 665 high and the bottom padding 60.
	    if (dialogHeight < (int) (1024.0 * scale)) {
	    	verticalInset = (int) (dialogHeight * 0.05);
	    } else {
		    verticalInset = 0;
	    }

	    LinearLayout outerVertical = new LinearLayout(context);
	    outerVertical.setOrientation(LinearLayout.VERTICAL);
	    outerVertical.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	    outerVertical.setGravity(Gravity.CENTER);

	    FrameLayout outerHorizontal = new FrameLayout(context);
	    // The frame is 18 design units wider than the content column (658 against 640), and the
	    // close button sits in that top-right area.
	    outerHorizontal.setLayoutParams(new LinearLayout.LayoutParams((int) (658.0 * scale) - horizontalInset, LayoutParams.WRAP_CONTENT));

	    LinearLayout contentVertical = new LinearLayout(context);
	    FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams((int) (640.0 * scale) - horizontalInset, LayoutParams.WRAP_CONTENT);
	    // On API 11 and up, the 7-unit left offset is a layout margin; below API 11 it is padding.
	    // The bottom padding is 15 units plus verticalInset in both cases.
	    if (Build.VERSION.SDK_INT >= 11) {
	        contentParams.leftMargin = (int) (7.0 * scale);
	        contentVertical.setPadding(0, 0, 0, (int) (15.0 * scale) + verticalInset);
	    } else {
	        contentVertical.setPadding((int) (7.0 * scale), 0, 0, (int) (15.0 * scale) + verticalInset);
	    }
	    contentVertical.setLayoutParams(contentParams);
	    contentVertical.setOrientation(LinearLayout.VERTICAL);
	    contentVertical.setGravity(Gravity.CENTER);

	    LinearLayout headerVertical = new LinearLayout(context);
	    // The header is 190 units tall, while the coloured row inside it is 170.
	    headerVertical.setLayoutParams(new LinearLayout.LayoutParams((int) (640.0 * scale) - horizontalInset, (int) (190.0 * scale)));
	    headerVertical.setOrientation(LinearLayout.VERTICAL);

	    View empty = new View(context);
	    // With weight 1 and zero height, this spacer takes the remaining 20 units above the
	    // coloured row.
	    empty.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

	    LinearLayout headerHorizontal = new LinearLayout(context);
	    headerHorizontal.setLayoutParams(new LinearLayout.LayoutParams((int) (640.0 * scale) - horizontalInset, (int) (170.0 * scale)));
	    headerHorizontal.setOrientation(LinearLayout.HORIZONTAL);
	    headerHorizontal.setGravity(Gravity.CENTER_VERTICAL);
	    headerHorizontal.setPadding((int) (24.0 * scale), (int) (24.0 * scale), (int) (24.0 * scale), (int) (24.0 * scale));
	    // Reward-colour background with rounded top corners only.
	    headerHorizontal.setBackgroundDrawable(topCornerBg);

	    headerVertical.addView(empty);
	    headerVertical.addView(headerHorizontal);

	    ImageView iconImage = new ImageView(context);
	    LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams((int) (128.0 * scale) - imageShrink, (int) (128.0 * scale) - imageShrink);
	    iconParams.rightMargin = (int) (14.0 * scale);
	    iconImage.setLayoutParams(iconParams);
	    headerHorizontal.addView(iconImage);

	    LinearLayout titleWrapper = new LinearLayout(context);
	    // Zero width with weight 1 gives the title column all the width left after the icon and
	    // its margin.
	    titleWrapper.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
	    titleWrapper.setOrientation(LinearLayout.VERTICAL);
	    titleWrapper.setGravity(Gravity.CENTER_VERTICAL);

	    TextView titleText = new TextView(context);
	    titleText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	    titleText.setTextScaleX(0.9f);
	    titleText.setSingleLine();

	    LinearLayout secondaryRow = new LinearLayout(context);
	    secondaryRow.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
	    secondaryRow.setOrientation(LinearLayout.HORIZONTAL);

	    TextView conditionText = new TextView(context);
	    // Weight 1 lets the condition text fill the row beside the fixed 142-by-64 reward badge.
	    LinearLayout.LayoutParams conditionParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
	    conditionParams.gravity = Gravity.TOP | Gravity.LEFT;
	    conditionText.setLayoutParams(conditionParams);
	    conditionText.setSingleLine();
	    conditionText.setTextScaleX(0.9f);
	    secondaryRow.addView(conditionText);

	    TextView rewardText = new TextView(context);
	    LinearLayout.LayoutParams rewardParams = new LinearLayout.LayoutParams((int) (142.0 * scale), (int) (64.0 * scale));
	    rewardParams.leftMargin = (int) (5.0 * scale);
	    rewardParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
	    rewardText.setLayoutParams(rewardParams);
	    rewardText.setSingleLine();
	    rewardText.setGravity(Gravity.CENTER);
	    rewardText.setBackgroundDrawable(rewardBadgeBg);
	    secondaryRow.addView(rewardText);

	    titleWrapper.addView(titleText);
	    titleWrapper.addView(secondaryRow);
	    headerHorizontal.addView(titleWrapper);

	    ImageView closeButton = new ImageView(context);
	    FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams((int) (56.0 * scale), (int) (56.0 * scale));
	    // A 56-unit square pinned to the frame's top-right corner. It is added to the frame last,
	    // so it draws over the header.
	    closeParams.gravity = Gravity.RIGHT | Gravity.TOP;
	    closeButton.setLayoutParams(closeParams);
	    // loadCloseIcon returns null when the packaged image cannot be read.
	    final Bitmap closeIcon = loadCloseIcon();
	    closeButton.setBackgroundDrawable(new BitmapDrawable(closeIcon));
	    closeButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            // Closing only dismisses the dialog; clickListener is not called.
	            dismiss();
	        }
	    });

	    styleText(titleText, title, 32, 0, Color.parseColor("#ffffff"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, true);
	    styleText(conditionText, rewardCondition, 24, 0,Color.parseColor("#ffffff"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.MARQUEE, false);
	    // A MARQUEE ellipsize scrolls only while the view is selected or focused, so selection is
	    // set to start the scroll.
	    conditionText.setSelected(true);

	    if (rewardSingle) {
	        // The prefix is added only when rewardSingle is true; otherwise the campaign's reward
	        // text is used as is.
	        rewardInfo = strings.rewardInfo1 + rewardInfo;
	        styleText(rewardText, rewardInfo, 26, 0, Color.parseColor("#ffffff"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, true);
	    } else {
	        styleText(rewardText, rewardInfo, 26, 0, Color.parseColor("#ffffff"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, true);
	    }

	    ImageLoader.setContext(context);
	    ImageLoader.download(iconImgUrl, iconImage, false);

	    ScrollView scrollContainer = new ScrollView(context);
	    // The body is 710 design units tall minus verticalInset, and longer text scrolls inside
	    // it.
	    scrollContainer.setLayoutParams(new LinearLayout.LayoutParams((int) (640.0 * scale) - horizontalInset, (int) (710.0 * scale) - verticalInset));
	    scrollContainer.setBackgroundColor(Color.WHITE);

	    LinearLayout scrollVertical = new LinearLayout(context);
	    LinearLayout.LayoutParams scrollVerticalParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    scrollVertical.setOrientation(LinearLayout.VERTICAL);
	    scrollVertical.setLayoutParams(scrollVerticalParams);
	    scrollVertical.setVerticalScrollBarEnabled(true);

	    TextView conditionTitle = new TextView(context);
	    styleText(conditionTitle, strings.participate_info_title, 24, 0, Color.parseColor(this.textColor), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, true);
	    LinearLayout.LayoutParams conditionTitleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    conditionTitleParams.leftMargin = (int) (24.0 * scale);
	    conditionTitleParams.rightMargin = (int) (24.0 * scale);
	    conditionTitleParams.topMargin = (int) (20.0 * scale);
	    conditionTitleParams.bottomMargin = (int) (12.0 * scale);
	    conditionTitle.setLayoutParams(conditionTitleParams);
	    scrollVertical.addView(conditionTitle);

	    TextView conditionBody = new TextView(context);
	    // Html.fromHtml collapses raw newlines as whitespace, so each newline becomes a <br> to
	    // keep the line breaks.
	    conditionBody.setText(Html.fromHtml(this.conditionText.replaceAll("\n", "<br>")));
	    LinearLayout.LayoutParams conditionBodyParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    conditionBodyParams.leftMargin = (int) (24.0 * scale);
	    conditionBodyParams.rightMargin = (int) (24.0 * scale);
	    conditionBodyParams.bottomMargin = (int) (20.0 * scale);
	    conditionBody.setLayoutParams(conditionBodyParams);
	    conditionBody.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (22.0 * scale));
	    conditionBody.setTextColor(Color.parseColor("#222c23"));
	    scrollVertical.addView(conditionBody);

	    // Two 1-pixel lines, dark then white, separate the participation section from the
	    // description section.
	    ImageView divider1 = new ImageView(context);
	    divider1.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
	    divider1.setBackgroundColor(Color.parseColor("#3e3f3d"));
	    scrollVertical.addView(divider1);

	    ImageView divider2 = new ImageView(context);
	    divider2.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
	    divider2.setBackgroundColor(Color.parseColor("#ffffff"));
	    scrollVertical.addView(divider2);

	    TextView descriptionTitle = new TextView(context);
	    styleText(descriptionTitle, strings.app_description, 24, 0, Color.parseColor(this.textColor), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, true);
	    LinearLayout.LayoutParams descriptionTitleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    descriptionTitleParams.leftMargin = (int) (24.0 * scale);
	    descriptionTitleParams.rightMargin = (int) (24.0 * scale);
	    descriptionTitleParams.topMargin = (int) (20.0 * scale);
	    descriptionTitleParams.bottomMargin = (int) (12.0 * scale);
	    descriptionTitle.setLayoutParams(conditionTitleParams);
	    scrollVertical.addView(descriptionTitle);

	    TextView descriptionBody = new TextView(context);
	    // Same newline-to-<br> conversion as the condition body.
	    descriptionBody.setText(Html.fromHtml(this.descriptionText.replaceAll("\n", "<br>")));
	    LinearLayout.LayoutParams descriptionBodyParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    descriptionBodyParams.leftMargin = (int) (24.0 * scale);
	    descriptionBodyParams.rightMargin = (int) (24.0 * scale);
	    descriptionBody.setLayoutParams(descriptionBodyParams);
	    descriptionBody.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (22.0 * scale));
	    descriptionBody.setTextColor(Color.parseColor("#222c23"));
	    scrollVertical.addView(descriptionBody);

	    scrollContainer.addView(scrollVertical);

	    LinearLayout buttonContainer = new LinearLayout(context);
	    buttonContainer.setLayoutParams(new LinearLayout.LayoutParams((int) (640.0 * scale) - horizontalInset, LayoutParams.WRAP_CONTENT));
	    buttonContainer.setBackgroundDrawable(bottomCornerBg);
	    buttonContainer.setGravity(Gravity.CENTER);

	    TextView button = new TextView(context);
	    button.setGravity(Gravity.CENTER);

	    // The button is 290 units wide minus the whole horizontalInset, and 90 units tall.
	    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams((int) (290.0 * scale) - horizontalInset, (int) (90.0 * scale));
	    buttonParams.gravity = Gravity.CENTER;
	    buttonParams.topMargin = (int) (24.0 * scale);
	    buttonParams.bottomMargin = (int) (24.0 * scale);
	    button.setLayoutParams(buttonParams);
	    styleText(button, strings.go_to_campaign, 38, 0, Color.parseColor("#ffffff"), null, Typeface.NORMAL, true, TextUtils.TruncateAt.END, true);
	    button.setBackgroundDrawable(buttonStateBg);
	    // The main button forwards to the caller's listener; the dialog does not dismiss itself on
	    // this click.
	    button.setOnClickListener(clickListener);

	    buttonContainer.addView(button);

	    // The order of these calls sets the order on screen from top to bottom: header, scroll
	    // body, button bar.
	    contentVertical.addView(headerVertical);
	    contentVertical.addView(scrollContainer);
	    contentVertical.addView(buttonContainer);

	    outerHorizontal.addView(contentVertical);
	    outerHorizontal.addView(closeButton);

	    outerVertical.addView(outerHorizontal);

	    return outerVertical;
	}

	/**
	 * Reads btn_close.png through the context's class loader and decodes it. The stream is closed
	 * after decoding.
	 */
	private Bitmap loadCloseIcon() {
	    Bitmap bitmap;
	    try {
	        InputStream bitmapStream = context.getClassLoader().getResourceAsStream("com/igaworks/adpopcorn/res/btn_close.png");
	        bitmap = BitmapFactory.decodeStream(bitmapStream);
	        if (bitmapStream != null) {
	            try {
	                bitmapStream.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	    } catch (Exception ex) {
	        // Any failure while opening or decoding leaves the result null.
	        bitmap = null;
	    }
	    return bitmap;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A fresh LayoutParams replaces the window's attributes, with half-strength dimming behind
		// the dialog.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.5f;
		getWindow().setAttributes(params);

		// Drawables and scale must exist before buildLayout reads them.
		initDrawables();
		setContentView(buildLayout());
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Each time the dialog stops, its view tree is passed to ViewUtils.recursiveRecycle after
		// the superclass handling.
		ViewUtils.recursiveRecycle(getWindow().getDecorView());
	}
}
