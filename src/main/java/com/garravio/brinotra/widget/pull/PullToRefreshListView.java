/*
 * Puts a ListView inside the pull-to-refresh container. createRefreshableView supplies a plain
 * ListView, and isReadyForPull answers whether the list sits at its very top.
 */
package com.garravio.brinotra.widget.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 可下拉刷新的ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context);
	}

	/**
	 * 列表为空，或第一项完整显示在顶部时可以下拉
	 */
	@Override
	protected boolean isReadyForPull() {
		ListView listView = getRefreshableView();
		// An empty adapter, or rows not yet laid out, leaves no child to measure, so a pull is
		// allowed at once.
		if (listView.getCount() == 0 || listView.getChildCount() == 0) {
			return true;
		}
		View first = listView.getChildAt(0);
		// Example: with paddingTop 8, a first child whose top is 8 lets a pull start; a top of 3
		// means the list is scrolled 5 px into its first row, so it does not.
		return listView.getFirstVisiblePosition() == 0 && first.getTop() >= listView.getPaddingTop();
	}
}
