package com.draretia.huiyanshihuo.base;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The server's reply holding a list: {"respCode":"1","respMsg":"…","dataResult":[…]}.
 */
public class ResponseList<T> {

    private String respCode;
    private String respMsg;
    private List<T> dataResult;

    /**
     * Returns null when the text is not such a reply.
     */
    public static <T> ResponseList<T> fromJson(String json, Class<T> clazz) {
        try {
            // getParameterized builds ResponseList<clazz>, so every element of dataResult is read
            // as clazz rather than as a generic map.
            return new Gson().fromJson(json, TypeToken.getParameterized(ResponseList.class, clazz).getType());
        } catch (Exception e) {
            // Malformed text gives null. Callers must check for null before reading the list.
            e.printStackTrace();
            return null;
        }
    }

    public String getRespCode() {
        return respCode;
    }

    public String getRespMsg() {
        return respMsg;
    }

    public List<T> getDataResult() {
        return dataResult;
    }
}
