/*
 * Connects an Android host app to a remote ad and promotion service. A lazily built singleton
 * reads its keys from manifest metadata. Background threads post encoded queries, and a
 * main-thread Handler turns the JSON replies into a bridge activity, a dialog or a toast.
 * openBannerNative and openPromotionEvent each start a ServerRequestThread, whose run method posts
 * a Message tagged with the request type back to handler on both its success and failure paths,
 * and handler dispatches it to the matching callback. The promotion path locks the screen
 * orientation first, and its failure paths and dialog dismissal put the saved orientation back.
 * Persistent UI flags live in one private SharedPreferences file, and the campaign list is held in
 * a static field.
 */
package com.igaworks.adpopcorn.cores;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.igaworks.adpopcorn.api.ParameterBase;
import com.igaworks.adpopcorn.api.AdPopcornApi;
import com.igaworks.adpopcorn.activity.ApBridgeActivity_NT;
import com.igaworks.adpopcorn.activity.dialog.NativeBannerDialog;
import com.igaworks.adpopcorn.activity.dialog.PromotionEventDialog;
import com.igaworks.adpopcorn.activity.dialog.CouponDialogHost.CouponWebDialog;
import com.igaworks.adpopcorn.cores.installedapps.InstalledAppChecker;
import com.igaworks.adpopcorn.cores.response.ResponseParser;
import com.igaworks.adpopcorn.cores.response.NativeBannerResult;
import com.igaworks.adpopcorn.cores.response.PromotingCampaignConverter;
import com.igaworks.adpopcorn.cores.campaign.CampaignInfo;
import com.igaworks.adpopcorn.cores.campaign.PromotionDetail;
import com.igaworks.adpopcorn.cores.common.APRewardItemInfo;
import com.igaworks.adpopcorn.cores.common.LocalizedMessages;
import com.igaworks.adpopcorn.cores.common.Logger;
import com.igaworks.adpopcorn.cores.common.SdkInfo;
import com.igaworks.commons.CommonFrameworkProvider;
import com.igaworks.core.ClientRewardRegistry;
import com.igaworks.interfaces.OnResultListener;
import com.igaworks.adpopcorn.api.RewardListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AdPopcornSdk extends AdPopcornCore implements AdPopcornApi, OnResultListener, RewardListener {
	/**
	 * Message.what codes shared by ServerRequestThread, as its requestType, and by handler, which
	 * uses them to route a reply to its callback; the thread also branches on them to pick the
	 * endpoint and the request body.
	 */
	static final int MSG_OPEN_BANNER = 22;
	static final int MSG_PROMOTING_EVENT = 23;
	
	/**
	 * Static, so the list is the same for every instance and outlives any one of them; see
	 * setCampaignListArray for how pages replace or extend it.
	 */
	private static List<CampaignInfo> campaignListArray = null;	
	private Logger logger2 = new Logger(); 
	
	private ResponseParser responseParser;
	private CommonFrameworkProvider commonFramework;
	private LocalizedMessages messageProvider;
	private boolean couponListEnable = false;
	private int totalPageIdx = 1;

	/**
	 * Static and written by setEnableDetailLog, so setting it through any instance changes it for
	 * all.
	 */
	public static boolean enableDetailLog = false;	
	
	private String filteredKey = "";
	private static AdPopcornSdk selfInstance;
	private boolean newPromotingOffer = false;
	
	private ProgressDialog progressDialog;
	private Dialog dialog;
	/**
	 * Set by openPromotionEvent from setScreenConfiguration: true means the activity was in
	 * landscape; originalOrientation holds what is restored afterwards.
	 */
	private boolean useNativeDialog = false;
	private int originalOrientation;
	
	private String param;
	
	/**
	 * Built with no Looper argument, so it binds to the Looper of the thread that constructs this
	 * object; the callbacks show toasts, dialogs and activities and rely on that being the main
	 * thread. Replies from ServerRequestThread arrive with the response body, possibly empty, in
	 * msg.obj; other codes are ignored.
	 */
	Handler handler = new Handler(){
		public void handleMessage( Message msg ) {
			switch(msg.what){
			case AdPopcornSdk.MSG_OPEN_BANNER:					
				callbackGetNativeOpenBannerInfoJson((String)msg.obj);
				break;
			case AdPopcornSdk.MSG_PROMOTING_EVENT:		
				callbackOpenPromotingEventInfoJson((String)msg.obj);
				break;
			}
		}
	};
	
	/**
	 * Stores itself in selfInstance before the rest of setup and registers as the common
	 * framework's callback listener, so OnCommonSetUsn can push a user id in. The message
	 * provider's locale is set once, here.
	 */
	public AdPopcornSdk(Context context, ParameterBase param){
		super(context, param);	
		selfInstance = this;
		
		responseParser = new ResponseParser();
		commonFramework = (CommonFrameworkProvider) ClientRewardRegistry.getCommonFramework();
		commonFramework.setCommonAPCallbackListener(this);
		
		messageProvider = LocalizedMessages.getAPListJsonParser(context);
		messageProvider.setMessageByLocale();
	}
	
	/**
	 * Lazily creates the single shared instance; once it exists, later calls return it and do not
	 * use the context passed. Each setting is read from the igaworks_ metadata key first and only
	 * if that is absent from the adPOPcorn_ key. If reading fails, for example when there is no
	 * metadata bundle, the exception is printed and the instance is still built with whatever was
	 * set so far.
	 */
	public static AdPopcornSdk getAdPOPcornSDKInstance(Context context){
		boolean isClientReward = false;
		if(null == selfInstance){
			AdPopcornParameter apParam = new AdPopcornParameter();
			
			try {
				ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				// Appending "" turns a metadata value of any type into its text, so a value the
				// platform parsed as a number still yields a String.
				if(ai.metaData.containsKey("igaworks_app_key")){
					apParam.setMc(ai.metaData.get("igaworks_app_key") + "");
				}else{
					if(ai.metaData.containsKey("adPOPcorn_media_key")){
						apParam.setMc(ai.metaData.get("adPOPcorn_media_key") + "");
					}
				}		
				if(ai.metaData.containsKey("igaworks_hash_key")){
					apParam.setHashKey(ai.metaData.get("igaworks_hash_key")+"");
				}else{
					if(ai.metaData.containsKey("adPOPcorn_hash_key")){
						apParam.setHashKey(ai.metaData.get("adPOPcorn_hash_key")+"");
					}
				}
				if(ai.metaData.containsKey("igaworks_market_info")){
					apParam.setMarketPlace(ai.metaData.get("igaworks_market_info")+"");
				}else{
					if(ai.metaData.containsKey("adPOPcorn_market_info")){
						apParam.setMarketPlace(ai.metaData.get("adPOPcorn_market_info")+"");
					}
				}			
				
				/*Reward Server Type*/
				String serverType = "";
				if(ai.metaData.containsKey("igaworks_reward_server_type")){
					serverType = ai.metaData.getString("igaworks_reward_server_type");
				}else{
					if(ai.metaData.containsKey("adPOPcorn_reward_server_type")){
						 serverType = ai.metaData.getString("adPOPcorn_reward_server_type");
					}
				}
				// Only the exact lowercase text client turns on client rewards; "Client" or any
				// other value falls to server mode.
				if(null != serverType && serverType.equals("client")){ //client type
					isClientReward = true;					
					Log.d("ADPOPCORN_QA", "reward server type : client");
				}else{
					Log.d("ADPOPCORN_QA", "reward server type : server");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Client reward mode is applied before the stored user id and market place are
			// restored into the new instance.
			selfInstance = new AdPopcornSdk(context, apParam);
			if(isClientReward){
				selfInstance.activeClientReward(isClientReward);
			}
			selfInstance.restoreUsn(context);
			selfInstance.restoreMarketPlace(context);
		}
		return selfInstance;
		
	}
	
	@Override
	public void OnCommonSetUsn(String usn) {
		this.setUsn(usn);
	}
	
	/**
	 * The category is the text adpopcorn_v followed by SdkInfo.SDK_VERSION, so every event sent
	 * through here carries the SDK version.
	 */
	public void adbrix_custom(String activityName, String actionName) {
		String category = "adpopcorn_v" + SdkInfo.SDK_VERSION;
		commonFramework.custom(category, activityName, actionName);
	}

	public void adbrix_retention(String actionName) {
		logger2.logging("ADPOPCORN", "adbrix_retention : " + actionName, android.util.Log.DEBUG);
		commonFramework.aprt(actionName);
	}

	/**
	 * true starts a session bound to the current context; false ends the session.
	 */
	public void adbrix_session(boolean isStral) {
		if (isStral)
			logger2.logging("ADPOPCORN", "adbrix_start_session", android.util.Log.DEBUG);
		else
			logger2.logging("ADPOPCORN", "adbrix_end_session", android.util.Log.DEBUG);

		if (isStral)
			commonFramework.startSession(context);
		else
			commonFramework.endSession();
	}


	
	/**
	 * Success and failure both show the server's ResultMsg; only the logged text differs. A null
	 * reply, or JSON lacking Result or ResultMsg, shows a fixed fallback message instead.
	 */
	public void callbackCheckCouponCode(String resultJsonStr){
		if(resultJsonStr != null){
			try {
				JSONObject result = new JSONObject(resultJsonStr);
				boolean isResult = result.getBoolean("Result");
				String resultMsg = result.getString("ResultMsg");
				if(isResult){
					logger2.logging("ADPOPCORN", "callback check coupon code  : success", android.util.Log.VERBOSE);
					Toast.makeText(context, resultMsg, Toast.LENGTH_LONG).show();					
				}else{
					logger2.logging("ADPOPCORN", "callback check coupon code  : fail", android.util.Log.VERBOSE);
					Toast.makeText(context, resultMsg, Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {				
				Toast.makeText(context, "문제가 발생했습니다. 잠시 후 다시 시도해 주세요.", Toast.LENGTH_LONG).show();
				logger2.logging("ADPOPCORN", "callback check coupon code json error - " + e.getStackTrace(), 0);
			}
		}else{	
			Toast.makeText(context, "문제가 발생했습니다. 잠시 후 다시 시도해 주세요.", Toast.LENGTH_LONG).show();
		}
	}
	

	/**
	 * Runs on the handler's thread after an open banner request. On success it takes the status
	 * bar height as the top of the visible window frame, then either launches ApBridgeActivity_NT
	 * with the campaign fields as extras or, for other badge types, opens the link page. Requires
	 * context to be an Activity; a failed cast or any parse error lands in the catch, which shows
	 * the default error and closes any progress dialog.
	 */
	public void callbackGetNativeOpenBannerInfoJson(String resultJsonStr) {
		try {
			NativeBannerResult result = new NativeBannerResult(resultJsonStr);
			result.AnalyzeGetNativeOpenBanner();
			
			boolean isResult = result.GetResult();
			int resultCode = result.GetResultCode();
			
			String campaignKey = result.getCampaignKey();
			String auth = result.getAuth();
			String bridgeConstructorInfo = null;
			bridgeConstructorInfo =  getBridgeConstructorInfo_NT(result.getBridgeConstructor());
			int badgeType = result.getBadgeType();
			String packageName = result.getPackage_name();
			String bannerId = result.getPageId();
			String trackingUrl = result.getTrackingUrl();
			ArrayList<APRewardItemInfo> rewardMultiSlots = result.getRewardItemInfo();
			String campaignName = result.getCampaignName();
			int csTypeCode = result.getCsTypeCode();
			String csSource = result.getCsTypeSource();
			// The bridge activity gets an empty string rather than null when no source is given.
			csSource = (null == csSource) ? "" : csSource;
			
			if(isResult){			
				Activity parent = (Activity)context;
				Rect rectgle= new Rect();
				parent.getWindow().getDecorView().getWindowVisibleDisplayFrame(rectgle);
				int statusBarHeight= rectgle.top; 
				adbrix_custom("click_openBanner_Btn", "");	
				
		        // Badge types 1, 2, 4, 5, 6, 7, 9 and 10 go to the native bridge activity; any
		        // other value, for example 3 or 8, opens the link URL through showADPage.
		        switch(badgeType){
		        case 1:
		        case 2:
		        case 4:
		        case 5:
		        case 6:
		        case 7:
		        case 9:
		        case 10:
		        	// FLAG_ACTIVITY_SINGLE_TOP reuses the bridge activity if it is already on top
		        	// of the stack instead of stacking a second copy.
		        	Intent intent = new Intent(context, ApBridgeActivity_NT.class)
		        	.putParcelableArrayListExtra("rewardItem", rewardMultiSlots)
		        	.putExtra("campaignKey", campaignKey)
		        	.putExtra("auth", auth)
		        	.putExtra("bridgeConstructor", bridgeConstructorInfo)
		        	.putExtra("badgeType", badgeType)
		        	.putExtra("packageName", packageName)
		        	.putExtra("adpopcorn_statusbar_h", statusBarHeight)
		        	.putExtra("isInlineMode", true)
		        	.putExtra("isPopiconMode", false)
		        	.putExtra("pageId", bannerId)
		        	.putExtra("trackingUrl", trackingUrl)
		        	.putExtra("campaignName", campaignName)		        	
		        	.putExtra("csType", csTypeCode)
		        	.putExtra("csSource", csSource)
		        	.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		        	context.startActivity(intent);
		        	
		        	break;
		        default:
		        	this.showADPage(result.getLinkUrl(), null, "default", true);
		           break;
		        }								
			}else{
				// Code 1000 shows the localized cannot-join text, 2000 a fixed message, and every
				// other failure code the localized default error.
				if(resultCode == 1000){
					Toast.makeText(context, messageProvider.error_cannotJoinInfo, Toast.LENGTH_LONG).show();
				}else if(resultCode == 2000){
					Toast.makeText(context, "이미 참여하셨거나,\n이벤트 참여 대상자가 아닙니다. ", Toast.LENGTH_LONG).show();	
				}else{
					Toast.makeText(context, messageProvider.error_default, Toast.LENGTH_LONG).show();
				}		
			}
				
		} catch (Exception e) {
			Toast.makeText(context, messageProvider.error_default, Toast.LENGTH_LONG).show();
			dismissProgressDialog();
			logger2.logging("ADPOPCORN", "callback get native open banner json error - " + e.getStackTrace(), 0);
		}

	}

	
	/**
	 * Closes the spinner first so it never stays up over the toast or dialog. A successful result
	 * opens the promotion dialog, whose dismissal restores the orientation; each failure path
	 * restores originalOrientation at once, since openPromotionEvent locked it before sending the
	 * request.
	 */
	public void callbackOpenPromotingEventInfoJson(String resultJsonStr){
		try {
			dismissProgressDialog();				
			PromotionDetail promotionDetail = PromotingCampaignConverter.convertPromotingCampaign(resultJsonStr);
			if(null != promotionDetail && promotionDetail.isResult()){
				showPromotionDialog(promotionDetail);																				
			}			
			else{				
				if(promotionDetail != null && promotionDetail.getResultCode() == 1000){ //resultCode 1000 : 참여대상이 아닙니다.
					Toast.makeText(context, messageProvider.error_cannotJoinInfo , Toast.LENGTH_LONG).show();
					((Activity)context).setRequestedOrientation(originalOrientation);
				}else{
					Toast.makeText(context, messageProvider.error_default , Toast.LENGTH_LONG).show();
					((Activity)context).setRequestedOrientation(originalOrientation);
				}						
			}				
				
		} catch (Exception e) {
			e.printStackTrace();	
			dismissProgressDialog();
			Toast.makeText(context, messageProvider.error_default , Toast.LENGTH_LONG).show();
			// Wrapped in its own try because the context may not be an Activity, and the catch
			// block must not throw again.
			try {
				((Activity)context).setRequestedOrientation(originalOrientation);
			} catch (Exception e2) {}
		}	
	}

	
	public void checkInstalledPackageInfo(){
		InstalledAppChecker ic = new InstalledAppChecker(context);
		ic.checkInstalledAppName();							
	}
	
	/**
	 * Delegates to responseParser; the result is the string passed to the bridge activity as its
	 * bridgeConstructor extra.
	 */
	public String getBridgeConstructorInfo_NT(String bridgeContructor){
		return responseParser.bridgeConstructorParser(bridgeContructor);
	}
	
	public List<CampaignInfo> getCampaignListArray() {
		return campaignListArray;
	}

	/**
	 * The query is the base parameter set from getHttpParam with its flag set to true, appended
	 * after the service path.
	 */
	public String getCampaignListFormattedJsonUrl(){	
		return "https://live.api-host.example/AdPOPcorn/2/api/Media/MediaService.svc/GetCampaignList?" + parameter.getHttpParam(context,true);			
	}
	
	/**
	 * Reads state that responseParser kept from the last setDialogConstructorInfo_NT call, as does
	 * getDialogConstructorTrackingUrl.
	 */
	public String getDialogConstructorPageId(){
		return responseParser.getPageId();
	}
	
	public String getDialogConstructorTrackingUrl(){
		return responseParser.getTrackingUrl();
	}
	
	public String getFilteredKey() {
		return filteredKey;
	}
	
	public String getParam() {
		return this.param;
	}

	public ArrayList<APRewardItemInfo> getRewardItemInfo_NT(String singleDialogInfo){
		return responseParser.rewardItemParser(singleDialogInfo);			
	}
	
	public int getTotalPageIdx() {
		return totalPageIdx;
	}
	
	/**
	 * The four flags in the adpopcorn_sdk_flag file (bridge_dialog, landscape_sensor,
	 * portrait_sensor and use_notification) all read false until a setter stores them.
	 */
	public boolean isBridgeDialogEnable(){
		SharedPreferences sp = context.getSharedPreferences("adpopcorn_sdk_flag", Activity.MODE_PRIVATE);
		boolean enable = sp.getBoolean("bridge_dialog", false); 
		
		logger2.logging("ADPOPCORN", "isBridgeDialogEnable : " + enable, android.util.Log.DEBUG);	
		
		return enable;
	}
	
	public boolean isCouponListEnable() {
		return couponListEnable;
	}
	
	public boolean isNewPromotingOffer() {
		return newPromotingOffer;
	}
	
	
	public boolean isSensorLandscapeEnable(){	
		boolean enable = false;
		SharedPreferences sp = context.getSharedPreferences("adpopcorn_sdk_flag", Activity.MODE_PRIVATE);
		enable = sp.getBoolean("landscape_sensor", false);
				
		logger2.logging("ADPOPCORN", "isSensorLandscapeEnable : " + enable, android.util.Log.DEBUG);	
		
		return enable;
	}	
	
	public boolean isSensorPortraitEnable(){
		
		SharedPreferences sp = context.getSharedPreferences("adpopcorn_sdk_flag", Activity.MODE_PRIVATE);
		boolean enable = sp.getBoolean("portrait_sensor", false);
		
		logger2.logging("ADPOPCORN", "isSensorPortraitEnable : " + enable, android.util.Log.DEBUG);	
		
		return enable;
	}
	
	public boolean isUseNotificationMessage(){
		boolean enable = false;
		SharedPreferences sp = context.getSharedPreferences("adpopcorn_sdk_flag", Activity.MODE_PRIVATE);
		enable = sp.getBoolean("use_notification", false);
		
		logger2.logging("ADPOPCORN", "use_notification : " + enable, android.util.Log.VERBOSE);	
		
		return enable;
	}	
	
	/**
	 * Nulls the field after dismissing, so repeated calls do nothing and the next spinner is built
	 * fresh.
	 */
	private void dismissProgressDialog() {
		if(null != progressDialog){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * Called from the ServerRequestThread constructor on the caller's thread, before the worker
	 * starts. Reuses an existing dialog, skips showing while the activity is finishing, and
	 * swallows any error, including a context that is not an Activity. The dialog is not
	 * cancelable, so only dismissProgressDialog closes it.
	 */
	public void makeNetworkingProgressDialog(){
		try {
			if(! ((Activity) context).isFinishing()){
				if(null == progressDialog){
					progressDialog = new ProgressDialog(context);
				}	
				progressDialog.setMessage(messageProvider.loading);
				progressDialog.setIndeterminate(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		} catch (Exception e) { }
	}
						
	/**
	 * Replaces the stored context, which later parents the bridge activity and the toasts. The
	 * request runs on a daemon thread, which does not keep the process alive, and queryStr is
	 * folded into the POST body there.
	 */
	public void openBannerNative(Context context, String queryStr) {
		this.context = context;
		adbrix_custom("click_openBanner_Btn", "");		
		
		ServerRequestThread sThread = new ServerRequestThread(MSG_OPEN_BANNER, queryStr) ;
		sThread.setDaemon(true);
		sThread.start();
	}
	
	
	/**
	 * mCouponDialog is inherited; the dismiss listener clears it so a closed dialog is not kept.
	 * Errors while building or showing the dialog are swallowed.
	 */
	public void openCouponBox(Context context) {		
		try {
			adbrix_custom("click_couponBox_Btn", "");
			mCouponDialog = new CouponWebDialog(context);
			// A transparent window background leaves only the dialog's own content drawn.
			mCouponDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			mCouponDialog.show();
			mCouponDialog.setCanceledOnTouchOutside(false);
			mCouponDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					if(null != mCouponDialog){
						mCouponDialog = null;
					}
				}
			});
		} catch (Exception e) { }
	}

	/**
	 * Saves the requested orientation before setScreenConfiguration locks it; this saved value is
	 * what the failure paths and the dialog's dismissal put back. The landscape result chooses the
	 * dialog class shown later.
	 */
	public void openPromotionEvent(Context context) {
		this.context = context;
		adbrix_custom("click_promotionEvent_Btn", "");
		Activity parent = (Activity)context;
		originalOrientation = parent.getRequestedOrientation();
		useNativeDialog = setScreenConfiguration((Activity)context);
		
		ServerRequestThread sThread = new ServerRequestThread(MSG_PROMOTING_EVENT, "");
		sThread.setDaemon(true);
		sThread.start();	
	}
	
	/**
	 * commit writes the flag synchronously before returning, as do the other three setters.
	 */
	public void setBridgeDialogPage(boolean enable){
		SharedPreferences sp = context.getSharedPreferences("adpopcorn_sdk_flag", Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("bridge_dialog", enable);
		edit.commit();
	}
	
	/**
	 * A null or empty list empties the stored list in place and keeps the same reference. A
	 * non-empty one empties the old list and then stores the caller's list itself, so later
	 * changes the caller makes to that list show up here.
	 */
	public void setCampaignListArray(List<CampaignInfo> campaignInfo) {
		if(null == campaignInfo){
			if(null != campaignListArray){
				campaignListArray.clear();
			}
			return;
		}
		if(null != campaignInfo && campaignInfo.size() > 0 ){
			if(null != campaignListArray){
				campaignListArray.clear();
			}
			campaignListArray = campaignInfo;
		}else{			
			if(null != campaignListArray){
				campaignListArray.clear();
			}
			return;
		}
	}
		
	/**
	 * Page 1 behaves like the one-argument form; later pages append to the stored list, and a null
	 * or empty later page leaves it untouched. Example: page 1 with 20 items, then page 2 with 10,
	 * leaves 30 stored.
	 */
	public void setCampaignListArray(List<CampaignInfo> campaignInfo, int pageNum) {		
		if(null == campaignInfo){
			if(null != campaignListArray && pageNum == 1){
				campaignListArray.clear();
			}
			return;
		}
		
		if(null != campaignInfo && campaignInfo.size() > 0 ){
			if(pageNum == 1){
				if(null != campaignListArray){
					campaignListArray.clear();
				}
				campaignListArray = campaignInfo;
			}else{
				campaignListArray.addAll(campaignInfo);
			}			
		}else{			
			if(pageNum == 1 && null != campaignListArray){
				campaignListArray.clear();
			}
			return;
		}
	}
	
	public void setContext(Context context){
		this.context = context;
	}
		
	public void setCouponListEnable(boolean enable){
		couponListEnable = enable;
	}
	
	public void setDialogConstructorInfo_NT(String result){
		responseParser.setDialogConstructorInfo_NT(result);
	}
	
	public void setEnableDetailLog(boolean enableDetailLog) {
		AdPopcornSdk.enableDetailLog = enableDetailLog;
		
	}
	
	public void setFilteredKey(String keyValue) {
		filteredKey = keyValue;		
	}

	public void setNewPromotingOffer(boolean result) {
		newPromotingOffer = result;		
	}
	
	public void setParam(String param) {
		this.param = param;
	}
	
	// Locks the current orientation; returns true only when the activity is in landscape
	public boolean setScreenConfiguration(Activity context){
		boolean useNativeDialog = false;
		
		switch (context.getResources().getConfiguration().orientation) {
        case Configuration.ORIENTATION_PORTRAIT:        	
        	if(isSensorPortraitEnable()){
	        	if(android.os.Build.VERSION.SDK_INT >= 9){
	        		context.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	        	}else{
	        		context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        	}
        	}else{
        		context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        	}        	
			
            break;
        case Configuration.ORIENTATION_LANDSCAPE:
        	useNativeDialog = true;
        	
        	if(isSensorLandscapeEnable()){        		
        		if(android.os.Build.VERSION.SDK_INT >= 9){
        			context.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        		}else{
        			context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        		}
        	}else{
        		context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        	}        	
            break;
		}	
		return useNativeDialog;
	}
	
	public void setSensorLandscapeEnable(boolean enable){
		SharedPreferences sp = context.getSharedPreferences("adpopcorn_sdk_flag", Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("landscape_sensor", enable);
		edit.commit();	
	}	
	
	public void setSensorPortraitEnable(boolean enable){
		SharedPreferences sp = context.getSharedPreferences("adpopcorn_sdk_flag", Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("portrait_sensor", enable);
		edit.commit();
	}
	
	public void setTotalPageIdx(int totalPageIdx) {
		this.totalPageIdx = totalPageIdx;
	}
	
	public void setUseNotificationMessage(boolean useNotificationBar){
		SharedPreferences sp = context.getSharedPreferences("adpopcorn_sdk_flag", Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();		
		edit.putBoolean("use_notification", useNotificationBar);
		edit.commit();			
	}	
	
	/**
	 * One request per thread object: the constructor picks the endpoint by request type, using the
	 * dev or live host from IS_DEV, which the ssgame.server system property can override. run
	 * posts the body and hands the reply to handler.
	 */
	class ServerRequestThread extends Thread {

		protected String url = "", queryString = "";
		protected String extra = "";
		protected int requestType = 0;
		protected String responseBody = "";
		protected Message responseMessage;

		public ServerRequestThread(int requestType, String queryString) {
			this.requestType = requestType;				
			
			if (requestType == MSG_OPEN_BANNER) {
				this.queryString = queryString;
				
				if(IS_DEV)	
					this.url = System.getProperty("ssgame.server", "https://staging.api-host.example") + "/AdPOPcorn/2/api/Media/MediaService.svc/GetEventPageDataByEncodedQuery?querystring=";					
				else
					this.url = System.getProperty("ssgame.server", "https://live.api-host.example") + "/AdPOPcorn/2/api/Media/MediaService.svc/GetEventPageDataByEncodedQuery?querystring=";				
			}
			else if(requestType == MSG_PROMOTING_EVENT) {
				makeNetworkingProgressDialog();
				
				if(IS_DEV)	
					this.url = System.getProperty("ssgame.server", "https://staging.api-host.example") + "/adpopcorn/2/Api/Media/MediaService.svc/GetInHousePromotingCampaignDataByEncodedQuery?querystring=";					
				else
					this.url = System.getProperty("ssgame.server", "https://live.api-host.example") + "/adpopcorn/2/Api/Media/MediaService.svc/GetInHousePromotingCampaignDataByEncodedQuery?querystring=";					
			}
		}

		public void run() {
			try {
				HttpClient httpClient = new DefaultHttpClient();

				HttpParams params = httpClient.getParams();
				// Connecting and reading each wait at most 3000 ms, so a slow server ends in the
				// catch path after about three seconds for the phase that stalls.
				HttpConnectionParams.setConnectionTimeout(params, 3000);
				HttpConnectionParams.setSoTimeout(params, 3000);
				UrlEncodedFormEntity urlEncoded = null;
				HttpResponse httpRes = null;

				HttpPost httpPost = new HttpPost(this.url);

				if (requestType == MSG_OPEN_BANNER) {
					List<NameValuePair> nvp = new ArrayList<NameValuePair>();					
										
					// parameter folds the caller's query into the base parameters and
					// Base64-encodes them; the promotion request sends only the base parameters.
					// Both go as a single querystring form field, UTF-8 encoded.
					String paramString = parameter.getPostBase64HttpParam(context, this.queryString);
					Log.d("ADPOPCORN_QA", "OPEN_BANNER_NATIVE: querystring : " + paramString);
					nvp.add(new BasicNameValuePair("querystring", paramString));
					urlEncoded = new UrlEncodedFormEntity(nvp, HTTP.UTF_8);
					httpPost.setEntity(urlEncoded);
				}
				else if(requestType == MSG_PROMOTING_EVENT) {		
					List<NameValuePair> nvp = new ArrayList<NameValuePair>();
									
					String paramString = parameter.getPostBase64HttpParam(context);
					Log.d("ADPOPCORN_QA", "OPEN_PROMOTING_EVENT: querystring : " + paramString);
					nvp.add(new BasicNameValuePair("querystring", paramString));
					urlEncoded = new UrlEncodedFormEntity(nvp, HTTP.UTF_8);
					httpPost.setEntity(urlEncoded);
				}
			
				httpRes = httpClient.execute(httpPost);
				HttpEntity entity = httpRes.getEntity();

				// With no entity, responseBody keeps its empty initial value.
				if (entity != null) {
					responseBody = EntityUtils.toString(entity);
				}

				// what carries the request type so handler routes the body to the right callback.
				responseMessage = new Message();
				responseMessage.what = requestType;
				responseMessage.obj = responseBody;
				handler.sendMessage(responseMessage);

			} catch (Exception e) {
				e.printStackTrace();
				// On any failure the callback still runs, with whatever body was read, usually the
				// empty default, so the UI side can close the spinner and show an error.
				responseMessage = new Message();
				responseMessage.what = requestType;
				responseMessage.obj = responseBody;
				handler.sendMessage(responseMessage);
			}
		}
	}
	
	/**
	 * Landscape, where useNativeDialog is true, uses NativeBannerDialog; portrait uses
	 * PromotionEventDialog. Both get the same dismiss handling.
	 */
	private void showPromotionDialog(PromotionDetail promotionDetail) {
		if(useNativeDialog){
			dialog = new NativeBannerDialog(context,promotionDetail, messageProvider);								
			dialog.show();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					// The listener's parameter shadows the field, hence AdPopcornSdk.this.dialog;
					// the null check lets the orientation restore run once per dialog.
					if(null != AdPopcornSdk.this.dialog){
						AdPopcornSdk.this.dialog = null;								
						try {
							((Activity)context).setRequestedOrientation(originalOrientation );
						} catch (Exception e) {}
					}
				}
			});
		}else{
			dialog = new PromotionEventDialog(context,promotionDetail, messageProvider);			
			dialog.show();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					if(null != AdPopcornSdk.this.dialog){
						AdPopcornSdk.this.dialog = null;								
						try {
							((Activity)context).setRequestedOrientation(originalOrientation );
						} catch (Exception e) {}
					}
				}
			});
		}
	}

}
