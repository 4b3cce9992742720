package kr.co.sysavan.sspatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;

import org.cocos2dx.host.Game;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

/** The device id and the data that apps of the same maker share through their providers. */
@RunWith(RobolectricTestRunner.class)
public class SSInterProcessDataProviderTest {

    @Test
    public void deviceIdIsMadeOnceAndSharedByTheProvider() throws Exception {
        Game game = new Game();
        String udid = DeviceIds.getSSUDID(game.activity);
        assertTrue(udid, DeviceIds.isValidUdid(udid));
        assertEquals(udid, DeviceIds.getSSUDID(game.activity));
        SSInterProcessDataProvider.setSharedValue(game.activity, "SSUDID.ssudid", udid);
        Cursor c = game.activity.getContentResolver().query(
                Uri.parse("content://kr.co.sysavan.babysharkjump.ssipdp/ss_keyvalue_v1/SSUDID.ssudid"), null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(udid, c.getString(1));
        c.close();
    }

    @Test
    public void sharedValuesComeOnlyFromAppsSignedByTheMaker() throws Exception {
        Game game = new Game();
        SSInterProcessDataProvider.setSharedValue(game.activity, "level", "7");
        assertEquals("7", SSInterProcessDataProvider.getSharedValue(game.activity, "level"));

        // another app answers the action with the same provider, but is signed by someone else
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other";
        other.signatures = new Signature[] { new Signature("0102") };
        ShadowPackageManager pm = shadowOf(game.activity.getPackageManager());
        pm.installPackage(other);
        ComponentName filter = new ComponentName("com.other", "com.other.Filter");
        pm.addActivityIfNotPresent(filter);
        IntentFilter action = new IntentFilter("kr.co.sysavan.action.SSIPDP");
        action.addCategory("android.intent.category.DEFAULT");
        pm.addIntentFilterForActivity(filter, action);
        Robolectric.setupContentProvider(SSInterProcessDataProvider.SSContentProviderImpl.class, "com.other.ssipdp");

        assertEquals(0, SSInterProcessDataProvider.queryAll(game.activity).size());
        assertEquals("", SSInterProcessDataProvider.findUdid(game.activity));
    }
}
