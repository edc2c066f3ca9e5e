package com.qualerix.glass.mobileapp.lib.base.json;

import com.google.gson.Gson;

/**
 * JSON reading with Gson.
 */
public class JSONHelper {
    private static final Gson GSON = new Gson();

    /**
     * Null for an empty text; a malformed one throws JsonSyntaxException.
     */
    public static <T> T fromJson(String json, Class<T> clz) {
        return GSON.fromJson(json, clz);
    }
}
