/*
 * ScrollView with pull-to-refresh. init wraps everything in one vertical LinearLayout whose first
 * child is a header TextView of height 0, and content goes below it through addChild.
 * onInterceptTouchEvent leaves mostly horizontal moves to children and takes downward drags at the
 * top. onTouchEvent then grows the header to half the drag distance and moves through DONE,
 * PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING. REFRESHING lasts until the caller calls
 * onRefreshComplete.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 下拉刷新的ScrollView：唯一的子View是一个竖直LinearLayout，位置0是刷新头，
 * 内容从ADD_VIEW_POSITION起由addChild加入。横向滑动多于竖向时不拦截事件，
 * 交给内部的横向控件(如轮播图)处理。
 */
public class ScrollViewForHorizontalV2 extends ScrollView {

	/** 内容View在内部LinearLayout中的起始位置(刷新头之后) */
	public static int ADD_VIEW_POSITION = 1;

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	/** 手指移动距离与刷新头高度的比例 */
	private static final float RATIO = 2f;

	private LinearLayout content;
	private TextView header;
	private int headerHeight;
	/**
	 * One of DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH or REFRESHING, read by both touch methods.
	 */
	private int state = DONE;

	/**
	 * True while startY holds the start point of the current pull. It is set only once the view is
	 * at the top and is reset when the gesture ends.
	 */
	private boolean isRecord = false;
	private float startY;
	private float downX;
	private float downY;
	private int touchSlop;

	private OnRefreshListener refreshListener;
	private ScrollListener scrollListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface ScrollListener {
		void scrollOritention(int l, int t, int oldl, int oldt);
	}

	public ScrollViewForHorizontalV2(Context context) {
		super(context);
		init(context);
	}

	public ScrollViewForHorizontalV2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ScrollViewForHorizontalV2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * 重新建立内部LinearLayout和刷新头，原有内容被清除
	 */
	public void init(Context context) {
		// A ScrollView takes a single child, so any earlier wrapper and its content are removed
		// before a new one is built.
		super.removeAllViews();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 50 dp is both the pull needed to arm a refresh and the height the header holds while
		// refreshing.
		headerHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
		state = DONE;
		isRecord = false;

		content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);

		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setText("下拉刷新");
		// The header starts at height 0, which keeps it hidden until a pull.
		content.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));

		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 在内部LinearLayout的position位置加入view
	 */
	public void addChild(View view, int position) {
		// Positions count the header at 0, so content must go at ADD_VIEW_POSITION or later to
		// stay below it.
		content.addView(view, position);
	}

	/**
	 * 移除内部LinearLayout中从position起的所有View
	 */
	public void removeViews(int position) {
		// Passing ADD_VIEW_POSITION clears all content and keeps the header at index 0. A position
		// at or past the end removes nothing.
		if (position < content.getChildCount()) {
			content.removeViews(position, content.getChildCount() - position);
		}
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	/**
	 * 刷新完成，收起刷新头
	 */
	public void onRefreshComplete() {
		state = DONE;
		header.setText("下拉刷新");
		setHeaderHeight(0);
	}

	private void setHeaderHeight(int height) {
		// The header was added to content, so its params are LinearLayout params.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) header.getLayoutParams();
		lp.height = height;
		header.setLayoutParams(lp);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			scrollListener.scrollOritention(l, t, oldl, oldt);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			// dx is absolute but dy keeps its sign, so only a downward drag can trigger a refresh.
			float dy = ev.getY() - downY;
			// 横向滑动交给子View
			if (dx > Math.abs(dy)) {
				// A move with dx 30 and dy 10 returns false and is left to a horizontal child,
				// such as a banner.
				return false;
			}
			// 在顶部向下拉时拦截，用于下拉刷新
			if (getScrollY() == 0 && dy > touchSlop && state != REFRESHING) {
				// Intercepting sends the rest of the gesture to onTouchEvent, which grows the
				// header.
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The start point is recorded only when the view is already at the top.
			if (getScrollY() == 0) {
				isRecord = true;
				startY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// If the content has scrolled back to the top during the move, recording starts here,
			// so the header grows from zero.
			if (!isRecord && getScrollY() == 0) {
				isRecord = true;
				startY = ev.getY();
			}
			if (isRecord && state != REFRESHING) {
				// RATIO halves the drag. At density 3 the threshold is 150 px, so a 300 px pull
				// arms the refresh, and a 120 px pull shows a 60 px header.
				int height = (int) ((ev.getY() - startY) / RATIO);
				if (height > 0) {
					setHeaderHeight(height);
					if (height >= headerHeight) {
						state = RELEASE_TO_REFRESH;
						header.setText("松开刷新");
					} else {
						state = PULL_TO_REFRESH;
						header.setText("下拉刷新");
					}
					// Consuming the move stops the ScrollView from scrolling while the header is
					// being pulled.
					return true;
				} else if (state != DONE) {
					// Dragging back above the start point collapses the header and returns to
					// DONE.
					state = DONE;
					setHeaderHeight(0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// isRecord is cleared at the end of each gesture, so the next pull records a fresh
			// start point.
			isRecord = false;
			if (state == RELEASE_TO_REFRESH) {
				// The header is held at headerHeight and the listener is called once. Later pulls
				// are ignored until onRefreshComplete resets the state.
				state = REFRESHING;
				header.setText("正在刷新...");
				setHeaderHeight(headerHeight);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
				return true;
			} else if (state == PULL_TO_REFRESH) {
				// Releasing before the threshold collapses the header without a refresh.
				state = DONE;
				setHeaderHeight(0);
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
