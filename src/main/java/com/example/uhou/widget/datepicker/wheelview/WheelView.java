package com.example.uhou.widget.datepicker.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.example.uhou.widget.datepicker.wheelview.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮控件：竖向滑动选择适配器中的一项，中间一项为当前项
 */
public class WheelView extends View {

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private boolean isCyclic = false;
	private int itemHeight = 0;
	// 当前项偏离中心的像素，正值表示内容向下移动
	private int scrollingOffset = 0;
	private boolean isScrolling = false;
	private int lastScrollY;
	private Scroller scroller;
	private GestureDetector gestureDetector;
	private List<View> recycle = new ArrayList<View>();
	private Paint centerPaint = new Paint();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		centerPaint.setColor(0x2233B5E5);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				lastScrollY = 0;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int count = viewAdapter.getItemsCount();
				int rel = Math.round((e.getY() - getHeight() / 2f - scrollingOffset) / getItemHeight());
				int index = currentItem + rel;
				if (!isCyclic && (index < 0 || index >= count)) {
					justify();
					return true;
				}
				if (rel == 0) {
					justify();
					return true;
				}
				startScrolling();
				lastScrollY = 0;
				scroller.startScroll(0, 0, 0, -rel * getItemHeight() - scrollingOffset, 300);
				invalidate();
				return true;
			}
		});
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		itemHeight = 0;
		recycle.clear();
		// 项数变少时（如日从 31 变为 28）把当前项收回范围内
		setCurrentItem(currentItem);
		requestLayout();
		invalidate();
	}

	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		index = isCyclic ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
		scrollingOffset = 0;
		changeItem(index);
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private void changeItem(int index) {
		currentItem = index;
	}

	private void startScrolling() {
		if (!isScrolling) {
			isScrolling = true;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrolling) {
			isScrolling = false;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	/** 移动 delta 像素，当前项始终是离中心最近的一项 */
	private void doScroll(int delta) {
		int count = viewAdapter.getItemsCount();
		int h = getItemHeight();
		scrollingOffset += delta;
		int shift = scrollingOffset / h;
		int offset = scrollingOffset - shift * h;
		if (offset > h / 2) {
			shift++;
			offset -= h;
		} else if (offset < -h / 2) {
			shift--;
			offset += h;
		}
		int pos = currentItem - shift;
		if (isCyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0 || (pos == 0 && offset > 0)) {
			pos = 0;
			offset = 0;
			scroller.forceFinished(true);
		} else if (pos >= count || (pos == count - 1 && offset < 0)) {
			pos = count - 1;
			offset = 0;
			scroller.forceFinished(true);
		}
		scrollingOffset = offset;
		changeItem(pos);
		invalidate();
	}

	/** 滑动停下后把当前项对齐到中心，对齐后通知滑动结束 */
	private void justify() {
		if (!scroller.isFinished()) {
			return;
		}
		if (scrollingOffset != 0) {
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, -scrollingOffset, 200);
			invalidate();
		} else {
			finishScrolling();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			if (scroller.isFinished()) {
				justify();
			} else {
				postInvalidate();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		boolean handled = gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		if (!handled && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			justify();
		}
		return true;
	}

	private int getItemHeight() {
		if (itemHeight == 0 && viewAdapter != null && viewAdapter.getItemsCount() > 0) {
			View v = viewAdapter.getItem(0, null, null);
			v.measure(0, 0);
			itemHeight = v.getMeasuredHeight();
		}
		return itemHeight > 0 ? itemHeight : Math.max(getHeight() / visibleItems, 1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		View v = null;
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		for (int i = 0; i < count; i++) {
			v = viewAdapter.getItem(i, v, null);
			v.measure(0, 0);
			width = Math.max(width, v.getMeasuredWidth());
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(getItemHeight() * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		int h = getItemHeight();
		int centerTop = (getHeight() - h) / 2;
		int half = visibleItems / 2 + 1;
		int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = ((index % count) + count) % count;
			}
			int slot = i + half;
			View convert = slot < recycle.size() ? recycle.get(slot) : null;
			View v = index >= 0 && index < count ? viewAdapter.getItem(index, convert, null)
					: viewAdapter.getEmptyItem(convert, null);
			if (slot < recycle.size()) {
				recycle.set(slot, v);
			} else {
				recycle.add(v);
			}
			v.measure(widthSpec, heightSpec);
			v.layout(0, 0, getWidth(), h);
			canvas.save();
			canvas.translate(0, centerTop + scrollingOffset + i * h);
			v.draw(canvas);
			canvas.restore();
		}
		canvas.drawRect(0, centerTop, getWidth(), centerTop + h, centerPaint);
	}
}
