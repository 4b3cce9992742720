/*
 * Drives the offer-wall SDK through the example host app and checks its behaviour against ad data
 * planted in Game.services.ads: pending rewards, coupons, an extra campaign, a promotion and a
 * banner. Each test builds a fresh Game and fills the shared ads record while holding its lock. It
 * then runs script lines through game.run or calls the SDK directly. The outcome is judged from
 * the ads record, Robolectric's log and dialog shadows, or the intents gathered in game.started.
 * Seeding has to happen before the step that makes the SDK ask for the data.
 */
package com.igaworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.igaworks.adpopcorn.activity.dialog.CouponBoxDialog;
import com.igaworks.adpopcorn.activity.dialog.CouponDialogHost;
import com.igaworks.adpopcorn.api.AdPopcornLegacy;
import com.igaworks.adpopcorn.cores.AdPopcornSdk;
import com.igaworks.adpopcorn.cores.campaign.CouponItem;
import com.igaworks.adpopcorn.cores.common.LocalizedMessages;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.cocos2dx.host.Game;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The offer-wall SDK in the example host app (examples/offerwall.txt), set up by the manifest's
 * meta-data, against the stand-in ad server and the media that examples/adserver.json gives it.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPopcornTest {

    @Test
    public void pendingRewardsArePolledGivenAndEachConfirmed() throws Exception {
        Game game = new Game();
        // The ads record is changed only under its own monitor, here and in every test below,
        // because the code answering the SDK's requests reads the same object.
        synchronized (Game.services.ads) {
            List<JSONObject> rewards = new ArrayList<JSONObject>();
            for (String rtid : new String[] { "r8", "r9" }) {
                rewards.add(new JSONObject().put("CampaignKey", "c1").put("CampaignName", "Install Game").put("ItemKey", "gem")
                        .put("ItemName", "Gem").put("Quantity", 10).put("RTID", rtid));
            }
            // Rewards are keyed by media and user, so setUp below must be given "user1" for the
            // SDK to find these two.
            Game.services.ads.pending.put("examplemedia/user1", rewards);
        }
        game.run("offerwall.OfferWallExample.setUp(\"user1\")");
        game.run("offerwall.OfferWallExample.resume()");
        // A confirmed key is the media/user key plus the RTID. Waiting for r9 and then asserting
        // the pending list is empty shows that both rewards were taken off.
        game.until(() -> Game.services.ads.confirmed.contains("examplemedia/user1/r9"));
        assertTrue(Game.services.ads.pending.get("examplemedia/user1").isEmpty());
        // each confirmation tells the app the key of its own reward
        game.until(() -> ShadowLog.getLogsForTag("OfferWallExample").stream().filter(l -> l.msg.contains(" confirmed: ")).count() == 2);
        // Matching each RTID in the log text shows that each confirmation carried its own reward's
        // key, not one key reported twice.
        assertTrue(ShadowLog.getLogsForTag("OfferWallExample").stream().anyMatch(l -> l.msg.startsWith("reward r8 confirmed: true")));
        assertTrue(ShadowLog.getLogsForTag("OfferWallExample").stream().anyMatch(l -> l.msg.startsWith("reward r9 confirmed: true")));
    }

    @Test
    public void couponBoxShowsTheCouponPageOrTheCouponsGiven() throws Exception {
        Game game = new Game();
        synchronized (Game.services.ads) {
            List<JSONObject> coupons = new ArrayList<JSONObject>();
            coupons.add(new JSONObject().put("Code", "GIFT-777").put("Name", "Gem x5"));
            // A coupon under user2's key, whose code the coupon page must contain.
            Game.services.ads.coupons.put("examplemedia/user2", coupons);
        }
        game.run("offerwall.OfferWallExample.setUp(\"user2\")");
        game.run("offerwall.OfferWallExample.openCouponBox()");
        Dialog box = ShadowDialog.getLatestDialog();
        // With a user set up, openCouponBox shows the web dialog type, not the list dialog built
        // further down.
        assertTrue(box instanceof CouponDialogHost.CouponWebDialog);
        WebView page = Game.find(box.getWindow().getDecorView(), WebView.class, w -> true);
        // The page's last loaded URL is fetched over the network and read whole, since the \A
        // delimiter makes next() return the entire body. The coupon code therefore has to be in
        // what the server sends.
        try (Scanner in = new Scanner(new URL(shadowOf(page).getLastLoadedUrl()).openStream(), "UTF-8")) {
            assertTrue(in.useDelimiter("\\A").next().contains("GIFT-777"));
        }
        box.dismiss();

        CouponItem coupon = new CouponItem();
        coupon.setCouponCode("GIFT-123");
        coupon.setItemName("Gem");
        List<CouponItem> coupons = new ArrayList<CouponItem>();
        coupons.add(coupon);
        // The list dialog takes its coupons as CouponItem objects and its labels from the
        // localized message parser, so no server data is involved.
        CouponBoxDialog list = new CouponBoxDialog(game.activity, 0, LocalizedMessages.getAPListJsonParser(game.activity), coupons);
        list.show();
        // settle runs before the view tree is searched for the coupon code.
        game.settle();
        assertTrue(shows(list.getWindow().getDecorView(), "GIFT-123"));
    }

    @Test
    public void offerWallListsTheAdServersCampaignsAndTakesPartInOne() throws Exception {
        Game game = new Game();
        // a campaign that gives no items doesn't lose the others
        synchronized (Game.services.ads) {
            // Adds a campaign whose Items array is empty beside the listed ones; the test then
            // still has to find and press "Sea Puzzle".
            Game.services.ads.campaigns.get("examplemedia").add(new JSONObject().put("Key", "c9").put("Title", "Survey").put("Items", new JSONArray()));
        }
        game.run("offerwall.OfferWallExample.openOfferWall()");
        // A press fails with an exception while its label isn't on screen, so the press is retried
        // inside until() and the first one that succeeds opens the campaign.
        game.until(() -> {
            try {
                game.run("press \"Sea Puzzle\"");
                return true;
            } catch (Exception e) {
                return false;
            }
        });
        game.run("press \"" + LocalizedMessages.getAPListJsonParser(game.activity).go_to_campaign + "\"");
        // The last started intent must carry the Sea Puzzle campaign's URL once the go-to-campaign
        // button is pressed.
        assertEquals("http://example.com/sea-puzzle", game.started.get(game.started.size() - 1).getDataString());
    }

    @Test
    public void promotionEventShowsThePromotionTheServerRuns() throws Exception {
        Game game = new Game();
        synchronized (Game.services.ads) {
            // Promotions are keyed by media only, and RewardImgURL is left empty.
            Game.services.ads.promotions.put("examplemedia", new JSONObject().put("CampaignKey", "p1").put("CampaignName", "Invite friends")
                    .put("PromotingMsg", "Get 5 gems a friend").put("HostTrackingURL", "http://example.com/invite").put("RewardImgURL", ""));
        }
        AdPopcornSdk.getAdPOPcornSDKInstance(game.activity).openPromotionEvent(game.activity);
        // The null check comes first so that getWindow is never called before any dialog exists;
        // the wait ends when a dialog shows the campaign name.
        game.until(() -> ShadowDialog.getLatestDialog() != null && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Invite friends"));
        game.run("press \"" + LocalizedMessages.getAPListJsonParser(game.activity).go_to_campaign + "\"");
        assertEquals("http://example.com/invite", game.started.get(game.started.size() - 1).getDataString());
    }

    @Test
    public void nativeBannerOpensTheCampaignPage() throws Exception {
        Game game = new Game();
        synchronized (Game.services.ads) {
            // Items and DialogConstructor are JSON held as strings, not nested objects. The
            // TrackingUrl inside DialogConstructor is the URL that Join is expected to open.
            Game.services.ads.banners.put("examplemedia", new JSONObject().put("CampaignKey", "b1").put("CampaignName", "Ocean Run").put("Auth", "a")
                    .put("BadgeType", 1).put("PackageName", "com.ocean.run").put("BridgeConstructor", "{}")
                    .put("Items", "[{\"ImageUrl\":\"\",\"Name\":\"Gem\",\"ItemKey\":\"gem\",\"Quantity\":\"3\"}]")
                    .put("DialogConstructor", "{\"PageId\":\"page1\",\"TrackingUrl\":\"http://example.com/ocean\"}"));
        }
        AdPopcornLegacy.openBanner(game.activity);
        // openBanner starts an activity, and its intent carries the campaign name as the
        // campaignName extra.
        game.until(() -> !game.started.isEmpty());
        assertEquals("Ocean Run", game.started.get(0).getStringExtra("campaignName"));
        // The intent count is recorded so that exactly one new start, found at index before, is
        // attributed to the Join press.
        int before = game.started.size();
        game.run("press \"Join\"");
        assertEquals(before + 1, game.started.size());
        assertEquals("http://example.com/ocean", game.started.get(before).getDataString());
    }

    /**
     * Searches v's view tree for a TextView whose text contains the string. String.valueOf turns
     * the CharSequence from getText into a String for contains.
     */
    static boolean shows(View v, String text) {
        return Game.find(v, TextView.class, t -> String.valueOf(t.getText()).contains(text)) != null;
    }
}
