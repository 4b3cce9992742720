/*
 * Reads the server reply for a native open banner into fields exposed through getters. The
 * constructor wraps the text in brackets and logs it. AnalyzeGetNativeOpenBanner then takes the
 * last object of the array and copies its required keys. It also decodes the nested CSType and
 * DialogConstructor objects and turns the Items array into APRewardItemInfo entries. Any exception
 * stops parsing and is logged, leaving every field not yet reached at its default.
 */
package com.igaworks.adpopcorn.cores.response;

import com.igaworks.adpopcorn.cores.common.APRewardItemInfo;
import com.igaworks.adpopcorn.cores.common.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeBannerResult
{
	private String jsonString = "";
	private boolean isTest = false;
	private boolean result = false;
	private int resultCode = 0;
	private String resultMessage = "";
	private String campaignKey = "";
	private String auth = "";
	private String bridgeConstructor = "";
	private String packageName = "";
	private String pageId = "";
	private String trackingUrl = "";
	private String itemsJson = "";
	private String linkUrl = "";
	/**
	 * Each AnalyzeGetNativeOpenBanner call appends to this list, so parsing twice adds each item
	 * twice. getRewardItemInfo hands out this same list.
	 */
	private ArrayList<APRewardItemInfo> rewardItemInfos = new ArrayList<APRewardItemInfo>();
	/**
	 * Has no initializer, so it reads 0 until parsed, as does csTypeCode.
	 */
	private int badgeType;
	private String campaignName = "";
	private int csTypeCode;
	private String csTypeSource = "";
    
	public void setCsTypeCode(int csTypeCode) {
		this.csTypeCode = csTypeCode;
	}


	public void setCsTypeSource(String csTypeSource) {
		this.csTypeSource = csTypeSource;
	}


	private String isTestKey = "IsTest";
	private String resultKey = "Result";
	private String resultCodeKey = "ResultCode";
	private String resultMessageKey = "ResultMsg";
	private String campaignKeyName = "CampaignKey";
	private String authKey = "Auth";
	private String dialogConstructorKey = "DialogConstructor";
	private String bridgeConstructorKey = "BridgeConstructor";
	private String itemsKey = "Items";
	private String badgeTypeKey = "BadgeType";
	private String packageNameKey = "PackageName";
	private String pageIdKey = "PageId";
	private String trackingUrlKey = "TrackingUrl";
	private String linkUrlKey = "LinkUrl";
	private String campaignNameKey = "CampaignName";
	private String csTypeKey = "CSType";
	private String codeKey = "Code";
	private String sourceKey = "Source";
	
	private Logger logger = new Logger();


	public NativeBannerResult(String jsonString)
	{
		this.jsonString = "[" + jsonString + "]";
		logger.logging("[ADPOPCORN]", "getEventPage jsonString : " + this.jsonString, 3);
	}

	public void AnalyzeGetNativeOpenBanner()
    {
        try
        {
			JSONArray jsonArray = new JSONArray(jsonString);
			JSONObject jsonObject = new JSONObject();
			
        	// Only the last element is kept. An empty reply leaves an empty object, and its first
        	// getBoolean throws into the catch.
        	for(int i = 0; i < jsonArray.length(); i++)
        	{
        		jsonObject = jsonArray.getJSONObject(i);
        	}
        	
        	// The keys from IsTest through PackageName are required; a missing one ends parsing at
        	// that point.
        	this.isTest = jsonObject.getBoolean(this.isTestKey);
        	this.result = jsonObject.getBoolean(this.resultKey);
        	this.resultCode = jsonObject.getInt(this.resultCodeKey);
        	this.resultMessage = jsonObject.getString(this.resultMessageKey);
        	this.bridgeConstructor = jsonObject.getString(this.bridgeConstructorKey);
        	this.campaignKey = jsonObject.getString(this.campaignKeyName);
        	this.auth = jsonObject.getString(this.authKey);
        	this.badgeType = jsonObject.getInt(this.badgeTypeKey);
        	this.packageName = jsonObject.getString(this.packageNameKey);
        	
            // LinkUrl is optional and stays "" when absent.
            if(jsonObject.has(this.linkUrlKey))
            	this.linkUrl = jsonObject.getString(this.linkUrlKey);
            
        	// Items is kept as text here and parsed as an array only after the CSType and
        	// DialogConstructor steps. A failure in either of those steps leaves rewardItemInfos
        	// empty.
        	this.itemsJson = jsonObject.getString(this.itemsKey);
        	
        	this.campaignName = jsonObject.getString(this.campaignNameKey);
        	
        	// CSType holds a nested object. A JSON null reads back as the text "null" and is
        	// skipped, leaving code 0 and source "".
        	if(jsonObject.has(this.csTypeKey)) {
        		String csTypeJsonStr = jsonObject.getString(this.csTypeKey);
        		
        		if(csTypeJsonStr != null && !csTypeJsonStr.equals("null")) {
        			JSONObject csTypeObj = new JSONObject(csTypeJsonStr);
        			
        			this.setCsTypeCode(csTypeObj.getInt(this.codeKey));
        			this.setCsTypeSource(csTypeObj.getString(this.sourceKey));
        		}
        	}
        	
    		// The DialogConstructor key itself is required even when its value is null; inside it
    		// PageId and TrackingUrl are optional.
    		String dialogConstructor = jsonObject.getString(this.dialogConstructorKey);
    		
    		if(dialogConstructor != null && !dialogConstructor.equals("null")) {
    			JSONObject dialogJsonObj = new JSONObject(dialogConstructor);
    			if(dialogJsonObj.has(this.pageIdKey))
    				this.pageId = dialogJsonObj.getString(this.pageIdKey);
    			
    			if(dialogJsonObj.has(this.trackingUrlKey))
    				this.trackingUrl = dialogJsonObj.getString(this.trackingUrlKey);
    			
    		}
        	
        	JSONArray itemsArray = new JSONArray(this.itemsJson);
        	
        	if(itemsArray.length() > 0)
        	{
            	for(int i =0; i< itemsArray.length(); i++)
            	{
            		APRewardItemInfo item = new APRewardItemInfo();
            		
            		JSONObject rtidObject = itemsArray.getJSONObject(i);
            		           		
            		// ImageUrl, Name and ItemKey are required and Quantity is optional. An entry
            		// missing a required field stops the loop, keeping the items added before it.
            		item.setImageUrl(rtidObject.getString("ImageUrl"));
            		item.setName(rtidObject.getString("Name"));
            		item.setItemKey(rtidObject.getString("ItemKey"));
            		
            		if(rtidObject.has("Quantity"))
            			item.setQuantity(rtidObject.getString("Quantity"));
            		
            		this.rewardItemInfos.add(item);
            	}
        	}

        }
        catch(Exception exception)
        {
            // Errors are logged at level 0 and not rethrown, so the method returns normally either
            // way.
            logger.logging("[ADPOPCORN]", "Error in GetEventPage Json Parser - " + exception.getStackTrace(), 0);
        }




    }

	public boolean GetIsTest()
	{
		return this.isTest;
	}
	
	public boolean GetResult()
	{
		return this.result;
	}
	
	public int GetResultCode()
	{
		return this.resultCode;
	}

	public String GetResultMessage()
	{
		return this.resultMessage;
	}


	public String getAuth() {
		return auth;
	}


	public int getBadgeType() {
		return badgeType;
	}


	public String getBridgeConstructor() {
		return bridgeConstructor;
	}


	public String getCampaignKey() {
		return campaignKey;
	}


	public String getCampaignName() {
		return campaignName;
	}


	public String getPackage_name() {
		return packageName;
	}


	public String getPageId() {
		return pageId;
	}


	public ArrayList<APRewardItemInfo> getRewardItemInfo() {
		return rewardItemInfos;
	}


	public String getTrackingUrl() {
		return trackingUrl;
	}


	public String getLinkUrl() {
		return linkUrl;
	}


	public int getCsTypeCode() {
		return csTypeCode;
	}


	public String getCsTypeSource() {
		return csTypeSource;
	}
	

}
