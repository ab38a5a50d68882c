/*
 * Builds the login request on LOGIN_URL, then chains four add calls to attach phone, password,
 * type and version as named parameters.
 */
package com.app.uhou.event.request;

import com.app.uhou.api.ApiConstants;
import com.app.uhou.event.ApiRequest;

/**
 * 登录的Request
 */
public class LoginRequest extends ApiRequest {
    public LoginRequest(String phone, String password, String type, String version) {
        super(ApiConstants.LOGIN_URL);
        add("phone",phone)
                .add("password",password)
                .add("type",type)
                .add("version",version);
    }
}
