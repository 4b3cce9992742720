/*
 * Connects the purchase code to the Google Play store. It names GoogleStoreV3 as the store, builds
 * a PurchaseDatabase, and at application start publishes the stored purchases as an app receipt.
 */
package kr.co.sysavan.ssiap;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import kr.co.sysavan.ssiap.db.PurchaseDatabase;
import kr.co.sysavan.ssiap.db.StoreDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreImpl_Main extends Activity implements StoreBridge {
	static final String STORE_KEY = "googleplay_iab_v3";

	@Override
	public PurchaseManager.Store getPublishingStore() {
		return PurchaseManager.Store.GoogleStoreV3;
	}

	@Override
	public Class< ? > getStoreActivityClass( Context context ) {
		// A class found by StoreActivityFinder takes precedence; GoogleStoreV3 is the fallback.
		Class clazz = StoreActivityFinder.findActivityClass( context );
		return ( clazz != null ) ? clazz : GoogleStoreV3.class;
	}

	@Override
	public StoreDatabase createDB( Context context ) {
		return new PurchaseDatabase( context.getApplicationContext() );
	}

	/**
	 * Reads the purchase history from a new PurchaseDatabase and gives PurchaseManager a JSON
	 * array under STORE_KEY, with one object per purchase holding its signature and purchase data.
	 * Entries that fail to serialise are logged and skipped.
	 */
	static void pushPurchaseHistory( Context context ) {
		JSONArray appReceipt = new JSONArray();
		PurchaseDatabase db = new PurchaseDatabase( context.getApplicationContext() );
		java.util.Collection<PurchaseManager.PurchaseHistoryItem> purchasedItems = db.getPurchasedHistoryList();

		for ( PurchaseManager.PurchaseHistoryItem item : purchasedItems ) {
			JSONObject json = new JSONObject();

			try {
				json.put( "INAPP_DATA_SIGNATURE", item.signature_data );
				json.put( "INAPP_PURCHASE_DATA", item.market_payload_data );
				appReceipt.put( json );
			} catch ( Exception e ) {
				Log.e( "PurchaseManager", "", e );
			}
		}

		PurchaseManager.inst().setAppReceipt( STORE_KEY, appReceipt );
	}

	@Override
	public void onInitializeFromApplciationStart( Context context ) {
		pushPurchaseHistory( context );
	}
}
