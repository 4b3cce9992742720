// Stand-in for the IGAWorks core SDK's registry (an ad service's core, not rebuilt): the host
// app's client reward listener and the common framework that the offer-wall SDK uses.
package com.igaworks.core;

import com.igaworks.adpopcorn.api.RewardListener;
import com.igaworks.commons.CommonFrameworkProvider;

public class ClientRewardRegistry {
    private static RewardListener clientRewardListener;
    private static final CommonFrameworkProvider commonFramework = new CommonFrameworkProvider();

    public static void setClientRewardListener(RewardListener listener) { clientRewardListener = listener; }

    public static RewardListener getClientRewardListener() { return clientRewardListener; }

    public static Object getCommonFramework() { return commonFramework; }
}
