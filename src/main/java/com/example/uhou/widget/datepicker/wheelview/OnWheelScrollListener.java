package com.example.uhou.widget.datepicker.wheelview;

/**
 * 滚轮滑动时的接口事件
 */
public interface OnWheelScrollListener {
	
	/**
	 *  滚轮滑动开始时
	 * @param wheel
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * 滚轮滑动停止时
	 * @param wheel
	 */
	void onScrollingFinished(WheelView wheel);
}
