/*
 * Requires implementers to expose a string key through getKey.
 */
package com.app.uhou.model.enums;

/**
 * API_RESULTS.error_code错误码对应枚举接口
 */
public interface BaseEnum {
    public abstract String getKey();
}
