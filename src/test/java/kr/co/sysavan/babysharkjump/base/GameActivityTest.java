/*
 * Runs the game activity inside the Game test host, which builds the activity and keeps the
 * intents it started. The host also runs script lines: calls such as GameActivity.showAd(),
 * simulated waits, button presses and package installs. NativeCalls gives back the latest call
 * made to native code under a given name. Each test makes its own Game and checks one feature from
 * the outside.
 */
package kr.co.sysavan.babysharkjump.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ssbooks.share.facebook.AsyncRequestRunner;

import java.io.File;
import java.io.FileOutputStream;

import org.cocos2dx.host.Game;
import org.cocos2dx.host.NativeCalls;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Test
    public void startBuildsTheViewsAndAnswersTheGameIds() throws Exception {
        Game game = new Game();
        // The first child of the content view is the activity's root layout. Its children must
        // come in this order: a FrameLayout, the Cocos2dxEditText, then the RelativeLayout that
        // holds the GL surface view first and the banner last.
        ViewGroup root = (ViewGroup) ((ViewGroup) game.activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(root.getChildAt(0) instanceof FrameLayout);
        assertTrue(root.getChildAt(1) instanceof Cocos2dxEditText);
        RelativeLayout adLayout = (RelativeLayout) root.getChildAt(2);
        assertTrue(adLayout.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        // The renderer's environment JSON must carry Constants.mCmsId as cmsid. The three getters
        // run from script must answer with the package name and with the store and app ids from
        // Constants.
        assertEquals(Constants.mCmsId, ((Cocos2dxGLSurfaceView) adLayout.getChildAt(0)).getCocos2dxRenderer().getEnvJson().getString("cmsid"));
        assertEquals(game.activity.getPackageName(), game.run("GameActivity.getPkgName()"));
        assertEquals(Constants.mStore, game.run("GameActivity.getStore()"));
        assertEquals(Constants.mAppId, game.run("GameActivity.getAppId()"));
    }

    @Test
    public void bannerLoadsHiddenAndShowsAtTheChosenEdge() throws Exception {
        Game game = new Game();
        ViewGroup root = (ViewGroup) ((ViewGroup) game.activity.findViewById(android.R.id.content)).getChildAt(0);
        RelativeLayout adLayout = (RelativeLayout) root.getChildAt(2);
        AdView banner = (AdView) adLayout.getChildAt(adLayout.getChildCount() - 1);
        // The banner is already in the layout at start but stays GONE until showAd is called.
        assertEquals(View.GONE, banner.getVisibility());

        // Alignment 0 must give the banner an ALIGN_PARENT_TOP rule. After the banner is hidden,
        // alignment 1 followed by a new showAd must give ALIGN_PARENT_BOTTOM.
        game.run("GameActivity.setADAlignment(0)");
        game.run("GameActivity.showAd()");
        assertEquals(View.VISIBLE, banner.getVisibility());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_TOP));

        game.run("GameActivity.hideAd()");
        game.run("GameActivity.setADAlignment(1)");
        game.run("GameActivity.showAd()");
        params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
    }

    /**
     * Counts the entries logged under the admob tag whose text equals message exactly. The
     * interstitial test uses the count of the load line as the number of loads finished so far.
     */
    static int logged(String message) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("admob")) {
            if (item.msg.equals(message)) n++;
        }
        return n;
    }

    @Test
    public void interstitialShowsAfterTheSpinnerAndReloadsOnCloseOrAfterAFailure() throws Exception {
        Game game = new Game();
        assertEquals(1, logged("mInterstitial - onAdLoaded"));
        // Showing the ad puts up a ProgressDialog first, and two simulated seconds later that
        // spinner must be gone. Pressing Close then starts the second load.
        game.run("GameActivity.showInterstitialAd(0)");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        game.run("wait 2000");
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        game.run("press \"Close\"");
        assertEquals(2, logged("mInterstitial - onAdLoaded"));

        // The next load fails with no fill, so the count stays at 2. It must still be 2 after 29 s
        // and reach 3 after 30 s in all, which places the retry after a failure between 29 and 30
        // seconds.
        InterstitialAd.failNextLoad(AdRequest.ERROR_CODE_NO_FILL);
        game.run("GameActivity.LoadInterstitialAd()");
        assertEquals(2, logged("mInterstitial - onAdLoaded"));
        game.run("wait 29000");
        assertEquals(2, logged("mInterstitial - onAdLoaded"));
        game.run("wait 1000");
        assertEquals(3, logged("mInterstitial - onAdLoaded"));
    }

    @Test
    public void facebookShareAndGameRequestReportTheUsersAnswer() throws Exception {
        Game game = new Game();
        // Pressing Post must report onPostWall(true, ...) with a text starting {postId=. Pressing
        // Cancel must report onPostWall(false, "Cancel").
        game.run("GameActivity.postOnWall(\"Play with me\", \"A fun game\", \"http://example.com/game\", \"http://example.com/t.png\")");
        game.run("press \"Post\"");
        assertTrue(NativeCalls.last("GameActivity.onPostWall").startsWith("GameActivity.onPostWall(true, \"{postId="));
        game.run("GameActivity.postOnWall(\"Play with me\", \"A fun game\", \"http://example.com/game\", \"http://example.com/t.png\")");
        game.run("press \"Cancel\"");
        assertEquals("GameActivity.onPostWall(false, \"Cancel\")", NativeCalls.last("GameActivity.onPostWall"));

        // The gift request must start an intent whose text extra names the chosen friends.
        // Cancelling it reports onAppReqResult(false, "Cancel").
        game.run("GameActivity.appRequestGift([\"friend1\", \"friend2\"], \"Gift\", \"Here is a heart\", \"send\")");
        assertTrue(game.started.get(game.started.size() - 1).getStringExtra("text").contains("friend2"));
        game.run("press \"Cancel\"");
        assertEquals("GameActivity.onAppReqResult(false, \"Cancel\")", NativeCalls.last("GameActivity.onAppReqResult"));
    }

    @Test
    public void smsInviteAndImageShareOpenTheTargetApps() throws Exception {
        Game game = new Game();
        game.run("GameActivity.sendInvitationWithSMS(\"Join me\")");
        assertEquals("Join me", game.started.get(game.started.size() - 1).getStringExtra("sms_body"));

        // Target 3 counts as unavailable until the script installs its package as a share handler.
        // Sharing to it must then start an intent for that package, carry the caption as
        // EXTRA_TEXT and report result 0 to native code. Target 5 gets its own package with no
        // install step.
        assertEquals(false, game.run("ShareHelper.checkShareTarget(3)"));
        game.run("install com.instagram.android share");
        assertEquals(true, game.run("ShareHelper.checkShareTarget(3)"));
        game.run("ShareHelper.shareImage(3, \"/sdcard/shot.png\", \"Look\")");
        Intent share = game.started.get(game.started.size() - 1);
        assertEquals("com.instagram.android", share.getPackage());
        assertEquals("Look", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("ShareHelper.nativeOnShareImageResult(0)", NativeCalls.last("ShareHelper.nativeOnShareImageResult"));
        game.run("ShareHelper.shareImage(5, \"/sdcard/shot.png\", \"Look\")");
        assertEquals("com.google.android.apps.plus", game.started.get(game.started.size() - 1).getPackage());
    }

    @Test
    public void playTimeFromResumeToPauseIsLogged() throws Exception {
        Game game = new Game();
        // Patching must finish before play time is measured. After 3000 simulated ms, the pause
        // must add a row with event tts and an stime of at least 3. The rows are scanned while
        // holding the list's lock so the scan does not race with rows being added.
        game.run("SSGamePatcher.initPatcher(\"game\", \"app\")");
        game.until(() -> !NativeCalls.named("SSGamePatcher.onPatchComplete").isEmpty());
        game.run("wait 3000");
        game.controller.pause();
        game.until(() -> {
            synchronized (Game.services.logRows) {
                for (JSONObject row : Game.services.logRows) {
                    if (row.optString("event").equals("tts") && row.optInt("stime") >= 3) return true;
                }
            }
            return false;
        });
    }

    @Test
    public void legacyFacebookPhotoPostSignsInFirst() throws Exception {
        Game game = new Game();
        // A real 4x4 PNG is written so the helper has a picture to upload. The post count taken
        // beforehand lets the test find the one request this share adds.
        File picture = new File(game.activity.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        int before = AsyncRequestRunner.posted.size();
        new FacebookShareHelper(game.activity, "My score", picture.getPath()).shareFacebook();
        game.settle();
        // The share must wait for Sign in to be pressed before it posts the message to me/photos.
        game.press("Sign in");
        game.until(() -> AsyncRequestRunner.posted.size() > before);
        assertEquals("My score", AsyncRequestRunner.posted.get(before).getString("message"));
        assertEquals("me/photos", AsyncRequestRunner.posted.get(before).getString("path"));
    }
}
