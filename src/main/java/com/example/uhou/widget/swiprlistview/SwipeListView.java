/*
 * Lets each row's front view be dragged horizontally to uncover the back view, then animates it
 * open or shut on release. Touch events from both onInterceptTouchEvent and onTouchEvent go
 * through handleSwipe. handleSwipe records the row under ACTION_DOWN, claims the gesture once a
 * mostly horizontal move passes the touch slop, moves the front view while dragging, and picks
 * openAnimate or closeAnimate on release. openedPosition is the shared state: openAnimate,
 * closeAnimate and dismiss keep it, and layoutChildren reapplies its offset because rows are
 * recycled and laid out again. Listener callbacks report each step.
 */
package com.example.uhou.widget.swiprlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.example.uhou.R;

/**
 * A ListView whose rows hold a back view (R.id.swipelistview_backview) under a front view
 * (R.id.swipelistview_frontview). In swipe mode LEFT or BOTH, dragging a front view left reveals
 * the back view; released past half way it opens, leaving offsetLeft pixels of the front view
 * showing, otherwise it closes. One row is open at a time.
 */
public class SwipeListView extends ListView {
	public static final int SWIPE_MODE_DEFAULT = -1;
	public static final int SWIPE_MODE_BOTH = 1;
	public static final int SWIPE_MODE_LEFT = 3;

	/**
	 * Starts as a do-nothing listener, so every callback can be invoked before
	 * setSwipeListViewListener replaces it.
	 */
	private SwipeListViewListener listener = new BaseSwipeListViewListener();
	private int swipeMode = SWIPE_MODE_BOTH;
	private int swipeActionLeft;
	private float offsetLeft;
	private long animationTime;
	private boolean openOnLongPress = true;
	private final int touchSlop;

	/**
	 * The row left open, or INVALID_POSITION. It outlives scrolling because layoutChildren
	 * reapplies the open offset from it.
	 */
	private int openedPosition = INVALID_POSITION;
	private int downPosition;
	private View downFront;
	/**
	 * These are captured on ACTION_DOWN: the touch point and the front view's translation at that
	 * moment. Keeping the translation lets a drag that starts on an open row continue from its
	 * open offset.
	 */
	private float downX, downY, downTranslation;
	/**
	 * True from the moment a drag is claimed until release. While it is true, layoutChildren
	 * leaves translations alone, so a relayout mid-drag does not snap the row back.
	 */
	private boolean swiping;

	private final OnClickListener frontClick = new OnClickListener() {
		public void onClick(View v) {
			int position = getPositionForView(v);
			// Tapping the front of the open row shuts it, and the listener still hears of the
			// click either way.
			if (position == openedPosition) {
				closeAnimate(position);
			}
			listener.onClickFrontView(position);
		}
	};
	private final OnClickListener backClick = new OnClickListener() {
		public void onClick(View v) {
			listener.onClickBackView(getPositionForView(v));
		}
	};
	private final OnLongClickListener frontLongClick = new OnLongClickListener() {
		public boolean onLongClick(View v) {
			// Returning true consumes the long press, so no click follows it.
			openAnimate(getPositionForView(v));
			return true;
		}
	};

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The platform's short animation time is the default until setAnimationTime overrides it.
		animationTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
	}

	public void setSwipeListViewListener(SwipeListViewListener listener) {
		this.listener = listener;
	}

	public void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
	}

	public void setSwipeActionLeft(int swipeActionLeft) {
		this.swipeActionLeft = swipeActionLeft;
	}

	public void setOffsetLeft(float offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	public void setAnimationTime(long animationTime) {
		this.animationTime = animationTime;
	}

	public void setSwipeOpenOnLongPress(boolean openOnLongPress) {
		this.openOnLongPress = openOnLongPress;
	}

	public void closeAnimate(final int position) {
		if (position == openedPosition) {
			openedPosition = INVALID_POSITION;
		}
		// Only left swipes exist here, so the side flag is always false.
		listener.onStartClose(position, false);
		animateFront(position, 0, new Runnable() {
			public void run() {
				listener.onClosed(position, false);
			}
		});
	}

	/** Resets the row and reports it to onDismiss, which removes it from the data. */
	public void dismiss(int position) {
		// Keeps openedPosition on the same item once the dismissed row is gone. With row 5 open,
		// dismissing row 2 makes it 4, and dismissing a row after the open one leaves it
		// unchanged.
		if (position == openedPosition) {
			openedPosition = INVALID_POSITION;
		} else if (openedPosition > position) {
			openedPosition--;
		}
		View front = frontView(position);
		if (front != null) {
			// Any slide in progress is cancelled and the front is put back at rest at once, so the
			// view the list reuses starts closed.
			front.animate().cancel();
			front.setTranslationX(0);
		}
		listener.onDismiss(new int[] { position });
	}

	private void openAnimate(final int position) {
		// Closing the other open row first keeps at most one row open.
		if (openedPosition != INVALID_POSITION && openedPosition != position) {
			closeAnimate(openedPosition);
		}
		openedPosition = position;
		listener.onStartOpen(position, swipeActionLeft, false);
		animateFront(position, openX(), new Runnable() {
			public void run() {
				listener.onOpened(position, false);
			}
		});
	}

	private void animateFront(int position, float x, Runnable end) {
		View front = frontView(position);
		// A row scrolled off screen has no view to animate, so the end action runs at once and the
		// listener still gets onOpened or onClosed. layoutChildren applies the offset when the row
		// comes back.
		if (front == null) {
			end.run();
		} else {
			front.animate().translationX(x).setDuration(animationTime).withEndAction(end);
		}
	}

	private float openX() {
		// This is the negative translation of an open front. With a 1080 px wide list and
		// offsetLeft 200 it is -880, leaving 200 px of the front visible.
		return offsetLeft - getWidth();
	}

	private View frontView(int position) {
		// Children hold only the visible rows, so the index is the position minus the first
		// visible one. A position off screen gives null.
		View row = getChildAt(position - getFirstVisiblePosition());
		return row == null ? null : row.findViewById(R.id.swipelistview_frontview);
	}

	private boolean canSwipe(int position) {
		// The listener may return a mode per row, and SWIPE_MODE_DEFAULT defers to swipeMode. Only
		// LEFT and BOTH allow dragging.
		int mode = listener.onChangeSwipeMode(position);
		if (mode == SWIPE_MODE_DEFAULT) {
			mode = swipeMode;
		}
		return mode == SWIPE_MODE_LEFT || mode == SWIPE_MODE_BOTH;
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// Rows are recycled, so on every layout the click listeners and each row's translation are
		// set again. The long-press listener follows openOnLongPress as it stands at that time.
		for (int i = 0; i < getChildCount(); i++) {
			View front = getChildAt(i).findViewById(R.id.swipelistview_frontview);
			front.setOnClickListener(frontClick);
			front.setOnLongClickListener(openOnLongPress ? frontLongClick : null);
			getChildAt(i).findViewById(R.id.swipelistview_backview).setOnClickListener(backClick);
			if (!swiping) {
				// Only the open position keeps its offset, and any other recycled row goes back to
				// 0.
				front.setTranslationX(getFirstVisiblePosition() + i == openedPosition ? openX() : 0);
			}
		}
	}

	/** Tracks a horizontal drag on a row; true while the drag is the list's. */
	private boolean handleSwipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			// pointToPosition gives INVALID_POSITION on a gap, which leaves downFront null so the
			// gesture can never become a swipe.
			downPosition = pointToPosition((int) downX, (int) downY);
			downFront = downPosition == INVALID_POSITION ? null : frontView(downPosition);
			downTranslation = downFront == null ? 0 : downFront.getTranslationX();
			// Down is never claimed, so children still receive it and clicks keep working.
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			// A swipe needs all of these: a row, a move wider than touchSlop, a move more
			// horizontal than vertical, and a mode that allows it. Otherwise the list keeps
			// scrolling.
			if (!swiping && downFront != null && Math.abs(dx) > touchSlop
					&& Math.abs(dx) > Math.abs(ev.getY() - downY) && canSwipe(downPosition)) {
				swiping = true;
				// Stops any parent from taking over the gesture once the drag belongs to the row.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (swiping) {
				// Clamps the front between openX and 0, so it never goes right of rest or past
				// open. For example, from an open row at -880, dx +300 gives -580.
				float x = Math.max(openX(), Math.min(0, downTranslation + dx));
				downFront.setTranslationX(x);
				listener.onMove(downPosition, x);
			}
			return swiping;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!swiping) {
				return false;
			}
			swiping = false;
			// A release beyond half of openX opens the row. With openX at -880 the threshold is
			// -440, so -580 reopens and -300 closes.
			if (downFront.getTranslationX() < openX() / 2) {
				openAnimate(downPosition);
			} else {
				closeAnimate(downPosition);
			}
			return true;
		}
		return swiping;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Claiming a swipe here makes ListView send later events to onTouchEvent, which runs the
		// same handler.
		return handleSwipe(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return handleSwipe(ev) || super.onTouchEvent(ev);
	}
}
