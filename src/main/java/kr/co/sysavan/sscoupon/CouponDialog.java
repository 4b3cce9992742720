/*
 * Shows the coupon web view in a full-screen translucent dialog. The page's command listener
 * decides whether the back key may close it and can ask it to close. Every close goes through
 * postDismiss, and each dismissal reports onClose to the config's result listener.
 */
package kr.co.sysavan.sscoupon;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

public class CouponDialog extends Dialog implements DialogInterface.OnDismissListener {

	SSCouponWebView webView = null;
	CouponRequestConfig config = null;
	boolean backEnabled = true;
	
	/**
	 * Built with no looper argument, so it posts to the looper of the thread that first
	 * initializes this class.
	 */
	private static Handler handler = new Handler();
	
	
	public CouponDialog(Context parent, CouponRequestConfig conf ) {
		super(parent, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		setOnDismissListener(this);
		config = conf;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResourceIds.LayoutIds.sscoupon_dlg);
				
		webView = (SSCouponWebView)findViewById(ResourceIds.ViewIds.coupon_webview);
		webView.initializeWebView(config, new SSCouponWebView.CommandListener() {
			@Override
			public void onCommandEnableBackButton(boolean enable) {
				backEnabled = enable;
			}
			
			@Override
			public void onCommandClose() {
				postDismiss();
			}	
		});
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		if(config != null && config.registerResultListener != null) {
			config.registerResultListener.onClose();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key is always consumed, so when the page has disabled it the dialog simply
			// stays open.
			handled = true;
			
			if(backEnabled) {
				postDismiss();
			}
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}
	
	/**
	 * Queues dismiss on the handler instead of calling it inline, including when a web view
	 * command callback asks for the close.
	 */
	public void postDismiss() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		});
	}
}
