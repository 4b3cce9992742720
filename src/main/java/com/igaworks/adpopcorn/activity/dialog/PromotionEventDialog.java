package com.igaworks.adpopcorn.activity.dialog;

import android.content.Context;

import com.igaworks.adpopcorn.cores.campaign.PromotionDetail;
import com.igaworks.adpopcorn.cores.common.LocalizedMessages;

/**
 * A promotion event, shown the way NativeBannerDialog shows a promotion.
 */
public class PromotionEventDialog extends NativeBannerDialog {
	/**
	 * Adds nothing: the same layout and buttons as NativeBannerDialog.
	 */
	public PromotionEventDialog(Context context, PromotionDetail promotion, LocalizedMessages strings) {
		super(context, promotion, strings);
	}
}
