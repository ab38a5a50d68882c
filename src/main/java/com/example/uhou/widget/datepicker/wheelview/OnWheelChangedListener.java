package com.example.uhou.widget.datepicker.wheelview;

/*
 * 滚轮改变事件
 */
public interface OnWheelChangedListener {

	 //滚轮改变那个回调方法  参数1 表示 滚轮上的一个对象  参数2  滚轮上原来显示的索引   参数3 滚轮改变后显示的索引
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
