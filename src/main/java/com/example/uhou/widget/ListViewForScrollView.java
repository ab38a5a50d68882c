package com.example.uhou.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The wallet screens' name for ScrollListView: a list that shows all its rows inside a ScrollView.
 */
public class ListViewForScrollView extends ScrollListView {

	public ListViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
