package com.igaworks.adpopcorn.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the campaign page that the pop icon links to (adpopcorn_link_url).
 */
public class ApBridgeActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView page = new WebView(this);
		// A plain WebViewClient keeps the links the page follows inside this WebView instead of
		// handing them to a browser.
		page.setWebViewClient(new WebViewClient());
		setContentView(page);
		page.loadUrl(getIntent().getStringExtra("adpopcorn_link_url"));
	}
}
