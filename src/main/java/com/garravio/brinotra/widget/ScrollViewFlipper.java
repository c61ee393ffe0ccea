/*
 * A ViewFlipper that turns horizontal flings, single taps and next/back calls into page changes
 * with slide animations, and reports them to one listener. Touches reach a GestureDetector through
 * an OnTouchListener, and its onFling and onSingleTapUp callbacks do the work. In cycle mode, set
 * by setCycle, paging stops at the first child and before maxIndex instead of wrapping around. The
 * listener must be set before the first page change or tap, because those paths call it directly.
 */
package com.garravio.brinotra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import com.garravio.brinotra.R;
import com.garravio.brinotra.util.Common;

public class ScrollViewFlipper extends ViewFlipper implements GestureDetector.OnGestureListener {

    public interface IScrollViewFlipperListener {

        void itemClick(int position);

        /**
         * touchDoc is -1 after moving forward and 1 after moving back; position is the child shown
         * after the move.
         */
        void itemTouch(int position, int touchDoc);

    }

    private IScrollViewFlipperListener listener;

    private GestureDetector mDetector;

    /**
     * Stays -1 until setCycle is called, and is read only while isCycle is true.
     */
    private int maxIndex = -1;

    private boolean isCycle = false;

    private Context context;

    public ScrollViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        mDetector = new GestureDetector(context, this);
        flipperScroll();
    }


    public void setTouchAndClickListener(IScrollViewFlipperListener listener) {
        this.listener = listener;
    }

    public void setCycle(int maxIndex) {
        this.maxIndex = maxIndex;
        isCycle = true;
    }

    public void next() {
        setInAnimation(context, R.anim.push_left_in);
        setOutAnimation(context, R.anim.push_left_out);
        if (!isCycle) {
            showNext();
            listener.itemTouch(getDisplayedChild(), -1);
        } else {
            // Forward paging stops when the next index would equal maxIndex; for example, with
            // maxIndex 3 it moves 0 to 1 to 2 and then stays on 2. Outside cycle mode, showNext
            // wraps from the last child back to the first.
            if ((getDisplayedChild() + 1) != maxIndex) {
                showNext();
                listener.itemTouch(getDisplayedChild(), -1);
            }
        }
    }

    public void back() {
        setInAnimation(context, R.anim.push_right_in);
        setOutAnimation(context, R.anim.push_right_out);
        if (!isCycle) {
            showPrevious();
            listener.itemTouch(getDisplayedChild(), 1);
        } else {
            if (getDisplayedChild() != 0) {
                showPrevious();
                listener.itemTouch(getDisplayedChild(), 1);
            }
        }
    }

    private void flipperScroll() {

        // Being long-clickable makes the view's own touch handling consume the down event, so the
        // later move and up events keep arriving for fling detection.
        setLongClickable(true);

        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                mDetector.onTouchEvent(event);
                // Returning false lets the view's normal touch handling run after the detector has
                // seen the event.
                return false;
            }
        });

    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        Common.println(";;;" + getDisplayedChild() + ":maxIndex:" + maxIndex);
        // A drag from right to left (start x greater than end x) pages forward, left to right
        // pages back, and equal x does nothing.
        if (e1.getX() > e2.getX()) {
            setInAnimation(context, R.anim.push_left_in);
            setOutAnimation(context, R.anim.push_left_out);
            if (!isCycle) {
                showNext();
                listener.itemTouch(getDisplayedChild(), -1);
            } else {
                if ((getDisplayedChild() + 1) != maxIndex) {

                    showNext();
                    listener.itemTouch(getDisplayedChild(), -1);
                }
            }
        } else if (e1.getX() < e2.getX()) {
            setInAnimation(context, R.anim.push_right_in);
            setOutAnimation(context, R.anim.push_right_out);
            if (!isCycle) {
                showPrevious();
                listener.itemTouch(getDisplayedChild(), 1);
            } else {
                if (getDisplayedChild() != 0) {

                    showPrevious();
                    listener.itemTouch(getDisplayedChild(), 1);
                }
            }
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Fires on every single tap with the currently shown child, without changing the page.
        listener.itemClick(getDisplayedChild());
        return false;
    }

}
