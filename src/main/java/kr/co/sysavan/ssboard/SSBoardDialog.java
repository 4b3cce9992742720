/*
 * Full-screen translucent dialog host for SSBoardWebView: close commands and the back key dismiss
 * it through a shared Handler, and each dismissal runs the config's close listener. The web view's
 * command listener can switch back-key closing off.
 */
package kr.co.sysavan.ssboard;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

public class SSBoardDialog extends Dialog implements DialogInterface.OnDismissListener {
	/**
	 * Created when the class loads, so posted dismissals run on the looper of the thread that
	 * loaded it.
	 */
	private static Handler handler = new Handler();

	SSBoardWebView webView = null;
	BoardConfig config = null;
	boolean closeOnBack = true;

	public SSBoardDialog(Context context, BoardConfig config) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		setOnDismissListener(this);
		this.config = config;
	}

	void dismissFromUi() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResourceIds.LayoutIds.ssboard_dlg);
		webView = ((SSBoardWebView) findViewById(ResourceIds.ViewIds.board_webview));
		webView.initializeWebView(config, new SSBoardWebView.OnCommandListener() {
			
			@Override
			public void onCommandEnableBackButton(boolean enabled) {
				// When disabled, the back key is still consumed but nothing happens.
				closeOnBack = enabled;
			}
			
			@Override
			public void onCommandClose() {
				dismissFromUi();
			}
		});
	}

	public void onDismiss(DialogInterface paramDialogInterface) {
		if (config != null && config.registerResultListener != null) {
			config.registerResultListener.onClose();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		// Back always returns true, so the default Dialog back handling never runs.
		case KeyEvent.KEYCODE_BACK: {
			if (closeOnBack) {
				dismissFromUi();
			}
			break;
		}
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
