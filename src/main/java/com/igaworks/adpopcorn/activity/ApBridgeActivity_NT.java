/*
 * Builds a vertical screen from two intent extras: the campaign name shown at the top, and the
 * tracking URL, which is read only when Join is tapped.
 */
package com.igaworks.adpopcorn.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A campaign's page: its name, a button that takes part through the campaign's tracking URL, and
 * one that closes.
 */
public class ApBridgeActivity_NT extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept final so the Join listener can read the tracking URL from it at tap time rather
		// than when the screen is built.
		final Intent intent = getIntent();
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView name = new TextView(this);
		name.setText(intent.getStringExtra("campaignName"));
		layout.addView(name);
		Button join = new Button(this);
		join.setText("Join");
		join.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = intent.getStringExtra("trackingUrl");
				// A missing or empty URL opens nothing, but the screen still finishes below, so
				// Join then acts like Close.
				if (url != null && url.length() > 0) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				finish();
			}
		});
		layout.addView(join);
		Button close = new Button(this);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.addView(close);
		setContentView(layout);
	}
}
