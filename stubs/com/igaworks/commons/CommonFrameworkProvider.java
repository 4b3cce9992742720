// Stand-in for the IGAWorks core SDK's common framework (an ad service's core, not rebuilt): it
// keeps the session and the tracked actions, and tells its listener the user serial number.
package com.igaworks.commons;

import android.content.Context;

import com.igaworks.interfaces.OnResultListener;

import java.util.ArrayList;
import java.util.List;

public class CommonFrameworkProvider {
    private OnResultListener listener;
    private boolean inSession;
    /** The actions tracked, as "category/activity/action" or "aprt/action". */
    public final List<String> tracked = new ArrayList<String>();

    public void setCommonAPCallbackListener(OnResultListener listener) { this.listener = listener; }

    public void setUsn(String usn) {
        if (listener != null) listener.OnCommonSetUsn(usn);
    }

    public void custom(String category, String activityName, String actionName) { tracked.add(category + "/" + activityName + "/" + actionName); }

    public void aprt(String actionName) { tracked.add("aprt/" + actionName); }

    public void startSession(Context context) { inSession = true; }

    public void endSession() { inSession = false; }

    public boolean isInSession() { return inSession; }
}
