/*
 * Wraps one shared lenient Gson instance for converting objects to and from JSON strings. Gson
 * returns null for null or empty input.
 */
package app.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public abstract class JsonUtils {

    public static final Gson GSON = new GsonBuilder().setLenient().create();

    public static final JsonParser JSON_PARSER = new JsonParser();


    public static <T> List<T> fromJsonList(String json, Class<T> cls) {
        // Builds the List<cls> type at run time, so elements are decoded as cls instead of the
        // generic maps that an erased List type would produce.
        return GSON.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
    }

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    public static String toJsonWithType(Object obj, Type type) {
        return GSON.toJson(obj, type);
    }

}
