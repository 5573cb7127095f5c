package com.jaltano.sdk.platform;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Builds the JSON bodies handed to ICallback ({"msg": ...}) and reads values out of JSON text.
 */
public class BN_SdkAdapter {
    public static JSONObject jsonMsg(String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("msg", msg == null ? "" : msg);
        } catch (Exception ignored) {
        }
        return json;
    }

    public static JSONObject jsonMsg(HashMap<String, String> map) {
        return new JSONObject(map);
    }

    public static String getJsonValue(String json, String key) {
        return getJsonValue(json, key, "");
    }

    /** The key's value in the JSON text, or def when the text is no JSON object or lacks it. */
    public static String getJsonValue(String json, String key, String def) {
        try {
            JSONObject object = new JSONObject(json);
            return object.has(key) ? object.optString(key) : def;
        } catch (Exception e) {
            return def;
        }
    }
}
