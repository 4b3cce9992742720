/*
 * Reward callbacks: one receives a campaign's RewardItem array, the other a give-result with its
 * quantity.
 */
package com.igaworks.adpopcorn.api;

public interface RewardListener {

  public void onGetRewardInfo(
      boolean includePaidItem, String campaign, RewardItem[] rewardItems);
  
  public void onDidGiveRewardItemResult(
      boolean isSuccess, String campaignKey, int rewardQuantity, String campaignTitle);
}
