// Stand-in for EaseUI's EaseTitleBar: a back button on the left, a title (also from the XML
// attribute titleBarTitle), and on the right an optional text button and an optional image button.
package com.easemob.easeui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.uhou.R;

public class EaseTitleBar extends RelativeLayout {
	protected View leftLayout;
	protected TextView titleView;
	protected View rightLayout;
	protected TextView rightText;
	protected ImageView rightImage01;

	public EaseTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.ease_widget_title_bar, this);
		leftLayout = findViewById(R.id.left_layout);
		titleView = (TextView) findViewById(R.id.title);
		rightLayout = findViewById(R.id.right_layout);
		rightText = (TextView) findViewById(R.id.right_text);
		rightImage01 = (ImageView) findViewById(R.id.right_image01);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EaseTitleBar);
		titleView.setText(a.getString(R.styleable.EaseTitleBar_titleBarTitle));
		a.recycle();
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setLeftLayoutClickListener(OnClickListener listener) {
		leftLayout.setOnClickListener(listener);
	}

	public void setRightText(String text) {
		rightText.setText(text);
		rightText.setVisibility(VISIBLE);
	}

	public void setRightLayoutClickListener(OnClickListener listener) {
		rightLayout.setOnClickListener(listener);
	}

	public void setRightImage01Resource(int resId) {
		rightImage01.setImageResource(resId);
		rightImage01.setVisibility(VISIBLE);
	}

	public void setRightImage01ClickListener(OnClickListener listener) {
		rightImage01.setOnClickListener(listener);
	}
}
