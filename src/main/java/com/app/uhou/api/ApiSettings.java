/*
 * Holds the base URL and the client settings as static fields that other code can change.
 */
package com.app.uhou.api;

public abstract class ApiSettings {
    // 根url地址
    public static String URL_BASE = "https://www.service.example";
    public static String CLIENT_ID = "";
    public static String API_VERSION = "";
    public static String CLIENT_SECRET = "";
}
