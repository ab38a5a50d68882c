/*
 * Holds an error string and its description in snake_case fields.
 */
package com.app.uhou.model;

public class ApiError_ {
    public String error;
    public String error_description;
}
