/*
 * Carries a campaign's key, name, cs type code and cs type source through plain getters and
 * setters. There is no constructor setting defaults, so the strings stay null and the code stays 0
 * until assigned.
 */
package com.igaworks.adpopcorn.cores.campaign;

public class CsCampaignInfo {

	private int csTypeCode;
	private String csTypeSource;
	private String campaignKey;
	private String campaignName;
	
	public String getCampaignKey() {
		return campaignKey;
	}
	public String getCampaignName() {
		return campaignName;
	}
	public int getCsTypeCode() {
		return csTypeCode;
	}
	public String getCsTypeSource() {
		return csTypeSource;
	}
	public void setCampaignKey(String campaignKey) {
		this.campaignKey = campaignKey;
	}
	public void setCampaignName(String campaignName) {
		this.campaignName = campaignName;
	}
	public void setCsTypeCode(int csTypeCode) {
		this.csTypeCode = csTypeCode;
	}
	public void setCsTypeSource(String csTypeSource) {
		this.csTypeSource = csTypeSource;
	}
}
