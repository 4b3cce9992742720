/*
 * Checks the startup patcher end to end. A test lays out a patch server folder and points
 * Game.services.patchRoot at it. It then starts the patcher through a script line and waits for
 * onPatchComplete before asking about patched files, prompts, event popups or the web log. The
 * folder holds a version file under app/version named by the CMS id; it points at list.json, which
 * points at the file to fetch, each link carrying an MD5 checksum. The @After step turns Unity
 * mode off so that a mode switched on in one test doesn't carry into the next.
 */
package kr.co.sysavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;

import kr.co.sysavan.sspatcher.FileHelper2;

import org.cocos2dx.host.Game;
import org.cocos2dx.host.NativeCalls;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import unity.UnityExample;

/** The startup patch, its prompts and event popups, patched files, the Unity patcher and the web log. */
@RunWith(RobolectricTestRunner.class)
public class SSGamePatcherTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    Game game;
    String file;

    @Before
    public void start() {
        NativeCalls.clear();
        game = new Game();
    }

    @After
    public void stopUnity() {
        SSGamePatcher.setUnityMode(false);
    }

    /**
     * Lowercase hex of the MD5 digest, two digits per byte, which is the form the version and list
     * files carry.
     */
    static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /** A patch server folder for the CMS id: one file, its list, and the version file with appInfo and events. */
    void patch(String cmsId, String appInfo, String events) throws Exception {
        File root = tmp.newFolder();
        new File(root, "files").mkdirs();
        // each test its own file, as the app keeps what earlier patches fetched
        file = "files/" + root.getName() + ".txt";
        Files.write(new File(root, file).toPath(), "Hello".getBytes(StandardCharsets.UTF_8));
        // The list's data is a JSON array held as a string, with the file's URL still containing
        // ${server} and the checksum of "Hello".
        String data = "[{\"url\":\"${server}/" + file + "\",\"checksum\":\"" + md5("Hello".getBytes(StandardCharsets.UTF_8)) + "\"}]";
        byte[] list = new JSONObject().put("version", 1).put("data", data).toString().getBytes(StandardCharsets.UTF_8);
        Files.write(new File(root, "list.json").toPath(), list);
        new File(root, "app/version").mkdirs();
        // The checksum here is taken over list.json's exact bytes, so the list must be served
        // exactly as written above; localpath names the file the app keeps the list in.
        String version = "{\"version\":1,\"notice\":\"\",\"listdata\":{\"url\":\"${server}/list.json\",\"checksum\":\"" + md5(list)
                + "\",\"localpath\":\"list.json\"},\"app_info\":" + appInfo + ",\"event\":" + events + "}";
        // The file name is the CMS id plus _gals, so initPatcher's first argument selects which
        // version file is read.
        Files.write(new File(root, "app/version/" + cmsId + "_gals").toPath(), version.getBytes(StandardCharsets.UTF_8));
        Game.services.patchRoot = root;
    }

    /**
     * Version 1 with force_update 0 is the baseline app_info that the update test changes.
     */
    static final String APP_INFO = "{\"version\":1,\"force_update\":0,\"notice\":\"\",\"update_url\":\"\",\"action_log_cnt_per_once\":1}";

    void awaitNative(String name) {
        game.until(() -> !NativeCalls.named(name).isEmpty());
    }

    @Test
    public void startupPatchFetchesTheListedFilesAndServesThemToTheGame() throws Exception {
        patch("game", APP_INFO, "[]");
        game.run("SSGamePatcher.initPatcher(\"game\", \"app\")");
        awaitNative("SSGamePatcher.onPatchComplete");
        List<NativeCalls.Call> status = NativeCalls.named("SSGamePatcher.onNotiDownloadStatus");
        // The last status call reports one of one file done.
        assertEquals("SSGamePatcher.onNotiDownloadStatus(1, 1)", status.get(status.size() - 1).toString());

        String url = "\"${server}/" + file + "\"";
        assertEquals(true, game.run("SSGamePatcher.isPatchFileExist(" + url + ")"));
        assertEquals("Hello", game.run("SSGamePatcher.getTextDataFromUrl(" + url + ")"));
        String path = (String) game.run("SSGamePatcher.getPatchFilePath(" + url + ")");
        // calcMD5 on the stored file gives the served body's checksum, so the file was saved
        // whole.
        assertEquals(md5("Hello".getBytes(StandardCharsets.UTF_8)), game.run("SSGamePatcher.calcMD5(\"" + path + "\")"));
        assertTrue(((String) game.run("SSGamePatcher.getListConfig()")).contains(file));
        // A URL that isn't in the list is reported absent.
        assertEquals(false, game.run("SSGamePatcher.isPatchFileExist(\"${server}/files/none.txt\")"));

        // next start with the same list: the file is there and whole, so nothing is fetched
        NativeCalls.clear();
        game = new Game();
        game.run("SSGamePatcher.initPatcher(\"game\", \"app\")");
        awaitNative("SSGamePatcher.onPatchComplete");
        for (NativeCalls.Call c : NativeCalls.named("SSGamePatcher.onNotiDownloadStatus")) {
            // On this start the second argument of every status call must be 0.
            assertEquals(c.toString(), 0, c.args[1]);
        }
    }

    @Test
    public void aFirstStartWithoutTheListStopsAtTheConnectionError() throws Exception {
        patch("game", APP_INFO, "[]");
        // Deleting list.json after patch() wrote it leaves the version file pointing at a list
        // that can't be fetched.
        new File(Game.services.patchRoot, "list.json").delete();
        // a first start: the app holds no list of an earlier one
        FileHelper2.getPrivateLocalFile("list.json").delete();
        game.run("SSGamePatcher.initPatcher(\"game\", \"app\")");
        // The wait ends on either outcome, so a missing completion ends in an alert check instead
        // of a hang.
        game.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null || !NativeCalls.named("SSGamePatcher.onPatchComplete").isEmpty());
        assertTrue(NativeCalls.named("SSGamePatcher.onPatchComplete").isEmpty());
        assertEquals("Could not connect to the server.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aNewerAppAsksForTheUpdateAndOpensTheStore() throws Exception {
        // The CMS id ends in _googlemarket, and app_info's version is 2 against 1 in APP_INFO, so
        // the patcher raises an Update prompt.
        patch("game_googlemarket", "{\"version\":2,\"force_update\":0,\"notice\":\"Version 2 is out\",\"update_url\":\"\",\"action_log_cnt_per_once\":1}", "[]");
        game.run("SSGamePatcher.initPatcher(\"game_googlemarket\", \"app\")");
        awaitNative("SSGamePatcher.onPatchComplete");
        game.run("press \"Update\"");
        Intent store = game.started.get(game.started.size() - 1);
        // The store intent names the host app's package after id=.
        assertTrue(store.getDataString(), store.getDataString().contains("id=" + game.activity.getPackageName()));
    }

    @Test
    public void eventPopupShowsAndTellsTheGameWhenClosed() throws Exception {
        // The event's window runs from start_date to end_date and it is shown once; its close
        // button is labelled Close, which the press then finds.
        String event = "[{\"event_id\":\"e1\",\"start_date\":\"20000101000000\",\"end_date\":\"29991231235959\",\"url\":\"\","
                + "\"dialog\":{\"type\":\"alert\",\"title\":\"Sale\",\"message\":\"Half price today\",\"ok_btn\":\"Go\",\"close_btn\":\"Close\"},"
                + "\"expose\":{\"type\":\"times\",\"value\":1}}]";
        patch("game", APP_INFO, event);
        game.run("SSGamePatcher.initPatcher(\"game\", \"app\")");
        awaitNative("SSGamePatcher.onPatchComplete");
        game.run("SSGamePatcher.showEvents()");
        game.run("press \"Close\"");
        assertEquals("SSGamePatcher.onEventPopupClosed(false)", NativeCalls.named("SSGamePatcher.onEventPopupClosed").get(0).toString());
    }

    @Test
    public void imageEventPopupClosesWithTheBackKey() throws Exception {
        // examples/patch holds an image event
        Game.services.patchRoot = new File("examples/patch");
        game.run("SSGamePatcher.initPatcher(\"game\", \"app\")");
        awaitNative("SSGamePatcher.onPatchComplete");
        game.run("SSGamePatcher.showEvents()");
        // Nothing is reported while the popup is up; the back key then closes it and reports
        // false.
        assertTrue(NativeCalls.named("SSGamePatcher.onEventPopupClosed").isEmpty());
        game.run("back");
        assertEquals("SSGamePatcher.onEventPopupClosed(false)", NativeCalls.last("SSGamePatcher.onEventPopupClosed"));
    }

    @Test
    public void unityPatcherAsksUnityForTheFilesAndReportsInPercent() throws Exception {
        patch("game", APP_INFO, "[]");
        // The listener name given here prefixes each message that ends up in
        // UnityExample.received.
        game.run("unity.UnityExample.setUp(\"PatchListener\")");
        game.run("unity.UnityExample.initPatcher(\"{\\\"cmsId\\\":\\\"game\\\",\\\"appId\\\":\\\"app\\\"}\")");
        String asked = "PatchListener.onSSPatcherCheckToBeUpdatedFileUnity(";
        game.until(() -> UnityExample.received.stream().anyMatch(m -> m.startsWith(asked)));
        String files = UnityExample.received.stream().filter(m -> m.startsWith(asked)).findFirst().get();
        // Strips the method name and the closing parenthesis to keep the file list argument, which
        // is handed back with its quotes escaped so the patcher goes on to fetch those files.
        files = files.substring(asked.length(), files.length() - 1);
        game.run("unity.UnityExample.resumeCheckToBeUpdatedFile(\"" + files.replace("\"", "\\\"") + "\")");
        game.until(() -> UnityExample.received.contains("PatchListener.onSSPatcherPatchComplete()"));
        // Progress reaches the Unity side as a percentage, 100.0 once the single file is done.
        assertTrue(UnityExample.received.toString(), UnityExample.received.contains("PatchListener.onSSPatcherDownloadStatus(100.0)"));
        assertEquals("Hello", game.run("unity.UnityExample.getTextDataFromUrl(\"${server}/" + file + "\")"));
    }

    @Test
    public void webLogPostsItsRowsToTheLogServer() throws Exception {
        patch("game", APP_INFO, "[]");
        game.run("SSGamePatcher.initPatcher(\"game\", \"app\")");
        awaitNative("SSGamePatcher.onPatchComplete");
        game.run("SSGameWebLog.addLogArgs(\"stage\", \"3\")");
        game.run("SSGameWebLog.sendLog(\"clear\")");
        // logRows is read under its own lock. The first row whose event is clear decides the
        // result, and the wait keeps going until that row carries stage 3.
        game.until(() -> {
            synchronized (Game.services.logRows) {
                for (JSONObject row : Game.services.logRows) {
                    if (row.optString("event").equals("clear")) return "3".equals(row.optString("stage"));
                }
            }
            return false;
        });
    }
}
