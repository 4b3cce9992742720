/*
 * Builds a PromotionDetail from a single JSON object response. Result, ResultCode and ResultMsg
 * are read whatever the outcome, and IsTest updates the shared AdPopcornCore.IS_DEV flag. The
 * remaining campaign and reward fields are copied only when Result is true. The method always
 * returns a PromotionDetail object, never null.
 */
package com.igaworks.adpopcorn.cores.response;

import com.igaworks.adpopcorn.cores.AdPopcornCore;
import com.igaworks.adpopcorn.cores.campaign.PromotionDetail;

import org.json.JSONObject;

public class PromotingCampaignConverter {

	/**
	 * A parse failure or a field of the wrong type stops copying at that point. Fields read before
	 * the failure, including Result, keep their values, the stack trace is printed, and the partly
	 * filled detail is returned.
	 */
	public static PromotionDetail convertPromotingCampaign(String jsonString) {
		PromotionDetail detail = new PromotionDetail();
		try {
			// Preset to false so that unparseable text or a missing Result key reports failure.
			detail.setResult(false);
			JSONObject resultNode = new JSONObject(jsonString);
			boolean isSuccess = false;
			if (resultNode.has("Result")) {
				isSuccess = resultNode.getBoolean("Result");
				detail.setResult(isSuccess);
			}

			if (resultNode.has("IsTest")) {
				AdPopcornCore.IS_DEV = resultNode.getBoolean("IsTest");
			}

			if (resultNode.has("ResultCode"))
				detail.setResultCode(resultNode.getInt("ResultCode"));

			if (resultNode.has("ResultMsg"))
				detail.setResultMsg(resultNode.getString("ResultMsg"));

			// On failure only the result code and message are filled; every other field keeps
			// whatever value PromotionDetail starts with.
			if (isSuccess) {
				if (resultNode.has("Auth"))
					detail.setAuth(resultNode.getString("Auth"));
				if (resultNode.has("CampaignDesc"))
					detail.setCampaignDesc(resultNode.getString("CampaignDesc"));
				if (resultNode.has("CampaignName"))
					detail.setCampaignName(resultNode.getString("CampaignName"));
				if (resultNode.has("EarnedRewardQuantity"))
					detail.setEarnedRewardQuantity(resultNode
							.getString("EarnedRewardQuantity"));
				if (resultNode.has("HasRanking"))
					detail.setHasRanking(resultNode.getBoolean("HasRanking"));
				if (resultNode.has("HostTrackingURL"))
					detail.setHostTrackingURL(resultNode
							.getString("HostTrackingURL"));
				if (resultNode.has("IconImgURL"))
					detail.setIconImgURL(resultNode.getString("IconImgURL"));
				if (resultNode.has("InvitedCnt"))
					detail.setInvitedCnt(resultNode.getInt("InvitedCnt"));
				if (resultNode.has("MaxCnt"))
					detail.setMaxCnt(resultNode.getInt("MaxCnt"));
				if (resultNode.has("Period"))
					detail.setPeriod(resultNode.getString("Period"));
				if (resultNode.has("Platform"))
					detail.setPlatform(resultNode.getString("Platform"));
				if (resultNode.has("PromotingContent")) {
					detail.setPromotingContent(resultNode.getString("PromotingContent"));
				}
				if (resultNode.has("PromotingDesc"))
					detail.setPromotingDesc(resultNode.getString("PromotingDesc"));
				if (resultNode.has("PromotingMsg"))
					detail.setPromotingMsg(resultNode.getString("PromotingMsg"));
				if (resultNode.has("RewardImgURL"))
					detail.setRewardImgURL(resultNode.getString("RewardImgURL"));
				if (resultNode.has("RewardQuantity"))
					detail.setRewardQuantity(resultNode.getString("RewardQuantity"));
				if (resultNode.has("RewardUnit"))
					detail.setRewardUnit(resultNode.getString("RewardUnit"));
				if (resultNode.has("TypeCode"))
					detail.setTypeCode(resultNode.getInt("TypeCode"));
				if (resultNode.has("CampaignKey"))
					detail.setCampaignKey(resultNode.getString("CampaignKey"));
			}

			return detail;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return detail;
	}
}
