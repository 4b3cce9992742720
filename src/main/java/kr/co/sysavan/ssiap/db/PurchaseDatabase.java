/*
 * Keeps a local SQLite record of in-app purchases in two tables: a history table with one row per
 * order id holding its state, payloads and signature, and a purchased table holding a count per
 * product. updatePurchase and deletePurchase change one history row and then recount that
 * product's PURCHASED rows, so the purchased table is only written from that recount. The list
 * methods read both tables back into PurchaseManager objects. The inner helper creates or migrates
 * the schema when the constructor opens the writable database.
 */
package kr.co.sysavan.ssiap.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

import kr.co.sysavan.ssiap.PurchaseManager;
import kr.co.sysavan.ssiap.billing.BillingConstants;
import kr.co.sysavan.sspatcher.DebugLog;

public class PurchaseDatabase extends StoreDatabase {
    /** db 버전이 변경되면 업그레이드 로직이 필요할 수 있다 */
    private static final int databaseVersion = 3;
    private static final String databaseName = "ssiapforgoogle.db";

    private static final String logTag = "DBForGoogleV3"; 

    private static final String historyTable = "history";
    
    static final String idColumn = "_id";
    static final String stateColumn = "state";
    static final String productIdColumn = "productId";
    static final String purchaseTimeColumn = "purchaseTime";
    static final String developerPayloadColumn = "developerPayload";
    static final String marketPayloadColumn = "marketPayload";
    static final String signatureColumn = "signature";
    /**
     * This order fixes the cursor indices used below: 0 order id, 1 productId, 2 state, 3
     * purchaseTime, 4 developerPayload, 5 marketPayload, 6 signature.
     */
    private static final String[] historyColumns = { idColumn, productIdColumn, stateColumn, purchaseTimeColumn, developerPayloadColumn, marketPayloadColumn, signatureColumn };
    private DatabaseHelper helper;
    private SQLiteDatabase database;
    
    private static final String purchasedTable = "purchased";
    /**
     * The purchased key reuses the "_id" name, but it holds the product id, not an order id.
     */
    static final String purchasedIdColumn = idColumn;
    static final String quantityColumn = "quantity";
    private static final String[] purchasedColumns = { purchasedIdColumn, quantityColumn };
    
    private class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, databaseName, null, databaseVersion);
        }

        /**
         * Builds the full version 3 schema directly, so a fresh install never runs onUpgrade.
         * marketPayload and signature default to the empty string, as they do after an upgrade.
         */
        private void createTables(SQLiteDatabase database) {
            final String historyTableCreateCommand = 
                "CREATE TABLE " + historyTable + "(" + idColumn
                    + " TEXT PRIMARY KEY, " + stateColumn + " INTEGER, " + productIdColumn
                    + " TEXT, " + developerPayloadColumn + " TEXT, " 
                    + marketPayloadColumn + " TEXT DEFAULT '', " + signatureColumn
                    + " TEXT DEFAULT '', " + purchaseTimeColumn + " INTEGER)";

            database.execSQL(historyTableCreateCommand);

            final String purchasedTableCreateCommand = 
                "CREATE TABLE " + purchasedTable + "(" + purchasedIdColumn
                    + " TEXT PRIMARY KEY, " 
                    + quantityColumn + " INTEGER)";

            database.execSQL(purchasedTableCreateCommand);
        }
        
        @Override
        public void onCreate(SQLiteDatabase database) {
            createTables(database);
        }
        
        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            // The steps are cumulative rather than else-if. A version 1 database runs both ALTERs,
            // and a version 2 one runs only the signature step. Existing rows get '' in each new
            // column.
            if ( oldVersion < 2 ){
                DebugLog.debug(logTag, String.format(Locale.US, "db upgrade %d->%d", oldVersion, 2));
                String query = "ALTER TABLE " + historyTable + " ADD COLUMN " + marketPayloadColumn + " TEXT DEFAULT '' ";
                database.execSQL(query);
            }
            
            if ( oldVersion < 3 ){
                DebugLog.debug(logTag, String.format(Locale.US, "db upgrade %d->%d", oldVersion, 3));
                String query = "ALTER TABLE " + historyTable + " ADD COLUMN " + signatureColumn + " TEXT DEFAULT '' ";
                database.execSQL(query);
            }
        }
    }
    
    /**
     * Opening the writable database here runs onCreate or onUpgrade on first use. Every other
     * method then shares this single handle.
     */
    public PurchaseDatabase(final Context context) {
        helper = new DatabaseHelper(context);
        database = helper.getWritableDatabase();
    }

    @Override
    protected void finalize() throws Throwable {
        helper.close();
        super.finalize();
    }
    
    @Override
    public ArrayList<PurchaseManager.UnconsumedPurchase> getUnconsumedPurchaseItem() {
        ArrayList<PurchaseManager.UnconsumedPurchase> result = new ArrayList<PurchaseManager.UnconsumedPurchase>();
        
        for (PurchaseManager.PurchaseHistoryItem history : getPurchasedHistoryList()) {
            PurchaseManager.StoreItem storeItem = PurchaseManager.inst().getStoreItem( history.store_item_id );
            if ( storeItem != null && storeItem.item_type == PurchaseManager.ItemType.COUNTABLE_ITEM) {
                result.add( new PurchaseManager.UnconsumedPurchase( history ) );
            }
        }

        return result;
    }

    public Cursor queryAllPurchasedItems() {
        return database.query(purchasedTable, purchasedColumns, 
                              null, null, null, null, null);
    }
    
    /**
     * A count of zero removes the row instead of storing 0, so getPurchasedItemList reports only
     * products with a positive count. replace inserts the row, or overwrites the one keyed by the
     * same item id.
     */
    private void setPurchasedQuantity(final String itemId, final int quantity) {
        if (quantity == 0)
            database.delete(purchasedTable, purchasedIdColumn + "=?" ,
                            new String[] { itemId });
        else {
            ContentValues values = new ContentValues();
            values.put(purchasedIdColumn, itemId);
            values.put(quantityColumn, quantity);
            database.replace(purchasedTable, null, values);
        }
    }
    
    private void removeHistory(final String orderId) {
        database.delete(historyTable, idColumn + "=?",
                        new String[] { orderId });
    }
    
    /**
     * replace on the order-id primary key makes a repeated order overwrite its earlier row, so one
     * order is never counted twice. The state is stored as its enum ordinal.
     */
    private void insertHistory(String orderId, String itemId,
            BillingConstants.PurchaseState state, long purchaseTime,
            String payload, String marketPayload, String signature) {
        ContentValues historyValues = new ContentValues();
        historyValues.put(idColumn, orderId);
        historyValues.put(productIdColumn, itemId);
        historyValues.put(stateColumn, state.ordinal());
        historyValues.put(purchaseTimeColumn, purchaseTime);
        historyValues.put(developerPayloadColumn, payload);
        historyValues.put(marketPayloadColumn, marketPayload);
        historyValues.put(signatureColumn, signature);
        database.replace(historyTable, null, historyValues);
    }
    
    /**
     * Records or overwrites one order, then recounts that product's history. For example, orders A
     * and B in PURCHASED plus order C in another state give 2, which is written to the purchased
     * table and returned. synchronized stops concurrent calls from interleaving the write and the
     * recount.
     */
    public synchronized int updatePurchase(String orderId,
            String itemId, BillingConstants.PurchaseState state,
            final long purchaseTime, final String payload,
            final String marketPayload, final String signature) {
        int qty = 0;

        insertHistory(orderId, itemId, state, purchaseTime, payload,
                marketPayload, signature);

        // reconstruct the quantity
        Cursor historyCursor = database.query(historyTable, historyColumns,
                productIdColumn + "=?", new String[] { itemId },
                null, null, null, null);
        // If the query yields no cursor, 0 is returned and the purchased table is left untouched.
        if (historyCursor == null)
            qty = 0;
        else {
            try {
                while (historyCursor.moveToNext()) {
                    // Column 2 is the state, stored as an ordinal and mapped back here.
                    BillingConstants.PurchaseState localState =
                            BillingConstants.PurchaseState
                                    .valueOf(historyCursor.getInt(2));
                    if (localState ==
                            BillingConstants.PurchaseState.PURCHASED)
                        ++qty;
                }
                setPurchasedQuantity(itemId, qty);
            } finally {
                if (historyCursor != null) {
                    historyCursor.close();
                }
            }
        }
        return qty;
    }
    
    /**
     * Removes the order, then recounts the same way as updatePurchase. If that was the product's
     * last PURCHASED order, qty stays 0 and the product's purchased row is deleted.
     */
    public synchronized void deletePurchase(String orderId, String itemId) {
        int qty = 0;

        removeHistory(orderId);

        // reconstruct the quantity
        Cursor historyCursor = database.query(historyTable, historyColumns,
                productIdColumn + "=?", new String[] { itemId },
                null, null, null, null);
        if (historyCursor != null) {
            try {
                while (historyCursor.moveToNext()) {
                    BillingConstants.PurchaseState localState =
                        BillingConstants.PurchaseState
                            .valueOf(historyCursor.getInt(2));
                    if (localState ==
                            BillingConstants.PurchaseState.PURCHASED)
                        ++qty;
                }
                setPurchasedQuantity(itemId, qty);
            } finally {
                if (historyCursor != null) {
                    historyCursor.close();
                }
            }
        }
    }
    
    @Override
    public void close() {
    }
    
    /**
     * Empties both tables directly without a recount; the counts stay consistent with history
     * because both tables are cleared.
     */
    public void deleteAll() {
        database.delete(historyTable, null, null );
        database.delete(purchasedTable, null, null );
    }

    @Override
    public Collection<PurchaseManager.PurchaseHistoryItem> getPurchasedHistoryList() {
        ArrayList<PurchaseManager.PurchaseHistoryItem> result = new ArrayList<PurchaseManager.PurchaseHistoryItem>();
        
        Cursor historyCursor = database.query(historyTable, historyColumns,
                null, null, null, null, null);

        while (historyCursor.moveToNext()) {
            BillingConstants.PurchaseState state = BillingConstants.PurchaseState.valueOf(historyCursor.getInt(2));
            if (state == BillingConstants.PurchaseState.PURCHASED)
                result.add(new PurchaseManager.PurchaseHistoryItem(
                        historyCursor.getString(0), historyCursor.getString(1), historyCursor.getString(4),
                        historyCursor.getString(5), historyCursor.getString(6)) );
        }

        historyCursor.close();
        return result;
    }

    @Override
    public Collection<PurchaseManager.OwnedItem> getPurchasedItemList() {
        ArrayList<PurchaseManager.OwnedItem> result = new ArrayList<PurchaseManager.OwnedItem>();
        
        Cursor storedCursor = queryAllPurchasedItems();
        while (storedCursor.moveToNext()) {
            // Each stored count is paired with the shared MAX_DATE constant from StoreDatabase.
            result.add ( new PurchaseManager.OwnedItem( storedCursor.getString(0), storedCursor.getInt(1), MAX_DATE ) );
        }
        storedCursor.close();
        return result;
    }

    @Override
    public void updateEtcDataInPurchasedHistoryItem(PurchaseManager.PurchaseHistoryItem historyItem) {
        ContentValues values = new ContentValues();
        values.put(developerPayloadColumn, historyItem.payload_data);
        database.update(historyTable, values, idColumn + " = ?", new String[] { String.valueOf(historyItem.transaction_id) });
    }
}
