/*
 * Builds the signed URL that fetches pending reward items, and also holds reply fields such as
 * result, code, message, signed and gusn. setParameter must come first with mc, usn, secret key
 * and Context. getRewardRequestURL then stamps a new cv, signs it and keeps the URL in requestUrl.
 */
package com.igaworks.adpopcorn.cores.reward.model;

import android.content.Context;

import com.igaworks.adpopcorn.cores.common.AdPopcornUtils;
import com.igaworks.adpopcorn.cores.common.SdkInfo;
import com.igaworks.adpopcorn.cores.response.HttpResponseParser;
import com.igaworks.util.Base64Coder;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.util.Date;

public class RewardUrlBuilder {
	private Context context;
	
	private boolean result;
	private String requestUrl = null, sdkVersion = SdkInfo.SDK_VERSION, mediaCode = null, userSerial = null, secretKey = null,
			cv = null, signed = null, gusn = null, resultMsg = null;
	private int resultCode;
	public static final String ERROR = "ERROR";
	
	/**
	 * The host comes from the ssgame.server system property when it is set, else from the default;
	 * because the method is protected, a subclass can replace the whole base.
	 */
	protected String getBaseUrl() {
		return System.getProperty("ssgame.server", "https://live.media-api.example") + "/AdPOPcorn/2/api/Media/MediaService.svc/GetPendingRewardItems?q=";
	}
	
	public String getCv() {
		return cv;
	}
	
	public String getGusn() {
		return gusn;
	}
	
	public String getMc() {
		return mediaCode;
	}
	
	public boolean getResult() {
		return result;
	}
	
	public int getResultCode() {
		return resultCode;
	}
	
	public String getResultMsg() {
		return resultMsg;
	}
	
	public String getRewardRequestURL() throws InvalidKeyException, NoSuchAlgorithmException {
		Date date = new Date();
		Timestamp timestamp = new Timestamp(date.getTime());
		// cv is the current time in milliseconds as a decimal string, e.g. a clock reading of
		// 12345 ms gives "12345".
		String requestCV = Long.toString(timestamp.getTime());
		String paramStr = null;
		// cv is saved before the key check, so it changes even when no secret key is set and null
		// is returned.
		setCv(requestCV);
		String queryString = "", sign = "";

		if(getSecretKey() != null) {
			// The same cv is also written to a static field of HttpResponseParser.
			HttpResponseParser.clienSendCv = requestCV;
			// gusn is always sent empty here
			paramStr = getMc() + getUsn() + "" + requestCV;
			// The HMAC input joins mc, usn and cv with no separator, e.g. "m1", "u2" and "12345"
			// give "m1u212345"; a null mc or usn joins as the text "null".
			sign = AdPopcornUtils.getHmacParam(getSecretKey(), paramStr);
			
			queryString = String.format("mc=%s&usn=%s&gusn=%s&cv=%s&sign=%s&puid=%s&version=%s", getMc(), getUsn(), "", requestCV, sign, AdPopcornUtils.getAESPuid(context), sdkVersion);
			requestUrl = getBaseUrl() + Base64Coder.encodeString(queryString);
			return requestUrl;
		}
		return null;
	}
	
	public String getSecretKey() {
		return secretKey;
	}
	
	public String getSigned() {
		return signed;
	}
	
	public String getUsn() {
		return userSerial;
	}
	
	public void setCv(String cv) {
		this.cv = cv;
	}
	
	public void setGusn(String gusn) {
		this.gusn = gusn;
	}
	
	public void setParameter(String mc, String usn, String secretKey, Context paramContext) {
		mediaCode = mc;
		userSerial = usn;
		this.secretKey = secretKey;
		this.context = paramContext;
	}
	
	public void setResult(boolean result) {
		this.result = result;
	}
	
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
	
	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}
	
	public void setSigned(String signed) {
		this.signed = signed;
	}
}
