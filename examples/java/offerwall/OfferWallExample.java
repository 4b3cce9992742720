// An example host app of the offer-wall SDK (com.igaworks): the few calls an app makes to set it
// up, take the rewards that its users earned, and open the offer wall and the coupon box. The start
// runs it from examples/offerwall.txt; the app's key, hash key and reward type are the manifest's
// meta-data.
package offerwall;

import android.app.Activity;
import android.util.Log;

import com.igaworks.adpopcorn.api.AdPopcornLegacy;
import com.igaworks.adpopcorn.api.OfferWallEventListener;
import com.igaworks.adpopcorn.api.RewardItem;
import com.igaworks.adpopcorn.api.RewardListener;

import kr.co.sysavan.babysharkjump.base.GameActivity;

public class OfferWallExample {
    static final String TAG = "OfferWallExample";

    /** As the app's first screen does: the SDK for this user; each reward earned is given and confirmed. */
    public static void setUp(final String usn) {
        // GameActivity.getContext must return an Activity here; any other Context fails this cast
        // with ClassCastException.
        final Activity activity = (Activity) GameActivity.getContext();
        // Every SDK call here is posted with runOnUiThread, so setUp can be called from the game's
        // own thread.
        activity.runOnUiThread(() -> {
            // The instance is fetched before the user number and listeners are set on it.
            AdPopcornLegacy.getAdPOPcorn(activity);
            AdPopcornLegacy.setUsn(activity, usn);
            AdPopcornLegacy.setClientRewardListener(activity, new RewardListener() {
                public void onGetRewardInfo(boolean includePaidItem, String campaign, RewardItem[] rewardItems) {
                    // Each item is confirmed with didGiveRewardItem once it is given; the answer
                    // comes back through onDidGiveRewardItemResult below.
                    for (RewardItem item : rewardItems) {
                        Log.i(TAG, "give " + item.getRewardQuantity() + " " + item.getItemName() + " for " + item.getCampaignTitle());
                        item.didGiveRewardItem();
                    }
                }

                public void onDidGiveRewardItemResult(boolean isSuccess, String message, int code, String rewardKey) {
                    Log.i(TAG, "reward " + rewardKey + " confirmed: " + isSuccess + " " + message);
                }
            });
            AdPopcornLegacy.setAdEventListener(activity, new OfferWallEventListener() {
                public void OnClosedOfferWallPage() {
                    Log.i(TAG, "offer wall closed");
                }
            });
        });
    }

    /** As the app's onResume does: the SDK asks the ad server for rewards that are waiting. */
    public static void resume() {
        final Activity activity = (Activity) GameActivity.getContext();
        // Posted to the UI thread like every other call in this class.
        activity.runOnUiThread(() -> AdPopcornLegacy.getAdPOPcorn(activity).onResume());
    }

    public static void openOfferWall() {
        final Activity activity = (Activity) GameActivity.getContext();
        // Opens the offer wall from the UI thread, whatever thread the game calls from.
        activity.runOnUiThread(() -> AdPopcornLegacy.openOfferWall(activity));
    }

    public static void openCouponBox() {
        final Activity activity = (Activity) GameActivity.getContext();
        activity.runOnUiThread(() -> AdPopcornLegacy.openCouponBox(activity));
    }
}
