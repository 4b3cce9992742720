package kr.co.sysavan.babysharkjump.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import org.cocos2dx.host.Game;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Test
    public void startBuildsTheViewsAndAnswersTheGameIds() throws Exception {
        Game game = new Game();
        ViewGroup root = (ViewGroup) ((ViewGroup) game.activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(root.getChildAt(0) instanceof FrameLayout);
        assertTrue(root.getChildAt(1) instanceof Cocos2dxEditText);
        RelativeLayout adLayout = (RelativeLayout) root.getChildAt(2);
        assertTrue(adLayout.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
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
        assertEquals(View.GONE, banner.getVisibility());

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
}
