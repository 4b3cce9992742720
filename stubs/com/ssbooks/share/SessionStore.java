// Stand-in for the legacy Facebook client's session store (sign-in service, not rebuilt): the
// token in the app's preferences.
package com.ssbooks.share;

import android.content.Context;
import android.content.SharedPreferences;

import com.ssbooks.share.facebook.FacebookClient;

public class SessionStore {
    static final String KEY = "facebook-session";

    public static boolean save(FacebookClient session, Context context) {
        return context.getSharedPreferences(KEY, 0).edit()
                .putString("access_token", session.getAccessToken())
                .putLong("expires_in", session.getAccessExpires()).commit();
    }

    public static boolean restore(FacebookClient session, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(KEY, 0);
        session.setAccessToken(prefs.getString("access_token", null));
        session.setAccessExpires(prefs.getLong("expires_in", 0));
        return session.isSessionValid();
    }

    public static void clear(Context context) {
        context.getSharedPreferences(KEY, 0).edit().clear().commit();
    }
}
