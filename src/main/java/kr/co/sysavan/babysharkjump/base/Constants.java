/*
 * Holds app-wide static settings: app and CMS identifiers, store name, coupon path, publishing
 * store, and the Facebook app id.
 */
package kr.co.sysavan.babysharkjump.base;

import kr.co.sysavan.ssiap.PurchaseManager;

public class Constants {

	public static String mAppId = "YOUR_APP_ID";

	public static String mCmsId = "YOUR_CMS_ID";
	public static String mStore = "googlemarket";
	
	public static String mCouponExternalPath = "babysharkjump"; // coupon

    public static PurchaseManager.Store mPublishingStore = PurchaseManager.Store.GoogleStoreV3; // 퍼블리싱 스토어

    /**
     * FacebookShareHelper reads this when it first builds its client.
     */
    public static String FACEBOOK_APP_ID = "";

}
