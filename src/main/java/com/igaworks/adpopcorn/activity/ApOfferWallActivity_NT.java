/*
 * Registers for the SDK's success broadcast before starting the campaign-list request, so the
 * reply cannot arrive unheard; the receiver then fills the list from the SDK's campaign array.
 * rowHandler is handed to the adapter and reads msg.arg1 as an index into that same array, so both
 * must be built from one list. onDestroy unregisters the receiver and then reports the closed page
 * to the core.
 */
package com.igaworks.adpopcorn.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;

import com.igaworks.adpopcorn.activity.dialog.CampaignDetailDialog;
import com.igaworks.adpopcorn.cores.campaign.CampaignInfo;
import com.igaworks.adpopcorn.cores.AdPopcornCore;
import com.igaworks.adpopcorn.cores.AdPopcornSdk;
import com.igaworks.adpopcorn.cores.common.LocalizedMessages;
import com.igaworks.adpopcorn.cores.list.RewardListAdapter;
import com.igaworks.adpopcorn.cores.request.CampaignListTask;

/**
 * The offer-wall screen: it fetches the first page of campaigns and lists them with their rewards;
 * a campaign tapped shows its details, whose button takes part through its tracking URL.
 * Its row and icon sizes are what the landscape list rows use; isSmallDPI is set for screens below
 * medium density.
 */
public class ApOfferWallActivity_NT extends Activity {
	public static int LADNSCAPE_ITEM_HEIGHT = 160;
	public static int LANDSCAPE_ICON_SIZE = 120;
	public static boolean isSmallDPI = false;

	private ListView list;
	private BroadcastReceiver listReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Rebuilt on each broadcast, so a second reply replaces the whole adapter rather than
			// adding rows to it.
			list.setAdapter(new RewardListAdapter(ApOfferWallActivity_NT.this, AdPopcornSdk.getAdPOPcornSDKInstance(context).getCampaignListArray(),
					LocalizedMessages.getAPListJsonParser(context), rowHandler));
		}
	};
	/**
	 * Created with the activity on the main thread, so the detail dialog is built and shown there;
	 * this field is set before any broadcast can arrive, since the receiver is registered only in
	 * onCreate.
	 */
	private Handler rowHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final CampaignInfo campaign = AdPopcornSdk.getAdPOPcornSDKInstance(ApOfferWallActivity_NT.this).getCampaignListArray().get(msg.arg1);
			DisplayMetrics screen = getResources().getDisplayMetrics();
			// A one-slot array lets the button listener, made inside the constructor call, reach
			// the dialog that this call returns.
			final Dialog[] detail = new Dialog[1];
			detail[0] = new CampaignDetailDialog(ApOfferWallActivity_NT.this, screen.widthPixels, screen.heightPixels, campaign,
					LocalizedMessages.getAPListJsonParser(ApOfferWallActivity_NT.this), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String trackingUrl = campaign.getTrackingUrl();
					if (!TextUtils.isEmpty(trackingUrl)) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(trackingUrl)));
					}
					detail[0].dismiss();
				}
			}, campaign.getDesc(), "");
			detail[0].show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// DENSITY_MEDIUM is 160 dpi: a 120 dpi screen gives true, while 160 or more gives false;
		// the field is static, so the last screen opened decides it.
		isSmallDPI = getResources().getDisplayMetrics().densityDpi < DisplayMetrics.DENSITY_MEDIUM;
		list = new ListView(this);
		setContentView(list);
		registerReceiver(listReceiver, new IntentFilter("com.IGAWorks.AdPOPcorn.SUCCESS"));
		new CampaignListTask("offerwall", false, this, 1, "").execute();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(listReceiver);
		AdPopcornCore.onClosedOfferWallPage();
		super.onDestroy();
	}
}
