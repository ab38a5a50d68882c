/*
 * Defines what a wheel needs from its data: an item count, a view per index, and a filler view for
 * blank slots beyond either end. The convertView parameters allow returning a reused view.
 */
package com.example.uhou.widget.datepicker.wheelview.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
	 // 滚轮对象的个数
	int getItemsCount();

	  //滚轮上对象的view

	View getItem(int index, View convertView, ViewGroup parent);

	//滚轮最前端和最后端的对象的view

	View getEmptyItem(View convertView, ViewGroup parent);

	//注册DataSetObserver
	void registerDataSetObserver(DataSetObserver observer);

	//注销DataSetObserver
	void unregisterDataSetObserver(DataSetObserver observer);

}
