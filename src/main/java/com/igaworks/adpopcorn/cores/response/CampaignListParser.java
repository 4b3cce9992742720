/*
 * Turns a campaign-list JSON response into a list of CampaignInfo objects, pushing response-wide
 * flags into shared state on the way. The top-level object first updates AdPopcornCore.IS_DEV and
 * the AdPopcornSdk instance for the given context (coupon list, total page index, new promoting
 * offer, filtered key), whatever the Result flag says. Only if Result is true and Campaigns is
 * non-empty is each campaign entry copied field by field, with its reward items and its nested
 * CSType and SocialCPI strings parsed in turn. JSON errors are logged and rethrown, and other
 * failures yield null.
 */
package com.igaworks.adpopcorn.cores.response;

import android.content.Context;

import com.igaworks.adpopcorn.cores.AdPopcornCore;
import com.igaworks.adpopcorn.cores.AdPopcornSdk;
import com.igaworks.adpopcorn.cores.campaign.CampaignInfo;
import com.igaworks.adpopcorn.cores.common.APRewardItemInfo;
import com.igaworks.adpopcorn.cores.common.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignListParser {
	/**
	 * Shared by all calls, and used only to log the input text before a JSONException is rethrown.
	 */
	private static com.igaworks.adpopcorn.cores.common.Logger logger = new Logger();

	/**
	 * Returns null when the input is the empty string, when Result is false or missing, when
	 * Campaigns is empty, or when a non-JSON exception occurs. A present but malformed field
	 * throws JSONException to the caller instead.
	 */
	public static List<CampaignInfo> convertCampaignList(Context ctx,
			String jsonString) throws JSONException {

		try {

			// Wrapping in brackets lets the payload be read as element 0 of an array. An empty
			// string becomes "[]", which the next check catches, so the method returns null
			// without parsing.
			jsonString = "[" + jsonString + "]";
			if (!jsonString.equalsIgnoreCase("[]")) {

				JSONArray jarray = new JSONArray(jsonString);
				JSONObject resultNode = new JSONObject();
				resultNode = jarray.getJSONObject(0);

				// These shared settings are written before Result is checked, so a failed
				// response, or a later parse error in Campaigns, still leaves them updated.
				if (resultNode.has("IsTest"))
					AdPopcornCore.IS_DEV = resultNode.getBoolean("IsTest");

				boolean result = false;

				if (resultNode.has("Result"))
					result = resultNode.getBoolean("Result");

				if (resultNode.has("IsCouponEnable"))
					AdPopcornSdk.getAdPOPcornSDKInstance(ctx)
							.setCouponListEnable(
									resultNode.getBoolean("IsCouponEnable"));

				if (resultNode.has("TotalPageIdx")) {
					AdPopcornSdk.getAdPOPcornSDKInstance(ctx).setTotalPageIdx(
							resultNode.getInt("TotalPageIdx"));
				}

				if (resultNode.has("HasNewPromotingOffer")) {
					AdPopcornSdk.getAdPOPcornSDKInstance(ctx)
							.setNewPromotingOffer(
									resultNode.getBoolean("HasNewPromotingOffer"));
				}

				if (resultNode.has("FilteredKey")) {
					AdPopcornSdk.getAdPOPcornSDKInstance(ctx).setFilteredKey(
							resultNode.getString("FilteredKey"));
				}

				// Result is tested first, so Campaigns is read only on success. On success a
				// missing Campaigns key throws JSONException, and an empty array falls through to
				// return null. The array is then parsed a second time from its string form.
				if (result && resultNode.getJSONArray("Campaigns").length() > 0) {
					JSONArray campaignJArr = new JSONArray(
							resultNode.getString("Campaigns"));

					if (campaignJArr != null) {
						List<CampaignInfo> campaignInfoList = new ArrayList<CampaignInfo>(
								campaignJArr.length());
						CampaignInfo campaignInfo = null;
						JSONObject campaignNode = null;

						for (int i = 0; i < campaignJArr.length(); i++) {
							campaignInfo = new CampaignInfo();

							campaignNode = campaignJArr.getJSONObject(i);

							if (campaignNode.has("Auth")) {
								campaignInfo.setAuth(campaignNode
										.getString("Auth"));
							}
							if (campaignNode.has("Desc")) {
								campaignInfo.setDesc(campaignNode
										.getString("Desc"));
							}
							// A DialogConstructor whose text is exactly "null" is skipped.
							// Otherwise the same value also becomes the badge type name.
							if (campaignNode.has("DialogConstructor")
									&& !campaignNode.getString(
											"DialogConstructor").equals("null")) {

								campaignInfo.setDialogConstructor(campaignNode
										.getString("DialogConstructor"));

								campaignInfo.setBadgeTypeName(campaignInfo
										.getDialogConstructor());
							}
							if (campaignNode.has("IconImgURL")) {
								campaignInfo.setIconImgUrl(campaignNode
										.getString("IconImgURL"));
							}
							// The reward list is set even when Items is empty. When Items has
							// entries, the first item's Name becomes the campaign's reward
							// summary; because it is read with getString, it must be present or
							// the whole call throws JSONException.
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

										if (rewardNode.has("ImageURL")) {
											rewardItemInfo
													.setImageUrl(rewardNode
															.getString("ImageURL"));
										}
										if (rewardNode.has("Name")) {
											rewardItemInfo.setName(rewardNode
													.getString("Name"));
										}
										if (rewardNode.has("ItemKey")) {
											rewardItemInfo.setItemKey(rewardNode
													.getString("ItemKey"));
										}
										if (rewardNode.has("Quantity")) {
											rewardItemInfo
													.setQuantity(rewardNode
															.getString("Quantity"));
										}
										rewardItemInfoList.add(rewardItemInfo);

									}
								}
								campaignInfo.setRewardItem(rewardItemInfoList);
								if (rewardJArr.length() > 0) {
									JSONObject rewardInfo = rewardJArr
											.getJSONObject(0);
									campaignInfo.setCampaignRewardInfo(rewardInfo
											.getString("Name"));
								}

							}
							if (campaignNode.has("Key")) {
								campaignInfo.setCampaignKey(campaignNode
										.getString("Key"));
							}
							if (campaignNode.has("PackageName")) {
								campaignInfo.setPackageName(campaignNode
										.getString("PackageName"));
							}
							if (campaignNode.has("Title")) {
								campaignInfo.setTitle(campaignNode
										.getString("Title"));
							}
							// The whole CSType is ignored if its text contains "null" anywhere, so
							// {"Code":1,"Source":null} sets neither the code nor the source.
							if (campaignNode.has("CSType")) {
								// CSType holds a nested JSON string with Code and Source

								if (!campaignNode.getString("CSType").contains(
										"null")) {

									JSONObject csTypeObj = new JSONObject(
											campaignNode.getString("CSType"));
									if (csTypeObj.has("Code"))
										campaignInfo.setCsTypeCode(csTypeObj
												.getInt("Code"));
									if (csTypeObj.has("Source"))
										campaignInfo.setCsTypeSource(csTypeObj
												.getString("Source"));
								}
							}
							if (campaignNode.has("CampaignTypeCode"))
								campaignInfo.setCampaignTypeCode(campaignNode
										.getInt("CampaignTypeCode"));

							if (campaignNode.has("UseWebBridgeURL"))
								campaignInfo.setUseWebBridgeUrl(campaignNode
										.getBoolean("UseWebBridgeURL"));

							if (campaignNode.has("WebBridgeURL"))
								campaignInfo.setWebBridgeUrl(campaignNode
										.getString("WebBridgeURL"));

							if (campaignNode.has("IsMediation"))
								campaignInfo.setMediation(campaignNode
										.getBoolean("IsMediation"));

							if (campaignNode.has("MediationRedirectURL"))
								campaignInfo.setMediationRedirectUrl(campaignNode
										.getString("MediationRedirectURL"));

							if (campaignNode.has("IsSpecialOffer"))
								campaignInfo.setSpecialOffer(campaignNode
										.getBoolean("IsSpecialOffer"));

							if (campaignNode.has("SpecialOfferImgURL")) {
								campaignInfo
										.setSpecialOfferImgURL(campaignNode
												.getString("SpecialOfferImgURL"));
							}

							// Becomes true only when SocialCPI's text contains no "null" anywhere,
							// by the same containment rule; it decides where the campaign is
							// placed below.
							boolean isSocialCPI = false;

							if (campaignNode.has("SocialCPI")) {

								if (!campaignNode.getString("SocialCPI")
										.contains("null")) {
									isSocialCPI = true;
									JSONObject scpiObj = new JSONObject(
											campaignNode.getString("SocialCPI"));
									if (scpiObj.has("CompleteCount"))
										campaignInfo
												.setWebBridgeSocialCompleteCount(scpiObj
														.getInt("CompleteCount"));
									if (scpiObj.has("RemainDay"))
										campaignInfo
												.setWebBridgeSocialRemainDay(scpiObj
														.getInt("RemainDay"));
								}
							}

							// social CPI campaigns go to the front of the list
							if (isSocialCPI) {
								// Inserting at index 0 reverses the social campaigns among
								// themselves: entries A (plain), B (social), C (social) give [A],
								// then [B, A], then [C, B, A]. Plain campaigns keep their input
								// order after them.
								campaignInfoList.add(0, campaignInfo);
							} else {
								campaignInfoList.add(campaignInfo);
							}
						}
						return campaignInfoList;
					}
				}
			}
		} catch (JSONException je) {
			// By this point jsonString holds the bracketed form, so the logged text is the input
			// wrapped in [ ].
			if (jsonString != null)
				logger.logging("[ADPOPCORN]", "jsonString = " + jsonString,
						0);
			throw je;
		} catch (Exception e) {
			// Any non-JSON failure is swallowed and shows up only as a null list, the same result
			// as an empty or unsuccessful response.
			return null;
		}
		return null;
	}

}
