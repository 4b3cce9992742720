package com.igaworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.igaworks.adpopcorn.activity.dialog.CouponBoxDialog;
import com.igaworks.adpopcorn.activity.dialog.CouponDialogHost;
import com.igaworks.adpopcorn.api.RewardItem;
import com.igaworks.adpopcorn.api.RewardListener;
import com.igaworks.adpopcorn.cores.AdPopcornSdk;
import com.igaworks.adpopcorn.cores.campaign.CouponItem;
import com.igaworks.adpopcorn.cores.common.LocalizedMessages;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.host.Game;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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

    @Test
    public void couponBoxShowsTheCouponPageOrTheCouponsGiven() throws Exception {
        Game game = new Game();
        AdPopcornSdk.getAdPOPcornSDKInstance(game.activity).openCouponBox(game.activity);
        game.settle();
        Dialog box = ShadowDialog.getLatestDialog();
        assertTrue(box instanceof CouponDialogHost.CouponWebDialog);
        WebView page = Game.find(box.getWindow().getDecorView(), WebView.class, w -> true);
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith(Game.services.withAddress("${server}/web/contents/view/Coupon?queryString=")));
        box.dismiss();

        CouponItem coupon = new CouponItem();
        coupon.setCouponCode("GIFT-123");
        coupon.setItemName("Gem");
        List<CouponItem> coupons = new ArrayList<CouponItem>();
        coupons.add(coupon);
        CouponBoxDialog list = new CouponBoxDialog(game.activity, 0, LocalizedMessages.getAPListJsonParser(game.activity), coupons);
        list.show();
        game.settle();
        assertTrue(shows(list.getWindow().getDecorView(), "GIFT-123"));
    }

    @Test
    public void campaignListComesFromTheAdServerAndFillsTheOfferWall() throws Exception {
        Game game = new Game();
        ApplicationInfo app = shadowOf(game.activity.getPackageManager())
                .getInternalMutablePackageInfo(game.activity.getPackageName()).applicationInfo;
        app.metaData = new Bundle();
        app.metaData.putString("igaworks_app_key", "media2");
        List<JSONObject> shown = new ArrayList<JSONObject>();
        shown.add(new JSONObject().put("Key", "c7").put("Title", "Sea Puzzle").put("Desc", "Install and play").put("IconImgURL", "")
                .put("CampaignTypeCode", 1).put("Items", new org.json.JSONArray().put(new JSONObject().put("ItemKey", "gem").put("Name", "10 Gems").put("Quantity", "10"))));
        synchronized (Game.services.ads) {
            Game.services.ads.campaigns.put("media2", shown);
        }
        AdPopcornSdk sdk = AdPopcornSdk.getAdPOPcornSDKInstance(game.activity);
        sdk.getParameter().setMc("media2");
        final List<String> heard = new ArrayList<String>();
        game.activity.registerReceiver(new android.content.BroadcastReceiver() {
            public void onReceive(android.content.Context c, android.content.Intent i) {
                heard.add(i.getAction());
            }
        }, new android.content.IntentFilter("com.IGAWorks.AdPOPcorn.SUCCESS"));
        new com.igaworks.adpopcorn.cores.request.CampaignListTask("campaigns", false, game.activity, 1, "").execute();
        game.until(() -> !heard.isEmpty());
        assertEquals("Sea Puzzle", sdk.getCampaignListArray().get(0).getTitle());

        // the offer-wall list shows the campaign with its reward
        com.igaworks.adpopcorn.cores.list.RewardListAdapter wall = new com.igaworks.adpopcorn.cores.list.RewardListAdapter(
                game.activity, sdk.getCampaignListArray(), LocalizedMessages.getAPListJsonParser(game.activity), new android.os.Handler());
        View row = wall.getView(0, null, new android.widget.FrameLayout(game.activity));
        assertTrue(shows(row, "Sea Puzzle"));
    }

    @Test
    public void promotionEventShowsThePromotionTheServerRuns() throws Exception {
        Game game = new Game();
        AdPopcornSdk sdk = AdPopcornSdk.getAdPOPcornSDKInstance(game.activity);
        sdk.getParameter().setMc("media3");
        synchronized (Game.services.ads) {
            Game.services.ads.promotions.put("media3", new JSONObject().put("CampaignKey", "p1").put("CampaignName", "Invite friends")
                    .put("PromotingMsg", "Get 5 gems a friend").put("HostTrackingURL", "http://example.com/invite").put("RewardImgURL", ""));
        }
        sdk.openPromotionEvent(game.activity);
        game.until(() -> ShadowDialog.getLatestDialog() != null && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Invite friends"));
        game.run("press \"" + LocalizedMessages.getAPListJsonParser(game.activity).go_to_campaign + "\"");
        assertEquals("http://example.com/invite", game.started.get(game.started.size() - 1).getDataString());
    }

    @Test
    public void nativeBannerOpensTheCampaignPage() throws Exception {
        Game game = new Game();
        AdPopcornSdk sdk = AdPopcornSdk.getAdPOPcornSDKInstance(game.activity);
        sdk.setContext(game.activity);
        sdk.getParameter().setMc("media4");
        synchronized (Game.services.ads) {
            Game.services.ads.banners.put("media4", new JSONObject().put("CampaignKey", "b1").put("CampaignName", "Ocean Run").put("Auth", "a")
                    .put("BadgeType", 1).put("PackageName", "com.ocean.run").put("BridgeConstructor", "{}")
                    .put("Items", "[{\"ImageUrl\":\"\",\"Name\":\"Gem\",\"ItemKey\":\"gem\",\"Quantity\":\"3\"}]")
                    .put("DialogConstructor", "{\"PageId\":\"page1\",\"TrackingUrl\":\"http://example.com/ocean\"}"));
        }
        sdk.openBannerNative(game.activity, "");
        game.until(() -> !game.started.isEmpty());
        assertEquals("Ocean Run", game.started.get(0).getStringExtra("campaignName"));
        int before = game.started.size();
        game.run("press \"Join\"");
        assertEquals(before + 1, game.started.size());
        assertEquals("http://example.com/ocean", game.started.get(before).getDataString());
    }

    static boolean shows(View v, String text) {
        return Game.find(v, TextView.class, t -> String.valueOf(t.getText()).contains(text)) != null;
    }
}
