/*
 * Holds a shorter promotion result than PromotionDetail: the outcome, promotion text, invitation
 * counts, period, reward unit and image, auth and tracking data, without a campaign name or key.
 * Each field is a plain value behind its own getter and setter, with no checks between fields.
 * Boolean values are read through get-prefixed methods such as getResult and getHasRanking.
 */
package com.igaworks.adpopcorn.cores.campaign;

public class PromotionSummary {
	
	/**
	 * Whether the result.
	 */
	private boolean result;
	/**
	 * Result code.
	 */
	private int resultCode;
	/**
	 * Result message.
	 */
	private String resultMsg;
	/**
	 * Promotion type.
	 */
	private int typeCode;
	/**
	 * Promotion message.
	 */
	private String promotingMsg;
	/**
	 * Promotion content.
	 */
	private String promotingContent;
	/**
	 * Promotion description.
	 */
	private String desc;
	/**
	 * Promotion campaign count field.
	 */
	private int invitedCnt;
	/**
	 * Promotion campaign maximum count.
	 */
	private int maxCnt;
	
	/**
	 * Promotion campaign period field.
	 */
	private String period;
	/**
	 * Promotion campaign active earned reward quantity.
	 */
	private String earnedRewardQuantity;
	/**
	 * Promotion reward unit.
	 */
	private String rewardUnit;
	/**
	 * Promotion reward image url.
	 */
	private String rewardImgUrl;
	/**
	 * Auth
	 */
	private String auth;
	/**
	 * Host tracking url.
	 */
	private String hostTrackingUrl;
	/**
	 * Whether the promotion has a ranking.
	 */
	private boolean hasRanking;

	/**
	 * String fields start as empty strings. typeCode, invitedCnt, maxCnt and hasRanking are left
	 * at Java's defaults of 0 and false.
	 */
	public PromotionSummary(){
		result = false;
		resultCode = 0;
		resultMsg = "";
		auth = "";
		period = "";
		earnedRewardQuantity = "";
		hostTrackingUrl = "";
		
		promotingMsg = "";
		promotingContent = "";
		desc = "";
		rewardUnit = "";
		rewardImgUrl = "";

	}
	
	
	public String getAuth() {
		return auth;
	}


	public String getDesc() {
		return desc;
	}


	/**
	 * Stored as a string, so any numeric use needs the caller to parse it.
	 */
	public String getEarnedRewardQuantity() {
		return earnedRewardQuantity;
	}

	public boolean getHasRanking() {
		return hasRanking;
	}

	public String getHostTrackingURL() {
		return hostTrackingUrl;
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

	/**
	 * This getter and setPromotinMsg, under exactly these names, are the only accessors for
	 * promotingMsg.
	 */
	public String getPromotinMsg() {
		return promotingMsg;
	}

	public String getPromotingContent() {
		return promotingContent;
	}

	public boolean getResult() {
		return result;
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

	public String getRewardUnit() {
		return rewardUnit;
	}

	public int getTypeCode() {
		return typeCode;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public void setDesc(String desc) {
		this.desc = desc;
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

	/**
	 * No check ties invitedCnt to maxCnt, so a value above the maximum is stored as given.
	 */
	public void setInvitedCnt(int invitedCnt) {
		this.invitedCnt = invitedCnt;
	}

	public void setMaxCnt(int maxCnt) {
		this.maxCnt = maxCnt;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public void setPromotinMsg(String promotingMsg) {
		this.promotingMsg = promotingMsg;
	}

	public void setPromotingContent(String promotingContent) {
		this.promotingContent = promotingContent;
	}

	/**
	 * setResult and setResultCode are independent. The starting state is result false, code 0 and
	 * an empty message.
	 */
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

	public void setRewardUnit(String rewardUnit) {
		this.rewardUnit = rewardUnit;
	}

	public void setTypeCode(int typeCode) {
		this.typeCode = typeCode;
	}


}
