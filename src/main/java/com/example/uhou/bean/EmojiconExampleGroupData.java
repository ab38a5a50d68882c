/*
 * Declares an empty class with no fields or methods.
 */
package com.example.uhou.bean;

public class EmojiconExampleGroupData {
}
