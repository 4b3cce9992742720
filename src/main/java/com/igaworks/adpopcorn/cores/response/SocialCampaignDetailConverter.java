/*
 * Builds a PromotionSummary from one JSON object response. The result flag, code and message are
 * read first, and the period, invite counts, reward and promoting texts, and tracking URL are
 * copied only when Result is true. Unlike the promoting-campaign converter, it leaves
 * AdPopcornCore.IS_DEV untouched, and it always returns a non-null summary.
 */
package com.igaworks.adpopcorn.cores.response;

import com.igaworks.adpopcorn.cores.campaign.PromotionSummary;

import org.json.JSONObject;

public class SocialCampaignDetailConverter {
	public static PromotionSummary convertSocialCampaignDetail(String jsonString) {

		PromotionSummary detail = new PromotionSummary();

		try {
			// Preset to false so that unparseable text or a missing Result key reads as failure.
			detail.setResult(false);
			JSONObject resultNode = new JSONObject(jsonString);

			boolean isSuccess = false;

			if (resultNode.has("Result")) {
				isSuccess = resultNode.getBoolean("Result");
				detail.setResult(isSuccess);
			}

			if (resultNode.has("ResultCode")) {
				detail.setResultCode(resultNode.getInt("ResultCode"));
			}

			if (resultNode.has("ResultMsg")) {
				detail.setResultMsg(resultNode.getString("ResultMsg"));
			}

			// Any exception stops copying where it happens. Fields set before it, including
			// Result, keep their values, and the partial summary is returned after the stack trace
			// is printed.
			if (isSuccess) {

				if (resultNode.has("Auth")) {
					detail.setAuth(resultNode.getString("Auth"));
				}

				if (resultNode.has("Period")) {
					detail.setPeriod(resultNode.getString("Period"));
				}

				if (resultNode.has("Desc")) {
					detail.setDesc(resultNode.getString("Desc"));
				}

				if (resultNode.has("InvitedCnt")) {
					detail.setInvitedCnt(resultNode.getInt("InvitedCnt"));
				}

				if (resultNode.has("MaxCnt")) {
					detail.setMaxCnt(resultNode.getInt("MaxCnt"));
				}

				if (resultNode.has("EarnedRewardQuantity")) {
					detail.setEarnedRewardQuantity(resultNode
							.getString("EarnedRewardQuantity"));
				}

				if (resultNode.has("RewardUnit")) {
					detail.setRewardUnit(resultNode.getString("RewardUnit"));
				}

				if (resultNode.has("PromotingContent")) {
					detail.setPromotingContent(resultNode
							.getString("PromotingContent"));
				}

				if (resultNode.has("PromotingMsg")) {
					detail.setPromotinMsg(resultNode.getString("PromotingMsg"));
				}

				if (resultNode.has("TypeCode")) {
					detail.setTypeCode(resultNode.getInt("TypeCode"));
				}

				if (resultNode.has("HasRanking")) {
					detail.setHasRanking(resultNode.getBoolean("HasRanking"));
				}

				if (resultNode.has("RewardImgURL")) {
					detail.setRewardImgURL(resultNode.getString("RewardImgURL"));
				}

				if (resultNode.has("HostTrackingURL")) {
					detail.setHostTrackingURL(resultNode
							.getString("HostTrackingURL"));
				}

			}

			return detail;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return detail;
	}

}
