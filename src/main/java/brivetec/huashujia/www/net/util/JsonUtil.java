/*
 * Wraps one shared Gson instance for parsing and serializing; fromJson is an alias that delegates
 * to parseJson, so both give identical results.
 */
package brivetec.huashujia.www.net.util;

import com.google.gson.Gson;

public class JsonUtil {

    private static Gson gson = new Gson();

    public static <T> T parseJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return parseJson(json, clazz);
    }

    public static String toJSON(Object obj) {
        return gson.toJson(obj);
    }
}
