// Stand-in for EaseUI's EaseSwitchButton: an on/off switch drawn as its background; the owner turns it.
package com.easemob.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.example.uhou.R;

public class EaseSwitchButton extends FrameLayout {
	private boolean open;

	public EaseSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		openSwitch();
	}

	public boolean isSwitchOpen() {
		return open;
	}

	public void openSwitch() {
		open = true;
		setBackgroundResource(R.drawable.ease_switch_open);
	}

	public void closeSwitch() {
		open = false;
		setBackgroundResource(R.drawable.ease_switch_close);
	}
}
