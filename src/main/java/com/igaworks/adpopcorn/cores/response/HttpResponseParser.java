/*
 * Parses a reward server reply into reward items and keeps its header fields for later reads. The
 * constructor wraps the reply in brackets and logs it. AnalyeHttpResponse must run next: it fills
 * the fields that the Get methods log and return. Items are built only when Result is true,
 * ClientVerify equals the static clienSendCv and ResultCode is 1; every other case just logs and
 * yields null. JSON errors are logged and rethrown.
 */
package com.igaworks.adpopcorn.cores.response;

import com.igaworks.adpopcorn.cores.AdPopcornCore;
import com.igaworks.adpopcorn.cores.common.Logger;
import com.igaworks.adpopcorn.cores.reward.model.PendingRewardState;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponseParser 
{
	private final String logTag = "[REWARD]";
	private Logger logger;
	private String logMessage;
	private StackTraceElement[] stackTrace;
	private String httpResponse;
	private AdPopcornCore eventPage;
	private boolean result;
	private int resultCode;
	private String resultMessage;
	private String clientVerify;
	private String gusn;
	private String signed;
	private String usn;
	/**
	 * Starts at 0. A top-level Quantity overwrites it, and so does each reward entry that carries
	 * one.
	 */
	private int quantity = 0;
	
	private final String resultKey = "Result";
	private final String resultCodeKey = "ResultCode";
	private final String resultMsgKey = "ResultMsg";
	private final String clientVerifyKey = "ClientVerify";
	private final String gusnKey = "GUSN";
	private final String rewardInfosKey = "RewardInfos";
	private final String campaignKeyName = "CampaignKey";
	private final String campaignNameKey = "CampaignName";
	private final String itemKeyName = "ItemKey";
	private final String itemNameKey = "ItemName";
	private final String quantityKey = "Quantity";
	private final String rtidKey = "RTID";
	private final String signedKey = "Signed";
	private final String usnKey = "USN";
	
	/**
	 * Expected ClientVerify value, shared by all instances. While it is null no reply is accepted,
	 * because equals against null is false.
	 */
	public static String clienSendCv = null;

	public HttpResponseParser()
	{
	}

	/**
	 * Brackets make a single object parse as a one-element array. eventPage is passed to every
	 * RewardItem created.
	 */
	public HttpResponseParser(String responseString, AdPopcornCore eventPage)
	{
		this.eventPage = eventPage;
		this.httpResponse = "[" + responseString + "]";

		logger = new Logger();
		this.logMessage = "HTTP Response = " + this.httpResponse;
		this.stackTrace = new Throwable().getStackTrace();
		logger.logging(this.logTag, this.stackTrace, this.logMessage, 3);
	}

	public List<com.igaworks.adpopcorn.api.RewardItem> AnalyeHttpResponse() throws JSONException 
	{
		List<com.igaworks.adpopcorn.api.RewardItem> rewardItems = null;
		
		try 
		{
			JSONArray jsonArray = new JSONArray(this.httpResponse);;
			JSONObject jsonObject = new JSONObject();
			
			// Only the last element is kept, so a reply of two objects "{...},{...}" is read from
			// the second. An empty reply leaves an empty object, and its first getBoolean throws
			// JSONException.
			for (int i = 0; i < jsonArray.length(); i++) 
			{
				jsonObject = jsonArray.getJSONObject(i);
			}
			
			// All seven of these keys are required. A missing one throws, leaving the fields after
			// it unset while earlier fields keep their new values.
			this.result = jsonObject.getBoolean(this.resultKey);
			this.resultCode = jsonObject.getInt(this.resultCodeKey);
			this.resultMessage = jsonObject.getString(this.resultMsgKey);
			this.clientVerify = jsonObject.getString(this.clientVerifyKey);
			this.gusn = jsonObject.getString(this.gusnKey);
			this.signed = jsonObject.getString(this.signedKey);
			this.usn = jsonObject.getString(this.usnKey);
			if(jsonObject.has(this.quantityKey))
				this.quantity = jsonObject.getInt(this.quantityKey);
			
			// A true Result with a ClientVerify other than clienSendCv takes the else branch, just
			// like a false Result.
			if (this.result == true && this.clientVerify.equals(HttpResponseParser.clienSendCv))
			{
				this.logMessage = "Result = " + String.valueOf(this.result);
				this.stackTrace = new Throwable().getStackTrace();
				logger.logging(this.logTag, this.stackTrace, this.logMessage, 3);
				
				switch(this.resultCode)
				{
					case 1:
					{
						// RewardInfos is read only for code 1. A missing key, or a missing field
						// in any entry, throws out of the method.
						JSONArray rewardInfosJsonArray = jsonObject.getJSONArray(this.rewardInfosKey);
						
						rewardItems = new ArrayList<com.igaworks.adpopcorn.api.RewardItem>(rewardInfosJsonArray.length());
						
						for (int i = 0; i < rewardInfosJsonArray.length(); i++) 
						{
							JSONObject childJsonObj = rewardInfosJsonArray.getJSONObject(i);
							// An entry without Quantity reuses the last value seen. With a
							// top-level 2 and entries {}, {Quantity 5}, {} the items get 2, 5 and
							// 5.
							if(childJsonObj.has(this.quantityKey))
								this.quantity = childJsonObj.getInt(this.quantityKey);
							
							// Each item receives eventPage and the shared clientVerify of the
							// reply.
							rewardItems.add(new com.igaworks.adpopcorn.cores.reward.model.RewardItem(eventPage,
														  childJsonObj.getString(this.campaignKeyName),
														  childJsonObj.getString(this.campaignNameKey),
														  childJsonObj.getString(this.itemKeyName),
														  childJsonObj.getString(this.itemNameKey),
														  childJsonObj.getString(this.rtidKey),
														  this.clientVerify, this.quantity));
						}						
						
						this.logMessage = "Result Code = " + String.valueOf(1);
						this.stackTrace = new Throwable().getStackTrace();
						logger.logging(this.logTag, this.stackTrace, this.logMessage, 3);
					}
					break;

					// Codes 100, 1000, 1100 and 5000 are only logged; rewardItems stays null.
					case 100:
					{
						this.logMessage = "Error Code = " + String.valueOf(100);
						this.stackTrace = new Throwable().getStackTrace();
						logger.logging(this.logTag, this.stackTrace, this.logMessage, 3);
					}
					break;
					
					case 1000:
					{
						this.logMessage = "Error Code = " + String.valueOf(1000);
						this.stackTrace = new Throwable().getStackTrace();
						logger.logging(this.logTag, this.stackTrace, this.logMessage, 3);
					}
					break;
					
					case 1100:
					{
						this.logMessage = "Error Code = " + String.valueOf(1100);
						this.stackTrace = new Throwable().getStackTrace();
						logger.logging(this.logTag, this.stackTrace, this.logMessage, 3);
					}
					break;
						
					case 5000:
					{
						this.logMessage = "Error Code = " + String.valueOf(5000);
						this.stackTrace = new Throwable().getStackTrace();
						logger.logging(this.logTag, this.stackTrace, this.logMessage, 3);
					}
					break;

					// Any other code is logged as undefined and then reported in the log as 100.
					default:
					{
						this.logMessage = "Undefined Error Code";
						this.stackTrace = new Throwable().getStackTrace();
						logger.logging(this.logTag, this.stackTrace, this.logMessage, 3);
						this.logMessage = "Error Code = " + String.valueOf(100);
						logger.logging(this.logTag, this.stackTrace, this.logMessage, 3);
					}
					break;
				}
			} 
			else 
			{
				// Reached for a false Result or a ClientVerify mismatch; both log code 100 and
				// leave the result null.
				this.logMessage = "Result" + String.valueOf(this.result);
				this.stackTrace = new Throwable().getStackTrace();
				logger.logging(this.logTag, this.stackTrace, this.logMessage, 3);
				this.logMessage = "Error Code = " + String.valueOf(100);
				logger.logging(this.logTag, this.stackTrace, this.logMessage, 3);
			}
		} 
		catch (JSONException e) 
		{
			// The parse error is logged at level 0 and rethrown, so callers never get a partial
			// list.
			e.printStackTrace();
			this.logMessage = "JSONException";
			this.stackTrace = new Throwable().getStackTrace();
			logger.logging(this.logTag, this.stackTrace, this.logMessage, 0);
			throw e;
		}

		// This is null unless code 1 was handled. Code 1 with an empty RewardInfos array gives an
		// empty list.
		return rewardItems;
	}

	/**
	 * GetPendingCV and GetPendingRewardClientVerify return the same field and differ only in their
	 * log text. Like every getter here, the value is null or a default until AnalyeHttpResponse
	 * has parsed the reply.
	 */
	public String GetPendingCV()
	{
		this.logMessage = "mCV = " + this.clientVerify;
		this.stackTrace = new Throwable().getStackTrace();
		logger.logging(this.logTag, this.stackTrace, this.logMessage, 3);
		
		return this.clientVerify;
	}
	
	public String GetPendingGUSN()
	{
		this.logMessage = "mGUSN = " + this.gusn;
		this.stackTrace = new Throwable().getStackTrace();
		logger.logging(this.logTag, this.stackTrace, this.logMessage, 3);
		
		return this.gusn;
	}
	
	public String GetPendingResponseMessage()
	{
		this.logMessage = "mMessage = " + this.resultMessage;
		this.stackTrace = new Throwable().getStackTrace();
		logger.logging(this.logTag, this.stackTrace, this.logMessage, 3);
		
		return this.resultMessage;
	}
	
	public String GetPendingRewardClientVerify()
	{
		this.logMessage = "mClientVerify = " + this.clientVerify;
		this.stackTrace = new Throwable().getStackTrace();
		logger.logging(this.logTag, this.stackTrace, this.logMessage, 3);
		
		return this.clientVerify;
	}
	
	public boolean GetPendingRewardResult()
	{
		this.logMessage = "mResult = " + String.valueOf(this.result);
		this.stackTrace = new Throwable().getStackTrace();
		logger.logging(this.logTag, this.stackTrace, this.logMessage, 3);
		
		return this.result;
	}
	
	public int GetPendingRewardResultCode()
	{
		this.logMessage = "mResultCode = " + String.valueOf(this.resultCode);
		this.stackTrace = new Throwable().getStackTrace();
		logger.logging(this.logTag, this.stackTrace, this.logMessage, 3);
		
		return this.resultCode;
	}
	
	public String GetPendingRewardSigned()
	{
		this.logMessage = "mSigned = " + this.signed;
		this.stackTrace = new Throwable().getStackTrace();
		logger.logging(this.logTag, this.stackTrace, this.logMessage, 3);
		
		return this.signed;
	}
	
	public String GetPendingRewardUSN()
	{
		this.logMessage = "mUSN = " + this.usn;
		this.stackTrace = new Throwable().getStackTrace();
		logger.logging(this.logTag, this.stackTrace, this.logMessage, 3);
		
		return this.usn;
	}
	
	/**
	 * After code 1 this is the quantity of the last entry carrying Quantity, or the top-level
	 * value if no entry had one.
	 */
	public int GetQuantity()
	{
		this.logMessage = "mQuantity = " + this.quantity;
		this.stackTrace = new Throwable().getStackTrace();
		logger.logging(this.logTag, this.stackTrace, this.logMessage, 3);
		
		return this.quantity;
	}
	
	PendingRewardState requestHelper = new PendingRewardState();
}
