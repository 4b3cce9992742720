// Stand-in for the legacy Facebook client's dialog error (sign-in service, not rebuilt).
package com.ssbooks.share.facebook;

public class DialogError extends Throwable {
    public DialogError(String message) { super(message); }
}
