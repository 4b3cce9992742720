/*
 * Checks how BoardConfig turns the query of an opening link into the URL of the board's write
 * page.
 */
package kr.co.sysavan.ssboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BoardConfigTest {

	@Test
	public void loadUrlTakesTheLinkQueryTrimmedAndKeepsPathKeysOutOfTheQuery() {
		BoardConfig conf = new BoardConfig();
		// boardset_uid arrives as %20s1%20 and must appear in the path trimmed, as s1. With b2, it
		// forms /s1/b2/write, and board_uid must not stay in the query. player_key and app_ver
		// pass through, and os=android is added.
		conf.put(Uri.parse("app://open?boardset_uid=%20s1%20&board_uid=b2&player_key=pk&app_ver=9"));
		conf.setForWriting();

		String url = conf.buildLoadUrl(RuntimeEnvironment.getApplication());

		assertTrue(url, url.startsWith(BoardConfig.DEFAULT_URL + "/s1/b2/write?"));
		Uri loaded = Uri.parse(url);
		assertEquals("pk", loaded.getQueryParameter("player_key"));
		assertEquals("9", loaded.getQueryParameter("app_ver"));
		assertEquals("android", loaded.getQueryParameter("os"));
		assertFalse(loaded.getQueryParameterNames().contains("board_uid"));
	}
}
