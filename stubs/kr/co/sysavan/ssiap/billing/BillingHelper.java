// Stand-in for the Play in-app billing v3 helper and the store's billing service behind it (outside
// code and a billing service: not rebuilt). Setup succeeds; the store's catalog (the products that
// examples/store.json lists) and the account's purchases live here; a purchase flow answers "user
// cancelled" (unpaid) unless a test's own call sets the next outcome; a purchase must still pass the
// signature check with the app's key; "already owned" answers only an item bought so; consume
// succeeds.
package kr.co.sysavan.ssiap.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillingHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final String ITEM_TYPE_INAPP = "inapp";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(BillingResult result);
    }

    public interface OnQueryInventoryFinishedListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(BillingResult result, Purchase info);
    }

    public interface ConsumeListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<BillingResult> results);
    }

    // The store's side: its catalog and the account's purchases, shared by every helper.
    static final Map<String, SkuDetails> catalog = new LinkedHashMap<String, SkuDetails>();
    static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();
    static int nextResponse = IABHELPER_USER_CANCELLED;
    static String nextJson;
    static String nextSignature;

    static {
        try {
            JSONArray products = new JSONArray(new String(Files.readAllBytes(Paths.get("examples/store.json")), "UTF-8"));
            for (int i = 0; i < products.length(); i++) {
                JSONObject p = products.getJSONObject(i);
                putSkuDetails(new SkuDetails(p.getString("productId"), p.getString("title"), p.getString("price"),
                        p.getString("price_amount_micros"), p.getString("price_currency_code")));
            }
        } catch (Exception e) {
            Log.w("BillingHelper", "no products: " + e);
        }
    }

    final Handler handler = new Handler(Looper.getMainLooper());
    final String publicKey;
    boolean debug;
    int requestCode = -1;
    OnIabPurchaseFinishedListener purchaseListener;

    public BillingHelper(Context context, String base64PublicKey, Bundle savedState) {
        publicKey = base64PublicKey;
    }

    /** A product that the store sells. */
    static void putSkuDetails(SkuDetails details) {
        catalog.put(details.getSku(), details);
    }

    /** Test hook: the answer of the next purchase flow, then back to "user cancelled". */
    public static void setNextPurchase(int response, String purchaseJson, String signature) {
        if (response == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) throw new IllegalArgumentException("only an item bought is already owned");
        nextResponse = response;
        nextJson = purchaseJson;
        nextSignature = signature;
    }

    /**
     * Only five codes get a text here, unlike the helper, whose table names every billing and
     * helper code; so -1002 reads "-1002:Unknown" here rather than "Bad response received".
     */
    public static String getResponseDesc(int code) {
        switch (code) {
            case 0: return "0:OK";
            case 1: return "1:User Canceled";
            case 7: return "7:Item Already Owned";
            case -1003: return "-1003:Purchase signature verification failed";
            case -1005: return "-1005:User cancelled";
            default: return code + ":Unknown";
        }
    }

    public void enableDebugLogging(boolean enable) { debug = enable; }

    public void setOnIabPurchaseFinishedListener(OnIabPurchaseFinishedListener listener) { purchaseListener = listener; }

    public void saveState(Bundle outState) { }

    public void dispose() { purchaseListener = null; }

    /**
     * Always reports success on the main looper, without binding to the billing service or
     * checking that billing is supported, as the helper does.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(new Runnable() {
            public void run() { listener.onIabSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")); }
        });
    }

    /**
     * Details are looked up only for moreSkus found in the catalog; the helper also fetches
     * details for every owned SKU, and it throws when setup has not finished.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws BillingException {
        Inventory inv = new Inventory();
        inv.purchaseMap.putAll(owned);
        if (querySkuDetails && moreSkus != null) {
            for (String sku : moreSkus) {
                if (catalog.containsKey(sku)) inv.skuMap.put(sku, catalog.get(sku));
            }
        }
        return inv;
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final OnQueryInventoryFinishedListener listener) {
        handler.post(new Runnable() {
            public void run() {
                try {
                    listener.onQueryInventoryFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), queryInventory(querySkuDetails, moreSkus));
                } catch (BillingException e) {
                    listener.onQueryInventoryFinished(e.getResult(), null);
                }
            }
        });
    }

    /**
     * Every consume succeeds and only drops the SKU from owned, without the token and item-type
     * checks that the helper makes.
     */
    public void consumeAsync(final List<Purchase> purchases, final ConsumeListener listener) {
        handler.post(new Runnable() {
            public void run() {
                List<BillingResult> results = new ArrayList<BillingResult>();
                for (Purchase p : purchases) {
                    owned.remove(p.getSku());
                    results.add(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + p.getSku()));
                }
                listener.onConsumeMultiFinished(purchases, results);
            }
        });
    }

    /**
     * No purchase intent is sent: the outcome is posted straight to finishPurchase, whereas the
     * helper waits for the store activity's result.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        this.requestCode = requestCode;
        purchaseListener = listener;
        final int response = owned.containsKey(sku) ? BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED : nextResponse;
        final String json = nextJson;
        final String signature = nextSignature;
        nextResponse = IABHELPER_USER_CANCELLED;
        nextJson = nextSignature = null;
        if (debug) Log.d("BillingHelper", "launchPurchaseFlow " + sku + " -> " + response);
        handler.post(new Runnable() {
            public void run() { finishPurchase(response, json, signature); }
        });
    }

    /**
     * Unlike the helper, a RESULT_OK result is never parsed into a purchase, and any result other
     * than cancel gives IABHELPER_BAD_RESPONSE.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode) return false;
        finishPurchase(resultCode == Activity.RESULT_CANCELED ? IABHELPER_USER_CANCELLED : IABHELPER_BAD_RESPONSE, null, null);
        return true;
    }

    void finishPurchase(int response, String json, String signature) {
        OnIabPurchaseFinishedListener listener = purchaseListener;
        if (listener == null) return;
        requestCode = -1;
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new BillingResult(response, null), null);
            return;
        }
        Purchase purchase;
        try {
            purchase = new Purchase(ITEM_TYPE_INAPP, json, signature);
        } catch (Exception e) {
            listener.onIabPurchaseFinished(new BillingResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            return;
        }
        if (!verify(json, signature)) {
            listener.onIabPurchaseFinished(new BillingResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku()), purchase);
            return;
        }
        owned.put(purchase.getSku(), purchase);
        listener.onIabPurchaseFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
    }

    boolean verify(String json, String signature) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(json.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
