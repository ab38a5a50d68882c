/*
 * Callback receiving a MyScrollView's new and previous scroll positions.
 */
package com.example.uhou.widget;

public interface ScrollViewListener {
	void onScrollChanged(MyScrollView scrollView, int x, int y,
			int oldx, int oldy);
}
