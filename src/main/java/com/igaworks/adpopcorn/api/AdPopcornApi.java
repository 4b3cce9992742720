package com.igaworks.adpopcorn.api;

import com.igaworks.listener.OnErrorListener;

/**
 * Type returned by AdPopcornLegacy.getAdPOPcorn. The reward item callback is typed as
 * OnErrorListener, not RewardListener.
 */
public interface AdPopcornApi {
    void setRewardItemCallbackListener(OnErrorListener rewardItemCallbackListener);
    void setUserFilter(String key, String value);
    void setEventListener(OfferWallEventListener eventListener);
    void setExtensionEventListener(ExtensionEventListener extensionEventListener);

    void activeClientReward(boolean regiServer);
    void onResume();
    String getAdpopcornIdentifier();

    String getCampaignListJsonUrl();
}
