/*
 * Runs Google Play in-app billing inside an Activity and reports each outcome to the
 * PurchaseManager singleton through onStoreResult. onResume starts billing setup once. Until that
 * setup has succeeded, purchase, consume and restoreAll do no work and post ERROR_ETC instead.
 * Purchases reported by the store are copied into the PurchaseDatabase, and after a purchase or
 * restore that history is pushed as an app receipt through StoreImpl_Main. A timeout is armed when
 * the activity restarts after being stopped; it reports ERROR_TIMEOUT unless release cancels it
 * first. The setup flags, progress text and helper state are kept across recreation in the
 * saved-instance Bundle.
 */
package kr.co.sysavan.ssiap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Window;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import kr.co.sysavan.ssiap.PurchaseManager.Messages;
import kr.co.sysavan.ssiap.PurchaseManager.ProcessingStoreItem;
import kr.co.sysavan.ssiap.PurchaseManager.StoreItem;
import kr.co.sysavan.ssiap.PurchaseManager.StoreItemInfo;
import kr.co.sysavan.ssiap.PurchaseManager.StoreItemInfoCallback;
import kr.co.sysavan.ssiap.PurchaseManager.StoreResult;
import kr.co.sysavan.ssiap.PurchaseManager.UnconsumedPurchase;
import kr.co.sysavan.ssiap.billing.BillingConstants.PurchaseState;
import kr.co.sysavan.ssiap.billing.BillingException;
import kr.co.sysavan.ssiap.billing.BillingHelper;
import kr.co.sysavan.ssiap.billing.BillingHelper.ConsumeListener;
import kr.co.sysavan.ssiap.billing.BillingHelper.OnIabPurchaseFinishedListener;
import kr.co.sysavan.ssiap.billing.BillingHelper.OnIabSetupFinishedListener;
import kr.co.sysavan.ssiap.billing.BillingHelper.OnQueryInventoryFinishedListener;
import kr.co.sysavan.ssiap.billing.BillingResult;
import kr.co.sysavan.ssiap.billing.Inventory;
import kr.co.sysavan.ssiap.billing.Purchase;
import kr.co.sysavan.ssiap.billing.SkuDetails;
import kr.co.sysavan.ssiap.db.PurchaseDatabase;
import kr.co.sysavan.sspatcher.DebugLog;
import kr.co.sysavan.sspatcher.WebLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleStoreV3 extends Activity implements PurchaseManager.StoreController
{
	private static final String TAG = "GoogleStoreV3";

	/**
	 * Shared by all instances and bound to the main looper, so posted results and the timeout run
	 * on the UI thread. Callbacks posted to it are cleared only by release().
	 */
	private static Handler mainHandler = new Handler( Looper.getMainLooper() );

	ProgressBarHelper progressBarHelper;

	BillingHelper billingHelper;

	PurchaseDatabase database;

	/**
	 * Set in onStop. Once it is set, each later onStart arms the timeout. It is carried through
	 * the saved Bundle under mFlagOnStop.
	 */
	boolean flagOnStop = false;

	/**
	 * Ready means setup has not begun, StartSetup means it is running, and Done means its listener
	 * ran. Whether setup succeeded is tracked separately in setupSuccess.
	 */
	enum SetupState {
		Ready, StartSetup, Done
	}

	SetupState setupState = SetupState.Ready;

	boolean setupSuccess = false;

	/**
	 * Ten minutes in milliseconds: 1000 * 60 * 10 = 600000.
	 */
	public static final long TIMEOUT_RETURN_ACTIVITY_FROM_MARKET = 1000 * 60 * 10;

	/**
	 * Posted by onStart after the activity has been stopped. If it is still pending after the
	 * delay, it logs timeout=600 (600000 / 1000), hides the progress bar and ends the pending
	 * request with ERROR_TIMEOUT.
	 */
	Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				JSONObject data = new JSONObject();
				data.put( "event", "err" );
				data.put( "type", "timeout" );
				data.put( "msg1", String.format( Locale.US, "timeout=%d", TIMEOUT_RETURN_ACTIVITY_FROM_MARKET / 1000 ) );
				data.put( "time", WebLogger.getStringTime() );
				WebLogger.inst().addLog( data.toString() );
			} catch ( JSONException e ) {
				DebugLog.e( TAG, "", e );
			}

			PurchaseManager.inst().hideProgressBar2();
			PurchaseManager.inst().onStoreResult( StoreResult.ERROR_TIMEOUT, null );
		}
	};

	private boolean cleanupDone = false;

	/**
	 * Runs once per instance, from onPause while finishing or from onDestroy, whichever comes
	 * first. It cancels any pending timeout and resets PurchaseManager's request state.
	 */
	private void release() {
		if ( !cleanupDone ) {
			cleanupDone = true;
			mainHandler.removeCallbacks( timeoutRunnable );

			PurchaseManager.inst().resetRequestState(); // 진행중이던 요청이 다 끝났으므로 상태를 바꾼다.
		}
	}

	/**
	 * Replaces the local database with the store's view: all rows are deleted, then only purchases
	 * in state 0 are written back as PURCHASED. The returned count includes purchases in any
	 * state, so three purchases with one in another state give two rows and a return of 3.
	 */
	private int syncPurchases( Inventory inventory ) {
		database.deleteAll();
		List<Purchase> purchases = inventory.getAllPurchases();

		for ( Purchase purchase : purchases ) {
			DebugLog.d( TAG, "  - " + purchase.getSku() + " " + purchase.getPackageName() + " " + purchase.getPurchaseState() );
			if ( purchase.getPurchaseState() == 0 ) {
				database.updatePurchase( purchase.getOrderId(), purchase.getSku(), PurchaseState.PURCHASED, purchase.getPurchaseTime(),
					purchase.getDeveloperPayload(), purchase.getOriginalJson(), purchase.getSignature() );
			}
		}

		return purchases.size();
	}

	/**
	 * True only after the setup listener has run and reported success. A failed setup leaves this
	 * instance unable to purchase, consume or restore.
	 */
	private boolean isSetupDone() {
		return (setupState == SetupState.Done && setupSuccess);
	}

	@Override
	public void close() {
		finish();
	}

	@Override
	public void consume( final Collection<UnconsumedPurchase> items ) {
		// The error is posted rather than delivered inline, so the caller gets the result only
		// after this method has returned.
		if ( !isSetupDone() ) {
			mainHandler.post( new Runnable() {
				@Override
				public void run() {
					PurchaseManager.inst().onStoreResult( StoreResult.ERROR_ETC, null );
				}
			} );
			return;
		}

		PurchaseManager.inst().showProgress( Messages.MSG_processing_consume );

		// Only SKU ids go to the inventory query. Transaction ids are matched back after
		// consuming.
		final ArrayList<String> checkList = new ArrayList<String>();
		for ( UnconsumedPurchase item : items ) {
			checkList.add( item.store_item_id );
		}

		// Having nothing to consume still counts as success, and consumedItems is left empty.
		if ( checkList.isEmpty() ) {
			DebugLog.d( TAG, "consume -> checkList is empty skip" );

			mainHandler.post( new Runnable() {
				@Override
				public void run() {
					PurchaseManager.inst().consumedItems.clear();
					PurchaseManager.inst().onStoreResult( StoreResult.SUCCESS, null );
				}
			} );

			return;
		}

		DebugLog.d( TAG, "consume -> queryInventoryAsync start" );

		billingHelper.queryInventoryAsync( true, checkList, new OnQueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished( BillingResult result, Inventory inventory ) {
				DebugLog.d( TAG, "QueryInventory for consume finished.  result: " + result );

				if ( result.isSuccess() ) {
					// Consumes every purchase the query returned for these SKUs, not only the
					// transactions named in items.
					billingHelper.consumeAsync( inventory.getAllPurchases(), new ConsumeListener() {

						@Override
						public void onConsumeMultiFinished( List<Purchase> purchaseList, List<BillingResult> results ) {
							// purchaseList and results are parallel lists: index i in one pairs
							// with index i in the other.
							HashSet<String> set = new HashSet<String>();
							for ( int i = 0; i < purchaseList.size(); ++i ) {
								Purchase purchase = purchaseList.get( i );
								BillingResult result = results.get( i );

								DebugLog.d( TAG, "Consume Result: " + "orderid: " + purchase.getOrderId() + " name:" + purchase.getPackageName()
									+ " result:" + result );

								// Only orders that were consumed successfully are removed from the
								// database and collected into set.
								if ( result.isSuccess() ) {
									set.add( purchase.getOrderId() );
									database.deletePurchase( purchase.getOrderId(), purchase.getSku() );
								}
							}

							// consumedItems ends up holding only the requested items whose
							// transaction_id matches a consumed order id. The overall result is
							// SUCCESS even if some consumes failed.
							PurchaseManager.inst().consumedItems.clear();
							for ( UnconsumedPurchase item : items ) {
								if ( set.contains( item.transaction_id ) ) {
									PurchaseManager.inst().consumedItems.add( item );

									try {
										StoreItem storeItem = PurchaseManager.inst().getStoreItem( item.store_item_id );

										JSONObject data = new JSONObject();
										data.put( "event", "cb_btn" );
										data.put( "tid", item.transaction_id );
										data.put( "sid", item.store_item_id );
										if ( storeItem != null ) {
											data.put( "uid", storeItem.item_uid );
										}
										data.put( "time", WebLogger.getStringTime() );
										WebLogger.inst().addLog( data.toString() );
									} catch ( JSONException e ) {
										DebugLog.e( TAG, "", e );
									}
								}
							}

							PurchaseManager.inst().onStoreResult( StoreResult.SUCCESS, null );
						}
					} );
				} else {
					PurchaseManager.inst().onStoreResult( StoreResult.ERROR_ETC, null );
				}
			}
		} );
	}

	@Override
	public Activity getOwnActivity() {
		return this;
	}

	@Override
	public void hideProgressBar() {
		progressBarHelper.handleHideProgressBar();
	}

	@Override
	public boolean isShownProgressBar() {
		return progressBarHelper.handleIsShownProgressBar();
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		DebugLog.d( TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data );
		// The helper handles the purchase flow's result and then calls purchaseFinishedListener.
		// Any result it does not handle ends the pending request with ERROR_ETC.
		if ( !billingHelper.handleActivityResult( requestCode, resultCode, data ) ) {
			// not handled by the billing helper
			super.onActivityResult( requestCode, resultCode, data );

			PurchaseManager.inst().onStoreResult( StoreResult.ERROR_ETC, null );
		} else {
			DebugLog.d( TAG, "onActivityResult handled by IABUtil." );
		}
	}

	@Override
	public void onConfigurationChanged( Configuration newConfig ) {
		super.onConfigurationChanged( newConfig );
		DebugLog.i( TAG, "onConfigurationChanged " + newConfig.toString() );
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		DebugLog.i( TAG, "onCreate " + savedInstanceState );

		// Window features must be requested before any content is added, so this runs before
		// anything else.
		Window mWin = this.getWindow();
		if ( mWin != null ) {
			requestWindowFeature( android.view.Window.FEATURE_NO_TITLE );
			mWin.setBackgroundDrawable( null );
		}

		super.onCreate( savedInstanceState );

		// Registers this instance with PurchaseManager as its store activity.
		PurchaseManager.inst().setStoreActivity( this );

		// Create the helper, passing it our context and the public key to verify signatures with
		billingHelper = new BillingHelper( this, PurchaseManager.Config.GoogleVendorPublicKey, savedInstanceState );
		billingHelper.setOnIabPurchaseFinishedListener( purchaseFinishedListener );

		billingHelper.enableDebugLogging( DebugLog.DEBUG );

		// Uses PurchaseManager's database. The cast requires that database to be a
		// PurchaseDatabase.
		database = (PurchaseDatabase) PurchaseManager.inst().getDatabase();

		flagOnStop = false;

		progressBarHelper = new ProgressBarHelper();
		progressBarHelper.handleOnCreate( this, savedInstanceState );
		// Restores the values written by onSaveInstanceState, so the keys must match there.
		// setupState is stored as an ordinal, so reordering SetupState would misread existing
		// bundles.
		if ( savedInstanceState != null ) {
			flagOnStop = savedInstanceState.getBoolean( "mFlagOnStop", false );
			setupState = SetupState.values()[savedInstanceState.getInt( "mSetupState", SetupState.Ready.ordinal() )];
			// A setup that was still running belonged to the previous helper, so it starts again.
			if ( setupState == SetupState.StartSetup ) setupState = SetupState.Ready;
			setupSuccess = savedInstanceState.getBoolean( "mSetupSuccess", false );
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		DebugLog.i( TAG, "onDestory" );

		// The helper is disposed and its field nulled before release() runs the one-time cleanup.
		if ( billingHelper != null )
			billingHelper.dispose();
		billingHelper = null;

		release();
	}

	// Callback for when a purchase is finished
	OnIabPurchaseFinishedListener purchaseFinishedListener = new OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished( BillingResult result, Purchase purchase ) {
			// Starts as ERROR_ETC; only the listed failure codes and success change it. The final
			// value also decides whether purchased items are refreshed at the end.
			StoreResult resultResult = StoreResult.ERROR_ETC;

			DebugLog.d( TAG, "Purchase finished: " + result + ", purchase: " + purchase );

			if ( result.isFailure() ) {
				DebugLog.e( TAG, "Error purchasing: " + result );
				switch ( result.getResponse() ) {
				// Responses -1005 and 1 are reported as a user cancel and logged as an lb_btn
				// event with the in-flight item's uid.
				case -1005:
				case 1:
					resultResult = StoreResult.ERROR_PURCHASE_CANCEL;
					try {
						JSONObject data = new JSONObject();
						data.put( "event", "lb_btn" );
						data.put( "uid", PurchaseManager.inst().getProcessingStoreItem().item_uid );
						data.put( "time", WebLogger.getStringTime() );
						WebLogger.inst().addLog( data.toString() );
					} catch ( JSONException e ) {
						DebugLog.e( TAG, "", e );
					}
					break;
				// Response 7 maps to ERROR_PURCHASED_ALREADY. The owned purchase for this one SKU
				// is fetched synchronously and, if its state is 0, written to the database so the
				// pushed history includes it.
				case 7:
					resultResult = StoreResult.ERROR_PURCHASED_ALREADY;
					try {
						final ArrayList<String> checkList = new ArrayList<String>();
						String store_item_id = PurchaseManager.inst().getProcessingStoreItem().store_item_id;
						checkList.add( store_item_id );

						Inventory inven = billingHelper.queryInventory( true, checkList );
						Purchase p = inven.getPurchase( store_item_id );
						if ( p != null && p.getPurchaseState() == 0 ) {
							database.updatePurchase( p.getOrderId(), p.getSku(), PurchaseState.PURCHASED, p.getPurchaseTime(),
								p.getDeveloperPayload(), p.getOriginalJson(), p.getSignature() );
						}
					} catch ( BillingException e ) {
						e.printStackTrace();
					}
					break;
				default:
					resultResult = StoreResult.ERROR_ETC;
					break;
				}

			} else {
				// The purchase is stored first, so pushPurchaseHistory below already sees it.
				resultResult = StoreResult.SUCCESS;

				database.updatePurchase( purchase.getOrderId(), purchase.getSku(), PurchaseState.PURCHASED, purchase.getPurchaseTime(),
					purchase.getDeveloperPayload(), purchase.getOriginalJson(), purchase.getSignature() );

				// Extra output data is optional. When PurchaseManager supplies it, the receipt
				// fields are added to that same object.
				JSONObject etcData = PurchaseManager.inst().getProcessingExtraOutputData();

				if ( etcData != null ) {
					try {
						etcData.put( "protocol", "googleplay_v3" );
						etcData.put( "store_item_id", purchase.getSku() );
						etcData.put( "tid", purchase.getOrderId() );
						etcData.put( "pkg_name", purchase.getPackageName() );
						etcData.put( "item_type", purchase.getItemType() );
						etcData.put( "token", purchase.getToken() );
						etcData.put( "original_json", purchase.getOriginalJson() );
						etcData.put( "signature", purchase.getSignature() );
						etcData.put( "purchase_time", purchase.getPurchaseTime() );
					} catch ( Exception e ) {
						Log.e( TAG, "", e );
					}
				}

				ProcessingStoreItem processingStoreItem = PurchaseManager.inst().getProcessingStoreItem();
				// Records the store's order id on the in-flight item.
				processingStoreItem.transaction_id = purchase.getOrderId();

				try {
					JSONObject data = new JSONObject();
					data.put( "event", "rb_btn" );
					data.put( "uid", processingStoreItem.item_uid );
					data.put( "tid", purchase.getOrderId() );
					data.put( "sid", processingStoreItem.store_item_id );
					data.put( "time", WebLogger.getStringTime() );
					WebLogger.inst().addLog( data.toString() );
				} catch ( JSONException e ) {
					DebugLog.e( TAG, "", e );
				}
			}

			// The receipt is rebuilt from the database after every outcome, failures included.
			StoreImpl_Main.pushPurchaseHistory( getApplicationContext() );

			PurchaseManager.inst().onStoreResult( resultResult, null );

			// Cancels and already-owned results also trigger a refresh; only ERROR_ETC skips it.
			if ( resultResult != StoreResult.ERROR_ETC ) {
				PurchaseManager.inst().refreshPurchasedItems();
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		DebugLog.i( TAG, "onPause " + isFinishing() );

		// When the activity is finishing, cleanup happens here instead of waiting for onDestroy.
		if ( this.isFinishing() ) {
			release();
		}
	}

	@Override
	public void purchase( final ProcessingStoreItem storeItem, JSONObject extraInputData ) {
		// Before setup has succeeded, the error is posted to arrive after this call returns.
		if ( !isSetupDone() ) {
			mainHandler.post( new Runnable() {
				@Override
				public void run() {
					PurchaseManager.inst().onStoreResult( StoreResult.ERROR_ETC, null );
				}
			} );

			return;
		}

		// The developer payload links the purchase to the item uid and the caller's extra data. If
		// put throws, the payload keeps whatever keys were added before the failure.
		JSONObject jsonPayloadObject = new JSONObject();
		try {
			jsonPayloadObject.put( "uid", storeItem.item_uid );
			jsonPayloadObject.put( "store", "googlemarketv3" );
			jsonPayloadObject.put( "etcdata", extraInputData );
		} catch ( Exception e ) {
		}

		storeItem.developer_payload = jsonPayloadObject.toString();

		PurchaseManager.inst().showProgress( Messages.MSG_processing_purchase );
		// The result comes back through onActivityResult and then purchaseFinishedListener.
		billingHelper.launchPurchaseFlow( this, storeItem.store_item_id, PURCHASE_REQUEST_CODE, purchaseFinishedListener, storeItem.developer_payload );
	}

	/**
	 * Request code that identifies the purchase flow's activity result.
	 */
	final static int PURCHASE_REQUEST_CODE = 10001;

	@Override
	public void queryStoreItemInfo( Context context, final Collection<String> store_item_ids, final StoreItemInfoCallback callback ) {
		// Uses a separate helper on the application context, so this works without this activity's
		// setup state. That helper is disposed once the callback has been given its result.
		final BillingHelper helper = new BillingHelper( context.getApplicationContext(), PurchaseManager.Config.GoogleVendorPublicKey, null );
		helper.enableDebugLogging( DebugLog.DEBUG );

		final Runnable disposeRunnable = new Runnable() {
			@Override
			public void run() {
				// An IllegalArgumentException from dispose is only printed.
				try {
					helper.dispose();
				} catch ( IllegalArgumentException e ) {
					e.printStackTrace();
				}
			}
		};

		helper.startSetup( new OnIabSetupFinishedListener() {
			public void onIabSetupFinished( BillingResult result ) {
				DebugLog.d( TAG, "Setup finished. " + result.isSuccess() );

				// If setup fails, the callback receives false and a null map.
				if ( ( result.isSuccess() == false ) ) {
					if ( callback != null ) {
						callback.OnCompleteQueryStoreItemInfo( false, null );
						disposeRunnable.run();
					}

					return;
				}

				// Copied into a list because the query needs a list and the same ids are walked
				// again afterwards.
				final ArrayList<String> list = new ArrayList<String>( store_item_ids );

				helper.queryInventoryAsync( true, list, new OnQueryInventoryFinishedListener() {
					public void onQueryInventoryFinished( BillingResult result, Inventory inventory ) {
						DebugLog.e( TAG, "onQueryInventoryFinished: " + result.toString() );

						HashMap<String, StoreItemInfo> itemInfo = null;

						// The map holds only ids that came back with SKU details; other ids are
						// logged and left out. If the query fails, the map stays null.
						if ( result.isSuccess() ) {
							itemInfo = new HashMap<String, StoreItemInfo>();

							for ( String id : list ) {
								SkuDetails info = inventory.getSkuDetails( id );
								if ( info != null ) {
									DebugLog.i( TAG, id + " : " + info.getTitle() + " " + info.getPrice() );
									itemInfo.put( id, new StoreItemInfo( info.getTitle(), info.getPrice(), info.getPriceAmountMicros(), info.getPriceCurrencyCode() ) );
								} else {
									DebugLog.e( TAG, id + " : no info" );
								}
							}
						}

						if ( callback != null ) {
							callback.OnCompleteQueryStoreItemInfo( result.isSuccess(), itemInfo );
						}

						disposeRunnable.run();
					}
				} );

			}
		} );
	}

	@Override
	public void restoreAll() {
		// Before setup has succeeded, the error is posted to arrive after this call returns.
		if ( !isSetupDone() ) {
			mainHandler.post( new Runnable() {
				@Override
				public void run() {
					PurchaseManager.inst().onStoreResult( StoreResult.ERROR_ETC, null );
				}
			} );

			return;
		}

		PurchaseManager.inst().showProgress( Messages.MSG_check_bought_history );
		// Queries with a null SKU list; the answer arrives in queryInventoryListener.
		billingHelper.queryInventoryAsync( false, null, queryInventoryListener );

	}

	/**
	 * Finishes restoreAll. On success the database is replaced by the store's purchases, and an
	 * empty inventory is reported as SUCCESS_BUT_NO_PURCHASED_ITEM. Here items are refreshed
	 * before onStoreResult is sent, the reverse of the purchase listener's order.
	 */
	OnQueryInventoryFinishedListener queryInventoryListener = new OnQueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished( BillingResult result, Inventory inventory ) {
			DebugLog.d( TAG, "Query inventory finished." );

			StoreResult storeResult = StoreResult.ERROR_ETC;

			if ( result.isFailure() ) {
				DebugLog.e( TAG, "Failed to query inventory: " + result );
				try {
					JSONObject data = new JSONObject();
					data.put( "event", "err" );
					data.put( "type", "failed_to_query_inventory" );
					data.put( "msg1", result.getMessage() );
					data.put( "msg2", result.getResponse() );
					data.put( "time", WebLogger.getStringTime() );
					WebLogger.inst().addLog( data.toString() );
				} catch ( JSONException e ) {
					DebugLog.e( TAG, "", e );
				}
			} else {
				DebugLog.d( TAG, "Query inventory was successful." );

				int nPurchased = syncPurchases( inventory );

				if ( nPurchased == 0 ) {
					storeResult = StoreResult.SUCCESS_BUT_NO_PURCHASED_ITEM;
				} else {
					storeResult = StoreResult.SUCCESS;
				}

			}

			StoreImpl_Main.pushPurchaseHistory( getApplicationContext() );

			if ( storeResult != StoreResult.ERROR_ETC ) {
				PurchaseManager.inst().refreshPurchasedItems();
			}

			PurchaseManager.inst().onStoreResult( storeResult, null );
		}

	};

	/**
	 * These keys must match the ones read in onCreate and ProgressBarHelper.handleOnCreate.
	 */
	protected void onSaveInstanceState( Bundle outState ) {
		super.onSaveInstanceState( outState );

		DebugLog.i( TAG, "onSaveInstanceState" );

		// ProgressDialog 정보를 저장해둔다.
		progressBarHelper.saveState( outState );

		// onStop 호출 유무
		outState.putBoolean( "mFlagOnStop", flagOnStop );

		outState.putInt( "mSetupState", setupState.ordinal() );
		outState.putBoolean( "mSetupSuccess", setupSuccess );

		billingHelper.saveState( outState );

	}

	@Override
	public void showProgressBar( String pbText ) {
		progressBarHelper.handleShowProgressBar( this, pbText );
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Setup starts only from Ready, so it runs once per instance even though onResume repeats.
		// A restored Done state skips it.
		if ( setupState == SetupState.Ready ) {
			setupState = SetupState.StartSetup;
			billingHelper.startSetup( new OnIabSetupFinishedListener() {
				public void onIabSetupFinished( BillingResult result ) {
					DebugLog.d( TAG, "Setup finished." );

					// Marks setup as finished whatever the result, then lets PurchaseManager
					// dispatch its request.
					setupState = SetupState.Done;
					PurchaseManager.inst().dispatchRequest();

					setupSuccess = result.isSuccess();

					// A failed setup is logged to WebLogger as an err event. After that, purchase,
					// consume and restoreAll answer ERROR_ETC.
					if ( !setupSuccess ) {
						DebugLog.e( TAG, "Problem setting up in-app billing: " + result );

						try {
							JSONObject data = new JSONObject();
							data.put( "event", "err" );
							data.put( "type", "failed_setting up" );
							data.put( "msg1", result.getMessage() );
							data.put( "msg2", result.getResponse() );
							data.put( "time", WebLogger.getStringTime() );
							WebLogger.inst().addLog( data.toString() );
						} catch ( JSONException e ) {
							DebugLog.e( TAG, "", e );
						}
					}
				}
			} );
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Only a restart after onStop arms the timeout; the first start does not.
		if ( flagOnStop ) {
			DebugLog.i( TAG, "onStart" );
			mainHandler.postDelayed( timeoutRunnable, TIMEOUT_RETURN_ACTIVITY_FROM_MARKET );
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Stays true for the rest of this instance, so each later onStart posts the timeout again.
		flagOnStop = true;

	}
}
