/*
 * Turns JSON text into an instance of the given class, through Gson.
 */
package com.draretia.huiyanshihuo.util;

import com.google.gson.Gson;

public class GsonUtil {

    public static <T> T jsonToBean(String json, Class<T> clazz) {
        return new Gson().fromJson(json, clazz);
    }
}
