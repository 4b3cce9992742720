/*
 * Defines what a store implementation supplies to the purchase code: its store, a database, the
 * store activity class and an application-start hook.
 */
package kr.co.sysavan.ssiap;

import android.content.Context;

import kr.co.sysavan.ssiap.db.StoreDatabase;

public interface StoreBridge
{
    abstract public PurchaseManager.Store getPublishingStore();

    abstract public StoreDatabase createDB( Context context );

    abstract public java.lang.Class< ? > getStoreActivityClass( Context context );

    abstract public void onInitializeFromApplciationStart( Context context );
}
