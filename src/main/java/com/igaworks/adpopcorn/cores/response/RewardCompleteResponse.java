/*
 * Parses the reply sent after a reward is completed and turns it into a status code. The
 * constructor wraps the reply in brackets and logs it. AnalyzeHttpResponse then reads IsTest,
 * Result, ResultCode and ResultMsg from the last object. It returns 1 only when Result is true and
 * ResultCode is 1; otherwise it returns 100, 1000, 1100 or 5000. The Get methods log and return
 * the stored fields, which keep their defaults until AnalyzeHttpResponse has run.
 */
package com.igaworks.adpopcorn.cores.response;

import com.igaworks.adpopcorn.cores.common.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardCompleteResponse
{
	private final String logTag = "[REWARD]";
	private Logger logger;
	private String logMessage;
	private StackTraceElement[] stackTrace;
	private String httpResponse;
	private boolean isTest;
	private boolean result;
	private int resultCode;
	private String resultMessage;
	
	private final String isTestKey = "IsTest";
	private final String resultKey = "Result";
	private final String resultCodeKey = "ResultCode";
	private final String resultMsgKey = "ResultMsg";
	
	public RewardCompleteResponse(String responseString)
	{
		this.httpResponse = "[" + responseString + "]";

		logger = new Logger();
		this.logMessage = "HTTP Response = " + this.httpResponse;
		this.stackTrace = new Throwable().getStackTrace();
		logger.logging(this.logTag, this.stackTrace, this.logMessage, 3);
	}
	
	public int AnalyzeHttpResponse() throws JSONException
	{
		// Starts as 1 and is kept only for a true Result with code 1.
		int errorCode = 1;
		
		try 
		{
			JSONArray jsonArray = new JSONArray(this.httpResponse);
			JSONObject jsonObject = new JSONObject();
			
			// Only the last array element is read. An empty reply leaves an empty object, so the
			// first getBoolean throws.
			for (int i = 0; i < jsonArray.length(); i++) 
			{
				jsonObject = jsonArray.getJSONObject(i);
			}
			
			// All four keys are required; a missing one throws before errorCode changes.
			this.isTest = jsonObject.getBoolean(this.isTestKey);
			this.result = jsonObject.getBoolean(this.resultKey);
			this.resultCode = jsonObject.getInt(this.resultCodeKey);
			this.resultMessage = jsonObject.getString(this.resultMsgKey);

			if (this.result == true)
			{
				this.logMessage = "Result = " + String.valueOf(this.result);
				this.stackTrace = new Throwable().getStackTrace();
				logger.logging(this.logTag, this.stackTrace, this.logMessage, 3);
				
				// Known codes 100, 1000, 1100 and 5000 pass through unchanged; e.g. ResultCode
				// 1100 returns 1100.
				switch(this.resultCode)
				{
					case 1:
					{
						// Code 1 is logged under the "Error Code" text but leaves errorCode at its
						// initial 1.
						this.logMessage = "Error Code = " + String.valueOf(1);
						this.stackTrace = new Throwable().getStackTrace();
						logger.logging(this.logTag, this.stackTrace, this.logMessage, 3);
					}
					break;
					
					case 100:
					{
						this.logMessage = "Error Code = " + String.valueOf(100);
						this.stackTrace = new Throwable().getStackTrace();
						logger.logging(this.logTag, this.stackTrace, this.logMessage, 3);
						errorCode = 100;
					}
					break;
					
					case 1000:
					{
						this.logMessage = "Error Code = " + String.valueOf(1000);
						this.stackTrace = new Throwable().getStackTrace();
						logger.logging(this.logTag, this.stackTrace, this.logMessage, 3);
						errorCode = 1000;
					}
					break;
					
					case 1100:
					{
						this.logMessage = "Error Code = " + String.valueOf(1100);
						this.stackTrace = new Throwable().getStackTrace();
						logger.logging(this.logTag, this.stackTrace, this.logMessage, 3);
						errorCode = 1100;
					}
					break;
					
					case 5000:
					{
						this.logMessage = "Error Code = " + String.valueOf(5000);
						this.stackTrace = new Throwable().getStackTrace();
						logger.logging(this.logTag, this.stackTrace, this.logMessage, 3);
						errorCode = 5000;
					}
					break;
					
					default:
					{
						// Unknown codes, e.g. 42, are logged as undefined and map to 100.
						this.logMessage = "Undefined Error Code";
						this.stackTrace = new Throwable().getStackTrace();
						logger.logging(this.logTag, this.stackTrace, this.logMessage, 3);
						this.logMessage = "Error Code = " + String.valueOf(100);
						logger.logging(this.logTag, this.stackTrace, this.logMessage, 3);
						errorCode = 100;
					}
					break;
				}
			}
			else
			{
				// A false Result gives 100 whatever ResultCode says, so a false Result with code 1
				// still returns 100.
				errorCode = 100;
				this.logMessage = "Result" + String.valueOf(this.result);
				this.stackTrace = new Throwable().getStackTrace();
				logger.logging(this.logTag, this.stackTrace, this.logMessage, 3);
				this.logMessage = "Error Code = " + String.valueOf(errorCode);
				logger.logging(this.logTag, this.stackTrace, this.logMessage, 3);
			}

		}
		catch (JSONException e) 
		{
			// The exception is logged at level 0 and rethrown, so malformed input yields no code.
			e.printStackTrace();
			this.logMessage = "JSONException";
			this.stackTrace = new Throwable().getStackTrace();
			logger.logging(this.logTag, this.stackTrace, this.logMessage, 0);
			throw e;
		}
		
		return errorCode;
	}

	/**
	 * Each getter logs its value at level 3 before returning it. The fields read false, 0 or null
	 * until parsed.
	 */
	public boolean GetCompletedRewardResponseIsTest()
	{
		this.logMessage = "mIsTest = " + String.valueOf(this.isTest);
		this.stackTrace = new Throwable().getStackTrace();
		logger.logging(this.logTag, this.stackTrace, this.logMessage, 3);
		
		return this.isTest;
	}
	
	public boolean GetCompletedRewardResponseResult()
	{
		this.logMessage = "mResult = " + String.valueOf(this.result);
		this.stackTrace = new Throwable().getStackTrace();
		logger.logging(this.logTag, this.stackTrace, this.logMessage, 3);
		
		return this.result;
	}
	
	public int GetCompletedRewardResponseResultCode()
	{
		this.logMessage = "mResultCode = " + String.valueOf(this.resultCode);
		this.stackTrace = new Throwable().getStackTrace();
		logger.logging(this.logTag, this.stackTrace, this.logMessage, 3);
		
		return this.resultCode;
	}

	public String GetCompletedRewardMessage()
	{
		this.logMessage = "mMessage = " + this.resultMessage;
		this.stackTrace = new Throwable().getStackTrace();
		logger.logging(this.logTag, this.stackTrace, this.logMessage, 3);
		
		return this.resultMessage;
	}
}
