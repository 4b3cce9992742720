// Stand-in for the legacy Facebook client's Graph requests (sign-in service, not rebuilt): a post
// of the signed-in user is kept here and answered with its new id, on a background thread.
package com.ssbooks.share.facebook;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AsyncRequestRunner {
    public interface RequestListener {
        void onComplete(String response, Object state);
    }

    /** What was posted: the path and its parameters. */
    public static final List<Bundle> posted = new ArrayList<Bundle>();

    final FacebookClient client;

    public AsyncRequestRunner(FacebookClient client) { this.client = client; }

    public void request(final String graphPath, final Bundle params, final String method, final RequestListener listener, final Object state) {
        new Thread(new Runnable() {
            public void run() {
                String response;
                try {
                    JSONObject json = new JSONObject();
                    if (!client.isSessionValid()) {
                        json.put("error", new JSONObject().put("message", "An active access token must be used"));
                    } else {
                        Bundle post = new Bundle(params);
                        post.putString("path", graphPath);
                        post.putString("method", method);
                        synchronized (posted) {
                            posted.add(post);
                            json.put("id", String.valueOf(posted.size()));
                        }
                        json.put("message", params.getString("message"));
                    }
                    response = json.toString();
                } catch (Exception e) {
                    response = "{}";
                }
                listener.onComplete(response, state);
            }
        }, "graph-request").start();
    }
}
