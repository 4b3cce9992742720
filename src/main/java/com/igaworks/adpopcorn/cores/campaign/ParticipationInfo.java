/*
 * Holds one participation record: the campaign title, status, reward item and participation time,
 * all kept as strings with no parsing. The constructor sets each one to an empty string, so
 * getters return "" rather than null until a setter stores another value. The setters store
 * whatever they are given, null included.
 */
package com.igaworks.adpopcorn.cores.campaign;

public class ParticipationInfo {
	
	private String campaignTitle;
	private String campaignStatus;
	private String rewardItem;
	private String participationTime;
	
	public ParticipationInfo(){
		this.campaignTitle = "";
		this.campaignStatus = "";
		this.rewardItem = "";
		this.participationTime = "";
	}
	
	public String getCampaginStatus() {
		return campaignStatus;
	}
	public String getCampaginTitle() {
		return campaignTitle;
	}
	
	public String getParticipationTime() {
		return participationTime;
	}
	public String getRewardItem() {
		return rewardItem;
	}
	public void setCampaginStatus(String campaignStatus) {
		this.campaignStatus = campaignStatus;
	}
	public void setCampaginTitle(String campaignTitle) {
		this.campaignTitle = campaignTitle;
	}
	
	public void setParticipationTime(String participationTime) {
		this.participationTime = participationTime;
	}
	public void setRewardItem(String rewardItem) {
		this.rewardItem = rewardItem;
	}
}
