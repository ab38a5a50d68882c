/*
 * Popup menu whose two rows hand their clicks to one listener.
 */
package com.example.uhou.popupwindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import com.example.uhou.R;

/**
 * The top-right menu of a profile: report and delete rows, whose clicks go to the given listener.
 * A touch outside the menu closes it.
 */
public class ContactInfoTopRightPopuWindow extends PopupWindow {

	public ContactInfoTopRightPopuWindow(Activity context, View.OnClickListener listener, int width, int height) {
		super(View.inflate(context, R.layout.contact_info_top_right_popu_window, null), width, height);
		// Both rows share the listener, which tells them apart by view id.
		getContentView().findViewById(R.id.layout_report).setOnClickListener(listener);
		getContentView().findViewById(R.id.layout_delete).setOnClickListener(listener);
		// A PopupWindow needs a background to dismiss on outside touches on older platform
		// versions, so a transparent one is set.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
	}
}
