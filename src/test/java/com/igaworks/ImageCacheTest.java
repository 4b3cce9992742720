/*
 * Exercises the SDK's image loader, HTTP thread and request manager against files served from
 * Game.services.patchRoot, whose address withAddress puts in place of ${server}. Each test writes
 * the bodies it needs into a fresh temporary folder and points patchRoot at it before making
 * requests. Results arrive through callbacks into plain lists, and game.until waits on those lists
 * before the assertions run.
 */
package com.igaworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.igaworks.imagecache.CacheManager;
import com.igaworks.imagecache.ImageLoadRequest;
import com.igaworks.imagecache.ImageLoader;
import com.igaworks.adpopcorn.cores.request.RequestManager;
import com.igaworks.net.HttpThread;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.cocos2dx.host.Game;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The offer-wall SDK's image cache, HTTP thread and request manager, with the game as their host app. */
@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void imageIsDownloadedOnceThenServedFromTheCache() throws Exception {
        Game game = new Game();
        File root = tmp.newFolder();
        try (FileOutputStream out = new FileOutputStream(new File(root, "icon.png"))) {
            // An 8x8 PNG is written to the served folder so the loader has a real image to decode.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Game.services.patchRoot = root;
        String url = Game.services.withAddress("${server}/icon.png");

        ImageLoader loader = new ImageLoader(game.activity, "icons");
        final List<Bitmap> got = new ArrayList<Bitmap>();
        ImageView first = new ImageView(game.activity);
        // The request is tied to the "icons" cache the loader was built with, so a later request
        // for the same URL can be answered from it.
        loader.download(url, first, null, null, new ImageLoadRequest(url, first, CacheManager.getInstance().get("icons")) {
            @Override
            public void onResultCustom(Bitmap bitmap) {
                got.add(bitmap);
            }
        });
        game.until(() -> !got.isEmpty());
        assertNotNull(got.get(0));
        assertNotNull(first.getDrawable());

        // Pointing the server at an empty folder means icon.png can no longer be fetched, so a
        // bitmap for the second request can only come from the cache.
        Game.services.patchRoot = tmp.newFolder();
        ImageView second = new ImageView(game.activity);
        loader.download(url, second, null, null, new ImageLoadRequest(url, second, CacheManager.getInstance().get("icons")) {
            @Override
            public void onResultCustom(Bitmap bitmap) {
                got.add(bitmap);
            }
        });
        // There is no wait here: the cached bitmap has to be delivered by the time download
        // returns, so got already holds two entries.
        assertEquals(2, got.size());
        assertNotNull(got.get(1));
        assertNotNull(second.getDrawable());
    }

    @Test
    public void httpThreadGivesTheBodyOrNull() throws Exception {
        Game game = new Game();
        serve("campaigns", "{\"ok\":1}");
        final List<String> got = new ArrayList<String>();
        // A GET to the served file with a trailing query mark and an empty parameter list.
        new HttpThread(game.activity, HttpThread.GET, Game.services.withAddress("${server}/campaigns?"), new ArrayList<NameValuePair>(), result -> got.add(result)).start();
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        form.add(new BasicNameValuePair("a", "1"));
        // A POST to port 1 on the loopback address, where the request gets no body. String.valueOf
        // turns a null result into "null" so that both outcomes can be compared as strings.
        new HttpThread(game.activity, HttpThread.POST, "http://127.0.0.1:1/none", form, result -> got.add(String.valueOf(result))).start();
        game.until(() -> got.size() == 2);
        assertTrue(got.toString(), got.contains("{\"ok\":1}"));
        assertTrue(got.toString(), got.contains("null"));
    }

    @Test
    public void requestManagerHandsEachResultToTheListenerOfItsType() throws Exception {
        Game game = new Game();
        serve("info", "{\"ok\":2}");
        final List<String> got = new ArrayList<String>();
        RequestManager requests = new RequestManager(game.activity);
        // PARTICIPATE_INFO fetches the URL and passes the body to the listener, whose id argument
        // is the request type, 0 in the expected string.
        requests.sendRequest(RequestManager.PARTICIPATE_INFO, Game.services.withAddress("${server}/info"), "", (id, result) -> got.add(id + " " + result.getResponseString()));
        // CHECK_PACKAGE_NAME takes a package name in place of a URL. The app's own package counts
        // as installed, so the listener gets id 2 and true.
        requests.sendRequest(RequestManager.CHECK_PACKAGE_NAME, game.activity.getPackageName(), "", (id, result) -> got.add(id + " " + result.isInstalled()));
        game.until(() -> got.size() == 2);
        assertTrue(got.toString(), got.contains("0 {\"ok\":2}"));
        assertTrue(got.toString(), got.contains("2 true"));
    }

    /** The stand-in server serves this one file. */
    void serve(String name, String body) throws Exception {
        File root = tmp.newFolder();
        java.nio.file.Files.write(new File(root, name).toPath(), body.getBytes("UTF-8"));
        // Replacing patchRoot leaves this folder, holding only the one file, as what the server
        // serves.
        Game.services.patchRoot = root;
    }
}
