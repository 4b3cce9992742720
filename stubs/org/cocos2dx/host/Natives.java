// The native game's side (libgame and the NPK reader, host programs, not rebuilt): one Robolectric
// shadow per class with native methods. Each call is printed and kept by NativeCalls, which answers
// it with what the host was told to answer (nothing by default, so NPK opens nothing).
// Generated from the native declarations; robolectric.properties lists these shadows.
package org.cocos2dx.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Each shadow replaces a native method with a static body that passes the name "Class.method" and
 * the arguments to NativeCalls.call, so an answer takes effect only when it is registered under
 * exactly that string. Methods that return a value turn the answer into a number, or 0 when none
 * is set, so a non-numeric answer throws ClassCastException; onCheckToBeUpdatedFile casts its
 * answer to String. The GameActivity shadow extends ShadowActivity, so the activity keeps
 * Robolectric's usual shadow behaviour besides these three methods.
 */
public class Natives {
    @Implements(value = kr.co.sysavan.SSGameBoard.class, isInAndroidSdk = false)
    public static class SSGameBoard {
        @Implementation
        protected static void onSSGameBoardClosed() {
            NativeCalls.call("SSGameBoard.onSSGameBoardClosed");
        }
    }

    @Implements(value = kr.co.sysavan.SSGameContentProxy.class, isInAndroidSdk = false)
    public static class SSGameContentProxy {
        @Implementation
        protected static void onContentDownloadStatus(String key, int status, long downloaded, long total) {
            NativeCalls.call("SSGameContentProxy.onContentDownloadStatus", key, status, downloaded, total);
        }

        @Implementation
        protected static void onContentDownloadResult(String key, int result, boolean valid) {
            NativeCalls.call("SSGameContentProxy.onContentDownloadResult", key, result, valid);
        }
    }

    @Implements(value = kr.co.sysavan.SSGameCoupon.class, isInAndroidSdk = false)
    public static class SSGameCoupon {
        @Implementation
        protected static void onSSGameCouponRegisterResult(boolean success, String couponNumber, String itemIdOrError) {
            NativeCalls.call("SSGameCoupon.onSSGameCouponRegisterResult", success, couponNumber, itemIdOrError);
        }

        @Implementation
        protected static void onSSGameCouponClosed() {
            NativeCalls.call("SSGameCoupon.onSSGameCouponClosed");
        }
    }

    @Implements(value = kr.co.sysavan.SSGameIAP.class, isInAndroidSdk = false)
    public static class SSGameIAP {
        @Implementation
        protected static void SSGameIAP_PurchaseProductResult(String itemId, int result) {
            NativeCalls.call("SSGameIAP.SSGameIAP_PurchaseProductResult", itemId, result);
        }

        @Implementation
        protected static void SSGameIAP_RestoreProductResult(String itemIdsJsonArray, int result) {
            NativeCalls.call("SSGameIAP.SSGameIAP_RestoreProductResult", itemIdsJsonArray, result);
        }

        @Implementation
        protected static void SSGameIAP_ProductInfoResult(String itemId, String itemName, String price, String priceDouble, String priceCurrency, String priceLocation) {
            NativeCalls.call("SSGameIAP.SSGameIAP_ProductInfoResult", itemId, itemName, price, priceDouble, priceCurrency, priceLocation);
        }
    }

    @Implements(value = kr.co.sysavan.SSGameIServiceAPI.class, isInAndroidSdk = false)
    public static class SSGameIServiceAPI {
        @Implementation
        protected static void onPlayerRegisterToRealm(boolean ret, boolean samePlayer) {
            NativeCalls.call("SSGameIServiceAPI.onPlayerRegisterToRealm", ret, samePlayer);
        }

        @Implementation
        protected static void onPlayerRegisterToKakao(boolean ret, boolean samePlayer) {
            NativeCalls.call("SSGameIServiceAPI.onPlayerRegisterToKakao", ret, samePlayer);
        }

        @Implementation
        protected static void onPlayerRegisterToFacebook(boolean ret, boolean samePlayer) {
            NativeCalls.call("SSGameIServiceAPI.onPlayerRegisterToFacebook", ret, samePlayer);
        }

        @Implementation
        protected static void onPlayerGetMetaByKey(boolean ret, String metaJson) {
            NativeCalls.call("SSGameIServiceAPI.onPlayerGetMetaByKey", ret, metaJson);
        }

        @Implementation
        protected static void onPlayerClearMetaByKey(boolean ret, String foceRet) {
            NativeCalls.call("SSGameIServiceAPI.onPlayerClearMetaByKey", ret, foceRet);
        }

        @Implementation
        protected static void onPlayerSetMetaByKey(boolean result) {
            NativeCalls.call("SSGameIServiceAPI.onPlayerSetMetaByKey", result);
        }

        @Implementation
        protected static void onSendPaymentToKakao(boolean result) {
            NativeCalls.call("SSGameIServiceAPI.onSendPaymentToKakao", result);
        }

        @Implementation
        protected static void onPlayerSetMetaExtensionByKey(boolean ret, String extJson,String lobbyJson) {
            NativeCalls.call("SSGameIServiceAPI.onPlayerSetMetaExtensionByKey", ret, extJson, lobbyJson);
        }

        @Implementation
        protected static void onPlayerGetMetaByFacebookId(boolean ret, String gameJson,String lobbyJson) {
            NativeCalls.call("SSGameIServiceAPI.onPlayerGetMetaByFacebookId", ret, gameJson, lobbyJson);
        }

        @Implementation
        protected static void onPlayerGetMetaByKakaoId(boolean ret, String gameJson,String lobbyJson) {
            NativeCalls.call("SSGameIServiceAPI.onPlayerGetMetaByKakaoId", ret, gameJson, lobbyJson);
        }

        @Implementation
        protected static void onCounter(boolean ret, String userCounter, int val) {
            NativeCalls.call("SSGameIServiceAPI.onCounter", ret, userCounter, val);
        }

        @Implementation
        protected static void onEventApply(boolean ret, int id, int amount) {
            NativeCalls.call("SSGameIServiceAPI.onEventApply", ret, id, amount);
        }

        @Implementation
        protected static void onEventList(boolean ret, String envMeta) {
            NativeCalls.call("SSGameIServiceAPI.onEventList", ret, envMeta);
        }
    }

    @Implements(value = kr.co.sysavan.SSGameImagePicker.class, isInAndroidSdk = false)
    public static class SSGameImagePicker {
        @Implementation
        protected static void onSSGameImagePickerResult(String strFilePath) {
            NativeCalls.call("SSGameImagePicker.onSSGameImagePickerResult", strFilePath);
        }
    }

    @Implements(value = kr.co.sysavan.SSGameMediaPlayer.class, isInAndroidSdk = false)
    public static class SSGameMediaPlayer {
        @Implementation
        protected static void onSSGameMediaPlayerPlayState(int nState) {
            NativeCalls.call("SSGameMediaPlayer.onSSGameMediaPlayerPlayState", nState);
        }
    }

    @Implements(value = kr.co.sysavan.SSGameMsgBox.class, isInAndroidSdk = false)
    public static class SSGameMsgBox {
        @Implementation
        protected static void onSSGameMsgBoxResult(int seqid, int flag) {
            NativeCalls.call("SSGameMsgBox.onSSGameMsgBoxResult", seqid, flag);
        }

        @Implementation
        protected static void onSSGameMsgInputBoxResult(int seqid, int flag, String input) {
            NativeCalls.call("SSGameMsgBox.onSSGameMsgInputBoxResult", seqid, flag, input);
        }
    }

    @Implements(value = kr.co.sysavan.SSGamePatcher.class, isInAndroidSdk = false)
    public static class SSGamePatcher {
        @Implementation
        protected static String onCheckToBeUpdatedFile(String url) {
            return (String) NativeCalls.call("SSGamePatcher.onCheckToBeUpdatedFile", url);
        }

        @Implementation
        protected static void onNotiDownloadStatus(int curTotalDownloadCnt, int curBatchDownloadCnt) {
            NativeCalls.call("SSGamePatcher.onNotiDownloadStatus", curTotalDownloadCnt, curBatchDownloadCnt);
        }

        @Implementation
        protected static void onPatchComplete() {
            NativeCalls.call("SSGamePatcher.onPatchComplete");
        }

        @Implementation
        protected static void onEventPopupClosed(boolean isPromotation) {
            NativeCalls.call("SSGamePatcher.onEventPopupClosed", isPromotation);
        }

        @Implementation
        protected static void onFirstTimeAppInstall() {
            NativeCalls.call("SSGamePatcher.onFirstTimeAppInstall");
        }
    }

    @Implements(value = kr.co.sysavan.android_npk2.NPK.class, isInAndroidSdk = false)
    public static class NPK {
        @Implementation
        protected static long openNPKPackage(String path, int table, int key1, int key2, int key3) {
            Object answer = NativeCalls.call("NPK.openNPKPackage", path, table, key1, key2, key3);
            return answer == null ? 0 : ((Number) answer).longValue();
        }

        @Implementation
        protected static void closeNPKPackage(long package_) {
            NativeCalls.call("NPK.closeNPKPackage", package_);
        }

        @Implementation
        protected static long getEntity(long package_, String name) {
            Object answer = NativeCalls.call("NPK.getEntity", package_, name);
            return answer == null ? 0 : ((Number) answer).longValue();
        }

        @Implementation
        protected static int getEntitySize(long entity) {
            Object answer = NativeCalls.call("NPK.getEntitySize", entity);
            return answer == null ? 0 : ((Number) answer).intValue();
        }

        @Implementation
        protected static int getEntityReadySize(long entity) {
            Object answer = NativeCalls.call("NPK.getEntityReadySize", entity);
            return answer == null ? 0 : ((Number) answer).intValue();
        }

        @Implementation
        protected static int getEntityOffsetInPackage(long entity) {
            Object answer = NativeCalls.call("NPK.getEntityOffsetInPackage", entity);
            return answer == null ? 0 : ((Number) answer).intValue();
        }

        @Implementation
        protected static int readEntity(long entity, byte[] buffer, int offset, int maxSize) {
            Object answer = NativeCalls.call("NPK.readEntity", entity, buffer, offset, maxSize);
            return answer == null ? 0 : ((Number) answer).intValue();
        }
    }

    @Implements(value = kr.co.sysavan.android_npk2.SSNPK.class, isInAndroidSdk = false)
    public static class SSNPK {
        @Implementation
        protected static long openNPKPackage(String path, int key1, int key2) {
            Object answer = NativeCalls.call("SSNPK.openNPKPackage", path, key1, key2);
            return answer == null ? 0 : ((Number) answer).longValue();
        }
    }

    @Implements(value = kr.co.sysavan.anicommon.MoviePlayerProxy.class, isInAndroidSdk = false)
    public static class MoviePlayerProxy {
        @Implementation
        protected static void nativeNotifyOnMoviePlayerComplete() {
            NativeCalls.call("MoviePlayerProxy.nativeNotifyOnMoviePlayerComplete");
        }

        @Implementation
        protected static void nativeNotifyOnMoviePlayerError() {
            NativeCalls.call("MoviePlayerProxy.nativeNotifyOnMoviePlayerError");
        }

        @Implementation
        protected static void nativeNotifyOnPlayingInfo(boolean playing, int currTime, int totalTime) {
            NativeCalls.call("MoviePlayerProxy.nativeNotifyOnPlayingInfo", playing, currTime, totalTime);
        }

        @Implementation
        protected static void nativeNotifyOnPrepareComplete(boolean playing, int currTime, int totalTime) {
            NativeCalls.call("MoviePlayerProxy.nativeNotifyOnPrepareComplete", playing, currTime, totalTime);
        }

        @Implementation
        protected static void nativeNotifyOnScreenShotReceived(byte[] data) {
            NativeCalls.call("MoviePlayerProxy.nativeNotifyOnScreenShotReceived", data);
        }
    }

    @Implements(value = kr.co.sysavan.babysharkjump.base.CameraProxy.class, isInAndroidSdk = false)
    public static class CameraProxy {
        @Implementation
        protected static void nativeNotifyOnCameraProxyCaptureComplete(String path, boolean success, String message) {
            NativeCalls.call("CameraProxy.nativeNotifyOnCameraProxyCaptureComplete", path, success, message);
        }

        @Implementation
        protected static void nativeNotifyOnCameraProxyState(int state) {
            NativeCalls.call("CameraProxy.nativeNotifyOnCameraProxyState", state);
        }

        @Implementation
        protected static void nativeNotifyOnCameraProxyRegisterPhotoAlbumComplete(String path, int resultISO) {
            NativeCalls.call("CameraProxy.nativeNotifyOnCameraProxyRegisterPhotoAlbumComplete", path, resultISO);
        }
    }

    @Implements(value = kr.co.sysavan.babysharkjump.base.GameActivity.class, isInAndroidSdk = false)
    public static class GameActivity extends ShadowActivity {
        @Implementation
        protected static void nativeOnWindowFocus() {
            NativeCalls.call("GameActivity.nativeOnWindowFocus");
        }

        @Implementation
        protected static void onPostWall(boolean success, String res) {
            NativeCalls.call("GameActivity.onPostWall", success, res);
        }

        @Implementation
        protected static void onAppReqResult(boolean success, String res) {
            NativeCalls.call("GameActivity.onAppReqResult", success, res);
        }
    }

    @Implements(value = kr.co.sysavan.babysharkjump.base.ShareHelper.class, isInAndroidSdk = false)
    public static class ShareHelper {
        @Implementation
        protected static void nativeOnShareImageResult(int result) {
            NativeCalls.call("ShareHelper.nativeOnShareImageResult", result);
        }
    }
}
