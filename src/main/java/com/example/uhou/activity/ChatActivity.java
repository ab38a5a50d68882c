/*
 * Shows a chat screen by adding a ChatFragment built from the activity's own extras, and shows a
 * favor button and a clock button for group chats. The buttons only forward taps; another
 * component registers listeners through the two setters. A tap with no listener does nothing
 * beyond the favor animation. floatFavor adds a temporary image that moves along a curve toward
 * the top of the root layout while fading, then removes it.
 */
package com.example.uhou.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.easemob.easeui.EaseConstant;
import com.easemob.easeui.addfavor.BezierEvaluator;
import com.example.uhou.R;
import com.example.uhou.fragment.ChatFragment;

/**
 * 聊天界面：承载ChatFragment；圈圈聊天时右侧有呼唤（点赞）和时间两个按钮
 */
public class ChatActivity extends BaseActivity {

	public interface OnFavorClickListener {
		void onFavorClicked(String toChatName);
	}

	public interface OnClockClickListener {
		void onClockClicked();
	}

	/**
	 * Both may stay null; the click handlers check before calling.
	 */
	private OnFavorClickListener onFavorClickListener;
	private OnClockClickListener onClockClickListener;
	private String toChatUsername;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		toChatUsername = getIntent().getStringExtra(EaseConstant.EXTRA_USER_ID);
		// Single chat is assumed when the extra is absent, so the buttons stay hidden.
		if (getIntent().getIntExtra(EaseConstant.EXTRA_CHAT_TYPE, EaseConstant.CHATTYPE_SINGLE) == EaseConstant.CHATTYPE_GROUP) {
			findViewById(R.id.ll_favor_clock).setVisibility(View.VISIBLE);
		}
		findViewById(R.id.btn_favor).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The animation runs on every tap, whether or not a listener is set.
				floatFavor(v);
				if (onFavorClickListener != null) {
					onFavorClickListener.onFavorClicked(toChatUsername);
				}
			}
		});
		findViewById(R.id.btn_clock).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClockClickListener != null) {
					onClockClickListener.onClockClicked();
				}
			}
		});
		ChatFragment chatFragment = new ChatFragment();
		// The fragment receives the same extras, including the chat id and chat type.
		chatFragment.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();
	}

	public void setOnFavorClickListener(OnFavorClickListener listener) {
		onFavorClickListener = listener;
	}

	public void setOnClockClickListener(OnClockClickListener listener) {
		onClockClickListener = listener;
	}

	/**
	 * 点一下，一个小红包沿贝塞尔曲线从按钮飘上去
	 */
	private void floatFavor(View button) {
		final ViewGroup root = (ViewGroup) findViewById(R.id.root);
		final ImageView favor = new ImageView(this);
		favor.setImageResource(R.drawable.chat_hongbao);
		// Half the button's size plus one keeps the image at least 1x1, even for a button that has
		// no size yet.
		root.addView(favor, new FrameLayout.LayoutParams(button.getWidth() / 2 + 1, button.getHeight() / 2 + 1));
		// The start is the button's left and top plus those of its parent, which counts one level
		// of nesting only.
		PointF start = new PointF(button.getLeft() + ((View) button.getParent()).getLeft(), button.getTop()
				+ ((View) button.getParent()).getTop());
		// The end lies one button width to the left, at y 0, the top of the root.
		PointF end = new PointF(start.x - button.getWidth(), 0);
		// The control points are one button width left at half the start height and one button
		// width right at a quarter of it: start (600, 800) with width 80 gives (520, 400) and
		// (680, 200), ending at (520, 0).
		ValueAnimator animator = ValueAnimator.ofObject(new BezierEvaluator(new PointF(start.x - button.getWidth(),
				start.y / 2), new PointF(start.x + button.getWidth(), start.y / 4)), start, end);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				PointF point = (PointF) animation.getAnimatedValue();
				favor.setX(point.x);
				favor.setY(point.y);
				// Alpha falls linearly from 1 to 0 over the 1.5 seconds.
				favor.setAlpha(1 - animation.getAnimatedFraction());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Removing the image at the end stops copies piling up in the root after many
				// taps.
				root.removeView(favor);
			}
		});
		animator.setDuration(1500).start();
	}
}
