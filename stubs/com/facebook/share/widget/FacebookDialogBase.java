package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

/**
 * Stand-in for the Facebook SDK's dialogs (a sign-in service, not rebuilt): show starts
 * FacebookActivity for a result, and the result reaches the registered callback through the
 * activity's onActivityResult and the callback manager.
 */
abstract class FacebookDialogBase<RESULT> {

	private final Activity activity;
	private final int requestCode;

	FacebookDialogBase(Activity activity, int requestCode) {
		this.activity = activity;
		this.requestCode = requestCode;
	}

	abstract RESULT resultFor(String id);

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<RESULT> callback) {
		callbackManager.registerHandler(requestCode, new CallbackManager.ResultHandler() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				if (resultCode != Activity.RESULT_OK) {
					callback.onCancel();
				} else if (data == null || data.getStringExtra(FacebookActivity.EXTRA_ID) == null) {
					callback.onError(new FacebookException("No result"));
				} else {
					callback.onSuccess(resultFor(data.getStringExtra(FacebookActivity.EXTRA_ID)));
				}
			}
		});
	}

	void start(String text, String action) {
		Intent intent = new Intent(activity, FacebookActivity.class)
				.putExtra(FacebookActivity.EXTRA_TEXT, text)
				.putExtra(FacebookActivity.EXTRA_ACTION, action);
		activity.startActivityForResult(intent, requestCode);
	}
}
