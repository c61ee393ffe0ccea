/*
 * Turns the parameterless refresh callback of the same-named parent-package class into one that
 * receives the refreshing view, so one listener shared by several containers can tell which one
 * fired. Subclasses still supply the inner view and the pull test.
 */
package com.garravio.brinotra.widget.pull.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下拉刷新基类，刷新回调带上刷新的View本身
 */
public abstract class PullToRefreshBase<T extends View> extends com.garravio.brinotra.widget.pull.PullToRefreshBase<T> {

	public interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public PullToRefreshBase(Context context) {
		super(context);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(final OnRefreshListener<T> listener) {
		// Each call wraps the new listener in a fresh adapter that captures this container; the
		// parent is fully qualified because this class shadows its name.
		super.setOnRefreshListener(new com.garravio.brinotra.widget.pull.PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				listener.onRefresh(PullToRefreshBase.this);
			}
		});
	}
}
