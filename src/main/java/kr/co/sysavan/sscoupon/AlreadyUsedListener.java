package kr.co.sysavan.sscoupon;

/**
 * Lets the host decide where the web view goes after the already-used coupon check.
 */
public interface AlreadyUsedListener {
	/**
	 * 이미 쿠폰을 사용했는지에 대한 결과를 반환한다.
	 * @param webView
	 * @param couponCode 쿠폰 코드
	 * @param itemId 상품 id
	 * @param yesNextUrl true인 경우 웹뷰에서 이동할 url
	 * @param noNextUrl false인 경우 웹뷰에서 이동할 url  
	 * @return 처리를 하였는지 여부. true를 반환한 경우 이동할 url을 직접 로딩한다. false를 반환하는 경우 다음 url로 로딩.
	 */
	public boolean onCheckAlreadyUsedResult(SSCouponWebView webView, String couponCode, String itemId, String yesNextUrl, String noNextUrl);
}
