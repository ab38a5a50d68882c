package com.example.uhou.utils;

public class StringUtils {

	/**
	 * True for null and for "".
	 */
	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}
}
