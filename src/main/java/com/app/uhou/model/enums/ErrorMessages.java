/*
 * Declares an enum with no constants, whose getKey returns null.
 */
package com.app.uhou.model.enums;

public enum ErrorMessages implements BaseEnum {
    ;

    @Override
    public String getKey() {
        return null;
    }
}
