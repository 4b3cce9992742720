package com.igaworks.adpopcorn.api;

/**
 * One reward entry, as passed in the array to RewardListener.onGetRewardInfo. didGiveRewardItem
 * marks it as given.
 */
public interface RewardItem {

  /**
   * 보상 정상 지급 함수
   */
  public abstract void didGiveRewardItem();
  
  /**
   * 캠페인명 조회
   */
  public abstract String getCampaignTitle();
  
  /**
   * 캠페인 key 조회
   */
  public abstract String getCampaignKey();
  
  /**
   * 아이템 key 조회
   */
  public abstract String getItemKey();
  
  /**
   * 아이템명 조회
   */
  public abstract String getItemName();
  
  /**
   * 아이템 보상 수량 조회
   */
  public abstract int getRewardQuantity();
  
  public abstract String getRTID();
  
  public abstract String getCV();
}
