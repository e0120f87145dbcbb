/*
 * Wraps Gson for converting between Java objects and JSON text: one shared instance serves most
 * methods, while jsonToList builds its own per call. The list and map readers use TypeToken or
 * element-by-element parsing to get generic results, and the convert helpers turn single
 * JsonElements into strings or ints with defaults for JSON null.
 */
package com.valtalia.database.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GsonUtil {
    /**
     * Shared instance set once in the static block and used by the non-list methods.
     */
    private static Gson gson = null;

    static {
        if (gson == null) {
            gson = new Gson();
        }
    }

    private GsonUtil() {
    }

    /**
     * 转成json
     *
     * @param object
     * @return
     */
    public static String GsonString(Object object) {
        String gsonString = null;
        if (gson != null) {
            // A null object serializes to the text "null".
            gsonString = gson.toJson(object);
        }
        return gsonString;
    }

    /**
     * 转成bean
     *
     * @param gsonString
     * @param cls
     * @return
     */
    public static <T> T GsonToBean(String gsonString, Class<T> cls) {
        T t = null;
        if (gson != null) {
            // A null input gives null; malformed JSON throws from Gson and is not caught here.
            t = gson.fromJson(gsonString, cls);
        }
        return t;
    }

    /**
     * 转成list
     *
     * @param gsonString
     * @param cls
     * @return 解析失败时返回null
     */
    public static <T> List<T> jsonToList(String gsonString, Class<T> cls) {
        try {
            // Elements are parsed one at a time with the concrete Class because a generic list
            // type would lose T to erasure and yield maps instead of beans.
            Gson gson = new Gson();
            List<T> list = new ArrayList<>();
            JsonArray array = new JsonParser().parse(gsonString).getAsJsonArray();
            for (final JsonElement elem : array) {
                list.add(gson.fromJson(elem, cls));
            }
            return list;
        } catch (Exception e) {
            // Any failure, such as malformed text or a top-level value that is not an array,
            // yields null; an empty array yields an empty list.
            return null;
        }
    }


    /**
     * 转成list中有map的
     *
     * @param gsonString
     * @return
     */
    public static List<Map<String, String>> GsonToListMaps(String gsonString) {
        List<Map<String, String>> list = null;
        if (gson != null) {
            list = gson.fromJson(gsonString,
                    new TypeToken<List<Map<String, String>>>() {
                    }.getType());
        }
        // Null values in each map are replaced with "", e.g. [{"a":null}] becomes [{"a":""}], so
        // callers never see a null value.
        for (int i = 0; list != null && i < list.size(); i++) {
            Map<String, String> jsonObject = list.get(i);
            for (Map.Entry<String, String> entry : jsonObject.entrySet()) {
                if (entry.getValue() == null) {
                    entry.setValue("");
                }
            }
        }
        return list;
    }


    /**
     * 转成map的
     *
     * @param gsonString
     * @return
     */
    public static <T> Map<String, T> GsonToMaps(String gsonString) {
        Map<String, T> map = null;
        if (gson != null) {
            // T is not known at run time, so the caller's T does not guide how values are parsed.
            map = gson.fromJson(gsonString,
                    new TypeToken<Map<String, T>>() {
                    }.getType());
        }
        return map;
    }

    /**
     * 判断String类型的返回值
     * 防止""""出现
     *
     * @param json
     * @return
     */
    public static String StrConvert(JsonElement json) {
        // A Java null or JSON null returns ""; otherwise getAsString gives the primitive's text,
        // e.g. 5 becomes "5".
        if (json == null || json.isJsonNull() || json.equals("null")) {
            return "";
        }
        return json.getAsString();
    }

    /**
     * 判断Int类型的返回值
     * 防止""""出现
     *
     * @param json
     * @return
     */
    public static int IntConvert(JsonElement json) {
        // The element must not be Java null; JSON null gives 0, and a string such as "12" is
        // parsed to 12.
        if (json.isJsonNull()) {
            return 0;
        }
        return json.getAsInt();
    }


    public static JsonObject toJsonObject(String json) {
        JsonParser jsonParser = new JsonParser();
        JsonElement el = jsonParser.parse(json);
        // Throws if the top-level JSON value is not an object.
        return el.getAsJsonObject();
    }

    public static JsonArray toJsonArray(String json) {
        JsonParser jsonParser = new JsonParser();
        JsonElement el = jsonParser.parse(json);
        // Throws if the top-level JSON value is not an array.
        return el.getAsJsonArray();
    }

}
