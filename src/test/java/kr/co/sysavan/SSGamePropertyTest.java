/*
 * Checks that SSGameProperty in encrypted mode gives back each string, int, boolean and double it
 * was set to, and returns the default for a key never set. It also checks that the SSPreferrence
 * preferences show neither those key names nor the string value in readable form.
 */
package kr.co.sysavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SSGamePropertyTest {

	/**
	 * Encrypt mode is set by a static call, so it is switched off after each test to keep later
	 * tests from starting encrypted.
	 */
	@After
	public void plainMode() {
		SSGameProperty.setEncryptMode(false);
	}

	@Test
	public void encryptedModeGivesBackWhatWasSetAndStoresNoPlainText() {
		Application app = RuntimeEnvironment.getApplication();
		SSGameProperty.setApplication(app);
		SSGameProperty.setEncryptMode(true);

		SSGameProperty.setString("nickname", "shark");
		SSGameProperty.setInt("stage", 12);
		SSGameProperty.setBool("sound", true);
		SSGameProperty.setDouble("volume", 0.5);

		assertEquals("shark", SSGameProperty.getString("nickname", "none"));
		assertEquals(12, SSGameProperty.getInt("stage", 0));
		assertEquals(true, SSGameProperty.getBool("sound", false));
		assertEquals(0.5, SSGameProperty.getDouble("volume", 0), 0);
		assertEquals("none", SSGameProperty.getString("unset", "none"));

		Map<String, ?> stored = app.getSharedPreferences("SSPreferrence", Context.MODE_PRIVATE).getAll();
		// Four sets must leave exactly four stored entries, one for each key.
		assertEquals(4, stored.size());
		for (Map.Entry<String, ?> entry : stored.entrySet()) {
			assertFalse(entry.getKey().contains("nickname") || entry.getKey().contains("stage"));
			assertFalse(String.valueOf(entry.getValue()).contains("shark"));
		}
	}
}
