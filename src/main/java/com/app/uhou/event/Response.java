/*
 * Wraps an ApiResult as an event; errorMsg stays null unless a caller sets it after construction.
 */
package com.app.uhou.event;

import com.app.uhou.model.ApiResult;

/**
 * RestServer's answer to a Request. errorMsg is set only when the request could not be sent.
 */
public class Response extends Event {
    public ApiResult result;
    public String errorMsg;

    public Response(ApiResult result) {
        this.result = result;
    }
}
