/*
 * Gives every SwipeListViewListener callback an empty body, so a listener can extend it and
 * override only the events it handles. SwipeListView uses one as its listener until another is
 * set.
 */
package com.example.uhou.widget.swiprlistview;

/**
 * A SwipeListViewListener that does nothing; subclasses override the callbacks they need.
 * onChangeSwipeMode keeps the list's own swipe mode.
 */
public class BaseSwipeListViewListener implements SwipeListViewListener {

	public void onStartOpen(int position, int action, boolean right) {
	}

	public void onStartClose(int position, boolean right) {
	}

	public void onClosed(int position, boolean fromRight) {
	}

	public void onOpened(int position, boolean toRight) {
	}

	public void onListChanged() {
	}

	public void onMove(int position, float value) {
	}

	public void onDismiss(int[] reverseSortedPositions) {
	}

	public void onFirstListItem() {
	}

	public void onLastListItem() {
	}

	public void onChoiceStarted() {
	}

	public void onChoiceEnded() {
	}

	public void onChoiceChanged(int position, boolean selected) {
	}

	/**
	 * Returning SWIPE_MODE_DEFAULT makes SwipeListView.canSwipe fall back to the list's own
	 * swipeMode for every row. Override this to decide the mode row by row.
	 */
	public int onChangeSwipeMode(int position) {
		return SwipeListView.SWIPE_MODE_DEFAULT;
	}

	public void onClickBackView(int position) {
	}

	public void onClickFrontView(int position) {
	}
}
