/*
 * Base type for the purchase stores, declaring the close, list and payload-update operations that
 * PurchaseManager data passes through. getUnconsumedPurchaseItem throws IllegalStateException
 * unless a subclass overrides it, as PurchaseDatabase does.
 */
package kr.co.sysavan.ssiap.db;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import kr.co.sysavan.ssiap.PurchaseManager;

public abstract class StoreDatabase {
    abstract public void close();
    abstract public Collection<PurchaseManager.PurchaseHistoryItem> getPurchasedHistoryList();
    abstract public Collection<PurchaseManager.OwnedItem> getPurchasedItemList();
    abstract public void updateEtcDataInPurchasedHistoryItem(PurchaseManager.PurchaseHistoryItem historyItem);
    
    public ArrayList<PurchaseManager.UnconsumedPurchase> getUnconsumedPurchaseItem() { throw new IllegalStateException("GetUnconsumedPurchaseItem() is not support"); }
    
    public static final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyyMMddHHmmss" );
    /**
     * PurchaseDatabase passes this as the date of every OwnedItem it builds.
     */
    public static final Date MAX_DATE = new Date( 3000,12,31 );
    
}
