package kr.co.sysavan.ssboard;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import kr.co.sysavan.sspatcher.DebugLog;

import org.json.JSONObject;

public class SSBoardWebView extends RelativeLayout {
	public static String TAG = "ssboard";

	public static interface OnCommandListener {

		public abstract void onCommandEnableBackButton(boolean enabled);

		public abstract void onCommandClose();

	}

	private static Handler handler = new Handler();

	private WebView webView = null;

	private RelativeLayout plLoadingFailPage = null;

	private boolean loadingNow = false;

	private HashMap<String, String> extraHeaders = new HashMap<String, String>();

	private boolean clearHistoryOnLoad = false;

	private ProgressDialog progressDialog = null;

	private OnCommandListener closeListener = null;

	private OnCloseListener registerResultListener = null;

	/**
	 * Whitespace-only text counts as empty.
	 */
	public static boolean isEmptyString(String s) {
		return (s == null || s.trim().length() == 0);
	}

	/**
	 * Keys must be Strings; a ClassCastException or JSONException stops the loop, is logged, and
	 * the entries added so far are returned.
	 */
	public static JSONObject makeJSonObjectFromMap(Map<?, ?> map) {
		JSONObject retval = new JSONObject();
		try {
			for (Map.Entry<?, ?> e : map.entrySet()) {
				retval.put((String) e.getKey(), e.getValue());
			}
		} catch (Exception e) {
			DebugLog.debug("Utils", "error makeJSonObjectFromMap");
		}
		return retval;
	}

	/**
	 * Pairs consecutive arguments, so ("action", "close", "id", 3) gives {action=close, id=3}; a
	 * repeated key keeps its last value.
	 */
	public static Map<Object, Object> makeKeyValueMap(Object... inObjs) {
		if (0 != inObjs.length % 2) {
			throw new IllegalStateException("parameter count must be even!");
		}

		Map<Object, Object> rmap = new HashMap<Object, Object>();
		for (int i = 0; i < inObjs.length; i += 2) {
			rmap.put(inObjs[i], inObjs[i + 1]);
		}

		return rmap;
	}

	/**
	 * Sends a blocking HEAD request and returns true only for status 200; other statuses and any
	 * exception give false.
	 */
	public static boolean precheckUrl(String url) {
		boolean httpAlive = true;

		try {
			HttpURLConnection httpConn = (HttpURLConnection) (HttpURLConnection) new URL(url).openConnection();
			httpConn.setRequestMethod("HEAD");
			httpAlive = (httpConn.getResponseCode() == 200);
			httpConn.disconnect();
		} catch (Exception e) {
			httpAlive = false;
		}

		return httpAlive;
	}

	public SSBoardWebView(Context context) {
		this(context, null);
	}

	public SSBoardWebView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SSBoardWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Must run before the CookieSyncManager.getInstance calls in the client callbacks.
		CookieSyncManager.createInstance(context);

		addView(View.inflate(context, ResourceIds.LayoutIds.ssboard_webview, null));

		webView = (WebView) findViewById(ResourceIds.ViewIds.wv_main);
		webView.setBackgroundColor(Color.BLACK);
		plLoadingFailPage = ((RelativeLayout) findViewById(ResourceIds.ViewIds.rl_loading_failed));
		findViewById(ResourceIds.ViewIds.btn_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				if (closeListener != null) {
					closeListener.onCommandClose();
				}
			}
		});
		findViewById(ResourceIds.ViewIds.btn_retry).setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				reloadUrl();
			}
		});
		// The failure panel starts hidden; onReceivedError shows it.
		setLoadingFailPageVisible(false);
	}

	void dismissProgressDialog() {
		if (progressDialog != null)
			progressDialog.dismiss();
		progressDialog = null;
	}

	/**
	 * Replaces any open progress dialog, so at most one is tracked; the user cannot cancel it.
	 */
	void showProgressDialog(String message) {
		dismissProgressDialog();
		progressDialog = new ProgressDialog(getContext());
		progressDialog.setCancelable(false);
		progressDialog.setMessage(message);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
	}

	/**
	 * Nulls the field so a second call does nothing.
	 */
	public synchronized void destroyWebView() {
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
	}

	public void executeComicoJSFunction(Map<?, ?> params) {
		// The map becomes the single JSON argument of the page's runCommand function, e.g.
		// {"action":"x"} runs runCommand({"action":"x"}).
		String commandStr = "runCommand(" + makeJSonObjectFromMap(params).toString() + ")";
		DebugLog.debug("executeComicoJSFunction", commandStr);
		executeJSFunction(commandStr);
	}

	public void executeJSFunction(String function) {
		webView.loadUrl("javascript:" + function);
	}

	public String getCurrentUrl() {
		return webView.getUrl();
	}

	public void goBack() {
		WebBackForwardList wblist = webView.copyBackForwardList();
		Log.d("btn_back", "historySize : " + wblist.getCurrentIndex() + " " + wblist.getSize());
		// With no history to return to, any load in progress is stopped instead.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			this.webView.stopLoading();
		}
	}

	public void initializeWebView(BoardConfig config, final OnCommandListener commandListener) {
		// Only the text true, ignoring case, enables these; a missing key counts as false.
		// BoardConfig keeps both keys out of the query string.
		boolean overviewMode = "true".equalsIgnoreCase(config.get("overview"));
		boolean overrideUserAgent = "true".equalsIgnoreCase(config.get("overwriteuseragent"));

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new BoardWebViewClient());

		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setSupportMultipleWindows(true);
		// Overview mode and wide viewport are switched together.
		webView.getSettings().setLoadWithOverviewMode(overviewMode);
		webView.getSettings().setUseWideViewPort(overviewMode);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setVerticalFadingEdgeEnabled(false);
		webView.setHorizontalFadingEdgeEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		if (overrideUserAgent) {
			webView.getSettings().setUserAgentString(BoardConfig.USER_AGENT);
		}

		webView.requestFocus(View.FOCUS_DOWN);
		webView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				// ACTION_DOWN / ACTION_UP: make sure the web view has focus
				case 0:
				case 1:
					if (!view.hasFocus())
						view.requestFocus();
					break;
				}
				// Returning false leaves the touch to the WebView's own handling.
				return false;
			}
		});
		webView.setBackgroundColor(Color.DKGRAY);
		// WebView timers are process-wide, so this resumes them for every WebView.
		webView.resumeTimers();

		closeListener = commandListener;
		registerResultListener = config.registerResultListener;
		// The initial load clears history so the board page is the first entry.
		loadUrl(config.buildLoadUrl(getContext()), true);
	}

	public void loadUrl(String url, boolean clearBackStack) {
		// clearHistory keeps the page shown now, so clearHistoryOnLoad makes onPageFinished clear
		// again once the new page has loaded, leaving no way back to the old one.
		if (clearBackStack) {
			webView.clearHistory();
			clearHistoryOnLoad = true;
		}

		loadingNow = true;
		setLoadingNowPageVisible(loadingNow);
		if (!isEmptyString(url) && url.equals(webView.getUrl())) {
			url = webView.getUrl();
		}
		// extraHeaders is empty here, so only the WebView's default headers are sent.
		webView.loadUrl(url, extraHeaders);
	}

	@Override
	protected void onDetachedFromWindow() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden while the window token is still valid, before the WebView is
		// destroyed.
		imm.hideSoftInputFromWindow(getWindowToken(), 0);

		destroyWebView();

		super.onDetachedFromWindow();
	}

	/**
	 * Remembers the current URL, steps back one entry and loads that URL again without clearing
	 * history.
	 */
	public void reloadUrl() {
		loadingNow = true;
		setLoadingNowPageVisible(loadingNow);
		String url = webView.getUrl();
		webView.goBack();
		loadUrl(url, false);
	}

	public void setLoadingFailPageVisible(boolean visible) {
		plLoadingFailPage.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setLoadingNowPageVisible(boolean visible) {
		findViewById(ResourceIds.ViewIds.rl_loading_now).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void stopLoad() {
		webView.stopLoading();
	}

	public class BoardWebViewClient extends WebViewClient {
		private static final String LOG_TAG = "webclient";
		/**
		 * With lastUrl these detect a URL requested again shortly after the last request.
		 */
		private long lastLoadTime = 0;
		private String lastUrl = "";

		String getQueryParam(Uri uri, String name) {
			String value = uri.getQueryParameter(name);
			// Missing parameters become "" so callers can compare without a null check.
			return value == null ? "" : value;
		}

		protected void processBoardCommand(String url) {
			Uri uri = Uri.parse(url);

			if(SSBoard.DEBUG)
			{
				DebugLog.debug(LOG_TAG, "processBoardCommand"
						+ "  host: " + uri.getHost()
						+ " query: " + uri.getQuery());
				
				Toast.makeText(getContext(), "" + uri.getQuery(), Toast.LENGTH_SHORT).show();
			}
			
			String command = getQueryParam(uri, "action");
			if (command.equalsIgnoreCase("close")) {
				if (closeListener != null) {
					closeListener.onCommandClose();
				}
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			DebugLog.debug(LOG_TAG, "onPageFinished url: " + url);
			// Cookies are written to storage after every finished page.
			CookieSyncManager.getInstance().sync();
			// loadingNow is already false after onReceivedError, so the failure panel stays
			// visible for a failed load.
			if (loadingNow) {
				loadingNow = false;
				setLoadingFailPageVisible(false);
			}

			if (clearHistoryOnLoad) {
				view.clearHistory();
			}
			// Reset after any finished page, so only the first page after a clearing load clears
			// history.
			clearHistoryOnLoad = false;
			setLoadingNowPageVisible(false);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			DebugLog.debug(LOG_TAG, "onPageStarted url: " + url + " " + favicon);
			setLoadingNowPageVisible(true);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			DebugLog.info(LOG_TAG, "onReceivedError ercode:" + errorCode + " des:" + description + " failUrl:" + failingUrl + " weburl:" + view.getUrl());
			loadingNow = false;
			setLoadingFailPageVisible(true);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView webview, String url) {
			long millis = System.currentTimeMillis();
			// the same url requested again within 2 seconds is loaded without command handling
			boolean bLoadNow = !(url.equalsIgnoreCase(lastUrl) && millis < lastLoadTime + 2000.0F);
			// Time and URL are updated on every call, so a URL repeated every 1.5 s stays inside
			// the window: at 0, 1500 and 3000 ms only the first is handled as a command.
			lastLoadTime = millis;
			lastUrl = url;

			if (bLoadNow) {
				DebugLog.info(LOG_TAG, "urlLoading: " + url);
				if (url.startsWith("ssboard://")) {
					processBoardCommand(url);
				} else {
					loadUrl(url, false);
				}
			} else {
				loadUrl(url, false);
			}
			CookieSyncManager.getInstance().sync();
			// Returning true stops the WebView's own navigation; loads go through loadUrl instead,
			// which shows the loading overlay.
			return true;
		}
	}

}
