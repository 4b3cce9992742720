package com.igaworks.adpopcorn.cores.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;

import com.igaworks.core.Crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Device facts and the request signature that the offer-wall's requests carry.
 */
public class AdPopcornUtils {

	/** The HMAC-SHA256 of the parameters under the media's secret key, in lower-case hex. */
	public static String getHmacParam(String secretKey, String params) throws InvalidKeyException, NoSuchAlgorithmException {
		Mac mac = Mac.getInstance("HmacSHA256");
		// Key and parameters are both taken as UTF-8 bytes, so the signature matches one computed
		// over the same UTF-8 text elsewhere.
		mac.init(new SecretKeySpec(secretKey.getBytes(java.nio.charset.StandardCharsets.UTF_8), "HmacSHA256"));
		StringBuilder hex = new StringBuilder();
		for (byte b : mac.doFinal(params.getBytes(java.nio.charset.StandardCharsets.UTF_8))) {
			// %02x pads each byte to two digits and formats negative bytes unsigned, so 0x0a gives
			// "0a" and -1 gives "ff". SHA-256's 32 bytes make 64 characters.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	public static String getAndroidId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Callers never get null: a missing id becomes "".
		return id == null ? "" : id;
	}

	/** The device's id, encrypted by the core. */
	public static String getAESPuid(Context context) {
		// Any failure to encrypt gives "", never an exception.
		try {
			return Crypto.encrypt(getAndroidId(context));
		} catch (Exception e) {
			return "";
		}
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no connectivity service this counts as no network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** "wifi", "mobile" or "none". */
	public static String getCustomNetworkInfo(Context context) {
		NetworkInfo info = activeNetwork(context);
		// A network that exists but is not yet connected counts as "none".
		if (info == null || !info.isConnected()) {
			return "none";
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	/** The ConnectivityManager type of the active network, or -1 with none. */
	public static int getNonCustomNetworkInfo(Context context) {
		NetworkInfo info = activeNetwork(context);
		// Unlike getCustomNetworkInfo, this also returns the type of a network that is not yet
		// connected.
		return info == null ? -1 : info.getType();
	}

	public static Display GetDisplay(Context context) {
		return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	}
}
