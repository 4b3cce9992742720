/*
 * Helper parsers for reply fragments. One picks a language entry from a bridge constructor, and
 * another turns an items array into APRewardItemInfo objects. A third stores a dialog
 * constructor's PageId and TrackingUrl for getPageId and getTrackingUrl. Only that dialog step
 * keeps state, so those getters return "" or the last stored values until
 * setDialogConstructorInfo_NT has run.
 */
package com.igaworks.adpopcorn.cores.response;

import com.igaworks.adpopcorn.cores.common.APRewardItemInfo;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {
    private String pageId = "";
    private String trackingUrl = "";
    
	public String bridgeConstructorParser(String bridgeConstructor)
	{
		// Without a "Data" entry the input is returned unchanged
		String constructorStr = bridgeConstructor;
		
		// A JSON null arrives as the text "null"; both it and a Java null give "".
		if(bridgeConstructor == null || bridgeConstructor.equals("null"))
			return "";
		
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		String defaultLanguage = "en";
		
		// The device language is reduced to ko, en or ja, and Chinese becomes zh-CN or zh-TW by
		// country. Anything else, such as fr or zh in Hong Kong, keeps its plain code and can only
		// reach the English or first-entry fallback.
		if(language.contains("ko"))
			language = "ko";
		else if(language.contains("en"))
			language = "en";		
		else if(language.contains("ja"))
			language = "ja";
		else if(language.contains("zh"))
		{
			String count = locale.getCountry().toLowerCase();
			
			if(count.equals("cn"))
				language = "zh-CN";
			else if(count.equals("tw"))
				language = "zh-TW";
		}
		
		try
		{
			JSONObject object = new JSONObject(bridgeConstructor);
			
			if(object.has("Data"))
			{
				JSONArray array = object.getJSONArray("Data");
				
				if(array.length() >0)
				{
					String expectNativeJsonResult = "";
					// An exact Language match returns at once; otherwise the last "en" entry is
					// remembered. For example, with entries ja and en and a device set to fr, the
					// en entry is returned.
					for(int i=0; i< array.length(); i++)
					{
						JSONObject tempJsonObj = array.getJSONObject(i);
						
						if(tempJsonObj.has("Language"))
						{
							String tempLanguage = tempJsonObj.getString("Language");
							
							if(tempLanguage.equals(language))
							{
								return tempJsonObj.toString();
							}
							
							if(tempLanguage.equals(defaultLanguage))
							{
								expectNativeJsonResult = tempJsonObj.toString();
							}
						}
					}
					
					// Any stored entry is at least "{}", so this holds whenever an en entry was
					// seen. If none was seen, the first entry is returned even without a Language
					// key.
					if(expectNativeJsonResult.length() > 1)
						return expectNativeJsonResult;
					else
					{	
						return array.getJSONObject(0).toString();
					}
				}
				
				// An empty Data array gives "".
				constructorStr = "";
			}
		}
		catch(JSONException e)
		{
			constructorStr = "";
			e.printStackTrace();			
		}
		
		return constructorStr;
		
	}
	
    public String getPageId() {
        return pageId;
    }

    public String getTrackingUrl() {
        return trackingUrl;
    } 
    
	public ArrayList<APRewardItemInfo> rewardItemParser(String items)
	{
		ArrayList<APRewardItemInfo> items1 = null;
		try
		{
			JSONArray itemsArray = new JSONArray(items);
			
			// Any JSONException, including one entry missing a required field, discards the whole
			// list and returns null; "[]" gives an empty list.
			items1 = new ArrayList<APRewardItemInfo>(itemsArray.length());
			
	
			if(itemsArray.length() > 0)
			{		
			
				for(int i =0; i< itemsArray.length(); i++)
				{
					APRewardItemInfo item = new APRewardItemInfo();
	
					JSONObject rtidObject = itemsArray.getJSONObject(i);
	
					item.setImageUrl(rtidObject.getString("ImageUrl"));
					item.setName(rtidObject.getString("Name"));
					item.setItemKey(rtidObject.getString("ItemKey"));
					
					if(rtidObject.has("Quantity"))
						item.setQuantity(rtidObject.getString("Quantity"));
					
					items1.add(item);
				}
			}
		}
		catch(JSONException e)
		{
			items1 = null;
		}
		
		return items1;
	}   
	
    public void setDialogConstructorInfo_NT(String dialogConstructor) {
		if(dialogConstructor == null || dialogConstructor.equals("null")) return;
		
		try {
			// Each key found replaces the stored value and a missing key keeps the previous one. A
			// parse error is ignored, so PageId may already be updated when a later read throws.
			JSONObject object = new JSONObject(dialogConstructor);
			
			if(object.has("PageId"))
				setPageId(object.getString("PageId"));
			
			if(object.has("TrackingUrl"))
				setTrackingUrl(object.getString("TrackingUrl"));		
			
		} catch (JSONException e) {
		}
		
    }

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public void setTrackingUrl(String trackingUrl) {
		this.trackingUrl = trackingUrl;
	}

}
