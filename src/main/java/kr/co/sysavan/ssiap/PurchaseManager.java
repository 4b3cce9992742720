/*
 * Coordinates in-app purchases for an Android app through a single shared PurchaseManager. A store
 * bridge is loaded by reflection, and a StoreController activity carries out the work. Purchase,
 * restore and consume calls are queued as typed requests in pendingRequests. They are started one
 * at a time on the main thread and finished in onStoreResult, which runs the caller's callback,
 * sends local broadcasts and shows a result dialog. Owned items are rebuilt from the database,
 * from UIDs restored from a server and from forcibly added items. The result is the set of
 * purchased store item ids and item UIDs used by the ownership queries. Any public entry point
 * that finds a request in progress, or runs off the main thread, re-posts itself every 200 ms
 * until it can start.
 */
package kr.co.sysavan.ssiap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kr.co.sysavan.ssiap.db.PurchaseDatabase;
import kr.co.sysavan.ssiap.db.StoreDatabase;
import kr.co.sysavan.sspatcher.AppProperties;
import kr.co.sysavan.sspatcher.DebugLog;
import kr.co.sysavan.sspatcher.WebLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseManager {
	/**
	 * Publishing stores this library can be built for; initialize compares the value passed in
	 * against the one reported by the loaded bridge and throws if they differ.
	 */
	public enum Store {
		SKTStore,
		SamsungStore,
		AmazonStore,
		GoogleStoreV3,
		NStore,
		Xiaomi,
		Alipay
	}

	static final String LOG_TAG = "PurchaseManager";
	
	/**
	 * Process-wide singleton created on the first initialize call; inst() returns null until then.
	 */
	private static PurchaseManager instance = null;
	/**
	 * Static cache of the reflectively created bridge, so the class lookup in loadStoreImpl
	 * happens once per process.
	 */
	private static StoreBridge storeImpl = null;
	private Application application = null;
	/**
	 * Weak so the manager does not keep a finished activity alive; startNextRequest uses it to
	 * launch the store activity, so setCurrentActivity must be called with a live activity before
	 * any request starts.
	 */
	private WeakReference<Activity> currentActivityRef = new WeakReference<Activity>(null);
	
	public static interface StoreProcessCallback {
		public boolean OnCompleteStoreProcess(StoreResult result);
	}
	
	public static interface StoreItemInfoCallback {
		public void OnCompleteQueryStoreItemInfo(boolean success, Map<String, StoreItemInfo> storeItemMap);
	}
	
	public static interface ConsumeCallback {
		public boolean OnCompleteConsumeItem(boolean allConsumed, Collection<UnconsumedPurchase> resultList, Collection<UnconsumedPurchase> consumedItems);
	}
	
	/**
	 * Outcome reported to onStoreResult. SUCCESS_BUT_NO_PURCHASED_ITEM still counts as a completed
	 * restore for the history flag, but it shows the restore-failure message.
	 */
	public static enum StoreResult {
		SUCCESS,
		SUCCESS_BUT_NO_PURCHASED_ITEM,
		ERROR_SYSTEM_ERROR,
		ERROR_MAINTENANCE,	//점검
		ERROR_TIMEOUT,
		ERROR_PURCHASE_CANCEL,
		ERROR_ETC,
		ERROR_PURCHASED_ALREADY
	}
	public static enum ItemType {
		SINGLE_PERMANENCY_ITEM,
		COUNTABLE_ITEM
	}
	protected static enum RequestType {
		None,
		Purchase,
		RestoreAllFromMarket,
		Consume
	}
	/**
	 * Item definition the app registers; store_item_id is the key used by the store, item_uid is
	 * the app-side identifier matched against restored UIDs.
	 */
	public static class StoreItem {
		public final String store_item_id;
		public final String item_uid;
		public final String item_name;
		public final String item_price;
		public final ItemType item_type;
		/**
		 * UIDs that this item also grants; rebuildPurchasedUids adds them when this item is owned,
		 * and isPurchasedItemByStoreItemID treats the item as owned when every one of them is
		 * owned.
		 */
		public ArrayList<String> package_item_uids = new ArrayList<String>();
		public String item_name_from_store = "";
		/**
		 * These two fields start empty and are filled from the store's product info, either by
		 * queryStoreItemProductInfo or by cached info at single-item registration.
		 */
		public String item_price_from_store = "";	
			
		public StoreItem(String store_item_id, String item_uid, String item_name, String item_price, ItemType item_type){
			this.store_item_id = store_item_id;
			this.item_uid = item_uid;
			this.item_name = item_name;
			this.item_price = item_price;
			this.item_type = item_type;
		}
	}
	
	/**
	 * Copy of a registered item for the purchase in progress, plus fields the store flow can fill
	 * in; formatMessage reads its name and price for placeholders.
	 */
	public static class ProcessingStoreItem extends StoreItem {

		
		public String transaction_id = null;
		public String developer_payload = null;
		public ProcessingStoreItem(StoreItem si) {
			super(si.store_item_id, si.item_uid, si.item_name, si.item_price, si.item_type);
			
		}
				
	}
	
	/**
	 * Product details returned by a store query. The micros amount is text and is divided by
	 * 1,000,000 when broadcast.
	 */
	public static class StoreItemInfo {
		public final String itemName;
		public final String itemPrice;
		public final String itemPriceAmountMicros;
		public final String itemPriceCurrencyCode;
		public StoreItemInfo(String itemName, String itemPrice, String itemPriceAmountMicros, String itemPriceCurrencyCode) {
			super();
			this.itemName = itemName;
			this.itemPrice = itemPrice;
			this.itemPriceAmountMicros = itemPriceAmountMicros;
			this.itemPriceCurrencyCode = itemPriceCurrencyCode;
		}
		
	}
	
	/**
	 * Ownership record; refreshPurchasedItems keeps it only while expired_date is after the
	 * current time, and forced or server-restored items use PurchaseDatabase.MAX_DATE.
	 */
	public static class OwnedItem {
		public String store_item_id;
		public int item_quantity;
		public Date expired_date;
		
		public OwnedItem(String store_item_id, int item_quantity, Date expired_date) {
			super();
			this.store_item_id = store_item_id;
			this.item_quantity = item_quantity;
			this.expired_date = expired_date;
		}
		
		
	}
	protected static final String PREF_NAME = "ssiap";
	/**
	 * SharedPreferences key for the boolean set after a successful market restore; while it is
	 * false, purchaseItem may queue a restore before the purchase.
	 */
	protected static final String PREF_RESTORE_HISTORY = "restoreHistory"; // 마켓으로부터 구매 복원한 이력
	protected static final String PREF_RESTORE_FROM_SS_SERVER_HISTORY = "restoreFromSSServerHistory";
	protected static final String PREF_PURCHASED_LIST = "purchasedList"; //구매한 목록
	/**
	 * SharedPreferences key holding a JSON array of objects with "appid" and "stored_uid", read by
	 * loadStoredRestoreItems.
	 */
	protected static final String PREF_RESTORE_ITEMS_FROM_SS_SERVER = "restoreItemsFromSSServer";

	/**
	 * Tokens in message templates that formatMessage swaps for the processing item's name and
	 * price, or for empty text when no item is processing.
	 */
	protected static final String PLACEHOLDER_ITEM_NAME = "{itemname}";
	protected static final String PLACEHOLDER_ITEM_PRICE = "{itemprice}";
		
	/**
	 * Registered items by store_item_id. registeredUidMap holds the same items keyed by item_uid
	 * in upper case (Locale.US), so restored UIDs match regardless of case.
	 */
	private HashMap<String, StoreItem> registeredStoreItems = new HashMap<String, StoreItem>();
	private HashMap<String, StoreItem> registeredUidMap = new HashMap<String, StoreItem>();	
	private ProcessingStoreItem processingItem = null;
	/**
	 * Consume request state: consumingItems is the requested list and consumedItems starts empty
	 * for the store flow to fill; both go to the consume callback.
	 */
	Collection<UnconsumedPurchase> consumingItems = null;
	Collection<UnconsumedPurchase> consumedItems = null;
	private JSONObject purchaseExtraData = null;	
	private JSONObject processingExtraOutputData = null;
	private StoreController storeActivity = null;	
	/**
	 * Effective owned items after merging and expiry filtering; this is the map that
	 * getPurchasedStoreItemIds and the ownership checks read.
	 */
	private HashMap<String, OwnedItem> purchasedStoreItems = new HashMap<String, OwnedItem>();
	/**
	 * Items granted by addPurchasedItemForcibly*; they override real entries with the same id but
	 * are left out of realPurchasedItems and the purchased_item_ids property.
	 */
	private HashMap<String, OwnedItem> forciblyPurchasedItems = new HashMap<String, OwnedItem>();
	/**
	 * Owned items from restored server UIDs and the database, before forced items are merged and
	 * before the expiry filter.
	 */
	private HashMap<String, OwnedItem> realPurchasedItems = new HashMap<String, OwnedItem>();
	/**
	 * Derived from purchasedStoreItems by rebuildPurchasedUids; it must be rebuilt whenever either
	 * the owned set or the registered items change.
	 */
	private HashSet<String> purchasedItemUids = new HashSet<String>();
	private Handler handler = null;
	/**
	 * None means idle; every public request method waits while this is anything else. It is set by
	 * startNextRequest and reset only by resetRequestState.
	 */
	private RequestType requestType = RequestType.None;
	private Object requestData = null;
	/**
	 * Guards dispatchRequest so one request is handed to the store activity at most once, even if
	 * dispatch is triggered more than once.
	 */
	private boolean isRequestDispatched = false;
	private Store publishingStore = null;
	private StoreDatabase database = null;
	private StoreProcessCallback storeProcessCallback = null;
	private ConsumeCallback consumeCallback = null;
	/**
	 * FIFO of requests run one after another; a restore queued ahead of a purchase is followed by
	 * the purchase only if the restore succeeds, and any other ending clears the queue.
	 */
	private ArrayList<Pair<RequestType, Object>> pendingRequests = new ArrayList<Pair<RequestType,Object>>();
	/**
	 * Entries restored from the server, compared with StoredUidEntry.equals; the mapping fields
	 * are filled lazily in refreshPurchasedItems.
	 */
	private HashSet<StoredUidEntry> restoreUidEntries = new HashSet<StoredUidEntry>(); 

	
	/**
	 * Concurrent because the wrapped query callback may write it from whatever thread the store
	 * reports on, while broadcasts and registration read it.
	 */
	private Map<String, StoreItemInfo> storeItemInfoCache = new ConcurrentHashMap<String, PurchaseManager.StoreItemInfo>();
	
	public static interface InvalidateListener {
		public void onInvalidatePurchasedItemList();
	}
	
	private InvalidateListener invalidateListener = null;
	
	private String appReceiptType = null;
	private Object appReceiptData = null;
	
	/**
	 * Shared runnable passed to the result dialog so that dismissing it, by button or by cancel,
	 * closes the store activity.
	 */
	final Runnable closeStoreActivityRunnable = new Runnable() {
		@Override
		public void run() {
			closeStoreActivity();
		}
	};
		
	/**
	 * A UID restored from the server for a given app; mappingUID and mappingStoreItemID stay null
	 * until a matching registered item is found.
	 */
	public static class StoredUidEntry  {
		public String appid;
		public String storedUID;
		public String mappingUID;
		public String mappingStoreItemID;
		

		@Override
		public boolean equals(Object o) {
			// Identity match first; otherwise two entries are equal when both appid and storedUID
			// match ignoring case, so "abc" and "ABC" for the same app count as one entry.
			boolean result = super.equals(o);
			if(!result && o!=null && o instanceof StoredUidEntry) {
				StoredUidEntry obj = (StoredUidEntry)o;
				result = appid.equalsIgnoreCase(obj.appid) && storedUID.equalsIgnoreCase(obj.storedUID);
			}
			return result;
		}

		@Override
		public int hashCode() {
			return storedUID.hashCode();
		}
	}
	
	public static class PurchaseHistoryItem {
		public PurchaseHistoryItem(String transaction_id, String store_item_id, String payload_data, String market_payload_data, String signature) {
			super();
			this.transaction_id = transaction_id;
			this.store_item_id = store_item_id;
			this.payload_data = payload_data;
			this.market_payload_data = market_payload_data;
			this.signature_data = signature;
		}
		public String transaction_id;
		public String store_item_id;
		public String payload_data;
		public String market_payload_data;
		public String signature_data;
		
	}
	
	/**
	 * Purchase record the store has not yet consumed; the copy constructor takes every field of a
	 * history item.
	 */
	public static class UnconsumedPurchase extends PurchaseHistoryItem {
		public UnconsumedPurchase(String transaction_id, String store_item_id, String payload_data, String market_payload_data, String signature) {
			super(transaction_id, store_item_id, payload_data, market_payload_data, signature);
		}
		public UnconsumedPurchase(PurchaseHistoryItem copy) {
			super(copy.transaction_id, copy.store_item_id, copy.payload_data, copy.market_payload_data, copy.signature_data);
		}
	}
	
	
	public StoreDatabase getDatabase() {
		return database;
	}
	/**
	 * Called with the live controller so dispatchRequest, progress and dialogs can reach it;
	 * resetRequestState sets it back to null.
	 */
	protected void setStoreActivity(StoreController storeActivity) {
		this.storeActivity = storeActivity;
	}
	
	protected void hideProgressBar2() {
		if (storeActivity != null) {
			storeActivity.hideProgressBar();
		}
	}
	
	protected void showProgress(String message) {
		message = formatMessage(message);
		if(storeActivity != null) {
			storeActivity.showProgressBar(message);
		}
	}
	
	/**
	 * Finishes the current request: it decides whether to chain to the next queued request and
	 * clears the queue otherwise. It then runs the matching callback, sends purchase broadcasts
	 * and shows a result message. A callback that returns false suppresses the message and the
	 * activity close that follows it. requestType is not reset here.
	 */
	protected void onStoreResult(StoreResult result, String message) {
		boolean showResultMessage = true;
		DebugLog.d(LOG_TAG, "onStoreResult(): " + result);
		switch (requestType) {
			// Example: first purchase with no restore history gives the queue
			// [RestoreAllFromMarket, Purchase]; when the restore succeeds, the flag is saved and
			// the Purchase starts here without closing or calling back, keeping
			// storeProcessCallback for the purchase.
			case RestoreAllFromMarket:
				if( result == StoreResult.SUCCESS || result == StoreResult.SUCCESS_BUT_NO_PURCHASED_ITEM ) {
					markRestoreFromMarketHistoryFlag(true);
					// 대기 중인 요청이 있으면 이어서 진행
					if( pendingRequests.size() > 0 ) {
						startNextRequest();
						return;
					}
				}
				hideProgressBar2();
				break;
			case Purchase:
			case Consume:
				hideProgressBar2();
				break;
			// With no active request the result has nowhere to go, so it is ignored without
			// touching the queue or callbacks.
			case None:
				return;
			default:
				throw new IllegalStateException("not implemented for request type" + requestType);
		}
		// A restore that failed, or any purchase or consume result, ends the whole chain, so a
		// purchase queued behind a failed restore is dropped.
		pendingRequests.clear();
		
		if( requestType == RequestType.Consume ) {
			if( consumeCallback != null ) {
				// The callback gets SUCCESS as true, then consumedItems as the result list, then
				// the list originally requested; it is cleared afterwards so it fires once.
				showResultMessage = consumeCallback.OnCompleteConsumeItem(result == StoreResult.SUCCESS, consumedItems, consumingItems);
				consumeCallback = null;
			}
		}else {
			if( storeProcessCallback != null ) {
				showResultMessage = storeProcessCallback.OnCompleteStoreProcess(result);
				storeProcessCallback = null;
			}
			// Broadcasts only go out when processingItem is set, which purchaseItem always does
			// before queuing a Purchase.
			if( requestType == RequestType.Purchase ) {
				if( result == StoreResult.SUCCESS ) {
					broadcastEventLocal(ACTION_PURCHASE_SUCCESS, processingItem.store_item_id);
				}else if( result == StoreResult.ERROR_PURCHASE_CANCEL ) {
					broadcastEventLocal(ACTION_PURCHASE_CANCELED, processingItem.store_item_id);
				}
			}
		}
		
		if( showResultMessage ) {
			if( result == StoreResult.SUCCESS ) {
				if( requestType == RequestType.Purchase ) {
					if( message == null ) {
						message = Messages.MSG_complete_purchase;
					}
				}else if( requestType == RequestType.RestoreAllFromMarket ) {
					if( message == null ) {
						message = Messages.MSG_succ_restore;
					}
				}else if( requestType != RequestType.Consume ) {
					throw new IllegalStateException("No implemented! bug");
				}
			}else {
				String defaultMessage;
				switch (result) {
					case ERROR_PURCHASE_CANCEL:
						defaultMessage = Messages.MSG_canceled_purchase;
						break;
					case SUCCESS_BUT_NO_PURCHASED_ITEM:
						defaultMessage = Messages.MSG_fail_restore;
						break;
					case ERROR_TIMEOUT:
						defaultMessage = Messages.MSG_fail_network;
						break;
					case ERROR_MAINTENANCE:
						defaultMessage = Messages.MSG_fail_maintenance;
						break;
					case ERROR_PURCHASED_ALREADY:
						// The store says the item is already owned, so local ownership is reloaded
						// before telling the user.
						refreshPurchasedItems();
						defaultMessage = Messages.MSG_already_purchased;
						break;
					default:
						defaultMessage = Messages.MSG_fail_etc;
						break;
				}
				if( message == null ) {
					message = defaultMessage;
				}
			}
			
			// Any non-empty message is shown with a confirm dialog that closes the activity when
			// dismissed; otherwise the activity closes straight away.
			if( message != null && message.length() > 0 ) {
				showConfirmAlertDlg(message, closeStoreActivityRunnable);
			}else {
				closeStoreActivity();
			}
		}
	}
	
	/**
	 * message must be non-null. Example: "Buy {itemname} for {itemprice}?" with a processing item
	 * named "Gems" priced "1.99" gives "Buy Gems for 1.99?".
	 */
	protected String formatMessage(String message) {
		String result = new String(message);
		String item_name = "";
		String item_price = "";
		if( processingItem != null ) {
			item_name = processingItem.item_name;
			item_price = processingItem.item_price;
		}
		return result.replace(PLACEHOLDER_ITEM_NAME, item_name).replace(PLACEHOLDER_ITEM_PRICE, item_price);
	}	
	
	/**
	 * Runs once from initialize; the handler targets the main looper so every posted retry and
	 * dispatch runs on the UI thread, and the database comes from the store bridge.
	 */
	private PurchaseManager(Application application, Store publishingStore) {
		this.application = application;
		this.publishingStore = publishingStore;		
		handler = new Handler(Looper.getMainLooper());
		database = loadStoreImpl().createDB(this.application);
		// At this point no items are registered and no server UIDs are loaded yet, so only
		// database and forced items are counted.
		refreshPurchasedItems();
	}
	
	/**
	 * Fills each message from string resources only where it is still null, so an app can set its
	 * own text in Messages before initialize.
	 */
	private static void loadMessages(final Application application) {
		if( Messages.MSG_check_bought_history == null ) {
			Messages.MSG_check_bought_history = application.getString(R.string.ssiap_check_bought_history);
		}
		
		if( Messages.MSG_processing_purchase == null ) {
			Messages.MSG_processing_purchase = application.getString(R.string.ssiap_processing_purchase);
		}
		if( Messages.MSG_complete_purchase == null ) {
			Messages.MSG_complete_purchase = application.getString(R.string.ssiap_complete_purchase);
		}
		
		if( Messages.MSG_canceled_purchase == null ) {
			Messages.MSG_canceled_purchase = application.getString(R.string.ssiap_canceled_purchase);
		}
		
		if( Messages.MSG_already_purchased == null ) {
			Messages.MSG_already_purchased = application.getString(R.string.ssiap_already_purchased);
		}
		
		if( Messages.MSG_succ_restore == null ) {
			Messages.MSG_succ_restore = application.getString(R.string.ssiap_succ_restore);
		}
		
		if( Messages.MSG_fail_restore == null ) {
			Messages.MSG_fail_restore = application.getString(R.string.ssiap_fail_restore);
		}
		if( Messages.MSG_fail_network == null ) {
			Messages.MSG_fail_network = application.getString(R.string.ssiap_fail_network);
		}
		
		if( Messages.MSG_fail_maintenance == null ) {			
			Messages.MSG_fail_maintenance = application.getString(R.string.ssiap_fail_maintenance);
		}
		
		if( Messages.MSG_fail_etc == null ) {
			Messages.MSG_fail_etc = application.getString(R.string.ssiap_fail_etc);
		}
		
		if( Messages.MSG_confirm_purchase == null ) {
			Messages.MSG_confirm_purchase = application.getString(R.string.ssiap_confirm_purchase);
		}
		
		if( Messages.MSG_processing_consume == null ) {
			Messages.MSG_processing_consume = application.getString(R.string.ssiap_processing_consume);
		}
	}
	/**
	 * Sends a local broadcast only for a non-empty id, adding name, display price and, when both
	 * micros and currency are present, the numeric price from cached store info.
	 */
	private void broadcastEventLocal(final String act, String storeItemId) {
		DebugLog.i(LOG_TAG, "broadcastEventLocal act:"+act+" "+storeItemId);
		if((TextUtils.isEmpty(storeItemId) == false)) {
			try {
				Intent i = new Intent(act);
				i.putExtra("store_item_id", storeItemId);
				
				StoreItemInfo itemInfo = getStoreItemInfoFromStore(storeItemId);
				if(itemInfo != null) {
					i.putExtra("item_name", itemInfo.itemName);
					i.putExtra("display_price", itemInfo.itemPrice);
					
					if(!TextUtils.isEmpty(itemInfo.itemPriceAmountMicros) && !TextUtils.isEmpty(itemInfo.itemPriceCurrencyCode)) {
						// Example: micros "1990000" gives 1990000 / 1000000.0 = 1.99. Non-numeric
						// text throws, and the catch below then skips the whole broadcast.
						i.putExtra("price_value", Long.valueOf(itemInfo.itemPriceAmountMicros)/1000000.0);
						i.putExtra("currency_code", itemInfo.itemPriceCurrencyCode);
					}
				}
				LocalBroadcastManager.getInstance(this.application).sendBroadcast(i);
			} catch (Throwable e) {
				Log.e(LOG_TAG, "", e);
			}
		}
		
	}
		
	/**
	 * Closes the database and clears the activity reference, but leaves instance set, so inst()
	 * still returns the released manager.
	 */
	public static void deinitialize() {
		if (instance != null) {
			instance.release();
		}
	}
	
	/**
	 * Returns the "etcdata" object from a JSON payload, or null when the payload is null, not a
	 * JSON object, or has no such key.
	 */
	public static JSONObject getEtcDataFromDeveloperPayload(String payload) {
		JSONObject result = null;
		if (payload != null) {
			try {
				result = new JSONObject(payload).getJSONObject("etcdata");
			} catch (Exception e) {
				DebugLog.e(LOG_TAG, "getEtcData - parsing error", e);
			}
		}
		return result;
	}
	/**
	 * Safe to call more than once: only the first call builds the singleton and loads messages and
	 * stored UIDs, but every call re-runs the bridge's start hook and the store check.
	 */
	public static void initialize(Application application, Store publishingStore) {
		if (instance == null) {			
			instance = new PurchaseManager(application, publishingStore);
			loadMessages(application);
			instance.loadStoredRestoreItems();
		}
		
		StoreBridge impl = instance.loadStoreImpl();	
		impl.onInitializeFromApplciationStart(application);		
		// The bridge is built into the app, so a mismatch means the library does not match the
		// requested store; this fails fast instead of running a purchase in the wrong store.
		if(impl.getPublishingStore() != publishingStore) {			
			throw new IllegalStateException(String.format("Invalid library! ssiap::initialize %s != %s", publishingStore.name(), impl.getPublishingStore().name()));
		}
	}
	
	public static PurchaseManager inst() {
		return instance;
	}
	private void release() {
		currentActivityRef.clear();
		if (database != null) {
			database.close();
		}
	}
	
	/**
	 * Replaces restoreUidEntries from the JSON array in preferences, defaulting to an empty array.
	 * A parse error part-way keeps the entries read before it and logs the rest.
	 */
	@Deprecated
	private void loadStoredRestoreItems() {
		restoreUidEntries.clear();
		String content = instance.application.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(PREF_RESTORE_ITEMS_FROM_SS_SERVER, "[]");
		try {
			JSONArray ja = new JSONArray(content);
			for( int i=0;i<ja.length();++i ) {
				StoredUidEntry item = new StoredUidEntry();
				JSONObject jo = ja.getJSONObject(i);
				item.appid = jo.getString("appid");
				item.storedUID = jo.getString("stored_uid");
				restoreUidEntries.add(item);
			}
		} catch (JSONException e) {
			Log.e(LOG_TAG, "", e);
		}
	}
	private void queueRestoreFromMarket() {
		pendingRequests.add(new Pair<RequestType, Object>(RequestType.RestoreAllFromMarket, null));
	}
	/**
	 * True only when called on the main looper's thread; the request methods use this to bounce
	 * calls onto the UI thread.
	 */
	private static boolean isMainThread() {
		return Looper.getMainLooper().equals(Looper.myLooper());
	}
	
	/**
	 * Creates the bridge by reflection from one fixed class name through its public no-argument
	 * constructor and caches it; a missing class or a failed construction throws
	 * IllegalStateException.
	 */
	private StoreBridge loadStoreImpl() {
		if (storeImpl != null) {
			return storeImpl;
		}
		String implClazz = null;
		
		Class<?> clazz = null;
		try {
			clazz = Class.forName("kr.co.sysavan.ssiap.StoreImpl_Main");
			if(clazz != null) {
				implClazz = clazz.getName();
			}
		} catch (ClassNotFoundException e) {			
		}
			
		if (implClazz == null) {
			throw new IllegalStateException("Import sub ssiap_??? library");
		}
		
		try {
			storeImpl = (StoreBridge)Class.forName(implClazz).getConstructor().newInstance();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}		 
		
		return storeImpl;
	}
	
	/**
	 * Puts etcData under "etcdata" in the JSON payload and returns the new text; a null or
	 * unparsable payload comes back unchanged.
	 */
	public static String setEtcDataToDeveloperPayload(String payload, JSONObject etcData) {
		if (payload != null) {
			try {
				JSONObject jo = new JSONObject(payload);				
				jo.put("etcdata", etcData);
				payload = jo.toString();				
			} catch (Exception e) {
				DebugLog.e(LOG_TAG, "setEtcDataToDeveloperPayload - parsing error", e);
			}
		}
		return payload;
	}
	
	public static class Config {
		@Deprecated
		public static final String GoogleVendorPublicKey_SmartBooks = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsd9HHoT3tFNFzWP4wFHeWNIm3pUPO8BtpxE94uNm82cUedF272rlQ16T7J5QvMBOjyhX8u0JTi+aohlJV9znikwPoY79EWqiPT9eGKHiKAuJWTGX2NbYrJjptYRJ5IEJTPV76nHbu+qwuxKbqT2hQwEUfC03iAyQXkTC/CetTjYU2EE3v/9L/FJfnUboNm+ILISrGxopUqM08LyiPwigPFSyU9oiJS6XG/tRodOEE9psI5J7mBXXNpiGUDzTrlKVLq1Z269Wc+u/XSrKIur8G3evP49Pn5FyruS1sxyEUlMPt1xuqVgHfnoHnrkFl5LPnSp232hUqOCugp6vZ+yoOwIDAQAB";
		@Deprecated
		public static final String GoogleVendorPublicKey_Sysavan = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhojf3kL5Vw4QXbzXHiCAoXKXm183yMouzXM5+xT9TKQBNynRQSoc07rFm4cGkucmfkxEhx8MjzlzqeDurjiYMDXzlN5umh6uIW4CU0AXYPf5bwOUzeO2bPBqWTj64piuDV/O1MqirT7ae9ezAhxlO1lGAPlV06wvYc2il76DbPD99hzulvpJYGMFziX3zI4wxUtbEe9GrBw872395Tvbl51q7xb1zDnMFHO3PFOf2FxUGyv75JyYOZ4r369dafhILzo7GvZQvz/pqlFickpOr9RsOEqoNjOH5EdyF4dXLoZZ4yM2llGTqYVpMiyPE0bcPEy50+FHW5z4ZufcVsjgjQIDAQAB";
		@Deprecated
		public static final String GoogleVendorPublicKey_SysavanAdult = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhe2JYF3KGFkjtCovoAuxLRx26fxV61i88EPKDRIPwnTO6BzpJNLxMJir/cDq1Sk4fzLdLvA8ImkAqPrmFlfA7MQ+nCP2LuqUI/MGfoPKrKw56MfOwhZfH26+GbpnHh92ZvivcdnzYcmz5RWz9ErDoi2EYUBx/jd00fDhqpPsFPxTAaBV9NmIEWRruy7fgCJAvqnQFiAzrXuEQ/2AvhTPhm+62VwKWUA3z776pen7a6dYvN0oaY7j2VT/le8tZAXnLaylsVUGca2eWoyr8/zPxOE+MFG76RcHKneqGeS4fAwrCqrGhopvUdJxGW3twu4X7jFoaf1BSwo8UIk2z9xKewIDAQAB";
		
		/**
		 * 처음 구매시 마켓으로부터 기존에 구매했던 목록을 복원할 것인가 여부입니다.
		 * TryRestoreWhenFirstPurchase = false;
		 * 위와 같이 하시면,최초 구매시에 마켓으로 부터 복원하지 않습니다.
		 * */
		public static boolean TryRestoreWhenFirstPurchase = true; 
		
		/**T스토어 테스트 모드 사용 여부*/
		public static boolean TstoreTestMode = false;
		/**삼성 테스트 모드 사용 여부*/
		public static boolean SamsungTestMode = false;
		/**삼성 구매 검증 사용 여부*/
		public static boolean SamsungUsePurchaseVerify = false;
		/**N스토어 테스트 모드 사용 여부 */
		public static boolean NStoreTestMode = false;
		
		@Deprecated
		public static boolean TestAlwasySuccessMode = false;
		
		/**구글 라이센스키(base64값)*/
		public static String GoogleVendorPublicKey = null;
		
		/**[옵션] 구매하기 전에 확인창을 한 번 더 보여줄 것인가 여부*/
		public static boolean ConfirmBeforePurchase = true;
		
		/**[옵션] 구매 여부에 따라 paid_user 앱 속성을 자동 설정 */
		public static boolean AutoSetAppProperty_Paid = true;

		public static String SKTAppID = null;
		public static String SamsungGroupID = null;
		public static String NStoreID = null;
		public static String SSAPI_PURCHASE_KEY = "nstore_purchase_list";
		
		//[옵션] 중국 샤오미용
		public static String Xiaomi_AppId = null; 
		public static String Xiaomi_AppKey = null;
		
	}
	public static class Messages {
		public static String MSG_check_bought_history = null;
		public static String MSG_processing_purchase = null;		
		public static String MSG_complete_purchase = null;		
		public static String MSG_canceled_purchase = null;		
		public static String MSG_already_purchased = null;		
		public static String MSG_succ_restore = null;		
		public static String MSG_fail_restore = null;		
		public static String MSG_fail_network = null;		
		public static String MSG_fail_maintenance = null;		
		public static String MSG_fail_etc = null;
		public static String MSG_confirm_purchase = null;
		public static String MSG_processing_consume = null;

	}
	
	public static final String ACTION_PURCHASE_CANCELED = "kr.co.sysavan.ssiap.intent.PURCHASE_CANCELED";
	public static final String ACTION_PURCHASE_INITIATED_CHECKOUT = "kr.co.sysavan.ssiap.intent.INITIATED_CHECKOUT";
	public static final String ACTION_PURCHASE_SUCCESS = "kr.co.sysavan.ssiap.intent.PURCHASE_SUCCESS";
	
	/**
	 * Grants a permanent item without a store transaction; it stays owned until this process ends,
	 * since the map is not persisted, and it does not mark the user as paid.
	 */
	public void addPurchasedItemForciblyByStoreItemId(String store_item_id) {
		OwnedItem item = new OwnedItem(store_item_id, 1, PurchaseDatabase.MAX_DATE);
		this.forciblyPurchasedItems.put(item.store_item_id, item);
		this.refreshPurchasedItems();
	}
	
	public void addPurchasedItemForciblyByStoreItemId(Collection<String> store_item_ids) {
		for(String store_item_id:store_item_ids) {

			OwnedItem item = new OwnedItem(store_item_id, 1, PurchaseDatabase.MAX_DATE);
			this.forciblyPurchasedItems.put(item.store_item_id, item);
		}
		this.refreshPurchasedItems();
	}
	
	/**
	 * Rebuilds ownership in order: server-restored UIDs, then database rows, then forced items.
	 * Each later source overrides an earlier one with the same store_item_id. Entries expired at
	 * this moment are dropped, then the UIDs, the listener and the app properties are refreshed.
	 */
	protected void refreshPurchasedItems() {
		purchasedStoreItems.clear();
		realPurchasedItems.clear();
		
		Date currDate = new Date();   
		Collection<OwnedItem> items = database.getPurchasedItemList();
		// Restored UIDs count only if their item is registered when this runs, so a refresh after
		// registration is needed for them to appear.
		for(StoredUidEntry entry:restoreUidEntries) {
			String maybeUid = entry.storedUID.toUpperCase(Locale.US);
			StoreItem storeItem = registeredUidMap.get(maybeUid);
			
			if (storeItem  == null) {
				Log.e(LOG_TAG, "storedUID : "+maybeUid+" is not registered.");
			}else {
				// The mapping is cached on the first match and reused later, even if registrations
				// change afterwards.
				if(entry.mappingUID == null) {
					entry.mappingUID = storeItem.item_uid;
					entry.mappingStoreItemID = storeItem.store_item_id;
				}
				
				// 서버로 부터 획득
				if(storeItem.item_type == ItemType.SINGLE_PERMANENCY_ITEM) {					
					OwnedItem ownedItem = new OwnedItem(entry.mappingStoreItemID, 1, PurchaseDatabase.MAX_DATE);
					realPurchasedItems.put(ownedItem.store_item_id, ownedItem);
				
				}				
			
			}
		}		
		for (OwnedItem item:items) {	
			realPurchasedItems.put(item.store_item_id, item);
		}
		
		HashMap<String, OwnedItem> purchasedItems = new HashMap<String, OwnedItem>();
		purchasedItems.putAll(realPurchasedItems);
		// Forced items are merged last, so a forced entry with MAX_DATE replaces an expired
		// database entry for the same id.
		purchasedItems.putAll(forciblyPurchasedItems);
		
		for (OwnedItem item:purchasedItems.values()) {		
			if(item.expired_date.after(currDate)){
				purchasedStoreItems.put(item.store_item_id, item);
			}
		}		
		rebuildPurchasedUids();
		if(invalidateListener != null ) {
			invalidateListener.onInvalidatePurchasedItemList();
		}
		// The listener has already been told of the change before the app properties are written.
		updatePurchasedAppProperty();	
	}
	

	
	public void clearRegisteredStoreItems() {
		registeredStoreItems.clear();
		registeredUidMap.clear();
		rebuildPurchasedUids();
	}	
	
	/**
	 * Posted to the main handler so it can be called from any thread; it does nothing if no
	 * controller is attached by the time it runs.
	 */
	public void closeStoreActivity() {
		handler.post(new Runnable() {			
			@Override
			public void run() {
				if( storeActivity != null) {
					storeActivity.close();
				}
			}
		});
	}
	
	/**
	 * Queues a consume of the given purchases. items must be non-null because its size is logged
	 * and it is copied. The callback replaces any earlier consume callback.
	 */
	public void consumeItems(final Collection<UnconsumedPurchase> items, final ConsumeCallback callback) {
		// Instead of failing, a busy or off-thread call retries itself every 200 ms until the
		// current request ends and it runs on the main thread.
		if (isRequestInProgress() || !isMainThread()) {
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					consumeItems(items, callback);
				}
			}, 200);
			return;
		}
		DebugLog.i(LOG_TAG, "consumeItems cnt:"+items.size());
		consumeCallback = callback;
		consumingItems = new ArrayList<PurchaseManager.UnconsumedPurchase>(items);
		consumedItems = new ArrayList<PurchaseManager.UnconsumedPurchase>();
		
		pendingRequests.add(new Pair<PurchaseManager.RequestType, Object>(RequestType.Consume, null));
		startNextRequest();
		
	}
	
	/**
	 * Maps each owned store item id to its registered item_uid and package UIDs; owned ids with no
	 * registered item add nothing.
	 */
	protected void rebuildPurchasedUids() {
		purchasedItemUids.clear();
		for( String id:this.getPurchasedStoreItemIds() ) {
			StoreItem item = registeredStoreItems.get(id);
			if( item != null ) {
				if( item.item_uid != null ) {
					purchasedItemUids.add(item.item_uid);
				}
				purchasedItemUids.addAll(item.package_item_uids);
			}
		}
	}
	
	
	
	protected boolean isRequestInProgress() {
		return this.requestType != RequestType.None;
	}

	
	protected RequestType getRequestType() {
		return requestType;
	}
	@Override
	protected void finalize() throws Throwable {
		release();
		super.finalize();
	}
	
	
	
	/**
	 * Pops the head of the queue, which must not be empty, and makes it current. It then hands the
	 * request to an attached controller or starts the store activity from the current activity, so
	 * that reference must still be live.
	 */
	protected void startNextRequest() {
		Pair<RequestType, Object> pair = pendingRequests.get(0);
		pendingRequests.remove(0);
		
		StoreBridge si = loadStoreImpl();
		Intent intent = new Intent(currentActivityRef.get(), si.getStoreActivityClass(application));
		this.requestType = pair.first;
		this.requestData = pair.second;
		// Cleared so the new request can be dispatched even if the previous one was.
		this.isRequestDispatched = false;
		if( storeActivity != null ) {
			dispatchRequest();
		}else {
			currentActivityRef.get().startActivity(intent);					
			// Zero animations so the store screen opens without a visible transition.
			currentActivityRef.get().overridePendingTransition(0, 0);
		}
	}
	
	public Object getAppReceiptData() {
		return appReceiptData;
	}
	public String getAppReceiptType() {
		return appReceiptType;
	}
	
	public JSONObject getProcessingExtraOutputData() {
		return processingExtraOutputData;
	}
	public ProcessingStoreItem getProcessingStoreItem() {
		return processingItem;
	}
	
	public Store getPublishingStore() {
		return publishingStore;
	}
	
	@Deprecated
	public Collection<PurchaseHistoryItem> getPurchasedHistoryItemList() {
		return this.database.getPurchasedHistoryList();
	}
	
	/**
	 * Returns copies so callers cannot change internal ownership state through the result.
	 */
	public Set<String> getPurchasedItemUIDs() {
		return new HashSet<String>(this.purchasedItemUids);
	}
	
	public Set<String> getPurchasedStoreItemIds() {
		return new HashSet<String>(this.purchasedStoreItems.keySet());
	}
	
	public Set<OwnedItem> getPurchasedStoreItemInfos() {
		return new HashSet<PurchaseManager.OwnedItem>(this.purchasedStoreItems.values());
	}
	
	public Set<String> getRealPurchasedStoreItemIds() {
		return new HashSet<String>(this.realPurchasedItems.keySet());
	}
	
	public StoreItem getStoreItem(String store_item_id){
		StoreItem siteItem = registeredStoreItems.get(store_item_id);
		return siteItem;
	}

	/**
	 * Returns only what an earlier product query cached; null until queryStoreItemProductInfo has
	 * succeeded for this id.
	 */
	public StoreItemInfo getStoreItemInfoFromStore(String storeItemId) {
		return storeItemInfoCache.get(storeItemId);
	}
	
	public ArrayList<UnconsumedPurchase> getUnconsumedPurchaseItem(){
		return this.database.getUnconsumedPurchaseItem();
		
	}
	/**
	 * Sends the current request to the attached controller on the main thread; storeActivity must
	 * be set, since every case uses it.
	 */
	protected void dispatchRequest() {
		if( requestType == RequestType.None || isRequestDispatched ) {
			return ;
		}
		
		// Set before posting, so a second call arriving before the runnable runs returns early.
		isRequestDispatched = true;
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				switch (requestType) {
					case Purchase:
						hideProgressBar2();
						
						// Non-countable items already owned, directly or through their UIDs or
						// package, end with ERROR_PURCHASED_ALREADY instead of opening the store.
						if( processingItem.item_type != ItemType.COUNTABLE_ITEM ) {
							if( isPurchasedItemByStoreItemID(processingItem.store_item_id)) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										onStoreResult(StoreResult.ERROR_PURCHASED_ALREADY, null);
									}
								});
								
								return;
							}
						}
						
						// Asks the user first. Cancel and "no" log a pay_btn_cancel event and
						// close the activity without calling onStoreResult. "Yes" logs pay_btn_ok
						// and starts the purchase.
						if( Config.ConfirmBeforePurchase ) {
							String dlgMsg = formatMessage(Messages.MSG_confirm_purchase);
							AlertDialog.Builder diag = new AlertDialog.Builder(storeActivity.getOwnActivity())
									.setTitle(R.string.ssiap_popup_title_confirm)
									.setMessage(dlgMsg)
									.setOnCancelListener(new DialogInterface.OnCancelListener() {									
										@Override
										public void onCancel(DialogInterface dialog) {
											try{
												JSONObject json = new JSONObject();
												json.put("event", "pay_btn_cancel");
												json.put("uid", processingItem.item_uid);
												json.put("time", WebLogger.getStringTime());
												WebLogger.inst().addLog(json.toString());
											}catch(JSONException e){
												DebugLog.e(LOG_TAG, "", e);
											}
											
											closeStoreActivity();
										}
									}) 
									.setNegativeButton(R.string.ssiap_btn_no, 
											new DialogInterface.OnClickListener() {									
												@Override
												public void onClick(DialogInterface dialog, int which) {
													try{
														JSONObject json = new JSONObject();
														json.put("event", "pay_btn_cancel");
														json.put("uid", processingItem.item_uid);
														json.put("time", WebLogger.getStringTime());
														WebLogger.inst().addLog(json.toString());
													}catch(JSONException e){
														DebugLog.e(LOG_TAG, "", e);
													}
													closeStoreActivity();
												}
											})
									.setPositiveButton(R.string.ssiap_btn_yes, 
											new DialogInterface.OnClickListener() {									
												@Override
												public void onClick(DialogInterface dialog, int which) {
													try{
														JSONObject json = new JSONObject();
														json.put("event", "pay_btn_ok");
														json.put("uid", processingItem.item_uid);
														json.put("time", WebLogger.getStringTime());
														WebLogger.inst().addLog(json.toString());
													}catch(JSONException e){
														DebugLog.e(LOG_TAG, "", e);
													}
													storeActivity.purchase(processingItem, purchaseExtraData);
												}
											});
							
							diag.show();						
						}else {							
							storeActivity.purchase(processingItem, purchaseExtraData);
						}
						
						break;
					case Consume:
						storeActivity.consume(consumingItems);
						break;
					case RestoreAllFromMarket:						
						storeActivity.restoreAll();
						break;							
					case None:
						break;						
					default:
						break;
				}
			}
		});

	}

	public boolean hasRestoreAllHistory() {	
		return this.hasRestoreFromMarketHistory();
	}
	
	/**
	 * Reads the flag written by markRestoreFromMarketHistoryFlag; it defaults to false on a fresh
	 * install.
	 */
	public boolean hasRestoreFromMarketHistory() {
		return instance.application.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(PREF_RESTORE_HISTORY, false);
	}
	
	/**
	 * Returns the manager to idle and detaches the controller; calling it while requests are still
	 * queued throws.
	 */
	protected void resetRequestState() {
		if (pendingRequests.size() > 0) {
			throw new IllegalStateException("bug");
		}
		requestType = RequestType.None;
		hideProgressBar2();
		this.isRequestDispatched = false;
		this.storeActivity = null;
	}
	
	public boolean isPurchasedItemByItemUID(String item_uid) {
		return purchasedItemUids.contains(item_uid);
	}
	/**
	 * Owned when the id is in the owned map, when its item_uid is owned, or when every package UID
	 * is owned. Example: a package of 3 UIDs with 2 owned gives cnt 2 ≠ 3, so false.
	 */
	public boolean isPurchasedItemByStoreItemID(String store_item_id) {	
		boolean result = purchasedStoreItems.containsKey(store_item_id);
		if( !result ) {
			StoreItem item = registeredStoreItems.get(store_item_id);
			if( isPurchasedItemByItemUID(item.item_uid)) {
				result = true;
			}else {
				int cnt = 0;
				for( String uid:item.package_item_uids ) {
					if( isPurchasedItemByItemUID(uid)) {
						++cnt;
					}
				}
				
				// The cnt > 0 test keeps an item with an empty package list from counting as
				// owned.
				if( cnt > 0 && cnt ==  item.package_item_uids.size()) {
					result = true;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Publishes only real purchases, so forcibly added items never make a user "paid". Example:
	 * one real item gives ["x"] and "paid", none gives "[]" and "free".
	 */
	protected void updatePurchasedAppProperty() {
		try {			
			JSONArray ja = new JSONArray(getRealPurchasedStoreItemIds());
			AppProperties.setAppProperty(application, "purchased_item_ids", ja.toString());
			
			if( Config.AutoSetAppProperty_Paid ) {
				AppProperties.setAppProperty(application, "paid_user", ja.length() > 0 ? "paid" : "free");	
			}			
			
		}catch(Exception e ) {
			DebugLog.e(LOG_TAG, "", e);
		}
	}
	
	@Deprecated
	public void updateEtcDataInPurchasedHistoryItem(PurchaseHistoryItem item) {
		this.database.updateEtcDataInPurchasedHistoryItem(item);
	}
	
	/**
	 * commit writes synchronously, so the flag is stored before the next queued request starts.
	 */
	public void markRestoreFromMarketHistoryFlag(boolean result) {
		SharedPreferences.Editor editor = instance.application.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		editor.putBoolean(PREF_RESTORE_HISTORY, result);
		editor.commit();
	}
	
	public void purchaseItem(String storeItemId) {		
		purchaseItem(storeItemId, null, null);		
	}
	

	public void purchaseItem(String storeItemId, StoreProcessCallback callback, JSONObject extraData) {	
		purchaseItem(storeItemId, callback, extraData, null);
	}
	/**
	 * Starts a purchase of a registered item, throwing at once for an unregistered id, even before
	 * the thread check. The call is deferred while busy or off the main thread. The caller's
	 * callback, extras and output holder then become the current request state.
	 */
	public void purchaseItem(final String storeItemId, final StoreProcessCallback callback, final JSONObject extraData, final JSONObject extraOutputData) {
		StoreItem si = registeredStoreItems.get(storeItemId);
		if (si == null) {
			throw new IllegalStateException("not registered store item");
		}
		if (isRequestInProgress() || !isMainThread()) {
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					purchaseItem(storeItemId, callback, extraData, extraOutputData);
				}
			}, 200);
			return;
		}
		
		DebugLog.i(LOG_TAG, "purchaseItem() pid: "+ storeItemId);
		storeProcessCallback = callback;
		processingItem = new ProcessingStoreItem(si);
		purchaseExtraData = extraData;		
		processingExtraOutputData = extraOutputData;
		showProgress(Messages.MSG_processing_purchase);
		
		// The restore is queued before the purchase, so the first purchase on a device first tries
		// to bring back earlier market purchases.
		if( !hasRestoreAllHistory() && Config.TryRestoreWhenFirstPurchase ) {
			queueRestoreFromMarket();
		}
		
		// Sent when the call is accepted, before the store or the confirm dialog opens, so it
		// fires even if the user later cancels.
		broadcastEventLocal(ACTION_PURCHASE_INITIATED_CHECKOUT,storeItemId);
		
		pendingRequests.add(new Pair<PurchaseManager.RequestType, Object>(RequestType.Purchase, null));
		startNextRequest();
		
		
	}
	/**
	 * Queries product info through a new instance of the store activity class made with its
	 * no-argument constructor. That instance is not the attached controller. Unlike purchases,
	 * this is not held back while a request is in progress.
	 */
	public void queryStoreItemProductInfo(Context context, final Collection<String> storeItemIds, final StoreItemInfoCallback callback) {
		if (!isMainThread()) {
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					queryStoreItemProductInfo(storeItemIds, callback);
				}
			}, 200);
			return;
		}
		
		// Wraps the callback so successful results fill the cache and copy name and price onto
		// registered items before the caller sees them; ids that are not registered are cached
		// only.
		StoreItemInfoCallback wrapCb = new StoreItemInfoCallback() {
			
			@Override
			public void OnCompleteQueryStoreItemInfo(boolean success, Map<String, StoreItemInfo> storeItemMap) {
				if (success) {
					storeItemInfoCache.putAll(storeItemMap);
					for (String storeItemId:storeItemMap.keySet()) {
						StoreItem storeItem = registeredStoreItems.get(storeItemId);
						StoreItemInfo itemInfo = storeItemMap.get(storeItemId);
						if (storeItem != null && itemInfo != null) {
							storeItem.item_name_from_store = itemInfo.itemName;
							storeItem.item_price_from_store = itemInfo.itemPrice;
						}
						
					}
					
				}
				if(callback != null) {
					callback.OnCompleteQueryStoreItemInfo(success, storeItemMap);
				}
			}
		};
		try {
			StoreBridge si = loadStoreImpl(); 		
			StoreController storeActivity = (StoreController)si.getStoreActivityClass(application).newInstance();
			storeActivity.queryStoreItemInfo(context, storeItemIds, wrapCb);
		}catch(Exception e){
			// Any failure while creating or calling the controller is reported to the caller as a
			// failed query with a null map.
			Log.e(LOG_TAG, "Not supported yet");
			if( callback != null ) {
				callback.OnCompleteQueryStoreItemInfo(false, null);
			}
		}

	}
	
	public void queryStoreItemProductInfo(Collection<String> storeItemIds, final StoreItemInfoCallback callback) {
		queryStoreItemProductInfo(this.application.getApplicationContext(), storeItemIds, callback);
	}
	
	public void queryStoreItemProductInfo(StoreItemInfoCallback callback)
	{
		queryStoreItemProductInfo(this.registeredStoreItems.keySet(), callback);
	}
	
	/**
	 * Adds or replaces items by store_item_id, skipping null items or blank ids; item_uid must be
	 * non-null because it is upper-cased for the UID map. Cached store info is not applied here.
	 */
	public void registerStoreItem(Collection<StoreItem> items) {		
		for( StoreItem si:items ) {
			if( si == null || si.store_item_id == null || si.store_item_id.equals("") ) {
				continue;
			}
			registeredStoreItems.put(si.store_item_id, si);
			registeredUidMap.put(si.item_uid.toUpperCase(Locale.US), si);
			
			DebugLog.d(LOG_TAG, "Register store_item_id: "+si.store_item_id+" item_uid: "+si.item_uid);
			for( int i=0;i<si.package_item_uids.size();++i ) {
				DebugLog.d(LOG_TAG, "   - item_uid: "+si.package_item_uids.get(i));
			}
		}
		
		rebuildPurchasedUids();
	}
	/**
	 * Registers one item, first copying any cached store name and price onto it; ownership UIDs
	 * are rebuilt only when the item is accepted.
	 */
	public void registerStoreItem(StoreItem si) {
		if (si != null && si.store_item_id != null && !si.store_item_id.equals("")){
			StoreItemInfo itemInfo = storeItemInfoCache.get(si.store_item_id);
			if(itemInfo != null) {
				si.item_name_from_store = itemInfo.itemName;
				si.item_price_from_store = itemInfo.itemPrice;
			}		
			
			registeredStoreItems.put(si.store_item_id, si);
			registeredUidMap.put(si.item_uid.toUpperCase(Locale.US), si);
			
			DebugLog.d(LOG_TAG, "Register store_item_id: "+si.store_item_id+" uid: "+si.item_uid+" name: "+si.item_name+" price: "+si.item_price+" type: "+si.item_type);
			for( int i=0;i<si.package_item_uids.size();++i ) {
				DebugLog.d(LOG_TAG, "   - item_uid: "+si.package_item_uids.get(i));
			}
		
			rebuildPurchasedUids();
		}
		
	}
	
	public void restoreAllItems() {
		restoreAllItems(null);
	}
	
	/**
	 * Queues a market restore alone; on success it saves the restore-history flag, and the
	 * callback receives the result.
	 */
	public void restoreAllItems(final StoreProcessCallback callback) {		
		if (isRequestInProgress() || !isMainThread()) {
			handler.postDelayed(new Runnable() {					
				@Override
				public void run() {
					restoreAllItems(callback);
				}
			}, 200);
			return;
		}
			
		storeProcessCallback = callback;
		queueRestoreFromMarket();
		startNextRequest();
		
	}
	/**
	 * Should be called whenever a new activity comes to the front, because startNextRequest
	 * launches the store screen from it.
	 */
	public void setCurrentActivity(Activity activity) {
		this.currentActivityRef = new WeakReference<Activity>(activity);
	}
	
	public void setOnInvalidatePurchasedItemListListener(InvalidateListener listener) {
		this.invalidateListener = listener;
	}
	
	/**
	 * Shows a titled dialog on the controller's activity after filling placeholders; with no
	 * controller attached nothing is shown and onConfirm does not run.
	 */
	public void showConfirmAlertDlg(String msg, final Runnable onConfirm) {
		msg = formatMessage(msg);		
		
		if( storeActivity != null ) {				
			
			Activity activity = storeActivity.getOwnActivity();
			// Both the confirm button and cancelling the dialog run onConfirm, so the follow-up
			// step runs however the dialog is dismissed.
			AlertDialog.Builder builder = new AlertDialog.Builder(activity)
					.setOnCancelListener(new DialogInterface.OnCancelListener() {									
						@Override
						public void onCancel(DialogInterface dialog) {
							if( onConfirm != null )  {
								onConfirm.run();
							}
						}
					}).setTitle(activity.getString(R.string.ssiap_popup_title_confirm))
					.setMessage(msg)
					.setPositiveButton(activity.getString(R.string.ssiap_btn_confirm), new DialogInterface.OnClickListener() {											
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if( onConfirm != null ) {
										onConfirm.run();
									}
								}
							});
			
			builder.show();
			
			
			
		}
	}
	
	/**
	 * Stores a receipt type and payload for getAppReceiptType and getAppReceiptData;
	 * package-private so only the library's own store code sets it.
	 */
	void setAppReceipt(String type , Object data) {
		Log.i(LOG_TAG, "setAppReceiptForPinkfongID "+type);
		Log.i(LOG_TAG, "data : "+data);
		this.appReceiptType = type;
		this.appReceiptData = data;
	}
	
	protected boolean isProgressBarShown() {
		return this.storeActivity != null ? this.storeActivity.isShownProgressBar() : false;
	}
	
	
	/**
	 * Contract the store activity implements: the manager calls purchase, consume or restoreAll
	 * from dispatchRequest and drives progress and closing through it, and getOwnActivity supplies
	 * the activity for dialogs.
	 */
	protected static interface StoreController {		
		public void purchase(PurchaseManager.ProcessingStoreItem storeItem, JSONObject extraData);
		public void consume(Collection<PurchaseManager.UnconsumedPurchase> unconsumedItems);
		public void queryStoreItemInfo(Context ctx, Collection<String> storeItemIds, StoreItemInfoCallback callback);
		public void showProgressBar(String msg);
		public void restoreAll();
		public void close();
		public void hideProgressBar();	
		public boolean isShownProgressBar();
		public Activity getOwnActivity();
		
	}
}
