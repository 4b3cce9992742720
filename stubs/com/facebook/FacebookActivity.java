package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the Facebook SDK's dialog activity (a sign-in service, not rebuilt): it shows what
 * the dialog was given with a button that sends it and one that cancels, and answers the activity
 * that started it.
 */
public class FacebookActivity extends Activity {

	public static final String EXTRA_TEXT = "text";
	public static final String EXTRA_ACTION = "action";
	public static final String EXTRA_ID = "id";

	private static int nextId = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(this);
		text.setText(getIntent().getStringExtra(EXTRA_TEXT));
		layout.addView(text);
		Button send = new Button(this);
		send.setText(getIntent().getStringExtra(EXTRA_ACTION));
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ids come from a per-process counter starting at 1, not from Facebook.
				setResult(RESULT_OK, new Intent().putExtra(EXTRA_ID, String.valueOf(nextId++)));
				finish();
			}
		});
		layout.addView(send);
		Button cancel = new Button(this);
		cancel.setText("Cancel");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		layout.addView(cancel);
		setContentView(layout);
	}
}
