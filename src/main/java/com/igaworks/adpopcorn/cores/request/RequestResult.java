/*
 * Carries one task outcome to a listener. Network tasks fill timeout and responseString, and
 * package checks fill installed and, for named packages, prePackageCheck. Fields a task does not
 * set keep the Java defaults of false and null, so a listener should read only the fields its
 * request type fills.
 */
package com.igaworks.adpopcorn.cores.request;

public class RequestResult {
	
	private boolean result;
	private boolean timeout;
	private String responseString;
	private boolean installed;
	private boolean prePackageCheck;

	public String getResponseString() {
		return responseString;
	}
	public boolean isInstalled() {
		return installed;
	}
	public boolean isPrePackageCheck()
	{
		return prePackageCheck;
	}
	public boolean isResult() {
		return result;
	}
	public boolean isTimeout() {
		return timeout;
	}
	public void setInstalled(boolean installed) {
		this.installed = installed;
	}
	public void setPrePackageCheck(boolean prePackageCheck)
	{
		this.prePackageCheck = prePackageCheck;
	}
	public void setResponseString(String responseString) {
		this.responseString = responseString;
	}
	public void setResult(boolean result) {
		this.result = result;
	}
	public void setTimeout(boolean timeout) {
		this.timeout = timeout;
	}
}
