/*
 * Lets a button inside this RelativeLayout be dragged with a finger and then snapped to the nearer
 * side edge. Touching the button sets canMove. A parent's onInterceptTouchEvent sees each event on
 * its way to the child, so the layout reads DOWN, MOVE and UP there without ever intercepting.
 * MOVE repositions the button with layout(). UP may report a click and then starts one of two
 * Handlers that step the button sideways to an edge.
 */
package com.garravio.webcore.widget.header;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garravio.webcore.util.Common;

public class MoveableButtonLayout extends RelativeLayout {

    /**
     * Set by any touch on the button and cleared on each release, so a drag follows only a gesture
     * that began on the button.
     */
    private boolean canMove = false;
    private ImageView button;
    private int mRight;
    private int mBottom;
    private int mTop;
    private int mLeft;
    private int touchX;
    private int touchY;
    private int moveX;
    private boolean firstTouch = true;
    private OnButtonClickListener listener;
    public void setMoveButton(ImageView bt){
        button = bt;
        // Returning true makes the button consume the gesture, so later MOVE and UP events are
        // routed to it and pass through this layout's onInterceptTouchEvent first.
        button.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                setCanMove();
                return true;
            }
        });
    }

    private void setCanMove(){
        canMove = true;
    }

    public void setOnButtonClickListener(OnButtonClickListener l){
        listener = l;
    }

    public MoveableButtonLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MoveableButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoveableButtonLayout(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(button == null)
            return super.onInterceptTouchEvent(ev);
        // getAction keeps the pointer-index bits, so down and up events from extra fingers match
        // no case below.
        int action = ev.getAction();
        switch(action) {
            case MotionEvent.ACTION_DOWN:
                // The button's first layout bounds are recorded only once. Its full width and
                // height are later derived from them.
                if(firstTouch){
                    mLeft = button.getLeft();
                    mTop = button.getTop();
                    mRight = button.getRight();
                    mBottom = button.getBottom();
                    firstTouch = false;
                }
                touchX = (int)ev.getX();
                touchY = (int)ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // a release close to the press point counts as a click
                int newX = (int)ev.getX();
                int newY = (int)ev.getY();
                // For example, a press at (100, 200) released at (105, 209) is a click; released
                // at (100, 212) it is not.
                if(canMove
                        && Math.abs(newX - touchX) < 10
                        && Math.abs(newY - touchY) < 10
                        && button.getVisibility() == View.VISIBLE)
                    listener.onButtonClick();
                canMove = false;
                animation();
                break;
            case MotionEvent.ACTION_MOVE:
                if(canMove) {
                    int x = (int) ev.getX();
                    int y = (int) ev.getY();
                    int mL, mT, mR, mB;
                    // Centers the button on the finger. Example: with a width of 100 and a touch at
                    // x = 300, left = 250 and right = 350. A move that would leave the bounds is
                    // ignored.
                    mL = x - (mRight - mLeft) / 2;
                    mT = y - (mBottom - mTop) / 2;
                    mR = mL + (mRight - mLeft);
                    mB = mT + (mBottom - mTop);
                    if (mL >= 0 && mT >= 0 && mR <= getWidth() && mB <= getHeight()) {
                        moveX = x;
                        // The position set here is not written into the layout params, so a later
                        // layout pass of this view places the button by its params again.
                        button.layout(mL, mT, mR, mB);
                    }
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    // slides the button to the nearer side edge
    private void animation(){
        // moveX holds the last accepted x and starts at 0, so a release before any accepted move
        // slides the button left.
        if(moveX <= getWidth()/2) {
            leftMoveHandler.sendEmptyMessage(0);
        }else
            rightMoveHandler.sendEmptyMessage(0);
    }


    Handler rightMoveHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The target left edge is Common.getWidth's value minus the button width. Each message
            // moves the button at most 15 px and reposts itself after 1 ms. For example, with a
            // left of 970 and a target of 980, it moves 10 and then stops.
            int mWidth = Common.getWidth(getContext()) - (mRight - mLeft);
            if(button.getLeft() < mWidth){
                int moveValue = mWidth - button.getLeft();
                moveValue = moveValue < 15 ? moveValue : 15;
                button.layout(button.getLeft() + moveValue, button.getTop(),button.getRight() + moveValue, button.getBottom());
                sendEmptyMessageDelayed(0, 1);
            }
        }
    };
    Handler leftMoveHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(button.getLeft() > 0){
                int moveValue = 15;
                // Steps are at most 15 px and stop at 0, so a left of 40 goes to 25, then 10, then
                // 0.
                moveValue = button.getLeft() < moveValue ? button.getLeft() : moveValue;
                button.layout(button.getLeft() - moveValue, button.getTop(), button.getRight() - moveValue, button.getBottom());
                sendEmptyMessageDelayed(0, 1);
            }
        }
    };

    public interface OnButtonClickListener{
        public void onButtonClick();
    }

}
