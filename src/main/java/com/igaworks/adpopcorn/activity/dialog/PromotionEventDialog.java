package com.igaworks.adpopcorn.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.cores.campaign.PromotionDetail;
import com.igaworks.adpopcorn.cores.common.ImageLoader;
import com.igaworks.adpopcorn.cores.common.LocalizedMessages;

/**
 * A promotion: its image, name and message, a button that takes part through its tracking URL,
 * and one that closes.
 */
public class PromotionEventDialog extends Dialog {
	public PromotionEventDialog(final Context context, final PromotionDetail promotion, LocalizedMessages strings) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		ImageView image = new ImageView(context);
		layout.addView(image);
		ImageLoader.download(promotion.getRewardImgURL(), image, false);
		TextView name = new TextView(context);
		name.setText(promotion.getCampaignName());
		layout.addView(name);
		TextView message = new TextView(context);
		message.setText(promotion.getPromotingMsg());
		layout.addView(message);
		Button join = new Button(context);
		join.setText(strings.go_to_campaign);
		join.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = promotion.getHostTrackingURL();
				if (url != null && url.length() > 0) {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				dismiss();
			}
		});
		layout.addView(join);
		Button close = new Button(context);
		close.setText(strings.ok_button);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		layout.addView(close);
		setContentView(layout);
	}
}
