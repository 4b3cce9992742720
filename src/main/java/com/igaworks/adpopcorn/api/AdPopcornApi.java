package com.igaworks.adpopcorn.api;

/**
 * Type returned by AdPopcornLegacy.getAdPOPcorn. The reward item callback is a
 * RewardListener.
 */
public interface AdPopcornApi {
    void setRewardItemCallbackListener(RewardListener rewardItemCallbackListener);
    void setUserFilter(String key, String value);
    void setEventListener(OfferWallEventListener eventListener);
    void setExtensionEventListener(ExtensionEventListener extensionEventListener);

    void activeClientReward(boolean regiServer);
    void onResume();
    String getAdpopcornIdentifier();

    String getCampaignListJsonUrl();
}
