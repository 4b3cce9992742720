package kr.co.sysavan.sscoupon;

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
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import kr.co.sysavan.sscoupon.ResourceIds.LayoutIds;
import kr.co.sysavan.sscoupon.ResourceIds.ViewIds;
import kr.co.sysavan.sspatcher.DebugLog;

import org.json.JSONObject;

public class SSCouponWebView extends RelativeLayout {

	public static String TAG = "sscoupon";
	
	private WebView webView = null;
	private RelativeLayout loadFailedLayout = null;
	/**
	 * Set by loadUrl and reloadUrl, and cleared by onPageFinished or onReceivedError;
	 * onPageFinished hides the failure page only while this is still true.
	 */
	private boolean loading = false;
	/**
	 * Passed with every load; nothing in this class puts entries into it.
	 */
	private HashMap<String, String> extraHeaders = new HashMap<String, String>();
	/**
	 * Set when loadUrl is asked to clear history, so onPageFinished clears it a second time once
	 * the new page is current, dropping the page that was showing when the load began.
	 */
	private boolean clearHistoryPending = false;
	
	private ProgressDialog progressDialog = null;
	
	/**
	 * Shared by all instances; the register command and the load_url part of the set command post
	 * their work here instead of running it inside shouldOverrideUrlLoading.
	 */
	private static Handler mainHandler = new Handler();
	
	private CommandListener commandListener = null;
	private RegisterResultListener registerListener = null;
	private AlreadyUsedListener alreadyUsedListener = null;
	
	public SSCouponWebView(Context context) {
		this(context, null);
	}
	
	public SSCouponWebView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public SSCouponWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The client's CookieSyncManager.getInstance().sync() calls need this instance to exist.
		CookieSyncManager.createInstance(context);

		View content = View.inflate(context, LayoutIds.sscoupon_webview, null);
		addView(content);
		
		webView = (WebView)findViewById(ViewIds.wv_main);
		webView.setBackgroundColor(Color.BLACK);
		
		loadFailedLayout = (RelativeLayout)findViewById(ViewIds.rl_loading_failed);

		findViewById(ViewIds.btn_ok).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(commandListener != null) {
					commandListener.onCommandClose();
				}
			}
		});
		
		findViewById(ViewIds.btn_retry).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				reloadUrl();
			}
		});
		
		// The failure page starts hidden and is shown only by onReceivedError.
		setLoadingFailPageVisible(false);
	}
	
	public class CouponWebViewClient extends WebViewClient {
		private static final String logTag = "webclient";

		/**
		 * Absent parameters become "", so the action comparisons below never see null, and missing
		 * URLs or codes are passed on as empty strings.
		 */
		String getQueryParam(Uri url, String key) {
			String val = url.getQueryParameter(key);
			if(val == null) {
				val = "";
			}
			return val;
		}
		
		protected void processCouponCommand(String url) {
			Uri uurl = Uri.parse(url);
			if(CouponManager.DEBUG) {
				DebugLog.debug(logTag, "processCouponCommand "
							+ " host: " + uurl.getHost()
							+ " query: " + uurl.getQuery());
				Toast.makeText(getContext(), "" + uurl.getQuery(), Toast.LENGTH_SHORT).show();
			}
			
			String action = getQueryParam(uurl, "action");
			if(action.equalsIgnoreCase("register")) {
				final String status = getQueryParam(uurl, "status");
				final String nextUrl = getQueryParam(uurl, "next_url");
				final String itemId = getQueryParam(uurl, "item_id");
				final String couponCode = getQueryParam(uurl, "coupon_code");
				
				// A status of "success", in any case, saves a coupon stamped with the current time
				// and reports success; any other status, including an empty one, reports failure
				// with the code and status. When there is no listener or it returns false, nextUrl
				// is loaded, even if it is empty.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						boolean handled = false;
						
						if("success".equalsIgnoreCase(status)) {
							CouponManager.Coupon coupon = new CouponManager.Coupon(couponCode, itemId, Calendar.getInstance().getTimeInMillis());
							CouponManager.saveCoupon(coupon);
							
							if(registerListener != null) {
								handled = registerListener.onRegisterResultSuccess(SSCouponWebView.this, coupon, nextUrl);
							}
						} else {
							if(registerListener != null) {
								handled = registerListener.onRegisterResultFailed(SSCouponWebView.this, couponCode, status);
							}					
						}
						
						if(!handled) {
							SSCouponWebView.this.loadUrl(nextUrl, false);
						}
					}
				});
				
			} else if(action.equalsIgnoreCase("close")) {
				if(commandListener != null) {
					commandListener.onCommandClose();
				}
			} else if(action.equalsIgnoreCase("set")) {
				String enableBackButton = getQueryParam(uurl, "enable_backbutton");
				final String loadUrl = getQueryParam(uurl, "load_url");
				
				if(commandListener != null) {
					// Only the value "false" disables the back button; a missing or empty value,
					// or any other value, enables it.
					commandListener.onCommandEnableBackButton(!"false".equalsIgnoreCase(enableBackButton));
				}
				
				if(!isEmptyString(loadUrl)) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							SSCouponWebView.this.loadUrl(loadUrl, false);
						}
					});
				}
			} else if(action.equalsIgnoreCase("check_alreadyused")) {
				final String couponCode = getQueryParam(uurl, "coupon_code");
				final String itemId = getQueryParam(uurl, "item_id");
				final String yesNextUrl = getQueryParam(uurl, "yes_next_url");
				final String noNextUrl = getQueryParam(uurl, "no_next_url");
				
				// Unlike register, this branch runs at once rather than being posted. The listener
				// receives both URLs, and only when it is absent or returns false does the
				// stored-coupon check pick yes_next_url or no_next_url.
				boolean hasCoupon = CouponManager.hasCoupon(couponCode);
				
				if(CouponManager.DEBUG) {
					Toast.makeText(getContext(), "hasCoupon : " + hasCoupon, Toast.LENGTH_SHORT).show();
				}
				
				boolean handled = false;
				if(alreadyUsedListener != null) {
					handled = alreadyUsedListener.onCheckAlreadyUsedResult(SSCouponWebView.this, couponCode, itemId, yesNextUrl, noNextUrl);
				}
				
				if(!handled) {
					if(hasCoupon) {
						SSCouponWebView.this.loadUrl(yesNextUrl, false);
					} else {
						SSCouponWebView.this.loadUrl(noNextUrl, false);
					}
				}
			}
		}
		
		/**
		 * Time and URL of the previous intercepted link, kept to ignore repeated taps on one
		 * command link.
		 */
		private long lastClickTime = 0;
		private String lastUrl = "";
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			long now = System.currentTimeMillis();
						
			boolean urlNotProcessed = true;
			// For example, the same URL at 1000 ms and again at 2500 ms is a repeat, since 2500 <
			// 3000. lastClickTime is updated even for a repeat, so taps one second apart keep
			// being treated as repeats.
			if(url.equalsIgnoreCase(lastUrl) && now < lastClickTime + 2000) {
				urlNotProcessed = false;
			}
			lastClickTime = now;
			lastUrl = url;
						
			if(urlNotProcessed) {
				DebugLog.info(logTag, "urlLoading: " + url);
				if(url.startsWith("sscoupon://")) 
				{
					processCouponCommand(url);
				} else {
					SSCouponWebView.this.loadUrl(url, false);
				}
			} else {
				// The same URL repeated within 2 seconds is never run as a coupon command; other URLs are only loaded.
				if(!url.startsWith("sscoupon://")) {
					SSCouponWebView.this.loadUrl(url, false);
				}
			}
			CookieSyncManager.getInstance().sync();
			
			// Returning true stops the WebView from navigating by itself, so every load goes
			// through loadUrl, which sets the flags and adds extraHeaders.
			return true;
		}
				
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			DebugLog.debug(logTag, "onPageFinished url: " + url);
			
			CookieSyncManager.getInstance().sync();
			
			if(loading) {
				loading = false;
				setLoadingFailPageVisible(false);
			}
			// The flag is reset after every finished page, so only the first page finished after a
			// history-clearing load clears history again.
			if(clearHistoryPending) {
				view.clearHistory();
			}
			clearHistoryPending = false;
			
			// The loading indicator is hidden on every finish, error or not; the failure page is
			// handled separately above.
			setLoadingNowPageVisible(false);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			DebugLog.debug(logTag, "onPageStarted url: " + url + " " + favicon);
			setLoadingNowPageVisible(true);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			DebugLog.info(logTag, "onReceivedError ercode:" + errorCode
				+ " des:" + description
				+ " failUrl:" + failingUrl
				+ " weburl:" + view.getUrl());
			// Clearing loading here keeps the onPageFinished that follows the error from hiding
			// the failure page again.
			loading = false;
			setLoadingFailPageVisible(true);
		}
	}

	public static boolean isEmptyString(final String str) {
        return str == null || str.trim().length() == 0;
    }
	
	/**
	 * Makes a blocking HEAD request and returns true only for status 200; any exception, including
	 * one from a malformed URL, gives false.
	 */
	public static boolean precheckUrl(String checkurl) {
		boolean validurl = false;
		try {
			URL url = new URL(checkurl);
			HttpURLConnection con = (HttpURLConnection)  url.openConnection();
			con.setRequestMethod("HEAD");
			 
			validurl = (con.getResponseCode() == HttpURLConnection.HTTP_OK); 
			con.disconnect();
		} catch(Exception e) {
			validurl = false;
		}
		return validurl;
	}
	
	/**
	 * Keys are cast to String, so a non-String key throws inside the loop; the exception is logged
	 * and the object returned keeps only the entries put before it. The result is never null.
	 */
	public static JSONObject makeJSonObjectFromMap(Map<?, ?> map) {
		JSONObject jo = new JSONObject();
		try {
			Set<?> set = map.entrySet();
	        Iterator<?> it = set.iterator();
	        while(it.hasNext()){
				Map.Entry<?, ?> e = (Map.Entry<?, ?>)it.next();
	            jo.put((String)e.getKey(), e.getValue());
	        }
		} catch(Exception e) {
			DebugLog.debug("Utils", "error makeJSonObjectFromMap");
		}
		return jo;
	}

	/**
	 * Arguments are read as key/value pairs: ("a", 1, "b", 2) gives {a=1, b=2}. An odd count
	 * throws, and a repeated key keeps its last value.
	 */
	public static Map<Object, Object> makeKeyValueMap(Object... args) {
		if (args.length % 2 != 0)
			throw new IllegalStateException("parameter count must be even!");
		Map<Object, Object> map = new HashMap<Object, Object>();
		for (int i = 0; i < args.length; i += 2) {
			map.put(args[i], args[i + 1]);
		}
		return map;
	}
	
	void dismissProgress()
	{
		if(progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}
	
	/**
	 * Any open dialog is dismissed first, so at most one dialog is tracked; the new one can't be
	 * cancelled by the user.
	 */
	void showProgress(String text) {
		dismissProgress();
		
		progressDialog = new ProgressDialog(getContext());
		progressDialog.setCancelable(false);
		progressDialog.setMessage(text);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
	}
	
	/**
	 * The null check makes later calls do nothing, and synchronized keeps two threads from
	 * destroying the WebView at the same time.
	 */
	public synchronized void destroyWebView() {
		if(webView != null) {
			webView.destroy();
			webView = null;
		}
	}
	
	/**
	 * For example, {cmd=open} becomes runCommand({"cmd":"open"}) and runs in the page as a
	 * javascript: URL.
	 */
	public void executeComicoJSFunction(Map<?, ?> keyValueMap) {
		JSONObject jobj = makeJSonObjectFromMap(keyValueMap);
		String cmd = "runCommand(" + jobj.toString() + ")";
		
		DebugLog.debug("executeComicoJSFunction", cmd);
		executeJSFunction(cmd);
	}
	
	public void executeJSFunction(String function) {
		webView.loadUrl("javascript:" + function);
	}

	public String getCurrentUrl() {
		return webView.getUrl();
	}
	
	/**
	 * With no history to go back to, it only stops any load in progress.
	 */
	public void goBack() {
		WebBackForwardList list = webView.copyBackForwardList();
		Log.d("btn_back", "historySize : " + list.getCurrentIndex() + " " + list.getSize());
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			webView.stopLoading();
		}
	}
	
	public void initializeWebView(CouponRequestConfig conf, CommandListener commandListener) {	

		// Each flag is true only for the text "true", in any case; a missing entry or any other
		// value leaves it false.
		boolean overview = "true".equalsIgnoreCase(conf.get("overview"));
        boolean overwriteUseragent = "true".equalsIgnoreCase(conf.get("overwriteuseragent"));

		webView.setVerticalFadingEdgeEnabled(false);
		webView.setHorizontalFadingEdgeEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new CouponWebViewClient());
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportZoom(false);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setLoadWithOverviewMode(overview);
		webView.getSettings().setUseWideViewPort(overview);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        if(overwriteUseragent) {
        	webView.getSettings().setUserAgentString("SSCoupon_aos");
        }
        
        webView.requestFocus(View.FOCUS_DOWN);
        // Returning false leaves the event to the WebView; asking for focus on down and up lets
        // fields in the page take keyboard input.
        webView.setOnTouchListener(new View.OnTouchListener() {
  			@Override
  			public boolean onTouch(View v, MotionEvent event) {
  				switch (event.getAction()) {
  				case MotionEvent.ACTION_DOWN:
  				case MotionEvent.ACTION_UP:
  					if(!v.hasFocus()) {
  						v.requestFocus();
  					}
  					break;
  				}
  				return false;
  			}
  		});
        
        webView.setBackgroundColor(Color.DKGRAY);
        webView.resumeTimers();
        
        this.commandListener = commandListener;
        this.registerListener = conf.registerResultListener;
        this.alreadyUsedListener = conf.checkAlreadyUsedListener;
        
        // The start URL is the config's url, then "?", then the built query string; history is
        // cleared so the back button can't return past this page.
        loadUrl((String)conf.get("url") + "?" + conf.buildQueryString(this.getContext()), true);
	}
	
	public void loadUrl(String url, boolean clearHistory) {
		if(clearHistory) {
			webView.clearHistory();
			clearHistoryPending = true;
		}

		loading = true;
		// The loading indicator shows at once, before onPageStarted fires for the new load.
		setLoadingNowPageVisible(loading);
		
		if(!isEmptyString(url) && url.equals(webView.getUrl())) {
			url = webView.getUrl();
		}
		
		webView.loadUrl(url, extraHeaders);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// The soft keyboard is hidden while the window token is still valid, before the WebView is
		// destroyed.
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);

		destroyWebView();
		
		super.onDetachedFromWindow();
	}
		
	/**
	 * The current URL is read before goBack, and that same URL is then loaded again without
	 * clearing history.
	 */
	public void reloadUrl() {
		loading = true;
		setLoadingNowPageVisible(loading);
		
		String url = webView.getUrl();
		
		webView.goBack();
		loadUrl(url, false);
	}
	
	public void setLoadingFailPageVisible(boolean visible) {
		loadFailedLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public void setLoadingNowPageVisible(boolean visible) {
		findViewById(ViewIds.rl_loading_now).setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public void stopLoad() {
		webView.stopLoading();
	}
	
	/**
	 * Implemented by the host to react to the close command and the OK button, and to the
	 * back-button setting of the set command.
	 */
	static public interface CommandListener {
		public void onCommandClose();
		public void onCommandEnableBackButton(boolean enable);
	};
		
}
