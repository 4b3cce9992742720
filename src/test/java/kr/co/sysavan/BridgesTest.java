/*
 * Checks the Java bridges the native side calls (message boxes, utilities, app links, image
 * picking and app launching) by running script lines through Game. It reads back what reached
 * native code through NativeCalls, or the intents in game.started. The @Before step clears
 * NativeCalls before building a new Game, so calls from earlier tests can't satisfy
 * NativeCalls.last. Steps within a test depend on each other: buttons are added before a box is
 * shown, and a pick request comes before the result it receives.
 */
package kr.co.sysavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;

import org.cocos2dx.host.Game;
import org.cocos2dx.host.NativeCalls;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bridges that the native game calls for dialogs, utilities, links, pictures and apps. */
@RunWith(RobolectricTestRunner.class)
public class BridgesTest {
    Game game;

    @Before
    public void start() {
        NativeCalls.clear();
        game = new Game();
    }

    @Test
    public void msgBoxReportsTheButtonPressedAndTheTextTyped() throws Exception {
        // Buttons are indexed in the order added after reset: Yes is 0 and No is 1, so pressing No
        // reports (7, 1), where 7 is the id passed to showMsgBox.
        game.run("SSGameMsgBox.reset()");
        game.run("SSGameMsgBox.addBtn(\"Yes\")");
        game.run("SSGameMsgBox.addBtn(\"No\")");
        game.run("SSGameMsgBox.showMsgBox(\"Quit\", \"Sure?\", 7, 0)");
        game.run("press \"No\"");
        assertEquals("SSGameMsgBox.onSSGameMsgBoxResult(7, 1)", NativeCalls.last("SSGameMsgBox.onSSGameMsgBoxResult"));

        game.run("SSGameMsgBox.reset()");
        game.run("SSGameMsgBox.addBtn(\"OK\")");
        // After this reset OK is the only button, index 0, and the typed text comes back as the
        // third argument.
        game.run("SSGameMsgBox.showMsgInputBox(\"Name\", \"Your name\", 8, 1)");
        game.run("type \"Kim\"");
        game.run("press \"OK\"");
        assertEquals("SSGameMsgBox.onSSGameMsgInputBoxResult(8, 0, \"Kim\")", NativeCalls.last("SSGameMsgBox.onSSGameMsgInputBoxResult"));

        // the same box again, now that it was answered, shows again; cancelling reports 99
        game.run("SSGameMsgBox.showMsgInputBox(\"Name\", \"Your name\", 9, 1)");
        // Back cancels the input box, which reports button 99 and empty text under the new id 9.
        game.run("back");
        assertEquals("SSGameMsgBox.onSSGameMsgInputBoxResult(9, 99, \"\")", NativeCalls.last("SSGameMsgBox.onSSGameMsgInputBoxResult"));
    }

    @Test
    public void utilsAnswerTheDeviceAndOpenPagesAndMail() throws Exception {
        assertEquals("1.0", game.run("SSGameUtils.getAppVersion()"));
        // The timestamp is a fourteen-digit string, and adding 3600 seconds moves it by one hour,
        // so only the two hour digits change, from 00 to 01.
        assertEquals("20260101010000", game.run("SSGameUtils.getTimeWithDelta(\"20260101000000\", 3600)"));
        game.run("SSGameUtils.openWebPage(\"http://example.com/help\")");
        Intent view = game.started.get(game.started.size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.com/help", view.getDataString());
        // sendCSEmail returns true and starts an ACTION_SEND intent whose subject extra is the
        // second argument.
        assertEquals(true, game.run("SSGameUtils.sendCSEmail(\"cs@example.com\", \"Help\", \"It broke\", true)"));
        Intent mail = game.started.get(game.started.size() - 1);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Help", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void kakaoLinkSendsTheAppLinkAndKeepsItsLaunchData() throws Exception {
        // getIsInstalled is checked on both sides of the install line, false before and true after
        // it registers the package.
        assertEquals(false, game.run("SSGameKakaoLink.getIsInstalled()"));
        game.run("install com.kakao.talk kakaolink");
        assertEquals(true, game.run("SSGameKakaoLink.getIsInstalled()"));
        game.run("SSGameKakaoLink.addMetaData(\"android\", \"phone\", \"market://details?id=x\", \"kakaox://run\")");
        // The link's msg parameter is the second argument, and its metainfo includes the last two
        // arguments joined as gift=g1.
        game.run("SSGameKakaoLink.openAppLink(\"tpl\", \"Come and play\", \"gift\", \"g1\")");
        Uri link = game.started.get(game.started.size() - 1).getData();
        assertEquals("kakaolink", link.getScheme());
        assertEquals("Come and play", link.getQueryParameter("msg"));
        assertTrue(link.getQueryParameter("metainfo").contains("gift=g1"));

        // checkAppLaunchData keeps the gift value from the launch URL's query; after
        // clearAppLaunchData the getter returns an empty string.
        game.run("SSGameKakaoLink.checkAppLaunchData(\"kakaox://run?gift=g1\")");
        assertEquals("g1", game.run("SSGameKakaoLink.getAppLaunchData()"));
        game.run("SSGameKakaoLink.clearAppLaunchData()");
        assertEquals("", game.run("SSGameKakaoLink.getAppLaunchData()"));
    }

    @Test
    public void imagePickerCopiesThePickedImageToTheFileAsked() throws Exception {
        game.run("SSGameImagePicker.setTemporaryPath(\"tmp\")");
        String dst = new File(game.activity.getFilesDir(), "face.jpg").getAbsolutePath();
        game.run("SSGameImagePicker.pickImageToFile(\"" + dst + "\", 128)");
        Intent pick = game.started.get(game.started.size() - 1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // the gallery writes the picture picked where it was asked to, and answers OK
        File picked = new File(game.activity.getCacheDir(), "picked.jpg");
        Files.write(picked.toPath(), new byte[] { 1, 2, 3 });
        // The result line hands the picked file to the pending request. The bridge copies it to
        // dst and reports that path, so dst ends up three bytes long.
        game.run("result OK \"" + picked + "\"");
        assertEquals("SSGameImagePicker.onSSGameImagePickerResult(\"" + dst + "\")", NativeCalls.last("SSGameImagePicker.onSSGameImagePickerResult"));
        assertEquals(3, new File(dst).length());

        game.run("SSGameImagePicker.pickImageToFile(\"" + dst + "\", 128)");
        // A cancelled pick reports an empty path and leaves the earlier copy in dst as it was.
        game.run("result CANCELED");
        assertEquals("SSGameImagePicker.onSSGameImagePickerResult(\"\")", NativeCalls.last("SSGameImagePicker.onSSGameImagePickerResult"));
        assertEquals(3, new File(dst).length());

        // a picture that can't be copied where it was asked is no picture
        String unwritable = new File(game.activity.getFilesDir(), "none/face.jpg").getAbsolutePath();
        // The none folder doesn't exist under the files directory, so the copy can't be made and
        // the result is an empty path, the same as a cancel.
        game.run("SSGameImagePicker.pickImageToFile(\"" + unwritable + "\", 128)");
        game.run("result OK \"" + picked + "\"");
        assertEquals("SSGameImagePicker.onSSGameImagePickerResult(\"\")", NativeCalls.last("SSGameImagePicker.onSSGameImagePickerResult"));
    }

    @Test
    public void appLaunchRunsAnInstalledAppOrOpensItsStorePage() throws Exception {
        assertEquals(false, game.run("SSGameAppLaunch.isInstalled(\"com.other\", \"other\")"));
        // With com.other not installed, processInstall starts a store intent whose data names the
        // package.
        game.run("SSGameAppLaunch.processInstall(\"game_googlemarket\", \"com.other\")");
        Intent store = game.started.get(game.started.size() - 1);
        assertTrue(store.getDataString(), store.getDataString().contains("com.other"));

        game.run("install com.other other");
        assertEquals(true, game.run("SSGameAppLaunch.isInstalled(\"com.other\", \"other\")"));
        // Once the package is installed, runAppByUrl returns true and starts an intent on the
        // given URL.
        assertEquals(true, game.run("SSGameAppLaunch.runAppByUrl(\"other://\", \"com.other\")"));
        assertEquals("other://", game.started.get(game.started.size() - 1).getDataString());
    }
}
