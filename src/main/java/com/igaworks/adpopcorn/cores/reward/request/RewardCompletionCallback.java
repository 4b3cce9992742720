/*
 * Handles the server reply to a reward confirmation. The raw JSON text is logged, wrapped in
 * RewardCompleteResponse and analyzed, and then its result flag, code and message are read and
 * logged. Nothing is returned or stored, so the outcome shows only in the log.
 */
package com.igaworks.adpopcorn.cores.reward.request;

import android.content.Context;

import com.igaworks.adpopcorn.cores.AdPopcornCore;
import com.igaworks.adpopcorn.cores.common.Logger;
import com.igaworks.adpopcorn.cores.response.RewardCompleteResponse;

import org.json.JSONException;

public class RewardCompletionCallback {
	private final String logTag = "[REWARD]";
	private Logger logger = new Logger();
	
	public RewardCompletionCallback(AdPopcornCore paramHandler) {
	}
	
	
	/**
	 * The reply is analyzed here, before callbackOnRewardCompleted reads any of its getters.
	 */
	private RewardCompleteResponse parseRewardResponse(String httpResponse) throws JSONException{
		String str = "HTTP JSON Response = " + httpResponse;
		logger.logging(logTag,  (new Throwable()).getStackTrace(),  str, 3);
		RewardCompleteResponse rewardCompleteResponse = new RewardCompleteResponse(httpResponse);
		rewardCompleteResponse.AnalyzeHttpResponse();
		return rewardCompleteResponse;
	}
	
	/**
	 * Any exception from parsing or reading, whether JSON or otherwise, is caught here. Its stack
	 * trace is printed and a failure message is logged at level 0, so callers never see the
	 * exception.
	 */
	public void callbackOnRewardCompleted(String httpResponse, Context paramContext){
		try{
			RewardCompleteResponse rewardCompleteResponse = parseRewardResponse(httpResponse);
			boolean result = rewardCompleteResponse.GetCompletedRewardResponseResult();
			int resultCode =rewardCompleteResponse.GetCompletedRewardResponseResultCode();
			String resultMsg = rewardCompleteResponse.GetCompletedRewardMessage();
			
			logger.logging(logTag, "callback On Reward Completed " + result + "/" + resultMsg + "/"+resultCode, 3);
			
		} catch(Exception e){
			e.printStackTrace();
			logger.logging(logTag, (new Throwable()).getStackTrace(), "리워드 지급 확정 처리 실패 \n" + e.getMessage(), 0);
		}
		
	}
}
