/*
 * Callback for the coupon web view: success receives the redeemed coupon and final URL, failure an
 * error code such as these constants.
 */
package kr.co.sysavan.sscoupon;

public interface RegisterResultListener {
	public static String ERROR_ALREADYUSED = "error_alreadyused ";
	public static String ERROR_EXPIRED = "error_expired";
	public static String ERROR_INVALID_COUPON = "error_invalidcoupon";
	public static String ERROR_COUNT0 = "error_count0";

	void onClose();
	boolean onRegisterResultSuccess(SSCouponWebView webView, CouponManager.Coupon coupon, String finalUrl);
	boolean onRegisterResultFailed(SSCouponWebView webView, String coupon, String errorCode);
}
