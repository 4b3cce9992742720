/*
 * Collects key/value arguments for one event and sends them, with the event name and a timestamp,
 * as a single JSON line through WebLogger. Callers add arguments first and then call sendLog. An
 * argument named event or time overwrites that field. The shared map is cleared after every send,
 * even when building the JSON fails, so arguments never carry over to the next event.
 */
package kr.co.sysavan;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import kr.co.sysavan.sspatcher.WebLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class SSGameWebLog {

    /**
     * Hashtable rejects null keys and values, so addLogArgs throws on either.
     */
    private static Hashtable<String, String> mMapLogs = new Hashtable<String, String>();

    public static void addLogArgs(String argName, String argValue) {
        mMapLogs.put(argName, argValue);
    }

    public static void sendLog(String eventName) {
        try {
            JSONObject json = new JSONObject();
            json.put("event", eventName);
            json.put("time", WebLogger.getStringTime());
            if(mMapLogs.isEmpty() == false) {
                Iterator<Map.Entry<String, String>> entries = mMapLogs.entrySet().iterator();
                while (entries.hasNext()) {
                    Map.Entry<String, String> entry = entries.next();
                    json.put(entry.getKey(), entry.getValue());
                }
            }
            WebLogger.inst().addLog(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mMapLogs.clear();
    }
}
