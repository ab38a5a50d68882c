/*
 * Holds a login result: an access token, its type, and the user it belongs to.
 */
package com.app.uhou.model;

import java.io.Serializable;

/**
 * 用户登录注册信息模型
 */
public class UserLoginExt implements Serializable {
    private static final long serialVersionUID = 9023281891370149707L;
    // bearer +" "+ access_token
    public String access_token;
    // token 类型
    public String token_type;
    //用户
    public com.app.uhou.model.User user = new com.app.uhou.model.User();

    /**
     * Shares u's User by reference rather than duplicating it, and a null u throws
     * NullPointerException.
     */
    public void copy(UserLoginExt u) {
        access_token = u.access_token;
        user = u.user;
        token_type = u.token_type;
    }

}
