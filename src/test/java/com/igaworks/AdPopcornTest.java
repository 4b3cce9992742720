package com.igaworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.igaworks.adpopcorn.api.RewardItem;
import com.igaworks.adpopcorn.api.RewardListener;
import com.igaworks.adpopcorn.cores.AdPopcornSdk;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.host.Game;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The offer-wall SDK set up by a host app that asks for client rewards: it polls the ad server
 * for pending rewards and confirms the one the app gave.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPopcornTest {

    @Test
    public void pendingRewardIsPolledGivenAndConfirmed() throws Exception {
        Game game = new Game();
        // the host app's manifest meta-data
        ApplicationInfo app = shadowOf(game.activity.getPackageManager())
                .getInternalMutablePackageInfo(game.activity.getPackageName()).applicationInfo;
        app.metaData = new Bundle();
        app.metaData.putString("igaworks_app_key", "media1");
        app.metaData.putString("igaworks_hash_key", "secret1");
        app.metaData.putString("igaworks_reward_server_type", "client");

        AdPopcornSdk sdk = AdPopcornSdk.getAdPOPcornSDKInstance(game.activity);
        sdk.setUsn("user1");
        synchronized (Game.services.ads) {
            Game.services.ads.secrets.put("media1", "secret1");
            List<JSONObject> rewards = new ArrayList<JSONObject>();
            rewards.add(new JSONObject().put("CampaignKey", "c1").put("CampaignName", "Install Game").put("ItemKey", "gem")
                    .put("ItemName", "Gem").put("Quantity", 10).put("RTID", "r1"));
            Game.services.ads.pending.put("media1/user1", rewards);
        }

        final List<RewardItem> got = new ArrayList<RewardItem>();
        final List<String> confirmed = new ArrayList<String>();
        sdk.setRewardItemCallbackListener(new RewardListener() {
            public void onGetRewardInfo(boolean includePaidItem, String campaign, RewardItem[] rewardItems) {
                for (RewardItem item : rewardItems) got.add(item);
            }

            public void onDidGiveRewardItemResult(boolean isSuccess, String message, int code, String rewardKey) {
                confirmed.add(isSuccess + " " + rewardKey);
            }
        });
        sdk.onResume();
        game.until(() -> !got.isEmpty());
        assertEquals("gem", got.get(0).getItemKey());
        assertEquals(10, got.get(0).getRewardQuantity());

        got.get(0).didGiveRewardItem();
        game.until(() -> !confirmed.isEmpty());
        assertEquals("true r1", confirmed.get(0));
        assertTrue(Game.services.ads.confirmed.contains("media1/user1/r1"));
        assertTrue(Game.services.ads.pending.get("media1/user1").isEmpty());
    }
}
