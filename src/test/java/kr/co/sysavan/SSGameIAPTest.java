/*
 * Checks the in-app purchase bridge against BillingHelper, whose next purchase a test can set from
 * Java before calling purchaseItem. Results come back as calls to native code, which awaitNative
 * polls for. A purchase that fails must leave AppProperties reporting a free user and produce no
 * validation JSON.
 */
package kr.co.sysavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import kr.co.sysavan.ssiap.billing.BillingHelper;
import kr.co.sysavan.sspatcher.AppProperties;

import org.cocos2dx.host.Game;
import org.cocos2dx.host.NativeCalls;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** In-app purchases through the billing stand-in, which answers unpaid unless the test says otherwise. */
@RunWith(RobolectricTestRunner.class)
public class SSGameIAPTest {
    Game game;

    @Before
    public void start() {
        NativeCalls.clear();
        game = new Game();
    }

    /**
     * Polls up to 50 times, each a "wait 100" line, and returns the first matching call. If none
     * arrives, get(0) throws and fails the test.
     */
    String awaitNative(String name) throws Exception {
        for (int i = 0; i < 50 && NativeCalls.named(name).isEmpty(); i++) {
            game.run("wait 100");
        }
        return NativeCalls.named(name).get(0).toString();
    }

    @Test
    public void initLeavesAFreeUserWithNothingToValidate() throws Exception {
        assertFalse(AppProperties.isPaidUser(game.activity));
        // An empty string means there is no purchase for the server to validate.
        assertEquals("", game.run("SSGameIAP.getPurchaseValidationJson()"));
    }

    @Test
    public void purchaseTheUserCancelsIsReportedUnpaid() throws Exception {
        // no line of the start can make the store answer otherwise
        try {
            // game.run refuses this line with IllegalArgumentException, so only Java code in the
            // test, not a script line, can set the next purchase.
            game.run("ssiap.billing.BillingHelper.setNextPurchase(0, \"{}\", \"\")");
            throw new AssertionError("the start reached the billing stand-in");
        } catch (IllegalArgumentException expected) {
        }
        game.run("SSGameIAP.purchaseItem(\"gem_100\", \"Gem\", \"1000\", 1)");
        assertEquals("SSGameIAP.SSGameIAP_PurchaseProductResult(\"gem_100\", 0)", awaitNative("SSGameIAP.SSGameIAP_PurchaseProductResult"));
        // After the unpaid answer the user is still free and there is still nothing to validate.
        assertFalse(AppProperties.isPaidUser(game.activity));
        assertEquals("", game.run("SSGameIAP.getPurchaseValidationJson()"));
    }

    @Test
    public void purchaseWhoseSignatureTheAppKeyRejectsFails() throws Exception {
        // The purchase JSON and its signature are set before purchaseItem reads them. The app key
        // rejects this signature, so the result is 3 and the user stays unpaid.
        BillingHelper.setNextPurchase(0, "{\"orderId\":\"o1\",\"productId\":\"gem_100\",\"purchaseState\":0}", "c2lnbmVk");
        game.run("SSGameIAP.purchaseItem(\"gem_100\", \"Gem\", \"1000\", 1)");
        assertEquals("SSGameIAP.SSGameIAP_PurchaseProductResult(\"gem_100\", 3)", awaitNative("SSGameIAP.SSGameIAP_PurchaseProductResult"));
        assertFalse(AppProperties.isPaidUser(game.activity));
    }

    @Test
    public void restoreWithNothingBoughtRestoresNothing() throws Exception {
        game.run("SSGameIAP.restoreNonConsumableItems()");
        // Restoring with nothing bought reports an empty JSON array.
        assertEquals("SSGameIAP.SSGameIAP_RestoreProductResult(\"[]\", 2)", awaitNative("SSGameIAP.SSGameIAP_RestoreProductResult"));
    }

    @Test
    public void productInfoGivesTheStorePriceInUnits() throws Exception {
        // the store sells what examples/store.json lists
        game.run("SSGameIAP.requestProducts(\"[\\\"ruby_chest_500\\\", \\\"unknown\\\"]\")");
        String info = awaitNative("SSGameIAP.SSGameIAP_ProductInfoResult");
        assertEquals("SSGameIAP.SSGameIAP_ProductInfoResult(\"ruby_chest_500\", \"Ruby Chest\", \"$7.99\", \"7.99\", \"USD\", \"US\")", info);
        assertEquals(1, NativeCalls.named("SSGameIAP.SSGameIAP_ProductInfoResult").size());
    }
}
