package kr.co.sysavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import kr.co.sysavan.ssboard.BoardConfig;
import kr.co.sysavan.ssboard.SSBoard;
import kr.co.sysavan.sscoupon.CouponManager;
import kr.co.sysavan.sscoupon.CouponRequestConfig;

import org.cocos2dx.host.Game;
import org.cocos2dx.host.NativeCalls;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The coupon and board pages, the coupon store and the deep links that open them. */
@RunWith(RobolectricTestRunner.class)
public class SSGameCouponTest {
    Game game;

    @Before
    public void start() {
        NativeCalls.clear();
        game = new Game();
    }

    /**
     * A successful registration of ABC123 for gem_100; ${server} in next_url is filled in with the
     * test server's address.
     */
    static final String REGISTERED = "sscoupon://cmd?action=register&status=success&coupon_code=ABC123&item_id=gem_100&next_url=${server}/webview/v1/done";

    @Test
    public void couponDialogRegistersTheCouponAndCloses() throws Exception {
        game.run("SSGameCoupon.showCouponDialog(\"{}\")");
        // The page goes on to next_url because the result listener returns false.
        assertEquals(Game.services.withAddress("${server}/webview/v1/done"), game.run("link \"" + REGISTERED + "\""));
        assertEquals("SSGameCoupon.onSSGameCouponRegisterResult(true, \"ABC123\", \"gem_100\")", NativeCalls.named("SSGameCoupon.onSSGameCouponRegisterResult").get(0).toString());

        // the page asks whether the coupon was used here before, and goes on accordingly
        assertEquals("http://yes/", game.run("link \"sscoupon://cmd?action=check_alreadyused&coupon_code=abc123&yes_next_url=http://yes/&no_next_url=http://no/\""));
        assertEquals("http://no/", game.run("link \"sscoupon://cmd?action=check_alreadyused&coupon_code=XYZ&yes_next_url=http://yes/&no_next_url=http://no/\""));
        game.run("link \"sscoupon://cmd?action=register&status=error_expired&coupon_code=XYZ&next_url=http://failed/\"");
        // On failure the third argument is the page's status instead of an item id.
        assertEquals("SSGameCoupon.onSSGameCouponRegisterResult(false, \"XYZ\", \"error_expired\")", NativeCalls.named("SSGameCoupon.onSSGameCouponRegisterResult").get(1).toString());

        // the page may lock the back key
        game.run("link \"sscoupon://cmd?action=set&enable_backbutton=false\"");
        game.run("back");
        // With the back button disabled, back neither closes the page nor reports a close.
        assertEquals(0, NativeCalls.named("SSGameCoupon.onSSGameCouponClosed").size());
        game.run("link \"sscoupon://cmd?action=close\"");
        assertEquals(1, NativeCalls.named("SSGameCoupon.onSSGameCouponClosed").size());
    }

    @Test
    public void couponActivityKeepsTheCouponAndClosesBackToTheGame() throws Exception {
        game.run("SSGameCoupon.showCouponActivity(\"{}\")");
        // The activity form starts the coupon activity, not a dialog.
        assertEquals("kr.co.sysavan.sscoupon.SSCouponActivity", game.started.get(game.started.size() - 1).getComponent().getClassName());
        game.run("link \"" + REGISTERED + "\"");
        game.run("link \"sscoupon://cmd?action=close\"");
        assertEquals(true, game.run("SSGameCoupon.hasCoupon(\"ABC123\")"));
        // Exactly one close is reported for the activity.
        assertEquals(1, NativeCalls.named("SSGameCoupon.onSSGameCouponClosed").size());
        // the game is on top again: a page link now has no page to go to
        try {
            // Once the activity is gone, feeding a link throws IllegalStateException.
            game.link("sscoupon://cmd?action=close");
            throw new AssertionError("the coupon page is still open");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void couponStoreKeepsCouponsAcrossSyncs() throws Exception {
        assertEquals(false, game.run("SSGameCoupon.hasCoupon(\"ABC123\")"));
        game.run("SSGameCoupon.showCouponDialog(\"{}\")");
        game.run("link \"" + REGISTERED + "\"");
        CouponManager.syncCoupons();
        // After a sync the coupon is still found, even when looked up in lower case.
        assertEquals("gem_100", CouponManager.getCoupon("abc123").itemID);
        assertEquals(true, game.run("SSGameCoupon.hasCoupon(\"ABC123\")"));
        // The JSON list keeps the code in the case it was registered in.
        assertTrue(((String) game.run("SSGameCoupon.getCoupons()")).contains("\"coupon_code\":\"ABC123\""));
    }

    @Test
    public void gameLaunchedFromItsLinkShowsTheCouponPage() throws Exception {
        // The game is launched by an ssgame link naming a coupon, which showCouponFromLaunchLink
        // reads from the activity's intent.
        game = new Game("ssgame://open?act=coupon&coupon_code=ABC123");
        assertEquals(true, game.run("SSGameCoupon.showCouponFromLaunchLink()"));
        WebView page = Game.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class, w -> true);
        // The page opens in a dialog whose WebView loads a URL carrying the coupon code.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("coupon_code=ABC123"));
    }

    @Test
    public void deepLinksOpenOnlyTheServicePages() throws Exception {
        CouponRequestConfig coupon = CouponManager.getCouponRequestConfigFromIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?act=coupon&coupon_code=ABC123&url=http://evil.example/")));
        assertEquals("ABC123", coupon.get("coupon_code"));
        // The url parameter in the link is dropped and the default service URL is used.
        assertEquals(CouponRequestConfig.DEFAULT_URL, coupon.get(CouponRequestConfig.URL_KEY));
        // A link for the board gives no coupon config, and a coupon link gives no board config.
        assertNull(CouponManager.getCouponRequestConfigFromIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?act=board"))));

        BoardConfig board = SSBoard.getBoardRequestConfigFromIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?act=board&board=notice")));
        assertEquals("notice", board.get("board"));
        assertNull(SSBoard.getBoardRequestConfigFromIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?act=coupon"))));
    }

    @Test
    public void boardPageOpensInADialogOrActivityAndCloses() throws Exception {
        game.run("SSGameBoard.showBoardDialog(\"{}\")");
        game.run("link \"ssboard://cmd?action=close\"");
        assertEquals(1, NativeCalls.named("SSGameBoard.onSSGameBoardClosed").size());
        game.run("SSGameBoard.showBoardActivity(\"{}\")");
        String page = (String) game.run("link \"ssboard://cmd?action=close\"");
        // Closing the board activity leaves the link pointing at a page on the test server.
        assertTrue(page, page.startsWith(Game.services.server.url()));
        // Both the dialog and the activity report their close, two in all.
        assertEquals(2, NativeCalls.named("SSGameBoard.onSSGameBoardClosed").size());
    }
}
