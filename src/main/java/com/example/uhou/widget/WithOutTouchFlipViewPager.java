/*
 * Provides a ViewPager whose user paging can be switched off through the public enableSwiping
 * flag. When it is false, interception, touch handling and horizontal-scroll checks all return
 * false, so drags never turn pages.
 */
package com.example.uhou.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class WithOutTouchFlipViewPager extends ViewPager {
	
	public WithOutTouchFlipViewPager(Context context) {
		super(context);
	}

	public WithOutTouchFlipViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	public boolean enableSwiping = true; // 默认设置为支持滑动效果
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		
		return enableSwiping ? super.onInterceptTouchEvent(event) : false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return enableSwiping ? super.onTouchEvent(event) : false;
	}
	
	/**
	 * Returning false also tells enclosing scrollers that this pager cannot scroll horizontally.
	 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		return enableSwiping ? super.canScrollHorizontally(direction) : false;
	}
}
