/*
 * Mutable holder for one pending-reward reply: a boolean result, a numeric result code and
 * message, and the cv, usn, gusn and signed strings. Every field is set and read through plain
 * accessors with no checks, so an unset field stays null, false or 0.
 */
package com.igaworks.adpopcorn.cores.reward.model;

public class PendingRewardState {
	private boolean result;
	private String cv, userSerial, gusn, resultMsg, signed;
	private int resultCode;
	
	public String getCv() {
		return cv;
	}
	
	public String getGusn() {
		return gusn;
	}
	
	public int getResultCode() {
		return resultCode;
	}
	
	public String getResultMsg() {
		return resultMsg;
	}
	
	public String getSigned() {
		return signed;
	}
	
	/**
	 * getUsn and setUsn read and write the userSerial field.
	 */
	public String getUsn() {
		return userSerial;
	}
	
	public boolean isResult() {
		return result;
	}
	
	public void setCv(String cv) {
		this.cv = cv;
	}
	
	public void setGusn(String gusn) {
		this.gusn = gusn;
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
	
	public void setUsn(String usn) {
		this.userSerial = usn;
	}
}
