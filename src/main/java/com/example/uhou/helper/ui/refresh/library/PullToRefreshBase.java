/*
 * Lets a wrapped view be pulled at its start or end to trigger a refresh. The same handlePull runs
 * from both intercept and touch, and it tracks a gesture through down, move and up. The pulled
 * distance goes to the header or footer LoadingLayout through show(), and each LoadingLayout sizes
 * itself from that distance. The shared flags pulling and refreshing block a second pull until
 * onRefreshComplete resets them and hides both layouts.
 */
package com.example.uhou.helper.ui.refresh.library;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.uhou.R;

/**
 * Wraps a view T that can be pulled down past its start to refresh, or up past its end to load
 * more, as the mode allows. The finger's distance moves the loading layout at half speed; released
 * past the layout's height it starts refreshing and calls the OnRefreshListener, which later calls
 * onRefreshComplete. The header sits inside T (the subclass places it), the footer at the bottom
 * of this frame while T moves up.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

	/**
	 * BOTH lets a pull start at either end. currentMode is never BOTH; it holds the end actually
	 * in use.
	 */
	public enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH;

		/** The older name of PULL_FROM_START. */
		public static final Mode PULL_DOWN_TO_REFRESH = PULL_FROM_START;
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface ILoadingLayout {
		void setLastUpdatedLabel(CharSequence label);
	}

	private Mode mode = Mode.PULL_FROM_START;
	private Mode currentMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> listener;
	/**
	 * pulling is set from the move that passes the slop until release. refreshing is set from a
	 * release past the threshold until onRefreshComplete, and no new pull starts while it is set.
	 */
	private boolean pulling, refreshing;
	private float downY;
	private final int touchSlop;
	protected final LoadingLayout mHeaderLayout;
	private final LoadingLayout mFooterLayout;
	private final T mRefreshableView;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A move must exceed the touch slop before a pull starts, so taps and small jitters still
		// reach T.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The header content sits at the bottom of its clipped frame, so its text shows at the
		// pulled edge as the frame grows. The footer's sits at the top for the same reason.
		mHeaderLayout = new LoadingLayout(context, Gravity.BOTTOM, R.string.pulltorefreshbase_pull_down,
				R.string.pulltorefreshbase_release_down, R.string.pulltorefreshbase_refreshing);
		mFooterLayout = new LoadingLayout(context, Gravity.TOP, R.string.pulltorefreshbase_pull_up,
				R.string.pulltorefreshbase_release_up, R.string.pulltorefreshbase_loading);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	/** Sets which pulls are allowed. */
	public final void setMode(Mode mode) {
		this.mode = mode;
		currentMode = mode == Mode.BOTH ? Mode.PULL_FROM_START : mode;
	}

	/** The end being refreshed, or last refreshed: PULL_FROM_START or PULL_FROM_END. */
	public final Mode getCurrentMode() {
		return currentMode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			public void setLastUpdatedLabel(CharSequence label) {
				mHeaderLayout.setLastUpdatedLabel(label);
				mFooterLayout.setLastUpdatedLabel(label);
			}
		};
	}

	public final void onRefreshComplete() {
		refreshing = false;
		pulling = false;
		// show(0) hides both layouts and resets their text to the pull text, whichever end was
		// refreshing.
		mHeaderLayout.show(0);
		mFooterLayout.show(0);
	}

	/** Shows the current end's loading layout: distance pulled, or -1 for refreshing. */
	private void showPull(int distance) {
		(currentMode == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout).show(distance);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Moves T up by the footer's current height so the footer shows beneath it. Each show()
		// requests a layout, so T rises with the footer while pulling up and sits back in place at
		// 0.
		mRefreshableView.setTranslationY(-mFooterLayout.getHeight());
	}

	private boolean handlePull(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = false;
			// Returning false leaves the down event to T, so taps and normal scrolling still work.
			return false;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			if (!pulling && !refreshing && Math.abs(dy) > touchSlop) {
				// The direction picks the end: a downward pull needs a mode that allows the start
				// and T resting at its start, and an upward pull works likewise for the end.
				if (dy > 0 && mode != Mode.PULL_FROM_END && isReadyForPullStart()) {
					currentMode = Mode.PULL_FROM_START;
					pulling = true;
				} else if (dy < 0 && mode != Mode.PULL_FROM_START && isReadyForPullEnd()) {
					currentMode = Mode.PULL_FROM_END;
					pulling = true;
				}
			}
			if (pulling) {
				// The layout gets half the finger's distance, clamped at 0. Example: a 300 px pull
				// down gives 150, which passes the threshold when the header content is 120 px
				// high. Moving back above the start point shows 0.
				showPull((int) Math.max(0, (currentMode == Mode.PULL_FROM_START ? dy : -dy) / 2));
			}
			// Once pulling, intercept returns true, so the rest of the gesture comes to this frame
			// instead of to T.
			return pulling;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!pulling) {
				return false;
			}
			pulling = false;
			if ((currentMode == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout).isReleaseReady()) {
				refreshing = true;
				showPull(-1);
				// refreshing stays set, blocking new pulls, until onRefreshComplete is called.
				if (listener != null) {
					listener.onRefresh(this);
				}
			} else {
				onRefreshComplete();
			}
			return true;
		}
		return pulling;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return handlePull(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		handlePull(ev);
		// Always true, so once a gesture reaches this frame it keeps receiving that gesture's
		// later events.
		return true;
	}

	/** Pull text and last-updated label, clipped to the height pulled. */
	static class LoadingLayout extends FrameLayout {
		private final TextView text, label;
		private final int pullText, releaseText, refreshingText;
		private int distance;

		LoadingLayout(Context context, int gravity, int pullText, int releaseText, int refreshingText) {
			super(context);
			View content = View.inflate(context, R.layout.pull_to_refresh_header, null);
			addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
			text = (TextView) content.findViewById(R.id.pulltorefreshbase_text);
			label = (TextView) content.findViewById(R.id.pulltorefreshbase_label);
			this.pullText = pullText;
			this.releaseText = releaseText;
			this.refreshingText = refreshingText;
			text.setText(pullText);
		}

		int contentHeight() {
			return getChildAt(0).getMeasuredHeight();
		}

		boolean isReleaseReady() {
			// Ready once the visible height reaches the content's natural height. -1 is below it,
			// so a refreshing layout never reads as ready.
			return distance >= contentHeight();
		}

		/** distance: height pulled, 0 hidden, -1 refreshing at full height. */
		void show(int distance) {
			this.distance = distance;
			text.setText(distance < 0 ? refreshingText : isReleaseReady() ? releaseText : pullText);
			requestLayout();
		}

		void setLastUpdatedLabel(CharSequence s) {
			label.setText(s);
			label.setVisibility(TextUtils.isEmpty(s) ? GONE : VISIBLE);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The child is measured with no height limit to get its natural height. This frame
			// then takes the pulled distance as its own height, or the natural height while
			// refreshing.
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			setMeasuredDimension(getMeasuredWidth(), distance < 0 ? getMeasuredHeight() : distance);
		}
	}
}
