package com.example.uhou.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import java.util.HashMap;

/**
 * The send-code button: a click runs the caller's listener and starts a 60 s countdown, during
 * which the button is off. onDestroy keeps what is left in App.map, so a screen opened again goes
 * on counting.
 */
public class TimeButton extends Button implements View.OnClickListener {

	private static final long LENGTH = 60 * 1000;
	private static final String TIME = "time";
	private static final String CTIME = "ctime";

	private final CharSequence textBefore;
	private OnClickListener listener;
	private long time;
	private final Handler handler = new Handler();
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			time -= 1000;
			if (time <= 0) {
				time = 0;
				setText(textBefore);
				setEnabled(true);
			} else {
				setText(time / 1000 + "秒后重新获取");
				handler.postDelayed(this, 1000);
			}
		}
	};

	public TimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		textBefore = getText();
		super.setOnClickListener(this);
		if (App.map != null && App.map.containsKey(TIME)) {
			long left = App.map.get(TIME) - (System.currentTimeMillis() - App.map.get(CTIME));
			App.map.clear();
			if (left > 0) {
				start(left);
			}
		}
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		listener = l;
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onClick(v);
		}
		start(LENGTH);
	}

	private void start(long length) {
		time = length + 1000;
		tick.run();
		setEnabled(false);
	}

	public void onDestroy() {
		if (time > 0) {
			if (App.map == null) {
				App.map = new HashMap<String, Long>();
			}
			App.map.put(TIME, time);
			App.map.put(CTIME, System.currentTimeMillis());
		}
		handler.removeCallbacks(tick);
	}
}
