/*
 * Builds the ampersand-joined query string that describes this app, user and device to the ad
 * service, and wraps it in Base64 for GET URLs and POST bodies. Callers first store identifiers
 * through the setters (mc, usn, PUID, market place, network info, Android ID, user filters,
 * request sequence). getHttpParam then combines them with shared preferences, telephony, display,
 * locale and build data. Each full build also rewrites the cached ad-list and campaign-list URLs,
 * so their getters reflect the most recent getHttpParam call. The Base64 and POST variants all
 * delegate to getHttpParam, appending extra pairs before encoding.
 */
package com.igaworks.adpopcorn.cores;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.Display;

import com.igaworks.adpopcorn.api.ParameterBase;
import com.igaworks.adpopcorn.cores.common.AdPopcornUtils;
import com.igaworks.adpopcorn.cores.common.SdkInfo;
import com.igaworks.core.Crypto;
import com.igaworks.util.Base64Coder;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class AdPopcornParameter implements ParameterBase {
	private String sdkVersion = SdkInfo.SDK_VERSION;
	public static final String ERROR = "ERROR";
	/**
	 * Sent as reqseq. A negative value sends an empty reqseq, while the cached ad-list URL always
	 * uses 0.
	 */
	private int reqSeq = 0;

	//common
	private String mc = null;
	private String usn = null;
	private String puid = null;
	private String networkInfo = null;
	private String adListUrl = null;
	private String campaignJsonListUrl = null;
	private String postCampaignJsonListUrl = null;
	/**
	 * Stored by setHashKey and only read back through getSecretKey in this class.
	 */
	private String secretKey = null;
	
	//for http parameter
	private String vendor = "";
	private String model = "";
	private String carrier = "";
	private String osVersion = "";
	private String marketPlace = "";
	private String mudid = null;
	private int nonCustomNetwork = 0;
	private boolean wifiDevice = false;
	private String androidId = null;
	private boolean disableListButton = false;
	private String openUdid = "";
	private String age = "";
	private String gender = "";
	
	//for parameter key
	private final String mcKey = "mc";
	private final String usnKey = "usn";
	private final String reqSeqKey = "reqseq";
	private final String puidKey = "puid";
	private final String ptypeKey = "ptype";
	private final String heightKey = "height";
	private final String widthKey = "width";
	private final String languageKey = "language";
	private final String countryKey = "country";
	private final String networkKey = "network";
	private final String versionKey = "version";
	private final String modelKey = "model";
	private final String carrierKey = "carrier";
	private final String mudidKey = "mudid";
	private final String vendorKey = "vendor";
	private final String osKey = "os";
	private final String nonCustomNetworkKey = "nonCustomNetwork";
	private final String wifiDeviceKey = "wifi_device";
	private final String androidIdKey = "android_id";
	private final String openUdidKey = "openudid";
	private final String hasTstoreKey = "has_tstore";
	private final String googleAdIdKey = "google_ad_id";
	private final String ageKey = "age";
	private final String genderKey = "gender";
	
	//campaign List parameter
	private boolean campaignListDownloading = false;
	
	//T-Store
	private boolean hasTstore = false;
	
	//user filter parameter
	private Map<String, String> userFilter = new HashMap<>();
	
	public String getAdListUrl() {
		return adListUrl;
	}

	public String getAge(Context context) {
		// Re-read on every call from the "adpopcorn_parameter" preferences with mode 0, defaulting
		// to an empty string, then cached in the field.
		age = context.getSharedPreferences("adpopcorn_parameter", 0).getString("adpopcorn_sdk_age", "");
		return age;
	}
	
	public String getBase64HttpParam(Context context) {
		return Base64Coder.encodeString(getHttpParam(context, false));
	}

	/**
	 * The dev flag picks the staging or live host. The encoded tail is whatever getHttpParam
	 * returns, including its ERROR or empty results.
	 */
	public String getBase64HttpUrl(Context context) {
		String adPopcornMediaUrl = AdPopcornCore.IS_DEV ?
				"https://staging.adservice.example/AdPOPcorn/2/api/Media/MediaService.svc/Getadpopcorn?querystring=" : 
					"https://live.adservice.example/AdPOPcorn/2/api/Media/MediaService.svc/Getadpopcorn?querystring=";

		return adPopcornMediaUrl + getBase64HttpParam(context);
	}

	public String getCampaignJsonListUrl() {
		return campaignJsonListUrl;
	}

	public String getGender(Context context) {
		gender = context.getSharedPreferences("adpopcorn_parameter", 0).getString("adpopcorn_sdk_gender", "");
		return gender;
	}

	public String getGetCampaignJsonListUrlForPost() {
		//Create Url for Campaign List
		this.postCampaignJsonListUrl = System.getProperty("ssgame.server", "https://live.adservice.example") + "/adpopcorn/2/api/media/mediaservice.svc/GetCampaignDataByEncodedQueryVer2";
			
		return postCampaignJsonListUrl;
	}

	public boolean getHas_tstore(){
		return this.hasTstore;
	}
	
	/**
	 * With isTemplate true, mc and usn become the placeholders {mc} and {usn}; everything else is
	 * filled in the same way. For example, mc="m1", no usn, market "unknown" and puid "p" start
	 * the result as "mc=m1&usn=&vendor=unknown&puid=p&openudid=...".
	 */
	public String getHttpParam(Context context, boolean isTemplate) {
		String ret = "";
		String encodeCarrier = null;
		String listSeparator = "&";

		if (isTemplate) {
			ret += mcKey + "={" + mcKey + "}";
		} else {
			if (mc == null || mc.length() == 0)
				return ERROR;
			else
				ret += mcKey + "=" + mc;
		}

		ret += listSeparator;

		if (isTemplate) {
			ret += usnKey + "={" + usnKey + "}";
		} else {
			if (usn == null || usn.length() == 0)
				ret += usnKey + "=";
			else
				ret += usnKey + "="
						+ getUsn();
		}
		
		ret += listSeparator;
		ret += vendorKey + "=" + marketPlace;
		
		// This check comes after mc, usn and vendor are written, so a missing PUID yields an empty
		// string even in template mode.
		if(puid ==null || puid.length() == 0){
			return "";
		}
		
		ret += listSeparator;
		ret += puidKey + "=" + puid;
		
		ret += listSeparator; 
		// The openudid key is always present; its value stays empty unless the manager is
		// initialized and returns a non-empty ID.
		ret += openUdidKey + "=";
		if(com.igaworks.core.OpenUdidManager.isInitialized()) {
			openUdid = com.igaworks.core.OpenUdidManager.getOpenUDID();
			if(openUdid == null || openUdid.length() == 0)
				ret += "";
			else
				ret += openUdid;
		}
		
		// Unlike openudid, the whole mudid pair is omitted when no device ID is available.
		mudid = getMhowUdid(context);
		if(mudid == null || mudid.length() == 0){
			ret += "";
		}else{
			ret +=listSeparator;
			ret += mudidKey+"="+mudid;	
		}
		
		ret +=listSeparator;
		ret += versionKey+ "=" + sdkVersion;
		
		// Gender & Age
		gender = getGender(context);
		if(gender != null && gender.length() > 0)
			ret += listSeparator + genderKey + "=" + gender;
		
		age = getAge(context);
		if(age != null && age.length() > 0)
			ret += listSeparator + ageKey + "=" + age;
		
		// Filter pairs are appended without URL encoding, and a vendor filter also refreshes the
		// vendor field.
		Iterator<String> iterator = userFilter.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			String value = userFilter.get(key);
			if (key.equalsIgnoreCase(vendorKey)) {
				vendor = value;
			}
			ret += listSeparator + key + "=" + value;
		}
  
		Locale locale = Locale.getDefault();
		Display display = AdPopcornUtils.GetDisplay(context);

		ret += listSeparator;
		ret += ptypeKey + "=" + "android";
		ret += listSeparator;
		ret += heightKey + "=" + display.getHeight();
		ret += listSeparator;
		ret += widthKey + "=" + display.getWidth();
		ret += listSeparator;
		ret += languageKey + "=" + locale.getLanguage();
		ret += listSeparator;
		ret += countryKey + "=" + locale.getCountry();
		ret += listSeparator;
		// Appended by string concatenation, so an unset value is sent as the text "null".
		ret += networkKey + "=" + networkInfo;

		// When Build.MODEL is empty, the previous model value is kept, which starts as an empty
		// string.
		if (android.os.Build.MODEL != null && !android.os.Build.MODEL.equalsIgnoreCase("")) 
			this.model = android.os.Build.MODEL;
		
		ret += listSeparator;
		ret += modelKey+ "=" + model;

		if (android.os.Build.VERSION.RELEASE != null && !android.os.Build.VERSION.RELEASE.equalsIgnoreCase("")) 
			this.osVersion = android.os.Build.VERSION.RELEASE;
		
		ret += listSeparator;
		// The release gets an "a_" prefix, e.g. release 9 is sent as "a_9".
		ret += osKey + "=" + "a_" + osVersion;
		
		ret += listSeparator;
		ret += wifiDeviceKey + "=" + this.getWifiDevice(context);
		
		ret += listSeparator;
		ret += nonCustomNetworkKey + "=" + nonCustomNetwork;
		
		ret += listSeparator;
		// The Android ID is Base64-encoded before it is appended.
		ret += androidIdKey + "=" + Base64Coder.encodeString(this.androidId);

		TelephonyManager tel = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tel != null)
			this.carrier = tel.getNetworkOperatorName();
		// An empty operator name falls back to "unknown", and the name is form-encoded, so "SK
		// Telecom" becomes "SK+Telecom".
		if (carrier == null || carrier.equalsIgnoreCase(""))
			carrier = "unknown";
		encodeCarrier = URLEncoder.encode(carrier);
		ret += listSeparator;
		ret += carrierKey + "=" + encodeCarrier;
		
		// The cached URLs use the string only up to carrier, before reqseq, has_tstore and
		// google_ad_id are added; the ad-list URL appends its own reqseq=0.
		setGetAdListUrl(ret);
		setGetCampaignJsonListUrl(ret);
		
		ret += listSeparator;
		if (reqSeq >= 0)
			ret += reqSeqKey + "=" + reqSeq;
		else
			ret += reqSeqKey + "=";
		
		//T-Store	
		ret += listSeparator;
		ret += hasTstoreKey + "=" + hasTstore;
		
		//GoogleAdID
		try {
			// Read from the same preferences file. If reading fails, the trace is printed and the
			// pair is skipped, so the rest of the string is still returned.
			String google_ad_id = context.getSharedPreferences("adpopcorn_parameter", 0).getString("google_ad_id", "");
			if(google_ad_id != null && google_ad_id.length() > 0)
				ret += listSeparator + googleAdIdKey + "=" + google_ad_id;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}

	public boolean getIsDisableListButton() {
		return disableListButton;
	}

	public String getMarketPlace() {
		return marketPlace;
	}

	public String getMc() {
		return mc;
	}

	/**
	 * Returns null when the telephony service throws SecurityException; otherwise the ID is passed
	 * through Crypto.encrypt.
	 */
	public String getMhowUdid(Context c) {
		String deviceId = "";
		TelephonyManager foneManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			deviceId = foneManager.getDeviceId();
		} catch (SecurityException e) {
			deviceId = null;
		}
		if(deviceId != null){
			try {
				deviceId = Crypto.encrypt(deviceId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		 			
		return deviceId;
	}

	public String getPUID() {
		return puid;
	}
	
	public String getPostBase64HttpParam(Context context) {
		
		String params = getHttpParam(context, false);
		
		return Base64Coder.encodeString(params);
	}

	/**
	 * For example, pageIndex 2 and ckey "abc" append "&page_idx=2&participated_ckey=abc" to the
	 * parameters before encoding.
	 */
	public String getPostBase64HttpParam(Context context, int pageIndex, String participantCkey) {
		String params = getHttpParam(context, false);
		String page_idx = "&page_idx="+pageIndex;
		String event_ckey = "&participated_ckey="+participantCkey;
		
		params += page_idx + event_ckey;
		return Base64Coder.encodeString(params);
	}
	
	/**
	 * The campaign key is appended raw as "&campaignkey=..." after the shared parameters, and the
	 * whole string is then Base64-encoded.
	 */
	public String getPostBase64HttpParam(Context context, String campaignKey) {
		
		String params = getHttpParam(context, false);
		
		String campaignKeyString = "&campaignkey="+campaignKey;
		
		params += campaignKeyString;
		
		return Base64Coder.encodeString(params);
	}
	
	public int getReqSeq() {
		return reqSeq;
	}

	public String getSecretKey() {
		return this.secretKey;
	}

	public Map<String, String> getUserFilter() {
		return userFilter;
	}

	public String getUsn() {
		return usn;
	}

	public String getVendor() {
		return vendor;
	}

	/**
	 * A device counts as wifi-only when there is no telephony service or no device ID. Any
	 * exception reports false and stores that in the field.
	 */
	public boolean getWifiDevice(Context context) {
		try{
			TelephonyManager telephony = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephony != null && telephony.getDeviceId() != null) {
				this.wifiDevice = false;
			} else {
				this.wifiDevice = true;
			}
		}catch(Exception e){
			this.wifiDevice = false;
			e.printStackTrace();
		}

		return this.wifiDevice;
	}

	public boolean isCampaignListDownloading() {
		return campaignListDownloading;
	}

	public void setAndroidID(String androidID){
		this.androidId = androidID;
	}

	public void setCampaignListDownloading(boolean bool) {
		this.campaignListDownloading = bool;
	}
	
	public void setDisableListButton(boolean isDisableListButton) {
		this.disableListButton = isDisableListButton;
	}

	public void setGetAdListUrl(String httpParam) {
		// A fixed content URL followed by the Base64 of the parameters with reqseq=0 appended.
		this.adListUrl = "https://contents.adservice.example/adpopcorn/2/web/contents/view/Event/77e9656535cf42749d4aabe88dc70088/env_live?encode=true&q=";
		
		adListUrl += Base64Coder.encodeString(httpParam + "&" + reqSeqKey + "=" + 0);
	}

	public void setGetCampaignJsonListUrl(String httpParam) {
		//Create Url for Campaign List
		if(AdPopcornCore.IS_DEV)
			this.campaignJsonListUrl = "https://staging.adservice.example/AdPOPcorn/2/api/Media/MediaService.svc/GetCampaignListByEncodedQuery?encode=true&q=";
		else
			this.campaignJsonListUrl = "https://live.adservice.example/AdPOPcorn/2/api/Media/MediaService.svc/GetCampaignListByEncodedQuery?encode=true&q=";
		
		// Encodes the parameters that getHttpParam passes in, which stop at carrier and carry no
		// reqseq.
		this.campaignJsonListUrl += Base64Coder.encodeString(httpParam);
	}
	
	public void setHas_tstore(boolean bool){
		this.hasTstore = bool;
	}
	
	@Override
	public void setHashKey(String secretKey) {
		this.secretKey = secretKey;
	}

	@Override
	public void setMarketPlace(String marketPlace) {
		// Null is stored as "unknown", so the vendor= pair never carries "null".
		if(marketPlace == null)
			marketPlace = "unknown";
		
		this.marketPlace = marketPlace;
	}

	@Override
	public void setMc(String mc) {
		this.mc = mc;
	}

	public void setNetworkInfo(String networkInfo) {
		this.networkInfo = networkInfo;
	}

	public void setNonCustomNetwork(int nonCustomNetwork){
		this.nonCustomNetwork = nonCustomNetwork;
	}

	public void setPUID(String PUID) {
		this.puid = PUID;
	}

	public void setReqSeq(int reqSeq) {
		this.reqSeq = reqSeq;
	}

	@Override
	public void setUserFilter(String key, String value) {
		// The pair is stored before the vendor sync, so the map always holds the raw key as given.
		userFilter.put(key, value);

		if (key.equalsIgnoreCase(vendorKey))
			setVendor(value);
	}

	@Override
	public void setUsn(String usn) {
		this.usn = usn;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}
}
