package cn.talrator.merchant.utils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One shared Gson. Null or empty input gives null; malformed JSON throws JsonSyntaxException.
 */
public class GsonUtil {
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    /**
     * Parses a JSON array into a mutable list, e.g. fromJsonArray(json, GoodsSort[].class).
     */
    public static <T> List<T> fromJsonArray(String json, Class<T[]> cls) {
        T[] array = gson.fromJson(json, cls);
        return array == null ? null : new ArrayList<>(Arrays.asList(array));
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
