/*
 * Builds the signed URL that confirms one pending reward item. setParameter supplies mc, the
 * secret key and the Context once. Each getCompletedRewardRequestURL call then signs the given
 * usn, resultSerial, cv and rkey, sends resultSerial in the gusn slot and stores the URL in
 * requestUrl.
 */
package com.igaworks.adpopcorn.cores.reward.request;

import android.content.Context;

import com.igaworks.adpopcorn.cores.common.AdPopcornUtils;
import com.igaworks.adpopcorn.cores.common.SdkInfo;
import com.igaworks.util.Base64Coder;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

public class CompletedRewardUrlBuilder {
	private Context context;
	private String sdkVersion = SdkInfo.SDK_VERSION;
	private String requestUrl = null, mediaCode = null, secretKey = null;
	public static final String ERROR = "ERROR";

	protected String getBaseUrl() {
		return System.getProperty("ssgame.server", "https://live.media-api.example") + "/AdPOPcorn/2/api/Media/MediaService.svc/CompletePendingRewardItem?q=";
	}

	public String getCompletedRewardRequestURL(String userSerial, String resultSerial, String cv, String rkey) throws InvalidKeyException, NoSuchAlgorithmException {
		// The signature input follows the query order mc, usn, gusn, cv, rkey with no separators,
		// e.g. "m1", "u2", "g3", "12345" and "k4" give "m1u2g312345k4"; any null part joins as
		// "null".
		String paramStr = mediaCode + userSerial + resultSerial + cv + rkey;
		
		String sign = AdPopcornUtils.getHmacParam(secretKey, paramStr);
		
		String queryString = String.format("mc=%s&usn=%s&gusn=%s&cv=%s&sign=%s&rkey=%s&puid=%s&version=%s", mediaCode, userSerial, resultSerial, cv, sign, rkey, AdPopcornUtils.getAESPuid(context), sdkVersion);

		// The whole query string is encoded with Base64Coder and sent as the single q parameter.
		requestUrl = getBaseUrl() + Base64Coder.encodeString(queryString);

		return requestUrl;
	}

	public void setParameter(String mc, String secretKey, Context paramContext) {
		this.mediaCode = mc;
		this.secretKey = secretKey;
		this.context = paramContext;
	}
}
