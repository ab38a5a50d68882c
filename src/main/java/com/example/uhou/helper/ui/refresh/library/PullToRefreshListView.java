/*
 * Supplies a ListView for the pull logic, with the pull header added as its first row, and tells
 * the base class when the list rests at its top or bottom edge. The setters pass straight through
 * to the inner list.
 */
package com.example.uhou.helper.ui.refresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A pull-to-refresh ListView. The refresh header is the list's first row, so list positions count
 * it; the XML attributes apply to the inner ListView.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// Called from the base constructor, before this class's own initialisation, so it may use
		// only its arguments and mHeaderLayout, which the base assigns before calling it.
		ListView lv = new ListView(context, attrs);
		lv.setId(android.R.id.list);
		// Not selectable, so clicks on the header row give no item click; list positions still
		// count it.
		lv.addHeaderView(mHeaderLayout, null, false);
		return lv;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = getRefreshableView();
		// Ready only when the header row is the first visible one and its top is not above the
		// padding; an empty list also counts as ready.
		return lv.getFirstVisiblePosition() == 0
				&& (lv.getChildCount() == 0 || lv.getChildAt(0).getTop() >= lv.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = getRefreshableView();
		// getCount includes the header row, so this checks that the last adapter item is visible
		// and not cut off by the bottom padding.
		return lv.getLastVisiblePosition() == lv.getCount() - 1 && (lv.getChildCount() == 0
				|| lv.getChildAt(lv.getChildCount() - 1).getBottom() <= lv.getHeight() - lv.getPaddingBottom());
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setSelector(Drawable selector) {
		getRefreshableView().setSelector(selector);
	}

	public void setSelection(int position) {
		// position counts the header row, as UHouContactAdapter's section positions do.
		getRefreshableView().setSelection(position);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
