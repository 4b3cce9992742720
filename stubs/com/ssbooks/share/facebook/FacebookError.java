// Stand-in for the legacy Facebook client's error (sign-in service, not rebuilt).
package com.ssbooks.share.facebook;

public class FacebookError extends RuntimeException {
    public FacebookError(String message) { super(message); }
}
