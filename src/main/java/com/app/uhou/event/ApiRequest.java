/*
 * Prefixes each request path with ApiSettings.URL_BASE, read once when the constructor runs.
 */
package com.app.uhou.event;

import com.app.uhou.api.ApiSettings;

/**
 * Request的完全url地址
 */
public class ApiRequest extends Request {
    public ApiRequest(String url) {
        super(String.format("%1$s%2$s", ApiSettings.URL_BASE, url));
    }
}
