/*
 * Callback given an item's old and new index after a rearrangement.
 */
package com.example.uhou.widget;

public interface OnRearrangeListener {
    void onRearrange(int oldIndex, int newIndex);
}
