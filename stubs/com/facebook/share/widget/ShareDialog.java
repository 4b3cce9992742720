package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the Facebook SDK's share dialog (a sign-in service, not rebuilt).
 */
public class ShareDialog extends FacebookDialogBase<Sharer.Result> {

	public ShareDialog(Activity activity) {
		super(activity, 0xface);
	}

	@Override
	Sharer.Result resultFor(String id) {
		return new Sharer.Result(id);
	}

	public void show(ShareLinkContent content) {
		start(content.getContentTitle() + "\n" + content.getContentDescription() + "\n" + content.getContentUrl(), "Post");
	}
}
