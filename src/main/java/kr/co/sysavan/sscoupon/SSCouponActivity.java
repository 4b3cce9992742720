/*
 * Hosts the coupon web view as a full activity. It builds a config from the JSON string in the
 * launching intent's "config" extra and finishes when the page sends the close command.
 */
package kr.co.sysavan.sscoupon;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

public class SSCouponActivity extends Activity {

	SSCouponWebView webView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(kr.co.sysavan.sscoupon.ResourceIds.LayoutIds.sscoupon_dlg);
		
		CouponRequestConfig config = new CouponRequestConfig();
		try {
			String strConfig = getIntent().getStringExtra("config");
			JSONObject jo = new JSONObject(strConfig);
			config.put(jo);
		}
		catch(Exception e) {
			Log.e("sscoupon", "", e);
		}
		
		webView = (SSCouponWebView)findViewById(kr.co.sysavan.sscoupon.ResourceIds.ViewIds.coupon_webview);
		webView.initializeWebView(config, new SSCouponWebView.CommandListener() {
            @Override
            public void onCommandClose() {
                        SSCouponActivity.this.finish();
            }

            @Override
            public void onCommandEnableBackButton(boolean enable) {
                // do nothing.
            }
        });
	}
}
