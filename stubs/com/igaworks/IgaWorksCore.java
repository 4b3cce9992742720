// Stand-in for the IGAWorks core SDK's entry (an ad service's core, not rebuilt): the user id goes
// to the common framework, which hands it to the offer-wall SDK; the client reward listener goes to
// the registry that the offer-wall SDK reads it from.
package com.igaworks;

import com.igaworks.adpopcorn.api.RewardListener;
import com.igaworks.commons.CommonFrameworkProvider;
import com.igaworks.core.ClientRewardRegistry;

public class IgaWorksCore {
    public static void setUserId(String userId) {
        ((CommonFrameworkProvider) ClientRewardRegistry.getCommonFramework()).setUsn(userId);
    }

    public static void setClientRewardEventListener(RewardListener listener) {
        ClientRewardRegistry.setClientRewardListener(listener);
    }
}
