/*
 * Holds an error's message, type, value and numeric code; one constructor sets only the message.
 */
package com.app.uhou.model;

public class ApiError {
    public String message;
    public String type;
    public String value;
    public int code;

    public ApiError() {
    }

    public ApiError(String message) {
        this.message = message;
    }
}
