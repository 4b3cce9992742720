/*
 * Activity that serves as PurchaseManager's store controller for countable items only. A purchase
 * first queries the inventory for its SKU, consumes any existing owned purchase, and then launches
 * the purchase flow. The finish listener records successful orders in OrderStore, logs web events,
 * consumes the purchase and reports SUCCESS to PurchaseManager. Billing setup starts on the first
 * onResume; when it finishes, PurchaseManager.dispatchRequest lets queued requests proceed. Once
 * the activity has been stopped, later onStart calls arm a ten minute timeout that reports
 * ERROR_TIMEOUT, and finishing or destroying the activity cancels it once. Restore, consume and
 * item-info queries throw.
 */
package kr.co.sysavan.ssiap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

import java.util.ArrayList;
import java.util.Collection;

import kr.co.sysavan.ssiap.PurchaseManager.CATEGORY;
import kr.co.sysavan.ssiap.PurchaseManager.Messages;
import kr.co.sysavan.ssiap.PurchaseManager.ProcessingStoreItem;
import kr.co.sysavan.ssiap.PurchaseManager.StoreItemInfoCallback;
import kr.co.sysavan.ssiap.PurchaseManager.StoreResult;
import kr.co.sysavan.ssiap.PurchaseManager.UnconsumedPurchase;
import kr.co.sysavan.ssiap.db.OrderStore;
import kr.co.sysavan.ssiap.iab.BillingHelper;
import kr.co.sysavan.ssiap.iab.BillingResult;
import kr.co.sysavan.ssiap.iab.Inventory;
import kr.co.sysavan.ssiap.iab.OrderConstant;
import kr.co.sysavan.ssiap.iab.Purchase;
import kr.co.sysavan.sspatcher.DebugLog;
import kr.co.sysavan.sspatcher.WebLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that runs purchases through BillingHelper.
 *
 */
@Deprecated
public class GoogleStoreForComico extends Activity implements PurchaseManager.StoreController {
	private static final String TAG = "GoogleStoreCompat";

	/**
	 * Main-looper handler, used both for the timeout and to move billing callbacks back onto the
	 * main thread.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Timeout for returning to this activity from the Market
	 */

	public static final long TIMEOUT_RETURN_ACTIVITY_FROM_MARKET = 600000; //ms, 10 minute

	//BillingHelper
	BillingHelper mIABHelper;

	/**
	 * Set in onStop and kept across recreation; while true, each onStart posts another timeout.
	 */
	boolean mFlagOnStop = false;

	OrderStore orderStore;

	ProgressBarHelper progressHandler = new ProgressBarHelper();


	/**
	 * Runs only if cancelTimeoutAndFinish has not removed it within
	 * TIMEOUT_RETURN_ACTIVITY_FROM_MARKET ms.
	 */
	Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			PurchaseManager.inst().hideProgressBar2();
			PurchaseManager.inst().onStoreResult(StoreResult.ERROR_TIMEOUT, null);
		}
	};

	private boolean endOfActivity = false;

	/**
	 * Both onPause (when finishing) and onDestroy call this; endOfActivity makes the removal and
	 * the state reset happen only once.
	 */
	private void cancelTimeoutAndFinish() {
		if (!endOfActivity) {
			endOfActivity = true;
			mainHandler.removeCallbacks(timeoutRunnable);
			PurchaseManager.inst().resetRequestState();
		}
	}

	/**
	 * Called when BillingHelper complete purchase.
	 */
	BillingHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new BillingHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(BillingResult result, Purchase purchase) {
			// Starts as ERROR_ETC, so any failure code not listed below is reported as a generic
			// error.
			StoreResult storeResult = StoreResult.ERROR_ETC;

			DebugLog.debug(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			if (result.isFailure()) {
				DebugLog.error(TAG, "Error purchasing: " + result);

				switch (result.getResponse()) {
					// user canceled
					case -1005:
					case 1:
						storeResult = StoreResult.ERROR_PURCHASE_CANCEL;
						// Logs a cancel event with the processing item's uid; a JSON failure is
						// only logged and does not change the result.
						try {
							JSONObject logJSONData = new JSONObject();
							logJSONData.put("event", "lb_btn");
							logJSONData.put("uid", PurchaseManager.inst().getProcessingStoreItem().item_uid);
							logJSONData.put("time", WebLogger.getStringTime());

							WebLogger.inst().addLog(logJSONData.toString());
						} catch (JSONException e) {
							DebugLog.error(TAG, "", e);
						}
						break;
					// item already owned
					case 7:
						storeResult = StoreResult.ERROR_PURCHASED_ALREADY;
						DebugLog.error(TAG, "Developer bug!!!!");
						break;
					default:
						break;
				}

				PurchaseManager.inst().onStoreResult(storeResult, null);

				// Purchased items are refreshed only for a recognised code (cancel or already
				// owned), not for generic errors.
				if (storeResult != StoreResult.ERROR_ETC)
					PurchaseManager.inst().refreshPurchasedItems();

			} else {
				storeResult = StoreResult.SUCCESS;

				// The order is stored as PURCHASED before consumption starts, so it is recorded
				// whatever the consume outcome.
				orderStore.insertOrder(purchase.getOrderId(), purchase.getSku(), OrderConstant.PurchaseState.PURCHASED, purchase.getPurchaseTime(), purchase.getDeveloperPayload());

				ProcessingStoreItem psi = PurchaseManager.inst().getProcessingStoreItem();
				// Stores the order id on the shared processing item so PurchaseManager can read it
				// with the result.
				psi.transaction_id = purchase.getOrderId();

				try {
					JSONObject logJSONData = new JSONObject();

					logJSONData.put("event", "rb_btn");
					logJSONData.put("uid", psi.item_uid);
					logJSONData.put("tid", purchase.getOrderId());
					logJSONData.put("sid", psi.store_item_id);
					logJSONData.put("time", WebLogger.getStringTime());

					WebLogger.inst().addLog(logJSONData.toString());
				} catch (JSONException e) {
					DebugLog.error(TAG, "", e);
				}

				// The consume result is only logged; SUCCESS and the refresh are always posted to
				// the main thread afterwards.
				mIABHelper.consumeAsync(purchase, new BillingHelper.OnConsumeFinishedListener() {
					@Override
					public void onConsumeFinished(Purchase purchase, BillingResult result) {
						DebugLog.info(TAG, "consume after purchase : " + result.isSuccess());

						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								PurchaseManager.inst().onStoreResult(StoreResult.SUCCESS, null);
								PurchaseManager.inst().refreshPurchasedItems();
							}
						});
					}
				});
			}
		}
	};

	/**
	 * Moves from Ready to StartSetup in onResume and to Done in the setup callback; it is saved by
	 * ordinal.
	 */
	enum SetupState {
		Ready,
		StartSetup,
		Done,
	}

	SetupState mSetupState = SetupState.Ready;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DebugLog.info(TAG, "onConfigurationChanged " + newConfig.toString());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DebugLog.info(TAG, "onCreate " + savedInstanceState);

		{
			Window win = getWindow();
			if (win != null) {
				// A window feature must be requested before content is added, so this runs before
				// super.onCreate.
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				win.setBackgroundDrawable(null);
			}
		}

		super.onCreate(savedInstanceState);

		PurchaseManager.inst().setStoreActivity(this);

		// The helper receives the bundle written by mIABHelper.saveState, so it can pick up its
		// state after recreation.
		mIABHelper = new BillingHelper(this, PurchaseManager.Config.GoogleVendorPublicKey, savedInstanceState);
		mIABHelper.setOnIabPurchaseFinishedListener(mPurchaseFinishedListener);
		mIABHelper.enableDebugLogging(DebugLog.DEBUG);

		orderStore = (OrderStore) PurchaseManager.inst().getDatabase();

		progressHandler.handleOnCreate(this, savedInstanceState);

		if (savedInstanceState != null) {
			mFlagOnStop = savedInstanceState.getBoolean("mFlagOnStop", false);
			// Restored by ordinal through values(); the default 0 maps to Ready.
			mSetupState = SetupState.values()[savedInstanceState.getInt("mSetupState", 0)];
			// A setup that was still running belonged to the previous helper, so it starts again.
			if (mSetupState == SetupState.StartSetup) mSetupState = SetupState.Ready;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DebugLog.info(TAG, "onDestory");

		if (mIABHelper != null) mIABHelper.dispose();
		mIABHelper = null;

		cancelTimeoutAndFinish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		DebugLog.info(TAG, "onPause " + isFinishing());

		// Cleanup runs only when finishing, so a pause while another screen is in front keeps the
		// timeout armed.
		if (isFinishing()) {
			cancelTimeoutAndFinish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Setup starts only from Ready, so later resumes do not start a second setup.
		if (mSetupState == SetupState.Ready) {
			mSetupState = SetupState.StartSetup;
			mIABHelper.startSetup(new BillingHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(BillingResult result) {
					DebugLog.debug(TAG, "Setup finished.");

					mSetupState = SetupState.Done;
					// Queued requests are dispatched whatever the setup result; a failure is only
					// logged.
					PurchaseManager.inst().dispatchRequest();

					if (!result.isSuccess()) {
						DebugLog.error(TAG, "Problem setting up in-app billing: " + result);
					}
				}
			});
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		DebugLog.info(TAG, "onSaveInstanceState");

		progressHandler.saveState(outState);

		outState.putBoolean("mFlagOnStop", mFlagOnStop);
		outState.putInt("mSetupState", mSetupState.ordinal());
		mIABHelper.saveState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (mFlagOnStop) {
			DebugLog.info(TAG, "onStart");

			// removeCallbacks in cancelTimeoutAndFinish removes every pending copy of this
			// runnable, including several posted by repeated starts.
			mainHandler.postDelayed(timeoutRunnable, TIMEOUT_RETURN_ACTIVITY_FROM_MARKET);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		mFlagOnStop = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugLog.debug(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// A result the helper does not claim goes to super and is reported to PurchaseManager as
		// ERROR_ETC.
		if (!mIABHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);

			PurchaseManager.inst().onStoreResult(StoreResult.ERROR_ETC, null);
		} else {
			DebugLog.debug(TAG, "onActivityResult handled by IABUtil.");
		}
	}

	/**
	 * Purchase start
	 *
	 * @param processingStoreItem Purchase store item
	 * @param etcJsonData         Other info
	 */
	@Override
	public void purchase(final ProcessingStoreItem processingStoreItem, JSONObject etcJsonData) {

		// Only COUNTABLE_ITEM is accepted; other types throw before any payload or progress
		// message is set.
		if (processingStoreItem.item_type != CATEGORY.COUNTABLE_ITEM)
			throw new IllegalStateException("Only support countable item");

		// Payload is {uid, store, etcdata}. A failing put is swallowed, so the payload may be
		// partial but is still assigned.
		JSONObject dp = new JSONObject();

		try {
			dp.put("uid", processingStoreItem.item_uid);
			dp.put("store", "googlemarket");
			dp.put("etcdata", etcJsonData);
		} catch (Exception ex) {
		}

		processingStoreItem.developer_payload = dp.toString();

		PurchaseManager.inst().showProgressMessage(Messages.MSG_processing_purchase);

		ArrayList<String> skus = new ArrayList<String>();
		skus.add(processingStoreItem.store_item_id);
		// Queries only this SKU, to see whether an owned purchase of it is still unconsumed.
		mIABHelper.queryInventoryAsync(false, skus, new BillingHelper.OnQueryInventoryFinishedListener() {

			@Override
			public void onQueryInventoryFinished(final BillingResult result, final Inventory inventory) {
				DebugLog.debug(TAG, "QueryInventory for consume finished.  result: " + result);

				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (result.isSuccess()) {    // purchase product.
							// An owned purchase of the same SKU is consumed first so that the item
							// can be bought again; with none, the flow launches at once.
							Purchase p = inventory.getPurchase(processingStoreItem.store_item_id);

							if (p == null) {
								mIABHelper.launchPurchaseFlow(GoogleStoreForComico.this, processingStoreItem.store_item_id, REQUEST_CODE_PURCHASE, mPurchaseFinishedListener, processingStoreItem.developer_payload);
							} else {
								mIABHelper.consumeAsync(p, new BillingHelper.OnConsumeFinishedListener() {
									@Override
									public void onConsumeFinished(Purchase purchase, final BillingResult result) {
										// After a successful consume the purchase flow relaunches
										// 200 ms later; a failed consume reports ERROR_ETC and no
										// purchase starts.
										mainHandler.postDelayed(new Runnable() {
											@Override
											public void run() {
												if (result.isSuccess()) {
													mIABHelper.launchPurchaseFlow(GoogleStoreForComico.this, processingStoreItem.store_item_id, REQUEST_CODE_PURCHASE, mPurchaseFinishedListener, processingStoreItem.developer_payload);
												} else {
													PurchaseManager.inst().onStoreResult(StoreResult.ERROR_ETC, null);
												}
											}
										}, 200);
									}
								});
							}
						} else {    // cannot check product owned
							PurchaseManager.inst().onStoreResult(StoreResult.ERROR_ETC, null);
						}
					}
				});
			}
		});
	}

	@Override
	public void restoreAll() {
		// This controller supports only purchase; restore, consume and item-info queries all throw
		// IllegalStateException.
		throw new IllegalStateException("Not support restoreAll()");
	}

	@Override
	public void consume(Collection<UnconsumedPurchase> items) {
		throw new IllegalStateException("Not support consume()");
	}

	@Override
	public void queryStoreItemInfo(Context context, Collection<String> store_item_ids, StoreItemInfoCallback callback) {
		throw new IllegalStateException("Not supported");
	}

	@Override
	public Activity getOwnActivity() {
		return this;
	}

	@Override
	public void showProgressBar(String message) {
		progressHandler.handleShowProgressBar(this, message);
	}


	@Override
	public void hideProgressBar() {
		progressHandler.handleHideProgressBar();
	}

	@Override
	public boolean isShownProgressBar() {
		return progressHandler.handleIsShownProgressBar();
	}

	@Override
	public void close() {
		finish();
	}

	/**
	 * Request code given to launchPurchaseFlow; the store result comes back through
	 * onActivityResult to mIABHelper.handleActivityResult.
	 */
	static final int REQUEST_CODE_PURCHASE = 10001;
}
