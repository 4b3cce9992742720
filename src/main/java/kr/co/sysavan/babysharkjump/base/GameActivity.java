/*
 * Hosts the Cocos2d-x game as an Android activity and connects the native game code to Android and
 * to the ad, social, attribution and in-house game modules. onCreate stores the activity in static
 * fields, hands it to each module along with a queue that forwards work to runOnGLThread, then
 * sets up ads, SDKBox, the Facebook dialogs and AppsFlyer tracking. The public static methods read
 * the shared instance and post their work through mHandler. Facebook share and game-request
 * outcomes come back to native code through onPostWall and onAppReqResult. Lifecycle events are
 * passed on to SDKBox, the movie and camera proxies, and a play-time logger.
 */
package kr.co.sysavan.babysharkjump.base;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.sdkbox.plugin.SDKBox;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

import kr.co.sysavan.SSGameAppLaunch;
import kr.co.sysavan.SSGameBoard;
import kr.co.sysavan.SSGameContentProxy;
import kr.co.sysavan.SSGameCoupon;
import kr.co.sysavan.SSGameIAP;
import kr.co.sysavan.SSGameIServiceAPI;
import kr.co.sysavan.SSGameImagePicker;
import kr.co.sysavan.SSGameKakaoLink;
import kr.co.sysavan.SSGameLocalPush;
import kr.co.sysavan.SSGameMediaPlayer;
import kr.co.sysavan.SSGameMsgBox;
import kr.co.sysavan.SSGamePatcher;
import kr.co.sysavan.SSGameProperty;
import kr.co.sysavan.SSGamePush;
import kr.co.sysavan.SSGameUtils;
import kr.co.sysavan.anicommon.MoviePlayerProxy;
import kr.co.sysavan.localserver.LocalWebServer;
import kr.co.sysavan.ssboard.SSBoard;
import kr.co.sysavan.sscoupon.CouponManager;
import kr.co.sysavan.ssgamelib.CommonGLQueueMessage;
import kr.co.sysavan.sspatcher.DebugLog;
import kr.co.sysavan.sspatcher.WebLogger;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Landscape game activity; the static instance and appContext are assigned in onCreate, and the
 * static helpers below dereference instance without a null check, so calling them before onCreate
 * throws NullPointerException.
 */
public class GameActivity extends Cocos2dxActivity implements Cocos2dxHelper.Cocos2dxHelperListener {

    // native 함수
    public static native void nativeOnWindowFocus();
    /**
     * Native callback for a Facebook share: success is true only from onSuccess; res carries the
     * result text, "Cancel", or the exception message.
     */
    public static native void onPostWall(boolean success, String res);
    /**
     * Native callback for a Facebook game request, with the same three outcomes as onPostWall.
     */
    public static native void onAppReqResult(boolean success, String res);

    // load library
    static {
        // Runs when the class loads, so the native methods above are bound before any of them can
        // be called.
        System.loadLibrary("game");
    }

    // activity name
    private final static String activitySimpleName = Cocos2dxActivity.class.getSimpleName();
    /**
     * Shared by every static entry point; replaced on each onCreate, so it always refers to the
     * most recently created activity.
     */
    private static GameActivity instance = null;
    private static Context appContext = null;

    // 게임 디자인 방향
    @Override
    protected DesignedOrientation getDesignedOrientation() {
        // Tells the base activity the game is laid out for landscape.
        return DesignedOrientation.Landscape;
    }

    @Override
    protected JSONObject getEnvJson() {
        // Builds the environment object for the Cocos2dxRenderer created in init; if put throws,
        // the keys added so far are kept and the object is still returned.
        JSONObject envJson = new JSONObject();
        try {
            envJson.put("cmsid", Constants.mCmsId);
            envJson.put("marketid", Constants.mStore);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return envJson;
    }

    @Override
    public void init() {
        // Builds the view tree: a full-screen FrameLayout holds the surface placeholder, the edit
        // text and adLayout, and adLayout in turn holds the GL view and later the banner, so
        // RelativeLayout rules can pin the banner to the top or bottom edge over the game.
        ViewGroup.LayoutParams framelayout_params =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout framelayout = new FrameLayout(this);
        framelayout.setLayoutParams(framelayout_params);
        mSurfaceViewPlaceHolder = new FrameLayout(this);
        // -1 is the value of MATCH_PARENT, so the placeholder fills the frame in both directions.
        framelayout.addView(mSurfaceViewPlaceHolder, -1, -1);
        ViewGroup.LayoutParams edittext_layout_params =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        Cocos2dxEditText edittext = new Cocos2dxEditText(this);
        edittext.setLayoutParams(edittext_layout_params);
        // Added before adLayout; later FrameLayout children draw on top, so the game surface
        // covers the edit text.
        framelayout.addView(edittext);
        adLayout = new RelativeLayout(this);
        mGLSurfaceView = onCreateView();
        adLayout.addView(mGLSurfaceView);
        framelayout.addView(adLayout);
        // The renderer receives the cmsid/marketid object from getEnvJson.
        mGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer(getEnvJson()));
        mGLSurfaceView.setCocos2dxEditText(edittext);
        // Set framelayout as the content view
        setContentView(framelayout);
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        // Plain surface view; no attributes are changed here.
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        return glSurfaceView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both flags are set before super.onCreate so the window already lays out full screen,
        // past the decor limits, when content is attached.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        super.onCreate(savedInstanceState);

        try {
            // Logs a Base64 "SHA" digest of each signing certificate; both checked exceptions are
            // ignored so a failure here never stops startup.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }

        // for admob init
        appContext = (Context) this;
        // Assigned before initSdkModules and the ad setup, both of which read instance.
        instance = this;

        // Registers this activity, the application and the GL-thread queues with every game module
        // before any ad or SDK work.
        initSdkModules();
        // adInitialized is static and survives activity recreation; a new activity starts with
        // bannerAd and interstitialAd null, so the flag must be cleared or initAdForAdMob would
        // skip building them.
        adInitialized = false;
        // The store id picks the ad path here and again in initAd, showInterstitialAd and
        // LoadInterstitialAd.
        boolean isAmazon = Constants.mStore.equals("amazon");
        if (isAmazon) {
            initAdForAmazon();
        } else {
            initAdForAdMob();
        }

        // SDKBox is initialised here; the lifecycle overrides below forward to it.
        SDKBox.init(this);

        FacebookSdk.sdkInitialize(this.getApplicationContext());

        // Must exist before the two dialogs register callbacks; onActivityResult feeds it so the
        // dialogs receive their results.
        callbackManager = CallbackManager.Factory.create();

        // addidtion init - facebook setting,
        gameRequestDialog = new GameRequestDialog(this);
        // Reports game-request outcomes to native code through onAppReqResult.
        gameRequestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                onAppReqResult(true, result.toString());
            }

            @Override
            public void onCancel() {

                onAppReqResult(false, "Cancel");
            }

            @Override
            public void onError(FacebookException error) {
                onAppReqResult(false, error.getMessage());
            }
        });
        shareDialog = new ShareDialog(this);
        // Reports share outcomes to native code through onPostWall.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                onPostWall(true, result.toString());
            }

            @Override
            public void onCancel() {
                onPostWall(false, "Cancel");
            }

            @Override
            public void onError(FacebookException error) {
                onPostWall(false, error.getMessage());
            }
        });

        Application application = this.getApplication();

        // The call back interface to printout the attribute values.
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    DebugLog.debug("AppsFlyer_4.8.14", "attribute: " + attrName + " = " + conversionData.get(attrName));
                }

            }

            @Override
            public void onInstallConversionFailure(String s) {
                String errorMessage = "error getting conversion data: " + s;
                DebugLog.debug("AppsFlyer_4.8.14", errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
            }

            @Override
            public void onAttributionFailure(String s) {
                String errorMessage = "error onAttributionFailure : " + s;
                DebugLog.debug("AppsFlyer_4.8.14", errorMessage);
            }
        };
        // Begin appsflyer init
        AppsFlyerLib.getInstance().init(APPSFLYER_DEV_KEY, conversionDataListener, this.getApplicationContext());
        // Tracking starts after init has received the key and listener; sendDeepLinkData then
        // passes this activity to AppsFlyer.
        AppsFlyerLib.getInstance().startTracking(application);
        AppsFlyerLib.getInstance().sendDeepLinkData(this);

    }

    // 응용프로그램에서 앱을 통합하는 Activity 생명 주기 기능을 활성화
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SDKBox sees the result first; when it returns true, none of the handlers below see it.
        // Otherwise the super class, Facebook and each game module all receive the same three
        // arguments.
        if (!SDKBox.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
            callbackManager.onActivityResult(requestCode, resultCode, data);
            SSGameImagePicker.onSSGameImagePickerActivityResult(requestCode, resultCode, data);
            SSGameCoupon.onActivityResult(requestCode, resultCode, data);
            SSGameBoard.onActivityResult(requestCode, resultCode, data);
            ShareHelper.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The default back behaviour runs only when SDKBox does not consume the press.
        if (!SDKBox.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKBox.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the play-time timer; onPause stops it and logs the span.
        useTimeLog(true);
        SDKBox.onResume();
        MoviePlayerProxy.relayOnResume();
        CameraProxy.relayOnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the timer started in onResume and logs whole seconds played.
        useTimeLog(false);
        SDKBox.onPause();
        MoviePlayerProxy.relayOnPause();
        CameraProxy.relayOnPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKBox.onStop();
    }

    @Override
    public void onDestroy() {
        // Only defers to the base class.
        super.onDestroy();
    }

    ////
    // 광고 관련 처리
    ////

    // for ad layout
    private RelativeLayout adLayout;

    private static final String ADMOB_LOG_TAG = "admob";
    /**
     * One-time guard for ad setup, shared by both store paths; set at the start of each init
     * method.
     */
    private static boolean adInitialized = false;

    /**
     * Key passed to AppsFlyerLib.init in onCreate.
     */
    private static final String APPSFLYER_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

    /**
     * Public key passed to SSGameIAP.initIAP.
     */
    private static final String BILLING_KEY = "YOUR_BILLING_PUBLIC_KEY";

    private com.google.android.gms.ads.AdView bannerAd;
    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    /**
     * Millisecond timestamp of the last resume; 0 means no span is being timed.
     */
    public static long elapsedTime=0;

    /**
     * showBannerAd treats only 0 as top; every other value, not just 1, places the banner at the
     * bottom.
     */
    private int adAlignment = 1;// 광고 기본 위치: bottom.(0: top, 1: bottom)

    public static String getCmsId() {
        return Constants.mCmsId;
    }

    public static String getAppId() {
        return Constants.mAppId;
    }

    public static String getPkgName() {
        // Needs instance, so valid only after onCreate.
        return GameActivity.instance.getPackageName();
    }
    public static String getStore() { return Constants.mStore;}
    // app내 광고 삽입
    public static void initAd() {
        // Posts the store-specific setup; once adInitialized is true the setup does nothing.
        instance.mHandler.post(new Runnable() {
            @Override
            public void run() {
                //admob
                if (Constants.mStore.equals("amazon")) {
                    GameActivity.instance.initAdForAmazon();
                } else {
                    GameActivity.instance.initAdForAdMob();
                }
            }
        });
    }
    /**
     * Posted so the visibility change runs through mHandler rather than on the caller's thread.
     */
    public static void showAd() {
        instance.mHandler.post(new Runnable() {
            @Override
            public void run() {
                GameActivity.instance.showBannerAd();
            }
        });
    }

    /**
     * Posted like showAd; hideBannerAd sets the banner to GONE.
     */
    public static void hideAd() {
        instance.mHandler.post(new Runnable() {
            @Override
            public void run() {
                GameActivity.instance.hideBannerAd();
            }
        });
    }
    // 광고 위치 변경할 때
    public static void setADAlignment(final int alignment) {
        // Only stores the value; a visible banner moves only at the next showAd, which rebuilds
        // its layout params.
        instance.mHandler.post(new Runnable() {
            @Override
            public void run() {
                GameActivity.instance.applyAdAlignment(alignment);
            }
        });
    }
    /**
     * adId is passed to the store-specific method; the AdMob path shows whichever interstitial is
     * loaded.
     */
    public static void showInterstitialAd(final int adId) {
        Log.d(ADMOB_LOG_TAG, "showInterstitialAd");

        instance.mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (Constants.mStore.equals("amazon")) {
                    GameActivity.instance.showInterstitialAdForAmazon(adId);
                } else {
                    GameActivity.instance.internalShowInterstitialAd(adId);
                }
            }
        });

    }

    /**
     * Requests the next interstitial on the store-specific path, posted through mHandler.
     */
    public static void LoadInterstitialAd() {
        instance.mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (Constants.mStore.equals("amazon")) {
                    GameActivity.instance.loadInterstitialAdForAmazon();
                } else {
                    GameActivity.instance.internalLoadInterstitialAd();
                }
            }
        });
    }
    // 전면광고 보이기
    private void showInterstitialAdForAmazon(final int adId) {
    }

    private void loadInterstitialAdForAmazon() {
    }

    /**
     * Loads a fresh interstitial when one exists; otherwise posts initAd, whose AdMob setup builds
     * the ad and then calls back into this method.
     */
    private void internalLoadInterstitialAd() {
        Log.d(ADMOB_LOG_TAG, "internalLoadInterstitialAd");
        if (interstitialAd != null) {
            // The request registers this fixed test device id with the builder.
            String testDeviceId = "B3EEABB8EE11C2BE770B684D95219ECB";
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(testDeviceId).build();
            interstitialAd.loadAd(adRequest);
        } else {
            initAd();
        }
    }
    // interstitial 광고 보여줄 때(내부)
    private void internalShowInterstitialAd(final int adId) {
        Log.d(ADMOB_LOG_TAG, "internalShowInterstitialAd");

        Random rand = new Random();
        int n = rand.nextInt(100);


        // Does nothing unless an ad is loaded. It shows the LOAD_DIALOG spinner, then 2000 ms
        // later dismisses it and shows the ad if it is still loaded.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            showDialog(1);
            instance.mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    instance.dismissDialog(1);
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }
            }, 2000);
        }

    }

    /**
     * Must match the id 1 used by showDialog and dismissDialog above.
     */
    private static final int LOAD_DIALOG = 1;
    // 광고로부터 팝업이 발생했을 때, 팝업을 만들어줌
    @Override
    protected Dialog onCreateDialog(int id) {
        // Called by Activity the first time showDialog uses an id, and the dialog is then reused;
        // unknown ids yield null.
        Dialog dialog;
        ProgressDialog progressDialog;

        switch (id) {
            case LOAD_DIALOG:
                progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage("AD Loading...Please Wait...");
                // Not cancelable, so only the delayed runnable's dismissDialog closes it during
                // the 2-second wait.
                progressDialog.setCancelable(false);
                dialog = progressDialog;
                break;

            default:
                dialog = null;
        }

        return dialog;
    }

    // banner ad를 초기화
    private void initAdForAmazon() {
        // On this path only the flag is set; no ad views are created.
        if (!adInitialized) {
            adInitialized = true;
        }
    }

    private void initAdForAdMob() {
        // The flag is set first so re-entry through internalLoadInterstitialAd and initAd cannot
        // build a second banner.
        if (!adInitialized) {
            adInitialized = true;

            if (bannerAd == null) {
                RelativeLayout.LayoutParams adBannerParams =
                        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                // Initial top placement only; the banner is hidden right after, and showBannerAd
                // replaces these params based on adAlignment.
                adBannerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                adBannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                adBannerParams.topMargin = 0;

                bannerAd = new AdView(instance);
                bannerAd.setAdSize(AdSize.SMART_BANNER);
                bannerAd.setAdUnitId(getString(R.string.banner_ad_unit_id));
                bannerAd.setLayoutParams(adBannerParams);
                // Opaque black (alpha ff) behind the banner.
                bannerAd.setBackgroundColor(0xff000000);
                adLayout.addView(bannerAd);
                // Keeps the banner drawn above the GL view that shares adLayout.
                adLayout.bringChildToFront(bannerAd);
                AdRequest adRequest = new AdRequest.Builder().build();
                bannerAd.loadAd(adRequest);
                // The banner keeps loading but stays hidden until the game calls showAd.
                hideAd();
            }

            if (interstitialAd == null) {
                interstitialAd = new com.google.android.gms.ads.InterstitialAd(instance);
                interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
                // A failed load retries after 30000 ms (30 seconds), and a closed ad immediately
                // loads the next one, so an interstitial is usually pending or ready.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        Log.d(ADMOB_LOG_TAG, "mInterstitial - onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        String errorMessage = instance.getAdErrorMessage(errorCode);
                        Log.d(ADMOB_LOG_TAG, String.format("mInterstitial - onAdFailedToLoad (%s)", errorMessage));
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                internalLoadInterstitialAd();
                            }
                        }, 30000);
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        internalLoadInterstitialAd();
                    }

                });
            }
            // First load; later loads come from the listener or LoadInterstitialAd.
            instance.internalLoadInterstitialAd();
        }
    }

    // banner 광고를 보여줌
    private void showBannerAd() {
        // Params are rebuilt on every show so the latest adAlignment applies: 0 gives
        // ALIGN_PARENT_TOP, while 1 or 2 gives ALIGN_PARENT_BOTTOM.
        if (bannerAd != null) {
            RelativeLayout.LayoutParams adBannerParams =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            if(adAlignment==0){
                adBannerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                adBannerParams.topMargin = 0;
            }
            else{
                adBannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                adBannerParams.bottomMargin = 0;
            }

            adBannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            bannerAd.setLayoutParams(adBannerParams);
            adLayout.bringChildToFront(bannerAd);

            bannerAd.setVisibility(View.VISIBLE);
        }
    }

    // banner 광고를 숨김
    private void hideBannerAd() {
        if (bannerAd != null) {
            // GONE rather than INVISIBLE, so the banner takes no layout space while hidden.
            bannerAd.setVisibility(View.GONE);
        }
    }

    private void applyAdAlignment(final int alignment) {
        // Read only by showBannerAd.
        adAlignment = alignment;
    }

    /**
     * Scales dp by the display density and truncates to int; for example, 50 dp at density 2.0
     * gives 100 px.
     */
    private int dpToPixels(int dp) {
        int pixel = (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        return pixel;
    }

    /**
     * Null until onCreate assigns appContext.
     */
    public static Context getContext() {
        return appContext;
    }

    private String getAdErrorMessage(int errCode) {
        // Maps the four AdMob request error codes to text; any other code gives an empty string,
        // so the log shows "()".
        String errMsg = "";
        switch (errCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errMsg = "Internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errMsg = "Invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errMsg = "Network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errMsg = "No fill";
                break;
            default:
                errMsg = "";
                break;
        }

        return errMsg;
    }

    void initSdkModules() {
        // Each module gets a way back to the game: every queue implementation here forwards its
        // Runnable to runOnGLThread, so module results reach game code on the GL thread.
        Application application = this.getApplication();

        // One shared queue object serves ShareHelper, the movie and camera proxies, the media
        // player and the image picker; the other modules get their own interface implementations
        // that do the same.
        CommonGLQueueMessage commonGLQueueMessage = new CommonGLQueueMessage(){
            @Override
            public void run(Runnable runnable) {
                runOnGLThread(runnable);
            }
        };

        ShareHelper.setQueueMessage(commonGLQueueMessage);
        ShareHelper.setActivity(this);

        // Patcher - normal
        SSGamePatcher.setActivity(this);
        SSGamePatcher.setApplication(application);
        SSGamePatcher.setQueueMessage( new SSGamePatcher.SSGamePatcherQueueMessage() {
            @Override
            public void run(Runnable runnable) {
                runOnGLThread(runnable);
            }
        });

        // ContentProxy
        SSGameContentProxy.setApplication(application);
        SSGameContentProxy.setQueueMessage( new SSGameContentProxy.SSGameContentProxyQueueMessage() {
            @Override
            public void run(Runnable runnable) {
                runOnGLThread( runnable );
            }
        });

        // Encrypt Mode set
        SSGameProperty.setApplication(application);
        // Turns on encrypt mode for SSGameProperty after it receives the application.
        SSGameProperty.setEncryptMode(true);

        // Set SurfaceHolder
        MoviePlayerProxy.setPlaceHolder(mSurfaceViewPlaceHolder);
        // The movie proxy, camera proxy and media player all attach to the same
        // mSurfaceViewPlaceHolder assigned in init.
        MoviePlayerProxy.setQueueMessage(commonGLQueueMessage);
        CameraProxy.setPlaceHolder(mSurfaceViewPlaceHolder);
        CameraProxy.setQueueMessage(commonGLQueueMessage);
        SSGameMediaPlayer.setLayoutParent(mSurfaceViewPlaceHolder);
        SSGameMediaPlayer.setActivity(this);
        SSGameMediaPlayer.setQueueMessage(commonGLQueueMessage);

        // image picker
        SSGameImagePicker.setActivity(this);
        SSGameImagePicker.setQueueMessage(commonGLQueueMessage);

        // appLaunch
        SSGameAppLaunch.setApplication(application);
        SSGameAppLaunch.setQueueMessage( new SSGameAppLaunch.SSGameAppLaunchQueueMessage()
        {
            @Override
            public void  run( Runnable runnable)
            {
                runOnGLThread( runnable );
            }
        });

        // utils
        SSGameUtils.setApplication(application);
        SSGameUtils.setActivity(this);

        // local web server
        LocalWebServer.inst().startWebServer(application, LocalWebServer.DefaultPort, null);

        // local push
        SSGameLocalPush.setApplication(application);

        // push
        SSGamePush.setApplication(application);
        // Resets the badge count to 0 each time the activity is created.
        SSGamePush.setBadgeCnt(0);

        // IAP
        SSGameIAP.setApplication(application);
        SSGameIAP.setActivity(this);
        // Starts IAP with BILLING_KEY and the publishing store from Constants; its queue is set
        // right after.
        SSGameIAP.initIAP(BILLING_KEY, Constants.mPublishingStore);
        SSGameIAP.setQueueMessage(new CommonGLQueueMessage(){
            @Override
            public void run(Runnable runnable) {
                runOnGLThread(runnable);
            }
        });

        // Kakao Link
        SSGameKakaoLink.setActivity(this);

        // messagebox
        SSGameMsgBox.setActivity(this);
        SSGameMsgBox.setQueueMessage( new SSGameMsgBox.SSGameMsgBoxQueueMessage(){
            @Override
            public void run( Runnable runnable){
                runOnGLThread(runnable);
            }
        });

        // IServiceAPI
        SSGameIServiceAPI.setActivity(this);
        SSGameIServiceAPI.setQueueMessage( new SSGameIServiceAPI.SSGameIServiceAPIQueueMessage()
        {
            @Override
            public void  run( Runnable runnable)
            {
                runOnGLThread( runnable );
            }
        });

        // 쿠폰
        CouponManager.initialize(this, Constants.mCmsId/*cms*/, Constants.mCouponExternalPath);
        // Coupon and board services are initialised with the CMS id before their game-side
        // wrappers receive the activity and queue.
        SSGameCoupon.setActivity(this);
        SSGameCoupon.setQueueMessage(new SSGameCoupon.SSGameCouponQueueMessage() {
            @Override
            public void run(Runnable runnable) {
                runOnGLThread(runnable);
            }
        });

        // 보드
        SSBoard.initialize(this, Constants.mCmsId/*cms*/);
        SSGameBoard.setActivity(this);
        SSGameBoard.setQueueMessage( new SSGameBoard.SSGameBoardQueueMessage() {
            @Override
            public void run(Runnable runnable)
            {
                runOnGLThread( runnable );
            }
        });
    }

    /**
     * Posts through mHandler; the outcome reaches native code through onAppReqResult.
     */
    public static void appRequestGift(final String [] recipients, final String title, final String message, final String actionType) {
        instance.mHandler.post(new Runnable() {
            @Override
            public void run() {
                instance.sendGameRequest(recipients, title, message, actionType);
            }
        });
    }

    /**
     * Opens an SMS composer prefilled with message; startActivity throws ActivityNotFoundException
     * when no activity handles the intent.
     */
    public static void sendInvitationWithSMS(final String message) {
        instance.mHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.putExtra("sms_body", message);
                sendIntent.setType("vnd.android-dir/mms-sms");
                instance.startActivity(sendIntent);
            }
        });
    }

    // facebook
    private GameRequestDialog gameRequestDialog;
    /**
     * Created in onCreate and fed by onActivityResult; both dialogs report through it.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;

    private void shareLink(final String caption, final String description, final String url, final String thumbName) {

        // caption becomes the title, and url and thumbName are parsed as URIs for the link and
        // image.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .setContentDescription(description)
                .setContentTitle(caption)
                .setImageUrl(Uri.parse(thumbName))
                .build();
        shareDialog.show(content);
    }
    /**
     * Posted through mHandler; the result reaches native code through onPostWall.
     */
    public static void postOnWall(final String caption, final String description, final String url, final String thumbName) {
        instance.mHandler.post(new Runnable() {
            @Override
            public void run() {
                instance.shareLink(caption, description, url, thumbName);
            }
        });
    }
    private void sendGameRequest(final String [] recipients, final String title, final String message, final String actionType) {
        // Arrays.asList wraps the array as a fixed-size list of recipient ids.
        List<String> rec = Arrays.asList(recipients);
        GameRequestContent content = new GameRequestContent.Builder()
                .setMessage(message)
                .setRecipients(rec)
                .build();
        gameRequestDialog.show(content);
    }

    // 사용 시간을 초 단위로 기록
    public static void useTimeLog( boolean isEnable ) {
        // Resume stores the time; pause logs whole seconds. For example, a resume at 10000 ms and
        // a pause at 73500 ms give elapsed 63500 and stime 63. Spans under 1000 ms log nothing,
        // and resetting elapsedTime to 0 stops a second pause from logging again.
        if (isEnable) {
            elapsedTime = System.currentTimeMillis();
        } else if (!isEnable && elapsedTime > 0) {
            long elapsed = System.currentTimeMillis() - elapsedTime;
            elapsedTime = 0;
            if (elapsed / 1000 > 0) {
                try {
                    JSONObject log = new JSONObject();
                    log.put("event", "tts");
                    log.put("time", WebLogger.getStringTime());
                    log.put("stime", elapsed / 1000);
                    // Queued as a "tts" event with WebLogger's time string; a JSONException drops
                    // the entry.
                    WebLogger.inst().addLog(log.toString());
                } catch (JSONException e) {
                }
            }
        }
    }
}
