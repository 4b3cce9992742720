package kr.co.sysavan;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import kr.co.sysavan.sscoupon.CouponManager;
import kr.co.sysavan.sscoupon.CouponRequestConfig;
import kr.co.sysavan.sscoupon.RegisterResultListener;
import kr.co.sysavan.sscoupon.SSCouponWebView;
import kr.co.sysavan.ssgamelib.CommonGLQueueMessage;

/**
 * Static bridge between native game code and CouponManager: shows the coupon page in a dialog or
 * an activity, and hands the registration results and the closing to native code through the
 * queue.
 */
public class SSGameCoupon {

	public static interface SSGameCouponQueueMessage extends CommonGLQueueMessage {
	}

	public static int REQCODE_COUPON = 1682101;

	private static Activity mAct = null;
	private static CommonGLQueueMessage mQueueMessage = null;
	private static Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * On success, itemIdOrError is the coupon's item id; on failure, the page's error status.
	 */
	public static native void onSSGameCouponRegisterResult(boolean success, String couponNumber, String itemIdOrError);

	public static native void onSSGameCouponClosed();

	/**
	 * The coupon activity that showCouponActivity started has ended: native code is told that it closed.
	 */
	public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQCODE_COUPON) {
			return false;
		}
		resultListener.onClose();
		return true;
	}

	static public void setActivity(Activity act) {
		mAct = act;
	}

	public static void setQueueMessage(CommonGLQueueMessage msg) {
		mQueueMessage = msg;
	}

	/**
	 * configJson holds CouponRequestConfig's keys (coupon_code, player_key, partner, url, ...).
	 */
	public static void showCouponDialog(final String configJson) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				CouponManager.startSSCouponDialog(mAct, makeConfig(configJson));
			}
		});
	}

	public static void showCouponActivity(final String configJson) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				CouponManager.startSSCouponActivity(mAct, REQCODE_COUPON, makeConfig(configJson));
			}
		});
	}

	/**
	 * Shows the coupon page for a coupon link that started the activity; false when it was not
	 * started by one.
	 */
	public static boolean showCouponFromLaunchLink() {
		final CouponRequestConfig config = CouponManager.getCouponRequestConfigFromIntent(mAct.getIntent());
		if (config == null) {
			return false;
		}
		config.setRegisterResultListener(resultListener);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				CouponManager.startSSCouponDialog(mAct, config);
			}
		});
		return true;
	}

	public static boolean hasCoupon(String couponNumber) {
		return CouponManager.hasCoupon(couponNumber);
	}

	/**
	 * A JSON array of the saved coupons ({coupon_code, item_id, addedtime}).
	 */
	public static String getCoupons() {
		JSONArray coupons = new JSONArray();
		for (CouponManager.Coupon coupon : CouponManager.getCoupons()) {
			try {
				coupons.put(new JSONObject(coupon.toString()));
			} catch (Exception e) {
				Log.e("SSGameCoupon", "", e);
			}
		}
		return coupons.toString();
	}

	private static CouponRequestConfig makeConfig(String configJson) {
		CouponRequestConfig config = new CouponRequestConfig();
		try {
			config.put(new JSONObject(configJson));
		} catch (Exception e) {
			Log.e("SSGameCoupon", "", e);
		}
		config.setRegisterResultListener(resultListener);
		return config;
	}

	/**
	 * Returns false, so the page goes on to its next URL.
	 */
	private static final RegisterResultListener resultListener = new RegisterResultListener() {
		@Override
		public void onClose() {
			mQueueMessage.run(new Runnable() {
				@Override
				public void run() {
					onSSGameCouponClosed();
				}
			});
		}

		@Override
		public boolean onRegisterResultSuccess(SSCouponWebView webView, final CouponManager.Coupon coupon, String finalUrl) {
			mQueueMessage.run(new Runnable() {
				@Override
				public void run() {
					onSSGameCouponRegisterResult(true, coupon.couponNumber, coupon.itemID);
				}
			});
			return false;
		}

		@Override
		public boolean onRegisterResultFailed(SSCouponWebView webView, final String coupon, final String errorCode) {
			mQueueMessage.run(new Runnable() {
				@Override
				public void run() {
					onSSGameCouponRegisterResult(false, coupon, errorCode);
				}
			});
			return false;
		}
	};
}
