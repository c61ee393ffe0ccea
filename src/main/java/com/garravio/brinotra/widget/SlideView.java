package com.garravio.brinotra.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garravio.brinotra.R;

/**
 * 左滑显示删除按钮的列表行：左边是内容(setContentView)，右边是删除区(R.id.holder)。
 * 向左滑过删除区一半时展开，否则收起；展开/收起时通知OnSlideListener。
 */
public class SlideView extends LinearLayout {

	public static final int SLIDE_STATUS_OFF = 0;
	public static final int SLIDE_STATUS_START_SCROLL = 1;
	public static final int SLIDE_STATUS_ON = 2;

	public interface OnSlideListener {
		/**
		 * @param view 滑动的SlideView
		 * @param status SLIDE_STATUS_OFF、SLIDE_STATUS_START_SCROLL或SLIDE_STATUS_ON(2，已展开)
		 */
		public void onSlide(View view, int status);
	}

	private FrameLayout mViewContent;
	private RelativeLayout mHolder;
	private int mHolderWidth;
	private int mTouchSlop;
	private float mDownX, mDownY, mLastX;
	private boolean mIsSliding = false;
	private OnSlideListener mOnSlideListener;

	public SlideView(Context context) {
		super(context);
		init(context);
	}

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(LinearLayout.HORIZONTAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHolderWidth = (int) (80 * context.getResources().getDisplayMetrics().density);

		mViewContent = new FrameLayout(context);
		addView(mViewContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mHolder = new RelativeLayout(context);
		mHolder.setId(R.id.holder);
		mHolder.setBackgroundColor(Color.RED);
		TextView delete = new TextView(context);
		delete.setText("删除");
		delete.setTextColor(Color.WHITE);
		delete.setGravity(Gravity.CENTER);
		mHolder.addView(delete, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mHolder, new LinearLayout.LayoutParams(mHolderWidth, LayoutParams.MATCH_PARENT));
	}

	public void setContentView(View view) {
		mViewContent.addView(view);
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	/**
	 * 收起删除区
	 */
	public void shrink() {
		if (getScrollX() != 0) {
			scrollTo(0, 0);
			notifySlide(SLIDE_STATUS_OFF);
		}
	}

	private void notifySlide(int status) {
		if (mOnSlideListener != null) {
			mOnSlideListener.onSlide(this, status);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mIsSliding = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
				startSliding(ev);
			}
			break;
		}
		return mIsSliding;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mIsSliding) {
				if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
					startSliding(ev);
				}
				return true;
			}
			int x = getScrollX() + (int) (mLastX - ev.getX());
			scrollTo(Math.max(0, Math.min(mHolderWidth, x)), 0);
			mLastX = ev.getX();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsSliding) {
				mIsSliding = false;
				if (getScrollX() > mHolderWidth / 2) {
					scrollTo(mHolderWidth, 0);
					notifySlide(SLIDE_STATUS_ON);
				} else {
					scrollTo(0, 0);
					notifySlide(SLIDE_STATUS_OFF);
				}
				return true;
			}
			// 没有滑动：当作列表项点击
			if (ev.getAction() == MotionEvent.ACTION_UP && getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) getParent();
				int position = list.getPositionForView(this);
				if (position != AdapterView.INVALID_POSITION) {
					list.performItemClick(this, position, list.getItemIdAtPosition(position));
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void startSliding(MotionEvent ev) {
		mIsSliding = true;
		mLastX = ev.getX();
		getParent().requestDisallowInterceptTouchEvent(true);
		notifySlide(SLIDE_STATUS_START_SCROLL);
	}
}
