package com.branoro.luckymoney.model;

import com.google.gson.Gson;

/**
 * Turns the JSON of a reply's part into the bean the lists take.
 */
public final class CommonListInfo {
    private static final Gson GSON = new Gson();

    private CommonListInfo() {
    }

    public static <T> T objectFromData(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}
