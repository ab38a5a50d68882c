/*
 * Passes an ApiResult straight to Response and adds nothing of its own.
 */
package com.app.uhou.event.response;

import com.app.uhou.event.Response;
import com.app.uhou.model.ApiResult;

/**
 * 地址库Responce
 */
public class AreaResponse extends Response{
    public AreaResponse(ApiResult result) {
        super(result);
    }
}
