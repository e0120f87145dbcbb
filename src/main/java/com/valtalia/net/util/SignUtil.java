package com.valtalia.net.util;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the parameter set that the interceptors send. This copy of the app holds no signing
 * key, so no signature is added: the map comes back complete, sorted by name, without empty names
 * (e.g. the one that "feed?&syncText=1" gives) and with a missing value sent as "".
 */
public class SignUtil {

    public static Map<String, String> getOpenSignMap(Map<String, String> params) {
        return getOpenSignMap(params, false);
    }

    /** valueUrlencode: the values come back URL-encoded (UTF-8). */
    public static Map<String, String> getOpenSignMap(Map<String, String> params, boolean valueUrlencode) {
        Map<String, String> result = new TreeMap<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (TextUtils.isEmpty(entry.getKey())) continue;
            String value = entry.getValue() == null ? "" : entry.getValue();
            if (valueUrlencode) {
                try {
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
            result.put(entry.getKey(), value);
        }
        return result;
    }

    /** True for the text of a JSON object or array. */
    public static boolean isGoodJson(String json) {
        if (TextUtils.isEmpty(json)) return false;
        try {
            JsonElement element = JsonParser.parseString(json);
            return element.isJsonObject() || element.isJsonArray();
        } catch (JsonParseException e) {
            return false;
        }
    }
}
