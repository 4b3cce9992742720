/*
 * Drives the game through script lines given to Game.run and checks the native calls NativeCalls
 * records, together with views, files and HTTP replies. Each test begins with a cleared call
 * record and a new Game made in start. Asynchronous work is waited for with game.until, which
 * polls a condition. The tests cover the camera, the local web server, NPK packages, content
 * downloads and the movie and media players.
 */
package kr.co.sysavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import kr.co.sysavan.android_npk2.NPKHelper;
import kr.co.sysavan.android_npk2.SSNPKHelper;
import kr.co.sysavan.localserver.LocalWebServer;
import kr.co.sysavan.movieplayer.VideoLayout;

import org.cocos2dx.host.Game;
import org.cocos2dx.host.NativeCalls;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Camera, local web server, NPK packages and content downloads. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    /**
     * Gives each test its own folder, removed when the test ends.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    Game game;

    @Before
    public void start() {
        // Clearing comes before the Game is made, so calls left by an earlier test are gone while
        // those made by the new game's startup are kept.
        NativeCalls.clear();
        game = new Game();
    }

    @Test
    public void cameraPreviewsCapturesAndEnds() throws Exception {
        game.run("CameraProxy.initCamera(0.0, 0.0, 1.0, 1.0, true)");
        game.run("CameraProxy.startCamera()");
        // While the camera runs, the GL surface is translucent; startCamera reports state 3 and
        // endCamera state 1.
        assertEquals(android.graphics.PixelFormat.TRANSLUCENT, Cocos2dxGLSurfaceView.getInstance().getFormat());
        assertEquals("CameraProxy.nativeNotifyOnCameraProxyState(3)", NativeCalls.last("CameraProxy.nativeNotifyOnCameraProxyState"));
        game.run("CameraProxy.capture(\"shot.jpg\")");
        // Capture ends asynchronously, so the test waits until the completion call is recorded.
        game.until(() -> NativeCalls.last("CameraProxy.nativeNotifyOnCameraProxyCaptureComplete") != null);
        // Its arguments are the requested name, a success flag and the path of the written file.
        NativeCalls.Call done = NativeCalls.named("CameraProxy.nativeNotifyOnCameraProxyCaptureComplete").get(0);
        assertEquals("shot.jpg", done.args[0]);
        assertEquals(true, done.args[1]);
        assertTrue(new File((String) done.args[2]).length() > 0);

        // Registering the captured file reports 0, and a missing file reports a result ending in
        // 2.
        game.run("CameraProxy.registerToPhotoAlbum(\"" + done.args[2] + "\")");
        assertEquals("CameraProxy.nativeNotifyOnCameraProxyRegisterPhotoAlbumComplete(\"" + done.args[2] + "\", 0)",
                NativeCalls.last("CameraProxy.nativeNotifyOnCameraProxyRegisterPhotoAlbumComplete"));
        game.run("CameraProxy.registerToPhotoAlbum(\"/none.jpg\")");
        assertTrue(NativeCalls.last("CameraProxy.nativeNotifyOnCameraProxyRegisterPhotoAlbumComplete").endsWith(", 2)"));
        game.run("CameraProxy.switchFace()");
        game.run("CameraProxy.endCamera()");
        assertEquals("CameraProxy.nativeNotifyOnCameraProxyState(1)", NativeCalls.last("CameraProxy.nativeNotifyOnCameraProxyState"));
        assertEquals(android.graphics.PixelFormat.OPAQUE, Cocos2dxGLSurfaceView.getInstance().getFormat());
        assertTrue(((String) game.run("CameraProxy.getWritablePath()")).endsWith("DCIM"));
    }

    /**
     * Returns the body as UTF-8, or "#" plus the status code when it is not 200, so error replies
     * compare as strings like "#404".
     */
    static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection.getResponseCode() != 200) return "#" + connection.getResponseCode();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void localWebServerServesFilesUntilStopped() throws Exception {
        LocalWebServer server = LocalWebServer.inst();
        // The server starts asynchronously, so the test waits for it before asking for its base
        // URL.
        game.until(server::isStarted);
        File page = new File(game.activity.getFilesDir(), "page.html");
        Files.write(page.toPath(), "<p>hi</p>".getBytes(StandardCharsets.UTF_8));
        assertEquals("<p>hi</p>", get(server.getBaseUrl() + LocalWebServer.convertToFilePath(page.getPath())));
        assertEquals("#404", get(server.getBaseUrl() + LocalWebServer.convertToAssetPath("none.html")));
        File cached = new File(game.activity.getCacheDir(), "page.html");
        Files.write(cached.toPath(), "<p>hi</p>".getBytes(StandardCharsets.UTF_8));
        // The cache folder lies outside the files folder, so the existing file is refused with
        // 403.
        assertEquals("#403", get(server.getBaseUrl() + LocalWebServer.convertToFilePath(cached.getPath())));
        // page.html passes the folder check but is not an NPK package, so no entity is found and
        // the reply is 404.
        assertEquals("#404", get(server.getBaseUrl() + LocalWebServer.convertToNPKPath(page.getPath(), "a.png", 1, 2, 3, 4)));
        server.stopWebServer();
        assertEquals(false, server.isRunningWebServer());
        // Once stopped, the base URL reports port 0.
        assertEquals("http://127.0.0.1:0", server.getBaseUrl());
    }

    @Test
    public void npkPackagesOpenThroughTheNativeReaderOnly() throws Exception {
        File npk = new File(game.activity.getFilesDir(), "data.npk");
        // Three bytes are enough for the file to exist without being a package.
        Files.write(npk.toPath(), new byte[] { 1, 2, 3 });
        assertNull(NPKHelper.getEntity(new File(game.activity.getFilesDir(), "none.npk").getPath(), "a.png", 0, 0, 0, 0));
        // A missing package returns null before the NPK native open is ever called.
        assertEquals(0, NativeCalls.named("NPK.openNPKPackage").size());
        assertNull(SSNPKHelper.getEntity(npk.getPath(), "a.png"));
        // The SSNPK reader hands the existing file to its native open exactly once.
        assertEquals(1, NativeCalls.named("SSNPK.openNPKPackage").size());
    }

    @Test
    public void contentDownloadResumesAndChecksItsSum() throws Exception {
        File root = tmp.newFolder();
        File content = new File(root, "files/hello.txt");
        content.getParentFile().mkdirs();
        Files.write(content.toPath(), "Hello".getBytes(StandardCharsets.UTF_8));
        // The URL below reaches content under root as ${server}/files/hello.txt.
        Game.services.patchRoot = root;
        String url = "\"${server}/files/hello.txt\"";
        String sum = SSGamePatcherTest.md5(Files.readAllBytes(content.toPath()));
        assertTrue((Long) game.run("SSGameContentProxy.getFreeSpace()") > 0);
        game.run("SSGameContentProxy.startDownload(\"c1\", " + url + ", \"c1.txt\", \"" + sum + "\")");
        game.until(() -> NativeCalls.last("SSGameContentProxy.onContentDownloadResult") != null);
        // 5 is the byte count of Hello, and true means the sum matched.
        assertEquals("SSGameContentProxy.onContentDownloadResult(\"c1\", 5, true)", NativeCalls.last("SSGameContentProxy.onContentDownloadResult"));
        assertEquals(true, game.run("SSGameContentProxy.isContentValid(\"c1\", \"c1.txt\", \"" + sum + "\")"));

        // a download cut after two bytes goes on from there
        NativeCalls.clear();
        // Two bytes already at the content path make the download resume; it still ends at 5 bytes
        // and passes the sum.
        Files.write(new File((String) game.run("SSGameContentProxy.getContentPath(\"c3.txt\")")).toPath(), "He".getBytes(StandardCharsets.UTF_8));
        game.run("SSGameContentProxy.startDownload(\"c3\", " + url + ", \"c3.txt\", \"" + sum + "\")");
        game.until(() -> NativeCalls.last("SSGameContentProxy.onContentDownloadResult") != null);
        assertEquals("SSGameContentProxy.onContentDownloadResult(\"c3\", 5, true)", NativeCalls.last("SSGameContentProxy.onContentDownloadResult"));

        NativeCalls.clear();
        // A sum of 0000 cannot match Hello's, so the result ends in false.
        game.run("SSGameContentProxy.startDownload(\"c2\", " + url + ", \"c2.txt\", \"0000\")");
        game.until(() -> NativeCalls.last("SSGameContentProxy.onContentDownloadResult") != null);
        assertTrue(NativeCalls.last("SSGameContentProxy.onContentDownloadResult").endsWith("false)"));
    }

    @Test
    public void moviePlayerShowsItsViewReportsABadMovieAndEnds() throws Exception {
        ViewGroup root = (ViewGroup) ((ViewGroup) game.activity.findViewById(android.R.id.content)).getChildAt(0);
        // The movie view is added as the first child of this placeholder.
        ViewGroup placeHolder = (ViewGroup) root.getChildAt(0);
        game.run("MoviePlayerProxy.startMoviePlayer()");
        assertTrue(placeHolder.getChildAt(0) instanceof VideoLayout);
        // The surface turns translucent while the movie layout is shown and opaque again after
        // endMoviePlayer.
        assertEquals(android.graphics.PixelFormat.TRANSLUCENT, Cocos2dxGLSurfaceView.getInstance().getFormat());
        game.run("MoviePlayerProxy.setViewMode(1)");
        // A missing asset makes the player report an error instead of playing.
        game.run("MoviePlayerProxy.loadMovie(\"assets/none.mp4\")");
        assertEquals("MoviePlayerProxy.nativeNotifyOnMoviePlayerError()", NativeCalls.last("MoviePlayerProxy.nativeNotifyOnMoviePlayerError"));
        game.run("MoviePlayerProxy.endMoviePlayer()");
        assertEquals(0, placeHolder.getChildCount());
        assertEquals(android.graphics.PixelFormat.OPAQUE, Cocos2dxGLSurfaceView.getInstance().getFormat());
    }

    @Test
    public void mediaPlayerPlaysAStreamToItsEnd() throws Exception {
        game.run("SSGameMediaPlayer.initPlayer(false)");
        game.run("SSGameMediaPlayer.playMovie(\"http://example.com/movie.mp4\", false)");
        game.run("wait 100");
        // After wait 100 the player has reported no state yet; after wait 3000 it has reported
        // state 4.
        assertNull(NativeCalls.last("SSGameMediaPlayer.onSSGameMediaPlayerPlayState"));
        game.run("wait 3000");
        assertEquals("SSGameMediaPlayer.onSSGameMediaPlayerPlayState(4)", NativeCalls.last("SSGameMediaPlayer.onSSGameMediaPlayerPlayState"));
        game.run("SSGameMediaPlayer.releasePlayer()");
    }
}
