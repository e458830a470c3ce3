package com.draretia.huiyanshihuo.base;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * The server's reply holding one object: {"respCode":"1","respMsg":"…","dataResult":{…}}.
 */
public class ResponseData<T> {

    private String respCode;
    private String respMsg;
    private T dataResult;

    /**
     * Returns null when the text is not such a reply.
     */
    public static <T> ResponseData<T> fromJson(String json, Class<T> clazz) {
        try {
            // getParameterized builds ResponseData<clazz>, so dataResult is read as clazz rather
            // than as a generic map.
            return new Gson().fromJson(json, TypeToken.getParameterized(ResponseData.class, clazz).getType());
        } catch (Exception e) {
            // Malformed text gives null. Callers must check for null before reading respCode.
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

    public T getDataResult() {
        return dataResult;
    }
}
