/*
 * Holds a backend answer whose data stays raw JSON until a caller converts it with getData, either
 * into a class or into a generic type. A freshly built result has needToLogin and success both
 * false and an empty error list, so it reads as a plain failure until fields are filled. The copy
 * method lets one result take over another's outcome while keeping its own login flag, error code
 * and result object.
 */
package com.app.uhou.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Api原始数据结果
 */
public class ApiResult {
    // 是否需要登录（false 不需要登录  true 需要登录）
    public boolean needToLogin = false;
    // 错误码
    public int error_code = 100;
    // 错误列表
    public List<ApiError> error = new ArrayList<>();
    // 请求结果数据
    public JsonElement data;
    // 请求是否成功
    public boolean success = false;
    public Object result;

    /**
     * Only data, success and error are copied; needToLogin, error_code and result keep their
     * values. The error list is shared, not duplicated.
     */
    public void copy(ApiResult result) {
        this.data = result.data;
        this.success = result.success;
        this.error = result.error;
    }

    /**
     * 根据Class返回Data数据
     *
     * @param type
     * @param <T>
     * @return
     */
    public <T> T getData(Class<T> type) {
        // A new Gson is built on each call; null data yields null.
        return new Gson().fromJson(data, type);
    }

    /**
     * 根据Type返回Data数据
     *
     * @param type
     * @param <T>
     * @return
     */
    public <T> T getData(Type type) {
        // Use this overload for generic targets, such as a List of a model.
        return new Gson().fromJson(data, type);
    }
}
