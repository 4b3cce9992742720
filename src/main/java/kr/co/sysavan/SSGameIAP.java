/*
 * Bridges native game code to PurchaseManager for in-app purchases, product price queries and
 * restores of non-consumable items. Setup runs in this order: setApplication and setActivity, then
 * setQueueMessage, then initializeSSGameIAP (or initIAP). The init call stores the chosen store in
 * mPublishingStore and initializes PurchaseManager with the saved application and activity. A
 * purchase is posted to the main-looper handler, and on the GoogleStoreV3 and AmazonStore stores
 * any unconsumed purchases are consumed first. Store outcomes become PurchaseType ordinals or
 * product strings, which are passed to the native SSGameIAP_ methods. With no store set, purchase
 * and restore report failure and product queries do nothing.
 */
package kr.co.sysavan;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import kr.co.sysavan.ssgamelib.CommonGLQueueMessage;
import kr.co.sysavan.ssiap.PurchaseManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class  SSGameIAP {
    /**
     * mApp and mAct are read only inside initIAP, so setApplication and setActivity must run
     * before it; a later setActivity reaches PurchaseManager only when initIAP runs again.
     */
    static Application mApp = null;
    static Activity mAct = null;
    /**
     * Has no initializer, so it stays null until setQueueMessage; the result paths call
     * mQueueMessage.run and throw NullPointerException if it is still null.
     */
    static CommonGLQueueMessage mQueueMessage ;
    /**
     * Set by initIAP, even to null; null acts as the not-initialized flag checked by
     * purchaseItemInternal, requestProducts and restoreNonConsumableItems, and it also selects the
     * consume step in doAfterConsumeAll.
     */
    static PurchaseManager.Store mPublishingStore = null;
    /**
     * The same object is passed as the last argument of each PurchaseManager.purchaseItem call and
     * is read back by getPurchaseValidationJson; it is never reassigned here.
     */
    static JSONObject mExtraData = new JSONObject();
    /**
     * Bound to the main looper, so tasks posted by doAfterConsumeAll run on the main thread
     * whichever thread called purchaseItem.
     */
    static Handler mHandler = new Handler(Looper.getMainLooper());
    
    public static void setApplication( Application app )
    {
        mApp = app;
    }
    
    public static void setActivity( Activity act )
    {
        mAct = act;
    }

    public static void setQueueMessage( CommonGLQueueMessage qm )
    {
        mQueueMessage = qm;
    }
    
    /**
     * The ordinals are the int result codes sent to native code: None 0 (used for a cancelled
     * purchase), Purchased 1, Restored 2, Failed 3, FailedByHack 4. Reordering the constants
     * changes the codes native code receives.
     */
    enum PurchaseType {
        PurchaseTypeNone,
        PurchaseTypePurchased,
        PurchaseTypeRestored,
        PurchaseTypeFailed,
        PurchaseTypeFailedByHack,
    }
    /**
     * The constructor is private, so instances come only from the createFor factories; each
     * factory fixes iapLibrary and writes any credentials straight into the static
     * PurchaseManager.Config, so creating a config changes global state even if it is never passed
     * on.
     */
    public static class Config{
        private Config(PurchaseManager.Store iapLibrary){
            this.iapLibrary = iapLibrary;
        }
        
        private PurchaseManager.Store iapLibrary = null;

        /**
         * 전달 Config의 객체 생성 메소드 - 구글 스토어용
         */
        public static Config createForGoogle(String googleVendorPublicKey){
            // The key is written here because initializeSSGameIAP calls initIAP with a null key,
            // and initIAP then leaves this value in place.
            Config config =  new Config(PurchaseManager.Store.GoogleStoreV3);
            PurchaseManager.Config.GoogleVendorPublicKey = googleVendorPublicKey;
            return config;
        }
        /**
         * 전달 Config의 객체 생성 메소드 - 아마존 스토어용
         */
        public static Config createForAmazon(){
            Config config =  new Config(PurchaseManager.Store.AmazonStore);
            return config;
        }
        
        /**
         * 전달 Config의 객체 생성 메소드 - 알리페이 스토어용
         */
        public static Config createForAlipay(){
            Config config =  new Config(PurchaseManager.Store.Alipay);
            return config;
        }
        
        /**
         * 전달 Config의 객체 생성 메소드 - Xiaomi 스토어용
         */
        public static Config createForXiaomi(String appId,String appKey){
            Config config =  new Config(PurchaseManager.Store.Xiaomi);
            PurchaseManager.Config.Xiaomi_AppId = appId;
            PurchaseManager.Config.Xiaomi_AppKey = appKey;
            return config;
        }
    }
    /**
     * 인앱퍼체이스 config 정보입력
     */
    public static void initializeSSGameIAP(Config config){
        // A null config leads to initIAP with a null store, which skips PurchaseManager.initialize
        // and leaves mPublishingStore null, so later purchases and restores report Failed (3).
        if(config == null)
            initIAP(null, null);
        else
            initIAP(null, config.iapLibrary);
    }

    @Deprecated
    public static void initIAP(String base64EncodedPublicKey)
    { 
        initIAP(base64EncodedPublicKey, PurchaseManager.Store.GoogleStoreV3 );
    }

    @Deprecated
    public static void initIAP( String base64EncodedPublicKey, PurchaseManager.Store publishingStore )
    {       
        // Both flags are reset on every call, before PurchaseManager.initialize; only a non-empty
        // key overwrites GoogleVendorPublicKey, so null or "" keeps a key set earlier by
        // Config.createForGoogle.
        PurchaseManager.Config.ConfirmBeforePurchase = false;
        PurchaseManager.Config.TryRestoreWhenFirstPurchase = false;

        if( !TextUtils.isEmpty( base64EncodedPublicKey ) )
        {
            PurchaseManager.Config.GoogleVendorPublicKey = base64EncodedPublicKey;
        }

        // The store is saved even when null, so a call with a null store after a working one sends
        // this class back to its failure paths, although PurchaseManager itself is not reset here.
        mPublishingStore = publishingStore;

        if( null != mPublishingStore )
        {
            PurchaseManager.initialize( mApp, mPublishingStore );
            PurchaseManager.inst().setCurrentActivity( mAct );
            // Starts with no registered store items; purchaseItemInternal registers each item
            // right before buying it.
            PurchaseManager.inst().clearRegisteredStoreItems();
        }
    }

    /**
     * The ordinals are the itemType ints accepted by purchaseItem: 1 is consumable, 2 is
     * non-consumable; 0 and any other value match no PurchaseManager type.
     */
    enum ItemType {
        SSGameIAPItemTypeNone,
        SSGameIAPItemTypeConsumable,
        SSGameIAPItemTypeNonConsumable,
    }

    /**
     * Returns true at once, because the purchase is only posted to the main thread to run after
     * any pending consumption; the real outcome arrives only through
     * SSGameIAP_PurchaseProductResult, and an unknown itemType produces no result callback at all.
     */
    public static boolean purchaseItem( final String itemId, final String itemName, final String itemPrice, final int itemType )
    {
        doAfterConsumeAll(new Runnable() {
            @Override
            public void run() {
                purchaseItemInternal(itemId,itemName, itemPrice , itemType);
            }
        });

        return true;
    }
    /**
     * Runs onComplete on the main looper. For GoogleStoreV3 and AmazonStore it first consumes
     * every unconsumed purchase and continues whether or not consumption succeeded; for any other
     * store, including null, it continues at once.
     */
    private static void doAfterConsumeAll(final Runnable onComplete){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mPublishingStore == PurchaseManager.Store.GoogleStoreV3 || mPublishingStore == PurchaseManager.Store.AmazonStore){
                    // 성공하기 전까지 소비되지 않은 상품을 다 소비한다.
                    ArrayList<PurchaseManager.UnconsumedPurchase> unconsumedItem = PurchaseManager.inst().getUnconsumedPurchaseItem();
                    if(unconsumedItem.isEmpty()){
                        onComplete.run();
                    }else{
                        PurchaseManager.inst().consumeItems(unconsumedItem, new PurchaseManager.ConsumeCallback() {
                            @Override
                            public boolean OnCompleteConsumeItem(boolean success, Collection<PurchaseManager.UnconsumedPurchase> completedItem, Collection<PurchaseManager.UnconsumedPurchase> consumptionFailedItem) {
                                onComplete.run();
                                return true;
                            }
                        });
                    }
                }else{
                    // 나머지 스토어는 바로 비즈니스로직 실행
                    onComplete.run();
                }
            }
        });
    }
    public static void consumePrevItems( final String itemId, final String itemName, final String itemPrice, final int itemType )
    {
    }

    /**
     * With no store this reports Failed (3) through mQueueMessage and returns false. Otherwise
     * itemType is mapped through itemTypeTable: for example, 2 becomes SINGLE_PERMANENCY_ITEM,
     * while 0 or 5 gives null and the method returns false without any callback.
     */
    public static boolean purchaseItemInternal( final String itemId, final String itemName, final String itemPrice, final int itemType )
    {
        if( null == mPublishingStore )
        {
            Runnable task = new Runnable() {
                public void run() {
                    SSGameIAP_PurchaseProductResult( itemId, PurchaseType.PurchaseTypeFailed.ordinal() );
                }
            };
            
            mQueueMessage.run( task );
            return false;
        }
        else
        {
            // The table is keyed by ItemType ordinals so the ints from native code line up with
            // the enum order; it is rebuilt on each call.
            Hashtable<Integer, PurchaseManager.ItemType> itemTypeTable =
                new Hashtable<Integer, PurchaseManager.ItemType>();
            itemTypeTable.put( ItemType.SSGameIAPItemTypeConsumable.ordinal(), 
                               PurchaseManager.ItemType.COUNTABLE_ITEM );
            itemTypeTable.put( ItemType.SSGameIAPItemTypeNonConsumable.ordinal(),
                               PurchaseManager.ItemType.SINGLE_PERMANENCY_ITEM );
            
            PurchaseManager.ItemType managerItemType  = itemTypeTable.get( itemType );
            
            if( managerItemType != null )
            {
                // The item is registered right before purchaseItem so that PurchaseManager knows
                // the item under itemId when the purchase starts.
                PurchaseManager.StoreItem storeItem =                                     
                    new PurchaseManager.StoreItem( itemId, itemId, itemName, itemPrice, managerItemType );

                PurchaseManager.inst().registerStoreItem( storeItem );

                PurchaseManager.inst().purchaseItem( itemId, new PurchaseManager.StoreProcessCallback() {
                    @Override
                    public boolean OnCompleteStoreProcess( final PurchaseManager.StoreResult result ) {
                        // The store activity is closed before the result task is queued, whatever
                        // the result.
                        PurchaseManager.inst().closeStoreActivity();
                        
                        Runnable task = new Runnable() {
                            @Override
                            public void run() {
                                // SUCCESS, or ERROR_PURCHASED_ALREADY for a non-consumable
                                // (itemType 2), counts as bought, and Purchased (1) is reported
                                // only after another consume pass. ERROR_PURCHASE_CANCEL reports
                                // None (0). Any other result, including ERROR_PURCHASED_ALREADY
                                // for a consumable, reports Failed (3).
                                if( result == PurchaseManager.StoreResult.SUCCESS
                                    || ( itemType == ItemType.SSGameIAPItemTypeNonConsumable.ordinal()
                                         && result == PurchaseManager.StoreResult.ERROR_PURCHASED_ALREADY ) )
                                {
                                    doAfterConsumeAll(new Runnable() {
                                        @Override
                                        public void run() {
                                            SSGameIAP_PurchaseProductResult( itemId, PurchaseType.PurchaseTypePurchased.ordinal() );
                                        }
                                    });
                                }
                                else if( result == PurchaseManager.StoreResult.ERROR_PURCHASE_CANCEL )
                                {
                                    SSGameIAP_PurchaseProductResult( itemId, PurchaseType.PurchaseTypeNone.ordinal() );
                                }
                                else
                                {
                                    SSGameIAP_PurchaseProductResult( itemId, PurchaseType.PurchaseTypeFailed.ordinal() );
                                }
                            }
                        };
                        
                        mQueueMessage.run( task );
                        return false;
                    }
                }, null, mExtraData);

                // true means only that the purchase was started; the outcome comes later through
                // the callback.
                return true;
            }
                                 
            return false;
        }
    }

    /**
     * Expects a JSON array of item id strings, for example ["gem_10","gem_50"], which becomes a
     * two-element id list. With no store it does nothing. A parse error is logged and, like a
     * failed query, produces no callback.
     */
    public static void requestProducts( String jsonStringArrayOfItemIds )
    {
        if( mPublishingStore != null )
        {
            try
            {
                JSONArray jsonItemIds = new JSONArray( jsonStringArrayOfItemIds );
                
                ArrayList<String> itemIds = new ArrayList<String>();
                
                for( int i = 0; i < jsonItemIds.length(); ++i )
                {
                    itemIds.add( jsonItemIds.getString(i) );
                }
                
                PurchaseManager.inst().queryStoreItemProductInfo( itemIds, new PurchaseManager.StoreItemInfoCallback() {
                    @Override
                    public void OnCompleteQueryStoreItemInfo( final boolean success,
                                                              final Map<String, PurchaseManager.StoreItemInfo> storeItemInfoMap ) {
                        Runnable task = new Runnable() {
                            public void run() {                            
                                if( success && storeItemInfoMap != null )
                                {
                                    // Makes one SSGameIAP_ProductInfoResult call per returned
                                    // item, in the map's key order.
                                    for( String packageName : storeItemInfoMap.keySet() )
                                    {
                                        PurchaseManager.StoreItemInfo storeItemInfo = storeItemInfoMap.get( packageName );
                                        String priceDouble = "";

                                        if( !TextUtils.isEmpty( storeItemInfo.itemPriceAmountMicros ) )
                                        {
                                            try
                                            {
                                                // Converts micros to units: "1990000" / 1,000,000 =
                                                // 1.99, formatted as "1.99"; Locale.US keeps '.' as
                                                // the decimal separator. Missing or unparsable
                                                // micros leave priceDouble as "", and the item is
                                                // still reported.
                                                double value = ( Double.parseDouble( storeItemInfo.itemPriceAmountMicros ) / 1000000.0 );
                                                priceDouble = String.format( Locale.US, "%.2f", value );
                                            }
                                            catch( NumberFormatException e )
                                            {
                                                Log.e( "SSGameIAP", "", e );
                                            }
                                        }

                                        // A null or empty currency code is sent as "" so native
                                        // code never receives null here.
                                        String price_currency = TextUtils.isEmpty( storeItemInfo.itemPriceCurrencyCode ) ?
                                            "" : storeItemInfo.itemPriceCurrencyCode;

                                        // The country comes from the device's default locale, not
                                        // from the store.
                                        String location = Locale.getDefault().getCountry();

                                        SSGameIAP_ProductInfoResult( packageName,
                                                                     storeItemInfo.itemName,
                                                                     storeItemInfo.itemPrice,
                                                                     priceDouble,
                                                                     price_currency,
                                                                     location );
                                    }
                                }
                            }
                        };
                        
                        mQueueMessage.run( task );
                    }
                } );
            }
            catch( Exception e )
            {
                Log.e( "SSGameIAP", "", e );
            }
        }
    }

    /**
     * With no store it reports "[]" with Failed (3). Otherwise, on SUCCESS or
     * SUCCESS_BUT_NO_PURCHASED_ITEM it sends every id from getPurchasedStoreItemIds as a JSON
     * array, for example ["remove_ads"], with Restored (2); any other result sends "[]" with
     * Failed.
     */
    public static void restoreNonConsumableItems()
    {
        if( mPublishingStore == null )
        {
            Runnable task = new Runnable() {
                public void run() {
                    SSGameIAP_RestoreProductResult( "[]", PurchaseType.PurchaseTypeFailed.ordinal() );
                }
            };
            
            mQueueMessage.run( task );
        }
        else
        {
            PurchaseManager.inst().restoreAllItems( new PurchaseManager.StoreProcessCallback() {
                @Override
                public boolean OnCompleteStoreProcess( final PurchaseManager.StoreResult result ) {
                    PurchaseManager.inst().closeStoreActivity();
                    
                    // The array is filled in the store callback before queuing, so the queued task
                    // only reads it.
                    final JSONArray jsonArray = new JSONArray();
                    
                    if( result == PurchaseManager.StoreResult.SUCCESS
                        || result == PurchaseManager.StoreResult.SUCCESS_BUT_NO_PURCHASED_ITEM )
                    {
                        Collection<String> purchasedItemList = PurchaseManager.inst().getPurchasedStoreItemIds();
                        
                        for( String item : purchasedItemList )
                        {
                            jsonArray.put( item );
                        }
                    }
                    
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            if( result == PurchaseManager.StoreResult.SUCCESS
                                || result == PurchaseManager.StoreResult.SUCCESS_BUT_NO_PURCHASED_ITEM )
                            {
                                SSGameIAP_RestoreProductResult( jsonArray.toString(),
                                                                PurchaseType.PurchaseTypeRestored.ordinal() );
                            }
                            else
                            {
                                SSGameIAP_RestoreProductResult( "[]", PurchaseType.PurchaseTypeFailed.ordinal() );
                            }
                        }
                    };

                    mQueueMessage.run( task );

                    return false;
                }
            } );
        }
    }

    /**
     * 결제 내역 검증을 위한 json을 리턴한다.
     */
    public static String getPurchaseValidationJson(){
        // Returns "" when mExtraData holds no entries, and otherwise its JSON text.
        if(mExtraData == null){
            return "";
        }else{
            if(mExtraData.length() == 0)
                return "";
            else
                return mExtraData.toString();
        }
    }
    
    // callbacks
    public native static void SSGameIAP_PurchaseProductResult( String itemId,
                                                               int result );
    
    /**
     * Native method implemented through JNI; the first argument is the JSON array text built by
     * restoreNonConsumableItems, or "[]".
     */
    public native static void SSGameIAP_RestoreProductResult( String itemIdsJsonArray,
                                                              int result );

    /**
     * priceDouble is the "%.2f" string or "", and priceLocation is the device locale country.
     */
    public native static void SSGameIAP_ProductInfoResult( String itemId,
                                                           String itemName,
                                                           String price,
                                                           String priceDouble,
                                                           String priceCurrency,
                                                           String priceLocation );
    
}
