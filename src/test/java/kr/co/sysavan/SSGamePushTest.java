package kr.co.sysavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import java.util.Map;

import kr.co.sysavan.sspush.SSPushService_GCM;

import org.cocos2dx.host.Game;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        synchronized (Game.services.subscriptions) {
            Map<String, Map<String, String>> devices = Game.services.subscriptions.get(appId);
            return devices == null || devices.isEmpty() ? null : devices.values().iterator().next();
        }
    }

    @Test
    public void registrationSubscribesTheTokenWithThePlayerAndTopics() throws Exception {
        game.run("SSGamePush.initPushOld(\"kr.co.sysavan.babysharkjump.base.GameActivity\", \"Game\", 0, \"app1\")");
        game.until(() -> { try { game.run("wait 200"); } catch (Exception e) { } return subscription("app1") != null; });
        Map<String, String> form = subscription("app1");
        assertTrue(form.get("devicetoken").startsWith("gcm-"));
        assertEquals("active", form.get("status"));

        game.run("SSGamePush.setPushConnectWithPlayer(\"pk1\", \"news,sale\")");
        game.until(() -> { try { game.run("wait 200"); } catch (Exception e) { } return "pk1".equals(subscription("app1").get("playerkey")); });
        assertEquals("news,sale", subscription("app1").get("topics"));
    }

    static Bundle message(String id, String text, String style) {
        Bundle data = new Bundle();
        data.putString("msg_id", id);
        data.putString("msg", text);
        data.putString("extjson", "{\"style\":\"" + style + "\",\"title\":\"News\",\"big_msg\":\"" + text + " and more\"}");
        return data;
    }

    @Test
    public void receivedPushShowsOnceUnlessPaused() throws Exception {
        SSPushService_GCM service = Robolectric.buildService(SSPushService_GCM.class).create().get();
        service.onMessageReceived("sender", message("m1", "Sale today", "bigtxt"));
        game.settle();
        assertEquals(1, shadowOf(notifications).size());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("News", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Sale today and more", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)));

        service.onMessageReceived("sender", message("m1", "Sale today", "bigtxt"));
        game.settle();
        assertEquals(1, shadowOf(notifications).size());

        game.run("SSGamePush.unregisterPush()");
        service.onMessageReceived("sender", message("m2", "Paused", "txt"));
        game.settle();
        assertEquals(1, shadowOf(notifications).size());
        game.run("SSGamePush.registerPush()");
        service.onMessageReceived("sender", message("m3", "Back", "txt"));
        game.settle();
        assertEquals(2, shadowOf(notifications).size());
    }

    @Test
    public void localPushRingsAtItsTimeAndCanBeRemoved() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.activity.getSystemService(Context.ALARM_SERVICE));
        String at = (String) game.run("SSGameUtils.getLocalTimeWithDelta(60)");
        game.run("SSGameLocalPush.addLocalPush(\"hearts\", \"" + at + "\", \"Your hearts are full\", 0, \"\")");
        game.until(() -> alarms.peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        alarm.operation.send();
        game.settle();
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("Your hearts are full", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));

        int rung = alarms.getScheduledAlarms().size();
        game.run("SSGameLocalPush.addLocalPush(\"gift\", \"" + at + "\", \"A gift\", 0, \"\")");
        game.until(() -> alarms.getScheduledAlarms().size() == rung + 1);
        game.run("SSGameLocalPush.removeAllLocalPushes()");
        assertEquals(rung, alarms.getScheduledAlarms().size());
    }
}
