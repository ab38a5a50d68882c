/*
 * Marks a login answer by its type alone; it adds nothing to Response beyond passing the result
 * on.
 */
package com.app.uhou.event.response;

import com.app.uhou.event.Response;
import com.app.uhou.model.ApiResult;

/**
 * 登录Response
 */
public class LoginResponse extends Response {
    public LoginResponse(ApiResult result) {
        super(result);
    }
}
