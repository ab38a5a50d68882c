package com.example.uhou.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.example.uhou.adapter.DragAdapter;

/**
 * 可拖动排序的 GridView：长按一项后拖动，松手处为新位置，由 DragAdapter.exchange 移动该项
 */
public class DragGrid extends GridView implements AdapterView.OnItemLongClickListener {

	// 不可拖动、也不可作为放下位置的一项（相册末尾的"添加"格），-1 表示所有项都不可拖动
	private int unMoveIndex = -1;
	private int dragPosition;
	private View dragView;
	private Bitmap dragBitmap;
	private int touchX, touchY, offsetX, offsetY;
	private Paint dragPaint = new Paint();

	public DragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		dragPaint.setAlpha(180);
		setOnItemLongClickListener(this);
	}

	public void setunMoveIndex(int index) {
		unMoveIndex = index;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		touchX = (int) ev.getX();
		touchY = (int) ev.getY();
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (unMoveIndex < 0 || position == unMoveIndex) {
			return false;
		}
		dragPosition = position;
		dragView = view;
		offsetX = touchX - view.getLeft();
		offsetY = touchY - view.getTop();
		view.setPressed(false);
		dragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(dragBitmap));
		view.setVisibility(View.INVISIBLE);
		getParent().requestDisallowInterceptTouchEvent(true);
		invalidate();
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragBitmap == null) {
			return super.onTouchEvent(ev);
		}
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			int to = action == MotionEvent.ACTION_UP ? pointToPosition(touchX, touchY) : INVALID_POSITION;
			dragView.setVisibility(View.VISIBLE);
			dragView = null;
			dragBitmap = null;
			if (to != INVALID_POSITION && to != dragPosition && to != unMoveIndex) {
				((DragAdapter) getAdapter()).exchange(dragPosition, to);
			}
		}
		invalidate();
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragBitmap != null) {
			canvas.drawBitmap(dragBitmap, touchX - offsetX, touchY - offsetY, dragPaint);
		}
	}
}
