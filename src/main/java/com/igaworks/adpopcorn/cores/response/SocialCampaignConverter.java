/*
 * Converts social offerwall responses: a campaign list into SocialCampaign objects, plus bare
 * Result and ResultCode lookups. The list conversion follows the regular campaign parser: it wraps
 * the input in brackets, checks for Result and a non-empty Campaigns array, and copies each entry
 * with its reward items and nested CSType string. Unlike that parser, it keeps input order and
 * touches no shared state except AdPopcornCore.IS_DEV. Every method catches its own exceptions and
 * falls back to null, false or 0.
 */
package com.igaworks.adpopcorn.cores.response;

import com.igaworks.adpopcorn.cores.AdPopcornCore;
import com.igaworks.adpopcorn.cores.common.APRewardItemInfo;
import com.igaworks.adpopcorn.cores.campaign.SocialCampaign;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialCampaignConverter {

	/**
	 * 소셜 오퍼월의 캠페인 리스트 응답을 변환한다.
	 */
	public static ArrayList<SocialCampaign> convertSocialCampaignList(
			String tmpJsonString) {
		// Stays null unless the loop completes, so empty input, a false or missing Result, an
		// empty Campaigns array and any exception all return null.
		ArrayList<SocialCampaign> infoList = null;
		try {
			// An empty string becomes "[]" and skips parsing; otherwise the object is read back as
			// element 0.
			tmpJsonString = "[" + tmpJsonString + "]";
			if (!tmpJsonString.equalsIgnoreCase("[]")) {
				JSONArray jarray = new JSONArray(tmpJsonString);
				JSONObject resultNode = new JSONObject();
				resultNode = jarray.getJSONObject(0);

				boolean result = false;

				if (resultNode.has("Result")) {
					result = resultNode.getBoolean("Result");
				}

				if (resultNode.has("IsTest"))
					AdPopcornCore.IS_DEV = resultNode.getBoolean("IsTest");

				// When Result is true but Campaigns is missing, getJSONArray throws and the catch
				// turns that into a null list.
				if (result && resultNode.getJSONArray("Campaigns").length() > 0) {
					JSONArray campaignJArr = new JSONArray(
							resultNode.getString("Campaigns"));

					if (campaignJArr != null) {
						infoList = new ArrayList<SocialCampaign>(
								campaignJArr.length());
						SocialCampaign info = null;
						JSONObject campaignNode = null;
						for (int i = 0; i < campaignJArr.length(); i++) {
							info = new SocialCampaign();

							campaignNode = campaignJArr.getJSONObject(i);

							if (campaignNode.has("Auth"))
								info.setAuth(campaignNode.getString("Auth"));
							if (campaignNode.has("Desc"))
								info.setDesc(campaignNode.getString("Desc"));
							if (campaignNode.has("IconImgURL")) {
								info.setIconImgUrl(campaignNode
										.getString("IconImgURL"));
							}
							if (campaignNode.has("Badge"))
								info.setSocialBadge(campaignNode
										.getInt("Badge"));
							if (campaignNode.has("Platform"))
								info.setPlatform(campaignNode
										.getString("Platform"));
							if (campaignNode.has("LastMinuteDeal"))
								info.setLastMinuteDeal(campaignNode
										.getBoolean("LastMinuteDeal"));
							if (campaignNode.has("Items")) {
								JSONArray rewardJArr = campaignNode
										.getJSONArray("Items");
								ArrayList<APRewardItemInfo> rewardItemInfoList = new ArrayList<APRewardItemInfo>(
										rewardJArr.length());
								JSONObject rewardNode = null;
								APRewardItemInfo rewardItemInfo = null;
								if (rewardJArr.length() > 0) {

									for (int j = 0; j < rewardJArr.length(); j++) {
										rewardItemInfo = new APRewardItemInfo();
										rewardNode = rewardJArr
												.getJSONObject(j);

										if (rewardNode.has("ImageURL"))
											rewardItemInfo
													.setImageUrl(rewardNode
															.getString("ImageURL"));
										if (rewardNode.has("Name"))
											rewardItemInfo.setName(rewardNode
													.getString("Name"));
										if (rewardNode.has("ItemKey"))
											rewardItemInfo.setItemKey(rewardNode
													.getString("ItemKey"));
										if (rewardNode.has("Quantity"))
											rewardItemInfo
													.setQuantity(rewardNode
															.getString("Quantity"));
										rewardItemInfoList.add(rewardItemInfo);

									}
								}

								info.setRewardItem(rewardItemInfoList);
								// When there are items, the first item's Name is required for the reward summary.
								// Without it the whole list conversion returns null.
								if (rewardJArr.length() > 0) {
									JSONObject rewardInfo = rewardJArr
											.getJSONObject(0);
									info.setCampaignRewardInfo(rewardInfo
											.getString("Name"));
								}
							}
							if (campaignNode.has("Key"))
								info.setCampaignKey(campaignNode
										.getString("Key"));
							if (campaignNode.has("Title"))
								info.setTitle(campaignNode.getString("Title"));
							if (campaignNode.has("TypeCode"))
								info.setSocialTypeCode(campaignNode
										.getInt("TypeCode"));
							// As in the regular list parser, a CSType whose text contains "null"
							// anywhere is ignored entirely, so a null Source also drops a valid
							// Code.
							if (campaignNode.has("CSType")) {
								// CSType holds a nested JSON string with Code and Source

								if (!campaignNode.getString("CSType").contains(
										"null")) {

									JSONObject csTypeObj = new JSONObject(
											campaignNode.getString("CSType"));

									if (csTypeObj.has("Code"))
										info.setCsTypeCode(csTypeObj
												.getInt("Code"));

									if (csTypeObj.has("Source"))
										info.setCsTypeSource(csTypeObj
												.getString("Source"));
								}
							}

							// Entries are appended in input order, with no reordering by campaign
							// kind.
							infoList.add(info);

						}
						return infoList;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Returns the Result flag, or false when the key is missing or the text is not a JSON object.
	 * Callers therefore see the same value for a failed request and for unparseable input.
	 */
	public static boolean convertSocialResult(String jsonString) {
		try {
			JSONObject resultNode = new JSONObject(jsonString);

			boolean isSuccess = false;

			if (resultNode.has("Result")) {
				isSuccess = resultNode.getBoolean("Result");
			}

			return isSuccess;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns ResultCode, or 0 both when the key is absent and when the text cannot be parsed. A
	 * non-integer ResultCode also throws JSONException and gives 0.
	 */
	public static int convertSocialResultCode(String jsonString) {
		int result = 0;
		try {
			JSONObject resultNode = new JSONObject(jsonString);

			if (resultNode.has("ResultCode")) {
				result = resultNode.getInt("ResultCode");
			}

			return result;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
