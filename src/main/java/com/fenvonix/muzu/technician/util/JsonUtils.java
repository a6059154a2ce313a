/*
 * Thin wrappers over one shared Gson instance.
 */
package com.fenvonix.muzu.technician.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Json解析
 *
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    /**
     * The TypeToken form keeps generic arguments that a Class cannot express, e.g.
     * CommonJson<ArrayList<MyOrderItem>>.
     */
    public static <T> T parseJson2Obj(String json, TypeToken<T> typeToken) {
        return GSON.fromJson(json, typeToken.getType());
    }

    public static <T> T parseJson2Obj(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }
}
