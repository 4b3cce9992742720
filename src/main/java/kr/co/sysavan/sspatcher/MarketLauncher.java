/*
 * Opens an app's page in one of eight store apps, chosen by an int market code, by building and
 * starting an Intent for that market. Each launcher catches any failure and reports false.
 * launchMarket dispatches to these launchers and, when allowed, falls back to openWebMarket, which
 * opens a browser URL for the three markets that have one. findMarketFromCMSID and
 * getMarketCmsName map between the codes and the lowercase names found in CMS ids. MarketOptions
 * builds the referrer passed to the Google Play launcher.
 */
package kr.co.sysavan.sspatcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

/**
 * CMS 마켓 값에 따라 마켓 앱 또는 마켓 웹 페이지를 연다.
 *
 */
public class MarketLauncher {

    /**
     * Codes 1 to 8 are markets; NONE (0) means no market was identified.
     */
    public static final int MARKET_TSTORE = 1;      // SKT 플레닛
    public static final int MARKET_NAVER = 2;       // Naver Store
    public static final int MARKET_GOOGLEPLAY = 3;  // Google Play Store
    public static final int MARKET_SAMSUNG = 4;     // Samsung Galaxy Apps
    public static final int MARKET_AMAZON = 5;      // Amazon Store
    public static final int MARKET_XIAOMI = 6;      // Xiaomi Store
    public static final int MARKET_BAIDU = 7;       // Baidu Store
    public static final int MARKET_QIHOO360 = 8;    // Qihoo360 Store
    public static final int NONE = 0;
    /**
     * Order matters: findMarketFromCMSID returns the first match in this order, and a code left
     * out of this array can never be found.
     */
    public static final int[] MARKETS = {MARKET_TSTORE, MARKET_NAVER, MARKET_GOOGLEPLAY, MARKET_SAMSUNG, MARKET_AMAZON,
                                         MARKET_XIAOMI, MARKET_BAIDU, MARKET_QIHOO360};

    // CMS 에서 사용되는 마켓 값.
    public static final String MarketCmsName_TStore = "tstore";
    public static final String MarketCmsName_NaverStore = "nstore";
    public static final String MarketCmsName_GoogleMarket = "googlemarket";
    public static final String MarketCmsName_SamsungStore = "ssapps";
    public static final String MarketCmsName_AmazonStore = "amazon";
    public static final String MarketCmsName_XiaomiStore = "xiaomi";
    public static final String MarketCmsName_BaiduStore = "baidusoft";
    public static final String MarketCmsName_Qihoo360Store = "qihoo360";

    private static final String LOG_TAG = "ssmarket";
    /**
     * NEW_TASK lets startActivity work from a non-Activity context such as the application
     * context. SINGLE_TOP avoids stacking a second copy when the target activity is already on
     * top.
     */
    private static final int NEW_TASK_FLAG = Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP;

    /**
     * Returns false on any exception, including a missing target app or a null productid, which
     * lets launchMarket try the web page instead.
     */
    private static boolean launchTStore(Context context, String productid, boolean isUpdate) {
        // 업데이트의 경우 상품 ID 의 OA 를 00 으로 바꿔 업데이트 화면을 연다.
        boolean success = false;
        try {
            if (isUpdate) {
                Intent intent = new Intent();
                // Every "OA" in the id becomes "00", e.g. "OAabc" gives "PRODUCT_UPDATE/00abc/0".
                // The URI is passed as bytes in an extra, not as the Intent data.
                String uri = "PRODUCT_UPDATE/" + productid.replaceAll("OA", "00") + "/0";
                intent.addFlags(NEW_TASK_FLAG);
                intent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
                intent.setAction("COLLAB_ACTION");
                intent.putExtra("com.skt.skaf.COL.URI", uri.getBytes());
                intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");

                context.startActivity(intent);
            } else {
                // 상품 상세 화면 (제어코드 : PRODUCT_VIEW)
                String uri = "tstore://PRODUCT_VIEW/" + productid + "/0";
                // The non-update path uses the store's own URI scheme in an ACTION_VIEW intent
                // rather than naming a component.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                intent.addFlags(NEW_TASK_FLAG);
                context.startActivity(intent);
            }
            // Reached only when startActivity did not throw. It shows the intent was delivered,
            // not that the product page exists.
            success = true;
        } catch (Exception e) {
            Log.e(LOG_TAG, "", e);
        }

        return success;
    }

    private static boolean launchGooglePlay(Context context, String productid, boolean isUpdate, MarketOptions options) {
        boolean success = false;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(NEW_TASK_FLAG);
            // getAsReferrerValue already encodes each value. Uri.encode runs again over the whole
            // string so its = and & become %3D and %26 and stay inside the single referrer
            // parameter. For example, "utm_source=app_abc" is sent as "utm_source%3Dapp_abc".
            intent.setData(Uri.parse("market://details?id=" + productid + "&referrer="
                    + Uri.encode(MarketOptions.getAsReferrerValue(context, options))));
            context.startActivity(intent);
            success = true;
        } catch (Exception e) {
            Log.e(LOG_TAG, "", e);
        }

        return success;
    }

    private static boolean launchNaverStore(Context context, String productid, boolean isUpdate) {
        boolean success = false;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(NEW_TASK_FLAG);
            intent.setData(Uri.parse("appstore://store?packageName=" + productid));
            context.startActivity(intent);
            success = true;
        } catch (Exception e) {
            Log.e(LOG_TAG, "", e);
        }

        return success;
    }

    private static boolean launchSamsungStore(Context context, String productid, boolean isUpdate) {
        boolean success = false;
        try {
            Intent intent = new Intent();
            intent.setData(Uri.parse("samsungapps://ProductDetail/" + productid));
            intent.addFlags(NEW_TASK_FLAG);
            context.startActivity(intent);
            success = true;
        } catch (Exception e) {
            Log.e(LOG_TAG, "", e);
        }

        return success;
    }

    private static boolean launchAmazonStore(Context context, String productid, boolean isUpdate) {
        boolean success = false;
        try {
            Intent intent = new Intent();

            // 패키지명 형식이면 p 로, 아니면 asin 으로 조회한다.
            if (productid.contains(".")) {
                intent.setData(Uri.parse("amzn://apps/android?p=" + productid));
            } else {
                intent.setData(Uri.parse("amzn://apps/android?asin=" + productid));
            }

            intent.addFlags(NEW_TASK_FLAG);
            context.startActivity(intent);

            success = true;
        } catch (Exception e) {
            Log.e(LOG_TAG, "", e);
        }

        return success;
    }

    private static boolean launchXiaomiStore(Context context, String productid, boolean isUpdate) {
        boolean success = false;
        try {
            Intent intent = new Intent();
            // An explicit component is named, so only that store app can receive the intent. If
            // the app is absent, startActivity throws and false is returned.
            intent.setClassName("com.xiaomi.market", "com.xiaomi.market.ui.AppDetailActivity");
            intent.setData(Uri.parse("market://details?id=" + productid));
            intent.addFlags(NEW_TASK_FLAG);
            context.startActivity(intent);

            success = true;
        } catch (Exception e) {
            Log.e(LOG_TAG, "", e);
        }

        return success;
    }

    private static boolean launchBaiduStore(Context context, String productid, boolean isUpdate) {
        boolean success = false;
        try {
            Intent intent = new Intent();

            intent.setClassName("com.baidu.appsearch", "com.baidu.appsearch.UrlHandlerActivity");
            intent.setData(Uri.parse("market://details?id=" + productid));
            intent.addFlags(NEW_TASK_FLAG);
            context.startActivity(intent);

            success = true;
        } catch (Exception e) {
            Log.e(LOG_TAG, "", e);
        }

        return success;
    }

    /**
     * Matches by substring on the lowercased id, in two passes. The first pass requires an
     * underscore before the name, so a suffixed name wins over an earlier name elsewhere. For
     * example, "tstore_googlemarket" gives MARKET_GOOGLEPLAY, though the bare-name pass alone
     * would return MARKET_TSTORE. An id containing no name gives NONE, and a null cmsid throws.
     */
    public static int findMarketFromCMSID(String cmsid) {
        // Locale.US keeps lowercasing independent of the device locale, so an id containing
        // "XIAOMI" still matches "xiaomi" under a Turkish locale.
        String cmsid_lowercase = cmsid.toLowerCase(Locale.US);

        for (int market : MARKETS) {
            if (cmsid_lowercase.contains("_" + getMarketCmsName(market))) {
                return market;
            }
        }

        // Fallback without the underscore, e.g. "abcnstore" gives MARKET_NAVER.
        for (int market : MARKETS) {
            if (cmsid_lowercase.contains(getMarketCmsName(market))) {
                return market;
            }
        }

        return NONE;
    }

    private static boolean launchQihoo360Store(Context context, String productid, boolean isUpdate) {
        boolean success = false;
        try {
            Intent intent = new Intent();
            intent.setClassName("com.qihoo.appstore", "com.qihoo.appstore.activities.SearchDistributionActivity");
            intent.setData(Uri.parse("market://details?id=" + productid));
            intent.addFlags(NEW_TASK_FLAG);
            context.startActivity(intent);

            success = true;
        } catch (Exception e) {
            Log.e(LOG_TAG, "", e);
        }

        return success;
    }

    /**
     * NONE and any value outside 1 to 8 reach the default case and throw IllegalStateException.
     */
    public static String getMarketCmsName(int market) {
        String marketName;
        switch (market) {
            case MARKET_TSTORE:      marketName = MarketCmsName_TStore; break;
            case MARKET_NAVER:       marketName = MarketCmsName_NaverStore; break;
            case MARKET_GOOGLEPLAY:  marketName = MarketCmsName_GoogleMarket; break;
            case MARKET_SAMSUNG:     marketName = MarketCmsName_SamsungStore; break;
            case MARKET_AMAZON:      marketName = MarketCmsName_AmazonStore; break;
            case MARKET_XIAOMI:      marketName = MarketCmsName_XiaomiStore; break;
            case MARKET_BAIDU:       marketName = MarketCmsName_BaiduStore; break;
            case MARKET_QIHOO360:    marketName = MarketCmsName_Qihoo360Store; break;

            default:
                throw new IllegalStateException("Not Implemented");
        }

        return marketName;
    }

    public static boolean launchMarket(Context context, int market, String productid, boolean isUpdate, boolean allowOpenWebIfNotInstalled) {
        return launchMarket(context, market, productid, isUpdate, allowOpenWebIfNotInstalled, null);
    }

    /**
     * NONE returns false without trying any launcher or the web fallback, and any other unknown
     * code throws. options is read only for MARKET_GOOGLEPLAY.
     */
    public static boolean launchMarket(Context context, int market, String productid, boolean isUpdate, boolean allowOpenWebIfNotInstalled, MarketOptions options) {
        boolean success;

        if (market == NONE) {
            success = false;
        } else {
            switch (market)
            {
                case MARKET_TSTORE:     success = launchTStore(context, productid, isUpdate);
                    break;

                case MARKET_NAVER:      success = launchNaverStore(context, productid, isUpdate);
                    break;

                case MARKET_GOOGLEPLAY: success = launchGooglePlay(context, productid, isUpdate, options);
                    break;

                case MARKET_SAMSUNG:    success = launchSamsungStore(context, productid, isUpdate);
                    break;

                case MARKET_AMAZON:     success = launchAmazonStore(context, productid, isUpdate);
                    break;

                case MARKET_XIAOMI:     success = launchXiaomiStore(context, productid, isUpdate);
                    break;

                case MARKET_BAIDU:      success = launchBaiduStore(context, productid, isUpdate);
                    break;

                case MARKET_QIHOO360:   success = launchQihoo360Store(context, productid, isUpdate);
                    break;

                default: throw new IllegalStateException("Not Implemented");
            }

            // The web page is tried only after the app launch failed and only when the caller
            // allows it. It can still fail for markets with no web URL.
            if (!success && allowOpenWebIfNotInstalled) {
                success = openWebMarket(context, market, productid);
            }
        }

        return success;
    }

    /**
     * Builds a browser URL only for MARKET_TSTORE, MARKET_AMAZON and MARKET_GOOGLEPLAY. The other
     * five known markets leave webURL null and return false, NONE returns false, and unknown codes
     * throw.
     */
    public static boolean openWebMarket(Context context, int market, String productid) {
        boolean success;

        if (market == NONE) {
            success = false;
        } else {
            String webURL = null;

            switch (market) {
                case MARKET_TSTORE:
                    webURL = "http://m.tstore.co.kr/userpoc/mp.jsp?pid=" + productid;
                    break;

                case MARKET_AMAZON:
                // A dot marks a package name, sent as p; anything else is sent as asin, the same
                // rule the app launcher uses.
                if (productid.contains(".")) {
                    webURL = "http://www.amazon.com/gp/mas/dl/android?p=" + productid;
                } else {
                    webURL = "http://www.amazon.com/gp/mas/dl/android?asin=" + productid;
                }
                    break;

                case MARKET_NAVER:
                case MARKET_XIAOMI:
                case MARKET_SAMSUNG:
                case MARKET_BAIDU:
                case MARKET_QIHOO360:
                    break;

                case MARKET_GOOGLEPLAY:
                    webURL = "http://market.android.com/details?id=" + productid;
                    break;

                default: throw new IllegalStateException("Not implemented");
            }

            // Covers the markets whose case left webURL null.
            if (TextUtils.isEmpty(webURL)) {
                success = false;
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webURL));
                    intent.addFlags(NEW_TASK_FLAG);
                    context.startActivity(intent);
                    success = true;
                } catch (Exception e) {
                    DebugLog.e(LOG_TAG, "", e);
                    success = false;
                }
            }
        }

        return success;
    }


    /**
     * Optional campaign fields set by the caller; only launchGooglePlay reads them, through
     * getAsReferrerValue.
     */
    public static class MarketOptions {
        public String utmSource;
        public String utmMedium;
        public String utmCampaign;

        /**
         * utm_source is always present: options.utmSource if non-empty, else a value derived from
         * the package name. Medium and campaign are added only when non-empty. Example: options
         * null and package "kr.co.sysavan.abc_android_googlemarket" gives "utm_source=app_abc".
         */
        public static String getAsReferrerValue(Context context, MarketOptions options) {
            String result = "";

            String utmSource = options != null && !TextUtils.isEmpty(options.utmSource) ? options.utmSource : getUtmSourceFromPackageName(context);
            // Each value is encoded on its own, so an & or = inside a value cannot split its pair.
            result += "utm_source=" + Uri.encode(utmSource);

            if (options != null) {
                if (!TextUtils.isEmpty(options.utmMedium)) {
                    result += "&utm_medium=" + Uri.encode(options.utmMedium);
                }

                if (!TextUtils.isEmpty(options.utmCampaign)) {
                    result += "&utm_campaign=" + Uri.encode(options.utmCampaign);
                }
            }

            return result;
        }

        /**
         * Strips the prefix and the suffix independently, each only when present.
         * "kr.co.sysavan.abc" gives "app_abc", and a package with neither affix keeps its full
         * name, e.g. "com.example.game" gives "app_com.example.game".
         */
        public static String getUtmSourceFromPackageName(Context context) {
            String packageName = context.getPackageName();

            final String packagePrefix = "kr.co.sysavan.";

            if (packageName.startsWith(packagePrefix)) {
                packageName = packageName.substring(packagePrefix.length());
            }

            final String packagePostfix = "_android_googlemarket";

            if (packageName.endsWith(packagePostfix)) {
                packageName = packageName.substring(0, packageName.length() - packagePostfix.length());
            }

            return "app_" + packageName;
        }
    }

} // class
