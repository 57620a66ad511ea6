package com.melnodex.core.utils;

import org.json.JSONObject;

/**
 * Reads a JSON field; a null object or a missing key gives the default.
 */
public class JsonUtils {

    public static int getInt(JSONObject json, String key, int def) {
        // optInt also gives def when the value is present but cannot be read as a number.
        return json == null ? def : json.optInt(key, def);
    }

    public static String getString(JSONObject json, String key, String def) {
        return json == null ? def : json.optString(key, def);
    }

    public static boolean getBoolean(JSONObject json, String key, boolean def) {
        return json == null ? def : json.optBoolean(key, def);
    }

    public static JSONObject getJSONObject(JSONObject json, String key) {
        // No default here: a null object, a missing key or a non-object value all give null.
        return json == null ? null : json.optJSONObject(key);
    }
}
