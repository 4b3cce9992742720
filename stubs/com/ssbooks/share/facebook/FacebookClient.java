// Stand-in for the legacy Facebook client (sign-in service, not rebuilt): authorize shows the
// sign-in stand-in com.facebook.FacebookActivity, and its result gives or refuses the session.
package com.ssbooks.share.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookActivity;

public class FacebookClient {
    public static final int AUTHORIZE_ACTIVITY_RESULT_CODE = 32665;

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    final String appId;
    String accessToken = null;
    long accessExpires = 0;
    DialogListener authListener;

    public FacebookClient(String appId) { this.appId = appId; }

    public String getAccessToken() { return accessToken; }
    public long getAccessExpires() { return accessExpires; }
    public void setAccessToken(String token) { accessToken = token; }
    public void setAccessExpires(long time) { accessExpires = time; }

    public boolean isSessionValid() {
        return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    /**
     * Permissions are ignored here; the legacy client asks Facebook for them.
     */
    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        authListener = listener;
        Intent intent = new Intent(activity, FacebookActivity.class);
        intent.putExtra(FacebookActivity.EXTRA_TEXT, "Sign in to Facebook (app " + appId + ")");
        intent.putExtra(FacebookActivity.EXTRA_ACTION, "Sign in");
        activity.startActivityForResult(intent, AUTHORIZE_ACTIVITY_RESULT_CODE);
    }

    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
        if (requestCode != AUTHORIZE_ACTIVITY_RESULT_CODE || authListener == null) return;
        DialogListener listener = authListener;
        authListener = null;
        // Failures only ever reach onCancel, while the legacy client also calls onError or
        // onFacebookError; the token is the dialog's counter, valid one hour.
        if (resultCode == Activity.RESULT_OK && data != null) {
            accessToken = data.getStringExtra(FacebookActivity.EXTRA_ID);
            accessExpires = System.currentTimeMillis() + 3600 * 1000L;
            Bundle values = new Bundle();
            values.putString("access_token", accessToken);
            listener.onComplete(values);
        } else {
            listener.onCancel();
        }
    }
}
