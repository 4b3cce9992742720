/*
 * Holds one promotion's detailed result: the request outcome (result, resultCode, resultMsg),
 * campaign identity and text, reward figures and invitation counts. Every field is a plain value
 * written and read through its own setter and getter, with no validation or cross-field logic, so
 * the object carries whatever the caller filled in. The constructor gives the string fields empty
 * strings, so their getters return "" rather than null until a setter stores something else.
 */
package com.igaworks.adpopcorn.cores.campaign;

public class PromotionDetail {
	
	/**
	 * result and resultCode are separate values, and nothing here keeps them consistent, so a
	 * caller must read each one itself.
	 */
	private boolean result;
	private int resultCode;
	private String resultMsg;
	private String auth;
	private String campaignDesc;
	
	private String campaignName;
	private String campaignKey;
	/**
	 * Reward quantities are kept as strings, not numbers, and no parsing happens here, so any text
	 * the caller sets is returned as is.
	 */
	private String earnedRewardQuantity;
	private String hostTrackingUrl;
	private String iconImgUrl;
	/**
	 * invitedCnt and maxCnt are independent ints, and no setter checks that the invited count
	 * stays at or below the maximum.
	 */
	private int invitedCnt;
	private int maxCnt;
	private String period;
	private String platform;
	private String promotingContent;
	private String promotingDesc;
	private String promotingMsg;
	private String rewardImgUrl;
	private String rewardQuantity;
	private String rewardUnit;
	private int typeCode;
	private boolean hasRanking;

	/**
	 * invitedCnt, maxCnt, typeCode and hasRanking are not assigned here and keep Java's defaults
	 * of 0 and false. result and resultCode are set explicitly to those same defaults.
	 */
	public PromotionDetail(){
		 result = 	false;
		 resultCode = 0;
		 resultMsg = "";
		 auth = "";
		 campaignDesc = "";
		 campaignName = "";
		 campaignKey = "";
		 earnedRewardQuantity = "";
		 hostTrackingUrl = "";
		 iconImgUrl = "";
		 
		 period = "";
		 platform = "";
		 promotingContent = "";
		 promotingDesc = "";
		 promotingMsg = "";
		 rewardImgUrl = "";
		 rewardQuantity = "";
		 rewardUnit = "";
		 
	}
	
	

	public String getAuth() {
		return auth;
	}



	public String getCampaignDesc() {
		return campaignDesc;
	}



	public String getCampaignKey() {
		return campaignKey;
	}



	public String getCampaignName() {
		return campaignName;
	}



	public String getEarnedRewardQuantity() {
		return earnedRewardQuantity;
	}



	/**
	 * The URL accessors (host tracking, icon, reward image) end in URL while their fields end in
	 * Url, so callers must use the accessor spelling.
	 */
	public String getHostTrackingURL() {
		return hostTrackingUrl;
	}



	public String getIconImgURL() {
		return iconImgUrl;
	}



	public int getInvitedCnt() {
		return invitedCnt;
	}



	public int getMaxCnt() {
		return maxCnt;
	}



	public String getPeriod() {
		return period;
	}



	public String getPlatform() {
		return platform;
	}



	public String getPromotingContent() {
		return promotingContent;
	}



	public String getPromotingDesc() {
		return promotingDesc;
	}



	public String getPromotingMsg() {
		return promotingMsg;
	}



	public int getResultCode() {
		return resultCode;
	}



	public String getResultMsg() {
		return resultMsg;
	}



	public String getRewardImgURL() {
		return rewardImgUrl;
	}



	public String getRewardQuantity() {
		return rewardQuantity;
	}



	public String getRewardUnit() {
		return rewardUnit;
	}



	public int getTypeCode() {
		return typeCode;
	}



	/**
	 * Boolean getters here use the is prefix, unlike PromotionSummary, which uses get for the same
	 * fields.
	 */
	public boolean isHasRanking() {
		return hasRanking;
	}



	public boolean isResult() {
		return result;
	}



	public void setAuth(String auth) {
		this.auth = auth;
	}



	public void setCampaignDesc(String campaignDesc) {
		this.campaignDesc = campaignDesc;
	}



	public void setCampaignKey(String campaignKey) {
		this.campaignKey = campaignKey;
	}



	public void setCampaignName(String campaignName) {
		this.campaignName = campaignName;
	}



	public void setEarnedRewardQuantity(String earnedRewardQuantity) {
		this.earnedRewardQuantity = earnedRewardQuantity;
	}



	public void setHasRanking(boolean hasRanking) {
		this.hasRanking = hasRanking;
	}



	public void setHostTrackingURL(String hostTrackingUrl) {
		this.hostTrackingUrl = hostTrackingUrl;
	}



	public void setIconImgURL(String iconImgUrl) {
		this.iconImgUrl = iconImgUrl;
	}



	public void setInvitedCnt(int invitedCnt) {
		this.invitedCnt = invitedCnt;
	}



	public void setMaxCnt(int maxCnt) {
		this.maxCnt = maxCnt;
	}



	public void setPeriod(String period) {
		this.period = period;
	}



	public void setPlatform(String platform) {
		this.platform = platform;
	}



	public void setPromotingContent(String promotingContent) {
		this.promotingContent = promotingContent;
	}



	public void setPromotingDesc(String promotingDesc) {
		this.promotingDesc = promotingDesc;
	}



	public void setPromotingMsg(String promotingMsg) {
		this.promotingMsg = promotingMsg;
	}



	public void setResult(boolean result) {
		this.result = result;
	}



	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}



	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}



	public void setRewardImgURL(String rewardImgUrl) {
		this.rewardImgUrl = rewardImgUrl;
	}



	public void setRewardQuantity(String rewardQuantity) {
		this.rewardQuantity = rewardQuantity;
	}



	public void setRewardUnit(String rewardUnit) {
		this.rewardUnit = rewardUnit;
	}



	public void setTypeCode(int typeCode) {
		this.typeCode = typeCode;
	}
}
