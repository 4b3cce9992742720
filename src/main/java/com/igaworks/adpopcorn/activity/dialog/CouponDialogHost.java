/*
 * Shows a translucent, dimmed dialog whose WebView loads a coupon page sized to the full screen
 * height. The constructor sets the window attributes, records the screen height and fetches the
 * SDK parameters. onCreate uses those values and the styled coupon color to build the layout and
 * the page URL, then registers a JavaScript bridge named inApp. Closing goes through
 * AdPopcornCore.onClosedCouponWindow, called either from the page's closePopup or from Back once
 * the WebView has no history. Detaching the dialog from its window blanks and destroys the
 * WebView.
 */
package com.igaworks.adpopcorn.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.igaworks.adpopcorn.cores.AdPopcornCore;
import com.igaworks.adpopcorn.cores.AdPopcornParameter;
import com.igaworks.adpopcorn.cores.AdPopcornSdk;
import com.igaworks.adpopcorn.cores.common.Logger;
import com.igaworks.adpopcorn.design.StylerSettings;

public class CouponDialogHost {
	
	public static class CouponWebDialog extends Dialog {
		private AdPopcornParameter sdkParameter;
		private Context context;
		private LinearLayout container;
		private CouponJsBridge jsBridge;
		private WebViewClient webViewClient;
		private WebView webView; 
		private int screenHeight; 
		private int couponColor;
		private Logger logger = new Logger();
		
		public CouponWebDialog(Context context) {
			super(context, android.R.style.Theme_Translucent_NoTitleBar); 
			
			WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
			wmlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			wmlp.dimAmount = 0.4f;
			// Shifts the window 80 pixels up from its default vertical position.
			wmlp.y = -80;
			getWindow().setAttributes(wmlp);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			
			WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE); 
			// Used in onCreate as the height of both the container and the WebView.
			this.screenHeight = windowManager.getDefaultDisplay().getHeight(); 
			
			this.context = context; 
			AdPopcornSdk sdkInstance = AdPopcornSdk.getAdPOPcornSDKInstance(context);
			sdkParameter = sdkInstance.getParameter();
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			 
			container = new LinearLayout(this.context);
			container.setOrientation(LinearLayout.VERTICAL);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, screenHeight); 
			container.setLayoutParams(layoutParams);  
			  
			jsBridge = new CouponJsBridge(context);
			webView = new WebView(context); 
			LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, screenHeight);
			webView.setLayoutParams(webParams); 
				  
			webViewClient = new CouponWebViewClient();
			
			// The encoded parameter string becomes the queryString value of the page URL.
			String encoded_httpParamString = sdkParameter.getPostBase64HttpParam(context, 1, "");

			// A couponBoxColor of 0 counts as unset and falls back to the blue default.
			// Integer.toHexString writes the ARGB int unsigned, so opaque red 0xFFFF0000 becomes
			// ffff0000.
			if(StylerSettings.couponBox.couponBoxColor != 0){
				couponColor = StylerSettings.couponBox.couponBoxColor;
			}else{
				couponColor = StylerSettings.couponBox.BLUE_COUPONBOX;
			}
			String color = "&color="+Integer.toHexString(couponColor); 
			 
			webView.setWebViewClient(webViewClient);
			webView.setHorizontalScrollBarEnabled(false);
			webView.setVerticalScrollBarEnabled(false);
			// The base address comes from the ssgame.server system property when it is set, and
			// from the built-in default otherwise.
			webView.loadUrl(System.getProperty("ssgame.server", "https://coupon.example") + "/web/contents/view/Coupon?queryString=" + encoded_httpParamString+color); 
			webView.getSettings().setJavaScriptEnabled(true);
			// Page scripts reach CouponJsBridge as window.inApp, and only its @JavascriptInterface
			// method closePopup can be called from JavaScript.
			webView.addJavascriptInterface(jsBridge, "inApp");
			  
			container.addView(webView);  
			setContentView(container);
		}

		@Override
		public void onDetachedFromWindow() {
			super.onDetachedFromWindow();
			
			if(webView != null)
			{
				// Blanking the page before destroy replaces the loaded content. Nulling the field
				// makes a later Back press throw inside onKeyDown's try, so that press falls
				// through to the default handling.
				webView.loadUrl("about:blank");
				webView.destroy();
				webView = null;
			}
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) { 
			// When the WebView path succeeds, Back is reported as consumed, so the Dialog's
			// default cancel never runs on that path.
			boolean bReturn = true;
			
			if(keyCode == KeyEvent.KEYCODE_BACK) {
				try{
					if(webView.canGoBack()) {
						webView.goBack();						
					} else {
						AdPopcornCore.onClosedCouponWindow();
					}
					return bReturn;
				}catch (Exception e) {
					// falls back to the default key handling
				} 
			}
			bReturn = super.onKeyDown(keyCode, event);
			 
			return bReturn;
		}
		
		private class CouponWebViewClient extends WebViewClient {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon); 
				// Logs every page start at level 2, including redirects and back navigation.
				logger.logging("CouponWebviewClient", "coupon window url : "+url, 2);
			} 
		} 

		private class CouponJsBridge { 
			private Context context = null;
			
			public CouponJsBridge(Context context){
				this.context = context;
			}
			
			@JavascriptInterface 
			public void closePopup(){
				AdPopcornCore.onClosedCouponWindow();
			}
		} 
	}
}
