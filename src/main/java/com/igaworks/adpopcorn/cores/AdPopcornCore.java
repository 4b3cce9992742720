/*
 * AdPopcornCore is the SDK's core: it fills its parameters from device data, opens the ad bridge
 * activity, and runs a two-step client-side reward exchange with the reward server. Step one
 * starts in onResume when client rewards are on. tryToGetRewardItem fetches pending rewards on a
 * daemon thread, and messageHandler passes the response to callbackGetPendingRewardItems. That
 * method parses it into pendingReward and notifies the listener. Step two starts when the app
 * calls didGiveRewardItem, which builds a completion request from that stored pendingReward. The
 * reply flows through callbackOnRewardCompleted to the listener. The offer-wall, extension and
 * coupon-dialog references are static, so every instance shares them.
 */
package com.igaworks.adpopcorn.cores;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.igaworks.adpopcorn.api.AdPopcornApi;
import com.igaworks.adpopcorn.api.ExtensionEventListener;
import com.igaworks.adpopcorn.api.OfferWallEventListener;
import com.igaworks.adpopcorn.api.ParameterBase;
import com.igaworks.adpopcorn.activity.ApBridgeActivity;
import com.igaworks.adpopcorn.activity.dialog.CouponDialogHost;
import com.igaworks.adpopcorn.cores.common.AdPopcornUtils;
import com.igaworks.adpopcorn.cores.common.Logger;
import com.igaworks.adpopcorn.cores.common.SdkInfo;
import com.igaworks.adpopcorn.cores.response.HttpResponseParser;
import com.igaworks.adpopcorn.cores.response.RewardCompleteResponse;
import com.igaworks.adpopcorn.cores.reward.request.CompletedRewardUrlBuilder;
import com.igaworks.adpopcorn.cores.reward.model.PendingRewardState;
import com.igaworks.adpopcorn.cores.reward.model.RewardUrlBuilder;
import com.igaworks.core.ClientRewardRegistry;
import com.igaworks.adpopcorn.api.RewardListener;
import com.igaworks.adpopcorn.api.RewardItem;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class AdPopcornCore implements AdPopcornApi {

	public static final String TAG = "IGAW_ADPOPCORN";
	public static final String CLIENT_REWARD_TAG = "IGAW_ADPOPCORN_CLIENT_REWARD";
	/**
	 * These codes double as the HTTP request type: a successful request is posted with its own
	 * type, while a failure is posted as MSG_ERROR with the original type in arg1.
	 */
	static final int MSG_ERROR = 1;
	static final int MSG_PENDING_REWARD = 2;
	static final int MSG_REWARD_COMPLETED = 3;

	/**
	 * Appended to every ad link in showADPage, so while it stays empty the link carries an empty
	 * "category=" parameter.
	 */
	protected String category = "";
	protected String pendingTrackId = "";
	protected Context context;
	protected String rewardCallbackUrl = null;

	protected AdPopcornParameter parameter;
	protected RewardListener rewardItemListener = null;
	
	protected Logger logger = new Logger();
	public static boolean IS_DEV = false;
	
	protected RewardUrlBuilder rewardUrlBuilder = new RewardUrlBuilder();
	protected CompletedRewardUrlBuilder completedRewardUrlBuilder = new CompletedRewardUrlBuilder();
	/**
	 * Filled by parsePendingRewardResponse and read later by didGiveRewardItem, so a completion
	 * request uses whatever the latest pending-reward fetch left here.
	 */
	protected PendingRewardState pendingReward = new PendingRewardState();
	
	/**
	 * Gates the pending-reward fetch in onResume; it is false until activeClientReward(true) is
	 * called.
	 */
	protected boolean clientReward = false;
	/**
	 * Replaced by each new request, so only the latest thread is referenced; earlier threads keep
	 * running and still post their results.
	 */
	protected HttpRequestThread httpThread;
	/**
	 * Static, so the last listener set through any instance is the one the static onClosed methods
	 * call.
	 */
	protected static OfferWallEventListener offerWallListener = null;
	protected static ExtensionEventListener extensionListener = null;
	/**
	 * Handed to HttpResponseParser so the parser can refer back to this core.
	 */
	protected AdPopcornCore selfInstance;

	public static CouponDialogHost.CouponWebDialog mCouponDialog;

	public AdPopcornCore(Context context, ParameterBase parameter) {
		this.context = context;
		// The cast fails with ClassCastException for any ParameterBase that is not an
		// AdPopcornParameter.
		this.parameter = (AdPopcornParameter) parameter;
		
		// Device values are set before the usn check below, because a missing usn falls back to
		// the PUID set here.
		this.parameter.setPUID(AdPopcornUtils.getAESPuid(context));
		this.parameter.setNetworkInfo(AdPopcornUtils.getCustomNetworkInfo(context));
		this.parameter.setAndroidID(AdPopcornUtils.getAndroidId(context));
		this.parameter.setNonCustomNetwork(AdPopcornUtils.getNonCustomNetworkInfo(context));

		if (this.parameter.getUsn() == null || this.parameter.getUsn().equals(""))
			this.parameter.setUsn(this.parameter.getPUID());
		
		// rewardUrlBuilder captures the usn now, which is why setUsn re-initialises it;
		// completedRewardUrlBuilder takes no usn and gets it per request instead.
		rewardUrlBuilder.setParameter(this.parameter.getMc(), this.parameter.getUsn(),
				this.parameter.getSecretKey(), this.context);

		completedRewardUrlBuilder.setParameter(this.parameter.getMc(),
				this.parameter.getSecretKey(), this.context);

		Log.d("IGAW_QA", "adpopcorn sdk version : " + SdkInfo.SDK_VERSION);
		Log.d("IGAW_QA", "adpopcorn sdk usn : " + this.parameter.getUsn());
		Log.d("IGAW_QA", "adpopcorn sdk media key : " + this.parameter.getMc());
		this.selfInstance = this;
	}

	public AdPopcornParameter getParameter() {
		return this.parameter;
	}

	public void setParameter(AdPopcornParameter parameter) {
		this.parameter = parameter;
	}

	public void restoreUsn(Context context) {
		// Mode 0 is MODE_PRIVATE; the sentinel default marks a missing key, so only a stored value
		// overrides the current usn.
		SharedPreferences pref = context.getSharedPreferences("adpopcorn_parameter", 0);
		String usn = pref.getString("adpopcorn_sdk_usn", "__UNDEFINED__USN__");
		if (!usn.equals("__UNDEFINED__USN__")) {
			setUsn(usn);
		}
	}
	
	public void restoreMarketPlace(Context context) {
		SharedPreferences pref = context.getSharedPreferences("adpopcorn_parameter", 0);
		String market = pref.getString("adpopcorn_sdk_market", "__UNDEFINED__MARKET__");
		if (!market.equals("__UNDEFINED__MARKET__")) {
			setMarket(market);
		}
	}

	public void setUsn(String usn) {
		Log.d("IGAW_QA", "adpopcorn sdk setUsn :" + usn);
		this.parameter.setUsn(usn);
		// Rebuilds the reward URL builder so later pending-reward requests use the new usn.
		rewardUrlBuilder.setParameter(this.parameter.getMc(), this.parameter.getUsn(),
				this.parameter.getSecretKey(), this.context);
	}
	
	public void setMarket(String marketPlaceName){
		// Unlike setUsn, this does not rebuild either URL builder.
		this.parameter.setMarketPlace(marketPlaceName);
	}
	
	public boolean isClientReward() {
		return clientReward;
	}
	
	@Override
	public void activeClientReward(boolean isClientReward) {
		this.clientReward = isClientReward;
	}
	
	@Override
	public String getAdpopcornIdentifier() {
		return parameter.getPUID();
	}

	@Override
	public String getCampaignListJsonUrl() {
		// getBase64HttpUrl runs before the URL is read, and its return value is not used.
		parameter.getBase64HttpUrl(context);
		return parameter.getCampaignJsonListUrl();
	}

	@Override
	public void setUserFilter(String columName, String userValue) {
		this.parameter.setUserFilter(columName, userValue);
	}

	public void showADPage(String linkUrl, String imageUrl, String trackId, boolean isPopiconMode) {
		
		logger.logging(TAG, "SHOW AD PAGE ", Log.VERBOSE);
		
		boolean isListButtonHide = this.parameter.getIsDisableListButton();
		
		try {
			
			// The context must be an Activity; otherwise the cast throws, the catch only prints
			// the trace, and no page opens.
			Activity aActivity = (Activity)context;
			Rect statusr = new Rect();
			aActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(statusr);
			// The top of the visible display frame is used as the status bar height, e.g. 75 when
			// the frame starts 75 pixels down.
			int statusHeight = statusr.top;
			
			// The link is extended with "&", so linkUrl is expected to already hold a query
			// string: "L" with category "" and trackId "T" becomes "L&category=&trackid=T".
			Intent intent = new Intent(context, ApBridgeActivity.class)
					.putExtra("adpopcorn_link_url", linkUrl + "&category=" + category + "&trackid=" + trackId)
					.putExtra("adpopcorn_statusbar_h", statusHeight).
					putExtra("adpopcorn_json_list_url", this.parameter.getCampaignJsonListUrl())
					.putExtra("isPopiconMode", isPopiconMode)
					.putExtra("calledByOtherActivity", true)
					.putExtra("isInlineMode", isListButtonHide)
					.putExtra("logo", imageUrl).putExtra("adpopocorn_bridge_tracking_id", trackId);

			context.startActivity(intent);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs one HTTP GET and reports back only by posting a Message to messageHandler, so the
	 * listener callbacks run on the handler's thread, not on this one.
	 */
	class HttpRequestThread extends Thread {

		protected String url = "";
		protected int requestType = 0;
		protected String responseBody = "";
		protected Message message;
		protected String trackId = null;
		protected String pendingError = null;

		public void setTrackId(String trackId) {
			this.trackId = trackId;
		}

		public HttpRequestThread(String url, int requestType) {
			this.url = url;
			this.requestType = requestType;
		}

		@Override
		public void run() {
			try {

				HttpClient httpClient = new DefaultHttpClient();
				HttpGet requestHttpGet = new HttpGet(url);
				HttpParams httpParams = httpClient.getParams();
				// Connection setup and each socket read time out after 3000 ms; a timeout goes to
				// the catch branch below as an error.
				HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
				HttpConnectionParams.setSoTimeout(httpParams, 3000);
				// HttpClient returns 4xx and 5xx responses rather than throwing, so their bodies
				// are delivered as normal results and left to the parsers.
				HttpResponse response = httpClient.execute(requestHttpGet);

				responseBody = EntityUtils.toString(response.getEntity());

				logger.logging(TAG, new Throwable().getStackTrace(), "HTTP JSON Response = " + responseBody, Log.DEBUG);

				message = new Message();
				message.what = requestType;
				message.obj = responseBody;
				// trackId is set only for completion requests; for pending-reward fetches it
				// travels as null.
				message.getData().putString("trackId", trackId);

				messageHandler.sendMessage(message);
			} catch (Exception e) {
				
				logger.logging(TAG, new Throwable().getStackTrace(), e.toString(), 0);
				
				message = new Message();
				message.what = MSG_ERROR;
				message.arg1 = requestType;
				message.obj = e;
				messageHandler.sendMessage(message);
			}
		}
	}

	@Override
	public void onResume() {

		logger.logging(TAG, "AdPOPcornSDK onResume", Log.VERBOSE);
		// Pending rewards are fetched on every resume, but only after activeClientReward(true).
		if (isClientReward()) {
			tryToGetRewardItem();
		}
	}

	public void tryToGetRewardItem() {
		try {
			
			// No request is sent until a listener exists, either set directly or taken from
			// ClientRewardRegistry.
			if (this.isSetRewardItemCallbackListner()) {
				String rewardUrl = rewardUrlBuilder.getRewardRequestURL();
				
				logger.logging(CLIENT_REWARD_TAG, "CONNECT TO ADPOPCORN REWARD SERVER by URL : "+ rewardUrl  , Log.VERBOSE );

				// A null URL from the builder skips the request silently.
				if (rewardUrl != null) {
					httpThread = new HttpRequestThread(rewardUrl, MSG_PENDING_REWARD);
					// As a daemon thread it will not keep the process alive if the app exits
					// mid-request.
					httpThread.setDaemon(true);
					httpThread.start();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isSetRewardItemCallbackListner() {
		// An explicitly set listener takes priority; the registry listener is adopted only when
		// none is set, and is then kept.
		if (rewardItemListener == null) {
			if (ClientRewardRegistry.getClientRewardListener() != null)
				setRewardItemCallbackListener(ClientRewardRegistry
						.getClientRewardListener());
		}
		return rewardItemListener != null;
	}

	@Override
	public void setRewardItemCallbackListener(RewardListener listener) {
		this.rewardItemListener = listener;
	}

	public void callbackGetPendingRewardItems(String responseBody, Context ctx) {

		try {

			List<RewardItem> rewardItems = parsePendingRewardResponse(responseBody);

			if (rewardItems == null) {
				logger.logging(CLIENT_REWARD_TAG, "rewardItem null", 0);
			}

			// An empty list sends no callback; only a non-empty one reaches the listener, with the
			// result flag and message just stored in pendingReward.
			if (rewardItems != null && rewardItems.size() > 0) {
				RewardItem[] result = rewardItems.toArray(new RewardItem[0]);
				onGetRewardInfo(pendingReward.isResult(),
						pendingReward.getResultMsg(), result);
				logger.logging(CLIENT_REWARD_TAG, "Go to On reward Callback listener", Log.DEBUG);
			}

		} catch (Exception e) {
			logger.logging(CLIENT_REWARD_TAG,
					"아이템 지급 요청 실패 = \n " + e.getMessage(), 0);
			e.printStackTrace();
		}
	}

	protected List<RewardItem> parsePendingRewardResponse(String responseBody)
			throws JSONException {

		HttpResponseParser httpResponseParser = new HttpResponseParser(
				responseBody, selfInstance);
		List<RewardItem> rewards = null;

		// The parsed items are returned, and the parser's pending-reward fields are copied into
		// pendingReward, replacing the previous fetch's values.
		rewards = httpResponseParser.AnalyeHttpResponse();

		pendingReward.setResult(httpResponseParser.GetPendingRewardResult());
		pendingReward.setResultMsg(httpResponseParser
				.GetPendingResponseMessage());
		pendingReward.setResultCode(httpResponseParser
				.GetPendingRewardResultCode());
		pendingReward.setGusn(httpResponseParser.GetPendingGUSN());
		pendingReward.setCv(httpResponseParser.GetPendingRewardClientVerify());
		pendingReward.setSigned(httpResponseParser.GetPendingRewardSigned());
		pendingReward.setUsn(httpResponseParser.GetPendingRewardUSN());

		return rewards;
	}

	public void didGiveRewardItemForUnity(String result, String rewardKey) {
		logger.logging(CLIENT_REWARD_TAG, "Did Give Reward Item", Log.VERBOSE);
		try{
			String usn = this.pendingReward.getUsn();
			String gusn = this.pendingReward.getGusn();
			// Unlike didGiveRewardItem, the client verify value comes from the caller rather than
			// from the stored pendingReward.
			String cv = result;
			String completeRewardRequestUrl = this.completedRewardUrlBuilder.getCompletedRewardRequestURL(usn, gusn, cv, rewardKey);
			
			httpThread = new HttpRequestThread(completeRewardRequestUrl,MSG_REWARD_COMPLETED);
			// rewardKey is carried as the thread's trackId so the completion callback can return
			// it to the listener.
			httpThread.setTrackId(rewardKey);
			httpThread.setDaemon(true);
			httpThread.start();
			
		}catch(Exception e){
			logger.logging(CLIENT_REWARD_TAG, "didGiveRewardItem Exception - \n " + e.getMessage(), 0);
			e.printStackTrace();
		}
		
	}
	
	public void didGiveRewardItem(String rewardKey) {
		logger.logging(CLIENT_REWARD_TAG, "Did Give Reward Item", Log.VERBOSE);
		try{
			String usn = this.pendingReward.getUsn(); 
		    String gusn = this.pendingReward.getGusn();
			// usn, gusn and cv all come from the last pending-reward parse, so this should follow
			// a successful fetch.
			String cv = this.pendingReward.getCv();
			String completeRewardRequestUrl = this.completedRewardUrlBuilder.getCompletedRewardRequestURL(usn, gusn, cv, rewardKey);
			
			httpThread = new HttpRequestThread(completeRewardRequestUrl,MSG_REWARD_COMPLETED);
			httpThread.setTrackId(rewardKey);
			httpThread.setDaemon(true);
			httpThread.start();
		}catch(Exception e){
			logger.logging(CLIENT_REWARD_TAG, "didGiveRewardItem Exception - \n " + e.getMessage(), 0);
			e.printStackTrace();
		}
	}

	protected void logException(Exception e, int msg) {

		// The trace is the current call stack, while the exception itself is only logged through
		// its toString text.
		StackTraceElement[] stackTraceElements = new Throwable()
				.getStackTrace();
		logger.logging(TAG, stackTraceElements, e.toString(), 0);
	}

	protected RewardCompleteResponse parseCompletedRewardResponse(
			String responseBody) throws JSONException {

		logger.logging(CLIENT_REWARD_TAG, new Throwable().getStackTrace(), "HTTP JSON Response = " + responseBody , Log.DEBUG);
		RewardCompleteResponse completeReward = new RewardCompleteResponse(responseBody);
		completeReward.AnalyzeHttpResponse();

		return completeReward;
	}

	public void callbackOnRewardCompleted(String responseBody, String rewardKey, Context ctx) {

		try {

			logger.logging(CLIENT_REWARD_TAG, "아이템 지급 처리 확정 요청", Log.VERBOSE);

			RewardCompleteResponse completedReward = parseCompletedRewardResponse(responseBody);

			boolean result = completedReward
					.GetCompletedRewardResponseResult();
			int rewardCode = completedReward
					.GetCompletedRewardResponseResultCode();
			String message = completedReward.GetCompletedRewardMessage();

			logger.logging(CLIENT_REWARD_TAG, "callback On Reward Completed "+ result+"/"+message+"/"+rewardCode,Log.VERBOSE);
			// The listener receives the server's result, message and code together with the
			// rewardKey sent in the request; if parsing throws, the listener is not called.
			onDidGiveRewardItemResult(result, message, rewardCode, rewardKey);

		} catch (Exception e) {

			logger.logging(CLIENT_REWARD_TAG,
					"아이템 지급 처리 확정 완료 실패 - \n" + e.getMessage(),
					0);
			e.printStackTrace();
		}

	}

	public void onGetRewardInfo(boolean result_flag, String resultMessage,
			RewardItem[] rewardItems) {

		// These forwarders do not consult ClientRewardRegistry, so without a listener the result
		// is dropped.
		if (rewardItemListener != null) {
			rewardItemListener.onGetRewardInfo(result_flag, resultMessage,
					rewardItems);
		}
	}

	public void onDidGiveRewardItemResult(boolean result_flag,
			String resultMessage, int rewardCode, String rewardKey) {

		if (rewardItemListener != null) {
			rewardItemListener.onDidGiveRewardItemResult(result_flag,
					resultMessage, rewardCode, rewardKey);
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates this instance, so
	 * that thread must have one, and all three callbacks run there.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ERROR:
				
				// Message codes other than the three handled here are ignored.
				logException((Exception) msg.obj, msg.arg1);				
				break;
			case MSG_PENDING_REWARD:
				callbackGetPendingRewardItems((String) msg.obj, context);
				break;
			case MSG_REWARD_COMPLETED:
				callbackOnRewardCompleted((String) msg.obj, msg.getData().getString("trackId"), context);
				break;
			}
		}
	};

	public static void onClosedAdPage() {

		if(AdPopcornCore.extensionListener != null) {
			Log.d("IGAW_QA", "called onClosedAdPage");
			AdPopcornCore.extensionListener.OnClosedAdPage();
		}

	}
	
	public static void onClosedOfferWallPage(){
		
		if(AdPopcornCore.offerWallListener != null) {
			Log.d("IGAW_QA", "called onClosedOfferWallPage");
			AdPopcornCore.offerWallListener.OnClosedOfferWallPage();
		}
		
	}

	public static void onClosedCouponWindow(){

		// The dialog is dismissed before the listener is told, and the static reference is not
		// cleared.
		if (AdPopcornCore.mCouponDialog != null) {
			AdPopcornCore.mCouponDialog.dismiss();
		}

		if(AdPopcornCore.extensionListener != null) {
			Log.d("IGAW_QA", "called onClosedCouponWindow");
			AdPopcornCore.extensionListener.OnClosedCouponWindow();
		}

	}
	
	public boolean getNetworkState(){
		boolean result = false;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			if(connectivityManager!= null) {
				
				NetworkInfo mobile = connectivityManager
						.getActiveNetworkInfo();
				
				// With no active network, getActiveNetworkInfo returns null; the resulting
				// exception is caught and the method returns false.
				if (connectivityManager != null && mobile.isConnected()) {
					result = true;
				}
				
			} else {
				result = false;
			}

		} catch (Exception e) {
		}
		
		return result;
	}
	
	@Override
	public void setEventListener(OfferWallEventListener listener) {
		// Stored statically, so this replaces the listener for every instance.
		AdPopcornCore.offerWallListener = listener;
	}
	
	@Override
	public void setExtensionEventListener(ExtensionEventListener listener) {
		AdPopcornCore.extensionListener = listener;
	}
}
