/*
 * Full-screen activity host: rebuilds the BoardConfig from the config JSON extra, hands it to the
 * SSBoardWebView in its layout, and finishes when the page or the OK button asks to close.
 */
package kr.co.sysavan.ssboard;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

public class SSBoardActivity extends Activity {
	SSBoardWebView webView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(ResourceIds.LayoutIds.ssboard_dlg);
		
		BoardConfig conf = new BoardConfig();
		
		try {
			conf.put(new JSONObject(getIntent().getStringExtra("config")));
		} catch (Exception e) {
			// A missing or malformed extra is logged and the config keeps only the default url.
			Log.e("ssboard", "", e);
		}

		webView = ((SSBoardWebView) findViewById(ResourceIds.ViewIds.board_webview));
		webView.initializeWebView(conf, new SSBoardWebView.OnCommandListener() {
			
			@Override
			public void onCommandEnableBackButton(boolean enabled) {
			}
			
			@Override
			public void onCommandClose() {
				finish();
			}
		});
	}
}
