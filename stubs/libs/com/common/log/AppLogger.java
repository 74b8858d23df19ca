/*
 * Stand-in for the app's logging library (not served by a registry): writes to android.util.Log,
 * JSON pretty-printed.
 */
package com.common.log;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppLogger {

    private static final String TAG = "AppLogger";

    private AppLogger() {
    }

    /**
     * e(msg) logs msg under the default tag; e(tag, parts...) logs the parts under tag.
     */
    public static void e(String msg, Object... parts) {
        if (parts.length == 0) {
            Log.e(TAG, String.valueOf(msg));
        } else {
            Log.e(msg, TextUtils.join(" ", parts));
        }
    }

    public static void json(String json) {
        Log.d(TAG, pretty(json));
    }

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    /** Logs at the assert level. */
    public static void a(String msg) {
        Log.println(Log.ASSERT, TAG, String.valueOf(msg));
    }

    public static void logInfo(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logData(String data) {
        Log.v(TAG, String.valueOf(data));
    }

    private static String pretty(String json) {
        if (json == null) {
            return "null";
        }
        String text = json.trim();
        try {
            if (text.startsWith("{")) {
                return new JSONObject(text).toString(2);
            }
            if (text.startsWith("[")) {
                return new JSONArray(text).toString(2);
            }
        } catch (JSONException e) {
            // not JSON after all: logged as it is
        }
        return json;
    }
}
