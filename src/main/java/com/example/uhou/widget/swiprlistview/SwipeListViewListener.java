package com.example.uhou.widget.swiprlistview;

/**
 * Listener for row swipe, choice and click events. By its parameter name, onDismiss receives
 * positions in descending order, e.g. {5, 2}. Removing items in that order never shifts an index
 * still waiting to be removed. onChangeSwipeMode is the one callback that returns a value: the
 * swipe mode to apply for that row.
 */
public interface SwipeListViewListener {
	
	/**
	 * 当开始打开时调用
	 *
	 * @param position       当前位置
	 * @param action         SwipeMode 目前行动中
	 * @param right          true if going to the right, false otherwise
	 */
	void onStartOpen(int position, int action, boolean right);

	/**
	 * 当开始关闭时调用
	 *
	 * @param position       当前位置
	 * @param right          true如果向右边关闭，否则为false
	 */
	void onStartClose(int position, boolean right);

	/**
	 * 当项正在关闭时调用
	 *
	 * @param position       当前位置
	 * @param fromRight      当视图从右侧关闭时为真，否则为false
	 */
	void onClosed(int position, boolean fromRight);

	/**
	 * 当项目打开时调用
	 *
	 * @param position       当前位置
	 * @param toRight        当视图向右打开时为真，否则为false
	 */
	void onOpened(int position, boolean toRight);

	/**
	 * 开始滚动列表时调用
	 */
	void onListChanged();

	/**
	 * 当用户返回到ListView滚动
	 *
	 * @param position Position反向将被更改
	 * @param value    Amount to scroll
	 */
	void onMove(int position, float value);

	/**
	 * 得到一个有效的返回视图列表
	 *
	 * @param reverseSortedPositions All dismissed positions
	 */
	void onDismiss(int[] reverseSortedPositions);

	/**
	 * 在第一项被点击时调用
	 */
	void onFirstListItem();

	/**
	 * 当列表的最后一项被点击时调用
	 */
	void onLastListItem();

	/**
	 * 调用所选项何时开始的更改
	 */
	void onChoiceStarted();

	/**
	 * 选择项目结束时调用
	 */
	void onChoiceEnded();

	/**
	 * 进行选择项目时调用
     *
	 * @param position 当前位置
	 * @param selected 是否选中
	 */
	void onChoiceChanged(int position, boolean selected);

	/**
	 * 得到滑动模式更改时调用
	 * @param position Current position
     *
	 * @return Type of swipe list mode
	 */
	int onChangeSwipeMode(int position);
	
	/**
	 * 当后台项单击时调用
     *
	 * @param position Current position
	 */
	void onClickBackView(int position);
	
	/**
	 * 当前台项单击时调用
     *
	 * @param position Current position
	 */
	void onClickFrontView(int position);
	
}
