/*
 * Checks push registration through the subscription forms the test server records, notifications
 * shown for incoming push lines, and local pushes scheduled with AlarmManager. Robolectric shadows
 * of NotificationManager and AlarmManager count what is shown and scheduled. Each test starts a
 * new Game and fetches the notification manager from its activity.
 */
package kr.co.sysavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.util.Map;

import org.cocos2dx.host.Game;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** Push registration with the push server, receiving pushes, and local pushes. */
@RunWith(RobolectricTestRunner.class)
public class SSGamePushTest {
    Game game;
    NotificationManager notifications;

    @Before
    public void start() {
        game = new Game();
        notifications = (NotificationManager) game.activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    Map<String, String> subscription(String appId) {
        // Reads under a lock on the subscriptions map; returns the form of the first device
        // registered for appId, or null when there is none.
        synchronized (Game.services.subscriptions) {
            Map<String, Map<String, String>> devices = Game.services.subscriptions.get(appId);
            return devices == null || devices.isEmpty() ? null : devices.values().iterator().next();
        }
    }

    @Test
    public void registrationSubscribesTheTokenWithThePlayerAndTopics() throws Exception {
        game.run("SSGamePush.initPushOld(\"kr.co.sysavan.babysharkjump.base.GameActivity\", \"Game\", 0, \"app1\")");
        // Registration is asynchronous; each poll runs wait 200 so time passes, and errors from
        // the wait are ignored.
        game.until(() -> { try { game.run("wait 200"); } catch (Exception e) { } return subscription("app1") != null; });
        Map<String, String> form = subscription("app1");
        // The form carries a token starting with gcm- and the status active.
        assertTrue(form.get("devicetoken").startsWith("gcm-"));
        assertEquals("active", form.get("status"));

        // Linking a player sends its key and the topics as one comma-separated string.
        game.run("SSGamePush.setPushConnectWithPlayer(\"pk1\", \"news,sale\")");
        game.until(() -> { try { game.run("wait 200"); } catch (Exception e) { } return "pk1".equals(subscription("app1").get("playerkey")); });
        assertEquals("news,sale", subscription("app1").get("topics"));

        // push turned off: the next start tells the server, with the device's token, that it is gone;
        // a package without a launcher entry still starts push
        game.activity.getSharedPreferences("kr.co.sysavan.sspush", 0).edit().putBoolean("push_onoff", false).commit();
        // Removing the launcher entry checks that push still starts without one.
        shadowOf(game.activity.getPackageManager()).removeActivity(game.activity.getComponentName());
        game.run("SSGamePush.initPushOld(\"kr.co.sysavan.babysharkjump.base.GameActivity\", \"Game\", 0, \"app1\")");
        game.until(() -> { try { game.run("wait 200"); } catch (Exception e) { } return "uninstalled".equals(subscription("app1").get("status")); });
        assertEquals(form.get("devicetoken"), subscription("app1").get("devicetoken"));
    }

    /** The push line of a message with this id and text, titled News, with more fields in extjson. */
    static String push(String id, String text, String ext) throws Exception {
        // Builds a line like push {"msg_id":"m1","msg":...,"extjson":"{...,\"title\":\"News\"}"},
        // with extjson as a string.
        return "push " + new JSONObject().put("msg_id", id).put("msg", text).put("extjson", new JSONObject(ext).put("title", "News").toString());
    }

    @Test
    public void receivedPushShowsOnceUnlessFilteredOrPaused() throws Exception {
        game.run(push("m1", "Sale today", "{style: 'bigtxt', big_msg: 'Sale today and more'}"));
        assertEquals(1, shadowOf(notifications).size());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("News", shown.extras.getString(Notification.EXTRA_TITLE));
        // The bigtxt style shows big_msg as the expanded text.
        assertEquals("Sale today and more", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)));

        game.run(push("m1", "Sale today", "{style: 'txt'}"));
        game.run(push("m2", "Too late", "{expired_date: '20200101'}"));
        // A repeated id m1 and an expiry date already past both show nothing, so the count stays
        // 1.
        assertEquals(1, shadowOf(notifications).size());
        game.run(push("m3", "Picture", "{style: 'bigpic', img: '${server}/files/sale.png'}"));
        // The bigpic image is fetched asynchronously, so the test waits for the second
        // notification, which carries the picture.
        game.until(() -> shadowOf(notifications).size() == 2);
        assertTrue(shadowOf(notifications).getAllNotifications().stream().anyMatch(n -> n.extras.containsKey(Notification.EXTRA_PICTURE)));

        game.run("SSGamePush.unregisterPush()");
        game.run(push("m4", "Paused", "{style: 'txt'}"));
        // While unregistered, an incoming push is not shown; after registerPush the next one is.
        assertEquals(2, shadowOf(notifications).size());
        game.run("SSGamePush.registerPush()");
        game.run(push("m5", "Back", "{style: 'txt'}"));
        assertEquals(3, shadowOf(notifications).size());
        // a custom vibration with an empty step still shows
        shadowOf(game.activity.getApplication()).grantPermissions(android.Manifest.permission.VIBRATE);
        // An empty step in vibrate_patterns does not stop the notification from showing.
        game.run(push("m6", "Buzz", "{style: 'txt', vibrate: 'custom', vibrate_patterns: '0,,200'}"));
        assertEquals(4, shadowOf(notifications).size());
    }

    @Test
    public void localPushRingsAtItsTimeAndCanBeRemoved() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.activity.getSystemService(Context.ALARM_SERVICE));
        // Returns a time string 60 ahead of now, used as the push time.
        String at = (String) game.run("SSGameUtils.getLocalTimeWithDelta(60)");
        game.run("SSGameLocalPush.addLocalPush(\"hearts\", \"" + at + "\", \"Your hearts are full\", 0, \"\")");
        game.until(() -> alarms.peekNextScheduledAlarm() != null);
        game.run("wait 50000");
        assertEquals(0, shadowOf(notifications).size());
        game.run("wait 11000");
        // Nothing shows after wait 50000; after another wait 11000 the local push appears with its
        // text.
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("Your hearts are full", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));

        int rung = alarms.getScheduledAlarms().size();
        game.run("SSGameUtils.getLocalTimeWithDelta(60)");
        // ${result} takes the value of the previous run line, the time from getLocalTimeWithDelta.
        game.run("SSGameLocalPush.addLocalPush(\"gift\", \"${result}\", \"A gift\", 0, \"\")");
        game.until(() -> alarms.getScheduledAlarms().size() == rung + 1);
        game.run("SSGameLocalPush.removeAllLocalPushes()");
        // Removing all local pushes cancels the new alarm and brings the count back to rung.
        assertEquals(rung, alarms.getScheduledAlarms().size());
    }
}
