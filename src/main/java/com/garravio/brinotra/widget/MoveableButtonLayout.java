/*
 * Lets the user drag an image button inside this layout and tap it, then slides it to the nearer
 * side edge on release. setMoveButton must run before any touch reaches the layout, because every
 * gesture reads the button. onInterceptTouchEvent watches each event on its way to the button
 * without taking it. The button's own touch listener consumes the gesture and arms canMove.
 * Release either reports a click through OnButtonClickListener or just ends the drag, and in both
 * cases one of two handlers steps the button to an edge.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garravio.brinotra.util.Common;

/**
 * 可移动按钮的布局
 */
public class MoveableButtonLayout extends RelativeLayout {	
	private ImageView button;
	private int touchX,touchY;
	private int moveX;
	private int mLeft,mRight,mTop,mBottom;
	private boolean canMove = false;
	private OnButtonClickListener listener;
	private boolean firstTouch = true;
	

	public MoveableButtonLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MoveableButtonLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MoveableButtonLayout(Context context) {
		super(context);
	}	
	
	/**
	 * 设置可移动按钮
	 */
	public void setMoveButton(ImageView bt){
		this.button = bt;
		button.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent ev) {
				setCanMove();
				// Returning true keeps the rest of the gesture going to the button, so the
				// layout's intercept hook also sees each following move and up event.
				return true;
			}
		});
		
	}
	
	/**
	 * 设置可移动
	 */
	private void setCanMove(){
		this.canMove = true;
	}
	
	/**
	 * 设置点击按钮时的接口回调
	 */
	public void setOnButtonClickListener(OnButtonClickListener listener){
		this.listener = listener;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The button's first bounds are kept; its size for every later drag and slide comes
			// from them.
			if(firstTouch){
				firstTouch = false;
				mLeft = button.getLeft();
				mTop = button.getTop();
				mRight = button.getRight();
				mBottom = button.getBottom();
			}
			// These coordinates are relative to this layout, the same frame the move and up cases
			// use.
			touchX = (int)event.getX();
			touchY = (int)event.getY();
			
			break;
		case MotionEvent.ACTION_UP:
			// 按下与抬起位置相近时视为点击
			int newX = (int) event.getX();
			int newY = (int) event.getY();
			// A release within 9 pixels of the press on both axes counts as a click. The listener
			// is called without a null check, so one must be set before the button is tapped.
			if (canMove && Math.abs(newX - touchX) < 10 && Math.abs(newY - touchY) < 10
					&& button.getVisibility() == View.VISIBLE){
				listener.onButtonClick();
			}
			canMove = false;
			
			animation();
			break;
		case MotionEvent.ACTION_MOVE:
			if(canMove){
				// 对mButton进行平移操作
				int x = (int) event.getX();
				int y = (int) event.getY();
				// Centres the button on the finger by using half of its first width and height.
				int moveLeft = x - (mRight - mLeft) / 2;
				int moveTop = y - (mBottom - mTop) / 2;
				int moveRight = moveLeft + (mRight - mLeft);
				int moveBottom = moveTop + (mBottom - mTop);

				// 如果超出父窗口范围，停止layout操作
				if (moveLeft >= 0 && moveTop >= 0 && moveRight <= getWidth()
						&& moveBottom <= getHeight()){
					moveX = x;
					button.layout(moveLeft, moveTop, moveRight, moveBottom);
				}
			}			
			break;
		default:
			break;
		}
		// The default result lets every event continue to the button instead of being taken by the
		// layout.
		return super.onInterceptTouchEvent(event);
	}
	
	private void animation(){
		// moveX is the x of the last accepted drag step and persists between gestures, so a tap
		// without a drag reuses the side chosen before.
		if(moveX <= getWidth()/2){
			leftMoveHandler.sendEmptyMessage(0);
		}else{
			rightMoveHandler.sendEmptyMessage(0);
		}
	}
	/**
	 * Built with the no-argument constructor, each handler runs on the looper of the thread that
	 * creates the layout.
	 */
	Handler rightMoveHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Target left edge that puts the button flush with the right of the width from
			// Common.getWidth, using the button's first width.
			int moveRight = Common.getWidth(getContext()) - (mRight - mLeft);
			if(button.getLeft() < moveRight){
				// Steps at most 15 pixels every millisecond; for example, a left edge of 980
				// heading for a target of 1000 moves 15, then 5, then stops.
				int moveValue = moveRight - button.getLeft()<15?moveRight - button.getLeft():15;
				button.layout(button.getLeft() + moveValue, button.getTop(), button.getRight() + moveValue, button.getBottom());
				sendEmptyMessageDelayed(0, 1);
			}
		}
	};
	
	Handler leftMoveHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(button.getLeft() > 0){
				int moveValue = 15;
				// The last step is clipped so the left edge lands exactly on 0; for example, a
				// left edge of 40 moves 15, 15, then 10.
				if(button.getLeft()<15)
				moveValue = 	button.getLeft();
				button.layout(button.getLeft() - moveValue, button.getTop(), button.getRight() - moveValue, button.getBottom());
				sendEmptyMessageDelayed(0, 1);
			}
		}
	};
	
	
	/**
	 * 按钮点击事件接口回调
	 */
	public interface OnButtonClickListener{
		
		void onButtonClick();
	}
}
