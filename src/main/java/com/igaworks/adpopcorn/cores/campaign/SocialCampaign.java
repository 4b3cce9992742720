/*
 * Holds one social campaign's display data (icon, title, description, reward text and reward
 * items), its key, platform and auth, cs type code and source, badge and type codes, and a
 * last-minute-deal flag. All fields are set and read through plain accessors with no parsing,
 * validation or links between fields, so the object returns exactly what callers stored.
 */
package com.igaworks.adpopcorn.cores.campaign;

import com.igaworks.adpopcorn.cores.common.APRewardItemInfo;

import java.util.ArrayList;

public class SocialCampaign {

	/**
	 * Social campaign icon image url.
	 */
	private String iconImgUrl;
	/**
	 * Social campaign name.
	 */
	private String title;
	/**
	 * Social campaign description.
	 */
	private String desc;
	/**
	 * Social campaign reward info.
	 */
	private String campaignRewardInfo;
	/**
	 * Platform.
	 */
	private String platform;
	/**
	 * Auth
	 */
	private String auth;

	/**
	 * Campaign key.
	 */
	private String campaignKey;
	
	private int csTypeCode;
	private String csTypeSource;
	
	private int socialBadge;
	
	private int socialTypeCode;
	
	private ArrayList<APRewardItemInfo> rewardItem;
	
	private boolean lastMinuteDeal;
	
	/**
	 * Strings other than campaignRewardInfo and csTypeSource start empty; those two and rewardItem
	 * stay null until set. socialBadge and socialTypeCode both start at 1, the latter through its
	 * setter, while lastMinuteDeal keeps Java's default of false.
	 */
	public SocialCampaign(){
		iconImgUrl = "";
		desc = "";
		platform = "";
		auth = "";
		
		campaignKey = "";
		title = "";
		
		csTypeCode = 0;
		socialBadge = 1;
		
		setSocialTypeCode(1);
	}
	

	public String getAuth() {
		return auth;
	}

	public String getCampaignKey() {
		return campaignKey;
	}
	public String getCampaignRewardInfo(){
		return campaignRewardInfo;
	}
	public int getCsTypeCode() {
		return csTypeCode;
	}

	public String getCsTypeSource() {
		return csTypeSource;
	}
	public String getDesc() {
		return desc;
	}

	public String getIconImgUrl() {
		return iconImgUrl;
	}

	public boolean getLastMinuteDeal() {
		return lastMinuteDeal;
	}
	public String getPlatform() {
		return platform;
	}

	/**
	 * Returns the stored list itself, so a caller's changes show in this object; it is null if
	 * setRewardItem was never called.
	 */
	public ArrayList<APRewardItemInfo> getRewardItem() {
		return rewardItem;
	}

	public int getSocialBadge() {
		return socialBadge;
	}

	public int getSocialTypeCode() {
		return socialTypeCode;
	}

	public String getTitle() {
		return title;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public void setCampaignKey(String campaignKey) {
		this.campaignKey = campaignKey;
	}

	public void setCampaignRewardInfo(String campaignRewardInfo) {
		this.campaignRewardInfo = campaignRewardInfo;
	}

	public void setCsTypeCode(int csTypeCode) {
		this.csTypeCode = csTypeCode;
	}
	public void setCsTypeSource(String csTypeSource) {
		this.csTypeSource = csTypeSource;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public void setIconImgUrl(String iconImgUrl) {
		this.iconImgUrl = iconImgUrl;
	}
	public void setLastMinuteDeal(boolean lastMinuteDeal) {
		this.lastMinuteDeal = lastMinuteDeal;
	}
	public void setPlatform(String platform) {
		this.platform = platform;
	}
	/**
	 * Keeps the caller's list reference rather than a copy, and accepts null.
	 */
	public void setRewardItem(ArrayList<APRewardItemInfo> rewardItem) {
		this.rewardItem = rewardItem;
	}
	
	public void setSocialBadge(int socialBadge) {
		this.socialBadge = socialBadge;
	}
	public void setSocialTypeCode(int socialTypeCode) {
		this.socialTypeCode = socialTypeCode;
	}
	public void setTitle(String title) {
		this.title = title;
	}

}
