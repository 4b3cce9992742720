/*
 * Checks the device id and the provider that shares values and files between apps. The id must be
 * made once and then kept. A value set here must be readable by key through this app's content
 * URI. Only files registered with setSharedFile may be opened. A differently signed app that
 * answers the same action must add nothing to queries.
 */
package kr.co.sysavan.sspatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
        // The id must pass isValidUdid, and a second call must give the same one.
        assertTrue(udid, DeviceIds.isValidUdid(udid));
        assertEquals(udid, DeviceIds.getSSUDID(game.activity));
        SSInterProcessDataProvider.setSharedValue(game.activity, "SSUDID.ssudid", udid);
        // another app of the maker reads it, and a file that the app shares
        assertEquals("k=SSUDID.ssudid, v=" + udid, game.run("query content://kr.co.sysavan.babysharkjump.ssipdp/ss_keyvalue_v1/SSUDID.ssudid"));
        File shared = new File(game.activity.getFilesDir(), "save.json");
        Files.write(shared.toPath(), "{\"level\":7}".getBytes(StandardCharsets.UTF_8));
        // setSharedFile must give back a URI through which the file's content can be read.
        assertEquals("{\"level\":7}", game.run("open " + SSInterProcessDataProvider.setSharedFile(game.activity, shared)));
        File other = new File(game.activity.getFilesDir(), "other.json");
        Files.write(other.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        try {
            // A path under ss_sharedfile_v1 that was never registered must throw
            // FileNotFoundException. The AssertionError is not caught by that catch, so an open
            // that succeeds fails the test.
            game.run("open content://kr.co.sysavan.babysharkjump.ssipdp/ss_sharedfile_v1" + other);
            throw new AssertionError("a file not shared was opened");
        } catch (FileNotFoundException expected) {
        }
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

        // That app must add no rows to queryAll. findUdid must give the empty string, not an id
        // from it.
        assertEquals(0, SSInterProcessDataProvider.queryAll(game.activity).size());
        assertEquals("", SSInterProcessDataProvider.findUdid(game.activity));
    }
}
