/*
 * Holds the data for one campaign entry, mostly as plain fields set and read through matching
 * accessors. Two setters parse JSON instead of storing it as given. setBadgeTypeName keeps only
 * the BadgeTypeName value of a JSON object string. setDialogConstructor copies the object's PageId
 * and TrackingUrl into snsPageId and trackingUrl, then keeps one element of its Data array chosen
 * by the device's default locale. Because of that side effect, a value passed earlier to
 * setSnsPageId or setTrackingUrl can be overwritten by a later setDialogConstructor call.
 */
package com.igaworks.adpopcorn.cores.campaign;

import com.igaworks.adpopcorn.cores.common.APRewardItemInfo;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignInfo  {

	private String auth;
	private String desc;
	private String iconImgUrl;
	private String campaignKey;
	private String packageName; 
	private String targetPackageName;
	private String title;
	private String webBridgeUrl;
	
	private String dialogConstructor;
	
	private String snsPageId;
	
	private String badgeTypeName;
	
	private String trackingUrl;
	
	private boolean useWebBridgeUrl;
	
	/**
	 * The constructor starts this at -1 rather than 0, so -1 is the value seen before any setter
	 * runs.
	 */
	private int webBridgeSocialRemainDay;
	
	private int webBridgeSocialCompleteCount;
	
	private String campaignRewardInfo;
	
	private int csTypeCode;
	private String csTypeSource;
	
	private int campaignTypeCode;
	
	private boolean mediation;
	
	private String mediationRedirectUrl;
	
	private boolean specialOffer;
	
	private String specialOfferImgUrl;
	
	/**
	 * No default is set, so this is null until setRewardItem is called; the getter returns the
	 * same list object, so a caller's changes to it show here.
	 */
	private ArrayList<APRewardItemInfo> rewardItem;
	
	public boolean getIsMediation(){
		return mediation;
	}
	
	public boolean getIsSpecialOffer(){
		return specialOffer;
	}
	
	/**
	 * Most strings start empty so getters return "" rather than null, but csTypeSource,
	 * mediationRedirectUrl, specialOfferImgUrl and rewardItem are not assigned and stay null until
	 * set.
	 */
	public CampaignInfo() {
		this.campaignRewardInfo = null;
		
		this.auth = "";
		this.desc = "";
		this.iconImgUrl = "";
		this.campaignKey = "";
		this.packageName = "";
		this.targetPackageName = "";
		this.title = "";
		this.webBridgeUrl="";
		this.dialogConstructor="";
		this.snsPageId = "";
		this.badgeTypeName = "";
		this.trackingUrl = "";
		
		this.useWebBridgeUrl = false;
		this.webBridgeSocialRemainDay = -1;
		this.webBridgeSocialCompleteCount = 0;
		
		this.csTypeCode = 0;
		
		this.campaignTypeCode = 0;
		
	}

	public String getAuth() {
		return auth;
	}

	public String getBadgeTypeName() {
		return badgeTypeName;
	}

	public String getCampaignKey() {
		return campaignKey;
	}
	
	public String getCampaignRewardInfo(){
		return campaignRewardInfo;
	}
	
	public int getCampaignTypeCode() {
		return campaignTypeCode;
	}

	public int getCsTypeCode() {
		return csTypeCode;
	}
	public String getCsTypeSource() {
		return csTypeSource;
	}
	public String getDesc() {
		return desc;
	}

	public String getDialogConstructor() {
		return dialogConstructor;
	}
	public String getIconImgUrl() {
		return iconImgUrl;
	}

	/**
	 * @return Mediation Redirect Url
	 */
	public String getMediationRedirectUrl(){
		return mediationRedirectUrl;
	}
	public String getPackageName() {
		return packageName;
	}

	public ArrayList<APRewardItemInfo> getRewardItem() {
		return rewardItem;
	}

	public String getSnsPageId() {
		return snsPageId;
	}

	public String getSpecialOfferImgURL(){
		return specialOfferImgUrl;
	}
	public String getTargetPackageName() {
		return targetPackageName;
	}
	public String getTitle() {
		return title;
	}
	
	public String getTrackingUrl() {
		return trackingUrl;
	}
	
	public boolean getUseWebBridgeUrl() {
		return useWebBridgeUrl;
	}

	public int getWebBridgeSocialCompleteCount() {
		return webBridgeSocialCompleteCount;
	}
	public int getWebBridgeSocialRemainDay() {
		return webBridgeSocialRemainDay;
	}

	public String getWebBridgeUrl(){
		return this.webBridgeUrl;
	}
	
	public void setAuth(String auth) {
		this.auth = auth;
	}

	/**
	 * Reads the badge type name from a JSON string; "null" or unparsable input clears it.
	 */
	public void setBadgeTypeName(String type) {
		// Null or empty input returns at once and leaves the current value, initially "",
		// untouched.
		if(type==null||type.length()<=0)
			return;

		if(type.equalsIgnoreCase("null")){
			this.badgeTypeName = "";
		}else{
			try {
				JSONObject data = new JSONObject(type);
				// getString throws JSONException when the key is missing, which the catch turns
				// into "". For example, the input {"BadgeTypeName":"x"} stores "x".
				this.badgeTypeName = data.getString("BadgeTypeName");
			} catch (JSONException e) {
				this.badgeTypeName = "";
			}
		}
	}

	public void setCampaignKey(String campaignKey) {
		this.campaignKey = campaignKey;
	}

	public void setCampaignRewardInfo(String campaignRewardInfo){
		this.campaignRewardInfo=  campaignRewardInfo;
	}
	
	public void setCampaignTypeCode(int campaignTypeCode) {
		this.campaignTypeCode = campaignTypeCode;
	}
	
	public void setCsTypeCode(int csTypeCode) {
		this.csTypeCode = csTypeCode;
	}
	public void setCsTypeSource(String csTypeSource) {
		this.csTypeSource = csTypeSource;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	/**
	 * Picks the entry of "Data" matching the device language, falling back to "en", then to the first entry.
	 */
	public void setDialogConstructor(String dialogConstructor) {
		
		// Returns without touching dialogConstructor, snsPageId or trackingUrl, so all three keep
		// their earlier values.
		if( dialogConstructor == null || dialogConstructor.equals("null")) return;
		
		// Check Language
		Locale l = Locale.getDefault();
		String Sl = l.getLanguage();
		
		// The language code is matched with contains. Chinese is split by country into zh-CN or
		// zh-TW; for any other country it stays as the plain language code. Any language not
		// listed is also kept as Locale returns it, and it matches only a Data entry whose
		// Language equals that exact text.
		if( Sl.contains("ko")){
			Sl = "ko";
		}else if( Sl.contains("en")){
			Sl = "en";
    	}else if( Sl.contains("ja")){
    		Sl = "ja";
    	}else if( Sl.contains("zh")){
    		String country = l.getCountry().toLowerCase();
    		if( country.equals("cn")){
    			Sl = "zh-CN";
    		}else if( country.equals("tw")){
    			Sl = "zh-TW";
    		}
    	}
		
		// A JSONException from malformed input, a non-string value or a non-object Data element is
		// swallowed, and dialogConstructor keeps its earlier value.
		try{
			
			JSONObject jo = new JSONObject(dialogConstructor);
			
			// PageId and TrackingUrl are applied before Data is read, so they stay set even if a
			// later step throws.
			if(jo.has("PageId"))
			this.setSnsPageId(jo.getString("PageId"));
			
			if(jo.has("TrackingUrl"))
			this.setTrackingUrl(jo.getString("TrackingUrl"));
			
			
			if(jo.has("Data")){
				
				JSONArray data=jo.getJSONArray("Data");

				// An empty Data array assigns nothing, and dialogConstructor keeps its earlier
				// value.
				if( data.length() > 0 ) {
					
					String tmp = "";

	      			// The loop returns on the first entry whose Language equals the device code.
	      			// Meanwhile it remembers the last "en" entry as a fallback and skips entries
	      			// without Language. For example, with code "ja" and Data
	      			// [{"Language":"en"},{"Language":"ko"}], nothing matches, so the en entry is
	      			// stored. The stored text is the element re-serialized by toString, not a
	      			// slice of the input.
	      			for (int i = 0; i < data.length(); i++) {

	      				JSONObject temp = data.getJSONObject(i);
	      				
	      				if(temp.has("Language")){
	      					
	      					String lang = temp.getString("Language");
	      					
	      					if( lang.equals(Sl) ){
	      						this.dialogConstructor = temp.toString();
	      						return;
	      					} else if( lang.equals("en") ){
	      						tmp = temp.toString();
	      					}
	      					
	      				}
	      				
	      			}
	      			
	      			// A stored entry is at least "{}", so a length above 1 means an en entry was
	      			// found. Otherwise the first element is stored, whatever its language.
	      			if( tmp.length() > 1 ){
	      				this.dialogConstructor = tmp;
	      				return;	      				
	      			} else {
	      				this.dialogConstructor = data.getJSONObject(0).toString();
	      				return;
	      			}
					
				}
				
			}else{
				// Without a Data key, the whole input string is stored unchanged.
				this.dialogConstructor = dialogConstructor;
			}
			
		} catch ( JSONException e ){
		}
		
	}

	public void setIconImgUrl(String iconImgUrl) {
		this.iconImgUrl = iconImgUrl;
	}
	
	public void setMediation(boolean mediation) {
		this.mediation = mediation;
	}
	
	public void setMediationRedirectUrl(String mediationRedirectUrl){
		this.mediationRedirectUrl = mediationRedirectUrl;
	}
	
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setRewardItem(ArrayList<APRewardItemInfo> rewardItem) {
		this.rewardItem = rewardItem;
	}

	public void setSnsPageId(String snsPageId) {
		this.snsPageId = snsPageId;
	}

	public void setSpecialOffer(boolean specialOffer) {
		this.specialOffer = specialOffer;
	}

	public void setSpecialOfferImgURL(String specialOfferImgUrl) {
		this.specialOfferImgUrl = specialOfferImgUrl;
	}
	public void setTargetPackageName(String targetPackageName) {
		this.targetPackageName = targetPackageName;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setTrackingUrl(String tracking) {
		this.trackingUrl = tracking;
	}
	
	public void setUseWebBridgeUrl(boolean useWebBridgeUrl){
		this.useWebBridgeUrl = useWebBridgeUrl;
	}
	
	public void setWebBridgeUrl(String webBridgeUrl){
		this.webBridgeUrl = webBridgeUrl;
	}	
	
	public void setWebBridgeSocialRemainDay(int webBridgeSocialRemainDay){
		this.webBridgeSocialRemainDay= webBridgeSocialRemainDay;
	}
	
	public void setWebBridgeSocialCompleteCount(int webBridgeSocialCompleteCount){
		this.webBridgeSocialCompleteCount= webBridgeSocialCompleteCount;
	}


}
