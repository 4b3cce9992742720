// Stand-in for the legacy Facebook client's session events (sign-in service, not rebuilt).
package com.ssbooks.share;

import java.util.ArrayList;
import java.util.List;

public class SessionEvents {
    public interface AuthListener {
        void onAuthSucceed();

        void onAuthFail(String error);
    }

    public interface LogoutListener {
        void onLogoutBegin();

        void onLogoutFinish();
    }

    static final List<AuthListener> authListeners = new ArrayList<AuthListener>();
    /**
     * Logout listeners are stored but never called here, unlike the sample client, which fires
     * logout events.
     */
    static final List<LogoutListener> logoutListeners = new ArrayList<LogoutListener>();

    public static void addAuthListener(AuthListener listener) { authListeners.add(listener); }

    public static void addLogoutListener(LogoutListener listener) { logoutListeners.add(listener); }

    public static void onLoginSuccess() {
        for (AuthListener l : authListeners) l.onAuthSucceed();
    }

    public static void onLoginError(String error) {
        for (AuthListener l : authListeners) l.onAuthFail(error);
    }
}
