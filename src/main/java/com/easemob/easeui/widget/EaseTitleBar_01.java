/*
 * Adds setters over the inherited leftLayout and rightText views, so a screen can hide the back
 * area and toggle or listen on the right-hand text.
 */
package com.easemob.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.example.uhou.R;

/**
 * 标题栏的变体：右侧文字可单独禁用和点击，返回按钮可隐藏
 */
public class EaseTitleBar_01 extends EaseTitleBar {

	public EaseTitleBar_01(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLeftLayoutVisibility(int visibility) {
		leftLayout.setVisibility(visibility);
	}

	public void setRightTextEnable(boolean enable) {
		rightText.setEnabled(enable);
		// The colour follows the flag, so disabled text looks greyed as well as ignoring taps.
		rightText.setTextColor(getResources().getColor(enable ? R.color.ease_title_text : R.color.ease_title_text_disabled));
	}

	public void setRightTextClickListener(OnClickListener listener) {
		rightText.setOnClickListener(listener);
	}
}
