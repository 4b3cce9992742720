/*
 * Reward item handed out through the api RewardItem interface. The constructor fixes the campaign
 * and item identity plus rtid, while cv and reward quantity can still be changed through the
 * setters. Reporting that the item was given goes back through the AdPopcornCore handler passed in
 * at construction.
 */
package com.igaworks.adpopcorn.cores.reward.model;

import com.igaworks.adpopcorn.cores.AdPopcornCore;

public class RewardItem implements com.igaworks.adpopcorn.api.RewardItem {
	private AdPopcornCore handler;
	
	private String campaignKey;
	private String campaignTitle;
	
	private String itemKey;
	private String itemName;
	
	private String rtid;
	private String cv;
	private int rewardQuantity;
	
	public RewardItem(AdPopcornCore handler, String campaignKey, String campaignTitle, String itemKey, String itemName,
			String rtid, String cv, int rewardQuantity) {
		this.campaignKey = campaignKey;
		this.campaignTitle = campaignTitle;
		this.itemKey = itemKey;
		this.itemName = itemName;
		this.rtid = rtid;
		this.cv = cv;
		this.rewardQuantity = rewardQuantity;
		this.handler = handler;
	}
	
	/**
	 * Only this item's rtid is passed to the handler, so the handler must be non-null or a
	 * NullPointerException is thrown, and two items with the same rtid report identically.
	 */
	@Override
	public void didGiveRewardItem() {
		handler.didGiveRewardItem(this.getRTID());
	}
	
	@Override
	public String getCV() {
		return cv;
	}
	
	@Override
	public String getCampaignKey() {
		return campaignKey;
	}
	
	@Override
	public String getCampaignTitle() {
		return campaignTitle;
	}
	
	@Override
	public String getItemKey() {
		return itemKey;
	}
	
	@Override
	public String getItemName() {
		return itemName;
	}
	
	@Override
	public String getRTID() {
		return rtid;
	}
	
	@Override
	public int getRewardQuantity() {
		return rewardQuantity;
	}
	
	public void setCv(String cv) {
		this.cv = cv;
	}
	
	public void setRewardQuantity(int rewardQuantity) {
		this.rewardQuantity = rewardQuantity;
	}
}
