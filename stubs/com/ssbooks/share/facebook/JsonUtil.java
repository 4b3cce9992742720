// Stand-in for the legacy Facebook client's reply parser (sign-in service, not rebuilt): a reply
// with an "error" object is a FacebookError.
package com.ssbooks.share.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    public static JSONObject parseJson(String response) throws JSONException, FacebookError {
        JSONObject json = new JSONObject(response);
        if (json.has("error")) {
            throw new FacebookError(json.getJSONObject("error").optString("message"));
        }
        return json;
    }
}
