/*
 * Checks the player service bridge and the api clients against the game server that Game.services
 * provides. Bridge tests make a call, wait for the matching native callback and compare its text.
 * Each flow registers a player before any meta, counter or event call, and the bridge tests log
 * out at the end. The last test uses the Java api clients directly, initializing each one with the
 * activity before ApiHub hands out its instance.
 */
package kr.co.sysavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import kr.co.sysavan.api.ApiHub;
import kr.co.sysavan.api.CounterApi;
import kr.co.sysavan.api.EventApi;
import kr.co.sysavan.api.JsonValue;
import kr.co.sysavan.api.SSApiPlayer;
import kr.co.sysavan.api.VidApi;

import org.cocos2dx.host.Game;
import org.cocos2dx.host.NativeCalls;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The player service: account, cloud meta, counters and events, Kakao payment, and the api/ clients. */
@RunWith(RobolectricTestRunner.class)
public class SSGameIServiceAPITest {
    Game game;

    @Before
    public void start() {
        NativeCalls.clear();
        game = new Game();
    }

    /**
     * Returns the latest matching call and then clears every recorded call, so the same name can
     * be awaited for the next reply without matching the old one.
     */
    String awaitNative(String name) {
        game.until(() -> !NativeCalls.named(name).isEmpty());
        List<NativeCalls.Call> calls = NativeCalls.named(name);
        String last = calls.get(calls.size() - 1).toString();
        NativeCalls.clear();
        return last;
    }

    @Test
    public void registeredPlayerKeepsItsMetaAndLogsOut() throws Exception {
        game.run("SSGameIServiceAPI.playerRegisterToRealm(\"game\")");
        // Only the leading true of the registration reply is checked.
        assertTrue(awaitNative("SSGameIServiceAPI.onPlayerRegisterToRealm").startsWith("SSGameIServiceAPI.onPlayerRegisterToRealm(true, "));
        assertEquals(true, game.run("SSGameIServiceAPI.isLoggedIn()"));

        // The value is a JSON object passed as a string, and playerGetMetaByKey returns it nested
        // under its key, as "save":{"level":3}.
        game.run("SSGameIServiceAPI.playerSetMetaByKey(\"save\", \"{\\\"level\\\":3}\")");
        assertEquals("SSGameIServiceAPI.onPlayerSetMetaByKey(true)", awaitNative("SSGameIServiceAPI.onPlayerSetMetaByKey"));
        game.run("SSGameIServiceAPI.playerGetMetaByKey(\"save\")");
        String got = awaitNative("SSGameIServiceAPI.onPlayerGetMetaByKey");
        assertTrue(got, got.contains("\"save\":{\"level\":3}"));
        // the meta is kept on the device too, encrypted
        assertTrue(((String) game.run("SSGameIServiceAPI.playerGetLocalMetaByKey(\"save\")")).contains("\"level\":3"));

        // Clearing leaves the key holding an empty object instead of removing it, as the next get
        // shows.
        game.run("SSGameIServiceAPI.playerClearMetaByKey(\"save\", \"\")");
        awaitNative("SSGameIServiceAPI.onPlayerClearMetaByKey");
        game.run("SSGameIServiceAPI.playerGetMetaByKey(\"save\")");
        assertTrue(awaitNative("SSGameIServiceAPI.onPlayerGetMetaByKey").contains("\"save\":{}"));

        game.run("SSGameIServiceAPI.playerLogout()");
        assertEquals(false, game.run("SSGameIServiceAPI.isLoggedIn()"));
    }

    @Test
    public void kakaoPlayerIsFoundByItsKakaoIdAndReportsPayments() throws Exception {
        // realm, Kakao user id, access token, client id, SDK version
        game.run("SSGameIServiceAPI.playerRegisterToKakao(\"game\", \"k1\", \"token\", \"client\", \"1.0\")");
        assertEquals("SSGameIServiceAPI.onPlayerRegisterToKakao(true, true)", awaitNative("SSGameIServiceAPI.onPlayerRegisterToKakao"));
        game.run("SSGameIServiceAPI.playerSetMetaByKey(\"save\", \"7\")");
        awaitNative("SSGameIServiceAPI.onPlayerSetMetaByKey");
        // Kakao user id, client id, meta key, tag
        game.run("SSGameIServiceAPI.playerGetMetaByKakaoId(\"k1\", \"client\", \"save\", \"friend\")");
        String meta = awaitNative("SSGameIServiceAPI.onPlayerGetMetaByKakaoId");
        // The reply holds the stored value as the JSON string "7" and ends with the tag passed in.
        assertTrue(meta, meta.contains("\"save\":\"7\"") && meta.endsWith("\"friend\")"));

        // the bridge's first argument goes to the service as the payer's Kakao id
        int before = Game.services.players.payments.size();
        // k1 is the registered player's id, so this payment is recorded and the payments list
        // grows by one.
        game.run("SSGameIServiceAPI.sendPaymentToKakao(\"k1\", \"gem\", \"1000\", \"0\", \"Kim\", \"010\", \"\")");
        assertEquals("SSGameIServiceAPI.onSendPaymentToKakao(true)", awaitNative("SSGameIServiceAPI.onSendPaymentToKakao"));
        assertEquals(before + 1, Game.services.players.payments.size());
        // o1 matches no registered player, and the service answers false.
        game.run("SSGameIServiceAPI.sendPaymentToKakao(\"o1\", \"gem\", \"1000\", \"0\", \"Kim\", \"010\", \"\")");
        assertEquals("SSGameIServiceAPI.onSendPaymentToKakao(false)", awaitNative("SSGameIServiceAPI.onSendPaymentToKakao"));
        game.run("SSGameIServiceAPI.playerLogout()");
    }

    @Test
    public void countersCountAndEventsApplyOnce() throws Exception {
        game.run("SSGameIServiceAPI.playerRegisterToRealm(\"game\")");
        awaitNative("SSGameIServiceAPI.onPlayerRegisterToRealm");
        // The counter key includes hashCode() so each run starts a fresh counter at 1; the second
        // call brings it to 2.
        game.run("SSGameIServiceAPI.counter(\"visits-" + hashCode() + "\", true)");
        assertEquals("SSGameIServiceAPI.onCounter(true, \"visits-" + hashCode() + "\", 1)", awaitNative("SSGameIServiceAPI.onCounter"));
        game.run("SSGameIServiceAPI.counter(\"visits-" + hashCode() + "\", true)");
        assertTrue(awaitNative("SSGameIServiceAPI.onCounter").endsWith(", 2)"));
        // A key containing ../ is refused, so the reply starts with false.
        game.run("SSGameIServiceAPI.counter(\"../dives\", false)");
        assertTrue(awaitNative("SSGameIServiceAPI.onCounter").startsWith("SSGameIServiceAPI.onCounter(false, "));

        // the service runs the events of examples/gameserver.json
        game.run("SSGameIServiceAPI.eventList(true)");
        assertTrue(awaitNative("SSGameIServiceAPI.onEventList").contains("Welcome gift"));
        // Applying event 5 gives 100 the first time. A second apply gets false and 0, and the
        // event list is then empty.
        game.run("SSGameIServiceAPI.eventApply(5)");
        assertEquals("SSGameIServiceAPI.onEventApply(true, 5, 100)", awaitNative("SSGameIServiceAPI.onEventApply"));
        game.run("SSGameIServiceAPI.eventApply(5)");
        assertEquals("SSGameIServiceAPI.onEventApply(false, 5, 0)", awaitNative("SSGameIServiceAPI.onEventApply"));
        game.run("SSGameIServiceAPI.eventList(true)");
        assertEquals("SSGameIServiceAPI.onEventList(true, \"[]\")", awaitNative("SSGameIServiceAPI.onEventList"));
        game.run("SSGameIServiceAPI.playerLogout()");
    }

    @Test
    public void apiClientsRegisterCountAndListEvents() throws Exception {
        SSApiPlayer.initialize(game.activity);
        final SSApiPlayer player = ApiHub.playerInstance("game");
        // Each slot holds one async result, and until() waits for that slot to become non-null.
        final Object[] got = new Object[3];
        player.playerRegister((success, isNew) -> got[0] = success);
        game.until(() -> got[0] != null);
        assertEquals(true, got[0]);
        assertTrue(player.getPublicKey().length() > 0);
        // an extension hands on what is stored under the key
        final JsonValue[] gems = new JsonValue[1];
        // The "add" extension stores 40 under gems, and the callback's value is the stored object,
        // holding the number as the string "40".
        player.playerSetMetaExtension("gems", JsonValue.valueOf(40), "t", null, "add", (ok, value, tag) -> gems[0] = value);
        game.until(() -> gems[0] != null);
        assertEquals("{\"gems\":\"40\"}", gems[0].toString());

        CounterApi.initialize(game.activity);
        ApiHub.counterInstance().counterDetailSet("api-" + hashCode(), 3, "t", null, (ok, key, result) -> got[1] = result);
        game.until(() -> got[1] != null);
        // counterDetailSet stores the value given, 3, and the result handed back is a JSONObject
        // holding it.
        assertEquals(3, ((JSONObject) got[1]).getInt("value"));

        EventApi.initialize(game.activity);
        ApiHub.eventInstance().eventList(player, true, (ok, list) -> got[2] = list);
        game.until(() -> got[2] != null);
        assertTrue(got[2] instanceof JSONArray);

        // the video host's tables are those of examples/gameserver.json
        VidApi.initialize(game.activity);
        final Object[] vid = new Object[3];
        // Three lookups are started together and awaited as one. vid[2] turns a null list into
        // "none" so that an empty answer still fills its slot.
        ApiHub.vidInstance().vidRequestGeoIp("10.0.0.7", (ok, ip, country) -> vid[0] = country);
        ApiHub.vidInstance().vidSignedUrl("ep1", urls -> vid[1] = urls);
        ApiHub.vidInstance().vidSignedUrl("none", urls -> vid[2] = urls == null ? "none" : urls);
        game.until(() -> vid[0] != null && vid[1] != null && vid[2] != null);
        assertEquals("US", vid[0]);
        assertEquals("http://example.com/ep1.mp4", ((List<VidApi.SignedUrl>) vid[1]).get(0).url);
        assertEquals("none", vid[2]);
    }
}
