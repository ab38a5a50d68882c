/*
 * Requests the address library from AREA_URL joined to the base URL.
 */
package com.app.uhou.event.request;

import com.app.uhou.api.ApiConstants;
import com.app.uhou.event.ApiRequest;

/**
 * 地址库Request
 */
public class AreaRequest extends ApiRequest {
    public AreaRequest() {
        super(ApiConstants.AREA_URL);
    }
}
