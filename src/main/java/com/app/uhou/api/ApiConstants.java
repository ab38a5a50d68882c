/*
 * Holds request paths for the address library, login, and adverts with pop-ups; they are appended
 * to the base URL.
 */
package com.app.uhou.api;

public interface ApiConstants {
    // 地址库url
    public static final String AREA_URL = "/static/address.js";
    // 登录url
    public static final String LOGIN_URL = "/account/login";
    //广告以及弹框
    public static final String ADVS_URL = "/advs/?token=456";

}
